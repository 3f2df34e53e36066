/*
 * Closes dialog 3 on the given activity and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584297865_c0359c2c67$19 implements Runnable {

	Audioplayer_1584297865_c0359c2c67$19(Audioplayer_1584293053_ed815a9cd8 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	private final Audioplayer_1584293053_ed815a9cd8 activity;
}
