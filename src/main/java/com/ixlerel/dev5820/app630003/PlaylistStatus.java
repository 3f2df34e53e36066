package com.ixlerel.dev5820.app630003;

/**
 * State of a screen's PlaylistManager. Stored and broadcast by name(), read back by valueOf.
 */
public enum PlaylistStatus {
    /** Nothing stored yet. */
    UNKNOWN,
    LOADING,
    /** Loaded from a file younger than the max age. */
    FRESH,
    /** The file is older than the max age; it is not used. */
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
