/*
 * Handles the result of a track-info request for one item: it copies the info into the activity's
 * fields, switches from dialog 3 to dialog 2, and fills every field before showingTrackInfo is set
 * and dialog 2 opens.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293543_72eeb77d95$17 implements TrackInfoListener {
  final Audioplayer_1584293543_72eeb77d95 activity;
  
  final AudioItem item;
  
  Audioplayer_1584293543_72eeb77d95$17(Audioplayer_1584293543_72eeb77d95 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is dismissed before dialog 2 opens. A null trackInfo leaves artist, album and year
    // blank.
    activity.removeDialog(3);
    activity.resetTrackInfo();
    activity.trackInfoTitle = item.title;
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    } 
    // This field is cleared on every call, whether or not trackInfo is null.
    activity.trackInfoShoutcast = "";
    // Title and description come from the item, not from trackInfo, so they are filled even when
    // trackInfo is null.
    activity.trackInfoDescription = item.description;
    activity.updateTrackInfoViews();
    activity.showingTrackInfo = true;
    activity.startTrackInfoLoading();
    activity.showDialog(2);
  }
}
