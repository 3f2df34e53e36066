/*
 * Shows the track info dialog for one item with only its title and location filled, leaving every
 * other track field empty.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290842_39a9ef1128$18 implements Runnable {
   final Audioplayer_1584290842_39a9ef1128 audioplayer;
   final AudioItem item;

   Audioplayer_1584290842_39a9ef1128$18(Audioplayer_1584290842_39a9ef1128 audioplayer, AudioItem item) {
      this.audioplayer = audioplayer;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audioplayer.removeDialog(3);
      Audioplayer_1584290842_39a9ef1128.access$5300(this.audioplayer);
      // Unlike the listener in $17, access$5500 runs here before the fields are set and before
      // showTrackInfo becomes true.
      Audioplayer_1584290842_39a9ef1128.access$5500(this.audioplayer);
      this.audioplayer.trackTitle = this.item.title;
      this.audioplayer.trackArtist = "";
      this.audioplayer.trackAlbum = "";
      this.audioplayer.trackYear = "";
      this.audioplayer.trackComment = "";
      this.audioplayer.trackLocation = this.item.location;
      Audioplayer_1584290842_39a9ef1128.access$5100(this.audioplayer);
      this.audioplayer.showTrackInfo = true;
      this.audioplayer.showDialog(2);
   }
}
