package com.solsatra.android.ANMP.GloftIMRT;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command's host (README): does a phone's part and no more. Starts GloftMultiple at the
 * display size host.size (WxH pixels), resolves the intent that it starts (aliases included), runs
 * that activity for host.ms milliseconds, then follows host.script, commands split by ';':
 * tap X Y | drag X1 Y1 X2 Y2 | key CODE | back | pause | resume | restart | wait MS | picture NAME.
 * Pictures (PNG) and the log go to the folder host.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {
    public static final long FRAME_MS = 16;
    private int width, height;
    private File out;
    private ActivityController<? extends Activity> game;

    @Test
    public void run() throws Exception {
        String[] size = System.getProperty("host.size", "480x800").split("x");
        width = Integer.parseInt(size[0]);
        height = Integer.parseInt(size[1]);
        out = new File(System.getProperty("host.out", "out"));
        out.mkdirs();
        final PrintStream console = System.out;
        final OutputStream log = new FileOutputStream(new File(out, "log.txt"));
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) throws java.io.IOException { console.write(b); log.write(b); }
            @Override public void write(byte[] b, int o, int n) throws java.io.IOException { console.write(b, o, n); log.write(b, o, n); }
        }, true));

        phone();
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp" + (width > height ? "-land" : "-port") + "-mdpi");
        ActivityController<GloftMultiple> launcher = Robolectric.buildActivity(GloftMultiple.class).setup();
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        if (intent == null) {
            System.out.println("HOST: the launcher started nothing");
            return;
        }
        System.out.println("HOST: launcher started " + intent.getComponent().getClassName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            System.out.println("HOST: no activity answers " + intent.getComponent().flattenToShortString());
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(target).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("HOST: " + target + " is not in the build");
            return;
        }
        System.out.println("HOST: running " + target);
        intent.setComponent(new ComponentName(info.packageName, target));
        game = start(activityClass, intent);
        drive(Long.parseLong(System.getProperty("host.ms", "2000")));
        for (String command : System.getProperty("host.script", "").split(";")) {
            String[] w = command.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("HOST: " + command.trim());
            switch (w[0].toLowerCase()) {
                case "tap": tap(game.get(), num(w, 1), num(w, 2)); break;
                case "drag":
                    touch(MotionEvent.ACTION_DOWN, num(w, 1), num(w, 2));
                    for (int i = 1; i <= 10; i++) {
                        drive(FRAME_MS * 2);
                        touch(MotionEvent.ACTION_MOVE, num(w, 1) + (num(w, 3) - num(w, 1)) * i / 10, num(w, 2) + (num(w, 4) - num(w, 2)) * i / 10);
                    }
                    touch(MotionEvent.ACTION_UP, num(w, 3), num(w, 4));
                    break;
                case "key": key(num(w, 1)); break;
                case "back": key(KeyEvent.KEYCODE_BACK); break;
                case "pause": game.pause(); break;
                case "resume": game.resume(); break;
                case "restart": game.pause().stop().destroy(); game = start(activityClass, intent); break;
                case "wait": drive(num(w, 1)); break;
                case "picture": picture(w[1]); break;
                default: System.out.println("HOST: unknown command " + w[0]);
            }
            drive(FRAME_MS);
        }
        System.out.println("HOST: done, game activity finishing=" + game.get().isFinishing());
        System.setOut(console);
        log.close();
    }

    /** What a phone gives an installed app: its permissions, a device id, and media that plays. */
    public static void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("355000000000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * A phone's start of the activity: created, started, resumed, then its window made and
     * shown (Activity.makeVisible, as the phone's activity thread does). Robolectric's visible() would
     * also run the main looper until idle, which it never is while the game's frames run: each
     * frame posts the next.
     */
    public static <A extends Activity> ActivityController<A> start(Class<A> activityClass, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).create().start().postCreate(null).resume().postResume();
        ReflectionHelpers.setField(Activity.class, controller.get(), "mDecor", controller.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).runPaused(() -> ReflectionHelpers.callInstanceMethod(Activity.class, controller.get(), "makeVisible"));
        return controller;
    }

    private static int num(String[] w, int i) {
        return Integer.parseInt(w[i]);
    }

    /**
     * Runs the main looper for ms milliseconds of clock, a frame's worth at a time: the tasks due
     * (the game posts its next frame each frame, due at once, so at most a couple of tasks: the
     * frame and what came with it), then the clock moves on by a frame.
     */
    public static void drive(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += FRAME_MS) {
            for (int n = 0; n < 2 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
        }
    }

    private void touch(int action, int x, int y) {
        touch(game.get(), action, x, y);
    }

    /** A touch at display pixel (x, y). */
    public static void touch(Activity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap: down, a few frames, up. */
    public static void tap(Activity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        drive(100);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        drive(FRAME_MS);
    }

    private void key(int code) {
        key(game.get(), code);
    }

    /** A key pressed for a few frames and released. */
    public static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        drive(FRAME_MS * 3);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** What the activity's window shows now. */
    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void picture(String name) throws Exception {
        Bitmap bitmap = screen(game.get());
        try (FileOutputStream f = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("HOST: picture " + new File(out, name + ".png"));
    }
}
