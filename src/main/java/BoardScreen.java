/*
 * Runs the block-blasting board: an 11 by 11 grid of Cell objects drawn from a strip of block
 * images over a background, with a cursor, a running timer and a points count. paint loads the
 * images on first use and derives the cell size and board offsets from them. It then creates any
 * missing cells and redraws only dirty cells, unless sparkle effects are live. Last it draws the
 * status line, the selector and the sparkles. command moves the cursor with wraparound or, on
 * fire, calls blast, which clears a connected same-coloured group, spawns sparkles, lets blocks
 * fall in each column and pulls columns towards the centre. Game over is checked on every paint by
 * scanning for any remaining matching pair.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game board (e.g. paint() shows the playing field).
 */
public final class BoardScreen extends Screen
{
    /**
     * Milliseconds shown on the timer; it trails the real time since startTime whenever a frame
     * gap exceeds one second, and is capped at maxSeconds * 1000.
     */
    private long elapsed;
    private long startTime;

    /**
     * Live Sparkle objects; while this is non-empty, paint repaints the whole background and every
     * cell each frame so the moving sparkles leave no trails.
     */
    private Vector effects = null;

    /**
     * Pixel offsets of the grid inside the background, derived in paint from the image sizes;
     * every cell, cursor and sparkle position adds them.
     */
    private int offsetX;
    private int offsetY = 0;
    /**
     * Number of uncleared cells: starts at 121, drops by one for each cell cleared in blastGroup,
     * and is what gets stored as the score.
     */
    private int points;
    /**
     * Timer cap in seconds; at the cap the display reads 999:99.
     */
    private int maxSeconds = 999;
    /**
     * Horizontal strip of block images, each cellWidth wide, picked by a cell's colour value.
     */
    public Image blocksImage;

    /**
     * Indexed as cells[row][col].
     */
    public Cell[][] cells = new Cell[11][11];

    /**
     * Points start at the full grid of 121 cells; the cells themselves are created by the first
     * paint.
     */
    public BoardScreen(GameCanvas app)
    {
        super();
        this.app = app;
        this.elapsed = 0;
        this.startTime = System.currentTimeMillis();
        this.points = 11 * 11;
        this.effects = new Vector();
        this.offsetX = 0;
    }

    /**
     * Redraws every cell regardless of its dirty flag: a cleared cell gets its background patch,
     * any other cell the patch plus its block.
     */
    private void drawCells(Graphics g)
    {
        if (background != null)
            g.drawImage(this.background, 0, 0,
                        Graphics.TOP | Graphics.LEFT);

        for (int x=0; x < this.cells.length; x++)
            for (int y=0; y < this.cells[x].length; y++)
            {
                if (this.cells[y][x].cleared || (!this.effects.isEmpty() && this.cells[y][x].cleared))
                {
                    this.cells[y][x].dirty = false;
                    if (this.background != null)
                    {
                      this.drawRegion(g, this.background,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              this.cellWidth, this.cellHeight);
                    }
                }
                if (!this.cells[y][x].cleared || (!this.effects.isEmpty() && !this.cells[y][x].cleared)) {
                    this.cells[y][x].dirty = false;
                    if (this.blocksImage != null && this.background != null)
                    {
                      this.drawRegion(g, this.background,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              this.cellWidth, this.cellHeight);
                      this.drawRegion(g, this.blocksImage,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              this.cells[y][x].colour * this.cellWidth, 0,
                              this.cellWidth, this.cellHeight);
                    }
                }
            }
    }

