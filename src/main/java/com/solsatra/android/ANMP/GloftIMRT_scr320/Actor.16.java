/*
 * Actor is one game entity whose position uses fixed point with 8 fraction bits, so 256 units make
 * one pixel; the static fields hold state shared by every actor. Live actors form a singly linked
 * list that starts at player and follows nextActive. processActors walks that list once per
 * attack, and it filters targets by reach, facing and one-hit flags before it applies
 * type-specific guards, dodges and counters and then deals damage. moveTowards sets the velocity
 * that moveWithCollision later integrates over deltaTime. checkLevelUp spends points on levels and
 * resets player health, and loadImage loads effect sprites lazily by resource index.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable {
    /**
     * Combo counter. Each attack that connects adds hitCount - 1, and the highest value reached is
     * copied into GameEngine.records[2].
     */
    static int coinCount;
    /**
     * Cinematic phase. The value 101 together with drawable on sequence 118 turns on the extra
     * cinematic hit box. checkLevelUp sets it to 99 in game mode 11, and -1 lets it call
     * refreshLevel.
     */
    private static int cinematicState3;
    private static int bufferTime;
    private static int lastIndex;
    /**
     * Points spent by checkLevelUp, at levelCost[endX - 1] per level.
     */
    public static int points;
    /**
     * Current level. checkLevelUp clamps it to 1..11 and uses endX - 1 to index levelCost and
     * indexTable.
     */
    public static int endX;
    private static int frameDelta;
    /**
     * Damage that processActors passes to applyDamage. It is static, so setting it to zero for one
     * target also zeroes it for every later target.
     */
    private static int actionPower;
    private static boolean actionPending;
    private static boolean anyMoved;
    private static SoundManager gameMenu;
    private static int currentState;
    static boolean energyDraining = false;
    static boolean paused = false;
    /**
     * These arrays are indexed by the resource index that loadImage receives.
     */
    static Animation[] effectSprites = null;
    private static boolean[] needLoad = null;
    private static boolean[] loaded = null;
    private static int[] imageSizes = null;
    static boolean[] resourceEnabled = null;
    /**
     * Head of the active actor list that is walked through nextActive.
     */
    static Actor player = null;
    /**
     * Shared scratch box that every call reuses. Indexes 0 and 2 hold x values and 1 and 3 hold y
     * values, shifted to the actor's pixel origin.
     */
    public static int[] bounds2 = new int[4];
    /**
     * Records the enemy that was pulled into the paired move begun in processActors.
     */
    private static Actor assistActor = null;
    public static boolean airborne = false;
    private static Actor focused = null;
    public static boolean isFrozen = false;
    /**
     * Countdown that runs only while it is positive. When it drops below zero, processActors fires
     * event (1, 27) and sets it to -1. A landed hit also resets it to -1.
     */
    private static int gTimer;
    /**
     * Cost of each level, indexed by endX - 1.
     */
    public static final int[] levelCost;
    /**
     * Player health for each level, indexed by endX - 1, and applied by checkLevelUp.
     */
    private static int[] indexTable;
    /**
     * Player position saved when an enemy takes counter state 30.
     */
    private static int targetX2;
    private static int targetY2;
    private static int auxCounter;
    /**
     * Slots whose meaning depends on type. For example, bit 0 of params[70], [9], [7] or [6] marks
     * an actor of type 45, 49, 50 or 51 as already hit by the current attack.
     */
    int[] params;
    int uid;
    int type;
    /**
     * A value of 1 faces toward larger x and 0 toward smaller x, as moveTowards shows. When it is
     * not 1, the frame rectangle is mirrored.
     */
    int facing = 1;
    int posX;
    int posY;
    int flags;
    int[] bounds;
    private int animTimer;
    boolean onGround;
    /**
     * Link to the next actor in the list that starts at player.
     */
    Actor nextActive;

    private int velY;
    private int waitTimer2;
    int state;
    int animId = -1;
    private int attackTimer3;
    /**
     * A partner whose value here is above 1 blocks the paired move for enemy variant 17.
     */
    private int attackers = 0;
    private int spawnIndex;
    private int velX;
    private int depth;
    public SoundManager sprite = null;
    private SoundManager drawable = null;

    private boolean attacking2 = false;
    private int cooldown2;

    int health;
    int maxHealth;

    private int aimX;
    private int deathTimer;

    /**
     * Takes an actor from the pool and makes it a fixed marker entity with uid 66666, type -4 and
     * depth 11. It shows animation 12, using the same index for animId and for the sprite table.
     */
    public static void spawnActor(int posX, int posY) {
        Actor actor = acquireFromPool();
        actor.posX = posX;
        actor.posY = posY;
        actor.centerOnTile();
        actor.uid = 66666;
        actor.type = -4;
        actor.animId = 12;
        actor.sprite.setSequence(GameEngine.sprites[12]);
        actor.sprite.setPosition(posX, posY);
        actor.sprite.play(0, 1);
        actor.depth = 11;
    }

    /**
     * Resolves this actor's current attack against every live actor and returns true when at least
     * one target took damage. entityIsAttacking picks the vertical reach, 8960 units (35 pixels)
     * or otherwise 12800 (50 pixels). Some targets are only guarded, dodged or countered, and type
     * 23 and the paired-move case also end without being counted.
     */
    private boolean processActors(boolean entityIsAttacking) {
        int[] attackBox = getAttackBox();
        boolean cinematicAttack;
        // The cinematic box exists only during cinematic phase 101 while drawable plays sequence
        // 118.
        if (cinematicState3 == 101 && drawable != null && drawable.getSequenceIndex() == 118) {
            cinematicAttack = true;
        } else {
            cinematicAttack = false;
        }
        int[] cinematicBox;
        if (cinematicAttack) {
            // Rounds to the nearest pixel. For example, posX 640, which is 2.5 pixels, becomes
            // (640 + 128) >> 8 = 3.
            int originX = this.posX + 128 >> 8;
            int originY = this.posY + 128 >> 8;
            if (drawable != null) {
                // Gets the frame-local rectangle for this frame, mirrored when facing is not 1,
                // then moves it to the actor's pixel origin.
                drawable.getSequence().computeRect(drawable.getSequenceIndex(), drawable.getFrameIndex(), 2, bounds2,
                        this.facing == 1 ? 0 : 1, true);
                bounds2[0] += originX;
                bounds2[1] += originY;
                bounds2[2] += originX;
                bounds2[3] += originY;
            } else {
                bounds2[0] = 0;
                bounds2[1] = -1;
                bounds2[2] = 0;
                bounds2[3] = -1;
            }
            cinematicBox = bounds2;
            // A cinematic attack counts only if its box has positive area.
            cinematicAttack = hasPositiveArea(cinematicBox);
        } else {
            cinematicBox = null;
        }
        int hitCount;
        boolean hitAny;
        // If neither box has area, no target is examined and the method returns false.
        if (hasPositiveArea(attackBox) || cinematicAttack) {
            int hitType;
            // Chooses the hit reaction from the attacker's state. States 40, 30, 19 and 14 give
            // 12, states 18, 23, 20 and 22 give 76, 77, 74 and 75, and state 12 gives 76 only when
            // lastScreenId is above zero. State 28 and any other state give 10.
            if (cinematicAttack) {
                if (!this.onGround && !isFrozen && !airborne) {
                    hitType = 12;
                } else {
                    hitType = 10;
                }
            } else if (this.state == 40) {
                hitType = 12;
            } else if (this.state == 30) {
                hitType = 12;
            } else if (this.state != 28) {
                if (this.state == 18) {
                    hitType = 76;
                } else if (this.state == 23) {
                    hitType = 77;
                } else if (this.state == 20) {
                    hitType = 74;
                } else if (this.state == 22) {
                    hitType = 75;
                } else if (this.state == 19) {
                    hitType = 12;
                } else if (this.state == 12 && GameEngine.lastScreenId() > 0) {
                    hitType = 76;
                } else if (this.state == 14) {
                    hitType = 12;
                } else {
                    hitType = 10;
                }
            } else {
                hitType = 10;
            }
            // On screens after the first, the plain reaction 10 becomes 11.
            if (hitType == 10 && GameEngine.lastScreenId() > 0) {
                hitType = 11;
            }

            // A shielding actor in reach absorbs the regular damage
            boolean protoFound;
            // Searches for the first targetable actor of type 45, variant 20, whose body overlaps
            // the attack box. Finding one stops regular damage to every target, though cinematic
            // hits still deal damage.
            if (this.state != 40 && !energyDraining) {
                Actor protoIdx = player;
                int[] protoBox = getAttackBox();
                while (true) {
                    if (protoIdx == null) {
                        protoFound = false;
                        break;
                    }
                    if (!this.isTargetable(protoIdx)) {
                        protoIdx = protoIdx.nextActive;
                        continue;
                    }
                    if (rectsOverlap(protoBox, protoIdx.getBodyBox()) && protoIdx.type == 45
                            && protoIdx.params[45] == 20) {
                        protoFound = true;
                        break;
                    }
                    protoIdx = protoIdx.nextActive;
                }
            } else {
                protoFound = false;
            }

            Actor target = player;
            hitCount = 0;
            hitAny = false;
            while (target != null) {
                if (!this.isTargetable(target)) {
                    target = target.nextActive;
                    continue;
                }
                // The vertical reach limit is dropped only when onGround, isFrozen and airborne
                // are all true.
                if (!this.onGround || !isFrozen || !airborne) {
                    if (entityIsAttacking) {
                        if (GameEngine.abs(this.posY - target.posY) > 8960) {
                            target = target.nextActive;
                            continue;
                        }
                    } else if (GameEngine.abs(this.posY - target.posY) > 12800) {
                        target = target.nextActive;
                        continue;
                    }
                }
                boolean cinematicHit = cinematicAttack
                        && cinematicBox != null
                        && rectsOverlap(cinematicBox, target.getBodyBox());

                if (rectsOverlap(attackBox, target.getBodyBox()) || cinematicHit) {
                    // Sets the shared pending flag when attack state 20 or 18 connects.
                    if ((!this.onGround || !isFrozen || airborne) && (this.state == 20 || this.state == 18)) {
                        actionPending = true;
                    }
                    // Type 23 takes a fixed 25 damage, and only in state 0. Example: with
                    // maxHealth 100, health falls from 70 to 45, so the percentage is 45, at most
                    // 66, and params[13] moves from 0 to 1. The else-if lets the stage advance at
                    // most once per hit. Type 23 is never added to hitCount.
                    if (target.type == 23) {
                        if (target.state == 0) {
                            target.health -= 25;
                            int healthPercent = target.health * 100 / target.maxHealth;
                            if (healthPercent <= 0) {
                                target.followLinked(2);
                                target.applyHitDamage(target.state);
                            } else {
                                if (target.params[11] >= 0 && target.params[13] == 1 && healthPercent <= 33) {
                                    target.params[13] = 2;
                                    target.applyHitDamage(target.state);
                                } else if (target.params[10] >= 0 && target.params[13] == 0 && healthPercent <= 66) {
                                    target.params[13] = 1;
                                    target.applyHitDamage(target.state);
                                }
                                target.followLinked(1);
                                target.applyHitDamage(target.state);
                            }
                        }
                        target.attacking2 = false;
                        gTimer = -1;
                    } else {
                        // Enemy variants 17 and 22 can start a paired move when their health is
                        // between 1 and 29. Variant 17 also needs the attacker off the ground,
                        // player state 11 or 12, a partner with at most one attacker and a roll
                        // under 80.
                        if (target.type == 45) {
                            boolean scepterMinionSpawned;
                            switch (target.params[45]) {
                                case 17:
                                    scepterMinionSpawned = false;
                                    if (!target.onGround && !isFrozen && !airborne
                                            && (GameEngine.playerActor.state == 11 || GameEngine.playerActor.state == 12)
                                            && target.health < 30 && target.health > 0) {
                                        Actor partner = findByType(GameEngine.activeId);
                                        if (partner != null && partner.attackers <= 1 && GameEngine.randomInt(0, 100) < 80) {
                                            scepterMinionSpawned = true;
                                        }
                                    }
                                    break;
                                case 22:
                                    scepterMinionSpawned = target.health < 30 && target.health > 0;
                                    break;
                                default:
                                    scepterMinionSpawned = false;
                                    break;
                            }
                            // Requires a horizontal gap within 25600 units (100 pixels). This
                            // branch ends with a break that leaves the whole target walk, whether
                            // or not the move starts.
                            if (scepterMinionSpawned && GameEngine.absolute(target.posX - this.posX) <= 25600) {
                                if (this.state != 35 && target.state != 38 && target.state != 39 && target.state != 40) {
                                    int selfX = this.posX;
                                    int selfY = this.posY;
                                    int targetX = target.posX;
                                    int targetY = target.posY;
                                    int[] selfBounds = this.computeHitBox();
                                    int[] targetBounds = target.computeHitBox();
                                    // Half the two hit-box widths plus 2 pixels, converted to
                                    // fixed point. Example: widths 20 and 30 give (50 >> 1) + 2 =
                                    // 27 pixels, which is 6912 units.
                                    int halfSpacing = (selfBounds[2] - selfBounds[0] + targetBounds[2] - targetBounds[0] >> 1) + 2 << 8;
                                    // Place this actor beside the target, else the target beside this actor
                                    int newSelfX = targetX + (this.facing == 1 ? -halfSpacing : halfSpacing);
                                    if (canMoveTo(newSelfX, targetY) && !isBlocked(newSelfX, targetY, false)) {
                                        this.posX = newSelfX;
                                        this.posY = targetY;
                                    } else {
                                        // The fallback puts the target in front of this actor. If
                                        // that spot is also blocked, the break leaves the target
                                        // walk without starting the move.
                                        int newTargetX = selfX + (this.facing == 0 ? -halfSpacing : halfSpacing);
                                        if (!target.canMoveTo(newTargetX, selfY) || target.isBlocked(newTargetX, selfY, false)) {
                                            break;
                                        }
                                        target.posX = newTargetX;
                                        target.posY = selfY;
                                    }
                                    // Starts the paired move: the player enters state 34, the
                                    // target enters state 38, and event (3, 14) is fired.
                                    GameEngine.playerActor.setState(34);
                                    target.setEnemyState(38);
                                    assistActor = target;
                                    GameEngine.startEvent(3, 14);
                                }
                                break;
                            }
                        }

                        // Variants 22 and 25 ignore attacks from an attacker that faces away from
                        // them, such as one facing right while standing to the target's right.
                        if (target.type == 45 && (target.params[45] == 22 || target.params[45] == 25)) {
                            if (this.facing == 1 && this.posX - target.posX > 0) {
                                target = target.nextActive;
                                continue;
                            }
                            if (this.facing == 0 && this.posX - target.posX < 0) {
                                target = target.nextActive;
                                continue;
                            }
                        }

                        // Counters. Variant 17 needs the attacker off the ground, player state 11
                        // or 12, the player on the side the target faces and a roll under 5.
                        // Variant 22 needs no cooldown, a state other than 31 and a roll under 70.
                        if (target.type == 45) {
                            boolean countered;
                            switch (target.params[45]) {
                                case 17:
                                    countered = false;
                                    if (!target.onGround && !isFrozen && !airborne
                                            && (GameEngine.playerActor.state == 11 || GameEngine.playerActor.state == 12)
                                            && (target.posX - GameEngine.playerActor.posX > 0) == (target.facing == 0)) {
                                        int guardRoll = GameEngine.randomInt(0, 100);
                                        new StringBuffer().append("enemty guard:").append(guardRoll);
                                        if (guardRoll < 5) {
                                            countered = true;
                                        }
                                    }
                                    break;
                                case 22:
                                    countered = target.cooldown2 <= 0 && 31 != target.state && GameEngine.randomInt(0, 100) < 70;
                                    break;
                                default:
                                    countered = false;
                                    break;
                            }
                            if (countered) {
                                // The target moves to state 30 and keeps the player's position if
                                // the player is in state 13 or 14 while paused, or if the target
                                // is not variant 22 while energy is draining, or if a 50 percent
                                // roll says so. Otherwise the player is pushed into state 16 and
                                // the target into state 41. Either way the target takes no damage.
                                if (paused && (GameEngine.playerActor.state == 13 || GameEngine.playerActor.state == 14)
                                        || target.params[45] != 22 && energyDraining
                                        || GameEngine.randomInt(0, 100) >= 50) {
                                    target.setEnemyState(30);
                                    targetX2 = GameEngine.playerActor.posX;
                                    targetY2 = GameEngine.playerActor.posY;
                                } else {
                                    GameEngine.playerActor.setState(16);
                                    target.setEnemyState(41);
                                }
                                target = target.nextActive;
                                continue;
                            }
                        }

                        // Type 49 dodges only outside the listed states and modes, when the roll
                        // is above 50, or above 100 when params[5] is 1. A dodge sets player state
                        // 16 and skips damage.
                        if (target.type == 49 && target.canMove()) {
                            boolean dodged;
                            if (GameEngine.playerActor.state != 40
                                    && target.state != 14
                                    && target.state != 15
                                    && target.params[15] == 0
                                    && target.params[0] != 3
                                    && target.params[0] != 4
                                    && target.params[0] != 6) {
                                int dodgeRoll = GameEngine.randomInt(0, 100);
                                int dodgeThreshold = 50;
                                if (target.params[5] == 1) {
                                    dodgeThreshold = 100;
                                }
                                dodged = dodgeRoll > dodgeThreshold;
                            } else {
                                dodged = false;
                            }
                            if (dodged) {
                                GameEngine.playerActor.setState(16);
                                target.setMinotaurState(13);
                                target = target.nextActive;
                                continue;
                            }
                        }

                        // Type 50 with params[10] at 0 never takes damage here but reacts
                        // according to the player's state. Example for state 13: a roll up to 10
                        // plays animation 16 and waits 4000, a roll of 11 to 70 retreats, and a
                        // roll above 70 heads for a point 48 pixels behind the player. Player
                        // states outside 11 to 14 and 40 get no reaction.
                        if (target.type == 50 && target.params[10] == 0) {
                            int playerState = GameEngine.playerActor.state;
                            int reactionRoll = GameEngine.randomInt(0, 100);
                            reaction: {
                                int middleRange;
                                int lowThreshold;
                                switch (playerState) {
                                    case 11:
                                        middleRange = 60;
                                        lowThreshold = 5;
                                        break;
                                    case 12:
                                        middleRange = 60;
                                        lowThreshold = 5;
                                        break;
                                    case 13:
                                        middleRange = 60;
                                        lowThreshold = 10;
                                        break;
                                    case 14:
                                    case 40:
                                        middleRange = 0;
                                        lowThreshold = 30;
                                        break;
                                    default:
                                        break reaction;
                                }
                                if (reactionRoll <= lowThreshold) {
                                    target.setAnimation2(16);
                                    target.waitTimer2 = 4000;
                                } else if (reactionRoll > lowThreshold + middleRange) {
                                    target.params[8] = GameEngine.playerActor.posX + (GameEngine.playerActor.facing == 0 ? 12288 : -12288);
                                    target.params[9] = GameEngine.playerActor.posY;
                                    if (target.canMoveTo(target.params[8], target.params[9])) {
                                        target.setAnimation2(18);
                                    } else {
                                        // (posX << 1) - playerX mirrors the player's x through the
                                        // target, so it moves away from the player.
                                        target.moveTowards((target.posX << 1) - GameEngine.playerActor.posX, target.posY, 2);
                                    }
                                } else {
                                    target.moveTowards((target.posX << 1) - GameEngine.playerActor.posX, target.posY, 2);
                                }
                            }
                            target = target.nextActive;
                            continue;
                        }

                        // Type 51 with params[5] at 1 blocks every hit. When the current state is
                        // 11 or 13 and the target is in state 106, 118 or 122, it also switches
                        // the target to action 122.
                        if (target.type == 51 && target.params[5] == 1) {
                            if ((currentState == 11 || currentState == 13)
                                    && (target.state == 106 || target.state == 118 || target.state == 122)) {
                                target.setAction(122);
                            }
                            GameEngine.playerActor.setState(16);
                            target = target.nextActive;
                            continue;
                        }

                        // Each target is hit at most once per attack
                        if (target.type == 45) {
                            // Types without a flag bit can be hit again by the same attack.
                            if ((target.params[70] & 1) != 0) {
                                target = target.nextActive;
                                continue;
                            }
                            target.params[70] |= 1;
                        } else if (target.type == 49) {
                            if ((target.params[9] & 1) != 0) {
                                target = target.nextActive;
                                continue;
                            }
                            target.params[9] |= 1;
                        } else if (target.type == 50) {
                            if ((target.params[7] & 1) != 0) {
                                target = target.nextActive;
                                continue;
                            }
                            target.params[7] |= 1;
                        } else if (target.type == 51) {
                            if ((target.params[6] & 1) != 0) {
                                target = target.nextActive;
                                continue;
                            }
                            target.params[6] |= 1;
                        }

                        // Variant 22 turns the directional reactions 74 to 77 into the generic 12.
                        if (target.type == 45 && target.params[45] == 22
                                && (hitType == 76 || hitType == 77 || hitType == 74 || hitType == 75)) {
                            hitType = 12;
                        }
                        // Variant 20 zeroes the shared damage. Outside state 40 it is only sent to
                        // state 8 and not counted, and while energy drains the same happens only
                        // in state 30. In any other case it is hit with reaction 12 and this
                        // actor's drawable is cleared.
                        if (target.type == 45 && target.params[45] == 20) {
                            actionPower = 0;
                            if (this.state != 40 && (!energyDraining || this.state == 30)) {
                                setSpotlight(target);
                                if (this.state != 30) {
                                    GameEngine.playerActor.setState(16);
                                }
                                target.setEnemyState(8);
                                target = target.nextActive;
                                continue;
                            }
                            this.deathTimer = 0;
                            this.drawable = null;
                            hitType = 12;
                        } else if (target.type == 45 && target.state == 6
                                && target.sprite.getSequenceIndex() == target.facing + 76) {
                            hitType = 12;
                        }
                        // The generic reaction 12 is swapped for a roll chosen by the target.
                        if (hitType == 12) {
                            hitType = target.pickAnimRoll();
                        }
                        setSpotlight(target);
                        // A cinematic hit always deals 5. A regular hit deals actionPower unless a
                        // shield was found, yet it is counted either way.
                        if (cinematicHit) {
                            target.applyDamage(5, hitType, 0);
                        } else if (!protoFound) {
                            target.applyDamage(actionPower, hitType, 0);
                        }
                        hitCount++;
                        hitAny = true;
                    }
                }
                target = target.nextActive;
            }
        } else {
            hitCount = 0;
            hitAny = false;
        }

        if (hitAny) {
            anyMoved = true;
            // The first hit adds nothing to the combo, so hitting 3 targets raises coinCount by 2.
            coinCount = hitCount - 1 + coinCount;
            if (coinCount > GameEngine.records[2]) {
                GameEngine.records[2] = coinCount;
            }
            gTimer = -1;
        }

        if (gTimer > 0) {
            gTimer -= GameEngine.deltaTime;
            if (gTimer < 0) {
                GameEngine.triggerEvent(1, 27, false, 4);
                gTimer = -1;
            }
        }

        return hitAny;
    }

    /**
     * Mode 1 turns toward the target at speed 12800. Modes 2 and 3 turn away at 25600, which is
     * used to retreat, and any other mode keeps the facing at speed 12800. The mode number doubles
     * as the animation id, and the speed is split into x and y velocity by the angle to the
     * target.
     */
    private void moveTowards(int targetX, int targetY, int mode) {
        int dx = targetX - this.posX;
        int dy = targetY - this.posY;
        int base;

        switch (mode) {
            case 1:
                this.facing = (targetX < this.posX) ? 0 : 1;
                base = 12800;
                break;
            case 2:
            case 3:
                base = 25600;
                this.facing = (targetX < this.posX) ? 1 : 0;
                break;
            default:
                base = 12800;
                break;
        }

        setAnimation2(mode);

        int angle = GameEngine.angleOf(dx, dy);

        this.velX = GameEngine.fixedMul(base, GameEngine.cos(angle));
        this.velY = GameEngine.fixedMul(base, GameEngine.sin(angle));
    }

    /**
     * Moves by velocity scaled by deltaTime over 1024. Example: velX 12800 with deltaTime 50 gives
     * 640000 >> 10 = 625 units, about 2.4 pixels. attackTimer3 adds a horizontal push counted in
     * pixels.
     */
    private void moveWithCollision(boolean collisionEnabled) {
        int oldX = this.posX;
        int oldY = this.posY;

        // An actor that starts in an invalid spot moves without collision so it can leave that
        // spot.
        boolean initiallyValid = !collisionEnabled || canMoveTo(oldX, oldY);

        int dx = velX * GameEngine.deltaTime >> 10;
        int dy = velY * GameEngine.deltaTime >> 10;
        int xOffset = (attackTimer3 << 8) * GameEngine.deltaTime >> 10;

        this.posX += dx;
        this.posY += dy;
        this.posX += xOffset;

        // Rollback applies only with an active id and an x strictly between minX and maxEnergy.
        if (collisionEnabled && initiallyValid && GameEngine.activeId != -1
                && this.posX > GameEngine.minX && this.posX < GameEngine.maxEnergy
                && (!canMoveTo(this.posX, this.posY) || isBlocked(this.posX, this.posY, false))) {
            // Undo each axis of the step that leads into a blocked spot
            if (!canMoveTo(this.posX, oldY) || isBlocked(this.posX, oldY, false)) {
                this.posX = oldX;
            }

            if (!canMoveTo(oldX, this.posY) || isBlocked(oldX, this.posY, false)) {
                this.posY = oldY;
            }
        }
    }

    /**
     * Returns true only for types 45, 46, 47, 49, 50 and 51.
     */
    public static boolean isSpecialType(int type) {
        boolean isSpecial;

        switch (type) {
            case 45:
            case 46:
            case 47:
            case 49:
            case 50:
            case 51:
                isSpecial = true;
                break;
            default:
                isSpecial = false;
                break;
        }

        return isSpecial;
    }

    /**
     * Clears the airborne flag on every call, and unlinks the focused actor only when its uid
     * matches.
     */
    public static void clearSelection(int uid) {
        Actor.airborne = false;
        if (Actor.focused != null && Actor.focused.uid == uid) {
            Actor.focused.unlinkSlot();
        }
    }

    /**
     * Spends points on levels until either the points run short or level 11 is reached. Example:
     * at level 2 with 250 points, where levelCost[1] is 100 and levelCost[2] is 200, the actor
     * reaches level 3 and keeps 150. At level 11 the method does nothing even when changed is
     * true.
     */
    private static void checkLevelUp(boolean changed) {
        if (Actor.endX < 1) {
            Actor.endX = 1;
        }

        if (Actor.endX > 11) {
            Actor.endX = 11;
        }

        if (Actor.endX != 11) {
            if (Actor.points >= levelCost[Actor.endX - 1]) {
                while (Actor.points >= levelCost[Actor.endX - 1] && Actor.endX != 11) {
                    Actor.points -= levelCost[Actor.endX - 1];
                    ++Actor.endX;
                    if (GameEngine.gameMode == 11) {
                        Actor.cinematicState3 = 99;
                        Actor.bufferTime = -1;
                    }

                    if (!changed) {
                        changed = true;
                    }
                }
            } else if (Actor.cinematicState3 == -1) {
                // When no level is bought and the cinematic phase is -1, the level display is
                // refreshed instead.
                GameEngine.refreshLevel();
            }

            if (changed) {
                if (GameEngine.playerActor != null) {
                    // A level change refills the player, setting both health and maxHealth to the
                    // new level's value.
                    GameEngine.playerActor.maxHealth = GameEngine.playerActor.health = Actor.indexTable[Actor.endX - 1];
                }

                GameEngine.refreshStats();
            }
        }
    }

    /**
     * Works only for resources enabled in GameTuning.state. Indexes 1 and 2 reuse engine sprites 9
     * and 4 when those exist and are not marked loaded, so they are checked again on each call.
     * Any other index is loaded once and then marked loaded.
     */
    static void loadImage(int idx) {
        if (GameTuning.state[idx]) {
            if (needLoad[idx] && !loaded[idx]) {
                if (idx == 1 && GameEngine.sprites[9] != null) {
                    effectSprites[idx] = GameEngine.sprites[9];
                    return;
                }

                if (idx == 2 && GameEngine.sprites[4] != null) {
                    effectSprites[idx] = GameEngine.sprites[4];
                    return;
                }

                effectSprites[idx] = GameEngine.loadSprite(idx, imageSizes[idx], GameEngine.spriteOption(idx), GameEngine.spriteOption(idx));
                loaded[idx] = true;
            }

            // While a menu is active, every call for index 31 builds a fresh menu animation at
            // (160, 120), even when the sprite was loaded earlier.
            if (GameEngine.menuState > 0 && effectSprites[31] != null && idx == 31) {
                gameMenu = new SoundManager(effectSprites[31], 160, 120);
                gameMenu.play(1, 1);
            }
        }
    }
}
