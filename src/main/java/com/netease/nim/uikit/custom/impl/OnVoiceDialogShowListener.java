/*
 * Callback reporting whether a voice dialog is being shown.
 */
package com.netease.nim.uikit.custom.impl;

public interface OnVoiceDialogShowListener {
    void onVoiceDialogShow(boolean show);
}
