/*
 * Gives every test class one running MIDlet and helpers that reach it the way the phone would.
 * startPhone fills the static app and game fields and the splash time; press, hold and release
 * send a key and then wait two frames so the game has acted on it; until polls for a result;
 * onPhone queues a state change between frames; playNewRun and loseTheLastLife build on these for
 * the play tests.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, in this JVM (surefire gives each test
 * class a fresh one), waits for the splash to hand over, and presses keys through the phone's
 * display, on its event thread, as the phone does.
 */
public abstract class PhoneTest
{
    static GameAppBase app;
    static MainGame game;
    static long splashMillis;
    static Stage stage;

    @BeforeClass
    public static void startPhone() throws Exception {
        final long started = System.currentTimeMillis();
        // With the system class loader, the MIDlet shares this JVM's classes, so the cast below
        // works and tests see the game's own statics; record stores live in memory, so each run
        // starts with none.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameAppBase" });
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        game = app.game;
        until("the splash hands over to the game", () -> app.display.getCurrent() == game);
        splashMillis = System.currentTimeMillis() - started;
        frames(2);
    }

    static void press(final int key) throws InterruptedException {
        hold(key);
        release(key);
    }

    static void hold(final int key) throws InterruptedException {
        display().keyPressed(key);
        frames(2);
    }

    static void release(final int key) throws InterruptedException {
        display().keyReleased(key);
        frames(2);
    }

    /** Waits about n frames of MainGame's loop. */
    static void frames(final int n) throws InterruptedException {
        // 60 ms a frame leaves a margin over Stage's 50 ms at 20 frames a second; frames(2) waits
        // 120 ms.
        Thread.sleep(n * 60L);
    }

    /** Waits up to 5 s for done. */
    static void until(final String what, final BooleanSupplier done) throws InterruptedException {
        // 100 tries of 50 ms; the check after the loop lets a late success pass and names what
        // never happened.
        for (int i = 0; i < 100 && !done.getAsBoolean(); ++i) {
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Runs change on the phone's event thread, between two frames. */
    static void onPhone(final Runnable change) throws InterruptedException {
        final boolean[] done = { false };
        // The one-element array lets the lambda report back, since a lambda may only capture
        // effectively final locals.
        app.display.callSerially(() -> {
            change.run();
            done[0] = true;
        });
        until("the phone ran the change", () -> done[0]);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    /** Back to the menu if need be, then entry 0 starts a new run at level 0. */
    static void playNewRun() throws InterruptedException {
        if (game.screen != game.menu) {
            press(-7);
            press(-6);
        }
        // Fire selects entry 0 only if the menu cursor is already there.
        press(-5);
        stage = game.stage;
        assertSame(stage, game.screen);
    }

    static void enemyAt(final int x, final int y) throws InterruptedException {
        onPhone(() -> {
            // Runs on the phone's thread so play cannot move or remove enemies while this appends
            // one; a ninth enemy would overflow the 8-slot arrays.
            stage.enemyX[stage.enemies] = x;
            stage.enemyY[stage.enemies] = y;
            ++stage.enemies;
        });
    }

    /** One life left, and an enemy on the witch. */
    static void loseTheLastLife() throws InterruptedException {
        MainGame.lives = 1;
        enemyAt(stage.witchX, stage.witchY);
        until("the buy-lives offer", () -> MainGame.state == 100);
    }

    static Field field(final Class owner, final String name) throws Exception {
        final Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
