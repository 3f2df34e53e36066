package com.ixlerel.dev5820.app630003;

// Shows the track info dialog with only the audio item's own details.
final class Audioplayer_1584293053_ed815a9cd8$18 implements Runnable {
    final  Audioplayer_1584293053_ed815a9cd8 this$0;
    final  AudioItem val$audioItem;
    
    Audioplayer_1584293053_ed815a9cd8$18(Audioplayer_1584293053_ed815a9cd8 audioplayer,AudioItem audioItem) {
        super();
        this$0 = audioplayer;
        val$audioItem = audioItem;
    }
    @Override
    final public void run() {
        this$0.removeDialog(3);
        this$0.resetTrackInfoState();
        // Unlike the TrackInfoListener path, the dialog is prepared before the fields are filled.
        // refreshTrackInfoView runs after filling, so the view still shows them.
        this$0.prepareTrackInfoDialog();
        this$0.trackInfoTitle = val$audioItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$audioItem.description;
        this$0.refreshTrackInfoView();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
