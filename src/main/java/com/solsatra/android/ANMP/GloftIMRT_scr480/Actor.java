/*
 * Actor is the shared game-object type: each instance carries position, animation, AI, attack and
 * link state, while the many static fields hold game-wide state such as combo counters, targets,
 * spawn tables and timing values derived once from Game.cycleTime. Instances are chained into
 * lists: actorLists holds the head of each of seven lists linked through nextActor, and enemyHead
 * starts a separate chain linked through nextEnemy. findById searches one of the nextActor lists,
 * and canPlaceAt walks the enemy chain to find obstacles. applyMoveVector turns the current facing
 * and an optional second direction into a per-step movement vector.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

/**
 * Every static field below is shared by all Actor instances, so a change made while handling one
 * actor is seen by every other actor.
 */
final class Actor implements Updatable, Drawable, Collidable {
    static int spawnX;
    static int spawnY;
    public static int screenOffsetX;
    public static int screenOffsetY;
    private static int frameCounter;
    private static int tempX;
    private static int tempY;
    static int levelIndex;
    private static int levelTimer;
    private static Sprite shadowSprite;
    private static int[] rowBuffer;
    private static int[] colBuffer;
    private static int[] distBuffer;
    private static int[] orderBuffer;
    private static int[] scoreBuffer;
    /**
     * Fields through pathLimit are static game-wide state; most are set only in the static
     * initializer or elsewhere in the class.
     */
    private static boolean paused;
    static int comboTime;
    static int comboHits;
    static int comboScore;
    private static int attackDuration;
    static int attackPower;
    private static int attackRange;
    private static int pendingState;
    static int attackLevel;
    private static int facing2;
    private static int lastFacing;
    private static int moveDir2;
    private static int attackType;
    private static int attackFrame;
    private static int comboStepA;
    private static int comboStepB;
    private static int attackTimerMax;
    private static int attackCooldown;
    static Actor currentTarget;
    private static Actor previousTarget;
    static Actor grabbedActor;
    static int enemyCount;
    private static int spawnCount;
    private static int spawnTimer;
    private static int[] spawnQueue;
    /**
     * collType and collNum are written by canPlaceAt, and only when the actor being tested is
     * Game.player; they are never cleared on success, so they keep the last blocking reason.
     */
    private static int collType;
    private static int collNum;
    private static boolean spawning;
    static boolean bossActive;
    private static boolean cutsceneActive;
    private static boolean inputLocked;
    private static boolean cameraLocked;
    private static int shakeX;
    private static int shakeY;
    private static boolean targetLocked;
    private static int lockTimer;
    private static int lockCount;
    private static int lockX;
    private static int lockY;
    private static int lockRadius;
    private static boolean grabbing;
    private static boolean throwing;
    private static int throwX;
    private static int throwY;
    private static Actor throwTarget;
    private static Actor throwSource;
    static boolean specialReady;
    static boolean specialActive;
    private static boolean specialUsed;
    private static boolean pathDirty;
    private static int pathTimer;
    private static Sprite markerSprite;
    private static int markerX;
    private static int markerY;
    private static int[] markerData;
    private static int effectMode;
    private static int nextUniqueId = 0;
    private static int actorCount = 0;
    private static boolean debugDraw = false;
    static boolean levelStarted = false;
    static boolean levelEnded = false;
    static Element[] primaryElements = null;
    private static boolean[] primaryVisible = null;
    private static boolean[] primaryActive = null;
    private static int[] primaryIds = null;
    static Element[] secondaryElements = null;
    static boolean[] secondaryVisible = null;
    static boolean[] secondaryActive = null;
    private static int[] secondaryIds = null;
    private static int[] secondaryTimers = null;
    static int stageIndex = 0;
    static int stageCount = 1;
    static int areaCount = 1;
    private static Actor focusActor = null;
    private static int[] blinkPattern = {0, 2, 1, 2, 1, 2, 1, 2, 0};
    private static int blinkIndex = 0;
    /**
     * Each of the seven slots heads a singly linked list chained through nextActor; findById
     * indexes this array directly, so its slot argument must be 0 to 6.
     */
    static Actor[] actorLists = new Actor[7];
    /**
     * Head of the enemy chain linked through nextEnemy, which canPlaceAt walks to find blocking
     * obstacles.
     */
    static Actor enemyHead = null;
    private static boolean freezeEnemies = false;
    private static boolean freezePlayer = false;
    static boolean bossDefeated = false;
    public static Actor bossActor = null;
    private static int[] tempRect = new int[4];
    public static int[] viewRect = new int[4];
    private static Actor[] nearbyActors = new Actor[10];
    private static int nearbyCount = 0;
    static Actor hoverActor = null;
    private static Actor lastHover = null;
    static boolean autoAim = false;
    private static int aimRange = Config.aimRange;
    private static boolean slowMotion = false;
    private static boolean fastForward = false;
    /**
     * Paired with dirDY, index 0 gives (0,-1), index 1 gives (0,1), index 2 gives (-1,0) and index
     * 3 gives (1,0); applyMoveVector indexes both arrays with facing2 and moveDir2, so those must
     * be 0 to 3 when used.
     */
    private static int[] dirDX = {0, 0, -1, 1};
    private static int[] dirDY = {-1, 1, 0, 0};
    public static boolean godMode = false;
    private static Actor carriedActor = null;
    private static Actor dropTarget = null;
    public static boolean armored = false;
    private static boolean armorBroken = false;
    private static boolean armorFlash = false;
    private static int armorTimer = 0;
    private static boolean victory = false;
    /**
     * The shift by 8 stores the speed as fixed point with 8 fractional bits, so a configured speed
     * of 3 becomes 768.
     */
    static int maxSpeedFixed;
    private static int[] flagMasks;
    private static int pendingIndex;
    private static int baseDelay;
    private static int bonusCounter;
    public static final int[] levelExpTable;
    private static int[] levelHpTable;
    private static int reviveDelay;
    private static boolean firstUpdate;
    private static int[] lastTargets;
    private static int targetSlot;
    private static int respawnTime;
    private static int killCount;
    private static int hitCount;
    private static int missCount;
    private static int jumpHeightFixed;
    private static int walkSpeedScaled;
    private static int runSpeedScaled;
    private static int dashSpeedScaled;
    private static int[] shakeParams;
    private static int[][] levelBonusTable;
    private static int knockbackXFixed;
    private static int knockbackYFixed;
    private static int hitStunTime;
    private static int invincibleTime;
    private static int stunTime;
    private static int recoverTime;
    private static int blinkTime;
    private static int deathTime;
    private static int climbSpeedScaled;
    static Actor lockedTarget;
    private static int lastSoundId;
    private static int[] waveSpawnsA;
    private static int[] bossSpawnsA;
    private static int[] waveSpawnsB;
    private static int[] bossSpawnsB;
    private static int[] scratch;
    private static int timeSixth;
    private static int timeTwoNinths;
    private static int timeThreeNinths;
    private static int timeFourNinths;
    private static int timeFiveNinths;
    private static int timeSixNinths;
    private static int timeSevenNinths;
    private static int timeFiveSixths;
    private static int timeElevenNinths;
    private static int timeThirteenNinths;
    private static int timeFifteenNinths;
    private static int timeElevenSixths;
    private static int[] beatSequence;
    private static int[][] pathGrid;
    private static Sprite[] pathSprites;
    private static int pathCount;
    private static Actor pathOwner;
    private static int pathLimit;
    /**
     * The per-instance fields start here.
     */
    boolean visible;
    /**
     * Link to the next actor in the same actorLists slot; null ends the list.
     */
    Actor nextActor;
    private Actor prevActor;
    /**
     * Link in the enemy chain that starts at enemyHead; it is separate from nextActor, so one
     * actor can be on both lists.
     */
    Actor nextEnemy;
    private int stateTimer;
    int uniqueId;
    private int prevAnimation;
    private int animation;
    private int animFrameIndex;
    private int animLoop;
    int team;
    int subState;
    int state;
    private int targetX;
    private int targetY;
    int type;
    boolean onGround;
    int posX;
    int posY;
    private int depth;
    int flags;
    boolean flipped;
    /**
     * canPlaceAt reads params[0] and params[11] of type-7 obstacles and params[45] of grounded
     * type-45 actors, so those actors need arrays long enough for those indexes.
     */
    int[] params;
    /**
     * canPlaceAt passes an obstacle's bounds to containsPoint; for the zone actor it reads entries
     * 0 to 3 as left, top, right and bottom limits.
     */
    int[] bounds;
    /**
     * On a linked actor, boundsData gives the box test and hitBoxY the polygon test that
     * canPlaceAt applies to type-7 obstacles with params[11] > 0.
     */
    private int[] boundsData;
    private int[] hitBoxY;
    private int velocityX;
    private int velocityY;
    private int hurtTimer;
    private int deathTimer;
    private int spawnDelay;
    private boolean dying;
    private int aiTimer;
    private int aiState;
    private int aiTarget;
    private boolean aiEnabled;
    private int wanderX;
    private int wanderY;
    private int wanderTimer;
    private boolean fleeing;
    private int homeX;
    private int homeY;
    private int patrolMinX;
    private int patrolMaxX;
    private int patrolMinY;
    private int patrolMaxY;
    private int patrolDir;
    private int patrolTimer;
    boolean shielded;
    private int attackTimer;
    private int attackCount;
    private int attackDelay;
    private int burstCount;
    private int burstTimer;
    private int ammoCount;
    private int reloadTimer;
    private boolean firing;
    private int fireAngle;
    private int effectId;
    private int rectX;
    private int rectY;
    private int rectW;
    private int rectH;
    private int labelIndex;
    private int scrollX;
    private int scrollY;
    private int blinkCounter;
    int altitude;
    private int effectFrame;
    private int effectTimerA;
    private int effectTimerB;
    private int effectAlpha;
    private boolean hasFired;
    private boolean activated;
    int x;
    int y;
    int direction = 1;
    private int linkedId = -1;
    private int parentId = -1;
    private int linkOffset = 0;
    private boolean linked = false;
    private int drawOrder = -1;
    private Actor linkTarget = null;
    boolean dead = false;
    boolean finished = false;
    boolean canJump = false;
    private boolean removed = false;
    private boolean hidden = false;
    int heightOffset = 0;
    int depthOffset = 0;
    Actor owner = null;
    /**
     * Read from Config when each instance is constructed, so a later change to ghostMode affects
     * only actors created after it.
     */
    boolean collidable = !Config.ghostMode;
    boolean active = true;
    private int soundId = -1;
    int spriteIndex = -1;
    int frameTime = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetZ = 0;
    private boolean wasHit = false;
    private boolean wasHurt = false;
    private boolean wasKilled = false;
    private int[][] pathPoints = null;
    private boolean[] flagBits = null;
    private int[] neighborDist = null;
    private int[] neighborIdx = null;
    private int goalIndex = -1;
    private Actor cachedLinked = null;
    private Actor linkedActor = null;
    private Actor pathTarget = null;
    private Actor followTarget = null;
    private int pathStep = 0;
    private int pathLength = 0;
    private boolean pathBlocked = false;
    private boolean pathDone = false;
    private boolean waiting = false;
    private Actor spawnParent = null;
    private int spawnIndex = 0;
    public boolean spawned = false;
    private int phase = 0;
    private int lastAngle = -1847;
    private int randomA = 0;
    private int randomB = 0;
    private boolean flagSide = false;
    private boolean triggered = false;
    private int[][][] hitBoxes = null;
    private boolean updateOn = true;
    private int animTime = 0;
    private int lastAnimTime = 0;
    public Sprite sprite = null;
    private Sprite overlaySprite = null;

