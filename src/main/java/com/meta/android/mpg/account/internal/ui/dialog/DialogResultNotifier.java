/*
 * Process-wide holder of the one listener that dialogs report button results to. Setting a new
 * listener replaces the old one, and results that arrive while none is set are dropped.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

/**
 * 单例
 */


final class DialogResultNotifier {

    private DialogActionListener listener;

    private DialogResultNotifier() {

    }

    public static DialogResultNotifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void notifyResult(int type, int btnPos, int reason) {
        if (null != listener) {
            listener.onAction(type, btnPos, reason);
        }
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    private static class SingletonHolder {
        private static final DialogResultNotifier INSTANCE =
                new DialogResultNotifier();
    }
}
