/*
 * Runnable bound to an Audioplayer_1584290842_39a9ef1128 activity that removes dialog 3 and shows
 * a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584294261_db210338a3$19
        implements Runnable {

    final Audioplayer_1584290842_39a9ef1128 outer;

    Audioplayer_1584294261_db210338a3$19(Audioplayer_1584290842_39a9ef1128 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
