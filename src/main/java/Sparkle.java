/*
 * A short-lived particle. Each draw fills a small rounded rectangle in the palette colour at
 * colourIndex, then moves it sideways by a drift that shrinks as frames pass and down by size
 * pixels. It marks itself not alive once frame reaches 10 + size or x turns negative.
 */
import javax.microedition.lcdui.Graphics;

public final class Sparkle
{
	private int x;
	private int y;
	private int width;
	private int height;
    private int frame;
    private int size;

    private int colourIndex;

    private int[] palette = { 0xffff00, //yellow
                                0xff8000, //orange
                                0xff0000, //red
                                0x0000ff, //blue
                                0x00ff00}; //green
    
    private int drift;

    public boolean alive;
    
    public Sparkle(int x, int y,
                int width, int height,
                int colour, int size, int drift)
    {
    	this.x = x + size;
        this.y = y + size;
        this.width = width;
        this.height = height;
        this.alive = true;
        this.frame = 0;
        this.colourIndex = colour;
        this.size = size;
        this.drift = drift;
    }
    
    public final void draw(Graphics g)
    {
        // Example: size 4 gives 14 drawn frames, and the sideways step drift * ((10 - frame) / 10)
        // in integer division is 1 pixel on frame 0 and 0 afterwards.
        if (this.frame == 10 + this.size || this.x < 0)
        {
            this.alive = false;
            return;
        }
            //draw
            g.setColor(palette[this.colourIndex]);
            g.fillRoundRect(this.x, this.y, 
                            this.width, 
                            this.height,
                            this.width,
                            this.height);

            // re-position
            this.x -= this.drift*((10-frame) / (6+size));
            this.y += size;
            
            // increment state
            
            this.frame++;
    }
}
