/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast on
 * the activity.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584296352_b7673b1360$19
	implements Runnable
{

	Audioplayer_1584296352_b7673b1360$19(Audioplayer_1584296352_b7673b1360 audioplayer_1584296352_b7673b1360)
	{
		activity = audioplayer_1584296352_b7673b1360;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1584296352_b7673b1360 activity;
}
