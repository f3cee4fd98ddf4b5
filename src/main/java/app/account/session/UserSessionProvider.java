/*
 * Exposes the session singleton only through the UserSession interface.
 */
package app.account.session;

import app.account.api.UserSession;

public class UserSessionProvider {

    public static UserSession getSession() {
        return UserSessionImpl.getInstance();
    }
}
