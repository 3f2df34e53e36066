/*
 * Fills in the player's track details once track info arrives for an item, then opens dialog 2. It
 * removes dialog 3 and resets the dialog data first. It then copies the item's title and
 * description, starts retrieveArtwork and sets trackInfoReady before showing the dialog.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300561_1ae3c27a32$17 implements TrackInfoListener
{

    final AudioItem audioItem;
    final Audioplayer_1584300561_1ae3c27a32 player;

    Audioplayer_1584300561_1ae3c27a32$17(Audioplayer_1584300561_1ae3c27a32 player1, AudioItem audioItem)
    {
        player = player1;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        player.resetDialogData();
        player.itemTitle = audioItem.title;
        // With no track info, the artist, album and year are blanked, so values from an earlier
        // item do not carry over.
        if(trackInfo != null)
        {
            player.trackArtist = trackInfo.artist;
            player.trackAlbum = trackInfo.album;
            player.trackYear = trackInfo.year;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        // The shoutcast field is always cleared here, whether or not track info came back.
        player.trackShoutcast = "";
        player.itemDescription = audioItem.description;
        player.retrieveArtwork();
        player.trackInfoReady = true;
        player.enableDialogButtons();
        player.showDialog(2);
    }
}
