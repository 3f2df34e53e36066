/*
 * Removes dialog 3 from the held activity and shows a long toast saying the track info could not
 * be fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584294667_8eb16a0ce4$19 implements Runnable
{
    final Audioplayer_1584293053_ed815a9cd8 outer;

    Audioplayer_1584294667_8eb16a0ce4$19(final Audioplayer_1584293053_ed815a9cd8 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
