package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static com.solsatra.android.ANMP.GloftIMRT_scr800.LevelFlowTest.driveUntilMode;
import static com.solsatra.android.ANMP.GloftIMRT_scr800.LevelFlowTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every level (Game.currentLevel 0..8) loads and plays: level 1 starts as the main menu's Play starts it, each
 * further level as the game goes on to it (the fighter beaten, the level's end cinematic, results, OK, OK); after the
 * last one the partner screen, the about screen and the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelsTest {
    // One test, the levels in turn: the game's own way on (results -> next level: unload, then load), not a second
    // start by hand, which would meet the first level's actor lists.
    @Test
    public void eachLevelLoadsWithItsMapPlayerAndFighterAndItsEndCinematicLeadsToTheNext() throws Exception {
        HostRunner.phone();
        MenusTest.notStartedGame();
        Activity game = LevelFlowTest.playLevelOne();
        for (int level = 0; level < 9; level++) {
            driveUntilMode(12);
            HostRunner.drive(100);
            // In play with the frame loop alive (its catch sets loadState -1): the map (wall, brown), the player (blue or
            // sky by its frame) and the fighter.
            assertEquals("level " + level, 12, Game.gameMode);
            assertEquals(level, Game.currentLevel);
            assertEquals(0, get("loadState"));
            android.graphics.Bitmap screen = HostRunner.screen(game);
            assertEquals(0xFF8B5A2B, screen.getPixel(20, 150));
            int playerColour = screen.getPixel(100, 320);
            assertTrue(playerColour == 0xFF87CEEB || playerColour == 0xFF2980B9);
            Actor fighter = LevelTest.assertPlayerAndFighter();
            if (level == 0) {
                // Level 1's fighter beaten by a blow as large as its health (Actor.takeHit; a new attack seed): its death
                // starts the end cinematic.
                Field seed = Actor.class.getDeclaredField("attackSeed");
                seed.setAccessible(true);
                seed.set(null, 2001);
                java.lang.reflect.Method takeHit = Actor.class.getDeclaredMethod("takeHit", int.class, int.class, int.class);
                takeHit.setAccessible(true);
                takeHit.invoke(fighter, fighter.health, 10, 0);
                // counted as a kill (the results' second row)
                assertEquals(1, Game.statValues[1]);
            } else {
                if (level == 1) {
                    // A reward orb that reaches the player releases a sound (Game.releaseSlot, the orb's slot number):
                    // the effect channels playing it are freed and its queued entries dropped. It read a table of the
                    // channels' sounds that nothing filled (the frame loop died when an orb landed); Animator holds them.
                    int[][] queued = (int[][]) get("entryTable");
                    queued[0][0] = 3;
                    Game.releaseSlot(3);
                    assertEquals(-1, queued[0][0]);
                }
                if (level == 2) {
                    // Script commands in play: TEMP data set (119) is read back as an operand (104, source 5); a fade-in
                    // (121, effect 2) ends; an eleventh particle emitter has a sprite object; the player's boost (action
                    // 30) draws its afterimage.
                    Game.runScriptCommand(119, 2, 7, 5, 0);
                    Game.runScriptCommand(104, 5, 5, 0, 0);
                    assertEquals(7, get("conditionValue1"));
                    Game.runScriptCommand(121, 0, 2, 0, 0);
                    HostRunner.drive(1500);
                    assertEquals(-1, get("transitionType"));
                    for (int i = 0; i < 11; i++) {
                        assertEquals(i, Game.checkSpawn(400, 300, 1, null));
                    }
                    // A track's text set in play (179) is drawn on its panel (sprites[5] frame 1, orange) at the bottom.
                    Game.runScriptCommand(179, 5, 1, 1, 0);
                    HostRunner.drive(200);
                    assertEquals(0xFFF39C12, HostRunner.screen(game).getPixel(200, 476));
                    Game.runScriptCommand(179, -1, 1, 1, 0);
                    Actor.chaseTimer = 1000;
                    Game.player.setPlayerState(30);
                    HostRunner.drive(300);
                    assertEquals(0, get("loadState"));
                }
                // The fighter beaten: the level's end cinematic (/22 entry = level) shows the results; OK ends the count,
                // OK again loads the next level (after level 7: script 114 with 51, the last level 8).
                fighter.avoidOthers();
            }
            driveUntilMode(14);
            HostRunner.tap(game, 38, 450);
            HostRunner.tap(game, 38, 450);
        }
        // After the last level (its end cinematic: 114 with 51 again) the unload brings back the partner pack (load
        // phase 5) for the partner screen (state 11; both partners drawn); OK goes to the about screen through the
        // unload to the menu, BACK from there to the main menu.
        driveUntilMode(11);
        HostRunner.drive(300);
        android.graphics.Bitmap screen = HostRunner.screen(game);
        int first = screen.getPixel(300, 270), second = screen.getPixel(500, 270);
        assertTrue(first == 0xFFE84393 || first == 0xFFC0392B);
        assertTrue(second == 0xFFC0392B || second == 0xFFF39C12);
        HostRunner.tap(game, 38, 450);
        driveUntilMode(13);
        HostRunner.drive(600);
        HostRunner.key(game, android.view.KeyEvent.KEYCODE_BACK);
        driveUntilMode(7);
    }
}
