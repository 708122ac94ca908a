/*
 * Callbacks for an audio playback ending and for completing.
 */
package com.netease.nim.uikit.custom.impl;

public interface OnAudioPlayEndListener {
    void onPlayEnd();
    void onCompletion();
}
