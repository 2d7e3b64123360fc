/*
 * Runs one frame of an enemy's behaviour. updateAi saves the start position, moves the actor by
 * velocity scaled by frame time, and undoes moves that land on blocked spots. It then switches on
 * the numeric state to handle attacks, hurt, death and repositioning. Most states end when
 * sprite.isDone reports the animation finished, and then call setEnemyState or decideNextAction.
 * Global flags on GameEngine (paused, cameraLocked, hintState and the focus fields) let one actor
 * lock the camera or start a cinematic, and the firstActive/nextActive chain lets it knock down
 * other enemies. The cinematic trigger, held-actor loop and patrol lock return before the state
 * machine, while the normal path ends with drift, arc, separation, clamping and link steps in a
 * fixed order.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

/**
 * Enemy actor driven by a numeric state machine in updateAi. Each instance keeps its own timers,
 * velocities and a params array read by fixed index, while the static fields hold values shared by
 * every actor. Positions use 256 sub-units per whole unit, as the << 8 and >> 8 conversions below
 * show.
 */
final class Actor implements Updatable, Renderable {
    static int groundOffset;
    static int hintDelay;
    private static int sceneId;
    public static int rightBound;
    static boolean canSkip;
    private static int pendingTargets;
    private static int focusTimer;
    private static int frameDelta;
    private static int hurtDrift;
    private static boolean forceFlagA;
    private static boolean forceFlagB;
    /**
     * Actor treated as the boss; case 25 sets it back to null when that actor finishes dying.
     */
    static Actor bossActor;
    static int actorCount;
    private static int altSceneId = 0;
    static boolean paused = false;
    static int baseIndex = 0;
    static int indexStep = 1;
    /**
     * Head of the active-actor chain; case 7 walks it through nextActive to find other enemies
     * overlapping this one.
     */
    static Actor firstActive = null;
    static boolean cameraLocked = false;
    /**
     * Actor that last set the pause lock in the patrol branch. Only that same actor clears the
     * lock when the player leaves its trigger box, so several patrolling actors do not undo each
     * other's lock.
     */
    static Actor anchorActor = null;
    static boolean cinematicMode = false;
    /**
     * Static mode flag shared by all actors: case 1 then attacks on attackTimer alone or chases,
     * case 11 drops straight to state 1, and dying actors use animation 102.
     */
    public static boolean airborne = false;
    /**
     * Static mode flag checked before airborne in case 1. It also forces state 0 into state 1,
     * stops the downward slide when a blocked move is undone, and selects death animation 88.
     */
    public static boolean isFrozen = false;
    static int hintState;
    /**
     * Reload value for attackTimer after each attack attempt in cases 1 and 4, shared by all
     * actors.
     */
    private static int attackInterval;
    /**
     * Destination used only by kinds 22 and 25 during the state 30 leap, in sub-units.
     */
    private static int targetX2B;
    private static int targetY2B;
    /**
     * Row held by states 38 to 40. Case 38 recomputes it unless forceFlagB is set, and the other
     * two states only pin posY to it.
     */
    private static int lockedY;
    private static int activeCount;
    /**
     * Per-actor settings read by fixed index. For example, 23 is the damage base, 29 the move
     * speed, 45 the behaviour kind compared against values such as 17 to 25, and 47 the combo
     * step. Also 51 is the patrol mode, 69 an effect slot, 71 the cinematic health percentage, and
     * 73 the once-only flag set in case 6 that raises damage.
     */
    int[] params;
    private int poolIndex;
    /**
     * Frame number compared with the current sprite frame; hit and spawn checks in states 26, 30
     * and 32 run only on frames that differ from it.
     */
    private int attackRange;
    int health;
    int maxHealth;
    int state;
    int uid;
    int type;
    /**
     * Position in sub-units, 256 per whole unit. screenX and screenY below are compared with
     * screen limits such as 320 and 325.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int spriteId;
    boolean controlsFocus;
    private int holdTimer;
    private int bodyBoxId;
    private int attackBoxId;
    boolean animLocked;
    private int reach;
    private int interruptFrame;
    /**
     * Recomputed each tick from GameEngine.isHazardTile at the rounded position; when true the
     * actor takes its own attack and death paths.
     */
    boolean onGround;
    /**
     * Position at the start of the tick, used to undo moves that land on a blocked spot.
     */
    private int prevX;
    private int prevY;
    /**
     * Cleared at the start of each normal tick and set again by branches that start an attack or
     * death animation.
     */
    private boolean attacking;
    /**
     * Selects the dash range in state 2: 0 for 40 units, 1 for 120 units; any other value ends the
     * state's work for that tick.
     */
    private int attackPhase;
    Actor nextActive;
    private int targetY;
    private int spawnFrame;
    private int spawnCount;
    /**
     * Time spent in states 6 and 7. At 6000 the state is forced to end, and it resets to 0 on
     * exit.
     */
    private int stateTimer;
    /**
     * General countdown by frame time; several states use it as a delay before decideNextAction
     * may run.
     */
    private int timer;
    /**
     * When positive at the end of state 6 it sends the actor to state 31; state 30 sets it to 4000
     * for kind 22.
     */
    private int flinchTimer;
    private int cooldown2;
    private int deathDelay;
    private int flinchTimer2;
    /**
     * Vertical drift in whole units, applied together with driftX at the end of the tick; case 24
     * sets it to 400.
     */
    private int fallSpeed;
    private int spawnSlot;
    private int attackMode;
    private int settleTicks;
    /**
     * Velocity in sub-units per 1024 frame-time units, except in state 13, where it is added once
     * per tick without scaling.
     */
    private int velX;
    private int velY;
    /**
     * Horizontal drift in whole units. It is reset to 0 each tick before the state switch and
     * scaled by frame time at the end.
     */
    private int driftX;
    private int targetX;
    /**
     * 1 faces right and 0 faces left, as the patrol step adds 768 to posX when it is 1.
     */
    int facing = 1;
    private boolean focusActive = false;
    private int focusTarget = -1;
    boolean disabled = false;
    boolean isRemoved = false;
    boolean guarding = false;
    /**
     * Value integrated from aiTimer at the end of each tick; while it is positive, states 0 and 6
     * move to state 20.
     */
    int angle = 0;
    int aiTimer = 0;
    Actor owner = null;
    private int attackCount = 0;
    private int[][] effects = null;
    private int attackers = 0;
    private int cooldown = 0;
    private boolean canCharge = false;
    private boolean canRetreat = false;
    /**
     * When set, updateAi runs only the short idle loop over states 43 to 47 and skips all
     * movement.
     */
    private Actor heldActor = null;
    private int attackTimer = 0;
    public boolean dead = false;
    private int linkCount = 0;
    /**
     * Id passed to findFollowee to find the actor whose linkCount drops when this one triggers its
     * cinematic.
     */
    private int linkedId = -1847;
    /**
     * Animation player for this actor, typed as SoundManager; its isDone, getFrame and
     * getAnimation results drive most state exits.
     */
    public SoundManager sprite = null;
    private SoundManager hintSprite = null;

