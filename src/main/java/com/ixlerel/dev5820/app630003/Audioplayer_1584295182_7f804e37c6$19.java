/*
 * Runnable that removes the owner's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, using the owner as the context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584295182_7f804e37c6$19 implements Runnable {
	final Audioplayer_1584295182_7f804e37c6 owner;
	Audioplayer_1584295182_7f804e37c6$19(final Audioplayer_1584295182_7f804e37c6 audioplayer_1584295182_7f804e37c) {
		super();
		owner = audioplayer_1584295182_7f804e37c;
	}

		@Override
		public final void run() {

			owner.removeDialog(3);
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
}
