/*
 * Fills the owner's track-info fields for one AudioItem when track info arrives, then removes
 * dialog 3 and shows dialog 2. The item supplies the title and description; trackInfo supplies the
 * artist, album and year.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290627_e5a4d58a69$17 implements TrackInfoListener
{
    final Audioplayer_1584290627_e5a4d58a69 owner;
    final AudioItem item;

    Audioplayer_1584290627_e5a4d58a69$17(final Audioplayer_1584290627_e5a4d58a69 owner, final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.resetTrackInfoDialog();
        this.owner.trackInfoTitle = this.item.title;
        // A null trackInfo still shows the dialog, with the artist, album and year left empty.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        }
        else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // Formatting runs only after every field is set, and the menu refresh comes after the
        // showingTrackInfo flag is raised.
        this.owner.formatTrackInfoFields();
        this.owner.showingTrackInfo = true;
        this.owner.refreshOptionsMenu();
        this.owner.showDialog(2);
    }
}
