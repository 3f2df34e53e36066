package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293969_be212073ed$18 implements Runnable {
    final Audioplayer_1584293969_be212073ed this$0;
    final AudioItem val$item;

    Audioplayer_1584293969_be212073ed$18(Audioplayer_1584293969_be212073ed this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1584293969_be212073ed.access$5300(this.this$0);
        Audioplayer_1584293969_be212073ed.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoAlbum = "";
        this.this$0.infoArtist = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1584293969_be212073ed.access$5100(this.this$0);
        this.this$0.showTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
