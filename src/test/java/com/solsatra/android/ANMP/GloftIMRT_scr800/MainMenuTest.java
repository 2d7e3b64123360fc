package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main menu and the options, from a stored record: exit, continue and new game, help and about, language and reset progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {
    @Before
    public void notStarted() throws Exception {
        MenusTest.notStartedGame();
    }

    /** The main menu's rows: Play (or Continue), New game, Select stage, Shop, Options, Help, then About and Exit below. */
    private static final int ROW0 = 132, ROW1 = 184, ROW4 = 340, ROW5 = 392;

    @Test
    public void exitIsConfirmedThenTheGameSavesAndTheActivityEnds() {
        Activity game = MenusTest.startWithRecord(0, 0);
        Game.gold = 77;
        // BACK asks; NO stays in the menu.
        HostRunner.key(game, KeyEvent.KEYCODE_BACK);
        HostRunner.drive(1000);
        HostRunner.tap(game, 400, 352);
        HostRunner.drive(600);
        assertEquals(7, Game.gameMode);
        assertFalse(game.isFinishing());
        HostRunner.key(game, KeyEvent.KEYCODE_BACK);
        HostRunner.drive(1000);
        HostRunner.tap(game, 400, 282);
        HostRunner.drive(600);
        assertTrue(game.isFinishing());
        assertEquals(77, MenusTest.stored()[11]);
    }

    @Test
    public void withProgressContinueLoadsTheStageReachedAndNewGameAsksThenStartsAfresh() {
        Activity game = MenusTest.startWithRecord(300, 2);
        // Continue (row 0; Play is gone) loads stage 2.
        HostRunner.tap(game, 400, ROW0);
        MenusTest.driveUntilMode(5);
        assertEquals(2, Game.currentLevel);

        notStartedGameQuietly();
        game = MenusTest.startWithRecord(300, 2);
        // New game asks first; YES clears the progress and gold and loads stage 0.
        HostRunner.tap(game, 400, ROW1);
        HostRunner.drive(1000);
        assertEquals(7, Game.gameMode);
        HostRunner.tap(game, 400, 282);
        MenusTest.driveUntilMode(5);
        assertEquals(0, Game.currentLevel);
        assertEquals(0, MenusTest.stored()[7]);
        assertEquals(0, Game.gold);

        // From stage 3 on (not 8), Continue shows the partner screen first: BACK returns to the menu, OK loads the stage (its
        // player's health from his level, kept in the record).
        notStartedGameQuietly();
        game = MenusTest.startWithRecord(300, 4);
        HostRunner.tap(game, 400, ROW0);
        MenusTest.driveUntilMode(11);
        HostRunner.tap(game, 762, 445);
        MenusTest.driveUntilMode(7);
        HostRunner.drive(600);
        HostRunner.tap(game, 400, ROW0);
        MenusTest.driveUntilMode(11);
        HostRunner.tap(game, 38, 445);
        MenusTest.driveUntilMode(12);
        assertEquals(4, Game.currentLevel);
    }

    @Test
    public void optionsLanguageLoadsThePackAndResetProgressAsksAndIsGoneWithoutProgress() throws Exception {
        Activity game = MenusTest.startWithRecord(300, 0);
        HostRunner.tap(game, 400, ROW4);
        MenusTest.driveUntilMode(9);
        HostRunner.drive(600);
        // Three rows with progress (gold): Sound, Language, Reset progress.
        assertEquals(3, MenusTest.getInt("entryCount"));
        // Language: the language select, Deutsch, back to the options with the German pack.
        HostRunner.tap(game, 400, 216);
        MenusTest.driveUntilMode(4);
        HostRunner.drive(600);
        HostRunner.tap(game, 400, 200);
        MenusTest.driveUntilMode(9);
        HostRunner.drive(600);
        assertEquals("Spielen", Game.getString(41));
        assertEquals(1, MenusTest.stored()[0]);
        // Reset progress: YES; the gold is gone, the language stays, and the row with it.
        HostRunner.tap(game, 400, 268);
        HostRunner.drive(1000);
        HostRunner.tap(game, 400, 282);
        HostRunner.drive(1000);
        assertEquals(0, Game.gold);
        assertEquals(0, MenusTest.stored()[11]);
        assertEquals(1, MenusTest.stored()[0]);
        HostRunner.tap(game, 38, 445);
        HostRunner.drive(1000);
        assertEquals(2, MenusTest.getInt("entryCount"));
    }

    @Test
    public void helpAndAboutOpenFromTheMainMenuAndBackReturns() {
        Activity game = MenusTest.startWithRecord(0, 0);
        HostRunner.tap(game, 400, ROW5);
        MenusTest.driveUntilMode(16);
        HostRunner.drive(600);
        HostRunner.tap(game, 762, 445);
        MenusTest.driveUntilMode(7);
        HostRunner.drive(600);
        // About is below the six rows: the pad moves down to it, its centre key opens it.
        HostRunner.key(game, KeyEvent.KEYCODE_DPAD_DOWN);
        HostRunner.drive(200);
        assertEquals(6, MenusTest.getInt("selectedIndex"));
        HostRunner.key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        MenusTest.driveUntilMode(13);
        HostRunner.drive(600);
        HostRunner.key(game, KeyEvent.KEYCODE_BACK);
        MenusTest.driveUntilMode(7);
    }

    private static void notStartedGameQuietly() {
        try {
            MenusTest.notStartedGame();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
