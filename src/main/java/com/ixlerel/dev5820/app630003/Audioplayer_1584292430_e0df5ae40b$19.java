/*
 * Removes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584292430_e0df5ae40b$19 implements Runnable {

	final Audioplayer_1584290280_d2ddf59c88 owner;

	Audioplayer_1584292430_e0df5ae40b$19(Audioplayer_1584290280_d2ddf59c88 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
