/*
 * Runs as a task that removes the player's dialog 3 and shows the unable_to_get_track_info string
 * as a long toast.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584300379_307808f960$19 implements Runnable {
	final Audioplayer_1584300379_307808f960 audioplayer;

	Audioplayer_1584300379_307808f960$19(Audioplayer_1584300379_307808f960 audioPlayer) {
		audioplayer = audioPlayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
