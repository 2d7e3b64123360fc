/*
 * Runs the per-frame behaviour of hostile actors. updateState2 drives a phased boss: it picks a
 * phase from the health ratio, runs a state machine over states 102 to 122 and then steps through
 * the shared frameData rows of state, duration, repeat count and end state. updateDigger drives a
 * ground enemy with states 0 to 19, choosing attacks by distance band and spawning projectiles
 * through addToList. moveStep integrates velocity with per-axis collision sliding, and updateHud
 * moves a hazard line and converts its world bounds to screen pixels. Static fields carry state
 * that every instance reads and writes, and timers count down by Game.frameTime each frame.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
    /**
     * Set by updateDigger when empty and cleared by whichever actor holds it when that actor dies,
     * so a dead actor never stays the head.
     */
    static Actor activeHead;
    /**
     * Set to true by updateHud once the hazard line passes the player.
     */
    private static boolean alarmed;
    /**
     * A value of 100 or more is a pending forced state: updateState2 enters it on the next update
     * and then resets this to -1 so it is applied once.
     */
    private static int currentFrame;
    /**
     * Index of the current row in frameData; row r starts at element r << 2.
     */
    private static int lastFrame2;
    // 行动表：每项4个值（状态、间隔、重复次数、结束状态）
    private static int[] frameData;
    /**
     * Current boss phase (10 to 13, or 0 once dead), compared each frame with the phase computed
     * from health.
     */
    private static int animKind;
    /**
     * Head of the actor list linked through nextEnemy, walked by updateHud.
     */
    static Actor listHead = null;
    /**
     * Holds x,y pairs for the ten summon points, so it must have at least 20 elements.
     */
    private static int[] spawnPoints;
    /**
     * Rows of three ints indexed by 2 + dir: element 0 is the projectile animation and element 1
     * its launch angle, so dir must stay at or above -2.
     */
    private static int[] actionTable;
    // 链表下一个敌人
    Actor nextEnemy;
    //生命值
    int health;
    int maxHp;
    int state;
    int type;
    //移动X坐标
    int posX;
    //移动Y坐标
    int posY;
    private int depth;
    /**
     * Per-type settings; updateState2, updateDigger and updateHud each give the indices their own
     * meaning.
     */
    int[] params;
    private int invincibleTimer;
    /**
     * Velocities are in world units per 1024 ms of frame time, as moveStep applies them.
     */
    private int velX;
    private int velY;
    /**
     * Horizontal drift, scaled by 256 before it is applied in moveStep.
     */
    private int driftX;
    /**
     * Millisecond countdown, used as the time limit for moves and charges.
     */
    private int cooldown4;
    private int dir;
    private int rectX;
    private int hatchTimer;
    private int rectW;
    private int rectH;
    private int scrollX;
    private int scrollY;
    /**
     * World Y of the hazard line, kept between params[3] and params[5].
     */
    private int fixedY;
    private int cooldown1;
    /**
     * Millisecond countdown; while positive the end state of a frameData row holds, and at zero
     * the next row may start.
     */
    private int burstCount;
    private int burstTimer;
    /**
     * Millisecond window after state 102 during which the boss will not flee again.
     */
    private int ammoCount;
    /**
     * Remaining repetitions of the current frameData row's action.
     */
    private int idleTimer2;
    /**
     * Request to advance to the next frameData row once burstCount has expired.
     */
    private boolean flipped;
    private boolean hasAnim;
    int facing = 1;
    boolean finished = false;
    int heightOffset = 0;
    //父级怪物
    Actor owner = null;
    /**
     * updateState2 overrides this every frame, making it true only in state 109.
     */
    boolean alwaysActive = !Config.limitUpdates;
    int spriteIndex = -1;
    private int animIndex = 0;
    private int enemyCount2 = 0;
    private int bonusAmount = 0;
    private int lastTargetId = -1847;
    public Sprite sprite = null;

    // 按生命比例切换阶段，并按行动表轮换攻击
    private void updateState2() {
        // Compares ratios without dividing: health * 100 <= params[2] * maxHp means health is at
        // most params[2] percent of maxHp, e.g. maxHp 1000 and params[2] 30 trigger at health 300.
        // A params[3] of -1 or 65535 disables this scripted end.
        if (params[3] != -1 && params[3] != 65535 && health * 100 <= params[2] * maxHp) {
            Game.triggerEvent(100, params[4], params[3], -1, -1);
            finished = true;
            if (activeHead == this) {
                activeHead = null;
            }
            Game.player.setState(0);
            onDeath();
            // The battle zone actor's enemy count drops by one per death, and so does the bonus
            // counter of the actor found by lastTargetId.
            Actor ACTOR3 = getCachedById(Game.battleZoneId);
            if (ACTOR3 != null) {
                ACTOR3.enemyCount2--;
                Actor ACTOR4 = findById(lastTargetId);
                if (ACTOR4 != null) {
                    ACTOR4.bonusAmount--;
                }
            }
        } else if (health <= 0 && state != 103 && state != 104) {
            if (state != 0) {
                setState3(103);
            }
        } else if (currentFrame >= 100) {
            setState3(currentFrame);
            currentFrame = -1;
        } else {
            // Timers may go slightly below zero; all later tests use <= 0, so the overshoot is
            // harmless.
            if (cooldown4 > 0) {
                cooldown4 -= Game.frameTime;
            }
            if (cooldown1 > 0) {
                cooldown1 -= Game.frameTime;
            }
            if (burstTimer > 0) {
                burstTimer -= Game.frameTime;
            }
            if (burstCount > 0) {
                burstCount -= Game.frameTime;
            }
            if (ammoCount > 0) {
                ammoCount -= Game.frameTime;
            }
            // Integer thresholds, e.g. maxHp 1000: health 960 gives 10, 950 gives 11 (950 <= 950),
            // 660 gives 12 and 450 gives 13.
            int act;
            if (health <= 0) {
                act = 0;
            } else if (health <= maxHp * 45 / 100) {
                act = 13;
            } else if (health <= maxHp * 66 / 100) {
                act = 12;
            } else if (health <= maxHp * 95 / 100) {
                act = 11;
            } else {
                act = 10;
            }
            // A phase change is not applied while dying, so the death animation is not replaced.
            if (act != animKind && state != 103 && state != 104) {
                setMode(act);
            }
            // Read once so every branch below sees the same end-of-animation flag for this frame.
            boolean bIsSpriteAniEnd2 = sprite.isAnimEnd();
            if (state == 109) {
                alwaysActive = true;
            } else {
                alwaysActive = false;
            }
            boolean actionDone = false;
            switch (state) {
                // When the animation ends, activates the type 41 actor named by params[11] once,
                // using its params[21] as the done flag, then starts a 7000 ms window in which
                // fleeing is blocked.
                case 102: {
                    if (bIsSpriteAniEnd2) {
                        Actor target = findById(params[11]);
                        if (target != null && target.type == 41 && target.params[20] == 1 && target.params[21] == 0) {
                            target.activate(1);
                            target.params[21] = 1;
                        }
                        setState3(106);
                        ammoCount = 7000;
                    }
                    break;
                }
                case 103:
                    if (bIsSpriteAniEnd2) {
                        setState3(104);
                    }
                    break;
                // Holds mode 0 every frame once the death animation has finished.
                case 104:
                    setMode(0);
                    break;
                // Phases 10 and 12 continue in 106, phases 11 and 13 in 114.
                case 105:
                    if (bIsSpriteAniEnd2) {
                        resetPose();
                        if (animKind == 10 || animKind == 12) {
                            setState3(106);
                        } else if (animKind == 11 || animKind == 13) {
                            setState3(114);
                        }
                    }
                    break;
                // The flee check runs only in phases 10 and 12 after ammoCount expires, when the
                // params[11] actor's bonusAmount is 1 or less; its return skips the frameData
                // rotation at the end.
                case 106:
                case 118: {
                    boolean bCanflee;
                    if (animKind != 10 && animKind != 12) {
                        bCanflee = false;
                    } else if (ammoCount > 0) {
                        bCanflee = false;
                    } else {
                        Actor AB5 = findById(params[11]);
                        bCanflee = AB5 != null && AB5.bonusAmount <= 1;
                    }
                    if (bCanflee) {
                        setState3(102);
                        return;
                    }
                    // An expired burstCount requests the next frameData row, which the rotation at
                    // the end picks up this same frame.
                    if (burstCount <= 0) {
                        flipped = true;
                        break;
                    }
                    // Picks one of two x points (params[9] or params[10]) at y params[13], or the
                    // player's position in phases 11 and 13, and allows 3000 ms to get there.
                    if (state == 106 && burstTimer <= 0) {
                        int tx = Game.random(0, 2) == 0 ? params[9] : params[10];
                        int ty = params[13];
                        if (animKind == 11 || animKind == 13) {
                            tx = Game.player.posX;
                            ty = Game.player.posY;
                        }
                        moveTo(tx, ty, 118);
                        cooldown4 = 3000;
                        break;
                    }
                    if (state == 118 && cooldown4 <= 0) {
                        setState3(106);
                        break;
                    }
                    // When cooldown1 runs out a new target is chosen, and cooldown4 is saved and
                    // restored around moveTo so retargeting never changes the time left.
                    if (state == 118) {
                        followPath(true);
                        if (cooldown1 <= 0) {
                            int time = cooldown4;
                            int tx = Game.random(0, 2) == 0 ? params[9] : params[10];
                            int ty = params[13];
                            if (animKind == 11 || animKind == 13) {
                                tx = Game.player.posX;
                                ty = Game.player.posY;
                            }
                            moveTo(tx, ty, 118);
                            cooldown4 = time;
                        }
                    }
                    break;
                }
                case 107:
                    followPath(false);
                    if (cooldown4 <= 0) {
                        setState3(117);
                    }
                    break;
                case 108:
                    if (bIsSpriteAniEnd2) {
                        moveTo(params[12], params[13], 109);
                    }
                    break;
                // The target is reissued each frame, and once less than one frame of time remains
                // the actor snaps exactly onto params[12], params[13].
                case 109:
                    moveTo(params[12], params[13], 109);
                    followPath(false);
                    if (cooldown4 <= Game.frameTime) {
                        posX = params[12];
                        posY = params[13];
                        setState3(110);
                    }
                    break;
                // Arrival leads back to 106, holding 3000 ms before the next row may start.
                case 110:
                    if (bIsSpriteAniEnd2) {
                        setState3(106);
                        burstCount = 3000;
                    }
                    break;
                // Fires a projectile whose animation and angle come from actionTable row 2 + dir;
                // it faces right when dir is positive, starts 7680 units above the boss and uses
                // depth + 1 to draw in front.
                case 111: {
                    if (bIsSpriteAniEnd2) {
                        int dirIndex = this.dir;
                        Game.playSound(1, 23, false);
                        Actor ACTOR = new Actor();
                        ACTOR.owner = this;
                        ACTOR.spriteIndex = ACTOR.owner.spriteIndex;
                        ACTOR.type = -10;
                        ACTOR.params = new int[7];
                        ACTOR.params[0] = 256;
                        int anim = actionTable[3 * (2 + dirIndex)];
                        ACTOR.facing = dirIndex > 0 ? 1 : 0;
                        int angle = actionTable[3 * (2 + dirIndex) + 1];
                        ACTOR.params[6] = 0;
                        ACTOR.posX = posX;
                        ACTOR.heightOffset = 150 / 2;
                        ACTOR.posY = posY - 15 * 512;
                        ACTOR.depth = depth + 1;
                        // Velocity is cos and sin of the table angle scaled by 256, matching the
                        // speed in params[0].
                        ACTOR.params[4] = Game.cos(angle) * 256;
                        ACTOR.params[5] = Game.sin(angle) * 256;
                        ACTOR.health = 10;
                        ACTOR.animIndex = anim;
                        ACTOR.initAnimation();
                        ACTOR.setAnimation(anim, -1);
                        ACTOR.state = 9;
                        ACTOR.updateScreenPos();
                        addToList(ACTOR, 1);
                        actionDone = true;
                    }
                    break;
                }
                case 112:
                    if (bIsSpriteAniEnd2) {
                        moveTo(Game.player.posX, Game.player.posY, 113);
                    }
                    break;
                // Charge in three animations: 26 wind-up, 27 travel, 28 stop. A hit in any of them
                // zeroes idleTimer2, so the decrement at the end leaves it at -1 and the row's end
                // state starts at once.
                case 113: {
                    int animId = sprite.getAnimId();
                    if (animId == 26) {
                        if (bIsSpriteAniEnd2) {
                            prepareCharge();
                            setAnimation(27, -1);
                        }
                        if (intersects(getAttackRect(), Game.player.getPathMask0()) && canDealDamage()
                                || intersects(getSecondaryAttackRect(), Game.player.getPathMask0()) && canDealDamage()) {
                            hitPlayer(40, (facing == 1 ? 1 : -1) * 20, true);
                            idleTimer2 = 0;
                            actionDone = true;
                        }
                    }
                    if (animId == 27) {
                        followPath(true);
                        if (intersects(getAttackRect(), Game.player.getPathMask0()) && canDealDamage()
                                || intersects(getSecondaryAttackRect(), Game.player.getPathMask0()) && canDealDamage()) {
                            hitPlayer(40, (facing == 1 ? 1 : -1) * 20, true);
                            idleTimer2 = 0;
                            actionDone = true;
                        }
                        // Travel stops when within 1920 units of params[7], params[8] on both
                        // axes, or when cooldown4 runs out, whichever comes first.
                        if (Game.abs(posX - params[7]) <= 1920 && Game.abs(posY - params[8]) <= 1920 || cooldown4 <= 0) {
                            setAnimation(28, 1);
                        }
                    }
                    if (animId == 28) {
                        if (intersects(getAttackRect(), Game.player.getPathMask0()) && canDealDamage()
                                || intersects(getSecondaryAttackRect(), Game.player.getPathMask0()) && canDealDamage()) {
                            hitPlayer(40, (facing == 1 ? 1 : -1) * 20, true);
                            idleTimer2 = 0;
                            actionDone = true;
                        }
                        if (bIsSpriteAniEnd2) {
                            actionDone = true;
                        }
                    }
                    break;
                }
                // While burstCount is above 3000 the boss loops animation 37 after 36 with
                // params[5] at 0; below that it plays 38 once, returns to 106 and sets params[5]
                // to 1.
                case 114: {
                    if (burstCount <= 3000) {
                        if (sprite.getAnimId() == 37) {
                            setAnimation(38, 1);
                            break;
                        }
                        if (bIsSpriteAniEnd2) {
                            setState3(106);
                            params[5] = 1;
                        }
                        break;
                    }
                    int animId = sprite.getAnimId();
                    if (bIsSpriteAniEnd2 && animId == 36) {
                        setAnimation(37, -1);
                        params[5] = 0;
                    }
                    break;
                }
                case 115:
                    if (bIsSpriteAniEnd2) {
                        resetPose();
                        if (animKind == 10 || animKind == 12) {
                            setState3(121);
                        } else if (animKind == 11 || animKind == 13) {
                            setState3(116);
                        }
                    }
                    break;
                // Melee hit check, skipped while the player is in state 2 or 4 or invincible; a
                // null player rect returns from the whole method and skips row rotation for this
                // frame.
                case 116:
                case 117: {
                    int[] attackRect = getAttackRect();
                    if (attackRect != null && Game.player.state != 2 && Game.player.state != 4
                            && Game.player.invincibleTimer <= 0 && isValidRect(attackRect)) {
                        int[] bodyRect = Game.player.getPathMask0();
                        if (bodyRect == null) {
                            return;
                        }
                        if (intersects(bodyRect, attackRect) && canDealDamage()) {
                            hitPlayer(40, (facing == 1 ? 1 : -1) * 20, true);
                        }
                    }
                    // After a melee swing the boss holds 5000 ms in 106 before the next row may
                    // start.
                    if (bIsSpriteAniEnd2) {
                        setState3(106);
                        burstCount = 5000;
                    }
                    break;
                }
                case 119:
                    if (bIsSpriteAniEnd2) {
                        // 在玩家周围随机选出10个召唤点
                        for (int i = 0; i < 10; i++) {
                            // Point 0 sits 1536 units above the player; the others are scattered
                            // around it in random multiples of 7680 horizontally and 3840
                            // vertically, on either side.
                            if (i == 0) {
                                spawnPoints[i << 1] = Game.player.posX;
                                spawnPoints[(i << 1) + 1] = Game.player.posY - 1536;
                            } else {
                                spawnPoints[i << 1] = spawnPoints[0] + (Game.random(0, 2) == 0 ? -1 : 1) * Game.random(1, 6) * 7680;
                                spawnPoints[(i << 1) + 1] = spawnPoints[1] + (Game.random(0, 2) == 0 ? -1 : 1) * Game.random(0, 4) * 3840;
                            }
                        }
                        // Each minion is sent to its own point in AI state 2 with a random
                        // countdown of 1000 ms plus a multiple of 100 ms.
                        for (int i = 0; i < 10; i++) {
                            Actor minion = spawnActor(2, 38400, spawnPoints[i << 1], spawnPoints[(i << 1) + 1], 10, false);
                            minion.sprite.setAnim(21, -1);
                            minion.setDestination(0, spawnPoints[i << 1], spawnPoints[(i << 1) + 1]);
                            minion.setAiState(2);
                            minion.cooldown4 = Game.random(4, 12) * 100 + 1000;
                        }
                        actionDone = true;
                    }
                    break;
                case 120:
                    break;
                case 121:
                    if (bIsSpriteAniEnd2) {
                        setState3(106);
                    }
                    break;
                case 122:
                    if (bIsSpriteAniEnd2) {
                        setState3(106);
                    }
                    break;
                default:
                    break;
            }
            // Advances and wraps the row index, e.g. a 12-element table cycles rows 0, 1, 2, 0. It
            // then loads the repeat count from column 2, enters the state in column 0 and clears
            // the three timers.
            if (burstCount <= 0 && flipped) {
                if (frameData != null) {
                    if (++lastFrame2 << 2 >= frameData.length) {
                        lastFrame2 = 0;
                    }
                    idleTimer2 = frameData[(lastFrame2 << 2) + 2];
                    setState3(frameData[lastFrame2 << 2]);
                    cooldown4 = 0;
                    burstTimer = 0;
                    burstCount = 0;
                    flipped = false;
                }
            } else if (actionDone && frameData != null) {
                idleTimer2--;
                if (idleTimer2 <= 0) {
                    setState3(frameData[(lastFrame2 << 2) + 3]);
                    burstCount = frameData[(lastFrame2 << 2) + 1];
                    flipped = true;
                } else {
                    // Marks a shooting state that is being repeated by its own row.
                    if (state == 111 && 111 == frameData[lastFrame2 << 2]) {
                        hasAnim = true;
                    }
                    setState3(frameData[lastFrame2 << 2]);
                }
            }
        }
    }

    /**
     * Touching the player (unless the player is in state 2 or 4 or invincible) moves this actor to
     * state 2 and deals damage equal to its own health, e.g. 3 for a projectile made in
     * updateDigger.
     */
    private void checkContactDamage() {
        int[] bodyRect = getPathMask0();
        if (bodyRect != null && Game.player.state != 2 && Game.player.state != 4
                && Game.player.invincibleTimer <= 0 && isValidRect(bodyRect)) {
            int[] playerRect = Game.player.getPathMask0();
            if (playerRect != null && intersects(playerRect, bodyRect)) {
                state = 2;
                Game.player.receiveDamage(health);
            }
        }
    }

    /**
     * Ground enemy loop: states 6 to 11 are attacks, 12 to 16 recovery and waiting, 17 to 19
     * scripted moves and teleports; every break ends in state 0.
     */
    private void updateDigger() {
        boolean bIsSpriteAniEnd2 = sprite.isAnimEnd();
        if (health <= 0 && state != 4 && state != 5) {
            setStateAndMove(4);
        }
        if (cooldown4 > 0) {
            cooldown4 -= Game.frameTime;
        }
        if (cooldown1 > 0) {
            cooldown1 -= Game.frameTime;
        }
        // Claims the shared head slot when it is free, so the first live actor updated becomes the
        // head.
        if (activeHead == null) {
            setActive(this);
        }
        switch (state) {
            case 0:
                // Retreats once at 70 percent and once at 30 percent health, with params[6] moving
                // from 0 to 1 to 2. The target (posX << 1) - player.posX mirrors the player across
                // the actor, e.g. posX 1000 and player 1200 give 800.
                if (params[6] == 1 && health * 100 <= maxHp * 30) {
                    params[6] = 2;
                    walkTo((posX << 1) - Game.player.posX, posY, 3);
                    return;
                }
                if (params[6] == 0 && health * 100 <= maxHp * 70) {
                    params[6] = 1;
                    walkTo((posX << 1) - Game.player.posX, posY, 3);
                    return;
                }
                setStateAndMove(1);
                return;
            // Chases the player each frame, then picks an action by distance band from
            // chooseAction.
            case 1: {
                walkTo(Game.player.posX, Game.player.posY, 1);
                moveStep();
                int range = chooseAction();
                int roll = Game.random(0, 100);
                switch (range) {
                    // Near band: clears the flank block and picks state 9 on a roll of 25 or less,
                    // otherwise the combo start 6.
                    case 0:
                        params[11] = -1;
                        if (roll <= 25) {
                            setStateAndMove(9);
                            return;
                        }
                        setStateAndMove(6);
                        return;
                    case 1:
                        // Middle band: a roll of 50 or less fires a projectile.
                        if (params[11] == -1) {
                            if (roll <= 50) {
                                setStateAndMove(11);
                                return;
                            }
                            // tryFlank returns false only when its roll fails, and then params[11]
                            // blocks rerolling. The value 2 set here is cleared in the far band,
                            // and the value 1 set below is cleared in the middle band.
                            if (!tryFlank()) {
                                params[11] = 2;
                            }
                            return;
                        }
                        if (params[11] == 1) {
                            params[11] = -1;
                        }
                        return;
                    case 2:
                        // Far band uses a lower projectile chance, a roll of 40 or less.
                        if (params[11] == -1) {
                            if (roll <= 40) {
                                setStateAndMove(11);
                                return;
                            }
                            if (!tryFlank()) {
                                params[11] = 1;
                            }
                            return;
                        }
                        if (params[11] == 2) {
                            params[11] = -1;
                        }
                        return;
                    default:
                        return;
                }
            }
            case 2:
                moveStep();
                if (bIsSpriteAniEnd2) {
                    break;
                }
                return;
            case 3:
                moveStep();
                if (bIsSpriteAniEnd2) {
                    setStateAndMove(17);
                }
                return;
            // After the death animation: releases the head slot, fires the level event only when
            // params[2] is set, resets the player's state, updates the zone counters and moves to
            // 5, which then marks the actor with type -1.
            case 4:
                if (bIsSpriteAniEnd2) {
                    if (activeHead == this) {
                        activeHead = null;
                    }
                    if (params[2] != -1 && params[2] != 65535) {
                        Game.triggerEvent(100, params[3], params[2], -1, -1);
                    }
                    Game.player.setState(0);
                    onDeath();
                    Actor ACTOR3 = getCachedById(Game.battleZoneId);
                    if (ACTOR3 != null) {
                        ACTOR3.enemyCount2--;
                        Actor ACTOR4 = findById(lastTargetId);
                        if (ACTOR4 != null) {
                            ACTOR4.bonusAmount--;
                        }
                    }
                    setStateAndMove(5);
                }
                return;
            case 5:
                if (bIsSpriteAniEnd2) {
                    type = -1;
                }
                return;
            // Combo 6 to 7 to 8 continues only while the player is still in the near band, dealing
            // 3, 3 and 5 damage; otherwise it returns to 0.
            case 6:
                if (canDealDamage() && intersects(getAttackRect(), Game.player.getPathMask0())) {
                    hitPlayer(3, (facing == 1 ? 1 : -1) * 20, false);
                }
                if (bIsSpriteAniEnd2) {
                    if (chooseAction() == 0) {
                        setStateAndMove(7);
                        return;
                    }
                    setStateAndMove(0);
                }
                return;
            case 7:
                if (canDealDamage() && intersects(getAttackRect(), Game.player.getPathMask0())) {
                    hitPlayer(3, (facing == 1 ? 1 : -1) * 20, false);
                }
                if (bIsSpriteAniEnd2) {
                    if (chooseAction() == 0) {
                        setStateAndMove(8);
                        return;
                    }
                    setStateAndMove(0);
                }
                return;
            case 8:
                if (canDealDamage() && intersects(getAttackRect(), Game.player.getPathMask0())) {
                    hitPlayer(5, (facing == 1 ? 1 : -1) * 20, false);
                }
                if (bIsSpriteAniEnd2) {
                    break;
                }
                return;
            case 9:
                if (canDealDamage() && intersects(getAttackRect(), Game.player.getPathMask0())) {
                    hitPlayer(10, (facing == 1 ? 1 : -1) * 20, false);
                }
                if (bIsSpriteAniEnd2) {
                    // After the heavy hit the actor waits in 15 for 4000 ms before deciding again.
                    setStateAndMove(15);
                    cooldown1 = 4000;
                }
                return;
            case 10:
                if (canDealDamage() && intersects(getAttackRect(), Game.player.getPathMask0())) {
                    hitPlayer(5, (facing == 1 ? 1 : -1) * 20, false);
                }
                if (bIsSpriteAniEnd2) {
                    break;
                }
                return;
            // Projectile aimed at the player's current position at speed 25600 via fixedMul, with
            // 3 health and animation 23.
            case 11:
                if (bIsSpriteAniEnd2) {
                    Game.playSound(1, 27, false, 4);
                    // 向玩家方向发射飞行物
                    Actor ACTOR = new Actor();
                    ACTOR.owner = this;
                    ACTOR.type = -10;
                    ACTOR.params = new int[7];
                    ACTOR.params[0] = 25600;
                    ACTOR.posX = posX;
                    ACTOR.heightOffset = 150 / 2;
                    ACTOR.posY = posY - 15 * 512;
                    ACTOR.depth = depth + 1;
                    int angle = Game.angle(Game.player.posX - posX, Game.player.posY - posY);
                    ACTOR.params[4] = Game.fixedMul(25600, Game.cos(angle));
                    ACTOR.params[5] = Game.fixedMul(25600, Game.sin(angle));
                    ACTOR.health = 3;
                    ACTOR.animIndex = 23;
                    ACTOR.initAnimation();
                    ACTOR.state = 8;
                    ACTOR.updateScreenPos();
                    addToList(ACTOR, 1);
                    break;
                }
                return;
            case 12:
            case 13:
                moveStep();
                if (bIsSpriteAniEnd2) {
                    resetPose();
                    // With cooldown1 still running, params[10] picks the waiting state (1 gives
                    // 15, 2 gives 16); any other nonzero value leaves the state unchanged.
                    if (cooldown1 > 0 && params[10] != 0) {
                        switch (params[10]) {
                            case 1:
                                setStateAndMove(15);
                                return;
                            case 2:
                                setStateAndMove(16);
                                return;
                            default:
                                return;
                        }
                    }
                    setStateAndMove(0);
                }
                return;
            case 14:
                if (bIsSpriteAniEnd2) {
                    resetPose();
                    if (cooldown1 > 0 && params[10] != 0) {
                        switch (params[10]) {
                            case 1:
                                setStateAndMove(15);
                                return;
                            case 2:
                                setStateAndMove(16);
                                return;
                            default:
                                return;
                        }
                    }
                    setStateAndMove(10);
                }
                return;
            // Waits out cooldown1, then clears params[10] so the next recovery ends normally.
            case 15:
            case 16:
                if (cooldown1 <= 0) {
                    setStateAndMove(0);
                    params[10] = 0;
                }
                return;
            case 17:
                if (bIsSpriteAniEnd2) {
                    // params[6] is 1 only after the first retreat, so the first retreat activates
                    // the params[4] actor and the second the params[5] actor.
                    Actor target = findById(params[6] == 1 ? params[4] : params[5]);
                    if (target != null && target.type == 41 && target.params[20] == 1 && target.params[21] == 0) {
                        target.activate(1);
                        target.params[21] = 1;
                    }
                    setStateAndMove(0);
                }
                return;
            case 18:
                // Teleports to the flank point stored by tryFlank and turns to face the player.
                if (bIsSpriteAniEnd2) {
                    setStateAndMove(19);
                    posX = params[8];
                    posY = params[9];
                    facing = Game.player.posX < posX ? 0 : 1;
                }
                return;
            case 19:
                if (bIsSpriteAniEnd2) {
                    if (chooseAction() == 0) {
                        // Ambush from the flank: a harder difficulty opens with the combo finisher
                        // 8, otherwise with 6.
                        if (Game.getDifficulty() > 0) {
                            setStateAndMove(8);
                            return;
                        }
                        setStateAndMove(6);
                        return;
                    }
                    break;
                }
                return;
            default:
                return;
        }
        setStateAndMove(0);
    }

    // 移动方法
    private void moveStep() {
        int oldX = posX;
        int oldY = posY;
        boolean wasValid = canPlaceAt(oldX, oldY);
        // Distance is velocity times frame time over 1024, e.g. velX 2048 and a frameTime of 50
        // give 100 units.
        posX += velX * Game.frameTime >> 10;
        posY += velY * Game.frameTime >> 10;
        posX += (driftX << 8) * Game.frameTime >> 10;

        // 战斗区域内不能移动到无效位置
        if (!wasValid || Game.battleZoneId == -1 || posX <= Game.zoneMinX || posX >= Game.zoneMaxX) {
            return;
        }
        // Each axis is undone separately, so a move blocked only in x still keeps its y motion.
        if (!canPlaceAt(posX, posY) || isBlockedAt(posX, posY, false)) {
            if (!canPlaceAt(posX, oldY) || isBlockedAt(posX, oldY, false)) {
                posX = oldX;
            }
            if (!canPlaceAt(oldX, posY) || isBlockedAt(oldX, posY, false)) {
                posY = oldY;
            }
        }
    }

    private int chooseAction() {
        // Returns 0 when isHeroNear(2500) is true, 1 when only isHeroNear(10000) is true, and 2
        // otherwise.
        return isHeroNear(2500) ? 0 : isHeroNear(10000) ? 1 : 2;
    }

    private boolean tryFlank() {
        boolean flag = false;
        // A roll of 30 or less tries the point 18432 units on the side the player faces and then
        // the opposite side; the result is true even when neither point is valid and the state
        // stays unchanged.
        int i = Game.random(0, 100);
        if (i <= 30) {
            flag = true;
            params[8] = Game.player.posX + (Game.player.facing != 0 ? 12288 + 6144 : -15360 - 3072);
            params[9] = Game.player.posY;
            if (canPlaceAt(params[8], params[9])) {
                setStateAndMove(18);
            } else {
                params[8] = Game.player.posX + (Game.player.facing != 1 ? 12288 + 6144 : -15360 - 3072);
                if (canPlaceAt(params[8], params[9])) {
                    setStateAndMove(18);
                }
            }
        }
        return flag;
    }

    private boolean canBeHurt() {
        boolean flag = true;
        // States 2 to 11 and 17 to 19 cover attacks, death and teleports; the actor can only be
        // hurt in the others, such as 0, 1 and 12 to 16.
        if (state == 4 || state == 5 || state == 2 || state == 3 || state == 6 || state == 7 || state == 8 || state == 9 || state == 10 || state == 11 || state == 17 || state == 18 || state == 19) {
            Game.debugLog("Not valid hurt state");
            flag = false;
        }
        return flag;
    }

    // 移动危险线fixedY，伤害低于它的角色，并换算其屏幕坐标
    private void updateHud() {
        if (!finished) {
            // The line moves toward smaller y by params[1] per frame step, scaled by frame time,
            // and stops once finished is set.
            fixedY -= params[1] * (Game.frameTime >> Config.timeShift);
        }
        if (fixedY < params[3]) {
            fixedY = params[3];
        }
        // The upper clamp runs last, so params[5] wins if the bounds ever cross.
        if (fixedY > params[5]) {
            fixedY = params[5];
        }
        if (!finished) {
            int al[] = Game.player.getPathMask0();
            // Body rects are in pixels, so the top edge is shifted by 8 into world units before
            // comparing with the line.
            if (fixedY < al[1] << 8 && Game.player.state != 2) {
                alarmed = true;
                receiveDamage(Game.player.health);
            }
            for (Actor pActor = Actor.listHead; pActor != null; pActor = pActor.nextEnemy) {
                int ai[] = pActor.getPathMask0();
                // Any living type 45 actor whose top edge is below the line loses all its health
                // at once.
                if (pActor.type == 45 && pActor.health > 0 && fixedY < ai[1] << 8) {
                    pActor.takeDamage(pActor.health, 10, 4);
                }
            }
        }
        // World units are 1/256 pixel and adding 128 rounds to the nearest pixel, e.g. an offset
        // of 1000 gives 1128 >> 8 = 4. The view is 480 by 320 pixels, and -1 or 481 mark an edge
        // that is off screen.
        if (params[2] >= Game.camera.posX && params[2] <= Game.camera.posX + 480 * 256) {
            rectX = scrollX = params[2] - Game.camera.posX + 128 >> 8;
        } else if (params[2] < Game.camera.posX) {
            rectX = -1;
            // Java's % keeps the sign of a negative offset, so this yields a value from -79 to 0.
            scrollX = ((params[2] - Game.camera.posX + 128) >> 8) % 80;
        } else if (params[2] > Game.camera.posX + 480 * 256) {
            rectX = 480 + 1;
            scrollX = 480 + 1;
        }
        if (params[4] >= Game.camera.posX && params[4] <= Game.camera.posX + 480 * 256) {
            rectW = params[4] - Game.camera.posX + 128 >> 8;
        } else if (params[4] < Game.camera.posX) {
            rectW = -1;
        } else if (params[4] > Game.camera.posX + 480 * 256) {
            rectW = 480 + 1;
        }
        // Turns the right edge into a width measured from rectX.
        rectW -= rectX;
        if (fixedY < Game.camera.posY) {
            scrollY = -1;
            hatchTimer = -1;
        } else if (fixedY >= Game.camera.posY && fixedY <= Game.camera.posY + 320 * 256) {
            hatchTimer = scrollY = fixedY - Game.camera.posY + 128 >> 8;
        } else if (fixedY > Game.camera.posY + 320 * 256) {
            scrollY = 320 + 1;
            hatchTimer = 320 + 1;
        }
        if (params[5] < Game.camera.posY) {
            rectH = -1;
        } else if (params[5] >= Game.camera.posY && params[5] <= Game.camera.posY + 320 * 256) {
            rectH = params[5] - Game.camera.posY + 128 >> 8;
        } else if (params[5] > Game.camera.posY + 320 * 256) {
            rectH = 320 + 1;
        }
        // Turns the bottom edge into a height measured from the line's screen y.
        rectH -= hatchTimer;
    }
}
