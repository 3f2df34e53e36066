/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string;
 * outer is passed to Toast.makeText, so it must be a Context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584298013_aaf90ec4d9$19 implements Runnable {
    final Audioplayer_1584290842_39a9ef1128 outer;

    Audioplayer_1584298013_aaf90ec4d9$19(Audioplayer_1584290842_39a9ef1128 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
