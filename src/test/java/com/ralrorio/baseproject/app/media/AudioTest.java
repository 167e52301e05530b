/*
 * Checks that a play command starts a looping stream from a URL and that a stop command releases
 * its player.
 */
package com.ralrorio.baseproject.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.bradera.radio.fm.am.free.stations.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void playStartsTheStreamAndStopEndsIt() {
        String url = "https://radio.example/live.mp3";
        // Robolectric's media player needs media info for a data source before it can be prepared;
        // here that is a 60000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));

        Screens.run("{\"function\":\"play\",\"what\":\"" + url + "\",\"loop\":true}", null);
        // The player is looked up by its URL in CustomMediaPlayer.players.
        MediaPlayer player = CustomMediaPlayer.players.get(url);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        Screens.run("{\"function\":\"stop\",\"what\":\"" + url + "\"}", null);
        // The END state means the player was released, not only paused or stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
