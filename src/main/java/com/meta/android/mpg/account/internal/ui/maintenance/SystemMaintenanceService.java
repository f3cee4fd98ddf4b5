/*
 * Android service that holds the pending maintenance status check as a delayed main-thread
 * message. Each startMaintenance call passes a delay in the intent; onStartCommand replaces any
 * pending message with a new one and marks the manager as maintaining. When the message fires it
 * runs a status check with retry on. stopMaintenance stops the service, and onDestroy drops the
 * pending message and clears the flag.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;

public class SystemMaintenanceService extends Service {
    private static final String TAG = SystemMaintenanceService.class.getSimpleName();
    private final Handler handler;

    public SystemMaintenanceService() {
        super();
        // Message code 1200 is used both to schedule and to cancel the check, so the send and
        // remove calls must use the same code.
        this.handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1200) {
                    Logger.debug("MESSAGE_NEXT_HOUR_TIME");
                    // 延时后进行一次请求停服状态
                    MaintenanceManager.getInstance().checkStatus(true);
                }
            }
        };
    }

    public static void stopMaintenance() {
        // Without an application context there is nothing to stop, and the call does nothing.
        if (SdkContext.getInstance().getApplication() != null) {
            final Intent intent = new Intent(
                    SdkContext.getInstance().getApplication(),
                    SystemMaintenanceService.class);
            SdkContext.getInstance().getApplication().stopService(intent);
        }
    }

    /**
     * delayMs is the delay in milliseconds before the next status check, not a clock time.
     */
    public static void startMaintenance(final long delayMs) {
        if (SdkContext.getInstance().getApplication() != null) {
            Logger.debug(TAG, "startThis", delayMs);
            final Intent intent = new Intent(
                    SdkContext.getInstance().getApplication(),
                    SystemMaintenanceService.class);
            final Bundle bundle = new Bundle();
            bundle.putLong("time", delayMs);
            intent.putExtras(bundle);
            // If the service already runs, this only delivers another onStartCommand, which resets
            // the timer to this delay.
            SdkContext.getInstance().getApplication().startService(intent);
        } else {
            Logger.debug(TAG, "startThis", delayMs, "Application==null");
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        handler.removeMessages(1200);
        MaintenanceManager.getInstance().setMaintaining(false);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger.debug(TAG, "onStartCommand", startId);
        // A null intent or one without extras schedules nothing; a bundle missing the time key
        // reads 0 and checks at once.
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                MaintenanceManager.getInstance().setMaintaining(true);
                handler.removeMessages(1200);
                handler.sendEmptyMessageDelayed(1200, bundle.getLong("time"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
