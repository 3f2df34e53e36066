/*
 * Shows the track-details dialog for an item from the item's own data only. It closes dialog 3,
 * resets and refills the outer activity's track fields, and then opens dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class TrackInfoRefreshTask implements Runnable {
    private final Audioplayer_1584293381_e552d61e38 outer;
    
    private final AudioItem item;
    
    TrackInfoRefreshTask(Audioplayer_1584293381_e552d61e38 o, AudioItem i) {
        outer = o;
        item = i;
    }

    @Override
    public final void run() {
        // Same as Audioplayer_1584293381_e552d61e38$17 but with no looked-up details: artist, album, genre and
        // comment are always empty.
        outer.removeDialog(3);
        Audioplayer_1584293381_e552d61e38.resetTrackInfo(outer);
        // Unlike the TrackInfo listener, hideDialogState runs here before the fields are filled
        // rather than after the views are updated.
        Audioplayer_1584293381_e552d61e38.hideDialogState(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1584293381_e552d61e38.updateTrackViews(outer);
        // Set after updateTrackViews, so the flag only turns true once the views hold these
        // values.
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
