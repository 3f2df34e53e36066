package com.ixlerel.dev5820.app630003;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote audio file from its URL. The listener gets null when the file
 * cannot be reached or read.
 */
final class RemoteMetadataTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoListener listener;

    RemoteMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        final String uri = params[0];
        return readTags(new Source() {
            @Override
            public void setOn(MediaMetadataRetriever retriever) {
                // The overload with headers is the one that accepts http and https URLs.
                retriever.setDataSource(uri, new HashMap<String, String>());
            }
        });
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
