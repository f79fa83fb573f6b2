/*
 * Runs the game canvas and the SMS purchase dialogs on top of it. A thread started by resume calls
 * frame about every 50 ms. The repaint then either hands the Graphics to the current Screen or
 * draws the dialog page chosen by the static state field. keyPressed moves between dialog pages
 * and otherwise forwards mapped key codes to the Screen, while the run loop does the actual
 * sending once msgStep becomes 4 or buyingLife is set. Screens draw through helpers such as
 * drawSprite and drawBar, which work only while paint has set g, and they take images from a
 * 25-slot Sprite pool.
 */
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class MainGame
    extends GameCanvas
    implements Runnable, CommandListener
{
    public  static int lives = 0;
    public static int score = 10000;
    /**
     * Selects what paint and keyPressed handle: -99 is normal play, 100 to 103 are the buy-life
     * pages (offer, sending, failed, succeeded) and 200 is the full-version dialog whose page is
     * msgStep.
     */
    public static int state = -99;
    /**
     * While true, the run loop sends the buy-life message on its next pass, and it keeps looping
     * even if thread no longer refers to it.
     */
    public static boolean buyingLife = false;
    static boolean bought = false;
    /**
     * msgType 2 is the only dialog type handled; msgStep 1 is the offer, 2 success, 3 failure and
     * 4 sending, with -1 before any dialog is set.
     */
    private short msgType = -1;
    private short msgStep = -1;
    /**
     * Counts confirmed sends; the purchase completes when it reaches totalSms, and each message
     * needs its own confirm press.
     */
    private byte sentCount = 0;
    private byte totalSms = 3;
    private boolean sending;
    public static boolean active = false;
    public static int initialLives = 3;
    public static int runBonus = 0;
    public static int level = 0;
    public static int levelNumber;
    public static int mapW = -16;
    public static int mapH = -8;
    public static int timeLeft;
    public static boolean inGame;
    public static boolean paused;
    public static boolean dead = false;
    public static boolean visible = true;
    public static boolean needReset;
    public static boolean m_exit;
    public static boolean soundMute = false;
    GameAppBase app;
    /**
     * Set only while a normal-state paint runs Screen.draw, so the drawing helpers have a target
     * only during that call.
     */
    public Graphics g = null;
    public Graphics gr = null;
    short spriteIndex = 0;
    short spritesCount = 0;
    Sprite[] sprites;
    public Screen screen = null;
    Thread thread = null;
    /**
     * paused_time keeps the elapsed milliseconds at pause, and resume rebases start_time so that
     * elapsed time skips the paused span.
     */
    private long paused_time;
    private long start_time;
    static int width;
    static int height;
    Stage stage = null;
    MainMenu menu = null;
    Navigator navigator = null;
    boolean isHide = false;
    private Random random = new Random();
    boolean quitRequested = false;
    /**
     * Set by the menu when play starts and -1 until then; run opens the purchase dialog from it 20
     * seconds later.
     */
    long idleStartTime = -1;
    /**
     * Returns a value from min to max inclusive; for min=1, max=6 the modulus is 6, giving 1 to 6.
     */
    public final int nextInt(final int min, final int max) {
        int value;
        if ((value = this.random.nextInt()) < 0) {
            value = -value;
        }
        return value % (max + 1 - min) + min;
    }

    /**
     * Fixes the canvas at 128x128 and fills the sprite pool before any Screen asks for a sprite.
     * The navigator gets the game before it is asked to show the menu.
     */
    public MainGame(GameAppBase app) {
        super(false);
        this.setFullScreenMode(true);
        this.app = app;
        height = 128;
        width = 128;
        sprites = new Sprite[25];
        for (int i= (sprites.length)-1; i >= 0; --i) {
            sprites[i] = new Sprite();
        }
        stage = new Stage();
        menu = new MainMenu();
        navigator = new Navigator();
        navigator.setGame(this);
        navigator.changeScreen(null, menu, false);

    }

    /**
     * Clears every pooled sprite and rewinds both counters, so the next addSprite fills slot 0 and
     * nextSprite restarts at slot 0.
     */
    protected final void resetSprites() {
        for (int i= (sprites.length)-1; i >= 0; --i)
            sprites[i].clear();
        spritesCount = 0;
        spriteIndex = 0;
    }

    /**
     * Loads into the first unused slot; loads between resets must stay within the 25 slots of the
     * pool.
     */
    protected final Sprite addSprite(final String path) {
        sprites[spritesCount].load(path);
        ++spritesCount;
        return sprites[spritesCount-1];
    }

    /**
     * Cycles through spritesCount + 1 slots: with spritesCount 2, successive calls return slots 0,
     * 1, 2, then 0 again.
     */
    protected final Sprite nextSprite() {
        ++spriteIndex;
        if (spriteIndex > spritesCount + 1) spriteIndex = 1;
        return sprites[spriteIndex - 1];
    }

    protected final Sprite getSprite(final int index) {
        if (index >= 0 && index < 25) return sprites[index];
        return null;
    }

    /**
     * Every path leaves visible false, and isHide records that the canvas has been hidden at least
     * once.
     */
    protected final void hideNotify() {
        visible = false;
        repaint();
        if (isHide) {
            visible = false;
            if (screen.equals(stage) && !m_exit) {
                visible = false;
            }
        }
        isHide = true;
        repaint();
    }

    // Three nested yellow outlines around the given rectangle
    private static void drawRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(16776960);
        for (int i = 1; i <= 3; ++i) {
            // Outline i sits i px outside the rectangle; for (2,10,118,110) the outermost outline
            // is (-1,7,124,116).
            g.drawRect(x - i, y - i, w + i * 2, h + i * 2);
        }
    }

    /**
     * Only the default branch lets the current Screen draw. It sets g for the length of that call,
     * so drawSprite and the other helpers do nothing during dialog pages.
     */
    public final void paint(final Graphics gr) {
        this.gr = gr;
        if(state == 200 ){
            gr.setColor(0x00000000);
            gr.fillRect(2 , 10 , 119 , 111);
            // drawRect leaves the colour yellow, so the dialog text below is yellow on the black
            // box.
            drawRect(gr, 2 ,10 , 118 , 110);
            switch(msgStep){
                case 1:
                    switch(msgType){
                        case 2:
                            gr.drawString("发短信购买永久权限",8, 15 , 0 );
                            // totalSms * 1 gives the price in yuan, 3 for three messages.
                            gr.drawString("资费:"+totalSms * 1 + "元," +"分3条 " ,8, 35 , 0 );
                            gr.drawString("短信发送 ",8, 55 , 0 );
                            // The progress line appears only after at least one message has gone
                            // out.
                            if(sentCount > 0){
                                gr.drawString("("+sentCount + "条成功/"+"共" +totalSms+"条)" , 15 , 75 , 0);
                            }
                            break;
                    }
                    // Soft-key labels for confirm and back; keyPressed acts on the matching keys
                    // only on page 1.
                    gr.drawString("发送" ,10 , 105 , 0 );
                    gr.drawString("返回" , 82 , 105 , 0 );
                    break;
                case 2:
                    gr.drawString("发送短信成功!" ,20 , 50 , 0 );
                    gr.drawString("返回游戏" , 65 , 105 , 0 );
                    break;
                case 3:
                    gr.drawString("发送短信失败" ,20 , 50 , 0 );
                    gr.drawString("返回" , 80 , 105 , 0 );
                    break;
                case 4:
                    gr.drawString("正在发送短信" ,20 , 50 , 0 );
                    break;
                default:
                    break;
            }
        }
        else if(state == 100){
            gr.setColor(0);
			// The state 100 to 103 pages clear the whole screen; anchor 20 is TOP|LEFT, so
			// soft-key labels start 30 px above the bottom edge.
			gr.fillRect(0, 0, this.width, this.height);
            gr.setColor(0xFFFFFF);
            gr.drawString("发短信购买主角", 20 , 20, 20);
            gr.drawString("生命继续游戏,", 20 , 50, 20);
            gr.drawString("1元钱4条生命!", 20 , 80, 20);
            gr.drawString("发送", 2 , this.height - 20 - 10 , 20);
            gr.drawString("返回", this.width - 40 - 2 , this.height - 20 - 10 , 20);                    
        }
        else if(state == 101){
            gr.setColor(0);
			gr.fillRect(0, 0, this.width, this.height);
            gr.setColor(0xFFFFFF);
            gr.drawString("正在发送", 20 , 20, 20);
            gr.drawString("请稍后!", 20 , 50, 20);
        }
        else if(state == 102){
            gr.setColor(0);
			gr.fillRect(0, 0, this.width, this.height);
            gr.setColor(0xFFFFFF);
            gr.drawString("短信发送失败,", 20 , 20, 20);
            gr.drawString("请返回!", 20 , 50, 20);
            gr.drawString("返回", this.width - 40 - 2 , this.height - 20 - 10, 20);
        }
        else if(state == 103){
            gr.setColor(0);
			gr.fillRect(0, 0, this.width, this.height);
            gr.setColor(0xFFFFFF);
            gr.drawString("短信发送成功", 20 , 20, 20);
            gr.drawString("按任意键继续", 30 , this.height - 20 - 30, 20);
        }
        else{
            this.g = gr;
            this.screen.draw();
            this.g = null;
        }
    }

    /**
     * Rebases start_time and starts a fresh loop thread. For example, paused_time 5000 at time
     * 20000 gives start_time 15000.
     */
    public final void resume() {
        this.start_time = System.currentTimeMillis() - this.paused_time;
        (this.thread = new Thread(this)).start();
    }

    /**
     * Clearing thread makes the running loop leave on its next pass, unless buyingLife is set.
     */
    private void pause() {
        this.paused_time = System.currentTimeMillis() - this.start_time;
        this.thread = null;
    }

    /**
     * Only sets a flag; frame ends the app after the next full repaint.
     */
    public final void requestExit() {
        quitRequested = true;
    }

    /**
     * serviceRepaints blocks until paint has run, so a quit request is acted on after a complete
     * frame, and pause stops the loop before the app is destroyed.
     */
    private void frame() {
        if ( this.screen == null ) {
            return;
        }
        this.repaint( 0 , 0 , this.width, this.height );
        this.serviceRepaints();
        if ( this.quitRequested )
        {
            this.pause();
            this.app.notifyDestroyed (  );
        }
    }

    /**
     * Draws a w x h window of the image, taken from offset (srcX, srcY), at (x, y) by clipping and
     * shifting the image. The clip is restored to the full screen afterwards.
     */
    public final void drawSprite(final int x, final int y, final int w, final int h, final int srcX, final int srcY, final Sprite sprite) {
        if (sprite.image != null && this.g != null) {
            this.g.setClip(x, y, w, h);
            this.g.drawImage(sprite.image, x - srcX, y - srcY, 20);
            this.g.setClip(0, 0, this.width, this.height);
        }
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // OK maps to the confirm code -6; every other command maps to back (-7).
        this.screen.onKey(command.getCommandType() == Command.OK ? -6 : -7);
    }

    /**
     * Dialog states only change state or msgStep and repaint, leaving the sending to run; every
     * other state passes the mapped key to the current Screen.
     */
    protected final void keyPressed(final int n) {
        if(state == 200){
            // Back on the offer page resets the game, back after success marks the purchase as
            // bought, and back after failure returns to the offer.
            if(n == -7 || n == -22){
                switch(msgType){
                    case 2:
                        switch(msgStep){
                          case 1:
                          resetGame();
                          state = -99;
                          break;
                        case 2:
                          this.bought = true;
                          state = -99;
                          break;
                        case 3:
                          this.msgStep = 1;
                          this.repaint();
                          break;
                        }
                    break;
                }
            }
            else if((n == -6 || n == -21 ) && this.msgStep == 1){
                switch(this.msgType){
                    case 2:
                    this.msgStep = 4;
                    this.repaint();
                    break;
                }
                this.repaint();
            }
        }
        else if (state == 100) {
            // Confirm hands the send to run through buyingLife and shows the sending page.
            if (n == -6) {
                state = 101;
                this.buyingLife = true;
                this.repaint();
            } else if (n == -7) {
				System.out.println("3333333");
                state = -99;
                this.buyingLife = false;
                this.needReset = true;
                this.lives = 3;
                this.level = 0;
                this.timeLeft = 150;
                this.score = 10000;
                Storage.save("game",Storage.encode(3,this.level,this.timeLeft,this.score));
            }
        }else if (state == 102) {
            if (n == -7) {
                 state = 100;
                 this.repaint();
            }
        } else if (state == 101) {
        } else {
            this.screen.onKey(mapKey(n));
        }
    }
    /**
     * Releases reach the Screen in every state, including while a dialog is shown.
     */
    protected final void keyReleased( final int n )
    {
    	this.screen.onKeyReleased(mapKey(n));
    }
    // Maps the digit keys 2/4/6/8 onto the matching direction key codes
    private static int mapKey( int n )
    {
    	System.out.println(n);
        switch(n)
        {
          case -7:
	        return -7;
	      case -6:
	        return -6;
	      case -4:
	      case '6':
	        return -4;
	      case -3:
	      case '4':
	        return -3;
	      case -2:
	      case '8':
	        return -2;
	      case -1:
	      case '2':
	        return -1;
        }
        // Soft-key codes and codes with no mapping come back unchanged.
        return n;
    }
    /**
     * Sets the same values as declining the buy-life offer in keyPressed, but does not save them.
     */
    private static void resetGame() {
        state = -99;
        buyingLife = false;
        needReset = true;
        lives = 3;
        level = 0;
        timeLeft = 150;
        score = 10000;
    }

    private void setMsgState(final short msgType, final short msgStep) {
        this.msgType = msgType;
        this.msgStep = msgStep;
    }

    /**
     * Each pass does one of four things: opens the purchase dialog inside the 20 to 21 second
     * window, sends one purchase message, sends the buy-life message, or draws a frame and waits.
     * The loop ends when thread is replaced or cleared with no buy-life send pending, or when the
     * wait is interrupted.
     */
    public final void run() {
        final Thread currentThread = Thread.currentThread();
        try {
            while (true) {
                if (currentThread != thread && !buyingLife) {
                    break;
                }
                // Between 20 and 21 seconds into the game, offer the full version unless it is already bought
                if (idleStartTime == -1 || System.currentTimeMillis() - idleStartTime <= 20000 || System.currentTimeMillis() - idleStartTime >= 21000 || !screen.equals(stage)) {
                    // A failed send leaves sentCount as it was and returns to the offer page for
                    // another confirm. With sentCount 2, a success makes it 3, equal to totalSms,
                    // so the page moves to success and the purchase is stored.
                    if (state == 200 && this.msgStep == 4) {
                        // The message carries its position in the series, "(1/3)" for the first
                        // send.
                        this.sending = sendSms("+8610000000", "GK 0000 YMM-8 BuyPurviewForGameOfYMMV(" + (sentCount + 1) + "/" + totalSms + ") SEK300 6");
                        if (this.sending) {
                            ++sentCount;
                            this.sending = false;
                        }
                        if (this.sentCount < this.totalSms) {
                            this.msgStep = 1;
                        } else {
                            this.msgStep = 2;
                            Storage.savePurchase();
                        }
                        this.repaint();
                    }else if (this.buyingLife) {
                        try {
                            boolean bSend;
                            System.out.println("ok::"+(bSend = sendSms("+8610000000", "GK 0000 YMM-8 BuyLifeOfYMMV SEK300 6")));
                            // Success restores 3 lives and a 150 timer and returns to play;
                            // failure shows the offer page again.
                            if (bSend) {
                                this.buyingLife = false;
                                this.lives = 3;
                                this.timeLeft = 150;
                                state = -99;
                            } else {
                                state = 100;
                                this.buyingLife = false;
                                this.repaint();
                            }
                        } catch (Exception ex) {
                        	System.out.println("runn:::"+ex.toString());
                        }
                    } else {
                        final long currentTimeMillis = System.currentTimeMillis();
                        frame();
                        final long n2;
                        // Paces frames to 50 ms: a frame that took 12 ms is followed by a 38 ms
                        // wait, and a longer frame only yields.
                        if ((n2 = System.currentTimeMillis() - currentTimeMillis) < 50L) {
                            synchronized (this) {
                                this.wait(50L - n2);
                            }
                        } else {
                            Thread.yield();
                        }
                    }
                } else {
                    // Passes inside the window skip frame; if storage has no purchase, the dialog
                    // set here is drawn by the first frame after 21 seconds.
                    if (!this.bought) {
                        this.bought = Storage.isPurchased();
                        if (!this.bought) {
                            state = 200;
                            this.setMsgState((short)2, (short)1);
                        }
                    }
                    continue;
                }
            }
        } catch (InterruptedException ex2) {}
    }
    
    /**
     * Returns true only when opening, sending and closing all succeed; a connection that never
     * opened gives false.
     */
    private static boolean sendSms(final String str, final String string) {
        MessageConnection open = null;
        boolean b = true;
        try {
            final String str2 = "sms://" + str;
            open = (MessageConnection)Connector.open(str2);
            final TextMessage textMessage;
            (textMessage = (TextMessage)open.newMessage("text")).setAddress(str2);
            textMessage.setPayloadText(string);
            open.send(textMessage);
        }
        catch (Throwable t) {
            b = false;
        }
        if (open != null) {
            try {
                open.close();
                return b;
            }
            catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Uses g, so it works only from a Screen's draw. The question is centred by subtracting half
     * its measured width, and the soft-key labels sit 40 px above the bottom.
     */
    public final void drawExitConfirm() {
        final Font defaultFont = Font.getDefaultFont();
        this.g.setColor(255, 0, 0);
        this.g.drawString("确定返回主菜单么？", this.width / 2 - defaultFont.stringWidth("确定返回主菜单么？") / 2, this.height / 2, 20);
        this.g.drawString("确定", 0, this.height - 40, 20);
        this.g.drawString("取消", this.width - defaultFont.stringWidth("取消"), this.height - 40, 20);
    }

    /**
     * Centres each line by half its measured width, in red, from inside a Screen's draw.
     */
    public final void drawPause() {
        final Font defaultFont = Font.getDefaultFont();
        this.g.setColor(255, 0, 0);
        this.g.drawString("暂停游戏", this.width / 2 - defaultFont.stringWidth("暂停游戏") / 2, this.height / 2, 20);
        this.g.drawString("按左软键开始游戏", this.width / 2 - defaultFont.stringWidth("按右软键开始游戏") / 2, this.height / 2 + 18, 20);
    }

    /**
     * Draws lines starting at index line. A start below 0 or past the end falls back to 0. With a
     * 16 px font, rows is 8 and up to 9 lines are drawn; the 23 px bar at the bottom covers the
     * lowest rows.
     */
    public final void drawTextList(final String[] array, int line) {
        final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.g.setFont(font);
        final int lineHeight = font.getHeight();
        final int rows = this.width / lineHeight;
        this.g.setColor(255, 255, 255);
        this.g.fillRect(0, 0, this.width, this.height);
        this.g.setColor(0, 0, 0);
        int first;
        if ((first = line) < 0) {
            first = 0;
        }
        if (first >= array.length) {
            first = 0;
        }
        line = first;
        while (line < array.length && line - first <= rows) {
            this.g.drawString(array[line], this.width / 2 - font.stringWidth(array[line]) / 2, (line - first) * lineHeight, 20);
            ++line;
        }
        this.g.setColor(0);
        this.g.fillRect(0, this.height - 23, this.width, 23);
        this.g.setColor(255, 12, 196);
        this.g.drawString("确定", 0, this.height - 20, 20);
    }

    /**
     * Reads digits from a strip of ten equal glyphs, 0 to 9. Value 305 on an 80 px strip gives
     * glyph width 8, source x 24, 0 and 40, drawn at x, x+8 and x+16; zero or negative values draw
     * nothing.
     */
    final void drawNumber(final int x, final int y, final int value, final Sprite sprite) {
        final int glyphW = sprite.getWidth() / 10;
        final int glyphH = sprite.getHeight();
        if (value > 0) {
            for (int j = 0; j < String.valueOf(value).length(); ++j) {
                this.drawSprite(x + j * glyphW, y, glyphW, glyphH, Integer.parseInt(String.valueOf(value).substring(j, j + 1)) * glyphW, 0, sprite);
            }
        }
    }

    /**
     * Centres the score at the bottom: 10000 with 8 px glyphs starts at 64 - 20 = 44, and it is
     * drawn 5 px above the glyph-height line.
     */
    private void drawScore(final Sprite sprite) {
        final int glyphW = sprite.getWidth() / 10;
        final int glyphH = sprite.getHeight();
        final int x = this.width / 2 - String.valueOf(MainGame.score).length() * glyphW / 2;
        final int y = this.height - glyphH;
        if (MainGame.score > 0) {
            for (int i = 0; i < String.valueOf(MainGame.score).length(); ++i) {
                this.drawSprite(x + i * glyphW, y - 5, glyphW, glyphH, Integer.parseInt(String.valueOf(MainGame.score).substring(i, i + 1)) * glyphW, 0, sprite);
            }
        }
    }

    /**
     * White 1 px border, then red, orange and yellow thirds; the black block, spent px wide, at the
     * right end covers the spent part. For w=60, red spans 0-20 and orange 20-40.
     */
    public final void drawBar(final int x, final int y, final int w, final int h, final int spent) {
        this.g.setColor(255, 255, 255);
        this.g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, 5, 5);
        this.g.setColor(0, 0, 0);
        this.g.fillRoundRect(x, y, w, h, 5, 5);
        this.g.setColor(247, 183, 0);
        this.g.fillRoundRect(x, y, w, h, 5, 5);
        this.g.setColor(247, 119, 0);
        this.g.fillRoundRect(x, y, w * 2 / 3, h, 5, 5);
        this.g.setColor(247, 0, 0);
        this.g.fillRoundRect(x, y, w / 3, h, 5, 5);
        this.g.setColor(0, 0, 0);
        this.g.fillRoundRect(x + w - spent, y, spent, h, 5, 5);
    }

    /**
     * Draws the same bar as drawBar, then the centred score, the lives count and the icon in the
     * bottom-right corner; only the bar uses x, y, w and h.
     */
    public final void drawStatusBar(final int x, final int y, final int w, final int h, final int spent, final Sprite icon, final Sprite digits) {
        final int iconW = icon.getWidth();
        final int iconH = icon.getHeight();
        this.g.setColor(255, 255, 255);
        this.g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, 5, 5);
        this.g.setColor(0, 0, 0);
        this.g.fillRoundRect(x, y, w, h, 5, 5);
        this.g.setColor(247, 183, 0);
        this.g.fillRoundRect(x, y, w, h, 5, 5);
        this.g.setColor(247, 119, 0);
        this.g.fillRoundRect(x, y, w * 2 / 3, h, 5, 5);
        this.g.setColor(247, 0, 0);
        this.g.fillRoundRect(x, y, w / 3, h, 5, 5);
        this.g.setColor(0, 0, 0);
        this.g.fillRoundRect(x + w - spent, y, spent, h, 5, 5);
        this.drawScore(digits);
        // The lives digits start iconW + 8 px from the right edge; a 16 px icon puts them at x
        // 104.
        this.drawNumber(this.width - iconW - 8, this.height - iconH, MainGame.lives, digits);
        this.drawSprite(this.width - iconW, this.height - iconH - 5, iconW, iconH, 0, 0, icon);
    }
}
