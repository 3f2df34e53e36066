/*
 * Shows the track info dialog for one item without any looked-up info. It removes dialog 3 and
 * resets state, then sets title and description from the item. Artist, album, year and shoutcast
 * are left blank, and it then follows the same steps as the info listener to show dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292918_74eefeb977$18 implements Runnable {

    Audioplayer_1584292918_74eefeb977$18(final Audioplayer_1584292918_74eefeb977 audioplayer, final AudioItem item) {
        mOwner = audioplayer;
        mItem = item;
    }

    @Override
    public final void run() {
        mOwner.removeDialog(3);
        Audioplayer_1584292918_74eefeb977.resetTrackInfoState(mOwner);
        mOwner.trackInfoTitle = mItem.title;
        mOwner.trackInfoArtist = "";
        mOwner.trackInfoAlbum = "";
        mOwner.trackInfoYear = "";

        mOwner.trackInfoShoutcast = "";
        mOwner.trackInfoDescription = mItem.description;

        Audioplayer_1584292918_74eefeb977.populateTrackInfoViews(mOwner);

        mOwner.showingTrackInfo = true;

        // As in the info listener, this runs after the fields and showingTrackInfo are set.
        Audioplayer_1584292918_74eefeb977.updateTrackInfoView(mOwner);
        mOwner.showDialog(2);
    }

    final Audioplayer_1584292918_74eefeb977 mOwner;
    final AudioItem mItem;
}
