package app.account.login;

/**
 * Callback the login flow calls when it has finished.
 */
public interface LoginCallback {

    /**
     * 登录流程结束
     */
    void onFinish();
}
