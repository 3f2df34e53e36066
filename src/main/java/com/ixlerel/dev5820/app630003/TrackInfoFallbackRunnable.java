/*
 * Runnable used when no track info is available: it sets the activity's info to the item's title
 * and URL with all other fields empty, then marks it ready and shows dialog 2. This matches the
 * null-info branch of the listener, except that callbacks are registered before the fields are
 * set.
 */
package com.ixlerel.dev5820.app630003;

final class TrackInfoFallbackRunnable implements Runnable
{
    final Audioplayer_1584294667_8eb16a0ce4 outer;
    final AudioItem audioItem;

    TrackInfoFallbackRunnable(final Audioplayer_1584294667_8eb16a0ce4 activity, final AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.closeReadEventLogsCursor();
        this.outer.registerTrackInfoCallbacks();
        this.outer.infoTitle = this.audioItem.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoDescription = "";
        this.outer.infoUrl = this.audioItem.url;
        this.outer.resetReadEventLogsCursor();
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
