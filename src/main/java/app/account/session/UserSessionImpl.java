/*
 * Singleton session store that keeps the current user in memory and mirrors it to key-value
 * storage through SpHelper. The user is loaded lazily on the first getUserInfo call, and every
 * getter goes through that call. saveUserSession and restoreFromJson replace the in-memory user
 * and write it back. The phone number lives in a separate field and key; it is read during the
 * lazy load and written by setPhone.
 */
package app.account.session;

import android.content.Context;
import android.text.TextUtils;

import app.account.api.UserSession;
import app.intermodal.context.SdkContext;
import app.util.SpHelper;

import com.meta.android.mpg.account.model.UserInfo;

import org.json.JSONObject;

final class UserSessionImpl implements UserSession {

    public static UserSessionImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UserInfo userInfo;
    private String phone = "";


    /**
     * Builds a user from the four stored keys, with null for any key never written. It returns
     * null when no context is available, so getUserInfo tries loading again on its next call.
     */
    private UserInfo loadUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.uid = SpHelper.getString(context, "meta_uid", null);
        user.sid = SpHelper.getString(context, "meta_sid", null);
        user.userName = SpHelper.getString(context, "meta_user_name", null);
        user.userIcon = SpHelper.getString(context, "meta_user_icon", null);

        // 绑定的手机号
        phone = SpHelper.getString(context, "meta_user_phone", null);

        return user;
    }

    /**
     * Writes the four user fields but not the phone, which setPhone stores under its own key.
     */
    private void saveUserInfo(Context context, UserInfo userInfo) {
        if (userInfo == null || context == null) {
            return;
        }
        SpHelper.putString(context, "meta_uid", userInfo.uid);
        SpHelper.putString(context, "meta_sid", userInfo.sid);
        SpHelper.putString(context, "meta_user_name", userInfo.userName);
        SpHelper.putString(context, "meta_user_icon", userInfo.userIcon);
    }


    /**
     * 首次调用时从本地存储加载用户信息
     */
    @Override
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo =  loadUserInfo(SdkContext.getInstance().getContext());
        }
        return userInfo;
    }

    /**
     * 非空判断
     */
    @Override
    public boolean isLoggedIn() {
        // Logged in means both uid and sid are non-empty; a stored name or icon alone does not
        // count.
        return !TextUtils.isEmpty(getUserInfo().uid)
                && !TextUtils.isEmpty(getUserInfo().sid);
    }

    @Override
    public String getUid() {
        return getUserInfo().uid;
    }

    @Override
    public String getSid() {
        return getUserInfo().sid;
    }

    @Override
    public String getUserName() {
        return getUserInfo().userName;
    }

    @Override
    public String getUserIcon() {
        return getUserInfo().userIcon;
    }

    @Override
    public boolean restoreFromJson(String stateStr) {
        if (TextUtils.isEmpty(stateStr)) {
            return false;
        }
        try {
            // Malformed JSON, or any of the four keys missing, makes the parse or getString throw,
            // which lands in the catch and returns false; e.g.
            // {"uid":"1","sid":"s","userName":"n","userIcon":"i"} is saved and returns true.
            JSONObject jsonObject = new JSONObject(stateStr);
            String uid = jsonObject.getString("uid");
            String sid = jsonObject.getString("sid");
            String userName = jsonObject.getString("userName");
            String userIcon = jsonObject.getString("userIcon");
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sid)) {
                saveUserSession(uid, sid, userName, userIcon);
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 保存用户信息
     */
    @Override
    public void saveUserSession(String uid, String sid, String userName, String userIcon) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.sid = sid;
        user.userName = userName;
        user.userIcon = userIcon;
        // The in-memory user is replaced before persisting, so it changes even when no context is
        // available and nothing is written.
        userInfo = user;
        saveUserInfo(SdkContext.getInstance().getContext(), userInfo);
    }

    /**
     * 绑定的手机号码
     */
    @Override
    public String getPhone() {
        return phone;
    }


    @Override
    public void setPhone(String phone) {
        // The field is updated first, so the new phone is visible in memory even when storage is
        // skipped for lack of a context.
        this.phone = phone;
        Context context = SdkContext.getInstance().getContext();
        if (context == null){
            return;
        }
        SpHelper.putString(context, "meta_user_phone", phone);
    }

    private static class InstanceHolder {
        private static final UserSessionImpl INSTANCE = new UserSessionImpl();
    }
}
