package core.sdk.android.game.base.util;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Builds rounded backgrounds and text with a clickable link.
 */
public final class UiUtils {

    /**
     * Told when the link part of a text made by createLinkText is clicked.
     */
    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }

    private UiUtils() {
    }

    public static GradientDrawable createRoundDrawable(int radiusPx, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radiusPx);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Returns the text with the link part clickable; the link is appended when the text does not
     * contain it.
     */
    public static CharSequence createLinkText(String text, String link, final OnLinkClickListener listener) {
        String full = text;
        int start = text.indexOf(link);
        if (start < 0) {
            start = text.length();
            full = text + link;
        }
        SpannableString spannable = new SpannableString(full);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onLinkClick(widget);
            }
        }, start, start + link.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
