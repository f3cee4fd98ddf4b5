/*
 * Decorator that gates another PayHandler's pay() behind two checks. The first is SDK
 * initialisation, which fails at once with code 6. The second is an asynchronous maintenance query
 * whose callback forwards the payment only when not in maintenance. payBack passes straight
 * through to the delegate.
 */
package app.payment.flow;

import android.app.Activity;

import app.account.AccountFacade;

import com.meta.android.mpg.account.internal.ui.maintenance.MaintainStateCallback;
import com.meta.android.mpg.initialize.InitManager;
import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

/**
 * <p> 此类用来在pay方法调用前进行一些校验逻辑，如在未初始化的情况下触发pay方法的回调为支付失败
 */
class InitCheckedPayHandler implements PayHandler {

    /**
     * 用来最终执行支付逻辑的流程
     */
    private PayHandler delegate;

    /**
     * Private, so instances come only from wrap().
     */
    private InitCheckedPayHandler(PayHandler handler) {
        this.delegate = handler;
    }

    /**
     * <p> 将一个支付处理器包装一层，加入初始化检查逻辑
     *
     * @param handler 处理器
     *
     * @return 包装后的处理器
     */
    public static PayHandler wrap(PayHandler handler) {
        return new InitCheckedPayHandler(handler);
    }

    private void forwardPay(Activity activity, PayInfo payInfo, PayCallback
            payCallback) {
        // A null delegate turns payment into a no-op, since wrap() accepts any handler.
        if (delegate != null)
            delegate.pay(activity, payInfo, payCallback);
    }


    @Override
    public void pay(final Activity activity, final PayInfo payInfo, final PayCallback payCallback) {
        // Checked before the maintenance query, so an uninitialised SDK never triggers a network
        // request.
        if (!InitManager.getInstance().isInitialized()) {
            if (payCallback != null)
                payCallback.payResult(6, "initialization fail");
            return;
        }

        /*
         * 查询维护状态，不在维护中才继续支付
         */
        AccountFacade.getMaintenanceManager().requestMaintenanceStatus(false, new MaintainStateCallback() {
            @Override
            public void onCheckResult(boolean inMaintenance) {
                // In maintenance, nothing is forwarded and payCallback gets no call from this
                // class.
                if (!inMaintenance) {
                    forwardPay(activity, payInfo, payCallback);
                }
            }
        });
    }

    @Override
    public void payBack(boolean success, boolean cancel, String message) {
        if (delegate != null)
            delegate.payBack(success, cancel, message);
    }
}
