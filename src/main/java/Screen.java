import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All GameCanvas screens are sub-classes of Screen.
 * <p>This is an abstract class which contains the Graphics
 * abstract methods required by all screen classes.
 */
public abstract class Screen
{
    public abstract void paint(Graphics g);
    public abstract void command(int command);
    
    public int cursorX = 0;
    public int cursorY = 0;
    public int cursorRow = 0;
    public int cursorCol = 0;
    public int cellWidth = 0;
    public int cellHeight = 0;

    /**
     * Subclasses also use other values: BoardScreen sets 2 when no pairs remain, MenuScreen sets 3
     * for highscores and 4 for help.
     */
    public int screenState = 1; // 1 = running, -1 = leave this screen
    public int scrollY = 0;
    public boolean scrollable = false;
    public int scrollMin = 0;
    /** spacing between text and edges (top,bottom, left and right) */
    public int margin = 4;
    
    /** path to app images */
    public String basePath = "";

    public GameCanvas app = null;
    public Image background;
    public Image frameUp;
    public Image frameDown;
    
    /**
     * Clipping utility method, used e.g. for blitting state-less images.
     * @param g Graphics to blit with.
     * @param source Source image to blit.
     * @param sourceX Offset in source.
     * @param sourceY Offset in source.
     * @param destX Destination x-value.
     * @param destY Destination y-value.
     * @param width Blit width.
     * @param height Blit height.
     */
    public static void drawRegion(Graphics g, Image source, int destX, int destY,
                                  int sourceX, int sourceY,
                                  int width, int height) {
        // Saves the caller's clip so the narrowed clip below does not leak into later drawing; the
        // original clip is restored on the way out.
        int clipX = g.getClipX(),
            clipY = g.getClipY(),
            clipW = g.getClipWidth(),
            clipH = g.getClipHeight();
        // clipRect intersects with the current clip, so the blit never draws outside either the
        // requested cell or the caller's clip.
        g.clipRect(destX, destY, width, height);
        // Shifts the whole source image so that (sourceX, sourceY) lands on (destX, destY); e.g.
        // source 40,0 to dest 10,20 draws the image at -30,20 and only the clipped window shows.
        g.drawImage(source, -sourceX + destX, -sourceY + destY,
                    Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