    static {
        int[] speedPair = {700, 200};
        maxSpeedFixed = Config.maxSpeed << 8;
        flagMasks = new int[]{1028, 2304, 4112, 8256};
        pendingIndex = -1;
        baseDelay = 200;
        bonusCounter = 0;
        // levelExpTable, levelHpTable and levelBonusTable each have eleven entries, so any index
        // into them must stay within 0 to 10.
        levelExpTable = new int[]{300, 1100, 1500, 1800, 2000, 2000, 2500, 2500, 3000, 3000, 3500};
        levelHpTable = new int[]{100, 100, 120, 120, 140, 140, 160, 160, 180, 180, 200};
        reviveDelay = Config.reviveDelay;
        firstUpdate = true;
        int[] slotSizes = {12, 6, 12, 12};
        int[] directionOrder = {0, 5, 3, 7, 1, 6, 2, 4};
        lastTargets = new int[]{-1, -1, -1};
        targetSlot = -1;
        respawnTime = 2000;
        killCount = 0;
        hitCount = 0;
        missCount = 0;
        jumpHeightFixed = Config.jumpHeight << 8;
        // The shift by 8 followed by the multiply by 24/16 scales the speed by 384, so a walk
        // speed of 2 becomes 512 * 24 / 16 = 768; run, dash and climb speeds use the same formula.
        walkSpeedScaled = (Config.walkSpeed << 8) * 24 / 16;
        runSpeedScaled = (Config.runSpeed << 8) * 24 / 16;
        dashSpeedScaled = (Config.dashSpeed << 8) * 24 / 16;
        shakeParams = new int[]{22, 10};
        levelBonusTable = new int[][]{{15, 0}, {25, 1}, {30, 0}, {35, 0}, {45, 1}, {50, -1}, {60, 0}, {70, 0}, {80, 0}, {90, 0},
                {100, -1}};
        knockbackXFixed = Config.knockbackX << 8;
        knockbackYFixed = Config.knockbackY << 8;
        hitStunTime = Config.hitStunTime;
        invincibleTime = Config.invincibleTime;
        stunTime = Config.stunTime;
        recoverTime = Config.recoverTime;
        blinkTime = Config.blinkTime;
        deathTime = Config.deathTime;
        climbSpeedScaled = (Config.climbSpeed << 8) * 24 / 16;
        lockedTarget = null;
        lastSoundId = -1;
        // The spawn tables are flat int arrays read in groups of four; the wave tables hold three
        // groups and the boss tables hold one.
        waveSpawnsA = new int[]{111, 3000, 1, 106, 111, 3000, 1, 106, 111, 5000, 3, 106};
        bossSpawnsA = new int[]{112, 10000, 2, 114};
        waveSpawnsB = new int[]{111, 3000, 1, 106, 111, 5000, 3, 106, 119, 6000, 1, 106};
        bossSpawnsB = new int[]{112, 10000, 3, 114};
        scratch = new int[20];
        // These values are computed once when the class loads, so changing Game.cycleTime
        // afterwards does not update them; integer division truncates, so with a cycleTime of 1000
        // timeSixth is 166 and timeTwoNinths is 222.
        timeSixth = Game.cycleTime / 6;
        timeTwoNinths = (Game.cycleTime << 1) / 9;
        timeThreeNinths = Game.cycleTime * 3 / 9;
        timeFourNinths = (Game.cycleTime << 2) / 9;
        timeFiveNinths = Game.cycleTime * 5 / 9;
        timeSixNinths = Game.cycleTime * 6 / 9;
        timeSevenNinths = Game.cycleTime * 7 / 9;
        timeFiveSixths = Game.cycleTime * 5 / 6;
        // Values above one cycle are built as a full cycle plus a smaller fraction, so
        // timeElevenNinths is 1000 + 222 = 1222 for a cycleTime of 1000.
        timeElevenNinths = Game.cycleTime + timeTwoNinths;
        timeThirteenNinths = Game.cycleTime + timeFourNinths;
        timeFifteenNinths = Game.cycleTime + timeSixNinths;
        timeElevenSixths = Game.cycleTime + timeFiveSixths;
        // beatSequence holds five triples, and the middle value of each triple is one of the
        // derived times.
        beatSequence = new int[]{23, timeElevenSixths, 17, 24, timeThirteenNinths, 18, 21, Game.cycleTime, 19, 24,
                timeFiveNinths, 18, 23, timeSixth, 17};
        pathGrid = null;
        pathSprites = null;
        pathCount = 0;
        pathOwner = null;
        pathLimit = Config.pathLimit;
    }

