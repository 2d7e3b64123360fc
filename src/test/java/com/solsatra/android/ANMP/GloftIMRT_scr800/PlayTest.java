package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Playing a level: the player walks with the pad and the map scrolls, the fighter comes
 * and hits him, the attack button beats the fighter; and the rules this rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    private static Object call(Class<?> owner, Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = owner.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    private static int[] box(Actor a, String name) throws Exception {
        return ((int[]) call(Actor.class, a, name, new Class<?>[0])).clone();
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
    }

    static void driveUntil(java.util.function.BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            HostRunner.drive(HostRunner.FRAME_MS);
        }
    }

    /** Level 1 started as the main menu's Play starts it (as LevelTest), with a fixed random seed. */
    private static Activity startLevel() throws Exception {
        HostRunner.phone();
        // A level played earlier in this JVM is left as the game leaves one (unload step 0).
        Actor.clearAll();
        LevelFlowTest.set("loadState", -1);
        Game.gameMode = 0;
        Activity activity = HostRunner.start(Start.class, new Intent(RuntimeEnvironment.getApplication(), Start.class)).get();
        Game.instance.startGame();
        driveUntil(() -> Game.gameMode == 4 || Game.gameMode == 7, 600);
        LevelFlowTest.loadLevelOne();
        driveUntil(() -> Game.gameMode == 12, 600);
        assertEquals(12, Game.gameMode);
        call(Game.class, null, "seedRandom", new Class<?>[] {long.class}, 7L);
        frames(10);
        return activity;
    }

    @Test
    public void thePlayerWalksTheMapScrollsTheFighterHitsHimAndTheAttackButtonBeatsIt() throws Exception {
        Activity game = startLevel();
        Actor player = Game.player;
        Actor fighter = Actor.findByUniqueId(1, 1);

        // Holding the pad's right cell: the player keeps walking right (no jump back to the
        // level's start), and the camera (layer 1's left edge) follows him.
        int floorY = 440;
        android.graphics.Bitmap start = HostRunner.screen(game);
        HostRunner.touch(game, MotionEvent.ACTION_DOWN, 250, 360);
        int last = player.posX;
        for (int i = 0; i < 40; i++) {
            frames(1);
            assertTrue("frame " + i + ": " + (last >> 8) + " -> " + (player.posX >> 8), player.posX > last - (64 << 8));
            last = player.posX;
        }
        HostRunner.touch(game, MotionEvent.ACTION_UP, 250, 360);
        assertTrue(player.posX > 400 << 8);
        int camera = Animator.getLayerX(1);
        assertTrue(camera > 0);
        frames(2);
        // The floor in the picture moved left by the camera's x.
        camera = Animator.getLayerX(1);
        android.graphics.Bitmap after = HostRunner.screen(game);
        for (int x = 0; x + camera < 800; x += 50) {
            assertEquals("x " + x, start.getPixel(x + camera, floorY), after.getPixel(x, floorY));
        }

        // The fighter walks up to the player and its blows cost him health.
        driveUntil(() -> player.health < player.maxHealth, 1200);
        assertTrue(player.health < player.maxHealth);

        // The player turns to the fighter (pad cell 3 left, 5 right); each press of the attack
        // button (zone 650,375 100x100) that lands takes 20 (the action table's damage) until
        // the fighter dies.
        int padX = fighter.posX < player.posX ? 20 : 250;
        frames(30);
        HostRunner.touch(game, MotionEvent.ACTION_DOWN, padX, 360);
        frames(2);
        HostRunner.touch(game, MotionEvent.ACTION_UP, padX, 360);
        int before = fighter.health;
        for (int i = 0; i < 40 && fighter.health > 0; i++) {
            HostRunner.touch(game, MotionEvent.ACTION_DOWN, 700, 425);
            frames(2);
            HostRunner.touch(game, MotionEvent.ACTION_UP, 700, 425);
            frames(8);
            assertTrue(fighter.health <= before);
            assertTrue(fighter.health == before || before - fighter.health >= 20);
            before = fighter.health;
        }
        assertTrue(fighter.health <= 0);
        assertTrue("state " + fighter.state, fighter.state == 22 || fighter.state == 23 || fighter.state == 24 || fighter.state == 25);
    }

    @Test
    public void rulesHitBoxesDamageAndDeath() throws Exception {
        startLevel();
        Actor player = Game.player;
        Actor fighter = Actor.findByUniqueId(1, 1);
        int px = player.posX + 128 >> 8;
        int py = player.posY + 128 >> 8;

        // Hit boxes (pixels, left top right bottom): the body stands on the feet, 32 x 64; the
        // attack reach lies in front, 100 px from the front edge, and turns with the facing.
        player.facing = 1;
        assertArrayEquals(new int[] {px - 16, py - 64, px + 16, py}, box(player, "getNearTiles"));
        assertArrayEquals(new int[] {px + 16, py - 64, px + 116, py - 32}, box(player, "getFarTiles"));
        player.facing = 0;
        assertArrayEquals(new int[] {px - 116, py - 64, px - 16, py - 32}, box(player, "getFarTiles"));
        player.facing = 1;
        Class<?>[] twoBoxes = {int[].class, int[].class};
        assertTrue((Boolean) call(Actor.class, null, "rectsOverlap", twoBoxes, new int[] {0, 0, 10, 10}, new int[] {10, 5, 20, 20}));
        assertFalse((Boolean) call(Actor.class, null, "rectsOverlap", twoBoxes, new int[] {0, 0, 10, 10}, new int[] {11, 0, 20, 10}));
        // An attack with his back to every enemy on the screen (the fighter and the chest are to his right) turns him
        // round first.
        player.facing = 0;
        player.setPlayerState(11);
        assertEquals(1, player.facing);
        player.setPlayerState(0);

        // Damage to an enemy: its health drops by the blow and it flinches; one attack (its seed)
        // hits a flinching enemy once; at 0 it goes down.
        Class<?>[] hit = {int.class, int.class, int.class};
        Field seed = Actor.class.getDeclaredField("attackSeed");
        seed.setAccessible(true);
        seed.set(null, 1001);
        int health = fighter.health;
        call(Actor.class, fighter, "takeHit", hit, 20, 10, 0);
        assertEquals(health - 20, fighter.health);
        assertEquals(6, fighter.state);
        call(Actor.class, fighter, "takeHit", hit, 20, 10, 0);
        assertEquals(health - 20, fighter.health);
        seed.set(null, 2001);
        call(Actor.class, fighter, "takeHit", hit, fighter.health, 10, 0);
        assertTrue(fighter.health <= 0);
        assertTrue("state " + fighter.state, fighter.state == 22 || fighter.state == 23 || fighter.state == 24);

        // Damage to the player (an enemy's blow, outside the 500 ms after a blow): health drops; a
        // lethal blow leaves 0 and the player's death state (2).
        Field grace = Actor.class.getDeclaredField("attackTimer");
        grace.setAccessible(true);
        grace.set(null, 0);
        health = player.health;
        fighter.takeHit(15, 20, 0, false);
        assertEquals(health - 15, player.health);
        // While hurt (state 4) he takes no more blows; back in state 0 a lethal one lands.
        assertEquals(4, player.state);
        fighter.takeHit(15, 20, 0, false);
        assertEquals(health - 15, player.health);
        player.setPlayerState(0);
        grace.set(null, 0);
        fighter.takeHit(player.health + 500, 20, 0, false);
        assertEquals(0, player.health);
        assertEquals(2, player.state);
    }
}
