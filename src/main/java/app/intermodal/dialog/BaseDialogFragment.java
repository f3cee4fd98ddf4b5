/*
 * DialogFragment base whose settings are read at set points in the dialog's life.
 * cancelOnTouchOutside is read in onCreateDialog, and horizontalMargin and gravityCenter in
 * onStart, so they should be set before the dialog is shown. Each lifecycle override calls the
 * superclass first and then tells the optional listener. The listener therefore follows the
 * framework's order: view created, resumed, paused, view destroyed, dismissed.
 */
package app.intermodal.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * DialogFragment with a listener for its view and lifecycle, a horizontal margin, center gravity
 * and outside-touch control.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Told about the dialog's view and lifecycle.
     */
    public interface DialogListener {
        /**
         * Gets the inflated view together with the fragment, so the listener can bind views and
         * dismiss the dialog.
         */
        void onViewAttached(View view, BaseDialogFragment dialog);

        void onResumed();

        void onPaused();

        void onViewDestroyed();

        void onDismiss(DialogInterface dialog);
    }

    /**
     * Optional; every forwarding call checks it for null.
     */
    private DialogListener listener;
    private int horizontalMargin;
    private boolean gravityCenter;
    /**
     * Starts as true, so taps outside the dialog cancel it unless this is turned off.
     */
    private boolean cancelOnTouchOutside = true;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Margin in pixels kept on each side of the dialog window.
     */
    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public void setGravityCenter() {
        this.gravityCenter = true;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void showIn(FragmentManager manager) {
        // The tag is the subclass's simple name, for example "SimpleDialogFragment".
        show(manager, getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed here, before the dialog has content, because window
        // features can no longer be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onViewAttached(view, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Without a window there is nothing to size, so the background, width and gravity are all
        // skipped.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width minus the margin on both sides; for example, a 1080 px
        // screen with a 60 px margin gives 960 px. The height follows the content.
        window.setLayout(screenWidth - 2 * horizontalMargin, WindowManager.LayoutParams.WRAP_CONTENT);
        // Gravity is set only when asked for; otherwise the window keeps its default.
        if (gravityCenter) {
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onViewDestroyed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
