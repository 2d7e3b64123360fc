package com.solsatra.android.ANMP.GloftIMRT_scr800;

public final class Game extends TouchTarget implements AnimationSet, Updatable, Runnable
{
    public static int currentLevel;
    private static int[] levelData;
    public static int activeZoneId;
    static boolean exitFlag;
    public static int cinematicId;
    public static int animState;
    static int pendingEventId;
    public static boolean cinematicPlaying;
    public static int energy;
    private static boolean tutorialActive;
    private static int pendingScreen;
    static int frameDelta;
    public static int currentState;
    private static int selectedIndex;
    private static int queueHead;
    private static int entryCount;
    private static int itemCount;
    private static int loadStep;
    private static int currentMenu;
    private static int scrollOffset;
    private static int loadStage;
    private static int loadTarget;
    private static int transitionState;
    private static int transitionTimer;
    private static int cursorX;
    private static int bgmTimer;
    private static int bgmIndex;
    private static int soundQueueStart;
    private static int lastChannel;
    private static byte[] collisionMap;
    private static boolean needRedraw2;
    private static boolean drawPending;
    private static boolean cursorMoved;
    private static int bufferSize;
    static GameActivity listener;
    static int gameId;
    private static int flagBits;
    public static int bonusCount;
    public static boolean loadingDone;
    private static byte[] mapBytes;
    private static Animator graphics;
    private static int[] enemyX;
    private static int[] enemyY;
    private static int[] enemyType;
    private static int[] bgmIds;
    private static boolean dirtyScene;
    public static int screenMode;
    private static int leftButtonId;
    private static int rightButtonId;
    private static int[] activeEntries;
    private static int[] tileVariants;
    private static boolean menuLocked;
    private static boolean soundForced;
    static final int CELL_W;
    static final int CELL_PAD;
    static final int CELL_SIZE;
    static final int ALIGN_TOP;
    static final int ALIGN_BOTTOM;
    static int depthIndex;
    static int layerIndex;
    private static short[][][] frameGrid;
    private static short[][][] frameGridExtra;
    private static Animator[][] layerSprites;
    private static short[][] animStates;
    private static short[][] activeMenuRows;
    private static Animator[] actorArray;
    private static int activeButton;
    private static int frameSeed;
    private static int menuItem;
    private static boolean isAnimating;
    private static boolean hasBonus;
    private static byte soundMode;
    private static byte loadFlag;
    private static boolean bgmEnabled;
    private static boolean[] bgmPlayedFlags;
    private static int bgmRemaining;
    private static int[][] entryTable;
    private static Actor[] sprites2;
    private static int[] soundPriorities;
    private static final int channelCount;
    private static boolean[] channelLooping;
    private static int[] channelSoundId;
    private static int[] channelPriority;
    private static int[] channelCooldown;
    private static int[] channelElapsed;
    private static boolean[] channelBusy;
    private static boolean[] unlockedItems;
    public static boolean[] flags24;
    private static boolean[] flagsBackup24;
    private static int counterA;
    private static int counterB;
    private static int buttonStateB;
    private static int menuTimer;
    private static boolean touchConsumed;
    private static boolean leftSoftkeyReleased;
    private static boolean rightSoftkeyReleased;
    private static boolean leftSoftkeyHeld;
    private static boolean rightSoftkeyHeld;
    private static boolean dragging;
    private static boolean dragScrolling;
    private static boolean touchInList;
    private static int dragDistance;
    private static int dragStartIndex;
    private static byte[] touchTypes;
    private static int[] touchX;
    private static int[] touchY;
    private static int touchCount;
    static int repeatDelay;
    private static boolean scrolled;
    private static boolean dragStarted;
    private static int[] buttonData;
    private static int buttonCount;
    public static short lastAction;
    private static short touchState;
    private static boolean firstTouch;
    private static boolean resumeFromPause;

    private static void restoreFlags()
    {
        // Values are copied one by one, so later changes to flags24 do not affect the backup. Both
        // arrays need at least 24 entries.
        for (int i = 0; i < 24; i++)
        {
            flags24[i] = flagsBackup24[i];
        }
    }

    private static void saveFlags()
    {
        for (int i = 0; i < 24; i++)
        {
            flagsBackup24[i] = flags24[i];
        }
    }

