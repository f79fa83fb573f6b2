/*
 * Starts a new run before each test and checks play through Stage's package fields, changing the
 * enemy arrays only through onPhone. Timed waits rest on Stage's rates: a bolt every 10 play
 * frames, and an enemy and one tick of timeLeft every 20.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Play, the big attack, back during play and pause, and the rules play rests on.
 */
public class StageTest
    extends PhoneTest
{
    @Before
    public void newRun() throws Exception {
        playNewRun();
    }

    @Test
    public void witchFliesWithTheKeysStaysOnScreenAndShoots() throws Exception {
        final int y = stage.witchY;
        hold(-4);
        // About seven frames with the right key held move her right; after release she stays put,
        // since she moves only while a key is held.
        frames(5);
        release(-4);
        final int x = stage.witchX;
        assertTrue(x > 0);
        frames(3);
        assertEquals(x, stage.witchX);
        assertTrue(y > 0);
        // Key 2 must also fly her up, and while it is still held she stays at the top edge.
        hold('2');
        until("up to the top edge", () -> stage.witchY == 0);
        frames(3);
        release('2');
        assertEquals(0, stage.witchY);
        until("a bolt leaves her", () -> stage.bolts > 0);
        until("enemies come", () -> stage.enemies > 0);
    }

    @Test
    public void boltHitRemovesTheEnemyAndScores() throws Exception {
        // 10100 is the starting 10000 plus one 100-point hit.
        enemyAt(100, stage.witchY + 2);
        until("the bolt meets the enemy", () -> MainGame.score >= 10100);
        assertEquals("it never reached her", 3, MainGame.lives);
    }

    @Test
    public void bigAttackClearsEveryEnemyOncePerLevel() throws Exception {
        // Clears the enemies spawned so far, so that exactly the two placed below count: 2 x 100 =
        // 200.
        onPhone(() -> stage.enemies = 0);
        enemyAt(120, 0);
        enemyAt(110, 100);
        final int score = MainGame.score;
        press('1');
        assertEquals(0, stage.enemies);
        assertEquals(score + 200, MainGame.score);
        enemyAt(120, 0);
        // A second use in the same level does nothing.
        press('1');
        assertEquals(1, stage.enemies);
        // The next tick raises the level and makes the big attack ready again.
        MainGame.timeLeft = 1;
        until("the next level", () -> MainGame.level == 1);
        onPhone(() -> stage.enemies = 0);
        enemyAt(120, 0);
        press('1');
        assertEquals(0, stage.enemies);
    }

    @Test
    public void touchCostsALifeAndTheLastOneOpensTheOffer() throws Exception {
        // First touch: lives go from 3 to 2, and every enemy is cleared.
        enemyAt(stage.witchX, stage.witchY);
        until("a life lost", () -> MainGame.lives == 2);
        assertEquals(0, stage.enemies);
        loseTheLastLife();
        assertEquals(0, MainGame.lives);
        press(-7);
        assertEquals(-99, MainGame.state);
    }

    @Test
    public void timeRunningOutRaisesTheLevel() throws Exception {
        // Waits for the first tick, so the loop is known to be counting time.
        until("a second of play", () -> MainGame.timeLeft < 150);
        MainGame.timeLeft = 1;
        until("the next level", () -> MainGame.level == 1);
        assertEquals(150, MainGame.timeLeft);
    }

    @Test
    public void needResetRestartsTheRun() throws Exception {
        hold(-4);
        frames(3);
        release(-4);
        enemyAt(120, 0);
        // Level is set here because draw's restart relies on MainGame to reset lives, level, time
        // and score.
        MainGame.level = 0;
        MainGame.needReset = true;
        until("the run restarts", () -> !MainGame.needReset);
        assertEquals(0, stage.witchX);
        assertEquals(0, stage.enemies);
    }

    @Test
    public void backAsksThenPlaysOnOrGoesToTheMenu() throws Exception {
        press(-7);
        assertTrue(MainGame.m_exit);
        final int frames = stage.frames;
        frames(3);
        // Play frames stop while the exit question shows.
        assertEquals(frames, stage.frames);
        // Back again answers no.
        press(-7);
        assertFalse(MainGame.m_exit);
        until("play goes on", () -> stage.frames > frames);
        press(-7);
        press(-6);
        assertSame(game.menu, game.screen);
        assertFalse(MainGame.inGame);
        assertFalse(MainGame.m_exit);
    }

    @Test
    public void hidingPausesUntilLeftSoft() throws Exception {
        // After hideNotify the next draw sets paused; back is ignored then, and only left soft
        // resumes play and sets visible again.
        onPhone(() -> game.hideNotify());
        until("paused", () -> MainGame.paused);
        final int frames = stage.frames;
        frames(3);
        assertEquals(frames, stage.frames);
        press(-7);
        assertFalse(MainGame.m_exit);
        press(-6);
        assertFalse(MainGame.paused);
        assertTrue(MainGame.visible);
        until("play goes on", () -> stage.frames > frames);
    }
}
