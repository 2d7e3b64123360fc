package com.solsatra.android.ANMP.GloftIMRT_scr800;
import java.util.Random;

public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
    public static int bonusTimer;
    public static Actor gameState2;
    public static int cinematicId;
    public static int animState;
    public static int  coins;
    public static int energy;

    public static int activeZoneId = 0;

    private static int stateTicks;
    static int frameDelta;
    public static int backgroundIndex;
    public static int currentLevel;

    static int hudWidth;
    public static boolean animating;
    public static short lastAction;
    private static int activeLaneCount;
    static boolean bloodEnabled;
    private static int[][] tileTable;
    private static int baseX;
    private static int baseY;
    static int bonusAmount;

    private static byte[] hideIds;
    private static Animator[] sprites3;
    public static int[] statValues;
    private static int buttonStateA = 0;
    private static boolean hasBonus2;
    private static String charsetName = "UTF-8";

    static boolean pendingFlag;
    private static boolean demoMode;
    private static int cursorDir;
    private static int fadeDuration;
    private static boolean confirmFlag;
    private static int selectedIndex;
    private static int queueHead;
    private static boolean gameOver;
    private static int itemCount;
    private static int menuState;
    private static int cursorX;
    private static int cursorY;
    private static boolean busy2;
    private static int fadeTimer2;
    private static int transitionTimer;
    private static String[][] resourceNames;
    private static byte[][] compressedBlocks;
    private static byte[] cinematicTable;
    private static short[] cinematicIds;
    private static byte[] trackData;
    private static byte[] trackFlags;
    private static boolean continueFlag;
    private static boolean isStarting;
    private static boolean resumeFlag;
    private static Animator[] cameraViews;
    private static int loadState;
    private static Random random;
    private static int[] levelIndexTable;
    private static int[] resourceOffsets;
    private static int[][] resourceIndexes;
    private static boolean quickPlay;
    private static boolean dirtyScene;
    private static boolean resumeRequested;
    private static long[] effectDurations;
    private static byte[] blockIds;
    private static byte[] skipIds;
    private static int[] activeEntries;
    private static int[] entries;
    private static int[] itemIds;
    private static boolean tutorialActive;
    static final int screenMode;
    static final int inputMode;
    static final int platformId;
    private static byte resumeMode;
    private static boolean gameOverFlag2;
    private static int starSpawnTimer;
    private static boolean backFlag;

    /**
     * 按索引取字符串：高位为组号，低 10 位为组内序号。
     */
    private static String loadString(int strIdx) {
        // Example: index 2053 is group 2, entry 5. An entry's length is the gap between
        // consecutive offsets, so resourceIndexes[m] needs one more offset than the group has
        // strings.
        int m = strIdx >> 10;
        int n = strIdx & 1023;

        String result;
        // Groups decoded by decodeStringBlock are served from resourceNames. Otherwise the string
        // is cut from the raw block on every call.
        if (resourceNames != null && resourceNames[m] != null) {
            result = resourceNames[m][n];
        } else {
            result = null;
            try {
                int len = resourceIndexes[m][n + 1] - resourceIndexes[m][n];
                // A zero-length entry gives null, not an empty string.
                if (len == 0) {
                    result = null;
                } else if (!Game.charsetName.equals("UTF-8")) {
                    result = new String(compressedBlocks[m], resourceIndexes[m][n], len, Game.charsetName);
                } else {
                    result = decodeUtf8(compressedBlocks[m], resourceIndexes[m][n], len);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    private static int[][] activeEffects;
    /**
     * Each of the 5 rows holds [0] (must be positive), [1] and [2] as arguments for script command
     * 100, and [3] set to 1 while running. effectDurations holds the milliseconds left.
     */
    static void tickEffects() {
        if (activeEffects != null) {
            for (int i = 0; i < 5; i++) {
                if (activeEffects[i][0] > 0 && activeEffects[i][3] == 1) {
                    // Expiry is tested before the decrement, so the command fires on the call
                    // after the time reaches zero. The whole row is then cleared so it fires once.
                    if (effectDurations[i] <= 0L) {
                        runScriptCommand(100, activeEffects[i][2], activeEffects[i][1], -1, -1);
                        activeEffects[i][0] = 0;
                        effectDurations[i] = 0L;
                        activeEffects[i][1] = 0;
                        activeEffects[i][2] = 0;
                        activeEffects[i][3] = 0;
                    } else if (isStandardMode()) {
                        effectDurations[i] -= (long) frameDelta;
                    }
                }
            }
        }
    }
    static void clearEffects() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                activeEffects[i][j] = 0;
            }
            effectDurations[i] = 0L;
        }
    }


    static final byte[] loadBytes(int index) {
        return decodeLzma(index);
    }

    static String getString(int index) {
        return loadString(index);
    }

    /**
     * Decodes every string of block strIdx once, then drops its raw offsets and bytes. A block
     * with a count of 0 is left untouched.
     */
    private static void decodeStringBlock(int strIdx) {
        if (resourceOffsets[strIdx] != 0) {
            String[] arr = new String[resourceOffsets[strIdx]];

            for (int j = 0; j < resourceOffsets[strIdx]; j++) {
                arr[j] = loadString(j + (strIdx << 10));
            }

            // This assignment must come after the loop. loadString reads the raw data only while
            // resourceNames[strIdx] is null, and the raw arrays are released right after.
            resourceNames[strIdx] = arr;
            resourceIndexes[strIdx] = null;
            compressedBlocks[strIdx] = null;
            System.gc();
        }
    }

    public static void resetTimer() {
        countdownMillis = 0L;
        buttonStateA = 0;
    }

    /**
     * levelIndexTable maps strIdx to a block, and -1 means none. It is set back to -1, so a second
     * call does nothing.
     */
    private static void releaseStringBlock(int strIdx) {
        if (levelIndexTable != null) {
            int blockIdx = levelIndexTable[strIdx];
            if (blockIdx != -1) {
                int j;
                if (resourceNames[blockIdx] != null) {
                    for (j = 0; j < resourceOffsets[blockIdx]; j++) {
                        resourceNames[blockIdx][j] = null;
                    }

                    resourceNames[blockIdx] = null;
                }

                resourceIndexes[blockIdx] = null;
                compressedBlocks[blockIdx] = null;
                resourceOffsets[blockIdx] = 0;
                levelIndexTable[strIdx] = -1;
            }
        }
    }

    private static String countdownText;
    private static long countdownMillis;
    private static int countdownMinutes;
    private static int countdownSeconds;
    /**
     * buttonStateA: 0 idle, 1 waits one frame, 2 counts down, 3 keeps the final text for one call
     * and then returns to idle.
     */
    public static void updateCountdown() {
        switch (buttonStateA) {
            case 0:
            default:
                break;
            case 1:
                buttonStateA = 2;
                break;
            case 2:
                // Time runs only in standard mode.
                if (isStandardMode()) {
                    countdownMillis -= (long) frameDelta;
                }
                // Once below zero, the text reads "0:00" and the state moves to 3.
                if (countdownMillis < 0L) {
                    buttonStateA = 3;
                    countdownMinutes = 0;
                    countdownSeconds = 0;
                } else {
                    // Example: 75500 ms gives "1:15", and 65000 gives "1:05" through the zero pad.
                    countdownMinutes = (int) (countdownMillis / 60000L);
                    countdownSeconds = (int) (countdownMillis / 1000L % 60L);
                }
                if (countdownSeconds < 10) {
                    countdownText = new StringBuffer().append(countdownMinutes).append(":").append("0").append(countdownSeconds).toString();
                } else {
                    countdownText = new StringBuffer().append(countdownMinutes).append(":").append(countdownSeconds).toString();
                }
                break;
            case 3:
                buttonStateA = 0;
        }
    }

    private static void setPanelStyle(int colorType) {
        switch (colorType) {
            case 9:
                tileTable[9][1] = -1;
                tileTable[9][0] = -1;
                tileTable[9][2] = 0;
                break;
            case 10:
                tileTable[10][1] = 0;
                tileTable[10][2] = 40;
                tileTable[10][3] = 16777215;
                tileTable[10][4] = 0;
                tileTable[10][5] = 8;
                tileTable[10][0] = -1;
                break;
            case 12:
                tileTable[12][1] = 255;
                tileTable[12][0] = -1;
                break;
            case 13:
                tileTable[13][1] = 100;
                tileTable[13][2] = -1;
                tileTable[13][0] = -1;
                tileTable[13][3] = 100;
                tileTable[13][4] = 100;
                break;
            case 14:
                tileTable[14][0] = -16777216;
        }
    }

    static void spawnParticles() {
        if (bloodEnabled && activeLaneCount < 2) {
            for (int i = 0; i < 2; i++) {
                if (cameraViews[i].isFinished()) {
                    // nextInt() % n keeps the sign, so x lands within ±199 of the actor and y
                    // within ±59.
                    int x = gameState2.screenX + (random.nextInt() % 200);
                    int y = gameState2.screenY + (random.nextInt() % 60);
                    // >>> 1 clears the sign bit, so the animation is 1 to 4.
                    int anim = ((random.nextInt() >>> 1) % 4) + 1;
                    cameraViews[i].setPosition(x, y);
                    cameraViews[i].setAnimation(anim, 1);
                    activeLaneCount++;
                }
            }
        }
    }

    private static int effectFlags = 0;
    private static int clipX;
    private static int[] clipMinTable;
    private static int[][] slotTable;
    private static int[] clipMaxTable;
    private static int activeBgmId;


    /**
     * subType 0 builds the menu, 1 runs input and transitions each frame, 2 updates layers, 3
     * stores the selection and queue head, 4 clears the selection.
     */
    private void paintMenu(int subType) {
        int i;
        renderSprite(0, 0, 800, 480);
        clipX = 0;
        int y = this.getLayerValue9(2, 1);
        int height = getLayerValue6(2, 1);
        int gap = this.getLayerAttribute(2, 1);
        for (i = 0; i < itemCount; i++) {
            // Row i sits at baseY + i * (gap + y) + y / 2. With y 40 and gap 10, row 2 is at baseY
            // + 120.
            this.addEvent(baseX, baseY + (i * (gap + y)) + (y / 2), height, y, 10, i, 26, i, 7, i, true);
        }
        this.addEvent(this.getSceneParam(7, 0) - 15, this.getCell(7, 0), this.getSpriteIndex(7, 0, 5) + 30, this.getSpriteHeight(7, 0, 5), 30, 0, 30, 0, 2, 0, false);
        this.addEvent(this.getSceneParam(7, 1) - 15, this.getCell(7, 1), this.getSpriteIndex(7, 1, 5) + 30, this.getSpriteHeight(7, 1, 5), 31, 0, 31, 0, 3, 0, false);
        if (tutorialActive) {
            clipX = 0;
            this.addEvent(ButtonConstants.titleX, ButtonConstants.titleY, ButtonConstants.titleWidth, ButtonConstants.titleHeight, 25, 1, 27, 1, 6, 1, true);
            this.addEvent(ButtonConstants.buttonX, ButtonConstants.buttonY, ButtonConstants.buttonWidth, ButtonConstants.buttonHeight, 25, 2, 27, 2, 6, 2, true);
        }
        int i2;
        if (subType == 0) {
            gameOverFlag2 = true;
            quickPlay = false;
            setEntries(entries);
            // Whether entry 41 or 42 is removed depends on saveBuffer[7] being positive.
            if (saveBuffer[7] > 0) {
                removeEntry(41, true);
            } else {
                removeEntry(42, true);
            }
            if (!InputHandler.isFirstOptionAvailable()) {
                removeEntry(51, true);
            }
            if (!InputHandler.isSecondOptionAvailable()) {
                removeEntry(52, true);
            }
            this.initGuiMenu(0, 2, 1, 3, 0, 3);
            resetScroll();
            this.setSequenceState(2, -1, false);
            if (!Animator.hasFlag(0) && (isFirstRun() || isFlagBitSet())) {
                resumeRequested = true;
            }
            if (resumeRequested) {
                if (resumeMode == 1) {
                    queueDraw(0, 0, true);
                }
                resumeRequested = false;
            }
            dirtyScene = true;
            menuState = 6;
            cursorDir = 1;
            setMode(1);
        }
        if (subType == 3) {
            clipMaxTable[0] = selectedIndex;
            clipMinTable[0] = queueHead;
        }
        if (subType == 4) {
            resetFlags();
            selectedIndex = -1;
        }
        if (subType == 1) {
            if (firstFrame2) {
                resetFlags();
            }
            if (endPending) {
                endPending = false;
                cursorDir = -1;
                fadeDuration = 0;
                if (cursorX == 28 && cursorY == 0) {
                    saveState();
                    loadState = -1;
                    // Returning here skips the rest of this frame's menu update after saving.
                    return;
                }
                if (cursorX == 59 && cursorY == 0) {
                    reloadSave();
                    currentLevel = itemIds[0];
                    resetSlot(0);
                    energy2 = 12;
                    fadeTimer2 = 2;
                    setPendingIndex(5);
                }
            } else if (!(transitionState == 0 || transitionState == 2 || menuState == 6 || menuState == 5 || menuState == 4)) {
                if (findActiveSlot() == -1 && confirmFlag) {
                    confirmFlag = false;
                    clearBuffers();
                }
                i2 = findFreeSlot();
                if (backFlag) {
                    menuState = 5;
                    startCinematic(28, 1, false);
                    playAlertIfAny();
                }
                if ((actionTriggered && lastAction == 7) || ((i2 == 5 || i2 == 11) && !confirmFlag)) {
                    playAlertIfAny();
                    transitionState = 2;
                    // Starts a 500 ms countdown run by updateFade.
                    transitionTimer = 500;
                    clipMaxTable[0] = selectedIndex;
                    clipMinTable[0] = queueHead;
                    updateSelection();
                    // The mask keeps the low 28 bits, the entry id without its top four bits.
                    if ((activeEntries[selectedIndex] & 268435455) == 43) {
                        animating = false;
                        if (saveBuffer[7] > 0) {
                            menuState = 5;
                            startCinematic(59, 1, false);
                        } else {
                            saveBuffer[7] = 0;
                            reloadSave();
                            currentLevel = itemIds[0];
                            menuState = 1;
                            energy2 = 12;
                            fadeTimer2 = 2;
                        }
                    } else if ((activeEntries[selectedIndex] & 268435455) == 41) {
                        animating = false;
                        quickPlay = true;
                        saveBuffer[7] = 0;
                        reloadSave();
                        currentLevel = itemIds[0];
                        menuState = 1;
                        energy2 = 12;
                        fadeTimer2 = 2;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 42) {
                        animating = false;
                        // Caps a too-large stored index so itemIds[saveBuffer[7]] stays in range.
                        if (saveBuffer[7] >= itemIds.length) {
                            saveBuffer[7] = (byte) (itemIds.length - 1);
                        }
                        currentLevel = itemIds[saveBuffer[7]];
                        prepareLevel(stateTicks);
                        if (isUnlockedLevel()) {
                            menuState = 4;
                            energy2 = 11;
                        } else {
                            menuState = 1;
                            energy2 = 12;
                            fadeTimer2 = 2;
                        }
                    } else if ((activeEntries[selectedIndex] & 268435455) == 46) {
                        clipMaxTable[10] = 0;
                        demoMode = true;
                        menuState = 4;
                        energy2 = 21;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 48) {
                        clipMaxTable[9] = 0;
                        clipMinTable[9] = 0;
                        menuState = 4;
                        energy2 = 20;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 44) {
                        clipMaxTable[2] = 0;
                        menuState = 4;
                        energy2 = 9;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 45) {
                        demoMode = true;
                        menuState = 4;
                        energy2 = 16;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 47) {
                        menuState = 4;
                        energy2 = 13;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 49) {
                        menuState = 5;
                        startCinematic(28, 1, false);
                    } else if ((activeEntries[selectedIndex] & 268435455) == 51) {
                        Animator.resetAll();
                        setPendingIndex(24);
                    } else if ((activeEntries[selectedIndex] & 268435455) == 52) {
                        resetSlot(0);
                        setPendingIndex(25);
                    }
                } else if (findSelectedSlot() == SizeConstants.itemHeight) {
                    menuState = 5;
                    startCinematic(28, 1, false);
                }
            }
            moveSelection();
            // The transition step is skipped while the countdown started above runs.
            if (transitionState != 2) {
                updateTransition(true);
            }
            updateFade(frameDelta);
            setFrameGridEntry(7, 0, 10, 0);
            setFrameGridEntry(7, 1, 10, 0);
            setFrameGridEntry(7, 2, 10, 0);
            setFrameGridEntry(7, 3, 10, 0);
            // Each button's highlight frame depends on whether the last action was that button.
            if (hasBonus2 & (lastAction == 30)) {
                setFrameGridEntry(7, 2, 10, 1);
            } else {
                setFrameGridEntry(7, 0, 10, 1);
            }
            if (hasBonus2 & (lastAction == 31)) {
                setFrameGridEntry(7, 3, 10, 1);
            } else {
                setFrameGridEntry(7, 1, 10, 1);
            }
        }
        if (subType == 2) {
            updateLayerObjects(1);
            if (!(tutorialActive || energy2 == 12 || gameOver)) {
                updateLayerObjects(2);
            }
            if ((!(busy2 || tutorialActive)) && (menuState == 0 || transitionState == 0 || transitionState == 2) && !tutorialActive && !loading) {
                updateLayerObjects(7);
            }
        }
    }

    static void updateParticles2() {
        if (bloodEnabled && activeLaneCount > 0) {
            for (int i = 0; i < 2; i++) {
                if (cameraViews[i].isFinished()) {
                    activeLaneCount--;
                } else {
                    cameraViews[i].update(frameDelta);
                }
            }
        }
    }

    /**
     * Math.abs(Integer.MIN_VALUE) stays negative.
     */
    static final int absValue(int n) {
        return Math.abs(n);
    }

    /**
     * Only on level 7 with effect 32 present. slotTable is reallocated on each call, so every star
     * starts inactive.
     */
    static void initSprites() {
        if (Actor.effects[32] != null && currentLevel == 7) {
            hasCheckpoint = true;
            if (sprites3 == null) {
                sprites3 = new Animator[150];
            }
            slotTable = new int[150][5];
            for (int i = 0; i < 150; i++) {
                sprites3[i] = new Animator(Actor.effects[32], 0, 0);
            }
        }
    }

    /**
     * Keeps the top 16 bits and copies the red byte into both lower bytes. Example: 0xFF123456
     * becomes 0xFF121212.
     */
    static final int swapRedBlue(int n) {
        int red = (n >> 16) & 255 & 255;
        return ((n & -65536) | (red << 8)) | red;
    }

    private static boolean hasCheckpoint;

    private static boolean isFirstRun() {
        return saveBuffer[2] == 1;
    }

    // 返回 itemId 在 itemIds 中的下标，找不到时为 0
    private static int findItemIndex(int itemId) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == itemId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Slot layout: [0] x, [1] y, [2] and [3] their base offsets, [4] 1 while in use. A new star
     * starts at a random x on y 480 every 100 to 200 ms. When all 150 slots are busy none spawns,
     * but the timer still resets.
     */
    static void updateStars() {
        int i2;
        if (hasCheckpoint) {
            if (starSpawnTimer <= 0) {
                int i = 0;
                while (true) {
                    if (i >= 150) {
                        i2 = -1;
                        break;
                    } else if (slotTable[i][4] == 0) {
                        i2 = i;
                        break;
                    } else {
                        i++;
                    }
                }
                if (i2 != -1) {
                    slotTable[i2][4] = 1;
                    slotTable[i2][0] = randomInRange(0, 800);
                    slotTable[i2][1] = 480;
                    slotTable[i2][2] = baseOffset(slotTable[i2][0], true);
                    slotTable[i2][3] = baseOffset(slotTable[i2][1], false);
                    // randomInRange(0, 99) % 5 gives animation 0 to 4.
                    sprites3[i2].setAnimation(randomInRange(0, 99) % 5, -1);
                }
                starSpawnTimer = randomInRange(100, 200);
            } else {
                starSpawnTimer -= frameDelta;
            }
            for (int i3 = 0; i3 < 150; i3++) {
                if (slotTable[i3][4] == 1) {
                    sprites3[i3].update(frameDelta);
                    slotTable[i3][1] = fromBaseOffset(slotTable[i3][3], false);
                    // Rises one pixel per call whatever frameDelta is. Below y 0 the slot is
                    // freed.
                    slotTable[i3][1] = slotTable[i3][1] - 1;
                    if (slotTable[i3][1] < 0) {
                        slotTable[i3][4] = 0;
                    }
                    slotTable[i3][0] = fromBaseOffset(slotTable[i3][2], true);
                    // Keeps x within 0..800.
                    if (slotTable[i3][0] < 0) {
                        slotTable[i3][0] = slotTable[i3][0] + 800;
                    } else if (slotTable[i3][0] > 800) {
                        slotTable[i3][0] = slotTable[i3][0] - 800;
                    }
                    slotTable[i3][2] = baseOffset(slotTable[i3][0], true);
                    slotTable[i3][3] = baseOffset(slotTable[i3][1], false);
                }
            }
        }
    }

    /**
     * Truncating division, so with a scale of 256, 90 gives 64, 45 gives 32 and 1 gives 0.
     */
    static final int angleToUnits(int deg) {
        return (deg * angleScale) / 360;
    }

    /**
     * Clears only the first keyCount entries, and does nothing unless both arrays exist.
     */
    public static void clearBuffers() {
        if (slotStates != null && keyDown != null) {
            for (int i = 0; i < keyCount; i++) {
                slotStates[i] = 0;
                keyDown[i] = 0;
            }
        }
    }

    private static int keyCount = 25;
    private static byte[] slotStates;
    private static byte[] keyDown;
    /**
     * Static fields initialise in textual order, so angleScale must stay declared above angle90 to
     * ANGLE_360. Declared below them, it would still be 0 when they are computed, and every angle
     * constant would be 0.
     */
    private static int angleScale = 256;
    static final int angle90 = angleToUnits(90);
    static final int angle180 = angleToUnits(180);
    static final int angle270 = angleToUnits(270);
    private static int ANGLE_360 = angleToUnits(360);

    /**
     * A quarter turn shift of sin; cos(0) reads sin(64), the last entry of the table.
     */
    static final int cos(int angle) {
        return sin(angle90 - angle);
    }

    /**
     * With music active, continue unless resumeFlag is set without continueFlag. With none (-1),
     * the answer follows isPaused.
     */
    private static boolean canContinue() {
        if (activeBgmId != -1) {
            if (continueFlag) {
                return true;
            }
            return !resumeFlag;
        }
        return !isPaused();
    }

    private static int[] levelIds;

    /**
     * A full turn is ANGLE_360 units (256). Masking with ANGLE_360 - 1 wraps correctly only while
     * that is a power of two. levelIds is read as a quarter-wave table indexed 0..angle90, so it
     * needs angle90 + 1 entries. Example: 200 lies past angle270 (192) and reads levelIds[56].
     */
    static int sin(int angle) {
        int value;
        int absA = angle < 0 ? -angle : angle;
        int az = absA & (ANGLE_360 - 1);
        if (az <= angle90) {
            value = levelIds[az];
        } else if (az < angle180) {
            value = -levelIds[angle180 - az];
        } else if (az <= angle270) {
            value = -levelIds[az - angle180];
        } else {
            value = levelIds[ANGLE_360 - az];
        }
        return value;
    }

    static final void collectGarbage() {
        System.gc();
    }

    /**
     * 204 and 208 keep the default 11, and unknown ids give 0.
     */
    private static int mapItemIndex(int weaponId) {
        int index = 11;
        switch (weaponId) {
            case 201:
                index = 7;
                break;
            case 202:
                index = 8;
                break;
            case 203:
                index = 12;
                break;
            case 204:
            case 208:
                break;
            case 205:
                index = 13;
                break;
            case 206:
                index = 10;
                break;
            case 207:
                index = 14;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Only rows 0 to 9 are tested, and a done flag is never cleared here.
     */
    public static void checkAchievements() {
        for (int i = 0; i <= 9; i++) {
            if (!achievementDone[i] && Actor.bonusTimer >= achievementThresholds[i]) {
                achievementDone[i] = true;
            }
        }
    }

    private static boolean[] achievementDone;

    /**
     * Paired event types share a slot, and unknown types give 0. Type 19 also queues a draw.
     */
    private static int mapSlot(int eventType) {
        int slot;
        switch (eventType) {
            case 1:
            case 8:
                slot = 21;
                break;
            case 2:
            case 14:
                slot = 32;
                break;
            case 3:
            case 10:
                slot = 23;
                break;
            case 4:
            case 12:
                slot = 24;
                break;
            case 5:
            case 11:
            case 18:
                slot = 25;
                break;
            case 19:
                slot = 26;
                queueDraw(0, 0, true);
                break;
            default:
                slot = 0;
                break;
        }
        return slot;
    }

    static final void clearFlags() {
        // 0xf7e0 clears bits 5 to 10 and 12 to 15. Bits 0 to 4 and bit 11 are kept.
        effectFlags &= ~0xf7e0;
    }

    /**
     * Scans from the top, so the highest index with a positive state wins. Unlike clearBuffers,
     * this does not check slotStates for null.
     */
    public static int findActiveSlot() {
        int i = keyCount;
        do {
            i--;
            if (i < 0) {
                return -1;
            }
        } while (slotStates[i] <= 0);
        return i;
    }

    private static boolean firstFrame2;
    /**
     * Divides by 256, rounding halves up: 384 gives 2, 383 gives 1.
     */
    private static int roundShift(int v) {
        return (v + 128) >> 8;
    }

    private static int[] achievementThresholds;
    private static boolean endPending;
    private static int energy2;

    /**
     * Opens the stored screen once, then resets energy2 to -1 and clears gameOver so it cannot
     * repeat. Screen 12 also sets continueFlag.
     */
    private static boolean handlePendingScreen() {
        if (gameOver && isPlaying) {
            setPendingIndex(energy2);
            if (energy2 == 12) {
                continueFlag = true;
            }
            energy2 = -1;
            gameOver = false;
            return true;
        }
        return false;
    }

    private static boolean isPlaying;
    private static boolean isPaused() {
        return isStarting || Actor.paused || (activeZoneId != -1 && (Actor.isGameOver || !Actor.isRunning));
    }

    private static boolean loading;
    private static boolean allLoaded() {
        boolean z = true;
        for (int i = 0; i < cinematicFrameCount; i++) {
            // &= rather than && so every track is advanced on each call, even after one has
            // reported unfinished.
            z &= advanceTrack(cinematicStart + i);
        }
        return z;
    }

    private static byte[] saveBuffer;
    private static int transitionState;
    private static boolean actionTriggered;
    private static boolean isNotInSkipList(int soundId) {
        for (int i = 0; i < skipIds.length; i++) {
            if (skipIds[i] == soundId) {
                return false;
            }
        }
        return true;
    }

    private static int cinematicFrameCount;

    /**
     * States 27 to 29 freeze the effect and countdown timers.
     */
    private static boolean isStandardMode() {
        return gameState2.state != 27 && gameState2.state != 28 && gameState2.state != 29;
    }

    private static int cinematicCount;
    private static boolean isNotInHideList(int soundId) {
        for (int i = 0; i < hideIds.length; i++) {
            if (hideIds[i] == soundId) {
                return false;
            }
        }
        return true;
    }

    private static boolean isUnlockedLevel() {
        // Levels 3 and above, except 8.
        return currentLevel >= 3 && currentLevel != 8;
    }

    private static boolean isNotInBlockList(int soundId) {
        for (int i = 0; i < blockIds.length; i++) {
            if (blockIds[i] == soundId) {
                return false;
            }
        }
        return true;
    }

    private static int cinematicStart;
    /**
     * State 0 counts up from a negative timer to 0, then settles in 1 with 500 queued. State 2
     * counts down to 0 and parks in 3. False means any state other than 0, 2 or 3.
     */
    private static boolean updateFade(int delta) {
        if (transitionState == 0) {
            transitionTimer += delta;
            if (transitionTimer >= 0) {
                transitionTimer = 500;
                transitionState = 1;
            }
            return true;
        } else if (transitionState == 2) {
            transitionTimer -= delta;
            if (transitionTimer <= 0) {
                transitionTimer = 0;
                transitionState = 3;
            }
            return true;
        } else if (transitionState == 3) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean[] achievementDefaults;
    public static void restoreAchievements() {
        // Copies 12 entries, so both arrays need at least 12.
        for (int i = 0; i < 12; i++) {
            achievementDone[i] = achievementDefaults[i];
        }
    }

    private static boolean isInFilter(int id) {
        int len = Updatable.filteredIds.length;
        for (int i = 0; i < len; i++) {
            if (id == Updatable.filteredIds[i]) {
                return true;
            }
        }
        return false;
    }

    public static void resetCounters() {
        for (int i = 0; i < 5; i++) {
            statValues[i] = 0;
        }
    }

    /**
     * cinematicTable holds each cinematic's track count, and those tracks lie back to back in
     * trackFlags. Example: counts 3, 2, 4 place cinematic 2 at offsets 5 to 8. Only the first
     * matching id is changed.
     */
    private static boolean clearFlagsFor(int soundId) {
        for (int i = 0; i < cinematicCount; i++) {
            if (cinematicIds[i] == soundId) {
                int offset = 0;
                for (int j = 0; j < i; j++) {
                    offset += cinematicTable[j];
                }
                for (int j = 0; j < cinematicTable[i]; j++) {
                    // & -3 clears bit 1 alone.
                    trackFlags[offset + j] = (byte) (trackFlags[offset + j] & -3);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan, but the state must be exactly 1.
     */
    public static int findSelectedSlot() {
        int i = keyCount;
        do {
            i--;
            if (i < 0) {
                return -1;
            }
        } while (slotStates[i] != 1);
        return i;
    }
}
