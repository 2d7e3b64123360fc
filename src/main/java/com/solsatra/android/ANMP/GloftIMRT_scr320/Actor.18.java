/*
 * Drives one game entity through numbered states and picks the sprite animation and attack data
 * for each. setState records the previous state and chooses an animation number from the new
 * state, the facing and the onGround, isFrozen, airborne and paused flags. It then loads and
 * scales an action row, clears the move delta for non-moving states, starts the sprite and arms
 * per-state effects. applyMoveCommand calls setState and only then computes the fixed-point move
 * delta, so the delta it sets survives that call. refreshFacing derives facing from flag bits,
 * isMoving decides whether the actor is forced active or inside a margin around the screen, and
 * releaseRenderer drops the sprite. Most working fields are static, so every Actor instance shares
 * them and each setState call overwrites them for all actors.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

// Game actor: state machine, animation selection, facing and on-screen test.
final class Actor implements Updatable, Renderable {
    static int     globalValue;
    static int     cinematicState2;                  // state held before the latest setState
    private static int     cinematicState3;
    private static int     bufferTime;
    private static int     direction;
    private static int     pendingDirection;          // second direction of a diagonal move, -1 if none
    private static int     facingCode;
    private static int     currentTurn;
    private static int     hitCount;                  // horizontal move delta (fixed point)
    private static int     moveDeltaY;                // vertical move delta (fixed point)
    private static int     storedValue;
    private static int     actionType;                // row in the action table, -1 if none
    /**
     * Filled by setState from columns 2, 3 and 4 of the action table row; actionSpan is doubled
     * and signed by facing like actionOffset, and actionPower holds the upgrade-scaled value, not
     * the raw table entry.
     */
    private static int     actionSpan;
    private static int     actionValue;
    private static int     actionPower;
    private static int     bobOffset;
    private static int     gravityVelocity;
    private static boolean forceFlagA;
    private static boolean forceFlagB;
    private static boolean anyMoved;
    private static boolean airborne2;
    private static SoundManager gameMenu;
    private static boolean finishedFlag;
    static boolean globalFlag;
    /**
     * Repositioned and re-initialised by state 28, which dereferences it without a null check, so
     * it must be set before any actor enters that state.
     */
    private static Actor   bossActor2;
    static int     globalIndex;
    /**
     * Once true, every later action row loaded by setState gets an extra 150%-based multiplier;
     * state 30 sets it before its own row is loaded, so state 30's action is already scaled.
     */
    static boolean   energyDraining   = false;
    /**
     * Switches states 11 to 14 and 37 to 40 to a separate range of animation numbers (127 and up),
     * and makes state 14 queue its event at once instead of arming a pending effect.
     */
    static boolean   paused           = false;
    static boolean[] flagTable        = null;
    static int       cameraZoom       = 1;
    /**
     * Head of the list that state 11 walks through nextActive until null when it looks for a
     * type-45 actor.
     */
    static Actor     player           = null;         // first actor of the active list
    private static int[]   boundsTmp       = new int[4];// scratch bounds for an actor
    public static int[]    bounds2         = new int[4];
    /**
     * Read by state 36 at params[45], so its params array needs at least 46 entries when that
     * state is entered.
     */
    private static Actor   assistActor     = null;
    static boolean cinematicMode = false;
    private static boolean eventTriggered  = false;
    private static int[]   DIR_DX          = {0, 0, -1, 1};// dx for each direction 0-3
    private static int[]   DIR_DY          = {-1, 1, 0, 0};// dy for each direction 0-3
    /**
     * Together with onGround and isFrozen this picks the animation variant; states 0 and 1 test
     * onGround, then isFrozen, then airborne, while state 2 tests finishedFlag first and then
     * isFrozen, onGround and airborne.
     */
    public static boolean  airborne        = false;
    public static boolean  isFrozen        = false;
    /**
     * Set only by state 1 on ground and cleared by states 1, 2 and 44; the next setState reads it
     * before the switch, so it reflects the state being left.
     */
    private static boolean airAttacking   = false;
    /**
     * gTimer and pendingEffect are reset to -1 on every setState, and only the attack states
     * listed at the end of setState give them values (gTimer copies slotBase).
     */
    private static int     gTimer;
    private static int     slotBase;
    private static int     pendingEffect;
    private static int     savedIndex;
    /**
     * States 52 and 53 call applyState on it without a null check.
     */
    static Actor   aimTarget;
    private static Actor   engaged;                   // actor whose params drive the unlock in state 72

    int waitTimer;
    int[] params;
    private int localValue;
    /**
     * Written only through setState in this class, except that state 16 restores 40 when it was
     * entered from 40.
     */
    int state;
    int type;

    // Coordinates
    int posX;
    int posY;
    int screenX;
    int screenY;

    /**
     * Bit 0 feeds facing in refreshFacing, and the low four bits become the sprite anchor.
     */
    int flags;
    int[] valueTable;
    private int   aimX;                 // last animation started while animLocked
    /**
     * animTimer and aimX2 are zeroed only when a locked animation number differs from the last one
     * in aimX, so restarting the same locked animation keeps them.
     */
    private int   animTimer;
    boolean animLocked;
    private int   aimX2;
    private int depth;
    boolean onGround;
    private int actionOffset;
    private int blinkTimer;
    Actor nextActive;                   // next actor in the active list
    /**
     * Set to 999999 by state 4 and to 2000 by state 72.
     */
    private int timer;
    /**
     * Kept at 0 or 1 by this class; it is added to a base number to pick an animation variant, and
     * it gives the sign of the action offset and span (1 positive, 0 negative).
     */
    int  facing           = 1;
    boolean isDead        = false;
    boolean isRemoved     = false;
    /**
     * Subtracted from screenY in isMoving after rounding from 8-bit fixed point to pixels.
     */
    int angle             = 0;

    // Animation
    int animId         = -1;
    private int   animFrame  = 0;
    /**
     * setState plays on it whenever an animation number is chosen and uses it for bounds in state
     * 2, so it must be non-null in those paths; releaseRenderer sets it to null.
     */
    public SoundManager  sprite     = null;

    // Enters the given state and sets the move delta for the direction; a diagonal
    // (second direction set) uses 71% of the distance on each axis.
    private void applyMoveCommand(int dir, int targetState) {
        // The delta below is built from the static direction and pendingDirection fields, not from
        // dir, so those fields must already describe this move once setMoveDirection returns.
        setMoveDirection(dir);
        // The delta is computed after this call on purpose: setState zeroes hitCount and
        // moveDeltaY for states outside its moving set, and writing them afterwards keeps them for
        // whatever targetState was passed.
        setState(targetState);
        facingCode = dir;
        queueAction(targetState);
        // Determine move distance by state
        int dist;
        // Distances are fixed point with 8 fractional bits: 2560 is 10 pixels for states 7 and 44,
        // 512 is 2 pixels for state 53, and 1024 is 4 pixels otherwise.
        if (targetState == 7 || targetState == 44) {
            dist = 2560;
        } else if (targetState == 53) {
            dist = 512;
        } else {
            dist = 1024;
        }
        int half;
        // With a second direction each axis gets 71% (close to 1 divided by the square root of 2)
        // so the diagonal stays near the straight distance: 1024 becomes 72704 / 100 = 727 per
        // axis, and 2560 becomes 1817.
        if (pendingDirection != -1) {
            half = (dist * 71) / 100;
            dist = half;
        } else {
            half = 0;
        }
        // Accumulate horizontal and vertical movement
        hitCount   = DIR_DX[direction] * dist;
        moveDeltaY = DIR_DY[direction] * dist;
        if (pendingDirection != -1) {
            hitCount   += DIR_DX[pendingDirection] * half;
            moveDeltaY += DIR_DY[pendingDirection] * half;
        }
    }

    // Applies a hit with the given value and default remaining arguments
    final void requestState(int dir) {
        // All work is done by takeHit, with the other three arguments fixed at 0, 0 and false.
        takeHit( dir,  0, 0, false);
    }

    /**
     * Leaves the current state for newState: records the old state, selects animation and action
     * data, starts the sprite and arms per-state effects; states 1 and 44 may recurse into
     * setState(0) or setState(42), in which case the outer call starts no animation.
     */
    final void setState(int newState) {
        // This runs before the switch, so airAttacking still holds the value left by the previous
        // state.
        if (airAttacking && GameEngine.phase  == 14) {
            GameEngine.phase = 0;
        }

        // Recorded even when newState equals the current state, so re-entering a state makes the
        // previous state equal to it.
        cinematicState2 = state;
        if (state != newState) {
            new StringBuffer().append("MCstate==").append(newState);
        }
        state = newState;
        // Cleared first so that only states that assign an action row below load one; every other
        // state leaves the action data untouched.
        actionType = -1;

        // Attacking while hemmed in on both sides: flip facing
        if ((newState == 11 || newState == 12 || newState == 13
                || newState == 14) && !onGround && hasEnemiesOnBothSides()) {
            facing = (facing + 1) % 2;
        }

        if (isPlayerBusy()) {
            clearAllFlags();
        }

        // Cue 33 plays on every entry, re-entries included, except for states 38 and 39.
        if (newState != 39 && newState != 38) {
            GameEngine.playCue(33);
        }

        // -1 means no animation is started; advance picks the play direction (1 forward, -1
        // otherwise).
        int animIdx = -1;
        boolean advance = false;

        switch (newState) {

            case 0: {
                // On the ground with facing 1 this gives 93; the adjustment after the switch
                // subtracts facing, so either facing plays 92.
                if (onGround) {
                    animIdx = facing + 92;
                } else if (isFrozen) {
                    animIdx = facing + 80;
                } else if (airborne) {
                    animIdx = facing + 66;
                } else {
                    animIdx = facing + 1;
                }
            } break;

            case 1: {
                // The locked animation number is 98 plus the direction (98 to 101), and only
                // direction 3 gives facing 1; with direction 3 the adjustment after the switch
                // plays 100.
                if (onGround) {
                    airAttacking = true;
                    animLocked = true;
                    if (animLocked) {
                        animIdx = direction + 98;
                        if (direction != 3) {
                            facing = 0;
                        } else {
                            facing = 1;
                        }
                    } else {
                        animIdx = direction + 93;
                    }
                } else if (isFrozen) {
                    airAttacking = false;
                    animLocked = false;
                    // Only directions 2 and 3, the horizontal ones in DIR_DX, have a frozen move
                    // animation; any other direction re-enters setState(0), which sets the state
                    // to 0 and zeroes the move delta, while this outer call keeps animIdx at -1
                    // and starts nothing.
                    if ((direction == 2) || (direction == 3)) {
                        animIdx = facing + 83;
                    } else {
                        setState(0);
                    }
                } else if (airborne) {
                    airAttacking = false;
                    animLocked = false;
                    animIdx = facing + 66;
                } else {
                    airAttacking = false;
                    animLocked = false;
                    animIdx = facing + 3;
                }
            }

            break;

            case 2: {
                airborne2 = false;
                // While finishedFlag is set, a frozen actor is first pushed down by its own sprite
                // height: for example, bounds 24 pixels tall add 24 << 8 = 6144 to posY before
                // centerOnTile; all air and ground flags are then cleared.
                if (finishedFlag) {
                    if (isFrozen) {
                        sprite.getSequence().fitToRect
                                (bounds2,
                                 sprite.getSequenceIndex(),
                                 sprite.getSpriteFrame(),
                                 screenX,
                                 screenY,
                                 flags);
                        // Entries 3 and 1 of bounds2, as filled by fitToRect, give a pixel height
                        // that the shift converts to position units.
                        posY += (bounds2[3] - bounds2[1]) << 8;
                        centerOnTile();
                    }
                    animIdx = facing + 122;
                    onGround = false;
                    airAttacking = false;
                    resetCounters();
                    airborne = false;
                } else if (isFrozen) {
                    animIdx = facing + 87;
                    airborne2 = true;
                    bobOffset = 0;
                    gravityVelocity = 0;
                } else if (onGround) {
                    animIdx = facing + 69;
                    airborne2 = true;
                    gravityVelocity = 0;
                } else if (airborne) {
                    animIdx = facing + 69;
                } else {
                    animIdx = facing + 21;
                }
                // These reset steps run for every branch of state 2, whichever animation was
                // chosen.
                cinematicState3 = -1;
                bufferTime = -1;
                spawnMarker();
                GameEngine.queueEvent(1, 4, false);
                advance = true;
            } break;

            case 3:
                animIdx = facing + 56;
                advance = true;
                break;

            case 4: {
                if (isFrozen) {
                    animLocked = true;
                    animIdx = facing + 86;
                } else if (airborne) {
                    animIdx = facing + 68;
                } else {
                    animLocked = false;
                    if (onGround) {
                        animIdx = facing + 103;
                    } else {
                        animIdx = facing + 23;
                    }
                }
                timer = 999999;
                GameEngine.queueEvent(1, 3, false);
                advance = true;
            } break;

            case 5:
                animLocked = true;
                animIdx = facing + 41;
                advance = true;
                break;

            case 6:
                animLocked = true;
                animIdx = facing + 39;
                GameEngine.queueEvent(1, 7, false);
                advance = true;
                break;

            case 7:
                animIdx = facing + 4;
                break;

            case 8:
                animIdx = facing + 26;
                advance = true;
                break;

            case 9:
                animIdx = facing + 24;
                advance = true;
                break;

            case 10:
                animIdx = facing + 25;
                // waitTimer and blinkTimer both start at 3000 here.
                waitTimer = 3000;
                blinkTimer = 3000;
                advance = true;
                break;

            case 11: {
                animLocked = false;
                if (onGround) {
                    // Face the nearest living type-45 actor
                    Actor best = null;
                    Actor curr = player;
                    int bestD = -1;
                    while (curr != null) {
                        if (curr.type == 45 && curr != this && !curr.isDead) {
                            if (bestD == -1) {
                                // Both positions are rounded to whole pixels ((p + 128) >> 8)
                                // before the distance is taken, so sub-pixel differences do not
                                // count.
                                bestD = GameEngine.distance(posX + 128 >> 8,
                                        posY + 128 >> 8,
                                        curr.posX + 128 >> 8,
                                        curr.posY + 128 >> 8);
                                best = curr;
                            }
                            if (GameEngine.distance(posX + 128 >> 8,
                                    posY + 128 >> 8,
                                    curr.posX + 128 >> 8,
                                    curr.posY + 128 >> 8) < bestD) {
                                bestD = GameEngine.distance(posX + 128 >> 8,
                                        posY + 128 >> 8,
                                        curr.posX + 128 >> 8,
                                        curr.posY + 128 >> 8);
                                best = curr;
                            }
                            curr = curr.nextActive;
                        } else {
                            curr = curr.nextActive;
                        }
                    }
                    // 22500 is compared in the units GameEngine.distance returns; with no
                    // candidate or one too far, the fallback facing + 42 gives 43 for facing 1 and
                    // 42 for facing 0, because on the ground state 11 skips the facing adjustment.
                    if (best != null && bestD <= 22500) {
                        // Both halves of the posX test choose alike: 44 when the target is below
                        // and the vertical gap is larger, 43 when it is above and the vertical gap
                        // is larger, and 42 otherwise; a target 10 pixels right and 30 pixels
                        // below gives 44.
                        if (best.posX > posX) {
                            if (best.posY > posY) {
                                if (GameEngine.abs(best.posY - posY)
                                        > GameEngine.abs(best.posX - posX)) {
                                    animIdx = 44;
                                } else {
                                    animIdx = 42;
                                }
                            } else if (GameEngine.abs(best.posY - posY)
                                    > GameEngine.abs(best.posX - posX)) {
                                animIdx = 43;
                            } else {
                                animIdx = 42;
                            }
                        } else if (best.posY > posY) {
                            if (GameEngine.abs(best.posY - posY)
                                    > GameEngine.abs(best.posX - posX)) {
                                animIdx = 44;
                            } else {
                                animIdx = 42;
                            }
                        } else if (GameEngine.abs(best.posY - posY)
                                > GameEngine.abs(best.posX - posX)) {
                            animIdx = 43;
                        } else {
                            animIdx = 42;
                        }
                    } else {
                        animIdx = facing + 42;
                    }
                } else if (isFrozen) {
                    animIdx = facing + 84;
                    actionType = 14;
                } else if (airborne) {
                    animIdx = facing + 67;
                    actionType = 14;
                } else {
                    if (paused) {
                        animIdx = facing + 127;
                    } else {
                        animIdx = facing + 5;
                    }
                    actionType = 0;
                }
                // On the ground no action row is loaded (actionType stays -1), so only the frozen,
                // airborne and plain branches set attack data.
                resetTimers();
                advance = true;
            }

            break;

            case 12: {
                if (isFrozen) {
                    animIdx = facing + 85;
                    actionType = 15;
                } else {
                    if (paused) {
                        animIdx = facing + 128;
                    } else {
                        animIdx = facing + 6;
                    }
                    actionType = 1;
                }
                animLocked = false;
                resetTimers();
                advance = true;
            }

            break;

            case 13: {
                if (paused) {
                    animIdx = facing + 129;
                } else {
                    animIdx = facing + 7;
                }
                actionType = 2;
                animLocked = false;
                resetTimers();
                advance = true;
            }

            break;

            case 14: {
                if (paused) {
                    animIdx = facing + 130;
                } else {
                    animIdx = facing + 8;
                }
                actionType = 3;
                animLocked = false;
                resetTimers();
                advance = true;
            }

            break;

            case 15:
                animIdx = facing + 30;
                actionType = 11;
                resetTimers();
                advance = true;
                break;

            case 16:
                // Coming from state 40: stay in it
                if (cinematicState2 == 40) {
                    state = cinematicState2;
                    animIdx = -1;
                    break;
                }
                animIdx = facing + 54;
                advance = true;
                break;

            case 17:
                animIdx = facing + 55;
                advance = true;
                break;

            case 18:
                animIdx = facing + 10;
                actionType = 4;
                resetTimers();
                animLocked = false;
                advance = true;
                break;

            case 19:
                animIdx = facing + 14;
                actionType = 8;
                resetTimers();
                animLocked = false;
                advance = true;
                break;

            case 20:
                animIdx = facing + 12;
                actionType = 6;
                resetTimers();
                animLocked = false;
                advance = true;
                break;

            case 21:
                animIdx = facing + 15;
                actionType = 9;
                resetTimers();
                animLocked = false;
                advance = true;
                break;

            case 22:
                animIdx = facing + 13;
                actionType = 7;
                resetTimers();
                advance = true;
                break;

            case 23:
                animIdx = facing + 11;
                actionType = 5;
                resetTimers();
                animLocked = false;
                advance = true;
                break;

            case 24:
                animIdx = facing + 27;
                actionType = 10;
                resetTimers();
                animLocked = false;
                advance = true;
                break;

            case 25:
                animIdx = facing + 28;
                actionType = 10;
                animLocked = false;
                advance = false;
                break;

            case 26:
                animIdx = facing + 29;
                actionType = 10;
                animLocked = false;
                advance = true;
                break;

            case 27:
                cinematicMode = true;
                animIdx = facing + 112;
                GameEngine.timeLimit = 15;
                GameEngine.bonusLimit = 15;
                GameEngine.queueEvent(1, 39, false);
                advance = true;
                break;

            case 28: {
                animIdx = facing + 113;
                // Places the shared boss actor 50 pixels right of and 120 pixels below the scroll
                // origin of layer 1, in fixed point, and copies depth from GameEngine.player
                // before restarting it at state 0.
                Actor a = bossActor2;
                a.posX = (SoundManager.getScrollX(1) - -50) << 8;
                a.posY = (SoundManager.getScrollY(1) + 120) << 8;
                a.depth = GameEngine.player.depth;
                a.animFrame = 2;
                a.facing = 1;
                a.isRemoved = false;
                a.isDead = false;
                gameMenu.play(1, 1);
                a.initState(0);
            }

            break;

            case 29:
                animIdx = facing + 114;
                actionType = 16;
                advance = true;
                break;

            case 30:
                actionType = 18;
                animIdx = facing + 115;
                // Set before the action block below runs, so this state's own action 18 already
                // gets the energy-drain multiplier.
                energyDraining = true;
                GameEngine.queueEvent(1, 5, false);
                initFrameArrays();
                advance = true;
                break;

            case 31:
                animIdx = facing + 31;
                advance = true;
                break;

            case 32:
                animIdx = facing + 32;
                GameEngine.queueEvent(1, 7, false);
                advance = false;
                break;

            case 33:
                animIdx = facing + 33;
                GameEngine.queueEvent(1, 26, false);
                advance = true;
                break;

            case 34:
                animLocked = true;
                animIdx = facing + 51;
                forceFlagA = true;
                forceFlagB = true;
                advance = false;
                break;

            case 35:
                animLocked = true;
                animIdx = facing + 52;
                GameEngine.queueEvent(1, 26, false);
                advance = true;
                break;

            case 36:
                // Types 22 and 25 queue the same event three times with the values 8, 20 and 35;
                // any other type queues it once with no value and uses the state-4 style
                // animation.
                if (assistActor.params[45] == 22 || assistActor.params[45] == 25) {
                    animIdx = facing + 53;
                    GameEngine.queueEventValue(1, 3, false, 8);
                    GameEngine.queueEventValue(1, 3, false, 20);
                    GameEngine.queueEventValue(1, 3, false, 35);
                } else {
                    animIdx = facing + 23;
                    GameEngine.queueEvent(1, 3, false);
                }
                animLocked = false;
                advance = true;
                break;

            case 37:
                GameEngine.gameOver = false;
                if (paused) {
                    animIdx = facing + 133;
                } else {
                    animIdx = facing + 16;
                }
                GameEngine.queueEvent(1, 33, false);
                advance = true;
                break;

            case 38:
                if (paused) {
                    animIdx = facing + 134;
                } else {
                    animIdx = facing + 17;
                }
                advance = true;
                break;

            case 39:
                if (paused) {
                    animIdx = facing + 135;
                    // Both branches leave advance false, so state 39 always plays with direction
                    // -1.
                    break;
                }
                animIdx = facing + 18;
                break;

            case 40:
                if (paused) {
                    animIdx = facing + 136;
                } else {
                    animIdx = facing + 19;
                }
                actionType = 12;
                GameEngine.queueEvent(1, 24, false);
                advance = true;
                break;

            case 41:
                animIdx = facing + 91;
                advance = true;
                break;

            case 42:
                // 57, like 58 in state 43, is a fixed number; states 42 and 43 are excluded from
                // the facing adjustment, so it plays as written.
                animIdx = 57;
                GameEngine.setMode(7);
                advance = false;
                break;

            case 43:
                actionType = 13;
                animIdx = 58;
                advance = true;
                break;

            case 44:
                airAttacking = false;
                animLocked = false;
                // Only horizontal directions keep state 44; otherwise setState(42) takes over and
                // this outer call starts no animation and arms no effect.
                if ((direction == 2) || (direction == 3)) {
                    animIdx = facing + 62;
                } else {
                    setState(42);
                    break;
                }
                break;

            case 45:
                animIdx = facing + 63;
                GameEngine.queueEvent(1, 3, false);
                advance = true;
                break;

            case 46:
                animIdx = 64;
                advance = true;
                break;

            case 47:
                animIdx = facing + 59;
                advance = true;
                break;

            case 48:
                animIdx = facing + 60;
                advance = true;
                break;

            case 49:
                animIdx = facing + 60;
                advance = false;
                break;

            case 50:
                actionType = 17;
                animIdx = facing + 61;
                advance = true;
                break;

            case 51:
                animIdx = facing + 73;
                advance = true;
                break;

            case 52:
                animIdx = facing + 74;
                aimTarget.applyState(0);
                GameEngine.setMode(5);
                advance = false;
                break;

            case 53:
                animIdx = facing + 75;
                aimTarget.applyState(1);
                advance = false;
                break;

            case 54:
                animIdx = facing + 76;
                advance = true;
                break;

            case 55:
                animIdx = facing + 77;
                advance = true;
                break;

            case 56:
                animIdx = facing + 78;
                advance = false;
                break;

            case 57:
                animIdx = facing + 79;
                GameEngine.queueEventValue(1, 29, false, 9);
                advance = true;
                break;

            case 58:
                // States 58 to 64 reuse the animation bases of states 11, 12, 13, 18, 23, 14 and 9
                // but load no action row; they also clear eventTriggered, and the end switch
                // queues an event for each of them.
                animIdx = facing + 5;
                eventTriggered = false;
                advance = true;
                break;

            case 59:
                animIdx = facing + 6;
                eventTriggered = false;
                advance = true;
                break;

            case 60:
                animIdx = facing + 7;
                eventTriggered = false;
                advance = true;
                break;

            case 61:
                animIdx = facing + 10;
                eventTriggered = false;
                advance = true;
                break;

            case 62:
                animIdx = facing + 126;
                eventTriggered = false;
                advance = true;
                break;

            case 63:
                animIdx = facing + 8;
                eventTriggered = false;
                advance = true;
                break;

            case 64:
                animIdx = facing + 24;
                eventTriggered = false;
                advance = true;
                break;

            case 65:
                animIdx = facing + 105;
                GameEngine.setMode(3);
                advance = false;
                break;

            case 66:
                animIdx = facing + 107;
                advance = true;
                break;

            case 67:
                animIdx = facing + 106;
                advance = true;
                break;

            case 68:
                animIdx = facing + 108;
                advance = true;
                break;

            case 69:
                animIdx = facing + 109;
                advance = false;
                break;

            case 70:
                animIdx = facing + 110;
                advance = true;
                break;

            case 71:
                animIdx = facing + 111;
                advance = true;
                break;

            case 72:
                resetCounters();
                timer = 2000;
                animIdx = facing + 112;
                GameEngine.counters[3]++;
                // params[2] is used as a 1-based index, so a value of 3 unlocks entry 2; it must
                // be at least 1 and within the length of unlocked.
                GameEngine.lastChoice  = engaged.params[2];
                GameEngine.unlocked[engaged.params[2] - 1] = true;
                GameEngine.setMode(8);
                GameEngine.queueEvent(1, 31, false);
                advance = true;
                break;

            default:
                animIdx = -1;
                advance = false;
                break;
        }

        // Load the action's row from the action table and scale its power by upgrades
        if (actionType != -1) {
            // Offset and span are doubled and take their sign from facing after the switch, so a
            // flip at the top of setState or in state 1 counts: a table offset of 10 becomes 20
            // for facing 1 and -20 for facing 0.
            actionOffset = GameEngine.actionTable[actionType][0] * 2 * (facing == 1 ? 1 : -1);
            actionSpan = GameEngine.actionTable[actionType][2] * 2 * (facing == 1 ? 1 : -1);
            actionValue = GameEngine.actionTable[actionType][3];
            actionPower = GameEngine.actionTable[actionType][4];
            // Each group of actions reads a bonus from upgradeValues at its upgrade level plus a
            // fixed base minus 1, so level 1 reads the base entry itself; level 0 gives no bonus.
            int tyPower;       // upgrade bonus in percent
            switch (actionType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 10:
                case 11:
                case 14:
                case 15:
                    if (GameEngine.upgradeLevels[0] > 0) {
                        tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[0] + 3 - 1];
                    } else {
                        tyPower = 0;
                    }
                    break;
                case 4:
                case 5:
                    if (GameEngine.upgradeLevels[8] > 0) {
                        tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[8] + 43 - 1];
                    } else {
                        tyPower = 0;
                    }
                    break;
                case 6:
                case 7:
                    if (GameEngine.upgradeLevels[7] > 0) {
                        tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[7] + 38 - 1];
                    } else {
                        tyPower = 0;
                    }
                    break;
                case 8:
                    if (GameEngine.upgradeLevels[6] > 0) {
                        tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[6] + 33 - 1];
                    } else {
                        tyPower = 0;
                    }
                    break;
                case 9:
                    if (GameEngine.upgradeLevels[5] > 0) {
                        tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[5] + 28 - 1];
                    } else {
                        tyPower = 0;
                    }
                    break;
                case 12:
                    if (GameEngine.upgradeLevels[4] > 0) {
                        tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[4] + 23 - 1];
                    } else {
                        tyPower = 0;
                    }
                    break;
                case 16:
                    // Action 16 takes its bonus from upgrade slot 9 in game mode 2 and from slot
                    // 10 in every other mode.
                    if (GameEngine.gameMode
                            == 2) {
                        if (GameEngine.upgradeLevels[9]
                                > 0) {
                            tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[9]
                                    + 48 - 1];
                        } else {
                            tyPower = 0;
                        }
                    } else if (GameEngine.upgradeLevels[10] > 0) {
                        tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[10] + 53 - 1];
                    } else {
                        tyPower = 0;
                    }
                    break;
                default:
                    tyPower = 0;
                    break;
            }
            tyPower += 100;
            // Integer percent scaling: a table power of 40 with a 25% bonus gives 40 * 125 / 100 =
            // 50; the division truncates, so small powers can lose a point.
            int bonusScaled = tyPower * actionPower / 100;
            // Extra scaling (base 150%) while energy drain is on
            if (energyDraining) {
                if (GameEngine.upgradeLevels[1]
                        > 0) {
                    tyPower = GameEngine.upgradeValues[GameEngine.upgradeLevels[1]
                            + 8
                            - 1];
                } else {
                    tyPower = 0;
                }
                // The drain multiplier starts at 150% plus the slot-1 upgrade bonus: with a bonus
                // of 10, a power of 50 becomes 50 * 160 / 100 = 80.
                tyPower += 150;
                bonusScaled = bonusScaled * tyPower / 100;
            }
            actionPower = bonusScaled;
            anyMoved = false;
            // The action row sits in the low three digits and a random multiple of 1000 above it,
            // so currentTurn % 1000 gives back actionType.
            currentTurn = actionType + ((GameEngine.randomInt(0, 100)) * 1000);
        }

        // Only moving states keep their move delta
        if (newState != 1 && newState != 7 && newState != 44 && newState != 53
                && newState != 8 && newState != 15) {
            hitCount = 0;
            moveDeltaY = 0;
        }

        // Start the animation
        if (animIdx != -1) {
            // aimX stores the number chosen in the switch, before the facing adjustment below.
            if (animLocked) {
                if (aimX != animIdx) {
                    animTimer = 0;
                    aimX2 = 0;
                }
                aimX = animIdx;
            }
            // Facing right uses the base animation index
            int baseAnim = animIdx;
            // For facing 1 this removes the facing added in the switch, so both facings play the
            // same base; only state 11 on the ground and states 42 and 43 play the chosen number
            // unchanged.
            if (facing == 1 && (newState != 11 || !onGround) && newState != 42 && newState != 43) {
                baseAnim -= facing;
            }
            int playDir = advance ? 1 : -1;
            sprite.play(baseAnim, playDir);

            // On the ground, state 11 turns toward a target by its choice of animation and does
            // not call moveToTarget.
            if (newState != 11 || !onGround) {
                moveToTarget();
            }
        }

        // Per-state side effects
        pendingEffect = -1;
        gTimer = -1;
        switch (newState) {
            case 11:
            case 12:
            case 13:
            case 15:
            case 18:
            case 26:
                gTimer = slotBase;
                pendingEffect = 25;
                break;
            case 14:
                // When paused, state 14 queues its event at once with the value 10 and arms
                // neither gTimer nor pendingEffect.
                if (paused) {
                    GameEngine.queueEventValue(1, 26, false, 10);
                } else {
                    gTimer = slotBase;
                    pendingEffect = 26;
                }
                break;
            case 16:
                GameEngine.queueEvent(1, 28, false);
                break;
            case 19:
            case 21:
            case 22:
            case 23:
                gTimer = slotBase;
                pendingEffect = 26;
                break;
            case 20:
                // State 20 arms effect 29 but leaves gTimer at -1.
                pendingEffect = 29;
                break;
            case 43:
                GameEngine.queueEventValue(1, 23, false, 3);
                break;
            case 50:
                GameEngine.queueEventValue(1, 23, false, 0);
                GameEngine.queueEventValue(1, 23, false, 1);
                GameEngine.queueEventValue(1, 23, false, 2);
                break;
            case 58:
            case 59:
            case 60:
                GameEngine.queueEvent(1, 25, false);
                break;
            case 61:
            case 62:
            case 63:
                GameEngine.queueEvent(1, 26, false);
                break;
            case 64:
                GameEngine.queueEvent(1, 3, false);
                break;
            default:
                break;
        }
    }

    // Recompute facing from flag bit 0; the sprite takes the low four flag bits.
    public final void refreshFacing() {
        // isInMotion flips the meaning of bit 0: flags = 1 gives facing 1 while in motion and
        // facing 0 otherwise.
        if (isInMotion()) {
            facing = ((flags & 1) == 0) ? 0 : 1;
        } else {
            facing = ((flags & 1) == 0) ? 1 : 0;
        }
        // Only the engine's player actor copies its facing into GameEngine.playerFacing.
        if (this == GameEngine.player) {
            GameEngine.playerFacing = GameEngine.player.facing;
        }
        if (sprite != null) {
            // The anchor takes the low four flag bits, so flags 0x13 gives anchor 3.
            sprite.anchor = (flags & 0xF);
        }
    }

    // Whether the actor is to be handled: forced by animId or type, otherwise when it is on screen
    final boolean isMoving() {
        // This value forces handling before every other test, including the on-screen check.
        if (animId == 268435456) {
            return true;
        }
        // Type 27 actors pass when their rectangle params[2..5] overlaps the scratch bounds
        if (type == 27 && !isDead) {
            int[] playerRect = {params[2], params[3], params[4], params[5]};
            if (rectsOverlap(boundsTmp, playerRect)) {
                return true;
            }
        }
        if (animId == 1 && animFrame == 7) {
            return false;
        }
        if (type == 26) {
            return true;
        }
        if (type == 28) {
            return true;
        }
        if (type == 43 && (params[4] == 1 || params[4] == 2)) {
            return true;
        }
        if (type == 45 && state == 3) {
            return true;
        }
        // Types 20 and 21 use a taller screen window
        if (type == 20 || type == 21) {
            // Same 160-pixel margin as the general test, except that the lower edge reaches 320
            // pixels past screenBottom; the rounded angle shifts both vertical limits.
            return screenY + 160 - ((angle + 128) >> 8) >= 0
                    && screenY - 320 - ((angle + 128) >> 8) <= GameEngine.screenBottom
                    && (screenX + 160 >= 0)
                    && (screenX - 160 <= GameEngine.screenRight);
        }
        if (type == 41 || type == 42) {
            return true;
        }
        // Visible when the actor lies within 160 pixels of any screen edge after the angle offset:
        // screenY = -150 with angle 0 passes the top test (-150 + 160 = 10), while screenX =
        // screenRight + 161 fails.
        return screenY + 160 - ((angle + 128) >> 8) >= 0
                && screenY - 160 - ((angle + 128) >> 8) <= GameEngine.screenBottom
                && (screenX + 160 >= 0)
                && (screenX - 160 <= GameEngine.screenRight);
    }

    // Releases and drops the sprite
    public final void releaseRenderer() {
        // A second call only sets sprite to null again, because the sprite was dropped the first
        // time.
        if (sprite != null) {
            sprite.reset();
        }
        sprite = null;
    }

    final boolean isActive() {
        // True for the contiguous range 65 to 71, the states whose animations start at 105 in
        // setState.
        return state == 65 || state == 66
                || state == 67 || state == 68
                || state == 69 || state == 70
                || state == 71;
    }
}
