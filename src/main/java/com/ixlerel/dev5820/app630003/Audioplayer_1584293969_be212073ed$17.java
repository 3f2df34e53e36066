/*
 * Handles a track info result for one item: it removes dialog 3, fills the owner's info fields,
 * sets showTrackInfo and shows dialog 2, calling the owner's access methods in between.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293969_be212073ed$17 implements TrackInfoListener {
    final Audioplayer_1584293969_be212073ed owner;
    final AudioItem item;

    Audioplayer_1584293969_be212073ed$17(Audioplayer_1584293969_be212073ed owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1584293969_be212073ed.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        // A null result still leads to dialog 2, with album, artist and genre left blank; the
        // title and URL always come from the item, not from trackInfo.
        if (trackInfo != null) {
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoAlbum = "";
            this.owner.infoArtist = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1584293969_be212073ed.access$5100(this.owner);
        this.owner.showTrackInfo = true;
        Audioplayer_1584293969_be212073ed.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
