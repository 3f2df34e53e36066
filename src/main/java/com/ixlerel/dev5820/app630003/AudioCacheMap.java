package com.ixlerel.dev5820.app630003;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache: one {@link CacheItem} per source URI, kept in access order up to a maximum
 * size. Saved to and loaded from a private app file. All methods are synchronized, since the
 * saver and loader threads read maps the main thread changes.
 */
public class AudioCacheMap {
    /** Told when an evicted entry's file has been deleted. */
    public interface DeleteListener {
        void onDeleted(String fromUri, String filePath, boolean success);
    }

    /** Placeholder for "no map"; never filled. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    // Folder that downloaded files go to; set by AudioCacheService from the app's cache folder
    private static volatile String directory = "";

    public MetadataTask.StatusListener statusListener;
    public DeleteListener deleteListener;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(final int maxSize, final DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The least recently used entry beyond maxSize is dropped and its file deleted
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<String, CacheItem> eldest) {
                if (size() <= maxSize) return false;
                deleteFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    static void setDirectory(final String path) {
        directory = path;
    }

    public String getDirectory() {
        return directory;
    }

    /** New target path in the cache folder for a source URI. */
    public String createFilePath(final String fromUri) {
        String name = URLUtil.guessFileName(fromUri, null, null);
        return new File(directory, Integer.toHexString(fromUri.hashCode()) + "_" + name).getAbsolutePath();
    }

    public synchronized boolean contains(final String fromUri) {
        return fromUri != null && items.containsKey(fromUri);
    }

    /** True when the URI's file is downloaded. */
    public synchronized boolean isCached(final String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null && item.available;
    }

    public synchronized String getFilePath(final String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.fileName : "";
    }

    public synchronized String getFileName(final String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? new File(item.fileName).getName() : "";
    }

    public synchronized CacheItem getItem(final String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getStatus(final String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public void setStatus(final String fromUri, final CacheItem.CacheState state) {
        synchronized (this) {
            item(fromUri).state = state;
        }
        if (statusListener != null) statusListener.setStatus(fromUri, state);
    }

    public synchronized void setAvailable(final String fromUri, final boolean available) {
        item(fromUri).available = available;
    }

    public synchronized void setProgress(final String fromUri, final int progress) {
        item(fromUri).progress = progress;
    }

    public void setProgressStatus(final String fromUri, final int progress, final CacheItem.CacheState state) {
        synchronized (this) {
            CacheItem item = item(fromUri);
            item.progress = progress;
            item.state = state;
        }
        if (statusListener != null) statusListener.setStatus(fromUri, state);
    }

    public synchronized void setFilePath(final String fromUri, final String filePath) {
        item(fromUri).fileName = filePath;
    }

    /** Takes over the entries of another map; its entries replace same-keyed ones here. */
    public void merge(final AudioCacheMap other) {
        Map<String, CacheItem> taken;
        synchronized (other) {
            taken = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(taken);
        }
    }

    /**
     * Loads the entries of a private app file into this map. A missing file throws
     * FileNotFoundException. Stops early when the task is cancelled.
     */
    public void checkFile(final Context context, final String file, final CacheTask task) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(file)));
        try {
            int count = in.readInt();
            for (int i = 0; i < count && !task.isCancelled(); i++) {
                String key = in.readUTF();
                CacheItem item = new CacheItem();
                item.fileName = in.readUTF();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.available = in.readBoolean();
                item.progress = in.readInt();
                synchronized (this) {
                    items.put(key, item);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes this map to a private app file. The file is replaced only when the write completes
     * uncancelled.
     */
    public void saveFile(final Context context, final String file, final CacheTask task) throws IOException {
        List<Map.Entry<String, CacheItem>> entries;
        synchronized (this) {
            entries = new ArrayList<>(items.entrySet());
        }
        File target = context.getFileStreamPath(file);
        File temp = new File(target.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
        try {
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> entry : entries) {
                if (task.isCancelled()) break;
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.fileName != null ? item.fileName : "");
                out.writeUTF(item.state.name());
                out.writeBoolean(item.available);
                out.writeInt(item.progress);
            }
        } finally {
            out.close();
        }
        if (task.isCancelled()) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Unable to write " + target);
        }
    }

    // Entry for a URI, created in state NONE when untracked
    private CacheItem item(final String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    private void deleteFile(final String fromUri, final CacheItem item) {
        if (!item.available || item.fileName == null || item.fileName.length() == 0) return;
        boolean success = new File(item.fileName).delete();
        if (deleteListener != null) deleteListener.onDeleted(fromUri, item.fileName, success);
    }
}
