/*
 * Draws the main menu as five text items in a clipped band over the menu background, with an
 * underline under the selected item. command moves the selection with wraparound. On fire it acts
 * on cursorRow: 0 sets screenState to -1, 1 cycles the app's difficulty, 2 sets state 3, 3 sets
 * state 4, and 4 forwards the app's exit command to the midlet. paint, command and drawCursor all
 * use the same row pitch, the font height plus lineSpacingPad.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game menu.
 * <p>From here the user can start a game, change the difficulty,
 * view highscores or help, or exit.
 */
public final class MenuScreen extends Screen
{
    /**
     * Clip rectangle for the item list, recomputed in paint from the background and font size.
     */
    public int clipX = 0;
    public int clipY = 0;
    public int clipWidth = 0;
    public int clipHeight = 0;
    
    /**
     * Items in cursorRow order: Play, Difficulty, Highscores, Help, Exit.
     */
    public int itemCount = 5;
    public int yOffset = 0;
    public int baselineOffset = -2;
    /**
     * Added to the font height to give the row pitch; a 15 px font, for instance, gives 12 px
     * rows.
     */
    public int lineSpacingPad = -3;

	public MenuScreen(GameCanvas app)
    {
        super();
        this.app = app;

    }

    public final void paint(Graphics g)
    {
        // menu screen
        if (this.background == null)
        {
            try {
                background = Image.createImage(basePath+"/menu.png");
            }
            catch (Exception e)
            {
				g.setColor(0xFFFFFF);
				g.drawString("Failed to load image!", 0, 0, Graphics.TOP | Graphics.LEFT);				
            }
        }

        if (this.background != null)
        {
            g.drawImage(this.background, 0, 0,
                        Graphics.TOP | Graphics.LEFT);
        }

        if (this.background != null)
        {
            this.clipX = 0;
            this.clipWidth = background.getWidth();
            this.clipHeight = (itemCount + 1) * (g.getFont().getHeight() + this.lineSpacingPad);
            this.clipY = background.getHeight() - this.clipHeight;
            // cursorY is seeded once from the clip top; after that only command moves it.
            if (cursorY == 0)
                cursorY = this.clipY;
            // The row pitch, stored as cellHeight so that command can step cursorY by it.
            this.cellHeight = g.getFont().getHeight() + this.lineSpacingPad;
                        // Net effect: clipY = 2 * (background height / 3) - yOffset - itemCount *
                        // pitch, so the item block ends two thirds of the way down. For example,
                        // 208 px and 12 px rows give 138 - 60 = 78; the value is never allowed
                        // below 10.
                        this.clipY -= this.clipY
                        				+this.yOffset 
                        				+ this.itemCount*(g.getFont().getHeight() + this.lineSpacingPad)
                        				-(2*(background.getHeight()/3));                        				
                        if (this.clipY < 10)
                        		this.clipY = 10;
                        
            g.setColor(0x000000);
                        g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

            this.yOffset = 0;
            int xOff = this.margin;
            g.setColor(0xFD99CC);
            g.drawString("Play", g.getClipX() + xOff, g.getClipY()+this.yOffset+this.baselineOffset, Graphics.TOP | Graphics.LEFT);
            g.drawString("Difficulty: "+this.app.getDifficultyName(), g.getClipX() + xOff, g.getClipY()+this.yOffset+this.baselineOffset+(g.getFont().getHeight() + this.lineSpacingPad),Graphics.TOP | Graphics.LEFT);
            g.drawString("Highscores", g.getClipX() + xOff, g.getClipY()+this.yOffset+this.baselineOffset+2*(g.getFont().getHeight() + this.lineSpacingPad),Graphics.TOP | Graphics.LEFT);
            g.drawString("Help", g.getClipX() + xOff, g.getClipY()+this.yOffset+this.baselineOffset+3*(g.getFont().getHeight() + this.lineSpacingPad),Graphics.TOP | Graphics.LEFT);
            g.drawString("Exit", g.getClipX() + xOff, g.getClipY()+this.yOffset+this.baselineOffset+4*(g.getFont().getHeight() + this.lineSpacingPad),Graphics.TOP | Graphics.LEFT);

            this.clipX = 25;
            this.clipWidth = background.getWidth()-(4*(background.getWidth()/8));

            
            g.setColor(0xFFF0EB);
            
                        drawCursor(g);
        }
    }

    public final void command(int c)
    {
        switch (c)
        {
            case 1: //up
            		// Moving up from the first item wraps to the last; cursorY is not adjusted on
            		// wrap because drawCursor works from cursorRow.
            		if (this.cursorRow > 0)
            		{
	                this.cursorRow -= 1;
	                this.cursorY -= this.cellHeight;
                }
                else
	                if (this.cursorRow == 0)
                        this.cursorRow = this.itemCount -1;
                break;
            case 2: //down
	            if (this.cursorRow < this.itemCount-1)
	            {
	                this.cursorRow += 1;
	                this.cursorY += this.cellHeight;
                }
                else
	                if (this.cursorRow == this.itemCount-1)
                        this.cursorRow =  0;
                break;
            case 5:
                if (this.cursorRow == 0)//play
                    this.screenState = -1;
                else
	            if (this.cursorRow == 1)//difficulty
                    this.app.cycleDifficulty();
                else
	            if (this.cursorRow == 2)//highscores
                    this.screenState = 3;
                else
	            if (this.cursorRow == 3)//help
                    this.screenState = 4;
                else
	            if (this.cursorRow == 4)//exit
                    this.app.midlet.commandAction(this.app.exitCommand, this.app);
        }
    }

    /**
     * The underline for item cursorRow sits one pitch below that item's top. With a clip top of 78
     * and 12 px rows, row 0's line lies at y 88 and spans from the margin to 18 px left of
     * mid-width.
     */
    private void drawCursor(Graphics g)
		{
			// The underline sits under item cursorRow, measured from the top of the clip set in
			// paint.
			int y = (g.getClipY() -2) + (cursorRow + 1)*(g.getFont().getHeight() + this.lineSpacingPad);
			g.drawLine(g.getClipX() + margin, y+this.baselineOffset+2, 
						(background.getWidth()/2)-18, y+baselineOffset+2);
		}



}