    /**
     * Drawing order matters: background and cells first, then the status band and text, then the
     * selector and finally the sparkles, so each later layer lands on top of the earlier ones.
     */
    public final void paint(Graphics g)
    {
        // On a load failure a message is drawn and the load is tried again on the next paint;
        // drawing steps that need the images are skipped meanwhile.
        if (blocksImage == null) { 
            try
	    {
                blocksImage = Image.createImage(basePath+"/blocks.png");
            }
            catch (Exception e)
            {
				g.setColor(0xFFFFFF);
				g.drawString("Failed to load image!", 0, 0, Graphics.TOP | Graphics.LEFT);				
            }
        }

        if (this.background == null)
        {
            try {
                // The background image chosen depends on app.difficulty.
                background = Image.createImage(basePath+"/bknd"+app.difficulty+".png");
            }
            catch (Exception e)
            {
				g.setColor(0xFFFFFF);
				g.drawString("Failed to load image!", 0, 0, Graphics.TOP | Graphics.LEFT);				
            }
        }

        if (blocksImage != null && background != null)
        {
			// Seven block images sit side by side in the strip, so a cell is a seventh of its
			// width; for example, a 112 px strip gives 16 px cells.
			cellWidth = (blocksImage.getWidth() / 7);
			cellHeight = (blocksImage.getHeight());

			// Example: a 176 by 208 background, 16 by 16 cells and a 14 px font give a 176 px wide
			// board, so offsetX stays 0, and offsetY = 208 - (176 + 14) = 18, which leaves exactly
			// one text line under the grid.
			if (background.getWidth() > (cellWidth * 11))
				offsetX = (background.getWidth() - (cellWidth * 11)) / 2;
			if (background.getHeight() > ((cellHeight * 11) + g.getFont().getHeight()))
				offsetY = (background.getHeight() - ((cellHeight * 11) + g.getFont().getHeight()));
		}

        // The full background is repainted on the first frame, before any cell exists, and on
        // every frame with live sparkles; otherwise only dirty cells are touched.
        if ((this.cells[0][0] == null || !this.effects.isEmpty()) &&
            this.background != null)
        {
            g.drawImage(this.background, 0, 0,
                        Graphics.TOP | Graphics.LEFT);
        }

        for (int x=0; x < this.cells.length; x++)
            for (int y=0; y < this.cells[x].length; y++)
            {
                // Cells are created here on the first paint, each taking its colour from the app.
                if (this.cells[y][x] == null)
                    this.cells[y][x] = new Cell(app, y);

                
                // An uncleared cell is redrawn by restoring its background patch and then blitting
                // its block, chosen by colour from the strip. Clearing dirty makes later frames
                // skip it until something marks it again.
                if ((this.cells[y][x].dirty && !this.cells[y][x].cleared) ||
                ( !this.effects.isEmpty() && !this.cells[y][x].cleared))
                {
                    this.cells[y][x].dirty = false;
                    if (this.blocksImage != null && this.background != null)
                    {
                      this.drawRegion(g, this.background,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              this.cellWidth, this.cellHeight);
                      this.drawRegion(g, this.blocksImage,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              this.cells[y][x].colour * this.cellWidth, 0,
                              this.cellWidth, this.cellHeight);
                    }
                }
                // A cleared cell only gets its background patch back, which erases the block that
                // was there.
                if ((this.cells[y][x].dirty && this.cells[y][x].cleared) ||
                    (!this.effects.isEmpty() && this.cells[y][x].cleared))
                {
                    this.cells[y][x].dirty = false;
                    if (this.background != null)
                    {
                      this.drawRegion(g, this.background,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              (this.cellWidth * x) + this.offsetX,
                              (this.cellHeight * y) + this.offsetY,
                              this.cellWidth, this.cellHeight);
                    }
                }
            }

        // This static flag forces one full redraw of all cells and is reset here, so the redraw
        // happens once per setting.
        if (GameCanvas.paused)
        {
            drawCells(g);
            GameCanvas.paused = false;
        }

        // Fills the status band under the grid in dark red, then sets the colour used for the
        // status text.
        g.setColor(0x8C0000);
        if (background != null)
            g.fillRect(0, (this.cellHeight * 11) + offsetY, background.getWidth(), g.getClipHeight()-(((this.cellHeight*11)-offsetY)));
                
        g.setColor(0xFFF0EB);
                
        // fake timer which counts up to next calculated interval
        // If more than a second has passed since the last shown value, the display advances only
        // 10 ms per frame and catches up gradually rather than jumping.
        if (((System.currentTimeMillis() - startTime) - elapsed) > 1000)
            elapsed += 10;
        else
            this.elapsed = System.currentTimeMillis() - this.startTime;
        if ((this.elapsed/1000) > this.maxSeconds)
            this.elapsed = this.maxSeconds * 1000;

        // Example: elapsed 12045 gives 12 s and (45) / 10 = 4, shown as 12:04 after the zero
        // padding below; at the cap the hundredths are forced to 99.
        long hundreths = 0;

        if (this.elapsed < this.maxSeconds*1000)
            hundreths = ((this.elapsed % 1000)/10);
        else
            hundreths = 99;

        String timeStr = "" + (this.elapsed/1000) + ":" + hundreths;
        if (hundreths < 10)
            timeStr = "" + (this.elapsed/1000) + ":" + "0" + hundreths;

        String pointsStr = "Points: " + this.points;
        String str = "Time: " + timeStr + " " + pointsStr;
                
        // Game over means no points are left, or no uncleared cell has a same-coloured neighbour.
        boolean gameOver = this.noMovesLeft();

        if (this.screenState == 2 || gameOver)
            str = "NO MORE PAIRS!";
        
        g.drawString(str, 2,(this.cellHeight * 11) + offsetY +2,
                     Graphics.TOP | Graphics.LEFT);

        // screenState becomes 2 only further down, so this pause starts on the paint after the one
        // that detected game over, and then each paint holds the final message for two seconds.
        if(this.screenState == 2)
        {
            try
            {
                Thread.sleep(2000);
            }
            catch(InterruptedException ie)
            {
                ie.printStackTrace();
            }
        }

        // Hands the result to the app: points as score, the formatted time string in playerName,
        // and the time split into seconds and hundredths.
        if (gameOver)
        {
            this.app.score = this.points;
            this.app.playerName = timeStr;
            this.app.timeSeconds = this.elapsed / 1000;
            this.app.timeHundredths = hundreths;
            this.screenState = 2;
        }

        drawSelector(g);
        
        // Sparkles are drawn last, over the cells. Each draw advances its animation, and a sparkle
        // that has reported itself dead is removed from effects.
        if (!this.effects.isEmpty())
        {
            Enumeration e = this.effects.elements();
            while(e.hasMoreElements())
            {
                Sparkle s = (Sparkle)e.nextElement();
                if (s.alive)
                    s.draw(g);
                else
                    effects.removeElement(s);
            }
        }
    }

