package com.ixlerel.dev5820.app630003;

/**
 * Fills the track info fields for one audio item and shows dialog 2 after closing dialog 3.
 */
final class Audioplayer_1584293053_ed815a9cd8$17 implements TrackInfoListener {
    final  Audioplayer_1584293053_ed815a9cd8 this$0;
    final  AudioItem val$audioItem;
    
    Audioplayer_1584293053_ed815a9cd8$17(Audioplayer_1584293053_ed815a9cd8 audioplayer,AudioItem audioItem) {
        super();
        this$0 = audioplayer;
        val$audioItem = audioItem;
    }
    @Override
    final public void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        this$0.resetTrackInfoState();
        this$0.trackInfoTitle = val$audioItem.title;
        // Null track info gives an empty artist, album and year. Title and description always come
        // from the audio item.
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$audioItem.description;
        this$0.refreshTrackInfoView();
        this$0.showingTrackInfo = true;
        // Here the dialog is prepared after the fields are filled and the view refreshed.
        this$0.prepareTrackInfoDialog();
        this$0.showDialog(2);
    }
}
