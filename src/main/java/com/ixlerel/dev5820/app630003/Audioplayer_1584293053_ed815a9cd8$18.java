/*
 * Runnable bound to one owner and audio item; it closes dialog 3, resets the track-info state and
 * fills only the title and description before showing dialog 2.
 */
package com.ixlerel.dev5820.app630003;

// Shows the track info dialog with only the audio item's own details.
final class Audioplayer_1584293053_ed815a9cd8$18 implements Runnable {
    final  Audioplayer_1584293053_ed815a9cd8 owner;
    final  AudioItem audioItem;
    
    Audioplayer_1584293053_ed815a9cd8$18(Audioplayer_1584293053_ed815a9cd8 audioplayer,AudioItem audioItem) {
        super();
        owner = audioplayer;
        this.audioItem = audioItem;
    }
    @Override
    final public void run() {
        owner.removeDialog(3);
        owner.resetTrackInfoState();
        // Here prepareTrackInfoDialog runs before the fields are set, while the track-info
        // listener calls it after refreshing the view.
        owner.prepareTrackInfoDialog();
        owner.trackInfoTitle = this.audioItem.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.audioItem.description;
        owner.refreshTrackInfoView();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
