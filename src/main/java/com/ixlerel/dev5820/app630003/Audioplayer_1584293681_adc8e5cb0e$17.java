package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293681_adc8e5cb0e$17
        implements TrackInfoListener {
    Audioplayer_1584293681_adc8e5cb0e$17(Audioplayer_1584293681_adc8e5cb0e audioplayer_1584293681_adc8e5cb0e, AudioItem item) {
        this$0 = audioplayer_1584293681_adc8e5cb0e;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before access$5500
        // runs, the reverse of the order in $18.
        this$0.removeDialog(3);
        Audioplayer_1584293681_adc8e5cb0e.access$5300(this$0);
        this$0.trackInfoTitle = val$item.title;
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else {
            // A null info leaves empty strings rather than null in artist, album and year.
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Always cleared here, even when info is present.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1584293681_adc8e5cb0e.access$5100(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1584293681_adc8e5cb0e.access$5500(this$0);
        this$0.showDialog(2);
    }

    final AudioItem val$item;
    final Audioplayer_1584293681_adc8e5cb0e this$0;
}
