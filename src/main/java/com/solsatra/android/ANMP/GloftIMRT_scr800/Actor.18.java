package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
    static int       energy          = 0;
    static int       maxEnergy       = 0;
    static boolean   boosted         = false;
    static int       bossCount       = 0;
    static boolean   active2         = false;
    static int       nextId          = 1;
    // Head of the actor list, linked through nextUnit
    static Actor     player          = null;
    int              health;
    public static int[] counters     = new int[4];
    int              maxHealth;
    private static int dirX;
    private static int dirY;
    /**
     * Indexed by direction: 0 is -Y, 1 is +Y, 2 is -X, 3 is +X. d ^ 1 is the opposite direction
     * and d ^ 2 a perpendicular one.
     */
    private static int[] dirDeltaX   = {
        0, 0, -1, 1
    };
    private static int[] dirDeltaY   = {
        -1, 1, 0, 0
    };
    int              state;
    boolean          animating2;
    private int      lastAnim;
    private int      animFrame;
    private int      animCount;
    /**
     * Direction to apply at the end of updateMovement; reset to -1 after each update.
     */
    private static int moveSpeed     = 0;
    private static int speedX        = 0;
    private static int speedY        = 0;
    static int       focusX          = 0;
    static int       focusY          = 0;
    static int       focusZ          = 0;
    /**
     * Direction used for sliding sideways when the way ahead is blocked.
     */
    private static int energyMax     = 0;
    /**
     * Input slots filled by queueTurn: bonusTimer2 holds the direction matching dirX and
     * bonusPoints a turn to another direction. Both are -1 when empty.
     */
    private static int bonusTimer2   = 0;
    private static int bonusPoints   = 0;
    private int      stateTimer2;
    private static boolean forceTurn = false;
    // Key masks checked for each of the four directions
    private static int[] sensors;
    private static boolean isTutorial;
    // State queued until the current one allows a change; -1 when none
    private static int blinkTimer    = 0;
    private static int mode;
    private static int heldKey;
    private static Actor anchor;
    private static Actor linkedActor = null;
    public static boolean paused2    = false;
    private static Actor currentEvent = null;
    private static Actor focusTarget = null;
    public static boolean criticalEnabled = false;
    static Actor     arena;
    int              type;
    boolean          frozen;
    int              posX;
    int              posY;
    int              variant;
    Actor            nextUnit;
    int              group;
    int[]            params;
    int              facing          = 1;
    private Actor    owner_i2        = null;
    boolean          dead            = false;
    boolean          removed         = false;
    int              heightOffset    = 0;
    Actor            owner           = null;
    boolean          enabled         = true;
    private Actor    chainActor      = null;
    public boolean   triggered       = false;
    private int      baseFrame       = 0;
    private int      baseSpeed       = 0;

    // Picks the costume id and frame slot for the given index
    private int selectCostume(int index) {
        // Index 0, or any value outside 1-7, gives costume 17 and slot 3. Only type 45 stores the
        // pair in params[45] and params[46]; other types just get the slot back.
        int costume   = 17;
        int frameSlot = 3;

        switch (index) {
        case 1:
            costume   = 18;
            frameSlot = 4;
            break;

        case 2:
            costume   = 19;
            frameSlot = 5;
            break;

        case 3:
            costume   = 20;
            frameSlot = 6;
            break;

        case 4:
            costume   = 21;
            frameSlot = 7;
            break;

        case 5:
            costume   = 22;
            frameSlot = 8;
            break;

        case 6:
            costume   = 23;
            frameSlot = 9;
            break;

        case 7:
            costume   = 25;
            frameSlot = 10;
            break;

        default:
            break;
        }

        if (type == 45) {
            params[45] = costume;
            params[46] = frameSlot;
        }

        return frameSlot;
    }

    private void updateMovement(int offByTen, int offBySeven) {
        int lastSpeedX = speedX;
        int lastSpeedY = speedY;
        // Tile the actor stands on
        int distPosX   = posX + 128 >> 8;
        int distPosY   = posY + 128 >> 8;
        // Both turn slots start empty on each call. queueTurn fills them, and a later call for the
        // same slot overwrites an earlier one.
        bonusTimer2    = -1;
        bonusPoints    = -1;

        if (!Game.isSlopeTile(distPosX, distPosY)) {
            if (Game.isOpenTile(distPosX, distPosY)) {
                for (int p = 0; p < 4; p++) {
                    if (Game.isKeyHeld(sensors[p])) {
                        queueTurn(p);
                    }
                }
            } else if (offByTen == 42) {
                if (Game.isKeyHeld(4112)) {
                    queueTurn(2);
                } else if (Game.isKeyHeld(8256)) {
                    queueTurn(3);
                }
            } else {
                for (int p = 0; p < 4; p++) {
                    if (Game.isKeyHeld(sensors[p])) {
                        queueTurn(p);
                    }
                }

                // Diagonal keys queue one Y and one X direction. Whichever equals dirX is kept as
                // the held direction; the other becomes the turn.
                if (Game.isKeyHeld(2)) {
                    queueTurn(0);
                    queueTurn(2);
                } else if (Game.isKeyHeld(8)) {
                    queueTurn(0);
                    queueTurn(3);
                } else if (Game.isKeyHeld(128)) {
                    queueTurn(1);
                    queueTurn(2);
                } else if (Game.isKeyHeld(512)) {
                    queueTurn(1);
                    queueTurn(3);
                }
            }
        } else if (Game.isSlopeAscending(distPosX, distPosY)) {
            if (Game.isKeyHeld(sensors[0])) {
                queueTurn(0);
            } else if (Game.isKeyHeld(sensors[1])) {
                queueTurn(1);
            } else if (Game.isKeyHeld(sensors[2])) {
                queueTurn(0);
                queueTurn(2);
            } else if (Game.isKeyHeld(sensors[3])) {
                queueTurn(1);
                queueTurn(3);
            }

            if (Game.isKeyHeld(2)) {
                queueTurn(0);
            } else if (Game.isKeyHeld(8)) {
                queueTurn(3);
            } else if (Game.isKeyHeld(128)) {
                queueTurn(2);
            } else if (Game.isKeyHeld(512)) {
                queueTurn(1);
            }
        } else {
            // On this slope the pairing flips: sensors[2] adds 1 and sensors[3] adds 0.
            if (Game.isKeyHeld(sensors[0])) {
                queueTurn(0);
            } else if (Game.isKeyHeld(sensors[1])) {
                queueTurn(1);
            } else if (Game.isKeyHeld(sensors[2])) {
                queueTurn(1);
                queueTurn(2);
            } else if (Game.isKeyHeld(sensors[3])) {
                queueTurn(0);
                queueTurn(3);
            }

            if (Game.isKeyHeld(2)) {
                queueTurn(2);
            } else if (Game.isKeyHeld(8)) {
                queueTurn(0);
            } else if (Game.isKeyHeld(128)) {
                queueTurn(1);
            } else if (Game.isKeyHeld(512)) {
                queueTurn(3);
            }
        }

        // Saved so that a direction change made by queueDirection is remembered in energyMax as
        // the slide direction.
        int homingStatus = dirX;

        // While holding an arena, input survives only if one slot holds 3 when arena.params[1] is
        // 1, or holds 2 when it is 0. Any other params[1] leaves input alone.
        if (arena != null && (arena.params[1] == 1 && bonusTimer2 != 3 && bonusPoints != 3 || arena.params[1] == 0 && bonusTimer2 != 2 && bonusPoints != 2)) {
            bonusTimer2 = -1;
            bonusPoints = -1;
        }

        if (bonusTimer2 == -1) {
            if (bonusPoints == -1) {
                queueAction(offByTen);
            } else {
                dirY = -1;

                if (state == offByTen) {
                    queueDirection(bonusPoints, offByTen);
                } else {
                    queueDirection(bonusPoints, offBySeven);
                }
            }
        } else {
            // A turn straight back against the direction being kept (d ^ 1, e.g. 2 against 3) is
            // dropped, so it cannot reverse in one step.
            if (bonusPoints == (bonusTimer2 ^ 0x1)) {
                bonusPoints = -1;
            }

            if ((dirY = bonusPoints) == 2) {
                facing = 0;
            }

            if (dirY == 3) {
                facing = 1;
            }

            queueDirection(bonusTimer2, offBySeven);
        }

        if (state == offByTen) {
            speedX = 0;
            speedY = 0;
        }

        if (dirX != homingStatus) {
            energyMax = homingStatus;
        }

        if (dirY != -1) {
            energyMax = dirY;
        }

        // Slopes rescale vertical speed by n/256 with rounding. For a speedY of 256, 142 gives 142
        // and 270 gives 270.
        if (Game.isSlopeTile(distPosX, distPosY)) {
            if (Game.isTileKind(distPosX, distPosY, 4)) {
                speedY = (speedY * 142 + 128) >> 8;
            } else if (Game.isTileKind(distPosX, distPosY, 5)) {
                speedY = (speedY * 270 + 128) >> 8;
            } else if (Game.isTileKind(distPosX, distPosY, 6)) {
                speedY = (speedY * 120 + 128) >> 8;
            } else {
                speedY = (speedY * 148 + 128) >> 8;
            }
        }

        if (lastSpeedX == speedX && lastSpeedY != speedY) {
        }

        // Critical mode and holding an arena restrict movement to the X axis.
        if (criticalEnabled || arena != null) {
            speedY = 0;
        }

        // Only states 0, 1, 42 and 44 read action and special input, and state 52 handles its own
        // keys. Every other state goes straight to the collision checks below.
        if (state != 0 && state != 1 && state != 42 && state != 44) {
            if (state == 52) {
                // In state 52 the action key leads to state 55. Key 14 or key 6 lets go of the
                // arena: both actors return to state 0 and the link is cleared on both sides.
                if (Game.lastKey != 11 && !Game.isKeyJustPressed(5) && !Game.isKeyJustPressed(11)) {
                    if (Game.lastKey != 14 && !Game.isKeyDown(6)) {
                        return;
                    }

                    Game.lastKey = 0;
                    setState4(0);
                    arena.changeState(0);
                    arena.owner = null;
                    arena       = null;
                    return;
                }

                setState4(55);
                return;
            }
        } else {
            if (Game.lastKey == 11 || Game.isKeyJustPressed(5) || Game.isKeyJustPressed(11)) {
                Game.lastKey = 0;

                // When actionArmed is not yet set, the press only sets it; a later press acts.
                if (!Game.actionArmed) {
                    Game.actionArmed = true;
                } else {
                    Actor targetCost;

                    if (arena == null) {
                        // Picks the closest usable object by squared distance, so no square root
                        // is needed. On a tie the earlier actor in the list wins. Only types 48
                        // and 25 in state 0 and type 49 in state 28 qualify, and only while
                        // heightOffset is at most 0.
                        int testDist = 0;
                        Actor ta     = player;
                        targetCost   = null;

                        // Nearest usable object in reach
                        while (ta != null) {
                            boolean in_table = false;

                            if (ta != null && (ta.type == 48 || ta.type == 25 || ta.type == 49) && !ta.dead && !ta.removed) {
                                if (ta.type == 48 && ta.state == 0 || ta.type == 25 && ta.state == 0 || ta.type == 49 && ta.state == 28) {
                                    if (rectsOverlap(getFrontTiles(), ta.getNearTiles()) && heightOffset <= 0) {
                                        in_table = true;
                                    }
                                }

                                if (in_table) {
                                    int dx2    = posX - ta.posX;
                                    int dy2    = posY - ta.posY;
                                    int dist_2 = dx2 * dx2 + dy2 * dy2;

                                    if (targetCost == null || dist_2 < testDist) {
                                        testDist   = dist_2;
                                        targetCost = ta;
                                    }
                                }

                                ta = ta.nextUnit;
                            } else {
                                ta = ta.nextUnit;
                            }
                        }

                        if (targetCost != null) {
                            switch (targetCost.type) {
                            // Snaps 38400 units (150 << 8) beside the object, on the side the
                            // actor came from, with both facing each other.
                            case 49:
                                if (posX <= targetCost.posX) {
                                    targetCost.facing = 0;
                                    facing            = 1;
                                    posX              = targetCost.posX - 38400;
                                } else {
                                    targetCost.facing = 1;
                                    facing            = 0;
                                    posX              = targetCost.posX + 38400;
                                }

                                posY = targetCost.posY;
                                setState4(58);
                                owner_i2 = targetCost;
                                break;

                            case 25:
                                setState4(51);
                                targetCost.owner = this;
                                arena            = targetCost;

                                // params[11] keeps arena.posX minus the actor's new posX. That is
                                // +30720 when the actor stands on the -X side and -30720 on the +X
                                // side.
                                if (targetCost.params[1] == 1) {
                                    facing           = 1;
                                    posX             = arena.posX - 30720;
                                    arena.params[11] = 30720;
                                } else {
                                    facing           = 0;
                                    posX             = arena.posX + 30720;
                                    arena.params[11] = -30720;
                                }

                                posY = arena.posY + 512;
                                break;

                            case 48:
                                posX = targetCost.posX - 35840;
                                setState4(65);
                                targetCost.setAction(1);
                                targetCost.owner = this;
                                // The child appears 76800 units above the object. With facing 1 it
                                // is shifted 25600 along X; with facing 0 it is not shifted.
                                targetCost.spawnChild(1, targetCost.posX + targetCost.facing * 25600, targetCost.posY - 76800);
                                owner_i2 = targetCost;

                                // Using the object ends a running boost. bossCount is set to
                                // 10000, as on every other path here that clears boosted.
                                if (boosted) {
                                    boosted   = false;
                                    bossCount = 10000;
                                }

                                break;

                            default:
                                break;
                            }
                        }
                    } else {
                        targetCost = null;
                    }

                    // With nothing to use, an attack state follows instead: 24 when findTarget
                    // succeeds and active2 is off, otherwise 43 in side-scrolling stages or 11.
                    if (targetCost == null) {
                        if (findTarget() && !active2) {
                            setState4(24);
                        } else if (Game.sideScrolling) {
                            setState4(43);
                        } else {
                            setState4(11);
                        }
                    }
                }
            } else if (Game.lastKey == 14 && isReady() && !Game.sideScrolling && !active2 || Game.isKeyDown(6) && isReady() && !Game.sideScrolling && !active2) {
                Game.lastKey = 0;

                // Energy must exceed a tenth of maxEnergy by integer division. With a maxEnergy of
                // 100 that means at least 11; with a maxEnergy below 10, any positive energy will
                // do.
                if (energy > maxEnergy / 10) {
                    // Only a full bar can fire the special, which empties it. A partly filled bar,
                    // or a failed check, gives state 30 instead.
                    if (energy < maxEnergy) {
                        setState4(30);
                    } else if (canFireSpecial() && Game.hero.state != 72
                            && (Game.controlMode == 2 && Game.isUnlocked(10) || Game.controlMode == 1 && Game.isUnlocked(11))) {
                        energy = 0;
                        setState4(27);
                    } else {
                        setState4(30);
                    }
                }
            } else if (Game.lastKey == 14 && boosted || Game.isKeyDown(6) && boosted) {
                Game.lastKey = 0;
                boosted      = false;
                bossCount    = 10000;
            }

            // Of the input states, only 1 and 44 go on to move.
            if (state != 1 && state != 44) {
                return;
            }
        }

        int maxDist = 0;

        // Probe distance in 256-unit steps for each state. Any other state gets 0 and probes its
        // own position.
        switch (state) {
        default:
            break;

        case 53:
            maxDist = 2;
            break;

        case 7:
        case 44:
            maxDist = 10;
            break;

        case 1:
            maxDist = 4;
            break;
        }

        // Probe point ahead along dirX. For example, a maxDist of 4 with dirX 3 gives posX + 1024.
        int dist2aheadX  = posX + dirDeltaX[dirX] * (maxDist << 8);
        int dist2aheadY  = posY + dirDeltaY[dirX] * (maxDist << 8);
        boolean canMoveX = canMoveTo(dist2aheadX, dist2aheadY);

        // Already stuck: do not block movement
        if (!canMoveTo(posX, posY)) {
            canMoveX = true;
        }

        boolean canMoveDist1;
        boolean canMoveDist2;

        // With a turn queued, also probe along the turn from the current point, and diagonally
        // from the forward point.
        if (dirY != -1) {
            int dist1aheadX   = posX + dirDeltaX[dirY] * (maxDist << 8);
            int dist1aheadY   = posY + dirDeltaY[dirY] * (maxDist << 8);
            int dist2aheadX2D = dist2aheadX + dirDeltaX[dirY] * (maxDist << 8);
            int dist2aheadY2D = dist2aheadY + dirDeltaY[dirY] * (maxDist << 8);

            canMoveDist1 = canMoveTo(dist1aheadX, dist1aheadY);
            canMoveDist2 = canMoveTo(dist2aheadX2D, dist2aheadY2D);
        } else {
            canMoveDist2 = canMoveX;
            canMoveDist1 = canMoveX;
        }

        // State 53 moves together with the arena, so the arena's position is probed instead. arena
        // must be set while in this state.
        if (state == 53) {
            int arenaAheadX = arena.posX + dirDeltaX[dirX] * (maxDist << 8);
            int arenaAheadY = arena.posY + dirDeltaY[dirX] * (maxDist << 8);
            canMoveDist1    = arena.canMoveTo(arenaAheadX, arenaAheadY);

            if (!arena.canMoveTo(arena.posX, arena.posY)) {
                canMoveDist1 = true;
            }

            if (dirY != -1) {
                int dist1aheadX   = arena.posX + dirDeltaX[dirY] * (maxDist << 8);
                int dist1aheadY   = arena.posY + dirDeltaY[dirY] * (maxDist << 8);
                int dist2aheadX2D = arenaAheadX + dirDeltaX[dirY] * (maxDist << 8);
                int dist2aheadY2D = arenaAheadY + dirDeltaY[dirY] * (maxDist << 8);
                boolean canMoveXarena = arena.canMoveTo(dist1aheadX, dist1aheadY);
                canMoveDist2 = arena.canMoveTo(dist2aheadX2D, dist2aheadY2D);
                canMoveX     = canMoveDist1;
                canMoveDist1 = canMoveXarena;
            } else {
                canMoveX     = canMoveDist1;
                canMoveDist2 = canMoveDist1;
            }
        }

        if (!canMoveX || !canMoveDist1 || !canMoveDist2) {
            // Directions 0 and 1 move on Y, 2 and 3 on X. Only the blocked axis is stopped.
            if (!canMoveX) {
                if (dirX <= 1) {
                    speedY = 0;
                } else {
                    speedX = 0;
                }
            }

            if (dirY != -1) {
                if (dirY <= 1) {
                    speedY = 0;
                } else {
                    speedX = 0;
                }
            }

            // Blocked ahead: try to slide sideways
            if (!canMoveX) {
                // With no usable remembered direction (-1, or the reverse of dirX), slide
                // perpendicular using dirX ^ 2, which pairs 0 with 2 and 1 with 3.
                if (!forceTurn && !Game.sideScrolling && (energyMax == -1 || energyMax == (dirX ^ 0x1))) {
                    energyMax = dirX ^ 0x2;
                }

                // The sidestep is half the probe distance (<< 7 instead of << 8): a maxDist of 4
                // gives 512.
                int sideStepX = dirDeltaX[energyMax] * maxDist << 7;
                int sideStepY = dirDeltaY[energyMax] * maxDist << 7;

                if (Game.sideScrolling) {
                    sideStepY = 0;
                }

                // If that side is blocked too, try a random perpendicular direction instead.
                if (!canMoveTo(posX + sideStepX, posY + sideStepY)) {
                    if (dirX != 2 && dirX != 3) {
                        energyMax = Game.randomInt(0, 2) + 2;
                    } else {
                        energyMax = Game.randomInt(0, 2) + 0;
                    }

                    sideStepX = dirDeltaX[energyMax] * maxDist << 7;
                    sideStepY = maxDist * dirDeltaY[energyMax] << 7;
                }

                // The slide replaces speed only when its target is free; otherwise the blocked
                // axis stays at 0.
                if (canMoveTo(posX + sideStepX, posY + sideStepY)) {
                    speedX = sideStepX;
                    speedY = sideStepY;
                }
            }

            // Moving states refresh facing from the sign of speedX, then call setState4 with their
            // own state so the changed speed is taken up.
            if (state == 7 || state == 1 || state == 44 || state == 53) {
                if (speedX > 0) {
                    facing = 1;
                } else if (speedX < 0) {
                    facing = 0;
                }

                setState4(state);
            }
        }

        // The pending direction and pending state hold only for this call; both are reset to -1 at
        // the end.
        if (moveSpeed != -1) {
            setDirection(moveSpeed);
        }

        // With nothing pending, fall back to the idle state passed in.
        if (blinkTimer == -1) {
            setState4(offByTen);
        } else {
            if (offBySeven == 7 && blinkTimer == 0) {
                if (Game.isKeyDown(5) || Game.isKeyDown(11)) {
                    if (stateTimer2 <= 0) {
                        setState4(15);
                    } else {
                        setState4(11);
                    }
                } else if (stateTimer2 <= 0) {
                    setState4(8);
                } else {
                    setState4(0);
                }
            }

            // Leaving state 44 for 42: released keys allow 42. Held keys switch to 43 only when
            // linkedActor is set; otherwise the state stays.
            if (offBySeven == 44 && blinkTimer == 42) {
                if (!Game.isKeyDown(5) && !Game.isKeyDown(11)) {
                    setState4(42);
                } else if (linkedActor != null) {
                    setState4(43);
                }
            } else {
                setState4(blinkTimer);
            }
        }

        blinkTimer = -1;
        moveSpeed  = -1;

        return;
    }

    /**
     * Starts a walk to X position killY; params[5] is the speed and must not be 0. stateTimer2
     * becomes the travel time, e.g. 2560 units at a params[5] of 1280 gives 2000.
     */
    private void moveTo2(int killY, int nextAnim) {
        params[6]   = killY;
        params[7]   = nextAnim;
        stateTimer2 = (killY - posX) * 1000 / params[5];
        stateTimer2 = Game.absolute(stateTimer2);
        facing      = killY >= posX ? 1 : 0;
        startState(7);

        return;
    }

    /**
     * True for types 45-47 and 49-51; 48 is not included.
     */
    public static boolean isBonusType(int type) {
        boolean is_bonus = false;

        switch (type) {
        case 45:
        case 46:
        case 47:
        case 49:
        case 50:
        case 51:
            is_bonus = true;
            break;

        default:
            break;
        }

        return is_bonus;
    }

    private void applyAnimation(int anim, int flip) {
        // Only one of these overrides applies, checked in this order. The costume tables below
        // then remap its result.
        if (frozen && params[45] == 17) {
            anim = 49;
        } else if (criticalEnabled) {
            if (anim == 2) {
                anim = 85;
            }
        } else if (paused2 && anim == 2) {
            anim = 99;
        }

        // Costume-specific animation substitutions
        if (params[45] == 21) {
            switch (anim) {
            case 1:
                anim = 107;
                break;

            case 2:
                anim = 111;
                break;
            }
        }

        if (params[45] == 23) {
            switch (anim) {
            case 1:
                anim = 107;
                break;

            case 2:
                anim = 111;
                break;

            case 3:
                anim = 115;
                break;

            case 5:
                anim = 112;
                break;

            case 6:
                anim = 113;
                break;

            case 7:
                anim = 114;
                break;
            }
        }

        if (params[45] == 20) {
            switch (anim) {
            case 1:
                anim = 38;
                break;

            case 2:
                anim = 39;
                break;

            case 19:
                anim = 40;
                break;

            case 5:
                anim = 43;
                break;

            case 6:
                anim = 44;
                break;

            case 7:
                anim = 45;
                break;

            case 97:
                anim = 106;
                break;

            case 10:
                anim = 42;
                break;
            }
        }

        if (params[45] == 19) {
            switch (anim) {
            case 5:
                anim = 43;
                break;

            case 6:
                anim = 44;
                break;

            case 7:
                anim = 45;
                break;

            case 97:
                anim = 106;
                break;
            }
        }

        if (params[45] == 22) {
            switch (anim) {
            case 1:
                anim = 0;
                break;

            case 2:
                anim = 2;
                break;

            case 3:
                anim = 8;
                break;

            case 5:
                anim = 4;
                break;

            case 6:
                anim = 5;
                break;

            case 7:
                anim = 6;
                break;
            }
        }

        if (anim != 74 && anim != 76 && anim != 77 && anim != 75) {
            animating2 = false;
        } else {
            animating2 = false;
        }

        if (animating2) {
            if (lastAnim != anim) {
                animFrame = 0;
                animCount = 0;
            }

            lastAnim = anim;
        }

        new StringBuffer().append("anim:").append(anim);
        moveTo(anim, flip);

        return;
    }

    /**
     * Health and energy are capped at their maximum, but stats[4] is not. Unknown reward types do
     * nothing.
     */
    private static void applyReward(int rewardType, int rewardAmount) {
        switch (rewardType) {
        default:
            break;

        case 0:
            Game.hero.health += rewardAmount;

            if (Game.hero.health > Game.hero.maxHealth) {
                Game.hero.health = Game.hero.maxHealth;
            }

            Game.playSound(1, 15, false, 4);
            Game.notifyHud(1);
            break;

        case 1:
            Game.stats[4] += rewardAmount;
            Game.playSound(1, 16, false, 4);
            Game.notifyHud(0);
            break;

        case 2:
            energy += rewardAmount;

            if (energy > maxEnergy) {
                energy = maxEnergy;
            }

            break;

        case 3:
            grantBonus(null, rewardAmount);
            Game.notifyHud(10);
            break;
        }

        return;
    }

    private void queueAction(int action) {
        // Idle states 0 and 42 take the action at once; any other state keeps it pending in
        // blinkTimer.
        if (state == 0 || state == 42) {
            setState4(action);
            blinkTimer = -1;
        } else {
            blinkTimer = action;
        }

        return;
    }

    public static void startEvent(int orderID) {
        // Pausing, and ending a boost, happen even when no actor has this id.
        paused2 = true;

        if ((currentEvent = findAnyById(orderID)) != null) {
            Actor current = currentEvent;
            int[] m       = new int[11];

            if (Game.stageType == 5) {
                // Only stage types 5 and 7 set m[5]; elsewhere it stays 0.
                m[5] = 7;
                m[6] = 0;
            } else if (Game.stageType == 7) {
                m[5] = 22;
                m[6] = 0;
            }

            m[0]                       = 21;
            // m[2] and m[3] hold the hero's position rounded with (x + 128) >> 8.
            m[2]                       = Game.hero.posX + 128 >> 8;
            m[3]                       = Game.hero.posY + 128 >> 8;
            m[1]                       = -21212;
            m[8]                       = 10;
            m[7]                       = 1;
            m[9]                       = 20000;
            m[10]                      = 4;
            current.chainActor         = createFromParams(m);
            current.chainActor.reset();
            // Marked dead but not removed.
            current.chainActor.dead    = true;
            current.chainActor.removed = false;
            current.baseSpeed          = current.params[0];
            current.baseFrame          = current.params[3];
        }

        if (boosted) {
            boosted   = false;
            bossCount = 10000;
        }

        return;
    }

    public static void stopEvent(int orderID) {
        // Unpausing always happens; unlinking happens only when the id matches currentEvent.
        paused2 = false;

        if (currentEvent != null && currentEvent.id == orderID) {
            currentEvent.unlink();
        }

        return;
    }

    public static void startEffect(int orderID) {
        // criticalEnabled is set even if no actor matches, which leaves focusTarget null.
        focusTarget     = findAnyById(orderID);
        criticalEnabled = true;

        return;
    }

    private void setDirection(int newDir) {
        dirX = newDir;

        // Only horizontal directions change facing: 3 gives 1 and 2 gives 0. Directions 0 and 1
        // keep the current facing.
        if (newDir == 3) {
            facing = 1;
        }

        if (dirX == 2) {
            facing = 0;
        }

        return;
    }

    /**
     * Counts a positive timer down by frameDelta, clamped at 0: 30 with a delta of 50 becomes 0.
     * Zero or negative timers come back unchanged.
     */
    private static int reduceByDelay(int timer) {
        if (timer > 0) {
            timer -= Game.frameDelta;

            if (timer <= 0) {
                timer = 0;
            }
        }

        return timer;
    }

    private void setState5(int newState) {
        // Unlisted states use anim 0, and listed ones without their own anim keep 3. States 0 and
        // 3 pass -1 instead of 1 as the second argument.
        int anim      = 3;
        state         = newState;
        boolean allow = true;

        switch (state) {
        case 0:
            findNearestTarget();

            anim  = 2;
            allow = false;
            break;

        case 1:
            if (mode == 1) {
                anim       = Game.randomInt(3, 6);
                isTutorial = true;
            }

            break;

        case 3:
            anim  = 2;
            allow = false;
            break;

        case 6:
            if (mode == 1) {
                anim = 7;
            } else {
                anim = 4;
            }

            break;

        case 5:
            anim = 1;
            break;

        case 4:
            anim = 6;
            break;

        case 2:
            // Needs anchor set; places the actor 9472 units (37 << 8) toward -X and 256 toward +Y
            // of it.
            posX = anchor.posX - 9472;
            posY = anchor.posY + 256;

            Game.playSound(1, 28, false, 4);

            anim = 6;
            break;

        default:
            anim = 0;
            break;
        }

        moveTo(anim, allow ? 1 : -1);

        return;
    }

    /**
     * A direction equal to dirX goes to bonusTimer2 (keep going); any other goes to bonusPoints
     * (turn).
     */
    private static void queueTurn(int turn) {
        if (turn == dirX) {
            bonusTimer2 = turn;
        } else {
            bonusPoints = turn;
        }

        return;
    }

    /**
     * Unlocks are checked first. heldDirection 3 with facing 1, or 5 with facing 0, needs unlock
     * 2; the mirrored pairs need 6; direction 7 or anim 2 needs 4; direction 1 or anim 1 needs 8.
     * Only states 11-13 can chain. Anim 5 always may; other anims need a live type-45 actor inside
     * a probe box sized by anim and facing.
     */
    private boolean canMoveInto(int anim) {
        int dist = 4;
        boolean allow;

        if (active2) {
            allow = false;
        } else if ((facing == 1 && Game.heldDirection == 3 || facing == 0 && Game.heldDirection == 5) && !Game.isUnlocked(2)
                || (facing == 1 && anim == 3 || facing == 0 && anim == 4) && !Game.isUnlocked(2)) {
            allow = false;
        } else if ((facing == 1 && Game.heldDirection == 5 || facing == 0 && Game.heldDirection == 3) && !Game.isUnlocked(6)
                || (facing == 1 && anim == 4 || facing == 0 && anim == 3) && !Game.isUnlocked(6)) {
            allow = false;
        } else if (Game.heldDirection == 7 && !Game.isUnlocked(4) || anim == 2 && !Game.isUnlocked(4)) {
            allow = false;
        } else if (Game.heldDirection == 1 && !Game.isUnlocked(8) || anim == 1 && !Game.isUnlocked(8)) {
            allow = false;
        } else if (frozen) {
            allow = false;
        } else if (criticalEnabled) {
            allow = false;
        } else if (paused2) {
            allow = false;
        } else if (state == 11 || state == 12 || state == 13) {
            if (anim == 5) {
                allow = true;
            } else {
                // Probe area size depends on the requested move and facing
                if (anim == 1) {
                    dist = 3;
                } else if (anim != 2) {
                    if (anim == 3) {
                        if (facing != 0) {
                            dist = 5;
                        } else {
                            dist = 6;
                        }
                    } else if (anim != 4) {
                        dist = 3;
                    } else if (facing == 0) {
                        dist = 5;
                    } else {
                        dist = 6;
                    }
                }

                int[] bounds = computeBounds(posX + 128 >> 8, posY + 128 >> 8, dist, 2, 0);

                if (isPositiveBox(bounds)) {
                    Actor p_actor = player;

                    while (p_actor != null) {
                        if (p_actor.type == 45 && p_actor.health > 0 && !p_actor.dead && !p_actor.removed) {
                            if (rectsOverlap(bounds, p_actor.getFrontTiles())) {
                                return true;
                            }

                            p_actor = p_actor.nextUnit;
                        } else {
                            p_actor = p_actor.nextUnit;
                        }
                    }
                }

                allow = false;
            }
        } else {
            allow = false;
        }

        return allow;
    }
}
