/*
 * Exposes the maintenance features through the account API interface by forwarding each call to
 * the MaintenanceManager singleton or to SystemMaintenanceService. Starting the check requests the
 * next check time, which in turn starts the service that schedules a status request; stopping the
 * service ends that cycle. The single instance lives in a holder class and is created on the first
 * getInstance call.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import android.app.Activity;

import com.meta.android.mpg.account.callback.ServerStatusListener;

import java.util.Map;

class MaintenanceDelegate implements app.account.api.MaintenanceManager {

    public static MaintenanceDelegate getInstance() {
        return MaintenanceDelegateHolder.INSTANCE;
    }

    @Override
    public boolean isInMaintenance() {
        return MaintenanceManager.getInstance().isMaintaining();
    }

    @Override
    public void startMaintenanceCheck() {
        MaintenanceManager.getInstance().requestNextCheckTime();
    }

    @Override
    public void showMaintenance(Activity activity, Map<String, String> map) {
        MaintenanceManager.getInstance().showMaintenance(activity, map);
        // Unlike the manager's own showMaintenance, this path also tells the listener that the
        // server stopped, as a positive status check does.
        if (MaintenanceManager.getInstance().getListener() != null) {
            MaintenanceManager.getInstance().getListener().onReceiveServerStop();
        }
    }

    @Override
    public void checkStatus(boolean retry) {
        MaintenanceManager.getInstance().checkStatus(retry);
    }

    @Override
    public void requestMaintenanceStatus(boolean isPeriodCheck, MaintainStateCallback callback) {
        MaintenanceManager.getInstance().checkMaintainState(isPeriodCheck, callback);
    }

    @Override
    public void setServiceRunning(boolean isRunning) {
        if (isRunning) {
            MaintenanceManager.getInstance().requestNextCheckTime();
        } else {
            // Stopping the service drops its pending check and, through onDestroy, clears the
            // maintaining flag.
            SystemMaintenanceService.stopMaintenance();
        }
    }

    @Override
    public void dismiss() {
        MaintenanceManager.getInstance().dismiss();
    }

    @Override
    public void addServerStatusListener(ServerStatusListener listener) {
        MaintenanceManager.getInstance().setListener(listener);
    }

    private static class MaintenanceDelegateHolder {
        private static final MaintenanceDelegate INSTANCE = new MaintenanceDelegate();
    }
}
