/*
 * Handles a track-info result for one AudioItem by closing dialog 3, rebuilding the owner's
 * track-info fields from the item and the result, and then showing dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296547_3454aca83e$17 implements TrackInfoListener {
    final Audioplayer_1584296547_3454aca83e owner;
    final AudioItem item;

    Audioplayer_1584296547_3454aca83e$17(Audioplayer_1584296547_3454aca83e audioplayer_1584296547_3454aca83e, AudioItem audioItem) {
        this.owner = audioplayer_1584296547_3454aca83e;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.trackInfoTitle = this.item.title;
        // With a null result, artist, album and year are set to empty strings, so no values are
        // left over from an earlier track.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The fields are pushed to the views before showingTrackInfo is set and the dialog is
        // prepared and shown, so the dialog opens with the new values.
        this.owner.refreshTrackInfoFields();
        this.owner.showingTrackInfo = true;
        this.owner.prepareTrackInfoDialog();
        this.owner.showDialog(2);
    }
}
