/*
 * Fills the player's track fields from a track info lookup for one item and then shows the track
 * info dialog.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290842_39a9ef1128$17 implements TrackInfoListener {
   final Audioplayer_1584290842_39a9ef1128 audioplayer;
   final AudioItem item;

   Audioplayer_1584290842_39a9ef1128$17(Audioplayer_1584290842_39a9ef1128 audioplayer, AudioItem item) {
      this.audioplayer = audioplayer;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Title and location always come from the item, while artist, album and year come from info
      // or become empty strings when info is null.
      this.audioplayer.removeDialog(3);
      Audioplayer_1584290842_39a9ef1128.access$5300(this.audioplayer);
      this.audioplayer.trackTitle = this.item.title;
      if(info != null) {
         this.audioplayer.trackArtist = info.artist;
         this.audioplayer.trackAlbum = info.album;
         this.audioplayer.trackYear = info.year;
      } else {
         this.audioplayer.trackArtist = "";
         this.audioplayer.trackAlbum = "";
         this.audioplayer.trackYear = "";
      }

      // Cleared whatever info holds.
      this.audioplayer.trackComment = "";
      this.audioplayer.trackLocation = this.item.location;
      Audioplayer_1584290842_39a9ef1128.access$5100(this.audioplayer);
      // showTrackInfo is set before access$5500 runs, and dialog 2 is shown last, after every
      // field is filled.
      this.audioplayer.showTrackInfo = true;
      Audioplayer_1584290842_39a9ef1128.access$5500(this.audioplayer);
      this.audioplayer.showDialog(2);
   }
}
