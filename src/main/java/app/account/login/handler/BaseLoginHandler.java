/*
 * Base of a chain of login steps. Each step holds an activity, a main-thread Handler and an
 * optional successor, and calls proceed to pass the same LoginStateCallback along once its own
 * check passes.
 */
package app.account.login.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.account.callback.LoginStateCallback;

public abstract class BaseLoginHandler {

    protected BaseLoginHandler nextHandler;
    protected Activity activity;
    protected Handler handler;

    public BaseLoginHandler(Activity activity) {
        this.activity = activity;
        // Bound to the main looper, so subclasses can post or delay work onto the main thread from
        // any thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setNext(BaseLoginHandler h) {
        nextHandler = h;
    }

    protected void proceed(LoginStateCallback callback) {
        // With no successor the chain stops here silently, and the callback is not invoked.
        if (nextHandler != null) {
            nextHandler.startLogin(callback);
        }
    }

    public abstract void startLogin(LoginStateCallback callback);

}
