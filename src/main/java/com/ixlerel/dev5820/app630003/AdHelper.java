package com.ixlerel.dev5820.app630003;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: this build shows no ads. The ad layout is hidden so that it takes
 * no room.
 */
public class AdHelper {

    /** Would load a content ad into the layout; here it hides the layout. */
    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /** Would drop loaded ads so that the next load fetches new ones; there are none here. */
    public static void reset() {
    }
}
