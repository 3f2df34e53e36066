package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound: copies the track (a
 * bundled asset or a remote file) to the shared Ringtones, Notifications or Alarms folder as a
 * MediaStore sound and makes it the default of that type. Reports RINGTONE_SET or ERROR by local
 * broadcast.
 */
public class SetRingtoneService extends IntentService {
    private static final String TAG = "SetRingtoneService";

    /** Extra: the track, an AudioItem. */
    public static final String AUDIO_ITEM = "com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM";
    /** Extra: the playlist's asset folder, for asset tracks. */
    public static final String AUDIO_FOLDER = "com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER";
    /** Extra: RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    public static final String RINGTONE_TYPE = "com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE";

    public static final String RINGTONE_SET = "com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = ERROR;
        if (item != null && item.uri != null && item.uri.length() > 0 && !item.type.isLiveStream()) {
            try {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, addSound(item, folder, type));
                action = RINGTONE_SET;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Unable to set " + item.uri + " as sound type " + type, e);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Copies the track into the shared Ringtones, Notifications or Alarms folder and adds it to the
     * MediaStore as a sound of the type; returns its MediaStore uri.
     */
    private Uri addSound(AudioItem item, String folder, int type) throws IOException {
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        String fileName = Uri.parse(item.uri).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE,
                item.title != null && item.title.length() > 0 ? item.title : fileName);
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        ContentResolver resolver = getContentResolver();
        InputStream in = item.isAsset()
                ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)
                : new URL(item.uri).openStream();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: the MediaStore creates the file, the track is written through it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore refused " + fileName);
                }
                try {
                    copy(in, resolver.openOutputStream(uri));
                } catch (IOException | RuntimeException e) {
                    resolver.delete(uri, null, null);
                    throw e;
                }
                return uri;
            }
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Unable to create " + dir);
            }
            File file = new File(dir, fileName);
            copy(in, new FileOutputStream(file));
            String path = file.getAbsolutePath();
            values.put(MediaStore.MediaColumns.DATA, path);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            // An earlier entry for the same file is replaced.
            resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
            Uri uri = resolver.insert(contentUri, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + path);
            }
            return uri;
        } finally {
            in.close();
        }
    }

    /** Copies in to out and closes out. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
