/*
 * Fills the activity's track info fields when track info arrives for a captured AudioItem, then
 * shows dialog 2. Title and description always come from the item, while artist, album and year
 * come from the TrackInfo, or are blanked when it is null.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296031_1ebdbac405$17 implements TrackInfoListener {
    final Audioplayer_1584296031_1ebdbac405 activity;
    final AudioItem audioItem;

    Audioplayer_1584296031_1ebdbac405$17(Audioplayer_1584296031_1ebdbac405 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

        @Override public final void onTrackInfoLoaded(TrackInfo trackInfo) {
            // Dialog 3 and any no-track dialog are removed before the info dialog is shown.
            activity.removeDialog(3);
            activity.removedNoTrackDialogIfAny();
            activity.trackInfoTitle = audioItem.title;
            if (trackInfo != null) {
                activity.trackInfoArtist = trackInfo.artist;
                activity.trackInfoAlbum = trackInfo.album;
                activity.trackInfoYear = trackInfo.year;
            } else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            // The shoutcast field is cleared in both cases, so no text from an earlier item stays
            // in it.
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = audioItem.description;
            activity.updateArtwork();

            // Show the track info dialog.
            activity.showingTrackInfo = true;

            // createPreviousDialog runs after every field is set and before showDialog(2).
            activity.createPreviousDialog();
            activity.showDialog(2);
        }
}
