/**
 * A single block on the game board.
 */
public final class Cell
{
    public int colour = 0;
    public boolean cleared;
    
    // whether or not the cell needs to be redrawn
    public boolean dirty;

		private GameCanvas owner;
		
    public Cell(GameCanvas app, int row)
    {
				owner = app;
				colour = owner.randomBelowDifficulty();
        
        this.cleared = false;
        this.dirty = true;
    }
    
    /**
     * Clearing sets the colour to -1; setColour(-1) does not call back here, so the two setters do
     * not recurse.
     */
    public final void setCleared(boolean b)
    {
        if (b)
            this.setColour(-1);
        
        this.dirty = true;
        this.cleared = b;
    }
    
    /**
     * Any real colour also marks the cell not cleared, so moving a block into a gap revives that
     * slot.
     */
    public final void setColour(int colour)
    {
        if (colour != -1)
            this.setCleared(false);
        
        this.dirty = true;
        this.colour = colour;
    }
}