    private void reset(int x0, int y0) {
        // The facing is refreshed before animation 2 starts; the x0 and y0 arguments are not read
        // here.
        updateFacing();
        setAnimation(2, -1);
    }

    public static void spawn(int startX, int startY) {
        // The actor is configured but not returned, so later code can only reach it through
        // whatever obtainEffect linked it into, for example with the fixed uniqueId 66666.
        Actor obtainEffect = obtainEffect();
        obtainEffect.posX = startX;
        obtainEffect.posY = startY;
        // posX and posY must be set before updateScreenPos so that the screen position reflects
        // the new spawn point.
        obtainEffect.updateScreenPos();
        obtainEffect.uniqueId = 66666;
        obtainEffect.type = -4;
        obtainEffect.spriteIndex = 12;
        obtainEffect.sprite.setSpriteData(Game.spriteData[12]);
        obtainEffect.sprite.setPosition(startX, startY);
        obtainEffect.sprite.playAnimation(0, 1);
        obtainEffect.depth = 11;
    }

    static Actor findById(int id, int slot) {
        // Linear walk of one slot's list; when two actors share an id, the one nearer the head
        // wins, and null is returned when none match.
        Actor sprite = actorLists[slot];
        while (sprite != null) {
            if (sprite.uniqueId == id) {
                return sprite;
            }
            sprite = sprite.nextActor;
        }
        return null;
    }

