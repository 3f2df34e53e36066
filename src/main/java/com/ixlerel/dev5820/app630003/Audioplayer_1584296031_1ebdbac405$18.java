/*
 * Shows dialog 2 for a captured AudioItem without track details: only title and description come
 * from the item, and artist, album, year and shoutcast are blanked.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296031_1ebdbac405$18 implements Runnable {
    final Audioplayer_1584296031_1ebdbac405 activity;
    final AudioItem audioItem;

    Audioplayer_1584296031_1ebdbac405$18(Audioplayer_1584296031_1ebdbac405 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

        @Override public final void run() {
            activity.removeDialog(3);
            activity.removedNoTrackDialogIfAny();
            // Unlike the TrackInfo listener, this one runs createPreviousDialog before the fields
            // are filled, not after.
            activity.createPreviousDialog();
            activity.trackInfoTitle = audioItem.title;
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = audioItem.description;
            activity.updateArtwork();

            // Show the track info dialog.
            activity.showingTrackInfo = true;

            activity.showDialog(2);
        }
}
