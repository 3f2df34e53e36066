/*
 * When track info arrives for one item, removes dialog 3, fills the owner's info fields from the
 * item and the track info, marks the info ready and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297262_2a3f0fa3fe$17 implements TrackInfoListener {
    final Audioplayer_1584297262_2a3f0fa3fe owner;
    final AudioItem item;

    Audioplayer_1584297262_2a3f0fa3fe$17(Audioplayer_1584297262_2a3f0fa3fe audioplayer_1584297262_2a3f0fa3fe, AudioItem audioItem) {
        owner = audioplayer_1584297262_2a3f0fa3fe;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1584297262_2a3f0fa3fe.access$5300(owner);
        owner.infoTitle = item.title;
        // A null trackInfo sets artist, album and genre to empty strings, so no values from an
        // earlier item remain; the title and description always come from the item.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1584297262_2a3f0fa3fe.access$5100(owner);
        // infoReady is set only after every field is filled and access$5100 has run.
        owner.infoReady = true;
        Audioplayer_1584297262_2a3f0fa3fe.access$5500(owner);
        owner.showDialog(2);
    }
}
