/*
 * Callback that fills the owner's info fields from a track lookup for one item, removing dialog 3
 * first and then showing dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295008_71699d0a78$17
  implements TrackInfoListener
{
  final Audioplayer_1584295008_71699d0a78 owner;
  final AudioItem item;

  Audioplayer_1584295008_71699d0a78$17(Audioplayer_1584295008_71699d0a78 activity, AudioItem item)
  {
    this.owner = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    Audioplayer_1584295008_71699d0a78.access$5300(this.owner);
    this.owner.infoTitle = this.item.title;
    // A null result still shows the dialog, with empty artist, album and genre; the title and path
    // always come from the item.
    if (trackInfo != null)
    {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoAlbum = trackInfo.album;
      this.owner.infoGenre = trackInfo.genre;
    }
    else
    {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    this.owner.infoComment = "";
    this.owner.infoPath = this.item.path;
    Audioplayer_1584295008_71699d0a78.access$5100(this.owner);
    // The ready flag is set before the dialog is shown.
    this.owner.trackInfoReady = true;
    Audioplayer_1584295008_71699d0a78.access$5500(this.owner);
    this.owner.showDialog(2);
  }
}
