/*
 * Receives track info for one audio item, removes dialog 3 and calls access$5300, fills the
 * activity's track fields from the info and the item, then calls access$5100, sets
 * trackInfoRequested, calls access$5500 and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584291294_61ab856013$17 implements TrackInfoListener {
    final Audioplayer_1584291294_61ab856013 activity;
    final AudioItem item;

    Audioplayer_1584291294_61ab856013$17(Audioplayer_1584291294_61ab856013 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1584291294_61ab856013.access$5300(this.activity);
        this.activity.trackTitle = this.item.title;
        Audioplayer_1584291294_61ab856013 player;
        // A null trackInfo blanks artist, album and album artist instead of keeping an earlier
        // track's values; title and location always come from the item, and the comment is always
        // cleared.
        if (trackInfo != null) {
            player = this.activity;
            player.trackArtist = trackInfo.artist;
            player = this.activity;
            player.trackAlbum = trackInfo.album;
            player = this.activity;
            player.trackAlbumArtist = trackInfo.albumArtist;
        } else {
            player = this.activity;
            player.trackArtist = "";
            player = this.activity;
            player.trackAlbum = "";
            player = this.activity;
            player.trackAlbumArtist = "";
        }
        Audioplayer_1584291294_61ab856013 owner = this.activity;
        owner.trackComment = "";
        player = this.activity;
        player.trackLocation = this.item.location;
        Audioplayer_1584291294_61ab856013.access$5100(this.activity);
        this.activity.trackInfoRequested = true;
        Audioplayer_1584291294_61ab856013.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
