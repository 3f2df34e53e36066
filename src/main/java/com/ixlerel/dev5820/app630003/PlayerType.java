package com.ixlerel.dev5820.app630003;

/**
 * How the screens play their tracks.
 */
public enum PlayerType {
    STREAM
}
