package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static com.solsatra.android.ANMP.GloftIMRT_scr800.LevelFlowTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Boot, language select, main menu and the save record, from the activity's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {
    private static final String RECORD = "Immortals_deluxe";

    /** The game's statics outlive a test (one sandbox): back to "not started", as in a new process. */
    @Before
    public void notStarted() throws Exception {
        notStartedGame();
    }

    static void notStartedGame() throws Exception {
        Field running = Game.class.getDeclaredField("loadState");
        running.setAccessible(true);
        running.setInt(null, -1);
        Field game = GameMain.class.getDeclaredField("game");
        game.setAccessible(true);
        game.set(null, null);
        Game.gameMode = 0;
        Game.nextState = -1;
        Actor.experienceLevel = 0;
        Field reset = Game.class.getDeclaredField("needsReset");
        reset.setAccessible(true);
        reset.setBoolean(null, false);
        // Menus reopen at the row they were left at (kept per menu): a new process starts at the first.
        java.util.Arrays.fill((int[]) get("clipMaxTable"), 0);
        java.util.Arrays.fill((int[]) get("clipMinTable"), 0);
    }

    static int getInt(String name) {
        try {
            return (Integer) get(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] stored() {
        RecordStore store = RecordStore.open(RECORD, true);
        byte[] record = store.getRecord(1);
        store.close();
        return record;
    }

    /** A record (English) with gold and progress (the stage reached) stored before the start: the main menu opens. */
    static Activity startWithRecord(int gold, int progress) {
        GameContext.setContext(RuntimeEnvironment.getApplication());
        byte[] record = new byte[75];
        record[7] = (byte) progress;
        record[16] = 1;
        record[10] = (byte) (gold >> 8);
        record[11] = (byte) gold;
        RecordStore store = RecordStore.open(RECORD, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, 75);
        } else {
            store.setRecord(1, record, 0, 75);
        }
        store.close();
        Activity game = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class)).get();
        driveUntilMode(7);
        HostRunner.drive(600);
        return game;
    }

    static void driveUntilMode(int mode) {
        for (int i = 0; i < 400 && Game.gameMode != mode; i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
        assertEquals(mode, Game.gameMode);
    }

    @Test
    public void wrongSizeRecordResetsThenLanguageSelectThenMenuAndTheRecordKeepsIt() throws Exception {
        GameContext.setContext(RuntimeEnvironment.getApplication());
        RecordStore store = RecordStore.open(RECORD, true);
        store.addRecord(new byte[] {2, 1, 1}, 0, 3);
        store.close();

        Activity game = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class)).get();
        // Boot: the loading steps run, then (record reset: first run) the language select, state 4.
        driveUntilMode(4);
        assertEquals(75, stored().length);
        assertEquals(0, stored()[0]);
        assertEquals(0, Game.gold);
        HostRunner.drive(300);

        // Language select: the second row (Deutsch) loads the German pack and opens the main menu.
        HostRunner.tap(game, 400, 200);
        driveUntilMode(7);
        HostRunner.drive(1000);
        assertEquals(7, Game.gameMode);
        assertEquals(1, ((byte[]) get("saveBuffer"))[0]);
        assertEquals("Spielen", Game.getString(41));
        assertEquals(1, stored()[0]);

        // The record read back (as at a restart) keeps the language, gold and upgrades.
        Game.gold = 1234;
        Game.upgradeLevels[2] = 3;
        Method save = Game.class.getDeclaredMethod("saveState");
        save.setAccessible(true);
        save.invoke(null);
        // The layout: gold big-endian at bytes 8..11, the upgrade levels from byte 53.
        assertEquals(1234, (stored()[10] & 0xff) << 8 | stored()[11] & 0xff);
        assertEquals(3, stored()[55]);
        Game.gold = 0;
        Game.upgradeLevels[2] = 0;
        Method load = Game.class.getDeclaredMethod("loadState");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(1, ((byte[]) get("saveBuffer"))[0]);
        assertEquals(1234, Game.gold);
        assertEquals(3, Game.upgradeLevels[2]);
        assertTrue(stored().length == 75);
    }

    /** Starts the activity, picks the first language and waits in the main menu. */
    private static Activity startToMainMenu() {
        Activity game = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class)).get();
        driveUntilMode(4);
        HostRunner.drive(300);
        HostRunner.tap(game, 400, 160);
        driveUntilMode(7);
        HostRunner.drive(1000);
        return game;
    }

    @Test
    public void stageSelectOpensWithTheFirstStageOpenAndALockedOneDoesNotStart() throws Exception {
        Activity game = startToMainMenu();
        HostRunner.tap(game, 500, 258);
        driveUntilMode(20);
        HostRunner.drive(1000);
        assertEquals(0, get("selectedIndex"));
        assertTrue(((boolean[]) get("stageUnlocked"))[0]);
        // Stage 2 is locked: its cell selected, OK does nothing.
        HostRunner.tap(game, 280, 150);
        assertEquals(1, get("selectedIndex"));
        assertFalse(((boolean[]) get("stageUnlocked"))[1]);
        // OK is the left soft key (the one hidden for a locked stage).
        HostRunner.tap(game, 38, 450);
        HostRunner.drive(1000);
        assertEquals(20, Game.gameMode);
    }

    @Test
    public void optionsSoundRowTogglesByTouchAndTheRightSoftKeyGoesBack() throws Exception {
        Activity game = startToMainMenu();
        HostRunner.tap(game, 400, 361);
        driveUntilMode(9);
        HostRunner.drive(1000);
        byte[] save = (byte[]) get("saveBuffer");
        int before = save[1] * 2 + save[2];
        HostRunner.tap(game, 400, 163);
        HostRunner.drive(500);
        assertTrue(save[1] * 2 + save[2] != before);
        HostRunner.tap(game, 762, 445);
        driveUntilMode(7);
    }
}
