package com.ixlerel.dev5820.app630003;

import android.content.Context;

/**
 * The application's name, as screens put it in share texts.
 */
public class AppInfo {

    /** String resource id of the application label, or 0 if the label is not a resource. */
    public static int getAppNameResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The application name: the string resId names if non-zero, else the application label. */
    public static String getAppName(Context context, int resId) {
        if (resId != 0) {
            return context.getString(resId);
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
