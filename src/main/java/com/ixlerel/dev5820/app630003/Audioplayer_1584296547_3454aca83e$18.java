package com.ixlerel.dev5820.app630003;

/**
 * Shows dialog 2 with only the item's title and description, leaving the other fields blank.
 */
final class Audioplayer_1584296547_3454aca83e$18 implements Runnable {
    final /* synthetic */ Audioplayer_1584296547_3454aca83e this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1584296547_3454aca83e$18(Audioplayer_1584296547_3454aca83e audioplayer_1584296547_3454aca83e, AudioItem audioItem) {
        this.this$0 = audioplayer_1584296547_3454aca83e;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        // Called before the fields are filled. refreshTrackInfoFields below pushes the new values.
        this.this$0.prepareTrackInfoDialog();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.refreshTrackInfoFields();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
