/*
 * Game actors: each instance carries a fixed-point position with 8 fractional bits, health, a
 * params array and a sprite, while static fields hold per-level resource tables, seven bucket
 * lists linked through next, and an active list starting at player and linked through nextActive.
 * State setters such as applyState, initState and setMinotaurState turn a state number into an
 * animation index and pass it to setTarget, with 1 or -1 as the loop argument. initLevelTables
 * fills the load flags and effect tables from GameEngine.levelSlot before a level runs, and
 * releaseLevelTables frees them again. allocateSlot hands a limited pool of slots to actors by
 * writing their uid into slotOwners.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable
{
    /**
     * Unknown kinds do nothing. Health and counter are clamped at their maximum: with health 90,
     * maxHealth 100 and amount 25 the sum 115 is cut back to 100 before the sound and notice play.
     */
    private static void applyPickup(int kind, int amount) {
        switch (kind) {
            case 0: // health
                GameEngine.hero.health += amount;
                if (GameEngine.hero.health > GameEngine.hero.maxHealth) {
                    GameEngine.hero.health = GameEngine.hero.maxHealth;
                }
                GameEngine.playSound(1, 15, false);
                GameEngine.showNotice(1);
                break;
            case 1:
                GameEngine.stats[4] += amount;
                GameEngine.playSound(1, 16, false);
                GameEngine.showNotice(0);
                break;
            case 2: // counter
                counter += amount;
                if (counter > counterMax) {
                    counter = counterMax;
                }
                break;
            case 3:
                spawnEffect(null, amount);
                GameEngine.showNotice(10);
                break;
            default:
                break;
        }
    }

    int waitTimer;
    /**
     * Per-actor parameters at fixed indexes; this code reads 8 to pick an animation set, 45 to
     * remap animations, 4, 6 and 7 for respawn position and facing, and 0, 1 or 43 as trigger ids,
     * and writes 0, 3, 15 and 17.
     */
    int[] params;
    private int hitTimer;
    private int spawnIndex;
    int health;
    int maxHealth;
    int state;
    int uid;
    int type;
    /**
     * Fixed point with 8 fractional bits; (posX + 128) >> 8 rounds to the nearest whole unit, as
     * done throughout this class.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flags;
    private int bodyType;
    int[] bounds;
    private int aimX;
    private int animTimer;
    boolean animLocked;
    private int aimX2;
    private int depth;
    boolean onGround;
    boolean active2;
    private boolean looping;
    /**
     * Link to the next actor in the same actorBuckets list, walked by findById, refreshAll and
     * allocateSlot.
     */
    Actor next;
    /**
     * Link in the separate active list that begins at player and is scanned by canActOn.
     */
    Actor nextActive;
    private int timer;
    private int linkIndex;
    private int slotIndex;
    private int velX;
    private int velY;
    private int attackTimer3;
    /**
     * Either 1 or 0 in this code; setSide maps side 3 to 1 and side 2 to 0, and it swaps the
     * meaning of actions 3 and 4 in canActOn.
     */
    int facing = 1;
    private int hitDirection = -1;
    boolean isDead = false;
    boolean isRemoved = false;
    int animId = -1;
    public SoundManager sprite = null;

    static int counter;
    static int counterMax;
    private static int queuedAction;
    private static int levelState;
    private static int slotCount;
    private static int freeSlots;
    private static int baseDamage;
    private static int activeKind;
    private static int pendingKind;
    private static boolean randomAnimPicked;
    /**
     * One uid per slot; 0 marks a free slot, so a uid of 0 could not be told apart from an empty
     * slot.
     */
    private static int[] slotOwners;
    static boolean gameOver;
    private static Actor nearestEnemy;
    private static int frameCounter = 0;
    static boolean paused = false;
    static Animation[] actorSpriteDefs = null;
    private static boolean[] needLoad = null;
    private static boolean[] loaded = null;
    private static int[] imageSizes = null;
    static Animation[] effectSpriteDefs = null;
    static boolean[] resourceEnabled = null;
    static boolean[] ownedFlags = null;
    private static int[] spriteMaskA = null;
    private static int[] spriteMaskB = null;
    // Table: levelSlot per level index
    private static int[] levelSlotTable = {0, 2, 1, 2, 1, 2, 1, 2, 0};
    /**
     * Seven list heads; every loop over buckets in this class uses indexes 0 to 6.
     */
    static Actor[] actorBuckets = new Actor[7];
    static Actor player = null;
    public static boolean airborne = false;
    public static boolean isFrozen = false;
    /**
     * Entries of -1 mark a free link; allocateSlot stores a slot index into the first free one it
     * reaches.
     */
    private static int[] slotLinks;
    private static int slotCounter;

    /**
     * Chooses and starts the animation for the new state first and records the state only at the
     * end, so setTarget and the helpers called here still see the previous state.
     */
    private void applyState(int state) {
        switch (state) {
            case 0:
                if (params[8] == 0) { setTarget(3, -1); } else { setTarget(0, -1); }
                break;
            case 1: {
                int nextAnim;
                if (params[8] == 0) {
                    Actor target = GameEngine.hero;
                    int tx = target.posX + 128 >> 8;
                    int ty = target.posY + 128 >> 8;
                    // Positions are rounded to whole units before comparison; the test below
                    // passes when dx2 is nonzero and d2 is at most four times dx2 squared, for
                    // example dx2 = 10 gives area2 = 100 and a limit of 400, so d2 of 400 or less
                    // picks animation 5.
                    int d2 = GameEngine.distanceSq(posX + 128 >> 8, posY + 128 >> 8, tx, ty);
                    int dx2 = (posX + 128 >> 8) - tx;
                    int area2 = dx2 * dx2;
                    boolean attack = (dx2 > 0 && d2 <= area2 << 2) ||
                                     (dx2 < 0 && d2 <= area2 << 2);
                    faceHero();
                    nextAnim = attack ? 5 : 4;
                } else {
                    nextAnim = 2;
                }
                setTarget(nextAnim, 1);
                break;
            }
            case 2:
                hitDirection = 3;
                setTarget(9, 1);
                GameEngine.stats[1]++;
                spawnEffect(this, spawnIndex);
                GameEngine.onActorAnimation(this, 9);
                break;
            case 3:
                if (params[8] == 0) { setTarget(6, 1); } else { setTarget(7, 1); }
                hitDirection = 3;
                break;
            case 4:
                // Respawn: position is reset from params[6] and params[7], health is refilled, and
                // the actor faces 0 when it ends up right of params[4], otherwise 1.
                posX = params[6];
                posY = params[7];
                health = maxHealth;
                centerOnTile();
                facing = (posX > params[4]) ? 0 : 1;
                sprite.setPosition(screenX, screenY);
                setTarget(1, -1);
                break;
            case 5:
                setTarget(11, 1);
                break;
            default:
                break;
        }
        this.state = state;
    }

    /**
     * Linear search of one bucket; returns the first actor with a matching uid, or null when none
     * matches or the bucket is empty.
     */
    static Actor findById(int id, int bucket) {
        for (Actor actor = actorBuckets[bucket]; actor != null; actor = actor.next) {
            if (actor.uid == id) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Sides other than 2 and 3 keep the current facing but are still stored in params[3].
     */
    private void setSide(int side) {
        if (side == 3) facing = 1;
        if (side == 2) facing = 0;
        params[3] = side;
    }

    /**
     * Unlike applyState, the state is stored before anything else; anim defaults to 3, and a true
     * loop flag becomes 1 for setTarget, false becomes -1.
     */
    private void initState(int state) {
        this.state = state;
        int anim = 3;
        boolean loop;
        switch (state) {
            case 0:
                findNearestTarget();
                anim = 2;
                loop = false;
                break;
            case 1:
                if (levelState == 1) {
                    // Only when levelState is 1 is a random animation drawn and randomAnimPicked
                    // set; otherwise state 1 keeps the default animation 3.
                    anim = GameEngine.randomRange(3, 6);
                    randomAnimPicked = true;
                    loop = true;
                } else {
                    loop = true;
                }
                break;
            case 2:
                // Warp next to nearestEnemy
                posX = nearestEnemy.posX - 3840;
                posY = nearestEnemy.posY + 256;
                GameEngine.queueSound(1, 27, false, 4);
                anim = 6;
                loop = true;
                break;
            case 3:
                anim = 2;
                loop = false;
                break;
            case 4:
                anim = 6;
                loop = true;
                break;
            case 5:
                anim = 1;
                loop = true;
                break;
            case 6:
                if (levelState == 1) {
                    anim = 7;
                    loop = true;
                } else {
                    anim = 4;
                    loop = true;
                }
                break;
            default:
                anim = 0;
                loop = true;
                break;
        }
        setTarget(anim, loop ? 1 : -1);
    }

    /**
     * True only for animation ids 3, 4, 5 and 10.
     */
    private boolean isInMotion() {
        return animId == 4 || animId == 5 || animId == 10 || animId == 3;
    }

    /**
     * Each gate below returns false; true is only possible in states 11 to 13, either for action 5
     * or when the action's hit box overlaps a live type-45 actor.
     */
    private boolean canActOn(int action) {
        int boxKind = 4;
        // Pause gate
        if (paused) return false;
        // Direction-specific gating (flag 2)
        if (((facing == 1 && GameEngine.expiredCount == 3) || (facing == 0 && GameEngine.expiredCount == 5)) && !GameEngine.hasFlag(2)
                || ((facing == 1 && action == 3) || (facing == 0 && action == 4)) && !GameEngine.hasFlag(2)) return false;
        // Direction-specific gating (flag 6)
        if (((facing == 1 && GameEngine.expiredCount == 5) || (facing == 0 && GameEngine.expiredCount == 3)) && !GameEngine.hasFlag(6)
                || ((facing == 1 && action == 4) || (facing == 0 && action == 3)) && !GameEngine.hasFlag(6)) return false;
        // Action 2, or an expiredCount of 7, needs flag 4; the next line ties action 1, or an
        // expiredCount of 1, to flag 8 the same way.
        if (GameEngine.expiredCount == 7 && !GameEngine.hasFlag(4) || action == 2 && !GameEngine.hasFlag(4)) return false;
        if (GameEngine.expiredCount == 1 && !GameEngine.hasFlag(8) || action == 1 && !GameEngine.hasFlag(8)) return false;
        // Being on the ground, frozen or airborne blocks every action.
        if (onGround) return false;
        if (isFrozen) return false;
        if (airborne) return false;
        // In states 11-13, test the action's box against live type-45 actors in the active list
        boolean specialState = (state == 11 || state == 12 || state == 13);
        if (specialState) {
            if (action == 5) {
                return true;
            }
            switch (action) {
                case 1: boxKind = 3; break;
                case 2: boxKind = 4; break;
                // Box 5 or 6 is chosen from facing, so with facing 1 action 3 uses box 5 and
                // action 4 uses box 6, and the two swap for facing 0.
                case 3: boxKind = (facing != 0) ? 5 : 6; break;
                case 4: boxKind = (facing == 0) ? 5 : 6; break;
                default: boxKind = 3; break;
            }
            // A box with no positive area skips the scan and the method returns false.
            int[] hit = computeBounds((posX + 128) >> 8, (posY + 128) >> 8, boxKind, 2, 0);
            if (hasPositiveArea(hit)) {
                for (Actor p = player; p != null; p = p.nextActive) {
                    if (p.type == 45 && p.health > 0 && !p.isDead && !p.isRemoved) {
                        int[] target = p.computeHitBox();
                        if (rectsOverlap(hit, target)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A kind equal to queuedAction becomes active at once; any other kind only replaces
     * pendingKind, leaving activeKind unchanged.
     */
    private static void setActiveKind(int kind) {
        if (kind == queuedAction) {
            activeKind = kind;
        } else {
            pendingKind = kind;
        }
    }

    private void setAnimation(int animation) {
        if (animation != 74 && animation != 76 && animation != 77 && animation != 75) {
            animLocked = false;
        } else {
            animLocked = false;
        }
        if (animLocked) {
            if (this.aimX != animation) {
                animTimer = 0;
                aimX2 = 0;
            }
            this.aimX = animation;
        }
        // params[45] selects a variant that renames generic animation numbers; each value matches
        // at most one block, so only one remap applies, for example variant 20 turns 5 into 43.
        if (params[45] == 21) {
            switch (animation) {
                case 1: animation = 107; break;
                case 2: animation = 111; break;
            }
        }
        if (params[45] == 20) {
            switch (animation) {
                case 1: animation = 38; break;
                case 2: animation = 39; break;
                case 5: animation = 43; break;
                case 6: animation = 44; break;
                case 7: animation = 45; break;
                case 10: animation = 42; break;
                case 19: animation = 40; break;
                case 97: animation = 106; break;
            }
        }
        if (params[45] == 19) {
            switch (animation) {
                case 5: animation = 43; break;
                case 6: animation = 44; break;
                case 7: animation = 45; break;
                case 97: animation = 106; break;
            }
        }
        if (params[45] == 23) {
            switch (animation) {
                case 1: animation = 107; break;
                case 2: animation = 111; break;
                case 3: animation = 115; break;
                case 5: animation = 112; break;
                case 6: animation = 113; break;
                case 7: animation = 114; break;
            }
        }

        if (params[45] == 22) {
            new StringBuffer().append("CENTURION anim:").append(animation);
            switch (animation) {
                case 1: animation = 0; break;
                case 2: animation = 2; break;
                case 3: animation = 8; break;
                case 5: animation = 4; break;
                case 6: animation = 5; break;
                case 7: animation = 6; break;
            }
        }
        // The loop argument comes from the looping field rather than from the caller.
        setTarget(animation, looping ? 1 : -1);
        // These three animations always restart from frame 0.
        if (animation == 10 || animation == 42 || animation == 41) {
            sprite.setFrame(0);
        }
        // Velocity is cleared for every animation except 2 and its variant-20 form 39, which keep
        // their motion.
        if (animation != 2 && animation != 39) {
            velY = 0;
            velX = 0;
        }
    }

    /**
     * Returns the slot index taken, or -1 when the actor is outside the map, no slot is free, or
     * it is off screen while live type-45 actors outnumber free slots.
     */
    private int allocateSlot() {
        // mapWidth(1) << 4 << 8 scales map units by 16 and then into fixed point, so a width of 20
        // gives a limit of 81920.
        if (posX < 0 || posX > SoundManager.mapWidth(1) << 4 << 8) return -1;
        if (posY < 0 || posY > SoundManager.mapHeight(1) << 4 << 8) return -1;
        // The actor's own earlier slot is released first, so reallocating does not use up a second
        // slot.
        releaseSlot();
        if (freeSlots <= 0) return -1;
        // count live type-45 actors in bucket 1
        int alive = 0;
        for (Actor other = actorBuckets[1]; other != null; other = other.next) {
            if (!other.isDead && other.type == 45 && !other.isRemoved && !other.isDead) {
                alive++;
            }
        }
        // Only take a slot if on screen, or if there aren't more alive than free slots
        if (!(screenY >= 0 && screenY <= 240 && screenX >= 0 && screenX <= 320) &&
            alive > freeSlots) return -1;
        // The first slot with owner 0 is taken, freeSlots drops by one, and the uid is recorded.
        for (int i = 0; i < slotCount; i++) {
            if (slotOwners[i] == 0) {
                freeSlots--;
                slotOwners[i] = uid;
                int tries = 0;
                // The link search starts at a random index and steps through links modulo 3 while
                // they are occupied; for example, if 2 is taken and 0 is free it settles on 0, and
                // after more than three tries it stops on the current link and overwrites it.
                int link = GameEngine.randomRange(1, 3);
                for (; slotLinks[link] != -1; link = (link + 1) % 3) {
                    if (++tries > 3) {
                        linkIndex = link;
                        break;
                    }
                    linkIndex = link;
                }
                linkIndex = link;
                slotLinks[link] = i;
                slotIndex = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * Negative health is never hostile; zero still is, and type 51 is hostile whenever health is
     * not negative.
     */
    private boolean isHostile() {
        if (health < 0) return false;
        if (type == 45 && state != 22 && state != 25) return true;
        if (type == 49 && canMove()) return true;
        if (type == 50 && canAct()) return true;
        return type == 51;
    }

    /**
     * Variants 22 and 25 of type 45 always use 12; others choose between 12 and 117 by drawing
     * from randomRange(0, 99) and comparing against 50.
     */
    private int pickAttackAnim() {
        if (type == 45 && (params[45] == 22 || params[45] == 25)) {
            return 12;
        }
        return GameEngine.randomRange(0, 99) < 50 ? 12 : 117;
    }

    /**
     * Calls refresh on every actor in all seven buckets, in bucket order.
     */
    static void refreshAll() {
        for (int i = 0; i < 7; i++) {
            for (Actor actor = actorBuckets[i]; actor != null; actor = actor.next) {
                actor.refresh();
            }
        }
    }

    /**
     * Clears params[0] and then hands the rest of the reset to resetState2.
     */
    private void resetActions(int handleType) {
        params[0] = 0;
        resetState2();
    }

    /**
     * Packs depth above bit 20, rounded row plus bodyType above bit 10 and uid % 50 below; depth
     * 2, posY 5120 (row 20), bodyType 0 and uid 123 give 2097152 + 20480 + 23 = 2117655.
     */
    private int packKey() {
        return (depth << 20) + (((posY + 128 >> 8) + bodyType) << 10) + uid % 50;
    }

    /**
     * A sound plays only when params[2] is 5 or 7.
     */
    private void notifyMovement(int id) {
        if (params[2] == 5 || params[2] == 7) {
            GameEngine.playSoundFor(1, 8, false, id);
        }
    }

    /**
     * actorSpriteDefs is allocated only once and survives between levels, while the flag and
     * effect tables are rebuilt on every call.
     */
    static void initLevelTables() {
        if (actorSpriteDefs == null) {
            actorSpriteDefs = new Animation[35];
        }
        needLoad = new boolean[35];
        loaded = new boolean[35];
        imageSizes = new int[35];
        // The table is indexed before the range check, so levelIndex must be 0 to 8; only levels 0
        // to 2 with a positive entry override levelSlot, for example level 1 sets it to 2.
        if (levelSlotTable[GameEngine.levelIndex] > 0 && GameEngine.levelIndex < 3) {
            GameEngine.levelSlot = levelSlotTable[GameEngine.levelIndex];
        }
        if (GameEngine.levelSlot > 0) {
            needLoad[31] = true;
            imageSizes[31] = 1;
        }
        effectSpriteDefs = new Animation[11];
        resourceEnabled = new boolean[11];
        ownedFlags = new boolean[11];
        spriteMaskA = new int[11];
        spriteMaskB = new int[11];
        // Slot 2 enables effect entry 8 and slot 1 enables entry 6; any other slot enables no
        // effect entry.
        if (GameEngine.levelSlot == 2) {
            resourceEnabled[8] = true;
            spriteMaskA[8] = 1;
            spriteMaskB[8] = 1;
        } else if (GameEngine.levelSlot == 1) {
            resourceEnabled[6] = true;
            spriteMaskA[6] = 1;
            spriteMaskB[6] = 1;
        }
        // initState reads levelState in states 1 and 6 to pick animations.
        levelState = GameEngine.levelSlot;
        // Entry 0 is always marked for loading, whatever the level.
        needLoad[0] = true;
        imageSizes[0] = 1;
    }

    /**
     * Effect definitions are released and cleared, while the actorSpriteDefs array itself is kept
     * for initLevelTables to reuse.
     */
    static void releaseLevelTables() {
        if (effectSpriteDefs != null) {
            for (int i = 0; i < 11; i++) {
                if (effectSpriteDefs[i] != null) {
                    effectSpriteDefs[i].release();
                    effectSpriteDefs[i] = null;
                }
            }
            effectSpriteDefs = null;
        }
        resourceEnabled = null;
        ownedFlags = null;
        spriteMaskA = null;
        spriteMaskB = null;
        if (actorSpriteDefs != null) {
            for (int i = 0; i < 35; i++) {
                if (actorSpriteDefs[i] != null && i != 1 && i != 2) {
                    actorSpriteDefs[i].release();
                    actorSpriteDefs[i] = null;
                }
                // Entries 1 and 2 are cleared without being released
                if (i == 1 || i == 2) {
                    actorSpriteDefs[i] = null;
                }
            }
        }
        needLoad = null;
        loaded = null;
        imageSizes = null;
    }

    /**
     * Every call first zeroes attackTimer3 and velocity and clears isDead; allowFlip becomes the
     * loop argument 1, otherwise -1.
     */
    private void setMinotaurState(int state) {
        new StringBuffer().append("minotaur set state:").append(state);
        boolean allowFlip = false;
        attackTimer3 = 0;
        velX = 0;
        velY = 0;
        isDead = false;
        int animIndex = -1;
        switch (state) {
            case 0:
                // In states 0 and 1 the actor counts as dead when params[0] is 1 and params[14] is
                // 0; state 0 also sets timer to 5000.
                if (params[0] == 1 && params[14] == 0) {
                    isDead = true;
                    timer = 5000;
                }
                animIndex = 0;
                break;
            case 1:
                if (params[0] == 1 && params[14] == 0) {
                    isDead = true;
                }
                animIndex = 1;
                break;
            case 2: allowFlip = true; animIndex = 23; break;
            case 3: animIndex = 30; break;
            case 4: allowFlip = true; animIndex = 4; break;
            case 5: allowFlip = true; animIndex = 5; break;
            case 6: allowFlip = true; animIndex = 6; break;
            case 7:
                // A params[5] other than 0 or 1 leaves animIndex at -1, so state 7 is stored
                // without a new animation.
                switch (params[5]) {
                    case 0: animIndex = 8; break;
                    case 1: animIndex = 7; break;
                }
                allowFlip = true;
                break;
            case 8: allowFlip = true; animIndex = 9; break;
            case 9: allowFlip = true; animIndex = 16; break;
            case 10: allowFlip = true; animIndex = 10; break;
            case 11: animIndex = 11; break;
            case 12: allowFlip = true; animIndex = 12; break;
            case 13:
                allowFlip = true;
                animIndex = 24;
                attackTimer3 = baseDamage;
                break;
            case 14:
                animIndex = 26;
                params[15] = 1;
                break;
            case 15:
                animIndex = 28;
                params[15] = 2;
                waitTimer = 0;
                break;
            case 16:
                allowFlip = true;
                animIndex = 21;
                attackTimer3 = baseDamage;
                waitTimer = 0;
                break;
            case 17: allowFlip = true; animIndex = 23; break;
            case 18: allowFlip = true; animIndex = 3; break;
            case 19:
                isDead = true;
                animIndex = 30;
                break;
            case 20:
            case 21:
                animIndex = 14;
                break;
            case 22: allowFlip = true; animIndex = 15; break;
            case 23: allowFlip = true; animIndex = 17; break;
            case 24: allowFlip = true; animIndex = 18; break;
            case 25: allowFlip = true; animIndex = 19; break;
            case 26: animIndex = 20; break;
            case 27: allowFlip = true; animIndex = 25; break;
            case 28: animIndex = 29; break;
            case 29: allowFlip = true; animIndex = 21; break;
            case 30: allowFlip = true; animIndex = 22; break;
            case 31: allowFlip = true; animIndex = 21; break;
            case 32: allowFlip = true; animIndex = 31; break;
            case 33: allowFlip = true; animIndex = 32; break;
            case 34:
                GameEngine.playSound(1, 8, false);
                allowFlip = true;
                animIndex = 23;
                break;
            case 35:
                params[17] = 0;
                allowFlip = true;
                animIndex = 5;
                break;
        }
        this.state = state;
        // States without a mapping are still recorded, but no animation starts and no notification
        // is sent.
        if (animIndex == -1) return;
        // State 14 plays animation 26 or 27 depending on facing directly on the sprite, clearing
        // flag bit 0 and copying the low four flag bits into the sprite transform instead of going
        // through setTarget.
        if (this.state == 14) {
            animIndex += facing;
            sprite.playAnimation(animIndex, allowFlip ? 1 : -1);
            flags &= ~1;
            sprite.transform = flags & 0xF;
        } else {
            setTarget(animIndex, allowFlip ? 1 : -1);
        }
        GameEngine.onActorAnimation(this, animIndex);
    }

    /**
     * An id of -1 never matches; only special types or types 41 and 42 can trigger, and none while
     * active2 is set.
     */
    private boolean canTriggerAt(int id) {
        if (id == -1) return false;
        if (!isSpecialType(type) && type != 41 && type != 42 || active2) return false;
        if (isDead) return false;
        // A depth of -999 raises the static gameOver flag instead of matching.
        if (depth == -999) { gameOver = true; return false; }
        // Each type compares the id with its own params entry; type 42 passes the gate above but
        // falls to default and returns false.
        switch (type) {
            case 41: return params[0] == id;
            case 45: return params[43] == id;
            case 46: return params[0] == id;
            case 49: return params[1] == id;
            case 50: return params[1] == id;
            case 51: return params[1] == id;
            default: return false;
        }
    }
}
