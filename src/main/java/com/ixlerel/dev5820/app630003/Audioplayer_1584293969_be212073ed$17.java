package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293969_be212073ed$17 implements TrackInfoListener {
    final Audioplayer_1584293969_be212073ed this$0;
    final AudioItem val$item;

    Audioplayer_1584293969_be212073ed$17(Audioplayer_1584293969_be212073ed this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    /**
     * A null trackInfo blanks album, artist and genre. The comment is always cleared, and title
     * and url always come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1584293969_be212073ed.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoAlbum = "";
            this.this$0.infoArtist = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1584293969_be212073ed.access$5100(this.this$0);
        // Unlike the fallback Runnable, access$5500 runs here after showTrackInfo is set.
        this.this$0.showTrackInfo = true;
        Audioplayer_1584293969_be212073ed.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
