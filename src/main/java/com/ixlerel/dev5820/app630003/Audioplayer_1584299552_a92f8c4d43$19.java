/*
 * Runnable that closes dialog 3 on the outer object and shows a long toast saying the track info
 * could not be obtained.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584299552_a92f8c4d43$19 implements Runnable {

    Audioplayer_1584299552_a92f8c4d43$19(final Audioplayer_1584290280_d2ddf59c88 outer) {
        super();
        this.outer = outer;
        return;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        return;
    }

    final Audioplayer_1584290280_d2ddf59c88 outer;

}
