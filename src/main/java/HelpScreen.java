/*
 * Draws a help page over the menu background: it frames a clipped text area, prints two centred
 * title lines and then word-wraps a fixed instruction text into that area, shifted by scrollY.
 * After layout it checks whether the text reaches past two thirds of the background height. If it
 * does, it enables scrolling and sets scrollMin. command then moves scrollY between scrollMin and
 * 0 in steps of 5, and fire sets screenState to -1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The help screen.
 * <p>Shows scrollable game instructions; fire goes back to the
 * menu screen.
 */
public final class HelpScreen extends Screen
{
		/**
		 * Text area geometry, recomputed on each paint from margin and the background size.
		 */
		public int insetX = 0;
		public int insetY = 0; 
		public int textWidth = 0;
		public int textHeight = 0;
		public int textAreaTop = 0;


    public final void paint(Graphics g)
    {
        // help screen
        if (this.background == null ||
        	this.frameUp == null ||
        	this.frameDown == null)
        {
            // All three images are reloaded if any one is missing; on failure a message is drawn,
            // and the text is skipped until the background loads.
            try {
                background = Image.createImage(basePath+"/menu.png");
                frameUp = Image.createImage(basePath+"/frame_up.png");
                frameDown = Image.createImage(basePath+"/frame_down.png");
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
                        
            // background colour
            g.setColor(0x8C0000);
        }

        if (this.background != null)
        {
        		insetX = margin;
        		insetY = margin;
            textWidth =  
            	(background.getWidth()-(2*margin));
            textHeight = 
            	(background.getHeight()-(2*margin));
            
            g.setColor(0xC2EB8B);
						
						// area to draw text upon
						this.textAreaTop = 2;
						if (frameUp != null && frameDown != null)
						{
		            textAreaTop+=(frameUp.getHeight()/2);
		            g.drawImage(this.frameUp, 0, 0,
		                        Graphics.TOP | Graphics.LEFT);
		            g.drawImage(this.frameDown, 0, 
		            			background.getHeight()-frameDown.getHeight(),
		                        Graphics.TOP | Graphics.LEFT);
						}
            // Text is clipped two pixels inside the margins; the getClipX, getClipY and
            // getClipWidth calls below read this rectangle back for placement and wrapping.
            g.setClip(insetX+2,insetY+2,textWidth-4,textHeight-4);

						  g.setColor(0xFF0000);
						  
						  g.setColor(0xFFF0EB);
												
						// actual text						
						String helpText = 
							"Blast your screen empty! "+
							"Your goal is to clear the screen by "+
							"blasting the blocks when two or more "+
							"blocks of the same colour are next to each other. "+
							"To get to the next level, blast all the blocks from "+
							"your screen as fast as possible.\n"+
							"\n"+
							"GAME CONTROLS:\n"+
							"Use directional button to move your cursor.\n"+
							"SELECT BUTTON = Blast a block.\n"+
							"LEFT SOFTKEY / 0 = Exit game";
												
						StringBuffer line = new StringBuffer("");
						int lineNumber = 0;
						
						int lineHeight = g.getFont().getHeight();
            int y = 0;
            int newLineFlag = 0;


						// Both title lines are centred on the clip and move with scrollY;
						// lineNumber then starts at 3, leaving one blank line before the help
						// text.
						g.drawString("Play Dana Reyes",
										g.getClipX() + (g.getClipWidth()/2) - ((g.getFont().stringWidth("Play Dana Reyes"))/2), g.getClipY() + scrollY, Graphics.TOP | Graphics.LEFT);							
						g.drawString("Blue Fox Game",
										g.getClipX() + (g.getClipWidth()/2) - ((g.getFont().stringWidth("Blue Fox Game"))/2), g.getClipY() + scrollY + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);							
						lineNumber += 3;
																				
            for (int i = 0; i < helpText.length();)
            {            
                y = g.getClipY()+(lineNumber*lineHeight);
   							y += scrollY;
				    			// Layout stops once a line would pass two thirds of the background
				    			// height.
				    			if  ((y + g.getFont().getHeight()) > 
									  ((2*(background.getHeight()/3))))
	            			break;
                
                // Each word runs from i up to the next space after i, so it keeps its leading
                // space; from the space before "goal", for instance, the word is " goal".
                int spaceIndex = helpText.indexOf(" ",i+1);
                if (spaceIndex == -1)
                    spaceIndex = helpText.length();
                
                // next word; a line break inside it ends the current line
                String w = helpText.substring(i,spaceIndex);
                // A newline inside the word cuts the word there, resumes after the newline and
                // flushes the line once the word is added. A word that starts with a newline
                // instead produces an empty line and skips just that character.
                int newLineIndex = w.indexOf("\n");
                if (newLineIndex > 0)
                {
                    w = w.substring(0,newLineIndex);
                    spaceIndex = i + newLineIndex + 1;
                    newLineFlag = 1;
                }
                
                if (newLineIndex == 0)
                {
                  g.drawString(" ",g.getClipX(), y, Graphics.TOP | Graphics.LEFT);
                  lineNumber++;
                  i+=newLineIndex+1;
                  line.delete(0,line.length());
                }
                else
	              if (g.getFont().stringWidth(line.toString()+w) < g.getClipWidth())
              	{
              			line.append(w);

                  i = spaceIndex;
                  
                  if (newLineFlag == 1)
                  {
		                  g.drawString(line.toString(),g.getClipX(), y, Graphics.TOP | Graphics.LEFT);
		                  lineNumber++;
		                  line.delete(0,line.length());
		                 	newLineFlag = 0;
		                }
                }
              	else
              	{
		              g.drawString(line.toString(),g.getClipX(), y, Graphics.TOP | Graphics.LEFT);
		              line.delete(0,line.length());
		              lineNumber++;
		              // The word did not fit, so the line is drawn and i steps past the word's
		              // leading space; the next line then starts with the word itself.
		              i++;
              	}
                if (i == helpText.length() && line.length() > 0)
                {
	                		g.drawString(line.toString(),g.getClipX(), y, Graphics.TOP | Graphics.LEFT);
		                line.delete(0,line.length());
	                lineNumber++;
                }
            }
            
            // y is the unscrolled bottom of the laid-out text and sizes the scroll range. With a
            // 208 px background the limit is 138, so text whose last line ends at 160 gives
            // scrollMin = -22.
            y = g.getClipY()+(lineNumber*g.getFont().getHeight());
		    		// now work out if we need to be able to scroll the text
		    		if  ((y + g.getFont().getHeight()) > 
									(2*(background.getHeight()/3)))
		    		{
		    				scrollable = true;
		    				// negative number, to be added to y
		    				scrollMin = (2*(background.getHeight()/3)) - (y + g.getFont().getHeight());
		    				if (scrollY < scrollMin)
		    						scrollY = scrollMin;
		    		}
		    		
        }
    }

    /**
     * scrollY stays at or below 0: up raises it by 5 towards 0 and down lowers it by 5 towards
     * scrollMin. Neither does anything until paint has set scrollable.
     */
    public final void command(int c)
    {
    	switch (c)
    	{
    		case 1: // up
    			// allow up scrolling
    			if (scrollable)
    			{
    					scrollY += 5;
    					if (scrollY > 0)
    							scrollY = 0;
    			}
	        		break;
	        	case 2:	// down
	        		if (scrollable)
	        		{
	        				scrollY -= 5;
		    					if (scrollY < scrollMin)
		    					{
		    							scrollY = scrollMin;
		    							return;
		    					}
	        		}
	        		break;
	        	case 5: //fire
	        	     // exit to menu
	        			  screenState = -1;
	        			  return;
        }
    }
}
