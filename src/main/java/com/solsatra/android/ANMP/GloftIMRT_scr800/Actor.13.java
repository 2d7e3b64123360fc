package com.solsatra.android.ANMP.GloftIMRT_scr800;

// Per-frame update logic of an actor: state-machine handling, movement and collision checks,
// and fighter behaviour.
final class Actor implements LayoutConstants, Updatable {
    private static int spawnDelay;
    private static int spawnInterval;
    static int groupCount;
    static int groupSize;
    public static int enemyCount;
    public static int killCount;
    private static Animator sharedAnimator;
    static int floorY;
    static Actor bossInstance;
    private static int knockbackSpeed;
    private static int cameraY;
    private static int waveTimer;
    private static int frameDelta;
    static boolean bossAlive;
    static int aiMode;
    private static boolean bonusPending;
    private static boolean bonusActive;
    static boolean lockActive;
    static int spawnedCount;
    private static int nextId = 0;
    static boolean grabbing = false;
    static boolean grabbed = false;
    static int difficulty = 1;
    static Actor player = null;
    static boolean paused = false;
    static Actor cinematicOwner = null;
    public static boolean rageEnabled = false;
    public static boolean criticalEnabled = false;
    static int waveState;
    private static int attackCooldownMax;
    private static int homeX;
    private static int homeY;
    private static int lastStunTime;
    int id;
    private int lastHitFrame;
    int type;
    boolean frozen;
    /**
     * Positions are fixed point with 8 fractional bits. The code shifts right by 8, adding 128
     * first to round, to get tile and whole units.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    boolean animating2;
    Actor prevUnit;
    private Actor partner;
    Actor nextUnit;
    boolean hasCameraLock;
    int[] params;
    private int attackStep;
    private int lastX;
    private int lastY;
    private int animFlag;
    private int deathTimer2;
    private int hitPause;
    private int accelY;
    private boolean animating3;
    private int counterM;
    private int attackKind;
    private int counterO;
    private int velX;
    private int velY;
    private int accelX;
    private int targetX;
    private int targetY;
    private int comboStep;
    private int comboCount2;
    private int stateTimer;
    private int stateTimer2;
    private int cooldown3;
    private int cooldown4;
    int facing = 1;
    private int slotIndex = -1;
    private int targetId = -1;
    private Actor lastAttacker = null;
    boolean dead = false;
    boolean removed = false;
    int heightOffset = 0;
    int accel = 0;
    Actor parent = null;
    private int phase = 0;
    private int subPhase = 0;
    private int[][] pathPoints = null;
    private int activeCount = 0;
    private int mountTimer = 0;
    private boolean isChained = false;
    private boolean canRetreat = false;
    private Actor mount = null;
    private int comboCooldown = 0;
    public boolean frozen2 = false;
    private int childCount2 = 0;
    private int groupId = -1847;
    public Animator animator = null;

    private void updateFighterAi() {
        if (this.frozen2) {
            return;
        }
        // The cinematic fires once health falls to params[71] percent of maxHealth or below.
        // Multiplying both sides avoids integer division: with maxHealth 200 and params[71] 30 it
        // fires at health 60 or less. Both -1 and 65535 in params[44] mean there is no cinematic.
        // Health must still be above zero.
        if (this.params[44] != -1 && this.params[44] != 65535 && this.health > 0 && this.health * 100 <= this.params[71] * this.maxHealth) {
            StringBuffer localStringBuffer = new StringBuffer().append("enemy trigger cinematic");
            Actor localActor1 = this;
            localStringBuffer.append(localActor1.id);
            Game.startCinematic(100, localActor1.params[48], localActor1.params[44], -1, -1);
            // The actor is flagged removed first, then both group counters are decremented.
            // childCount2 is decremented only when an active group exists.
            localActor1.removed = true;
            Game.hero.setState4(0);
            localActor1.avoidOthers();
            Actor localActor2 = Actor.getById(Game.activeGroupId);
            if (localActor2 != null) {
                localActor2.activeCount--;
                localActor2 = findAnyById(localActor1.groupId);
                if (localActor2 != null) {
                    localActor2.childCount2 = (-1 + localActor2.childCount2);
                }
            }
            return;
        }
        int j2;
        // lastX/lastY must be taken before any movement. Collision rollback and canMove both use
        // them.
        this.lastX = this.posX;
        this.lastY = this.posY;
        // params[69] holds an effect index, where -1 means none. It is dropped once that effect's
        // slot 4 reads 0. Until then the effect follows the actor.
        if (params[69] >= 0) {
            if (Game.effects[params[69]][4] == 0) {
                params[69] = -1;
            } else {
                Game.setEffectState(params[69], 0);
                Game.setEffectPosition(params[69], posX, posY);
            }
        }
        // A mounted actor only cycles animation states 43 to 47 around 45. It skips movement and
        // collision.
        if (mount != null) {
            mountTimer -= Game.frameTime;
            boolean onScreen = animator.isFinished();
            switch (state) {
                case 0:
                    setState(45);
                    break;
                case 43:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
                case 44:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
                case 45:
                    if (mountTimer <= 0) {
                        // A roll of 0, or a mount whose params[4] is 8, picks 43. Otherwise 44.
                        // The next pick comes after 2500 to 5000 ms.
                        if (Game.random(0, 3) != 0 && mount.params[4] != 8) {
                            setState(44);
                        } else {
                            setState(43);
                        }
                        mountTimer = Game.random(2500, 5000);
                    }
                    break;
                case 46:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
                case 47:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
            }
        } else if (this.params[51] != 1 && this.params[51] != 2) {
            if (this.params[51] != 10) {
                this.animating3 = false;
                if (this.hitPause > 0) {
                    this.hitPause -= Game.frameTime;
                }
                // comboCooldown is never clamped. Any negative value means an attack is allowed.
                this.comboCooldown -= Game.frameTime;
                // This is sampled at the position from before this frame's movement. An actor that
                // starts the frame in a blocked spot skips collision rollback, so it can move out
                // instead of being pinned.
                boolean canMove = canMoveTo(this.lastX, this.lastY);
                // despawn does not return. The rest of this frame still runs for the actor.
                if (this.screenX < -1 || (this.screenX > 801 && this.counterM != 0)) {
                    despawn();
                }
                boolean onScreen = this.animator.isFinished();
                if (!this.animating2) {
                    if (this.state != 13) {
                        // Velocity is measured per 1024 ms of frameTime. A velX of 10240 over 50
                        // ms adds (10240 * 50) >> 10 = 500. State 13 adds its step raw, because
                        // case 13 already computes a per-update step.
                        this.posX += (this.velX * Game.frameTime) >> 10;
                        this.posY += (this.velY * Game.frameTime) >> 10;
                    } else {
                        this.posX += this.velX;
                        this.posY += this.velY;
                    }
                    this.accelX = 0;
                    // Collision is resolved only while a group is active, only inside the camera
                    // span, and not during dash states 36 and 37. Those states may pass through
                    // obstacles.
                    if (canMove && this.state != 36 && this.state != 37 && Game.activeGroupId != -1 && this.posX > Game.cameraLeft && this.posX < Game.cameraRight) {
                        // Blocking is resolved one axis at a time so the actor slides along
                        // obstacles. X is reverted if the new X is blocked at the old Y. Y is
                        // reverted if the new Y is blocked at the old X.
                        boolean blocked = !canMoveTo(this.posX, this.posY) || canHit(this.posX, this.posY, false);
                        if (blocked) {
                            boolean blockedY = !canMoveTo(this.posX, this.lastY) || canHit(this.posX, this.lastY, false);
                            if (blockedY) {
                                // When stuck horizontally with no vertical motion, the actor is
                                // pushed down 1024, but only if the spot 512 below is free. This
                                // helps it step around the obstacle.
                                if (this.velY == 0 && !criticalEnabled
                                        && canMoveTo(this.lastX, this.posY + 512)
                                        && !canHit(this.lastX, this.posY + 512, false)) {
                                    this.posY += 1024;
                                }
                                this.posX = this.lastX;
                            }
                            boolean blockedXY = !canMoveTo(this.lastX, this.posY) || canHit(this.lastX, this.posY, false);
                            if (blockedXY) {
                                this.posY = this.lastY;
                            }
                            if (this.posX == this.lastX && this.posY == this.lastY
                                    && this.params[42] != this.params[42]) {
                                this.params[42] = 0;
                                retarget();
                                this.stateTimer2 = 2000;
                            }
                            // The horizontal distance to the hero is banded at 38400, 96000 and
                            // 128000, which are 150, 375 and 500 units. params[42] becomes 0, 1 or
                            // 2. Only band 1 retargets. Beyond 128000, params[42] is left
                            // unchanged.
                            if (this.posX == this.lastX && Game.magnitude(this.posY - this.lastY) <= 512
                                    && this.params[45] == 18 && !canHit(this.posX, this.posY, false)) {
                                if (Game.abs(this.posX - Game.hero.posX) <= 38400
                                        && Game.abs(this.posX - Game.hero.posX) > 0) {
                                    this.params[42] = 0;
                                } else if (Game.abs(this.posX - Game.hero.posX) <= 96000
                                        && Game.abs(this.posX - Game.hero.posX) > 38400) {
                                    this.params[42] = 1;
                                } else if (Game.abs(this.posX - Game.hero.posX) <= 128000
                                        && Game.abs(this.posX - Game.hero.posX) > 96000) {
                                    this.params[42] = 2;
                                }
                                if (this.params[42] == 1) {
                                    retarget();
                                    this.stateTimer2 = 1000;
                                }
                            }
                        }
                    }
                }
                // New decisions are made only from states 0, 1, 4 and 33, and only when
                // stateTimer2 has run out and critical mode is off.
                if (this.stateTimer2 <= 0) {
                    if ((this.state == 33 || this.state == 1 || this.state == 4 || this.state == 0) && !criticalEnabled) {
                        decideNextAction();
                    }
                } else {
                    this.stateTimer2 -= Game.frameTime;
                }
                // Adding 128 before the shift rounds to the nearest tile: posX 1000 gives 1128 >>
                // 8 = 4.
                if (Game.isHazardTile((this.posX + 128) >> 8, (this.posY + 128) >> 8)) {
                    this.frozen = true;
                } else {
                    this.frozen = false;
                }
                if (this.cooldown3 > 0) {
                    this.cooldown3 -= Game.frameTime;
                }
                if (this.cooldown4 > 0) {
                    this.cooldown4 -= Game.frameTime;
                }
                // tryAttack runs before the state switch, so a state it sets is handled this same
                // frame.
                tryAttack();
                stateSwitch:
                switch (state) {
                    case 0:
                        if (health < 0) {
                            animating3 = true;
                            avoidOthers();
                            setState(22);
                        }
                        if (heightOffset > 0) {
                            setState(20);
                        }

                        if (health >= 0) {
                            facePlayer();
                        }
                        if (criticalEnabled) {
                            if (stateTimer2 <= 0 && params[45] == 21) {
                                stateTimer2 = 500;
                            }
                            setState(1);
                            break;
                        }
                        break;
                    case 1:
                        if (frozen && Game.tileDistance((posX + 128) >> 8, (posY + 128) >> 8, (Game.hero.posX + 128) >> 8, (Game.hero.posY + 128) >> 8) <= 1600 && stateTimer2 <= 0) {
                            setState(26);
                        } else if (criticalEnabled) {
                            if (Game.magnitude(this.posX - Game.hero.posX) <= 38400) {
                                if (stateTimer2 <= 0 && params[45] == 21 && Game.random(0, 99) < 40) {
                                    facePlayer();
                                    setState(0);
                                } else {
                                    facePlayer();
                                    setState(26);
                                }
                            } else if (!isInRange())
                                chooseMove();

                        } else if (Actor.rageEnabled) {
                            if (comboCooldown >= 0
                                    || approxDistance(this.posX, this.posY, Game.hero.posX, Game.hero.posY) > 30720) {
                                chooseMove();
                            } else {
                                comboCooldown = attackCooldownMax;
                                facePlayer();
                                setState(26);
                            }
                        } else if (comboCooldown < 0 && approxDistance(this.posX, this.posY, Game.hero.posX, Game.hero.posY) <= 30720) {
                            comboCooldown = attackCooldownMax;
                            facePlayer();
                            if (params[45] == 23) {
                                if (Game.random(0, 99) < 50) {
                                    animating3 = true;
                                    setAnimation(7);
                                    setState(26);
                                }
                            } else if (Game.random(0, 99) < 50) {
                                animating3 = true;
                                if (params[45] == 25 && Game.random(0, 99) < 50) setAnimation(5);
                                else setAnimation(7);
                                setState(26);
                            }
                        } else if (state != 13 && state != 15 && state != 16) {
                            if (!isInRange())
                                chooseMove();
                            else {
                                retarget();
                            }
                        }
                        break;

                    case 2:
                        // The edge margin is 10240, or 30720 when animFlag is 1. Any other
                        // animFlag leaves the switch with velX unchanged.
                        j2 = 10240;
                        if (stateTimer2 < 0) {
                            setState(0);
                            break;
                        }
                        switch (animFlag) {
                            case 0:
                                break;
                            case 1:
                                j2 = 30720;
                                break;
                            default:
                                break stateSwitch;
                        }
                        if (facing == 1) {
                            // This runs at double speed: params[29] of 3000 gives 6000.
                            velX = params[29] * 200 / 100;
                            if (posX > j2 + Game.scrollAnchor.posX) setState(0);
                        } else {
                            velX = -(params[29] * 200 / 100);
                            // 204800 is 800 units, the same width as the screenX checks, measured
                            // from scrollAnchor.
                            if (posX < Game.scrollAnchor.posX + 204800 - j2)
                                setState(0);
                        }
                        break;
                    case 3:
                        updateScreenPosition();
                        if (screenX > 800) type = -1;
                        break;
                    case 4:
                        // For types other than 23, state 26 is entered even when the 80% roll
                        // fails. Only the animation change is skipped.
                        if (comboCooldown < 0
                                && approxDistance(this.posX, this.posY, Game.hero.posX, Game.hero.posY) <= 30720) {
                            comboCooldown = attackCooldownMax;
                            facePlayer();
                            if (params[45] == 23) {
                                if (Game.random(0, 99) < 80) {
                                    animating3 = true;
                                    setAnimation(7);
                                    setState(26);
                                }
                            } else {
                                if (Game.random(0, 99) < 80) {
                                    animating3 = true;
                                    if (params[45] == 25 && Game.random(0, 99) < 50) setAnimation(6);
                                    else setAnimation(7);
                                }
                                setState(26);
                            }
                        } else if (Game.abs(this.posY - Game.hero.posY) >= 3840)
                            setState(11);
                        else if (13 != state) think();
                        break;
                    case 5:
                        if (stateTimer2 <= 0) decideNextAction();
                        break;
                    case 6:
                        stateTimer += Game.frameTime;
                        // The 6000 ms cap ends the hit reaction even if its animation never
                        // reports finished.
                        if (onScreen || stateTimer > 6000) {
                            stateTimer = 0;
                            // The type-25 enrage triggers once, at 30% health. With maxHealth 100
                            // that is health 30 or less. params[73] then stays 1, which raises
                            // damage in the attack states.
                            if (params[45] == 25 && params[73] == 0 && health <= maxHealth * 3 / 10) {
                                params[73] = 1;
                                setState(49);
                            } else if (cooldown3 > 0)
                                setState(31);
                            else if (heightOffset > 0)
                                setState(20);
                            else {
                                setState(0);
                                stateTimer2 = 1000;
                            }
                            clearHitState();
                        } else {
                            if (hasRecovered()) {
                                if (cooldown3 > 0) setState(31);
                                else decideNextAction();
                            }
                            // accelX is cleared every frame, so the knockback slide must be
                            // reapplied every frame until recovery.
                            accelX = knockbackSpeed;
                        }
                        break;

                    case 7:
                        if (animator.getAnimation() == 12 || animator.getAnimation() == 117 || animator.getAnimation() == 42) {
                            if (facing == 1) accelX = -100;
                            else accelX = 100;
                        }
                        int nextTileY[] = getNearTiles();
                        // Knock back other enemies caught by this one's fall.
                        for (Actor next = Actor.player; next != null; next = next.nextUnit) {
                            // Only live actors of type 45 that are not already reacting, dying or
                            // removed are hit by the fall.
                            if (next.type != 45 || next == this || next.dead || next.removed || next.state == 7 || next.state == 22 || next.state == 25 || next.state == 6 || next.state == 21)
                                continue;
                            // This requires a vertical gap under 8960 (35 units) and overlapping
                            // tile boxes. Type 20 takes 0 damage but still plays the reaction.
                            if (Game.abs(this.posY - next.posY) < 8960 && rectsOverlap(nextTileY, next.getNearTiles())) {
                                if (next.params[45] == 20)
                                    next.takeHit(0, next.chooseAnimation(), 3);
                                else
                                    next.takeHit(10, next.chooseAnimation(), 3);
                            }
                        }

                        stateTimer += Game.frameTime;
                        if (onScreen || stateTimer > 6000) {
                            stateTimer = 0;
                            if ((params[45] == 22 || params[45] == 25) && Game.abs(this.posX - Game.hero.posX) < 33280 && Game.abs(this.posY - Game.hero.posY) < 7680) {
                                setState(28);
                                prepareSpecialAttack();
                                break;
                            }

                            // Type 20 releases any camera lock it holds before entering state 21.
                            // Otherwise the camera would stay locked on it.
                            if (params[45] == 20) {
                                if (hasCameraLock) {
                                    Game.lockTargetId = -1;
                                    Game.lockTimer = 0;
                                    Game.cameraLocked = false;
                                    hasCameraLock = false;
                                }
                                phase = 2;
                                params[2] = 2;
                                selectFrame(params[2]);
                                setState(21);
                                break;
                            }
                            setState(21);
                            break;
                        } else if (animator.getFrame() < 7) {
                            if (params[45] == 22 || params[45] == 25) {
                                if (animator.getAnimation() == 19 || animator.getAnimation() == 30) {
                                    velY = params[72];
                                }
                            } else if (animator.getAnimation() == 12 || animator.getAnimation() == 117 || animator.getAnimation() == 13) {
                                velY = params[72];
                            }
                        }
                        break;

                    case 8:
                        if (facing == 1) accelX = -20;
                        else accelX = 20;
                        // accelX shifted left by 8 gives a velX of 5120. accelX is also integrated
                        // after the switch, so both passes move the actor.
                        velX = accelX << 8;
                        if (onScreen) {
                            attackStep++;
                            if (Game.random(0, 100) < 30) {
                                params[47] = 2;
                                facePlayer();
                                animating3 = true;
                                setAnimation(7);
                                setState(26);
                            } else setState(0);
                        }
                        break;
                    case 10:
                        // This sinks 2048 per update, not scaled by frameTime, until screenY
                        // passes 325.
                        if (animator.getFrame() >= 2) this.posY += 2048;
                        if (screenY > 325) {
                            avoidOthers();
                            setState(25);
                        }
                        break;
                    case 11:
                        if (counterM != -1) despawn();
                        else if (frozen && params[45] == 17)
                            setState(1);
                        else if (criticalEnabled)
                            setState(1);
                        else if (rageEnabled)
                            setState(1);
                        else {
                            boolean moved = false;
                            // The target point and walk animation are refreshed every 3000 ms.
                            if (stateTimer2 <= 0) {
                                chooseTargetPoint();
                                applyAnimation(2, -1);
                                stateTimer2 = 3000;
                            }
                            if (cameraY > 0) {
                                findInteraction();
                                if (counterM != -1) {
                                    decideNextAction();
                                    break;
                                }
                            }
                            // A dead zone of 5120 (20 units) around the target stops the actor
                            // jittering back and forth.
                            if (this.posY < targetY - 5120) {
                                this.velY = this.params[29];
                                moved = true;
                            } else if (this.posY > targetY + 5120) {
                                this.velY = -this.params[29];
                                moved = true;
                            }
                            if (this.posX < targetX - 5120) {
                                velX = params[29];
                                if (animator.getAnimation() != 2) {
                                    resetState(2, -1);
                                    moved = true;
                                }
                                moved = true;
                            } else if (posX > targetX + 5120) {
                                velX = -params[29];
                                if (animator.getAnimation() != 2) resetState(2, -1);
                                moved = true;
                            }
                            // Once in place, ordinary types go to state 17 with the timer cleared,
                            // so a decision follows when it ends.
                            if (!moved) {
                                facePlayer();
                                if (this.params[45] != 22 && this.params[45] != 25 &&
                                        this.params[45] != 20
                                        && this.params[45] != 23 && !frozen && !criticalEnabled && !rageEnabled) {
                                    this.setState(17);
                                    this.stateTimer2 = 0;
                                }
                            }
                        }
                        break;
                    case 12:
                        // The actor moves away from the hero at 15360.
                        if (posX > Game.hero.posX) velX = 15360;
                        else velX = -15360;
                        if (onScreen) {
                            prepareSpecialAttack();
                            decideNextAction();
                        }
                        break;
                    case 13:
                        // The remaining distance is split over the remaining frames so the actor
                        // lands on the target on the last frame. For example, 4000 units left with
                        // 4 frames to go gives a step of 1000. This velocity is added raw, without
                        // frameTime scaling (the state 13 branch above). Once the frame reaches
                        // the count, the step stays zero, so there is never a division by zero.
                        j2 = animator.getFrameCount();
                        int frame = animator.getFrame();
                        velX = 0;
                        velY = 0;
                        if (frame < j2) {
                            velX = (targetX - posX) / (j2 - frame);
                            velY = (targetY - posY) / (j2 - frame);
                        }
                        if (onScreen) {
                            params[47] = 2;
                            facePlayer();
                            animating3 = true;
                            setAnimation(7);
                            setState(26);
                        }
                        break;

                    case 14:
                        if (onScreen) {
                            animating3 = true;
                            setState(0);
                        }
                        break;
                    case 15:
                        // The post-increment passes only once counterO was already above 20 before
                        // this update. The counter is not reset here.
                        if (counterO++ > 20) {
                            posX = targetX;
                            posY = targetY;
                            setState(16);
                        }
                        break;
                    case 16:
                        if (onScreen) {
                            facePlayer();
                            if (canRetreat) {
                                animating3 = false;
                                setState(0);
                            } else {
                                params[47] = 0;
                                animating3 = true;
                                setAnimation(5);
                                setState(26);
                            }
                        }
                        break;
                    case 17:
                        if (onScreen) {
                            setState(0);
                            stateTimer2 = 0;
                        }
                        break;
                    case 18:
                        stateTimer2 -= Game.frameTime;
                        if (stateTimer2 <= 0) setState(0);
                        break;
                    case 19:
                        this.posY += 2560;
                        updateScreenPosition();
                        if (this.screenY > 325) {
                            avoidOthers();
                            setState(25);
                        }
                        break;
                    case 21:
                        if (onScreen) {
                            decideNextAction();
                            resetCombo();
                            clearHitState();
                        } else if (animator.getFrame() >= 5 && animator.getFrame() <= 7) {
                            if (facing == 1) accelX = 175;
                            else accelX = -175;
                        }
                        break;
                    case 23:
                    case 22:
                        // Health is forced to 0 in the death states, so later checks see a dead
                        // value instead of a negative one.
                        health = 0;
                        if (this.params[45] == 25) {
                            avoidOthers();
                            setState(25);
                            break;
                        }
                        // j2 of 0 means the current animation is already a death animation and is
                        // kept. Any other animation is replaced with one picked from the active
                        // mode or type.
                        switch (animator.getAnimation()) {
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 88:
                            case 102:
                            case 103:
                            case 109:
                            case 117:
                                j2 = 0;
                                break;
                            case 39:
                                j2 = 1;
                                if (this.params[45] == 25) j2 = 0;
                                break;
                            default:
                                j2 = 1;
                                break;
                        }
                        if (j2 != 0) {
                            this.animating3 = true;
                            if (this.frozen)
                                setAnimation(56);
                            else if (this.criticalEnabled)
                                setAnimation(88);
                            else if (this.rageEnabled)
                                setAnimation(102);
                            else if (params[45] == 25)
                                setAnimation(39);
                            else if (isChained && params[45] != 22) {
                                int prob = Game.random(0, 99) < 50 ? 13 : 117;
                                setAnimation(prob);
                            } else {
                                if (this != null && type == 45) {
                                    int prob = 13;
                                    if (params[45] != 22) {
                                        // random(0, 150) splits into rolls below 50 giving 109,
                                        // rolls below 100 giving 13, and the rest giving 117.
                                        prob = Game.random(0, 150);
                                        prob = prob < 50 ? 109 : (prob < 100 ? 13 : 117);
                                    }
                                    setAnimation(prob);
                                } else {
                                    setAnimation(13);
                                }
                            }
                            this.accelX = 0;
                        }
                        if (animator.getAnimation() == 13 || animator.getAnimation() == 117) {
                            if (this.facing == 1) this.accelX = -150;
                            else this.accelX = 150;
                        } else if (animator.getFrame() < 7) {
                            this.accelX = 0;
                        }
                        // The frozen death (animation 56) sinks 2048 per update until screenY
                        // passes 325.
                        if (animator.getAnimation() == 56) {
                            this.posY += 2048;
                            if (this.screenY > 325) {
                                avoidOthers();
                                setState(25);
                            }
                        } else if (onScreen || this.state == 23) {
                            avoidOthers();
                            setState(25);
                        }
                        if (!onScreen) {
                            if (params[45] != 22 && params[45] != 25) {
                                if (animator.getAnimation() == 12 || animator.getAnimation() == 117 || animator.getAnimation() == 13) {
                                    velY = params[72];
                                }
                            } else if (animator.getAnimation() == 19 || animator.getAnimation() == 30) {
                                velY = params[72];
                            }
                        } else {
                            velY = 0;
                        }
                        break;
                    case 24:
                        accelY = 400;
                        int destY = (Animator.getBaseY(1) + Game.groundOffset) << 8;
                        if (posY > destY) setState(25);
                        break;
                    case 25:
                        // Removal needs both a finished animation and an expired deathTimer2.
                        // bossInstance is cleared so it never refers to a removed boss.
                        if (onScreen && deathTimer2 <= 0) {
                            despawn();
                            if (this == bossInstance) bossInstance = null;
                            type = -1;
                        }
                        deathTimer2 -= Game.frameTime;
                        break;
                    case 26:
                        if (!frozen && !criticalEnabled && !rageEnabled) {
                            if ((approxDistance(posX, posY, Game.hero.posX, Game.hero.posY) > 38400 || stateTimer2 <= 0 || animator.getAnimation() == 1)
                                    && !frozen && !criticalEnabled && params[45] != 23) {
                                stateTimer2 = 0;
                                setState(0);
                            }
                            hitCheck: {
                                // Damage lands only on an animation frame different from
                                // lastHitFrame, so one frame cannot hit repeatedly.
                                if (lastHitFrame != animator.getFrame()) {
                                    if (rectsOverlap(getFarTiles(), Game.hero.getNearTiles())) {
                                        if (isNearPlayerY()) {
                                            boolean heavy;
                                            switch (params[47]) {
                                                case 2:
                                                case 3:
                                                    heavy = true;
                                                    break;
                                                default:
                                                    attackKind = 0;
                                                    heavy = false;
                                                    break;
                                            }

                                            if (Game.hero.health > 0) {
                                                if (!heavy) {
                                                    boolean guarded = false;
                                                    Actor hero = Game.hero;
                                                    j2 = 1;
                                                    if (type == 45) {
                                                        switch (params[45]) {
                                                            case 22:
                                                            case 25:
                                                                j2 = 0;
                                                                break;
                                                        }
                                                    }
                                                    // A guard is possible only against light attacks,
                                                    // never from types 22 or 25, and only while the hero
                                                    // is in state 0 or 1 and facing the attacker. In
                                                    // that case, a roll under 80 from random(0, 100)
                                                    // blocks the hit.
                                                    if (j2 != 0 && (hero.state == 0 || hero.state == 1)) {
                                                        // The comparison is true when the hero is right of
                                                        // the attacker with facing 0, or left of it with
                                                        // facing 1, meaning the hero faces the attacker.
                                                        boolean facingAttacker = (hero.posX - this.posX > 0 ? 1 : 0) == (hero.facing == 0 ? 1 : 0);
                                                        if (facingAttacker) {
                                                            j2 = Game.random(0, 100);
                                                            StringBuffer localStringBuffer = new StringBuffer().append("hero guard:");
                                                            localStringBuffer.append(j2);
                                                            guarded = j2 < 80;
                                                        }
                                                    }

                                                    // A guarded hit deals no damage. The hero goes to
                                                    // state 17 and the attacker recoils into state 14.
                                                    if (guarded) {
                                                        Game.hero.setState4(17);
                                                        setState(14);
                                                        break hitCheck;
                                                    }
                                                }
                                                // Base damage is params[23]. It is doubled for combo
                                                // stages 2 and 3 and multiplied by 1.5 once
                                                // params[73] is 1. For example, 10 becomes 20, then
                                                // 30.
                                                j2 = this.params[23];
                                                if (this.params[47] == 2 || this.params[47] == 3)
                                                    j2 <<= 1;

                                                if (this.params[73] == 1) j2 = (j2 * 3) >> 1;
                                                dealDamage(j2, (facing == 1 ? 1 : -1) * 20, heavy);
                                            }
                                        }
                                    }
                                }
                            }
                            // The switch advances the combo stage in params[47]: 0 to 1 to 2, then
                            // -1. An attackKind above 0 at stage 0 sends the actor to state 15
                            // instead. State 0 is set after the switch in every case.
                            if (onScreen) {
                                switch (params[47]) {
                                    case 0:
                                        if (attackKind <= 0) {
                                            if (params[45] == 23) {
                                                params[47] = -1;
                                                setState(0);
                                            } else {
                                                params[47] = 1;
                                                setState(4);
                                            }
                                        } else {
                                            setState(15);
                                        }
                                        break;
                                    case 1:
                                        if (params[45] == 22 || params[45] == 25) {
                                            params[47] = -1;
                                            setState(0);
                                            decideNextAction();
                                        } else {
                                            params[47] = 2;
                                            setState(4);
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        params[47] = -1;
                                        setState(0);
                                        decideNextAction();
                                        break;
                                }
                                this.setState(0);
                                params[37] = params[25];
                            }
                            break;
                        }
                        // This path runs under frozen, critical or rage. It has no guard roll,
                        // never counts as heavy, and has no distance or timer exit.
                        if (lastHitFrame != animator.getFrame()) {
                            if (rectsOverlap(getFarTiles(), Game.hero.getNearTiles())) {

                                j2 = params[23];
                                if (params[47] == 2 || params[47] == 3)
                                    j2 <<= 1;

                                if (params[73] == 1) j2 = (j2 * 3) >> 1;
                                dealDamage(j2, (facing == 1 ? 1 : -1) * 20, false);
                            }
                        }

                        if (onScreen) {
                            setState(0);
                            decideNextAction();
                        }

                        break;
                    case 27:
                        updateIdle();
                        break;
                    case 28:
                        if (rectsOverlap(getFarTiles(), Game.hero.getNearTiles())) {
                            if (isNearPlayerY())
                                dealDamage(params[73] == 1 ? 4 : 3, (facing == 1 ? 1 : -1) * 20, true);
                        }
                        if (onScreen)
                            decideNextAction();
                        break;

                    case 29:
                        if (posX < Game.hero.posX) {
                            facing = 1;
                            // A jump kick starts within 64000 (250 units). Beyond that the actor
                            // runs at double speed. No kick starts while the hero is in a special
                            // state.
                            if (Game.hero.posX - posX < 64000) {
                                StringBuffer localStringBuffer = new StringBuffer().append("Jump Kicking! ");
                                localStringBuffer.append(Game.hero.posX - posX + 128 >> 8);
                                if (Game.hero.isSpecialState()) {
                                    setState(0);
                                } else {
                                    prepareSpecialAttack();
                                    setState(30);
                                }
                            } else {
                                StringBuffer localStringBuffer = new StringBuffer().append("run to Kicking!");
                                localStringBuffer.append(Game.hero.posX - posX + 128 >> 8);
                                velX = params[29] * 200 / 100;
                            }
                        } else {
                            facing = 0;
                            if (posX - Game.hero.posX < 64000) {
                                if (Game.hero.isSpecialState())
                                    setState(0);
                                else {
                                    prepareSpecialAttack();
                                    setState(30);
                                }
                            } else
                                velX = -(params[29] * 200 / 100);
                        }
                        break;
                    case 30:
                        velX = 0;
                        velY = 0;
                        // Damage and homing happen only strictly between startFrame and endFrame,
                        // and not while the hero is in state 9.
                        int startFrame = 4;
                        int endFrame = 13;
                        if (params[45] == 22) {
                            startFrame = 12;
                            endFrame = 20;
                        } else if (params[45] == 25) {
                            startFrame = 0;
                            endFrame = 20;
                        }
                        if (animator.getFrame() > startFrame && animator.getFrame() < endFrame && 9 != Game.hero.state) {
                            if (params[45] == 22 || params[45] == 25) {
                                if (posX < this.homeX)
                                    velX = params[29] * 100 / 100;
                                else
                                    velX = -(params[29] * 100 / 100);
                                // The actor snaps to home when closer than half its speed, so it
                                // does not oscillate around the point. For example, params[29]
                                // 2048 snaps within 1024.
                                if (Game.abs(posX - homeX) < params[29] * 50 / 100)
                                    posX = homeX;
                                if (posY < this.homeY)
                                    velY = params[29] * 50 / 100;
                                else
                                    velY = -(params[29] * 50 / 100);

                                if (Game.abs(posY - homeY) < params[29] * 50 / 100)
                                    posY = homeY;
                            } else {
                                if (posX < Game.hero.posX)
                                    velX = params[29] * 200 / 100;
                                else
                                    velX = -(params[29] * 200 / 100);
                            }
                        }

                        if (lastHitFrame != animator.getFrame()) {
                            if (rectsOverlap(getFarTiles(), Game.hero.getNearTiles()) && isNearPlayerY()) {
                                // The damage is double params[23], or triple once params[73] is 1.
                                // For example, 10 becomes 20 or 30.
                                dealDamage(params[73] == 1 ? params[23] * 3 : params[23] << 1, (facing == 1 ? 1 : -1) * 20, true);
                            }
                        }

                        if (onScreen) {
                            // After its jump attack, type 22 gets a 4000 ms cooldown3. While that
                            // runs, hit reactions route to state 31.
                            if (params[45] == 22) {
                                setState(31);
                                cooldown3 = 4000;
                            } else if (params[45] == 25)
                                setState(0);
                            else
                                decideNextAction();
                        }
                        break;
                    case 31:
                        if (onScreen)
                            decideNextAction();
                        break;
                    case 32:
                        if (lastHitFrame != animator.getFrame()) {
                            switch (params[45]) {
                                case 18:
                                    // Type 18 spawns one child per loop at frame 8 and uses
                                    // comboCount2 as a loop budget. Other types spawn on each even
                                    // frame from 2 on, once per frame, via comboStep.
                                    if (animator.getFrame() >= 8 && comboStep == 0) {
                                        comboStep = -1;
                                        comboCount2--;
                                        spawnChild(200);
                                    }
                                    break;
                                default:
                                    if (animator.getFrame() >= 2 && comboStep < animator.getFrame()) {
                                        if (animator.getFrame() % 2 == 0) {
                                            comboStep = animator.getFrame();
                                            spawnChild(200);
                                        }
                                    }
                                    break;
                            }
                        }

                        if (onScreen) {
                            // Type 18 replays animation 8 until comboCount2 is used up.
                            if (params[45] == 18 && comboCount2 > 0) {
                                animating3 = true;
                                setAnimation(8);
                                comboStep = 0;
                            } else {
                                resetCombo();
                                decideNextAction();
                                params[37] = params[25];
                            }
                        }
                        break;

                    case 33:
                        updateIdle();
                        break;
                    case 34:
                        if (onScreen)
                            setState(18);
                        break;
                    case 36:
                        // 400 << 8 = 102400 per 1024 ms.
                        velX = 400 << 8;
                        if (facing == 1) velX *= 1;
                        else velX *= -1;
                        if (onScreen)
                            setState(0);
                        break;
                    case 37:
                        if (params[45] != 25) velY = -50 << 8;
                        if (onScreen)
                            setState(0);
                        break;
                    case 38:
                        // While the event is open, the actor backs off horizontally in 768 steps
                        // when within 10240 of the hero. It aligns its Y with the hero in steps of
                        // 512, clamped so it never overshoots. Each step is undone if blocked.
                        if (!bonusPending) {
                            int oldX = this.posX;
                            if (Game.abs(this.posX - Game.hero.posX) < 10240)
                                this.posX -= (this.facing == 1 ? 1 : -1) * 3 << 8;
                            if (!canMoveTo(this.posX, this.posY)) this.posX = oldX;
                        }
                        if (!bonusActive) {
                            int oldY = this.posY;
                            if (Game.abs(this.posY - Game.hero.posY) > 0) {
                                if (this.posY - Game.hero.posY > 0) {
                                    this.posY -= 512;
                                    if (this.posY - Game.hero.posY < 0) this.posY = Game.hero.posY;
                                } else {
                                    this.posY += 512;
                                    if (this.posY - Game.hero.posY > 0) this.posY = Game.hero.posY;
                                }
                            }
                            if (!canMoveTo(this.posX, this.posY)) this.posY = oldY;
                            lastStunTime = this.posY;
                        }
                        // States 38 to 40 pin posY to the Y stored in lastStunTime.
                        this.posY = lastStunTime;
                        // When the event closes, a true eventResult sends this actor to state 40
                        // and the hero to state 35. Otherwise the states are 39 and 36.
                        if (!Game.eventActive) {
                            if (Game.eventResult) {
                                setState(40);
                                Game.hero.setState4(35);
                                if (Game.soundEnabled) {
                                    if (Game.useAltSound) Game.playSound(Game.altSoundId, true);
                                    else Game.playSound(Game.soundId, true);
                                }
                            } else {
                                setState(39);
                                Game.hero.setState4(36);
                            }
                        }
                        break;
                    case 39:
                        this.posY = lastStunTime;
                        int nTiles[] = getFarTiles();
                        int oTiles[] = Game.hero.getNearTiles();

                        if (rectsOverlap(nTiles, oTiles)) {
                            if (isNearPlayerY()) {

                                j2 = params[23];
                                if (params[47] == 2 || params[47] == 3)
                                    j2 <<= 1;

                                if (params[73] == 1) j2 = (j2 * 3) >> 1;
                                dealDamage(j2, (facing == 1 ? 1 : -1) * 20, false);
                            }
                        }
                        if (onScreen)
                            setState(0);
                        break;
                    case 40:
                        this.posY = lastStunTime;
                        if (onScreen) {
                            // stateTimer2 grows while the animation plays. Removal happens only if
                            // it is at most 0 when the animation finishes.
                            if (stateTimer2 <= 0) {
                                avoidOthers();
                                setState(25);
                            }
                        } else
                            stateTimer2 += Game.frameTime;
                        break;
                    case 41:
                        if (onScreen)
                            setState(0);
                        break;
                    case 42:
                        if (rectsOverlap(getFarTiles(), Game.hero.getNearTiles())) {
                            if (isNearPlayerY())
                                dealDamage(params[73] == 1 ? 12 : 8, (facing == 1 ? 1 : -1) * 20, true);
                        }
                        if (onScreen) {
                            setState(0);
                        }
                        break;
                    case 43:
                        if (onScreen)
                            setState(45);
                        break;
                    case 44:
                        if (onScreen)
                            setState(45);
                        break;
                    case 45:
                        stateTimer2 -= Game.frameTime;
                        if (stateTimer2 <= 0) {
                            if (Game.random(0, 3) == 0)
                                setState(43);
                            else
                                setState(44);

                        }
                        break;
                    case 48:
                        // attackStep is used here as a millisecond countdown.
                        if ((attackStep -= Game.frameTime) < 0)
                            setState4(0);
                        break;
                    case 49:
                        if (onScreen) {
                            animating3 = true;
                            setState(0);
                        }
                        break;
                    case 50:
                        if (onScreen)
                            setState(51);
                        break;
                    case 51:
                        if (onScreen)
                            setState(0);
                        break;
                }

                // This is a second integration pass, for accelX and accelY. Unlike the velocity
                // pass above, it has no per-axis sliding: if the combined step is blocked, both
                // axes are undone. With accelX 175 and frameTime 32 the step is (44800 * 32) >> 10
                // = 1400 units.
                int prevX = this.posX;
                int prevY = this.posY;
                this.posX += ((this.accelX << 8) * Game.frameTime) >> 10;
                this.posY += ((this.accelY << 8) * Game.frameTime) >> 10;
                if (!canMoveTo(this.posX, this.posY)) {
                    this.posX = prevX;
                    this.posY = prevY;
                }
                // Height uses accel shifted left by 4, with gravity of 12288 per 1024 ms. Landing
                // clamps both height and accel to 0.
                this.heightOffset += ((this.accel << 4) * Game.frameTime) >> 10;
                if (this.heightOffset > 0) {
                    this.accel -= ((Game.frameTime * 12288) >> 10);
                } else {
                    this.accel = 0;
                    this.heightOffset = 0;
                }

                // Hitboxes are rebuilt only after all position changes for the frame.
                updateHitboxes();
                moveWithCollision(canMove);
                updateFocusPosition();
                applyDrift();
            }
        } else {
            // The actor patrols between params[52] and params[53], given in whole units and
            // shifted left by 8 to compare with posX. It moves 768 per update, not scaled by
            // frameTime. Equal bounds disable the patrol.
            if (params[53] != params[52]) {
                if (facing == 1)
                    posX += 768;
                else
                    posX -= 768;

                if (posX >= params[53] << 8) {
                    facing = 0;
                    setAnimation(2);
                }

                if (posX <= params[52] << 8) {
                    facing = 1;
                    setAnimation(2);
                }
            }

            int Cycle = 0;
            int CheckW = 0;
            int CheckH = 0;
            int CheckY = 0;
            if (params[51] == 1) {
                Cycle = 40;
                CheckW = 80;
                CheckY = 40;
                CheckH = 200;
            } else if (params[51] == 2) {
                // Mode 2 is cancelled for good when the hero is within 40960 horizontally and has
                // a smaller Y than this actor.
                if (Game.abs(Game.hero.posX - posX) <= 40960 && Game.hero.posY < posY) {
                    params[51] = 0;
                    Game.eventActive = false;
                    Game.eventResult = false;
                    Game.eventState = -1;
                    return;
                }
                Cycle = 60;
                CheckW = 30;
                CheckY = 40;
                CheckH = 80;
            }

            // This is the outer zone, with Cycle on the X axis and CheckH on the Y axis. For mode
            // 1 that is 40 << 8 = 10240 across and 200 << 8 = 51200 vertically. Inside it the
            // event prompt runs every frame and this actor becomes cinematicOwner.
            if (Game.abs(Game.hero.posX - posX) <= Cycle << 8 && Game.abs(Game.hero.posY - posY) <= CheckH << 8) {
                Game.eventActive = true;
                Game.eventResult = false;
                Game.hudMode = 5;
                Game.promptAnimator.play(29, -1);
                Game.eventState = 1;
                cinematicOwner = this;
            } else if (cinematicOwner == this) {
                Game.eventActive = false;
                Game.eventResult = false;
                Game.eventState = -1;
            }

            // This is the inner zone, with CheckY on the X axis and CheckW on the Y axis. For mode
            // 1 that is 40 and 80 units, shifted left by 8 into position units. Reaching it sets
            // params[51] to 0, so later frames take the normal fighter branch.
            if (Game.abs(Game.hero.posX - posX) <= CheckY << 8 && Game.abs(Game.hero.posY - posY) <= CheckW << 8) {
                params[51] = 0;
                Game.eventActive = false;
                Game.eventResult = false;
                Game.eventState = -1;
            }
        }
    }
}
