/*
 * Runs one frame of game logic for a single Actor. updateState first refreshes shared targets,
 * timers, the pending battle-zone cinematic and the attack charge. It then moves the actor and
 * undoes the move on collision, updates the ground flags, and runs a large per-state switch that
 * moves between numbered states through setState. After that it advances an optional scripted
 * sequence kept in cinematicState3, sets GameEngine.skipFrame, and finally snaps, clamps and
 * drifts the position. Most fields are static and so shared by every Actor, and every duration is
 * counted in GameEngine.frameDelta units. Coordinates are scaled by 256, and the `+ 128 >> 8`
 * pattern rounds them to whole units for solidity tests.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

/**
 * Static fields have one copy shared by all actors, so the charge, coin, hold and cinematic
 * counters act as global state. Instance fields such as position, state and timers belong to each
 * actor. Actors are chained through next into the lists held in actorLists.
 */
final class Actor implements Updatable, Renderable {
    /**
     * Set to 10000 each time the charge drain stops, whether because the charge ran out or because
     * the actor touched a solid position while draining.
     */
    static int chargeCooldown;
    /**
     * Reset to 0 once coinTimer runs out. States 3 and 4 write 2000 into coinTimer on every
     * update, so the count is kept while the actor stays in those states.
     */
    static int coinCount;
    static int coinTimer;
    /**
     * Sums frameDelta while a pending zone has no attackers left. The zone is resolved only after
     * the total passes 500.
     */
    static int cinematicState;
    /**
     * Holds -1 when no scripted sequence runs; otherwise it holds one of the step numbers 99 to
     * 106 handled near the end of updateState.
     */
    private static int cinematicState3;
    /**
     * Counts updates, not time, inside script steps 100 and 104, and is reset to -1 on entering
     * and leaving them.
     */
    private static int bufferTime;
    private static int stateCounter;
    /**
     * Kept between 0 and maxAttackCharge: holding key 0 raises it up to the cap, and draining
     * lowers it to 0.
     */
    static int attackCharge;
    static int maxAttackCharge;
    public static int globalCounter;
    private static int targetX;
    static boolean canSkip;
    /**
     * moveDeltaX and moveDeltaY are applied as (delta << 4) * frameDelta >> 10 per update. A
     * positive moveDeltaY can start state 5 and a negative one state 6.
     */
    private static int moveDeltaX;
    private static int moveDeltaY;
    private static int hurtCooldown;
    private static int focusTimer;
    private static int dropCounter;
    /**
     * blockReason and blockCount are read before and after the move so a move out of an already
     * blocked start is not undone as long as both values stay the same.
     */
    private static int blockReason;
    private static int blockCount;
    /**
     * Sums frameDelta while the sprite plays sequence index 3 and is zeroed otherwise; reaching
     * 300 can force state 7.
     */
    private static int fallTimer;
    /**
     * Counted down after a death animation finishes; GameEngine.endLevel is called once it is 0 or
     * less.
     */
    private static int attackTimer;
    private static int actionPower;
    private static int bobOffset;
    /**
     * Grows by frameDelta * 5120 per update while airborne2 is set in state 2; posY then moves by
     * verticalVel >> 10.
     */
    private static int verticalVel;
    private static boolean actionPending;
    private static boolean anyMoved;
    private static boolean airborne2;
    private static boolean fallingFlag;
    private static boolean finishedFlag;
    static Actor screenTarget;
    static Actor visualTarget;
    private static Actor moveTarget;
    private static Actor bossActor2;
    static int layerIndex;
    private static int spawnIndex = 0;
    static boolean chargeDraining = false;
    static boolean paused = false;
    static SpriteData[] extraSprites = null;
    static SpriteData[] actorSprites = null;
    static int scrollMode = 0;
    static int scaleX = 1;
    static int scaleY = 1;
    private static Actor projectileTarget = null;
    /**
     * Heads of the linked actor lists; the projectile target search walks list 1 through next.
     */
    static Actor[] actorLists = new Actor[7];
    static boolean spawnLocked = false;
    public static int[] slotCounts = new int[4];
    private static int holdTimer = 0;
    static Actor anchorActor = null;
    private static Actor engaged = null;
    static boolean scriptedSequence = false;
    /**
     * Compared with holdTimer, so the hold must last more than 200 frameDelta units. At 50 per
     * update, the fifth held update gives 250 and triggers.
     */
    private static int holdThreshold = 200;
    private static boolean eventTriggered = false;
    public static boolean airborne = false;
    public static boolean isFrozen = false;
    private static boolean actionQueued = false;
    private static boolean airAttacking = false;
    private static int fadeCooldown = 0;
    static int activeCount;
    private static int nextStateId;
    private static int attackType;
    private static int verticalRange;
    /**
     * eventLevel1 to eventLevel6 are the sprite frame numbers at which states 58 to 63 each push
     * attachedActor into its next state, 29 to 34.
     */
    private static int eventLevel1;
    private static int eventLevel2;
    private static int eventLevel3;
    private static int eventLevel4;
    private static int eventLevel5;
    private static int eventLevel6;
    static Actor grabbedActor;
    private static Actor spawnedActor;
    int waitTimer;
    int[] params;
    private int attackStep;
    private int attackRange;
    int health;
    int subState;
    int state;
    int uid;
    int type;
    int posX;
    int posY;
    int drawX;
    int drawY;
    int[] auxData;
    boolean animLocked;
    private int depth;
    boolean onGround;
    private int dashTimer;
    private int prevX;
    private int prevY;
    private int blinkTimer;
    Actor next;
    private int timer;
    private int flinchTimer;
    private int velX;
    private int velY;
    private int attackTimer3;
    /**
     * Only the values 0 and 1 are tested; 1 moves positive along x in states 8 and 15, and state
     * 21 toggles it with (facing + 1) % 2.
     */
    int facing = 1;
    /**
     * Starts at -1 and is set to 0 to 3 by state 35 on the engaged actor, depending on facing and
     * isBackAttack().
     */
    private int hitDirection = -1;
    /**
     * The actor held or linked through the grab and paired-animation states 57 to 71; those states
     * set it to null when they end.
     */
    private Actor attachedActor = null;
    boolean isDead = false;
    boolean isRemoved = false;
    private boolean chargeReady = false;
    int angle = 0;
    int angleStep = 0;
    Actor owner = null;
    boolean highlighted = false;
    boolean enabled = true;
    int animId = -1;
    int animFrame = 0;
    private int attackers = 0;
    public boolean selected = false;
    public SoundManager sprite = null;
    private SoundManager attachedAnim = null;

