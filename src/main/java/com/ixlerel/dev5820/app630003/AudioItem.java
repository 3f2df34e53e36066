package com.ixlerel.dev5820.app630003;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Parcelable, so a screen can keep it in its saved state and hand it to
 * SetRingtoneService.
 */
public class AudioItem implements Parcelable {
    /**
     * Where a track comes from. A screen's track-type words (see Playlist) map to these.
     */
    public enum Type {
        /** A radio stream with no end; never downloaded, cached or set as a ringtone. */
        LIVE_STREAM,
        /** A file bundled under the app's assets, in the playlist's folder when it has one. */
        ASSET,
        /** An audio file on a web server; it can be downloaded to the cache. */
        REMOTE_FILE,
        /** An audio file on a web server whose address is also shown and shared. */
        WEB_LINK;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    /** Asset-relative path or URL; also the key of the track in the audio cache. */
    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    public Type type;

    public AudioItem(final String uri, final String title, final String description, final Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * A placeholder that matches no real item: it has no uri.
     */
    public static AudioItem empty() {
        return new AudioItem(null, "", "", Type.ASSET);
    }

    /** True for tracks fetched over the network: remote files, web links and live streams. */
    public boolean isRemote() {
        return type != Type.ASSET;
    }

    /** True when the uri is a web link worth showing and sharing with the track. */
    public boolean hasShareableUri() {
        return type == Type.WEB_LINK;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    public boolean isSameAs(final AudioItem other) {
        return AudioItem.areSame(this, other);
    }

    /**
     * Null-safe: the same instance, or two items with the same non-null uri.
     */
    public static boolean areSame(final AudioItem a, final AudioItem b) {
        if (a == b) {
            return a != null;
        }
        return a != null && b != null && a.uri != null && a.uri.equals(b.uri);
    }

    protected AudioItem(final Parcel in) {
        uri = in.readString();
        title = in.readString();
        description = in.readString();
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        type = Type.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(final Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };
}
