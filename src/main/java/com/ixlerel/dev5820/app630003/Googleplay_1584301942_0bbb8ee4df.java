package com.ixlerel.dev5820.app630003;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1584301942_0bbb8ee4df {

    @SuppressWarnings({"unused", "GeneratedStatementBlocks", "WeakerAccess"})
    public void runIntent(Context context) {

        String sublink = context.getApplicationContext().getResources().
                getString(R.string.Googleplay_1584301942_0bbb8ee4df_sublink);

        if (MarketUtils.isAmazonMarket()) {
            String link;
            String ID = MarketUtils.toAmazonAppId(sublink);
            // An empty ID means the sublink could not be converted, so a toast is shown instead of
            // opening anything.
            if (ID.length() > 0) {
                link = "amzn://apps/" + ID;
                String webLink = "http://www.amazon.com/gp/mas/dl/" + ID;
                MarketUtils.openLink(context, link, webLink);
                Analytics.logEvent("Market", link, null);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).
                        show();
            }
        } else if (MarketUtils.isAlternateMarket()) {
            String webLink = MarketUtils.getAlternateMarketLink(context, sublink);
            // A null or empty alternate link does nothing, with no toast.
            if (webLink != null && !webLink.equals("")) {
                MarketUtils.openLink(context, webLink, webLink);
                Analytics.logEvent("Market", webLink, null);
            }
        } else {
            String link = "market://" + sublink;
            String webLink;
            if (sublink.startsWith("details?") ||
                    sublink.startsWith("developer?")) {
                webLink = "http://play.google.com/store/apps/";
            } else if (sublink.startsWith("dev?")) {
                webLink = "https://play.google.com/store/apps/";
            } else {
                webLink = "http://play.google.com/store/";
            }
            webLink += sublink;
            MarketUtils.openLink(context, link, webLink);
            Analytics.logEvent("Market", link, null);
        }
    }
}
