/*
 * Shows the track info dialog for the captured item using only its title and description, with
 * artist, album, year and shoutcast set to empty strings.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295853_97a78f0965$18 implements Runnable {
    final Audioplayer_1584295853_97a78f0965 player;
    final AudioItem audioItem;

    Audioplayer_1584295853_97a78f0965$18(Audioplayer_1584295853_97a78f0965 audioplayer_1584295853_97a78f0965, AudioItem audioItem) {
        this.player = audioplayer_1584295853_97a78f0965;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.stopTrackInfoLookup();
        // Here prepareTrackInfoDialog runs before the fields are assigned, while the
        // TrackInfoListener path calls it after updateTrackInfoDialog, so the two paths differ in
        // order.
        this.player.prepareTrackInfoDialog();
        this.player.trackInfoTitle = this.audioItem.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.audioItem.description;
        this.player.updateTrackInfoDialog();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
