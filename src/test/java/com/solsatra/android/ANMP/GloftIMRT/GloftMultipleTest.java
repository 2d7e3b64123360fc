/*
 * Checks under Robolectric that the GloftMultiple launcher starts the Start activity of one
 * screen-size build, chosen from the display size, and then finishes. GloftMultiple.started is
 * static and shared by every launch, so each test clears it first. A second launch starts nothing
 * until onActivityResult with code 1 to 3, or destroy, clears the flag; code 4 leaves it set.
 */
package com.solsatra.android.ANMP.GloftIMRT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GloftMultipleTest {
    private static final String PKG = "com.solsatra.android.ANMP.";

    @Before
    public void clearFlag() {
        GloftMultiple.started = false;
    }

    private ActivityController<GloftMultiple> launch(String size) {
        String[] wh = size.split("x");
        // At mdpi one dp is one pixel, so "480x800" becomes the qualifiers w480dp-h800dp-mdpi.
        RuntimeEnvironment.setQualifiers("w" + wh[0] + "dp-h" + wh[1] + "dp-mdpi");
        return Robolectric.buildActivity(GloftMultiple.class).setup();
    }

    private String started(ActivityController<GloftMultiple> c) {
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        // Null when the launcher started no activity, which is how a blocked second launch shows.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void picksTheStartByDisplaySizeInEitherOrientation() {
        // Swapped sizes such as 480x800 and 800x480 expect the same build; 600x600 expects the 854
        // build.
        String[][] cases = {
            {"480x800", "GloftIMRT_scr800.Start"}, {"800x480", "GloftIMRT_scr800.Start"},
            {"240x320", "GloftIMRT_scr320.Start"}, {"400x240", "GloftIMRT_scr400.Start"},
            {"320x480", "GloftIMRT_scr480.Start"}, {"854x480", "GloftIMRT_scr854.Start"},
            {"600x600", "GloftIMRT_scr854.Start"}, {"1200x700", "ERR.Start"},
        };
        for (String[] c : cases) {
            GloftMultiple.started = false;
            ActivityController<GloftMultiple> launcher = launch(c[0]);
            // The "ERR" entry is compared as it stands, without the package prefix.
            String expected = c[1].startsWith("ERR") ? c[1] : PKG + c[1];
            assertEquals(c[0], expected, started(launcher));
            assertTrue(c[0], launcher.get().isFinishing());
        }
    }

    @Test
    public void startsAtMostOnceUntilAResultOrDestroyClearsTheFlag() {
        ActivityController<GloftMultiple> first = launch("480x800");
        assertEquals(PKG + "GloftIMRT_scr800.Start", started(first));

        ActivityController<GloftMultiple> second = launch("480x800");
        assertNull(started(second));
        assertTrue(second.get().isFinishing());

        // Code 4 must not clear the flag, so the next launch still starts nothing.
        second.get().onActivityResult(4, 0, null);
        assertNull(started(launch("480x800")));
        for (int code = 1; code <= 3; code++) {
            second.get().onActivityResult(code, 0, null);
            assertEquals(PKG + "GloftIMRT_scr800.Start", started(launch("480x800")));
        }

        second.destroy();
        assertEquals(PKG + "GloftIMRT_scr800.Start", started(launch("800x480")));
    }

    @Test
    public void isInListMatchesTheModelExactly() {
        String model = GloftMultiple.getPhoneName();
        assertTrue(GloftMultiple.isInList(new String[] {"x", model}));
        // A lower-cased model with one extra character must not match, and an empty list matches
        // nothing.
        assertEquals(false, GloftMultiple.isInList(new String[] {model.toLowerCase() + "x"}));
        assertEquals(false, GloftMultiple.isInList(new String[0]));
    }
}