    private void applyMoveVector(int mode, int state) {
        // The step length defaults to 1024, becomes 2560 for states 7 and 44 and 512 for state 53,
        // and is then split across the two directions.
        int scaleX = 1024;
        // The mode and state go through their setters, and attackType and the pending state record
        // the same pair for later use.
        setMode2(mode);
        setState(state);
        attackType = mode;
        setPendingState(state);
        if (state == 7 || state == 44) {
            scaleX = 2560;
        } else if (state == 53) {
            scaleX = 512;
        }
        // scaleY stays 0 when there is no second direction, so only the facing contributes to the
        // vector.
        int scaleY = 0;
        if (moveDir2 != -1) {
            // The multiply by 71/100 (about one over root two) keeps a two-direction step close to
            // the single-direction length: 1024 becomes 727, and facing right with moveDir2 down
            // gives (727, 727), about 1028 long.
            scaleY = (scaleX * 71) / 100;
            scaleX = scaleY;
        }
        comboStepA = dirDX[facing2] * scaleX;
        comboStepB = dirDY[facing2] * scaleX;
        if (moveDir2 != -1) {
            comboStepA += dirDX[moveDir2] * scaleY;
            comboStepB += dirDY[moveDir2] * scaleY;
        }
    }

    // Tells whether this actor may stand at the given fixed-point position; collType records what blocked it.
    private boolean canPlaceAt(int testX, int testY) {
        Game.profileBegin(16);
        // An armored actor may be placed anywhere, so every later check is skipped.
        if (armored) {
            return true;
        }
        // A grounded type-45 actor whose params[45] is not 17, or any grounded type-49 actor, is
        // refused at every position.
        if (onGround && ((type == 45 && params[45] != 17) || type == 49)) {
            return false;
        } else if (testX - 13056 < (Game.currentZoneId != -1 ? Game.zoneLeft : Game.worldLeft)
                || (this.type == 44 && testX + 13056 > (Game.currentZoneId != -1 ? Game.zoneRight : Game.worldRight))) {
            if (this == Game.player) {
                collType = 1;
            }
            Game.profileEnd(16);
            return false;
        } else {
            // Only type-7 enemies with flag bit 0x1000 set and params[0] equal to 0 act as
            // obstacles; all others in the chain are passed over.
            for (Actor sprite = enemyHead; sprite != null; sprite = sprite.nextEnemy) {
                if (sprite.type == 7 && (0x1000 & sprite.flags) != 0 && sprite.params[0] == 0) {
                    if (sprite.params[11] > 0) {
                        Actor linkedActor = sprite.getLinkedActor();
                        // The box test runs first and && short-circuits, so the costlier polygon
                        // test only runs for points inside the linked actor's box; this also
                        // assumes getLinkedActor returns a non-null actor when params[11] > 0.
                        if (containsPoint(testX, testY, linkedActor.boundsData) && insidePolygon(testX, testY, linkedActor.hitBoxY)) {
                            if (this == Game.player) {
                                collType = 2;
                                collNum = sprite.uniqueId;
                                Game.log("Dang!!! MC got in col-Poly, m_uniqueID = " + sprite.uniqueId);
                            }
                            Game.profileEnd(16);
                            return false;
                        }
                    } else if (containsPoint(testX, testY, sprite.bounds)) {
                        if (this == Game.player) {
                            collType = 2;
                            collNum = sprite.uniqueId;
                        }
                        Game.profileEnd(16);
                        return false;
                    }
                }
            }
            // Rows above 0 or at or beyond the layer-1 map height (shifted 16 bits into position
            // units) are rejected without setting collType.
            if (testY < 0) {
                Game.profileEnd(16);
                return false;
            }
            if (testY >= Sprite.getMapHeight(1) << 8 << 8) {
                Game.profileEnd(16);
                return false;
            }
            // Types 44, 45, 49 and 50 are also confined to the current zone actor's bounds; if
            // getCachedById finds no such actor, this check is skipped.
            if (Game.currentZoneId != -1 && (this.type == 44 || this.type == 45 || this.type == 49 || this.type == 50)) {
                Actor sprite2 = getCachedById(Game.currentZoneId);
                if (sprite2 != null) {
                    // Only the horizontal limits include the 13056 margin: with a zone left edge
                    // L, a testX of L + 13000 is refused, while testY may sit exactly on bounds[1]
                    // or bounds[3].
                    if (testX - 13056 < sprite2.bounds[0]) {
                        if (this == Game.player) collType = 1;
                        Game.profileEnd(16);
                        return false;
                    } else if (testY < sprite2.bounds[1]) {
                        if (this == Game.player) collType = 1;
                        Game.profileEnd(16);
                        return false;
                    } else if (testX + 13056 > sprite2.bounds[2]) {
                        if (this == Game.player) collType = 1;
                        Game.profileEnd(16);
                        return false;
                    } else if (testY > sprite2.bounds[3]) {
                        if (this == Game.player) collType = 1;
                        Game.profileEnd(16);
                        return false;
                    }
                }
            }
            Game.profileEnd(16);
            return true;
        }
    }
}
