/*
 * Both public methods go through setMute, which sends a mute or unmute adjustment for the system
 * stream to AudioManager; a refused change is only logged.
 */
package com.briritix.wozhua.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Mutes and unmutes the system sound stream.
 */
public class VolumeUtil {

    public static void muteSystem(Context context) {
        setMute(context, true);
    }

    public static void unMuteSystem(Context context) {
        setMute(context, false);
    }

    private static void setMute(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            // Flags 0 means no volume panel and no feedback sound are shown for the change.
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } catch (SecurityException e) {
            // Where the system stream follows the ringer, Do Not Disturb may refuse the change.
            e.printStackTrace();
        }
    }
}
