package com.ixlerel.dev5820.app630003;

/**
 * Fills the track-info fields for one item and shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1584290627_e5a4d58a69$17 implements TrackInfoListener
{
    final Audioplayer_1584290627_e5a4d58a69 this$0;
    final AudioItem item;

    Audioplayer_1584290627_e5a4d58a69$17(final Audioplayer_1584290627_e5a4d58a69 this$0, final AudioItem item) {
        super();
        this.this$0 = this$0;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfoDialog();
        this.this$0.trackInfoTitle = this.item.title;
        // A null result leaves artist, album and year empty instead of null before formatting.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.formatTrackInfoFields();
        // Set before refreshOptionsMenu so the rebuilt menu reflects that track info is showing.
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshOptionsMenu();
        this.this$0.showDialog(2);
    }
}
