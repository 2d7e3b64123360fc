package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Static game driver run once per frame. It covers the music fade and idle cues, timed input
 * events, camera follow and shake, checkpoints and end-of-level stats.
 */
public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {

    public static boolean paused;
    public static boolean isMenuOpen;
    static boolean alphaApplied;

    private static boolean fullRedraw;
    static int cameraOffsetY;
    static int cameraOffsetX;
    public static Actor cameraFocus;
    public static int bestScore;
    public static int battleMode;
    public static boolean inputLocked;
    static boolean cinematicActive;
    public static int gameState;
    public static int cameraX;
    public static int bonusTimer;
    public static int cinematicId;
    public static boolean cinematicPlaying;
    public static int energy;
    public static int coins;
    public static int messageTimer;
    public static int mapOffsetX;
    public static Actor[] entityList;
    public static Actor gameState2;
    public static int currentLayer;
    public static Animator cameraController;
    public static int viewWidth;
    static int lastPlayerSide;
    public static boolean menuOpen;
    public static int viewHeight;
    public static boolean cameraLocked2;
    private static Actor bossObject;
    private static int animationTick;
    private static Actor[] spriteObjects;
    static int frameDelta;
    static int alertTime;
    public static int gameArg;
    private static int cameraBaseX;
    private static int cameraBaseY;
    private static int fadeTimer2;
    private static int energy2;
    private static int hazardTimer;
    private static int savedQteValue;
    private static int idleTimer2;
    private static boolean dirty2;
    private static int fadeStartVolume;
    private static int fadeElapsed;
    private static int trackCount;
    private static int cinematicFrameCount;
    private static int cinematicStart;
    private static int cinematicSkipTime;
    private static int holdTimer;
    private static byte[] saveBuffer;
    private static boolean cinematicLocked;
    private static boolean isFrameBusy;
    private static int maxRetries;
    private static int retryCount;
    private static boolean continueFlag;
    private static boolean isFadingOut;
    private static boolean hideHud;
    private static boolean idleTimerCleared;
    private static boolean isStarting;
    private static boolean[] busyObjects;
    private static boolean fragmentPending;
    private static boolean isTargetReached;
    private static int gold;
    private static int cameraTargetX;
    private static int cameraLagTimer;
    static int depthIndex;
    public static Graphics graphics2 = null;
    private static int screenWidth2 = 800;
    public static int activeZoneId;
    public static Animator hudManager;
    public static int[] attributes;
    public static Actor lastEntity;
    public static int backgroundIndex;
    private static String[] levelNames;
    public static final boolean[] cameraLocked;
    private static int[] attackDelays;
    private static int[] attackTimers;
    static int cancelTimer;
    static int posX;
    public static int currentLevel;
    public static int frameCounter;
    public static boolean isBossActive;
    public static int bonusType;
    static int bonusAmount;
    private static boolean hasPlayedCue;
    private static final int maxPower;
    private static int barPercent;
    public static Animator effectSpriteA;
    public static int gameModeId;
    private static int qteX;
    private static int failState;
    private static boolean hasPendingDialog;
    private static boolean hasSelection;
    private static byte soundMode;
    private static boolean bgmStarted;
    private static boolean cinematicPending;
    private static int activeCinematic;
    static boolean busy;
    private static int pendingCinematicId;
    private static int lastEventId;
    private static int lastEventParam;
    private static int waitCounter;
    private static Actor[] stageObjects;
    public static final int MENU_ACCEPT;
    public static final int MAX_LEVELS;
    static boolean isFreeCamera;
    static int cameraMaxX;
    static int cameraSpeedY;
    private static boolean isCameraLagging;
    static boolean bossActive;
    private static int lastSoundId;
    static boolean gameOverFlag;
    static int[][] emitterData;
    private static boolean hasCheckpoint;
    private static int checkPointX;
    private static int checkPointY;
    private static int checkPointHeight;
    private static int checkPointPower;
    private static boolean[] achievementDefaults;
    private static boolean[] achievementDone;
    private static boolean[] flagsBackup;
    private static int[] bonusWeights;
    private static int[] bonusPenalties;
    public static int[] statValues;
    private static int[] statBackup;
    private static int[] scrollValues;
    private static String[] labels;
    private static boolean[] flagsBackup24;
    public static boolean[] flags24;
    private static boolean canPlay;
    static int currentState;
    public static short lastAction;
    public static boolean isPaused2;
    private static boolean[] bonusFlags;
    private static boolean exitRequested2;

    public static void initGame() {
        resetSlot(0);
        Animator.stopTrack(0);
        resetSlot(1);
        Animator.stopTrack(1);
        queueDraw(0, 1, false, 3);
        energy2 = 12;
        fadeTimer2 = 4;
        setPendingIndex(15);
    }

    /**
     * Music, timed input events and gameplay use the real frame delta. The game-state, actor and
     * camera-controller updates after savedDelta use the scaled one.
     */
    private void updateFrame() {
        if (lastAction == 1) {
            cameraFocus.onEvent(10, -1);
        }
        frameCounter++;
        if (isFlagBitSet()) {
            if (hideHud) {
                queueDraw(0, 0, true);
            } else {
                if (bgmStarted) {
                    if (isPlaying()) {
                        bgmStarted = false;
                        if (!exitRequested2) {
                            resetSlot(0);
                        }
                        if (exitRequested2) {
                            exitRequested2 = false;
                        }
                        resetSlot(1);
                        queueDraw(0, 53, true);
                        isFadingOut = false;
                        Animator.setVolume(0, 100);
                    }
                } else if (!isPlaying()) {
                    // The start volume is sampled only on the first frame of a fade.
                    if (!isFadingOut) {
                        isFadingOut = true;
                        fadeElapsed = 0;
                        fadeStartVolume = Animator.getVolume(0);
                        new StringBuffer().append("rush fading out start volume:").append(fadeStartVolume);
                    }
                } else if (isFadingOut) {
                    resetSlot(0);
                    queueDraw(0, 53, true);
                    Animator.setVolume(0, 100);
                    isFadingOut = false;
                }
                // lower the volume linearly until it reaches zero after 2000 units of frame time
                if (isFadingOut) {
                    // Multiplying before dividing keeps precision: a start of 80 with 1000 elapsed
                    // gives 80 - 40 = 40.
                    int temp = fadeStartVolume - fadeElapsed * fadeStartVolume / 2000;
                    if (temp <= 0) {
                        isFadingOut = false;
                        resetSlot(0);
                        bgmStarted = true;
                        idleTimer2 = 0;
                    } else {
                        new StringBuffer().append("fade out set volume:").append(temp);
                        Animator.setVolume(0, temp);
                    }
                    // Elapsed time grows after the volume is set, so the first fading frame plays
                    // at the full start volume.
                    fadeElapsed += frameDelta;
                }
            }
        }
        if (bgmStarted) {
            // The level cue plays only while hasPlayedCue is false, and never on level 8.
            // Exceptions from the sound calls are swallowed, so the frame carries on.
            if (isIdle() && soundMode == 1) {
                try {
                    if (!Animator.isPlaying(0)) {
                        idleTimer2 += frameDelta;
                        if (isFlagBitSet()) {
                            playRandomBgm();
                        } else if (!hasPlayedCue && currentLevel != 8) {
                            Animator.playSound(0, attackDelays[currentLevel], 1, 100, 1);
                            hasPlayedCue = true;
                        }
                    }
                } catch (Exception e) {
                }
                idleTimerCleared = false;
            } else if (!idleTimerCleared) {
                idleTimer2 = 0;
                idleTimerCleared = true;
            }
        }
        updateSlots();
        // Speed is per 1024 units of frame time. Past 25600 the value is capped and action 216 is
        // queued. With a positive speed this repeats on every later frame, because the sum goes
        // over the cap again.
        if (isFreeCamera && !Actor.paused && !gameState2.frozen2 && (cameraMaxX += (cameraSpeedY * frameDelta) >> 10) > 25600) {
            cameraMaxX = 25600;
            enqueueAction(216, 0);
        }
        updateGameplay();

        // Every event mode counts a match as slot gameArg + 6, or one of the pairs 2 to 1, 6 to 4,
        // 4 to 3, 8 to 2 and 5 to 5.
        int selectedSlot = findSelectedSlot();
        if (gameArg > -1 && menuOpen) {
            boolean failed = false;
            boolean passed = false;
            switch (gameModeId) {
                case 0:
                    // Running out of hold time takes the same path as a wrong press.
                    if ((holdTimer -= frameDelta) <= 0) {
                        if (gameState == 2) {
                            reset();
                            finishReset();
                        }
                        queueDraw(100, 0, failState, -1, -1);
                        holdTimer = 0;
                        cameraLocked2 = false;
                        menuOpen = false;
                        effectSpriteA.playAnim(26, 1);
                        dirty2 = true;
                    } else {
                        if ((lastAction == 11) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6)
                                && (selectedSlot == 4)) || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5
                                && (selectedSlot == 5))) {
                            if (gameState == 2) {
                                reset();
                                finishReset();
                            }
                            queueDraw(100, 0, qteX, -1, -1);
                            menuOpen = false;
                            passed = true;
                        } else if ((selectedSlot != -1) && (selectedSlot != 18) && (selectedSlot != 19)) {
                            if (gameState == 2) {
                                reset();
                                finishReset();
                            }
                            queueDraw(100, 0, failState, -1, -1);
                            holdTimer = 0;
                            cameraLocked2 = false;
                            menuOpen = false;
                            effectSpriteA.playAnim(26, 1);
                            dirty2 = true;
                        }
                    }
                    break;
                case 1:
                    if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        if (Actor.current.params[51] == 1) {
                            gameState2.setState4(31);
                            Actor.current.params[51] = 10;
                        } else if (Actor.current.params[51] == 2) {
                            gameState2.setState4(41);
                            Actor.current.params[51] = 0;
                        }
                        passed = true;
                    }
                    break;
                case 2:
                    if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        waitCounter++;
                    }
                    // Passing sets the counter to -1, so the next event in this mode needs eleven
                    // matching frames.
                    if (waitCounter >= 10) {
                        waitCounter = -1;
                        passed = true;
                    }
                    break;
                case 3:
                case 5:
                case 9:
                case 10:
                    new StringBuffer().append("point:").append(barPercent);
                    // The fail check sees the bar as the previous frame left it, so a bar that
                    // drops below zero ends the event on the next frame.
                    if (barPercent < 0) {
                        cameraLocked2 = false;
                        menuOpen = false;
                        savedQteValue = failState;
                        if ((gameModeId == 9) || (gameModeId == 10)) {
                            effectSpriteA.playAnim(26, 1);
                            dirty2 = true;
                        }
                        gameModeId = -1;
                    }
                    if ((lastAction == 11) || (selectedSlot == 11) || (selectedSlot == 5)) {
                        // While the button is held, the bar fills at maxPower per 1024 units of
                        // frame time. This event ends itself by setting gameModeId to -1 instead
                        // of setting passed, so the shared result block below does not run for it.
                        if ((barPercent += ((maxPower * frameDelta) >> 10)) > 100) {
                            cameraLocked2 = true;
                            menuOpen = false;
                            savedQteValue = qteX;
                            if ((gameModeId == 9) || (gameModeId == 10)) {
                                effectSpriteA.playAnim(gameArg + 10, 1);
                                dirty2 = true;
                            }
                            gameModeId = -1;
                        }
                        lastAction = 0;
                    } else {
                        if ((gameModeId == 9) || (gameModeId == 10)) {
                            // When not held, the bar drains at 35 per 1024 units in modes 9 and
                            // 10, and at 50 otherwise. A frame of 64 drains 2 or 3 points.
                            barPercent -= ((frameDelta * 35) >> 10);
                        } else {
                            barPercent -= ((frameDelta * 50) >> 10);
                        }
                        if (gameModeId == 3) {
                            if ((hazardTimer -= frameDelta) <= 0) {
                                // Adding 3000 instead of assigning it keeps the hazard period
                                // steady when a frame overshoots zero.
                                hazardTimer += 3000;
                                queueDraw(1, 6, false);
                            }
                        }
                    }
                    break;
                case 4:
                    if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        passed = true;
                    }
                    break;
                case 6:
                    if ((holdTimer -= frameDelta) <= 0) {
                        holdTimer = 0;
                        cameraLocked2 = false;
                        menuOpen = false;
                        effectSpriteA.playAnim(26, 1);
                        dirty2 = true;
                        gameModeId = -1;
                    } else if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6)
                            && (selectedSlot == 4)) || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5
                            && (selectedSlot == 5))) {
                        passed = true;
                    } else if ((selectedSlot != -1) && (selectedSlot != 18) && (selectedSlot != 19)) {
                        failed = true;
                    }
                    break;
                case 7:
                    if ((lastAction == 11) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        if (gameState == 2) {
                            reset();
                            finishReset();
                        }
                        menuOpen = false;
                        Actor.energy = 0;
                        gameState2.setState4(27);
                        passed = true;
                    }
                    break;
                case 8:
                    if ((holdTimer -= frameDelta) <= 0) {
                        holdTimer = 0;
                        cameraLocked2 = false;
                        menuOpen = false;
                        effectSpriteA.playAnim(26, 1);
                        dirty2 = true;
                        gameModeId = -1;
                        savedQteValue = failState;
                    } else if (lastAction == 11) {
                        lastAction = 0;
                        savedQteValue = qteX;
                        passed = true;
                    } else if ((selectedSlot != -1) && (selectedSlot != 18) && (selectedSlot != 19)) {
                        savedQteValue = failState;
                        failed = true;
                    }
                    break;
                case 11:
                    if ((selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4)) || ((gameArg == 4)
                            && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        isTargetReached = false;
                        menuOpen = false;
                        passed = true;
                    }
                    break;
            }
            // Both outcomes hold the result for 1500 units and clear menuOpen and gameModeId,
            // which stops the event checks on later frames.
            if (passed) {
                cameraLocked2 = true;
                if (gameModeId == 6) {
                    effectSpriteA.playAnim(24, 1);
                    dirty2 = true;
                } else {
                    // The success animation loops (-1), unlike the failure animation, which plays
                    // once.
                    effectSpriteA.playAnim(gameArg + 10, -1);
                }
                holdTimer = 1500;
                menuOpen = false;
                clearBuffers();
                gameModeId = -1;
            } else if (failed) {
                cameraLocked2 = false;
                effectSpriteA.playAnim(26, 1);
                dirty2 = true;
                holdTimer = 1500;
                menuOpen = false;
                clearBuffers();
                gameModeId = -1;
            }
        }
        if (dirty2 && effectSpriteA.isFinished()) {
            dirty2 = false;
        }
        if (currentLevel != 0) {
            switch (currentLevel) {
                case 2:
                    if (hasSelection) {
                        updatePhase();
                    }
                    break;
                default:
                    break;
            }
        }
        // The tick advances at half speed while spawnCount is above zero, and wraps at 66. A delta
        // of 40 then adds 20.
        if ((animationTick += (frameDelta >> ((Actor.spawnCount > 0) ? 1 : 0))) >= 66) {
            animationTick %= 66;
        }
        int savedDelta = frameDelta;
        // For the rest of the frame, time is scaled by spawnCredits / nextId; a delta of 50 with 1
        // / 2 gives 25. nextId must not be zero. The real delta is put back from savedDelta at the
        // end of the method.
        frameDelta = (frameDelta * Actor.spawnCredits) / Actor.nextId;
        switch (gameState) {
            case 0:
                stopBackgroundCinematics();
                updateCamera();
                break;
            case 1:
                if (cameraX == 2 && cinematicPending && canPlay) {
                    lastEventId = -1;
                    lastEventParam = -999;
                    setState(cameraX);
                    if (cinematicSkipTime != -1) {
                        resetSlot(0);
                        reset();
                        finishReset();
                        startCinematic(cinematicSkipTime, false);
                        return;
                    } else {
                        busy = true;
                        boolean loaded = false;
                        // This spins on the frame thread until allLoaded returns true. busy stays
                        // set for the whole wait.
                        while (!loaded) {
                            loaded = allLoaded();
                        }
                        reset();
                        resetSlot(1);
                        busy = false;
                        if (cinematicLocked) {
                            queueDraw(100, 0, savedQteValue, -1, -1);
                        }
                        return;
                    }
                } else if ((lastAction == 58) || isLocked(11) || isLocked(5)) {
                    lastAction = 0;
                    clearBuffers();
                    // After maxRetries confirm presses the dialog is left. A target of 1 would
                    // re-enter dialog, so it is forced to 0.
                    if (++retryCount >= maxRetries) {
                        lastEventId = -1;
                        lastEventParam = -999;
                        new StringBuffer().append("Goto to State = ").append(cameraX);
                        if (1 == cameraX) {
                            cameraX = 0;
                            new StringBuffer().append("Fail Safe from getting stuck in Dialog Mode = ").append(cameraX);
                        }
                        setState(cameraX);
                    }
                }
                break;
            case 2:
                stopBackgroundCinematics();
                checkSkip();
                // shake the camera around the current layer position
                if ((alertTime > 0) || gameOverFlag) {
                    alertTime--;
                    cameraFocus.posX = Animator.cos(1) << 8;
                    cameraFocus.posY = Animator.sin(1) << 8;
                    // Subtraction binds tighter than the shift, so this is (random - depthIndex)
                    // << 8: a shake of up to about depthIndex pixels either way, in 8-bit fixed
                    // point.
                    int offsetX = randomInRange(0, depthIndex << 1) - depthIndex << 8;
                    int offsetY = randomInRange(0, depthIndex << 1) - depthIndex << 8;
                    cameraFocus.posX = offsetX + cameraFocus.posX;
                    cameraFocus.posY = offsetY + cameraFocus.posY;
                    // Positions carry 8 fractional bits. Adding 128 before the shift rounds to the
                    // nearest pixel, so 1000 becomes 4 rather than 3.
                    Animator.setCameraPos(1, ((cameraFocus.posX + 128) >> 8) + 0, ((cameraFocus.posY + 128) >> 8) + 0);
                    if (cameraLocked[currentLevel]) {
                        // Layer 0 follows at half the horizontal speed and keeps Y at 0.
                        Animator.setCameraPos(0, (((cameraFocus.posX >> 1) + 128) >> 8) + 0, (((0) + 128) >> 8) + 0);
                    }
                }
                break;
            case 3:
                endCinematicStep();
                continueFlag = false;
                break;
            case 4:
                break;
            case 5:
                stopBackgroundCinematics();
                updateCamera();
                break;
            case 6:
                stopBackgroundCinematics();
                break;
        }
        Actor.updateCells();
        Actor.updateActors();
        // A queued cinematic starts only after the actors have updated. It waits while actors are
        // paused or the player is removed.
        if (pendingCinematicId >= 0 && !Actor.paused && !gameState2.removed) {
            startCinematic(pendingCinematicId, false);
            pendingCinematicId = -1;
        }
        Actor.buildVisibleList();
        if (cinematicActive || bonusTimer > 0) {
            cameraController.update(frameDelta);
        }
        frameDelta = savedDelta;
        isFrameBusy = false;
    }

    private static void refreshSprites() {
        for (int i = 0; i < 10; i++) {
            if (stageObjects[i] != null) {
                stageObjects[i].updateSelection();
                stageObjects[i].draw2();
            }
        }
        for (int i = 0; i < spriteObjects.length; i++) {
            Graphics graphics = graphics2;
            int[] params = spriteObjects[i].params;
            int entry = params[0];
            // A params[0] of -1 means no entry. The check comes first, so -1 never indexes
            // emitterData.
            if (params[0] > -1 && emitterData[entry][13] == 3) {
                drawEntry(graphics, params[0]);
            }
        }
        Actor.updateWaves();
    }

    /**
     * Moves the camera toward the tracked object with look-ahead, clamps it to the active zone or
     * the level edges, adds shake, then pushes it out of blocking actors. Positions are pixels
     * shifted left by 8.
     */
    private static void updateCamera() {
        if (bossObject != null && !fragmentPending && !Actor.gameOver
                && (Actor.difficulty || bossActive || alertTime > 0 || gameOverFlag)) {
            int followFlag = 1;
            int limit = 46080;
            int targetX = bossObject.posX - cameraBaseX;
            int targetY = bossObject.posY - cameraBaseY;
            if (bossObject == gameState2) {
                if (gameState2.state == 7) {
                    // State 7 raises the limit from 46080 to 71680 (180 to 280 pixels).
                    limit = 71680;
                }
                targetY -= bossObject.heightOffset;
                targetY -= 30720;
                // While high and falling, the target drops by 76800, and moveTowards is called a
                // second time after the push-out below.
                if (gameState2.heightOffset > 46080 && gameState2.accel < 0) {
                    followFlag = 0;
                    targetY += 76800;
                }
                if (!gameState2.removed) {
                    // hold the camera for a moment after the player turns around
                    if (gameState2.facing != lastPlayerSide) {
                        if (gameState2.state == 7) {
                            // State 7 skips the turn delay.
                            cameraLagTimer = 0;
                        }
                        cameraLagTimer -= frameDelta;
                        if (gameState2.state == 0) {
                            // In state 0 the old side is held for as long as the facing differs.
                            isCameraLagging = true;
                        } else if (cameraLagTimer > 0) {
                            isCameraLagging = true;
                        } else {
                            lastPlayerSide = gameState2.facing;
                            isCameraLagging = false;
                        }
                    } else {
                        // The timer is re-armed to 100 units on every frame in which the facing
                        // matches the remembered side.
                        cameraLagTimer = 100;
                        isCameraLagging = false;
                    }
                    if (!isCameraLagging) {
                        if (lastPlayerSide == 1) {
                            // Look ahead 19200 (75 pixels) to the side the player faces.
                            cameraTargetX = targetX + 19200;
                        } else {
                            cameraTargetX = targetX - 19200;
                        }
                    }
                    // While lagging, cameraTargetX keeps the previous look-ahead target.
                    targetX = cameraTargetX;
                }
            }
            if (Actor.difficulty || gameState2.isAirborne() || gameState2.frozen) {
                // In these cases the player is centred horizontally instead.
                targetX = gameState2.posX - ((viewWidth >> 1) << 8);
            }
            if (activeZoneId != -1) {
                Actor trigger = Actor.getById(activeZoneId);
                if (trigger != null) {
                    // bounds are left, top, right, bottom. The minimum is applied before the
                    // maximum, so in a zone smaller than the view the right or bottom edge wins.
                    if (targetX < trigger.bounds[0]) {
                        targetX = trigger.bounds[0];
                    }
                    if (targetX + (viewWidth << 8) > trigger.bounds[2]) {
                        targetX = trigger.bounds[2] - (viewWidth << 8);
                    }
                    if (targetY < trigger.bounds[1]) {
                        targetY = trigger.bounds[1];
                    }
                    if (targetY + (viewHeight << 8) > trigger.bounds[3]) {
                        targetY = trigger.bounds[3] - (viewHeight << 8);
                    }
                }
            } else if (targetX < cancelTimer) {
                targetX = cancelTimer;
            } else if (targetX > posX - 204800) {
                targetX = posX - 204800;
            }
            int offsetX = 0;
            int offsetY = 0;
            if (alertTime > 0 || gameOverFlag) {
                alertTime--;
                offsetX = randomInRange(0, depthIndex << 1) - depthIndex << 8;
                offsetY = randomInRange(0, depthIndex << 1) - depthIndex << 8;
            }
            if (Actor.difficulty) {
                // Zeroing spawnCount here puts animationTick back to full speed on the next frame,
                // unless spawnCount is raised again first.
                targetY = Integer.MAX_VALUE;
                limit = Actor.gameModeId;
                Actor.spawnCount = 0;
            }
            cameraFocus.moveTowards(targetX + offsetX, targetY + offsetY, limit);
            // push the camera out of blocking zones that overlap the view
            for (Actor temp = Actor.actorLists[5]; temp != null; temp = temp.next) {
                if (!temp.removed && !temp.dead) {
                    if (temp.bounds[0] < cameraFocus.posX + 204800
                            && temp.bounds[2] > cameraFocus.posX
                            && temp.bounds[1] < cameraFocus.posY + 122880
                            && temp.bounds[3] > cameraFocus.posY) {
                        // The view box is 204800 by 122880 (800 by 480 pixels). A zone wider than
                        // it is tall pushes the camera above or below it, depending on which side
                        // of the view's middle (61440) its top lies. Otherwise the camera is
                        // pushed left or right, using the middle at 102400.
                        if (temp.bounds[2] - temp.bounds[0] > temp.bounds[3] - temp.bounds[1]) {
                            if (temp.bounds[1] < cameraFocus.posY + 61440) {
                                cameraFocus.posY = temp.bounds[3];
                            } else {
                                cameraFocus.posY = temp.bounds[1] - 122880;
                            }
                        } else if (temp.bounds[0] < cameraFocus.posX + 102400) {
                            cameraFocus.posX = temp.bounds[2];
                        } else {
                            cameraFocus.posX = temp.bounds[0] - 204800;
                        }
                    }
                }
            }
            if (followFlag == 0) {
                cameraFocus.moveTowards(targetX + offsetX, targetY + offsetY, limit);
            }
            lastSoundId = Animator.cos(1);
            Animator.setCameraPos(1, ((cameraFocus.posX + 128) >> 8) + 0, ((cameraFocus.posY + 128) >> 8) + 0);
            // lastSoundId holds layer 1's X from before this update, so layer 0 is only moved when
            // layer 1's X actually changed.
            if (cameraLocked[currentLevel] && Animator.cos(1) != lastSoundId) {
                Animator.setCameraPos(0, (((cameraFocus.posX >> 1) + 128) >> 8) + 0, (((0) + 128) >> 8) + 0);
            }
        }
    }

    private static void initSprites2() {
        if (spriteObjects == null) {
            // The first call creates the buffers. Later calls reinsert the first ten into list 1,
            // so at least ten must exist.
            spriteObjects = createActorBuffers();
        } else {
            for (int i = 0; i < 10; i++) {
                Actor.insertIntoList(spriteObjects[i], 1);
            }
        }
    }

    private static void restoreCheckPoint() {
        // -1223 in either coordinate means no checkpoint is stored, and nothing is restored.
        if (checkPointX != -1223 && checkPointY != -1223) {
            int checkX = checkPointX;
            int checkY = checkPointY;
            gameState2.posX = checkX;
            gameState2.posY = checkY;
            gameState2.health = checkPointHeight;
            Actor.energy = checkPointPower;
            lastPlayerSide = 1;
            gameState2.facing = 1;
            new StringBuffer().append("Load Check Point:").append(checkX).append("   ").append(checkY);

            Actor.restoreSlotB();

            restoreStats();
            restoreStateFlags();
            restoreFlags();

            gameState2.animator.playAnim(1, -1);

            if (activeZoneId != -1) {
                Actor.getById(activeZoneId);
            }
            // The camera is placed with the same 19200 look-ahead and 30720 raise used while
            // following, to the right because facing was just set to 1. cameraFocus is then read
            // back from it, so the next follow starts there.
            Animator.setCameraPos(1, ((gameState2.posX - cameraBaseX + 19200 + 128) >> 8) + 0, ((gameState2.posY - cameraBaseY - 30720 + 128) >> 8) + 0);
            cameraFocus.posX = Animator.cos(1) << 8;
            cameraFocus.posY = Animator.sin(1) << 8;
            if (cameraLocked[currentLevel]) {
                Animator.setCameraPos(0, (((cameraFocus.posX >> 1) + 128) >> 8) + 0, (((0) + 128) >> 8) + 0);
            }
            queueDraw(121, 0, 2, -1, -1);
        }
    }

    private static void reloadLevel() {
        hasCheckpoint = false;
        reset();
        endCinematicStep();
        for (int i = 0; i < trackCount; i++) {
            // Busy objects outside cinematicStart to cinematicStart + cinematicFrameCount are
            // stopped. With a start of 4 and a count of 3, objects 4 to 6 keep running.
            if (busyObjects[i] && (i < cinematicStart || i >= (cinematicStart + cinematicFrameCount))) {
                releaseObject(i);
                new StringBuffer().append("Background Cinematic ").append(i).append(" Stopped");
                activeCinematic = -1;
                fragmentPending = false;
            }
        }
        resetState();
        if (hasPendingDialog) {
            beginPhase();
        }
        Actor.clearAll();
        loadCinematic(levelNames[currentLevel]);
        initFrame(decodeLzma(3));
        releaseResources();

        // Sprite buffers are kept across reloads and only reinserted after Actor.clearAll.
        initSprites2();
        entityList = null;

        Actor.clearList();
        Actor.resetActors();
        Actor.updateAll();
        Actor.rebuildLists();
        // bonusFlags come from saveBuffer[64] to saveBuffer[74], so the buffer must hold at least
        // 75 bytes.
        for (int i = 0; i < 11; i++) {
            bonusFlags[i] = saveBuffer[i + 64] != 0;
        }
        queueDraw(121, 1, 0, -1, -1);
        isStarting = false;
        setPendingIndex(12);
    }

    /**
     * This and the next two methods copy exactly 12 entries, so each array must hold at least 12.
     */
    private static void copyAchievementsToDefaults() {
        for (int i = 0; i < 12; i++) {
            achievementDefaults[i] = achievementDone[i];
        }
    }

    private static void restoreStateFlags() {
        for (int i = 0; i < 12; i++) {
            achievementDone[i] = flagsBackup[i];
        }
    }

    private static void backupStateFlags() {
        for (int i = 0; i < 12; i++) {
            flagsBackup[i] = achievementDone[i];
        }
    }

    /**
     * Each second over the level's penalty costs bonusWeights[0] points from 1000, and the result
     * is clamped to 500..1500. For 95000 ms with a penalty of 80 and a weight of 10, the result is
     * 1000 - 150 = 850. This reads statValues[0] in milliseconds, so it must run before
     * formatStatsText.
     */
    private static void computeTimeBonus() {
        scrollValues[5] = 0;
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                scrollValues[i] = 1000;
                int temp = statValues[i] / 1000;
                temp -= bonusPenalties[currentLevel];
                scrollValues[i] -= temp * bonusWeights[i];
                if (scrollValues[i] < 500) {
                    scrollValues[i] = 500;
                } else if (scrollValues[i] > 1500) {
                    scrollValues[i] = 1500;
                }
            } else {
                scrollValues[i] = statValues[i] * bonusWeights[i];
            }
            scrollValues[5] += scrollValues[i];
        }
        // scrollValues[6] keeps the gold from before this level's total is added.
        scrollValues[6] = gold;
        gold += scrollValues[5];
    }

    private static void formatStatsText() {
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                // This converts to seconds in place, so each call divides again. 3725 seconds
                // becomes 01:02:05.
                statValues[i] /= 1000;
                int hour = statValues[i] / 3600;
                int minute = (statValues[i] % 3600) / 60;
                int second = (statValues[i] % 3600) % 60;
                if (hour < 10) {
                    labels[i] = "0";
                }
                StringBuffer buffer = new StringBuffer();
                labels[i] = buffer.append(labels[i]).append(hour).append(':').toString();
                if (minute < 10) {
                    StringBuffer buffer1 = new StringBuffer();
                    labels[i] = buffer1.append(labels[i]).append("0").toString();
                }
                StringBuffer buffer2 = new StringBuffer();
                labels[i] = buffer2.append(labels[i]).append(minute).append(':').toString();
                if (second < 10) {
                    StringBuffer buffer3 = new StringBuffer();
                    labels[i] = buffer3.append(labels[i]).append("0").toString();
                }
                StringBuffer buffer4 = new StringBuffer();
                labels[i] = buffer4.append(labels[i]).append(second).toString();
            } else if (i == 5) {
                labels[5] = formatNumber(scrollValues[5], saveBuffer[0]);
            } else if (i == 6) {
                labels[6] = formatNumber(scrollValues[6], saveBuffer[0]);
            } else {
                labels[i] = formatNumber(statValues[i], saveBuffer[0]);
            }
        }
    }

    private static void restoreStats() {
        for (int i = 0; i < statValues.length; i++) {
            statValues[i] = statBackup[i];
        }
    }

    private static void backupStats() {
        for (int i = 0; i < statValues.length; i++) {
            statBackup[i] = statValues[i];
        }
    }

    /**
     * Copies exactly 24 entries.
     */
    private static void backupFlags24() {
        for (int i = 0; i < 24; i++) {
            flagsBackup24[i] = flags24[i];
        }
    }

    /**
     * Returns screenWidth2, which starts at 800.
     */
    static final int getLimit() {
        return screenWidth2;
    }
}
