/*
 * Removes dialog 3 and tells the user, with a long toast, that track info could not be obtained.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584296693_841caf6074$19 implements Runnable {

	final Audioplayer_1584296693_841caf6074 audioplayer;
	
	Audioplayer_1584296693_841caf6074$19(Audioplayer_1584296693_841caf6074 activity) {
		audioplayer = activity;
	}
	
	@Override
	public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
