/*
 * Receives track info for one audio item, closes dialog 3, fills the activity's info fields from
 * the item and the result, then shows dialog 2. A null result still opens the dialog, with artist,
 * album and genre left blank.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584299778_b5b9a2fe44$17 implements TrackInfoListener {
  final Audioplayer_1584299778_b5b9a2fe44 owner;
  
  final AudioItem audioItem;
  
  Audioplayer_1584299778_b5b9a2fe44$17(Audioplayer_1584299778_b5b9a2fe44 activity, AudioItem item) {
    this.owner = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.owner.removeDialog(3);
    Audioplayer_1584299778_b5b9a2fe44.access$5300(this.owner);
    this.owner.infoTitle = this.audioItem.title;
    if (trackInfo != null) {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoAlbum = trackInfo.album;
      this.owner.infoGenre = trackInfo.genre;
    } else {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    } 
    this.owner.infoComment = "";
    this.owner.infoDescription = this.audioItem.description;
    Audioplayer_1584299778_b5b9a2fe44.access$5100(this.owner);
    // The flag is set before dialog 2 is shown.
    this.owner.showingTrackInfo = true;
    Audioplayer_1584299778_b5b9a2fe44.access$5500(this.owner);
    this.owner.showDialog(2);
  }
}
