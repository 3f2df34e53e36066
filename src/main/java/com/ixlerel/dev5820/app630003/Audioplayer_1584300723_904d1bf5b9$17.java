/*
 * Once track info for the bound AudioItem arrives, fills the player's track-info fields from it
 * and from the item, then shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300723_904d1bf5b9$17
        implements TrackInfoListener
{

    final Audioplayer_1584300723_904d1bf5b9 player;
    final AudioItem item;

    Audioplayer_1584300723_904d1bf5b9$17(Audioplayer_1584300723_904d1bf5b9 player, final AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1584300723_904d1bf5b9.access$5300(player);
        player.trackInfoUrl = item.url;
        // A null trackinfo leaves title, artist and album empty, the same values the Runnable
        // fallback uses; the comment field is always cleared.
        if (trackinfo != null)
        {
            player.trackInfoTitle = trackinfo.title;
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
        } else
        {
            player.trackInfoTitle = "";
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
        }
        player.trackInfoComment = "";
        player.trackInfoName = item.name;
        Audioplayer_1584300723_904d1bf5b9.access$5100(player);
        player.trackInfoLoaded = true;
        Audioplayer_1584300723_904d1bf5b9.access$5500(player);
        // Every field and trackInfoLoaded are set before showDialog(2) is called.
        player.showDialog(2);
    }
}
