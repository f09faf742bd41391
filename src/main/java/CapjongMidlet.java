/*
 * Boots the game as a MIDlet: the first startApp builds one GameCanvas, starts its loop thread and
 * shows it, while later calls only show it again. destroyApp, or the Exit command, clears the
 * running flag that ends that loop.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** 
 * main class of capjong game, inherits MIDlet
 */
public class CapjongMidlet extends MIDlet implements CommandListener 
{
    private Display display;
    /**
     * The canvas of the application
     */
    private GameCanvas gameCanvas;

    public boolean soundEnabled = false;
    /**
     * Volatile because the canvas thread polls it each pass while the MIDlet thread clears it.
     */
    public volatile boolean running = true;

    public void startApp() 
    {
        display = Display.getDisplay(this);

        // The null check keeps a resume after pauseApp from creating a second canvas and loop
        // thread.
        if (gameCanvas == null) 
        { 
            gameCanvas = new GameCanvas(this);
            gameCanvas.startThread();
            new Command("Exit", Command.EXIT, 0);
        }

        display.setCurrent(gameCanvas);
    }

    /**
     * Pause the application
     */
    public final void pauseApp()
    {
	GameCanvas.paused = true;
    }

    public void destroyApp(boolean unconditional) 
    {
        running = false;
    }

    public final void commandAction(Command c, Displayable d) 
    {
        if (c.getCommandType() == Command.EXIT) 
        {
            destroyApp(true);
            notifyDestroyed();
        } 
    }
}
