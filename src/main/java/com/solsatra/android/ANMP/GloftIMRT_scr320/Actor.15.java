/*
 * Game actors form a singly linked list headed by the static firstActor. The code shown here
 * drives one boss through health-based phases and numbered action states, steering it toward
 * targets and checking its attack and body boxes against the player. Action states chain in two
 * ways. Some move on to a fixed next state when their animation finishes. Others return to the
 * idle state 106, from where a static step table picks the next action after a cooldown. Box
 * queries share cached arrays per actor, and movement is undone axis by axis when the new position
 * is blocked.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor
        implements Updatable, Renderable {
    /**
     * Link to the following actor in the list that starts at firstActor; clampPosition walks this
     * chain.
     */
    Actor next;
    int uid;
    int type;
    int state;
    int posX;
    int posY;
    private int lastValue;
    private int moveTimer;
    int facing = 1;
    boolean isDead = false;
    boolean isRemoved = false;
    int angle = 0;
    /**
     * Per-actor integer slots read by index. For the boss, slot 2 holds the health percentage at
     * which it leaves, 7 and 8 the current move target, 9, 10 and 13 patrol coordinates, and 12
     * and 13 a fixed destination.
     */
    int[] params;
    boolean animLocked;
    int health;
    int maxHealth;
    Actor owner = null;
    int flags;
    /**
     * Cleared by updateBoss when the actor stored here is removed.
     */
    static Actor bossActor;
    private int targetId = -1847;
    /**
     * Slots 0 and 1 hold the last boxes for parts 0 and 1, keyed by position; slot 2 is scratch
     * space for every other part.
     */
    private int[][] boxCache = null;
    private boolean[] boxCacheValid = null;
    private int[] cacheX = null;
    private int[] cacheY = null;
    /**
     * Read in groups of three per lane, at index (lane + 2) * 3; the first entry is the troop
     * animation and the second the angle of its launch velocity.
     */
    private static int[] formationData;
    /**
     * Flat list of four-int steps; updateBoss walks it in groups of four and wraps back to step 0.
     */
    private static int[] sequenceTable;
    /**
     * Index of the current step in sequenceTable. It is static, so every actor running the
     * sequencer shares it.
     */
    private static int frameCounter;
    int[] bounds;
    private int prevX;
    private int prevY;
    private int animFrame = 0;
    static int lastId;
    private static int blockReason;
    private int depth;
    private int animTimer;
    private boolean awaitingNextStep;
    private boolean repeatSummon;
    private int retargetTimer;
    private static int collisionFlags = 0;
    /**
     * Any value of 100 or more is applied by updateBoss as an action on its next call and then
     * reset to -1.
     */
    private static int pendingState;
    private static int frameDelta;
    /**
     * Current boss phase (0 or 10 to 13), shared by all actors because it is static.
     */
    private static int currentState;
    private int blinkTimer;
    private static int callCount = 0;
    private int nextAttackTime;
    private int sequenceDelay;
    private static int stateCounter;
    static Actor firstActor = null;
    /**
     * Pairs of x and y at indices 2i and 2i+1; the summon in state 119 fills ten pairs, so it
     * needs at least 20 entries.
     */
    private static int[] spawnPositions;
    private int timer;
    static int idCounter = 1;
    private int velX;
    private int velY;
    private int attackers = 0;
    private int linkCount = 0;
    private int extraValue;
    private int invulnerableTimer;
    private int lane;
    boolean firing = false;
    int animId = -1;
    public static boolean isFrozen = false;
    public AnimatedSprite sprite = null;

    /**
     * The boss leaves when params[3] is a real value and health drops to the percentage in
     * params[2] or below. Example: with maxHealth 1000 and params[2] = 20, health 201 gives 20100
     * > 20000 and play goes on, while health 200 gives 20000, which fails the test and sends
     * control to the removal branch.
     */
    private void updateBoss() {
        int off;
        if ((this.params[3] == -1) || (this.params[3] == 65535) ||
                (this.health * 100 > this.params[2] * this.maxHealth)) {
            // Starts the death action once, unless the actor is already dying (103 or 104) or is
            // in state 0.
            if ((this.health <= 0) && (this.state != 103) && (this.state != 104)) {
                if (this.state != 0) {
                    setAction(103);
                }
            } else if (pendingState >= 100) {
                setAction(pendingState);
                pendingState = -1;
            } else {
                // Each timer counts down only while positive. A single large deltaTime can push a
                // timer below zero, and the <= 0 tests below allow for that.
                if (this.timer > 0) {
                    this.timer -= GameEngine.deltaTime;
                }
                if (this.retargetTimer > 0) {
                    this.retargetTimer -= GameEngine.deltaTime;
                }
                if (this.nextAttackTime > 0) {
                    this.nextAttackTime -= GameEngine.deltaTime;
                }
                if (this.moveTimer > 0) {
                    this.moveTimer -= GameEngine.deltaTime;
                }
                if (this.invulnerableTimer > 0) {
                    this.invulnerableTimer -= GameEngine.deltaTime;
                }
                // Phase comes from the health share. With maxHealth 1000 and health 500: 500 is
                // not above 660 but is above 450, so the phase is 12. Above 950 gives 10, 661 to
                // 950 gives 11, 451 to 660 gives 12, 1 to 450 gives 13, and 0 or less gives 0.
                if (this.health <= 0) {
                    off = 0;
                } else if (this.health <= this.maxHealth * 45 / 100) {
                    off = 13;
                } else if (this.health <= this.maxHealth * 66 / 100) {
                    off = 12;
                } else if (this.health <= this.maxHealth * 95 / 100) {
                    off = 11;
                } else {
                    off = 10;
                }
                // A phase change is skipped while dying, so the death sequence is not cut off.
                if ((off != currentState) && (this.state != 103) && (this.state != 104)) {
                    setPhase(off);
                }
                // Most states below move on only once the current animation reports that it has
                // finished.
                boolean f = this.sprite.isDone();
                if (this.state == 109) {
                    this.firing = true;
                } else {
                    this.firing = false;
                }
                boolean autoAdvance = false;
                label595:
                switch (this.state) {
                    case 102:
                        if (f) {
                            // The linked type-41 actor is triggered only once. Setting params[21]
                            // to 1 stops later passes through state 102 from triggering it again.
                            Actor follow = findFollowee(this.params[11]);
                            if ((follow != null) && (follow.type == 41) &&
                                    (follow.params[20] == 1) && (follow.params[21] == 0)) {
                                follow.setSubState(1);
                                follow.params[21] = 1;
                            }
                            setAction(106);
                            // The 7000 set here blocks the phase 10/12 re-entry test in state 106
                            // until it counts down.
                            this.invulnerableTimer = 7000;
                        }
                        break;
                    case 103:
                        if (f) {
                            setAction(104);
                        }
                        break;
                    case 104:
                        setPhase(0);
                        break;
                    case 105:
                        if (f) {
                            // The next action depends on the phase. Phases 10 and 12 go to 106 and
                            // phases 11 and 13 go to 114; in phase 0 the actor stays in 105.
                            clearFlag();
                            if ((currentState == 10) || (currentState == 12)) {
                                setAction(106);
                            } else if ((currentState == 11) || (currentState == 13)) {
                                setAction(114);
                            }
                        }
                        break;
                    case 118:
                    case 106: {
                        // In phases 10 and 12, once invulnerability has run out and the linked
                        // actor has at most one link, the boss goes back to action 102. The return
                        // skips the step sequencer for this frame.
                        boolean a = ((currentState == 10) || (currentState == 12)) &&
                                (this.invulnerableTimer <= 0);
                        int s;
                        if (a) {
                            Actor follow2 = findFollowee(this.params[11]);
                            s = (((follow2 != null) && (follow2.linkCount <= 1)) ? 1 : 0);
                        } else {
                            s = 0;
                        }
                        if (s != 0) {
                            setAction(102);
                            return;
                        } else if (this.moveTimer <= 0) {
                            this.awaitingNextStep = true;
                        } else if ((this.state == 106) && (this.nextAttackTime <= 0)) {
                            int x;
                            // Picks one of two patrol x values at random, or aims at the player in
                            // phases 11 and 13. The 3000 then replaces the travel time that
                            // setTarget worked out.
                            if (GameEngine.random(0, 2) == 0) {
                                x = this.params[9];
                            } else {
                                x = this.params[10];
                            }
                            int y = this.params[13];
                            if ((currentState == 11) || (currentState == 13)) {
                                x = GameEngine.player.posX;
                                y = GameEngine.player.posY;
                            }
                            setTarget(x, y, 118);
                            this.timer = 3000;
                        } else if ((this.state == 118) && (this.timer <= 0)) {
                            setAction(106);
                        } else if (this.state == 118) {
                            moveWithCollision(true);
                            if (this.retargetTimer <= 0) {
                                int savedTime = this.timer;
                                int x;
                                if (GameEngine.random(0, 2) == 0) {
                                    x = this.params[9];
                                } else {
                                    x = this.params[10];
                                }
                                int y = this.params[13];
                                if ((currentState == 11) || (currentState == 13)) {
                                    x = GameEngine.player.posX;
                                    y = GameEngine.player.posY;
                                }
                                setTarget(x, y, 118);
                                this.timer = savedTime;
                            }
                        }
                        break;
                    }
                    case 107:
                        moveWithCollision(false);
                        if (this.timer <= 0) {
                            setAction(117);
                        }
                        break;
                    case 108:
                        if (f) {
                            setTarget(this.params[12], this.params[13], 109);
                        }
                        break;
                    case 109:
                        // The boss re-aims every frame without restarting the animation, because
                        // setTarget reissues an action only when the state changes. When less than
                        // one frame of travel is left, it snaps exactly to the destination so it
                        // cannot overshoot.
                        setTarget(this.params[12], this.params[13], 109);
                        moveWithCollision(false);
                        if (this.timer <= GameEngine.deltaTime) {
                            this.posX = this.params[12];
                            this.posY = this.params[13];
                            setAction(110);
                        }
                        break;
                    case 110:
                        if (f) {
                            setAction(106);
                            // Sets a 3000 cooldown before the sequencer may pick the next step.
                            this.moveTimer = 3000;
                        }
                        break;
                    case 111:
                        if (f) {
                            // Spawns one troop in the lane stored on the boss. The troop starts
                            // 5120 above the boss, one depth layer ahead of it, and faces right
                            // only for a positive lane. Its velocity is the formation angle's
                            // cosine and sine scaled by 256.
                            int index = this.lane;
                            GameEngine.playSound(1, 23, false);
                            Actor troop = new Actor();
                            troop.owner = this;
                            troop.animId = troop.owner.animId;
                            troop.type = -10;
                            troop.params = new int[7];
                            troop.params[0] = 256;
                            int troopState = formationData[
                                    ((index + 2) * 3)];
                            troop.facing = ((index > 0) ? 1 : 0);
                            int sp = formationData[
                                    ((index + 2) * 3 + 1)];
                            troop.params[6] = 0;
                            troop.posX = this.posX;
                            troop.angle = 50;
                            troop.posY = (this.posY - 5120);
                            troop.depth = (this.depth + 1);
                            troop.params[4] = (GameEngine.cos(sp) * 256);
                            troop.params[5] =
                                    (GameEngine.sin(sp) * 256);
                            troop.health = 10;
                            troop.animFrame = troopState;
                            troop.resetState();
                            troop.setAnimation(troopState, -1);
                            troop.state = 9;
                            troop.centerOnTile();
                            insertIntoSlot(troop, 1);
                            // Lets the sequencer either repeat the summon or move to the follow-up
                            // action.
                            autoAdvance = true;
                        }
                        break;
                    case 112:
                        if (f) {
                            setTarget(GameEngine.player.posX, GameEngine.player.posY, 113);
                        }
                        break;
                    case 113:
                        // The charge runs through three animations: 26 winds up, 27 travels
                        // looping, and 28 plays once to finish.
                        int id = this.sprite.getSequenceIndex();
                        if (id == 26) {
                            if (f) {
                                faceHero();
                                setAnimation(27, -1);
                            }
                            // A hit counts when the attack box or the nearby-cell box overlaps the
                            // player's body box within vertical range. Setting sequenceDelay to 0
                            // makes the sequencer go straight to the follow-up action.
                            if (((rectsOverlap(getAttackBox(),
                                    GameEngine.player.getBodyBox())) && (isWithinVerticalRange())) ||
                                    ((rectsOverlap(getNearbyCells(),
                                            GameEngine.player.getBodyBox())) &&
                                            (isWithinVerticalRange()))) {
                                int dirx = (this.facing == 1)
                                        ? 1 : -1;
                                moveToward(40, 20 * dirx, true);
                                this.sequenceDelay = 0;
                                autoAdvance = true;
                                break label595;
                            }
                            break label595;
                        }
                        if (id == 27) {
                            moveWithCollision(true);
                            if (((rectsOverlap(getAttackBox(),
                                    GameEngine.player.getBodyBox())) && (isWithinVerticalRange())) ||
                                    ((rectsOverlap(getNearbyCells(),
                                            GameEngine.player.getBodyBox())) &&
                                            (isWithinVerticalRange()))) {
                                int dirx = (this.facing == 1)
                                        ? 1 : -1;
                                moveToward(40, 20 * dirx, true);
                                this.sequenceDelay = 0;
                                autoAdvance = true;
                            }
                            // The final animation starts once the boss is within 1280 of the
                            // target on both axes, or once the travel timer has run out.
                            if (((
                                    GameEngine.abs(this.posX - this.params[7])
                                            <= 1280)) &&
                                    ((GameEngine.abs(this.posY - this.params[8])
                                            <= 1280)) ||
                                    (this.timer <= 0)) {
                                setAnimation(28, 1);
                            }
                        }
                        if (id == 28) {
                            if (((rectsOverlap(getAttackBox(),
                                    GameEngine.player.getBodyBox())) && (isWithinVerticalRange())) ||
                                    ((rectsOverlap(getNearbyCells(),
                                            GameEngine.player.getBodyBox())) &&
                                            (isWithinVerticalRange()))) {
                                int dirx = (this.facing == 1)
                                        ? 1 : -1;
                                moveToward(40, 20 * dirx, true);
                                this.sequenceDelay = 0;
                                autoAdvance = true;
                            }
                            if (f) {
                                autoAdvance = true;
                            }
                        }
                        break;
                    case 114:
                        // Above 3000 of remaining cooldown, animation 36 gives way to looping 37
                        // and params[5] is cleared. Below that, 37 gives way to 38 played once,
                        // and when 38 ends the boss returns to 106 with params[5] set.
                        if (this.moveTimer <= 3000) {
                            if (this.sprite.getSequenceIndex() == 37) {
                                setAnimation(38, 1);
                            } else if (f) {
                                setAction(106);
                                this.params[5] = 1;
                            }
                        } else {
                            int id2 = this.sprite.getSequenceIndex();
                            if ((f) && (id2 == 36)) {
                                setAnimation(37, -1);
                                this.params[5] = 0;
                            }
                        }
                        break;
                    case 115:
                        if (f) {
                            clearFlag();
                            if ((currentState == 10) || (currentState == 12)) {
                                setAction(121);
                            } else if ((currentState == 11) || (currentState == 13)) {
                                setAction(116);
                            }
                        }
                        break;
                    case 117:
                    case 116: {
                        int[] ab = getAttackBox();
                        // A hit lands only when the player is not in state 2 or 4, is not
                        // blinking, and the attack box has nonzero width and height. A null player
                        // body box returns at once, which also skips the sequencer for this frame.
                        if ((ab != null) && (GameEngine.player.state != 2) && (GameEngine.player.state != 4) &&
                                (GameEngine.player.blinkTimer <= 0) && (hasPositiveArea(ab))) {
                            int[] bhp = GameEngine.player.getBodyBox();
                            if (bhp == null) {
                                return;
                            }
                            if ((rectsOverlap(bhp, ab)) && (isWithinVerticalRange())) {
                                int dirx = (this.facing == 1)
                                        ? 1 : -1;
                                moveToward(40, 20 * dirx, true);
                            }
                        }
                        if (f) {
                            setAction(106);
                            // Sets a 5000 cooldown before the next sequenced step.
                            this.moveTimer = 5000;
                        }
                        break;
                    }
                    case 120:
                        break;
                    case 119:
                        if (f) {
                            // The first position is 1024 above the player. Each other position is
                            // offset from it horizontally by ±5120 times random(1, 6) and
                            // vertically by ±2560 times random(0, 4), so several troops can share
                            // a spot.
                            for (int i = 0; i < 10; i++) {
                                if (i == 0) {
                                    spawnPositions[(i << 1)] = GameEngine.player.posX;
                                    spawnPositions[(i << 1) + 1] = (GameEngine.player.posY - 1024);
                                } else {
                                    spawnPositions[(i << 1)] =
                                            (spawnPositions[0] + (5120 *
                                                    ((GameEngine.random(0, 2) == 0) ? -1 : 1) *
                                                    GameEngine.random(1, 6)));
                                    spawnPositions[(i << 1) + 1] =
                                            (spawnPositions[1] +
                                                    (2560 * ((GameEngine.random(0, 2) == 0) ? -1 : 1) *
                                                            GameEngine.random(0, 4)));
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                Actor troop = spawnUnit(2, 38400, spawnPositions[(i << 1)],
                                        spawnPositions[((i << 1) + 1)], 10, false);
                                troop.sprite.play(21, -1);
                                troop.placeAt(0, spawnPositions[(i << 1)],
                                        spawnPositions[(i << 1) + 1]);
                                troop.setMode(2);
                                // Each troop gets its own start delay of 1000 plus random(4, 12)
                                // hundreds.
                                troop.timer = (1000 + GameEngine.random(4, 12) * 100);
                            }
                            autoAdvance = true;
                        }
                        break;
                    case 121:
                        if (f) {
                            setAction(106);
                        }
                        break;
                    case 122:
                        if (f) {
                            setAction(106);
                        }
                }

                // Each sequence step takes four entries: action, cooldown, repeat count, follow-up action.
                if ((this.moveTimer <= 0) && (this.awaitingNextStep)) {
                    if (sequenceTable != null) {
                        frameCounter += 1;
                        // Wraps to step 0 when the next step would start past the end. Example: a
                        // 12-entry table holds three steps, so frameCounter 2 becomes 3, 12 >= 12
                        // holds, and the index resets to 0.
                        if ((frameCounter << 2) >= sequenceTable.length) {
                            frameCounter = 0;
                        }
                        // The repeat count is loaded before the action starts. Timers are cleared
                        // so the new action begins from zero.
                        this.sequenceDelay = sequenceTable[(frameCounter << 2) + 2];
                        setAction(sequenceTable[frameCounter << 2]);
                        this.timer = 0;
                        this.nextAttackTime = 0;
                        this.moveTimer = 0;
                        this.awaitingNextStep = false;
                    }
                } else if ((autoAdvance) && (sequenceTable != null)) {
                    // Each completed action uses up one repeat. When none are left, the follow-up
                    // action plays and the step's cooldown starts; otherwise the step's own action
                    // restarts.
                    this.sequenceDelay -= 1;
                    if (this.sequenceDelay <= 0) {
                        setAction(sequenceTable[(frameCounter << 2) + 3]);
                        this.moveTimer = sequenceTable[(frameCounter << 2) + 1];
                        this.awaitingNextStep = true;
                    } else {
                        if ((this.state == 111) &&
                                ('o' == sequenceTable[frameCounter << 2])) {
                            this.repeatSummon = true;
                        }
                        setAction(sequenceTable[frameCounter << 2]);
                    }
                }
            }
        } else {
            // The removal branch runs once the health threshold is reached. It notifies the
            // engine, takes the boss out of play, resets the player's state, and reduces the
            // attacker and link counts that this boss added to the objective and to its linked
            // actor.
            GameEngine.queueEvent(100, this.params[4], this.params[3], -1, -1);
            this.isRemoved = true;
            if (bossActor == this) {
                bossActor = null;
            }
            GameEngine.player.setState(0);
            scanEnemies();
            Actor b = findByType(GameEngine.objectiveType);
            if (b != null) {
                b.attackers -= 1;
                Actor follow = findFollowee(this.targetId);
                if (follow != null) {
                    follow.linkCount -= 1;
                }
            }
        }
    }

    /**
     * Uses the same player-availability checks as the attack states, but tests the actor's own
     * body box. On overlap it moves to state 2 and passes its health to the player's requestState.
     */
    private void tryCapture() {
        int[] ab = getBodyBox();
        if ((ab != null) && (GameEngine.player.state != 2) && (GameEngine.player.state != 4) &&
                (GameEngine.player.blinkTimer <= 0) && (hasPositiveArea(ab))) {
            int[] bhp = GameEngine.player.getBodyBox();
            if ((bhp != null) && (rectsOverlap(bhp, ab))) {
                this.state = 2;
                GameEngine.player.requestState(this.health);
            }
        }
    }

    /**
     * Aims at (x, y) at a speed chosen by the action and sets timer to the travel time, which is
     * the larger of the two per-axis estimates. If atan2 throws, the angle stays 0. For action 113
     * the time is raised by half, so 2000 becomes 3000.
     */
    private void setTarget(int x, int y, int animState) {
        this.params[7] = x;
        this.params[8] = y;
        this.facing = ((x < this.posX) ? 0 : 1);
        // Action 118 is reissued even when it is already current, so every re-aim restarts it.
        // Other actions are reissued only when they differ from the current state.
        if ((animState == 118) || (animState != this.state)) {
            setAction(animState);
        }
        int speed = 10240;
        if (animState == 113) {
            speed = 76800;
        } else if (animState == 107) {
            speed = 25600;
        } else if (animState == 109) {
            speed = 38400;
        }
        int run = x - this.posX;
        int rise = y - this.posY;
        int degs = 0;
        try {
            degs = GameEngine.atan2(run, rise);
        } catch (Exception localException) {
        }
        this.velX = (GameEngine.fixedMul(speed, GameEngine.cos(degs)));
        this.velY = (GameEngine.fixedMul(speed, GameEngine.sin(degs)));
        int timey = 0;
        // With no velocity on either axis the timer stays 0, so the caller's timer check fires on
        // the next frame.
        if ((this.velX == 0) && (this.velY == 0)) {
            this.timer = 0;
        } else {
            this.timer = 0;
            if (this.velX != 0) {
                // Dividing the distance by the speed on each axis gives that axis's time; an axis
                // with zero speed adds nothing.
                this.timer = GameEngine.fixedToInt((run << 10) / this.velX);
            }
            if (this.velY != 0) {
                timey =
                        GameEngine.fixedToInt((rise << 10) / this.velY);
            }
        }
        this.timer =
                GameEngine.max(this.timer,
                        timey);
        if (animState == 113) {
            this.timer += (this.timer >> 1);
        }
        if (animState == 118) {
            this.retargetTimer = 1000;
        }
    }

    /**
     * Forwards to takeHit with 0 as the third argument. The callers in this file pass 40 and 20 in
     * the facing direction.
     */
    private void moveToward(int targetX, int targetY, boolean allowOverlap) {
        takeHit(targetX, targetY, 0, allowOverlap);
    }

    /**
     * Alive actors of types 23 and 49 to 51 qualify. Type 45 also qualifies unless one of its
     * params flags or state combinations excludes it. Among dead actors, only type 45 with a
     * positive angle still counts, and it returns before the self and isDead check.
     */
    private boolean isTargetable(Actor a) {
        if (a.health <= 0) {
            if ((a.type == 45) && (a.angle > 0)) {
                return true;
            }
            return false;
        }
        switch (a.type) {
            case 23:
            case 49:
            case 50:
            case 51:
                break;
            case 45:
                if (a.params[50] == 1) {
                    return false;
                }
                if (((a.params[45] == 22) || (a.params[45] == 25)) &&
                        ((a.state == 28) || (a.state == 70) || (a.state == 42))) {
                    return false;
                }
                if ((a.params[51] == 1) || (a.params[51] == 2)) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return (a != this) && (!a.isDead);
    }

    /**
     * Boxes are left, top, right, bottom. A zero or negative width or height counts as empty.
     */
    private static boolean hasPositiveArea(int[] b) {
        if (b[2] - b[0] <= 0) {
            return false;
        }
        if (b[3] - b[1] <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Parts 0 and 1 are cached by position alone, and a repeated position returns the stored array
     * unchanged. Any other part is rebuilt on every call into shared slot 2. The returned array
     * belongs to this actor and is overwritten by the next call for the same part.
     */
    private int[] computeBounds(int posX, int posY, int part, int animId, int frameIdx) {
        if (this.boxCacheValid == null) {
            this.boxCache = new int[3][];
            this.boxCacheValid = new boolean[2];
            this.cacheX = new int[2];
            this.cacheY = new int[2];
        }
        int[] bounds;
        if (part < 2) {
            if (this.boxCache[part] == null) {
                this.boxCache[part] = new int[4];
            }
            if ((this.boxCacheValid[part]) && (this.cacheX[part] == posX) &&
                    (this.cacheY[part] == posY)) {
                return this.boxCache[part];
            }
            bounds = this.boxCache[part];
            this.cacheX[part] = posX;
            this.cacheY[part] = posY;
            this.boxCacheValid[part] = true;
        } else {
            if (this.boxCache[2] == null) {
                this.boxCache[2] = new int[4];
            }
            bounds = this.boxCache[2];
        }
        callCount += 1;
        // Lifts the box by angle / 256, rounded to the nearest integer. Example: angle 640 gives
        // (640 + 128) >> 8 = 3, and angle 50 gives 0.
        int posY2 = posY - (this.angle + 128 >> 8);
        // Body boxes of most fixed-shape types are a constant 40 by 20 box around the position.
        // Types 20, 21, 23, 25 and 48 copy the sprite bounds instead, and any other type gets a
        // zero-size box.
        if ((part == 1) && (this.type != 43)) {
            switch (this.type) {
                case 45:
                    bounds[0] = -20;
                    bounds[1] = -10;
                    bounds[2] = 20;
                    bounds[3] = 10;
                    break;
                case 20:
                case 21:
                case 23:
                case 25:
                case 48:
                    System.arraycopy(getSpriteBounds(), 0, bounds, 0, bounds.length);
                    break;
                case 49:
                case 50:
                case 51:
                    bounds[0] = -20;
                    bounds[1] = -10;
                    bounds[2] = 20;
                    bounds[3] = 10;
                    break;
                case 44:
                    bounds[0] = -20;
                    bounds[1] = -10;
                    bounds[2] = 20;
                    bounds[3] = 10;
                    break;
                default:
                    bounds[0] = bounds[1] = bounds[2] = bounds[3] = 0;
                    break;
            }
        } else if (this.sprite != null) {
            // Types 43 and 44 flip by facing (0 when facing right) and pass the inverse of
            // animLocked. Every other type passes its flags and true.
            if ((this.type != 44) && (this.type != 43)) {
                this.sprite.getSequence().fillBounds(animId, frameIdx, part, bounds, this.flags, true);
            } else {
                boolean bf = !this.animLocked;
                this.sprite.getSequence().fillBounds(animId, frameIdx, part, bounds, this.facing == 1 ? 0 : 1, bf);
            }
            // An empty frame box is replaced by left -uid and width -uid, which becomes right
            // -2uid. The box then has negative width and fails hasPositiveArea.
            if (bounds[2] + bounds[3] <= 0) {
                bounds[0] = (-this.uid);
                bounds[2] = (-this.uid);
            }
            // Converts width and height into right and bottom edges, before the box is moved to
            // the world position.
            bounds[2] += bounds[0];
            bounds[3] += bounds[1];
        }
        bounds[0] += posX;
        bounds[1] += posY2;
        bounds[2] += posX;
        bounds[3] += posY2;

        return bounds;
    }

    /**
     * Returns a point 10240 to one side of a's position, on the side opposite this actor's own
     * facing; a's facing is not used.
     */
    private int getFrontX(Actor a) {
        int x = a.posX;
        if (this.facing == 1) {
            x = x - 10240;
        } else {
            x = x + 10240;
        }
        return x;
    }

    private boolean isBlocked(int worldX, int worldY, boolean allowEdge) {
        return collidesAt(worldX, worldY, allowEdge, null);
    }

    /**
     * Estimates the straight-line distance as the larger axis difference plus 110/256 of the
     * smaller difference squared over the larger one. Example: dx 300, dy 400 gives 400 + (9900000
     * / 400 >> 8) = 400 + 96 = 496, against a true value of 500. The product stays in int range
     * only while the smaller difference is at most about 4418.
     */
    private static int approxDistance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx < 0) {
            dx = (-dx);
        }
        if (dy < 0) {
            dy = (-dy);
        }
        if (dy >= dx) {
            if (dy == 0) {
                return 0;
            }
            return dy + ((dx * dx * 110 / dy) >> 8);
        }
        if (dx == 0) {
            return 0;
        }
        return dx + ((dy * dy * 110 / dx) >> 8);
    }

    private void clampPosition(boolean rejectUnits) {
        boolean movementBlocked;
        // Type 44 may touch edges only in state 25. Type 45, when rejectUnits is set, is also
        // pushed back when it is attackable and canMoveTo rejects its spot.
        if (this.type != 44) {
            movementBlocked = isBlocked(this.posX, this.posY, false);
        } else {
            movementBlocked = isBlocked(this.posX, this.posY, this.state == 25);
        }
        if ((movementBlocked) ||
                ((this.type == 45) && (rejectUnits) && (isAttackable()) &&
                        (!canMoveTo(this.posX, this.posY)))) {
            // Movement is kept in only one case: a type-44 actor whose static blockReason is 3
            // overlaps a special-type actor at its previous position, rounded by (prev + 128) >>
            // 8, while the game is not frozen. Every other blocked case reverts movement below.
            if ((this.type != 44) || (blockReason == 3)) {
                boolean canFreeMove = true;
                if ((this.type == 44) && (blockReason == 3) &&
                        (!isFrozen)) {
                    for (Actor p = firstActor; p != null; p = p.next) {
                        if ((isSpecialType(p.type)) &&
                                (rectsOverlap(getAdjustedBounds(this.prevX + 128 >> 8,
                                        this.prevY + 128 >> 8, 1), p.computeHitBox()))) {
                            canFreeMove = false;
                            break;
                        }
                    }

                }
                if (canFreeMove) {
                    // Each axis is tried on its own. If moving on y alone is blocked, y reverts,
                    // and x also reverts if the spot is still not movable. The same is done with
                    // the axes swapped, and both revert as a last resort.
                    if (isBlocked(this.prevX, this.posY, false)) {
                        this.posY = this.prevY;
                        if (!canMoveTo(this.posX, this.posY)) {
                            this.posX = this.prevX;
                        }
                    }
                    if (isBlocked(this.posX, this.prevY, false)) {
                        this.posX = this.prevX;
                        if (!canMoveTo(this.posX, this.posY)) {
                            this.posY = this.prevY;
                        }
                    }
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = this.prevX;
                        this.posY = this.prevY;
                    }
                }
            } else {
                if (isBlocked(this.prevX, this.posY, false)) {
                    this.posY = this.prevY;
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = this.prevX;
                    }
                }
                if (isBlocked(this.posX, this.prevY, false)) {
                    this.posX = this.prevX;
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posY = this.prevY;
                    }
                }
                if (!canMoveTo(this.posX, this.posY)) {
                    this.posX = this.prevX;
                    this.posY = this.prevY;
                }
            }
            // A type-45 actor in state 1 that got blocked is switched to state 0.
            if ((this.type == 45) && (this.state == 1)) {
                setEnemyState(0);
            }
        }
    }

    /**
     * The HUD sequence starts over only when sequence 28 is not already playing; otherwise it
     * advances by one frame's time. Its position is reset on every call.
     */
    public static void refreshHud(boolean isBossFight) {
        if (GameEngine.hudSprite.getSequenceIndex() != 28) {
            GameEngine.hudSprite.play(28, -1);
        } else {
            GameEngine.hudSprite.update(GameEngine.deltaTime);
        }
        GameEngine.hudSprite.setPosition(279, 200);
    }
}
