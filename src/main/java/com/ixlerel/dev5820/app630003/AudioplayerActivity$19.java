/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class AudioplayerActivity$19
	implements Runnable
{
	final Audioplayer_1584290280_d2ddf59c88 owner;
	
	AudioplayerActivity$19(
			Audioplayer_1584290280_d2ddf59c88 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
