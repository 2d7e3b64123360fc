package com.solsatra.android.ANMP.GloftIMRT_scr800;
import java.util.Locale;

/**
 * Keeps screen state in statics. The screen handlers below take a step value: 0 builds the screen,
 * 1 updates selection, 2 draws, and initStage also takes 3 to store its selection. Each handler
 * tests step in separate ifs, so one call runs one block.
 */
public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable
  {
    private static int menuPhase;
    private static int menuOffset;
    public static int timer;
    private static int displayTimer;
    private static boolean firstFrame2;
    private static boolean bonusFlag;
    public static int bonusTimer;
    private static int clipX;
    public static int hudWidth;
    public static int cinematicId;
    private static int gold;
    public static int coins;
    private static int fadeDuration;
    private static boolean hasBonus2;
    private static final int scrollPadding;
    private static boolean bonusFlagB;
    private static boolean exitRequested3;
    private static boolean dirtyScene;
    public static boolean animating;
    private static Animator graphics;
    private static int slotCount;
    private static int scrollOffset;
    private static int scrollMax;
    public static Image[] sprites;
    private static Animator cursorLayer;
    private static short[][][] frameGrid;
    private static String currentSubtitle;
    private static int cursorDir;
    private static boolean canPlay;
    private static int cursorY;
    private static boolean endPending;
    public static short lastAction;
    private static boolean backFlag;
    public static int backgroundIndex;
    public static final int[] colorTable;
    private static int[] clipMinTable;
    private static String[] languageCodes;
    private static boolean needsReset;
    private static boolean tutorialActive;
    private static boolean inBattle;
    private static byte levelType;
    private static int selectedIndex;
    private static int entryCount;
    public static int cameraX2;
    private static int cursorX;
    private static Animator hudSpriteC;
    public static byte[] extraData;
    private static boolean demoMode;
    public static int currentLevel;
    private static boolean loading;
    static boolean bloodEnabled;
    static int energy2;
    private static int leftButtonId;
    private static int rightButtonId;
    public static int cameraSpeed;
    private static int queueHead;
    private static short[][][] menuLayoutsAlt;
    private static boolean attackHeld;
    private static boolean secondaryHeld;
    static int clipX2;
    private static int baseX;
    private static int baseY;
    static int activeZoneId;
    private static int itemCount;
    private static byte[] saveBuffer;
    private static int currentScene;
    private static boolean dirty;
    private static int menuState;
    private static int hasOption;
    private static boolean busy2;
    static boolean paused2;
    public static int lastStage;
    private static int[] clipMaxTable;
    private static int transitionState;
    private static boolean stageSelectOpened;
    static int frameDelta;
    public static int gameMode;
    private static int exitTarget;
    private static boolean levelFlag;
    private static boolean pauseRequested;
    public static Graphics graphics2 = null;
    private static int wrapHeight = 480;
    private static int[] stageData;
    private static int[] layoutMain;
    private static int[] layoutAlt;
    private static int[] layoutSecondary;
    static final int LAYOUT_COLUMNS;
    static final int LAYOUT_ROWS;
    static final int LAYOUT_MARGIN;
    static final int LAYOUT_SPACING;
    static int frameCounter;
    private static boolean[] achievementDefaults;
    private static String[] labels;
    private static boolean[] stageUnlocked;
    private static int pressElapsed;
    private static int pressDuration;
    private static int menuLimit;
    private static int currentTarget;
    private static int currentState2;
    private static int visibleLines;
    private static boolean bonusFlagA;
    
    private void initStage (int step)
    {
    	// This runs before the step checks, so every call writes this grid entry, whatever the
    	// step. It takes the alternate layout value plus 10.
    	setFrameGridEntry(14, 6, 3, menuLayoutsAlt[14][6][3] + 10);
        if (step == 0)
        {
            stageSelectOpened = true;
            boolean pressed = false;

            setSequenceState(2, -1, pressed);
            dirtyScene = true;
            setEntries(Game.layoutMain);
            initGuiMenu(9, 14, 7, 17, 0, 2);
            resetScroll();
            // Restores the first visible entry saved by step 3 or by a confirmed choice, so the
            // list reopens scrolled where it was left.
            queueHead = clipMinTable[9];
        }

        if (step == 1)
        {
            int i = 0;
            
            clipX = i;
            short[] spec = frameGrid[14][7];
            int rows = spec[8];

            // rows is the divisor and modulus below, so clamping it to 1 keeps a zero or negative
            // spec value from dividing by zero.
            if (rows < 1) rows = 1;
            int cols = spec[9];
            int width = spec[10];
            int height = spec[11];
            int paddingX = spec[12];
            int paddingY = spec[13];

            // entries past entryCount wrap around to the start of the list
            for (i = queueHead; i < rows * cols + queueHead; i++)
            {
               // Cells fill along a row first. With k = i - queueHead, the column is k % rows and
               // the row is k / rows. With rows 3, width 40 and paddingX 8, k = 4 lands at baseX +
               // 48, one row down.
               int x = baseX + (width + paddingX) * ((i - queueHead) % rows);
               int y = baseY + (height + paddingY) * ((i - queueHead) / rows);
               // The index wraps by one pass only: with entryCount 10 and queueHead 8, i = 11 maps
               // to entry 1. The same index goes to all three index arguments.
               addEvent(x, y, width, height, 26, i >= entryCount ? i - entryCount : i, 26, i >= entryCount ? i - entryCount : i, 1, i >= entryCount ? i - entryCount : i, true);
            }
            
        	int x = 380;
        	int y = 56;
        	width = 40;
        	height = 40;
        	// The two fixed 40 by 40 hit areas use actions 30 and 31, the values tested against
        	// lastAction below to show the pressed arrow frames.
        	addEvent(x, y, width, height, 30, 0, 30, 0, 2, 0, false);
        	x = 380;
        	y = 252;
        	width = 40;
        	height = 40;
        	addEvent(x, y, width, height, 31, 0, 31, 0, 3, 0, false);

            moveSelectionWrapped();
            int pendingIndex = findFreeSlot();

            // Only unlocked stages get a sequence state with a confirm target; locked ones get -1.
            if (stageUnlocked[selectedIndex])
            {
               boolean pressed = false;

                setSequenceState(2, 1, pressed);
            }
            else
            {
                boolean pressed = false;

                setSequenceState(2, -1, pressed);
            }

            // Confirmation comes from canPlay or from pending index 18, 5 or 11. For a locked
            // stage, the buffers are cleared but nothing starts.
            if ((canPlay) || ((pendingIndex == 18) || (pendingIndex == 5) || (pendingIndex == 11)))
            { 
                int action;

                clearBuffers();

                if (stageUnlocked[selectedIndex])
                {
                    playAlertIfAny();

                	action = 18;
                    // The selection and scroll head are saved before the stage is prepared, so
                    // this menu comes back on the same stage.
                    clipMaxTable[9] = selectedIndex;
                    clipMinTable[9] = queueHead;
                    // backgroundIndex is one-based, so stage 0 uses background 1.
                    backgroundIndex = selectedIndex + 1;
                    prepareStage();
                    setPendingIndex(action);
                    
                    Game.demoMode = true;
                    
                    boolean pressed = false;
                    setSequenceState(-1, -1, pressed);
                }
            }
            else if ((backFlag) || (pendingIndex == 19))
            {
            	// Back comes from backFlag or pending index 19, and is checked only when no
            	// confirmation happened this frame.
            	playCueLoop();
                menuState = 4;
                exitTarget = 7;
            }

            if (transitionState != 2) updateTransition(true);

        	// All four arrow frames are cleared so that exactly one of each pair ends up visible:
        	// 3 or 8 for one arrow, 4 or 9 for the other.
        	setFrameGridEntry(14, 3, 10, 0);
        	setFrameGridEntry(14, 8, 10, 0);
        	setFrameGridEntry(14, 4, 10, 0);
        	setFrameGridEntry(14, 9, 10, 0);
	        if (hasBonus2 & (lastAction == 30))
	        	setFrameGridEntry(14, 8, 10, 1);
	        else
	        	setFrameGridEntry(14, 3, 10, 1);
	        
	        if (hasBonus2 & (lastAction == 31))
	        	setFrameGridEntry(14, 9, 10, 1);
	        else
	        	setFrameGridEntry(14, 4, 10, 1);
        }
        
        if (step == 2)
        { 
            for (int i = 0; i < 5; i++)
               executeCommand(14, i);

        	executeCommand(14, 8);
        	executeCommand(14, 9);
           int icon;

            if (!stageUnlocked[selectedIndex])
            {
               // Locked stages share one icon per group of three, so indices 6, 7 and 8 all use
               // 295.
               icon = 293 + (selectedIndex / 3);
            }
            else
            {
               playFrame(245 + selectedIndex, 14, 6, 0, 0);
               icon = 301;
            }

            playFrame(icon, 14, 5, 0, 0);
            executeCommand(14, 7);
        }

        if (step == 3)
        {
            // Stores the selection and scroll head in slot 9, the values step 0 reads back.
            clipMaxTable[9] = selectedIndex;
            clipMinTable[9] = queueHead;
        }
    }
    
    private static void updateButtons()
    {
    	// Held flags are dropped on the first frame, so a press carried over does not show as
    	// pressed.
    	if (firstFrame2)
        {
    		attackHeld = false;
    		secondaryHeld = false;
        }
    	
        // Nothing is drawn while loading or busy, in mode 12 on level 8, or before sprites 2 and 3
        // exist. While the right button is -2, sprites 7 must also exist.
        if ((!loading) && (!busy2) && ((Game.gameMode != 12) || (Game.currentLevel != 8)) && (sprites != null) && (sprites[3] != null) && (sprites[2] != null) && ((Game.rightButtonId != -2) || (sprites[7] != null)))
        {
           boolean changed = Game.rightButtonId == -2;
           
            // an unset right button (-2) trades places with the left one
            if (changed)
            {
               // After the swap the left button holds the -2.
               int idx = Game.rightButtonId;
               Game.rightButtonId = Game.leftButtonId;
               Game.leftButtonId = idx;
            }
            
            sprites[3].setPalette(0);

        	// Every entry of layer 22 is hidden first, so a mode shows only what it turns on
        	// below, and a mode not listed shows no button. The normal and pressed frames pair up
        	// as 1 and 6, 2 and 7, 0 and 5, 3 and 8, 4 and 9, and 10 and 11.
        	setFrameGridEntry(22, 0, 10, 0);
        	setFrameGridEntry(22, 1, 10, 0);
            setFrameGridEntry(22, 2, 10, 0);
            setFrameGridEntry(22, 3, 10, 0);
            setFrameGridEntry(22, 4, 10, 0);
            setFrameGridEntry(22, 5, 10, 0);
            setFrameGridEntry(22, 6, 10, 0);
            setFrameGridEntry(22, 7, 10, 0);
            setFrameGridEntry(22, 8, 10, 0);
            setFrameGridEntry(22, 9, 10, 0);
            setFrameGridEntry(22, 10, 10, 0);
            setFrameGridEntry(22, 11, 10, 0);
            
            switch(Game.gameMode)
            {
               case 11:
                  // A pressed frame needs both the held flag and hasBonus2; otherwise the normal
                  // frame shows.
                  if (attackHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 6, 10, 1);
                  	setFrameGridEntry(22, 1, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 6, 10, 0);
                  	setFrameGridEntry(22, 1, 10, 1);
                  }
                  
                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 18:
                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 19:
                	setFrameGridEntry(22, 1, 10, 0);
                	setFrameGridEntry(22, 6, 10, 0);

                  if (Game.leftButtonId != -1)
                  {
                     if (attackHeld & hasBonus2)
                     {
                     	setFrameGridEntry(22, 6, 10, 1);
                     }
                     else
                     {
                     	setFrameGridEntry(22, 1, 10, 1);
                     }
                  }

                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 20:
                  if (stageUnlocked[selectedIndex])
                  {
                	  if (attackHeld & hasBonus2)
                	  {
                		  setFrameGridEntry(22, 6, 10, 1);
                		  setFrameGridEntry(22, 1, 10, 0);
                	  }
                	  else
                	  {
                		  setFrameGridEntry(22, 6, 10, 0);
                		  setFrameGridEntry(22, 1, 10, 1);
                	  }
                  }

                  if (secondaryHeld & hasBonus2)
                  {
                	  setFrameGridEntry(22, 7, 10, 1);
                	  setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                	  setFrameGridEntry(22, 7, 10, 0);
                	  setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 4:
                  if (bonusFlagA)
                  {
                     if (secondaryHeld & hasBonus2)
                     {
                     	setFrameGridEntry(22, 7, 10, 1);
                     	setFrameGridEntry(22, 2, 10, 0);
                     }
                     else
                     {
                     	setFrameGridEntry(22, 7, 10, 0);
                     	setFrameGridEntry(22, 2, 10, 1);
                     }
                  }

                  break;

               case 7:
                  if (!tutorialActive)
                  {
                     if (secondaryHeld & hasBonus2)
                     {
                     	setFrameGridEntry(22, 11, 10, 1);
                     	setFrameGridEntry(22, 10, 10, 0);
                     }
                     else
                     {
                     	setFrameGridEntry(22, 11, 10, 0);
                     	setFrameGridEntry(22, 10, 10, 1);
                     }
                  }

                  break;

               case 12:
               case 26:
                  if ((lastAction == 28) & hasBonus2)
                  {
                     // Modes 12 and 26 draw this button straight from sprites[7], not through
                     // layer 22. Frame 128 shows when hasBonus2 is set and either lastAction is 28
                     // or the pointer is inside the 140 by 105 area at (650, 5). Frame 57 shows
                     // otherwise.
                     sprites[7].drawFrame(graphics2, 128, 526, -270, 0);
                  }
                  else
                  {
                	  if ((isPointerInside(650, 5, 140, 105)) & hasBonus2)
                	  {
                		  sprites[7].drawFrame(graphics2, 128, 526, -270, 0);
                	  }
                	  else
                	  {
                		  sprites[7].drawFrame(graphics2, 57, 526, -270, 0);
                	  }
                  }

                  // The button pair 0 and 5 shows only when the right button id is 5.
                  if (Game.rightButtonId == 5)
                  {
                     if (attackHeld & hasBonus2)
                     {
                    	 setFrameGridEntry(22, 5, 10, 1);
                    	 setFrameGridEntry(22, 0, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 5, 10, 0);
                    	 setFrameGridEntry(22, 0, 10, 1);
                     }
                  }

                  break;

               case 13:
                  if (levelType == 1)
                  {
                     if (attackHeld & hasBonus2)
                     {
                    	 // Each frame the button stays held restarts the press timer at 0 with a
                    	 // duration of 6144.
                    	 pressElapsed = 0;
                    	 pressDuration = 6144;
                    	 
                    	 setFrameGridEntry(22, 5, 10, 1);
                    	 setFrameGridEntry(22, 0, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 5, 10, 0);
                    	 setFrameGridEntry(22, 0, 10, 1);
                     }

                     // The early breaks leave the secondary button hidden for level type 1, and
                     // for scene 5 with no current level.
                     break;
                  }

                  if ((Game.currentLevel == -1) && (Game.currentScene == 5))
                  {
                     if (attackHeld & hasBonus2)
                     {
                    	 pressElapsed = 0;
                    	 pressDuration = 6144;
                    	 
                        setFrameGridEntry(22, 5, 10, 1);
                        setFrameGridEntry(22, 0, 10, 0);
                     }
                     else
                     {
                        setFrameGridEntry(22, 5, 10, 0);
                        setFrameGridEntry(22, 0, 10, 1);
                     }

                     break;
                  }

                  if (secondaryHeld & hasBonus2)
                  {
                	  pressElapsed = 0;
                	  pressDuration = 6144;
                	  
                      setFrameGridEntry(22, 7, 10, 1);
                      setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                	  setFrameGridEntry(22, 7, 10, 0);
                	  setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 9:
               	  setFrameGridEntry(22, 7, 10, 0);
                  setFrameGridEntry(22, 2, 10, 0);
                  setFrameGridEntry(22, 6, 10, 0);
                  setFrameGridEntry(22, 1, 10, 0);

                  if (!tutorialActive)
                  {
                     if (secondaryHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 7, 10, 1);
                        setFrameGridEntry(22, 2, 10, 0);
                     }
                     else
                     {
                        setFrameGridEntry(22, 7, 10, 0);
                        setFrameGridEntry(22, 2, 10, 1);
                     }
                  }
                  else if (hasOption != 1)
                  {
                     if (attackHeld & hasBonus2)
                     {
                         setFrameGridEntry(22, 6, 10, 1);
                     }
                     else
                     {
                         setFrameGridEntry(22, 1, 10, 1);
                     }
                  }

                  break;

               case 14:
            	  setFrameGridEntry(22, 6, 10, 0);
            	  setFrameGridEntry(22, 1, 10, 0);
            	  setFrameGridEntry(22, 8, 10, 0);
            	  setFrameGridEntry(22, 3, 10, 0);

                  // Outside battle this mode shows no button.
                  if (inBattle)
                  {
                     if (attackHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 6, 10, 1);
                        setFrameGridEntry(22, 1, 10, 0);
                     }
                     else
                     {
                        setFrameGridEntry(22, 6, 10, 0);
                        setFrameGridEntry(22, 1, 10, 1);
                     }

                     if (secondaryHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 8, 10, 1);
                        setFrameGridEntry(22, 3, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 8, 10, 0);
                    	 setFrameGridEntry(22, 3, 10, 1);
                     }
                  }

                  break;

               case 16:
                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 21:
                  if (!tutorialActive)
                  {
                	  setFrameGridEntry(22, 4, 10, 0);
                	  setFrameGridEntry(22, 9, 10, 0);
                	  
                     if (leftButtonId != -1)
                     {
                        if (attackHeld & hasBonus2)
                        {
                        	setFrameGridEntry(22, 9, 10, 1);
                        }
                        else
                        {
                        	setFrameGridEntry(22, 4, 10, 1);
                        }
                     }
                     
                     if (secondaryHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 7, 10, 1);
                        setFrameGridEntry(22, 2, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 7, 10, 0);
                    	 setFrameGridEntry(22, 2, 10, 1);
                     }
                  }
                  else
                  {
                	  setFrameGridEntry(22, 7, 10, 0);
                	  setFrameGridEntry(22, 2, 10, 0);
                	  setFrameGridEntry(22, 9, 10, 0);
                	  setFrameGridEntry(22, 4, 10, 0);
                	  setFrameGridEntry(22, 1, 10, 0);
                	  setFrameGridEntry(22, 6, 10, 0);
                	  
                     // In the tutorial only the secondary button appears, and only while gold is
                     // below the next upgrade cost. That cost sits at colorTable[index * 5 + 1 +
                     // level]; index 2 at level 1 reads colorTable[12].
                     if (Game.gold < Game.colorTable[Game.selectedIndex * 5 + 1 + Game.extraData[Game.selectedIndex]])
                     {
                        if (secondaryHeld & hasBonus2)
                        {
                        	setFrameGridEntry(22, 7, 10, 1);
                        }
                        else
                        {
                        	setFrameGridEntry(22, 2, 10, 1);
                        }
                     }
                  }

                  break;
            }

            updateLayerObjects(22);
        }
    }

    private static void setMode3(int phase)
    {
        switch(phase)
        {
           case 1:
              // There is no break here, so phase 1 also runs the phase 3 timer setup below.
              menuOffset = 480;

           case 3:
              // Timer defaults to 5000. State 0 shortens it to 3000, state 2 takes menuLimit, and
              // state 3 keeps 5000 and sets bonusFlag. Other phases leave timer unchanged, but
              // displayTimer is still copied from it.
              timer = 5000;

              switch(currentState2)
              {
                 case 0:
                    timer = 3000;
                    break;

                 case 2:
                    timer = menuLimit;
                    break;

                 case 3:
                    bonusFlag = true;
                    break;
              }

              break;
        }

        displayTimer = timer;
        menuPhase = phase;
    }
    
    private static void loadLevel(int target)
    {
    	currentTarget = target;
        int action = 1;

        setMode3(action);
        String formattedTitle = loadString(currentTarget);
        // Element 0 of the wrap result is taken as the line count of the title wrapped to 625
        // wide.
        slotCount = sprites[2].wrapText(formattedTitle, 625, wrapHeight)[0];
        scrollOffset = 0;
        visibleLines = computeLayerSlot(sprites[2], 62);

        if (slotCount > visibleLines)
            scrollMax = (slotCount - visibleLines) * (sprites[2].getLineHeight() + sprites[2].getLineSpacing()) + (scrollPadding - (sprites[2].getLineHeight() >> 1));
        else
            scrollMax = 0;

        // The subtraction runs only when scrollMax is positive, because && skips it otherwise. A
        // positive result is reset to 0 and a zero or negative one is kept. With 6 visible lines,
        // pitch 24 and half height 10, the offset becomes 0 - (62 - 144 + 10) = 72 and is reset to
        // 0.
        if ((scrollMax > 0) && ((scrollOffset -= 62 - visibleLines * (sprites[2].getLineHeight() + sprites[2].getLineSpacing()) + (sprites[2].getLineHeight() >> 1)) > 0))
        {
            scrollOffset = 0;
        }
    }

    private static void updateMusic()
    {
        // Draws nothing while loading, busy or in transition state 2. Menu states 1, 3, 4 and 5
        // draw cursorLayer, states 2 and 6 draw hudSpriteC, and any other state draws neither.
        if (!loading && transitionState != 2 && !busy2)
            if ((menuState == 5) || (menuState == 4) || (menuState == 3) || (menuState == 1))
            {
               cursorLayer.draw();
            }
            else if ((menuState == 6) || (menuState == 2))
            {
               hudSpriteC.draw();
            }
    }
    
    private void initPage (int step)
    {
        if (step == 0)
        {
        	setEntries(Game.layoutSecondary);
            initGuiMenu(11, 23, 4, 3, 0, 3);
            resetScroll();
            // With bonusFlagA set, no language is loaded on entry.
            if (bonusFlagA)
            {
                boolean pressed = false;
                setSequenceState(2, -1, pressed);
            }
            else
            {
                if (needsReset)
                {
                    // The system locale picks the starting language. The Brazilian Portuguese
                    // check runs first on every pass and always selects language 5. Otherwise the
                    // first entry of languageCodes found inside the locale text wins, so the order
                    // of that array decides overlaps. With no match, saveBuffer[0] stays as it was
                    // and no language resource is loaded.
                    Locale locale = Locale.getDefault();
                    if (locale != null)
                    {
                        for (int lang = 0; lang < languageCodes.length; lang++)
                        {
                        	new StringBuffer().append("language 0000000000000000").append(locale.toString());
                           if ((locale.toString().compareTo("PT_BR") == 0) || (locale.toString().compareTo("pt-BR") == 0) || (locale.toString().compareTo("pt_BR") == 0))
                           {
                        	  bloodEnabled = true;
                        	  saveBuffer[0] = 5;
                              
                        	// The language index goes into saveBuffer[0] before its resource is
                        	// loaded, so the load and later formatNumber calls use the same index.
                        	loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                              resetState3();
                              // bonusFlagB marks that a language was just loaded here, and step 2
                              // draws nothing while it is set.
                              bonusFlagB = true;
                              break;
                           }
                           if (locale.toString().indexOf(languageCodes[lang]) != -1)
                           {
                        	   new StringBuffer().append("language 111111111111111111").append(locale.toString());
                        	   bloodEnabled = true;
                        	  saveBuffer[0] = (byte) lang;

                        	  loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                              resetState3();
                              bonusFlagB = true;
                              break;
                           }
                        }               
                    }
                }
                else
                {
                	// Without a reset, the language already in saveBuffer[0] is loaded.
                	bloodEnabled = true;

                	loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                    resetState3();
                    bonusFlagB = true;
                }
                
                boolean pressed = false;
                setSequenceState(-1, -1, pressed);
            }
            
            int i = 0;
            
            clipX = i;
        	int x = getSceneParam(7, i);
        	int y = getCell(7, i);
        	int width = getSpriteIndex(7, i, 5);
        	int height = getSpriteHeight(7, i, 5);
        	// Elements 0 and 1 of layer 7 become the two arrow hit areas, with the same actions 30
        	// and 31.
        	addEvent(x, y, width, height, 30, 0, 30, 0, 2, 0, false);
        	x = getSceneParam(7, 1);
        	y = getCell(7, 1);
        	width = getSpriteIndex(7, 1, 5);
        	height = getSpriteHeight(7, 1, 5);
        	addEvent(x, y, width, height, 31, 0, 31, 0, 3, 0, false);
            
            int paddingX = getLayerValue9(23, 4);
            int paddingY = getLayerValue6(23, 4);
            int paddingZ = getLayerAttribute(23, 4);

            for (i = 0; i < itemCount; i++)
            {
               x = baseX;
               // Rows are spaced by paddingZ + paddingX, with paddingX used as the row height and
               // paddingY as the width. The extra paddingX / 2 shifts every row down by half a
               // row. With paddingX 40 and paddingZ 8, row 2 starts at baseY + 96 + 20.
               y = baseY + (paddingZ + paddingX) * i + paddingX / 2;
               width = paddingY;
               height = paddingX;
               addEvent(x, y, width, height, 10, i, 26, i, 7, i, true);
            }

            menuState = 6;
            cursorDir = 1;
            int targetPhase = 1;
            setMode(targetPhase);
        }

        if (step == 1)
        {
            moveSelection();
            // exitRequested3 is cleared before the reset, so a single request resets only once.
            if ((bonusFlagA && backFlag) || (bonusFlagA && exitRequested3))
            {
               exitRequested3 = false;
               resetState3();
            }

            // Action 7 reloads the language at the selected row and stores that index in
            // saveBuffer[0].
            if (lastAction == 7)
            {
            	bloodEnabled = true;
            	saveBuffer[0] = (byte) selectedIndex;

            	loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                resetState3();
            }
            
            int targetId = 0;

        	// Frames 0 and 2 form one arrow pair and 1 and 3 the other. All four are cleared so
        	// only one of each pair shows.
        	setFrameGridEntry(7, targetId, 10, 0);
        	setFrameGridEntry(7, targetId + 1, 10, 0);
        	setFrameGridEntry(7, targetId + 2, 10, 0);
        	setFrameGridEntry(7, targetId + 3, 10, 0);
            if (hasBonus2 & (lastAction == 30))
            	setFrameGridEntry(7, targetId + 2, 10, 1);
            else
            	setFrameGridEntry(7, targetId, 10, 1);
            
            if (hasBonus2 & (lastAction == 31))
            	setFrameGridEntry(7, targetId + 3, 10, 1);
            else
            	setFrameGridEntry(7, targetId + 1, 10, 1);
        }

        // Drawing is skipped while bonusFlagB is set.
        if ((step == 2) && (!bonusFlagB))
        {
            menuState = 0;
            executeCommand(23, 0);
            executeCommand(23, 1);
            executeCommand(23, 3);
            executeCommand(23, 4);
            updateLayerObjects(7);
        }
    }
    
    private static void drawHud()
    {
        // dirty is set again only when a subtitle or the option row is drawn this frame.
        dirty = false;
        
        if (menuState == 3)
        {
            // Until transition state 2, the dialog only draws its cursor layer.
            if (transitionState != 2)
            {
                updateMusic();
            }
            else
            {
            	executeCommand(5, 1);
            	
                if (hasOption == 1)
                {
                    int x = cursorX;
                    int y = 0;
                    playFrame(x, 5, 2, y, 0);
                }

                if (cursorY == 0)
                {
                   if (hasOption == 1)
                   {
                	   executeCommand(6, 6);
                	   executeCommand(6, 5);
                	   
                       if (cursorY == 0)
                       {
                           // The marker animation advances once per frame and is drawn twice, 34
                           // left of the row and 470 right of it. It sits beside the title row
                           // when cursorY is 0 and beside the button row otherwise.
                           graphics.update(frameDelta);
                           graphics.setPosition(DialogLayout.titleX - 34, DialogLayout.titleY + 30);
                           graphics.draw();
                           graphics.setPosition(DialogLayout.titleX + 470, DialogLayout.titleY + 30);
                           graphics.draw();
                       }
                       else
                       {
                           graphics.update(frameDelta);
                           graphics.setPosition(DialogLayout.buttonX - 34, DialogLayout.buttonY + 30);
                           graphics.draw();
                           graphics.setPosition(DialogLayout.buttonX + 470, DialogLayout.buttonY + 30);
                           graphics.draw();
                       }
                   }
                }
                else if (gameMode != 21)
                {
                	executeCommand(6, 7);
                	executeCommand(6, 4);
                	
                    if (cursorY == 0)
                    {
                        graphics.update(frameDelta);
                        graphics.setPosition(DialogLayout.titleX - 34, DialogLayout.titleY + 30);
                        graphics.draw();
                        graphics.setPosition(DialogLayout.titleX + 470, DialogLayout.titleY + 30);
                        graphics.draw();
                    }
                    else
                    {
                        graphics.update(frameDelta);
                        graphics.setPosition(DialogLayout.buttonX - 34, DialogLayout.buttonY + 30);
                        graphics.draw();
                        graphics.setPosition(DialogLayout.buttonX + 470, DialogLayout.buttonY + 30);
                        graphics.draw();
                    }
                }

                if (hasOption == 1)
                {
                	executeCommand(6, 2);
                	executeCommand(6, 3);
                }
            }

        }
        else
        {
        	executeCommand(5, 1);

            if (hasOption == 0)
            {
                drawTextAt(currentSubtitle, 5, 3, 0, 0);
                dirty = true;
            }
            else if (hasOption == 1)
            {
               int x = cursorX;
               int y = 0;
               playFrame(x, 5, 2, y, 0);

               if (cursorY == 0)
               {
                  // The highlight needs hasBonus2 and a last action of 25 or 27, the actions the
                  // two option hit areas in drawResult register.
                  if ((((lastAction == 25) || (lastAction == 27)) & hasBonus2))
                  {
                	  executeCommand(6, 0);
                	  
                      graphics.update(frameDelta);
                      graphics.setPosition(DialogLayout.titleX - 34, DialogLayout.titleY + 30);
                      graphics.draw();
                      graphics.setPosition(DialogLayout.titleX + 470, DialogLayout.titleY + 30);
                      graphics.draw();
                      // Element 9 of rows 2 and 3 in grid 6 marks which row is pressed. The row
                      // not under the cursor is always cleared.
                      frameGrid[6][2][9] = 1;
                  }
                  else
                  {
                	  executeCommand(6, 4);
                      frameGrid[6][2][9] = 0;
                  }
                  
                  executeCommand(6, 5);
                  frameGrid[6][3][9] = 0;
               }
               else
               {
                  if (((lastAction == 25) || (lastAction == 27)) & hasBonus2)
                  {
                	  executeCommand(6, 1);
                	  
                      graphics.update(frameDelta);
                      graphics.setPosition(DialogLayout.buttonX - 34, DialogLayout.buttonY + 30);
                      graphics.draw();
                      graphics.setPosition(DialogLayout.buttonX + 470, DialogLayout.buttonY + 30);
                      graphics.draw();
                      frameGrid[6][3][9] = 1;
                  }
                  else
                  {
                	  executeCommand(6, 5);
                      frameGrid[6][3][9] = 0;
                  }
                  
                  executeCommand(6, 4);
                  frameGrid[6][2][9] = 0;
               }

               executeCommand(6, 2);
               executeCommand(6, 3);
               dirty = true;
            }
        }
    }
    
    // an entry is available when it has no requirement (-1) or its requirement flag is set
    private static boolean isUnlocked(int index)
    {
        // Each entry takes five ints starting at index * 5, and offset 0 holds its requirement.
        // Index 3 reads colorTable[15].
        return (colorTable[index * 5] == -1) || (achievementDefaults[colorTable[index * 5]]);
    }
    
    private void drawResult (int step)
    {
        clipX = 0;

        // Hit areas are added on every call, whatever the step.
        if (tutorialActive)
        {
           if (hasOption == 1)
           {
              int x = DialogLayout.titleX;
              int y = DialogLayout.titleY;
              int width = DialogLayout.titleWidth;
              int height = DialogLayout.titleHeight;
              // In the tutorial with an option row, the two option rows are the only hit areas.
              // Without one, a single 70 by 70 area with action 41 is added.
              addEvent(x, y, width, height, 25, 1, 27, 1, 6, 1, true);
              x = DialogLayout.buttonX;
              y = DialogLayout.buttonY;
              width = DialogLayout.buttonWidth;
              height = DialogLayout.buttonHeight;
              addEvent(x, y, width, height, 25, 2, 27, 2, 6, 2, true);
           }
           else
           {
        	int x = 727;
           	int y = 410;
           	int width = 70;
           	int height = 70;
           	addEvent(x, y, width, height, 41, 0, 41, 0, 40, 0, false);         
           }
        }
        else
        {
        	int x = getSceneParam(13, 6);
        	int y = getCell(13, 6);
        	int width = getSpriteIndex(13, 6, 5);
        	int height = getSpriteHeight(13, 6, 5);
           	addEvent(x, y, width, height, 30, 0, 30, 0, 2, 0, false);
           	x = getSceneParam(13, 7);
           	y = getCell(13, 7);
           	width = getSpriteIndex(13, 7, 5);
           	height = getSpriteHeight(13, 7, 5);
           	addEvent(x, y, width, height, 31, 0, 31, 0, 3, 0, false);
        }
        
        if (step == 0)
        { 
            boolean pressed = false;
            setSequenceState(2, -1, pressed);
            dirtyScene = true;
            setEntries(Game.layoutAlt);
            initGuiMenu(10, 13, 20, 18, 0, 2);
            resetScroll();
        }
        
        if (step == 1)
        {
            if (endPending)
            {
                endPending = false;

                // Only the reply to prompt 178 with the first option buys.
                if ((cursorX == 178) && (cursorY == 0))
                {
                   int index = selectedIndex;

                   // The level is capped at 2, and the cost is taken at the current level before
                   // the level rises. With 500 gold and a cost of 120, gold becomes 380 and the
                   // level goes from 0 to 1. Gold is not rechecked here; the prompt is only
                   // started when gold covers the cost.
                   if (isUnlocked(index) && extraData[index] < 2)
                   {
                       gold -= colorTable[Game.selectedIndex * 5 + 1 + extraData[Game.selectedIndex]];
                       extraData[index]++;

                       // The new level and gold are saved at once, right after the purchase.
                       saveState();
                    }
                }
            }
            else
            {
                // Selection moves only outside transition states 0 and 2 and outside menu states
                // 4, 5 and 6.
                if ((transitionState != 0) && (transitionState != 2) && (menuState != 6) && (menuState != 5) && (menuState != 4))
                {
                    moveSelectionWrapped();
                    int pendingIndex = findFreeSlot();

                    if (isUnlocked(selectedIndex) && extraData[selectedIndex] < 2)
                    {
                        if ((!tutorialActive) && (menuState != 2) && (menuState != 3))
                        {
                           // Target 8 is offered only when an upgrade is available, outside the
                           // tutorial and outside menu states 2 and 3.
                           int targetId = 8;

                        	setSequenceState(2, targetId, false);
                           int action;

                            if ((canPlay) || ((pendingIndex == 18) || (pendingIndex == 5) || (pendingIndex == 11)))
                            {
                               action = 2;
                               boolean pressed = false;
                               setSequenceState(2, -1, pressed);

                               clearBuffers();
                               playAlertIfAny();
                               if (currentScene == 7)
                               {
                            	   resetView(0, 0, true);
                               }

                               // Slot 10 keeps this screen's selection and scroll head.
                               clipMaxTable[10] = selectedIndex;
                               clipMinTable[10] = queueHead;
                               menuState = action;
                               cursorDir = -1;
                               action = 0;
                               fadeDuration = action;
                               setSequenceState(-1, -1, pressed);
                               hasOption = 0;

                                // not enough gold: show a message instead of the purchase prompt
                                if (gold < colorTable[Game.selectedIndex * 5 + 1 + extraData[Game.selectedIndex]])
                                {
                                    setSequenceState(2, -1, pressed);
                                    hasOption = 0;
                                    setMenuTitle(loadString(179));
                                }
                                else
                                {
                                	startCinematic(178, 1, false);
                                }
                                
                            }
                        }
                    }
                    else
                    {
                       boolean pressed = false;
                        setSequenceState(2, -1, pressed);
                    }

                    if ((backFlag) || (pendingIndex == 19))
                    {
                    	playCueLoop();
                    	pauseRequested = true;
                        
                        // Backing out of demo mode leaves like the stage menu. Otherwise labels[6]
                        // is rebuilt from the current gold before switching to 14, so it carries
                        // any amount spent here.
                        if (demoMode)
                        {
                            menuState = 4;
                            exitTarget = 7;
                        }
                        else
                        {
                        	inBattle = true;
                        	levelFlag = true;
                        	
                        	labels[6] = formatNumber(gold, saveBuffer[0]);
                        	
                            setPendingIndex(14);
                        }
                    }
                }
            }

            if (transitionState != 2) {
                updateTransition(true);
            }
            
            updateFade(frameDelta);
        }

        if (step == 2)
        {
        	setFrameGridEntry(13, 6, 10, 0);
        	setFrameGridEntry(13, 7, 10, 0);
        	
            // Elements 0 to 4 draw first, then 20, then 5 to 7. Arrow frames 6 and 7 are hidden
            // during that loop, so the arrows are drawn only by the check below and never in the
            // tutorial.
            for (int i = 0; i <= 4; i++)
            {
            	executeCommand(13, i);
            }
            
            executeCommand(13, 20);
            
            for (int i = 5; i <= 7; i++)
            {
            	executeCommand(13, i);
            }
            
            setFrameGridEntry(13, 6, 10, 1);
            setFrameGridEntry(13, 21, 10, 1);
            setFrameGridEntry(13, 7, 10, 1);
            setFrameGridEntry(13, 22, 10, 1);
            
            if (!tutorialActive)
            {
                if (hasBonus2 & (lastAction == 30))
                {
                	executeCommand(13, 21);
                }
                else
                {
                	executeCommand(13, 6);
                }
                
                if (hasBonus2 & (lastAction == 31))
                {
                	executeCommand(13, 22);
                }
                else
                {
                	executeCommand(13, 7);
                }
            }
            
            int x = 0;
            int y = 0;
            drawTextAt(formatNumber(gold, saveBuffer[0]), 13, 8, x, y);
            
            if (!isUnlocked(selectedIndex))
            {
               executeCommand(13, 9);
            }
            else
            {
            	for (int i = 10; i <= 11; i++)
                {
                	executeCommand(13, i);
                }
                
                x = 0;
                y = 0;
                playFrame(selectedIndex + 167, 13, 14, x, y);
                
                // Level 0 shows text 156, level 1 shows 157 and level 2 shows 166. The next-level
                // text below follows the same rule one level ahead, so level 1 shows 166 as its
                // next text.
                int textId = extraData[selectedIndex] < 2 ? extraData[selectedIndex] + 156 : 166;
                
                String title = new StringBuffer().append(loadString(144)).append(" ").append(loadString(textId)).toString();
                x = 0;
                y = 0;
                drawTextAt(title, 13, 17, x, y);
                
                if (extraData[selectedIndex] < 2)
                {
                	executeCommand(13, 12);
                	executeCommand(13, 13);
                	
                    x = 0;
                    y = 0;
                    
                    int cost = colorTable[Game.selectedIndex * 5 + 1 + extraData[Game.selectedIndex]];
                    String costStr = formatNumber(cost, saveBuffer[0]);
                    
                    drawTextAt(costStr, 13, 15, x, y);
                    executeCommand(13, 18);
                    drawTextAt(loadString(extraData[selectedIndex] + 1 < 2 ? extraData[selectedIndex] + 156 + 1 : 166), 13, 19, 0, 0);
                }
                
                x = 0;
                y = 0;
                playFrame(selectedIndex + 180, 13, 16, x, y);
            }
            
            // Element 0 of grid 5 is drawn on top while menuState is 2, the state set when an
            // upgrade is offered, or in the tutorial.
            if ((menuState == 2) || (tutorialActive))
            {
            	executeCommand(5, 0);
            }

            updateMusic();
        }
    }
  }
