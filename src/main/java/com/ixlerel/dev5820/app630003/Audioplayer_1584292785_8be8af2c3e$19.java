/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * player object passed in as the Context for the toast.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584292785_8be8af2c3e$19 implements Runnable {
	final Audioplayer_1584290280_d2ddf59c88 outer;

    Audioplayer_1584292785_8be8af2c3e$19(final Audioplayer_1584290280_d2ddf59c88 outer) {
        this.outer = outer;
    }

	@Override
    public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