    // Processes the queued touch events (type 1 = press, 2 = release, 3 = move) against the softkeys and buttons
    private void handleTouch()
    {
        int touchCount = Game.touchCount;
        if (dragScrolling)
        {
            // While a drag-scroll is active, the list moves by frameDelta each frame until a touch
            // lands outside the 100x100 area at (650, 375).
            scrollOffset -= frameDelta;
            scrolled = true;
        }
        // A softkey release noted in an earlier frame uses up this frame; the queued touches are
        // skipped but still discarded when touchCount is cleared at the end.
        if (touchConsumed)
        {
            touchConsumed = false;
        }
        else if (leftSoftkeyReleased)
        {
            leftSoftkeyReleased = false;
        }
        else if (rightSoftkeyReleased)
        {
            lastAction = 0;
            rightSoftkeyReleased = false;
        }
        else if (!touchConsumed && !leftSoftkeyReleased && !rightSoftkeyReleased)
        {
            for (int i = 0; i < touchCount; i++)
            {
                // Only the last of a run of consecutive move events (type 3) is handled, so a
                // burst of drags in one frame acts once, at its final position.
                if (touchTypes[i] != 3 || i >= touchCount - 1 || touchTypes[i + 1] != 3)
                {
                    if (!inRect(touchX[i], touchY[i], 650, 375, 100, 100))
                    {
                        dragScrolling = false;
                    }
                    if (!inRect(touchX[i], touchY[i], -137, 165, 621, 450) && touchInList)
                    {
                        touchInList = false;
                    }
                    byte type = touchTypes[i];
                    int x = touchX[i];
                    int y = touchY[i];
                    if (firstTouch)
                    {
                        firstTouch = false;
                    }
                    if (type == 3 && lastAction == 11)
                    {
                        touchTypes[Game.touchCount] = 2;
                        lastAction = 11;
                    }
                    else
                    {
                        lastAction = 0;
                        boolean inScreen = inRect(x, y, 0, 0, 800, 480);
                        boolean inLeftSoftkey = inRect(x, y, 3, 410, 70, 70);
                        boolean inRightSoftkey = inRect(x, y, 727, 410, 70, 70);
                        switch (type)
                        {
                            case 1:
                                touchState = 1;
                                if (inLeftSoftkey && leftButtonId != -1)
                                {
                                    leftSoftkeyHeld = true;
                                }
                                // The right softkey is ignored in state 12, and in menu 57 while
                                // menuLocked is set.
                                if (inRightSoftkey && currentState != 12 && rightButtonId != -1 && (currentMenu != 57 || !menuLocked))
                                {
                                    rightSoftkeyHeld = true;
                                }
                                for (int button = 0; button < buttonCount; button++)
                                {
                                    // buttonData holds 7 ints per button. Slots 4, 5 and 6 give
                                    // the move, press and release actions: the action is the low
                                    // byte and the value passed on is the rest shifted down by 8.
                                    // Only the first button that contains the point receives the
                                    // event.
                                    int offset = button * 7;
                                    if (isInButton(x, y, buttonData, offset))
                                    {
                                        int action = buttonData[offset + 5] & 0xff;
                                        int[] data = buttonData;
                                        offset += 5;
                                        onButtonPressed(action, data[offset] >> 8, y);
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                {
                                    touchState = 2;
                                    // Each release restarts the key repeat delay at 9.
                                    repeatDelay = 9;
                                    leftSoftkeyHeld = false;
                                    rightSoftkeyHeld = false;
                                    if (inLeftSoftkey && leftButtonId != -1)
                                    {
                                        leftSoftkeyReleased = true;
                                    }
                                    if (inRightSoftkey && currentState != 12 && rightButtonId != -1 && (currentMenu != 57 || !menuLocked))
                                    {
                                        rightSoftkeyReleased = true;
                                    }
                                    int button = 0;
                                    while (button < buttonCount)
                                    {
                                        int offset = button * 7;
                                        if (!isInButton(x, y, buttonData, offset))
                                        {
                                            button++;
                                            continue;
                                        }
                                        int action = buttonData[offset + 6] & 0xff;
                                        int[] data = buttonData;
                                        offset += 6;
                                        onButtonPressed(action, data[offset] >> 8, y);
                                        break;
                                    }
                                    // Any release inside the 800x480 screen ends a drag and
                                    // forgets its start index.
                                    if (inScreen)
                                    {
                                        dragStarted = false;
                                        dragging = false;
                                        dragScrolling = false;
                                        dragDistance = 0;
                                        dragStartIndex = -1;
                                    }
                                    break;
                                }
                            case 3:
                                touchState = 3;
                                if (inLeftSoftkey && leftButtonId != -1)
                                {
                                    leftSoftkeyHeld = true;
                                }
                                else if (inRightSoftkey && currentState != 12 && rightButtonId != -1 && (currentMenu != 57 || !menuLocked))
                                {
                                    rightSoftkeyHeld = true;
                                }
                                else
                                {
                                    leftSoftkeyHeld = false;
                                    rightSoftkeyHeld = false;
                                }
                                for (int button = 0; button < buttonCount; button++)
                                {
                                    int offset = button * 7;
                                    if (isInButton(x, y, buttonData, offset))
                                    {
                                        int action = buttonData[offset + 4] & 0xff;
                                        int[] data = buttonData;
                                        offset += 4;
                                        onButtonPressed(action, data[offset] >> 8, y);
                                        break;
                                    }
                                }
                                break;
                            default:
                                touchState = 0;
                                break;
                        }
                    }
                }
            }
        }
        Game.touchCount = 0;
    }

    private static void initSound()
    {
        // When resuming from pause, the sound settings are left as they were and loading jumps to
        // step 4 in state 9 instead of starting a full load in state 5.
        if (!resumeFromPause)
        {
            if (!soundForced)
            {
                if (isFlagBitSet())
                {
                    soundMode = 1;
                    enableMusic(true);
                }
                if (isFirstRun())
                {
                    soundMode = 1;
                    enableSound(true);
                }
            }
            else
            {
                soundMode = 1;
                enableMusic(true);
                enableSound(true);
            }
        }
        if (!resumeFromPause)
        {
            loadingDone = false;
            screenMode = 8;
            loadStep = 1;
            loadTarget = 12;
            loadStage = 1;
            pendingScreen = -1;
            changeState(5);
        }
        else
        {
            loadStep = 4;
            changeState(9);
        }
    }

    private void activate()
    {
        setActive(true);
        // The screen is swapped only when it differs, so calling this again does nothing.
        if (listener != null && listener.getScreen() != this)
        {
            listener.setScreen((Screen) this);
        }
    }

    public static void resetCounters()
    {
        counterA = 0;
        counterB = 0;
        buttonStateB = 0;
    }

    static final boolean isFlagSet(int i)
    {
        // Only i from 0 to 31 is meaningful for an int bit mask.
        return (flagBits & 1 << i) != 0;
    }

    private static void clearTileData()
    {
        // Fresh arrays for 24 screens. Every slot starts null and is filled again by the next
        // load.
        frameGrid = new short[24][][];
        frameGridExtra = new short[24][][];
        layerSprites = new Animator[24][];
        for (int i = 0; i < 24; i++)
        {
            frameGrid[i] = null;
            frameGridExtra[i] = null;
            layerSprites[i] = null;
        }
        animStates = null;
        activeMenuRows = null;
        actorArray = null;
        isAnimating = false;
    }

    private static void resetScroll()
    {
        transitionTimer = 0;
        transitionState = 0;
    }

    // Moves the selection up or down through a single-column list, skipping disabled entries
    private static void moveSelection()
    {
        int startIndex = selectedIndex;
        if (activeButton < 0)
        {
            int key = findFreeSlot();
            int previousIndex = selectedIndex;
            if (lastAction == 2 || key == 1 || key == 8)
            {
                lastAction = 0;
                // On screen 4, the cue sounds only when loadFlag is 1.
                if (frameSeed != 4)
                {
                    playCue();
                }
                else if (loadFlag == 1)
                {
                    playCue();
                }
                while (true)
                {
                    if (--selectedIndex < queueHead)
                    {
                        // The visible window starts at queueHead and shows itemCount rows; it
                        // follows the selection when the selection leaves it.
                        queueHead--;
                    }
                    if (selectedIndex < 0)
                    {
                        selectedIndex = entryCount - 1;
                        queueHead = randomInRange(0, entryCount - itemCount);
                    }
                    // An entry is selectable when its sign bit is clear, or when it is exactly -1,
                    // which also has the sign bit set but is accepted here. If no entry is
                    // selectable this loop never ends.
                    if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                    {
                        dirtyScene = true;
                        break;
                    }
                }
            }
            if (lastAction == 3 || key == 2 || key == 14)
            {
                lastAction = 0;
                if (frameSeed != 4)
                {
                    playCue();
                }
                else if (loadFlag == 1)
                {
                    playCue();
                }
                while (true)
                {
                    if (++selectedIndex > queueHead + itemCount - 1)
                    {
                        queueHead++;
                    }
                    if (selectedIndex == entryCount)
                    {
                        selectedIndex = 0;
                        queueHead = 0;
                    }
                    if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                    {
                        dirtyScene = true;
                        break;
                    }
                }
            }
            // The cursor animation restarts only when the selection actually changed.
            if (previousIndex != selectedIndex)
            {
                cursorMoved = true;
                cursorX = 0;
            }
        }
        // This runs even when activeButton blocks movement, so the buttons always match
        // startIndex.
        updateMenuButtons(startIndex);
    }

    // Moves the selection through a grid of entries in all four directions, wrapping around
    private static void moveSelectionWrapped()
    {
        int startIndex = selectedIndex;
        if (activeButton < 0)
        {
            int stepSingle;
            // On screen 13, item 20, the window scrolls by one entry per step instead of by a
            // whole row.
            if (frameSeed == 13 && menuItem == 20)
            {
                stepSingle = 1;
            }
            else
            {
                stepSingle = 0;
            }
            short columns = frameGrid[frameSeed][menuItem][8];
            // Movement along an axis is allowed only when it has more than one cell. That is
            // decided before the clamp to 1, which keeps the later modulo and division from using
            // zero.
            int horizontal = columns > 1 ? 1 : 0;
            if (columns < 1)
            {
                columns = 1;
            }
            short rows = frameGrid[frameSeed][menuItem][9];
            int vertical = rows > 1 ? 1 : 0;
            if (rows < 1)
            {
                rows = 1;
            }
            int key = findFreeSlot();
            if (horizontal != 0)
            {
                if (key == 3 || key == 10)
                {
                    playCue();
                    do
                    {
                        selectedIndex--;
                        if (stepSingle == 0)
                        {
                            int first = queueHead - columns;
                            int last = queueHead - 1;
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead -= columns;
                            }
                        }
                        else
                        {
                            queueHead--;
                        }
                        if (selectedIndex < 0)
                        {
                            selectedIndex = entryCount - 1;
                        }
                        if (queueHead < 0)
                        {
                            queueHead = entryCount - columns;
                        }
                    } while (activeEntries[selectedIndex] != -1 && (activeEntries[selectedIndex] & 0x80000000) == Integer.MIN_VALUE);
                    dirtyScene = true;
                }
                else if (key == 4 || key == 12)
                {
                    playCue();
                    while (true)
                    {
                        selectedIndex++;
                        int wrapped;
                        // For example, with columns 3, rows 2 and queueHead 0, entries 0 to 5 are
                        // visible; stepping to 6 falls within 6 to 9, so queueHead becomes 3.
                        if (selectedIndex == (queueHead + columns * rows) % entryCount)
                        {
                            wrapped = 1;
                        }
                        else
                        {
                            wrapped = 0;
                        }
                        if (stepSingle == 0)
                        {
                            int first = queueHead + columns * rows;
                            if (wrapped != 0)
                            {
                                first %= entryCount;
                            }
                            int last = queueHead + (rows + 1) * columns;
                            if (wrapped != 0)
                            {
                                last %= entryCount;
                            }
                            // After the modulo wraps, last can fall below first, so the range is
                            // widened to one row past first.
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead += columns;
                            }
                        }
                        else
                        {
                            queueHead++;
                        }
                        if (selectedIndex == entryCount)
                        {
                            selectedIndex = 0;
                        }
                        if (queueHead == entryCount)
                        {
                            queueHead = 0;
                        }
                        if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                        {
                            dirtyScene = true;
                            break;
                        }
                    }
                }
            }
            if (vertical != 0)
            {
                if (lastAction == 2 || key == 1 || key == 8)
                {
                    lastAction = 0;
                    playCue();
                    do
                    {
                        selectedIndex -= columns;
                        if (stepSingle == 0)
                        {
                            int first = queueHead - columns;
                            int last = queueHead - 1;
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead -= columns;
                            }
                        }
                        else
                        {
                            queueHead -= columns;
                        }
                        if (selectedIndex < 0)
                        {
                            selectedIndex += entryCount;
                        }
                        if (queueHead < 0)
                        {
                            queueHead = entryCount - columns;
                        }
                    } while (activeEntries[selectedIndex] != -1 && (activeEntries[selectedIndex] & 0x80000000) == Integer.MIN_VALUE);
                    dirtyScene = true;
                }
                else if (lastAction == 3 || key == 2 || key == 14)
                {
                    lastAction = 0;
                    playCue();
                    while (true)
                    {
                        // Adding columns and subtracting entryCount wraps around. For example,
                        // entryCount 10, columns 3 and index 8 give 11, which becomes 1.
                        if ((selectedIndex += columns) >= entryCount)
                        {
                            selectedIndex -= entryCount;
                        }
                        if (stepSingle == 0)
                        {
                            int first = (queueHead + columns * rows) % entryCount;
                            int last = (queueHead + (rows + 1) * columns) % entryCount;
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead += columns;
                            }
                        }
                        else
                        {
                            queueHead += columns;
                        }
                        if (queueHead >= entryCount)
                        {
                            queueHead -= entryCount;
                        }
                        if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                        {
                            dirtyScene = true;
                            break;
                        }
                    }
                }
            }
        }
        updateMenuButtons(startIndex);
    }

    private static void updateSelection()
    {
        if (isAnimating)
        {
            applyMenuState(Game.selectedIndex, 5, true);
        }
        else
        {
            int selectedIndex = Game.selectedIndex;
            short animation = activeMenuRows[1][7];
            // These rows are the selected-frame and selected-icon rows of the six-block animStates
            // layout described in renderBoard.
            int highlightRow = entryCount + selectedIndex;
            int labelRow = (entryCount << 2) + selectedIndex;
            if (animStates[highlightRow][17] > -1 && animation > -1)
            {
                // Setting activeButton makes the move methods ignore input (they require
                // activeButton < 0) while this animation runs.
                activeButton = selectedIndex;
                actorArray[highlightRow].setAnimation(animation, 1);
                animStates[highlightRow][15] = 0;
                animStates[highlightRow][16] = 0;
                animStates[labelRow][14] = 0;
                animStates[labelRow][15] = 0;
            }
        }
    }

    private static void renderBoard()
    {
        if (isAnimating)
        {
            int frameSeed = Game.frameSeed;
            int menuItem = Game.menuItem;
            int selectedIndex = Game.selectedIndex;
            int entryCount = Game.entryCount;
            int queueHead = Game.queueHead;
            int itemCount = Game.itemCount;
            short columns = frameGrid[frameSeed][menuItem][8];
            short rowHeight = frameGrid[frameSeed][menuItem][11];
            short rowGap = frameGrid[frameSeed][menuItem][13];
            // Drawing is clipped to the board area, and the clip is set back to the full 800x480
            // screen afterwards.
            setClip(frameGrid[frameSeed][menuItem][2], frameGrid[frameSeed][menuItem][3], frameGrid[frameSeed][menuItem][6], frameGrid[frameSeed][menuItem][7]);
            for (int i = 0; i < minOf(entryCount, itemCount); i++)
            {
                int index = (queueHead + i) % entryCount;
                // The window start is turned into a grid row and then into a pixel shift. For
                // example, columns 3, rowHeight 40, rowGap 10 and queueHead 6 give -(2 * 50) =
                // -100.
                int offsetY = -(queueHead / columns * (rowHeight + rowGap));
                int highlighted;
                boolean enabled;
                if (frameSeed != 14 && frameSeed != 16)
                {
                    // Screen 13 highlights and enables entries by isUnlocked and disables locked
                    // ones. Screen 16 reads flags24 starting at bufferSize. Screen 14 reads
                    // unlockedItems. All other screens show every entry enabled and not
                    // highlighted.
                    if (frameSeed == 13)
                    {
                        if (isUnlocked(index))
                        {
                            highlighted = 1;
                            enabled = true;
                        }
                        else
                        {
                            highlighted = 0;
                            enabled = false;
                        }
                    }
                    else
                    {
                        highlighted = 0;
                        enabled = true;
                    }
                }
                else if (frameSeed == 16)
                {
                    int flagIndex = bufferSize + index;
                    if (flags24[flagIndex])
                    {
                        highlighted = 1;
                        enabled = true;
                    }
                    else
                    {
                        highlighted = 0;
                        enabled = true;
                    }
                }
                else if (unlockedItems[index])
                {
                    highlighted = 1;
                    enabled = true;
                }
                else
                {
                    highlighted = 0;
                    enabled = true;
                }
                if (selectedIndex == index)
                {
                    // State codes: selected and highlighted 4, selected 1, highlighted only 3,
                    // neither 0.
                    applyMenuState(index, highlighted != 0 ? 4 : 1, enabled);
                }
                else
                {
                    applyMenuState(index, highlighted != 0 ? 3 : 0, enabled);
                }
                drawFrame(animStates[index], 0, offsetY);
                // Entries that wrapped past the end are drawn again after the last row
                if (queueHead > entryCount - itemCount && i >= 0 && i < queueHead + itemCount - entryCount)
                {
                    int wrapOffsetY = (entryCount - queueHead) / columns * (rowHeight + rowGap);
                    int wrapHighlighted;
                    boolean wrapEnabled;
                    if (frameSeed != 14 && frameSeed != 16)
                    {
                        if (frameSeed == 13)
                        {
                            if (isUnlocked(i))
                            {
                                wrapHighlighted = 1;
                                wrapEnabled = true;
                            }
                            else
                            {
                                wrapHighlighted = 0;
                                wrapEnabled = false;
                            }
                        }
                        else
                        {
                            wrapHighlighted = 0;
                            wrapEnabled = true;
                        }
                    }
                    else if (frameSeed == 16)
                    {
                        int flagIndex = bufferSize + i;
                        if (flags24[flagIndex])
                        {
                            wrapHighlighted = 1;
                            wrapEnabled = true;
                        }
                        else
                        {
                            wrapHighlighted = 0;
                            wrapEnabled = true;
                        }
                    }
                    else if (unlockedItems[i])
                    {
                        wrapHighlighted = 1;
                        wrapEnabled = true;
                    }
                    else
                    {
                        wrapHighlighted = 0;
                        wrapEnabled = true;
                    }
                    if (selectedIndex == i)
                    {
                        applyMenuState(i, wrapHighlighted != 0 ? 4 : 1, wrapEnabled);
                    }
                    else
                    {
                        applyMenuState(i, wrapHighlighted != 0 ? 3 : 0, wrapEnabled);
                    }
                    drawFrame(animStates[i], 0, wrapOffsetY);
                }
            }
            setClip(0, 0, 800, 480);
        }
        else
        {
            int[] activeEntries = Game.activeEntries;
            int frameSeed = Game.frameSeed;
            int menuItem = Game.menuItem;
            int selectedIndex = Game.selectedIndex;
            int entryCount = Game.entryCount;
            int queueHead = Game.queueHead;
            int itemCount = Game.itemCount;
            short rowHeight = frameGrid[frameSeed][menuItem][9];
            short rowGap = frameGrid[frameSeed][menuItem][10];
            short baseX = frameGrid[frameSeed][menuItem][2];
            for (int i = 0; i < minOf(entryCount, itemCount); i++)
            {
                int index = (queueHead + i) % entryCount;
                // The plain list has one entry per row, so the shift is the full pitch times
                // queueHead.
                int offsetY = -((rowHeight + rowGap) * queueHead);
                needRedraw2 = true;
                drawPending = true;
                int row;
                int iconRow;
                if (selectedIndex == index)
                {
                    // animStates holds six blocks of entryCount rows: 0 normal, 1 selected, 2
                    // disabled, then the matching icon rows in blocks 3, 4 and 5. For example,
                    // with entryCount 6 and index 2, the frame rows are 2, 8 and 14 and the icon
                    // rows are 20, 26 and 32.
                    row = index + entryCount;
                    iconRow = (entryCount << 2) + index;
                    needRedraw2 = true;
                }
                else if ((activeEntries[index] & 0x80000000) == Integer.MIN_VALUE)
                {
                    row = (entryCount << 1) + index;
                    iconRow = entryCount * 5 + index;
                }
                else
                {
                    row = index + 0;
                    iconRow = entryCount * 3 + index;
                }
                if (row == index + entryCount && !isAnimating)
                {
                    graphics.update(frameDelta);
                    // The two selection markers sit 34 px left of and 470 px right of the row's x,
                    // 30 px below its top, and scroll with the list.
                    graphics.setPosition(baseX - 34, animStates[row][3] + 30 - (rowHeight + rowGap) * queueHead);
                    graphics.draw();
                    graphics.setPosition(baseX + 470, animStates[row][3] + 30 - (rowHeight + rowGap) * queueHead);
                    graphics.draw();
                }
                drawFrame(animStates[row], 0, offsetY);
                // The low 28 bits of an entry hold the id drawn as its icon; the high bits hold
                // flags such as the disabled sign bit.
                int entry = activeEntries[index] & 0xfffffff;
                if (entry == 51)
                {
                    animStates[iconRow][9] = 3;
                    // hasBonus stays set only for the loadSprite call of this entry and is cleared
                    // right after it.
                    hasBonus = true;
                }
                if (entry == 52)
                {
                    animStates[iconRow][9] = 3;
                }
                if (entry == 14)
                {
                    // The icon variant follows the two checks: both true gives 0, isFlagBitSet
                    // only gives 1, isFirstRun only gives 2, neither gives 3.
                    int variant = 0;
                    boolean flagBit = isFlagBitSet();
                    boolean firstRun = isFirstRun();
                    if (flagBit && !firstRun)
                    {
                        variant = 1;
                    }
                    else if (!flagBit && firstRun)
                    {
                        variant = 2;
                    }
                    else if (!flagBit && !firstRun)
                    {
                        variant = 3;
                    }
                    entry = tileVariants[variant];
                }
                loadSprite(entry, animStates[iconRow], 10, offsetY);
                hasBonus = false;
                if (drawPending)
                {
                    drawPending = false;
                }
            }
        }
    }

    // Picks the next background track at random among the ones not played yet
    private static void updateBgm()
    {
        if (soundMode == 1)
        {
            bgmEnabled = true;
            if (shouldChangeBgm())
            {
                // bgmRemaining is the number of tracks left in this cycle; the index moves forward
                // by a random number of unplayed tracks.
                int steps = randomInt(0, bgmRemaining) + 1;
                for (int step = 0; step < steps; step++)
                {
                    bgmIndex++;
                    // The skip is capped at bgmIds.length steps, so the loop also ends when every
                    // flag is set.
                    for (int skipped = 0; skipped < bgmIds.length && bgmPlayedFlags[bgmIndex % bgmIds.length]; skipped++)
                    {
                        bgmIndex++;
                    }
                    bgmIndex %= bgmIds.length;
                }
                // The played flags are cleared before the new track is marked, so the track just
                // chosen counts as played in the next cycle and cannot be picked again straight
                // away.
                if (--bgmRemaining <= 0)
                {
                    for (int i = 0; i < bgmPlayedFlags.length; i++)
                    {
                        bgmPlayedFlags[i] = false;
                    }
                    bgmRemaining = bgmIds.length;
                }
                // While screenMode is 8, the loading screen set in initSound, the track is chosen
                // and marked played but not started.
                if (screenMode != 8)
                {
                    playSound(0, bgmIds[bgmIndex], false);
                }
                bgmPlayedFlags[bgmIndex] = true;
                new StringBuffer().append("currentBgmID:").append(bgmIndex);
                bgmTimer = 0;
                if (pendingEventId != -1)
                {
                    randomInt(2000, 4000);
                }
                else
                {
                    randomInt(5000, 8000);
                }
            }
        }
    }

    private static void playCue()
    {
        // Cue 28 plays on channel 1 with priority 4, and only when sound is on and at least one of
        // the two checks passes.
        if (soundMode == 1 && (isFirstRun() || isFlagBitSet()))
        {
            playSoundWithPriority(1, 28, false, 4);
        }
    }

    private static void refreshSound()
    {
        if (soundMode == 1 && isFirstRun())
        {
            applySoundSetting(false);
        }
    }

    private static void playConfirmCue()
    {
        if (soundMode == 1 && (isFirstRun() || isFlagBitSet()))
        {
            playSound(1, 24, false);
        }
    }

    public static void updateMenuTimer()
    {
        switch (buttonStateB)
        {
            case 2:
                // The timer counts down once per call in button state 2. Once it goes below zero,
                // changeMenu(0) runs on every call until the state changes.
                if (--menuTimer < 0)
                {
                    changeMenu(0);
                }
                break;
            default:
                break;
        }
    }

    // Takes the most urgent due sound from the queue and plays it on a free channel,
    // or replaces a non-looping sound of lower priority
    private static void updateSoundQueue()
    {
        boolean looping = false;
        int bestPriority = 999;
        int soundId = -1;
        for (int i = 0; i < entryTable.length; i++)
        {
            int slot = (soundQueueStart + i) % entryTable.length;
            if (entryTable[slot][0] != -1)
            {
                entryTable[slot][1] -= frameDelta;
                if (entryTable[slot][1] <= 0)
                {
                    // Lower numbers are more urgent. A strict less-than means the first due entry
                    // in scan order wins a tie. An entry with field 3 >= 0 always replaces the
                    // current choice and then holds priority 1.
                    if (soundPriorities[entryTable[slot][0]] < bestPriority || entryTable[slot][3] >= 0)
                    {
                        Actor owner = sprites2[slot];
                        // The sound plays only if its owner actor is absent or still shows the
                        // animation stored in field 2; otherwise it is dropped.
                        if (owner == null || owner.animator.getAnimation() == entryTable[slot][2])
                        {
                            soundId = entryTable[slot][0];
                            bestPriority = soundPriorities[entryTable[slot][0]];
                            if (entryTable[slot][3] >= 0)
                            {
                                bestPriority = 1;
                            }
                            looping = entryTable[slot][3] >= 0;
                        }
                    }
                    // Every due entry is cleared whether or not it was chosen, so due sounds that
                    // lose this frame are dropped rather than retried.
                    entryTable[slot][0] = -1;
                    entryTable[slot][3] = -1;
                }
            }
        }
        for (int channel = 0; channel < channelCount; channel++)
        {
            boolean playing = false;
            try
            {
                // An exception here counts as not playing. An exception on the duration below
                // leaves it at 0, so the channel is stopped at once.
                playing = Animator.isSoundPlaying(channel + 1);
            }
            catch (Exception ignored) {}
            if (playing)
            {
                if (channelBusy[channel])
                {
                    channelCooldown[channel] = 0;
                    channelElapsed[channel] += frameDelta;
                    int channelId = channel + 1;
                    long duration = 0L;
                    try
                    {
                        duration = Animator.getSoundDuration(channelId) / 1000L;
                    }
                    catch (Exception ignored) {}
                    if (channelElapsed[channel] > duration)
                    {
                        Animator.releaseSound(channel + 1);
                        Animator.stopSound(channel + 1);
                    }
                }
            }
            else
            {
                // A silent channel stays reserved until its cooldown counts down to 0.
                if (channelCooldown[channel] > 0)
                {
                    channelCooldown[channel]--;
                }
                if (channelCooldown[channel] == 0)
                {
                    channelBusy[channel] = false;
                }
            }
        }
        if (soundId >= 0)
        {
            if (isNonLooping(soundId))
            {
                looping = false;
            }
            if (currentState != 12 && isFirstRun() && channelCount != 0)
            {
                for (int channel = channelCount - 1; channel >= 0; channel--)
                {
                    // A sound already busy on any channel is not started a second time.
                    if (channelBusy[channel] && channelSoundId[channel] == soundId)
                    {
                        return;
                    }
                }
                int channel = channelCount - 1;
                int noFreeChannel;
                while (true)
                {
                    if (channel < 0)
                    {
                        noFreeChannel = 1;
                        break;
                    }
                    if (channelBusy[channel])
                    {
                        channel--;
                        continue;
                    }
                    // Animator channels are numbered from 1. The loop argument is 0 for a looping
                    // sound and 1 otherwise.
                    Animator.playSound(channel + 1, soundId, looping ? 0 : 1, 100, soundPriorities[soundId]);
                    channelLooping[channel] = looping;
                    channelSoundId[channel] = soundId;
                    channelPriority[channel] = soundPriorities[soundId];
                    lastChannel = channel;
                    onSoundStarted(channel);
                    noFreeChannel = 0;
                    break;
                }
                if (noFreeChannel != 0)
                {
                    for (int step = 1; step < channelCount + 1; step++)
                    {
                        // Channels are tried backwards from the last one used. For example, with
                        // channelCount 4 and lastChannel 1, the order is 0, 3, 2, 1. Only a
                        // non-looping channel whose priority number is strictly greater than the
                        // new sound's is taken over.
                        int candidate = (lastChannel - step + channelCount) % channelCount;
                        if (!channelLooping[candidate] && soundPriorities[soundId] < channelPriority[candidate])
                        {
                            Animator.stopSound(candidate + 1);
                            Animator.playSound(candidate + 1, soundId, looping ? 0 : 1, 100, soundPriorities[soundId]);
                            lastChannel = candidate;
                            channelLooping[candidate] = looping;
                            channelSoundId[candidate] = soundId;
                            channelPriority[candidate] = soundPriorities[soundId];
                            onSoundStarted(candidate);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
        }
    }

    // Builds the per-cell collision bytes from the tiles of map layer 1
    private static void buildCollisionMap()
    {
        int width = Animator.getMapWidth(1);
        int height = Animator.getMapHeight(1);
        // The array has one spare row and column beyond what the loop fills.
        collisionMap = new byte[(height + 1) * (width + 1)];
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                int tile = Animator.getTile(1, x, y);
                // Tile ids of 65535 and above count as empty (0); any other id looks up its byte
                // in mapBytes. Cells are stored row by row: with width 20, cell (3, 2) is at 43.
                collisionMap[y * width + x] = tile >= 65535 ? (byte) 0 : mapBytes[tile];
            }
        }
    }
}
