/*
 * Fills and shows the track info dialog when info arrives for one item. It removes dialog 3 and
 * resets the owner's track info state, then fills the fields. Title and description come from the
 * item, artist, album and year from the info, and the shoutcast field is left blank. It then fills
 * the views, sets showingTrackInfo, updates the view and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292918_74eefeb977$17 implements TrackInfoListener {

    Audioplayer_1584292918_74eefeb977$17(final Audioplayer_1584292918_74eefeb977 audioplayer, final AudioItem item) {
        mOwner = audioplayer;
        mItem = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        mOwner.removeDialog(3);
        Audioplayer_1584292918_74eefeb977.resetTrackInfoState(mOwner);
        mOwner.trackInfoTitle = mItem.title;

        // With null info the dialog still opens, showing blank artist, album and year.
        if (info != null) {
            mOwner.trackInfoArtist = info.artist;
            mOwner.trackInfoAlbum = info.album;
            mOwner.trackInfoYear = info.year;
        } else {
            mOwner.trackInfoArtist = "";
            mOwner.trackInfoAlbum = "";
            mOwner.trackInfoYear = "";
        }

        mOwner.trackInfoShoutcast = "";
        mOwner.trackInfoDescription = mItem.description;

        Audioplayer_1584292918_74eefeb977.populateTrackInfoViews(mOwner);

        mOwner.showingTrackInfo = true;

        Audioplayer_1584292918_74eefeb977.updateTrackInfoView(mOwner);
        mOwner.showDialog(2);
    }

    final Audioplayer_1584292918_74eefeb977 mOwner;
    final AudioItem mItem;
}
