/*
 * Fills the player's track-info fields for the bound AudioItem with an empty title, artist, album
 * and comment, keeping only its url and name, then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300723_904d1bf5b9$18
        implements Runnable
{

    final Audioplayer_1584300723_904d1bf5b9 player;
    final AudioItem item;

    Audioplayer_1584300723_904d1bf5b9$18(Audioplayer_1584300723_904d1bf5b9 player, final AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1584300723_904d1bf5b9.access$5300(player);
        // Unlike the TrackInfoListener path, access$5500 runs here before the fields are filled,
        // not after trackInfoLoaded is set.
        Audioplayer_1584300723_904d1bf5b9.access$5500(player);
        player.trackInfoUrl = item.url;
        player.trackInfoTitle = "";
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoComment = "";
        player.trackInfoName = item.name;
        Audioplayer_1584300723_904d1bf5b9.access$5100(player);
        player.trackInfoLoaded = true;
        player.showDialog(2);
    }
}
