/*
 * Runnable that removes dialog 3 and hides the refresh progress. It then shows dialog 2 with track
 * info built only from the item's title and description, with artist, album, year and shoutcast
 * left blank.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290280_d2ddf59c88$18
    implements Runnable
{

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        audioplayer.hideRefreshProgress();
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        // The refresh runs after every field is set and before the dialog appears.
        audioplayer.refreshTrackInfoText();
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }

    final Audioplayer_1584290280_d2ddf59c88 audioplayer;
    final AudioItem item;
    Audioplayer_1584290280_d2ddf59c88$18(Audioplayer_1584290280_d2ddf59c88 audioplayer1, AudioItem item1)
    {
        super();
        audioplayer = audioplayer1;
        item = item1;
    }
}
