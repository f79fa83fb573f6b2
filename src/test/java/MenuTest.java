/*
 * Checks MainMenu's static cursor and MainGame's current screen after each key sent through
 * PhoneTest; all tests share the one MIDlet started for the class.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start, the menu's cursor, starting play, help and about.
 */
public class MenuTest
    extends PhoneTest
{
    @Test
    public void startShowsTheSplashTwiceThenTheMenu() throws Exception {
        // splashMillis also includes emulator start-up, so this is only a lower bound.
        assertTrue("two splash images of 1.5 s: " + splashMillis, splashMillis >= 3000);
        assertSame(game.menu, game.screen);
        assertEquals(0, MainMenu.selected);
        assertTrue(game.menu.showList);
    }

    @Test
    public void cursorMovesOverTheFiveEntriesAndWraps() throws Exception {
        // Trace: up from 0 wraps to 4 and down wraps back to 0, then 8 and 6 step down to 2, 2 and
        // 4 step up to 0, -3 wraps up to 4, and -4 wraps down to 0.
        press(-1);
        assertEquals(4, MainMenu.selected);
        press(-2);
        assertEquals(0, MainMenu.selected);
        press('8');
        press('6');
        assertEquals(2, MainMenu.selected);
        press('2');
        press('4');
        press(-3);
        assertEquals(4, MainMenu.selected);
        press(-4);
        assertEquals(0, MainMenu.selected);
    }

    @Test
    public void entriesZeroAndOneStartPlayAtLevelZero() throws Exception {
        for (int entry = 0; entry < 2; ++entry) {
            // A levelNumber of 5 must not carry into a run started from these entries.
            MainGame.levelNumber = 5;
            final long before = System.currentTimeMillis();
            if (entry == 1) {
                press(-2);
            }
            // Entry 0 is chosen with left soft, entry 1 with fire.
            press(entry == 0 ? -6 : -5);
            assertSame(game.stage, game.screen);
            assertTrue(MainGame.inGame);
            assertEquals(0, MainGame.level);
            assertTrue(game.idleStartTime >= before);
            // Back asks to leave, and left soft answers yes, returning to the menu.
            press(-7);
            press(-6);
            assertSame(game.menu, game.screen);
        }
    }

    @Test
    public void helpScrollsStopsAtTheTopWrapsPastTheEndAndGoesBack() throws Exception {
        press(-2);
        press(-2);
        press(-5);
        assertFalse(game.menu.showList);
        // Up at the top of the help text stays at 0; 8 scrolls down one line.
        press(-1);
        assertEquals(0, field(MainMenu.class, "textScroll").get(null));
        press('8');
        assertEquals(1, field(MainMenu.class, "textScroll").get(null));
        final int last = ((String[]) field(MainMenu.class, "helpText").get(null)).length - 1;
        // Jumps straight to the last line instead of pressing through the whole text.
        field(MainMenu.class, "textScroll").set(null, last);
        press(-2);
        assertEquals(0, field(MainMenu.class, "textScroll").get(null));
        press(-5);
        assertTrue(game.menu.showList);
        assertEquals(0, MainMenu.selected);
    }

    @Test
    public void aboutShowsAndGoesBack() throws Exception {
        press(-1);
        press(-1);
        press(-6);
        assertFalse(game.menu.showList);
        assertEquals(3, MainMenu.selected);
        press(-6);
        assertTrue(game.menu.showList);
    }
}
