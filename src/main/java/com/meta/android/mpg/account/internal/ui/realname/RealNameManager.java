/*
 * Runs real-name verification for the session user: it opens the verification screen, submits a
 * name and id number, and looks up the stored status, handing results on as RealNameResult. Server
 * replies with code 200 or 500 are passed through unchanged and stored with SpHelper under
 * key_info_prefix plus the uid. Any other server code becomes a code 9 result, a failed or empty
 * response becomes code 4, and missing inputs become code 5 without a request. queryRealNameInfo
 * can answer from that stored copy, and isAuthPassed reads a result as passed or not.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.content.Context;
import android.text.TextUtils;

import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.Logger;
import app.util.SpHelper;

import com.google.gson.Gson;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.channel.HostModuleProvider;
import com.meta.android.mpg.foundation.net.RequestCallback;

/**
 * Handles the workflow of 实名认证
 *
 */
final class RealNameManager {

    private static final String TAG = "fGa";

    /**
     * Null-safe dispatch used by every path in verifyRealName and queryRealNameInfo, so those
     * methods accept a null callback.
     */
    private void notifyCallback(RealNameAuthenticationCallback callback, RealNameResult result) {
        if (callback != null) {
            callback.realNameAuthenticationResult(result);
        }
    }

    /**
     * Singleton through the holder idiom: InstanceHolder is initialised on the first call, and the
     * JVM makes that initialisation thread-safe.
     */
    public static RealNameManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RealNameManager() {
    }

    /**
     * 跳转至游戏实名认证页面
     * @param currentActivityContext 当前的activity上下文
     * @param callback 认证结果的事件回调
     */
    public void startRealNameAuth(Context currentActivityContext, RealNameAuthenticationCallback callback) {
        // Wraps the caller's callback so success or failure is logged as an SDK event before the
        // caller hears of it; on success a real-name-update broadcast is also sent. The caller
        // receives the same result object, null included.
        RealNameActivity.start(currentActivityContext, new RealNameAuthenticationCallback() {
            @Override
            public void realNameAuthenticationResult(RealNameResult result) {
                if (result != null && result.isSuccess()) {
                    SdkEvents.logRealNameAuthSuccess();
                    RealNameNotifier.sendRealNameUpdate();
                } else {
                    // A null result is logged with a message asking for login first; otherwise the
                    // server's message is logged.
                    SdkEvents.logRealNameAuthFail(result == null ? "请先调用登录接口" : result.getReturnMsg());
                }

                if (callback != null) {
                    callback.realNameAuthenticationResult(result);
                }
            }
        });
    }

