/*
 * Callback receiving a dialog's type, pressed button position and reason.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

public interface DialogActionListener {

    void onAction(int dialogType, int btnPos, int reason);
}
