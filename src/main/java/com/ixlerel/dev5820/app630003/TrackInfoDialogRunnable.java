/*
 * Removes dialog 3 and shows dialog 2 for one audio item using only its title and location, with
 * artist, album, genre and comment left empty.
 */
package com.ixlerel.dev5820.app630003;

final class TrackInfoDialogRunnable implements Runnable {
    final Audioplayer_1584293836_aaf73c75a1 activity;
    final AudioItem item;

    TrackInfoDialogRunnable(Audioplayer_1584293836_aaf73c75a1 audioplayer_1584293836_aaf73c75a1, AudioItem audioItem) {
        this.activity = audioplayer_1584293836_aaf73c75a1;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1584293836_aaf73c75a1.access$5300(this.activity);
        // Here access$5500 runs before the fields are filled and before trackInfoReady is set,
        // whereas the listener in $17 calls it after both.
        Audioplayer_1584293836_aaf73c75a1.access$5500(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoGenre = "";
        this.activity.trackInfoComment = "";
        this.activity.trackInfoLocation = this.item.location;
        Audioplayer_1584293836_aaf73c75a1.access$5100(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
