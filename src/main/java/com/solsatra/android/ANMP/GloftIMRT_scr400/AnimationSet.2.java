/*
 * Picks sprite sequences and attack parameters when an actor enters a new state, and sets up the
 * sounds that go with it. changeMode handles a small set of states (0–5) driven by the actor's own
 * stats table. performAction handles the full action set: it chooses a sequence from a family
 * selected by the static flags alternateMode, isFrozen2 and drainingHealth and the instance flag
 * isDisabled, then loads motion and damage values from GameWorld.particleParams and scales them by
 * upgrade percentages. Finally it switches the sprite and primes the pending sound fields. Most
 * fields are static, so a call on one actor changes values every other actor reads.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

// Actor state machine. changeMode() and performAction() pick the sprite sequence and the
// attack parameters for a new state. The other members of this class live in its other parts.
final class AnimationSet implements ActorListener, Updatable {
    private static int cachedDelay;
    /**
     * performAction stores the state being left here before overwriting it; case 16 reads it to
     * refuse to replace state 0x28.
     */
    static int cinematicTimer;
    private static int cutsceneCounter;
    private static int cutsceneState;
    private static int storedIndex;
    private static boolean attackArmed;
    /**
     * Shared static read by performAction cases 1 and 44: only values 2 and 3 let those actions
     * play their own sequence, and case 1's disabled branch adds it to 98. changeMode's parameter
     * of the same name shadows it, so changeMode never writes this field.
     */
    private static int mode;
    /**
     * Written whenever an action loads attack parameters, as actionId plus a random value times
     * 1000; e.g. actionId 3 with a random 42 gives 42003.
     */
    private static int frameTick;
    /**
     * Together with accumY, zeroed by every performAction except actions 1, 7, 8, 15, 44 and 53,
     * which keep the accumulated values.
     */
    private static int accumX;
    private static int accumY;
    /**
     * Case 28 restarts sequence 1 on this sprite in looping mode.
     */
    private static MediaMixer bonusSprite;
    private static boolean finished;
    private static boolean attackFlag;
    /**
     * Row of GameWorld.particleParams for the current action; -1 means the action loads no attack
     * parameters.
     */
    private static int actionId;
    /**
     * Column 2 of the action's particleParams row, doubled and negated when facing left.
     */
    private static int attackTiming;
    /**
     * Column 3 of the action's particleParams row, copied unscaled.
     */
    private static int guardFrameDelay;
    /**
     * Column 4 of the action's particleParams row after the upgrade and boost percentages are
     * applied.
     */
    private static int attackMode;
    private static boolean finishing;
    private static int chargeTicks;
    private static int holdTicks;
    /**
     * Case 28 repositions and revives this actor, so it must be set before action 28 runs.
     */
    private static AnimationSet buddyActor;
    static boolean paused;
    private static boolean airborne;
    static int x;
    static int y;
    static boolean boosted = false;
    static boolean drainingHealth = false;
    static boolean[] levelUnlocked = null;
    static AnimationSet firstActor = null; // head of the actor linked list
    public static int[] counters = new int[4];
    private static AnimationSet mainActor = null;
    /**
     * Set by action 27; nothing here clears it.
     */
    static boolean specialTriggered = false;
    private static boolean pendingFinish = false;
    public static boolean isFrozen2 = false;
    public static boolean alternateMode = false;
    private static boolean holdingDown = false;
    /**
     * Together with pendingSfx, reset to -1 at the end of every performAction and then set only by
     * the sound switch.
     */
    private static int alertTimer;
    private static int savedAction;
    private static int pendingSfx;
    /**
     * Actions 52 and 53 call changeMode on this actor, so it must be non-null before either runs.
     */
    static AnimationSet grabTarget;
    /**
     * Action 72 reads stats[2] from this actor as a 1-based level number.
     */
    private static AnimationSet lastTarget;
    /**
     * changeMode reads slots 0, 1 and 5–9 and, in mode 2, writes slots 12 and 13.
     */
    int[] stats;
    int[] bounds;
    int type;
    int posX;
    int posY;
    int type2;
    int subType;
    int flags;
    int layer;
    /**
     * Written by both changeMode and performAction; a recursive performAction call leaves the
     * inner action's value here.
     */
    int state;
    boolean attacking;
    int postStateTimer;
    boolean isDisabled;
    private int ageTimer;
    /**
     * Holds the last sequence id picked while attacking; when it changes, animStep2 and
     * animFrames3 restart from 0.
     */
    private int homeY;
    private int animStep2;
    private int animFrames3;
    private int depth;
    AnimationSet nextActor; // next actor in the linked list
    /**
     * Column 0 of the action's particleParams row, doubled and signed by facing.
     */
    private int accelX;
    /**
     * Set to 750 by changeMode mode 2, 999999 by action 4 and 2000 by action 72.
     */
    private int actionTimer2;
    int facing = 1; // 0 = left, 1 = right
    boolean dead = false;
    boolean isRemoved = false;
    private int animId = 0;
    public MediaMixer sprite = null;

    /**
     * Sets one of the simple states 0–5 from this actor's stats and switches its sprite. Modes 0–2
     * face right when stats[1] is 1 and left otherwise; mode 3 keeps the current facing and
     * chooses stats[7] for right or stats[6] for left. Only modes 3 and 4 loop. Any other mode
     * still stores into state but leaves the sprite as it is.
     */
    final void changeMode(int mode) {
        boolean loop;
        int animId;
        switch (mode) {
            case 0: {
                if (stats[1] == 1) {
                    this.facing = 1;
                } else {
                    this.facing = 0;
                }
                animId = stats[0];
                loop = false;
                break;
            }
            case 1: {
                if (stats[1] == 1) {
                    this.facing = 1;
                } else {
                    this.facing = 0;
                }
                animId = stats[5];
                loop = false;
                break;
            }
            case 2: {
                // Mode 2 writes a signed pair into stats[12] and stats[13]: positive when facing
                // right, the same magnitudes negated when facing left.
                if (stats[1] == 1) {
                    this.facing = 1;
                    stats[12] = 12800;
                    stats[13] = 102400;
                } else {
                    this.facing = 0;
                    stats[12] = -12800;
                    stats[13] = -102400;
                }
                animId = stats[5];
                this.actionTimer2 = 750;
                loop = false;
                break;
            }
            case 3: {
                animId = this.facing == 1 ? stats[7] : stats[6];
                loop = true;
                break;
            }
            case 4: {
                animId = stats[8];
                loop = true;
                break;
            }
            case 5: {
                animId = stats[9];
                loop = false;
                break;
            }
            default: {
                loop = false;
                animId = -1;
                break;
            }
        }
        this.state = mode;
        if (animId != -1) {
            // The loop flag becomes 1 for a looping sequence and -1 for a one-shot.
            sprite.switchSequence(animId, loop ? 1 : -1);
        }
    } // end changeMode

    /**
     * Switches the actor into actionType in a fixed order. It consumes input, saves the old state,
     * may flip facing and resets flags. It then picks the sequence, loop mode and actionId,
     * derives attack values, clears accumulators, switches the sprite and primes the sound fields.
     * Some cases call performAction recursively, and the outer call then keeps running with the
     * inner call's results in the shared statics.
     */
    final void performAction(int actionType) {
        // While holdingDown is set, a pending key 14 is consumed here, so the new action starts
        // with GameWorld.inputKey at 0.
        if (holdingDown && GameWorld.inputKey == 14) {
            GameWorld.inputKey = 0;
        }
        cinematicTimer = this.state;
        if (this.state != actionType) {
            new StringBuffer().append("MCstate==").append(actionType);
        }
        this.state = actionType;
        // Cleared so that only cases which assign a row trigger the parameter block below.
        actionId = -1;
        // For actions 11–14 on an actor that isn't disabled, facing flips when
        // hasTargetsOnBothSides is true. ++facing % 2 maps 1 to 2 to 0 and 0 to 1. This happens
        // before any case adds facing to its base id.
        if ((actionType == 11 || actionType == 12 || actionType == 13 || actionType == 14) && !isDisabled && hasTargetsOnBothSides()) {
            facing = ++facing % 2;
        }
        // Runs after state already holds the new action.
        if (isCombatState()) {
            resetAllFlags();
        }
        // Every action except 38 and 39 clears GameWorld slot 33.
        if (actionType != 39 && actionType != 38) {
            GameWorld.clearSlot3(33);
        }
        int animId;
        boolean loop;
        switch (actionType) {
            // Priority order for the family is isDisabled, then alternateMode, then isFrozen2,
            // then the plain sequences.
            case 0: {
                if (isDisabled) {
                    animId = facing + 92;
                } else if (alternateMode) {
                    animId = facing + 80;
                } else if (isFrozen2) {
                    animId = facing + 66;
                } else {
                    animId = facing + 1;
                }
                loop = false;
                break;
            }
            case 1: {
                // --- Movement / turning animations ---
                if (isDisabled) {
                    holdingDown = true;
                    attacking = true;
                    if (attacking) {
                        animId = mode + 98;
                        if (mode == 3) {
                            facing = 1;
                        } else {
                            facing = 0;
                        }
                    } else {
                        animId = mode + 93;
                    }
                } else if (alternateMode) {
                    holdingDown = false;
                    attacking = false;
                    // Outside modes 2 and 3 this recurses into action 0, which switches the sprite
                    // and leaves state at 0. animId -1 then stops this call from switching it
                    // again.
                    if (mode != 2 && mode != 3) {
                        performAction(0);
                        animId = -1;
                    } else {
                        animId = facing + 83;
                    }
                } else if (isFrozen2) {
                    holdingDown = false;
                    attacking = false;
                    animId = facing + 66;
                } else {
                    holdingDown = false;
                    attacking = false;
                    animId = facing + 3;
                }
                loop = false;
                break;
            }
            case 2: {
                // finishing is cleared on entry, and only the alternateMode and isDisabled ground
                // branches set it back to true.
                finishing = false;
                if (airborne) {
                    if (alternateMode) {
                        // The static counters array is reused as scratch for the frame rectangle.
                        // posY grows by the rectangle's height in fixed point: a height of 20 adds
                        // 20 << 8 = 5120 before the screen position is recomputed.
                        int[] counters = AnimationSet.counters;
                        sprite.getCurrentFrameList().getFrameRect(counters, sprite.getCurrentAnimation(), sprite.getCurrentIndex(), type2, subType, flags);
                        posY += (counters[3] - counters[1]) << 8;
                        computeScreenPos();
                    }
                    // Landing from the air always uses the 122-based pair and clears isDisabled,
                    // holdingDown and isFrozen2, whatever the other flags were.
                    animId = facing + 122;
                    isDisabled = false;
                    holdingDown = false;
                    resetCounters();
                    isFrozen2 = false;
                } else if (alternateMode) {
                    animId = facing + 87;
                    finishing = true;
                    chargeTicks = 0;
                    holdTicks = 0;
                } else if (isDisabled) {
                    animId = facing + 69;
                    finishing = true;
                    holdTicks = 0;
                } else if (isFrozen2) {
                    animId = facing + 69;
                } else {
                    animId = facing + 21;
                }
                // Every entry into action 2 resets both cutscene fields to -1 before spawning the
                // effect and playing sound 4.
                cutsceneCounter = -1;
                cutsceneState = -1;
                spawnEffectEntity();
                GameWorld.tryPlaySound(1, 4, false);
                loop = true;
                break;
            }
            case 3: {
                animId = facing + 56;
                loop = true;
                break;
            }
            case 4: {
                if (alternateMode) {
                    attacking = true;
                    animId = facing + 86;
                } else if (isFrozen2) {
                    animId = facing + 68;
                } else {
                    attacking = false;
                    if (isDisabled) {
                        animId = facing + 103;
                    } else {
                        animId = facing + 23;
                    }
                }
                // Action 4 parks actionTimer2 at 999999.
                actionTimer2 = 999999;
                GameWorld.tryPlaySound(1, 3, false);
                loop = true;
                break;
            }
            case 5: {
                attacking = true;
                animId = facing + 41;
                loop = true;
                break;
            }
            case 6: {
                attacking = true;
                animId = facing + 39;
                GameWorld.tryPlaySound(1, 7, false);
                loop = true;
                break;
            }
            case 7: {
                animId = facing + 4;
                loop = false;
                break;
            }
            case 8: {
                animId = facing + 26;
                loop = true;
                break;
            }
            case 9: {
                animId = facing + 24;
                loop = true;
                break;
            }
            case 10: {
                animId = facing + 25;
                postStateTimer = 3000;
                ageTimer = 3000;
                loop = true;
                break;
            }
            case 11: {
                // When disabled, action 11 picks the nearest live actor of type 0x2D other than
                // itself. Positions are rounded from 8-bit fixed point by adding 128 before
                // shifting, so posX 700 becomes 828 >> 8 = 3.
                attacking = false;
                if (isDisabled) {
                    AnimationSet best = null;
                    AnimationSet enemy = firstActor;
                    int bestDist = -1;
                    // Find the nearest other live actor of type 45
                    while (enemy != null) {
                        if (enemy.type == 0x2D && enemy != this && !enemy.dead) {
                            // The first match seeds bestDist. Later matches replace it only when
                            // strictly closer, so on a tie the actor found earlier in the list
                            // wins.
                            if (bestDist == -1) {
                                bestDist = GameWorld.distanceSquared(posX + 128 >> 8, posY + 128 >> 8, enemy.posX + 128 >> 8, enemy.posY + 128 >> 8);
                                best = enemy;
                            }
                            if (GameWorld.distanceSquared(posX + 128 >> 8, posY + 128 >> 8, enemy.posX + 128 >> 8, enemy.posY + 128 >> 8) < bestDist) {
                                bestDist = GameWorld.distanceSquared(posX + 128 >> 8, posY + 128 >> 8, enemy.posX + 128 >> 8, enemy.posY + 128 >> 8);
                                best = enemy;
                            }
                        }
                        enemy = enemy.nextActor;
                    }
                    if (best != null && bestDist <= 22500) {
                        // Close enough: pick the animation by the direction to that actor
                        if (best.posX > this.posX) {
                            if (best.posY > this.posY) {
                                if (GameWorld.absOf(best.posY - this.posY) > GameWorld.absOf(best.posX - this.posX)) {
                                    animId = 0x2C;
                                } else {
                                    animId = 0x2A;
                                }
                            } else if (GameWorld.absOf(best.posY - this.posY) > GameWorld.absOf(best.posX - this.posX)) {
                                animId = 0x2B;
                            } else {
                                animId = 0x2A;
                            }
                        } else if (best.posY > this.posY) {
                            if (GameWorld.absOf(best.posY - this.posY) > GameWorld.absOf(best.posX - this.posX)) {
                                animId = 0x2C;
                            } else {
                                animId = 0x2A;
                            }
                        } else if (GameWorld.absOf(best.posY - this.posY) > GameWorld.absOf(best.posX - this.posX)) {
                            animId = 0x2B;
                        } else {
                            animId = 0x2A;
                        }
                    } else {
                        // With no target close enough, the normal 42-based pair is used.
                        animId = facing + 42;
                    }
                } else if (alternateMode) {
                    // alternateMode and isFrozen2 use particleParams row 14; the plain family uses
                    // row 0 and switches to the 127-based pair while draining health.
                    animId = facing + 84;
                    actionId = 14;
                } else if (isFrozen2) {
                    animId = facing + 67;
                    actionId = 14;
                } else {
                    if (drainingHealth) {
                        animId = facing + 127;
                    } else {
                        animId = facing + 5;
                    }
                    actionId = 0;
                }
                // resetStatics runs in every branch of action 11, including the targeted one.
                resetStatics();
                loop = true;
                break;
            }
            case 12: {
                // Actions 12–14 follow the same pattern with rows 1–3 (15 under alternateMode for
                // action 12), each with its own draining-health pair.
                if (alternateMode) {
                    animId = facing + 85;
                    actionId = 15;
                } else {
                    if (drainingHealth) {
                        animId = facing + 128;
                    } else {
                        animId = facing + 6;
                    }
                    actionId = 1;
                }
                attacking = false;
                resetStatics();
                loop = true;
                break;
            }
            case 13: {
                if (drainingHealth) {
                    animId = facing + 129;
                } else {
                    animId = facing + 7;
                }
                actionId = 2;
                attacking = false;
                resetStatics();
                loop = true;
                break;
            }
            case 14: {
                if (drainingHealth) {
                    animId = facing + 130;
                } else {
                    animId = facing + 8;
                }
                actionId = 3;
                attacking = false;
                resetStatics();
                loop = true;
                break;
            }
            case 15: {
                animId = facing + 30;
                actionId = 11;
                resetStatics();
                loop = true;
                break;
            }
            case 16: {
                // Entering 16 straight from state 0x28 is refused: state goes back to 0x28 and the
                // sprite keeps playing.
                if (cinematicTimer == 0x28) {
                    this.state = cinematicTimer;
                    animId = -1;
                    loop = false;
                    break;
                }
                animId = facing + 54;
                loop = true;
                break;
            }
            case 17: {
                animId = facing + 55;
                loop = true;
                break;
            }
            case 18: {
                animId = facing + 10;
                actionId = 4;
                resetStatics();
                attacking = false;
                loop = true;
                break;
            }
            case 19: {
                animId = facing + 14;
                actionId = 8;
                resetStatics();
                attacking = false;
                loop = true;
                break;
            }
            case 20: {
                animId = facing + 12;
                actionId = 6;
                resetStatics();
                attacking = false;
                loop = true;
                break;
            }
            case 21: {
                animId = facing + 15;
                actionId = 9;
                resetStatics();
                attacking = false;
                loop = true;
                break;
            }
            case 22: {
                animId = facing + 13;
                actionId = 7;
                resetStatics();
                loop = true;
                break;
            }
            case 23: {
                animId = facing + 11;
                actionId = 5;
                resetStatics();
                attacking = false;
                loop = true;
                break;
            }
            case 24: {
                animId = facing + 27;
                actionId = 10;
                resetStatics();
                attacking = false;
                loop = true;
                break;
            }
            // Actions 25 and 26 share row 10 with action 24 but skip resetStatics, and 25 plays
            // once.
            case 25: {
                animId = facing + 28;
                actionId = 10;
                attacking = false;
                loop = false;
                break;
            }
            case 26: {
                animId = facing + 29;
                actionId = 10;
                attacking = false;
                loop = true;
                break;
            }
            case 27: {
                // Action 27 also sets GameWorld.x and GameWorld.y to 15 and plays sound 39.
                specialTriggered = true;
                animId = facing + 112;
                GameWorld.x = 15;
                GameWorld.y = 15;
                GameWorld.tryPlaySound(1, 39, false);
                loop = true;
                break;
            }
            case 28: {
                animId = facing + 113;
                AnimationSet buddy = buddyActor;
                // Addition binds tighter than the shift, so the buddy goes to (origin + 62) << 8.
                // An origin x of 10 gives 72 << 8 = 18432. The buddy takes its depth from
                // GameWorld.playerActor, is revived and starts in state 0 through setState2.
                buddy.posX = MediaMixer.getOriginX(1) + 62 << 8;
                buddy.posY = MediaMixer.getOriginY(1) + 120 << 8;
                buddy.depth = GameWorld.playerActor.depth;
                buddy.animId = 2;
                buddy.facing = 1;
                buddy.isRemoved = false;
                buddy.dead = false;
                bonusSprite.switchSequence(1, 1);
                buddy.setState2(0);
                loop = false;
                break;
            }
            case 29: {
                animId = facing + 114;
                actionId = 16;
                loop = true;
                break;
            }
            case 30: {
                actionId = 18;
                animId = facing + 115;
                // boosted stays set, so this and every later action with attack parameters get the
                // extra boost percentage below.
                boosted = true;
                GameWorld.tryPlaySound(1, 5, false);
                initArrays();
                loop = true;
                break;
            }
            case 31: {
                animId = facing + 31;
                loop = true;
                break;
            }
            case 32: {
                animId = facing + 32;
                GameWorld.tryPlaySound(1, 7, false);
                loop = false;
                break;
            }
            case 33: {
                animId = facing + 33;
                GameWorld.tryPlaySound(1, 26, false);
                loop = true;
                break;
            }
            case 34: {
                animId = facing + 51;
                attacking = true;
                // Action 34 raises both finished and attackFlag along with attacking.
                finished = true;
                attackFlag = true;
                loop = false;
                break;
            }
            case 35: {
                animId = facing + 52;
                attacking = true;
                GameWorld.tryPlaySound(1, 26, false);
                loop = true;
                break;
            }
            case 36: {
                // Reads mainActor.stats[45], so mainActor must be set: values 22 and 25 pick the
                // 53-based pair and three drawItem calls, and anything else picks the 23-based
                // pair and sound 3.
                if (mainActor.stats[45] != 22 && mainActor.stats[45] != 25) {
                    animId = facing + 23;
                    GameWorld.tryPlaySound(1, 3, false);
                } else {
                    animId = facing + 53;
                    GameWorld.drawItem(1, 3, false, 8);
                    GameWorld.drawItem(1, 3, false, 20);
                    GameWorld.drawItem(1, 3, false, 35);
                }
                attacking = false;
                loop = true;
                break;
            }
            case 37: {
                // Entering action 37 always hides the prompt before the sound.
                GameWorld.promptShown = false;
                if (drainingHealth) {
                    animId = facing + 133;
                } else {
                    animId = facing + 16;
                }
                GameWorld.tryPlaySound(1, 33, false);
                loop = true;
                break;
            }
            case 38: {
                if (drainingHealth) {
                    animId = facing + 134;
                } else {
                    animId = facing + 17;
                }
                loop = true;
                break;
            }
            case 39: {
                if (drainingHealth) {
                    animId = facing + 135;
                } else {
                    animId = facing + 18;
                }
                loop = false;
                break;
            }
            case 40: {
                if (drainingHealth) {
                    animId = facing + 136;
                } else {
                    animId = facing + 19;
                }
                actionId = 12;
                GameWorld.tryPlaySound(1, 24, false);
                loop = true;
                break;
            }
            case 41: {
                animId = facing + 91;
                loop = true;
                break;
            }
            case 42: {
                // Actions 42 and 43 use fixed ids that the sequence step below doesn't shift by
                // facing.
                animId = 57;
                GameWorld.triggerEvent(7);
                loop = false;
                break;
            }
            case 43: {
                actionId = 13;
                animId = 58;
                loop = true;
                break;
            }
            case 44: {
                holdingDown = false;
                attacking = false;
                // Like case 1's alternateMode branch: outside modes 2 and 3 this recurses into
                // action 42, and the final state is 42.
                if (mode != 2 && mode != 3) {
                    performAction(42);
                    animId = -1;
                    loop = false;
                    break;
                }
                animId = facing + 62;
                loop = false;
                break;
            }
            case 45: {
                animId = facing + 63;
                GameWorld.tryPlaySound(1, 3, false);
                loop = true;
                break;
            }
            case 46: {
                animId = 64;
                loop = true;
                break;
            }
            case 47: {
                animId = facing + 59;
                loop = true;
                break;
            }
            case 48: {
                animId = facing + 60;
                loop = true;
                break;
            }
            case 49: {
                animId = facing + 60;
                loop = false;
                break;
            }
            case 50: {
                actionId = 17;
                animId = facing + 61;
                loop = true;
                break;
            }
            case 51: {
                animId = facing + 73;
                loop = true;
                break;
            }
            case 52: {
                animId = facing + 74;
                // changeMode(0) makes the grab target face by its own stats[1] and play its
                // stats[0] sequence once; action 53 uses changeMode(1) and stats[5].
                grabTarget.changeMode(0);
                GameWorld.triggerEvent(5);
                loop = false;
                break;
            }
            case 53: {
                animId = facing + 75;
                grabTarget.changeMode(1);
                loop = false;
                break;
            }
            case 54: {
                animId = facing + 76;
                loop = true;
                break;
            }
            case 55: {
                animId = facing + 77;
                loop = true;
                break;
            }
            case 56: {
                animId = facing + 78;
                loop = false;
                break;
            }
            case 57: {
                animId = facing + 79;
                GameWorld.drawItem(1, 29, false, 9);
                loop = true;
                break;
            }
            case 58: {
                // Actions 58–64 reuse the base ids of the basic actions but assign no actionId, so
                // they load no attack parameters, skip resetStatics and only clear pendingFinish.
                animId = facing + 5;
                pendingFinish = false;
                loop = true;
                break;
            }
            case 59: {
                animId = facing + 6;
                pendingFinish = false;
                loop = true;
                break;
            }
            case 60: {
                animId = facing + 7;
                pendingFinish = false;
                loop = true;
                break;
            }
            case 61: {
                animId = facing + 10;
                pendingFinish = false;
                loop = true;
                break;
            }
            case 62: {
                animId = facing + 126;
                pendingFinish = false;
                loop = true;
                break;
            }
            case 63: {
                animId = facing + 8;
                pendingFinish = false;
                loop = true;
                break;
            }
            case 64: {
                animId = facing + 24;
                pendingFinish = false;
                loop = true;
                break;
            }
            case 65: {
                animId = facing + 105;
                GameWorld.triggerEvent(3);
                loop = false;
                break;
            }
            case 66: {
                animId = facing + 107;
                loop = true;
                break;
            }
            case 67: {
                animId = facing + 106;
                loop = true;
                break;
            }
            case 68: {
                animId = facing + 108;
                loop = true;
                break;
            }
            case 69: {
                animId = facing + 109;
                loop = false;
                break;
            }
            case 70: {
                animId = facing + 110;
                loop = true;
                break;
            }
            case 71: {
                animId = facing + 111;
                loop = true;
                break;
            }
            case 72: {
                // stats[2] on lastTarget is 1-based: 3 marks GameWorld.levelUnlocked[2], and it
                // must be at least 1 for the index to be valid. This writes the GameWorld array,
                // not this class's levelUnlocked.
                resetCounters();
                actionTimer2 = 2000;
                animId = facing + 112;
                GameWorld.progress[3]++;
                GameWorld.lastLevelId = lastTarget.stats[2];
                GameWorld.levelUnlocked[lastTarget.stats[2] - 1] = true;
                GameWorld.triggerEvent(8);
                GameWorld.tryPlaySound(1, 31, false);
                loop = true;
                break;
            }
            default: {
                animId = -1;
                loop = false;
                break;
            }
        }
        if (actionId != -1) {
            // Columns 0 and 2 are doubled and take their sign from facing: a column-0 value of 5
            // becomes -10 when facing left. Column 1 isn't read here.
            this.accelX = GameWorld.particleParams[actionId][0] * 2 * (this.facing == 1 ? 1 : -1);
            attackTiming = GameWorld.particleParams[actionId][2] * 2 * (this.facing == 1 ? 1 : -1);
            guardFrameDelay = GameWorld.particleParams[actionId][3];
            attackMode = GameWorld.particleParams[actionId][4];
            int actId = actionId;
            int preAttack = attackMode;
            // Upgrade bonus in percent for this action
            int bonusPercent;
            // Each group of actions reads its own upgrade slot in levelIndex. A level above 0
            // looks up levelRequirements at level + base - 1, so actions 0–3 with levelIndex[0] at
            // 2 read levelRequirements[4]. Level 0 adds nothing.
            switch (actId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 10:
                case 11:
                case 14:
                case 15: {
                    bonusPercent = GameWorld.levelIndex[0] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[0] + 3 - 1] : 0;
                    break;
                }
                case 4:
                case 5: {
                    bonusPercent = GameWorld.levelIndex[8] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[8] + 43 - 1] : 0;
                    break;
                }
                case 6:
                case 7: {
                    bonusPercent = GameWorld.levelIndex[7] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[7] + 38 - 1] : 0;
                    break;
                }
                case 8: {
                    bonusPercent = GameWorld.levelIndex[6] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[6] + 33 - 1] : 0;
                    break;
                }
                case 9: {
                    bonusPercent = GameWorld.levelIndex[5] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[5] + 28 - 1] : 0;
                    break;
                }
                case 0xC: {
                    bonusPercent = GameWorld.levelIndex[4] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[4] + 23 - 1] : 0;
                    break;
                }
                case 0x10: {
                    // Row 16 reads slot 9 (base 48) when difficulty is 2 and slot 10 (base 53)
                    // otherwise.
                    if (GameWorld.difficulty == 2) {
                        bonusPercent = GameWorld.levelIndex[9] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[9] + 48 - 1] : 0;
                    } else {
                        bonusPercent = GameWorld.levelIndex[10] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[10] + 53 - 1] : 0;
                    }
                    break;
                }
                default: {
                    bonusPercent = 0;
                    break;
                }
            }
            // Integer percent with truncation: a bonus of 25 on attackMode 7 gives 125 * 7 / 100 =
            // 8.
            bonusPercent += 100;
            preAttack = bonusPercent * preAttack / 100;
            if (boosted) {
                // The boost is 150 percent plus the levelIndex[1] upgrade (base 8), applied after
                // the upgrade bonus: 8 with no boost upgrade becomes 8 * 150 / 100 = 12.
                int boostPercent = GameWorld.levelIndex[1] > 0 ? GameWorld.levelRequirements[GameWorld.levelIndex[1] + 8 - 1] : 0;
                boostPercent += 0x96;
                preAttack = preAttack * boostPercent / 100;
            }
            attackMode = preAttack;
            attackArmed = false;
            frameTick = actionId + Camera.randomInt(0, 100) * 1000;
        }
        // The empty cases fall through to a shared break, so these six actions keep accumX and
        // accumY and every other action zeroes them.
        switch (actionType) {
            case 1: {
            }
            case 7: {
            }
            case 44: {
            }
            case 53: {
            }
            case 8: {
            }
            case 15: {
                break;
            }
            default: {
                accumX = 0;
                accumY = 0;
                break;
            }
        }
        if (animId != -1) {
            // homeY is compared with the unshifted animId, so the same base played at a different
            // facing also counts as a change.
            if (attacking) {
                if (this.homeY != animId) {
                    animStep2 = 0;
                    animFrames3 = 0;
                }
                this.homeY = animId;
            }
            // Sequences are laid out in pairs; facing right uses the first of the pair
            int sequence = this.facing == 1 && (actionType != 11 || !isDisabled) && actionType != 42 && actionType != 43 ? animId - this.facing : animId;
            sprite.switchSequence(sequence, loop ? 1 : -1);
            // The targeted ids of disabled action 11 also skip updateFlags.
            if (actionType != 11 || !isDisabled) {
                updateFlags();
            }
        }
        pendingSfx = -1;
        alertTimer = -1;
        // Empty cases fall through, so each group shares one setting. The basic attacks copy
        // savedAction into alertTimer and queue sound 25 or 26. Other actions play their sound at
        // once.
        switch (actionType) {
            case 11: {
            }
            case 12: {
            }
            case 13: {
            }
            case 15: {
            }
            case 18: {
            }
            case 26: {
                alertTimer = savedAction;
                pendingSfx = 25;
                break;
            }
            case 14: {
                // While draining health, action 14 plays its item sound now instead of queueing
                // sound 26.
                if (drainingHealth) {
                    GameWorld.drawItem(1, 26, false, 10);
                } else {
                    alertTimer = savedAction;
                    pendingSfx = 26;
                }
                break;
            }
            case 16: {
                GameWorld.tryPlaySound(1, 28, false);
                break;
            }
            case 19: {
            }
            case 21: {
            }
            case 22: {
            }
            case 23: {
                alertTimer = savedAction;
                pendingSfx = 26;
                break;
            }
            case 20: {
                pendingSfx = 29;
                break;
            }
            case 43: {
                GameWorld.drawItem(1, 23, false, 3);
                break;
            }
            case 50: {
                GameWorld.drawItem(1, 23, false, 0);
                GameWorld.drawItem(1, 23, false, 1);
                GameWorld.drawItem(1, 23, false, 2);
                break;
            }
            // Actions 58–60 play sound 25, actions 61–63 sound 26 and action 64 sound 3 as soon as
            // they start.
            case 58: {
            }
            case 59: {
            }
            case 60: {
                GameWorld.tryPlaySound(1, 25, false);
                break;
            }
            case 61: {
            }
            case 62: {
            }
            case 63: {
                GameWorld.tryPlaySound(1, 26, false);
                break;
            }
            case 64: {
                GameWorld.tryPlaySound(1, 3, false);
                break;
            }
            default: {
                break;
            }
        }
    } // end performAction
}
