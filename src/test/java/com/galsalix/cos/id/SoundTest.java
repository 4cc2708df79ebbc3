/*
 * Checks through Robolectric how the renderer taken from GameView.mInstance loads and plays sound
 * effects and music from the assets. loadSound answers -1 until Phone.surface has been given the
 * renderer. The music test captures every MediaPlayer the shadow creates, so it can check the
 * player behind loadMusic: looping, playing, pausing, stopping, release, and setSoundAllow holding
 * music back and letting it resume.
 */
package com.galsalix.cos.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Sound effects and music, from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private GameRenderer renderer;

    @Before
    public void start() throws Exception {
        Phone.start();
        renderer = GameView.mInstance.mGR;
    }

    @Test
    public void effectsLoadFromTheAssets() {
        assertEquals("no sound manager before the surface", -1, renderer.loadSound("beep.wav"));
        Phone.surface(renderer);
        long beep = renderer.loadSound("beep.wav");
        long click = renderer.loadSound("click.wav");
        assertNotEquals(-1, beep);
        assertNotEquals(-1, click);
        assertEquals(-1, renderer.loadSound("none.wav"));
        // loadSound gives ids as long; they are cast to int for the play, pitch, stop and unload
        // calls.
        renderer.playSound((int) beep);
        renderer.setFxPitch((int) beep, 1.5f);
        renderer.stopSound((int) beep);
        renderer.unloadSound((int) beep);
        renderer.unloadSound((int) click);
    }

    @Test
    public void musicPlaysPausesAndFollowsSoundAllow() {
        List<MediaPlayer> players = new ArrayList<>();
        // The MediaPlayer shadow rejects a data source it has no media info for. This gives every
        // source a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Phone.surface(renderer);
        assertFalse(renderer.loadMusic("none.ogg"));
        assertTrue(renderer.loadMusic("beep.wav"));
        // Index 0 is beep.wav's player only if the failed none.ogg load created no player, which
        // this test relies on.
        MediaPlayer player = players.get(0);
        renderer.setMusicLoop(true);
        assertTrue(player.isLooping());
        renderer.playMusic();
        assertTrue(player.isPlaying());
        renderer.pauseMusic();
        assertFalse(player.isPlaying());

        renderer.playMusic();
        renderer.setSoundAllow(0);
        assertFalse(player.isPlaying());
        renderer.playMusic();
        assertFalse("no music while sound is off", player.isPlaying());
        renderer.setSoundAllow(1);
        assertTrue("sound back on, music goes on", player.isPlaying());

        renderer.stopMusic();
        assertFalse(player.isPlaying());
        // Stopping also rewinds, so the position reads 0 afterwards.
        assertEquals(0, player.getCurrentPosition());
        renderer.unloadMusic();
        // unloadMusic releases the player, which the shadow records as state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        renderer.setMusicLoop(false);
        // playMusic after unloadMusic has no assertion; the test only needs it to return without
        // throwing.
        renderer.playMusic();
    }
}
