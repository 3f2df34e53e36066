/*
 * Runnable that closes dialog 3, fills the outer instance's track fields from the item's title and
 * url alone, sets artist, album, genre and comment to empty strings, marks track info as requested
 * and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584298013_aaf90ec4d9$18 implements Runnable {
    final Audioplayer_1584298013_aaf90ec4d9 outer;
    final AudioItem item;

    Audioplayer_1584298013_aaf90ec4d9$18(Audioplayer_1584298013_aaf90ec4d9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1584298013_aaf90ec4d9.access$5300(outer);
        Audioplayer_1584298013_aaf90ec4d9.access$5500(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackUrl = item.url;
        Audioplayer_1584298013_aaf90ec4d9.access$5100(outer);
        outer.trackInfoRequested = true;
        outer.showDialog(2);
    }
}
