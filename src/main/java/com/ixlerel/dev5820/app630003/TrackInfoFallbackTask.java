/*
 * Shows track info built only from the item's own title and description, with artist, album, year
 * and shoutcast fields blank, after closing dialog 3.
 */
package com.ixlerel.dev5820.app630003;

final class TrackInfoFallbackTask implements Runnable {
  final Audioplayer_1584293543_72eeb77d95 activity;
  
  final AudioItem item;
  
  TrackInfoFallbackTask(Audioplayer_1584293543_72eeb77d95 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.resetTrackInfo();
    activity.startTrackInfoLoading();
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    // The views are refreshed only after every field is set, and dialog 2 opens after that.
    activity.updateTrackInfoViews();
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
