/*
 * Models a game entity with a fixed-point position (8 fractional bits, so posX + 128 >> 8 rounds
 * to a pixel), health, a state, a type code and a params array, while static fields hold the
 * hero's combat and level progress. attackEnemies builds the hero's attack box, walks the targets,
 * lets some enemy types grab, dodge or guard by random rolls, damages the rest and updates
 * comboCount. resolveCollision pulls a blocked actor back toward destX and destY axis by axis,
 * isPathClear tests a sight line against wall and obstacle boxes, spawnOrb fills a 30-entry pool,
 * and checkLevelUp turns experience into levels.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

/**
 * Instances are chained in singly linked lists through nextActor and nextEnemy from the static
 * head firstActor; the scans here reach only linked actors, so an actor must be linked before it
 * can be hit, block a sight line or stop a slide.
 */
final class Actor implements Updatable, Drawable, Collidable {
    /**
     * Points collected toward the next level; checkLevelUp subtracts each level's cost from it, so
     * it holds only the remainder.
     */
    public static int experience;

    /**
     * Current level as checkLevelUp uses it: clamped to 1..11, and used minus one as the index
     * into levelExpTable and levelHpTable.
     */
    public static int cameraY;

    /**
     * 101 lets attackEnemies use the carried sprite's hit box, checkLevelUp sets 99 on each level
     * gained while GameEngine.currentLevel is 11, and -1 lets checkLevelUp refresh the experience
     * display.
     */
    private static int heroSeqA;

    private static int heroSeqB;

    /**
     * Set once an attack lands at least one counted hit.
     */
    private static boolean damageDealt;

    /**
     * Running hit count; each attack adds its hit count minus one, so a single hit leaves it
     * unchanged.
     */
    static int comboCount;

    /**
     * Set to 5000 by setFocus each time a living actor becomes the focus.
     */
    private static int jumpVelocity;

    /**
     * Both focus fields are set together by setFocus, and only for actors with positive health.
     */
    static Actor lastSpawned;

    static Actor lastTargetSprite;

    /**
     * Value 3 switches resolveCollision for type 44 onto the branch that checks for vehicles
     * before sliding.
     */
    private static int animKind;

    /**
     * Raised when a state 18 or 20 attack connects, unless the hero is on the ground, armored and
     * not blocked.
     */
    private static boolean attackQueued;

    /**
     * Damage passed to takeDamage for ordinary hits; attackEnemies sets it to 0 when it meets a
     * params[45] == 20 enemy.
     */
    private static int hitDelay;

    /**
     * Values 11 and 13 let a hit push a type 51 enemy with params[5] == 1 from states 106, 118 or
     * 122 into state 122.
     */
    private static int collType;

    /**
     * While true, the shield scan is skipped, a dodge by enemies other than params[45] == 22 ends
     * in state 30, and params[45] == 20 enemies can take damage.
     */
    static boolean bonusReady = false;

    /**
     * Combined with hero state 13 or 14, sends a dodging enemy to state 30 rather than the hero to
     * state 16.
     */
    static boolean aggressive = false;

    static Actor firstActor = null;

    /**
     * Four-int scratch box holding x, y, x, y in pixels, filled with the carried sprite's frame
     * rectangle; the carried box aliases this array, so nothing may write it between filling and
     * the hit tests.
     */
    public static int[] coinTable = new int[4];

    /**
     * Enemy most recently grabbed by the hero in attackEnemies.
     */
    private static Actor assistant = null;

    /**
     * While true, an actor in updateState3's state 2 never captures the hero.
     */
    static boolean bgmPlaying = false;

    /**
     * Together with onGround, blocked and armored decide the vertical reach filter, the carried
     * hit type and whether a params[45] == 17 enemy may grab or dodge.
     */
    public static boolean blocked = false;

    public static boolean armored = false;

    /**
     * Countdown in frame-time units until hint 27 is shown; -1 means off, and any landed hit
     * cancels it.
     */
    private static int blankIndex;

    /**
     * Experience cost of leaving each level, indexed by level minus one.
     */
    public static final int[] levelExpTable;

    /**
     * Maximum hit points for each level, indexed by level minus one; a level-up sets both maxHp
     * and health from it.
     */
    private static int[] levelHpTable;

    /**
     * Hero position recorded when a type 45 enemy dodges into state 30.
     */
    private static int anchorX;

    private static int anchorY;

    /**
     * Actor that currently holds the hero after an updateState3 capture; state 4 clears it only if
     * it still points at that actor.
     */
    private static Actor heroActor;

    Actor nextActor;

    Actor nextEnemy;

    int health;

    int maxHp;

    int state;

    int type;

    boolean onGround;

    int posX;

    int posY;

    int flags;

    /**
     * Per-type data in which one index means different things for different types; the hit-once
     * bit, for instance, sits in params[70] for type 45, params[9] for 49, params[7] for 50 and
     * params[6] for 51.
     */
    int[] params;

    /**
     * Box of four ints; isPathClear reads it unshifted for type 7 walls but shifts it left by 8
     * for types 20 and 21.
     */
    int[] bounds;

