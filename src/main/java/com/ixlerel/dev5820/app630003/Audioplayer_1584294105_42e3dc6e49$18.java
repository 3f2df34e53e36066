/*
 * Shows dialog 2 for one AudioItem with only its title and location after removing dialog 3,
 * leaving artist, album, genre and comment blank. It fills the same fields as the track-info
 * listener does when it gets no track info.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294105_42e3dc6e49$18 implements Runnable {
	final Audioplayer_1584294105_42e3dc6e49 outer;
	final AudioItem item;

	Audioplayer_1584294105_42e3dc6e49$18(Audioplayer_1584294105_42e3dc6e49 audioplayer_1584294105_42e3dc6e,
			AudioItem item) {
		outer = audioplayer_1584294105_42e3dc6e;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1584294105_42e3dc6e49.access$5300(outer);
		Audioplayer_1584294105_42e3dc6e49.access$5500(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoLocation = item.location;
		Audioplayer_1584294105_42e3dc6e49.access$5100(outer);
		outer.infoReady = true;
		outer.showDialog(2);
	}
}
