/*
 * Static entry point returning the shared AccountProviderImpl as an AccountManager.
 */
package app.account.login;

import app.account.api.AccountManager;

/**
 * description：账号管理  提供account 模块的实例
 */
public class AccountProvider {

    public static AccountManager get() {
        return AccountProviderImpl.getInstance();
    }
}
