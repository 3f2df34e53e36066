/*
 * Writes an audio cache map to its file on a worker thread and reports the outcome as a local
 * broadcast. onStartCommand runs on the main thread: it puts the service in the foreground on API
 * 26 and later, and it either cancels the running save or queues the intent. onHandleIntent then
 * performs one save per queued intent and sends SAVED, CANCELLED or ERROR, each carrying the
 * request's extras.
 */
package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class AudioCacheSaver extends IntentService
{
	private LocalBroadcastManager broadcaster;
	/**
	 * The worker thread writes this in onHandleIntent, and the main thread reads it in
	 * onStartCommand and onDestroy, hence volatile, so that a cancel reaches the running task.
	 */
	private volatile CacheTask currentTask;
	private boolean isForeground;
	/**
	 * AudioCacheUpdater uses the same notification id and channel id.
	 */
	private	static int notificationId = R.id.audio_cache_save_notification;
	private	static String channelId = "audio_cache";
	
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();	    
	    broadcaster = LocalBroadcastManager.getInstance(this);
	    
	    // Channels exist only from API 26. Low importance and the disabled badge, lights and
	    // vibration keep the saving notification quiet.
	    if (Build.VERSION.SDK_INT >= 26) 
		{
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
	        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
	        notificationChannel.setShowBadge(false);
	        notificationChannel.enableLights(false);
	        notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
		}
	}
	
	@Override
	public void onDestroy() 
	{
	    if (currentTask != null)
	    {
	    	currentTask.cancel();
	    	currentTask = null;
	    }
	    
	    if (isForeground)
	    {
	    	stopForeground(true);
	    	isForeground = false;
	    }
	    
	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent ins) 
    {
		// Both a finished save and a cancelled save set this. A null cache, a null or empty name,
		// or an IOException leaves it false, so the ERROR broadcast follows.
		boolean success = false;
		Intent intent;
		String name = ins.getStringExtra("com.ixlerel.dev5820.app630003.extra.FILENAME");
		AudioCacheMap cache = AudioCacheService.getCache(name);
		if (cache != null && name != null && name.length() > 0)
		{
			CacheTask task = new CancelSignal();
			currentTask = task;
			try 
			{
				// saveFile runs on this worker thread. A CANCEL that arrives on the main thread
				// meanwhile marks the task, and the task is checked once saveFile returns.
				cache.saveFile(this, name, task);
	    	
			    if (task.isCancelled())
			    {
			    	intent = new Intent();
			    	intent.setAction("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.CANCELLED");
			    	intent.addCategory(Intent.CATEGORY_DEFAULT);
					if (ins != null)
						intent.putExtras(ins.getExtras());
			    	broadcaster.sendBroadcast(intent);
			    }
			    else
			    {
			    	intent = new Intent();
			    	intent.setAction("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.SAVED");
			    	intent.addCategory(Intent.CATEGORY_DEFAULT);
					if (ins != null)
						intent.putExtras(ins.getExtras());
			    	broadcaster.sendBroadcast(intent);
			    }
			    success = true;
	    	}
		    catch (IOException e) 
	    	{
		    	e.printStackTrace();
	    	}
		}
		
		if (!success)
		{
			intent = new Intent();
	    	intent.setAction("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.ERROR");
	    	intent.addCategory(Intent.CATEGORY_DEFAULT);
			if (ins != null)
				intent.putExtras(ins.getExtras());
	    	broadcaster.sendBroadcast(intent);
		}
	    
	    if (isForeground)
	    {
	    	stopForeground(true);
	    	isForeground = false;
	    }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null)
		{
			// Every non-null intent, CANCEL included, first shows the saving notification in the
			// foreground, on the channel made in onCreate.
			if (Build.VERSION.SDK_INT >= 26) 
			{
				Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
						.setContentTitle(getString(R.string.audio_notification_saving))
						.setContentText("")
						.setCategory(Notification.CATEGORY_SERVICE)
						.setSmallIcon(R.drawable.ic_save_white_24dp)
						.setShowWhen(false)
						.build();
				
				isForeground = true;
				startForeground(notificationId, notification);
			}
			
			String action = intent.getAction();
			if (action != null)
			{
				// CANCEL acts at once on the main thread instead of waiting behind queued saves.
				// It signals the running task, drops the notification and stops the service, then
				// returns without queuing the intent.
				if (action.equals("com.ixlerel.dev5820.app630003.AudioCacheSaver.action.CANCEL"))
				{
					if (currentTask != null)
						currentTask.cancel();
					stopForeground(true);
					isForeground = false;
					stopSelf();
					return START_NOT_STICKY;
				}
			}
		}
	
	    // super queues the intent for onHandleIntent. A CANCEL intent has already returned above.
	    return super.onStartCommand(intent, flags, startId);
	}
}
