package game.sdk.core.lib.foundation.util;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the root views of all windows of this process (read from WindowManagerGlobal).
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Returns a copy of the window root views, or null when they cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<View> getViews() {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = globalClass.getMethod("getInstance");
            Object global = getInstance.invoke(null);
            Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            List<View> views = (List<View>) viewsField.get(global);
            return views == null ? null : new ArrayList<>(views);
        } catch (Exception e) {
            return null;
        }
    }
}
