package com.solsatra.android.ANMP.GloftIMRT_scr800;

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
    static int cameraX;
    static int cameraY;
    public static int viewOffsetX;
    public static int viewOffsetY;
    private static int globalTick;
    private static Animator sharedAnimator;
    private static int[] queueBuffer;
    static int activeEnemyCount;
    private static int frameCounter;
    private static int arenaLeft;
    private static int arenaRight;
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
    static int killCount;
    private static int scoreBonus;
    private static int scoreMultiplier;
    private static int scoreTimer;
    private static int bonusStreak;
    private static int bonusTimer;
    private static int dropChance;
    private static int dropCount;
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
    private static int cinematicTarget;
    static int x;
    static int y;
    static int z;
    private static int pendingEvents = 0;
    private static int processedEvents = 0;
    private static boolean paused = false;
    static boolean freezeEnemies = false;
    static boolean freezePlayer = false;
    static SpriteSet[] primarySprites = null;
    private static boolean[] primaryLoaded = null;
    private static boolean[] primaryRequested = null;
    private static int[] primaryRefCounts = null;
    static SpriteSet[] secondarySprites = null;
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
    public static int[] bounds = new int[4];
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
    private static int slotIndex;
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
    private static int fallSpeed;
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
    private int attackTimer;
    private int lastAnim;
    private int frameIndex;
    private int lastFrame;
    int type;
    boolean visible;
    int posX;
    int posY;
    private int layer;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    private int hitTimer;
    private int cooldown;
    boolean trackAnim;
    Actor next;
    private Actor prev;
    Actor parent;
    int flags;
    boolean hasShadow;
    int[] props;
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
    private int attackRange;
    private int knockbackX;
    private int knockbackY;
    private boolean knockedBack;
    private int knockbackTimer;
    private int blinkTimer;
    private boolean loopAnim;
    private int velocityX;
    private int velocityY;
    private int velocityZ;
    private int walkTimer;
    private int walkDistance;
    private int chargeTimer;
    private int chargeX;
    private int chargeY;
    boolean dead;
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
    private Actor targetActor = null;
    private int dropCycle = 0;
    private int deathTimer = 0;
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
        slotIndex = 0;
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
        // These are computed once when the class initialises, so GameCanvas.screenHeight must
        // already hold its final value by then. With a height of 320: sixth = 53, twoNinths = 71,
        // fourNinths = 142, fiveSixths = 266.
        sixthHeight = GameCanvas.screenHeight / 6;
        twoNinthsHeight = (GameCanvas.screenHeight << 1) / 9;
        threeNinthsHeight = GameCanvas.screenHeight * 3 / 9;
        fourNinthsHeight = (GameCanvas.screenHeight << 2) / 9;
        fiveNinthsHeight = GameCanvas.screenHeight * 5 / 9;
        sixNinthsHeight = GameCanvas.screenHeight * 6 / 9;
        sevenNinthsHeight = GameCanvas.screenHeight * 7 / 9;
        fiveSixthsHeight = GameCanvas.screenHeight * 5 / 6;
        // The lower* values add the screen height, so they lie below the first screen. With a
        // height of 320, lowerFiveSixths = 586.
        lowerTwoNinths = GameCanvas.screenHeight + twoNinthsHeight;
        lowerFourNinths = GameCanvas.screenHeight + fourNinthsHeight;
        lowerSixNinths = GameCanvas.screenHeight + sixNinthsHeight;
        lowerFiveSixths = GameCanvas.screenHeight + fiveSixthsHeight;
        // Five groups of three, with a vertical position as the middle entry of each group.
        laneLayout = new int[]{23, lowerFiveSixths, 17, 24, lowerFourNinths, 18, 21, GameCanvas.screenHeight, 19, 24, fiveNinthsHeight, 18, 23, sixthHeight, 17};
        laneDelay = 2500;
        formationTable = null;
        formationAnimators = null;
        formationCount = 0;
        formationLeader = null;
        formationSpacing = 12;
    }

    /**
     * Only 2 and 3 change facing (2 gives 0, 3 gives 1). Any other value is still stored in
     * props[3] but leaves facing as it was.
     */
    private void setDirection(int val) {
        if (val == 3) {
            this.facing = 1;
        }
        if (val == 2) {
            this.facing = 0;
        }
        this.props[3] = val;
    }

    private void setAnimation(int anim) {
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
        // Variants in props[45] remap generic animation ids to their own sprite's ids. Ids a
        // variant does not list pass through unchanged.
        int idx = anim;
        if (this.props[45] == 21) {
            switch (anim) {
                case 1:
                    idx = 107;
                    break;
                case 2:
                    idx = 111;
                    break;
            }
        }
        if (this.props[45] == 20) {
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
        if (this.props[45] == 19) {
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
        if (this.props[45] == 23) {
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
        if (this.props[45] == 22) {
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
        // loopAnim picks the repeat mode: 1 repeats, -1 plays once.
        moveTo(idx, this.loopAnim ? 1 : -1);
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
        // Actors whose props[2] is 5 or 7 report through message 8. All others use message 9.
        if (this.props[2] != 5 && this.props[2] != 7) {
            GameCanvas.sendMessage(1, 9, false, triggerId);
        } else {
            GameCanvas.sendMessage(1, 8, false, triggerId);
        }
    }

    /**
     * Answers whether this actor matches the given id. The props slot that holds the id depends on
     * the type.
     */
    private boolean isReady(int id) {
        if (id == -1) {
            return false;
        }
        // Returns false for id -1, dead or spawning actors, and types outside isTargetType other
        // than 41 and 42. Type 42 passes this gate but has no case below, so it always ends up
        // false.
        if ((!(isTargetType(this.type) || this.type == 41 || this.type == 42) || this.dead) || this.isSpawning) {
            return false;
        }
        // A layer of -999 is recorded globally and never matches.
        if (this.layer == -999) {
            invalidLayerSeen = true;
            return false;
        }
        switch (this.type) {
            case 41:
                if (this.props[0] == id) {
                    return true;
                }
                break;
            case 45:
                if (this.props[43] == id) {
                    return true;
                }
                break;
            case 46:
                if (this.props[0] == id) {
                    return true;
                }
                break;
            case 49:
                if (this.props[1] == id) {
                    return true;
                }
                break;
            case 50:
                if (this.props[1] == id) {
                    return true;
                }
                break;
            case 51:
                if (this.props[1] == id) {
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
                if (this.props[8] == 0) {
                    nanim = 3;
                } else {
                    nanim = 0;
                }
                moveTo(nanim, -1);
                break;
            case 1:
                if (this.props[8] == 0) {
                    Actor player = GameCanvas.player;
                    // Adding 128 before >> 8 rounds to the nearest whole unit instead of
                    // truncating. For example, 640 (2.5) becomes 768 >> 8 = 3.
                    int rx = (this.posX + 128) >> 8;
                    int ry = (this.posY + 128) >> 8;
                    int prx = (player.posX + 128) >> 8;
                    int pry = (player.posY + 128) >> 8;
                    int side = GameCanvas.distance(rx, ry, prx, pry);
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
                    updateAim();
                    if (side == 0 || side == 2) {
                        nanim = 5;
                    } else {
                        nanim = 4;
                    }
                } else {
                    nanim = 2;
                }
                moveTo(nanim, 1);
                break;
            case 2:
                // Entering state 2 also counts in counters[1] and starts the cooldown. Re-entering
                // state 2 counts again.
                this.animIndex = 3;
                moveTo(9, 1);
                GameCanvas.counters[1]++;
                startCooldown(this, this.cooldown);
                GameCanvas.notifyActor(this, 9);
                break;
            case 3:
                if (this.props[8] == 0) {
                    moveTo(6, 1);
                } else {
                    moveTo(7, 1);
                }
                this.animIndex = 3;
                break;
            case 4:
                // Resets the actor to its spawn point in props[6]/props[7] at full health. It then
                // faces away from props[4]: facing 0 when posX is greater than props[4], otherwise
                // 1.
                this.posX = this.props[6];
                this.posY = this.props[7];
                this.health = this.maxHealth;
                // The screen position must be recomputed before it is handed to the animator,
                // otherwise the animator gets the old coordinates.
                updateScreenPosition();
                this.facing = (this.posX > this.props[4]) ? 0 : 1;
                this.animator.setPosition(this.screenX, this.screenY);
                moveTo(1, -1);
                break;
            case 5:
                moveTo(11, 1);
                break;
        }
        this.state = v;
    }

    /**
     * Fires a projectile in the facing direction. Its speed in props[10] is +200 when facing is 1
     * and -200 otherwise.
     */
    private Actor spawnChild(int cmd) {
        int flag = 1;
        GameCanvas.playEffect(1, 24, false);
        Actor child = new Actor();
        child.owner = this;
        child.type = -3;
        child.isProjectile = true;
        child.facing = this.facing;
        child.props = new int[13];
        child.state = 0;
        if (this.facing == 1) {
            flag = 1;
        } else {
            flag = -1;
        }
        child.props[0] = projectileSprites[1];
        child.props[10] = 200 * flag;
        child.accel = 0;
        child.props[12] = 0;
        child.initMotion();
        // Only owners of type 45 copy their position into the projectile. props[11] keeps the
        // start y.
        if (this.type == 45) {
            child.posX = this.posX;
            child.props[11] = this.posY;
            child.posY = this.posY;
        }
        if (this.type == 45) {
            // The launch height depends on the owner. Type 45 uses 11520 (45 << 8) for variant 18
            // and 16384 (64 << 8) for other variants. Other owners use their own height plus 13824
            // (54 << 8) and a delay of -1.
            if (this.props[45] == 18) {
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
        gameobjectlist_insert(child, 1);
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
                if (this.props[0] == 1 && this.props[14] == 0) {
                    this.isSpawning = true;
                    this.stateTimer = 5000;
                    break;
                }
                break;
            case 1:
                repeat = false;
                anim = 1;
                if (this.props[0] == 1 && this.props[14] == 0) {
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
                // A props[5] value other than 0 or 1 leaves anim at -1. The state is still stored,
                // but no animation starts and no notification is sent.
                switch (this.props[5]) {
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
                this.props[15] = 1;
                anim = 26;
                break;
            case 15:
                repeat = false;
                this.props[15] = 2;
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
                GameCanvas.playEffect(1, 8, false);
                repeat = true;
                anim = 23;
                break;
            case 35:
                this.props[17] = 0;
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
                this.animator.play(anim, repeat ? 1 : -1);
                this.flags &= ~1;
                this.animator.flags = this.flags & 15;
            } else {
                moveTo(anim, repeat ? 1 : -1);
            }
            GameCanvas.notifyActor(this, anim);
        }
    }

    private void clearTarget(int sub) {
        this.props[0] = 0;
        resetPhase();
    }

    /**
     * d is compared against a squared screen distance and the test is strict. For example, d =
     * 2500 is true only within 50 pixels.
     */
    private boolean isNear(int d) {
        int dx = GameCanvas.player.screenX - this.screenX;
        int dy = GameCanvas.player.screenY - this.screenY;
        if ((dx * dx) + (dy * dy) < d) {
            return true;
        }
        return false;
    }

    /**
     * props[3] selects one of two animation sets, 0 or 1. Any other value plays nothing but still
     * changes the state.
     */
    private void setSubState(int sub) {
        switch (sub) {
            case 0:
                switch (this.props[3]) {
                    case 0:
                        this.animator.play(4, -1);
                        break;
                    case 1:
                        this.animator.play(18, -1);
                        break;
                }
                break;
            case 1:
                switch (this.props[3]) {
                    case 0:
                        this.animator.play(this.facing + 5, -1);
                        break;
                    case 1:
                        this.animator.play(this.facing + 19, -1);
                        break;
                }
                break;
            case 2:
                switch (this.props[3]) {
                    case 0:
                        // This reads the state from before the assignment at the end of the
                        // method. A previous state of 1 selects 8 (or 22), and any other state
                        // selects 9 (or 23).
                        this.animator.play(((this.state == 1 ? 8 : 9)) + this.facing, 1);
                        break;
                    case 1:
                        this.animator.play(((this.state == 1 ? 22 : 23)) + this.facing, 1);
                        break;
                }
                break;
            case 3:
                switch (this.props[3]) {
                    case 0:
                        this.animator.play(12, 1);
                        GameCanvas.playEffect(1, 31, false);
                        break;
                    case 1:
                        this.animator.play(26, 1);
                        break;
                }
                break;
            case 4:
                switch (this.props[3]) {
                    case 0:
                        this.animator.play(13, 1);
                        break;
                    case 1:
                        this.animator.play(27, 1);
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
     * zero and GameCanvas.gameOver is also set.
     */
    private void takeDamage(int n) {
        this.health -= n;
        if (this.health <= 0 && GameCanvas.gameOver) {
            GameCanvas.onDeath(GameCanvas.gameEventId, true);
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
     * Clears only the first slot found holding id and skips row props[10]. A null hitSlots does
     * nothing.
     */
    private void clearHitSlot(int id) {
        for (int i = 0; this.hitSlots != null && i < this.hitSlots.length; i++) {
            for (int n = 0; (i != this.props[10]) && n < this.hitSlots[i].length; n++) {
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
        gameobjectlist_insert(actor, 2);
        return actor;
    }
}
