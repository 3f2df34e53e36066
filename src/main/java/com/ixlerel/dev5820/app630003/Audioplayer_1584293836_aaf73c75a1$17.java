/*
 * Fills the activity's track info fields once a TrackInfoListener reports a result for one audio
 * item, then removes dialog 3 and shows dialog 2. Title and location always come from the item,
 * and the comment is always cleared.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293836_aaf73c75a1$17 implements TrackInfoListener {
    final Audioplayer_1584293836_aaf73c75a1 activity;
    final AudioItem item;

    Audioplayer_1584293836_aaf73c75a1$17(Audioplayer_1584293836_aaf73c75a1 audioplayer_1584293836_aaf73c75a1, AudioItem audioItem) {
        this.activity = audioplayer_1584293836_aaf73c75a1;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1584293836_aaf73c75a1.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // A null trackInfo still shows the dialog, with artist, album and genre set to empty
        // strings rather than keeping values from an earlier track.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoGenre = trackInfo.genre;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoGenre = "";
        }
        this.activity.trackInfoComment = "";
        this.activity.trackInfoLocation = this.item.location;
        Audioplayer_1584293836_aaf73c75a1.access$5100(this.activity);
        // trackInfoReady is set only after every field and the access$5100 call are done, and
        // before access$5500 and showDialog run.
        this.activity.trackInfoReady = true;
        Audioplayer_1584293836_aaf73c75a1.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
