/*
 * Handles a track info result for one AudioItem. It removes dialog 3 and fills the activity's
 * track fields from the info, using the item's title and URL. It then sets showTrackInfo and shows
 * dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294261_db210338a3$17 implements TrackInfoListener {
    final Audioplayer_1584294261_db210338a3 outer;

    final AudioItem item;

    Audioplayer_1584294261_db210338a3$17(Audioplayer_1584294261_db210338a3 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer_1584294261_db210338a3.access$5300(outer);
        outer.trackTitle = item.title;
        // A null info still shows the dialog, with only the title and URL filled in and the other
        // fields blank.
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
        outer.trackUrl = item.url;
        Audioplayer_1584294261_db210338a3.access$5100(outer);
        outer.showTrackInfo = true;
        Audioplayer_1584294261_db210338a3.access$5500(outer);
        outer.showDialog(2);
    }
}
