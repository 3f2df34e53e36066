/*
 * Removes dialog 3 from the given player and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584295383_06c44e306c$19
	implements Runnable
{

	final Audioplayer_1584295182_7f804e37c6 audioplayer;

	Audioplayer_1584295383_06c44e306c$19(Audioplayer_1584295182_7f804e37c6 audioplayer)
	{
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
