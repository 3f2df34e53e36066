package com.ixlerel.dev5820.app630003;

/**
 * Shows only the item's title and description, with every other track field cleared.
 */
final class Audioplayer_1584293681_adc8e5cb0e$18 implements Runnable {
    Audioplayer_1584293681_adc8e5cb0e$18(Audioplayer_1584293681_adc8e5cb0e audioplayer_1584293681_adc8e5cb0e, AudioItem audioitem) {
        this$0 = audioplayer_1584293681_adc8e5cb0e;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1584293681_adc8e5cb0e.access$5300(this$0);
        // Unlike $17, access$5500 runs here before the fields are filled and before
        // showingTrackInfo is set.
        Audioplayer_1584293681_adc8e5cb0e.access$5500(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1584293681_adc8e5cb0e.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    final AudioItem val$item;
    final Audioplayer_1584293681_adc8e5cb0e this$0;
}
