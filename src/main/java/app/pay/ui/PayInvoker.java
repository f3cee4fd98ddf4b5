/*
 * Bridges a game's purchase request to the host app through broadcasts and reports the outcome
 * back through one PayCallback. pay stores the callback and broadcasts a <package>_META_PAY_INIT
 * intent with the product extras. register must already have run so that the
 * <package>_META_PAY_NOTIFY reply reaches onReceive, which hands the order details and a
 * PayParamsImpl to the callback's onPay. The game then calls fill, which broadcasts the map as
 * <package>_META_PAY_FILL, or a 3-second timer calls timeout. The final result arrives through
 * payBack, with codes 0 success, 8 failure, 9 timeout and 10 cancel.
 */
package app.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.intermodal.context.SdkContext;
import app.intermodal.util.IntentExtras;
import app.intermodal.util.Logger;
import app.payment.flow.PayTracker;

import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.callback.PayParams;

import java.util.HashMap;
import java.util.Map;

public final class PayInvoker extends BroadcastReceiver {

    private IntentFilter receiverFilter;
    /**
     * Set once the receiver is registered, so later register calls skip registering it again.
     */
    private boolean registered;
    private PayCallback payCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * price, payType and voucher are set by onReceive from the reply intent, and orderNo by fill,
     * so tracking calls made later report the most recent order's values.
     */
    private String price;
    private String payType;
    private String voucher;
    private String orderNo;

    public static PayInvoker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PayInvoker() {
        // empty
    }

    private void notifyPayCallback(final int code, final String msg) {
        if (payCallback != null) {
            payCallback.payResult(code, msg);
        }
    }

    /**
     * Cancel maps to code 10 and any other failure to 8; unlike notifySuccess, the callback is
     * kept, so a later result can still reach it.
     */
    private void notifyFailure(final boolean cancel) {
        final String msg;
        final int code;
        if (cancel) {
            msg = "pay cancel";
            code = 10;
        } else {
            msg = "pay fail";
            code = 8;
        }
        notifyPayCallback(code, msg);
        PayTracker.trackPayFail(payType, orderNo, price, voucher, code, msg);
    }

    private void notifySuccess() {
        notifyPayCallback(0, "success");
        PayTracker.trackPaySuccess(payType, orderNo, price, voucher);
        // Cleared after success, so further results are dropped until pay stores a new callback.
        payCallback = null;
    }

    private IntentFilter getReceiverFilter() {
        if (receiverFilter == null) {
            // Built once on first use, matching only the <package>_META_PAY_NOTIFY action, with
            // the package name taken from SdkContext.
            receiverFilter = new IntentFilter(SdkContext.getInstance().getPackageName() + "_META_PAY_NOTIFY");
        }
        return receiverFilter;
    }

