package com.solsatra.android.ANMP.GloftIMRT_scr800;

// This file shows part of the Game class: cinematic track playback and the per-frame scene update.
public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {

    public static boolean animating;
    private static boolean musicPaused;
    public static Actor cameraFocus;
    public static int cinematicId;
    public static int gameState;
    public static int animState;
    private static boolean isFrameBusy;
    public static Animator cameraController;
    public static int viewWidth;
    public static int viewHeight;
    public static Image[] sprites;
    private static int cursorDir;
    private static int fadeDuration;
    private static Actor focusedEntity;
    private static boolean conditionResult;
    static int frameDelta;
    public static int gameMode;
    private static int cameraBaseX;
    private static int cameraBaseY;
    private static int menuState;
    private static int hasOption;
    private static int cursorX;
    private static int cursorY;
    private static int currentScene;
    private static int nextState;
    private static int stateTicks;
    private static boolean busy2;
    private static boolean ready2;
    private static int elapsedTime;
    private static boolean dirty;
    private static int transitionState;
    private static int transitionTimer;
    private static boolean hasPendingAction;
    private static boolean fullRedraw;
    private static int startX;
    private static int startY;
    private static int moveAccumX;
    private static int moveAccumY;
    private static int cinematicStart;
    private static int offsetTileX;
    private static int offsetTileY;
    private static byte[] script;
    /**
     * Per-track kind used for movement between steps: 1 moves the camera, 2 an entry of
     * objectTracks, 3 an entry of objectSlots.
     */
    private static byte[] buffer;
    private static byte[] trackFlags;
    private static Animator hudSpriteC;
    private static Animator cursorLayer;
    private static boolean cinematicDebug;
    private static int[] trackElapsed;
    /**
     * Script offset of the step a track ran last.
     */
    private static int[] trackDelays;
    /**
     * Script offset of each track's next step, or -1 once the track has ended.
     */
    private static int[] trackLoops;
    /**
     * Script offset where each track's data ends.
     */
    private static int[] trackEnd;
    /**
     * Holds a track's x speed in 1/256 pixels times 1024 per time unit, not a phase.
     */
    private static int[] trackPhases;
    /**
     * Holds a track's y speed, in the same units as trackPhases.
     */
    private static int[] trackTimers;
    private static Actor[] objectTracks;
    private static Actor[] objectSlots;
    private static boolean fragmentPending;
    private static int lastCameraX;
    private static boolean firstFrame2;
    private static boolean pauseRequested;
    public static boolean isMenuOpen;
    private static int[] cellIndices;
    public static final boolean[] cameraLocked;
    static int hudWidth;
    static int fillStart;
    private static boolean dirtyScene;
    public static int currentLevel;
    public static int bonusCount;
    private static int leftButtonId;
    private static int rightButtonId;
    private static boolean savedLoadFlag;
    private static boolean tutorialActive;
    private static boolean endPending;
    static final int ALIGN_BOTTOM;
    static int hudHeight;
    private static int lastLayer;
    private static int musicRestartTimer;
    private static int pendingArg;
    private static int pendingEvent;
    private static int pendingArg2;
    private static boolean pendingFlag;
    /**
     * Multiplier applied to every step time read from the script.
     */
    private static int timeScale;
    public static short lastAction;
    private static boolean hasBonus2;
    private static boolean abortFlag;
    private boolean awaitingInput;

    /**
     * Runs one track of the current cinematic for this frame. Returns true only once the track has
     * no step left (trackLoops is -1). While the track is running it returns false, even on frames
     * that execute a step. A track's bytes in script are a list of steps. Each step is a 16-bit
     * time, a one-byte command count, and then that many commands. Each command is an opcode byte
     * followed by its fixed-size arguments.
     */
    private static boolean advanceTrack(int track) {
        boolean finished;
        if (trackLoops[track] == -1) {
            finished = true;
        } else {
            trackElapsed[track] += frameDelta;
            short interval = readShortLE(script, trackLoops[track]);

            // Run every command of the current step once its time has come
            if (trackElapsed[track] >= interval * timeScale) {
                int pos = trackLoops[track] + 2;
                int commandCount = script[pos++] & 0xff;
                // Every opcode must advance pos by exactly the size of its arguments. An opcode
                // that reaches default advances nothing, so the rest of the step would be read
                // from the wrong offset.
                for (int command = 0; command < commandCount; command++) {
                    switch (script[pos++] & 0xff) {
                        case 11: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            pos += 4;
                            if (cinematicDebug) {
                                new StringBuffer().append("set camera position directly x:").append(x)
                                        .append("  y:").append(y);
                            }
                            // Opcode 11 takes the top-left corner of the view. It also resets the
                            // start point and accumulators used by the interpolated camera move.
                            Animator.setLayerPosition(1, x, y);
                            if (cameraLocked[currentLevel]) {
                                Animator.setLayerPosition(0, x >> 1, 0);
                            }
                            cameraFocus.posX = Animator.getLayerX(1) << 8;
                            cameraFocus.posY = Animator.getLayerY(1) << 8;
                            lastCameraX = cameraFocus.posX;
                            startX = cameraFocus.posX;
                            startY = cameraFocus.posY;
                            moveAccumX = 0;
                            moveAccumY = 0;
                            focusedEntity = null;
                            break;
                        }
                        case 12: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            pos += 4;
                            // Opcode 12 takes the point to centre on, so half the view size is
                            // subtracted before the layer is placed.
                            int left = x - viewWidth / 2;
                            Animator.setLayerPosition(1, left, y - viewHeight / 2);
                            if (cameraLocked[currentLevel]) {
                                Animator.setLayerPosition(0, left >> 1, 0);
                            }
                            cameraFocus.posX = Animator.getLayerX(1) << 8;
                            cameraFocus.posY = Animator.getLayerY(1) << 8;
                            lastCameraX = cameraFocus.posX;
                            focusedEntity = null;
                            break;
                        }
                        case 13: {
                            int entity = script[pos] & 0xff;
                            // Entity numbers in the script are relative to cinematicStart.
                            // Following lasts until opcode 11 or 12 clears focusedEntity.
                            focusedEntity = objectTracks[entity + cinematicStart];
                            offsetTileX = readShortLE(script, pos + 1);
                            offsetTileY = readShortLE(script, pos + 3);
                            pos += 5;
                            break;
                        }
                        case 21: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            pos += 4;
                            if (objectTracks[track] != null) {
                                objectTracks[track].posX = x << 8;
                                objectTracks[track].posY = y << 8;
                            }
                            break;
                        }
                        case 22: {
                            short anim = readShortLE(script, pos);
                            pos += 2;
                            if (objectTracks[track] != null) {
                                objectTracks[track].updateFacing();
                                objectTracks[track].moveTo(anim, -1);
                                if (objectTracks[track].locked) {
                                }
                            }
                            break;
                        }
                        case 23: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            if (objectTracks[track] != null) {
                                // Bit 0x800000 also sets dead and bit 0x20000000 also sets locked.
                                // The whole mask is still ORed into flags.
                                if ((mask & 0x800000) != 0) {
                                    objectTracks[track].dead = true;
                                }
                                if ((0x20000000 & mask) != 0) {
                                    objectTracks[track].locked = true;
                                }
                                Actor actor = objectTracks[track];
                                actor.flags = mask | actor.flags;
                                objectTracks[track].updateFacing();
                            }
                            break;
                        }
                        case 24: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            if (objectTracks[track] != null) {
                                if ((mask & 0x800000) != 0) {
                                    objectTracks[track].dead = false;
                                }
                                if ((0x20000000 & mask) != 0) {
                                    new StringBuffer().append("Resume the Object Anim  at Index = ").append(track);
                                    objectTracks[track].locked = false;
                                }
                                Actor actor = objectTracks[track];
                                // Clears the mask bits from flags. Dead and locked are cleared too
                                // when their bits are in the mask.
                                actor.flags = ~mask & actor.flags;
                                objectTracks[track].updateFacing();
                            }
                            break;
                        }
                        // Opcodes 31 and 32 do nothing but skip their arguments, which keeps pos
                        // in step with the script.
                        case 31:
                            pos += 4;
                            break;
                        case 32:
                            pos += 2;
                            break;
                        case 34: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            setActorPosition(arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 35: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            setActorPosition(arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 36: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            setActorPosition(arg1, arg2, arg3, arg4);
                            pos += 8;
                            break;
                        }
                        case 37:
                            runScriptCommand(readShortLE(script, pos), -1, -1, -1, -1);
                            pos += 2;
                            break;
                        case 38: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(arg1, arg2, -1, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 39: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(arg1, arg2, arg3, -1, -1);
                            pos += 6;
                            break;
                        }
                        case 41: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            objectSlots[track].posX = x << 8;
                            objectSlots[track].posY = y << 8;
                            pos += 4;
                            break;
                        }
                        case 42: {
                            short anim = readShortLE(script, pos);
                            objectSlots[track].animator.setAnimation(anim, -1);
                            pos += 2;
                            break;
                        }
                        case 43: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            // Unlike opcode 23, a mask with the dead bit only sets dead and leaves
                            // flags unchanged. objectSlots[track] must not be null for opcodes 41
                            // to 44.
                            if ((mask & 0x800000) != 0) {
                                objectSlots[track].dead = true;
                                break;
                            }
                            Actor slot = objectSlots[track];
                            slot.flags = mask | slot.flags;
                            break;
                        }
                        case 44: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            // With the dead bit, only dead is cleared. The other mask bits stay
                            // set in flags.
                            if ((mask & 0x800000) != 0) {
                                objectSlots[track].dead = false;
                                break;
                            }
                            Actor slot = objectSlots[track];
                            slot.flags = ~mask & slot.flags;
                            break;
                        }
                        case 50: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            new StringBuffer().append("START CINEMATIC CCMD CALL  ").append(arg1).append("   ")
                                    .append(arg2);
                            new StringBuffer().append("Starting ").append(arg2);
                            runScriptCommand(100, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 51: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(104, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 52: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(105, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 53:
                            runScriptCommand(103, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 54:
                            runScriptCommand(106, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 55: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            short arg5 = readShortLE(script, pos + 8);
                            // The arguments are passed in the order (1,2), (4,5), (3), not in the
                            // order they are stored.
                            runScriptCommand(104, arg1, arg2, -1, -1);
                            runScriptCommand(105, arg4, arg5, -1, -1);
                            runScriptCommand(106, arg3, -1, -1, -1);
                            pos += 10;
                            break;
                        }
                        case 56: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(107, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 57: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            pos += 8;
                            // The four arguments are consumed whether or not the command runs. It
                            // runs only when conditionResult is true at the time the step
                            // executes.
                            if (conditionResult) {
                                runScriptCommand(arg1, arg2, arg3, arg4, -1);
                            }
                            break;
                        }
                        case 58: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(109, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 59: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            pos += 8;
                            // This is the reverse of opcode 57: command 110 runs only when
                            // conditionResult is false.
                            if (!conditionResult) {
                                runScriptCommand(110, arg1, arg2, arg3, arg4);
                            }
                            break;
                        }
                        case 60: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(111, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 61: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(112, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 62:
                            runScriptCommand(113, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 63: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            // Opcodes 63 and 76 take the command id from the script itself rather
                            // than a fixed one.
                            runScriptCommand(arg1, arg2, arg3, arg4, -1);
                            pos += 8;
                            break;
                        }
                        case 64:
                            runScriptCommand(116, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 65: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(118, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 66: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(119, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 67: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(121, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 68: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(122, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 70:
                            runScriptCommand(124, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 73:
                            runScriptCommand(135, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 74: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            pos += 4;
                            runScriptCommand(136, arg1, arg2, -1, -1);
                            break;
                        }
                        case 75: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(179, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 76: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            short arg5 = readShortLE(script, pos + 8);
                            runScriptCommand(arg1, arg2, arg3, arg4, arg5);
                            pos += 10;
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Speeds are cleared before the next step is looked at. A track whose next step
                // starts with no matching move stands still until that step runs.
                trackPhases[track] = 0;
                trackTimers[track] = 0;
                trackDelays[track] = trackLoops[track];
                // Reaching trackEnd marks the track as finished. The next call returns true
                // without reading script.
                if (pos >= trackEnd[track]) {
                    trackLoops[track] = -1;
                } else {
                    trackLoops[track] = pos;
                    int remaining = readShortLE(script, pos) * timeScale - trackElapsed[track];
                    if (remaining <= 0) {
                        return false;
                    }
                    // When the next step is due within one timeScale unit, no speed is set, so
                    // trackPhases and trackTimers stay 0. The camera or object then jumps to its
                    // target when that step runs, instead of gliding there.
                    if (remaining <= timeScale) {
                        return false;
                    }
                    // Set up the per-frame speed towards the target of the next step
                    switch (buffer[track]) {
                        case 1:
                            if (focusedEntity == null) {
                                if (script[pos + 3] == 11) {
                                    short x = readShortLE(script, pos + 4);
                                    short y = readShortLE(script, pos + 6);
                                    int distX = (x - Animator.getLayerX(1)) << 8;
                                    int distY = (y - Animator.getLayerY(1)) << 8;
                                    int speedX = (distX << 10) / remaining;
                                    int speedY = (distY << 10) / remaining;
                                    startX = Animator.getLayerX(1) << 8;
                                    startY = Animator.getLayerY(1) << 8;
                                    moveAccumX = 0;
                                    moveAccumY = 0;
                                    trackPhases[track] = speedX;
                                    trackTimers[track] = speedY;
                                    // For a direct camera move, the position is built from a fixed
                                    // start plus an accumulated 1/1024 remainder. This way
                                    // rounding to whole layer pixels each frame does not pile up
                                    // over the move.
                                    fragmentPending = true;
                                    break;
                                }
                                if (script[pos + 3] == 12) {
                                    int left = readShortLE(script, pos + 4) - viewWidth / 2;
                                    int top = readShortLE(script, pos + 6) - viewHeight / 2;
                                    int distX = (left - Animator.getLayerX(1)) << 8;
                                    int distY = (top - Animator.getLayerY(1)) << 8;
                                    trackPhases[track] = (distX << 10) / remaining;
                                    trackTimers[track] = (distY << 10) / remaining;
                                }
                            }
                            break;
                        case 2:
                            if (script[pos + 3] == 21) {
                                short x = readShortLE(script, pos + 4);
                                short y = readShortLE(script, pos + 6);
                                if (objectTracks[track] == null) {
                                    trackPhases[track] = 0;
                                    trackTimers[track] = 0;
                                    break;
                                }
                                int distX = (x << 8) - objectTracks[track].posX;
                                int distY = (y << 8) - objectTracks[track].posY;
                                trackPhases[track] = (distX << 10) / remaining;
                                trackTimers[track] = (distY << 10) / remaining;
                            }
                            break;
                        case 3:
                            if (script[pos + 3] == 41) {
                                short x = readShortLE(script, pos + 4);
                                short y = readShortLE(script, pos + 6);
                                if (objectTracks[track] == null) {
                                    trackPhases[track] = 0;
                                    trackTimers[track] = 0;
                                    break;
                                }
                                int distX = (x << 8) - objectTracks[track].posX;
                                int distY = (y << 8) - objectTracks[track].posY;
                                trackPhases[track] = (distX << 10) / remaining;
                                trackTimers[track] = (distY << 10) / remaining;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if ((trackFlags[track] & 1) != 0) {
                // Between steps, move the camera or object by the stored speed
                switch (buffer[track]) {
                    case 1:
                        if (focusedEntity == null) {
                            if (fragmentPending) {
                                moveAccumX += trackPhases[track] * frameDelta;
                                moveAccumY += trackTimers[track] * frameDelta;
                                cameraFocus.posX = startX + (moveAccumX >> 10);
                                cameraFocus.posY = startY + (moveAccumY >> 10);
                            } else {
                                cameraFocus.posX = (Animator.getLayerX(1) << 8) + (trackPhases[track] * frameDelta >> 10);
                                cameraFocus.posY = (Animator.getLayerY(1) << 8) + (trackTimers[track] * frameDelta >> 10);
                            }
                        } else {
                            // While an entity is being followed, the camera keeps that entity's
                            // position, less cameraBaseX/Y, plus the offset given by opcode 13.
                            // Any stored speed is ignored.
                            cameraFocus.posX = focusedEntity.posX - cameraBaseX;
                            cameraFocus.posY = focusedEntity.posY - cameraBaseY;
                            cameraFocus.posX = cameraFocus.posX + (offsetTileX << 8);
                            cameraFocus.posY = cameraFocus.posY + (offsetTileY << 8);
                        }
                        // Adding 128 before the shift rounds the 1/256 position to the nearest
                        // pixel. For example, 256200 + 128 = 256328, and 256328 >> 8 = 1001. Layer
                        // 0 follows at half the camera's x when the current level is
                        // camera-locked.
                        Animator.setLayerPosition(1, cameraFocus.posX + 128 >> 8, cameraFocus.posY + 128 >> 8);
                        if (cameraLocked[currentLevel]) {
                            Animator.setLayerPosition(0, (cameraFocus.posX >> 1) + 128 >> 8, 0);
                        }
                        // cameraFocus is reloaded from layer 1 so that it holds the whole-pixel
                        // position the layer now has. The next frame starts from there.
                        cameraFocus.posX = Animator.getLayerX(1) << 8;
                        cameraFocus.posY = Animator.getLayerY(1) << 8;
                        lastCameraX = cameraFocus.posX;
                        break;
                    case 2:
                        if (objectTracks[track] != null) {
                            objectTracks[track].posX += trackPhases[track] * frameDelta >> 10;
                            objectTracks[track].posY += trackTimers[track] * frameDelta >> 10;
                            objectTracks[track].updateScreenPosition();
                        }
                        break;
                    case 3:
                        objectSlots[track].posX += trackPhases[track] * frameDelta >> 10;
                        objectSlots[track].posY += trackTimers[track] * frameDelta >> 10;
                        break;
                    default:
                        break;
                }
            }
            finished = false;
        }
        return finished;
    }

    /**
     * Per-frame update of the current state. It handles the music restart timer, the delayed
     * queued call, state entry and exit, and the overlay shown while tutorialActive is set.
     */
    private void updateScene() {
        if (firstFrame2 && lastLayer >= 0) {
            if (!musicPaused) {
                // Arms a restart 800 time units from now on the first frame, if a layer has been
                // recorded and music is not paused.
                musicRestartTimer = 800;
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer = stringBuffer.append("Set music_RestartTimer ");
                stringBuffer.append(musicRestartTimer);
            }
        }
        // From zero upward the timer counts down. Once it reaches zero or below, queueDraw(0,
        // lastLayer, true) is called and the timer drops to -5000. Since 0 takes this branch, a
        // timer left at 0 goes through the same path on the next frame.
        if (musicRestartTimer >= 0) {
            musicRestartTimer -= frameDelta;
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2 = stringBuffer2.append("RestartTimer = ");
            stringBuffer2.append(musicRestartTimer);
            if (musicRestartTimer <= 0) {
                musicRestartTimer = -5000;
                queueDraw(0, lastLayer, true);
                StringBuffer stringBuffer3 = new StringBuffer();
                stringBuffer3 = stringBuffer3.append("Start the music = ");
                stringBuffer3.append(musicRestartTimer);
            }
        } else if (musicRestartTimer < 0) {
            // Negative values count back up over 5000 time units. Each frame in that window
            // repeats the call, unless sound channel 0 is already playing, which sets the timer to
            // 0 at once.
            musicRestartTimer += frameDelta;
            if (musicRestartTimer >= 0) {
                musicRestartTimer = 0;
            } else {
                try {
                    if (Animator.isSoundPlaying(0)) {
                        musicRestartTimer = 0;
                    } else {
                        queueDraw(0, lastLayer, true);
                    }
                } catch (Exception e) {
                }
            }
        }
        Animator.refresh();
        // pendingArg counts frames, and the queued call fires on the frame it falls to 1. For
        // example, a value of 3 fires on the second frame. A value of 2 fires at once, and a value
        // of 1 drops to 0 and never fires.
        if (pendingArg != 0) {
            pendingArg--;
        }
        if (pendingArg == 1) {
            queueDraw(pendingEvent, pendingArg2, pendingFlag);
        }
        if (firstFrame2) {
            resetFlags();
        }
        // fullRedraw lasts for one frame only. It is set again just on the frame the overlay
        // closes.
        fullRedraw = false;
        handleTouches();
        // ready2 is set one frame after an exit. The counters are cleared here so that the entry
        // call, handleState(0), and the new state start from zero.
        if (ready2) {
            ready2 = false;
            stateTicks = 0;
            elapsedTime = 0;
            pauseRequested = false;
            awaitingInput = false;
            handleState(0);
        }
        if (tutorialActive) {
            if (lastAction != (short) 6 && hasOption == 1) {
                lastAction = (short) 27;
                hasBonus2 = true;
            }
            if (transitionState != 2) {
                updateTransition(true);
            }
            updateFade(frameDelta);
            // On the first frame, any action is dropped unless an end is already pending.
            if (firstFrame2 && !endPending) {
                lastAction = (short) 0;
            }
            if (dirty) {
                int slot = findFreeSlot();
                if (hasOption == 1 && (slot == 2 || slot == 14 || slot == 1 || slot == 8)) {
                    playCue();
                    // Toggles cursorY between 0 and 1.
                    cursorY = (cursorY + 1) % 2;
                    dirtyScene = true;
                }
                if ((abortFlag && lastAction == 6) || lastAction == 40 || slot == 5 || slot == 11) {
                    transitionTimer = 500;
                    transitionState = 2;
                    menuState = 3;
                    cursorDir = -1;
                    fadeDuration = 300;
                    endPending = true;
                    if (gameMode != 3) {
                        if ((hasOption != 1 && gameMode == 21) || cursorY != 0) {
                            playCueLoop();
                        } else {
                            playAlertIfAny();
                        }
                    }
                    hudSpriteC.play(134, 1, true);
                    cursorLayer.play(135, 1, true);
                    lastAction = (short) 0;
                }
                if (findFreeSlot() == SizeConstants.itemHeight) {
                    menuState = 3;
                    if (cursorX == 63) {
                        cursorY = 0;
                    } else if (hasOption == 1) {
                        cursorY = 1;
                    }
                    endPending = true;
                }
            }
            if (tutorialActive) {
                handleState(2);
                drawHud();
                // The button ids and load flag are saved so that the temporary setup below lasts
                // only for this updateButtons call. They are put back right after.
                int tLeftB = leftButtonId;
                int tRightB = rightButtonId;
                boolean tSavedLoadFlag = savedLoadFlag;
                if (hasOption == 1) {
                    if (hasPendingAction) {
                        if (lastAction == (short) 7) {
                            setSequenceState(2, -1, true);
                        } else {
                            setSequenceState(-1, -1, true);
                        }
                    } else {
                        setSequenceState(-1, -1, true);
                    }
                } else {
                    setSequenceState(-1, 1, true);
                }
                updateButtons();
                setSequenceState(tRightB, tLeftB, tSavedLoadFlag);
            }
            // The overlay may have been closed by the calls above during this frame. If so, the
            // screen is cleared, and the underlying state is updated and drawn in the same frame
            // with fullRedraw set.
            if (!tutorialActive) {
                fullRedraw = true;
                clearBuffers();
                handleState(1);
                handleState(2);
                hasBonus2 = false;
            }
        } else {
            // handleState(1) can open the overlay. When it does, this frame's draw and button
            // update are skipped.
            handleState(1);
            if (!tutorialActive) {
                handleState(2);
                updateButtons();
            }
        }
        // The exit call, handleState(3), runs while gameMode still names the old state. The switch
        // to nextState follows, and the entry call waits for the next frame through ready2.
        // currentScene keeps the state just left.
        if (busy2) {
            pauseRequested = false;
            awaitingInput = false;
            handleState(3);
            busy2 = false;
            ready2 = true;
            currentScene = gameMode;
            gameMode = nextState;
            nextState = -1;
        }
        stateTicks++;
        elapsedTime += frameDelta;
        Animator.refresh();
        // Each link is checked so that a missing sprite array, entry or content skips the refresh.
        if (!(sprites == null || sprites[2] == null || sprites[2].getContent() == null)) {
            sprites[2].refresh(0);
        }
    }
}
