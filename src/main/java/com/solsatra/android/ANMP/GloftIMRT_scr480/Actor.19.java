/*
 * Moves actors through their states: it picks each new state's animation and side effects, and for
 * attack states it loads timing from GameEngine's attack table. Each actor keeps its own position,
 * facing, state, sprite and params array. Combo, attack-timer, falling and target flags are
 * static, so all actors share them. setState is the main entry: it chooses an animation id,
 * applies upgrade bonuses to the attack timing, starts the animation, and records spawn values for
 * the state. setStateWithAnim takes its animation ids from the actor's params array, and
 * setStateAndMove takes them from a fixed table and clears movement first.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {

    /**
     * Current state number, and the value that every switch in this class dispatches on; setState
     * copies the previous value into keyState before overwriting it.
     */
    int     state;
    int     x;
    int     y;
    /**
     * Either 0 or 1, so animation ids are written as base plus facing; setState flips it with
     * (facing + 1) % 2.
     */
    int     facing = 1;
    boolean dead = false;

    /**
     * Next link in the singly linked actor list that starts at listHead; the nearest-target search
     * in setState follows this chain until it reaches null.
     */
    Actor     nextEnemy;
    public Sprite sprite = null;
    boolean   animChanged;
    int       type;             // 角色类型
    int       flags;            // 活动标志位
    int       posX;             // 定点X坐标 (<<8)
    int       posY;             // 定点Y坐标 (<<8)
    private int driftX;
    /**
     * Per-actor parameter table: setStateWithAnim reads entries 0, 1 and 5 to 9 and writes 12 and
     * 13, and setStateAndMove writes entry 10.
     */
    int[]     params;
    private int animFrame2;
    int       animFrame3;
    private int comboTimer;
    private int velX;
    private int velY;
    private int depth;
    private int mode;
    private int cooldown4;

    boolean finished = false;
    private int     animIndex = 0;
    boolean onGround;
    private int lastAnim;
    private int animTime;
    /**
     * Both sequence values are set to -1 whenever setState enters state 2.
     */
    private static int       heroSeqA;
    private static int       heroSeqB;
    private static Actor     heroActor;
    private static int       animIndex2;
    /**
     * Combo step counters shared by all actors; setState zeroes them unless the new state is one
     * of the few combo-preserving states.
     */
    private static int       comboStepA;
    private static int       comboStepB;
    private static int       baseAnim;
    private static boolean   introDone;
    private static boolean   gameOver;
    /**
     * Filled by setState from the current attack row; setStateAndMove later copies expTimer into
     * driftX for states 12 and 13.
     */
    private static int       expTimer;
    private static int       animTimer;
    private static int       hitDelay;
    private static boolean   isFalling;
    private static int       fallSpeed;
    private static int       fallAccum;
    private static int       actionCode;
    private static int       approachSide;
    private static int       blankIndex;
    private static int       activeSpawn;
    static boolean   bonusReady = false;
    static boolean   aggressive = false;

    /**
     * Head of the actor chain linked through nextEnemy; the search in state 11 stops at a null
     * link.
     */
    static Actor listHead = null;

    /**
     * Four-slot scratch buffer that getFrameBounds fills in state 2; only entries 1 and 3 are read
     * there.
     */
    public static int[] coinTable = new int[4];

    private static Actor assistant = null;
    private static boolean hasTarget = false;
    private static Actor   bossRef;
    static boolean bgmPlaying = false;
    private static boolean eventFired = false;
    private static boolean damageDealt;
    private static boolean alarmed;

    public static boolean blocked = false;
    public static boolean armored = false;
    static Actor grabbedTarget;
    private static Sprite overlay;
    /**
     * Holds the state that was current before the latest setState call, so that state 16 can tell
     * when it was entered from state 40.
     */
    static int keyState = 0;

    /**
     * Enters the given state: picks an animation from facing and the onGround, armored, blocked
     * and aggressive flags, runs that state's sounds and events, scales attack timing by upgrades,
     * then starts the animation and sets spawn values. States 1 and 44 can call back into this
     * method, and then the nested call does the real work.
     */
    final void setState(int state) {
        int adjustedAnim = -1;
        boolean flag;

        // Once a target is held, control mode 14 is cleared on the next state change.
        if (hasTarget && GameEngine.controlMode == 14) {
            GameEngine.controlMode = 0;
        }

        // This must be read before this.state is overwritten, or case 16 could never see state 40.
        keyState = this.state;
        if (this.state != state) {
            GameEngine.log("MCstate==" + state);
        }

        this.state = state;
        // Only cases that set animIndex2 again run the attack-parameter block below; -1 means the
        // new state is not an attack.
        animIndex2 = -1;

        // An airborne attack in states 11 to 14 turns the actor around first, so the animation
        // below uses the new facing: 0 becomes 1 and 1 becomes 0.
        if ((state == 11 || state == 12 || state == 13 || state == 14) && !onGround && isFacingAway()) {
            facing = (facing + 1) % 2;
        }

        if (isChaseState()) {
            clearAllAttackFlags();
        }

        // State 37 starts sound 33, and it keeps playing only while the chain goes on into states
        // 38 and 39.
        if (state != 39 && state != 38) {
            GameEngine.stopSound(33);
        }

        // State handling
        switch (state) {
            // The flags are checked in priority order: onGround, then armored, then blocked, then
            // the plain form.
            case 0: {
                int dir = facing;
                flag = false;
                if (onGround) {
                    adjustedAnim = dir + 92;
                } else if (armored) {
                    adjustedAnim = dir + 80;
                } else if (blocked) {
                    adjustedAnim = dir + 66;
                } else {
                    adjustedAnim = dir + 1;
                }
                break;
            }
            case 1: {
                flag = false;
                // On the ground, facing comes from approachSide: side 3 gives facing 1 and any
                // other side gives 0.
                if (onGround) {
                    hasTarget = true;
                    animChanged = true;
                    if (animChanged) {
                        adjustedAnim = approachSide + 98;
                        facing = approachSide == 3 ? 1 : 0;
                    } else {
                        adjustedAnim = approachSide + 93;
                    }
                } else if (armored) {
                    hasTarget = false;
                    animChanged = false;
                    if (approachSide == 2 || approachSide == 3) {
                        adjustedAnim = facing + 83;
                    } else {
                        // The nested call stores 1 in keyState and leaves this.state at 0;
                        // adjustedAnim stays -1 here, so the outer call starts no animation of its
                        // own.
                        setState(0);
                    }
                } else if (blocked) {
                    hasTarget = false;
                    animChanged = false;
                    adjustedAnim = facing + 66;
                } else {
                    hasTarget = false;
                    animChanged = false;
                    adjustedAnim = facing + 3;
                }
                break;
            }
            case 2: {
                flag = true;
                isFalling = false;
                // When alarmed, the actor leaves ground, target and blocked modes and its counters
                // are reset; otherwise it only starts a fall if it was armored or on the ground.
                if (alarmed) {
                    if (armored) {
                        int[] coords = coinTable;
                        sprite.getAnimSet().getFrameBounds(coords, sprite.getAnimId(), sprite.getFrameIndex(), x, y, flags);
                        // The height of the current frame, taken as entry 3 minus entry 1, is
                        // shifted into the 8-bit fixed-point posY before the screen position is
                        // refreshed.
                        posY += (coords[3] - coords[1]) << 8;
                        updateScreenPos();
                    }
                    adjustedAnim = facing + 121;
                    onGround = false;
                    hasTarget = false;
                    resetCounters();
                    blocked = false;
                } else {
                    // The armored fall also clears fallAccum, while the on-ground fall clears only
                    // fallSpeed.
                    if (armored) {
                        adjustedAnim = facing + 87;
                        isFalling = true;
                        fallAccum = 0;
                        fallSpeed = 0;
                    } else if (onGround) {
                        adjustedAnim = facing + 69;
                        isFalling = true;
                        fallSpeed = 0;
                    } else if (blocked) {
                        adjustedAnim = facing + 69;
                    } else {
                        adjustedAnim = facing + 21;
                    }
                }
                heroSeqA = -1;
                heroSeqB = -1;
                createFlashEffect();
                GameEngine.playSound(1, 4, false);
                break;
            }
            case 3: {
                flag = true;
                adjustedAnim = facing + 56;
                break;
            }
            case 4: {
                flag = true;
                if (armored) {
                    animChanged = true;
                    adjustedAnim = facing + 86;
                } else if (blocked) {
                    adjustedAnim = facing + 68;
                } else {
                    animChanged = false;
                    if (onGround) {
                        adjustedAnim = facing + 103;
                    } else {
                        adjustedAnim = facing + 23;
                    }
                }
                // This large value keeps cooldown4 from running out during this state.
                cooldown4 = 999999;
                GameEngine.playSound(1, 3, false);
                break;
            }
            case 5: {
                flag = true;
                animChanged = true;
                adjustedAnim = facing + 41;
                break;
            }
            case 6: {
                flag = true;
                animChanged = true;
                adjustedAnim = facing + 39;
                GameEngine.playSound(1, 7, false);
                break;
            }
            case 7: {
                flag = false;
                adjustedAnim = facing + 4;
                break;
            }
            case 8: {
                flag = true;
                adjustedAnim = facing + 26;
                break;
            }
            case 9: {
                flag = true;
                adjustedAnim = facing + 24;
                break;
            }
            case 10: {
                flag = true;
                adjustedAnim = facing + 25;
                // Both timers start at 3000 when this state is entered.
                animFrame3 = 3000;
                mode = 3000;
                break;
            }
            case 11: {
                flag = true;
                animChanged = false;
                if (onGround) {
                    // nearest type-45 actor; within 150 px (squared distance) it picks the facing animation
                    Actor nearestEnemy = null;
                    Actor searchNode = listHead;
                    // A distance of -1 marks that no candidate has been found yet; the first live
                    // type-45 actor seeds both the distance and the target.
                    int closestDist = -1;
                    while (searchNode != null) {
                        if (searchNode.type == 45 && searchNode != this && !searchNode.dead) {
                            if (closestDist == -1) {
                                // Adding 128 before the shift rounds fixed-point to the nearest
                                // pixel: a posX of 640 (2.5 px) gives 768 >> 8 = 3.
                                closestDist = GameEngine.distanceSquared(posX + 128 >> 8, posY + 128 >> 8, searchNode.posX + 128 >> 8, searchNode.posY + 128 >> 8);
                                nearestEnemy = searchNode;
                            }
                            // The comparison is strict, so when two actors are equally close the
                            // one met earlier in the list stays chosen.
                            if (GameEngine.distanceSquared(posX + 128 >> 8, posY + 128 >> 8, searchNode.posX + 128 >> 8, searchNode.posY + 128 >> 8) < closestDist) {
                                closestDist = GameEngine.distanceSquared(posX + 128 >> 8, posY + 128 >> 8, searchNode.posX + 128 >> 8, searchNode.posY + 128 >> 8);
                                nearestEnemy = searchNode;
                            }
                        }
                        searchNode = searchNode.nextEnemy;
                    }
                    // 22500 is 150 squared, so the limit is reached at exactly 150 px.
                    if (nearestEnemy != null && closestDist <= 22500) {
                        if (nearestEnemy.posX > posX) {
                            if (nearestEnemy.posY > posY) {
                                // The horizontal side does not change the result: 44 is chosen
                                // when the target is more below than sideways, 43 when it is more
                                // above, and 42 otherwise. For example, dx = 10 px and dy = 20 px
                                // below gives 44.
                                adjustedAnim = GameEngine.abs(nearestEnemy.posY - posY) > GameEngine.abs(nearestEnemy.posX - posX) ? 44 : 42;
                            } else {
                                adjustedAnim = GameEngine.abs(nearestEnemy.posY - posY) > GameEngine.abs(nearestEnemy.posX - posX) ? 43 : 42;
                            }
                        } else if (nearestEnemy.posY > posY) {
                            adjustedAnim = GameEngine.abs(nearestEnemy.posY - posY) > GameEngine.abs(nearestEnemy.posX - posX) ? 44 : 42;
                        } else {
                            adjustedAnim = GameEngine.abs(nearestEnemy.posY - posY) > GameEngine.abs(nearestEnemy.posX - posX) ? 43 : 42;
                        }
                    } else {
                        // With no target in range, the facing-offset form is used instead of the
                        // fixed ids 42 to 44.
                        adjustedAnim = facing + 42;
                    }
                } else if (armored) {
                    adjustedAnim = facing + 84;
                    animIndex2 = 14;
                } else if (blocked) {
                    adjustedAnim = facing + 67;
                    animIndex2 = 14;
                } else {
                    // The aggressive flag switches every basic attack to a second animation set
                    // that starts at 127.
                    adjustedAnim = aggressive ? facing + 127 : facing + 5;
                    animIndex2 = 0;
                }
                resetGlobalAttack();
                break;
            }
            case 12: {
                flag = true;
                if (armored) {
                    adjustedAnim = facing + 85;
                    animIndex2 = 15;
                } else {
                    adjustedAnim = aggressive ? facing + 128 : facing + 6;
                    animIndex2 = 1;
                }
                animChanged = false;
                resetGlobalAttack();
                break;
            }
            case 13: {
                flag = true;
                adjustedAnim = aggressive ? facing + 129 : facing + 7;
                animIndex2 = 2;
                animChanged = false;
                resetGlobalAttack();
                break;
            }
            case 14: {
                flag = true;
                adjustedAnim = aggressive ? facing + 130 : facing + 8;
                animIndex2 = 3;
                animChanged = false;
                resetGlobalAttack();
                break;
            }
            case 15: {
                flag = true;
                adjustedAnim = facing + 30;
                animIndex2 = 11;
                resetGlobalAttack();
                break;
            }
            case 16: {
                // Coming from state 40, the actor stays in 40 and adjustedAnim stays -1, so no
                // animation restarts, but the trailing switch still plays sound 28 for state 16.
                if (keyState == 40) {
                    this.state = keyState;
                    flag = false;
                } else {
                    flag = true;
                    adjustedAnim = facing + 54;
                }
                break;
            }
            case 17: {
                flag = true;
                adjustedAnim = facing + 55;
                break;
            }
            case 18: {
                flag = true;
                adjustedAnim = facing + 10;
                animIndex2 = 4;
                resetGlobalAttack();
                animChanged = false;
                break;
            }
            case 19: {
                flag = true;
                adjustedAnim = facing + 14;
                animIndex2 = 8;
                resetGlobalAttack();
                animChanged = false;
                break;
            }
            case 20: {
                flag = true;
                adjustedAnim = facing + 12;
                animIndex2 = 6;
                resetGlobalAttack();
                animChanged = false;
                break;
            }
            case 21: {
                flag = true;
                adjustedAnim = facing + 15;
                animIndex2 = 9;
                resetGlobalAttack();
                animChanged = false;
                break;
            }
            case 22: {
                flag = true;
                adjustedAnim = facing + 13;
                animIndex2 = 7;
                resetGlobalAttack();
                break;
            }
            case 23: {
                flag = true;
                adjustedAnim = facing + 11;
                animIndex2 = 5;
                resetGlobalAttack();
                animChanged = false;
                break;
            }
            case 24: {
                flag = true;
                adjustedAnim = facing + 27;
                animIndex2 = 10;
                resetGlobalAttack();
                animChanged = false;
                break;
            }
            case 25: {
                flag = false;
                adjustedAnim = facing + 28;
                animIndex2 = 10;
                animChanged = false;
                break;
            }
            case 26: {
                flag = true;
                adjustedAnim = facing + 29;
                animIndex2 = 10;
                animChanged = false;
                break;
            }
            case 27: {
                flag = true;
                bgmPlaying = true;
                adjustedAnim = facing + 112;
                GameEngine.shakeX = 15;
                GameEngine.shakeY = 15;
                GameEngine.playSound(1, 39, false);
                break;
            }
            case 28: {
                flag = false;
                adjustedAnim = facing + 113;
                Actor boss = bossRef;
                // The boss is placed 75 px right of and 160 px below the origin of sprite 1, with
                // both values shifted into fixed point; bossRef and overlay must not be null here.
                boss.posX = (Sprite.originX(1) - -75) << 8;
                boss.posY = (Sprite.originY(1) + 160) << 8;
                // The boss takes its depth from the player, not from this actor.
                int heroY = GameEngine.player.depth;
                boss.depth = heroY;
                boss.animIndex = 2;
                boss.facing = 1;
                boss.finished = false;
                boss.dead = false;
                overlay.setAnim(1, 1);
                boss.setState4(0);
                break;
            }
            case 29: {
                flag = true;
                adjustedAnim = facing + 114;
                animIndex2 = 16;
                break;
            }
            case 30: {
                flag = true;
                animIndex2 = 18;
                adjustedAnim = facing + 115;
                // bonusReady is set before the attack block, so this state's own hitDelay already
                // gets the 150%-plus multiplier.
                bonusReady = true;
                GameEngine.playSound(1, 5, false);
                activateBonus();
                break;
            }
            case 31: {
                flag = true;
                adjustedAnim = facing + 31;
                break;
            }
            case 32: {
                flag = false;
                adjustedAnim = facing + 32;
                GameEngine.playSound(1, 7, false);
                break;
            }
            case 33: {
                flag = true;
                adjustedAnim = facing + 33;
                GameEngine.playSound(1, 26, false);
                break;
            }
            case 34: {
                flag = false;
                adjustedAnim = facing + 51;
                animChanged = true;
                introDone = true;
                // Entering this state sets both introDone and gameOver.
                gameOver = true;
                break;
            }
            case 35: {
                flag = true;
                adjustedAnim = facing + 52;
                animChanged = true;
                GameEngine.playSound(1, 26, false);
                break;
            }
            case 36: {
                flag = true;
                // The assistant must be non-null; when its params[45] is 22 or 25, a separate
                // animation plays with three variants of sound 3 instead of one plain sound 3.
                if (assistant.params[45] == 22 || assistant.params[45] == 25) {
                    adjustedAnim = facing + 53;
                    GameEngine.playSoundVariant(1, 3, false, 8);
                    GameEngine.playSoundVariant(1, 3, false, 20);
                    GameEngine.playSoundVariant(1, 3, false, 35);
                } else {
                    adjustedAnim = facing + 23;
                    GameEngine.playSound(1, 3, false);
                }
                animChanged = false;
                break;
            }
            case 37: {
                flag = true;
                GameEngine.promptVisible = false;
                adjustedAnim = aggressive ? facing + 133 : facing + 16;
                GameEngine.playSound(1, 33, false);
                break;
            }
            case 38: {
                flag = true;
                adjustedAnim = aggressive ? facing + 134 : facing + 17;
                break;
            }
            case 39: {
                flag = false;
                adjustedAnim = aggressive ? facing + 135 : facing + 18;
                break;
            }
            case 40: {
                flag = true;
                adjustedAnim = aggressive ? facing + 136 : facing + 19;
                animIndex2 = 12;
                GameEngine.playSound(1, 24, false);
                break;
            }
            case 41: {
                flag = true;
                adjustedAnim = facing + 91;
                break;
            }
            case 42: {
                flag = false;
                // 57 and 58 are absolute ids; states 42 and 43 are exempt from the facing
                // correction below.
                adjustedAnim = 57;
                GameEngine.notifyEvent(7);
                break;
            }
            case 43: {
                flag = true;
                animIndex2 = 13;
                adjustedAnim = 58;
                break;
            }
            case 44: {
                flag = false;
                hasTarget = false;
                animChanged = false;
                if (approachSide == 2 || approachSide == 3) {
                    adjustedAnim = facing + 62;
                } else {
                    // As in state 1, the nested call handles the state change and leaves this call
                    // with no animation to set.
                    setState(42);
                }
                break;
            }
            case 45: {
                flag = true;
                adjustedAnim = facing + 63;
                GameEngine.playSound(1, 3, false);
                break;
            }
            case 46: {
                flag = true;
                adjustedAnim = 64;
                break;
            }
            case 47: {
                flag = true;
                adjustedAnim = facing + 59;
                break;
            }
            case 48: {
                flag = true;
                adjustedAnim = facing + 60;
                break;
            }
            case 49: {
                flag = false;
                adjustedAnim = facing + 60;
                break;
            }
            case 50: {
                flag = true;
                animIndex2 = 17;
                adjustedAnim = facing + 61;
                break;
            }
            case 51: {
                flag = true;
                adjustedAnim = facing + 73;
                break;
            }
            case 52: {
                flag = false;
                adjustedAnim = facing + 74;
                // Both grab states drive grabbedTarget through setStateWithAnim, so it must be set
                // before states 52 and 53 are entered.
                grabbedTarget.setStateWithAnim(0);
                GameEngine.notifyEvent(5);
                break;
            }
            case 53: {
                flag = false;
                adjustedAnim = facing + 75;
                grabbedTarget.setStateWithAnim(1);
                break;
            }
            case 54: {
                flag = true;
                adjustedAnim = facing + 76;
                break;
            }
            case 55: {
                flag = true;
                adjustedAnim = facing + 77;
                break;
            }
            case 56: {
                flag = false;
                adjustedAnim = facing + 78;
                break;
            }
            case 57: {
                flag = true;
                adjustedAnim = facing + 79;
                GameEngine.playSoundVariant(1, 29, false, 9);
                break;
            }
            case 58: {
                flag = true;
                adjustedAnim = facing + 5;
                // States 58 to 64 reuse basic attack animations without attack data and clear
                // eventFired; the trailing switch gives each group its own sound.
                eventFired = false;
                break;
            }
            case 59: {
                flag = true;
                adjustedAnim = facing + 6;
                eventFired = false;
                break;
            }
            case 60: {
                flag = true;
                adjustedAnim = facing + 7;
                eventFired = false;
                break;
            }
            case 61: {
                flag = true;
                adjustedAnim = facing + 10;
                eventFired = false;
                break;
            }
            case 62: {
                flag = true;
                adjustedAnim = facing + 126;
                eventFired = false;
                break;
            }
            case 63: {
                flag = true;
                adjustedAnim = facing + 8;
                eventFired = false;
                break;
            }
            case 64: {
                flag = true;
                adjustedAnim = facing + 24;
                eventFired = false;
                break;
            }
            case 65: {
                flag = false;
                adjustedAnim = facing + 105;
                GameEngine.notifyEvent(3);
                break;
            }
            case 66: {
                flag = true;
                adjustedAnim = facing + 107;
                break;
            }
            case 67: {
                flag = true;
                adjustedAnim = facing + 106;
                break;
            }
            case 68: {
                flag = true;
                adjustedAnim = facing + 108;
                break;
            }
            case 69: {
                flag = false;
                adjustedAnim = facing + 109;
                break;
            }
            case 70: {
                flag = true;
                adjustedAnim = facing + 110;
                break;
            }
            case 71: {
                flag = true;
                adjustedAnim = facing + 111;
                break;
            }
            case 72: {
                resetCounters();
                cooldown4 = 2000;
                adjustedAnim = facing + 112;
                GameEngine.counters[3]++;
                // params[2] of heroActor is a 1-based item number: it is stored as lastCollectedId
                // and marks slot params[2] - 1 in collected.
                GameEngine.lastCollectedId = heroActor.params[2];
                GameEngine.collected[heroActor.params[2] - 1] = true;
                GameEngine.notifyEvent(8);
                GameEngine.playSound(1, 31, false);
                flag = true;
                break;
            }
            default: {
                // An unknown state still updates this.state and keyState, but starts no animation.
                flag = false;
                adjustedAnim = -1;
                break;
            }
        }

        // Attack parameters for the new state, scaled by upgrade bonuses
        if (animIndex2 != -1) {
            // Table columns 0 and 2 are doubled and negated when facing is 0: a table value of 5
            // gives 10 facing right and -10 facing left.
            comboTimer = GameEngine.attackTable[animIndex2][0] * 2 * (facing == 1 ? 1 : -1);
            expTimer = GameEngine.attackTable[animIndex2][2] * 2 * (facing == 1 ? 1 : -1);
            animTimer = GameEngine.attackTable[animIndex2][3];
            hitDelay = GameEngine.attackTable[animIndex2][4];
            int attackType = animIndex2;
            int castTime = hitDelay;
            int baseBonus = 0;

            // Each attack group reads its upgrade slot from upgradeValues at level + base - 1, so
            // level 1 of slot 0 reads index 3. Attack indexes 13, 17 and 18 match no case and keep
            // a bonus of 0.
            switch (attackType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 10:
                case 11:
                case 14:
                case 15: {
                    if (GameEngine.upgradeLevels[0] > 0) {
                        baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[0] + 3 - 1];
                    }
                    break;
                }
                case 4:
                case 5: {
                    if (GameEngine.upgradeLevels[8] > 0) {
                        baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[8] + 43 - 1];
                    }
                    break;
                }
                case 6:
                case 7: {
                    if (GameEngine.upgradeLevels[7] > 0) {
                        baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[7] + 38 - 1];
                    }
                    break;
                }
                case 8: {
                    if (GameEngine.upgradeLevels[6] > 0) {
                        baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[6] + 33 - 1];
                    }
                    break;
                }
                case 9: {
                    if (GameEngine.upgradeLevels[5] > 0) {
                        baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[5] + 28 - 1];
                    }
                    break;
                }
                case 12: {
                    if (GameEngine.upgradeLevels[4] > 0) {
                        baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[4] + 23 - 1];
                    }
                    break;
                }
                case 16: {
                    // The special attack uses upgrade slot 9 when heroType is 2 and slot 10 for
                    // every other hero type.
                    if (GameEngine.heroType == 2) {
                        if (GameEngine.upgradeLevels[9] > 0) {
                            baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[9] + 48 - 1];
                        }
                    } else if (GameEngine.upgradeLevels[10] > 0) {
                        baseBonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[10] + 53 - 1];
                    }
                    break;
                }
            }

            // The bonus is a percentage on top of 100: castTime 40 with a bonus of 25 gives 125 *
            // 40 / 100 = 50, and integer division truncates any fraction.
            int delayBonus = baseBonus + 100;
            int adjustedDelay = (delayBonus * castTime) / 100;

            // While bonusReady is set, the delay is multiplied again by 150 plus the slot 1 bonus:
            // 50 with a bonus of 10 gives 50 * 160 / 100 = 80.
            if (bonusReady) {
                int bonus = 0;
                if (GameEngine.upgradeLevels[1] > 0) {
                    bonus = GameEngine.upgradeValues[GameEngine.upgradeLevels[1] + 8 - 1];
                }
                int finalDelay = bonus + 150;
                adjustedDelay = (adjustedDelay * finalDelay) / 100;
            }

            // The scaled value replaces the raw table delay read above.
            hitDelay = adjustedDelay;
            damageDealt = false;
            // The attack index sits below the thousands: index 6 with a random value of 42 gives
            // 42006, so actionCode % 1000 gives back 6 for any index under 1000.
            actionCode = animIndex2 + GameEngine.random(0, 100) * 1000;
        }

        // Combo progress survives only states 1, 7, 8, 15, 44 and 53; the parameter is tested
        // here, so a nested call does not change this choice.
        if (state != 1 && state != 7 && state != 44 && state != 53 && state != 8 && state != 15) {
            comboStepA = 0;
            comboStepB = 0;
        }

        // Animation frame handling
        if (adjustedAnim != -1) {
            // lastAnim stores the id with facing added, so turning around also counts as a new
            // animation and resets animTime and animFrame2.
            if (animChanged) {
                if (lastAnim != adjustedAnim) {
                    animTime = 0;
                    animFrame2 = 0;
                }
                lastAnim = adjustedAnim;
            }

            // For facing 1 the facing offset is removed again, so the same base id is used for
            // both facings: state 3 gives 56 either way. State 11 on the ground and states 42 and
            // 43 use their ids as they are.
            int finalAnim = adjustedAnim;
            if (facing == 1) {
                if (state != 11 || !onGround) {
                    if (state != 42 && state != 43) {
                        finalAnim -= facing;
                    }
                }
            }

            // States 48 and 49 share the same animation and differ only in this second argument.
            sprite.setAnim(finalAnim, flag ? 1 : -1);

            // State 11 on the ground skips the facing update because its chosen animation already
            // points toward the target.
            if (state != 11 || !onGround) {
                updateFacing();
            }
        }

        // Spawn values are cleared on every call and set again only for the attack states below;
        // blankIndex always copies baseAnim.
        activeSpawn = -1;
        blankIndex = -1;
        switch (state) {
            case 11:
            case 12:
            case 13:
            case 15:
            case 18:
            case 26:
                blankIndex = baseAnim;
                activeSpawn = 25;
                break;
            case 14:
                // In aggressive mode the last basic attack plays a sound variant instead of
                // setting up spawn 26.
                if (aggressive) {
                    GameEngine.playSoundVariant(1, 26, false, 10);
                } else {
                    blankIndex = baseAnim;
                    activeSpawn = 26;
                }
                break;
            case 16:
                // This switch tests the parameter, not this.state, so this sound plays even when
                // case 16 returns the actor to state 40.
                GameEngine.playSound(1, 28, false);
                break;
            case 19:
            case 21:
            case 22:
            case 23:
                blankIndex = baseAnim;
                activeSpawn = 26;
                break;
            case 20:
                activeSpawn = 29;
                break;
            case 43:
                GameEngine.playSoundVariant(1, 23, false, 3);
                break;
            case 50:
                GameEngine.playSoundVariant(1, 23, false, 0);
                GameEngine.playSoundVariant(1, 23, false, 1);
                GameEngine.playSoundVariant(1, 23, false, 2);
                break;
            case 58:
            case 59:
            case 60:
                GameEngine.playSound(1, 25, false);
                break;
            case 61:
            case 62:
            case 63:
                GameEngine.playSound(1, 26, false);
                break;
            case 64:
                GameEngine.playSound(1, 3, false);
                break;
            default:
                break;
        }
    }

    /**
     * Derives facing from bit 0 of flags, mirrors it into GameEngine for the player, and copies
     * the low four flag bits to the sprite.
     */
    public final void syncFacing() {
        // isBusy reverses the mapping: when not busy a clear bit 0 gives facing 1, and when busy a
        // clear bit 0 gives facing 0.
        facing = isBusy() ? ((flags & 1) == 0 ? 0 : 1) : ((flags & 1) == 0 ? 1 : 0);

        if (this == GameEngine.player) {
            GameEngine.playerFacing = GameEngine.player.facing;
        }

        if (sprite != null) {
            sprite.drawFlags = flags & 0xF;
        }
    }

    /**
     * Used for actors whose animation ids come from their params array; the state is set even when
     * animId matches no case, and then the animation is left unchanged.
     */
    final void setStateWithAnim(int animId) {
        int animIndex;
        boolean reverse;

        // For this kind of actor the state number is the same as the requested animation slot.
        state = animId;
        switch (animId) {
            case 0:
                // params[1] equal to 1 means facing 1; any other value means facing 0.
                facing = params[1] == 1 ? 1 : 0;
                animIndex = params[0];
                reverse = false;
                break;
            case 1:
                facing = params[1] == 1 ? 1 : 0;
                animIndex = params[5];
                reverse = false;
                break;
            case 2:
                if (params[1] == 1) {
                    facing = 1;
                    // The sign of both values follows facing; 12800 and 102400 are 50 and 400
                    // shifted left by 8.
                    params[12] = 12800;
                    params[13] = 102400;
                } else {
                    facing = 0;
                    params[12] = -12800;
                    params[13] = -102400;
                }
                animIndex = params[5];
                // Entering state 2 also sets cooldown4 to 750.
                cooldown4 = 750;
                reverse = false;
                break;
            case 3:
                // State 3 keeps the current facing and picks params[7] for facing 1 or params[6]
                // for facing 0.
                animIndex = facing == 1 ? params[7] : params[6];
                reverse = true;
                break;
            case 4:
                animIndex = params[8];
                reverse = true;
                break;
            case 5:
                animIndex = params[9];
                reverse = false;
                break;
            default:
                reverse = false;
                animIndex = -1;
                break;
        }

        if (animIndex != -1) {
            sprite.setAnim(animIndex, reverse ? 1 : -1);
        }
    }

    /**
     * Clears velocity and drift first, so every state starts from rest unless its case sets
     * movement again.
     */
    final void setStateAndMove(int animId) {
        int animIndex;
        boolean reverse;

        velX = 0;
        velY = 0;
        driftX = 0;
        state = animId;

        switch (animId) {
            case 0:
                animIndex = 0;
                reverse = false;
                break;
            case 1:
                animIndex = 2;
                reverse = false;
                break;
            case 2:
            case 3:
                animIndex = 36;
                reverse = true;
                break;
            case 4:
                animIndex = 19;
                reverse = true;
                break;
            case 5:
                animIndex = 31;
                reverse = true;
                break;
            case 6:
                animIndex = 4;
                reverse = true;
                break;
            case 7:
                animIndex = 5;
                reverse = true;
                break;
            case 8:
                animIndex = 6;
                reverse = true;
                break;
            case 9:
                animIndex = 8;
                reverse = true;
                break;
            case 10:
                animIndex = 21;
                reverse = true;
                break;
            case 11:
                animIndex = 22;
                reverse = true;
                break;
            case 12:
                // States 12 and 13 take their drift from expTimer, the static value from the last
                // attack setState, so its size and sign follow the attack that was last entered.
                driftX = expTimer;
                animIndex = 12;
                reverse = true;
                break;
            case 13:
                driftX = expTimer;
                animIndex = 13;
                reverse = true;
                break;
            case 14:
                animIndex = 19;
                reverse = true;
                break;
            case 15:
                // States 15 and 16 record 1 or 2 in params[10] as well as choosing their
                // animation.
                params[10] = 1;
                animIndex = 25;
                reverse = false;
                break;
            case 16:
                params[10] = 2;
                animIndex = 29;
                reverse = false;
                break;
            case 17:
                animIndex = 32;
                reverse = true;
                break;
            case 18:
                animIndex = 42;
                reverse = true;
                break;
            case 19:
                animIndex = 41;
                reverse = true;
                break;
            // An unknown id still sets the state and clears the movement, but starts no animation.
            default:
                reverse = false;
                animIndex = -1;
                break;
        }

        if (animIndex != -1) {
            // Unlike the other setters, this one starts the animation through startAnimation
            // rather than calling sprite.setAnim directly.
            startAnimation(animIndex, reverse ? 1 : -1);
        }
    }
}
