/*
 * Static helpers that each create a named event through EventFactory, add zero or more fields and
 * send it straight away, so each call makes one report and nothing is kept between calls.
 * EventReporter sends every field as a string, null as an empty string, together with the event
 * name, the app key and the package.
 */
package app.intermodal.event;

/**
 * The SDK's account, login and real-name events.
 */
public final class SdkEvents {

    private SdkEvents() {
    }

    /**
     * Seconds played between a resume and the following pause.
     */
    public static void logPlayTime(long seconds) {
        // The seconds go out as decimal text, so 90 becomes "90".
        EventFactory.create("event_intermodal_sdk_play_time")
                .put("play_time", seconds)
                .send();
    }

    /**
     * The failure code is sent as its decimal text next to the login type and the message as
     * given.
     */
    public static void sendLoginFail(String loginType, int code, String msg) {
        EventFactory.create("event_intermodal_sdk_account_login_fail")
                .put("login_type", loginType)
                .put("err_code", code)
                .put("err_msg", msg)
                .send();
    }

    public static void sendLoginSuccess() {
        EventFactory.create("event_intermodal_sdk_account_login_success").send();
    }

    public static void sendLoginComplete(String loginType) {
        EventFactory.create("event_intermodal_sdk_account_login_complete")
                .put("login_type", loginType)
                .send();
    }

    /**
     * Both uids are sent as passed; a null uid arrives as an empty value.
     */
    public static void sendUserChanged(String oldUid, String newUid) {
        EventFactory.create("event_intermodal_sdk_user_changed")
                .put("old_uid", oldUid)
                .put("new_uid", newUid)
                .send();
    }

    public static void logVisitorLoginDialogShow(String source) {
        EventFactory.create("event_intermodal_sdk_visitor_dialog_show")
                .put("source", source)
                .send();
    }

    public static void logNoRealNameDialogShow() {
        EventFactory.create("event_intermodal_sdk_no_real_name_dialog_show").send();
    }

    public static void logNoRealNameDialogResult(String result) {
        EventFactory.create("event_intermodal_sdk_no_real_name_dialog_result")
                .put("result", result)
                .send();
    }

    /**
     * The phone and the code are sent exactly as passed, alongside the login type.
     */
    public static void logLogin(String loginType, String phone, String code) {
        EventFactory.create("event_intermodal_sdk_login")
                .put("login_type", loginType)
                .put("phone", phone)
                .put("code", code)
                .send();
    }

    public static void logLoginSuccess(String loginType) {
        EventFactory.create("event_intermodal_sdk_login_success")
                .put("login_type", loginType)
                .send();
    }

    public static void logUserAuthorize() {
        EventFactory.create("event_intermodal_sdk_user_authorize").send();
    }

    /**
     * The result string is passed through unchanged; its meaning is up to the caller.
     */
    public static void logUserAuthorizeResult(String result) {
        EventFactory.create("event_intermodal_sdk_user_authorize_result")
                .put("result", result)
                .send();
    }

    public static void logRealNameCheck() {
        EventFactory.create("event_intermodal_sdk_real_name_check").send();
    }

    public static void logRealNameAuthWithoutUi() {
        EventFactory.create("event_intermodal_sdk_real_name_auth_without_ui").send();
    }

    public static void logRealNameAuthSuccess() {
        EventFactory.create("event_intermodal_sdk_real_name_auth_success").send();
    }

    /**
     * A null message is sent as an empty err_msg.
     */
    public static void logRealNameAuthFail(String msg) {
        EventFactory.create("event_intermodal_sdk_real_name_auth_fail")
                .put("err_msg", msg)
                .send();
    }

    public static void logRealNameDialogShow() {
        EventFactory.create("event_intermodal_sdk_real_name_dialog_show").send();
    }
}
