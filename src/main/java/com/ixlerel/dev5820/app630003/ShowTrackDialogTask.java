/*
 * Runnable that shows the owner's track-info dialog for one item using only its title and
 * location, with every other info field blank.
 */
package com.ixlerel.dev5820.app630003;

final class ShowTrackDialogTask implements Runnable {
    final Audioplayer_1584294470_386574ce32 owner;
    final AudioItem item;


    ShowTrackDialogTask(Audioplayer_1584294470_386574ce32 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1584294470_386574ce32.access$5300(owner);
        // Unlike the TrackInfo listener, access$5500 runs here before the info fields are set
        // rather than after.
        Audioplayer_1584294470_386574ce32.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1584294470_386574ce32.access$5100(owner);
        owner.showTrackInfo = true;
        owner.showDialog(2);
    }
}
