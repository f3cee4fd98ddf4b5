/*
 * Exposes the real-name module as the app.account.api.RealNameManager type, returning whatever
 * RealNameDelegate.getInstance() gives.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import app.account.api.RealNameManager;

/**
 * Module Provider
 *
 */
public class RealNameModuleProvider {

    public static RealNameManager getModule() {
        return RealNameDelegate.getInstance();
    }

}
