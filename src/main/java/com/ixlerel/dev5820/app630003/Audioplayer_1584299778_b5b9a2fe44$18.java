/*
 * Fills the activity's info fields for one audio item when no track info is used. Dialog 3 is
 * closed, title and description come from the item, every other field is blanked, and dialog 2 is
 * shown.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584299778_b5b9a2fe44$18 implements Runnable {
  final Audioplayer_1584299778_b5b9a2fe44 owner;
  
  final AudioItem audioItem;
  
  Audioplayer_1584299778_b5b9a2fe44$18(Audioplayer_1584299778_b5b9a2fe44 activity, AudioItem item) {
    this.owner = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void run() {
    this.owner.removeDialog(3);
    Audioplayer_1584299778_b5b9a2fe44.access$5300(this.owner);
    Audioplayer_1584299778_b5b9a2fe44.access$5500(this.owner);
    this.owner.infoTitle = this.audioItem.title;
    // Blanked so values from an earlier item are not shown.
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoDescription = this.audioItem.description;
    Audioplayer_1584299778_b5b9a2fe44.access$5100(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
