/*
 * From the menu at entry 0, up wraps to entry 4, and holding fire there must stop MainGame's
 * thread and make MicroEmulator report another MIDlet as current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/**
 * Entry 4 ends the MIDlet after the next frame.
 */
public class ExitTest
    extends PhoneTest
{
    @Test
    public void entryFourEndsTheMidlet() throws Exception {
        press(-1);
        // The MIDlet is gone before the key comes up.
        hold(-5);
        assertNull(game.thread);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
