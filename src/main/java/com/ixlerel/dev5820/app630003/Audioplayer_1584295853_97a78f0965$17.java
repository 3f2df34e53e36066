/*
 * Fills the player's track info fields from a lookup result and then shows the track info dialog
 * for the audio item captured at construction.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295853_97a78f0965$17 implements TrackInfoListener {
    final Audioplayer_1584295853_97a78f0965 player;
    final AudioItem audioItem;

    Audioplayer_1584295853_97a78f0965$17(Audioplayer_1584295853_97a78f0965 audioplayer_1584295853_97a78f0965, AudioItem audioItem) {
        this.player = audioplayer_1584295853_97a78f0965;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        // Dialog 3 is removed and the lookup is stopped before any field is written.
        this.player.removeDialog(3);
        this.player.stopTrackInfoLookup();
        this.player.trackInfoTitle = this.audioItem.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // so values from an earlier item do not remain.
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.artist;
            this.player.trackInfoAlbum = trackInfo.album;
            this.player.trackInfoYear = trackInfo.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        // Title and description always come from the audio item, never from the lookup, and the
        // shoutcast field is always cleared.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.audioItem.description;
        // Every field is assigned before updateTrackInfoDialog is called.
        this.player.updateTrackInfoDialog();
        this.player.showingTrackInfo = true;
        this.player.prepareTrackInfoDialog();
        this.player.showDialog(2);
    }
}
