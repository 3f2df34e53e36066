/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584296547_3454aca83e$19 implements Runnable {
    final Audioplayer_1584296547_3454aca83e owner;

    Audioplayer_1584296547_3454aca83e$19(Audioplayer_1584296547_3454aca83e audioplayer_1584296547_3454aca83e) {
        this.owner = audioplayer_1584296547_3454aca83e;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
