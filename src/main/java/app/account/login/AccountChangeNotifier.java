/*
 * Process-wide singleton that passes an account switch on to registered AccountChangedListeners.
 * refreshAccount asks the host for the current user through MetaAppLoginReceiver when running
 * inside the channel, and only when the receiver reports a changed user does it build a UserInfo
 * and notify each listener. The listener set is copy-on-write, so listeners can be added or
 * removed while a notification is iterating. setEnabled(false) suppresses notifications without
 * dropping registrations.
 */
package app.account.login;

import android.app.Activity;

import app.intermodal.util.Logger;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.MetaAppLoginCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * description：账号变更 通知
 */
public class AccountChangeNotifier {

    /**
     * CopyOnWriteArraySet ignores duplicate registrations and iterates over a snapshot.
     */
    private final Set<AccountChangedListener> listeners;

    private static final AccountChangeNotifier instance = new AccountChangeNotifier();

    public static AccountChangeNotifier getInstance() {
        return instance;
    }

    /**
     * Plain field, not volatile; the constructor sets it to true.
     */
    private boolean enabled;

    private AccountChangeNotifier() {
        listeners = new CopyOnWriteArraySet<>();
        enabled = true;
    }

    private void notifyListeners(UserInfo user) {
        // While disabled, a change is logged and dropped, not queued for later.
        if (!enabled) {
            Logger.info("MetaAppAccountChangeImpl 这里忽略了账号监听");
            return;
        }
        Logger.info("MetaAppAccountChangeImpl notifyChangeListener 账号变化了");
        for (AccountChangedListener listener : listeners) {
            listener.onAccountChanged(user);
        }
    }

    /**
     * 主动通知账号变化
     */
    public void refreshAccount(Activity activity) {
        // Outside the channel nothing is requested and no listener is notified.
        if (HostFacadeProvider.getFacade().isInsideChannel()) {
            MetaAppLoginReceiver.startLogin(activity, new MetaAppLoginCallback() {
                @Override
                public void onSuccess(boolean changed, String uid, String sid, String username, String userIcon) {
                    if (changed) {
                        UserInfo user = new UserInfo(uid, sid, username, userIcon);
                        notifyListeners(user);
                    }
                }

                // Failures are ignored, so listeners hear only of successful changes.
                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
    }

    /**
     * 注册账号变化监听
     */
    public void addListener(final AccountChangedListener listener) {
        Logger.info("MetaAppAccountChangeImpl 使用 注册监听 监听账号变化");
        listeners.add(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 取消注册账号变化监听
     *
     * @param listener 账号变化监听器
     */
    public void removeListener(final AccountChangedListener listener) {
        listeners.remove(listener);
    }

}
