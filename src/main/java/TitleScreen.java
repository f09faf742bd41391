/*
 * Shows the title image and, once at least three whole seconds have passed since construction,
 * sets screenState to -1 so the canvas loop moves to the menu; keys are ignored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Screen
{
     private long currTime;
     private long startTime;

    public TitleScreen()
    {
	if (background == null) 
	{
	    try 
	    {
		background = 
		    Image.createImage(basePath+"/title.png");	
	    }
	    catch (Exception e) 
	    {
		// startTime stays 0 here, so the elapsed time is huge and the first paint leaves.
		return;
	    }
	}
	currTime = 0;
	startTime = System.currentTimeMillis();
    }

    public final void paint(Graphics g)
    {
	if (background != null)
	    g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
	currTime = System.currentTimeMillis()-startTime;

	// Integer division: 2999 ms gives 2 and stays, while 3000 ms gives 3 and leaves.
	if((currTime/1000)>2)
	{ screenState=-1;}
	
    }

    public final void command(int cmd)
    {

    }
}