    public void register(final Activity activity) {
        Logger.print("PayInvoke prepare");
        if (!registered) {
            // The Application from SdkContext is preferred, falling back to the activity's
            // application context, so the receiver is not tied to one activity's lifetime.
            Context context = SdkContext.getInstance().getApplication() != null
                    ? SdkContext.getInstance().getApplication() : activity.getApplicationContext();
            // Not exported: only the host that runs this game in its own process may notify it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, getReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, getReceiverFilter());
            }

            registered = true;
        }
    }

    public void pay(final Activity activity, final String productName, final String productCode, final int count, final int price, final PayCallback payCallback) {
        Logger.print("PayInvoke pay", productName, productCode, count, price, payCallback);
        // With a null activity nothing is sent and the previous callback stays in place.
        if (activity != null) {
            this.payCallback = payCallback;
            Intent intent = new Intent(activity.getPackageName() + "_META_PAY_INIT");
            intent.putExtra("extra_name", productName);
            intent.putExtra("extra_code", productCode);
            // Count and price travel as strings, for example 600 becomes "600", and onReceive
            // parses them back with Integer.valueOf.
            intent.putExtra("extra_count", String.valueOf(count));
            intent.putExtra("extra_price", String.valueOf(price));

            activity.sendBroadcast(intent);
        }
    }

    public void payBack(final boolean success, final boolean cancel, final String message) {
        Logger.log("PayInvoke", "payBack", success, cancel, message);
        // success takes priority; cancel only matters when success is false, where it chooses code
        // 10 over 8.
        if (success) {
            notifySuccess();
        } else {
            notifyFailure(cancel);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String productName = IntentExtras.getString(intent, "extra_name", "");
        String productCode = IntentExtras.getString(intent, "extra_code", "");
        String productCount = IntentExtras.getString(intent, "extra_count", "");
        // Missing extras default to empty strings, except price, which defaults to "0". An empty
        // count or type then fails Integer.valueOf below, and the catch reports code 8.
        price = IntentExtras.getString(intent, "extra_price", "0");

        payType = IntentExtras.getString(intent, "extra_type", "");
        voucher = IntentExtras.getString(intent, "extra_voucher", "");

        // A fresh params object for each reply, so each onPay call gets its own filled flag.
        final PayParamsImpl payParams = new PayParamsImpl();

        try {
            if (payParams.isFilled()) {
                mainHandler.removeCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        payParams.timeout();
                    }
                });
                mainHandler.removeCallbacksAndMessages(null);
                payParams.reset();
            }

            // onPay runs before the timer is posted, so a fill made synchronously inside onPay
            // sets filled first, and the later timeout returns at once.
            payCallback.onPay(productName, productCode, Integer.valueOf(productCount), Integer.valueOf(price), Integer.valueOf(payType), voucher, payParams);

            // report a timeout unless the params get filled within 3 seconds
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payParams.timeout();
                }
            }, 3000);
        } catch (Throwable t) {
            Logger.log("PayInvoke", "onReceive err", t.getMessage());
            if (payCallback != null) {
                payCallback.payResult(8, "pay fail");
            }
        }

    }

    /**
     * One-shot result holder: the filled flag lets whichever of fill or timeout runs first act,
     * and makes the other a no-op until reset.
     */
    private class PayParamsImpl implements PayParams {

        private boolean filled;

        boolean isFilled() {
            return filled;
        }

        void reset() {
            Logger.log("PayInvoke", "reset");
            filled = false;
        }

        @Override
        public void fill(final Map<String, String> params) {
            Logger.log("PayInvoke", "call fill", params, filled);
            if(filled) return;

            filled = true;
            Logger.log("PayInvoke", "do fill", params);

            // The order number is stored and the attempt tracked before the empty check, so an
            // empty map is still tracked, with null fields.
            orderNo = params.get("o");
            PayTracker.trackPay(params.get("type"), orderNo, params.get("amount"), params.get("v"));

            // An empty map is reported as failure code 8, and the flag is reset.
            if (params.size() == 0) {
                if (payCallback != null) {
                    payCallback.payResult(8, "pay fail");
                }
                reset();
                return;
            }

            // Without a context the map cannot be broadcast, so the attempt fails with code 8, the
            // same as an empty map.
            Context ctx = SdkContext.getInstance().getContext();
            if (ctx != null) {
                Intent intent = new Intent(SdkContext.getInstance().getPackageName() + "_META_PAY_FILL");
                intent.putExtra("extra_map", (HashMap<String, String>) params);
                ctx.sendBroadcast(intent);
            } else {
                if (payCallback != null) {
                    payCallback.payResult(8, "pay fail");
                }
                reset();
            }

        }

        @Override
        public void timeout() {
            Logger.log("PayInvoke", "call timeout", filled);
            if(filled) return;

            filled = true;
            Logger.log("PayInvoke", "do timeout");

            if (payCallback != null) {
                // A timeout is reported as code 9 and tracked with the stored order details; with
                // no callback, nothing is reported or tracked.
                payCallback.payResult(9, "pay timeout");
                PayTracker.trackPayFail(payType, orderNo, price, voucher, 9, "pay timeout");
            }
            reset();
        }
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; class initialization ensures a single instance.
         */
        @SuppressLint("StaticFieldLeak")
        private static final PayInvoker INSTANCE = new PayInvoker();
    }
}
