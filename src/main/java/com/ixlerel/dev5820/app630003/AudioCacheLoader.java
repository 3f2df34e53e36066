package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads one named audio cache file per start intent, on the worker thread, and registers the
 * loaded map with {@link AudioCacheService#registerCache} before reporting LOADED. Each request
 * ends in a LOADED, FILE_NOT_FOUND, CANCELLED or ERROR broadcast that carries the start intent's
 * extras (FILENAME and MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    private LocalBroadcastManager broadcaster;
    private volatile CacheTask currentTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        CacheTask task = currentTask;
        if (task != null) task.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent ins) {
        if (ins == null) return;
        String name = ins.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String result = "ERROR";
        if (name != null && name.length() > 0) {
            AudioCacheMap cache = new AudioCacheMap();
            CacheTask task = new CancelSignal();
            currentTask = task;
            try {
                cache.checkFile(this, name, task);
                if (task.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.registerCache(name, cache);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            currentTask = null;
        }
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (ins.getExtras() != null) intent.putExtras(ins.getExtras());
        broadcaster.sendBroadcast(intent);
    }
}
