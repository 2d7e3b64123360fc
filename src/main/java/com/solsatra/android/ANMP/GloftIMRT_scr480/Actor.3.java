/*
 * Holds the behaviour of game actors, kept as doubly linked lists in seven static slots, each
 * ordered by packKey(), plus a second chain from listHead that collision scans walk through
 * nextEnemy. Coordinates are mostly fixed point with 8 fraction bits, and the repeated "+ 128 >>
 * 8" rounds them to whole units. Spawning, effects and attack setup go through createUnit or
 * obtainEffect, which link new actors into those lists, and lookups walk the same lists. Battle
 * zone teardown, path slot shuffling, target and range tests, polygon and box geometry, sprite and
 * collision model loading, and animation state selection all share static fields such as collType,
 * moveDir and animKind across every instance.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
    private static final int ANIM_NONE = 0;
    private static final int ANIM_STATE3 = 10;
    private static final int ANIM_STATE4 = 11;
    private static final int ANIM_STATE5 = 12;
    private static final int ANIM_STATE6 = 13;
    static int cooldown;
    private static Sprite overlay;
    static int activeZone;
    /**
     * Pending state from setPendingState; shared by all actors, -1 when nothing is waiting.
     */
    private static int moveDir;
    /**
     * Set only when the player's collision scan in findTargetAt hits something: 3 for a vehicle
     * type, 4 for types 21 or 23 or a bounds hit; collNum holds the hit actor's uniqueId.
     */
    private static int collType;
    private static int collNum;
    private static int animIndex2;
    private static int currentFrame;
    private static int lastFrame2;
    private static int[] frameData;
    /**
     * Current mode for setMode; static, so a mode change made through one actor is seen by all.
     */
    private static int animKind;
    static boolean bonusReady = false;
    static FrameData[] sprites = null;
    private static boolean[] hasTouched = null;
    private static boolean[] imageReady = null;
    private static int[] imageIds = null;
    static FrameData[] collisionModels = null;
    static boolean[] itemLoaded = null;
    static boolean[] collisionBuilt = null;
    private static int[] collisionBitsA = null;
    private static int[] collisionBitsB = null;
    /**
     * Seven list heads indexed by list number; createUnit uses 1, 3, 5 and 6, effects use 2.
     */
    static Actor[] actorLists = new Actor[7];
    /**
     * Start of the chain that findTargetAt walks through nextEnemy, separate from the actorLists
     * links.
     */
    static Actor listHead = null;
    /**
     * One-entry cache for getCachedById; holds whatever the last lookup in list 3 returned,
     * including null.
     */
    public static Actor cachedUnit = null;
    public static boolean blocked = false;
    private static Actor anchor = null;
    private static int[] frameSetA;
    private static int[] frameSetB;
    private static int[] frameSetC;
    private static int[] frameSetD;
    /**
     * nextActor and prevInList link an actor inside its actorLists entry; nextEnemy links it into
     * the listHead chain.
     */
    Actor nextActor;
    private Actor prevInList;
    Actor nextEnemy;
    int uniqueId;
    int state;
    private int angle;
    int type;
    int posX;
    int posY;
    int flags;
    int[] params;
    /**
     * Inclusive box {left, top, right, bottom}, tested with intersects(); rebuilt in findTargetAt
     * for type 21 actors with sprite 11 on frame 0.
     */
    int[] bounds;
    private int cooldown4;
    private int attackTimer3;
    private int burstCount;
    private int burstTimer;
    private int ammoCount;
    private int idleTimer2;
    private boolean flipped;
    private boolean hasAnim;
    int x;
    int y;
    /**
     * 1 looks toward increasing x in isInRange and spawnOnager; updateFacing maps it to bit 0 of
     * flags.
     */
    int facing = 1;
    private Actor carried = null;
    boolean dead = false;
    boolean finished = false;
    boolean canJump = false;
    int heightOffset = 0;
    Actor owner = null;
    int spriteIndex = -1;
    /**
     * Index of the actorLists entry the actor was linked into, set by addToList.
     */
    private int goalIndex = -1;
    private Actor attackEffect = null;
    /**
     * Indexed [path][slot], each slot {x, y, occupant uniqueId}, with -1 as an empty occupant;
     * spawnOnager fills and shifts these.
     */
    private int[][][] hitBoxes = null;
    /**
     * Copies of params[3] and params[0] taken when startAttackEffect picks this actor as anchor.
     */
    private int savedParam3 = 0;
    private int savedParam0 = 0;
    public Sprite sprite = null;

    /**
     * Tears down the active battle zone when disable is set, zoneId is not 65535 and
     * Game.battlezoneId is not -1. A mismatched zoneId is only logged; the zone actually removed
     * is the one in Game.battlezoneId, looked up in list 3. Its cinematic event posts only when
     * params[0] is neither -1 nor 65535, then the player is freed either from battleLock or from
     * carrying a type 48 actor. battlezoneId and activeZone reset even when the zone actor is not
     * found. The trigger event at the end is independent of disable and follows the same -1/65535
     * check on triggerId.
     */
    private void handleBattlezone(boolean disable, int zoneId, boolean hasTrigger, int triggerId, int triggerParam) {
        if (disable && zoneId != 65535 && Game.battlezoneId != -1) {
            if (zoneId != Game.battlezoneId && zoneId != -1) {
                Game.log("Battlezone " + Game.battlezoneId + "  is not the same as enemy battlezone " + zoneId);
            }
            Game.log("Disabling battlezone " + zoneId);
            Actor zone = findById(Game.battlezoneId, 3);
            if (zone != null) {
                applyAudioOption(zone);
                if (zone.params[0] != -1 && zone.params[0] != 65535) {
                    Game.log("disable battle zone trigger cinematic" + zone.uniqueId);
                    Game.postEvent(100, zone.params[1], zone.params[0], -1, -1);
                }
                zone.remove();
                if (Game.battleLock) {
                    Game.player.setState(0);
                    Game.battleLock = false;
                } else if (Game.player.carried != null && (Game.player.carried.type == 48)) {
                    Game.player.setState(0);
                    if (Game.player.carried.state != 3) {
                        Game.player.carried.setSoldierState(0);
                    }
                    Game.player.carried.finished = true;
                    Game.player.carried.owner = null;
                    if (Game.player.carried.carried != null && Game.player.carried.carried.type == -7) {
                        Game.player.carried.carried.setGuardState(3);
                    }
                    Game.player.carried = null;
                }
            }
            Game.battlezoneId = -1;
            activeZone = 0;
        }
        if (hasTrigger && triggerId != -1 && triggerId != 65535) {
            Game.log("disable battle zone trigger cinematic2 :" + uniqueId);
            Game.postEvent(100, triggerParam, triggerId, -1, -1);
        }
    }

    /**
     * Spawns a type 47 unit owned by this actor and places it in path pos[2] of hitBoxes. With
     * atPoint it appears at pos and takes slot pos[3] directly. Otherwise it appears at the nearer
     * horizontal edge of bounds (a tie goes to bounds[0]). It enters the end slot on that side,
     * and every occupant is pushed one slot inward until a slot that held -1 is reached. The walk
     * relies on such an empty slot existing before the path array ends.
     */
    private void spawnOnager(int[] pos, boolean atPoint) {
        // Parameter layout read by createUnit/configure: 0 type, 1 id, 2 and 3 whole-unit
        // position, 10 to 13 copied from this actor's params 0, 6, 5, 7.
        int[] t = new int[16];
        t[0] = 47;
        t[1] = Game.nextActorId++;
        // positions are fixed point with 8 fraction bits, rounded to whole units
        if (atPoint) {
            t[2] = pos[0] + 128 >> 8;
            t[3] = pos[1] + 128 >> 8;
        } else if (pos[0] - bounds[0] <= bounds[2] - pos[0]) {
            t[2] = bounds[0] + 128 >> 8;
            t[3] = pos[1] + 128 >> 8;
        } else {
            t[2] = bounds[2] + 128 >> 8;
            t[3] = pos[1] + 128 >> 8;
        }
        t[4] = 16;
        t[5] = 4;
        t[6] = 0;
        t[7] = 1;
        t[8] = 0;
        t[9] = 1;
        t[10] = this.params[0];
        t[11] = this.params[6];
        t[12] = this.params[5];
        t[13] = this.params[7];
        t[14] = 5000;
        Actor s = createUnit(t);
        s.initAnimation();
        s.setArcherState(0);
        s.owner = this;
        s.angle = 50;
        Game.log("Onager added at : " + (s.posX + 128 >> 8) + " , " + (s.posY + 128 >> 8));
        int path = pos[2];
        if (!atPoint) {
            // Starts at slot 0 when spawned on the left edge and at the last slot otherwise, then
            // steps toward the other end.
            int i = s.posX == bounds[0] ? 0 : hitBoxes[path].length - 1;
            int id = s.uniqueId;
            // each occupant of the path is pushed one slot further along it
            while (true) {
                int nextId = hitBoxes[path][i][2];
                hitBoxes[path][i][2] = id;
                Actor ne = findById(id);
                int slotX = hitBoxes[path][i][0];
                int slotY = hitBoxes[path][i][1];
                ne.params[5] = slotX;
                ne.params[6] = slotY;
                // Travel time grows with horizontal distance: a gap of 25600 gives 1000, and half
                // that gap gives 500.
                ne.cooldown4 = Game.abs((slotX - ne.posX) * 1000 / 25600);
                ne.facing = slotX < ne.posX ? 0 : 1;
                i = (s.posX == bounds[0] ? 1 : -1) + i;
                if (nextId == -1) {
                    return;
                }
                id = nextId;
            }
        }
        hitBoxes[path][pos[3]][2] = s.uniqueId;
    }

    /**
     * Returns true when this actor, placed at (tx, ty), overlaps another collidable actor on the
     * listHead chain, skipping self and returning false outright if this actor is not collidable.
     * A type 44 actor with checkMount tests only blocking actors at the same height whose
     * spriteIndex is not 17. All other cases need a collidable, living actor of a different type
     * at the same height. Type 45 ignores type 43, and ignores type 44 while in state 13. Every
     * return is paired with profileEnd(17) so profile section 17 is always closed.
     */
    private boolean findTargetAt(int tx, int ty, boolean checkMount, Actor self) {
        Game.profileBegin(17);
        int px = tx + 128 >> 8;
        int py = ty + 128 >> 8;
        if (isCollidable()) {
            Actor other = Actor.listHead;
            while (other != null) {
                if (other == self) {
                    other = other.nextEnemy;
                    continue;
                }
                if (type == 44 && !checkMount || type != 44) {
                    if (!other.isCollidable() || other == this || type == other.type || other.dead
                            || other.heightOffset != heightOffset) {
                        other = other.nextEnemy;
                        continue;
                    }
                } else if (!other.isBlocking() || other.heightOffset != heightOffset || other.spriteIndex == 17) {
                    other = other.nextEnemy;
                    continue;
                }
                if (type == 45 && state == 13 && other.type == 44) {
                    other = other.nextEnemy;
                    continue;
                }
                if (type == 45 && other.type == 43) {
                    other = other.nextEnemy;
                    continue;
                }
                // A type 21 actor with sprite 11 on frame 0 gets its box rebuilt from its rounded
                // position and frame 2's width and height, and only a type 45 actor can hit it
                // here.
                if (other.type == 21 && other.spriteIndex == 11 && other.sprite.getFrameIndex() == 0) {
                    other.bounds[0] = other.posX + 128 >> 8;
                    other.bounds[1] = other.posY + 128 >> 8;
                    other.bounds[2] = (other.posX + 128 >> 8) + other.sprite.getFrameData().getWidth(2);
                    other.bounds[3] = (other.posY + 128 >> 8) + other.sprite.getFrameData().getHeight(2);
                    if (type == 45 && other.bounds != null && isValidBox(other.bounds)
                            && intersects(getBounds(px, py, 1), other.bounds) && !other.dead) {
                        Game.profileEnd(17);
                        return true;
                    }
                    other = other.nextEnemy;
                } else {
                    // Types 20, 24 and type 21 with params[1] other than 1 are tested against
                    // their bounds box. All other types are tested against getPathMask1().
                    if (other.type != 20 && other.type != 24 && (other.type != 21 || other.params[1] == 1)) {
                        if (intersects(getBounds(px, py, 1), other.getPathMask1())) {
                            if (this == Game.player) {
                                collNum = other.uniqueId;
                                if (isVehicleType(other.type)) {
                                    collType = 3;
                                } else if (other.type == 23 || other.type == 21) {
                                    collType = 4;
                                }
                            }
                            Game.profileEnd(17);
                            return true;
                        }
                    } else if (other.bounds != null && isValidBox(other.bounds)
                            && intersects(getBounds(px, py, 1), other.bounds) && !other.dead) {
                        if (this == Game.player) {
                            collType = 4;
                            collNum = other.uniqueId;
                        }
                        Game.profileEnd(17);
                        return true;
                    }
                    other = other.nextEnemy;
                }
            }
            Game.profileEnd(17);
            return false;
        }
        Game.profileEnd(17);
        return false;
    }

    /**
     * Inclusive test of a point against a {left, top, right, bottom} box; points on an edge count
     * as inside.
     */
    static boolean containsPoint(int tx, int ty, int[] box) {
        if (tx >= box[0]) {
            if (tx <= box[2]) {
                if (ty >= box[1]) {
                    if (ty <= box[3]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks that a target is at shooting range in front of this actor, using whole units. A type
     * 49 target in state 20 or 21 never qualifies, and a vertical gap over 90 fails. The
     * horizontal distance is measured in the facing direction, so a target behind gives a negative
     * value and fails. Example: this at x 100, target at 250, facing 1 gives 150, accepted in both
     * modes. With facing 0 it gives -150, rejected. With hasPlatform the lower limit rises from 75
     * to 105.
     */
    private boolean isInRange(boolean hasPlatform, Actor target) {
        if (target.type == 49) {
            if (target.state == 20) {
                return false;
            }
            if (target.state == 21) {
                return false;
            }
        }
        if (Game.abs((this.posY + 128 >> 8) - (target.posY + 128 >> 8)) > 90) {
            return false;
        }
        int dist = (this.posX + 128 >> 8) - (target.posX + 128 >> 8);
        if (this.facing == 1) {
            dist = (target.posX + 128 >> 8) - (this.posX + 128 >> 8);
        }
        if (hasPlatform) {
            if (dist < 105 || dist > 210) {
                return false;
            }
        } else if (dist < 75 || dist > 210) {
            return false;
        }
        return true;
    }

    /**
     * Inclusive overlap of two {left, top, right, bottom} boxes; boxes that only share an edge
     * still intersect.
     */
    private static boolean intersects(int[] a, int[] b) {
        if (a[0] > b[2]) {
            return false;
        }
        if (a[2] < b[0]) {
            return false;
        }
        if (a[1] > b[3]) {
            return false;
        }
        if (a[3] < b[1]) {
            return false;
        }
        return true;
    }

    /**
     * Segment test that first rejects segments whose bounding boxes do not overlap, then requires
     * both sign products of cross() results to be non-negative. A zero product, such as an
     * endpoint lying on the other segment, counts as intersecting.
     */
    private static boolean segmentsIntersect(int[] a1, int[] a2, int[] b1, int[] b2) {
        if (intersects(new int[]{Game.min(a1[0], a2[0]), Game.min(a1[1], a2[1]), Game.max(a1[0], a2[0]), Game.max(a1[1], a2[1])}, new int[]{Game.min(b1[0], b2[0]), Game.min(b1[1], b2[1]), Game.max(b1[0], b2[0]), Game.max(b1[1], b2[1])})) {
            int[] ab = subtract(a2, a1);
            int[] cd = subtract(b2, b1);
            int iCross = cross(subtract(b1, a1), ab) * cross(ab, subtract(b2, a1));
            if (iCross >= 0) {
                if (cross(subtract(a1, b1), cd) * cross(cd, subtract(a2, b1)) >= 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Loads sprite data for id only when GameConfig2.spriteEnabled[id] is set.
     */
    static void loadSprite(int id) {
        if (GameConfig2.spriteEnabled[id]) {
            // Ids 1 and 2 borrow already loaded bank entries and return without setting
            // partFlags, so they are checked again on every call.
            if (partEnabled[id] && !partFlags[id]) {
                if (id == 1 && Game.spriteBank[9] != null) {
                    sprites[id] = Game.spriteBank[9];
                    return;
                }
                if (id == 2 && Game.spriteBank[4] != null) {
                    sprites[id] = Game.spriteBank[4];
                    return;
                }
                sprites[id] = Game.loadFrameData(id, partCounts[id], Game.isPersistent(id), Game.isPersistent(id));
                partFlags[id] = true;
            }
            // Runs on every call for id 31 while overlayMode is positive, even after loading, so
            // each such call builds a new overlay sprite at 240, 160.
            if (Game.overlayMode > 0 && sprites[31] != null && id == 31) {
                overlay = new Sprite(sprites[31], 240, 160);
                overlay.setFlip(1, 1);
            }
        }
    }

    /**
     * Builds the collision model for id once, guarded by itemFlags, which is set after the attempt
     * whether or not any variant was loaded. On levels 5 and 7, or when the id has no variants,
     * only the base load runs and finishLoading is not called. Each set bit of itemCounts[id] is a
     * variant index i. Example: 5 (binary 101) loads variants 0 and 2.
     */
    static void buildCollision(int id) {
        if (itemEnabled[id] && !itemFlags[id] && Game.isUsedInLevel(id, Game.level)) {
            collisionModels[id] = new FrameData();
            collisionModels[id].load(Game.getResourceId(id), 0);
            if (Game.level != 5 && Game.level != 7 ? Game.hasVariants(id) : false) {
                // each set bit selects a variant; the second mask picks extra frame ranges
                for (int i = 0; itemCounts[id] >> i != 0; i++) {
                    if ((itemCounts[id] >> i & 1) != 0) {
                        switch (id) {
                            case 0:
                                collisionModels[id].loadRange(i, 0, 703, -1);
                                // Bit i2 of itemLevels[id] adds frame ranges; several cases load
                                // overlapping ranges, such as 872 to 1132 from both bits 1 and 3.
                                for (int i2 = 0; itemLevels[id] >> i2 != 0; i2++) {
                                    if ((itemLevels[id] >> i2 & 1) != 0) {
                                        switch (i2) {
                                            case 1:
                                                collisionModels[id].loadRange(i, 716, 871, -1);
                                                collisionModels[id].loadRange(i, 872, 1132, -1);
                                                break;
                                            case 2:
                                                collisionModels[id].loadRange(i, 704, 715, -1);
                                                break;
                                            case 3:
                                                collisionModels[id].loadRange(i, 872, 1132, -1);
                                                collisionModels[id].loadRange(i, 1133, 1158, -1);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 1:
                                collisionModels[id].loadRange(i, 0, 269, -1);
                                for (int i2 = 0; itemLevels[id] >> i2 != 0; i2++) {
                                    if ((itemLevels[id] >> i2 & 1) != 0) {
                                        switch (i2) {
                                            case 1:
                                                collisionModels[id].loadRange(i, 270, 319, -1);
                                                break;
                                            case 2:
                                                collisionModels[id].loadRange(i, 403, 423, -1);
                                                break;
                                            case 3:
                                                collisionModels[id].loadRange(i, 403, 434, -1);
                                                break;
                                            case 4:
                                                // Bits 4 and 5 add their ranges only on levels 3, 4
                                                // and 5.
                                                if (Game.level != 3 && Game.level != 4 && Game.level != 5) {
                                                    break;
                                                }
                                                collisionModels[id].loadRange(i, 320, 330, -1);
                                                collisionModels[id].loadRange(i, 331, 356, -1);
                                                break;
                                            case 5:
                                                if (Game.level != 3 && Game.level != 4 && Game.level != 5) {
                                                    break;
                                                }
                                                collisionModels[id].loadRange(i, 331, 356, -1);
                                                collisionModels[id].loadRange(i, 357, 402, -1);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                // For id 2 the model is replaced with a new loadFrameData result
                                // for each selected variant before its ranges load.
                                collisionModels[id] = Game.loadFrameData(id, 1, true, true);
                                collisionModels[id].loadRange(i, 0, 31, -1);
                                for (int i2 = 0; itemLevels[id] >> i2 != 0; i2++) {
                                    if ((itemLevels[id] >> i2 & 1) != 0) {
                                        switch (i2) {
                                            case 0:
                                                if (Game.level != 0 && Game.level != 1 && Game.level != 2 && Game.level != 6) {
                                                    break;
                                                }
                                                collisionModels[id].loadRange(i, 32, 130, -1);
                                                break;
                                            case 1:
                                                if (Game.level == 5) {
                                                    collisionModels[id].loadRange(i, 131, 239, -1);
                                                }
                                                break;
                                            case 2:
                                                if (Game.level == 7) {
                                                    collisionModels[id].loadRange(i, 240, 367, -1);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break;
                            default:
                                collisionModels[id].loadRange(i, 0, -1, -1);
                                break;
                        }
                    }
                }
                collisionModels[id].finishLoading();
            }
            itemFlags[id] = true;
        }
    }

    /**
     * Searches lists 0 to 6 in order and returns the first match, or null.
     */
    static Actor findById(int uniqueId) {
        for (int i = 0; i < 7; i++) {
            Actor found = findById(uniqueId, i);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks only in list 3; a repeat lookup with the same id reuses cachedUnit without searching,
     * and a failed search stores null.
     */
    public static Actor getCachedById(int uniqueId) {
        if (cachedUnit == null || cachedUnit.uniqueId != uniqueId) {
            cachedUnit = findById(uniqueId, 3);
        }
        return cachedUnit;
    }

    /**
     * Maps a direction 1 to 7 to a frame pair; 0 or any other value keeps 17/3. Example: dir 3
     * gives 20 and 6, and dir 7 gives 25 and 10. Only type 45 stores the pair in params[45] and
     * params[46], but the second frame is returned for every type.
     */
    private int setFacingFrames(int dir) {
        int frameA = 17;
        int frameB = 3;

        switch (dir) {
            case 1:
                frameA = 18;
                frameB = 4;
                break;
            case 2:
                frameA = 19;
                frameB = 5;
                break;
            case 3:
                frameA = 20;
                frameB = 6;
                break;
            case 4:
                frameA = 21;
                frameB = 7;
                break;
            case 5:
                frameA = 22;
                frameB = 8;
                break;
            case 6:
                frameA = 23;
                frameB = 9;
                break;
            case 7:
                frameA = 25;
                frameB = 10;
                break;
        }

        if (type == 45) {
            params[45] = frameA;
            params[46] = frameB;
        }
        return frameB;
    }

    /**
     * Types 45, 46, 47, 49, 50 and 51 count as vehicles, used for collType 3 in findTargetAt.
     */
    public static boolean isVehicleType(int type) {
        switch (type) {
            case 45:
            case 46:
            case 47:
            case 49:
            case 50:
            case 51:
                return true;
            default:
                return false;
        }
    }

    /**
     * Applies the state at once when the actor is in state 0 or 42, clearing moveDir to -1;
     * otherwise it is parked in the shared moveDir.
     */
    private void setPendingState(int state) {
        if (this.state == 0 || this.state == 42) {
            setState(state);
            moveDir = -1;
            return;
        }
        moveDir = state;
    }

    /**
     * Marks blocked even when no actor with playerId exists. When found, that actor becomes anchor
     * and gets a type 21 effect with id -21212 at the player's rounded position. Frame selection
     * in t[5] and t[6] is set only on levels 5 and 7, and other levels leave them 0. The effect
     * starts with dead set, so scans that test dead skip it, and the anchor's params[0] and
     * params[3] are saved first. A pending bonusReady is consumed and sets the shared cooldown to
     * 10000.
     */
    public static void startAttackEffect(int playerId) {
        blocked = true;
        anchor = Actor.findById(playerId);
        if (anchor != null) {
            int[] t = new int[11];
            if (Game.level == 5) {
                t[5] = 7;
                t[6] = 0;
            } else if (Game.level == 7) {
                t[5] = 22;
                t[6] = 0;
            }
            t[0] = 21;
            t[2] = Game.player.posX + 128 >> 8;
            t[3] = Game.player.posY + 128 >> 8;
            t[1] = -21212;
            t[8] = 10;
            t[7] = 1;
            t[9] = 20000;
            t[10] = 4;
            anchor.attackEffect = createUnit(t);
            anchor.attackEffect.initAnimation();
            anchor.attackEffect.dead = true;
            anchor.attackEffect.finished = false;
            anchor.savedParam0 = anchor.params[0];
            anchor.savedParam3 = anchor.params[3];
        }
        if (bonusReady) {
            bonusReady = false;
            cooldown = 10000;
        }
    }

    /**
     * The list is chosen from the configured type: 9 goes to list 5, 22 to list 6, 40 to list 3,
     * and every other type to list 1.
     */
    static Actor createUnit(int[] params) {
        Actor unit = new Actor();
        unit.configure(params);
        if (unit.type == 9) {
            addToList(unit, 5);
        } else if (unit.type == 22) {
            addToList(unit, 6);
        } else if (unit.type == 40) {
            addToList(unit, 3);
        } else {
            addToList(unit, 1);
        }
        return unit;
    }

    // inserts the actor so that each list stays sorted by packKey()
    static void addToList(Actor unit, int listIndex) {
        unit.goalIndex = listIndex;
        Actor orderedCursor = actorLists[listIndex];
        int key = unit.packKey();
        Actor prev = null;
        while (orderedCursor != null && key > orderedCursor.packKey()) {
            Actor next = orderedCursor.nextActor;
            prev = orderedCursor;
            orderedCursor = next;
        }
        unit.prevInList = prev;
        unit.nextActor = orderedCursor;
        if (prev == null) {
            actorLists[listIndex] = unit;
        } else {
            prev.nextActor = unit;
        }
        if (orderedCursor != null) {
            orderedCursor.prevInList = unit;
        }
    }

    // the point is inside when no edge of the polygon has it on its negative side
    private static boolean insidePolygon(int tx, int ty, int[] polygon) {
        tx += 128;
        ty += 128;
        int tx2 = tx >> 8, ty2 = ty >> 8;
        for (int i = 0; i < polygon.length; i += 2) {
            int x1 = polygon[i] + 128 >> 8;
            int y1 = polygon[i + 1] + 128 >> 8;
            int x2 = polygon[(i + 2) % polygon.length] + 128 >> 8;
            if ((x2 - x1) * (ty2 - y1) - (tx2 - x1) * ((polygon[(i + 3) % polygon.length] + 128 >> 8) - y1) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new two-element vector a minus b.
     */
    private static int[] subtract(int[] a, int[] b) {
        return new int[]{a[0] - b[0], a[1] - b[1]};
    }

    /**
     * State 0 plays params[0], params[10] or params[11] chosen by params[13], and no animation for
     * any other value. States 1 and 2 call prepareAnim first and pass 1 to playAnim instead of -1.
     * State 2 picks params[7] when the player is to the right and params[8] otherwise. Unlisted
     * states only change this.state.
     */
    private void setState2(int state) {
        boolean flip = false;
        int anim = -1;

        switch (state) {
            case 0:
                switch (params[13]) {
                    case 0:
                        anim = params[0];
                        break;
                    case 1:
                        anim = params[10];
                        break;
                    case 2:
                        anim = params[11];
                        break;
                }
                break;
            case 1:
                anim = params[6];
                Game.prepareAnim(this, anim);
                flip = true;
                break;
            case 2:
                anim = (Game.player.posX > this.posX) ? params[7] : params[8];
                Game.prepareAnim(this, anim);
                flip = true;
                break;
            case 3:
                anim = params[9];
                break;
        }

        this.state = state;
        if (anim != -1) {
            playAnim(anim, flip ? 1 : -1);
        }
    }

    /**
     * Sprite indices 3, 4, 5 and 10 count as busy, which reverses the mirroring chosen in
     * updateFacing.
     */
    private boolean isBusy() {
        return spriteIndex == 4 || spriteIndex == 5 || spriteIndex == 10 || spriteIndex == 3;
    }

    /**
     * Reads animation id, cycle and speed from params[1] to params[3]. Layer 2 doubles the cycle
     * when params[10] and params[11] are both non-negative. Layer 1 forces cycle 1 and turns speed
     * 0 into 5. Ids 0 and 1 are swapped, and other ids pass through. Example: params 1 to 3 = 0,
     * 3, 0 on layer 1 draws id 1 with cycle 1 and speed 5.
     */
    private void applyMoveParams(int layer) {
        int animId = params[1];
        int cycle = params[2];
        int speed = params[3];

        if (layer == 2 && params[10] >= 0 && params[11] >= 0) {
            cycle <<= 1;
        } else if (layer == 1) {
            if (speed == 0) {
                speed = 5;
            }
            cycle = 1;
        }

        switch (animId) {
            case 0:
                animId = 1;
                break;
            case 1:
                animId = 0;
                break;
            case 2:
                animId = 2;
                break;
        }

        drawRepeated(this, animId, cycle, speed);
    }

    /**
     * Bit 0 of flags is cleared when busy with facing 0 or idle with facing 1, and set in the two
     * opposite cases. A facing other than 0 or 1 leaves the bit unchanged. The sprite's transform
     * then takes the low four bits of flags.
     */
    private void updateFacing() {
        boolean busy = isBusy();

        if (busy && this.facing == 0 ||
                !busy && this.facing == 1) {

            this.flags &= 0xFFFFFFFE;

        } else if (busy && this.facing == 1 ||
                !busy && this.facing == 0) {

            this.flags |= 1;
        }

        if (sprite != null) {
            sprite.transform = this.flags & 0xf;
        }
    }

    /**
     * Reuses the first actor in list 2 whose sprite has finished or whose type is -1; otherwise
     * creates one with its own Sprite and links it into list 2. Either way the finished, dead and
     * canJump flags come back false.
     */
    private static Actor obtainEffect() {
        Actor effect = actorLists[2];
        while (effect != null) {
            if (effect.sprite.isFinished() || effect.type == -1) {
                effect.finished = false;
                effect.dead = false;
                effect.canJump = false;
                return effect;
            }
            effect = effect.nextActor;
        }
        effect = new Actor();
        effect.sprite = new Sprite();
        effect.goalIndex = 2;
        Game.log("effect new :");
        effect.finished = false;
        effect.dead = false;
        effect.canJump = false;
        addToList(effect, 2);
        return effect;
    }

    /**
     * Does nothing when the requested mode is already current. Otherwise the shared frame
     * trackers, this actor's attack timers and counters, and the attack flag are reset before the
     * mode's frame table and start action are chosen. A mode not listed in the switch keeps the
     * previous frameData.
     */
    private void setMode(int mode) {
        if (animKind == mode) {
            return;
        }
        animKind = mode;
        lastFrame2 = -1;
        params[5] = 0;
        currentFrame = -1;
        idleTimer2 = 0;
        ammoCount = 0;
        attackTimer3 = 0;
        cooldown4 = 0;
        burstTimer = 0;
        burstCount = 0;
        hasAnim = false;
        flipped = false;
        clearAttackFlag();

        switch (animKind) {
            case ANIM_STATE4:
                frameData = frameSetB;
                // Modes 11 and 13 both start a move to a point 36480 fixed-point units below the
                // current position with 107; modes 10 and 12 instead set states 106 and 108.
                startMove(posX, posY + 36480, 107);
                break;
            case ANIM_STATE5:
                frameData = frameSetC;
                setState3(108);
                break;
            case ANIM_STATE6:
                frameData = frameSetD;
                startMove(posX, posY + 36480, 107);
                break;
            case ANIM_NONE:
                frameData = null;
                setState3(-1);
                break;
            case ANIM_STATE3:
                frameData = frameSetA;
                setState3(106);
                break;
        }
    }

    /**
     * Takes a pooled effect and places it 13568 units plus heightOffset above this actor in fixed
     * point, with sprite bank 12 and id 66666. Its sprite is positioned at this actor's screen x
     * and y. The shared animIndex2 chooses the flip: 0 to 2 use setFlip(0, 1), and any other value
     * uses setFlip(1, 1).
     */
    private Actor createFlashEffect() {
        boolean flip;
        Actor e = obtainEffect();
        e.posX = this.posX;
        e.posY = this.posY - 13568 - this.heightOffset;
        e.updateScreenPos();
        e.uniqueId = 66666;
        e.type = -4;
        e.spriteIndex = 12;
        e.sprite.setFrameData(Game.spriteBank[12]);
        e.sprite.setPosition(x, y);
        switch (animIndex2) {
            case 0:
            case 1:
            case 2:
                flip = false;
                break;
            default:
                flip = true;
                break;
        }
        if (flip) {
            e.sprite.setFlip(1, 1);
        } else {
            e.sprite.setFlip(0, 1);
        }
        return e;
    }
}
