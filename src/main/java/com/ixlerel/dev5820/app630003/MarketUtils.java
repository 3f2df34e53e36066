package com.ixlerel.dev5820.app630003;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store links. This build is neither the Amazon build nor one for an alternate market, so
 * links go to Google Play.
 */
public class MarketUtils {
    private static final String DETAILS_PREFIX = "details?id=";

    public static boolean isAmazonMarket() {
        return false;
    }

    public static boolean isAlternateMarket() {
        return false;
    }

    /** The app id of a {@code details?id=} sublink, or "" when the sublink names no app. */
    public static String toAmazonAppId(String sublink) {
        if (!sublink.startsWith(DETAILS_PREFIX)) {
            return "";
        }
        String id = sublink.substring(DETAILS_PREFIX.length());
        int end = id.indexOf('&');
        return end < 0 ? id : id.substring(0, end);
    }

    /** No alternate market serves this build. */
    public static String getAlternateMarketLink(Context context, String sublink) {
        return null;
    }

    /** Views the link, or the web link where nothing handles the link itself. */
    public static void openLink(Context context, String link, String webLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(webLink));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
