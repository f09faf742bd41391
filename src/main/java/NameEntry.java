import javax.microedition.lcdui.Graphics;

/**
 * NameEntry: the player's name, typed into the high-score table.
 */
public final class NameEntry
{
    public StringBuffer nameText = new StringBuffer("");
    public boolean done = false;

    /**
     * Draws the name typed so far and a '_' cursor, in the colour and font set on g.
     */
    public final void drawAt(Graphics g, int x, int y)
    {
	g.drawString(nameText.toString()+"_", x, y, Graphics.TOP | Graphics.LEFT);
    }

    // letters and digits are typed (at most 8), '*' deletes, '#' or 5 (right soft key) ends
    public final void command(int keyCode)
    {
	// Checked first, so '#' and key code 5 end entry whether the name is empty or full.
	if(keyCode == '#' || keyCode == 5)
	{ done = true;}
	else if(keyCode == '*')
	{
	    // '*' on an empty name does nothing, since setLength(-1) would throw.
	    if(nameText.length() > 0)
		nameText.setLength(nameText.length()-1);
	}
	else if(nameText.length() < 8 &&
		((keyCode >= '0' && keyCode <= '9') ||
		 (keyCode >= 'a' && keyCode <= 'z') ||
		 (keyCode >= 'A' && keyCode <= 'Z')))
	{ nameText.append((char)keyCode);}
    }
}
