package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.util.Vector;

/**
 * Game object kept in one of the linked chains headed in actorLists and walked through next. The
 * static fields hold state shared by every actor, so all actors see the same copy.
 */
final class Actor implements LayoutConstants, Updatable {
    private static int[] pathBufferX;
    private static int[] pathBufferY;
    private static int[] pathCostBuffer;
    private static int[] pathParentBuffer;
    private static int spawnCounter;
    private static int spawnLimit;
    static int spawnTableSize;
    static int spawnSlotCount;
    public static int viewOffsetX;
    public static int viewOffsetY;
    private static int globalTick;
    private static Animator sharedAnimator;
    private static int[] queueBuffer;
    static int activeEnemyCount;
    static int frameCounter = 0;
    private static int arenaTop;
    private static int arenaBottom;
    static Actor focusActor;
    private static Actor lastHitActor;
    static Actor selectedActor;
    private static boolean bossActive;
    private static int bossCooldown;
    private static int chargeSpeed;
    private static int chargeDuration;
    private static int chargeDistance;
    private static int chargeDirection;
    private static boolean shakeEnabled;
    private static boolean shakeActive;
    private static int shakeTimer;
    private static int shakeStrength;
    private static int[] shakeOffsets;
    private static int comboCount;
    private static int comboTimer;
    private static boolean comboActive;
    static boolean inputLocked;
    private static boolean pendingRespawn;
    static int respawnX;
    private static int respawnY;
    static int checkpointId;
    private static int checkpointX;
    private static int checkpointY;
    public static int killCount;
    private static int scoreBonus;
    private static int scoreMultiplier;
    private static int scoreTimer;
    private static int bonusStreak;
    public static int experienceLevel;
    private static int dropChance;
    private static Actor grabbedActor;
    private static Actor grabbingActor;
    private static boolean grabActive;
    private static boolean throwPending;
    private static boolean throwActive;
    private static int throwTargetX;
    private static int throwTargetY;
    private static int lastSoundId;
    private static Animator effectAnimator;
    static boolean levelComplete;
    static boolean invalidLayerSeen;
    private static boolean levelFailed;
    private static boolean cinematicActive;
    private static int cinematicTimer;
    private static int cinematicStep;
    private static int[] cinematicData;
    static int x;
    static int y;
    static int z;
    private static int pendingEvents = 0;
    private static int processedEvents = 0;
    static boolean paused = false;
    static boolean freezeEnemies = false;
    static boolean freezePlayer = false;
    static Sprite[] primarySprites = null;
    private static boolean[] primaryLoaded = null;
    private static boolean[] primaryRequested = null;
    private static int[] primaryRefCounts = null;
    static Sprite[] secondarySprites = null;
    static boolean[] secondaryLoaded = null;
    static boolean[] secondaryRequested = null;
    private static int[] secondaryRefCounts = null;
    private static int[] secondaryIds = null;
    static int selectedIndex = 0;
    static int speedFactor = 1;
    static int w = 1;
    private static Actor cachedActor = null;
    /**
     * Idle frame order with nine entries. It starts and ends on 0 and alternates 2 and 1 in
     * between.
     */
    private static int[] idleCycle = {0, 2, 1, 2, 1, 2, 1, 2, 0};
    private static int idleCycleIndex = 0;
    /**
     * Heads of the actor chains, one per list id (0..6). spawnChild inserts into list 1 and
     * acquireFromPool uses list 2.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor localPlayer = null;
    private static boolean listsDirty = false;
    private static boolean sortPending = false;
    static boolean tutorialActive = false;
    public static Actor currentTarget = null;
    private static int[] boundsTemp = new int[4];
    private static Actor[] nearbyActors = new Actor[10];
    private static int nearbyCount = 0;
    static Actor lockedTarget = null;
    private static Actor previousTarget = null;
    static boolean targetLocked = false;
    private static int lockRange = 200;
    private static boolean lockPending = false;
    private static boolean lockReleased = false;
    /**
     * Step table indexed by direction 0..3. Index 0 moves -y, 1 moves +y, 2 moves -x and 3 moves
     * +x. setDirection pairs 2 with facing 0 and 3 with facing 1, so facing 1 points toward +x.
     */
    private static int[] directionDx = {0, 0, -1, 1};
    private static int[] directionDy = {-1, 1, 0, 0};
    public static boolean playerHit = false;
    private static Actor attacker = null;
    private static Actor defender = null;
    public static boolean playerBlocking = false;
    private static boolean blockPending = false;
    private static boolean parryActive = false;
    private static int parryTimer = 0;
    private static boolean counterReady = false;
    static int maxSpeed;
    private static int[] directionMasks;
    private static int lastDirection;
    private static int turnDelay;
    private static int turnTimer;
    /**
     * Parallel to levelHealth. Both have 11 entries, so a level index must stay in 0..10.
     */
    public static final int[] experienceLevels;
    private static int[] levelHealth;
    private static int baseHealth;
    private static boolean autoAim;
    private static int[] slotIds;
    private static int activeSlot;
    private static int slotTimeout;
    private static int slotTimer;
    private static int slotCount;
    private static int sharedSlotIndex;
    private static int jumpSpeed;
    private static int gravity;
    private static int minHeight;
    private static int maxHeight;
    private static int[] projectileSprites;
    private static int[][] comboTable;
    private static int dashSpeed;
    private static int dashDistance;
    private static int hitStunShort;
    private static int hitStunMedium;
    private static int hitStunLong;
    private static int knockbackShort;
    private static int knockbackLong;
    private static int knockbackMedium;
    static int fallSpeed;
    static Actor lastSpawned;
    private static int pendingWave;
    private static int[] easyWaves;
    private static int[] easyBossWave;
    private static int[] hardWaves;
    private static int[] hardBossWave;
    private static int[] waveQueue;
    private static int sixthHeight;
    private static int twoNinthsHeight;
    private static int threeNinthsHeight;
    private static int fourNinthsHeight;
    private static int fiveNinthsHeight;
    private static int sixNinthsHeight;
    private static int sevenNinthsHeight;
    private static int fiveSixthsHeight;
    private static int lowerTwoNinths;
    private static int lowerFourNinths;
    private static int lowerSixNinths;
    private static int lowerFiveSixths;
    private static int[] laneLayout;
    private static int laneDelay;
    private static int[][] formationTable;
    private static Animator[] formationAnimators;
    private static int formationCount;
    private static Actor formationLeader;
    private static int formationSpacing;
    int spawnIndex;
    private int lastAnim;
    private int frameIndex = -1;
    private int lastFrame = 0;
    int type;
    boolean visible;
    int posX;
    int posY;
    int layer;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    // Read nowhere, cleared by resetLevel on the player; no piece declared them.
    int heroForm;
    int heroPower;
    int state;
    private int hitTimer;
    private int cooldown = -1;
    boolean trackAnim;
    Actor next;
    private Actor prev;
    Actor parent = null;
    int flags;
    boolean hasShadow;
    int[] savedProps;
    private int[] pathX;
    private int[] pathY;
    private int pathIndex;
    private int delay;
    private int targetX;
    private int targetY;
    private int targetDistance;
    private boolean targetReached;
    private int moveDelay;
    private int knockbackX;
    private int knockbackY;
    private boolean knockedBack = false;
    private int knockbackTimer;
    private int velocityX;
    private int velocityY;
    private int velocityZ;
    private int walkTimer;
    private int walkDistance;
    private int chargeTimer;
    private int chargeX;
    private int chargeY;
    boolean dead = false;
    private int hitX;
    private int hitY;
    private int hitDamage;
    private int stateTimer;
    private int spawnDelay;
    int animTick;
    private int aimX;
    private int aimY;
    private int aimAngle;
    private boolean aiming;
    private int aimTimer;
    private int orbitCenterX;
    private int orbitCenterY;
    private int orbitRadius;
    private int orbitAngle;
    private int orbitSpeed;
    private int orbitStep;
    private int orbitTimer;
    private int patrolMinX;
    private int patrolMaxX;
    private int patrolMinY;
    private int patrolMaxY;
    private boolean patrolForward;
    private boolean patrolPaused;
    private int patrolTimer;
    int facing = 1;
    private int animIndex = -1;
    private int nextAnimIndex = -1;
    private int animCounter = 0;
    private boolean animLocked = false;
    private int soundId = -1;
    private Actor linkedActor = null;
    boolean isSpawning = false;
    boolean removed = false;
    boolean locked = false;
    private boolean hurt = false;
    private boolean stunned = false;
    int heightOffset = 0;
    int accel = 0;
    Actor owner = null;
    boolean grounded = false;
    boolean collidable = true;
    private int targetIndex = -1;
    int spriteIndex = -1;
    int frameTime = 0;
    private int frameDelay = 0;
    private int moveStep = 0;
    private int moveTotal = 0;
    private boolean isEffect = false;
    private boolean isProjectile = false;
    private boolean isPickup = false;
    private int[][] hitBoxes = null;
    private boolean[] hitFlags = null;
    private int[] hitIds = null;
    private int[] hitTimes = null;
    private int listId = -1;
    private Actor leftNeighbor = null;
    private Actor rightNeighbor = null;
    private Actor carriedActor = null;
    Actor targetActor = null;
    private int dropCycle = 0;
    private boolean deathStarted = false;
    private boolean fading = false;
    private boolean flashing = false;
    private Actor shooter = null;
    private int shotCount = 0;
    public boolean shotFired = false;
    private int jumpTimer = 0;
    private int jumpSeed = -1847;
    private int jumpX = 0;
    private int jumpY = 0;
    private boolean jumping = false;
    private boolean falling = false;
    private int[][][] hitSlots = null;
    private boolean canBeHit = true;
    private int comboStep = 0;
    private int comboTick = 0;
    public Animator animator = null;
    private Animator shadowAnimator = null;

    static {
        int[] chargeRange = {700, 200};
        // Speeds and heights use 8 fractional bits, matching the (v + 128) >> 8 rounding in
        // updateState. Here 300 << 8 = 76800.
        maxSpeed = 300 << 8;
        directionMasks = new int[]{1028, 2304, 4112, 8256};
        lastDirection = -1;
        turnDelay = 200;
        turnTimer = 0;
        experienceLevels = new int[]{300, 1100, 1500, 1800, 2000, 2000, 2500, 2500, 3000, 3000, 3500};
        levelHealth = new int[]{100, 100, 120, 120, 140, 140, 160, 160, 180, 180, 200};
        baseHealth = 100;
        autoAim = true;
        int[] hitBoxSizes = {12, 6, 12, 12};
        int[] directionOrder = {0, 5, 3, 7, 1, 6, 2, 4};
        slotIds = new int[]{-1, -1, -1};
        activeSlot = -1;
        slotTimeout = 2000;
        slotTimer = 0;
        slotCount = 0;
        sharedSlotIndex = 0;
        jumpSpeed = 150 << 8;
        // (240 << 8 << 5) / 16 = 240 * 512 = 122880. fallSpeed below works the same way: 300 * 512
        // = 153600.
        gravity = (240 << 8 << 5) / 16;
        // 10240 = 40 << 8 and 30720 = 120 << 8. dashDistance is also 120 << 8.
        minHeight = 10240;
        maxHeight = 30720;
        projectileSprites = new int[]{22, 10};
        // Pairs of two values. The last pair starts at 100, and the second value is always -1, 0
        // or 1.
        comboTable = new int[][]{{15, 0}, {25, 1}, {30, 0}, {35, 0}, {45, 1}, {50, -1}, {60, 0}, {70, 0}, {80, 0}, {90, 0},
                {100, -1}};
        dashSpeed = 500 << 8;
        dashDistance = 30720;
        hitStunShort = 1;
        hitStunMedium = 1;
        hitStunLong = 3;
        knockbackShort = 6;
        knockbackLong = 8;
        knockbackMedium = 4;
        fallSpeed = (300 << 8 << 5) / 16;
        lastSpawned = null;
        pendingWave = -1;
        // Wave arrays are read in groups of four ints. easyWaves and hardWaves hold three groups
        // each, and each boss wave holds one.
        easyWaves = new int[]{111, 3000, 1, 106, 111, 3000, 1, 106, 111, 5000, 3, 106};
        easyBossWave = new int[]{112, 10000, 2, 114};
        hardWaves = new int[]{111, 3000, 1, 106, 111, 5000, 3, 106, 119, 6000, 1, 106};
        hardBossWave = new int[]{112, 10000, 3, 114};
        waveQueue = new int[20];
        // These are computed once when the class initialises, so Game.screenHeight must
        // already hold its final value by then. With a height of 320: sixth = 53, twoNinths = 71,
        // fourNinths = 142, fiveSixths = 266.
        sixthHeight = Game.screenHeight / 6;
        twoNinthsHeight = (Game.screenHeight << 1) / 9;
        threeNinthsHeight = Game.screenHeight * 3 / 9;
        fourNinthsHeight = (Game.screenHeight << 2) / 9;
        fiveNinthsHeight = Game.screenHeight * 5 / 9;
        sixNinthsHeight = Game.screenHeight * 6 / 9;
        sevenNinthsHeight = Game.screenHeight * 7 / 9;
        fiveSixthsHeight = Game.screenHeight * 5 / 6;
        // The lower* values add the screen height, so they lie below the first screen. With a
        // height of 320, lowerFiveSixths = 586.
        lowerTwoNinths = Game.screenHeight + twoNinthsHeight;
        lowerFourNinths = Game.screenHeight + fourNinthsHeight;
        lowerSixNinths = Game.screenHeight + sixNinthsHeight;
        lowerFiveSixths = Game.screenHeight + fiveSixthsHeight;
        // Five groups of three, with a vertical position as the middle entry of each group.
        laneLayout = new int[]{23, lowerFiveSixths, 17, 24, lowerFourNinths, 18, 21, Game.screenHeight, 19, 24, fiveNinthsHeight, 18, 23, sixthHeight, 17};
        laneDelay = 2500;
        formationTable = null;
        formationAnimators = null;
        formationCount = 0;
        formationLeader = null;
        formationSpacing = 12;
    }

    /**
     * Only 2 and 3 change facing (2 gives 0, 3 gives 1). Any other value is still stored in
     * params[3] but leaves facing as it was.
     */
    private void setPropsDirection(int val) {
        if (val == 3) {
            this.facing = 1;
        }
        if (val == 2) {
            this.facing = 0;
        }
        this.params[3] = val;
    }

    void setAnimation(int anim) {
        if (anim != 74 && anim != 76 && anim != 77 && anim != 75) {
            this.trackAnim = false;
        } else {
            this.trackAnim = false;
        }
        if (this.trackAnim) {
            if (this.lastAnim != anim) {
                this.frameIndex = 0;
                this.lastFrame = 0;
            }
            this.lastAnim = anim;
        }
        // Variants in params[45] remap generic animation ids to their own sprite's ids. Ids a
        // variant does not list pass through unchanged.
        int idx = anim;
        if (this.params[45] == 21) {
            switch (anim) {
                case 1:
                    idx = 107;
                    break;
                case 2:
                    idx = 111;
                    break;
            }
        }
        if (this.params[45] == 20) {
            switch (anim) {
                case 1:
                    idx = 38;
                    break;
                case 2:
                    idx = 39;
                    break;
                case 5:
                    idx = 43;
                    break;
                case 6:
                    idx = 44;
                    break;
                case 7:
                    idx = 45;
                    break;
                case 10:
                    idx = 42;
                    break;
                case 19:
                    idx = 40;
                    break;
                case 97:
                    idx = 106;
                    break;
            }
        }
        if (this.params[45] == 19) {
            switch (anim) {
                case 5:
                    idx = 43;
                    break;
                case 6:
                    idx = 44;
                    break;
                case 7:
                    idx = 45;
                    break;
                case 97:
                    idx = 106;
                    break;
            }
        }
        if (this.params[45] == 23) {
            switch (anim) {
                case 1:
                    idx = 107;
                    break;
                case 2:
                    idx = 111;
                    break;
                case 3:
                    idx = 115;
                    break;
                case 5:
                    idx = 112;
                    break;
                case 6:
                    idx = 113;
                    break;
                case 7:
                    idx = 114;
                    break;
            }
        }
        if (this.params[45] == 22) {
            new StringBuffer().append("CENTURION anim:").append(anim);
            switch (anim) {
                case 1:
                    idx = 0;
                    break;
                case 2:
                    idx = 2;
                    break;
                case 3:
                    idx = 8;
                    break;
                case 5:
                    idx = 4;
                    break;
                case 6:
                    idx = 5;
                    break;
                case 7:
                    idx = 6;
                    break;
            }
        }
        // animating3 (set by the states that play an action once) picks the repeat mode: 1 plays once, -1 loops.
        playAnimation(idx, this.animating3 ? 1 : -1);
        // These animations must start from their first frame even when moveTo keeps the current
        // one, so the frame is forced after the switch.
        if (idx == 10 || idx == 42 || idx == 41) {
            this.animator.setFrame(0);
        }
        // Only ids 2 and 39 keep the walk counters. Every other animation restarts the walk
        // distance and timer from zero.
        if (idx != 2 && idx != 39) {
            this.walkDistance = 0;
            this.walkTimer = 0;
        }
    }

    private void sendEvent(int triggerId) {
        // Actors whose params[2] is 5 or 7 report through message 8. All others use message 9.
        if (this.params[2] != 5 && this.params[2] != 7) {
            Game.playSound(1, 9, false, triggerId);
        } else {
            Game.playSound(1, 8, false, triggerId);
        }
    }

    /**
     * Answers whether this actor matches the given id. The params slot that holds the id depends on
     * the type.
     */
    private boolean isReady(int id) {
        if (id == -1) {
            return false;
        }
        // Returns false for id -1, dead or spawning actors, and types outside isTargetType other
        // than 41 and 42. Type 42 passes this gate but has no case below, so it always ends up
        // false.
        if ((!(isBonusType(this.type) || this.type == 41 || this.type == 42) || this.dead) || this.isSpawning) {
            return false;
        }
        // A layer of -999 is recorded globally and never matches.
        if (this.layer == -999) {
            invalidLayerSeen = true;
            return false;
        }
        switch (this.type) {
            case 41:
                if (this.params[0] == id) {
                    return true;
                }
                break;
            case 45:
                if (this.params[43] == id) {
                    return true;
                }
                break;
            case 46:
                if (this.params[0] == id) {
                    return true;
                }
                break;
            case 49:
                if (this.params[1] == id) {
                    return true;
                }
                break;
            case 50:
                if (this.params[1] == id) {
                    return true;
                }
                break;
            case 51:
                if (this.params[1] == id) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * this.state is assigned only after the switch, so the moveTo calls inside still see the
     * previous state.
     */
    private void updateState(int v) {
        int nanim = 0;
        switch (v) {
            case 0:
                if (this.params[8] == 0) {
                    nanim = 3;
                } else {
                    nanim = 0;
                }
                playAnimation(nanim, -1);
                break;
            case 1:
                if (this.params[8] == 0) {
                    Actor player = Game.player;
                    // Adding 128 before >> 8 rounds to the nearest whole unit instead of
                    // truncating. For example, 640 (2.5) becomes 768 >> 8 = 3.
                    int rx = (this.posX + 128) >> 8;
                    int ry = (this.posY + 128) >> 8;
                    int prx = (player.posX + 128) >> 8;
                    int pry = (player.posY + 128) >> 8;
                    int side = Game.distanceSquared(rx, ry, prx, pry);
                    int len = (rx - prx) * (rx - prx);
                    // side becomes 0 when this actor is at a larger x than the player, 2 when it
                    // is at a smaller x, and 1 otherwise. Sides 0 and 2 need the distance value to
                    // be at most four times the squared x gap.
                    if (((rx - prx) > 0 && side <= (len << 2))) {
                        side = 0;
                    } else if (((rx - prx) < 0 && side <= (len << 2))) {
                        side = 2;
                    } else {
                        side = 1;
                    }
                    faceTowardPlayer();
                    if (side == 0 || side == 2) {
                        nanim = 5;
                    } else {
                        nanim = 4;
                    }
                } else {
                    nanim = 2;
                }
                playAnimation(nanim, 1);
                break;
            case 2:
                // Entering state 2 also counts a kill in statValues[1] and starts the cooldown. Re-entering
                // state 2 counts again.
                this.animIndex = 3;
                playAnimation(9, 1);
                Game.statValues[1]++;
                awardPoints(this, this.cooldown);
                Game.playActorSound(this, 9);
                break;
            case 3:
                if (this.params[8] == 0) {
                    playAnimation(6, 1);
                } else {
                    playAnimation(7, 1);
                }
                this.animIndex = 3;
                break;
            case 4:
                // Resets the actor to its spawn point in params[6]/params[7] at full health. It then
                // faces away from params[4]: facing 0 when posX is greater than params[4], otherwise
                // 1.
                this.posX = this.params[6];
                this.posY = this.params[7];
                this.health = this.maxHealth;
                // The screen position must be recomputed before it is handed to the animator,
                // otherwise the animator gets the old coordinates.
                updateScreenPosition();
                this.facing = (this.posX > this.params[4]) ? 0 : 1;
                this.animator.setPosition(this.screenX, this.screenY);
                playAnimation(1, -1);
                break;
            case 5:
                playAnimation(11, 1);
                break;
        }
        this.state = v;
    }

    /**
     * Fires a projectile in the facing direction. Its speed in params[10] is +200 when facing is 1
     * and -200 otherwise.
     */
    private Actor spawnChild(int cmd) {
        int flag = 1;
        Game.queueDraw(1, 24, false);
        Actor child = new Actor();
        child.owner = this;
        child.type = -3;
        child.isProjectile = true;
        child.facing = this.facing;
        child.params = new int[13];
        child.state = 0;
        if (this.facing == 1) {
            flag = 1;
        } else {
            flag = -1;
        }
        child.params[0] = projectileSprites[1];
        child.params[10] = 200 * flag;
        child.accel = 0;
        child.params[12] = 0;
        child.initByType();
        // Only owners of type 45 copy their position into the projectile. params[11] keeps the
        // start y.
        if (this.type == 45) {
            child.posX = this.posX;
            child.params[11] = this.posY;
            child.posY = this.posY;
        }
        if (this.type == 45) {
            // The launch height depends on the owner. Type 45 uses 11520 (45 << 8) for variant 18
            // and 16384 (64 << 8) for other variants. Other owners use their own height plus 13824
            // (54 << 8) and a delay of -1.
            if (this.params[45] == 18) {
                child.heightOffset = 11520;
            } else {
                child.heightOffset = 16384;
            }
        } else {
            child.delay = -1;
            child.heightOffset = this.heightOffset + 13824;
        }
        child.layer = this.layer;
        child.updateScreenPosition();
        insertIntoList(child, 1);
        return child;
    }

    /**
     * Every call clears the charge and walk counters and isSpawning. Only states 0, 1 and 19 set
     * isSpawning again, and state 0 also sets a 5000 state timer.
     */
    private void setMinotaurState(int s) {
        int anim = -1;
        boolean repeat = false;
        new StringBuffer().append("minotaur set state:").append(s);
        this.chargeTimer = 0;
        this.walkTimer = 0;
        this.walkDistance = 0;
        this.isSpawning = false;
        switch (s) {
            case 0:
                repeat = false;
                anim = 0;
                if (this.params[0] == 1 && this.params[14] == 0) {
                    this.isSpawning = true;
                    this.stateTimer = 5000;
                    break;
                }
                break;
            case 1:
                repeat = false;
                anim = 1;
                if (this.params[0] == 1 && this.params[14] == 0) {
                    this.isSpawning = true;
                    break;
                }
                break;
            case 2:
                repeat = true;
                anim = 23;
                break;
            case 3:
                repeat = false;
                anim = 30;
                break;
            case 4:
                repeat = true;
                anim = 4;
                break;
            case 5:
                repeat = true;
                anim = 5;
                break;
            case 6:
                repeat = true;
                anim = 6;
                break;
            case 7:
                repeat = true;
                // A params[5] value other than 0 or 1 leaves anim at -1. The state is still stored,
                // but no animation starts and no notification is sent.
                switch (this.params[5]) {
                    case 0:
                        anim = 8;
                        break;
                    case 1:
                        anim = 7;
                        break;
                }
                break;
            case 8:
                repeat = true;
                anim = 9;
                break;
            case 9:
                repeat = true;
                anim = 16;
                break;
            case 10:
                repeat = true;
                anim = 10;
                break;
            case 11:
                repeat = false;
                anim = 11;
                break;
            case 12:
                repeat = true;
                anim = 12;
                break;
            case 13:
                repeat = true;
                this.chargeTimer = chargeDuration;
                anim = 24;
                break;
            case 14:
                repeat = false;
                this.params[15] = 1;
                anim = 26;
                break;
            case 15:
                repeat = false;
                this.params[15] = 2;
                this.animTick = 0;
                anim = 28;
                break;
            case 16:
                repeat = true;
                this.chargeTimer = chargeDuration;
                this.animTick = 0;
                anim = 21;
                break;
            case 17:
                repeat = true;
                anim = 23;
                break;
            case 18:
                repeat = true;
                anim = 3;
                break;
            case 19:
                repeat = false;
                anim = 30;
                this.isSpawning = true;
                break;
            case 20:
            case 21:
                repeat = false;
                anim = 14;
                break;
            case 22:
                repeat = true;
                anim = 15;
                break;
            case 23:
                repeat = true;
                anim = 17;
                break;
            case 24:
                repeat = true;
                anim = 18;
                break;
            case 25:
                repeat = true;
                anim = 19;
                break;
            case 26:
                repeat = false;
                anim = 20;
                break;
            case 27:
                repeat = true;
                anim = 25;
                break;
            case 28:
                repeat = false;
                anim = 29;
                break;
            case 29:
                repeat = true;
                anim = 21;
                break;
            case 30:
                repeat = true;
                anim = 22;
                break;
            case 31:
                repeat = true;
                anim = 21;
                break;
            case 32:
                repeat = true;
                anim = 31;
                break;
            case 33:
                repeat = true;
                anim = 32;
                break;
            case 34:
                Game.queueDraw(1, 8, false);
                repeat = true;
                anim = 23;
                break;
            case 35:
                this.params[17] = 0;
                repeat = true;
                anim = 5;
                break;
        }
        // The state must be stored first, because the state-14 branch below reads this.state.
        this.state = s;
        if (anim != -1) {
            // State 14 picks its animation by facing (26 or 27), so it plays directly and clears
            // the flip bit instead of letting moveTo mirror it.
            if (this.state == 14) {
                anim += this.facing;
                this.animator.setAnimation(anim, repeat ? 1 : -1);
                this.flags &= ~1;
                this.animator.flags = this.flags & 15;
            } else {
                playAnimation(anim, repeat ? 1 : -1);
            }
            Game.playActorSound(this, anim);
        }
    }

    private void clearTarget(int sub) {
        this.params[0] = 0;
        resetPhase();
    }

    /**
     * d is compared against a squared screen distance and the test is strict. For example, d =
     * 2500 is true only within 50 pixels.
     */
    private boolean isNear(int d) {
        int dx = Game.player.screenX - this.screenX;
        int dy = Game.player.screenY - this.screenY;
        if ((dx * dx) + (dy * dy) < d) {
            return true;
        }
        return false;
    }

    /**
     * params[3] selects one of two animation sets, 0 or 1. Any other value plays nothing but still
     * changes the state.
     */
    private void setSubState(int sub) {
        switch (sub) {
            case 0:
                switch (this.params[3]) {
                    case 0:
                        this.animator.setAnimation(4, -1);
                        break;
                    case 1:
                        this.animator.setAnimation(18, -1);
                        break;
                }
                break;
            case 1:
                switch (this.params[3]) {
                    case 0:
                        this.animator.setAnimation(this.facing + 5, -1);
                        break;
                    case 1:
                        this.animator.setAnimation(this.facing + 19, -1);
                        break;
                }
                break;
            case 2:
                switch (this.params[3]) {
                    case 0:
                        // This reads the state from before the assignment at the end of the
                        // method. A previous state of 1 selects 8 (or 22), and any other state
                        // selects 9 (or 23).
                        this.animator.setAnimation(((this.state == 1 ? 8 : 9)) + this.facing, 1);
                        break;
                    case 1:
                        this.animator.setAnimation(((this.state == 1 ? 22 : 23)) + this.facing, 1);
                        break;
                }
                break;
            case 3:
                switch (this.params[3]) {
                    case 0:
                        this.animator.setAnimation(12, 1);
                        Game.queueDraw(1, 31, false);
                        break;
                    case 1:
                        this.animator.setAnimation(26, 1);
                        break;
                }
                break;
            case 4:
                switch (this.params[3]) {
                    case 0:
                        this.animator.setAnimation(13, 1);
                        break;
                    case 1:
                        this.animator.setAnimation(27, 1);
                        break;
                }
                break;
        }
        this.state = sub;
    }

    /**
     * Sprite sets 3, 4, 5 and 10 are drawn facing the other way, so updateFlip inverts the flip
     * for them.
     */
    private boolean isInState() {
        if (this.spriteIndex != 4 && this.spriteIndex != 5 && this.spriteIndex != 10 && this.spriteIndex != 3) {
            return false;
        }
        return true;
    }

    /**
     * Health is not clamped and can go below zero. onDeath runs only when health is at or below
     * zero and Game.gameOver is also set.
     */
    private void takeDamage(int n) {
        this.health -= n;
        if (this.health <= 0 && Game.gameOver) {
            Game.onDeath(Game.gameEventId, true);
        }
    }

    private void updateFlip() {
        boolean flag = false;
        if (isInState()) {
            flag = true;
        }
        // Bit 1 of flags is the horizontal flip. It is set for facing 0 on normal sprites and for
        // facing 1 on the inverted sets, and cleared in the opposite cases. A facing outside 0/1
        // leaves the bit unchanged.
        if ((flag && this.facing == 0) ||
                (!flag && this.facing == 1)) {
            this.flags &= -1 ^ 1;
        } else if ((flag && this.facing == 1) ||
                (!flag && this.facing == 0)) {
            this.flags |= 1;
        }
        if (this.animator != null) {
            // The animator receives only the low four flag bits.
            this.animator.flags = this.flags & 15;
        }
    }

    /**
     * Clears only the first slot found holding id and skips row params[10]. A null hitSlots does
     * nothing.
     */
    private void clearHitSlot(int id) {
        for (int i = 0; this.hitSlots != null && i < this.hitSlots.length; i++) {
            for (int n = 0; (i != this.params[10]) && n < this.hitSlots[i].length; n++) {
                if (this.hitSlots[i][n][2] == id) {
                    this.hitSlots[i][n][2] = -1;
                    return;
                }
            }
        }
    }

    /**
     * Every actor in list 2 gets an animator when it is created here, so the isFinished call
     * assumes none in that list has a null animator.
     */
    private static Actor acquireFromPool() {
        for (Actor actor = actorLists[2]; actor != null; actor = actor.next) {
            if (actor.animator.isFinished() || actor.type == -1) {
                // reuse finished actor
                actor.removed = false;
                // A reused actor resets only these three fields. The caller must set everything
                // else it relies on.
                actor.isSpawning = false;
                actor.locked = false;
                return actor;
            }
        }
        Actor actor = new Actor();
        actor.animator = new Animator();
        actor.listId = 2;
        actor.removed = false;
        actor.isSpawning = false;
        actor.locked = false;
        insertIntoList(actor, 2);
        return actor;
    }


	private static int mode;
	private static int actionIndex;
	private static int lastAnimId;
	private static int lastPhase;
	private static int[] activeTable;

	// Tables selected by setMode
	private static int[] dropTableA;
	private static int[] dropTableB;
	private static int[] dropTableC;
	private static int[] dropTableD;

	private static int currentTier;
	private static int damageDealt = 0;

	private static int altBank = 0;

	// Effect image slots
	static Sprite[] effects = null;
	private static boolean[] frameLoaded = null;
	private static boolean[] frameUsed = null;
	private static int[] frameCounts = null;

	// Animation frame slots
	static Sprite[] animFrames = null;
	static boolean[] cellEnabled = null;
	static boolean[] cellLoaded = null;
	private static int[] cellMaskA = null;
	private static int[] cellMaskB = null;

	// Weapon class per game mode
	private static int[] hitTypes = { 0, 2, 1, 2, 1, 2, 1, 2, 0 };

	int id;
	int[] params;
	Actor nextUnit; // next actor in the list starting at player
	public static Actor player = null;
	private int stateTimer2;
	private int cooldown2;
	private int cooldown4;

	private boolean hidden;
	private boolean done;

	private int stepCount;
	private int cooldownTimer2;

	private int alertTimer;
	private int frameIndex2;

	private int accelX;
	boolean active = true;

	private void setAction(int action) {
		switch(action) {
		case 0:
		case 1:
		case 2:
			animator.setAnimation(0, -1);
			break;

		case 3:
			animator.setAnimation(1, 1);
			Game.queueDraw(1, 31, false);
			break;

		default:
			break;
		}

		// The state is stored for every action, including ones with no animation change.
		this.state = action;
	}

	// Spawns a marker actor above this one, animated according to actionIndex
	private Actor spawnClone() {
		Actor clone = Actor.acquireFromPool();
		clone.posX = this.posX;
		// Positions carry 8 fractional bits, so 0x5000 (20480) lifts the marker 80 whole units
		// above this actor, plus heightOffset.
		clone.posY = this.posY - 0x5000 - heightOffset;
		clone.updateScreenPosition();
		clone.id = 66666;
		clone.type = -4;
		clone.spriteIndex = 12;
		clone.animator.setSprite(Game.sprites[12]);
		clone.animator.setPosition(this.screenX, this.screenY);

		// actionIndex is static, so the last value set by any actor picks the marker's animation.
		boolean cloneFacingRight = actionIndex == 0 || actionIndex == 1 || actionIndex == 2;
		if (cloneFacingRight) {
			clone.animator.setAnimation(0, 1);
		} else {
			clone.animator.setAnimation(1, 1);
		}
		return clone;
	}

	private void setMoveAction(int action) {
		switch(action) {
		case 0:
		case 1:
			switch(params[0]) {
			case 0:
				animator.setAnimation(2, -1);
				break;

			case 1:
				animator.setAnimation(1, -1);
				break;

			default:
				break;
			}
			break;

		case 2:
			switch(params[0]) {
			case 1:
				animator.setAnimation(0, 1);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		this.state = action;
	}

	// Allocates the effect slot tables (35 entries) and animation slot tables (11 entries)
	static void initTables() {
		// effects survives releaseTables and is reused here. Every other table is reallocated on
		// each call.
		if (effects == null) {
			effects = new Sprite[35];
		}
		frameLoaded = new boolean[35];
		frameUsed = new boolean[35];
		frameCounts = new int[35];

		// hitTypes is read before the mode check, so gameMode must lie in 0..8. Only modes 0 to 2
		// override weaponClass.
		if (hitTypes[Game.gameMode] > 0 && Game.gameMode < 3) {
			Game.weaponClass = hitTypes[Game.gameMode];
		}
		if (Game.weaponClass > 0) {
			frameLoaded[31] = true;
			frameCounts[31] = 1;
		}

		animFrames = new Sprite[11];
		cellEnabled = new boolean[11];
		cellLoaded = new boolean[11];
		cellMaskA = new int[11];
		cellMaskB = new int[11];

		// Enable only the weapon-specific animation slot
		if (Game.weaponClass == 2) {
			cellEnabled[8] = true;
			cellMaskA[8] = 1;
			cellMaskB[8] = 1;
		} else if (Game.weaponClass == 1) {
			cellEnabled[6] = true;
			cellMaskA[6] = 1;
			cellMaskB[6] = 1;
		}
		// mode takes weaponClass after the override above, so it matches the animation slot just
		// enabled.
		mode = Game.weaponClass;

		// Slots that are always loaded
		frameLoaded[0] = true;
		frameCounts[0] = 1;
		frameLoaded[34] = true;
		frameCounts[34] = 1;
	}

	private void setAttackAction(int action) {
		switch(action) {
		case 1:
			animator.setAnimation(2, 1);
			if (isInState()) {
				Game.queueDraw(1, 39, false);
			}
			break;

		case 2:
			animator.setAnimation(4, 1);
			break;

		case 3:
			animator.setAnimation(3, -1);
			break;

		case 4:
			animator.setAnimation(1, -1);
			break;

		case 5:
			animator.setAnimation(1, -1);
			break;

		default:
			break;
		}

		this.state = action;
	}

	// Releases animation frames (0-10) and effect images (0-34; slots 1 and 2 are only cleared)
	// and drops the flag tables
	static void releaseTables() {
		if (animFrames != null) {
			for (int i = 0; i < 11; i++) {
				if (animFrames[i] != null) {
					animFrames[i].release();
					animFrames[i] = null;
				}
			}
			animFrames = null;
		}
		cellEnabled = null;
		cellLoaded = null;
		cellMaskA = null;
		cellMaskB = null;
		if (effects != null) {
			for (int i = 0; i < 35; i++) {
				if (effects[i] != null && i != 1 && i != 2) {
					effects[i].release();
					effects[i] = null;
				}
				if (i == 1 || i == 2) {
					effects[i] = null;
				}
			}
		}
		frameLoaded = null;
		frameUsed = null;
		frameCounts = null;
	}

	// Hits actors of types 44, 45 and 49 whose tiles overlap this actor's near tiles
	private void damageOverlapping(int damage) {
		for (Actor p = player; p != null; p = p.nextUnit) {
			if (p.type == 44 && p.state != 4 && p.health > 0 && p.cooldown4 <= 0
					&& rectsOverlap(getNearTiles(), p.getFrontTiles())) {
				// The 2000 cooldown keeps the same target from being hit again on later passes
				// until it runs down to 0 or below.
				p.cooldown4 = 2000;
				p.active = false;
				Game.queueDraw(3, 10, false);
				p.spawn(damage);
				// 3 when this actor is left of the target. Equal positions give 2.
				p.animIndex = posX - p.posX < 0 ? 3 : 2;
			} else if (p.type == 45 && p.state != 34 && p.health > 0 && p.cooldown4 <= 0
					&& rectsOverlap(getNearTiles(), p.getFrontTiles()) && p.isCollidable()
					&& p.state != 21) {
				p.cooldown4 = 2000;
				p.active = false;
				p.health -= damage;
				p.animIndex = posX - p.posX < 0 ? 3 : 2;
				p.finishGrab();
				if (p.health <= 0) {
					p.setState(22);
				} else {
					p.setState(34);
				}
			} else if (p.type == 49 && p.state != 16 && p.health > 0 && p.cooldown4 <= 0
					&& rectsOverlap(getNearTiles(), p.getFrontTiles())) {
				p.cooldown4 = 2000;
				p.active = false;
				// The cooldown is already spent here, so a type 49 hit outside states 20 and 21
				// deals no damage but still blocks hits for the cooldown.
				if (p.state == 20 || p.state == 21) {
					p.health -= damage;
					p.animIndex = posX - p.posX < 0 ? 3 : 2;
					p.setMinotaurState(16);
					Game.queueDraw(1, 10, false);
					p.accelX = 0;
				}
			}
		}
	}

	// params[6] selects between the two animation variants of params[0] == 0
	private void setSeekAction(int action) {
		switch(action) {
		case 1:
			switch(params[0]) {
			case 0:
				if (params[6] == 0) {
					animator.setAnimation(32, -1);
				} else {
					animator.setAnimation(33, -1);
				}
				break;

			case 1:
				animator.setAnimation(34, -1);
				break;

			default:
				break;
			}
			break;

		case 3:
			switch(params[0]) {
			case 0:
				if (params[6] == 0) {
					animator.setAnimation(33, -1);
				} else {
					animator.setAnimation(32, -1);
				}
				break;

			case 1:
				animator.setAnimation(35, -1);
				break;

			default:
				break;
			}
			break;

		case 4:
			switch(params[0]) {
			case 0:
				if (params[6] == 0) {
					animator.setAnimation(30, 1);
					Game.queueDraw(2, 12, false);
					Game.attachEffect(this, 30);
				} else {
					animator.setAnimation(31, 1);
					Game.attachEffect(this, 31);
				}
				break;

			case 1:
				animator.setAnimation(35, -1);
				stateTimer2 = 100;
				break;

			case 2:
				animator.setAnimation(22, -1);
				stateTimer2 = 100;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		this.state = action;
	}

	private int[] getCenterTiles() {
		// The + binds tighter than >>, so adding 128 rounds to the nearest whole unit: 4736 (18.5)
		// gives 19, not 18.
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 3);
	}

	private void setTargetAction(int action) {
		int target = -1;
		boolean hasEffect = false;

		switch(action) {
		case 0:
			switch(params[13]) {
			case 0:
				target = params[0];
				break;

			case 1:
				target = params[10];
				break;

			case 2:
				target = params[11];
				break;

			default:
				break;
			}
			break;

		case 1:
			target = params[6];
			Game.attachEffect(this, target);
			hasEffect = true;
			break;

		case 2:
			// Choose by which side the player is on
			if (Game.player.posX > this.posX) {
				target = params[7];
			} else {
				target = params[8];
			}
			Game.attachEffect(this, target);
			hasEffect = true;
			break;

		case 3:
			target = params[9];
			break;

		default:
			break;
		}

		// state is set even when no animation is chosen. An unknown action or params[13] outside
		// 0..2 leaves target at -1.
		this.state = action;
		if (target != -1) {
			// Actions that attach an effect play with count 1, and the others with -1.
			playAnimation(target, hasEffect ? 1 : -1);
		}
	}

	private int[] getFrontTiles() {
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 1);
	}

	private void applyMoveStep(int params1) {
		int dir = this.params[1];
		int speed = this.params[2];
		int duration = this.params[3];

		// Speed doubles only when params[10] and params[11] are both non-negative. Mode 1 always
		// forces speed 1, and a zero duration becomes 5.
		if (params1 == 2 && this.params[10] >= 0 && this.params[11] >= 0) {
			speed <<= 1;
		} else if (params1 == 1) {
			if (duration == 0) {
				speed = 1;
				duration = 5;
			} else {
				speed = 1;
			}
		}

		// Directions 0 and 1 are swapped
		switch(dir) {
		case 0:
			dir = 1;
			break;

		case 1:
			dir = 0;
			break;

		case 2:
			dir = 2;
			break;

		default:
			break;
		}

		drawTrail(this, dir, speed, duration);
	}

	private int[] getNearTiles() {
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 0);
	}

	private int[] getFarTiles() {
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 2);
	}

	static void updateAll() {
		for (int i = 0; i < 7; i++) {
			for (Actor a = actorLists[i]; a != null; a = a.next) {
				a.initByType();
			}
		}
	}

	// Switches to a new tier, resetting counters and selecting its table
	private void setMode(int mode) {
		// Repeating the current tier changes nothing. Counters reset only on a real change.
		if (currentTier != mode) {
			currentTier = mode;
			lastPhase = -1;
			params[5] = 0;
			lastAnimId = -1;
			frameIndex2 = 0;
			alertTimer = 0;
			cooldown2 = 0;
			stateTimer2 = 0;
			cooldownTimer2 = 0;
			stepCount = 0;
			done = false;
			hidden = false;
			clearCounter();
			switch(currentTier) {
			case 0:
				activeTable = null;
				setAction2(-1);
				break;

			case 10:
				activeTable = dropTableA;
				setAction2(106);
				break;

			case 11:
				activeTable = dropTableB;
				// 48640 is 190 whole units at 8 fractional bits.
				moveTo(posX, posY + 48640, 107);
				break;

			case 12:
				activeTable = dropTableC;
				setAction2(108);
				break;

			case 13:
				activeTable = dropTableD;
				moveTo(posX, posY + 48640, 107);
				break;

			// Any other tier resets the counters but keeps the previous activeTable.
			default:
				break;
			}
		}
	}

    /*
 * Actor of every kind, with shared static state for the whole actor pass. Behaviour is chosen by
 * type. Setting type to -1 marks an actor for removal, and the actor is unlinked when case -1 next
 * runs for it. Pixel values are shifted left by 8 before they meet positions, so 25600 is 100 px
 * and 51200 is 200 px.
 */

    private static int[] sharedFrames;
    private static int[] sharedOffsets;
    private static int[] animFramesC;
    static int chaseTimer;
    public static int focusX = 0;
    private static int cueIndex;
    private static int sharedTimer;
    private static boolean isTutorial;
    private static Animator bannerSprite;
    /**
     * Cleared at the start of each unpaused pass and set when any actor's handleKey returns true
     * for Game.lastAction.
     */
    static boolean isGameOver;
    static boolean isLocked;
    /**
     * Once set, this stays set for the rest of this method and forces isLocked true on later
     * passes.
     */
    private static boolean lockLatched;
    static int frameDelta;
    private static boolean canMoveFlag = false;
    static boolean active2 = false;
    /**
     * Counted down once per updateActors call, paused or not, and never below zero.
     */
    static int spawnCount = 0;
    static int nextId = 1;
    // The head of the chain through nextUnit (the visible actors, sorted; the damage and collision
    // scans walk it) is `player` (buildVisibleList).
    public static int[] counters = new int[4];
    static Actor cinematicOwner = null;
    static boolean worldFrozen = false;
    public static boolean criticalEnabled = false;
    private static int attackRange3;
    private static int activeIndex;
    private static int[][] gridCells;
    private static Animator[] animSprites;
    private static int routeIndex;
    private static int dropSpeedMax;
    /**
     * Holds the animator frame index from the last root-motion step. A lower index means the
     * animation restarted.
     */
    private int angle;
    /**
     * The three fields below hold the root-motion offset last added to posX and posY, in whole
     * pixels.
     */
    private int savedFrame;
    private int animFrame;
    private int animCount;
    boolean frozen;
    int variant;
    private int tickCount;
    private int deathEventId;
    boolean animating = false;
    boolean marked;
    public int[] bounds = new int[4];
    boolean isGrounded;
    private int aiTimer;
    private int cooldown3;
    private int hitDirection = -1;
    int depthOffset = 0;
    Actor spawner = null;
    /**
     * -1 until a falling drop first runs. From then on it holds the drop's spawn posY, used as its
     * landing line.
     */
    private int alertNearby = -1;
    int effectKind = -1;
    private int phase = 0;
    private boolean aggroed = false;
    /**
     * Every entry is reset to false at the start of each update of this actor.
     */
    private boolean[] cachedValid = null;
    /**
     * Looked up only while null, so a target once found is kept for good.
     */
    private Actor cachedTarget = null;
    private Actor followedActor = null;
    private int attackTimer2 = 0;
    private Actor mount = null;
    /**
     * Latch so a type 48 shot fires only once per attack animation.
     */
    private boolean hasAttacked = false;
    private int[][][] slotTable = null;
    private Animator overlayAnimator = null;

    /**
     * Advances one frame. When not paused, it updates every actor in lists 0 to 6 except 4 and
     * dispatches on type. After that, camera, particles, effects, popups, timers and sounds always
     * run, even while paused.
     */
    static void updateActors() {
        // Cleared on every call, including paused ones.
        Game.focusedActor = null;
        if (!paused) {
            isGameOver = false;
            isLocked = false;
            // List 4 is skipped on purpose of this loop's index test; its actors get no update
            // here.
            for (int listIndex = 0; listIndex < 7; listIndex++) {
                if (listIndex != 4) {
                    Actor nextActor;
                    // The successor is read before the body runs, because the body may unlink this
                    // actor.
                    for (Actor actor = actorLists[listIndex]; actor != null; actor = nextActor) {
                        nextActor = actor.next;
                        // Per-frame validity flags start false on every update.
                        if (actor.cachedValid != null) {
                            for (int i = 0; i < actor.cachedValid.length; i++) {
                                actor.cachedValid[i] = false;
                                actor.isGrounded = false;
                            }
                        }
                        // Leaving this block with "break update" skips finishUpdate. A plain
                        // break, or "break dispatch", out of the type switch still reaches
                        // finishUpdate. Cases -11, -8, 26 and 28, and effect kind 29, leave with
                        // break update.
                        update: {
                            // An actor flagged as a projectile is unlinked as soon as it is off
                            // screen, unless its type is -3.
                            if (actor.type != -10 && actor.type == -3 || !actor.isProjectile || actor.isOnScreen()) {
                                // Types 49, 24, 51, 44 and -5 run their logic even off screen. Any
                                // other type off screen gets only finishUpdate.
                                if (actor.type == 49 || actor.type == 24 || actor.type == 51 || actor.type == 44 || actor.type == -5 || actor.isOnScreen()) {
                                    // While the world is frozen, or the player is in state 72,
                                    // dangerous actors run no logic and no finishUpdate. Only
                                    // aggroed ones keep animating.
                                    if (worldFrozen && actor.isDangerous() || Game.player.state == 72 && actor.isDangerous()) {
                                        if (actor.aggroed) {
                                            actor.animator.update(Game.frameDelta);
                                        }
                                    } else {
                                        // Case 43 breaks out through this label to leave the whole
                                        // type switch while still running finishUpdate.
                                        dispatch: switch (actor.type) {
                                            case -12:
                                                if (!actor.dead) {
                                                    if (!actor.locked) {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                    actor.updateChase();
                                                }
                                                break;
                                            case -11:
                                                if (!actor.removed) {
                                                    if (Game.creditsDirty) {
                                                        // Rewrapped only when the text changed: 770 px wide,
                                                        // with a height limit large enough never to cut
                                                        // lines.
                                                        Game.creditsLines = Game.sprites[2].wrapText(Game.creditsText, 770, 999999);
                                                        Game.creditsDirty = false;
                                                    }
                                                    // Scroll speed scales with frameDelta. For example,
                                                    // frameDelta 40 gives 40 * 7680 >> 10 = 300 fixed
                                                    // units, about 1.17 px upward.
                                                    actor.posY -= frameDelta * 7680 >> 10;
                                                    // Ends once posY is above minus the block height.
                                                    // For example, lineHeight 20 with creditsLines[0] of
                                                    // 30 ends below -(600 << 8) = -153600. Leaving then
                                                    // restores Game.previousState.
                                                    if (actor.posY < -(Game.lineHeight * Game.creditsLines[0] << 8)) {
                                                        actor.unlink();
                                                        Game.setState(Game.previousState);
                                                    }
                                                }
                                                break update;
                                            case -10:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateMovement();
                                                }
                                                break;
                                            case -9:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                // The banner animates while activeIndex is set and
                                                // the banner is unfinished. After that, activeIndex
                                                // drops to -1.
                                                if (activeIndex >= 0 && !bannerSprite.isFinished()) {
                                                    bannerSprite.update(Game.frameDelta);
                                                } else {
                                                    activeIndex = -1;
                                                }
                                                // Only with params[4] == 3 does it track the touch
                                                // point. Otherwise the target is parked at
                                                // -200,-200, outside the 800 by 480 view.
                                                if (actor.params[4] == 3) {
                                                    updateMovement(actor, Game.touchX[0], Game.touchY[0]);
                                                    break;
                                                }
                                                updateMovement(actor, -200, -200);
                                                break;
                                            case -8:
                                                if (!actor.removed) {
                                                    actor.animator.update(Game.frameDelta);
                                                    boolean finished = actor.animator.isFinished();
                                                    switch (actor.state) {
                                                        case 0:
                                                            {
                                                                // Shift binds looser than +, so this is (originX +
                                                                // 400) << 8. The target (400, 240) is the middle of
                                                                // an 800 by 480 view.
                                                                int targetX = Animator.getLayerX(1) + 400 << 8;
                                                                int targetY = Animator.getLayerY(1) + 240 << 8;
                                                                actor.moveTowards(targetX, targetY, 51200);
                                                                // State 6 begins only after exact arrival on both
                                                                // axes.
                                                                if (Game.abs(targetX - actor.posX) == 0 && Game.abs(targetY - actor.posY) == 0) {
                                                                    actor.setState5(6);
                                                                }
                                                                break;
                                                            }
                                                        case 1:
                                                            // In mode 1 the sweep strikes only the player, for
                                                            // 10 damage, on every frame its far box overlaps the
                                                            // player's near box.
                                                            if (mode == 1) {
                                                                int[] box = actor.getFarTiles();
                                                                if (isPositiveBox(box) && rectsOverlap(box, player.getNearTiles())) {
                                                                    activeSlot = -1;
                                                                    player.takeHit(0, 10, 0);
                                                                    player.aggroed = true;
                                                                    Game.playEffect(4);
                                                                    if (isTutorial) {
                                                                        Game.showHint(1, 26, false);
                                                                        isTutorial = false;
                                                                    }
                                                                }
                                                            }
                                                            if (finished) {
                                                                // After a mode 1 strike, the sweep goes on to state
                                                                // 4 while findNearestTarget returns a unit, and
                                                                // leaves through state 3 otherwise.
                                                                if (mode == 1) {
                                                                    player.knockedBack = true;
                                                                    if (findNearestTarget() == null) {
                                                                        actor.setState5(3);
                                                                    } else {
                                                                        actor.setState5(4);
                                                                    }
                                                                } else {
                                                                    // Outside mode 1, every dangerous unit in the area
                                                                    // below takes 10 damage, is knocked back and
                                                                    // aggroed, and the sweep leaves.
                                                                    Actor unit = player;
                                                                    // visible area plus a margin below it
                                                                    int right = Animator.getLayerX(1) + Game.viewWidth << 8;
                                                                    int left = Animator.getLayerX(1) << 8;
                                                                    int top = Animator.getLayerY(1) << 8;
                                                                    int bottom = Animator.getLayerY(1) + Game.viewHeight + 140 << 8;
                                                                    int hitAny = 0;
                                                                    for (; unit != null; unit = unit.nextUnit) {
                                                                        // 17920 is 70 px. Units may stand up to 70 px past
                                                                        // the left or right view edge and still be hit.
                                                                        if (unit.isDangerous() && unit.posX + 17920 >= left
                                                                                && unit.posX - 17920 < right && unit.posY > top
                                                                                && unit.posY < bottom) {
                                                                            unit.takeHit(0, 10, 0);
                                                                            unit.knockedBack = true;
                                                                            unit.aggroed = true;
                                                                            hitAny = 1;
                                                                        }
                                                                    }
                                                                    if (hitAny != 0) {
                                                                        Game.showHint(1, 26, false);
                                                                    }
                                                                    Game.playEffect(4);
                                                                    actor.setState5(3);
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            if (finished) {
                                                                actor.setState5(1);
                                                            }
                                                            break;
                                                        case 3:
                                                            // Exit target is 1600 px right of the view origin,
                                                            // two view widths, approached at 200 px per step.
                                                            actor.moveTowards(Animator.getLayerX(1) + 1600 << 8, Animator.getLayerY(1) + 240 << 8, 51200);
                                                            break;
                                                        case 4:
                                                            if (finished) {
                                                                actor.setState5(2);
                                                            }
                                                            break;
                                                        case 5:
                                                            if (finished) {
                                                                actor.setState5(3);
                                                            }
                                                            break;
                                                        // Entry chain: 0 reaches the centre, then 6. From 6
                                                        // it goes to 3 with no target, to 4 in mode 1, or to
                                                        // 1 after aggroing all units in range. In mode 1, 4
                                                        // leads to 2, then to 1.
                                                        case 6:
                                                            if (finished) {
                                                                if (findNearestTarget() == null) {
                                                                    actor.setState5(3);
                                                                } else if (mode == 1) {
                                                                    actor.setState5(4);
                                                                } else {
                                                                    int right = Animator.getLayerX(1) + Game.viewWidth << 8;
                                                                    int left = Animator.getLayerX(1) << 8;
                                                                    int top = Animator.getLayerY(1) << 8;
                                                                    int bottom = Animator.getLayerY(1) + Game.viewHeight + 140 << 8;
                                                                    for (Actor unit = player; unit != null; unit = unit.nextUnit) {
                                                                        if (unit.isDangerous() && unit.posX + 17920 >= left
                                                                                && unit.posX - 17920 < right && unit.posY > top
                                                                                && unit.posY < bottom) {
                                                                            unit.aggroed = true;
                                                                            // Each dangerous type reacts with its own state.
                                                                            // Other dangerous types are only aggroed.
                                                                            if (unit.type == 45) {
                                                                                unit.setState(9);
                                                                            } else if (unit.type == 49) {
                                                                                unit.setMinotaurState(15);
                                                                                // The minotaur keeps its timer only when params[14]
                                                                                // is 1.
                                                                                if (unit.params[14] != 1) {
                                                                                    unit.stateTimer2 = 0;
                                                                                }
                                                                            } else if (unit.type == 50) {
                                                                                unit.applyAction(16);
                                                                                unit.stateTimer2 = 0;
                                                                            } else if (unit.type == 51) {
                                                                                unit.setAction2(120);
                                                                            }
                                                                        }
                                                                    }
                                                                    actor.setState5(1);
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                break update;
                                            case -7:
                                                if (!actor.locked) {
                                                    // params[0] == 0 pins the sprite to frame params[1]
                                                    // instead of animating.
                                                    if (actor.params[0] == 0) {
                                                        actor.animator.setFrame(actor.params[1]);
                                                    } else {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateControl();
                                                }
                                                break;
                                            case -5:
                                                if (!actor.locked) {
                                                    // State 1 pins frame params[8].
                                                    if (actor.state == 1) {
                                                        actor.animator.setFrame(actor.params[8]);
                                                    } else {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                }
                                                // Pickups act only in game state 0.
                                                if (!actor.removed && !actor.dead && Game.gameState == 0) {
                                                    actor.updateBehavior();
                                                }
                                                break;
                                            case -4:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                // Rides cinematicOwner, heightOffset above it. It
                                                // goes inert (removed, dead, locked) when its
                                                // animation ends.
                                                if (cinematicOwner != null) {
                                                    actor.posX = cinematicOwner.posX;
                                                    actor.posY = cinematicOwner.posY - actor.heightOffset;
                                                }
                                                if (actor.animator.isFinished()) {
                                                    actor.removed = true;
                                                    actor.dead = true;
                                                    actor.locked = true;
                                                }
                                                break;
                                            case -3:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                actor.updateFollow();
                                                break;
                                            // Type -1 is the removal marker. Cases below set it,
                                            // and the actor leaves its list here, still getting
                                            // finishUpdate on that frame.
                                            case -1:
                                                actor.unlink();
                                                break;
                                            case 7:
                                                // Zones of kind 6, 7 or 8, and zones without flag
                                                // 0x1000, do nothing here.
                                                if (!actor.removed && actor.params[0] != 6 && actor.params[0] != 7 && actor.params[0] != 8
                                                        && (actor.flags & 0x1000) != 0) {
                                                    int targetX = 0;
                                                    int targetY = 0;
                                                    // The lookup runs only while followedActor is null.
                                                    // A found actor is kept, and a missing one is looked
                                                    // up again each frame.
                                                    if (actor.followedActor == null && actor.params[13] > 0) {
                                                        actor.followedActor = findByUniqueId(actor.params[13], 1);
                                                    }
                                                    Actor followed = actor.followedActor;
                                                    if (followed != null) {
                                                        // params[1] and params[2] are the zone width and
                                                        // height in pixels. Halving and then shifting gives
                                                        // the fixed-point half extent; for example, width 64
                                                        // gives 32 << 8 = 8192.
                                                        actor.posX = followed.posX - (actor.params[1] >> 1 << 8);
                                                        actor.posY = followed.posY - (actor.params[2] >> 1 << 8);
                                                        if (actor.params[11] > 0) {
                                                            Actor linked = actor.getLinkedActor();
                                                            // shapePoints holds x,y pairs. Every pair is shifted by
                                                            // the gap between the new posX, posY and the first
                                                            // pair, so the first vertex lands on the zone
                                                            // position.
                                                            int dx = actor.posX - linked.shapePoints[0];
                                                            int dy = actor.posY - linked.shapePoints[1];
                                                            int length = linked.shapePoints.length;
                                                            for (int k = 0; k < length; k += 2) {
                                                                linked.shapePoints[k] = linked.shapePoints[k] + dx;
                                                                linked.shapePoints[k + 1] = linked.shapePoints[k + 1] + dy;
                                                            }
                                                        } else {
                                                            // bounds is {left, top, right, bottom} in fixed
                                                            // point, centred on the followed actor.
                                                            actor.bounds[0] = followed.posX - (actor.params[1] >> 1 << 8);
                                                            actor.bounds[1] = followed.posY - (actor.params[2] >> 1 << 8);
                                                            actor.bounds[2] = followed.posX + (actor.params[1] >> 1 << 8);
                                                            actor.bounds[3] = followed.posY + (actor.params[2] >> 1 << 8);
                                                        }
                                                    }
                                                    // params[4] > 0 names the target by id. Otherwise
                                                    // the player is the target.
                                                    if (actor.params[4] > 0) {
                                                        if (actor.cachedTarget == null) {
                                                            actor.cachedTarget = findAnyById(actor.params[4]);
                                                        }
                                                        Actor target = actor.cachedTarget;
                                                        if (target != null) {
                                                            targetX = target.posX;
                                                            targetY = target.posY;
                                                            // With params[12] == 1, a target above the ground
                                                            // (heightOffset > 0) is ignored this frame and the
                                                            // zone flags stay as they are.
                                                            if (actor.params[12] == 1 && target.heightOffset > 0) {
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        targetX = Game.player.posX;
                                                        targetY = Game.player.posY;
                                                        if (actor.params[12] == 1 && Game.player.heightOffset > 0) {
                                                            break;
                                                        }
                                                    }
                                                    if (actor.params[11] > 0) {
                                                        Actor linked = actor.getLinkedActor();
                                                        // A linked zone needs the target inside both the
                                                        // rectangle boundingBox and the polygon shapePoints. Leaving
                                                        // either clears 0x4000.
                                                        if (!pointInRect(targetX, targetY, linked.boundingBox) || !isPointInPolygon(targetX, targetY, linked.shapePoints)) {
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                        if (actor.params[12] == 1 && Game.player.heightOffset > 0) {
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                    } else if (targetX < actor.bounds[0] || targetX > actor.bounds[2] || targetY < actor.bounds[1]
                                                            || targetY > actor.bounds[3]) {
                                                        // Target outside bounds. For kinds 2 and 19 to 22,
                                                        // this runs script params[9] (when non-zero) with
                                                        // event 21 and clears canMoveFlag in level phase 0
                                                        // or 1. Other kinds only drop 0x4000.
                                                        switch (actor.params[0]) {
                                                            case 2:
                                                            case 19:
                                                            case 20:
                                                            case 21:
                                                            case 22:
                                                                if (actor.params[9] != 0) {
                                                                    Game.setActorPosition(actor.params[9], 21, -1, -1);
                                                                }
                                                                if (Game.levelPhase != 0 && Game.levelPhase != 1) {
                                                                    break;
                                                                }
                                                                canMoveFlag = false;
                                                                break;
                                                            default:
                                                                if ((actor.flags & 0x4000) != 0) {
                                                                    actor.flags &= ~0x4000;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    // Activation is withheld in game states 1 and 2. A
                                                    // player-targeted zone also needs the player alive.
                                                    if (Game.gameState != 2 && Game.gameState != 1 && (actor.params[4] > 0 || Game.player.health > 0)) {
                                                        actor.processTrigger();
                                                    }
                                                }
                                                break;
                                            case 10:
                                                actor.updateFall();
                                                break;
                                            case 20:
                                                {
                                                    actor.applyVelocity();
                                                    break;
                                                }
                                            case 21:
                                                {
                                                    if (!actor.locked) {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                    // Effect 1 on animation 7 is pinned 1 px (256) above
                                                    // the player.
                                                    if (actor.effectKind == 1 && actor.animIndex == 7) {
                                                        actor.posX = Game.player.posX;
                                                        actor.posY = Game.player.posY - 256;
                                                    }
                                                    if (actor.effectKind == 29) {
                                                        // Effect 29 sits at screen x 800 during animator
                                                        // phase 2 and at 0 otherwise, and skips
                                                        // finishUpdate.
                                                        if (actor.animator.getFrame() == 2) {
                                                            actor.screenX = 800;
                                                            actor.screenY = 0;
                                                        } else {
                                                            actor.screenX = 0;
                                                            actor.screenY = 0;
                                                        }
                                                        actor.updateScreenPosition();
                                                        break update;
                                                    }
                                                    if (actor.animator.isFinished()) {
                                                        // Finished animations are chained: effect 30 goes
                                                        // from 1 to 2, and effect 10 goes from 5 to 6.
                                                        if (actor.effectKind == 30 && actor.animator.getAnimation() == 1) {
                                                            actor.animator.setAnimation(2, -1);
                                                        } else if (actor.effectKind == 10 && actor.animator.getAnimation() == 5) {
                                                            actor.animator.setAnimation(6, -1);
                                                        }
                                                    }
                                                    // params[1] == -1 marks a one-shot effect, removed
                                                    // once its animation ends.
                                                    if (!actor.removed && actor.params[1] == -1 && actor.animator.isFinished()) {
                                                        actor.type = -1;
                                                    }
                                                    // params[1] drives the drop: 0 falling via
                                                    // startFall, 1 waiting above the view, 2 dropping, 3
                                                    // landed, 4 thrown.
                                                    if (actor.params[1] == 0) {
                                                        actor.damageOverlapping(10);
                                                    }
                                                    if (!actor.removed && !worldFrozen) {
                                                        switch (actor.params[1]) {
                                                            case 1:
                                                                {
                                                                    // The first position seen becomes the landing line.
                                                                    if (actor.alertNearby == -1) {
                                                                        actor.alertNearby = actor.posY;
                                                                    }
                                                                    int ready;
                                                                    // ready ends up 0, holding this drop in place, only
                                                                    // when three things hold. The player is frozen
                                                                    // within 280 px (71680) horizontally. This drop's
                                                                    // cooldown is at least 1500. The scan finds other
                                                                    // waiting drops near the player with cooldown under
                                                                    // 1500.
                                                                    decide: {
                                                                        if (Game.player.frozen && Game.abs(actor.posX - Game.player.posX) <= 71680
                                                                                && actor.cooldown >= 1500) {
                                                                            Actor other = player;
                                                                            int count = 0;
                                                                            while (other != null) {
                                                                                if (other != actor && other.type == 21 && !other.removed
                                                                                        && other.params[1] == 1 && other.cooldown < 1500
                                                                                        && Game.abs(other.posX - Game.player.posX) <= 71680) {
                                                                                    if (++count >= 2) {
                                                                                        ready = 0;
                                                                                        break decide;
                                                                                    }
                                                                                }
                                                                                other = other.nextUnit;
                                                                            }
                                                                        }
                                                                        ready = 1;
                                                                    }
                                                                    if (ready != 0) {
                                                                        // A negative cooldown rearms to 1000..2000 and
                                                                        // starts the drop. Until then, the drop stays parked
                                                                        // 20 to 40 px above the view top.
                                                                        if (actor.cooldown < 0) {
                                                                            actor.cooldown = Game.randomInRange(1000, 2000);
                                                                            actor.params[1] = 2;
                                                                            break;
                                                                        }
                                                                        actor.cooldown -= Game.frameDelta;
                                                                        actor.posY = Animator.getLayerY(1) - Game.randomInRange(20, 40) << 8;
                                                                    }
                                                                    break;
                                                                }
                                                            case 2:
                                                                {
                                                                    // Each update falls random(6, dropSpeedMax) pixels.
                                                                    // This is not scaled by frameDelta.
                                                                    actor.posY += Game.randomInRange(6, dropSpeedMax) << 8;
                                                                    // Drawn one layer in front of the player when the
                                                                    // landing line is below the player.
                                                                    actor.layer = actor.alertNearby > Game.player.posY ? Game.player.layer + 1 : Game.player.layer;
                                                                    Actor other = player;
                                                                    while (other != null) {
                                                                        // Unfrozen units of type 44 or 45 more than 24 px
                                                                        // (6144) from the landing line are passed over,
                                                                        // unless criticalEnabled is set.
                                                                        if ((other.type == 44 || other.type == 45) && !other.frozen
                                                                                && !criticalEnabled && Game.abs(other.posY - actor.alertNearby) > 6144) {
                                                                            other = other.nextUnit;
                                                                            continue;
                                                                        }
                                                                        // Only the first unit struck is hurt. Type 44 takes
                                                                        // 10 and goes to state 4, or to state 2 at zero
                                                                        // health. The drop then lands.
                                                                        if (other.type == 44 && other.state != 4 && other.state != 34
                                                                                && other.state != 35 && other.state != 36
                                                                                && other.health > 0 && rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                            other.active = false;
                                                                            other.setPlayerState(4);
                                                                            Game.queueDraw(3, 10, false);
                                                                            other.health -= 10;
                                                                            if (other.health <= 0) {
                                                                                other.setPlayerState(2);
                                                                            }
                                                                            if (Game.hintVisible) {
                                                                                Game.closeHint(0, false);
                                                                            }
                                                                            actor.params[1] = 3;
                                                                            actor.animator.setAnimation(1, 1);
                                                                            Game.playActorSound(actor, 1);
                                                                            break;
                                                                        }
                                                                        // Type 45 takes 20 and goes to state 6, or to state
                                                                        // 22 at zero health. Units already in states 6 or 38
                                                                        // to 40 are passed over.
                                                                        if (other.type != 45 || other.state == 6 || other.state == 38
                                                                                || other.state == 39 || other.state == 40
                                                                                || other.health <= 0 || !rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                            other = other.nextUnit;
                                                                            continue;
                                                                        }
                                                                        other.health -= 20;
                                                                        other.setState(6);
                                                                        if (other.health <= 0) {
                                                                            other.setState(22);
                                                                        }
                                                                        actor.params[1] = 3;
                                                                        actor.animator.setAnimation(1, 1);
                                                                        Game.playActorSound(actor, 1);
                                                                        break;
                                                                    }
                                                                    // Reaching the landing line also lands the drop,
                                                                    // snapping posY onto the line.
                                                                    if (actor.alertNearby <= actor.posY) {
                                                                        actor.posY = actor.alertNearby;
                                                                        actor.params[1] = 3;
                                                                        actor.animator.setAnimation(1, 1);
                                                                        Game.playActorSound(actor, 1);
                                                                    }
                                                                    break;
                                                                }
                                                            case 3:
                                                                // After the landing animation, params[2] == 1
                                                                // removes the drop. Otherwise it is parked above the
                                                                // view as dead while its cooldown runs down.
                                                                if (actor.animator.isFinished()) {
                                                                    if (actor.params[2] == 1) {
                                                                        actor.type = -1;
                                                                    } else {
                                                                        actor.posY = Animator.getLayerY(1) - Game.randomInRange(20, 40) << 8;
                                                                        actor.cooldown -= Game.frameDelta;
                                                                        actor.dead = true;
                                                                    }
                                                                }
                                                                // Once the cooldown is negative, the drop is rearmed
                                                                // as waiting, with cooldown 1500 and looping
                                                                // animation 0.
                                                                if (actor.cooldown < 0) {
                                                                    actor.params[1] = 1;
                                                                    actor.animator.setAnimation(0, -1);
                                                                    actor.cooldown = 1500;
                                                                    actor.dead = false;
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    // A thrown drop shatters on the first overlapping
                                                    // type 44 or 45 unit. It dies once it rises above
                                                    // the view top.
                                                    if (actor.params[1] == 4 && !actor.dead) {
                                                        for (Actor other = player; other != null; other = other.nextUnit) {
                                                            if (other.type == 44 && other.state != 4 && other.health > 0
                                                                    && rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                other.active = false;
                                                                other.takeDamage(10);
                                                                Game.queueDraw(10, 10, false);
                                                                actor.updateStateAnim();
                                                                break;
                                                            }
                                                            if (other.type == 45 && other.state != 6 && other.health > 0
                                                                    && rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                other.health = 0;
                                                                other.setState(22);
                                                                actor.updateStateAnim();
                                                                break;
                                                            }
                                                        }
                                                        int screenTop = Animator.getLayerY(1) << 8;
                                                        if (actor.posY < screenTop) {
                                                            actor.dead = true;
                                                        }
                                                    }
                                                    actor.applyVelocity();
                                                    break;
                                                }
                                            case 23:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateAiPhase();
                                                }
                                                break;
                                            case 24:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateState();
                                                }
                                                break;
                                            case 25:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateMovementState();
                                                }
                                                break;
                                            case 26:
                                                if (!actor.removed) {
                                                    actor.animator.update(Game.frameDelta);
                                                    switch (actor.state) {
                                                        case 1:
                                                            {
                                                                int top = actor.animator.getSprite().getFrameY(actor.animator.getSpriteFrame());
                                                                int bottom = actor.animator.getSprite().getFrameHeight(actor.animator.getSpriteFrame()) + top;
                                                                // params[2] == 1 moves down, anything else moves up,
                                                                // by params[3] px per update, not scaled by
                                                                // frameDelta.
                                                                actor.posY += (actor.params[2] == 1 ? actor.params[3] : -actor.params[3]) << 8;
                                                                // wrap around the screen edges
                                                                if (actor.screenY + bottom < 0) {
                                                                    actor.posY = Animator.getLayerY(1) + 480 - top << 8;
                                                                } else if (actor.screenY - top > 480) {
                                                                    actor.posY = Animator.getLayerY(1) + bottom << 8;
                                                                }
                                                                int left = actor.animator.getSprite().getFrameX(actor.animator.getSpriteFrame());
                                                                int right = actor.animator.getSprite().getFrameWidth(actor.animator.getSpriteFrame()) + left;
                                                                if (actor.screenX + left > 800) {
                                                                    actor.posX = Animator.getLayerX(1) + right << 8;
                                                                    break;
                                                                }
                                                                if (actor.screenX - left < 0) {
                                                                    actor.posX = Animator.getLayerX(1) + 800 - left << 8;
                                                                }
                                                                break;
                                                            }
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                break update;
                                            case 27:
                                                if (!actor.dead) {
                                                    if (!actor.locked) {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                    actor.updateGridCell();
                                                }
                                                break;
                                            case 28:
                                                if (!actor.removed) {
                                                    switch (actor.state) {
                                                        case 0:
                                                            {
                                                                int allDone = 1;
                                                                // gridCells[slot] holds {x, y, status}, with status
                                                                // 0 not started, 1 running, 2 finished. Status of
                                                                // started slots is refreshed from the sprite each
                                                                // frame.
                                                                for (int slot = 0; slot < 3; slot++) {
                                                                    if (gridCells[slot][2] != 0) {
                                                                        gridCells[slot][2] = animSprites[slot].isFinished() ? 2 : 1;
                                                                    }
                                                                    if (gridCells[slot][2] == 1) {
                                                                        animSprites[slot].update(Game.frameDelta);
                                                                        // Only the slot at routeIndex counts cooldown3 down.
                                                                        // When it runs out, the next slot starts, so the
                                                                        // three sprites start 500 to 800 apart.
                                                                        if (slot == routeIndex) {
                                                                            actor.cooldown3 -= Game.frameDelta;
                                                                            if (actor.cooldown3 <= 0 && slot + 1 < 3) {
                                                                                routeIndex = slot + 1;
                                                                                gridCells[slot + 1][2] = 1;
                                                                                actor.cooldown3 = Game.randomInRange(500, 800);
                                                                            }
                                                                        }
                                                                    }
                                                                    if (allDone != 0 && gridCells[slot][2] == 1) {
                                                                        allDone = 0;
                                                                    }
                                                                }
                                                                // When no slot is running (not started counts as
                                                                // idle), mode 1 begins and lasts params[0].
                                                                if (allDone != 0) {
                                                                    actor.applyMode(1);
                                                                    actor.stateTimer2 = actor.params[0];
                                                                }
                                                                break;
                                                            }
                                                        case 1:
                                                            actor.stateTimer2 -= Game.frameDelta;
                                                            if (actor.stateTimer2 <= 0) {
                                                                actor.applyMode(0);
                                                                routeIndex = 0;
                                                                actor.cooldown3 = Game.randomInRange(500, 800);
                                                                // Restart: each slot gets a random x across the 800
                                                                // px view and a y just above the top, with only slot
                                                                // 0 running.
                                                                for (int slot = 0; slot < 3; slot++) {
                                                                    if (animSprites[slot] != null) {
                                                                        animSprites[slot].setAnimation(actor.animIndex, 1);
                                                                        int top = animSprites[slot].getSprite().getFrameY(animSprites[slot].getSpriteFrame());
                                                                        gridCells[slot][0] = Animator.getLayerX(1) + Game.randomInRange(0, 800) << 8;
                                                                        gridCells[slot][1] = Animator.getLayerY(1) - top << 8;
                                                                        if (slot == 0) {
                                                                            gridCells[slot][2] = 1;
                                                                        } else {
                                                                            gridCells[slot][2] = 0;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                break update;
                                            case 29:
                                                if (!actor.locked && !actor.dead) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateEntrance();
                                                }
                                                break;
                                            case 41:
                                                if (!actor.removed) {
                                                    actor.updateSpawner();
                                                }
                                                break;
                                            case 42:
                                                if (!actor.removed) {
                                                    actor.updateWaves();
                                                }
                                                break;
                                            case 43:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    // A grabbed NPC: while the type 45 owner is in state
                                                    // 43, contact and damage are checked before any
                                                    // state logic.
                                                    if (actor.owner != null && actor.owner.type == 45) {
                                                        if (actor.owner.state == 43) {
                                                            int touched = 0;
                                                            // While the player's near box meets the owner's far
                                                            // box during an active attack, the player takes
                                                            // owner.params[23] damage.
                                                            if (actor.owner != null && rectsOverlap(Game.player.getNearTiles(), actor.owner.getFarTiles()) && actor.owner.isDangerous()) {
                                                                actor.spawn(actor.owner.params[23]);
                                                            }
                                                            // A hit also needs some key input (lastKey not -1).
                                                            if (rectsOverlap(actor.getNearTiles(), actor.owner.getFarTiles()) && Game.lastAction != -1) {
                                                                // aiTimer spaces hits 500 apart. Each hit costs 35
                                                                // health and records the side: hitDirection 1 when
                                                                // this actor is right of the owner.
                                                                if (actor.aiTimer <= 0) {
                                                                    actor.health -= 35;
                                                                    actor.hitDirection = actor.posX - actor.owner.posX > 0 ? 1 : 0;
                                                                    if (8 == actor.params[4]) {
                                                                        actor.enterState(11);
                                                                    }
                                                                    new StringBuffer().append("hurt NPC:").append(actor.health);
                                                                    if (actor.health < 0) {
                                                                        actor.enterState(8);
                                                                    }
                                                                    actor.aiTimer = 500;
                                                                }
                                                                touched = 1;
                                                            }
                                                            // A touching frame skips the state logic entirely.
                                                            if (touched != 0) {
                                                                break;
                                                            }
                                                        }
                                                        // In state 12, touching the owner's near box puts
                                                        // the owner in state 46, unless the world is frozen,
                                                        // and skips state logic.
                                                        if (actor.state == 12 && rectsOverlap(actor.owner.getNearTiles(), actor.getFarTiles())) {
                                                            if (!worldFrozen) {
                                                                actor.owner.setState(46);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                    boolean finished = actor.animator.isFinished();
                                                    actor.aiTimer -= Game.frameDelta;
                                                    switch (actor.state) {
                                                        case 0:
                                                            // Kinds 3 and 4 fetch the owner by id params[0]. A
                                                            // type 45 owner is set to state 43 and linked
                                                            // through mount, the two face each other, and this
                                                            // actor enters state 1. If no owner is found, it
                                                            // retries next frame. With an owner already set, it
                                                            // goes to state 2.
                                                            switch (actor.params[4]) {
                                                                case 3:
                                                                case 4:
                                                                    if (actor.owner == null) {
                                                                        actor.owner = findAnyById(actor.params[0]);
                                                                        if (actor.owner != null && actor.owner.type == 45) {
                                                                            actor.owner.facing = actor.owner.posX < actor.posX ? 1 : 0;
                                                                            actor.owner.setState(43);
                                                                            actor.owner.mount = actor;
                                                                            actor.facing = actor.owner.posX < actor.posX ? 0 : 1;
                                                                            break;
                                                                        }
                                                                        break dispatch;
                                                                    }
                                                                    if (actor.params[4] != 3 && actor.params[4] != 4) {
                                                                        break dispatch;
                                                                    }
                                                                    actor.enterState(2);
                                                                    break dispatch;
                                                                // Kind 8 only links on the first frame. It enters
                                                                // state 1 on a later frame, once the owner is set.
                                                                case 8:
                                                                    if (actor.owner == null) {
                                                                        actor.owner = findAnyById(actor.params[0]);
                                                                        if (actor.owner != null && actor.owner.type == 45) {
                                                                            actor.owner.facing = actor.owner.posX < actor.posX ? 1 : 0;
                                                                            actor.owner.setState(43);
                                                                            actor.owner.mount = actor;
                                                                            actor.facing = actor.owner.posX < actor.posX ? 0 : 1;
                                                                        }
                                                                        break dispatch;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break dispatch;
                                                            }
                                                            actor.enterState(1);
                                                            break dispatch;
                                                        case 1:
                                                            // The owner clearing its mount releases this actor
                                                            // into state 2.
                                                            if (actor.owner != null && actor.owner.mount == null) {
                                                                actor.enterState(2);
                                                            }
                                                            // Kind 8 enters state 12 every 3000 of frameDelta
                                                            // time.
                                                            if (8 == actor.params[4]) {
                                                                actor.attackTimer2 -= Game.frameDelta;
                                                                if (actor.attackTimer2 < 0) {
                                                                    actor.attackTimer2 = 3000;
                                                                    actor.enterState(12);
                                                                }
                                                            }
                                                            break dispatch;
                                                        case 2:
                                                            if (actor.owner != null && actor.owner.type == -1 || 8 == actor.params[4]) {
                                                                actor.owner.mount = null;
                                                                actor.enterState(3);
                                                            }
                                                            break dispatch;
                                                        case 3:
                                                            if (finished) {
                                                                // Motion types 0 and 1 are swapped and 2 is kept, so
                                                                // applyMotion runs the reverse move.
                                                                int motionType = actor.params[1];
                                                                int limit = actor.params[2];
                                                                int speed = actor.params[3];
                                                                switch (motionType) {
                                                                    case 0:
                                                                        motionType = 1;
                                                                        break;
                                                                    case 1:
                                                                        motionType = 0;
                                                                        break;
                                                                    case 2:
                                                                        motionType = 2;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                drawTrail(actor, motionType, limit, speed);
                                                                actor.owner = null;
                                                                int exitMode = actor.params[8];
                                                                // params[5] becomes the walk speed: 200 px for kind
                                                                // 8, 100 px otherwise.
                                                                if (actor.params[4] == 8) {
                                                                    actor.params[5] = 51200;
                                                                } else {
                                                                    actor.params[5] = 25600;
                                                                }
                                                                // Exit 0 faces 1 and walks 800 px (204800) toward
                                                                // lower x. Exit 2 faces 0 and walks 800 px toward
                                                                // higher x. Exit 1 enters state 10.
                                                                switch (exitMode) {
                                                                    case 0:
                                                                        actor.facing = 1;
                                                                        actor.moveTo2(actor.posX + 204800 * (actor.facing == 1 ? -1 : 1),
                                                                                actor.posY);
                                                                        break;
                                                                    case 1:
                                                                        actor.enterState(10);
                                                                        break;
                                                                    case 2:
                                                                        actor.facing = 0;
                                                                        actor.moveTo2(actor.posX + 204800 * (actor.facing == 1 ? -1 : 1),
                                                                                actor.posY);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break dispatch;
                                                        case 5:
                                                            if (finished) {
                                                                actor.enterState(0);
                                                            }
                                                            break dispatch;
                                                        case 6:
                                                            if (finished) {
                                                                actor.enterState(0);
                                                            }
                                                            break dispatch;
                                                        case 7:
                                                            // Moves toward params[6] at params[5] * frameDelta
                                                            // >> 10 per update until stateTimer2 runs out. It
                                                            // then snaps to (params[6], params[7]) and is marked
                                                            // for removal.
                                                            if (actor.stateTimer2 <= 0) {
                                                                actor.posX = actor.params[6];
                                                                actor.posY = actor.params[7];
                                                                actor.type = -1;
                                                            } else {
                                                                actor.stateTimer2 -= Game.frameDelta;
                                                                actor.posX += Game.sign(actor.params[6] - actor.posX) * actor.params[5] * Game.frameDelta >> 10;
                                                            }
                                                            if (actor.health <= 0 && actor.state != 8) {
                                                                actor.enterState(8);
                                                            }
                                                            break dispatch;
                                                        case 8:
                                                            if (finished) {
                                                                switch (actor.params[4]) {
                                                                    case 6:
                                                                        {
                                                                            int motionType = actor.params[1];
                                                                            int limit = actor.params[2];
                                                                            int speed = actor.params[3];
                                                                            switch (motionType) {
                                                                                case 0:
                                                                                    motionType = 1;
                                                                                    break;
                                                                                case 1:
                                                                                    motionType = 0;
                                                                                    break;
                                                                                case 2:
                                                                                    motionType = 2;
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }
                                                                            drawTrail(actor, motionType, limit, speed);
                                                                            actor.type = -1;
                                                                            // Frees this actor's row params[10] in the type 42
                                                                            // spawner and makes the spawner wait 3000.
                                                                            if (actor.spawner != null && actor.spawner.type == 42) {
                                                                                actor.spawner.slotTable[actor.spawner.params[10]][0][2] = -1;
                                                                                actor.spawner.cooldown2 = 3000;
                                                                            }
                                                                            break;
                                                                        }
                                                                    case 7:
                                                                        Game.showDialog(218, 0, false);
                                                                        actor.type = -1;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break dispatch;
                                                        case 9:
                                                            // 25 fixed units per unit of frameDelta. For
                                                            // example, frameDelta 40 gives 1000, about 3.9 px.
                                                            // Removed once past screen x 800.
                                                            actor.posX += Game.frameDelta * 25600 >> 10;
                                                            if (actor.screenX > 800) {
                                                                actor.type = -1;
                                                            }
                                                            break dispatch;
                                                        case 11:
                                                            if (finished) {
                                                                actor.enterState(1);
                                                            }
                                                            break dispatch;
                                                        case 12:
                                                            if (finished) {
                                                                actor.enterState(1);
                                                            }
                                                            // States 12 and 13 break only out of the inner
                                                            // switch, so they reach the shared finished check
                                                            // below. Every other state leaves with break
                                                            // dispatch.
                                                            break;
                                                        case 13:
                                                            break;
                                                        default:
                                                            break dispatch;
                                                    }
                                                    if (finished) {
                                                        actor.enterState(1);
                                                    }
                                                }
                                                break;
                                            case 44:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                    if (actor.animating) {
                                                        // Root motion: a restart, seen as frame 0 or a frame
                                                        // index below the last one, zeroes the stored offset
                                                        // before it is undone.
                                                        if (actor.animator.getFrame() == 0 || actor.animator.getFrame() < actor.angle) {
                                                            actor.animFrame = 0;
                                                            actor.animCount = 0;
                                                        }
                                                        int oldX = actor.posX;
                                                        int oldY = actor.posY;
                                                        // The old offset is removed, then the sprite's
                                                        // offset for the current frame is added, mirrored
                                                        // for facing 0. In any state but 6, a position
                                                        // canMoveTo rejects is reverted.
                                                        actor.posX -= actor.animFrame << 8;
                                                        actor.posY -= actor.animCount << 8;
                                                        actor.animFrame = actor.animator.getSprite().getFrameOffsetX(actor.animator.getAnimation(), actor.animator.getFrame());
                                                        actor.animCount = actor.animator.getSprite().getFrameOffsetY(actor.animator.getAnimation(), actor.animator.getFrame());
                                                        if (actor.facing == 0) {
                                                            actor.animFrame = -actor.animFrame;
                                                        }
                                                        actor.posX += actor.animFrame << 8;
                                                        actor.posY += actor.animCount << 8;
                                                        if (actor.state != 6 && !actor.canMoveTo(actor.posX, actor.posY)) {
                                                            actor.posX = oldX;
                                                            actor.posY = oldY;
                                                        }
                                                        actor.angle = actor.animator.getFrame();
                                                    }
                                                }
                                                // Clamped both before and after input or waypoint
                                                // movement.
                                                actor.updateFocusPosition();
                                                // Input runs only outside game states 1, 2, 3 and 5,
                                                // and only while input is not locked.
                                                if (!actor.removed && Game.gameState != 1 && Game.gameState != 5 && Game.gameState != 2 && Game.gameState != 3) {
                                                    if (!Game.inputLocked) {
                                                        actor.updateActor();
                                                    }
                                                    // Stepping outside lockMinX..lockMaxX releases the
                                                    // camera lock.
                                                    if (Game.cameraLocked2 && (actor.posX > Game.lockMaxX || actor.posX < Game.lockMinX)) {
                                                        Game.cameraLocked2 = false;
                                                    }
                                                } else if (Game.gameState == 5) {
                                                    Game.transitionActive = true;
                                                    int stepX = 0;
                                                    int stepY = 0;
                                                    int dx = Game.waypoint.posX - actor.posX;
                                                    int dy = Game.waypoint.posY - actor.posY;
                                                    // Each axis steps frameDelta * 25600 >> 10 (1000 for
                                                    // frameDelta 40). An axis already within one step
                                                    // stays put. Once both are, the actor snaps to the
                                                    // waypoint, goes to state 0 and restores
                                                    // Game.previousState.
                                                    if (Game.abs(dx) > Game.frameDelta * 25600 >> 10) {
                                                        stepX = Game.sign(dx) * (Game.frameDelta * 25600 >> 10);
                                                    }
                                                    if (Game.abs(dy) > Game.frameDelta * 25600 >> 10) {
                                                        stepY = Game.sign(dy) * (Game.frameDelta * 25600 >> 10);
                                                    }
                                                    actor.facing = actor.posX < Game.waypoint.posX ? 1 : 0;
                                                    actor.playAnimation(4, -1);
                                                    actor.posX += stepX;
                                                    actor.posY += stepY;
                                                    if (stepX == 0 && stepY == 0) {
                                                        actor.posX = Game.waypoint.posX;
                                                        actor.posY = Game.waypoint.posY;
                                                        actor.setPlayerState(0);
                                                        new StringBuffer().append("!!!!!!!!!!!! Set state back to ")
                                                                .append(Game.previousState);
                                                        Game.setState(Game.previousState);
                                                    }
                                                }
                                                actor.updateFocusPosition();
                                                break;
                                            case 45:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                    if (actor.animating) {
                                                        if (actor.animator.getFrame() == 0 || actor.animator.getFrame() < actor.angle) {
                                                            actor.animFrame = 0;
                                                            actor.animCount = 0;
                                                        }
                                                        int oldX = actor.posX;
                                                        int oldY = actor.posY;
                                                        actor.posX -= actor.animFrame << 8;
                                                        actor.posY -= actor.animCount << 8;
                                                        actor.animFrame = actor.animator.getSprite().getFrameOffsetX(actor.animator.getAnimation(), actor.animator.getFrame());
                                                        actor.animCount = actor.animator.getSprite().getFrameOffsetY(actor.animator.getAnimation(), actor.animator.getFrame());
                                                        if (actor.facing == 0) {
                                                            actor.animFrame = -actor.animFrame;
                                                        }
                                                        actor.posX += actor.animFrame << 8;
                                                        actor.posY += actor.animCount << 8;
                                                        // Same root motion as type 44, but every state is
                                                        // checked against canMoveTo.
                                                        if (!actor.canMoveTo(actor.posX, actor.posY)) {
                                                            actor.posX = oldX;
                                                            actor.posY = oldY;
                                                        }
                                                        actor.angle = actor.animator.getFrame();
                                                    }
                                                }
                                                // Clamped both before and after the AI moves the
                                                // actor.
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateFocusPosition();
                                                    actor.updateFighterAi();
                                                    actor.updateFocusPosition();
                                                }
                                                break;
                                            case 46:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateAI();
                                                }
                                                break;
                                            case 47:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead && Game.gameState == 0) {
                                                    // The state 4 guard makes the kill count, the
                                                    // notification and the spawner slot release happen
                                                    // once.
                                                    if (actor.health <= 0 && actor.state != 4) {
                                                        actor.setSubState(4);
                                                        Game.statValues[1]++;
                                                        awardPoints(actor, actor.deathEventId);
                                                        if (actor.spawner != null && actor.spawner.type == 42) {
                                                            actor.spawner.clearHitSlot(actor.id);
                                                        }
                                                        actor.avoidOthers();
                                                    }
                                                    boolean finished = actor.animator.isFinished();
                                                    switch (actor.state) {
                                                        case 0:
                                                            if (actor.cooldown2 <= 0) {
                                                                // Fires only after cooldown2 has run out, with the
                                                                // player within attackRange3 on screen x and some
                                                                // key input present.
                                                                if (Game.abs(actor.screenX - Game.player.screenX) < attackRange3
                                                                        && Game.abs(actor.posY - Game.player.posY) < 204800 && Game.lastAction != -1) {
                                                                    actor.setSubState(3);
                                                                }
                                                            } else {
                                                                actor.cooldown2 -= Game.frameDelta;
                                                            }
                                                            // Any drift from home x params[5] starts the return.
                                                            if (actor.posX != actor.params[5]) {
                                                                actor.setSubState(2);
                                                            }
                                                            break;
                                                        case 1:
                                                            // Walks home at 25 fixed units per unit of
                                                            // frameDelta. When stateTimer2 runs out, it snaps to
                                                            // (params[5], params[6]).
                                                            if (actor.stateTimer2 <= 0) {
                                                                actor.posX = actor.params[5];
                                                                actor.posY = actor.params[6];
                                                                actor.setSubState(2);
                                                                break;
                                                            }
                                                            actor.stateTimer2 -= Game.frameDelta;
                                                            actor.posX += Game.sign(actor.params[5] - actor.posX) * 25600 * Game.frameDelta >> 10;
                                                            break;
                                                        case 2:
                                                            if (finished) {
                                                                if (actor.posX == actor.params[5]) {
                                                                    actor.setSubState(0);
                                                                    break;
                                                                }
                                                                actor.setSubState(1);
                                                            }
                                                            break;
                                                        case 3:
                                                            if (finished) {
                                                                int shotFacing = 0;
                                                                switch (actor.params[3]) {
                                                                    case 0:
                                                                        shotFacing = 0;
                                                                        break;
                                                                    case 1:
                                                                        shotFacing = 1;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                // Java's % keeps the dividend's sign, so the offset
                                                                // lies strictly between -30720 and 30720, up to 120
                                                                // px either side of the player.
                                                                int offset = Game.nextRandom() % 30720;
                                                                int targetY = Game.player.posY;
                                                                // The next shot waits between params[4] and twice
                                                                // params[4].
                                                                actor.cooldown2 = Game.randomInRange(actor.params[4], actor.params[4] << 1);
                                                                int targetX = offset + Game.player.posX;
                                                                // The aim point is kept within attackRange3 px of
                                                                // the turret on either side.
                                                                if (targetX > (attackRange3 << 8) + actor.posX) {
                                                                    targetX = (attackRange3 << 8) + actor.posX;
                                                                } else if (targetX < -(attackRange3 << 8) + actor.posX) {
                                                                    targetX = -(attackRange3 << 8) + actor.posX;
                                                                }
                                                                actor.spawnProjectile(shotFacing, 25600, targetX, targetY, 8, false).spawnChild(0, targetX, targetY);
                                                                actor.setSubState(0);
                                                            }
                                                            break;
                                                        case 4:
                                                            if (finished) {
                                                                actor.type = -1;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 48:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    boolean finished = actor.animator.isFinished();
                                                    switch (actor.state) {
                                                        case 3:
                                                            // The shot fires on the first update at animation
                                                            // frame 6 or later. The latch clears when the
                                                            // animation ends.
                                                            if (!actor.hasAttacked && actor.animator.getFrame() >= 6) {
                                                                actor.spawnProjectile(0, 25600, actor.params[0], actor.params[1], 10, true);
                                                                actor.hasAttacked = true;
                                                            }
                                                            if (finished) {
                                                                actor.hasAttacked = false;
                                                                if (actor.spawner == null) {
                                                                    actor.setAction(0);
                                                                    break;
                                                                }
                                                                actor.setAction(1);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 49:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed) {
                                                    actor.updateAi();
                                                }
                                                break;
                                            case 50:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateBrawler();
                                                }
                                                break;
                                            case 51:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.update();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        actor.updateScreenPosition();
                                    }
                                } else {
                                    actor.updateScreenPosition();
                                }
                            } else {
                                actor.unlink();
                            }
                        }
                        // Runs for every visited actor, including ones that skipped logic this
                        // frame.
                        if (actor.isReady(Game.lastAction)) {
                            isGameOver = true;
                        }
                    }
                }
            }
            // Once any pass sets isLocked, lockLatched keeps it true on every later unpaused pass.
            if (isLocked) {
                lockLatched = true;
            } else if (!isLocked && lockLatched) {
                isLocked = lockLatched;
            }
        }
        if (spawnCount > 0) {
            spawnCount--;
        }
        // Everything from here on runs even while paused.
        if (Game.isFlagSet(4)) {
            Game.applyFlags();
        }
        Game.updateCamera();
        Game.updateParticles();
        Game.updateEffects();
        Game.updatePopups();
        Game.updateTimers();
        Game.checkSlot();
        Game.updateSounds();
    }

	private static Animator activeSprite;
	private static boolean isPaused;
	private static int baseDelay;
	private static int behaviorMode;
	private static int hitTargetId;
	static int battleZoneState;
	static int scaleFactor = 1;
	private static boolean hintShown = false;
	private static boolean isDead = false;
	private static int arrowDriftY;
	private static int baseRange;
	private static int rangeNear;
	private static int rangeMid;
	private static int rangeFar;
	private static int[] hitZones;
	private int[][] cachedRects = null;
	private int listIndex = -1;
	private int indexOffset;
	private Actor owner2 = null;
	private boolean flagFw = false;
	private int[][][] attackPaths = null;

	/**
	 * Sets the new state and starts the animation that belongs to it.
	 * 
	 * @param newState
	 */
	private void setAction2(int newState) {
		state = newState;
		// Reset acceleration for that state
		if (state != 103 && state != 105) {
			accelX = 0;
		}
		boolean loop = false;
		int anim = -1;
		switch (state) {
		case 102:
			dashToSide();

			anim = 12;
			loop = true;

			Game.playSound(1, 36, false, 15);

			break;
		case 103:
			anim = 32;
			loop = true;
			break;

		case 104:
			anim = 39;

			Game.playSound(1, 8, false, 15);

			break;

		case 105:
			if (currentTier == 10 || currentTier == 12) {
				anim = 31;
			} else {
				anim = 30;
			}
			loop = true;
			accelX = baseDelay;
			break;

		case 106:
			dashToSide();

			if (currentTier == 10 || currentTier == 12) {
				anim = 2;
			} else {
				anim = 0;
			}
			// Timer is a whole number of seconds from 1000 ms upward; a random value of 1 gives
			// 2000.
			cooldownTimer2 = Game.randomInRange(0, 2) * 1000 + 1000;
			break;

		case 107:
			anim = 33;
			loop = true;
			break;

		case 108:

			facing = params[12] < posX ? 0 : 1;

			anim = 7;
			loop = true;
			break;

		case 109:
			anim = 8;

			break;

		case 110:
			anim = 9;
			loop = true;
			break;

		case 111:
			dashToSide();

			// Pick the animation from the angle towards the player
			int angle = Game.angleOf(Game.player.posX - posX, Game.player.posY - posY);
			if (angle >= 0 && angle < baseRange)
				indexOffset = 2;
			else if (angle >= baseRange && angle < rangeNear)
				indexOffset = 1;
			else if (angle >= rangeNear && angle < rangeMid)
				indexOffset = 0;
			else if (angle >= rangeMid && angle < rangeFar)
				indexOffset = -1;
			else if (angle >= rangeFar && angle < Game.fullAngle)
				indexOffset = -2;
			else
				indexOffset = 0;

			// Bucket the angle into an offset of -2..2 and read every third entry: offset -1 reads
			// hitZones[5]. hitZones needs at least 15 entries.
			anim = hitZones[(indexOffset + 2) * 3 + 2];
			loop = true;
			break;

		case 112:
			dashToSide();

			anim = 25;
			loop = true;
			break;

		case 113:
			anim = 26;
			loop = true;
			break;

		case 114:
			dashToSide();

			anim = 36;
			loop = true;
			break;

		case 115:
			anim = 32;
			loop = true;
			break;

		case 116:
			params[5] = 1;
			anim = 14;
			loop = true;
			break;

		case 117:
			params[5] = 1;
			anim = 34;
			loop = true;
			break;

		case 118:
			anim = 3;
			if (currentTier == 10 || currentTier == 12)
				anim = 4;
			break;

		case 119:
			anim = 20;
			loop = true;
			break;

		case 120:
			anim = 35;
			break;

		case 121:
			anim = 15;
			loop = true;
			break;

		case 122:
			dashToSide();

			anim = 29;
			loop = true;
			break;
		}
		if (anim != -1) {
			lastAnim = animator.getAnimation();
			playAnimation(anim, loop ? 1 : -1);
			// if done after setting the animation -> rewind to the frame before
			// the first tagged one
			if (done) {
				for (int frame = 0; frame < animator.getFrameCount(); frame++) {
					int animCode = animator.getSprite().getFrameIndex(
							animator.getAnimation(), frame);
					if (animCode == 134
							|| animCode == 148
							|| animCode == 271) {
						int newFrame = frame > 0 ? frame - 1 : frame;
						animator.setFrame(newFrame);
						break;
					}
				}
				done = false;
			}
		}
	}

	/**
	 * Draws the units and the banners.
	 */
	private static void updateActors2() {
		Actor actorX = player;
		for (; actorX != null; actorX = actorX.nextUnit) {
			// While key 2 is held, only the listed actors draw, and a type -2 actor stops event 2
			// instead.
			if (Game.isKeyPressed(2)) {
				if (actorX.type == -2) {
					stopEvent(2);
				} else if (actorX.type == 44
						|| actorX.type == 21 && actorX.spriteIndex == 2
						|| actorX == cinematicOwner
						|| actorX == pendingActor) {
					actorX.draw();
				}
			} else {
				actorX.draw();
			}
		}

		// Show and update the banner
		if (hintShown && !paused) {
			if (Actor.bannerSprite.getAnimation() != 28)
				Actor.bannerSprite.setAnimation(28, -1);
			else
				Actor.bannerSprite.update(Game.frameDelta);
			Actor.bannerSprite.setPosition(697, 419);
			Actor.bannerSprite.paint();
			hintShown = false;
		}
		if (isDead) {
			if (Actor.bannerSprite.getAnimation() != 28)
				Actor.bannerSprite.setAnimation(28, -1);
			else
				Actor.bannerSprite.update(Game.frameDelta);
			Actor.bannerSprite.setPosition(697, 419);
			Actor.bannerSprite.paint();
			isDead = false;
		}
	}

	/**
	 * Renders the actors, or the paused screen while paused.
	 */
	static void renderFrame() {

		// Same as !paused || sceneState != 0. Actors are drawn exactly once per frame: here when
		// running, or after the paused screen so they appear over it.
		if (!paused || paused && Game.sceneState != 0) {

			isPaused = paused;

			if (!paused)
				updateActors2();
		}

		// If we are paused, render the paused screen
		if (paused) {
			if (Game.sceneState > 0) {
				Game.showScreen(Game.screenId, true, true);
			} else {
				Game.setMode3(0);
				Game.setClipRect(Game.graphics, 0, 0, 800, 480);

				// Once sequence 1 is still playing, it switches to looping sequence 0.
				if (activeSprite.getAnimation() == 1
						&& activeSprite.isFinished())
					activeSprite.setAnimation(0, -1);
				activeSprite.update(Game.frameDelta);
				activeSprite.paint();
			}
			isPaused = false;
			updateActors2();
		}

	}

	/**
	 * Sets the new mode.
	 * 
	 * @param newMode
	 */
	private void applyMode(int newMode) {
		switch (newMode) {
		case 0:

			Game.setCameraPos(params[1], params[2]);
			break;

		default:
			break;
		}
		// The mode number is stored as the state, and only mode 0 moves the camera.
		this.state = newMode;
	}

	private static int approxDistance(int dx, int dy, int ex, int ey) {
		int dx2 = dx - ex;
		int dy2 = dy - ey;
		if (dx2 < 0)
			dx2 = -dx2;
		if (dy2 < 0)
			dy2 = -dy2;
		// Approximates the Euclidean distance as larger + smaller² × 110 / 256 / larger, with
		// deltas in whole units. For deltas 30 and 40: 30 × 30 × 110 / 40 = 2475, >> 8 = 9, giving
		// 49 against a true 50. A zero larger delta returns 0 instead of dividing by zero. The
		// product stays within int only while the smaller delta is below about 4400.
		return dy2 >= dx2 ? dy2 == 0 ? 0 : (dx2 * dx2 * 110 / dy2 >> 8) + dy2
				: dx2 == 0 ? 0 : dx2 + (dy2 * dy2 * 110 / dx2 >> 8);
	}

	/**
	 * Creates a projectile.
	 * 
	 * @param animId
	 *            Stored as the first parameter of the projectile.
	 * @param speed
	 *            Speed value of the projectile.
	 * @param targetX
	 *            Destination X position.
	 * @param targetY
	 *            Destination Y position.
	 * @param health
	 *            Health of the projectile.
	 * @param zoomed
	 *            Zoomed flag
	 * @return
	 */
	private Actor spawnProjectile(int animId, int speed, int targetX,
			int targetY, int health, boolean zoomed) {
		Actor projectile = new Actor();
		projectile.owner = this;
		projectile.type = -5;
		// Set the direction from this actor's position
		if (targetX - posX > 20480)
			projectile.facing = 1;
		else if (targetX - posX < -20480)
			projectile.facing = -1;
		else
			projectile.facing = 0;

		projectile.health = health;

		projectile.params = new int[9];
		projectile.params[0] = animId;
		projectile.params[1] = targetX;
		projectile.params[2] = targetY;

		if (zoomed)
			projectile.params[6] = 0;
		else
			projectile.params[6] = 1;

		int yOffset = posY;
		// Tier 12 launches from 40 units above the focus actor rather than from this actor.
		if (currentTier == 12)
			yOffset = Game.focusActor.posY - 10240;

		Game.angleOf(targetX - posX, targetY - yOffset);
		projectile.params[8] = 0;

		projectile.initByType();
		projectile.setSeekAction(1);
		projectile.posX = posX;
		projectile.posY = yOffset;
		// Zoomed shots start 230 units higher and swap which speed slot gets the ×4 factor. With
		// speed 10, params[3] is 40 and params[4] is 10.
		if (zoomed) {
			projectile.posY -= 58880;
			projectile.params[3] = speed << 2;
			projectile.params[4] = speed;
		} else {
			projectile.params[3] = speed;
			projectile.params[4] = speed << 2;
		}
		projectile.heightOffset = 0;
		projectile.layer = layer;
		// Runs after the final posY so screen coordinates match the spawn point.
		projectile.updateScreenPosition();
		Actor.insertIntoList(projectile, 1);

		return projectile;
	}

	/**
	 * Spawns a missile.
	 * 
	 * @param speed
	 * @param raised
	 * @param health
	 * @param target
	 * @param kind
	 * @param zoomed
	 * @return
	 */
	private Actor spawnMissile(int speed, boolean raised, int health,
			Actor target, int kind, boolean zoomed) {
		Actor arrow = new Actor();
		arrow.owner = this;
		arrow.type = -10;
		arrow.isProjectile = true;
		arrow.flagFw = raised;
		arrow.params = new int[7];
		arrow.params[0] = speed;

		arrow.params[5] = speed;
		arrow.params[6] = 0;
		arrow.stateTimer2 = 1000;
		arrow.posX = posX;
		arrow.params[2] = kind;
		arrow.heightOffset = 0;
		if (raised) {
			// Player shots start 200 units up, others 40 units. Both branches draw one layer above
			// the shooter.
			arrow.posY = posY - (arrow.owner == Game.player ? 51200 : 10240);
			arrow.layer = layer + 1;
		} else {
			arrow.posY = posY - 10240;
			arrow.layer = layer + 1;
		}

		if (arrow.owner == Game.player) // Source position of arrow
			arrow.params[3] = Game.player.posY;

		if (arrow.owner == Game.player) {
			if (target != null) {
				// A player shot with a target is forced to kind 1 with no drift.
				arrow.params[2] = 1;
				arrow.params[4] = 0;
			}
		} else {
			// Enemy arrows at the player's quantized height use arrowDriftY. Otherwise drift is
			// speed × 591 / 1024, so speed 1024 gives 591.
			if (Game.quantize(arrow.posY - Game.player.posY) == 0)
				arrow.params[4] = arrowDriftY;
			else
				arrow.params[4] = arrow.params[5] * 591 >> 10;
		}

		arrow.health = health;

		arrow.initByType();
		if (arrow.owner == Game.player) {
			if (zoomed)
				arrow.animator.setAnimation(1, 1);
			else
				arrow.animator.setAnimation(0, 1);
		} else {
			if (arrow.params[2] == 0)
				arrow.animator.setAnimation(17, -1);
			else if (arrow.params[2] == 2)
				arrow.animator.setAnimation(14, -1);
			else
				arrow.animator.setAnimation(13, -1);
		}
		arrow.state = 1;
		arrow.updateScreenPosition();
		Actor.insertIntoList(arrow, 1);

		return arrow;
	}

	/**
	 * Spawns a missile (simplified version).
	 * 
	 * @param speed
	 * @param flag
	 * @param health
	 * @param target
	 * @param zoomed
	 * @return
	 */
	private Actor spawnMissileSimple(int speed, boolean flag, int health,
			Actor target, boolean zoomed) {
		// Always launches raised with kind 1, whatever flag is passed.
		return spawnMissile(speed, true, health, target, 1, zoomed);
	}

	static Actor createFromParams(int[] init) {
		Actor actor = new Actor();
		actor.loadFromData(init);
		// Enqueue into the actor list
		if (actor.type == 9)
			insertIntoList(actor, 5);
		else if (actor.type == 22)
			insertIntoList(actor, 6);
		else if (actor.type == 40)
			insertIntoList(actor, 3);
		else
			insertIntoList(actor, 1);
		return actor;
	}

	static void insertIntoList(Actor object, int listIndex) {
		object.listIndex = listIndex;
		Actor current = actorLists[listIndex];
		int priority = object.getSortKey();
		Actor prev = null;
		// Keeps each list sorted by ascending priority. A new actor goes before existing ones of
		// equal priority. The object must not already be linked, since prev/next are overwritten
		// without unlinking.
		while (current != null && priority > current.getSortKey()) {
			prev = current;
			current = current.next;
		}
		object.prev = prev;
		object.next = current;
		if (prev == null) // Special case when it's the first element
			actorLists[listIndex] = object;
		else
			prev.next = object;
		if (current != null)
			current.prev = object;
	}

	/**
	 * Updates the movement of a movable object.
	 * 
	 * @param object
	 */
	private static void updateMovement(Actor object, int ex, int ey) {
		if (object.params[0] == 1) {
			int dt = Game.frameDelta;
			if (object.params[5] == 0) {
				// First phase: fly along the launch angle
				int ax = (object.params[6] + 128 >> 8)
						* Game.cos(Game.angleToUnits(object.params[7] + 128 >> 8))
						* dt / 1000;
				int ay = (object.params[6] + 128 >> 8)
						* Game.sin(Game.angleToUnits(object.params[7] + 128 >> 8))
						* dt / 1000;
				object.posX += ax;
				object.posY += ay;
				object.params[6] -= dt * 89600 / 1000;
				// Once phase 0 speed is spent, switch to homing at 51200 (200 units), with a start
				// angle of 17920, or -5120 when params[4] is 3.
				if (object.params[6] <= 0) {
					object.params[5] = 1;
					object.params[6] = 51200;
					object.params[7] = 17920;
					if (object.params[4] == 3)
						object.params[7] = -5120;
				}
				Game.updateSprite(object.params[3], object.posX, object.posY);
			} else if (object.params[5] == 1) {
				// Second phase: steer towards the target

				Actor player = Game.player;

				int targetX = Animator.getLayerX(1) + ex;
				int targetY = Animator.getLayerY(1) + ey;

				// (-200, -200) targets the player
				if (ex == -200 && ey == -200) {
					targetX = player.posX + 128 >> 8;
					targetY = (player.posY + 128 >> 8) - 20;
				}

				if (criticalEnabled) {
					targetY += 100;
				}

				int key = Game.angleOf(targetX - (object.posX + 128 >> 8), targetY
						- (object.posY + 128 >> 8)) * 360
						- object.params[7];
				// The angle bias decays at 5120 per second and is clamped at 0, while speed grows
				// by 12800 per second.
				object.params[7] -= dt * 5120 / 1000;
				if (object.params[7] < 0)
					object.params[7] = 0;
				int ax = (object.params[6] + 128 >> 8)
						* Game.cos(Game.angleToUnits(key + 128 >> 8)) * dt / 1000;
				int ay = (object.params[6] + 128 >> 8)
						* Game.sin(Game.angleToUnits(key + 128 >> 8)) * dt / 1000;
				int oldX = object.posX + 128 >> 8;
				int oldY = object.posY + 128 >> 8;
				object.posX += ax;
				object.posY += ay;
				int newX = object.posX + 128 >> 8;
				int newY = object.posY + 128 >> 8;
				object.params[6] += dt * 12800 / 1000;
				Game.updateSprite(object.params[3], object.posX, object.posY);
				// Sweeps the box between the old and new rounded positions so a fast step cannot
				// jump over the 40 × 40 target box.
				int minX = Game.minOf(oldX, newX);
				int minY = Game.minOf(oldY, newY);
				int maxX = Game.maxOf(oldX, newX);
				int maxY = Game.maxOf(oldY, newY);
				int left = targetX - 20;
				int top = targetY - 20;
				targetX += 20;
				targetY += 20;
				if (Game.overlaps(minX, minY, maxX, maxY, left, top, targetX, targetY)) {
					object.params[5] = 2;
					Game.releaseSlot(object.params[3]);

					// Show the hit sprite on the first hit
					if (activeIndex < 0) {
						if (ex == -200 && ey == -200)
							bannerSprite.setPosition(player.screenX,
									player.screenY - 20);
						else
							bannerSprite.setPosition(ex, ey);
						bannerSprite.setAnimation(1, 1);
						activeIndex = 0;
					}

					// Requires params of at least 10 entries.
					applyReward(object.params[4], object.params[9]);

				}
			} else {
				// Phase 2 holds until the sprite slot reports 0 in entry 4, then clears the
				// movement flag.
				if (Game.emitters[object.params[3]][4] == 0)
					object.params[0] = 0; // movement off
			}
		}
	}

	/**
	 * Spawns particles at the actor's position.
	 * 
	 * @param color
	 * @param count
	 * @param speed
	 */
	private static void drawTrail(Actor actor, int color, int count, int speed) {
		int py = actor.posY;
		if (actor.type == 23 && actor.spriteIndex == 26) {
			// This sprite lifts the trail by 29184 (114 units) in params[0] states 6 and 12.
			if (actor.params[0] == 6 || actor.params[0] == 12)
				py -= 29184;
		}
		for (int i = 0; i < count; i++) {
			// Critical mode drops the trail by 100 units, matching the +100 aim offset in
			// updateMovement.
			if (criticalEnabled) {
				spawnEnemy(actor.posX, py + 25600, color, speed);
			} else 
			spawnEnemy(actor.posX, py, color, speed);
		}
	}

	private void disableBattleZone(boolean trigger1, int param1,
			boolean trigger2, int param2, int sequenceId) {

		// Disable battle zone
		if (trigger1 && param1 != 65535 && Game.activeZoneId != -1) {
			if (param1 != Game.activeZoneId && param1 != -1)
				new StringBuffer().append("Battlezone ").append(Game.activeZoneId)
						.append("  is not the same as enemy battlezone ")
						.append(param1);
			new StringBuffer().append("Disabling battlezone ").append(param1);
			Actor battleZone = findByUniqueId(Game.activeZoneId, 3);
			if (battleZone != null) {
				// Music and cinematic are taken from the zone before it is unlinked.
				setMusicFromData(battleZone);

				if (battleZone.params[0] != -1
						&& battleZone.params[0] != 65535) {

					new StringBuffer()
							.append("disable battle zone trigger cinematic")
							.append(battleZone.id);

					Game.runScriptCommand(100, battleZone.params[1],
							battleZone.params[0], -1, -1);
				}

				battleZone.unlink();

				if (Game.tutorialShown) {
					Game.player.setPlayerState(0);
					Game.tutorialShown = false;
				} else if (Game.player.owner2 != null
						&& Game.player.owner2.type == 48) {
					Game
							.player
							.setPlayerState(0);
					if (Game.player.owner2.state != 3)
						Game.player.owner2.setAction(0);
					Game.player.owner2.removed = true;
					Game.player.owner2.owner = null;

					// Reads the nested owner before player.owner2 is cleared below.
					if (Game.player.owner2.owner2 != null
							&& Game.player.owner2.owner2.type == -7)
						Game.player.owner2.owner2.setMoveAction(3);

					Game.player.owner2 = null;
				}

			}
			// The zone id is reset even when no zone actor was found.
			Game.activeZoneId = -1;
			battleZoneState = 0;

		}

		if (trigger2 && param2 != -1 && param2 != 65535) {
			new StringBuffer().append("disable battle zone trigger cinematic2 :").append(this.id);
			Game.runScriptCommand(100, sequenceId, param2, -1, -1);
		}

	}

	private void spawnOnager(int[] spawn, boolean left) {
		int[] params = new int[16];
		params[0] = 47;
		params[1] = Actor.nextId++;
		if (left) {
			params[2] = spawn[0] + 128 >> 8;
			params[3] = spawn[1] + 128 >> 8;
		} else if (spawn[0] - bounds[0] <= bounds[2] - spawn[0]) {
			params[2] = this.bounds[0] + 128 >> 8;
			params[3] = spawn[1] + 128 >> 8;
		} else {
			params[2] = this.bounds[2] + 128 >> 8;
			params[3] = spawn[1] + 128 >> 8;

		}
		params[4] = 0x10;
		params[5] = 0x04;
		params[6] = 0;
		params[7] = 1;
		params[8] = 0;
		params[9] = 1;
		params[10] = this.params[0];
		params[11] = this.params[6];

		params[12] = this.params[5];
		params[13] = this.params[7];
		params[14] = 5000;
		Actor actor = createFromParams(params);
		actor.initByType();

		actor.setSubState(0);
		actor.owner = this;

		actor.cooldown = 50;

		new StringBuffer().append("Onager added at : ").append(actor.posX + 128 >> 8)
				.append(" , ").append(actor.posY + 128 >> 8);

		int path = spawn[2];

		if (!left) {
			// Walk the path and give each unit on it its slot as destination
			int pathIndex = actor.posX == this.bounds[0] ? 0
					: attackPaths[path].length - 1;
			int entityId = actor.id;
			// Pushes units along the path. Each slot takes the previous occupant's id, and that
			// unit gets the slot's point as its destination. The loop ends at the first slot that
			// was empty (-1), so the path must have enough slots, and every id stored in it must
			// resolve through findAnyById.
			for (;;) {
				int nextId = attackPaths[path][pathIndex][2];
				attackPaths[path][pathIndex][2] = entityId;
				Actor targetActor = findAnyById(entityId);
				int targetX = attackPaths[path][pathIndex][0];
				int targetY = attackPaths[path][pathIndex][1];
				targetActor.params[5] = targetX;
				targetActor.params[6] = targetY;
				// Walk time in ms at 25600 per second (100 units/s). A distance of 51200 gives
				// 2000 ms.
				targetActor.stateTimer2 = Game
						.abs((targetX - targetActor.posX) * 1000 / 25600);
				targetActor.facing = targetX < targetActor.posX ? 0 : 1;
				pathIndex += actor.posX == this.bounds[0] ? 1 : -1;
				if (nextId == -1)
					return;
				entityId = nextId;
			}
		}
		// A left spawn takes slot spawn[3] directly without shifting anyone.
		attackPaths[path][spawn[3]][2] = actor.id;
	}

	/**
	 * Tests if the actor's tip of weapon can hit its target.
	 * 
	 * @param dx
	 * @param dy
	 * @param hittingMe
	 * @return
	 */
	private boolean canHit(int dx, int dy, boolean hittingMe) {
		return findHitTarget(dx, dy, hittingMe, null);
	}

	private boolean findHitTarget(int localX, int localY, boolean hittingMe,
			Actor excepted) {
		// The weapon tip is tested as a one-unit box in whole units.
		int px = localX + 128 >> 8;
		int py = localY + 128 >> 8;

		if (!canUpdate())
			return false;

		Actor target = player;
		while (target != null) {
			if (target == excepted) {
				target = target.nextUnit;
				continue;
			}
			// Type 44 hitting itself uses the collidable filter. Every other case skips itself,
			// inactive or dead units, its own type, and other heights.
			if (type == 44 && !hittingMe || type != 44) {
				// Skip ourself, inactive and dead units, our own type and
				// other heights
				if (!target.canUpdate() || target == this
						|| type == target.type || target.dead
						|| target.heightOffset != heightOffset) {
					target = target.nextUnit;
					continue;
				}
			} else if (!target.isCollidable()
					|| target.heightOffset != heightOffset
					|| target.spriteIndex == 17) {
				target = target.nextUnit;
				continue;
			}
			if (type == 45 && state == 13 && target.type == 44) {
				target = target.nextUnit;
				continue;
			}
			if (type == 45 && target.type == 43) {
				target = target.nextUnit;
				continue;
			}
			// This sprite's footprint is rebuilt from frame 2 size on every test, and only type 45
			// can hit it.
			if (target.type == 21 && target.spriteIndex == 11
					&& target.animator.getAnimation() == 0) {
				// Refresh the footprint from the current frame
				target.bounds[0] = target.posX + 128 >> 8;
				target.bounds[1] = target.posY + 128 >> 8;
				target.bounds[2] = (target.posX + 128 >> 8)
						+ target.animator.getSprite().getFrameWidth(2);
				target.bounds[3] = (target.posY + 128 >> 8)
						+ target.animator.getSprite().getFrameHeight(2);
				if (type == 45 && target.bounds != null
						&& isPositiveBox(target.bounds)
						&& rectsOverlap(makeRect(px, py, 1), target.bounds)
						&& !target.dead)
					return true;
				target = target.nextUnit;
				continue;
			}

			// Types 20 and 24, and type 21 with params[1] other than 1, are hit through bounds;
			// all others through front tiles.
			if (target.type != 20 && target.type != 24
					&& (target.type != 21 || target.params[1] == 1)) {
				if (rectsOverlap(makeRect(px, py, 1),
						target.getFrontTiles())) {
					// A player hit records the target id and behaviour mode as a side effect.
					if (this == Game.player) {
						hitTargetId = target.id;
						if (isBonusType(target.type))
							behaviorMode = 3;
						else if (target.type == 23
								|| target.type == 21)
							behaviorMode = 4;
					}
					return true;
				}
			} else if (target.bounds != null && isPositiveBox(target.bounds)
					&& rectsOverlap(makeRect(px, py, 1), target.bounds)
					&& !target.dead) {
				if (this == Game.player) {
					behaviorMode = 4;
					hitTargetId = target.id;
				}
				return true;
			}

			target = target.nextUnit;
		}

		return false;
	}

	/**
	 * Edges are inclusive; rect is [left, top, right, bottom].
	 */
	static boolean pointInRect(int px, int py, int[] rect) {
		if (px < rect[0])
			return false;
		if (px > rect[2])
			return false;
		if (py < rect[1])
			return false;
		if (py <= rect[3])
			return true;
		return false;
	}

	/**
	 * Tests if the given actor is within attack distance of this actor.
	 * 
	 * @param speed
	 * @param actor
	 * @return
	 */
	private boolean inRange(boolean speed, Actor actor) {
		// Type 49 cannot be targeted in states 20 and 21.
		if (actor.type == 49) {
			if (actor.state == 20 || actor.state == 21)
				return false;
		}
		if (Game.abs((this.posY + 128 >> 8)
				- (actor.posY + 128 >> 8)) > 120)
			return false;

		int xDelta = (this.posX + 128 >> 8)
				- (actor.posX + 128 >> 8);
		// xDelta is measured in the facing direction, so targets behind come out negative and
		// fail.
		if (facing == 1)
			xDelta = (actor.posX + 128 >> 8)
					- (this.posX + 128 >> 8);
		// Window is 175..350 units when speed is set, else 125..350.
		if (speed) {
			if (xDelta < 175 || xDelta > 350)
				return false;
		} else {
			if (xDelta < 125 || xDelta > 350)
				return false;
		}
		return true;
	}

	/**
	 * Inclusive on all edges, so boxes that only touch count as overlapping.
	 */
	private static boolean rectsOverlap(int[] a, int[] b) {
		if (a[0] > b[2])
			return false;
		if (a[2] < b[0])
			return false;
		if (a[1] > b[3])
			return false;
		if (a[3] < b[1])
			return false;
		return true;
	}

	/**
	 * A box of size units from (x, y), as left, top, right, bottom for rectsOverlap. No piece
	 * declared it; findHitTarget tests the weapon tip as a one-unit box with it.
	 */
	private static int[] makeRect(int x, int y, int size) {
		return new int[] {x, y, x + size, y + size};
	}

	private static boolean segmentsIntersect(int[] p1, int[] q1, int[] p2,
			int[] q2) {
		int[] r1 = {
				Game.minOf(p1[0], q1[0]),
				Game.minOf(p1[1], q1[1]),
				Game.maxOf(p1[0], q1[0]),
				Game.maxOf(p1[1], q1[1])
		};
		int[] r2 = {
				Game.minOf(p2[0], q2[0]),
				Game.minOf(p2[1], q2[1]),
				Game.maxOf(p2[0], q2[0]),
				Game.maxOf(p2[1], q2[1])
		};

		// "Fast-reject" if the bounds do not overlap
		if (!rectsOverlap(r1, r2))
			return false;

		int d1[] = subtractVectors(q1, p1);
		int d2[] = subtractVectors(q2, p2);
		int u1 = crossProduct(subtractVectors(p2, p1), d1);
		int u2 = crossProduct(d1, subtractVectors(q2, p1));
		// Zero cross products pass, so touching or collinear segments count as intersecting. Both
		// products must fit in int.
		if (u1 * u2 >= 0) {
			u1 = crossProduct(subtractVectors(p1, p2), d2);
			u2 = crossProduct(d2, subtractVectors(q1, p2));
			if (u1 * u2 >= 0)
				return true;
		}
		return false;
	}


	private static int storedCount;
	static int sharedCount;
	static boolean sharedFlag;
	private static Actor anchor;
	private static int baseCount = 0;
	static boolean boosted = false;
	private static int hitCount = 0;
	static boolean globalFlag = false;
	private static int attackDamage;
	boolean animating2;
	private boolean animating3;
	private boolean attacked = false;
	int counter = 0;
	private int stepValue = 0;
	private int[] cachedY = null;
	private int[] cachedX = null;

	private int[] computeBounds(int x, int y, int index, int rangeA, int rangeB) {
		if (cachedValid == null) {
			cachedRects = new int[3][];
			cachedValid = new boolean[2];
			cachedX = new int[2];
			cachedY = new int[2];
		}
		int[] bounds;
		if (index < 2) {
			if (cachedRects[index] == null) cachedRects[index] = new int[4];
			// Slots 0 and 1 return the cached box untouched while x and y are unchanged, so the
			// returned array is shared and gets overwritten by the next call for the same index.
			if (cachedValid[index] && cachedX[index] == x && cachedY[index] == y) return cachedRects[index];
			bounds = cachedRects[index];
			cachedX[index] = x;
			cachedY[index] = y;
			cachedValid[index] = true;
		} else {
			// Indexes of 2 and above share one slot and are recomputed on every call.
			if (cachedRects[2] == null) cachedRects[2] = new int[4];
			bounds = cachedRects[2];
		}
		hitCount++;
		// heightOffset is 8.8 fixed point; adding 128 rounds to the nearest pixel, e.g. 640 (2.5)
		// gives 3.
		int offsetY = y - (heightOffset + 128 >> 8);
		// These fixed boxes are already left/top/right/bottom edges, so they skip the
		// width-to-edge conversion below.
		if (index == 1 && type != 43) {
			switch (type) {
				case 20:
				case 21:
					System.arraycopy(getBounds(), 0, bounds, 0, bounds.length);
					return bounds;
				case 23:
				case 25:
				case 48:
					System.arraycopy(getBounds(), 0, bounds, 0, bounds.length);
					break;
				case 44:
					bounds[0] = -25;
					bounds[1] = -20;
					bounds[2] = 25;
					bounds[3] = 20;
					break;
				case 45:
				case 49:
				case 50:
				case 51:
					bounds[0] = -25;
					bounds[1] = -20;
					bounds[2] = 25;
					bounds[3] = 20;
					break;
				default:
					bounds[0] = bounds[1] = bounds[2] = bounds[3] = 0;
					break;
			}
		} else if (animator != null) {
			if (type != 44 && type != 43) {
				animator.getSprite().getAnimationRect(rangeA, rangeB, index, bounds, flags, true);
			} else {
				boolean notAnimating = !animating2;
				animator.getSprite().getAnimationRect(rangeA, rangeB, index, bounds, facing == 1 ? 0 : 1, notAnimating);
			}
			if (bounds[2] + bounds[3] <= 0) {
				bounds[0] = -id;
				bounds[2] = -id;
			}
			// convert width/height into right/bottom edges
			bounds[2] = bounds[0] + bounds[2];
			bounds[3] = bounds[1] + bounds[3];
		}
		bounds[0] += x;
		bounds[1] += offsetY;
		bounds[2] += x;
		bounds[3] += offsetY;
		return bounds;
	}

	public static void resetFocus() {
		focusTarget = null;
		criticalEnabled = false;
	}

	private void updateFocusPosition() {
		if (criticalEnabled && focusTarget != null && state != 24) {
			posX = Game.clamp(posX, focusTarget.bounds[0], focusTarget.bounds[2]);
			posY = Game.clamp(posY, focusTarget.bounds[1], focusTarget.bounds[3]);
		}
	}

	private static Actor findNearestTarget() {
		Actor unit = player;
		// Shift binds after the addition, so the whole right edge is converted to 8.8.
		int maxX = Animator.getLayerX(1) + Game.viewWidth << 8;
		int minX = Animator.getLayerX(1) << 8;
		int minY = Animator.getLayerY(1) << 8;
		int maxY = Animator.getLayerY(1) + Game.viewHeight + 140 << 8;
		Actor nearest = null;
		for (; unit != null; unit = unit.nextUnit) {
			// 17920 is 70 pixels in 8.8, a margin on both sides of the view.
			if (unit.isDangerous() && unit.posX + 17920 >= minX && unit.posX - 17920 < maxX && unit.posY > minY && unit.posY < maxY && !unit.attacked) {
				// Narrowing maxX means a later match must lie less than 70 pixels right of the
				// previous match; the last match wins.
				maxX = unit.posX;
				nearest = unit;
			}
		}
		anchor = nearest;
		return nearest;
	}

	private static void applyDamageTick() {
		if (Actor.mode == 2) {
			// The reward is half the hero's maximum health, e.g. 300 gives 150.
			applyReward(0, Game.player.maxHealth * 50 / 100);
			// The reduced value is stored, so each tick in mode 2 compounds: 100, 70, 49.
			attackDamage = attackDamage * 70 / 100;
		}
		for (Actor unit = player; unit != null; unit = unit.nextUnit) {
			if (unit.attacked) {
				unit.aggroed = false;
				unit.health -= attackDamage;
				if (unit.health <= 0) {
					if (Game.effectsOn) {
						if (Game.useAltEffect) Game.playEffect(Game.altEffectId, true);
						else Game.playEffect(Game.effectId, true);
					}
					if (unit.type == 45 && unit.params[45] == 22) {
						unit.animating3 = true;
						unit.setAnimation(unit.chooseAnimation());
						unit.setState(22);
					}
				} else if (unit.type == 51) {
					lastAnimId = 115;
				} else if (unit.type == 45) {
					unit.setState(7);
					unit.animating3 = true;
					unit.setAnimation(unit.chooseAnimation());
				}
				// Clearing the mark applies each hit only once.
				unit.attacked = false;
			}
		}
	}

	private static void initBuffers() {
		animFramesA = new int[3];
		animFramesB = new int[3];
		animFramesC = new int[3];
		animFramesD = new int[3];
		frameTicks = new int[3];
	}

	private boolean isReady() {
		return !Game.isActive(0) ? false : !canAct() ? false : !boosted;
	}

	private boolean isSandwiched() {
		Actor unit = player;
		int foundLeft = 0;
		int foundRight = 0;
		boolean result;
		while (unit != null) {
			// Counts only living, on-screen units that are dangerous or of type 23.
			if (!unit.isDangerous() && unit.type != 23 || unit.health <= 0 || unit.dead || !(unit.screenY >= 0 && unit.screenY - (unit.heightOffset + 128 >> 8) <= Game.screenHeight && unit.screenX >= 0 && unit.screenX <= Game.screenWidth)) {
				unit = unit.nextUnit;
				continue;
			}
			// A unit at exactly the same posX counts for neither side.
			if (unit.posX > posX) {
				foundRight = 1;
			}
			if (unit.posX < posX) {
				foundLeft = 1;
			}
			if (foundLeft == 1 && foundRight == 1) {
				result = false;
				return result;
			}
			unit = unit.nextUnit;
		}
		// Returns true only when every counted unit is on one side and facing matches that side.
		result = foundLeft == 0 && foundRight == 0 ? false : foundLeft == 1 && facing == 1 ? true : foundRight == 1 && facing == 0;
		return result;
	}

	private boolean isHoldingState() {
		return state == 34 || state == 36 || state == 35;
	}

	private static int[] animFramesA;
	private static int[] animFramesB;
	private static int[] animFramesD;
	private static int[] animFramesE;
	private static Actor focusTarget = null;

    /*
 * Besides the per-actor fields, this class keeps player-wide state in static fields. Actors are
 * chained through next, starting from heads in actorLists.
 */


    private static int cinematicState;
    private static int cinematicCounter = 0;
    static int chaseDistance = 1;
    static int bossCount = 0;
    private static int speedX = 0;
    private static int speedY = 0;
    private static int attackTimer = 0;
    private static int cooldownTicks;
    static Actor bossInstance;
    private static Actor cinematicTarget;
    static Actor leaderActor;
    private static boolean airborne;
    private static boolean attacking2;
    private static int collisionNumber;
    private static boolean actionHeld;
    static boolean hasTarget;
    private static boolean actedFlag;
    static int difficultyLevel;
    private static int fallTimer;
    private static int deathTimer = 0;
    private static int chargeLevel;
    private static int chargeMax;
    private static Actor bossTarget;
    private static boolean aborted;
    static int focusY = 0;
    static int focusZ = 0;
    private static Actor lastTarget = null;
    private static int childCount = 0;
    private static int holdThreshold = 200;
    private static boolean questEventFired = false;
    public static boolean paused2 = false;
    private static boolean inputLatched = false;
    private static boolean isFalling = false;
    private static int cooldownTimer = 0;
    private static boolean isRooted = false;
    static int cinematicTarget2;

    private static int defaultPower;

    private static int mapHeight;

    private static int questThreshold1;
    private static int questThreshold2;
    private static int questThreshold3;
    private static int questThreshold4;
    private static int questThreshold5;
    private static int burstCount;

    static Actor arena;

    private static Actor linkedActor2;
    private int attackCooldown;
    private int direction;
    private int lastY;
    private int dropCount;
    private int velX;
    private int velY;
    boolean invulnerable = false;
    private int colorIndex = 0;
    private int activeCount = 0;
    private Animator animationAux = null;


    /**
     * This is the per-frame update for the player actor. Timers and movement scale with
     * Game.frameDelta. The target scan, the battle-zone timer and the shake countdown run even
     * when the actor is dead or removed.
     */
    private void updateActor() {
        // The scan keeps the first type-46 actor in list 1 that is in state 0 or 1 and within 8192
        // in X and mapHeight - 8704 in Y. Otherwise lastTarget becomes null. The missile states
        // use this target.
        if (Game.targetingEnabled) {
            Actor target = actorLists[1];
            while (true) {
                if (target == null) {
                    target = null;
                    break;
                } else if (target.type == 46 && (target.state == 0 || target.state == 1)) {
                    if (Game.abs(target.posX - this.posX) <= 8192 && Game.abs(target.posY - this.posY) <= mapHeight - 8704) {
                        break;
                    } else {
                        target = target.next;
                    }
                } else {
                    target = target.next;
                }
            }
            lastTarget = target;
        }
        this.animTick = reduceByDelay(this.animTick);
        Game.statValues[0] = Game.statValues[0] + Game.frameDelta;
        if (Game.shakeTimer > 0) {
            Game.shakeTimer--;
        }
        // The zone ends only after its actor has been missing or inactive for more than 500 of
        // accumulated frameDelta in a row. The timer resets whenever the actor is active again.
        if (Game.activeZoneId != -1) {
            Actor byId = getById(Game.activeZoneId);
            if (byId == null || byId.activeCount <= 0) {
                battleZoneState += Game.frameDelta;
                if (battleZoneState > 500) {
                    if (byId != null) {
                        setMusicFromData(byId);
                        // A cinematic event is raised only when params[0] is neither -1 nor 65535.
                        if (byId.params[0] != -1 && byId.params[0] != 65535) {
                            new StringBuffer().append("battle zone trigger cinematic").append(byId.id);
                            Game.runScriptCommand(100, byId.params[1], byId.params[0], -1, -1);
                        }
                        byId.removeOwnedObjects();
                        byId.unlink();
                    }
                    battleZoneState = 0;
                    Game.activeZoneId = -1;
                }
            } else {
                battleZoneState = 0;
            }
        }
        if (!this.dead && !this.removed) {
            if (this.cooldown4 > 0) {
                this.cooldown4 -= Game.frameDelta;
            }
            // bossInstance is cleared every frame once cooldownTicks has run out.
            if (cooldownTicks <= 0) {
                bossInstance = null;
            } else {
                cooldownTicks -= Game.frameDelta;
            }
            if (leaderActor != null && (leaderActor.health <= 0 || leaderActor.removed || leaderActor.dead)) {
                leaderActor = null;
            }
            // difficultyLevel counts down with no floor. Once it reaches 0 or below, focusY is
            // cleared each frame, until states 3 or 4 set it back to 2000.
            difficultyLevel -= Game.frameDelta;
            this.dropCount = reduceByDelay(this.dropCount);
            if (boosted) {
                int reduction;
                if (Game.upgradeLevels[3] > 0) {
                    reduction = Game.upgradeValues[(Game.upgradeLevels[3] + 18) - 1];
                } else {
                    reduction = 0;
                }
                // 25600 is 100 << 8, so this works out to 5 * frameDelta * (100 - reduction) /
                // 100. For example, frameDelta 20 with a 20% upgrade drains 5 * 20 * 80 / 100 = 80
                // per frame, and with no upgrade it drains 100.
                reduction = (((5 * Game.frameDelta) * ((100 - reduction) << 8)) / 25600);
                chaseTimer -= reduction;
                if (chaseTimer <= 0) {
                    chaseTimer = 0;
                    boosted = false;
                    bossCount = 10000;
                }
            } else if (!paused && Game.hasAbility(0)) {
                // The regeneration rate is a percentage: 100 plus the upgrade bonus. For example,
                // frameDelta 20 with a bonus of 10 adds 20 * 110 / 100 = 22. The result is capped
                // at chaseDistance.
                int regenRate = (100 + (Game.upgradeLevels[2] > 0 ? Game.upgradeValues[13 + Game.upgradeLevels[2] - 1] : 0));
                chaseTimer = ((Game.frameDelta * regenRate) / 100) + chaseTimer;
                if (chaseTimer >= chaseDistance) {
                    chaseTimer = chaseDistance;
                }
            }
            // fallTimer only accumulates while animation 3 plays. After 300 it forces state 7,
            // with a 1000 timer inside a battle zone and 5000 otherwise.
            if (this.animator.getAnimation() != 3) {
                fallTimer = 0;
            } else {
                fallTimer += Game.frameDelta;
            }
            if (fallTimer >= 300 && this.state != 7 && !this.frozen && !criticalEnabled) {
                setPlayerState(7);
                if (Game.activeZoneId != -1) {
                    this.stateTimer2 = 1000;
                } else {
                    this.stateTimer2 = 5000;
                }
            }
            // The timer is only decremented while it is 0 or more, so it settles just below zero.
            // Case 72 relies on it going negative.
            if (this.stateTimer2 >= 0) {
                this.stateTimer2 -= Game.frameDelta;
            }
            if (difficultyLevel <= 0) {
                focusY = 0;
            }
            attackTimer = reduceByDelay(attackTimer);
            boolean animationFinished = this.animator.isFinished();
            // lastX and lastY hold the position from before this frame's movement (moveWithCollision
            // undoes to them too). Every "undo the move" path below restores them, so they must be
            // taken before any posX or posY change.
            this.lastX = this.posX;
            this.lastY = this.posY;

            boolean canResetXY = false;
            int oldCollisionType = -1;
            int oldCollisionNumber = -1;
            // If the actor already starts in a blocked spot, the current behaviorMode and
            // collisionNumber pair is kept. The undo at the later check then happens only if the
            // start was free or that pair changed after moving. An actor already overlapping an
            // obstacle is not pinned back to its start every frame.
            if (!canMoveTo(lastX, lastY)) {
                oldCollisionType = behaviorMode;
                oldCollisionNumber = collisionNumber;
                canResetXY = false;
            } else {
                behaviorMode = -1;
                collisionNumber = -1;
                canResetXY = true;
            }

            if (Game.activeEffectCount() == 0) {
                Game.clearEffects();
            }
            // States 8 and 15 push a fixed 192 per frame, not scaled by frameDelta. Facing 1 moves
            // toward larger X.
            if (this.state == 8 || this.state == 15) {

                if (facing == 1) {
                    this.posX += 192;
                } else {
                    this.posX -= 192;
                }
                speedY = 0;
            }
            if (this.state == 2 && aborted) {
                paused2 = false;
            }
            // Positions are fixed point with 8 fractional bits. Adding 128 before shifting rounds
            // to the nearest whole unit. On a flagged spot (unless in state 6) the actor is
            // frozen, no velocity is applied this frame, and any boost ends. Ending a boost always
            // resets bossCount to 10000.
            if (Game.isSolid(((128 + this.posX) >> 8), (128 + this.posY) >> 8) && this.state != 6) {
                this.frozen = true;
                if (boosted) {
                    boosted = false;
                    bossCount = 10000;
                }
            } else {
                // While animating2 is set, none of the velocity-based movement applies.
                if (!this.animating2) {
                    // Velocities are scaled by frameDelta and shifted right by 10. For example,
                    // speedX 256 with frameDelta 34 gives 256 * 30 * 34 >> 10 = 255, roughly one
                    // whole unit.
                    this.posX += (speedX * 30 * Game.frameDelta) >> 10;
                    this.posY += (speedY * 30 * Game.frameDelta) >> 10;
                    // direction is in whole units, shifted into fixed point. For example, 150 with
                    // frameDelta 32 moves 150 * 256 * 32 >> 10 = 1200.
                    this.posX += (direction << 8) * Game.frameDelta >> 10;
                    if (this.posX != this.lastX) {
                        new StringBuffer().append("Move to: X = ").append(this.posX);
                    }
                    if (this.posY != this.lastY) {
                        new StringBuffer().append("Move to: Y = ").append(this.posY);
                    }
                    // These states handle their own blocked movement, so the generic undo is
                    // skipped for them.
                    if (!(this.state == 2 || this.state == 24 || this.state == 25 || this.state == 26)) {
                        if (!canMoveTo(this.posX, this.posY)) {
                            // The move is undone only when the start spot was free, or when the
                            // blocking pair differs from the one saved before moving. That pair
                            // was saved just after the pre-move position, which is why the order
                            // matters.
                            if (canResetXY || oldCollisionType != behaviorMode || oldCollisionNumber != collisionNumber) {
                                new StringBuffer().append("Collision: Resetting! ").append(this.state);
                                new StringBuffer().append(" bCanResetXY = ").append(canResetXY).append("; OldColType = ").append(oldCollisionType).append("; newCollType = ").append(behaviorMode).append("; OldCollNB = ").append(oldCollisionNumber).append("; newCollNB : ").append(collisionNumber);
                                this.posX = this.lastX;
                                this.posY = this.lastY;
                            }
                        }
                    }
                }
                if (!Game.isSolid(((128 + this.posX) >> 8), (128 + this.posY) >> 8)) {
                    this.frozen = false;
                } else {
                    this.frozen = true;
                    if (boosted) {
                        boosted = false;
                        bossCount = 10000;
                    }
                }
                if (!isFalling && speedY > 0) {
                    if ((this.frozen || criticalEnabled) && !(this.state == 5 || this.state == 6)) {
                        setPlayerState(5);
                    }
                }

                if (isFalling && speedY < 0) {
                    // This probes a point 20480 (80 whole units) above the actor. State 6 is
                    // entered only when that point is not flagged.
                    if (!Game.isSolid((128 + this.posX) >> 8, ((-20480 + this.posY) + 128) >> 8) && !(this.state == 5 || this.state == 6)) {
                        setPlayerState(6);
                    }
                }
            }
            // This repeats the check above outside the tile branch, so it also runs on frames
            // where the actor was frozen at the start.
            if (!isFalling && speedY > 0) {

                if ((this.frozen || criticalEnabled) && !(this.state == 5 || this.state == 6)) {
                    setPlayerState(5);
                }
            }

            if (isFalling && speedY < 0) {
                if (!Game.isSolid(((128 + this.posX) >> 8), (-20480 + (128 + this.posY)) >> 8) && !(this.state == 5 || this.state == 6)) {
                    this.frozen = false;
                    isFalling = false;
                    setPlayerState(6);
                }
            }
            // Game.activeZoneId is used as an actor id, with -1 meaning no battle zone. Inside a
            // zone, X stays 17408 inside each edge, pushed one further whole unit in. The saved
            // previous X is updated to match.
            if (Game.activeZoneId != -1) {
                if (this.posX >= Game.zoneRight - 17408) {
                    this.posX = (Game.zoneRight - 17408) - 256;
                    this.lastX = this.posX;
                } else if (!(this.posX > Game.zoneLeft + 17408)) {
                    if (this.posX <= Game.zoneLeft + 17408) {
                        this.posX = (Game.zoneLeft + 17408) + 256;
                        this.lastX = this.posX;
                    }
                }
            }
            // Level bounds are applied after the zone clamp. Like the zone clamp, they push the
            // actor one whole unit back inside.
            if (this.posX <= Game.levelLeft) {
                this.posX = Game.levelLeft + 256;
            } else if (this.posX >= Game.levelRight) {
                this.posX = Game.levelRight - 256;
            }
            switch (this.state) {
                case 2: {
                    // Health is forced to 0 on every frame of this state.
                    this.health = 0;
                    boolean landed = false;
                    if (airborne) {
                        this.accelX = 0;
                        // chargeMax grows by frameDelta * 5120 each frame, and posY advances by
                        // chargeMax >> 10. For example, frameDelta 20 adds 102400, so the first
                        // frame falls 100.
                        chargeMax += Game.frameDelta * 5120;
                        chargeLevel += chargeMax;
                        if (this.frozen || criticalEnabled) {
                            this.posY += (chargeMax >> 10);
                            updateScreenPosition();
                            // Either way the fall counts as landed. The first time it lands on an
                            // open spot, isRooted is set and animation 87 starts, so that switch
                            // happens only once.
                            if (Game.isSolid((128 + this.posX) >> 8, (128 + this.posY) >> 8) || !canMoveTo(this.posX, this.posY) || isRooted) {
                                landed = true;
                            } else {
                                landed = true;
                                isRooted = true;
                                this.animator.setAnimation(87, 1);
                            }
                        } else {
                            attacking2 = true;
                            landed = this.animator.getFrame() >= Game.frameThreshold + 20;
                        }
                    }
                    // The state is left once the animation is finished and the actor is either not
                    // airborne or has landed. deathTimer must run out before onPlayerDeath is
                    // called. The break skips the horizontal slide.
                    if (!(!animationFinished || (airborne && !landed))) {
                        airborne = false;
                        if (deathTimer <= 0) {
                            resetCounters();
                            Game.onPlayerDeath();
                            isRooted = false;
                        } else {
                            deathTimer -= Game.frameDelta;
                        }
                        break;
                    }

                    int savedX = this.posX;
                    this.posX = savedX + ((accelX << 8) * Game.frameDelta >> 10);
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = savedX;
                    }
                    break;
                }
                case 3:
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    actedFlag = false;
                    difficultyLevel = 2000;
                    break;
                case 4: {
                    if (animationFinished || this.stateTimer2 <= 0) {
                        this.stateTimer2 = 0;
                        this.accelX = 0;
                        this.direction = 0;
                        setPlayerState(0);
                    } else if (this.frozen) {
                        // While frozen, the actor sinks 40 * frameDelta per frame. The step is
                        // kept only if the new spot is still flagged and passable.
                        int savedY = this.posY;
                        this.posY += (40960 * Game.frameDelta) >> 10;
                        if (!Game.isSolid((128 + this.posX) >> 8, (128 + this.posY) >> 8) || !canMoveTo(this.posX, this.posY)) {
                            this.posY = savedY;
                        }
                    }
                    int savedX = this.posX;
                    this.posX = savedX + ((accelX << 8) * Game.frameDelta >> 10);
                    new StringBuffer().append("Testing hurt Pos: ").append(canMoveTo(this.posX, this.posY));
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = savedX;
                    }
                    actedFlag = false;
                    difficultyLevel = 2000;
                    break;
                }
                case 5:
                    if (animationFinished) {
                        isFalling = true;
                        if (boosted) {
                            boosted = false;
                            bossCount = 10000;
                        }
                        setPlayerState(0);
                    }
                    break;
                case 6:
                    if (animationFinished) {
                        this.animating2 = false;
                        isFalling = false;
                        setPlayerState(0);
                    }
                    break;
                case 8:

                    if (Game.isKeyPressed(5) || Game.isKeyPressed(11)) {
                        setPlayerState(15);
                    } else if (animationFinished || this.animator.getAnimation() != 26) {
                        setPlayerState(0);
                    }
                    break;
                case 9:
                    updateScreenPosition();
                    // The actor is kept within screen columns 0 to 800 by placing it at 15 or 785
                    // whole units from the camera actor's X.
                    if (this.screenX <= 0) {
                        this.posX = Game.cameraFocus.posX + 3840;
                    } else if (this.screenX > 800) {
                        this.posX = Game.cameraFocus.posX + 200960;
                    }
                    // For frames 0 to 3 the actor is pushed opposite to facing at 150. After that
                    // direction is 0.
                    this.direction = this.animator.getFrame() > 3 ? 0 : ((this.facing == 1 ? -1 : 1) * 150);
                    if (animationFinished || (Game.actionRequested && this.animator.getFrame() >= 8)) {
                        Game.actionRequested = false;
                        this.accelX = 0;
                        setPlayerState(10);
                    }
                    break;
                case 10:
                    updateScreenPosition();
                    if (this.screenX <= 0) {
                        this.posX = Game.cameraFocus.posX + 3840;
                    } else if (this.screenX > 800) {
                        this.posX = Game.cameraFocus.posX + 200960;
                    }
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                case 19:
                case 20:
                case 21:
                case 26:
                    if (paused2) {
                        processActions(false);
                    } else {
                        processActions(true);
                    }
                    updateInputCommands();
                    if (!animationFinished) {
                    } else if (!actionHeld) {
                        // Facing is toggled between 0 and 1.
                        if (this.state == 21) {
                            this.facing = (this.facing + 1) % 2;
                        }
                        setPlayerState(0);
                    } else if (this.state == 20 && actionHeld) {
                        setPlayerState(22);
                    } else if (this.state == 18 && actionHeld) {
                        setPlayerState(23);
                    } else {
                        // The combo chain goes 11 and 15 to 12, 12 to 13, 13 to 14, and 26 to 11.
                        // It is used only when defaultPower is -1. A target found while active2 is
                        // off starts the dash in state 24 instead. Other states stay as they are.
                        if (inputLatched) {
                            inputLatched = false;
                            advanceStreak();
                            if (defaultPower == -1) {
                                if (!findTarget() || active2) {
                                    switch (this.state) {
                                        case 11:
                                        case 15:
                                            setPlayerState(12);
                                            break;
                                        case 12:
                                            setPlayerState(13);
                                            break;
                                        case 13:
                                            setPlayerState(14);
                                            break;
                                        case 26:
                                            setPlayerState(11);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    setPlayerState(24);
                                }
                            } else {
                                setPlayerState(defaultPower);
                            }
                        } else {
                            advanceStreak();
                            setPlayerState(0);
                        }
                    }
                    break;

                case 16:
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    break;
                case 17:
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    break;
                case 22:
                case 23:
                    processActions(true);
                    if (animationFinished) {
                        advanceStreak();
                        setPlayerState(0);
                    }
                    break;
                case 24:
                    updateInputCommands();
                    if (animationFinished) {
                        setPlayerState(25);
                    }
                    break;
                case 25: {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int targetY = cinematicTarget.posY;
                    int stepDirection;
                    if (this.posX > comboCount) {
                        stepDirection = -1;
                    } else {
                        stepDirection = 1;
                    }
                    // The number of steps left is the X distance in 6400-sized steps, rounded to
                    // the nearest step (a remainder of 3072 or more rounds up). For example, a
                    // distance of 16000 gives 2 whole steps plus 3200, so 3 steps. Each frame X
                    // moves one full step, and Y closes 1/frameCount of its remaining gap. With
                    // one step or fewer left, both coordinates snap to the target.
                    int frameCount = (Game.abs(this.posX - comboCount) / 6400) + (Game.abs(this.posX - comboCount) % 6400 < 3072 ? 0 : 1);
                    if (frameCount > 1) {
                        this.posX = (stepDirection * 6400) + this.posX;
                        this.posY += (targetY - this.posY) / frameCount;
                    } else {
                        this.posX = comboCount;
                        this.posY = targetY;
                    }

                    new StringBuffer().append("targetX: ").append((128 + comboCount) >> 8).append(" / targetY: ").append((128 + targetY) >> 8).append(" / durFrame: ").append(frameCount).append(" / dis_X: ").append((128 + (comboCount - this.posX)) >> 8).append(" / dis_Y: ").append((128 + (targetY - this.posY)) >> 8);
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = savedX;
                        this.posY = savedY;
                        setPlayerState(0);
                    }
                    updateInputCommands();
                    if (Game.abs(comboCount - this.posX) < 5120 && Game.abs(cinematicTarget.posY - this.posY) < 2560) {
                        setPlayerState(26);
                    }
                    break;
                }
                case 27:
                    if (paused && Game.waitTimer <= 0) {
                        setPlayerState(28);
                        break;

                    }
                    break;
                case 28:
                    // bossTarget is dropped once it is in state 3 and past the X bound plus frame
                    // 1's width in fixed point.
                    if (bossTarget.state == 3 && bossTarget.posX > 32000 + 204800 + (Animator.getLayerX(1) << 8)) {
                        bossTarget.removed = true;
                        bossTarget.dead = true;
                        setPlayerState(29);
                    }
                    break;
                case 29:
                    if (animationFinished) {
                        paused = false;
                        applyDamageTick();
                        setPlayerState(0);
                    }
                    break;
                case 30:
                    processActions(false);
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    break;
                case 31:
                    cinematicOwner.velX = 0;
                    cinematicOwner.velY = 0;
                    if (animationFinished) {
                        setPlayerState(32);
                    }
                    break;
                // State 32 has no break of its own. After its block it falls into case 34's empty
                // break. State 33 breaks inside its own block.
                case 32:
                case 33:
                    if (this.state == 32) {
                        int offsetSteps;
                        Game.flashScreen(2, -1114112);
                        Game.setOverlayColor(16, -16777216);
                        // The side offset depends on both facings: -1 when this actor faces 1, 2
                        // for 0 against 1, 0 when both face 0, and 1 otherwise. Each step is 1536.
                        if (facing == 1 && cinematicOwner.facing == 1) {
                            offsetSteps = -1;
                        } else if (facing == 1 && cinematicOwner.facing == 0) {
                            offsetSteps = -1;
                        } else if (facing == 0 && cinematicOwner.facing == 1) {
                            offsetSteps = 2;
                        } else {
                            offsetSteps = (facing != 0 || cinematicOwner.facing != 0) ? 1 : 0;
                        }
                        int targetX = (offsetSteps * 1536) + cinematicOwner.posX;
                        int targetY = cinematicOwner.posY - cinematicOwner.heightOffset;
                        moveTowards(targetX, targetY, 51200);
                        // On arrival within 15360 in X and 11520 in Y, the owner enters state 35
                        // and clones, and the actor moves on to state 33.
                        if (Game.abs(targetX - this.posX) <= 15360 && Game.abs(targetY - this.posY) <= 11520) {
                            Game.setEffectFlag(4);
                            cinematicOwner.params[51] = 0;
                            setPlayerState(33);
                            cinematicOwner.setState(35);
                            cinematicOwner.spawnClone();
                        }
                    } else {
                        Game.flashScreen(2, -1114112);
                        Game.setOverlayColor(16, -16777216);
                        // The owner's X is saved here and written back at the end. Whatever
                        // moveTowards or processActions do this frame, the owner does not drift
                        // sideways while being held.
                        int ownerX = cinematicOwner.posX;
                        cinematicOwner.velX = 0;
                        cinematicOwner.velY = 0;
                        moveTowards(cinematicOwner.posX, cinematicOwner.posY, 25600);
                        processActions(true);
                        if (this.posY > cinematicOwner.posY) {
                            this.posY = cinematicOwner.posY;
                        }
                        if (animationFinished) {
                            this.posY = cinematicOwner.posY;
                            cinematicOwner.setState(25);
                            setPlayerState(0);
                        }
                        cinematicOwner.posX = ownerX;
                        break;

                    }
                case 34:
                    break;
                case 35:
                    Game.overlayAnimator.update(Game.frameDelta);
                    Game.flashScreen(2, -16777216);
                    Game.setEffectFlag(32);
                    if (animationFinished && pendingActor != null && pendingActor.state != 40) {
                        setPlayerState(0);
                    }
                    // pendingActor's health is zeroed on every frame the animation sits on frame
                    // 9. The animIndex is chosen from facing and isSpecialType.
                    if (this.animator.getFrame() == 9 && pendingActor != null) {
                        pendingActor.health = 0;
                        Game.setEffectFlag(4);
                        if (isSpecialType()) {
                            pendingActor.animIndex = this.facing == 0 ? 3 : 2;
                            break;

                        } else {
                            pendingActor.animIndex = this.facing == 0 ? 1 : 0;
                            break;

                        }
                    }
                    break;
                case 36:
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    break;
                case 37:
                    // 16416 is the held-key mask used by every charge state. Letting go in 37
                    // cancels, and letting go in 39 releases into 40.
                    if (!Game.isKeyPressed(16416)) {
                        setPlayerState(0);
                        break;

                    } else if (animationFinished) {
                        setPlayerState(38);
                    }
                    break;
                case 38:
                    if (animationFinished) {
                        setPlayerState(39);
                    }
                    break;
                case 39:
                    if (!Game.isKeyPressed(16416)) {
                        setPlayerState(40);
                        this.attackCooldown = -1;
                    }
                    break;
                case 40:
                    if (this.angle != this.animator.getFrame()) {
                        processActions(false);
                    }
                    // attackCooldown starts at -1, so the flash happens only on the first frame
                    // past one third of the animation. The shake repeats on every such frame.
                    if (this.animator.getFrame() > this.animator.getFrameCount() / 3) {
                        this.attackCooldown++;
                        if (this.attackCooldown < 1) {
                            Game.flashScreen(2, -1);
                        }
                        Game.setCamera(5, 5);
                    }
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    break;
                case 41:
                    if (this.animator.getFrame() > 2 && cinematicOwner.state != 10) {
                        cinematicOwner.setState(10);
                    }
                    if (animationFinished) {
                        setPlayerState(0);
                    }
                    break;
                case 43:
                    if (animationFinished) {
                        setPlayerState(42);
                        spawnMissileSimple(baseRange << 1, true, attackDamage, lastTarget, false);
                    }
                    break;
                case 45:
                    if (animationFinished) {
                        if (this.health <= 0) {
                            setPlayerState(46);
                            break;

                        } else {
                            setPlayerState(42);
                            break;

                        }
                    }
                    break;
                case 46:
                    this.health = 0;
                    if (animationFinished) {
                        resetCounters();
                        if (deathTimer <= 0) {
                            Game.onPlayerDeath();
                            break;

                        } else {
                            deathTimer -= Game.frameDelta;
                        }
                        break;
                    } else {
                        int savedX = this.posX;
                        this.posX = savedX + ((accelX << 8) * Game.frameDelta >> 10);
                        if (!canMoveTo(this.posX, this.posY)) {
                            this.posX = savedX;
                        }
                        break;

                    }
                case 47:
                    if (!Game.isKeyPressed(16416)) {
                        setPlayerState(42);
                        break;

                    } else if (animationFinished) {
                        setPlayerState(48);
                    }
                    break;
                case 48:
                    if (animationFinished) {
                        setPlayerState(49);
                    }
                    // The sound is requested on every frame spent in state 48.
                    Game.queueDraw(1, 34, false);
                    break;
                case 49:
                    if (!Game.isKeyPressed(16416)) {
                        setPlayerState(50);
                        break;

                    }
                    break;
                case 50:
                    if (animationFinished) {
                        setPlayerState(42);
                        // The released charge fires with the last argument true and clears the
                        // pending command. The quick shot in state 43 passes false.
                        spawnMissileSimple(baseRange << 1, true, attackDamage, lastTarget, true);
                        Game.lastAction = 0;
                    }
                    break;
                case 51:
                    if (animationFinished) {
                        setPlayerState(52);
                    }
                    break;
                case 54:
                    if (animationFinished) {
                        setPlayerState(52);
                    }
                    break;
                case 55:
                    if (animationFinished) {
                        setPlayerState(56);
                        Game.showMessage(5, 14);
                    }
                    break;
                case 56:
                    // This waits until no message is active. Then choiceConfirmed decides between
                    // state 57 and state 52.
                    if (Game.activeMessage != -1) {
                    } else if (Game.choiceConfirmed) {
                        setPlayerState(57);
                    } else {
                        setPlayerState(52);
                    }
                    break;
                case 57:
                    if (animationFinished) {
                        arena.setAnimation(2);
                        arena.owner = null;
                        arena = null;
                        setPlayerState(0);
                    }
                    break;
                case 58:
                    // questEventFired lets each quest stage call owner2 at most once, from the
                    // stage's threshold frame on, until the flag is cleared.
                    if (!(questEventFired || this.animator.getFrame() < questThreshold1)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(29);
                    }
                    if (animationFinished) {
                        setPlayerState(59);
                    }
                    break;
                case 59:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold2)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(30);
                    }
                    if (animationFinished) {
                        Game.showMessage(6, 2);
                        setPlayerState(60);
                    }
                    break;
                case 60:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold3)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(31);
                    }
                    if (animationFinished) {
                        if (Game.choiceConfirmed) {
                            setPlayerState(61);
                            Game.showMessage(6, 8);
                            break;

                        } else {
                            // When declined, only owner2's state changes here. This actor's state
                            // is left as it is.
                            this.owner2.setMinotaurState(35);
                            break;

                        }
                    }
                    break;
                case 61:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold4)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(32);
                    }
                    if (animationFinished) {
                        if (Game.choiceConfirmed) {
                            setPlayerState(62);
                            Game.showMessage(6, 14);
                            break;

                        } else {
                            this.owner2.setMinotaurState(35);
                            break;

                        }
                    }
                    break;
                case 62:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold5)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(33);
                    }
                    if (animationFinished) {
                        if (Game.choiceConfirmed) {
                            setPlayerState(63);
                            break;

                        } else {
                            this.owner2.setMinotaurState(35);
                            break;

                        }
                    }
                    break;
                case 63:
                    if (!(questEventFired || this.animator.getFrame() < burstCount)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(34);
                    }
                    if (animationFinished) {
                        setPlayerState(0);
                        this.owner2 = null;
                    }
                    break;
                case 64:
                    if (animationFinished) {
                        if (this.health <= 0) {
                            this.health = 0;
                            setPlayerState(2);
                        } else {
                            setPlayerState(0);
                        }
                        this.owner2 = null;
                        break;

                    }
                    break;
                case 65:
                    // Leaving this state releases owner2 and its links. A linked actor of type -7
                    // gets move action 3.
                    if (Game.lastAction == 14 || Game.isKeyPressed(6)) {
                        Game.lastAction = 0;
                        setPlayerState(0);
                        if (this.owner2.state != 3) {
                            this.owner2.setAction(0);
                        }
                        this.owner2.owner = null;
                        if (this.owner2.owner2 != null && this.owner2.owner2.type == -7) {
                            this.owner2.owner2.setMoveAction(3);
                        }
                        this.owner2 = null;
                        break;

                    } else if (Game.isKeyPressed(16)) {
                        setPlayerState(68);
                    } else if ((this.owner2.state == 1 && Game.choiceIndex == 4) || (this.owner2.state == 1 && (Game.isKeyDown(5) || Game.isKeyDown(11)))) {
                        setPlayerState(66);
                        this.owner2.params[0] = this.owner2.owner2.posX;
                        this.owner2.params[1] = this.owner2.owner2.posY;
                        this.owner2.owner2.setMoveAction(2);
                        break;

                    }
                    break;
                case 66:
                    if (animationFinished) {
                        setPlayerState(65);
                        this.owner2.setAction(3);
                    }
                    break;
                case 67:
                    if (animationFinished) {
                        setPlayerState(65);
                    }
                    break;
                case 68:
                    if (!Game.isKeyPressed(16)) {
                        setPlayerState(71);
                    }
                    if (animationFinished) {
                        if (Game.isKeyPressed(16)) {
                            setPlayerState(69);
                            break;

                        } else {
                            setPlayerState(71);
                            break;

                        }
                    }
                    break;
                case 69:
                    if (!Game.isKeyPressed(16)) {
                        setPlayerState(71);
                    }
                    break;
                case 70:
                    if (animationFinished) {
                        if (Game.isKeyPressed(16)) {
                            setPlayerState(69);
                            break;

                        } else {
                            setPlayerState(71);
                            break;

                        }
                    }
                    break;
                case 71:
                    if (animationFinished) {
                        setPlayerState(65);
                    }
                    break;
                case 72:
                    // After the animation, linkedActor2 is revived while stateTimer2 is above 500
                    // and removed again once the timer falls below 500. The state ends when the
                    // timer goes negative.
                    if (!(!animationFinished || this.stateTimer2 <= 500 || linkedActor2 == null || !linkedActor2.dead)) {
                        linkedActor2.dead = false;
                        linkedActor2.layer = this.layer + 1;
                    }
                    if (!(!animationFinished || this.stateTimer2 >= 500 || linkedActor2 == null || linkedActor2.dead)) {
                        Game.clearEffects();
                        linkedActor2.dead = true;
                        Game.addActor(linkedActor2);
                    }
                    if (!animationFinished || this.stateTimer2 >= 0) {
                        break;
                    } else {
                        setPlayerState(0);
                        if (linkedActor2 != null) linkedActor2.setState2(4);
                        break;

                    }
                default:
                    // A pending hasTarget turns into state 2 with animation 22.
                    if (hasTarget) {
                        setPlayerState(2);
                        this.animator.setAnimation(22, 1);
                        hasTarget = false;
                    } else {
                        this.direction = 0;
                        this.accelX = 0;
                        if (this.state == 0) {
                            if (!Game.isKeyPressed(16416)) {
                                childCount = 0;
                            } else {
                                childCount += Game.frameDelta;
                            }
                            // Holding the mask longer than holdThreshold starts a charge. Without
                            // active2 or ability 1, state 0 stays put while childCount keeps
                            // growing.
                            if (childCount > holdThreshold && !this.frozen && !criticalEnabled && !paused2) {
                                if (!active2 && !Game.hasAbility(1)) {
                                    break;
                                }
                                setPlayerState(37);
                                childCount = 0;
                                break;

                            }
                        }
                        if (this.state == 42) {
                            if (!Game.isKeyPressed(16416)) {
                                childCount = 0;
                            } else {
                                childCount += Game.frameDelta;
                            }
                            if (childCount > holdThreshold && !this.frozen && !criticalEnabled && !paused2) {
                                setPlayerState(47);
                                childCount = 0;
                                break;

                            }
                        }
                        if (this.state == 7 && !this.frozen && !criticalEnabled) {
                            updateMovement(0, 7);
                        } else if (this.state == 44 || this.state == 42) {
                            updateMovement(42, 44);
                            break;

                        } else if (this.state == 53 || this.state == 52) {
                            updateMovement(52, 53);
                        } else {
                            updateMovement(0, 1);
                            break;

                        }
                    }
            }

            // This is checked again after the state switch, so a flag raised during state handling
            // applies in the same frame.
            if (hasTarget) {
                setPlayerState(2);
                this.animator.setAnimation(22, 1);
                hasTarget = false;
            }
            // scripted cinematic sequence, stepped once per update
            cinematicUpdate:
            if (cinematicState != -1) {
                animating = true;
                // The cinematic only advances on screen 12 with subState 0 while the actor is not
                // in state 2. Otherwise it is suspended. The exception is state 105 under subState
                // 1, 2, 3 or 5: it jumps to 106 with the fade cleared, so the sequence never stays
                // half-faded.
                if (Game.gameMode != 12 || Game.subState != 0 || this.state == 2) {
                    animating = false;
                    if ((Game.subState != 1 && Game.subState != 2 && Game.subState != 3 && Game.subState != 5) || cinematicState != 105) {
                        break cinematicUpdate;
                    }
                    Game.fadeLevel = 0;
                    cinematicState = 106;
                }
                boolean animationDone = false;
                switch (cinematicState) {
                    case 99:
                        if (this.animationAux == null) {
                            this.animationAux = new Animator(animFrames[this.spriteIndex], 0, 0);
                        } else {
                            this.animationAux.setSprite(animFrames[this.spriteIndex]);
                        }
                        this.animationAux.setAnimation(117, 1);
                        cinematicState = 100;
                        cinematicCounter = -1;
                        break;

                    case 100:
                        // The counter starts at -1, so the flicker runs for 9 steps before the
                        // sound and state 101. Bit 64 of the clock makes the flash show in
                        // alternating 64 ms windows.
                        cinematicCounter++;
                        if (cinematicCounter <= 8) {
                            if ((System.currentTimeMillis() & 64) != 0) {
                                Game.flashScreen(2, -1);
                                break;

                            }
                        } else {
                            cinematicCounter = -1;
                            cinematicState = 101;
                            Game.queueDraw(1, 33, false);
                        }
                        break;
                    case 101:
                        if (this.animationAux == null || this.animationAux.getAnimation() != 117) {
                            animationDone = true;
                        } else if (this.animationAux.getAnimation() == 117) {
                            if (this.animationAux.isFinished()) {
                                animationDone = true;
                            } else {
                                processActions(false);
                                this.animationAux.update(Game.frameDelta);
                            }

                        }
                        if (animationDone) {
                            cinematicState = 102;
                            if (this.animationAux == null) {
                                this.animationAux = new Animator(Game.sprites[7], 0, 0);
                            } else {
                                this.animationAux.setSprite(Game.sprites[7]);
                            }
                            this.animationAux.setAnimation(27, 1);
                            break;

                        }
                        break;
                    case 102:
                        if (this.animationAux == null || this.animationAux.getAnimation() != 27) {
                            animationDone = true;
                        } else if (this.animationAux.getAnimation() == 27) {
                            if (this.animationAux.isFinished()) {
                                animationDone = true;
                            } else {
                                this.animationAux.setPosition(400, 240);
                                this.animationAux.update(Game.frameDelta);
                            }

                        }
                        if (animationDone) {
                            Game.endCinematicStep();
                            // 103 is overwritten at once by 106, so on this path the fade states
                            // 103 to 105 are skipped and the sequence ends on the next step.
                            cinematicState = 103;
                            Game.fadeLevel = 0;
                            cinematicState = 106;
                            Game.nextState = 2;
                            Game.setState(22);
                            break;

                        }
                        break;
                    case 103:
                        // The fade moves down 10 per step and is clamped at -75. Starting from 0
                        // it reaches -80 and is clamped on the following step, so it takes 9 steps
                        // to reach 104.
                        if (Game.fadeLevel > -75) {
                            Game.fadeLevel -= 10;
                        } else {
                            Game.fadeLevel = -75;
                        }
                        if (Game.fadeLevel == -75) {
                            cinematicCounter = -1;
                            cinematicState = 104;
                            break;

                        }
                        break;
                    case 104:
                        // The counter starts at -1, so state 104 holds for 101 steps.
                        cinematicCounter++;
                        if (cinematicCounter >= 100) {
                            cinematicCounter = -1;
                            cinematicState = 105;
                            break;

                        }
                        break;
                    case 105:
                        // The fade rises 20 per step. From -75 it goes -55, -35, -15, 5, so it can
                        // finish slightly above 0.
                        if (Game.fadeLevel < 0) {
                            Game.fadeLevel += 20;
                            break;
                        } else {
                            cinematicState = 106;
                            break;

                        }
                    case 106:
                        cinematicCounter = -1;
                        cinematicState = -1;
                        break;
                }
            }

            // Control is reset every frame and is granted only in the states listed below.
            Game.playerControllable = false;
            switch (this.state) {
                case 0:
                case 1:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 22:
                case 24:
                case 25:
                case 26:
                case 31:
                case 32:
                case 33:
                case 40:
                case 42:
                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                    Game.playerControllable = true;
                    break;

            }
            updateScreenPosition();
            // accel and heightOffset are zeroed after all state handling, so they only last for
            // the frame that set them.
            this.accel = 0;
            this.heightOffset = 0;
            if (!aborted) {
                updateFocusPosition();
            }

            // State 53 skips moveWithCollision and plays sound 6 at most once per 2000 of
            // cooldown. The cooldown counts down in every state and is clamped at 0.
            if (this.state != 53) {
                moveWithCollision(true);
            } else if (cooldownTimer == 0) {
                cooldownTimer = 2000;
                Game.queueDraw(1, 6, false);
            }
            if (cooldownTimer > 0) {
                cooldownTimer -= Game.frameDelta;
                if (cooldownTimer < 0) {
                    cooldownTimer = 0;
                }
            }
            applyDrift();

        }

    }

    private static int[] keyState = new int[4];
    static int sharedState;
    public static int experiencePoints;
    private static Actor currentEvent = null;
    private int burstTicks;
    int actorSubKind = 0;
    private int stepCounter = 0;
    private int childCount2 = 0;
    private int groupId = -1847;

    private void applyDrift()
    {
        if ( paused2 )
        {
            if ( currentEvent != null )
            {
                // The X position stays inside the current event's horizontal bounds, from
                // bounds[0] to bounds[2].
                posX = Game.clamp( posX, currentEvent.bounds[0], currentEvent.bounds[2] );
            }

            // Drift is applied only while paused2 is set. Positions are Q8.8, so shifting right by
            // 10 leaves a quarter pixel of movement per unit of cinematicTarget2 times deltaTime;
            // a product of 4096 moves 4 pixels.
            posY += ( cinematicTarget2 * Game.deltaTime ) >> 10;
            // The view Y is in pixels, so it is shifted into Q8.8 before clamping. With view Y 100
            // and screenHeight 320, posY is held between 25600 and 107520.
            int leftPos = ( Animator.getLayerY( 1 ) << 8 );
            int rightPos = ( leftPos + ( Game.screenHeight << 8 ) );
            posY = Game.clamp( posY, leftPos, rightPos );
        }
    }

    private void countEnemies()
    {
        int childCountTemp = 0;
        StringBuffer powerBuffer;
        Actor actor = actorLists[1];
        while ( actor != null )
        {

            // The owner id sits in a different field for each type: params[43] for 45, params[0]
            // for 41 and 46, and params[1] for 49, 50 and 51.
            if ( actor.type == 45 ) {
                if (actor.params[43] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            }else if ( actor.type == 41 ) {
                if (actor.params[0] == id) {
                    // A type 41 actor adds its params[2] count, not one.
                    childCountTemp += actor.params[2];
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("gen enemy:").append(actor.params[2]);
                }
            }else if ( actor.type == 46 ) {
                if (actor.params[0] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            }else if ( actor.type == 49 ) {
                if (actor.params[1] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            } else if ( actor.type == 50 ) {
                if (actor.params[1] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            } else if ( actor.type == 51 )
            {
                if (actor.params[1] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            }
            actor = actor.next;
        }
        activeCount = childCountTemp;
        powerBuffer = new StringBuffer();
        powerBuffer.append("Enemy count:").append(activeCount).append("    ").append((int)(this.id));
    }

    static void resetTargetFlags()
    {
        if (Game.eventId != -1) {
            Actor actor = actorLists[1], generator = null;

            while (actor != null) {
                // Actors of type 45, 49, 50 and 51 with no health left are skipped. Type 41 is
                // handled whatever its health.
                if (actor.type == 45) {
                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[43] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                            if (actor.state != 43 && actor.state != 44) {
                                actor.storeState(0);
                            }

                            if (actor.animator.getAnimation() == 1) {
                                actor.stateTimer2 = 250;
                            } else {
                                actor.stateTimer2 = 1000;
                            }
                        }
                    }
                } else if (actor.type == 41) {
                    if (actor.params[0] == Game.eventId) {
                        actor.dead = false;
                        actor.removed = false;
                        Actor enemy = findByUniqueId(Game.eventId, 3);
                        if (enemy != null) {
                            // The generator's childCount2 grows by the difference between the
                            // owner's activeCount and this generator's params[2].
                            actor.childCount2 += enemy.activeCount - actor.params[2];
                            // If several type 41 actors match, the last one whose owner is found
                            // becomes the group leader for the pass below.
                            generator = actor;
                        }
                    }
                } else if (actor.type == 49) {

                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[1] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                        }
                    }
                } else if (actor.type == 50) {
                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[1] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                        }
                    }
                } else if (actor.type == 51) {
                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[1] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                        }
                    }
                }
                actor = actor.next;
            }

            if (generator != null) {
                for (Actor member = actorLists[1]; member != null; ) {
                    if (member.type == 45)
                   {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[43] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    else if (member.type == 49)
                    {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[1] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    else if (member.type == 50)
                    {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[1] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    else if (member.type == 51)
                    {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[1] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    member = member.next;
                }

            }
        }
    }

    private static void advanceStreak()
    {
        if (actedFlag) {
            // focusY is incremented before the comparison, so stats[2] always keeps the highest
            // streak reached.
            if (++focusY > Game.statValues[2])
                Game.statValues[2] = focusY;
            focusZ = 0;
            difficultyLevel = 2000;
        }
    }

    private void resetCounters()
    {
        speedX = 0;
        speedY = 0;
        burstTicks = 0;
        // accel is kept while in state 2 and cleared in every other state.
        if (state != 2)
            accel = 0;
    }

    private void removeOwnedObjects()
    {
        Actor actor = actorLists[1];
        while (actor != null) {
            if (actor != null && (isBonusType(actor.type) || actor.type == 41 || actor.type == 42) && !actor.removed) {
                switch (actor.type) {

                    case 41:
                        if (actor.params[0] == id) {
                            // Owned actors are marked with type -1 rather than unlinked, so the
                            // walk along next stays intact.
                            actor.type = -1;
                        }
                        break;

                    case 42:
                        if (actor.params[0] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 45:
                        if (actor.params[43] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 46:
                        if (actor.params[0] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 47:
                        if (actor.params[0] == id) {
                            actor.type = -1;
                        }
                        break;
                    case 49:
                        if (actor.params[1] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 50:
                        if (actor.params[1] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 51:
                        if (actor.params[1] == id) {
                            actor.type = -1;
                        }
                        break;
                }

            }
            actor = actor.next;
        }
    }

    private boolean canAttack()
    {
        if ( frozen )
            return false;
        if ( paused2 )
            return false;
        // With criticalEnabled set, only state 11 allows an attack.
        if ( criticalEnabled )
            return state == 11;
        return state == 11 ||
                state == 12 ||
                state == 13 ||
                state == 15 || state == 26;
    }

    private static void resetAttackState()
    {
        // -1 means no direction has been chosen.
        defaultPower = -1;
        actionHeld = false;
    }

    private void updateInputCommands()
    {
        // spawnCount is set only when it has run down to zero, so holding frame 4 does not restart
        // it.
        if ( animator.getFrame() == 4 && spawnCount == 0 )
            spawnCount = 5;

        // Attack button while in an attack-capable state
        if ((Game.lastAction == 11 && canAttack())
                || ((Game.isKeyDown(5) || Game.isKeyDown(11)) && canAttack()))
        {
            // The key code is consumed, so the same press is not read again on the next update.
            Game.lastAction = 0;
            actionHeld = true;
            inputLatched = true;
        }

        if ((Game.choiceIndex == 1 && canMoveInto(1))
                || (( Game.isKeyDown(8) || Game.isKeyDown(1) ) && canMoveInto(1)))
        {
            actionHeld = true;
            inputLatched = true;
            // The blocks run in order, so when several directions are held, the last one sets
            // defaultPower.
            defaultPower = 18;
        }

        if ((Game.choiceIndex == 7 && canMoveInto(2))
                || (( Game.isKeyDown(14) || Game.isKeyDown(2) ) && canMoveInto(2)))
        {
            actionHeld = true;
            inputLatched = true;
            defaultPower = 19;
        }

        // Result depends on the facing direction

        if ((Game.choiceIndex == 3 && canMoveInto(3))
                || (( Game.isKeyDown(10) || Game.isKeyDown(3) ) && canMoveInto(3)))
        {
            actionHeld = true;
            inputLatched = true;
            // Facing 0 swaps the results of directions 3 and 4 between 20 and 21.
            if ( facing == 0 )
            {
                defaultPower = 20;
            } else
            {
                defaultPower = 21;
            }
        }

        // Result depends on the facing direction

        if (( Game.choiceIndex == 5 && canMoveInto(4)) || (( Game.isKeyDown(12) ||
                Game.isKeyDown(4) ) && canMoveInto(4)))
        {
            actionHeld = true;
            inputLatched = true;
            if ( facing == 0 )
            {
                defaultPower = 21;
            } else
            {
                defaultPower = 20;
            }
        }
    }

    private boolean findTarget()
    {
        if ( frozen )
            return false;

        if ( criticalEnabled )
            return false;

        if ( paused2 )
            return false;
        // While the leader is alive, only the leader is considered.
        if ( leaderActor != null && leaderActor.health > 0 )
        {
            int nx;
            boolean inRange = inRange( true, leaderActor );
            if ( !inRange )
            {
                // Adding 0x80 before the shift rounds Q8.8 to the nearest pixel, because + binds
                // tighter than >>. For example, 0x1280 becomes 19.
                nx = ( posX + 0x80 >> 8 );
                int ny = ( leaderActor.posX + 0x80 >> 8 );
                // tmp is how far the leader lies ahead in the facing direction. Below 0xAF pixels
                // the search fails.
                int tmp = facing == 1 ? ( ny - nx ) : ( nx - ny );
                if ( tmp < 0xAF )
                    return false;
            } else if ( canMoveTo( getFrontX( leaderActor ), leaderActor.posY ) &&
                    !canHit( getFrontX( leaderActor ), leaderActor.posY, true ) &&
                    !findHitTarget( getFrontX( leaderActor ), leaderActor.posY, false, leaderActor ) &&
                    isPathClear( posX, posY, getFrontX( leaderActor ), leaderActor.posY ) )
            {
                cinematicTarget = leaderActor;
                // comboCount keeps the approach X in front of the chosen target.
                comboCount = getFrontX( cinematicTarget );
                return true;
            }
        }

        // Without a living leader, scan the visible list for a reachable enemy
        if ( leaderActor != null && leaderActor.health > 0 )
        {
            return false;
        }

        // The scan walks the visible list from its head, so the first actor that qualifies in
        // priority order becomes the target.
        for ( Actor actor = player;
              actor != null; actor = actor.nextUnit )
        {
            if ( actor.type != 45 || actor.health <= 0 || actor.dead )
                continue;

            if ( !inRange( false, actor ) )
                continue;

            if ( canMoveTo( getFrontX( actor ), actor.posY ) &&
                    !canHit( getFrontX( actor ), actor.posY, true ) &&
                    !findHitTarget( getFrontX( actor ), actor.posY, false, actor ) &&
                    isPathClear( posX, posY, getFrontX( actor ), actor.posY ) )
            {
                cinematicTarget = actor;
                comboCount = getFrontX( cinematicTarget );
                return true;
            }
        }
        return false;
    }

    private static boolean isSpecialType()
    {
        Animator animator = Game.player.animator;
        int kind = animator.getAnimation();
        return kind == 6 || kind == 10;
    }

    public static void resetSlots()
    {
        Game.storedExperiencePoints = 0;
        experiencePoints = 0;
        // Levels reset to 1 and points to 0.
        Game.storedExperienceLevel = 1;
        experienceLevel = 1;
    }

    public static void storeSlotA()
    {
        // advanceLevel(false) runs before the points and level are copied into the slot.
        advanceLevel(false);
        Game.storedExperiencePoints = experiencePoints;
        Game.storedExperienceLevel = experienceLevel;
    }

    public static void storeSlotB()
    {
        advanceLevel(false);
        Game.savedExperiencePoints = experiencePoints;
        Game.savedExperienceLevel = experienceLevel;
    }

    public static void restoreSlotB()
    {
        // The slot values are restored before advanceLevel(true) runs.
        experiencePoints = Game.savedExperiencePoints;
        experienceLevel = Game.savedExperienceLevel;
        advanceLevel(true);
    }

    static void clearAll()
    {
        player = null;


        for (int i = 0; i < 7; i++) {
            if(i!=4) {
                // Each pass releases and unlinks the head. The loop ends only if unlink takes the
                // actor off actorLists[i]. List 4 is never cleared here.
                while (actorLists[i] != null) {
                    (actorLists[i]).release();
                    (actorLists[i]).unlink();
                }
            }
        }
        Game.clearBuffers();
    }

    private void setState2(int state1)
    {
        state = state1;
        int animId = -1;
        int looping = 0;

        switch ( state )
        {
            case 0:
                break;

            case 1:
                faceTowardPlayer();
                animId = 24;
                looping = 1;
                break;

            case 2:
                animId = 25;
                break;

            case 3:
                // Facing is set to 0 and the position is taken from the hero: 0x2A00 is 42 pixels
                // to the side when the hero faces 0, and 0xAA00 is 170 pixels less in Y.
                facing = 0;
                if ( Game.player.facing == 1 )
                {
                    posX = Game.player.posX;
                } else
                {
                    posX = Game.player.posX + 0x2A00;
                }
                posY = Game.player.posY - 0xAA00;
                // The screen position is refreshed so it matches the new world position at once.
                updateScreenPosition();
                animId = 26;
                break;
        }

        if ( animId != -1 )
            playAnimation( animId, (looping != 0) ? 1 : -1 );
    }

    private Actor getLinkedActor()
    {
        // The lookup result is cached. A failed lookup leaves null, so the search runs again on
        // the next call.
        if ( linkedActor == null )
            linkedActor = findAnyById( params[11] );
        return linkedActor;
    }

    static void buildVisibleList()
    {
        // Cache the view position
        Game.viewX = Animator.getLayerX(1);
        Game.viewY = Animator.getLayerY(1);

        Actor actor = actorLists[1];
        player = null;

        int centerX = Animator.getLayerX(1);
        int centerY = Animator.getLayerY(1);
        // keyState holds the visible rectangle in Q8.8, with a 320-pixel margin on every side.
        // With view X 1000 and screenWidth 480, it spans from 680<<8 to 1800<<8.
        keyState[0] = ( centerX - 320 ) << 8; // visibleLeft
        keyState[1] = ( centerY - 320 ) << 8; // visibleTop
        keyState[2] = ( centerX + 320 + Game.screenWidth ) << 8; // visibleRight
        keyState[3] = ( centerY + 320 + Game.screenHeight ) << 8; // visibleBottom

        while ( actor != null )
        {
            Actor nextActor = actor.next;
            boolean visible;

            // Type 7 with params[0] == 0 is tested by its own bounds, or by the linked actor's box when params[11] is set
            if ( actor.type == 7 && actor.params[0] == 0 )
            {
                // When params[11] is positive, the actor it names must be found. Its boundingBox box is
                // then tested in place of this actor's bounds.
                if ( actor.params[11] > 0 )
                {
                    visible = rectsOverlap( actor.getLinkedActor().boundingBox, keyState );
                } else
                {
                    visible = rectsOverlap( actor.bounds, keyState );
                }
            } else
            {
                visible = actor.isOnScreen();
            }

            if ( visible )
            {
                if ( player == null )
                {
                    player = actor;
                    actor.nextUnit = null;
                } else
                {
                    // Insert into the visible list ordered by priority
                    Actor cursor = player;
                    int actorPriority = actor.getSortKey();

                    Actor previous = null;
                    Actor nextCursor;
                    // The list stays in ascending priority. The strict > stops at the first entry
                    // of equal or higher priority, so a new actor goes in front of earlier ones
                    // with the same priority.
                    for ( ; cursor != null && actorPriority > cursor.getSortKey(); cursor = nextCursor )
                    {
                        nextCursor = cursor.nextUnit;
                        previous = cursor;
                    }

                    actor.nextUnit = cursor;
                    if ( previous == null )
                    {
                        player = actor;
                    } else
                    {
                        previous.nextUnit = actor;
                    }
                }
            }
            actor = nextActor;
        }
    }

    private boolean isDangerous()
    {
        // Zero health still counts. Only negative health rules an actor out.
        if ( health < 0 )
            return false;
        if ( type == 45 && state != 22 &&
                state != 25 )
            return true;
        if ( type == 49 && canAct() )
            return true;
        if ( type == 50 && canChangeState() )
            return true;

        // Type 51 is dangerous whenever its health is not negative.
        if ( type == 51 )
            return true;
        return false;
    }

    private void drawAnimation()
    {
        if ( Game.showEffects && animIndex != -1 )
        {
            // The frame is chosen from the global frame counter, taken modulo the effect's frame
            // count.
            int frame = Game.frameCounter % effects[0].getFrameCount( animIndex );
            if ( lastFrame != frame || lastFrame == 0 )
            {
                ++frameIndex;
                lastFrame = frame;
            }

            // Effect 14 is pushed before and popped after the draw, so its setting applies to this
            // frame only.
            if ( Game.hasOption( 0x10 ) )
            {
                Game.pushEffect( 14 );
                Game.setEffect( 14, 0, Game.effectColor );
                effects[0].paintAnimFrame( Game.graphics, animIndex, frameIndex, screenX, screenY - 20, 0 );
                Game.popEffect( 14 );
            } else
            {
                effects[0].paintAnimFrame( Game.graphics, animIndex, frameIndex, screenX, screenY - 20, 0 );
            }

            if ( frameIndex >= effects[0].getFrameCount( animIndex ) - 1 )
            {
                // After the last frame, animIndex goes back to -1, which stops further drawing
                // until a new effect is set.
                animIndex = -1;
                frameIndex = -1;
                lastFrame = 0;
            }

            return;
        }
    }

    private boolean isFinished()
    {
        // An invulnerable actor is always reported as finished, whatever its type or state.
        if ( invulnerable )
            return true;
        switch ( type )
        {
            case 45:
                switch ( state )
                {
                    case 25:
                        return true;
                    default:
                        break;
                }
                break;
        }
        return false;
    }

    private static int freeSlots;
    private static int[] slotOwners;
    private static int maxPosY = 0;
    private static int minPosY = 0;
    static int globalCounter = 0;
    static int multiplier = 1;
    static Actor unitListHead = null;
    static boolean gameOver = false;
    private static Actor[] slotActors = new Actor[10];
    private static int[] attackSlots;
    private static int[] stateTable;
    int[] aabb;
    private boolean boundsCached;
    private int slotIndex = -1;
    private int attackSlot;
    private int tier = -1;
    int currentFrame = 0;
    private int animId = 0;
    private Animator auxAnimator = null;

    private void initByType() {
        new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId).append("  m_sprite:").append(this.spriteIndex);
        this.frozen = false;
        this.animating2 = false;
        switch (this.type) {
          case -12:
            if (this.animator == null) {
                this.animator = new Animator(Game.sprites[13], this.screenX, this.screenY);
                this.animator.setAnimation(0, 1);
                this.dead = true;
            }
            return;

          case -10:
            if (this.animator == null) {
                // When the owner is not the hero, owner and its animator must be non-null.
                if (this.owner == Game.player) {
                    this.animator = new Animator(effects[27], this.screenX, this.screenY);
                    this.animator.setAnimation(animId, 1);
                } else {
                    this.animator = new Animator(this.owner.animator.getSprite(), this.screenX, this.screenY);
                    this.animator.setAnimation(animId, (-1));
                }
                getBounds();
            }
            return;

          case -9:
            if (this.animator == null) {
                this.animator = new Animator(Game.sprites[13], this.screenX, this.screenY);
                this.animator.setAnimation(animId, (-1));
                getBounds();
            }
            return;

          case -7:
            if (this.animator == null) {
                // the top nibble selects the sprite bank, the rest is the index in it
                int bank = (this.spriteIndex & 0xf0000000) >>> 28;
                int index = this.spriteIndex & 0xfffffff;
                if (bank == 0) {
                    new StringBuffer().append(index).append(" Object: ").append(this.id);
                    this.animator = new Animator(effects[index], this.screenX, this.screenY);
                } else if (bank == 1) {
                    this.animator = new Animator(Game.sprites[index], this.screenX, this.screenY);
                }
                this.animator.setAnimation(animId, (-1));
            }
            return;

          case -5:
            if (this.animator == null) {
                this.animator = new Animator(this.owner.animator.getSprite(), this.screenX, this.screenY);
                this.animator.setAnimation(animId, (-1));
                getBounds();
            }
            return;

          case -3:
            // The animator is created only for an owner of type 45 whose params[45] is 18. owner
            // must not be null.
            if ((this.animator == null) && (this.owner.type == 45) && (this.owner.params[45] == 18)) {
                this.animator = new Animator(this.owner.animator.getSprite(), this.screenX, this.screenY);
                playAnimation(stateTable[0], 1);
            }
            return;

          case -2:
            Game.levelEvent = (-1);
            return;

          case 21:
          case 22:
          case 25:
          case 27:
            break;

          case 23:
            if (this.params[15] > 0) {
                // Makes this actor the owner of a linked type-21 actor. Links to other types are
                // left without an owner.
                this.linkedActor = findAnyById(this.params[15]);
                if ((this.linkedActor != null) && (this.linkedActor.type == 21)) {
                    this.linkedActor.owner = this;
                }
            }
            break;

          case 24:
            if (this.animator == null) {
                this.animator = new Animator(effects[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                playAnimation(animId, (-1));
                setState2(0);
                getBounds();
            }
            return;

          case 26: {
            if (this.animator == null) {
                // This is the same bank split as for type -7. For example, 0x10000005 gives bank 1
                // and index 5. Any bank other than 0 or 1 leaves animator null, which the
                // setAnimation call below dereferences.
                int bank = (this.spriteIndex & 0xf0000000) >>> 28;
                int index = this.spriteIndex & 0xfffffff;
                if (bank == 0) {
                    new StringBuffer().append(index).append(" Object: ").append(this.id);
                    this.animator = new Animator(effects[index], this.screenX, this.screenY);
                } else if (bank == 1) {
                    this.animator = new Animator(Game.sprites[index], this.screenX, this.screenY);
                }
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, (-1));
                getBounds();
            }
            this.state = 1;
            this.stateTimer = this.params[4];
            int frameX = this.animator.getSprite().getFrameX(this.animator.getFrame());
            int frameRight = this.animator.getSprite().getFrameWidth(this.animator.getFrame()) + frameX;
            // start just outside the left or the right edge of the screen
            if (this.params[2] == 1) {
                this.screenX = 0 - Game.scale(frameRight);
            } else {
                this.screenX = Game.scale(frameX) + 800;
            }
            // Adds a random vertical spread of up to params[1] px. posX and posY are then rebuilt
            // from the screen position.
            this.screenY = (this.posY + 128 >> 8) + Game.randomInRange(0, this.params[1]);
            syncPositionFromScreen();
            return;
          }

          case 28: {
            int bank = (this.spriteIndex & 0xf0000000) >>> 28;
            int index = this.spriteIndex & 0xfffffff;
            // animSprites and gridCells are static and shared by every type-28 actor. Only empty
            // entries among the three are filled, and only slot 0 gets the flag 1.
            for (int slot = 0; slot < 3; slot++) {
                if (animSprites[slot] == null) {
                    if (bank == 0) {
                        new StringBuffer().append(index).append(" Object: ").append(this.id);
                        animSprites[slot] = new Animator(effects[index], this.screenX, this.screenY);
                    } else if (bank == 1) {
                        animSprites[slot] = new Animator(Game.sprites[index], this.screenX, this.screenY);
                    }
                    new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                    animSprites[slot].setAnimation(animId, 1);
                    getBounds();
                    int frameY = animSprites[slot].getSprite().getFrameY(animSprites[slot].getSpriteFrame());
                    // X lands at a random point across 800 px past the layer origin, and Y is
                    // lifted by the frame's Y offset. Both are stored in the << 8 scale.
                    gridCells[slot][0] = (Animator.getLayerX(1) + Game.randomInRange(0, 800)) << 8;
                    gridCells[slot][1] = (Animator.getLayerY(1) - frameY) << 8;
                    if (slot == 0) {
                        gridCells[slot][2] = 1;
                    } else {
                        gridCells[slot][2] = 0;
                    }
                }
            }
            routeIndex = 0;
            this.state = 0;
            this.stateTimer = this.params[0];
            this.cooldown3 = Game.randomInRange(500, 800);
            return;
          }

          case 29:
            if (this.animator == null) {
                this.animator = new Animator(effects[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("FRAG_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, 1);
                getBounds();
            }
            return;

          case 43:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId).append("  m_sprite:").append(this.spriteIndex);
                playAnimation(animId, (-1));
                enterState(0);
                getBounds();
            }
            return;

          case 44:
            this.facing = 1;
            cinematicState = -1;
            cinematicCounter = -1;
            aborted = false;
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
            }
            playAnimation(animId, (-1));
            if (this.auxAnimator == null) {
                this.auxAnimator = new Animator();
            }
            initBuffers();
            getBounds();
            new StringBuffer().append("Hero's m_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
            if (Game.companionCount > 0) {
                bossTarget = new Actor();
                bossTarget.type = (-8);
                // Places the placeholder at -800, -480 px (-204800 >> 8 and -122880 >> 8). It is
                // marked removed and dead as soon as it is built.
                bossTarget.posX = -204800;
                bossTarget.posY = -122880;
                // Game.player must already be set here.
                bossTarget.layer = Game.player.layer;
                bossTarget.updateScreenPosition();
                if (mode == 2) {
                    bossTarget.spriteIndex = 8;
                } else {
                    bossTarget.spriteIndex = 6;
                }
                bossTarget.removed = true;
                bossTarget.dead = true;
                if (bossTarget.animator == null) {
                    bossTarget.animator = new Animator(animFrames[bossTarget.spriteIndex], bossTarget.screenX, bossTarget.screenY);
                    bossTarget.playAnimation(2, (-1));
                }
                insertIntoList(bossTarget, 1);
            }
            return;

          case 45: {
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
            }
            // The lookup must find an actor, because its result is dereferenced at once. Its
            // params 0 to 15 land in slots 5 to 20, the same offset of 5 the overrides use.
            Actor actor = findByUniqueId(this.params[45], 4);
            this.params[5] = actor.params[0];
            this.params[6] = actor.params[1];
            this.params[7] = actor.params[2];
            this.params[8] = actor.params[3];
            this.params[9] = actor.params[4];
            this.params[10] = actor.params[5];
            this.params[11] = actor.params[6];
            this.params[12] = actor.params[7];
            this.params[13] = actor.params[8];
            this.params[14] = actor.params[9];
            this.params[15] = actor.params[10];
            this.params[16] = actor.params[11];
            this.params[17] = actor.params[12];
            this.params[18] = actor.params[13];
            this.params[19] = actor.params[14];
            this.params[20] = actor.params[15];
            Actor actor2 = findByUniqueId(this.params[46], 4);
            if (this.posX < Game.player.posX) {
                this.params[3] = facing;
            } else {
                this.params[3] = 0;
            }
            this.params[21] = actor2.params[0];
            if (this.tier > 1) {
                // Health grows by half the base value for each tier above 1. For example, base 100
                // at tier 3 gives 100 + 200 / 2 = 200.
                this.params[22] = actor2.params[1] + ((actor2.params[1] * (this.tier - 1)) / 2);
            } else {
                this.params[22] = actor2.params[1];
            }
            this.params[23] = actor2.params[2];
            this.params[24] = actor2.params[3];
            if (this.tier > 1) {
                // Adds 2 for each tier above 1.
                this.params[23] += (this.tier - 1) << 1;
                this.params[24] += (this.tier - 1) << 1;
            }
            this.params[25] = actor2.params[4];
            // (p5 + 6) << 13 / 16 equals (p5 + 6) * 512. For example, p5 = 4 gives 5120, which is
            // 20 in the << 8 scale.
            this.params[26] = (((actor2.params[5] + 6) << 8) << 5) / 16;
            this.params[27] = (actor2.params[6] << 8 << 5) / 16;
            this.params[28] = actor2.params[7];
            this.params[29] = actor2.params[8] << 8;
            this.params[30] = actor2.params[9];
            this.params[31] = actor2.params[10];
            this.params[32] = actor2.params[11];
            this.params[33] = actor2.params[12];
            if (this.tier > 1) {
                // Cooldown grows by a third of the base for each tier above 1. For example, base
                // 30 at tier 4 gives 30 + 90 / 3 = 60.
                this.cooldown = actor2.params[13] + ((actor2.params[13] * (this.tier - 1)) / 3);
            } else {
                this.cooldown = actor2.params[13];
            }
            this.params[34] = 0;
            // each pair holds a parameter slot and the value that overrides it
            if ((this.params[55] != (-1)) && (this.params[55] != 65535)) {
                this.params[this.params[55] + 5] = this.params[56];
            }
            if ((this.params[57] != (-1)) && (this.params[57] != 65535)) {
                this.params[this.params[57] + 5] = this.params[58];
            }
            if ((this.params[59] != (-1)) && (this.params[59] != 65535)) {
                this.params[this.params[59] + 5] = this.params[60];
            }
            if ((this.params[61] != (-1)) && (this.params[61] != 65535)) {
                this.params[this.params[61] + 5] = this.params[62];
            }
            if ((this.params[63] != (-1)) && (this.params[63] != 65535)) {
                this.params[this.params[63] + 5] = this.params[64];
            }
            if ((this.params[65] != (-1)) && (this.params[65] != 65535)) {
                this.params[this.params[65] + 5] = this.params[66];
            }
            applyAnimation(animId, (-1));
            // Health is read only after the overrides, so an override of slot 17 (17 + 5 = 22)
            // sets the starting health. cooldown lives outside params and cannot be overridden
            // this way.
            this.maxHealth = this.health = this.params[22];
            getBounds();
            this.state = 0;
            this.stateTimer = 500;
            this.slotIndex = (-1);
            if (this.params[54] > 0) {
                // When params[54] > 0, an actor with that id must exist.
                this.linkedActor = findAnyById(this.params[54]);
                if (this.linkedActor != null) {
                    this.linkedActor.owner = this;
                }
            }
            return;
          }

          case 46:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                playAnimation(animId, (-1));
                updateState(0);
                this.health = 100;
                this.maxHealth = 100;
                // Picks a random start between params[3] and twice params[3].
                this.cooldown2 = Game.randomInRange(this.params[3], this.params[3] << 1);
                getBounds();
            }
            return;

          case 47:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, (-1));
                setSubState(0);
                this.health = 10;
                this.maxHealth = 10;
                this.cooldown2 = 0;
                getBounds();
            }
            return;

          case 48:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, (-1));
                this.facing = (-1);
                setAction(0);
                getBounds();
            }
            return;

          case 49:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                playAnimation(animId, (-1));
                setMinotaurState(0);
                getBounds();
            }
            return;

          case 50:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                playAnimation(animId, (-1));
                applyAction(0);
                getBounds();
            }
            return;

          case 51:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                playAnimation(animId, (-1));
                setMode(0);
                getBounds();
            }
            return;

          default:
            return;
        }
        if (this.animator == null) {
            // This shared path serves types 21, 22, 23, 25 and 27, with the same bank rule as
            // above.
            int bank = (this.spriteIndex & 0xf0000000) >>> 28;
            int index = this.spriteIndex & 0xfffffff;
            if (bank == 0) {
                new StringBuffer().append(index).append(" Object: ").append(this.id);
                this.animator = new Animator(effects[index], this.screenX, this.screenY);
            } else if (bank == 1) {
                this.animator = new Animator(Game.sprites[index], this.screenX, this.screenY);
            }
            new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
            this.animator.setAnimation(animId, (-1));
            getBounds();
        }
    }

    /**
     * World position is the layer origin plus the screen position, with 8 fractional bits. For
     * example, a layer X of 1000 and screenX 50 give 1050 << 8 = 268800.
     */
    private void syncPositionFromScreen() {
        this.posX = (Animator.getLayerX(1) + this.screenX) << 8;
        this.posY = (Animator.getLayerY(1) + this.screenY) << 8;
    }

    private int getSortKey() {
        // Builds a single int that orders actors for drawing. The layer sits in bits 20 and up,
        // the rounded Y plus depthOffset in bits 10 to 19, and id % 50 breaks ties. For example,
        // layer 2, posY 25600 (100 px), depthOffset 0 and id 123 give 2097152 + 102400 + 23 =
        // 2199575. Y plus depthOffset must stay between 0 and 1023, or it spills into the layer
        // bits.
        return ((this.layer << 20) + ((((this.posY + 128) >> 8) + this.depthOffset) << 10)) + (this.id % 50);
    }

    private boolean isInsideView() {
        // 268435456 is 0x10000000, which is bank 1 and index 0 in the sprite split. Such an actor
        // always counts as on screen.
        if (this.spriteIndex == 268435456) {
            return true;
        }
        // Both edges are inclusive. Y is raised by the rounded heightOffset before the test.
        if (!((this.screenY - ((this.heightOffset + 128) >> 8) < 0) || (this.screenY - ((this.heightOffset + 128) >> 8) > Game.viewHeight) || (this.screenX < 0) || (this.screenX > Game.viewWidth))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the cached box without recomputing while boundsCached is true. The flag is set
     * before filling, and only types 20, 21, 23, 25 and 48 fill the array. Any other type gets the
     * box's existing contents, which are zeros on first allocation.
     */
    private int[] getBounds() {
        if (this.aabb == null) {
            this.aabb = new int[4];
        }
        if (this.boundsCached) {
            return this.aabb;
        }
        this.boundsCached = true;
        if (this.spriteIndex != (-1)) {
            switch (this.type) {
              default:
                break;

              case 21:
                updateScreenPosition();
                this.animator.getSprite().getAnimationRect(this.animator.getSpriteFrame(), 0, 0, this.aabb, this.flags, true);
                // An empty frame rect becomes a box whose left is -id and whose right, after the
                // next line, is -2 * id. For example, id 7 gives left -7 and right -14, so the
                // right edge lies left of the left edge.
                if (this.aabb[2] + this.aabb[3] <= 0) {
                    this.aabb[0] = -this.id;
                    this.aabb[2] = -this.id;
                }
                // Turns width and height into right and bottom edges. For example, x -10 and width
                // 20 give a right edge of 10.
                this.aabb[2] = this.aabb[0] + this.aabb[2];
                this.aabb[3] = this.aabb[1] + this.aabb[3];
                this.aabb[0] += this.screenX;
                this.aabb[1] += this.screenY;
                this.aabb[2] += this.screenX;
                this.aabb[3] += this.screenY;
                break;

              case 20:
                new StringBuffer().append("m_sprite = ").append(this.spriteIndex).append(" ID: ").append(this.id).append("  m_currentFrame ").append(this.currentFrame);
                effects[this.spriteIndex].getFrameRect(this.currentFrame, 0, this.aabb, this.flags);
                if (this.aabb[2] + this.aabb[3] <= 0) {
                    this.aabb[0] = -this.id;
                    this.aabb[2] = -this.id;
                }
                this.aabb[2] = this.aabb[0] + this.aabb[2];
                this.aabb[3] = this.aabb[1] + this.aabb[3];
                // Type 20 is offset by its rounded world position, while type 21 above uses screen
                // coordinates.
                this.aabb[0] += (this.posX + 128) >> 8;
                this.aabb[1] += (this.posY + 128) >> 8;
                this.aabb[2] += (this.posX + 128) >> 8;
                this.aabb[3] += (this.posY + 128) >> 8;
                break;

              case 23:
              case 25:
              case 48:
                updateScreenPosition();
                // Unlike type 21, this box is not offset by any position and stays relative to the
                // sprite origin. It also ignores this.flags.
                this.animator.getSprite().getAnimationRect(this.animator.getSpriteFrame(), 0, 1, this.aabb, 0, true);
                if (this.aabb[2] + this.aabb[3] <= 0) {
                    this.aabb[0] = -this.id;
                    this.aabb[2] = -this.id;
                }
                this.aabb[2] = this.aabb[0] + this.aabb[2];
                this.aabb[3] = this.aabb[1] + this.aabb[3];
                break;
            }
        }
        return this.aabb;
    }

    private boolean separateFromOthers() {
        int oldX = this.posX;
        int oldY = this.posY;
        for (Actor actor = Actor.unitListHead; actor != null; actor = actor.nextUnit) {
            // The other actor must be type 45, since type 44 is rejected just before the type
            // test. Only the first overlapping actor is handled per call.
            if ((actor.isCollidable()) && (actor.type != 44) && (actor != this) && (!actor.dead) && ((actor.type == 45) || (actor.type == 44)) && (actor.state != 38) && (rectsOverlap(getFrontTiles(), actor.getFrontTiles()))) {
                int otherX = actor.posX;
                int otherY = actor.posY;
                // push the two apart vertically, undoing a move that would leave walkable ground
                if (this.posY < actor.posY) {
                    // 1024 is 4 px in the << 8 position scale. Each actor's move is undone on its
                    // own, so one may move while the other stays put.
                    this.posY -= 1024;
                    actor.posY += 1024;
                } else {
                    this.posY += 1024;
                    actor.posY -= 1024;
                }
                if ((!canMoveTo(this.posX, this.posY)) || (canHit(this.posX, this.posY, false))) {
                    this.posX = oldX;
                    this.posY = oldY;
                }
                if ((!canMoveTo(actor.posX, actor.posY)) || (actor.canHit(actor.posX, actor.posY, false))) {
                    actor.posX = otherX;
                    actor.posY = otherY;
                }
                return true;
            }
        }
        return false;
    }

    private boolean isCollidable() {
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

          case 45:
            if (this.params[50] == 1) {
                return false;
            }
            switch (this.state) {
              case 15:
              case 19:
              case 25:
              case 40:
                return false;
            }
            return true;

          case 43:
            return this.state != 8;

          default:
            return false;
        }
    }

    private boolean canUpdate() {
        return (!this.frozen) && (!criticalEnabled) && (!paused2);
    }

    private boolean hasHealthLeft() {
        // Only type 23 can report health left. Every other type returns false.
        boolean bool = false;
        switch (this.type) {
          case 23:
            if (this.health > 0) {
                bool = true;
            }
            break;
        }
        return bool;
    }

    public static void resetLevel() {
        Game.frameCount = 0;
        Game.cutsceneActive = false;
        Game.dialogActive = false;
        Game.scrollSpeed = 10 << 8;
        Game.spawnDelay = 10;
        Game.scrollOffset = 0;
        Game.comboCount = 0;
        Game.currentWave = -1;
        Game.waveCleared = false;
        Game.levelEvent = -1;
        Actor.player = null;
        Game.bossActive = false;
        Game.bossDefeated = false;
        criticalEnabled = false;
        boosted = false;
        paused2 = false;
        active2 = false;
        attacking2 = false;
        airborne = false;
        paused = false;
        Game.resetInput();
        Game.hintShown = false;
        Game.scrollEnabled = true;
        Actor.killCount = 0;
        Game.hitCount = 0;
        // Starts at Integer.MAX_VALUE, so the first recorded time is always lower.
        Game.bestTime = Integer.MAX_VALUE;
        difficultyLevel = 0;
        focusY = 0;
        cooldownTicks = 0;
        bossInstance = null;
        Game.levelEnded = false;
        Game.player.dead = false;
        hasTarget = false;
        Game.player.heroForm = 0;
        Game.player.heroPower = 0;
        Actor.arena = null;
        Game.resetCamera();
        // Starts with a single attack slot and a fresh owner array whose entries are all 0,
        // meaning free.
        slotCount = 1;
        freeSlots = 1;
        slotOwners = new int[slotCount];
        attackSlots = new int[] {-1, -1, -1};
        gameOver = false;
        Game.resetEffects();
        Game.resetParticles();
        Game.resetPopups();
        Game.resetHudCounter();
        Game.resetTimer();
        Game.resetTriggers();
        Game.resetDialogs();
        Game.frameCount = 0;
        Game.loadLevelObjects();
        Game.initLevel();
        // Music is not started on level 8.
        if (Game.currentLevel != 8) {
            Game.startMusic();
        }
        // Score and bonus are taken from the start values only after the level objects are loaded
        // and the level is initialised.
        experiencePoints = Game.storedExperiencePoints;
        experienceLevel = Game.storedExperienceLevel;
        advanceLevel(true);
        Game.resetScroll();
        Game.startLevel();
    }

    public static void disableCritical() {
        criticalEnabled = false;
    }

    private int acquireAttackSlot() {
        // The world bounds are tiles * 32 px, shifted into the << 8 scale. For example, 50 tiles
        // give 50 << 5 << 8 = 409600.
        if ((this.posX < 0) || (this.posX > Animator.getLayerWidth(1) << 5 << 8) || (this.posY < 0) || (this.posY > Animator.getLayerHeight(1) << 5 << 8)) {
            return (-1);
        }
        // Releasing first means a unit never holds two slots at once.
        releaseAttackSlot();
        if (freeSlots <= 0) {
            return (-1);
        }
        int unitCount = 0;
        Actor actor = Actor.actorLists[1];
        while (actor != null) {
            // Counts the live type-45 actors in list 1, this actor included.
            if ((actor.dead) || (actor.type != 45) || (actor.removed) || (actor.dead)) {
                actor = actor.next;
            } else {
                unitCount++;
                actor = actor.next;
            }
        }
        // off screen, a unit only gets a slot while there are no more units than free slots
        if (((this.screenY < 0) || (this.screenY > 480) || (this.screenX < 0) || (this.screenX > 800)) && (unitCount > freeSlots)) {
            return (-1);
        }
        for (int slot = 0; slot < slotCount; slot++) {
            if (slotOwners[slot] == 0) {
                // freeSlots counts the zero entries in slotOwners, and 0 marks a free slot, so an
                // owner's id must be nonzero.
                freeSlots--;
                slotOwners[slot] = this.id;
                int pick = Game.randomInRange(1, 3);
                int tries = 0;
                for (; attackSlots[pick] != (-1); pick = (pick + 1) % 3) {
                    if (++tries >= 3) {
                        break;
                    }
                }
                this.attackSlot = pick;
                attackSlots[pick] = slot;
                this.slotIndex = slot;
                return slot;
            }
        }
        return (-1);
    }

    private void releaseAttackSlot() {
        // The slot is given back only if this actor still owns it. slotIndex is cleared either
        // way.
        if ((this.slotIndex >= 0) && (this.slotIndex < slotCount) && (this.id == slotOwners[this.slotIndex])) {
            freeSlots++;
            slotOwners[this.slotIndex] = 0;
            for (int i = 0; i < 3; i++) {
                if (attackSlots[i] == this.slotIndex) {
                    attackSlots[i] = -1;
                }
            }
        }
        this.slotIndex = (-1);
    }

    /**
     * Frees any slot whose owner is missing, is no longer type 45, or has no health left. Lookups
     * are cached in slotActors, which holds 10 entries, so slotCount must not exceed 10.
     */
    public static void refreshAttackSlots() {
        for (int slot = 0; slot < slotCount; slot++) {
            if (slotOwners[slot] != 0) {
                int ownerId = slotOwners[slot];
                if ((slotActors[slot] == null) || (slotActors[slot].id != ownerId)) {
                    // Ids that are not positive are never looked up.
                    if (ownerId > 0) {
                        slotActors[slot] = findAnyById(ownerId);
                    } else {
                        slotActors[slot] = null;
                    }
                }
                Actor actor = slotActors[slot];
                if ((actor == null) || (actor.type != 45) || (actor.health <= 0)) {
                    freeSlots++;
                    slotOwners[slot] = 0;
                }
            }
        }
    }

    private void clampVertical() {
        // Nothing is clamped while levelEvent is -1.
        if ((Game.levelEvent == (-1)) || (this.removed) || (this.dead) || (this.locked)) {
            return;
        }
        boolean couldMove = canMoveTo(this.posX, this.posY);
        int oldY = this.posY;
        // A maxPosY or minPosY of 0 means no limit. A type-45 actor in state 37 is exempt from the
        // lower limit.
        if ((maxPosY != 0) && (this.posY > maxPosY) && ((this.type != 45) || (this.state != 37))) {
            this.posY = maxPosY;
        }
        if ((minPosY != 0) && (this.posY < minPosY)) {
            this.posY = minPosY;
        }
        if (this.posY != oldY) {
            // Undoes the clamp when it would move an actor from walkable ground onto ground it
            // cannot stand on.
            if ((couldMove) && (!canMoveTo(this.posX, this.posY))) {
                this.posY = oldY;
            } else {
                new StringBuffer().append("Adjusting ").append(this.id).append("'s Y to ").append((this.posY + 128) >> 8);
            }
        }
    }

    private void applyPlainHit(int i, int i2, boolean flag) {
        takeHit(i, i2, 0, flag);
    }

    private static void awardPoints(Actor actor, int points) {
        // No points are given while active2 is set. With an actor, the points go to spawnEffect at
        // its position rather than straight into score.
        if (!Actor.active2) {
            if (actor != null) {
                actor.updateScreenPosition();
                spawnEnemy(actor.posX, actor.posY, 3, points);
            } else {
                Actor.experiencePoints += points;
                Actor.advanceLevel(false);
            }
        }
    }

    static int spawnCredits = 1;
    private static int jumpHeight;
    private static int attackRangeY;
    private int animFlag;
    public boolean frozen2 = false;
    private int randomSeedD = 0;
    private boolean moveUp = false;
    
    /**
     * Line-of-sight test from (x0, y0) to (x1, y1): false as soon as the segment crosses a
     * blocking wall or a live actor on the same height level. Any segment that passes right
     * through a box crosses at least one of its two diagonals, so each box is tested by its
     * diagonals.
     */
    private boolean isPathClear(int x0, int y0, int x1, int y1)
    {       
        int[] from = {x0, y0};
        int[] to = {x1, y1};
        int[] p1 = new int[2];
        int[] p2 = new int[2];
        
        // check walls
        
        for (Actor a = player; a != null; a = a.nextUnit)
        {
            // Only type 7 with params[0] 0 blocks, or params[0] 13 when its height (params[7] <<
            // 8) is above heightOffset + 0x19.
            if ((a.type != 7 ) || !((a.params[0] == 0)
            		|| ( (a.params[0] == 13) && (a.params[7] << 8) > heightOffset + 0x19) ))
                continue;
            
            if ((a.flags & 0x1000) == 0)
                continue;
            
            // A linked actor supplies four corner pairs in shapePoints. The segments tested join
            // corners 0–2 and 1–3.
            if (a.params[11] > 0)
            {
                Actor actor = a.getLinkedActor();
                p1[0] = actor.shapePoints[0];
                p1[1] = actor.shapePoints[1];
                p2[0] = actor.shapePoints[4];
                p2[1] = actor.shapePoints[5];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
                p1[0] = actor.shapePoints[2];
                p1[1] = actor.shapePoints[3];
                p2[0] = actor.shapePoints[6];
                p2[1] = actor.shapePoints[7];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
            }
            else
            {
                p1[0] = a.bounds[0];
                p1[1] = a.bounds[1];
                p2[0] = a.bounds[2];
                p2[1] = a.bounds[3];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
                p1[0] = a.bounds[2];
                p1[1] = a.bounds[1];
                p2[0] = a.bounds[0];
                p2[1] = a.bounds[3];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
            }
        }
        
        // check enemies
        
        for (Actor a = player; a != null; a = a.nextUnit)
        {
            if (a.hasHealthLeft() && (a.heightOffset == heightOffset))
            {               
                int[] bounds = ((a.type == 20) || (a.type == 21)) ? a.bounds : a.getFrontTiles();
                if (bounds != null)
                {
                    // These edges are scaled by 256 before testing, on a copy of the box.
                    bounds = (int[]) bounds.clone();
                    bounds[0] <<= 8;
                    bounds[1] <<= 8;
                    bounds[2] <<= 8;
                    bounds[3] <<= 8;
                    p1[0] = bounds[0];
                    p1[1] = bounds[1];
                    p2[0] = bounds[2];
                    p2[1] = bounds[3];
                    if (segmentsIntersect(from, to, p1, p2))
                        return false;
                    p1[0] = bounds[2];
                    p1[1] = bounds[1];
                    p2[0] = bounds[0];
                    p2[1] = bounds[3];
                    if (segmentsIntersect(from, to, p1, p2))
                        return false;
                }
            }
        }
        
        return true;
    }
    
    // true when the point lies on the inner side of every edge of the polygon
    private static boolean isPointInPolygon(int x, int y, int[] v)
    {
        // Additive binds tighter than shift, so this is (x + 128) >> 8: it rounds 8.8 fixed point
        // to the nearest whole unit. For example, 640 (2.5) becomes 768 >> 8 = 3.
        x = x + 128 >> 8;
        y = y + 128 >> 8;
        
        for (int i = 0; i < v.length; i += 2)
        {
            int x0 = v[i] + 128 >> 8;
            int y0 = v[i + 1] + 128 >> 8;
            // The modulo wraps the last vertex back to the first, closing the polygon. The array
            // must hold whole x,y pairs.
            int x1 = v[(i + 2) % v.length] + 128 >> 8;
            int y1 = v[(i + 3) % v.length] + 128 >> 8;
            
            // The cross product is negative only when the point is on the outer side of edge i. A
            // point lying on an edge counts as inside, and an empty array returns true.
            if ((x1 - x0) * (y - y0) - (x - x0) * (y1 - y0) < 0)
                return false;
        }
        
        return true;
    }
    
    private boolean isTargetable(Actor target)
    {
        // A dead type 45 stays targetable only while above ground.
        if (target.health <= 0)
            return (target.type == 45) && (target.heightOffset > 0);

        switch (target.type)
        {
        case 23:
        case 49:
        case 50:
        case 51:
            return target != this && !target.dead;
        case 45:
            if (target.params[50] == 1)
                return false;

            // Kinds 22 and 25 can't be targeted in states 0x1C, 0x46 or 0x2A.
            if ((target.params[45] == 22) || (target.params[45] == 25))
                if ((target.state == 0x1C) || (target.state == 0x46) || (target.state == 0x2A))
                    return false;

            if ((target.params[51] == 1) || (target.params[51] == 2))
                return false;

            return target != this && !target.dead;
        default:
            return false;
        }
    }
    
    private int[] getAimPoint(int ticks, int x, int y)
    {
        // Without an animator, animation 0 frame 0 is used.
        return (animator != null) ? computeBounds(ticks, x, y, animator.getAnimation(), animator.getFrame()) : computeBounds(ticks, x, y, 0, 0);
    }
    
    private static int[] subtractVectors(int[] a, int[] b)
    {
        return new int[]{a[0] - b[0], a[1] - b[1]};
    }
    
    private boolean isNearPlayerY()
    {
        // Within 0x2300 (35 units) vertically.
        return Game.abs(posY - Game.player.posY) < 0x2300;
    }
    
    private int chooseAnimation()
    {
        // These two kinds always get 12; others split roughly evenly between 12 and 117.
        if ((type == 45) && ((params[45] == 22) || (params[45] == 25)))
            return 12;

        int prob = Game.randomInRange(0, 99);
        return (prob < 50) ? 12 : 117;
    }
    
    private void updateSpawner()
    {
        Actor node = null;
        int rval = 0;
        int entrance = 0;
        int face = 1;
        int posY = 0;
        int posX = 0;
        switch (state)
        {
        case 1:
            // params[1] is the cap on live children, and -1 means no cap. A wave starts only if
            // all params[8] of it fit under the cap.
            if (params[1] != -1)
            {
                if (childCount2 >= params[1])
                    break;

                if (childCount2 + params[8] > params[1])
                {
                    if (params[8] > params[1])
                    {
                        new StringBuffer().append("Wave size : ").append(params[8]);
                        new StringBuffer().append(params[8]).append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(params[1]);
                    }
                    break;
                }
            }

            // Proceeds when params[20] is 0, or when params[20] is 1 and the one-shot trigger
            // params[21] is 1.
            if ((params[20] != 0) && ((params[20] != 1) || (params[21] != 1)))
                break;
            storeState(3);
            break;
        case 2:
            // One child every params[9] of frameDelta time. The countdown is reset after each
            // spawn.
            randomSeedD -= Game.frameDelta;
            if (randomSeedD <= 0)
            {
                int[] p = new int[37];
                childCount2++;
                p[0] = 45;
                p[1] = Actor.nextId++;
                p[4] = 37;
                p[7] = 1;
                p[8] = 0;
                p[9] = 1;
                p[11] = params[0];
                p[12] = params[10];
                p[14] = params[15];
                // counter cycles 0, 1, 2, picking kind and extra data from params[3..5] and
                // params[16..18] in turn.
                p[10] = params[counter + 3];
                p[35] = params[counter + 16];
                counter++;
                if (counter >= 3)
                    counter = 0;
                // A matching entry must exist; its params[9] is read with no null check.
                node = findByUniqueId(selectCostume(p[10]), 4);
                p[5] = node.params[9];
                switch (p[10])
                {
                case 7:
                case 5:
                    p[13] = 1;
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    p[13] = 0;
                    break;
                }

                do
                {
                    rval = Game.randomInRange(0, 4);
                }
                while ((params[7] & (1 << rval)) == 0);
                entrance = rval;
                new StringBuffer().append("Random Entrance: ").append(entrance);
                // left and right edge of the visible area
                posX = Game.focus.posX + 128 >> 8;
                // posY is reused here as the right edge, 800 units past the left edge.
                posY = posX + 800;
                switch (entrance)
                {
                case 0:
                case 1:
                    // params[6] 1 spawns 20 units off the left edge facing right, 2 off the right
                    // edge facing left, and 3 picks one at random. 0 leaves x at 0.
                    switch (params[6])
                    {
                    case 0:
                        face = 1;
                        break;
                    case 1:
                        p[2] = posX - 20;
                        face = 1;
                        break;
                    case 2:
                        p[2] = posY + 20;
                        face = 0;
                        break;
                    case 3:
                        if (Game.randomInRange(0, 2) == 0)
                        {
                            p[2] = posX - 20;
                            face = 1;
                        }
                        else
                        {
                            p[2] = posY + 20;
                            face = 0;
                        }

                        break;
                    }

                    p[3] = Game.randomInRange(params[12], params[11] + 1);
                    new StringBuffer().append("Side enemy!  ").append(p[2]).append(" , ").append(p[3]);
                    break;
                case 2:
                    p[3] = params[11];
                    if (p[10] == 7)
                    {
                        switch (params[6])
                        {
                        case 0:
                            face = 1;
                            break;
                        case 1:
                            p[2] = 20 + posX;
                            face = 1;
                            break;
                        case 2:
                            // Kind 7 jumps in 20 units inside the edge instead of outside it.
                            p[2] = posY - 20;
                            face = 0;
                            break;
                        case 3:
                            if (Game.randomInRange(0, 2) == 0)
                            {
                                p[2] = 20 + posX;
                                face = 1;
                            }
                            else
                            {
                                p[2] = posY - 20;
                                face = 0;
                            }

                            break;
                        }
                    }
                    else
                    {
                        p[2] = Game.randomInRange(posX, posY);
                        face = (this.posX < Game.player.posX) ? 1 : 0;
                    }

                    new StringBuffer().append("Jumping enemy!  ").append(p[2]).append(" , ").append(p[3]);
                    break;
                case 3:
                    p[3] = Game.randomInRange(params[12], params[11] + 1);
                    p[2] = Game.randomInRange(posX, posY);
                    new StringBuffer().append("Falling enemy!  ").append(p[2]).append(" , ").append(p[3]);
                    face = (this.posX < Game.player.posX) ? 1 : 0;
                    break;
                }

                p[6] = 1;
                p[21] = -1;
                p[23] = -1;
                p[25] = -1;
                p[27] = -1;
                p[29] = -1;
                p[31] = -1;
                Actor child = createFromParams(p);
                child.groupId = id;
                child.facing = face;
                child.initByType();
                if (criticalEnabled)
                    child.posY = Game.player.posY;
                else if (paused2)
                {
                    child.posX = Game.player.posX;
                    child.posY = Animator.getLayerX(1) << 8;
                }
                else if (!Game.isSolid(child.posX + 128 >> 8, child.posY + 128 >> 8))
                    child.frozen = false;
                else
                    child.frozen = true;

                new StringBuffer().append("Enemy added at : ").append(child.posX + 128 >> 8).append(" , ").append(child.posY + 128 >> 8);
                switch (entrance)
                {
                case 0:
                    if (criticalEnabled)
                        child.setState(1);
                    else if (paused2)
                        child.setState(1);
                    else
                    {
                        child.setState(2);
                        child.stateTimer2 = 2000;
                    }

                    if (params[19] == 1)
                        child.animFlag = 1;
                    else
                        child.animFlag = 0;
                    break;
                case 1:
                    child.setState(36);
                    break;
                case 2:
                    child.setState(37);
                    break;
                case 3:
                    child.heightOffset = 122880;
                    child.setState(20);
                    break;
                }

                params[13]--;
                new StringBuffer().append("Only : ").append(params[13]).append(" enemies left");
                params[14]--;
                randomSeedD = params[9];
                // Wave finished: back to state 1 to wait. When none are left in total, state 0 has
                // no case, so spawning stops for good.
                if (params[14] <= 0)
                {
                    storeState(1);
                    if (params[13] <= 0)
                    {
                        isSpawning = true;
                        state = 0;
                    }
                }
            }
            break;
        case 3:
            storeState(2);
            // The wave size is params[8], clipped to the params[13] enemies still left in total.
            params[14] = params[8];
            if (params[14] > params[13])
                params[14] = params[13];
            new StringBuffer().append("Wave enemy: ").append(params[14]);
            randomSeedD = params[9];
            // Clears the one-shot trigger so state 1 waits for it to be set again.
            if ((params[20] == 1) && (params[21] == 1))
                params[21] = 0;
            break;
        }
    }
    
    private void updateMovement()
    {
        switch (state)
        {
        case 8:
            // Speed times frameDelta, divided by 1024. Each update the speed then grows by 1/16
            // (256 becomes 272). A magnitude below 16 never grows, because >> 4 gives 0.
            posX += params[4] * Game.frameDelta >> 10;
            posY += params[5] * Game.frameDelta >> 10;
            params[5] += params[5] >> 4;
            params[4] += params[4] >> 4;
            if (!isOnScreen())
                state = 2;
            tryGrab();
            break;
        case 9:
            // Same motion as state 8 but divided by 2048, so half the speed.
            posX += params[4] * Game.frameDelta >> 0xB;
            posY += params[5] * Game.frameDelta >> 0xB;
            params[5] += params[5] >> 4;
            params[4] += params[4] >> 4;
            if (!isOnScreen())
                state = 2;
            tryGrab();
            break;
        case 1:
            stateTimer2 -= Game.frameDelta;
            params[6] += Game.frameDelta;
            if (params[2] == 0)
                posX -= params[4] * Game.frameDelta >> 10;
            else if (params[2] == 2)
                posX += params[4] * Game.frameDelta >> 10;
            if (!moveUp)
                posY += params[5] * Game.frameDelta >> 0xA;
            else
                posY -= params[5] * Game.frameDelta >> 10;
            // A player-owned shot is pinned at jumpHeight from its start line params[3] and gets
            // one last collision check before it ends.
            if ((owner == Game.player) && Game.abs(params[3] - posY) > jumpHeight)
            {
                posY = params[3] - jumpHeight;
                checkCollisions();
                state = 2;
                break;
            }

            params[5] += params[5] >> 5;
            params[4] += params[4] >> 5;
            if (!isOnScreen())
                state = 2;
            checkCollisions();
            // Animation depends on age in params[6]: one set from 500 to 1000, another from 1000
            // on. Player-owned shots keep theirs.
            if ((params[6] > 0x1F4) && (params[6] < 0x3E8))
            {
                if (owner != Game.player)
                {
                    if (params[2] == 0)
                        animator.setAnimation(24, -1);
                    else if (params[2] == 2)
                        animator.setAnimation(21, -1);
                    else
                        animator.setAnimation(20, -1);
                }
            }
            else if ((params[6] >= 0x3E8) && (owner != Game.player))
                if (params[2] == 0)
                    animator.setAnimation(31, -1);
                else if (params[2] == 2)
                    animator.setAnimation(28, -1);
                else
                    animator.setAnimation(27, -1);

            break;
        case 2:
            // State 2 is terminal: type becomes -1.
            type = -1;
            break;
        }
    }
    
    private void checkCollisions()
    {
        final int[] box1 = getNearTiles();

        if ((box1 == null) || !isPositiveBox(box1))
            return;
        
        if (owner == Game.player)
        {
            Actor node = actorLists[1];
            while (node != null)
            {
                if ((node.type == 46))
                {
                    final int[] box2 = node.getNearTiles();
                    if ((node.posY - posY) < 0xC800)
                        if (rectsOverlap(box2, box1))                            
                            if (Game.abs(node.posX - posX) <= 0x2000)
                                if (((node.state != 3)) && ((node.state != 2)))
                                    if ((node.state != 4) && (node.state != 5) && !node.frozen2)
                                    {
                                        // The shot's own health is the damage dealt. Only the
                                        // first qualifying type 46 is hit, and the shot ends with
                                        // it.
                                        node.health -= health;
                                        if (node.health <= 0)
                                            node.updateState(2);
                                        else
                                            node.updateState(3);
                                        state = 2;
                                        return;
                                    }
                }
                node = node.nextUnit;
            }
        }
        else
        {
            final int[] box2 = Game.player.getNearTiles();

            if ((box2 != null) && (Game.player.posY - posY) < 0xC800 && rectsOverlap(box2, box1))
            {
                state = 2;

                if (Game.localControl)
                {
                    // Damage is skipped while the player is already in state 45 or 0x2E, so one
                    // reaction can't be stacked.
                    if ((Game.player.state != 45) && (Game.player.state != 0x2E))
                    {
                        Game.player.health -= health;
                        Game.lastSound = 2;
                        Game.player.setPlayerState(45);
                    }
                }
                else
                    Game.player.spawn(health);
            }
        }
    }
    
    private void updateAI()
    {
        int animEnd = 0;
        Actor node = null;
        if (frozen2) return;
        
        animEnd = animator.isFinished() ? 1 : 0;

        // Zero health forces the dying state once; states 2 and 5 are already past it.
        if ((health <= 0) && (state != 2) && (state != 5))
            updateState(2);

        switch (state)
        {
        case 0:
            if (!Game.localControl)
                return;

            // Only the actor matching Game.currentId acts, and only under local control.
            if (params[0] != Game.currentId)
                return;
            if (params[8] == 0)
            {
                if (cooldown2 <= 0)
                    updateState(1);
                else
                    cooldown2 -= Game.frameDelta;
            }
            else if (params[8] == 1)
            {
                boolean foo = false;

                for (node = actorLists[1]; node != null; node = node.nextUnit)
                {
                    if (node.type == 43)
                        if (Game.abs(posX - node.posX) < fallSpeed)
                            if (Game.abs(posY - node.posY) < attackRangeY)
                            {
                                foo = true;
                                break;
                            }
                }

                // In mode 1 the cooldown only ticks down while a type 43 is within fallSpeed
                // horizontally and attackRangeY vertically.
                if (foo)
                {
                    if (cooldown2 <= 0)
                        updateState(1);
                    else
                        cooldown2 -= Game.frameDelta;
                }
            }
            break;
        case 1:
            if (params[8] == 0)
            {
                // Fires once per attack animation on frame 8. hasAttacked blocks repeats while
                // that frame persists.
                if ((animator.getFrame() == 8) && (hasAttacked == false))
                {
                    hasAttacked = true;
                    int mode = (animator.getAnimation() == 4) ? 1 : (facing == 1) ? 2 : 0;
                    
                    node = spawnMissile(baseRange, false, 5, Game.player, mode, false);
                }
                if (animEnd == 1)
                {
                    Game.queueDraw(1, 24, false);
                    hasAttacked = false;
                    updateState(0);
                    // The next pause is random, between params[3] and twice that.
                    cooldown2 = Game.randomInRange(params[3], params[3] << 1);
                }
            }
            else
            {
                // A melee swing hurts at most one type 43 per animation.
                if (hasAttacked == false)
                    for (node = actorLists[1]; node != null; node = node.nextUnit)
                    {
                        if ((node.type == 43))
                            if (Game.abs(posX - node.posX) < fallSpeed)
                                if (Game.abs(posY - node.posY) < attackRangeY)
                                    if (rectsOverlap(node.getNearTiles(), getFarTiles()))
                                    {
                                        node.health -= params[9];
                                        node.animIndex = 2;
                                        if (node.health <= 0)
                                            node.enterState(8);
                                        hasAttacked = true;
                                        break;
                                    }
                    }
                if (animEnd == 1)
                {
                    hasAttacked = false;
                    updateState(0);
                    cooldown2 = params[3];
                }
            }
            break;
        case 2:
            if (animEnd == 1)
            {
                updateState(5);
                awardPoints(this, cooldown);
            }
            break;
        case 5:
            if (animEnd == 1)
            {
                // Mode 0 re-enters through state 4 while Actor.spawnCredits lasts. Otherwise the
                // counts on the current actor and the spawner are lowered before removal.
                if ((params[8] == 0) && (Actor.spawnCredits > 0))
                {
                    updateState(4);
                    Actor.spawnCredits--;
                }
                else
                {
                    node = getById(Game.currentId);
                    if (node != null)
                    {
                        node.activeCount--;
                        Actor spawner = findAnyById(groupId);
                        if (spawner != null)
                            spawner.childCount2--;
                    }
                    avoidOthers();
                    type = -1;
                }
            }
            break;
        case 3:
            if (animEnd == 1)
                updateState(0);
            break;
        case 4:
            if (facing == 0)
            {
                // Moves 1280 (5 whole units) per update toward params[4], then snaps onto it.
                posX -= 1280;
                if (posX <= params[4])
                {
                    posX = params[4];
                    updateState(0);
                }
            }
            else
            {
                posX += 1280;
                if (posX >= params[4])
                {
                    posX = params[4];
                    updateState(0);
                }
            }
        }
    }
    
    private void updateFollow()
    {
        int animEnd = animator.isFinished() ? 1 : 0;

        switch (state)
        {
        case 0:
            if (owner.type == 44)
                updateAttackAbove();
            else
                updateAttackPlayer();

            // An owner of type 45 with params[45] 18 skips the wait for the animation.
            if ((animEnd == 1) || ((owner.type == 45) && (owner.params[45] == 18)))
            {
                storeState(1);
                playAnimation(stateTable[0], -1);
                // The step is truncated to whole units before the << 8. For example, 300 * 33 =
                // 9900, and 9900 >> 10 = 9, which becomes 2304.
                heightOffset += ((accel * Game.frameDelta) >> 10) << 8;
                posX += ((params[10] * Game.frameDelta) >> 10) << 8;
                posY += ((params[12] * Game.frameDelta) >> 10) << 8;
            }
            break;
        case 1:
            heightOffset += ((accel * Game.frameDelta) >> 10) << 8;
            // Horizontal uses >> 9 here, so twice the state 0 speed.
            posX += ((params[10] * Game.frameDelta) >> 9) << 8;
            posY += ((params[12] * Game.frameDelta) >> 10) << 8;

            // removed once it has left the screen in its direction of travel
            if (owner.type == 44)
            {
                updateAttackAbove();
                // Leaves the screen only when moving left past 0 or right past 800. Any other
                // screenX keeps it alive.
                if (((screenX >= 0) || (facing != 0))
                        && ((screenX <= 800) || (facing != 1)))
                    break;
                state = 3;
            }
            else
            {
                updateAttackPlayer();
                if (((screenX >= 0) || (facing != 0))
                        && ((screenX <= 800) || (facing != 1)))
                    break;                
            }

            type = -1;
            break;
        }
    }
    
    private void updateAttackAbove()
    {
        final int[] nearTiles = getNearTiles();
        
        for (Actor a = actorLists[1]; a != null; a = a.nextUnit)
        {
            if ((a != null)
                    && (isBonusType(a.type)) && (a.params[1] != 6) && (!a.dead) && (!a.removed) && (a.health > 0))
            {
                // Skips targets more than 10240 (40 units) from this shot's line params[11]. Only
                // the first overlapping target is hit.
                if (Game.abs(a.posY - params[11]) > 10240)
                {
                    new StringBuffer().append("Y : ").append(a.posY + 128 >> 8).append("  bullY: ").append(params[11] + 128 >> 8);
                    continue;
                }
                else
                {
                    int[] foo = a.getNearTiles();
                    if (!rectsOverlap(foo, nearTiles))
                        continue;
                }
                
                if (a.type == 45)
                    a.takeHit(1, 10, 0);
                else
                    spawnEffect(posX, posY - heightOffset);

                // The target effect applies only while there is no boss, or the boss has no
                // health.
                if ((bossInstance == null) || ((bossInstance != null) && (bossInstance.health <= 0)))
                    setBoss(a);
                type = -1;
                return;
            }
        }
        
        // Removed once no free space remains under it.
        if (!Game.hasFreeSpace(posX + 128 >> 8, posY + 128 >> 8))
            type = -1;

    }
    
    private void updateAttackPlayer()
    {
        int[] box1 = getNearTiles();

        if (!isPositiveBox(box1))
            return;
        if (Game.abs(Game.player.posY - posY) < 0x1900)
        {
            int[] box2 = Game.player.getNearTiles();

            if (rectsOverlap(box2, box1))
            {
                // For this owner the shot ends on contact, and spawn(params[0]) still runs.
                if ((owner.type == 45) && (owner.params[45] == 18))
                    type = -1;

                spawn(params[0]);
            }
        }
    }

    /*
 * Boss actor. updateAi runs a state machine keyed on state and params[0]. updateWaves runs a wave
 * spawner keyed on the same state field.
 */


    public static int sharedCounter;
    private static int spawnTimer;
    private static int lastUpdate;
    /** Per phase: [0] hp percent threshold, [1] attack kind. */
    private static int[][] attackTable;
    private int safeTimer;
    Actor next2;
    boolean destroyed = false;

    /**
     * Runs once per tick. An early drop-and-destroy replaces the whole tick.
     */
    private void updateAi() {
        // Multiplying instead of dividing keeps the percent test exact in integers. With maxHealth
        // 200 and params[2] = 25, this triggers at health 50 or lower. Either -1 or 65535 in
        // params[3] turns this exit off.
        if (params[3] != -1 && params[3] != 65535 && health * 100 <= params[2] * maxHealth) {
            Game.runScriptCommand(100, params[4], params[3], -1, -1);
            destroy();
        } else {
            // Taking one point of health at full health in state 0 makes this setup run on the
            // first tick only. It runs again only if health returns to maxHealth while in state 0.
            if (health == maxHealth && state == 0) {
                health--;
                resetPhase();
            }
            // This block is labelled so the warning ticks of params[14] case 0 can leave the phase
            // logic early while the timers and the state switch below still run.
            phases: {
                if (params[0] == 2) {
                    // The 10% check runs only once phase 1 is set. A single hit from above 50% to
                    // below 10% therefore takes two ticks: phase 1 now, phase 2 on the next.
                    if (params[5] == 1 && health * 100 <= maxHealth * 10) {
                        params[5] = 2;
                        setMinotaurState(28);
                        params[6] = 0;
                        params[7] = 0;
                        params[8] = 0;
                    } else if (params[5] == 0 && health * 100 <= maxHealth * 50) {
                        params[5] = 1;
                        params[6] = 3;
                        params[7] = 3;
                        params[8] = 3;
                        setMinotaurState(18);
                    }
                    int phase = computePhase();
                    // computePhase returns the first row whose threshold is at or above the health
                    // percent. With ascending thresholds, the row index falls as health drops. A
                    // row fires only when the index drops below the lowest one seen, so each row
                    // fires at most once.
                    if (phase < params[13]) {
                        params[13] = phase;
                        switch (attackTable[phase][1]) {
                            case 0:
                                if (params[7] == 3) {
                                    if (params[5] == 1) {
                                        params[7] = 4;
                                    } else {
                                        params[7] = 2;
                                    }
                                    if (phase == attackTable.length - 1) {
                                        spawnBesideWarrior();
                                        aimAt(Game.player.posX, Game.player.posY, 20);
                                        break;
                                    }
                                    dashToSide();
                                }
                                break;
                            case 1:
                                if (params[8] == 3) {
                                    params[8] = 2;
                                    setMinotaurState(25);
                                    params[16] = 1;
                                    // Revives the type 21 actors with sprite 1 on animation 2.
                                    // params[16] records that releaseHeldActors must set them dead
                                    // again later.
                                    for (Actor actor = actorLists[1]; actor != null; actor = actor.next) {
                                        if (actor.type == 21 && !actor.destroyed && actor.dead && actor.spriteIndex == 1
                                                && actor.animator.getAnimation() == 2) {
                                            actor.dead = false;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (params[0] == 1 && cooldown2 <= 0) {
                    switch (params[14]) {
                        case 0:
                            attackCooldown++;
                            // attackCooldown restarts at -1 after case 1, so a fresh warning lasts
                            // nine ticks, counting from -1 up to 8. The sound plays only while bit
                            // 0x40 of the clock is set, which toggles every 64 ms.
                            if (attackCooldown < 8) {
                                if ((System.currentTimeMillis() & 0x40L) != 0L) {
                                    Game.playEffect(2);
                                }
                                break phases;
                            }
                            params[14] = 1;
                            cooldown2 = 5000;
                            setMinotaurState(15);
                            stateTimer2 = 5000;
                            break;
                        case 1:
                            params[14] = 0;
                            cooldown2 = 15000;
                            attackCooldown = -1;
                            break;
                        default:
                            break;
                    }
                    // Keeps the type 21 helpers in step with params[14]. Only the listed animation
                    // pairs switch, so any other animation finishes first.
                    for (Actor actor = actorLists[1]; actor != null; actor = actor.next) {
                        if (actor.type == 21 && !actor.destroyed) {
                            if (actor.spriteIndex == 10) {
                                if (params[14] == 0 && actor.animator.getAnimation() == 4) {
                                    actor.animator.setAnimation(5, 1);
                                } else if (params[14] == 1 && actor.animator.getAnimation() == 6) {
                                    actor.animator.setAnimation(4, -1);
                                }
                            } else if (actor.spriteIndex == 30) {
                                if (params[14] == 0 && actor.animator.getAnimation() == 0) {
                                    actor.animator.setAnimation(1, 1);
                                } else if (params[14] == 1 && actor.animator.getAnimation() == 2) {
                                    actor.animator.setAnimation(0, -1);
                                }
                            }
                        }
                    }
                }
            }

            // Read before the state switch, so every transition this tick sees the animation as it
            // was before any setMinotaurState call below.
            boolean done = animator.isFinished();
            // States 2 and 3 are excluded so the death state is not restarted every tick.
            if (health <= 0 && state != 2 && state != 3) {
                setMinotaurState(2);
            }

            // Timers may overshoot below zero, which is why every test on them uses <= 0.
            if (stateTimer2 > 0) {
                stateTimer2 -= Game.frameDelta;
            }
            if (cooldown2 > 0) {
                cooldown2 -= Game.frameDelta;
            }
            if (animTick > 0) {
                animTick -= Game.frameDelta;
            }
            if (cooldown4 > 0) {
                cooldown4 -= Game.frameDelta;
            }

            if (bossInstance == null) {
                setBoss(this);
            }

            switch (state) {
                case 0:
                    switch (params[0]) {
                        case 0:
                        case 2:
                            setMinotaurState(1);
                            break;
                        case 1:
                            if (stateTimer2 <= 0) {
                                setMinotaurState(1);
                            }
                            break;
                        case 3:
                        case 4:
                        case 6:
                            if (params[7] == 1) {
                                params[7] = 2;
                                aimAt(Game.player.posX, Game.player.posY, 20);
                            }
                            break;
                        case 5:
                            if (params[7] == 1) {
                                params[7] = 2;
                                setMinotaurState(20);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    {
                        aimAt(Game.player.posX, Game.player.posY, 1);
                        moveActor();
                        int rand = Game.randomInRange(0, 100);
                        if (isNear(9000)) {
                            // Variant 1 never takes the state 7 attack.
                            if (rand < 30 && params[0] != 1) {
                                setMinotaurState(7);
                            } else {
                                setMinotaurState(4);
                                if (params[0] == 1) {
                                    animTick = 500;
                                }
                            }
                            if (params[6] != 0) {
                                params[6] = 3;
                            }
                            break;
                        }
                        if (isNear(36000) && params[6] == 3) {
                            if (rand < 30) {
                                setMinotaurState(10);
                                params[6] = 1;
                                break;
                            }
                            params[6] = 2;
                        }
                        break;
                    }
                case 2:
                    if (done) {
                        destroy();
                        setMinotaurState(3);
                    }
                    break;
                case 4:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        // A facing of 1 pushes in the positive x direction; any other value pushes
                        // in the negative direction.
                        applyPlainHit(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    // The 4, 5, 6 combo continues only while the player stays within range.
                    if (done) {
                        if (isNear(9000)) {
                            setMinotaurState(5);
                            break;
                        }
                        if (params[0] == 1) {
                            setMinotaurState(27);
                            break;
                        }
                        setMinotaurState(0);
                    }
                    break;
                case 5:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyPlainHit(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (done) {
                        if (isNear(9000)) {
                            setMinotaurState(6);
                            break;
                        }
                        if (params[0] == 1) {
                            setMinotaurState(27);
                            break;
                        }
                        setMinotaurState(0);
                    }
                    break;
                case 6:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyPlainHit(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (done) {
                        if (params[0] == 1) {
                            setMinotaurState(27);
                            break;
                        }
                        setMinotaurState(0);
                    }
                    break;
                case 7:
                    if (done) {
                        setMinotaurState(8);
                    }
                    break;
                case 8:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyPlainHit(20, (facing == 1 ? 1 : -1) * 20, false);
                        setMinotaurState(9);
                    }
                    // done was read earlier, so a hit that lands on the last frame sets state 9
                    // and is then overwritten by state 14.
                    if (done) {
                        setMinotaurState(14);
                        stateTimer2 = params[5] == 1 ? 3000 : 6000;
                    }
                    break;
                case 9:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyPlainHit(20, (facing == 1 ? 1 : -1) * 20, true);
                    }
                    if (done) {
                        setMinotaurState(0);
                    }
                    break;
                case 10:
                    if (done) {
                        setMinotaurState(11);
                        cooldown2 = 3000;
                    }
                    break;
                case 11:
                    aimAt(Game.player.posX, Game.player.posY, 11);
                    moveActor();
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyPlainHit(10, (facing == 1 ? 1 : -1) * 20, true);
                        setMinotaurState(12);
                        cooldown2 = 0;
                    }
                    // Zeroing cooldown2 on a hit ends the charge window, and this test then sees
                    // it as expired as well.
                    if (cooldown2 <= 0) {
                        setMinotaurState(12);
                    }
                    break;
                case 12:
                    if (done) {
                        setMinotaurState(15);
                        stateTimer2 = params[5] == 1 ? 3000 : 6000;
                    }
                    break;
                case 13:
                    moveActor();
                    if (done) {
                        setMinotaurState(4);
                    }
                    break;
                case 14:
                    if (stateTimer2 <= 0) {
                        switch (params[0]) {
                            case 0:
                            case 2:
                                setMinotaurState(0);
                                break;
                            case 1:
                                setMinotaurState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                dashToSide();
                                break;
                            case 5:
                                params[7] = 1;
                                setMinotaurState(0);
                                break;
                            default:
                                break;
                        }
                        params[15] = 0;
                    }
                    break;
                case 15:
                    if (stateTimer2 <= 0) {
                        switch (params[0]) {
                            case 1:
                                setMinotaurState(27);
                                break;
                            case 5:
                                params[7] = 1;
                                // falls through
                            default:
                                setMinotaurState(0);
                                break;
                        }
                        params[15] = 0;
                    }
                    break;
                case 16:
                    moveActor();
                    if (done) {
                        clearCounter();
                        // A rest that is cut short by state 16 resumes while stateTimer2 still
                        // runs: params[15] 1 returns to state 14, 2 returns to state 15.
                        if (stateTimer2 > 0 && params[15] != 0) {
                            switch (params[15]) {
                                case 1:
                                    setMinotaurState(14);
                                    break;
                                case 2:
                                    setMinotaurState(15);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        switch (params[0]) {
                            case 1:
                                setMinotaurState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                dashToSide();
                                break;
                            case 5:
                                params[7] = 1;
                                setMinotaurState(0);
                                break;
                            default:
                                if (params[5] == 2) {
                                    setMinotaurState(28);
                                    break;
                                }
                                setMinotaurState(0);
                                break;
                        }
                    }
                    break;
                case 17:
                    if (done) {
                        clearCounter();
                        switch (params[0]) {
                            case 1:
                                if (stateTimer2 > 0 && params[15] == 2) {
                                    setMinotaurState(15);
                                    break;
                                }
                                setMinotaurState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                dashToSide();
                                break;
                            default:
                                if (params[5] == 2) {
                                    setMinotaurState(28);
                                    break;
                                }
                                if (isNear(9000) && Game.randomInRange(0, 100) < 0) {
                                    setMinotaurState(7);
                                    break;
                                }
                                setMinotaurState(0);
                                break;
                        }
                    }
                    break;
                case 18:
                    if (done) {
                        setMinotaurState(0);
                    }
                    break;
                case 19:
                    if (stateTimer2 <= 0) {
                        spawnBesideWarrior();
                        aimAt(Game.player.posX, Game.player.posY, 20);
                        break;
                    }
                    if (Game.player.posX < this.posX) {
                        // 102400 is 400 << 8, the same 400-unit offset that spawnBesideWarrior
                        // uses. This holds the boss that far off on whichever side of the player
                        // it is already on, until the timer runs out.
                        this.posX = 102400 + Game.player.posX;
                        break;
                    }
                    this.posX = Game.player.posX - 102400;
                    break;
                case 20:
                    switch (params[0]) {
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            // While cooldown2 runs, the boss keeps being placed beside the player
                            // instead of charging.
                            if (cooldown2 <= 0) {
                                if (stateTimer2 <= 0) {
                                    switch (params[0]) {
                                        case 2:
                                            if (params[7] == 4) {
                                                params[7] = 2;
                                                dashToSide();
                                                break;
                                            }
                                            setMinotaurState(14);
                                            stateTimer2 = 6000;
                                            params[7] = 3;
                                            break;
                                        case 3:
                                            setMinotaurState(14);
                                            stateTimer2 = 6000;
                                            break;
                                        case 4:
                                            dashToSide();
                                            break;
                                        case 6:
                                            if (params[10] > 0) {
                                                dashToSide();
                                                break;
                                            }
                                            clearTarget(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                moveActor();
                                Game.nextUnit = this;
                                if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                                    applyPlainHit(5, (facing == 1 ? 1 : -1) * 20, false);
                                    setMinotaurState(22);
                                    params[7] = 3;
                                }
                                break;
                            }
                            spawnBesideWarrior();
                            Game.nextUnit = this;
                            break;
                        case 5:
                            aimAt(Game.player.posX, Game.player.posY, 20);
                            moveActor();
                            Game.nextUnit = this;
                            if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                                // Variant 5 kills the player outright on contact instead of
                                // applying a dash hit.
                                Game.player.health = 0;
                                Game.player.setPlayerState(2);
                                setMinotaurState(0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 21:
                    switch (params[0]) {
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            {
                                // Positions are fixed point, so the Animator.randomRange(1) base
                                // is shifted by 8 to compare with posX. 204800 is 800 << 8, and
                                // 10240 adds a 40-unit margin on each side.
                                int leftEdge = Animator.getLayerX(1) << 8;
                                int rightEdge = 204800 + leftEdge;
                                if (stateTimer2 > 0 && this.posX > leftEdge - 10240) {
                                    int x = this.posX;
                                    rightEdge += 10240;
                                    if (x < rightEdge) {
                                        moveActor();
                                        break;
                                    }
                                }
                                setMinotaurState(19);
                                stateTimer2 = 2000;
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 22:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyPlainHit(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (done) {
                        setMinotaurState(23);
                    }
                    break;
                case 23:
                    if (done) {
                        setMinotaurState(24);
                    }
                    break;
                case 24:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyPlainHit(10, (facing == 1 ? 1 : -1) * 20, true);
                    }
                    if (done) {
                        switch (params[0]) {
                            case 3:
                            case 4:
                                dashToSide();
                                break;
                            case 6:
                                if (params[10] > 0) {
                                    dashToSide();
                                    break;
                                }
                                clearTarget(0);
                                break;
                            default:
                                setMinotaurState(0);
                                break;
                        }
                    }
                    break;
                case 25:
                    if (done) {
                        setMinotaurState(26);
                        stateTimer2 = 10000;
                    }
                    break;
                case 26:
                    if (stateTimer2 <= 0) {
                        setMinotaurState(15);
                        stateTimer2 = params[5] == 1 ? 3000 : 6000;
                        if (params[16] == 1) {
                            releaseHeldActors();
                        }
                        break;
                    }
                    Game.setCamera(5, 10);
                    // Pushes the player every tick until Game.player.frozen is set, then releases
                    // the held actors. releaseHeldActors clears params[16], so the release happens
                    // only once.
                    if (!Game.player.frozen) {
                        applyPlainHit(5, (facing == 1 ? 1 : -1) * 20, true);
                        break;
                    }
                    if (params[16] == 1) {
                        releaseHeldActors();
                    }
                    break;
                case 27:
                    if (done) {
                        setMinotaurState(0);
                    }
                    break;
                case 34:
                    if (done) {
                        destroy();
                        setMinotaurState(3);
                    }
                    break;
                case 35:
                    // params[17] is a latch, so the 10 damage and setPlayerState(64) apply only once.
                    if (params[17] == 0) {
                        params[17] = 1;
                        Game.player.setPlayerState(64);
                        Game.player.health -= 10;
                    }
                    if (done) {
                        params[5] = 1;
                        // 11% is just above the 10% phase-2 threshold and below 50%. The next tick
                        // therefore neither repeats phase 1 nor jumps to phase 2. For example,
                        // maxHealth 300 gives 33.
                        health = maxHealth * 11 / 100;
                        params[6] = 3;
                        params[7] = 3;
                        params[8] = 3;
                        setMinotaurState(0);
                    }
                    break;
                default:
                    break;
            }

            // lastUpdate holds the previous tick's progress, so each marked frame fires once when
            // it is crossed, even if frames are skipped. lastUpdate is static, so all actors share
            // it.
            switch (animator.getAnimation()) {
                case 9:
                    if (lastUpdate < 2 && animator.getFrame() >= 2) {
                        Game.queueDraw(1, 18, false);
                    }
                    break;
                case 20:
                    if (lastUpdate < 1 && animator.getFrame() >= 1
                            || lastUpdate < 14 && animator.getFrame() >= 14
                            || lastUpdate < 38 && animator.getFrame() >= 38) {
                        Game.queueDraw(1, 18, false);
                    }
                    break;
                default:
                    break;
            }
            lastUpdate = animator.getFrame();
        }
    }

    private void moveActor() {
        int cacheX = posX;
        int cacheY = posY;
        // If the actor starts inside a blocked spot, or is in state 21, collision is skipped so it
        // can move out instead of being pinned.
        boolean startBlocked = !canMoveTo(cacheX, cacheY) || state == 21;
        // positions are fixed point with 8 fractional bits, frameDelta scaled by 1/1024
        posX += velX * Game.frameDelta >> 10;
        // accelX is in whole units, so it is shifted into fixed point before scaling.
        posX += (accelX << 8) * Game.frameDelta >> 10;
        posY += velY * Game.frameDelta >> 10;
        clampY();
        // Adding 128 before the shift rounds to the nearest whole unit: 384, which is 1.5, becomes
        // 2.
        frozen = Game.isSolid(posX + 128 >> 8, posY + 128 >> 8);
        if (!startBlocked && Game.currentLevel != -1 && posX > Game.scrollMinX && posX < Game.scrollMaxX
                && (!canMoveTo(posX, posY) || canHit(posX, posY, false))) {
            // Each axis is retried alone and undone only if it is blocked, which lets the actor
            // slide along walls.
            if (!canMoveTo(posX, cacheY) || canHit(posX, cacheY, false)) {
                posX = cacheX;
            }
            if (!canMoveTo(cacheX, posY) || canHit(cacheX, posY, false)) {
                posY = cacheY;
            }
            frozen = Game.isSolid(posX + 128 >> 8, posY + 128 >> 8);
        }
    }

    private void clampY() {
        boolean canMove = canMoveTo(posX, posY);
        int cacheY = posY;
        // params[19] caps Y from above and params[18] from below. A value of 0 disables either
        // limit.
        if (params[19] != 0 && posY > params[19]) {
            posY = params[19];
        }
        if (params[18] != 0 && posY < params[18]) {
            posY = params[18];
        }
        if (posY != cacheY) {
            // A clamp that would move a free position into a blocked one is undone.
            if (canMove && !canMoveTo(posX, posY)) {
                posY = cacheY;
            } else {
                new StringBuffer().append("Adjusting ").append(id).append("'s Y to ").append(posY + 128 >> 8);
            }
        }
    }

    private void resetPhase() {
        params[5] = 0;
        // Starting params[13] at the current row means rows at or above the present health never
        // fire.
        params[13] = computePhase();
        switch (params[0]) {
            case 0:
                params[6] = 3;
                params[7] = 0;
                params[8] = 0;
                break;
            case 1:
                params[6] = 0;
                params[7] = 0;
                params[8] = 0;
                params[14] = 0;
                cooldown2 = 15000;
                break;
            case 2:
                params[6] = 3;
                params[7] = 3;
                params[8] = 0;
                break;
            case 3:
            case 4:
                params[6] = 0;
                params[7] = 1;
                params[8] = 0;
                spawnBesideWarrior();
                break;
            case 5:
                params[6] = 0;
                params[7] = 1;
                params[8] = 0;
                break;
            case 6:
                params[6] = 3;
                params[7] = 1;
                params[8] = 0;
                params[10] = 2;
                // For variant 6, spawnBesideWarrior takes one from params[10] when cooldown2 has
                // expired, so this call may spend one of the two passes straight away.
                spawnBesideWarrior();
                break;
            default:
                break;
        }
        setMinotaurState(0);
    }

    private void releaseHeldActors() {
        params[16] = 0;
        for (Actor actor = actorLists[1]; actor != null; actor = actor.next) {
            if (actor.type == 21 && !actor.destroyed && !actor.dead && actor.spriteIndex == 1
                    && actor.animator.getAnimation() == 2) {
                actor.dead = true;
            }
        }
    }

    private void spawnBesideWarrior() {
        if (Game.player.posX < posX) {
            // + binds tighter than <<, so this is (r + 1200) << 8. With r = 0, the boss is placed
            // at 307200, 400 units past an 800-wide span. The left side is (r - 400) << 8.
            posX = Animator.getLayerX(1) + 800 + 400 << 8;
            facing = 0;
        } else {
            posX = Animator.getLayerX(1) - 400 << 8;
            facing = 1;
        }
        // Y snaps to the player, and the variant-6 pass count drops, only once cooldown2 has run
        // out.
        if (cooldown2 <= 0) {
            posY = Game.player.posY;
            clampY();
            if (params[0] == 6) {
                params[10]--;
            }
        }
    }

    private void dashToSide() {
        // Targets the same two x positions as spawnBesideWarrior: facing 1 gives (r + 1200) << 8,
        // otherwise (r - 400) << 8. This sends the boss to the far side.
        aimAt(Animator.getLayerX(1) + 400 + (facing == 1 ? 1 : -1) * 800 << 8, posY, 21);
    }

    private void destroy() {
        destroyed = true;
        // Only the registered boss clears bossInstance.
        if (bossInstance == this) {
            bossInstance = null;
        }
        Game.player.setPlayerState(0);
        avoidOthers();
        Actor target = getById(Game.currentLevel);
        // The groupId counter is decremented only when the actor found by Game.currentLevel
        // exists.
        if (target != null) {
            target.activeCount--;
            Actor group = findAnyById(groupId);
            if (group != null) {
                group.childCount2--;
            }
        }
    }

    private int computePhase() {
        // The integer percent truncates: 149 of 300 gives 49. maxHealth must be nonzero. A percent
        // above every threshold falls back to the last row.
        int percent = health * 100 / maxHealth;
        new StringBuffer().append("Minotaur's hp_percent=").append(percent);
        int index;
        for (index = 0; index < attackTable.length; index++) {
            if (percent <= attackTable[index][0]) {
                return index;
            }
        }
        index = attackTable.length - 1;
        return index;
    }

    private boolean canAct() {
        return state != 2 && state != 3
                && state != 7 && state != 8 && state != 9 && state != 10 && state != 11 && state != 12 && state != 13
                && state != 18 && state != 19 && state != 20 && state != 21 && state != 22 && state != 23 && state != 24
                && state != 25 && state != 26 && state != 27
                && !dead;
    }

    void updateWaves() {
        if (attackPaths != null && params[10] != -1) {
            if (cooldown2 <= 0) {
                // Slot [2] holds the live projectile id, or -1 when free. Storing the id below
                // blocks another spawn until the slot is set back to -1.
                if (attackPaths[params[10]][0][2] == -1) {
                    boolean enemiesRemain = Game.countEnemiesLeft() > 0;

                    // These coordinates are whole units rounded with +128 >> 8, while moveTo2
                    // takes fixed point. 8192 places the spawn 32 units outside bounds. With
                    // enemies left, the projectile starts at the left edge and travels right;
                    // otherwise it goes right to left.
                    Actor projectile = createFromParams(new int[] {
                        43, Actor.nextId++,
                        ((enemiesRemain ? bounds[0] - 8192 : bounds[2] + 8192) + 128) >> 8,
                        (attackPaths[params[10]][0][1] + 128) >> 8,
                        18,
                        3, 0,
                        0, 1, 0, 1,
                        -1, 0, 5,
                        5, 6,
                        0, 0
                    });
                    projectile.initByType();
                    projectile.moveTo2(enemiesRemain ? bounds[2] - 8192 : bounds[0] + 8192, posY);
                    attackPaths[params[10]][0][2] = projectile.id;
                    projectile.owner = this;
                }
            } else {
                cooldown2 -= Game.frameDelta;
            }
        }
        switch (state) {
            case 1:
                if (params[1] > 0) {
                    int[][] waveTiles = collectFreeSlots();
                    // The opening burst is limited by the tiles available, the cap in params[1]
                    // and the remaining count in params[8].
                    for (int i = 0; waveTiles != null && i < waveTiles.length
                            && i < params[1] && params[8] > 0; i++) {
                        spawnOnager(waveTiles[i], true);
                        params[8]--;
                    }
                }
                storeState(2);
                if (params[8] <= 0) {
                    isSpawning = true;
                    storeState(0);
                }
                break;
            case 2:
                // A params[1] of -1 means no on-screen cap.
                if (params[1] != -1) {
                    int activeWaves = 0;
                    for (int path = 0; path < attackPaths.length; path++) {
                        // The current path params[10] is skipped, so its projectile slot does not
                        // count toward the cap.
                        for (int slot = 0; path != params[10] && slot < attackPaths[path].length; slot++) {
                            if (attackPaths[path][slot][2] != -1) {
                                activeWaves++;
                            }
                        }
                    }
                    if (activeWaves >= params[1]) {
                        break;
                    }
                    // A wave starts only when all of it fits under the cap. With a cap of 5, 3
                    // active and a wave of 3, it waits.
                    if (params[9] + activeWaves > params[1]) {
                        if (params[9] > params[1]) {
                            new StringBuffer().append("Wave size : ").append(params[4]);
                            new StringBuffer().append(params[9])
                                    .append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(params[1]);
                        }
                        break;
                    }
                }
                storeState(3);
                break;
            case 3:
                {
                    int[][] waveTiles = collectFreeSlots();
                    if (waveTiles != null) {
                        spawnOnager(waveTiles[0], false);
                        params[9]--;
                        new StringBuffer().append("Wave enemy: ").append(params[9]);
                        if (params[9] == 0) {
                            // params[8] is read before its decrement below, so the next wave size
                            // is chosen against a total that still includes the enemy just
                            // spawned.
                            params[9] = Game.minOf(Game.randomInRange(1, params[4] + 1), params[8]);
                            new StringBuffer().append("Readying next wave of ").append(params[9]);
                        }
                        params[8]--;
                        new StringBuffer().append("Only : ").append(params[8]).append(" enemies left");
                    }
                    storeState(2);
                    // isSpawning is set once every enemy counted in params[8] has been spawned.
                    if (params[8] <= 0) {
                        isSpawning = true;
                        storeState(0);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /*
 * Units are chained through nextUnit, starting at Actor.player. actorLists holds seven list heads
 * chained through next.
 */
    private static int[] frameTicks;
    private static int globalTimer;
    private static boolean squadMode;
    private static int homeX;
    private static int homeY;
    private int squadSlot;
    private int moveMode;
    private boolean animationLocked = false;
    private int rangeIndex = -1;
    private int attackKind = 0;
    private boolean canRetreat = false;
    private boolean carryOverTime = true;

    // Returns the unoccupied path points (x, y, path, point) in random order, skipping the excluded path.
    private int[][] collectFreeSlots() {
        int[][] array = null;
        if (attackPaths != null) {
            Vector vector = new Vector();
            for (int i = 0; i < attackPaths.length; ++i) {
                // The exclusion test sits in the inner loop condition, so path params[10]
                // contributes no points at all.
                for (int j = 0; i != params[10] && j < attackPaths[i].length; ++j) {
                    // A third element of -1 marks a point as unoccupied.
                    if (attackPaths[i][j][2] == -1) {
                        vector.addElement(new int[] { attackPaths[i][j][0], attackPaths[i][j][1], i, j });
                    }
                }
            }
            final int size = vector.size();
            // Null covers both "no free point" and a missing attackPaths.
            if (size == 0) {
                return null;
            }
            array = new int[size][4];
            int index = 0;
            // Draws without replacement into a random order. This relies on Game.randomInRange(0,
            // remaining) staying below remaining, since it is used as a Vector index.
            for (int remaining = size; remaining > 0; --remaining, ++index) {
                final int randomRange = Game.randomInRange(0, remaining);
                array[index] = (int[])vector.elementAt(randomRange);
                vector.removeElementAt(randomRange);
            }
            vector.removeAllElements();
        }
        return array;
    }

    private void updateControl() {
        final boolean visible = animator.isFinished();
        switch (state) {
            case 1: {
                applyInput();
                if (owner.state == 1) {
                    final int previousFacing = owner.facing;
                    // Owner facing is -1, 0 or 1 by a 25600 dead band around the owner.
                    if (posX - owner.posX <= -25600) {
                        owner.facing = -1;
                    }
                    else if (posX - owner.posX >= 25600) {
                        owner.facing = 1;
                    }
                    else {
                        owner.facing = 0;
                    }
                    // The action is restarted only on a change of facing, not on every frame.
                    if (owner.facing != previousFacing) {
                        owner.setAction(1);
                    }
                }
                break;
            }
            case 2: {
                applyInput();
                if (visible) {
                    setMoveAction(1);
                }
                break;
            }
            case 3: {
                // Type -1 is the value this code uses to end the actor.
                type = -1;
                break;
            }
            default:
                break;
        }
    }

    private void applyInput() {
        int dirY;
        int dirX;
        if (Game.isKeyDown(1028)) {
            dirY = -1;
            dirX = 0;
        }
        else if (Game.isKeyDown(2304)) {
            dirY = 1;
            dirX = 0;
        }
        else if (Game.isKeyDown(4112)) {
            dirY = 0;
            dirX = -1;
        }
        else if (Game.isKeyDown(8256)) {
            dirY = 0;
            dirX = 1;
        }
        else {
            dirY = 0;
            dirX = 0;
        }
        // Diagonal keys are tested after the straight ones and override them.
        if (Game.isKeyDown(2)) {
            dirY = -1;
            dirX = -1;
        }
        else if (Game.isKeyDown(8)) {
            dirY = -1;
            dirX = 1;
        }
        else if (Game.isKeyDown(128)) {
            dirY = 1;
            dirX = -1;
        }
        else if (Game.isKeyDown(512)) {
            dirY = 1;
            dirX = 1;
        }
        // Speed is 25600 per 1024 units of frameDelta. A frameDelta of 32 moves 800 on each axis,
        // so a diagonal moves 800 on both.
        final int stepX = dirX * (Game.frameDelta * 25600 >> 10);
        final int stepY = dirY * (Game.frameDelta * 25600 >> 10);
        posX = stepX + posX;
        posY = stepY + posY;
        if (Game.activeZoneId != -1) {
            // The position is put 256 inside the limit rather than on it, so the strict test is
            // not met again on the next frame.
            if (posY <= Game.zoneTop) {
                posY = Game.zoneTop + 256;
            }
            else if (posY >= Game.zoneBottom) {
                posY = Game.zoneBottom - 256;
            }
            if (owner2 != null) {
                // X and Y are held within 10240 outside owner2's bounds, read as left, top, right,
                // bottom at indices 0 to 3.
                if (posX >= owner2.bounds[2] + 10240) {
                    posX = owner2.bounds[2] + 10240;
                }
                else if (posX <= owner2.bounds[0] - 10240) {
                    posX = owner2.bounds[0] - 10240;
                }
                if (posY <= owner2.bounds[1] - 10240) {
                    posY = owner2.bounds[1] - 10240;
                }
                else if (posY >= owner2.bounds[3] + 10240) {
                    posY = owner2.bounds[3] + 10240;
                }
            }
        }
    }

    private void updateCycle() {
        final boolean visible = animator.isFinished();
        switch (state) {
            case 0: {
                setAttackAction(4);
                cooldown = params[0];
                stateTimer = 0;
                break;
            }
            case 1: {
                damageOverlapping(params[3]);
                // Without carry-over, cooldown starts at 0 on entering state 1 and goes negative,
                // so -cooldown is the elapsed time and cooldown + params[1] <= 0 means the full
                // params[1] has passed.
                if (!carryOverTime) {
                    cooldown -= Game.frameDelta;
                    if (cooldown + params[1] <= 0) {
                        setAttackAction(5);
                        cooldown = params[2];
                        break;
                    }
                    if (visible) {
                        stateTimer = -cooldown;
                        // Rebalances the cycle from the elapsed time. With params[1] = 1000 and
                        // 300 elapsed, stateTimer becomes 300 and cooldown 1000 - 600 = 400, so
                        // state 3 runs 400 and state 2 then runs 300, which keeps the total at
                        // 1000.
                        cooldown = params[1] + (cooldown << 1);
                        if (cooldown > 0) {
                            setAttackAction(3);
                            break;
                        }
                        setAttackAction(2);
                    }
                }
                else {
                    cooldown -= Game.frameDelta;
                    stateTimer += Game.frameDelta;
                    if (cooldown <= 0) {
                        setAttackAction(5);
                        // Carry-over keeps the overshoot. A cooldown of -12 plus params[2] = 500
                        // gives 488, so the cycle length does not drift with frame length.
                        cooldown += params[2];
                        break;
                    }
                    if (visible) {
                        if (cooldown - stateTimer > 0) {
                            cooldown -= stateTimer;
                            setAttackAction(3);
                            break;
                        }
                        setAttackAction(2);
                    }
                }
                break;
            }
            case 2: {
                damageOverlapping(params[3]);
                if (!carryOverTime) {
                    if (cooldown > 0) {
                        cooldown -= Game.frameDelta;
                        break;
                    }
                    if (visible) {
                        setAttackAction(5);
                        cooldown = params[2];
                    }
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setAttackAction(5);
                        cooldown += params[2];
                    }
                }
                break;
            }
            case 3: {
                damageOverlapping(params[3]);
                if (!carryOverTime) {
                    if (cooldown <= 0) {
                        setAttackAction(2);
                        cooldown = stateTimer;
                        break;
                    }
                    cooldown -= Game.frameDelta;
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setAttackAction(2);
                        cooldown += stateTimer;
                    }
                }
                break;
            }
            case 4: {
                if (!carryOverTime) {
                    if (cooldown <= 0) {
                        setAttackAction(1);
                        cooldown = 0;
                        break;
                    }
                    cooldown -= Game.frameDelta;
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setAttackAction(1);
                        cooldown += params[1];
                    }
                }
                break;
            }
            case 5: {
                if (!carryOverTime) {
                    if (cooldown > 0) {
                        cooldown -= Game.frameDelta;
                        break;
                    }
                    setAttackAction(4);
                    cooldown = params[0];
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setAttackAction(4);
                        cooldown += params[0];
                        // Only the carried path resets stateTimer here, because state 1
                        // accumulates elapsed time into it.
                        stateTimer = 0;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void updateBehavior() {
        final boolean visible = animator.isFinished();
        switch (state) {
            case 1: {
                if (screenY <= -16) {
                    setSeekAction(2);
                    stateTimer = 1000;
                    break;
                }
                posY -= params[3] * Game.frameDelta >> 10;
                if (params[6] == 0) {
                    // Horizontal drift is a fixed step per call and is not scaled by frameDelta.
                    posX += facing * 1280;
                }
                break;
            }
            case 2: {
                if (stateTimer <= 0) {
                    posX = params[1];
                    setSeekAction(3);
                    // params[7] keeps the full fall time for the frame interpolation in state 3. A
                    // distance of 51200 at params[4] = 25600 gives 2000. params[4] must not be
                    // zero.
                    stateTimer = params[7] = Game.abs((params[2] - posY) * 1000 / params[4]);
                    break;
                }
                stateTimer -= Game.frameDelta;
                break;
            }
            case 3: {
                if (stateTimer <= 0) {
                    posX = params[1];
                    posY = params[2];
                    heightOffset = 0;
                    setSeekAction(4);
                    if (owner2 != null && owner2.type == -7) {
                        owner2.setMoveAction(3);
                    }
                }
                else {
                    final int lastFrameIndex = animator.getFrameCount() - 1;
                    // The frame counts down with the timer. With params[7] = 2000, eight frames
                    // and 1000 left, it is 1000 * 7 / 2000 = 3. Type 47 owners play it in reverse.
                    int frame = stateTimer * lastFrameIndex / params[7];
                    if (owner.type == 47) {
                        frame = lastFrameIndex - frame;
                        if (owner2 != null && owner2.type == -7) {
                            final int ownerLastFrame = owner2.animator.getFrameCount() - 1;
                            final int ownerFrame = ownerLastFrame - stateTimer * ownerLastFrame / params[7];
                            owner2.params[1] = ownerFrame;
                        }
                    }
                    params[8] = frame;
                    stateTimer -= Game.frameDelta;
                    posY += params[4] * Game.frameDelta >> 10;
                }
                if (owner.type == 47) {
                    tryAttackPlayer();
                    alertEnemies();
                }
                break;
            }
            case 4: {
                switch (params[0]) {
                    case 0: {
                        if (owner.type == 47) {
                            tryAttackPlayer();
                            alertEnemies();
                        }
                        else {
                            final int[] ownTiles = getNearTiles();
                            Actor actor = Actor.actorLists[1];
                            while (actor != null) {
                                if (actor != null && (actor.type == 47 || actor.type == 43) && !actor.dead && !actor.removed && actor.health > 0) {
                                    // Type 43 targets count only when their params[4] is 6.
                                    if (actor.type == 43 && actor.params[4] != 6) {
                                        actor = actor.next;
                                        continue;
                                    }
                                    if (Game.abs(actor.posY - posY) > 12800) {
                                        actor = actor.next;
                                        continue;
                                    }
                                    if (rectsOverlap(actor.getNearTiles(), ownTiles)) {
                                        // Overlapping targets take damage equal to this actor's
                                        // own health.
                                        actor.takeDamage(health);
                                    }
                                    actor = actor.next;
                                    continue;
                                }
                                actor = actor.next;
                            }
                        }
                        if (visible) {
                            setSeekAction(5);
                        }
                        return;
                    }
                    case 1:
                    case 2: {
                        tryAttackPlayer();
                        alertEnemies();
                        if (stateTimer <= 0) {
                            setSeekAction(5);
                            return;
                        }
                        stateTimer -= Game.frameDelta;
                        return;
                    }
                    default:
                        return;
                }
            }
            case 5: {
                type = -1;
                break;
            }
            default:
                break;
        }
    }

    public static void drawOverlay() {
        // The overlay is drawn only in battle zone state 12 with no transition running and the
        // player not in state 2.
        if (cinematicState != -1 && Game.player != null && Actor.battleZoneState == 12 && Game.transition == 0 && Game.player.state != 2) {
            switch (cinematicState) {
                case 103: {
                    Game.sprites[5].paintFrame(Game.graphics, 1, 0, Game.playerHealth, 0);
                    break;
                }
                case 104: {
                    Game.sprites[5].paintFrame(Game.graphics, 1, 0, -75, 0);
                    Game.sprites[2].setPalette(0);
                    final String string = Game.getString(experienceLevel + 146 - 2);
                    Game.hudText = Game.sprites[2].resizeText(string, 625);
                    Game.sprites[2].updateStringSize(Game.hudText);
                    Game.sprites[2].drawString(Game.graphics, Game.hudText, 360, 16, 17);
                    Game.sprites[3].setPalette(0);
                    // Blink the prompt using the system clock
                    if ((System.currentTimeMillis() & 0x200L) != 0x0L) {
                        // Bit 0x200 flips every 512 ms, so frame 2 shows for half of each 1024 ms
                        // period.
                        Game.sprites[3].setPalette(2);
                    }
                    Game.sprites[3].drawString(Game.graphics, Game.getString(143), 400, 275, 33);
                    break;
                }
                case 105: {
                    Game.sprites[5].paintFrame(Game.graphics, 1, 0, Game.playerHealth, 0);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * These are the states that block starting a new action.
     */
    private boolean canStartAction() {
        return state != 22 && state != 23 && state != 25 && state != 7 && state != 36 && state != 37 && state != 12 && state != 13 && state != 16
                && state != 15 && state != 38 && state != 39 && state != 40;
    }

    private void finishGrab() {
        // The grab is released only from state 38, and the player's hold is cleared only if the
        // player is in a special state.
        if (state == 38) {
            Game.release();
            if (Game.player.isSpecialState()) {
                Game.player.setPlayerState(0);
            }
        }
    }

    private void clearCounter() {
        // The counter slot depends on type. Every other type uses slot 70, so its params must have
        // at least 71 entries.
        if (type == 49) {
            params[9] = 0;
        }
        else if (type == 50) {
            params[7] = 0;
        }
        else if (type == 51) {
            params[6] = 0;
        }
        else {
            params[70] = 0;
        }
    }

    private static void clearAllCounters() {
        for (Actor actor = Actor.player; actor != null; actor = actor.nextUnit) {
            if (actor.type == 45 || actor.type == 49 || actor.type == 50 || actor.type == 51) {
                actor.clearCounter();
            }
        }
    }

    private void chargeAtPlayer() {
        int animation;
        if (params[3] == 0) {
            // The animation priority is frozen, then criticalEnabled, then paused2, then the
            // default 2.
            animation = frozen ? 47 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = -params[29];
            velX = 0;
        }
        else if (params[3] == 1) {
            animation = frozen ? 48 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = params[29];
            velX = 0;
        }
        else if (facing == 1 && posX > Game.player.posX) {
            setPropsDirection(2);
            animation = frozen ? 49 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velX = -params[29];
            velY = 0;
        }
        else if (facing == 0 && posX < Game.player.posX) {
            setPropsDirection(3);
            animation = frozen ? 49 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velX = params[29];
            velY = 0;
        }
        else {
            animation = frozen ? 47 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velX = params[29] * ((facing == 0) ? -1 : 1);
            velY = 0;
        }
        // A blocked next step makes chooseAction pick a new state. The animation below is still
        // applied afterwards.
        if (!canMoveTo(posX + (velX * Game.frameDelta >> 10), posY + (velY * Game.frameDelta >> 10))) {
            chooseAction();
        }
        applyAnimation(animation, -1);
    }

    private void patrolStep() {
        int animation;
        if (params[3] == 0) {
            animation = frozen ? 47 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = -params[29];
            velX = 0;
        }
        else if (params[3] == 1) {
            animation = frozen ? 48 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = params[29];
            velX = 0;
        }
        else if (params[3] == 2) {
            if (frozen) {
                animation = 49;
            }
            else if (criticalEnabled) {
                animation = 85;
            }
            else if (paused2) {
                animation = 99;
            }
            else {
                int currentFacing = this.facing;
                animation = 2;
            }
            velX = -params[29];
            velY = 0;
        }
        else if (params[3] == 3) {
            if (frozen) {
                animation = 49;
            }
            else if (criticalEnabled) {
                animation = 85;
            }
            else if (paused2) {
                animation = 99;
            }
            else {
                int currentFacing = this.facing;
                animation = 2;
            }
            velX = params[29];
            velY = 0;
        }
        else {
            velX = params[29] * ((this.facing == 0) ? -1 : 1);
            velY = 0;
            animation = 2;
        }
        applyAnimation(animation, -1);
    }

    private void chooseAction() {
        // A raised actor always goes to state 20 first. States 13, 15 and 16 are never
        // interrupted.
        if (heightOffset > 0) {
            setState(20);
            return;
        }
        if (state == 13 || state == 15 || state == 16) {
            return;
        }
        if (squadMode) {
            acquireAttackSlot();
            // In squad mode, an actor without a slot waits in state 11.
            if (squadSlot == -1) {
                setState(11);
                return;
            }
        }
        final int idleTime = params[28];
        // The roll is read against cumulative bands. With params[5..7] = 30, 30, 20, rolls 0-29
        // pick 0, 30-59 pick 1, 60-79 pick 2, and the rest idle for params[28].
        final int randomRange = Game.randomInRange(0, 100);
        final int firstLimit = params[5];
        final int secondLimit = params[6] + firstLimit;
        final int thirdLimit = params[7] + secondLimit;
        if (!squadMode) {
            // Count the other living units close to the player
            Actor.shakeTimer = 0;
            Actor other = Actor.player;
            while (other != null) {
                if (other.type == 45 && other != this && !other.dead && other.health > 0) {
                    if (Game.abs(other.posX - Game.player.posX) < 19200 && Game.abs(other.posY - Game.player.posY) < 19200) {
                        // shakeTimer holds the count of other living type 45 units within 19200 of
                        // the player on both axes.
                        ++Actor.shakeTimer;
                    }
                }
                other = other.nextUnit;
            }
            // When two or more are already close, this one holds back in state 0 for 500.
            if (Actor.shakeTimer >= 2) {
                setState(0);
                stateTimer = 500;
            }
            else if (randomRange < firstLimit) {
                params[42] = 0;
                stateTimer = 1000;
            }
            else if (randomRange < secondLimit) {
                params[42] = 1;
                stateTimer = 1000;
            }
            else if (randomRange < thirdLimit) {
                params[42] = 2;
                stateTimer = 1000;
            }
            else {
                stateTimer = idleTime;
            }
        }
        else {
            if (randomRange < firstLimit) {
                params[42] = 0;
                stateTimer = 1000;
            }
            else if (randomRange < secondLimit) {
                params[42] = 1;
                stateTimer = 1000;
            }
            else if (randomRange < thirdLimit) {
                params[42] = 2;
                stateTimer = 1000;
            }
            else {
                stateTimer = idleTime;
            }
        }
        // chooseAttack may call back into chooseAction, so the two alternate until a roll sets a
        // state.
        if (isInRange()) {
            chooseAttack();
        }
        else {
            setState(1);
        }
    }

    private void chooseAttack() {
        if (heightOffset > 0) {
            setState(20);
            return;
        }
        if (state == 13 || state == 15 || state == 16) {
            return;
        }
        // Health is raised to 1 so an actor picking an attack never sits at zero.
        if (health <= 0) {
            health = 1;
        }
        final int randomRange = Game.randomInRange(0, 100);
        stateTimer = params[28];
        // Any of these flags forces the band 0 path, which then exits at once to state 4 or 1.
        if (frozen) {
            params[42] = 0;
        }
        if (criticalEnabled) {
            params[42] = 0;
        }
        if (paused2) {
            params[42] = 0;
        }
        switch (params[42]) {
            case 0: {
                if (frozen) {
                    setState(4);
                    return;
                }
                if (criticalEnabled) {
                    setState(1);
                    return;
                }
                if (paused2) {
                    setState(1);
                    return;
                }
                // This applies only when the actor faces the player and the player faces another
                // way. params[45] 21 flanks every time and 23 flanks one time in five.
                if (facing != Game.player.facing && params[45] != 22 && (params[45] == 21 || params[45] == 23)
                        && (posX < Game.player.posX && facing == 1 || posX > Game.player.posX && facing == 0)) {
                    final int chance = Game.randomInRange(0, 100);
                    int threshold = 100;
                    if (params[45] == 21) {
                        threshold = 100;
                    }
                    else if (params[45] == 23) {
                        threshold = 20;
                    }
                    if (chance < threshold) {
                        if (randomRange < 60) {
                            targetY = Game.player.posY;
                            if (facing == 1) {
                                // The flank target is 15360 beyond the player on the far side, and
                                // it is taken only if reachable. The method returns either way.
                                targetX = Game.player.posX + 15360;
                            }
                            else {
                                targetX = Game.player.posX - 15360;
                            }
                            if (canMoveTo(targetX, targetY)) {
                                setState(13);
                            }
                            return;
                        }
                    }
                    else if (randomRange < 40) {
                        if (!Game.player.frozen) {
                            final int pick = Game.randomInRange(0, 150);
                            canRetreat = false;
                            findSpot: {
                                if (pick < 50) {
                                    // Try up to ten random spots on the player's row
                                    int tries = 0;
                                    do {
                                        if (tries >= 10) {
                                            break findSpot;
                                        }
                                        // The offset and the random 34..766 are added before the
                                        // shift, so both are scaled by 256.
                                        targetX = Animator.getLayerX(1) + Game.randomInRange(34, 766) << 8;
                                        targetY = Game.player.posY;
                                        tries++;
                                    } while (!canMoveTo(targetX, targetY));
                                    canRetreat = true;
                                    moveMode = 2;
                                    setState(15);
                                }
                            }
                            if (pick < 50 && canRetreat) {
                                return;
                            }
                            targetY = Game.player.posY;
                            int side;
                            // A pick under 100, including a failed random search, tries the right
                            // side first. A pick of 100 or more tries the left. The mirror side is
                            // the fallback.
                            if (pick < 100) {
                                side = 1;
                            }
                            else {
                                side = -1;
                            }
                            targetX = Game.player.posX + side * 28672;
                            if (canMoveTo(targetX, targetY)) {
                                moveMode = 2;
                                setState(15);
                                return;
                            }
                            targetX = side * -1 * 28672 + Game.player.posX;
                            if (canMoveTo(targetX, targetY)) {
                                moveMode = 2;
                                setState(15);
                                return;
                            }
                        }
                        // If no spot is reachable, the state is left unchanged.
                        return;
                    }
                }
                final int limit1 = params[8] + 0;
                if (randomRange < limit1) {
                    params[47] = 0;
                    setState(4);
                    return;
                }
                final int limit2 = limit1 + params[9];
                if (randomRange < limit2) {
                    params[47] = 3;
                    setState(4);
                    return;
                }
                // Bands params[10]+params[11] and params[12] leave the state as it is. The
                // params[20] band falls through to chooseAction, and anything above goes to state
                // 0.
                final int limit3 = limit2 + params[10] + params[11];
                if (randomRange >= limit3) {
                    final int limit4 = limit3 + params[12];
                    if (randomRange >= limit4) {
                        if (randomRange >= limit4 + params[20]) {
                            setState(0);
                            return;
                        }
                        break;
                    }
                }
                return;
            }
            case 1: {
                final int limit1 = params[15] + 0;
                if (randomRange < limit1) {
                    if (params[45] != 18) {
                        setState(33);
                        return;
                    }
                    chasePlayer();
                    return;
                }
                final int limit2 = limit1 + params[16];
                if (randomRange < limit2) {
                    if (params[45] == 22) {
                        faceTowardPlayer();
                        setState(30);
                        // The player's position at the moment of the charge is kept in homeX and
                        // homeY.
                        Actor.homeX = Game.player.posX;
                        Actor.homeY = Game.player.posY;
                        return;
                    }
                    if (params[45] == 25) {
                        faceTowardPlayer();
                        // Type 25 charges only from more than 46080 away. Closer, it starts a
                        // combo with animation 5 or 6 at even odds.
                        if (Game.abs(posX - Game.player.posX) > 46080) {
                            setState(30);
                            Actor.homeX = Game.player.posX;
                            Actor.homeY = Game.player.posY;
                            return;
                        }
                        comboActive = true;
                        if (Game.randomInRange(0, 99) < 50) {
                            setAnimation(5);
                        }
                        else {
                            setAnimation(6);
                        }
                        setState(26);
                        return;
                    }
                    setState(27);
                    return;
                }
                final int limit3 = limit2 + params[17];
                if (randomRange < limit3) {
                    setState(33);
                    return;
                }
                // Past every band, listed types and flagged actors fall back to state 0 and the
                // rest go to state 17.
                if (randomRange >= limit3 + params[20]) {
                    if (params[45] != 22 && params[45] != 20 && params[45] != 18 && params[45] != 23 && !frozen && !criticalEnabled && !paused2) {
                        setState(17);
                        return;
                    }
                    setState(0);
                    return;
                }
                break;
            }
            case 2: {
                final int limit1 = params[18] + 0;
                if (randomRange < limit1) {
                    setState(33);
                    return;
                }
                final int limit2 = limit1 + params[19];
                // The params[19] band leaves the state unchanged.
                if (randomRange >= limit2) {
                    if (randomRange < limit2 + params[20]) {
                        if (params[45] == 25) {
                            setState(17);
                            return;
                        }
                        chooseAction();
                        return;
                    }
                    setState(0);
                }
                return;
            }
            default:
                break;
        }
        chooseAction();
    }

    private void updateChase() {
        // params[37] is a per-call delay. The call that brings it to 0 goes on to chase.
        if (params[37] > 0) {
            --params[37];
            if (params[37] > 0) {
                return;
            }
        }
        if (state != 33 && state != 27) {
            // The actor also turns back within 8192 of either end of the 0 to 204800 range,
            // measured on posX minus Game.cameraFocus.posX.
            if ((posX - Game.player.posX > params[27] + 5120 && posX > Game.player.posX) || posX - Game.cameraFocus.posX + 8192 > 204800) {
                setPropsDirection(2);
                chargeAtPlayer();
            }
            else if ((Game.player.posX - posX > params[27] + 5120 && posX < Game.player.posX) || posX - Game.cameraFocus.posX - 8192 < 0) {
                setPropsDirection(3);
                chargeAtPlayer();
            }
            else if (posY - Game.player.posY > 8960) {
                setPropsDirection(0);
                chargeAtPlayer();
            }
            else if (Game.player.posY - posY > 8960) {
                setPropsDirection(1);
                chargeAtPlayer();
            }
            else {
                // Inside the dead zone (params[27] + 5120 across, 8960 up or down) it closes in
                // directly.
                if (posX > Game.player.posX) {
                    setPropsDirection(2);
                }
                else {
                    setPropsDirection(3);
                }
                applyStateAnimation();
            }
            if (isPlayerAnim()) {
                setState(32);
            }
        }
        else if (posX < Game.player.posX && Game.player.posX - 33280 < Game.cameraFocus.posX) {
            params[42] = 0;
            stateTimer = 3000;
            chooseAttack();
        }
        else if (posX > Game.player.posX && Game.player.posX + 33280 > Game.cameraFocus.posX + 204800) {
            params[42] = 0;
            stateTimer = 3000;
            chooseAttack();
        }
        else if (posX > Game.player.posX && posX - Game.player.posX < 33280 || (posX <= Game.player.posX && Game.player.posX - posX > 43520) || posX < Game.cameraFocus.posX) {
            if (params[45] == 18) {
                chasePlayer();
            }
            else {
                setPropsDirection(3);
                patrolStep();
            }
        }
        else if (posX < Game.player.posX && Game.player.posX - posX < 33280 || (posX >= Game.player.posX && posX - Game.player.posX > 43520)
                || posX > Game.cameraFocus.posX + 204800) {
            if (params[45] == 18) {
                chasePlayer();
            }
            else {
                setPropsDirection(2);
                patrolStep();
            }
        }
        else if ((params[45] == 18 && posY - Game.player.posY > 2048) || (state == 27 && posY - Game.player.posY > 2560)) {
            setPropsDirection(0);
            patrolStep();
        }
        else if ((params[45] == 18 && Game.player.posY - posY > 2048) || (state == 27 && Game.player.posY - posY > 2560)) {
            setPropsDirection(1);
            patrolStep();
        }
        else {
            if (posX > Game.player.posX) {
                setPropsDirection(2);
            }
            else {
                setPropsDirection(3);
            }
            // Once aligned, state 27 moves on to 29 and state 33 to 32.
            switch (state) {
                case 27: {
                    setState(29);
                    break;
                }
                case 33: {
                    setState(32);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static int tickCounter;
    static Actor firstActor = null;
    private boolean blocked;
    private int chargeTicks;

    private void chasePlayer() {
        if (this.posX > Game.player.posX) {
            this.setPropsDirection(2);
        }
        else {
            this.setPropsDirection(3);
        }
        this.setState(32);
    }

    private void think() {
        // params[37] is a countdown that is decremented once per call. Thinking resumes on the
        // same call in which it reaches zero.
        if (this.params[37] > 0 && --this.params[37] > 0) {
            return;
        }
        // vertical offset from the player's row
        int n2 = 0;
        // Positions use 8 fractional bits (see the << 8 below), so 6400 is 25 pixels above or
        // below the player's row. chargeTicks values other than 0 and 2 keep no offset.
        if (this.chargeTicks == 0) {
            n2 = -6400;
        }
        else if (this.chargeTicks == 2) {
            n2 = 6400;
        }
        int n3;
        // n3 is the horizontal move: 3 steps +X, 2 steps -X, -1 stays. Near a screen edge it steps
        // back inward: 3 when screenX is below 40, 2 when screenX is past 760.
        if (this.posX + this.params[26] >= Game.player.posX && this.screenX >= 40) {
            if (this.posX - this.params[26] <= Game.player.posX && this.screenX <= 760) {
                n3 = -1;
            }
            else {
                n3 = 2;
            }
        }
        else {
            n3 = 3;
        }
        int n4;
        // n4 is the vertical move: 0 steps -Y, 1 steps +Y, -1 stays. 3840 is a 15-pixel dead band
        // around the target row.
        if (this.posY - (Game.player.posY + n2) < 3840) {
            if (n2 + Game.player.posY - this.posY < 3840) {
                n4 = -1;
            }
            else {
                n4 = 1;
            }
        }
        else {
            n4 = 0;
        }
        if (this.posX < Game.player.posX) {
            this.setPropsDirection(3);
        }
        else {
            this.setPropsDirection(2);
        }
        if (n3 == 3) {
            // Each step is params[29] * frameDelta / 1024. A direction is dropped if the step is
            // blocked or would hit something.
            if (!this.canMoveTo(this.posX + (this.params[29] * Game.frameDelta >> 10), this.posY) || this.canHit(this.posX + (this.params[29] * Game.frameDelta >> 10), this.posY, false)) {
                n3 = -1;
            }
        }
        else if (n3 == 2 && (!this.canMoveTo(this.posX - (this.params[29] * Game.frameDelta >> 10), this.posY) || this.canHit(this.posX - (this.params[29] * Game.frameDelta >> 10), this.posY, false))) {
            n3 = -1;
        }
        if (n4 == 0) {
            if (!this.canMoveTo(this.posX, this.posY - (this.params[29] * Game.frameDelta >> 10)) || this.canHit(this.posX, this.posY - (this.params[29] * Game.frameDelta >> 10), false)) {
                n4 = -1;
            }
        }
        else if (n4 == 1 && (!this.canMoveTo(this.posX, this.posY + (this.params[29] * Game.frameDelta >> 10)) || this.canHit(this.posX, this.posY + (this.params[29] * Game.frameDelta >> 10), false))) {
            n4 = -1;
        }
        // The actor counts as blocked only when neither axis can move.
        if (n3 == -1 && n4 == -1) {
            this.blocked = true;
            this.applyStateAnimation();
        }
        else {
            this.blocked = false;
            // A pending params[47] of 1 or 2 is consumed once, turning into a recovery instead of
            // a move.
            if (this.params[47] == 1 || this.params[47] == 2) {
                this.params[47] = -1;
                this.chooseAction();
                return;
            }
            // On a 1 from randomInt, horizontal is preferred; otherwise vertical is preferred.
            // Either way it falls back to the other axis when the preferred one is -1.
            if (Game.randomInRange(0, 2) == 1) {
                if (n3 == -1) {
                    this.setPropsDirection(n4);
                }
                else {
                    this.setPropsDirection(n3);
                }
            }
            else if (n4 != -1) {
                this.setPropsDirection(n4);
            }
            else {
                this.setPropsDirection(n3);
            }
            this.updateFacing();
        }
        if (this.isPlayerAnim() && this.blocked && !Game.player.isSpecialState()) {
            // only one actor of type 45 may be in state 26 at a time
            Actor nextUnit = Actor.firstActor;
            while (nextUnit != null) {
                if (nextUnit.type == 45 && nextUnit != this && !nextUnit.dead) {
                    if (nextUnit.state == 26) {
                        this.applyStateAnimation();
                        // Backs off for params[25] calls before trying for state 26 again.
                        this.params[37] = this.params[25];
                        return;
                    }
                }
                nextUnit = nextUnit.nextUnit;
            }
            if (!Game.player.isSpecialState()) {
                this.setState(26);
            }
            else {
                this.setState(0);
            }
            if (!this.frozen && !Actor.criticalEnabled && !Actor.paused2) {
                this.animating3 = true;
                // params[47] picks the attack animation. Values outside 0 to 3 leave the animation
                // unchanged.
                switch (this.params[47]) {
                    case 0: {
                        this.setAnimation(5);
                        break;
                    }
                    case 1: {
                        this.setAnimation(6);
                        break;
                    }
                    case 2:
                    case 3: {
                        this.setAnimation(7);
                        break;
                    }
                }
            }
        }
    }

    private static boolean isPlayerBusy() {
        boolean b = false;
        switch (Game.player.state) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 37:
            case 38:
            case 39:
            case 40:
            case 47: {
                b = true;
                break;
            }
        }
        return b;
    }

    private void tryAttack() {
        if (Actor.criticalEnabled || Actor.paused2) {
            return;
        }
        if (this.params[45] != 21 && this.params[45] != 23) {
            return;
        }
        if (this.state != 0 && this.state != 1 && this.state != 4 && this.state != 17 && this.state != 11) {
            return;
        }
        if (this.state == 12) {
            return;
        }
        if (!isPlayerBusy()) {
            return;
        }
        // For player states 37 to 40, actors within 38400 (150 pixels) on either side react.
        // Otherwise only actors on the side the player faces react: +X for facing 1, -X for facing
        // 0. Other facing values skip the range test.
        if (Game.player.state == 37 || Game.player.state == 39 || Game.player.state == 40) {
            if (this.posX > Game.player.posX + 38400 || this.posX < Game.player.posX - 38400) {
                return;
            }
        }
        else if (Game.player.state == 38) {
            if (this.posX > Game.player.posX + 38400 || this.posX < Game.player.posX - 38400) {
                return;
            }
        }
        else if (Game.player.facing == 1) {
            if (this.posX < Game.player.posX || this.posX > Game.player.posX + 38400) {
                return;
            }
        }
        else if (Game.player.facing == 0 && (this.posX > Game.player.posX || this.posX < Game.player.posX - 38400)) {
            return;
        }
        this.faceTowardPlayer();
        final int u = Game.randomInRange(0, 100);
        // u is drawn once. For kind 23, below 30 gives state 12 and 30 to 59 gives a reposition.
        // For kind 21, below 60 gives state 12. Anything else does nothing after prepareAction.
        if (this.params[45] == 23) {
            if (u < 30) {
                this.resetMotion();
                this.setState(12);
            }
            else if (u < 60) {
                final int u2 = Game.randomInRange(0, 150);
                this.canRetreat = false;
                // The loop is only a breakable block. It always ends on its first pass.
                while (true) {
                    if (u2 < 50) {
                        // try up to 10 random on-screen spots on the player's row
                        final int n = 10;
                        for (int i = 0; i < n; ++i) {
                            // A random on-screen X, 34 to 766 pixels from the camera, converted to
                            // fixed point.
                            this.targetX = (Animator.getLayerX(1) + Game.randomInRange(34, 766) << 8);
                            this.targetY = Game.player.posY;
                            if (this.canMoveTo(this.targetX, this.targetY)) {
                                this.attackKind = 2;
                                this.canRetreat = true;
                                this.setState(15);
                                break;
                            }
                        }
                    }
                    // If no random spot was free, this falls back to a point 112 pixels (28672) to
                    // one side of the player, then the other side. If both are blocked, the state
                    // is left unchanged.
                    if (u2 < 50 && this.canRetreat) {
                        break;
                    }
                    this.targetY = Game.player.posY;
                    int n2;
                    if (u2 < 100) {
                        n2 = 1;
                    }
                    else {
                        n2 = -1;
                    }
                    this.targetX = Game.player.posX + n2 * 28672;
                    if (this.canMoveTo(this.targetX, this.targetY)) {
                        this.attackKind = 2;
                        this.setState(15);
                        break;
                    }
                    this.targetX = Game.player.posX - n2 * 28672;
                    if (this.canMoveTo(this.targetX, this.targetY)) {
                        this.attackKind = 2;
                        this.setState(15);
                        break;
                    }
                    break;
                }
            }
        }
        else if (u < 60) {
            this.resetMotion();
            this.setState(12);
        }
    }

    private static int spawnInterval;
    static int groupCount;
    static int groupSize;
    public static int enemyCount;
    static int floorY;
    private static int knockbackSpeed;
    private static int waveTimer;
    static boolean bossAlive;
    static int aiMode;
    private static boolean bonusPending;
    private static boolean bonusActive;
    static boolean lockActive;
    static int spawnedCount;
    static boolean grabbing = false;
    static boolean grabbed = false;
    public static boolean rageEnabled = false;
    static int waveState;
    private static int attackCooldownMax;
    private static int lastStunTime;
    private int lastHitFrame;
    Actor prevUnit;
    private Actor partner;
    boolean hasCameraLock;
    private int attackStep;
    private int lastX;
    private int deathTimer2;
    private int hitPause;
    private int accelY;
    private int counterO;
    private int comboCount2;
    private int targetId = -1;
    private Actor lastAttacker = null;
    private int subPhase = 0;
    private int[][] pathPoints = null;
    private int mountTimer = 0;
    private boolean isChained = false;
    private int comboCooldown = 0;

    private void updateFighterAi() {
        if (this.frozen2) {
            return;
        }
        // The cinematic fires once health falls to params[71] percent of maxHealth or below.
        // Multiplying both sides avoids integer division: with maxHealth 200 and params[71] 30 it
        // fires at health 60 or less. Both -1 and 65535 in params[44] mean there is no cinematic.
        // Health must still be above zero.
        if (this.params[44] != -1 && this.params[44] != 65535 && this.health > 0 && this.health * 100 <= this.params[71] * this.maxHealth) {
            StringBuffer localStringBuffer = new StringBuffer().append("enemy trigger cinematic");
            Actor localActor1 = this;
            localStringBuffer.append(localActor1.id);
            Game.runScriptCommand(100, localActor1.params[48], localActor1.params[44], -1, -1);
            // The actor is flagged removed first, then both group counters are decremented.
            // childCount2 is decremented only when an active group exists.
            localActor1.removed = true;
            Game.player.setPlayerState(0);
            localActor1.avoidOthers();
            Actor localActor2 = Actor.getById(Game.activeZoneId);
            if (localActor2 != null) {
                localActor2.activeCount--;
                localActor2 = findAnyById(localActor1.groupId);
                if (localActor2 != null) {
                    localActor2.childCount2 = (-1 + localActor2.childCount2);
                }
            }
            return;
        }
        int j2;
        // lastX/lastY must be taken before any movement. Collision rollback and canMove both use
        // them.
        this.lastX = this.posX;
        this.lastY = this.posY;
        // params[69] holds an effect index, where -1 means none. It is dropped once that effect's
        // slot 4 reads 0. Until then the effect follows the actor.
        if (params[69] >= 0) {
            if (Game.emitters[params[69]][4] == 0) {
                params[69] = -1;
            } else {
                Game.setEffectState(params[69], 0);
                Game.setEffectPosition(params[69], posX, posY);
            }
        }
        // A mounted actor only cycles animation states 43 to 47 around 45. It skips movement and
        // collision.
        if (mount != null) {
            mountTimer -= Game.frameDelta;
            boolean onScreen = animator.isFinished();
            switch (state) {
                case 0:
                    setState(45);
                    break;
                case 43:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
                case 44:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
                case 45:
                    if (mountTimer <= 0) {
                        // A roll of 0, or a mount whose params[4] is 8, picks 43. Otherwise 44.
                        // The next pick comes after 2500 to 5000 ms.
                        if (Game.randomInRange(0, 3) != 0 && mount.params[4] != 8) {
                            setState(44);
                        } else {
                            setState(43);
                        }
                        mountTimer = Game.randomInRange(2500, 5000);
                    }
                    break;
                case 46:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
                case 47:
                    if (onScreen) {
                        setState(45);
                    }
                    break;
            }
        } else if (this.params[51] != 1 && this.params[51] != 2) {
            if (this.params[51] != 10) {
                this.animating3 = false;
                if (this.hitPause > 0) {
                    this.hitPause -= Game.frameDelta;
                }
                // comboCooldown is never clamped. Any negative value means an attack is allowed.
                this.comboCooldown -= Game.frameDelta;
                // This is sampled at the position from before this frame's movement. An actor that
                // starts the frame in a blocked spot skips collision rollback, so it can move out
                // instead of being pinned.
                boolean canMove = canMoveTo(this.lastX, this.lastY);
                // despawn does not return. The rest of this frame still runs for the actor.
                if (this.screenX < -1 || (this.screenX > 801 && this.slotIndex != 0)) {
                    releaseAttackSlot();
                }
                boolean onScreen = this.animator.isFinished();
                if (!this.animating2) {
                    if (this.state != 13) {
                        // Velocity is measured per 1024 ms of frameTime. A velX of 10240 over 50
                        // ms adds (10240 * 50) >> 10 = 500. State 13 adds its step raw, because
                        // case 13 already computes a per-update step.
                        this.posX += (this.velX * Game.frameDelta) >> 10;
                        this.posY += (this.velY * Game.frameDelta) >> 10;
                    } else {
                        this.posX += this.velX;
                        this.posY += this.velY;
                    }
                    this.accelX = 0;
                    // Collision is resolved only while a zone is active, only inside the zone
                    // span, and not during dash states 36 and 37. Those states may pass through
                    // obstacles.
                    if (canMove && this.state != 36 && this.state != 37 && Game.activeZoneId != -1 && this.posX > Game.zoneLeft && this.posX < Game.zoneRight) {
                        // Blocking is resolved one axis at a time so the actor slides along
                        // obstacles. X is reverted if the new X is blocked at the old Y. Y is
                        // reverted if the new Y is blocked at the old X.
                        boolean blocked = !canMoveTo(this.posX, this.posY) || canHit(this.posX, this.posY, false);
                        if (blocked) {
                            boolean blockedY = !canMoveTo(this.posX, this.lastY) || canHit(this.posX, this.lastY, false);
                            if (blockedY) {
                                // When stuck horizontally with no vertical motion, the actor is
                                // pushed down 1024, but only if the spot 512 below is free. This
                                // helps it step around the obstacle.
                                if (this.velY == 0 && !criticalEnabled
                                        && canMoveTo(this.lastX, this.posY + 512)
                                        && !canHit(this.lastX, this.posY + 512, false)) {
                                    this.posY += 1024;
                                }
                                this.posX = this.lastX;
                            }
                            boolean blockedXY = !canMoveTo(this.lastX, this.posY) || canHit(this.lastX, this.posY, false);
                            if (blockedXY) {
                                this.posY = this.lastY;
                            }
                            if (this.posX == this.lastX && this.posY == this.lastY
                                    && this.params[42] == 1) {
                                this.params[42] = 0;
                                chooseMoveDirection();
                                this.stateTimer2 = 2000;
                            }
                            // The horizontal distance to the hero is banded at 38400, 96000 and
                            // 128000, which are 150, 375 and 500 units. params[42] becomes 0, 1 or
                            // 2. Only band 1 retargets. Beyond 128000, params[42] is left
                            // unchanged.
                            if (this.posX == this.lastX && Game.abs(this.posY - this.lastY) <= 512
                                    && this.params[45] == 18 && !canHit(this.posX, this.posY, false)) {
                                if (Game.abs(this.posX - Game.player.posX) <= 38400
                                        && Game.abs(this.posX - Game.player.posX) > 0) {
                                    this.params[42] = 0;
                                } else if (Game.abs(this.posX - Game.player.posX) <= 96000
                                        && Game.abs(this.posX - Game.player.posX) > 38400) {
                                    this.params[42] = 1;
                                } else if (Game.abs(this.posX - Game.player.posX) <= 128000
                                        && Game.abs(this.posX - Game.player.posX) > 96000) {
                                    this.params[42] = 2;
                                }
                                if (this.params[42] == 1) {
                                    chooseMoveDirection();
                                    this.stateTimer2 = 1000;
                                }
                            }
                        }
                    }
                }
                // New decisions are made only from states 0, 1, 4 and 33, and only when
                // stateTimer2 has run out and critical mode is off.
                if (this.stateTimer2 <= 0) {
                    if ((this.state == 33 || this.state == 1 || this.state == 4 || this.state == 0) && !criticalEnabled) {
                        chooseAction();
                    }
                } else {
                    this.stateTimer2 -= Game.frameDelta;
                }
                // Adding 128 before the shift rounds to the nearest tile: posX 1000 gives 1128 >>
                // 8 = 4.
                if (Game.isHazard((this.posX + 128) >> 8, (this.posY + 128) >> 8)) {
                    this.frozen = true;
                } else {
                    this.frozen = false;
                }
                if (this.cooldown3 > 0) {
                    this.cooldown3 -= Game.frameDelta;
                }
                if (this.cooldown4 > 0) {
                    this.cooldown4 -= Game.frameDelta;
                }
                // tryAttack runs before the state switch, so a state it sets is handled this same
                // frame.
                tryAttack();
                stateSwitch:
                switch (state) {
                    case 0:
                        if (health < 0) {
                            animating3 = true;
                            avoidOthers();
                            setState(22);
                        }
                        if (heightOffset > 0) {
                            setState(20);
                        }

                        if (health >= 0) {
                            faceTowardPlayer();
                        }
                        if (criticalEnabled) {
                            if (stateTimer2 <= 0 && params[45] == 21) {
                                stateTimer2 = 500;
                            }
                            setState(1);
                            break;
                        }
                        break;
                    case 1:
                        if (frozen && Game.distanceSquared((posX + 128) >> 8, (posY + 128) >> 8, (Game.player.posX + 128) >> 8, (Game.player.posY + 128) >> 8) <= 1600 && stateTimer2 <= 0) {
                            setState(26);
                        } else if (criticalEnabled) {
                            if (Game.abs(this.posX - Game.player.posX) <= 38400) {
                                if (stateTimer2 <= 0 && params[45] == 21 && Game.randomInRange(0, 99) < 40) {
                                    faceTowardPlayer();
                                    setState(0);
                                } else {
                                    faceTowardPlayer();
                                    setState(26);
                                }
                            } else if (!isInRange())
                                chooseMoveDirection();

                        } else if (Actor.rageEnabled) {
                            if (comboCooldown >= 0
                                    || approxDistance(this.posX, this.posY, Game.player.posX, Game.player.posY) > 30720) {
                                chooseMoveDirection();
                            } else {
                                comboCooldown = attackCooldownMax;
                                faceTowardPlayer();
                                setState(26);
                            }
                        } else if (comboCooldown < 0 && approxDistance(this.posX, this.posY, Game.player.posX, Game.player.posY) <= 30720) {
                            comboCooldown = attackCooldownMax;
                            faceTowardPlayer();
                            if (params[45] == 23) {
                                if (Game.randomInRange(0, 99) < 50) {
                                    animating3 = true;
                                    setAnimation(7);
                                    setState(26);
                                }
                            } else if (Game.randomInRange(0, 99) < 50) {
                                animating3 = true;
                                if (params[45] == 25 && Game.randomInRange(0, 99) < 50) setAnimation(5);
                                else setAnimation(7);
                                setState(26);
                            }
                        } else if (state != 13 && state != 15 && state != 16) {
                            if (!isInRange())
                                chooseMoveDirection();
                            else {
                                chooseMoveDirection();
                            }
                        }
                        break;

                    case 2:
                        // The edge margin is 10240, or 30720 when animFlag is 1. Any other
                        // animFlag leaves the switch with velX unchanged.
                        j2 = 10240;
                        if (stateTimer2 < 0) {
                            setState(0);
                            break;
                        }
                        switch (animFlag) {
                            case 0:
                                break;
                            case 1:
                                j2 = 30720;
                                break;
                            default:
                                break stateSwitch;
                        }
                        if (facing == 1) {
                            // This runs at double speed: params[29] of 3000 gives 6000.
                            velX = params[29] * 200 / 100;
                            if (posX > j2 + Game.scrollAnchor.posX) setState(0);
                        } else {
                            velX = -(params[29] * 200 / 100);
                            // 204800 is 800 units, the same width as the screenX checks, measured
                            // from scrollAnchor.
                            if (posX < Game.scrollAnchor.posX + 204800 - j2)
                                setState(0);
                        }
                        break;
                    case 3:
                        updateScreenPosition();
                        if (screenX > 800) type = -1;
                        break;
                    case 4:
                        // State 26 is entered only when the 80% roll succeeds.
                        if (comboCooldown < 0
                                && approxDistance(this.posX, this.posY, Game.player.posX, Game.player.posY) <= 30720) {
                            comboCooldown = attackCooldownMax;
                            faceTowardPlayer();
                            if (params[45] == 23) {
                                if (Game.randomInRange(0, 99) < 80) {
                                    animating3 = true;
                                    setAnimation(7);
                                    setState(26);
                                }
                            } else {
                                if (Game.randomInRange(0, 99) < 80) {
                                    animating3 = true;
                                    if (params[45] == 25 && Game.randomInRange(0, 99) < 50) setAnimation(6);
                                    else setAnimation(7);
                                    setState(26);
                                }
                            }
                        } else if (Game.abs(this.posY - Game.player.posY) >= 3840)
                            setState(11);
                        else if (13 != state) think();
                        break;
                    case 5:
                        if (stateTimer2 <= 0) chooseAction();
                        break;
                    case 6:
                        stateTimer += Game.frameDelta;
                        // The 6000 ms cap ends the hit reaction even if its animation never
                        // reports finished.
                        if (onScreen || stateTimer > 6000) {
                            stateTimer = 0;
                            // The type-25 enrage triggers once, at 30% health. With maxHealth 100
                            // that is health 30 or less. params[73] then stays 1, which raises
                            // damage in the attack states.
                            if (params[45] == 25 && params[73] == 0 && health <= maxHealth * 3 / 10) {
                                params[73] = 1;
                                setState(49);
                            } else if (cooldown3 > 0)
                                setState(31);
                            else if (heightOffset > 0)
                                setState(20);
                            else {
                                setState(0);
                                stateTimer2 = 1000;
                            }
                            clearCounter();
                        } else {
                            if (isPlayerAnim()) {
                                if (cooldown3 > 0) setState(31);
                                else chooseAction();
                            }
                            // accelX is cleared every frame, so the knockback slide must be
                            // reapplied every frame until recovery.
                            accelX = knockbackSpeed;
                        }
                        break;

                    case 7:
                        if (animator.getAnimation() == 12 || animator.getAnimation() == 117 || animator.getAnimation() == 42) {
                            if (facing == 1) accelX = -100;
                            else accelX = 100;
                        }
                        int nextTileY[] = getNearTiles();
                        // Knock back other enemies caught by this one's fall.
                        for (Actor next = Actor.player; next != null; next = next.nextUnit) {
                            // Only live actors of type 45 that are not already reacting, dying or
                            // removed are hit by the fall.
                            if (next.type != 45 || next == this || next.dead || next.removed || next.state == 7 || next.state == 22 || next.state == 25 || next.state == 6 || next.state == 21)
                                continue;
                            // This requires a vertical gap under 8960 (35 units) and overlapping
                            // tile boxes. Type 20 takes 0 damage but still plays the reaction.
                            if (Game.abs(this.posY - next.posY) < 8960 && rectsOverlap(nextTileY, next.getNearTiles())) {
                                if (next.params[45] == 20)
                                    next.takeHit(0, next.chooseAnimation(), 3);
                                else
                                    next.takeHit(10, next.chooseAnimation(), 3);
                            }
                        }

                        stateTimer += Game.frameDelta;
                        if (onScreen || stateTimer > 6000) {
                            stateTimer = 0;
                            if ((params[45] == 22 || params[45] == 25) && Game.abs(this.posX - Game.player.posX) < 33280 && Game.abs(this.posY - Game.player.posY) < 7680) {
                                setState(28);
                                resetMotion();
                                break;
                            }

                            // Type 20 releases any camera lock it holds before entering state 21.
                            // Otherwise the camera would stay locked on it.
                            if (params[45] == 20) {
                                if (hasCameraLock) {
                                    Game.lockTargetId = -1;
                                    Game.lockTimer = 0;
                                    Game.cameraLocked2 = false;
                                    hasCameraLock = false;
                                }
                                phase = 2;
                                params[2] = 2;
                                selectCostume(params[2]);
                                setState(21);
                                break;
                            }
                            setState(21);
                            break;
                        } else if (animator.getFrame() < 7) {
                            if (params[45] == 22 || params[45] == 25) {
                                if (animator.getAnimation() == 19 || animator.getAnimation() == 30) {
                                    velY = params[72];
                                }
                            } else if (animator.getAnimation() == 12 || animator.getAnimation() == 117 || animator.getAnimation() == 13) {
                                velY = params[72];
                            }
                        }
                        break;

                    case 8:
                        if (facing == 1) accelX = -20;
                        else accelX = 20;
                        // accelX shifted left by 8 gives a velX of 5120. accelX is also integrated
                        // after the switch, so both passes move the actor.
                        velX = accelX << 8;
                        if (onScreen) {
                            attackStep++;
                            if (Game.randomInRange(0, 100) < 30) {
                                params[47] = 2;
                                faceTowardPlayer();
                                animating3 = true;
                                setAnimation(7);
                                setState(26);
                            } else setState(0);
                        }
                        break;
                    case 10:
                        // This sinks 2048 per update, not scaled by frameTime, until screenY
                        // passes 325.
                        if (animator.getFrame() >= 2) this.posY += 2048;
                        if (screenY > 325) {
                            avoidOthers();
                            setState(25);
                        }
                        break;
                    case 11:
                        if (slotIndex != -1) releaseAttackSlot();
                        else if (frozen && params[45] == 17)
                            setState(1);
                        else if (criticalEnabled)
                            setState(1);
                        else if (rageEnabled)
                            setState(1);
                        else {
                            boolean moved = false;
                            // The target point and walk animation are refreshed every 3000 ms.
                            if (stateTimer2 <= 0) {
                                pickSpawnPosition();
                                applyAnimation(2, -1);
                                stateTimer2 = 3000;
                            }
                            if (spawnSlotCount > 0) {
                                acquireAttackSlot();
                                if (slotIndex != -1) {
                                    chooseAction();
                                    break;
                                }
                            }
                            // A dead zone of 5120 (20 units) around the target stops the actor
                            // jittering back and forth.
                            if (this.posY < targetY - 5120) {
                                this.velY = this.params[29];
                                moved = true;
                            } else if (this.posY > targetY + 5120) {
                                this.velY = -this.params[29];
                                moved = true;
                            }
                            if (this.posX < targetX - 5120) {
                                velX = params[29];
                                if (animator.getAnimation() != 2) {
                                    resetState(2, -1);
                                    moved = true;
                                }
                                moved = true;
                            } else if (posX > targetX + 5120) {
                                velX = -params[29];
                                if (animator.getAnimation() != 2) resetState(2, -1);
                                moved = true;
                            }
                            // Once in place, ordinary types go to state 17 with the timer cleared,
                            // so a decision follows when it ends.
                            if (!moved) {
                                faceTowardPlayer();
                                if (this.params[45] != 22 && this.params[45] != 25 &&
                                        this.params[45] != 20
                                        && this.params[45] != 23 && !frozen && !criticalEnabled && !rageEnabled) {
                                    this.setState(17);
                                    this.stateTimer2 = 0;
                                }
                            }
                        }
                        break;
                    case 12:
                        // The actor moves away from the hero at 15360.
                        if (posX > Game.player.posX) velX = 15360;
                        else velX = -15360;
                        if (onScreen) {
                            resetMotion();
                            chooseAction();
                        }
                        break;
                    case 13:
                        // The remaining distance is split over the remaining frames so the actor
                        // lands on the target on the last frame. For example, 4000 units left with
                        // 4 frames to go gives a step of 1000. This velocity is added raw, without
                        // frameTime scaling (the state 13 branch above). Once the frame reaches
                        // the count, the step stays zero, so there is never a division by zero.
                        j2 = animator.getFrameCount();
                        int frame = animator.getFrame();
                        velX = 0;
                        velY = 0;
                        if (frame < j2) {
                            velX = (targetX - posX) / (j2 - frame);
                            velY = (targetY - posY) / (j2 - frame);
                        }
                        if (onScreen) {
                            params[47] = 2;
                            faceTowardPlayer();
                            animating3 = true;
                            setAnimation(7);
                            setState(26);
                        }
                        break;

                    case 14:
                        if (onScreen) {
                            animating3 = true;
                            setState(0);
                        }
                        break;
                    case 15:
                        // The post-increment passes only once counterO was already above 20 before
                        // this update. The counter is not reset here.
                        if (counterO++ > 20) {
                            posX = targetX;
                            posY = targetY;
                            setState(16);
                        }
                        break;
                    case 16:
                        if (onScreen) {
                            faceTowardPlayer();
                            if (canRetreat) {
                                animating3 = false;
                                setState(0);
                            } else {
                                params[47] = 0;
                                animating3 = true;
                                setAnimation(5);
                                setState(26);
                            }
                        }
                        break;
                    case 17:
                        if (onScreen) {
                            setState(0);
                            stateTimer2 = 0;
                        }
                        break;
                    case 18:
                        stateTimer2 -= Game.frameDelta;
                        if (stateTimer2 <= 0) setState(0);
                        break;
                    case 19:
                        this.posY += 2560;
                        updateScreenPosition();
                        if (this.screenY > 325) {
                            avoidOthers();
                            setState(25);
                        }
                        break;
                    case 21:
                        if (onScreen) {
                            chooseAction();
                            applyStateAnimation();
                            clearCounter();
                        } else if (animator.getFrame() >= 5 && animator.getFrame() <= 7) {
                            if (facing == 1) accelX = 175;
                            else accelX = -175;
                        }
                        break;
                    case 23:
                    case 22:
                        // Health is forced to 0 in the death states, so later checks see a dead
                        // value instead of a negative one.
                        health = 0;
                        if (this.params[45] == 25) {
                            avoidOthers();
                            setState(25);
                            break;
                        }
                        // j2 of 0 means the current animation is already a death animation and is
                        // kept. Any other animation is replaced with one picked from the active
                        // mode or type.
                        switch (animator.getAnimation()) {
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 88:
                            case 102:
                            case 103:
                            case 109:
                            case 117:
                                j2 = 0;
                                break;
                            case 39:
                                j2 = 1;
                                if (this.params[45] == 25) j2 = 0;
                                break;
                            default:
                                j2 = 1;
                                break;
                        }
                        if (j2 != 0) {
                            this.animating3 = true;
                            if (this.frozen)
                                setAnimation(56);
                            else if (this.criticalEnabled)
                                setAnimation(88);
                            else if (this.rageEnabled)
                                setAnimation(102);
                            else if (params[45] == 25)
                                setAnimation(39);
                            else if (isChained && params[45] != 22) {
                                int prob = Game.randomInRange(0, 99) < 50 ? 13 : 117;
                                setAnimation(prob);
                            } else {
                                if (this != null && type == 45) {
                                    int prob = 13;
                                    if (params[45] != 22) {
                                        // random(0, 150) splits into rolls below 50 giving 109,
                                        // rolls below 100 giving 13, and the rest giving 117.
                                        prob = Game.randomInRange(0, 150);
                                        prob = prob < 50 ? 109 : (prob < 100 ? 13 : 117);
                                    }
                                    setAnimation(prob);
                                } else {
                                    setAnimation(13);
                                }
                            }
                            this.accelX = 0;
                        }
                        if (animator.getAnimation() == 13 || animator.getAnimation() == 117) {
                            if (this.facing == 1) this.accelX = -150;
                            else this.accelX = 150;
                        } else if (animator.getFrame() < 7) {
                            this.accelX = 0;
                        }
                        // The frozen death (animation 56) sinks 2048 per update until screenY
                        // passes 325.
                        if (animator.getAnimation() == 56) {
                            this.posY += 2048;
                            if (this.screenY > 325) {
                                avoidOthers();
                                setState(25);
                            }
                        } else if (onScreen || this.state == 23) {
                            avoidOthers();
                            setState(25);
                        }
                        if (!onScreen) {
                            if (params[45] != 22 && params[45] != 25) {
                                if (animator.getAnimation() == 12 || animator.getAnimation() == 117 || animator.getAnimation() == 13) {
                                    velY = params[72];
                                }
                            } else if (animator.getAnimation() == 19 || animator.getAnimation() == 30) {
                                velY = params[72];
                            }
                        } else {
                            velY = 0;
                        }
                        break;
                    case 24:
                        accelY = 400;
                        int destY = (Animator.getLayerY(1) + Game.groundOffset) << 8;
                        if (posY > destY) setState(25);
                        break;
                    case 25:
                        // Removal needs both a finished animation and an expired deathTimer2.
                        // bossInstance is cleared so it never refers to a removed boss.
                        if (onScreen && deathTimer2 <= 0) {
                            releaseAttackSlot();
                            if (this == bossInstance) bossInstance = null;
                            type = -1;
                        }
                        deathTimer2 -= Game.frameDelta;
                        break;
                    case 26:
                        if (!frozen && !criticalEnabled && !rageEnabled) {
                            if ((approxDistance(posX, posY, Game.player.posX, Game.player.posY) > 38400 || stateTimer2 <= 0 || animator.getAnimation() == 1)
                                    && !frozen && !criticalEnabled && params[45] != 23) {
                                stateTimer2 = 0;
                                setState(0);
                            }
                            hitCheck: {
                                // Damage lands only on an animation frame different from
                                // lastHitFrame, so one frame cannot hit repeatedly.
                                if (lastHitFrame != animator.getFrame()) {
                                    if (rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                                        if (isNearPlayerY()) {
                                            boolean heavy;
                                            switch (params[47]) {
                                                case 2:
                                                case 3:
                                                    heavy = true;
                                                    break;
                                                default:
                                                    attackKind = 0;
                                                    heavy = false;
                                                    break;
                                            }

                                            if (Game.player.health > 0) {
                                                if (!heavy) {
                                                    boolean guarded = false;
                                                    Actor hero = Game.player;
                                                    j2 = 1;
                                                    if (type == 45) {
                                                        switch (params[45]) {
                                                            case 22:
                                                            case 25:
                                                                j2 = 0;
                                                                break;
                                                        }
                                                    }
                                                    // A guard is possible only against light attacks,
                                                    // never from types 22 or 25, and only while the hero
                                                    // is in state 0 or 1 and facing the attacker. In
                                                    // that case, a roll under 80 from random(0, 100)
                                                    // blocks the hit.
                                                    if (j2 != 0 && (hero.state == 0 || hero.state == 1)) {
                                                        // The comparison is true when the hero is right of
                                                        // the attacker with facing 0, or left of it with
                                                        // facing 1, meaning the hero faces the attacker.
                                                        boolean facingAttacker = (hero.posX - this.posX > 0 ? 1 : 0) == (hero.facing == 0 ? 1 : 0);
                                                        if (facingAttacker) {
                                                            j2 = Game.randomInRange(0, 100);
                                                            StringBuffer localStringBuffer = new StringBuffer().append("hero guard:");
                                                            localStringBuffer.append(j2);
                                                            guarded = j2 < 80;
                                                        }
                                                    }

                                                    // A guarded hit deals no damage. The hero goes to
                                                    // state 17 and the attacker recoils into state 14.
                                                    if (guarded) {
                                                        Game.player.setPlayerState(17);
                                                        setState(14);
                                                        break hitCheck;
                                                    }
                                                }
                                                // Base damage is params[23]. It is doubled for combo
                                                // stages 2 and 3 and multiplied by 1.5 once
                                                // params[73] is 1. For example, 10 becomes 20, then
                                                // 30.
                                                j2 = this.params[23];
                                                if (this.params[47] == 2 || this.params[47] == 3)
                                                    j2 <<= 1;

                                                if (this.params[73] == 1) j2 = (j2 * 3) >> 1;
                                                applyPlainHit(j2, (facing == 1 ? 1 : -1) * 20, heavy);
                                            }
                                        }
                                    }
                                }
                            }
                            // The switch advances the combo stage in params[47]: 0 to 1 to 2, then
                            // -1. An attackKind above 0 at stage 0 sends the actor to state 15
                            // instead. Any other stage goes to state 0.
                            if (onScreen) {
                                switch (params[47]) {
                                    case 0:
                                        if (attackKind <= 0) {
                                            if (params[45] == 23) {
                                                params[47] = -1;
                                                setState(0);
                                            } else {
                                                params[47] = 1;
                                                setState(4);
                                            }
                                        } else {
                                            setState(15);
                                        }
                                        break;
                                    case 1:
                                        if (params[45] == 22 || params[45] == 25) {
                                            params[47] = -1;
                                            setState(0);
                                            chooseAction();
                                        } else {
                                            params[47] = 2;
                                            setState(4);
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        params[47] = -1;
                                        setState(0);
                                        chooseAction();
                                        break;
                                    default:
                                        this.setState(0);
                                        break;
                                }
                                params[37] = params[25];
                            }
                            break;
                        }
                        // This path runs under frozen, critical or rage. It has no guard roll,
                        // never counts as heavy, and has no distance or timer exit.
                        if (lastHitFrame != animator.getFrame()) {
                            if (rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {

                                j2 = params[23];
                                if (params[47] == 2 || params[47] == 3)
                                    j2 <<= 1;

                                if (params[73] == 1) j2 = (j2 * 3) >> 1;
                                applyPlainHit(j2, (facing == 1 ? 1 : -1) * 20, false);
                            }
                        }

                        if (onScreen) {
                            setState(0);
                            chooseAction();
                        }

                        break;
                    case 27:
                        updateChase();
                        break;
                    case 28:
                        if (rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                            if (isNearPlayerY())
                                applyPlainHit(params[73] == 1 ? 4 : 3, (facing == 1 ? 1 : -1) * 20, true);
                        }
                        if (onScreen)
                            chooseAction();
                        break;

                    case 29:
                        if (posX < Game.player.posX) {
                            facing = 1;
                            // A jump kick starts within 64000 (250 units). Beyond that the actor
                            // runs at double speed. No kick starts while the hero is in a special
                            // state.
                            if (Game.player.posX - posX < 64000) {
                                StringBuffer localStringBuffer = new StringBuffer().append("Jump Kicking! ");
                                localStringBuffer.append(Game.player.posX - posX + 128 >> 8);
                                if (Game.player.isSpecialState()) {
                                    setState(0);
                                } else {
                                    resetMotion();
                                    setState(30);
                                }
                            } else {
                                StringBuffer localStringBuffer = new StringBuffer().append("run to Kicking!");
                                localStringBuffer.append(Game.player.posX - posX + 128 >> 8);
                                velX = params[29] * 200 / 100;
                            }
                        } else {
                            facing = 0;
                            if (posX - Game.player.posX < 64000) {
                                if (Game.player.isSpecialState())
                                    setState(0);
                                else {
                                    resetMotion();
                                    setState(30);
                                }
                            } else
                                velX = -(params[29] * 200 / 100);
                        }
                        break;
                    case 30:
                        velX = 0;
                        velY = 0;
                        // Damage and homing happen only strictly between startFrame and endFrame,
                        // and not while the hero is in state 9.
                        int startFrame = 4;
                        int endFrame = 13;
                        if (params[45] == 22) {
                            startFrame = 12;
                            endFrame = 20;
                        } else if (params[45] == 25) {
                            startFrame = 0;
                            endFrame = 20;
                        }
                        if (animator.getFrame() > startFrame && animator.getFrame() < endFrame && 9 != Game.player.state) {
                            if (params[45] == 22 || params[45] == 25) {
                                if (posX < this.homeX)
                                    velX = params[29] * 100 / 100;
                                else
                                    velX = -(params[29] * 100 / 100);
                                // The actor snaps to home when closer than half its speed, so it
                                // does not oscillate around the point. For example, params[29]
                                // 2048 snaps within 1024.
                                if (Game.abs(posX - homeX) < params[29] * 50 / 100)
                                    posX = homeX;
                                if (posY < this.homeY)
                                    velY = params[29] * 50 / 100;
                                else
                                    velY = -(params[29] * 50 / 100);

                                if (Game.abs(posY - homeY) < params[29] * 50 / 100)
                                    posY = homeY;
                            } else {
                                if (posX < Game.player.posX)
                                    velX = params[29] * 200 / 100;
                                else
                                    velX = -(params[29] * 200 / 100);
                            }
                        }

                        if (lastHitFrame != animator.getFrame()) {
                            if (rectsOverlap(getFarTiles(), Game.player.getNearTiles()) && isNearPlayerY()) {
                                // The damage is double params[23], or triple once params[73] is 1.
                                // For example, 10 becomes 20 or 30.
                                applyPlainHit(params[73] == 1 ? params[23] * 3 : params[23] << 1, (facing == 1 ? 1 : -1) * 20, true);
                            }
                        }

                        if (onScreen) {
                            // After its jump attack, type 22 gets a 4000 ms cooldown3. While that
                            // runs, hit reactions route to state 31.
                            if (params[45] == 22) {
                                setState(31);
                                cooldown3 = 4000;
                            } else if (params[45] == 25)
                                setState(0);
                            else
                                chooseAction();
                        }
                        break;
                    case 31:
                        if (onScreen)
                            chooseAction();
                        break;
                    case 32:
                        if (lastHitFrame != animator.getFrame()) {
                            switch (params[45]) {
                                case 18:
                                    // Type 18 spawns one child per loop at frame 8 and uses
                                    // comboCount2 as a loop budget. Other types spawn on each even
                                    // frame from 2 on, once per frame, via comboStep.
                                    if (animator.getFrame() >= 8 && comboStep == 0) {
                                        comboStep = -1;
                                        comboCount2--;
                                        spawnChild(200);
                                    }
                                    break;
                                default:
                                    if (animator.getFrame() >= 2 && comboStep < animator.getFrame()) {
                                        if (animator.getFrame() % 2 == 0) {
                                            comboStep = animator.getFrame();
                                            spawnChild(200);
                                        }
                                    }
                                    break;
                            }
                        }

                        if (onScreen) {
                            // Type 18 replays animation 8 until comboCount2 is used up.
                            if (params[45] == 18 && comboCount2 > 0) {
                                animating3 = true;
                                setAnimation(8);
                                comboStep = 0;
                            } else {
                                applyStateAnimation();
                                chooseAction();
                                params[37] = params[25];
                            }
                        }
                        break;

                    case 33:
                        updateChase();
                        break;
                    case 34:
                        if (onScreen)
                            setState(18);
                        break;
                    case 36:
                        // 400 << 8 = 102400 per 1024 ms.
                        velX = 400 << 8;
                        if (facing == 1) velX *= 1;
                        else velX *= -1;
                        if (onScreen)
                            setState(0);
                        break;
                    case 37:
                        if (params[45] != 25) velY = -50 << 8;
                        if (onScreen)
                            setState(0);
                        break;
                    case 38:
                        // While the event is open, the actor backs off horizontally in 768 steps
                        // when within 10240 of the hero. It aligns its Y with the hero in steps of
                        // 512, clamped so it never overshoots. Each step is undone if blocked.
                        if (!bonusPending) {
                            int oldX = this.posX;
                            if (Game.abs(this.posX - Game.player.posX) < 10240)
                                this.posX -= (this.facing == 1 ? 1 : -1) * 3 << 8;
                            if (!canMoveTo(this.posX, this.posY)) this.posX = oldX;
                        }
                        if (!bonusActive) {
                            int oldY = this.posY;
                            if (Game.abs(this.posY - Game.player.posY) > 0) {
                                if (this.posY - Game.player.posY > 0) {
                                    this.posY -= 512;
                                    if (this.posY - Game.player.posY < 0) this.posY = Game.player.posY;
                                } else {
                                    this.posY += 512;
                                    if (this.posY - Game.player.posY > 0) this.posY = Game.player.posY;
                                }
                            }
                            if (!canMoveTo(this.posX, this.posY)) this.posY = oldY;
                            lastStunTime = this.posY;
                        }
                        // States 38 to 40 pin posY to the Y stored in lastStunTime.
                        this.posY = lastStunTime;
                        // When the event closes, a true eventResult sends this actor to state 40
                        // and the hero to state 35. Otherwise the states are 39 and 36.
                        if (!Game.eventActive) {
                            if (Game.eventResult) {
                                setState(40);
                                Game.player.setPlayerState(35);
                                if (Game.soundEnabled) {
                                    if (Game.useAltSound) Game.playEffect(Game.altSoundId, true);
                                    else Game.playEffect(Game.soundId, true);
                                }
                            } else {
                                setState(39);
                                Game.player.setPlayerState(36);
                            }
                        }
                        break;
                    case 39:
                        this.posY = lastStunTime;
                        int nTiles[] = getFarTiles();
                        int oTiles[] = Game.player.getNearTiles();

                        if (rectsOverlap(nTiles, oTiles)) {
                            if (isNearPlayerY()) {

                                j2 = params[23];
                                if (params[47] == 2 || params[47] == 3)
                                    j2 <<= 1;

                                if (params[73] == 1) j2 = (j2 * 3) >> 1;
                                applyPlainHit(j2, (facing == 1 ? 1 : -1) * 20, false);
                            }
                        }
                        if (onScreen)
                            setState(0);
                        break;
                    case 40:
                        this.posY = lastStunTime;
                        if (onScreen) {
                            // stateTimer2 grows while the animation plays. Removal happens only if
                            // it is at most 0 when the animation finishes.
                            if (stateTimer2 <= 0) {
                                avoidOthers();
                                setState(25);
                            }
                        } else
                            stateTimer2 += Game.frameDelta;
                        break;
                    case 41:
                        if (onScreen)
                            setState(0);
                        break;
                    case 42:
                        if (rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                            if (isNearPlayerY())
                                applyPlainHit(params[73] == 1 ? 12 : 8, (facing == 1 ? 1 : -1) * 20, true);
                        }
                        if (onScreen) {
                            setState(0);
                        }
                        break;
                    case 43:
                        if (onScreen)
                            setState(45);
                        break;
                    case 44:
                        if (onScreen)
                            setState(45);
                        break;
                    case 45:
                        stateTimer2 -= Game.frameDelta;
                        if (stateTimer2 <= 0) {
                            if (Game.randomInRange(0, 3) == 0)
                                setState(43);
                            else
                                setState(44);

                        }
                        break;
                    case 48:
                        // attackStep is used here as a millisecond countdown.
                        if ((attackStep -= Game.frameDelta) < 0)
                            setPlayerState(0);
                        break;
                    case 49:
                        if (onScreen) {
                            animating3 = true;
                            setState(0);
                        }
                        break;
                    case 50:
                        if (onScreen)
                            setState(51);
                        break;
                    case 51:
                        if (onScreen)
                            setState(0);
                        break;
                }

                // This is a second integration pass, for accelX and accelY. Unlike the velocity
                // pass above, it has no per-axis sliding: if the combined step is blocked, both
                // axes are undone. With accelX 175 and frameTime 32 the step is (44800 * 32) >> 10
                // = 1400 units.
                int prevX = this.posX;
                int prevY = this.posY;
                this.posX += ((this.accelX << 8) * Game.frameDelta) >> 10;
                this.posY += ((this.accelY << 8) * Game.frameDelta) >> 10;
                if (!canMoveTo(this.posX, this.posY)) {
                    this.posX = prevX;
                    this.posY = prevY;
                }
                // Height uses accel shifted left by 4, with gravity of 12288 per 1024 ms. Landing
                // clamps both height and accel to 0.
                this.heightOffset += ((this.accel << 4) * Game.frameDelta) >> 10;
                if (this.heightOffset > 0) {
                    this.accel -= ((Game.frameDelta * 12288) >> 10);
                } else {
                    this.accel = 0;
                    this.heightOffset = 0;
                }

                // Hitboxes are rebuilt only after all position changes for the frame.
                getBounds();
                moveWithCollision(canMove);
                updateFocusPosition();
                applyDrift();
            }
        } else {
            // The actor patrols between params[52] and params[53], given in whole units and
            // shifted left by 8 to compare with posX. It moves 768 per update, not scaled by
            // frameTime. Equal bounds disable the patrol.
            if (params[53] != params[52]) {
                if (facing == 1)
                    posX += 768;
                else
                    posX -= 768;

                if (posX >= params[53] << 8) {
                    facing = 0;
                    setAnimation(2);
                }

                if (posX <= params[52] << 8) {
                    facing = 1;
                    setAnimation(2);
                }
            }

            int Cycle = 0;
            int CheckW = 0;
            int CheckH = 0;
            int CheckY = 0;
            if (params[51] == 1) {
                Cycle = 40;
                CheckW = 80;
                CheckY = 40;
                CheckH = 200;
            } else if (params[51] == 2) {
                // Mode 2 is cancelled for good when the hero is within 40960 horizontally and has
                // a smaller Y than this actor.
                if (Game.abs(Game.player.posX - posX) <= 40960 && Game.player.posY < posY) {
                    params[51] = 0;
                    Game.eventActive = false;
                    Game.eventResult = false;
                    Game.eventState = -1;
                    return;
                }
                Cycle = 60;
                CheckW = 30;
                CheckY = 40;
                CheckH = 80;
            }

            // This is the outer zone, with Cycle on the X axis and CheckH on the Y axis. For mode
            // 1 that is 40 << 8 = 10240 across and 200 << 8 = 51200 vertically. Inside it the
            // event prompt runs every frame and this actor becomes cinematicOwner.
            if (Game.abs(Game.player.posX - posX) <= Cycle << 8 && Game.abs(Game.player.posY - posY) <= CheckH << 8) {
                Game.eventActive = true;
                Game.eventResult = false;
                Game.hudMode = 5;
                Game.promptAnimator.setAnimation(29, -1);
                Game.eventState = 1;
                cinematicOwner = this;
            } else if (cinematicOwner == this) {
                Game.eventActive = false;
                Game.eventResult = false;
                Game.eventState = -1;
            }

            // This is the inner zone, with CheckY on the X axis and CheckW on the Y axis. For mode
            // 1 that is 40 and 80 units, shifted left by 8 into position units. Reaching it sets
            // params[51] to 0, so later frames take the normal fighter branch.
            if (Game.abs(Game.player.posX - posX) <= CheckY << 8 && Game.abs(Game.player.posY - posY) <= CheckW << 8) {
                params[51] = 0;
                Game.eventActive = false;
                Game.eventResult = false;
                Game.eventState = -1;
            }
        }
    }


    private static final int TYPE_PROJECTILE = -7;
    private static final int TYPE_DRAGON = 45;

    // ===== Fields =====
    static int bossTotal;
    public static int moveChoice;
    private static int[] scratchBuf;
    public static boolean difficulty = false;
    private int dashCooldown;
    private int timer = -1;
    private static Actor pendingActor = null;
    private Actor chainActor = null;
    private int baseFrame = 0;
    private int baseSpeed = 0;

    // ===== Init =====
    static Actor[] createPool() {
        // Ten fixed slots; spawnEnemy scans exactly these ten, so the sizes must match.
        Actor[] pool = new Actor[10];
        for (int i = 0; i < 10; i++) {
            pool[i] = createFromParams(new int[]{-9, -12, 0, 0, 0});
            pool[i].initByType();
        }
        // -1 keeps refreshBanner from drawing until an index is chosen.
        activeIndex = -1;
        bannerSprite = new Animator(Game.sprites[13], 0, 0);
        return pool;
    }

    static void initPool() {
        // The first call allocates the pool; later calls reinsert the same ten actors into list 1
        // instead of allocating again.
        if (Game.levelActors == null) {
            Game.levelActors = Actor.createPool();
        } else {
            for (int i = 0; i < 10; i++) {
                insertIntoList(Game.levelActors[i], 1);
            }
        }
    }

    static void refreshBanner() {
        if (activeIndex >= 0) {
            bannerSprite.paint();
        }
    }

    // ===== Internal Logic =====
    private void applyStateAnimation() {
        // Type 45 chooses by params[2]; values outside 0–7 leave the animation unchanged.
        if (this.type == 45) {
            switch (this.params[2]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // The checks run in priority order: frozen, then critical, then difficulty,
                    // then the default. Reordering changes which one wins when several are set.
                    if (this.frozen) {
                        this.setAnimation(47);
                        break;
                    }
                    if (criticalEnabled) {
                        this.setAnimation(84);
                        break;
                    }
                    if (difficulty) {
                        this.setAnimation(99);
                        break;
                    }
                    this.setAnimation(1);
                    break;
            }
        } else if (criticalEnabled) {
            this.setAnimation(84);
            // In critical mode, params[45] == 21 also sets alertNearby to 1500.
            if (this.params[45] == 21) {
                this.alertNearby = 1500;
            }
        } else if (difficulty) {
            this.setAnimation(99);
        } else {
            this.setAnimation(1);
        }
    }

    private static void releaseMounts() {
        Actor walker = player;
        while (walker != null) {
            // Only dragons whose mount's params[4] is not 8 are moved to state 48.
            if (walker.type == TYPE_DRAGON && walker.mount != null && walker.mount.params[4] != 8) {
                walker.setState(48);
            }
            walker = walker.nextUnit;
        }
    }

    // params[42] selects the distance band in which the player counts as in range
    private boolean isInRange() {
        if (!this.isOnScreen()) {
            return false;
        }
        // Frozen, critical or difficulty mode forces band 0 by overwriting params[42], so the old
        // band is lost after these modes end.
        if (this.frozen) {
            this.params[42] = 0;
        }
        if (criticalEnabled) {
            this.params[42] = 0;
        }
        if (difficulty) {
            this.params[42] = 0;
        }
        switch (this.params[42]) {
            case 0:
                // Positions carry 8 fractional bits, so 38400 is 150 units, 96000 is 375 and
                // 128000 is 500. The bands are open at both ends: a gap of exactly 38400 or 96000,
                // or an equal x, is in no band.
                return Game.abs(this.posX - Game.player.posX) < 38400 && Game.abs(this.posX - Game.player.posX) > 0;
            case 1:
                return Game.abs(this.posX - Game.player.posX) < 96000 && Game.abs(this.posX - Game.player.posX) > 38400;
            case 2:
                return Game.abs(this.posX - Game.player.posX) < 128000 && Game.abs(this.posX - Game.player.posX) > 96000;
        }
        // Any params[42] outside 0–2 never counts as in range.
        return false;
    }

    private void chooseMoveDirection() {
        if (this.frozen) {
            this.params[42] = 0;
        }
        if (criticalEnabled) {
            this.params[42] = 0;
        }
        if (difficulty) {
            this.params[42] = 0;
        }
        int moveDir;
        int faceDir;
        switch (this.params[42]) {
            case 0:
                // Band 0 closes in until within 5120 (20 units) of the player; inside that zone it
                // moves by the current facing value.
                if (this.posX < Game.player.posX - 5120) {
                    moveDir = 3;
                } else if (this.posX > Game.player.posX + 5120) {
                    moveDir = 2;
                } else {
                    moveDir = this.facing;
                }
                faceDir = moveDir;
                break;
            case 1:
                if (this.posX > Game.player.posX) {
                    faceDir = 2;
                } else {
                    faceDir = 3;
                }
                // Band 1 faces the player but holds a gap of about 90880–101120 (355–395 units).
                // It moves right when too close on the right, too far on the left, or left of the
                // hero.
                if (this.posX > Game.player.posX && this.posX - Game.player.posX < 90880
                        || this.posX <= Game.player.posX && Game.player.posX - this.posX > 101120
                        || this.posX < Game.player.posX) {
                    moveDir = 3;
                    break;
                }
                moveDir = 2;
                break;
            case 2:
                if (this.posX < Game.player.posX) {
                    if (Game.player.posX - 96000 + Game.player.posX >= 0 && Game.player.posX - this.posX <= 128000) {
                        moveDir = 2;
                        faceDir = 3;
                        break;
                    }
                    moveDir = 3;
                    faceDir = 3;
                    break;
                }
                if (this.params[45] == 18) {
                    if (Game.player.posX - 96000 + Game.player.posX >= 0 && this.posX - Game.player.posX <= 128000) {
                        moveDir = 3;
                        faceDir = 2;
                        break;
                    }
                    moveDir = 2;
                    faceDir = 2;
                    break;
                }
                if (Game.player.posX + 96000 + Game.player.posX <= 204800 && this.posX - Game.player.posX <= 128000) {
                    moveDir = 3;
                    faceDir = 2;
                    break;
                }
                moveDir = 2;
                faceDir = 2;
                break;
            // An unknown band gives faceDir 0 and moveDir 0, so velX still ends up positive.
            default:
                moveDir = 0;
                faceDir = 0;
                break;
        }
        this.setPropsDirection(faceDir);
        this.playAnimation(2, -1);
        // Only moveDir 2 gives a negative velX; every other value, including the default 0, moves
        // toward larger x.
        if (moveDir == 2) {
            this.velX = -this.params[29];
        } else {
            this.velX = this.params[29];
        }
        // Vertical dead zone of 3840 (15 units); outside it the actor closes in at the same speed
        // as on x.
        if (this.posY - Game.player.posY >= 3840) {
            this.velY = -this.params[29];
        } else if (Game.player.posY - this.posY >= 3840) {
            this.velY = this.params[29];
        } else {
            this.velY = 0;
        }
    }

    private void sendAlert() {
        // params[2] == 5 suppresses the alert.
        if (this.params[2] != 5) {
            Game.queueDraw(1, 35, false);
        }
    }

    private boolean isPlayerAnim() {
        return this.animator.getAnimation() == 1 || this.animator.getAnimation() == 47 || this.animator.getAnimation() == 48 || this.animator.getAnimation() == 38;
    }

    private void faceTowardPlayer() {
        // This uses 1 and 0 for facing, while chooseMoveDirection passes 2 and 3.
        this.facing = this.posX < Game.player.posX ? 1 : 0;
    }

    private void pickSpawnPosition() {
        boolean found = false;
        int attempts = 0;
        // At most three random samples. On the fourth pass it gives up, sets alertNearby to 500,
        // and targets the player if off-screen or its own spot if on-screen.
        while (!found) {
            attempts++;
            if (attempts > 3) {
                this.alertNearby = 500;
                if (!this.isOnScreen()) {
                    this.targetX = Game.player.posX;
                    this.targetY = Game.player.posY;
                    break;
                }
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }
            Actor reference = Actor.getById(Game.enemyKind);
            int dx = 0;
            int dy = 0;
            if (reference != null) {
                dx = Game.randomInRange(reference.bounds[0], reference.bounds[2]);
                // The y offset is randomInRange(80, 100) minus 80, shifted into fixed point; a
                // draw of 95 adds 15 << 8 = 3840.
                dy = Game.player.posY + (Game.randomInRange(80, 100) - 80 << 8);
            } else {
                dx = Game.player.posX + (Game.randomInRange(600, 640) - 600 << 8);
                dy = Game.player.posY + (Game.randomInRange(80, 100) - 80 << 8);
            }
            // Off-screen samples always use the player's exact y.
            if (!this.isOnScreen()) {
                dy = Game.player.posY;
            }
            found = this.canMoveTo(dx, dy);
            if (!found) continue;
            this.targetX = dx;
            this.targetY = dy;
        }
    }

    private void resetMotion() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.dashCooldown = 0;
    }

    // 2D cross product of two vectors
    private static int crossProduct(int[] first, int[] second) {
        // A positive result means second turns counter-clockwise from first in y-up axes; for
        // example (1,0) and (0,1) give 1.
        return first[0] * second[1] - second[0] * first[1];
    }

    private static void spawnEnemy(int x, int y, int type, int direction) {
        int slot = -1;
        // The first slot with params[0] == 0 is free; if all ten are taken, the spawn is dropped.
        for (int i = 0; i < 10; i++) {
            if (Game.levelActors[i].params[0] != 0) continue;
            slot = i;
            break;
        }
        if (slot >= 0) {
            Game.levelActors[slot].params[3] = Game.checkSpawn(x, y, 1, Game.levelActors[slot]);
            // A negative checkSpawn result leaves params[0] at 0, so the slot stays free.
            if (Game.levelActors[slot].params[3] >= 0) {
                Game.levelActors[slot].params[0] = 1;
                Game.levelActors[slot].params[1] = 5;
                Game.levelActors[slot].params[2] = 5;
                Game.levelActors[slot].params[4] = type;
                Game.levelActors[slot].params[5] = 0;
                // The unsigned shift clears the sign bit so the modulo is never negative. The
                // angle keeps 8 fractional bits: 90 degrees becomes 23040.
                int angle = Game.nextRandom() >>> 1;
                Game.levelActors[slot].params[7] = angle % 360 << 8;
                Game.levelActors[slot].params[6] = 64000;
                Game.levelActors[slot].params[8] = slot;
                Game.levelActors[slot].params[9] = direction;
                Game.levelActors[slot].posX = x;
                Game.levelActors[slot].posY = y;
            }
        }
    }

    private static void setBoss(Actor boss) {
        // Only a boss with health left is registered, as both boss and leader, with a 5000
        // cooldown.
        if (boss.health > 0) {
            bossInstance = boss;
            leaderActor = bossInstance;
            cooldownTicks = 5000;
        }
    }

    // ===== Internal Logic =====
    private static boolean isPositiveBox(int[] box) {
        // The box is read as [left, top, right, bottom]; zero width or height counts as empty.
        if (box[2] - box[0] <= 0) {
            return false;
        }
        return box[3] - box[1] > 0;
    }

    private void tryAttackPlayer() {
        int[] hitBox = this.getNearTiles();
        if (!Actor.isPositiveBox(hitBox)) {
            return;
        }
        // Kind 2 hits on box overlap alone, with no vertical-gap test.
        if (this.params[0] == 2) {
            int[] playerBox;
            if (Actor.rectsOverlap(playerBox = Game.player.getNearTiles(), hitBox)) {
                this.spawn(this.health);
                this.setSeekAction(5);
                if (this.owner2 != null && this.owner2.type == TYPE_PROJECTILE) {
                    this.owner2.setMoveAction(3);
                }
            }
        } else if (this.owner2 != null && this.owner2.type == TYPE_PROJECTILE && Game.abs(this.owner2.posY + 8 - Game.player.posY) < 5120 && Actor.rectsOverlap(Game.player.getNearTiles(), hitBox) || (this.owner2 == null || this.owner2.type != TYPE_PROJECTILE) && Game.abs(this.params[2] - Game.player.posY) < 5120 && Actor.rectsOverlap(Game.player.getNearTiles(), hitBox)) {
            // Player states 68 and 69 are pushed to 70, state 70 ignores the hit, and any other
            // state takes damage.
            switch (Game.player.state) {
                case 68:
                case 69:
                    Game.player.setPlayerState(70);
                    break;
                case 70:
                    break;
                default:
                    this.spawn(this.health);
                    if (Game.gameOver) {
                        Game.onPlayerDeath();
                    }
            }
            // After contact, kind 0 switches to seek action 4 and kind 1 to 5; other kinds keep
            // their action.
            switch (this.params[0]) {
                case 0:
                    this.setSeekAction(4);
                    if (this.owner2 != null && this.owner2.type == TYPE_PROJECTILE) {
                        this.owner2.setMoveAction(3);
                    }
                    break;
                case 1:
                    this.setSeekAction(5);
                    if (this.owner2 != null && this.owner2.type == TYPE_PROJECTILE) {
                        this.owner2.setMoveAction(3);
                    }
                    break;
            }
        }
    }

    private void alertEnemies() {
        int[] myBox = this.getNearTiles();
        // This walks list 1 through next, not nextUnit as the player-based loops do.
        Actor u = Actor.actorLists[1];
        while (u != null) {
            if (u != null && u.type == TYPE_DRAGON && !u.dead && !u.removed && u.health > 0) {
                if (this.owner2 != null && this.owner2.type == TYPE_PROJECTILE) {
                    if (Game.abs(this.owner2.posY + 8 - u.posY) < 5120 && Actor.rectsOverlap(u.getNearTiles(), myBox)) {
                        u.takeHit(this.health, 10, 2);
                    }
                } else if (Game.abs(this.params[2] - u.posY) < 5120 && Actor.rectsOverlap(u.getNearTiles(), myBox)) {
                    u.takeHit(this.health, 10, 2);
                }
            }
            u = u.next;
        }
    }

    private void updateAiPhase() {
        boolean finished = this.animator.isFinished();
        switch (this.state) {
            case 1: {
                if (this.owner2 != null && this.owner2.type == 21) {
                    this.owner2 = null;
                    canMoveFlag = false;
                }
                if (!finished) break;
                this.setTargetAction(0);
                break;
            }
            case 2: {
                // params[15] holds the id of a linked actor. It is released once the animation
                // passes a frame that depends on the animation id, then set to -1 so it happens
                // only once.
                if (this.params[15] >= 0) {
                    int releaseFrame;
                    switch (this.animator.getAnimation()) {
                        case 3: 
                        case 4: {
                            releaseFrame = 5;
                            break;
                        }
                        case 22: {
                            releaseFrame = 3;
                            break;
                        }
                        case 19: {
                            releaseFrame = 1;
                            break;
                        }
                        default: {
                            releaseFrame = 0;
                        }
                    }
                    if (this.animator.getFrame() > releaseFrame) {
                        Actor linked_obj;
                        // Only a linked actor of type 29 is revived and moved to this actor's
                        // position.
                        if (this.params[15] >= 0 && (linked_obj = Actor.findAnyById(this.params[15])) != null && linked_obj.type == 29) {
                            linked_obj.removed = false;
                            linked_obj.dead = false;
                            linked_obj.posX = this.posX;
                            linked_obj.posY = this.posY;
                            linked_obj.setState2(1);
                        }
                        this.params[15] = -1;
                    }
                }
                if (!finished) break;
                // Both -1 and 65535 mean no event.
                if (this.params[4] != -1 && this.params[4] != 65535) {
                    Game.runScriptCommand(100, this.params[5], this.params[4], -1, -1);
                }
                this.setTargetAction(3);
                // With params[12] == 1, a countdown of 1000 starts, reduced by frameDelta each
                // frame in state 3, after which type becomes -1.
                if (this.params[12] != 1) break;
                this.animTick = 1000;
                break;
            }
            case 3: {
                if (this.params[12] != 1) break;
                if (this.animTick > 0) {
                    this.animTick -= Game.frameDelta;
                    break;
                }
                this.type = -1;
                break;
            }
            default: {
                return;
            }
        }
    }

    private void updateMovementState() {
        boolean finished = this.animator.isFinished();
        switch (this.state) {
            case 2: {
                if (this.alertNearby <= 0) {
                    this.setAnimation(0);
                    break;
                }
                this.alertNearby -= Game.frameDelta;
                int oldX = this.posX;
                // params[13] is added to the speed in params[12], then the speed moves posX, each
                // scaled by frameDelta/1024. For example, speed 2048 with delta 512 moves 1024.
                this.params[12] += this.params[13] * Game.frameDelta >> 10;
                this.posX += this.params[12] * Game.frameDelta >> 10;
                int[] me = this.getFarTiles();
                Actor u = Actor.player;
                while (u != null) {
                    if (u != null && u.type == TYPE_DRAGON && !u.dead && !u.removed && u.health > 0) {
                        // Every live dragon within 12800 vertically whose box overlaps is hit on
                        // each frame of contact, not once.
                        if (Game.abs(u.posY - this.posY) <= 12800 && Actor.rectsOverlap(u.getNearTiles(), me)) {
                            u.takeHit(this.params[2], u.chooseAnimation(), 0);
                        }
                    }
                    u = u.nextUnit;
                }
                // The probe is 25600 (100 units) ahead; if it is blocked, x is restored and the
                // dash ends.
                if (this.canMoveTo(this.posX + 25600, this.posY)) break;
                this.posX = oldX;
                this.alertNearby = 0;
                this.setAnimation(0);
                break;
            }
            case 1: {
                int oldX = this.posX;
                this.posX = Game.player.posX + this.params[11];
                this.hasCameraLock = false;
                boolean onGround = false;
                int[] me = this.getFarTiles();
                Actor u = Actor.player;
                while (u != null) {
                    if (u != null && u.type == TYPE_DRAGON && !u.dead && !u.removed && u.health > 0) {
                        if (Game.abs(u.posY - this.posY) <= 12800 && Actor.rectsOverlap(u.getNearTiles(), me)) {
                            onGround = true;
                            break;
                        }
                    }
                    u = u.nextUnit;
                }
                // On contact, x is restored and the player is moved back so the params[11] offset
                // between them holds.
                if (onGround) {
                    this.posX = oldX;
                    this.animator.setAnimation(this.params[0], -1);
                    Game.player.posX = this.posX - this.params[11];
                    break;
                }
                break;
            }
            case 3: {
                // In state 3, only the arena actor keeps following the player.
                if (Actor.arena == this) {
                    this.posX = Game.player.posX + this.params[11];
                }
                if (!finished) break;
                if (Game.player.state == 53) {
                    this.setAnimation(1);
                    break;
                }
                this.setAnimation(0);
                break;
            }
            case 4: {
                if (!finished) break;
                if (this.params[3] != -1 && this.params[3] != 65535) {
                    Game.runScriptCommand(100, this.params[4], this.params[3], -1, -1);
                }
                this.setAnimation(5);
                if (this.params[10] != 1) break;
                this.animTick = 1000;
                break;
            }
            case 5: {
                if (this.params[10] != 1) break;
                if (this.animTick > 0) {
                    this.animTick -= Game.frameDelta;
                    break;
                }
                this.type = -1;
            }
        }
    }

    private void updateFall() {
        if (Actor.difficulty) {
            // fallSpeed is scaled per frame by frameDelta/1024 and counts down both baseFrame and
            // baseSpeed.
            int fallDis = Actor.fallSpeed * Game.frameDelta >> 10;
            new StringBuffer().append("fallDis:").append(fallDis + 128 >> 8);
            this.baseFrame -= fallDis;
            this.baseSpeed -= fallDis;
            if (Game.player.posY + (Game.viewTop << 8) >= this.bounds[3]) {
                Game.scrollBy(this.bounds[3] - this.bounds[1]);
            }
            // Only the current event ends here, and only while the player is alive and params[3]
            // is non-negative.
            if (this.baseFrame < 0 && this.params[3] >= 0 && Game.player.health > 0 && this == Actor.currentEvent) {
                currentEvent = null;
                this.type = -1;
            } else if (this.baseSpeed < 0 && (this.baseFrame < this.params[2] || this.params[2] < 0)) {
                this.baseSpeed = this.params[1];
                if (this.chainActor != null) {
                    Actor a = this.chainActor;
                    int ny = Animator.getLayerY(1) + Game.viewTop + (Actor.fallSpeed * Game.frameDelta + 128 >> 8 >> 10) << 8;
                    // An odd roll places the chained actor at currentEvent's left bound with flags
                    // 0, an even one at the right bound with flags 1. This reads currentEvent, so
                    // it must be set whenever chainActor is.
                    int side = Game.randomInRange(0, 2);
                    a.posY = ny;
                    a.flags = side % 2 == 1 ? 0 : 1;
                    a.posX = side % 2 == 1 ? Actor.currentEvent.bounds[0] : Actor.currentEvent.bounds[2];
                    a.dead = false;
                    a.layer = -1;
                    if (Game.stage == 5) {
                        a.animator.setAnimation(0, -1);
                    } else if (Game.stage == 7) {
                        a.animator.setAnimation(0, -1);
                    }
                    a.animator.flags = a.flags;
                }
            }
        }
    }

    private void updateStateAnim() {
        if (Game.stage == 5) {
            this.animator.setAnimation(1, 1);
        } else if (Game.stage == 7) {
            this.animator.setAnimation(1, 1);
        }
    }

    private void processTrigger() {
        // Bit 0x4000 makes the trigger run once: it is set before any work, so a repeat call
        // returns here until some branch clears it again.
        if ((this.flags & 0x4000) != 0) {
            return;
        }
        this.flags |= 0x4000;
        if ((this.flags & 0x2000) != 0) {
            // The mask 0xFFFFEFFF clears only bit 0x1000, and only when bit 0x2000 is set.
            this.flags &= 0xFFFFEFFF;
        }
        switch (this.params[0]) {
            case 2: 
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                if (this.params[9] == 0) break;
                Game.setActorPosition(this.params[9], 20, -1, -1);
                break;
            }
        }
        switch (this.params[0]) {
            case 0: {
                // Type 0 clears 0x4000 right away, so this trigger is processed again on every
                // call.
                this.flags &= 0xFFFFBFFF;
                break;
            }
            case 1: 
            case 2: 
            case 5: 
            case 6: 
            case 7: 
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                // On the first call the banner starts animation 28; later calls advance it and
                // only then set canMoveFlag.
                if (this.params[0] == 2 && Game.cooldown == -1) {
                    if (Actor.bannerSprite.getAnimation() != 28) {
                        Actor.bannerSprite.setAnimation(28, -1);
                    } else {
                        Actor.bannerSprite.update(Game.frameDelta);
                        canMoveFlag = true;
                    }
                    Actor.bannerSprite.setPosition(697, 419);
                }
                if (this.params[0] != 2) {
                    canMoveFlag = false;
                }
                boolean goodTrigger;
                // Types 1, 5, 6 and 7, and type 18 while an arena is set, fire at once. Types 2
                // and 19–22, and type 18 without an arena, clear 0x4000 so they are retried, set
                // 0x1000, and fire only if the check below passes.
                if (this.params[0] != 2 && this.params[0] != 2 && this.params[0] != 19 && this.params[0] != 20 && this.params[0] != 21 && this.params[0] != 22
                        && (this.params[0] != 18 || Actor.arena != null)) {
                    goodTrigger = true;
                } else {
                    this.flags &= 0xFFFFBFFF;
                    this.flags |= 0x1000;
                    goodTrigger = false;
                }
                int phase = Game.getPhase();
                // A waiting trigger fires only while the player is not removed and not in states
                // 27–29, and jumpFlag, cameraY or the current phase matches its type. Firing
                // resets jumpFlag and sets 0x4000 again so it does not fire twice.
                if (!Game.player.removed && Game.player.state != 27 && Game.player.state != 28 && Game.player.state != 29 && (this.params[0] == 2 && Game.jumpFlag == 11 || this.params[0] == 19 && Game.cameraY == 1 || this.params[0] == 20 && Game.cameraY == 3 || this.params[0] == 21 && Game.cameraY == 5 || this.params[0] == 22 && Game.cameraY == 7 || this.params[0] == 2 && (phase == 5 || phase == 11) || this.params[0] == 19 && (phase == 1 || phase == 8) || this.params[0] == 20 && (phase == 3 || phase == 10) || this.params[0] == 21 && (phase == 4 || phase == 12) || this.params[0] == 22 && (phase == 2 || phase == 14))) {
                    Game.jumpFlag = 0;
                    if (this.params[9] != 0) {
                        Game.setActorPosition(this.params[9], 21, -1, -1);
                    }
                    this.flags |= 0x4000;
                    goodTrigger = true;
                }
                if (goodTrigger) {
                    // A positive params[5] runs that trigger id with params[6..8]; otherwise
                    // params[6..9] are posted directly as an event.
                    if (this.params[5] > 0) {
                        new StringBuffer().append("Execute Action Trigger Event for ID = ").append(this.params[5]);
                        Game.setActorPosition(this.params[5], this.params[6], this.params[7], this.params[8]);
                    } else {
                        new StringBuffer().append("Execute Action Trigger Event ").append(this.id);
                        Game.runScriptCommand(this.params[6], this.params[7], this.params[8], this.params[9], -1);
                    }
                }
                break;
            }
            case 9: {
                new StringBuffer().append("DAMAGE TRIGGER! (").append(this.params[7]).append(")");
                Game.player.spawn(this.params[7]);
                break;
            }
        }
    }


	static int maxEnergy = 0;
	private static int[] scoreBuffer;
	private static int bossHealth;
	private int counterGB;
	private int colIndexC;
	private int counterGD;
	private int counterGE;
	private int counterGF;
	private int counterGG;
	private int counterGH;
	int late_z_layer = -1;
	private int animFrame2 = 0;

	private void update()
	{
		// Removal at a health threshold: the actor leaves once health falls to params[2] percent
		// of maxHealth, unless params[3] is -1 or 65535. Multiplying both sides avoids integer
		// division; for example, maxHealth 200 and params[2] 30 trigger at health 60 or less,
		// because 60*100 <= 30*200.
		if (params[3] != -1 && params[3] != 65535 && health * 100 <= params[2] * maxHealth)
		{
			Game.runScriptCommand(100, params[4], params[3], -1, -1);
			removed = true;
			if (bossInstance == this)
			{
				bossInstance = null;
			}
			Game.player.setPlayerState(0);
			avoidOthers();

			// Both counters are lowered only when the zone actor exists, so the group count is
			// left alone outside a zone.
			Actor i = getById(Game.activeZoneId);
			if (i != null)
			{
				i.activeCount--;
				Actor cs = findAnyById(groupId);
				if (cs != null)
				{
					cs.childCount2--;
				}
			}
			return;
		}
		// Once health reaches zero, this returns every frame until the state is 103 or 104. A
		// state of 0 is left as it is.
		if (health <= 0 && state != 103 && state != 104)
		{
			if (state != 0)
			{
				setAction2(103);
			}
			return;
		}
		// A queued action of 100 or more is applied once, then cleared, and that whole frame is
		// spent on it.
		if (lastAnimId >= 100)
		{
			setAction2(lastAnimId);
			lastAnimId = -1;
			return;
		}
		// These timers count down by Game.frameDelta and can go below zero. Tests below use <= 0,
		// not == 0.
		if (stateTimer2 > 0)
		{
			stateTimer2 -= Game.frameDelta;
		}
		if (cooldown2 > 0)
		{
			cooldown2 -= Game.frameDelta;
		}
		if (cooldownTimer2 > 0)
		{
			cooldownTimer2 -= Game.frameDelta;
		}
		if (stepCount > 0)
		{
			stepCount -= Game.frameDelta;
		}
		if (alertTimer > 0)
		{
			alertTimer -= Game.frameDelta;
		}

		final int mode;
		// Tiers by health share, using truncating division. For maxHealth 200 the cut-offs are 90,
		// 132 and 190, so health 100 gives tier 12 and health 191 gives tier 10.
		if (health <= 0)
		{
			mode = 0;
		}
		else if (health <= maxHealth * 45 / 100)
		{
			mode = 13;
		}
		else if (health <= maxHealth * 66 / 100)
		{
			mode = 12;
		}
		else if (health <= maxHealth * 95 / 100)
		{
			mode = 11;
		}
		else
		{
			mode = 10;
		}
		if (mode != currentTier)
		{
			// A tier change is held back while the death states 103 and 104 run.
			if (state != 103 && state != 104)
			{
				setMode(mode);
			}
		}

		boolean frame10Triggered = false;

		// Holds whether the animator reports its animation finished. Most cases below advance only
		// on that.
		boolean onScreen = animator.isFinished();
		if (state == 109)
		{
			invulnerable = true;
		}
		else
		{
			invulnerable = false;
		}
		switch (state)
		{
			case 103:
				if (onScreen)
				{
					setAction2(104);
				}
				break;

			case 104:
				setMode(0);
				break;

			case 105:
			{
				if (onScreen)
				{
					clearCounter();

					if ((currentTier == 10) || (currentTier == 12))
					{
						setAction2(106);
					}
					else if ((currentTier == 11) || (currentTier == 13))
					{
						setAction2(114);
					}
				}
			}
			break;

			case 102:
			{
				if (onScreen)
				{
					Actor wp = findAnyById(params[11]);
					// The type-41 actor is triggered only while params[21] is 0. Setting it to 1
					// stops it firing again.
					if ((wp != null) && (wp.type == 41) && (wp.params[20] == 1) && (wp.params[21] == 0))
					{
						wp.storeState(1);
						wp.params[21] = 1;
					}

					setAction2(106);
					alertTimer = 7000;
				}
				break;
			}
			case 106:
			case 118:
			{
				boolean active_act = false;

				// Only tiers 10 and 12 go back to state 102, and only after alertTimer runs out
				// and the params[11] actor has one child or none.
				if ((currentTier == 10) || (currentTier == 12))
				{
					if (alertTimer <= 0)
					{
						Actor i = findAnyById(params[11]);
						if (i != null)
						{
							active_act = i.childCount2 <= 1;
						}
					}
				}

				if (active_act)
				{
					setAction2(102);
					return;
				}

				// An expired stepCount sets hidden, which lets the pattern table below pick the
				// next step.
				if (stepCount <= 0)
				{
					hidden = true;
				}
				else
				{
					if ((state == 106) && (cooldownTimer2 <= 0))
					{
						int targetX_ = (Game.randomInRange(0, 2) == 0) ? params[9] : params[10];
						int targetY_ = params[13];

						if ((currentTier == 11) || (currentTier == 13))
						{
							targetX_ = Game.player.posX;
							targetY_ = Game.player.posY;
						}
						moveTo(targetX_, targetY_, 118);

						stateTimer2 = 3000;
					}
					else if ((state == 118) && (stateTimer2 <= 0))
					{
						setAction2(106);
					}
					else if (state == 118)
					{
						move(true);

						if (cooldown2 <= 0)
						{
							// moveTo may overwrite stateTimer2. Restoring it keeps the 3000 limit
							// set on entry to state 118, so retargeting never extends it.
							int savedTimer = stateTimer2;
							int targetX_ = (Game.randomInRange(0, 2) == 0) ? params[9] : params[10];
							int targetY_ = params[13];

							if ((currentTier == 11) || (currentTier == 13))
							{
								targetX_ = Game.player.posX;
								targetY_ = Game.player.posY;
							}
							moveTo(targetX_, targetY_, 118);

							stateTimer2 = savedTimer;
						}
					}
				}
			}
			break;

			case 107:
				move(false);
				if (stateTimer2 <= 0)
				{
					setAction2(117);
				}
				break;

			case 108:
				if (onScreen)
				{
					moveTo(params[12], params[13], 109);
				}
				break;

			case 109:
			{
				moveTo(params[12], params[13], 109);
				move(false);
				// Finishing within this frame's delta snaps the actor exactly onto the target, so
				// it never overshoots.
				if (stateTimer2 <= Game.frameDelta)
				{
					posX = params[12];
					posY = params[13];
					setAction2(110);
				}
			}
			break;

			case 110:
			{
				if (onScreen)
				{
					setAction2(106);
					stepCount = 3000;
				}
			}
			break;

			case 122:
			{
				if (onScreen)
				{
					setAction2(106);
				}
			}
			break;

			case 111:
			{
				if (!onScreen)
				{
					break;
				}
				int airX = indexOffset;
				Game.queueDraw(1, 24, false);
				Actor a = new Actor();
				a.owner = this;
				a.late_z_layer = a.owner.late_z_layer;
				a.type = -10;
				a.params = new int[7];
				a.params[0] = 256;

				// hitZones holds three ints per entry, and indexOffset is shifted by 2, so
				// indexOffset -2 reads entries 0 and 1 and indexOffset 0 reads entries 6 and 7.
				// Its smallest value is -2.
				int spawnFrame = hitZones[3 * (airX + 2) + 0];
				int attackAngle = hitZones[3 * (airX + 2) + 1];
				a.facing = (airX > 0) ? 1 : 0;

				a.params[6] = 0;
				a.posX = posX;
				a.heightOffset = 100;
				// Positions use 8 fractional bits, so 10240 puts the spawn 40 pixels above the
				// actor.
				a.posY = posY - 10240;
				a.layer = layer + 1;
				a.params[4] = Game.cos(attackAngle) * 256;
				a.params[5] = Game.sin(attackAngle) * 256;
				a.health = 10;
				a.animFrame2 = spawnFrame;
				a.initByType();
				a.playAnimation(spawnFrame, -1);
				a.state = 9;
				a.updateScreenPosition();
				insertIntoList(a, 1);
				frame10Triggered = true;
			}
			break;

			case 112:
				if (onScreen)
				{
					moveTo(Game.player.posX, Game.player.posY, 113);
				}
				break;

			case 113:
			{
				int animFrame = animator.getAnimation();
				if (animFrame == 26)
				{
					if (onScreen)
					{
						applyStateAnimation();
						playAnimation(27, -1);
					}

					// A hit needs the far box or the centre box to overlap the hero's near box,
					// and the two must also be close on Y.
					if ((rectsOverlap(getFarTiles(), Game.player.getNearTiles()) && isNearPlayerY()) || (rectsOverlap(getCenterTiles(), Game.player.getNearTiles()) && isNearPlayerY()))
					{
						applyPlainHit(40, (facing == 1 ? 1 : -1) * 20, true);
						frameIndex2 = 0;
						frame10Triggered = true;
					}
				}
				if (animFrame == 27)
				{
					move(true);

					if ((rectsOverlap(getFarTiles(), Game.player.getNearTiles()) && isNearPlayerY()) || (rectsOverlap(getCenterTiles(), Game.player.getNearTiles()) && isNearPlayerY()))
					{
						applyPlainHit(40, (facing == 1 ? 1 : -1) * 20, true);
						frameIndex2 = 0;
						frame10Triggered = true;
					}
					// Within 2560 (10 pixels) of the params[7]/params[8] target on both axes, or
					// when the timer runs out, the charge ends.
					if ((Game.abs(posX - params[7]) <= 2560) && (Game.abs(posY - params[8]) <= 2560))
					{
						playAnimation(28, 1);
					}
					else if (stateTimer2 <= 0)
					{
						playAnimation(28, 1);
					}
				}
				if (animFrame == 28)
				{
					if ((rectsOverlap(getFarTiles(), Game.player.getNearTiles()) && isNearPlayerY()) || (rectsOverlap(getCenterTiles(), Game.player.getNearTiles()) && isNearPlayerY()))
					{
						applyPlainHit(40, (facing == 1 ? 1 : -1) * 20, true);
						frameIndex2 = 0;
						frame10Triggered = true;
					}
					// The end of animation 28 also counts as a finished attack step for the
					// pattern table.
					frame10Triggered = frame10Triggered | onScreen;
				}
			}
			break;

			case 114:
			{
				if (stepCount <= 3000)
				{
					if (animator.getAnimation() == 37)
					{
						playAnimation(38, 1);
					}
					else
					{
						if (onScreen)
						{
							setAction2(106);
							params[5] = 1;
						}
					}
					break;
				}
				int animFrame = animator.getAnimation();
				if (onScreen)
				{
					if (animFrame == 36)
					{
						playAnimation(37, -1);
						params[5] = 0;
					}
				}
			}
			break;

			case 115:
			{
				if (onScreen)
				{
					clearCounter();

					if ((currentTier == 10) || (currentTier == 12))
					{
						setAction2(121);
					}
					else if ((currentTier == 11) || (currentTier == 13))
					{
						setAction2(116);
					}
				}
			}
			break;

			case 121:
			{
				if (onScreen)
				{
					setAction2(106);
				}
			}
			break;

			case 116:
			case 117:
			{
				int[] box = getFarTiles();

				if ((box != null) && (Game.player.state != 2) && (Game.player.state != 4) && (Game.player.dropCount <= 0) && isPositiveBox(box))
				{
					int[] obs = Game.player.getNearTiles();

					if (obs == null)
					{
						// With no hero box, this returns before the pattern-table step.
						return;
					}

					if (rectsOverlap(obs, box) && isNearPlayerY())
					{
						applyPlainHit(40, (facing == 1 ? 1 : -1) * 20, true);
					}
				}

				if (onScreen)
				{
					setAction2(106);
					stepCount = 5000;
				}
			}
			break;

			case 120:
			{
			}
			break;

			case 119:
			{
				if (!onScreen)
				{
					break;
				}

				// first point on the hero, the rest scattered around it
				for (int i = 0; i < 10; i++)
				{
					if (i == 0)
					{
						scoreBuffer[i << 1] = Game.player.posX;
						scoreBuffer[(i << 1) + 1] = Game.player.posY - 2048;
					}
					else
					{
						// random's upper bound is exclusive. X moves by ±40 to ±200 pixels and Y
						// by 0 to ±60 pixels. scoreBuffer must hold at least 20 ints.
						scoreBuffer[i << 1] = scoreBuffer[0] + (Game.randomInRange(0, 2) == 0 ? -1 : 1) * Game.randomInRange(1, 6) * 10240;
						scoreBuffer[(i << 1) + 1] = scoreBuffer[1] + (Game.randomInRange(0, 2) == 0 ? -1 : 1) * Game.randomInRange(0, 4) * 5120;
					}
				}

				for (int i = 0; i < 10; i++)
				{
					Actor spawned = spawnProjectile(2, 38400, scoreBuffer[i << 1], scoreBuffer[(i << 1) + 1], 10, false);
					spawned.animator.setAnimation(21, -1);
					spawned.spawnChild(0, scoreBuffer[i << 1], scoreBuffer[(i << 1) + 1]);
					spawned.setSeekAction(2);
					// Gives each projectile a staggered timer from 1400 to 2100.
					spawned.stateTimer2 = Game.randomInRange(4, 12) * 100 + 1000;
				}
				frame10Triggered = true;
			}
			break;
		}
		// advance through the attack pattern table, four entries per step
		if ((stepCount <= 0) && (hidden))
		{
			if (activeTable != null)
			{
				lastPhase++;
				// Each table step is four ints: action, stepCount, repeat count and closing
				// action. Past the end, it wraps to step 0.
				if ((lastPhase << 2) >= activeTable.length)
				{
					lastPhase = 0;
				}
				frameIndex2 = activeTable[(lastPhase << 2) + 2];
				setAction2(activeTable[lastPhase << 2]);
				stepCount = (cooldownTimer2 = stateTimer2 = 0);
				hidden = false;
			}
		}
		else if ((frame10Triggered) && (activeTable != null))
		{
			// frameIndex2 counts the repeats left. At zero, the closing action runs and stepCount
			// is reloaded.
			frameIndex2 -= 1;
			if (frameIndex2 <= 0)
			{
				setAction2(activeTable[(lastPhase << 2) + 3]);
				stepCount = activeTable[(lastPhase << 2) + 1];
				hidden = true;
			}
			else
			{
				// Marks a repeat of action 111 while already in state 111.
				if ((state == 111) && (111 == activeTable[lastPhase << 2]))
				{
					done = true;
				}
				setAction2(activeTable[lastPhase << 2]);
			}
		}
	}

	private void tryGrab()
	{
		int[] box = getNearTiles();
		if ((box != null) && (Game.player.state != 2) && (Game.player.state != 4) && (Game.player.dropCount <= 0) && isPositiveBox(box))
		{
			int[] obs = Game.player.getNearTiles();
			if (obs != null)
			{
				if (rectsOverlap(obs, box))
				{
					// A grab only happens while the hero is not in state 2 or 4 and its dropCount
					// is 0 or less.
					state = 2;
					Game.player.spawn(health);
				}
			}
		}
	}

	private void updateBrawler()
	{
		boolean onScreen = animator.isFinished();
		if ((health <= 0) && (state != 4) && (state != 5))
		{
			applyAction(4);
		}
		if (stateTimer2 > 0)
		{
			stateTimer2 -= Game.frameDelta;
		}
		if (cooldown2 > 0)
		{
			cooldown2 -= Game.frameDelta;
		}
		// The first brawler to update with no boss set becomes the boss.
		if (bossInstance == null)
		{
			setBoss(this);
		}
		switch (state)
		{
			case 0:
				// jump away from the hero when health drops below 70% and again below 30%
				if ((params[6] == 1) && (health * 100 <= maxHealth * 30))
				{
					params[6] = 2;
					// Aims at the point mirrored through this actor from the hero. For posX 1000
					// and hero at 800, the target is 1200.
					aimAtTarget((posX << 1) - Game.player.posX, posY, 3);
					return;
				}
				if ((params[6] == 0) && (health * 100 <= maxHealth * 70))
				{
					params[6] = 1;
					aimAtTarget((posX << 1) - Game.player.posX, posY, 3);
					return;
				}
				applyAction(1);
				return;

			case 1:
			{
				aimAtTarget(Game.player.posX, Game.player.posY, 1);
				applyVelocity();
				int behavior = chooseBehavior();
				// roll runs from 0 to 99, so roll <= 25 gives a 26% chance.
				int roll = Game.randomInRange(0, 100);
				switch (behavior)
				{
					case 0:
						params[11] = -1;
						if (roll <= 25)
						{
							applyAction(9);
							return;
						}
						applyAction(6);
						return;

					case 1:
						if (params[11] == -1)
						{
							if (roll <= 50)
							{
								applyAction(11);
								return;
							}
							if (!tryFlank())
							{
								params[11] = 2;
							}
							return;
						}
						if (params[11] == 1)
						{
							params[11] = -1;
						}
						return;

					case 2:
						if (params[11] == -1)
						{
							if (roll <= 40)
							{
								applyAction(11);
								return;
							}
							if (!tryFlank())
							{
								params[11] = 1;
							}
							return;
						}
						if (params[11] == 2)
						{
							params[11] = -1;
						}
						return;

					default:
						return;
				}
			}

			case 2:
				applyVelocity();
				if (onScreen)
				{
					// Breaking out of the switch falls through to applyAction(0) after it.
					break;
				}
				return;

			case 3:
				applyVelocity();
				if (onScreen)
				{
					applyAction(17);
				}
				return;

			case 4:
				if (onScreen)
				{
					if (bossInstance == this)
					{
						bossInstance = null;
					}
					if ((params[2] != -1) && (params[2] != 65535))
					{
						Game.runScriptCommand(100, params[3], params[2], -1, -1);
					}
					Game.player.setPlayerState(0);
					avoidOthers();

					Actor i = getById(Game.activeZoneId);
					if (i != null)
					{
						i.activeCount--;
						Actor cs = findAnyById(groupId);
						if (cs != null)
						{
							cs.childCount2--;
						}
					}
					applyAction(5);
				}
				return;

			case 5:
				if (onScreen)
				{
					type = -1;
				}
				return;

			case 6:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles()))
				{
					applyPlainHit(3, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					if (chooseBehavior() == 0)
					{
						applyAction(7);
						return;
					}
					applyAction(0);
				}
				return;

			case 7:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles()))
				{
					applyPlainHit(3, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					if (chooseBehavior() == 0)
					{
						applyAction(8);
						return;
					}
					applyAction(0);
				}
				return;

			case 8:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles()))
				{
					applyPlainHit(5, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					break;
				}
				return;

			case 9:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles()))
				{
					applyPlainHit(10, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					applyAction(15);
					// The 4000 cooldown is what states 15 and 16 wait out.
					cooldown2 = 4000;
				}
				return;

			case 10:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles()))
				{
					applyPlainHit(5, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					break;
				}
				return;

			case 11:
			{
				if (!onScreen)
				{
					return;
				}
				Game.playSound(1, 28, false, 4);
				Actor a = new Actor();
				a.owner = this;
				a.type = -10;
				a.params = new int[7];
				a.params[0] = 25600;
				a.posX = posX;
				a.heightOffset = 100;
				a.posY = posY - 10240;
				a.layer = layer + 1;
				int aimAngle = Game.angleOf(Game.player.posX - posX, Game.player.posY - posY);
				// Aims the projectile at the hero at speed 25600, using fixed-point
				// multiplication.
				a.params[4] = Game.fixedMul(25600, Game.cos(aimAngle));
				a.params[5] = Game.fixedMul(25600, Game.sin(aimAngle));
				a.health = 3;
				a.animFrame2 = 23;
				a.initByType();
				a.state = 8;
				a.updateScreenPosition();
				insertIntoList(a, 1);
			}
			break;

			case 12:
			case 13:
				applyVelocity();
				if (onScreen)
				{
					clearCounter();
					// A follow-up queued in params[10] is used only while the cooldown is still
					// running.
					if ((cooldown2 > 0) && (params[10] != 0))
					{
						switch (params[10])
						{
							case 1:
								applyAction(15);
								return;

							case 2:
								applyAction(16);
								return;

							default:
								return;
						}
					}
					applyAction(0);
				}
				return;

			case 14:
				if (onScreen)
				{
					clearCounter();
					if ((cooldown2 > 0) && (params[10] != 0))
					{
						switch (params[10])
						{
							case 1:
								applyAction(15);
								return;

							case 2:
								applyAction(16);
								return;

							default:
								return;
						}
					}
					applyAction(10);
				}
				return;

			case 15:
			case 16:
				if (cooldown2 <= 0)
				{
					applyAction(0);
					params[10] = 0;
				}
				return;

			case 17:
				if (onScreen)
				{
					Actor wp = findAnyById(params[6] == 1 ? params[4] : params[5]);
					if ((wp != null) && (wp.type == 41) && (wp.params[20] == 1) && (wp.params[21] == 0))
					{
						wp.storeState(1);
						wp.params[21] = 1;
					}
					applyAction(0);
				}
				return;

			case 18:
				if (onScreen)
				{
					applyAction(19);
					posX = params[8];
					posY = params[9];
					facing = Game.player.posX < posX ? 0 : 1;
				}
				return;

			case 19:
				if (onScreen)
				{
					if (chooseBehavior() == 0)
					{
						// On difficulty above 0, the harder action 8 replaces action 6.
						if (Game.difficulty > 0)
						{
							applyAction(8);
							return;
						}
						applyAction(6);
						return;
					}
					break;
				}
				return;

			default:
				return;
		}
		applyAction(0);
	}

	private void applyVelocity()
	{
		int oldX = this.posX;
		int oldY = this.posY;
		boolean wasFree = canMoveTo(oldX, oldY);
		// Velocity is scaled by frameDelta and shifted by 10. For example, velX 512 over a delta
		// of 50 moves the actor 25.
		this.posX += velX * Game.frameDelta >> 10;
		this.posY += velY * Game.frameDelta >> 10;
		this.posX += (accelX << 8) * Game.frameDelta >> 10;
		// undo the step along each axis that ends up blocked
		if (wasFree && (Game.activeZoneId != -1) && (this.posX > Game.zoneLeft) && (this.posX < Game.zoneRight)
				&& (!canMoveTo(this.posX, this.posY) || canHit(this.posX, this.posY, false)))
		{
			if (!canMoveTo(this.posX, oldY) || canHit(this.posX, oldY, false))
			{
				this.posX = oldX;
			}
			if (!canMoveTo(oldX, this.posY) || canHit(oldX, this.posY, false))
			{
				this.posY = oldY;
			}
		}
	}

	private int chooseBehavior()
	{
		// Returns 0 within bossHealth range, 1 within 10000, and 2 otherwise.
		return isNear(bossHealth) ? 0 : isNear(10000) ? 1 : 2;
	}

	private boolean tryFlank()
	{
		boolean conditionMet;
		if (Game.randomInRange(0, 100) <= 30)
		{
			// Tries the side the hero faces, 96 pixels out, then the opposite side.
			params[8] = Game.player.posX + (Game.player.facing == 0 ? -24576 : 24576);
			params[9] = Game.player.posY;
			if (canMoveTo(params[8], params[9]))
			{
				applyAction(18);
			}
			else
			{
				params[8] = Game.player.posX + (Game.player.facing == 1 ? -24576 : 24576);
				if (canMoveTo(params[8], params[9]))
				{
					applyAction(18);
				}
			}
			// Returns true whenever the 30% roll hits, even if neither side was free and no action
			// started.
			conditionMet = true;
		}
		else
		{
			conditionMet = false;
		}
		return conditionMet;
	}

	private boolean canChangeState()
	{
		// These states cannot be interrupted.
		return (state != 4) && (state != 5) && (state != 2) && (state != 3) && (state != 6) && (state != 7) && (state != 8) && (state != 9) && (state != 10) && (state != 11) && (state != 17) && (state != 18) && (state != 19);
	}

	private void updateGridCell()
	{
		if (!removed)
		{
			// The level moves by params[1] for each 32 units of delta. It is then clamped to
			// params[3] and after that to params[5], so params[5] wins if the bounds cross.
			counterGH -= params[1] * (Game.frameDelta >> 5);
		}
		if (counterGH < params[3])
		{
			counterGH = params[3];
		}
		if (counterGH > params[5])
		{
			counterGH = params[5];
		}
		if (!removed)
		{
			int[] rect = Game.player.getNearTiles();
			// The hero is caught when the level passes above the top of its near box, which is
			// scaled by 8 bits into world units.
			if ((counterGH < (rect[1] << 8)) && (Game.player.state != 2))
			{
				aborted = true;
				spawn(Game.player.health);
			}
			for (Actor p = player; p != null; p = p.nextUnit)
			{
				int[] rect2 = p.getNearTiles();
				if ((p.type == 45) && (p.health > 0) && (counterGH < (rect2[1] << 8)))
				{
					p.takeHit(p.health, 10, 4);
				}
			}
		}
		// convert world coordinates to screen pixels relative to the camera
		if ((params[2] >= Game.cameraFocus.posX) && (params[2] <= Game.cameraFocus.posX + 204800))
		{
			// The screen is 204800 (800 pixels) wide, and adding 128 rounds to the nearest pixel.
			// Off-screen edges use -1 or 801.
			counterGB = params[2] - Game.cameraFocus.posX + 128 >> 8;
			counterGF = counterGB;
		}
		else if (params[2] < Game.cameraFocus.posX)
		{
			counterGB = -1;
			counterGF = (params[2] - Game.cameraFocus.posX + 128 >> 8) % 80;
		}
		else if (params[2] > Game.cameraFocus.posX + 204800)
		{
			counterGB = 801;
			counterGF = 801;
		}
		if ((params[4] >= Game.cameraFocus.posX) && (params[4] <= Game.cameraFocus.posX + 204800))
		{
			counterGD = params[4] - Game.cameraFocus.posX + 128 >> 8;
		}
		else if (params[4] < Game.cameraFocus.posX)
		{
			counterGD = -1;
		}
		else if (params[4] > Game.cameraFocus.posX + 204800)
		{
			counterGD = 801;
		}

		// counterGD turns from a right edge into a width, measured from the clipped left edge.
		counterGD -= counterGB;
		if (counterGH < Game.cameraFocus.posY)
		{
			colIndexC = -1;
			counterGG = -1;
		}
		else if ((counterGH >= Game.cameraFocus.posY) && (counterGH <= Game.cameraFocus.posY + 122880))
		{
			// The screen is 122880 (480 pixels) tall. Off-screen edges use -1 or 481.
			colIndexC = counterGH - Game.cameraFocus.posY + 128 >> 8;
			counterGG = colIndexC;
		}
		else if (counterGH > Game.cameraFocus.posY + 122880)
		{
			colIndexC = 481;
			counterGG = 481;
		}
		if (params[5] < Game.cameraFocus.posY)
		{
			counterGE = -1;
		}
		else if ((params[5] >= Game.cameraFocus.posY) && (params[5] <= Game.cameraFocus.posY + 122880))
		{
			counterGE = params[5] - Game.cameraFocus.posY + 128 >> 8;
		}
		else if (params[5] > Game.cameraFocus.posY + 122880)
		{
			counterGE = 481;
		}
		// counterGE turns from a bottom edge into a height.
		counterGE -= colIndexC;
	}

    private static int attackRange;
    private static int collisionRadius;
    private static int attackSeed;
    private static int fastChargeSpeed;

    int tag;
    private int flagC;
    /**
     * Alternating flag used to toggle between twin hit animations.
     */
    private boolean altHitToggle = false;

    private void updateState() {
        boolean reachedTop = this.animator.isFinished();
        switch (this.state) {
            case 1: {
                if (!reachedTop) break;
                this.setState2(2);
                break;
            }
            case 2: {
                // Contact with the hero while not paused grabs the hero (state 72), records this
                // actor in linkedActor2 and marks it dead.
                if (Actor.paused || !Actor.rectsOverlap(this.getNearTiles(), Game.player.getFrontTiles())) break;
                linkedActor2 = this;
                Game.player.setPlayerState(72);
                this.setState2(3);
                this.dead = true;
                break;
            }
            case 4: {
                // The shared link is cleared only when it points at this actor. Then the actor is
                // retired with type -1.
                if (linkedActor2 == this) {
                    linkedActor2 = null;
                }
                this.setState2(0);
                this.removed = true;
                this.dead = true;
                this.locked = true;
                this.type = -1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies one hit to this actor. Repeated hits from the same attack are ignored: each actor
     * keeps the attackSeed of the last hit in flagC, and a hit with that seed is dropped while the
     * actor is still in its hit-reaction state.
     */
    private void takeHit(int damage, int flinchAction, int collisionCode) {
        new StringBuffer().append("killType:").append(collisionCode);
        new StringBuffer().append("damageAnim:").append(flinchAction);
        new StringBuffer().append("m_data.length:").append(this.params.length);
        if (this.type == 45) {
            switch (flinchAction) {
                case 12:
                case 74:
                case 75:
                case 117: {
                    this.isChained = true;
                    break;
                }
                default: {
                    this.isChained = false;
                }
            }
        }
        // The mount is released before any type or state check, so even a hit that is ignored
        // below still frees the attached actor and resets this actor to state 0.
        if (this.mount != null) {
            this.mount.enterState(2);
            this.mount = null;
            this.setState(0);
        }
        // The pending sound plays on every call, hit taken or not. Slot 27 is cleared after it
        // plays, so it sounds only once.
        if (activeSlot >= 0) {
            Game.queueDraw(1, activeSlot, false);
            if (activeSlot == 27) {
                activeSlot = -1;
            }
        }
        switch (this.type) {
            case 47: {
                this.takeDamage(damage);
                break;
            }

            case 49: {
                if (!this.canAct()) break;

                // Same attack seed while already in the flinch state 16: the hit is dropped.
                if (this.state == 16 && flagC == attackSeed) {
                    break;
                }

                flagC = attackSeed;

                this.health -= damage;
                Game.damageTotal += damage;

                // animIndex picks the side of the hero the hit came from: 1 or 0 normally, 3 or 2
                // for special types.
                if (this.isSpecialType()) {
                    this.animIndex = (this.posX - Game.player.posX > 0) ? 3 : 2;
                } else {
                    this.animIndex = (this.posX - Game.player.posX > 0) ? 1 : 0;
                }

                if (this.health <= 0) {
                    Game.statValues[1]++;

                    // On death the actor faces opposite to the hero's facing. A surviving actor
                    // faces the hero instead.
                    this.facing = (Game.player.facing == 1) ? 0 : 1;

                    this.setMinotaurState(2);

                    Actor.awardPoints(this, this.cooldown);

                    Game.notifyEvent(4);

                    Game.queueDraw(1, 8, false);
                } else {
                    this.facing = (Game.player.posX < this.posX) ? 0 : 1;

                    if (Game.player.state == 40 || Game.player.state == 19 || Game.player.state == 14) {
                        this.setMinotaurState(17);
                    } else {
                        this.setMinotaurState(16);
                    }
                }

                break;
            }

            case 50: {
                if (!this.canChangeState()) {
                    break;
                }

                if ((this.state == 12 || this.state == 13 || this.state == 14) && flagC == attackSeed) {
                    break;
                }
                flagC = attackSeed;

                this.health -= damage;
                Game.damageTotal += damage;

                if (this.isSpecialType()) {
                    this.animIndex = (this.posX - Game.player.posX > 0) ? 3 : 2;
                } else {
                    this.animIndex = (this.posX - Game.player.posX > 0) ? 1 : 0;
                }
                if (this.health <= 0) {
                    Game.statValues[1]++;

                    this.facing = (Game.player.facing == 1) ? 0 : 1;

                    this.applyAction(4);

                    Actor.awardPoints(this, this.cooldown);

                    Game.notifyEvent(4);

                    Game.queueDraw(1, 8, false);
                } else {
                    this.facing = (Game.player.posX < this.posX) ? 0 : 1;
                    if (Game.player.state == 40 || Game.player.state == 19 || Game.player.state == 14) {
                        this.applyAction(14);
                    } else if (Game.player.state == 13) {
                        this.applyAction(13);
                    } else {
                        this.applyAction(12);
                    }
                }
                break;
            }
            case 51: {
                // Type 51 takes damage only while paused or in state 114 or 105, and a repeat seed
                // is dropped only in state 105.
                if (!(Actor.paused || this.state == 114 || this.state == 105)) break;
                if (this.state == 105 && this.flagC == Actor.attackSeed) break;
                this.flagC = Actor.attackSeed;
                this.health -= damage;
                Game.damageTotal += damage;
                if (this.isSpecialType()) {
                    this.animIndex = this.posX - Game.player.posX > 0 ? 3 : 2;
                } else {
                    this.animIndex = this.posX - Game.player.posX > 0 ? 1 : 0;
                }
                if (this.health <= 0) {
                    Game.statValues[1]++;
                    this.facing = Game.player.facing == 1 ? 0 : 1;
                    this.setAction2(103);
                    Actor.awardPoints(this, this.cooldown);
                    Game.notifyEvent(4);

                    Game.queueDraw(1, 8, false);
                    break;
                }
                this.facing = Game.player.posX < this.posX ? 0 : 1;
                if (Game.player.state == 40 || Game.player.state == 19 || Game.player.state == 14) {
                    this.setAction2(115);
                    break;
                }
                this.setAction2(105);
                break;
            }

            default: {
                if (!this.isPositiveBox(this.getNearTiles())) {
                    break;
                }

                // No damage to a dead actor, or to a params[45] == 25 actor in state 49.
                if (this.dead || (this.params[45] == 25 && this.state == 49)) {
                    break;
                }

                if ((this.state == 6 || this.state == 49) && flagC == attackSeed) {
                    break;
                }

                flagC = attackSeed;

                // flagC is recorded before canTakeHit, so an attack rejected here still counts as
                // seen for this actor.
                if (!this.canStartAction()) {
                    break;
                }

                this.finishGrab();

                this.params[40]++;

                if (this.frozen) {
                    // A frozen actor takes eight times the damage. A hit of 5 becomes 40.
                    damage <<= 3;
                }
                // Any child linked by spawnChild is unlinked by a hit on its owner.
                if (this.owner2 != null) {
                    this.owner2 = null;
                }

                this.health -= damage;
                Game.damageTotal += damage;

                this.spawnClone();
                // Collision code 4 leaves the previous hit-side animIndex as it was.
                if (collisionCode != 4) {
                    if (this.isSpecialType()) {
                        this.animIndex = (this.posX - Game.player.posX > 0) ? 3 : 2;
                    } else {
                        this.animIndex = (this.posX - Game.player.posX > 0) ? 1 : 0;
                    }
                }

                if (this.health <= 0) {
                    boolean protectedVictim;

                    switch (this.type) {
                        case 45: {
                            // A type-45 actor hit with flinch 74 or 76 can't die from that hit.
                            // Its health is clamped to 1 and the survive branch runs.
                            protectedVictim = flinchAction == 76 || flinchAction == 74;
                            break;
                        }
                        default: {
                            protectedVictim = false;
                            break;
                        }
                    }

                    if (protectedVictim) {
                        this.health = 1;
                    }
                }

                if (this.health <= 0) {
                    // Combo events fire on kills from any collision code except 2.
                    if (Game.comboActive && collisionCode != 2) {
                        if (Game.altCombo) {
                            Game.playEffect(Game.altEvent, true);
                        } else {
                            Game.playEffect(Game.defaultEvent, true);
                        }
                    }

                    Game.statValues[1]++;

                    if (this.heightOffset > 0) {
                        this.setState(20);
                    }
                    if (this.params[39] == 0) {
                        if (this.params[36] != -1) {
                            this.params[36] = -1;
                        }

                        this.animating3 = true;

                        this.facing = (Game.player.posX < this.posX) ? 0 : 1;
                        this.accel = (collisionRadius << 8);
                        // The critical death state 24 needs all of these: on the ground, a flinch
                        // other than the heavy ones 12, 117 and 109 (types 22 and 25 count as
                        // light anyway), not in state 40 or 35, and criticalEnabled.
                        if (this.heightOffset <= 0
                                && ((flinchAction != 12 && flinchAction != 117 && flinchAction != 109) || this.params[45] == 22 || this.params[45] == 25)
                                && this.state != 40 && this.state != 35 && Actor.criticalEnabled) {
                            this.setState(24);
                        } else {
                            this.setState(22);
                        }
                    } else {
                        this.facing = (Game.player.posX < this.posX) ? 0 : 1;
                        this.setState(23);
                    }
                    new StringBuffer().append("Killed :").append(Game.statValues[1]);
                    this.spawnClone();
                } else {
                    if (this.heightOffset > 0) {
                        this.setState(20);
                    } else if (flinchAction != 12 && flinchAction != 117 && flinchAction != 109 || this.params[45] == 22 || this.params[45] == 25) {
                        this.animating3 = true;
                        // In state 40 or 35 the hit-stun timer is still set but the state is left
                        // unchanged.
                        if (this.state != 40 && this.state != 35) {
                            if (Actor.criticalEnabled && Game.randomInRange(0, 100) < 50) {
                                this.setState(24);
                            } else {
                                this.setState(6);
                                if (flinchAction == 10) {
                                    // Flinch 10 alternates with 11 on successive hits. A frozen
                                    // actor whose params[45] isn't 17 uses 55 instead. The toggle
                                    // flips either way.
                                    flinchAction = (this.params[45] == 17 || !this.frozen) ? this.altHitToggle ? 11 : flinchAction : 55;
                                    this.altHitToggle = !this.altHitToggle;
                                }
                                // The later overrides take priority: types 22 and 25 always get
                                // 17, then paused2 gives 101, then critical gives 87.
                                if (Actor.criticalEnabled) {
                                    flinchAction = 87;
                                }
                                if (Actor.paused2) {
                                    flinchAction = 101;
                                }
                                if (this.params[45] == 22 || this.params[45] == 25) {
                                    flinchAction = 17;
                                }
                                this.setAnimation(flinchAction);
                            }
                        }
                        this.hitPause = 250;
                    } else if (this.params[45] == 20 && collisionCode == 3) {
                        this.setState(8);
                    } else {
                        this.setState(7);
                        this.animating3 = true;
                        this.setAnimation(this.params[45] == 20 ? 42 : flinchAction);
                    }

                    this.spawnClone();
                    // Knockback is collisionRadius in fixed point with 8 fraction bits, so a
                    // radius of 3 gives 768.
                    this.accel = collisionRadius << 8;
                    // A grounded actor that gets positive knockback has a negative height offset
                    // reset to 0.
                    if (this.heightOffset <= 0 && this.accel > 0) {
                        this.heightOffset = 0;
                    }
                }

                Game.onActorHit(this);
                break;
            }
        }
    }

    /**
     * params[7] selects the mode: 1 for alt, 0 for default. Other values keep the previous mode,
     * but the HUD animation is still refreshed.
     */
    private static void setMusicFromData(Actor setup) {
        if (setup != null && setup.params != null && setup.params.length > 7) {
            if (setup.params[7] == 1) {
                Game.modeChosen = true;
                Game.modeAlt = true;
            } else if (setup.params[7] == 0) {
                Game.modeChosen = true;
                Game.modeAlt = false;
            }
            Game.hudAnimator.setAnimation(Game.modeAlt ? 3 : 5, -1);
        }
    }

    /**
     * The offset is 25600, that is 100 << 8, or 100 units in 8-bit fixed point. It uses this
     * actor's facing but the given actor's position.
     */
    private int getFrontX(Actor actor) {
        int frontX = actor.posX;
        if (this.facing == 1) {
            frontX -= 25600;
        } else {
            frontX += 25600;
        }
        return frontX;
    }

    /**
     * Stores the target in params[11] and params[12], sets a velocity toward it, and sets
     * stateTimer2 to the travel time. The default speed is 12800, i.e. 50 units.
     */
    private void aimAt(int tx, int ty, int movingState) {
        int speed = 12800;
        this.params[11] = tx;
        this.params[12] = ty;
        this.facing = (tx < this.posX) ? 0 : 1;
        this.setMinotaurState(movingState);
        int dx = tx - this.posX;
        int dy = ty - this.posY;
        switch (movingState) {
            case 20:
            case 21:
                if (this.params[0] == 5) {
                    speed = fastChargeSpeed;
                    break;
                }
                speed = chargeSpeed;
                break;
            default:
                break;
        }
        int angle = Game.angleOf(dx, dy);
        this.velX = Game.mulFixed(speed, Game.cos(angle));
        this.velY = Game.mulFixed(speed, Game.sin(angle));
        if (this.velX != 0) {
            // Travel time is taken from the X axis when it moves, otherwise from Y. Zero velocity
            // gives a timer of 0.
            this.stateTimer2 = Game.toFrames((dx << 10) / this.velX);
        } else if (this.velY != 0) {
            this.stateTimer2 = Game.toFrames((dy << 10) / this.velY);
        } else {
            this.stateTimer2 = 0;
        }
        // State 20 waits an extra 2000 after arrival.
        if (movingState == 20) {
            this.cooldown2 = 2000;
            this.stateTimer2 += this.cooldown2;
        }
    }

    /**
     * Creates a type -7 child on list 1, linked both ways: the child's owner is this actor, and
     * this actor's owner2 is the child.
     */
    private Actor spawnChild(int param0, int tileX, int tileY) {
        Actor child = new Actor();
        child.owner = this;
        this.owner2 = child;
        child.type = -7;
        child.spriteIndex = 28;
        child.params = new int[2];
        child.params[0] = param0;
        child.params[1] = 0;
        child.initByType();
        switch (param0) {
            case 0:
                child.setMoveAction(0);
                break;
            case 1:
                child.setMoveAction(1);
                // Mode 1 also links the child to the first live type-42 actor on list 1 whose
                // params[0] matches Game.targetId.
                if (Game.targetId != -1) {
                    Actor current = Actor.actorLists[1];
                    while (true) {
                        if (current == null) break;
                        if (current == null || current.type != 42 || current.dead || current.removed) {
                            current = current.next;
                            continue;
                        }
                        if (current.type == 42 && current.params[0] == Game.targetId) {
                            child.owner2 = current;
                            break;
                        }
                        current = current.next;
                    }
                }
                break;
            default:
                break;
        }
        child.posX = tileX;
        child.posY = tileY;
        child.layer = layer;
        child.updateScreenPosition();
        Actor.insertIntoList(child, 1);
        return child;
    }

    /**
     * Animation 28 is restarted only when another animation is showing. Otherwise the stored menu
     * frame is restored.
     */
    public static void showMenu(boolean pause) {
        if (Game.menuAnimator.getAnimation() != 28) {
            Game.menuAnimator.setAnimation(28, -1);
        } else {
            Game.menuAnimator.setFrame(Game.menuAnimFrame);
        }
        Game.menuAnimator.setPosition(697, 419);
    }

    private void moveTo(int tx, int ty, int movingState) {
        this.params[7] = tx;
        this.params[8] = ty;
        this.facing = (tx < this.posX) ? 0 : 1;
        // State 118 always restarts its action. Other states restart only when the state changes.
        if (movingState == 118 || movingState != this.state) {
            this.setAction2(movingState);
        }
        // Speeds in 8-bit fixed point: 10240 is 40 units, 76800 is 300, 25600 is 100, 38400 is
        // 150.
        int speed = 10240;
        if (movingState == 113) {
            speed = 76800;
        } else if (movingState == 107) {
            speed = 25600;
        } else if (movingState == 109) {
            speed = 38400;
        }
        int dx = tx - this.posX;
        int dy = ty - this.posY;
        int angle = 0;
        // If angleTo throws, the angle stays 0 and the actor heads along the positive X axis.
        try {
            angle = Game.angleOf(dx, dy);
        } catch (Exception e) {
        }
        this.velX = Game.mulFixed(speed, Game.cos(angle));
        this.velY = Game.mulFixed(speed, Game.sin(angle));
        int timeY = 0;
        if (this.velX == 0 && this.velY == 0) {
            this.stateTimer2 = 0;
            timeY = 0;
        } else {
            this.stateTimer2 = 0;
            if (this.velX != 0) {
                this.stateTimer2 = Game.toFrames((dx << 10) / this.velX);
            }
            if (this.velY != 0) {
                timeY = Game.toFrames((dy << 10) / this.velY);
            }
        }
        // The timer uses the slower axis, so the actor doesn't stop before both coordinates are
        // reached.
        this.stateTimer2 = Game.maxOf(this.stateTimer2, timeY);
        if (movingState == 113) {
            // State 113 gets 50% extra time. A timer of 40 becomes 60.
            this.stateTimer2 += this.stateTimer2 >> 1;
        }
        if (movingState == 118) {
            this.cooldown2 = 1000;
        }
    }

    private void resetState(int tx, int ty) {
        this.updateFlip();
        this.applyAnimation(2, -1);
    }

    private void aimAtTarget(int tx, int ty, int movingState) {
        int dx = tx - this.posX;
        int dy = ty - this.posY;
        int speed;
        switch (movingState) {
            case 1:
                this.facing = (tx < this.posX) ? 0 : 1;
                speed = 12800;
                break;
            case 2:
            case 3:
                speed = 25600;
                // States 2 and 3 face away from the target and move at twice the speed of state 1.
                this.facing = tx < this.posX ? 1 : 0;
                break;
            default:
                speed = 12800;
                break;
        }
        this.applyAction(movingState);
        int angle = Game.angleOf(dx, dy);
        this.velX = Game.mulFixed(speed, Game.cos(angle));
        this.velY = Game.mulFixed(speed, Game.sin(angle));
    }

    /**
     * Undoes a move into a blocked spot one axis at a time: keep the new X if only Y collides, or
     * the new Y if only X does. If neither single-axis position works, restore both.
     */
    private void moveWithCollision(boolean wallHugging) {
        boolean collided;
        // Type 44 checks collision with a grab flag that is set only in state 25.
        if (this.type != 44) {
            collided = this.canHit(this.posX, this.posY, false);
        } else {
            boolean grabbing = this.state == 25;
            collided = this.canHit(this.posX, this.posY, grabbing);
        }
        // Type 45 also reverts when wall hugging and canMoveFree holds while the new spot fails
        // canMoveTo.
        if (collided || this.type == 45 && wallHugging && this.isCollidable() && !this.canMoveTo(this.posX, this.posY)) {
            if (this.type == 44 && behaviorMode != 3) {
                if (this.canHit(this.lastX, this.posY, false)) {
                    this.posY = this.lastY;
                    if (!this.canMoveTo(this.posX, this.posY)) {
                        this.posX = this.lastX;
                    }
                }
                if (this.canHit(this.posX, this.lastY, false)) {
                    this.posX = this.lastX;
                    if (!this.canMoveTo(this.posX, this.posY)) {
                        this.posY = this.lastY;
                    }
                }
                if (!this.canMoveTo(this.posX, this.posY)) {
                    this.posX = this.lastX;
                    this.posY = this.lastY;
                }
            } else {
                // Fall back to the previous position unless a bonus actor overlaps the target point
                boolean applyFallback = true;
                if (this.type == 44 && behaviorMode == 3 && !Actor.criticalEnabled) {
                    Actor scan = Actor.player;
                    while (scan != null) {
                        // (lastX + 128) >> 8 rounds the fixed-point position to the nearest whole
                        // unit. 384 becomes 2.
                        if (Actor.isBonusType(scan.type) && Actor.rectsOverlap(this.getAimPoint(this.lastX + 128 >> 8, this.lastY + 128 >> 8, 1), scan.getFrontTiles())) {
                            applyFallback = false;
                            break;
                        }
                        scan = scan.nextUnit;
                    }
                }
                if (applyFallback) {
                    if (this.canHit(this.lastX, this.posY, false)) {
                        this.posY = this.lastY;
                        if (!this.canMoveTo(this.posX, this.posY)) {
                            this.posX = this.lastX;
                        }
                    }
                    if (this.canHit(this.posX, this.lastY, false)) {
                        this.posX = this.lastX;
                        if (!this.canMoveTo(this.posX, this.posY)) {
                            this.posY = this.lastY;
                        }
                    }
                    if (!this.canMoveTo(this.posX, this.posY)) {
                        this.posX = this.lastX;
                        this.posY = this.lastY;
                    }
                }
            }
            // A type-45 actor stopped by a wall in state 1 drops back to state 0.
            if (this.type == 45 && this.state == 1) {
                this.setState(0);
            }
        }
    }

    /**
     * Loads an effect image once per slot. Slots 1 and 2 reuse sprites 9 and 4 when those exist
     * and don't mark the slot used.
     */
    static void loadImage(int slot) {
        if (ResourceFlags.enabled[slot]) {
            if (frameLoaded[slot] && !frameUsed[slot]) {
                if (slot == 1 && Game.sprites[9] != null) {
                    effects[slot] = Game.sprites[9];
                    return;
                }
                if (slot == 2 && Game.sprites[4] != null) {
                    effects[slot] = Game.sprites[4];
                    return;
                }
                effects[slot] = Game.loadSprite(slot, frameCounts[slot], Game.isNotInSkipList(slot), Game.isNotInSkipList(slot));
                frameUsed[slot] = true;
            }
            // Loading slot 31 with effects enabled also creates a fresh centered animator at 400,
            // 240.
            if (Game.effectLevel > 0 && effects[31] != null && slot == 31) {
                (activeSprite = new Animator(effects[31], 400, 240)).setAnimation(1, 1);
            }
        }
    }

    public static void spawnEffect(int x, int y) {
        Actor effect = acquireFromPool();
        effect.posX = x;
        effect.posY = y;
        effect.updateScreenPosition();
        // Effect actors are tagged 66666, typed -4 and drawn on layer 11.
        effect.tag = 66666;
        effect.type = -4;
        effect.spriteIndex = 12;
        effect.animator.setSprite(Game.sprites[12]);
        effect.animator.setPosition(x, y);
        effect.animator.setAnimation(0, 1);
        effect.layer = 11;
    }


    private boolean processActions(boolean isSpecialAnim) {
        boolean didHit = false;
        int hitCount = 0;
        int[] attackBox = getFarTiles();
        boolean override = (cinematicState == 101 && animationAux != null && animationAux.getAnimation() == 117);
        int[] ultimateBox = null;
        if (override) {
            // Rounds the 8-bit fixed-point position to the nearest pixel: 0x1280 (18.5 px) becomes
            // 19.
            int centerX = posX + 0x80 >> 8;
            int centerY = posY + 0x80 >> 8;
            if (animationAux != null) {
                // Frame rect 2 of the aux frame, mirrored when not facing right, is then shifted
                // from frame-relative to world pixel coordinates.
                animationAux.getSprite().getAnimationRect(animationAux.getAnimation(), animationAux.getFrame(), 2, counters,
                        ((facing == 1) ? 0 : 1), true);
                counters[0] += centerX;
                counters[1] += centerY;
                counters[2] += centerX;
                counters[3] += centerY;
            } else {
                counters[0] = 0;
                counters[1] = -1;
                counters[2] = 0;
                counters[3] = -1;
            }
            // ultimateBox is the static counters array itself, not a copy, so any later write to
            // counters during this call also moves the ultimate hit box.
            ultimateBox = counters;
            override = isPositiveBox(ultimateBox);
        }
        if (isPositiveBox(attackBox) || override) {
            int hitAnim;
            if (override) {
                if (!frozen && !criticalEnabled && !paused2) {
                    hitAnim = 12;
                } else {
                    hitAnim = 10;
                }
            } else if (state == 40) {
                hitAnim = 12;
            } else if (state == 30) {
                hitAnim = 12;
            } else if (state == 28) {
                hitAnim = 10;
            } else if (state == 18) {
                hitAnim = 76;
            } else if (state == 23) {
                hitAnim = 77;
            } else if (state == 20) {
                hitAnim = 74;
            } else if (state == 22) {
                hitAnim = 75;
            } else if (state == 19) {
                hitAnim = 12;
            } else if (state == 12 && Game.getChargeLevel() > 0) {
                hitAnim = 76;
            } else if (state == 14) {
                hitAnim = 12;
            } else {
                hitAnim = 10;
            }
            // Only the default hit 10 becomes 11 while charged. Values picked for specific states
            // keep their value.
            if (hitAnim == 10 && Game.getChargeLevel() > 0) {
                hitAnim = 11;
            }
            // If a targetable type 45 actor with params[45] 20 overlaps the attack box, normal
            // damage is withheld from every target in this sweep. Ultimate-box hits still deal
            // their fixed 5. The scan is skipped in state 40 or while boosted.
            boolean inMeteor = false;
            if (state != 40 && !boosted) {
                Actor other2 = player;
                int[] attackBox2 = getFarTiles();
                while (other2 != null) {
                    if (isTargetable(other2)) {
                        if (rectsOverlap(attackBox2, other2.getNearTiles())) {
                            if (other2.type == 45 && other2.params[45] == 20) {
                                inMeteor = true;
                                break;
                            }
                        }
                    }
                    other2 = other2.nextUnit;
                }
            }
            for (Actor sprite = player; sprite != null; sprite = sprite.nextUnit) {
                if (!isTargetable(sprite)) {
                    continue;
                }
                // This vertical reach filter is skipped only when frozen, criticalEnabled and
                // paused2 are all set. 0x2300 is 35 px and 0x3200 is 50 px in 8-bit fixed point.
                if ((!frozen || !criticalEnabled || !paused2)
                        && Game.abs(posY - sprite.posY) > (isSpecialAnim ? 0x2300 : 0x3200)) {
                    continue;
                }
                boolean hasUltimateHit = (override && ultimateBox != null && rectsOverlap(ultimateBox, sprite.getNearTiles()));
                if (rectsOverlap(attackBox, sprite.getNearTiles()) || hasUltimateHit) {
                    if ((!frozen || !criticalEnabled || paused2) && (state == 20 || state == 18)) {
                        actionHeld = true;
                    }
                    // Type 23 targets take a flat 25 damage only in state 0, and never count
                    // toward didHit or hitCount.
                    if (sprite.type == 23) {
                        if (sprite.state == 0) {
                            sprite.health -= 25;
                            // maxHealth must be non-zero. With maxHealth 150, health 100 gives 66
                            // and moves stage 0 to 1, and health 50 gives 33 and moves stage 1 to
                            // 2. The else-if allows one stage per hit, and stage 2 requires stage
                            // 1, so stages advance in order. Each stage also needs its slot (11 or
                            // 10) to be non-negative.
                            int hpPercent = sprite.health * 100 / sprite.maxHealth;
                            if (hpPercent <= 0) {
                                sprite.setTargetAction(2);
                                sprite.applyMoveStep(sprite.state);
                            } else {
                                if ((sprite.params[11] >= 0) && (sprite.params[13] == 1) && hpPercent <= 33) {
                                    sprite.params[13] = 2;
                                    sprite.applyMoveStep(sprite.state);
                                } else if ((sprite.params[10] >= 0) && (sprite.params[13] == 0)
                                        && hpPercent <= 66) {
                                    sprite.params[13] = 1;
                                    sprite.applyMoveStep(sprite.state);
                                }
                                sprite.setTargetAction(1);
                                sprite.applyMoveStep(sprite.state);
                            }
                        }
                        sprite.attacking = false;
                        idleTimer = -1;
                    } else {
                        boolean knockbackHit = false;
                        if (sprite.type == 45) {
                            if (sprite.params[45] == 22) {
                                if (sprite.health < 30 && sprite.health > 0) {
                                    knockbackHit = true;
                                }
                            } else if (sprite.params[45] == 17) {
                                if ((!sprite.frozen && !criticalEnabled && !paused2)
                                        && (Game.player.state == 11 || Game.player.state == 12)
                                        && sprite.health < 30 && sprite.health > 0) {
                                    Actor partner2 = getById(Game.activeZoneId);
                                    if (partner2 != null && partner2.activeCount <= 1 && Game.randomInRange(0, 100) < 80) {
                                        knockbackHit = true;
                                    }
                                }
                            }
                        }
                        // 200 << 8 is a 200 px horizontal range. Once this test passes, the loop
                        // ends even when the state checks below reject the knockback.
                        if (knockbackHit && (Game.abs(sprite.posX - posX) <= 200 << 8)) {
                            if (state != 35 && sprite.state != 38 && sprite.state != 39 && sprite.state != 40) {
                                int myX = posX;
                                int myY = posY;
                                int otherX = sprite.posX;
                                int otherY = sprite.posY;
                                int[] myFarTiles = getFrontTiles();
                                int[] otherFarTiles = sprite.getFrontTiles();
                                // Separation is half the summed widths of both front boxes plus 2,
                                // in fixed point. Widths 20 and 30 give (50 >> 1) + 2 = 27, which
                                // is 27 << 8 = 6912.
                                int k = (myFarTiles[2] - myFarTiles[0] + otherFarTiles[2] - otherFarTiles[0] >> 1) + 2
                                        << 8;
                                // First this actor is placed k away from the target, on the side
                                // opposite its facing. If that spot is blocked or occupied, the
                                // target is placed k in front of this actor instead. If neither
                                // fits, the break ends the sweep without a knockback.
                                int cX = otherX + ((facing == 1) ? -k : k);
                                if (canMoveTo(cX, otherY) && !canHit(cX, otherY, false)) {
                                    posX = cX;
                                    posY = otherY;
                                } else {
                                    cX = myX + ((facing == 0) ? -k : k);
                                    if (!sprite.canMoveTo(cX, myY) || sprite.canHit(cX, myY, false)) {
                                        break;
                                    }
                                    sprite.posX = cX;
                                    sprite.posY = myY;
                                }
                                Game.player.setPlayerState(34);
                                sprite.setState(38);
                                pendingActor = sprite;
                                Game.queueDraw(3, 14, false);
                            }
                            // a knockback ends the sweep
                            break;
                        }
                        // In these two modes a target is struck only when it lies on the side this
                        // actor faces. Otherwise it is skipped.
                        if (sprite.type == 45 && (sprite.params[45] == 22 || sprite.params[45] == 25)) {
                            if ((facing == 1) && (posX - sprite.posX > 0)) {
                                continue;
                            }
                            if ((facing == 0) && (posX - sprite.posX < 0)) {
                                continue;
                            }
                        }
                        boolean giantCounter = false;
                        if (sprite.type == 45) {
                            if (sprite.params[45] == 17) {
                                // This comparison is true when the target faces the main
                                // character: it stands to the right and faces left, or to the left
                                // and faces right.
                                if ((!sprite.frozen && !criticalEnabled && !paused2)
                                        && ((Game.player.state == 11) || (Game.player.state == 12))
                                        && (((sprite.posX - Game.player.posX > 0) ? 1 : 0) == ((sprite.facing == 0) ? 1
                                                : 0))) {
                                    int random = Game.randomInRange(0, 100);
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("enemty guard:").append(random);
                                    if (random < 5) {
                                        giantCounter = true;
                                    }
                                }
                            } else if (sprite.params[45] == 22 && sprite.cooldown3 <= 0 && 31 != sprite.state
                                    && Game.randomInRange(0, 100) < 70) {
                                giantCounter = true;
                            }
                        }
                        // A counter replaces the hit and deals no damage. The target either
                        // charges (state 30, with homeX/homeY taken from the main character) or
                        // both enter states 16 and 41.
                        if (giantCounter) {
                            if ((active2 && ((Game.player.state == 13) || (Game.player.state == 14)))
                                    || (sprite.params[45] != 22 && boosted) || Game.randomInRange(0, 100) >= 50) {
                                sprite.setState(30);
                                homeX = Game.player.posX;
                                homeY = Game.player.posY;
                            } else {
                                Game.player.setPlayerState(16);
                                sprite.setState(41);
                            }
                            continue;
                        }
                        if ((sprite.type == 49) && sprite.canAct()) {
                            boolean hpAttack = false;
                            if ((Game.player.state != 40) && (sprite.state != 14) && (sprite.state != 15)
                                    && sprite.params[15] == 0 && sprite.params[0] != 3
                                    && sprite.params[0] != 4 && sprite.params[0] != 6) {
                                int random = Game.randomInRange(0, 100);
                                int readyToAttack = 50;
                                if (sprite.params[5] == 1) {
                                    readyToAttack = 100;
                                }
                                hpAttack = random > readyToAttack;
                            }
                            if (hpAttack) {
                                Game.player.setPlayerState(16);
                                sprite.setMinotaurState(13);
                                continue;
                            }
                        }
                        if ((sprite.type == 50) && (sprite.params[10] == 0)) {
                            // This local shadows the field, so inside this block state is the main
                            // character's state, not this actor's.
                            int state = Game.player.state;
                            int rand = Game.randomInRange(0, 100);
                            int rateStop = 0;
                            int rateRun = 0;
                            boolean react = true;
                            // The type 50 reaction depends on the main character's state. rand at
                            // or below rateStop makes it stop, rand above rateStop + rateRun makes
                            // it step behind the main character, and the band between makes it
                            // back off. For states 11 and 12 that is 0-5 stop, 6-65 back off,
                            // above 65 flank. Any other state gets no reaction. The branch
                            // continues in every case, so this target takes no damage here.
                            switch (state) {
                                case 11:
                                case 12:
                                    rateRun = 60;
                                    rateStop = 5;
                                    break;

                                case 13:
                                    rateRun = 60;
                                    rateStop = 10;
                                    break;

                                case 40:
                                case 14:
                                    rateRun = 0;
                                    rateStop = 30;
                                    break;

                                default:
                                    react = false;
                                    break;
                            }
                            if (react) {
                                if (rand <= rateStop) {
                                    sprite.applyAction(16);
                                    sprite.cooldown2 = 4000;
                                } else if (rand > (rateStop + rateRun)) {
                                    // 0x6000 is 96 px, placed on the side the main character faces
                                    // away from.
                                    sprite.params[8] = Game.player.posX + ((Game.player.facing == 0) ? 0x6000 : -0x6000);
                                    sprite.params[9] = Game.player.posY;
                                    if (sprite.canMoveTo(sprite.params[8], sprite.params[9])) {
                                        sprite.applyAction(18);
                                    } else {
                                        // This aims at the main character's position mirrored
                                        // through this actor, a point the same distance away on
                                        // the far side, so the actor backs off.
                                        sprite.aimAtTarget((sprite.posX << 1) - Game.player.posX, sprite.posY, 2);
                                    }
                                } else {
                                    sprite.aimAtTarget((sprite.posX << 1) - Game.player.posX, sprite.posY, 2);
                                }
                            }
                            continue;
                        }
                        if ((sprite.type == 51) && (sprite.params[5] == 1)) {
                            if (((currentTier == 11) || (currentTier == 13)) &&
                                    ((sprite.state == 106) || (sprite.state == 118) ||
                                            (sprite.state == 0x7a))) {
                                sprite.setAction2(122);
                            }
                            Game.player.setPlayerState(16);
                            continue;
                        } else if (sprite.type == 45) {
                            // Bit 0 of a per-type params slot marks a target already struck (type
                            // 45 uses slot 70, 49 slot 9, 50 slot 7, 51 slot 6). While the bit is
                            // set the target is skipped, so it takes damage at most once.
                            if ((sprite.params[70] & 1) != 0) {
                                continue;
                            }
                            sprite.params[70] |= 1;
                        } else if (sprite.type == 49) {
                            if ((sprite.params[9] & 1) != 0) {
                                continue;
                            }
                            sprite.params[9] |= 1;
                        } else if (sprite.type == 50) {
                            if ((sprite.params[7] & 1) != 0) {
                                continue;
                            }
                            sprite.params[7] |= 1;
                        } else if (sprite.type == 51) {
                            if ((sprite.params[6] & 1) != 0) {
                                continue;
                            }
                            sprite.params[6] |= 1;
                        }
                        // 0x4b is 75. For params[45] 22 targets, the hit animations 74-77 collapse
                        // to 12 and are then replaced by chooseAnimation.
                        if ((sprite.type == 45) && (sprite.params[45] == 22)) {
                            if ((hitAnim == 76) || (hitAnim == 77) || (hitAnim == 74) ||
                                    (hitAnim == 0x4b)) {
                                hitAnim = 12;
                            }
                        }
                        if ((sprite.type == 45) && (sprite.params[45] == 20)) {
                            // attackDamage is static, so zeroing it here also gives zero normal
                            // damage to every later target in this sweep, and to later sweeps
                            // until it is reassigned.
                            attackDamage = 0;
                            if ((state != 40) && (!boosted || (state == 30))) {
                                setBoss(sprite);
                                if (state != 30) {
                                    Game.player.setPlayerState(16);
                                }
                                sprite.setState(8);
                                continue;
                            }
                            attackStep = 0;
                            animationAux = null;
                            hitAnim = 12;
                        } else if ((sprite.type == 45) && (sprite.state == 6)
                                && (sprite.animator.getAnimation() == sprite.facing + 76)) {
                            hitAnim = 12;
                        }
                        if (hitAnim == 12) {
                            hitAnim = sprite.chooseAnimation();
                        }
                        setBoss(sprite);
                        // An ultimate-box hit deals a fixed 5, regardless of attackDamage or
                        // inMeteor.
                        if (hasUltimateHit) {
                            sprite.takeHit(5, hitAnim, 0);
                        } else if (!inMeteor) {
                            sprite.takeHit(attackDamage, hitAnim, 0);
                        }
                        // Reached even when inMeteor withheld the damage call, so a withheld hit
                        // still counts toward didHit and the combo. Type 23 targets are handled in
                        // the branch above and never reach this count.
                        hitCount++;
                        didHit = true;
                    }
                }
            }
        }
        if (didHit) {
            actedFlag = true;
            // The combo grows by one less than the number of targets struck: 3 hits in one call
            // add 2, and a single hit adds 0. stats[2] keeps the highest value reached.
            focusY += hitCount - 1;
            if (focusY > Game.statValues[2]) {
                Game.statValues[2] = focusY;
            }
            idleTimer = -1;
        }
        // idleTimer counts down by frameTime, fires the event once when it drops below zero, and
        // is then parked at -1. A value of -1 or exactly 0 never fires, and any hit above parks
        // it.
        if (idleTimer > 0 && (idleTimer -= Game.frameDelta) < 0) {
            Game.playSound(1, 28, false, 4);
            idleTimer = -1;
        }
        return didHit;
    }
    private static int dirX;
    private static int dirY;

    public static Actor lastFoundUnit = null;

    private static int[] deltaX = new int[]{0, 0, -1, 1};
    private static int[] deltaY = new int[]{-1, 1, 0, 0};
    private static int idleTimer;

    static Actor findByUniqueId(final int uniqueID, final int listIdx) {
        // Walks one slot's next chain. listIdx must be 0..6, and the result is null when the id is
        // absent.
        Actor sprite = actorLists[listIdx];
        while (sprite != null) {
            if (sprite.id == uniqueID) {
                return sprite;
            }
            sprite = sprite.next;
        }
        return null;
    }

    static void loadCellSprites(int cellId) {
        // A cell is loaded at most once. cellLoaded is set even when module caching is skipped,
        // which happens on levels 5 and 7 or when the cell has no image.
        if (cellEnabled[cellId] && !cellLoaded[cellId] && Game.isCellAvailable(cellId, Game.currentLevel)) {
            animFrames[cellId] = new Sprite();
            animFrames[cellId].load(Game.loadBytes(cellId), 0);
            if (Game.currentLevel != 5 && Game.currentLevel != 7 ? Game.isNotInSkipList(cellId) : false) {
                // Each set bit of cellMaskA selects a palette, each set bit of
                // cellMaskB an extra module range.
                for (int idxVege = 0; 0 != (cellMaskA[cellId] >> idxVege); ++idxVege) {
                    // The loop stops after the highest set bit: a mask of 0 runs no pass, and
                    // 0b101 visits bits 0 and 2. A negative mask never reaches 0 under >>, so
                    // masks must be non-negative.
                    if (0 == (1 & (cellMaskA[cellId] >> idxVege))) {
                        continue;
                    }

                    switch (cellId) {
                        case 0:
                            animFrames[cellId].cacheModules(idxVege, 0, 703, -1);
                            for (int idxPart = 0; 0 != (cellMaskB[cellId] >> idxPart); ++idxPart) {
                                if (0 == (1 & (cellMaskB[cellId] >> idxPart))) {
                                    continue;
                                }
                                switch (idxPart) {
                                    case 1:
                                        animFrames[cellId].cacheModules(idxVege, 716, 871, -1);
                                        animFrames[cellId].cacheModules(idxVege, 872, 1132, -1);
                                        break;

                                    case 2:
                                        animFrames[cellId].cacheModules(idxVege, 704, 715, -1);
                                        break;

                                    case 3:
                                        animFrames[cellId].cacheModules(idxVege, 872, 1132, -1);
                                        animFrames[cellId].cacheModules(idxVege, 1133, 1158, -1);
                                        break;
                                }
                            }
                            break;

                        case 1:
                            animFrames[cellId].cacheModules(idxVege, 0, 280, -1);
                            for (int idxPart = 0; 0 != (cellMaskB[cellId] >> idxPart); ++idxPart) {
                                if (0 == (1 & (cellMaskB[cellId] >> idxPart))) {
                                    continue;
                                }
                                switch (idxPart) {
                                    case 1:
                                        animFrames[cellId].cacheModules(idxVege, 281, 336, -1);
                                        break;

                                    case 2:
                                        animFrames[cellId].cacheModules(idxVege, 420, 440, -1);
                                        break;

                                    case 3:
                                        animFrames[cellId].cacheModules(idxVege, 420, 451, -1);
                                        break;

                                    case 4:
                                        if ((Game.currentLevel == 3) || (Game.currentLevel == 4) || (Game.currentLevel == 5)) {
                                            animFrames[cellId].cacheModules(idxVege, 337, 347, -1);
                                            animFrames[cellId].cacheModules(idxVege, 348, 373, -1);
                                        }
                                        break;

                                    case 5:
                                        if ((Game.currentLevel == 3) || (Game.currentLevel == 4) || (Game.currentLevel == 5)) {
                                            animFrames[cellId].cacheModules(idxVege, 348, 373, -1);
                                            animFrames[cellId].cacheModules(idxVege, 374, 419, -1);
                                        }
                                        break;
                                }
                            }
                            break;

                        case 2:
                            animFrames[cellId] = Game.loadSprite(cellId, 1, true, true);
                            animFrames[cellId].cacheModules(idxVege, 0, 41, -1);
                            for (int idxPart = 0; 0 != (cellMaskB[cellId] >> idxPart); ++idxPart) {
                                if (0 == (1 & (cellMaskB[cellId] >> idxPart))) {
                                    continue;
                                }
                                switch (idxPart) {
                                    case 0:
                                        if ((Game.currentLevel == 0) || (Game.currentLevel == 1)
                                                || Game.currentLevel == 2 || (Game.currentLevel == 6)) {
                                            animFrames[cellId].cacheModules(idxVege, 42, 184, -1);
                                        }
                                        break;

                                    case 1:
                                        if (Game.currentLevel == 5) {
                                            animFrames[cellId].cacheModules(idxVege, 185, 335, -1);
                                        }
                                        break;

                                    case 2:
                                        if (Game.currentLevel == 7) {
                                            animFrames[cellId].cacheModules(idxVege, 336, 477, -1);
                                        }
                                        break;
                                }
                            }
                            break;

                        default:
                            animFrames[cellId].cacheModules(idxVege, 0, -1, -1);
                            break;
                    }
                }

                animFrames[cellId].freeCacheData();
            }

            cellLoaded[cellId] = true;
        }
    }

    /**
     * Clamps experienceLevel to 1..11 and spends experiencePoints on level gains.
     * experienceLevels[n-1] is the cost of leaving level n, so it needs at least 10 entries and
     * levelHealth needs 11. At level 11 the remainder is kept unspent.
     */
    private static void advanceLevel(boolean z) {
        if (experienceLevel < 1) {
            experienceLevel = 1;
        }
        if (experienceLevel > 11) {
            experienceLevel = 11;
        }
        if (experienceLevel != 11) {
            if (experiencePoints >= experienceLevels[experienceLevel - 1]) {
                // Several levels can be gained in one call. With a curve starting 100, 150 at
                // level 1 and experiencePoints 260, the actor reaches level 2 with 160 left, then
                // level 3 with 10 left.
                while (experiencePoints >= experienceLevels[experienceLevel - 1] && experienceLevel != 11) {
                    experiencePoints -= experienceLevels[experienceLevel - 1];
                    experienceLevel++;
                    // In game mode 12, each level gained resets the cinematic to state 99.
                    if (Game.gameMode == 12) {
                        cinematicState = 99;
                        cinematicCounter = -1;
                    }
                    if (!z) {
                        z = true;
                    }
                }
            } else if (cinematicState == -1) {
                Game.onLevelUp();
            }
            // Passing z as true refreshes health and calls onLevelUp even when no level was
            // gained. Health and max health are both set to the level's value.
            if (z) {
                if (Game.player != null) {
                    Game.player.maxHealth = Game.player.health = levelHealth[experienceLevel - 1];
                }
                Game.onLevelUp();
            }
        }
    }

    // Performs the object movement and collision logic.
    private void move(boolean check_collision) {
        int currentX = posX;
        int currentY = posY;
        // Collisions are only resolved if the starting position was free (or
        // no check was requested).
        boolean startedFree = !(check_collision && !canMoveTo(currentX, currentY));

        // Update position.
        posX += velX * Game.frameDelta >> 10;
        // Both axes scale velocity by frameTime / 1024. velY 2560 with frameTime 40 moves 100
        // units, under half a pixel in 8-bit fixed point. accelX is shifted into fixed point
        // before the same scaling.
        posY += velY * Game.frameDelta >> 10;
        posX += ((accelX << 8) * Game.frameDelta >> 10);

        // Collision handling only applies inside the arena bounds.
        if (check_collision && startedFree && Game.activeZoneId != -1
                && (posX > Game.zoneLeft)
                && (posX < Game.zoneRight)
                && (!canMoveTo(posX, posY) || canHit(posX, posY, false))) {
            // Each axis is tested alone, paired with the other axis's old value. A blocked X step
            // is undone while a free Y step is kept, so the actor slides along obstacles.
            if (!canMoveTo(posX, currentY) || canHit(posX, currentY, false)) {
                posX = currentX;
            }
            if (!canMoveTo(currentX, posY) || canHit(currentX, posY, false)) {
                posY = currentY;
            }
        }
    }

    public static Actor getById(int uniqueID) {
        // Only list slot 3 is searched, and the last result is cached. A miss caches null, so the
        // next call searches again.
        if (lastFoundUnit == null || lastFoundUnit.id != uniqueID) {
            lastFoundUnit = findByUniqueId(uniqueID, 3);
        }
        return lastFoundUnit;
    }

    static Actor findAnyById(int uniqueID) {
        // Slots are searched in order, so the lowest slot wins when an id appears in more than
        // one.
        for (int listIndex = 0; listIndex < 7; ++listIndex) {
            Actor actor = findByUniqueId(uniqueID, listIndex);
            if (actor != null) {
                return actor;
            }
        }
        return null;
    }

    private void setMovement(int direction, int moveType) {
        setDirection(direction);
        setPlayerState(moveType);
        lastDirection = direction;
        queueAction(moveType);
        int speed;
        // Speed is 2560 for move types 7 and 44, 512 for 53, and 1024 otherwise.
        if (moveType != 7 && moveType != 44) {
            if (moveType == 53) {
                speed = 512;
            } else {
                speed = 1024;
            }
        } else {
            speed = 2560;
        }
        // Diagonal movement scales both components by about 1/sqrt(2).
        int diagonalSpeed;
        if (dirY != -1) {
            // Example: 1024 * 71 / 100 = 727 per axis, which keeps the diagonal length near 1024.
            diagonalSpeed = speed * 71 / 100;
            speed = diagonalSpeed;
        } else {
            diagonalSpeed = 0;
        }
        // dirX must be 0..3 to index deltaX and deltaY. A dirY of -1 means there is no second
        // axis.
        speedX = deltaX[dirX] * speed;
        speedY = speed * deltaY[dirX];
        if (dirY != -1) {
            speedX += deltaX[dirY] * diagonalSpeed;
            speedY = diagonalSpeed * deltaY[dirY] + speedY;
        }
    }

    // Verifies if the object may basically move to the specified position, or
    // if it would collide with other elements on the scene.
    private boolean canMoveTo(int newX, int newY) {
        if (criticalEnabled) {
            return true; // passable
        }

        // Frozen type 49 actors, and frozen type 45 actors other than params[45] 17, cannot move
        // anywhere.
        if (frozen && (type == 45 && params[45] != 17 || type == 49)) {
            return false;
        }

        // First check the limits of the level.
        if (newX - 17408 < (Game.activeZoneId == -1 ? Game.levelLeft : Game.zoneLeft)
                || (newX + 17408 > (Game.activeZoneId == -1 ? Game.levelRight : Game.zoneRight) && type == 44)) {
            // 17408 is a 68 px margin in fixed point. The left limit applies to every actor, but
            // the right limit applies only to type 44, because of how && binds. For the main
            // character, behaviorMode 1 records an out-of-bounds stop.
            if (this == Game.player) {
                behaviorMode = 1;
            }
            return false;
        }

        // Verify if the target position is covered by any blocking actor.
        for (Actor otherActor = player; otherActor != null; otherActor = otherActor.nextUnit) {
            if (otherActor.type != 7) {
                continue;
            }

            // Only type 7 actors with flag bit 12 set and params[0] 0 block movement. With
            // params[11] above 0, the linked actor's rect and polygon must both contain the point.
            // Otherwise this blocker's own bounds rect is used.
            if ((otherActor.flags & (1 << 12)) != 0 && otherActor.params[0] == 0) {
                if (otherActor.params[11] > 0) {
                    Actor partner = otherActor.getLinkedActor();
                    if (pointInRect(newX, newY, partner.boundingBox)
                            && isPointInPolygon(newX, newY, partner.shapePoints)) {
                        // behaviorMode 2 and frameDelta record which blocker stopped the main
                        // character.
                        if (this == Game.player) {
                            behaviorMode = 2;
                            frameDelta = otherActor.id;
                            new StringBuffer().append("Dang!!! MC got in col-Poly, m_uniqueID = ").append(
                                    otherActor.id);
                        }
                        return false; // impassable
                    }
                } else {
                    // Check if the point is within the rectangle limits.
                    if (pointInRect(newX, newY, otherActor.bounds)) {
                        if (this == Game.player) {
                            behaviorMode = 2;
                            frameDelta = otherActor.id;
                        }
                        return false; // impassable
                    }
                }
            }
        }

        // Check vertical limits.
        if (newY < 0) {
            // The bottom limit is the map height times 32, in 8-bit fixed point, and it is
            // exclusive. A height of 20 gives 20 * 32 * 256 = 163840.
            return false;
        } else if (newY >= Animator.getLayerHeight(1) << 5 << 8) {
            return false;
        } else if (Game.activeZoneId != -1
                && (type == 44 || type == 45
                || type == 49 || type == 50)) {
            // Inside an arena, types 44, 45, 49 and 50 stay within the arena actor's bounds, with
            // the 68 px margin applied horizontally but not vertically. behaviorMode is set for the
            // main character only. If getById finds no arena actor, no limit applies.
            Actor partner = getById(Game.activeZoneId);
            if (partner != null) {
                if (newX - 17408 < partner.bounds[0]) {
                    if (this == Game.player) behaviorMode = 1; // beyond left
                    return false;
                } else if (newY < partner.bounds[1]) {
                    if (this == Game.player) behaviorMode = 1; // beyond up
                    return false;
                } else if (newX + 17408 > partner.bounds[2]) {
                    if (this == Game.player) behaviorMode = 1; // beyond right
                    return false;
                } else if (newY > partner.bounds[3]) {
                    if (this == Game.player) behaviorMode = 1; // beyond down
                    return false;
                }
            }
        }

        return true;
    }


    static int       energy          = 0;
    /**
     * Indexed by direction: 0 is -Y, 1 is +Y, 2 is -X, 3 is +X. d ^ 1 is the opposite direction
     * and d ^ 2 a perpendicular one.
     */
    private static int[] dirDeltaX   = {
        0, 0, -1, 1
    };
    private static int[] dirDeltaY   = {
        -1, 1, 0, 0
    };
    /**
     * Direction to apply at the end of updateMovement; reset to -1 after each update.
     */
    private static int queuedDirection = 0;
    /**
     * Direction used for sliding sideways when the way ahead is blocked.
     */
    private static int slideDirection = 0;
    /**
     * Input slots filled by queueTurn: aheadTurn holds the direction matching dirX and
     * sideTurn a turn to another direction. Both are -1 when empty.
     */
    private static int aheadTurn     = 0;
    private static int sideTurn      = 0;
    private static boolean forceTurn = false;
    // Key masks checked for each of the four directions
    // State queued until the current one allows a change; -1 when none
    private static int queuedState   = 0;
    private static int heldKey;
    int              group;
    private Actor    owner_i2        = null;
    boolean          enabled         = true;
    public boolean   triggered       = false;

    // Picks the costume id and frame slot for the given index
    private int selectCostume(int index) {
        // Index 0, or any value outside 1-7, gives costume 17 and slot 3. Only type 45 stores the
        // pair in params[45] and params[46]; other types just get the slot back.
        int costume   = 17;
        int frameSlot = 3;

        switch (index) {
        case 1:
            costume   = 18;
            frameSlot = 4;
            break;

        case 2:
            costume   = 19;
            frameSlot = 5;
            break;

        case 3:
            costume   = 20;
            frameSlot = 6;
            break;

        case 4:
            costume   = 21;
            frameSlot = 7;
            break;

        case 5:
            costume   = 22;
            frameSlot = 8;
            break;

        case 6:
            costume   = 23;
            frameSlot = 9;
            break;

        case 7:
            costume   = 25;
            frameSlot = 10;
            break;

        default:
            break;
        }

        if (type == 45) {
            params[45] = costume;
            params[46] = frameSlot;
        }

        return frameSlot;
    }

    private void updateMovement(int idleState, int moveState) {
        int lastSpeedX = speedX;
        int lastSpeedY = speedY;
        // Tile the actor stands on
        int distPosX   = posX + 128 >> 8;
        int distPosY   = posY + 128 >> 8;
        // Both turn slots start empty on each call. queueTurn fills them, and a later call for the
        // same slot overwrites an earlier one.
        aheadTurn      = -1;
        sideTurn       = -1;

        if (!Game.isSlopeTile(distPosX, distPosY)) {
            if (Game.isOpenTile(distPosX, distPosY)) {
                for (int p = 0; p < 4; p++) {
                    if (Game.isKeyPressed(directionMasks[p])) {
                        queueTurn(p);
                    }
                }
            } else if (idleState == 42) {
                if (Game.isKeyPressed(4112)) {
                    queueTurn(2);
                } else if (Game.isKeyPressed(8256)) {
                    queueTurn(3);
                }
            } else {
                for (int p = 0; p < 4; p++) {
                    if (Game.isKeyPressed(directionMasks[p])) {
                        queueTurn(p);
                    }
                }

                // Diagonal keys queue one Y and one X direction. Whichever equals dirX is kept as
                // the held direction; the other becomes the turn.
                if (Game.isKeyPressed(2)) {
                    queueTurn(0);
                    queueTurn(2);
                } else if (Game.isKeyPressed(8)) {
                    queueTurn(0);
                    queueTurn(3);
                } else if (Game.isKeyPressed(128)) {
                    queueTurn(1);
                    queueTurn(2);
                } else if (Game.isKeyPressed(512)) {
                    queueTurn(1);
                    queueTurn(3);
                }
            }
        } else if (Game.isSlopeAscending(distPosX, distPosY)) {
            if (Game.isKeyPressed(directionMasks[0])) {
                queueTurn(0);
            } else if (Game.isKeyPressed(directionMasks[1])) {
                queueTurn(1);
            } else if (Game.isKeyPressed(directionMasks[2])) {
                queueTurn(0);
                queueTurn(2);
            } else if (Game.isKeyPressed(directionMasks[3])) {
                queueTurn(1);
                queueTurn(3);
            }

            if (Game.isKeyPressed(2)) {
                queueTurn(0);
            } else if (Game.isKeyPressed(8)) {
                queueTurn(3);
            } else if (Game.isKeyPressed(128)) {
                queueTurn(2);
            } else if (Game.isKeyPressed(512)) {
                queueTurn(1);
            }
        } else {
            // On this slope the pairing flips: directionMasks[2] adds 1 and directionMasks[3] adds 0.
            if (Game.isKeyPressed(directionMasks[0])) {
                queueTurn(0);
            } else if (Game.isKeyPressed(directionMasks[1])) {
                queueTurn(1);
            } else if (Game.isKeyPressed(directionMasks[2])) {
                queueTurn(1);
                queueTurn(2);
            } else if (Game.isKeyPressed(directionMasks[3])) {
                queueTurn(0);
                queueTurn(3);
            }

            if (Game.isKeyPressed(2)) {
                queueTurn(2);
            } else if (Game.isKeyPressed(8)) {
                queueTurn(0);
            } else if (Game.isKeyPressed(128)) {
                queueTurn(1);
            } else if (Game.isKeyPressed(512)) {
                queueTurn(3);
            }
        }

        // Saved so that a direction change made by queueDirection is remembered in slideDirection as
        // the slide direction.
        int homingStatus = dirX;

        // While holding an arena, input survives only if one slot holds 3 when arena.params[1] is
        // 1, or holds 2 when it is 0. Any other params[1] leaves input alone.
        if (arena != null && (arena.params[1] == 1 && aheadTurn != 3 && sideTurn != 3 || arena.params[1] == 0 && aheadTurn != 2 && sideTurn != 2)) {
            aheadTurn = -1;
            sideTurn = -1;
        }

        if (aheadTurn == -1) {
            if (sideTurn == -1) {
                queueAction(idleState);
            } else {
                dirY = -1;

                if (state == idleState) {
                    setMovement(sideTurn, idleState);
                } else {
                    setMovement(sideTurn, moveState);
                }
            }
        } else {
            // A turn straight back against the direction being kept (d ^ 1, e.g. 2 against 3) is
            // dropped, so it cannot reverse in one step.
            if (sideTurn == (aheadTurn ^ 0x1)) {
                sideTurn = -1;
            }

            if ((dirY = sideTurn) == 2) {
                facing = 0;
            }

            if (dirY == 3) {
                facing = 1;
            }

            setMovement(aheadTurn, moveState);
        }

        if (state == idleState) {
            speedX = 0;
            speedY = 0;
        }

        if (dirX != homingStatus) {
            slideDirection = homingStatus;
        }

        if (dirY != -1) {
            slideDirection = dirY;
        }

        // Slopes rescale vertical speed by n/256 with rounding. For a speedY of 256, 142 gives 142
        // and 270 gives 270.
        if (Game.isSlopeTile(distPosX, distPosY)) {
            if (Game.isTileSet(distPosX, distPosY, 4)) {
                speedY = (speedY * 142 + 128) >> 8;
            } else if (Game.isTileSet(distPosX, distPosY, 5)) {
                speedY = (speedY * 270 + 128) >> 8;
            } else if (Game.isTileSet(distPosX, distPosY, 6)) {
                speedY = (speedY * 120 + 128) >> 8;
            } else {
                speedY = (speedY * 148 + 128) >> 8;
            }
        }

        if (lastSpeedX == speedX && lastSpeedY != speedY) {
        }

        // Critical mode and holding an arena restrict movement to the X axis.
        if (criticalEnabled || arena != null) {
            speedY = 0;
        }

        // Only states 0, 1, 42 and 44 read action and special input, and state 52 handles its own
        // keys. Every other state goes straight to the collision checks below.
        if (state != 0 && state != 1 && state != 42 && state != 44) {
            if (state == 52) {
                // In state 52 the action key leads to state 55. Key 14 or key 6 lets go of the
                // arena: both actors return to state 0 and the link is cleared on both sides.
                if (Game.lastAction != 11 && !Game.isKeyDown(5) && !Game.isKeyDown(11)) {
                    if (Game.lastAction != 14 && !Game.isKeyDown(6)) {
                        return;
                    }

                    Game.lastAction = 0;
                    setPlayerState(0);
                    arena.setPlayerState(0);
                    arena.owner = null;
                    arena       = null;
                    return;
                }

                setPlayerState(55);
                return;
            }
        } else {
            if (Game.lastAction == 11 || Game.isKeyDown(5) || Game.isKeyDown(11)) {
                Game.lastAction = 0;

                // When actionArmed is not yet set, the press only sets it; a later press acts.
                if (!Game.actionArmed) {
                    Game.actionArmed = true;
                } else {
                    Actor targetCost;

                    if (arena == null) {
                        // Picks the closest usable object by squared distance, so no square root
                        // is needed. On a tie the earlier actor in the list wins. Only types 48
                        // and 25 in state 0 and type 49 in state 28 qualify, and only while
                        // heightOffset is at most 0.
                        int testDist = 0;
                        Actor ta     = player;
                        targetCost   = null;

                        // Nearest usable object in reach
                        while (ta != null) {
                            boolean in_table = false;

                            if (ta != null && (ta.type == 48 || ta.type == 25 || ta.type == 49) && !ta.dead && !ta.removed) {
                                if (ta.type == 48 && ta.state == 0 || ta.type == 25 && ta.state == 0 || ta.type == 49 && ta.state == 28) {
                                    if (rectsOverlap(getFrontTiles(), ta.getNearTiles()) && heightOffset <= 0) {
                                        in_table = true;
                                    }
                                }

                                if (in_table) {
                                    int dx2    = posX - ta.posX;
                                    int dy2    = posY - ta.posY;
                                    int dist_2 = dx2 * dx2 + dy2 * dy2;

                                    if (targetCost == null || dist_2 < testDist) {
                                        testDist   = dist_2;
                                        targetCost = ta;
                                    }
                                }

                                ta = ta.nextUnit;
                            } else {
                                ta = ta.nextUnit;
                            }
                        }

                        if (targetCost != null) {
                            switch (targetCost.type) {
                            // Snaps 38400 units (150 << 8) beside the object, on the side the
                            // actor came from, with both facing each other.
                            case 49:
                                if (posX <= targetCost.posX) {
                                    targetCost.facing = 0;
                                    facing            = 1;
                                    posX              = targetCost.posX - 38400;
                                } else {
                                    targetCost.facing = 1;
                                    facing            = 0;
                                    posX              = targetCost.posX + 38400;
                                }

                                posY = targetCost.posY;
                                setPlayerState(58);
                                owner_i2 = targetCost;
                                break;

                            case 25:
                                setPlayerState(51);
                                targetCost.owner = this;
                                arena            = targetCost;

                                // params[11] keeps arena.posX minus the actor's new posX. That is
                                // +30720 when the actor stands on the -X side and -30720 on the +X
                                // side.
                                if (targetCost.params[1] == 1) {
                                    facing           = 1;
                                    posX             = arena.posX - 30720;
                                    arena.params[11] = 30720;
                                } else {
                                    facing           = 0;
                                    posX             = arena.posX + 30720;
                                    arena.params[11] = -30720;
                                }

                                posY = arena.posY + 512;
                                break;

                            case 48:
                                posX = targetCost.posX - 35840;
                                setPlayerState(65);
                                targetCost.setAction(1);
                                targetCost.owner = this;
                                // The child appears 76800 units above the object. With facing 1 it
                                // is shifted 25600 along X; with facing 0 it is not shifted.
                                targetCost.spawnChild(1, targetCost.posX + targetCost.facing * 25600, targetCost.posY - 76800);
                                owner_i2 = targetCost;

                                // Using the object ends a running boost. bossCount is set to
                                // 10000, as on every other path here that clears boosted.
                                if (boosted) {
                                    boosted   = false;
                                    bossCount = 10000;
                                }

                                break;

                            default:
                                break;
                            }
                        }
                    } else {
                        targetCost = null;
                    }

                    // With nothing to use, an attack state follows instead: 24 when findTarget
                    // succeeds and active2 is off, otherwise 43 in side-scrolling stages or 11.
                    if (targetCost == null) {
                        if (findTarget() && !active2) {
                            setPlayerState(24);
                        } else if (Game.sideScrolling) {
                            setPlayerState(43);
                        } else {
                            setPlayerState(11);
                        }
                    }
                }
            } else if (Game.lastAction == 14 && isReady() && !Game.sideScrolling && !active2 || Game.isKeyDown(6) && isReady() && !Game.sideScrolling && !active2) {
                Game.lastAction = 0;

                // Energy must exceed a tenth of maxEnergy by integer division. With a maxEnergy of
                // 100 that means at least 11; with a maxEnergy below 10, any positive energy will
                // do.
                if (energy > maxEnergy / 10) {
                    // Only a full bar can fire the special, which empties it. A partly filled bar,
                    // or a failed check, gives state 30 instead.
                    if (energy < maxEnergy) {
                        setPlayerState(30);
                    } else if (canUpdate() && Game.player.state != 72
                            && (Game.controlMode == 2 && Game.isUnlocked(10) || Game.controlMode == 1 && Game.isUnlocked(11))) {
                        energy = 0;
                        setPlayerState(27);
                    } else {
                        setPlayerState(30);
                    }
                }
            } else if (Game.lastAction == 14 && boosted || Game.isKeyDown(6) && boosted) {
                Game.lastAction = 0;
                boosted      = false;
                bossCount    = 10000;
            }

            // Of the input states, only 1 and 44 go on to move.
            if (state != 1 && state != 44) {
                return;
            }
        }

        int maxDist = 0;

        // Probe distance in 256-unit steps for each state. Any other state gets 0 and probes its
        // own position.
        switch (state) {
        default:
            break;

        case 53:
            maxDist = 2;
            break;

        case 7:
        case 44:
            maxDist = 10;
            break;

        case 1:
            maxDist = 4;
            break;
        }

        // Probe point ahead along dirX. For example, a maxDist of 4 with dirX 3 gives posX + 1024.
        int dist2aheadX  = posX + dirDeltaX[dirX] * (maxDist << 8);
        int dist2aheadY  = posY + dirDeltaY[dirX] * (maxDist << 8);
        boolean canMoveX = canMoveTo(dist2aheadX, dist2aheadY);

        // Already stuck: do not block movement
        if (!canMoveTo(posX, posY)) {
            canMoveX = true;
        }

        boolean canMoveDist1;
        boolean canMoveDist2;

        // With a turn queued, also probe along the turn from the current point, and diagonally
        // from the forward point.
        if (dirY != -1) {
            int dist1aheadX   = posX + dirDeltaX[dirY] * (maxDist << 8);
            int dist1aheadY   = posY + dirDeltaY[dirY] * (maxDist << 8);
            int dist2aheadX2D = dist2aheadX + dirDeltaX[dirY] * (maxDist << 8);
            int dist2aheadY2D = dist2aheadY + dirDeltaY[dirY] * (maxDist << 8);

            canMoveDist1 = canMoveTo(dist1aheadX, dist1aheadY);
            canMoveDist2 = canMoveTo(dist2aheadX2D, dist2aheadY2D);
        } else {
            canMoveDist2 = canMoveX;
            canMoveDist1 = canMoveX;
        }

        // State 53 moves together with the arena, so the arena's position is probed instead. arena
        // must be set while in this state.
        if (state == 53) {
            int arenaAheadX = arena.posX + dirDeltaX[dirX] * (maxDist << 8);
            int arenaAheadY = arena.posY + dirDeltaY[dirX] * (maxDist << 8);
            canMoveDist1    = arena.canMoveTo(arenaAheadX, arenaAheadY);

            if (!arena.canMoveTo(arena.posX, arena.posY)) {
                canMoveDist1 = true;
            }

            if (dirY != -1) {
                int dist1aheadX   = arena.posX + dirDeltaX[dirY] * (maxDist << 8);
                int dist1aheadY   = arena.posY + dirDeltaY[dirY] * (maxDist << 8);
                int dist2aheadX2D = arenaAheadX + dirDeltaX[dirY] * (maxDist << 8);
                int dist2aheadY2D = arenaAheadY + dirDeltaY[dirY] * (maxDist << 8);
                boolean canMoveXarena = arena.canMoveTo(dist1aheadX, dist1aheadY);
                canMoveDist2 = arena.canMoveTo(dist2aheadX2D, dist2aheadY2D);
                canMoveX     = canMoveDist1;
                canMoveDist1 = canMoveXarena;
            } else {
                canMoveX     = canMoveDist1;
                canMoveDist2 = canMoveDist1;
            }
        }

        if (!canMoveX || !canMoveDist1 || !canMoveDist2) {
            // Directions 0 and 1 move on Y, 2 and 3 on X. Only the blocked axis is stopped.
            if (!canMoveX) {
                if (dirX <= 1) {
                    speedY = 0;
                } else {
                    speedX = 0;
                }
            }

            if (dirY != -1) {
                if (dirY <= 1) {
                    speedY = 0;
                } else {
                    speedX = 0;
                }
            }

            // Blocked ahead: try to slide sideways
            if (!canMoveX) {
                // With no usable remembered direction (-1, or the reverse of dirX), slide
                // perpendicular using dirX ^ 2, which pairs 0 with 2 and 1 with 3.
                if (!forceTurn && !Game.sideScrolling && (slideDirection == -1 || slideDirection == (dirX ^ 0x1))) {
                    slideDirection = dirX ^ 0x2;
                }

                // The sidestep is half the probe abs (<< 7 instead of << 8): a maxDist of 4
                // gives 512.
                int sideStepX = dirDeltaX[slideDirection] * maxDist << 7;
                int sideStepY = dirDeltaY[slideDirection] * maxDist << 7;

                if (Game.sideScrolling) {
                    sideStepY = 0;
                }

                // If that side is blocked too, try a random perpendicular direction instead.
                if (!canMoveTo(posX + sideStepX, posY + sideStepY)) {
                    if (dirX != 2 && dirX != 3) {
                        slideDirection = Game.randomInRange(0, 2) + 2;
                    } else {
                        slideDirection = Game.randomInRange(0, 2) + 0;
                    }

                    sideStepX = dirDeltaX[slideDirection] * maxDist << 7;
                    sideStepY = maxDist * dirDeltaY[slideDirection] << 7;
                }

                // The slide replaces speed only when its target is free; otherwise the blocked
                // axis stays at 0.
                if (canMoveTo(posX + sideStepX, posY + sideStepY)) {
                    speedX = sideStepX;
                    speedY = sideStepY;
                }
            }

            // Moving states refresh facing from the sign of speedX, then call setState4 with their
            // own state so the changed speed is taken up.
            if (state == 7 || state == 1 || state == 44 || state == 53) {
                if (speedX > 0) {
                    facing = 1;
                } else if (speedX < 0) {
                    facing = 0;
                }

                setPlayerState(state);
            }
        }

        // The pending direction and pending state hold only for this call; both are reset to -1 at
        // the end.
        if (queuedDirection != -1) {
            setDirection(queuedDirection);
        }

        // With nothing pending, fall back to the idle state passed in.
        if (queuedState == -1) {
            setPlayerState(idleState);
        } else {
            if (moveState == 7 && queuedState == 0) {
                if (Game.isKeyDown(5) || Game.isKeyDown(11)) {
                    if (stateTimer2 <= 0) {
                        setPlayerState(15);
                    } else {
                        setPlayerState(11);
                    }
                } else if (stateTimer2 <= 0) {
                    setPlayerState(8);
                } else {
                    setPlayerState(0);
                }
            } else if (moveState == 44 && queuedState == 42) {
                // Leaving state 44 for 42: released keys allow 42. Held keys switch to 43 only
                // when linkedActor is set; otherwise the state stays.
                if (!Game.isKeyDown(5) && !Game.isKeyDown(11)) {
                    setPlayerState(42);
                } else if (linkedActor != null) {
                    setPlayerState(43);
                }
            } else {
                setPlayerState(queuedState);
            }
        }

        queuedState = -1;
        queuedDirection = -1;

        return;
    }

    /**
     * Starts a walk to X position killY; params[5] is the speed and must not be 0. stateTimer2
     * becomes the travel time, e.g. 2560 units at a params[5] of 1280 gives 2000.
     */
    private void moveTo2(int killY, int nextAnim) {
        params[6]   = killY;
        params[7]   = nextAnim;
        stateTimer2 = (killY - posX) * 1000 / params[5];
        stateTimer2 = Game.abs(stateTimer2);
        facing      = killY >= posX ? 1 : 0;
        enterState(7);

        return;
    }

    /**
     * True for types 45-47 and 49-51; 48 is not included.
     */
    public static boolean isBonusType(int type) {
        boolean is_bonus = false;

        switch (type) {
        case 45:
        case 46:
        case 47:
        case 49:
        case 50:
        case 51:
            is_bonus = true;
            break;

        default:
            break;
        }

        return is_bonus;
    }

    private void applyAnimation(int anim, int flip) {
        // Only one of these overrides applies, checked in this order. The costume tables below
        // then remap its result.
        if (frozen && params[45] == 17) {
            anim = 49;
        } else if (criticalEnabled) {
            if (anim == 2) {
                anim = 85;
            }
        } else if (paused2 && anim == 2) {
            anim = 99;
        }

        // Costume-specific animation substitutions
        if (params[45] == 21) {
            switch (anim) {
            case 1:
                anim = 107;
                break;

            case 2:
                anim = 111;
                break;
            }
        }

        if (params[45] == 23) {
            switch (anim) {
            case 1:
                anim = 107;
                break;

            case 2:
                anim = 111;
                break;

            case 3:
                anim = 115;
                break;

            case 5:
                anim = 112;
                break;

            case 6:
                anim = 113;
                break;

            case 7:
                anim = 114;
                break;
            }
        }

        if (params[45] == 20) {
            switch (anim) {
            case 1:
                anim = 38;
                break;

            case 2:
                anim = 39;
                break;

            case 19:
                anim = 40;
                break;

            case 5:
                anim = 43;
                break;

            case 6:
                anim = 44;
                break;

            case 7:
                anim = 45;
                break;

            case 97:
                anim = 106;
                break;

            case 10:
                anim = 42;
                break;
            }
        }

        if (params[45] == 19) {
            switch (anim) {
            case 5:
                anim = 43;
                break;

            case 6:
                anim = 44;
                break;

            case 7:
                anim = 45;
                break;

            case 97:
                anim = 106;
                break;
            }
        }

        if (params[45] == 22) {
            switch (anim) {
            case 1:
                anim = 0;
                break;

            case 2:
                anim = 2;
                break;

            case 3:
                anim = 8;
                break;

            case 5:
                anim = 4;
                break;

            case 6:
                anim = 5;
                break;

            case 7:
                anim = 6;
                break;
            }
        }

        if (anim != 74 && anim != 76 && anim != 77 && anim != 75) {
            animating2 = false;
        } else {
            animating2 = false;
        }

        if (animating2) {
            if (lastAnim != anim) {
                animFrame = 0;
                animCount = 0;
            }

            lastAnim = anim;
        }

        new StringBuffer().append("anim:").append(anim);
        playAnimation(anim, flip);

        return;
    }

    /**
     * Health and energy are capped at their maximum, but stats[4] is not. Unknown reward types do
     * nothing.
     */
    private static void applyReward(int rewardType, int rewardAmount) {
        switch (rewardType) {
        default:
            break;

        case 0:
            Game.player.health += rewardAmount;

            if (Game.player.health > Game.player.maxHealth) {
                Game.player.health = Game.player.maxHealth;
            }

            Game.playSound(1, 15, false, 4);
            Game.updateHud(1);
            break;

        case 1:
            Game.statValues[4] += rewardAmount;
            Game.playSound(1, 16, false, 4);
            Game.updateHud(0);
            break;

        case 2:
            energy += rewardAmount;

            if (energy > maxEnergy) {
                energy = maxEnergy;
            }

            break;

        case 3:
            awardPoints(null, rewardAmount);
            Game.updateHud(10);
            break;
        }

        return;
    }

    private void queueAction(int action) {
        // Idle states 0 and 42 take the action at once; any other state keeps it pending in
        // queuedState.
        if (state == 0 || state == 42) {
            setPlayerState(action);
            queuedState = -1;
        } else {
            queuedState = action;
        }

        return;
    }

    public static void startEvent(int orderID) {
        // Pausing, and ending a boost, happen even when no actor has this id.
        paused2 = true;

        if ((currentEvent = findAnyById(orderID)) != null) {
            Actor current = currentEvent;
            int[] m       = new int[11];

            if (Game.stageType == 5) {
                // Only stage types 5 and 7 set m[5]; elsewhere it stays 0.
                m[5] = 7;
                m[6] = 0;
            } else if (Game.stageType == 7) {
                m[5] = 22;
                m[6] = 0;
            }

            m[0]                       = 21;
            // m[2] and m[3] hold the hero's position rounded with (x + 128) >> 8.
            m[2]                       = Game.player.posX + 128 >> 8;
            m[3]                       = Game.player.posY + 128 >> 8;
            m[1]                       = -21212;
            m[8]                       = 10;
            m[7]                       = 1;
            m[9]                       = 20000;
            m[10]                      = 4;
            current.chainActor         = createFromParams(m);
            current.chainActor.reset();
            // Marked dead but not removed.
            current.chainActor.dead    = true;
            current.chainActor.removed = false;
            current.baseSpeed          = current.params[0];
            current.baseFrame          = current.params[3];
        }

        if (boosted) {
            boosted   = false;
            bossCount = 10000;
        }

        return;
    }

    public static void stopEvent(int orderID) {
        // Unpausing always happens; unlinking happens only when the id matches currentEvent.
        paused2 = false;

        if (currentEvent != null && currentEvent.id == orderID) {
            currentEvent.unlink();
        }

        return;
    }

    public static void startEffect(int orderID) {
        // criticalEnabled is set even if no actor matches, which leaves focusTarget null.
        focusTarget     = findAnyById(orderID);
        criticalEnabled = true;

        return;
    }

    private void setDirection(int newDir) {
        dirX = newDir;

        // Only horizontal directions change facing: 3 gives 1 and 2 gives 0. Directions 0 and 1
        // keep the current facing.
        if (newDir == 3) {
            facing = 1;
        }

        if (dirX == 2) {
            facing = 0;
        }

        return;
    }

    /**
     * Counts a positive timer down by frameDelta, clamped at 0: 30 with a delta of 50 becomes 0.
     * Zero or negative timers come back unchanged.
     */
    private static int reduceByDelay(int timer) {
        if (timer > 0) {
            timer -= Game.frameDelta;

            if (timer <= 0) {
                timer = 0;
            }
        }

        return timer;
    }

    private void setState5(int newState) {
        // Unlisted states use anim 0, and listed ones without their own anim keep 3. States 0 and
        // 3 pass -1 instead of 1 as the second argument.
        int anim      = 3;
        state         = newState;
        boolean allow = true;

        switch (state) {
        case 0:
            findNearestTarget();

            anim  = 2;
            allow = false;
            break;

        case 1:
            if (mode == 1) {
                anim       = Game.randomInRange(3, 6);
                isTutorial = true;
            }

            break;

        case 3:
            anim  = 2;
            allow = false;
            break;

        case 6:
            if (mode == 1) {
                anim = 7;
            } else {
                anim = 4;
            }

            break;

        case 5:
            anim = 1;
            break;

        case 4:
            anim = 6;
            break;

        case 2:
            // Needs anchor set; places the actor 9472 units (37 << 8) toward -X and 256 toward +Y
            // of it.
            posX = anchor.posX - 9472;
            posY = anchor.posY + 256;

            Game.playSound(1, 28, false, 4);

            anim = 6;
            break;

        default:
            anim = 0;
            break;
        }

        playAnimation(anim, allow ? 1 : -1);

        return;
    }

    /**
     * A direction equal to dirX goes to aheadTurn (keep going); any other goes to sideTurn
     * (turn).
     */
    private static void queueTurn(int turn) {
        if (turn == dirX) {
            aheadTurn = turn;
        } else {
            sideTurn = turn;
        }

        return;
    }

    /**
     * Unlocks are checked first. heldDirection 3 with facing 1, or 5 with facing 0, needs unlock
     * 2; the mirrored pairs need 6; direction 7 or anim 2 needs 4; direction 1 or anim 1 needs 8.
     * Only states 11-13 can chain. Anim 5 always may; other anims need a live type-45 actor inside
     * a probe box sized by anim and facing.
     */
    private boolean canMoveInto(int anim) {
        int dist = 4;
        boolean allow;

        if (active2) {
            allow = false;
        } else if ((facing == 1 && Game.choiceIndex == 3 || facing == 0 && Game.choiceIndex == 5) && !Game.isUnlocked(2)
                || (facing == 1 && anim == 3 || facing == 0 && anim == 4) && !Game.isUnlocked(2)) {
            allow = false;
        } else if ((facing == 1 && Game.choiceIndex == 5 || facing == 0 && Game.choiceIndex == 3) && !Game.isUnlocked(6)
                || (facing == 1 && anim == 4 || facing == 0 && anim == 3) && !Game.isUnlocked(6)) {
            allow = false;
        } else if (Game.choiceIndex == 7 && !Game.isUnlocked(4) || anim == 2 && !Game.isUnlocked(4)) {
            allow = false;
        } else if (Game.choiceIndex == 1 && !Game.isUnlocked(8) || anim == 1 && !Game.isUnlocked(8)) {
            allow = false;
        } else if (frozen) {
            allow = false;
        } else if (criticalEnabled) {
            allow = false;
        } else if (paused2) {
            allow = false;
        } else if (state == 11 || state == 12 || state == 13) {
            if (anim == 5) {
                allow = true;
            } else {
                // Probe area size depends on the requested move and facing
                if (anim == 1) {
                    dist = 3;
                } else if (anim != 2) {
                    if (anim == 3) {
                        if (facing != 0) {
                            dist = 5;
                        } else {
                            dist = 6;
                        }
                    } else if (anim != 4) {
                        dist = 3;
                    } else if (facing == 0) {
                        dist = 5;
                    } else {
                        dist = 6;
                    }
                }

                int[] bounds = computeBounds(posX + 128 >> 8, posY + 128 >> 8, dist, 2, 0);

                if (isPositiveBox(bounds)) {
                    Actor p_actor = player;

                    while (p_actor != null) {
                        if (p_actor.type == 45 && p_actor.health > 0 && !p_actor.dead && !p_actor.removed) {
                            if (rectsOverlap(bounds, p_actor.getFrontTiles())) {
                                return true;
                            }

                            p_actor = p_actor.nextUnit;
                        } else {
                            p_actor = p_actor.nextUnit;
                        }
                    }
                }

                allow = false;
            }
        } else {
            allow = false;
        }

        return allow;
    }

    /*
 * Game object whose behaviour is driven by integer state codes. params is indexed per actor kind;
 * params[4] and params[45] pick the per-kind animation and behaviour variants below.
 */
    private boolean isEnraged;
    private int isInRange = -1;
    private static int[] spawnTable;

    static boolean anyChanged;
    private static boolean isAlive;

    /**
     * Maps a state code to an animation for this actor's kind (params[4]) and sprite set
     * (spriteIndex). A combination with no match leaves animIdx at -1, so the state still changes
     * but the current animation keeps playing.
     */
    final void enterState(int newState) {
        // doAnim selects the looping form of the animation
        boolean doAnim = false;
        int animIdx = -1;
        switch (newState) {
            case 0:
                switch (params[4]) {
                    case 3:
                    case 4:
                        switch (spriteIndex) {
                            case 0:
                                animIdx = 1;
                                break;

                            case 5:
                                // Sprite set 5 has separate animations for kind 3 and kind 4: kind
                                // 3 gets 5 and kind 4 gets 24.
                                animIdx = params[4] != 3 ? 24 : 5;
                                break;
                        }
                        break;

                    case 1:
                        animIdx = 1;
                        break;

                    case 2:
                        animIdx = 38;
                        break;

                    case 8:
                        // Kind 8 turns toward the hero when entering idle: facing becomes 0 when
                        // the hero is to the left.
                        if (Game.player.posX < posX) {
                            facing = 0;
                        } else {
                            facing = 1;
                        }
                        animIdx = 1;
                        break;
                }
                break;

            case 1:
                switch (spriteIndex) {
                    case 0:
                        animIdx = 1;
                        break;

                    case 5:
                        animIdx = params[4] != 3 ? 24 : 5;
                        break;
                }
                break;

            case 2:
                switch (spriteIndex) {
                    case 0:
                        animIdx = 1;
                        break;

                    case 5:
                        animIdx = params[4] != 3 ? 24 : 5;
                        break;
                }
                break;

            case 3:
                switch (spriteIndex) {
                    case 0:
                        animIdx = 124;
                        break;

                    case 5:
                        animIdx = params[4] != 3 ? 27 : 8;
                        break;
                }
                doAnim = true;
                break;

            case 5:
                switch (params[4]) {
                    case 1:
                        animIdx = 125;
                        break;

                    case 2:
                        animIdx = 72;
                        break;

                    case 8:
                        animIdx = 122;
                        break;
                }
                doAnim = true;
                break;

            case 6:
                switch (params[4]) {
                    case 1:
                        animIdx = 124;
                        break;

                    case 2:
                        animIdx = 70;
                        break;

                    case 8:
                        animIdx = 123;
                        break;
                }
                doAnim = true;
                break;

            case 7:
                switch (params[4]) {
                    case 3:
                    case 8:
                    case 4:
                        switch (spriteIndex) {
                            case 0:
                                animIdx = 4;
                                break;

                            case 5:
                                animIdx = params[4] != 3 ? 23 : 4;
                                break;
                        }
                        break;
                }
                break;

            case 8:
                // Breaks the rider link from both sides before dying. The former owner returns to
                // state 0 and no longer points back at this actor.
                if (owner2 != null) {
                    owner2.setState(0);
                    owner2.mount = null;
                    owner2 = null;
                }
                switch (params[4]) {
                    case 1:
                        animIdx = 21;
                        break;

                    case 3:
                    case 4:
                        Game.playActorSound(this, 10);
                        animIdx = 10;
                        break;

                    case 7:
                        Game.playActorSound(this, 4);
                        animIdx = 4;
                        break;

                    case 8:
                        if (Game.feedbackEnabled) {
                            Game.giveFeedback(Game.feedbackType, false);
                        }
                        animIdx = 21;
                        break;
                }
                doAnim = true;
                break;

            case 9:
                switch (params[4]) {
                    case 1:
                        animIdx = 4;
                        break;

                    case 2:
                        animIdx = 19;
                        break;
                }
                break;

            case 10:
                switch (params[4]) {
                    case 3:
                    case 4:
                        animIdx = 9;
                        break;
                }
                break;

            case 11:
                switch (params[4]) {
                    case 8:
                    case 1:
                        animIdx = 23;
                        break;

                    case 3:
                    case 4:
                        animIdx = 5;
                        break;
                }
                doAnim = true;
                break;

            case 12:
                switch (params[4]) {
                    case 8:
                        animIdx = 5;
                        break;
                }
                doAnim = true;
                break;

            case 13:
                switch (params[4]) {
                    case 8:
                        animIdx = 55;
                        break;
                }
                doAnim = true;
                break;

            default:
                break;
        }
        // state is set before moveTo, so anything moveTo reads already sees the new state.
        state = newState;
        if (animIdx != -1) {
            // Passes 1 when doAnim is set and -1 otherwise.
            playAnimation(animIdx, doAnim == false ? -1 : 1);
        }
    }

    /**
     * Central state switch. state is assigned only at the end, so every this.state check inside
     * the switch reads the previous state. animating2 is cleared on every entry, and only state 40
     * sets it again.
     */
    public final void setState(int newState) {
        if (params[45] == 20)
        new StringBuffer().append("Sheild EnemyState==").append(newState).append("  ").append(id);
        new StringBuffer().append("EnemyState==").append(newState).append("  ").append(id);
        animating2 = false;
        switch (newState) {

        case 14:
            animating3 = true;
            setAnimation(97);
            break;

        case 5:
            applyStateAnimation();
            break;

        case 30:
            animating3 = true;
            if (params[45] == 25) {
                setAnimation(7);
            } else {
                setAnimation(3);
            }
            break;

        case 43:
            animating3 = true;
            setAnimation(5);
            break;

        case 44:
            animating3 = true;
            setAnimation(63);
            break;

        case 9:
            if (params[45] == 22 || params[45] == 25) {
                applyAnimation(29, -1);
            } else {
                applyAnimation(21, -1);
            }
            break;

        case 22:
            if (health <= 0) {
                Game.setCamera(3, 10);
            }
            removed = false;
            // Only the kind-20 actor holding the camera lock releases it; other kinds leave the
            // camera untouched.
            if (params[45] == 20 && hasCameraLock) {
                Game.cameraTargetId = -1;
                Game.cameraLockTimer = 0;
                Game.cameraLocked2 = false;
                hasCameraLock = false;
            }
            // Half the time this is 0; otherwise it is 10240 or -10240, each with a quarter
            // chance.
            params[72] = Game.randomInRange(0, 99) < 50 ? 0
                    : (Game.randomInRange(0, 99) < 50 ? 10240 : -10240);
            if (params[45] == 17 && frozen) {
                setAnimation(56);
            }
            if (paused2) {
                sendAlert();
            } else {
                sendEvent(0);
            }
            break;

        case 3:
            animating3 = false;
            setAnimation(19);
            // Four times the base speed in params[29], e.g. 256 becomes 1024.
            velX = (params[29] << 2);
            break;

        case 6:
            mount = null;
            removed = false;
            break;

        case 0:
            animating3 = false;
            applyStateAnimation();
            clearCounter();
            break;

        case 11:
            pickSpawnPosition();
            applyAnimation(2, -1);
            stateTimer2 = 3000;
            break;

        case 25:
            // These previous states already sent their own event or started a fade when entered.
            // Skipping them keeps a death from signalling twice.
            if (this.state != 22 && this.state != 23 && this.state != 35
                    && this.state != 40 && this.state != 19 && this.state != 24) {

                sendEvent(0);
            }
            // Health is forced to 0 even when death comes from a scripted state rather than from
            // damage.
            health = 0;
            // A kill is credited only on the first entry; entering 25 again from 25 awards
            // nothing.
            if (Game.player != null && this.state != 25) {
                awardPoints(this, cooldown);
            }
            // Each death lowers the active zone's live count and the spawning group's child count
            // by one, also on the first entry only.
            if (this.state != 25) {
                Actor actor = getById(Game.activeZoneId);
                if (actor != null) {
                    actor.activeCount--;
                }
                releaseMounts();
                actor = findAnyById(groupId);
                if (actor != null) {
                    actor.childCount2--;
                }
            }
            animating3 = true;
            // While animation 13, 117 or 109 is playing, no death animation is chosen and
            // isEnraged is set instead.
            if (animator.getAnimation() == 13 || animator.getAnimation() == 117 || animator.getAnimation() == 109) {
                isEnraged = true;
            } else {
                if (criticalEnabled) {
                    dead = true;
                } else if (paused2) {
                    dead = true;
                } else if (Game.player.state == 33) {
                    if (params[45] == 25)
                        setAnimation(39);
                    else if (params[45] == 22) {
                        setAnimation(31);
                    } else {
                        setAnimation(26);
                    }
                } else if (this.state == 40) {
                    if (params[45] == 22) {
                        setAnimation(44);
                    } else if (params[45] != 25) {
                        setAnimation(16);
                    }
                } else if (params[45] == 25) {
                    setAnimation(39);
                } else if (params[45] == 22) {
                    setAnimation(31);
                } else if (animator.getAnimation() == 14) {
                    setAnimation(16);
                } else {
                    setAnimation(110);
                }
            }
            // Every branch above starts deathTimer2 at 1500.
            deathTimer2 = 1500;
            break;

        case 28:
            animating3 = true;
            setAnimation(21);
            break;

        case 12:
            animating3 = true;
            if (posX > Game.player.posX) {
                // Pushes the actor away from the hero: the value is positive when the actor stands
                // to the hero's right.
                velX = 15360;
            } else {
                velX = -15360;
            }
            setAnimation(82);
            break;

        case 13:
            animating3 = true;
            setAnimation(83);
            break;

        case 10:
            setAnimation(56);
            break;

        case 42:
            animating3 = true;
            setAnimation(10);
            break;

        case 46:
            animating3 = true;
            setAnimation(10);
            break;

        case 45:
            stateTimer2 = 3000;
            animating3 = false;
            setAnimation(1);
            break;

        case 15:
            animating3 = true;
            // Spends one attack charge and makes the actor invulnerable. In this class only state
            // 16 clears invulnerable, so 15 has to be followed by 16 or the flag stays set.
            attackKind--;
            counterO = 0;
            invulnerable = true;
            setAnimation(104);
            break;

        case 16:
            invulnerable = false;
            animating3 = true;
            if (posX - Game.player.posX > 0) {
                facing = 0;
            } else {
                facing = 1;
            }
            setAnimation(105);
            break;

        case 31:
            animating3 = true;
            setAnimation(9);
            break;

        case 17:
            animating3 = true;
            if (posX > Game.player.posX) {
                facing = 0;
            } else {
                facing = 1;
            }
            if (Game.randomInRange(0, 2) == 0 && params[45] == 17) {
                setAnimation(63);
            } else if (params[45] == 25) {
                setAnimation(38);
            } else {
                setAnimation(91);
            }
            break;

        case 23:
            sendEvent(0);
            break;

        case 50:
            if (params[45] == 22) {
                animating3 = true;
                setAnimation(19);
            }
            break;

        case 51:
            if (params[45] == 22) {
                animating3 = true;
                setAnimation(20);
            }
            break;

        case 8:
            animating3 = true;
            setAnimation(41);
            break;

        case 27:
            applyAnimation(2, -1);
            break;

        case 37:
            if (params[45] == 25) {
                animating3 = true;
                setAnimation(40);
            }
            break;

        case 29:
            if (params[45] == 23) {
                applyAnimation(2, -1);
            } else {
                setAnimation(19);
            }
            break;

        case 4:
            applyAnimation(2, -1);
            break;

        case 34:
            animating3 = true;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(12);
            } else {
                setAnimation(10);
            }
            break;

        case 2:
            if (params[45] == 17 && frozen) {
                setAnimation(47);
            } else if (criticalEnabled) {
                setAnimation(85);
            } else if (paused2) {
                setAnimation(99);
            } else {
                setAnimation(19);
            }
            break;

        case 32:
            resetMotion();
            animating3 = true;
            comboStep = 0;
            comboCount2 = 0;
            if (type == 45 && params[45] == 18) {
                comboCount2 = Game.randomInRange(0, 99) < 50 ? 1 : 2;
            }
            if (params[45] == 18) {
                setAnimation(8);
            }
            break;

        case 41:
            animating3 = true;
            if (Game.player.posX - posX < 0) {
                facing = 0;
            } else {
                facing = 1;
            }
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(11);
            } else {
                setAnimation(98);
            }
            break;

        case 33:
            stateTimer2 = 5000;
            break;

        case 19:
            setAnimation(92);
            sendAlert();
            break;

        case 26:
            if (frozen) {
                animating3 = true;
                setAnimation(52);
                stateTimer2 = 2000;
            } else if (criticalEnabled) {
                animating3 = true;
                setAnimation(86);
                stateTimer2 = 2000;
            } else if (paused2) {
                animating3 = true;
                setAnimation(100);
                stateTimer2 = 2000;
            } else {
                stateTimer2 = 2000;
            }
            break;

        case 24:
            animating3 = true;
            setAnimation(88);
            sendEvent(0);
            break;

        case 47:
            animating3 = true;
            setAnimation(98);
            break;

        case 48:
            animating3 = false;
            applyStateAnimation();
            mount = null;
            attackStep = 2000;
            break;

        case 39:
            animating3 = true;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(27);
            } else {
                setAnimation(95);
            }
            break;

        case 38:
            setBoss(this);
            // Faces the hero: 0 when standing to the hero's right.
            facing = posX > Game.player.posX ? 0 : 1;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(26);
            } else {
                setAnimation(94);
            }
            // lastStunTime is static, so it holds the posY of whichever actor was stunned most
            // recently.
            lastStunTime = posY;
            break;

        case 18:
            animating3 = false;
            if (params[45] == 22 || params[45] == 25) {
                applyAnimation(2, -1);
            } else {
                applyAnimation(19, -1);
            }
            // Twice the base speed in the facing direction. For example, params[29] of 256 gives
            // 512 facing right and -512 facing left.
            velX = facing == 1 ? params[29] << 1 : -(params[29] << 1);
            stateTimer2 = 1500;
            break;

        case 20:
            animating3 = true;
            setAnimation(18);
            break;

        case 21:
            animating3 = true;
            setAnimation(15);
            break;

        case 35:
            setAnimation(25);
            avoidOthers();
            sendEvent(0);
            break;

        case 7:
            if (Game.randomInRange(0, 99) < 50) {
                params[72] = 0;
            } else {
                params[72] = Game.randomInRange(0, 99) < 50 ? 10240 : -10240;
            }
            break;

        case 49:
            animating3 = true;
            setAnimation(37);
            Game.queueDraw(1, 37, false);
            break;

        case 40:
            stateTimer2 = 500;
            animating3 = true;
            animating2 = true;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(28);
            } else {
                setAnimation(116);
            }
            if (params[2] == 5) {
                // Kind 5 (params[2]) sends event 16; every other kind sends 26.
                sendEvent(16);
                break;
            }
            sendEvent(26);
            break;
        }
        // Sounds are played after the animation switch, so a state's sound starts together with
        // its new animation.
        switch (newState) {
        case 14:
            Game.queueDraw(1, 29, false);
            break;
        }
        // Assigned last; see the note at the top of this method.
        state = newState;
    }

    /**
     * A second call does nothing because animator is cleared.
     */
    public final void release() {
        if (animator != null) {
            animator.reset();
            animator = null;
        }
    }

    /**
     * Bit 0 of flags gives the facing, with the mapping inverted when isInState() holds. The
     * hero's facing is mirrored into Game.heroFacing, and the low four flag bits go to the
     * animator as flip flags.
     */
    public final void updateFacing() {
        if (isInState()) {
            facing = (flags & 1) != 0 ? 1 : 0;
        } else {
            facing = (flags & 1) != 0 ? 0 : 1;
        }
        if (this == Game.player) {
            Game.heroFacing = Game.player.facing;
        }
        if (animator != null) {
            animator.flags = flags & 0xf;
        }
    }

    /**
     * Poses for scripted actors read their animation ids from params. Pose 0 uses params[0]; 1 and
     * 2 use params[5]; 3 picks params[7] or params[6] by facing; 4 uses params[8] and 5 uses
     * params[9]. This calls animator.play directly, so animator must be set.
     */
    final void setPose(int actionType) {
        boolean doAnim = true;
        int animIdx = -1;
        switch (actionType) {
            case 0:
                if (params[1] == 1) {
                    facing = 1;
                } else {
                    facing = 0;
                }
                animIdx = params[0];
                doAnim = false;
                break;

            case 1:
                if (params[1] == 1) {
                    facing = 1;
                } else {
                    facing = 0;
                }
                animIdx = params[5];
                doAnim = false;
                break;

            case 2:

                // params[1] == 1 means face right, and the speeds in params[12] and params[13]
                // take the matching sign.
                if (params[1] == 1) {
                    facing = 1;
                    params[12] = 12800;
                    params[13] = 102400;
                } else {
                    facing = 0;
                    params[12] = -12800;
                    params[13] = -102400;
                }

                animIdx = params[5];
                stateTimer2 = 750;
                doAnim = false;
                break;

            case 3:
                if (facing == 1) {
                    animIdx = params[7];
                } else {
                    animIdx = params[6];
                }
                break;

            case 4:
                animIdx = params[8];
                break;

            case 5:
                animIdx = params[9];
                doAnim = false;
                break;

            default:
                doAnim = false;
                break;
        }
        state = actionType;
        if (animIdx != -1) {
            animator.setAnimation(animIdx, doAnim == false ? -1 : 1);
        }
    }

    /**
     * Clears accelX and both velocities first. Only actions 12 and 13 leave any acceleration
     * (baseDelay), and every other action starts from rest.
     */
    final void applyAction(int actionType) {
        boolean doAnim = true;
        int animIdx = -1;
        accelX = 0;
        velX = 0;
        velY = 0;
        switch (actionType) {
            case 0:
                animIdx = 0;
                doAnim = false;
                break;

            case 1:
                animIdx = 2;
                doAnim = false;
                break;

            case 2:
            case 3:
                animIdx = 36;
                break;

            case 4:
                animIdx = 19;
                break;

            case 5:
                animIdx = 31;
                break;

            case 6:
                animIdx = 4;
                break;

            case 7:
                animIdx = 5;
                break;

            case 8:
                animIdx = 6;
                break;

            case 9:
                animIdx = 8;
                break;

            case 10:
                animIdx = 21;
                break;

            case 11:
                animIdx = 22;
                break;

            case 12:
                animIdx = 12;
                accelX = baseDelay;
                break;

            case 13:
                animIdx = 13;
                accelX = baseDelay;
                break;

            case 14:
                animIdx = 19;
                break;

            case 15:
                animIdx = 25;
                // params[10] records which of the two variants was entered: 1 or 2.
                params[10] = 1;
                doAnim = false;
                break;

            case 16:
                animIdx = 29;
                params[10] = 2;
                doAnim = false;
                break;

            case 17:
                animIdx = 32;
                break;

            case 18:
                animIdx = 42;
                break;

            case 19:
                animIdx = 41;
                break;

            default:
                doAnim = false;
                break;
        }
        state = actionType;
        if (animIdx != -1) {
            playAnimation(animIdx, doAnim == false ? -1 : 1);
        }
    }

    /**
     * Applies an attack from this actor to the hero. Nothing happens while paused, while the hero
     * is in state 4 or 54, or while hero.dropCount is positive. When active2 is set, the hit never
     * knocks the hero down.
     */
    final void takeHit(int damage, int knockback, int lifeSteal, boolean stunnable) {
        if (active2) stunnable = false;
        if (!paused) {
            if (!(Game.player.state == 4 || Game.player.state == 54 || Game.player.dropCount > 0)) {
                // A hero in state 15 skips the damage block entirely. The default branch falls
                // through into the shared break, which only ends the switch.
                switch (Game.player.state) {
                default:
                    // The hero is hurt only by positive damage, outside states 2, 9, 10, 34, 35
                    // and 40, and never in states 27 to 29. States 13 and 14 protect the hero only
                    // when active2 is set. The one exception is a type-49 actor with params[0] of
                    // 5, which also hits a hero in state 40, even with zero damage.
                    if (Game.player.state != 27 && Game.player.state != 28 && Game.player.state != 29
                            && (!active2 || (Game.player.state != 13 && Game.player.state != 14))
                            && ((Game.player.state != 2 && Game.player.state != 40 && damage > 0
                            && Game.player.state != 9 && Game.player.state != 10 && Game.player.state != 34
                            && Game.player.state != 35)
                            || (Game.player.state == 40 && type == 49 && params[0] == 5))) {

                        new StringBuffer().append("Hurt in state ").append(Game.player.state);
                        // Grace window: a hit of 100 or less while attackTimer is still running
                        // deals nothing. For example, 80 becomes 0, but 150 lands in full. Every
                        // hit, absorbed or not, rearms the window to 500.
                        if (attackTimer > 0 && damage <= 100) {
                            damage = 0;
                        }
                        attackTimer = 500;
                        if (Game.player.state == 2) {
                            spawnClone();
                        } else {
                            Game.player.spawnClone();
                        }
                        Game.player.accelX = knockback;
                        Game.player.accel += 0;
                        Game.player.health -= damage;
                        Game.damageTaken += damage;
                        if (Game.feedbackEnabled) {
                            Game.giveFeedback(0, false);
                        }
                        // On a lethal hit, health is clamped at 0 and the hero turns toward the
                        // attacker. The break then skips the knockdown, hurt state and hurt sound
                        // below.
                        if (Game.player.health <= 0) {
                            Game.player.health = 0;
                            deathTimer = 1;
                            if (aborted || paused2) {
                                deathTimer = 1;
                            }
                            if (posX < Game.player.posX) {
                                Game.player.facing = 0;
                            } else {
                                Game.player.facing = 1;
                            }
                            if (Game.useAltDeath) {
                                Game.player.setPlayerState(46);
                            } else {
                                Game.player.setPlayerState(2);

                            }
                            break;
                        }
                        // A knockdown happens only when no grab is in progress. The hero faces the
                        // attacker and is pushed away from it by 100, which replaces the knockback
                        // set above.
                        if (stunnable && arena == null) {
                            if (posX < Game.player.posX) {
                                Game.player.facing = 0;
                                Game.player.accelX = 100;
                            } else {
                                Game.player.facing = 1;
                                Game.player.accelX = -100;
                            }
                            Game.player.setPlayerState(9);
                            Game.setCamera(3, 10);
                        } else if (Game.player.owner2 != null && Game.player.owner2.type == 48) {
                            switch (Game.player.state) {
                                case 65:
                                case 66:
                                case 71:
                                    Game.player.setPlayerState(67);
                                    break;

                                case 68:
                                case 69:
                                    Game.player.setPlayerState(70);
                                    break;
                            }
                        } else if (arena != null) {
                            // A hit while grabbed frees the hero. The grab ends, the grabbing
                            // actor returns to pose 0, and arena is cleared so the next hit is
                            // handled normally.
                            Game.player.setPlayerState(4);
                            Game.releaseGrab();
                            arena.setPose(0);
                            arena.owner = null;
                            arena = null;
                        } else if (type == 49 && (state == 8 || state == 20)) {
                            Game.player.setPlayerState(3);
                        } else if (state != 39 && Game.player.state != 33
                                && (Game.player.owner2 == null || Game.player.owner2.type != 48)) {
                            Game.player.setPlayerState(4);
                        }
                        Game.hurtState = 2;
                        Game.queueDraw(1, 3, false);
                    }
                case 4:
                case 54:
                case 15:
                    break;
                }
            }
        }
    }

    /**
     * Makes actor the active battle zone: copies its camera limits and bounds into Game and resets
     * the zone's spawn bookkeeping. Returns false only for null.
     */
    final boolean activateZone(Actor actor) {
        if (actor == null) {
            return false;
        }

        // params[4] sizes the spawn table. The values -1 and 65535 clear isAlive.
        spawnTableSize = actor.params[4];
        if (spawnTableSize == -1 || spawnTableSize == 65535) {
            isAlive = false;
        } else {
            isAlive = true;
        }
        spawnSlotCount = spawnTableSize;
        spawnTable = new int[Math.max(spawnTableSize, 0)];
        Game.activeZoneId = actor.id;
        anyChanged = false;
        isGameOver = true;
        isLocked = false;
        new StringBuffer().append("Activating battlezone: ").append(actor.id);

        if (actor.params[3] != 0) {
            damageDealt = actor.params[3];
        } else {
            damageDealt = 0;
        }
        if (actor.params[2] != 0) {
            altBank = actor.params[2];
        } else {
            altBank = 0;
        }
        // params[6] picks the camera lock. Mode 0 locks only the left edge; 1 locks only the right
        // edge, with the left at 0; 3 locks both. Other values keep the previous camera limits.
        switch (actor.params[6]) {
            case 0:
                Game.levelLeft = actor.bounds[0];
                Game.levelRight = 0x7fffffff;
                break;

            case 1:
                Game.levelLeft = 0;
                Game.levelRight = actor.bounds[2];
                break;

            case 3:
                Game.levelLeft = actor.bounds[0];
                Game.levelRight = actor.bounds[2];
                break;
        }
        // bounds holds left, top, right and bottom, in that order.
        Game.zoneLeft = actor.bounds[0];
        Game.zoneRight = actor.bounds[2];
        Game.zoneTop = actor.bounds[1];
        Game.zoneBottom = actor.bounds[3];
        // Keeps the hero at least 3840 units inside the right edge; for example, a right edge of
        // 102400 caps posX at 98560. frozen2 here is this actor's flag, not the zone's.
        if (Game.player.posX > Game.zoneRight - 3840 && !frozen2) {
            Game.player.posX = Game.zoneRight - 3840;
        }
        // Counted last, once all the zone fields are set.
        actor.countEnemies();
        return true;
    }

    /*
 * Holds every actor kind and draws each by its type in draw(). Positions are fixed point at 256
 * units per pixel, so (posX + 128) >> 8 rounds to pixels: posX 1000 gives (1128) >> 8 = 4. The
 * static fields hold state shared by all actors.
 */

    private static final int ANIM_HINT = 34;
    private static boolean bannerEnabled = false;
    private int hitCounter;
    /**
     * Despite its name, this holds the preceding entry in the same list, or null when this actor
     * is the head.
     */
    private Actor chooseIdleAction;
    boolean critical;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int tileX;
    private int tileY;

    /**
     * True for any state from 65 through 71 inclusive.
     */
    final boolean isSpecialState() {
        return state == 65 || state == 66 || state == 67 || state == 68 || state == 69 || state == 70 || state == 71;
    }

    /**
     * True when the box (left, top, right, bottom, screen pixels) meets the 800 by 480 view.
     * No piece declared it; draw() calls it with a clip box.
     */
    final boolean isVisible(int[] box) {
        return rectsOverlap(box, new int[] {0, 0, Game.viewWidth, Game.viewHeight});
    }

    /**
     * Returns string 145 unless isInRange is positive. Value n maps to string 155 + n, so 1 gives
     * 156 and 3 gives 158.
     */
    final String getLabel() {
        String text = Game.getString(145);
        if (isInRange > 0) {
            text = Game.getString(156 + (isInRange - 1));
        }
        return text;
    }
    
    /**
     * Removes this actor from its doubly linked list. The head is moved when there is no
     * predecessor. Both links are cleared so a stale actor cannot reach the list.
     */
    final void unlink() {
        if (listIndex >= 0) {
            if (chooseIdleAction != null) {
                chooseIdleAction.next = next;
            }
            else {
                actorLists[listIndex] = next;
            }
            if (next != null) {
                next.chooseIdleAction = chooseIdleAction;
            }
            listIndex = -1;
            next = (chooseIdleAction = null);
        }
    }
    
    /**
     * Paints one actor for the current frame. Every case assumes screenX and screenY are already
     * in pixels.
     */
    final void draw() {
        if (paused) {
            // while paused, isPaused selects which of the two actor groups is drawn
            boolean canDraw = type != 44 && type != -8 && !isDangerous();
            // Inverting the test draws the complementary group: type 44, type -8 and dangerous
            // actors on one side, everything else on the other.
            if (!isPaused) {
                canDraw = !canDraw;
            }
            if (!canDraw)
                return;
        }
        // Types -2, -11 and 7 still draw when dead. All other dead actors are skipped.
        if (dead && type != -2 && type != -11 && type != 7) {
            return;
        }
        switch (type) {
        case -11: {
            if (Game.gameState == 12){
                if (Game.wrapPending) {
                    // Wrapping at width 770 is costly, so it runs only when wrapPending is set and
                    // the result is cached in wrappedLines.
                    Game.wrappedLines = Game.sprites[2].wrapText(Game.messageText, 770, 999999);
                    Game.wrapPending = false;
                }
                Game.sprites[2].drawWrapped(Game.graphics, Game.messageText, Game.wrappedLines, 400, 128 + posY >> 8, 0, Game.textStyle, 17);
            }
            break;
        }
        case -10: {
            animator.setPosition(screenX, screenY);
            animator.paint();
            break;
        }
        case -9: {
            if (params[4] != 3 && activeIndex >= 0) {
                if (params[4] == 3) {
                    bannerSprite.setFrame(2);
                }
                else if (params[4] == 1) {
                    bannerSprite.setFrame(1);
                }
                else {
                    bannerSprite.setFrame(0);
                }
                bannerSprite.paint();
            }
            if (params[0] == 1) {
                Game.paintBadge(params[3], params[4]);
                break;
            }
            break;
        }
        case -8: {
            if (!dead && animator != null) {
                animator.setPosition(screenX, screenY);
                updateFlip();
                animator.paint();
                break;
            }
            break;
        }
        case -7: {
            animator.setPosition(screenX, screenY);
            animator.paint();
            break;
        }
        case -6: {
            Game.paintPanel(Game.graphics, params);
            break;
        }
        case -5: {
            animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            animator.paint();
            break;
        }
        case -4: {
            animator.setPosition(screenX, screenY);
            animator.paint();
            break;
        }
        case -3: {
            animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            animator.paint();
            break;
        }
        case -2: {
            // Resets to the full 800x480 clip before asking for the view rect, so a clip left by
            // an earlier actor does not leak in.
            Game.setClipRect(Game.graphics, 0, 0, 800, 480);
            if (Game.layerVisible[Game.currentLayer]) {
                bounds = Game.getViewRect();
                // The view rect holds corners. An empty or inverted rect skips the background and
                // its pieces.
                final boolean handled = bounds[0] < bounds[2] && bounds[1] < bounds[3];
                if (handled) {
                    Game.setClipRect(Game.graphics, bounds[0], bounds[1], bounds[2], bounds[3]);
                    Animator.paintLayers(Game.graphics, 0, 0, 0);
                    Actor bgActor = Actor.actorLists[6];
                    // Layer width times 32. It is added to screenX, so the code treats it in the
                    // same pixel units.
                    final int backgroundWidth = Animator.getLayerWidth(0) << 5;
                    while (bgActor != null) {
                        if (!bgActor.dead) {
                            final int animWidth = Animator.getLayerWidth(0) << 5;
                            bgActor.screenX = (bgActor.posX + 128 >> 8) - Animator.getLayerX(0);
                            bgActor.screenY = (bgActor.posY + 128 >> 8) - Animator.getLayerY(0);
                            // wrap background pieces that scrolled off one side
                            if (!bgActor.isOnScreen()) {
                                if (bgActor.screenX + 320 < 0) {
                                    // Shifting by 8 converts the width to fixed point before
                                    // moving posX by one full background width.
                                    bgActor.posX += (animWidth << 8);
                                }
                                else if (bgActor.screenX - 320 > Game.viewWidth) {
                                    bgActor.posX -= (animWidth << 8);
                                }
                            }
                            bgActor.animator.getSprite().setPalette(bgActor.colorIndex);
                            bgActor.animator.update(Game.frameDelta);
                            // Each piece is drawn up to three times: one background width to the
                            // right, one to the left and in place. This keeps it visible across
                            // the wrap seam. Copies beyond 1600 or below -800 are skipped.
                            if (bgActor.screenX + backgroundWidth < 1600) {
                                bgActor.animator.setPosition(bgActor.screenX + backgroundWidth, bgActor.screenY);
                                bgActor.animator.paint();
                            }
                            if (bgActor.screenX - backgroundWidth > -800) {
                                bgActor.animator.setPosition(bgActor.screenX - backgroundWidth, bgActor.screenY);
                                bgActor.animator.paint();
                            }
                            bgActor.animator.setPosition(bgActor.screenX, bgActor.screenY);
                            bgActor.animator.paint();
                        }
                        bgActor = bgActor.next;
                    }
                    // Restores the whole screen clip before the overlay and the front layers are
                    // drawn.
                    Game.setClipRect(Game.graphics, 0, 0, Game.getScreenWidth(), Game.getScreenHeight());
                }
                if ((Game.displayFlags & 0x20) == 0x0) {
                    Game.paintOverlay(Game.overlayId, false);
                }
                // Layer pass 1 draws over the pieces. When the layer is hidden, pass -1 below is
                // used instead.
                Animator.paintLayers(Game.graphics, 0, 0, 1);
                break;
            }
            Animator.paintLayers(Game.graphics, 0, 0, -1);
            break;
        }
        case 7: {
            if (params[0] == 16) {
                Game.setColorRGB(params[7], params[8], params[9]);
                Game.fillRect(Game.graphics, screenX, screenY, params[1], params[2]);
            }
            if (params[0] == 2 && bannerEnabled && Game.popupIndex == -1) {
                Game.banner.paint();
            }
            break;
        }
        case 20: {
            if (params[0] == 0) {
                // Trigger distance is in pixel coordinates. On trigger the actor drops 12800 units
                // (50 px) and then rises 1280 units (5 px) per draw, so it is back at its rest Y
                // after 10 draws. In state 0 the actor is not painted at all.
                if (Game.distanceSquared(128 + posX >> 8, 128 + posY >> 8, 128 + Game.player.posX >> 8, 128 + Game.player.posY >> 8) <= 20000) {
                    alertNearby = posY;
                    posY += 12800;
                    params[0] = 1;
                    layer = 0;
                }
                break;
            }
            if (params[0] == 1) {
                posY -= 1280;
                if (posY <= alertNearby) {
                    posY = alertNearby;
                    params[0] = -1;
                    // Layer 0 is used while rising. Once at rest the actor moves to layer 9 and
                    // params[0] becomes -1, so it never triggers again.
                    layer = 9;
                }
            }
            Actor.effects[spriteIndex].setPalette(colorIndex);
            Actor.effects[spriteIndex].paintFrame(Game.graphics, actorSubKind, screenX, screenY, 0, 0, 0);
            break;
        }
        case 21: {
            if (!dead) {
                if (animator != null && owner == null && params[1] != 1) {
                    if (type == 21 && params[0] > 0) {
                        final int playerX = Game.player.screenX;
                        final int playerY = Game.player.screenY + (Game.player.heightOffset + 128 >> 8);
                        final int range = params[0];
                        // The range test is a square of half side params[0] around the player's
                        // feet, not a circle. params[0] <= 0 turns the test off.
                        final boolean inRange = Game.abs(screenX - playerX) <= range && Game.abs(screenY - playerY) <= range;
                        if (!inRange) {
                            break;
                        }
                    }
                    // Sprite 0 is drawn only when markers are shown. Drawing sprite 1 also clears
                    // the hint timer.
                    if (Game.showMarkers || spriteIndex != 0) {
                        animator.getSprite().setPalette(colorIndex);
                        animator.setPosition(screenX, screenY);
                        animator.paint();
                        if (spriteIndex == 1) {
                            Game.hintTimer = 0;
                            Game.hintActive = false;
                        }
                    }
                }
                // This reads as (params[1] == 1 && cooldown < 1500) || params[1] == 2.
                if (params[1] == 1 && cooldown < 1500 || params[1] == 2) {
                    final int groundY = (alertNearby + 128 >> 8) - Animator.getLayerY(1);
                    // When the actor is above the screen top but its ground point is below y 120,
                    // an indicator is pinned at y 120.
                    if (screenY < 0 && 120 < groundY) {
                        Game.sprites[9].paintFrame(Game.graphics, 30, screenX, 120, 0);
                    }
                    if (!paused2) {
                        final int shadowY = (alertNearby + 128 >> 8) - Animator.getLayerY(1);
                        Game.sprites[10].paintFrame(Game.graphics, 0, screenX, shadowY, 0, 0, 0);
                    }
                }
                if (params[1] == 4) {
                    // Parses as (cameraY + 320) << 8, a fixed point limit 320 px below the camera
                    // top.
                    final int limitY = Animator.getLayerY(1) + 320 << 8;
                    if (posY > limitY) {
                        // The arrow sits 200 px left or right of screen centre, on the same side
                        // as the actor.
                        int arrowX = Game.viewWidth >> 1;
                        if (screenX < arrowX) {
                            arrowX -= 200;
                        }
                        else {
                            arrowX += 200;
                        }
                        Game.sprites[9].paintFrame(Game.graphics, 30, arrowX, 320, 0);
                    }
                }
            }
            break;
        }
        case 27: {
            // isVisible takes corners, while setClip takes x, y, width and height. The clip is
            // raised 40 px so sprites may overhang the top.
            if (isVisible(new int[]{clipX, clipY, clipX + clipWidth, clipY + clipHeight})) {
                Game.setClipRect(Game.graphics, clipX, clipY - 40, clipWidth, clipHeight + 40);
                Game.setAlphaColor(-2147469202);
                Game.fillAlphaRect(Game.graphics, clipX, clipY, clipWidth, clipHeight);
                // tile the animation across the area, then restore the start column
                final int startX = tileX;
                while (tileX < clipX + clipWidth) {
                    animator.setPosition(tileX, tileY);
                    animator.paint();
                    // Tiles are 80 px apart.
                    tileX += 80;
                }
                tileX = startX;
                Game.setClipRect(Game.graphics, 0, 0, 800, 480);
            }
            break;
        }
        case 28: {
            if (!dead && animSprites != null) {
                // Each of the three cells holds a fixed point x and y plus an enabled flag at
                // index 2. Only a value of 1 draws.
                for (int i = 0; i < 3; i++) {
                    if (animSprites[i] != null && gridCells[i][2] == 1) {
                        final int x = (gridCells[i][0] + 128 >> 8) - Animator.getLayerX(1);
                        final int y = (gridCells[i][1] + 128 >> 8) - Animator.getLayerY(1);
                        animSprites[i].setPosition(x, y);
                        animSprites[i].paint();
                    }
                }
            }
            break;
        }
        case 29: {
            if (!dead && animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 49: {
            if (animator != null) {
                if (!invulnerable) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.setPosition(screenX, screenY);
                // Bit 0x40 of the millisecond clock flips every 64 ms. While animTick is positive,
                // the actor shows for 64 ms and hides for 64 ms.
                if (animTick <= 0 || (System.currentTimeMillis() & 0x40L) != 0x0L) {
                    animator.paint();
                    // The second paint under effect 14 lays a tint over the normal image.
                    if (params[5] == 1) {
                        Game.beginEffect(14);
                        Game.setEffect(14, 0, 1358888960);
                        animator.paint();
                        Game.endEffect(14);
                    }
                }
                drawAnimation();
                if (state == 28) {
                    if (Game.cursor.getAnimation() != 29) {
                        Game.cursor.setAnimation(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameDelta);
                    }
                    // The local name shadows the static field but refers to the same array.
                    // getAnimFrameRect overwrites it, so it is only scratch space here.
                    final int[] counters = Actor.counters;
                    animator.getSprite().getAnimFrameBounds(counters, animator.getAnimation(), animator.getFrame(), screenX, screenY, flags);
                    // Cursor x is the midpoint of indices 0 and 2. Cursor y is index 1.
                    Game.cursor.setPosition(counters[0] + counters[2] >> 1, counters[1]);
                    Game.cursor.paint();
                    showMenu(true);
                    Game.banner.paint();
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 51: {
            if (animator != null) {
                if (!invulnerable) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.setPosition(screenX, screenY);
                animator.paint();
                drawAnimation();
                final boolean tierMatches = currentTier == 11 || currentTier == 13;
                // This compares health as a percentage without dividing. With params[2] 30 and
                // maxHealth 200 the cursor needs health above 60.
                if (tierMatches && health * 100 > params[2] * maxHealth && (state == 114 || state == 105) && !paused) {
                    if (Game.cursor.getAnimation() != 29) {
                        Game.cursor.setAnimation(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameDelta);
                    }
                    final int[] borderPixels = Actor.counters;
                    animator.getSprite().getAnimFrameBounds(borderPixels, animator.getAnimation(), animator.getFrame(), screenX, screenY, flags);
                    Game.cursor.setPosition(borderPixels[0] + borderPixels[2] >> 1, borderPixels[1]);
                    Game.cursor.paint();
                    hintShown = true;
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 46: {
            if (animator != null) {
                if (!isFinished()) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.setPosition(screenX, screenY);
                animator.paint();
                drawAnimation();
                if (Actor.lastTarget != null && id == Actor.lastTarget.id) {
                    // Using frameCount modulo the frame count loops the hint animation endlessly.
                    // It is drawn 20 px above the target.
                    Actor.animFrames[spriteIndex].paintAnimFrame(Game.graphics, ANIM_HINT, Game.frameCount % Actor.animFrames[spriteIndex].getFrameCount(ANIM_HINT), screenX, screenY - 20, 0);
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 47: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 48: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                // The prompt shows only in state 0, on the ground, when the player's front tiles
                // overlap this actor's near tiles, and outside menu state 2.
                if (state == 0 && !removed && rectsOverlap(Game.player.getFrontTiles(), getNearTiles()) && heightOffset <= 0 && Game.menuState != 2) {
                    if (Game.cursor.getAnimation() != 29) {
                        Game.cursor.setAnimation(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameDelta);
                    }
                    Game.cursor.setPosition(screenX, screenY - animator.getSprite().getFrameHeight(animator.getSpriteFrame()));
                    Game.cursor.paint();
                    hintShown = true;
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 50: {
            if (animator != null) {
                if (!invulnerable) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.getSprite().setVariant(phase);
                animator.setPosition(screenX, screenY);
                animator.paint();
                drawAnimation();
                // State 15 always shows the cursor. State 16 shows it unless the player is in
                // state 28.
                if (15 == state || (16 == state && Game.player.state != 28)) {
                    if (Game.cursor.getAnimation() != 29) {
                        Game.cursor.setAnimation(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameDelta);
                    }
                    // The cursor sits 10 px toward the facing side and 5 px above the current
                    // frame's height.
                    Game.cursor.setPosition(screenX + (facing == 1 ? 1 : -1) * 10, screenY - 5 - animator.getSprite().getFrameHeight(animator.getSpriteFrame()));
                    Game.cursor.paint();
                    showMenu(true);
                    Game.banner.paint();
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 43: {
            if (!invulnerable) {
                Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
            }
            if (animator != null) {
                animator.getSprite().setPalette(colorIndex);
                animator.getSprite().setVariant(phase);
                animator.setPosition(screenX, screenY);
                updateFlip();
                animator.paint();
            }
            drawAnimation();
            break;
        }
        case 24: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 26: {
            if (!dead && animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 23: {
            // Lifts the sprite by heightOffset converted to pixels.
            animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            // The attached type 21 actor is painted first, so it appears behind this one.
            if (owner2 != null && owner2.type == 21 && !owner2.dead) {
                owner2.animator.setPosition(owner2.screenX, owner2.screenY);
                owner2.animator.paint();
            }
            if (state == 3 && params[12] == 1) {
                if (animTick < 4000) {
                    // blink while the effect runs out
                    if ((System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                        animator.paint();
                    }
                }
                else {
                    animator.paint();
                }
            }
            else {
                animator.paint();
            }
            if (attacking && Actor.effects != null && Actor.effects[1] != null) {
                Actor.effects[1].paintAnimFrame(Game.graphics, 23, Game.frameCount % Actor.effects[1].getFrameCount(23), screenX, screenY + params[14], 0);
                break;
            }
            break;
        }
        case 25: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                if (state == 5 && params[10] == 1) {
                    if (animTick < 1000) {
                        // blink while the effect runs out
                        if ((System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                            animator.paint();
                        }
                    }
                    else {
                        animator.paint();
                    }
                }
                else {
                    animator.paint();
                }
                // The prompt is allowed only while no arena is set.
                if (Actor.arena == null && rectsOverlap(Game.player.getFrontTiles(), getNearTiles()) && heightOffset <= 0) {
                    if (Game.cursor.getAnimation() != 29) {
                        Game.cursor.setAnimation(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameDelta);
                    }
                    Game.cursor.setPosition(screenX, screenY - animator.getSprite().getFrameHeight(animator.getSpriteFrame()));
                    Game.cursor.paint();
                    Actor.isDead = true;
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 45: {
            // The animator is created lazily from animFrames[spriteIndex], starting on animFrame2.
            if (animator == null) {
                (animator = new Animator(Actor.animFrames[spriteIndex], screenX, screenY)).setAnimation(animFrame2, -1);
            }
            animator.getSprite().setPalette(colorIndex);
            animator.getSprite().setVariant(phase);
            // With params[45] at 23 in state 15, nothing is drawn until animation 104 is playing.
            if (params[45] == 23 && state == 15 && animator.getAnimation() != 104) {
                break;
            }
            // animating2 shifts the sprite by animFrame pixels left and animCount pixels up.
            if (animating2) {
                animator.setPosition(screenX - animFrame, screenY - animCount - (128 + heightOffset >> 8));
            }
            else {
                animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            }
            if (!isFinished() && !this.frozen && !Actor.paused2 && !Actor.criticalEnabled && !Game.isFlagSet(16)) {
                Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
            }
            // The enraged blink is suppressed when a menu is open or gameState is not 12, so the
            // actor stays visible there.
            if (!isEnraged || (System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                if (Game.isFlagSet(16)) {
                    Game.beginEffect(14);
                    Game.setEffect(14, 0, Game.effectColor);
                    animator.paint();
                    Game.endEffect(14);
                }
                else {
                    animator.paint();
                    if (params[73] == 1) {
                        Game.beginEffect(14);
                        Game.setEffect(14, 0, 1358888960);
                        animator.paint();
                        Game.endEffect(14);
                    }
                }
            }
            if (owner2 != null && owner2.type == 21 && !owner2.dead) {
                // Places the attached actor on top of this actor's current frame.
                owner2.screenX = screenX;
                owner2.screenY = screenY - animator.getSprite().getFrameHeight(animator.getSpriteFrame());
                owner2.updateScreenPosition();
                owner2.animator.setPosition(owner2.screenX, owner2.screenY);
                owner2.animator.paint();
                hintShown = true;
            }
            // The auxiliary animation is advanced only here, so it stops whenever this branch is
            // skipped.
            if (params[45] == 20 && cooldown >= 2 && animationAux != null) {
                animationAux.setPosition(screenX, screenY);
                animationAux.paint();
                animationAux.update(Game.frameDelta);
            }
            drawAnimation();
            if (params[45] == 22 && 31 == state) {
                if (Game.cursor.getAnimation() != 29) {
                    Game.cursor.setAnimation(29, -1);
                }
                else {
                    Game.cursor.update(Game.frameDelta);
                }
                Game.cursor.setPosition(screenX + (facing == 1 ? 1 : -1) * 10, screenY - 5 - animator.getSprite().getFrameHeight(animator.getSpriteFrame()));
                Game.cursor.paint();
                hintShown = true;
            }
            if (state == 48) {
                Game.sprites[9].paintFrame(Game.graphics, 30, screenX, screenY - 120, 0);
                break;
            }
            break;
        }
        case 44: {
            if (Game.playState == 0 && (Game.displayFlags & 0x20) != 0x0 && Game.player.state == 35 && !Game.overlayAnim.isFinished()) {
                final int frameIndex = Game.overlayAnim.getSprite().getFrameIndex(Game.overlayAnim.getAnimation(), 0);
                Game.overlayAnim.getSprite().getFrameBounds(Game.tempRect, frameIndex, 400, 180, 0);
                // tempRect holds corners, so they are turned into width and height for clipRect.
                Game.graphics.clipRect(Game.tempRect[0], Game.tempRect[1], Game.tempRect[2] - Game.tempRect[0], Game.tempRect[3] - Game.tempRect[1]);
                Game.overlayAnim.setFrame(0);
                Game.overlayAnim.paint();
                animator.paint();
                Game.graphics.clipRect(0, 0, 800, 480);
            }
            if (animator == null) {
                (animator = new Animator(Actor.animFrames[spriteIndex], screenX, screenY)).setAnimation(animFrame2, -1);
            }
            animator.getSprite().setPalette(colorIndex);
            animator.getSprite().setVariant(phase);
            if (animating2) {
                animator.setPosition(screenX - animFrame, screenY - animCount - (128 + heightOffset >> 8));
            }
            else {
                animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            }
            // This shadow is drawn 1 px higher than the other kinds.
            if (phase != 3 && !this.invulnerable && !this.frozen && !Actor.paused2 && !Actor.criticalEnabled && !Game.isFlagSet(16)) {
                Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY - 1, 0, 0, 0);
            }
            if (phase == 3 && active2) {
                final boolean showAura = animator.getAnimation() != 131;
                if (showAura && Actor.effects[33] != null) {
                    // Only animations 130, 133, 134 and 135 shift the first aura layer by the
                    // frame's y offset.
                    final int auraOffsetY = animator.getAnimation() != 130 && animator.getAnimation() != 133 && animator.getAnimation() != 134 && animator.getAnimation() != 135 ? 0
                            : animator.getSprite().getFrameOffsetY(animator.getAnimation(), animator.getFrame());
                    if (state != 2) {
                        Actor.effects[33].paintAnimFrame(Game.graphics, 0, Game.frameCount % Actor.effects[33].getFrameCount(0), screenX, auraOffsetY + screenY, 0);
                        Actor.effects[33].paintAnimFrame(Game.graphics, 1, Game.frameCount % Actor.effects[33].getFrameCount(1), screenX, screenY, 0);
                    }
                }
            }
            // keep the last three poses for the afterimage trail
            if (boosted && !Game.isFlagSet(16)) {
                // Shifts the pose history one slot left. Slot 2 is the newest and slot 0 the
                // oldest, so each array needs at least 3 entries. frameTicks holds facing here.
                for (int i = 1; i < 3; ++i) {
                    Actor.animFramesA[i - 1] = Actor.animFramesA[i];
                    Actor.animFramesB[i - 1] = Actor.animFramesB[i];
                    Actor.animFramesC[i - 1] = Actor.animFramesC[i];
                    Actor.animFramesD[i - 1] = Actor.animFramesD[i];
                    Actor.frameTicks[i - 1] = Actor.frameTicks[i];
                }
                Actor.animFramesA[2] = this.posX;
                Actor.animFramesB[2] = this.posY;
                Actor.frameTicks[2] = facing;
                Actor.animFramesC[2] = animator.getAnimation();
                Actor.animFramesD[2] = animator.getFrame();
            }
            if (Actor.airborne) {
                // Adds a drop of ((chargeLevel >> 10) + 128) >> 8 pixels. For example, chargeLevel
                // 262144 gives 1 px.
                animator.setPosition(animator.posX, animator.posY + (128 + (Actor.chargeLevel >> 10) >> 8));
            }
            if (animTick <= 0 || (System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                // The afterimage shows only when the oldest pose differs from the newest, so a
                // still actor leaves no trail. Facing 0 is drawn mirrored.
                if (boosted && !Game.isFlagSet(16) && (Actor.animFramesC[0] != Actor.animFramesC[2] || Actor.animFramesD[0] != Actor.animFramesD[2])) {
                    final int xOffset = (128 + Actor.animFramesA[0] >> 8) - Animator.getLayerX(1);
                    final int yOffset = (128 + Actor.animFramesB[0] >> 8) - Animator.getLayerY(1);
                    Game.beginEffect(12);
                    Game.setEffect(12, 1, 110);
                    Actor.animFrames[spriteIndex].paintAnimFrame(Game.graphics, Actor.animFramesC[0], Actor.animFramesD[0], xOffset, yOffset, (Actor.frameTicks[0] == 0) ? 1 : 0);
                    Game.endEffect(12);
                }
                updateFlip();
                if (Game.isFlagSet(16)) {
                    Game.beginEffect(14);
                    Game.setEffect(14, 0, Game.effectColor);
                    animator.paint();
                    Game.endEffect(14);
                }
                else {
                    animator.paint();
                    if (boosted) {
                        Game.beginEffect(14);
                        Game.setEffect(14, 0, 1358888960);
                        animator.paint();
                        Game.endEffect(14);
                    }
                }
                // Effect 101 anchors the auxiliary animation to the bottom of the frame rect.
                // Effect 102 keeps its existing position.
                if (animating && (effectKind == 101 || effectKind == 102)) {
                    if (effectKind == 101) {
                        final int[] borderPixels = Actor.counters;
                        animator.getSprite().getAnimFrameBounds(borderPixels, animator.getAnimation(), animator.getFrame(), screenX, screenY, flags);
                        final int y = borderPixels[3];
                        if (animating2) {
                            animationAux.setPosition(screenX - animFrame, y - animCount - (128 + heightOffset >> 8));
                        }
                        else {
                            animationAux.setPosition(screenX, y - (128 + heightOffset >> 8));
                        }
                    }
                    if (Game.menuState == 0) {
                        animationAux.paint();
                    }
                }
            }
            // A spawnCount from 10000 up plays animation 116 one frame per draw, starting at frame
            // 0 for 10000, and stops after its last frame. Values below 10000 draw nothing.
            if (spawnCount - 10000 < Actor.animFrames[spriteIndex].getFrameCount(116) && spawnCount - 10000 >= 0) {
                Actor.animFrames[spriteIndex].paintAnimFrame(Game.graphics, 116, spawnCount - 10000, screenX, screenY, 0);
                ++spawnCount;
            }
            drawAnimation();
            break;
        }
        default: {}
        }
    }



    static int bonusProgress;
    static int bonusLimit;
    static Sprite spriteSheets[] = null;
    static int effectCount = 0;
    private static int storedHealth;
    private static int actorGrid[][];
    private int fireLastInRange;
    /**
     * Fixed-point [left, top, right, bottom]; right and bottom are position plus size.
     */
    private int boundingBox[];
    private int shapePoints[];
    private int attackDelay;
    private int eventTimer;
    private int followEndY;
    private boolean attackFanState = false;
    private int attackMode = -1;
    int eventType = 0;
    private int actorColorParams = 0;

    // Gets the display label text for a menu item type
    public final String getItemLabel() {
        String s;
        s = "";
        switch (this.type) {
            case 45:
                // Type 45 uses params[2] as an offset from text id 80. Types not listed
                // return an empty string.
                s = Game.getString(this.params[2] + 80);
                break;

            case 49:
                s = Game.getString(88);
                break;

            case 50:
                s = Game.getString(89);
                break;

            case 51:
                s = Game.getString(90);
                break;

            default:
                break;
        }
        return s;
    }

    // Recalculates screen X/Y from world position
    final void updateScreenPosition() {
        // Positions carry 8 fractional bits, and adding 0x80 rounds to the nearest pixel before
        // the shift. For example, posX 0x1280 (18.5 px) gives 19, and then the camera offset is
        // subtracted.
        this.screenX = ((this.posX + 0x80) >> 8) - Animator.getLayerX(1);
        this.screenY = ((this.posY + 0x80) >> 8) - Animator.getLayerY(1);
    }

    // Returns true if actor is currently visible on screen
    final boolean isOnScreen() {
        // 268435456 is 1 << 28, the bit just above the 0xfffffff mask used when registering
        // sprites. Only this exact value forces visibility; a value with extra low bits falls
        // through to the normal tests.
        if (spriteIndex == 268435456)
            return true;
        if (type == 27 && !dead) {
            int rect[] = {
                    params[2], params[3], params[4], params[5]
            };
            // The rectangle is the fixed-point box loadFromData builds for type 27. An overlap
            // with keyState makes a live actor visible wherever it is.
            if (rectsOverlap(keyState, rect))
                return true;
        }
        if ((spriteIndex == 29) && (type == 21))
            return true;
        // This hide comes after the earlier forced-visible checks, so those still win over it, but
        // it overrides the type 26, 28, 43 and 45 checks below.
        if ((spriteIndex == 1) && (animId == 7))
            return false;
        if (type == 26)
            return true;
        if (type == 28)
            return true;
        if (type == 43 && (params[4] == 1 || params[4] == 2))
            return true;
        if (type == 45 && state == 3) {
            return true;
        }
        // Types 20 and 21 use a wider margin below the screen.
        if (type == 20 || type == 21)
            return screenY + 0x140 - ((heightOffset + 0x80) >> 8) >= 0
                && (screenY - 640) - ((heightOffset + 0x80) >> 8) <= Game.screenHeight
                && (screenX + 320) >= 0
                && (screenX - 320) <= Game.screenWidth;
        // Types 41 and 42 are always visible. Others count as visible within 320 pixels of any
        // screen edge, with the vertical test shifted by heightOffset rounded to whole pixels. For
        // example, screenY -300 with heightOffset 0 gives 20 >= 0, so the actor is visible.
        return type != 41 && type != 42
                ? (screenY + 320 - ((heightOffset + 0x80) >> 8) >= 0
                && (screenY - 320) - ((heightOffset + 0x80) >> 8) <= Game.screenHeight
                && (screenX + 320) >= 0
                && (screenX - 320) <= Game.screenWidth)
                : true;
    }

    // Initializes the actor from a level data record
    void loadFromData(int data[]) {
        // All types share this layout: data[0] type, data[1] id, data[2] and data[3] position in
        // pixels, converted here to 8-bit fixed point. Only the fields set here are reset; dead,
        // removed, flags, health and the arrays keep earlier values unless a branch below sets
        // them.
        this.type = data[0];
        this.posX = data[2] << 8;
        this.posY = data[3] << 8;
        this.spriteIndex = -1;
        this.actorColorParams = 0;
        this.phase = 0;
        this.attackMode = -1;
        this.id = data[1];

        switch (this.type) {
            case -12:
                this.params = new int[3];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                // Type -12 keeps the raw pixel position in screenX and screenY instead of a
                // camera-relative one.
                this.screenX = data[2];
                this.screenY = data[3];
                break;

            case -11:
                this.layer = 20;
                // 0x1e000 is 480 pixels in fixed point, replacing the loaded Y.
                this.posY = 0x1e000;
                Game.infoText = Game.getString(66);
                Game.infoText = Game.formatText(Game.infoText, new String[]{
                        Game.midlet.getProperty("MIDlet-Version"), Game.getString(31)
                });
                Game.messageText = Game.infoText;
                Game.messageOffsetY = Game.sprites[2].getLineHeight() + 4;
                Game.shownText = Game.infoText;
                Game.messageTimer = 9999;
                Game.messageVisible = true;
                break;

            case -9:
                this.layer = 11;
                this.params = new int[10];
                this.params[0] = 0;
                break;

            case -6:
                this.layer = 11;
                this.params = new int[1];
                this.params[0] = -1;
                break;

            case -2:
                this.layer = -1;
                break;

            case 1:
                this.params = new int[16];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];
                this.params[10] = data[15];
                this.params[11] = data[16];
                this.params[12] = data[17];
                this.params[13] = data[18];
                this.params[14] = data[19];
                this.params[15] = data[20];
                break;

            case 2:
                this.params = new int[14];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];
                this.params[10] = data[15];
                this.params[11] = data[16];
                this.params[12] = data[17];
                this.params[13] = data[18];
                break;

            case 7:
                // data[4] says how many parameters follow from data[5]. At most 15 fit, and
                // entries past the count stay 0.
                int count = data[4];
                this.params = new int[15];
                if (count > 0) {
                    for (int i = 0; i < count; i++)
                        this.params[i] = data[i + 5];

                }

                this.layer = 100;
                // params[3] is ORed into flags from bit 12 upward, leaving the low 12 bits as
                // they were.
                this.flags |= this.params[3] << 12;
                if (this.bounds == null)
                    this.bounds = new int[4];
                if (this.params[0] ==  10 || this.params[0] == 11) {
                    // Rectangle snapped to a 32-pixel grid
                    this.shapePoints = new int[4];
                    this.shapePoints[0] = data[2];
                    this.shapePoints[1] = data[3];
                    this.shapePoints[2] = data[2] + this.params[1];
                    this.shapePoints[3] = data[3] + this.params[2];
                    // Minus binds tighter than shift, so this is (x / 32) << 5: the near edge
                    // snaps down to a multiple of 32 pixels, e.g. 70 becomes 64. Division
                    // truncates toward zero, so negative coordinates snap upward. Unlike
                    // bounds, these stay in whole pixels.
                    this.shapePoints[0] = this.shapePoints[0] / 32 << 32 - 27;
                    this.shapePoints[1] = this.shapePoints[1] / 32 << 32 - 27;
                    // The far edge moves to the end of its cell, e.g. 100 becomes 128. An edge
                    // already on the grid still grows a cell, so 96 also becomes 128.
                    this.shapePoints[2] = this.shapePoints[2] / 32 + 1 << 32 - 27;
                    this.shapePoints[3] = this.shapePoints[3] / 32 + 1 << 32 - 27;
                } else {
                    // Addition binds tighter than shift, so the right and bottom edges are
                    // (position + size) in fixed point. For example, x 10 and width 20 give 30 <<
                    // 8 = 7680.
                    this.bounds[0] = data[2] << 8;
                    this.bounds[1] = data[3] << 8;
                    this.bounds[2] = data[2] + this.params[1] << 8;
                    this.bounds[3] = data[3] + this.params[2] << 8;
                }
                // Overwrites whatever the record put at index 13.
                this.params[13] = -20;
                break;

            case 8:
                // Four corner points, then their bounding box
                this.shapePoints = new int[8];
                for (int j = 0; j < 4; j++) {
                    // data[5..12] hold x,y pixel offsets relative to the actor. They become
                    // absolute fixed-point points.
                    this.shapePoints[j << 1] = (data[(j << 1) + 5] << 8) + this.posX;
                    this.shapePoints[(j << 1) + 1] = (data[(j << 1) + 5 + 1] << 8) + this.posY;
                }
                this.boundingBox = new int[4];
                // boundingBox holds [minX, minY, maxX, maxY] of the four corners.
                this.boundingBox[0] = Game.minOf(Game.minOf(this.shapePoints[0], this.shapePoints[2]), Game.minOf(this.shapePoints[4], this.shapePoints[6]));
                this.boundingBox[1] = Game.minOf(Game.minOf(this.shapePoints[1], this.shapePoints[3]), Game.minOf(this.shapePoints[5], this.shapePoints[7]));
                this.boundingBox[2] = Game.maxOf(Game.maxOf(this.shapePoints[0], this.shapePoints[2]), Game.maxOf(this.shapePoints[4], this.shapePoints[6]));
                this.boundingBox[3] = Game.maxOf(Game.maxOf(this.shapePoints[1], this.shapePoints[3]), Game.maxOf(this.shapePoints[5], this.shapePoints[7]));
                break;

            case 9:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                // data[9] is optional; a shorter record leaves removed unchanged.
                if (data.length > 9 && data[9] == 0 )
                    this.removed = true;
                break;

            case 10:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                this.params = new int[4];
                this.params[2] = data[9] << 8;
                this.params[0] = data[7] << 8;
                this.params[1] = data[8] << 8;
                this.params[3] = data[10] << 8;
                break;

            case 20:
                this.spriteIndex = data[5];
                // && binds tighter than ||, so each level is tested against its own sprite list.
                // actorColorParams later picks which bit is set in the sprite slot's mask.
                if ((Game.currentLevel == 4 && this.spriteIndex == 3) || (Game.currentLevel == 7 && (this.spriteIndex == 8 || this.spriteIndex == 20)))
                    this.actorColorParams = 1;
                this.eventType = data[6];
                this.layer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.params = new int[1];
                this.params[0] = data[9];
                break;

            case 22:
                this.spriteIndex = data[5];
                if ((Game.currentLevel == 4) && (this.spriteIndex == 4))
                    this.actorColorParams = 1;
                this.animId = data[6];
                this.layer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                break;

            case 21:
                this.spriteIndex = data[5];
                if ((Game.currentLevel == 4) && (this.spriteIndex == 3) || (Game.currentLevel == 7) && ((this.spriteIndex == 8) || (this.spriteIndex == 20)))
                    this.actorColorParams = 1;
                this.layer = data[8] + 10;
                if(data[7] == 0)
                    this.dead = true;
                this.animId = data[6];
                this.params = new int[3];
                this.params[0] = data[9];
                this.params[1] = data[10];
                this.params[2] = 0;
                if (this.params[1] == 1)
                    this.attackDelay = Game.randomInRange(1800, 4500);
                break;

            case 23:
                this.attackFanState = false;
                this.spriteIndex = data[5];
                this.layer = data[8] + 10;
                if(data[7] == 0)
                    this.dead = true;
                this.animId = data[6];
                this.params = new int[16];
                this.maxHealth = this.health = data[10];
                this.params[0] = data[6];
                this.params[1] = data[11];
                this.params[2] = data[12];
                this.params[3] = data[13];
                this.params[4] = data[14];
                this.params[5] = data[15];
                this.params[6] = data[16];
                this.params[7] = data[17];
                this.params[8] = data[18];
                this.params[9] = data[19];
                this.params[10] = data[20];
                this.params[11] = data[21];
                this.params[12] = data[22];
                this.params[14] = data[23];
                this.params[15] = data[24];
                // Negative entries 6 to 9 fall back to frames offset from the pose in
                // params[0], so pose 2 gives 3, 7, 6 and 5. Index 13 is never loaded and
                // stays 0.
                if(this.params[6] < 0)
                    this.params[6] = this.params[0] + 1;
                if(this.params[7] < 0)
                    this.params[7] = this.params[0] + 5;
                if(this.params[8] < 0)
                    this.params[8] = this.params[0] + 4;
                if(this.params[9] < 0)
                    this.params[9] = this.params[0] + 3;
                if (data[9] == 0)
                    this.removed = true;
                if ((this.spriteIndex == 17) && (this.params[0] == 0))
                    this.attackFanState = true;
                break;

            case 24:
                this.spriteIndex = 18;
                this.animId = data[5];
                if (data[6] == 0)
                    this.dead = true;
                this.layer = data[7] + 10;
                if (data[8] == 0)
                    this.removed = true;
                this.params = new int[4];
                this.params[0] = data[9];
                this.params[1] = data[10];
                this.params[2] = data[11];
                this.params[3] = data[12];
                this.eventTimer = this.params[0];
                break;

            case 25:
                this.spriteIndex = data[5];
                this.layer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.animId = data[6];
                this.params = new int[14];
                this.params[0] = data[6];
                this.params[1] = data[9];
                this.params[2] = data[10];
                this.health = this.maxHealth = data[11];
                this.params[3] = data[12];
                this.params[4] = data[13];
                this.params[5] = data[14];
                this.params[6] = data[15];
                this.params[7] = data[16];
                this.params[8] = data[17];
                this.params[9] = data[18];
                this.params[10] = data[19];
                break;

            case 26:
                this.spriteIndex = data[5];
                this.layer = data[8] + 10;
                if(data[7] == 0)
                    this.dead = true;
                this.animId = data[6];
                this.params = new int[5];
                // This is data[3], the Y position in whole pixels, not fixed point.
                this.params[0] = data[3];
                this.params[1] = data[9];
                this.params[2] = data[10];
                this.params[3] = data[11];
                this.params[4] = data[12];
                break;

            case 27:
                this.spriteIndex = 25;
                this.animId = data[5];
                this.params = new int[6];
                this.params[0] = this.animId;
                this.layer = data[6] + 10;
                if (data[7] == 0)
                    this.dead = true;
                if (data[8] == 0)
                    this.removed = true;
                this.params[1] = data[9];
                // Indices 2 to 5 form a fixed-point rectangle offset from the actor: left, top,
                // then right and bottom by adding width and height. For example, x 100, offset 10
                // and width 50 give 28160 and 40960. isOnScreen tests this box.
                this.params[2] = this.posX + (data[10] << 8);
                this.params[3] = this.posY + (data[11] << 8);
                this.params[4] = this.params[2] + (data[12] << 8);
                this.followEndY = this.params[5] = this.params[3] + (data[13] << 8);
                break;

            case 28:
                this.spriteIndex = data[5];
                this.layer = data[9] + 10;
                if (data[7] == 0)
                    this.dead = true;
                if (data[8] == 0)
                    this.removed = true;
                this.animId = data[6];
                this.params = new int[3];
                this.params[0] = data[10];
                this.params[1] = data[11];
                this.params[2] = data[12];
                // These fields are static, so each type 28 actor loaded replaces the grid and
                // sprites shared by all actors.
                gridCells = new int[3][3];
                animSprites = new Animator[3];
                break;

            case 29:
                this.spriteIndex = 26;
                if (data[8] == 0)
                    this.dead = true;
                if (data[9] == 0)
                    this.removed = true;
                this.layer = data[10] + 10;
                this.params = new int[3];
                this.params[0] = data[5];
                animId = this.params[1] = data[6];
                this.params[2] = data[7];
                break;

            case 40:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                this.params = new int[8];
                this.params[0] = data[7];
                this.params[1] = data[8];
                this.params[2] = data[9] << 8;
                this.params[3] = data[10] << 8;
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];
                if (data.length > 14) {
                    this.params[7] = data[14];
                } else {
                    this.params[7] = -1;
                }
                break;

            case 41:
                this.removed = true;
                this.params = new int[22];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[16] = data[19];
                this.params[4] = data[9];
                this.params[17] = data[20];
                this.params[5] = data[10];
                this.params[18] = data[21];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                // This is data[14] divided by params[8], or 0 when that is not positive, so
                // there is no division by zero. For example, 3000 and 4 give 750.
                this.params[9] = this.params[8] <= 0 ? 0 : data[14] / this.params[8];
                this.params[10] = data[15];
                this.params[12] = data[17];
                this.params[11] = data[16];
                this.params[13] = this.params[2];
                this.params[15] = data[18];
                // Indices 19 and 20 are optional; a shorter record leaves them 0.
                if (data.length - 1 >= 22)
                    this.params[19] = data[22];
                else
                    this.params[19] = 0;
                if (data.length - 1 >= 23)
                    this.params[20] = data[23];
                else
                    this.params[20] = 0;
                this.params[21] = 0;
                // Keep [11] as the larger of the two values
                if (this.params[12] > this.params[11]) {
                    int tmp = this.params[11];
                    this.params[11] = this.params[12];
                    this.params[12] = tmp;
                }
                // Indices 13 and 14 start as copies of indices 2 and 8.
                this.params[14] = this.params[8];
                // Runs after every parameter is filled, so anything it reads from params is
                // already loaded.
                storeState(1);
                this.attackTimer = 0;
                break;

            case 42:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                this.params = new int[11];
                this.params[0] = data[7];
                this.params[1] = data[8];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];
                this.params[7] = data[17];
                this.params[8] = this.params[2];
                this.params[9] = Game.randomInRange(1, this.params[4] + 1);
                this.params[10] = -1;
                this.eventTimer = 3000;
                // One row of fire positions per non-empty count in data[14..16]
                int rowCount = 0;
                for (int index = 14; index <= 16; index++)
                    if (data[index] > 0)
                        rowCount++;

                if (rowCount > 0) {
                    this.attackPaths = new int[rowCount][][];
                    // Rows spread evenly from the top edge to the bottom edge. For example, a
                    // height of 60 px with three rows gives 7680, placing rows at 0, 30 and 60 px.
                    // A single row sits at the top, since row index 0 ignores the spacing.
                    int rowSpacing = rowCount > 1 ? (data[6] << 8) / (rowCount - 1) : data[6] << 8;
                    int row = 0;
                    // Rows are packed: a zero count in data[14..16] leaves no gap in
                    // attackPaths, yet rowSpacing still spans the full height.
                    for (int index = 14; index <= 16; index++)
                        if (data[index] > 0) {
                            // Columns split the width into count + 1 gaps, so no position lies on
                            // an edge. For example, a width of 90 with two positions gives 7680,
                            // for x offsets of 30 and 60 px.
                            int columnSpacing = (data[5] << 8) / (data[index] + 1);
                            this.attackPaths[row] = new int[data[index]][3];
                            for (int column = 0; column < data[index]; column++) {
                                this.attackPaths[row][column][0] = this.posX + (column + 1) * columnSpacing;
                                this.attackPaths[row][column][1] = this.posY + rowSpacing * row;
                                // The third slot of every position starts at -1.
                                this.attackPaths[row][column][2] = -1;
                            }
                            row++;
                        }
                }
                storeState(1);
                break;

            case 43:
                this.flags = data[17];
                // Facing is set right after flags and again during sprite registration at the end.
                updateFacing();
                this.spriteIndex = data[5];
                this.animId = data[6];
                // % 10 keeps phase in 0..9 for non-negative data, since it becomes a bit index in
                // cellMaskB.
                this.phase = data[7] % 10;
                if(data[8] == 0)
                    this.dead = true;
                this.layer = data[9] + 10;
                if(data[10] == 0)
                    this.removed = true;
                this.params = new int[9];
                this.params[0] = data[11];
                this.params[1] = data[12];
                this.params[2] = data[13];
                this.params[3] = data[14];
                this.params[4] = data[15];
                this.params[8] = data[16];
                this.params[5] = 0x1400;
                this.params[6] = this.posX;
                this.params[7] = this.posY;
                // Health comes from the static storedHealth, not from the record.
                this.health = storedHealth;
                break;

            case 44:
                this.spriteIndex = 0;
                this.layer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.animId = data[6];
                this.phase = data[5];
                if (data[9] == 0)
                    this.removed = true;
                else {
                    // experienceLevel must be at least 1 to index levelHealth. Game.player ends
                    // up pointing at the last such actor loaded.
                    this.maxHealth = this.health = levelHealth[experienceLevel - 1];
                    bonusLimit = 100000;
                    bonusProgress = 0;
                    Game.player = this;
                }
                this.params = new int[0];
                break;

            case 45:
                this.flags = data[36];
                // As for type 43, this runs right after flags are set, before spriteIndex is
                // known.
                updateFacing();
                this.spriteIndex = data[13] + 1;
                // -999 passes through unchanged; every other value gets the usual offset of 10.
                if (data[8] == -999)
                    this.layer = data[8];
                else
                    this.layer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.animId = data[6];
                this.phase = data[5] % 10;
                this.params = new int[74];
                this.removed = data[9] == 0;
                this.params[43] = data[11];
                this.params[44] = data[12];
                this.params[36] = -1;
                this.params[2] = data[10];
                // Any value above 10 collapses to 1; values up to 10, negatives included, are
                // kept.
                this.attackMode = data[35] > 10 ? 1 : data[35];
                this.params[48] = data[14];
                // Runs after indices 2 and 48 are set but before indices 49 to 73 are loaded.
                selectCostume(this.params[2]);
                this.params[38] = 100;
                this.params[49] = data[15];
                this.params[50] = data[16];
                this.params[51] = data[17];
                this.params[52] = data[18];
                this.params[53] = data[19];
                this.params[54] = data[20];
                this.params[55] = data[21];
                this.params[56] = data[22];
                this.params[57] = data[23];
                this.params[58] = data[24];
                this.params[59] = data[25];
                this.params[60] = data[26];
                this.params[61] = data[27];
                this.params[62] = data[28];
                this.params[63] = data[29];
                this.params[64] = data[30];
                this.params[65] = data[31];
                this.params[66] = data[32];
                this.params[67] = data[33];
                this.params[71] = data[34];
                this.params[72] = 0;
                this.params[73] = 0;
                this.params[69] = -1;
                // When [51] is non-zero and [52] equals [53], setState(0) is skipped and state
                // keeps its earlier value.
                if(this.params[51] != 0 && this.params[52] == this.params[53])
                    break;
                storeState(0);
                break;

            case 46:
                this.flags = data[19];
                this.spriteIndex = 9;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0)
                    this.dead = true;
                this.layer = data[8] + 10;
                this.params = new int[10];
                if (data[9] == 0)
                    this.removed = true;
                this.params[9] = data[18];
                this.params[0] = data[10];
                this.params[1] = data[11];
                this.params[2] = data[12];
                this.params[3] = data[13];
                // A non-positive value falls back to 10000, which also seeds eventTimer below.
                if (this.params[3] <= 0)
                    this.params[3] = 10000;
                this.params[4] = this.posX;
                this.params[5] = this.posY;
                this.params[6] = data[14] << 8;
                this.params[7] = data[15] << 8;
                this.params[8] = data[16];
                this.eventTimer = this.params[3];
                this.fireLastInRange = data[17];
                break;

            case 51:
                this.flags = data[20];
                this.spriteIndex = 4;
                this.animId = data[5];
                if (data[6] == 0)
                    this.dead = true;
                this.layer = data[7] + 10;
                if (data[8] == 0)
                    this.removed = true;
                this.params = new int[14];
                this.params[1] = data[10];
                this.params[2] = data[11];
                this.params[3] = data[12];
                this.params[4] = data[13];
                this.params[7] = this.posX;
                this.params[8] = this.posY;
                this.fireLastInRange = data[14];
                this.health = this.maxHealth = data[9];
                this.params[9] = this.posX + (data[15] << 8);
                // Index 10 is offset from index 9, not from posX. For example, data[15] 40 and
                // data[17] 60 give posX + 10240 and posX + 25600.
                this.params[10] = this.params[9] + (data[17] << 8);
                this.params[11] = data[19];
                this.params[12] = this.posX;
                this.params[13] = this.posY;
                this.params[5] = 0;
                break;

            case 47:
                this.spriteIndex = 3;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if(data[7] == 0)
                    this.dead = true;
                this.layer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.params = new int[7];
                this.params[0] = data[10];
                this.params[1] = data[11];
                this.params[2] = data[12];
                this.params[3] = data[13];
                // A value of 2 is replaced by randomInt(0, 2).
                if (this.params[3] == 2)
                    this.params[3] = Game.randomInRange(0, 2);
                this.params[4] = data[14];
                // A non-positive value falls back to 5000.
                if (this.params[4] <= 0)
                    this.params[4] = 5000;
                this.fireLastInRange = data[15];
                this.params[5] = this.posX;
                this.params[6] = this.posY;
                break;

            case 49:
                this.spriteIndex = 7;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0)
                     this.dead = true;
                this.layer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.params = new int[20];
                this.params[1] = data[12];
                this.params[2] = data[13];
                this.params[3] = data[14];
                this.params[4] = data[15];
                this.params[0] = data[10];
                this.params[11] = this.posX;
                this.params[12] = this.posY;
                this.params[18] = data[17] << 8;
                this.params[19] = data[18] << 8;
                this.fireLastInRange = data[16];
                this.health = this.maxHealth = data[11];
                // Non-positive health falls back to 1000 for both health and maxHealth.
                if (this.health <= 0) {
                    this.health = 1000;
                    this.maxHealth = 1000;
                }
                break;

            case 48:
                this.spriteIndex = 3;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if(data[7] == 0)
                    this.dead = true;
                this.layer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.params = new int[2];
                break;

            case 50:
                this.spriteIndex = 2;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0)
                    this.dead = true;
                this.layer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.params = new int[12];
                this.params[1] = data[11];
                this.params[2] = data[12];
                this.params[3] = data[13];
                this.params[4] = data[15];
                this.params[5] = data[16];
                this.params[8] = this.posX;
                this.params[9] = this.posY;
                this.fireLastInRange = data[14];
                this.health = this.maxHealth = data[10];
                // Same fallback as type 49: non-positive health becomes 1000.
                if (this.health <= 0) {
                    this.health = 1000;
                    this.maxHealth = 1000;
                }
                this.params[6] = 0;
                this.params[11] = -1;
                break;

            default:
                // Unknown types become -1, which skips sprite registration below.
                this.type = -1;
                break;
        }
        // Registration runs after every branch, so a branch that leaves spriteIndex at -1, or the
        // default case, skips it.
        if (this.spriteIndex > -1 && this.type != -1) {
            updateFacing();
            // The low 28 bits of spriteIndex select the sprite slot
            if (this.type != 44 && this.type != 43 && this.type != 48 && !isBonusType(this.type)) {
                // Frame slots are only marked below 35. The cell tables in the else branch have no
                // such limit, so a slot there must fit cellEnabled, cellMaskA and cellMaskB.
                if ((this.spriteIndex & 0xfffffff) < 35) {
                    frameLoaded[this.spriteIndex & 0xfffffff] = true;
                    // actorColorParams is 0 or 1 after the branches above, so this sets bit 0 or
                    // bit 1 of the slot's mask. Several actors sharing a slot accumulate their
                    // bits.
                    frameCounts[this.spriteIndex & 0xfffffff] = frameCounts[this.spriteIndex & 0xfffffff] | 1 << actorColorParams;
                }
            } else {
                cellEnabled[this.spriteIndex & 0xfffffff] = true;
                cellMaskA[this.spriteIndex & 0xfffffff] = cellMaskA[this.spriteIndex & 0xfffffff] | 1 << actorColorParams;
                // phase is a bit index here. Types 43, 46 to 50 reduce it with % 10, giving 0 to 9
                // for non-negative data, but type 44 takes data[5] unreduced.
                cellMaskB[this.spriteIndex & 0xfffffff] = cellMaskB[this.spriteIndex & 0xfffffff] | 1 << phase;
                if (this.type == 47 || this.type == 48) {
                    frameLoaded[28] = true;
                    // When this branch runs for type 47 or 48, frame slot 28 also gets bit 0,
                    // besides the actor's own cell entry.
                    frameCounts[28] = frameCounts[28] | 1;
                }
            }
        }
    }

    int subState;

    /**
     * Copies params[2] into params[13] and params[8] into params[14], then returns the actor to
     * state 1 with isSpawning cleared.
     */
    final void reset() {
        this.params[13] = this.params[2];
        this.params[14] = this.params[8];
        this.isSpawning = false;
        this.state = 1;
    }

    /**
     * The counters are decremented only when params[43] holds the player's id. type becomes -1 in
     * every case.
     */
    public final void release2() {
        final Actor actor = getById(Game.playerId);
        if (actor != null && this.params[43] == actor.id) {
            final Actor actor2 = actor;
            --actor2.activeCount;
            // The group lookup may find nothing; childCount2 is then left alone.
            final Actor actor3 = findAnyById(this.groupId);
            if (actor3 != null) {
                final Actor actor4 = actor3;
                --actor4.childCount2;
            }
        }
        this.type = -1;
    }

    public final void avoidOthers() {
        Actor next = Actor.actorLists[1];
        boolean a = true;
        boolean a2 = true;
        while (next != null) {
            // && binds tighter than ||, so an actor is skipped if it is a non-bonus type other
            // than 41 or 42, if it is already spawning, or if it is this actor.
            if (!isBonusType(next.type) && next.type != 41 && next.type != 42 || next.isSpawning || next == this) {
                next = next.next;
                continue;
            }
            if (!next.isSpawning && next != this) {
                if (this.type == 45) {
                    // a is cleared when another actor shares the first key and a2 when one shares
                    // the second key. Each type compares its own pair of params slots.
                    if ((next.type == 45 && next.params[43] == this.params[43]) || (next.type == 41 && next.params[0] == this.params[43])) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if ((next.type == 45 && next.params[44] == this.params[44]) || (next.type == 41 && next.params[10] == this.params[44])) {
                        a2 = false;
                    }
                }
                else if (this.type == 47) {
                	if ((next.type == 47 && next.params[0] == this.params[0]) || (next.type == 42 && next.params[0] == this.params[0])) {
                		a = false;
                	}
                	if ((next.type == 47 && next.params[2] == this.params[2]) || (next.type == 42 && next.params[5] == this.params[2])) {
                		a2 = false;
                	}
                }
                else if (this.type == 46) {
                    if (next.type == 46 && next.params[0] == this.params[0]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 46 && next.params[2] == this.params[2]) {
                        a2 = false;
                    }
                }
                else if (this.type == 49) {
                    if (next.type == 49 && next.params[1] == this.params[1]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 49 && next.params[3] == this.params[3]) {
                        a2 = false;
                    }
                }
                else if (this.type == 50) {
                    if (next.type == 50 && next.params[1] == this.params[1]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 50 && next.params[2] == this.params[2]) {
                        a2 = false;
                    }
                }
                else if (this.type == 51) {
                    if (next.type == 51 && next.params[1] == this.params[1]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 51 && next.params[3] == this.params[3]) {
                        a2 = false;
                    }
                }
            }
            next = next.next;
        }
        if (this.type == 45) {
        	disableBattleZone(a, this.params[43], a2, this.params[44], this.params[48]);
        }
        else if (this.type == 47) {
            disableBattleZone(a, this.params[0], a2, this.params[2], this.params[1]);
        }
        else if (this.type == 46) {
            disableBattleZone(a, this.params[0], a2, this.params[2], this.params[1]);
        }
        // Setting isSpawning makes later scans by other actors skip this one.
        this.isSpawning = true;
    }

    final void moveTowards(final int n, final int n2, final int n3) {
        final int n4 = n - this.posX;
        final int n5 = n2 - this.posY;
        // Step length is frameDelta times speed n3 in 1/1024 units, halved while spawnCount is
        // positive. For example, frameDelta 40 and n3 512 give 40*512>>10 = 20, or 10 when
        // spawnCount > 0.
        final int n6 = ((Game.frameDelta >> ((Actor.spawnCount > 0) ? 1 : 0)) * n3 >> 10);
        // Each axis is clamped to its remaining distance, so the actor lands exactly on the target
        // and never overshoots. The axes are clamped independently, so a diagonal move covers more
        // ground per frame than a straight one.
        this.posX += ((Game.abs(n4) > n6) ? (Game.sign(n4) * n6) : n4);
        this.posY += ((Game.abs(n5) > n6) ? (Game.sign(n5) * n6) : n5);
    }

    public final void updateEntrance() {
        if (!this.dead) {
            // Moves the screen position toward params[0], params[1] using Game.approach.
            this.screenX = Game.approach(this.screenX, this.params[0], 1, 4);
            this.screenY = Game.approach(this.screenY, this.params[1], 1, 4);
            // Animation 1 starts once, on the first frame at the target. The trigger in params[2]
            // fires when that animation ends.
            if (this.screenX == this.params[0] && this.screenY == this.params[1]) {
                if (this.animator.getAnimation() == 0) {
                    this.animator.setAnimation(1, 1);
                }
                if (this.animator.isFinished()) {
                    // Setting dead stops this method and drawEntrance, so the trigger fires only
                    // once.
                    this.dead = true;
                    awardPoints(null, this.params[2]);
                }
            }
        }
    }

    public final void drawEntrance() {
        if (!this.dead) {
            this.animator.getSprite().setPalette(2);
            // The animator advances before it is positioned and drawn, so the drawn frame is the
            // current one.
            this.animator.update(Game.frameDelta);
            this.animator.setPosition(this.screenX, this.screenY);
            this.animator.paint();
        }
    }

    // Returns the frame id when frame is true, otherwise the icon id; -1 for types without one
    public final int getFrameIndex(final boolean frame) {
        int frameId = 88;
        int iconId;
        switch (this.type) {
            case 45: {
                switch (this.params[45]) {
                    case 17:
                    case 19:
                    case 20:
                        iconId = 90;
                        frameId = 84;
                        break;
                    case 18:
                        iconId = 119;
                        frameId = 84;
                        break;
                    case 21:
                        iconId = 91;
                        frameId = 84;
                        break;
                    case 22:
                        iconId = 94;
                        frameId = 86;
                        break;
                    case 23:
                        iconId = 92;
                        frameId = 86;
                        break;
                    case 25:
                        iconId = 93;
                        frameId = 86;
                        break;
                    default:
                        iconId = -1;
                        frameId = -1;
                        break;
                }
                break;
            }
            case 49: {
                // Types 49 to 51 keep the default frame id 88.
                iconId = 95;
                break;
            }
            case 50: {
                iconId = 96;
                break;
            }
            case 51: {
                iconId = 97;
                break;
            }
            default: {
                iconId = -1;
                frameId = -1;
                break;
            }
        }
        return frame ? frameId : iconId;
    }

    final void playAnimation(final int animation, final int loops) {
        // The flip is updated before the animation is set, so the new animation starts with the
        // current facing.
        this.updateFlip();
        this.animator.setAnimation(animation, loops);
    }

    final void storeState(final int state) {
        this.state = state;
        // Only type 45 reacts here: state 4 selects animation 2. Every other type and state only
        // stores the state.
        if (this.type == 45) {
            switch (state) {
                case 4: {
                    this.setAnimation(2);
                    break;
                }
            }
        }
    }

    final void onEvent(final int n, final int n2) {
        if (this.type == 7) {
            switch (n) {
                case 10: {
                    new StringBuffer().append("trigger #").append(this.id).append(" activated");
                    // 0xFFFFBFFF clears only bit 0x4000 and keeps all other flags.
                    this.flags &= 0xFFFFBFFF;
                    this.updateAttackPlayer();
                    return;
                }
                case 11: {
                    new StringBuffer().append("trigger #").append(this.id).append(" enabled");
                    // Enabling sets bit 0x1000 and clears 0x4000. Disabling clears only 0x1000.
                    this.flags |= 0x1000;
                    this.flags &= 0xFFFFBFFF;
                    return;
                }
                case 12: {
                    new StringBuffer().append("trigger #").append(this.id).append(" disabled");
                    this.flags &= 0xFFFFEFFF;
                    return;
                }
            }
        }
        // For type 7, codes 10 to 12 return early. Any other code, for any type, falls through to
        // this switch.
        switch (n) {
            case 20: {
                this.dead = false;
                break;
            }
            case 21: {
                this.dead = true;
                break;
            }
            case 22: {
                this.removed = true;
                break;
            }
            case 23: {
                this.removed = false;
                break;
            }
            case 24: {
                this.type = -1;
                break;
            }
            case 25: {
                this.layer = n2;
                break;
            }
            case 190: {
                // Values of n2 other than 0 or 1 leave both flags unchanged.
                if (n2 == 0) {
                    this.dead = true;
                    this.removed = true;
                    break;
                }
                if (n2 == 1) {
                    this.dead = false;
                    this.removed = false;
                    break;
                }
                break;
            }
            case 185: {
                this.params[2] = 1;
                break;
            }
            case 199: {
                setBoss(this);
                break;
            }
            case 186: {
                // Toggles the shared active2 flag. Turning it on also clears boosted and sets
                // phase 3 and colorIndex 1. Turning it off sets phase 1 and colorIndex 0.
                if (!Actor.active2) {
                    this.phase = 3;
                    this.colorIndex = 1;
                    Actor.boosted = false;
                    Actor.active2 = true;
                    break;
                }
                if (Actor.active2) {
                    this.phase = 1;
                    this.colorIndex = 0;
                    Actor.active2 = false;
                    break;
                }
                break;
            }
            case 181: {
                // cinematicOwner is stored before command 31 is sent and can be null if no actor
                // has id n2.
                Actor.cinematicOwner = findAnyById(n2);
                Game.currentScreen.handleCommand(31);
                break;
            }
        }
    }

    final void spawn(final int n) {
        this.takeHit(n, 0, 0, false);
    }

	private static int storedX;
	private static int storedY;
	private boolean attacking = false;
	private static int firstSpawnId;
	private static boolean collisionFlag;
	static int previousState;
	static boolean altMoveset = false;
	static boolean[] switches = null;
	public static boolean charging = false;
	public static boolean specialMode = false;
	private static int idleReset;
	private static int effectId;
	public boolean flagged = false;

	final void setPlayerState(int nextState) {
		// A pending event 14 is dropped while forceTurn is still set from the previous state. The
		// switch below may change forceTurn.
		if (forceTurn && Game.eventCode == 14) {
			Game.eventCode = 0;
		}

		previousState = state;
		if (state != nextState) {
			new StringBuffer().append("MCstate==").append(nextState);
		}

		state = nextState;
		actionIndex = -1;
		// For the attack states 11 to 14, when not frozen and isSandwiched() holds, facing flips
		// between 0 and 1. This happens before the animation is picked, so the new facing also
		// sets the animation and the sign of burstTicks and baseDelay.
		if ((nextState == 11 || nextState == 12 || nextState == 13
				|| nextState == 14)
				&& !frozen && isSandwiched()) {
			facing = (facing + 1) % 2;
		}
		if (isPlayerBusy()) {
			clearAllCounters();
		}

		// Sound 34 starts in state 37 and keeps playing only while moving on to states 38 or 39.
		if (nextState != 39 && nextState != 38) {
			if (Animator.getCurrentSound(1) == 34) Animator.stopSound(1); // sound 34 plays on channel 1
		}
		int anim = -1;
		boolean loop = false;
		switch (nextState) {
		case 0:
			if (frozen) {
				anim = 92 + facing;
			} else if (specialMode) {
				anim = 80 + facing;
			} else if (charging) {
				anim = 66 + facing;
			} else {
				anim = 1 + facing;
			}
			break;
		case 2:
			attacking = false;
			if (aborted) {
				if (specialMode) {
					// frameBox is the shared static counters array, not a private buffer.
					int frameBox[] = counters;
					animator.getSprite().getAnimFrameBounds(frameBox, animator.getAnimation(),
							animator.getFrame(), this.screenX, this.screenY, flags);
					// The shift binds looser than the subtraction, so the frame height in pixels
					// is converted to the 8-bit fixed-point scale before it is added.
					this.posY += frameBox[3] - frameBox[1] << 8;
					updateScreenPosition();
				}
				anim = 121 + facing;
				frozen = false;
				forceTurn = false;
				resetCounters();
				charging = false;
			} else if (specialMode) {
				anim = 87 + facing;
				attacking = true;
				chargeLevel = 0;
				chargeMax = 0;
			} else if (frozen) {
				anim = 69 + facing;
				attacking = true;
				chargeMax = 0;
			} else if (charging) {
				anim = 69 + facing;
			} else {
				anim = 21 + facing;
			}
			cinematicState = -1;
			cinematicCounter = -1;
			spawnClone();
			Game.queueDraw(1, 4, false);
			loop = true;
			break;

		case 1:
			// never true, so the previous state is never restored here
			if (previousState == 11 && previousState == 12
					&& previousState == 13 && previousState == 14) {
				state = previousState;
				break;
			} else if (frozen) {
				forceTurn = true;
				animating = true;
				// animating was just set to true, so this branch always uses 98 + dirX. dirX 3
				// faces 1 and any other value faces 0.
				if (animating) {
					anim = 98 + dirX;
					if (dirX == 3) {
						facing = 1;
					} else {
						facing = 0;
					}
				} else {
					anim = 93 + dirX;
				}
			} else if (specialMode) {
				forceTurn = false;
				animating = false;
				// In special mode, state 1 has its own animation only for dirX 2 or 3. Otherwise
				// it falls back to state 0.
				if (dirX == 2 || dirX == 3) {
					anim = 83 + facing;
				} else {
					// The nested call does all the setup for state 0 and stores 1 as
					// previousState. This call then continues with anim still -1, so it does not
					// replace the state 0 animation.
					setPlayerState(0);
					break;
				}
			} else if (charging) {
				forceTurn = false;
				animating = false;
				anim = 66 + facing;
			} else {
				forceTurn = false;
				animating = false;
				anim = 3 + facing;
			}
			break;

		case 3:
			anim = 56 + facing;
			loop = true;
			break;

		case 4:
			if (specialMode) {
				animating = true;
				anim = 86 + facing;
			} else if (charging) {
				anim = 68 + facing;
			} else {
				animating = false;
				if (frozen) {
					anim = 103 + facing;
				} else {
					anim = 23 + facing;
				}
			}
			stateTimer = 999999;
			Game.queueDraw(1, 3, false);
			loop = true;
			break;

		case 6:
			animating = true;
			anim = 39 + facing;
			Game.queueDraw(1, 7, false);
			loop = true;
			break;

		case 5:
			animating = true;
			anim = 41 + facing;
			loop = true;
			break;

		case 7:
			anim = 4 + facing;
			break;

		case 8:
			anim = 26 + facing;
			loop = true;
			break;

		case 9:
			anim = 24 + facing;
			loop = true;
			break;

		case 10:
			anim = 25 + facing;
			animTick = 3000;
			dropCount = 3000;
			loop = true;
			break;

		case 11:
			animating = false;
			if (frozen) {
				// face the nearest type 45 actor within range
				Actor enemy = null;
				Actor entity = player;
				int range = -1;

				// This scans the whole nextUnit list for the nearest live type 45 actor. Positions
				// carry 8 fractional bits, and +128 >> 8 rounds them to whole pixels. On equal
				// distances the first actor found is kept.
				while (entity != null) {
					if (entity.type == 45 && entity != this
							&& !entity.dead) {
						if (range == -1) {
							range = Game.distanceSquared(this.posX + 128 >> 8,
									this.posY + 128 >> 8,
									entity.posX + 128 >> 8,
									entity.posY + 128 >> 8);
							enemy = entity;
						}
						if (Game.distanceSquared(this.posX + 128 >> 8,
								this.posY + 128 >> 8,
								entity.posX + 128 >> 8,
								entity.posY + 128 >> 8) < range) {
							range = Game.distanceSquared(this.posX + 128 >> 8,
									this.posY + 128 >> 8,
									entity.posX + 128 >> 8,
									entity.posY + 128 >> 8);
							enemy = entity;
						}
						entity = entity.nextUnit;
					} else {
						entity = entity.nextUnit;
					}
				}

				// The limit is a squared pixel distance: 150 * 150 = 22500. Inside it, 44 means
				// the target is mostly below, 43 mostly above and 42 mostly sideways. Whether the
				// target is left or right does not change the result.
				if (enemy != null && range <= 150 * 150) {
					if (enemy.posX > this.posX) {
						if (enemy.posY > this.posY) {
							if (Game.abs(enemy.posY - this.posY) > Game
									.abs(enemy.posX - this.posX)) {
								anim = 44;
							} else {
								anim = 42;
							}
						} else if (Game.abs(enemy.posY - this.posY) > Game
								.abs(enemy.posX - this.posX)) {
							anim = 43;
						} else {
							anim = 42;
						}
					} else if (enemy.posY > this.posY) {
						if (Game.abs(enemy.posY - this.posY) > Game
								.abs(enemy.posX - this.posX)) {
							anim = 44;
						} else {
							anim = 42;
						}
					} else if (Game.abs(enemy.posY - this.posY) > Game
							.abs(enemy.posX - this.posX)) {
						anim = 43;
					} else {
						anim = 42;
					}
				} else {
					anim = 42 + facing;
				}
			} else if (specialMode) {
				anim = 84 + facing;
				actionIndex = 14;
			} else if (charging) {
				anim = 67 + facing;
				actionIndex = 14;
			} else {
				if (altMoveset) {
					anim = 127 + facing;
				} else {
					anim = 5 + facing;
				}
				actionIndex = 0;
			}
			resetAttackState();
			loop = true;
			break;
		case 12:
			if (specialMode) {
				anim = 85 + facing;
				actionIndex = 15;
			} else {
				if (altMoveset) {
					anim = 128 + facing;
				} else {
					anim = 6 + facing;
				}
				actionIndex = 1;
			}
			animating = false;
			resetAttackState();
			loop = true;
			break;
		case 13:
			if (altMoveset) {
				anim = 129 + facing;
			} else {
				anim = 7 + facing;
			}
			actionIndex = 2;
			animating = false;
			resetAttackState();
			loop = true;
			break;
		case 14:
			if (altMoveset) {
				anim = 130 + facing;
			} else {
				anim = 8 + facing;
			}
			actionIndex = 3;
			animating = false;
			resetAttackState();
			loop = true;
			break;
		case 15:
			anim = 30 + facing;
			actionIndex = 11;
			resetAttackState();
			loop = true;
			break;
		case 18:
			anim = 10 + facing;
			actionIndex = 4;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 19:
			anim = 14 + facing;
			actionIndex = 8;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 20:
			anim = 12 + facing;
			actionIndex = 6;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 21:
			anim = 15 + facing;
			actionIndex = 9;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 22:
			anim = 13 + facing;
			actionIndex = 7;
			resetAttackState();
			loop = true;
			break;
		case 23:
			anim = 11 + facing;
			actionIndex = 5;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 24:
			anim = 27 + facing;
			actionIndex = 10;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 25:
			anim = 28 + facing;
			actionIndex = 10;
			animating = false;
			break;
		case 26:
			anim = 29 + facing;
			actionIndex = 10;
			animating = false;
			loop = true;
			break;
		case 54:
			anim = 76 + facing;
			loop = true;
			break;
		case 31:
			anim = 31 + facing;
			loop = true;
			break;
		case 33:
			anim = 33 + facing;
			Game.queueDraw(1, 27, false);
			loop = true;
			break;
		case 32:
			anim = 32 + facing;
			Game.queueDraw(1, 7, false);
			break;
		case 37:
			Game.warningActive = false;
			if (altMoveset) {
				anim = 133 + facing;
			} else {
				anim = 16 + facing;
			}
			Game.queueDraw(1, 34, false);
			loop = true;
			break;
		case 38:
			if (altMoveset) {
				anim = 134 + facing;
			} else {
				anim = 17 + facing;
			}
			loop = true;
			break;
		case 39:
			if (altMoveset) {
				anim = 135 + facing;
			} else {
				anim = 18 + facing;
			}
			break;
		case 40:
			if (altMoveset) {
				anim = 136 + facing;
			} else {
				anim = 19 + facing;
			}
			actionIndex = 12;
			Game.queueDraw(1, 25, false);
			loop = true;
			break;
		case 17:
			anim = 55 + facing;
			loop = true;
			break;
		case 16:
			if (previousState == 40) {
				// Coming from state 40, state is put back to 40 and anim stays -1, so the current
				// animation keeps running.
				state = previousState;
				break;
			}
			anim = 54 + facing;
			loop = true;
			break;
		case 41:
			anim = 91 + facing;
			loop = true;
			break;
		case 35:
			anim = 52 + facing;
			animating = true;
			Game.overlayAnimator.setAnimation(0, 1, true);
			Game.queueDraw(1, 27, false);
			loop = true;
			break;
		case 34:
			anim = 51 + facing;
			animating = true;
			bonusPending = true;
			bonusActive = true;
			break;
		case 36:
			// pendingActor must be set before entering state 36. Values 22 and 25 queue the same
			// sound at three delays, 8, 20 and 35.
			if (pendingActor.params[45] == 22
					|| pendingActor.params[45] == 25) {
				anim = 53 + facing;
				Game.playSound(1, 3, false, 8);
				Game.playSound(1, 3, false, 20);
				Game.playSound(1, 3, false, 35);
			} else {
				anim = 23 + facing;
				Game.queueDraw(1, 3, false);
			}
			animating = false;
			loop = true;
			break;
		case 29:
			anim = 114 + facing;
			actionIndex = 16;
			loop = true;
			break;
		case 28:
			anim = 113 + facing;
			Actor boss = bossTarget;
			boss.posX = Animator.getLayerX(1)
					- -125 << 8;
			boss.posY = Animator.getLayerY(1)
					+ 240 << 8;
			boss.layer = Game.player
					.layer;
			boss.phase = 2;
			boss.facing = 1;
			boss.removed = false;
			boss.dead = false;
			activeSprite.setAnimation(1, 1);
			boss.setMode(0);
			break;
		case 30:
			actionIndex = 18;
			anim = 115 + facing;
			boosted = true;
			Game.queueDraw(1, 5, false);
			initBuffers();
			loop = true;
			break;
		case 27:
			paused = true;
			anim = 112 + facing;
			Game.x = 15;
			Game.y = 15;
			Game.queueDraw(1, 40, false);
			loop = true;
			break;
		case 65:
			anim = 105 + facing;
			Game.notifyEvent(3);
			break;
		case 67:
			anim = 106 + facing;
			loop = true;
			break;
		case 66:
			anim = 107 + facing;
			loop = true;
			break;
		case 68:
			anim = 108 + facing;
			loop = true;
			break;
		case 69:
			anim = 109 + facing;
			break;
		case 70:
			anim = 110 + facing;
			loop = true;
			break;
		case 71:
			anim = 111 + facing;
			loop = true;
			break;
		case 50:
			actionIndex = 17;
			anim = 61 + facing;
			loop = true;
			break;
		case 57:
			anim = 79 + facing;
			Game.playSound(1, 30, false, 9);
			loop = true;
			break;
		case 44:
			forceTurn = false;
			animating = false;
			if (dirX == 2 || dirX == 3) {
				anim = 62 + facing;
			} else {
				// With dirX other than 2 or 3, state 44 hands over to state 42 and leaves anim at
				// -1 here.
				setPlayerState(42);
				break;
			}
			break;
		case 42:
			anim = 57;
			Game.notifyEvent(7);
			break;
		case 43:
			actionIndex = 13;
			anim = 58;
			loop = true;
			break;
		case 47:
			anim = 59 + facing;
			loop = true;
			break;
		case 48:
			anim = 60 + facing;
			loop = true;
			break;
		case 49:
			anim = 60 + facing;
			break;
		case 45:
			anim = 63 + facing;
			Game.queueDraw(1, 3, false);
			loop = true;
			break;
		case 46:
			anim = 64;
			loop = true;
			break;

		case 51:
			anim = 73 + facing;
			loop = true;
			break;

		case 53:
			anim = 75 + facing;
			arena.setAnimation(1);
			break;

		case 52:
			anim = 74 + facing;
			arena.setAnimation(0);
			Game.notifyEvent(5);
			break;

		case 55:
			anim = 77 + facing;
			loop = true;
			break;

		case 56:
			anim = 78 + facing;
			break;

		case 58:
			anim = 5 + facing;
			isFalling = false;
			loop = true;
			break;

		case 59:
			anim = 6 + facing;
			isFalling = false;
			loop = true;
			break;

		case 60:
			anim = 7 + facing;
			isFalling = false;
			loop = true;
			break;

		case 61:
			anim = 10 + facing;
			isFalling = false;
			loop = true;
			break;

		case 62:
			anim = 126 + facing;
			isFalling = false;
			loop = true;
			break;

		case 63:
			anim = 8 + facing;
			isFalling = false;
			loop = true;
			break;

		case 64:
			anim = 24 + facing;
			isFalling = false;
			loop = true;
			break;

		case 72:
			resetCounters();
			stateTimer = 2000;
			anim = 112 + facing;
			Game.statValues[3]++;
			// params[2] is a 1-based item number, so it must be at least 1 to index itemFound.
			Game.lastItem = linkedActor2.params[2];
			Game.flags24[linkedActor2.params[2] - 1] = true;
			Game.notifyEvent(8);
			Game.queueDraw(1, 32, false);
			loop = true;
			break;

		default:
			anim = -1;
			loop = false;
		}

		if (actionIndex != -1) {
			// Table entries 0 and 2 are doubled and made negative when facing is 0, so they point
			// the way the actor faces.
			this.burstTicks = Game.actionTable[actionIndex][0]
					* 2 * (facing == 1 ? 1 : -1);
			baseDelay = Game.actionTable[actionIndex][2]
					* 2 * (facing == 1 ? 1 : -1);
			attackRange = Game.actionTable[actionIndex][3];
			attackDamage = Game.actionTable[actionIndex][4];
			// upgrade bonus in percent
			int bonus = 0;
			switch (actionIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 10:
			case 11:
			case 14:
			case 15:
				if (Game.upgradeLevels[0] > 0) {
					// Each upgrade owns a block of upgradeValues, and level n reads block start +
					// n - 1. Level 0 skips the lookup and leaves the bonus at 0 percent.
					bonus = Game.upgradeValues[Game.upgradeLevels[0] + 3 - 1];
				}
				break;
			case 4:
			case 5:
				if (Game.upgradeLevels[8] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[8] + 43 - 1];
				}
				break;
			case 6:
			case 7:
				if (Game.upgradeLevels[7] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[7] + 38 - 1];
				}
				break;
			case 8:
				if (Game.upgradeLevels[6] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[6] + 33 - 1];
				}
				break;
			case 9:
				if (Game.upgradeLevels[5] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[5] + 28 - 1];
				}
				break;
			case 12:
				if (Game.upgradeLevels[4] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[4] + 23 - 1];
				}
				break;

			case 16:
				if (Game.heroType == 2) {
					if (Game.upgradeLevels[9] > 0) {
						bonus = Game.upgradeValues[Game.upgradeLevels[9] + 48 - 1];
					}
				} else {
					if (Game.upgradeLevels[10] > 0) {
						bonus = Game.upgradeValues[Game.upgradeLevels[10] + 53 - 1];
					}
				}
				break;
			}

			// The bonus is a percentage added to 100, and integer division truncates. Example:
			// base damage 40 with a 20 percent upgrade gives 120 * 40 / 100 = 48. With boosted set
			// and no boost upgrade it becomes 48 * 150 / 100 = 72.
			bonus += 100;
			int damage = bonus * attackDamage / 100;
			if (boosted) {
				int boostBonus;
				if (Game.upgradeLevels[1] > 0) {
					boostBonus = Game.upgradeValues[Game.upgradeLevels[1] + 8 - 1];
				} else {
					boostBonus = 0;
				}

				bonus = boostBonus + 150;
				damage = damage * bonus / 100;
			}

			attackDamage = damage;
			collisionFlag = false;
			// actionIndex sits in the low digits and the random part in the thousands. Example:
			// actionIndex 5 with a roll of 37 gives 37005, so attackSeed % 1000 recovers the
			// action.
			attackSeed = actionIndex
					+ Game.randomInRange(0, 100) * 1000;

		}

		// storedX and storedY survive only into states 1, 7, 8, 15, 44 and 53. Every other state
		// clears them.
		if (nextState != 1 && nextState != 7 && nextState != 44
				&& nextState != 53
				&& nextState != 8 && nextState != 15) {
			Actor.storedX = 0;
			Actor.storedY = 0;
		}

		if (anim != -1) {
			// The frame counters restart only while animating is set and the id differs from the
			// last one. lastAnim holds the id before the facing adjustment.
			if (this.animating) {
				if (lastAnim != anim) {
					this.animFrame = 0;
					this.animCount = 0;
				}

				lastAnim = anim;
			}

			// Animation ids come in pairs, base + facing. For facing 1 this subtraction undoes the
			// +1, so both facings play the base id and updateFlip() mirrors it. Example: state 3
			// with facing 1 gives 56 + 1 - 1 = 56. The directional ids for frozen state 11, and
			// states 42 and 43, are kept as chosen.
			if (facing == 1
					&& (nextState != 11 || !frozen)
					&& nextState != 42
					&& nextState != 43) {
				anim -= facing;
			}

			this.animator.setAnimation(anim, loop ? 1 : -1);
			// Frozen state 11 picked a directional animation itself, so it is not mirrored.
			if (nextState != 11 || !frozen) {
				this.updateFlip();
			}
		}

		effectId = -1;

		// idleTimer and effectId stay -1 unless the new state sets them below. Attack states rearm
		// idleTimer from idleReset.
		idleTimer = -1;
		switch (nextState) {
		case 11:
		case 12:
		case 13:
		case 15:
		case 18:
		case 26:
			idleTimer = idleReset;
			effectId = 26;
			break;

		case 14:
			if (altMoveset) {
				// With the alternate moveset, state 14 queues a sound instead of arming idleTimer
				// and an effect.
				Game.playSound(1, 27, false, 10);
			} else {
				idleTimer = idleReset;
				effectId = 27;
			}
			break;

		case 16:
			Game.queueDraw(1, 29, false);
			break;

		case 19:
		case 21:
		case 22:
		case 23:
			idleTimer = idleReset;
			effectId = 27;
			break;

		case 20:
			effectId = 30;
			break;

		case 43:
			Game.playSound(1, 24, false, 3);
			break;

		case 50:
			Game.playSound(1, 24, false, 0);
			Game.playSound(1, 24, false, 1);
			Game.playSound(1, 24, false, 2);
			break;

		case 58:
		case 59:
		case 60:
			Game.queueDraw(1, 26, false);
			break;

		case 61:
		case 62:
		case 63:
			Game.queueDraw(1, 27, false);
			break;

		case 64:
			Game.queueDraw(1, 3, false);
			break;

		default:
			break;
		}

	}

	// Members that Game reads and writes on Actor (no piece declares them; types from Game's use).
	boolean tracked;
	boolean onBlockedTile;
	boolean flag;
	boolean inCinematic;
	boolean controllable = true;
	int actionState;
	boolean gameOverFlag;
	static int[] dirtyRect = new int[4];
	static boolean isRunning = true;
	static boolean eventStarted;
	static boolean eventDone;
	static boolean deathFlag;
	static int gameMode;
	static boolean reachedEnd;
	static boolean timeStopped;
	static Actor current;
	static int gameModeId;
	static boolean needsReset;

	boolean isAirborne() {
		return airborne;
	}

	/**
	 * Loads the level's enabled cell sprites that are not loaded yet (loadCellSprites loads each once).
	 */
	static void updateCells() {
		if (cellEnabled != null) {
			for (int i = 0; i < cellEnabled.length; i++) {
				loadCellSprites(i);
			}
		}
	}

	/**
	 * The phase bar (Game.phaseTimer) runs down one step per frame.
	 */
	static void tickPhase() {
		Game.phaseTimer--;
	}

	/**
	 * True while the screen point lies on the 800x480 screen (Game draws an off-screen marker otherwise).
	 */
	static boolean x_CheckTile(int screenX, int screenY, int[] tiles) {
		return screenX >= 0 && screenX <= Game.screenWidth && screenY >= 0 && screenY <= Game.screenHeight;
	}

	/**
	 * Forgets the visible chain (its head, player) before a level reload rebuilds it (buildVisibleList);
	 * the actors the reload created from level entry 3 stay in their lists.
	 */
	static void clearList() {
		player = null;
	}
}
