/*
 * Listener tied to one owner and one audio item: metadata goes back to the owner together with
 * that item, and status messages are kept only for two error codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295008_71699d0a78$16
  implements ArtworkLoadTask.AudioItemListener
{
  final Audioplayer_1584295008_71699d0a78 owner;
  final AudioItem item;

  Audioplayer_1584295008_71699d0a78$16(Audioplayer_1584295008_71699d0a78 activity, AudioItem item)
  {
    this.owner = activity;
    this.item = item;
  }
  
  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    Audioplayer_1584295008_71699d0a78.access$3300(this.owner, this.item, metadata);
  }
  
  @Override
  public final void onStatus(String message, int code)
  {
    // Other codes leave streamStatusMessage unchanged.
    if ((code == StreamMetadataTask.ERROR_NOT_SERVER) || (code == StreamMetadataTask.ERROR_BAD_PAGE)) {
      this.owner.streamStatusMessage = message;
    }
  }
}