    /**
     * Eight ints forming four corners; isPathClear tests the diagonals (0,1)-(4,5) and
     * (2,3)-(6,7).
     */
    private int[] hitBoxY;

    private int attackTimer;

    /**
     * Fallback position that resolveCollision restores, per axis or both at once, when the current
     * one is blocked.
     */
    private int destX;

    private int destY;

    /**
     * While positive, a params[45] == 22 enemy cannot dodge.
     */
    private int stunTimer;

    /**
     * Set to 4000 when a type 50 enemy evades into dodge state 16.
     */
    private int attackTimer3;

    /**
     * 1 and 0 pick the two directions; mirrorX, the grab placement and the carried frame flip all
     * test it.
     */
    int facing = 1;

    private boolean showLabel = false;

    boolean dead = false;

    boolean finished = false;

    boolean canJump = false;

    /**
     * Obstacles block a sight line only at an equal heightOffset.
     */
    int heightOffset = 0;

    /**
     * On the actor found by GameEngine.heroId, a value of 1 or less allows a params[45] == 17
     * grab.
     */
    private int enemyCount2 = 0;

    public Sprite sprite = null;

    /**
     * Sprite whose animation 117 frame supplies a second hit box while heroSeqA is 101; a damaging
     * hit on a params[45] == 20 enemy clears it.
     */
    private Sprite carried2 = null;

    /**
     * Steps a state machine driven by this.sprite: state 1 waits for its animation to finish and
     * moves to 2, state 2 captures the hero on contact, and state 4 releases the hero and retires
     * the actor; state 3 and every other value fall to the default and do nothing.
     */
    private void updateState3() {
        boolean animationDone = this.sprite.isAnimationDone();
        switch (this.state) {
            case 1:
                if (animationDone) {
                    applyState(2);
                    return;
                }
                return;
            case 2:
                // heroActor is set before any state changes so that state 4 can tell whether this
                // actor still holds the hero.
                if (!bgmPlaying && intersects(getPathMask0(), GameEngine.hero.getPathMask1())) {
                    heroActor = this;
                    GameEngine.hero.setState(72);
                    applyState(3);
                    this.dead = true;
                    return;
                }
                return;
            case 4:
                if (heroActor == this) {
                    heroActor = null;
                }
                applyState(0);
                this.finished = true;
                this.dead = true;
                this.canJump = true;
                // -1 matches none of the type codes compared in this class, so the retired actor
                // drops out of every type test here.
                this.type = -1;
                return;
            default:
                return;
        }
    }

    private void moveTo(int x, int y, boolean type) {
        moveToward(x, y, 0, type);
    }

    /**
     * Ignored for actors with health 0 or below, so a killed enemy never becomes the focus.
     */
    private static void setFocus(Actor actor) {
        if (actor.health > 0) {
            lastSpawned = actor;
            lastTargetSprite = actor;
            jumpVelocity = 5000;
        }
    }

    /**
     * Reads a two-way choice from params[7]: 1 turns the option on, 0 turns it off, and both mark
     * it chosen; any other value leaves the flags as they are but still refreshes optionSprite to
     * animation 3 when on or 5 when off. A null actor, or params of seven or fewer entries, is
     * ignored.
     */
    private static void applyAudioOption(Actor actor) {
        if (actor != null && actor.params != null && actor.params.length > 7) {
            if (actor.params[7] == 1) {
                GameEngine.optionChosen = true;
                GameEngine.optionEnabled = true;
            } else if (actor.params[7] == 0) {
                GameEngine.optionChosen = true;
                GameEngine.optionEnabled = false;
            }
            GameEngine.optionSprite.setAnimation(GameEngine.optionEnabled ? 3 : 5, -1);
        }
    }

    /**
     * Returns a point 15360 units (60 pixels at 8 fractional bits) from the given actor, on the
     * side set by this actor's facing: facing 1 gives actor.posX - 15360, so 40000 becomes 24640.
     */
    private int mirrorX(Actor actor) {
        int i = actor.posX;
        return this.facing == 1 ? i - 15360 : i + 15360;
    }

    /**
     * params[4] == 3 sends the actor to the stored checkpoint; every other value places it at
     * (-200, -200).
     */
    private static void resetPosition(Actor actor) {
        if (actor.params[4] == 3) {
            placeAt(actor, GameEngine.checkpointX, GameEngine.checkpointY);
        } else {
            placeAt(actor, -200, -200);
        }
    }

    /**
     * The first call starts animation 28; while it is already playing, each later call advances it
     * by one frame time instead of restarting it. The position is reapplied on every call, so it
     * follows GameTuning.menuX and menuY.
     */
    public static void openMenu(boolean ignored) {
        if (GameEngine.menuSprite.getAnimation() != 28) {
            GameEngine.menuSprite.setAnimation(28, -1);
        } else {
            GameEngine.menuSprite.update(GameEngine.frameTime);
        }
        GameEngine.menuSprite.setPosition(GameTuning.menuX, GameTuning.menuY);
    }

