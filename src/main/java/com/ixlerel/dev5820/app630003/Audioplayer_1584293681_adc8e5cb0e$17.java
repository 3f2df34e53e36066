/*
 * Fills the owner's track-info fields when track info for one item arrives, removing dialog 3 and
 * finally showing dialog 2. Title and description always come from the item. Artist, album and
 * year come from info, or become empty strings when info is null, and the Shoutcast field is
 * always cleared. showingTrackInfo is set true before access$5500 runs and the dialog appears.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293681_adc8e5cb0e$17
        implements TrackInfoListener {
    Audioplayer_1584293681_adc8e5cb0e$17(Audioplayer_1584293681_adc8e5cb0e audioplayer_1584293681_adc8e5cb0e, AudioItem item) {
        owner = audioplayer_1584293681_adc8e5cb0e;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1584293681_adc8e5cb0e.access$5300(owner);
        owner.trackInfoTitle = this.item.title;
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.item.description;
        Audioplayer_1584293681_adc8e5cb0e.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1584293681_adc8e5cb0e.access$5500(owner);
        owner.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1584293681_adc8e5cb0e owner;
}
