/*
 * Advances one actor by one frame of game time. Elapsed time comes from MathUtil.frameTime, and
 * world queries and effects go through GameWorld. The class keeps most of its timers, targets and
 * health in static fields, so every instance reads and writes the same values. A step runs in a
 * fixed order: global housekeeping, then movement with collision rollback and water checks, then a
 * large switch on state that chooses the next action through sendAction. After that come a
 * cutscene sub-sequence and final positioning. Key input is read through MathUtil.isKeyPressed,
 * MathUtil.isKeyHeld and GameWorld.isKeyAvailable.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * Static fields are shared by all instances, so every Actor sees the same health, combo, cutscene
 * and target state. Instance fields describe one actor's position, animation and links.
 */
final class Actor implements ActorListener, Updatable {

    public static int bonusPoints;
    private static int blockingID;
    /**
     * Lowered by the drain in update and raised by regeneration. It is clamped to 0 below and to
     * levelTimer above.
     */
    static int currentHp;
    static int levelTimer;
    /**
     * Grows by frameTime while the sprite's current sequence index is 3 and resets to 0 otherwise.
     * Reaching 300 triggers action 7.
     */
    private static int idleTimer;
    /**
     * Counted down in states 2 and 46 after their animation ends. GameWorld.startLevel runs once
     * it is 0 or below.
     */
    private static int cachedDelay;
    /**
     * Decremented by frameTime every frame and set to 2000 by states 3 and 4. When it reaches 0 or
     * below, cameraOffsetX is cleared.
     */
    static int comboCount;
    /**
     * Accumulates while the battle-zone actor is missing or has no attackers. Once it passes 500
     * the zone is closed, and any attacker resets it to 0.
     */
    static int battlezoneTimer;
    /**
     * Set to 10000 every time the health drain stops, whether from entering water, reaching state
     * 5 or running out of health.
     */
    static int cameraY;
    private static int spawnYOffset;
    /**
     * -1 means no cutscene. Values 99 to 106 are the steps of the sequence handled near the end of
     * update.
     */
    private static int cutsceneState;
    private static int cutsceneCounter;
    private static int nearbyCount;
    private static int frameTicks;
    private static int attackTimer;
    /**
     * Decides whether a finished combo state goes back to idle or moves on to a follow-up.
     */
    private static boolean actionReady;
    static boolean forceIdle;
    private static boolean actedThisFrame;
    private static int accumX;
    private static int accumY;
    private static int animTimer;
    /**
     * Countdown; once it is 0 or below, activeActor is cleared every frame.
     */
    private static int nextId;
    static Actor activeActor;
    /**
     * Its posY is the vertical destination of the dash in state 25.
     */
    private static Actor currentTarget;
    static Actor lastFocusEnemy;
    private static int attackMode;
    private static boolean charging;
    private static boolean isLocked;
    private static int chargeTicks;
    private static int holdTicks;
    private static Actor bossRef;
    private static boolean airborne;
    static int x;
    static int cameraOffsetX;
    static int z;
    static boolean drainingHealth = false;
    static boolean paused = false;
    static SpriteSheet[] spriteSets = null;
    static SpriteSheet[] altSprites = null;
    /**
     * Refreshed every frame in autoPlay mode and passed to spawnSummonAt. It is null when no
     * candidate matches.
     */
    private static Actor lastTarget2 = null;
    /**
     * Heads of linked lists chained through next. Slot 1 is scanned for type-46 actors.
     */
    static Actor[] actorLists = new Actor[7];
    static boolean cinematicSkip = false;
    public static int[] counters = new int[4];
    private static int idleCounter = 0;
    static Actor focus = null;
    private static Actor lastTarget = null;
    static boolean paused2 = false;
    /**
     * Amount of held-key time, in frameTime units, that starts the charge actions 37 and 47.
     */
    private static int idleThreshold = 200;
    /**
     * Makes each of states 58 to 63 call setMinotaurState at most once. Once set, update does not
     * clear it.
     */
    private static boolean attackArmed = false;
    public static boolean isFrozen = false;
    public static boolean alternateMode = false;
    private static boolean actionQueued = false;
    /**
     * True after state 5 finishes. It selects the upward exit check (action 6) over the downward
     * entry check (action 5).
     */
    private static boolean holdingDown = false;
    /**
     * 2000-unit cooldown between sounds in state 53. It is clamped at 0 so the state can trigger
     * the next sound.
     */
    private static int delayTimer2 = 0;
    static int cameraLockTarget;
    /**
     * -1 means a queued combo continues along the built-in chain. Any other value is sent as the
     * next action directly.
     */
    private static int nextState;
    public static final int[] expThresholds;
    private static int baseSpeed;
    private static int maxDistance;
    /**
     * Frame indices at which states 58 to 63 each fire their one setMinotaurState call.
     */
    private static int triggerLevel1;
    private static int triggerLevel2;
    private static int triggerLevel3;
    private static int triggerLevel4;
    private static int triggerLevel5;
    private static int triggerLevel6;
    /**
     * Released and cleared when state 57 finishes.
     */
    static Actor grabTarget;
    /**
     * Shown and hidden in state 72 depending on actionTimer2.
     */
    private static Actor buddyActor;

    int entityId;
    int[] stats;
    int[] bounds;
    int type;
    /**
     * Positions appear to be fixed-point with 256 units per whole step: water tests use (pos +
     * 128) >> 8, which rounds to the nearest step.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    boolean attacking;
    int ageTimer;
    boolean isDisabled;
    private int delayTimer;
    private int lastAnimFrame;
    private int depth;
    private int idleTicks;
    /**
     * Link to the next actor in the same actorLists chain.
     */
    Actor next;

