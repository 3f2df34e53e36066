package com.ixlerel.dev5820.app630003;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every intent is ignored; onReceive does nothing.
 */
public class AudioIntentReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}

}
