package com.meta.android.mpg.account.internal.ui.maintenance;

import app.account.api.MaintenanceManager;

/**
 * <p>   MaintenanceProvider provide the core of the maintenance features.</p>
 */
public class MaintenanceProvider {

    /**
     * Always returns the same shared delegate instance.
     */
    public static MaintenanceManager getDelegate() {
        return MaintenanceDelegate.getInstance();
    }
}