    /**
     * 保存认证信息到服务器
     * @param realName 真实姓名
     * @param idCode 身份证号
     * @param callback 认证结果的事件回调
     */
    public void verifyRealName(String realName, String idCode, RealNameAuthenticationCallback callback) {
        // Rejects the call with code 5, and makes no request, when the session uid, SDK package
        // name, name or id is empty.
        if (TextUtils.isEmpty(UserSessionProvider.getSession().getUid())
                || TextUtils.isEmpty(SdkContext.getInstance().getPackageName())
                || TextUtils.isEmpty(realName)
                || TextUtils.isEmpty(idCode)) {
            notifyCallback(
                    callback,
                    new RealNameResult(5, "params is null or blank")
            );

            return;
        }

        RealNameApi.saveAuth(realName, idCode, new RequestCallback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult realNameResult) {
                // A null reply body is handled like a transport failure, code 4.
                if (realNameResult == null) {
                    notifyCallback(callback, new RealNameResult(4, "real name request failed"));
                    return;
                }
                Logger.d(TAG, realNameResult.getReturnCode(), realNameResult.getReturnMsg());
                // Only 200 and 500 are kept as answers; for example a reply with code 403 reaches
                // the callback as code 9 carrying the server message, and is not stored.
                if (realNameResult.getReturnCode() != 200 && realNameResult.getReturnCode() != 500) {
                    notifyCallback(callback, new RealNameResult(9, realNameResult.getReturnMsg()));
                } else {
                    // Asks the host app to reload user info before notifying; outside a channel
                    // refreshUserInfo finds no context and returns false without doing anything.
                    HostModuleProvider.getModule().refreshUserInfo();
                    notifyCallback(callback, realNameResult);
                    // The reply is stored after the callback runs, keyed by uid, so a later
                    // queryRealNameInfo(true, ...) can answer without a network call; the uid is
                    // read again here, so the key belongs to whoever is logged in when the reply
                    // arrives.
                    SpHelper.put(
                            SdkContext.getInstance().getContext(),
                            "key_info_prefix" + UserSessionProvider.getSession().getUid(),
                            new Gson().toJson(realNameResult)
                    );
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.d(TAG, errorMessage);
                notifyCallback(callback, new RealNameResult(4, "real name request failed"));
            }
        });
    }

    /**
     * 查询指定用户的详细实名信息
     * @param isCacheFirst 是否优先请求本地缓存
     * @param callback 认证结果的事件回调
     */
    public void queryRealNameInfo(boolean isCacheFirst, RealNameAuthenticationCallback callback) {
        // A lookup needs only the uid and package name; if either is empty the callback gets code
        // 5 and nothing is read or requested.
        if (TextUtils.isEmpty(UserSessionProvider.getSession().getUid())
                || TextUtils.isEmpty(SdkContext.getInstance().getPackageName())) {
            notifyCallback(
                    callback,
                    new RealNameResult(5, "params is null or blank")
            );

            return;
        }

        //1、优先请求缓存
        if (isCacheFirst) {
            // The empty default stands for no stored entry, which falls through to the network
            // request.
            String resultJson = SpHelper.get(
                    SdkContext.getInstance().getContext(),
                    "key_info_prefix" + UserSessionProvider.getSession().getUid(),
                    ""
            );

            if (!TextUtils.isEmpty(resultJson)) {
                // The stored JSON is handed back as it is, whatever code it holds; this class only
                // ever stores 200 or 500 replies.
                RealNameResult cacheResult = new Gson().fromJson(resultJson, RealNameResult.class);
                notifyCallback(callback, cacheResult);
                return;
            }
        }

        //2、发起网络请求
        RealNameApi.fetchDetail(new RequestCallback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult realNameResult) {
                if (realNameResult == null) {
                    notifyCallback(callback, new RealNameResult(4, "real name request failed"));
                    return;
                }

                Logger.d(TAG, realNameResult.getReturnCode(), realNameResult.getReturnMsg());

                // Same code rule as verifyRealName, except that no host user-info refresh is
                // triggered here.
                if (realNameResult.getReturnCode() != 200 && realNameResult.getReturnCode() != 500) {
                    notifyCallback(callback, new RealNameResult(9, realNameResult.getReturnMsg()));
                } else {
                    notifyCallback(callback, realNameResult);
                    SpHelper.put(
                            SdkContext.getInstance().getContext(),
                            "key_info_prefix" + UserSessionProvider.getSession().getUid(),
                            new Gson().toJson(realNameResult)
                    );
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.d(TAG, errorMessage);
                notifyCallback(callback, new RealNameResult(4, "real name request failed"));
            }
        });
    }

    /**
     * 判断是否通过实名认证
     */
    public boolean isAuthPassed(RealNameResult result) {
        // Passed means code 200 with auth info whose verifyStatus is 1, or code 500 whatever the
        // auth info. For example, code 200 with verifyStatus 0 gives false, as do the codes 4, 5
        // and 9 built by this class.
        if (result == null) {
            return false;
        }

        if (result.getReturnCode() == 200
                && result.getAuthInfo() != null
                && result.getAuthInfo().getVerifyStatus() == 1) {
            return true;
        }

        if (result.getReturnCode() == 500) {
            return true;
        }

        return false;
    }

    /**
     * Holds the single instance; it is created when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final RealNameManager INSTANCE = new RealNameManager();
    }
}
