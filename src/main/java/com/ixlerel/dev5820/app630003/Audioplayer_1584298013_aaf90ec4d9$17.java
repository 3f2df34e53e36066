/*
 * Callback that, once tags for one AudioItem load, closes dialog 3, copies the item's title and
 * url and the tag fields into the outer instance, marks track info as requested and shows dialog
 * 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584298013_aaf90ec4d9$17 implements TrackInfoListener {
    final Audioplayer_1584298013_aaf90ec4d9 outer;
    final AudioItem item;

    Audioplayer_1584298013_aaf90ec4d9$17(Audioplayer_1584298013_aaf90ec4d9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTagsLoaded(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer_1584298013_aaf90ec4d9.access$5300(outer);
        outer.trackTitle = item.title;
        // A null info still shows the dialog, with artist, album and genre set to empty strings
        // rather than null.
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
        Audioplayer_1584298013_aaf90ec4d9.access$5100(outer);
        outer.trackInfoRequested = true;
        Audioplayer_1584298013_aaf90ec4d9.access$5500(outer);
        outer.showDialog(2);
    }
}
