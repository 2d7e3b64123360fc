package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The pause menu in a level, the level's sound on pause and resume, BACK and activity pause in game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseTest {
    @Before
    public void notStarted() throws Exception {
        MenusTest.notStartedGame();
        HostRunner.phone();
    }

    private static Field field(String name) throws Exception {
        Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** English, then Play in the main menu: level 1 in play. Sound as a record with music and effects on/off has it. */
    private static ActivityController<Start> inLevel(boolean sound) throws Exception {
        ActivityController<Start> controller = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class));
        MenusTest.driveUntilMode(4);
        HostRunner.drive(300);
        HostRunner.tap(controller.get(), 400, 160);
        MenusTest.driveUntilMode(7);
        byte[] record = (byte[]) field("saveBuffer").get(null);
        record[1] = record[2] = (byte) (sound ? 1 : 0);
        HostRunner.drive(700);
        HostRunner.tap(controller.get(), 400, 132);
        MenusTest.driveUntilMode(12);
        HostRunner.drive(200);
        return controller;
    }

    /** Rows of the pause menu (its list at y 100, rows 44 high, 8 apart), as a finger taps them. */
    private static void tapRow(ActivityController<Start> controller, int row) {
        HostRunner.tap(controller.get(), 420, 108 + row * 52 + 22);
    }

    @Test
    public void pauseButtonBackAndActivityPauseOpenThePauseMenuResumeSoundRowRestartAndQuitToTheMainMenu() throws Exception {
        ActivityController<Start> controller = inLevel(true);
        assertTrue(Animator.isSoundPlaying(0));

        // The activity pausing in game stops the sound; back, the game shows the pause menu and plays its music.
        controller.pause();
        assertFalse(Animator.isSoundPlaying(0));
        controller.resume();
        MenusTest.driveUntilMode(10);
        for (int i = 0; i < 60 && !Animator.isSoundPlaying(1); i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
        assertEquals(28, Animator.getCurrentSound(1));
        assertTrue(Animator.isSoundPlaying(1));

        // Resume returns to play, where the level's music plays again; the PAUSE button (top right) and BACK open the pause menu again.
        HostRunner.drive(500);
        tapRow(controller, 0);
        MenusTest.driveUntilMode(12);
        for (int i = 0; i < 60 && !Animator.isSoundPlaying(0); i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
        assertEquals(53, Animator.getCurrentSound(0));
        assertTrue(Animator.isSoundPlaying(0));
        HostRunner.tap(controller.get(), 740, 25);
        MenusTest.driveUntilMode(10);
        HostRunner.drive(500);
        tapRow(controller, 0);
        MenusTest.driveUntilMode(12);
        // The player passes the checkpoint (x 280..344): his place is kept.
        Game.player.posX = 320 << 8;
        HostRunner.drive(100);
        assertEquals(320 << 8, field("checkPointX").get(null));
        HostRunner.key(controller.get(), KeyEvent.KEYCODE_BACK);
        MenusTest.driveUntilMode(10);
        HostRunner.drive(500);

        // Restart asks first; yes restarts the level: it shows again (the wall, brown) with the player at the
        // level start (the restart clears the checkpoint first).
        tapRow(controller, 1);
        HostRunner.drive(500);
        assertEquals(65, field("cursorX").get(null));
        HostRunner.tap(controller.get(), 400, 282);
        MenusTest.driveUntilMode(12);
        HostRunner.drive(200);
        assertEquals(100 << 8, Game.player.posX);
        assertEquals(0xFF8B5A2B, HostRunner.screen(controller.get()).getPixel(20, 100));
        HostRunner.tap(controller.get(), 740, 25);
        MenusTest.driveUntilMode(10);
        HostRunner.drive(700);

        // The sound row steps the setting once a tap: music and effects -> music only (the record's bytes 1, 2).
        byte[] record = (byte[]) field("saveBuffer").get(null);
        tapRow(controller, 3);
        HostRunner.drive(300);
        assertEquals(1, record[1]);
        assertEquals(0, record[2]);

        // Main menu asks first; yes unloads the level and shows the main menu with its list.
        tapRow(controller, 5);
        HostRunner.drive(700);
        assertEquals(63, field("cursorX").get(null));
        assertEquals(10, Game.gameMode);
        HostRunner.tap(controller.get(), 400, 282);
        MenusTest.driveUntilMode(5);
        MenusTest.driveUntilMode(7);
        assertEquals(-1, field("energy2").get(null));
    }

    @Test
    public void exitIsReachedWithTheDpadAskedThenTheGameSavesAndTheActivityEnds() throws Exception {
        ActivityController<Start> controller = inLevel(false);
        Game.gold = 77;
        HostRunner.tap(controller.get(), 740, 25);
        MenusTest.driveUntilMode(10);
        HostRunner.drive(500);
        // The ">" square (zone action 3, down) steps the selection one row down, as the DPAD does.
        HostRunner.tap(controller.get(), 716, 266);
        HostRunner.drive(300);
        assertEquals(1, Game.selectedIndex);
        // Exit is the seventh row: five more steps down scroll it into the last row shown, where a tap takes it.
        for (int i = 0; i < 5; i++) {
            HostRunner.key(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
            HostRunner.drive(100);
        }
        tapRow(controller, 5);
        HostRunner.drive(500);
        assertEquals(28, field("cursorX").get(null));
        assertFalse(controller.get().isFinishing());
        HostRunner.tap(controller.get(), 400, 282);
        for (int i = 0; i < 60 && !controller.get().isFinishing(); i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
        assertTrue(controller.get().isFinishing());
        assertEquals(77, MenusTest.stored()[11]);
    }
}
