/*
 * Tracks audio focus for the app through one shared instance and passes each change on to
 * registered listeners. requestFocus asks AudioManager for music-stream focus and stores the
 * result, and the inner FocusChangeListener stores later changes from the system; both then call
 * notifyListeners with the stored state. hasFocus reads that state, so a listener such as
 * FocusCallback learns of focus only through these notifications.
 */
package com.camera.function.main.audio;

import android.content.Context;
import android.media.AudioManager;

import com.camera.function.main.ui.CameraApplication;

import java.util.HashSet;
import java.util.Set;

public class AudioFocusManager {

    private static String TAG = "AudioFocusRequest";

    public interface FocusListener {
        void onFocusChanged(int focusChange);
    }

    private static final AudioFocusManager instance = new AudioFocusManager();
    private AudioManager audioManager;
    private Set<FocusListener> listeners = new HashSet<>();

    /**
     * Starts as a transient loss so the first requestFocus always calls AudioManager.
     */
    private int focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
    private AudioManager.OnAudioFocusChangeListener focusListener = new FocusChangeListener(this);

    public AudioFocusManager() {
        try {
            // If the holder yields no usable context, the call throws and the fallback reads the
            // application context directly.
            audioManager = (AudioManager)AppContextHolder.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        }catch (Exception e){
            audioManager = (AudioManager) CameraApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public static AudioFocusManager getInstance() {
        return instance;
    }

    public AudioFocusManager addListener(FocusListener listener) {
        synchronized(this) {
            listeners.add(listener);
        }

        return this;
    }

    public AudioFocusManager removeListener(FocusListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }

        return this;
    }

    public AudioFocusManager requestFocus() {
        synchronized (this) {
            if (focusState != AudioManager.AUDIOFOCUS_GAIN) {
                // A granted request returns AUDIOFOCUS_REQUEST_GRANTED, which equals
                // AUDIOFOCUS_GAIN, so hasFocus turns true; a failed request stores another value.
                // Listeners are notified even when focus was already held.
                focusState = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            notifyListeners();
        }
        return this;
    }

    public boolean hasFocus() {
        return focusState == AudioManager.AUDIOFOCUS_GAIN;
    }

    private void notifyListeners() {
        HashSet<FocusListener> listenersCopy;

        synchronized (this) {
            // Listeners run on a copy, so one that removes itself during the callback, as a
            // released player does, cannot disturb the iteration.
            listenersCopy = new HashSet<FocusListener>(listeners);
        }

        for (FocusListener listener : listenersCopy) {
            listener.onFocusChanged(focusState);
        }
    }

    class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        private AudioFocusManager manager;

        FocusChangeListener(AudioFocusManager manager) {
            this.manager = manager;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // On a permanent loss focus is given up, and the state stays other than GAIN
                    // until the next requestFocus.
                    audioManager.abandonAudioFocus(this);
                    break;

                default:
                    break;
            }

            focusState = focusChange;
            manager.notifyListeners();
        }
    }
}
