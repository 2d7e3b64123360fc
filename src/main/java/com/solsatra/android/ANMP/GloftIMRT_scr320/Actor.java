/*
 * Holds one game actor's own state (8.8 fixed-point position, state number, params, list links)
 * next to a large set of static, game-wide control state that every instance shares, and turns
 * held keys into the player's movement and actions. updateAi clears activeKind and pendingKind,
 * rebuilds them from held key masks (the tile under the actor picks the mapping), then resolves
 * them through applyMoveCommand or queueAction into the static moveDeltaX, moveDeltaY, direction
 * and nextMoveDir. It then handles the action and attack keys, searching the nextActive list from
 * player for an actor to push, ride or operate. Next it probes canMoveTo ahead, sideways and
 * diagonally, sliding around obstacles, and finally turns queuedDirection and queuedAction into
 * the state. launchUnit spawns a child on the actor findFollowee returns and stops any energy
 * drain.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable {
    /**
     * Set to 10000 each time an energy drain is stopped, whether by the attack key, by grabbing a
     * type 48 actor or by launchUnit.
     */
    static int attackCooldown;
    static int chargeTimer;
    static int comboTimer;
    static int comboCount;
    static int scoreBonus;
    static int scoreTotal;
    private static int spawnTimer;
    private static int spawnCounter;
    private static int waveIndex;
    /**
     * Compared with maxAttackCharge in updateAi: an attack needs more than a tenth of the maximum,
     * and only the state 27 path resets the charge to 0.
     */
    static int attackCharge;
    static int maxAttackCharge;
    public static int coinCount;
    public static int lastTurn;
    private static int cameraShake;
    /**
     * Primary movement direction, an index 0 to 3 into directionDx and directionDy.
     */
    private static int direction;
    /**
     * Direction tried for a sideways slide when the way ahead is blocked; updateAi sets it to the
     * previous direction when direction changes, and to pendingDirection whenever that is not -1.
     */
    private static int nextMoveDir;
    static boolean paused;
    /**
     * Secondary direction held along with the primary one, or -1; collision checks probe it
     * sideways and diagonally.
     */
    private static int pendingDirection;
    /**
     * Both queues use -1 for empty; updateAi reads them at its end and then clears them.
     */
    private static int queuedDirection;
    private static int turnTimer;
    /**
     * Per-tick movement in 8.8 fixed point; updateAi zeroes an axis when that way is blocked and
     * scales the vertical part on slope tiles.
     */
    private static int moveDeltaX;
    private static int moveDeltaY;
    private static int moveStep;
    private static int dashTimer;
    private static int dashCount;
    private static int inputDelay;
    private static int inputRepeat;
    private static int lastInput;
    private static int inputTicks;
    private static int slideTimer;
    private static int slideDistance;
    private static int queuedAction;
    private static int hurtTimer;
    private static int knockbackX;
    private static int knockbackY;
    private static int knockbackTimer;
    private static int flashTimer;
    private static int flashColor;
    /**
     * Direction kinds collected from the keys in the current tick; updateAi resets both to -1
     * before collecting.
     */
    private static int activeKind;
    private static int pendingKind;
    static boolean lockCamera;
    private static int[] pathBuffer;
    private static int[] tileQueueX;
    private static int[] tileQueueY;
    private static int[] tileQueueDist;
    private static int[] tileMarks;
    private static boolean bossActive;
    private static boolean bossDefeated;
    private static boolean cutsceneActive;
    private static boolean shakeEnabled;
    private static boolean soundMuted;
    private static boolean vibrationOn;
    private static SoundManager hitSound;
    private static boolean inputLocked;
    private static boolean autoMove;
    private static boolean darkMode;
    private static SoundManager ambientSound;
    private static int[] scoreDigits;
    private static boolean recordMode;
    private static int bossHealth;
    private static int bossPhase;
    private static int[] bossPattern;
    private static int bossTimer;
    private static int spawnIndex;
    static Actor cameraTarget;
    static Actor lastTarget;
    static boolean actionReady;
    private static Actor grabbedActor;
    private static Actor carriedActor;
    private static Actor thrownActor;
    static int actorCount;
    private static int killCount = 0;
    private static int hitCount = 0;
    private static boolean slowMotion = false;
    /**
     * Cleared, with attackCooldown set to 10000, by the attack key during a drain, by grabbing a
     * type 48 actor, and by launchUnit.
     */
    static boolean energyDraining = false;
    static boolean progressBarNeedsUpdate = false;
    static SpriteData[] frontLayers = null;
    private static boolean[] layerVisible = null;
    private static boolean[] layerDirty = null;
    private static int[] layerOffsets = null;
    static SpriteData[] backLayers = null;
    static boolean[] switchStates = null;
    static boolean[] doorStates = null;
    private static int[] triggerX = null;
    private static int[] triggerY = null;
    static int scaleMode = 0;
    static int scaleX = 1;
    static int scaleY = 1;
    private static Actor mountActor = null;
    private static int[] bobPattern = {0, 2, 1, 2, 1, 2, 1, 2, 0};
    private static int bobIndex = 0;
    static Actor[] partyMembers = new Actor[7];
    /**
     * Starting point of the nextActive walk that updateAi uses to find an interaction target.
     */
    static Actor player = null;
    private static boolean introShown = false;
    private static boolean outroShown = false;
    static boolean bossSpawned = false;
    public static Actor selectedActor = null;
    private static int[] viewRect = new int[4];
    public static int[] clipRect = new int[4];
    private static Actor[] nearbyActors = new Actor[10];
    private static int nearbyCount = 0;
    static Actor lockedTarget = null;
    private static Actor lastHitActor = null;
    static boolean alarmRaised = false;
    private static int alarmDuration = 200;
    private static boolean alarmActive = false;
    /**
     * Index i moves by (directionDx[i], directionDy[i]): 0 is dy -1, 1 is dy +1, 2 is dx -1, 3 is
     * dx +1, so i ^ 1 gives the opposite direction (2 becomes 3) and i ^ 2 a perpendicular one (0
     * becomes 2).
     */
    private static int[] directionDx = {0, 0, -1, 1};
    private static int[] directionDy = {-1, 1, 0, 0};
    /**
     * Set to true by launchUnit.
     */
    public static boolean airborne = false;
    /**
     * Result of findFollowee in launchUnit; when null, no child is spawned.
     */
    private static Actor followee = null;
    private static Actor escortActor = null;
    public static boolean frozen = false;
    private static boolean blocked2 = false;
    private static boolean blocked3 = false;
    private static int blockTimer = 0;
    static int maxFallSpeed;
    private static int[] slotBits;
    private static int lastSlot;
    private static int slotDelay;
    private static int slotTimer;
    public static final int[] levelScoreTargets;
    private static int[] levelTimeLimits;
    private static int healthMax;
    private static boolean healthVisible;
    private static int[] selectedItems;
    private static int itemIndex;
    private static int itemDuration;
    private static int itemTimer;
    private static int itemCount;
    private static int itemBonus;
    private static int chaseSpeed;
    private static int runSpeed;
    private static int walkSpeed;
    private static int reachDistance;
    private static int[] spriteSize;
    private static int[][] levelThresholds;
    private static int sightRange;
    private static int attackReach;
    private static int damageLight;
    private static int damageMedium;
    private static int damageHeavy;
    private static int damageCritical;
    private static int damageMax;
    private static int damageBonus;
    private static int damageScale;
    /**
     * Actor currently being pushed or held; while set, vertical movement is zeroed, moves are
     * limited by its params[1], and no new interaction target is searched for.
     */
    static Actor focused;
    private static int focusIndex;
    private static int[] wavePattern1;
    private static int[] waveBoss1;
    private static int[] wavePattern2;
    private static int[] waveBoss2;
    private static int[] waveBuffer;
    private static int oneSixthUnit;
    private static int twoNinthsUnit;
    private static int threeNinthsUnit;
    private static int fourNinthsUnit;
    private static int fiveNinthsUnit;
    private static int sixNinthsUnit;
    private static int sevenNinthsUnit;
    private static int fiveSixthsUnit;
    private static int unitPlusTwoNinths;
    private static int unitPlusFourNinths;
    private static int unitPlusSixNinths;
    private static int unitPlusFiveSixths;
    private static int[] unitSequence;
    private static int shotDelay;
    private static int[][] pathCache;
    private static SoundManager[] voiceClips;
    private static int voiceIndex;
    private static Actor speaker;
    private static int lineSpacing;
    int animFrame;
    int[] params;
    private int animTimer;
    private int animLength;
    private int animLoop;
    int spriteId;
    int paletteId;
    int state;
    int health;
    int type;
    /**
     * Position in 8.8 fixed point, 256 raw units per whole unit, which is why updateAi rounds with
     * posX + 128 >> 8.
     */
    int posX;
    int posY;
    int velocityX;
    int velocityY;
    int posZ;
    boolean visible;
    private int stunTimer;
    private int stunCount;
    int[] hitBox;
    private int layer;
    private int depth;
    boolean onScreen;
    private int targetX;
    private int targetY;
    boolean collidable;
    private int waitTimer;
    private int waitCount;
    private int idleTicks;
    private int deathTimer;
    boolean flipped;
    private int[] frameBoxes;
    private int[] frameOffsets;
    private boolean hasShadow;
    private boolean isBlinking;
    private boolean isGrounded;
    private int jumpHeight;
    private int jumpSpeed;
    private boolean looping;
    Actor prevActor;
    /**
     * Link to the next actor in the list walked from player; null ends the walk.
     */
    Actor nextActive;
    private int pathStartX;
    private int pathStartY;
    private int pathEndX;
    private int pathEndY;
    private int energy;
    private int energyMax;
    private int energyRegen;
    private int energyTimer;
    private int attackPower;
    private int moveSpeed;
    private int turnSpeed;
    private int anchorX;
    private int anchorY;
    private int rangeX;
    private int rangeY;
    private int patrolTimer;
    private int aimX;
    private int aimY;
    private int aimTimer;
    private boolean isAiming;
    private boolean isFiring;
    private int shotCount;
    private int reloadTimer;
    private int burstCount;
    private int fadeAlpha;
    private int fadeTimer;
    private int shakeX;
    private int shakeY;
    private int shakeTimer;
    private int shakePower;
    private int dropItem;
    private int scoreValue;
    private int comboValue;
    private int spawnTime;
    private Actor leader;
    /**
     * 1 after a move toward direction 3 (positive x), 0 toward direction 2; vertical directions
     * leave it unchanged.
     */
    int facing = 1;
    private int lastAnim = -1;
    private int lastFrame = -1;
    private int frameCounter = 0;
    private boolean animFinished = false;
    private int nextState = -1;
    private Actor interactTarget = null;
    boolean isDead = false;
    boolean isRemoved = false;
    boolean isHidden = false;
    private boolean isPaused = false;
    private boolean isInvincible = false;
    /**
     * This actor can only take an interaction target while the value is at or below zero.
     */
    int interactCooldown = 0;
    int blinkTimer = 0;
    Actor owner = null;
    boolean isCarried = false;
    boolean isActive = true;
    private int soundId = -1;
    int linkId = -1;
    int linkState = 0;
    private int hitX = 0;
    private int hitY = 0;
    private int hitDamage = 0;
    private boolean hitPending = false;
    private boolean isKnockedBack = false;
    private boolean isStunned = false;
    private int[][] boxCache = null;
    private boolean[] boxCacheValid = null;
    private int[] cacheX = null;
    private int[] cacheY = null;
    private int slotIndex = -1;
    private Actor partner = null;
    private Actor linkedActor = null;
    private Actor anchorTarget = null;
    /**
     * Child created by launchUnit through spawnChild while this actor is the followee.
     */
    private Actor spawned = null;
    private int attackCount = 0;
    private int attackRange = 0;
    private boolean canCharge = false;
    private boolean toggleFlag = false;
    private boolean canRetreat = false;
    private Actor heldActor = null;
    private int retreatDistance = 0;
    public boolean dead = false;
    private int linkCount = 0;
    private int targetId = -1847;
    private int spawnIndex2 = 0;
    private int spawnDelay = 0;
    private boolean isBackward = false;
    private boolean hasSpawned = false;
    private int[][][] pathGrid = null;
    private boolean useTimer = true;
    /**
     * launchUnit copies the followee's params[3] here and its params[0] into fallOffsetY.
     */
    private int fallOffsetX = 0;
    private int fallOffsetY = 0;
    public SoundManager sprite = null;
    private SoundManager drawable = null;

    static {
        int[] pair = {700, 200};
        // Speeds and distances here are 8.8 fixed point: 300 << 8 is 76800 raw, that is 300 whole
        // units.
        maxFallSpeed = 300 << 8;
        // One key mask per direction index, each joining two bits: 1028 = 1024 | 4, 2304 = 2048 |
        // 256, 4112 = 4096 | 16, 8256 = 8192 | 64; updateAi also tests entries 2 and 3 directly as
        // the literals 4112 and 8256.
        slotBits = new int[]{1028, 2304, 4112, 8256};
        lastSlot = -1;
        slotDelay = 200;
        slotTimer = 0;
        // levelScoreTargets and levelTimeLimits each hold eleven entries, the same count as the
        // rows of levelThresholds.
        levelScoreTargets = new int[]{300, 1100, 1500, 1800, 2000, 2000, 2500, 2500, 3000, 3000, 3500};
        levelTimeLimits = new int[]{100, 100, 120, 120, 140, 140, 160, 160, 180, 180, 200};
        healthMax = 100;
        healthVisible = true;
        int[] quad = {12, 6, 12, 12};
        int[] order = {0, 5, 3, 7, 1, 6, 2, 4};
        selectedItems = new int[]{-1, -1, -1};
        itemIndex = -1;
        itemDuration = 2000;
        itemTimer = 0;
        itemCount = 0;
        itemBonus = 0;
        chaseSpeed = 150 << 8;
        // (220 << 8 << 4) / 16 equals 220 << 8, that is 56320; likewise walkSpeed 5120 is 20 << 8
        // and reachDistance 15360 is 60 << 8.
        runSpeed = (220 << 8 << 4) / 16;
        walkSpeed = 5120;
        reachDistance = 15360;
        spriteSize = new int[]{22, 10};
        levelThresholds = new int[][]{{15, 0}, {25, 1}, {30, 0}, {35, 0}, {45, 1}, {50, -1}, {60, 0}, {70, 0}, {80, 0}, {90, 0},
                {100, -1}};
        sightRange = 300 << 8;
        // 25600 is 100 << 8, so attackReach is 100 whole units, a third of sightRange.
        attackReach = 25600;
        damageLight = 1;
        damageMedium = 1;
        damageHeavy = 3;
        damageCritical = 6;
        damageMax = 8;
        damageBonus = 4;
        damageScale = 256;
        focused = null;
        focusIndex = -1;
        wavePattern1 = new int[]{111, 3000, 1, 106, 111, 3000, 1, 106, 111, 5000, 3, 106};
        waveBoss1 = new int[]{112, 10000, 2, 114};
        wavePattern2 = new int[]{111, 3000, 1, 106, 111, 5000, 3, 106, 119, 6000, 1, 106};
        waveBoss2 = new int[]{112, 10000, 3, 114};
        waveBuffer = new int[20];
        // Integer division floors each fraction of GameEngine.baseUnit, which must already be set
        // when this class initialises; with a baseUnit of 90 these come to 15, 20, 30, 40, 50, 60,
        // 70 and 75.
        oneSixthUnit = GameEngine.baseUnit / 6;
        twoNinthsUnit = (GameEngine.baseUnit << 1) / 9;
        threeNinthsUnit = GameEngine.baseUnit * 3 / 9;
        fourNinthsUnit = (GameEngine.baseUnit << 2) / 9;
        fiveNinthsUnit = GameEngine.baseUnit * 5 / 9;
        sixNinthsUnit = GameEngine.baseUnit * 6 / 9;
        sevenNinthsUnit = GameEngine.baseUnit * 7 / 9;
        fiveSixthsUnit = GameEngine.baseUnit * 5 / 6;
        // These sums read the fractions computed just above, and unitSequence reads the sums, so
        // the statements must stay in this order.
        unitPlusTwoNinths = GameEngine.baseUnit + twoNinthsUnit;
        unitPlusFourNinths = GameEngine.baseUnit + fourNinthsUnit;
        unitPlusSixNinths = GameEngine.baseUnit + sixNinthsUnit;
        unitPlusFiveSixths = GameEngine.baseUnit + fiveSixthsUnit;
        unitSequence = new int[]{23, unitPlusFiveSixths, 17, 24, unitPlusFourNinths, 18, 21, GameEngine.baseUnit, 19, 24,
                fiveNinthsUnit, 18, 23, oneSixthUnit, 17};
        shotDelay = 2500;
        pathCache = null;
        voiceClips = null;
        voiceIndex = 0;
        speaker = null;
        lineSpacing = 12;
    }

    /**
     * Runs one tick of key-driven control; dashHold is the state used when no direction is held
     * (by queueAction and the final setState), dashHold2 the state passed to applyMoveCommand for
     * moving. Steps run in a fixed order: collect direction kinds, resolve them, scale on slopes,
     * handle action and attack keys, probe collisions, apply the queue. The early returns skip
     * both the collision step and the clearing of the queues.
     */
    private void updateAi(int dashHold, int dashHold2) {
        int moveX = Actor.moveDeltaX;
        int moveY = Actor.moveDeltaY;
        // Rounds the 8.8 position to the nearest whole unit: posX 1000 (3.906 units) gives 1128 >>
        // 8 = 4.
        int tileX = posX + 128 >> 8;
        int tileY = posY + 128 >> 8;
        // Cleared first so that only the setActiveKind calls made in this tick decide whether a
        // direction is held.
        activeKind = -1;
        pendingKind = -1;
        // Pick up to two movement directions from the held keys; slope tiles remap them.
        if (GameEngine.isSlopeTile(tileX, tileY)) {
            // The two slope kinds map the same mask to different diagonals: slotBits[2] adds kinds
            // 0 and 2 (up and left) on a slope that isSlopeUp accepts but 1 and 2 (down and left)
            // on the other kind; single-bit keys are remapped the same way.
            if (GameEngine.isSlopeUp(tileX, tileY)) {
                if (GameEngine.isKeyHeld(slotBits[0])) {
                    setActiveKind(0);
                } else if (GameEngine.isKeyHeld(slotBits[1])) {
                    setActiveKind(1);
                } else if (GameEngine.isKeyHeld(slotBits[2])) {
                    setActiveKind(0);
                    setActiveKind(2);
                } else if (GameEngine.isKeyHeld(slotBits[3])) {
                    setActiveKind(1);
                    setActiveKind(3);
                }
                // This chain is separate from the mask chain above, so a mask key and a single-bit
                // key can each add a kind in the same tick.
                if (GameEngine.isKeyHeld(2)) {
                    setActiveKind(0);
                } else if (GameEngine.isKeyHeld(8)) {
                    setActiveKind(3);
                } else if (GameEngine.isKeyHeld(128)) {
                    setActiveKind(2);
                } else if (GameEngine.isKeyHeld(512)) {
                    setActiveKind(1);
                }
            } else {
                if (GameEngine.isKeyHeld(slotBits[0])) {
                    setActiveKind(0);
                } else if (GameEngine.isKeyHeld(slotBits[1])) {
                    setActiveKind(1);
                } else if (GameEngine.isKeyHeld(slotBits[2])) {
                    setActiveKind(1);
                    setActiveKind(2);
                } else if (GameEngine.isKeyHeld(slotBits[3])) {
                    setActiveKind(0);
                    setActiveKind(3);
                }
                if (GameEngine.isKeyHeld(2)) {
                    setActiveKind(2);
                } else if (GameEngine.isKeyHeld(8)) {
                    setActiveKind(0);
                } else if (GameEngine.isKeyHeld(128)) {
                    setActiveKind(1);
                } else if (GameEngine.isKeyHeld(512)) {
                    setActiveKind(3);
                }
            }
        } else if (GameEngine.isOpenTile(tileX, tileY)) {
            // On an open tile every held mask adds its own index, checked in order 0 to 3.
            for (int i = 0; i < 4; i++) {
                if (GameEngine.isKeyHeld(slotBits[i])) {
                    setActiveKind(i);
                }
            }
        } else if (dashHold == 42) {
            if (GameEngine.isKeyHeld(4112)) {
                setActiveKind(2);
            } else if (GameEngine.isKeyHeld(8256)) {
                setActiveKind(3);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                if (GameEngine.isKeyHeld(slotBits[i])) {
                    setActiveKind(i);
                }
            }
            // Off slopes and open tiles the single-bit keys each add a diagonal pair: 2 gives
            // up-left (0, 2), 8 up-right (0, 3), 128 down-left (1, 2), 512 down-right (1, 3).
            if (GameEngine.isKeyHeld(2)) {
                setActiveKind(0);
                setActiveKind(2);
            } else if (GameEngine.isKeyHeld(8)) {
                setActiveKind(0);
                setActiveKind(3);
            } else if (GameEngine.isKeyHeld(128)) {
                setActiveKind(1);
                setActiveKind(2);
            } else if (GameEngine.isKeyHeld(512)) {
                setActiveKind(1);
                setActiveKind(3);
            }
        }
        // Kept so that, if applyMoveCommand changes direction, the old direction becomes the slide
        // fallback in nextMoveDir.
        int tempDir = Actor.direction;
        // While pushing something, only moves along its axis are allowed.
        if (focused != null && (focused.params[1] == 1 && activeKind != 3 && pendingKind != 3
                || focused.params[1] == 0 && activeKind != 2 && pendingKind != 2)) {
            activeKind = -1;
            pendingKind = -1;
        }
        // No kind held queues dashHold; only a pending kind moves along it, keeping dashHold if
        // the actor is already in that state and otherwise using dashHold2.
        if (activeKind == -1) {
            if (pendingKind == -1) {
                queueAction(dashHold);
            } else {
                pendingDirection = -1;
                if (state == dashHold) {
                    applyMoveCommand(pendingKind, dashHold);
                } else {
                    applyMoveCommand(pendingKind, dashHold2);
                }
            }
        } else {
            // k ^ 1 is the opposite direction, so holding left (2) and right (3) together drops
            // the secondary kind.
            if (pendingKind == (activeKind ^ 1)) {
                pendingKind = -1;
            }
            // Assignment inside the condition: pendingDirection takes the (possibly dropped)
            // pendingKind, and a horizontal one sets facing.
            if ((pendingDirection = pendingKind) == 2) {
                facing = 0;
            }
            if (pendingDirection == 3) {
                facing = 1;
            }
            applyMoveCommand(activeKind, dashHold2);
        }
        // In the resting state no movement delta survives, whatever applyMoveCommand produced.
        if (state == dashHold) {
            Actor.moveDeltaX = 0;
            Actor.moveDeltaY = 0;
        }
        if (Actor.direction != tempDir) {
            nextMoveDir = tempDir;
        }
        // A held secondary direction takes precedence over the previous direction as the slide
        // fallback.
        if (pendingDirection != -1) {
            nextMoveDir = pendingDirection;
        }
        // Vertical speed is scaled on slope tiles.
        if (GameEngine.isSlopeTile(tileX, tileY)) {
            // Scales by factor / 256 with rounding, flags checked in order 4, 5, 6: with flag 4, a
            // moveDeltaY of 512 becomes (142 * 512 + 128) >> 8 = 284; flag 5 (270) makes it
            // slightly faster.
            Actor.moveDeltaY = (GameEngine.tileHasFlag(tileX, tileY, 4) ? 142
                    : GameEngine.tileHasFlag(tileX, tileY, 5) ? 270
                    : GameEngine.tileHasFlag(tileX, tileY, 6) ? 120 : 148) * Actor.moveDeltaY + 128 >> 8;
        }
        if (moveX == Actor.moveDeltaX && moveY != Actor.moveDeltaY) {}
        // Frozen or pushing, the actor cannot move vertically.
        if (frozen || focused != null) {
            Actor.moveDeltaY = 0;
        }
        // States other than 0, 1, 42 and 44 skip the key handling below; state 52 handles its own
        // keys and always returns before the collision step.
        if (state != 0 && state != 1 && state != 42 && state != 44) {
            if (state == 52) {
                if (GameEngine.pendingKey != 11 && !GameEngine.isGameKeyPressed(5) && !GameEngine.isGameKeyPressed(11)) {
                    if (GameEngine.pendingKey != 14 && !GameEngine.isGameKeyDown(6)) {
                        return;
                    }
                    // The attack key releases the held actor: both go back to state 0 and the
                    // owner and focused links are cleared.
                    GameEngine.pendingKey = 0;
                    setState(0);
                    focused.applyState(0);
                    focused.owner = null;
                    focused = null;
                    return;
                }
                setState(55);
                return;
            }
        } else {
            // The action key (pendingKey 11 or game keys 5 or 11) is checked before the attack
            // key, so pressing both takes the action path.
            if (GameEngine.pendingKey != 11 && !GameEngine.isGameKeyPressed(5) && !GameEngine.isGameKeyPressed(11)) {
                if (GameEngine.pendingKey == 14 && isAttackReady() && !GameEngine.sideViewMode && !progressBarNeedsUpdate
                        || GameEngine.isGameKeyDown(6) && isAttackReady() && !GameEngine.sideViewMode && !progressBarNeedsUpdate) {
                    GameEngine.pendingKey = 0;
                    // With maxAttackCharge 1000, a charge of 100 does nothing though the key is
                    // consumed, 101 to 999 gives state 30, and 1000 or more gives state 27 only
                    // with a target, a hero not in state 72 and the character's unlock, otherwise
                    // 30.
                    if (attackCharge > maxAttackCharge / 10) {
                        if (attackCharge < maxAttackCharge) {
                            setState(30);
                        } else if (hasTarget() && GameEngine.hero.state != 72
                                && (GameEngine.characterId == 2 && GameEngine.isUnlocked(10)
                                || GameEngine.characterId == 1 && GameEngine.isUnlocked(11))) {
                            attackCharge = 0;
                            setState(27);
                        } else {
                            setState(30);
                        }
                    }
                } else if (GameEngine.pendingKey == 14 && energyDraining || GameEngine.isGameKeyDown(6) && energyDraining) {
                    // Reached when the attack key is pressed while an attack is not allowed but
                    // energy is draining: the key is consumed and the drain stops.
                    GameEngine.pendingKey = 0;
                    energyDraining = false;
                    attackCooldown = 10000;
                }
            } else {
                GameEngine.pendingKey = 0;
                // The first action press only arms GameEngine.actionArmed; this method never
                // clears it, so later presses go straight to the search.
                if (!GameEngine.actionArmed) {
                    GameEngine.actionArmed = true;
                } else {
                    Actor nearest;
                    if (focused == null) {
                        // Find the closest actor that can be pushed, ridden or operated.
                        int dist = 0;
                        // dist starts at 0, but the nearest == null test lets the first candidate
                        // through whatever its distance.
                        Actor cur = player;
                        nearest = null;
                        while (cur != null) {
                            boolean canAttack = false;
                            // Candidates are types 48 and 25 in state 0 and type 49 in state 28,
                            // not dead or removed, whose body box overlaps this actor's bounds.
                            if (cur != null && (cur.type == 48 || cur.type == 25 || cur.type == 49) && !cur.isDead && !cur.isRemoved) {
                                if ((cur.type == 48 && cur.state == 0 || cur.type == 25 && cur.state == 0
                                        || cur.type == 49 && cur.state == 28) && rectsOverlap(bounds(), cur.getBodyBox())
                                        && interactCooldown <= 0) {
                                    canAttack = true;
                                }
                                if (canAttack) {
                                    int xx = posX - cur.posX;
                                    int yy = posY - cur.posY;
                                    // Squared distance avoids a square root; the strict < keeps
                                    // the earlier actor on a tie.
                                    int newDist = xx * xx + yy * yy;
                                    if (nearest == null || newDist < dist) {
                                        dist = newDist;
                                        nearest = cur;
                                    }
                                }
                                cur = cur.nextActive;
                                continue;
                            }
                            cur = cur.nextActive;
                        }
                        if (nearest != null) {
                            switch (nearest.type) {
                                // Stands 15360 raw (60 units) to the side named by params[1],
                                // facing the pushed actor, one unit (256) lower, and stores the
                                // signed offset in its params[11].
                                case 25:
                                    setState(51);
                                    nearest.owner = this;
                                    focused = nearest;
                                    if (nearest.params[1] == 1) {
                                        facing = 1;
                                        posX = focused.posX - 15360;
                                        focused.params[11] = 15360;
                                    } else {
                                        facing = 0;
                                        posX = focused.posX + 15360;
                                        focused.params[11] = -15360;
                                    }
                                    posY = focused.posY + 256;
                                    break;
                                case 48:
                                    {
                                        // Stands 17920 raw (70 units) to the left; the target
                                        // point is 38400 (150 units) above, and with facing 1 also
                                        // 12800 (50 units) to the right.
                                        posX = nearest.posX - 17920;
                                        setState(65);
                                        nearest.setSimpleAction(1);
                                        nearest.owner = this;
                                        nearest.setTarget2(1, nearest.posX + nearest.facing * 12800, nearest.posY - 38400);
                                        interactTarget = nearest;
                                        if (energyDraining) {
                                            energyDraining = false;
                                            attackCooldown = 10000;
                                        }
                                        break;
                                    }
                                case 49:
                                    // Both actors turn to face each other, and this actor stands
                                    // 60 units away on the side it was already on.
                                    if (posX <= nearest.posX) {
                                        nearest.facing = 0;
                                        facing = 1;
                                        posX = nearest.posX - 15360;
                                    } else {
                                        nearest.facing = 1;
                                        facing = 0;
                                        posX = nearest.posX + 15360;
                                    }
                                    posY = nearest.posY;
                                    setState(58);
                                    interactTarget = nearest;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            nearest = null;
                        }
                    } else {
                        nearest = null;
                    }
                    // With nothing to interact with, the press becomes state 24 when canSpawn
                    // allows, 43 in side view, or 11 otherwise.
                    if (nearest == null) {
                        if (canSpawn() && !progressBarNeedsUpdate) {
                            setState(24);
                        } else if (GameEngine.sideViewMode) {
                            setState(43);
                        } else {
                            setState(11);
                        }
                    }
                }
            }
            // Only states 1 and 44, read after the changes above, go on to the collision step from
            // this branch.
            if (state != 1 && state != 44) {
                return;
            }
        }
        // Probe distance in whole units: 4 in state 1, 10 in states 7 and 44, 2 in state 53, 0
        // elsewhere, so state 1 probes 1024 raw ahead and a step of 0 probes the current spot.
        int step = 0;
        switch (state) {
            case 1:
                step = 4;
                break;
            case 7:
            case 44:
                step = 10;
                break;
            case 53:
                step = 2;
                break;
            default:
                break;
        }
        int nextX = posX + directionDx[Actor.direction] * (step << 8);
        int nextY = posY + directionDy[Actor.direction] * (step << 8);
        boolean canMove = canMoveTo(nextX, nextY);
        // If the current spot is already blocked, the forward move is allowed so the actor can
        // leave it.
        if (!canMoveTo(posX, posY)) {
            canMove = true;
        }
        boolean canMove2;
        boolean canMove3;
        // The side probe adds only the secondary direction, the diagonal probe adds it on top of
        // the forward step.
        if (pendingDirection != -1) {
            int sideX = posX + directionDx[pendingDirection] * (step << 8);
            int sideY = posY + directionDy[pendingDirection] * (step << 8);
            int diagX = nextX + directionDx[pendingDirection] * (step << 8);
            int diagY = nextY + directionDy[pendingDirection] * (step << 8);
            canMove2 = canMoveTo(sideX, sideY);
            canMove3 = canMoveTo(diagX, diagY);
        } else {
            canMove3 = canMove;
            canMove2 = canMove;
        }
        // While pushing, the pushed actor's path decides.
        if (state == 53) {
            // Reads focused without a null check, so state 53 requires a focused actor.
            int pushX = focused.posX + directionDx[Actor.direction] * (step << 8);
            int pushY = focused.posY + directionDy[Actor.direction] * (step << 8);
            canMove2 = focused.canMoveTo(pushX, pushY);
            if (!focused.canMoveTo(focused.posX, focused.posY)) {
                canMove2 = true;
            }
            if (pendingDirection != -1) {
                int sideX = focused.posX + directionDx[pendingDirection] * (step << 8);
                int sideY = focused.posY + directionDy[pendingDirection] * (step << 8);
                int diagX = pushX + directionDx[pendingDirection] * (step << 8);
                int diagY = pushY + directionDy[pendingDirection] * (step << 8);
                boolean sideFree = focused.canMoveTo(sideX, sideY);
                canMove3 = focused.canMoveTo(diagX, diagY);
                // The same three results as above, taken from the pushed actor's probes: forward,
                // side, diagonal.
                canMove = canMove2;
                canMove2 = sideFree;
            } else {
                canMove = canMove2;
                canMove3 = canMove2;
            }
        }
        // A blocked primary direction zeroes its own axis, Y for directions 0 and 1 and X for 2
        // and 3; the secondary direction's axis is always zeroed here.
        if (!canMove || !canMove2 || !canMove3) {
            if (!canMove) {
                if (Actor.direction <= 1) {
                    Actor.moveDeltaY = 0;
                } else {
                    Actor.moveDeltaX = 0;
                }
            }
            if (pendingDirection != -1) {
                if (pendingDirection <= 1) {
                    Actor.moveDeltaY = 0;
                } else {
                    Actor.moveDeltaX = 0;
                }
            }
            // Blocked ahead: try sliding sideways at half a step.
            if (!canMove) {
                // Without a usable fallback, the perpendicular direction ^ 2 is used, so up (0)
                // slides left (2).
                if (!blocked3 && !GameEngine.sideViewMode && (nextMoveDir == -1 || nextMoveDir == (Actor.direction ^ 1))) {
                    nextMoveDir = Actor.direction ^ 2;
                }
                // step << 7 is half of step << 8, so state 1 slides 512 raw (2 units).
                int slideX = directionDx[nextMoveDir] * step << 7;
                int slideY = directionDy[nextMoveDir] * step << 7;
                if (GameEngine.sideViewMode) {
                    slideY = 0;
                }
                // If that slide is blocked, a random perpendicular index is drawn, based at 2 for
                // vertical travel and at 0 for horizontal, and tried once more.
                if (!canMoveTo(posX + slideX, posY + slideY)) {
                    if (Actor.direction != 2 && Actor.direction != 3) {
                        nextMoveDir = GameEngine.randomInt(0, 2) + 2;
                    } else {
                        nextMoveDir = GameEngine.randomInt(0, 2) + 0;
                    }
                    slideX = directionDx[nextMoveDir] * step << 7;
                    slideY = step * directionDy[nextMoveDir] << 7;
                }
                // Only an open slide replaces the deltas; otherwise the zeroed axes from above
                // stay.
                if (canMoveTo(posX + slideX, posY + slideY)) {
                    Actor.moveDeltaX = slideX;
                    Actor.moveDeltaY = slideY;
                }
            }
            if (state == 7 || state == 1 || state == 44 || state == 53) {
                // Facing follows the final horizontal delta; a zero delta keeps the current
                // facing.
                if (Actor.moveDeltaX > 0) {
                    facing = 1;
                } else if (Actor.moveDeltaX < 0) {
                    facing = 0;
                }
                setState(state);
            }
        }
        // A queued direction is applied only after the collision step, so it affects the next
        // tick's probes.
        if (queuedDirection != -1) {
            setMoveDirection(queuedDirection);
        }
        // With dashHold2 7 and queued state 0, holding key 5 or 11 gives 11, or 15 with no energy;
        // not holding gives 0, or 8 with no energy. With dashHold2 44 and queued 42, not holding
        // gives 42, holding gives 43 only with a mountActor.
        if (queuedAction == -1) {
            setState(dashHold);
        } else {
            if (dashHold2 == 7 && queuedAction == 0) {
                if (!GameEngine.isGameKeyDown(5) && !GameEngine.isGameKeyDown(11)) {
                    if (energy <= 0) {
                        setState(8);
                    } else {
                        setState(0);
                    }
                } else if (energy <= 0) {
                    setState(15);
                } else {
                    setState(11);
                }
            } else if (dashHold2 == 44 && queuedAction == 42) {
                if (!GameEngine.isGameKeyDown(5) && !GameEngine.isGameKeyDown(11)) {
                    setState(42);
                } else if (mountActor != null) {
                    setState(43);
                }
            } else {
                setState(queuedAction);
            }
        }
        // Cleared only when the method reaches its end; the early returns leave any queued action
        // and direction for a later tick.
        queuedAction = -1;
        queuedDirection = -1;
    }

    /**
     * Sets airborne, and if findFollowee returns an actor, spawns a child for it at the hero's
     * rounded position using an eleven-int parameter array; the energy drain stops either way.
     */
    public static void launchUnit(int dashHold) {
        airborne = true;
        if ((followee = findFollowee(dashHold)) != null) {
            Actor target = followee;
            int[] spawnParams = new int[11];
            // Only levels 5 and 7 set params 5 and 6; other levels leave them 0.
            if (GameEngine.levelId == 5) {
                spawnParams[5] = 7;
                spawnParams[6] = 0;
            } else if (GameEngine.levelId == 7) {
                spawnParams[5] = 22;
                spawnParams[6] = 0;
            }
            spawnParams[0] = 21;
            // Hero position rounded from 8.8 fixed point to whole units, as in updateAi.
            spawnParams[2] = GameEngine.hero.posX + 128 >> 8;
            spawnParams[3] = GameEngine.hero.posY + 128 >> 8;
            spawnParams[1] = -21212;
            spawnParams[8] = 10;
            spawnParams[7] = 1;
            spawnParams[9] = 20000;
            spawnParams[10] = 4;
            target.spawned = spawnChild(spawnParams);
            target.spawned.resetState();
            // Set after resetState, so these are the flag values the child keeps.
            target.spawned.isDead = true;
            target.spawned.isRemoved = false;
            // The followee's params[0] and params[3] are saved as its fall offsets.
            target.fallOffsetY = target.params[0];
            target.fallOffsetX = target.params[3];
        }
        if (energyDraining) {
            energyDraining = false;
            attackCooldown = 10000;
        }
    }

    /**
     * States 0 and 42 switch to dashHold at once and empty the queue; any other state leaves the
     * request in queuedAction for the end of updateAi.
     */
    private void queueAction(int dashHold) {
        if (this.state == 0 || this.state == 42) {
            setState(dashHold);
            Actor.queuedAction = -1;
            return;
        }
        Actor.queuedAction = dashHold;
    }

    /**
     * Only the horizontal directions change facing: 3 sets 1 and 2 sets 0.
     */
    private void setMoveDirection(int dir) {
        Actor.direction = dir;
        if (dir == 3) {
            this.facing = 1;
        }
        if (Actor.direction == 2) {
            this.facing = 0;
        }
    }
}
