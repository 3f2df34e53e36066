/*
 * Runnable that removes dialog 3, then shows dialog 2 for one AudioItem. Only its title and URL
 * are set, and artist, album, genre and comment are blank.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294261_db210338a3$18
        implements Runnable {

    final  Audioplayer_1584294261_db210338a3 outer;
    final  AudioItem item;

    Audioplayer_1584294261_db210338a3$18(Audioplayer_1584294261_db210338a3 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1584294261_db210338a3.access$5300(outer);
        // Unlike the TrackInfo listener, access$5500 runs here before the fields are set, not
        // after showTrackInfo.
        Audioplayer_1584294261_db210338a3.access$5500(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackUrl = item.url;
        Audioplayer_1584294261_db210338a3.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
