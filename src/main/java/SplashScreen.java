/*
 * Shows a splash for about three seconds before the game starts. The constructor loads both
 * images, shows the first and starts a thread that swaps to the second after 1.5 s. After another
 * 1.5 s it makes the game canvas current and resumes its loop, then drops the image references.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashScreen
    extends GameCanvas
    implements Runnable
{
    Image firstImage = null;
    Image secondImage = null;
    Image currentImage = null;
    Thread thread;
    GameAppBase app;
    MainGame game;

    /**
     * Images are loaded and currentImage set before the thread starts, so the first paint has an
     * image.
     */
    public SplashScreen(GameAppBase app, MainGame game) {
        super(false);
        this.setFullScreenMode(true);
        this.game = game;
        this.app = app;
        this.thread = new Thread(this);
        this.loadImages();
        this.currentImage = this.firstImage;
        this.thread.start();
    }

    public final void paint(final Graphics graphics) {
        this.drawSplash(graphics);
    }

    private void loadImages() {
        try {
            firstImage = Image.createImage("/res/menu.png");
            secondImage = Image.createImage("/res/menu.png");
        }
        catch (IOException ex) {}
    }

    public final void run() {
        try {
            Thread.sleep(1500L);
            currentImage = secondImage;
            repaint();
            Thread.sleep(1500L);
            // The game is made current before resume starts its loop, so the loop's repaints reach
            // a shown canvas.
            app.display.setCurrent(game);
            game.resume();
            releaseImages();
        }
        catch (InterruptedException ex) {}
    }

    private void drawSplash(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 128);
        // Anchor 3 is HCENTER|VCENTER, which centres the image on the 128x128 white background.
        graphics.drawImage(currentImage, 64, 64 , 3);
    }

    /**
     * Clearing all three references lets the images be collected; System.gc only requests a
     * collection.
     */
    private void releaseImages() {
        this.currentImage = (this.firstImage = (this.secondImage = null));
        this.thread = null;
        System.gc();
    }
}
