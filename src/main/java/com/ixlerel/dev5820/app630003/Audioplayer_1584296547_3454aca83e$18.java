/*
 * Shows the track-info dialog for one AudioItem without fetched info: only the item's title and
 * description are filled in, and every other field is empty.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296547_3454aca83e$18 implements Runnable {
    final Audioplayer_1584296547_3454aca83e owner;
    final AudioItem item;

    Audioplayer_1584296547_3454aca83e$18(Audioplayer_1584296547_3454aca83e audioplayer_1584296547_3454aca83e, AudioItem audioItem) {
        this.owner = audioplayer_1584296547_3454aca83e;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        // Unlike the listener in $17, the dialog is prepared before the fields are set;
        // refreshTrackInfoFields then fills it with the new values before it is shown.
        this.owner.prepareTrackInfoDialog();
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.refreshTrackInfoFields();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
