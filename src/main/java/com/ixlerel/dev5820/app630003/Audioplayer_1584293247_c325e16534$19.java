/*
 * Runnable that closes dialog 3 on the given activity and then shows the unable_to_get_track_info
 * string as a long toast, changing no track fields.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584293247_c325e16534$19 implements Runnable {
	
	final Audioplayer_1584290280_d2ddf59c88 outer;
	Audioplayer_1584293247_c325e16534$19(Audioplayer_1584290280_d2ddf59c88 audioplayer) {
	    outer = audioplayer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
	    // Duration 1 is Toast.LENGTH_LONG.
	    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
