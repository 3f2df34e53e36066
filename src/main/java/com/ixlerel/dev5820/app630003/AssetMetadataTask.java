package com.ixlerel.dev5820.app630003;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an uncompressed asset from the descriptor that AssetManager.openFd returned,
 * then closes that descriptor. The listener gets null when the asset cannot be read.
 */
final class AssetMetadataTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener listener;

    AssetMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        final AssetFileDescriptor afd = params[0];
        try {
            return readTags(new Source() {
                @Override
                public void setOn(MediaMetadataRetriever retriever) {
                    // The asset lies inside the APK: only its own range of that file is read.
                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            });
        } finally {
            try {
                afd.close();
            } catch (IOException ignored) {
                // The descriptor is of no further use.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
