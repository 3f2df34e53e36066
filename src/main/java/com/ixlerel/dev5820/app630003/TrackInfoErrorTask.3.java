package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast, leaving the owner's track fields unchanged.
 */
final class TrackInfoErrorTask implements Runnable {

	final Audioplayer_1584294804_cfbd8264ab owner;

	TrackInfoErrorTask(Audioplayer_1584294804_cfbd8264ab owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
