package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Playing a level: the level starts the way the main menu's Play starts it, and the game's own loading runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
    /** The level's player (type 44, alive) and fighter (type 45, id 1, with its animator) are created; the fighter. */
    static Actor assertPlayerAndFighter() {
        assertNotNull(Game.player);
        assertEquals(44, Game.player.type);
        assertTrue(Game.player.health > 0);
        Actor fighter = Actor.findByUniqueId(1, 1);
        assertNotNull(fighter);
        assertEquals(45, fighter.type);
        assertNotNull(fighter.animator);
        return fighter;
    }

    @Test
    public void levelOneLoadsThePlayerAndTheFighterWithItsTemplatesAndPlayStarts() throws Exception {
        HostRunner.phone();
        // Game's state is static and outlives an earlier test's activity (and its looper) in this
        // JVM: start as a new process does (GameMain reuses the Game; its frame loop is restarted).
        LevelFlowTest.set("loadState", -1);
        Game.gameMode = 0;
        org.robolectric.android.controller.ActivityController<Start> activity = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class));
        Game.instance.startGame();
        PlayTest.driveUntil(() -> Game.gameMode == 4 || Game.gameMode == 7, 600);
        LevelFlowTest.loadLevelOne();
        PlayTest.driveUntil(() -> Game.gameMode == 12, 600);
        assertEquals(12, Game.gameMode);

        // The player is the level's type 44 record; the fighter (type 45, id 1) took its values
        // from the templates selectCostume names (id 17: params 5..20, id 3: stats 21.., health 60).
        Actor fighter = assertPlayerAndFighter();
        assertEquals(60, fighter.params[22]);
        assertEquals(600 << 8, fighter.posX);

        // Two seconds of play: still in game, the player stands still (no key held), and the
        // picture shows the map (wall tiles, brown), the player (sky) and the fighter (red or
        // maroon, by its animation frame), which walks towards the player.
        HostRunner.drive(2000);
        assertEquals(12, Game.gameMode);
        assertEquals(100 << 8, Game.player.posX);
        android.graphics.Bitmap screen = HostRunner.screen(activity.get());
        assertEquals(0xFF8B5A2B, screen.getPixel(20, 150));
        assertEquals(0xFF87CEEB, screen.getPixel(100, 320));
        assertTrue(fighter.posX < 600 << 8);
        int fighterColour = screen.getPixel((fighter.posX >> 8) - Animator.getLayerX(1), 320);
        assertTrue(fighterColour == 0xFFC0392B || fighterColour == 0xFF6D214F);

        // Holding the pad's right cell (zone 5) half a second walks the player right.
        HostRunner.touch(activity.get(), android.view.MotionEvent.ACTION_DOWN, 250, 360);
        HostRunner.drive(500);
        assertTrue(Game.player.posX > 100 << 8);
    }
}
