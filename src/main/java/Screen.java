/*
 * Defines the contract between a screen and MainGame: it lists image paths in resources, takes the
 * loaded images in attach and frees them in reset, and in between it receives keys and one draw
 * per frame.
 */
import java.util.Vector;

/**
 * A screen that MainGame draws and hands keys to. Navigator loads the image paths in resources
 * into MainGame's sprite pool, in order, before attach takes them with nextSprite.
 */
public abstract class Screen
{
    MainGame game;
    /**
     * String paths, whose order must match the order of attach's nextSprite calls.
     */
    Vector resources;

    public abstract void attach(MainGame game);

    /**
     * Frees what attach took, before another screen is shown.
     */
    public abstract void reset();

    public abstract void onKey(int n);

    public abstract void onKeyReleased(int n);

    /**
     * Called once a frame, while MainGame's graphics are set.
     */
    public abstract void draw();
}
