/*
 * Keeps a map of cached audio downloads for one open cache file and drives the worker services
 * that download items and load, save, merge or update cache files, relaying their results as local
 * broadcasts. Public calls and start commands start FileDownloader, AudioCacheLoader,
 * AudioCacheSaver or AudioCacheUpdater, and four inner receivers react to those services' result
 * broadcasts by updating cacheMap, pendingDownloads and activeDownloadCount. Each download raises
 * activeDownloadCount and puts the service in the foreground; terminal results lower it, and at
 * zero the map is saved if changed and the foreground notification is removed. Loads and saves are
 * tracked through loadingFileName, savingFileName and pendingFileName, and maps are kept in a
 * static registry keyed by file name so they can be found by name.
 */
package com.ixlerel.dev5820.app630003;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service holding the open cache map; its MetadataTask methods forward per-key updates to cacheMap
 * and do nothing once onDestroy has nulled it.
 */
public class AudioCacheService extends Service implements MetadataTask {
    /**
     * Handles the FileDownloader broadcasts; an item is acted on when the broadcast names the open
     * cache file as its origin or when its URI is already in cacheMap.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String currentFileName = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.AUDIO_CACHE_FILENAME");
            // The local currentFileName shadows the field, so the field is reached through
            // AudioCacheService.this; e.g. origin "a.cache" while "b.cache" is open gives false,
            // and the URI must then be in cacheMap to be processed.
            boolean cacheFile = currentFileName != null && currentFileName.equals(AudioCacheService.this.currentFileName);

            /* File downloading */
            if ("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.DOWNLOADING".equals(action)) { // File download initiated
                String downloadUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (downloadUri == null || downloadUri.length() <= 0) return; // No download URI
                // Marking the URI pending here lets a later terminal broadcast find it and lower
                // activeDownloadCount; adding a URI that is already pending leaves the set
                // unchanged.
                if (cacheFile || cacheMap.contains(downloadUri)) { // Current cache or tracked item - process
                    String downloadTarget = intent.getStringExtra(EXTRA_TO_PATH);
                    cacheMap.setStatus(downloadUri, CacheItem.CacheState.DOWNLOADING); // Update cache state
                    addPendingDownload(downloadUri); // Add to pending queue
                    broadcastDownloading(downloadUri, downloadTarget); // Relay broadcast
                }
            }
            if ("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.DOWNLOADED".equals(action)) { // File downloaded
                String downloadUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (downloadUri == null || downloadUri.length() <= 0) return; // No download URI
                if (cacheFile || cacheMap.contains(downloadUri)) { // Current cache or tracked item - process
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    cacheMap.setAvailable(downloadUri, true); // Set downloaded flag
                    cacheMap.setStatus(downloadUri, CacheItem.CacheState.DOWNLOADED); // Update state
                    // Auto-play runs only after the item is marked available and DOWNLOADED, so
                    // the triggered intent sees a finished file.
                    boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false); // Check auto-play option
                    if (autoPlay) { // Auto-play requested
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT"); // Extra intent
                        // A cancelled PendingIntent is ignored so the bookkeeping below still
                        // runs.
                        if (pendingIntent != null) try { pendingIntent.send(); } catch (PendingIntent.CanceledException canceledException) {}
                    }
                    // Read before the URI is removed from the set below; checked afterwards,
                    // isPendingDownload would always be false and the count would never drop.
                    boolean pendingDownload = cacheFile || isPendingDownload(downloadUri); // Already pending
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(downloadUri); // No longer pending download
                        // The set goes back to null when empty; isPendingDownload treats null as
                        // holding nothing.
                        if (pendingDownloads.isEmpty()) pendingDownloads = null; // No more pending downloads to track
                    }
                    broadcastDownloaded(downloadUri, toPath); // Relay broadcast
                    if (pendingDownload) {
                        // Check active downloads and remove service from foreground when none
                        activeDownloadCount--;
                        // Clamped at zero so a terminal broadcast for an item that never raised
                        // the count cannot leave it negative.
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            // Saving starts before leaving the foreground while the service still
                            // counts as active.
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // Runs whether or not the branch above did: a download whose origin is another
                // cache file is passed to AudioCacheUpdater so that file's map records it.
                if (!cacheFile) { // Off-track download
                    // Off-track download, relay to updater service
                    String downloadTarget = intent.getStringExtra(EXTRA_TO_PATH);
                    // Here currentFileName is the origin file from the broadcast, not the open
                    // file; a broadcast without an origin name is not relayed.
                    if (currentFileName != null && !currentFileName.isEmpty() && downloadUri != null && !downloadUri.isEmpty() && downloadTarget != null && !downloadTarget.isEmpty()) { // All parameters there
                        Intent updateDownloadIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class); // Start-service intent
                        // The whole incoming bundle is copied so options such as AUTOPLAY reach
                        // the updater; the three keys below then replace any copied values.
                        if (intent != null) updateDownloadIntent.putExtras(intent.getExtras()); // Attach original bundle if there
                        // Make sure to overwrite the critical extras
                        updateDownloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUDIO_CACHE_FILENAME", currentFileName); // Set current cache file
                        updateDownloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.KEY", downloadUri); // Download URI (key)
                        updateDownloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PATH", downloadTarget); // Target path
                        // A download started for a file that was closed before it finished is not
                        // in cacheMap, so the branch above skips it; the updater's SAVED result
                        // then finds it still pending and lowers the count in
                        // AudioCacheUpdaterReceiver.
                        ContextCompat.startForegroundService(AudioCacheService.this, updateDownloadIntent); // Start updater in foreground
                    }
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.PROGRESS".equals(action)) { // Download progress
                String downloadUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (downloadUri == null || downloadUri.length() <= 0) return; // No download URI
                if (cacheFile || cacheMap.contains(downloadUri)) { // Current cache or tracked item - process
                    long bytesCopied = intent.getLongExtra("com.ixlerel.dev5820.app630003.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev5820.app630003.extra.TOTAL_BYTES", 0L);
                    String targetPath = intent.getStringExtra(EXTRA_TO_PATH);
                    String fileName = "";
                    if (targetPath != null) {
                        // Takes the part after the last separator, trying '/' and then '\\'; e.g.
                        // "/x/audio/abc.mp3" gives "abc.mp3", and a path with neither separator is
                        // used whole.
                        int fileNameIndex = targetPath.lastIndexOf('/');
                        if (fileNameIndex < 0) fileNameIndex = targetPath.lastIndexOf('\\');
                        if (fileNameIndex >= 0) fileName = targetPath.substring(fileNameIndex + 1);
                        else fileName = targetPath;
                    }
                    // Both byte counts are narrowed to int, so the bar is exact only up to
                    // Integer.MAX_VALUE bytes; missing extras give 0 of 0. The builder is shared,
                    // so this content text stays until the next download resets it.
                    Notification notification = getNotificationBuilder().setContentText(fileName)
                                        .setProgress((int)totalBytes, (int)bytesCopied, false).build();
                    // Uses the same id as startForeground, so the foreground notification is
                    // updated in place rather than a second one being shown.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            // Same pending and count bookkeeping as DOWNLOADED, but the item ends CANCELLED and no
            // relay broadcast is sent.
            if ("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.CANCELLED".equals(action)) { // Download cancelled
                String downloadUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (downloadUri == null || downloadUri.length() <= 0) return; // No download URI
                if (cacheFile || cacheMap.contains(downloadUri)) { // Current cache or tracked item - process
                    cacheMap.setStatus(downloadUri, CacheItem.CacheState.CANCELLED);
                    boolean pendingDownload = cacheFile || isPendingDownload(downloadUri); // Already pending
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(downloadUri); // No longer pending download
                        if (pendingDownloads.isEmpty()) pendingDownloads = null; //  No more pending downloads to track
                    }
                    if (pendingDownload) {
                        // Check active downloads and remove service from foreground when none
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.ERROR".equals(action)) { // Download error
                String downloadUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (downloadUri == null || downloadUri.length() <= 0) return; // No download URI
                if (cacheFile || cacheMap.contains(downloadUri)) { // Current cache or tracked item - process
                    cacheMap.setStatus(downloadUri, CacheItem.CacheState.ERROR);
                    // The variable named fileName holds the error message text; when present it is
                    // sent as EXTRA_FILE, otherwise broadcastError sends an empty EXTRA_FILE.
                    String fileName = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if (fileName != null && fileName.length() > 0) { // with error message
                        Intent errorIntent = new Intent();
                        errorIntent.setAction(BROADCAST_ERROR);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_FILE, fileName);
                        localBroadcastManager.sendBroadcast(errorIntent);
                    }
                    else broadcastError(); // error without message
                    // As for DOWNLOADED, pending state is read before the URI is removed from the
                    // set.
                    boolean pendingDownload = cacheFile || isPendingDownload(downloadUri); // Already pending
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(downloadUri); // No longer pending download
                        if (pendingDownloads.isEmpty()) pendingDownloads = null; // No more pending downloads to track
                    }
                    if (pendingDownload) {
                        // Check active downloads and remove service from foreground when none
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Handles AudioCacheLoader results for two kinds of task: a plain load matched against
     * loadingFileName, and a merge-and-delete request flagged by the MERGE_AND_DELETE extra that
     * mergeFile sets.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.LOADED".equals(action)) { // Cache loaded
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName == null || fileName.length() <= 0) return; // No file name, do nothing
                // Check if it's a merge task
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) { // This is a merge task - merge to current cache and delete merged file
                    // The loaded map takes over the open map's items and becomes the open map;
                    // lastChangeTime is stamped so the next saveIfChanged writes the merged
                    // result.
                    if (mergeLoadedFile(fileName)) {
                        lastChangeTime = System.currentTimeMillis(); // Mark unsaved changes
                        broadcastLoaded(fileName);
                    }
                } else if (fileName.equals(currentFileName)) { // This is load-cache task
                    // With reloadLast true the map held before the load is merged into the
                    // registered one, keeping items that changed while loading. If no map is
                    // registered, loadingFileName still equals fileName here, so the loadFile call
                    // inside selectFile stops at its guard and no second load starts.
                    selectFile(fileName, true); // Set data
                    // Cleared so the saver receiver does not queue a second load of the same file.
                    if (fileName.equals(AudioCacheService.this.pendingFileName)) AudioCacheService.this.pendingFileName = "";
                    lastChangeTime = System.currentTimeMillis(); // Mark unsaved changes
                    broadcastLoaded(fileName);
                    loadingFileName = "";
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.CANCELLED".equals(action)) { // Cache load cancelled
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName == null) return; // No file name, do nothing
                // Only the load currently in progress is reported as cancelled; stale results are
                // dropped.
                if (fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) { // Cache file not found
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.MERGE_AND_DELETE", false);
                // For a merge the missing file is flagged in preferences so mergeFile does not ask
                // for it again.
                if (mergeAndDelete) markFileNotFound(AudioCacheService.this, fileName); // Mark as not found for merge
                else if (fileName != null && fileName.equals(loadingFileName)) { // Mark error for load-cache task
                    broadcastError();
                    loadingFileName = "";
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.ERROR".equals(action)) { // Cache load error
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.MERGE_AND_DELETE", false);
                // Merge errors are not reported and set no flag, so a later mergeFile call can
                // retry the same file.
                if (!mergeAndDelete && fileName != null && fileName.equals(loadingFileName)) { // Mark error for load-cache task
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results; each one is accepted only for savingFileName, clears it,
     * and then starts any queued load in pendingFileName so a save always finishes before that
     * load begins.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.SAVED".equals(action)) { // Cache saved
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(savingFileName)) {
                    // Only a successful save moves lastSaveTime; after CANCELLED or ERROR,
                    // hasUnsavedChanges stays true and the next saveIfChanged retries.
                    lastSaveTime = System.currentTimeMillis(); // Mark saved time for this cache file
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) { // Next in line
                        // loadFile already clears pendingFileName when it matches; the next line
                        // clears it in any case.
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.CANCELLED".equals(action)) { // Cache saving cancelled
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) { // Next in line
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.ERROR".equals(action)) { // Cache saving error
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) { // Next in line
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
                return;
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results keyed by the KEY extra, the download URI; for a URI still
     * pending here it does the same terminal bookkeeping as the downloader receiver.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.SAVED".equals(action)) { // Cache saved
                String key = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.KEY");
                if (key == null || key.length() <= 0) return; // No KEY
                String fileName = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.PATH");
                boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false); // Check auto-play option
                if (autoPlay) { // Auto-play requested
                    PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT"); //  Extra intent
                    if (pendingIntent != null) try { pendingIntent.send(); } catch (PendingIntent.CanceledException canceledException) {}
                }
                if (isPendingDownload(key)) {
                    // This is download — remove from queue
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key); // No longer pending download
                        if (pendingDownloads.isEmpty()) pendingDownloads = null; // No more pending downloads to track
                    }
                    // The path relayed is the updater's PATH extra, which came from the download's
                    // target path.
                    broadcastDownloaded(key, fileName); // Relay broadcast
                    // Check active downloads and remove service from foreground when none
                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else broadcastDownloaded(key, fileName); // Relay
                return;
            }
            if ("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) { // Cache saving cancelled
                String key = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.KEY");
                if (key == null || key.length() <= 0) return; // No KEY
                if (isPendingDownload(key)) {
                    // This is download — remove from queue
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key); // No longer pending download
                        if (pendingDownloads.isEmpty()) pendingDownloads = null; // No more pending downloads to track
                    }
                    // Check active downloads and remove service from foreground when none
                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.ERROR".equals(action)) { // Cache saving error
                String key = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.KEY");
                if (key == null || key.length() <= 0) return; // No KEY
                if (isPendingDownload(key)) {
                    // This is download — remove from queue
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key); // No longer pending download
                        if (pendingDownloads.isEmpty()) pendingDownloads = null; // No more pending downloads to track
                    }
                    // Check active downloads and remove service from foreground when none
                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
                return;
            }
        }
    }

    /**
     * URIs with a download started or reported DOWNLOADING and no terminal result yet; null stands
     * for empty, and addPendingDownload recreates it.
     */
    private Set<String> pendingDownloads;

    private MetadataTask.StatusListener listener;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Name of the open cache file, under which cacheMap is registered; empty until setCurrentFile
     * picks one.
     */
    private String currentFileName = "";
    /**
     * Name of a load waiting for the running save to finish; a non-empty value is loaded by the
     * saver receiver once a save result arrives.
     */
    private String pendingFileName = "";
    /**
     * Name of the save in progress, "" when idle; it stays null until onCreate registers the saver
     * receiver.
     */
    private String savingFileName;
    /**
     * Name of the load in progress, "" when idle; loadFile uses it to skip a repeated request for
     * the same file.
     */
    private String loadingFileName;
    /**
     * Unsaved changes exist while lastChangeTime is greater than lastSaveTime; any item status
     * change stamps it, and only a SAVED result stamps lastSaveTime.
     */
    private long lastChangeTime;
    private long lastSaveTime;

    /**
     * Number of foreground requests not yet matched by a terminal result; the notification is
     * removed when it drops to zero.
     */
    private int activeDownloadCount;

    // Downloader broadcast receiver
    private FileDownloaderReceiver downloaderReceiver;
    // Saver broadcast receiver
    private AudioCacheSaverReceiver saverReceiver;
    // Loader broadcast receiver
    private AudioCacheLoaderReceiver loaderReceiver;
    // Updater broadcast receiver
    private AudioCacheUpdaterReceiver updaterReceiver;

    // Cache maps registered by file name
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Capacity argument passed to each AudioCacheMap this class creates.
     */
    static int getDefaultCacheSize() {
        return 1024; // Default cache size
    }
    /**
     * An empty name is ignored; a null map removes the entry, any other map replaces one under the
     * same name.
     */
    public static void registerCache(final String fileName, final AudioCacheMap map) {
        if (fileName == null || fileName.length() <= 0) return; // No file
        if (cacheRegistry == null) cacheRegistry = new ConcurrentHashMap<>();
        if (cacheRegistry == null) return; // Not available
        if (map != null) cacheRegistry.put(fileName, map); // Add or replace map
        else cacheRegistry.remove(fileName); // Remove map
    }
    /**
     * Returns null for a null or empty name or before anything was registered.
     */
    public static AudioCacheMap getCache(final String fileName) {
        return fileName != null && fileName.length() > 0 && cacheRegistry != null ? cacheRegistry.get(fileName) : null;
    }
    /**
     * Stores a persistent "notfound_" + name flag in the service's private preferences; mergeFile
     * reads it to skip files already known to be missing. apply writes in the background.
     */
    private static void markFileNotFound(final Context context, final String fileName) {
        if (fileName == null || fileName.length() <= 0) return; // No file, do nothing
        // Update shared preferences - "notfound_" + FILE_NAME
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) return;
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) return;
        editor.putBoolean(PREF_NOTFOUND_KEY + fileName, true);
        editor.apply();
    }
    /**
     * MetadataTask calls are forwarded to the open map only.
     */
    @Override
    public final void setProgress2(final String key, final int progress) {
        if (cacheMap != null) cacheMap.setProgress(key, progress);
    }
    @Override
    public final void setProgressStatus(final String key, final int progress, final CacheItem.CacheState cacheState) {
        if (cacheMap != null) cacheMap.setProgressStatus(key, progress, cacheState);
    }
    @Override
    public final void setStatus(final String key, final CacheItem.CacheState cacheState) {
        if (cacheMap != null) cacheMap.setStatus(key, cacheState);
    }
    @Override
    public final void setAvailable(final String key, final boolean flag) {
        if (cacheMap != null) cacheMap.setAvailable(key, flag);
    }
    /**
     * Returns true when the URI is already pending, already cached with its file on disk, or when
     * a download was started; false when there is no map, the URI is empty, or the cache cannot be
     * written.
     */
    @Override
    public final boolean download(final String fromUri, final boolean overwrite, final boolean autoPlay,
                            final PendingIntent autoPlayIntent) { // Immediately download with option to overwrite
        if (isPendingDownload(fromUri)) return true; // Already in queue
        // Every call that starts a download raises activeDownloadCount by one and puts the
        // service in the foreground. The receivers lower the count on terminal results only for
        // URIs that were pending or came from the open file.
        if (cacheMap == null || fromUri == null || fromUri.length() <= 0) return false; // Not available
        // A cached entry whose file was removed from disk falls through and is downloaded again;
        // overwrite true skips this check entirely.
        if (!overwrite && cacheMap.isCached(fromUri)) {
            String targetFilePath = cacheMap.getFilePath(fromUri); // Get file path
            File file = new File(targetFilePath); // Check file
            if (file.exists()) { // This is a valid file on device
                cacheMap.setStatus(fromUri, CacheItem.CacheState.READY);
                broadcastAlreadyCached(fromUri, targetFilePath); // Already cached and will not be downloaded
                return true; // Consider download
            }
        }
        // Checked after the cache hit, so an existing file is still reported when writing is not
        // allowed.
        if (!CacheSettings.isWritable()) return false; // Unavailable again
        cacheMap.setStatus(fromUri, CacheItem.CacheState.QUEUED); // Set queued status
        final File cacheDirectory = new File(cacheMap.getDirectory()); // Get folder
        // The result of mkdirs is not checked; an existing folder is left as is.
        cacheDirectory.mkdirs();
        // The new path is stored in the map before the intent is built, so TO_PATH and later
        // lookups agree.
        String targetPath = cacheMap.createFilePath(fromUri); // Add to cache
        cacheMap.setFilePath(fromUri, targetPath);
        final Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, cacheMap.getFilePath(fromUri));
        intent.putExtra("com.ixlerel.dev5820.app630003.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", autoPlay); // Add autoplay option
        intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUDIO_CACHE_FILENAME", currentFileName); // Add cache filename for origin
        intent.putExtra("com.ixlerel.dev5820.app630003.extra.TIMESTAMP", System.currentTimeMillis()); // Add download request time
        if (autoPlayIntent != null) intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", autoPlayIntent); // Extra intent to check auto-play
        // The overwrite argument decides only whether the cache-hit check above runs; the
        // downloader receives OVERWRITE false either way.
        intent.putExtra("com.ixlerel.dev5820.app630003.extra.OVERWRITE", false); // Not overwriting
        final ArrayList<String> mimes = new ArrayList<>(); // Unacceptable MIMEs
        mimes.add("text/html");
        // Responses of type text/html are listed as unacceptable, so an HTML page served instead
        // of audio is not stored as the file.
        intent.putStringArrayListExtra("com.ixlerel.dev5820.app630003.extra.UNACCEPTABLE_MIME_TYPES", mimes); // Prevent downloading plain HTML
        // Resets the shared builder's text and raises activeDownloadCount before the downloader
        // starts, so the service is in the foreground when its first broadcast can arrive.
        showForegroundNotification(getNotificationBuilder().setContentText("").build());
        startService(intent); // Start download
        // The DOWNLOADING broadcast also adds the URI; both adds leave a single entry.
        addPendingDownload(fromUri); // Add to pending file names
        return true;
    }
    public final String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    // Callback for AudioCacheMap
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleted(final String fromUri, final String filePath, final boolean success) {
            if (success) broadcastDeleted(fromUri, filePath);
            else broadcastErrorFile(fromUri, getString(R.string.unable_to_delete_file, filePath));
        }
    };

    /**
     * Field initialisers run in textual order, so deleteListener above is already set when this
     * map is built, before onCreate runs.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);

    // Callback for AudioCacheMap
    private MetadataTask.StatusListener statusListener = new MetadataTask.StatusListener() {
        @Override
        public void setStatus(final String key, final CacheItem.CacheState cacheState) {
            lastChangeTime = System.currentTimeMillis(); // Changed status
            Intent intent = new Intent();
            intent.setAction(BROADCAST_STATUS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, cacheState.name());
            intent.putExtra(EXTRA_FILE, key);
            localBroadcastManager.sendBroadcast(intent);
            if (listener != null) listener.setStatus(key, cacheState);
        }
    };
    /**
     * Actions handled by onStartCommand; any other action is ignored.
     */
    public static final String ACTION_START = "com.ixlerel.dev5820.app630003.AudioCache.action.START"; // Initialize caching
    public static final String ACTION_SAVE_CACHE = "com.ixlerel.dev5820.app630003.AudioCache.action.SAVE_CACHE"; // Save cache state
    public static final String ACTION_DELETE = "com.ixlerel.dev5820.app630003.AudioCache.action.DELETE"; // Delete file
    public static final String ACTION_LOAD_CACHE = "com.ixlerel.dev5820.app630003.AudioCache.action.LOAD_CACHE"; // Load cache state
    public static final String ACTION_SET_ITEM = "com.ixlerel.dev5820.app630003.AudioCache.action.SET_ITEM"; // Update cache item data
    public static final String ACTION_DOWNLOAD = "com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD"; // Download and cache
    /**
     * Local broadcasts sent by this service; EXTRA_FROM_URI and EXTRA_TO_PATH carry the source URI
     * and target path.
     */
    public static final String BROADCAST_STATUS = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.STATUS_CHANGE"; // Item status change broadcast
    public static final String BROADCAST_LOADED = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.LOADED"; // Cache loaded broadcast
    public static final String BROADCAST_SAVED = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.SAVED"; // Cache saved broadcast
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.DOWNLOADED"; // Cache item downloaded broadcast
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.DOWNLOADING"; // Cache item downloading broadcast
    public static final String BROADCAST_DELETED = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.DELETED"; // Cache item deleted broadcast
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.CANCELLED"; // Caching cancelled broadcast
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.ALREADY_IN_CACHE"; // Download already in cache
    public static final String BROADCAST_ERROR = "com.ixlerel.dev5820.app630003.AudioCache.broadcast.ERROR"; // Error broadcast
    public static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.extra.STATUS"; // Extra status
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE"; // Extra error message
    public static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.extra.FILENAME"; // Extra file name
    public static final String EXTRA_FILE = "com.ixlerel.dev5820.app630003.extra.FILE"; // Extra file
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev5820.app630003.extra.FROM_URI"; // Extra from URI
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev5820.app630003.extra.TO_PATH"; // Extra to path
    /**
     * Preferences file holding the not-found flags written by markFileNotFound and read by
     * mergeFile.
     */
    private static final String PREFERENCES_NAME = "AudioCacheService";
    private static final String PREF_NOTFOUND_KEY = "notfound_";

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each call raises the count once; receivers lower it once per terminal result for a pending
     * or open-file URI.
     */
    private void showForegroundNotification(final Notification notification) {
        ++activeDownloadCount; // Increase active downloads
        startForeground(R.id.audio_download_notification, notification); // Keep service alive in foreground
    }
    /**
     * These accessors give false, "" or CacheItem.empty() once onDestroy has nulled cacheMap.
     */
    public final boolean isTracked(final String fromUri) {
        if (cacheMap != null) return cacheMap.contains(fromUri);
        return false;
    }
    public final boolean isFileCached(final String fromUri) {
        if (cacheMap != null) return cacheMap.isCached(fromUri);
        return false;
    }
    public final String getFilePath(final String fromUri) {
        if (cacheMap != null) return cacheMap.getFilePath(fromUri);
        return "";
    }
    public final String getFileName(final String fromUri) {
        if (cacheMap != null) return cacheMap.getFileName(fromUri);
        else return "";
    }
    public final CacheItem getCacheItem(final String fromUri) {
        if (cacheMap != null) return cacheMap.getItem(fromUri);
        else return CacheItem.empty();
    }
    /**
     * Registers the map under its name before starting the saver, so it can be found by name. Only
     * a repeat of the name already being saved is skipped; a different name replaces
     * savingFileName, and results for the earlier save are then ignored.
     */
    private void startSaver(final String fileName, final AudioCacheMap map) {
        if (fileName == null || fileName.length() <= 0) return; // No file name
        if (map == null) return; // No map
        if (fileName.equals(savingFileName)) return; // Already saving this map
        Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
        registerCache(fileName, map);
        serviceIntent.putExtra(EXTRA_FILENAME, fileName); // File cache mapper will pick up
        savingFileName = fileName;
        // Started as a foreground service, so on Android 8.0 and later the saver must call
        // startForeground soon after starting.
        ContextCompat.startForegroundService(AudioCacheService.this, serviceIntent);
    }
    /**
     * Makes the map for fileName current. With a registered map, it gets this service's listeners
     * and, when reloadLast is set and it differs, absorbs the old map. Without one, reloadLast
     * keeps the current map and only renames it, otherwise a fresh map is made; either way it is
     * registered and a load is requested.
     */
    private void selectFile(final String fileName, final boolean reloadLast) {
        // Switch to the cache map of the given file
        AudioCacheMap map = getCache(fileName);
        if (map == null) { // New map
            // e.g. the first setCurrentFile with no file open passes reloadLast true, so items
            // gathered before any file was chosen carry over to the new name.
            if (!reloadLast || cacheMap == null) cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            cacheMap.statusListener = statusListener;
            registerCache(fileName, cacheMap);
            loadFile(fileName); // New empty file
        } else { // Reload map
            AudioCacheMap oldMap = cacheMap;
            map.deleteListener = deleteListener;
            map.statusListener = statusListener;
            if (reloadLast && oldMap != null && map != oldMap) map.merge(oldMap);
            cacheMap = map;
        }
        currentFileName = fileName;
    }
    /**
     * Returns false for an empty name, the open file or an unregistered name. Otherwise the loaded
     * map takes over the open map's items, becomes cacheMap under currentFileName, and the merged
     * file is deleted, flagged not found and dropped from the registry.
     */
    private boolean mergeLoadedFile(final String fileName) {
        if (fileName == null || fileName.length() <= 0 || fileName.equals(currentFileName)) return false; // Nothing to merge
        AudioCacheMap map = getCache(fileName);
        if (map == null) return false; // Not loaded
        map.deleteListener = deleteListener;
        map.statusListener = statusListener;
        if (map != cacheMap && cacheMap != null) map.merge(cacheMap); // Take over current cache data
        cacheMap = map;
        registerCache(currentFileName, cacheMap);
        // Delete the merged file
        File file = getFileStreamPath(fileName);
        String filePath = file.getAbsolutePath();
        if (file.exists()) {
            // Deletion runs in the background and its result is not used; the not-found flag below
            // is set either way.
            new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                @Override
                public void onResult(boolean success) {}
            }).execute(filePath);
        }
        markFileNotFound(this, fileName);
        if (cacheRegistry != null) cacheRegistry.remove(fileName);
        return true;
    }
    /**
     * Package-visible so the receivers can start a queued load; the result arrives through
     * AudioCacheLoaderReceiver, matched against loadingFileName.
     */
    final void loadFile(final String fileName) {
        if (fileName == null || fileName.length() <= 0) return; // No file name
        if (fileName.equals(loadingFileName)) return; // Already loading this
        Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
        serviceIntent.putExtra(EXTRA_FILENAME, fileName);
        loadingFileName = fileName;
        startService(serviceIntent);
        if (fileName.equals(pendingFileName)) pendingFileName = "";
    }
    /**
     * Requests a load of another cache file to be merged into the open one and then deleted; files
     * flagged not found and the open file are skipped, and the result is handled in
     * AudioCacheLoaderReceiver.
     */
    public final void mergeFile(final String fileName) {
        if (fileName.length() > 0) {
            boolean notFound = false;
            if (fileName.length() > 0) {
                final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                notFound = sharedPreferences != null && sharedPreferences.getBoolean(PREF_NOTFOUND_KEY + fileName, false);
            }
            if (notFound || fileName.equals(currentFileName)) return; // Not found or currently opened
            // File exists and not opened - merge and delete
            Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            serviceIntent.putExtra(EXTRA_FILENAME, fileName);
            serviceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.MERGE_AND_DELETE", true); // merge and delete
            startService(serviceIntent);
        }
    }
    /**
     * Three cases: the same name does nothing; with no file open yet, the current map is kept
     * under the new name; otherwise the old file is registered and saved and the new name's map is
     * selected without merging.
     */
    public final void setCurrentFile(final String fileName) {
        if (fileName.length() <= 0) return; // No file name
        if (cacheMap != null) {
            // Cache exists, check current name
            if (fileName.equals(currentFileName)) return; // Already set
            if (currentFileName == null || currentFileName.length() <= 0) { // No file opened yet, keep current data
                selectFile(fileName, true);
                return;
            }
            // Cache available, save changes
            registerCache(currentFileName, cacheMap);
            saveFile(currentFileName);
        }
        selectFile(fileName, false);
    }
    /**
     * Starts a save of the open file only when a status change is newer than the last successful
     * save.
     */
    private void saveIfChanged() {
        boolean hasChanges = hasUnsavedChanges();
        if (hasChanges) {
            long currentTime = System.currentTimeMillis();
            startSaver(currentFileName, cacheMap);
        }
    }
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }
    private void saveFile(final String fileName) {
        startSaver(fileName, cacheMap);
    }
    /**
     * Package-visible so the receivers can share it; null URIs and a null set count as not
     * pending.
     */
    final boolean isPendingDownload(final String fromUri) { // Check if download is in queue
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }
    private void addPendingDownload(final String fromUri) { // Add to pending download list
        if (pendingDownloads == null) pendingDownloads = new ArraySet<>();
        pendingDownloads.add(fromUri);
    }
    /**
     * Convenience call: no overwrite, no auto-play.
     */
    public final boolean downloadFile(final String fromUri) {
        return download(fromUri, false, false, null);
    }
    /**
     * Only QUEUED or DOWNLOADING items are cancelled; the item's state is changed later by the
     * downloader's CANCELLED broadcast, not here.
     */
    public final void cancelDownload(final String fromUri) {
        if (cacheMap == null) return; // No cache
        if (fromUri == null || fromUri.length() <= 0) return; // No file
        CacheItem.CacheState cacheState = cacheMap.getStatus(fromUri);
        if (cacheState != CacheItem.CacheState.QUEUED && cacheState != CacheItem.CacheState.DOWNLOADING) return;
        Intent cancelIntent = new Intent("com.ixlerel.dev5820.app630003.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
        cancelIntent.putExtra(EXTRA_FROM_URI, fromUri);
        cancelIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TIMESTAMP", System.currentTimeMillis());
        cancelIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUDIO_CACHE_FILENAME", currentFileName); // Add cache filename for origin
        startService(cancelIntent);
    }
    /**
     * False for no map, an empty URI, a read-only cache or an uncached item; otherwise true. A
     * file on disk is deleted in the background with state and broadcasts set in the callback; a
     * missing file just has its entry marked not available and READY at once.
     */
    public final boolean deleteCachedFile(final String fromUri) {
        if (cacheMap == null || fromUri == null || fromUri.length() <= 0) return false; // No file
        if (!CacheSettings.isWritable()) return false; // Writing not allowed
        if (!cacheMap.isCached(fromUri)) return false; // Not a cached file
        final String filePath = cacheMap.getFilePath(fromUri);
        if (filePath != null && filePath.length() > 0) {
            File file = new File(filePath); // Check if file exists
            if (file.exists()) {
                FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            AudioCacheService.this.setAvailable(fromUri, false); // Remove cache status
                            AudioCacheService.this.setStatus(fromUri, CacheItem.CacheState.READY); // Set ready state
                            AudioCacheService.this.broadcastDeleted(fromUri, filePath);
                        } else {
                            AudioCacheService.this.broadcastErrorFile(fromUri, getString(R.string.unable_to_delete_file, filePath));
                        }
                    }
                });
                deleteTask.execute(filePath);
            } else {
                cacheMap.setAvailable(fromUri, false);
                cacheMap.setStatus(fromUri, CacheItem.CacheState.READY);
            }
        }
        return true;
    }
    /**
     * Each broadcast helper adds CATEGORY_DEFAULT, so a receiver's filter must list that category
     * to match.
     */
    private void broadcastAlreadyCached(final String fromUri, final String targetPath) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ALREADY_IN_CACHE);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, targetPath);
        localBroadcastManager.sendBroadcast(broadcast);
    }
    final void broadcastDownloaded(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDeleted(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * An empty EXTRA_FILE marks an error not tied to a file.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Callers pass a URI as fileName; it goes out as EXTRA_FILE together with the message.
     */
    final void broadcastErrorFile(final String fileName, final String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastCancelled(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastLoaded(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }
    void broadcastDownloading(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Built once and shared by the foreground and progress notifications; uses the "audio_cache"
     * channel created in onCreate, stays ongoing, and alerts once so progress updates stay silent.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        return notificationBuilder;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this); // Create local manager
        // Notifications
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Set notification channel on Oreo
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET); // Hidden on lock-screen
            notificationChannel.setShowBadge(false); // No badges
            notificationChannel.enableLights(false); // No lights in notification
            notificationChannel.enableVibration(false); // No vibration
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The directory is set statically, so it applies to every AudioCacheMap, including ones
        // already made.
        AudioCacheMap.setDirectory(new File(getCacheDir(), "audio").getAbsolutePath()); // Downloads go to the app's cache folder
        // The placeholder map is replaced so downloads always have a real map to write into.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        cacheMap.statusListener = statusListener; // New callback
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ixlerel.dev5820.app630003.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
                // savingFileName and loadingFileName become "" only when their receivers register,
                // so result matching starts from an idle state.
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ixlerel.dev5820.app630003.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.ixlerel.dev5820.app630003.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // savingFileName was reset to "" just above, so startSaver's duplicate guard does not
        // block this final save.
        saveIfChanged();
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        // The map stays in the static registry under its name, while this instance's calls fall
        // back to their empty defaults.
        cacheMap = null;
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Nothing to do
        } else if (action.equals(ACTION_SAVE_CACHE)) { // Save cache data to file
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // An empty or missing name falls back to the open file; if none is open the name stays
            // empty and the saver is not started.
            if (fileName == null || fileName.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) fileName = currentFileName; // Default to opened file
            }
            // With ONLY_IF_CHANGED set, nothing is saved unless a status change is newer than the
            // last successful save.
            if (intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.ONLY_IF_CHANGED", false)) {
                boolean hasChanges = hasUnsavedChanges();
                if (!hasChanges) return START_NOT_STICKY;
            }
            saveFile(fileName);
        } else if (action.equals(ACTION_LOAD_CACHE)) { // Load cache data from file
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) fileName = currentFileName; // Default to opened file
            }
            loadFile(fileName);
        } else if (action.equals(ACTION_SET_ITEM)) { // Update cache data
            return START_NOT_STICKY; // Not in use at the moment
        } else if (action.equals(ACTION_DOWNLOAD)) { // Download immediately and cache
            // Options come from the intent; download does nothing for an empty or missing URI.
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.OVERWRITE", false); // Check for overwrite
            boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
            String fromPath = intent.getStringExtra(EXTRA_FROM_URI);
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT");
            download(fromPath, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals(ACTION_DELETE)) { // Delete from cache
            String fromPath = intent.getStringExtra(EXTRA_FROM_URI);
            deleteCachedFile(fromPath);
        }
        return START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
}
