package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Menu music on Animator's channel 0 (android MediaPlayer): the options toggle, activity pause and resume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    /** Not started, as in a new process (the game's statics outlive a test); media that plays, as HostRunner gives it. */
    @Before
    public void notStarted() throws Exception {
        MenusTest.notStartedGame();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The music channel plays within about a second (the channel thread polls every 40 ms). */
    private static boolean musicPlays() {
        for (int i = 0; i < 60 && !Animator.isSoundPlaying(0); i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
        return Animator.isSoundPlaying(0) && Animator.getCurrentSound(0) == 0;
    }

    @Test
    public void menuMusicFollowsTheSoundToggleStopsOnPauseAndPlaysAgainOnResume() {
        ActivityController<Start> controller = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class));
        MenusTest.driveUntilMode(4);
        HostRunner.drive(300);
        HostRunner.tap(controller.get(), 400, 160);
        MenusTest.driveUntilMode(7);
        // A new record has music and sound off: the menu is silent.
        assertFalse(musicPlays());

        // Options: the sound row turns music and sound on, and the music plays (on in the menu too).
        HostRunner.drive(1000);
        HostRunner.tap(controller.get(), 400, 361);
        MenusTest.driveUntilMode(9);
        HostRunner.drive(1000);
        HostRunner.tap(controller.get(), 400, 163);
        HostRunner.drive(300);
        HostRunner.tap(controller.get(), 762, 445);
        MenusTest.driveUntilMode(7);
        assertTrue(musicPlays());

        controller.pause();
        assertFalse(Animator.isSoundPlaying(0));
        controller.resume();
        assertTrue(musicPlays());
    }
}
