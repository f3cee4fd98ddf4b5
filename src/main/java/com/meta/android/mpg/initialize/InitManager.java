package com.meta.android.mpg.initialize;

import android.app.Application;

import app.account.AccountFacade;
import app.account.AccountLifecycleCallbacks;
import app.intermodal.context.SdkContext;
import app.lifecycle.LifecycleMonitor;

import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;

/**
 * Starts the SDK with the game's Application and app key and tells whether it has started.
 */
public final class InitManager {

    private static final InitManager INSTANCE = new InitManager();

    private volatile boolean initialized;

    private InitManager() {
    }

    public static InitManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The start: fills SdkContext, registers the lifecycle monitor with the account callbacks,
     * initializes the channel, starts the maintenance check, then counts as initialized.
     */
    public void init(Application app, String appKey) {
        SdkContext.getInstance().attach(app, appKey);
        LifecycleMonitor.getInstance().register(app);
        LifecycleMonitor.getInstance().addCallback(AccountLifecycleCallbacks.getInstance());
        HostFacadeProvider.getFacade().initChannel(app);
        AccountFacade.getMaintenanceManager().startMaintenanceCheck();
        initialized = true;
    }
}
