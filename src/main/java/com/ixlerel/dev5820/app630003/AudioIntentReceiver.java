package com.ixlerel.dev5820.app630003;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the intents of the playback notification's buttons and hands each on to AudioService.
 */
public class AudioIntentReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		context.startService(new Intent(intent.getAction(), null, context, AudioService.class));
	}

}
