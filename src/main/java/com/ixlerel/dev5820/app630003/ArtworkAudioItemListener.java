package com.ixlerel.dev5820.app630003;

/**
 * Passes artwork-loader callbacks for one item back to the activity.
 */
final class ArtworkAudioItemListener implements ArtworkLoadTask.AudioItemListener {
    final Audioplayer_1584293836_aaf73c75a1 activity;
    final AudioItem item;

    ArtworkAudioItemListener(Audioplayer_1584293836_aaf73c75a1 audioplayer_1584293836_aaf73c75a1, AudioItem audioItem) {
        this.activity = audioplayer_1584293836_aaf73c75a1;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streamMetadata) {
        Audioplayer_1584293836_aaf73c75a1.access$3300(this.activity, this.item, streamMetadata);
    }

    @Override
    public final void onStatus(String artist, int app) {
        // Only codes -3 and -1 store the artist; other codes leave streamArtist unchanged.
        if (app == -3 || app == -1) {
            this.activity.streamArtist = artist;
        }
    }
}
