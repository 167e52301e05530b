package com.ralrorio.baseproject.app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashMap;

/**
 * Plays audio URLs (radio streams or files), one player for each URL.
 */
public class CustomMediaPlayer {

    /**
     * Keyed by URL, so each URL has at most one player.
     */
    static final HashMap<String, MediaPlayer> players = new HashMap<>();

    public static void playAudio(String url, boolean loop, Context context) {
        // Releases any earlier player of the same URL before the map entry is overwritten.
        stopAudio(url);
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(url));
            player.setLooping(loop);
            // prepareAsync returns before the player is ready, so playback starts only here.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            // Stored before preparing, so stopAudio can release a player that is still preparing.
            players.put(url, player);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }

    /**
     * Stops and releases the player of that URL, or every player when what is empty.
     */
    public static void stopAudio(String what) {
        // Iterates over a copy of the keys, because removing while iterating the live key set
        // would throw ConcurrentModificationException.
        for (String url : players.keySet().toArray(new String[0])) {
            // A null or empty argument matches every URL.
            if (what == null || what.isEmpty() || what.equals(url)) {
                MediaPlayer player = players.remove(url);
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    // still preparing: releasing it is enough
                }
                player.release();
            }
        }
    }
}
