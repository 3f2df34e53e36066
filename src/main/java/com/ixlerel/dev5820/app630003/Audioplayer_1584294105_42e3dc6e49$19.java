/*
 * Removes dialog 3 from outer and shows a long toast with the unable_to_get_track_info string,
 * using outer as the context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584294105_42e3dc6e49$19 implements Runnable {
	final Audioplayer_1584293053_ed815a9cd8 outer;

	Audioplayer_1584294105_42e3dc6e49$19(Audioplayer_1584293053_ed815a9cd8 audioplayer_1584294105_42e3dc6e) {
		outer = audioplayer_1584294105_42e3dc6e;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
