package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and reports that track info could not be loaded.
 */
final class Audioplayer_1584291072_4710f7f75c$19 implements Runnable {
	Audioplayer_1584291072_4710f7f75c$19(final Audioplayer_1584291072_4710f7f75c owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// Removes the same dialog the info callbacks remove, then shows a long toast instead of
		// the info dialog.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
         Toast.LENGTH_LONG).show();
	}
	
	final Audioplayer_1584291072_4710f7f75c owner;
}
