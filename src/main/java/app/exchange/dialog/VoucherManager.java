/*
 * A single shared instance keeps the last known voucher lists in voucherItem. loadAll replaces the
 * lists from the API, onVoucherReceived puts a new voucher at the front, and selectVoucher reads
 * the received list to build a single-choice dialog whose pick goes to PayView. Until one of the
 * first two has run, selectVoucher finds no lists and offers only the "none" entry.
 */
package app.exchange.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.common.util.PriceFormatter;
import app.pay.ui.PayView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.VoucherBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the player's voucher lists for the pay view and lets the player choose one.
 */
public final class VoucherManager {

    /**
     * Null until a load succeeds or a voucher is received. Each successful load replaces it whole,
     * which drops vouchers that were added to the front earlier.
     */
    private AllVoucherBean.Item voucherItem;

    private VoucherManager() {
    }

    /**
     * The instance is created when shared() first loads this holder class, and the JVM's class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static final VoucherManager INSTANCE = new VoucherManager();
    }

    public static VoucherManager shared() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Fetches the voucher lists, keeps them and passes them on; a failed reply gives onFailure.
     */
    public void loadAll(final RequestCallback<AllVoucherBean.Item> callback) {
        GiftApi.fetchVouchers(new RequestCallback<AllVoucherBean>() {
            @Override
            public void onSuccess(AllVoucherBean bean) {
                // A null bean, or a bean that is not successful, counts as a failure and leaves
                // the kept lists as they were; a null bean gives a null message.
                if (bean != null && bean.isSuccess()) {
                    voucherItem = bean.getData();
                    callback.onSuccess(voucherItem);
                } else {
                    callback.onFailure(bean == null ? null : bean.getReturnMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Lists the received vouchers whose threshold fits payAmount, plus "none", with voucher
     * checked; the choice goes to PayView.setVoucher.
     */
    public void selectVoucher(Activity activity, VoucherBean voucher, int payAmount) {
        final List<VoucherBean> usable = new ArrayList<>();
        if (voucherItem != null && voucherItem.getReceived() != null) {
            for (VoucherBean item : voucherItem.getReceived()) {
                // Threshold check: a voucher with total 1000 is listed for payAmount 1000 but not
                // for 999.
                if (item.getTotal() <= payAmount) {
                    usable.add(item);
                }
            }
        }
        String[] labels = new String[usable.size() + 1];
        // Defaults to the last index, which is the "none" entry, so "none" is preselected when
        // voucher is null or is not among the usable ones.
        int checked = usable.size();
        for (int i = 0; i < usable.size(); i++) {
            VoucherBean item = usable.get(i);
            // Shows value when it is positive and falls back to cut otherwise; for example, value
            // 0 and cut 300 shows the formatted amount of 300.
            int discount = item.getValue() > 0 ? item.getValue() : item.getCut();
            labels[i] = item.getName() + " " + PriceFormatter.formatAmount(discount);
            // This compares identity, so voucher must be the very object from the kept list; an
            // equal copy is not checked.
            if (item == voucher) {
                checked = i;
            }
        }
        labels[usable.size()] = ResourceHelper.getString(activity, "mpg_voucher_select_null");
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An index equal to usable.size() is the "none" entry and passes null,
                        // which clears the voucher.
                        PayView.getInstance().setVoucher(which < usable.size() ? usable.get(which) : null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Puts a newly obtained voucher first in the kept received list.
     */
    public void onVoucherReceived(VoucherBean voucher) {
        if (voucherItem == null) {
            voucherItem = new AllVoucherBean.Item();
        }
        if (voucherItem.getReceived() == null) {
            voucherItem.setReceived(new ArrayList<VoucherBean>());
        }
        // Inserting at index 0 keeps the newest voucher first.
        voucherItem.getReceived().add(0, voucher);
    }
}
