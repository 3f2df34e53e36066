package com.ixlerel.dev5820.app630003;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its current index, play order and modes. A screen builds it from
 * its four track arrays (files, titles, descriptions, types); its PlaylistManager loads, expands
 * and saves it.
 */
public class Playlist extends PlaylistDetails {
    /*
     * Track-type words of a screen's track_types array.
     */
    /** A file under the app's assets. */
    public static final String TRACK_TYPE_ASSET = "asset";
    /** A live radio stream. */
    public static final String TRACK_TYPE_STREAM = "stream";
    /** An audio file on a web server. */
    public static final String TRACK_TYPE_REMOTE = "remote";
    /** An audio file on a web server whose address is shown and shared. */
    public static final String TRACK_TYPE_LINK = "link";
    /** A remote M3U playlist; expanding replaces it by its tracks. */
    public static final String TRACK_TYPE_M3U = "m3u";
    /** A remote PLS playlist; expanding replaces it by its tracks. */
    public static final String TRACK_TYPE_PLS = "pls";

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** How a playlist came to be. */
    public enum PlaylistOrigin { AUTOMATIC }

    /** Why the current index moves on: a user's request, or the end of the current track. */
    public enum AdvanceReason { MANUAL, COMPLETED }

    private static final Random RANDOM = new Random();

    /** Stable key "<Screen>/playlist_N"; a reloaded copy of a list keeps it. */
    public String id;
    public String title;
    /** Asset sub-folder of the tracks; an asset's path is folder + "/" + uri when it is set. */
    public String folder;
    /** Class name of the screen that built the list. */
    public String ownerClassName;
    public PlaylistOrigin origin = PlaylistOrigin.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items = new ArrayList<>();
    /** Play order in SHUFFLE mode: order[k] is the index of the k-th item to play. */
    private int[] order = new int[0];
    /** Index of the current item, -1 for none. */
    private int currentIndex = -1;

    Playlist() {
    }

    public int size() {
        return items.size();
    }

