package com.ixlerel.dev5820.app630003;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Reads colours and styles from the current theme.
 */
public class ThemeUtils {

    /** Resource id the theme attribute points to (e.g. a style), or 0 if the theme does not set it. */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /** The context with the style laid over its theme. */
    public static Context getThemedContext(Context context, int styleRes) {
        return new ContextThemeWrapper(context, styleRes);
    }

    /** The theme's primary text colour (android:textColorPrimary); black if unset. */
    public static int getPrimaryTextColor(Context context) {
        return getColor(context, android.R.attr.textColorPrimary, 0xff000000);
    }

    /** The theme's secondary text colour (android:textColorSecondary), or the fallback if unset. */
    public static int getSecondaryTextColor(Context context, int fallback) {
        return getColor(context, android.R.attr.textColorSecondary, fallback);
    }

    /** The colour of a theme attribute such as R.attr.colorPrimary; 0 if unset. */
    public static int resolveColor(Context context, int attr) {
        return getColor(context, attr, 0);
    }

    private static int getColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
