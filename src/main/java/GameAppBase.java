/*
 * Starts the game once per MIDlet life: the first startApp builds MainGame and a SplashScreen that
 * hands over to it, keeping display and game in package fields that the tests read.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp makes the game and shows the splash, which hands over to it; a
 * later startApp, after a pause, creates nothing new.
 */
public final class GameAppBase
    extends MIDlet
{
    Display display;
    MainGame game;

    protected final void startApp() {
        if (game == null) {
            display = Display.getDisplay(this);
            game = new MainGame(this);
            display.setCurrent(new SplashScreen(this, game));
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(final boolean unconditional) {
    }
}
