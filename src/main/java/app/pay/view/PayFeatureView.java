/*
 * Shows the recharge feature view with three tabs for packs, vouchers and activities.
 * showFeatureView inflates and wires the view once per activity, asks ExchangeStats to refresh,
 * and adds the view to the window. Each tab click reads the matching ExchangeStats count: a
 * positive count opens WelfarePanel or WelfareCampaignView, while zero shows a message with that
 * tab's icon for 1.5 seconds through showNullState. showNullState uses the views and activityRef
 * that showFeatureView sets, so it must not run before the first showFeatureView.
 */
package app.pay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ClickGuard;
import app.exchange.dialog.ExchangeStats;
import app.exchange.dialog.WelfareCampaignView;
import app.exchange.dialog.WelfarePanel;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;

import java.lang.ref.WeakReference;

/**
 * 充值弹窗, 支付功能入口视图
 */
public final class PayFeatureView {

    // tabs
    private TextView packTab;
    private TextView voucherTab;
    private TextView activityTab;

    // empty-state
    private LinearLayout nullLayout;
    private ImageView packNullIcon;
    private ImageView voucherNullIcon;
    private ImageView activityNullIcon;
    private TextView nullText;

    private View rootView;
    /**
     * A weak reference does not keep the activity from being collected; after that, get returns
     * null.
     */
    private WeakReference<Activity> activityRef;

    // handler for hiding the temporary null-state display
    private final Handler handler = new Handler(Looper.getMainLooper());

    // ─── Singleton ──────────────────────────────────────────────

    private PayFeatureView() { }

    /**
     * INSTANCE is created on the first getInstance call and lives for the process.
     */
    private static class PayFeatureViewHolder {
        @SuppressLint("StaticFieldLeak")
        private static final PayFeatureView INSTANCE = new PayFeatureView();
    }

    public static PayFeatureView getInstance() {
        return PayFeatureViewHolder.INSTANCE;
    }

    // ─── Public lifecycle ───────────────────────────────────────

    public void dismissFeatureView(Activity activity) {
        // Only removes the view; a reset already posted by showNullState still runs and checks the
        // view's parent.
        WindowManagerHelper.getInstance().removeView(activity, rootView);
    }

    public void showNullState(String message, final int type) {
        // 1 ⇒ pack tab, 2 ⇒ voucher tab, 3 ⇒ activity tab
        packTab.setClickable(false);
        // With all three tabs disabled, no tab click can start a second null state until the reset
        // re-enables them.
        voucherTab.setClickable(false);
        activityTab.setClickable(false);

        nullText.setText(message);
        // A type outside 1 to 3 changes no icon, so the icons keep whatever visibility they had.
        switch (type) {
            case 1:
                packNullIcon.setVisibility(View.VISIBLE);
                voucherNullIcon.setVisibility(View.INVISIBLE);
                activityNullIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                voucherNullIcon.setVisibility(View.VISIBLE);
                packNullIcon.setVisibility(View.INVISIBLE);
                activityNullIcon.setVisibility(View.INVISIBLE);
                break;
            case 3:
                activityNullIcon.setVisibility(View.VISIBLE);
                packNullIcon.setVisibility(View.INVISIBLE);
                voucherNullIcon.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        nullLayout.setVisibility(View.VISIBLE);
        // Adds the view with the message visible, using the activity held by activityRef, which
        // can be null once that activity is collected.
        WindowManagerHelper.getInstance().addView(activityRef.get(), rootView, 5);

        // The main-looper handler runs this on the UI thread after 1500 ms: it hides the message,
        // re-enables the tabs and hides only this type's icon. Each call posts its own reset, and
        // none is cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nullLayout.setVisibility(View.GONE);
                packTab.setClickable(true);
                voucherTab.setClickable(true);
                activityTab.setClickable(true);
                switch (type) {
                    case 1:
                        packNullIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        voucherNullIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        activityNullIcon.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                // A view dismissed meanwhile stays dismissed.
                if (rootView.getParent() != null) {
                    WindowManagerHelper.getInstance().addView(activityRef.get(), rootView, 5);
                }
            }
        }, 1500L);
    }

    /**
     * Views and listeners are created on the first call from each activity. Later calls from it
     * update only activityRef and show the view again.
     */
    public void showFeatureView(final Activity activity) {
        activityRef = new WeakReference<>(activity);

        // A rootView built for another activity is replaced here, along with its listeners, since
        // each listener captures the activity it was created for.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_pay_view_feature");

            packTab = rootView.findViewById(ResourceHelper.getViewId(activity, "packTv"));
            voucherTab = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherTv"));
            activityTab = rootView.findViewById(ResourceHelper.getViewId(activity, "activityTv"));

            nullLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "nullLayout"));
            packNullIcon = rootView.findViewById(ResourceHelper.getViewId(activity, "packNullIv"));
            voucherNullIcon = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherNullIv"));
            activityNullIcon = rootView.findViewById(ResourceHelper.getViewId(activity, "activityNullIv"));
            nullText = rootView.findViewById(ResourceHelper.getViewId(activity, "nullTv"));

            packTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick(view.getId())) return;
                    // The count comes from the most recent successful refresh; until one succeeds
                    // it is 0 and the null state shows.
                    if (ExchangeStats.getInstance().getPackCount() > 0) {
                        // false selects the pack list; the voucher tab passes true to the same
                        // panel.
                        WelfarePanel.getInstance().show(activity, false);
                    } else {
                        showNullState(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
                    }
                }
            });

            voucherTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick(view.getId())) return;
                    if (ExchangeStats.getInstance().getVoucherCount() > 0) {
                        WelfarePanel.getInstance().show(activity, true);
                    } else {
                        showNullState(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
                    }
                }
            });

            activityTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick(view.getId())) return;
                    if (ExchangeStats.getInstance().getActivityCount() > 0) {
                        WelfareCampaignView.getInstance().show(activity);
                    } else {
                        showNullState(ResourceHelper.getString(activity, "mpg_activity_null"), 3);
                    }
                }
            });
        }

        // Refresh runs on every show, so counts changed since the last show are picked up from the
        // next response; clicks before that use the stored counts.
        ExchangeStats.getInstance().refresh();
        WindowManagerHelper.getInstance().addView(activity, rootView, 5);
    }
}
