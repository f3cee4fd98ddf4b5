package com.meta.android.mpg.foundation.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up resources by name in the package of the given context.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static String getFormattedString(Context context, String name, Object... args) {
        return context.getString(getIdentifier(context, name, "string"), args);
    }

    public static String formatString(Context context, String name, Object... args) {
        return getFormattedString(context, name, args);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getDrawable(getDrawableId(context, name));
    }

    /**
     * Inflates the named layout without a parent.
     */
    public static View inflate(Context context, String name) {
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
    }

    public static View inflateLayout(Context context, String name) {
        return inflate(context, name);
    }
}
