/*
 * Contract for the service-maintenance feature: querying and checking maintenance status, showing
 * or dismissing the maintenance screen, setting whether the service is running, and registering
 * server-status listeners.
 */
package app.account.api;

import android.app.Activity;

import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintainStateCallback;

import java.util.Map;

public interface MaintenanceManager {


    /**
     * 是否处于维护中
     */
    boolean isInMaintenance();

    /**
     * 开始维护检查
     */
    void startMaintenanceCheck();

    /**
     * 显示维护
     */
    void showMaintenance(Activity activity, Map<String, String> params);

    /**
     * 设置服务状态
     */
    void setServiceRunning(boolean isRunning);

    /**
     * Asks for the current maintenance status and reports it through the callback; needStart is
     * passed on to the implementation.
     */
    void requestMaintenanceStatus(boolean needStart, MaintainStateCallback callback);

    /**
     * 检查停服状态
     */
    void checkStatus(boolean retry);

    /**
     * 关闭维护界面
     */
    void dismiss();

    /**
     * 设置ServerStatus变化监听
     */
    void addServerStatusListener(ServerStatusListener listener);
}
