/*
 * Removes the owner's dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the owner as the toast's context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584290627_e5a4d58a69$19 implements Runnable
{
    final Audioplayer_1584290280_d2ddf59c88 owner;

    Audioplayer_1584290627_e5a4d58a69$19(final Audioplayer_1584290280_d2ddf59c88 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
