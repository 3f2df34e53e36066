/*
 * Callback that fills the outer object's detail fields for one audio item once that item's track
 * info arrives, then replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev5820.app630003;

// Referenced classes of package com.ixlerel.dev5820.app630003:
//            AudioItem

final class Audioplayer_1584299552_a92f8c4d43$17
        implements TrackInfoListener {

    Audioplayer_1584299552_a92f8c4d43$17(final Audioplayer_1584299552_a92f8c4d43 outer, final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
        return;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.checkShowToast2();
        this.outer.detailPath = this.item.path;
        // A null result still opens the details. Title, artist and album fall back to empty
        // strings, while path and duration always come from the item.
        if (trackInfo != null) {

            this.outer.detailTitle = trackInfo.title;
            this.outer.detailArtist = trackInfo.artist;
            this.outer.detailAlbum = trackInfo.album;
        } else {

            this.outer.detailTitle = "";
            this.outer.detailArtist = "";
            this.outer.detailAlbum = "";
        }

        this.outer.detailComment = "";
        this.outer.detailDuration = this.item.duration;
        // Every detail field is assigned before putAllTrackDetails is called and before dialog 2
        // is shown.
        this.outer.putAllTrackDetails();
        this.outer.detailsShown = true;
        this.outer.initPlaylistbg();
        this.outer.showDialog(2);
        return;
    }

    final Audioplayer_1584299552_a92f8c4d43 outer;
    final AudioItem item;

}
