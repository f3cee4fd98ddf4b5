/*
 * Implements ActivityHandler with a handle method that ignores its activity.
 */
package app.pay.view;

import android.app.Activity;

import app.account.api.ActivityHandler;

/**
 * ActivityHandler that does nothing.
 */
public class NoOpPayListener implements ActivityHandler {
    @Override
    public void handle(Activity activity) {
    }
}