    /** The item at the index, null when the index is not valid. */
    public AudioItem getItem(final int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(final int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(final int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(final int index) {
        return index == currentIndex;
    }

    /** The uri of the item at the index, null when the index is not valid. */
    public String getUri(final int index) {
        final AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** Index of this very item, -1 when absent. */
    public int indexOf(final AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this uri, -1 when absent. */
    public int indexOfUri(final String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the current index to the previous item in play order. At the start it wraps to the
     * end when repeating all tracks, else it stays. With no current item it goes to the first.
     */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        final int position = playPosition(currentIndex);
        if (position > 0) {
            currentIndex = playIndex(position - 1);
        } else if (position == 0 && repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = playIndex(items.size() - 1);
        } else {
            currentIndex = playIndex(0);
        }
    }

    /**
     * Moves the current index to the next item in play order. A COMPLETED track is played again
     * when repeating one track. At the end of the list the index wraps to the start when
     * repeating all tracks; otherwise it stays and false is returned: there is nothing more to
     * play.
     */
    public boolean next(final AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK &&
                isValidIndex(currentIndex)) {
            return true;
        }
        final int position = playPosition(currentIndex);
        if (position + 1 < items.size()) {
            currentIndex = playIndex(position + 1);
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = playIndex(0);
            return true;
        }
        return false;
    }

    /**
     * Makes a new random play order. The current item, if any, comes first so that every other
     * item follows it once.
     */
    public void shuffle() {
        final List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes, RANDOM);
        if (isValidIndex(currentIndex)) {
            indexes.remove(Integer.valueOf(currentIndex));
            indexes.add(0, currentIndex);
        }
        order = new int[indexes.size()];
        for (int k = 0; k < order.length; k++) {
            order[k] = indexes.get(k);
        }
    }

    /** The item index at a position of the play order. */
    private int playIndex(final int position) {
        return shuffleMode == ShuffleMode.SHUFFLE && order.length == items.size() ? order[position] : position;
    }

    /** The position of an item index in the play order, -1 for none. */
    private int playPosition(final int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        if (shuffleMode == ShuffleMode.SHUFFLE && order.length == items.size()) {
            for (int k = 0; k < order.length; k++) {
                if (order[k] == index) {
                    return k;
                }
            }
        }
        return index;
    }

    /**
     * The same logical list: the same id, so a reloaded or expanded copy counts. False for null.
     */
    public boolean isSameAs(final Playlist other) {
        return other != null && (other == this || id != null && id.equals(other.id));
    }

    /**
     * Stricter than isSameAs: the same list with the same items in the same item order.
     */
    public boolean isEqualTo(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Playlist) || !isSameAs((Playlist) object)) {
            return false;
        }
        final Playlist other = (Playlist) object;
        if (other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.areSame(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same items played in the same order, so shuffling one need not shuffle the other.
     */
    public boolean hasSameOrder(final Playlist other) {
        if (other == this) {
            return true;
        }
        if (!isEqualTo(other) || other.shuffleMode != shuffleMode) {
            return false;
        }
        for (int k = 0; k < items.size(); k++) {
            if (playIndex(k) != other.playIndex(k)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by the screens before comparing two lists with isEqualTo; the comparison needs no
     * preparation.
     */
    public static void prepare() {
    }

    /**
     * True when the types array names an expandable track type for an entry that has a file.
     */
    public static boolean isExpandable(final Context context, final int typesArrayRes, final int filesArrayRes) {
        final Resources resources = context.getResources();
        final String[] types = resources.getStringArray(typesArrayRes);
        final String[] files = resources.getStringArray(filesArrayRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (isExpandableType(types[i]) && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    static boolean isExpandableType(final String trackType) {
        return TRACK_TYPE_M3U.equals(trackType) || TRACK_TYPE_PLS.equals(trackType);
    }

    /** The item type of a track-type word; a word the app does not know counts as an asset. */
    static AudioItem.Type itemType(final String trackType) {
        if (TRACK_TYPE_STREAM.equals(trackType)) {
            return AudioItem.Type.LIVE_STREAM;
        } else if (TRACK_TYPE_REMOTE.equals(trackType)) {
            return AudioItem.Type.REMOTE_FILE;
        } else if (TRACK_TYPE_LINK.equals(trackType)) {
            return AudioItem.Type.WEB_LINK;
        }
        return AudioItem.Type.ASSET;
    }

    /** The public String fields of a class: the list's id, names and carried-over details. */
    private static List<Field> stringFields(final Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        for (final Field field : type.getFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Reads and writes a playlist as a JSON file in the app's files, with the time it was saved.
     * A manager's onStartCommand or onDestroy may cancel a read from the main thread by setting
     * state to CANCELLED.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file was saved, in ms since the epoch. */
        public long timestamp;
        private Playlist playlist;

        /** For reading a file with load. */
        public PlaylistLoader() {
        }

        /** For writing the playlist with save. */
        public PlaylistLoader(final Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        /** The file could not be parsed as a playlist. */
        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        /**
         * Reads the file of the app's files. A missing file throws FileNotFoundException; a file
         * that is not a playlist leaves the loader failed.
         */
        public void load(final Context context, final String file) throws IOException {
            state = LoaderState.RUNNING;
            final StringBuilder text = new StringBuilder();
            try (Reader reader = new InputStreamReader(context.openFileInput(file), StandardCharsets.UTF_8)) {
                final char[] buffer = new char[4096];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    if (state == LoaderState.CANCELLED) {
                        return;
                    }
                    text.append(buffer, 0, count);
                }
            }
            try {
                final JSONObject json = new JSONObject(text.toString());
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json);
            } catch (final JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                playlist = null;
                if (state != LoaderState.CANCELLED) {
                    state = LoaderState.FAILED;
                }
                return;
            }
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.DONE;
            }
        }

        /** The playlist read by load; null unless the load finished. */
        public Playlist getPlaylist(final Context context) {
            return state == LoaderState.DONE ? playlist : null;
        }

        /** Writes the playlist to the file of the app's files, stamped with the current time. */
        public void save(final Context context, final String file) throws IOException {
            state = LoaderState.RUNNING;
            timestamp = System.currentTimeMillis();
            final byte[] bytes;
            try {
                final JSONObject json = toJson(playlist);
                json.put("timestamp", timestamp);
                bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            } catch (final JSONException | IllegalAccessException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
            try (OutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
                out.write(bytes);
            }
            state = LoaderState.DONE;
        }

        private static JSONObject toJson(final Playlist playlist) throws JSONException, IllegalAccessException {
            final JSONObject json = new JSONObject();
            for (final Field field : stringFields(Playlist.class)) {
                json.putOpt(field.getName(), field.get(playlist));
            }
            json.put("origin", playlist.origin.name());
            json.put("shuffleMode", playlist.shuffleMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("currentIndex", playlist.currentIndex);
            final JSONArray order = new JSONArray();
            for (final int index : playlist.order) {
                order.put(index);
            }
            json.put("order", order);
            final JSONArray items = new JSONArray();
            for (final AudioItem item : playlist.items) {
                final JSONObject jsonItem = new JSONObject();
                jsonItem.putOpt("uri", item.uri);
                jsonItem.putOpt("title", item.title);
                jsonItem.putOpt("description", item.description);
                jsonItem.putOpt("artist", item.artist);
                jsonItem.putOpt("album", item.album);
                jsonItem.putOpt("year", item.year);
                jsonItem.put("type", item.type.name());
                items.put(jsonItem);
            }
            json.put("items", items);
            return json;
        }

        private static Playlist fromJson(final JSONObject json) throws JSONException {
            final Playlist playlist = new Playlist();
            for (final Field field : stringFields(Playlist.class)) {
                if (json.has(field.getName())) {
                    try {
                        field.set(playlist, json.getString(field.getName()));
                    } catch (final IllegalAccessException e) {
                        throw new JSONException(e.toString());
                    }
                }
            }
            playlist.origin = PlaylistOrigin.valueOf(json.getString("origin"));
            playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            final JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject jsonItem = items.getJSONObject(i);
                final AudioItem item = new AudioItem(jsonItem.optString("uri", null),
                        jsonItem.optString("title", null), jsonItem.optString("description", null),
                        AudioItem.Type.valueOf(jsonItem.getString("type")));
                item.artist = jsonItem.optString("artist", null);
                item.album = jsonItem.optString("album", null);
                item.year = jsonItem.optString("year", null);
                playlist.items.add(item);
            }
            final JSONArray order = json.getJSONArray("order");
            playlist.order = new int[order.length()];
            for (int k = 0; k < playlist.order.length; k++) {
                playlist.order[k] = order.getInt(k);
            }
            playlist.currentIndex = json.getInt("currentIndex");
            return playlist;
        }
    }

    /**
     * Builds a playlist. A screen adds the tracks of its four string arrays without network; a
     * PlaylistManager expands them on its worker thread, replacing each remote playlist file
     * (M3U, PLS) by the tracks it lists. cancel() may come from the main thread.
     */
    public static class PlaylistExpander extends PlaylistDetails {
        private enum ExpanderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /** Becomes the playlist's id. */
        public String id;
        public String title;
        public String ownerClassName;
        public PlaylistOrigin origin = PlaylistOrigin.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<AudioItem> items = new ArrayList<>();
        private volatile ExpanderState state = ExpanderState.PENDING;
        /** The open fetch of a remote playlist, closed by cancel() to end a blocked read. */
        private volatile HttpURLConnection connection;

        /** For a screen that builds its list from its resource arrays. */
        public PlaylistExpander(final Context context) {
        }

        /** For a PlaylistManager that expands the screen's list. */
        public PlaylistExpander(final String id, final String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Adds the tracks of the four parallel string arrays. No network is used, so entries of
         * an expandable type are left for expand.
         */
        public PlaylistExpander addTracks(final Context context, final int filesRes, final int titlesRes,
                                          final int descriptionsRes, final int typesRes) {
            final Resources resources = context.getResources();
            final String[] files = resources.getStringArray(filesRes);
            final String[] titles = resources.getStringArray(titlesRes);
            final String[] descriptions = resources.getStringArray(descriptionsRes);
            final String[] trackTypes = resources.getStringArray(typesRes);
            for (int i = 0; i < files.length; i++) {
                final String trackType = entry(trackTypes, i);
                if (!isExpandableType(trackType)) {
                    items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), itemType(trackType)));
                }
            }
            return this;
        }

        /**
         * Adds the tracks of the four parallel arrays, fetching each remote playlist file over
         * HTTP and adding the tracks it lists. Runs on a worker thread; a failed fetch fails the
         * whole expansion, and cancel() stops it early.
         */
        public PlaylistExpander expand(final String[] files, final String[] titles,
                                       final String[] descriptions, final String[] trackTypes) {
            synchronized (this) {
                if (state == ExpanderState.CANCELLED) {
                    return this;
                }
                state = ExpanderState.RUNNING;
            }
            try {
                for (int i = 0; i < files.length && state == ExpanderState.RUNNING; i++) {
                    final String trackType = entry(trackTypes, i);
                    if (isExpandableType(trackType)) {
                        fetchTracks(files[i], TRACK_TYPE_PLS.equals(trackType), entry(descriptions, i));
                    } else {
                        items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), itemType(trackType)));
                    }
                }
            } catch (final IOException e) {
                if (state != ExpanderState.CANCELLED) {
                    e.printStackTrace();
                    state = ExpanderState.FAILED;
                }
            }
            if (state == ExpanderState.RUNNING) {
                state = ExpanderState.DONE;
            }
            return this;
        }

        private static String entry(final String[] array, final int index) {
            return array != null && index < array.length ? array[index] : "";
        }

        /**
         * Adds the tracks of a remote M3U or PLS file. A track whose length is -1 is a live
         * stream, any other a remote file. Relative track paths are resolved against the file's
         * URL.
         */
        private void fetchTracks(final String url, final boolean pls, final String description) throws IOException {
            final URL base = new URL(url);
            final HttpURLConnection http = (HttpURLConnection) base.openConnection();
            http.setConnectTimeout(15000);
            http.setReadTimeout(15000);
            connection = http;
            try {
                if (state == ExpanderState.CANCELLED) {
                    return;
                }
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + http.getResponseCode() + " for " + url);
                }
                final List<String[]> entries = new ArrayList<>();
                try (InputStream in = http.getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    String[] pending = null;
                    while ((line = reader.readLine()) != null && state != ExpanderState.CANCELLED) {
                        line = line.trim();
                        if (pls) {
                            readPlsLine(line, entries);
                        } else if (line.startsWith("#EXTINF:")) {
                            final int comma = line.indexOf(',');
                            pending = new String[]{null,
                                    comma >= 0 ? line.substring(comma + 1).trim() : "",
                                    (comma >= 0 ? line.substring(8, comma) : line.substring(8)).trim()};
                        } else if (line.length() > 0 && !line.startsWith("#")) {
                            final String[] track = pending != null ? pending : new String[]{null, "", ""};
                            track[0] = line;
                            entries.add(track);
                            pending = null;
                        }
                    }
                }
                for (final String[] track : entries) {
                    if (track[0] != null) {
                        final boolean live = track[2].startsWith("-1");
                        items.add(new AudioItem(new URL(base, track[0]).toString(),
                                track[1].length() > 0 ? track[1] : track[0], description,
                                live ? AudioItem.Type.LIVE_STREAM : AudioItem.Type.REMOTE_FILE));
                    }
                }
            } finally {
                connection = null;
                http.disconnect();
            }
        }

        /** Reads one "FileN=", "TitleN=" or "LengthN=" line into entry N-1 (uri, title, length). */
        private static void readPlsLine(final String line, final List<String[]> entries) {
            final int equals = line.indexOf('=');
            if (equals < 0) {
                return;
            }
            final String key = line.substring(0, equals).toLowerCase();
            final String value = line.substring(equals + 1).trim();
            int slot = -1;
            String number = null;
            if (key.startsWith("file")) {
                slot = 0;
                number = key.substring(4);
            } else if (key.startsWith("title")) {
                slot = 1;
                number = key.substring(5);
            } else if (key.startsWith("length")) {
                slot = 2;
                number = key.substring(6);
            }
            if (slot < 0) {
                return;
            }
            final int n;
            try {
                n = Integer.parseInt(number);
            } catch (final NumberFormatException e) {
                return;
            }
            while (entries.size() < n) {
                entries.add(new String[]{null, "", ""});
            }
            if (n > 0) {
                entries.get(n - 1)[slot] = value;
            }
        }

        /**
         * A new playlist of the tracks, with the id, title, modes and carried-over details; a
         * shuffled list gets its play order. Null when the expansion failed.
         */
        public Playlist build() {
            if (state == ExpanderState.FAILED) {
                return null;
            }
            final Playlist playlist = new Playlist();
            for (final Field field : stringFields(PlaylistExpander.class)) {
                try {
                    Playlist.class.getField(field.getName()).set(playlist, field.get(this));
                } catch (final NoSuchFieldException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            playlist.origin = origin;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.items.addAll(items);
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        /** Stops an expansion, also one waiting on the network. */
        public void cancel() {
            synchronized (this) {
                state = ExpanderState.CANCELLED;
            }
            final HttpURLConnection http = connection;
            if (http != null) {
                http.disconnect();
            }
        }

        public boolean isCancelled() {
            return state == ExpanderState.CANCELLED;
        }

        public boolean isPending() {
            return state == ExpanderState.PENDING;
        }

        public boolean isRunning() {
            return state == ExpanderState.RUNNING;
        }
    }
}
