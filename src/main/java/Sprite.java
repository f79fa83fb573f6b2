/*
 * Holds one optional MIDP Image; a failed load leaves it empty, since Image.createImage throws
 * IOException for a missing or unreadable resource, and an empty slot measures 0 by 0, so callers'
 * size arithmetic still runs.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One slot of MainGame's sprite pool: an image loaded from a resource path, or none once cleared.
 */
public final class Sprite
{
    Image image = null;

    public final void load(final String path) {
        try {
            image = Image.createImage(path);
        }
        catch (IOException ex) {
            image = null;
        }
    }

    public final void clear() {
        image = null;
    }

    public final int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public final int getHeight() {
        return image == null ? 0 : image.getHeight();
    }
}
