/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * owner as the Context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584293681_adc8e5cb0e$19 implements Runnable {
    Audioplayer_1584293681_adc8e5cb0e$19(Audioplayer_1584290280_d2ddf59c88 audioplayer_1584293681_adc8e5cb0e) {
        owner = audioplayer_1584293681_adc8e5cb0e;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1584290280_d2ddf59c88 owner;
}
