/*
 * Fallback runnable that shows the info dialog for one item with only its title and path, and
 * every other info field empty.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295008_71699d0a78$18
  implements Runnable
{
  final Audioplayer_1584295008_71699d0a78 owner;
  final AudioItem item;

  Audioplayer_1584295008_71699d0a78$18(Audioplayer_1584295008_71699d0a78 activity, AudioItem item)
  {
    this.owner = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // Same steps as the track-info callback for a null result, except that access$5500 runs before
    // the fields are filled rather than after trackInfoReady is set.
    this.owner.removeDialog(3);
    Audioplayer_1584295008_71699d0a78.access$5300(this.owner);
    Audioplayer_1584295008_71699d0a78.access$5500(this.owner);
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoPath = this.item.path;
    Audioplayer_1584295008_71699d0a78.access$5100(this.owner);
    this.owner.trackInfoReady = true;
    this.owner.showDialog(2);
  }
}
