/*
 * Actor holds per-actor state (fixed-point position, a stats array, animation and timer fields)
 * and also a large block of static, game-wide state that every actor shares. The static members
 * keep the actor lists, a cached player lookup, bonus and combo data, and tuning tables built once
 * in the static initializer. Per-frame work runs through the static loop that walks firstActor and
 * calls runBehavior on each actor. That loop also draws a one-shot overlay sprite. Instance
 * helpers route movement targets, animation ids, deferred actions and mirror flags into
 * setAnimation and the sprite. Lookups search the seven lists in listHeads.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements LayoutConstants, Renderable {
    public static int cameraX;
    public static int screenOffsetY;
    private static int spawnCursor;
    static int currentHp;
    static int levelTimer;
    private static int comboCounter;
    private static int comboTimer;
    static int killCount;
    static int hitStreak;
    static int bestStreak;
    static int cameraY;
    private static int[] spawnQueue;
    private static int[] spawnXs;
    private static int[] spawnYs;
    private static int[] spawnTypes;
    private static int[] spawnFlags;
    private static int waveIndex;
    private static int targetLane;
    private static int targetDepth;
    private static int lockTimer;
    private static int shakeX;
    private static int shakeY;
    private static int[] shakeOffsets;
    private static int shakeTimer;
    private static boolean shakeActive;
    static boolean bossActive;
    private static boolean bossDefeated;
    /**
     * Holds one deferred action id for queueAction2; -1 means nothing is pending. A newer deferral
     * overwrites an older one.
     */
    private static int nextAction1;
    private static int nextAnimParam;
    private static int queuedAnim;
    private static int queuedAnimParam;
    private static int queuedDelay;
    private static int queuedTimer;
    private static int healTimer;
    private static int healAmount;
    private static int regenTimer;
    private static int regenRate;
    static Actor bossActor;
    private static Actor lockedTarget;
    static Actor selectedActor;
    private static MediaMixer hudSprite;
    private static boolean introPlayed;
    private static boolean outroPlayed;
    private static int introTimer;
    private static int outroTimer;
    private static boolean slowMotion;
    private static int slowMotionTimer;
    private static int flashTimer;
    private static int flashColor;
    private static int fadeTimer;
    private static int fadeLevel;
    private static boolean rumbleLeft;
    private static boolean rumbleRight;
    private static int rumbleTimer;
    private static int rumbleStrength;
    private static Actor leftPartner;
    private static Actor rightPartner;
    private static boolean partnersLinked;
    static boolean tutorialShown;
    private static boolean tutorialPending;
    private static int tutorialStep;
    static boolean tutorialActive;
    private static boolean bonusCollected;
    private static MediaMixer bonusSprite;
    private static int bonusX;
    private static int bonusY;
    private static int[] bonusValues;
    private static int bonusTimer;
    static int x;
    static int y;
    static int z;
    private static int enemyCount = 0;
    private static int deadEnemyCount = 0;
    private static boolean waveCleared = false;
    static boolean drainingHealth = false;
    static boolean drainingEnergy = false;
    static AnimSet[] spriteSets = null;
    private static boolean[] isLoaded = null;
    private static boolean[] isBuilt = null;
    private static int[] imageSizes = null;
    static AnimSet[] effectSets = null;
    static boolean[] dirtyFlags = null;
    static boolean[] effectLoaded = null;
    private static int[] layerMasksA = null;
    private static int[] layerMasksB = null;
    static int cameraOffsetX = 0;
    static int difficulty = 1;
    static int speedFactor = 1;
    private static Actor pickupActor = null;
    private static int[] heroTierBonus = {0, 2, 1, 2, 1, 2, 1, 2, 0};
    private static int pickupCount = 0;
    /**
     * Seven actor lists searched in index order by findById; findByKey only looks in list 3.
     */
    static Actor[] listHeads = new Actor[7];
    /**
     * Start of the chain linked through nextActor that the per-frame loop walks; this chain is
     * separate from the per-list next/prevInList links.
     */
    static Actor firstActor = null;
    private static boolean deathShown = false;
    private static boolean deathRemoved = false;
    static boolean gameOver = false;
    /**
     * Cache for findByKey. It is overwritten by every lookup that misses, including with null.
     */
    public static Actor playerActor = null;
    private static int[] comparisonBuffer = new int[4];
    public static int[] counters = new int[4];
    private static Actor[] slots = new Actor[10];
    private static int idleCounter = 0;
    static Actor grabTarget = null;
    private static Actor lastTarget = null;
    static boolean paused2 = false;
    private static int idleThreshold = 200;
    private static boolean holdingDown = false;
    /**
     * dirDx and dirDy are read as pairs by index: 0 gives (0,-1), 1 gives (0,1), 2 gives (-1,0), 3
     * gives (1,0).
     */
    private static int[] dirDx = {0, 0, -1, 1};
    private static int[] dirDy = {-1, 1, 0, 0};
    public static boolean finishing = false;
    private static Actor anchorEntity = null;
    private static Actor escortActor = null;
    public static boolean specialMode = false;
    private static boolean escortActive = false;
    private static boolean escortArrived = false;
    private static int escortTimer = 0;
    static int maxRange;
    private static int[] comboMasks;
    private static int lastCombo;
    private static int comboWindow;
    private static int comboIndex;
    public static final int[] expThresholds;
    private static int[] levelHealth;
    private static int defaultDuration;
    private static boolean isAggressive;
    private static int[] recentTargets;
    private static int recentIndex;
    private static int attackCooldownMax;
    private static int waveTimer;
    private static int waveKills;
    private static int waveSpawns;
    private static int attackRange;
    private static int maxDistance;
    private static int minSeparation;
    private static int maxSeparation;
    private static int[] hitBox;
    private static int[][] levelRewards;
    private static int chaseRange;
    private static int sightRange;
    private static int minAttackers;
    private static int minBlockers;
    private static int maxAttackers;
    private static int maxBlockers;
    private static int maxEnemies;
    private static int maxWaveEnemies;
    private static int scaleUnit;
    static Actor heldActor;
    private static int heldSlot;
    private static int[] bossPatternA;
    private static int[] bossRageA;
    private static int[] bossPatternB;
    private static int[] bossRageB;
    private static int[] historyBuffer;
    private static int oneSixth;
    private static int twoNinths;
    private static int threeNinths;
    private static int fourNinths;
    private static int fiveNinths;
    private static int sixNinths;
    private static int sevenNinths;
    private static int fiveSixths;
    private static int offsetTwoNinths;
    private static int offsetFourNinths;
    private static int offsetSixNinths;
    private static int offsetFiveSixths;
    private static int[] ringLayout;
    private static int ringDuration;
    private static int[][] ringPoints;
    private static MediaMixer[] ringSprites;
    private static int ringCount;
    private static Actor ringCenter;
    private static int speedLimit;

    int entityId;
    int[] stats;
    int[] params;
    int type;
    /**
     * Positions use 8 fractional bits, which is why spawnEnemy adds 128 and shifts right by 8 to
     * get whole units.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flags;
    int health;
    int maxHealth;
    int state;
    boolean animLocked;
    int ageTimer;
    boolean holdingItem;
    boolean hasTarget;
    private int delayTimer;
    private int lastAnimFrame;
    private int currentAnim;
    private int animStep;
    private int animFrames;
    private int depth;
    private int[] bboxA;
    private int[] bboxB;
    private int carriedCount;
    private int groupId;
    private int idleTicks;
    private int actionTimer;
    Actor next;
    private Actor prevInList;
    Actor nextActor;
    private boolean boundsReady;
    private int accelX;
    private int homeX;
    private int hurtCooldown;
    private int phaseCounter;
    private int hitFlashTimer;
    private boolean attackFlag;
    private int turnTimer;
    private int assignedSlot;
    private boolean guardActive;
    private int guardTimer;
    private int hitCount2;
    private int homeY;
    private int attackTimer2;
    private int velX;
    private int velY;
    private int accelTimer;
    private int bossMode;
    private int targetX;
    private int targetY;
    boolean reachedTarget;
    private int comboStep;
    private int stateTimer;
    private int cooldown;
    private int actionTimer2;
    private int blockTimer;
    private int lastHitTick;
    private int lane;
    private boolean isAligned;
    private int phaseTimer;
    private int cooldown2;
    private int phaseTimer2;
    private int orbitIndex;
    private int orbitRadius;
    private int orbitAngle;
    private int orbitSpeed;
    private int orbitTimer;
    private int dashTimer;
    private int dashSpeed;
    private int dashTargetX;
    private int dashTargetY;
    private boolean finished2;
    private boolean dashing;
    private int dashCount;
    /**
     * Set by setProgress to 0 when the target lies left of posX and to 1 otherwise (including
     * equal); updateFlags only reacts to these two values.
     */
    int facing = 1;
    private int animIndex = -1;
    private int animFrame2 = -1;
    private int animKey = 0;
    private boolean animFinished = false;
    private int groupCount = -1;
    private Actor attackTarget = null;
    boolean dead = false;
    boolean isRemoved = false;
    boolean aggressive = false;
    private boolean hasDraw = false;
    private boolean blocked = false;
    int hitCount = 0;
    int comboHits = 0;
    Actor owner = null;
    boolean grabbed = false;
    boolean awaitingStart = true;
    private int lastFrameIndex = -1;
    int frameIndex = -1;
    int frameTimer = 0;
    private int animId = 0;
    private int phase = 0;
    private int animFrame = 0;
    private boolean hurtFlag = false;
    private boolean pending = false;
    private boolean hidden = false;
    private int[][] pathPoints = null;
    private boolean[] pathVisited = null;
    private int[] routeX = null;
    private int[] routeY = null;
    private int groupType = -1;
    private Actor cachedBody = null;
    private Actor linkedActorA = null;
    private Actor linkedActorB = null;
    private Actor spawnedChild = null;
    private int attackerCount = 0;
    private int waitTimer = 0;
    private boolean toggleFlag = false;
    private boolean foundSpot = false;
    private boolean fleeing = false;
    private Actor attachedTo = null;
    private int attachOffset = 0;
    public boolean ignoreBounds = false;
    private int spinTimer = 0;
    private int targetId = -1847;
    private int animFrame3 = 0;
    private int spawnDelay = 0;
    private boolean isReversed = false;
    private boolean attacking2 = false;
    private int[][][] frameData = null;
    private boolean loopPhase = true;
    private int fallDistance = 0;
    private int fallTimer = 0;
    public MediaMixer sprite = null;
    private MediaMixer auxSprite = null;

    static {
        int[] rangePair = {700, 200};
        // Distances here are pre-shifted into the same 8-bit fixed point as positions, for example
        // 300 << 8 = 76800.
        maxRange = 300 << 8;
        comboMasks = new int[]{1028, 2304, 4112, 8256};
        lastCombo = -1;
        comboWindow = 200;
        comboIndex = 0;
        // expThresholds and levelHealth each have eleven entries, matching the eleven rows of
        // levelRewards, so all three can be indexed by the same level number.
        expThresholds = new int[]{300, 1100, 1500, 1800, 2000, 2000, 2500, 2500, 3000, 3000, 3500};
        levelHealth = new int[]{100, 100, 120, 120, 140, 140, 160, 160, 180, 180, 200};
        defaultDuration = 100;
        isAggressive = true;
        int[] boxSizes = {12, 6, 12, 12};
        int[] order = {0, 5, 3, 7, 1, 6, 2, 4};
        recentTargets = new int[]{-1, -1, -1};
        recentIndex = -1;
        attackCooldownMax = 2000;
        waveTimer = 0;
        waveKills = 0;
        waveSpawns = 0;
        attackRange = 150 << 8;
        // Shifting left by 4 and dividing by 16 cancels out, so the result equals 200 << 8 =
        // 51200.
        maxDistance = (200 << 8 << 4) / 16;
        // 5120 and 15360 are 20 << 8 and 60 << 8 in the fixed-point scale; 25600 below is 100 <<
        // 8.
        minSeparation = 5120;
        maxSeparation = 15360;
        hitBox = new int[]{22, 10};
        levelRewards = new int[][]{{15, 0}, {25, 1}, {30, 0}, {35, 0}, {45, 1}, {50, -1}, {60, 0}, {70, 0}, {80, 0}, {90, 0},
                {100, -1}};
        chaseRange = 300 << 8;
        sightRange = 25600;
        minAttackers = 1;
        minBlockers = 1;
        maxAttackers = 3;
        maxBlockers = 6;
        maxEnemies = 8;
        maxWaveEnemies = 4;
        scaleUnit = 256;
        heldActor = null;
        heldSlot = -1;
        bossPatternA = new int[]{111, 3000, 1, 106, 111, 3000, 1, 106, 111, 5000, 3, 106};
        bossRageA = new int[]{112, 10000, 2, 114};
        bossPatternB = new int[]{111, 3000, 1, 106, 111, 5000, 3, 106, 119, 6000, 1, 106};
        bossRageB = new int[]{112, 10000, 3, 114};
        historyBuffer = new int[20];
        // These fractions of MathUtil.baseUnit use integer division and so truncate; the offset
        // values below add a whole baseUnit to them.
        oneSixth = MathUtil.baseUnit / 6;
        twoNinths = (MathUtil.baseUnit << 1) / 9;
        threeNinths = MathUtil.baseUnit * 3 / 9;
        fourNinths = (MathUtil.baseUnit << 2) / 9;
        fiveNinths = MathUtil.baseUnit * 5 / 9;
        sixNinths = MathUtil.baseUnit * 6 / 9;
        sevenNinths = MathUtil.baseUnit * 7 / 9;
        fiveSixths = MathUtil.baseUnit * 5 / 6;
        offsetTwoNinths = MathUtil.baseUnit + twoNinths;
        offsetFourNinths = MathUtil.baseUnit + fourNinths;
        offsetSixNinths = MathUtil.baseUnit + sixNinths;
        offsetFiveSixths = MathUtil.baseUnit + fiveSixths;
        // Fifteen values in five groups of three; the middle value of each group comes from the
        // baseUnit fractions computed above, so this line must stay after them in the initializer.
        ringLayout = new int[]{23, offsetFiveSixths, 17, 24, offsetFourNinths, 18, 21, MathUtil.baseUnit, 19, 24, fiveNinths, 18, 23, oneSixth, 17};
        ringDuration = 2500;
        ringPoints = null;
        ringSprites = null;
        ringCount = 0;
        ringCenter = null;
        speedLimit = 12;
    }

    /**
     * Stores the target in stats[6] and stats[7], then derives the move duration from the
     * horizontal gap and the rate in stats[5]. Example: posX 2560, target 5120, stats[5] 512 gives
     * |2560 * 1000 / 512| = 5000. stats[5] must not be zero, since the integer division would
     * throw. The gap times 1000 must also fit in an int. After setting facing from the direction,
     * the method starts animation 7.
     */
    private void setProgress(int posX2, int stat4) {
        this.stats[6] = posX2;
        this.stats[7] = stat4;
        this.actionTimer2 = GameWorld.absOf(((posX2 - this.posX) * 1000) / this.stats[5]);
        this.facing = posX2 < this.posX ? 0 : 1;
        updateAnimation(7);
    }

    // Maps a generic animation id to the variant used by the current model (stats[45]).
    private void playAnimation(int anim, int mode) {
        // Carrying an item on model 17 takes priority over specialMode and finishing. The later
        // per-model remaps only act on ids already in their tables, so 49 passes through them
        // unchanged.
        if (this.holdingItem && this.stats[45] == 17) {
            anim = 49;
        } else if (specialMode) {
            if (anim == 2) {
                anim = 85;
            }
        } else if (finishing && anim == 2) {
            anim = 99;
        }
        // Each model block is a separate if, but stats[45] holds a single value, so at most one
        // remap table applies per call. Ids with no entry in the table pass through unchanged.
        if (this.stats[45] == 21) {
            switch (anim) {
                case 1:
                    anim = 107;
                    break;
                case 2:
                    anim = 111;
                    break;
                default:
                    break;
            }
        }
        if (this.stats[45] == 23) {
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
                default:
                    break;
            }
        }
        if (this.stats[45] == 20) {
            switch (anim) {
                case 1:
                    anim = 38;
                    break;
                case 2:
                    anim = 39;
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
                case 10:
                    anim = 42;
                    break;
                case 19:
                    anim = 40;
                    break;
                case 97:
                    anim = 106;
                    break;
                default:
                    break;
            }
        }
        if (this.stats[45] == 19) {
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
                default:
                    break;
            }
        }
        // For model 22, id 2 maps to itself; only ids 1, 3, 5, 6 and 7 actually change.
        if (this.stats[45] == 22) {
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
                default:
                    break;
            }
        }
        if (anim != 74 && anim != 76 && anim != 77 && anim != 75) {
            this.animLocked = false;
        } else {
            this.animLocked = false;
        }
        if (this.animLocked) {
            if (this.currentAnim != anim) {
                this.animStep = 0;
                this.animFrames = 0;
            }
            this.currentAnim = anim;
        }
        new StringBuffer().append("anim:").append(anim);
        // setAnimation receives the remapped id, never the generic one passed in.
        setAnimation(anim, mode);
    }

    /**
     * Dispatches a pickup by type; any type outside 0 to 3 is ignored.
     */
    private static void applyBonus(int bonusType, int value) {
        switch (bonusType) {
            case 0:
                // Healing clamps at maxHealth, but a negative value is not clamped at zero.
                GameWorld.player.health += value;
                if (GameWorld.player.health > GameWorld.player.maxHealth) {
                    GameWorld.player.health = GameWorld.player.maxHealth;
                }
                GameWorld.tryPlaySound(1, 15, false);
                GameWorld.queueEffect(1);
                return;
            case 1:
                GameWorld.perkLevels[4] += value;
                GameWorld.tryPlaySound(1, 16, false);
                GameWorld.queueEffect(0);
                return;
            case 2:
                // currentHp is capped by levelTimer. Example: currentHp 90, levelTimer 100, value
                // 20 gives 110, which is cut back to 100.
                currentHp += value;
                if (currentHp > levelTimer) {
                    currentHp = levelTimer;
                    return;
                }
                return;
            case 3:
                addScore(null, value);
                GameWorld.queueEffect(10);
                return;
            default:
                return;
        }
    }

    /**
     * The action is sent at once only while state is 0 or 42, and any pending action is then
     * cleared. In every other state the id is only stored in the single static slot, replacing
     * whatever was waiting there.
     */
    private void queueAction2(int nextAnim) {
        if (this.state != 0 && this.state != 42) {
            nextAction1 = nextAnim;
            return;
        }
        sendAction(nextAnim);
        nextAction1 = -1;
    }

    /**
     * finishing is set before the lookup, so it stays on even when no actor has zoneId. While it
     * is on, playAnimation turns generic id 2 into 99 for every actor.
     */
    public static void spawnEnemy(int zoneId) {
        finishing = true;
        anchorEntity = findById(zoneId);
        if (anchorEntity != null) {
            Actor anchor = anchorEntity;
            // Indices 5 and 6 of unitData are filled only for levels 5 and 7; on any other level
            // they stay at 0.
            int[] unitData = new int[11];
            if (GameWorld.currentLevel == 5) {
                unitData[5] = 7;
                unitData[6] = 0;
            } else if (GameWorld.currentLevel == 7) {
                unitData[5] = 22;
                unitData[6] = 0;
            }
            unitData[0] = 21;
            // Adding 128 before shifting rounds to the nearest whole unit. Example: posX 1000
            // gives 1128 >> 8 = 4, whereas 1000 >> 8 alone would give 3.
            unitData[2] = GameWorld.player.posX + 128 >> 8;
            unitData[3] = GameWorld.player.posY + 128 >> 8;
            unitData[1] = -21212;
            unitData[8] = 10;
            unitData[7] = 1;
            unitData[9] = 20000;
            unitData[10] = 4;
            anchor.spawnedChild = loadUnit(unitData);
            anchor.spawnedChild.refreshSprite();
            // The new unit starts flagged dead but not removed, so it stays in its list.
            anchor.spawnedChild.dead = true;
            anchor.spawnedChild.isRemoved = false;
            // fallTimer and fallDistance are set on the anchor, not on the spawned unit, copied
            // from the anchor's stats[0] and stats[3].
            anchor.fallTimer = anchor.stats[0];
            anchor.fallDistance = anchor.stats[3];
        }
        // This block runs even when no anchor was found.
        if (drainingHealth) {
            drainingHealth = false;
            cameraY = 10000;
        }
    }

    /**
     * Bit 0 of flags ends up set when the busy result equals (facing == 1) and cleared otherwise.
     * If facing holds any value other than 0 or 1, the bit keeps its old value.
     */
    private void updateFlags() {
        boolean busy = isActionBusy();
        if (busy && this.facing == 0 || !busy && this.facing == 1) {
            this.flags &= ~1;
        } else if (busy && this.facing == 1 || !busy && this.facing == 0) {
            this.flags |= 1;
        }
        if (this.sprite != null) {
            // Only the low four bits are copied to the sprite, so any higher bits of flags never
            // reach it.
            this.sprite.extraFlags = this.flags & 0xf;
        }
    }

    /**
     * The lists are searched from 0 to 6 and the first match wins, so an id that appears in two
     * lists resolves to the lower-numbered list.
     */
    static Actor findById(int targetId2) {
        for (int listIndex = 0; listIndex < 7; listIndex++) {
            Actor result = findInList(targetId2, listIndex);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Walks the nextActor chain once per call. While GameWorld flag 2 is set, only type 44, type
     * 21 at frameIndex 2, grabTarget and lastTarget run their behavior. Type -2 actors trigger
     * renderLayers(2) instead, and all other actors are skipped. With the flag clear, every actor
     * runs.
     */
    private static void resetStatics2() {
        for (Actor a = firstActor; a != null; a = a.nextActor) {
            if (GameWorld.hasFlag(2)) {
                if (a.type == -2) {
                    GameWorld.renderLayers(2);
                } else if (a.type == 44 || a.type == 21 && a.frameIndex == 2 || a == grabTarget || a == lastTarget) {
                    a.runBehavior();
                }
            } else {
                a.runBehavior();
            }
        }
        // The overlay is drawn once per raised flag and then the flag is cleared, so a caller must
        // raise it again for each frame it should appear. While paused2 is set, deathShown stays
        // raised until the pause ends.
        if (deathShown && !paused2) {
            // The first draw switches to sequence 28. Later draws advance it by
            // MathUtil.frameStep, so the animation only moves on frames after it has started.
            if (GameWorld.pixelSpriteB.getCurrentIndex() != 28) {
                GameWorld.pixelSpriteB.switchSequence(28, -1);
            } else {
                GameWorld.pixelSpriteB.advance(MathUtil.frameStep);
            }
            GameWorld.pixelSpriteB.setOrigin(361, 200);
            GameWorld.pixelSpriteB.render();
            deathShown = false;
        }
        // Unlike deathShown, this overlay ignores paused2 and is drawn on the very next call.
        if (deathRemoved) {
            if (GameWorld.pixelSpriteB.getCurrentIndex() != 28) {
                GameWorld.pixelSpriteB.switchSequence(28, -1);
            } else {
                GameWorld.pixelSpriteB.advance(MathUtil.frameStep);
            }
            GameWorld.pixelSpriteB.setOrigin(361, 200);
            GameWorld.pixelSpriteB.render();
            deathRemoved = false;
        }
    }

    public static Actor findByKey(int key) {
        // A hit on the cached actor skips the search. A miss searches list 3 only and caches the
        // result even when it is null, so the next call must search again.
        if (playerActor != null && playerActor.entityId == key) {
            return playerActor;
        }
        playerActor = findInList(key, 3);
        return playerActor;
    }
}
