/*
 * Receives stream metadata results for one AudioItem and hands them to the player: a metadata
 * result goes to access$3300 with that item, and only ERROR_NOT_SERVER or ERROR_BAD_PAGE messages
 * are kept, in metadataMessage; other message types are dropped.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296693_841caf6074$16 implements StreamMetadataTask.PlaylistListener {

	Audioplayer_1584296693_841caf6074$16( Audioplayer_1584296693_841caf6074 parent, AudioItem audioItem) {
		audioplayer = parent;
		item = audioItem;
	}
	
	final AudioItem item;
	
	final Audioplayer_1584296693_841caf6074 audioplayer;
	
    @Override
    public final void onMetadata(StreamMetadata result) {
        Audioplayer_1584296693_841caf6074.access$3300(audioplayer, item, result);
    }

    @Override
    public final void onMessage(String text, int type) {
        if (type == StreamMetadataTask.ERROR_NOT_SERVER || type == StreamMetadataTask.ERROR_BAD_PAGE) {
            audioplayer.metadataMessage = text;
        }
    }
}
