package com.meta.android.mpg.account.internal.ui.maintenance;

import app.sdk.core.lib.account.module.api.MaintenanceModule;

/**
 * <p>   MaintenanceProvider provide the core of the maintenance features.</p>
 */
public class MaintenanceProvider {

    /**
     * Always returns the same shared delegate instance.
     */
    public static MaintenanceModule getDelegate() {
        return MaintenanceDelegate.getInstance();
    }
}
