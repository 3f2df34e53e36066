/*
 * Relays stream metadata results for one audio item to the player.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290842_39a9ef1128$16 implements StreamMetadataLoader.AudioItemListener {
   final Audioplayer_1584290842_39a9ef1128 audioplayer;
   final AudioItem item;

   Audioplayer_1584290842_39a9ef1128$16(Audioplayer_1584290842_39a9ef1128 audioplayer, AudioItem item) {
      this.audioplayer = audioplayer;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      // Passes the player, the item this listener was built for and the metadata to access$3300.
      Audioplayer_1584290842_39a9ef1128.access$3300(this.audioplayer, this.item, metadata);
   }

   @Override
   public final void onError(String message, int code) {
      // only these codes keep their message
      if(code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) {
         // Any other code leaves streamError as it was.
         this.audioplayer.streamError = message;
      }

   }
}
