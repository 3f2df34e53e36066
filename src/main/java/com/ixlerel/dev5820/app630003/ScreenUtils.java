package com.ixlerel.dev5820.app630003;

import android.content.Context;

/**
 * Screen measures for layouts that adapt to the display.
 */
public class ScreenUtils {

    /** Grids adapt their column count to the width they are given. */
    public static boolean shouldAdaptColumns(Context context) {
        return true;
    }

    /** The display's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
