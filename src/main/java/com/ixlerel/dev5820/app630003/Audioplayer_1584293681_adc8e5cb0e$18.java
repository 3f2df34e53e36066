/*
 * Shows dialog 2 for an item without looked-up details, after removing dialog 3. Title and
 * description come from the item, and artist, album, year and Shoutcast are blank. Unlike the
 * track-info listener, it calls access$5500 before filling the fields rather than after setting
 * showingTrackInfo.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293681_adc8e5cb0e$18 implements Runnable {
    Audioplayer_1584293681_adc8e5cb0e$18(Audioplayer_1584293681_adc8e5cb0e audioplayer_1584293681_adc8e5cb0e, AudioItem audioitem) {
        owner = audioplayer_1584293681_adc8e5cb0e;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1584293681_adc8e5cb0e.access$5300(owner);
        Audioplayer_1584293681_adc8e5cb0e.access$5500(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1584293681_adc8e5cb0e.access$5100(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1584293681_adc8e5cb0e owner;
}
