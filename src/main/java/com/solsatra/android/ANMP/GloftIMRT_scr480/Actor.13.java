/*
 * Runs one enemy actor's per-tick behaviour as a large state machine inside updateAi, reading and
 * writing many fields of the engine and its player. Each call picks one of three paths: an actor
 * with a holderActor loops through idle animations, an actor whose params[51] is 1 or 2 patrols
 * and raises a prompt near the player, and any other actor runs the full combat update. The combat
 * update stores the old position, applies velocity, rolls blocked moves back one axis at a time,
 * ticks its timers, runs the per-state switch, and then applies drift and height before the
 * closing animation, collision, draw-order and bounds calls. The params array, the static flags
 * and the global list starting at listHead are shared between this code and other actors, so a
 * change in one state's rules can change how other enemies behave.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

/**
 * Per-actor fields sit beside static ones; every static field here (blocked, armored, levelIndex,
 * holdX, holdY, lockedY, anchorX, anchorY, expTimer, activeHead, cinematicEnemy) is one value
 * shared by all actors, not a copy per enemy.
 */
final class Actor
        implements Updatable, Drawable, Collidable {

    /**
     * Head of a singly linked list that continues through nextEnemy; state 7 walks it from here
     * until it reaches null to find other actors it can knock into.
     */
    static Actor listHead = null;
    Actor nextEnemy;
    int uniqueId;
    int x;
    int y;
    /**
     * Being static, blocked and armored switch behaviour for every actor at once, for example
     * sending state 1 and state 11 down their own branches and choosing death animations 102 or
     * 88.
     */
    public static boolean blocked = false;
    public static boolean armored = false;
    int health;
    int maxHp;
    /**
     * attackDelay is set back to this value each time an attack check in states 1 or 4 passes,
     * even when the random roll that follows gives no attack.
     */
    private static int attackCooldownMax;
    /**
     * 1 means the actor faces and patrols towards larger x (posX grows), 0 the other way; several
     * knockback and drift values flip their sign on this field.
     */
    int facing = 1;
    boolean dead = false;
    boolean finished = false;
    /**
     * heightOffset is a height above ground driven by hitCountB; at the end of the combat update
     * hitCountB is added to it and then reduced each tick until heightOffset falls back to 0.
     */
    int heightOffset = 0;
    int type;
    int state;
    int hitCountB = 0;
    /**
     * Per-actor settings and state by index: params[45] chooses the behaviour variant (17, 18, 20,
     * 21, 22, 23, 25 are tested), params[47] is the attack-chain stage, params[23] the base hit
     * amount, params[29] the move speed, params[72] a vertical speed used during hurt and death,
     * and params[73] a one-time flag that raises hit amounts.
     */
    int[] params;
    /**
     * World position in units of 1/256, as comparisons such as posX >= params[53] << 8 show; a
     * value of 23040 here is 90 whole units.
     */
    int posX;
    int posY;
    boolean onGround;
    /**
     * Hit checks in states 26, 30 and 32 run only when the sprite's current frame differs from
     * this value.
     */
    private int lastHitFrame;
    private int attackStage = 0;
    private int enemyCount = 0;
    /**
     * Counted down by frame time and refilled from engine.random(2500, 5000) only on the
     * holderActor path.
     */
    private int actionTimer = 0;
    boolean hasCarried;
    private boolean flanking = false;
    private boolean found = false;
    private int destX;
    private int destY;
    private int cooldown3;
    private int driftX;
    private int pendingCounter;
    /**
     * When set, updateAi ignores movement and combat and only cycles states 43, 44 and 45.
     */
    private Actor holderActor = null;
    /**
     * State 11 expects this to be -1 on entry and despawns the actor otherwise; takeTicket may
     * change it, and a nonzero value lets the off-screen check despawn the actor past x 481.
     */
    private int avoidState;
    /**
     * Normally units per 1024 of engine.frameTime, so posX moves by velX * frameTime >> 10 each
     * tick; state 13 instead uses them as a per-tick step.
     */
    private int velX;
    private int velY;
    private int attackPhase;
    private int hitCounter;
    private boolean busy;
    /**
     * Reused by two states: state 8 counts it up once per finished back-off, state 48 counts it
     * down by frame time and wakes the actor once it goes below 0.
     */
    private int attackTimer;
    /**
     * Counted down every combat tick; attacks in states 1 and 4 may start only after it drops
     * below 0.
     */
    private int attackDelay = 0;
    /**
     * Counted down by frame time in state 25; the actor is removed only when both this is 0 or
     * less and the animation has finished.
     */
    private int deathTimer;
    /**
     * Time spent in hurt states 6 and 7; past 6000 the state ends even if the animation has not
     * finished.
     */
    private int hurtTimer;
    private int lastTargetId = -1847;
    public boolean disabled = false;
    private int bonusAmount = 0;
    private int hasShield;
    /**
     * For variant 18, 0 means the next shot may fire and -1 marks a shot already fired in this
     * animation; other variants store the last frame that fired.
     */
    private int shotFrame;
    private int shotsLeft;
    /**
     * Goal position used by the slide in state 13, the jump in state 15 and the walk in state 11.
     */
    private int targetX;
    private int targetY;
    public Sprite sprite = null;
    private int stunTimer;
    private int cooldown5;
    /**
     * Main behaviour timer: decremented each tick while positive, gates chooseNextAction, and is
     * set by many states to hold the actor in place for a while.
     */
    private int cooldown4;
    private static int levelIndex;
    /**
     * Static, so while one actor is in state 38 these flags and lockedY steer every actor in that
     * state; lockedY holds the row its Y is pinned to in states 38, 39 and 40.
     */
    private static boolean holdX;
    private static boolean holdY;
    private static int lockedY;
    /**
     * Static target point that variants 22 and 25 move towards during their kick in state 30.
     */
    private static int anchorX;
    private static int anchorY;
    /**
     * Copied into driftX each tick while state 6 plays, so the value is shared by every hurt
     * actor.
     */
    private static int expTimer;
    static Actor activeHead;
    /**
     * The actor whose patrol last opened the prompt; only that actor may close it again when the
     * player leaves its zone.
     */
    static Actor cinematicEnemy = null;
    /**
     * When true, velocity is not applied and the blocked-move rollback does not run for this tick.
     */
    boolean animChanged;

    /**
     * Order matters: the cinematic check can end the actor before anything else, the effect link
     * is refreshed, and then exactly one of the held, patrol or combat paths runs; disabled actors
     * return at once with nothing changed.
     */
    private void updateAi() {
        if (disabled) {
            return;
        }
        // Starts a cinematic once health is positive but at or below params[71] percent of maxHp;
        // for example with maxHp 200 and params[71] 30 it fires when health is 60 or less, since
        // 60 * 100 <= 30 * 200. Values -1 and 65535 in params[44] turn this off.
        if ((params[44] != -1)
                && (params[44] != 65535)
                && (health > 0)
                && (health * 100 <= params[71] * maxHp)) {
            engine.log(new StringBuffer().append("enemy trigger cinematic").append(uniqueId).toString());

            engine.startCinematic(100, params[48], params[44], -1, -1);
            // finished is set so this actor leaves the fight; the player is put in state 0 and
            // scanEnemies runs before counts are adjusted.
            finished = true;
            engine.player.setState(0);

            scanEnemies();

            // Takes one from enemyCount of the actor with engine.focusId and, only if that actor
            // exists, one from bonusAmount of the actor found by lastTargetId.
            Actor attackerEnemy = getCachedById(engine.focusId);
            if (attackerEnemy != null) {
                attackerEnemy.enemyCount--;
                Actor lastEnemy = findById(lastTargetId);
                if (lastEnemy != null) {
                    lastEnemy.bonusAmount--;
                }
            }
            return;
        }
        // destX and destY keep the position from before this tick's movement; the rollback below
        // restores one or both axes from them.
        destX = posX;
        destY = posY;

        engine.beginTimer(11);

        // params[69] links to an effect slot; when slot value [4] is 0 the link is dropped by
        // setting -1, otherwise the effect is kept in state 0 at this actor's position every tick.
        if (params[69] >= 0) {
            if (engine.effects[params[69]][4] == 0) {
                params[69] = -1;
            } else {
                engine.setEffectState(params[69], 0);
                engine.setEffectPosition(params[69], posX, posY);
            }
        }

        if (holderActor != null) {
            actionTimer -= engine.frameTime;
            boolean animFinished = sprite.isFinished();
            // Any state not listed is sent to 45 at once only if it is 0; states 43, 44, 46 and 47
            // return to 45 when their animation ends, and 45 waits for actionTimer before choosing
            // 43 or 44.
            switch (state) {
                case 0:
                    changeState(45);
                    break;
                case 43:
                    if (animFinished) {
                        changeState(45);
                    }
                    break;
                case 44:
                    if (animFinished) {
                        changeState(45);
                    }
                    break;
                case 45:
                    if (actionTimer <= 0) {
                        // One roll in four (or always, when the holder's params[4] is 8) picks
                        // state 43, the rest pick 44; the next choice then waits 2500 to 5000 time
                        // units.
                        if ((engine.random(0, 3) == 0)
                                || (holderActor.params[4] == 8)) {
                            changeState(43);
                        } else {
                            changeState(44);
                        }
                        actionTimer = engine.random(2500, 5000);
                    }
                    break;
                case 46:
                    if (animFinished) {
                        changeState(45);
                    }
                    break;
                case 47:
                    if (animFinished) {
                        changeState(45);
                    }
                    break;
            }

        } else if ((params[51] == 1) || (params[51] == 2)) {
            // walk back and forth between the patrol bounds
            if (params[53] != params[52]) {
                // Moves a fixed 768 (3 whole units) per call, not scaled by frame time, and turns
                // around at the bounds params[52] and params[53] given in whole units; equal
                // bounds mean the actor stands still.
                if (facing == 1) {
                    posX += 768;
                } else {
                    posX -= 768;
                }
                if (posX >= params[53] << 8) {
                    facing = 0;
                    playAnim(2);
                }
                if (posX <= params[52] << 8) {
                    facing = 1;
                    playAnim(2);
                }
            }

            int triggerRadius = 0;
            int triggerHeight = 0;
            int relaxRadius = 0;
            int relaxHeight = 0;

            // Two boxes are set per mode: the prompt box is triggerRadius wide and relaxRadius
            // tall, the stop box triggerHeight wide and relaxHeight tall. Mode 1 gives a 60 by 150
            // prompt box and a 60 by 120 stop box, mode 2 a 22 by 120 prompt box and a 60 by 45
            // stop box, all measured each way from the actor.
            if (params[51] == 1) {
                triggerRadius = 60;
                triggerHeight = 60;
                relaxRadius = 150;
                relaxHeight = 120;
            } else if (params[51] == 2) {
                triggerRadius = 22;
                triggerHeight = 60;
                // In mode 2 the patrol ends at once, with the prompt cleared, when the player is
                // within 240 units horizontally and has a smaller posY than the actor.
                if ((engine.abs(engine.player.posX - posX) <= 61440)
                        && (engine.player.posY < posY)) {
                    params[51] = 0;
                    engine.promptActive = false;
                    engine.promptConfirmed = false;
                    engine.promptState = -1;
                    return;
                }
                relaxRadius = 120;
                relaxHeight = 45;
            }

            // Inside the prompt box the prompt is opened and this actor is recorded; outside it,
            // the prompt is closed only if this actor was the one that opened it, so one actor
            // leaving does not close another's prompt.
            if ((engine.abs(engine.player.posX - posX) <= triggerRadius << 8)
                    && (engine.abs(engine.player.posY - posY) <= relaxRadius << 8)) {
                engine.promptActive = true;
                engine.promptConfirmed = false;
                engine.promptTimer = 5;
                engine.promptSprite.startAnim(29, -1);
                engine.promptState = 1;
                cinematicEnemy = this;
            } else if (cinematicEnemy == this) {
                engine.promptActive = false;
                engine.promptConfirmed = false;
                engine.promptState = -1;
            }

            // Entering the stop box sets params[51] to 0, so from the next tick this actor runs
            // the combat path.
            if ((engine.abs(engine.player.posX - posX) <= triggerHeight << 8)
                    && (engine.abs(engine.player.posY - posY) <= relaxHeight << 8)) {
                params[51] = 0;
                engine.promptActive = false;
                engine.promptConfirmed = false;
                engine.promptState = -1;
            }
        } else {
            // A params[51] of 10 skips the whole combat update, leaving the actor idle.
            if (params[51] != 10) {
                busy = false;

                if (cooldown3 > 0) {
                    cooldown3 -= engine.frameTime;
                }

                attackDelay -= engine.frameTime;

                // The rollback below only runs when the start position was itself placeable, so an
                // actor that begins a tick inside a wall is not pinned there.
                boolean needsPathfinding = canPlaceAt(destX, destY);
                // x and y are whole-unit coordinates, unlike posX and posY; an actor left of -1 is
                // always despawned, one right of 481 only when avoidState is nonzero.
                if ((x < -1) || ((x > 481) && (avoidState != 0))) {
                    despawn();
                }
                boolean animFinished = sprite.isFinished();
                if (!animChanged) {
                    if (state != 13) {
                        // Example: velX 15360 with frameTime 64 gives 15360 * 64 >> 10 = 960, just
                        // under 4 whole units. State 13 adds raw velocities because it sets them
                        // as per-tick steps.
                        posX += velX * engine.frameTime >> 10;
                        posY += velY * engine.frameTime >> 10;
                    } else {
                        posX += velX;
                        posY += velY;
                    }
                    driftX = 0;
                    // Rolls back a move into an unplaceable or blocked spot, except in dash states
                    // 36 and 37, when engine.focusId is -1, or when posX is outside the engine's
                    // minX to maxX range. X is tested with the old Y and Y with the old X, so a
                    // diagonal move into a wall can still slide along one axis.
                    if ((needsPathfinding)
                            && (state != 36)
                            && (state != 37)
                            && (engine.focusId != -1)
                            && (posX > engine.minX)
                            && (posX < engine.maxX)
                            && ((!canPlaceAt(posX, posY)) || (isBlockedAt(posX, posY, false)))) {
                        if ((!canPlaceAt(posX, destY)) || (isBlockedAt(posX, destY, false))) {
                            // When X must be reverted and the actor has no vertical speed and is
                            // not armored, it is nudged 3 units down if the spot 2 units lower is
                            // free, which helps it slip past the corner.
                            if ((velY == 0) && (!armored) && (canPlaceAt(destX, posY + 512)) && (!isBlockedAt(destX, posY + 512, false))) {
                                posY += 768;
                            }
                            posX = destX;
                        }
                        if ((!canPlaceAt(destX, posY)) || (isBlockedAt(destX, posY, false))) {
                            posY = destY;
                        }

                        // Both axes reverted means the actor did not move at all; if it was
                        // heading for the middle band (params[42] 1) it drops that goal, picks an
                        // attack, and waits 2000.
                        if ((posX == destX) && (posY == destY) && (params[42] == 1)) {
                            engine.log("Blocked enemy giving up midrange goal");
                            params[42] = 0;
                            decideAttack();
                            cooldown4 = 2000;
                        }

                        // For variant 18 stopped horizontally with at most 2 units of vertical
                        // change, params[42] is set from the horizontal gap to the player: band 0
                        // for over 0 up to 90 units, band 1 over 90 up to 225, band 2 over 225 up
                        // to 300. A gap of 0 or over 300 leaves it as it was; band 1 then picks an
                        // attack with a 1000 wait.
                        if ((posX == destX) && (engine.magnitude(posY - destY) <= 512) && (params[45] == 18)) {
                            if (!isBlockedAt(posX, posY, false)) {
                                if ((engine.abs(posX - engine.player.posX) <= 23040)
                                        && (engine.abs(posX - engine.player.posX) > 0)) {
                                    params[42] = 0;
                                } else if ((engine.abs(posX - engine.player.posX) <= 57600)
                                        && (engine.abs(posX - engine.player.posX) > 23040)) {
                                    params[42] = 1;
                                } else if ((engine.abs(posX - engine.player.posX) <= 76800)
                                        && (engine.abs(posX - engine.player.posX) > 57600)) {
                                    params[42] = 2;
                                }

                                if (params[42] == 1) {
                                    decideAttack();
                                    cooldown4 = 1000;
                                }
                            }
                        }

                    }

                }

                // chooseNextAction is asked only from states 33, 1, 4 and 0 and only when armored
                // is off; otherwise the timer just counts down.
                if (cooldown4 <= 0) {
                    if (((state == 33) || (state == 1) || (state == 4) || (state == 0)) && (!armored)) {
                        chooseNextAction();
                    }
                } else {
                    cooldown4 -= engine.frameTime;
                }

                // Adding 128 before shifting by 8 rounds each coordinate to the nearest whole unit
                // before the tile flag test.
                if (engine.isTileFlagged((posX + 128) >> 8,
                        (posY + 128) >> 8)) {
                    onGround = true;
                } else {
                    onGround = false;
                }

                if (stunTimer > 0) {
                    stunTimer -= engine.frameTime;
                }
                if (cooldown5 > 0) {
                    cooldown5 -= engine.frameTime;
                }

                // tryAttack runs before the state switch, so a state it sets is handled in this
                // same tick.
                tryAttack();

                // The label lets state 2 leave the whole switch for an unknown shield value
                // without setting any velocity.
                stateSwitch:
                switch (state) {
                    case 0:
                        // A health below 0 starts the death path through state 22; the later
                        // checks still run in the same tick and may change the state again.
                        if (health < 0) {
                            busy = true;
                            scanEnemies();
                            changeState(22);
                        }
                        if (heightOffset > 0) {
                            changeState(20);
                        }
                        if (health >= 0) {
                            updateFacing();
                        }
                        // When armored, state 0 always moves on to 1; variant 21 also gets a 500
                        // wait if its timer had run out.
                        if (armored) {
                            if ((cooldown4 <= 0) && (params[45] == 21)) {
                                cooldown4 = 500;
                            }
                            changeState(1);
                        }
                        break;
                    case 1:
                        // On flagged ground, a player close enough by engine.tileDistance on
                        // rounded coordinates (1600 or less) starts attack state 26 as soon as
                        // cooldown4 allows, skipping every other check in this state.
                        if ((onGround)
                                && (engine.tileDistance((posX + 128) >> 8,
                                        (posY + 128) >> 8, (engine.player.posX
                                        + 128) >> 8,
                                        (engine.player.posY + 128) >> 8) <= 1600)) {
                            if (cooldown4 <= 0) {
                                changeState(26);
                                break;
                            }
                        }
                        if (armored) {
                            // Armored actors beyond 90 units move to range; within it variant 21
                            // has a 40 percent chance to return to 0 when its timer is out, and
                            // any other case attacks.
                            if (engine.magnitude(posX - engine.player.posX) > 23040) {
                                if (!inDesiredRange()) {
                                    moveToRange();
                                }
                            } else {
                                if ((cooldown4 <= 0) && (params[45] == 21)
                                        && (engine.random(0, 99) < 40)) {
                                    updateFacing();
                                    changeState(0);
                                } else {
                                    updateFacing();
                                    changeState(26);
                                }
                            }

                        } else if (blocked) {
                            if ((attackDelay < 0)
                                    && (approxDistance(posX, posY,
                                            engine.player.posX, engine.player.posY) <= 23040)) {
                                attackDelay = attackCooldownMax;
                                updateFacing();
                                changeState(26);
                            } else {
                                moveToRange();
                            }
                        } else if ((attackDelay < 0)
                                && (approxDistance(posX, posY,
                                        engine.player.posX, engine.player.posY) <= 23040)) {
                            attackDelay = attackCooldownMax;
                            updateFacing();
                            if (params[45] == 23) {
                                if (engine.random(0, 99) < 50) {
                                    busy = true;
                                    playAnim(7);
                                    changeState(26);
                                }
                            } else {
                                if (engine.random(0, 99) < 50) {
                                    busy = true;
                                    if ((params[45] == 25)
                                            && (engine.random(0, 99) < 50)) {
                                        playAnim(5);
                                    } else {
                                        playAnim(7);
                                    }
                                    changeState(26);
                                }
                            }
                        } else if ((state != 13) && (state != 15)
                                && (state != 16)) {
                            if (!inDesiredRange()) {
                                moveToRange();
                            } else {
                                decideAttack();
                            }
                        }
                        break;
                    case 13:
                        // Spreads the remaining distance to the target over the frames left; for
                        // example 2560 to go with 10 frames left sets velX 256, and the per-tick
                        // step above then arrives as the animation ends. Once the frame count is
                        // reached velocity stays 0.
                        int tDuration = sprite.getFrameCount();
                        int tFrame = sprite.getFrame();
                        velX = 0;
                        velY = 0;
                        if (tFrame < tDuration) {
                            velX = (targetX - posX) / (tDuration - tFrame);
                            velY = (targetY - posY) / (tDuration - tFrame);
                        }
                        // At the end of the slide, the chain stage is set to 2 and attack 26
                        // starts, so that hit counts double.
                        if (animFinished) {
                            params[47] = 2;
                            updateFacing();
                            busy = true;
                            playAnim(7);
                            changeState(26);
                        }
                        break;
                    case 10:
                        // Falls 8 units on each tick where frame event 2 is active, and goes to
                        // the final state 25 once y is past 325.
                        if (engine.frameEventActive(sprite, 2)) {
                            posY += 2048;
                        }
                        if (y > 325) {
                            scanEnemies();
                            changeState(25);
                        }
                        break;
                    case 5:
                        if (cooldown4 <= 0) {
                            chooseNextAction();
                        }
                        break;
                    case 18:
                        // Counted down here as well as by the general decrement above, so it runs
                        // out at about twice the usual rate.
                        cooldown4 -= engine.frameTime;
                        if (cooldown4 <= 0) {
                            changeState(0);
                        }
                        break;
                    case 15:
                        // Uses the counter's value before incrementing, so the jump happens once
                        // that value exceeds 20; the actor then lands on targetX, targetY and
                        // plays state 16.
                        if (hitCounter++ > 20) {
                            posX = targetX;
                            posY = targetY;
                            changeState(16);
                        }
                        break;
                    case 16:
                        if (animFinished) {
                            updateFacing();
                            // If found is true the actor goes back to 0; otherwise the chain
                            // restarts at stage 0 with attack animation 5.
                            if (found) {
                                busy = false;
                                changeState(0);
                            } else {
                                params[47] = 0;
                                busy = true;
                                playAnim(5);
                                changeState(26);
                            }
                        }
                        break;
                    case 12:
                        // Sets velX positive when the actor is at larger x than the player, so it
                        // moves away from the player at 60 units per 1024 time; velocity is
                        // cleared when the animation ends.
                        if (posX > engine.player.posX) {
                            velX = 15360;
                        } else {
                            velX = -15360;
                        }
                        if (animFinished) {
                            resetVelocity();
                            chooseNextAction();
                        }
                        break;
                    case 14:
                        if (animFinished) {
                            busy = true;
                            changeState(0);
                        }
                        break;
                    case 17:
                        if (animFinished) {
                            changeState(0);
                            // cooldown4 is set to 0 after the change so the next tick can choose
                            // an action at once.
                            cooldown4 = 0;
                        }
                        break;
                    case 19:
                        // A fixed 10-unit fall per tick with y refreshed first, so the check below
                        // sees this tick's position.
                        posY += 2560;
                        updateScreenPos();
                        if (y > 325) {
                            scanEnemies();
                            changeState(25);
                        }
                        break;
                    case 33:
                        updateChase();
                        break;
                    case 7:
                        if ((sprite.getAnimId() == 12) || (sprite.getAnimId() == 117)
                                || (sprite.getAnimId() == 42)) {
                            // These knockback animations drift the actor 100 away from the way it
                            // faces.
                            driftX = 100
                                    * (facing == 1 ? -1 : 1);
                        }
                        // Knocks into other actors of type 45 that are alive, not finished, not
                        // already in a hurt or death state, and within 52.5 units vertically; a
                        // body mask overlap hits them through applyHit with 0 for variant 20 and
                        // 10 for others.
                        int[] myPathMask = getBodyMask();
                        Actor other;
                        for (other = listHead; other != null; other = other.nextEnemy) {
                            if ((other.type == 45) && (other != this) && (!other.dead) && (!other.finished)) {
                                if ((other.state != 7) && (other.state != 22) && (other.state != 25) && (other.state != 6) && (other.state != 21) && (engine.abs(posY - other.posY) < 13440)) {
                                    if (intersects(myPathMask, other.getBodyMask())) {
                                        if (other.params[45] == 20) {
                                            other.applyHit(0, other.randomAnimId(), 3);
                                        } else {
                                            other.applyHit(10, other.randomAnimId(), 3);
                                        }
                                    }

                                }

                            }

                        }

                        hurtTimer += engine.frameTime;
                        if (hurtTimer > 6000) {
                            engine.log("BREAKING OUT OF HURT - HACK!");
                        }
                        // The state ends when the animation finishes or after 6000 time units.
                        // Variants 22 and 25 within 130 units horizontally and 30 vertically go to
                        // counter state 28; variant 20 lets go of any carried item, moves to stage
                        // 2 and faces frame set 2 before getting up; all others just get up in
                        // state 21.
                        if ((animFinished) || (hurtTimer > 6000)) {
                            hurtTimer = 0;
                            if (((params[45] == 22) || (params[45] == 25))
                                    && (engine.abs(posX - engine.player.posX) < 33280)
                                    && (engine.abs(posY - engine.player.posY) < 7680)) {
                                changeState(28);
                                resetVelocity();
                            } else if (params[45] == 20) {
                                if (hasCarried) {
                                    engine.carriedItem = -1;
                                    engine.carryTimer = 0;
                                    engine.carrying = false;
                                    hasCarried = false;
                                }
                                attackStage = 2;
                                params[2] = 2;
                                setFacingFrames(params[2]);
                                changeState(21);
                            } else {
                                changeState(21);
                            }
                        } else if (sprite.getFrame() < 7) {
                            if ((params[45] == 22) || (params[45] == 25)) {
                                if ((sprite.getAnimId() == 19)
                                        || (sprite.getAnimId() == 30)) {
                                    velY = params[72];
                                }
                            } else {
                                if ((sprite.getAnimId() == 12)
                                        || (sprite.getAnimId() == 117)
                                        || (sprite.getAnimId() == 13)) {
                                    velY = params[72];
                                }
                            }
                        }
                        break;
                    case 6:
                        hurtTimer += engine.frameTime;
                        if (hurtTimer > 6000) {
                            engine.log("BREAKING OUT OF HURT - HACK!");
                        }
                        if ((animFinished) || (hurtTimer > 6000)) {
                            hurtTimer = 0;
                            // Variant 25, the first time it is at or below 30 percent health, sets
                            // params[73] to 1 and plays state 49; for example maxHp 100 gives 100
                            // * 3 / 10 = 30. That flag stays set and raises its hit amounts in
                            // states 26, 28, 30, 39 and 42.
                            if ((params[45] == 25) && (params[73] == 0)
                                    && (health <= maxHp * 3 / 10)) {
                                params[73] = 1;
                                changeState(49);
                            } else if (stunTimer > 0) {
                                // Otherwise a running stun leads to 31, height above ground to 20,
                                // and else the actor stands in 0 with a 1000 wait; clearAttackFlag
                                // runs for every exit.
                                changeState(31);
                            } else if (heightOffset > 0) {
                                changeState(20);
                            } else {
                                changeState(0);
                                cooldown4 = 1000;
                            }
                            clearAttackFlag();
                        } else {
                            // While the animation runs, an air state ends the hurt early, to the
                            // stun state if stunned or to a newly chosen action.
                            if (isInAirState()) {
                                if (stunTimer > 0) {
                                    changeState(31);
                                } else {
                                    chooseNextAction();
                                }
                            }
                            driftX = expTimer;
                        }
                        break;
                    case 31:
                        if (animFinished) {
                            chooseNextAction();
                        }
                        break;
                    case 28:
                        // While its attack mask overlaps the player's body and the vertical check
                        // passes, moveTo gets 4 when params[73] is 1 and 3 otherwise, with 20
                        // signed by facing.
                        if (intersects(getAttackMask(),
                                engine.player.getBodyMask())
                                && (isWithinVerticalRange())) {
                            moveTo(params[73] == 1 ? 4 : 3,
                                    20
                                    * (facing == 1 ? 1 : -1), true);
                        }
                        if (animFinished) {
                            chooseNextAction();
                        }
                        break;
                    case 29:
                        // Faces the player; within 150 units it kicks (state 30) only if the
                        // player is not airborne, else it returns to 0; farther away it runs at
                        // twice params[29].
                        if (posX < engine.player.posX) {
                            facing = 1;
                            if (engine.player.posX - posX < 38400) {
                                engine.log(new StringBuffer().append("Jump Kicking! ")
                                        .append(engine.player.posX - posX + 128 >> 8).toString());
                                if (!engine.player.isAirborne()) {
                                    resetVelocity();
                                    changeState(30);
                                } else {
                                    changeState(0);
                                }
                            } else {
                                engine.log(new StringBuffer().append("run to Kicking!")
                                        .append(engine.player.posX - posX + 128 >> 8).toString());
                                velX = params[29] * 200 / 100;
                            }
                        } else {
                            facing = 0;
                            if (posX - engine.player.posX < 38400) {
                                engine.log("Jump Kicking!");
                                if (!engine.player.isAirborne()) {
                                    resetVelocity();
                                    changeState(30);
                                } else {
                                    changeState(0);
                                }
                            } else {
                                engine.log("run to Kicking!");
                                velX = -(params[29] * 200 / 100);
                            }
                        }
                        break;
                    case 30:
                        velX = 0;
                        velY = 0;
                        int kickAnimFrame;
                        int kickFrameLimit;
                        // Movement frames for the kick: variant 22 from frame 12, variant 25 from
                        // frame 0, others from frame 4, each while the frame is under its limit
                        // (20, 20, 13) and the player is not in state 9.
                        if (params[45] == 22) {
                            kickAnimFrame = 12;
                            kickFrameLimit = 20;
                        } else if (params[45] == 25) {
                            kickFrameLimit = 20;
                            kickAnimFrame = 0;
                        } else {
                            kickAnimFrame = 4;
                            kickFrameLimit = 13;
                        }
                        if (engine.frameReached(sprite, kickAnimFrame) && sprite.getFrame() < kickFrameLimit
                                && 9 != engine.player.state) {
                            // Other variants lunge at the player at twice params[29]; variants 22
                            // and 25 head for anchorX, anchorY at params[29] horizontally and half
                            // that vertically, and snap onto each axis once within half of
                            // params[29].
                            if ((params[45] != 22) && (params[45] != 25)) {
                                if (posX < engine.player.posX) {
                                    velX = params[29] * 200 / 100;
                                } else {
                                    velX = -(params[29] * 200 / 100);
                                }
                            } else {
                                if (posX < anchorX) {
                                    velX = params[29] * 100 / 100;
                                } else {
                                    velX = -(params[29] * 100 / 100);
                                }
                                if (engine.abs(posX - anchorX) < params[29] * 50 / 100) {
                                    posX = anchorX;
                                }
                                if (posY < anchorY) {
                                    velY = params[29] * 50 / 100;
                                } else {
                                    velY = -(params[29] * 50 / 100);
                                }
                                if (engine.abs(posY - anchorY) < params[29] * 50 / 100) {
                                    posY = anchorY;
                                }
                            }
                        }
                        if ((lastHitFrame != sprite.getFrame()) && intersects(getAttackMask(),
                                engine.player.getBodyMask()) && (isWithinVerticalRange())) {
                            // The kick's hit amount is three times params[23] when params[73] is
                            // 1, else twice; for example params[23] 10 gives 30 or 20.
                            moveTo(params[73] == 1 ? params[23] * 3 : params[23] << 1,
                                    20 * (facing == 1 ? 1 : -1), true);
                        }
                        // Variant 22 is left stunned in state 31 for 4000, variant 25 stands in 0,
                        // others choose again.
                        if (animFinished) {
                            if (params[45] == 22) {
                                changeState(31);
                                stunTimer = 4000;
                            } else if (params[45] == 25) {
                                changeState(0);
                            } else {
                                chooseNextAction();
                            }
                        }
                        break;
                    case 32:
                        if (lastHitFrame != sprite.getFrame()) {
                            // Variant 18 fires once per animation at frame event 6, using
                            // shotFrame -1 as the fired mark and spending one of shotsLeft; others
                            // fire at frame event 2 on each even frame newer than the last one
                            // that fired.
                            switch (params[45]) {
                                case 18:
                                    if (engine.frameEventActive(sprite, 6) && (shotFrame == 0)) {
                                        shotFrame = -1;
                                        shotsLeft--;
                                        fireProjectile(200);
                                    }
                                    break;
                                default:
                                    if (engine.frameEventActive(sprite, 2) && (shotFrame < sprite.getFrame())
                                            && (sprite.getFrame() % 2 == 0)) {
                                        shotFrame = sprite.getFrame();
                                        fireProjectile(200);
                                    }
                                    break;
                            }
                        }
                        if (animFinished) {
                            // Variant 18 replays animation 8 while shots remain; otherwise the
                            // actor chooses again and params[37] is reloaded from params[25].
                            if ((params[45] == 18) && (shotsLeft > 0)) {
                                busy = true;
                                playAnim(8);
                                shotFrame = 0;
                            } else {
                                selectAnimation();
                                chooseNextAction();
                                params[37] = params[25];
                            }
                        }
                        break;
                    case 3:
                        updateScreenPos();
                        // Walks off the right side; type -1 is set once x passes 480.
                        if (x > 480) {
                            type = -1;
                        }
                        break;
                    case 22:
                    case 23:
                        health = 0;
                        // Variant 25 goes straight to state 25; others pick a death animation
                        // here.
                        if (params[45] == 25) {
                            scanEnemies();
                            changeState(25);
                        } else {
                            int allowedSpec = 1;
                            // The listed animation ids include 13, 117, 109, 88 and 102 chosen
                            // below, so once one of those plays later ticks keep it instead of
                            // choosing again.
                            switch (sprite.getAnimId()) {
                                case 12:
                                case 13:
                                case 88:
                                case 102:
                                case 11:
                                case 14:
                                case 109:
                                case 103:
                                case 117:
                                    allowedSpec = 0;
                                    break;
                                case 39:
                                    if (params[45] == 25) {
                                        allowedSpec = 0;
                                    } else {
                                        allowedSpec = 1;
                                    }
                                    break;
                            }

                            if (allowedSpec != 0) {
                                busy = true;
                                // Order decides the animation: on flagged ground 56, then armored
                                // 88, then blocked 102, then variant 25 gets 39, then a flanking
                                // actor gets 13 or 117 evenly; otherwise type 45 actors other than
                                // variant 22 use a 0 to 150 roll where below 50 gives 109, below
                                // 100 gives 13, else 117.
                                if (onGround) {
                                    playAnim(56);
                                } else if (armored) {
                                    playAnim(88);
                                } else if (blocked) {
                                    playAnim(102);
                                } else if (params[45] == 25) {
                                    playAnim(39);
                                } else if ((flanking)
                                        && (params[45] != 22)) {
                                    if (engine.random(0, 99) < 50) {
                                        playAnim(13);
                                    } else {
                                        playAnim(117);
                                    }
                                } else {
                                    if ((this == null) || (type != 45)) {
                                        playAnim(13);
                                    } else if (params[45] != 22) {
                                        int roll = engine.random(0, 150);
                                        if (roll < 50) {
                                            playAnim(109);
                                        } else if (roll < 100) {
                                            playAnim(13);
                                        } else {
                                            playAnim(117);
                                        }
                                    } else {
                                        playAnim(13);
                                    }
                                }
                                driftX = 0;
                            }
                            // Animations 13 and 117 drift 150 away from facing; others stop
                            // drifting during their first 7 frames.
                            if ((sprite.getAnimId() == 13)
                                    || (sprite.getAnimId() == 117)) {
                                driftX = 150
                                        * (facing == 1 ? -1 : 1);
                            } else if (sprite.getFrame() < 7) {
                                driftX = 0;
                            }
                            // Animation 56 sinks 8 units a tick until y is past 325; other deaths
                            // move to state 25 when done, or on the first tick in state 23.
                            if (sprite.getAnimId() == 56) {
                                posY += 2048;
                                if (y > 325) {
                                    scanEnemies();
                                    changeState(25);
                                }
                            } else if ((animFinished) || (state == 23)) {
                                scanEnemies();
                                changeState(25);
                            }
                            if (!animFinished) {
                                if ((params[45] == 22)
                                        || (params[45] == 25)) {
                                    if ((sprite.getAnimId() == 19)
                                            || (sprite.getAnimId() == 30)) {
                                        velY = params[72];
                                    }
                                } else {
                                    if ((sprite.getAnimId() == 12)
                                            || (sprite.getAnimId() == 117)
                                            || (sprite.getAnimId() == 13)) {
                                        velY = params[72];
                                    }
                                }
                            } else {
                                velY = 0;
                            }
                        }
                        break;
                    case 2:
                        // A cooldown4 below 0 ends the entry; otherwise the actor walks in at
                        // twice params[29] until it is a margin inside the camera edge, 40 units
                        // for hasShield 0 and 120 for 1. For example facing 1 with hasShield 1 and
                        // camera posX 0, it stops once posX passes 30720.
                        if (cooldown4 < 0) {
                            changeState(0);
                        } else {
                            int activationMargin = 0;
                            switch (hasShield) {
                                case 0:
                                    activationMargin = 256 * 40;
                                    break;
                                case 1:
                                    activationMargin = 256 * 120;
                                    break;
                                default:
                                    break stateSwitch;
                            }

                            if (facing == 1) {
                                velX = 200 * params[29] / 100;
                                if (posX > engine.camera.posX
                                        + activationMargin) {
                                    changeState(0);
                                }
                            } else {
                                velX = -200 * params[29] / 100;
                                // 122880 is 480 whole units, so the facing-0 stop point is that
                                // far right of camera.posX less the margin.
                                if (posX < engine.camera.posX + 122880 - activationMargin) {
                                    changeState(0);
                                }
                            }
                        }
                        break;
                    case 21:
                        if (animFinished) {
                            chooseNextAction();
                            selectAnimation();
                            clearAttackFlag();
                        } else if ((engine.frameEventActive(sprite, 5))
                                && (sprite.getFrame() <= 7)) {
                            driftX = 175
                                    * (facing == 1 ? 1 : -1);
                        }
                        break;
                    case 49:
                        if (animFinished) {
                            busy = true;
                            changeState(0);
                        }
                        break;
                    case 27:
                        updateChase();
                        break;
                    case 8:
                        // Backs off with driftX and with velX set to driftX shifted by 8, so both
                        // movements add; when the animation finishes there is a 30 percent chance
                        // of a stage 2 attack, else state 0.
                        driftX = 20
                                * (facing == 1 ? -1 : 1);
                        velX = driftX << 8;
                        if (animFinished) {
                            attackTimer++;
                            if (engine.random(0, 100) < 30) {
                                params[47] = 2;
                                updateFacing();
                                busy = true;
                                playAnim(7);
                                changeState(26);
                            } else {
                                changeState(0);
                            }
                        }
                        break;
                    case 24:
                        // pendingCounter 400 moves the actor down each tick through the drift step
                        // below; once posY is past (Sprite.getBottom(1) + groundOffset) << 8 it
                        // moves to state 25.
                        pendingCounter = 400;
                        int deathLimit = Sprite.getBottom(1) + engine.groundOffset << 8;
                        if (posY > deathLimit) {
                            changeState(25);
                        }
                        break;
                    case 25:
                        // deathTimer is reduced after the check, so removal happens on a later
                        // tick once both the animation and the timer are done; activeHead is
                        // cleared when it pointed here.
                        if ((animFinished) && (deathTimer <= 0)) {
                            despawn();
                            if (this == activeHead) {
                                activeHead = null;
                            }
                            type = -1;
                        }
                        deathTimer -= engine.frameTime;
                        break;
                    case 26:
                        // Outside flagged ground, armored and blocked the attack checks distance,
                        // guard and chain; the else branch only checks the mask overlap and then
                        // returns to 0.
                        if ((!onGround)
                                && (!armored)
                                && (!blocked)) {
                            // The attack is dropped back to 0 when the player is over 100 units
                            // away, the timer has run out or animation 1 is showing, except for
                            // variant 23.
                            if (((approxDistance(posX, posY, engine.player.posX, engine.player.posY) > 25600)
                                    || (cooldown4 <= 0) || (sprite.getAnimId() == 1))
                                    && (!onGround) && (!armored) && (params[45] != 23)) {
                                cooldown4 = 0;
                                changeState(0);
                            }
                            if (lastHitFrame != sprite.getFrame()) {
                                if ((intersects(getAttackMask(),
                                        engine.player.getBodyMask()))
                                        && (isWithinVerticalRange())) {
                                    // Chain stages 2 and 3 hit double and cannot be guarded; at
                                    // other stages attackPhase is reset and a guarding player
                                    // sends this actor to state 14. Example: params[23] 8 at stage
                                    // 2 gives 16, and with params[73] 1 that becomes 16 * 3 >> 1 =
                                    // 24.
                                    int damageMult = ((params[47] == 2) || (params[47] == 3))
                                            ? 2 : 1;
                                    boolean comboing = params[47] == 2 || params[47] == 3;
                                    if (!comboing) attackPhase = 0;
                                    if (engine.player.health > 0) {
                                        if (!comboing && engine.player.shouldGuard(this)) {
                                            engine.player.setState(17);
                                            changeState(14);
                                        } else {
                                            int damage = params[23] * damageMult;

                                            if (params[73] == 1) {
                                                damage = damage * 3 >> 1;
                                            }

                                            moveTo(damage,
                                                    20
                                                    * (facing == 1 ? 1 : -1), comboing);
                                        }
                                    }
                                }
                            }

                            if (animFinished) {
                                // When the animation ends the chain advances: stage 0 goes to
                                // stage 1 in state 4 (variant 23 stops), or to jump state 15 if
                                // attackPhase is positive; stage 1 goes to stage 2 except for
                                // variants 22 and 25; stages 2 and 3 end the chain at -1.
                                switch (params[47]) {
                                    case 0:
                                        if (attackPhase <= 0) {
                                            if (params[45] == 23) {
                                                params[47] = -1;
                                                changeState(0);
                                            } else {
                                                params[47] = 1;
                                                changeState(4);
                                            }
                                        } else {
                                            changeState(15);
                                        }
                                        break;
                                    case 1:
                                        if ((params[45] == 22)
                                                || (params[45] == 25)) {
                                            params[47] = -1;
                                            changeState(0);
                                            chooseNextAction();
                                        } else {
                                            params[47] = 2;
                                            changeState(4);
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        params[47] = -1;
                                        changeState(0);
                                        chooseNextAction();
                                        break;
                                    default:
                                        changeState(0);
                                }
                                // params[37] is reloaded from params[25] whenever the attack
                                // animation ends.
                                params[37] = params[25];
                            }
                        } else {
                            if ((lastHitFrame != sprite.getFrame()) && (intersects(getAttackMask(),
                                    engine.player.getBodyMask()))) {
                                int damageMult = ((params[47] == 2) || (params[47] == 3))
                                        ? 2 : 1;
                                int damage = params[23] * damageMult;

                                if (params[73] == 1) {
                                    damage = damage * 3 >> 1;
                                }

                                moveTo(damage, 20
                                        * (facing == 1 ? 1 : -1), false);
                            }
                            if (animFinished) {
                                changeState(0);
                                chooseNextAction();
                            }
                        }
                        break;
                    case 4:
                        // Within 90 units after attackDelay has run out, the chain goes on with an
                        // 80 percent chance; a vertical gap of 22.5 units or more sends the actor
                        // to reposition in state 11, and otherwise it strafes.
                        if ((attackDelay < 0)
                                && (approxDistance(posX, posY,
                                        engine.player.posX, engine.player.posY) <= 23040)) {
                            attackDelay = attackCooldownMax;
                            updateFacing();

                            if (params[45] == 23) {
                                if (engine.random(0, 99) < 80) {
                                    busy = true;
                                    playAnim(7);
                                    changeState(26);
                                }
                            } else {
                                if (engine.random(0, 99) < 80) {
                                    busy = true;
                                    if ((params[45] == 25)
                                            && (engine.random(0, 99) < 50)) {
                                        playAnim(6);
                                    } else {
                                        playAnim(7);
                                    }
                                    changeState(26);
                                }
                            }
                        } else if (engine.abs(posY - engine.player.posY) >= 5760) {
                            changeState(11);
                        } else {
                            if (13 != state) {
                                updateStrafe();
                            }
                        }

                        break;
                    case 34:
                        if (animFinished) {
                            changeState(18);
                        }
                        break;
                    case 11:
                        // Entry requires avoidState -1; onGround variant 17, armored and blocked
                        // actors go back to state 1 instead.
                        if (avoidState != -1) {
                            engine.log("ERROR! Ticket holder is in avoid state!!!!!!!");
                            despawn();
                        } else if ((onGround) && (params[45] == 17)) {
                            changeState(1);
                        } else if (armored) {
                            changeState(1);
                        } else if (blocked) {
                            changeState(1);
                        } else {
                            boolean shouldMove = false;

                            // Every 3000 time units a new spawn point is chosen as target and the
                            // walk animation starts; with levelIndex above 0 takeTicket runs and
                            // any avoidState other than -1 ends this state for this tick.
                            if (cooldown4 <= 0) {
                                chooseSpawnPoint();
                                setAnimation(2, -1);
                                cooldown4 = 3000;
                            }
                            if (levelIndex > 0) {
                                takeTicket();
                                if (avoidState != -1) {
                                    chooseNextAction();
                                    break;
                                }
                            }

                            // Moves at params[29] on each axis until within 20 units of the
                            // target; inside that band the velocity from earlier ticks is left as
                            // it was.
                            if (posY < targetY - 5120) {
                                shouldMove = true;
                                velY = params[29];
                            } else if (posY > targetY + 5120) {
                                shouldMove = true;
                                velY = -params[29];
                            }
                            if (posX < targetX - 5120) {
                                shouldMove = true;
                                velX = params[29];
                                if (sprite.getAnimId() != 2) {
                                    reset(2, -1);
                                }
                            } else if (posX > targetX + 5120) {
                                shouldMove = true;
                                velX = -params[29];
                                if (sprite.getAnimId() != 2) {
                                    reset(2, -1);
                                }
                            }

                            // Once in place the actor faces the player, and variants other than
                            // 22, 25, 20 and 23 on open ground enter state 17 with cooldown4 0.
                            if (!shouldMove) {
                                updateFacing();
                                if ((params[45] != 22)
                                        && (params[45] != 25)
                                        && (params[45] != 20)
                                        && (params[45] != 23)) {
                                    if ((!onGround) && (!armored) && (!blocked)) {
                                        changeState(17);
                                        cooldown4 = 0;
                                    }
                                }
                            }

                        }

                        break;
                    case 36:
                        // A fast dash of 400 units per 1024 time along facing until the animation
                        // ends.
                        velX = 102400 * (facing == 1 ? 1 : -1);
                        if (animFinished) {
                            changeState(0);
                        }
                        break;
                    case 37:
                        if (params[45] != 25) {
                            velY = -12800;
                        }
                        if (animFinished) {
                            changeState(0);
                        }
                        break;
                    case 38:
                        // Unless holdX is set, the actor steps 3 units back from the player when
                        // within 40 units; the step is undone if that spot is unplaceable.
                        if (!holdX) {
                            int savedX = posX;
                            if (engine.abs(posX - engine.player.posX) < 10240) {
                                posX -= (facing == 1 ? 1 : -1) * 768;
                            }
                            if (!canPlaceAt(posX, posY)) {
                                posX = savedX;
                            }
                        }
                        // Unless holdY is set, the actor steps 2 units a tick towards the player's
                        // row, clamped so it never passes it, and the result is stored in the
                        // shared lockedY; posY is then always pinned to lockedY.
                        if (!holdY) {
                            int savedY = posY;
                            if (engine.abs(posY - engine.player.posY) > 0) {
                                // step towards the player's row without overshooting it
                                if (posY - engine.player.posY > 0) {
                                    posY -= 512;
                                    if (posY - engine.player.posY < 0) {
                                        posY = engine.player.posY;
                                    }
                                } else {
                                    posY += 512;
                                    if (posY - engine.player.posY > 0) {
                                        posY = engine.player.posY;
                                    }
                                }
                            }
                            if (!canPlaceAt(posX, posY)) {
                                posY = savedY;
                            }
                            lockedY = posY;
                        }
                        posY = lockedY;
                        // When the prompt closes, a confirmed prompt leads to state 40 with the
                        // player in 35 and a sound if enabled; otherwise the actor enters 39 and
                        // the player 36.
                        if (!engine.promptActive) {
                            if (engine.promptConfirmed) {
                                changeState(40);
                                engine.player.setState(35);
                                if (engine.soundEnabled) {
                                    if (engine.useAltSound) {
                                        engine.playSound(engine.altSound, true);
                                    } else {
                                        engine.playSound(engine.defaultSound, true);
                                    }
                                }
                            } else {
                                changeState(39);
                                engine.player.setState(36);
                            }
                        }
                        break;
                    case 39:
                        posY = lockedY;
                        if (intersects(getAttackMask(), engine.player.getBodyMask())
                                && (isWithinVerticalRange())) {
                            // Same hit amount as state 26; for example params[23] 6 at stage 3
                            // gives 12, and 18 with params[73] 1.
                            int damageMult = ((params[47] == 2) || (params[47] == 3))
                                    ? 2 : 1;
                            int damage = params[23] * damageMult;

                            if (params[73] == 1) {
                                damage = damage * 3 >> 1;
                            }

                            moveTo(damage, 20
                                    * (facing == 1 ? 1 : -1), false);
                        }
                        if (animFinished) {
                            changeState(0);
                        }
                        break;
                    case 40:
                        posY = lockedY;
                        if (animFinished) {
                            // cooldown4 grows by frame time only while the animation runs and the
                            // general decrement above pulls it back, so the actor goes to state 25
                            // only once the animation is done and cooldown4 is 0 or less. The
                            // screen effects run while the player is not in state 35.
                            if (cooldown4 <= 0) {
                                scanEnemies();
                                changeState(25);
                            }
                        } else {
                            cooldown4 += engine.frameTime;
                            if (engine.player.state != 35) {
                                engine.flashScreen(2, -1114112);
                                engine.fadeScreen(16, -16777216);
                            }
                        }
                        break;
                    case 41:
                        if (animFinished) {
                            changeState(0);
                        }
                        break;
                    case 42:
                        if (intersects(getAttackMask(), engine.player.getBodyMask())
                                && (isWithinVerticalRange())) {
                            // Hit amount 12 when params[73] is 1, otherwise 8.
                            moveTo(params[73] == 1 ? 12 : 8,
                                    20 * (facing == 1 ? 1 : -1), true);
                        }
                        if (animFinished) {
                            changeState(0);
                        }
                        break;
                    case 43:
                        if (animFinished) {
                            changeState(45);
                        }
                        break;
                    case 44:
                        if (animFinished) {
                            changeState(45);
                        }
                        break;
                    case 45:
                        // Idle loop: when cooldown4 runs out, one roll in four picks state 43 and
                        // the rest pick 44.
                        cooldown4 -= engine.frameTime;
                        if (cooldown4 <= 0) {
                            if (engine.random(0, 3) == 0) {
                                changeState(43);
                            } else {
                                changeState(44);
                            }
                        }
                        break;
                    case 48:
                        attackTimer -= engine.frameTime;
                        engine.log("WAKE-----------");
                        // Uses setState rather than changeState to leave the waking state once
                        // attackTimer goes below 0.
                        if (attackTimer < 0) {
                            setState(0);
                        }
                        break;
                    case 50:
                        if (animFinished) {
                            changeState(51);
                        }
                        break;
                    case 51:
                        if (animFinished) {
                            changeState(0);
                        }
                        break;
                    default:
                        break;
                }

                // Drift and pendingCounter use the same fixed-point scale as velocity but are
                // shifted by 8 first; for example driftX 100 with frameTime 40 adds 25600 * 40 >>
                // 10 = 1000. Both axes are undone together if the result is unplaceable.
                int moveX = posX;
                int moveY = posY;

                posX += (driftX << 8) * engine.frameTime >> 10;
                posY += (pendingCounter << 8) * engine.frameTime >> 10;

                if (!canPlaceAt(posX, posY)) {
                    posX = moveX;
                    posY = moveY;
                }

                // Example: hitCountB 256 with frameTime 32 raises heightOffset by 4096 * 32 >> 10
                // = 128, then hitCountB drops by 32 * 12288 >> 10 = 384; once heightOffset is 0 or
                // less both are reset to 0.
                heightOffset += (hitCountB << 4) * engine.frameTime >> 10;
                if (heightOffset > 0) {
                    hitCountB -= engine.frameTime * 3072 * 4 >> 10;
                } else {
                    hitCountB = 0;
                    heightOffset = 0;
                }
                updateAnimation();
                // resolveCollision gets the start-position placeability computed before movement,
                // so it sees the same condition the rollback used.
                resolveCollision(needsPathfinding);
                updateDrawOrder();
                updateBounds();
                engine.endTimer(11);
            }
        }
    }

}
