/*
 * Track info callback that removes dialog 3, rewrites the player's track info fields and then
 * shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290280_d2ddf59c88$17
    implements TrackInfoListener
{
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        
        audioplayer.trackInfoTitle = item.title;
        // Title and description always come from the item. Artist, album and year come from
        // trackinfo, or are left blank when it is null.
        if (trackinfo != null)
        {
            audioplayer.trackInfoArtist = trackinfo.artist;
            audioplayer.trackInfoAlbum = trackinfo.album;
            audioplayer.trackInfoYear = trackinfo.year;
        } else
        {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        // The shoutcast field is always blanked here, whatever trackinfo holds.
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        // Every field is set before this refresh, so the refreshed text reflects them all.
        audioplayer.refreshTrackInfoText();
        audioplayer.showingTrackInfo = true;
        audioplayer.hideRefreshProgress();
        audioplayer.showDialog(2);
    }

    final Audioplayer_1584290280_d2ddf59c88 audioplayer;

    final AudioItem item;
    
    Audioplayer_1584290280_d2ddf59c88$17(Audioplayer_1584290280_d2ddf59c88 audioplayer1, AudioItem item1)
    {
        super();
        audioplayer = audioplayer1;
        item = item1;
    }
}
