/*
 * Shows the ten best results for the current difficulty and, after a game, records the player's.
 * Entries come from ScoreStore as one string of name,score,time; records. All of it runs from
 * paint, which loads the list once. In state 2, paint calls loadScores to find where app.score
 * ranks and to start a NameEntry, which receives keys meanwhile. Once the entry reports done,
 * saveScore rewrites the store with the new row, and paint draws the rows and sets the scroll
 * limit that command uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ScoreScreen
 */
public final class ScoreScreen extends Screen
{    
    public ScoreStore st;

    public StringBuffer text = null;

    public NameEntry ne = null;
    
    public ScoreScreen(GameCanvas app)
    {
	this.app = app;
    }
    
    public int x=0;
    public int y=0;
    public int w=0;
    public int h=0;
    public int topmargin=0;

    public final void paint(Graphics g)
    {
	// The list is read once per screen; saveScore refreshes text itself after writing.
	if(text == null)
	{
	    st = new ScoreStore();
	    st.openStore(app.difficulty);
	    text = st.readAllEntries();
	    try
	    { st.closeStore();}
	    catch(Exception e)
	    {e.printStackTrace();}
	    st = null;
	}
	
	// The rank is worked out on the first paint in state 2. A rank above 10 means the score misses
	// the list, and the next paint leaves name entry; for example, ten stronger entries leave i at
	// 11 in loadScores, giving rank 12.
	if(screenState == 2 && ne == null)
	{
	    //start from original set of scores for name entry           	    
	    loadScores();
	}
	else if(app.highlightRank > 10 && screenState == 2)
	{	    
	    ne = null;
	    screenState = 1;
	}
	else if(screenState == 2 && ne.done == true)
	{
	    String name = ne.nameText.toString();
	    saveScore(name);
	    ne = null;
	    screenState = 1;
	    scrollY=0;
	}
	
	if(background == null || frameUp == null || frameDown == null)
	{
	    try
	    {
		background = Image.createImage(basePath+"/menu.png");
		frameUp = Image.createImage(basePath+"/frame_up.png");
		frameDown = Image.createImage(basePath+"/frame_down.png");
	    }
	    catch (Exception ex)
	    {
		g.setColor(0xffffff);
		g.drawString("Failed to load image!", 
			     0,
			     0,
			     Graphics.LEFT | Graphics.TOP);
	    }
	}

	if (background != null) 
	{
	    g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
	}

	if (background != null) 
	{
	    x = margin;
	    y = margin+1;
	    w = background.getWidth()-2*margin;
	    // The score area is the top two thirds of the background, inset by the margin on each
	    // side.
	    h = 2*(background.getHeight()/3)-2*margin;
	    topmargin = 2;

	    g.setColor(0xC2EB8B);
	    
	    int borderWidth=0;
	    if (frameUp != null && frameDown != null) 
	    {
		borderWidth = frameUp.getHeight()/2;
		topmargin += borderWidth;
		g.drawImage(frameUp, 0, 0, Graphics.LEFT|Graphics.TOP);
		g.drawImage(frameDown, 
			    0, background.getHeight()-frameDown.getHeight(), 
			    Graphics.LEFT|Graphics.TOP);
	    }

	    g.setColor(0x000000);
	    // restrict drawing to the score area
	    g.setClip(x+2, y+2, w-4, h-4);

	    //draw scores
	    {
		g.setColor(0xFFF0EB);
			
		String str="High scores";
		
		g.drawString(str, background.getWidth()/2-g.getFont().
			     stringWidth(str)/2, 
			     g.getClipY()+scrollY, Graphics.LEFT | Graphics.TOP);
		
	    }
	    
	    //draw text line by line
	    int numStart=-1;
	    int numEnd;
	    int i = 1;
	    String str = text.toString();
	    
	    int TimeColWidth = 
		g.getFont().stringWidth("999:99");
	    int ThirdColX =
		g.getClipX()+
		g.getClipWidth() - TimeColWidth;
	    int SecondColX = 
	       ThirdColX - g.getFont().stringWidth("120");
	    
	    // numStart holds the index of the previous ';' (starting at -1), so each pass reads the
	    // entry after it. The loop stops after row 10 or at the end of the string.
	    while(numStart<str.length()-1)
	    {	
		int rowY = g.getClipY()+
		    i*g.getFont().getHeight();
		
		int py = rowY + scrollY;
		
		if(i > 10)
		    break;

		// The row being named takes this rank. numStart is left alone, so the stored entry that
		// held this rank draws on the next row.
		if(i == app.highlightRank && ne != null)
		{
		    //draw name entry and don't map the score
		    String str1 = i+". ";
		    // If this row falls below the visible area, the view jumps to the lowest scroll
		    // position so it stays in sight.
		    if(py+g.getFont().getHeight()
		       > 2*(background.getHeight()/3))
		    {
			scrollY = scrollMin;
		    }
		    g.drawString(str1,g.getClipX(), py,
				 Graphics.LEFT | Graphics.TOP);
		    ne.drawAt(g,
			      g.getClipX()+
			      g.getFont().stringWidth(str1),
			      py);
		    g.drawString(""+app.score,SecondColX,py,
				 Graphics.LEFT | Graphics.TOP);		    
		    g.drawString(app.playerName,ThirdColX,py,
				 Graphics.LEFT | Graphics.TOP);
		}
		else
		{
		    // entries are stored as "name,score,time;"
		    int scoreStart = str.indexOf(',',numStart);
		    numEnd = str.indexOf(',',scoreStart+1);

		    int entryScore = 
			Integer.parseInt(str.substring(scoreStart+1,numEnd));
		    String time = 
			str.substring(numEnd+1,str.indexOf(';',numEnd+1));
		    
		    String name = 
			str.substring(numStart+1,scoreStart);

		    g.drawString(i+". "+name,g.getClipX(), py,
				 Graphics.LEFT | Graphics.TOP);

		    g.drawString(""+entryScore,SecondColX,py,
				 Graphics.LEFT | Graphics.TOP);
		    
		    g.drawString(time,ThirdColX,py,
				 Graphics.LEFT | Graphics.TOP);

		    numStart = str.indexOf(';',numStart+1);
		}
		i++;
	    }	    
	    
	    // i is now one past the last row drawn, so this is the next free row.
	    int py = g.getClipY()+2+i*
		g.getFont().getHeight();
	    
	    // Covers a new entry that ranks after every stored one, or an empty list, where the loop
	    // above never drew the editing row.
	    if((str.length() == 0 || app.highlightRank == i) 
	       && ne != null && screenState == 2 && i<=10)
	    {
		String str1 = i+". ";
		
		g.drawString(str1,g.getClipX(), py,
			       Graphics.LEFT | Graphics.TOP);
		ne.drawAt(g,
			  g.getClipX()+
			  g.getFont().stringWidth(str1),py);
		
		g.drawString(""+app.score,SecondColX,py,
			       Graphics.LEFT|Graphics.TOP);
		g.drawString(app.playerName,ThirdColX,py,
			     Graphics.LEFT | Graphics.TOP);
	    }
	    
	    // When the rows run past the area, scrollMin becomes the negative offset that brings the
	    // last row into view. Example: area bottom 200 and last row bottom 230 give scrollMin -30,
	    // so scrollY stays within -30 to 0.
	    if(py + g.getFont().getHeight()
	       > 2*(background.getHeight()/3))
	    {
		scrollable = true;
		scrollMin = 2*(background.getHeight()/3) -
		    (py + g.getFont().getHeight());
		if(scrollY < scrollMin)
		{
		    //go back to normal view
		    scrollY = scrollMin;		    
		}
	    }
	}
    }
    
