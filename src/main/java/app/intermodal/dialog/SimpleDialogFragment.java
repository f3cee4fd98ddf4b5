/*
 * Inflates layoutRes and wires a click handler onto each view id registered through
 * setClickListener or addClickDismiss. The registrations are read only in onCreateView, so they
 * must be made before the view is created.
 */
package app.intermodal.dialog;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog showing one layout, with click listeners on views of that layout; a click dismisses
 * the dialog unless setDismissOnClick(false).
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    private int layoutRes;
    private boolean dismissOnClick = true;
    /**
     * Keyed by view id, so a later registration for the same id replaces the earlier one; a null
     * value marks a view that only dismisses.
     */
    private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

    public static SimpleDialogFragment newInstance() {
        return new SimpleDialogFragment();
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        clickListeners.put(viewId, listener);
    }

    /**
     * A click on the view only dismisses the dialog.
     */
    public void addClickDismiss(int viewId) {
        clickListeners.put(viewId, null);
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        for (int i = 0; i < clickListeners.size(); i++) {
            final View.OnClickListener listener = clickListeners.valueAt(i);
            view.findViewById(clickListeners.keyAt(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // A dismiss-only view always dismisses. A view with a listener dismisses only
                    // when dismissOnClick is true, and that flag is read at click time.
                    if (listener == null || dismissOnClick) {
                        dismiss();
                    }
                }
            });
        }
        return view;
    }
}