    /**
     * Draws two nested one-pixel rectangles, black outside and pink one pixel inside, at the
     * cursor's pixel position plus the board offsets. The old outline is wiped when command marks
     * the cell under it dirty and paint redraws that cell.
     */
    private void drawSelector(Graphics g)
    {
        // outer edge of selector
        g.setColor(0x000000);
            g.drawLine(this.cursorX+this.offsetX, this.cursorY+this.offsetY,
                       this.cursorX+this.offsetX+this.cellWidth -1, this.cursorY+this.offsetY);
            g.drawLine(this.cursorX +this.offsetX, this.cursorY +this.offsetY,
                       this.cursorX +this.offsetX, this.cursorY +this.cellHeight-1+this.offsetY);
            g.drawLine(this.cursorX +this.offsetX+this.cellWidth-1, this.cursorY+this.offsetY,
                       this.cursorX +this.offsetX+this.cellWidth-1, this.cursorY +this.cellHeight-1+this.offsetY);
            g.drawLine(this.cursorX +this.offsetX, this.cursorY +this.cellHeight-1+this.offsetY,
                       this.cursorX +this.offsetX+this.cellWidth-1, this.cursorY +this.cellHeight-1+this.offsetY);

            // inner edge of selector
            g.setColor(0xFD99CC);
            
            
            g.drawLine(this.cursorX +this.offsetX+1, this.cursorY+this.offsetY+1,
                       this.cursorX +this.offsetX+this.cellWidth-2, this.cursorY+this.offsetY+1);
            g.drawLine(this.cursorX +this.offsetX+1, this.cursorY+this.offsetY+1,
                       this.cursorX +this.offsetX+1, this.cursorY +this.cellHeight-2+this.offsetY);
            g.drawLine(this.cursorX +this.offsetX+this.cellWidth-2, this.cursorY+this.offsetY+1,
                       this.cursorX +this.offsetX+this.cellWidth-2, this.cursorY +this.cellHeight-2+this.offsetY);
            g.drawLine(this.cursorX +this.offsetX+1, this.cursorY+this.cellHeight-2+this.offsetY, this.cursorX +this.offsetX+this.cellWidth-2, this.cursorY +this.cellHeight-2+this.offsetY);
    }

