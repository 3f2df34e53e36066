package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297262_2a3f0fa3fe$17 implements TrackInfoListener {
    final Audioplayer_1584297262_2a3f0fa3fe this$0;
    final AudioItem val$item;

    Audioplayer_1584297262_2a3f0fa3fe$17(Audioplayer_1584297262_2a3f0fa3fe audioplayer_1584297262_2a3f0fa3fe, AudioItem audioItem) {
        this$0 = audioplayer_1584297262_2a3f0fa3fe;
        val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown further down.
        this$0.removeDialog(3);
        Audioplayer_1584297262_2a3f0fa3fe.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // A null trackInfo leaves artist, album and genre as empty strings, so these fields are
        // never null from this path.
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoGenre = trackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1584297262_2a3f0fa3fe.access$5100(this$0);
        // infoReady is set before showDialog(2), so the dialog sees complete fields.
        this$0.infoReady = true;
        Audioplayer_1584297262_2a3f0fa3fe.access$5500(this$0);
        this$0.showDialog(2);
    }
}