    /**
     * Advances this actor by one GameEngine.frameDelta. Dead actors return at once. The cinematic
     * trigger, the held-actor loop, the patrol lock and params[51] value 10 each return before the
     * state switch. Only the normal path integrates velocity, runs the state machine and applies
     * the closing drift, arc and neighbour steps.
     */
    private void updateAi() {
        if (this.dead) {
            return;
        }

        // Trigger a cinematic when health falls below the threshold
        if (params[44] != -1 && params[44] != 65535 && health > 0 && health * 100 <= params[71] * maxHealth) {
            new StringBuffer().append("enemy trigger cinematic").append(uid);
            GameEngine.startCinematic(100, params[48], params[44], -1, -1);
            // isRemoved and the attacker and link counters below undo this actor's share of the
            // counts held by the current wave's actor and by its followee.
            isRemoved = true;
            GameEngine.player.setState(0);
            scanEnemies();
            Actor lastEnemy = findByType(GameEngine.currentWave);
            if (lastEnemy != null) {
                lastEnemy.attackers--;
                Actor actor = findFollowee(linkedId);
                if (actor != null) {
                    actor.linkCount--;
                }
            }
            return;
        }

        // Saved before any movement so the blocked-move checks and the couldMove test compare
        // against the start of the tick.
        prevX = posX;
        prevY = posY;

        // params[69] holds an effect slot. When column 4 of that effect is 0 the slot is dropped;
        // otherwise the effect is moved to this actor's position every tick.
        if (params[69] >= 0) {
            if (GameEngine.effects[params[69]][4] == 0) {
                params[69] = -1;
            } else {
                GameEngine.setEffectState(params[69], 0);
                GameEngine.setEffectPosition(params[69], posX, posY);
            }
        }

        // Idle loop while attached to another actor
        if (heldActor != null) {
            // cooldown counts down by frame time. At zero or below in state 45 it picks the next
            // loop animation and reloads to a value from 2500 to 5000.
            cooldown -= GameEngine.frameDelta;
            boolean animDone = sprite.isDone();
            switch (state) {
                case 0:
                    setEnemyState(45);
                    break;

                case 45:
                    if (cooldown <= 0) {
                        int roll = GameEngine.random(0, 3);
                        // State 43 is chosen on a roll of 0, or whenever the held actor's
                        // params[4] is 8; otherwise state 44.
                        if ((roll == 0) || (heldActor.params[4] == 8)) {
                            setEnemyState(43);
                        } else {
                            setEnemyState(44);
                        }
                        cooldown = GameEngine.random(2500, 5000);
                    }
                    break;

                case 44:
                case 46:
                    if (animDone) {
                        setEnemyState(45);
                    }
                    break;

                case 43:
                case 47:
                    if (animDone) {
                        setEnemyState(45);
                    }
                    break;
            }
            return;
        }

        // Patrolling actors that lock the camera when the player comes near
        if (params[51] == 1 || params[51] == 2) {
            // Paces between params[52] and params[53], given in whole units and shifted into
            // sub-units, at 768 sub-units (3 units) per tick. Equal bounds keep it still. Reaching
            // a bound flips facing and restarts animation 2.
            if (params[53] != params[52]) {
                if (facing == 1) {
                    posX += 768;
                } else {
                    posX -= 768;
                }
                if (posX >= params[53] << 8) {
                    facing = 0;
                    setAnimation(2);
                }
                if (posX <= params[52] << 8) {
                    facing = 1;
                    setAnimation(2);
                }
            }
            int triggerRangeX, releaseRangeY, releaseRangeX, triggerRangeY;
            // Mode 1 locks within 40 x 100 units and ends the patrol within 40 x 80. Mode 2 locks
            // within 15 x 80 and ends within 40 x 30. In mode 1 the end box lies inside the lock
            // box, so a player within 80 units vertically sets the lock and clears it in the same
            // tick.
            if (params[51] == 1) {
                triggerRangeX = 40;
                releaseRangeY = 80;
                releaseRangeX = 40;
                triggerRangeY = 100;
            } else if (params[51] == 2) {
                // A player within 160 units horizontally (40960) and at a smaller posY counts as
                // having passed the actor, and the patrol ends at once.
                if (GameEngine.abs(GameEngine.player.posX - posX) <= 40960 && GameEngine.player.posY < posY) {
                    // Player passed above -- release
                    params[51] = 0;
                    GameEngine.paused = false;
                    GameEngine.cameraLocked = false;
                    GameEngine.hintState = -1;
                    return;
                }
                triggerRangeX = 15;
                releaseRangeY = 30;
                releaseRangeX = 40;
                triggerRangeY = 80;
            } else {
                releaseRangeY = 0;
                releaseRangeX = 0;
                triggerRangeY = 0;
                triggerRangeX = 0;
            }
            // Entering the lock box pauses GameEngine, starts hint animation 29 with a delay of 5,
            // and records this actor as anchorActor.
            if (GameEngine.abs(GameEngine.player.posX - posX) <= triggerRangeX << 8 && GameEngine.abs(GameEngine.player.posY - posY) <= triggerRangeY << 8) {
                GameEngine.paused = true;
                GameEngine.cameraLocked = false;
                GameEngine.hintDelay = 5;
                GameEngine.hintSprite.playAnimation(29, -1);
                GameEngine.hintState = 1;
                anchorActor = this;
            } else if (anchorActor == this) {
                GameEngine.paused = false;
                GameEngine.cameraLocked = false;
                GameEngine.hintState = -1;
            }
            // Setting params[51] to 0 ends patrolling for good, so the full state machine runs
            // from the next tick.
            if (GameEngine.abs(GameEngine.player.posX - posX) <= releaseRangeX << 8 && GameEngine.abs(GameEngine.player.posY - posY) <= releaseRangeY << 8) {
                params[51] = 0;
                GameEngine.paused = false;
                GameEngine.cameraLocked = false;
                GameEngine.hintState = -1;
            }
            return;
        }
        // Mode 10 leaves the actor inert after the effect update above.
        if (params[51] == 10) {
            return;
        }

        attacking = false;

        if (flinchTimer2 > 0) {
            flinchTimer2 -= GameEngine.frameDelta;
        }
        // attackTimer runs down every tick and can go negative; cases 1 and 4 allow an attack only
        // once it is below 0.
        attackTimer -= GameEngine.frameDelta;
        boolean couldMove;
        // couldMove records whether the start position was passable; the undo logic and
        // clampPosition rely on the old spot only when it was.
        if (!canMoveTo(prevX, prevY)) {
            couldMove = false;
        } else {
            couldMove = true;
        }
        // Calls releaseSlot when screenX is below -1, or above 321 while spawnSlot is not 0.
        if (screenX < -1 || (screenX > 321 && spawnSlot != 0)) {
            releaseSlot();
        }

        // animDone is read once before the switch, so a state entered this tick still sees the
        // previous animation's done flag.
        boolean animDone = sprite.isDone();
        if (!animLocked) {
            if (state != 13) {
                // Velocity is per 1024 frame-time units: velX 2048 with frameDelta 50 moves 100
                // sub-units. State 13 adds its velocity once per tick instead, matching the
                // per-frame steps it computes.
                posX += (velX * GameEngine.frameDelta) >> 10;
                posY += (velY * GameEngine.frameDelta) >> 10;
            } else {
                posX += velX;
                posY += velY;
            }
            driftX = 0;

            // Undo movement that ends up on a blocked spot
            if (couldMove && state != 36 && state != 37 && GameEngine.currentWave != -1
                    && posX > GameEngine.zoneLeft && posX < GameEngine.zoneRight
                    && (!canMoveTo(posX, posY) || isBlocked(posX, posY, false))) {
                if (!canMoveTo(posX, prevY) || isBlocked(posX, prevY, false)) {
                    // Before undoing a blocked horizontal move, an actor with no vertical speed
                    // steps 2 units (512 sub-units) down if that spot is open, which lets it edge
                    // around the obstacle.
                    if (velY == 0 && !isFrozen && canMoveTo(prevX, posY + 512) && !isBlocked(prevX, posY + 512, false)) {
                        posY += 512;
                    }
                    posX = prevX;
                }
                if (!canMoveTo(prevX, posY) || isBlocked(prevX, posY, false)) {
                    posY = prevY;
                }
                // When the actor is fully stuck and params[42] is 1, it clears params[42] and
                // falls back to setSimpleAction with a 2000 delay.
                if (posX == prevX && posY == prevY && params[42] == 1) {
                    params[42] = 0;
                    setSimpleAction();
                    timer = 2000;
                }
                // A kind 18 actor stopped horizontally picks params[42] again from its horizontal
                // gap to the player. A gap above 0 up to 60 units gives 0, up to 150 gives 1, up
                // to 200 gives 2, and a larger gap leaves it unchanged. A gap of 100 units (25600)
                // gives 1, which runs setSimpleAction with a 1000 delay.
                if (posX == prevX && GameEngine.absolute(posY - prevY) <= 512 && params[45] == 18 && !isBlocked(posX, posY, false)) {
                    if (GameEngine.abs(posX - GameEngine.player.posX) <= 15360 && GameEngine.abs(posX - GameEngine.player.posX) > 0) {
                        params[42] = 0;
                    } else if (GameEngine.abs(posX - GameEngine.player.posX) <= 38400 && GameEngine.abs(posX - GameEngine.player.posX) > 15360) {
                        params[42] = 1;
                    } else if (GameEngine.abs(posX - GameEngine.player.posX) <= 51200 && GameEngine.abs(posX - GameEngine.player.posX) > 38400) {
                        params[42] = 2;
                    }
                    if (params[42] == 1) {
                        setSimpleAction();
                        timer = 1000;
                    }
                }
            }
        }

        // Only states 33, 1, 4 and 0 ask decideNextAction for a new plan, only once timer has run
        // out, and not while isFrozen.
        if (timer <= 0) {
            if ((state == 33 || state == 1 || state == 4 || state == 0) && !isFrozen) {
                decideNextAction();
            }
        } else {
            timer -= GameEngine.frameDelta;
        }

        // Adding 128 before >> 8 rounds sub-units to the nearest whole unit; 1407 becomes 6.
        onGround = GameEngine.isHazardTile((posX + 128) >> 8, (posY + 128) >> 8);
        if (flinchTimer > 0) {
            flinchTimer -= GameEngine.frameDelta;
        }
        if (cooldown2 > 0) {
            cooldown2 -= GameEngine.frameDelta;
        }
        // Facing is updated before the switch, so states that set velocity from facing use this
        // tick's direction.
        updateFacing();

        stateSwitch:
        switch (state) {
            // The checks below run in order, so a later setEnemyState overrides an earlier one in
            // the same tick; negative health while isFrozen ends in state 1.
            case 0:
                if (health < 0) {
                    attacking = true;
                    scanEnemies();
                    setEnemyState(22);
                }
                if (angle > 0) {
                    setEnemyState(20);
                }
                if (health >= 0) {
                    faceHero();
                }
                if (isFrozen) {
                    if (timer <= 0 && params[45] == 21) {
                        timer = 500;
                    }
                    setEnemyState(1);
                }
                break;

            case 1:
                // onGround actors attack once within the distanceSq limit of 1600 on rounded
                // whole-unit positions, but only after timer has expired.
                if (onGround && GameEngine.distanceSq((posX + 128) >> 8, (posY + 128) >> 8,
                        (GameEngine.player.posX + 128) >> 8, (GameEngine.player.posY + 128) >> 8) <= 1600 && timer <= 0) {
                    setEnemyState(26);
                    break;
                }
                if (isFrozen) {
                    // 15360 is 60 units. When its timer is up, a frozen kind 21 actor sometimes
                    // returns to state 0 instead of attacking, and state 0 then sets timer to 500.
                    if (GameEngine.absolute(posX - GameEngine.player.posX) <= 15360) {
                        if (timer <= 0 && params[45] == 21 && GameEngine.random(0, 99) < 40) {
                            faceHero();
                            setEnemyState(0);
                            break;
                        }
                        faceHero();
                        setEnemyState(26);
                        break;
                    }
                    if (!isInRange()) {
                        chasePlayer();
                    }
                    break;
                }
                if (airborne) {
                    // Airborne actors attack on attackTimer and a 60-unit distance only; otherwise
                    // they always chase.
                    if (attackTimer < 0 && distance(posX, posY, GameEngine.player.posX, GameEngine.player.posY) <= 15360) {
                        attackTimer = attackInterval;
                        faceHero();
                        setEnemyState(26);
                        break;
                    }
                    chasePlayer();
                    break;
                }
                // The timer reloads even when the 50 percent roll fails, so a missed roll still
                // waits a full attackInterval. Kind 23 always uses animation 7, and kind 25 uses 5
                // on half of its attacks.
                if (attackTimer < 0 && distance(posX, posY, GameEngine.player.posX, GameEngine.player.posY) <= 15360) {
                    attackTimer = attackInterval;
                    faceHero();
                    if (params[45] == 23) {
                        if (GameEngine.random(0, 99) < 50) {
                            attacking = true;
                            setAnimation(7);
                            setEnemyState(26);
                        }
                        break;
                    }
                    if (GameEngine.random(0, 99) < 50) {
                        attacking = true;
                        if (params[45] == 25 && GameEngine.random(0, 99) < 50) {
                            setAnimation(5);
                        } else {
                            setAnimation(7);
                        }
                        setEnemyState(26);
                    }
                    break;
                }
                if (state != 13 && state != 15 && state != 16) {
                    if (!isInRange()) {
                        chasePlayer();
                        break;
                    }
                    setSimpleAction();
                }
                break;

            case 2: {
                // Dashes at twice params[29] relative to the owner. The range starts at 40 units
                // (10240) and is 120 units for attackPhase 1; any other phase breaks out of the
                // whole state switch.
                int range = 10240;
                if (timer < 0) {
                    setEnemyState(0);
                    break;
                }
                switch (attackPhase) {
                    case 0:
                        break;
                    case 1:
                        range = 30720;
                        break;
                    default:
                        break stateSwitch;
                }
                // Facing right stops once posX passes owner.posX + range. Facing left stops below
                // owner.posX + 320 units - range, so phase 1 stops 81920 - 30720 = 51200 sub-units
                // past the owner.
                if (facing == 1) {
                    velX = params[29] * 200 / 100;
                    if (posX > range + GameEngine.owner.posX) {
                        setEnemyState(0);
                    }
                } else {
                    velX = -(params[29] * 200 / 100);
                    if (posX < GameEngine.owner.posX + 81920 - range) {
                        setEnemyState(0);
                    }
                }
            }
            break;

            case 3:
                // Once screenX exceeds 320 the actor sets its type to -1, as case 25 does at the
                // end of dying.
                centerOnTile();
                if (screenX > 320) {
                    type = -1;
                }
                break;

            case 4:
                // Same attack gate as state 1, but with an 80 percent roll; kind 25 uses animation
                // 6 here.
                if (attackTimer < 0 && distance(posX, posY, GameEngine.player.posX, GameEngine.player.posY) <= 15360) {
                    attackTimer = attackInterval;
                    faceHero();
                    if (params[45] == 23) {
                        if (GameEngine.random(0, 99) < 80) {
                            attacking = true;
                            setAnimation(7);
                            setEnemyState(26);
                        }
                        break;
                    }
                    if (GameEngine.random(0, 99) < 80) {
                        attacking = true;
                        if (params[45] == 25 && GameEngine.random(0, 99) < 50) {
                            setAnimation(6);
                        } else {
                            setAnimation(7);
                        }
                        setEnemyState(26);
                    }
                    break;
                }
                // A vertical gap of 15 units (3840) or more sends the actor to state 11 to line up
                // with the player's row.
                if (GameEngine.abs(posY - GameEngine.player.posY) >= 3840) {
                    setEnemyState(11);
                    break;
                }
                if (13 != state) {
                    updateMovement();
                }
                break;

            case 5:
                if (timer <= 0) {
                    decideNextAction();
                }
                break;

            case 6:
                // The hurt state ends when the animation finishes or after 6000 frame-time units;
                // isSpecialState can cut it short earlier.
                stateTimer += GameEngine.frameDelta;
                if (!animDone && stateTimer <= 6000) {
                    if (isSpecialState()) {
                        if (flinchTimer > 0) {
                            setEnemyState(31);
                        } else {
                            decideNextAction();
                        }
                    }
                    driftX = hurtDrift;
                    break;
                }
                stateTimer = 0;
                // Kind 25 at 30 percent health or less enters state 49 once. params[73] set to 1
                // marks this, and later hits then deal more damage. With maxHealth 100 the
                // threshold is 30.
                if (params[45] == 25 && params[73] == 0 && health <= maxHealth * 3 / 10) {
                    params[73] = 1;
                    setEnemyState(49);
                } else if (flinchTimer > 0) {
                    setEnemyState(31);
                } else if (angle > 0) {
                    setEnemyState(20);
                } else {
                    setEnemyState(0);
                    timer = 1000;
                }
                clearFlag();
                break;

            case 7: {
                // Animations 12, 117 and 42 push the actor backward with 100 units of drift.
                if (sprite.getAnimation() == 12 || sprite.getAnimation() == 117 || sprite.getAnimation() == 42) {
                    driftX = ((facing == 1) ? -1 : 1) * 100;
                }
                // Knock down other enemies caught by this one
                int[] bodyBox = getBodyBox();
                Actor other = firstActive;
                while (other != null) {
                    if (other.type == 45 && other != this && !other.disabled && !other.isRemoved) {
                        if (other.state != 7 && other.state != 22 && other.state != 25 && other.state != 6 && other.state != 21
                                && GameEngine.abs(posY - other.posY) < 8960 && rectsOverlap(bodyBox, other.getBodyBox())) {
                            if (other.params[45] == 20) {
                                other.knockDown(0, other.getHitDirection(), 3);
                            } else {
                                other.knockDown(10, other.getHitDirection(), 3);
                            }
                        }
                    }
                    other = other.nextActive;
                }
                stateTimer += GameEngine.frameDelta;
                if (!animDone && stateTimer <= 6000) {
                    // Before frame 7 of the listed fall animations, params[72] sets vertical
                    // velocity; kinds 22 and 25 use animations 19 and 30 instead.
                    if (sprite.getFrame() < 7) {
                        if (params[45] == 22 || params[45] == 25) {
                            if (sprite.getAnimation() == 19 || sprite.getAnimation() == 30) {
                                velY = params[72];
                            }
                        } else if (sprite.getAnimation() == 12 || sprite.getAnimation() == 117 || sprite.getAnimation() == 13) {
                            velY = params[72];
                        }
                    }
                    break;
                }
                stateTimer = 0;
                // Kinds 22 and 25 that land within 130 x 30 units of the player go straight into
                // the state 28 counter hit.
                if ((params[45] == 22 || params[45] == 25) && GameEngine.abs(posX - GameEngine.player.posX) < 33280
                        && GameEngine.abs(posY - GameEngine.player.posY) < 7680) {
                    setEnemyState(28);
                    resetSteering();
                } else if (params[45] == 20) {
                    // Kind 20 gives up the camera focus if it owned it, and moves its params[2]
                    // slot to 2 through mapStateToSlot before getting up.
                    if (controlsFocus) {
                        GameEngine.focusTarget = -1;
                        GameEngine.focusTimer = 0;
                        GameEngine.focusActive = false;
                        controlsFocus = false;
                    }
                    attackCount = 2;
                    params[2] = 2;
                    mapStateToSlot(params[2]);
                    setEnemyState(21);
                } else {
                    setEnemyState(21);
                }
            }
            break;

            case 8:
                // Steps back with 20 units of drift and copies it into velX. After each pass of
                // the animation, a roll below 30 out of 0 to 100 starts a heavy hit (params[47]
                // 2); otherwise the actor idles.
                driftX = ((facing == 1) ? -1 : 1) * 20;
                velX = driftX << 8;
                if (animDone) {
                    holdTimer++;
                    if (GameEngine.random(0, 100) < 30) {
                        params[47] = 2;
                        faceHero();
                        attacking = true;
                        setAnimation(7);
                        setEnemyState(26);
                        break;
                    }
                    setEnemyState(0);
                }
                break;

            case 10:
                // Sinks 8 units per tick from frame 2, and moves to the removal state once screenY
                // passes 325.
                if (sprite.getFrame() >= 2) {
                    posY += 2048;
                }
                if (screenY > 325) {
                    scanEnemies();
                    setEnemyState(25);
                }
                break;

            case 11: {
                // A held spawn slot is released first, and the state waits a tick before moving.
                if (spawnSlot != -1) {
                    releaseSlot();
                    break;
                }
                if ((onGround && params[45] == 17) || isFrozen || airborne) {
                    setEnemyState(1);
                    break;
                }
                // Each time timer runs out, the actor stops and restarts walking animation 2, then
                // waits 3000 again.
                if (timer <= 0) {
                    stopMoving();
                    playAnimation(2, -1);
                    timer = 3000;
                }
                // While pendingTargets is positive, pickTarget may hand this actor a slot, and
                // getting one ends repositioning.
                if (pendingTargets > 0) {
                    pickTarget();
                    if (spawnSlot != -1) {
                        decideNextAction();
                        break;
                    }
                }
                boolean moving;
                // Moves at params[29] toward targetX and targetY with a 20-unit dead zone (5120)
                // on each axis; inside both dead zones, moving stays false.
                if (posY < targetY - 5120) {
                    velY = params[29];
                    moving = true;
                } else if (posY > targetY + 5120) {
                    velY = -params[29];
                    moving = true;
                } else {
                    moving = false;
                }
                if (posX < targetX - 5120) {
                    velX = params[29];
                    if (sprite.getAnimation() != 2) {
                        restartAnimation(2, -1);
                    }
                    moving = true;
                } else if (posX > targetX + 5120) {
                    velX = -params[29];
                    if (sprite.getAnimation() != 2) {
                        restartAnimation(2, -1);
                    }
                    moving = true;
                }
                if (!moving) {
                    faceHero();
                    // Plain enemies that arrive enter state 17 with timer 0, so after that
                    // animation state 0 can call decideNextAction on the next tick.
                    if (params[45] != 22 && params[45] != 25 && params[45] != 20 && params[45] != 23
                            && !onGround && !isFrozen && !airborne) {
                        setEnemyState(17);
                        timer = 0;
                    }
                }
            }
            break;

            case 12:
                // Moves away from the player at 60 units per 1024 frame-time units until the
                // animation ends.
                if (posX > GameEngine.player.posX) {
                    velX = 15360;
                } else {
                    velX = -15360;
                }
                if (animDone) {
                    resetSteering();
                    decideNextAction();
                }
                break;

            case 13: {
                int frameCount = sprite.getFrameCount();
                int frame = sprite.getFrame();
                velX = 0;
                velY = 0;
                // Splits the remaining gap evenly over the frames left. A gap of 1000 sub-units
                // with 4 frames to go gives 250 per tick, added unscaled in the movement step, so
                // the actor reaches the target as the animation ends. Integer division drops any
                // remainder.
                if (frame < frameCount) {
                    velX = (targetX - posX) / (frameCount - frame);
                    velY = (targetY - posY) / (frameCount - frame);
                }
                if (animDone) {
                    // params[47] 2 marks the following attack as heavy, which doubles damage and
                    // skips the guard check in state 26.
                    params[47] = 2;
                    faceHero();
                    attacking = true;
                    setAnimation(7);
                    setEnemyState(26);
                }
            }
            break;

            case 14:
                if (animDone) {
                    attacking = true;
                    setEnemyState(0);
                }
                break;

            case 15:
                // Snaps to the target once settleTicks passes 20; it counts ticks, not frame time.
                if (settleTicks++ > 20) {
                    posX = targetX;
                    posY = targetY;
                    setEnemyState(16);
                }
                break;

            case 16:
                if (animDone) {
                    faceHero();
                    // With canRetreat set the actor returns to idle; otherwise it opens a combo at
                    // step 0 with animation 5.
                    if (canRetreat) {
                        attacking = false;
                        setEnemyState(0);
                    } else {
                        params[47] = 0;
                        attacking = true;
                        setAnimation(5);
                        setEnemyState(26);
                    }
                }
                break;

            case 17:
                if (animDone) {
                    setEnemyState(0);
                    timer = 0;
                }
                break;

            case 18:
                // timer also falls in the shared step before the switch, so in this state it drops
                // by two frame deltas per tick.
                timer -= GameEngine.frameDelta;
                if (timer <= 0) {
                    setEnemyState(0);
                }
                break;

            case 19:
                posY += 2560;
                centerOnTile();
                if (screenY > 325) {
                    scanEnemies();
                    setEnemyState(25);
                }
                break;

            case 21:
                if (animDone) {
                    decideNextAction();
                    setIdleState();
                    clearFlag();
                } else if (sprite.getFrame() >= 5 && sprite.getFrame() <= 7) {
                    driftX = ((facing == 1) ? 1 : -1) * 175;
                }
                break;

            case 22:
            case 23: {
                // Health is held at 0 for the whole death sequence.
                health = 0;
                if (params[45] == 25) {
                    scanEnemies();
                    setEnemyState(25);
                    break;
                }
                boolean playDeath;
                // Animations in this list are kept. Any other current animation is replaced by a
                // death animation chosen below, so a chosen animation that appears in the list is
                // not replaced on later ticks.
                switch (sprite.getAnimation()) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 88:
                    case 102:
                    case 103:
                    case 109:
                    case 117:
                        playDeath = false;
                        break;
                    case 39:
                        playDeath = (params[45] != 25);
                        break;
                    default:
                        playDeath = true;
                        break;
                }
                if (playDeath) {
                    attacking = true;
                    int deathAnim;
                    if (onGround) {
                        deathAnim = 56;
                        setAnimation(deathAnim);
                    } else if (isFrozen) {
                        deathAnim = 88;
                        setAnimation(deathAnim);
                    } else if (airborne) {
                        deathAnim = 102;
                        setAnimation(deathAnim);
                    } else if (params[45] == 25) {
                        deathAnim = 39;
                        setAnimation(deathAnim);
                    } else if (canCharge && params[45] != 22) {
                        setAnimation(GameEngine.random(0, 99) < 50 ? 13 : 117);
                    } else {
                        // Plain type 45 enemies pick from a roll of 0 to 150: below 50 gives 109,
                        // below 100 gives 13, and the rest give 117. Kind 22 always uses 13.
                        if (this != null && type == 45) {
                            if (params[45] != 22) {
                                int roll = GameEngine.random(0, 150);
                                deathAnim = (roll < 50) ? 109 : ((roll < 100) ? 13 : 117);
                            } else {
                                deathAnim = 13;
                            }
                        } else {
                            deathAnim = 13;
                        }
                        setAnimation(deathAnim);
                    }
                    driftX = 0;
                }
                // Animations 13 and 117 slide back with 150 units of drift; other animations have
                // no drift before frame 7.
                if (sprite.getAnimation() == 13 || sprite.getAnimation() == 117) {
                    driftX = ((facing == 1) ? -1 : 1) * 150;
                } else if (sprite.getFrame() < 7) {
                    driftX = 0;
                }
                // Animation 56 sinks 8 units per tick until it leaves the screen. Other deaths
                // move to state 25 when the animation ends, or at once for state 23.
                if (sprite.getAnimation() == 56) {
                    posY += 2048;
                    if (screenY > 325) {
                        scanEnemies();
                        setEnemyState(25);
                    }
                } else if (animDone || state == 23) {
                    scanEnemies();
                    setEnemyState(25);
                }
                if (animDone) {
                    velY = 0;
                } else if (params[45] == 22 || params[45] == 25) {
                    if (sprite.getAnimation() == 19 || sprite.getAnimation() == 30) {
                        velY = params[72];
                    }
                } else if (sprite.getAnimation() == 12 || sprite.getAnimation() == 117 || sprite.getAnimation() == 13) {
                    velY = params[72];
                }
            }
            break;

            case 24: {
                // fallSpeed 400 is applied by the drift step at the end of the tick. The floor is
                // layer 1's height plus groundOffset, in sub-units.
                fallSpeed = 400;
                int floorY = (SoundManager.getLayerHeight(1) + GameEngine.groundOffset) << 8;
                if (posY > floorY) {
                    setEnemyState(25);
                }
            }
            break;

            case 25:
                // Removal waits for both the animation and deathDelay. Type -1 then marks the
                // actor finished, and a boss clears bossActor.
                if (animDone && deathDelay <= 0) {
                    releaseSlot();
                    if (this == bossActor) {
                        bossActor = null;
                    }
                    type = -1;
                }
                deathDelay -= GameEngine.frameDelta;
                break;

            case 26:
                // Normal mode handles guarding, combos and the early exit. onGround, isFrozen and
                // airborne actors use the shorter path after this block.
                if (!onGround && !isFrozen && !airborne) {
                    // Gives up when the player is more than 100 units away, timer has expired or
                    // animation 1 is showing; kind 23 keeps attacking.
                    if ((distance(posX, posY, GameEngine.player.posX, GameEngine.player.posY) > 25600 || timer <= 0 || sprite.getAnimation() == 1)
                            && !onGround && !isFrozen && params[45] != 23) {
                        timer = 0;
                        setEnemyState(0);
                    }
                    if (attackRange != sprite.getFrame() && rectsOverlap(getAttackBox(), GameEngine.player.getBodyBox()) && isWithinVerticalRange()) {
                        boolean heavy;
                        // params[47] 2 or 3 is a heavy hit. Any other step also clears attackMode,
                        // which stops step 0 from leading to state 15.
                        switch (params[47]) {
                            case 2:
                            case 3:
                                heavy = true;
                                break;
                            default:
                                attackMode = 0;
                                heavy = false;
                                break;
                        }
                        if (GameEngine.player.health > 0) {
                            boolean guarded = false;
                            if (!heavy) {
                                Actor player = GameEngine.player;
                                boolean canBeGuarded;
                                if (type == 45) {
                                    switch (params[45]) {
                                        case 22:
                                        case 25:
                                            canBeGuarded = false;
                                            break;
                                        default:
                                            canBeGuarded = true;
                                            break;
                                    }
                                } else {
                                    canBeGuarded = true;
                                }
                                // The hero may guard a normal hit when facing this enemy
                                if (canBeGuarded && (player.state == 0 || player.state == 1)
                                        && ((player.posX - posX > 0) ? 1 : 0) == ((player.facing == 0) ? 1 : 0)) {
                                    int roll = GameEngine.random(0, 100);
                                    new StringBuffer().append("hero guard:").append(roll);
                                    if (roll < 80) {
                                        guarded = true;
                                    }
                                }
                            }
                            if (guarded) {
                                GameEngine.player.setState(17);
                                setEnemyState(14);
                            } else {
                                // Damage is params[23], doubled for steps 2 and 3 and raised by
                                // half when params[73] is 1, so 5 becomes 10 and then 15.
                                // Knockback is 20 in the facing direction.
                                int damage = params[23] * ((params[47] != 2 && params[47] != 3) ? 1 : 2);
                                moveToward(params[73] == 1 ? (damage * 3) >> 1 : damage, ((facing == 1) ? 1 : -1) * 20, heavy);
                            }
                        }
                    }
                    if (animDone) {
                        // Step 0 goes to step 1 through state 4, or to state 15 when attackMode is
                        // positive. Step 1 goes to step 2 except for kinds 22 and 25, and steps 2
                        // and 3 end the combo. Kind 23 ends after step 0.
                        switch (params[47]) {
                            case 0:
                                if (attackMode <= 0) {
                                    if (params[45] == 23) {
                                        params[47] = -1;
                                        setEnemyState(0);
                                    } else {
                                        params[47] = 1;
                                        setEnemyState(4);
                                    }
                                } else {
                                    setEnemyState(15);
                                }
                                break;
                            case 1:
                                if (params[45] == 22 || params[45] == 25) {
                                    params[47] = -1;
                                    setEnemyState(0);
                                    decideNextAction();
                                } else {
                                    params[47] = 2;
                                    setEnemyState(4);
                                }
                                break;
                            case 2:
                            case 3:
                                params[47] = -1;
                                setEnemyState(0);
                                decideNextAction();
                                break;
                            default:
                                setEnemyState(0);
                                break;
                        }
                        // params[37] is reset from params[25] whenever an attack animation ends.
                        params[37] = params[25];
                    }
                    break;
                }
                // Hits in the special modes use the same damage but are never guarded and never
                // heavy.
                if (attackRange != sprite.getFrame() && rectsOverlap(getAttackBox(), GameEngine.player.getBodyBox())) {
                    int damage = params[23] * ((params[47] != 2 && params[47] != 3) ? 1 : 2);
                    if (params[73] == 1) {
                        damage = (damage * 3) >> 1;
                    }
                    moveToward(damage, ((facing == 1) ? 1 : -1) * 20, false);
                }
                if (animDone) {
                    setEnemyState(0);
                    decideNextAction();
                }
                break;

            case 27:
                updateSpecial();
                break;

            case 28:
                if (rectsOverlap(getAttackBox(), GameEngine.player.getBodyBox()) && isWithinVerticalRange()) {
                    // Counter hit after a knockdown: fixed damage 3, or 4 once params[73] is set,
                    // and always heavy.
                    int damage = params[73] == 1 ? 4 : 3;
                    moveToward(damage, ((facing == 1) ? 1 : -1) * 20, true);
                }
                if (animDone) {
                    decideNextAction();
                }
                break;

            case 29:
                // Runs at twice params[29] toward the player until within 100 units (25600). It
                // then jump kicks in state 30, unless the player is invulnerable, in which case it
                // idles.
                if (posX < GameEngine.player.posX) {
                    facing = 1;
                    if (GameEngine.player.posX - posX < 25600) {
                        new StringBuffer().append("Jump Kicking! ").append((GameEngine.player.posX - posX + 128) >> 8);
                        if (!GameEngine.player.isInvulnerable()) {
                            resetSteering();
                            setEnemyState(30);
                        } else {
                            setEnemyState(0);
                        }
                    } else {
                        new StringBuffer().append("run to Kicking!").append((GameEngine.player.posX - posX + 128) >> 8);
                        velX = params[29] * 200 / 100;
                    }
                } else {
                    facing = 0;
                    if (posX - GameEngine.player.posX < 25600) {
                        if (!GameEngine.player.isInvulnerable()) {
                            resetSteering();
                            setEnemyState(30);
                        } else {
                            setEnemyState(0);
                        }
                    } else {
                        velX = -(params[29] * 200 / 100);
                    }
                }
                break;

            case 30: {
                velX = 0;
                velY = 0;
                int firstFrame;
                int lastFrame;
                // Movement runs only strictly between these frames and not while the player is in
                // state 9: kind 22 uses frames 13 to 19, kind 25 uses 1 to 19, and others use 5 to
                // 12.
                if (params[45] == 22) {
                    firstFrame = 12;
                    lastFrame = 20;
                } else if (params[45] == 25) {
                    lastFrame = 20;
                    firstFrame = 0;
                } else {
                    firstFrame = 4;
                    lastFrame = 13;
                }
                if (sprite.getFrame() > firstFrame && sprite.getFrame() < lastFrame && 9 != GameEngine.player.state) {
                    if (params[45] != 22 && params[45] != 25) {
                        if (posX < GameEngine.player.posX) {
                            velX = params[29] * 200 / 100;
                        } else {
                            velX = -(params[29] * 200 / 100);
                        }
                    } else {
                        // Kinds 22 and 25 home in on targetX2B and targetY2B at params[29]
                        // horizontally and half that vertically. They snap to the target when
                        // within half speed, so params[29] 1024 snaps within 512 sub-units.
                        if (posX < targetX2B) {
                            velX = params[29] * 100 / 100;
                        } else {
                            velX = -(params[29] * 100 / 100);
                        }
                        if (GameEngine.abs(posX - targetX2B) < params[29] * 50 / 100) {
                            posX = targetX2B;
                        }
                        if (posY < targetY2B) {
                            velY = params[29] * 50 / 100;
                        } else {
                            velY = -(params[29] * 50 / 100);
                        }
                        if (GameEngine.abs(posY - targetY2B) < params[29] * 50 / 100) {
                            posY = targetY2B;
                        }
                    }
                }

                if (attackRange != sprite.getFrame() && rectsOverlap(getAttackBox(), GameEngine.player.getBodyBox()) && isWithinVerticalRange()) {
                    // Jump kick damage is double params[23], or triple once params[73] is 1.
                    int damage = (params[73] == 1) ? (params[23] * 3) : (params[23] << 1);
                    moveToward(damage, ((facing == 1) ? 1 : -1) * 20, true);
                }

                if (animDone) {
                    // Kind 22 is left open in state 31 with 4000 units of flinchTimer.
                    if (params[45] == 22) {
                        setEnemyState(31);
                        flinchTimer = 4000;
                    } else if (params[45] == 25) {
                        setEnemyState(0);
                    } else {
                        decideNextAction();
                    }
                }
            }
            break;

            case 31:
                if (animDone) {
                    decideNextAction();
                }
                break;

            case 32:
                if (attackRange != sprite.getFrame()) {
                    // Kind 18 spawns once per animation pass at frame 8, using spawnFrame 0 and -1
                    // as the once flag and counting spawnCount down. It replays animation 8 while
                    // spawnCount stays positive.
                    switch (params[45]) {
                        case 18:
                            if (sprite.getFrame() >= 8 && spawnFrame == 0) {
                                spawnFrame = -1;
                                spawnCount--;
                                spawnChild(200);
                            }
                            break;
                        default:
                            // Other kinds spawn on each even frame from 2 on. spawnFrame remembers
                            // the last frame used, so frames 2, 4 and 6 give three children.
                            if (sprite.getFrame() >= 2 && spawnFrame < sprite.getFrame() && sprite.getFrame() % 2 == 0) {
                                spawnFrame = sprite.getFrame();
                                spawnChild(200);
                            }
                            break;
                    }
                }
                if (animDone) {
                    if (params[45] == 18 && spawnCount > 0) {
                        attacking = true;
                        setAnimation(8);
                        spawnFrame = 0;
                    } else {
                        setIdleState();
                        decideNextAction();
                        params[37] = params[25];
                    }
                }
                break;

            case 33:
                updateSpecial();
                break;

            case 34:
                if (animDone) {
                    setEnemyState(18);
                }
                break;

            case 36:
                // Dashes at 400 units (102400) per 1024 frame-time units in the facing direction.
                velX = 102400 * ((facing == 1) ? 1 : -1);
                if (animDone) {
                    setEnemyState(0);
                }
                break;

            case 37:
                if (params[45] != 25) {
                    // Rises at 50 units per 1024 frame-time units, except for kind 25.
                    velY = -12800;
                }
                if (animDone) {
                    setEnemyState(0);
                }
                break;

            case 38: {
                // Unless forceFlagA is set, backs 3 units away when within 40 units of the player;
                // the step is undone if the new spot is not passable.
                if (!forceFlagA) {
                    int oldX = posX;
                    if (GameEngine.abs(posX - GameEngine.player.posX) < 10240) {
                        posX -= ((facing == 1) ? 1 : -1) * 768;
                    }
                    if (!canMoveTo(posX, posY)) {
                        posX = oldX;
                    }
                }
                if (!forceFlagB) {
                    int oldY = posY;
                    // Step toward the player's row without passing it
                    if (GameEngine.abs(posY - GameEngine.player.posY) > 0) {
                        if (posY - GameEngine.player.posY > 0) {
                            posY -= 512;
                            if (posY - GameEngine.player.posY < 0) {
                                posY = GameEngine.player.posY;
                            }
                        } else {
                            posY += 512;
                            if (posY - GameEngine.player.posY > 0) {
                                posY = GameEngine.player.posY;
                            }
                        }
                    }
                    if (!canMoveTo(posX, posY)) {
                        posY = oldY;
                    }
                    // lockedY keeps the result. With forceFlagB set it is not updated, and the
                    // next line still pins posY to the last stored row.
                    lockedY = posY;
                }
                posY = lockedY;
                // These read GameEngine's paused and cameraLocked, not the same-named static
                // fields of Actor. Once the pause ends, cameraLocked chooses the 40/35 state pair
                // and may play a scene; otherwise the 39/36 pair is used.
                if (!GameEngine.paused) {
                    if (GameEngine.cameraLocked) {
                        setEnemyState(40);
                        GameEngine.player.setState(35);
                        if (GameEngine.canSkip) {
                            if (GameEngine.cinematicMode) {
                                // cinematicMode picks altSceneId over sceneId.
                                GameEngine.playScene(GameEngine.altSceneId, true);
                            } else {
                                GameEngine.playScene(GameEngine.sceneId, true);
                            }
                        }
                    } else {
                        setEnemyState(39);
                        GameEngine.player.setState(36);
                    }
                }
            }
            break;

            case 39:
                posY = lockedY;
                if (rectsOverlap(getAttackBox(), GameEngine.player.getBodyBox()) && isWithinVerticalRange()) {
                    int damage = params[23] * ((params[47] != 2 && params[47] != 3) ? 1 : 2);
                    if (params[73] == 1) {
                        damage = (damage * 3) >> 1;
                    }
                    moveToward(damage, ((facing == 1) ? 1 : -1) * 20, false);
                }
                if (animDone) {
                    setEnemyState(0);
                }
                break;

            case 40:
                posY = lockedY;
                if (animDone) {
                    // timer counts up while the animation runs; the removal check runs only after
                    // the animation ends.
                    if (timer <= 0) {
                        scanEnemies();
                        setEnemyState(25);
                    }
                } else {
                    timer += GameEngine.frameDelta;
                    // Shakes and flashes the screen each tick unless the player is in state 35.
                    if (GameEngine.player.state != 35) {
                        GameEngine.shakeScreen(2, -1114112);
                        GameEngine.flashScreen(16, -16777216);
                    }
                }
                break;

            case 41:
                if (animDone) {
                    setEnemyState(0);
                }
                break;

            case 42:
                if (rectsOverlap(getAttackBox(), GameEngine.player.getBodyBox()) && isWithinVerticalRange()) {
                    // Fixed heavy damage 8, or 12 with params[73] set.
                    int damage = (params[73] == 1) ? 12 : 8;
                    moveToward(damage, ((facing == 1) ? 1 : -1) * 20, true);
                }
                if (animDone) {
                    setEnemyState(0);
                }
                break;

            case 43:
                if (animDone) {
                    setEnemyState(45);
                }
                break;

            case 44:
                if (animDone) {
                    setEnemyState(45);
                }
                break;

            case 45:
                timer -= GameEngine.frameDelta;
                if (timer <= 0) {
                    // A roll of 0 leads to state 43 and any other roll to 44; both return to 45
                    // when their animation ends.
                    if (GameEngine.random(0, 3) == 0) {
                        setEnemyState(43);
                    } else {
                        setEnemyState(44);
                    }
                }
                break;

            case 48:
                // holdTimer counts down here, and setState(0), not setEnemyState, ends the hold.
                holdTimer -= GameEngine.frameDelta;
                if (holdTimer < 0) {
                    setState(0);
                }
                break;

            case 49:
                if (animDone) {
                    attacking = true;
                    setEnemyState(0);
                }
                break;

            case 50:
                if (animDone) {
                    setEnemyState(51);
                }
                break;

            case 51:
                if (animDone) {
                    setEnemyState(0);
                }
                break;

            default:
                break;
        }
        // Drift and fall speeds are in whole units, shifted to sub-units and scaled by frame time:
        // driftX 100 with frameDelta 40 gives 100*256*40/1024 = 1000 sub-units. Both axes are
        // undone together if the result is not passable.
        int oldX = posX;
        int oldY = posY;
        posX += ((driftX << 8) * GameEngine.frameDelta) >> 10;
        posY += ((fallSpeed << 8) * GameEngine.frameDelta) >> 10;
        if (!canMoveTo(posX, posY)) {
            posX = oldX;
            posY = oldY;
        }
        // aiTimer feeds angle at 16 times its value per 1024 frame-time units, then drops by 12
        // per frame-time unit while angle is positive. Once angle is 0 or less, both reset to 0.
        angle += ((aiTimer << 4) * GameEngine.frameDelta) >> 10;
        if (angle > 0) {
            aiTimer -= ((GameEngine.frameDelta * 12288) >> 10);
        } else {
            aiTimer = 0;
            angle = 0;
        }
        // These steps run last and in this order, after the state has set this tick's position;
        // clampPosition receives couldMove from the start of the tick.
        separateFromNeighbour();
        clampPosition(couldMove);
        followLinked();
        updateDrift();
    }
}
