/*
 * Checks that the menu's exit item ends the MIDlet: from Play, UP wraps the cursor to the last
 * row, FIRE selects it, then the loop polls for up to two seconds until another MIDlet is current.
 */
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void job7ExitItemEndsTheMidlet() throws Exception
    {
        Host.start();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Host.waitFor(MenuScreen.class);
        Host.key(Canvas.UP);
        Host.key(Canvas.FIRE);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(20);
        // notifyDestroyed hands the host back to its launcher
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
