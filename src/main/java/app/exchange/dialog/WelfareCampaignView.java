/*
 * Shows a floating campaign list for the current game, added to the window through
 * WindowManagerHelper. show() stores the activity, inflates or reuses the root layout, wires the
 * close button and requests campaigns via GiftApi.fetchCampaigns. The callback either renders one
 * row per campaign and adds the panel, or removes the panel and hands an empty-state message to
 * PayFeatureView. renderCampaigns and showMessage read the activity and view fields, so they act
 * on the activity from the most recent show() call.
 */
package app.exchange.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.intermodal.util.ScreenUtils;
import app.pay.view.PayFeatureView;

import com.bumptech.glide.Glide;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.view.RoundImageView;
import com.meta.android.mpg.payment.bean.CampaignBean;

import java.util.List;

public final class WelfareCampaignView {
    private Activity activity;
    private View rootView;
    private LinearLayout activityLayout;
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Holder idiom: JVM class initialisation creates the single instance once, on the first
     * getInstance() call.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final WelfareCampaignView instance = new WelfareCampaignView();
    }

    private WelfareCampaignView() {
    }

    public static WelfareCampaignView getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Removes the panel first, then passes the message to PayFeatureView's empty state with the
     * argument 3 as given.
     */
    private void showMessage(String msg) {
        WindowManagerHelper.getInstance().removeView(activity, rootView);
        PayFeatureView.getInstance().showNullState(msg, 3);
    }

    private void renderCampaigns(List<CampaignBean.Item> list) {
        if (list != null && list.size() != 0) {
            // The root view and its layout are reused for the same activity, so rows from an
            // earlier show() must be cleared or the list would grow on each call.
            activityLayout.removeAllViews();
            for (final CampaignBean.Item item : list) {
                View itemView = ResourceHelper.inflate(activity, "mpg_welfare_view_item_campaign");
                RoundImageView bannerIv = itemView.findViewById(ResourceHelper.getId(activity,
                        "bannerIv"));
                TextView contentTv = itemView.findViewById(ResourceHelper.getId(activity,
                        "contentTv"));
                Glide.with(activity).load(item.getActivityImage()).into(bannerIv);
                contentTv.setText(item.getActivityName());
                // Tapping a row asks the host app to open the campaign's jump target with its
                // parameter, then closes the panel.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HostFacadeProvider.getFacade().goToHostAppWithParams(activity, item.getJumpType(), item.getJumpParam());
                        WindowManagerHelper.getInstance().removeView(activity, rootView);
                    }
                });
                // Every row shares the single LayoutParams object cached by getItemLayoutParams.
                activityLayout.addView(itemView, getItemLayoutParams());
            }
            // The panel is added only after all rows are built and only for a non-empty list; 8 is
            // passed to addView as given.
            WindowManagerHelper.getInstance().addView(activity, rootView, 8);

        } else {
            showMessage(ResourceHelper.getString(activity, "mpg_activity_null"));
        }
    }

    /**
     * Built lazily and cached for the singleton's lifetime: MATCH_PARENT width, WRAP_CONTENT
     * height, and an 8dp top margin converted with the density of whichever activity first reached
     * here.
     */
    private LinearLayout.LayoutParams getItemLayoutParams() {
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = ScreenUtils.dp2px(activity, 8f);
        }

        return itemLayoutParams;
    }

    public void show(final Activity activity) {
        this.activity = activity;
        // Inflated once per activity and reused. Lookups and the close listener are redone on each
        // call.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflate(activity, "mpg_welfare_view_campaign_list");
        }

        activityLayout = rootView.findViewById(ResourceHelper.getId(activity, "activityLayout"));
        ImageView closeIv = rootView.findViewById(ResourceHelper.getId(activity, "closeIv"));
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManagerHelper.getInstance().removeView(activity, rootView);
            }
        });


        //请求活动列表数据
        GiftApi.fetchCampaigns(new RequestCallback<CampaignBean>() {
            @Override
            public void onSuccess(CampaignBean campaignBean) {
                // A null bean, a failed flag or null data all show the same empty text. An empty
                // list goes to renderCampaigns, which treats it the same way.
                if (campaignBean == null || !campaignBean.isSuccess() || campaignBean.getData() == null) {
                    showMessage(ResourceHelper.getString(activity, "mpg_activity_null"));
                } else {
                    renderCampaigns(campaignBean.getData());
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // Any reported request failure shows the same text as an empty list, so errMsg
                // never reaches the user.
                showMessage(ResourceHelper.getString(activity, "mpg_activity_null"));
            }
        });
    }

}
