// Stands in for MetaApp's login router module, looked up by RouterModuleImpl.
package com.meta.router.interfaces.business.login;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public interface ILoginModule {

    /** Hands the host's current user (its JSON, null when logged out) to the callback. */
    void refreshUserInfo(Function1<? super String, ?> callback);

    void gotoLogin(Context context, String gamePackage);
}