    /**
     * Horizontal speed term scaled by 256 in movement. States 4, 9 and the default branch set or
     * clear it.
     */
    private int accelX;
    private int homeX;
    private int homeY2;
    private int velX;
    private int velY;
    /**
     * Horizontal drift used in states 2, 4 and 46, where a blocked step is rolled back.
     */
    private int driftX;
    boolean bossFlag;
    /**
     * Set to 1000 inside a battle zone and 5000 outside after the idle action. It ends state 4
     * when it runs out and sets the timing of state 72.
     */
    private int actionTimer2;
    private int blockTimer;

    int facing = 1;
    private int animIndex = -1;
    private Actor attackTarget = null;
    boolean dead = false;
    boolean isRemoved = false;
    private boolean hasDraw = false;
    int heightOffset = 0;
    int hitCount = 0;
    Actor owner = null;
    boolean armed = false;
    boolean awaitingStart = true;
    int frameIndex = -1;
    /**
     * Checked on the battle-zone actor: 0 or below lets the zone timeout run.
     */
    private int attackerCount = 0;
    public MediaMixer sprite = null;
    /**
     * Secondary sprite for the cutscene. It is created on first use and afterwards only switched
     * to another layer.
     */
    private MediaMixer auxSprite = null;

    /**
     * The global timers and counters before the dead/removed check always advance, so shared state
     * keeps ticking even when this actor no longer moves.
     */
    private void update() {
        // Picks the first type-46 actor in list 1 that is in state 0 or 1, within 4096
        // horizontally and within maxDistance - 4352 vertically. If none matches, the loop ends
        // with actor null and lastTarget2 is cleared.
        if (GameWorld.autoPlay) {
            Actor actor;
            for (actor = actorLists[1]; actor != null; actor = actor.next) {
                if (actor.type == 46 && (actor.state == 0 || actor.state == 1) && MathUtil.abs(actor.posX - posX) <= 4096 && MathUtil.abs(actor.posY - posY) <= (maxDistance - 4352)) {
                    break;
                }
            }
            lastTarget2 = actor;
        }
        ageTimer = decay(ageTimer);
        GameWorld.perkLevels[0] += MathUtil.frameTime;
        if (GameWorld.dialogTimer > 0) {
            GameWorld.dialogTimer--;
        }
        // The zone closes only after more than 500 frameTime units with no attackers. It then
        // applies flags and runs command 100 when stats[0] is neither -1 nor 65535. Last it
        // removes linked entities and unlinks the zone actor.
        if (GameWorld.battleZoneId != -1) {
            Actor actor = findByKey(GameWorld.battleZoneId);
            if (actor == null || actor.attackerCount <= 0) {
                battlezoneTimer += MathUtil.frameTime;
                if (battlezoneTimer > 500) {
                    if (actor != null) {
                        applyFlags(actor);
                        if (actor.stats[0] != -1 && actor.stats[0] != 65535) {
                            new StringBuffer().append("battle zone trigger cinematic").append(actor.entityId);
                            GameWorld.runCommand(100, actor.stats[1], actor.stats[0], -1, -1);
                        }
                        actor.removeLinkedEntities();
                        actor.unlinkSlot();
                    }
                    battlezoneTimer = 0;
                    GameWorld.battleZoneId = -1;
                }
            } else {
                battlezoneTimer = 0;
            }
        }
        // Everything below moves or animates this actor and is skipped once it is dead or removed.
        if (dead || isRemoved) {
            return;
        }
        if (blockTimer > 0) {
            blockTimer -= MathUtil.frameTime;
        }
        if (nextId <= 0) {
            activeActor = null;
        } else {
            nextId -= MathUtil.frameTime;
        }
        // Drops the focused enemy as soon as it has no health or is gone, so later code never
        // targets a finished actor.
        if (lastFocusEnemy != null && (lastFocusEnemy.health <= 0 || lastFocusEnemy.isRemoved || lastFocusEnemy.dead)) {
            lastFocusEnemy = null;
        }
        comboCount -= MathUtil.frameTime;
        delayTimer = decay(delayTimer);
        if (drainingHealth) {
            // The drain is frameTime * 5 * (100 - r) / 100, where r is the level reduction. For
            // example frameTime 50 and r 0 give 50*5*100*256/25600 = 250; with r 20 it gives 200.
            int drainRate = MathUtil.frameTime * 5 * (100 - (GameWorld.levelIndex[3] > 0 ? GameWorld.levelRequirements[(GameWorld.levelIndex[3] + 18) - 1] : 0)) * 256;
            drainRate /= 25600;
            currentHp -= drainRate;
            if (currentHp <= 0) {
                currentHp = 0;
                drainingHealth = false;
                cameraY = 10000;
            }
        } else if (!paused2 && GameWorld.isFlagSet(0)) {
            int hpRegen = MathUtil.frameTime;
            int hpBonus = 0;
            if (GameWorld.levelIndex[2] > 0) {
                hpBonus = GameWorld.levelRequirements[(GameWorld.levelIndex[2] + 13) - 1];
            }
            hpRegen *= 100 + hpBonus;
            hpRegen /= 100;
            currentHp += hpRegen;
            if (currentHp >= levelTimer) {
                currentHp = levelTimer;
            }
        }
        if (sprite.getCurrentIndex() != 3) {
            idleTimer = 0;
        } else {
            idleTimer += MathUtil.frameTime;
        }
        // Action 7 fires once per idle spell, because the state != 7 check blocks repeats while it
        // plays.
        if (idleTimer >= 300 && state != 7 && !isDisabled && !alternateMode) {
            sendAction(7);
            if (GameWorld.battleZoneId != -1) {
                actionTimer2 = 1000;
            } else {
                actionTimer2 = 5000;
            }
        }
        if (actionTimer2 >= 0) {
            actionTimer2 -= MathUtil.frameTime;
        }
        if (comboCount <= 0) {
            cameraOffsetX = 0;
        }
        animTimer = decay(animTimer);
        boolean done = sprite.isDone();
        // Start-of-frame position kept so that a blocked move can be undone.
        homeX = posX;
        homeY2 = posY;
        int oldCollType = -1;
        boolean bCanResetXY;
        int oldCollNb;
        // When the actor already starts inside a blocked spot, the collision ids are remembered.
        // Later the move is rolled back only if they differ afterwards. From an open spot the ids
        // are -1 and any blocked move is rolled back.
        if (!isOpen(homeX, homeY2)) {
            oldCollType = attackTimer;
            oldCollNb = blockingID;
            bCanResetXY = false;
        } else {
            attackTimer = -1;
            blockingID = -1;
            bCanResetXY = true;
            oldCollNb = -1;
        }
        if (MathUtil.getSlotState() == 0) {
            MathUtil.setSlotTaken();
        }
        // States 8 and 15 push 192 units per frame in the facing direction, independent of
        // frameTime: facing 1 moves right, otherwise left.
        if (state == 8 || state == 15) {
            if (facing == 1) {
                posX += 192;
            } else {
                posX -= 192;
            }
            accumY = 0;
        }
        if (state == 2 && airborne) {
            isFrozen = false;
        }
        // Entering water outside state 6 disables the actor and stops the drain without applying
        // any movement this frame.
        if (GameWorld.isWaterAt(posX + 128 >> 8, posY + 128 >> 8) && state != 6) {
            isDisabled = true;
            if (drainingHealth) {
                drainingHealth = false;
                cameraY = 10000;
            }
        } else {
            if (!attacking) {
                // Velocities are scaled by frameTime / 1024. For example accumX 16 and frameTime
                // 64 give (256 * 64) >> 10 = 16, and accelX 150 gives (38400 * 64) >> 10 = 2400.
                posX += (accumX << 4) * MathUtil.frameTime >> 10;
                posY += (accumY << 4) * MathUtil.frameTime >> 10;
                posX += (accelX << 8) * MathUtil.frameTime >> 10;
                if (posX != homeX) {
                    new StringBuffer().append("Move to: X = ").append(posX);
                }
                if (posY != homeY2) {
                    new StringBuffer().append("Move to: Y = ").append(posY);
                }
                // States 2, 24, 25 and 26 move themselves and are never rolled back here.
                if (state != 2 && state != 24 && state != 25 && state != 26 && !isOpen(posX, posY)) {
                    if (bCanResetXY || oldCollType != attackTimer || oldCollNb != blockingID) {
                        new StringBuffer().append("Collision: Resetting! ").append(state);
                        new StringBuffer().append(" bCanResetXY = ").append(bCanResetXY).append("; OldColType = ").append(oldCollType).append("; newCollType = ").append(attackTimer).append("; OldCollNB = ").append(oldCollNb).append("; newCollNB : ").append(blockingID);
                        posX = homeX;
                        posY = homeY2;
                    }
                }
            }
            // Water is tested again at the new position, so isDisabled always reflects where the
            // actor ended up.
            if (GameWorld.isWaterAt(posX + 128 >> 8, posY + 128 >> 8)) {
                isDisabled = true;
                if (drainingHealth) {
                    drainingHealth = false;
                    cameraY = 10000;
                }
            } else {
                isDisabled = false;
            }
            // Moving down while disabled or in alternate mode enters state 5.
            if (!holdingDown && accumY > 0 && (isDisabled || alternateMode) && state != 5 && state != 6) {
                sendAction(5);
            }
            // Moving up starts state 6 when the spot 12800 units higher (50 steps after >> 8) is
            // not water.
            if (holdingDown && accumY < 0 && !GameWorld.isWaterAt(posX + 128 >> 8, (posY - 12800) + 128 >> 8) && state != 5 && state != 6) {
                sendAction(6);
            }
        }
        // Repeated after the branch so the enter and exit transitions also apply when the actor
        // started the frame in water. This exit path also clears isDisabled and holdingDown before
        // sending action 6.
        if (!holdingDown && accumY > 0 && (isDisabled || alternateMode) && state != 5 && state != 6) {
            sendAction(5);
        }
        if (holdingDown && accumY < 0 && !GameWorld.isWaterAt(posX + 128 >> 8, (posY - 12800) + 128 >> 8) && state != 5 && state != 6) {
            isDisabled = false;
            holdingDown = false;
            sendAction(6);
        }
        // Inside a battle zone the position stays 256 units inside the zone edges (edge ± 8704).
        // homeX is moved too, so a later rollback cannot restore a position outside the zone.
        if (GameWorld.battleZoneId != -1) {
            if (posX >= (GameWorld.maxYBound - 8704)) {
                posX = (GameWorld.maxYBound - 8704) - 256;
                homeX = posX;
            } else if (posX <= (GameWorld.lastAction + 8704)) {
                posX = GameWorld.lastAction + 8704 + 256;
                homeX = posX;
            }
        }
        // Level bounds keep the actor 256 units inside listCount and levelRightBound.
        if (posX <= GameWorld.listCount) {
            posX = GameWorld.listCount + 256;
        } else if (posX >= GameWorld.levelRightBound) {
            posX = GameWorld.levelRightBound - 256;
        }
        switch (state) {
            // While charging, holdTicks grows by 5120 * frameTime each frame, so the fall
            // accelerates. With frameTime 50 the fall is 250 units on the first frame and 500 on
            // the second. The level restarts only after the animation ends and either no charge is
            // active or the shadow condition has been met.
            case 2: {
                health = 0;
                boolean bShowShadow = false;
                if (charging) {
                    driftX = 0;
                    holdTicks += 5120 * MathUtil.frameTime;
                    chargeTicks += holdTicks;
                    if (isDisabled || alternateMode) {
                        posY += holdTicks >> 10;
                        computeScreenPos();
                        if (GameWorld.isWaterAt(posX + 128 >> 8, posY + 128 >> 8) || !isOpen(posX, posY)) {
                            if (screenY >= GameWorld.cameraY + 20) {
                                bShowShadow = true;
                            }
                        } else {
                            sprite.switchSequence(22, 1);
                            bShowShadow = true;
                        }
                    } else {
                        isLocked = true;
                        bShowShadow = sprite.originY >= GameWorld.cameraY + 20;
                    }
                }
                if (done && (!charging || bShowShadow)) {
                    charging = false;
                    resetCounters();
                    if (cachedDelay <= 0) {
                        GameWorld.startLevel();
                    } else {
                        cachedDelay -= MathUtil.frameTime;
                    }
                } else {
                    int oldX = posX;
                    int velocity = (driftX << 8) * MathUtil.frameTime >> 10;
                    posX += velocity;
                    if (!isOpen(posX, posY)) {
                        posX = oldX;
                    }
                }
                break;
            }

            // Both states 3 and 4 set comboCount to 2000 and clear actedThisFrame.
            case 3:
                if (done) {
                    sendAction(0);
                }
                actedThisFrame = false;
                comboCount = 2000;
                break;

            // Ends when the animation finishes or actionTimer2 runs out. While disabled the actor
            // sinks 20480 * frameTime >> 10 per frame (1000 at frameTime 50), but it stays put if
            // that would leave water or hit a blocker.
            case 4: {
                if (done || actionTimer2 <= 0) {
                    actionTimer2 = 0;
                    driftX = 0;
                    accelX = 0;
                    sendAction(0);
                } else if (isDisabled) {
                    int oldY = posY;
                    posY += 20480 * MathUtil.frameTime >> 10;
                    if (!GameWorld.isWaterAt(posX + 128 >> 8, posY + 128 >> 8) || !isOpen(posX, posY)) {
                        posY = oldY;
                    }
                }
                int oldX = posX;
                posX += (driftX << 8) * MathUtil.frameTime >> 10;
                new StringBuffer().append("Testing hurt Pos: ").append(isOpen(posX, posY));
                if (!isOpen(posX, posY)) {
                    posX = oldX;
                }
                actedThisFrame = false;
                comboCount = 2000;
                break;
            }

            // When the descent finishes, holdingDown is set, which enables the upward exit check.
            case 5:
                if (done) {
                    holdingDown = true;
                    if (drainingHealth) {
                        drainingHealth = false;
                        cameraY = 10000;
                    }
                    sendAction(0);
                }
                break;

            case 6:
                if (done) {
                    attacking = false;
                    holdingDown = false;
                    sendAction(0);
                }
                break;

            // Key 5 or 11 chains this state into 15. Otherwise it returns to idle when the
            // animation ends or its sequence is no longer 26.
            case 8:
                if (MathUtil.isKeyPressed(5) || MathUtil.isKeyPressed(11)) {
                    sendAction(15);
                } else if (done || sprite.getCurrentIndex() != 26) {
                    sendAction(0);
                }
                break;

            // Keeps the actor on screen by snapping it to camera.posX + 3840 or + 98560. It
            // recoils by 150 opposite to facing during the first four frames, and hideShadowFlag
            // cuts the state short from frame 8.
            case 9:
                computeScreenPos();
                if (screenX <= 0) {
                    posX = GameWorld.camera.posX + 3840;
                } else if (screenX > 400) {
                    posX = GameWorld.camera.posX + 98560;
                }
                if (sprite.getFrameIndex() <= 3) {
                    accelX = facing == 1 ? -150 : 150;
                } else {
                    accelX = 0;
                }
                if (done || GameWorld.hideShadowFlag && sprite.getFrameIndex() >= 8) {
                    GameWorld.hideShadowFlag = false;
                    driftX = 0;
                    sendAction(10);
                }
                break;

            case 10:
                computeScreenPos();
                if (screenX <= 0) {
                    posX = GameWorld.camera.posX + 3840;
                } else if (screenX > 400) {
                    posX = GameWorld.camera.posX + 98560;
                }
                if (done) {
                    sendAction(0);
                }
                break;

            // Combo states hit nearby actors, with attackNearby's flag being the inverse of
            // isFrozen. On completion, state 21 turns facing around ((facing + 1) % 2 toggles 0
            // and 1). States 20 and 18 with actionReady go to 22 and 23. A queued input advances
            // 11/15 → 12 → 13 → 14 and 26 → 11, or goes to 24 when loot can spawn. States without
            // an entry in the inner switch send nothing here.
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
                if (isFrozen) {
                    attackNearby(false);
                } else {
                    attackNearby(true);
                }
                checkTriggers();
                if (done) {
                    if (!actionReady) {
                        if (state == 21) {
                            facing = (facing + 1) % 2;
                        }
                        sendAction(0);
                    } else if (state == 20 && actionReady) {
                        sendAction(22);
                    } else if (state == 18 && actionReady) {
                        sendAction(23);
                    } else if (actionQueued) {
                        actionQueued = false;
                        updateKillStreak();
                        if (nextState == -1) {
                            if (canSpawnLoot() && !paused) {
                                sendAction(24);
                            } else {
                                switch (state) {
                                    case 11:
                                    case 15:
                                        sendAction(12);
                                        break;

                                    case 12:
                                        sendAction(13);
                                        break;

                                    case 13:
                                        sendAction(14);
                                        break;

                                    case 26:
                                        sendAction(11);
                                        break;
                                }
                            }
                        } else {
                            sendAction(nextState);
                        }
                    } else {
                        updateKillStreak();
                        sendAction(0);
                    }
                }
                break;

            case 16:
                if (done) {
                    sendAction(0);
                }
                break;

            case 17:
                if (done) {
                    sendAction(0);
                }
                break;

            // Finishers keep hitting until their animation ends, then update the kill streak and
            // go idle.
            case 22:
            case 23:
                attackNearby(true);
                if (done) {
                    updateKillStreak();
                    sendAction(0);
                }
                break;

            case 24:
                checkTriggers();
                if (done) {
                    sendAction(25);
                }
                break;

            // Dashes toward spawnYOffset in steps of 4352 and rounds the remaining step count up
            // once the remainder is 2048 or more. For example a distance of 10000 gives 2 steps,
            // so it moves 4352 and half the vertical gap. Next frame 5648 gives 1 step and the
            // actor snaps to the target. A blocked step is undone and action 0 is sent. Being
            // within 5120 by 2560 of the target starts state 26.
            case 25: {
                int tempX = posX;
                int tempY = posY;
                int targetX = spawnYOffset;
                int targetY = currentTarget.posY;
                int dir = posX > targetX ? -1 : 1;
                int dur = GameWorld.abs(posX - targetX) / 4352;
                dur += GameWorld.abs(posX - targetX) % 4352 < 2048 ? 0 : 1;
                if (dur > 1) {
                    posX += dir * 4352;
                    posY += (targetY - posY) / dur;
                } else {
                    posX = targetX;
                    posY = targetY;
                }
                new StringBuffer().append("targetX: ").append(targetX + 128 >> 8).append(" / targetY: ").append(targetY + 128 >> 8).append(" / durFrame: ").append(dur).append(" / dis_X: ").append(targetX - posX + 128 >> 8).append(" / dis_Y: ").append(targetY - posY + 128 >> 8);
                if (!isOpen(posX, posY)) {
                    posX = tempX;
                    posY = tempY;
                    sendAction(0);
                }
                checkTriggers();
                if (MathUtil.abs(spawnYOffset - posX) < 5120 && MathUtil.abs(currentTarget.posY - posY) < 2560) {
                    sendAction(26);
                }
                break;
            }

            // Waits for paused2 together with GameWorld.x at or below 0.
            case 27:
                if (paused2 && GameWorld.x <= 0) {
                    sendAction(28);
                }
                break;

            // Waits until bossRef is in state 3 and past the scroll position plus 118272. It then
            // removes bossRef and moves on to 29.
            case 28:
                if (bossRef.state == 3 && (bossRef.posX > (MediaMixer.getScrollX(1) << 8) + 102400 + 15872)) {
                    bossRef.isRemoved = true;
                    bossRef.dead = true;
                    sendAction(29);
                }
                break;

            // Ending this state clears paused2 and applies the pending hits.
            case 29:
                if (done) {
                    paused2 = false;
                    applyHits();
                    sendAction(0);
                }
                break;

            case 30:
                attackNearby(false);
                if (done) {
                    sendAction(0);
                }
                break;

            case 31:
                focus.velX = 0;
                focus.velY = 0;
                if (done) {
                    sendAction(32);
                }
                break;

            // The approach offset from focus is 1536 * dir2: -1536 when this actor faces 1, +3072
            // when only the focus faces 1, and 0 when both face 0. Coming within 3840 by 11520 of
            // that point starts the grab, puts focus into state 35 and spawns its effect.
            case 32: {
                GameWorld.setScoreBonus(2, -1114112);
                GameWorld.setExpValue(16, -16777216);
                int dir2 = 1;
                if (facing == 1 && focus.facing == 1) {
                    dir2 = -1;
                } else if (facing == 1 && focus.facing == 0) {
                    dir2 = -1;
                } else if (facing == 0 && focus.facing == 1) {
                    dir2 = 2;
                } else if (facing == 0 && focus.facing == 0) {
                    dir2 = 0;
                }
                int endX = focus.posX + 1536 * dir2;
                int endY = focus.posY - focus.heightOffset;
                moveToward(endX, endY, 51200);
                if (GameWorld.abs(endX - posX) <= 3840 && GameWorld.abs(endY - posY) <= 11520) {
                    GameWorld.addFlags(4);
                    focus.stats[51] = 0;
                    sendAction(33);
                    focus.setState(35);
                    focus.spawnEffectEntity();
                }
                break;
            }

            // Focus is held still and its posX is restored after attackNearby, so the hits cannot
            // move it. This actor never goes below focus.posY, and on completion focus drops to
            // state 25.
            case 33: {
                GameWorld.setScoreBonus(2, -1114112);
                GameWorld.setExpValue(16, -16777216);
                int focusX = focus.posX;
                focus.velX = 0;
                focus.velY = 0;
                moveToward(focus.posX, focus.posY, 25600);
                attackNearby(true);
                if (posY > focus.posY) {
                    posY = focus.posY;
                }
                if (done) {
                    posY = focus.posY;
                    focus.setState(25);
                    sendAction(0);
                }
                focus.posX = focusX;
                break;
            }

            case 34:
                break;

            // Only on frame 11 does the score bonus alternate with cueCount: cueCount % 4 of 0 or
            // 1 gives -1, otherwise -1114112. Frame 9 sets lastTarget's health to 0 and picks its
            // animIndex from isSpecialState2 and facing.
            case 35:
                if (sprite.getFrameIndex() == 11) {
                    if (sprite.getFrameIndex() <= 16) {
                        if (GameWorld.cueCount % 4 < 2) {
                            GameWorld.setScoreBonus(2, -1);
                        } else {
                            GameWorld.setScoreBonus(2, -1114112);
                        }
                    } else {
                        GameWorld.setScoreBonus(2, -1114112);
                    }
                } else {
                    GameWorld.setScoreBonus(2, -1114112);
                }
                GameWorld.setExpValue(16, -16777216);
                if (done && lastTarget != null && lastTarget.state != 40) {
                    sendAction(0);
                }
                if (sprite.getFrameIndex() == 9 && lastTarget != null) {
                    lastTarget.health = 0;
                    GameWorld.addFlags(4);
                    if (isSpecialState2()) {
                        lastTarget.animIndex = facing == 0 ? 3 : 2;
                    } else {
                        lastTarget.animIndex = facing == 0 ? 1 : 0;
                    }
                }
                break;

            case 36:
                if (done) {
                    sendAction(0);
                }
                break;

            // Charge sequence for key mask 16416. Releasing it during 37 cancels to idle, 38 plays
            // through, and 39 waits for release before 40 fires.
            case 37:
                if (!GameWorld.isKeyAvailable(16416)) {
                    sendAction(0);
                } else if (done) {
                    sendAction(38);
                }
                break;

            case 38:
                if (done) {
                    sendAction(39);
                }
                break;

            case 39:
                if (!GameWorld.isKeyAvailable(16416)) {
                    sendAction(40);
                    // Starting at -1 lets the first frame past one third of state 40 bring
                    // idleTicks to 0, so the bonus in state 40 is applied on exactly one frame.
                    idleTicks = -1;
                }
                break;

            // Hits are applied only when the frame index differs from lastAnimFrame.
            case 40:
                if (lastAnimFrame != sprite.getFrameIndex()) {
                    attackNearby(false);
                }
                if (sprite.getFrameIndex() > sprite.getSequenceLength() / 3) {
                    idleTicks++;
                    if (idleTicks < 1) {
                        GameWorld.setScoreBonus(2, -1);
                    }
                    GameWorld.setPosition(5, 5);
                }
                if (done) {
                    sendAction(0);
                }
                break;

            case 41:
                if (sprite.getFrameIndex() > 2 && focus.state != 10) {
                    focus.setState(10);
                }
                if (done) {
                    sendAction(0);
                }
                break;

            // Summons use twice baseSpeed. The final argument is false here and true for the
            // charged version in state 50.
            case 43:
                if (done) {
                    sendAction(42);
                    spawnSummonAt(baseSpeed << 1, true, attackMode, lastTarget2, false);
                }
                break;

            case 45:
                if (done) {
                    if (health <= 0) {
                        sendAction(46);
                    } else {
                        sendAction(42);
                    }
                }
                break;

            // Same ending as state 2 without the charged fall: drift with rollback until the
            // animation ends, then count down cachedDelay before restarting the level.
            case 46: {
                health = 0;
                if (done) {
                    resetCounters();
                    if (cachedDelay <= 0) {
                        GameWorld.startLevel();
                    } else {
                        cachedDelay -= MathUtil.frameTime;
                    }
                } else {
                    int oldX = posX;
                    int velocity = (driftX << 8) * MathUtil.frameTime >> 10;
                    posX += velocity;
                    if (!isOpen(posX, posY)) {
                        posX = oldX;
                    }
                }
                break;
            }

            // Same press, hold and release pattern as 37 to 40, based on state 42. State 50 also
            // clears GameWorld.inputKey so the press is not reused.
            case 47:
                if (!GameWorld.isKeyAvailable(16416)) {
                    sendAction(42);
                } else if (done) {
                    sendAction(48);
                }
                break;

            case 48:
                if (done) {
                    sendAction(49);
                }
                break;

            case 49:
                if (!GameWorld.isKeyAvailable(16416)) {
                    sendAction(50);
                }
                break;

            case 50:
                if (done) {
                    sendAction(42);
                    spawnSummonAt(baseSpeed << 1, true, attackMode, lastTarget2, true);
                    GameWorld.inputKey = 0;
                }
                break;

            case 51:
                if (done) {
                    sendAction(52);
                }
                break;

            case 54:
                if (done) {
                    sendAction(52);
                }
                break;

            // Starts phase 5,14. State 56 waits until actionPhase returns to -1, then branches on
            // actionSuccess.
            case 55:
                if (done) {
                    sendAction(56);
                    GameWorld.beginPhase(5, 14);
                }
                break;

            case 56:
                if (GameWorld.actionPhase == -1) {
                    if (GameWorld.actionSuccess) {
                        sendAction(57);
                    } else {
                        sendAction(52);
                    }
                }
                break;

            case 57:
                if (done) {
                    grabTarget.changeMode(2);
                    grabTarget.owner = null;
                    grabTarget = null;
                    sendAction(0);
                }
                break;

            // States 58 to 63 each drive attackTarget into its matching state once the frame
            // reaches their trigger level. From 60 on, a failed actionSuccess puts the target into
            // state 35 and this actor stays in its current state.
            case 58:
                if (!attackArmed && sprite.getFrameIndex() >= triggerLevel1) {
                    attackArmed = true;
                    attackTarget.setMinotaurState(29);
                }
                if (done) {
                    sendAction(59);
                }
                break;

            case 59:
                if (!attackArmed && sprite.getFrameIndex() >= triggerLevel2) {
                    attackArmed = true;
                    attackTarget.setMinotaurState(30);
                }
                if (done) {
                    GameWorld.beginPhase(6, 2);
                    sendAction(60);
                }
                break;

            case 60:
                if (!attackArmed && sprite.getFrameIndex() >= triggerLevel3) {
                    attackArmed = true;
                    attackTarget.setMinotaurState(31);
                }
                if (done) {
                    if (GameWorld.actionSuccess) {
                        sendAction(61);
                        GameWorld.beginPhase(6, 8);
                    } else {
                        attackTarget.setMinotaurState(35);
                    }
                }
                break;

            case 61:
                if (!attackArmed && sprite.getFrameIndex() >= triggerLevel4) {
                    attackArmed = true;
                    attackTarget.setMinotaurState(32);
                }
                if (done) {
                    if (GameWorld.actionSuccess) {
                        sendAction(62);
                        GameWorld.beginPhase(6, 14);
                    } else {
                        attackTarget.setMinotaurState(35);
                    }
                }
                break;

            case 62:
                if (!attackArmed && sprite.getFrameIndex() >= triggerLevel5) {
                    attackArmed = true;
                    attackTarget.setMinotaurState(33);
                }
                if (done) {
                    if (GameWorld.actionSuccess) {
                        sendAction(63);
                    } else {
                        attackTarget.setMinotaurState(35);
                    }
                }
                break;

            case 63:
                if (!attackArmed && sprite.getFrameIndex() >= triggerLevel6) {
                    attackArmed = true;
                    attackTarget.setMinotaurState(34);
                }
                if (done) {
                    sendAction(0);
                    attackTarget = null;
                }
                break;

            case 64:
                if (done) {
                    if (health <= 0) {
                        health = 0;
                        sendAction(2);
                    } else {
                        sendAction(0);
                    }
                    attackTarget = null;
                }
                break;

            // Holding a target: input key 14 releases it, and a held key 16 starts the 68 to 71
            // loop. When the target is in state 1 and actionCode is 4, the position of the
            // target's own target is saved into the target's stats[0] and stats[1] before that
            // actor is put into walk state 2.
            case 65:
                if (GameWorld.inputKey == 14) {
                    GameWorld.inputKey = 0;
                    sendAction(0);
                    if (attackTarget.state != 3) {
                        attackTarget.setFlag(0);
                    }
                    attackTarget.owner = null;
                    if (attackTarget.attackTarget != null && attackTarget.attackTarget.type == -7) {
                        attackTarget.attackTarget.setWalkState(3);
                    }
                    attackTarget = null;
                } else if (MathUtil.isKeyHeld(16)) {
                    sendAction(68);
                } else if (attackTarget.state == 1 && GameWorld.actionCode == 4) {
                    sendAction(66);
                    attackTarget.stats[0] = attackTarget.attackTarget.posX;
                    attackTarget.stats[1] = attackTarget.attackTarget.posY;
                    attackTarget.attackTarget.setWalkState(2);
                }
                break;

            case 66:
                if (done) {
                    sendAction(65);
                    attackTarget.setFlag(3);
                }
                break;

            case 67:
                if (done) {
                    sendAction(65);
                }
                break;

            // Releasing key 16 at any point moves to 71, which returns to 65 once finished.
            case 68:
                if (!MathUtil.isKeyHeld(16)) {
                    sendAction(71);
                }
                if (done) {
                    if (MathUtil.isKeyHeld(16)) {
                        sendAction(69);
                    } else {
                        sendAction(71);
                    }
                }
                break;

            case 69:
                if (!MathUtil.isKeyHeld(16)) {
                    sendAction(71);
                }
                break;

            case 70:
                if (done) {
                    if (MathUtil.isKeyHeld(16)) {
                        sendAction(69);
                    } else {
                        sendAction(71);
                    }
                }
                break;

            case 71:
                if (done) {
                    sendAction(65);
                }
                break;

            // actionTimer2 decides the buddy's visibility: above 500 it is revived one depth above
            // this actor, below 500 it is hidden with showFragment, and below 0 this actor goes
            // idle and the buddy enters setState3(4).
            case 72:
                if (done && actionTimer2 > 500 && buddyActor != null && buddyActor.dead) {
                    buddyActor.dead = false;
                    buddyActor.depth = (depth + 1);
                }
                if (done && actionTimer2 < 500 && buddyActor != null && !buddyActor.dead) {
                    MathUtil.setSlotTaken();
                    buddyActor.dead = true;
                    GameWorld.showFragment(buddyActor);
                }
                if (done && actionTimer2 < 0) {
                    sendAction(0);
                    if (buddyActor != null) {
                        buddyActor.setState3(4);
                    }
                }
                break;

            default:
                // forceIdle overrides every other default behaviour and sends action 2 with
                // sequence 22.
                if (forceIdle) {
                    sendAction(2);
                    sprite.switchSequence(22, 1);
                    forceIdle = false;
                    break;
                }
                accelX = 0;
                driftX = 0;
                if (state == 0) {
                    // idleCounter grows only while key mask 16416 is available. Past the
                    // threshold, action 37 needs paused or flag 1; otherwise the break skips
                    // steering for this frame.
                    if (!GameWorld.isKeyAvailable(16416)) {
                        idleCounter = 0;
                    } else {
                        idleCounter += MathUtil.frameTime;
                    }
                    if (idleCounter > idleThreshold && !isDisabled && !alternateMode && !isFrozen) {
                        if (!paused && !GameWorld.isFlagSet(1)) {
                            break;
                        }
                        sendAction(37);
                        idleCounter = 0;
                        break;
                    }
                }
                if (state == 42) {
                    if (!GameWorld.isKeyAvailable(16416)) {
                        idleCounter = 0;
                    } else {
                        idleCounter += MathUtil.frameTime;
                    }
                    if (idleCounter > idleThreshold && !isDisabled && !alternateMode && !isFrozen) {
                        sendAction(47);
                        idleCounter = 0;
                        break;
                    }
                }
                // Each steer call gets the pair of idle and moving states for the current mode.
                if (state == 7 && !isDisabled && !alternateMode) {
                    steer(0, 7);
                } else if (state == 44 || state == 42) {
                    steer(42, 44);
                } else if (state == 53 || state == 52) {
                    steer(52, 53);
                } else {
                    steer(0, 1);
                }
                break;
        }
        // Checked again after the switch so forceIdle still applies when the switch took a branch
        // other than default.
        if (forceIdle) {
            sendAction(2);
            sprite.switchSequence(22, 1);
            forceIdle = false;
        }
        cutscene:
        if (cutsceneState != -1) {
            // hasDraw stays true only in gameState 11, stageType 0 and outside state 2.
            hasDraw = true;
            if (GameWorld.gameState != 11 || GameWorld.stageType != 0 || state == 2) {
                hasDraw = false;
                // Outside the regular stage only a pending fade-out is finished right away
                if (GameWorld.stageType != 1 && GameWorld.stageType != 2 && GameWorld.stageType != 3 && GameWorld.stageType != 5 || cutsceneState != 105) {
                    break cutscene;
                }
                GameWorld.bulletCount = 0;
                cutsceneState = 106;
            }
            boolean finished = false;
            switch (cutsceneState) {
                // The secondary sprite is created on first use and reused afterwards, with its
                // layer taken from altSprites[frameIndex].
                case 99:
                    if (auxSprite == null) {
                        auxSprite = new MediaMixer(altSprites[frameIndex], 0, 0);
                    } else {
                        auxSprite.setLayer(altSprites[frameIndex]);
                    }
                    auxSprite.switchSequence(118, 1);
                    cutsceneState = 100;
                    cutsceneCounter = -1;
                    break;

                // The counter starts at -1, so the flash lasts ten calls before state 101 and its
                // sound. Bit 64 of the clock toggles every 64 ms, which makes the bonus blink.
                case 100:
                    cutsceneCounter++;
                    if (cutsceneCounter > 8) {
                        cutsceneCounter = -1;
                        cutsceneState = 101;
                        GameWorld.tryPlaySound(1, 32, false);
                    } else if ((System.currentTimeMillis() & 64L) != 0L) {
                        GameWorld.setScoreBonus(2, -1);
                    }
                    break;

                // Sequence 118 plays while nearby actors are hit. If the sprite is missing or on
                // another sequence, the step counts as finished at once.
                case 101:
                    if (auxSprite == null || auxSprite.getCurrentIndex() != 118) {
                        finished = true;
                    } else if (auxSprite.getCurrentIndex() == 118) {
                        if (auxSprite.isDone()) {
                            finished = true;
                        } else {
                            attackNearby(false);
                            auxSprite.advance(MathUtil.frameTime);
                        }
                    }
                    if (finished) {
                        cutsceneState = 102;
                        if (auxSprite == null) {
                            auxSprite = new MediaMixer(GameWorld.sprites[7], 0, 0);
                        } else {
                            auxSprite.setLayer(GameWorld.sprites[7]);
                        }
                        auxSprite.switchSequence(27, 1);
                    }
                    break;

                case 102:
                    if (auxSprite == null || auxSprite.getCurrentIndex() != 27) {
                        finished = true;
                    } else if (auxSprite.getCurrentIndex() == 27) {
                        if (auxSprite.isDone()) {
                            finished = true;
                        } else {
                            auxSprite.setOrigin(116, 164);
                            auxSprite.advance(MathUtil.frameTime);
                        }
                    }
                    if (finished) {
                        GameWorld.finishCutscene();
                        // cutsceneState is overwritten with 106 in the same step, so this path
                        // skips 103 to 105 and goes straight to the reset.
                        cutsceneState = 103;
                        GameWorld.bulletCount = 0;
                        cutsceneState = 106;
                        GameWorld.actionResult = 2;
                        GameWorld.queueState(21);
                    }
                    break;

                case 103:
                    // bulletCount falls by 10 and stops at 105. For example 130 goes to 120, then
                    // 110, then 105.
                    if (GameWorld.bulletCount > 105) {
                        GameWorld.bulletCount -= 10;
                    } else {
                        GameWorld.bulletCount = 105;
                    }
                    if (GameWorld.bulletCount == 105) {
                        cutsceneCounter = -1;
                        cutsceneState = 104;
                    }
                    break;

                case 104:
                    // Starting from -1, this waits for 101 calls.
                    cutsceneCounter++;
                    if (cutsceneCounter >= 100) {
                        cutsceneCounter = -1;
                        cutsceneState = 105;
                    }
                    break;

                case 105:
                    // bulletCount climbs by 20 while negative, then the sequence moves to the
                    // reset.
                    if (GameWorld.bulletCount < 0) {
                        GameWorld.bulletCount += 20;
                    } else {
                        cutsceneState = 106;
                    }
                    break;

                case 106:
                    cutsceneCounter = -1;
                    cutsceneState = -1;
                    break;
            }
        }
        // sleepFlag is recomputed every frame and is true only for the states listed below.
        GameWorld.sleepFlag = false;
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
                GameWorld.sleepFlag = true;
                break;

            default:
                break;
        }
        computeScreenPos();
        hitCount = 0;
        heightOffset = 0;
        // Following a target is skipped while airborne.
        if (!airborne) {
            applyFollowTarget();
        }
        // State 53 skips clampToFree and instead plays a sound whenever the 2000-unit cooldown has
        // run out.
        if (state != 53) {
            clampToFree(true);
        } else if (delayTimer2 == 0) {
            delayTimer2 = 2000;
            GameWorld.tryPlaySound(1, 6, false);
        }
        if (delayTimer2 > 0) {
            delayTimer2 -= MathUtil.frameTime;
            if (delayTimer2 < 0) {
                delayTimer2 = 0;
            }
        }
        // Runs last, after the position is final for this frame.
        updateFloating();
    }

}
