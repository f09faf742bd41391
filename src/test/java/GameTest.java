/*
 * Drives the running MIDlet through Host, one test per job, all sharing the GameCanvas found once
 * in start. Tests run in name order because later ones rely on state left by earlier ones: job1
 * leaves the menu on Play at difficulty 1, which job4's FIRE starts, and job5 switches to
 * difficulty 2 and back. Screens built here are painted onto a private 240x320 image, so their
 * pixels can be read back with Host.pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test a job, on the MIDlet running in MicroEmulator; screens that a test sets up itself
 * are built on the running canvas and painted on a 240x320 image, as the start's screen is.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    /**
     * Set once in start and shared by every test; tests change its difficulty, score and time
     * fields directly.
     */
    static GameCanvas canvas;
    Image image = Image.createImage(240, 320);
    Graphics g = image.getGraphics();

    @BeforeClass
    public static void start() throws Exception
    {
        Host.start();
        canvas = Host.canvas;
    }

    /**
     * The canvas font is set first because screens measure and place text with the font on g;
     * returning s lets a caller cast and keep the painted screen.
     */
    Screen paint(Screen s)
    {
        g.setFont(canvas.font);
        s.paint(g);
        return s;
    }

    /** Colours (r + c) % 2: no two touching blocks match. */
    static void noPairs(BoardScreen b)
    {
        // Assumes an 11x11 grid whose cells already exist; for example (9,2) gets 1 and (10,2)
        // gets 0.
        for (int r = 0; r < 11; r++)
            for (int c = 0; c < 11; c++)
                b.cells[r][c].setColour((r + c) % 2);
    }

    static String scores(int difficulty)
    {
        // Each row comes back as "name,points,time;"; a close failure is rethrown unchecked so
        // callers need no throws clause.
        ScoreStore st = new ScoreStore();
        st.openStore(difficulty);
        String text = st.readAllEntries().toString();
        try { st.closeStore(); } catch (Exception e) { throw new RuntimeException(e); }
        return text;
    }

    @Test
    public void job1StartShowsTitleThenMenuThatAnswersKeys() throws Exception
    {
        assertTrue(Host.state() instanceof TitleScreen);
        Host.waitFor(MenuScreen.class);
        // DOWN moves to the difficulty row and FIRE cycles it from 1 to 2; resetting to 1 and
        // going UP leaves Play selected for job4.
        Host.key(Canvas.DOWN);
        Host.key(Canvas.FIRE);
        assertEquals(2, canvas.difficulty);
        canvas.difficulty = 1;
        Host.key(Canvas.UP);

        TitleScreen t = new TitleScreen();
        // Painting with no background must still complete without throwing.
        t.background = null; // as when title.png fails to load
        paint(t);
    }

    @Test
    public void job2MenuCyclesDifficultyAndWraps()
    {
        MenuScreen m = new MenuScreen(canvas);
        // As these asserts show, 2 moves the cursor down, 1 up and 5 acts; row 1 cycles difficulty
        // 1, 2, 3 and back to 1.
        m.command(2);
        m.command(5);
        assertEquals("Normal", canvas.getDifficultyName());
        m.command(5);
        assertEquals(3, canvas.difficulty);
        assertEquals("Hard", canvas.getDifficultyName());
        m.command(5);
        assertEquals(1, canvas.difficulty);
        assertEquals("Easy", canvas.getDifficultyName());
        m.command(1);
        m.command(1);
        // Up from row 1 goes to 0, then wraps to 4; down from 4 wraps to 0.
        assertEquals(4, m.cursorRow);
        m.command(2);
        assertEquals(0, m.cursorRow);
    }

    @Test
    public void job3BlastDropsBlocksAndClosesColumnsWithSparkles()
    {
        BoardScreen b = (BoardScreen) paint(new BoardScreen(canvas));
        noPairs(b);
        // Column 8 becomes one colour-3 group, and rows 9 and 10 of column 2 a colour-2 pair.
        for (int r = 0; r < 11; r++)
            b.cells[r][8].setColour(3);
        b.cells[9][2].setColour(2);
        b.cells[10][2].setColour(2);

        b.command(5); // a lone block at the cursor: nothing happens
        for (int r = 0; r < 11; r++)
            for (int c = 0; c < 11; c++)
                assertFalse(b.cells[r][c].cleared);

        // Command 4 moves right: eight presses take the cursor from column 0 to column 8.
        for (int i = 0; i < 8; i++)
            b.command(4);
        b.command(5); // column 8 goes; 9 and 10 close up toward the centre
        for (int r = 0; r < 11; r++)
        {
            // For row 0: column 8 now holds old column 9's colour (0+9)%2 = 1, column 9 old column
            // 10's 0.
            assertEquals((r + 9) % 2, b.cells[r][8].colour);
            assertEquals((r + 10) % 2, b.cells[r][9].colour);
            assertTrue(b.cells[r][10].cleared);
        }

        b.command(1); // up wraps to the bottom row
        // Command 3 moves left: six presses go from column 8 to column 2.
        for (int i = 0; i < 6; i++)
            b.command(3);
        b.command(5); // the pair at the foot of column 2; the blocks above fall two rows
        assertTrue(b.cells[0][2].cleared && b.cells[1][2].cleared);
        for (int r = 2; r < 11; r++)
            assertEquals(r % 2, b.cells[r][2].colour); // the block from row r - 2

        // the red sparkles of that pair start on its cells, the bottom two rows of the grid
        paint(b);
        // Only pure red pixels are checked; each must lie from 40 pixels above the grid bottom to
        // 10 below it.
        int gridBottom = 320 - canvas.font.getHeight();
        boolean seen = false;
        for (int y = 0; y < 320; y++)
            for (int x = 0; x < 240; x++)
                if (Host.pixel(image, x, y) == 0xff0000)
                {
                    seen = true;
                    assertTrue("sparkle at y " + y, y >= gridBottom - 40 && y < gridBottom + 10);
                }
        assertTrue(seen);

        // a background that fails to load: the error shows, even after a pause, and the next
        // paint tries again
        BoardScreen missing = new BoardScreen(canvas);
        // Sharing the loaded blocks image means only the background load fails under the
        // "/missing" prefix.
        missing.blocksImage = b.blocksImage;
        missing.basePath = "/missing";
        paint(missing);
        GameCanvas.paused = true;
        paint(missing);
        // A white pixel in the top text line shows the error is still drawn while paused.
        assertEquals(0xffffff, Host.pixel(image, 1, canvas.font.getHeight() / 2));
        // With the prefix cleared the next paint loads the background, so a failure is not kept.
        missing.basePath = "";
        paint(missing);
        assertNotNull(missing.background);
    }

    /**
     * The timeout bounds the loops that poll for the board and for the name entry.
     */
    @Test(timeout = 30000)
    public void job4GameEndsAndTheNameIsTypedIntoTheTable() throws Exception
    {
        Host.key(Canvas.FIRE); // Play
        BoardScreen b = (BoardScreen) Host.waitFor(BoardScreen.class);
        // The board fills its cells after the screen appears, so noPairs waits for the last cell;
        // with no matching pair left, the game ends.
        while (b.cells[10][10] == null)
            Thread.sleep(20);
        noPairs(b);
        ScoreScreen s = (ScoreScreen) Host.waitFor(ScoreScreen.class);
        assertEquals(2, s.screenState);
        // 121 is the whole 11x11 grid: no block was cleared.
        assertEquals(121, canvas.score);
        // Before a name is typed, playerName holds the time as seconds:hundredths, later stored as
        // the row's time field.
        assertTrue(canvas.playerName.matches("\\d+:\\d\\d"));
        while (s.ne == null)
            Thread.sleep(20);

        // Trace: a, b, '*' removes b; ',', ';', space and UP's code are not letters or digits; 1
        // to 7 fill eight characters, so 8 and 9 are dropped; '#' ends.
        int[] keys = {'a', 'b', '*', ',', ';', ' ', canvas.getKeyCode(Canvas.UP),
                      '1', '2', '3', '4', '5', '6', '7', '8', '9', '#'};
        for (int i = 0; i < keys.length; i++)
            Host.press(keys[i]);
        while (s.screenState == 2)
            Thread.sleep(20);
        assertEquals("a1234567,121," + canvas.playerName + ";", scores(1));

        Host.key(Canvas.FIRE);
        Host.waitFor(MenuScreen.class);
    }

    @Test
    public void job5HighscoresRankByPointsThenTimeAndKeepTen() throws Exception
    {
        canvas.difficulty = 2;
        // Ten rows already in rank order: points ascending, ties by time ascending.
        String rows = "a,10,9:00;b,20,3:99;c,20,4:49;d,20,4:51;e,30,0:01;"
            + "f,40,1:00;g,50,1:00;h,60,1:00;i,70,1:00;j,80,1:00;";
        ScoreStore st = new ScoreStore();
        st.openStore(2);
        st.saveEntry(rows);
        st.closeStore();
        // 20 points at 4:50 ties b, c and d and falls between 4:49 and 4:51, so it ranks 4th and
        // j, now 11th, drops out.
        canvas.score = 20;
        canvas.timeSeconds = 4;
        canvas.timeHundredths = 50;
        canvas.playerName = "4:50";

        ScoreScreen s = new ScoreScreen(canvas);
        // State 2 is the name-entry state a finished game reaches.
        s.screenState = 2;
        paint(s);
        s.command('n');
        s.command('#');
        paint(s);
        assertEquals(4, canvas.highlightRank);
        String ranked = "a,10,9:00;b,20,3:99;c,20,4:49;n,20,4:50;d,20,4:51;e,30,0:01;"
            + "f,40,1:00;g,50,1:00;h,60,1:00;i,70,1:00;";
        assertEquals(ranked, scores(2));

        // The table is full and 81 is worse than j's 80.
        canvas.score = 81; // below the 10th row: no entry
        s = new ScoreScreen(canvas);
        s.screenState = 2;
        // Two paints settle on the table view (state 1) with no name entry and the rows untouched.
        paint(paint(s));
        assertNull(s.ne);
        assertEquals(1, s.screenState);
        assertEquals(ranked, scores(2));
        s.command(5);
        // Command 5 leaves the screen, marked by state -1.
        assertEquals(-1, s.screenState);
        canvas.difficulty = 1;
    }

    @Test
    public void job6HelpScrollsWithinItsBounds()
    {
        // the test host's device, with a font large enough that the text overruns its area
        g = Image.createImage(176, 220).getGraphics();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        HelpScreen h = new HelpScreen();
        h.paint(g);
        // scrollMin is the most negative offset, reached when the text is taller than its area.
        assertTrue(h.scrollable && h.scrollMin < 0);
        // A hundred downs must stop at scrollMin, and a hundred ups at 0.
        for (int i = 0; i < 100; i++)
            h.command(2);
        assertEquals(h.scrollMin, h.scrollY);
        h.paint(g);
        for (int i = 0; i < 100; i++)
            h.command(1);
        assertEquals(0, h.scrollY);
        h.command(5);
        assertEquals(-1, h.screenState);
    }

    @Test
    public void job8ResumeRepaintsTheWholeBoardOnTheSameCanvas() throws Exception
    {
        BoardScreen b = (BoardScreen) paint(new BoardScreen(canvas));
        // A pixel inside the board, sampled before the image is blacked out.
        int block = Host.pixel(image, 120, 198);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320); // the screen was lost while paused

        // Pausing sets the flag; the next paint clears it and redraws the whole board, restoring
        // the sampled pixel.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameCanvas.paused);
        paint(b);
        assertFalse(GameCanvas.paused);
        assertEquals(block, Host.pixel(image, 120, 198));

        // Resuming shows the same canvas, not a new one.
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, Host.display.getCurrent());
    }
}
