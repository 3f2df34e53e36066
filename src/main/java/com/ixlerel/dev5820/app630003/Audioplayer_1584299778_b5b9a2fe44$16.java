/*
 * Listener that ties one audio item to its owning activity: metadata is handed to the activity
 * together with that item, while errors only record a message for some codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584299778_b5b9a2fe44$16 implements ArtworkLoadTask.AudioItemListener {
  final Audioplayer_1584299778_b5b9a2fe44 owner;
  
  final AudioItem audioItem;
  
  Audioplayer_1584299778_b5b9a2fe44$16(Audioplayer_1584299778_b5b9a2fe44 activity, AudioItem item) {
    this.owner = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void onMetadata(StreamMetadata metadata) {
    Audioplayer_1584299778_b5b9a2fe44.access$3300(this.owner, this.audioItem, metadata);
  }
  
  @Override
  public final void onError(String message, int code) {
    // Only ERROR_NOT_SERVER and ERROR_BAD_PAGE store their message; any other code is ignored and
    // leaves lastErrorMessage as it was.
    if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE)
      this.owner.lastErrorMessage = message; 
  }
}
