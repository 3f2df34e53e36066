/*
 * Marks one audio cache entry as downloaded and writes the cache map back to its file, reporting
 * the result as a local broadcast. onStartCommand on the main thread shows the foreground
 * notification on API 26 and later, cancels any running task on CANCEL, and passes every intent to
 * super for queuing. onHandleIntent on the worker thread handles SET_DOWNLOADED in a fixed order:
 * it runs checkFile on the named file with a new AudioCacheMap, updates the entry for the KEY
 * extra, then saves with saveFile. The outcome is SAVED, CANCELLED or ERROR, and each broadcast
 * carries the request's extras.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService
{
    private LocalBroadcastManager broadcaster;
    /**
     * Holds the check task and then the save task, so that onStartCommand and onDestroy can cancel
     * whichever step is running.
     */
    private CacheTask currentTask;
	private boolean isForeground;
	private	static int notificationId = R.id.audio_cache_save_notification;
	private	static String channelId = "audio_cache";
	
    public AudioCacheUpdater()
    {
        super("AudioCacheUpdater");
    }
    
    /**
     * Both failure helpers copy the request's extras, so receivers can match the broadcast to
     * their request.
     */
    private void sendCancelled(Intent ins)
    {
    	Intent intent = new Intent();
    	intent.setAction("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.CANCELLED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (ins != null)
			intent.putExtras(ins.getExtras());
    	broadcaster.sendBroadcast(intent);
    }
    
    private void sendError(Intent ins)
    {
    	Intent intent = new Intent();
    	intent.setAction("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (ins != null)
			intent.putExtras(ins.getExtras());
    	broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        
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
        // Every path ends up leaving the foreground state below
        handling:
        {
        if (ins == null)
            break handling;
        
        final String action = ins.getAction();
        if ("com.ixlerel.dev5820.app630003.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) 
        {
        	String file = ins.getStringExtra("com.ixlerel.dev5820.app630003.extra.AUDIO_CACHE_FILENAME");
        	String url = ins.getStringExtra("com.ixlerel.dev5820.app630003.extra.KEY");
        	String path = ins.getStringExtra("com.ixlerel.dev5820.app630003.extra.PATH");
        	// All three extras must be non-empty. Otherwise the request ends in ERROR without
        	// touching any file; for example, a KEY with an empty PATH goes straight to the final
        	// else.
        	if (
        		url != null && url.length() > 0 && 
        		path != null && path.length() > 0 &&
        		file != null && file.length() > 0
            )
        	{
        		// A new map is built for every request, and checkFile, the three setters and
        		// saveFile all act on this one instance.
        		AudioCacheMap cache = new AudioCacheMap();
        		final CacheTask checkTask = new CancelSignal();
        		currentTask = checkTask;
        		try
    			{
					cache.checkFile(this, file, checkTask);
					// onDestroy on the main thread may already have set currentTask to null; the
					// local reference is read for cancellation instead.
					if (!checkTask.isCancelled())
					{
						currentTask = null;
			    		// These updates record the PATH extra under the KEY extra, mark the entry
			    		// available and set it to DOWNLOADED. They run only when the check was not
			    		// cancelled.
			    		cache.setFilePath(url, path);
						cache.setAvailable(url, true);
						cache.setStatus(url, CacheItem.CacheState.DOWNLOADED);
					}
					else
					{
						sendCancelled(ins);
						currentTask = null;
						break handling;
					}
    			} 
        		catch (FileNotFoundException e) 
    			{
        			// A FileNotFoundException is caught before its superclass IOException and is
        			// not treated as an error. The entry is still recorded as downloaded, and the
        			// save below still runs. Until the save replaces it, currentTask keeps the
        			// check task.
        			cache.setFilePath(url, path);
    				cache.setAvailable(url, true);
    				cache.setStatus(url, CacheItem.CacheState.DOWNLOADED);
    			} 
        		catch (IOException e) 
    			{
        			e.printStackTrace();
        			currentTask = null;
        			sendError(ins);
        			break handling;
    			}
			    
				// Save cache to file
				if (
					file != null && file.length() > 0
				)
				{
					// A new signal for the save step. currentTask now points at it, so a CANCEL
					// during saveFile reaches it.
					final CacheTask saveTask = new CancelSignal();
					currentTask = saveTask;
					try 
	    			{
						cache.saveFile(this, file, saveTask);
			    	}
				    catch (IOException e) 
			    	{
				    	e.printStackTrace();
				    	sendError(ins);
				    	break handling;
			    	}
			    	
				    // Cancellation is checked only after saveFile returns. A cancelled save sends
				    // CANCELLED instead of SAVED.
				    if (saveTask.isCancelled())
				    {
				    	sendCancelled(ins);
				    	break handling;
				    }
				    else
					    currentTask = null;
				    
				    Intent intent = new Intent();
			    	intent.setAction("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.SAVED");
			    	intent.addCategory(Intent.CATEGORY_DEFAULT);
					if (ins != null)
						intent.putExtras(ins.getExtras());
			    	broadcaster.sendBroadcast(intent);
				}
				else
				{
					sendError(ins);
				}
    		}
    		else
    		{
    			sendError(ins);
    		}
        }
        else if ("com.ixlerel.dev5820.app630003.AudioCacheUpdater.action.CANCEL".equals(action)) 
        {
        }
        }
        
	    // CANCEL intents are queued as well, because onStartCommand does not return early for
	    // them. They arrive here with only this cleanup left to do.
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
				// CANCEL signals the running task and stops the service from the main thread
				// without waiting behind queued work. The intent is still passed to super below.
				if (action.equals("com.ixlerel.dev5820.app630003.AudioCacheUpdater.action.CANCEL"))
				{
					if (currentTask != null)
						currentTask.cancel();
					stopForeground(true);
					isForeground = false;
					stopSelf();
				}
			}
		}
	
	    return super.onStartCommand(intent, flags, startId);
	}
}
