/*
 * Actor keeps the static state of one stage and, per instance, the position, health, state and
 * sprite box of one game object. resetGame clears the engine and stage flags, recreates the ticket
 * arrays, then loads and starts the stage. Instances are chained through nextActor (lists held in
 * actorLists) and nextEnemy (a chain starting at firstActor), and every scan here walks one of
 * those chains. allocateTicket, releaseTicket and updateTickets share unlockFlags, slotIndex,
 * levelIndex and pool, so a limited number of type 45 actors each hold one ticket, recorded by
 * uniqueId, plus a lane out of three.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
    public static int experience;
    public static int levelAdded;
    /**
     * initArrays gives this and the next four tables three elements each.
     */
    private static int[] spriteFrameTable;
    private static int[] spriteDataA;
    private static int[] spriteDataB;
    private static int[] spriteDataC;
    private static int[] spriteDataD;
    static int comboCount;
    static int idleTimer;
    private static int jumpVelocity;
    static Actor activeHead;
    /**
     * Number of ticket slots; resetGame sets it to 1 and sizes unlockFlags from it.
     */
    private static int menuIndex;
    /**
     * Count of free tickets: allocateTicket decrements it, while releaseTicket and updateTickets
     * increment it.
     */
    private static int levelIndex;
    /**
     * uniqueId of the holder of each ticket slot, or 0 when the slot is free.
     */
    private static int[] unlockFlags;
    static boolean musicOn;
    /**
     * Health taken from each activated actor by applyDamage.
     */
    private static int hitDelay;
    private static boolean isFalling;
    private static boolean fallingAir;
    private static Actor activeRef;
    private static int currentFrame;
    /**
     * In clampY a nonzero value is the largest posY allowed, and spawnCount is the smallest; 0
     * turns either limit off.
     */
    private static int spawnDelay = 0;
    private static int spawnCount = 0;
    static boolean bonusReady = false;
    static boolean aggressive = false;
    static FrameData[] sprites = null;
    static Actor[] actorLists = new Actor[7];
    static Actor firstActor = null;
    static boolean isTitle = false;
    public static Actor cachedUnit = null;
    /**
     * Holder cached per ticket slot, refreshed by uniqueId in updateTickets.
     */
    private static Actor[] pool = new Actor[10];
    static boolean bgmPlaying = false;
    public static boolean blocked = false;
    /**
     * When armored is set, followTarget keeps positions inside this actor's bounds.
     */
    private static Actor nextRef = null;
    public static boolean armored = false;
    /**
     * One entry per lane, holding a ticket index or -1 for a free lane.
     */
    private static int[] slotIndex;

    static Actor grabbedTarget;

    /**
     * allocateTicket counts fighters by walking actorLists[1] through this link.
     */
    Actor nextActor;

    /**
     * Link in the chain from firstActor that overlap, targeting, damage and turning scans walk.
     */
    Actor nextEnemy;

    int uniqueId;

    int health;

    int maxHp;

    int state;

    int type;

    boolean onGround;

    // positions are 8.8 fixed point
    int posX;

    int posY;

    int flags;

    int[] params;

    /**
     * Left, top, right and bottom once computeBounds has filled it.
     */
    int[] bounds;

    /**
     * Once true, computeBounds returns bounds as they stand without recomputing them.
     */
    private boolean isVisibleFlag;

    private boolean busy;

    /**
     * Index of the ticket this actor holds, or -1 after releaseTicket.
     */
    private int avoidState;

    private int lane;

    /**
     * Screen pixel position, tested against the screen size in isOnScreen and shouldTurn.
     */
    int x;

    int y;

    /**
     * shouldTurn turns an actor with facing 1 toward enemies on the left only, and one with facing
     * 0 toward enemies on the right only.
     */
    int facing = 1;

    boolean dead = false;

    boolean finished = false;

    boolean canJump = false;

    /**
     * Marks the actor for the next applyDamage pass, which clears it; findNearestTarget skips
     * marked actors.
     */
    private boolean activated = false;

    int heightOffset = 0;

    int spriteIndex = -1;

    int animOffset = 0;

    private boolean canDie = false;

    public Sprite sprite = null;

    /**
     * heightOffset is converted from 8.8 with rounding, e.g. 2560 gives (2560+128)>>8 = 10 pixels
     * taken from y before the vertical test.
     */
    private boolean isOnScreen() {
        // 268435456 marks an actor that always counts as on screen
        return spriteIndex == 268435456 ? true : y - (heightOffset + 128 >> 8) >= 0 &&
                y - (heightOffset + 128 >> 8) <= GameEngine.screenHeight && x >= 0 &&
                x <= GameEngine.screenWidth;
    }

    /**
     * getFrameRect yields an origin and a size, and the steps below turn the size into right and
     * bottom edges. When the frame is empty, left and width both become -uniqueId, so uniqueId 5
     * yields left -5 and right -10, a box off to negative x for each actor. Type 21 is shifted by
     * the screen position, type 20 by posX and posY rounded to pixels, and types 23, 25 and 48
     * stay relative to the frame.
     */
    private int[] computeBounds() {
        if (bounds == null)
            bounds = new int[4];
        if (isVisibleFlag)
            return bounds;
        isVisibleFlag = true;
        if (spriteIndex == -1)
            return bounds;
        switch (type) {
            default:
                return bounds;
            case 21:
                updateScreenPos();
                sprite.getSpriteData().getFrameRect(sprite.getFrame(), 0, 0, bounds, flags);
                if (bounds[2] + bounds[3] <= 0) {
                    bounds[0] = -uniqueId;
                    bounds[2] = -uniqueId;
                }
                bounds[2] = bounds[0] + bounds[2];
                bounds[3] = bounds[1] + bounds[3];
                bounds[0] += x;
                bounds[1] += y;
                bounds[2] += x;
                bounds[3] += y;
                break;
            case 23:
            case 25:
            case 48:
                updateScreenPos();
                sprite.getSpriteData().getFrameRect(sprite.getFrame(), 0, 1, bounds, 0);
                if (bounds[2] + bounds[3] <= 0) {
                    bounds[0] = -uniqueId;
                    bounds[2] = -uniqueId;
                }
                bounds[2] = bounds[0] + bounds[2];
                bounds[3] = bounds[1] + bounds[3];
                break;
            case 20:
                GameEngine.debugLog("m_sprite = " + spriteIndex + " ID: " + uniqueId +
                        "  m_currentFrame " + animOffset);
                sprites[spriteIndex].getFrameBounds(animOffset, 0, bounds, flags);
                if (bounds[2] + bounds[3] <= 0) {
                    bounds[0] = -uniqueId;
                    bounds[2] = -uniqueId;
                }
                bounds[2] = bounds[0] + bounds[2];
                bounds[3] = bounds[1] + bounds[3];
                bounds[0] += posX + 128 >> 8;
                bounds[1] += posY + 128 >> 8;
                bounds[2] += posX + 128 >> 8;
                bounds[3] += posY + 128 >> 8;
                break;
        }
        return bounds;
    }

    /**
     * Only type 45 actors pass the type tests below. For the first overlapping one, both actors
     * are pushed apart, and each move is undone separately if its new spot cannot be placed or is
     * blocked. At most one pair is handled per call, and the result is true once a pair is found,
     * even if both moves were undone.
     */
    private boolean resolveOverlap() {
        int i = posX, j = posY;
        for (Actor other = firstActor; other != null; other = other.nextEnemy) {
            if (other.isCollidable() && other.type != 44 && other != this &&
                    !other.dead && (other.type == 45 || other.type == 44) &&
                    other.state != 38 &&
                    intersects(getPathMask1(), other.getPathMask1())) {
                int m = other.posX;
                int i1 = other.posY;
                // push both actors 3 pixels apart vertically
                if (posY < other.posY) {
                    posY -= 768;
                    other.posY += 768;
                } else {
                    posY += 768;
                    other.posY -= 768;
                }
                if (!canPlaceAt(posX, posY) ||
                        isBlockedAt(posX, posY, false)) {
                    posX = i;
                    posY = j;
                }
                if (!other.canPlaceAt(other.posX, other.posY) || other.isBlockedAt(other.posX, other.posY, false)) {
                    other.posX = m;
                    other.posY = i1;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Listed types always collide; type 43 collides except in state 8, and type 45 collides unless
     * params[50] is 1 or it is in state 15, 19, 25 or 40.
     */
    private boolean isCollidable() {
        switch (type) {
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
                return (state != 8);
            case 45:
                if (params[50] == 1)
                    return false;
                switch (state) {
                    case 25:
                    case 40:
                    case 19:
                    case 15:
                        return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Requires the actor to be off the ground and the global armored and blocked flags to be
     * clear.
     */
    private boolean canAct() {
        return (!onGround && !armored && !blocked);
    }

    private boolean isAttacking() {
        switch (type) {
            case 23:
                return health > 0;

        }
        return false;
    }

    /**
     * Engine flags, input and camera are reset before loadStage and initStage run, so the stage
     * starts from cleared state. Recreating unlockFlags and slotIndex drops every ticket held
     * before. Experience and level are restored from the saved values before checkLevelUp and the
     * HUD update, and stage 8 starts without music.
     */
    public static void resetGame() {
        GameEngine.stageTimer = 0;
        GameEngine.stageComplete = false;
        GameEngine.scrollLocked = false;
        GameEngine.scrollSpeed = 2560;
        GameEngine.scrollStep = 10;
        GameEngine.scrollOffset = 0;
        GameEngine.eventIndex = 0;
        GameEngine.eventTarget = -1;
        GameEngine.eventRunning = false;
        GameEngine.boundsZone = -1;
        cachedUnit = null;
        GameEngine.cutsceneActive = false;
        GameEngine.dialogActive = false;
        armored = false;
        bonusReady = false;
        blocked = false;
        aggressive = false;
        isFalling = false;
        fallingAir = false;
        bgmPlaying = false;
        GameEngine.resetInput();
        GameEngine.altHitSound = false;
        GameEngine.hudVisible = true;
        GameEngine.elapsedTime = 0;
        GameEngine.killCount = 0;
        GameEngine.bestTime = Integer.MAX_VALUE;
        idleTimer = 0;
        comboCount = 0;
        jumpVelocity = 0;
        activeHead = null;
        GameEngine.reminderFlag = false;
        GameEngine.player.dead = false;
        musicOn = false;
        GameEngine.player.specialMeter = 0;
        GameEngine.player.comboHits = 0;
        grabbedTarget = null;
        GameEngine.resetCamera();
        menuIndex = 1;

        levelIndex = 1;
        unlockFlags = new int[menuIndex];
        slotIndex = new int[] {-1, -1, -1};
        isTitle = false;
        GameEngine.resetEffects();
        GameEngine.resetItems();
        GameEngine.resetProjectiles();
        GameEngine.resetTriggers();
        GameEngine.resetSounds();
        GameEngine.resetMessages();
        GameEngine.resetSpawns();
        GameEngine.stageTimer = 0;
        GameEngine.loadStage();
        GameEngine.initStage();
        if (GameEngine.stageId != 8)
            GameEngine.startMusic();
        experience = GameEngine.savedExperience;
        levelAdded = GameEngine.savedLevel;
        checkLevelUp(true);
        GameEngine.updateHud();
        GameEngine.resetPlayer();
    }

    public static void clearArmor() {
        armored = false;
    }

    /**
     * A position outside the layer 1 map, which is 24 pixels per tile in 8.8 units, gets no
     * ticket. Any ticket already held is released first, so an actor holds at most one. An actor
     * outside the 480x320 screen is refused while live type 45 fighters outnumber the free
     * tickets.
     */
    private int allocateTicket() {
        if (posX < 0 || posX > (Sprite.getMapWidth(1) * 24 << 8) || posY < 0 || posY > (Sprite.getMapHeight(1) * 24 << 8))
            return -1;
        releaseTicket();
        if (levelIndex <= 0)
            return -1;
        int j = 0;
        for (Actor node = actorLists[1]; node != null;
             node = node.nextActor) {
            if (node.dead || node.type != 45 || node.finished || node.dead)
                continue;
            j++;
        }
        if ((y < 0 || y > 320 || x < 0 || x > 480) &&
                j > levelIndex)
            return -1;
        for (int k = 0; k < menuIndex; k++) {
            if (unlockFlags[k] == 0) {
                levelIndex--;
                unlockFlags[k] = uniqueId;
                // The lane search starts from a random lane and probes at most three; if all three
                // are taken it stops on the last lane probed, and that entry is overwritten.
                int l = GameEngine.randomRange(1, 3) % 3, i1 = 0;
                for (; slotIndex[l] != -1; l = (l + 1) % 3) {
                    if (++i1 >= 3)
                        break;
                }
                lane = l;
                slotIndex[l] = k;
                avoidState = k;
                return k;
            }
        }
        GameEngine.debugLog("ALERT!!! MINERVA CLAIMS TO HAVE A FIGHT TICKET, BUT NONE CAN BE FOUND?!?!");
        return -1;
    }

    /**
     * Frees the ticket only if its slot still records this actor's uniqueId, clears every lane
     * pointing to it, and always resets avoidState to -1.
     */
    private void releaseTicket() {
        if (avoidState >= 0 && avoidState < menuIndex &&
                uniqueId == unlockFlags[avoidState]) {
            levelIndex++;
            unlockFlags[avoidState] = 0;
            for (int i = 0; i < 3; i++) {
                if (slotIndex[i] == avoidState)
                    slotIndex[i] = -1;
            }
        }
        avoidState = -1;
    }

    /**
     * A cached holder that is missing or has a different uniqueId is looked up again, and a
     * nonpositive id leaves it null. The slot is then freed if the holder is gone, is no longer
     * type 45, or has no health left.
     */
    public static void updateTickets() {
        for (int i = 0; i < menuIndex; i++) {
            if (unlockFlags[i] != 0) {
                int j = unlockFlags[i];
                if (pool[i] == null || pool[i].uniqueId != j) {
                    if (j > 0) {
                        pool[i] = findById(j);
                    } else {
                        pool[i] = null;
                    }
                }
                Actor holder = pool[i];
                if (holder == null || holder.type != 45 ||
                        holder.health <= 0) {
                    levelIndex++;
                    unlockFlags[i] = 0;
                }
            }
        }
    }

    /**
     * Skipped while no bounds zone is set or the actor is finished, dead or able to jump.
     */
    private void clampY() {
        if (GameEngine.boundsZone == -1 || finished || dead || canJump)
            return;
        boolean wasPlaceable = canPlaceAt(posX, posY);
        int i = posY;
        if (spawnDelay != 0 && posY > spawnDelay) {
            // A type 45 actor in state 37 may pass the upper limit.
            if (type == 45 && state == 37) {
                GameEngine.debugLog("Bounds check Allowing sommersault");
            } else {
                posY = spawnDelay;
            }
        }
        if (spawnCount != 0 && posY < spawnCount) {
            posY = spawnCount;
        }
        if (posY == i)
            return;
        // A clamp that would move the actor from a placeable spot to one that is not placeable is
        // undone.
        if (wasPlaceable && !canPlaceAt(posX, posY)) {
            posY = i;
            return;
        }
        GameEngine.debugLog("Adjusting " + uniqueId + "'s Y to " + (posY + 128 >> 8));
    }

    public static void clearTarget() {
        nextRef = null;
        armored = false;
    }

    private void followTarget() {
        // Actors in state 24 are not pulled inside the target's bounds.
        if (armored && nextRef != null && state != 24) {
            posX = GameEngine.clamp(posX, nextRef.bounds[0], nextRef.bounds[2]);
            posY = GameEngine.clamp(posY, nextRef.bounds[1], nextRef.bounds[3]);
        }
    }

    /**
     * The search window is the camera view in 8.8 units, extended 105 pixels below the view and
     * 13440 units (52.5 pixels) on each side. After a match the right limit shrinks to that
     * actor's posX, so a match at posX 25600 lets later actors count only below 39040. The last
     * match in chain order is stored in activeRef and returned.
     */
    private static Actor findNearestTarget() {
        int i = Sprite.getCameraX(1) + GameEngine.viewWidth() << 8, j = Sprite.getCameraX(1) << 8, k = Sprite.getCameraY(1) << 8, l = (Sprite.getCameraY(1) + GameEngine.viewHeight() + 105) << 8;
        Actor actor = firstActor;
        Actor nearest = null;
        for (; actor != null; actor = actor.nextEnemy) {
            if (actor.isSpecialState() && actor.posX + 13440 >= j && actor.posX - 13440 < i &&
                    actor.posY > k && actor.posY < l &&
                    !actor.activated) {
                int k1 = actor.posX;
                i = k1;
                nearest = actor;
            }
        }
        activeRef = nearest;
        return nearest;
    }

    private static void applyDamage() {
        // On difficulty 2 the player gets applyPickup with half of maxHp, and hitDelay drops to 70
        // percent, e.g. 100 to 70. The lowered value is stored, so each call on this difficulty
        // lowers it again.
        if (GameEngine.difficulty == 2) {
            applyPickup(0, GameEngine.player.maxHp * 50 / 100);
            hitDelay = hitDelay * 70 / 100;
        }
        for (Actor actor = firstActor; actor != null; actor = actor.nextEnemy) {
            if (!actor.activated)
                continue;
            actor.canDie = false;
            actor.health -= hitDelay;
            // The hit sound plays only when the blow kills, and a killed type 45 actor with
            // params[45] equal to 22 enters state 22. Survivors of type 45 enter state 7, and a
            // surviving type 51 sets currentFrame to 115.
            if (actor.health <= 0) {
                if (GameEngine.soundEnabled)
                    if (GameEngine.altHitSound) {
                        GameEngine.playSound(GameEngine.hitSoundAlt,
                                true);
                    } else {
                        GameEngine.playSound(GameEngine.hitSound,
                                true);
                    }
                if (actor.type == 45 &&
                        actor.params[45] == 22) {
                    actor.busy = true;
                    actor.playAnim(actor.randomAnimId());
                    actor.setState5(22);
                }
            } else if (actor.type == 51) {
                currentFrame = 115;
            } else if (actor.type == 45) {
                actor.setState5(7);
                actor.busy = true;
                actor.playAnim(actor.randomAnimId());
            }
            actor.activated = false;
        }
    }

    private static void initArrays() {
        spriteFrameTable = new int[3];
        spriteDataA = new int[3];
        spriteDataB = new int[3];
        spriteDataC = new int[3];
        spriteDataD = new int[3];
    }

    /**
     * True only while key 0 is held, canAct passes and no bonus is pending.
     */
    private boolean canDoAction() {
        if (!GameEngine.isKeyDown(0))
            return false;
        if (!canAct())
            return false;
        if (bonusReady)
            return false;
        return true;
    }

    private boolean shouldTurn() {
        Actor actor = firstActor;
        boolean enemyRight = false;
        boolean enemyLeft = false;
        for (; actor != null; actor = actor.nextEnemy) {
            // By operator precedence, actors are skipped when they are neither in the special
            // state nor type 23, or are dead or out of health.
            if (!actor.isSpecialState() &&
                    actor.type != 23 || actor.health <= 0 ||
                    actor.dead)
                continue;
            boolean offScreen = false;
            if (actor.y < 0 ||
                    actor.y - (actor.heightOffset + 128 >> 8) > GameEngine.screenHeight || actor.x < 0 ||
                    actor.x > GameEngine.screenWidth)
                offScreen = true;
            if (offScreen)
                continue;
            if (actor.posX > posX)
                enemyRight = true;
            if (actor.posX < posX)
                enemyLeft = true;
            // Enemies on both sides mean no turn, so the scan stops early; an enemy at the same
            // posX counts on neither side.
            if (enemyLeft && enemyRight)
                return false;
        }

        if (enemyLeft || enemyRight) {
            if (enemyLeft && facing == 1)
                return true;
            if (enemyRight && facing == 0)
                return true;
        }
        return false;
    }

    private boolean isInTransition() {
        return (state == 34 || state == 36 || state == 35);
    }
}
