package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297262_2a3f0fa3fe$18 implements Runnable {
    final Audioplayer_1584297262_2a3f0fa3fe this$0;
    final AudioItem val$item;

    Audioplayer_1584297262_2a3f0fa3fe$18(Audioplayer_1584297262_2a3f0fa3fe audioplayer_1584297262_2a3f0fa3fe, AudioItem audioItem) {
        this$0 = audioplayer_1584297262_2a3f0fa3fe;
        val$item = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and description. Unlike the track info
        // listener, access$5500 runs here before the info fields are filled.
        this$0.removeDialog(3);
        Audioplayer_1584297262_2a3f0fa3fe.access$5300(this$0);
        Audioplayer_1584297262_2a3f0fa3fe.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1584297262_2a3f0fa3fe.access$5100(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
