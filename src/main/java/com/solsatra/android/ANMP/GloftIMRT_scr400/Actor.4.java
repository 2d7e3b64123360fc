/*
 * Actors form one singly linked list, starting at firstActor and chained through nextActor, and
 * the scans here walk that list while sharing static scene state such as the player, the owner
 * slots and the damage amount. Positions are fixed point with 8 fractional bits, so the code turns
 * them into whole units with (v + 128 >> 8), which rounds to the nearest unit. Collision boxes
 * come from sprite frame data through getFrameBox and getBounds and are cached per actor.
 * pushApart and applyHits act on actors found by those scans. resetGame must run before
 * updateSlots, because it allocates slotOwners and sets slotCount.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Renderable {
    public static int cameraX;

    public static int bonusPoints;
    static int comboCount;
    static int cameraY;
    /**
     * Sized to 3 in initArrays, along with pastY, pastAnim, pastSub and pastDir, so all five can
     * be indexed in parallel.
     */
    private static int[] collisionMap;
    private static int[] pastY;
    private static int[] pastAnim;
    private static int[] pastSub;
    private static int[] pastDir;
    private static int cutsceneState;
    /**
     * Number of active entries in slotOwners and slots. It must not exceed 10, the length of
     * slots, because updateSlots indexes both arrays up to this count.
     */
    private static int slotCount;
    /**
     * Starts at 1 in resetGame and goes up by one each time updateSlots frees an owner slot.
     */
    private static int frameTicks;
    /**
     * Entity ids, one per slot. Zero means the slot is free, a positive id is looked up with
     * findById, and a negative id clears the cached Actor.
     */
    private static int[] slotOwners;
    static boolean forceIdle;
    private static int nextId;
    static Actor activeActor;
    private static int attackMode;
    private static boolean charging;
    private static boolean isLocked;
    /**
     * Holds the last result of findNearestTarget, which may be null.
     */
    private static Actor heroBody;
    private static int pendingState;
    static int aliveCount;
    static int comboIndex;
    private static int minY;
    static boolean drainingHealth;
    static boolean paused;
    static AnimSet[] spriteSets;
    private static int flags2;
    static Actor firstActor;
    static boolean cinematicSkip;
    public static Actor playerActor;
    private static Actor[] slots;
    static boolean paused2;
    public static boolean isFrozen;
    private static Actor followEntity;
    public static boolean alternateMode;
    static Actor grabTarget;
    int entityId;
    int[] stats;
    int[] bounds;
    int type;
    /**
     * Fixed point with 8 fractional bits. For example, 5120 rounds to whole unit 20.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flags;
    int health;
    int maxHealth;
    int state;
    boolean attacking;
    boolean isDisabled;
    Actor nextActor;
    private boolean boundsReady;
    private boolean attackFlag;
    /**
     * 1 and 0 are the two directions tested in hasTargetsOnBothSides. The default is 1.
     */
    int facing = 1;
    boolean dead;
    private boolean blocked;
    int heightOffset;
    boolean armed;
    /**
     * -1 makes getBounds return the bounds array without filling it.
     */
    int frameIndex = -1;
    int frameIndex2;
    private boolean hurtFlag;
    /**
     * Cached boxes: entries 0 and 1 are reused by position, and entry 2 is recomputed on every
     * call to getFrameBox.
     */
    private int[][] cells;
    private boolean[] boxValid;
    private int[] boxKeysX;
    private int[] boxKeysY;
    public MediaMixer sprite;

    static {
        minY = 0;
        drainingHealth = false;
        paused = false;
        spriteSets = null;
        flags2 = 0;
        firstActor = null;
        cinematicSkip = false;
        playerActor = null;
        slots = new Actor[10];
        paused2 = false;
        isFrozen = false;
        followEntity = null;
        alternateMode = false;
    }

    /**
     * Rejects the pair first when the bounding rectangles of the two segments do not overlap, then
     * uses four cross products to compare each segment's end points with the other segment.
     * Because the test is >= 0, a zero product also passes.
     */
    private static boolean segmentsIntersect(int[] seg1A, int[] seg1B, int[] seg2A, int[] seg2B) {
        int[] rect1 = {GameWorld.minOf(seg1A[0], seg1B[0]), GameWorld.minOf(seg1A[1], seg1B[1]),
                GameWorld.maxOf(seg1A[0], seg1B[0]), GameWorld.maxOf(seg1A[1], seg1B[1])};
        int[] rect2 = {GameWorld.minOf(seg2A[0], seg2B[0]), GameWorld.minOf(seg2A[1], seg2B[1]),
                GameWorld.maxOf(seg2A[0], seg2B[0]), GameWorld.maxOf(seg2A[1], seg2B[1])};

        if (!rectsOverlap(rect1, rect2)) {
            return false;
        }
        int[] dir1 = subtractVec(seg1B, seg1A);
        int[] dir2 = subtractVec(seg2B, seg2A);
        int cross1 = cross(subtractVec(seg2A, seg1A), dir1);
        int cross2 = cross(dir1, subtractVec(seg2B, seg1A));
        int cross3 = cross(subtractVec(seg1A, seg2A), dir2);
        int cross4 = cross(dir2, subtractVec(seg1B, seg2A));
        // each segment's end points lie on opposite sides of the other segment
        return cross1 * cross2 >= 0 && cross3 * cross4 >= 0;
    }

    /**
     * Returns the shared cached array, so a caller must copy it before the next call with the same
     * boxIndex. For boxes 0 and 1 the cache is keyed only on x and y, so a new anim or frame at
     * the same position returns the box computed earlier.
     */
    private int[] getFrameBox(int x, int y, int boxIndex, int anim, int frame) {
        // The four cache arrays are created together on first use, so checking boxValid alone
        // covers all of them.
        if (this.boxValid == null) {
            this.cells = new int[3][];
            this.boxValid = new boolean[2];
            this.boxKeysX = new int[2];
            this.boxKeysY = new int[2];
        }

        int[] orig;
        if (boxIndex < 2) {
            if (this.cells[boxIndex] == null) {
                this.cells[boxIndex] = new int[4];
            }

            // reuse the cached box while the position is unchanged
            if (this.boxValid[boxIndex] && this.boxKeysX[boxIndex] == x &&
                    this.boxKeysY[boxIndex] == y) {
                return this.cells[boxIndex];
            }

            orig = this.cells[boxIndex];
            this.boxKeysX[boxIndex] = x;
            this.boxKeysY[boxIndex] = y;
            this.boxValid[boxIndex] = true;
        } else {
            if (this.cells[2] == null) {
                this.cells[2] = new int[4];
            }
            orig = this.cells[2];
        }

        // Counts every box that is actually computed, not the ones served from the cache.
        flags2++;
        // Lifts the box by the rounded height offset. For example, heightOffset 2560 with y 100
        // gives adjustedY 90.
        int adjustedY = y - (this.heightOffset + 128 >> 8);

        // For box 1 of these types, the box comes from getBounds or from a fixed rectangle that is
        // already in left/top/right/bottom form, so the width-to-right conversion below is
        // skipped.
        if (boxIndex == 1 && this.type != 43) {
            switch (this.type) {
                case 20:
                case 21:
                    System.arraycopy(getBounds(), 0, orig, 0, orig.length);
                    return orig;
                case 23:
                case 25:
                case 48:
                    System.arraycopy(getBounds(), 0, orig, 0, orig.length);
                    break;
                case 44:
                    orig[0] = -20;
                    orig[1] = -10;
                    orig[2] = 20;
                    orig[3] = 10;
                    break;
                case 45:
                case 49:
                case 50:
                case 51:
                    orig[0] = -20;
                    orig[1] = -10;
                    orig[2] = 20;
                    orig[3] = 10;
                    break;
                default:
                    orig[0] = orig[1] = orig[2] = orig[3] = 0;
                    break;
            }
        } else if (this.sprite != null) {
            if (this.type != 44 && this.type != 43) {
                this.sprite.getLayer().fillFrameBox(anim, frame, boxIndex, orig, this.flags, true);
            } else {
                // Types 43 and 44 pass the facing direction as the flip value instead of flags,
                // and reverse the lookup unless the actor is attacking.
                boolean reversed = !this.attacking;
                this.sprite.getLayer().fillFrameBox(anim, frame, boxIndex, orig,
                        this.facing == 1 ? 0 : 1, reversed);
            }

            // An empty frame gets left = -entityId and width = -entityId. After conversion,
            // entityId 5 gives left -5 and right -10 before the position offset.
            if (orig[2] + orig[3] <= 0) {
                orig[2] = -this.entityId;
                orig[0] = -this.entityId;
            }

            // convert width/height to right/bottom
            orig[2] = orig[0] + orig[2];
            orig[3] = orig[1] + orig[3];
        }

        // Every other branch ends in box-relative coordinates, which are moved here to x and the
        // lifted y.
        orig[0] = orig[0] + x;
        orig[1] = orig[1] + adjustedY;
        orig[2] = orig[2] + x;
        orig[3] = orig[3] + adjustedY;

        return orig;
    }

    /**
     * True when armed is set, or when a type 45 actor is in state 25.
     */
    private boolean isDone() {
        if (this.armed) {
            return true;
        }
        if (this.type == 45) {
            switch (this.state) {
                case 25:
                    return true;
            }
        }
        return false;
    }

    /**
     * A frameIndex equal to 268435456 always counts as on screen. Otherwise the lifted screenY
     * must lie within 0 and screenHeight, and screenX within 0 and screenWidth, inclusive.
     */
    private boolean isOnScreen2() {
        if (this.frameIndex == 268435456) {
            return true;
        }

        if (this.screenY - (this.heightOffset + 128 >> 8) < 0 ||
                this.screenY - (this.heightOffset + 128 >> 8) > GameWorld.screenHeight) {
            return false;
        }

        if (this.screenX < 0 || this.screenX > GameWorld.screenWidth) {
            return false;
        }

        return true;
    }

    /**
     * Computes once and then returns the same array while boundsReady stays set. The flag is set
     * before the frameIndex check, so an actor with frameIndex -1 keeps zero bounds from then on.
     */
    private int[] getBounds() {
        if (this.bounds == null) {
            this.bounds = new int[4];
        }

        if (this.boundsReady) {
            return this.bounds;
        }

        this.boundsReady = true;

        if (this.frameIndex == -1) {
            return this.bounds;
        }

        switch (this.type) {
            case 20:
                new StringBuffer().append("m_sprite = ").append(this.frameIndex).append(" ID: ").append(this.entityId).append("  m_currentFrame ").append(this.frameIndex2);
                // Type 20 reads its frame from spriteSets by frameIndex and frameIndex2 and places
                // it at the rounded world position.
                spriteSets[this.frameIndex].getFrameRect(this.frameIndex2, 0, this.bounds, this.flags);

                if (this.bounds[2] + this.bounds[3] <= 0) {
                    this.bounds[2] = -this.entityId;
                    this.bounds[0] = -this.entityId;
                }

                this.bounds[2] = this.bounds[0] + this.bounds[2];
                this.bounds[3] = this.bounds[1] + this.bounds[3];

                this.bounds[0] = this.bounds[0] + (this.posX + 128 >> 8);
                this.bounds[1] = this.bounds[1] + (this.posY + 128 >> 8);
                this.bounds[2] = this.bounds[2] + (this.posX + 128 >> 8);
                this.bounds[3] = this.bounds[3] + (this.posY + 128 >> 8);
                break;

            case 21:
                // Type 21 refreshes screenX and screenY first, because the box is placed at the
                // screen position and not the world position.
                this.computeScreenPos();

                this.sprite.getLayer().fillFrameRect(this.sprite.getCurrentIndex(), 0, 0, this.bounds, this.flags);
                if (this.bounds[2] + this.bounds[3] <= 0) {
                    this.bounds[2] = -this.entityId;
                    this.bounds[0] = -this.entityId;
                }

                this.bounds[2] = this.bounds[0] + this.bounds[2];
                this.bounds[3] = this.bounds[1] + this.bounds[3];

                this.bounds[0] = this.bounds[0] + this.screenX;
                this.bounds[1] = this.bounds[1] + this.screenY;
                this.bounds[2] = this.bounds[2] + this.screenX;
                this.bounds[3] = this.bounds[3] + this.screenY;
                break;

            // These types convert to right/bottom but add no position, so the result stays
            // relative to the sprite origin. getFrameBox later adds x and y to it.
            case 23:
            case 25:
            case 48:
                this.computeScreenPos();
                this.sprite.getLayer().fillFrameRect(this.sprite.getCurrentIndex(), 0, 1, this.bounds, 0);

                if (this.bounds[2] + this.bounds[3] <= 0) {
                    this.bounds[2] = -this.entityId;
                    this.bounds[0] = -this.entityId;
                }

                this.bounds[2] = this.bounds[0] + this.bounds[2];
                this.bounds[3] = this.bounds[1] + this.bounds[3];
                break;

            default:
                return this.bounds;
        }

        return this.bounds;
    }

    /**
     * Handles at most one neighbour per call. Because of the solid and type conditions, only a
     * live type 45 actor not in state 38 can qualify, and only when its tile rectangle overlaps
     * this one.
     */
    private boolean pushApart() {
        int origPosX = this.posX;
        int origPosY = this.posY;

        Actor mongo_object = firstActor;
        while (mongo_object != null) {
            if (mongo_object.isSolid() && mongo_object.type != 44 &&
                    mongo_object != this && !mongo_object.dead &&
                    (mongo_object.type == 45 || mongo_object.type == 44) &&
                    mongo_object.state != 38) {

                if (!rectsOverlap(this.getTilesLayer1(),
                        mongo_object.getTilesLayer1())) {
                    mongo_object = mongo_object.nextActor;
                    continue;
                }

                int otherX = mongo_object.posX;
                int otherY = mongo_object.posY;

                // Moves the two actors 512 apart vertically in opposite directions, which is 2
                // whole units. On equal posY this actor moves down and the other moves up.
                if (this.posY < mongo_object.posY) {
                    this.posY -= 512;
                    mongo_object.posY += 512;
                } else {
                    this.posY += 512;
                    mongo_object.posY -= 512;
                }

                // Each actor is checked and reverted on its own, so one may keep the move while
                // the other returns to where it was.
                if (!this.isOpen(this.posX, this.posY) ||
                        this.isBlocked(this.posX, this.posY, false)) {
                    this.posX = origPosX;
                    this.posY = origPosY;
                }

                if (!mongo_object.isOpen(mongo_object.posX, mongo_object.posY) ||
                        mongo_object.isBlocked(mongo_object.posX, mongo_object.posY, false)) {
                    mongo_object.posX = otherX;
                    mongo_object.posY = otherY;
                }

                // Returns true once an overlap has been handled, even if both moves were reverted.
                return true;
            }
            mongo_object = mongo_object.nextActor;
        }

        return false;
    }

    private boolean isSolid() {
        switch (this.type) {
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
            case 44:
            case 48:
            case 49:
            case 50:
            case 51:
                return true;
            case 43:
                return this.state != 8;
            case 45:
                // A type 45 actor with stats[50] equal to 1 is never solid, whatever its state.
                if (this.stats[50] == 1) return false;
                switch (this.state) {
                    case 15:
                    case 19:
                    case 25:
                    case 40:
                        return false;
                    default:
                        return true;
                }
            default:
                return false;
        }
    }

    /**
     * All three flags must be clear, and two of them are static, so alternateMode or isFrozen
     * blocks every actor at once.
     */
    private boolean canAct() {
        return !this.isDisabled && !alternateMode && !isFrozen;
    }

    private boolean isCharged() {
        switch (this.type) {
            case 23:
                return this.health > 0;
        }
        return false;
    }

    /**
     * GameWorld.player must already exist, because its fields are written here. The steps run in
     * order: flags are cleared, the GameWorld subsystems are reset, the camera start is copied,
     * and then updateLevel(true) runs.
     */
    public static void resetGame() {
        GameWorld.dialogTimer = 0;
        GameWorld.mapFlagA = GameWorld.mapFlagB = false;
        GameWorld.hpTarget = 2560;
        GameWorld.hpShown = 10;
        GameWorld.scrollStep = 0;
        // scrollStep was set to 0 on the previous line, so depth also becomes 0.
        GameWorld.depth = GameWorld.scrollStep;
        GameWorld.lastSelectedIndex = -1;
        GameWorld.autoPlay = false;
        GameWorld.battleZoneId = -1;
        playerActor = null;
        GameWorld.resetFlag = false;
        GameWorld.modeFlag = false;
        alternateMode = false;
        drainingHealth = false;
        isFrozen = false;
        paused = false;
        charging = false;
        isLocked = false;
        paused2 = false;
        GameWorld.resetState();
        GameWorld.debugMode = false;
        GameWorld.cinematicEnded = true;
        GameWorld.lastAction = 0;
        GameWorld.listCount = 0;
        GameWorld.maxYBound = Integer.MAX_VALUE;
        comboCount = 0;
        aliveCount = 0;
        nextId = 0;
        activeActor = null;
        GameWorld.cinematicPending = false;
        GameWorld.player.dead = false;
        forceIdle = false;
        GameWorld.player.ageTimer = 0;
        GameWorld.player.delayTimer = 0;
        grabTarget = null;
        GameWorld.resetEntities();
        // Leaves a single owner slot, freshly zeroed, for updateSlots to track.
        slotCount = 1;
        frameTicks = 1;
        slotOwners = new int[slotCount];
        cinematicSkip = false;
        GameWorld.clearBonusCounts();
        GameWorld.resetEffects();
        GameWorld.resetItems();
        GameWorld.resetPlayState();
        GameWorld.initMenuAnimations();
        GameWorld.initCursors();
        GameWorld.initParticleSprites();
        GameWorld.dialogTimer = 0;
        GameWorld.resetCamera();
        GameWorld.resetLevelOffset();
        // Pending inputs are kept when the current level is 8.
        if (GameWorld.currentLevel != 8) {
            GameWorld.clearPendingInputs();
        }
        // The camera start values are copied before updateLevel(true), so that call sees this
        // level's starting position.
        cameraX = GameWorld.levelStartX;
        bonusPoints = GameWorld.savedCamX;
        updateLevel(true);
        GameWorld.clampViewSize();
        GameWorld.restoreUnlocks();
    }

    public static void clearPendingFlag() {
        alternateMode = false;
    }

    /**
     * Example: slotOwners[0] = 7 and actor 7 has health 0, so the slot is freed and frameTicks
     * goes from 1 to 2.
     */
    public static void updateSlots() {
        int i = 0;
        while (i < slotCount) {
            if (slotOwners[i] != 0) {
                int j = slotOwners[i];
                // A new lookup happens only when the cached Actor is missing or belongs to a
                // different id.
                if (slots[i] == null || slots[i].entityId != j) {
                    if (j > 0) {
                        slots[i] = findById(j);
                    } else {
                        slots[i] = null;
                    }
                }
                // free the slot once its owner is gone or defeated
                Actor mongo_object = slots[i];
                if (mongo_object == null || mongo_object.type != 45 || mongo_object.health <= 0) {
                    frameTicks++;
                    slotOwners[i] = 0;
                }
            }
            i++;
        }
    }

    public static void clearSelection() {
        followEntity = null;
        alternateMode = false;
    }

    /**
     * Walks the list with i starting at the right edge of the view, scaled to fixed point. Each
     * accepted actor sets i to its own posX, so a later actor is accepted only if it lies less
     * than 8960 to the right of that posX. The last actor accepted is returned.
     */
    private static Actor findNearestTarget() {
        Actor mongo_object = firstActor;
        int i = MediaMixer.getViewX(1) + MathUtil.getViewWidth() << 8;
        int j = MediaMixer.getViewX(1) << 8;
        int k = MediaMixer.getViewY(1) << 8;
        // The lower bound of the search extends 70 units below the visible view.
        int l = MediaMixer.getViewY(1) + MathUtil.getViewHeight() + 70 << 8;
        Actor mongo_object1 = null;

        while (mongo_object != null) {
            if (mongo_object.isSolid2() && mongo_object.posX + 8960 >= j && mongo_object.posX - 8960 < i && mongo_object.posY > k && mongo_object.posY < l && !mongo_object.blocked) {
                i = mongo_object.posX;
                mongo_object1 = mongo_object;
            }
            mongo_object = mongo_object.nextActor;
        }

        heroBody = mongo_object1;
        return mongo_object1;
    }

    /**
     * Deals attackMode damage to every actor whose blocked flag is set, then clears that flag.
     */
    private static void applyHits() {
        if (GameWorld.difficulty == 2) {
            applyBonus(0, GameWorld.player.maxHealth * 50 / 100);
            // The scaling is stored back into attackMode, so it compounds on every call at this
            // difficulty. In integer math, 25 becomes 17.
            attackMode = (attackMode * 70) / 100;
        }

        Actor mongo_object = firstActor;
        while (mongo_object != null) {
            if (mongo_object.blocked) {
                mongo_object.hurtFlag = false;
                mongo_object.health -= attackMode;

                if (mongo_object.health <= 0) {
                    if (GameWorld.pendingCutFlag) {
                        if (GameWorld.debugMode) {
                            GameWorld.addDelay(GameWorld.debugDelay, true);
                        } else {
                            GameWorld.addDelay(GameWorld.normalDelay, true);
                        }
                    }

                    // On death, the animation is chosen before setState(22). On a survived hit,
                    // setState(7) runs first, so getAnimationId then sees state 7.
                    if (mongo_object.type == 45 && mongo_object.stats[45] == 22) {
                        mongo_object.attackFlag = true;
                        mongo_object.playAnimation(mongo_object.getAnimationId());
                        mongo_object.setState(22);
                    }
                } else if (mongo_object.type == 51) {
                    pendingState = 115;
                } else if (mongo_object.type == 45) {
                    mongo_object.setState(7);
                    mongo_object.attackFlag = true;
                    mongo_object.playAnimation(mongo_object.getAnimationId());
                }

                mongo_object.blocked = false;
            }

            mongo_object = mongo_object.nextActor;
        }
    }

    /**
     * Each call replaces all five arrays with zeroed ones, discarding any earlier contents.
     */
    private static void initArrays() {
        collisionMap = new int[3];
        pastY = new int[3];
        pastAnim = new int[3];
        pastSub = new int[3];
        pastDir = new int[3];
    }

    /**
     * Counts only living actors that are visible on screen, and returns false as soon as such
     * actors exist on both sides. Otherwise it returns true only when they are all on the side
     * this actor faces away from: to the left while facing is 1, or to the right while facing is
     * 0.
     */
    private boolean hasTargetsOnBothSides() {
        Actor mongo_object = firstActor;
        boolean toRight = false;
        boolean toLeft = false;

        while (mongo_object != null) {
            if ((mongo_object.isSolid2() || mongo_object.type == 23) &&
                    mongo_object.health > 0 && !mongo_object.dead) {
                // The lower screen edge is tested on screenY lifted by heightOffset, but the upper
                // edge uses raw screenY.
                boolean visible = (mongo_object.screenY >= 0 &&
                        mongo_object.screenY - (mongo_object.heightOffset + 128 >> 8) <= GameWorld.screenHeight &&
                        mongo_object.screenX >= 0 &&
                        mongo_object.screenX <= GameWorld.screenWidth);

                if (visible) {
                    // An actor at exactly the same posX counts for neither side.
                    if (mongo_object.posX > this.posX) toRight = true;
                    if (mongo_object.posX < this.posX) toLeft = true;

                    if (toLeft && toRight) return false;
                }
            }
            mongo_object = mongo_object.nextActor;
        }

        return toLeft || toRight ? (toLeft && this.facing == 1) || (toRight && this.facing == 0) : false;
    }

    /**
     * True only for states 34, 35 and 36.
     */
    private boolean isSpecialState() {
        return state == 34 ||
                state == 36 ||
                state == 35;
    }

}
