package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shop, from the main menu: an upgrade bought with gold, saved; refused without gold or the achievement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    @Before
    public void notStarted() throws Exception {
        MenusTest.notStartedGame();
    }

    /** The main menu's Shop row (fourth: Play, New game, Select stage, Shop), from a record with gold. */
    private static Activity shop(int gold) {
        Activity game = MenusTest.startWithRecord(gold, 0);
        HostRunner.tap(game, 400, 288);
        MenusTest.driveUntilMode(21);
        HostRunner.drive(600);
        return game;
    }

    /** BUY (the left soft key), then the question's YES. */
    private static void buy(Activity game) {
        HostRunner.tap(game, 38, 445);
        HostRunner.drive(600);
        HostRunner.tap(game, 400, 282);
        HostRunner.drive(600);
    }

    @Test
    public void anUpgradeIsBoughtWithGoldAndTheRecordKeepsIt() {
        Activity game = shop(500);
        buy(game);
        assertEquals(400, Game.gold);
        assertEquals(1, Game.upgradeLevels[0]);
        byte[] record = MenusTest.stored();
        assertEquals(400, (record[10] & 0xff) << 8 | record[11] & 0xff);
        assertEquals(1, record[53]);
    }

    @Test
    public void withoutEnoughGoldOrTheNeededAchievementNothingIsBought() {
        Activity game = shop(50);
        buy(game);
        assertEquals(50, Game.gold);
        assertEquals(0, Game.upgradeLevels[0]);

        // The message closes (its corner key); item 7 needs achievement 0: no BUY key, nothing bought.
        HostRunner.tap(game, 762, 445);
        HostRunner.drive(600);
        Game.gold = 5000;
        // The right arrow steps to the next item, so does the pad's down key.
        HostRunner.tap(game, 374, 424);
        HostRunner.drive(300);
        for (int i = 0; i < 6; i++) {
            HostRunner.key(game, 20);
            HostRunner.drive(100);
        }
        assertEquals(7, MenusTest.getInt("selectedIndex"));
        buy(game);
        assertEquals(5000, Game.gold);
        assertEquals(0, Game.upgradeLevels[7]);
    }
}