    // Approximates the distance between two points without a square root.
    private static int approxDistance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // For dy >= dx this is dy + (dx*dx*110/dy >> 8), about max + 0.43*min*min/max; dx = 300,
        // dy = 400 gives 400 + 96 = 496 against a true 500. Small values lose the correction, so 3
        // and 4 give 4. Two zero differences return 0 before any division, and dx*dx*110 exceeds
        // the int range once a difference passes 4418.
        return dy >= dx ? dy == 0 ? 0 : (dx * dx * 110 / dy >> 8) + dy : dx == 0 ? 0 : dx + (dy * dy * 110 / dx >> 8);
    }

    private void resolveCollision(boolean z) {
        boolean passThrough;
        boolean collided;
        // Type 44 in state 25 tests blocking with passThrough set; every other case tests with it
        // clear.
        if (this.type != 44) {
            collided = isBlockedAt(this.posX, this.posY, false);
        } else {
            if (this.state == 25) {
                passThrough = true;
            } else {
                passThrough = false;
            }
            collided = isBlockedAt(this.posX, this.posY, passThrough);
        }
        // Besides a blocked spot, a pushed type 45 actor is corrected when z is true and
        // canPlaceAt rejects its spot.
        if (collided || (this.type == 45 && z && isPushed() && !canPlaceAt(this.posX, this.posY))) {
            if (this.type == 44 && animKind != 3) {
                // Axis-by-axis slide: if the spot with only the old X is blocked, the Y move is
                // undone, and X as well if the spot still cannot be placed; X is tried the same
                // way, and a final canPlaceAt failure restores both. Moving diagonally into a wall
                // on the right therefore reverts X and keeps the Y step.
                if (isBlockedAt(this.destX, this.posY, false)) {
                    this.posY = this.destY;
                    if (!canPlaceAt(this.posX, this.posY)) {
                        this.posX = this.destX;
                    }
                }
                if (isBlockedAt(this.posX, this.destY, false)) {
                    this.posX = this.destX;
                    if (!canPlaceAt(this.posX, this.posY)) {
                        this.posY = this.destY;
                    }
                }
                if (!canPlaceAt(this.posX, this.posY)) {
                    this.posX = this.destX;
                    this.posY = this.destY;
                }
            } else {
                boolean canSlide = true;
                // A type 44 actor with animKind 3 that is not armored keeps its blocked spot when
                // its fallback position, rounded to pixels, overlaps any vehicle found by walking
                // nextActor from firstActor.
                if (this.type == 44 && animKind == 3 && !armored) {
                    Actor actor = firstActor;
                    while (true) {
                        if (actor == null) {
                            break;
                        } else if (isVehicleType(actor.type) && intersects(getBounds(this.destX + 128 >> 8, this.destY + 128 >> 8, 1), actor.getPathMask1())) {
                            canSlide = false;
                            break;
                        } else {
                            actor = actor.nextActor;
                        }
                    }
                }
                if (canSlide) {
                    if (isBlockedAt(this.destX, this.posY, false)) {
                        this.posY = this.destY;
                        if (!canPlaceAt(this.posX, this.posY)) {
                            this.posX = this.destX;
                        }
                    }
                    if (isBlockedAt(this.posX, this.destY, false)) {
                        this.posX = this.destX;
                        if (!canPlaceAt(this.posX, this.posY)) {
                            this.posY = this.destY;
                        }
                    }
                    if (!canPlaceAt(this.posX, this.posY)) {
                        this.posX = this.destX;
                        this.posY = this.destY;
                    }
                }
            }
            // Any correction knocks a type 45 actor out of state 1 into state 0.
            if (this.type == 45 && this.state == 1) {
                setState5(0);
            }
        }
    }

    // Returns false when the segment from (x1, y1) to (x2, y2) crosses a wall or an obstacle at the same height.
    private boolean isPathClear(int x1, int y1, int x2, int y2) {
        // The segment ends are fixed-point points; edgeStart and edgeEnd are reused for each edge
        // tested.
        int[] start = {x1, y1};
        int[] end = {x2, y2};
        int[] edgeStart = new int[2];
        int[] edgeEnd = new int[2];
        for (Actor actor = firstActor; actor != null; actor = actor.nextEnemy) {
            // Walls are type 7 actors with flag 4096 set and params[0] of 0, or of 13 when
            // params[7] << 8 exceeds this actor's heightOffset + 25; a lower type 13 wall does not
            // block.
            if (actor.type == 7 && ((actor.params[0] == 0 || (actor.params[0] == 13 && (actor.params[7] << 8) > this.heightOffset + 25)) && (actor.flags & 4096) != 0)) {
                // A wall with params[11] > 0 uses its linked actor's eight-int hitBoxY quad,
                // tested through its two diagonals rather than its four sides.
                if (actor.params[11] > 0) {
                    Actor linkedActor = actor.getLinkedActor();
                    edgeStart[0] = linkedActor.hitBoxY[0];
                    edgeStart[1] = linkedActor.hitBoxY[1];
                    edgeEnd[0] = linkedActor.hitBoxY[4];
                    edgeEnd[1] = linkedActor.hitBoxY[5];
                    if (segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                        return false;
                    }
                    edgeStart[0] = linkedActor.hitBoxY[2];
                    edgeStart[1] = linkedActor.hitBoxY[3];
                    edgeEnd[0] = linkedActor.hitBoxY[6];
                    edgeEnd[1] = linkedActor.hitBoxY[7];
                    if (segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                        return false;
                    }
                } else {
                    // Otherwise the wall's own bounds are used unshifted, again through both
                    // diagonals: (b0,b1)-(b2,b3) and (b2,b1)-(b0,b3).
                    edgeStart[0] = actor.bounds[0];
                    edgeStart[1] = actor.bounds[1];
                    edgeEnd[0] = actor.bounds[2];
                    edgeEnd[1] = actor.bounds[3];
                    if (segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                        return false;
                    }
                    edgeStart[0] = actor.bounds[2];
                    edgeStart[1] = actor.bounds[1];
                    edgeEnd[0] = actor.bounds[0];
                    edgeEnd[1] = actor.bounds[3];
                    if (segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                        return false;
                    }
                }
            }
        }
        Actor actor2 = firstActor;
        while (true) {
            if (actor2 != null) {
                if (actor2.isObstacle() && actor2.heightOffset == this.heightOffset) {
                    // Types 20 and 21 supply bounds and the rest getPathMask1; shifting left by 8
                    // brings the box to the segment's fixed-point scale, and the clone keeps the
                    // actor's own array unchanged.
                    int[] innerCover = (actor2.type == 20 || actor2.type == 21) ? actor2.bounds : actor2.getPathMask1();
                    if (innerCover != null) {
                        innerCover = (int[]) innerCover.clone();
                        innerCover[0] = innerCover[0] << 8;
                        innerCover[1] = innerCover[1] << 8;
                        innerCover[2] = innerCover[2] << 8;
                        innerCover[3] = innerCover[3] << 8;
                        edgeStart[0] = innerCover[0];
                        edgeStart[1] = innerCover[1];
                        edgeEnd[0] = innerCover[2];
                        edgeEnd[1] = innerCover[3];
                        if (segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                            return false;
                        }
                        edgeStart[0] = innerCover[2];
                        edgeStart[1] = innerCover[1];
                        edgeEnd[0] = innerCover[0];
                        edgeEnd[1] = innerCover[3];
                        if (segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                            return false;
                        }
                    }
                }
                actor2 = actor2.nextEnemy;
            } else {
                return true;
            }
        }
    }

    /**
     * Takes the first of the 30 pool entries whose params[0] is 0; when none is free it logs a
     * warning and spawns nothing.
     */
    private static void spawnOrb(int x, int y, int kind, int tag) {
        int slot = 0;
        while (true) {
            if (slot >= 30) {
                GameEngine.log(false, "WARNING so many orbs at the same time");
                slot = -1;
                break;
            } else if (GameEngine.orbs[slot].params[0] == 0) {
                break;
            } else {
                slot++;
            }
        }
        if (slot >= 0) {
            // The handle from GameEngine.allocateSlot is kept in params[3]; a negative handle
            // leaves params[0] at 0, so the entry stays free.
            GameEngine.orbs[slot].params[3] = GameEngine.allocateSlot(x, y, 1, GameEngine.orbs[slot]);
            if (GameEngine.orbs[slot].params[3] >= 0) {
                GameEngine.orbs[slot].params[0] = 1;
                GameEngine.orbs[slot].params[1] = 5;
                GameEngine.orbs[slot].params[2] = 5;
                GameEngine.orbs[slot].params[4] = kind;
                GameEngine.orbs[slot].params[5] = 0;
                // >>> 1 clears the sign bit so the modulo yields 0..359 even for negative random
                // values; the angle is then stored with 8 fractional bits, so 90 becomes 23040.
                int angle = (GameEngine.random() >>> 1) % 360;
                GameEngine.orbs[slot].params[7] = angle << 8;
                GameEngine.orbs[slot].params[6] = 64000;
                // params[8] stores the pool index and params[9] the caller's tag.
                GameEngine.orbs[slot].params[8] = slot;
                GameEngine.orbs[slot].params[9] = tag;
                GameEngine.orbs[slot].posX = x;
                GameEngine.orbs[slot].posY = y;
            }
        }
    }

    /**
     * Resolves one frame of the hero's attack against every target and returns whether at least
     * one enemy counted as hit. Enemies that grab, dodge, guard or react are passed over without
     * damage, and type 23 targets lose health without counting as hits.
     */
    private boolean attackEnemies(boolean closeRange) {
        int[] attackBox = getAttackBox();
        boolean useCarried;
        // The carried sprite's box joins the attack only while heroSeqA is 101 and carried2 plays
        // animation 117.
        if (heroSeqA == 101 && this.carried2 != null && this.carried2.getAnimation() == 117) {
            useCarried = true;
        } else {
            useCarried = false;
        }
        int[] carriedBox;
        if (useCarried) {
            int x = this.posX + 128 >> 8;
            int y = this.posY + 128 >> 8;
            if (this.carried2 != null) {
                // Frame rectangle 2 of the current frame, flipped when facing is not 1, is written
                // into coinTable relative to the sprite and then offset to the actor's rounded
                // pixel position.
                this.carried2.getAnimationSet().getFrameRect(this.carried2.getAnimation(), this.carried2.getFrame(), 2, coinTable, this.facing == 1 ? 0 : 1, true);
                coinTable[0] += x;
                coinTable[1] += y;
                coinTable[2] += x;
                coinTable[3] += y;
            } else {
                coinTable[0] = 0;
                coinTable[1] = -1;
                coinTable[2] = 0;
                coinTable[3] = -1;
            }
            carriedBox = coinTable;
            // An invalid box turns the carried attack off again.
            useCarried = isValidBox(carriedBox);
        } else {
            carriedBox = null;
        }
        int hits;
        boolean hitAny;
        // With no valid box at all, the method only runs the hint countdown below and returns
        // false.
        if (isValidBox(attackBox) || useCarried) {
            // Carried hits give 12 in the air and 10 otherwise; states 30, 40, 19 and 14 give 12,
            // states 18, 23, 20 and 22 map to 76, 77, 74 and 75, state 12 gives 76 on a positive
            // random value, and anything else, including 28, gives 10.
            int hitType;
            if (useCarried) {
                if (!this.onGround && !armored && !blocked) {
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
                } else if (this.state == 12 && GameEngine.random() > 0) {
                    hitType = 76;
                } else if (this.state == 14) {
                    hitType = 12;
                } else {
                    hitType = 10;
                }
            } else {
                hitType = 10;
            }
            // A plain 10 becomes 11 whenever GameEngine.random() is positive.
            if (hitType == 10 && GameEngine.random() > 0) {
                hitType = 11;
            }
            int shielded;
            // If the attack box touches any params[45] == 20 target, shielded stops ordinary
            // damage to every enemy this frame, though those enemies still count as hits and
            // carried hits still deal damage; state 40 and bonusReady skip this scan.
            if (this.state != 40 && !bonusReady) {
                Actor actor = firstActor;
                int[] box = getAttackBox();
                while (true) {
                    if (actor == null) {
                        shielded = 0;
                        break;
                    }
                    if (!isTarget(actor)) {
                        actor = actor.nextEnemy;
                        continue;
                    }
                    if (intersects(box, actor.getPathMask0()) && actor.type == 45 && actor.params[45] == 20) {
                        shielded = 1;
                        break;
                    }
                    actor = actor.nextEnemy;
                }
            } else {
                shielded = 0;
            }
            Actor actor = firstActor;
            hits = 0;
            hitAny = false;
            while (actor != null) {
                if (!isTarget(actor)) {
                    actor = actor.nextEnemy;
                    continue;
                }
                // Vertical reach is 13440 units (52.5 pixels) at close range and 19200 (75 pixels)
                // otherwise; the filter is dropped only when the hero is on the ground, armored
                // and blocked at once.
                if (!this.onGround || !armored || !blocked) {
                    if (closeRange) {
                        if (GameEngine.abs(this.posY - actor.posY) > 13440) {
                            actor = actor.nextEnemy;
                            continue;
                        }
                    } else if (GameEngine.abs(this.posY - actor.posY) > 19200) {
                        actor = actor.nextEnemy;
                        continue;
                    }
                }
                int carriedHit;
                if (useCarried && carriedBox != null && intersects(carriedBox, actor.getPathMask0())) {
                    carriedHit = 1;
                } else {
                    carriedHit = 0;
                }
                if (intersects(attackBox, actor.getPathMask0()) || carriedHit != 0) {
                    if ((!this.onGround || !armored || blocked) && (this.state == 20 || this.state == 18)) {
                        attackQueued = true;
                    }
                    // Type 23 takes a flat 25 damage, only in state 0, and health is compared as a
                    // percent of maxHp, which must be nonzero.
                    if (actor.type == 23) {
                        if (actor.state == 0) {
                            actor.health -= 25;
                            int percent = actor.health * 100 / actor.maxHp;
                            if (percent <= 0) {
                                actor.setHurtState(2);
                                actor.refreshState(actor.state);
                            } else {
                                // Each hit advances params[13] by at most one phase: 0 to 1 at 66
                                // percent or less when params[10] >= 0, and 1 to 2 at 33 percent
                                // or less when params[11] >= 0. With maxHp 100 and health 70, one
                                // hit leaves 45 percent and moves phase 0 to 1.
                                if (actor.params[11] >= 0 && actor.params[13] == 1 && percent <= 33) {
                                    actor.params[13] = 2;
                                    actor.refreshState(actor.state);
                                } else if (actor.params[10] >= 0 && actor.params[13] == 0 && percent <= 66) {
                                    actor.params[13] = 1;
                                    actor.refreshState(actor.state);
                                }
                                actor.setHurtState(1);
                                actor.refreshState(actor.state);
                            }
                        }
                        actor.showLabel = false;
                        blankIndex = -1;
                    } else {
                        if (actor.type == 45) {
                            int grab;
                            // A params[45] == 17 grab needs the enemy off the ground, the hero
                            // neither armored nor blocked and in state 11 or 12, health 1 to 29,
                            // the heroId actor with enemyCount2 of 1 or less, and a roll below 80;
                            // params[45] == 22 needs only health 1 to 29.
                            switch (actor.params[45]) {
                                case 17:
                                    if (!actor.onGround && !armored && !blocked) {
                                        if ((GameEngine.hero.state == 11 || GameEngine.hero.state == 12) && actor.health < 30 && actor.health > 0) {
                                            Actor target = getCachedById(GameEngine.heroId);
                                            if (target != null && target.enemyCount2 <= 1 && GameEngine.randomRange(0, 100) < 80) {
                                                grab = 1;
                                                break;
                                            }
                                        }
                                        grab = 0;
                                        break;
                                    }
                                    grab = 0;
                                    break;
                                case 22:
                                    grab = actor.health < 30 && actor.health > 0 ? 1 : 0;
                                    break;
                                default:
                                    grab = 0;
                                    break;
                            }
                            // A grab needs the enemy within 38400 units (150 pixels) horizontally.
                            // Once this holds, the break below ends the whole target loop whether
                            // or not the grab takes place, so later enemies are not hit this
                            // frame.
                            if (grab != 0 && GameEngine.magnitude(actor.posX - this.posX) <= 38400) {
                                if (this.state != 35 && actor.state != 38 && actor.state != 39 && actor.state != 40) {
                                    int oldX = this.posX;
                                    int oldY = this.posY;
                                    int targetX = actor.posX;
                                    int targetY = actor.posY;
                                    int[] ownBox = getPathMask1();
                                    int[] targetBox = actor.getPathMask1();
                                    // gap is half the two widths plus 2 pixels, in fixed point:
                                    // widths 20 and 30 give (50 >> 1) + 2 = 27, that is 6912. The
                                    // hero is placed that far from the enemy first; if that spot
                                    // fails, the enemy is moved the same distance from the hero's
                                    // old spot, and if that fails too nothing moves and no grab
                                    // happens.
                                    int gap = (ownBox[2] - ownBox[0] + targetBox[2] - targetBox[0] >> 1) + 2 << 8;
                                    int newX = targetX + (this.facing == 1 ? -gap : gap);
                                    if (canPlaceAt(newX, targetY) && !isBlockedAt(newX, targetY, false)) {
                                        this.posX = newX;
                                        this.posY = targetY;
                                    } else {
                                        int swapX = oldX + (this.facing == 0 ? -gap : gap);
                                        if (!actor.canPlaceAt(swapX, oldY) || actor.isBlockedAt(swapX, oldY, false)) {
                                            break;
                                        }
                                        actor.posX = swapX;
                                        actor.posY = oldY;
                                    }
                                    GameEngine.hero.setState(34);
                                    actor.setState5(38);
                                    assistant = actor;
                                    GameEngine.playEffect(3, 14);
                                }
                                break;
                            }
                        }
                        // params[45] values 22 and 25 are skipped when they stand to the left
                        // while facing is 1, or to the right while facing is 0.
                        if (actor.type == 45 && (actor.params[45] == 22 || actor.params[45] == 25)) {
                            if (this.facing == 1 && this.posX - actor.posX > 0) {
                                actor = actor.nextEnemy;
                                continue;
                            }
                            if (this.facing == 0 && this.posX - actor.posX < 0) {
                                actor = actor.nextEnemy;
                                continue;
                            }
                        }
                        if (actor.type == 45) {
                            int dodge;
                            // A params[45] == 17 dodge needs the same airborne and hero conditions
                            // as a grab, hero state 11 or 12, the enemy's facing 0 exactly when it
                            // is right of the hero, and a roll below 5; params[45] == 22 needs
                            // stunTimer at 0 or less, a state other than 31 and a roll below 70.
                            switch (actor.params[45]) {
                                case 17:
                                    if (!actor.onGround && !armored && !blocked) {
                                        if ((GameEngine.hero.state == 11 || GameEngine.hero.state == 12)
                                                && (actor.posX - GameEngine.hero.posX > 0) == (actor.facing == 0)) {
                                            int roll = GameEngine.randomRange(0, 100);
                                            GameEngine.trace(new StringBuffer().append("enemty guard:").append(roll).toString());
                                            if (roll < 5) {
                                                GameEngine.trace("enemty guard sucess:");
                                                dodge = 1;
                                                break;
                                            }
                                        }
                                        dodge = 0;
                                        break;
                                    }
                                    dodge = 0;
                                    break;
                                case 22:
                                    dodge = actor.stunTimer <= 0 && 31 != actor.state && GameEngine.randomRange(0, 100) < 70 ? 1 : 0;
                                    break;
                                default:
                                    dodge = 0;
                                    break;
                            }
                            if (dodge != 0) {
                                // A dodge either sends the enemy to state 30 and records the
                                // hero's position in anchorX and anchorY, or puts the hero in
                                // state 16 and the enemy in 41; either way the enemy takes no
                                // damage.
                                if (aggressive && (GameEngine.hero.state == 13 || GameEngine.hero.state == 14) || actor.params[45] != 22 && bonusReady || GameEngine.randomRange(0, 100) >= 50) {
                                    actor.setState5(30);
                                    anchorX = GameEngine.hero.posX;
                                    anchorY = GameEngine.hero.posY;
                                } else {
                                    GameEngine.hero.setState(16);
                                    actor.setState5(41);
                                }
                                actor = actor.nextEnemy;
                                continue;
                            }
                        }
                        if (actor.type == 49 && actor.canGuard()) {
                            int guard;
                            // Type 49 guards only when the hero is not in state 40, the enemy is
                            // not in state 14 or 15, params[15] is 0 and params[0] is not 3, 4 or
                            // 6; the roll must beat 50, or 100 when params[5] is 1.
                            if (GameEngine.hero.state != 40 && actor.state != 14 && actor.state != 15 && actor.params[15] == 0 && actor.params[0] != 3
                                    && actor.params[0] != 4 && actor.params[0] != 6) {
                                int roll = GameEngine.randomRange(0, 100);
                                int threshold = 50;
                                if (actor.params[5] == 1) {
                                    threshold = 100;
                                }
                                guard = roll > threshold ? 1 : 0;
                            } else {
                                guard = 0;
                            }
                            if (guard != 0) {
                                GameEngine.hero.setState(16);
                                actor.setBlockState(13);
                                actor = actor.nextEnemy;
                                continue;
                            }
                        }
                        if (actor.type == 50 && actor.params[10] == 0) {
                            int heroState = GameEngine.hero.state;
                            int roll = GameEngine.randomRange(0, 100);
                            // Hero states set evade and stay chances for type 50 with params[10]
                            // == 0: a roll at or below evade dodges, one above evade + stay
                            // repositions, and the rest retreat. For state 13 that is 0..10 dodge,
                            // 11..70 retreat, above 70 reposition; other hero states bring no
                            // reaction, and the enemy takes no damage in any case.
                            reaction: {
                                int stayChance;
                                int evadeChance;
                                switch (heroState) {
                                    case 11:
                                        stayChance = 60;
                                        evadeChance = 5;
                                        break;
                                    case 12:
                                        stayChance = 60;
                                        evadeChance = 5;
                                        break;
                                    case 13:
                                        stayChance = 60;
                                        evadeChance = 10;
                                        break;
                                    case 14:
                                    case 40:
                                        stayChance = 0;
                                        evadeChance = 30;
                                        break;
                                    default:
                                        break reaction;
                                }
                                if (roll <= evadeChance) {
                                    actor.setDodgeState(16);
                                    actor.attackTimer3 = 4000;
                                } else if (roll > evadeChance + stayChance) {
                                    // The new spot is 18432 units (72 pixels) from the hero, on
                                    // the side chosen by the hero's facing; if the enemy cannot be
                                    // placed there it retreats instead.
                                    actor.params[8] = GameEngine.hero.posX + (GameEngine.hero.facing == 0 ? 18432 : -18432);
                                    actor.params[9] = GameEngine.hero.posY;
                                    if (actor.canPlaceAt(actor.params[8], actor.params[9])) {
                                        actor.setDodgeState(18);
                                    } else {
                                        // The retreat point mirrors the hero through the enemy:
                                        // with the hero at 1000 and the enemy at 1500 it is 2000.
                                        actor.retreatTo((actor.posX << 1) - GameEngine.hero.posX, actor.posY, 2);
                                    }
                                } else {
                                    actor.retreatTo((actor.posX << 1) - GameEngine.hero.posX, actor.posY, 2);
                                }
                            }
                            actor = actor.nextEnemy;
                            continue;
                        }
                        // A type 51 with params[5] == 1 is never damaged here; it only sends the
                        // hero to state 16 and may be pushed into state 122.
                        if (actor.type == 51 && actor.params[5] == 1) {
                            if ((collType == 11 || collType == 13) && (actor.state == 106 || actor.state == 118 || actor.state == 122)) {
                                actor.setBossState(122);
                            }
                            GameEngine.hero.setState(16);
                            actor = actor.nextEnemy;
                            continue;
                        }
                        // Each enemy is hit at most once per attack.
                        if (actor.type == 45) {
                            if ((actor.params[70] & 1) != 0) {
                                actor = actor.nextEnemy;
                                continue;
                            }
                            actor.params[70] |= 1;
                        } else if (actor.type == 49) {
                            if ((actor.params[9] & 1) != 0) {
                                actor = actor.nextEnemy;
                                continue;
                            }
                            actor.params[9] |= 1;
                        } else if (actor.type == 50) {
                            if ((actor.params[7] & 1) != 0) {
                                actor = actor.nextEnemy;
                                continue;
                            }
                            actor.params[7] |= 1;
                        } else if (actor.type == 51) {
                            if ((actor.params[6] & 1) != 0) {
                                actor = actor.nextEnemy;
                                continue;
                            }
                            actor.params[6] |= 1;
                        }
                        // params[45] == 22 turns the directional reactions 74 to 77 into 12, which
                        // is resolved below.
                        if (actor.type == 45 && actor.params[45] == 22 && (hitType == 76 || hitType == 77 || hitType == 74 || hitType == 75)) {
                            hitType = 12;
                        }
                        GameEngine.trace("Enemy take damage");
                        // Unless this actor is in state 40, or bonusReady is set outside state 30,
                        // a params[45] == 20 enemy is only focused and set to state 8, with the
                        // hero sent to state 16 except in state 30; otherwise it takes reaction 12
                        // with hitDelay at 0.
                        if (actor.type == 45 && actor.params[45] == 20) {
                            hitDelay = 0;
                            if (this.state != 40 && (!bonusReady || this.state == 30)) {
                                setFocus(actor);
                                if (this.state != 30) {
                                    GameEngine.hero.setState(16);
                                }
                                actor.setState5(8);
                                actor = actor.nextEnemy;
                                continue;
                            }
                            this.attackTimer = 0;
                            this.carried2 = null;
                            hitType = 12;
                        } else if (actor.type == 45 && actor.state == 6 && actor.sprite.getAnimation() == actor.facing + 76) {
                            hitType = 12;
                        }
                        // Reaction 12 is left to the enemy through getHitReaction.
                        if (hitType == 12) {
                            hitType = actor.getHitReaction();
                        }
                        setFocus(actor);
                        // A carried hit deals a fixed 5 and an ordinary hit deals hitDelay unless
                        // shielded; both count toward hits.
                        if (carriedHit != 0) {
                            actor.takeDamage(5, hitType, 0);
                        } else if (shielded == 0) {
                            actor.takeDamage(hitDelay, hitType, 0);
                        }
                        hits++;
                        hitAny = true;
                    }
                }
                actor = actor.nextEnemy;
            }
        } else {
            hits = 0;
            hitAny = false;
        }
        // comboCount grows by hits - 1, so at 3 with two hits it becomes 4; GameEngine.records[2]
        // keeps the highest value reached.
        if (hitAny) {
            damageDealt = true;
            if ((comboCount = hits - 1 + comboCount) > GameEngine.records[2]) {
                GameEngine.records[2] = comboCount;
            }
            blankIndex = -1;
        }
        // The countdown runs only while blankIndex is positive and shows hint 27 once it drops
        // below zero; a subtraction landing exactly on 0 stops it without the hint, because the
        // positive test then fails.
        if (blankIndex > 0 && (blankIndex -= GameEngine.frameTime) < 0) {
            GameEngine.showHint(1, 27, false, 4);
            blankIndex = -1;
        }
        return hitAny;
    }

    /**
     * Converts experience into levels while the level is below 11, carrying the remainder; passing
     * true refills hit points even when no level is gained.
     */
    private static void checkLevelUp(boolean levelledUp) {
        if (cameraY < 1) {
            cameraY = 1;
        }
        if (cameraY > 11) {
            cameraY = 11;
        }
        if (cameraY != 11) {
            if (experience >= levelExpTable[cameraY - 1]) {
                // Each pass pays the current level's cost and raises the level, so one large gain
                // can climb several levels: at level 2 with 250 experience, and levelExpTable[1]
                // of 100 and [2] of 200, it pays 100, reaches level 3 with 150 and stops. With
                // nonnegative experience, a cost of 0 lets the loop climb straight to 11.
                while (experience >= levelExpTable[cameraY - 1] && cameraY != 11) {
                    experience -= levelExpTable[cameraY - 1];
                    cameraY++;
                    if (GameEngine.currentLevel == 11) {
                        heroSeqA = 99;
                        heroSeqB = -1;
                    }
                    if (!levelledUp) {
                        levelledUp = true;
                    }
                }
            } else if (heroSeqA == -1) {
                GameEngine.updateExpDisplay();
            }
            if (levelledUp) {
                if (GameEngine.hero != null) {
                    // health and maxHp both take the new level's value, so a level-up also fully
                    // heals; without a hero this is skipped, but the HUD still refreshes.
                    GameEngine.hero.maxHp = GameEngine.hero.health = levelHpTable[cameraY - 1];
                }
                GameEngine.refreshHud();
            }
        }
    }

    /**
     * Computes the box at (x, y) for the sprite's current animation and frame; without a sprite it
     * uses animation 0, frame 0.
     */
    private int[] getBounds(int x, int y, int mode) {
        return this.sprite != null ? computeBounds(x, y, mode, this.sprite.getAnimation(), this.sprite.getFrame()) : computeBounds(x, y, mode, 0, 0);
    }
}
