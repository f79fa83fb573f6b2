/*
 * Runs one shooting level: keys only record the held direction or set flags, and each draw applies
 * a pending restart, advances play one step when allowed, then paints the scene and any overlay.
 * Enemies and bolts live in parallel fixed arrays of MAX slots, of which the first enemies or
 * bolts entries are live. Spawning, firing and the level timer all count play frames, so they stop
 * whenever play does.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The play screen. The witch flies while a direction key is held and fires a bolt at a steady
 * rate; enemies come in at the right edge and fly left. Lives, time, score and level are
 * MainGame's statics. Play advances once a frame, in draw, and stands still while paused or while
 * the exit question shows.
 */
public final class Stage
    extends Screen
{
    /**
     * At most 8 enemies and 8 bolts at once; while full, new ones are simply not spawned.
     */
    private static final int MAX = 8;
    private static final int SPEED = 3;
    private static final int BOLT_SPEED = 6;
    private static final int BOLT_WIDTH = 4;
    private static final int BOLT_HEIGHT = 2;
    private static final int HIT_SCORE = 100;
    // About 20 frames a second: a second of play, and a bolt every half second.
    private static final int FRAMES_PER_SECOND = 20;
    private static final int FRAMES_PER_BOLT = 10;
    private Sprite witch;
    private Sprite enemy;
    private Sprite number;
    private Sprite life;
    int witchX;
    int witchY;
    private int held;
    final int[] enemyX = new int[MAX];
    final int[] enemyY = new int[MAX];
    int enemies;
    private final int[] boltX = new int[MAX];
    private final int[] boltY = new int[MAX];
    int bolts;
    /**
     * Play frames since start(); it drives the bolt, enemy and timer rates and does not count
     * while paused.
     */
    int frames;
    private boolean bigAttackUsed;

    /**
     * The order here must match the nextSprite calls in attach, since Navigator fills the pool in
     * this order.
     */
    public Stage() {
        this.resources = new Vector();
        this.resources.addElement("/res/witch.png");
        this.resources.addElement("/res/enemy.png");
        this.resources.addElement("/res/number.png");
        this.resources.addElement("/res/life.png");
    }

    public final void attach(final MainGame game) {
        this.game = game;
        witch = game.nextSprite();
        enemy = game.nextSprite();
        number = game.nextSprite();
        life = game.nextSprite();
        MainGame.level = MainGame.levelNumber;
        MainGame.lives = MainGame.initialLives;
        MainGame.timeLeft = 150;
        MainGame.score = 10000;
        start();
    }

    /**
     * The witch at the left, no enemies or bolts, the big attack ready again.
     */
    private void start() {
        witchX = 0;
        witchY = (MainGame.height - witch.getHeight()) / 2;
        enemies = 0;
        bolts = 0;
        frames = 0;
        held = 0;
        bigAttackUsed = false;
    }

    /**
     * Hands the freeing to MainGame's pool; the Sprite fields themselves are left as they are
     * until the next attach.
     */
    public final void reset() {
        game.resetSprites();
    }

    public final void onKey(final int n) {
        // While the exit question shows, every key other than the two soft keys is ignored.
        if (MainGame.m_exit) {
            // Left soft leaves for the menu, right soft plays on.
            if (n == -6) {
                MainGame.m_exit = false;
                MainGame.inGame = false;
                game.navigator.changeScreen(this, game.menu, true);
            }
            else if (n == -7) {
                MainGame.m_exit = false;
            }
            return;
        }
        // Only left soft ends a pause; every other key, back included, is ignored.
        if (MainGame.paused) {
            if (n == -6) {
                MainGame.paused = false;
                MainGame.visible = true;
            }
            return;
        }
        switch (n) {
            case -1:
            case -2:
            case -3:
            case -4: {
                // A new direction replaces the old one: hold -4, then -1, and she flies up;
                // releasing -4 later changes nothing.
                held = n;
                return;
            }
            case -7: {
                MainGame.m_exit = true;
                return;
            }
            case '1': {
                // The big attack clears every enemy on screen, once per level.
                if (!bigAttackUsed) {
                    bigAttackUsed = true;
                    MainGame.score += enemies * HIT_SCORE;
                    enemies = 0;
                }
                return;
            }
        }
    }

    public final void onKeyReleased(final int n) {
        if (n == held) {
            held = 0;
        }
    }

    public final void draw() {
        if (MainGame.needReset) {
            // MainGame has already reset lives, level, time and score.
            MainGame.needReset = false;
            start();
        }
        if (!MainGame.visible) {
            // The pause stays set after the screen is visible again, until left soft clears it in
            // onKey.
            MainGame.paused = true;
        }
        if (!MainGame.paused && !MainGame.m_exit) {
            play();
        }
        drawScene();
        if (MainGame.m_exit) {
            game.drawExitConfirm();
        }
        else if (MainGame.paused) {
            game.drawPause();
        }
    }

    private void play() {
        // Counted before the checks below, so the first bolt leaves on play frame 10 and the first
        // enemy comes on frame 20.
        ++frames;
        switch (held) {
            case -1: witchY -= SPEED; break;
            case -2: witchY += SPEED; break;
            case -3: witchX -= SPEED; break;
            case -4: witchX += SPEED; break;
        }
        // Keeps her on screen: a 176-pixel-wide screen with a 24-pixel-wide witch keeps x in
        // 0..152.
        witchX = Math.max(0, Math.min(witchX, MainGame.width - witch.getWidth()));
        witchY = Math.max(0, Math.min(witchY, MainGame.height - witch.getHeight()));
        // A bolt starts at the witch's right edge, halfway down; with 8 already in flight, that
        // frame fires none.
        if (frames % FRAMES_PER_BOLT == 0 && bolts < MAX) {
            boltX[bolts] = witchX + witch.getWidth();
            boltY[bolts] = witchY + witch.getHeight() / 2;
            ++bolts;
        }
        if (frames % FRAMES_PER_SECOND == 0 && enemies < MAX) {
            enemyX[enemies] = MainGame.width - enemy.getWidth();
            enemyY[enemies] = game.nextInt(0, MainGame.height - enemy.getHeight());
            ++enemies;
        }
        // Walks downward because remove fills slot i with the last entry, which this loop has
        // already moved, so no entry is skipped or moved twice.
        for (int i = bolts - 1; i >= 0; --i) {
            boltX[i] += BOLT_SPEED;
            if (boltX[i] > MainGame.width) {
                bolts = remove(boltX, boltY, i, bolts);
            }
        }
        for (int i = enemies - 1; i >= 0; --i) {
            // Speed grows with level in integer steps: 2 at levels 0 and 1, 3 at 2 and 3, 4 at 4
            // and 5.
            enemyX[i] -= 2 + MainGame.level / 2;
            if (enemyX[i] < -enemy.getWidth()) {
                enemies = remove(enemyX, enemyY, i, enemies);
                continue;
            }
            for (int j = bolts - 1; j >= 0; --j) {
                if (touches(enemyX[i], enemyY[i], enemy, boltX[j], boltY[j], BOLT_WIDTH, BOLT_HEIGHT)) {
                    bolts = remove(boltX, boltY, j, bolts);
                    enemies = remove(enemyX, enemyY, i, enemies);
                    MainGame.score += HIT_SCORE;
                    // Enemy i is gone, and its slot now holds an enemy this loop has already
                    // handled, so no more bolts are tested against it.
                    break;
                }
            }
        }
        // Tested after all moves and hits, so an enemy shot this frame cannot also cost a life.
        for (int i = enemies - 1; i >= 0; --i) {
            if (touches(enemyX[i], enemyY[i], enemy, witchX, witchY, witch.getWidth(), witch.getHeight())) {
                // A touch costs a life and clears the enemies; the last life opens the offer.
                enemies = 0;
                if (--MainGame.lives <= 0) {
                    MainGame.lives = 0;
                    MainGame.state = 100;
                }
                break;
            }
        }
        // The && means time falls only on every 20th play frame, so a level of 150 lasts 3000 play
        // frames, about 150 s at 20 frames a second.
        if (frames % FRAMES_PER_SECOND == 0 && --MainGame.timeLeft <= 0) {
            ++MainGame.level;
            MainGame.timeLeft = 150;
            bigAttackUsed = false;
        }
    }

    /**
     * Moves the last of count entries into slot i and returns the new count.
     */
    private static int remove(final int[] xs, final int[] ys, final int i, final int count) {
        // The order of entries is not kept; with i equal to count - 1 the entry copies onto
        // itself. count must be at least 1.
        xs[i] = xs[count - 1];
        ys[i] = ys[count - 1];
        return count - 1;
    }

    private static boolean touches(final int x, final int y, final Sprite sprite, final int x2, final int y2, final int w2, final int h2) {
        // Strict comparisons, so boxes that only share an edge do not touch: an enemy at x 100
        // that is 20 wide misses a bolt at x 120.
        return x < x2 + w2 && x2 < x + sprite.getWidth() && y < y2 + h2 && y2 < y + sprite.getHeight();
    }

    private void drawScene() {
        final Graphics g = game.g;
        g.setColor(0, 0, 64);
        g.fillRect(0, 0, MainGame.width, MainGame.height);
        game.drawSprite(witchX, witchY, witch.getWidth(), witch.getHeight(), 0, 0, witch);
        for (int i = 0; i < enemies; ++i) {
            game.drawSprite(enemyX[i], enemyY[i], enemy.getWidth(), enemy.getHeight(), 0, 0, enemy);
        }
        g.setColor(255, 255, 0);
        for (int i = 0; i < bolts; ++i) {
            g.fillRect(boltX[i], boltY[i], BOLT_WIDTH, BOLT_HEIGHT);
        }
        // The black end of the time bar is the spent part.
        game.drawStatusBar(4, 2, 120, 5, 120 * (150 - MainGame.timeLeft) / 150, life, number);
    }
}
