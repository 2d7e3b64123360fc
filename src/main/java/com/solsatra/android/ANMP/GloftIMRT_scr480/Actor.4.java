/*
 * Actor objects sit in seven singly linked lists, and updateAll walks them in order, calling
 * update on each one. State changes go through setActionState, setSpecialState or setState. The
 * first two map each state to an animation index and a looping flag, then pass them to
 * setAnimation. Static part and item tables are built by initTables from the current level mode
 * and emptied by freeTables. Positions are fixed point with eight fractional bits, and the
 * path-mask helpers round them to whole units.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
    private static int savedLevelMode;
    private static int baseDrift;
    private static int zoneType;
    static FrameData[] partFrames = null;
    private static boolean[] partEnabled = null;
    private static boolean[] partFlags = null;
    private static int[] partCounts = null;
    static FrameData[] itemFrames = null;
    static boolean[] itemEnabled = null;
    static boolean[] itemFlags = null;
    private static int[] itemCounts = null;
    private static int[] itemLevels = null;
    /**
     * Indexed by GameEngine.currentLevel in initTables. A nonzero entry overrides levelMode only
     * for levels below 3: level 1 gives 2, level 2 gives 1, and level 0 leaves levelMode
     * unchanged.
     */
    private static int[] rowsDelta = {0, 2, 1, 2, 1, 2, 1, 2, 0};
    /**
     * Heads of the seven lists, chained through next; updateAll visits indices 0 to 6.
     */
    static Actor[] actorLists = new Actor[7];
    private static int rangeLimit1;
    private static int rangeLimit2;
    private static int rangeLimit3;
    private static int rangeLimit4;
    private static int[] rangeAnimations;
    Actor next;
    private int lastAnim;
    int state;
    int posX;
    int posY;
    int[] params;
    private int driftX;
    private int rangeIndex;
    private int waitTime;
    private boolean seekKeyFrame;
    /**
     * State 108 sets this to 0 when params[12] is less than posX and to 1 otherwise.
     */
    int facing = 1;
    public Sprite sprite = null;

    /**
     * Stores the state, then picks an animation and looping flag for it. States with no case get
     * anim -1, so only the state changes. Several cases also stop movement or trigger an effect
     * before the animation is set.
     */
    private void setActionState(int newState) {
        this.state = newState;
        // Only states 103 and 105 keep driftX, so 103 keeps whatever drift an earlier 105 set.
        if (this.state != 105 && this.state != 103) {
            driftX = 0;
        }
        int looping;
        int anim;
        switch (this.state) {
            case 102:
                stopMoving();
                GameEngine.triggerEffect(1, 35, false, 15);
                looping = 1;
                anim = 12;
                break;
            case 103:
                anim = 32;
                looping = 1;
                break;
            case 104:
                GameEngine.triggerEffect(1, 8, false, 15);
                anim = 39;
                looping = 0;
                break;
            case 105:
                // Zones 10 and 12 use an alternate animation; the same zone test appears in states
                // 106 and 118.
                anim = zoneType == 10 || zoneType == 12 ? 31 : 30;
                driftX = baseDrift;
                looping = 1;
                break;
            case 106:
                stopMoving();
                anim = zoneType != 10 && zoneType != 12 ? 0 : 2;
                // One second plus a whole number of seconds from randomRange(0, 2); a pick of 1
                // gives 2000.
                waitTime = GameEngine.randomRange(0, 2) * 1000 + 1000;
                looping = 0;
                break;
            case 107:
                anim = 33;
                looping = 1;
                break;
            case 108:
                facing = params[12] < posX ? 0 : 1;
                anim = 7;
                looping = 1;
                break;
            case 109:
                anim = 8;
                looping = 0;
                break;
            case 110:
                anim = 9;
                looping = 1;
                break;
            case 111:
                {
                    stopMoving();
                    // pick the animation by how far the player is
                    int dist = GameEngine.distance(GameEngine.playerActor.posX - posX, GameEngine.playerActor.posY - posY);
                    // Distance bands map to indices: [0, rangeLimit1) gives 2, then 1, 0 and -1
                    // for the next bands, and [rangeLimit4, maxDistance) gives -2. A negative
                    // distance or one at or beyond maxDistance falls back to 0.
                    rangeIndex = dist >= 0 && dist < rangeLimit1 ? 2
                            : dist >= rangeLimit1 && dist < rangeLimit2 ? 1
                            : dist >= rangeLimit2 && dist < rangeLimit3 ? 0 : dist >= rangeLimit3 && dist < rangeLimit4 ? -1 : dist >= rangeLimit4 && dist < GameEngine.maxDistance ? -2 : 0;
                    // rangeAnimations holds three entries per index, and this reads column 2 of
                    // row rangeIndex + 2. For example, rangeIndex 2 reads element 14 and
                    // rangeIndex -2 reads element 2.
                    anim = rangeAnimations[(rangeIndex + 2) * 3 + 2];
                    looping = 1;
                    break;
                }
            case 112:
                stopMoving();
                anim = 25;
                looping = 1;
                break;
            case 113:
                anim = 26;
                looping = 1;
                break;
            case 114:
                stopMoving();
                anim = 36;
                looping = 1;
                break;
            case 115:
                anim = 32;
                looping = 1;
                break;
            case 116:
                params[5] = 1;
                anim = 14;
                looping = 1;
                break;
            case 117:
                params[5] = 1;
                anim = 34;
                looping = 1;
                break;
            case 118:
                if (zoneType != 10 && zoneType != 12) {
                    anim = 3;
                    looping = 0;
                    break;
                }
                anim = 4;
                looping = 0;
                break;
            case 119:
                anim = 20;
                looping = 1;
                break;
            case 120:
                anim = 35;
                looping = 0;
                break;
            case 121:
                anim = 15;
                looping = 1;
                break;
            case 122:
                stopMoving();
                anim = 29;
                looping = 1;
                break;
            default:
                looping = 0;
                anim = -1;
                break;
        }
        if (anim != -1) {
            // Saved before setAnimation replaces the current animation.
            lastAnim = sprite.getAnimation();
            // A looping flag of 1 is passed as 1, and anything else as -1.
            setAnimation(anim, looping != 0 ? 1 : -1);
            if (seekKeyFrame) {
                // jump to the frame just before the first key frame
                for (int frame = 0; frame < sprite.getFrameCount(); frame++) {
                    int frameId = sprite.getSpriteData().getFrameId(sprite.getAnimation(), frame);
                    if (frameId == 54 || frameId == 59 || frameId == 108) {
                        // If the match is frame 0, it stays at 0 rather than going negative.
                        int target = frame > 0 ? frame - 1 : frame;
                        sprite.setFrame(target);
                        break;
                    }
                }
                // Cleared even when no frame matches, so a seek request applies to a single state
                // change.
                seekKeyFrame = false;
                return;
            }
        }
    }

    /**
     * The partFrames array is reused once allocated, because freeTables nulls its slots but not
     * the array; every other table is recreated on each call.
     */
    static void initTables() {
        if (partFrames == null) {
            partFrames = new FrameData[35];
        }
        partEnabled = new boolean[35];
        partFlags = new boolean[35];
        partCounts = new int[35];
        if (rowsDelta[GameEngine.currentLevel] > 0 && GameEngine.currentLevel < 3) {
            GameEngine.levelMode = rowsDelta[GameEngine.currentLevel];
        }
        // Any positive level mode enables part 31 with a count of 1.
        if (GameEngine.levelMode > 0) {
            partEnabled[31] = true;
            partCounts[31] = 1;
        }
        itemFrames = new FrameData[11];
        itemEnabled = new boolean[11];
        itemFlags = new boolean[11];
        itemCounts = new int[11];
        itemLevels = new int[11];
        // Mode 2 enables item 8, mode 1 enables item 6, and other modes enable no item.
        if (GameEngine.levelMode == 2) {
            itemEnabled[8] = true;
            itemCounts[8] = 1;
            itemLevels[8] = 1;
        } else if (GameEngine.levelMode == 1) {
            itemEnabled[6] = true;
            itemCounts[6] = 1;
            itemLevels[6] = 1;
        }
        // Records the mode as it stands after the rowsDelta override.
        savedLevelMode = GameEngine.levelMode;
        // Part 0 is enabled whatever the mode.
        partEnabled[0] = true;
        partCounts[0] = 1;
    }

    /**
     * Releases and drops every item frame, then every part frame, and sets all flag and count
     * tables to null. initTables must run again before those tables are read.
     */
    static void freeTables() {
        if (itemFrames != null) {
            for (int i = 0; i < 11; i++) {
                if (itemFrames[i] != null) {
                    itemFrames[i].release();
                    itemFrames[i] = null;
                }
            }
            itemFrames = null;
        }
        itemEnabled = null;
        itemFlags = null;
        itemCounts = null;
        itemLevels = null;
        if (partFrames != null) {
            for (int i = 0; i < 35; i++) {
                // entries 1 and 2 are only dropped, not released
                if (partFrames[i] != null && i != 1 && i != 2) {
                    partFrames[i].release();
                    partFrames[i] = null;
                }
                if (i == 1 || i == 2) {
                    partFrames[i] = null;
                }
            }
        }
        partEnabled = null;
        partFlags = null;
        partCounts = null;
    }

    /**
     * Unlike the other setters, this changes no animation; state 0 first clears the cell at
     * params[1], params[2].
     */
    private void setState(int newState) {
        switch (newState) {
            case 0:
                GameEngine.clearCell(params[1], params[2]);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    /**
     * State 0 and unknown states set no animation. State 3 also places the actor relative to the
     * player before animating.
     */
    private void setSpecialState(int newState) {
        this.state = newState;
        int looping;
        int anim;
        switch (this.state) {
            case 0:
                looping = 0;
                anim = -1;
                break;
            case 1:
                stopMoving();
                anim = 24;
                looping = 1;
                break;
            case 2:
                anim = 25;
                looping = 0;
                break;
            case 3:
                facing = 0;
                if (GameEngine.playerActor.facing == 1) {
                    posX = GameEngine.playerActor.posX;
                } else {
                    // When the player's facing is not 1, the actor is placed 8064 units further
                    // along x than the player, which is 31.5 after the eight-bit shift.
                    posX = GameEngine.playerActor.posX + 8064;
                }
                // In both cases the actor sits 32640 units above the player's y.
                posY = GameEngine.playerActor.posY - 32640;
                // Called after both coordinates change.
                syncPosition();
                anim = 26;
                looping = 0;
                break;
            default:
                looping = 0;
                anim = -1;
                break;
        }
        if (anim != -1) {
            setAnimation(anim, looping != 0 ? 1 : -1);
        }
    }

    private int[] getPathMask3() {
        // Adding 128 before the shift rounds to the nearest unit: posX 384 gives 2, and posX 383
        // gives 1.
        return getPathMask(posX + 128 >> 8, posY + 128 >> 8, 3);
    }

    private int[] getPathMask1() {
        return getPathMask(posX + 128 >> 8, posY + 128 >> 8, 1);
    }

    private int[] getPathMask0() {
        return getPathMask(posX + 128 >> 8, posY + 128 >> 8, 0);
    }

    private int[] getPathMask2() {
        return getPathMask(posX + 128 >> 8, posY + 128 >> 8, 2);
    }

    /**
     * An actor's next is read after its update returns, so relinking during update changes which
     * actors are visited this pass.
     */
    static void updateAll() {
        for (int i = 0; i < 7; i++) {
            for (Actor actor = actorLists[i]; actor != null; actor = actor.next) {
                actor.update();
            }
        }
    }
}
