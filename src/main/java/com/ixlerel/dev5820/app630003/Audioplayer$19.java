/*
 * Dismisses dialog 3 on the given player and shows a long toast saying track info could not be
 * fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
    final Audioplayer_1584296855_d345c8d8b0 player;

    Audioplayer$19(Audioplayer_1584296855_d345c8d8b0 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
