package com.ixlerel.dev5820.app630003;

/**
 * Fills the track-info fields for one item and swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1584296547_3454aca83e$17 implements TrackInfoListener {
    final /* synthetic */ Audioplayer_1584296547_3454aca83e this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1584296547_3454aca83e$17(Audioplayer_1584296547_3454aca83e audioplayer_1584296547_3454aca83e, AudioItem audioItem) {
        this.this$0 = audioplayer_1584296547_3454aca83e;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first, so only one of the two dialogs is shown.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = this.val$item.title;
        // Without trackInfo, artist, album and year are blanked rather than left over from the
        // previous item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // Always cleared; nothing from trackInfo fills it.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        // The fields are set before prepareTrackInfoDialog and showDialog, so the dialog opens
        // with the new values.
        this.this$0.refreshTrackInfoFields();
        this.this$0.showingTrackInfo = true;
        this.this$0.prepareTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
