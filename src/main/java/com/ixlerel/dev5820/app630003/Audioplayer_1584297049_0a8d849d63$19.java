/*
 * Removes dialog 3 from the player and shows a long toast with the unable_to_get_track_info
 * string, changing no other player state.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584297049_0a8d849d63$19 implements Runnable {

	// instance fields
	final Audioplayer_1584297049_0a8d849d63 audioplayer;
	
    Audioplayer_1584297049_0a8d849d63$19(Audioplayer_1584297049_0a8d849d63 ap) {
        this.audioplayer = ap;
    }
	
	@Override
	public final void run() {
		this.audioplayer.removeDialog(3);
		Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
