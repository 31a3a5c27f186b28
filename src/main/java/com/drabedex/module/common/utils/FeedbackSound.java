/*
 * Plays short system tones for right and wrong answers. It uses one ToneGenerator on the music
 * stream at volume 80, created on first use.
 */
package com.drabedex.module.common.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;

/***
 * FeedbackSound: the short right and wrong answer sounds
 ***/
public class FeedbackSound {
    private static ToneGenerator tone;

    private static void play(int toneType) {
        try {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            // Each tone lasts 300 ms. A failure to create the generator or start the tone is
            // logged and ignored.
            tone.startTone(toneType, 300);
        } catch (RuntimeException e) {
            LogUtils.debug("FeedbackSound: " + e);
        }
    }

    public static void playRight() {
        play(ToneGenerator.TONE_PROP_ACK);
    }

    public static void playWrong() {
        play(ToneGenerator.TONE_PROP_NACK);
    }
}
