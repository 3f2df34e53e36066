/*
 * Fills the outer activity's track fields once details for one AudioItem arrive, then swaps dialog
 * 3 for dialog 2. The title and description always come from the item itself, while artist, album
 * and genre come from the looked-up TrackInfo.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293381_e552d61e38$17 implements TrackInfoListener {
    private final Audioplayer_1584293381_e552d61e38 outer;
    
    private final AudioItem item;
    
    Audioplayer_1584293381_e552d61e38$17(Audioplayer_1584293381_e552d61e38 o, AudioItem i) {
        outer = o;
        item = i;
    }

    @Override
    public final void onTrackDetails(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer_1584293381_e552d61e38.resetTrackInfo(outer);
        outer.trackTitle = item.title;
        // A null result still shows the dialog, with empty strings in place of the looked-up
        // fields.
        if (info != null) {
            outer.trackArtist = info.artist;
            outer.trackAlbum = info.album;
            outer.trackGenre = info.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1584293381_e552d61e38.updateTrackViews(outer);
        // The ready flag turns true only after updateTrackViews has run with the new values.
        outer.trackInfoReady = true;
        Audioplayer_1584293381_e552d61e38.hideDialogState(outer);
        outer.showDialog(2);
    }
}
