/*
 * Shows the item details dialog when no track info is used: it removes dialog 3, resets the dialog
 * data, blanks every track field and fills in only the item's title and description. It then
 * starts retrieveArtwork and sets trackInfoReady before opening dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300561_1ae3c27a32$18 implements Runnable {

    final AudioItem audioItem;
    final Audioplayer_1584300561_1ae3c27a32 player;

    Audioplayer_1584300561_1ae3c27a32$18(Audioplayer_1584300561_1ae3c27a32 player1, AudioItem audioItem)
    {
        player = player1;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.resetDialogData();
        player.enableDialogButtons();
        player.itemTitle = audioItem.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackShoutcast = "";
        player.itemDescription = audioItem.description;
        player.retrieveArtwork();
        player.trackInfoReady = true;
        player.showDialog(2);
    }
}
