/*
 * Track-info listener bound to one owner and audio item; a result fills the owner's track-info
 * fields, then refreshes the view, prepares the dialog and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293053_ed815a9cd8$17 implements TrackInfoListener {
    final  Audioplayer_1584293053_ed815a9cd8 owner;
    final  AudioItem audioItem;
    
    Audioplayer_1584293053_ed815a9cd8$17(Audioplayer_1584293053_ed815a9cd8 audioplayer,AudioItem audioItem) {
        super();
        owner = audioplayer;
        this.audioItem = audioItem;
    }
    @Override
    final public void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.resetTrackInfoState();
        owner.trackInfoTitle = this.audioItem.title;
        // A null result still opens the dialog, with artist, album and year blank and title and
        // description taken from the audio item.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.audioItem.description;
        owner.refreshTrackInfoView();
        owner.showingTrackInfo = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
