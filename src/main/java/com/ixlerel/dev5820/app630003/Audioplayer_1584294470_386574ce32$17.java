/*
 * Fills the owning player's track-info fields for one item, from the looked-up TrackInfo when
 * there is one, then shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294470_386574ce32$17 implements TrackInfoListener {
    final Audioplayer_1584294470_386574ce32 owner;
    final AudioItem item;


    Audioplayer_1584294470_386574ce32$17(Audioplayer_1584294470_386574ce32 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1584294470_386574ce32.access$5300(owner);
        owner.infoTitle = item.title;
        // A null info leaves artist, album and year as empty strings rather than null; title and
        // location always come from the item.
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoYear = info.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }

        // No comment is taken from TrackInfo; it is always blank here.
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1584294470_386574ce32.access$5100(owner);
        owner.showTrackInfo = true;
        Audioplayer_1584294470_386574ce32.access$5500(owner);
        owner.showDialog(2);
    }
}
