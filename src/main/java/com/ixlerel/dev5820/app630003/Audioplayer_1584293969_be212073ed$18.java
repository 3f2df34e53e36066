/*
 * Runnable that shows dialog 2 for one item with only its title and URL filled in, leaving album,
 * artist, genre and comment empty.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293969_be212073ed$18 implements Runnable {
    final Audioplayer_1584293969_be212073ed owner;
    final AudioItem item;

    Audioplayer_1584293969_be212073ed$18(Audioplayer_1584293969_be212073ed owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1584293969_be212073ed.access$5300(this.owner);
        // Unlike the track info listener, this calls access$5500 before the info fields are filled
        // and before showTrackInfo is set.
        Audioplayer_1584293969_be212073ed.access$5500(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoAlbum = "";
        this.owner.infoArtist = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1584293969_be212073ed.access$5100(this.owner);
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }
}
