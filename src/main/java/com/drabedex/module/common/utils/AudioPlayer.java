/*
 * Plays one sound at a time through a single static MediaPlayer. It prepares the URL
 * asynchronously and starts playback once preparation finishes.
 */
package com.drabedex.module.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/***
 * AudioPlayer: plays one sound from a URL at a time
 ***/
public class AudioPlayer {
    private static MediaPlayer player;

    public static void play(String url) {
        // Frees any previous player first, so starting a new sound cuts off the one already
        // playing.
        release();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // Setup errors are logged rather than thrown, and the partly built player is freed.
            LogUtils.debug("AudioPlayer: " + e);
            release();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