    public final void command(int keyCode)
    {
	// While a name is being typed, every key goes to the entry.
	if(ne!=null)
	{ ne.command(keyCode); return;}

	switch(keyCode)
	{
	case 1://up
	    if(scrollable)
	    {
		scrollY+=5;
		if(scrollY>0) scrollY=0;
	    }
	    break;

	case 2://down
	    if(scrollable)
	    {
		scrollY-=5;
		if(scrollY<scrollMin) 
		{
		    scrollY=scrollMin;
		    break;
		}
	    }
	    break;

	case 5://back
	    // -1 makes the canvas loop replace this screen with the menu.
	    screenState=-1;
	    break;
	}
    }
    
    /**
     * Rebuilds the whole list, clears the old records and writes it back as one record of at most
     * ten rows.
     */
    private void saveScore(String name)
    {
	st = new ScoreStore();
	st.openStore(app.difficulty);
	text = st.readAllEntries();
	
	StringBuffer textToSave = new StringBuffer("");
	
	st.clearRecords();
	
	int numStart=-1;
	int numEnd;
	int i = 0;
	String sec,hs,time;
	String str = text.toString();
	int s=0,h=0;
	boolean placedAlready = false;
	try
	{
	    // i counts the rows written, including the new one. With ten stored rows and the new score
	    // ranked third, rows 1-2, the new row and stored rows 3-9 are kept, and the tenth is
	    // dropped.
	    while(numStart<str.length()-1 && i<10)
	    {			
		//append each record to the save string
		String entry = 
		    str.substring(numStart+1,str.indexOf(';',numStart+1));
		if(placedAlready == false)
		{
		    int scoreStart = str.indexOf(',',numStart);
		    numEnd = str.indexOf(',',scoreStart+1);	
		    int entryScore = 
			Integer.parseInt(str.substring(scoreStart+1,numEnd));
		    
		    time = 
			str.substring(numEnd+1,str.indexOf(';',numEnd+1));
		    
		    sec = 
			time.substring(0,time.indexOf(':'));
		    s = Integer.parseInt(sec);
		    hs = 
			time.substring(time.indexOf(':')+1,
				       time.length());
		    h = Integer.parseInt(hs);
		    
		    // The stored entry stays ahead when app.score is higher, or equal with a longer time,
		    // comparing seconds and then hundredths, so a lower score ranks higher. Example:
		    // stored 5 at 10:20 against a new 5 at 10:30 keeps the stored one first, while a new 4
		    // goes before it.
		    if(app.score >= entryScore &&
		       (app.score != entryScore || app.timeSeconds >= s) &&
		       (app.score != entryScore || app.timeSeconds != s ||
			app.timeHundredths > h))
		    {			
			textToSave.append(entry);
			textToSave.append(';');
			
			numStart = str.indexOf(';',numStart+1);
			i++;
		    }
		    else
		    {
			placedAlready = true;		    
			textToSave.append(name);
			textToSave.append(',');
			textToSave.append(app.score);
			textToSave.append(',');
			textToSave.append(app.playerName);
			textToSave.append(';');
			app.highlightRank = i+1;

			i++;//the current entry is written on the next pass
		    }
		}
		else
		{
		    textToSave.append(entry);
		    textToSave.append(';');
		    
		    numStart = str.indexOf(';',numStart+1);
		    i++;
		}		
	    }
	}
	catch(Exception e)
	{
	    e.printStackTrace();	    
	    // A malformed stored entry discards the rebuilt text, leaving only what the step below may
	    // append.
	    textToSave = new StringBuffer("");	    
	}
	// Reached when every kept row ranks ahead; the new row then goes last if fewer than ten were
	// kept.
	if(placedAlready == false && i < 10)
	{
	    textToSave.append(name);
	    textToSave.append(',');
	    textToSave.append(app.score);
	    textToSave.append(',');
	    textToSave.append(app.playerName);
	    textToSave.append(';');
	    app.highlightRank = i+1;
	}
	
	st.saveEntry(textToSave.toString());
	
	text = st.readAllEntries();
	try
	{ st.closeStore(); } 
	catch (Exception e)
	{ e.printStackTrace(); }
	
	st = null;
    }

