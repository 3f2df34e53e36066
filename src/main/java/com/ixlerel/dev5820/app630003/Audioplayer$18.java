/*
 * Shows the track-info dialog for one item without any looked-up details. Title and description
 * come from the item and every other trackInfo field is blanked; dialog 3 is removed before dialog
 * 2 is shown.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer$18 implements Runnable {
    final Audioplayer player;
    final AudioItem item;

    Audioplayer$18(Audioplayer audioplayer, AudioItem audioItem) {
        player = audioplayer;
        item = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer.access$5300(player);
        Audioplayer.access$5500(player);
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer.access$5100(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
