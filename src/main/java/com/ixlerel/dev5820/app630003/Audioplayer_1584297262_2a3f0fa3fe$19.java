/*
 * Removes dialog 3 from the owner and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584297262_2a3f0fa3fe$19 implements Runnable {
    final Audioplayer_1584293053_ed815a9cd8 owner;

    Audioplayer_1584297262_2a3f0fa3fe$19(Audioplayer_1584293053_ed815a9cd8 audioplayer_1584297262_2a3f0fa3fe) {
        owner = audioplayer_1584297262_2a3f0fa3fe;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
