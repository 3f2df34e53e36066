/*
 * Listener bound to one owner and audio item: it passes stream metadata to the owner's
 * fetchTrackInfo for that item and keeps the bad HTML for two error codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293053_ed815a9cd8$16 implements ArtworkLoadTask.AudioItemListener {
    final  Audioplayer_1584293053_ed815a9cd8 owner;
    final  AudioItem audioItem;
    
    Audioplayer_1584293053_ed815a9cd8$16(Audioplayer_1584293053_ed815a9cd8 audioplayer,AudioItem audioItem) {
        super();
        owner = audioplayer;
        this.audioItem = audioItem;
    }
    @Override
    final public void onMetadata(StreamMetadata streamMetadata) {
        owner.fetchTrackInfo(this.audioItem, streamMetadata);
    }
    @Override
    final public void onError(String bad_html, int err_code) {
        // Other error codes are ignored, and lastBadHtml keeps its earlier value.
        if (err_code == StreamMetadataTask.ERROR_NOT_SERVER || err_code == StreamMetadataTask.ERROR_BAD_PAGE)
            owner.lastBadHtml = bad_html;
    }
}