    /**
     * Acts only when the cursor cell has a same-coloured neighbour. It clears the whole group,
     * then lets blocks fall in each column and pulls the columns on both sides towards the middle
     * column 5.
     */
    private void blast()
    {
        if (this.canBlast())
        {
            this.blastGroup(this.cursorRow, this.cursorCol,
                            this.cells[cursorRow][cursorCol].colour);
            // Order matters: the column collapses test only row 10 to decide whether a column is
            // empty, which holds only after compactColumns has dropped every block to the bottom.
            this.compactColumns();
            this.collapseLeftColumns();
            this.collapseRightColumns();
        }
    }

    /**
     * Scans the uncleared cells for a same-coloured orthogonal neighbour and stops at the first
     * one found.
     */
    private boolean noMovesLeft()
    {
        if (this.points == 0)
            return true;
        for (int x=10; x >= 0; x--)
            for (int y=10; y >= 0; y--)
                if (!this.cells[x][y].cleared)
                    if (this.hasMatchingNeighbour(x, y))
                        return false;
        return true;
    }

    private boolean canBlast()
    {
        return this.hasMatchingNeighbour(this.cursorRow, this.cursorCol);
    }

    /**
     * Neighbours with colour -1 are cleared and never count. A cleared cell under the cursor has
     * colour -1 itself after setCleared, so it never matches either. The bounds checks keep every
     * index within 0..10.
     */
    private boolean hasMatchingNeighbour(int cursorRow, int cursorCol)
    {
            if (cursorCol > 0 && this.cells[cursorRow][cursorCol-1].colour != -1)
                if (this.cells[cursorRow][cursorCol].colour == this.cells[cursorRow][cursorCol-1].colour)
                    return true;
            if (cursorCol < 10 && this.cells[cursorRow][cursorCol+1].colour != -1)
                if (this.cells[cursorRow][cursorCol].colour == this.cells[cursorRow][cursorCol+1].colour)
                    return true;
            if (cursorRow > 0 && this.cells[cursorRow-1][cursorCol].colour != -1)
                if (this.cells[cursorRow][cursorCol].colour == this.cells[cursorRow-1][cursorCol].colour)
                    return true;

            if (cursorRow < 10 && this.cells[cursorRow+1][cursorCol].colour != -1)
                if (this.cells[cursorRow][cursorCol].colour == this.cells[cursorRow+1][cursorCol].colour)
                    return true;
        return false;
    }

