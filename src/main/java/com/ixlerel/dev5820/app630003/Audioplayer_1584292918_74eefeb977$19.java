/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string instead of the
 * track info dialog.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584292918_74eefeb977$19 implements Runnable {

    Audioplayer_1584292918_74eefeb977$19(final Audioplayer_1584292918_74eefeb977 audioplayer) {
        mOwner = audioplayer;
    }

    @Override
    public final void run() {
        mOwner.removeDialog(3);

        Toast.makeText(mOwner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1584292918_74eefeb977 mOwner;
}
