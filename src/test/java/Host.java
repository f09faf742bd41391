import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host (176x220 device) and drives it.
 */
public final class Host
{
    static GameCanvas canvas;
    static DisplayAccess display;

    static void start() throws Exception
    {
        // Record stores live in memory, so every run starts with empty tables.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CapjongMidlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Waits up to 10 s for the MIDlet to show its canvas.
        for (int i = 0; i < 500 && display.getCurrent() == null; i++)
            Thread.sleep(20);
        canvas = (GameCanvas) display.getCurrent();
    }

    /** The canvas's current screen, which GameCanvas keeps private. */
    static Screen state() throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField("currentState");
        f.setAccessible(true);
        return (Screen) f.get(canvas);
    }

    /**
     * Gives up after 10 s and returns whatever screen is current, so a caller's cast can fail.
     */
    static Screen waitFor(Class screenClass) throws Exception
    {
        for (int i = 0; i < 500 && !screenClass.isInstance(state()); i++)
            Thread.sleep(20);
        return state();
    }

    /** Presses the device key of a game action, as the player does. */
    static void key(int gameAction) throws Exception
    {
        press(canvas.getKeyCode(gameAction));
    }

    /** Sends a key code and waits until the host's event thread has handed it to the canvas. */
    static void press(int keyCode) throws Exception
    {
        display.keyPressed(keyCode);
        CountDownLatch handled = new CountDownLatch(1);
        // Queued behind the key event, this runnable runs only after the canvas has handled the
        // key.
        display.getDisplay().callSerially(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
    }

    static int pixel(Image img, int x, int y)
    {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }
}
