package com.ixlerel.dev5820.app630003;

/**
 * Plays the screens' playlists.
 */
public class AudioService {
    public enum PlaybackState { Preparing, Stopped, Playing, Paused }

    /**
     * Called by a PlaylistManager on its worker thread after a FRESH load.
     */
    public static void onPlaylistLoaded(final Playlist playlist) {
    }

    /**
     * Called by a PlaylistManager on its worker thread after EXPANDED, with the playlist as it
     * was before expanding.
     */
    public static void onPlaylistExpanded(final Playlist playlist) {
    }
}
