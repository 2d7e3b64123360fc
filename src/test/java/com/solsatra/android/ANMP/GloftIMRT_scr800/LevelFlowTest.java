package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A level's flow: checkpoint, item, death -> game over -> retry at the checkpoint; level end -> results -> gold and the next stage (saved). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelFlowTest {
    static Object get(String name) throws Exception {
        Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String name, Object value) throws Exception {
        Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void driveUntilMode(int mode) {
        for (int i = 0; i < 600 && Game.gameMode != mode; i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
        assertEquals(mode, Game.gameMode);
    }

    /** What the main menu's Play sets when its fade ends: level 0, load phase 2, then state 12 (the game's own loading). */
    static void loadLevelOne() throws Exception {
        Game.currentLevel = 0;
        set("energy2", 12);
        set("loadStage", 2);
        Game.setPendingIndex(5);
    }

    /** The game from its start to level 1 in play, as the main menu's Play leaves it (see LevelTest). */
    static Activity playLevelOne() throws Exception {
        Activity game = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class)).get();
        for (int i = 0; i < 600 && Game.gameMode != 4 && Game.gameMode != 7; i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
        loadLevelOne();
        driveUntilMode(12);
        HostRunner.drive(300);
        return game;
    }

    // One test: Game's and Actor's state is static and a second level start in one sandbox meets the first one's lists.
    @Test
    public void checkpointItemDeathRetryThenLevelEndResultsGoldAndTheNextStageSaved() throws Exception {
        HostRunner.phone();
        MenusTest.notStartedGame();
        Activity game = playLevelOne();
        // The fighter walks in and hits: it starts at the far end so that it keeps out of the item
        // and checkpoint part.
        Actor.findByUniqueId(1, 1).posX = 1500 << 8;
        // The chest (id 5) before the player: two blows of the attack button break it, each drops
        // reward orbs that fly to him and count in statValues[4] (the HUD's number).
        for (int i = 0; i < 2; i++) {
            HostRunner.touch(game, android.view.MotionEvent.ACTION_DOWN, 700, 425);
            HostRunner.drive(2 * HostRunner.FRAME_MS);
            HostRunner.touch(game, android.view.MotionEvent.ACTION_UP, 700, 425);
            HostRunner.drive(200);
        }
        HostRunner.drive(1500);
        assertEquals(40, Game.statValues[4]);
        // The item (id 3, item number 1) appears as a broken chest reveals what it holds (Actor
        // updateAiPhase: setState2(1)), then the player walks into it and takes it.
        Actor item = Actor.findByUniqueId(3, 1);
        Method show = Actor.class.getDeclaredMethod("setState2", int.class);
        show.setAccessible(true);
        show.invoke(item, 1);
        HostRunner.drive(600);
        Game.player.posX = item.posX;
        HostRunner.drive(300);
        assertEquals(1, Game.statValues[3]);
        assertTrue(Game.flags24[0]);

        // The checkpoint zone (x 280..344) passed: the player's place (and what he has: the item) is kept.
        Game.player.posX = 320 << 8;
        HostRunner.drive(300);
        assertEquals(320 << 8, get("checkPointX"));
        int checkpointView = Animator.getLayerX(1);

        // Death further on: game over over the stopped level; OK (retry) restarts the level with the
        // player at the checkpoint, the view on him as there, and the fighter back at its start,
        // walking in towards him.
        Game.player.posX = 500 << 8;
        Actor.findByUniqueId(1, 1).posX = 900 << 8;
        Game.player.setPlayerState(46);
        driveUntilMode(15);
        HostRunner.drive(300);
        // the panel, and the OK soft key where it is taken
        android.graphics.Bitmap over = HostRunner.screen(game);
        assertEquals(0xFF1F3A93, over.getPixel(160, 370));
        assertEquals(0xFF1F3A93, over.getPixel(5, 470));
        HostRunner.tap(game, 38, 450);
        driveUntilMode(12);
        HostRunner.drive(600);
        assertEquals(12, Game.gameMode);
        assertEquals(320 << 8, Game.player.posX);
        assertTrue(Game.player.health > 0);
        int fighterX = Actor.findByUniqueId(1, 1).posX;
        assertTrue(fighterX < 600 << 8 && fighterX > 320 << 8);
        assertTrue(Game.flags24[0]);
        assertEquals(1, Game.statValues[3]);
        // The picture is no longer black: the map's wall (brown) shows, and the player (sky).
        assertEquals(checkpointView, Animator.getLayerX(1));
        android.graphics.Bitmap screen = HostRunner.screen(game);
        assertEquals(0xFF8B5A2B, screen.getPixel(20, 100));
        assertEquals(0xFF87CEEB, screen.getPixel(320 - checkpointView, 320));

        // Sub-level select, from the pause menu (row 3): the first sub-level is open (its item is
        // taken), the second locked. OK on the locked one starts nothing; OK on the open one
        // starts the level again from its start.
        HostRunner.tap(game, 740, 25);
        driveUntilMode(10);
        HostRunner.drive(500);
        HostRunner.tap(game, 420, 108 + 2 * 52 + 22);
        driveUntilMode(19);
        HostRunner.drive(700);
        HostRunner.tap(game, 400, 215);
        HostRunner.tap(game, 38, 450);
        HostRunner.drive(300);
        assertEquals(19, Game.gameMode);
        HostRunner.tap(game, 280, 215);
        HostRunner.tap(game, 38, 450);
        driveUntilMode(5);
        driveUntilMode(12);
        HostRunner.drive(300);
        assertEquals(0, Game.currentLevel);
        assertEquals(100 << 8, Game.player.posX);

        // Level end, in the level restarted above.
        // The fighter beaten: no other enemy shares its cinematic, so the level-end cinematic runs
        // (script 115: stats, time bonus, save; 114: next level, saved as reached) and the results show.
        // The level's time has counted while it was played (the results' first row, the time bonus).
        assertTrue(Game.statValues[0] >= 300);
        Actor.findByUniqueId(1, 1).avoidOthers();
        driveUntilMode(14);
        HostRunner.drive(300);
        int gold = Game.gold;
        assertTrue(gold > 0);
        RecordStore store = RecordStore.open("Immortals_deluxe", true);
        byte[] record = store.getRecord(1);
        store.close();
        assertEquals(gold, (record[8] & 0xff) << 24 | (record[9] & 0xff) << 16 | (record[10] & 0xff) << 8 | record[11] & 0xff);
        assertEquals(1, record[7]);
        assertEquals(1, record[29]);
        // The picture: the results panel (navy) over the stopped level, the first row's label (white, on
        // the left) and the OK soft key.
        android.graphics.Bitmap results = HostRunner.screen(game);
        assertEquals(0xFF1F3A93, results.getPixel(160, 370));
        boolean label = false;
        for (int x = 170; x < 230; x++) {
            for (int y = 165; y < 185; y++) {
                label |= results.getPixel(x, y) == 0xFFFFFFFF;
            }
        }
        assertTrue(label);
        assertEquals(0xFF1F3A93, results.getPixel(5, 470));

        // OK (the left soft key) ends the count, a second OK loads the next level.
        HostRunner.tap(game, 38, 450);
        HostRunner.tap(game, 38, 450);
        driveUntilMode(12);
        assertEquals(1, Game.currentLevel);
        assertEquals(gold, Game.gold);

        // Back to the main menu (as the pause menu's quit does), then stage select: stages 1 and 2
        // open, 3 locked.
        set("loadStage", 3);
        set("pendingScreen", 7);
        Game.setPendingIndex(5);
        driveUntilMode(7);
        HostRunner.drive(600);
        HostRunner.tap(game, 500, 258);
        driveUntilMode(20);
        HostRunner.drive(300);
        boolean[] open = (boolean[]) get("stageUnlocked");
        assertTrue(open[0] && open[1]);
        assertFalse(open[2]);
    }
}
