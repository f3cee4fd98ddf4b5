package com.meta.android.mpg.account.internal.ui.realname;

import game.sdk.core.lib.account.internal.api.RealNameModule;

/**
 * Module Provider
 *
 */
public class RealNameModuleProvider {

    public static RealNameModule getModule() {
        return RealNameDelegate.getInstance();
    }

}
