/*
 * Singleton that asks the platform AudioManager for lasting focus on the music stream and records
 * in hasFocus whether the request was granted.
 */
package com.galmeto.bang.push.audio;

import android.media.AudioManager;

public class AudioFocusManager {
    private static final String TAG = AudioFocusManager.class.getSimpleName();

    private static AudioFocusManager instance;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private boolean hasFocus = false;

    public static AudioFocusManager getInstance() {
        if (null == instance) {
            instance = new AudioFocusManager();
        }
        return instance;
    }

    public void requestFocus() {
        // With no AudioManager the method returns at once and hasFocus keeps its previous value.
        if (null == audioManager) return;
        int ret = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == ret) {
            hasFocus = true;
        }
    }
}
