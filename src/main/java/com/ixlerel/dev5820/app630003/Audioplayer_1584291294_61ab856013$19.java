/*
 * Runnable that removes dialog 3 from the held Audioplayer_1584290842_39a9ef1128 and shows a long
 * toast with the unable_to_get_track_info message.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584291294_61ab856013$19 implements Runnable {
    final Audioplayer_1584290842_39a9ef1128 activity;

    Audioplayer_1584291294_61ab856013$19(Audioplayer_1584290842_39a9ef1128 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
