/*
 * Runnable that removes dialog 3 on the outer activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584295660_2cadeff155$19 implements Runnable {

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	Audioplayer_1584295660_2cadeff155$19(Audioplayer_1584293053_ed815a9cd8 activity) {
		this.outer = activity;

	}

	final Audioplayer_1584293053_ed815a9cd8 outer;
}
