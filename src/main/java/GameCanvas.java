/*
 * Hosts the game as a full-screen canvas whose own thread runs a loop. The loop swaps screen
 * objects by reading each one's screenState, then repaints and sleeps. Painting and keys are
 * handed to the current screen, with keys first turned into small command numbers. Screens read
 * shared fields from here: difficulty, score, times, player name, highlighted rank, font and
 * random source.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private Screen currentState;
    
    private long frameDelay;
    public int difficulty;

    private String[] difficultyNames = {"Easy","Normal","Hard"};

    public final String getDifficultyName()
    { return difficultyNames[difficulty-1];}

    public final void cycleDifficulty()
    { 
	difficulty++;
	if(difficulty>difficultyNames.length)
	{ difficulty = 1;}
    }

    //random value below 2 + difficulty
    public final int randomBelowDifficulty()
    { return Math.abs(random.nextInt() % (3+(difficulty-1)));}
    
    public final int randomBelow(int val)
    { return Math.abs(random.nextInt() % val);}

    public CapjongMidlet midlet;

    public Command exitCommand = new Command("Exit", Command.EXIT, 2);
    
    public int score;
    public String playerName;
    public long timeSeconds;
    public long timeHundredths;
    public int highlightRank;

    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 
				    Font.SIZE_SMALL);            
    public Random random;
    public static boolean paused = false;

    /** 
     * Instantiate and initialize a new GameCanvas object. 
     */
    public GameCanvas(CapjongMidlet midlet) 
    {
        this.midlet = midlet;

        this.frameDelay = 20;
	
	setFullScreenMode(true);

	random = new Random();
	
	currentState = new TitleScreen();
	difficulty = 1;

	score = 0;
	playerName = "";

	highlightRank = -1;
    }

    /** 
     * The game's main loop. 
     */
    public final void run()
    {
	// Each pass polls the current screen. -1 means it finished and is replaced by the next screen,
	// 3 opens the score list to view, 2 from a board opens it for name entry, and 4 opens help.
	// Later checks in the same pass already see a screen created earlier in it.
	while(midlet.running)
	{
	    if(currentState.screenState == -1 && currentState instanceof TitleScreen)
	    {
		highlightRank = -1;
		currentState = new MenuScreen(this);
	    }
	    if(currentState.screenState == -1 && currentState instanceof MenuScreen)
	    {
		highlightRank = -1;
		currentState = new BoardScreen(this);
	    }
	    if(currentState.screenState == -1 && currentState instanceof BoardScreen)
	    {
		currentState = new MenuScreen(this);
	    }
	    if(currentState.screenState == -1 && currentState instanceof ScoreScreen)
	    {
		currentState = new MenuScreen(this);
	    }
	    if(currentState.screenState == -1 && currentState instanceof HelpScreen)
	    {
		currentState = new MenuScreen(this);
	    }
	    
	    if(currentState.screenState == 3)
	    {
		currentState = new ScoreScreen(this);
		currentState.screenState = 1;
	    }
	    if(currentState.screenState == 2)
	    {
		if(currentState instanceof BoardScreen)
		{
		    currentState = new ScoreScreen(this);
		    // State 2 tells ScoreScreen to rank app.score and start name entry.
		    currentState.screenState = 2;
		}
	    }
		
	    if(currentState.screenState == 4)
	    {	
		currentState = new HelpScreen();
		currentState.screenState = 1;
	    }
	    
	    repaint();
	    try 
	    {  
		// 20 ms per pass limits the loop to about 50 repaints a second.
		Thread.sleep(frameDelay);
	    } 
	    catch (InterruptedException ie) {} // ignore
	} // end of main game loop
    }

    public final void paint(Graphics g)
    {
	g.setFont(font);

	// 255 as an RGB value is pure blue, the colour in effect when the screen starts painting.
	g.setColor(255);

	currentState.paint(g);
    }

    // screen commands: 0 menu key, 1 up, 2 down, 3 left, 4 right, 5 fire/back
    public final void keyPressed(int keyCode)
    {
    	//detect just pressing a key
	if(keyCode == -22)
	{ currentState.command(5);}
        else if (currentState instanceof ScoreScreen && 
		 currentState.screenState == 2) 
        {
	    // A ScoreScreen in state 2 is collecting a name, so it gets the raw key code instead of a
	    // mapped command.
	    currentState.command(keyCode);
        } 
        else 
        {    
	    // Game actions map to commands 1 to 5; the second switch then adds command 0 for key -21
	    // and the 0 key.
	    switch (getGameAction(keyCode)) 
	    {
            case UP:
		currentState.command(1);
		break;
	    case DOWN:
	       	currentState.command(2);
	       	break;
	    case LEFT:
	       	currentState.command(3);
		break;
	    case RIGHT:
	       	currentState.command(4);
	       	break;
	    case FIRE:
	       	currentState.command(5);
	       	break;
	    }

	    switch(keyCode)
	    {
	    case -21:
		currentState.command(0);
		break;
	    case KEY_NUM0://0
		currentState.command(0);
		break;		
	    }
        }

	repaint();
    }

    public final void keyRepeated(int keyCode) 
    { 
	// Repeats are forwarded only when the device reports them, each acting as another press.
	if(hasRepeatEvents())
	{ keyPressed(keyCode);}
    }

    public final void hideNotify()
    {
    }

    public final void showNotify()
    {
    }

    public final void startThread()
    { (new Thread(this)).start();}
}