    /**
     * Works out the rank for app.score with the same comparison as saveScore but writes nothing,
     * then starts a fresh NameEntry.
     */
    private void loadScores()
    {
	if(text == null)
	{
	    st = new ScoreStore();
	    st.openStore(app.difficulty);
	    text = st.readAllEntries();
	}
	
	int numStart=-1;
	int numEnd;
	int i = 0;
	String sec,hs,time;
	String str = text.toString();
	int s=0,h=0;
	boolean placedAlready = false;
	while(numStart<str.length()-1)
	{
	    // Past ten rows, i is bumped to 11, giving a rank of 12 that paint treats as off the list.
	    if(i >= 10)
	    {
		i++;
		break;
	    }
	    try
	    {	
		// throws if the entry has no terminator
		str.substring(numStart+1,str.indexOf(';',numStart+1));
		int scoreStart = str.indexOf(',',numStart);
		numEnd = str.indexOf(',',scoreStart+1);
	
		int entryScore = 
		    Integer.parseInt(str.substring(scoreStart+1,numEnd));
		
		time = str.substring(numEnd+1,str.indexOf(';',numEnd+1));
		sec = time.substring(0,time.indexOf(':'));
		s = Integer.parseInt(sec);
		hs = time.substring(time.indexOf(':')+1,time.length());
		h = Integer.parseInt(hs);
		
		if(app.score >= entryScore &&
		   (app.score != entryScore || app.timeSeconds >= s) &&
		   (app.score != entryScore || app.timeSeconds != s ||
		    app.timeHundredths > h))
		{
		    numStart = str.indexOf(';',numStart+1);
		    i++;
		    continue;
		}
		placedAlready = true;
		app.highlightRank = i+1;
	    }
	    catch(Exception e)
	    {
		// A malformed entry stops the scan, and the rank falls back to the row reached.
		e.printStackTrace();	    
	    }
	    break;
	}
			
	if(placedAlready == false)
	{  app.highlightRank = i+1;}
	
	ne = new NameEntry();
    }
}