    /**
     * Recursive flood fill over the orthogonally connected cells of colour clr. Each cell is
     * cleared before its neighbours are visited, and setCleared sets its colour to -1, so no cell
     * is visited twice and the recursion ends. Depth can reach the group size, at most 121.
     */
    private void blastGroup(int cursorRow, int cursorCol, int clr)
    {
        // A result of 1 becomes -1 and 0 becomes 1; all four sparkles of this cell share the same
        // drift sign.
        int sign = this.app.randomBelow(2);
        if (sign == 1)
            sign = -1;
        if (sign == 0)
            sign = 1;
        // Four sparkles start near the cell's corners.
        Sparkle s1 = new Sparkle((cursorCol * cellWidth)+offsetX,
                                 (cursorRow * cellHeight)+offsetY,
                                 2, 2, this.cells[cursorRow][cursorCol].colour,
                                 this.app.randomBelow(5),sign);
        // The right-hand and lower sparkles are inset by an eighth of a cell, e.g. 2 px for a 16
        // px cell, and the right-hand ones are 2 by 3 rather than 2 by 2.
        Sparkle s2 = new Sparkle((((cursorCol +1) * cellWidth)-(cellWidth/8))+offsetX,
                                 (cursorRow * cellHeight)+offsetY,
                                 2, 3, this.cells[cursorRow][cursorCol].colour,
                                 this.app.randomBelow(5),sign);
        Sparkle s3 = new Sparkle((cursorCol * cellWidth)+offsetX,
                                 (((cursorRow * cellHeight)+cellHeight)-(cellHeight/8))+offsetY,
                                 2, 2, this.cells[cursorRow][cursorCol].colour,
                                 this.app.randomBelow(5),sign);
        Sparkle s4 = new Sparkle((((cursorCol +1) * cellWidth)-(cellWidth/8))+offsetX,
                                 (((cursorRow * cellHeight)+cellHeight)-(cellHeight/8))+offsetY,
                                 2, 3, this.cells[cursorRow][cursorCol].colour,
                                 this.app.randomBelow(5),sign);
        effects.addElement(s1);
        effects.addElement(s2);
        effects.addElement(s3);
        effects.addElement(s4);
        // Clearing sets the colour to -1 and marks the cell dirty, so the next paint erases it.
        this.cells[cursorRow][cursorCol].setCleared(true);
        this.points--;

        if (cursorCol > 0 && this.cells[cursorRow][cursorCol-1].colour != -1)
            if (this.cells[cursorRow][cursorCol-1].colour == clr)
                this.blastGroup(cursorRow, cursorCol-1, clr);

        if (cursorCol < 10 && this.cells[cursorRow][cursorCol+1].colour != -1)
            if (this.cells[cursorRow][cursorCol+1].colour == clr)
                this.blastGroup(cursorRow, cursorCol+1, clr);

        if (cursorRow > 0 && this.cells[cursorRow-1][cursorCol].colour != -1)
            if (this.cells[cursorRow-1][cursorCol].colour == clr)
                this.blastGroup(cursorRow-1, cursorCol, clr);

        if (cursorRow < 10 && this.cells[cursorRow+1][cursorCol].colour != -1)
            if (this.cells[cursorRow+1][cursorCol].colour == clr)
                this.blastGroup(cursorRow+1, cursorCol, clr);
    }

