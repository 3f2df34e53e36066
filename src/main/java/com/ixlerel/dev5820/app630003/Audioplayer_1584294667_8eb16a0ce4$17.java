/*
 * Track-info listener for one AudioItem: it closes dialog 3, fills the activity's info fields from
 * the item and the loaded info, then marks the info ready and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294667_8eb16a0ce4$17 implements TrackInfoListener
{
    final Audioplayer_1584294667_8eb16a0ce4 outer;
    final AudioItem audioItem;

    Audioplayer_1584294667_8eb16a0ce4$17(final Audioplayer_1584294667_8eb16a0ce4 activity, final AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        // The cursor is closed before the fields change and reset after them, around the same
        // updates TrackInfoFallbackRunnable makes.
        this.outer.removeDialog(3);
        this.outer.closeReadEventLogsCursor();
        this.outer.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            // A null TrackInfo gives empty strings, so dialog 2 never shows a previous track's
            // artist, album or genre.
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoDescription = "";
        this.outer.infoUrl = this.audioItem.url;
        this.outer.resetReadEventLogsCursor();
        this.outer.trackInfoReady = true;
        this.outer.registerTrackInfoCallbacks();
        this.outer.showDialog(2);
    }
}
