/*
 * Removes dialog 3 and tells the user that track info could not be obtained.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584295853_97a78f0965$19 implements Runnable {
    final Audioplayer_1584295853_97a78f0965 player;

    Audioplayer_1584295853_97a78f0965$19(Audioplayer_1584295853_97a78f0965 audioplayer_1584295853_97a78f0965) {
        this.player = audioplayer_1584295853_97a78f0965;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // The player itself serves as the Context for the long toast.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
