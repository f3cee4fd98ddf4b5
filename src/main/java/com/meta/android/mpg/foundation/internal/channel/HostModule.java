/*
 * Declares the calls the SDK makes into the host app: going home or to login, refreshing user
 * info, sending broadcasts, reading the host version, and checking availability.
 * HostModuleProvider supplies RouterModuleImpl as the implementation.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.content.Intent;

public interface HostModule {

    /**
     * 跳转到宿主App主页
     */
    boolean goHome();

    /**
     * 通知宿主App更新用户信息
     */
    boolean refreshUserInfo();

    /**
     * 向宿主App发送广播消息
     */
    boolean sendBroadcast(Intent intent);

    /**
     * 获取宿主App版本号
     */
    int getVersionCode();

    /**
     * 获取宿主App版本名称
     */
    String getVersionName();

    /**
     * 跳转到宿主App登录界面
     */
    boolean gotoLogin();

    /**
     * 是否拿到宿主App的上下文
     */
    boolean isAvailable();
}
