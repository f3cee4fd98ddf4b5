/*
 * Contract for any prompt that displays itself through one show call.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

public interface Dialog {

    void show();
}
