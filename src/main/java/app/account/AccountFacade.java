/*
 * Static entry points that hand out the account, maintenance and real-name services, each by
 * returning whatever its provider currently supplies, so callers depend on the interfaces rather
 * than on the implementing classes.
 */
package app.account;

import app.account.api.AccountManager;
import app.account.api.MaintenanceManager;
import app.account.api.RealNameManager;
import app.account.login.AccountProvider;

import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceProvider;
import com.meta.android.mpg.account.internal.ui.realname.RealNameModuleProvider;

/**
 * 通用模块封装，隔离变化
 */
public final class AccountFacade {

    public static AccountManager getAccountManager(){
        return AccountProvider.get();
    }

    public static MaintenanceManager getMaintenanceManager(){
        return MaintenanceProvider.getDelegate();
    }

    public static RealNameManager getRealNameManager(){
        return RealNameModuleProvider.getModule();
    }

}
