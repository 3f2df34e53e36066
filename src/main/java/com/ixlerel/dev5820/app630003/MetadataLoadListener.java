/*
 * Receives metadata results for one audio item: metadata is shown as that item's track info, and
 * for two specific error codes the message is kept in the activity's lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class MetadataLoadListener implements ArtworkLoadTask.AudioItemListener {
  final Audioplayer_1584293543_72eeb77d95 activity;
  
  final AudioItem item;
  
  MetadataLoadListener(Audioplayer_1584293543_72eeb77d95 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int code) {
    if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE)
      activity.lastBadHtml = message; 
  }
  
  @Override
  public final void onMetadata(StreamMetadata metadata) {
    activity.showTrackInfo(item, metadata);
  }
}