    /**
     * Advances this actor by one frame. The order matters: timers and charge first, then movement
     * with collision rollback and ground detection, then the state switch, then the scripted
     * sequence, and finally position snapping, clamping and drift, so the later steps see the
     * position the state logic left.
     */
    private void updateState() {
        // Remember the first nearby type-46 actor as the projectile target
        if (GameEngine.zoneTriggersActive) {
            // Cleared on every update while zone triggers are active, so a target that moved out
            // of range or changed state is not kept. The window is 4096 (16 units) on x and
            // verticalRange - 4352 on y, and only states 0 and 1 qualify.
            projectileTarget = null;
            Actor candidate = actorLists[1];

            while (candidate != null) {
                if (candidate.type == 46 && (candidate.state == 0 || candidate.state == 1) && GameEngine.absDelta(candidate.posX - posX) <= 4096 && GameEngine.absDelta(candidate.posY - posY) <= verticalRange - 4352) {
                    projectileTarget = candidate;
                    break;
                }

                candidate = candidate.next;
            }
        }

        waitTimer = clampToShield(waitTimer);
        // counters[0] gathers the total frameDelta, and pendingHits drops by one per update
        // without going below zero.
        GameEngine.counters[0] += GameEngine.frameDelta;
        if (GameEngine.pendingHits > 0) {
            --GameEngine.pendingHits;
        }

        // A pending zone is resolved only after it has no attackers for more than 500 units. At
        // frameDelta 50 the tenth update reaches exactly 500 and the eleventh (550) triggers; any
        // attacker present resets the count to 0.
        if (GameEngine.pendingZone != -1) {
            Actor zone = findByType(GameEngine.pendingZone);
            if (zone != null && zone.attackers > 0) {
                cinematicState = 0;
            } else if ((cinematicState += GameEngine.frameDelta) > 500) {
                if (zone != null) {
                    setTarget2(zone);
                    // A params[0] of -1 or 65535 means the zone starts no cinematic but is still
                    // cleaned up and unlinked.
                    if (zone.params[0] != -1 && zone.params[0] != 65535) {
                        new StringBuffer().append("battle zone trigger cinematic").append(zone.uid);
                        GameEngine.startCinematic(100, zone.params[1], zone.params[0], -1, -1);
                    }

                    zone.removeDeadEnemies();
                    zone.unlinkSlot();
                }

                // Clearing pendingZone here makes the resolution run only once per zone.
                cinematicState = 0;
                GameEngine.pendingZone = -1;
            }
        }

        // Dead or removed actors skip all the remaining per-frame work.
        if (!isDead && !isRemoved) {
            if (flinchTimer > 0) {
                flinchTimer -= GameEngine.frameDelta;
            }

            // screenTarget is dropped as soon as focusTimer is used up; a fresh focusTimer keeps
            // it for that many units.
            if (focusTimer <= 0) {
                screenTarget = null;
            } else {
                focusTimer -= GameEngine.frameDelta;
            }

            // visualTarget is released once its actor dies, is removed or has no health left.
            if (visualTarget != null && (visualTarget.health <= 0 || visualTarget.isRemoved || visualTarget.isDead)) {
                visualTarget = null;
            }

            coinTimer -= GameEngine.frameDelta;
            blinkTimer = clampToShield(blinkTimer);
            if (chargeDraining) {
                // Drain the charge, reduced by the equipped bonus
                int drain = 5;
                drain *= GameEngine.frameDelta;
                int reduction = 0;
                if (GameEngine.cinematicParams[3] > 0) {
                    reduction = GameEngine.levelData[GameEngine.cinematicParams[3] + 18 - 1];
                }

                reduction = 100 - reduction;
                drain = (drain << 8) * reduction / 25600;
                attackCharge -= drain;
                // When the charge runs out it is clamped to 0, draining stops and chargeCooldown
                // starts at 10000.
                if (attackCharge <= 0) {
                    attackCharge = 0;
                    chargeDraining = false;
                    chargeCooldown = 10000;
                }
            } else if (!scriptedSequence && GameEngine.isKeyHeld(0)) {
                int gain = GameEngine.frameDelta;
                int bonus = 0;
                if (GameEngine.cinematicParams[2] > 0) {
                    bonus = GameEngine.levelData[GameEngine.cinematicParams[2] + 13 - 1];
                }

                bonus += 100;
                gain = gain * bonus / 100;
                attackCharge += gain;
                if (attackCharge >= maxAttackCharge) {
                    attackCharge = maxAttackCharge;
                }
            }

            if (sprite.getSequenceIndex() != 3) {
                fallTimer = 0;
            } else {
                fallTimer += GameEngine.frameDelta;
            }

            // After 300 units in sequence 3 without ground, and when not frozen, the actor enters
            // state 7. Its timer is 1000 if a zone is pending, otherwise 5000.
            if (fallTimer >= 300 && state != 7 && !onGround && !isFrozen) {
                setState(7);
                if (GameEngine.pendingZone != -1) {
                    timer = 1000;
                } else {
                    timer = 5000;
                }
            }

            // The timer stops counting once it goes negative, so it rests just below 0; state 72
            // relies on that value.
            if (timer >= 0) {
                timer -= GameEngine.frameDelta;
            }

            if (coinTimer <= 0) {
                coinCount = 0;
            }

            hurtCooldown = clampToShield(hurtCooldown);
            boolean animDone = sprite.isDone();
            // The start position is saved so a blocked move can be undone and, later, so the zone
            // clamp can keep it in step.
            prevX = posX;
            prevY = posY;
            int oldBlockReason = -1;
            boolean canResetXY;
            int oldBlockCount;
            // canResetXY is true only when the start position is free. When the start is already
            // blocked, the blocker values are kept so a move within the same blocker is allowed.
            if (!canMoveTo(prevX, prevY)) {
                oldBlockReason = blockReason;
                oldBlockCount = blockCount;
                canResetXY = false;
            } else {
                blockReason = -1;
                blockCount = -1;
                canResetXY = true;
                oldBlockCount = -1;
            }

            // During phase 0, input is reset on every update.
            if (GameEngine.getPhase() == 0) {
                GameEngine.resetInput();
            }

            // States 8 and 15 push the actor 192 per update in its facing direction, independent
            // of frameDelta, and cancel vertical movement.
            if (state == 8 || state == 15) {
                if (facing == 1) {
                    posX += 192;
                } else {
                    posX -= 192;
                }

                moveDeltaY = 0;
            }

            if (state == 2 && finishedFlag) {
                airborne = false;
            }

            // On a solid rounded position (except in state 6), onGround is set, any drain is
            // stopped and no delta movement is applied this frame.
            if (GameEngine.isSolid(posX + 128 >> 8, posY + 128 >> 8) && state != 6) {
                onGround = true;
                if (chargeDraining) {
                    chargeDraining = false;
                    chargeCooldown = 10000;
                }
            } else {
                if (!animLocked) {
                    // For example, moveDeltaX 64 at frameDelta 32 moves (1024 * 32) >> 10 = 32,
                    // and dashTimer 150 at frameDelta 32 moves (38400 * 32) >> 10 = 1200.
                    posX += (moveDeltaX << 4) * GameEngine.frameDelta >> 10;
                    posY += (moveDeltaY << 4) * GameEngine.frameDelta >> 10;
                    posX += (dashTimer << 8) * GameEngine.frameDelta >> 10;
                    if (posX != prevX) {
                        new StringBuffer().append("Move to: X = ").append(posX);
                    }

                    if (posY != prevY) {
                        new StringBuffer().append("Move to: Y = ").append(posY);
                    }

                    // Undo the move if it runs into a new collision
                    if (state != 2 && state != 24 && state != 25 && state != 26 && !canMoveTo(posX, posY) && (canResetXY || oldBlockReason != blockReason || oldBlockCount != blockCount)) {
                        new StringBuffer().append("Collision: Resetting! ").append(state);
                        new StringBuffer().append(" bCanResetXY = ").append(canResetXY).append("; OldColType = ").append(oldBlockReason).append("; newCollType = ").append(blockReason).append("; OldCollNB = ").append(oldBlockCount).append("; newCollNB : ").append(blockCount);
                        // States 2, 24, 25 and 26 keep the moved position even when blocked. In
                        // other states both axes are undone together.
                        posX = prevX;
                        posY = prevY;
                    }
                }

                // Ground is checked again at the moved position, so onGround reflects where the
                // actor ended up.
                if (GameEngine.isSolid(posX + 128 >> 8, posY + 128 >> 8)) {
                    onGround = true;
                    if (chargeDraining) {
                        chargeDraining = false;
                        chargeCooldown = 10000;
                    }
                } else {
                    onGround = false;
                }

                // A downward move while grounded or frozen starts state 5 unless airAttacking is
                // set. An upward move while airAttacking starts state 6 when the point 12800 (50
                // units) above is not solid.
                if (!airAttacking && moveDeltaY > 0 && (onGround || isFrozen) && state != 5 && state != 6) {
                    setState(5);
                }

                if (airAttacking && moveDeltaY < 0 && !GameEngine.isSolid(posX + 128 >> 8, posY - 12800 + 128 >> 8) && state != 5 && state != 6) {
                    setState(6);
                }
            }

            // The same two checks run again outside the movement branch, so they also apply in
            // frames where the solid test skipped movement. This copy of the upward check also
            // clears onGround and airAttacking.
            if (!airAttacking && moveDeltaY > 0 && (onGround || isFrozen) && state != 5 && state != 6) {
                setState(5);
            }

            if (airAttacking && moveDeltaY < 0 && !GameEngine.isSolid(posX + 128 >> 8, posY - 12800 + 128 >> 8) && state != 5 && state != 6) {
                onGround = false;
                airAttacking = false;
                setState(6);
            }

            // While a zone is pending, x is held 8704 inside the world bounds and pushed a further
            // 256 back. prevX follows so a later rollback cannot return outside. For example,
            // worldMaxX 200000 sends posX 191296 or more to 191040.
            if (GameEngine.pendingZone != -1) {
                if (posX >= GameEngine.worldMaxX - 8704) {
                    posX = GameEngine.worldMaxX - 8704 - 256;
                    prevX = posX;
                } else if (posX <= GameEngine.worldMinX + 8704) {
                    posX = GameEngine.worldMinX + 8704 + 256;
                    prevX = posX;
                }
            }

            // x is kept one unit (256) inside the camera range; reaching either edge snaps it
            // inward.
            if (posX <= GameEngine.cameraMinX) {
                posX = GameEngine.cameraMinX + 256;
            } else if (posX >= GameEngine.cameraMaxX) {
                posX = GameEngine.cameraMaxX - 256;
            }

            // Per-state handling. Most cases wait for the current animation to finish (animDone)
            // and then call setState with the next state number.
            switch (state) {
                case 2: {
                    // The death state keeps health at 0. With airborne2 set, gravity builds
                    // verticalVel until the actor lands or drops 20 past groundLevel.
                    health = 0;
                    boolean landed = false;
                    if (airborne2) {
                        attackTimer3 = 0;
                        verticalVel += GameEngine.frameDelta * 5120;
                        bobOffset += verticalVel;
                        if (!onGround && !isFrozen) {
                            fallingFlag = true;
                            landed = sprite.posY >= GameEngine.groundLevel + 20;
                        } else {
                            posY += verticalVel >> 10;
                            centerOnTile();
                            if (!GameEngine.isSolid(posX + 128 >> 8, posY + 128 >> 8) && canMoveTo(posX, posY)) {
                                landed = true;
                                sprite.play(22, 1);
                            } else if (drawY >= GameEngine.groundLevel + 20) {
                                landed = true;
                            }
                        }
                    }

                    // While the animation plays or the fall has not landed, the actor drifts by
                    // attackTimer3 unless blocked. After that, attackTimer counts down to
                    // endLevel.
                    if (!animDone || airborne2 && !landed) {
                        int oldX = posX;
                        posX += (attackTimer3 << 8) * GameEngine.frameDelta >> 10;
                        if (!canMoveTo(posX, posY)) {
                            posX = oldX;
                        }
                    } else {
                        airborne2 = false;
                        resetCounters();
                        if (attackTimer <= 0) {
                            GameEngine.endLevel();
                        } else {
                            attackTimer -= GameEngine.frameDelta;
                        }
                    }
                    break;
                }
                // State 3 returns to 0 when its animation ends; while in it, coinTimer is held at
                // 2000.
                case 3:
                    if (animDone) {
                        setState(0);
                    }

                    anyMoved = false;
                    coinTimer = 2000;
                    break;
                case 4: {
                    // While the hit animation runs and timer is positive, a grounded actor sinks
                    // 20 per frameDelta unit (800 at frameDelta 40), undone if it leaves solid
                    // ground or is blocked. When either the animation or timer ends, all motion is
                    // zeroed and the actor returns to state 0.
                    if (!animDone && timer > 0) {
                        if (onGround) {
                            int oldY = posY;
                            posY += GameEngine.frameDelta * 20480 >> 10;
                            if (!GameEngine.isSolid(posX + 128 >> 8, posY + 128 >> 8) || !canMoveTo(posX, posY)) {
                                posY = oldY;
                            }
                        }
                    } else {
                        timer = 0;
                        attackTimer3 = 0;
                        dashTimer = 0;
                        setState(0);
                    }

                    // Horizontal knockback by attackTimer3 is applied on every update of state 4,
                    // even on the update that leaves it.
                    int oldX = posX;
                    posX += (attackTimer3 << 8) * GameEngine.frameDelta >> 10;
                    new StringBuffer().append("Testing hurt Pos: ").append(canMoveTo(posX, posY));
                    if (!canMoveTo(posX, posY)) {
                        posX = oldX;
                    }

                    anyMoved = false;
                    coinTimer = 2000;
                    break;
                }
                case 5:
                    if (animDone) {
                        // Finishing state 5 arms airAttacking and stops any drain; finishing state
                        // 6 unlocks the animation and disarms it.
                        airAttacking = true;
                        if (chargeDraining) {
                            chargeDraining = false;
                            chargeCooldown = 10000;
                        }

                        setState(0);
                    }
                    break;
                case 6:
                    if (animDone) {
                        animLocked = false;
                        airAttacking = false;
                        setState(0);
                    }
                    break;
                case 8:
                    // State 8 becomes 15 while button 5 or 11 is pressed. Otherwise it stays only
                    // while sequence 26 is still playing, then returns to 0.
                    if (!GameEngine.isPressed(5) && !GameEngine.isPressed(11)) {
                        if (!animDone && sprite.getSequenceIndex() == 26) {
                            break;
                        }

                        setState(0);
                    } else {
                        setState(15);
                    }
                    break;
                case 9:
                    // States 9 and 10 keep the actor on screen by placing it 3840 or 78080 from
                    // the player when drawX leaves 1 to 320. centerOnTile runs first so drawX is
                    // current.
                    centerOnTile();
                    if (drawX <= 0) {
                        posX = GameEngine.player.posX + 3840;
                    } else if (drawX > 320) {
                        posX = GameEngine.player.posX + 78080;
                    }

                    // During the first four animation frames, state 9 dashes 150 against the
                    // facing direction (-150 when facing is 1).
                    if (sprite.getFrame() <= 3) {
                        dashTimer = (facing == 1 ? -1 : 1) * 150;
                    } else {
                        dashTimer = 0;
                    }

                    // A resume request cuts state 9 short only from frame 8 onward, and the
                    // request is consumed.
                    if (animDone || GameEngine.resumeRequested && sprite.getFrame() >= 8) {
                        GameEngine.resumeRequested = false;
                        attackTimer3 = 0;
                        setState(10);
                    }
                    break;
                case 10:
                    centerOnTile();
                    if (drawX <= 0) {
                        posX = GameEngine.player.posX + 3840;
                    } else if (drawX > 320) {
                        posX = GameEngine.player.posX + 78080;
                    }

                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                case 19:
                case 20:
                case 21:
                case 26:
                    // processActors gets true unless airborne. Input is polled every update so
                    // actionPending and actionQueued can be set before the animation ends.
                    if (airborne) {
                        processActors(false);
                    } else {
                        processActors(true);
                    }

                    checkInputs();
                    if (animDone) {
                        // With no pending action the attack ends in state 0, and state 21 also
                        // turns the actor around.
                        if (!actionPending) {
                            if (state == 21) {
                                facing = (facing + 1) % 2;
                            }

                            setState(0);
                        } else if (state == 20 && actionPending) {
                            setState(22);
                        } else if (state == 18 && actionPending) {
                            setState(23);
                        } else if (actionQueued) {
                            actionQueued = false;
                            updateCombo();
                            if (nextStateId == -1) {
                                // When canSpawn() allows and the game is not paused, the chain is
                                // replaced by state 24. States missing from the table below keep
                                // their current state.
                                if (canSpawn() && !paused) {
                                    setState(24);
                                } else {
                                    // Chain into the next combo step
                                    switch (state) {
                                        case 11:
                                        case 15:
                                            setState(12);
                                            break;
                                        case 12:
                                            setState(13);
                                            break;
                                        case 13:
                                            setState(14);
                                            break;
                                        case 26:
                                            setState(11);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                setState(nextStateId);
                            }
                        } else {
                            // A pending action with nothing queued ends the chain through
                            // updateCombo and returns to 0.
                            updateCombo();
                            setState(0);
                        }
                    }
                    break;
                case 16:
                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 17:
                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 22:
                case 23:
                    // States 22 and 23 always call processActors(true), then update the combo and
                    // return to 0 when done.
                    processActors(true);
                    if (animDone) {
                        updateCombo();
                        setState(0);
                    }
                    break;
                case 24:
                    // State 24 keeps polling input until its animation ends, then starts the
                    // approach in state 25.
                    checkInputs();
                    if (animDone) {
                        setState(25);
                    }
                    break;
                case 25: {
                    // Step towards the target position in fixed strides
                    int startX = posX;
                    int startY = posY;
                    // moveTarget must be set in this state, because its posY is read on every
                    // update.
                    int destX = targetX;
                    int destY = moveTarget.posY;
                    int direction;
                    if (posX > destX) {
                        direction = -1;
                    } else {
                        direction = 1;
                    }

                    int distance = GameEngine.absValue(posX - destX);
                    int extraStep = 0;
                    if (GameEngine.absValue(posX - destX) % 4352 >= 2048) {
                        extraStep = 1;
                    }

                    // The stride is a fixed 4352 per update, not scaled by frameDelta, and y
                    // closes an equal share per remaining step. For example, from a distance of
                    // 10000: 10000 % 4352 = 1296 < 2048, so steps = 2 and x moves 4352 while y
                    // moves half the gap; the next update has 5648 left, steps = 1, and it snaps
                    // to the target.
                    int steps = distance / 4352 + extraStep;
                    if (steps > 1) {
                        posX += direction * 4352;
                        posY += (destY - posY) / steps;
                    } else {
                        posX = destX;
                        posY = destY;
                    }

                    new StringBuffer().append("targetX: ").append(destX + 128 >> 8).append(" / targetY: ").append(destY + 128 >> 8).append(" / durFrame: ").append(steps).append(" / dis_X: ").append(destX - posX + 128 >> 8).append(" / dis_Y: ").append(destY - posY + 128 >> 8);
                    // A blocked stride is undone and the approach is abandoned to state 0.
                    if (!canMoveTo(posX, posY)) {
                        posX = startX;
                        posY = startY;
                        setState(0);
                    }

                    checkInputs();
                    // Within 5120 on x and 2560 on y of the target, the approach ends in state 26.
                    if (GameEngine.absDelta(targetX - posX) < 5120 && GameEngine.absDelta(moveTarget.posY - posY) < 2560) {
                        setState(26);
                    }
                    break;
                }
                case 27:
                    // State 27 waits for a scripted sequence whose pauseTimer has run out.
                    if (scriptedSequence && GameEngine.pauseTimer <= 0) {
                        setState(28);
                    }
                    break;
                case 28:
                    // bossActor2 is removed once it is in state 3 and past
                    // (SoundManager.getPosX(1) << 8) + 94720; the actor then plays state 29.
                    if (bossActor2.state == 3 && bossActor2.posX > (SoundManager.getPosX(1) << 8) + 81920 + 12800) {
                        bossActor2.isRemoved = true;
                        bossActor2.isDead = true;
                        setState(29);
                    }
                    break;
                case 29:
                    // Ending state 29 also ends scriptedSequence and calls applyHitDamage before
                    // returning to 0.
                    if (animDone) {
                        scriptedSequence = false;
                        applyHitDamage();
                        setState(0);
                    }
                    break;
                case 30:
                    processActors(false);
                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 31:
                    // The anchor's velocity is zeroed every update until the animation ends.
                    anchorActor.velX = 0;
                    anchorActor.velY = 0;
                    if (animDone) {
                        setState(32);
                    }
                    break;
                case 32: {
                    GameEngine.setOverlay(2, -1114112);
                    GameEngine.setTint(16, -16777216);
                    // side picks where to stand, as a multiple of 1536 from the anchor's x: -1
                    // when this actor faces 1, 2 or 0 when it faces 0 (depending on anchor
                    // facing), and 1 only if facing holds some other value.
                    int side = 1;
                    if (facing == 1 && anchorActor.facing == 1) {
                        side = -1;
                    } else if (facing == 1 && anchorActor.facing == 0) {
                        side = -1;
                    } else if (facing == 0 && anchorActor.facing == 1) {
                        side = 2;
                    } else if (facing == 0 && anchorActor.facing == 0) {
                        side = 0;
                    }

                    int destX = side * 1536 + anchorActor.posX;
                    int destY = anchorActor.posY - anchorActor.angle;
                    moveToward(destX, destY, 51200);
                    // Arrival within 3840 on x and 11520 on y clears event 4, zeroes anchor
                    // params[51], and moves both actors on together (this one to 33, the anchor to
                    // 35).
                    if (GameEngine.absValue(destX - posX) <= 3840 && GameEngine.absValue(destY - posY) <= 11520) {
                        GameEngine.clearEvent(4);
                        anchorActor.params[51] = 0;
                        setState(33);
                        anchorActor.setEnemyState(35);
                        anchorActor.spawnMarker();
                    }
                    break;
                }
                case 33: {
                    GameEngine.setOverlay(2, -1114112);
                    GameEngine.setTint(16, -16777216);
                    // The anchor's x is saved and restored at the end of the case, so nothing in
                    // this update can shift the anchor sideways. posY is also capped at the
                    // anchor's posY.
                    int anchorX = anchorActor.posX;
                    anchorActor.velX = 0;
                    anchorActor.velY = 0;
                    moveToward(anchorActor.posX, anchorActor.posY, 25600);
                    processActors(true);
                    if (posY > anchorActor.posY) {
                        posY = anchorActor.posY;
                    }

                    // When the animation ends, the actor snaps to the anchor's y and releases it
                    // into state 25.
                    if (animDone) {
                        posY = anchorActor.posY;
                        anchorActor.setEnemyState(25);
                        setState(0);
                    }

                    anchorActor.posX = anchorX;
                    break;
                }
                case 34:
                    break;
                case 35:
                    // Flash the overlay during frames 11 to 16
                    if (sprite.getFrame() >= 11 && sprite.getFrame() <= 16) {
                        if (GameEngine.frameIndex % 4 < 2) {
                            GameEngine.setOverlay(2, -1);
                        } else {
                            GameEngine.setOverlay(2, -1114112);
                        }
                    } else {
                        GameEngine.setOverlay(2, -1114112);
                    }

                    GameEngine.setTint(16, -16777216);
                    // Without an engaged actor, or while it is in state 40, state 35 does not end
                    // even after the animation finishes.
                    if (animDone && engaged != null && engaged.state != 40) {
                        setState(0);
                    }

                    // On frame 9 the engaged actor's health drops to 0 and its hitDirection is
                    // set: 3 or 2 for a back attack, otherwise 1 or 0, each chosen by facing 0 or
                    // not.
                    if (sprite.getFrame() == 9 && engaged != null) {
                        engaged.health = 0;
                        GameEngine.clearEvent(4);
                        if (isBackAttack()) {
                            engaged.hitDirection = facing == 0 ? 3 : 2;
                        } else {
                            engaged.hitDirection = facing == 0 ? 1 : 0;
                        }
                    }
                    break;
                case 36:
                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 37:
                    // States 37 to 39 need mask 16416 held. Releasing during 37 cancels to 0,
                    // while 38 leads to 39, where a release fires state 40 with attackStep at -1.
                    if (!GameEngine.isHeld(16416)) {
                        setState(0);
                    } else if (animDone) {
                        setState(38);
                    }
                    break;
                case 38:
                    if (animDone) {
                        setState(39);
                    }
                    break;
                case 39:
                    if (!GameEngine.isHeld(16416)) {
                        setState(40);
                        attackStep = -1;
                    }
                    break;
                case 40:
                    if (attackRange != sprite.getFrame()) {
                        processActors(false);
                    }

                    // Past one third of getItemCount() (for example, frames 5 and up of 12),
                    // attackStep rises by one per update. Only the first such update flashes the
                    // overlay, but the camera shakes on each of them.
                    if (sprite.getFrame() > sprite.getItemCount() / 3) {
                        ++attackStep;
                        if (attackStep < 1) {
                            GameEngine.setOverlay(2, -1);
                        }

                        GameEngine.shakeCamera(5, 5);
                    }

                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 41:
                    // Once past frame 2, the anchor is pushed into enemy state 10, and the state
                    // check makes that happen only once.
                    if (sprite.getFrame() > 2 && anchorActor.state != 10) {
                        anchorActor.setEnemyState(10);
                    }

                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 43:
                    // The projectile is spawned only when the animation ends, with attackType
                    // doubled and the current projectileTarget, which may be null.
                    if (animDone) {
                        setState(42);
                        spawnProjectile(attackType << 1, true, actionPower, projectileTarget, false);
                    }
                    break;
                case 45:
                    if (animDone) {
                        // State 45 goes to 46 when health is gone; otherwise it returns to 42.
                        if (health <= 0) {
                            setState(46);
                        } else {
                            setState(42);
                        }
                    }
                    break;
                case 46:
                    // State 46 mirrors the death handling of state 2 without the fall: drift while
                    // animating, then count attackTimer down to endLevel.
                    health = 0;
                    if (animDone) {
                        resetCounters();
                        if (attackTimer <= 0) {
                            GameEngine.endLevel();
                        } else {
                            attackTimer -= GameEngine.frameDelta;
                        }
                    } else {
                        int oldX = posX;
                        posX += (attackTimer3 << 8) * GameEngine.frameDelta >> 10;
                        if (!canMoveTo(posX, posY)) {
                            posX = oldX;
                        }
                    }
                    break;
                case 47:
                    // States 47 to 50 repeat the 37 to 40 hold sequence but return to 42. The
                    // released shot in 50 also passes true as its last argument and resets
                    // holdState.
                    if (!GameEngine.isHeld(16416)) {
                        setState(42);
                    } else if (animDone) {
                        setState(48);
                    }
                    break;
                case 48:
                    if (animDone) {
                        setState(49);
                    }
                    break;
                case 49:
                    if (!GameEngine.isHeld(16416)) {
                        setState(50);
                    }
                    break;
                case 50:
                    if (animDone) {
                        setState(42);
                        spawnProjectile(attackType << 1, true, actionPower, projectileTarget, true);
                        GameEngine.holdState = 0;
                    }
                    break;
                case 51:
                    if (animDone) {
                        setState(52);
                    }
                    break;
                case 54:
                    if (animDone) {
                        setState(52);
                    }
                    break;
                case 55:
                    if (animDone) {
                        setState(56);
                        // Entering state 56 plays effect (5, 14). State 56 then waits until
                        // pendingId is -1 and branches on interactReady.
                        GameEngine.playEffect(5, 14);
                    }
                    break;
                case 56:
                    if (GameEngine.pendingId == -1) {
                        if (GameEngine.interactReady) {
                            setState(57);
                        } else {
                            setState(52);
                        }
                    }
                    break;
                case 57:
                    if (animDone) {
                        // Releasing the grab puts the grabbed actor in state 2 and clears both
                        // links.
                        grabbedActor.applyState(2);
                        grabbedActor.owner = null;
                        grabbedActor = null;
                        setState(0);
                    }
                    break;
                case 58:
                    // eventTriggered makes each threshold fire at most once while it stays set;
                    // the case only reads and sets it.
                    if (!eventTriggered && sprite.getFrame() >= eventLevel1) {
                        eventTriggered = true;
                        attachedActor.setMinotaurState(29);
                    }

                    if (animDone) {
                        setState(59);
                    }
                    break;
                case 59:
                    if (!eventTriggered && sprite.getFrame() >= eventLevel2) {
                        eventTriggered = true;
                        attachedActor.setMinotaurState(30);
                    }

                    if (animDone) {
                        GameEngine.playEffect(6, 2);
                        setState(60);
                    }
                    break;
                case 60:
                    if (!eventTriggered && sprite.getFrame() >= eventLevel3) {
                        eventTriggered = true;
                        attachedActor.setMinotaurState(31);
                    }

                    if (animDone) {
                        // From states 60 to 62, going on needs interactReady. Otherwise the
                        // attached actor is sent to state 35 and this actor's state is left as it
                        // is.
                        if (GameEngine.interactReady) {
                            setState(61);
                            GameEngine.playEffect(6, 8);
                        } else {
                            attachedActor.setMinotaurState(35);
                        }
                    }
                    break;
                case 61:
                    if (!eventTriggered && sprite.getFrame() >= eventLevel4) {
                        eventTriggered = true;
                        attachedActor.setMinotaurState(32);
                    }

                    if (animDone) {
                        if (GameEngine.interactReady) {
                            setState(62);
                            GameEngine.playEffect(6, 14);
                        } else {
                            attachedActor.setMinotaurState(35);
                        }
                    }
                    break;
                case 62:
                    if (!eventTriggered && sprite.getFrame() >= eventLevel5) {
                        eventTriggered = true;
                        attachedActor.setMinotaurState(33);
                    }

                    if (animDone) {
                        if (GameEngine.interactReady) {
                            setState(63);
                        } else {
                            attachedActor.setMinotaurState(35);
                        }
                    }
                    break;
                case 63:
                    if (!eventTriggered && sprite.getFrame() >= eventLevel6) {
                        eventTriggered = true;
                        attachedActor.setMinotaurState(34);
                    }

                    if (animDone) {
                        // The sequence ends in state 0 and the link to attachedActor is dropped.
                        setState(0);
                        attachedActor = null;
                    }
                    break;
                case 64:
                    if (animDone) {
                        // State 64 ends in death (2) with no health left, otherwise in 0, and
                        // always drops attachedActor.
                        if (health <= 0) {
                            health = 0;
                            setState(2);
                        } else {
                            setState(0);
                        }

                        attachedActor = null;
                    }
                    break;
                case 65:
                    // State 65 holds the link until holdState becomes 14 or button 6 is pressed.
                    // Holding 16 goes to 68. With the attached actor in state 1, the last button 4
                    // or a tap of 5 or 11 goes to 66 and records that actor's own linked position
                    // in its params[0] and params[1].
                    if (GameEngine.holdState != 14 && !GameEngine.isPressed(6)) {
                        if (GameEngine.isDown(16)) {
                            setState(68);
                        } else if (attachedActor.state == 1 && GameEngine.lastButton == 4 || attachedActor.state == 1 && (GameEngine.isTapped(5) || GameEngine.isTapped(11))) {
                            setState(66);
                            attachedActor.params[0] = attachedActor.attachedActor.posX;
                            attachedActor.params[1] = attachedActor.attachedActor.posY;
                            attachedActor.attachedActor.setAnimStateA(2);
                        }
                    } else {
                        // Leaving the link resets holdState, frees the attached actor (with simple
                        // action 0 unless it is in state 3) and sends a type -7 partner to anim
                        // state 3.
                        GameEngine.holdState = 0;
                        setState(0);
                        if (attachedActor.state != 3) {
                            attachedActor.setSimpleAction(0);
                        }

                        attachedActor.owner = null;
                        if (attachedActor.attachedActor != null && attachedActor.attachedActor.type == -7) {
                            attachedActor.attachedActor.setAnimStateA(3);
                        }

                        attachedActor = null;
                    }
                    break;
                case 66:
                    if (animDone) {
                        setState(65);
                        attachedActor.setSimpleAction(3);
                    }
                    break;
                case 67:
                    if (animDone) {
                        setState(65);
                    }
                    break;
                case 68:
                    // States 68 to 71 follow button 16: a release at any time goes to 71, holding
                    // through the end of 68 or 70 goes to 69, and 71 returns to 65.
                    if (!GameEngine.isDown(16)) {
                        setState(71);
                    }

                    if (animDone) {
                        if (GameEngine.isDown(16)) {
                            setState(69);
                        } else {
                            setState(71);
                        }
                    }
                    break;
                case 69:
                    if (!GameEngine.isDown(16)) {
                        setState(71);
                    }
                    break;
                case 70:
                    if (animDone) {
                        if (GameEngine.isDown(16)) {
                            setState(69);
                        } else {
                            setState(71);
                        }
                    }
                    break;
                case 71:
                    if (animDone) {
                        setState(65);
                    }
                    break;
                case 72:
                    // After the animation ends, timer chooses the step. Above 500 the spawned
                    // actor is revived one depth above this one; below 500 it is marked dead and
                    // registered after an input reset; below 0 both actors go idle.
                    if (animDone && timer > 500 && spawnedActor != null && spawnedActor.isDead) {
                        spawnedActor.isDead = false;
                        spawnedActor.depth = depth + 1;
                    }

                    if (animDone && timer < 500 && spawnedActor != null && !spawnedActor.isDead) {
                        GameEngine.resetInput();
                        spawnedActor.isDead = true;
                        GameEngine.registerActor(spawnedActor);
                    }

                    if (animDone && timer < 0) {
                        setState(0);
                        if (spawnedActor != null) spawnedActor.setIdle(4);
                    }
                    break;
                default:
                    // A pending canSkip forces death state 2 with sequence 22 before any idle
                    // handling.
                    if (canSkip) {
                        setState(2);
                        sprite.play(22, 1);
                        canSkip = false;
                        break;
                    }

                    dashTimer = 0;
                    attackTimer3 = 0;
                    if (state == 0) {
                        // In state 0, holdTimer sums frameDelta while mask 16416 is held and
                        // resets on release; it must exceed holdThreshold while off the ground,
                        // unfrozen and not airborne.
                        if (!GameEngine.isHeld(16416)) {
                            holdTimer = 0;
                        } else {
                            holdTimer += GameEngine.frameDelta;
                        }

                        if (holdTimer > holdThreshold && !onGround && !isFrozen && !airborne) {
                            // Without paused or key 1 held, a long hold only exits the switch,
                            // which also skips updateAi for this update.
                            if (!paused && !GameEngine.isKeyHeld(1)) {
                                break;
                            }

                            setState(37);
                            holdTimer = 0;
                            break;
                        }
                    }

                    if (state == 42) {
                        if (!GameEngine.isHeld(16416)) {
                            holdTimer = 0;
                        } else {
                            holdTimer += GameEngine.frameDelta;
                        }

                        // In state 42 a long hold goes straight to 47 with no extra key check.
                        if (holdTimer > holdThreshold && !onGround && !isFrozen && !airborne) {
                            setState(47);
                            holdTimer = 0;
                            break;
                        }
                    }

                    // updateAi gets a pair of states matching the current family: (0, 7) for an
                    // ungrounded state 7, (42, 44), (52, 53), or (0, 1) for every other case.
                    if (state == 7 && !onGround && !isFrozen) {
                        updateAi(0, 7);
                    } else if (state == 44 || state == 42) {
                        updateAi(42, 44);
                    } else if (state == 53 || state == 52) {
                        updateAi(52, 53);
                    } else {
                        updateAi(0, 1);
                    }
                    break;
            }

            // canSkip is checked again after the switch, so a skip raised during this update's
            // state handling takes effect in the same frame.
            if (canSkip) {
                setState(2);
                sprite.play(22, 1);
                canSkip = false;
            }

            // Scripted cinematic sequence, only played out in scene 11 step 0
            cinematicScript: {
                // chargeReady is set only while the script runs in scene 11 step 0 outside state
                // 2. Elsewhere, the script is skipped and waits where it is, unless it sits at 105
                // during step 1, 2, 3 or 5; then the meter is zeroed and it ends through 106 in
                // the same update.
                if (cinematicState3 != -1) {
                    chargeReady = true;
                    if (GameEngine.currentScene != 11 || GameEngine.currentStep != 0 || state == 2) {
                        chargeReady = false;
                        if (GameEngine.currentStep != 1 && GameEngine.currentStep != 2 && GameEngine.currentStep != 3 && GameEngine.currentStep != 5 || cinematicState3 != 105) {
                            break cinematicScript;
                        }

                        GameEngine.meter = 0;
                        cinematicState3 = 106;
                    }

                    boolean finished = false;
                    switch (cinematicState3) {
                        case 99:
                            // Step 99 reuses attachedAnim when present and plays sequence 118 of
                            // actorSprites[animId], so animId must index that array.
                            if (attachedAnim == null) {
                                attachedAnim = new SoundManager(actorSprites[animId], 0, 0);
                            } else {
                                attachedAnim.setSequence(actorSprites[animId]);
                            }

                            attachedAnim.play(118, 1);
                            cinematicState3 = 100;
                            bufferTime = -1;
                            break;
                        case 100:
                            // bufferTime goes from -1 to 9, so step 100 lasts nine updates before
                            // the fade starts. The flash follows bit 64 of the wall clock, not
                            // frameDelta.
                            ++bufferTime;
                            if (bufferTime > 8) {
                                bufferTime = -1;
                                cinematicState3 = 101;
                                GameEngine.fade(1, 32, false);
                            } else if ((System.currentTimeMillis() & 64L) != 0L) {
                                GameEngine.setOverlay(2, -1);
                            }
                            break;
                        case 101:
                            // If attachedAnim is missing or plays another sequence, step 101
                            // counts as finished at once. Otherwise it advances sequence 118 by
                            // frameDelta until done.
                            if (attachedAnim != null && attachedAnim.getSequenceIndex() == 118) {
                                if (attachedAnim.getSequenceIndex() == 118) {
                                    if (attachedAnim.isDone()) {
                                        finished = true;
                                    } else {
                                        processActors(false);
                                        attachedAnim.advance(GameEngine.frameDelta);
                                    }
                                }
                            } else {
                                finished = true;
                            }

                            // The next step loads sequence 27 from GameEngine.sprites[7], again
                            // reusing attachedAnim.
                            if (finished) {
                                cinematicState3 = 102;
                                if (attachedAnim == null) {
                                    attachedAnim = new SoundManager(GameEngine.sprites[7], 0, 0);
                                } else {
                                    attachedAnim.setSequence(GameEngine.sprites[7]);
                                }

                                attachedAnim.play(27, 1);
                            }
                            break;
                        case 102:
                            if (attachedAnim != null && attachedAnim.getSequenceIndex() == 27) {
                                if (attachedAnim.getSequenceIndex() == 27) {
                                    if (attachedAnim.isDone()) {
                                        finished = true;
                                    } else {
                                        attachedAnim.setScroll(160, 164);
                                        attachedAnim.advance(GameEngine.frameDelta);
                                    }
                                }
                            } else {
                                finished = true;
                            }

                            // When sequence 27 ends, the level is reset, the meter zeroed with
                            // meterState 2, music 21 started, and the script moved to step 106.
                            if (finished) {
                                GameEngine.resetLevel();
                                cinematicState3 = 103;
                                GameEngine.meter = 0;
                                cinematicState3 = 106;
                                GameEngine.meterState = 2;
                                GameEngine.playMusic(21);
                            }
                            break;
                        case 103:
                            // The meter falls by 10 toward 75 and is clamped there, for example
                            // 100, 90, 80, 75; step 104 then waits 101 updates.
                            if (GameEngine.meter > 75) {
                                GameEngine.meter -= 10;
                            } else {
                                GameEngine.meter = 75;
                            }

                            if (GameEngine.meter == 75) {
                                bufferTime = -1;
                                cinematicState3 = 104;
                            }
                            break;
                        case 104:
                            ++bufferTime;
                            if (bufferTime >= 100) {
                                bufferTime = -1;
                                cinematicState3 = 105;
                            }
                            break;
                        case 105:
                            // The meter rises by 20 per update while negative, then the script
                            // ends.
                            if (GameEngine.meter < 0) {
                                GameEngine.meter += 20;
                            } else {
                                cinematicState3 = 106;
                            }
                            break;
                        case 106:
                            // Step 106 clears the buffer and sets the script back to -1.
                            bufferTime = -1;
                            cinematicState3 = -1;
                            break;
                        default:
                            break;
                    }
                }
            }

            // skipFrame is cleared on every update and set true only for the states listed below.
            GameEngine.skipFrame = false;
            switch (state) {
                case 0:
                case 1:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 22:
                case 24:
                case 25:
                case 26:
                case 31:
                case 32:
                case 33:
                case 40:
                case 42:
                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                    GameEngine.skipFrame = true;
                    break;
                default:
                    break;
            }

            // centerOnTile runs again after all of this update's position changes, as cases 9 and
            // 10 do before reading drawX.
            centerOnTile();
            angleStep = 0;
            angle = 0;
            // followLinked is skipped once finishedFlag is set.
            if (!finishedFlag) {
                followLinked();
            }

            // States 53 and 56 skip the position clamp. In them a fade (1, 6) starts whenever
            // fadeCooldown is 0, so it repeats at most once per 2000 units (40 updates at
            // frameDelta 50).
            if (state != 53 && state != 56) {
                clampPosition(true);
            } else if (fadeCooldown == 0) {
                fadeCooldown = 2000;
                GameEngine.fade(1, 6, false);
            }

            if (fadeCooldown > 0) {
                fadeCooldown -= GameEngine.frameDelta;
                // The cooldown stops at 0 rather than going negative, which is the value the check
                // above waits for.
                if (fadeCooldown < 0) {
                    fadeCooldown = 0;
                }
            }

            // updateDrift runs last, so it works on the snapped and clamped position.
            updateDrift();
        }
    }
}
