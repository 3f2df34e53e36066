/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * owner as the toast's context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584293969_be212073ed$19 implements Runnable {
    final Audioplayer_1584293053_ed815a9cd8 owner;

    Audioplayer_1584293969_be212073ed$19(Audioplayer_1584293053_ed815a9cd8 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
