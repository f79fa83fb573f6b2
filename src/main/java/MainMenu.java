/*
 * Runs the title menu. Direction keys move the selection with wrap-around or scroll the help text,
 * and confirm acts on the selected item. Items 0 and 1 start play on the game's stage through the
 * navigator and stamp idleStartTime, 2 and 3 switch to text pages drawn by the game's
 * drawTextList, and 4 asks the game to exit. draw shows the background with one frame of a
 * five-frame cursor strip chosen by selected.
 */
import java.util.Vector;

/**
 * Menu with five entries, 0 to 4. showList true shows the list; false shows the help page (item
 * 2) or the about page (item 3).
 */
public final class MainMenu
    extends Screen
{
    private Sprite background;
    /**
     * A vertical strip of five equal-height frames, one per item.
     */
    private Sprite cursor;
    public static int selected;
    /**
     * Fixed y of the cursor row, 95.
     */
    private static int menuY;
    /**
     * Index of the first help line shown; being static, it keeps its value across visits to the
     * help page.
     */
    private static int textScroll;
    boolean showList;
    private static String[] helpText;
    public static final String[] aboutText;

    public MainMenu() {
        this.background = null;
        this.cursor = null;
        this.showList = true;
        this.resources = new Vector();
        this.resources.addElement("/res/menu.png");
        this.resources.addElement("/res/start.png");
    }

    /**
     * Returns to the list with item 0 selected and takes the next two sprites from the game's
     * pool, the background first.
     */
    public final void attach(final MainGame game) {
        this.game = game;
        selected = 0;
        showList = true;
        background = this.game.nextSprite();
        cursor = this.game.nextSprite();
    }

    public final void reset() {
        if (game != null) game.resetSprites();
    }

    public final void onKey(final int n) {
        switch (n) {
            case -3:
            case -1: {
                if (this.showList) {
                    selected--;
                    if (selected < 0) {
                        selected = 4;
                    }
                    return;
                }
                if (MainMenu.selected == 2) {
                    --MainMenu.textScroll;
                    if (MainMenu.textScroll <= 0) {
                        MainMenu.textScroll = 0;
                    }
                }
                return;
            }
            // Down and right move to the next item, wrapping from 4 to 0; on the help page they
            // scroll down.
            case -2:
            case -4: {
                if (this.showList) {
                    ++selected;
                    if (selected > 4) {
                        selected = 0;
                    }
                    return;
                }
                if (MainMenu.selected == 2) {
                    ++MainMenu.textScroll;
                    // Help has 27 lines, so scrolling past index 26 wraps back to the top.
                    if (MainMenu.textScroll > helpText.length - 1) {
                        MainMenu.textScroll = 0;
                        return;
                    }
                }
                return;
            }
            case -6:
            case -5: {
                // On the help or about page, confirm only returns to the list with item 0
                // selected.
                if (!this.showList) {
                    selected = 0;
                    this.showList = true;
                    return;
                }
                switch (selected) {
                    case 0: {
                        // The start items stamp idleStartTime, which the game loop uses to open
                        // the purchase dialog 20 seconds into play.
                        this.game.idleStartTime = System.currentTimeMillis();
                        MainGame.inGame = true;
                        MainGame.levelNumber = 0;
                        this.game.navigator.changeScreen(this, this.game.stage, true);
                        return;
                    }
                    case 1: {
                        this.game.idleStartTime = System.currentTimeMillis();
                        MainGame.inGame = true;
                        MainGame.levelNumber = 0;
                        this.game.navigator.changeScreen(this, this.game.stage, true);
                        return;
                    }
                    case 2: {
                        this.showList = false;
                        return;
                    }
                    case 3: {
                        this.showList = false;
                        return;
                    }
                    case 4: {
                        this.game.requestExit();
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Key releases have no effect on the menu.
     */
    public final void onKeyReleased(final int n) {
    }

    public final void draw() {
        if (this.showList) {
            this.drawMainMenu();
            return;
        }
        switch (selected) {
            case 2: {
                this.drawText(true);
                break;
            }
            case 3: {
                this.drawText(false);
                break;
            }
        }
    }

    private void drawText(final boolean help) {
        String[] array;
        int start;
        if (help) {
            array = MainMenu.helpText;
            start = MainMenu.textScroll;
        }
        else {
            array = MainMenu.aboutText;
            start = 0;
        }
        this.game.drawTextList(array, start);
    }

    private void drawMainMenu() {
        this.game.drawSprite(0, 0, this.background.getWidth(), this.background.getHeight(), 0, 0, this.background);
        this.drawCursor();
    }

    private void drawCursor() {
        // Shows frame selected of the strip: with a 100 px tall strip each frame is 20 px, and
        // item 3 is read from y 60.
        this.game.drawSprite((MainGame.width - this.cursor.getWidth()) / 2, MainMenu.menuY, this.cursor.getWidth(), this.cursor.getHeight() / 5, 0, MainMenu.selected * (this.cursor.getHeight() / 5), this.cursor);
    }

    static {
        MainMenu.menuY = 95;
        MainMenu.textScroll = 0;
        MainMenu.helpText = new String[] { "", "游戏说明",
                "邪恶的魔法师把小巫",
                "女的外婆抓走了.威胁",
                "老巫婆要她交出能看",
                "到未来世界的水晶球,",
                "老巫婆知道水晶球一",
                "但被企图占据世界的",
                "魔法师拿走将会有灾",
                "难来临,秘密的把水晶",
                "球藏在外孙女的枕头",
                "底下,聪明的小巫女知",
                "道外婆被魔法师抓走",
                "后,愤怒的骑上外婆的",
                "飞行扫把,一定要给邪",
                "恶的魔法师一点颜色",
                "瞧瞧,小巫师能否打败", "邪恶的魔法师呢?",
                "", "操作说明", "２键(或上键)和８键",
                "(或下键): 上下移动", "４键(或左键)和６键",
                "(或右键): 左右移动", "1键: 发大招",
                "左软键: 确认", "右软键: 返回" };
        // About page lines, always shown from the first line.
        aboutText = new String[] { "", "", "游戏名称:野蛮魔女", "", "版本号: V1.0.0", "", "", "" };
    }
}
