/*
 * Handles a track-info lookup result for one item. It removes dialog 3, fills the player's
 * trackInfo fields from the result and the item, marks track info as showing and then opens dialog
 * 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer$17 implements TrackInfoListener {
    final Audioplayer player;
    final AudioItem item;

    Audioplayer$17(Audioplayer audioplayer, AudioItem audioItem) {
        player = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer.access$5300(player);
        player.trackInfoTitle = item.title;
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer.access$5100(player);
        player.showingTrackInfo = true;
        Audioplayer.access$5500(player);
        player.showDialog(2);
    }
}