    /**
     * Applies gravity per column. Walking rows from top to bottom, head counts the cleared cells
     * gathered at the top, and each cleared cell found below them is removed by shifting the
     * blocks above it down one row and clearing row head. Example: rows 0..3 hold A, B, cleared,
     * C. At row 2 head is 0, so A and B move to rows 1 and 2, row 0 is cleared and head becomes 1,
     * giving cleared, A, B, C.
     */
    private void compactColumns()
    {
        for (int col =0; col < 11; col++)
        {
            int head = 0;
            for (int row =0; row < 11; row++)
            {
                if (this.cells[row][col].cleared)
                {
                    if (row == 0)
                        head += 1;
                    else
                    {
                        if (row == head)
                            head += 1;
                        else
                        {
                            for (int ra = row; ra > head; ra--)
                                this.cells[ra][col].setColour(this.cells[ra-1][col].colour);
                            // setColour un-clears each shifted cell, and rows head..row-1 hold
                            // only blocks at this point, so no -1 colour is copied down.
                            this.cells[head][col].setCleared(true);
                            head += 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes empty columns right of centre by moving each later non-empty column into the gap; a
     * column counts as empty when its bottom cell is cleared. Example: column 5 full, 6 empty, 7
     * full. At col 6, dest moves to 6. At col 7, column 7 moves into 6 and dest becomes 7, which
     * is now empty and can take column 8.
     */
    private void collapseRightColumns()
    {
        int dest = 5;
        for (int col =6; col < 11; col++)
        {
            if (this.cells[10][dest].cleared)
            {
                // When dest is empty, column 10 is moved even if it is itself empty; the copy loop
                // below then stops at once.
                if (((col + 1) > 10 || !this.cells[10][col].cleared))
                {
                    // Copies the stack bottom-up and stops at the first cleared cell, which after
                    // compactColumns marks the top of the stack.
                    for (int row = 10; row >= 0; row--)
                    {
                        if (!this.cells[row][col].cleared)
                        {
                            this.cells[row][dest].setColour(this.cells[row][col].colour);
                            this.cells[row][col].setCleared(true);
                        }
                        else
                            break;
                    }
                }
                else
                    dest -= 1;
            }
            // With an empty dest and an empty col, the earlier -1 and this +1 cancel, so dest
            // stays on the same gap.
            dest += 1;
        }
    }

    /**
     * Mirror of collapseRightColumns for columns 4 down to 0, moving stacks rightwards towards
     * column 5.
     */
    private void collapseLeftColumns()
    {
        int dest = 5;
        for (int col =4; col >= 0; col--)
        {
            if (this.cells[10][dest].cleared)
            {
                if ((col - 1 < 0 || !this.cells[10][col].cleared))
                {
                    for (int row = 10; row >= 0; row--)
                    {
                        if (!this.cells[row][col].cleared)
                        {
                            this.cells[row][dest].setColour(this.cells[row][col].colour);
                            this.cells[row][col].setCleared(true);
                        }
                        else
                            break;
                    }
                }
                else
                    dest += 1;
            }
            dest -= 1;
        }
    }

    /**
     * Command codes: 0 leaves the screen, 1 to 4 move the cursor up, down, left and right, 5
     * blasts; any other code is ignored.
     */
    public final void command(int c)
    {
        // Marked before the cursor moves so that the next paint redraws this cell and erases the
        // old selector outline.
        this.cells[this.cursorRow][this.cursorCol].dirty = true;
        switch (c)
        {
            case 0:
                this.screenState = -1;
                break;
            // Up and down change the row, left and right the column; movement wraps around at the
            // edges.
            case 1://up
                // cursorX and cursorY are pixel coordinates relative to the grid, kept equal to
                // column and row times the cell size; wrapping up from row 0 therefore sets row 10
                // and y = cellHeight * 10, which is 160 for 16 px cells.
                if (this.cursorRow > 0)
                {
                    this.cursorRow -= 1;
                    this.cursorY -= this.cellHeight;
                }
                else
                    if (this.cursorRow == 0)
                    {
                        this.cursorRow = 10;
                        this.cursorY = this.cellHeight * 10;
                    }
                break;
            case 2://down
                if (this.cursorRow < 10)
                {
                    this.cursorRow += 1;
                    this.cursorY += this.cellHeight;
                }
                else
                    if (this.cursorRow == 10)
                    {
                        this.cursorRow = 0;
                        this.cursorY = 0;
                    }
                break;
            case 3: //left
                if (this.cursorCol > 0)
                {
                    this.cursorCol -= 1;
                    this.cursorX -= this.cellWidth;
                }
                else
                    if (this.cursorCol == 0)
                    {
                        this.cursorCol = 10;
                        this.cursorX = this.cellWidth * 10;
                    }
                break;
            case 4: //right
                if (this.cursorCol < 10)
                {
                    this.cursorCol += 1;
                    this.cursorX += this.cellWidth;
                }
                else
                    if (this.cursorCol == 10)
                    {
                        this.cursorCol = 0;
                        this.cursorX = 0;
                    }
                break;
            case 5: //fire!    
                this.blast();
                break;
            default:
        }
    }
}
