/*
 * Runnable that opens the details for one audio item when no track info is available. It closes
 * dialog 3, takes path and duration from the item, and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

// Referenced classes of package com.ixlerel.dev5820.app630003:
//            AudioItem

final class Audioplayer_1584299552_a92f8c4d43$18
        implements Runnable {

    Audioplayer_1584299552_a92f8c4d43$18(final Audioplayer_1584299552_a92f8c4d43 outer, final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
        return;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.checkShowToast2();
        this.outer.initPlaylistbg();
        this.outer.detailPath = this.item.path;
        // The text fields live on the outer object, so they are explicitly emptied here; otherwise
        // values from a previously shown item would remain.
        this.outer.detailTitle = "";
        this.outer.detailArtist = "";
        this.outer.detailAlbum = "";
        this.outer.detailComment = "";
        this.outer.detailDuration = this.item.duration;
        this.outer.putAllTrackDetails();
        this.outer.detailsShown = true;
        this.outer.showDialog(2);
        return;
    }

    final Audioplayer_1584299552_a92f8c4d43 outer;
    final AudioItem item;

}
