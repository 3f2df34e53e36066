/*
 * Fills the owner's info fields from the item alone, with empty artist, album, genre and comment,
 * then marks the info ready and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297262_2a3f0fa3fe$18 implements Runnable {
    final Audioplayer_1584297262_2a3f0fa3fe owner;
    final AudioItem item;

    Audioplayer_1584297262_2a3f0fa3fe$18(Audioplayer_1584297262_2a3f0fa3fe audioplayer_1584297262_2a3f0fa3fe, AudioItem audioItem) {
        owner = audioplayer_1584297262_2a3f0fa3fe;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1584297262_2a3f0fa3fe.access$5300(owner);
        // Here access$5500 runs before the fields are filled, while the track info listener calls
        // it after setting infoReady.
        Audioplayer_1584297262_2a3f0fa3fe.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1584297262_2a3f0fa3fe.access$5100(owner);
        owner.infoReady = true;
        owner.showDialog(2);
    }
}
