/*
 * Runnable for one audio item that removes dialog 3 and shows dialog 2 with only the item's title
 * and location, blanking artist, album, album artist and comment.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584291294_61ab856013$18 implements Runnable {
    final Audioplayer_1584291294_61ab856013 activity;
    final AudioItem item;

    Audioplayer_1584291294_61ab856013$18(Audioplayer_1584291294_61ab856013 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1584291294_61ab856013.access$5300(this.activity);
        // Unlike Audioplayer_1584291294_61ab856013$17, access$5500 runs here before the track
        // fields are filled rather than after access$5100.
        Audioplayer_1584291294_61ab856013.access$5500(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackAlbumArtist = "";
        this.activity.trackComment = "";
        this.activity.trackLocation = this.item.location;
        Audioplayer_1584291294_61ab856013.access$5100(this.activity);
        this.activity.trackInfoRequested = true;
        this.activity.showDialog(2);
    }
}
