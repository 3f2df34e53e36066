/*
 * Shows the owner's track-info dialog for one AudioItem using only its title and description. It
 * follows the same steps Audioplayer_1584290627_e5a4d58a69$17 takes for a null TrackInfo.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290627_e5a4d58a69$18 implements Runnable
{
    final Audioplayer_1584290627_e5a4d58a69 owner;
    final AudioItem item;

    Audioplayer_1584290627_e5a4d58a69$18(final Audioplayer_1584290627_e5a4d58a69 owner, final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.resetTrackInfoDialog();
        this.owner.trackInfoTitle = this.item.title;
        // Artist, album, year and the shoutcast field are set to empty strings here, since no
        // lookup result exists.
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.formatTrackInfoFields();
        this.owner.showingTrackInfo = true;
        this.owner.refreshOptionsMenu();
        this.owner.showDialog(2);
    }
}
