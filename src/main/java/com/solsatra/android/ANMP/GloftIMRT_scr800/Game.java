package com.solsatra.android.ANMP.GloftIMRT_scr800;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

/**
 * Almost all state is static, so every Game object shares one copy. Only visible and
 * lastUpdateTime, at the end, belong to each object. Implementing Runnable lets an instance be
 * handed to a Thread as its body.
 */
public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
    /**
     * Static handle to a Game object; null until something assigns it.
     */
    static Game instance;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    static boolean vibrationEnabled;
    public static boolean paused;
    public static int gameState;
    static int previousState;
    public static Sprite fontSprite;
    public static int viewWidth;
    public static int viewHeight;
    public static boolean touchEnabled;
    static boolean keyRepeat;
    public static int cameraX;
    public static int cameraY;
    public static int cameraZ;
    private static int[] keyStates;
    public static int frameCount;
    public static boolean loadingDone;
    public static int loadingStep;
    public static int loadingTotal;
    public static int currentLevel = 0;
    public static boolean levelComplete;
    public static int score;
    public static int highScore;
    public static int lives;
    private static int[] scoreTable;
    public static int[] menuSelection = new int[4];
    private static boolean menuActive;
    static boolean dialogActive;
    public static int selectedItem;
    public static Sprite[] sprites = new Sprite[16];
    public static Sprite menuSprite;
    public static boolean hudVisible;
    public static int hudAlpha;
    private static Sprite hudSprite;
    public static int timeLimit;
    public static Sprite backgroundPicture;
    public static int textColor;
    static int textLines;
    public static boolean textWrapped;
    public static int textScroll;
    public static boolean textChanged;
    public static Actor[] actors;
    private static Actor[] spareActors;
    private static Sprite iconSprite;
    private static int iconX;
    private static int iconY;
    private static int iconFrame;
    private static int iconTimer;
    private static int iconState;
    private static Sprite cursorSprite;
    private static int cursorX;
    private static int cursorY;
    private static int cursorFrame;
    private static boolean cursorVisible;
    private static boolean blinkOn;
    public static int blinkTimer;
    private static Sprite[] effectSprites;
    static int effectCount;
    static boolean effectsEnabled;
    private static boolean shakeActive;
    static int shakeTimer;
    public static int shakeAmplitude;
    static int shakeOffsetX;
    static int shakeOffsetY;
    public static int fadeLevel;
    static int fadeSpeed;
    private static int fadeTarget;
    private static int fadeColor;
    private static int fadeStep;
    static int scrollX;
    static int scrollY;
    static int scrollSpeed;
    private static boolean scrollLocked;
    private static boolean scrollWrapped;
    static int scrollLimit;
    private static boolean popupOpen;
    private static boolean popupClosing;
    private static int popupTimer;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupResult;
    private static int softKeyLeft;
    private static int softKeyRight;
    private static int softKeyHeight;
    private static boolean softKeysVisible;
    private static boolean keyPressed;
    private static boolean keyReleased;
    private static int heldKey;
    private static int heldTime;
    static int lastKey;
    private static int lastKeyTime;
    static int[] touchX = new int[1024];
    static int[] touchY = new int[1024];
    private static boolean touchDown;
    private static int touchStartX;
    private static int touchStartY;
    private static int touchDragDistance;
    private static int touchEndX;
    public static boolean touchMoved;
    public static boolean touchTapped;
    private static boolean doubleTap;
    private static boolean longPress;
    private static int dragX;
    private static int dragY;
    private static int dragSpeedX;
    private static int dragSpeedY;
    private static int dragFrames;
    private static int[][] layoutRects;
    private static Sprite[] loadedPictures;
    private static int loadedPictureCount;
    public static String versionName;
    private static String languageCode;
    private static byte[][] textData;
    private static String playerName;
    private static int languageIndex;
    private static int languageCount;
    private static int textCount;
    private static boolean textLoaded;
    private static int stringOffset;
    static int lineHeight;
    private static int lineSpacing;
    private static int charSpacing;
    private static int spaceWidth;
    private static int fontHeight;
    private static int fontBaseline;
    private static int textX;
    private static int textY;
    static int textWidth;
    private static int textHeight;
    private static String[][] menuTexts;
    /**
     * Hashtable methods are synchronized, and put throws NullPointerException on a null key or
     * value, so a null cannot be cached here.
     */
    private static Hashtable resourceCache;
    static PlayerControl controller;
    private static byte[] saveData;
    private static byte[] settingsData;
    private static byte[] progressData;
    private static byte[] unlockData;
    private static byte[] statsData;
    private static int[] levelData;
    private static byte[] mapData;
    private static byte[] tileData;
    static short[][] tileMap;
    private static byte[] collisionData;
    private static byte[] triggerData;
    private static short[] pathPointsX;
    private static short[] pathPointsY;
    private static short[] pathPointsZ;
    private static short[] pathLengths;
    private static byte[] spawnData;
    private static byte[] itemData;
    private static byte[] enemyData;
    private static Sprite skyPicture;
    private static Sprite groundPicture;
    private static Sprite overlayPicture;
    private static Sprite shadowPicture;
    private static boolean skyVisible;
    private static boolean groundVisible;
    private static boolean overlayVisible;
    private static Actor targetActor;
    private static boolean raceStarted;
    private static boolean raceFinished;
    private static int raceTime;
    private static int lapTime;
    private static int bestLapTime;
    private static boolean countdownActive;
    private static boolean countdownDone;
    private static boolean resultsShown;
    private static int countdownValue;
    private static int countdownTimer;
    private static Sprite digitsPicture;
    private static Sprite flagPicture;
    private static Sprite medalPicture;
    private static int currentLap;
    private static int totalLaps;
    private static boolean ghostEnabled;
    private static boolean ghostRecording;
    private static boolean[] checkpointsPassed;
    private static int checkpointX;
    private static int checkpointY;
    private static int[] checkpointZ;
    private static int[] checkpointTimes;
    private static int[] opponentPositions;
    private static int[] opponentLaps;
    private static Sprite[] opponentSprites;
    private static Sprite[] trackSprites;
    private static boolean trackLoaded;
    private static boolean opponentsLoaded;
    private static boolean effectsLoaded;
    private static boolean soundsLoaded;
    private static int playerRank;
    private static int playerSpeed;
    private static int playerMaxSpeed;
    private static int playerAccel;
    private static int playerSteer;
    private static int playerDistance;
    private static int playerX;
    private static int playerY;
    private static int playerZ;
    private static int playerAngle;
    private static int playerBoost;
    private static int playerDamage;
    private static short[][] segmentCurves;
    private static short[][] segmentHeights;
    private static Sprite[] roadsidePictures;
    private static int roadsideCount;
    private static int[][] roadsideObjects;
    private static boolean boostActive;
    private static boolean boostReady;
    private static int boostTimer;
    private static int boostAmount;
    private static int fps;
    /**
     * Declared long. An int holding milliseconds would pass Integer.MAX_VALUE after about 24.8
     * days (2^31 ms is about 2 147 483 s).
     */
    private static long lastFrameTime;
    private static boolean running;
    private static long startTime;
    private static int frameSkip;
    private static int sleepTime;
    /**
     * The same Hashtable rules apply here as for resourceCache: no null keys or values.
     */
    private static Hashtable propertyTable;
    private static Random random;
    private static boolean soundPlaying;
    static int soundId;
    private static int soundVolume;
    private static int musicId;
    private static int musicVolume;
    private static int soundChannel;
    private static int soundLoops;
    private static int soundPriority;
    private static boolean soundPending;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int clipDepth;
    private static int[] clipStackX;
    private static int[] clipStackY;
    private static int[] clipStackWidth;
    private static int[] clipStackHeight;
    private static int[] colorStack;
    private static int[] alphaStack;
    private static int[] transformStack;
    private static boolean[] clipStackValid;
    private static boolean[] colorStackValid;
    private static boolean[] alphaStackValid;
    private static int[] keyBuffer;
    private static int[] keyBufferTimes;
    private static InputStream resourceStream;
    private static int resourceOffset;
    private static int resourceSize;
    private static int resourceIndex;
    /**
     * A short holds at most 32767, which caps the count this field can express.
     */
    private static short resourceCount;
    private static int[] resourceOffsets;
    private static short resourcePackId;
    private static int resourceBytesRead;
    private static boolean resourceOpen;
    private static int resourceChunk;
    private static long loadStartTime;
    private static long loadEndTime;
    static int loadProgress;
    private static long pauseTime;
    private static int[] rgbBuffer;
    private static int[] rgbLine;
    private static int[][] palettes;
    private static GameContext loader;
    private static int paletteIndex;
    private static int[] paletteColors;
    static int tickRate;
    public static SoundPlayer currentSound = null;
    private static SoundPlayer previousSound = null;
    private static SoundPlayer queuedSound = null;
    /**
     * Not final, so these starting sizes can be replaced at run time; 800 by 480 is only the
     * initial value.
     */
    static int screenWidth = 800;
    static int screenHeight = 480;
    /**
     * 40 ms per frame matches targetFps of 25, since 1000 / 40 = 25; change the two together or
     * they describe different rates.
     */
    private static int frameDelay = 40;
    /**
     * Starts at -1 instead of the default 0, so before any request it does not equal a state
     * numbered 0.
     */
    private static int requestedState = -1;
    private static Animator soundPlayer = null;
    private static SoundPlayer menuSound = null;
    private static boolean firstRun = true;
    private static int noValue = -9999;
    /**
     * Kept in step with frameDelay: 1000 / 25 = 40 ms.
     */
    private static int targetFps = 25;
    private static int tableSize = 256;
    private static int tableScale = 256;
    /**
     * Static fields initialise in textual order, so angleScale must stay declared above angle90 to
     * ANGLE_360. Declared below them, it would still be 0 when they are computed, and every angle
     * constant would be 0.
     */
    private static int angleScale = 256;
    // Right angles converted to the game's internal angle units
    static final int angle90 = angleToUnits(90);
    static final int angle180 = angleToUnits(180);
    static final int angle270 = angleToUnits(270);
    /**
     * All four angle fields are filled by calling angleToUnits while the class initializes, and
     * static initializers run top to bottom. If angleToUnits reads a static field set further
     * down, such as dataVersion or encoding, it sees 0 or null. If it writes one that has its own
     * initializer below, that initializer later overwrites the write. Because of the method call
     * none of them is a compile-time constant, so other classes read the value at run time instead
     * of inlining it.
     */
    private static int angle360 = angleToUnits(360);
    private static int dataVersion = 804;
    private static int debugLevel = 0;
    private static String encoding = "UTF-8";
    /**
     * This explicit false is applied when class initialization reaches this line, which is after
     * the angle fields above have been computed, so it replaces any value set during that earlier
     * work.
     */
    private static boolean initialized = false;
    /**
     * Blank static final: assigned exactly once during class initialization and unchangeable
     * afterwards.
     */
    static final boolean lowMemory = false;
    private static boolean interrupted;
    private static int interruptCount;
    private static Animator musicPlayer;
    private static SoundPlayer musicSound;
    private static Animator effectPlayer;
    private static int effectTimer;
    private static int effectFrame;
    private static int menuTimer;
    private static byte menuPreviousType;
    private static boolean menuAnimating;
    public static boolean menuRefresh;
    private static boolean menuLocked;
    private static Sprite menuBackground;
    private static Sprite menuTitle;
    public static Sprite[] menuFrame;
    public static int[] menuItemY;
    public static Sprite buttonSprite;
    public static Animator arrowSprite;
    public static int menuScroll;
    private static short[] menuIcons;
    private static boolean menuWrap;
    private static String[] menuCaptions;
    private static String[] menuHints;
    private static int[] menuFlags;
    /**
     * Only the array reference is final. Any class can still change the elements of this public
     * array, and every reader sees the change because there is one shared copy.
     */
    public static final boolean[] menuEnabled = {};
    private static int[][] menuBoxes;
    private static int[] optionValues;
    private static String[] optionNames;
    private static int[] optionMins;
    private static int[] optionMaxes;
    private static int[] optionSteps;
    private static int[] optionDefaults;
    private static int[] optionTypes;
    static int carIndex;
    static int carColor;
    static int carCount;
    static int colorCount;
    private static boolean carLocked;
    private static boolean carPurchased;
    private static boolean carChanged;
    public static int money;
    public static int moneyEarned;
    private static int[][] carStats;
    private static long[] bestTimes;
    public static int trackIndex;
    private static int trackCount;
    private static int trackPage;
    private static int trackPageCount;
    public static String trackName;
    public static short[] trackIds;
    public static boolean trackUnlocked;
    public static int gameMode = 0;
    static int difficulty;
    private static int modeCount;
    public static int positionX;
    public static int positionY;
    private static int positionIndex;
    static boolean careerMode;
    static boolean tutorialShown;
    private static boolean tutorialActive;
    static boolean hintShown;
    private static String hintText;
    private static int[] hintIds;
    /**
     * As with menuEnabled, final fixes which array is used, not its contents, and being public any
     * class can write into it.
     */
    public static final int[] lookupTable = {};
    private static byte[] frameData;
    private static byte[] animData;
    private static byte[] animFrames;
    private static byte[] animTimes;
    private static byte[] animFlags;
    private static int animIndex;
    private static int animTimer;
    private static boolean animLooping;
    private static int[] spriteX;
    private static int[] spriteY;
    private static int[] spriteFrame;
    private static int[] spriteFlags;
    private static int[] spriteAnim;
    private static int[] spriteTimers;
    private static int[] spriteStates;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleLife;
    private static int[] particleType;
    private static int[] scoreValues;
    private static int[] scoreX;
    private static String[] scoreLabels;
    private static int[] scoreY;
    private static boolean scorePopup;
    private static boolean newRecord;
    private static boolean recordSaved;
    /**
     * Like the other blank finals here (maxRoadSegments, maxDrivers, the credits values), this is
     * fixed once during class initialization but cannot be used where a constant expression is
     * required.
     */
    private static final int maxParticles = 0;
    private static int particleCount;
    private static int particleIndex;
    private static int particleTimer;
    public static Sprite particlePicture;
    public static Sprite sparkPicture;
    public static int sparkCount;
    private static int smokeCount;
    private static int smokeTimer;
    public static boolean rainEnabled;
    public static boolean nightMode;
    private static boolean weatherChanged;
    private static int weatherType;
    private static int[] weatherParams;
    private static int windX;
    private static int windY;
    static int gravity;
    static int horizonY;
    private static int horizonOffset;
    private static int roadWidth;
    static final int roadLeft = 0;
    static final int roadRight = 0;
    static final int roadTop = 0;
    static final int roadBottom = 0;
    private static int roadCurve;
    static final int maxRoadSegments = 0;
    private static int segmentIndex;
    private static int segmentOffset;
    private static short segmentCount;
    private static int drawDistance;
    private static boolean fogEnabled;
    static int fogStart;
    private static int fogEnd;
    private static int fogColor;
    static int skyColor;
    private static int groundColor;
    private static int roadColor;
    private static int stripeColor;
    private static int curbColor;
    private static boolean stripesVisible;
    private static boolean curbsVisible;
    private static int cameraHeight;
    private static int cameraDepth;
    private static short[][][] modelVertices;
    private static short[][][] modelFaces;
    private static Sprite[][] modelTextures;
    private static short[][] meshVertices;
    private static short[][] meshFaces;
    private static Sprite[] meshTextures;
    private static int meshCount;
    private static int vertexCount;
    private static int faceCount;
    private static int textureCount;
    private static int projectionScale;
    private static int projectionCenter;
    private static boolean wireframe;
    private static boolean backfaceCulling;
    private static int zNear;
    private static int zFar;
    private static int fieldOfView;
    private static int viewAngle;
    private static byte viewMode;
    private static byte previousViewMode;
    private static int replayFrame;
    private static int replayLength;
    private static int replaySpeed;
    private static boolean replayActive;
    private static boolean replayPaused;
    private static boolean[] opponentActive;
    private static int opponentCount;
    /**
     * These tables and the rank, upgrade and reward tables below are private final references;
     * their elements can still be changed from inside this class.
     */
    private static final int[] opponentSpeeds = {};
    private static final int[] opponentSkills = {};
    private static final int[] opponentColors = {};
    private static final int[] rankPoints = {};
    private static final int[] rankBonuses = {};
    private static int[][] standings;
    private static Sprite[] portraitSprites;
    private static int[] driverIds;
    private static final int maxDrivers = 0;
    private static boolean[] driverFinished;
    private static int[] driverTimes;
    private static int[] driverPoints;
    private static int[] driverRanks;
    private static int[] driverLaps;
    private static boolean[] itemsOwned;
    private static boolean shopOpen;
    private static int shopSelection;
    private static int shopPage;
    private static int shopPrice;
    static boolean shopConfirm;
    private static boolean purchaseDone;
    private static int upgradeLevel;
    private static final int[] upgradePrices = {};
    static final int[] upgradeValues = {0, 0, 0, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50, 10, 20, 30, 40, 50};
    private static boolean upgradeAvailable;
    static int achievementCount;
    private static int achievementIndex;
    private static int achievementTimer;
    private static int achievementId;
    private static int achievementProgress;
    private static short[] achievementGoals;
    private static boolean achievementUnlocked;
    private static final int[] achievementRewards = {};
    private static int rewardTotal;
    private static Sprite[] achievementSprites;
    /**
     * A blank final like this is not a constant expression, so keyLeftSoft and keyRightSoft cannot
     * serve as case labels in a switch; compare them with if tests instead. Each is assigned only
     * once, during class initialization, and a read before that assignment sees 0.
     */
    public static final int keyLeftSoft = 0;
    public static final int keyRightSoft = 0;
    static boolean loadingScreen;
    static int loadingX;
    static int loadingY;
    static int loadingWidth;
    private static int loadingBarWidth;
    private static boolean loadingPaused;
    static boolean restartRequested;
    private static int restartDelay;
    static int bannerX;
    static int bannerY;
    static boolean bannerVisible;
    private static Sprite[][] bannerPictures;
    private static int[][] bannerRects;
    static int[][] hudRects;
    private static Sprite[] hudSprites;
    static int hudMode;
    private static int hudTimer;
    private static Sprite[] hudPictures;
    private static int speedometerValue;
    private static boolean speedometerVisible;
    private static int gaugeX;
    private static int gaugeY;
    private static int gaugeValue;
    private static int gaugeMax;
    private static boolean[] levelUnlocked;
    private static int[] levelStars;
    private static boolean[] levelPlayed;
    private static boolean[] levelPerfect;
    private static int[] levelScores;
    private static int[] levelTimes;
    private static int[] levelGoals;
    private static int[] levelRewards;
    private static String[] levelNames = {"/11", "/11", "/11", "/11", "/11", "/11", "/11", "/11", "/11"};
    private static boolean[] trophiesEarned;
    public static boolean[] trophiesSeen;
    private static boolean[] trophiesNew;
    private static long playTime;
    private static int raceCount;
    private static int winCount;
    private static String statusText;
    private static int statusTimer;
    private static int statusX;
    private static int statusY;
    private static int statusWidth;
    private static int statusHeight;
    private static int statusColor;
    private static int statusFlags;
    static String messageText;
    public static int messageTimer;
    private static int messageX;
    private static int messageY;
    private static int messageWidth;
    private static int messageHeight;
    private static int messageLines;
    static boolean messageVisible;
    private static boolean messageWaiting;
    private static boolean confirmOpen;
    private static boolean confirmResult;
    private static boolean confirmYes;
    private static boolean askSound;
    private static boolean askExit;
    private static boolean askRestart;
    private static int confirmSelection;
    private static int confirmTimer;
    private static byte[] recordBuffer;
    private static int[] recordValues;
    private static int[] recordKeys;
    private static int recordCount;
    static int saveSlot;
    private static boolean saveDirty;
    private static boolean saving;
    private static boolean loading;
    private static int[] inputBuffer;
    private static int inputLength;
    public static short nameLength;
    private static short nameCursor;
    private static int keyboardX;
    private static int keyboardY;
    private static int keyboardRow;
    private static int keyboardColumn;
    private static int keyboardRows;
    private static int keyboardColumns;
    public static boolean keyboardOpen;
    private static boolean keyboardShift;
    private static int scrollBarY;
    private static int scrollBarHeight;
    private static boolean scrollUpVisible;
    private static boolean scrollDownVisible;
    private static boolean arrowsBlink;
    private static boolean arrowsVisible;
    private static int listOffset;
    private static int[][] listItems;
    private static int[] listX;
    private static int[] listY;
    private static int[] listWidths;
    private static int listCount;
    private static int listSelection;
    private static int listTop;
    public static int listVisible;
    private static int pageIndex;
    private static int pageCount;
    private static int pageTimer;
    private static int[] pageOffsets;
    private static int[] pageSizes;
    private static int creditsY;
    private static final int creditsSpeed = 0;
    static short[] creditsLines;
    private static final int creditsDelay = 0;
    private static int creditsIndex;
    private static int creditsTimer;
    private static boolean[] featureFlags;
    static boolean demoMode;
    private static boolean trialMode;
    /**
     * Final reference with mutable public elements, the same as lookupTable.
     */
    public static final int[] colorPalette = {};
    public static byte[] fontWidths;
    private static int fontIndex;
    private static int[] fontOffsets;
    private static boolean fontLoaded;
    private static boolean upperCase;
    private static boolean textCentered;
    private static boolean textShadow;
    /**
     * Per-object fields, unlike every static field above.
     */
    private boolean visible;
    private static long lastUpdateTime = 0L;

    // ---- from Game.2 ----
    /**
     * Shared game state kept in static fields, so there is one instance of each: layer item loading,
     * menu button animation, number formatting and object slot bookkeeping.
     */
    public static boolean isMenuOpen;
    static Actor focusActor;
    public static int currentLayer;
    public static boolean menuOpen;
    public static boolean cameraLocked2;
    static int frameDelta;
    public static int selectedIndex;
    private static int queueHead;
    private static int entryCount;
    private static int itemCount;
    private static boolean dirty2;
    private static byte[] saveBuffer;
    private static boolean[] busyObjects;
    private static Actor[] objectTracks;
    private static Actor[] objectSlots;
    private static boolean lastFlag;
    private static int minimapScale;
    static int levelIndex;
    private static boolean firstFrame2;
    private static int fillColor;
    private static int[] fillBuffer;
    static int depthIndex = 0;
    private static int[][] tileTable = new int[16][5];
    public static int friction;
    public static boolean isBossActive;
    private static int[] activeEntries = new int[32];
    public static int gameModeId;
    private static boolean hasSelection;
    private static int lastPressed;
    private static int animationFrame;
    /**
     * Working copy of each layer's items, rebuilt from menuLayoutsAlt by decodeLayer.
     */
    private static short[][][] frameGrid = new short[24][][];
    /**
     * Parsed item rows per layer, filled once by loadLayer and used as the source for frameGrid.
     */
    private static short[][][] menuLayoutsAlt = new short[24][][];
    private static Animator[][] layerSprites = new Animator[24][];
    private static short[][] animStates;
    /**
     * Indexed in three banks of entryCount slots each: plain at [0, n), selected at [n, 2n), and
     * flagged at [2n, 3n) when the entry's high bit is set.
     */
    static int activeButton;
    public static boolean isAnimating;
    private static int lastLayer;
    private static final int[] keyGroupB = {};
    private static final int[] keyGroupC = {};
    private static final int[] keyGroupD = {};
    private static final int[] keyGroupE = {};
    private static final int[] keyGroupA = {};
    private static final int SLOT_COUNT = 3;
    private static int[] slotCooldown;
    static int[] counters = new int[4];
    private static boolean[] ready;
    private static boolean[] achievementDone = new boolean[12];
    public static int currentState;
    public static short lastAction = 0;

    public static void setAlphaColor(final int fillColor) {
        // The 256-entry buffer is refilled only when the color changes or on first use.
        if (fillColor != Game.fillColor || Game.fillBuffer == null) {
            Game.fillColor = fillColor;
            if (Game.fillBuffer == null) {
                Game.fillBuffer = new int[256];
            }
            for (int index = 256; index > 0; Game.fillBuffer[--index] = fillColor) {}
        }
    }

    private static int getLayerAttribute(final int layerIndex, final int attributeIndex) {
        // Each item row of this layer must be longer than 10 elements.
        return frameGrid[layerIndex][attributeIndex][10];
    }

    private static void loadLayer(final int layerIndex) {
        // A non-null frameGrid entry means the layer was parsed before. It is then only re-copied
        // from menuLayoutsAlt, with no resource read.
        if (Game.frameGrid[layerIndex] != null) {
            decodeLayer(layerIndex);
        }
        else {
            loadCinematic("/8");
            final byte[] data = decodeLzma(layerIndex);
            // On a failed read nothing is allocated, so frameGrid stays null and the next call
            // tries loading again. releaseResources still runs afterwards.
            if (data == null) {
                new StringBuffer().append("ERROR . GUI_LoadLayerData(int layerID : ").append(layerIndex).append(")");
            }
            else {
                // first pass: count the items by skipping over each record
                int count = 0;
                int i = 0;
                while (i < data.length) {
                    ++count;
                    final int recordType = data[i] & 0xFF;
                    i += 8;
                    switch (recordType) {
                        case 201: {
                            i += 9;
                            continue;
                        }
                        case 202: {
                            i += 10;
                            continue;
                        }
                        case 203: {
                            i += 14;
                            continue;
                        }
                        case 204: {
                            i += 17;
                            continue;
                        }
                        case 205: {
                            i += 20;
                            continue;
                        }
                        case 206: {
                            i += 12;
                            continue;
                        }
                        case 207: {
                            i += 18;
                            continue;
                        }
                        case 208: {
                            i += 13;
                            continue;
                        }
                        default: {
                            i += 0;
                            continue;
                        }
                    }
                }
                Game.menuLayoutsAlt[layerIndex] = new short[count][];
                Game.frameGrid[layerIndex] = new short[count][];
                Game.layerSprites[layerIndex] = new Animator[count];
                int j = 0;
                for (int k = 0; k < count; ++k) {
                    final int itemType = data[j] & 0xFF;
                    // The row length depends only on the item type. decodeLayer recomputes the
                    // same length from element 0, so element 0 of every row must hold the type.
                    final int size = 5 + mapItemIndex(itemType);
                    Game.menuLayoutsAlt[layerIndex][k] = new short[size];
                    int l = j;
                    switch (itemType) {
                        case 201: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            Game.menuLayoutsAlt[layerIndex][k][5] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][8] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][9] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][10] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][11] = (short)(data[l++] & 0xFF);
                            break;
                        }
                        case 202: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            Game.menuLayoutsAlt[layerIndex][k][5] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][8] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][9] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][10] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][11] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][12] = (short)(data[l++] & 0xFF);
                            break;
                        }
                        case 203: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            Game.menuLayoutsAlt[layerIndex][k][5] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][8] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][9] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][10] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][11] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][12] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][13] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][14] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][15] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][16] = (short)(data[l++] & 0xFF);
                            break;
                        }
                        case 204: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            Game.menuLayoutsAlt[layerIndex][k][5] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][8] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][9] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][10] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][11] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][12] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][13] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][14] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][15] = readShort(data, l);
                            l+=2;
                            break;
                        }
                        case 205: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            // Fields 5, 8 and 12 are sign-extended bytes (-128..127), unlike the
                            // masked 0..255 fields.
                            Game.menuLayoutsAlt[layerIndex][k][5] = (short)data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][8] = (short)data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][9] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][10] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][11] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][12] = (short)data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][13] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][14] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][15] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][16] = readShort(data, l);
                            l+=2;
                            // Field 17 defaults to -1 because it is not read from the record. The
                            // two bytes that follow are skipped so the record still totals 20
                            // bytes.
                            Game.menuLayoutsAlt[layerIndex][k][17] = -1;
                            // two bytes of the record are skipped
                            l+=2;
                            // An animator is created only when field 6 is -1, field 7 is a valid
                            // animation and field 5 is below 6. Field 5 then selects
                            // sprites[field5 + 4]. The animation loops (-1) and is placed at
                            // fields 2 and 3.
                            if (Game.menuLayoutsAlt[layerIndex][k][6] == -1 && Game.menuLayoutsAlt[layerIndex][k][7] >= 0 && Game.menuLayoutsAlt[layerIndex][k][5] < 6) {
                                Game.layerSprites[layerIndex][k] = new Animator(Game.sprites[Game.menuLayoutsAlt[layerIndex][k][5] + 4], 0, 0);
                                Game.layerSprites[layerIndex][k].setAnimation(Game.menuLayoutsAlt[layerIndex][k][7], -1);
                                Game.layerSprites[layerIndex][k].setPosition(Game.menuLayoutsAlt[layerIndex][k][2], Game.menuLayoutsAlt[layerIndex][k][3]);
                                break;
                            }
                            break;
                        }
                        case 206: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            Game.menuLayoutsAlt[layerIndex][k][5] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][8] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][9] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][10] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][11] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][12] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][13] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][14] = (short)(data[l++] & 0xFF);
                            break;
                        }
                        case 208: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            Game.menuLayoutsAlt[layerIndex][k][5] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][8] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][9] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][10] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][11] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][12] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][13] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][14] = (short)(data[l++] & 0xFF);
                            Game.menuLayoutsAlt[layerIndex][k][15] = (short)(data[l++] & 0xFF);
                            break;
                        }
                        case 207: {
                            l = readRecord(data, j, Game.menuLayoutsAlt[layerIndex][k]);
                            // Most fields of type 207 are signed bytes, since no masking is
                            // applied. Only 13 and the shorts span more than one byte.
                            Game.menuLayoutsAlt[layerIndex][k][5] = (short)data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][6] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][7] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][8] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][9] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][10] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][11] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][12] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][13] = readShort(data, l);
                            l+=2;
                            Game.menuLayoutsAlt[layerIndex][k][14] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][15] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][16] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][17] = data[l++];
                            Game.menuLayoutsAlt[layerIndex][k][18] = data[l++];
                            break;
                        }
                    }
                    j = l;
                }
                decodeLayer(layerIndex);
            }
            releaseResources();
        }
    }

    /**
     * Each key maps to one currentState value plus one or two enable flags. Any key not listed is
     * inactive.
     */
    public static boolean isActive(final int key) {
        switch (key) {
            case 4112: {
                return Game.currentState == 3 || isEnabled(3) || isEnabled(10);
            }
            case 16416: {
                // With lastAction at 0, currentState 4 alone is not enough; only flags 5 or 11
                // make this key active.
                boolean active = Game.currentState == 4 || isEnabled(5) || isEnabled(11);
                if (Game.lastAction == 0 && !isEnabled(5) && !isEnabled(11)) {
                    active = false;
                }
                return active;
            }
            case 512: {
                return Game.currentState == 8 || isEnabled(15);
            }
            case 1028: {
                return Game.currentState == 1 || isEnabled(1) || isEnabled(8);
            }
            case 2: {
                return Game.currentState == 0 || isEnabled(7);
            }
            case 2304: {
                return Game.currentState == 7 || isEnabled(2) || isEnabled(14);
            }
            case 128: {
                return Game.currentState == 6 || isEnabled(13);
            }
            case 8: {
                return Game.currentState == 2 || isEnabled(9);
            }
            case 8256: {
                return Game.currentState == 5 || isEnabled(4) || isEnabled(12);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Accepts every group from 0 to 10 regardless of key. Any other group is rejected.
     */
    public static boolean canHandleKey(final int group, final int key) {
        boolean result = false;
        switch (group) {
            case 8: {
                result = true;
                break;
            }
            case 9: {
                result = true;
                break;
            }
            case 2: {
                result = true;
                break;
            }
            case 3: {
                result = true;
                break;
            }
            case 4: {
                result = true;
                break;
            }
            case 1: {
                result = true;
                break;
            }
            case 5: {
                result = true;
                break;
            }
            case 0: {
                result = true;
                break;
            }
            case 6: {
                result = true;
                break;
            }
            case 7: {
                result = true;
                break;
            }
            case 10: {
                result = true;
                break;
            }
        }
        return result;
    }

    static final int mulFixed(final int value, final int factor) {
        // Fixed-point product with 8 fractional bits. The long multiply keeps large operands from
        // overflowing int, and adding 128 before the shift rounds to the nearest step instead of
        // truncating. For example, mulFixed(384, 512) is 1.5 times 2.0, giving (196608 + 128) >> 8
        // = 768, which is 3.0.
        return (int)(value * (long)factor + 128L >> 8);
    }

    /**
     * Gives each frameGrid row its own copy of the parsed menuLayoutsAlt row. Writes to frameGrid
     * therefore never alter the parsed data, and calling this again restores the parsed values.
     */
    private static void decodeLayer(final int layerIndex) {
        for (int i = Game.menuLayoutsAlt[layerIndex].length-1; i >= 0; --i) {
            final int size = 5 + mapItemIndex(Game.menuLayoutsAlt[layerIndex][i][0]);
            Game.frameGrid[layerIndex][i] = new short[size];
            for (int j = size-1; j >= 0; --j) {
                Game.frameGrid[layerIndex][i][j] = Game.menuLayoutsAlt[layerIndex][i][j];
            }
        }
    }

    static final int maxOf(final int a, final int b) {
        return Math.max(a, b);
    }

    static final int minOf(final int a, final int b) {
        return Math.min(a, b);
    }

    private static void updateLayerObjects(final int layerIndex) {
        for (int i = 0; i < Game.frameGrid[layerIndex].length; ++i) {
            executeCommand(layerIndex, i);
        }
    }

    /**
     * Bit-tree decode: reads `bits` bits, most significant first, each with its own probability
     * slot at base + i. The tree index starts at 1, so the leading 1 is removed at the end. With
     * bits = 3 and decoded bits 1, 0, 1, i goes 1, 3, 6, 13, and the result is 13 - 8 = 5.
     */
    private static int decodeValue(final int base, final int bits) {
        int i = 1;
        for (int remaining = bits; remaining > 0; --remaining) {
            i = decodeBit(base + i) + (i << 1);
        }
        return i - (1 << bits);
    }

    private static void updateMenuButtons(final int index) {
        if (Game.isAnimating) {
            final int entryCount = Game.entryCount;
            final int selectedIndex = Game.selectedIndex;
            for (int i = 0; i < entryCount; ++i) {
                if (Game.actorArray[i] != null) {
                    // When animating, all entries are used directly without the bank offsets. Only
                    // the old and new selections are rebuilt.
                    if (index != selectedIndex && (i == index || i == selectedIndex)) {
                        createSprite(i, Game.animStates[i]);
                    }
                    Game.actorArray[i].update(Game.frameDelta);
                    if (Game.activeButton == i && Game.actorArray[i].isFinished()) {
                        Game.activeButton = -1;
                        Game.actorArray[i].setAnimation(Game.animStates[i][7], -1);
                    }
                }
            }
        }
        else {
            final int[] activeEntries = Game.activeEntries;
            final int entryCount2 = Game.entryCount;
            final int itemCount = Game.itemCount;
            final int queueHead = Game.queueHead;
            final int selectedIndex2 = Game.selectedIndex;
            // Only min(entryCount, itemCount) entries are visited, starting at queueHead and
            // wrapping. When entryCount is 0 the loop never runs, so the modulo never divides by
            // zero.
            for (int j = 0; j < minOf(entryCount2, itemCount); ++j) {
                final int entry = (queueHead + j) % entryCount2;
                int slot;
                if (selectedIndex2 == entry) {
                    // For example, with 4 entries, selected entry 2 uses slot 6, and flagged entry
                    // 2 uses slot 10.
                    slot = entry + entryCount2;
                }
                else if ((activeEntries[entry] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    slot = entry + (entryCount2 << 1);
                }
                else {
                    slot = entry + 0;
                }
                if (Game.actorArray[slot] == null) {
                    new StringBuffer().append("Trying to update menu button animation, but it is null (index ").append(entry).append(")");
                }
                else {
                    // On a selection change, only the previously and newly selected entries
                    // rebuild their sprite.
                    if (index != selectedIndex2 && (entry == index || entry == selectedIndex2)) {
                        createSprite(slot, Game.animStates[slot]);
                    }
                    Game.actorArray[slot].update(Game.frameDelta);
                    // A pressed button returns to its looping animation (field 7) once its
                    // one-shot animation ends, or immediately on firstFrame2.
                    if (Game.activeButton == entry && (Game.actorArray[slot].isFinished() || Game.firstFrame2)) {
                        Game.activeButton = -1;
                        Game.actorArray[slot].setAnimation(Game.animStates[slot][7], -1);
                    }
                }
            }
        }
    }

    /**
     * Three ranges chosen by two selector bits. The first bit being 0 gives 0..7 from a
     * per-posState table of 8 slots at base + 2. Otherwise, the second bit being 0 gives 8..15
     * from base + 130. Otherwise the result is 16..271 from the shared 8-bit tree at base + 258.
     */
    private static int decodeLength(final int base, final int posState) {
        if (decodeBit(base) == 0) {
            return decodeValue(base + 2 + (posState << 3), 3);
        }
        if (decodeBit(base + 1) != 0) {
            return 16 + decodeValue(base + 258, 8);
        }
        return 8 + decodeValue(base + 130 + (posState << 3), 3);
    }

    static void resetState() {
        cameraLocked2 = (dirty2 = (menuOpen = false));
        gameModeId = -1;
    }

    public static boolean hasAbility(final int index) {
        return Game.achievementDone[index];
    }

    /**
     * Reverse bit-tree decode: the tree index grows the same way as in decodeValue, but each bit
     * goes into the result least significant first. With bits = 2 and decoded bits 1 then 0, i
     * goes 1, 3, 6 and the result is 1.
     */
    private static int readBitField(final int base, final int bits) {
        int result = 0;
        int i = 1;
        for (int j = 0; j < bits; ++j) {
            final int decodeBit = decodeBit(base + i);
            i = (i << 1) + decodeBit;
            result |= decodeBit << j;
        }
        return result;
    }

    /**
     * Slot 0 clears only cache 0 and resets lastLayer to -1. Any other value clears every cache
     * from 1 to SLOT_COUNT, not just that slot. Exceptions are swallowed.
     */
    private static void resetSlot(final int slot) {
        try {
            if (slot == 0) {
                Animator.stopSound(slot);
                if (slot == 0) {
                    Game.lastLayer = -1;
                }
            }
            else {
                for (int i = 0; i < SLOT_COUNT; ++i) {
                    Animator.stopSound(i + 1);
                }
            }
        }
        catch (Exception ex) {}
    }

    private static boolean isMusicEnabled() {
        // Only the exact value 1 counts as set. Any other value, such as 2, reads as false.
        return Game.saveBuffer[1] == 1;
    }

    /**
     * Groups digits in threes with a locale-dependent separator. Values below 1000, including all
     * negatives, are returned unformatted, as are unknown locales. Locales 2, 4, 6 and 10 use no
     * separator below 10000 and a space above. Locales 11 and 14 use none below 10000 and "."
     * above.
     */
    private static String formatNumber(final int value, final int locale) {
        String separator = " ";
        if (value >= 1000) {
            switch (locale) {
                case 1:
                case 3:
                case 5:
                case 16: {
                    separator = ".";
                    break;
                }
                case 2:
                case 4:
                case 6:
                case 10: {
                    if (value < 10000) {
                        separator = "";
                        break;
                    }
                    break;
                }
                case 12:
                case 13: {
                    separator = " ";
                    break;
                }
                case 11:
                case 14: {
                    separator = ((value >= 10000) ? "." : "");
                    break;
                }
                case 0:
                case 7:
                case 8:
                case 9:
                case 15: {
                    separator = ",";
                    break;
                }
                default: {
                    return new StringBuffer().append("").append(value).toString();
                }
            }
            // Groups other than the leading one are zero-padded to three digits. For example,
            // 1234567 with locale 0 gives "1,234,567", and 1000 gives "1,000".
            int group = (value % 1000 >= 0) ? (value % 1000) : (-(value % 1000));
            String result = "";
            int rest = value / 1000;
            while (group != 0 || rest != 0) {
                if (group < 10) {
                    result = new StringBuffer().append("00").append((group >= 0) ? group : (-group)).append(result).toString();
                }
                else if (group < 100) {
                    result = new StringBuffer().append("0").append((group >= 0) ? group : (-group)).append(result).toString();
                }
                else {
                    result = new StringBuffer().append("").append((group >= 0) ? group : (-group)).append(result).toString();
                }
                group = rest % 1000;
                rest/=1000;
                if (rest != 0) {
                    result = new StringBuffer().append(separator).append(result).toString();
                }
                else {
                    // With rest at 0 and no group left, both are zero, so continue ends the loop.
                    if (group == 0) {
                        continue;
                    }
                    result = new StringBuffer().append(group).append(separator).append(result).toString();
                    group = 0;
                }
            }
            return result;
        }
        return new StringBuffer().append("").append(value).toString();
    }

    static void resetSelection() {
        Game.hasSelection = false;
        Game.lastPressed = -1;
        animationFrame = 0;
        Game.focusActor = null;
    }

    /**
     * Same slot rule as resetSlot: 0 unloads cache 0, and anything else unloads caches
     * 1..SLOT_COUNT. Exceptions are swallowed.
     */
    private static void unloadSlot(final int slot) {
        try {
            if (slot == 0) {
                Animator.freeChannel(slot);
            }
            else {
                for (int i = 0; i < SLOT_COUNT; ++i) {
                    Animator.freeChannel(i + 1);
                }
            }
        }
        catch (Exception ex) {}
    }

    static final int getTile(final int row, final int column) {
        return Game.tileTable[row][column];
    }

    /**
     * The first table containing the code wins, so a code listed in several tables triggers only
     * the earliest. Codes 79 and 47 are checked only after all tables miss.
     */
    private static void handleKeyCode(final int keyCode) {
        for (int i = 0; i < Game.keyGroupB.length; ++i) {
            if (keyCode == Game.keyGroupB[i]) {
                queueDraw(1, 26, false);
                return;
            }
        }
        for (int j = 0; j < Game.keyGroupC.length; ++j) {
            if (keyCode == Game.keyGroupC[j]) {
                queueDraw(1, 27, false);
                return;
            }
        }
        for (int k = 0; k < Game.keyGroupD.length; ++k) {
            if (keyCode == Game.keyGroupD[k]) {
                queueDraw(1, 3, false);
                return;
            }
        }
        for (int l = 0; l < Game.keyGroupE.length; ++l) {
            if (keyCode == Game.keyGroupE[l]) {
                queueDraw(1, 4, false);
                return;
            }
        }
        for (int idx = 0; idx < Game.keyGroupA.length; ++idx) {
            if (keyCode == Game.keyGroupA[idx]) {
                queueDraw(1, 29, false);
                return;
            }
        }
        if (keyCode == 79) {
            playSound(1, 29, false, 10);
        }
        else if (keyCode == 47) {
            playSound(1, 7, false, 6);
        }
    }

    /**
     * Marks the object ready and starts its cooldown at 10 with the counter at 0.
     */
    private static void setupObject(final int index) {
        Game.ready[index] = true;
        Game.slotCooldown[index] = 10;
        Game.counters[index] = 0;
    }

    /**
     * Always clears the busy flag and both slot references, even when no actor is tracked.
     */
    private static void releaseObject(final int i) {
        Game.busyObjects[i] = false;
        final Actor actor = Game.objectTracks[i];
        if (actor != null) {
            actor.tracked = false;
            // A type 45 actor with attribute 50 set to 1, and a locked type 49 actor, keep their
            // current action and state.
            if ((actor.type != 45 || actor.params[50] != 1) && (actor.type != 49 || !actor.locked)) {
                actor.playAnimation(23, -1);
                // While the menu is open, the actor's action is reset but its type-specific state
                // is left unchanged.
                if (!Game.isMenuOpen) {
                    switch (actor.type) {
                        case 44: {
                            // Only the actor stored in gameState2 with a behavior is restored.
                            // While a boss is active it gets state 42 instead of 0.
                            if (actor != null && actor == Game.player && actor.animator != null) {
                                if (!Game.isBossActive) {
                                    // (posX + 128) >> 8 rounds an 8.8 position to the nearest
                                    // tile. For example, posX 640 (2.5) gives 768 >> 8 = 3.
                                    actor.onBlockedTile = isSolid(actor.posX + 128 >> 8, actor.posY + 128 >> 8);
                                    actor.setPlayerState(0);
                                }
                                else {
                                    actor.setPlayerState(42);
                                }
                                actor.flag = Game.lastFlag;
                                break;
                            }
                            break;
                        }
                        case 50: {
                            if (actor != null) {
                                actor.onBlockedTile = isSolid(actor.posX + 128 >> 8, actor.posY + 128 >> 8);
                                if (actor.animator != null) {
                                    actor.setState(0);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 45: {
                            if (actor != null) {
                                actor.onBlockedTile = isSolid(actor.posX + 128 >> 8, actor.posY + 128 >> 8);
                                if (actor.animator != null) {
                                    actor.setState(0);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
        Game.objectTracks[i] = null;
        Game.objectSlots[i] = null;
    }

    protected static int Pointer_GetNumPointers() {
        return 100;
    }

    protected static void Pointer_SetCurrentPointer(final int pointer) {
    }

    public static void onLevelUp() {
        // The clamped values are written back to Actor as well, so both copies stay at least 0 and
        // 1 respectively.
        if (Actor.experiencePoints < 0) {
            Actor.experiencePoints = 0;
        }
        if (Actor.experienceLevel < 1) {
            Actor.experienceLevel = 1;
        }
        Game.minimapScale = Actor.experiencePoints;
        Game.levelIndex = Actor.experienceLevel;
    }
    // ---- from Game.3 ----
    public static boolean gameRunning;
    public static int currentMenu;
    private static int[] flagBuffer;
    static int currentCinematic;
    public static boolean inputLocked;
    private static int cinematicCount;
    private static int cinematicTimer;
    private static Actor cinematicTarget;
    private static int cinematicStep;
    private static int cinematicTrackCount;
    private static int cinematicTrackStart;
    private static byte[] resourceBuffer;
    private static boolean cinematicSkipped;
    private static boolean cinematicPaused;
    private static boolean playerWasControllable;
    private static boolean cinematicEnded;
    private static Animator[] effectAnimators;
    private static int effectIndex;
    private static long lastTime;
    public static Graphics graphics = null;
    private static int bytesRead = 0;
    private static int keysPressed;
    private static int directionKeys;
    public static int[] gameParams;
    private static int[][] units = new int[5][4];
    private static long[] unitTimes;
    public static boolean dataLoaded;
    private static byte soundMode;
    private static int[] soundPriorities = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static int pendingTouchX;
    private static int pendingTouchY;
    private static Animator[][] particleAnimators;
    private static int[][] particles = new int[100][10];
    static int[][] emitters = new int[20][14];
    private static Actor[] emitterOwners = new Actor[20];
    private static int activeParticleCount;
    private static int particlesPerEmitter;
    private static int checkpointLayer;
    private static int checkpointZone;
    private static boolean[] achievements = new boolean[12];
    static int menuState;
    private static boolean[] checkpointFlags = new boolean[11];

    private static void startCinematic(int cinematic) {
        cinematicPaused = false;
        pendingTouchX = -1;
        pendingTouchY = -1;
        setState(2);
        cinematicTimer = 0;
        cinematicCount++;
        new StringBuffer().append("Set Game State to Cinematic ").append(cinematicCount);
        cinematicTarget = null;
        if (player != null) {
            player.inCinematic = true;
            // Saved before controllable is cleared for the cinematic.
            playerWasControllable = player.controllable;
            player.controllable = false;
        }
        currentCinematic = cinematic;
        new StringBuffer().append("StartCinematic(").append(cinematic).append(")");
        // Tracks of all cinematics are stored one after another
        int start = 0;
        for (int c = 0; c < cinematic; c++) {
            start += cinematicTable[c];
        }
        // With track counts 2, 3 and 1, cinematic 2 uses tracks 5 onward.
        cinematicStart = start;
        cinematicFrameCount = cinematicTable[cinematic];
        for (int t = 0; t < cinematicFrameCount; t++) {
            startTrack(cinematicStart + t, false);
        }
        cinematicEnded = false;
        cinematicSkipped = false;
        cinematicStep = 0;
        setPaused(true);
    }

    static void resetParticles() {
        // Built once, and only after sprites[11] is loaded. Sets 0-2 use sprites 11-13, with one
        // animator per animation.
        if (sprites[11] != null && particleAnimators == null) {
            particleAnimators = new Animator[3][];
            for (int set = 0; set < particleAnimators.length; set++) {
                particleAnimators[set] = new Animator[sprites[set + 11].animations.length];
                for (int anim = 0; anim < particleAnimators[set].length; anim++) {
                    particleAnimators[set][anim] = new Animator(sprites[set + 11], 0, 0);
                    particleAnimators[set][anim].setAnimation(anim, -1);
                }
            }
        }
        // Each emitter owns five particle slots starting at e * 5.
        for (int e = 0; e < emitters.length; e++) {
            emitters[e][4] = 0;
            if (e >= 0 && e < emitters.length) {
                int p = e * 5;
                int end = p + 5;
                for (; p < end; p++) {
                    particles[p][6] = -1;
                }
            }
        }
    }

    private static void activateZoneById(int id) {
        Actor zone = Actor.findByUniqueId(id, 3);
        if (zone == null) {
            new StringBuffer().append(id).append(" IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
            return;
        }
        // Does nothing while activeZoneId is not -1.
        if (activeZoneId == -1) {
            player.activateZone(zone);
            Actor.resetTargetFlags();
        }
    }

    private static void saveCheckpoint(int reason) {
        checkPointX = player.posX;
        checkPointY = player.posY;
        checkpointLayer = player.layer;
        checkpointZone = activeZoneId;
        checkPointHeight = player.health;
        checkPointPower = Actor.energy;
        new StringBuffer().append("Save Check Point:").append(player.posX).append("  ").append(player.posY);
        Actor.storeSlotB();
        backupStats();
        backupStateFlags();
        backupFlags24();
        // saveData bytes 64-74 hold the 11 checkpoint flags as 1 or 0.
        for (int _i = 0; _i < 11; _i++) {
            saveBuffer[64 + _i] = checkpointFlags[_i] ? (byte)1 : (byte)0;
        }
        if (Animator.getCurrentSound(1) != 40) {
            queueDraw(1, 32, false);
        }
    }

    // Bounding box on screen of the tiles that need redrawing, one tile of margin around each
    public static int[] getViewRect() {
        // Starts inverted so the first marked tile sets every edge. With no marked tile the result
        // stays 800, 480, 0, 0, with left beyond right.
        Actor.dirtyRect[0] = 800;
        Actor.dirtyRect[1] = 480;
        Actor.dirtyRect[2] = 0;
        Actor.dirtyRect[3] = 0;
        int tileX = Animator.getLayerX(1) / 32;
        int tileY = Animator.getLayerY(1) / 32;
        // A scroll of 70 gives tileX 2 and screenX -6, so the first column starts 6 pixels off the
        // left edge.
        int screenX = -(Animator.getLayerX(1) & 0x1f);
        int screenY = -(Animator.getLayerY(1) & 0x1f);
        for (; screenX < 800 && tileX < Animator.getLayerWidth(1); tileX++, screenX += 32) {
            for (; screenY < 480 && tileY < Animator.getLayerHeight(1); tileY++, screenY += 32) {
                if (Animator.getTile(1, tileX, tileY) >= 65535 || hasTile(tileX, tileY, 5) || hasTile(tileX, tileY, 7) || hasTile(tileX, tileY, 10)) {
                    if (screenX - 32 < Actor.dirtyRect[0]) {
                        Actor.dirtyRect[0] = screenX - 32;
                    }
                    if (screenY - 32 < Actor.dirtyRect[1]) {
                        Actor.dirtyRect[1] = screenY - 32;
                    }
                    // The far edge is the tile's right side plus one tile of margin. A tile at
                    // screenX -6 gives left -38, clamped to 0 below, and right 58.
                    if (screenX + 32 + 32 > Actor.dirtyRect[2]) {
                        Actor.dirtyRect[2] = screenX + 32 + 32;
                    }
                    if (screenY + 32 + 32 > Actor.dirtyRect[3]) {
                        Actor.dirtyRect[3] = screenY + 32 + 32;
                    }
                }
            }
            // Rows restart at the top for every column.
            tileY = Animator.getLayerY(1) / 32;
            screenY = -(Animator.getLayerY(1) & 0x1f);
        }
        if (Actor.dirtyRect[0] < 0) {
            Actor.dirtyRect[0] = 0;
        }
        if (Actor.dirtyRect[1] < 0) {
            Actor.dirtyRect[1] = 0;
        }
        if (Actor.dirtyRect[2] > 800) {
            Actor.dirtyRect[2] = 800;
        }
        if (Actor.dirtyRect[3] > 480) {
            Actor.dirtyRect[3] = 480;
        }
        return Actor.dirtyRect;
    }

    private static void unlockAchievement(int id) {
        if (!achievements[id]) {
            achievements[id] = true;
        }
    }

    private static void setUnitBusy(int playerIdx) {
        for (int i = 0; i < 5; i++) {
            // Every unit whose [0] matches gets [3] = 2, and more than one may match.
            if (units[i][0] == playerIdx) units[i][3] = 2;
        }
    }

    static final void pressKey(int i) {
        keysPressed |= 1 << i;
        // 2559 is bits 0-8 and 11, and -2560 is its complement. Pressing any of those keys clears
        // all of them from keysPressed, the one just set included. Bits 0-4 are also kept in
        // directionKeys.
        if ((1 << i & 2559) != 0) {
            keysPressed &= -2560;
        }
        if ((1 << i & 31) != 0) {
            directionKeys |= 1 << i;
        }
    }

    static void updateParticles() {
        activeParticleCount = 0;
        particlesPerEmitter = 5;
        int activeEmitters = 0;
        for (int e = 0; e < emitters.length; e++) {
            if (emitters[e][4] == 1) {
                if (e >= 0 && e < emitters.length) {
                    short[] emitterDef = emitterTemplates[emitters[e][5]];
                    int p = e * 5;
                    int end = (5 > emitterDef[8] ? emitterDef[8] : (short) 5) + p;
                    for (; p < end; p++) {
                        if (particles[p][6] > 0) {
                            activeParticleCount++;
                        }
                    }
                }
                activeEmitters++;
            }
        }
        // Limit the particles updated per emitter when too many are alive
        if (activeParticleCount > 1000 && activeEmitters > 0) {
            // Only reachable with more than 200 active emitters, since each counts at most 5
            // slots. For example, 250 emitters give 4 particles each.
            particlesPerEmitter = 1000 / activeEmitters;
        }
        activeParticleCount = 0;
        for (int e = 0; e < emitters.length; e++) {
            if (emitters[e][4] == 1) {
                int dt = frameDelta;
                if (e >= 0 && e < emitters.length) {
                    short[] emitterDef = emitterTemplates[emitters[e][5]];
                    int p = e * 5;
                    // emitters[e][3] counts down by frame time and stops at 0. While it is
                    // non-zero, the emitter keeps spawning.
                    if (emitters[e][3] > 0) {
                        emitters[e][3] -= dt;
                        if (emitters[e][3] < 0) {
                            emitters[e][3] = 0;
                        }
                    }
                    boolean anyAlive = false;
                    // This pass walks particlesPerEmitter slots from e * 5 and is not capped by
                    // emitterDef[8] as the count was.
                    int end = particlesPerEmitter + p;
                    for (; p < end; p++) {
                        int[] particle = particles[p];
                        // A slot whose [6] is below 0 is free, and resetParticles marks it -1. A
                        // slot is refilled once [6] is 0 or below.
                        if (particle[6] >= 0) {
                            particle[6] -= dt;
                            particle[0] += particle[2] * dt;
                            particle[1] += particle[3] * dt;
                            // With emitterDef[2] 500 and dt 40, the y speed grows by 20.
                            particle[3] += emitterDef[2] * dt / 1000;
                            // The x speed is pulled toward 0 by emitterDef[3] * dt / 1000 and
                            // clamped so it never changes sign.
                            if (particle[2] > 0) {
                                particle[2] -= emitterDef[3] * dt / 1000;
                                if (particle[2] < 0) {
                                    particle[2] = 0;
                                }
                            } else if (particle[2] < 0) {
                                particle[2] += emitterDef[3] * dt / 1000;
                                if (particle[2] > 0) {
                                    particle[2] = 0;
                                }
                            }
                            particle[3] += particle[5];
                            particle[2] += particle[4];
                            activeParticleCount++;
                            anyAlive = true;
                        }
                    }
                    // Once the countdown is 0, the emitter frees its slot only after its last live
                    // particle ends.
                    if (emitters[e][3] != 0) {
                        int[] emitter = emitters[e];
                        emitter[2] = dt + emitter[2];
                        // [2] accumulates time, and a burst spawns each time it reaches
                        // emitterDef[7].
                        if (emitters[e][2] >= emitterDef[7]) {
                            emitters[e][2] = 0;
                            if (e >= 0 && e < emitters.length) {
                                short[] spawnDef = emitterTemplates[emitters[e][5]];
                                short[] particleDef = emitterSpawnTemplates[emitters[e][5]];
                                int slot = e * 5;
                                int toSpawn = spawnDef[6];
                                short limit = 5;
                                if (5 > spawnDef[8]) {
                                    limit = spawnDef[8];
                                }
                                int slotEnd = limit + slot;
                                for (; slot < slotEnd; slot++) {
                                    int[] particle = particles[slot];
                                    // [7] is set on every slot in range, live ones too.
                                    particle[7] = particleDef[1];
                                    if (particle[6] <= 0) {
                                        int x = emitters[e][0];
                                        int y = emitters[e][1];
                                        // Spawn somewhere along the emitter's line when it has a length
                                        if (emitters[e][9] > 0) {
                                            // The unsigned shift makes the random value
                                            // non-negative, so offset lies in 0 .. emitters[e][9]
                                            // - 1.
                                            int offset = (random.nextInt() >>> 1) % emitters[e][9];
                                            int run = emitters[e][6];
                                            int rise = emitters[e][7];
                                            int base = emitters[e][8];
                                            // Shift binds looser than plus, so the whole (rise *
                                            // -offset / run + base) is moved up 8 bits, like
                                            // offset for x. Offset 10, rise 5, run 20 and base 3
                                            // give -2 + 3 = 1, so y grows by 256.
                                            y += rise * -offset / run + base << 8;
                                            x = (offset << 8) + emitters[e][0];
                                        }
                                        // The signed shift keeps the sign, so the spread runs from
                                        // -(spawnDef[1] - 1) to spawnDef[1] - 1 around
                                        // emitters[e][10]. spawnDef[1] must not be 0.
                                        int angle = emitters[e][10] + (random.nextInt() >> 1) % spawnDef[1];
                                        int accel = particleDef[4];
                                        if (particleDef[5] > 0) {
                                            accel += (random.nextInt() >>> 1) % particleDef[5];
                                        }
                                        particle[0] = x;
                                        particle[1] = y;
                                        // Adding 128 before the 8-bit shift rounds the product to
                                        // nearest instead of down.
                                        particle[2] = spawnDef[4] * sin(angleToUnits(angle)) + 128 >> 8;
                                        particle[3] = spawnDef[4] * cos(angleToUnits(angle)) + 128 >> 8;
                                        // [4] and [5] are accel percent of the starting speed,
                                        // added on every update.
                                        particle[4] = particle[2] * accel / 100;
                                        particle[5] = particle[3] * accel / 100;
                                        // particleDef[3] must be positive, or the modulo throws.
                                        particle[6] = particleDef[2] + (random.nextInt() >>> 1) % particleDef[3];
                                        particle[8] = 0;
                                        // [9] is the lifetime divided by the animation duration,
                                        // in integer division.
                                        particle[9] = particle[6] / particleAnimators[particleDef[0]][particle[7]].getFrameCount();
                                        // The decrement comes before the test, so at least one
                                        // particle spawns even when spawnDef[6] is 0 or negative.
                                        if (--toSpawn <= 0) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (!anyAlive) {
                        emitters[e][4] = 0;
                        emitterOwners[e] = null;
                        spriteObjects[e].params[0] = -1;
                    }
                }
            }
        }
        activeParticleCount = 0;
    }

    private static void setUnitIdle(int playerIdx) {
        for (int i = 0; i < 5; i++) {
            if (units[i][0] == playerIdx) units[i][3] = 1;
        }
    }

    static void createEffectAnimators() {
        if (effectsEnabled) {
            effectAnimators = new Animator[2];
            for (int a = 0; a < 2; a++) {
                effectAnimators[a] = new Animator(sprites[11], 0, 0);
            }
            effectIndex = 0;
        }
    }

    private static void clearUnit(int playerIdx) {
        for (int i = 0; i < 5; i++) {
            // Every matching unit is reset, not only the first.
            if (units[i][0] == playerIdx) {
                units[i][0] = 0;
                unitTimes[i] = 0L;
                units[i][3] = 0;
                units[i][1] = 0;
                units[i][2] = 0;
            }
        }
    }

    static final void releaseKey(int i) {
        // XOR with -1 is the complement, so only bit i is cleared.
        keysPressed &= (1 << i) ^ -1;
        if ((1 << i & 31) != 0) {
            directionKeys &= (1 << i) ^ -1;
        }
    }

    static void resetEffects() {
        if (effectsEnabled) {
            if (effectAnimators != null) {
                for (int a = 0; a < 2; a++) {
                    // The sprite reference is cleared before the slot itself.
                    effectAnimators[a].sprite = null;
                    effectAnimators[a] = null;
                }
                effectAnimators = null;
            }
            effectIndex = 0;
        }
    }

    private static void setMenuState(int state) {
        // Leaving state 2 sets menuTimer to 15, whatever the new state is.
        switch (menuState) {
            case 2:
                menuTimer = 15;
                break;
            default:
                break;
        }
        menuState = state;
    }

    public static int distanceSquared(int i, int i2, int i3, int i4) {
        // Stays in int range only while each difference is at most 32767, since 2 * 32768² is
        // 2^31.
        return ((i3 - i) * (i3 - i)) + ((i4 - i2) * (i4 - i2));
    }

    static int checkSpawn(int x, int y, int kind, Actor owner) {
        int slot = 0;
        while (slot < emitters.length) {
            if (emitters[slot][4] != 0) {
                slot++;
                continue;
            }
            // Every emitter is set up from definition 1 of both emitterSpawnTemplates and emitterTemplates.
            emitters[slot][3] = emitterTemplates[1][9];
            emitters[slot][0] = x;
            emitters[slot][1] = y;
            // Starting the timer at emitterDef[7] makes the first update spawn at once, as long as
            // [3] is still above 0 after that frame.
            emitters[slot][2] = emitterTemplates[1][7];
            emitters[slot][5] = 1;
            emitters[slot][4] = 1;
            emitters[slot][10] = emitterTemplates[1][0];
            emitters[slot][6] = 0;
            emitters[slot][7] = 0;
            emitters[slot][8] = 0;
            emitters[slot][9] = 0;
            emitters[slot][11] = 0;
            emitters[slot][12] = 0;
            emitters[slot][13] = 0;
            emitterOwners[slot] = owner;
            spriteObjects[slot].params[0] = slot;
            spriteObjects[slot].posX = emitters[slot][0] + randomInRange(0, 25600);
            spriteObjects[slot].posY = emitters[slot][1];
            return slot;
        }
        // -1 means every slot is in use.
        slot = -1;
        return slot;
    }

    // Number of items that fit in the given width: the first one without spacing, the others with it
    private static int countFittingItems(Sprite sheet, int width) {
        // Item width 10, spacing 2 and width 35 give 1 + 25 / 12 = 3. A width of exactly 10 gives
        // 0, since the test is strictly greater.
        int count = 0;
        if (width > sheet.getLineHeight()) {
            count = 1;
            width -= sheet.getLineHeight();
        }
        return count + width / (sheet.getLineHeight() + sheet.getLineSpacing());
    }

    private static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
        int pos = 0;
        int remaining = length;
        while (remaining > 0) {
            try {
                int read = stream.read(buffer, pos, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                pos += read;
                continue;
            } catch (Exception ignored) {}
            break;
        }
        // Counts and returns the requested length even when the stream ended or threw early. The
        // unread part of the buffer keeps its old bytes.
        bytesRead += length;
        return length;
    }

    private static int readRecord(byte[] data, int offset, short[] out) {
        // A record is 8 bytes: an unsigned byte, three shorts, then another unsigned byte. The
        // return value is offset + 8.
        out[0] = (short) (data[offset] & 0xff);
        int pos = offset + 1;
        out[1] = readShort(data, pos);
        pos += 2;
        out[2] = readShort(data, pos);
        pos += 2;
        out[3] = readShort(data, pos);
        pos += 2;
        out[4] = (short) (data[pos] & 0xff);
        return pos + 1;
    }

    private static Sprite loadSpriteWithPalettes(int resource, int paletteMask, int paletteMode, int paletteParam, boolean buildCache, boolean freeData, boolean unused) {
        Sprite sheet = new Sprite();
        sheet.load(decodeLzma(resource), 0);
        // Walks the bits of paletteMask up to its highest set one, so mask 5 touches palettes 0
        // and 2. The mask must not be negative, since an arithmetic shift of a negative value
        // never reaches 0.
        for (int pal = 0; paletteMask >> pal != 0; pal++) {
            if ((paletteMask >> pal & 1) != 0) {
                if (paletteMode != 0) {
                    if (paletteMode == 1) {
                        sheet.modifyPalette(pal, paletteParam);
                    } else if (paletteMode == 2) {
                        sheet.generatePalette(pal);
                    }
                }
                if (buildCache) {
                    sheet.cacheModules(pal, 0, -1, -1);
                }
            }
        }
        // Pixel data is dropped only when caches were built.
        if (buildCache && freeData) {
            sheet.freeCacheData();
        }
        return sheet;
    }

    static Sprite loadSprite(int resource, int paletteMask, boolean buildCache, boolean freeData) {
        return loadSpriteWithPalettes(resource, paletteMask, 0, 0, buildCache, freeData, false);
    }

    public static final InputStream openResource(Class owner, String name) {
        return GameContext.getResourceAsStream(name);
    }

    // Reads a serialized array: the header byte gives the element size, the nesting and whether the length is one or two bytes
    private static Object readObjectTree(InputStream stream) {
        Object result;
        try {
            // Header 0x1A means size 1, bit 3 set so the count takes two bytes, and kind 2, so
            // ints are read as signed shorts.
            int header = readCountedByte(stream);
            int elementSize = header >> 4;
            int kind = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readUnsignedShort(stream);
            } else {
                count = readCountedByte(stream);
            }
            switch (kind) {
                case 0:
                    {
                        byte[] bytes = new byte[count];
                        result = bytes;
                        for (int n = 0; n < count; n++) {
                            bytes[n] = (byte) readCountedByte(stream);
                        }
                        break;
                    }
                case 1:
                    {
                        short[] shorts = new short[count];
                        result = shorts;
                        if (elementSize == 0) {
                            for (int n = 0; n < count; n++) {
                                // Size 0 stores each byte sign-extended.
                                shorts[n] = (byte) readCountedByte(stream);
                            }
                            break;
                        }
                        for (int n = 0; n < count; n++) {
                            shorts[n] = (short) readUnsignedShort(stream);
                        }
                        break;
                    }
                case 2:
                    {
                        int[] ints = new int[count];
                        result = ints;
                        if (elementSize == 0) {
                            for (int n = 0; n < count; n++) {
                                ints[n] = (byte) readCountedByte(stream);
                            }
                            break;
                        }
                        if (elementSize == 1) {
                            for (int n = 0; n < count; n++) {
                                ints[n] = (short) readUnsignedShort(stream);
                            }
                            break;
                        }
                        for (int n = 0; n < count; n++) {
                            ints[n] = readIntFromStream(stream);
                        }
                        break;
                    }
                default:
                    {
                        Object[] nested;
                        // Kinds 3-7 hold nested arrays. kind & 3 picks the element type (0 byte, 1
                        // short, 2 and 3 int), and size 2 means the children are flat arrays.
                        switch (kind & 3) {
                            case 0:
                                if (elementSize == 2) {
                                    nested = (Object[]) new byte[count][];
                                    result = nested;
                                    break;
                                }
                                nested = (Object[]) new byte[count][][];
                                result = nested;
                                break;
                            case 1:
                                if (elementSize == 2) {
                                    nested = (Object[]) new short[count][];
                                    result = nested;
                                    break;
                                }
                                nested = (Object[]) new short[count][][];
                                result = nested;
                                break;
                            default:
                                if (elementSize == 2) {
                                    nested = (Object[]) new int[count][];
                                    result = nested;
                                    break;
                                }
                                nested = (Object[]) new int[count][][];
                                result = nested;
                                break;
                        }
                        for (int n = 0; n < count; n++) {
                            nested[n] = readObjectTree(stream);
                        }
                        break;
                    }
            }
        } catch (Exception e) {
            // Only this level becomes null. A parent stores the null in its array and keeps
            // reading.
            result = null;
        }
        return result;
    }

    // Replaces each "%s" followed by a digit N with args[N]
    public static String formatText(String text, String[] args) {
        int pos = 0;
        String result = "";
        // 37 is '%' and 48 is '0'.
        if (text.indexOf(37) < 0) {
            result = text;
        } else {
            int copyFrom = 0;
            do {
                pos = text.indexOf(37, pos);
                if (pos >= 0 && pos != text.length() - 1) {
                    if (text.charAt(pos + 1) == 's') {
                        int argIndex;
                        if (pos + 2 < text.length()) {
                            argIndex = text.charAt(pos + 2) - 48;
                        } else {
                            argIndex = -1;
                        }
                        // "%s1 of %s0" with args "3", "5" gives "5 of 3". A "%s" not followed by a
                        // digit is copied unchanged. args needs an entry for every digit used.
                        if (argIndex >= 0 && argIndex <= 9) {
                            String prefix = new StringBuffer().append(result).append(text.substring(copyFrom, pos)).toString();
                            result = new StringBuffer().append(prefix).append(args[argIndex]).toString();
                            copyFrom = pos + 3;
                            pos = copyFrom;
                        } else {
                            pos++;
                        }
                    } else {
                        pos++;
                    }
                } else {
                    result = new StringBuffer().append(result).append(text.substring(copyFrom)).toString();
                    pos = -1;
                }
            } while (pos >= 0);
        }
        return result;
    }

    private static void drawGradientBar(int x, int y, int w, int h, int startColor, int endColor, int fillPct, int borderColor) {
        int startR = startColor >> 16 & 255;
        int startG = startColor >> 8 & 255;
        int startBlue = startColor & 255;
        int endR = (endColor >> 16 & 255) - startR;
        int endG = (endColor >> 8 & 255) - startG;
        int endB = (endColor & 255) - startBlue;
        // parts is the column after the last one drawn, so w - 1 columns are drawn. width is the
        // divisor for the color step and is kept at least 1.
        int parts = w + x - 1;
        int bWidth = h + y - 1;
        int width = parts - x;
        if (width == 0) width = 1;
        int fadeStep = 0;
        // One vertical line per column, the last columns shortened to round the right edge
        for (; x < parts; x++) {
            // Column k gets start + (end - start) * k / width. With w 101, column 50 is halfway
            // and the last column reaches 99/100, not the end color.
            graphics.setColor(endR * fadeStep / width + startR, endG * fadeStep / width + startG, endB * fadeStep / width + startBlue);
            if (parts - x < h) {
                bWidth--;
            }
            graphics.drawLine(x, y, x, bWidth);
            fadeStep++;
        }
    }

    private static void pushDrawCommand(int command, int x, int y, int arg, int low1, int high1, int low2, int high2, int low3, int high3, boolean atFront) {
        // The queue holds at most 50 commands, and further ones are dropped.
        if (buttonCount < 50) {
            // Each command takes 7 ints; inserting at the front shifts the queued ones back
            if (atFront) {
                // System.arraycopy handles the overlapping move. The array needs room for 50 * 7 =
                // 350 ints.
                System.arraycopy(buttonData, 0, buttonData, 7, buttonCount * 7);
            }
            int pos = (atFront ? 0 : buttonCount) * 7;
            buttonData[pos++] = command;
            buttonData[pos++] = x;
            buttonData[pos++] = y;
            buttonData[pos++] = arg;
            // low keeps its lowest 8 bits and high takes the bits above. Low 0x34 and high 0x12
            // pack as 0x1234.
            buttonData[pos++] = low1 & 0xff | high1 << 8;
            buttonData[pos++] = low2 & 0xff | high2 << 8;
            buttonData[pos] = low3 & 0xff | high3 << 8;
            buttonCount++;
        }
    }

    private static void drawText(int font, int palette, String text, int x, int y, int anchor) {
        sprites[font].setPalette(palette);
        sprites[font].drawString(graphics, text, x, y, anchor);
    }

    static void requestSound(int channel, int sound, boolean loop, int unused) {
        // Sounds in the filter never loop. Nothing plays unless soundMode is 1 and sound is not
        // negative.
        boolean looping = isInFilter(sound) ? false : loop;
        if (soundMode == 1) {
            if (isInFilter(sound)) {
                looping = false;
            }
            if (soundMode == 1 && sound >= 0) {
                playSound(channel, sound, looping, soundPriorities[sound]);
            }
        }
    }
    // ---- from Game.4 ----
    /**
     * All state is static, so every instance shares one screen, particle pool and text scroller.
     */
    private static int[] clipOfsA; // One 800x8 band of fade pixels
    public static int cachedFrame;
    private static int transitionType;
    private static int transitionTimer;
    private static int idleFrames; // Horizontal offset of scrolling text
    private static Hashtable primaryMap;
    private static byte[] buffer;
    private static boolean marqueeText;
    private static boolean clipWideText;
    private static boolean cursorMoved; // Direction of the scrolling text
    private static short[][] emitterTemplates;
    private static short[][] emitterSpawnTemplates;
    private static boolean levelFlag;
    private static boolean scrollWrappedText;
    private static int storedPos; // Vertical scroll position of wrapped text, 8.8 fixed point
    private static int heightLimit; // Height of the wrapped text
    private static int animFrame;
    private static RecordStore reader;
    private static int screenWidth2 = 800;
    private static byte musicTrack;
    public static int activeZoneId = -1;
    public static boolean animating;
    public static int[] attributes;
    public static int flashFade;
    private static int[] pos;
    private static int fadeState;
    public static int cameraX3;
    public static int cameraY2;
    private static int flashTimer;
    private static int shakeTime;
    private static Animator[] actorArray;
    private static boolean hasBonus;
    private static int headerHeight;
    private static int headerTop;
    public static int frameCounter;
    private static int activeParticles;
    public static int[] stateFlags;

    private static void drawSprite(int spriteID, int frame, short[] frameData, int x, int y)
    {
        // A null frameData is looked up from the frame table. With a negative spriteID or frame
        // nothing is looked up, and the call returns below.
        if (frameData == null && spriteID >= 0 && frame >= 0)
        {
            frameData = frameGrid[spriteID][frame];
        }

        // Only records tagged 205 with a nonzero field 10 are drawn.
        if (frameData == null || frameData[0] != 205 || frameData[10] == 0)  /* Exit early if nothing to draw */
        {
            return;
        }

        short spriteIndex = frameData[5];
        short frameIndex = frameData[6];
        short animIndex = frameData[7];
        short actorIndex = frameData[17];
        short depth = frameData[14];
        short parallaxX = frameData[15];
        short parallaxY = frameData[16];

        // Sprite ids sit 4 below their slot in sprites, the same offset createSprite uses.
        Sprite sprite = sprites[spriteIndex + 4];
        if (sprite == null)
        {
            return;
        }

        // Shift the position by a depth dependent amount while a transition runs
        if (transitionType == 1)
        {
            // In transition type 1 the parallax value replaces x outright instead of shifting it,
            // and y is left as given.
            x = parallaxX;
        } else if (transitionType == 0 || transitionType == 2 || transitionTimer == 0) {
            // The easing below works on nx / 20 (shift). With shift 5, the sum 1..20 is 210 and
            // the sum 5..20 is 200, so the frame moves 10/210 of parallaxX plus a fixed -5%
            // offset. A shift of 1 or less adds none of parallaxX, and 21 or more adds all of it.
            int nx = 400 - transitionTimer - depth;
            int nx2 = -(parallaxX * 5) / 100;
            int ny = -(parallaxY * 5) / 100;
            int shift = (nx * 50) / 1000;

            if (shift >= 0) {
                int max = 0;
                int max2 = 0;
                for (int j = 1; j <= 20; j++) {
                    max2 += j;
                    if (j >= shift) {
                        max += j;
                    }
                }
                x += ((max2 - max) * parallaxX) / max2 + nx2;
                y += ((max2 - max) * parallaxY) / max2 + ny;
            } else {
                // A negative shift eases only the -5% offset, over the sum 1..5 (15). Shift -3
                // keeps 12/15 of it, and -6 or below drops it entirely.
                int max = 0;
                int max2 = 0;
                for (int j = 1; j <= 5; j++) {
                    max2 += j;
                    if (j >= -shift) {
                        max += j;
                    }
                }
                x += (nx2 * max / max2);
                y += (ny * max / max2);
            }
        }

        // The palette is saved after every early return, so the restore at the end always undoes
        // field 8.
        int lastPalette = sprite.getPalette();
        if (frameData[9] == 1) {
            sprite.setPalette(frameData[8]);
        }

        // Layer animators are advanced by frameDelta here, while animators in actorArray are only
        // painted.
        if (spriteID >= 0 && frame >= 0 && layerSprites[spriteID][frame] != null) {
            if (animIndex < 0)
            {
                if (frameIndex >= 0) {
                    sprite.paintFrame(graphics, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                }
            } else
            {
                Animator animator = layerSprites[spriteID][frame];
                animator.setPosition(x + frameData[2], frameData[3] + y);
                animator.update(frameDelta);
                animator.paint();
            }
        } else if (actorIndex >= 0 && actorArray[actorIndex].getAnimation() >= 0) {
            Animator animator = actorArray[actorIndex];
            animator.setPosition(frameData[2] + x, frameData[3] + y);
            animator.paint();
        } else if (frameIndex >= 0) {
            // In mode 19, frame 375 stays hidden until stateFlags[3] is nonzero. In mode 14, frame
            // 377 stays hidden until levelFlag is set.
            if (gameMode == 19)
            {
                if (stateFlags[3] == 0)
                {
                    if (frameIndex != 375) {
                        sprite.paintFrame(graphics, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                    }
                } else {
                    sprite.paintFrame(graphics, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                }
            } else if (gameMode == 14)
            {
                if (!levelFlag)
                {
                    if (frameIndex != 377) {
                        sprite.paintFrame(graphics, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                    }
                } else {
                    sprite.paintFrame(graphics, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                }
            } else {
                sprite.paintFrame(graphics, frameIndex, frameData[2] + x, frameData[3] + y, 0);
            }
        }

        sprite.setPalette(lastPalette);        // change back to what we had before this call
    }

    public static void addShake(int amount, boolean flash) {
        // Shake time accumulates across calls, while the flash timer is reset to 17 rather than
        // extended.
        shakeTime += amount;
        if (flash) {
            flashTimer = 17;
        }
    }

    // Writes a big-endian int into the array
    private static void writeInt(int source, byte[] arrayB, int ofs) {
        // The signed shift does no harm because the byte cast keeps only the low 8 bits. The array
        // needs four bytes from ofs.
        arrayB[ofs] = (byte) (source >> 24);
        arrayB[ofs + 1] = (byte) (source >>> 16);
        arrayB[ofs + 2] = (byte) (source >>> 8);
        arrayB[ofs + 3] = (byte) (source);
    }

    private static void createSprite(int destination, short[] opts) {
        short id = opts[5];
        actorArray[destination] = new Animator(sprites[id + 4], 0, 0);
        if (opts[7] > -1) {
            actorArray[destination].setAnimation(opts[7], -1);
        }
    }

    private static void drawTextById(int offset, short[] opts, int offsetX, int offsetY) {
        if (offset >= 0) {
            drawStyledText(getString(offset), opts, offsetX, offsetY);
        }
    }

    private static void seedRandom(long seed) {
        if (random == null) {
            // An existing generator is reseeded rather than replaced, so the same seed always
            // gives the same sequence.
            random = new Random(seed);
        } else {
            random.setSeed(seed);
        }
    }

    private static void drawEntry(Graphics g, int entryindex) {
        int palette = emitters[entryindex][13];
        short[] spawnTemplate = emitterSpawnTemplates[emitters[entryindex][5]];
        short[] template = emitterTemplates[emitters[entryindex][5]];

        if (entryindex >= 0 && entryindex < emitters.length) {
            // Each emitter owns particle slots starting at entryindex * 5. Only the smaller of
            // template[8] and particlesPerEmitter is drawn.
            int baseIndex = entryindex * 5;
            int maxParticles = particlesPerEmitter > template[8] ? template[8] : particlesPerEmitter;
            for (int i = baseIndex; i < baseIndex + maxParticles; i++) {
                int[] particle = particles[i];
                // A particle is drawn only while field 6 is positive.
                if (particle[6] > 0) {
                    int index = spawnTemplate[0];
                    Animator particleSprite = particleAnimators[index][particle[7]];
                    // Positions are 8.8 fixed point, and adding 0x80 rounds to the nearest pixel,
                    // so 0x1280 (18.5) lands on 19.
                    int px = ((particle[0] + 0x80) >> 8) - Animator.getLayerX(1);
                    int py = ((particle[1] + 0x80) >> 8) - Animator.getLayerY(1);

                    particleSprite.getSprite().setPalette(palette);
                    particleSprite.setPosition(px, py);
                    // Field 6 divided by field 9 picks the frame, so field 9 must not be zero.
                    particleSprite.setFrame(particle[6] / particle[9]);
                    particleSprite.paint();
                    // This counter is not reset here; it grows by one for each particle drawn.
                    activeParticles++;
                }
            }
        }
    }

    private static void setColorRgb(Graphics g, int r, int red, int blue) {
        // Each component must be in 0..255, or it spills into the neighbouring channel.
        g.setColor(r << 16 | red << 8 | blue);
    }

    static final void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    static void drawBorderBox(Graphics g, int x0, int y0, int width, int height, int argb) {

        // The unsigned shift keeps alpha in 0..255 even when the top bit of argb is set.
        int a = argb >>> 24;
        int rgb = argb & 0x00FFFFFF;
        // The top edge starts one pixel right of the corner the left edge already covers.
        drawGradientLine(g, (x0) + 1, (y0), ((x0) + width), (y0), rgb, a, a);
        drawGradientLine(g, x0, y0, x0, (y0 + height), rgb, a, a);
        drawGradientLine(g, x0 + width, y0 + height, x0 + width, y0, rgb, a, a);
        drawGradientLine(g, (x0 + width) + 1, (y0 + height), x0, y0 + height, rgb, a, a);
    }

    static final void drawRect(Graphics g, int x, int y, int rectwidth, int rectheight, int arcWidth, int arcHeight) {
        g.drawRoundRect(x, y, rectwidth, rectheight, arcWidth, arcHeight);
    }

    /**
     * Fills a rectangle with a gradient from color r0 to color rG.
     * r selects the direction: 4 right to left, 8 left to right, 16 bottom to top, 32 top to bottom.
     */
    public static void drawGradient(Graphics g, int x, int y, int w, int h, int r0, int rG, int r) {

        int R0 = r0 >> 16 & 0xFF;
        int G0 = r0 >> 8 & 0xFF;
        int B0 = r0 & 0xFF;
        // id, red and blue hold the signed red, green and blue differences between the two
        // colours.
        int id = (rG >> 16 & 0xFF) - R0;
        int red = (rG >> 8 & 0xFF) - G0;
        int blue = (rG & 0xFF) - B0;
        // Colours step in 16.16 fixed point over len = w - 1 (or h - 1) steps, so the last line
        // reaches rG less rounding. Example: red 0 to 255 across w = 256 gives len 255 and a step
        // of 0x10000, one level per column. The size along the gradient must be at least 2, since
        // len 0 divides by zero. A direction other than 4, 8, 16 or 32 draws nothing.
        int right = w + x - 1;
        int bottom = h + y - 1;
        int R = R0 << 16;
        int G = G0 << 16;
        int B = B0 << 16;
        if (r == 4) {
            int len = right - x;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = right; i >= x; i--) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, i, y, i, bottom);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        } else if (r == 8) {
            int len = right - x;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = x; i <= right; i++) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, i, y, i, bottom);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        } else if (r == 16) {
            int len = bottom - y;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = bottom; i >= y; i--) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, x, i, right, i);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        } else if (r == 32) {
            int len = bottom - y;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = y; i <= bottom; i++) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, x, i, right, i);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        }
    }

    static final void drawImage(Graphics g, RenderTable image, int x, int y, int i) {
        try {
            // 20 is the top (16) and left (4) anchor flags combined, as drawLabel builds them. A
            // drawing exception is swallowed so the rest of the frame still draws.
            g.drawImage(image, x, y, 20);
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    public static void drawFade(Graphics g, boolean stop, boolean reversed) {
        // Alpha is read before the counter steps, so the first call uses the full starting value,
        // and cameraY2 must not be zero. Example: cameraX3 5 of cameraY2 20 gives 63, or 191
        // reversed.
        int alpha = (reversed ? cameraY2 - cameraX3 : cameraX3) * 255 / cameraY2;

        cameraX3 -= 1;
        // With stop the counter holds at 0, so the last alpha repeats and the transition stays.
        // Without stop, transitionType becomes -1 (done) on the call that reaches 0.
        if (stop && cameraX3 < 0)
        {
            cameraX3 = 0;
        }

        int fillColor = alpha << 24;

        if (clipOfsA == null) {
            clipOfsA = new int[6400];
        }

        // The band is refilled on every call because alpha changes each frame; the colour is black
        // at that alpha.
        for (int i = 0; i < 6400; i++) {
            clipOfsA[i] = fillColor;
        }

        // Cover the screen in bands of 8 rows
        for (int i = 0; i < 480; i += 8) {
            if (Actor.paused) {
                g.drawRGB(clipOfsA, 0, 800, 0, i, 800, 8, true);
            }
        }

        if (cameraX3 == 0 && !stop) {
            transitionType = -1;
        }
    }

    static void paintPanel(Graphics g, int[] arrayE) {
        int index = arrayE[0];
        if (arrayE[0] > -1 && emitters[index][13] != 3) {
            drawEntry(g, arrayE[0]);
        }
    }

    static final void drawImageArrayDefault(Graphics g, int[] argb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
        drawImageArray(g, argb, offset, scanLength, x, y, width, height, alpha, true, 0);
    }

    static final void drawImageArray(Graphics g, int[] argb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha, boolean scale, int transform) {
        drawImageArrayFull(g, argb, offset, scanLength, x, y, width, height, alpha, scale, transform, -1, true);
    }

    static final void drawImageArrayFull(Graphics g, int[] argb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha, boolean scale,
            int transform, int newW, boolean newH) {
        int drawScan;
        int drawWidth;
        int drawHeight;
        int[] rgb;
        if (transform != 0) {
            // Transform bit 4 swaps the drawn width and height.
            if ((transform & 4) != 0) {
                // Rotated: width and height swap
                drawScan = height;
                drawWidth = height;
                drawHeight = width;
                rgb = Sprite.transformRgb(argb, height, scanLength, transform);
            } else {
                drawScan = scanLength;
                drawWidth = width;
                drawHeight = height;
                rgb = Sprite.transformRgb(argb, width, height, transform);
            }
        } else {
            drawScan = scanLength;
            drawWidth = width;
            drawHeight = height;
            rgb = argb;
        }
        g.drawRGB(rgb, offset, drawScan, x, y, drawWidth, drawHeight, alpha);
    }

    public static final void blitPixels(RenderTable ri, int argb[], int offset, int scanLength, int x, int y, int width, int height) {
        ri.getRGB(argb, offset, scanLength, x, y, width, height);
    }

    static final void playActorSound(Actor actor, int frame) {

        // This maps animation frames of particular actors to queued cues. Only types -5 and 21
        // check soundMode.
        switch (actor.type) {

            case -5:
                if ((frame == 30 || frame == 31) && actor.isOnScreen() && soundMode == 1) {
                    queueDraw(1, 18, false);
                }
                break;

            case 21:
                switch (actor.spriteIndex) {
                    case 11:
                        if ((frame == 4 || frame == 7 || frame == 8)) {
                            if (soundMode == 1) {

                                queueDraw(1, 21, false);
                            }
                        }
                        break;
                    case 16:
                        if (frame == 1)
                        {
                            if (soundMode == 1) {
                                queueDraw(1, 22, false);
                            }
                        } else if (frame == 2) {
                            if (soundMode == 1) {
                                queueDraw(1, 21, false);
                            }
                        }
                        break;

                    case 20:
                        if (frame == 1) {
                            if (actor.isOnScreen() && activeZoneId != 243)
                            {
                                try {
                                    // Any exception from the event query is ignored, and then no
                                    // cue is queued.
                                    if (Animator.getCurrentSound(1) != 3 || !Animator.isSoundPlaying(1)) {
                                        queueDraw(1, 18, false);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        break;
                }
                break;

            case 23:
                switch (actor.spriteIndex) {
                    case 17:

                        if (frame == 1)
                        {
                            queueDraw(1, 13, false);
                        } else if (frame == 2)
                        {
                            queueDraw(1, 14, false);
                        }
                        break;

                    case 15:
                        if (frame == 2) {
                            queueDraw(1, 22, false);
                        } else if (frame == 3) {
                            queueDraw(1, 21, false);
                        }
                        break;

                    case 26:
                        if (frame == 2 || frame == 4 || frame == 3) {
                            queueDraw(1, 17, false);
                        } else if (frame == 10 || frame == 16) {
                            queueDraw(1, 19, false);
                        } else if (frame == 19 || frame == 22) {
                            queueDraw(1, 21, false);
                        } else if(frame == 9 || frame == 15) {
                            queueDraw(1, 13, false);
                        }
                        break;
                }
                break;

            case 43:
                if (actor.spriteIndex == 5) {
                    if (frame == 12 || frame == 17 || frame == 10 || frame == 15) {
                        queueDraw(1, 12, false);

                    } else if (frame == 31 || frame == 34)
                    {
                        queueDraw(1, 11, false);
                    }
                }
                if (actor.spriteIndex == 10 && frame == 4) {
                    queueDraw(1, 11, false);
                }
                if (actor.spriteIndex == 1) {
                    if (frame == 13 || frame == 24 || frame == 88 || frame == 92 || frame == 109 || frame == 12 || frame == 117)
                    {
                        queueDraw(1, 9, false);
                    } else if (frame == 29) {
                        queueDraw(1, 24, false);
                    } else if (frame == 36)
                    {
                        playSound(1, 24, false, 16);
                    }
                }
                break;

            case 44: {

                new StringBuffer().append("hero animation change to :")
                    .append(frame);
                onHeroAnimation(frame);
                break;
            }
            
            // Sprite 1 uses the same frame table as in type 43.
            case 45:
                if (actor.spriteIndex == 1) {
                    if (frame == 13 || frame == 24 || frame == 88 || frame == 92 || frame == 109 || frame == 12 || frame == 117)
                    {
                        queueDraw(1, 9, false);
                    } else if (frame == 29) {
                        queueDraw(1, 24, false);
                    } else if (frame == 36)
                    {
                        playSound(1, 24, false, 16);
                    }
                }
                break;

            case 46:
                if (actor.spriteIndex == 9) {
                    if (frame == 8 || frame == 9)
                    {
                        queueDraw(1, 35, false);
                    }
                }
                break;

            case 49:
                if (frame == 3)
                {
                    playSound(1, 10, false, 11);
                } else if (frame == 7 || frame == 8 || frame == 10 || frame == 19) {
                    playSound(1, 10, false, 8);

                }
                break;
        }
    }

    private static void drawTextAt(String str, int layer, int frame, int x, int y) {
        drawStyledText(str, frameGrid[layer][frame], 0, y);
    }

    private static void drawLabel(String str, int x, int y, int width, int height, int verticalAlign, int horizontalAlign, int drawFont, int cycle, boolean wrap) {
        int os;
        int drawAnchor;
        int drawY;

        // Font 1 draws with sprites[3], and any other value with sprites[2].
        if (drawFont == 1) {
            os = 3;
        } else {
            os = 2;
        }

        switch (verticalAlign) {
            case 0:
                drawAnchor = 16;
                drawY = y;
                break;
            case 1:
                drawAnchor = 2;
                drawY = (height >> 1) + y;
                break;
            case 2:
                drawAnchor = 32;
                drawY = y + height;
                break;
            default:
                drawY = 0;
                drawAnchor = 0;
                break;
        }

        // getLastStringWidth reports the string measured last, so this call must come before every
        // width check below.
        sprites[os].updateStringSize(str);
        // A width of 1 sizes the box to the text plus one pixel.
        if (width == 1) {
            width = Sprite.getLastStringWidth() + 1;
        }

        int drawX;
        if (clipWideText && Sprite.getLastStringWidth() > width && !wrap && horizontalAlign == 1) {
            // Text wider than its box is left aligned and clipped instead of centered
            drawX = x;
            drawAnchor |= 4;
        } else {
            switch (horizontalAlign) {
                case 0: {
                    drawX = x;
                    drawAnchor |= 4;
                    break;
                }
                case 1: {
                    drawX = (width >> 1) + x;
                    drawAnchor |= 1;
                    break;
                }
                case 2: {
                    drawX = x + width;
                    drawAnchor |= 8;
                    break;
                }
                default: {
                    drawX = 0;
                    break;
                }
            }
        }

        int lc = sprites[os].getPalette();
        if (cycle >= 0) {
            sprites[os].setPalette(cycle);
        }
        if (wrap) {
            if (scrollWrappedText) {
                heightLimit = 0;
                heightLimit = sprites[os].wrapText(str, width, 9999)[0] * (sprites[os].getLineHeight() + sprites[os].getLineSpacing()) - sprites[os].getLineSpacing();
                headerHeight = height;
                headerTop = y;
                if (heightLimit > height) {
                    // Text taller than its box scrolls vertically, drawn twice to wrap around
                    int scrollAnchor;
                    switch (horizontalAlign) {
                        case 0:
                            drawX = x;
                            scrollAnchor = 20;
                            break;
                        case 1:
                            drawX = x + (width >> 1);
                            scrollAnchor = 17;
                            break;
                        case 2:
                            drawX = x + width;
                            scrollAnchor = 24;
                            break;
                        default:
                            scrollAnchor = 16;
                            break;
                    }
                    graphics.setClip(0, y, screenWidth2, height);
                    short[] s = sprites[os].wrapText(str, width);
                    sprites[os].updateStringSize(str);
                    // The second copy sits one period (text height plus a 50 px gap) below the
                    // first, so the text appears to wrap round.
                    for (int i = 0; i < 2; i++) {
                        sprites[os].drawWrapped(graphics,
                                str, s,
                                drawX, ((storedPos + 128) >> 8) + y + (i * (heightLimit + 50)), 0, -1, scrollAnchor);
                    }
                    // storedPos is 8.8 fixed point. The default drift is 2 px up per frame, and
                    // the keys move it 8 px up or down.
                    if (isEnabled(2) || isEnabled(14)) {
                        storedPos -= 512 << 2;
                    } else if (isEnabled(1) || isEnabled(8)) {
                        storedPos += 512 << 2;
                    } else {
                        storedPos -= 512;
                    }
                    // Wrapping by one period keeps storedPos between -(heightLimit + 50) and 50
                    // px. With heightLimit 200 the period is 250 px, or 64000 units.
                    if (storedPos < -(((heightLimit + 50) << 8))) {
                        storedPos += (heightLimit + 50) << 8;
                    }
                    if (storedPos > (50 << 8)) {
                        storedPos -= (heightLimit + 50) << 8;
                    }

                    // The clip is reset to the full screen, not to whatever it was before.
                    graphics.setClip(0, 0, screenWidth2, screenHeight);

                } else {
                    short[] s = sprites[os].wrapText(str, width);
                    sprites[os].updateStringSize(str);
                    sprites[os].drawWrapped(graphics, str, s, drawX, drawY, 0, -1, drawAnchor);
                }
            } else {
                short[] s = sprites[os].wrapText(str, width);
                sprites[os].updateStringSize(str);
                sprites[os].drawWrapped(graphics, str, s, drawX, drawY, 0, -1, drawAnchor);
            }
        } else if (marqueeText && Sprite.getLastStringWidth() > width) {
            // Text wider than its box scrolls back and forth
            clipScreen(x, 0, width, 480);
            sprites[os].drawString(graphics, str, drawX + idleFrames, drawY, drawAnchor);
            // Leftward moves are 1 px and rightward moves 2 px. Direction flips to rightward when
            // the text's right end comes within 2 px of the box edge, and flips back once the
            // offset passes 2.
            if (cursorMoved) {
                idleFrames--;
            } else {
                idleFrames += 2;
            }
            if (idleFrames < -Sprite.getLastStringWidth() + width - 2) {
                cursorMoved = false;
            } else if (idleFrames > 2) {
                cursorMoved = true;
            }
            clipScreen(0, 0, 800, 480);
        } else if (str == null) {
            graphics.setColor(0x00FF0000);
            drawRect(graphics, drawX, drawY, width, height);
        } else {
            if (clipWideText && Sprite.getLastStringWidth() > width) {
                clipScreen(x, 0, width, 480);
            }

            sprites[os].drawString(graphics, str, drawX, drawY, drawAnchor);
            if (clipWideText && Sprite.getLastStringWidth() > width) {
                clipScreen(0, 0, 800, 480);
            }
        }
        // The font palette is restored whichever branch ran.
        sprites[os].setPalette(lc);
    }

    private static void saveData(String file, byte[] data, int version, int size) {
        try {
            openStore(file);

            // An existing record 1 is overwritten, so the store keeps a single record. Storage
            // errors are ignored, and the store is always closed.
            if (reader.getNumRecords() > 0) {
                reader.setRecord(1, data, 0, size);
            } else {
                reader.addRecord(data, 0, size);
            }
        } catch (BaseConfig re) {
        }
        closeHandler();
    }

    private static void drawStyledText(String str, short[] frameData, int offsetX, int offsetY) {
        // Only records tagged 204 are drawn as text.
        if (frameData == null || frameData[0] != 204) {
            return;
        }
        short attributeDirection = frameData[13];
        short x_max = frameData[14];
        short y_max = frameData[15];

        // This uses the same transition easing as drawSprite, applying a share of fields 14 and 15
        // chosen by distance / 20.
        if (transitionType == 0 || transitionType == 2 || transitionTimer == 0) {
            int distance = 400 - transitionTimer - attributeDirection;
            int shiftX = (-(x_max * 5)) / 100;
            int shiftY = (-(y_max * 5)) / 100;
            int x = (distance * 50) / (1000);

            if (x >= 0) {
                int total = 0;
                int shiftTotal = 0;
                for (int i = 1; i <= 20; i++) {
                    total += i;
                    if (i >= x) {
                        shiftTotal += i;
                    }
                }
                offsetX += (((total - shiftTotal) * x_max) / total) + shiftX;
                offsetY += (((total - shiftTotal) * y_max) / total) + shiftY;
            } else {
                int total = 0;
                int shiftTotal = 0;
                for (int i = 1; i <= 5; i++) {
                    total += i;
                    if (i >= (-x)) {
                        shiftTotal += i;
                    }
                }
                offsetX += (shiftX * shiftTotal) / total;
                offsetY += (shiftY * shiftTotal) / total;
            }
        }

        // The label box is inset 10 px from the left and made 40 px narrower than the record. A
        // negative palette field becomes 0, and field 12 equal to 1 turns on wrapping.
        drawLabel(str, frameData[2] + offsetX + 10, frameData[3] + offsetY, frameData[5] - 40, frameData[6],
                frameData[11], frameData[10], frameData[8], (frameData[9] < 0 ? 0 : (int) frameData[9]), frameData[12] == 1);

        if (hasBonus && musicTrack == 0) {
            // The bonus animation is drawn at the record's right edge, 15 px down, cycling with
            // animFrame.
            int frame = animFrame % sprites[5].getFrameCount(132);
            sprites[5].paintAnimFrame(graphics, 132, frame, frameData[2] + offsetX + frameData[5], frameData[3] + offsetY + 15, 0);
        }
    }

    private static void putValue(boolean add, int key, int value) {
        Integer k = new Integer(key);
        Hashtable h = primaryMap;
        // Any earlier value for the key is replaced.
        if ((Integer) h.get(k) != null) {
            h.remove(k);

        }
        h.put(k, new Integer(value));
    }

    private static void drawFrame(short[] frameData, int x, int y) {
        drawSprite(-1, -1, frameData, 0, y);
    }
    
    private static final boolean resolveFlag(boolean fallback, int value) {
        // 1 forces false, 2 forces true, and any other value keeps fallback.
        return (value == 1) ? false : (value == 2) ? true : fallback;
    }

    static final int[] captureRegion(Graphics g, RenderTable image,
            int x, int y, int width, int height, int transform, boolean alpha, boolean scale) {
        int[] rgb = Sprite.getRgbBuffer(null);
        // Rows of width pixels are read from the image's top left before the transform is applied.
        blitPixels(image, rgb, 0, width, 0, 0, width, height);
        return applyEffects(g, rgb, x, y, width, height, transform, alpha, scale);
    }
    // ---- from Game.5 ----
    static boolean alphaApplied;
    private static boolean pauseHandled;
    public static int subMode;
    private static boolean selectionPending;
    public static TouchTarget currentScreen;
    private static TouchTarget previousScreen;
    static int subState;
    public static int selectedLevel;
    public static int lastState;
    static int srcWidth;
    static int srcHeight;
    private static int stateMode;
    private static boolean dialogOpen;
    public static int animState;
    private static int transitionState;
    private static int hudCounter;
    private static byte[] resourceData;
    public static int cinematicId;
    public static boolean pauseRequested;
    private static int effectFlags = 0;
    public static int soundSetting;
    public static int screenMode;
    private static int resumeStep;
    static boolean eventActive;
    private static int[] menuButtons = {254, 255, 256};
    static final int DEFAULT_OFFSET = 0;
    static final int DEFAULT_SPACING = 0;
    static final int DEFAULT_MARGIN = 0;
    private static short[][][] layoutData;
    private static boolean[] itemUnlocked;
    private static int[][] touchSlots = new int[TouchTarget.maxPointers][1];
    private static boolean[] itemVisible;
    private static boolean showHint;
    public static boolean[] flags24 = new boolean[24];
    private static boolean confirmPressed;
    private static boolean backPressed;
    static int scrollOffset;
    private static boolean restartPending;
    private static int[][] soundTable = new int[0][];
    private static int[] soundIdsPrimary;
    private static int[] soundIdsAltA;
    private static int[] soundIdsAltB;
    private static boolean stopPending;
    private static boolean musicResumePending;

    // Applies the active pixel effects to an ARGB image. The scaled effect draws the image itself and returns null.
    static final int[] applyEffects(Graphics graphics, int[] pixels, int x, int y, int width, int height, int transform, boolean processAlpha, boolean useAlpha) {
        // These statics report to the caller whether alpha is in play and what the final
        // dimensions are. Most effects below set alphaApplied to true.
        Game.alphaApplied = processAlpha;
        Game.srcWidth = width;
        Game.srcHeight = height;
        int[] source;
        if ((effectFlags & 0x5600) != 0) {
            // Transform bit 4 swaps the axes, so width and height are exchanged before the pixels
            // are transformed. The later loops index with the swapped width.
            if ((transform & 4) != 0) {
                Game.srcWidth = height;
                Game.srcHeight = width;
                width = Game.srcWidth;
                height = Game.srcHeight;
            }
            source = Sprite.transformRgb(pixels, width, height, transform);
        } else {
            source = pixels;
        }
        int[] buffer = Sprite.allocBuffer(source, width, height);
        int[] result;
        if ((effectFlags & 0x2000) != 0) {
            boolean sourceAlpha = resolveFlag(useAlpha, tileTable[13][0]);
            int scaleX = getHudWidth();
            int scaleY = getHudHeight();
            int alpha = tileTable[13][2];
            // Without bit 4, the mirror bit moves into flip and is applied while sampling. Only
            // the remaining bits go through Image.transform. With bit 4 the whole transform is
            // applied and flip stays 0.
            int transformNoFlip = transform & ~1;
            int flip;
            if ((transform & 4) != 0) {
                flip = 0;
            } else {
                flip = transform;
                transform = transformNoFlip;
            }
            if (transform != 0) {
                if ((transform & 4) != 0) {
                    Game.srcWidth = height;
                    Game.srcHeight = width;
                    width = Game.srcWidth;
                    height = Game.srcHeight;
                }
                int[] transformed;
                source = transformed = Sprite.transformRgb(source, width, height, transform);
                buffer = Sprite.allocBuffer(transformed, width, height);
            }
            // This rounds the scaled size up whenever the product leaves a remainder. A width of
            // 33 at 50 percent gives 1650 / 100 = 16 plus 1, so 17.
            int scaledWidthFloor = width * scaleX / 100;
            int scaledWidth = (scaleX * width % 100 != 0 ? 1 : 0) + scaledWidthFloor;
            int scaledHeightFloor = height * scaleY / 100;
            int scaledHeight = (scaleY * height % 100 != 0 ? 1 : 0) + scaledHeightFloor;
            if (scaledWidth > 0 && scaledHeight > 0) {
                // 8.8 fixed-point source steps per destination pixel
                int stepX = (width << 8) / scaledWidth;
                int stepY = (height << 8) / scaledHeight;
                int clipWidth = Sprite.screenWidth;
                int clipHeight = Sprite.screenHeight;
                clip: {
                    int skipX;
                    int drawWidth;
                    if (x < 0) {
                        drawWidth = scaledWidth + x;
                        if (drawWidth <= 0) {
                            break clip;
                        }
                        skipX = -x;
                        x = 0;
                    } else {
                        drawWidth = scaledWidth;
                        skipX = 0;
                    }
                    int skipY;
                    if (y < 0) {
                        // Clipping at the top shortens scaledHeight itself. skipY then offsets the
                        // first source row sampled.
                        scaledHeight += y;
                        if (scaledHeight <= 0) {
                            break clip;
                        }
                        skipY = -y;
                        y = 0;
                    } else {
                        skipY = 0;
                    }
                    int endX;
                    if (x + drawWidth > clipWidth) {
                        drawWidth = clipWidth - x;
                        if (drawWidth <= 0) {
                            break clip;
                        }
                        // When the right edge is clipped, only columns skipX up to skipX +
                        // drawWidth are produced. Otherwise all columns up to scaledWidth are
                        // produced.
                        endX = skipX + drawWidth;
                    } else {
                        endX = scaledWidth;
                    }
                    // The assignment inside the condition clips the row count to the screen
                    // bottom. Nothing is drawn once no rows remain.
                    if (y + scaledHeight <= clipHeight || (scaledHeight = clipHeight - y) > 0) {
                        // the buffer is drawn in chunks of as many rows as it can hold
                        int rowsPerChunk = buffer.length / drawWidth;
                        if (rowsPerChunk > 0) {
                            // With a negative alpha the buffer is filled backwards from the bottom
                            // chunk upwards. The first chunk drawn is the remainder, so every
                            // later chunk is full. For example, 10 rows with 4 rows per chunk are
                            // drawn as 2, then 4, then 4.
                            if (alpha < 0) {
                                int chunkSize = rowsPerChunk * drawWidth;
                                int srcX;
                                // Because the buffer is written back to front, a positive step
                                // mirrors the row and a negative step keeps it upright. The mirror
                                // uses bit 1 of flip.
                                if ((flip & 1) != 0) {
                                    srcX = (scaledWidth - endX) * stepX;
                                } else {
                                    srcX = (endX - 1) * stepX;
                                    stepX = -stepX;
                                }
                                int chunkRows = scaledHeight - scaledHeight / rowsPerChunk * rowsPerChunk;
                                if (chunkRows == 0) {
                                    chunkRows = rowsPerChunk;
                                }
                                int pos = chunkRows * drawWidth;
                                int chunkY = y + scaledHeight - chunkRows;
                                int rowsLeft = chunkRows;
                                int srcY = (skipY + scaledHeight) * stepY;
                                while (true) {
                                    scaledHeight--;
                                    if (scaledHeight < 0) {
                                        break;
                                    }
                                    srcY -= stepY;
                                    int srcPos = ((srcY >> 8) * width << 8) + srcX;
                                    int col = endX;
                                    while (true) {
                                        col--;
                                        if (col < skipX) {
                                            break;
                                        }
                                        pos--;
                                        buffer[pos] = source[srcPos >> 8];
                                        srcPos += stepX;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawPixels(graphics, buffer, 0, drawWidth, x, chunkY, drawWidth, chunkRows, processAlpha);
                                        chunkY -= rowsPerChunk;
                                        chunkRows = rowsPerChunk;
                                        pos = chunkSize;
                                        rowsLeft = rowsPerChunk;
                                    }
                                }
                            } else {
                                int startX;
                                if ((flip & 1) != 0) {
                                    startX = (scaledWidth - skipX - 1) * stepX;
                                    stepX = -stepX;
                                } else {
                                    startX = skipX * stepX;
                                }
                                int rowsLeft;
                                if (!sourceAlpha && !processAlpha) {
                                    int alphaBits = (alpha & 0xff) << 24;
                                    int pos = 0;
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerChunk;
                                    for (int row = 0; row < scaledHeight; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int col = 0;
                                        int srcX = startX;
                                        while (col < drawWidth) {
                                            buffer[pos] = source[(srcX >> 8) + rowStart] & 0xffffff | alphaBits;
                                            col++;
                                            srcX += stepX;
                                            pos++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawPixels(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk, true);
                                            y += rowsPerChunk;
                                            pos = 0;
                                            rowsLeft = rowsPerChunk;
                                        }
                                        srcY += stepY;
                                    }
                                } else if (!sourceAlpha && processAlpha) {
                                    int alphaBits = (alpha & 0xff) << 24;
                                    int pos = 0;
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerChunk;
                                    for (int row = 0; row < scaledHeight; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int col = 0;
                                        int srcX = startX;
                                        while (col < drawWidth) {
                                            int rgb = source[(srcX >> 8) + rowStart] & 0xffffff;
                                            // magenta marks transparent pixels
                                            if (rgb != 16711935) {
                                                buffer[pos] = rgb | alphaBits;
                                                pos++;
                                            } else {
                                                buffer[pos] = 0;
                                                pos++;
                                            }
                                            col++;
                                            srcX += stepX;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawPixels(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk, true);
                                            y += rowsPerChunk;
                                            pos = 0;
                                            rowsLeft = rowsPerChunk;
                                        }
                                        srcY += stepY;
                                    }
                                } else {
                                    int srcY = skipY * stepY;
                                    int pos = 0;
                                    rowsLeft = rowsPerChunk;
                                    for (int row = 0; row < scaledHeight; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int col = 0;
                                        int srcX = startX;
                                        while (col < drawWidth) {
                                            int index = (srcX >> 8) + rowStart;
                                            // The source alpha is scaled by the effect alpha. For
                                            // example, 255 * 128 >> 8 = 127.
                                            int pixelAlpha = ((source[index] >>> 24) * alpha >> 8 & 0xff & 0xff) << 24;
                                            buffer[pos] = source[index] & 0xffffff | pixelAlpha;
                                            col++;
                                            srcX += stepX;
                                            pos++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawPixels(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk, true);
                                            y += rowsPerChunk;
                                            pos = 0;
                                            rowsLeft = rowsPerChunk;
                                        }
                                        srcY += stepY;
                                    }
                                }
                                // Rows left over after the last full chunk are flushed here as a
                                // shorter chunk.
                                if (rowsLeft != rowsPerChunk) {
                                    drawPixels(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk - rowsLeft, true);
                                }
                            }
                        }
                    }
                }
                // The scaled effect has already drawn the pixels, so the caller receives null even
                // when clipping skipped drawing.
                result = null;
            } else {
                result = null;
            }
        } else if ((effectFlags & 0x1000) != 0) {
            boolean sourceAlpha = resolveFlag(useAlpha, tileTable[12][0]);
            result = applyAlpha(source, buffer, width * height, tileTable[12][1], processAlpha, sourceAlpha);
        } else if ((effectFlags & 0x200) != 0) {
            boolean sourceAlpha = resolveFlag(useAlpha, tileTable[9][0]);
            result = applyGrayscale(source, buffer, width * height, tileTable[9][2], tileTable[9][1], processAlpha, sourceAlpha);
        } else {
            // The checks give precedence 0x2000, 0x1000, 0x200, 0x400, then 0x4000. The silhouette
            // runs only when none of 0x20, 0x40, 0x80 or 0x100 is set. Otherwise the result is
            // null.
            result = (effectFlags & 0x400) != 0 ? applyShine(graphics, source, buffer, x, y, width, height, resolveFlag(useAlpha, tileTable[10][0]))
                    : (effectFlags & 0x20) == 0 && (effectFlags & 0x40) == 0 && (effectFlags & 0x80) == 0 && (effectFlags & 0x100) == 0
                    && (effectFlags & 0x4000) != 0 ? applySilhouette(source, buffer, width * height, tileTable[14][0]) : null;
        }
        return result;
    }

    // Draws the image, then builds a colored band overlay whose alpha fades out from the band's center.
    private static final int[] applyShine(Graphics graphics, int[] source, int[] buffer, int x, int y, int width, int height, boolean sourceAlpha) {
        int bandStart = tileTable[10][1];
        int bandWidth = tileTable[10][2];
        int color = tileTable[10][3] & 0xffffff;
        int shift = tileTable[10][5];
        int maxAlpha = (1 << shift) - 1;
        if (tileTable[10][4] != 0) {
            // A nonzero flag makes bandStart a center in screen space. It is moved into image
            // columns and shifted left by half the band.
            bandStart = bandStart - x - (bandWidth >> 1);
        }
        // The image is drawn here. The returned buffer holds only the band color with its alpha,
        // so it is an overlay for the same rectangle.
        drawPixels(graphics, source, 0, width, x, y, width, height, true);
        if (!sourceAlpha) {
            int pos = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int bandAlpha = 0;
                    // Band widths below 2 make this range empty, so the zero divisor bandWidth >>
                    // 1 is never reached. Fully transparent source pixels never get the band.
                    if (col > bandStart && col < bandStart + bandWidth && (source[pos] & ~0xffffff) != 0) {
                        // Alpha falls off from the band center: maxAlpha - ((distance << shift) -
                        // 1) / halfWidth. With shift 8 and a band width of 40, distance 0 gives
                        // 255, distance 10 gives 255 - 2559 / 20 = 128, and distance 19 gives 12.
                        bandAlpha = maxAlpha - (((col - ((bandWidth >> 1) + bandStart) < 0 ? -(col - ((bandWidth >> 1) + bandStart)) : col - ((bandWidth >> 1) + bandStart))
                                << shift) - 1) / (bandWidth >> 1);
                    }
                    buffer[pos] = (bandAlpha & 0xff) << 24 | color;
                    pos++;
                }
            }
        } else {
            int pos = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int bandAlpha = 0;
                    if (col > bandStart && col < bandStart + bandWidth && (source[pos] & ~0xffffff) != 0) {
                        bandAlpha = maxAlpha - ((col - ((bandWidth >> 1) + bandStart) < 0 ? -(col - ((bandWidth >> 1) + bandStart)) : col - ((bandWidth >> 1) + bandStart))
                                << shift) / (bandWidth >> 1);
                    }
                    buffer[pos] = (bandAlpha * (source[pos] >>> 24) >> 8 & 0xff) << 24 | color;
                    pos++;
                }
            }
        }
        alphaApplied = true;
        return buffer;
    }

    // Replaces every non-transparent pixel with the given color.
    private static final int[] applySilhouette(int[] source, int[] buffer, int count, int color) {
        while (count > 0) {
            count--;
            if ((source[count] & ~0xffffff) != 0) {
                buffer[count] = color;
                continue;
            }
            buffer[count] = source[count];
        }
        // alphaApplied is only set when the silhouette color is not fully opaque.
        if ((color & ~0xffffff) != -16777216) {
            alphaApplied = true;
        }
        return buffer;
    }

    // Derives gray from the red channel; with a negative alpha the green and blue channels are blended towards it.
    private static final int[] applyGrayscale(int[] source, int[] buffer, int count, int blend, int alpha, boolean processAlpha, boolean sourceAlpha) {
        if (alpha < 0) {
            if (blend <= 0) {
                // With blend 0 or less, green and blue become red, while alpha and red are kept.
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    int red = pixel >> 16 & 0xff & 0xff;
                    buffer[count] = pixel & ~0xffff | red << 8 | red;
                }
            } else {
                // A blend of 255 or more returns the source array itself, not the buffer.
                if (blend >= 255) {
                    return source;
                }
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    int red = pixel >> 16 & 0xff & 0xff;
                    buffer[count] = pixel & ~0xffff;
                    // Green and blue move toward red by blend / 256. With red 200, green 100 and
                    // blend 128, green becomes 200 + (-100 * 128 >> 8) = 150.
                    buffer[count] = ((((pixel >> 8 & 0xff & 0xff) - red) * blend >> 8) + red & 0xff) << 8 | buffer[count];
                    buffer[count] = (((pixel & 0xff) - red) * blend >> 8) + red & 0xff | buffer[count];
                }
            }
        } else {
            alphaApplied = true;
            if (sourceAlpha) {
                while (count != 0) {
                    count--;
                    int red = source[count] >> 16 & 0xff & 0xff;
                    buffer[count] = red | (((source[count] >>> 24) * alpha >> 8 & 0xff) << 24 | red << 16 | red << 8);
                }
            } else if (processAlpha) {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    // This test masks out green. Any pixel whose red and blue are both 0xFF
                    // becomes fully transparent.
                    if ((pixel & 0xff00ff) != 16711935) {
                        int red = pixel >> 16 & 0xff & 0xff;
                        buffer[count] = red | (red << 16 | alphaBits | red << 8);
                        continue;
                    }
                    buffer[count] = 0;
                }
            } else {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int red = source[count] >> 16 & 0xff & 0xff;
                    buffer[count] = red | (red << 16 | alphaBits | red << 8);
                }
            }
        }
        return buffer;
    }

    // Sets (or scales, with source alpha) the alpha of every pixel; the alpha is clamped to 0..255.
    private static final int[] applyAlpha(int[] source, int[] buffer, int count, int alpha, boolean processAlpha, boolean sourceAlpha) {
        // Out-of-range alpha is clamped. For example, 300 becomes 255 and -5 becomes 0.
        int clamped = 255;
        if (alpha < 0) {
            clamped = 0;
        } else if (alpha <= 255) {
            clamped = alpha;
        }
        int alphaByte = clamped & 0xff;
        if (sourceAlpha) {
            while (count > 0) {
                count--;
                int pixelAlpha = source[count] >>> 24;
                if (pixelAlpha != 0) {
                    // Pixels that were fully transparent stay 0, and the rest scale. For example,
                    // 255 * 255 >> 8 = 254, so fully opaque drops by one.
                    buffer[count] = (pixelAlpha * alphaByte >> 8 & 0xff) << 24 | source[count] & 0xffffff;
                    continue;
                }
                buffer[count] = 0;
            }
        } else if (processAlpha) {
            int alphaBits = alphaByte << 24;
            while (count > 0) {
                count--;
                // Fully transparent pixels stay transparent. Every other pixel takes the same
                // alpha.
                if ((source[count] & ~0xffffff) != 0) {
                    buffer[count] = source[count] & 0xffffff | alphaBits;
                    continue;
                }
                buffer[count] = 0;
            }
        } else {
            int alphaBits = alphaByte << 24;
            while (count > 0) {
                count--;
                buffer[count] = source[count] & 0xffffff | alphaBits;
            }
        }
        alphaApplied = true;
        return buffer;
    }

    // phase 0: init, 1: update, 2: paint
    private void handleGameScreen(int phase) {
        // Touch zones are registered on every phase, including paint, so they follow changes to
        // the mode and the modal state right away.
        buttonCount = 0;
        if (screenMode != 8) {
            pushDrawCommand(650, 5, 140, 105, 28, 0, 28, 0, 29, 0, false);
        }
        if (gameMode != 2 && gameMode != 3 && gameMode != 1 && gameMode != 5 && gameMode != 6 && !TouchTarget.modal) {
            for (int index = 0; index < 2; index++) {
                // This yields zones at y 170 and 400 with ids 1 and 7.
                pushDrawCommand(73, index % 2 * 230 + 170, 88, 151, 8, index * 6 + 1, 8, index * 6 + 1, 9, index * 6 + 1, false);
            }
            for (int index = 0; index < 2; index++) {
                // This yields zones at x -132 and 158 with ids 3 and 5. The two loops below give
                // ids 0, 2 and 6, 8.
                pushDrawCommand(index % 2 * 290 - 132, 321, 207, 81, 8, index * 2 + 3, 8, index * 2 + 3, 9, index * 2 + 3, false);
            }
            for (int index = 0; index < 2; index++) {
                pushDrawCommand(index % 2 * 290 - 132, 170, 207, 150, 8, index << 1, 8, index << 1, 9, index << 1, false);
            }
            for (int index = 0; index < 2; index++) {
                pushDrawCommand(index % 2 * 290 - 132, 402, 207, 150, 8, (index << 1) + 6, 8, (index << 1) + 6, 9, (index << 1) + 6, false);
            }
            pushDrawCommand(650, 375, 100, 100, 45, 0, 45, 0, 11, 0, false);
            pushDrawCommand(110, 60, 160, 40, 13, 0, 13, 0, 14, 0, false);
            // A full-screen zone is added after the specific zones.
            pushDrawCommand(0, 0, 800, 480, 9, 0, 9, 0, 9, 0, false);
        } else if (gameMode == 1) {
            pushDrawCommand(0, 0, 800, 480, 12, 0, 12, 0, 58, 0, false);
        }
        if (phase == 0) {
            // Entering from mode 5, or restarting from state 12, clears the active event.
            if (Game.stateMode == 5 || restartPending && lastState == 12) {
                eventActive = false;
                restartPending = false;
            }
            setSequenceState(-2, -1, false);
            animState = 6;
            int savedMode = Game.stateMode;
            resetInput();
            // All touch slots are marked free with -1.
            for (int index = 0; index < touchSlots.length; index++) {
                touchSlots[index][0] = -1;
            }
            hudCounter = 0;
            pauseHandled = false;
            previousScreen = currentScreen;
            if (showHint && (gameMode == 2 || gameMode == 1 && subMode == 2)) {
                setSequenceState(5, -2, false);
            }
            if (Game.stateMode == 5) {
                resumeStep = 1;
            }
            initialized = true;
        }
        if (phase == 1) {
            // restarts or stops sounds whose playback position does not match the expected values
            try {
                int length = soundTable.length;
                for (int index = 0; index < length; index++) {
                    // An entry is checked only while its own sound is current on its channel. Its
                    // position must equal one of the three values stored at the same index, or the
                    // sound is restarted.
                    if (Animator.getCurrentSound(soundTable[index][1]) == soundTable[index][0]) {
                        new StringBuffer().append("tableSoundDuration[i]").append(soundIdsPrimary[index]).append(" aa")
                                .append(Animator.getSoundDuration(soundTable[index][1]));
                        long position = Animator.getSoundDuration(soundTable[index][1]);
                        // Entry 21 with sound enabled is reloaded from "/3" before it is replayed,
                        // instead of just being stopped.
                        if (soundSetting != -1 && index == 21 && soundIdsPrimary[index] != position && soundIdsAltA[index] != position && soundIdsAltB[index] != position) {
                            releaseSound(soundTable[index][1]);
                            Animator.stopSound(0);
                            Animator.unloadSound(soundTable[index][0]);
                            Animator.loadSound("/3", soundTable[index][0], false);
                        } else {
                            if (soundIdsPrimary[index] == position || soundIdsAltA[index] == position || soundIdsAltB[index] == position) {
                                continue;
                            }
                            new StringBuffer().append("SOUND FAILED ").append(String.valueOf(soundTable[index][0]));
                            releaseSound(soundTable[index][1]);
                            Animator.stopSound(soundTable[index][1]);
                            // With sound off, sound 53 is stopped and not replayed.
                            if (soundSetting == -1 && soundTable[index][0] == 53) {
                                continue;
                            }
                        }
                        queueDraw(soundTable[index][1], soundTable[index][0], true);
                    }
                }
                if (Animator.isSoundPlaying(1)) {
                    int current = Animator.getCurrentSound(1);
                    // A sound effect still playing past position 5000 is stopped.
                    if (Animator.getSoundDuration(current) > 5000L) {
                        new StringBuffer().append("SOUND FAILED SFX ").append(String.valueOf(current));
                        releaseSound(current);
                        Animator.stopSound(1);
                    }
                }
            } catch (Exception e) {}
            // Music 53 on channel 0 is resumed once, only while sound is enabled and the channel
            // is idle.
            if (soundSetting != -1 && !Animator.isSoundPlaying(0) && musicResumePending) {
                queueDraw(0, 53, true);
                musicResumePending = false;
            }
            if (stopPending) {
                stopSounds();
                stopPending = false;
            }
            processInput();
            // Because && binds tighter than ||, command 29 pauses even in screenMode 8 or with a
            // dialog open. A pending pause request does not.
            if (lastAction == 29 || pauseRequested && !pauseHandled && screenMode != 8 && !dialogOpen) {
                pauseHandled = true;
                pauseRequested = false;
                Animator.queuePause(0);
                Animator.queuePause(1);
                musicResumePending = true;
                resetPointer(0, 0);
                clearKeys();
                clipMaxTable[3] = 0;
                setPendingIndex(10);
            }
            // The pause key pauses outside screenMode 8. The menu key pauses there only when
            // getLastKey() returns -1.
            if (getPressedKey() == Keys.pauseKey && screenMode != 8 || getPressedKey() == Keys.menuKey && getLastKey() == -1 && getLastKey() != Keys.menuKey && screenMode != 8) {
                pauseHandled = true;
                pauseRequested = false;
                Animator.queuePause(0);
                Animator.queuePause(1);
                musicResumePending = true;
                clearKeys();
                clipMaxTable[3] = 0;
                setPendingIndex(10);
            }
        }
        if (phase == 2) {
            drawFrame();
        }
    }

    private static boolean isScreenLocked() {
        return currentScreen.id == 35 || TouchTarget.modal;
    }

    // phase 0: init, 1: update, 2: paint
    private void handleLevelSelect(int phase) {
        if (phase == 0) {
            computeLevelBaseValue();
            pauseHandled = true;
            setSequenceState(2, -1, false);
            menuActive = true;
            setEntries(menuButtons);
            initGuiMenu(8, 16, 3, 17, 0, 2);
            resetScroll();
            menuState = 6;
            subState = 1;
            setMode3(1);
            buttonCount = 0;
            short[] layout = frameGrid[16][3];
            short count = layout[8];
            // At least one slot zone is always registered, even when the layout count is 0 or
            // negative.
            short slots = count < 1 ? (short) 1 : count;
            short slotWidth = layout[10];
            short slotHeight = layout[11];
            short spacing = layout[12];
            for (int index = 0; index < slots; index++) {
                // Slots are laid out left to right. With a slot width of 100 and spacing of 20
                // they start at buttonX + 0, 120, 240.
                pushDrawCommand(baseX + (slotWidth + spacing) * index, baseY, slotWidth, slotHeight, 26, index, 26, index, 1, index, true);
            }
        }
        if (phase == 1) {
            moveSelection();
            // Only the selected entry in 0..2 sets the soft keys. The confirm key appears only if
            // that entry's flag is set.
            for (int index = 0; index < 3; index++) {
                if (selectedIndex == index) {
                    if (flags24[cinematicId + index]) {
                        setSequenceState(2, 1, false);
                    } else {
                        setSequenceState(2, -1, false);
                    }
                }
            }
            int key = getPressedKey();
            // Confirmation comes from confirmPressed or keys 18, 5 or 11. Back comes from
            // backPressed or key 19.
            if (!confirmPressed && key != 18 && key != 5 && key != 11) {
                if (backPressed || key == 19) {
                    playCue();
                    menuState = 4;
                    energy2 = 10;
                }
            } else {
                // A confirm on an entry whose flag is clear still consumes the command and the
                // keys without starting anything.
                lastAction = 0;
                clearKeys();
                if (flags24[cinematicId + selectedIndex]) {
                    stopSounds();
                    clipMaxTable[8] = selectedIndex;
                    // selectedLevel is one-based. For example, cinematicId 3 with selectedIndex 0
                    // gives 4.
                    selectedLevel = cinematicId + selectedIndex + 1;
                    computeLevelBaseValue();
                    setPendingIndex(18);
                    Game.selectionPending = false;
                }
            }
            if (transitionState != 2) {
                updateTransition(true);
            }
            updateMenuButtons(activeButton);
        }
        if (phase == 2) {
            drawFrame();
            executeCommand(16, 0);
            drawTransition();
            if (!dialogOpen && (menuState == 0 || transitionState == 0 || transitionState == 2)) {
                executeCommand(16, 1);
                executeCommand(16, 2);
                executeCommand(16, 3);
                // Label 244 is shown when the selected entry's flag is clear, and 301 when it is
                // set.
                drawTextAt(getString(!flags24[cinematicId + selectedIndex] ? 244 : 301), 16, 4, 0, 0);
            }
        }
    }

    public static void clearCinematicFlags() {
        // This clears the same three flags that gate confirmation in level select, so every entry
        // there stops starting a level.
        for (int index = Game.cinematicId; index < Game.cinematicId + 3; index++) {
            flags24[index] = false;
        }
    }
    // ---- from Game.6 ----
    /**
     * Keeps screen state in statics. The screen handlers below take a step value: 0 builds the screen,
     * 1 updates selection, 2 draws, and initStage also takes 3 to store its selection. Each handler
     * tests step in separate ifs, so one call runs one block.
     */
    private static int menuPhase;
    private static int menuOffset;
    public static int timer;
    private static int displayTimer;
    private static boolean bonusFlag;
    public static int experienceLevel;
    public static int hudWidth;
    public static int gold;
    public static int coins;
    private static int fadeDuration;
    private static boolean hasBonus2;
    private static final int scrollPadding = 20;
    private static boolean bonusFlagB;
    private static boolean exitRequested3;
    private static boolean dirtyScene;
    static Animator cursor;
    private static int slotCount;
    private static int scrollMax;
    private static Animator cursorLayer;
    private static String currentSubtitle;
    private static boolean canPlay;
    private static boolean endPending;
    private static boolean backFlag;
    public static final int[] colorTable = {-1, 100, 200, 300, 400, -1, 100, 200, 300, 400, -1, 150, 300, 450, 600, -1, 150, 300, 450, 600, -1, 200, 400, 600, 800, -1, 200, 400, 600, 800, -1, 250, 500, 750, 1000, 0, 300, 600, 900, 1200, -1, 300, 600, 900, 1200};
    private static int[] clipMinTable = new int[24];
    private static String[] languageCodes = {"EN", "DE", "FR"};
    private static boolean needsReset;
    private static boolean inBattle;
    private static byte levelType;
    public static int cameraX2;
    private static Animator hudSpriteC;
    public static byte[] upgradeLevels = new byte[11];
    static boolean bloodEnabled;
    static int energy2;
    private static int leftButtonId;
    private static int rightButtonId;
    public static int cameraSpeed;
    private static boolean attackHeld;
    private static boolean secondaryHeld;
    static int clipX2;
    private static int baseX;
    private static int baseY;
    private static int currentScene;
    private static boolean dirty;
    private static int hasOption;
    private static boolean busy2;
    static boolean paused2;
    public static int lastStage;
    private static int[] clipMaxTable = new int[24];
    private static boolean stageSelectOpened;
    private static int wrapHeight = 480;
    private static int[] stageData;
    private static int[] layoutMain = {245, 246, 247, 248, 249, 250, 251, 252, 253};
    private static int[] layoutAlt = {167, 168, 169, 170, 171, 172, 173, 174, 175};
    private static int[] layoutSecondary = {360, 361, 362};
    static final int LAYOUT_COLUMNS = 0;
    static final int LAYOUT_ROWS = 0;
    static final int LAYOUT_MARGIN = 0;
    static final int LAYOUT_SPACING = 0;
    private static boolean[] achievementDefaults = new boolean[12];
    private static String[] labels = new String[7];
    private static boolean[] stageUnlocked = {true, false, false, false, false, false, false, false, false}; // the first stage is open from the start
    private static int pressElapsed;
    private static int pressDuration;
    private static int menuLimit;
    private static int currentTarget;
    private static int currentState2 = -1;
    private static int visibleLines;
    private static boolean bonusFlagA;
    
    private void initStage (int step)
    {
    	// This runs before the step checks, so every call writes this grid entry, whatever the
    	// step. It takes the alternate layout value plus 10.
    	setFrameGridEntry(14, 6, 3, menuLayoutsAlt[14][6][3] + 10);
        if (step == 0)
        {
            stageSelectOpened = true;
            boolean pressed = false;
            // the stages up to the last level reached (saveBuffer[7], saved at each level's end) are open
            for (int i = 0; i < stageUnlocked.length; i++) {
                stageUnlocked[i] = i <= saveBuffer[7];
            }

            setSequenceState(2, -1, pressed);
            dirtyScene = true;
            setEntries(Game.layoutMain);
            initGuiMenu(9, 14, 7, 17, 0, 2);
            resetScroll();
            // Restores the first visible entry saved by step 3 or by a confirmed choice, so the
            // list reopens scrolled where it was left.
            queueHead = clipMinTable[9];
        }

        if (step == 1)
        {
            int i = 0;
            
            buttonCount = i;
            short[] spec = frameGrid[14][7];
            int rows = spec[8];

            // rows is the divisor and modulus below, so clamping it to 1 keeps a zero or negative
            // spec value from dividing by zero.
            if (rows < 1) rows = 1;
            int cols = spec[9];
            int width = spec[10];
            int height = spec[11];
            int paddingX = spec[12];
            int paddingY = spec[13];

            // entries past entryCount wrap around to the start of the list
            for (i = queueHead; i < rows * cols + queueHead; i++)
            {
               // Cells fill along a row first. With k = i - queueHead, the column is k % rows and
               // the row is k / rows. With rows 3, width 40 and paddingX 8, k = 4 lands at baseX +
               // 48, one row down.
               int x = baseX + (width + paddingX) * ((i - queueHead) % rows);
               int y = baseY + (height + paddingY) * ((i - queueHead) / rows);
               // The index wraps by one pass only: with entryCount 10 and queueHead 8, i = 11 maps
               // to entry 1. The same index goes to all three index arguments.
               pushDrawCommand(x, y, width, height, 26, i >= entryCount ? i - entryCount : i, 26, i >= entryCount ? i - entryCount : i, 1, i >= entryCount ? i - entryCount : i, true);
            }
            
        	int x = 380;
        	int y = 56;
        	width = 40;
        	height = 40;
        	// The two fixed 40 by 40 hit areas use actions 30 and 31, the values tested against
        	// lastAction below to show the pressed arrow frames.
        	pushDrawCommand(x, y, width, height, 30, 0, 30, 0, 2, 0, false);
        	x = 380;
        	y = 252;
        	width = 40;
        	height = 40;
        	pushDrawCommand(x, y, width, height, 31, 0, 31, 0, 3, 0, false);

            moveSelectionWrapped();
            int pendingIndex = findFreeSlot();

            // Only unlocked stages get a sequence state with a confirm target; locked ones get -1.
            if (stageUnlocked[selectedIndex])
            {
               boolean pressed = false;

                setSequenceState(2, 1, pressed);
            }
            else
            {
                boolean pressed = false;

                setSequenceState(2, -1, pressed);
            }

            // Confirmation comes from canPlay or from pending index 18, 5 or 11. For a locked
            // stage, the buffers are cleared but nothing starts.
            if ((canPlay) || ((pendingIndex == 18) || (pendingIndex == 5) || (pendingIndex == 11)))
            { 
                int action;

                clearBuffers();

                if (stageUnlocked[selectedIndex])
                {
                    playConfirmCue();

                	action = 18;
                    // The selection and scroll head are saved before the stage is prepared, so
                    // this menu comes back on the same stage.
                    clipMaxTable[9] = selectedIndex;
                    clipMinTable[9] = queueHead;
                    // selectedLevel is one-based, so stage 0 is 1.
                    selectedLevel = selectedIndex + 1;
                    computeLevelBaseValue();
                    setPendingIndex(action);
                    
                    Game.demoMode = true;
                    
                    boolean pressed = false;
                    setSequenceState(-1, -1, pressed);
                }
            }
            else if ((backFlag) || (pendingIndex == 19))
            {
            	// Back comes from backFlag or pending index 19, and is checked only when no
            	// confirmation happened this frame.
            	playCue();
                menuState = 4;
                energy2 = 7;
            }

            if (transitionState != 2) updateTransition(true);

        	// All four arrow frames are cleared so that exactly one of each pair ends up visible:
        	// 3 or 8 for one arrow, 4 or 9 for the other.
        	setFrameGridEntry(14, 3, 10, 0);
        	setFrameGridEntry(14, 8, 10, 0);
        	setFrameGridEntry(14, 4, 10, 0);
        	setFrameGridEntry(14, 9, 10, 0);
	        if (hasBonus2 & (lastAction == 30))
	        	setFrameGridEntry(14, 8, 10, 1);
	        else
	        	setFrameGridEntry(14, 3, 10, 1);
	        
	        if (hasBonus2 & (lastAction == 31))
	        	setFrameGridEntry(14, 9, 10, 1);
	        else
	        	setFrameGridEntry(14, 4, 10, 1);
        }
        
        if (step == 2)
        { 
            for (int i = 0; i < 5; i++)
               executeCommand(14, i);

        	executeCommand(14, 8);
        	executeCommand(14, 9);
           int icon;

            if (!stageUnlocked[selectedIndex])
            {
               // Locked stages share one icon per group of three, so indices 6, 7 and 8 all use
               // 295.
               icon = 293 + (selectedIndex / 3);
            }
            else
            {
               playFrame(245 + selectedIndex, 14, 6, 0, 0);
               icon = 301;
            }

            playFrame(icon, 14, 5, 0, 0);
            executeCommand(14, 7);
        }

        if (step == 3)
        {
            // Stores the selection and scroll head in slot 9, the values step 0 reads back.
            clipMaxTable[9] = selectedIndex;
            clipMinTable[9] = queueHead;
        }
    }
    
    private static void updateButtons()
    {
    	// Held flags are dropped on the first frame, so a press carried over does not show as
    	// pressed.
    	if (firstFrame2)
        {
    		attackHeld = false;
    		secondaryHeld = false;
        }
    	
        // Nothing is drawn while loading or busy, in mode 12 on level 8, or before sprites 2 and 3
        // exist. While the right button is -2, sprites 7 must also exist.
        if ((!loading) && (!busy2) && ((Game.gameMode != 12) || (Game.currentLevel != 8)) && (sprites != null) && (sprites[3] != null) && (sprites[2] != null) && ((Game.rightButtonId != -2) || (sprites[7] != null)))
        {
           boolean changed = Game.rightButtonId == -2;
           
            // an unset right button (-2) trades places with the left one
            if (changed)
            {
               // After the swap the left button holds the -2.
               int idx = Game.rightButtonId;
               Game.rightButtonId = Game.leftButtonId;
               Game.leftButtonId = idx;
            }
            
            sprites[3].setPalette(0);

        	// Every entry of layer 22 is hidden first, so a mode shows only what it turns on
        	// below, and a mode not listed shows no button. The normal and pressed frames pair up
        	// as 1 and 6, 2 and 7, 0 and 5, 3 and 8, 4 and 9, and 10 and 11.
        	setFrameGridEntry(22, 0, 10, 0);
        	setFrameGridEntry(22, 1, 10, 0);
            setFrameGridEntry(22, 2, 10, 0);
            setFrameGridEntry(22, 3, 10, 0);
            setFrameGridEntry(22, 4, 10, 0);
            setFrameGridEntry(22, 5, 10, 0);
            setFrameGridEntry(22, 6, 10, 0);
            setFrameGridEntry(22, 7, 10, 0);
            setFrameGridEntry(22, 8, 10, 0);
            setFrameGridEntry(22, 9, 10, 0);
            setFrameGridEntry(22, 10, 10, 0);
            setFrameGridEntry(22, 11, 10, 0);
            
            switch(Game.gameMode)
            {
               case 11:
                  // A pressed frame needs both the held flag and hasBonus2; otherwise the normal
                  // frame shows.
                  if (attackHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 6, 10, 1);
                  	setFrameGridEntry(22, 1, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 6, 10, 0);
                  	setFrameGridEntry(22, 1, 10, 1);
                  }
                  
                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 18:
                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 19:
                	setFrameGridEntry(22, 1, 10, 0);
                	setFrameGridEntry(22, 6, 10, 0);

                  if (Game.leftButtonId != -1)
                  {
                     if (attackHeld & hasBonus2)
                     {
                     	setFrameGridEntry(22, 6, 10, 1);
                     }
                     else
                     {
                     	setFrameGridEntry(22, 1, 10, 1);
                     }
                  }

                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 20:
                  if (stageUnlocked[selectedIndex])
                  {
                	  if (attackHeld & hasBonus2)
                	  {
                		  setFrameGridEntry(22, 6, 10, 1);
                		  setFrameGridEntry(22, 1, 10, 0);
                	  }
                	  else
                	  {
                		  setFrameGridEntry(22, 6, 10, 0);
                		  setFrameGridEntry(22, 1, 10, 1);
                	  }
                  }

                  if (secondaryHeld & hasBonus2)
                  {
                	  setFrameGridEntry(22, 7, 10, 1);
                	  setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                	  setFrameGridEntry(22, 7, 10, 0);
                	  setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 4:
                  if (bonusFlagA)
                  {
                     if (secondaryHeld & hasBonus2)
                     {
                     	setFrameGridEntry(22, 7, 10, 1);
                     	setFrameGridEntry(22, 2, 10, 0);
                     }
                     else
                     {
                     	setFrameGridEntry(22, 7, 10, 0);
                     	setFrameGridEntry(22, 2, 10, 1);
                     }
                  }

                  break;

               case 7:
                  if (!tutorialActive)
                  {
                     if (secondaryHeld & hasBonus2)
                     {
                     	setFrameGridEntry(22, 11, 10, 1);
                     	setFrameGridEntry(22, 10, 10, 0);
                     }
                     else
                     {
                     	setFrameGridEntry(22, 11, 10, 0);
                     	setFrameGridEntry(22, 10, 10, 1);
                     }
                  }

                  break;

               case 12:
               case 26:
                  if ((lastAction == 28) & hasBonus2)
                  {
                     // Modes 12 and 26 draw this button straight from sprites[7], not through
                     // layer 22. Frame 128 shows when hasBonus2 is set and either lastAction is 28
                     // or the pointer is inside the 140 by 105 area at (650, 5). Frame 57 shows
                     // otherwise.
                     sprites[7].paintFrame(graphics, 128, 526, -270, 0);
                  }
                  else
                  {
                	  if ((isPointerInside(650, 5, 140, 105)) & hasBonus2)
                	  {
                		  sprites[7].paintFrame(graphics, 128, 526, -270, 0);
                	  }
                	  else
                	  {
                		  sprites[7].paintFrame(graphics, 57, 526, -270, 0);
                	  }
                  }

                  // The button pair 0 and 5 shows only when the right button id is 5.
                  if (Game.rightButtonId == 5)
                  {
                     if (attackHeld & hasBonus2)
                     {
                    	 setFrameGridEntry(22, 5, 10, 1);
                    	 setFrameGridEntry(22, 0, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 5, 10, 0);
                    	 setFrameGridEntry(22, 0, 10, 1);
                     }
                  }

                  break;

               case 13:
                  if (levelType == 1)
                  {
                     if (attackHeld & hasBonus2)
                     {
                    	 // Each frame the button stays held restarts the press timer at 0 with a
                    	 // duration of 6144.
                    	 pressElapsed = 0;
                    	 pressDuration = 6144;
                    	 
                    	 setFrameGridEntry(22, 5, 10, 1);
                    	 setFrameGridEntry(22, 0, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 5, 10, 0);
                    	 setFrameGridEntry(22, 0, 10, 1);
                     }

                     // The early breaks leave the secondary button hidden for level type 1, and
                     // for scene 5 with no current level.
                     break;
                  }

                  if ((Game.currentLevel == -1) && (Game.currentScene == 5))
                  {
                     if (attackHeld & hasBonus2)
                     {
                    	 pressElapsed = 0;
                    	 pressDuration = 6144;
                    	 
                        setFrameGridEntry(22, 5, 10, 1);
                        setFrameGridEntry(22, 0, 10, 0);
                     }
                     else
                     {
                        setFrameGridEntry(22, 5, 10, 0);
                        setFrameGridEntry(22, 0, 10, 1);
                     }

                     break;
                  }

                  if (secondaryHeld & hasBonus2)
                  {
                	  pressElapsed = 0;
                	  pressDuration = 6144;
                	  
                      setFrameGridEntry(22, 7, 10, 1);
                      setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                	  setFrameGridEntry(22, 7, 10, 0);
                	  setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 9:
               	  setFrameGridEntry(22, 7, 10, 0);
                  setFrameGridEntry(22, 2, 10, 0);
                  setFrameGridEntry(22, 6, 10, 0);
                  setFrameGridEntry(22, 1, 10, 0);

                  if (!tutorialActive)
                  {
                     if (secondaryHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 7, 10, 1);
                        setFrameGridEntry(22, 2, 10, 0);
                     }
                     else
                     {
                        setFrameGridEntry(22, 7, 10, 0);
                        setFrameGridEntry(22, 2, 10, 1);
                     }
                  }
                  else if (hasOption != 1)
                  {
                     if (attackHeld & hasBonus2)
                     {
                         setFrameGridEntry(22, 6, 10, 1);
                     }
                     else
                     {
                         setFrameGridEntry(22, 1, 10, 1);
                     }
                  }

                  break;

               case 14:
            	  setFrameGridEntry(22, 6, 10, 0);
            	  setFrameGridEntry(22, 1, 10, 0);
            	  setFrameGridEntry(22, 8, 10, 0);
            	  setFrameGridEntry(22, 3, 10, 0);

                  // Outside battle this mode shows no button.
                  if (inBattle)
                  {
                     if (attackHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 6, 10, 1);
                        setFrameGridEntry(22, 1, 10, 0);
                     }
                     else
                     {
                        setFrameGridEntry(22, 6, 10, 0);
                        setFrameGridEntry(22, 1, 10, 1);
                     }

                     if (secondaryHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 8, 10, 1);
                        setFrameGridEntry(22, 3, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 8, 10, 0);
                    	 setFrameGridEntry(22, 3, 10, 1);
                     }
                  }

                  break;

               case 15:
                  // game over: OK retries
                  if (attackHeld & hasBonus2)
                  {
                     setFrameGridEntry(22, 6, 10, 1);
                     setFrameGridEntry(22, 1, 10, 0);
                  }
                  else
                  {
                     setFrameGridEntry(22, 6, 10, 0);
                     setFrameGridEntry(22, 1, 10, 1);
                  }

                  break;

               case 16:
                  if (secondaryHeld & hasBonus2)
                  {
                  	setFrameGridEntry(22, 7, 10, 1);
                  	setFrameGridEntry(22, 2, 10, 0);
                  }
                  else
                  {
                  	setFrameGridEntry(22, 7, 10, 0);
                  	setFrameGridEntry(22, 2, 10, 1);
                  }

                  break;

               case 21:
                  if (!tutorialActive)
                  {
                	  setFrameGridEntry(22, 4, 10, 0);
                	  setFrameGridEntry(22, 9, 10, 0);
                	  
                     if (leftButtonId != -1)
                     {
                        if (attackHeld & hasBonus2)
                        {
                        	setFrameGridEntry(22, 9, 10, 1);
                        }
                        else
                        {
                        	setFrameGridEntry(22, 4, 10, 1);
                        }
                     }
                     
                     if (secondaryHeld & hasBonus2)
                     {
                        setFrameGridEntry(22, 7, 10, 1);
                        setFrameGridEntry(22, 2, 10, 0);
                     }
                     else
                     {
                    	 setFrameGridEntry(22, 7, 10, 0);
                    	 setFrameGridEntry(22, 2, 10, 1);
                     }
                  }
                  else
                  {
                	  setFrameGridEntry(22, 7, 10, 0);
                	  setFrameGridEntry(22, 2, 10, 0);
                	  setFrameGridEntry(22, 9, 10, 0);
                	  setFrameGridEntry(22, 4, 10, 0);
                	  setFrameGridEntry(22, 1, 10, 0);
                	  setFrameGridEntry(22, 6, 10, 0);
                	  
                     // In the tutorial only the secondary button appears, and only while gold is
                     // below the next upgrade cost. That cost sits at colorTable[index * 5 + 1 +
                     // level]; index 2 at level 1 reads colorTable[12].
                     if (Game.gold < Game.colorTable[Game.selectedIndex * 5 + 1 + Game.upgradeLevels[Game.selectedIndex]])
                     {
                        if (secondaryHeld & hasBonus2)
                        {
                        	setFrameGridEntry(22, 7, 10, 1);
                        }
                        else
                        {
                        	setFrameGridEntry(22, 2, 10, 1);
                        }
                     }
                  }

                  break;
            }

            updateLayerObjects(22);
        }
    }

    static void setMode3(int phase)
    {
        switch(phase)
        {
           case 1:
              // There is no break here, so phase 1 also runs the phase 3 timer setup below.
              menuOffset = 480;

           case 3:
              // Timer defaults to 5000. State 0 shortens it to 3000, state 2 takes menuLimit, and
              // state 3 keeps 5000 and sets bonusFlag. Other phases leave timer unchanged, but
              // displayTimer is still copied from it.
              timer = 5000;

              switch(currentState2)
              {
                 case 0:
                    timer = 3000;
                    break;

                 case 2:
                    timer = menuLimit;
                    break;

                 case 3:
                    bonusFlag = true;
                    break;
              }

              break;
        }

        displayTimer = timer;
        menuPhase = phase;
    }
    
    private static void loadLevel(int target)
    {
    	currentTarget = target;
        int action = 1;

        setMode3(action);
        String formattedTitle = loadString(currentTarget);
        // Element 0 of the wrap result is taken as the line count of the title wrapped to 625
        // wide.
        slotCount = sprites[2].wrapText(formattedTitle, 625, wrapHeight)[0];
        scrollOffset = 0;
        visibleLines = countFittingItems(sprites[2], 62);

        if (slotCount > visibleLines)
            scrollMax = (slotCount - visibleLines) * (sprites[2].getLineHeight() + sprites[2].getLineSpacing()) + (scrollPadding - (sprites[2].getLineHeight() >> 1));
        else
            scrollMax = 0;

        // The subtraction runs only when scrollMax is positive, because && skips it otherwise. A
        // positive result is reset to 0 and a zero or negative one is kept. With 6 visible lines,
        // pitch 24 and half height 10, the offset becomes 0 - (62 - 144 + 10) = 72 and is reset to
        // 0.
        if ((scrollMax > 0) && ((scrollOffset -= 62 - visibleLines * (sprites[2].getLineHeight() + sprites[2].getLineSpacing()) + (sprites[2].getLineHeight() >> 1)) > 0))
        {
            scrollOffset = 0;
        }
    }

    private static void drawTransition()
    {
        // Draws nothing while loading, busy or in transition state 2. Menu states 1, 3, 4 and 5
        // draw cursorLayer, states 2 and 6 draw hudSpriteC, and any other state draws neither.
        if (!loading && transitionState != 2 && !busy2)
            if ((menuState == 5) || (menuState == 4) || (menuState == 3) || (menuState == 1))
            {
               cursorLayer.paint();
            }
            else if ((menuState == 6) || (menuState == 2))
            {
               hudSpriteC.paint();
            }
    }
    
    private void initPage (int step)
    {
        if (step == 0)
        {
        	setEntries(Game.layoutSecondary);
            initGuiMenu(11, 23, 4, 3, 0, 3);
            resetScroll();
            // With bonusFlagA set, no language is loaded on entry.
            if (bonusFlagA)
            {
                boolean pressed = false;
                setSequenceState(2, -1, pressed);
            }
            else
            {
                if (needsReset)
                {
                    // The system locale picks the starting language. The Brazilian Portuguese
                    // check runs first on every pass and always selects language 5. Otherwise the
                    // first entry of languageCodes found inside the locale text wins, so the order
                    // of that array decides overlaps. With no match, saveBuffer[0] stays as it was
                    // and no language resource is loaded.
                    Locale locale = Locale.getDefault();
                    if (locale != null)
                    {
                        for (int lang = 0; lang < languageCodes.length; lang++)
                        {
                        	new StringBuffer().append("language 0000000000000000").append(locale.toString());
                           if ((locale.toString().compareTo("PT_BR") == 0) || (locale.toString().compareTo("pt-BR") == 0) || (locale.toString().compareTo("pt_BR") == 0))
                           {
                        	  bloodEnabled = true;
                        	  saveBuffer[0] = 5;
                              
                        	// The language index goes into saveBuffer[0] before its resource is
                        	// loaded, so the load and later formatNumber calls use the same index.
                        	loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                              resetState3();
                              // bonusFlagB marks that a language was just loaded here, and step 2
                              // draws nothing while it is set.
                              bonusFlagB = true;
                              break;
                           }
                           if (locale.toString().indexOf(languageCodes[lang]) != -1)
                           {
                        	   new StringBuffer().append("language 111111111111111111").append(locale.toString());
                        	   bloodEnabled = true;
                        	  saveBuffer[0] = (byte) lang;

                        	  loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                              resetState3();
                              bonusFlagB = true;
                              break;
                           }
                        }               
                    }
                }
                else
                {
                	// Without a reset, the language already in saveBuffer[0] is loaded.
                	bloodEnabled = true;

                	loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                    resetState3();
                    bonusFlagB = true;
                }
                
                boolean pressed = false;
                setSequenceState(-1, -1, pressed);
            }
            
            int i = 0;
            
            buttonCount = i;
        	int x = getFrameX(7, i);
        	int y = getCell(7, i);
        	int width = getFrameWidth(7, i, 5);
        	int height = getFrameHeight(7, i, 5);
        	// Elements 0 and 1 of layer 7 become the two arrow hit areas, with the same actions 30
        	// and 31.
        	pushDrawCommand(x, y, width, height, 30, 0, 30, 0, 2, 0, false);
        	x = getFrameX(7, 1);
        	y = getCell(7, 1);
        	width = getFrameWidth(7, 1, 5);
        	height = getFrameHeight(7, 1, 5);
        	pushDrawCommand(x, y, width, height, 31, 0, 31, 0, 3, 0, false);
            
            int paddingX = getLayerValue9(23, 4);
            int paddingY = getLayerValue6(23, 4);
            int paddingZ = getLayerAttribute(23, 4);

            for (i = 0; i < itemCount; i++)
            {
               x = baseX;
               // Rows are spaced by paddingZ + paddingX, with paddingX used as the row height and
               // paddingY as the width. The extra paddingX / 2 shifts every row down by half a
               // row. With paddingX 40 and paddingZ 8, row 2 starts at baseY + 96 + 20.
               y = baseY + (paddingZ + paddingX) * i + paddingX / 2;
               width = paddingY;
               height = paddingX;
               pushDrawCommand(x, y, width, height, 10, i, 26, i, 7, i, true);
            }

            menuState = 6;
            cursorDir = 1;
            int targetPhase = 1;
            setMode3(targetPhase);
        }

        if (step == 1)
        {
            moveSelection();
            // exitRequested3 is cleared before the reset, so a single request resets only once.
            if ((bonusFlagA && backFlag) || (bonusFlagA && exitRequested3))
            {
               exitRequested3 = false;
               resetState3();
            }

            // Action 7 reloads the language at the selected row and stores that index in
            // saveBuffer[0].
            if (lastAction == 7)
            {
            	lastAction = 0;
            	bloodEnabled = true;
            	saveBuffer[0] = (byte) selectedIndex;

            	loadResource("/" + getLanguageCode(saveBuffer[0]), 0);
                resetState3();
            }
            
            int targetId = 0;

        	// Frames 0 and 2 form one arrow pair and 1 and 3 the other. All four are cleared so
        	// only one of each pair shows.
        	setFrameGridEntry(7, targetId, 10, 0);
        	setFrameGridEntry(7, targetId + 1, 10, 0);
        	setFrameGridEntry(7, targetId + 2, 10, 0);
        	setFrameGridEntry(7, targetId + 3, 10, 0);
            if (hasBonus2 & (lastAction == 30))
            	setFrameGridEntry(7, targetId + 2, 10, 1);
            else
            	setFrameGridEntry(7, targetId, 10, 1);
            
            if (hasBonus2 & (lastAction == 31))
            	setFrameGridEntry(7, targetId + 3, 10, 1);
            else
            	setFrameGridEntry(7, targetId + 1, 10, 1);
        }

        // Drawing is skipped while bonusFlagB is set.
        if ((step == 2) && (!bonusFlagB))
        {
            menuState = 0;
            executeCommand(23, 0);
            executeCommand(23, 1);
            executeCommand(23, 3);
            executeCommand(23, 4);
            updateLayerObjects(7);
        }
    }
    
    private static void drawHud()
    {
        // dirty is set again only when a subtitle or the option row is drawn this frame.
        dirty = false;
        
        if (menuState == 3)
        {
            // Until transition state 2, the dialog only draws its cursor layer.
            if (transitionState != 2)
            {
                drawTransition();
            }
            else
            {
            	executeCommand(5, 1);
            	
                if (hasOption == 1)
                {
                    int x = cursorX;
                    int y = 0;
                    playFrame(x, 5, 2, y, 0);
                }

                if (cursorY == 0)
                {
                   if (hasOption == 1)
                   {
                	   executeCommand(6, 6);
                	   executeCommand(6, 5);
                	   
                       if (cursorY == 0)
                       {
                           // The marker animation advances once per frame and is drawn twice, 34
                           // left of the row and 470 right of it. It sits beside the title row
                           // when cursorY is 0 and beside the button row otherwise.
                           cursor.update(frameDelta);
                           cursor.setPosition(ButtonConstants.titleX - 34, ButtonConstants.titleY + 30);
                           cursor.paint();
                           cursor.setPosition(ButtonConstants.titleX + 470, ButtonConstants.titleY + 30);
                           cursor.paint();
                       }
                       else
                       {
                           cursor.update(frameDelta);
                           cursor.setPosition(ButtonConstants.buttonX - 34, ButtonConstants.buttonY + 30);
                           cursor.paint();
                           cursor.setPosition(ButtonConstants.buttonX + 470, ButtonConstants.buttonY + 30);
                           cursor.paint();
                       }
                   }
                }
                else if (gameMode != 21)
                {
                	executeCommand(6, 7);
                	executeCommand(6, 4);
                	
                    if (cursorY == 0)
                    {
                        cursor.update(frameDelta);
                        cursor.setPosition(ButtonConstants.titleX - 34, ButtonConstants.titleY + 30);
                        cursor.paint();
                        cursor.setPosition(ButtonConstants.titleX + 470, ButtonConstants.titleY + 30);
                        cursor.paint();
                    }
                    else
                    {
                        cursor.update(frameDelta);
                        cursor.setPosition(ButtonConstants.buttonX - 34, ButtonConstants.buttonY + 30);
                        cursor.paint();
                        cursor.setPosition(ButtonConstants.buttonX + 470, ButtonConstants.buttonY + 30);
                        cursor.paint();
                    }
                }

                if (hasOption == 1)
                {
                	executeCommand(6, 2);
                	executeCommand(6, 3);
                }
            }

        }
        else
        {
        	executeCommand(5, 1);

            if (hasOption == 0)
            {
                drawTextAt(currentSubtitle, 5, 3, 0, 0);
                dirty = true;
            }
            else if (hasOption == 1)
            {
               int x = cursorX;
               int y = 0;
               playFrame(x, 5, 2, y, 0);

               if (cursorY == 0)
               {
                  // The highlight needs hasBonus2 and a last action of 25 or 27, the actions the
                  // two option hit areas in drawResult register.
                  if ((((lastAction == 25) || (lastAction == 27)) & hasBonus2))
                  {
                	  executeCommand(6, 0);
                	  
                      cursor.update(frameDelta);
                      cursor.setPosition(ButtonConstants.titleX - 34, ButtonConstants.titleY + 30);
                      cursor.paint();
                      cursor.setPosition(ButtonConstants.titleX + 470, ButtonConstants.titleY + 30);
                      cursor.paint();
                      // Element 9 of rows 2 and 3 in grid 6 marks which row is pressed. The row
                      // not under the cursor is always cleared.
                      frameGrid[6][2][9] = 1;
                  }
                  else
                  {
                	  executeCommand(6, 4);
                      frameGrid[6][2][9] = 0;
                  }
                  
                  executeCommand(6, 5);
                  frameGrid[6][3][9] = 0;
               }
               else
               {
                  if (((lastAction == 25) || (lastAction == 27)) & hasBonus2)
                  {
                	  executeCommand(6, 1);
                	  
                      cursor.update(frameDelta);
                      cursor.setPosition(ButtonConstants.buttonX - 34, ButtonConstants.buttonY + 30);
                      cursor.paint();
                      cursor.setPosition(ButtonConstants.buttonX + 470, ButtonConstants.buttonY + 30);
                      cursor.paint();
                      frameGrid[6][3][9] = 1;
                  }
                  else
                  {
                	  executeCommand(6, 5);
                      frameGrid[6][3][9] = 0;
                  }
                  
                  executeCommand(6, 4);
                  frameGrid[6][2][9] = 0;
               }

               executeCommand(6, 2);
               executeCommand(6, 3);
               dirty = true;
            }
        }
    }
    
    // an entry is available when it has no requirement (-1) or its requirement flag is set
    static boolean isUnlocked(int index)
    {
        // Each entry takes five ints starting at index * 5, and offset 0 holds its requirement.
        // Index 3 reads colorTable[15].
        return (colorTable[index * 5] == -1) || (achievementDefaults[colorTable[index * 5]]);
    }
    
    private void drawResult (int step)
    {
        buttonCount = 0;

        // Hit areas are added on every call, whatever the step.
        if (tutorialActive)
        {
           if (hasOption == 1)
           {
              int x = ButtonConstants.titleX;
              int y = ButtonConstants.titleY;
              int width = ButtonConstants.titleWidth;
              int height = ButtonConstants.titleHeight;
              // In the tutorial with an option row, the two option rows are the only hit areas.
              // Without one, a single 70 by 70 area with action 41 is added.
              pushDrawCommand(x, y, width, height, 25, 1, 27, 1, 6, 1, true);
              x = ButtonConstants.buttonX;
              y = ButtonConstants.buttonY;
              width = ButtonConstants.buttonWidth;
              height = ButtonConstants.buttonHeight;
              pushDrawCommand(x, y, width, height, 25, 2, 27, 2, 6, 2, true);
           }
           else
           {
        	int x = 727;
           	int y = 410;
           	int width = 70;
           	int height = 70;
           	pushDrawCommand(x, y, width, height, 41, 0, 41, 0, 40, 0, false);         
           }
        }
        else
        {
        	int x = getFrameX(13, 6);
        	int y = getCell(13, 6);
        	int width = getFrameWidth(13, 6, 5);
        	int height = getFrameHeight(13, 6, 5);
           	pushDrawCommand(x, y, width, height, 30, 0, 30, 0, 2, 0, false);
           	x = getFrameX(13, 7);
           	y = getCell(13, 7);
           	width = getFrameWidth(13, 7, 5);
           	height = getFrameHeight(13, 7, 5);
           	pushDrawCommand(x, y, width, height, 31, 0, 31, 0, 3, 0, false);
        }
        
        if (step == 0)
        { 
            boolean pressed = false;
            setSequenceState(2, -1, pressed);
            dirtyScene = true;
            setEntries(Game.layoutAlt);
            initGuiMenu(10, 13, 20, 18, 0, 2);
            resetScroll();
        }
        
        if (step == 1)
        {
            if (endPending)
            {
                endPending = false;

                // Only the reply to prompt 178 with the first option buys.
                if ((cursorX == 178) && (cursorY == 0))
                {
                   int index = selectedIndex;

                   // The level is capped at 2, and the cost is taken at the current level before
                   // the level rises. With 500 gold and a cost of 120, gold becomes 380 and the
                   // level goes from 0 to 1. Gold is not rechecked here; the prompt is only
                   // started when gold covers the cost.
                   if (isUnlocked(index) && upgradeLevels[index] < 2)
                   {
                       gold -= colorTable[Game.selectedIndex * 5 + 1 + upgradeLevels[Game.selectedIndex]];
                       upgradeLevels[index]++;

                       // The new level and gold are saved at once, right after the purchase.
                       saveState();
                    }
                }
            }
            else
            {
                // Selection moves only outside transition states 0 and 2 and outside menu states
                // 4, 5 and 6.
                if ((transitionState != 0) && (transitionState != 2) && (menuState != 6) && (menuState != 5) && (menuState != 4))
                {
                    moveSelectionWrapped();
                    int pendingIndex = findFreeSlot();

                    if (isUnlocked(selectedIndex) && upgradeLevels[selectedIndex] < 2)
                    {
                        if ((!tutorialActive) && (menuState != 2) && (menuState != 3))
                        {
                           // Target 8 is offered only when an upgrade is available, outside the
                           // tutorial and outside menu states 2 and 3.
                           int targetId = 8;

                        	setSequenceState(2, targetId, false);
                           int action;

                            if ((canPlay) || ((pendingIndex == 18) || (pendingIndex == 5) || (pendingIndex == 11)))
                            {
                               action = 2;
                               boolean pressed = false;
                               setSequenceState(2, -1, pressed);

                               clearBuffers();
                               playConfirmCue();
                               if (currentScene == 7)
                               {
                            	   setSequenceState(0, 0, true);
                               }

                               // Slot 10 keeps this screen's selection and scroll head.
                               clipMaxTable[10] = selectedIndex;
                               clipMinTable[10] = queueHead;
                               menuState = action;
                               cursorDir = -1;
                               action = 0;
                               fadeDuration = action;
                               setSequenceState(-1, -1, pressed);
                               hasOption = 0;

                                // not enough gold: show a message instead of the purchase prompt
                                if (gold < colorTable[Game.selectedIndex * 5 + 1 + upgradeLevels[Game.selectedIndex]])
                                {
                                    setSequenceState(2, -1, pressed);
                                    hasOption = 0;
                                    setMenuTitle(loadString(179));
                                }
                                else
                                {
                                	showDialog(178, 1, false);
                                }
                                
                            }
                        }
                    }
                    else
                    {
                       boolean pressed = false;
                        setSequenceState(2, -1, pressed);
                    }

                    if ((backFlag) || (pendingIndex == 19))
                    {
                    	playCue();
                    	pauseRequested = true;
                        
                        // Backing out of demo mode leaves like the stage menu. Otherwise labels[6]
                        // is rebuilt from the current gold before switching to 14, so it carries
                        // any amount spent here.
                        if (demoMode)
                        {
                            menuState = 4;
                            energy2 = 7;
                        }
                        else
                        {
                        	inBattle = true;
                        	levelFlag = true;
                        	
                        	labels[6] = formatNumber(gold, saveBuffer[0]);
                        	
                            setPendingIndex(14);
                        }
                    }
                }
            }

            if (transitionState != 2) {
                updateTransition(true);
            }
            
            updateFade(frameDelta);
        }

        if (step == 2)
        {
        	setFrameGridEntry(13, 6, 10, 0);
        	setFrameGridEntry(13, 7, 10, 0);
        	
            // Elements 0 to 4 draw first, then 20, then 5 to 7. Arrow frames 6 and 7 are hidden
            // during that loop, so the arrows are drawn only by the check below and never in the
            // tutorial.
            for (int i = 0; i <= 4; i++)
            {
            	executeCommand(13, i);
            }
            
            executeCommand(13, 20);
            
            for (int i = 5; i <= 7; i++)
            {
            	executeCommand(13, i);
            }
            
            setFrameGridEntry(13, 6, 10, 1);
            setFrameGridEntry(13, 21, 10, 1);
            setFrameGridEntry(13, 7, 10, 1);
            setFrameGridEntry(13, 22, 10, 1);
            
            if (!tutorialActive)
            {
                if (hasBonus2 & (lastAction == 30))
                {
                	executeCommand(13, 21);
                }
                else
                {
                	executeCommand(13, 6);
                }
                
                if (hasBonus2 & (lastAction == 31))
                {
                	executeCommand(13, 22);
                }
                else
                {
                	executeCommand(13, 7);
                }
            }
            
            int x = 0;
            int y = 0;
            drawTextAt(formatNumber(gold, saveBuffer[0]), 13, 8, x, y);
            
            if (!isUnlocked(selectedIndex))
            {
               executeCommand(13, 9);
            }
            else
            {
            	for (int i = 10; i <= 11; i++)
                {
                	executeCommand(13, i);
                }
                
                x = 0;
                y = 0;
                playFrame(selectedIndex + 167, 13, 14, x, y);
                
                // Level 0 shows text 156, level 1 shows 157 and level 2 shows 166. The next-level
                // text below follows the same rule one level ahead, so level 1 shows 166 as its
                // next text.
                int textId = upgradeLevels[selectedIndex] < 2 ? upgradeLevels[selectedIndex] + 156 : 166;
                
                String title = new StringBuffer().append(loadString(144)).append(" ").append(loadString(textId)).toString();
                x = 0;
                y = 0;
                drawTextAt(title, 13, 17, x, y);
                
                if (upgradeLevels[selectedIndex] < 2)
                {
                	executeCommand(13, 12);
                	executeCommand(13, 13);
                	
                    x = 0;
                    y = 0;
                    
                    int cost = colorTable[Game.selectedIndex * 5 + 1 + upgradeLevels[Game.selectedIndex]];
                    String costStr = formatNumber(cost, saveBuffer[0]);
                    
                    drawTextAt(costStr, 13, 15, x, y);
                    executeCommand(13, 18);
                    drawTextAt(loadString(upgradeLevels[selectedIndex] + 1 < 2 ? upgradeLevels[selectedIndex] + 156 + 1 : 166), 13, 19, 0, 0);
                }
                
                x = 0;
                y = 0;
                playFrame(selectedIndex + 180, 13, 16, x, y);
            }
            
            // Element 0 of grid 5 is drawn on top while menuState is 2, the state set when an
            // upgrade is offered, or in the tutorial.
            if ((menuState == 2) || (tutorialActive))
            {
            	executeCommand(5, 0);
            }

            drawTransition();
        }
    }
    // ---- from Game.7 ----
    public static int storedExperiencePoints;
    public static int storedExperienceLevel;
    public static int unitCount;
    public static int bonusCount = -1;
    public static int horizontalCenter;
    static int counterValue;
    private static byte[][] resourceChunks;
    private static String cinematicFile;
    private static byte[] skipBuffer;
    private static byte[] inputData;
    private static byte[] outputData;
    private static short[] segmentOffsets;
    private static short[] probabilities;
    private static byte[] slotStates;
    private static Hashtable secondaryMap;
    private static InputStream dataStream;
    private static int sourceType;
    private static int bytesConsumed;
    private static int[] segmentSizes;
    private static int currentSegment;
    static boolean extendedMode;
    private static long rangeHigh;
    private static long codeValue;
    private static int inputPos;
    private static int objectBytesRead = 0;
    private static boolean needReloadPack;
    public static int[] cooldowns;
    public static Actor dragTarget;
    private static int[] secondaryData;
    public static int tickCount;
    private static int[] versionMagic = {0, 1, 2}; // record byte 0 = the language (getLanguageCode)
    public static boolean isActive;
    public static boolean cameraSnapped;
    private static boolean hasPendingDialog;
    private static int[] fadeBuffer;
    static int phaseTimer;
    private static int idleTimer;
    static int comboCounter;
    static int waveCounter;
    private static int spawnInterval;
    private static int flashCount;
    static int hitCount;
    private static int missCount;
    private static int hitCountB;
    static int fillStart;
    private static int moveLimitY;
    static int fillEnd;
    private static int moveX;
    private static int moveDuration;
    private static int countdown;
    private static int moveY;
    private static boolean moveActive;
    private static boolean inBoss;
    private static int stepSize;
    private static final int[] colorTable2 = {};
    private static boolean[] flagsBackup24 = new boolean[24];
    private static int animStep;
    private static final int centerX = 20;
    private static boolean[] bonusFlags = new boolean[11];

    private static void setupLayout(int target) {
        currentTarget = target;
        setMenuState(1);
        String items = loadString(currentTarget);
        slotCount = sprites[2].wrapText(items, 625, screenHeight)[0];
        // This uses animStep left from the previous call, since animStep is only recomputed on the
        // next line.
        scrollOffset = -animStep * (sprites[2].getLineHeight() + sprites[2].getLineSpacing());
        animStep = countFittingItems(sprites[2], 62);
        if (slotCount > animStep) {
            // The scroll range covers the lines that do not fit. 10 lines with 6 visible and a
            // 24-pixel pitch give 96 pixels, plus centerX less half a line height.
            scrollMax = (slotCount - animStep) * (sprites[2].getLineHeight() + sprites[2].getLineSpacing())
                    + (centerX - (sprites[2].getLineHeight() >> 1));
        } else {
            scrollMax = 0;
        }
        if (scrollMax > 0) {
            scrollOffset -= 62 - animStep * (sprites[2].getLineHeight() + sprites[2].getLineSpacing())
                    + (sprites[2].getLineHeight() >> 1);
            // Clamped so the text never scrolls below its top.
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
    }

    /**
     * primaryMap is checked first, then secondaryMap. The result is 0 when primaryMap is null or
     * neither map holds the key, so a stored 0 and a missing key look the same.
     */
    private static byte lookupByte(int key) {
        Integer ki = new Integer(key);
        byte result = 0;
        if (primaryMap == null) {
            result = 0;
        } else {
            Integer v = (Integer) primaryMap.get(ki);
            if (v != null) {
                result = (v).byteValue();
            } else {
                Integer v2 = (Integer) secondaryMap.get(ki);
                if (v2 != null) {
                    result = (v2).byteValue();
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * The save record is 75 bytes: 0 version, 4 music track, 8..11 coins, 12..15 best score, 16
     * battle mode, 17..28 twelve achievement flags, 29..52 twenty-four flags, 53..63 eleven extra
     * bytes, 64..74 eleven bonus flags.
     */
    private static void resetSaveData() {
        saveBuffer = new byte[75];
        saveBuffer[0] = (byte) versionMagic[0];
        saveBuffer[3] = 0;
        saveBuffer[7] = 0;
        saveBuffer[4] = 0;
        gold = 0;
        Actor.resetSlots();
        resetCounters();
        for (int i = 0; i < 24; i++) {
            flagsBackup24[i] = false;
            flags24[i] = false;
        }
        for (int i = 0; i < upgradeLevels.length; i++) {
            upgradeLevels[i] = 0;
        }
        for (int i = 0; i < 12; i++) {
            achievementDone[i] = false;
            achievementDefaults[i] = false;
        }
        for (int i = 0; i < 11; i++) {
            saveBuffer[i + 64] = 0;
            bonusFlags[i] = (saveBuffer[i + 64] != 0);
        }
    }

    /**
     * Slot states: above 0 enabled, exactly 1 completed, below 0 locked. A state of 0 is neither
     * enabled nor locked.
     */
    public static boolean isEnabled(int i) {
        return (slotStates[i] > 0);
    }

    private static void saveState() {
        try {
            saveBuffer[4] = musicTrack;
            writeInt(gold, saveBuffer, 8);
            writeInt(storedExperiencePoints, saveBuffer, 12);
            saveBuffer[16] = (byte) storedExperienceLevel;
            for (int i1 = 17; i1 < 29; i1++) {
                saveBuffer[i1] = (byte) (achievementDefaults[i1 - 17] ? 1 : 0);
            }
            for (int i1 = 29; i1 < 53; i1++) {
                saveBuffer[i1] = (byte) (flagsBackup24[i1 - 29] ? 1 : 0);
            }
            // upgradeLevels must hold at least 11 bytes.
            for (int i1 = 53; i1 < 64; i1++) {
                saveBuffer[i1] = upgradeLevels[i1 - 53];
            }
            for (int i1 = 0; i1 < 11; i1++) {
                saveBuffer[i1 + 64] = (byte) (bonusFlags[i1] ? 1 : 0);
            }
            // Any exception while writing is ignored, and the in-memory values stay as they are.
            saveData("Immortals_deluxe", saveBuffer, 0, saveBuffer.length);
        } catch (Exception ignore) {
        }
    }

    public static boolean isCompleted(int i) {
        return (slotStates[i] == 1);
    }

    private static void loadState() {
        saveBuffer = readFirstRecord("Immortals_deluxe");
        // A missing record or one of the wrong size is replaced by defaults and written back at
        // once. needsReset records that this happened.
        if (saveBuffer == null || saveBuffer.length != 75) {
            needsReset = true;
            resetSaveData();
            saveState();
        } else {
            musicTrack = saveBuffer[4];
            gold = readIntBigEndian(saveBuffer, 8);
            storedExperiencePoints = readIntBigEndian(saveBuffer, 12);
            storedExperienceLevel = saveBuffer[16];
            // the player's level is in use at once: a level's actors get their health from it before its start
            Actor.experienceLevel = storedExperienceLevel;
            for (int i = 17; i < 29; i++) {
                // Flags are true only for a stored 1, but bonus flags are true for any non-zero
                // byte.
                achievementDefaults[i - 17] = (saveBuffer[i] == 1);
            }
            for (int i = 29; i < 53; i++) {
                flagsBackup24[i - 29] = (saveBuffer[i] == 1);
            }
            for (int i = 53; i < 64; i++) {
                upgradeLevels[i - 53] = saveBuffer[i];
            }
            for (int i = 0; i < 11; i++) {
                bonusFlags[i] = (saveBuffer[i + 64] != 0);
            }
        }
        // Byte 0 must match one of the accepted version values. An unknown value is replaced by
        // the current one in memory only, and reaches storage on the next saveState.
        boolean valid = false;
        for (int i = 0; i < versionMagic.length; i++) {
            if (versionMagic[i] == saveBuffer[0]) {
                valid = true;
                break;
            }
        }
        if (!valid) {
            saveBuffer[0] = (byte) versionMagic[0];
        }
    }

    public static boolean isLocked(int i) {
        return (slotStates[i] < 0);
    }

    /**
     * cos over sin, scaled by 256, so equal values give 256. A zero sine returns Integer.MAX_VALUE
     * instead of dividing.
     */
    private static int computeRatio(int i) {
        int s = sin(i);
        if (s == 0) {
            return Integer.MAX_VALUE;
        }
        return (cos(i) << 8) / s;
    }

    public static void syncFlags() {
        for (int i = 0; i < 24; i++) {
            flags24[i] = flagsBackup24[i];
        }
    }

    /**
     * Keeps bytes 0..3, including the version byte, and resets all other progress. It then writes
     * the result and reads it back so every in-memory field matches the record.
     */
    private static void reloadSave() {
        try {
            int i;
            byte[] backup = new byte[4];
            for (i = 0; i < 4; i++) {
                backup[i] = saveBuffer[i];
            }
            resetSaveData();
            for (i = 0; i < 4; i++) {
                saveBuffer[i] = backup[i];
            }
            saveState();
            loadState();
        } catch (Exception ignore) {
        }
    }

    // Range-coded (LZMA-style) entry: byte 0 holds lc/lp/pb, bytes 5..8 the unpacked size
    private static byte[] decodeLzma(int i) {
        byte[] result = null;
        int compSize = seekTo(i);
        // Uncompressed entries are returned as read. compSize already excludes the flag byte that
        // seekTo consumed.
        if (!extendedMode) {
            result = new byte[compSize];
            readFully(result, 0, result.length);
            return result;
        }
        try {
            // One byte longer than the entry. That spare last byte is set to 0xFF below, so a read
            // one byte past the compressed data still lands inside the array.
            byte[] compressed = new byte[compSize + 1];
            readFully(dataStream, compressed, 0, compSize);
            int outSize = 0;
            // Only the low four bytes of the size field at offsets 5..12 are used, little-endian:
            // bytes 00 10 00 00 give 4096 output bytes.
            for (int i2 = 0; i2 < 4; i2++) {
                outSize += (compressed[i2 + 5] & 0xFF) << (i2 << 3);
            }
            // The properties byte packs (pb * 5 + lp) * 9 + lc. For 93 that gives pb = 2, lp = 0,
            // lc = 3, and a table of 1846 + (768 << 3) = 7990 probabilities.
            int propByte = compressed[0] & 0xFF;
            int pb = propByte / 45;
            int rem = propByte % 45;
            int lp = rem / 9;
            int lc = rem % 9;
            int literalBits = lp + lc;
            int literalCount = 1846 + (768 << literalBits);
            outputData = new byte[outSize];
            probabilities = new short[literalCount];
            int literalCount2 = 1846 + (768 << lc + lp);
            short[] prob = probabilities;
            int posMask = (1 << pb) - 1;
            int litCtxMask = (1 << lp) - 1;
            if (literalCount << 1 >= literalCount2 << 1) {
                // Every probability starts at 1024, half of the 11-bit scale of 2048, meaning no
                // bias either way.
                for (int i2 = 0; i2 < literalCount2; i2++) {
                    prob[i2] = 1024;
                }
                int safetyPoolSize = compressed.length;
                inputData = compressed;
                inputLength = safetyPoolSize;
                // Compressed data starts after the properties byte and the 8 size bytes. The next
                // 5 bytes prime the code value.
                inputPos = 13;
                codeValue = 0L;
                rangeHigh = 0xFFFFFFFFL;
                compressed[inputLength - 1] = -1;
                for (int i2 = 0; i2 < 5; i2++) {
                    codeValue = codeValue << 8 | inputData[inputPos++] & 0xFF;
                }
                int outPos = 0;
                // v4 holds the most recent match distance, then v3, v2 and v1 the older ones. All
                // are stored plus one, so outputData[outPos - v4] is the byte to copy.
                int v1 = 1;
                int v2 = 1;
                int v3 = 1;
                int stateIndex = 0;
                int v4 = 1;
                int prevByte = 0;
                // Set after any match or rep so that the next literal is decoded against the byte
                // at the last distance.
                int pendingMatch = 0;
                // Probability table layout used below: 0 is-match (state * 16 + posBits), 192
                // is-rep, 204 rep-G0, 216 rep-G1, 228 rep-G2, 240 rep0-long, 432 position slots,
                // 688 special-position bits, 802 alignment bits, 818 match lengths, 1332 rep
                // lengths, 1846 literals.
                while (outPos < outSize) {
                    int posBits = outPos & posMask;
                    if (decodeBit(stateIndex * 16 + 0 + posBits) == 0) {
                        int lit;
                        // The low lp bits of the position and the top lc bits of the previous byte
                        // pick the literal table. With lc = 3, lp = 0 and a previous byte of 0xE5
                        // that is table 7, at 1846 + 7 * 768.
                        int prob0 = ((outPos & litCtxMask) << lc) + ((prevByte & 0xFF) >> 8 - lc);
                        int probBase = 1846 + prob0 * 768;
                        // State after a literal: 0..3 go to 0, 4..9 drop by 3, 10 and 11 drop by
                        // 6.
                        if (stateIndex < 4) {
                            stateIndex = 0;
                        } else if (stateIndex < 10) {
                            stateIndex -= 3;
                        } else {
                            stateIndex -= 6;
                        }
                        if (pendingMatch != 0) {
                            byte matchByte = outputData[outPos - v4];
                            lit = 1;
                            // While decoded bits agree with the byte at the last distance,
                            // probabilities come from the 0x100 or 0x200 half chosen by that bit.
                            // After the first mismatch the rest of the byte is decoded as a plain
                            // literal.
                            while (true) {
                                int matchBit = matchByte >> 7 & 1;
                                matchByte <<= 1;
                                int bit = decodeBit((matchBit + 1 << 8) + probBase + lit);
                                lit = lit << 1 | bit;
                                if (matchBit != bit) {
                                    while (lit < 256) {
                                        lit = decodeBit(lit + probBase) | lit << 1;
                                    }
                                    break;
                                }
                                if (lit >= 256) {
                                    break;
                                }
                            }
                            prevByte = lit & 0xFF;
                            pendingMatch = 0;
                        } else {
                            lit = 1;
                            do {
                                lit = decodeBit(probBase + lit) | lit << 1;
                            } while (lit < 256);
                            prevByte = lit & 0xFF;
                        }
                        outputData[outPos] = (byte) prevByte;
                        outPos++;
                    } else {
                        int len;
                        if (decodeBit(192 + stateIndex) == 1) {
                            if (decodeBit(204 + stateIndex) == 0) {
                                // Short rep: a single byte is copied from the last distance, and
                                // no length is decoded.
                                if (decodeBit((stateIndex << 4) + 240 + posBits) == 0) {
                                    if (stateIndex >= 7) {
                                        stateIndex = 11;
                                    } else {
                                        stateIndex = 9;
                                    }
                                    prevByte = outputData[outPos - v4] & 0xFF;
                                    outputData[outPos] = (byte) prevByte;
                                    outPos++;
                                    pendingMatch = 1;
                                    continue;
                                }
                            } else {
                                // Choosing rep1, rep2 or rep3 moves it to the front and shifts the
                                // newer distances back by one.
                                int tmp;
                                if (decodeBit(216 + stateIndex) != 0) {
                                    if (decodeBit(228 + stateIndex) != 0) {
                                        tmp = v2;
                                        v2 = v1;
                                        v1 = tmp;
                                    }
                                    tmp = v3;
                                    v3 = v2;
                                    v2 = tmp;
                                }
                                tmp = v4;
                                v4 = v3;
                                v3 = tmp;
                            }
                            len = decodeLength(1332, posBits);
                            if (stateIndex < 7) {
                                stateIndex = 8;
                            } else {
                                stateIndex = 11;
                            }
                        } else {
                            // A new match sets state 7 after a literal state and 10 otherwise.
                            if (stateIndex < 7) {
                                stateIndex = 7;
                            } else {
                                stateIndex = 10;
                            }
                            len = decodeLength(818, posBits);
                            // The position-slot coder is chosen by the decoded length, capped at
                            // 3. Each coder has 64 entries.
                            int dist = decodeValue(432 + ((len < 4 ? len : 3) << 6), 6);
                            if (dist >= 4) {
                                int posSlot = dist;
                                // Slots 0..3 are the distance itself. Higher slots give a base of
                                // (2 | slot & 1) << ((slot >> 1) - 1). Slot 6 gives 8 plus 2 extra
                                // bits (8..11), and slot 14 gives 128 plus 6 extra bits.
                                int numDirectBits = (dist >> 1) - 1;
                                dist = (posSlot & 1) | 2;
                                dist <<= numDirectBits;
                                if (posSlot < 14) {
                                    int bitField = readBitField(dist + 688 - posSlot - 1, numDirectBits);
                                    dist += bitField;
                                } else {
                                    // From slot 14 on, all but the lowest 4 extra bits are coded
                                    // at a fixed one-half probability, on local copies of range
                                    // and code. The 4 low bits then come from the alignment table
                                    // at 802.
                                    int numTotalBits = numDirectBits - 4;
                                    long range = rangeHigh;
                                    long code = codeValue;
                                    int directBits = 0;
                                    while (numTotalBits > 0) {
                                        range >>= 1;
                                        directBits <<= 1;
                                        if (code >= range) {
                                            code -= range;
                                            directBits |= 1;
                                        }
                                        // Same normalisation as decodeBit: once the range drops
                                        // below 2^24, one more input byte is shifted in.
                                        if (range < 16777216L) {
                                            range <<= 8;
                                            code = code << 8 | inputData[inputPos++] & 0xFF;
                                        }
                                        numTotalBits--;
                                    }
                                    rangeHigh = range;
                                    codeValue = code;
                                    int lowDistBits = 4;
                                    int indexedBit = 802;
                                    int bitField = readBitField(indexedBit, lowDistBits);
                                    int bits = (directBits << 4) + dist + bitField;
                                    dist = bits;
                                }
                            }
                            int bits2 = dist + 1;
                            v1 = v2;
                            v2 = v3;
                            v3 = v4;
                            v4 = bits2;
                        }
                        // A stored length of 0 means a 2-byte match. Copying byte by byte lets a
                        // match overlap its own output, so distance 1 with length 5 repeats one
                        // byte five times. The copy also stops at outSize.
                        len += 2;
                        while (true) {
                            prevByte = outputData[outPos - v4] & 0xFF;
                            byte[] byteData = outputData;
                            int pos = outPos;
                            outPos++;
                            byteData[pos] = (byte) prevByte;
                            len--;
                            if (len > 0 && outPos < outSize) {
                                continue;
                            }
                            break;
                        }
                        pendingMatch = 1;
                    }
                }
            }
            probabilities = null;
            inputData = null;
            System.gc();
            // The stream moved past the whole compressed entry, so the position seekTo relies on
            // advances by compSize.
            bytesConsumed = compSize + bytesConsumed;
            result = outputData;
            outputData = null;
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Positions the data stream at entry i and returns its length. The leading flag byte is
     * excluded, because it has already been read into counterValue and extendedMode.
     */
    private static int seekTo(int i) {
        int seg = segmentCount - 1;

        // Picks the last segment whose first entry is not above i. With offsets {0, 40}, entry 45
        // is entry 5 of segment 1.
        while (seg >= 0 && segmentOffsets[seg] > i) {
            seg--;
        }
        if (currentSegment != seg) {
            currentSegment = seg;
            releaseResources();
            if (currentSegment == 0) {
                String tmpf = cinematicFile;
                cinematicFile = null;
                loadCinematic(tmpf);
            } else {
                // Segment files other than 0 are named after the base file with "." and the
                // segment number appended. Each has its own offset table.
                dataStream = openStream(new StringBuffer().append(cinematicFile).append(".").append(currentSegment)
                        .toString());
                readOffsetTable();
            }
        } else if (dataStream == null) {
            if (currentSegment == 0) {
                String tmpf = cinematicFile;
                cinematicFile = null;
                loadCinematic(tmpf);
            } else {
                dataStream = openStream(new StringBuffer().append(cinematicFile).append(".").append(currentSegment)
                        .toString());
            }
        }
        // segmentSizes holds running byte offsets in the file. Entry idx starts at
        // segmentSizes[idx] and ends at segmentSizes[idx + 1], so with {0, 120, 300} entry 1
        // starts at 120 and is 180 bytes.
        int idx = i - segmentOffsets[currentSegment];
        int bytesToSkip = segmentSizes[idx];
        int bytesToRead = segmentSizes[idx + 1] - segmentSizes[idx];
        if (bytesConsumed != bytesToSkip) {
            // The stream only moves forward. A target behind the current position reopens the file
            // and skips the full offset from its start; otherwise only the gap is skipped.
            if (bytesConsumed > bytesToSkip) {
                closeDataStream();
                if (currentSegment == 0) {
                    dataStream = openStream(cinematicFile);
                } else {
                    dataStream = openStream(new StringBuffer().append(cinematicFile).append(".")
                            .append(currentSegment)
                            .toString());
                }
            } else {
                bytesToSkip -= bytesConsumed;
            }
            skipBytes(bytesToSkip);
        }
        // Cleared here so a zero-length entry, which has no flag byte, reads as uncompressed.
        extendedMode = false;
        if (bytesToRead > 0) {
            setCounter(readByte() & 0xFF);
            bytesToRead--;
        }
        return bytesToRead;
    }

    private static void clearPhase() {
        isActive = false;
        hasPendingDialog = false;
        phaseTimer = screenWidth - 50;
        idleTimer = 0;
        comboCounter = 0;
        waveCounter = 0;
        cameraSnapped = false;
        fadeBuffer = null;
    }

    private static void beginPhase() {
        isActive = true;
        hasPendingDialog = true;
        phaseTimer = screenWidth - 50;
        idleTimer = 0;
        comboCounter = 0;
        waveCounter = 0;
        cameraSnapped = true;
        flashFade = 17;
        Actor.loadImage(6);
    }

    // Values of 127 and above mark a compressed entry
    private static void setCounter(int value) {
        counterValue = value;
        // A flag byte of 130, for example, gives counter 3 with compression on.
        if (value >= 127) {
            counterValue -= 127;
            extendedMode = true;
        }
    }

    private static void skipBytes(int n) {
        if (n == 0) {
            return;
        }
        // Source type 3 skips through the stream and counts the bytes here. skip may move less
        // than asked, hence the loop.
        if (sourceType == 3) {
            bytesConsumed += n;
            try {
                while (n > 0) {
                    n -= dataStream.skip(n);
                }
            } catch (Exception ignore) {
            }
        } else {
            // Other sources read and discard through one 256-byte buffer kept across calls.
            if (skipBuffer == null) {
                skipBuffer = new byte[256];
            }
            while (n > 256) {
                readFully(skipBuffer, 0, 256);
                n -= 256;
            }
            if (n > 0) {
                readFully(skipBuffer, 0, n);
            }
        }
    }

    private static Object readObject(int i) {
        seekTo(i);
        // Plain entries are parsed straight from the stream, which then advances by the count left
        // in objectBytesRead. Compressed entries are unpacked whole, and decodeLzma adds their
        // size itself.
        objectBytesRead = 0;
        Object paintUi = null;
        if (extendedMode) {
            byte[] paintUi2 = decodeLzma(i);
            paintUi = readObjectTree(new ByteArrayInputStream(paintUi2));
        } else {
            paintUi = readObjectTree(dataStream);
            bytesConsumed += objectBytesRead;
        }
        return paintUi;
    }

    private static void updateGameplay() {
        if (!isActive) {
            return;
        }
        if (gameMode == 0) {
            idleTimer += frameDelta;
            // In mode 0, addShake fires once accumulated frame time passes 1500 ms. The leftover
            // time is dropped.
            if (idleTimer > 1500) {
                idleTimer = 0;
                addShake(spawnInterval, false);
            }
        }
        if (phaseTimer < 0) {
            enqueueAction(217, 0);
            isActive = false;
            cameraSnapped = false;
        }
        // phaseTimer is capped at the width of frame 20 of sprite 9. The first time it hits the
        // cap with cameraSnapped set, zone actors are cleared. cameraSnapped is then dropped so
        // this runs once per phase.
        if (phaseTimer > sprites[9].getFrameWidth(20)) {
            phaseTimer = sprites[9].getFrameWidth(20);
            if (cameraSnapped) {
                Actor a = Actor.actorLists[1];
                while (a != null) {
                    if (a.type == 41 && a.params[0] == activeZoneId && !a.removed) {
                        a.isSpawning = true;
                        a.params[13] = 0;
                        a.state = 0;
                        a.removed = true;
                        a = a.nextUnit;
                        continue;
                    }
                    if (a.type == 45 && a.params[43] == activeZoneId) {
                        a.avoidOthers();
                        a.type = -1;
                        a = a.nextUnit;
                        continue;
                    }
                    a = a.nextUnit;
                }
                cameraSnapped = false;
            }
        } else {
            // comboCounter above 10 and waveCounter above 20 each trigger one pass over type 43
            // actors, then restart from 0.
            if (comboCounter > 10) {
                comboCounter = 0;
                Actor a = Actor.player;
                while (a != null) {
                    if (a.type != 43) {
                        a = a.nextUnit;
                        continue;
                    }
                    if (a.params[4] == 1 || a.params[4] == 2) {
                        if (a.params[4] == 1 && rollChance(true)) {
                            a.enterState(5);
                        }
                        if (a.params[4] == 2 && rollChance(false)) {
                            a.enterState(6);
                        }
                    }
                    a = a.nextUnit;
                }
            }
            if (waveCounter > 20) {
                waveCounter = 0;
                Actor a = Actor.player;
                while (a != null) {
                    if (a.type != 43) {
                        a = a.nextUnit;
                        continue;
                    }
                    if (a.params[4] == 1 || a.params[4] == 2) {
                        if (a.params[4] == 1 && rollChance(true)) {
                            a.enterState(6);
                        }
                        if (a.params[4] == 2 && rollChance(true)) {
                            a.enterState(5);
                        }
                    }
                    a = a.nextUnit;
                }
            }
            // Cleared every frame the timer stays below its cap.
            hitCountB = 0;
            missCount = 0;
            hitCount = 0;
            flashCount = 0;
        }
    }

    static String decodeString(int i) {
        String s = "";
        // An out-of-range index or a failed UTF-8 decode gives an empty string.
        if (i >= resourceChunks.length) {
            return s;
        }
        try {
            s = new String(resourceChunks[i], "UTF-8");
        } catch (Exception e) {
        }

        return s;
    }

    private static void updatePhase() {
        if (!hasSelection || isBonusActive()) {
            return;
        }
        animationFrame++;
        // fillStart cycles 1, 2, 3, then back to 1. Phase 1 lowers lastPressed by 4 per frame to
        // 0, then waits moveDuration. Phase 2 sweeps moveLimitY from 0 to 960 by stepSize. Phase 3
        // waits moveX and re-arms moveActive.
        switch (fillStart) {
            case 1: {
                if (lastPressed > 0) {
                    lastPressed -= 4;
                }
                if (lastPressed <= 0) {
                    countdown -= frameDelta;
                    if (countdown <= 0) {
                        countdown = moveDuration;
                        lastPressed = 0;
                        fillStart = 2;
                    }
                }
                if (lastPressed < 240) {
                    Actor.loadImage(9);
                }
                break;
            }
            case 2: {
                if (lastPressed > -240) {
                    lastPressed -= 4;
                }
                int oldX = ((focusActor.posX + 128) >> 8) - Animator.getLayerX(1);
                int oldY = ((focusActor.posY + 128) >> 8) - Animator.getLayerY(1);
                // When the focus actor leaves the screen area, focus moves to the first visible
                // type 20 actor of sprite 13 with sub-kind 3..6.
                if (oldX < -80 || oldX > 800 || oldY < 0 || oldY > 620) {
                    for (Actor a = Actor.player; a != null; a = a.nextUnit) {
                        if (a.type == 20 && a.spriteIndex == 13 &&
                                a.actorSubKind >= 3 && a.actorSubKind <= 6) {
                            int x = ((a.posX + 128) >> 8) - Animator.getLayerX(1);
                            int y = ((a.posY + 128) >> 8) - Animator.getLayerY(1);
                            if (x > -80 && x < 800 && y > -200 && y < 620) {
                                focusActor = a;
                                break;
                            }
                        }
                    }
                }
                if (moveLimitY < 960) {
                    if (moveLimitY <= 240) {
                        moveLimitY += stepSize;
                        if (moveLimitY >= 240) {
                            queueDraw(1, 20, false);
                        }
                    } else {
                        moveLimitY += stepSize;
                    }
                }
                if (focusActor.actorSubKind >= 3 && focusActor.actorSubKind < 6) {
                    inBoss = true;
                    if (moveLimitY >= 480 && moveActive) {
                        moveActive = false;
                        runScriptCommand(121, 0, 10, -1, -1);
                        if (focusActor.actorSubKind > 3 && focusActor.actorSubKind < 6) {
                            focusActor.actorSubKind++;
                        }
                    }
                    // Each full 960-pixel sweep uses up one fillEnd. Once fillEnd drops below 0,
                    // the selection is reset.
                    if (moveLimitY >= 960) {
                        fillStart = 3;
                        moveLimitY = 0;
                        lastPressed = 480;
                        fillEnd--;
                        for (Actor a = Actor.player; a != null; a = a.nextUnit) {
                            if (a.type == 44 || a.type == 45) {
                                a.active = true;
                            }
                        }
                    }
                    if (fillEnd < 0) {
                        resetSelection();
                    }
                }
                if (focusActor != null) {
                    int bw = Actor.effects[24].getFrameWidth(0);
                    for (Actor a = Actor.player; a != null; a = a.nextUnit) {
                        // A type 44 actor is hit inside the 480-pixel band above moveLimitY. It is
                        // spared only when it is at or below the focus actor, at least 15 pixels
                        // inside its width, and the focus sub-kind is 2..5.
                        if (a.type == 44 && a.active &&
                                (a.posY < focusActor.posY || a.screenX < focusActor.screenX + 15 ||
                                        a.screenX > focusActor.screenX + bw - 15 ||
                                        focusActor.actorSubKind < 2 || focusActor.actorSubKind >= 6) &&
                                moveLimitY > a.screenY && moveLimitY - 480 < a.screenY &&
                                a.state != 9) {
                            if (a.state == 34) {
                                resetState();
                                if (Actor.leaderActor != null && Actor.leaderActor.type == 45 &&
                                        Actor.leaderActor.state == 38) {
                                    Actor.leaderActor.setState(0);
                                }
                            }
                            a.active = false;
                            a.setPlayerState(9);
                            setCamera(3, 10);
                            a.health -= 20;
                            if (a.health <= 0) {
                                a.setPlayerState(2);
                            }
                        }
                        if (a.type == 45 && a.active && a.screenX > -35 && a.screenX < 835 &&
                                (a.posY < focusActor.posY || a.screenX < focusActor.screenX + 15 ||
                                        a.screenX > focusActor.screenX + bw - 15 ||
                                        focusActor.actorSubKind < 2 || focusActor.actorSubKind >= 6) &&
                                moveLimitY > a.screenY) {
                            if (a.state == 38) {
                                resetState();
                                if (player.state == 34) {
                                    player.setPlayerState(0);
                                }
                            }
                            // Type 45 actors with params[45] of 22 or 25 take 50 damage and
                            // survive if health remains. Any other type 45 actor is killed
                            // outright.
                            if (a.params[45] == 22 || a.params[45] == 25) {
                                if (a.state != 50) {
                                    a.active = false;
                                    a.health -= 50;
                                    a.setState(50);
                                    if (a.health <= 0) {
                                        a.setState(22);
                                    }
                                }
                            } else if (a.params[45] != 22 && a.params[45] != 25 && a.state != 19) {
                                a.active = false;
                                a.health = 0;
                                a.setState(19);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                moveY -= frameDelta;
                if (moveY <= 0) {
                    moveY = moveX;
                    fillStart = 1;
                    moveActive = true;
                }
                break;
            }
        }
    }

    /**
     * Adaptive binary decode with 11-bit probabilities, where bound = (range >> 11) * prob. Below
     * bound the bit is 0 and the probability moves 1/32 toward 2048. Otherwise the bit is 1 and it
     * moves 1/32 toward 0.
     */
    private static int decodeBit(int i) {
        int prob = probabilities[i];
        long bound = (rangeHigh >> 11) * prob;
        if (codeValue < bound) {
            rangeHigh = bound;
            probabilities[i] = (short) (prob + (2048 - prob >> 5));
            // Keeps the range at or above 2^24 by shifting in one input byte.
            if (rangeHigh < 16777216L) {
                codeValue = (codeValue << 8) | (inputData[inputPos++] & 0xFF);
                rangeHigh <<= 8;
            }
            return 0;
        }
        rangeHigh -= bound;
        codeValue -= bound;
        probabilities[i] = (short) (prob - (prob >> 5));
        if (rangeHigh < 16777216L) {
            codeValue = (codeValue << 8) | (inputData[inputPos++] & 0xFF);
            rangeHigh <<= 8;
        }
        return 1;
    }

    /**
     * Indices 0..16 map to two-letter codes. Any other index gives null.
     */
    private static String getLanguageCode(int i) {
        String lang = null;
        switch (i) {
            case 0:
                lang = "EN";
                break;
            case 1:
                lang = "DE";
                break;
            case 2:
                lang = "FR";
                break;
            case 3:
                lang = "IT";
                break;
            case 4:
                lang = "ES";
                break;
            case 5:
                lang = "BR";
                break;
            case 6:
                lang = "PT";
                break;
            case 7:
                lang = "JP";
                break;
            case 8:
                lang = "CN";
                break;
            case 9:
                lang = "KR";
                break;
            case 10:
                lang = "RU";
                break;
            case 11:
                lang = "TR";
                break;
            case 12:
                lang = "PL";
                break;
            case 13:
                lang = "CZ";
                break;
            case 14:
                lang = "NL";
                break;
            case 15:
                lang = "TH";
                break;
            case 16:
                lang = "VI";
                break;
            default:
                lang = null;
                break;
        }
        return lang;
    }
    // ---- from Game.8 ----
    public static int energy;

    private static int stateTicks;
    private static int activeLaneCount;
    static int bonusAmount = 0;

    private static byte[] hideIds = {};
    private static Animator[] sprites3;
    public static int[] statValues = new int[7];
    private static int buttonStateA = 0;
    private static String charsetName = "UTF-8";

    static boolean pendingFlag;
    private static boolean confirmFlag;
    static boolean gameOver;
    private static String[][] resourceNames;
    private static byte[][] compressedBlocks;
    private static byte[] cinematicTable;
    private static short[] cinematicIds;
    private static byte[] trackData;
    private static byte[] trackFlags;
    private static boolean continueFlag;
    private static boolean isStarting;
    private static boolean resumeFlag;
    private static Animator[] cameraViews;
    private static int loadState = -1;
    private static int[] levelIndexTable;
    private static int[][] resourceIndexes;
    private static boolean quickPlay;
    private static boolean resumeRequested;
    private static long[] effectDurations = new long[5];
    private static byte[] blockIds = {};
    private static byte[] skipIds = {};
    private static int[] entries = {41, 42, 43, 48, 46, 44, 45, 47, 51, 52, 49};
    private static int[] itemIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    static final int inputMode = 0;
    static final int platformId = 0;
    private static boolean gameOverFlag2;
    private static int starSpawnTimer;

    /**
     * 按索引取字符串：高位为组号，低 10 位为组内序号。
     */
    private static String loadString(int strIdx) {
        // Example: index 2053 is group 2, entry 5. An entry's length is the gap between
        // consecutive offsets, so resourceIndexes[m] needs one more offset than the group has
        // strings.
        int m = strIdx >> 10;
        int n = strIdx & 1023;

        String result;
        // Groups decoded by decodeStringBlock are served from resourceNames. Otherwise the string
        // is cut from the raw block on every call.
        if (resourceNames != null && resourceNames[m] != null) {
            result = resourceNames[m][n];
        } else {
            result = null;
            try {
                int len = resourceIndexes[m][n + 1] - resourceIndexes[m][n];
                // A zero-length entry gives null, not an empty string.
                if (len == 0) {
                    result = null;
                } else if (!Game.charsetName.equals("UTF-8")) {
                    result = new String(compressedBlocks[m], resourceIndexes[m][n], len, Game.charsetName);
                } else {
                    result = decodeUtf8(compressedBlocks[m], resourceIndexes[m][n], len);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    private static int[][] activeEffects = new int[5][4];
    /**
     * Each of the 5 rows holds [0] (must be positive), [1] and [2] as arguments for script command
     * 100, and [3] set to 1 while running. effectDurations holds the milliseconds left.
     */
    static void updateEffects() {
        if (activeEffects != null) {
            for (int i = 0; i < 5; i++) {
                if (activeEffects[i][0] > 0 && activeEffects[i][3] == 1) {
                    // Expiry is tested before the decrement, so the command fires on the call
                    // after the time reaches zero. The whole row is then cleared so it fires once.
                    if (effectDurations[i] <= 0L) {
                        runScriptCommand(100, activeEffects[i][2], activeEffects[i][1], -1, -1);
                        activeEffects[i][0] = 0;
                        effectDurations[i] = 0L;
                        activeEffects[i][1] = 0;
                        activeEffects[i][2] = 0;
                        activeEffects[i][3] = 0;
                    } else if (isStandardMode()) {
                        effectDurations[i] -= (long) frameDelta;
                    }
                }
            }
        }
    }
    static void clearEffects() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                activeEffects[i][j] = 0;
            }
            effectDurations[i] = 0L;
        }
    }


    static final byte[] loadBytes(int index) {
        return decodeLzma(index);
    }

    static String getString(int index) {
        return loadString(index);
    }

    /**
     * Decodes every string of block strIdx once, then drops its raw offsets and bytes. A block
     * with a count of 0 is left untouched.
     */
    private static void decodeStringBlock(int strIdx) {
        if (resourceOffsets[strIdx] != 0) {
            String[] arr = new String[resourceOffsets[strIdx]];

            for (int j = 0; j < resourceOffsets[strIdx]; j++) {
                arr[j] = loadString(j + (strIdx << 10));
            }

            // This assignment must come after the loop. loadString reads the raw data only while
            // resourceNames[strIdx] is null, and the raw arrays are released right after.
            resourceNames[strIdx] = arr;
            resourceIndexes[strIdx] = null;
            compressedBlocks[strIdx] = null;
            System.gc();
        }
    }

    public static void resetTimer() {
        countdownMillis = 0L;
        buttonStateA = 0;
    }

    /**
     * levelIndexTable maps strIdx to a block, and -1 means none. It is set back to -1, so a second
     * call does nothing.
     */
    private static void releaseStringBlock(int strIdx) {
        if (levelIndexTable != null) {
            int blockIdx = levelIndexTable[strIdx];
            if (blockIdx != -1) {
                int j;
                if (resourceNames[blockIdx] != null) {
                    for (j = 0; j < resourceOffsets[blockIdx]; j++) {
                        resourceNames[blockIdx][j] = null;
                    }

                    resourceNames[blockIdx] = null;
                }

                resourceIndexes[blockIdx] = null;
                compressedBlocks[blockIdx] = null;
                resourceOffsets[blockIdx] = 0;
                levelIndexTable[strIdx] = -1;
            }
        }
    }

    private static String countdownText;
    private static long countdownMillis;
    private static int countdownMinutes;
    private static int countdownSeconds;
    /**
     * buttonStateA: 0 idle, 1 waits one frame, 2 counts down, 3 keeps the final text for one call
     * and then returns to idle.
     */
    public static void updateTimers() {
        switch (buttonStateA) {
            case 0:
            default:
                break;
            case 1:
                buttonStateA = 2;
                break;
            case 2:
                // Time runs only in standard mode.
                if (isStandardMode()) {
                    countdownMillis -= (long) frameDelta;
                }
                // Once below zero, the text reads "0:00" and the state moves to 3.
                if (countdownMillis < 0L) {
                    buttonStateA = 3;
                    countdownMinutes = 0;
                    countdownSeconds = 0;
                } else {
                    // Example: 75500 ms gives "1:15", and 65000 gives "1:05" through the zero pad.
                    countdownMinutes = (int) (countdownMillis / 60000L);
                    countdownSeconds = (int) (countdownMillis / 1000L % 60L);
                }
                if (countdownSeconds < 10) {
                    countdownText = new StringBuffer().append(countdownMinutes).append(":").append("0").append(countdownSeconds).toString();
                } else {
                    countdownText = new StringBuffer().append(countdownMinutes).append(":").append(countdownSeconds).toString();
                }
                break;
            case 3:
                buttonStateA = 0;
        }
    }

    private static void setPanelStyle(int colorType) {
        switch (colorType) {
            case 9:
                tileTable[9][1] = -1;
                tileTable[9][0] = -1;
                tileTable[9][2] = 0;
                break;
            case 10:
                tileTable[10][1] = 0;
                tileTable[10][2] = 40;
                tileTable[10][3] = 16777215;
                tileTable[10][4] = 0;
                tileTable[10][5] = 8;
                tileTable[10][0] = -1;
                break;
            case 12:
                tileTable[12][1] = 255;
                tileTable[12][0] = -1;
                break;
            case 13:
                tileTable[13][1] = 100;
                tileTable[13][2] = -1;
                tileTable[13][0] = -1;
                tileTable[13][3] = 100;
                tileTable[13][4] = 100;
                break;
            case 14:
                tileTable[14][0] = -16777216;
        }
    }

    static void spawnParticles() {
        if (bloodEnabled && activeLaneCount < 2) {
            for (int i = 0; i < 2; i++) {
                if (cameraViews[i].isFinished()) {
                    // nextInt() % n keeps the sign, so x lands within ±199 of the actor and y
                    // within ±59.
                    int x = player.screenX + (random.nextInt() % 200);
                    int y = player.screenY + (random.nextInt() % 60);
                    // >>> 1 clears the sign bit, so the animation is 1 to 4.
                    int anim = ((random.nextInt() >>> 1) % 4) + 1;
                    cameraViews[i].setPosition(x, y);
                    cameraViews[i].setAnimation(anim, 1);
                    activeLaneCount++;
                }
            }
        }
    }
    private static int[][] slotTable;
    static int activeBgmId;


    /**
     * subType 0 builds the menu, 1 runs input and transitions each frame, 2 updates layers, 3
     * stores the selection and queue head, 4 clears the selection.
     */
    private void paintMenu(int subType) {
        int i;
        renderSprite(0, 0, 800, 480);
        buttonCount = 0;
        int y = this.getLayerValue9(2, 1);
        int height = getLayerValue6(2, 1);
        int gap = this.getLayerAttribute(2, 1);
        for (i = 0; i < itemCount; i++) {
            // Row i sits at baseY + i * (gap + y) + y / 2. With y 40 and gap 10, row 2 is at baseY
            // + 120.
            this.pushDrawCommand(baseX, baseY + (i * (gap + y)) + (y / 2), height, y, 10, i, 26, i, 7, i, true);
        }
        this.pushDrawCommand(this.getFrameX(7, 0) - 15, this.getCell(7, 0), this.getFrameWidth(7, 0, 5) + 30, this.getFrameHeight(7, 0, 5), 30, 0, 30, 0, 2, 0, false);
        this.pushDrawCommand(this.getFrameX(7, 1) - 15, this.getCell(7, 1), this.getFrameWidth(7, 1, 5) + 30, this.getFrameHeight(7, 1, 5), 31, 0, 31, 0, 3, 0, false);
        if (tutorialActive) {
            buttonCount = 0;
            this.pushDrawCommand(ButtonConstants.titleX, ButtonConstants.titleY, ButtonConstants.titleWidth, ButtonConstants.titleHeight, 25, 1, 27, 1, 6, 1, true);
            this.pushDrawCommand(ButtonConstants.buttonX, ButtonConstants.buttonY, ButtonConstants.buttonWidth, ButtonConstants.buttonHeight, 25, 2, 27, 2, 6, 2, true);
        }
        int i2;
        if (subType == 0) {
            gameOverFlag2 = true;
            quickPlay = false;
            setEntries(entries);
            // Whether entry 41 or 42 is removed depends on saveBuffer[7] being positive.
            if (saveBuffer[7] > 0) {
                removeEntry(41, true);
            } else {
                removeEntry(42, true);
            }
            if (!InputHandler.isFirstOptionAvailable()) {
                removeEntry(51, true);
            }
            if (!InputHandler.isSecondOptionAvailable()) {
                removeEntry(52, true);
            }
            this.initGuiMenu(0, 2, 1, 3, 0, 3);
            resetScroll();
            this.setSequenceState(2, -1, false);
            if (!Animator.isSoundPlaying(0) && (isSoundEnabled() || isMusicEnabled())) {
                resumeRequested = true;
            }
            if (resumeRequested) {
                if (soundMode == 1) {
                    queueDraw(0, 0, true);
                }
                resumeRequested = false;
            }
            dirtyScene = true;
            menuState = 6;
            cursorDir = 1;
            setMode3(1);
        }
        if (subType == 3) {
            clipMaxTable[0] = selectedIndex;
            clipMinTable[0] = queueHead;
        }
        if (subType == 4) {
            resetFlags();
            selectedIndex = -1;
        }
        if (subType == 1) {
            if (firstFrame2) {
                resetFlags();
            }
            if (endPending) {
                endPending = false;
                cursorDir = -1;
                fadeDuration = 0;
                if (cursorX == 28 && cursorY == 0) {
                    saveState();
                    loadState = -1;
                    // Returning here skips the rest of this frame's menu update after saving.
                    return;
                }
                if (cursorX == 59 && cursorY == 0) {
                    reloadSave();
                    currentLevel = itemIds[0];
                    resetSlot(0);
                    energy2 = 12;
                    loadStage = 2;
                    setPendingIndex(5);
                }
            } else if (!(transitionState == 0 || transitionState == 2 || menuState == 6 || menuState == 5 || menuState == 4)) {
                if (findActiveSlot() == -1 && confirmFlag) {
                    confirmFlag = false;
                    clearBuffers();
                }
                i2 = findFreeSlot();
                if (backFlag) {
                    menuState = 5;
                    showDialog(28, 1, false);
                    playConfirmCue();
                }
                if ((actionTriggered && lastAction == 7) || ((i2 == 5 || i2 == 11) && !confirmFlag)) {
                    lastAction = 0;
                    playConfirmCue();
                    transitionState = 2;
                    // Starts a 500 ms countdown run by updateFade.
                    transitionTimer = 500;
                    clipMaxTable[0] = selectedIndex;
                    clipMinTable[0] = queueHead;
                    updateSelection();
                    // The mask keeps the low 28 bits, the entry id without its top four bits.
                    if ((activeEntries[selectedIndex] & 268435455) == 43) {
                        animating = false;
                        if (saveBuffer[7] > 0) {
                            menuState = 5;
                            showDialog(59, 1, false);
                        } else {
                            saveBuffer[7] = 0;
                            reloadSave();
                            currentLevel = itemIds[0];
                            menuState = 1;
                            energy2 = 12;
                            loadStage = 2;
                        }
                    } else if ((activeEntries[selectedIndex] & 268435455) == 41) {
                        animating = false;
                        quickPlay = true;
                        saveBuffer[7] = 0;
                        reloadSave();
                        currentLevel = itemIds[0];
                        menuState = 1;
                        energy2 = 12;
                        loadStage = 2;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 42) {
                        animating = false;
                        // Caps a too-large stored index so itemIds[saveBuffer[7]] stays in range.
                        if (saveBuffer[7] >= itemIds.length) {
                            saveBuffer[7] = (byte) (itemIds.length - 1);
                        }
                        currentLevel = itemIds[saveBuffer[7]];
                        computeLevelBaseValue();
                        if (isUnlockedLevel()) {
                            menuState = 4;
                            energy2 = 11;
                        } else {
                            menuState = 1;
                            energy2 = 12;
                            loadStage = 2;
                        }
                    } else if ((activeEntries[selectedIndex] & 268435455) == 46) {
                        clipMaxTable[10] = 0;
                        demoMode = true;
                        menuState = 4;
                        energy2 = 21;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 48) {
                        clipMaxTable[9] = 0;
                        clipMinTable[9] = 0;
                        menuState = 4;
                        energy2 = 20;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 44) {
                        clipMaxTable[2] = 0;
                        menuState = 4;
                        energy2 = 9;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 45) {
                        demoMode = true;
                        menuState = 4;
                        energy2 = 16;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 47) {
                        menuState = 4;
                        energy2 = 13;
                    } else if ((activeEntries[selectedIndex] & 268435455) == 49) {
                        menuState = 5;
                        showDialog(28, 1, false);
                    } else if ((activeEntries[selectedIndex] & 268435455) == 51) {
                        Animator.stopAll();
                        setPendingIndex(24);
                    } else if ((activeEntries[selectedIndex] & 268435455) == 52) {
                        resetSlot(0);
                        setPendingIndex(25);
                    }
                } else if (findSelectedSlot() == SizeConstants.itemHeight) {
                    menuState = 5;
                    showDialog(28, 1, false);
                }
            }
            moveSelection();
            // The transition step is skipped while the countdown started above runs.
            if (transitionState != 2) {
                updateTransition(true);
            }
            updateFade(frameDelta);
            setFrameGridEntry(7, 0, 10, 0);
            setFrameGridEntry(7, 1, 10, 0);
            setFrameGridEntry(7, 2, 10, 0);
            setFrameGridEntry(7, 3, 10, 0);
            // Each button's highlight frame depends on whether the last action was that button.
            if (hasBonus2 & (lastAction == 30)) {
                setFrameGridEntry(7, 2, 10, 1);
            } else {
                setFrameGridEntry(7, 0, 10, 1);
            }
            if (hasBonus2 & (lastAction == 31)) {
                setFrameGridEntry(7, 3, 10, 1);
            } else {
                setFrameGridEntry(7, 1, 10, 1);
            }
        }
        if (subType == 2) {
            updateLayerObjects(1);
            if (!(tutorialActive || energy2 == 12 || gameOver)) {
                updateLayerObjects(2);
            }
            if ((!(busy2 || tutorialActive)) && (menuState == 0 || transitionState == 0 || transitionState == 2) && !tutorialActive && !loading) {
                updateLayerObjects(7);
            }
        }
    }

    static void updateParticles2() {
        if (bloodEnabled && activeLaneCount > 0) {
            for (int i = 0; i < 2; i++) {
                if (cameraViews[i].isFinished()) {
                    activeLaneCount--;
                } else {
                    cameraViews[i].update(frameDelta);
                }
            }
        }
    }

    /**
     * Math.abs(Integer.MIN_VALUE) stays negative.
     */
    static final int absValue(int n) {
        return Math.abs(n);
    }

    /**
     * Only on level 7 with effect 32 present. slotTable is reallocated on each call, so every star
     * starts inactive.
     */
    static void initSprites() {
        if (Actor.effects[32] != null && currentLevel == 7) {
            hasCheckpoint = true;
            if (sprites3 == null) {
                sprites3 = new Animator[150];
            }
            slotTable = new int[150][5];
            for (int i = 0; i < 150; i++) {
                sprites3[i] = new Animator(Actor.effects[32], 0, 0);
            }
        }
    }

    /**
     * Keeps the top 16 bits and copies the red byte into both lower bytes. Example: 0xFF123456
     * becomes 0xFF121212.
     */
    static final int swapRedBlue(int n) {
        int red = (n >> 16) & 255 & 255;
        return ((n & -65536) | (red << 8)) | red;
    }

    private static boolean hasCheckpoint;

    private static boolean isSoundEnabled() {
        return saveBuffer[2] == 1;
    }

    // 返回 itemId 在 itemIds 中的下标，找不到时为 0
    private static int findItemIndex(int itemId) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == itemId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Slot layout: [0] x, [1] y, [2] and [3] their base offsets, [4] 1 while in use. A new star
     * starts at a random x on y 480 every 100 to 200 ms. When all 150 slots are busy none spawns,
     * but the timer still resets.
     */
    static void updateStars() {
        int i2;
        if (hasCheckpoint) {
            if (starSpawnTimer <= 0) {
                int i = 0;
                while (true) {
                    if (i >= 150) {
                        i2 = -1;
                        break;
                    } else if (slotTable[i][4] == 0) {
                        i2 = i;
                        break;
                    } else {
                        i++;
                    }
                }
                if (i2 != -1) {
                    slotTable[i2][4] = 1;
                    slotTable[i2][0] = randomInRange(0, 800);
                    slotTable[i2][1] = 480;
                    slotTable[i2][2] = baseOffset(slotTable[i2][0], true);
                    slotTable[i2][3] = baseOffset(slotTable[i2][1], false);
                    // randomInRange(0, 99) % 5 gives animation 0 to 4.
                    sprites3[i2].setAnimation(randomInRange(0, 99) % 5, -1);
                }
                starSpawnTimer = randomInRange(100, 200);
            } else {
                starSpawnTimer -= frameDelta;
            }
            for (int i3 = 0; i3 < 150; i3++) {
                if (slotTable[i3][4] == 1) {
                    sprites3[i3].update(frameDelta);
                    slotTable[i3][1] = fromBaseOffset(slotTable[i3][3], false);
                    // Rises one pixel per call whatever frameDelta is. Below y 0 the slot is
                    // freed.
                    slotTable[i3][1] = slotTable[i3][1] - 1;
                    if (slotTable[i3][1] < 0) {
                        slotTable[i3][4] = 0;
                    }
                    slotTable[i3][0] = fromBaseOffset(slotTable[i3][2], true);
                    // Keeps x within 0..800.
                    if (slotTable[i3][0] < 0) {
                        slotTable[i3][0] = slotTable[i3][0] + 800;
                    } else if (slotTable[i3][0] > 800) {
                        slotTable[i3][0] = slotTable[i3][0] - 800;
                    }
                    slotTable[i3][2] = baseOffset(slotTable[i3][0], true);
                    slotTable[i3][3] = baseOffset(slotTable[i3][1], false);
                }
            }
        }
    }

    /**
     * Truncating division, so with a scale of 256, 90 gives 64, 45 gives 32 and 1 gives 0.
     */
    static final int angleToUnits(int deg) {
        return (deg * angleScale) / 360;
    }

    /**
     * Clears only the first keyCount entries, and does nothing unless both arrays exist.
     */
    public static void clearBuffers() {
        if (slotStates != null && keyDown != null) {
            for (int i = 0; i < keyCount; i++) {
                slotStates[i] = 0;
                keyDown[i] = 0;
            }
        }
    }

    private static int keyCount = 25;
    private static byte[] keyDown;
    private static int ANGLE_360 = angleToUnits(360);

    /**
     * A quarter turn shift of sin; cos(0) reads sin(64), the last entry of the table.
     */
    static final int cos(int angle) {
        return sin(angle90 - angle);
    }

    /**
     * With music active, continue unless resumeFlag is set without continueFlag. With none (-1),
     * the answer follows isPaused.
     */
    private static boolean canContinue() {
        if (activeBgmId != -1) {
            if (continueFlag) {
                return true;
            }
            return !resumeFlag;
        }
        return !isPaused();
    }

    private static int[] levelIds = {0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92, 98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177, 181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234, 237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256, 256};

    /**
     * A full turn is ANGLE_360 units (256). Masking with ANGLE_360 - 1 wraps correctly only while
     * that is a power of two. levelIds is read as a quarter-wave table indexed 0..angle90, so it
     * needs angle90 + 1 entries. Example: 200 lies past angle270 (192) and reads levelIds[56].
     */
    static int sin(int angle) {
        int value;
        int absA = angle < 0 ? -angle : angle;
        int az = absA & (ANGLE_360 - 1);
        if (az <= angle90) {
            value = levelIds[az];
        } else if (az < angle180) {
            value = levelIds[angle180 - az];
        } else if (az <= angle270) {
            value = -levelIds[az - angle180];
        } else {
            value = -levelIds[ANGLE_360 - az];
        }
        return angle < 0 ? -value : value;
    }

    static final void collectGarbage() {
        System.gc();
    }

    /**
     * 204 and 208 keep the default 11, and unknown ids give 0.
     */
    private static int mapItemIndex(int weaponId) {
        int index = 11;
        switch (weaponId) {
            case 201:
                index = 7;
                break;
            case 202:
                index = 8;
                break;
            case 203:
                index = 12;
                break;
            case 204:
            case 208:
                break;
            case 205:
                index = 13;
                break;
            case 206:
                index = 10;
                break;
            case 207:
                index = 14;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Only rows 0 to 9 are tested, and a done flag is never cleared here.
     */
    public static void checkSlot() {
        for (int i = 0; i <= 9; i++) {
            if (!achievementDone[i] && Actor.experienceLevel >= achievementThresholds[i]) {
                achievementDone[i] = true;
            }
        }
    }

    /**
     * Paired event types share a slot, and unknown types give 0. Type 19 also queues a draw.
     */
    private static int mapSlot(int eventType) {
        int slot;
        switch (eventType) {
            case 1:
            case 8:
                slot = 21;
                break;
            case 2:
            case 14:
                slot = 32;
                break;
            case 3:
            case 10:
                slot = 23;
                break;
            case 4:
            case 12:
                slot = 24;
                break;
            case 5:
            case 11:
            case 18:
                slot = 25;
                break;
            case 19:
                slot = 26;
                queueDraw(0, 0, true);
                break;
            default:
                slot = 0;
                break;
        }
        return slot;
    }

    static final void clearFlags() {
        // 0xf7e0 clears bits 5 to 10 and 12 to 15. Bits 0 to 4 and bit 11 are kept.
        effectFlags &= ~0xf7e0;
    }

    /**
     * Scans from the top, so the highest index with a positive state wins. Unlike clearBuffers,
     * this does not check slotStates for null.
     */
    public static int findActiveSlot() {
        int i = keyCount;
        do {
            i--;
            if (i < 0) {
                return -1;
            }
        } while (slotStates[i] <= 0);
        return i;
    }
    /**
     * Divides by 256, rounding halves up: 384 gives 2, 383 gives 1.
     */
    private static int roundShift(int v) {
        return (v + 128) >> 8;
    }

    private static int[] achievementThresholds = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12};

    /**
     * Opens the stored screen once, then resets energy2 to -1 and clears gameOver so it cannot
     * repeat. Screen 12 also sets continueFlag.
     */
    private static boolean handlePendingScreen() {
        if (gameOver && isPlaying) {
            setPendingIndex(energy2);
            if (energy2 == 12) {
                continueFlag = true;
            }
            energy2 = -1;
            gameOver = false;
            return true;
        }
        return false;
    }

    private static boolean isPlaying;
    private static boolean isPaused() {
        return isStarting || Actor.paused || (activeZoneId != -1 && (Actor.isGameOver || !Actor.isRunning));
    }
    private static boolean allLoaded() {
        boolean z = true;
        for (int i = 0; i < cinematicFrameCount; i++) {
            // &= rather than && so every track is advanced on each call, even after one has
            // reported unfinished.
            z &= advanceTrack(cinematicStart + i);
        }
        return z;
    }
    private static boolean actionTriggered;
    static boolean isNotInSkipList(int soundId) {
        for (int i = 0; i < skipIds.length; i++) {
            if (skipIds[i] == soundId) {
                return false;
            }
        }
        return true;
    }

    private static int cinematicFrameCount;

    /**
     * States 27 to 29 freeze the effect and countdown timers.
     */
    private static boolean isStandardMode() {
        return player.state != 27 && player.state != 28 && player.state != 29;
    }
    private static boolean isNotInHideList(int soundId) {
        for (int i = 0; i < hideIds.length; i++) {
            if (hideIds[i] == soundId) {
                return false;
            }
        }
        return true;
    }

    private static boolean isUnlockedLevel() {
        // Levels 3 and above, except 8.
        return currentLevel >= 3 && currentLevel != 8;
    }

    private static boolean isNotInBlockList(int soundId) {
        for (int i = 0; i < blockIds.length; i++) {
            if (blockIds[i] == soundId) {
                return false;
            }
        }
        return true;
    }

    private static int cinematicStart;
    /**
     * State 0 counts up from a negative timer to 0, then settles in 1 with 500 queued. State 2
     * counts down to 0 and parks in 3. False means any state other than 0, 2 or 3.
     */
    private static boolean updateFade(int delta) {
        if (transitionState == 0) {
            transitionTimer += delta;
            if (transitionTimer >= 0) {
                transitionTimer = 500;
                transitionState = 1;
            }
            return true;
        } else if (transitionState == 2) {
            transitionTimer -= delta;
            if (transitionTimer <= 0) {
                transitionTimer = 0;
                transitionState = 3;
            }
            return true;
        } else if (transitionState == 3) {
            return true;
        } else {
            return false;
        }
    }
    public static void restoreAchievements() {
        // Copies 12 entries, so both arrays need at least 12.
        for (int i = 0; i < 12; i++) {
            achievementDone[i] = achievementDefaults[i];
        }
    }

    private static boolean isInFilter(int id) {
        int len = Updatable.filteredIds.length;
        for (int i = 0; i < len; i++) {
            if (id == Updatable.filteredIds[i]) {
                return true;
            }
        }
        return false;
    }

    public static void resetCounters() {
        for (int i = 0; i < 5; i++) {
            statValues[i] = 0;
        }
    }

    /**
     * cinematicTable holds each cinematic's track count, and those tracks lie back to back in
     * trackFlags. Example: counts 3, 2, 4 place cinematic 2 at offsets 5 to 8. Only the first
     * matching id is changed.
     */
    private static boolean clearFlagsFor(int soundId) {
        for (int i = 0; i < cinematicCount2; i++) {
            if (cinematicIds[i] == soundId) {
                int offset = 0;
                for (int j = 0; j < i; j++) {
                    offset += cinematicTable[j];
                }
                for (int j = 0; j < cinematicTable[i]; j++) {
                    // & -3 clears bit 1 alone.
                    trackFlags[offset + j] = (byte) (trackFlags[offset + j] & -3);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan, but the state must be exactly 1.
     */
    public static int findSelectedSlot() {
        int i = keyCount;
        do {
            i--;
            if (i < 0) {
                return -1;
            }
        } while (slotStates[i] != 1);
        return i;
    }
    // ---- from Game.9 ----
    private static boolean musicPaused;
    public static Actor cameraFocus;
    private static boolean isFrameBusy;
    private static Actor focusedEntity;
    private static boolean conditionResult;
    private static int cameraBaseX;
    private static int cameraBaseY;
    static int nextState;
    private static boolean ready2;
    public static int elapsedTime;
    private static boolean hasPendingAction;
    private static boolean fullRedraw;
    private static int startX;
    private static int startY;
    private static int moveAccumX;
    private static int moveAccumY;
    private static int offsetTileX;
    private static int offsetTileY;
    private static byte[] script;
    private static boolean cinematicDebug;
    private static int[] trackElapsed;
    /**
     * Script offset of the step a track ran last.
     */
    private static int[] trackDelays;
    /**
     * Script offset of each track's next step, or -1 once the track has ended.
     */
    private static int[] trackLoops;
    /**
     * Script offset where each track's data ends.
     */
    private static int[] trackEnd;
    /**
     * Holds a track's x speed in 1/256 pixels times 1024 per time unit, not a phase.
     */
    private static int[] trackPhases;
    /**
     * Holds a track's y speed, in the same units as trackPhases.
     */
    private static int[] trackTimers;
    private static boolean fragmentPending;
    private static int lastCameraX;
    private static int[] cellIndices;
    public static boolean[] cameraLocked = new boolean[9];
    private static boolean savedLoadFlag;
    static final int ALIGN_BOTTOM = 0;
    static int hudHeight;
    private static int musicRestartTimer;
    private static int pendingArg;
    private static int pendingEvent;
    private static int pendingArg2;
    /**
     * Multiplier applied to every step time read from the script: a step unit is an animation
     * frame of 66 ms, as in Animator.
     */
    private static int timeScale = 66;
    private static boolean abortFlag;
    private boolean awaitingInput;

    /**
     * Runs one track of the current cinematic for this frame. Returns true only once the track has
     * no step left (trackLoops is -1). While the track is running it returns false, even on frames
     * that execute a step. A track's bytes in script are a list of steps. Each step is a 16-bit
     * time, a one-byte command count, and then that many commands. Each command is an opcode byte
     * followed by its fixed-size arguments.
     */
    private static boolean advanceTrack(int track) {
        boolean finished;
        if (trackLoops[track] == -1) {
            finished = true;
        } else {
            trackElapsed[track] += frameDelta;
            short interval = readShortLE(script, trackLoops[track]);

            // Run every command of the current step once its time has come
            if (trackElapsed[track] >= interval * timeScale) {
                int pos = trackLoops[track] + 2;
                int commandCount = script[pos++] & 0xff;
                // Every opcode must advance pos by exactly the size of its arguments. An opcode
                // that reaches default advances nothing, so the rest of the step would be read
                // from the wrong offset.
                for (int command = 0; command < commandCount; command++) {
                    switch (script[pos++] & 0xff) {
                        case 11: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            pos += 4;
                            if (cinematicDebug) {
                                new StringBuffer().append("set camera position directly x:").append(x)
                                        .append("  y:").append(y);
                            }
                            // Opcode 11 takes the top-left corner of the view. It also resets the
                            // start point and accumulators used by the interpolated camera move.
                            Animator.setLayerPosition(1, x, y);
                            if (cameraLocked[currentLevel]) {
                                Animator.setLayerPosition(0, x >> 1, 0);
                            }
                            cameraFocus.posX = Animator.getLayerX(1) << 8;
                            cameraFocus.posY = Animator.getLayerY(1) << 8;
                            lastCameraX = cameraFocus.posX;
                            startX = cameraFocus.posX;
                            startY = cameraFocus.posY;
                            moveAccumX = 0;
                            moveAccumY = 0;
                            focusedEntity = null;
                            break;
                        }
                        case 12: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            pos += 4;
                            // Opcode 12 takes the point to centre on, so half the view size is
                            // subtracted before the layer is placed.
                            int left = x - viewWidth / 2;
                            Animator.setLayerPosition(1, left, y - viewHeight / 2);
                            if (cameraLocked[currentLevel]) {
                                Animator.setLayerPosition(0, left >> 1, 0);
                            }
                            cameraFocus.posX = Animator.getLayerX(1) << 8;
                            cameraFocus.posY = Animator.getLayerY(1) << 8;
                            lastCameraX = cameraFocus.posX;
                            focusedEntity = null;
                            break;
                        }
                        case 13: {
                            int entity = script[pos] & 0xff;
                            // Entity numbers in the script are relative to cinematicStart.
                            // Following lasts until opcode 11 or 12 clears focusedEntity.
                            focusedEntity = objectTracks[entity + cinematicStart];
                            offsetTileX = readShortLE(script, pos + 1);
                            offsetTileY = readShortLE(script, pos + 3);
                            pos += 5;
                            break;
                        }
                        case 21: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            pos += 4;
                            if (objectTracks[track] != null) {
                                objectTracks[track].posX = x << 8;
                                objectTracks[track].posY = y << 8;
                            }
                            break;
                        }
                        case 22: {
                            short anim = readShortLE(script, pos);
                            pos += 2;
                            if (objectTracks[track] != null) {
                                objectTracks[track].updateFacing();
                                objectTracks[track].playAnimation(anim, -1);
                                if (objectTracks[track].locked) {
                                }
                            }
                            break;
                        }
                        case 23: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            if (objectTracks[track] != null) {
                                // Bit 0x800000 also sets dead and bit 0x20000000 also sets locked.
                                // The whole mask is still ORed into flags.
                                if ((mask & 0x800000) != 0) {
                                    objectTracks[track].dead = true;
                                }
                                if ((0x20000000 & mask) != 0) {
                                    objectTracks[track].locked = true;
                                }
                                Actor actor = objectTracks[track];
                                actor.flags = mask | actor.flags;
                                objectTracks[track].updateFacing();
                            }
                            break;
                        }
                        case 24: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            if (objectTracks[track] != null) {
                                if ((mask & 0x800000) != 0) {
                                    objectTracks[track].dead = false;
                                }
                                if ((0x20000000 & mask) != 0) {
                                    new StringBuffer().append("Resume the Object Anim  at Index = ").append(track);
                                    objectTracks[track].locked = false;
                                }
                                Actor actor = objectTracks[track];
                                // Clears the mask bits from flags. Dead and locked are cleared too
                                // when their bits are in the mask.
                                actor.flags = ~mask & actor.flags;
                                objectTracks[track].updateFacing();
                            }
                            break;
                        }
                        // Opcodes 31 and 32 do nothing but skip their arguments, which keeps pos
                        // in step with the script.
                        case 31:
                            pos += 4;
                            break;
                        case 32:
                            pos += 2;
                            break;
                        case 34: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            setActorPosition(arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 35: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            setActorPosition(arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 36: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            setActorPosition(arg1, arg2, arg3, arg4);
                            pos += 8;
                            break;
                        }
                        case 37:
                            runScriptCommand(readShortLE(script, pos), -1, -1, -1, -1);
                            pos += 2;
                            break;
                        case 38: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(arg1, arg2, -1, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 39: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(arg1, arg2, arg3, -1, -1);
                            pos += 6;
                            break;
                        }
                        case 41: {
                            short x = readShortLE(script, pos);
                            short y = readShortLE(script, pos + 2);
                            objectSlots[track].posX = x << 8;
                            objectSlots[track].posY = y << 8;
                            pos += 4;
                            break;
                        }
                        case 42: {
                            short anim = readShortLE(script, pos);
                            objectSlots[track].animator.setAnimation(anim, -1);
                            pos += 2;
                            break;
                        }
                        case 43: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            // Unlike opcode 23, a mask with the dead bit only sets dead and leaves
                            // flags unchanged. objectSlots[track] must not be null for opcodes 41
                            // to 44.
                            if ((mask & 0x800000) != 0) {
                                objectSlots[track].dead = true;
                                break;
                            }
                            Actor slot = objectSlots[track];
                            slot.flags = mask | slot.flags;
                            break;
                        }
                        case 44: {
                            int mask = readIntLE(script, pos);
                            pos += 4;
                            // With the dead bit, only dead is cleared. The other mask bits stay
                            // set in flags.
                            if ((mask & 0x800000) != 0) {
                                objectSlots[track].dead = false;
                                break;
                            }
                            Actor slot = objectSlots[track];
                            slot.flags = ~mask & slot.flags;
                            break;
                        }
                        case 50: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            new StringBuffer().append("START CINEMATIC CCMD CALL  ").append(arg1).append("   ")
                                    .append(arg2);
                            new StringBuffer().append("Starting ").append(arg2);
                            runScriptCommand(100, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 51: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(104, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 52: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(105, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 53:
                            runScriptCommand(103, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 54:
                            runScriptCommand(106, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 55: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            short arg5 = readShortLE(script, pos + 8);
                            // The arguments are passed in the order (1,2), (4,5), (3), not in the
                            // order they are stored.
                            runScriptCommand(104, arg1, arg2, -1, -1);
                            runScriptCommand(105, arg4, arg5, -1, -1);
                            runScriptCommand(106, arg3, -1, -1, -1);
                            pos += 10;
                            break;
                        }
                        case 56: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(107, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 57: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            pos += 8;
                            // The four arguments are consumed whether or not the command runs. It
                            // runs only when conditionResult is true at the time the step
                            // executes.
                            if (conditionResult) {
                                runScriptCommand(arg1, arg2, arg3, arg4, -1);
                            }
                            break;
                        }
                        case 58: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(109, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 59: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            pos += 8;
                            // This is the reverse of opcode 57: command 110 runs only when
                            // conditionResult is false.
                            if (!conditionResult) {
                                runScriptCommand(110, arg1, arg2, arg3, arg4);
                            }
                            break;
                        }
                        case 60: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(111, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 61: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(112, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 62:
                            runScriptCommand(113, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 63: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            // Opcodes 63 and 76 take the command id from the script itself rather
                            // than a fixed one.
                            runScriptCommand(arg1, arg2, arg3, arg4, -1);
                            pos += 8;
                            break;
                        }
                        case 64:
                            runScriptCommand(116, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 65: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(118, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 66: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(119, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 67: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            runScriptCommand(121, arg1, arg2, -1, -1);
                            pos += 4;
                            break;
                        }
                        case 68: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(122, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 70:
                            runScriptCommand(124, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 73:
                            runScriptCommand(135, readShortLE(script, pos), -1, -1, -1);
                            pos += 2;
                            break;
                        case 74: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            pos += 4;
                            runScriptCommand(136, arg1, arg2, -1, -1);
                            break;
                        }
                        case 75: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            runScriptCommand(179, arg1, arg2, arg3, -1);
                            pos += 6;
                            break;
                        }
                        case 76: {
                            short arg1 = readShortLE(script, pos);
                            short arg2 = readShortLE(script, pos + 2);
                            short arg3 = readShortLE(script, pos + 4);
                            short arg4 = readShortLE(script, pos + 6);
                            short arg5 = readShortLE(script, pos + 8);
                            runScriptCommand(arg1, arg2, arg3, arg4, arg5);
                            pos += 10;
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Speeds are cleared before the next step is looked at. A track whose next step
                // starts with no matching move stands still until that step runs.
                trackPhases[track] = 0;
                trackTimers[track] = 0;
                trackDelays[track] = trackLoops[track];
                // Reaching trackEnd marks the track as finished. The next call returns true
                // without reading script.
                if (pos >= trackEnd[track]) {
                    trackLoops[track] = -1;
                } else {
                    trackLoops[track] = pos;
                    int remaining = readShortLE(script, pos) * timeScale - trackElapsed[track];
                    if (remaining <= 0) {
                        return false;
                    }
                    // When the next step is due within one timeScale unit, no speed is set, so
                    // trackPhases and trackTimers stay 0. The camera or object then jumps to its
                    // target when that step runs, instead of gliding there.
                    if (remaining <= timeScale) {
                        return false;
                    }
                    // Set up the per-frame speed towards the target of the next step
                    switch (buffer[track]) {
                        case 1:
                            if (focusedEntity == null) {
                                if (script[pos + 3] == 11) {
                                    short x = readShortLE(script, pos + 4);
                                    short y = readShortLE(script, pos + 6);
                                    int distX = (x - Animator.getLayerX(1)) << 8;
                                    int distY = (y - Animator.getLayerY(1)) << 8;
                                    int speedX = (distX << 10) / remaining;
                                    int speedY = (distY << 10) / remaining;
                                    startX = Animator.getLayerX(1) << 8;
                                    startY = Animator.getLayerY(1) << 8;
                                    moveAccumX = 0;
                                    moveAccumY = 0;
                                    trackPhases[track] = speedX;
                                    trackTimers[track] = speedY;
                                    // For a direct camera move, the position is built from a fixed
                                    // start plus an accumulated 1/1024 remainder. This way
                                    // rounding to whole layer pixels each frame does not pile up
                                    // over the move.
                                    fragmentPending = true;
                                    break;
                                }
                                if (script[pos + 3] == 12) {
                                    int left = readShortLE(script, pos + 4) - viewWidth / 2;
                                    int top = readShortLE(script, pos + 6) - viewHeight / 2;
                                    int distX = (left - Animator.getLayerX(1)) << 8;
                                    int distY = (top - Animator.getLayerY(1)) << 8;
                                    trackPhases[track] = (distX << 10) / remaining;
                                    trackTimers[track] = (distY << 10) / remaining;
                                }
                            }
                            break;
                        case 2:
                            if (script[pos + 3] == 21) {
                                short x = readShortLE(script, pos + 4);
                                short y = readShortLE(script, pos + 6);
                                if (objectTracks[track] == null) {
                                    trackPhases[track] = 0;
                                    trackTimers[track] = 0;
                                    break;
                                }
                                int distX = (x << 8) - objectTracks[track].posX;
                                int distY = (y << 8) - objectTracks[track].posY;
                                trackPhases[track] = (distX << 10) / remaining;
                                trackTimers[track] = (distY << 10) / remaining;
                            }
                            break;
                        case 3:
                            if (script[pos + 3] == 41) {
                                short x = readShortLE(script, pos + 4);
                                short y = readShortLE(script, pos + 6);
                                if (objectTracks[track] == null) {
                                    trackPhases[track] = 0;
                                    trackTimers[track] = 0;
                                    break;
                                }
                                int distX = (x << 8) - objectTracks[track].posX;
                                int distY = (y << 8) - objectTracks[track].posY;
                                trackPhases[track] = (distX << 10) / remaining;
                                trackTimers[track] = (distY << 10) / remaining;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if ((trackFlags[track] & 1) != 0) {
                // Between steps, move the camera or object by the stored speed
                switch (buffer[track]) {
                    case 1:
                        if (focusedEntity == null) {
                            if (fragmentPending) {
                                moveAccumX += trackPhases[track] * frameDelta;
                                moveAccumY += trackTimers[track] * frameDelta;
                                cameraFocus.posX = startX + (moveAccumX >> 10);
                                cameraFocus.posY = startY + (moveAccumY >> 10);
                            } else {
                                cameraFocus.posX = (Animator.getLayerX(1) << 8) + (trackPhases[track] * frameDelta >> 10);
                                cameraFocus.posY = (Animator.getLayerY(1) << 8) + (trackTimers[track] * frameDelta >> 10);
                            }
                        } else {
                            // While an entity is being followed, the camera keeps that entity's
                            // position, less cameraBaseX/Y, plus the offset given by opcode 13.
                            // Any stored speed is ignored.
                            cameraFocus.posX = focusedEntity.posX - cameraBaseX;
                            cameraFocus.posY = focusedEntity.posY - cameraBaseY;
                            cameraFocus.posX = cameraFocus.posX + (offsetTileX << 8);
                            cameraFocus.posY = cameraFocus.posY + (offsetTileY << 8);
                        }
                        // Adding 128 before the shift rounds the 1/256 position to the nearest
                        // pixel. For example, 256200 + 128 = 256328, and 256328 >> 8 = 1001. Layer
                        // 0 follows at half the camera's x when the current level is
                        // camera-locked.
                        Animator.setLayerPosition(1, cameraFocus.posX + 128 >> 8, cameraFocus.posY + 128 >> 8);
                        if (cameraLocked[currentLevel]) {
                            Animator.setLayerPosition(0, (cameraFocus.posX >> 1) + 128 >> 8, 0);
                        }
                        // cameraFocus is reloaded from layer 1 so that it holds the whole-pixel
                        // position the layer now has. The next frame starts from there.
                        cameraFocus.posX = Animator.getLayerX(1) << 8;
                        cameraFocus.posY = Animator.getLayerY(1) << 8;
                        lastCameraX = cameraFocus.posX;
                        break;
                    case 2:
                        if (objectTracks[track] != null) {
                            objectTracks[track].posX += trackPhases[track] * frameDelta >> 10;
                            objectTracks[track].posY += trackTimers[track] * frameDelta >> 10;
                            objectTracks[track].updateScreenPosition();
                        }
                        break;
                    case 3:
                        objectSlots[track].posX += trackPhases[track] * frameDelta >> 10;
                        objectSlots[track].posY += trackTimers[track] * frameDelta >> 10;
                        break;
                    default:
                        break;
                }
            }
            finished = false;
        }
        return finished;
    }

    /**
     * Per-frame update of the current state. It handles the music restart timer, the delayed
     * queued call, state entry and exit, and the overlay shown while tutorialActive is set.
     */
    private void updateScene() {
        if (firstFrame2 && lastLayer >= 0) {
            if (!musicPaused) {
                // Arms a restart 800 time units from now on the first frame, if a layer has been
                // recorded and music is not paused.
                musicRestartTimer = 800;
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer = stringBuffer.append("Set music_RestartTimer ");
                stringBuffer.append(musicRestartTimer);
            }
        }
        // From zero upward the timer counts down. Once it reaches zero or below, queueDraw(0,
        // lastLayer, true) is called and the timer drops to -5000. Since 0 takes this branch, a
        // timer left at 0 goes through the same path on the next frame.
        if (musicRestartTimer >= 0) {
            musicRestartTimer -= frameDelta;
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2 = stringBuffer2.append("RestartTimer = ");
            stringBuffer2.append(musicRestartTimer);
            if (musicRestartTimer <= 0) {
                musicRestartTimer = -5000;
                queueDraw(0, lastLayer, true);
                StringBuffer stringBuffer3 = new StringBuffer();
                stringBuffer3 = stringBuffer3.append("Start the music = ");
                stringBuffer3.append(musicRestartTimer);
            }
        } else if (musicRestartTimer < 0) {
            // Negative values count back up over 5000 time units. Each frame in that window
            // repeats the call, unless sound channel 0 is already playing, which sets the timer to
            // 0 at once.
            musicRestartTimer += frameDelta;
            if (musicRestartTimer >= 0) {
                musicRestartTimer = 0;
            } else {
                try {
                    if (Animator.isSoundPlaying(0)) {
                        musicRestartTimer = 0;
                    } else {
                        queueDraw(0, lastLayer, true);
                    }
                } catch (Exception e) {
                }
            }
        }
        Animator.refresh();
        // pendingArg counts frames, and the queued call fires on the frame it falls to 1. For
        // example, a value of 3 fires on the second frame. A value of 2 fires at once, and a value
        // of 1 drops to 0 and never fires.
        if (pendingArg != 0) {
            pendingArg--;
        }
        if (pendingArg == 1) {
            queueDraw(pendingEvent, pendingArg2, pendingFlag);
        }
        if (firstFrame2) {
            resetFlags();
        }
        // fullRedraw lasts for one frame only. It is set again just on the frame the overlay
        // closes.
        fullRedraw = false;
        handleTouch();
        // ready2 is set one frame after an exit. The counters are cleared here so that the entry
        // call, handleState(0), and the new state start from zero.
        if (ready2) {
            ready2 = false;
            stateTicks = 0;
            elapsedTime = 0;
            pauseRequested = false;
            awaitingInput = false;
            handleState(0);
        }
        if (tutorialActive) {
            if (lastAction != (short) 6 && hasOption == 1) {
                lastAction = (short) 27;
                hasBonus2 = true;
            }
            if (transitionState != 2) {
                updateTransition(true);
            }
            updateFade(frameDelta);
            // On the first frame, any action is dropped unless an end is already pending.
            if (firstFrame2 && !endPending) {
                lastAction = (short) 0;
            }
            if (dirty) {
                int slot = findFreeSlot();
                if (hasOption == 1 && (slot == 2 || slot == 14 || slot == 1 || slot == 8)) {
                    playCue();
                    // Toggles cursorY between 0 and 1.
                    cursorY = (cursorY + 1) % 2;
                    dirtyScene = true;
                }
                if ((abortFlag && lastAction == 6) || lastAction == 40 || slot == 5 || slot == 11) {
                    transitionTimer = 500;
                    transitionState = 2;
                    menuState = 3;
                    cursorDir = -1;
                    fadeDuration = 300;
                    endPending = true;
                    if (gameMode != 3) {
                        if ((hasOption != 1 && gameMode == 21) || cursorY != 0) {
                            playCue();
                        } else {
                            playConfirmCue();
                        }
                    }
                    hudSpriteC.setAnimation(134, 1, true);
                    cursorLayer.setAnimation(135, 1, true);
                    lastAction = (short) 0;
                    canPlay = false;
                }
                if (findFreeSlot() == SizeConstants.itemHeight) {
                    menuState = 3;
                    if (cursorX == 63) {
                        cursorY = 0;
                    } else if (hasOption == 1) {
                        cursorY = 1;
                    }
                    endPending = true;
                }
            }
            if (tutorialActive) {
                handleState(2);
                drawHud();
                // The button ids and load flag are saved so that the temporary setup below lasts
                // only for this updateButtons call. They are put back right after.
                int tLeftB = leftButtonId;
                int tRightB = rightButtonId;
                boolean tSavedLoadFlag = savedLoadFlag;
                if (hasOption == 1) {
                    if (hasPendingAction) {
                        if (lastAction == (short) 7) {
                            setSequenceState(2, -1, true);
                        } else {
                            setSequenceState(-1, -1, true);
                        }
                    } else {
                        setSequenceState(-1, -1, true);
                    }
                } else {
                    setSequenceState(-1, 1, true);
                }
                updateButtons();
                setSequenceState(tRightB, tLeftB, tSavedLoadFlag);
            }
            // The overlay may have been closed by the calls above during this frame. If so, the
            // screen is cleared, and the underlying state is updated and drawn in the same frame
            // with fullRedraw set.
            if (!tutorialActive) {
                fullRedraw = true;
                clearBuffers();
                handleState(1);
                handleState(2);
                hasBonus2 = false;
            }
        } else {
            // handleState(1) can open the overlay. When it does, this frame's draw and button
            // update are skipped.
            handleState(1);
            if (!tutorialActive) {
                handleState(2);
                updateButtons();
            }
        }
        // The exit call, handleState(3), runs while gameMode still names the old state. The switch
        // to nextState follows, and the entry call waits for the next frame through ready2.
        // currentScene keeps the state just left.
        if (busy2) {
            pauseRequested = false;
            awaitingInput = false;
            handleState(3);
            busy2 = false;
            ready2 = true;
            currentScene = gameMode;
            gameMode = nextState;
            nextState = -1;
        }
        stateTicks++;
        elapsedTime += frameDelta;
        Animator.refresh();
        // Each link is checked so that a missing sprite array, entry or content skips the refresh.
        if (!(sprites == null || sprites[2] == null || sprites[2].getContent() == null)) {
            sprites[2].refresh(0);
        }
    }
    // ---- from Game.10 ----
    /**
     * Holds nearly all game state in static fields and drives the pause menu and the staged,
     * one-step-per-call resource loading.
     */
   private static boolean bgCleared;
   public static Actor player;
   private static int[] screenBounds = new int[4];
   static boolean backgroundVisible;
   static int activeTouchId;
   public static int selectedOption;
   public static int keyState;
   public static Actor[] levelActors;
   public static Actor selectedActor;
   public static int menuCursor;
   public static Animator hudAnimator;
   public static boolean scrolling;
   public static boolean levelCompleted;
   private static int cursorDir;
   private static Actor[] levelObjects;
   static int returnState;
   static int dialogId;
   private static boolean levelLoaded;
   private static int menuSubState;
   private static int loadPhase;
   private static int loadStep;
   private static int loadStepLimit = 0;
   private static int pendingMenu;
   private static int pendingScreen;
   static int playState;
   private static Animator[] menuSelect;
   private static int touchKeyState;
   static boolean comboActive;
   static int comboCount;
   private static Sprite backgroundTileset;
   private static Animator menuArrowDown;
   private static Sprite foregroundTileset;
   private static boolean finalLevel;
   private static boolean levelFailed;
   private static boolean resumePending;
   private static int[] packOffsets;
   static int depthOffset;
   private static byte[] spriteData;
   private static Animator splashAnimator;
   private static Animator titleAnimator;
   public static Animator bannerAnimator;
   public static int[] bannerState;
   public static int bonusScore;
   private static String[] levelMapFiles = {"/11", "/11", "/11", "/11", "/11", "/11", "/11", "/11", "/11"};
   private static String[] charMapPacks = {"/10", "/10", "/10", "/10", "/10", "/10", "/10", "/10", "/10", "/10", "/10"};
   private static int[] charMapCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static final boolean[] hasBackgroundLayer = {false, false, false, false, false, false, false, false, false, false};
   private static int[] backgroundTilesetIds = {0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static String[] backgroundMapPacks = {"/11", "/11", "/11", "/11", "/11", "/11", "/11", "/11", "/11"};
   private static int[] tilesetIds = {0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[] levelScriptIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};
   private static int[] tilesetPalettes = {0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[] backgroundPalettes = {0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static boolean optionsOpen;
   private static boolean menuReloaded;
   public static int x;
   private static String loadingText;
   public static final int[] levelSounds = {};
   public static Animator frontParticles;
   public static Animator backParticles;
   static final int MAX_ENTITIES = 0;
   static final int MAX_EFFECTS = 0;
   static final int MAX_SOUNDS = 0;
   static int levelFlags;
   private static short[][][] menuLayouts = new short[24][][];
   static boolean deathFlag;
   static boolean eventDone;
   static int speedTimer;
   static int speedLevel;
   static boolean eventStarted;
   static boolean endingShown;
   private static boolean bossWarning;
   private static int buttonCount;
   private static int menuX;
   private static int menuY;
   private static boolean[] options = new boolean[11];
   private static boolean restartLevel;

   // Checks the key bits first, then the touch key bits while a touch is active.
   public static boolean isKeyPressed(int mask) {
      return (keyState & mask) != 0 ? true : activeTouchId != -1 && (touchKeyState & mask) != 0;
   }

   public static void computeLevelBaseValue() {
      // Three per level: level 4 gives 12.
      cinematicId = currentLevel * 3;
   }

   /**
    * Handles one options-screen event (state 9): 0 opens the menu, 1 processes input and updates, 2 paints, and
    * 3 stores the selection in menuSelection[2]. The buttons are rebuilt from scratch on every
    * call, whatever the event.
    */
   private void handleOptionsMenu(int event) {
      buttonCount = 0;
      int buttonHeight = getLayerValue9(4, 3);
      int buttonWidth = getLayerValue6(4, 3);
      int buttonSpacing = getLayerAttribute(4, 3);

      for(int row = 0; row < 3; ++row) {
         // Buttons are placed at row centres: with height 60 and spacing 10, the rows sit at menuY
         // + 30, menuY + 100 and menuY + 170.
         pushDrawCommand(baseX, baseY + (buttonSpacing + buttonHeight) * row + buttonHeight / 2, buttonWidth, buttonHeight, 52, row, 53, row, 54, row, true);
      }

      // While a confirmation is shown, buttonCount is reset again, so the three row buttons are
      // dropped. Only the yes/no pair (hasOption 1) or the single corner button remains.
      if (tutorialActive) {
         if (hasOption == 1) {
            buttonCount = 0;
            pushDrawCommand(ButtonConstants.titleX, ButtonConstants.titleY, ButtonConstants.titleWidth, ButtonConstants.titleHeight, 25, 1, 27, 1, 6, 1, true);
            pushDrawCommand(ButtonConstants.buttonX, ButtonConstants.buttonY, ButtonConstants.buttonWidth, ButtonConstants.buttonHeight, 25, 2, 27, 2, 6, 2, true);
         } else {
            buttonCount = 0;
            pushDrawCommand(3, 410, 70, 70, 41, 0, 41, 0, 40, 0, false);
         }
      }

      if (event == 0) {
         setSequenceState(2, -1, false);
         optionsOpen = true;
         initFrame(true);
         menuState = 6;
         cursorDir = 1;
         setMode3(1);
      }

      if (event == 3) {
         menuSelection[2] = selectedIndex;
      }

      if (event == 1) {
         if (resumePending) {
            resumeGame();
         }

         // A close request is consumed once. For menu 57 item 0 it resets the menu and shows
         // string 58 with the confirmation, so the next call builds the confirm buttons.
         if (endPending) {
            endPending = false;
            if (cursorX == 57 && cursorY == 0) {
               reloadSave();
               setMenuTitle(getString(58));
               tutorialActive = true;
            }

            initFrame(true);
            menuState = 6;
            menuTimer = 0;
         } else {
            int action = getPressedKey();
            // && binds tighter than ||: a touch confirms only with lastAction 7, while
            // actions 18, 5 and 11 activate on their own.
            if (actionTriggered && lastAction == 7 || action == 18 || action == 5 || action == 11) {
               lastAction = 0;
               // the low 28 bits of a menu entry hold its item id
               if ((activeEntries[selectedIndex] & 0xfffffff) == 24) {
                  stopSounds();
                  hideMenu();
                  menuState = 5;
                  cursorDir = -1;
                  showDialog(57, 1, false);
               } else if ((activeEntries[selectedIndex] & 0xfffffff) == 321) {
                  lastAction = 0;
                  bonusFlagA = true;
                  restartLevel = false;
                  hideMenu();
                  menuState = 4;
                  energy2 = 4;
               } else if ((activeEntries[selectedIndex] & 0xfffffff) == 14) {
                  stopSounds();
                  cycleMode(action);
               }
            } else if (backFlag || action == 19) {
               lastAction = 0;
               playCue();
               menuState = 4;
               energy2 = 7;
            }
         }

         moveSelection();
         // The transition does not advance while playState is 2.
         if (playState != 2) {
            updateTransition(true);
         }

         updateMenuButtons(returnState);
         setSequenceState(2, -1, false);
      }

      if (event == 2) {
         executeCommand(4, 0);
         executeCommand(4, 1);
         // Layers 2 and 3 are drawn only when nothing is animating, no confirmation is up, and
         // either the menu is idle or playState is 0 or 2. Otherwise the overlay is painted
         // instead.
         if (!menuAnimating && !tutorialActive && (menuState == 0 && menuSubState == 0 || playState == 0 || playState == 2)) {
            executeCommand(4, 2);
            executeCommand(4, 3);
         } else {
            drawTransition();
         }
      }
   }

   private void runLoadStep() {
      if (loadPhase == 0) {
         // Phase 0 runs one boot step per call. A step that throws inside its try block is
         // dropped, and the next call moves on to the next step.
         switch (loadStep) {
            case 0:
               try {
                  loadCinematic("/1");
                  packOffsets = (int[]) readObject(0);
                  actionTable = (int[][]) readObject(1);
                  for (int i = 0; i < 4; i++) {
                     sprites[i] = loadSprite(2 + i, 15, isNotInSkipList(2 + i), isNotInSkipList(2 + i));
                  }
                  releaseResources();
                  break;
               } catch (Exception ex) {
                  break;
               }
            case 1:
               loadingText = "COMMON TEXT --";

               try {
                  loadResource(new StringBuffer().append("/").append(getLanguageCode(saveBuffer[0])).toString(), 0);
                  break;
               } catch (Exception ex) {
                  break;
               }
            case 2:
               loadingText = "OPEN SYSTEM PACK --";
               // Pack "/7" opened here stays open across calls until released() in step 4, so the
               // sprites of step 3 load from it.
               loadCinematic("/7");
               break;
            case 3:
               loadingText = "SPRITES --";
               sprites[5] = loadSprite(1, 1, isNotInSkipList(1), isNotInSkipList(1));
               sprites[6] = loadSprite(4, 1, isNotInSkipList(4), isNotInSkipList(4));
               break;
            case 4:
               loadingText = "CLOSE SYSTEM PACK --";
               // sprites[5] and sprites[6] from step 3 must exist before these animators are
               // built.
               releaseResources();
               (splashAnimator = new Animator(sprites[6], 400, 240)).setAnimation(0, -1);
               (cursor = new Animator(sprites[5], 0, 0)).setAnimation(7, -1);
               (menuArrowDown = new Animator(sprites[5], 0, 0)).setAnimation(8, -1);
               (hudSpriteC = new Animator(sprites[5], 0, 0)).setAnimation(134, 1);
               (cursorLayer = new Animator(sprites[5], 0, 0)).setAnimation(135, 1);
               break;
            case 5:
               loadingText = "INIT GUI --";
               clearTileData();
               loadLayer(5);
               loadLayer(6);
               loadLayer(20);
               loadLayer(22);
               loadLayer(23);
               loadLayer(3);
               loadLayer(7);
               break;
            case 6:
               loadingText = "-- LOAD SOUND ENGINE --";

               try {
                  loadResources("/0");
                  Animator.initSoundSlots(56);
                  soundMode = 1;
                  Animator.setMasterVolume(100);
                  Animator.loadSoundBank("/3", 0);
                  break;
               } catch (Exception ex) {
                  break;
               }
            default:
               try {
                  new StringBuffer().append("********* LOAD SOUND ").append(loadStep - 6);
                  // Step 7 loads sound 1 and step 8 loads sound 2, one per call until
                  // loadStepLimit. These loads follow the sound engine set-up in step 6.
                  Animator.loadSound("/3", loadStep - 6, false);
                  break;
               } catch (Exception ex) {
                  break;
               }
         }
      } else if (loadPhase == 1) {
         switch (loadStep) {
            case 0:
               menuFrame = new Sprite[2];
               // These two arrays are allocated only here. Phase 5, the reload in phases 3 and 4,
               // and level step 0 all index them, so phase 1 step 0 must have run first or those
               // writes throw NullPointerException.
               menuSelect = new Animator[2];
               loadingText = "OPEN SYSTEM PACK --";
               loadCinematic("/7");
               break;
            case 1:
               loadingText = "SPRITES Step1 --";
               sprites[4] = loadSprite(0, 1, isNotInSkipList(0), isNotInSkipList(0));
               break;
            case 2:
               loadingText = "SPRITES Step2 --";
               sprites[10] = loadSpriteWithPalettes(5, 1, 1, 96, true, true, false);
               break;
            case 3:
               loadingText = "SPRITES Step3 --";
               sprites[11] = loadSprite(6, 1, isNotInSkipList(6), isNotInSkipList(6));
               sprites[12] = loadSprite(7, 1, isNotInSkipList(7), isNotInSkipList(7));
               sprites[13] = loadSprite(8, 1, isNotInSkipList(8), isNotInSkipList(8));
               sprites[14] = loadSprite(12, 1, isNotInSkipList(12), isNotInSkipList(12));
               sprites[9] = loadSprite(9, 1, isNotInSkipList(9), isNotInSkipList(9));
               break;
            case 4:
               loadingText = "LOADING_SYSTEM_PARTICLES --";
               frontParticles = new Animator(sprites[9], 400, 240);
               backParticles = new Animator(sprites[9], 400, 240);
               backButton = new Animator(sprites[9], 400, 240);
               loadLevelData(decodeLzma(10));
               parseEmitters(decodeLzma(11));
               break;
            case 5:
               loadingText = "CLOSE SYSTEM PACK --";
               releaseResources();
               new Animator(sprites[7], 400, 240);
               (titleAnimator = new Animator(sprites[6], 400, 240)).setAnimation(1, -1);
               break;
            case 6:
               loadingText = "INIT GUI --";

               // Groups 5, 6 and 20, which phase 0 step 5 sets up, are skipped. Groups 3, 7, 22
               // and 23 are initialized by both loops.
               for(int i = 0; i < 24; ++i) {
                  if (i != 5 && i != 6 && i != 20) {
                     loadLayer(i);
                  }
               }
               break;
            case 7:
               loadingText = "SYSTEM MENU PARTNER --";
               loadCinematic("/10");
               menuFrame[0] = loadSprite(8, 1, isNotInSkipList(8), isNotInSkipList(8));
               menuSelect[0] = new Animator(menuFrame[0], 0, 0);
               menuFrame[1] = loadSprite(6, 1, isNotInSkipList(6), isNotInSkipList(6));
               menuSelect[1] = new Animator(menuFrame[1], 0, 0);
               releaseResources();
               break;
            case 8:
               loadingText = "INITIALIZE IGP --";
               SpriteInstance.prepareWithName(GameEngine.instance, instance, screenWidth, screenHeight);
               break;
            default:
               break;
         }
      }

      if (loadPhase != 2 && loadPhase != 1) {
         if (loadPhase == 5) {
            switch (loadStep) {
               case 0:
                  loadingText = "OPEN INGAME PARTNER PACK --";
                  loadCinematic("/10");
                  break;
               case 1:
                  loadingText = "LOAD INGAME PARTNER 1 --";
                  menuFrame[0] = loadSprite(8, 1, isNotInSkipList(8), isNotInSkipList(8));
                  menuSelect[0] = new Animator(menuFrame[0], 0, 0);
                  break;
               case 2:
                  loadingText = "LOAD INGAME PARTNER 2 --";
                  menuFrame[1] = loadSprite(6, 1, isNotInSkipList(6), isNotInSkipList(6));
                  menuSelect[1] = new Animator(menuFrame[1], 0, 0);
                  break;
               case 3:
                  loadingText = "LOAD INGAME PARTNER OTHER --";
                  loadCinematic("/7");
                  sprites[8] = loadSprite(2, 1, isNotInSkipList(2), isNotInSkipList(2));
                  break;
               case 4:
                  loadingText = "CLOSE INGAME PARTNER PACK --";
                  releaseResources();
                  break;
               default:
                  break;
            }
         } else if (loadPhase == 3 || loadPhase == 4) {
            int reloadMenu;
            // Menu sprites and partner frames are reloaded only when the pending screen is 7, 13,
            // 24 or 25; otherwise steps 3 to 5 leave them untouched.
            if (pendingScreen != 7 && pendingScreen != 13) {
               reloadMenu = 0;
            } else {
               reloadMenu = 1;
            }

            if (pendingScreen == 24 || pendingScreen == 25) {
               reloadMenu = 1;
            }

            switch (loadStep) {
               case 0:
                  loadingText = "ENTITIES --";

                  // If clearAll throws, player.release() is skipped; the error is dropped and
                  // unloading continues with step 1 on the next call.
                  try {
                     checkPointX = -1223;
                     checkPointY = -1223;
                     Actor.clearAll();
                     player.release();
                     break;
                  } catch (Exception ex) {
                     break;
                  }
               case 1:
                  loadingText = "SPRITES --";
                  Actor.releaseTables();
                  // Dropped here and created again at level step 43.
                  hudAnimator = null;
                  tileData = null;
                  spriteData = null;
                  Sprite.PHOTOMASK_BIG = null;
                  break;
               case 2:
                  loadingText = "TILESETS --";
                  // Each tileset is released, nulled and its map layer cleared only if present;
                  // level step 2 creates them again.
                  if (foregroundTileset != null) {
                     foregroundTileset.release();
                     foregroundTileset = null;
                     Animator.clearLayer(1);
                  }

                  if (backgroundTileset != null) {
                     backgroundTileset.release();
                     backgroundTileset = null;
                     Animator.clearLayer(0);
                  }

                  if (loadPhase == 4) {
                     if (shouldShowMenu()) {
                        loadStage = 5;
                        pendingScreen = 11;
                        setPendingIndex(5);
                     } else {
                        loadPhase = 2;
                     }

                     // Set to -1, not 0, because the increment at the end of this method runs
                     // right after; the next call then starts at step 0 of whatever phase is now
                     // set.
                     loadStep = -1;
                  }
                  break;
               case 3:
                  loadingText = "MENU --";
                  if (reloadMenu != 0) {
                     loadCinematic("/7");
                     sprites[4] = loadSprite(0, 1, isNotInSkipList(0), isNotInSkipList(0));
                     sprites[8] = loadSprite(2, 1, isNotInSkipList(2), isNotInSkipList(2));
                     releaseResources();
                     menuLayouts[1] = null;
                     loadLayer(1);
                  }
                  break;
               case 4:
                  loadingText = "PARTNER --";
                  // Partner frames are reloaded only when one is missing, which happens after
                  // level step 0 has freed both.
                  if (reloadMenu != 0 && (menuSelect[0] == null || menuFrame[1] == null)) {
                     loadCinematic("/10");
                     menuFrame[0] = loadSprite(8, 1, isNotInSkipList(8), isNotInSkipList(8));
                     menuSelect[0] = new Animator(menuFrame[0], 0, 0);
                     menuFrame[1] = loadSprite(6, 1, isNotInSkipList(6), isNotInSkipList(6));
                     menuSelect[1] = new Animator(menuFrame[1], 0, 0);
                     releaseResources();
                  }
                  break;
               case 5:
                  if (reloadMenu != 0) {
                     bgCleared = false;
                     menuReloaded = true;
                  }
                  break;
               default:
                  break;
            }
         }
      } else {
         int step = loadStep;
         int skip;
         // during phase 1 the first nine steps belong to the system loader above;
         // the level loader then runs from its second step on
         if (loadPhase == 1) {
            if (step < 9) {
               skip = 1;
            } else {
               // Worked numbers: in phase 1, loadStep 10 becomes level step 1 and loadStep 76
               // becomes level step 67. In phase 2, loadStep is used as is.
               step -= 9;
               if (step == 0) {
                  skip = 1;
               } else {
                  skip = 0;
               }
            }
         } else {
            skip = 0;
         }

         if (skip == 0) {
            switch (step) {
               case 0:
                  loadCinematic("/7");
                  sprites[7] = loadSprite(3, 1, isNotInSkipList(3), isNotInSkipList(3));
                  sprites[11] = loadSprite(6, 1, isNotInSkipList(6), isNotInSkipList(6));
                  sprites[12] = loadSprite(7, 1, isNotInSkipList(7), isNotInSkipList(7));
                  sprites[13] = loadSprite(8, 1, isNotInSkipList(8), isNotInSkipList(8));
                  releaseResources();
                  // The partner menu frames are freed while a level loads; phase 5 or the reload
                  // in phases 3 and 4 restores them.
                  menuSelect[0] = null;
                  if (menuFrame[0] != null) {
                     menuFrame[0].release();
                     menuFrame[0] = null;
                  }

                  menuSelect[1] = null;
                  if (menuFrame[1] != null) {
                     menuFrame[1].release();
                     menuFrame[1] = null;
                  }
                  break;
               case 1:
                  Actor.initTables();
                  break;
               case 2:
                  {
                     loadCinematic("/6");
                     (foregroundTileset = loadSprite(tilesetIds[currentLevel], 1 << tilesetPalettes[currentLevel], isNotInSkipList(tilesetIds[currentLevel]), isNotInSkipList(tilesetIds[currentLevel]))).setPalette(tilesetPalettes[currentLevel]);
                     new StringBuffer().append("Gamelevel is ").append(currentLevel);
                     if (hasBackgroundLayer[currentLevel]) {
                        (backgroundTileset = loadSprite(backgroundTilesetIds[currentLevel], 1 << backgroundPalettes[currentLevel], isNotInSkipList(backgroundTilesetIds[currentLevel]), isNotInSkipList(backgroundTilesetIds[currentLevel]))).setPalette(backgroundPalettes[currentLevel]);
                     }

                     releaseResources();
                     break;
                  }
               case 3:
                  {
                     boolean firstLayer;
                     // With a background, layer 0 is loaded first and the foreground layer 1 gets
                     // firstLayer false. Without one, layer 1 gets firstLayer true and the map
                     // size is set just before it. Either way the size is set before the first
                     // layer loads.
                     if (hasBackgroundLayer[currentLevel]) {
                        Animator.setMapSize(800, 480, 32, 32);
                        loadCinematic(backgroundMapPacks[currentLevel]);
                        Animator.loadLayer(0, decodeLzma(5), decodeLzma(6), decodeLzma(7), backgroundTileset, true, 16, 1, 0);
                        Animator.setLayerPosition(0, 0, 0);
                        firstLayer = false;
                        releaseResources();
                     } else {
                        firstLayer = true;
                     }

                     // The level map pack opened here stays open through steps 4 and 5, which read
                     // entries 3 and 4 from it. Only released() in step 5 closes it, so no release
                     // may come before then.
                     loadCinematic(levelMapFiles[currentLevel]);

                     try {
                        viewWidth = 800;
                        viewHeight = 480;
                        // camera center in 8-bit fixed point
                        cameraBaseX = viewWidth >> 1 << 8;
                        cameraBaseY = viewHeight >> 1 << 8;
                        // For the 800 by 480 map the bounds are 12, 12, 775 and 455. The camera
                        // centre is 400 << 8 = 102400 and 240 << 8 = 61440.
                        screenBounds[0] = 12;
                        screenBounds[1] = 12;
                        screenBounds[2] = viewWidth - 25;
                        screenBounds[3] = viewHeight - 25;
                        if (!hasBackgroundLayer[currentLevel]) {
                           Animator.setMapSize(800, 480, 32, 32);
                        }

                        Animator.loadLayer(1, decodeLzma(0), decodeLzma(1), decodeLzma(2), foregroundTileset, firstLayer, 16, 0, 0);
                        Animator.setLayerPosition(1, 0, 0);
                        // The level's x limits (Actor.canMoveTo, updateActor): the map's width, 32 px tiles, 8.8 fixed point.
                        levelLeft = 0;
                        levelRight = Animator.getLayerWidth(1) << 13;
                        break;
                     } catch (Exception ex) {
                        break;
                     }
                  }
               case 4:
                  selectedActor = null;
                  loadScriptData(decodeLzma(3));
                  break;
               case 5:
                  loadLevelData(decodeLzma(4));
                  unpackNibbles(decodeLzma(5));
                  buildCollisionMap();
                  releaseResources();
                  break;
               case 6:
                  loadCinematic("/22");
                  parseScript(decodeLzma(levelScriptIds[currentLevel]));
                  startScript();
                  releaseResources();
                  break;
               case 7:
                  loadCinematic("/7");
                  // Level 8 caches only ranges 3-5 and 6-9 of sprites[8]. Other levels always
                  // cache 0-2 and add ranges by level; for example, level 1 adds 3-5 and 6-9, and
                  // level 7 adds 10-12 and 13-15. Caching and freeCacheData run only when resource
                  // 2 is not in the skip list.
                  if (currentLevel == 8) {
                     sprites[8] = new Sprite();
                     sprites[8].load(decodeLzma(2), 0);
                     if (isNotInSkipList(2)) {
                        sprites[8].cacheModules(0, 3, 5, -1);
                        sprites[8].cacheModules(0, 6, 9, -1);
                        sprites[8].freeCacheData();
                     }
                  } else {
                     sprites[8] = new Sprite();
                     sprites[8].load(decodeLzma(2), 0);
                     if (isNotInSkipList(2)) {
                        sprites[8].cacheModules(0, 0, 2, -1);
                        if (currentLevel == 1 || currentLevel == 2 || currentLevel == 5) {
                           sprites[8].cacheModules(0, 3, 5, -1);
                        }

                        if (currentLevel == 1) {
                           sprites[8].cacheModules(0, 6, 9, -1);
                        }

                        if (currentLevel == 0 || currentLevel == 7) {
                           sprites[8].cacheModules(0, 10, 12, -1);
                        }

                        if (currentLevel == 5 || currentLevel == 7) {
                           sprites[8].cacheModules(0, 13, 15, -1);
                        }

                        sprites[8].freeCacheData();
                     }
                  }

                  releaseResources();
                  break;
               case 8:
                  {
                     // Pack "/9" stays open while steps 9 to 42 load object sprites 1 to 34. Step
                     // 44 releases it before opening "/10".
                     loadCinematic("/9");
                     new StringBuffer().append("load obj sprite step ").append(step - 8);
                     Actor.loadImage(step - 8);
                     break;
                  }
               // Case labels take priority over the default ranges, so step 43 builds the HUD
               // instead of loading an object sprite, and object sprites span indices 0 to 34. The
               // HUD uses sprites[9], which phase 1 step 3 created.
               case 43:
                  (hudAnimator = new Animator(sprites[9], 730, 175)).setAnimation(3, -1);
                  (bannerAnimator = new Animator(Actor.effects[34], 400, 180)).setAnimation(0, 1);
                  bannerState = new int[4];
                  break;
               case 44:
                  {
                     releaseResources();
                     // "/10" stays open while steps 45 to 54 load char sprites 1 to 10; step 55
                     // releases it.
                     loadCinematic("/10");
                     new StringBuffer().append("load char sprite step ").append(step - 44);
                     Actor.loadCellSprites(step - 44);
                     break;
                  }
               case 55:
                  {
                     // Char indices 0 to 10 are handled by steps 55 to 65. Each one opens and
                     // releases its own map pack, and only when that cell is both enabled and
                     // loaded; otherwise the step does nothing.
                     releaseResources();
                     int charIndex = step - 55;
                     new StringBuffer().append("load char mmap step ").append(charIndex);
                     if (Actor.cellEnabled[charIndex] && Actor.cellLoaded[charIndex]) {
                        loadCinematic(charMapPacks[charIndex]);

                        for(int mapIndex = 0; mapIndex < charMapCounts[charIndex]; ++mapIndex) {
                           Actor.animFrames[charIndex].loadModuleMapping(mapIndex, decodeLzma(mapIndex));
                        }

                        releaseResources();
                     }
                     break;
                  }
               case 66:
                  bossWarning = false;
                  Actor.resetLevel();
                  initSprites2();
                  Actor.initPool();
                  resetHudCounter();
                  Actor.updateAll();
                  elapsedTime = 0;
                  levelCompleted = false;
                  comboActive = false;
                  scrolling = false;
                  comboCount = 0;
                  levelFailed = false;
                  Actor.eventStarted = false;
                  Actor.eventDone = false;
                  eventDone = false;
                  scrollSpeed = 2560;
                  speedLevel = 10;
                  speedTimer = 0;
                  depthOffset = 0;
                  selectedItem = -1;
                  Actor.currentTarget = null;
                  dialogId = -1;
                  endingShown = false;
                  Actor.deathFlag = false;

                  for(int i = 0; i < 11; ++i) {
                     // Copies eleven option flags from saveBuffer[64] through saveBuffer[74]; any
                     // non-zero byte turns its option on.
                     options[i] = saveBuffer[i + 64] != 0;
                  }

                  finalLevel = false;
                  if (currentLevel == 8) {
                     finalLevel = true;
                  }
                  break;
               case 67:
                  if (currentLevel != 8) {
                     try {
                        releaseStringBlocks();
                        new StringBuffer().append("Lev : ").append(currentLevel);
                        String path = new StringBuffer().append("/").append(getLanguageCode(saveBuffer[0])).toString();
                        // Records are offset by one: level 0 reads record 1 and level 7 reads
                        // record 8. Level 8 skips both the records and the actor lists. Failures
                        // here are swallowed, so setPhase(0) always runs.
                        int recordIndex = currentLevel + 1;
                        loadResource(path, 0);
                        if (levelIndexTable != null && compressedBlocks != null) {
                           loadCinematic(path);
                           seekTo(recordIndex);
                           if (extendedMode) {
                              byte[] bytes = decodeLzma(recordIndex);
                              ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                              levelIndexTable[recordIndex] = loadTextBlock(stream);
                           } else {
                              levelIndexTable[recordIndex] = loadTextBlock(dataStream);
                           }

                           releaseResources();
                           decodeStringBlock(levelIndexTable[recordIndex]);
                        }
                     } catch (Exception ex) {
                     }
                  }

                  if (currentLevel != 8) {
                     levelObjects = collectLevelActors();
                     levelActors = Actor.createPool();
                  }

                  setState(0);
                  break;
               default:
                  if (step > 8 && step < 44) {
                     new StringBuffer().append("load obj sprite step ").append(step - 8);
                     Actor.loadImage(step - 8);
                     break;
                  }

                  if (step > 44 && step < 55) {
                     new StringBuffer().append("*load char sprite step ").append(step - 44);
                     Actor.loadCellSprites(step - 44);
                     break;
                  }

                  if (step > 55 && step < 67) {
                     int charIndex = step - 55;
                     new StringBuffer().append("load char mmap step ").append(charIndex);
                     if (Actor.cellEnabled[charIndex] && Actor.cellLoaded[charIndex]) {
                        loadCinematic(charMapPacks[charIndex]);

                        for(int mapIndex = 0; mapIndex < charMapCounts[charIndex]; ++mapIndex) {
                           Actor.animFrames[charIndex].loadModuleMapping(mapIndex, decodeLzma(mapIndex));
                        }

                        releaseResources();
                     }
                     break;
                  }

                  // Step 68 handles levelSounds[0], step 69 levelSounds[1], and so on up to the
                  // effectLayerA bound. A failing sound is skipped and loading carries on with the
                  // next one.
                  if (step >= 68 && step < Updatable.effectLayerA) {
                     try {
                        int soundId = levelSounds[step - 68];
                        new StringBuffer().append("********* LOAD SOUND ").append(soundId);
                        Animator.unloadSound(soundId);
                        Animator.loadSound("/3", soundId, false);
                     } catch (Exception ex) {
                     }
                  }
                  break;
            }
         }
      }

      // Runs after every step: moves to the next step and, once loadStepLimit is reached, marks
      // loading done and closes any open pack. The && short-circuit means loadStep stops advancing
      // once levelLoaded is true.
      if (!levelLoaded && ++loadStep >= loadStepLimit) {
         levelLoaded = true;
         releaseResources();
      }
   }
    // ---- from Game.11 ----
    public static int displayWidth;
    public static int displayHeight;
    public static boolean needsRedraw;
    public static int originX;
    public static int originY;
    private static boolean loadingShown;
    private static boolean menuReady;
    private static boolean helpShown;
    private static boolean menuReturnPending;
    private static boolean overlayShown;
    private static boolean menuInitialized;
    static int timeStep;
    private static int lastTouchedZone;
    private static int[] menuEntries = {61, 62, 48, 14, 45, 40, 49};
    static final int FRAME_RATE = 0;
    static final int FRAME_TIME = 0;
    static final int KEY_REPEAT_DELAY = 0;
    private static boolean reloadPending;
    public static final int MAX_SAVE_SLOTS = 0;
    private static boolean introSoundPending;
    private boolean selectionHandled;

	// Menu screen handler: phase 0 initialises, 1 updates, 2 draws, 4 leaves the screen.
	private void handlePauseMenu(int phase) {
		buttonCount = 0;
		int itemHeight = getLayerValue9(9, 3);
		int itemWidth = getLayerValue6(9, 3);
		int itemSpacing = getLayerAttribute(9, 3);
		for (int index = 0; index < itemCount; index++) {
			// Each item zone sits one row pitch lower than the last, measured to the row middle.
			// With height 40 and spacing 10, item 2 is at menuY + 120.
			pushDrawCommand(baseX, baseY + (itemSpacing + itemHeight) * index + itemHeight / 2, itemWidth, itemHeight, 10, index, 26, index, 7, index, true);
		}
		// The zone is 15 pixels wider than the frame on each side, 30 in all, so it is easier to
		// hit.
		pushDrawCommand(getFrameX(7, 0) - 15, getCell(7, 0), getFrameWidth(7, 0, 5) + 30, getFrameHeight(7, 0, 5), 30, 0, 30, 0, 2, 0, false);
		pushDrawCommand(getFrameX(7, 1) - 15, getCell(7, 1), getFrameWidth(7, 1, 5) + 30, getFrameHeight(7, 1, 5), 31, 0, 31, 0, 3, 0, false);
		// With a popup open, the menu zones added above are discarded, so only the two popup
		// buttons take touches.
		if (tutorialActive) {
			buttonCount = 0;
			pushDrawCommand(ButtonConstants.titleX, ButtonConstants.titleY, ButtonConstants.titleWidth, ButtonConstants.titleHeight, 25, 1, 27, 1, 6, 1, true);
			pushDrawCommand(ButtonConstants.buttonX, ButtonConstants.buttonY, ButtonConstants.buttonWidth, ButtonConstants.buttonHeight, 25, 2, 27, 2, 6, 2, true);
		}
		if (phase == 0) {
			Animator.refresh();
			clearBuffers();
			setEntries(menuEntries);
			initGuiMenu(3, 9, 3, 3, 0, 3);
			resetScroll();
			setSequenceState(-1, -1, false);
			resetSlot(1);
			resetSlot(0);
			// On a return, the opening transition is left to the update phase.
			if (!menuReturnPending) {
				menuState = 6;
				cursorDir = 1;
				setMode3(1);
			}
			menuInitialized = true;
			needsRedraw = true;
			lastTouchedZone = -1;
			menuScroll = 0;
			// Coming from state 12, the player is stopped and sound 28 starts, unless it is
			// already playing on slot 1.
			if (currentScene == 12) {
				PlayerControl playerControl2 = Animator.getPlayer(0);
				if (playerControl2 != null) {
					playerControl2.stop();
				}
				if (isSoundEnabled() || isMusicEnabled()) {
					try {
						if (Animator.getCurrentSound(1) != 28 || !Animator.isSoundPlaying(1)) {
							Animator.playSound(1, 28, 1, 100, 4);
						}
					} catch (Exception ex) {
					}
				}
			}
		}
		if (phase == 1) {
			try {
				// Once sound 28 on slot 1 has played for more than 5000 ms, it is unloaded,
				// reloaded and started again.
				if (28 == Animator.getCurrentSound(1) && Animator.getPlayTime(1) > 5000L && Animator.isSoundPlaying(1)) {
					resetSlot(1);
					Animator.stopSound(1);
					Animator.unloadSound(28);
					Animator.loadSound("/3", 28, false);
					Animator.playSound(1, 28, 1, 100, 4);
				}
			} catch (Exception ex2) {
				new StringBuffer().append("ERR: ").append(ex2);
			}
			int currentSound = Animator.getCurrentSound(0);
			// Slot 0 is cleared unless it holds one of the sounds that may carry on into the menu.
			if (currentSound != -1 && currentSound != 28 && currentSound != 26 && currentSound != 2 && currentSound != 24) {
				resetSlot(0);
			}
			if (introSoundPending) {
				queueDraw(0, 54, false);
				resetSlot(0);
				introSoundPending = false;
			}
			if (menuReturnPending) {
				resetFlags();
			}
			moveSelection();
			if (endPending) {
				endPending = false;
				cursorDir = -1;
				fadeDuration = 0;
				// Each confirmed dialog returns at once, so the menu is not rebuilt on that call.
				if (cursorX == 63 && cursorY == 0) {
					Animator.stopSound(0);
					Animator.unloadSound(0);
					Animator.loadSound("/3", 0, false);
					loadStage = 3;
					pendingScreen = 7;
					setPendingIndex(5);
					return;
				}
				if (cursorX == 65 && cursorY == 0) {
					restartPending = true;
					reloadPending = true;
					checkPointX = -1223;
					checkPointY = -1223;
					checkPointHeight = -1223;
					checkPointPower = -1223;
					reloadLevel();
					return;
				}
				if (cursorX == 28 && cursorY == 0) {
					saveState();
					loadState = -1;
					return;
				}
				selectionHandled = false;
				setEntries(menuEntries);
				initGuiMenu(3, 9, 3, 3, 0, 3);
				resetScroll();
				menuState = 6;
				cursorDir = 1;
				setMode3(1);
			} else if (transitionState != 0 && transitionState != 2 && menuState != 6 && menuState != 5 && menuState != 4) {
				int freeSlot = findFreeSlot();
				// A release on zone 7, or slot result 5 or 11, confirms the highlighted item.
				if ((actionTriggered && lastAction == 7) || freeSlot == 5 || freeSlot == 11) {
					lastAction = 0;
					// The top four bits of an action are masked off before comparing, so only the
					// low 28 bits choose what the item does.
					if ((activeEntries[selectedIndex] & 0xFFFFFFF) != 14) {
						playConfirmCue();
					}
					transitionState = 2;
					transitionTimer = 500;
					clipMaxTable[3] = selectedIndex;
					clipMinTable[3] = queueHead;
					updateSelection();
					selectionHandled = true;
					if (overlayShown) {
						overlayShown = false;
					}
					if ((activeEntries[selectedIndex] & 0xFFFFFFF) == 61) {
						if (isMusicEnabled()) {
							resetSlot(0);
						}
						selectionHandled = false;
						menuState = 4;
						if (currentScene == 26) {
							energy2 = 26;
						} else {
							energy2 = 12;
						}
					} else if ((activeEntries[selectedIndex] & 0xFFFFFFF) == 62) {
						menuState = 5;
						showDialog(65, 1, false);
					} else if ((activeEntries[selectedIndex] & 0xFFFFFFF) == 48) {
						clipMaxTable[8] = 0;
						menuState = 4;
						energy2 = 19;
					} else if ((activeEntries[selectedIndex] & 0xFFFFFFF) == 14) {
						lastAction = 0;
						selectionHandled = false;
						cycleMode(freeSlot);
					} else if ((activeEntries[selectedIndex] & 0xFFFFFFF) == 45) {
						menuState = 4;
						energy2 = 16;
						Game.demoMode = false;
					} else if ((activeEntries[selectedIndex] & 0xFFFFFFF) == 40) {
						menuState = 5;
						showDialog(63, 1, false);
					} else if ((activeEntries[selectedIndex] & 0xFFFFFFF) == 49) {
						menuState = 5;
						showDialog(28, 1, false);
					}
				}
				if (freeSlot == SizeConstants.itemHeight) {
					menuState = 5;
					showDialog(63, 1, false);
				}
				if (freeSlot == SizeConstants.itemWidth) {
					lastAction = 0;
					selectionHandled = false;
					menuState = 4;
					energy2 = 12;
					clearBuffers();
				}
			}
			if (menuReturnPending && !selectionHandled) {
				menuState = 6;
				cursorDir = 1;
				setMode3(1);
				setSequenceState(-1, -1, false);
				menuReturnPending = false;
				// menuState was just set to 6, so this test turns on transitionState being 1 or 2 and on
				// no loading or popup screen showing.
				if (!loadingShown && !tutorialActive && (menuState == 0 || transitionState == 1 || transitionState == 2)) {
					if (!overlayShown) {
						overlayShown = true;
					}
					transitionState = 1;
					transitionTimer = 500;
				}
			}
			// The transition is held still while transitionState is 2.
			if (transitionState != 2) {
				updateTransition(true);
			}
			updateFade(fadeLevel);
			// All four frames are reset first. Then each button shows its pressed frame (2 or 3)
			// only while its zone is being touched.
			setFrameGridEntry(7, 0, 10, 0);
			setFrameGridEntry(7, 1, 10, 0);
			setFrameGridEntry(7, 2, 10, 0);
			setFrameGridEntry(7, 3, 10, 0);
			if (hasBonus2 & lastAction == 30) {
				setFrameGridEntry(7, 2, 10, 1);
			} else {
				setFrameGridEntry(7, 0, 10, 1);
			}
			if (hasBonus2 & lastAction == 31) {
				setFrameGridEntry(7, 3, 10, 1);
			} else {
				setFrameGridEntry(7, 1, 10, 1);
			}
			if (!menuReady) {
				transitionState = 1;
			}
		}
		if (phase == 2) {
			drawFrame();
			executeCommand(9, 0);
			if (!overlayShown) {
				drawTransition();
			}
			// Menu items are drawn only when no loading screen, popup or help is showing.
			if (!loadingShown && !tutorialActive && !helpShown && (menuState == 0 || transitionState == 0 || transitionState == 2)) {
				executeCommand(9, 1);
				executeCommand(9, 2);
				executeCommand(9, 3);
				updateLayerObjects(7);
			}
		}
		if (phase == 4) {
			Animator.refresh();
		}
	}

    /**
     * End of stream (-1) is not counted in objectBytesRead.
     */
    private static int readCountedByte(InputStream inputStream) throws IOException {
        int n2 = inputStream.read();
        if (n2 >= 0) {
            ++objectBytesRead;
        }
        return n2;
    }

    /**
     * Each byte is masked with 255 so its sign does not spread into the higher bits. Bytes 01 02
     * 03 FF give 0x010203FF, which is 16909311.
     */
    private static int readIntBigEndian(byte[] array, int n2) {
        return (array[n2] & 255) << 24 | (array[n2 + 1] & 255) << 16 | (array[n2 + 2] & 255) << 8 | (array[n2 + 3] & 255);
    }

    /**
     * Reads n3 bytes from dataStream into array starting at index 0. An exception ends the loop
     * early, but bytesConsumed still grows by n3 and n3 is returned either way.
     */
    private static int readFully(byte[] array, int n2, int n3) {
        int offset = 0;
        int n5 = n3;
        while (n5 > 0) {
            try {
                final int read = Game.dataStream.read(array, offset, n5);
                n5 -= read;
                offset += read;
                continue;
            }
            catch (Exception ex) {
            }
            break;
        }
        Game.bytesConsumed += n3;
        return n3;
    }

    static final RenderTable makeImage(int[] rgb, int width, int height, boolean processAlpha) {
        return RenderTable.create(rgb, width, height, processAlpha);
    }
    // ---- from Game.12 ----

   public static final int GAME_GIFT_MENU = 2;
   static boolean cinematicActive;
   public static Actor[] entityList;
   public static int colorMask;
   private static Actor bossObject;
   private static int conditionValue1;
   private static int conditionValue2;
   public static int displayMode;
   public static int gameArg;
   private static boolean conditionNegated;
   public static boolean hasHint;
   private static int savedQteValue;
   private static int cinematicSkipTime;
   private static int holdTimer;
   private static int maxRetries;
   private static int retryCount;
   private static int textLineCount;
   private static boolean cinematicLocked;
   private static boolean isTargetReached;
   private static int colorIndex;
   private static boolean levelReady;
   private static long currentTime = 0L;
   static GameActivity listener;
   private static long lastSoundTime;
   private static boolean autoPlayFlag;
   public static int[] savedParams;
   public static Actor lastEntity;
   private static int[][] spawnTable;
   /** The scripts' TEMP data (source 5 of commands 104, 105, 112; set by 119), indexed as the record's bytes. */
   private static int[] tempValues = new int[75];
   static int rightX;
   private static int hitCooldown;
   private static int hitCounter;
   public static int bonusType;
   private static int repeatCount;
   static boolean inputEnabled;
   private static int barPercent;
   public static Animator effectSpriteA;
   private static int qteX;
   private static int failState;
   public static boolean reachedEnd;
   public static boolean busy;
   private static boolean endFlag;
   private static final int[] bitMasks = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000, 0x10000, 0x20000, 0x40000, 0x80000, 0x100000, 0x200000, 0x400000, 0x800000, 0x1000000, 0x2000000, 0x4000000, 0x8000000, 0x10000000, 0x20000000, 0x40000000, 0x80000000};
   private static final int[] flagValues = {};
   private static int[] eventIconIds;
   static int lastTrack;
   private static int iconIndex;
   private static int lastEventId;
   private static int lastEventParam;
   private static int textCharsPerLine;
   private static short[] textLineOffsets;
   static boolean isFreeCamera;
   static int cameraMaxX;
   static int cameraSpeedY;
   static boolean gameOverFlag;
   private static int counterA;
   private static int counterB;
   private static String counterText;

   // Runs one cinematic script command with its arguments.
   static void runScriptCommand(int command, int arg, int arg0, int arg1, int arg2) {
      // Each case reads its arguments in its own way. Nested calls (108, 110, 120, 128, 174) pass
      // -1 for any argument they do not supply.
      switch (command) {
         case 10:
         case 11:
         case 12:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         // All of these commands go to setActorPosition, with the command number itself passed as
         // the second argument.
         case 186:
            setActorPosition(arg, command, -1, -1);
            break;
         // Starts a cinematic. arg picks the form: 0 regular, 1 background played once, 2
         // background looped, 3 skippable with skip time -1, and 1000 or more skippable with skip
         // time arg % 1000. For example, 1250 gives a skip time of 250. Values from 4 to 999 start
         // nothing, but the pending state is still cleared.
         case 100:
            new StringBuffer().append("START CINE :").append(arg0);
            cinematicActive = false;
            clearPending();
            // The gift menu state is reset before a new cinematic starts.
            if (gameState == GAME_GIFT_MENU) {
               reset();
            }

            if (arg == 0) {
               new StringBuffer().append("Start a Regular Cinematic form with cinematic Id = ").append(arg0);
               startCinematic(arg0, false);
            } else if (arg == 1) {
               new StringBuffer().append("Start a play once Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, false);
            } else if (arg == 2) {
               new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, true);
            } else if (arg == 3) {
               new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = -1;
               startCinematic(arg0, true);
            } else if (arg >= '\u03e8') {
               new StringBuffer().append("Start a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = arg % 1000;
               startCinematic(arg0, true);
            }
            break;
         case 101:
            new StringBuffer().append("Hey Stop Cinematic ID ").append(arg).append(" cmd ").append(arg0);
            stopCinematicTrack(arg, arg0);
            break;
         case 102:
            new StringBuffer().append("Stop Cinematic when its finished running ID ").append(arg);
            clearFlagsFor(arg);
            break;
         // Picks how case 106 combines comparisons. Mode 0 starts true and works as AND. Mode 1
         // starts false and works as OR. Any other arg leaves both flags unchanged.
         case 103:
            new StringBuffer().append("INIT CONDITION MODE ").append(arg);
            switch (arg) {
               case 0:
                  conditionResult = true;
                  conditionNegated = false;
                  break;
               case 1:
                  conditionResult = false;
                  conditionNegated = true;
                  break;
            }
            break;
         case 104:
            // Sets operand 1. Args 0 and 1 are used as literal false/true. Arg 2 takes arg0, arg 3
            // takes the current result as 0 or 1, and arg 4 reads the saved byte at
            // saveBuffer[arg0].
            if (arg < 2) {
               new StringBuffer().append("Set false/true Condition Value 1 = ").append(arg);
               conditionValue1 = arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable Condition Value 1 = ").append(arg0);
               conditionValue1 = arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  conditionValue1 = 1;
               } else {
                  conditionValue1 = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append(arg0).append(" Set data Condition Value 1 = ").append(saveBuffer[arg0]);
               conditionValue1 = saveBuffer[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set temp Condition Value 1 = ").append(tempValues[arg0]);
               conditionValue1 = tempValues[arg0];
            }
            break;
         case 105:
            if (arg < 2) {
               new StringBuffer().append("Set false/true Condition Value 2 = ").append(arg);
               conditionValue2 = arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable Condition Value 2 = ").append(arg0);
               conditionValue2 = arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  conditionValue2 = 1;
               } else {
                  conditionValue2 = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append("Set data Condition Value 2 = ").append(saveBuffer[arg0]);
               conditionValue2 = saveBuffer[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set temp Condition Value 2 = ").append(tempValues[arg0]);
               conditionValue2 = tempValues[arg0];
            }
            break;
         // Compares the two operands. In OR mode (conditionNegated), a true comparison sets the
         // result and a false one leaves it alone, so once true it stays true. In AND mode, the
         // result stays true only while every comparison passes.
         case 106:
            switch (arg) {
               case 0:
                  if (conditionNegated) {
                     if (conditionValue1 == conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 == conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 1:
                  if (conditionNegated) {
                     if (conditionValue1 != conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 != conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 2:
                  if (conditionNegated) {
                     if (conditionValue1 < conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 < conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 3:
                  if (conditionNegated) {
                     if (conditionValue1 > conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 > conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 4:
                  if (conditionNegated) {
                     if (conditionValue1 >= conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 >= conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 5:
                  if (conditionNegated) {
                     if (conditionValue1 <= conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 <= conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
            }

            new StringBuffer().append("New Condition Result = ").append(conditionResult);
            break;
         // Runs the same cinematic forms as command 100, but only when the condition result is
         // true. It does not reset the gift menu state.
         case 107:
            if (conditionResult) {
               clearPending();
               if (arg == 0) {
                  new StringBuffer().append("Conditions Regular Cinematic Id = ").append(arg0);
                  startCinematic(arg0, false);
               } else if (arg == 1) {
                  new StringBuffer().append("Conditions play once Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, false);
               } else if (arg == 2) {
                  new StringBuffer().append("Conditions loop Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, true);
               } else if (arg == 3) {
                  new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = -1;
                  startCinematic(arg0, true);
               } else if (arg >= '\u03e8') {
                  new StringBuffer().append("Conditions  a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = arg % 1000;
                  startCinematic(arg0, true);
               }
            }
            break;
         // Runs another command only when the result is true. The arguments shift left by one: arg
         // becomes the command and arg0 to arg2 become its arguments.
         case 108:
            if (conditionResult) {
               runScriptCommand(arg, arg0, arg1, arg2, -1);
            }
            break;
         // Same as 107 for a false result, and it also resets the gift menu state first.
         case 109:
            if (!conditionResult) {
               clearPending();
               if (gameState == GAME_GIFT_MENU) {
                  reset();
               }

               if (arg == 0) {
                  new StringBuffer().append("Conditions Regular Cinematic Id = ").append(arg0);
                  startCinematic(arg0, false);
               } else if (arg == 1) {
                  new StringBuffer().append("Conditions play once Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, false);
               } else if (arg == 2) {
                  new StringBuffer().append("Conditions loop Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, true);
               } else if (arg == 3) {
                  new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = -1;
                  startCinematic(arg0, true);
               } else if (arg >= '\u03e8') {
                  new StringBuffer().append("Conditions  Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = arg % 1000;
                  startCinematic(arg0, true);
               }
            }
            break;
         // Same as 108, run only when the result is false.
         case 110:
            if (!conditionResult) {
               runScriptCommand(arg, arg0, arg1, arg2, -1);
            }
            break;
         // Shows event text. The wrap width is 600 when lastEventParam indexes a non-negative
         // entry in entityFlags (a portrait), and 550 otherwise.
         case 111:
            if (arg1 == 0) {
               lastEventParam = -1;
            }

            lastEventId = arg;
            lastEventParam = arg0;
            setState(1);
            int maxLength;
            if (lastEventParam >= 0 && lastEventParam < entityFlags.length && entityFlags[lastEventParam] >= 0) {
               maxLength = 600;
            } else {
               maxLength = 550;
            }

            String text = loadString(lastEventId);
            // wrapText returns the line count in element 0, followed by two shorts per line. That
            // is why the offsets below are read at odd indices.
            short[] lines = sprites[2].wrapText(text, maxLength, screenHeight);
            textLineCount = lines[0];
            new StringBuffer().append("line num:").append(textLineCount);
            textCharsPerLine = countFittingItems(sprites[2], 54);
            // Number of pages, rounded up. For example, 7 lines at 3 per page gives (7 + 3 - 1) /
            // 3 = 3.
            maxRetries = (lines[0] + textCharsPerLine - 1) / textCharsPerLine;
            retryCount = 0;
            textLineOffsets = new short[maxRetries];
            int remainingLines = textLineCount;

            for (int i = 0; i < maxRetries; i++) {
               // The last page holds only the lines that remain. For example, 7 lines at 3 per
               // page gives pages of 3, 3 and 1.
               int lineCount = remainingLines > textCharsPerLine ? textCharsPerLine : remainingLines;
               if (remainingLines > textCharsPerLine) {
                  remainingLines -= textCharsPerLine;
               }

               for (int offset = 0; offset < lineCount; offset++) {
                  textLineOffsets[i] = lines[(i * 2 * textCharsPerLine + 1 + offset * 2)];
               }
            }


            for (int k = 0; k < 4; k++) {
               new StringBuffer().append("textInfo[").append(k).append("]").append(lines[k * 2 + 1]);
            }

            String bubbleText = sprites[2].resizeText(text, maxLength);
            new StringBuffer().append("BubbleResizeString").append(bubbleText);
            break;
         // Writes a byte into saveBuffer[arg1]. arg picks the source the same way as case 104.
         // Values are narrowed to a byte, so only the low 8 bits are stored.
         case 112:
            if (arg < 2) {
               new StringBuffer().append("Set false/true RMS Value  = ").append(arg);
               saveBuffer[arg1] = (byte) arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable RMS").append(arg1).append("Value  = ").append(arg0);
               saveBuffer[arg1] = (byte) arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  saveBuffer[arg1] = 1;
               } else {
                  saveBuffer[arg1] = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append("Set RMS data RMS Value = ").append(saveBuffer[arg0]);
               saveBuffer[arg1] = saveBuffer[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set RMS data temp value = ").append(tempValues[arg0]);
               saveBuffer[arg1] = (byte) tempValues[arg0];
            }
            break;
         // Centers the camera on actor arg. Positions are 8.8 fixed point. Adding 128 before the
         // shift rounds to the nearest pixel: 4736 is 18.5 pixels and becomes 19.
         case 113:
            if (Actor.findAnyById(arg) != null) {
               Actor focus = Actor.findAnyById(arg);
               if (focus != null) {
                  int focusX = focus.posX + 128 >> 8;
                  int focusY = focus.posY + 128 >> 8;
                  focusX -= viewWidth / 2;
                  focusY -= viewHeight / 2;
                  Animator.setLayerPosition(1, focusX, focusY);
                  // On levels flagged in cameraLocked, layer 0 follows at half the X offset and
                  // stays at Y 0.
                  if (cameraLocked[currentLevel]) {
                     Animator.setLayerPosition(0, focusX >> 1, 0);
                  }

                  // Copies the camera position back into cameraFocus in 8.8 form, so that
                  // cameraFocus and the animator position match.
                  cameraFocus.posX = Animator.getLayerX(1) << 8;
                  cameraFocus.posY = Animator.getLayerY(1) << 8;
                  focusedEntity = null;
               }
            }
            break;
         // Loads a level. 50 and 51 are special targets. Otherwise arg0 picks the mode: -1 saves
         // the level index to saveBuffer[7] and persists it, 1 and 0 load without saving, and 0
         // uses a different loading image.
         case 114:
            new StringBuffer().append("Load next level called ").append(arg);
            new StringBuffer().append(" GetLevelIndex(param2) : ").append(findItemIndex(arg))
                  .append(" gameRMSData[RMS.LAST_LEVEL] ").append(saveBuffer[7]).append(" gameMissionMode : ").append(false);
            if (arg == 50) {
               setPendingIndex(6);
            } else if (arg == 51) {
               levelType = 1;
               inBattle = false;
               currentLevel = itemIds.length - 1;
               energy2 = 12;
               loadStage = 4;
               inBattle = false;
               levelReady = false;
               setPendingIndex(14);
               Actor.storeSlotA();
               saveState();
            } else if (arg0 == -1 && findItemIndex(arg) != itemIds[8]) {
               saveBuffer[7] = (byte) findItemIndex(arg);
               new StringBuffer().append("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Save Last Level = ").append(saveBuffer[7]);
               inBattle = false;
               currentLevel = arg;
               loadStage = 4;
               energy2 = 12;
               inBattle = false;
               levelReady = false;
               setPendingIndex(14);
               saveState();
            } else if (arg0 == 1) {
               inBattle = true;
               currentLevel = arg;
               loadStage = 4;
               energy2 = 12;
               inBattle = false;
               levelReady = false;
               setPendingIndex(14);
            } else if (arg0 == 0) {
               currentLevel = arg;
               loadStage = 4;
               energy2 = 12;
               setPendingIndex(5);
            }
            break;
         // Stores actor and flag state, applies the time bonus, and then persists everything.
         // saveState runs last so that it writes the updated values.
         case 115:
            isMenuOpen = true;
            Actor.storeSlotA();
            backupFlags24();
            copyAchievementsToDefaults();
            computeTimeBonus();
            saveState();
            break;
         case 116:
            // Only queues when nothing is busy and the spawn table entry has a count above zero.
            if (!busy && spawnTable[arg][0] > 0) {
               queueDraw(spawnTable[arg][1], spawnTable[arg][0], false);
            }
            break;
         case 117:
            // Sound plays only when saveBuffer[3] is 1. Playback is limited to once per 200 ms of
            // currentTime, and a playback exception does not stop the script.
            if (saveBuffer[3] == 1) {
               try {
                  if (lastSoundTime < currentTime) {
                     listener.playEffect(arg);
                     lastSoundTime = currentTime + 200L;
                  }
               } catch (Exception ignored) {
               }
            }
            break;
         // Only records the event ids. Unlike 111, it shows no text.
         case 118:
            lastEventId = arg;
            lastEventParam = arg0;
            break;
         case 119:
            if (arg < 2) {
               new StringBuffer().append("Set false/true TEMP Value  = ").append(arg);
               tempValues[arg1] = (byte) arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable TEMP").append(arg1).append("Value  = ").append(arg0);
               tempValues[arg1] = (byte) arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  tempValues[arg1] = 1;
               } else {
                  tempValues[arg1] = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append("Set TEMP data TEMP Value = ").append(tempValues[arg0]);
               tempValues[arg1] = (byte) tempValues[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set TEMP data temp value = ").append(tempValues[arg0]);
               tempValues[arg1] = (byte) tempValues[arg0];
            }
            break;
         // Closes the active zone. If the zone's params[0] is neither -1 nor 65535, its follow-up
         // cinematic runs through command 100, with params[1] as the form and params[0] as the id.
         case 120:
            Actor zone = Actor.findByUniqueId(activeZoneId, 3);
            cinematicActive = true;
            if (zone != null) {
               // lastFoundUnit is cleared before the zone is unlinked, so it cannot keep pointing
               // at a zone that has been removed.
               Actor.lastFoundUnit = null;
               if (zone.params[0] != -1 && zone.params[0] != '\uffff') {
                  runScriptCommand(100, zone.params[1], zone.params[0], -1, -1);
               }

               zone.unlink();
            }

            activeZoneId = -1;
            Actor.gameMode = 0;
            break;
         // arg picks the direction: 0 in, 1 out, 2 in then out repeated arg1 times. For 0 and 1,
         // arg0 picks an effect from 0 to 11 and sets its speed values. For effect 8, cameraY2
         // keeps its previous value.
         case 121:
            new StringBuffer().append("CALLING TRANSITION IN/OUT ? ").append(arg);
            new StringBuffer().append("CALLING TRANSITION EFFECT ").append(arg0);
            switch (arg) {
               case 0:
                  switch (arg0) {
                     case 0:
                        transitionType = 0;
                        break;
                     case 1:
                        transitionType = 3;
                        cameraX3 = cameraY2 = 10;
                        break;
                     case 2:
                        transitionType = 5;
                        cameraX3 = cameraY2 = 15;
                        break;
                     case 3:
                        transitionType = 9;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 4:
                        transitionType = 5;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 5:
                        transitionType = 15;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 6:
                        transitionType = 17;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 7:
                        transitionType = 19;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 8:
                        transitionType = 21;
                        cameraX3 = 4;
                        break;
                     case 9:
                        transitionType = 23;
                        cameraX3 = cameraY2 = 6;
                        break;
                     case 10:
                        transitionType = 25;
                        cameraX3 = cameraY2 = 25;
                        break;
                     case 11:
                        transitionType = 27;
                        cameraX3 = cameraY2 = 15;
                        break;
                     default:
                        new StringBuffer().append("INVALID EFFECT # SPECIFIED FOR TRANSITION IN ").append(arg1);
                  }
                  break;
               case 1:
                  switch (arg0) {
                     case 0:
                        transitionType = 1;
                        break;
                     case 1:
                        transitionType = 4;
                        cameraX3 = cameraY2 = 10;
                        break;
                     case 2:
                        transitionType = 6;
                        cameraX3 = cameraY2 = 15;
                        break;
                     case 3:
                        transitionType = 10;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 4:
                        transitionType = 13;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 5:
                        transitionType = 16;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 6:
                        transitionType = 18;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 7:
                        transitionType = 20;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 8:
                        transitionType = 22;
                        cameraX3 = 4;
                        break;
                     case 9:
                        transitionType = 24;
                        cameraX3 = cameraY2 = 6;
                        break;
                     case 10:
                        transitionType = 26;
                        cameraX3 = cameraY2 = 25;
                        break;
                     case 11:
                        transitionType = 28;
                        cameraX3 = cameraY2 = 15;
                        break;
                     default:
                        new StringBuffer().append("INVALID EFFECT # SPECIFIED FOR TRANSITION OUT ").append(arg1);
                  }
                  break;
               case 2:
                  transitionType = 11;
                  cameraX3 = cameraY2 = 10;
                  repeatCount = arg1;
                  break;
               default:
                  new StringBuffer().append("MUST BE IN (0), OUT (1) or IN/OUT (for transition IN/OUT ").append(arg);
            }
            break;
         case 122:
            // Script coordinates are whole pixels. They are shifted into 8.8 fixed point.
            Actor.focusX = arg0 << 8; Actor.focusY = arg1 << 8;
            break;
         case 124:
            if (Actor.findAnyById(arg) != null) {
               Actor.findAnyById(arg).storeState(1);
            }
            break;
         case 126:
            Actor bubble = Actor.findAnyById(arg);
            if (bubble.type == 7) {
               bubble.params[13] = arg0;
            }
            break;
         // Starts a quick-time event. Only event ids 0 to 9 are accepted. The id selects animation
         // arg + 19, and the player actor is hidden while the event runs.
         case 127:
            if (arg >= 0 && arg <= 9) {
               menuOpen = true;
               cameraLocked2 = false;
               dirty2 = false;
               gameArg = arg;
               effectSpriteA.setAnimation(arg + 19, -1);
               player.removed = true;
               gameModeId = arg0;
               new StringBuffer().append("cGame.QTE_type:").append(gameModeId);
               // These modes run on a 1500 ms hold timer, with the bar starting at 50 percent.
               if (gameModeId == 0 || gameModeId == 8 || gameModeId == 9 || gameModeId == 10) {
                  holdTimer = 1500;
                  barPercent = 50;
               }

               if (gameModeId == 7 || gameModeId == 11) {
                  isTargetReached = true;
               }
            }
            break;
         case 128:
            // For QTE modes other than 0, 8, 9 and 10, the event ends at once. If cameraLocked2 is
            // set, cinematic arg runs; otherwise arg0 runs. In the hold modes, arg and arg0 are
            // instead kept for the result.
            if (gameModeId != 0 && gameModeId != 8 && gameModeId != 9 && gameModeId != 10) {
               player.removed = false;
               menuOpen = false;
               if (gameState == GAME_GIFT_MENU) {
                  reset();
                  finishCinematic();
               }

               if (cameraLocked2) {
                  runScriptCommand(100, 0, arg, -1, -1);
                  cameraLocked2 = false;
               } else {
                  runScriptCommand(100, 0, arg0, -1, -1);
               }

               holdTimer = 1500;
            } else {
               qteX = arg;
               failState = arg0;
               if (gameModeId == 8 || gameModeId == 9 || gameModeId == 10) {
                  isStarting = true;
               }
            }
            break;
         case 135:
            lastEntity = Actor.findAnyById(arg);
            if (lastEntity != null) {
               setState(5);
            }
            break;
         case 136:
            if (!busy) {
               setCamera(arg, arg0);
            }
            break;
         case 137:
            // Damage is clamped to health minus one, so this scripted hit never kills.
            // Actor.reachedEnd records that the clamp happened.
            if (arg >= player.health) {
               arg = player.health - 1;
               Actor.reachedEnd = true;
            }

            int prevAnim = player.animator.getAnimation();
            int frame = player.animator.getFrame();
            if (arg0 == 4) {
               player.takeHit(arg, 0, 0, true);
            } else {
               player.spawn(arg);
            }

            // Restores the previous animation and frame, so the scripted hit or spawn does not
            // change the actor's pose.
            player.animator.setAnimation(prevAnim);
            player.animator.setFrame(frame);
            player.animTick = 500;
            break;
         case 139:
            // arg 0 pauses only when not already paused, and arg 1 resumes only when paused. Any
            // other arg just replays the animation for the current state.
            if (arg != 0 || !paused) {
               if (paused || arg != 1) {

                  if (arg == 0) {
                     paused = true;
                  } else if (arg == 1) {
                     paused = false;
                     new StringBuffer().append("Setting rightX : ").append(rightX + 128 >> 8).append("  spideyX = ").append(player.posX + 128 >> 8);
                  }

                  hudAnimator.setAnimation(paused ? 3 : 5, -1);
               }
            }
            break;
         case 141:
            if (arg == 1) {
               autoPlayFlag = true;
            } else {
               autoPlayFlag = false;
            }
            break;
         case 142:
            Actor removeOb = Actor.findAnyById(arg);
            if (removeOb != null) {
               new StringBuffer().append("removing ").append(removeOb).append("  ").append(removeOb.id);
               removeOb.release2();
            } else {
               new StringBuffer().append("Enemy : ").append(arg).append(" does not exist. But..at least the game didnt crash, right?");
            }
            break;
         // Takes frameDelta as the focus X. Values outside 80 to 160 fall back to 120.
         case 149:
            Actor.focusX = frameDelta;
            if (Actor.focusX < 80 || Actor.focusX > 160) {
               Actor.focusX = 120;
            }

            Actor.createFromParams(new int[] { -11, 0, 0, 0 });
            setState(6);
            break;
         case 151:
            Actor efFr = Actor.findAnyById(arg);
            if (efFr != null && efFr.type == 41) {
               efFr.reset();
            }
            break;
         case 153:
            experienceLevel = arg;
            break;
         case 155:
            Actor visOb = Actor.findAnyById(arg);
            if (visOb != null) {
               // arg0 of 0 sets the flag, and any other value clears it.
               visOb.invulnerable = arg0 == 0;
               new StringBuffer().append("Hide Shadow = ").append(visOb.invulnerable);
            }
            break;
         case 158:
            // lastFoundUnit is cleared only when it is this zone. The zone is then unlinked.
            if (Actor.findByUniqueId(arg, 3) != null) {
               if (Actor.lastFoundUnit != null && Actor.lastFoundUnit.id == arg) {
                  Actor.lastFoundUnit = null;
               }

               Actor.findByUniqueId(arg, 3).unlink();
            } else {
               new StringBuffer().append(arg).append(" IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
            }
            break;
         case 159:
            loadScene(arg);
            break;
         // Stores checkpoint arg1, then places the actors given in arg (mode 11) and arg0 (mode
         // 23). An id of 0 skips placement. The hit cooldown restarts at 2000.
         case 160:
            saveCheckpoint(arg1);
            if (arg != 0) {
               setActorPosition(arg, 11, -1, -1);
            }

            if (arg0 != 0) {
               setActorPosition(arg0, 23, -1, -1);
            }

            hitCooldown = 2000;
            hitCounter = 0;
            break;
         case 161:
            Actor.startEffect(arg);
            break;
         case 162:
            Actor.resetFocus();
            break;
         case 163:
            Actor.startEvent(arg);
            break;
         case 164:
            Actor.stopEvent(arg);
            break;
         case 165:
            isBossActive = true;
            // A pending boost is consumed here, and bossCount is set to 10000.
            if (Actor.boosted) {
               Actor.boosted = false;
               Actor.bossCount = 10000;
            }

            player.setPlayerState(42);
            loadScene(arg);
            bonusType = arg0;
            break;
         case 166:
            // arg moves the limit left by that many pixels. The limit is kept between 0 and 25600
            // in 8.8 fixed point, which is 100 pixels.
            cameraMaxX -= arg << 8;
            if (cameraMaxX > 25600) {
               cameraMaxX = 25600;
            } else if (cameraMaxX < 0) {
               cameraMaxX = 0;
            }

            // Converts arg0 into an 8.8 step divided by 180. For example, 90 gives 23040 / 180 =
            // 128, which is half a pixel.
            cameraSpeedY = (arg0 << 8) / 180;
            isFreeCamera = true;
            setCameraMode(4);
            break;
         case 167:
            isFreeCamera = false;
            break;
         case 168:
            gameOverFlag = true;
            break;
         case 169:
            gameOverFlag = false;
            break;
         case 170:
            applyTrigger(10);
            break;
         case 171:
            applyTrigger(11);
            break;
         // Like 120, but first removes every type 41 actor bound to the active zone and sets type
         // -1 on type 45 actors bound to it.
         case 174:
            Actor battleZone = Actor.findByUniqueId(activeZoneId, 3);
            if (battleZone != null) {
               Actor walker;
               for (walker = Actor.actorLists[1]; walker != null; walker = walker.next) {
                  if (walker.type == 41 && walker.params[0] == activeZoneId && !walker.removed) {
                     walker.gameOverFlag = true;
                     walker.params[13] = 0;
                     walker.state = 0;
                     walker.removed = true;
                  } else if (walker.type == 45 && walker.params[43] == activeZoneId) {
                     walker.type = -1;
                  }
               }

               Actor.lastFoundUnit = null;
               if (battleZone.params[0] != -1 && battleZone.params[0] != '\uffff') {
                  runScriptCommand(100, battleZone.params[1], battleZone.params[0], -1, -1);
               }

               battleZone.unlink();
            }

            activeZoneId = -1;
            Actor.gameMode = 0;
            break;
         // arg 0 refills health, 1 refills energy, 2 refills both, 3 adds arg0 to health and 4
         // adds arg0 to energy. Additions are not capped at the maximum.
         case 175:
            if (arg == 0 || arg == 2) {
               player.health = player.maxHealth;
            }

            if (arg == 1 || arg == 2) {
               Actor.energy = Actor.maxEnergy;
            }

            if (arg == 3) {
               player.health += arg0;
            }

            if (arg == 4) {
               Actor.energy += arg0;
            }
            break;
         case 176:
            Actor.boosted = false;
            break;
         case 177:
            addFlags(1);
            break;
         case 178:
            if (!busy) {
               addFlags(4);
            }
            break;
         case 179:
            lastTrack = arg;
            iconIndex = -1;
            Actor eventTarget = Actor.findAnyById(arg0);
            // The camera lock and track start only when arg1 is 0 and the target's params[45] is
            // 20.
            if (arg1 == 0 && eventTarget.params[45] == 20) {
               eventTarget.hasCameraLock = true;
               startTrack(lastTrack, true);
               hasHint = true;
            }
            break;
         case 180:
            player.setPlayerState(0);
            Actor.arena.setAnimation(0);
            Actor.arena.owner = null;
            Actor.arena = null;
            break;
         case 182:
            // A nonzero arg0 adjusts the phase, and its sign gives the direction. Otherwise arg 1
            // clears the phase and any other value begins it.
            if (arg0 != 0) {
               adjustPhase(arg0, arg0 > 0);
            } else if (arg == 1) {
               clearPhase();
            } else {
               beginPhase();
            }
            break;
         case 184:
            // arg1 of -1 or 65535 stops the selection. It keeps the current selection with fillEnd
            // set to 0 if one exists, and resets it otherwise. arg0 of -2 resets directly.
            if (arg1 != -1 && arg1 != '\uffff') {
               if (arg0 == -2) {
                  resetSelection();
               } else {
                  hasSelection = true;
                  fillStart = 1;
                  moveDuration = 1500;
                  countdown = 1500;
                  moveY = arg;
                  moveX = arg;
                  lastPressed = 480;
                  moveLimitY = 0;
                  focusActor = Actor.findByUniqueId(arg0, 1);
                  fillEnd = arg1;
                  moveActive = true;
                  animationFrame = 0;
               }
            } else if (hasSelection) {
               fillEnd = 0;
            } else {
               resetSelection();
            }
            break;
         case 187:
            addEffect(arg, arg0, arg1, arg2);
            break;
         case 188:
            switch (arg) {
               case 1:
                  openObjective(arg0);
                  break;
               case 2:
                  updateObjective(arg0);
                  break;
               case 3:
                  closeObjective(arg0);
            }
            break;
         case 189:
            initGame();
            break;
         case 190:
            setActorPosition(arg, command, arg0, -1);
            break;
         case 191:
            if (arg == 0) {
               // arg0 is in seconds. For example, 5 gives 5000 ms.
               countdownMillis = (long) (arg0 * 1000);
               buttonStateA = 1;
            } else if (arg == 1) {
               resetTimer();
            }
            break;
         // Counter text has the form "remaining/total". For example, starting at 5 gives "5/5",
         // and removing 2 gives "3/5". The remaining count never goes below 0.
         case 192:
            if (arg == 0) {
               counterA = arg0;
               counterB = arg0;
               counterText = (new StringBuffer()).append(counterB).append("/").append(counterA).toString();
               updateHud(1);
            } else if (arg == 1) {
               counterB -= arg0;
               if (counterB < 0) {
                  counterB = 0;
                  updateHud(1);
               }

               counterText = (new StringBuffer()).append(counterB).append("/").append(counterA).toString();
            }
            break;
         case 193:
            // A negative arg or a non-positive arg0 falls back to 1 and 1.
            if (arg >= 0 && arg0 > 0) {
               Actor.spawnCredits = arg;
               Actor.nextId = arg0;
            } else {
               Actor.spawnCredits = 1;
               Actor.nextId = 1;
            }
            break;
         case 194:
            // Only applies to QTE modes 9 and 10 while the QTE menu is open. The stored failState
            // is kept as the result.
            if ((gameModeId == 9 || gameModeId == 10) && menuOpen) {
               savedQteValue = failState;
               menuOpen = false;
               effectSpriteA.setAnimation(26, 1);
               dirty2 = true;
            }
            break;
         case 195:
            if (Actor.reachedEnd) {
               endFlag = true;
            }
            break;
         // A positive arg sets bit flagBits[arg - 1], a negative arg clears flagBits[-arg - 1],
         // and 0 clears all bits. For example, -3 clears flagBits[2].
         case 196:
            if (arg > 0) {
               cinematicTimer |= bitMasks[arg - 1];
            } else if (arg < 0) {
               cinematicTimer &= ~bitMasks[-arg - 1];
            } else {
               cinematicTimer = 0;
            }

            if (arg0 >= 0 && arg > 0) {
               // When a bit is set and arg0 is not negative, arg 5 loads colorMask from
               // flagValues[arg0]. Any other arg loads colorIndex.
               if (arg == 5) {
                  colorMask = flagValues[arg0];
               } else {
                  colorIndex = flagValues[arg0];
               }
            }
            break;
         case 197:
            Actor.cinematicOwner = Actor.findAnyById(arg);
            break;
         case 198:
            new StringBuffer().append("RUN QUICK PLAY CHECK and START CINE:").append(arg0);
            cinematicActive = false;
            // In quick play, the regular form with id arg0 is forced. Otherwise arg1 becomes the
            // id and arg keeps choosing the form, as in command 100.
            if (quickPlay) {
               arg = 0;
            } else {
               arg0 = arg1;
            }

            clearPending();
            if (gameState == GAME_GIFT_MENU) {
               reset();
            }

            if (arg == 0) {
               new StringBuffer().append("Start a Regular Cinematic form with cinematic Id = ").append(arg0);
               startCinematic(arg0, false);
            } else if (arg == 1) {
               new StringBuffer().append("Start a play once Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, false);
            } else if (arg == 2) {
               new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, true);
            } else if (arg == 3) {
               new StringBuffer().append("Start a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = -1;
               startCinematic(arg0, true);
            } else if (arg >= '\u03e8') {
               new StringBuffer().append("Start a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = arg % 1000;
               startCinematic(arg0, true);
            }
            break;
         case 199:
            setActorPosition(arg, command, -1, -1);
            break;
         case 200:
            cinematicLocked = true;
            break;
         case 201:
            cinematicLocked = false;
      }

   }
    // ---- from Game.13 ----
    private static int[] clipEdges;
    private static int pointerX;
    private static int pointerY;

    static void queueDraw(int i, int i1, boolean z) {
        // Animations that match the filter never pass the flag on.
        boolean z1 = isInFilter(i1)?false:z;
        try {
            // Asking again for the animation already playing does nothing. Any failure while
            // checking also drops the request.
            if(Animator.getCurrentSound(i) == i1 && Animator.isSoundPlaying(i)) {
                return;
            }
        }
        catch(Exception e1) {
            return;
        }
        if(soundMode == 1) {
            playSound(i, i1, z1, 0);
        }
    }

    static void setPendingState(int stateType, int value, boolean showContinue, int carryVal) {
        Game.pendingEvent = stateType;
        Game.pendingArg2 = value;
        pendingFlag = false;
        Game.pendingArg = carryVal;
    }

    // Marks matching entries; when z is set, the entries from the first match on are shifted down by one
    private static void removeEntry(int i, boolean z) {
        boolean flag = false;
        for(int index = 0; index < Game.entryCount;  ++index) {
            if(Game.activeEntries[index] == i) {
                Game.activeEntries[index] |= Integer.MIN_VALUE;
                if(z) flag = true;
            }
            if(flag) {
                Game.activeEntries[index] = Game.activeEntries[index + 1];
            }
        }
        // If the selection ends past the list it restarts at 0. If it lies below the visible
        // window of itemCount rows, the head scrolls so it is the last visible row. Example:
        // itemCount 5 and selectedIndex 7 give queueHead 3.
        if(flag) {
            --Game.entryCount;
            if(Game.selectedIndex > Game.entryCount) {
                Game.selectedIndex = 0;
            }
            if(Game.selectedIndex > Game.itemCount - 1) {
                Game.queueHead = Game.selectedIndex - (Game.itemCount - 1);
            }
        }
    }



    static final void drawSprite(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        g.drawSprite(srcX, srcY, w, h, dstX, dstY);
    }

    // Draws an anti-aliased line in 16.16 fixed point, interpolating the intensity from c1 to c2
    private static void drawGradientLine(Graphics graphics, int x1, int y1, int x2, int y2, int color, int c1, int c2) {
        int dx = (x2 - x1);
        int dy = (y2 - y1);
        // Iteration runs along the longer axis, so every step covers one whole pixel and leaves no
        // gaps.
        if((dx < 0?-dx:dx) > (dy < 0?-dy:dy)) {
            int temp = x2 < x1?x2:x1;
            // Swapping the endpoints makes the loop run upward; the intensities swap too so the
            // gradient keeps its direction.
            if(x2 < x1) {
                x2 = x1;
                x1 = temp;
                temp = c1;
                c1 = c2;
                c2 = temp;
                temp = y1;
                y1 = y2;
                y2 = temp;
            }
            int deltaX = x2 - x1;
            int deltaY = y2 - y1;
            // The step is in 16.16 fixed point. Example: deltaY 3 over deltaX 6 gives 0x8000, half
            // a pixel per column.
            int yStep = deltaX != 0?(deltaY << 16)/deltaX:0;
            int y = (y1 << 16) + 0 + yStep;
            int cStep = deltaX != 0?(c2 - c1 << 16)/deltaX:0;
            int[] colors = Sprite.getRgbBuffer(null);
            int c = c1 << 16;
            if(x1 > graphics.getClipX()) {
                temp = x1;
            } else {
                temp = graphics.getClipX();
            }
            if(x2 >= graphics.getClipX() + graphics.getClipWidth()) {
                x2 = graphics.getClipX() + graphics.getClipWidth();
            }
            // Columns cut off by the left clip edge still advance position and intensity, so the
            // visible part stays on the same line.
            int offset = temp - x1;
            y += yStep * offset;
            c += offset * cStep;
            int clipBottom = graphics.getClipY() + graphics.getClipHeight();
            offset = graphics.getClipY();
            for(boolean drawn = false; temp < x2; ++temp) {
                int yPos = y >> 16;
                if(yPos >= offset && yPos < clipBottom) {
                    drawn = true;
                    int alpha1 = y & 0xFFFF;
                    // Weights split the coverage between the two pixels, and the mask keeps only
                    // the top byte as alpha. Example: full weight 255 times c = 255 << 16 gives
                    // 65025 << 16, whose top byte is 254, so alpha is 0xFE.
                    int color0 = (0xFFFF - alpha1 >> 8) * c & -16777216;
                    int color1 = (alpha1 >> 8) * c & -16777216;
                    colors[0] = color | color0;
                    colors[1] = color | color1;
                    drawPixels(graphics, colors, 0, 1, temp, yPos, 1, 2, true);
                    y += yStep;
                    c += cStep;
                } else {
                    y += yStep;
                    c += cStep;
                    // The minor-axis position moves by a constant step, so once the line has been
                    // inside the clip and leaves it, it cannot come back and the rest is skipped.
                    if(drawn) return;
                }
            }
        } else {
            int temp = y2 < y1?y2:y1;
            if(y2 < y1) {
                y2 = y1;
                y1 = temp;
                temp = c1;
                c1 = c2;
                c2 = temp;
                temp = x1;
                x1 = x2;
                x2 = temp;
            }
            int deltaX = x2 - x1;
            int deltaY = y2 - y1;
            int xStep = deltaY != 0?(deltaX << 16)/deltaY:0;
            int x = (x1 << 16) + 0 + xStep;
            int cStep = deltaY != 0?(c2 - c1 << 16)/deltaY:0;
            int c = c1 << 16;
            int[] colors = Sprite.pixelBuffer;
            if(y1 > graphics.getClipY()) {
                temp = y1;
            } else {
                temp = graphics.getClipY();
            }
            if(y2 >= graphics.getClipY() + graphics.getClipHeight()) {
                y2 = graphics.getClipY() + graphics.getClipHeight();
            }
            int offset = temp - y1;
            x += xStep * offset;
            c += offset * cStep;
            int clipRight = graphics.getClipX() + graphics.getClipWidth();
            offset = graphics.getClipX();
            for(boolean drawn = false; temp < y2; ++temp) {
                int xPos = x >> 16;
                if(xPos >= offset && xPos < clipRight) {
                    drawn = true;
                    int alpha1 = x & 0xFFFF;
                    int color0 = (0xFFFF - alpha1 >> 8) * c & -16777216;
                    int color1 = (alpha1 >> 8) * c & -16777216;
                    colors[0] = color | color0;
                    colors[1] = color | color1;
                    drawPixels(graphics, colors, 0, 2, xPos, temp, 2, 1, true);
                    x += xStep;
                    c += cStep;
                } else {
                    x += xStep;
                    c += cStep;
                    if(drawn) return;
                }
            }
        }
    }

    private static final void drawPixels(Graphics g, int[] pixels, int start, int scanlen, int width, int height, int offX, int offY, boolean alpha) {
        drawImageArrayDefault(g, pixels, 0, scanlen, width, height, offX, offY, alpha);
    }

    private static void loadResource(String name, int id) {
        releaseStringBlock(id);
        loadCinematic(name);
        seekTo(id);
        // Tables are made on first use with 32 slots, so id must lie in 0..31; -1 marks a slot
        // with no text block.
        if(levelIndexTable == null) {
            levelIndexTable = new int[32];
            for(int i = 0; i < 32;  ++i) {
                levelIndexTable[i] = -1;
            }
            compressedBlocks = new byte[32][];
            resourceIndexes = new int[32][];
            resourceOffsets = new int[32];
            resourceNames = new String[32][];
        }
        // The stream is positioned before either path reads. Extended mode decompresses the block
        // into memory, and the other path reads straight from the shared stream.
        if(extendedMode) {
            byte[] buf = decodeLzma(id);
            ByteArrayInputStream stream = new ByteArrayInputStream(buf);
            levelIndexTable[id] = loadTextBlock(stream);
        } else {
            levelIndexTable[id] = loadTextBlock(dataStream);
        }
        releaseResources();
        decodeStringBlock(levelIndexTable[id]);
    }

    private static void setEntries(int[] ids) {
        // ids must fit in activeEntries. Slots past the new count keep their old values.
        Game.entryCount = ids.length;
        for(int i = 0; i < Game.entryCount;  ++i) {
            Game.activeEntries[i] = ids[i];
        }
    }

    private static boolean isPointerInside(int px, int py, int w, int h) {
        // Bounds are inclusive, so a width w covers w + 1 pixels. Nothing counts as hit while
        // hasBonus2 is false.
        return Game.hasBonus2 && Game.pointerX >= px && Game.pointerX <= px + w && Game.pointerY >= py && Game.pointerY <= py + h;
    }

    static final boolean overlaps(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        // Edges that only touch count as an overlap.
        return ax2 >= bx1 && ax1 <= bx2 && ay2 >= by1 && ay1 <= by2;
    }

    private static boolean pointInRect(int px, int py, int[] rect, int off) {
        // rect holds x, y, width, height from off on, with inclusive bounds.
        return px >= rect[off] && px <= rect[off] + rect[off + 2] && py >= rect[off + 1] && py <= rect[off + 1] + rect[off + 3];
    }

    static final int nextRandom() {
        return random.nextInt();
    }
    // ---- from Game.14 ----
    /**
     * Central game class whose state is held in static fields shared by drawing and update code; only
     * drawFrame is given here. It draws one complete 800x480 frame in layer order: world, overlays,
     * HUD, letterbox, combo, dialogue, then screen transition on top.
     */
    private static int[] blockedTiles;
    public static int mapOffsetX;
    public static int flagBits;
    static int cancelCount;
    private static byte[] dataBuffer;
    private static boolean hideHud;
    private static int arrowX;
    private static int arrowY;
    private static Animator bonusSprite;
    private static Animator pulseSprite;
    private static int pulseTimer;
    private static int pulseState;
    private static int levelTimer;
    private static int gaugeCenterX;
    private static int gaugeCenterY;
    private static int gaugeHandX;
    private static int gaugeHandY;
    private static int gaugeAngle;
    private static Animator backButton;
    public static int flashIndex = -1;
    private static short[] flashFrames;
    static int levelProgress;
    public static int cameraOffsetY;
    private static int notifyY;
    static int notifyWidth;
    public static Animator effectSpriteB;
    private static int waveX;
    private static int[] entityFlags = {};
    static int healthDisplay;
    private static int healthBarWidth;
    private static int labelAX;
    private static int labelAY;
    private static int labelAEndY;
    private static int labelAEndX;
    private static int buttonStateB;
    private static int labelBX;
    private static int labelBY;
    private static int labelBEndX;
    private static int labelBEndY;
    private static boolean fireReady;

    /**
     * Draws the world, HUD, letterbox bars and the active screen transition. The order matters
     * because later layers paint over earlier ones, so transitions must stay last. It consumes
     * several per-frame counters (flashFade, flashIndex, cameraX3, hitCooldown and others), so
     * calling it twice per tick advances them twice.
     */
    private void drawFrame() {
        // frameDelta is saved and forced to 0 in these modes, or while Actor.timeStopped is set,
        // so every animator updated below freezes for the frame. The saved value must be restored
        // before the input icons at the end, and no return may be added before that restore.
        int savedDelta = Game.frameDelta;
        if (gameMode == 10 || gameMode == 15 || gameMode == 14 || gameMode == 19 || gameMode == 16 || Actor.timeStopped) {
            Game.frameDelta = 0;
        }

        renderSprite(0, 0, 800, 480);
        if (isFlagSet(1)) {
            renderLayers(1);
        } else {
            Actor.renderFrame();
        }

        if (hasSelection && fillStart == 2) {
            if ((flagBits & 0x20) == 0) {
                drawBackground(fillStart, true);
                focusActor.draw();
                if (inBoss) {
                    inBoss = false;
                    int effectWidth = Actor.effects[24].getFrameWidth(0);
                    // Positions are 8.8 fixed point, and +128 >> 8 rounds to the nearest pixel.
                    // For example, posY 1000 gives (1000 + 128) >> 8 = 4.
                    int clipTop = (focusActor.posY + 128 >> 8) - Animator.getLayerY(1) - 50;
                    // If the move limit lies at least one screen down and below the actor, the
                    // clip top is pulled down to moveLimitY - 480 so the effect is not drawn above
                    // that line.
                    if (moveLimitY >= 480 && moveLimitY - 480 > (focusActor.posY + 128 >> 8) - Animator.getLayerY(1)) {
                        clipTop = moveLimitY - 480;
                    }
                    renderSprite(0, clipTop, 800, moveLimitY - clipTop);
                    Actor.effects[24].paintAnimFrame(Game.graphics, 3, animationFrame % Actor.effects[24].getFrameCount(3), (focusActor.posX + 128 >> 8) - Animator.getLayerX(1), clipTop - 50, 0);
                    Actor.effects[24].paintAnimFrame(Game.graphics, 3, animationFrame % Actor.effects[24].getFrameCount(3), (focusActor.posX + 128 >> 8) - Animator.getLayerX(1) + effectWidth, clipTop - 50, 0);
                    // The region goes back to the full screen so later layers are not confined to
                    // the effect strip.
                    renderSprite(0, 0, 800, 480);
                }
            }
            // Walks the unit list from Actor.player through nextUnit until null, redrawing only
            // types 44 and 45 so they end up above the focused actor.
            Actor unit = Actor.player;
            do {
                if (unit == null) {
                    break;
                }
                if (unit.type == 44 || unit.type == 45) {
                    unit.draw();
                }
                unit = unit.nextUnit;
            } while (true);
        }

        renderLayers(8);
        renderLayers(4);
        if (isActive && !Actor.paused) {
            sprites[9].paintFrame(Game.graphics, 21, 490, 308, 0);
            // The clip width grows with phaseTimer, so frame 20 is revealed left to right over
            // frame 21. The clip must be reset to the full screen straight afterwards.
            Game.graphics.setClip(waveX + 190 + 50, 308, phaseTimer + 190 - 190, 30);
            sprites[9].paintFrame(Game.graphics, 20, 490, 308, 0);
            Game.graphics.setClip(0, 0, 800, 480);
            sprites[9].paintAnimFrame(Game.graphics, 29, frameCounter % sprites[9].getFrameCount(29), waveX + phaseTimer + 190 + 50, 308, 0);
            Graphics graphics = Game.graphics;
            int flashX = sprites[9].getFrameX(21) + 300 + 190;
            int flashY = sprites[9].getFrameY(21) + 520 - 212;
            int flashWidth = (screenWidth << 1) - 45;
            if (flashFade > 0) {
                // After the first decrement, values still above 12 lose a second step, so the
                // flash fades twice as fast at the start. For example, 17 becomes 15 in one frame.
                if (--flashFade > 12) {
                    flashFade--;
                }
                // White overlay whose alpha follows the remaining fade
                int flashColor = (flashFade * 255 / 17 << 24) + 0xffffff;
                // The buffer is allocated once, sized from flashWidth on first use, and refilled
                // every frame it is drawn.
                if (fadeBuffer == null) {
                    fadeBuffer = new int[flashWidth * 28];
                }
                for (int i = 0; i < flashWidth * 28; i++) {
                    fadeBuffer[i] = flashColor;
                }

                graphics.drawRGB(fadeBuffer, 0, flashWidth, flashX, flashY, flashWidth, 28, true);
            }
        }
        if (isFreeCamera && !Actor.paused) {
            // healthDisplay moves one unit per frame toward the rounded target, so the bar slides
            // instead of jumping.
            int targetHealth = cameraMaxX + 128 >> 8;
            if (healthDisplay > targetHealth) {
                healthDisplay--;
            } else if (healthDisplay < targetHealth) {
                healthDisplay++;
            }
            sprites[7].paintFrame(Game.graphics, 81, 215, 120, 0);
            // The overlay is shifted right by the missing fraction. With healthDisplay 75 and
            // healthBarWidth 120, the offset is 25 * 120 / 100 = 30.
            sprites[7].paintFrame(Game.graphics, 82, (100 - healthDisplay) * healthBarWidth / 100 + 215, 120, 0);
        }
        if (effectSpriteA != null && (menuOpen || dirty2)) {
            if (!dirty2) {
                switch (gameModeId) {
                case 3:
                case 5:
                case 9: {
                    menuX = player.screenX + (player.facing == 1 ? 1 : -1) * 50;
                    // The bar is placed below the actor when it would come within 240 px of the
                    // top, and above it otherwise.
                    menuY = player.screenY - 74 < 240 ? player.screenY + 90 : player.screenY - 200;
                    int barWidth = sprites[7].getFrameWidth(100);
                    int halfWidth = barWidth >> 1;
                    int barHeight = sprites[7].getFrameHeight(100);
                    int halfHeight = barHeight >> 1;
                    // Horizontal clamping applies only while no letterbox is active (coins == 0).
                    // With halfWidth 60, menuX stays within 72..728.
                    if (coins == 0) {
                        if (menuX < halfWidth + 12) {
                            menuX = halfWidth + 12;
                        } else if (menuX > screenWidth2 - 12 - halfWidth) {
                            menuX = screenWidth2 - 12 - halfWidth;
                        }
                    }
                    // Example: barWidth 200 with barPercent 40 gives 80 px of fill.
                    int filledWidth = barWidth * barPercent / 100;
                    sprites[7].paintFrame(Game.graphics, 100, menuX, menuY, 0);
                    // The fill frame 99 is drawn through a region only filledWidth wide, starting
                    // at the bar's left edge. The full-screen call after it must stay.
                    renderSprite(menuX - halfWidth, menuY - halfHeight, filledWidth, barHeight);
                    sprites[7].paintFrame(Game.graphics, 99, menuX, menuY, 0);
                    renderSprite(0, 0, 800, 480);
                    if (effectSpriteA.getAnimation() != 29) {
                        effectSpriteA.setAnimation(29, -1);
                    }
                    effectSpriteA.setPosition(menuX, menuY - 60);
                    effectSpriteA.update(Game.frameDelta);
                    effectSpriteA.paint();
                    // On the first frame the animation is only set and not advanced, so frame 0 is
                    // shown once. After that it advances every frame.
                    if (effectSpriteB.getAnimation() != 28) {
                        effectSpriteB.setAnimation(28, -1);
                    } else {
                        effectSpriteB.update(Game.frameDelta);
                    }
                    effectSpriteB.setPosition(697, 419);
                    effectSpriteB.paint();
                    break;
                }

                case 8:
                    Actor.showMenu(true);
                    effectSpriteB.paint();
                    if (effectSpriteA.getAnimation() != 29) {
                        effectSpriteA.setAnimation(29, -1);
                    } else {
                        effectSpriteA.update(Game.frameDelta);
                    }
                    effectSpriteA.setPosition(640, 280);
                    effectSpriteA.paint();
                    break;

                case 10: {
                    menuX = player.screenX + (player.facing == 1 ? -1 : 1) * 125;
                    menuY = player.screenY - 40;
                    int barWidth = sprites[7].getFrameWidth(100);
                    int barHeight = sprites[7].getFrameHeight(100);
                    int filledLength = barWidth * barPercent / 100;
                    sprites[7].paintFrame(Game.graphics, 100, menuX, menuY, 4);
                    // Transform 4 draws the bar upright, so it fills bottom-up. The region starts
                    // filledLength above the bar's bottom edge, menuY + barWidth / 2.
                    renderSprite(menuX - (barHeight >> 1), menuY + (barWidth >> 1) - filledLength, barHeight, filledLength);
                    sprites[7].paintFrame(Game.graphics, 99, menuX, menuY, 4);
                    renderSprite(0, 0, 800, 480);
                    if (effectSpriteA.getAnimation() != 24) {
                        effectSpriteA.setAnimation(24, -1);
                    }
                    int rect[] = new int[4];
                    effectSpriteA.getSprite().getAnimationRect(effectSpriteA.getAnimation(), 0, 0, rect, 0, true);
                    // getAnimationRect yields x, y, width, height. These are turned into corners,
                    // shifted to the sprite's screen position, then turned back into width and
                    // height for addEvent. The touch area is registered again on every frame this
                    // menu is drawn.
                    rect[2] = rect[0] + rect[2];
                    rect[3] = rect[1] + rect[3];
                    rect[0] += menuX + (player.facing == 1 ? -1 : 1) * 60;
                    rect[1] += menuY;
                    rect[2] += menuX + (player.facing == 1 ? -1 : 1) * 60;
                    rect[3] += menuY;
                    pushDrawCommand(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1], 12, 0, 12, 0, 11, 0, false);
                    effectSpriteA.setPosition(menuX + (player.facing == 1 ? -1 : 1) * 60, menuY);
                    effectSpriteA.update(Game.frameDelta);
                    effectSpriteA.paint();
                    break;
                }

                default:
                    effectSpriteA.setPosition(400, 240);
                    if (gameModeId == 7 || gameModeId == 0) {
                        effectSpriteA.setPosition(400, 200);
                        int rect[] = new int[4];
                        effectSpriteA.getSprite().getAnimationRect(effectSpriteA.getAnimation(), 0, 0, rect, 0, true);
                        rect[2] = rect[0] + rect[2];
                        rect[3] = rect[1] + rect[3];
                        rect[0] += 400;
                        rect[1] += 200;
                        rect[2] += 400;
                        rect[3] += 200;
                        pushDrawCommand(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1], 12, 0, 12, 0, 11, 0, false);
                    }
                    if (gameModeId == 1) {
                        effectSpriteA.setPosition(400, 395);
                        if (effectSpriteB.getAnimation() != 28) {
                            effectSpriteB.setAnimation(28, -1);
                        } else {
                            effectSpriteB.update(Game.frameDelta);
                        }
                        effectSpriteB.setPosition(697, 419);
                        effectSpriteB.paint();
                    }
                    effectSpriteA.update(Game.frameDelta);
                    effectSpriteA.paint();
                    break;
                }
            } else {
                effectSpriteA.update(Game.frameDelta);
                effectSpriteA.paint();
            }
        }

        // A labelled block, so that flag 0x20 can skip the rest of the main HUD while flash and
        // notification drawing still runs.
        hud: {
            if ((gameState == 0 || gameState == 2 || gameState == 1 || gameState == 5) && gameMode == 12 && !hideHud) {
                renderSprite(0, 0, 800, 480);
                if (coins == 0) {
                    if ((flagBits & 0x20) != 0) {
                        break hud;
                    }
                    switch (buttonStateA) {
                    case 2:
                        sprites[5].paintFrame(Game.graphics, 87, labelAY, labelAEndX, 0);
                        // The countdown switches to palette 1 for the last 10 seconds. The palette
                        // is reset to 0 after drawing so other text is unaffected.
                        if (countdownMinutes == 0 && countdownSeconds <= 10) {
                            sprites[2].setPalette(1);
                        } else {
                            sprites[2].setPalette(0);
                        }
                        sprites[2].drawString(Game.graphics, countdownText, labelAX, labelAEndY, 6);
                        sprites[2].setPalette(0);
                        break;

                    default:
                        break;
                    }
                    switch (buttonStateB) {
                    case 1:
                        sprites[5].paintFrame(Game.graphics, 100, labelBEndX, labelBEndY, 0);
                        sprites[2].drawString(Game.graphics, counterText, labelBX, labelBY, 6);
                        break;

                    case 2:
                        // Blinks: the label is shown only when blinkTimer % 8 is 5, 6 or 7.
                        if (blinkTimer % 8 > 4) {
                            sprites[5].paintFrame(Game.graphics, 100, labelBEndX, labelBEndY, 0);
                            sprites[2].drawString(Game.graphics, counterText, labelBX, labelBY, 6);
                        }
                        break;

                    default:
                        break;
                    }
                    backButton.setPosition(400, 50);
                    backButton.update(Game.frameDelta);
                    backButton.paint();

                    sprites[2].drawString(Game.graphics, formatNumber(statValues[4], saveBuffer[0]), 420, 38, 20);
                    // Above 40 the bonus panel is steady. From 40 down to 1 it blinks, following
                    // bit 256 of the millisecond clock, which toggles every 256 ms.
                    if (messageTimer > 0 && (messageTimer > 40 || messageTimer <= 40 && (System.currentTimeMillis() & 256L) != 0L)) {
                        if (messageTimer <= 100) {
                            // The bonus animation only advances once messageTimer has dropped to
                            // 100 or below.
                            bonusSprite.update(Game.frameDelta);
                        }
                        bonusSprite.paint();
                        int collected = statValues[3];
                        sprites[2].drawString(Game.graphics, "" + collected + "/" + 3, 750, 132, 36);
                    }
                    // A defeated boss (health 0 or less) keeps blinking on bit 64 of the clock
                    // instead of vanishing at once.
                    if (Actor.bossInstance != null && Actor.bossInstance.type != -1 && (Actor.bossInstance.health > 0 || (System.currentTimeMillis() & 64L) != 0L)) {
                        String bossName = Actor.bossInstance.getItemLabel();
                        sprites[2].drawString(Game.graphics, bossName, 320, 425, 36);
                        sprites[2].drawString(Game.graphics, new StringBuffer().append(loadString(144)).append(" ").append(Actor.bossInstance.getLabel()).toString(), 320, 470, 36);
                        if (Actor.bossInstance.getFrameIndex(true) >= 0 && Actor.bossInstance.getFrameIndex(false) >= 0) {
                            int barFrame = Actor.bossInstance.getFrameIndex(true);
                            int frameFrame = Actor.bossInstance.getFrameIndex(false);
                            int maxHealth = Actor.bossInstance.maxHealth;
                            int health = Actor.bossInstance.health;
                            // Health is capped at maxHealth so the fill never exceeds the bar. A
                            // maxHealth of 0 gives an empty fill instead of a division.
                            if (health > maxHealth) {
                                health = maxHealth;
                            }
                            int barLength = 138;
                            if (barFrame == 86) {
                                barLength = 168;
                            } else if (barFrame == 88) {
                                barLength = 274;
                            }
                            // Example: health 50 of 100 on the 168 px bar gives 84 px of fill.
                            int fillLength = maxHealth == 0 ? 0 : health * barLength / maxHealth;
                            sprites[7].paintFrame(Game.graphics, barFrame, 370, 240, 0);
                            sprites[7].paintFrame(Game.graphics, frameFrame, 370, 240, 0);
                            renderSprite(318, 430, fillLength, 16);
                            sprites[7].paintFrame(Game.graphics, barFrame + 1, 368, 240, 0);
                            renderSprite(0, 0, 800, 480);
                        }
                    }
                    renderSprite(0, 0, 800, 480);
                    sprites[7].paintFrame(Game.graphics, 54, 240, 320, 0);
                    if (isBossActive) {
                        sprites[7].paintFrame(Game.graphics, 118, 243, 317, 0);
                    } else if (!Actor.specialMode) {
                        sprites[7].paintFrame(Game.graphics, 109, 240, 320, 0);
                    } else {
                        sprites[7].paintFrame(Game.graphics, 111, 240, 320, 0);
                    }
                    int power = Actor.energy;
                    int health = player.health;
                    int barLength;
                    int barFrame;
                    // The health bar length depends on the highest unlocked tier. barShift keeps
                    // the right end fixed, so a shorter bar starts further right.
                    if (achievementDone[9]) {
                        barLength = 165;
                        barFrame = 107;
                    } else if (achievementDone[7]) {
                        barLength = 145;
                        barFrame = 106;
                    } else if (achievementDone[5]) {
                        barLength = 125;
                        barFrame = 104;
                    } else if (achievementDone[3]) {
                        barLength = 105;
                        barFrame = 105;
                    } else {
                        barLength = 88;
                        barFrame = 103;
                    }
                    int barShift = 165 - barLength;
                    renderSprite(110, 40, barLength + 2, 20);
                    sprites[7].paintFrame(Game.graphics, barFrame, 245, 318, 0);
                    // Below one fifth of maxHealth the warning animation replaces the static bar.
                    // The bar end sits at 245 - barShift - missing. With length 88 (shift 77) at
                    // half health, that is 245 - 77 - 44 = 124.
                    if (health * 5 < player.maxHealth) {
                        sprites[7].paintAnimFrame(Game.graphics, 28, animFrame % sprites[7].getFrameCount(28), 245 - barShift - (barLength - health * barLength / player.maxHealth), 318, 0);
                    } else {
                        sprites[7].paintFrame(Game.graphics, 55, 245 - barShift - (barLength - health * barLength / player.maxHealth), 318, 0);
                    }
                    if (achievementDone[0] && !Actor.specialMode) {
                        renderSprite(110, 55, 180, 20);
                        sprites[7].paintFrame(Game.graphics, 108, 245, 318, 0);
                        // The power bar is 178 px long and is animated only when exactly full.
                        if (Actor.energy == Actor.maxEnergy) {
                            sprites[7].paintAnimFrame(Game.graphics, 26, animFrame % sprites[7].getFrameCount(26), 245 - (178 - power * 178 / Actor.maxEnergy), 318, 0);
                        } else {
                            sprites[7].paintFrame(Game.graphics, 56, 245 - (178 - power * 178 / Actor.maxEnergy), 318, 0);
                        }
                    }
                    renderSprite(0, 0, 800, 480);
                    if (!Actor.specialMode) {
                        // Experience gauge: the hand is revealed by clipping around its angle
                        gaugeCenterX = 60;
                        gaugeCenterY = 60;
                        // levelIndex (the player's level) is 1-based here, so it must be at least 1.
                        // The angle runs linearly from GAUGE_ANGLE_START over GAUGE_ANGLE_SPAN as
                        // minimapScale (his points) goes from 0 to what the next level costs.
                        int levelTime = Actor.experienceLevels[levelIndex - 1];
                        gaugeAngle = minimapScale * LayoutConstants.GAUGE_ANGLE_SPAN / levelTime + LayoutConstants.GAUGE_ANGLE_START;
                        gaugeHandX = gaugeCenterX + roundShift(cos(gaugeAngle) * 53);
                        gaugeHandY = gaugeCenterY + roundShift(sin(gaugeAngle) * 53);
                        // The hand ends 53 px from the centre. The three branches reveal frame 83
                        // for the hand in the lower left, upper left and right half. In the upper
                        // left, the full left-lower quadrant is drawn first, then the strip up to
                        // the hand.
                        if (gaugeHandX <= gaugeCenterX) {
                            if (gaugeHandY > gaugeCenterY) {
                                // The hand's y is held to at most 50 px below the centre so the
                                // revealed region stays inside the dial.
                                if (gaugeHandX < gaugeCenterX && gaugeHandY > gaugeCenterY + 54 - 4) {
                                    gaugeHandY = gaugeCenterY + 54 - 4;
                                }
                                renderSprite(gaugeHandX - 4 + 3, gaugeHandY, gaugeCenterX - gaugeHandX + 4 + 8, gaugeCenterY + 54 - gaugeHandY + 10);
                                sprites[7].paintFrame(Game.graphics, 83, 240, 320, 0);
                            } else {
                                renderSprite(gaugeCenterX - 54 - 4, gaugeCenterY, 58, 55);
                                sprites[7].paintFrame(Game.graphics, 83, 240, 320, 0);
                                renderSprite(gaugeCenterX - 54 - 4, gaugeHandY, gaugeHandX - (gaugeCenterX - 54 - 4), gaugeCenterY - gaugeHandY);
                                sprites[7].paintFrame(Game.graphics, 83, 240, 320, 0);
                            }
                        } else {
                            renderSprite(gaugeCenterX - 54 - 4, gaugeCenterY - 54 - 4, 58, gaugeCenterY + 54 + 4 + 1);
                            sprites[7].paintFrame(Game.graphics, 83, 240, 320, 0);
                            renderSprite(gaugeCenterX, gaugeCenterY - 54 - 4, gaugeHandX - gaugeCenterX + 4, gaugeHandY - (gaugeCenterY - 54 - 4) + 2);
                            sprites[7].paintFrame(Game.graphics, 83, 240, 320, 0);
                        }
                        renderSprite(0, 0, 800, 480);
                        sprites[2].drawString(Game.graphics,
                                new StringBuffer().append(loadString(144)).append(" ").append(loadString(levelIndex - 1 + 156)).toString(), 130,
                                100, 36);
                    }
                    drawHudOverlay();
                }
                // One flash frame per draw, counting down to -1, where it stops.
                if (flashIndex > -1) {
                    sprites[7].paintFrame(Game.graphics, flashFrames[flashIndex], 400, 240, 0);
                    flashIndex--;
                }
                // Arrow pulse sequence. Step 1 starts the animations. Step 2 waits for pulseTimer,
                // which is set to 0 and so passes on the next frame. Step 3 moves the arrow toward
                // (717, 123). Step 4 plays the pulse with messageTimer held at 200. Step 5 leaves
                // messageTimer at 100 and ends. The arrow is released once pulseState is 0.
                if (arrowSprite != null && pulseState != 0) {
                    arrowSprite.update(Game.frameDelta);
                    switch (pulseState) {
                    case 1:
                        arrowSprite.setAnimation(0, 1);
                        arrowSprite.setAnimation(27, -1);
                        pulseSprite.setAnimation(27, 1);
                        pulseTimer = 0;
                        pulseState = 2;
                        break;

                    case 2:
                        if ((pulseTimer -= Game.frameDelta) <= 0) {
                            pulseState = 3;
                        }
                        break;

                    case 3:
                        // Each frame moves the arrow part of the way toward the target. The step
                        // only ends once both coordinates land exactly on 717 and 123.
                        arrowX = interpolate(arrowX, 717, 1, 4, 3);
                        arrowY = interpolate(arrowY, 123, 1, 4, 3);
                        if (arrowX == 717 && arrowY == 123) {
                            pulseState = 5;
                            pulseState = 4;
                            bonusSprite.setAnimation(133, 1);
                        }
                        break;

                    case 4:
                        messageTimer = 200;
                        pulseSprite.update(Game.frameDelta);
                        pulseSprite.paint();
                        if (pulseSprite.isFinished()) {
                            pulseState = 5;
                        }
                        break;

                    case 5:
                        pulseState = 0;
                        messageTimer = 100;
                        break;

                    default:
                        break;
                    }
                    // The arrow is hidden during the pulse and finish steps.
                    if (pulseState != 4 && pulseState != 5 && pulseState != 0) {
                        arrowSprite.setPosition(arrowX, arrowY);
                        arrowSprite.paint();
                    }
                    if (pulseState == 0) {
                        arrowSprite = null;
                    }
                }
                if (hitCooldown > 0) {
                    hitCooldown -= Game.frameDelta;
                    // hitCounter cycles 0..12, and the text shows for counts 0..5, making it blink
                    // while hitCooldown lasts.
                    if (hitCounter < 6) {
                        sprites[2].drawString(Game.graphics, loadString(219), 10, notifyY, 20);
                    }
                    if (++hitCounter > 12) {
                        hitCounter = 0;
                    }
                }
            }
        }
        // Flags hold for one frame only and must be set again before every draw.
        flagBits = 0;
        // Off-screen marker pointing at the drag target
        if (dragTarget != null && !Actor.x_CheckTile(dragTarget.screenX, dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8), blockedTiles)) {
            int dx = dragTarget.screenX - player.screenX;
            int dy = dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) - (player.screenY - (player.heightOffset + 128 >> 8));
            int markerX = dragTarget.screenX >= 150 && dragTarget.screenX <= 650 ? (dy < 0 ? dragTarget.screenX : dragTarget.screenX)
                    : dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) >= 60 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) <= 420 ? (dx < 0 ? 150 : 650)
                    : dragTarget.screenX < 150 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) < 60 ? 150
                    : dragTarget.screenX > 650 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) < 60 ? 650
                    : dragTarget.screenX < 150 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) > 420 ? 150
                    : dragTarget.screenX > 650 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) > 420 ? 650 : -1;
            if ((dragTarget.type == 49 || dragTarget.type == 51) && (System.currentTimeMillis() & 256L) != 0L) {
                sprites[9].paintFrame(Game.graphics, 30, markerX, dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) - 10, 0, 0, 0);
            }
        }
        if (gameMode == 12 && menuPhase != 6 && phaseTimer > 0) {
            Actor.tickPhase();
        }
        // Letterbox bars slide in and out around cinematics
        if (gameState != 2 && gameState != 1 && gameState != 5) {
            if (gameState == 0) {
                if (coins == 1) {
                    coins = 2;
                }
                if (coins == 2) {
                    if (cinematicStep > 0) {
                        cinematicStep--;
                    } else {
                        coins = 0;
                    }
                }
            }
        } else {
            if (coins == 0) {
                coins = 1;
            }
            if (coins == 1 && cinematicStep < 5) {
                cinematicStep++;
            }
        }
        if (coins != 0 && autoPlayFlag) {
            // Each step adds 10 px per bar, up to 50 px at step 5.
            int barHeight = cinematicStep * 50 / 5;
            Game.graphics.setColor(0);
            fillSpriteRect(0, 0, 800, barHeight);
            fillSpriteRect(0, 480 - barHeight, 800, barHeight);
        }

        // State 2 resets the combo count and its display.
        if (gameState == 2) {
            Actor.focusY = 0;
            Actor.difficultyLevel = 0;
        }
        // Combo counter
        if (Actor.difficultyLevel > 0 && Actor.focusY > 2) {
            int rank;
            // Ranks by combo count: 7..8 is 0, 9..10 is 1, 11..12 is 2, 13 is 3, 14 and up is 4.
            // Nothing is drawn at 2 or below.
            if (Actor.focusY > 12) {
                rank = 4;
            } else if (Actor.focusY > 10) {
                rank = 3;
            } else if (Actor.focusY > 8) {
                rank = 2;
            } else if (Actor.focusY > 6) {
                rank = 1;
            } else {
                rank = 0;
            }
            loadString(rank + 67);
            // measureText must come before getTextWidth, which reads the width of the last
            // measured text. The label is right-aligned 25 px from the screen edge.
            sprites[3].updateStringSize(loadString(142));
            int labelX = 800 - (Sprite.getLastStringWidth() + 25);
            if (Actor.focusY > 99) {
                drawText(3, 0, loadString(142), labelX, 200, 36);
                drawText(3, 0, "100+", labelX - 4, 200, 40);
            } else {
                drawText(3, 0, loadString(142), labelX, 200, 36);
                int tens = Actor.focusY % 100 / 10;
                int ones = Actor.focusY % 10;
                if (tens > 0) {
                    // Digit frames are digit * 4 + 14 + focusZ. focusZ climbs by one per frame up
                    // to 3, so digit 7 settles on frame 45.
                    sprites[7].paintFrame(Game.graphics, (tens << 2) + 14 + Actor.focusZ, labelX - 100, 196, 8);
                }
                Sprite image = sprites[7];
                Graphics graphics = Game.graphics;
                int digitFrame = (ones << 2) + 14 + Actor.focusZ;
                labelX -= 50;
                image.paintFrame(graphics, digitFrame, labelX, 196, 8);
            }
            drawText(2, 1, loadString(rank + 67), 775, 230, 24);
            sprites[2].setPalette(0);
            if (++Actor.focusZ > 3) {
                Actor.focusZ = 3;
            }
        }
        // The timer counts down by frameDelta and is clamped at 0. State 6 clears both the timer
        // and the cinematic flag at once.
        if (cinematicActive && Game.activeZoneId == -1 || experienceLevel > 0) {
            if (gameState != 6) {
                if (!Actor.paused) {
                    if ((experienceLevel -= Game.frameDelta) < 0) {
                        experienceLevel = 0;
                    }
                    hudAnimator.setPosition(paused ? 730 : 87, 175);
                    hudAnimator.paint();
                }
            } else {
                experienceLevel = 0;
                cinematicActive = false;
            }
        }

        if (gameMode == 12) {
            if (Game.lastTrack != -1) {
                int track = Game.lastTrack;
                int icon = Game.iconIndex;
                if (track >= 0) {
                    int portrait;
                    if (icon >= 0 && icon < entityFlags.length) {
                        portrait = entityFlags[icon];
                    } else {
                        portrait = -1;
                    }
                    sprites[5].paintFrame(Game.graphics, 1, 0, 470, 0);
                    int lineY;
                    int lineX;
                    int lineWidth;
                    if (portrait >= 0) {
                        sprites[8].setPalette(0);
                        sprites[8].paintFrame(Game.graphics, portrait, 0, viewHeight, 0);
                        lineY = 350;
                        lineX = 440;
                        lineWidth = 600;
                    } else {
                        lineY = 480;
                        lineX = 390;
                        lineWidth = 550;
                    }
                    String text = loadString(track);
                    sprites[2].setPalette(0);
                    sprites[2].drawWrapped(graphics, text, sprites[2].wrapText(text, lineWidth), lineX, lineY, 0, -1, 3);
                }
            }
            drawSubtitle();
        }
        // Screen transition effects
        Graphics graphics3 = Game.graphics;
        switch (transitionType) {
        case 0:
            transitionType = -1;
            break;

        case 1:
            clearScreen(graphics3);
            break;

        case 3:
        case 4:
        case 14: {
            // cameraX3 counts down from cameraY2 to 0. Types 3 and 14 close the bars, and type 4
            // opens them. With cameraY2 10, a cameraX3 of 5 gives 120 px per bar. Type 3 ends on a
            // solid screen (type 1) instead of finishing.
            int height = (transitionType == 4 ? cameraX3 : cameraY2 - cameraX3) * 240 / cameraY2;
            graphics3.setColor(0);
            graphics3.fillRect(0, 0, 800, height);
            graphics3.fillRect(0, 480 - height, 800, height);
            if (--cameraX3 == 0) {
                if (transitionType == 3) {
                    transitionType = 1;
                    break;
                }
                transitionType = -1;
            }
            break;
        }

        case 5:
        case 6:
            drawFade(graphics3, false, transitionType == 6);
            break;

        case 9:
        case 10: {
            // For type 9 the divisor is cameraY2 - 1, so the last step (cameraX3 1) reaches the
            // full 800. With cameraY2 10, that is 9 * 800 / 9.
            int width = (transitionType == 10 ? cameraX3 : cameraY2 - cameraX3) * 800 / (cameraY2 - (transitionType == 9 ? 1 : 0));
            graphics3.setColor(0);
            graphics3.fillRect(0, 0, width, 480);
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 11: {
            // Bars close to the midpoint, then hold solid for repeatCount frames without moving
            // cameraX3, then open again.
            if (cameraX3 == cameraY2 >> 1 && repeatCount > 0) {
                clearScreen(graphics3);
                repeatCount--;
                break;
            }
            int height;
            if (cameraX3 > cameraY2 >> 1) {
                height = (cameraY2 - cameraX3) * 240 / (cameraY2 >> 1);
            } else {
                height = cameraX3 * 240 / (cameraY2 >> 1);
            }
            graphics3.setColor(0);
            graphics3.fillRect(0, 0, 800, height);
            graphics3.fillRect(0, 480 - height, 800, height);
            if (--cameraX3 == 0) {
                transitionType = -1;
                repeatCount = 0;
            }
            break;
        }

        case 12:
        case 13: {
            int size = (transitionType == 13 ? cameraX3 : cameraY2 - cameraX3) * 480 / (cameraY2 - (transitionType == 12 ? 1 : 0));
            // The fully closed step is drawn as a cleared screen instead of a shape.
            if (transitionType == 13 && cameraX3 == cameraY2 || transitionType == 12 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                graphics3.fillArc(400 - (size >> 1), 240 - (size >> 1), size, size, size, size);
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 15:
        case 16: {
            int width = (transitionType == 16 ? cameraX3 : cameraY2 - cameraX3) * 800 / (cameraY2 - (transitionType == 15 ? 1 : 0));
            if (transitionType == 16 && cameraX3 == cameraY2 || transitionType == 15 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                for (int row = 0; row < 8; row++) {
                    graphics3.setColor(0);
                    if (row % 2 == 0) {
                        // Eight 80 px rows, with even rows growing from the left and odd rows from
                        // the right.
                        graphics3.fillRect(0, row * 40 * 480 / 240, width, 80);
                    } else {
                        graphics3.fillRect(800 - width, row * 40 * 480 / 240, width, 80);
                    }
                }
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 17:
        case 18: {
            int progress;
            if (transitionType == 18) {
                progress = cameraX3;
            } else {
                progress = cameraY2 - cameraX3;
            }
            int width = progress * 800 / (cameraY2 - (transitionType == 17 ? 1 : 0));
            int height = progress * 480 / (cameraY2 - (transitionType == 17 ? 1 : 0));
            if (transitionType == 18 && cameraX3 == cameraY2 || transitionType == 17 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                graphics3.fillTriangle(0, 0, width << 1, 0, 0, height << 1);
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 19:
        case 20: {
            int progress;
            if (transitionType == 20) {
                progress = cameraX3;
            } else {
                progress = cameraY2 - cameraX3;
            }
            int width = progress * 800 / (cameraY2 - (transitionType == 19 ? 1 : 0));
            int height = progress * 480 / (cameraY2 - (transitionType == 19 ? 1 : 0));
            int cellWidth = width / 6;
            int cellHeight = height / 8;
            if (transitionType == 20 && cameraX3 == cameraY2 || transitionType == 19 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                for (int column = 0; column < 6; column++) {
                    for (int row = 0; row < 8; row++) {
                        // A 6 by 8 grid of cells, each centred in a 100 by 80 block and growing
                        // with progress.
                        graphics3.fillRect(column * 40 * 800 / 320 + 50 - (cellWidth >> 1), row * 40 * 480 / 240 + 40 - (cellHeight >> 1), cellWidth, cellHeight);
                    }
                }
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 21:
        case 22: {
            int progress;
            if (transitionType == 22) {
                progress = cameraX3;
            } else {
                progress = cameraY2 - cameraX3;
            }
            int width = progress * 800 / (cameraY2 - (transitionType == 21 ? 1 : 0));
            int height = progress * 480 / (cameraY2 - (transitionType == 21 ? 1 : 0));
            int halfWidth = width >> 1;
            int halfHeight = height >> 1;
            if (transitionType == 22 && cameraX3 == cameraY2 || transitionType == 21 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                graphics3.fillRect(0, 0, halfWidth, halfHeight);
                graphics3.fillRect(800 - halfWidth, 0, halfWidth, halfHeight);
                graphics3.fillRect(0, 480 - halfHeight, halfWidth, halfHeight);
                graphics3.fillRect(800 - halfWidth, 480 - halfHeight, halfWidth, halfHeight);
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 23:
        case 24:
            // Unlike the cases above, type 23 ends its clear at cameraX3 0.
            if (transitionType == 24 && cameraX3 == cameraY2 || transitionType == 23 && cameraX3 == 0) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                for (int step = 0; step <= cameraY2 - cameraX3; step++) {
                    if (step < cameraY2 / 2) {
                        for (int row = 0; row < 8; row += 2) {
                            graphics3.fillRect((step << 1) * 800 / 320 * 40, row * 40 * 480 / 240, 100, 80);
                            graphics3.fillRect(((cameraY2 / 2 - step << 1) * 800 / 320 - 2) * 40 * 800 / 320, (row + 2) * 40 * 480 / 240, 100, 80);
                        }
                    } else {
                        for (int row = 0; row < 8; row += 2) {
                            graphics3.fillRect(((step - cameraY2 / 2 << 1) + 2) * 40 * 800 / 320, row * 40 * 480 / 240, 100, 80);
                            graphics3.fillRect((cameraY2 - step - 2 << 1) * 40 * 800 / 320, (row + 2) * 40 * 480 / 240, 100, 80);
                        }
                    }
                }
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;

        case 27:
        case 28:
            drawFade(graphics3, true, transitionType == 28);
            break;

        default:
            break;
        }
        // Restores the real frame time so the following code and the next frame are unaffected by
        // the freeze above.
        Game.frameDelta = savedDelta;
        // fireReady is cleared after drawing, so it must be set again every frame for the lit icon
        // to stay.
        if (gameState == 0 && !Actor.paused && player.state != 35 && gameOverFlag2) {
            if (lastAction == 8 && hasBonus2) {
                switch (currentState) {
                case 0:
                    sprites[14].paintFrame(Game.graphics, 3, 15, 255, 0);
                    break;
                case 1:
                    sprites[14].paintFrame(Game.graphics, 2, 15, 255, 0);
                    break;
                case 2:
                    sprites[14].paintFrame(Game.graphics, 9, 15, 255, 0);
                    break;
                case 3:
                    sprites[14].paintFrame(Game.graphics, 4, 15, 255, 0);
                    break;
                case 4:
                default:
                    sprites[14].paintFrame(Game.graphics, 1, 15, 255, 0);
                    break;
                case 5:
                    sprites[14].paintFrame(Game.graphics, 8, 15, 255, 0);
                    break;
                case 6:
                    sprites[14].paintFrame(Game.graphics, 5, 15, 255, 0);
                    break;
                case 7:
                    sprites[14].paintFrame(Game.graphics, 6, 15, 255, 0);
                    break;
                case 8:
                    sprites[14].paintFrame(Game.graphics, 7, 15, 255, 0);
                    break;
                }
            } else {
                sprites[14].paintFrame(Game.graphics, 1, 15, 255, 0);
            }
            if (fireReady) {
                sprites[14].paintFrame(Game.graphics, 12, 650, 370, 0);
            } else {
                sprites[14].paintFrame(Game.graphics, 11, 650, 370, 0);
            }
            fireReady = false;
        }
    }
    // ---- from Game.15 ----
    /**
     * Static game driver run once per frame. It covers the music fade and idle cues, timed input
     * events, camera follow and shake, checkpoints and end-of-level stats.
     */
    static int cameraOffsetX;
    public static boolean cinematicPlaying;
    static int lastPlayerSide;
    private static int animationTick;
    private static Actor[] spriteObjects;
    static int alertTime;
    private static int hazardTimer;
    private static int idleTimer2;
    private static int fadeStartVolume;
    private static int fadeElapsed;
    private static boolean isFadingOut;
    private static boolean idleTimerCleared;
    private static int cameraTargetX;
    private static int cameraLagTimer;
    public static Animator hudManager;
    private static int[] attackDelays = {1, 2, 1, 2, 1, 2, 1, 2, 54};
    private static int[] attackTimers;
    private static boolean hasPlayedCue;
    private static final int maxPower = 100;
    private static boolean bgmStarted;
    private static boolean cinematicPending;
    private static int activeCinematic;
    private static int pendingCinematicId;
    private static int waitCounter;
    private static Actor[] stageObjects = new Actor[10];
    public static final int MENU_ACCEPT = 0;
    public static final int MAX_LEVELS = 0;
    private static boolean isCameraLagging;
    static boolean bossActive;
    private static int lastSoundId;
    private static int checkPointX = -1223;
    private static int checkPointY = -1223;
    private static int checkPointHeight;
    private static int checkPointPower;
    private static boolean[] flagsBackup = new boolean[12];
    private static int[] bonusWeights = {10, 100, 10, 50, 1};
    private static int[] bonusPenalties = {120, 120, 120, 120, 120, 120, 120, 120, 120};
    private static int[] statBackup = new int[7];
    private static int[] scrollValues = new int[7];
    public static boolean isPaused2;
    private static boolean exitRequested2;

    public static void initGame() {
        resetSlot(0);
        Animator.stopSound(0);
        resetSlot(1);
        Animator.stopSound(1);
        setPendingState(0, 1, false, 3);
        energy2 = 12;
        loadStage = 4;
        setPendingIndex(15);
    }

    /**
     * Music, timed input events and gameplay use the real frame delta. The game-state, actor and
     * camera-controller updates after savedDelta use the scaled one.
     */
    private void updateFrame() {
        if (lastAction == 1) {
            cameraFocus.onEvent(10, -1);
        }
        frameCounter++;
        if (isMusicEnabled()) {
            if (hideHud) {
                queueDraw(0, 0, true);
            } else {
                if (bgmStarted) {
                    if (isPlaying()) {
                        bgmStarted = false;
                        if (!exitRequested2) {
                            resetSlot(0);
                        }
                        if (exitRequested2) {
                            exitRequested2 = false;
                        }
                        resetSlot(1);
                        queueDraw(0, 53, true);
                        isFadingOut = false;
                        Animator.setVolume(0, 100);
                    }
                } else if (!isPlaying()) {
                    // The start volume is sampled only on the first frame of a fade.
                    if (!isFadingOut) {
                        isFadingOut = true;
                        fadeElapsed = 0;
                        fadeStartVolume = Animator.getVolume(0);
                        new StringBuffer().append("rush fading out start volume:").append(fadeStartVolume);
                    }
                } else if (isFadingOut) {
                    resetSlot(0);
                    queueDraw(0, 53, true);
                    Animator.setVolume(0, 100);
                    isFadingOut = false;
                }
                // lower the volume linearly until it reaches zero after 2000 units of frame time
                if (isFadingOut) {
                    // Multiplying before dividing keeps precision: a start of 80 with 1000 elapsed
                    // gives 80 - 40 = 40.
                    int temp = fadeStartVolume - fadeElapsed * fadeStartVolume / 2000;
                    if (temp <= 0) {
                        isFadingOut = false;
                        resetSlot(0);
                        bgmStarted = true;
                        idleTimer2 = 0;
                    } else {
                        new StringBuffer().append("fade out set volume:").append(temp);
                        Animator.setVolume(0, temp);
                    }
                    // Elapsed time grows after the volume is set, so the first fading frame plays
                    // at the full start volume.
                    fadeElapsed += frameDelta;
                }
            }
        }
        if (bgmStarted) {
            // The level cue plays only while hasPlayedCue is false, and never on level 8.
            // Exceptions from the sound calls are swallowed, so the frame carries on.
            if (isIdle() && soundMode == 1) {
                try {
                    if (!Animator.isSoundPlaying(0)) {
                        idleTimer2 += frameDelta;
                        if (isMusicEnabled()) {
                            updateBgm();
                        } else if (!hasPlayedCue && currentLevel != 8) {
                            Animator.playSound(0, attackDelays[currentLevel], 1, 100, 1);
                            hasPlayedCue = true;
                        }
                    }
                } catch (Exception e) {
                }
                idleTimerCleared = false;
            } else if (!idleTimerCleared) {
                idleTimer2 = 0;
                idleTimerCleared = true;
            }
        }
        updateMenuTimer();
        // Speed is per 1024 units of frame time. Past 25600 the value is capped and action 216 is
        // queued. With a positive speed this repeats on every later frame, because the sum goes
        // over the cap again.
        if (isFreeCamera && !Actor.paused && !player.frozen2 && (cameraMaxX += (cameraSpeedY * frameDelta) >> 10) > 25600) {
            cameraMaxX = 25600;
            enqueueAction(216, 0);
        }
        updateGameplay();

        // Every event mode counts a match as slot gameArg + 6, or one of the pairs 2 to 1, 6 to 4,
        // 4 to 3, 8 to 2 and 5 to 5.
        int selectedSlot = findSelectedSlot();
        if (gameArg > -1 && menuOpen) {
            boolean failed = false;
            boolean passed = false;
            switch (gameModeId) {
                case 0:
                    // Running out of hold time takes the same path as a wrong press.
                    if ((holdTimer -= frameDelta) <= 0) {
                        if (gameState == 2) {
                            reset();
                            endCinematicStep();
                        }
                        runScriptCommand(100, 0, failState, -1, -1);
                        holdTimer = 0;
                        cameraLocked2 = false;
                        menuOpen = false;
                        effectSpriteA.setAnimation(26, 1);
                        dirty2 = true;
                    } else {
                        if ((lastAction == 11) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6)
                                && (selectedSlot == 4)) || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5
                                && (selectedSlot == 5))) {
                            if (gameState == 2) {
                                reset();
                                endCinematicStep();
                            }
                            runScriptCommand(100, 0, qteX, -1, -1);
                            menuOpen = false;
                            passed = true;
                        } else if ((selectedSlot != -1) && (selectedSlot != 18) && (selectedSlot != 19)) {
                            if (gameState == 2) {
                                reset();
                                endCinematicStep();
                            }
                            runScriptCommand(100, 0, failState, -1, -1);
                            holdTimer = 0;
                            cameraLocked2 = false;
                            menuOpen = false;
                            effectSpriteA.setAnimation(26, 1);
                            dirty2 = true;
                        }
                    }
                    break;
                case 1:
                    if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        if (Actor.current.params[51] == 1) {
                            player.setPlayerState(31);
                            Actor.current.params[51] = 10;
                        } else if (Actor.current.params[51] == 2) {
                            player.setPlayerState(41);
                            Actor.current.params[51] = 0;
                        }
                        passed = true;
                    }
                    break;
                case 2:
                    if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        waitCounter++;
                    }
                    // Passing sets the counter to -1, so the next event in this mode needs eleven
                    // matching frames.
                    if (waitCounter >= 10) {
                        waitCounter = -1;
                        passed = true;
                    }
                    break;
                case 3:
                case 5:
                case 9:
                case 10:
                    new StringBuffer().append("point:").append(barPercent);
                    // The fail check sees the bar as the previous frame left it, so a bar that
                    // drops below zero ends the event on the next frame.
                    if (barPercent < 0) {
                        cameraLocked2 = false;
                        menuOpen = false;
                        savedQteValue = failState;
                        if ((gameModeId == 9) || (gameModeId == 10)) {
                            effectSpriteA.setAnimation(26, 1);
                            dirty2 = true;
                        }
                        gameModeId = -1;
                    }
                    if ((lastAction == 11) || (selectedSlot == 11) || (selectedSlot == 5)) {
                        // While the button is held, the bar fills at maxPower per 1024 units of
                        // frame time. This event ends itself by setting gameModeId to -1 instead
                        // of setting passed, so the shared result block below does not run for it.
                        if ((barPercent += ((maxPower * frameDelta) >> 10)) > 100) {
                            cameraLocked2 = true;
                            menuOpen = false;
                            savedQteValue = qteX;
                            if ((gameModeId == 9) || (gameModeId == 10)) {
                                effectSpriteA.setAnimation(gameArg + 10, 1);
                                dirty2 = true;
                            }
                            gameModeId = -1;
                        }
                        lastAction = 0;
                    } else {
                        if ((gameModeId == 9) || (gameModeId == 10)) {
                            // When not held, the bar drains at 35 per 1024 units in modes 9 and
                            // 10, and at 50 otherwise. A frame of 64 drains 2 or 3 points.
                            barPercent -= ((frameDelta * 35) >> 10);
                        } else {
                            barPercent -= ((frameDelta * 50) >> 10);
                        }
                        if (gameModeId == 3) {
                            if ((hazardTimer -= frameDelta) <= 0) {
                                // Adding 3000 instead of assigning it keeps the hazard period
                                // steady when a frame overshoots zero.
                                hazardTimer += 3000;
                                queueDraw(1, 6, false);
                            }
                        }
                    }
                    break;
                case 4:
                    if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        passed = true;
                    }
                    break;
                case 6:
                    if ((holdTimer -= frameDelta) <= 0) {
                        holdTimer = 0;
                        cameraLocked2 = false;
                        menuOpen = false;
                        effectSpriteA.setAnimation(26, 1);
                        dirty2 = true;
                        gameModeId = -1;
                    } else if ((currentState == 4) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6)
                            && (selectedSlot == 4)) || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5
                            && (selectedSlot == 5))) {
                        passed = true;
                    } else if ((selectedSlot != -1) && (selectedSlot != 18) && (selectedSlot != 19)) {
                        failed = true;
                    }
                    break;
                case 7:
                    if ((lastAction == 11) || (selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4))
                            || ((gameArg == 4) && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        if (gameState == 2) {
                            reset();
                            endCinematicStep();
                        }
                        menuOpen = false;
                        Actor.energy = 0;
                        player.setPlayerState(27);
                        passed = true;
                    }
                    break;
                case 8:
                    if ((holdTimer -= frameDelta) <= 0) {
                        holdTimer = 0;
                        cameraLocked2 = false;
                        menuOpen = false;
                        effectSpriteA.setAnimation(26, 1);
                        dirty2 = true;
                        gameModeId = -1;
                        savedQteValue = failState;
                    } else if (lastAction == 11) {
                        lastAction = 0;
                        savedQteValue = qteX;
                        passed = true;
                    } else if ((selectedSlot != -1) && (selectedSlot != 18) && (selectedSlot != 19)) {
                        savedQteValue = failState;
                        failed = true;
                    }
                    break;
                case 11:
                    if ((selectedSlot == (gameArg + 6)) || ((gameArg == 2) && (selectedSlot == 1)) || ((gameArg == 6) && (selectedSlot == 4)) || ((gameArg == 4)
                            && (selectedSlot == 3)) || ((gameArg == 8) && (selectedSlot == 2)) || (gameArg == 5 && (selectedSlot == 5))) {
                        isTargetReached = false;
                        menuOpen = false;
                        passed = true;
                    }
                    break;
            }
            // Both outcomes hold the result for 1500 units and clear menuOpen and gameModeId,
            // which stops the event checks on later frames.
            if (passed) {
                cameraLocked2 = true;
                if (gameModeId == 6) {
                    effectSpriteA.setAnimation(24, 1);
                    dirty2 = true;
                } else {
                    // The success animation loops (-1), unlike the failure animation, which plays
                    // once.
                    effectSpriteA.setAnimation(gameArg + 10, -1);
                }
                holdTimer = 1500;
                menuOpen = false;
                clearBuffers();
                gameModeId = -1;
            } else if (failed) {
                cameraLocked2 = false;
                effectSpriteA.setAnimation(26, 1);
                dirty2 = true;
                holdTimer = 1500;
                menuOpen = false;
                clearBuffers();
                gameModeId = -1;
            }
        }
        if (dirty2 && effectSpriteA.isFinished()) {
            dirty2 = false;
        }
        if (currentLevel != 0) {
            switch (currentLevel) {
                case 2:
                    if (hasSelection) {
                        updatePhase();
                    }
                    break;
                default:
                    break;
            }
        }
        // The tick advances at half speed while spawnCount is above zero, and wraps at 66. A delta
        // of 40 then adds 20.
        if ((animationTick += (frameDelta >> ((Actor.spawnCount > 0) ? 1 : 0))) >= 66) {
            animationTick %= 66;
        }
        int savedDelta = frameDelta;
        // For the rest of the frame, time is scaled by spawnCredits / nextId; a delta of 50 with 1
        // / 2 gives 25. nextId must not be zero. The real delta is put back from savedDelta at the
        // end of the method.
        frameDelta = (frameDelta * Actor.spawnCredits) / Actor.nextId;
        switch (gameState) {
            case 0:
                stopBackgroundCinematics();
                updateCamera();
                break;
            case 1:
                if (cameraX == 2 && cinematicPending && canPlay) {
                    lastEventId = -1;
                    lastEventParam = -999;
                    setState(cameraX);
                    if (cinematicSkipTime != -1) {
                        resetSlot(0);
                        reset();
                        endCinematicStep();
                        startCinematic(cinematicSkipTime, false);
                        return;
                    } else {
                        busy = true;
                        boolean loaded = false;
                        // This spins on the frame thread until allLoaded returns true. busy stays
                        // set for the whole wait.
                        while (!loaded) {
                            loaded = allLoaded();
                        }
                        reset();
                        resetSlot(1);
                        busy = false;
                        if (cinematicLocked) {
                            runScriptCommand(100, 0, savedQteValue, -1, -1);
                        }
                        return;
                    }
                } else if ((lastAction == 58) || isLocked(11) || isLocked(5)) {
                    lastAction = 0;
                    clearBuffers();
                    // After maxRetries confirm presses the dialog is left. A target of 1 would
                    // re-enter dialog, so it is forced to 0.
                    if (++retryCount >= maxRetries) {
                        lastEventId = -1;
                        lastEventParam = -999;
                        new StringBuffer().append("Goto to State = ").append(cameraX);
                        if (1 == cameraX) {
                            cameraX = 0;
                            new StringBuffer().append("Fail Safe from getting stuck in Dialog Mode = ").append(cameraX);
                        }
                        setState(cameraX);
                    }
                }
                break;
            case 2:
                stopBackgroundCinematics();
                checkSkip();
                // shake the camera around the current layer position
                if ((alertTime > 0) || gameOverFlag) {
                    alertTime--;
                    cameraFocus.posX = Animator.getLayerX(1) << 8;
                    cameraFocus.posY = Animator.getLayerY(1) << 8;
                    // Subtraction binds tighter than the shift, so this is (random - depthIndex)
                    // << 8: a shake of up to about depthIndex pixels either way, in 8-bit fixed
                    // point.
                    int offsetX = randomInRange(0, depthIndex << 1) - depthIndex << 8;
                    int offsetY = randomInRange(0, depthIndex << 1) - depthIndex << 8;
                    cameraFocus.posX = offsetX + cameraFocus.posX;
                    cameraFocus.posY = offsetY + cameraFocus.posY;
                    // Positions carry 8 fractional bits. Adding 128 before the shift rounds to the
                    // nearest pixel, so 1000 becomes 4 rather than 3.
                    Animator.setLayerPosition(1, ((cameraFocus.posX + 128) >> 8) + 0, ((cameraFocus.posY + 128) >> 8) + 0);
                    if (cameraLocked[currentLevel]) {
                        // Layer 0 follows at half the horizontal speed and keeps Y at 0.
                        Animator.setLayerPosition(0, (((cameraFocus.posX >> 1) + 128) >> 8) + 0, (((0) + 128) >> 8) + 0);
                    }
                }
                break;
            case 3:
                endCinematicStep();
                continueFlag = false;
                break;
            case 4:
                break;
            case 5:
                stopBackgroundCinematics();
                updateCamera();
                break;
            case 6:
                stopBackgroundCinematics();
                break;
        }
        Actor.updateCells();
        Actor.updateActors();
        // A queued cinematic starts only after the actors have updated. It waits while actors are
        // paused or the player is removed.
        if (pendingCinematicId >= 0 && !Actor.paused && !player.removed) {
            startCinematic(pendingCinematicId, false);
            pendingCinematicId = -1;
        }
        Actor.buildVisibleList();
        if (cinematicActive || experienceLevel > 0) {
            hudAnimator.update(frameDelta);
        }
        frameDelta = savedDelta;
        isFrameBusy = false;
    }

    private static void refreshSprites() {
        for (int i = 0; i < 10; i++) {
            if (stageObjects[i] != null) {
                stageObjects[i].updateEntrance();
                stageObjects[i].drawEntrance();
            }
        }
        for (int i = 0; i < spriteObjects.length; i++) {
            Graphics graphics = Game.graphics;
            int[] params = spriteObjects[i].params;
            int entry = params[0];
            // A params[0] of -1 means no entry. The check comes first, so -1 never indexes
            // emitters.
            if (params[0] > -1 && emitters[entry][13] == 3) {
                drawEntry(graphics, params[0]);
            }
        }
        player.updateWaves();
    }

    /**
     * Moves the camera toward the tracked object with look-ahead, clamps it to the active zone or
     * the level edges, adds shake, then pushes it out of blocking actors. Positions are pixels
     * shifted left by 8.
     */
    static void updateCamera() {
        if (bossObject != null && !fragmentPending && !Actor.gameOver
                && (Actor.difficulty || scrollEnabled || alertTime > 0 || gameOverFlag)) {
            int followFlag = 1;
            int limit = 46080;
            int targetX = bossObject.posX - cameraBaseX;
            int targetY = bossObject.posY - cameraBaseY;
            if (bossObject == player) {
                if (player.state == 7) {
                    // State 7 raises the limit from 46080 to 71680 (180 to 280 pixels).
                    limit = 71680;
                }
                targetY -= bossObject.heightOffset;
                targetY -= 30720;
                // While high and falling, the target drops by 76800, and moveTowards is called a
                // second time after the push-out below.
                if (player.heightOffset > 46080 && player.accel < 0) {
                    followFlag = 0;
                    targetY += 76800;
                }
                if (!player.removed) {
                    // hold the camera for a moment after the player turns around
                    if (player.facing != lastPlayerSide) {
                        if (player.state == 7) {
                            // State 7 skips the turn delay.
                            cameraLagTimer = 0;
                        }
                        cameraLagTimer -= frameDelta;
                        if (player.state == 0) {
                            // In state 0 the old side is held for as long as the facing differs.
                            isCameraLagging = true;
                        } else if (cameraLagTimer > 0) {
                            isCameraLagging = true;
                        } else {
                            lastPlayerSide = player.facing;
                            isCameraLagging = false;
                        }
                    } else {
                        // The timer is re-armed to 100 units on every frame in which the facing
                        // matches the remembered side.
                        cameraLagTimer = 100;
                        isCameraLagging = false;
                    }
                    if (!isCameraLagging) {
                        if (lastPlayerSide == 1) {
                            // Look ahead 19200 (75 pixels) to the side the player faces.
                            cameraTargetX = targetX + 19200;
                        } else {
                            cameraTargetX = targetX - 19200;
                        }
                    }
                    // While lagging, cameraTargetX keeps the previous look-ahead target.
                    targetX = cameraTargetX;
                }
            }
            if (Actor.difficulty || player.isAirborne() || player.frozen) {
                // In these cases the player is centred horizontally instead.
                targetX = player.posX - ((viewWidth >> 1) << 8);
            }
            if (activeZoneId != -1) {
                Actor trigger = Actor.getById(activeZoneId);
                if (trigger != null) {
                    // bounds are left, top, right, bottom. The minimum is applied before the
                    // maximum, so in a zone smaller than the view the right or bottom edge wins.
                    if (targetX < trigger.bounds[0]) {
                        targetX = trigger.bounds[0];
                    }
                    if (targetX + (viewWidth << 8) > trigger.bounds[2]) {
                        targetX = trigger.bounds[2] - (viewWidth << 8);
                    }
                    if (targetY < trigger.bounds[1]) {
                        targetY = trigger.bounds[1];
                    }
                    if (targetY + (viewHeight << 8) > trigger.bounds[3]) {
                        targetY = trigger.bounds[3] - (viewHeight << 8);
                    }
                }
            } else if (targetX < levelLeft) {
                targetX = levelLeft;
            } else if (targetX > levelRight - 204800) {
                targetX = levelRight - 204800;
            }
            int offsetX = 0;
            int offsetY = 0;
            if (alertTime > 0 || gameOverFlag) {
                alertTime--;
                offsetX = randomInRange(0, depthIndex << 1) - depthIndex << 8;
                offsetY = randomInRange(0, depthIndex << 1) - depthIndex << 8;
            }
            if (Actor.difficulty) {
                // Zeroing spawnCount here puts animationTick back to full speed on the next frame,
                // unless spawnCount is raised again first.
                targetY = Integer.MAX_VALUE;
                limit = Actor.gameModeId;
                Actor.spawnCount = 0;
            }
            cameraFocus.moveTowards(targetX + offsetX, targetY + offsetY, limit);
            // push the camera out of blocking zones that overlap the view
            for (Actor temp = Actor.actorLists[5]; temp != null; temp = temp.next) {
                if (!temp.removed && !temp.dead) {
                    if (temp.bounds[0] < cameraFocus.posX + 204800
                            && temp.bounds[2] > cameraFocus.posX
                            && temp.bounds[1] < cameraFocus.posY + 122880
                            && temp.bounds[3] > cameraFocus.posY) {
                        // The view box is 204800 by 122880 (800 by 480 pixels). A zone wider than
                        // it is tall pushes the camera above or below it, depending on which side
                        // of the view's middle (61440) its top lies. Otherwise the camera is
                        // pushed left or right, using the middle at 102400.
                        if (temp.bounds[2] - temp.bounds[0] > temp.bounds[3] - temp.bounds[1]) {
                            if (temp.bounds[1] < cameraFocus.posY + 61440) {
                                cameraFocus.posY = temp.bounds[3];
                            } else {
                                cameraFocus.posY = temp.bounds[1] - 122880;
                            }
                        } else if (temp.bounds[0] < cameraFocus.posX + 102400) {
                            cameraFocus.posX = temp.bounds[2];
                        } else {
                            cameraFocus.posX = temp.bounds[0] - 204800;
                        }
                    }
                }
            }
            if (followFlag == 0) {
                cameraFocus.moveTowards(targetX + offsetX, targetY + offsetY, limit);
            }
            lastSoundId = Animator.getLayerX(1);
            Animator.setLayerPosition(1, ((cameraFocus.posX + 128) >> 8) + 0, ((cameraFocus.posY + 128) >> 8) + 0);
            // lastSoundId holds layer 1's X from before this update, so layer 0 is only moved when
            // layer 1's X actually changed.
            if (cameraLocked[currentLevel] && Animator.getLayerX(1) != lastSoundId) {
                Animator.setLayerPosition(0, (((cameraFocus.posX >> 1) + 128) >> 8) + 0, (((0) + 128) >> 8) + 0);
            }
        }
    }

    private static void initSprites2() {
        if (spriteObjects == null) {
            // The first call creates the buffers, one per emitter. Later calls reinsert them into
            // list 1.
            spriteObjects = createActorBuffers();
        } else {
            for (int i = 0; i < spriteObjects.length; i++) {
                Actor.insertIntoList(spriteObjects[i], 1);
            }
        }
    }

    private static void restoreCheckPoint() {
        // -1223 in either coordinate means no checkpoint is stored, and nothing is restored.
        if (checkPointX != -1223 && checkPointY != -1223) {
            int checkX = checkPointX;
            int checkY = checkPointY;
            player.posX = checkX;
            player.posY = checkY;
            player.health = checkPointHeight;
            Actor.energy = checkPointPower;
            lastPlayerSide = 1;
            player.facing = 1;
            new StringBuffer().append("Load Check Point:").append(checkX).append("   ").append(checkY);

            Actor.restoreSlotB();

            restoreStats();
            restoreStateFlags();
            syncFlags();

            player.animator.setAnimation(1, -1);

            if (activeZoneId != -1) {
                Actor.getById(activeZoneId);
            }
            // The camera is placed with the same 19200 look-ahead and 30720 raise used while
            // following, to the right because facing was just set to 1. cameraFocus is then read
            // back from it, so the next follow starts there.
            Animator.setLayerPosition(1, ((player.posX - cameraBaseX + 19200 + 128) >> 8) + 0, ((player.posY - cameraBaseY - 30720 + 128) >> 8) + 0);
            cameraFocus.posX = Animator.getLayerX(1) << 8;
            cameraFocus.posY = Animator.getLayerY(1) << 8;
            if (cameraLocked[currentLevel]) {
                Animator.setLayerPosition(0, (((cameraFocus.posX >> 1) + 128) >> 8) + 0, (((0) + 128) >> 8) + 0);
            }
            runScriptCommand(121, 0, 2, -1, -1);
        }
    }

    private static void reloadLevel() {
        hasCheckpoint = false;
        reset();
        endCinematicStep();
        for (int i = 0; i < trackCount; i++) {
            // Busy objects outside cinematicStart to cinematicStart + cinematicFrameCount are
            // stopped. With a start of 4 and a count of 3, objects 4 to 6 keep running.
            if (busyObjects[i] && (i < cinematicStart || i >= (cinematicStart + cinematicFrameCount))) {
                releaseObject(i);
                new StringBuffer().append("Background Cinematic ").append(i).append(" Stopped");
                activeCinematic = -1;
                fragmentPending = false;
            }
        }
        resetState();
        if (hasPendingDialog) {
            beginPhase();
        }
        Actor.clearAll();
        loadCinematic(levelNames[currentLevel]);
        loadScriptData(decodeLzma(3));
        releaseResources();

        // Sprite buffers are kept across reloads and only reinserted after Actor.clearAll.
        initSprites2();
        entityList = null;

        Actor.clearList();
        Actor.initPool();
        Actor.updateAll();
        Actor.buildVisibleList();
        // bonusFlags come from saveBuffer[64] to saveBuffer[74], so the buffer must hold at least
        // 75 bytes.
        for (int i = 0; i < 11; i++) {
            bonusFlags[i] = saveBuffer[i + 64] != 0;
        }
        runScriptCommand(121, 1, 0, -1, -1);
        resetCamera();
        restoreCheckPoint();
        isStarting = false;
        setPendingIndex(12);
    }

    /**
     * This and the next two methods copy exactly 12 entries, so each array must hold at least 12.
     */
    private static void copyAchievementsToDefaults() {
        for (int i = 0; i < 12; i++) {
            achievementDefaults[i] = achievementDone[i];
        }
    }

    private static void restoreStateFlags() {
        for (int i = 0; i < 12; i++) {
            achievementDone[i] = flagsBackup[i];
        }
    }

    private static void backupStateFlags() {
        for (int i = 0; i < 12; i++) {
            flagsBackup[i] = achievementDone[i];
        }
    }

    /**
     * Each second over the level's penalty costs bonusWeights[0] points from 1000, and the result
     * is clamped to 500..1500. For 95000 ms with a penalty of 80 and a weight of 10, the result is
     * 1000 - 150 = 850. This reads statValues[0] in milliseconds, so it must run before
     * formatStatsText.
     */
    private static void computeTimeBonus() {
        scrollValues[5] = 0;
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                scrollValues[i] = 1000;
                int temp = statValues[i] / 1000;
                temp -= bonusPenalties[currentLevel];
                scrollValues[i] -= temp * bonusWeights[i];
                if (scrollValues[i] < 500) {
                    scrollValues[i] = 500;
                } else if (scrollValues[i] > 1500) {
                    scrollValues[i] = 1500;
                }
            } else {
                scrollValues[i] = statValues[i] * bonusWeights[i];
            }
            scrollValues[5] += scrollValues[i];
        }
        // scrollValues[6] keeps the gold from before this level's total is added.
        scrollValues[6] = gold;
        gold += scrollValues[5];
    }

    private static void formatStatsText() {
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                // This converts to seconds in place, so each call divides again. 3725 seconds
                // becomes 01:02:05.
                statValues[i] /= 1000;
                int hour = statValues[i] / 3600;
                int minute = (statValues[i] % 3600) / 60;
                int second = (statValues[i] % 3600) % 60;
                if (hour < 10) {
                    labels[i] = "0";
                }
                StringBuffer buffer = new StringBuffer();
                labels[i] = buffer.append(labels[i]).append(hour).append(':').toString();
                if (minute < 10) {
                    StringBuffer buffer1 = new StringBuffer();
                    labels[i] = buffer1.append(labels[i]).append("0").toString();
                }
                StringBuffer buffer2 = new StringBuffer();
                labels[i] = buffer2.append(labels[i]).append(minute).append(':').toString();
                if (second < 10) {
                    StringBuffer buffer3 = new StringBuffer();
                    labels[i] = buffer3.append(labels[i]).append("0").toString();
                }
                StringBuffer buffer4 = new StringBuffer();
                labels[i] = buffer4.append(labels[i]).append(second).toString();
            } else if (i == 5) {
                labels[5] = formatNumber(scrollValues[5], saveBuffer[0]);
            } else if (i == 6) {
                labels[6] = formatNumber(scrollValues[6], saveBuffer[0]);
            } else {
                labels[i] = formatNumber(statValues[i], saveBuffer[0]);
            }
        }
    }

    private static void restoreStats() {
        for (int i = 0; i < statValues.length; i++) {
            statValues[i] = statBackup[i];
        }
    }

    private static void backupStats() {
        for (int i = 0; i < statValues.length; i++) {
            statBackup[i] = statValues[i];
        }
    }

    /**
     * Copies exactly 24 entries.
     */
    private static void backupFlags24() {
        for (int i = 0; i < 24; i++) {
            flagsBackup24[i] = flags24[i];
        }
    }

    /**
     * Returns screenWidth2, which starts at 800.
     */
    static final int getScreenWidth() {
        return screenWidth2;
    }
    // ---- from Game.16 ----
    static boolean exitFlag;
    static int pendingEventId;
    private static int loadStage;
    private static int bgmTimer;
    private static int bgmIndex;
    private static int soundQueueStart;
    private static int lastChannel;
    private static byte[] collisionMap;
    private static boolean needRedraw2;
    private static boolean drawPending;
    static int gameId;
    private static byte[] mapBytes;
    private static int[] enemyX;
    private static int[] enemyY;
    private static int[] enemyType;
    private static int[] bgmIds = {1, 2};
    private static int[] tileVariants = {15, 16, 17, 18}; // sound item label: music+sound, music, sound, off (text ids)
    private static boolean soundForced;
    static final int CELL_W = 0;
    static final int CELL_PAD = 0;
    static final int CELL_SIZE = 0;
    static final int ALIGN_TOP = 0;
    static int layerIndex;
    private static short[][][] frameGridExtra = new short[24][][];
    private static short[][] activeMenuRows;
    private static int frameSeed;
    private static int menuItem;
    private static byte loadFlag;
    private static boolean bgmEnabled;
    private static boolean[] bgmPlayedFlags = new boolean[2];
    private static int bgmRemaining;
    private static int[][] entryTable = {{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}};
    private static Actor[] sprites2;
    private static final int channelCount = 2;
    private static boolean[] channelLooping = new boolean[channelCount];
    private static int[] channelSoundId = new int[channelCount];
    private static int[] channelPriority = new int[channelCount];
    private static int[] channelCooldown = new int[channelCount];
    private static int[] channelElapsed = new int[channelCount];
    private static boolean[] channelBusy = new boolean[channelCount];
    private static boolean touchConsumed;
    private static boolean leftSoftkeyReleased;
    private static boolean rightSoftkeyReleased;
    private static boolean leftSoftkeyHeld;
    private static boolean rightSoftkeyHeld;
    private static boolean dragging;
    private static boolean dragScrolling;
    private static boolean touchInList;
    private static int dragDistance;
    private static int dragStartIndex;
    private static byte[] touchTypes = new byte[1024];
    private static int touchCount;
    static int repeatDelay;
    private static boolean scrolled;
    private static boolean dragStarted;
    private static int[] buttonData = new int[350];
    private static short touchState;
    private static boolean firstTouch;
    private static boolean resumeFromPause;





    // Processes the queued touch events (type 1 = press, 2 = release, 3 = move) against the softkeys and buttons
    private void handleTouch()
    {
        int touchCount = Game.touchCount;
        if (dragScrolling)
        {
            // While a drag-scroll is active, the list moves by frameDelta each frame until a touch
            // lands outside the 100x100 area at (650, 375).
            scrollOffset -= frameDelta;
            scrolled = true;
        }
        // A softkey release noted in an earlier frame uses up this frame; the queued touches are
        // skipped but still discarded when touchCount is cleared at the end.
        if (touchConsumed)
        {
            touchConsumed = false;
        }
        else if (leftSoftkeyReleased)
        {
            leftSoftkeyReleased = false;
        }
        else if (rightSoftkeyReleased)
        {
            lastAction = 0;
            rightSoftkeyReleased = false;
        }
        else if (!touchConsumed && !leftSoftkeyReleased && !rightSoftkeyReleased)
        {
            for (int i = 0; i < touchCount; i++)
            {
                // Only the last of a run of consecutive move events (type 3) is handled, so a
                // burst of drags in one frame acts once, at its final position.
                if (touchTypes[i] != 3 || i >= touchCount - 1 || touchTypes[i + 1] != 3)
                {
                    if (!isInside(touchX[i], touchY[i], 650, 375, 100, 100))
                    {
                        dragScrolling = false;
                    }
                    if (!isInside(touchX[i], touchY[i], -137, 165, 621, 450) && touchInList)
                    {
                        touchInList = false;
                    }
                    byte type = touchTypes[i];
                    int x = touchX[i];
                    int y = touchY[i];
                    if (firstTouch)
                    {
                        firstTouch = false;
                    }
                    if (type == 3 && lastAction == 11)
                    {
                        touchTypes[Game.touchCount] = 2;
                        lastAction = 11;
                    }
                    else
                    {
                        lastAction = 0;
                        boolean inScreen = isInside(x, y, 0, 0, 800, 480);
                        boolean inLeftSoftkey = isInside(x, y, 3, 410, 70, 70);
                        boolean inRightSoftkey = isInside(x, y, 727, 410, 70, 70);
                        switch (type)
                        {
                            case 1:
                                touchState = 1;
                                if (inLeftSoftkey && leftButtonId != -1)
                                {
                                    leftSoftkeyHeld = true;
                                }
                                // The right softkey is ignored in state 12, and in menu 57 while
                                // menuLocked is set.
                                if (inRightSoftkey && currentState != 12 && rightButtonId != -1 && (currentMenu != 57 || !menuLocked))
                                {
                                    rightSoftkeyHeld = true;
                                }
                                for (int button = 0; button < buttonCount; button++)
                                {
                                    // buttonData holds 7 ints per button. Slots 4, 5 and 6 give
                                    // the move, press and release actions: the action is the low
                                    // byte and the value passed on is the rest shifted down by 8.
                                    // Only the first button that contains the point receives the
                                    // event.
                                    int offset = button * 7;
                                    if (pointInRect(x, y, buttonData, offset))
                                    {
                                        int action = buttonData[offset + 5] & 0xff;
                                        int[] data = buttonData;
                                        offset += 5;
                                        handleAction(action, data[offset] >> 8, y);
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                {
                                    touchState = 2;
                                    // Each release restarts the key repeat delay at 9.
                                    repeatDelay = 9;
                                    leftSoftkeyHeld = false;
                                    rightSoftkeyHeld = false;
                                    if (inLeftSoftkey && leftButtonId != -1)
                                    {
                                        leftSoftkeyReleased = true;
                                        keyDown[18] = 1;
                                    }
                                    if (inRightSoftkey && currentState != 12 && rightButtonId != -1 && (currentMenu != 57 || !menuLocked))
                                    {
                                        rightSoftkeyReleased = true;
                                        keyDown[19] = 1;
                                    }
                                    int button = 0;
                                    while (button < buttonCount)
                                    {
                                        int offset = button * 7;
                                        if (!pointInRect(x, y, buttonData, offset))
                                        {
                                            button++;
                                            continue;
                                        }
                                        int action = buttonData[offset + 6] & 0xff;
                                        int[] data = buttonData;
                                        offset += 6;
                                        handleAction(action, data[offset] >> 8, y);
                                        break;
                                    }
                                    // Any release inside the 800x480 screen ends a drag and
                                    // forgets its start index.
                                    if (inScreen)
                                    {
                                        dragStarted = false;
                                        dragging = false;
                                        dragScrolling = false;
                                        dragDistance = 0;
                                        dragStartIndex = -1;
                                    }
                                    break;
                                }
                            case 3:
                                touchState = 3;
                                if (inLeftSoftkey && leftButtonId != -1)
                                {
                                    leftSoftkeyHeld = true;
                                }
                                else if (inRightSoftkey && currentState != 12 && rightButtonId != -1 && (currentMenu != 57 || !menuLocked))
                                {
                                    rightSoftkeyHeld = true;
                                }
                                else
                                {
                                    leftSoftkeyHeld = false;
                                    rightSoftkeyHeld = false;
                                }
                                for (int button = 0; button < buttonCount; button++)
                                {
                                    int offset = button * 7;
                                    if (pointInRect(x, y, buttonData, offset))
                                    {
                                        int action = buttonData[offset + 4] & 0xff;
                                        int[] data = buttonData;
                                        offset += 4;
                                        handleAction(action, data[offset] >> 8, y);
                                        break;
                                    }
                                }
                                break;
                            default:
                                touchState = 0;
                                break;
                        }
                    }
                }
            }
        }
        Game.touchCount = 0;
    }

    private static void initSound()
    {
        // When resuming from pause, the sound settings are left as they were and loading jumps to
        // step 4 in state 9 instead of starting a full load in state 5.
        if (!resumeFromPause)
        {
            if (!soundForced)
            {
                if (isMusicEnabled())
                {
                    soundMode = 1;
                    enableMusic(true);
                }
                if (isSoundEnabled())
                {
                    soundMode = 1;
                    enableSound(true);
                }
            }
            else
            {
                soundMode = 1;
                enableMusic(true);
                enableSound(true);
            }
        }
        if (!resumeFromPause)
        {
            loadingDone = false;
            screenMode = 8;
            loadStep = 1;
            energy2 = 12;
            loadStage = 1;
            pendingScreen = -1;
            setPendingIndex(5);
        }
        else
        {
            loadStep = 4;
            setPendingIndex(9);
        }
    }

    private void activate()
    {
        setActive(true);
        // The screen is swapped only when it differs, so calling this again does nothing.
        if (listener != null && listener.getScreen() != this)
        {
            listener.setScreen((TouchTarget) this);
        }
    }

    public static void resetHudCounter()
    {
        counterA = 0;
        counterB = 0;
        buttonStateB = 0;
    }

    static final boolean isFlagSet(int i)
    {
        // Only i from 0 to 31 is meaningful for an int bit mask.
        return (flagBits & 1 << i) != 0;
    }

    private static void clearTileData()
    {
        // Fresh arrays for 24 screens. Every slot starts null and is filled again by the next
        // load.
        frameGrid = new short[24][][];
        frameGridExtra = new short[24][][];
        layerSprites = new Animator[24][];
        for (int i = 0; i < 24; i++)
        {
            frameGrid[i] = null;
            frameGridExtra[i] = null;
            layerSprites[i] = null;
        }
        animStates = null;
        activeMenuRows = null;
        actorArray = null;
        isAnimating = false;
    }

    static void resetScroll()
    {
        transitionTimer = 0;
        transitionState = 0;
    }

    // Moves the selection up or down through a single-column list, skipping disabled entries
    private static void moveSelection()
    {
        int startIndex = selectedIndex;
        if (activeButton < 0)
        {
            int key = findFreeSlot();
            int previousIndex = selectedIndex;
            if (lastAction == 2 || key == 1 || key == 8)
            {
                lastAction = 0;
                // On screen 4, the cue sounds only when loadFlag is 1.
                if (frameSeed != 4)
                {
                    playCue();
                }
                else if (loadFlag == 1)
                {
                    playCue();
                }
                while (true)
                {
                    if (--selectedIndex < queueHead)
                    {
                        // The visible window starts at queueHead and shows itemCount rows; it
                        // follows the selection when the selection leaves it.
                        queueHead--;
                    }
                    if (selectedIndex < 0)
                    {
                        selectedIndex = entryCount - 1;
                        queueHead = Math.max(0, entryCount - itemCount);
                    }
                    // An entry is selectable when its sign bit is clear, or when it is exactly -1,
                    // which also has the sign bit set but is accepted here. If no entry is
                    // selectable this loop never ends.
                    if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                    {
                        dirtyScene = true;
                        break;
                    }
                }
            }
            if (lastAction == 3 || key == 2 || key == 14)
            {
                lastAction = 0;
                if (frameSeed != 4)
                {
                    playCue();
                }
                else if (loadFlag == 1)
                {
                    playCue();
                }
                while (true)
                {
                    if (++selectedIndex > queueHead + itemCount - 1)
                    {
                        queueHead++;
                    }
                    if (selectedIndex == entryCount)
                    {
                        selectedIndex = 0;
                        queueHead = 0;
                    }
                    if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                    {
                        dirtyScene = true;
                        break;
                    }
                }
            }
            // The cursor animation restarts only when the selection actually changed.
            if (previousIndex != selectedIndex)
            {
                cursorMoved = true;
                cursorX = 0;
            }
        }
        // This runs even when activeButton blocks movement, so the buttons always match
        // startIndex.
        updateMenuButtons(startIndex);
    }

    // Moves the selection through a grid of entries in all four directions, wrapping around
    private static void moveSelectionWrapped()
    {
        int startIndex = selectedIndex;
        if (activeButton < 0)
        {
            int stepSingle;
            // On screen 13, item 20, the window scrolls by one entry per step instead of by a
            // whole row.
            if (frameSeed == 13 && menuItem == 20)
            {
                stepSingle = 1;
            }
            else
            {
                stepSingle = 0;
            }
            short columns = frameGrid[frameSeed][menuItem][8];
            // Movement along an axis is allowed only when it has more than one cell. That is
            // decided before the clamp to 1, which keeps the later modulo and division from using
            // zero.
            int horizontal = columns > 1 ? 1 : 0;
            if (columns < 1)
            {
                columns = 1;
            }
            short rows = frameGrid[frameSeed][menuItem][9];
            int vertical = rows > 1 ? 1 : 0;
            if (rows < 1)
            {
                rows = 1;
            }
            int key = findFreeSlot();
            if (horizontal != 0)
            {
                if (key == 3 || key == 10)
                {
                    playCue();
                    do
                    {
                        selectedIndex--;
                        if (stepSingle == 0)
                        {
                            int first = queueHead - columns;
                            int last = queueHead - 1;
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead -= columns;
                            }
                        }
                        else
                        {
                            queueHead--;
                        }
                        if (selectedIndex < 0)
                        {
                            selectedIndex = entryCount - 1;
                        }
                        if (queueHead < 0)
                        {
                            queueHead = entryCount - columns;
                        }
                    } while (activeEntries[selectedIndex] != -1 && (activeEntries[selectedIndex] & 0x80000000) == Integer.MIN_VALUE);
                    dirtyScene = true;
                }
                else if (key == 4 || key == 12)
                {
                    playCue();
                    while (true)
                    {
                        selectedIndex++;
                        int wrapped;
                        // For example, with columns 3, rows 2 and queueHead 0, entries 0 to 5 are
                        // visible; stepping to 6 falls within 6 to 9, so queueHead becomes 3.
                        if (selectedIndex == (queueHead + columns * rows) % entryCount)
                        {
                            wrapped = 1;
                        }
                        else
                        {
                            wrapped = 0;
                        }
                        if (stepSingle == 0)
                        {
                            int first = queueHead + columns * rows;
                            if (wrapped != 0)
                            {
                                first %= entryCount;
                            }
                            int last = queueHead + (rows + 1) * columns;
                            if (wrapped != 0)
                            {
                                last %= entryCount;
                            }
                            // After the modulo wraps, last can fall below first, so the range is
                            // widened to one row past first.
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead += columns;
                            }
                        }
                        else
                        {
                            queueHead++;
                        }
                        if (selectedIndex == entryCount)
                        {
                            selectedIndex = 0;
                        }
                        if (queueHead == entryCount)
                        {
                            queueHead = 0;
                        }
                        if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                        {
                            dirtyScene = true;
                            break;
                        }
                    }
                }
            }
            if (vertical != 0)
            {
                if (lastAction == 2 || key == 1 || key == 8)
                {
                    lastAction = 0;
                    playCue();
                    do
                    {
                        selectedIndex -= columns;
                        if (stepSingle == 0)
                        {
                            int first = queueHead - columns;
                            int last = queueHead - 1;
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead -= columns;
                            }
                        }
                        else
                        {
                            queueHead -= columns;
                        }
                        if (selectedIndex < 0)
                        {
                            selectedIndex += entryCount;
                        }
                        if (queueHead < 0)
                        {
                            queueHead = entryCount - columns;
                        }
                    } while (activeEntries[selectedIndex] != -1 && (activeEntries[selectedIndex] & 0x80000000) == Integer.MIN_VALUE);
                    dirtyScene = true;
                }
                else if (lastAction == 3 || key == 2 || key == 14)
                {
                    lastAction = 0;
                    playCue();
                    while (true)
                    {
                        // Adding columns and subtracting entryCount wraps around. For example,
                        // entryCount 10, columns 3 and index 8 give 11, which becomes 1.
                        if ((selectedIndex += columns) >= entryCount)
                        {
                            selectedIndex -= entryCount;
                        }
                        if (stepSingle == 0)
                        {
                            int first = (queueHead + columns * rows) % entryCount;
                            int last = (queueHead + (rows + 1) * columns) % entryCount;
                            if (last < first)
                            {
                                last = first + columns;
                            }
                            if (selectedIndex >= first && selectedIndex <= last)
                            {
                                queueHead += columns;
                            }
                        }
                        else
                        {
                            queueHead += columns;
                        }
                        if (queueHead >= entryCount)
                        {
                            queueHead -= entryCount;
                        }
                        if (activeEntries[selectedIndex] == -1 || (activeEntries[selectedIndex] & 0x80000000) != Integer.MIN_VALUE)
                        {
                            dirtyScene = true;
                            break;
                        }
                    }
                }
            }
        }
        updateMenuButtons(startIndex);
    }

    private static void updateSelection()
    {
        if (isAnimating)
        {
            applyMenuState(Game.selectedIndex, 5, true);
        }
        else
        {
            int selectedIndex = Game.selectedIndex;
            short animation = activeMenuRows[1][7];
            // These rows are the selected-frame and selected-icon rows of the six-block animStates
            // layout described in renderBoard.
            int highlightRow = entryCount + selectedIndex;
            int labelRow = (entryCount << 2) + selectedIndex;
            if (animStates[highlightRow][17] > -1 && animation > -1)
            {
                // Setting activeButton makes the move methods ignore input (they require
                // activeButton < 0) while this animation runs.
                activeButton = selectedIndex;
                actorArray[highlightRow].setAnimation(animation, 1);
                animStates[highlightRow][15] = 0;
                animStates[highlightRow][16] = 0;
                animStates[labelRow][14] = 0;
                animStates[labelRow][15] = 0;
            }
        }
    }

    private static void renderBoard()
    {
        if (isAnimating)
        {
            int frameSeed = Game.frameSeed;
            int menuItem = Game.menuItem;
            int selectedIndex = Game.selectedIndex;
            int entryCount = Game.entryCount;
            int queueHead = Game.queueHead;
            int itemCount = Game.itemCount;
            short columns = frameGrid[frameSeed][menuItem][8];
            short rowHeight = frameGrid[frameSeed][menuItem][11];
            short rowGap = frameGrid[frameSeed][menuItem][13];
            // Drawing is clipped to the board area, and the clip is set back to the full 800x480
            // screen afterwards.
            clipScreen(frameGrid[frameSeed][menuItem][2], frameGrid[frameSeed][menuItem][3], frameGrid[frameSeed][menuItem][6], frameGrid[frameSeed][menuItem][7]);
            for (int i = 0; i < minOf(entryCount, itemCount); i++)
            {
                int index = (queueHead + i) % entryCount;
                // The window start is turned into a grid row and then into a pixel shift. For
                // example, columns 3, rowHeight 40, rowGap 10 and queueHead 6 give -(2 * 50) =
                // -100.
                int offsetY = -(queueHead / columns * (rowHeight + rowGap));
                int highlighted;
                boolean enabled;
                if (frameSeed != 14 && frameSeed != 16)
                {
                    // Screen 13 highlights and enables entries by isUnlocked and disables locked
                    // ones. Screen 16 reads flags24 starting at cinematicId. Screen 14 reads
                    // stageUnlocked. All other screens show every entry enabled and not
                    // highlighted.
                    if (frameSeed == 13)
                    {
                        if (isUnlocked(index))
                        {
                            highlighted = 1;
                            enabled = true;
                        }
                        else
                        {
                            highlighted = 0;
                            enabled = false;
                        }
                    }
                    else
                    {
                        highlighted = 0;
                        enabled = true;
                    }
                }
                else if (frameSeed == 16)
                {
                    int flagIndex = cinematicId + index;
                    if (flags24[flagIndex])
                    {
                        highlighted = 1;
                        enabled = true;
                    }
                    else
                    {
                        highlighted = 0;
                        enabled = true;
                    }
                }
                else if (stageUnlocked[index])
                {
                    highlighted = 1;
                    enabled = true;
                }
                else
                {
                    highlighted = 0;
                    enabled = true;
                }
                if (selectedIndex == index)
                {
                    // State codes: selected and highlighted 4, selected 1, highlighted only 3,
                    // neither 0.
                    applyMenuState(index, highlighted != 0 ? 4 : 1, enabled);
                }
                else
                {
                    applyMenuState(index, highlighted != 0 ? 3 : 0, enabled);
                }
                drawFrame(animStates[index], 0, offsetY);
                // Entries that wrapped past the end are drawn again after the last row
                if (queueHead > entryCount - itemCount && i >= 0 && i < queueHead + itemCount - entryCount)
                {
                    int wrapOffsetY = (entryCount - queueHead) / columns * (rowHeight + rowGap);
                    int wrapHighlighted;
                    boolean wrapEnabled;
                    if (frameSeed != 14 && frameSeed != 16)
                    {
                        if (frameSeed == 13)
                        {
                            if (isUnlocked(i))
                            {
                                wrapHighlighted = 1;
                                wrapEnabled = true;
                            }
                            else
                            {
                                wrapHighlighted = 0;
                                wrapEnabled = false;
                            }
                        }
                        else
                        {
                            wrapHighlighted = 0;
                            wrapEnabled = true;
                        }
                    }
                    else if (frameSeed == 16)
                    {
                        int flagIndex = cinematicId + i;
                        if (flags24[flagIndex])
                        {
                            wrapHighlighted = 1;
                            wrapEnabled = true;
                        }
                        else
                        {
                            wrapHighlighted = 0;
                            wrapEnabled = true;
                        }
                    }
                    else if (stageUnlocked[i])
                    {
                        wrapHighlighted = 1;
                        wrapEnabled = true;
                    }
                    else
                    {
                        wrapHighlighted = 0;
                        wrapEnabled = true;
                    }
                    if (selectedIndex == i)
                    {
                        applyMenuState(i, wrapHighlighted != 0 ? 4 : 1, wrapEnabled);
                    }
                    else
                    {
                        applyMenuState(i, wrapHighlighted != 0 ? 3 : 0, wrapEnabled);
                    }
                    drawFrame(animStates[i], 0, wrapOffsetY);
                }
            }
            clipScreen(0, 0, 800, 480);
        }
        else
        {
            int[] activeEntries = Game.activeEntries;
            int frameSeed = Game.frameSeed;
            int menuItem = Game.menuItem;
            int selectedIndex = Game.selectedIndex;
            int entryCount = Game.entryCount;
            int queueHead = Game.queueHead;
            int itemCount = Game.itemCount;
            short rowHeight = frameGrid[frameSeed][menuItem][9];
            short rowGap = frameGrid[frameSeed][menuItem][10];
            short baseX = frameGrid[frameSeed][menuItem][2];
            for (int i = 0; i < minOf(entryCount, itemCount); i++)
            {
                int index = (queueHead + i) % entryCount;
                // The plain list has one entry per row, so the shift is the full pitch times
                // queueHead.
                int offsetY = -((rowHeight + rowGap) * queueHead);
                needRedraw2 = true;
                drawPending = true;
                int row;
                int iconRow;
                if (selectedIndex == index)
                {
                    // animStates holds six blocks of entryCount rows: 0 normal, 1 selected, 2
                    // disabled, then the matching icon rows in blocks 3, 4 and 5. For example,
                    // with entryCount 6 and index 2, the frame rows are 2, 8 and 14 and the icon
                    // rows are 20, 26 and 32.
                    row = index + entryCount;
                    iconRow = (entryCount << 2) + index;
                    needRedraw2 = true;
                }
                else if ((activeEntries[index] & 0x80000000) == Integer.MIN_VALUE)
                {
                    row = (entryCount << 1) + index;
                    iconRow = entryCount * 5 + index;
                }
                else
                {
                    row = index + 0;
                    iconRow = entryCount * 3 + index;
                }
                if (row == index + entryCount && !isAnimating)
                {
                    cursor.update(frameDelta);
                    // The two selection markers sit 34 px left of and 470 px right of the row's x,
                    // 30 px below its top, and scroll with the list.
                    cursor.setPosition(baseX - 34, animStates[row][3] + 30 - (rowHeight + rowGap) * queueHead);
                    cursor.paint();
                    cursor.setPosition(baseX + 470, animStates[row][3] + 30 - (rowHeight + rowGap) * queueHead);
                    cursor.paint();
                }
                drawFrame(animStates[row], 0, offsetY);
                // The low 28 bits of an entry hold the id drawn as its icon; the high bits hold
                // flags such as the disabled sign bit.
                int entry = activeEntries[index] & 0xfffffff;
                if (entry == 51)
                {
                    animStates[iconRow][9] = 3;
                    // hasBonus stays set only for the loadSprite call of this entry and is cleared
                    // right after it.
                    hasBonus = true;
                }
                if (entry == 52)
                {
                    animStates[iconRow][9] = 3;
                }
                if (entry == 14)
                {
                    // The icon variant follows the two checks: both true gives 0, isMusicEnabled
                    // only gives 1, isSoundEnabled only gives 2, neither gives 3.
                    int variant = 0;
                    boolean flagBit = isMusicEnabled();
                    boolean firstRun = isSoundEnabled();
                    if (flagBit && !firstRun)
                    {
                        variant = 1;
                    }
                    else if (!flagBit && firstRun)
                    {
                        variant = 2;
                    }
                    else if (!flagBit && !firstRun)
                    {
                        variant = 3;
                    }
                    entry = tileVariants[variant];
                }
                drawTextById(entry, animStates[iconRow], 10, offsetY);
                hasBonus = false;
                if (drawPending)
                {
                    drawPending = false;
                }
            }
        }
    }

    // Picks the next background track at random among the ones not played yet
    private static void updateBgm()
    {
        if (soundMode == 1)
        {
            bgmEnabled = true;
            if (shouldChangeBgm())
            {
                // bgmRemaining is the number of tracks left in this cycle; the index moves forward
                // by a random number of unplayed tracks.
                int steps = randomInRange(0, bgmRemaining) + 1;
                for (int step = 0; step < steps; step++)
                {
                    bgmIndex++;
                    // The skip is capped at bgmIds.length steps, so the loop also ends when every
                    // flag is set.
                    for (int skipped = 0; skipped < bgmIds.length && bgmPlayedFlags[bgmIndex % bgmIds.length]; skipped++)
                    {
                        bgmIndex++;
                    }
                    bgmIndex %= bgmIds.length;
                }
                // The played flags are cleared before the new track is marked, so the track just
                // chosen counts as played in the next cycle and cannot be picked again straight
                // away.
                if (--bgmRemaining <= 0)
                {
                    for (int i = 0; i < bgmPlayedFlags.length; i++)
                    {
                        bgmPlayedFlags[i] = false;
                    }
                    bgmRemaining = bgmIds.length;
                }
                // While screenMode is 8, the loading screen set in initSound, the track is chosen
                // and marked played but not started.
                if (screenMode != 8)
                {
                    queueDraw(0, bgmIds[bgmIndex], false);
                }
                bgmPlayedFlags[bgmIndex] = true;
                new StringBuffer().append("currentBgmID:").append(bgmIndex);
                bgmTimer = 0;
                if (pendingEventId != -1)
                {
                    randomInRange(2000, 4000);
                }
                else
                {
                    randomInRange(5000, 8000);
                }
            }
        }
    }

    private static void playCue()
    {
        // Cue 28 plays on channel 1 with priority 4, and only when sound is on and at least one of
        // the two checks passes.
        if (soundMode == 1 && (isSoundEnabled() || isMusicEnabled()))
        {
            playSound(1, 28, false, 4);
        }
    }

    private static void refreshSound()
    {
        if (soundMode == 1 && isSoundEnabled())
        {
            updateSound(false);
        }
    }

    private static void playConfirmCue()
    {
        if (soundMode == 1 && (isSoundEnabled() || isMusicEnabled()))
        {
            queueDraw(1, 24, false);
        }
    }

    public static void updateMenuTimer()
    {
        switch (buttonStateB)
        {
            case 2:
                // The timer counts down once per call in button state 2. Once it goes below zero,
                // changeMenu(0) runs on every call until the state changes.
                if (--menuTimer < 0)
                {
                    updateHud(0);
                }
                break;
            default:
                break;
        }
    }

    // Takes the most urgent due sound from the queue and plays it on a free channel,
    // or replaces a non-looping sound of lower priority
    static void updateSounds()
    {
        boolean looping = false;
        int bestPriority = 999;
        int soundId = -1;
        for (int i = 0; i < entryTable.length; i++)
        {
            int slot = (soundQueueStart + i) % entryTable.length;
            if (entryTable[slot][0] != -1)
            {
                entryTable[slot][1] -= frameDelta;
                if (entryTable[slot][1] <= 0)
                {
                    // Lower numbers are more urgent. A strict less-than means the first due entry
                    // in scan order wins a tie. An entry with field 3 >= 0 always replaces the
                    // current choice and then holds priority 1.
                    if (soundPriorities[entryTable[slot][0]] < bestPriority || entryTable[slot][3] >= 0)
                    {
                        Actor owner = sprites2[slot];
                        // The sound plays only if its owner actor is absent or still shows the
                        // animation stored in field 2; otherwise it is dropped.
                        if (owner == null || owner.animator.getAnimation() == entryTable[slot][2])
                        {
                            soundId = entryTable[slot][0];
                            bestPriority = soundPriorities[entryTable[slot][0]];
                            if (entryTable[slot][3] >= 0)
                            {
                                bestPriority = 1;
                            }
                            looping = entryTable[slot][3] >= 0;
                        }
                    }
                    // Every due entry is cleared whether or not it was chosen, so due sounds that
                    // lose this frame are dropped rather than retried.
                    entryTable[slot][0] = -1;
                    entryTable[slot][3] = -1;
                }
            }
        }
        for (int channel = 0; channel < channelCount; channel++)
        {
            boolean playing = false;
            try
            {
                // An exception here counts as not playing. An exception on the duration below
                // leaves it at 0, so the channel is stopped at once.
                playing = Animator.isSoundPlaying(channel + 1);
            }
            catch (Exception ignored) {}
            if (playing)
            {
                if (channelBusy[channel])
                {
                    channelCooldown[channel] = 0;
                    channelElapsed[channel] += frameDelta;
                    int channelId = channel + 1;
                    long duration = 0L;
                    try
                    {
                        duration = Animator.getSoundDuration(channelId) / 1000L;
                    }
                    catch (Exception ignored) {}
                    if (channelElapsed[channel] > duration)
                    {
                        Animator.freeChannel(channel + 1);
                        Animator.stopSound(channel + 1);
                    }
                }
            }
            else
            {
                // A silent channel stays reserved until its cooldown counts down to 0.
                if (channelCooldown[channel] > 0)
                {
                    channelCooldown[channel]--;
                }
                if (channelCooldown[channel] == 0)
                {
                    channelBusy[channel] = false;
                }
            }
        }
        if (soundId >= 0)
        {
            if (isInFilter(soundId))
            {
                looping = false;
            }
            if (currentState != 12 && isSoundEnabled() && channelCount != 0)
            {
                for (int channel = channelCount - 1; channel >= 0; channel--)
                {
                    // A sound already busy on any channel is not started a second time.
                    if (channelBusy[channel] && channelSoundId[channel] == soundId)
                    {
                        return;
                    }
                }
                int channel = channelCount - 1;
                int noFreeChannel;
                while (true)
                {
                    if (channel < 0)
                    {
                        noFreeChannel = 1;
                        break;
                    }
                    if (channelBusy[channel])
                    {
                        channel--;
                        continue;
                    }
                    // Animator channels are numbered from 1. The loop argument is 0 for a looping
                    // sound and 1 otherwise.
                    Animator.playSound(channel + 1, soundId, looping ? 0 : 1, 100, soundPriorities[soundId]);
                    channelLooping[channel] = looping;
                    channelSoundId[channel] = soundId;
                    channelPriority[channel] = soundPriorities[soundId];
                    lastChannel = channel;
                    onSoundStarted(channel);
                    noFreeChannel = 0;
                    break;
                }
                if (noFreeChannel != 0)
                {
                    for (int step = 1; step < channelCount + 1; step++)
                    {
                        // Channels are tried backwards from the last one used. For example, with
                        // channelCount 4 and lastChannel 1, the order is 0, 3, 2, 1. Only a
                        // non-looping channel whose priority number is strictly greater than the
                        // new sound's is taken over.
                        int candidate = (lastChannel - step + channelCount) % channelCount;
                        if (!channelLooping[candidate] && soundPriorities[soundId] < channelPriority[candidate])
                        {
                            Animator.stopSound(candidate + 1);
                            Animator.playSound(candidate + 1, soundId, looping ? 0 : 1, 100, soundPriorities[soundId]);
                            lastChannel = candidate;
                            channelLooping[candidate] = looping;
                            channelSoundId[candidate] = soundId;
                            channelPriority[candidate] = soundPriorities[soundId];
                            onSoundStarted(candidate);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
        }
    }

    // Builds the per-cell collision bytes from the tiles of map layer 1
    private static void buildCollisionMap()
    {
        int width = Animator.getLayerWidth(1);
        int height = Animator.getLayerHeight(1);
        // The array has one spare row and column beyond what the loop fills.
        collisionMap = new byte[(height + 1) * (width + 1)];
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                int tile = Animator.getTile(1, x, y);
                // Tile ids of 65535 and above count as empty (0); any other id looks up its byte
                // in mapBytes. Cells are stored row by row: with width 20, cell (3, 2) is at 43.
                collisionMap[y * width + x] = tile >= 65535 ? (byte) 0 : mapBytes[tile];
            }
        }
    }
    // ---- from Game.17 ----
   private static int queuedTransition;
   private static byte[] cinematicData;
   private static short[] trackOffsets;
   private static boolean timerBlink;
   private static int queueHead2;
   private static int pendingTarget;
   private static int pendingValue;
   private static int lastMode;
   private static short version;
   static final boolean defaultFlag = false;
   private static int[] cachedFrames;
   private static boolean[] slotDone;
   private static boolean subtitleSkipped;
   private static final int[] subtitleIds = {};
   static int cameraSpeedX;
   private static boolean tapFlag;
   private static int timerLength;
   private static int[] slotKeys = new int[5];
   private static int[] queueValues = new int[5];
   private static int animTicks;
   private static int animDelay;
   private static int[] queueTargets = {-1, -1, -1, -1, -1};

   private static void reset()
   {
      activeBgmId = -1;
      activeCinematic = -1;
      player.onEvent(23, -1);

      for(int i = 0; i < cinematicFrameCount; ++i)
      {
         // Cinematic tracks are released before the ids and state below are reset.
         releaseObject(cinematicStart + i);
      }

      focusedEntity = null;
      setState(3);
      lastEventId = -1;
      lastEventParam = -1;
      Actor.spawnCredits = 1;
      // The id and credit counters restart at 1 after a reset.
      Actor.nextId = 1;
      fragmentPending = false;
      setPaused(false);
      if(isMenuOpen)
      {
         isMenuOpen = false;
      }
   }

   private static void stopBackgroundCinematics()
   {
      for(int i = 0; i < trackCount; ++i)
      {
         // This only touches background tracks, meaning busy tracks outside the cinematic range
         // [cinematicStart, cinematicStart + cinematicFrameCount), and only when advanceTrack
         // returns true for them.
         if(busyObjects[i] && (i < cinematicStart || i >= cinematicStart + cinematicFrameCount) && advanceTrack(i))
         {
            // Bit 2 is the repeat flag set by startTrack. Repeating tracks restart from the
            // beginning instead of being released.
            if((trackFlags[i] & 2) != 0)
            {
               startTrack(i, true);
            }
            else
            {
               releaseObject(i);
               StringBuffer message = new StringBuffer();
               message.append("Background Cinematic ");
               message.append(i);
               message.append(" Stopped");
               activeCinematic = -1;
               fragmentPending = false;
            }
         }
      }

   }

   public static void resetFlags()
   {
      hasBonus2 = false;
      abortFlag = true;
      attackHeld = false;
      secondaryHeld = false;
      lastAction = 0;
      tapFlag = true;
   }

   private static void checkSkip()
   {
      // Action 29 is kept across this check. Every other pending action is consumed.
      if(lastAction != 29)
      {
         lastAction = 0;
      }

      if((!cinematicPending || !canPlay) && (!cinematicPending || !isCompleted(18)))
      {
         if(!isTargetReached)
         {
            boolean loaded;
            if(endFlag)
            {
               busy = true;
               loaded = false;

               // This spins on allLoaded until it reports true, and busy stays set for the whole
               // wait.
               while(!loaded)
               {
                  loaded = allLoaded();
               }

               reset();
               resetSlot(1);
               busy = false;
               endCinematicStep();
               endFlag = false;
               player.animator.setAnimation(22, 1);
            }
            else if(allLoaded())
            {
               reset();
               endCinematicStep();
               if(cinematicLocked)
               {
                  runScriptCommand(100, 0, savedQteValue, -1, -1);
                  isFrameBusy = true;
                  allLoaded();
               }
            }
         }
      }
      else
      {
         lastAction = 0;
         // A skip with a skip target jumps straight to that cinematic. Without one, the current
         // cinematic is finished in place.
         if(cinematicSkipTime != -1)
         {
            resetSlot(0);
            reset();
            finishCinematic();
            startCinematic(cinematicSkipTime, false);
         }
         else
         {
            busy = true;
            boolean loaded = false;

            while(!loaded)
            {
               loaded = allLoaded();
            }

            reset();
            resetSlot(1);
            busy = false;
            endCinematicStep();
            if(cinematicLocked)
            {
               runScriptCommand(100, 0, savedQteValue, -1, -1);
            }
         }
      }

   }

   private static void clearPending()
   {
      // Only a positive animTick is cleared. Zero or negative values are kept.
      if(player.animTick > 0)
      {
         player.animTick = 0;
      }

      hitCooldown = 0;
   }

   private static void finishCinematic()
   {
      cameraFocus.onEvent(23, -1);
      setSequenceState(-2, -1, false);
      player.setPlayerState(0);
      setState(0);
      player.removed = false;
      player.locked = false;
   }

   static void endCinematicStep()
   {
      StringBuffer message = new StringBuffer();
      message.append("Ending cinematic, ");
      message.append(cinematicCount);
      // Cinematics can nest. Only when the count drops to zero is control handed back, and the
      // count is clamped so it never goes negative.
      --cinematicCount;
      if(cinematicCount <= 0)
      {
         cinematicCount = 0;
         cameraFocus.onEvent(23, -1);
         setSequenceState(-2, -1, false);
         if(currentLevel == itemIds[0] && player.state != 31)
         {
            player.setPlayerState(0);
         }

         player.removed = false;
         player.locked = false;
         player.invulnerable = false;
         setState(0);
         // Animations 24 and 25 leave input locked after the cinematic ends.
         if(player.animator.getAnimation() == 24 || player.animator.getAnimation() == 25)
         {
            inputLocked = true;
         }
      }

   }

   private static void drawSubtitle()
   {
      if(lastEventId >= 0)
      {
         // If the event matches a listed subtitle id, the prompt animation below is suppressed for
         // this one frame.
         for(int i = 0; i < subtitleIds.length; ++i)
         {
            if(subtitleIds[i] == lastEventId)
            {
               subtitleSkipped = true;
               break;
            }
         }

         int textId = lastEventId;
         int param = lastEventParam;
         int portrait;
         // The portrait is used only when the param indexes entityFlags. Anything else, including
         // -1, means no portrait.
         if(param >= 0 && param < entityFlags.length)
         {
            portrait = entityFlags[param];
         }
         else
         {
            portrait = -1;
         }

         sprites[5].paintFrame(graphics, 0, 0, viewHeight, 0);
         int textX;
         int textWidth;
         // With a portrait, the text starts 50 px further right and gets 50 px more width (440/600
         // against 390/550).
         if(portrait >= 0)
         {
            sprites[8].setPalette(0);
            sprites[8].paintFrame(graphics, portrait, -1, viewHeight + 30, 0);
            textX = 440;
            textWidth = 600;
         }
         else
         {
            textX = 390;
            textWidth = 550;
         }

         if(gameState == 1 && cinematicStep == 5)
         {
            int frame = animFrame % sprites[5].getFrameCount(6);
            if(!subtitleSkipped)
            {
               sprites[5].paintAnimFrame(graphics, 6, frame, 750, 400, 0);
            }
            else
            {
               subtitleSkipped = false;
            }

            // blink the prompt roughly every half second
            if((System.currentTimeMillis() & 512L) != 0L)
            {
               sprites[2].drawString(graphics, loadString(27), 400, 465, 33);
            }
         }

         String text = loadString(textId);
         sprites[2].updateStringSize(text);
         sprites[2].setPalette(0);
         short[] lines = sprites[2].wrapText(text, textWidth, screenHeight);
         Sprite font = sprites[2];
         Graphics g = graphics;
         int retries = retryCount;
         // Drawing starts at character index textCharsPerLine * retryCount. For example, 40 chars
         // per line and a retryCount of 2 start at 80.
         font.drawWrapped(g, text, lines, textX, 350, textCharsPerLine * retries, textCharsPerLine, 3);
      }

   }

   private static int readUnsignedShort(InputStream stream) throws IOException
   {
      // Little-endian: the low byte comes first, so bytes 0x34 then 0x12 give 0x1234. Each byte is
      // masked, so the result is always 0..65535.
      int low = readCountedByte(stream) & 255;
      int high = readCountedByte(stream) & 255;
      return low | high << 8;
   }

   private static int readIntLE(byte[] data, int offset)
   {
      // Little-endian 32-bit read at data[offset..offset+3]. For example, bytes 01 00 00 80 give
      // 0x80000001, which is negative. The caller must make sure four bytes are available.
      return (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255;
   }

   static void setEffectPosition(int index, int offsetX, int offsetY)
   {
      if(index >= 0 && index < emitters.length)
      {
         // Columns 11 and 12 hold the base position. The offset is applied to that base, not to
         // the last position, and the result is copied to the sprite object. Out-of-range indices
         // are ignored.
         emitters[index][0] = emitters[index][11] + offsetX;
         emitters[index][1] = emitters[index][12] + offsetY;
         spriteObjects[index].posX = emitters[index][0];
         spriteObjects[index].posY = emitters[index][1];
      }

   }

   static void setActorPosition(int actorId, int eventId, int eventParam, int extra)
   {
      Actor actor = Actor.findAnyById(actorId);
      if(actor != null)
      {
         actor.onEvent(eventId, eventParam);
      }
   }

   private static void playFrame(int spriteId, int row, int column, int x, int y)
   {
      drawTextById(spriteId, frameGrid[row][column], 0, 0);
   }

   private static void setSequenceState(int rightId, int leftId, boolean loadFlag)
   {
      leftButtonId = leftId;
      rightButtonId = rightId;
      savedLoadFlag = loadFlag;
   }

   static void playSound(int channel, int soundId, boolean loop, int param)
   {
      // Sounds in the filter are never looped.
      if(isInFilter(soundId))
      {
         loop = false;
      }

      if(isInFilter(soundId))
      {
         try
         {
            int current = Animator.getCurrentSound(channel);
            // The same sound already playing on this channel is not restarted.
            if(soundId == current && Animator.isSoundPlaying(channel))
            {
               return;
            }

            // The new sound is dropped when its soundPriorities value is above the current sound's,
            // the channel is busy, and no BGM id is active.
            if(soundPriorities[soundId] > soundPriorities[current] && (Animator.isSoundPlaying(channel) && activeBgmId == -1))
            {
               return;
            }
         }
         catch (Exception e)
         {
         }
      }

      try
      {
         int current = Animator.getCurrentSound(channel);
         // A current sound with a higher level than the new one has its slot released. An index
         // error from either lookup is ignored.
         if(soundPriorities[current] > soundPriorities[soundId])
         {
            releaseSlot(current);
         }
      }
      catch (Exception e)
      {
      }

      if(soundMode == 1)
      {
         StringBuffer message = new StringBuffer();
         message.append("start sound:");
         message.append(soundId);

         try
         {
            // Channel 0 is gated by the music setting, and every other channel by isSoundEnabled.
            if(channel == 0 && isMusicEnabled() || channel != 0 && isSoundEnabled())
            {
               if(isInFilter(soundId))
               {
                  loop = false;
               }

               // Channel 1 is reset before each play and never loops.
               if(channel == 1)
               {
                  resetSlot(channel);
                  loop = false;
               }

               // A loop count of 0 means loop forever, and 1 means play once.
               Animator.playSound(channel, soundId, loop ? 0 : 1, 100, param);
            }

            if(channel == 0)
            {
               // lastLayer holds the looping channel-0 sound, or -1 when it plays once.
               lastLayer = loop ? soundId : -1;
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   static void drawBackground(int layer, boolean forceFull)
   {
      // This draws only on the layer chosen by fillStart, while a selection is active and no bonus
      // is running.
      if(hasSelection && fillStart == layer && !isBonusActive())
      {
         switch(fillStart)
         {
         case 1:
         {
            int frame = animationFrame % Actor.effects[24].getFrameCount(1);
            int width = Actor.effects[24].getFrameWidth(1);

            // The strip is tiled across the fixed 800 px screen width.
            for(int x = 0; x < 800; x += width)
            {
               Actor.effects[24].paintAnimFrame(graphics, 1, frame, x, lastPressed, 0);
            }

            break;
         }
         case 2:
         {
            if(!forceFull && lastPressed > -240 && moveLimitY < 480)
            {
               int frame = animationFrame % Actor.effects[24].getFrameCount(1);
               int width = Actor.effects[24].getFrameWidth(1);

               for(int x = 0; x < 800; x += width)
               {
                  // In the partial state, the strip is never drawn above y = -100.
                  Actor.effects[24].paintAnimFrame(graphics, 1, frame, x, lastPressed > -100 ? lastPressed : -100, 0);
               }

               break;
            }

            int frame = animationFrame % Actor.effects[24].getFrameCount(2);
            int width = Actor.effects[24].getFrameWidth(0);
            // Positions are 8.8 fixed point, and adding 128 before >>8 rounds to the nearest
            // pixel. For example, posX 1000 gives (1128)>>8 = 4.
            int actorY = (focusActor.posY + 128 >> 8) - Animator.getLayerY(1);

            // Tiles are drawn right from the actor, then left, so the strip covers the screen on
            // both sides.
            for(int x = (focusActor.posX + 128 >> 8) - Animator.getLayerX(1); x < 800; x += width)
            {
               Actor.effects[24].paintAnimFrame(graphics, 2, frame, x + width, moveLimitY, 0);
            }

            for(int x = (focusActor.posX + 128 >> 8) - Animator.getLayerX(1); x > 0; x -= width)
            {
               Actor.effects[24].paintAnimFrame(graphics, 2, frame, x - width, moveLimitY, 0);
            }

            int actorX = (focusActor.posX + 128 >> 8) - Animator.getLayerX(1);
            if(focusActor.actionState >= 2 && focusActor.actionState < 6)
            {
               renderSprite(actorX, 0, width, actorY - 65);
            }

            Actor.effects[24].paintAnimFrame(graphics, 2, frame, actorX, moveLimitY, 0);
            // The full 800x480 clip is restored, so a clip left by renderSprite does not cut off
            // the overlay.
            graphics.setClip(0, 0, 800, 480);
            if(focusActor.actionState >= 2 && focusActor.actionState < 6 && moveLimitY > actorY - 65 && moveLimitY - 300 < actorY - 65)
            {
               Actor.effects[24].paintAnimFrame(graphics, 0, animationFrame % Actor.effects[24].getFrameCount(0), actorX, actorY - 75, 0);
            }

            break;
         }
         default:
            break;
         }
      }
   }

   private static void clearScreen(Graphics g)
   {
      g.setColor(0);
      g.fillRect(0, 0, 800, 480);
   }

   final static void drawRect(Graphics g, int x, int y, int width, int height)
   {
      g.drawRect(x, y, width, height);
   }

   final static void drawRegion(Graphics g, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6)
   {
      g.drawRegion(arg1, arg2, arg3, arg4, arg5, arg6);
   }

   static void stopTrackForActor(Actor actor)
   {
      for(int i = 0; i < trackCount; ++i)
      {
         // Background tracks are checked first. The first match is released and the method
         // returns, so a cinematic track for the same actor is left alone.
         if(busyObjects[i] && (i < cinematicStart || i >= cinematicStart + cinematicFrameCount) && objectTracks[i] == actor)
         {
            releaseObject(i);
            return;
         }
      }

      for(int i = 0; i < cinematicFrameCount; ++i)
      {
         int start = cinematicStart;
         if(objectTracks[i + start] == actor)
         {
            releaseObject(i + start);
            break;
         }
      }

   }

   private static int countActiveTracks()
   {
      int count = 0;

      for(int i = 0; i < queueTargets.length; ++i)
      {
         if(queueTargets[i] != -1)
         {
            ++count;
         }
      }

      return count;
   }

   // searches from the last slot down for one marked free (negative state)
   private static int findFreeSlot()
   {
      int slot = keyCount;

      while(--slot >= 0)
      {
         if(slotStates[slot] < 0)
         {
            return slot;
         }
      }

      // No slot has a negative state, so every slot is in use.
      return -1;
   }

   private static int readByte()
   {
      int value = 0;

      try
      {
         // On an exception, value stays 0. At end of stream, read() returns -1, and that value is
         // returned as it is.
         value = dataStream.read();
      }
      catch (Exception e)
      {
      }

      // The count goes up even when the read failed, so bytesConsumed tracks attempted reads, not
      // delivered bytes.
      ++bytesConsumed;
      return value;
   }

   private static int readShortFromStream()
   {
      int low = readByte();
      int high = readByte();
      // An end-of-stream -1 from readByte is masked to 0xFF here, so a truncated stream cannot be
      // detected from the result.
      return low & 255 | (high & 255) << 8;
   }

   private static void readOffsetTable()
   {
      int count;
      // The last segment has no following offset, so version serves as its end bound.
      if(currentSegment == segmentCount - 1)
      {
         count = version - segmentOffsets[currentSegment];
      }
      else
      {
         count = segmentOffsets[currentSegment + 1] - segmentOffsets[currentSegment];
      }

      // There is one more entry than the segment span, with 4 bytes each. For example, offsets 10
      // and 13 give count 3, which reads 4 sizes and 16 bytes.
      segmentSizes = new int[count + 1];

      for(int i = 0; i < segmentSizes.length; ++i)
      {
         int b0 = readByte();
         int b1 = readByte();
         int b2 = readByte();
         int b3 = readByte();
         segmentSizes[i] = b0 & 255 | (b1 & 255) << 8 | (b2 & 255) << 16 | (b3 & 255) << 24;
      }

   }

   private static void releaseResources()
   {
      closeDataStream();
      // The cinematic data array is dropped only for source type 3.
      if(sourceType == 3)
      {
         cinematicData = null;
      }

      System.gc();
   }

   private final static void closeDataStream()
   {
      if(dataStream != null)
      {
         try
         {
            dataStream.close();
         }
         catch (Exception e)
         {
         }

         dataStream = null;
      }

      // The byte counter is reset even when no stream was open.
      bytesConsumed = 0;
   }

   private static void releaseStringBlocks()
   {
      for(int i = 0; i < 32; ++i)
      {
         releaseStringBlock(i);
      }

   }

   private static void closeHandler()
   {
      if(reader != null)
      {
         try
         {
            reader.close();
         }
         catch (BaseConfig e)
         {
         }

         reader = null;
      }

   }

   private static Actor[] createActorBuffers()
   {
      Actor[] actors = new Actor[emitters.length];

      for(int i = 0; i < actors.length; ++i)
      {
         int[] params = new int[5];
         // Every buffered actor starts with params 0 and 1 set to -6.
         params[1] = -6;
         params[0] = -6;
         actors[i] = Actor.createFromParams(params);
      }

      return actors;
   }

   public static void resetNotifications()
   {
      // 480 places the panel fully off screen. The 5 slotKeys form a ring queue, and -1 marks an
      // empty entry.
      menuOffset = 480;
      menuPhase = 0;
      currentTarget = -1;
      currentState2 = -1;

      for(int i = 0; i < 5; ++i)
      {
         slotKeys[i] = -1;
      }

      queueHead2 = 0;
   }

   public static void updatePopups()
   {
      switch(menuPhase)
      {
      case 1:
         setMode3(2);
         return;
      case 2:
         // Phase 2 slides the panel in 10 px per frame until it rests exactly at -75, then enters
         // phase 3.
         if(menuOffset < -75)
         {
            menuOffset += 10;
         }

         if(menuOffset >= -75)
         {
            menuOffset = -75;
         }

         if(menuOffset == -75)
         {
            setMode3(3);
            return;
         }
         break;
      case 3:
         int previousTimer = timer;
         timer -= frameDelta;
         switch(currentState2)
         {
         case 3:
            // The panel stays open while hasHint is set, even after the timer expires.
            if(timer <= 0 && !hasHint)
            {
               setMode3(4);
               return;
            }

            // When half the display time is left, the text scrolls one step per frame toward
            // scrollMax and back. Restoring previousTimer pauses the countdown while it moves.
            if(timer < timerLength >> 1)
            {
               if(timerBlink)
               {
                  ++scrollOffset;
                  if(scrollOffset >= scrollMax)
                  {
                     scrollOffset = scrollMax;
                     timerBlink = false;
                     timer = timerLength;
                     StringBuffer message = new StringBuffer();
                     message.append("gameTips_show_timer_length:");
                     message.append(timerLength);
                  }
                  else
                  {
                     timer = previousTimer;
                  }
               }
               else
               {
                  --scrollOffset;
                  if(scrollOffset <= 0)
                  {
                     scrollOffset = 0;
                     timerBlink = true;
                     timer = timerLength;
                  }
                  else
                  {
                     timer = previousTimer;
                  }
               }
            }
            return;
         default:
            int textHeight = animStep * (sprites[2].getLineHeight() + sprites[2].getLineSpacing());
            if(timer <= 0 && !hasHint)
            {
               setMode3(4);
               return;
            }

            // Scrolling begins once 500 ms have elapsed, because the timer counts down from
            // timerLength.
            if(timer < timerLength - 500)
            {
               ++scrollOffset;
               animTicks = 1;
               if(1 >= textHeight)
               {
                  --scrollOffset;
                  --animTicks;
                  animDelay += frameDelta;
                  if(animDelay >= 500)
                  {
                     animDelay = 0;
                     ++scrollOffset;
                     animTicks = 0;
                  }
               }

               if(scrollOffset >= scrollMax)
               {
                  scrollOffset = scrollMax;
               }
               else
               {
                  timer = previousTimer;
               }
            }
            return;
         }
      case 4:
         if(currentState2 != -1)
         {
            switch(currentState2)
            {
            case 0:
               initGame();
               resetNotifications();
               return;
            default:
               // The panel slides out 20 px per frame. At 0 the next queued entry in the 5-slot
               // ring is shown, otherwise the queue is reset.
               if(menuOffset > 0)
               {
                  menuOffset -= 20;
               }

               if(menuOffset <= 0)
               {
                  int next = (queueHead2 + 1) % 5;
                  if(slotKeys[next] != -1)
                  {
                     pendingValue = queueValues[next];
                     pendingTarget = slotKeys[next];
                     slotKeys[queueHead2] = -1;
                     queueHead2 = next;
                     menuPhase = 5;
                     return;
                  }

                  menuOffset = 0;
                  resetNotifications();
                  return;
               }
            }
         }
         break;
      case 5:
         if(menuOffset > 0)
         {
            menuOffset -= 20;
         }

         if(menuOffset <= 0)
         {
            // The queued value becomes the current state before its target is loaded.
            currentState2 = pendingValue;
            loadLevel(pendingTarget);
            return;
         }
         break;
      case 6:
         if(menuOffset > 0)
         {
            menuOffset -= 20;
            return;
         }
         break;
      case 7:
         if(lastMode == 3)
         {
            // Returning to mode 3 guarantees at least 3000 ms of display time remain.
            if(timer < 3000)
            {
               timer = 3000;
            }

            menuPhase = 8;
            return;
         }

         setMode3(lastMode);
         return;
      case 8:
         if(menuOffset > -75)
         {
            menuOffset -= 10;
         }

         if(menuOffset <= -75)
         {
            menuOffset = -75;
         }

         if(menuOffset == -75)
         {
            menuPhase = 3;
            return;
         }
      }

   }

   protected static void shutdown()
   {
      // paused2 makes this run only once until it is cleared elsewhere.
      if(!paused2)
      {
         paused2 = true;
         Animator.stopAll();
      }

   }

   final static int getScreenHeight()
   {
      return screenHeight;
   }

   final static int getHudWidth()
   {
      int value = tileTable[13][1];
      // A value of 100 in column 1 means the width is taken from column 3 instead, and the height
      // from column 4.
      if(value == 100)
      {
         value = tileTable[13][3];
      }

      return value;
   }

   final static int getHudHeight()
   {
      int value = tileTable[13][1];
      if(value == 100)
      {
         value = tileTable[13][4];
      }

      return value;
   }

   final static int getColorMask()
   {
      // Bits 0-4 and bit 11 are cleared. For example, 0xFFFF gives 0xF7E0.
      return effectFlags & 0xf7e0;
   }

   // Steps from 'from' toward 'to' by step/steps of the distance (at least minStep),
   // in 1/64 fixed point, without overshooting the target.
   private static int interpolate(int from, int to, int step, int steps, int minStep)
   {
      long current = (long)(from << 6);
      long target = (long)(to << 6);
      long minDelta = (long)(minStep << 6);
      if(from != to)
      {
         long distance = target - current;
         // The delta is computed in long so that step times distance cannot overflow before the
         // division.
         long delta = (long)step * distance / (long)steps;
         if(Math.abs(delta) < minDelta)
         {
            if(distance < 0L)
            {
               delta = -minDelta;
            }
            else
            {
               delta = minDelta;
            }
         }

         long next = delta + current;
         long remaining = target - next;
         // A step that passes the target in the direction of travel snaps to the target, so
         // repeated calls settle exactly on 'to' and do not oscillate.
         if(distance < 0L && remaining > 0L || distance > 0L && remaining < 0L)
         {
            current = target;
         }
         else
         {
            current = next;
         }
      }

      return (int)(current >> 6);
   }

   private static int readIntFromStream(InputStream stream) throws IOException
   {
      int b0 = readCountedByte(stream) & 255;
      int b1 = readCountedByte(stream) & 255;
      int b2 = readCountedByte(stream) & 255;
      int b3 = readCountedByte(stream) & 255;
      // This is little-endian like readIntLE. If the top bit of b3 is set, the result is negative.
      return b0 | b1 << 8 | b2 << 16 | b3 << 24;
   }

   final public static RenderTable loadBitmap(byte[] data, int offset, int length)
   {
      return RenderTable.create(data, 0, length);
   }

   private static short readShortLE(byte[] data, int offset)
   {
      // This is signed, unlike readUnsignedShort: bytes FF FF give -1.
      return (short)((data[offset + 1] & 255) << 8 | data[offset] & 255);
   }

   final static void setColorRGB(int red, int green, int blue)
   {
      // This packs 0xRRGGBB. For example, 255, 128, 0 gives 0xFF8000. Components above 255 spill
      // into the neighbouring channel.
      graphics.setColor(red << 16 | green << 8 | blue);
   }

   static void showDialog(int textId, int param, boolean flag)
   {
      hasOption = 1;
      hasPendingAction = false;
      cursorX = textId;
      currentSubtitle = loadString(textId);
      cursorY = param;
      dirtyScene = true;
      queuedTransition = 2;
      hudSpriteC.setAnimation(134, 1, true);
      cursorLayer.setAnimation(cursorLayer.getAnimation(), 1, true);
   }

   private static void startTrack(int track, boolean repeat)
   {
      StringBuffer message = new StringBuffer();
      message.append("Starting track ");
      message.append(track);
      // The track's previous state is released before it is marked busy again, so a restart starts
      // from a clean state.
      releaseObject(track);
      busyObjects[track] = true;
      trackElapsed[track] = -1;
      trackDelays[track] = -1;
      // A track's script ends where the next track's script begins, so trackOffsets needs
      // trackCount + 1 entries.
      trackEnd[track] = trackOffsets[track + 1];
      trackPhases[track] = 0;
      trackTimers[track] = 0;
      // This skips the 2-byte track header. buffer[track] holds the track's kind.
      int position = trackOffsets[track] + 2;
      switch(buffer[track])
      {
      case 1:
         // Kind 1 records the camera's starting position and clears the movement accumulators.
         startX = cameraFocus.posX;
         startY = cameraFocus.posY;
         moveAccumX = 0;
         moveAccumY = 0;
         fragmentPending = false;
         break;
      case 2:
         // Kind 2 carries a 2-byte actor id right after the header.
         short actorId = readShortLE(script, position);
         position += 2;
         Actor actor = Actor.findAnyById(actorId);
         StringBuffer actorMessage = new StringBuffer();
         actorMessage.append("Getting actor = ");
         actorMessage.append(actorId);
         if(actor != null)
         {
            objectTracks[track] = actor;
            if(Actor.isBonusType(actor.type))
            {
               resumeFlag = true;
            }

            actor.frozen2 = true;
            if(actor.type == -2 || actor.type == 20 || actor.type == 45 || actor.type == 44 || actor.type == 21 || Actor.isBonusType(actor.type))
            {
               actor.onEvent(22, -1);
            }
         }
         break;
      default:
         break;
      }

      position += 2;
      // trackLoops remembers where the track body starts, past the kind-specific data and 2 more
      // bytes.
      trackLoops[track] = position;
      if(repeat)
      {
         trackFlags[track] |= 2;
      }
      else
      {
         // -3 is ~2: this clears only the repeat bit and keeps the other flags.
         trackFlags[track] &= -3;
      }

   }



   public static void setFragment(Actor actor)
   {
      if(actor != null)
      {
         actor.updateScreenPosition();
         arrowX = actor.screenX;
         arrowY = actor.screenY;
         StringBuffer message = new StringBuffer();
         message.append("s_nFragmentShowX:");
         message.append(arrowX);
         message = new StringBuffer();
         message.append("s_nFragmentShowY:");
         message.append(arrowY);
         arrowSprite = actor.animator;
         pulseState = 1;
         messageTimer = -1;
         // Overlay animators are created once and reused on later calls. A null actor changes
         // nothing.
         if(bonusSprite == null)
         {
            bonusSprite = new Animator(sprites[5], 687, 110);
         }

         if(pulseSprite == null)
         {
            pulseSprite = new Animator(sprites[7], 745, 245);
         }
      }

   }

   private static int loadTextBlock(InputStream stream)
   {
      int block = 0;

      try
      {
         // The first byte selects the block slot. Any failure below is swallowed, and the block
         // index read so far is returned (0 if the first read failed).
         block = readCountedByte(stream);
         resourceOffsets[block] = readIntFromStream(stream);
         // The entry count is capped at 1024 so that a corrupt header cannot allocate a huge index
         // array.
         if(resourceOffsets[block] > 1024)
         {
            resourceOffsets[block] = 1024;
         }

         // Index 0 is left at 0, and entries 1..count are read from the stream. The last index
         // gives the byte length of the compressed block.
         resourceIndexes[block] = new int[resourceOffsets[block] + 1];

         for(int i = 1; i < resourceOffsets[block] + 1; ++i)
         {
            resourceIndexes[block][i] = readIntFromStream(stream);
         }

         compressedBlocks[block] = new byte[resourceIndexes[block][resourceOffsets[block]]];
         readFully(stream, compressedBlocks[block], 0, compressedBlocks[block].length);
      }
      catch (Exception e)
      {
      }

      return block;
   }
    // ---- from Game.18 ----
	public static int sharedCount;
	public static int modeDetail;
	private static int size3;
	private static int visibleCount;
	private static int cameraYaw;
	private static int[][] loadingScreens;
	private static boolean musicFlag;
	private static int cinematicCount2;
	static short[][] particleTable;
	private static byte[] rawBytes;
	private static int scrollAccum;
	public static int sharedState;
	private static int[] defaultConfig = {14, 321, 24};
	static int fixedValue;
	private static int menuBase;
	private static int menuFirst;
	private static int menuLength;
	static boolean pauseFlag;
	private static boolean dashing;
	private static int queueState;
	private static int lastIndex;
	static int choiceIndex;
	private static boolean confirmed;
	private static int pendingDx;
	private static int pendingDy;

	// Decodes UTF-8 bytes; malformed input yields an empty string.
	private static String decodeUtf8(byte[] bytes, int pos, int count) {
		// A UTF-8 sequence never yields more than one char per byte, so count chars is always
		// enough room.
		char[] chars = new char[count];
		int end = pos + count;
		int out = 0;
		while (pos < end) {
			if ((bytes[pos] & 0x80) == 0) {
				chars[out] = (char) bytes[pos];
				pos++;
				out++;
				continue;
			}
			// A lead byte with its top three bits set takes this branch, and both continuation
			// bytes must lie before end. Example: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C =
			// 0x20AC.
			if ((bytes[pos] & 0xE0) == 224
					&& pos + 2 < end
					&& (bytes[pos + 1] & 0xC0) == 128
					&& (bytes[pos + 2] & 0xC0) == 128) {
				chars[out] = (char) (((bytes[pos] & 15) << 12)
						| ((bytes[pos + 1] & 63) << 6)
						| (bytes[pos + 2] & 63));
				pos += 3;
				out++;
				continue;
			}
			// Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
			if ((bytes[pos] & 0xC0) == 192
					&& pos + 1 < end
					&& (bytes[pos + 1] & 0xC0) == 128) {
				chars[out] = (char) (((bytes[pos] & 31) << 6)
						| (bytes[pos + 1] & 63));
				pos += 2;
				out++;
				continue;
			}
			// Any other lead byte, or a sequence cut off by end, throws away everything decoded so
			// far.
			return "";
		}
		return new String(chars, 0, out);
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234, and bytes FF FF give -1 after the cast.
	 */
	static short readShort(byte[] data, int offset) {
		int lo = data[offset] & 0xFF;
		int hi = data[offset + 1] & 0xFF;
		return (short) ((hi << 8) | lo);
	}

	static final void setTableEntry(int row, int col, int val) {
		tileTable[row][col] = val;
	}

	/**
	 * Rows 1..5 map to fixed cells of activeMenuRows, and any other row value uses [0][6]. A
	 * negative cell value means nothing is set.
	 */
	private static void applyMenuState(int index, int row, boolean flag) {
		int r;
		int c;
		if (row == 1) {
			r = 0;
			c = 7;
		}
		else if (row == 2) {
			r = 0;
			c = 8;
		}
		else if (row == 3) {
			r = 1;
			c = 6;
		}
		else if (row == 4) {
			r = 1;
			c = 7;
		}
		else if (row == 5) {
			r = 1;
			c = 8;
		}
		else {
			r = 0;
			c = 6;
		}

		short state = activeMenuRows[r][c];
		if (state > -1) {
			// With flag set, the frame is offset by index, plus cinematicId when frameSeed is 16.
			// Without flag, the base frame is used.
			int frame = flag ? (frameSeed == 16 ? (cinematicId + index) : index)
					: 0;
			if (row == 5) {
				activeButton = index;
				actorArray[index].setAnimation(state + frame, 1);
				animStates[index][17] = (short) (index);
			}
			else {
				actorArray[index].setAnimation(state + frame, -1);
				animStates[index][17] = (short) (index);
			}
			animStates[index][15] = (0);
			animStates[index][16] = (0);
		}
	}

	static final void setClipRect(Graphics gfx, int x, int y, int w, int h) {
		gfx.setClip(x, y, w, h);
	}

	// Each record holds a type, an argument count at offset 8 and its 16-bit values.
	private static void loadLevelData(byte[] data) {
		int pos = 0;
		while (pos < data.length) {
			// The argument count is the fifth 16-bit value, at byte 8. A record spans count + 5
			// values, so pos moves on by 2 * (count + 5) bytes.
			int count = readShortLE(data, pos + 8);
			int[] params = new int[count + 5];
			for (int i = 0; i < params.length; i++) {
				if (params[0] == 6 || params[0] == 5) {
					new StringBuffer().append("Loading params for particle or emitter ")
							.append(i);
				}
				params[i] = readShortLE(data, pos);
				pos += 2;
			}
			// Type 3 reads up to params[14], so its count must be at least 10. params[5] picks one
			// of 8 screens.
			if (params[0] == 3) {
				if (loadingScreens == null) {
					loadingScreens = new int[8][9];
				}
				loadingScreens[params[5]][0] = params[6];
				loadingScreens[params[5]][1] = params[7];
				loadingScreens[params[5]][2] = params[8];
				loadingScreens[params[5]][3] = params[9];
				loadingScreens[params[5]][4] = params[10];
				loadingScreens[params[5]][5] = params[11];
				loadingScreens[params[5]][6] = params[12];
				loadingScreens[params[5]][8] = params[14];
				loadingScreens[params[5]][7] = params[13];
				new StringBuffer().append("Loaded loading screen for level ")
						.append(params[5]);
			}
			else if (params[0] == 4) {
				// The table is created on first use and kept across calls, and a later record for
				// the same row overwrites it. Type 4 reads up to params[17], so its count must be
				// at least 13, and params[6] must be 0..18.
				if (particleTable == null) {
					particleTable = new short[18 + 1][10 + 1];
				}
				particleTable[params[6]][0] = (short) params[7];
				particleTable[params[6]][1] = (short) params[8];
				particleTable[params[6]][2] = (short) params[9];
				particleTable[params[6]][3] = (short) params[10];
				particleTable[params[6]][4] = (short) params[11];
				particleTable[params[6]][5] = (short) params[12];
				particleTable[params[6]][6] = (short) params[13];
				particleTable[params[6]][7] = (short) params[14];
				particleTable[params[6]][8] = (short) params[15];
				particleTable[params[6]][9] = (short) params[16];
				particleTable[params[6]][10] = (short) params[17];
			}
			else if (params[0] != 6 && params[0] != 5) {
				Actor a = new Actor();
				a.loadFromData(params);
				Actor.insertIntoList(a, 4);
			}
		}
	}

	private static boolean startCinematic(int cinematicId, boolean flag) {
		// While paused, only the pending id changes, and false is returned.
		if (!Actor.paused) {
			cinematicPending = flag;
			// The sequence state is set before the lookup, so it changes even when the id is not
			// found.
			if (flag) {
				setSequenceState(-2, 5, false);
			}
			else {
				setSequenceState(-2, -1, false);
			}

			for (int i = 0; i < cinematicCount2; i++) {
				if (cinematicIds[i] == cinematicId) {
					new StringBuffer().append("StartCinematicID    CINE ID STORAGE   ")
							.append(cinematicId);
					// The cinematic is played by its storage slot i, not by its id.
					startCinematic(i);
					return true;
				}
			}
			new StringBuffer().append("Fail to Start Cinematic  : ")
					.append(cinematicId);
			return false;
		}
		// Deferred until the pause ends.
		pendingCinematicId = cinematicId;
		return false;
	}

	static final int getClipX(Graphics gfx) {
		return gfx.getClipX();
	}

	// List-style menu: one sprite per row and column plus a label entry per cell.
	private static void initGuiMenu(int menuId, int idx0, int idx1, int idx2, int selectIdx, int height) {
		// Any other marker hands off to the grid layout, always with first row 0.
		if (menuLayoutsAlt[idx0][idx1][0] == 206) {
			new StringBuffer().append("Initialize GUI Menu ID ").append(menuId);
			activeButton = -1;
			isAnimating = false;
			frameSeed = idx0;
			menuItem = idx1;
			menuBase = idx2;
			menuFirst = 0;
			menuLength = height;
			short[] layout = frameGrid[idx0][idx1];
			activeMenuRows = new short[menuLength][];
			for (int i = 0; i < menuLength; i++) {
				// The rows are references into frameGrid, not copies.
				activeMenuRows[i] = frameGrid[menuBase][menuFirst + i];
			}

			// size3 is read only after these two calls.
			allocateTracks(isAnimating);
			resetScroll(menuId, layout[8]);
			int startX = 0;
			int startY = 0;
			short x = layout[2];
			short y = layout[3];
			short w = layout[6];
			short h = layout[7];
			short rowH = layout[9];
			short gapY = layout[10];
			int totalH = 0;
			// Total height is size3 rows of rowH + gapY, minus the last gap. Three rows of 20 with
			// a gap of 4 give 3 * 24 - 4 = 68.
			for (int i = 0; i < size3; i++) {
				totalH += rowH + gapY;
			}
			totalH -= gapY;
			switch (layout[11]) {
				case 0:
					startX = x;
					break;

				case 1:
					// Centred alignment puts startX at the box centre without subtracting any list
					// width.
					startX = w / 2 + x;
					break;

				case 2:
					startX = x + w;
					break;

				default:
					break;
			}
			switch (layout[12]) {
				case 0:
					startY = y;
					break;

				case 1:
					startY = (y + h / 2) - totalH / 2;
					break;

				case 2:
					startY = (y + h) - totalH;
					break;

				default:
					break;
			}
			int labelOffset;
			switch (layout[14]) {
				case 0:
					labelOffset = 0;
					break;

				case 1:
					labelOffset = rowH / 2;
					break;

				case 2:
					labelOffset = rowH;
					break;

				default:
					labelOffset = 0;
					break;
			}
			baseX = startX;
			baseY = startY;

			for (int row = 0; row < size3; row++) {
				int length = activeMenuRows.length;
				for (int col = 0; col < length; col++) {
					// The sprite's y is the centre of its row.
					short[] state = buildSprite(size3 * col + row, col, startX, (rowH + gapY) * row + startY + rowH / 2);
					animStates[size3 * col + row] = state;
					createSprite(size3 * col + row, state);
					// Labels come after all sprites. With size3 = 3 and length = 2, sprites use
					// slots 0..5 and labels use 6..11, so animStates needs 2 * size3 * length
					// slots.
					int labelIndex = size3 * (col + length) + row;
					int group = frameSeed;
					short[] menuLayout = frameGrid[frameSeed][menuItem];
					short[] rowLayout = activeMenuRows[col];
					int paramCount = mapItemIndex(204);
					// Indices up to 15 are written, so mapItemIndex(204) must be at least 11.
					short[] label = new short[paramCount + 5];
					label[0] = 204;
					label[1] = (short) group;
					label[2] = x;
					label[3] = (short) (startY + labelOffset + (rowH + gapY) * row);
					label[4] = (short) paramCount;
					label[5] = menuLayout[6];
					label[6] = menuLayout[9];
					label[7] = -1;
					label[8] = rowLayout[14];
					label[9] = rowLayout[15];
					label[10] = menuLayout[13];
					label[11] = menuLayout[14];
					label[12] = 0;
					label[13] = 0;
					label[14] = 0;
					label[15] = 0;
					animStates[labelIndex] = label;
				}
			}
			int selectOffset = 0;
			if ((frameSeed == 2 || frameSeed == 9) && frameGrid[frameSeed][menuItem][8] < size3) {
				selectOffset = 1;
			}
			// This writes into the shared frameGrid, so the value stays for every later menu that
			// reads these two entries.
			frameGrid[7][0][10] = ((short) selectOffset);
			frameGrid[7][1][10] = ((short) selectOffset);
		}
		else {
			initMenuLayout(menuId, idx0, idx1, idx2, 0, height);
		}
	}

	private static void startBackgroundCinematic(int cinematicId, boolean flag) {
		// Restarting the background cinematic that is already running does nothing. An unknown id
		// leaves activeCinematic unchanged.
		if (activeCinematic == cinematicId) {
			return;
		}
		new StringBuffer().append("_nCinematicsCount = ").append(
				cinematicCount2);
		for (int i = 0; i < cinematicCount2; i++) {
			if (cinematicIds[i] == cinematicId) {
				new StringBuffer().append("StartBackGroundCinematicID ").append(
						cinematicId);
				activeCinematic = cinematicId;
				startCinematicTracks(i, flag);
				return;
			}
		}
	}

	// Fills the intersection of the rectangle and the current clip in 16x16 tiles.
	public static void fillAlphaRect(Graphics gfx, int x, int y, int w, int h) {
		int clipX = gfx.getClipX();
		int clipY = gfx.getClipY();
		int clipW = gfx.getClipWidth();
		int clipH = gfx.getClipHeight();

		// cx..cx+cw is the overlap of the rectangle with the clip. If they don't overlap, cw or ch
		// is not positive and nothing is drawn.
		int cx = x > clipX ? x : clipX;
		int cy = y > clipY ? y : clipY;
		int cw = (x + w < clipX + clipW ? x + w : clipX + clipW) - cx;
		int ch = (y + h < clipY + clipH ? y + h : clipY + clipH) - cy;

		if (cw > 0 && ch > 0) {
			fillRect(gfx, cx, cy, cw, ch);
			// Small areas are drawn once with scan length cw, which needs cw * ch pixels in
			// fillBuffer. Larger areas repeat a 16x16 block, so fillBuffer then needs 256 pixels.
			if (cw * ch < 256) {
				drawImageArrayDefault(gfx, fillBuffer, 0, cw, cx, cy, cw, ch, true);
			}
			else {
				int endX = cx + cw;
				int endY = cy + ch;
				// Edge tiles can reach up to 15 pixels past the overlap. A 40x20 area takes 3 x 2
				// tiles covering 48x32.
				for (int x2 = cx; x2 < endX; x2 += 16) {
					for (int y2 = cy; y2 < endY; y2 += 16) {
						drawImageArrayDefault(gfx, fillBuffer, 0, 16, x2, y2, 16, 16, true);
					}
				}
			}
			// Receives the clip rectangle saved at the start.
			fillRect(gfx, clipX, clipY, clipW, clipH);
		}
	}

	private static void initFrame(boolean flag) {
		int i = 4;
		loadFlag = 0;
		boolean flag1 = false;
		// Scans save bytes 5..74. Byte 4 is skipped, byte 16 counts only when above 1, and every
		// other byte counts when nonzero.
		for (; i < 75; i++) {
			if (i == 16) {
				if (saveBuffer[i] <= 1) {
					continue;
				}
				flag1 = true;
				loadFlag = 1;
				break;
			}
			if (saveBuffer[i] == 0 || i == 4) {
				continue;
			}
			flag1 = true;
			loadFlag = 1;
			break;
		}

		// Defaults go in first, so entry 24 is removed from the fresh set when no saved progress
		// is found.
		setEntries(defaultConfig);
		if (!flag1) {
			removeEntry(24, true);
		}
		initGuiMenu(2, 4, 3, 3, 0, 3);
		resetScroll();
	}

	private static void loadScriptData(byte[] data) {
		lastTrack = -1;
		iconIndex = -1;
		lastStage = 0;
		coins = 0;
		cinematicStep = 0;
		cinematicCount = 0;
		flagBits = 0;
		// Counters are cleared and the camera focus is made before any record is read.
		cameraFocus = Actor.createFromParams(new int[]{ -2, -1, 0, 0, 0 });
		int pos = 0;
		while (pos < data.length) {
			// Uses the same record layout as loadLevelData, but every record goes to
			// Actor.createFromParams whatever its type.
			int count = readShortLE(data, pos + 8);
			int[] params = new int[count + 5];
			for (int i = 0; i < params.length; i++) {
				params[i] = readShortLE(data, pos);
				pos += 2;
			}
			Actor.createFromParams(params);
		}
	}

	static final int getClipY(Graphics gfx) {
		return gfx.getClipY();
	}

	static void setGameMode(int mode, int detail) {
		busy = false;
		musicFlag = false;
		modeDetail = detail;
		isAnimating = true;
		currentState = mode;
		// currentState is set before the per-mode timers. cameraOffsetX is reset to 3000 for every
		// mode.
		switch (currentState) {
			case 3:
				hazardTimer = 50;
				break;

			case 5:
				hazardTimer = 50;
				break;

			case 6:
				// Mode 6 picks effect frame detail + 15.
				effectSpriteA.setAnimation(detail + 15, -1);
				holdTimer = 1500;
				break;

			default:
				break;

		}
		cameraOffsetX = 3000;
	}

	// Entries whose sign bit is set in activeEntries are disabled.
	private void handleAction(int type, int a, int b) {
		// Types that set no code, such as 9, 44, 46 to 51 and 55 to 57, leave lastAction at 0.
		lastAction = 0;
		switch (type) {
			case 1:
				lastAction = 1;
				break;

			case 2:
				lastAction = 2;
				break;

			case 3:
				lastAction = 3;
				break;

			case 4:
				lastAction = 4;
				break;

			case 5:
				lastAction = 5;
				break;

			case 6:
				if (cursorY == 1 - a) {
					confirmed = true;
				}
				else {
					dragging = false;
					cursorY = 1 - a;
					confirmed = true;
				}
				if (cursorY != a && confirmed) {
					actionTriggered = true;
					dragging = false;
					lastAction = 6;
				}
				break;

			case 7:
				// This fires only on a tap of the entry that is already selected and confirmed,
				// and only when its sign bit is clear.
				if ((activeEntries[queueHead + a] & 0x80000000) != 0x80000000
						&& selectedIndex == queueHead + a
						&& confirmed) {
					actionTriggered = true;
					dragging = false;
					lastAction = 7;
				}
				break;

			case 8:
				exitFlag = true;
				lastAction = 8;
				switch (a) {
					case 0:
						choiceIndex = 0;
						break;

					case 1:
						choiceIndex = 1;
						break;

					case 2:
						choiceIndex = 2;
						break;

					case 3:
						choiceIndex = 3;
						break;

					case 4:
						choiceIndex = 4;
						break;

					case 5:
						choiceIndex = 5;
						break;

					case 6:
						choiceIndex = 6;
						break;

					case 7:
						choiceIndex = 7;
						break;

					case 8:
						choiceIndex = 8;
						break;

					default:
						choiceIndex = 9;
						break;

				}
				break;

			case 9:
				choiceIndex = 9;
				break;

			case 10:
				lastAction = 10;
				if (selectedIndex == queueHead + a) {
					confirmed = true;
				}
				else {
					dragging = false;
					selectedIndex = queueHead + a;
				}
				// In modes 9, 19 and 20 the index is stored without queueHead (the list scroll).
				if (gameMode == 9 || gameMode == 19 || gameMode == 20) {
					selectedIndex = a;
				}
				else if ((activeEntries[queueHead + a] & 0x80000000) != 0x80000000) {
					if (selectedIndex != queueHead + a) {
						// A first tap on a new enabled entry while queueState is 0 is stored in
						// lastIndex and sets queueState to 2. That clears confirmed below, so a
						// second tap is needed.
						if (queueState == 0) {
							lastIndex = queueHead + a;
							queueState = 2;
						}
					}
					else {
						confirmed = true;
					}
					if (queueState == 2 && lastIndex == queueHead + a) {
						confirmed = false;
						selectedIndex = queueHead + a;
					}
					if (lastIndex != queueHead + a) {
						selectedIndex = queueHead + a;
						confirmed = true;
						lastIndex = -1;
					}
				}
				break;

			case 11:
				choiceIndex = 9;
				lastAction = 11;
				break;

			case 12:
				scrollX -= frameDelta;
				fireReady = true;
				lastAction = 12;
				break;

			case 13:
				scrollX -= frameDelta;
				lastAction = 13;
				break;

			case 14:
				lastAction = 14;
				break;

			case 16:
				lastAction = 16;
				break;

			case 17:
				lastAction = 17;
				break;

			case 19:
				lastAction = 19;
				break;

			case 20:
				lastAction = 20;
				break;

			case 21:
				lastAction = 21;
				break;

			case 22:
				lastAction = 22;
				break;

			case 23:
				lastAction = 23;
				break;

			case 24:
				lastAction = 24;
				break;

			case 25:
				lastAction = 25;
				if (cursorY == 1 - a) {
					confirmed = true;
				}
				else if (queueState == 0) {
					lastIndex = 1 - a;
					queueState = 2;
				}
				if (queueState == 2 && lastIndex == 1 - a) {
					confirmed = false;
					cursorY = 1 - a;
				}
				if (lastIndex != 1 - a) {
					cursorY = 1 - a;
					confirmed = true;
					lastIndex = -1;
				}
				break;

			case 26:
				lastAction = 26;
				if (selectedIndex == queueHead + a) {
					confirmed = true;
				}
				else {
					dragging = false;
					selectedIndex = queueHead + a;
				}
				if (gameMode == 9 || gameMode == 19 || gameMode == 20) {
					selectedIndex = a;
				}
				else if ((activeEntries[queueHead + a] & 0x80000000) != 0x80000000) {
					if (selectedIndex != queueHead + a) {
						if (queueState == 0) {
							lastIndex = queueHead + a;
							queueState = 2;
						}
					}
					else {
						confirmed = true;
					}
					if (queueState == 2 && lastIndex == queueHead + a) {
						confirmed = false;
						selectedIndex = queueHead + a;
					}
					if (lastIndex != queueHead + a) {
						selectedIndex = queueHead + a;
						confirmed = true;
						lastIndex = -1;
					}
				}
				break;

			case 27:
				lastAction = 27;
				if (cursorY == 1 - a) {
					confirmed = true;
				}
				else {
					dragging = false;
					cursorY = 1 - a;
					confirmed = true;
				}
				break;

			case 28:
				lastAction = 28;
				break;

			case 29:
				actionTriggered = true;
				lastAction = 29;
				break;

			case 30:
				lastAction = 30;
				break;

			case 31:
				lastAction = 31;
				break;

			// Falls through on purpose: type 42 also sets canPlay and reports 40.
			case 42:
				attackHeld = true;
			case 40:
				canPlay = true;
				lastAction = 40;
				break;

			case 41:
				lastAction = 41;
				attackHeld = true;
				break;

			case 44:
				backFlag = true;
				break;

			case 45:
				scrollX -= frameDelta;
				choiceIndex = 4;
				dashing = true;
				lastAction = 45;
				break;

			case 46:
				if (selectedIndex != a) {
					confirmed = true;
					dragging = true;
					dirtyScene = true;
					selectedIndex = a;
				}
				else if (!dragging) {
					confirmed = false;
				}
				break;

			case 47:
				if (selectedIndex == a) {
					confirmed = true;
				}
				else {
					dragging = false;
					dirtyScene = true;
					selectedIndex = a;
				}
				break;

			case 48:
				if (selectedIndex == a && confirmed) {
					actionTriggered = true;
					dragging = false;
					lastAction = 48;
				}
				else if (!confirmed) {
					dirtyScene = true;
					selectedIndex = a;
				}
				break;

			case 49:
				cameraY = b;
				cameraSpeed = 0;
				// Each change of b turns cameraYaw by one step of 6144 in the direction of the
				// change, however large the change is.
				if (cameraX2 > cameraY) {
					cameraYaw -= 6144;
					cameraX2 = cameraY;
				}
				else if (cameraX2 < cameraY) {
					cameraYaw += 6144;
					cameraX2 = cameraY;
				}
				else if (cameraX2 == cameraY) {
					cameraYaw = cameraYaw;
				}
				break;

			case 50:
				cameraX2 = b;
				break;

			case 51:
				cameraX2 = 0;
				cameraY = 0;
				cameraSpeed = 6144;
				break;

			case 52:
				lastAction = 52;
				selectedIndex = a;
				if ((activeEntries[queueHead + a] & 0x80000000) == 0x80000000) {
					// 99 marks a disabled entry as not selected.
					selectedIndex = 99;
				}
				break;

			case 53:
				lastAction = 53;
				selectedIndex = a;
				// This is true only when queueHead is 0.
				if (a == queueHead + a) {
					confirmed = true;
				}
				if ((activeEntries[queueHead + a] & 0x80000000) == 0x80000000) {
					selectedIndex = 99;
				}
				break;

			case 54:
				if ((activeEntries[queueHead + a] & 0x80000000) != 0x80000000
						&& selectedIndex == queueHead + a
						&& confirmed) {
					actionTriggered = true;
					dragging = false;
					// Reports the same code as type 7.
					lastAction = 7;
				}
				break;

			case 55:
				pendingDy = b;
				if (pendingDx > pendingDy) {
					// Works like type 49, with a step of 4096 applied to scrollAccum.
					scrollAccum -= 4096;
					pendingDx = pendingDy;
				}
				else if (pendingDx < pendingDy) {
					scrollAccum += 4096;
					pendingDx = pendingDy;
				}
				break;

			case 56:
				pendingDx = b;
				break;

			case 57:
				pendingDx = 0;
				pendingDy = 0;
				break;

			case 58:
				lastAction = 58;
				break;

		}
	}

	// Grid-style menu: cells laid out in columns and rows inside the layout box.
	private static void initMenuLayout(int menuId, int idx0, int idx1, int idx2, int selectIdx, int length) {
		// Menu 13/20 also recentres listOffset at the end.
		boolean isFinalPhase = false;
		if (idx0 == 13 && idx1 == 20) {
			isFinalPhase = true;
		}
		activeButton = -1;
		isAnimating = true;
		frameSeed = idx0;
		menuItem = idx1;
		menuBase = idx2;
		menuFirst = selectIdx;
		menuLength = length;
		short[] layout = frameGrid[idx0][idx1];
		activeMenuRows = new short[menuLength][];
		for (int i = 0; i < menuLength; i++) {
			activeMenuRows[i] = frameGrid[menuBase][menuFirst + i];
		}

		// These are reset to -1 after the rows are copied, so they no longer name the source rows.
		menuBase = -1;
		menuFirst = -1;
		menuLength = -1;
		allocateTracks(isAnimating);
		resetScroll(menuId, layout[8] * layout[9]);
		int startX = 0;
		int startY = 0;
		short globalX = layout[2];
		short globalY = layout[3];
		short gridW = layout[6];
		short gridH = layout[7];
		short draw_h = layout[8];
		// draw_h is the column count. Clamping it to 1 keeps i % draw_h and i / draw_h from
		// dividing by zero, but resetScroll above still gets the unclamped layout[8].
		if (draw_h < 1) {
			draw_h = 1;
		}
		short createRows = layout[9];
		short spriteW = layout[10];
		short spriteH = layout[11];
		short r1 = layout[12];
		short r2 = layout[13];
		int count = 0;
		int slidW = 0;
		int slidH = 0;
		for (int i = 0; i < size3; i++) {
			// Only the first draw_h * createRows cells count toward the size. Example: 3 columns,
			// spriteW 30 and r1 5 give slidW = 3 * 35 = 105 and totalW = 100.
			if (++count > draw_h * createRows) {
				break;
			}
			if (i < draw_h) {
				slidW += spriteW + r1;
			}
			if (i % draw_h == 0) {
				slidH += spriteH + r2;
			}
		}

		int totalW = slidW - r1;
		int totalH = slidH - r2;
		switch (layout[14]) {
			case 0:
				startX = globalX;
				break;

			case 1:
				startX = (globalX + gridW / 2) - totalW / 2;
				break;

			case 2:
				startX = (globalX + gridW) - totalW;
				break;

			default:
				break;
		}
		switch (layout[15]) {
			case 0:
				startY = globalY;
				break;

			case 1:
				startY = (globalY + gridH / 2) - totalH / 2;
				break;

			case 2:
				startY = (globalY + gridH) - totalH;
				break;

			default:
				break;
		}
		baseX = startX;
		baseY = startY;
		for (int i = 0; i < size3; i++) {
			// The cell centre comes from column i % draw_h and row i / draw_h. Cells past draw_h *
			// createRows still get positions, further down.
			int drawX = (startX + (i % draw_h * (spriteW + r1))) + spriteW / 2;
			int drawY = (startY + (i / draw_h * (spriteH + r2))) + spriteH / 2;
			short[] state = buildSprite(-99, 0, drawX, drawY);
			animStates[i] = state;
			createSprite(i, state);
		}

		if (isFinalPhase) {
			// Example: size3 = 10 and visibleCount = 4 give listOffset = 8.
			listOffset = size3 - visibleCount / 2;
		}
	}
    // ---- from Game.19 ----
    public static int flags;
    public static int statusCode;
    public static boolean isPaused;
    private static int frame;
    private static int paletteValue;
    private static int sourceOffset;
    private static boolean readyFlag;
    public static int[] valueList;
    public static final boolean[] optionFlags = {};
    private static int[] indexTable;
    private static boolean gate;
    private static boolean flagPending;

    // Starts every track that belongs to the given cinematic.
    private static void startCinematicTracks(int cinematic, boolean flag) {
        // Tracks are stored cinematic after cinematic, so the first track is the sum of the
        // earlier counts. Counts 2, 3, 1 put cinematic 2 at track 5.
        int firstTrack = 0;
        for (int c = 0; c < cinematic; c++) {
            firstTrack += cinematicTable[c];
        }
        new StringBuffer().append("Num of tracks in : ").append(cinematic).append(" = ").append(cinematicTable[cinematic]);
        for (int t = 0; t < cinematicTable[cinematic]; t++) {
            startTrack(firstTrack + t, flag);
        }
        // The reached and locked flags and the timer are cleared only after all tracks have
        // started.
        isTargetReached = false;
        cinematicLocked = false;
        cinematicTimer = 0;
    }

    // Splits every byte into its high and low nibble.
    private static void unpackNibbles(byte[] packed) {
        int out = 0;
        // The output is twice as long as the input, high nibble first: 0x5A becomes 5, then 10.
        mapBytes = new byte[packed.length << 1];
        int src = 0;
        while (src < packed.length) {
            byte[] target = mapBytes;
            int next = out + 1;
            target[out] = (byte) (packed[src] >> 4 & 0xf);
            mapBytes[next] = (byte) (packed[src] & 0xf);
            src++;
            out = next + 1;
        }
    }

    /**
     * Converts a map coordinate to 8.8 fixed point relative to layer 1. The shift binds after the
     * addition, so a layer x of 10 and a value of 3 give 13 << 8 = 3328.
     */
    private static int baseOffset(int value, boolean horizontal) {
        return horizontal ? Animator.getLayerX(1) + value << 8 : Animator.getLayerY(1) + value << 8;
    }

    static final int widthOf(Graphics graphics) {
        return graphics.getWidth();
    }

    /**
     * Source 3 reads cinematicData from sourceOffset to its end, and source 1 opens the named
     * resource. Any other source yields null.
     */
    private static InputStream openStream(String name) {
        InputStream stream = null;
        if (sourceType == 3) {
            stream = new ByteArrayInputStream(cinematicData, sourceOffset, cinematicData.length - sourceOffset);
        } else if (sourceType != 2 && sourceType == 1) {
            stream = openResource("".getClass(), name);
        }
        return stream;
    }

    public static void flashScreen(int unused, int value) {
        // Raises bit 2 of flags along with the value. The first argument is ignored.
        flags |= 2;
        paletteValue = value;
    }

    /**
     * With single, there is one actor and one state per active entry. Otherwise there are three
     * actors and six states per entry, so 4 entries give 12 actors and 24 states.
     */
    private static void allocateTracks(boolean single) {
        if (single) {
            int length = activeEntries.length;
            actorArray = new Animator[length];
            animStates = new short[length][];
        } else {
            int[] entries = activeEntries;
            int actorCount = entries.length * 3;
            int stateCount = entries.length * 3 + actorCount;
            actorArray = new Animator[actorCount];
            animStates = new short[stateCount][];
        }
    }

    // Reads the cinematic table and records where every track starts.
    private static void parseScript(byte[] data) {
        trackCount = 0;
        // The cinematic count is read unsigned, 0 to 255. Each cinematic then takes three bytes: a
        // two-byte id read by readShortLE and a track-count byte.
        cinematicIds = new short[cinematicCount2 = data[0] & 0xff];
        cinematicTable = new byte[cinematicCount2];
        new StringBuffer().append("_nCinematicsCount=").append(cinematicCount2);
        int pos = 1;
        int cinematic = 0;
        while (cinematic < cinematicCount2) {
            cinematicIds[cinematic] = readShortLE(data, pos);
            pos += 2;
            short countPos = (short) pos;
            cinematicTable[cinematic] = data[countPos];
            trackCount += cinematicTable[cinematic];
            cinematic++;
            pos = (short) (countPos + 1);
        }
        new StringBuffer().append("total tracks: ").append(trackCount);
        // trackOffsets has one entry more than there are tracks, and the last one holds the end of
        // the data. So track t spans trackOffsets[t] up to trackOffsets[t + 1].
        trackOffsets = new short[trackCount + 1];
        // Every per-track array is reallocated here, so the state of tracks already running is
        // discarded.
        busyObjects = new boolean[trackCount];
        trackElapsed = new int[trackCount];
        trackFlags = new byte[trackCount];
        buffer = new byte[trackCount];
        trackDelays = new int[trackCount];
        trackLoops = new int[trackCount];
        trackEnd = new int[trackCount];
        trackPhases = new int[trackCount];
        trackTimers = new int[trackCount];
        objectTracks = new Actor[trackCount];
        objectSlots = new Actor[trackCount];
        script = data;
        int track = 0;
        for (int cin = 0; cin < cinematicCount2; cin++) {
            for (int t = 0; t < cinematicTable[cin]; t++) {
                // Positions are kept as short, so the script must stay under 32768 bytes for these
                // offsets to hold.
                trackOffsets[track] = (short) pos;
                byte type = data[pos];
                trackFlags[track] = type;
                buffer[track] = data[pos + 1];
                pos += 2;
                int keyPos = (short) pos;
                // Tracks of type 2 and 3 carry two extra header bytes before the key count.
                if (type == 2 || type == 3) {
                    keyPos += 2;
                    keyPos = (short) keyPos;
                }
                short keyCount = readShortLE(data, keyPos);
                keyPos += 2;
                pos = (short) keyPos;
                int key = 0;
                while (key < keyCount) {
                    // Each key starts with two bytes that are skipped here, followed by its
                    // command count.
                    pos += 2;
                    short countPos = (short) pos;
                    byte commandCount = data[countPos];
                    short cmdPos = (short) (countPos + 1);
                    // Skip each command together with its arguments.
                    for (int cmd = 0; cmd < commandCount; cmd++) {
                        short argPos = (short) (cmdPos + 1);
                        // Argument sizes here must match the script format byte for byte. A wrong
                        // size shifts every later key and track offset. Opcodes not listed take no
                        // arguments, so a new opcode with arguments needs its own case.
                        switch (data[cmdPos]) {
                            case 11:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 12:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 13:
                                cmdPos = (short) (argPos + 5);
                                break;
                            case 21:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 22:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 23:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 24:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 31:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 32:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 34:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 35:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 36:
                                cmdPos = (short) (argPos + 8);
                                break;
                            case 37:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 38:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 39:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 41:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 42:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 43:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 44:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 50:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 51:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 52:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 53:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 54:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 55:
                                cmdPos = (short) (argPos + 10);
                                break;
                            case 56:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 57:
                                cmdPos = (short) (argPos + 8);
                                break;
                            case 58:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 59:
                                cmdPos = (short) (argPos + 8);
                                break;
                            case 60:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 61:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 62:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 63:
                                cmdPos = (short) (argPos + 8);
                                break;
                            case 64:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 65:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 66:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 67:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 68:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 70:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 73:
                                cmdPos = (short) (argPos + 2);
                                break;
                            case 74:
                                cmdPos = (short) (argPos + 4);
                                break;
                            case 75:
                                cmdPos = (short) (argPos + 6);
                                break;
                            case 76:
                                cmdPos = (short) (argPos + 10);
                                break;
                            default:
                                cmdPos = argPos;
                                break;
                        }
                    }
                    key++;
                    pos = cmdPos;
                }
                track++;
            }
        }
        trackOffsets[trackCount] = (short) pos;
    }

    /**
     * Edges are inclusive, so the area covers width + 1 by height + 1 points.
     */
    private static boolean isInside(int px, int py, int x, int y, int width, int height) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    /**
     * Inverse of baseOffset. Adding 128 rounds to the nearest whole unit before the shift, so 3328
     * with a layer x of 10 gives back 3.
     */
    private static int fromBaseOffset(int value, boolean horizontal) {
        return horizontal ? (value + 128 >> 8) - Animator.getLayerX(1) : (value + 128 >> 8) - Animator.getLayerY(1);
    }

    static final int heightOf(Graphics graphics) {
        return graphics.getHeight();
    }

    public static void setPendingIndex(int state) {
        nextState = state;
        busy2 = true;
    }

    static void setCamera(int depth, int alert) {
        depthIndex = depth;
        alertTime = alert;
    }

    private static void setFrameGridEntry(int set, int frameIndex, int slot, int value) {
        frameGrid[set][frameIndex][slot] = (short) value;
    }

    // Two passes: the first sizes the template tables, the second fills them.
    private static void parseEmitters(byte[] data) {
        int templateCount = 0;
        int spawnSize = 0;
        int templateSize = 0;
        int pos = 0;
        // Records 5 and 6 each carry a size byte followed by that many two-byte values. Any other
        // byte is a one-byte record.
        while (pos < data.length) {
            int next = pos + 1;
            switch (data[pos] & 0xff) {
                case 5:
                    templateSize = data[next] & 0xff;
                    pos = next + 1 + (templateSize << 1);
                    templateCount++;
                    continue;
                case 6:
                    spawnSize = data[next] & 0xff;
                    pos = next + 1 + (spawnSize << 1);
                    continue;
                default:
                    pos = next;
                    continue;
            }
        }
        // Table widths come from the last record of each kind, so all records of one kind are
        // expected to share a length.
        int[] templateDims = {templateCount, templateSize};
        emitterTemplates = (short[][]) Array.newInstance(short.class, templateDims);
        // Spawn rows are indexed by template, so each record 6 belongs to the record 5 before it.
        // One that comes first lands in row 0.
        int[] spawnDims = {templateCount, spawnSize};
        emitterSpawnTemplates = (short[][]) Array.newInstance(short.class, spawnDims);
        int current = 0;
        int index = 0;
        int offset = 0;
        while (offset < data.length) {
            int next = offset + 1;
            switch (data[offset] & 0xff) {
                case 5:
                    {
                        int nextIndex = index + 1;
                        int count = data[next] & 0xff;
                        offset = next + 1;
                        for (int k = 0; k < count; k++) {
                            emitterTemplates[index][k] = readShortLE(data, offset);
                            offset += 2;
                        }
                        current = index;
                        index = nextIndex;
                        continue;
                    }
                case 6:
                    {
                        int count = data[next] & 0xff;
                        offset = next + 1;
                        for (int k = 0; k < count; k++) {
                            emitterSpawnTemplates[current][k] = readShortLE(data, offset);
                            offset += 2;
                        }
                        // Entries 3 and 5 arrive as percentages of entries 2 and 4 and are turned
                        // into absolute values here, truncating; 25 of 200 gives 50. This needs
                        // spawn records of at least six values.
                        emitterSpawnTemplates[current][3] = (short) (emitterSpawnTemplates[current][3] * emitterSpawnTemplates[current][2] / 100);
                        emitterSpawnTemplates[current][5] = (short) (emitterSpawnTemplates[current][5] * emitterSpawnTemplates[current][4] / 100);
                        continue;
                    }
                default:
                    offset = next;
                    continue;
            }
        }
    }

    /**
     * Advances the menu fade by frameDelta and returns true only on the frame a fade finishes.
     * fadeDuration runs between 0 and 300: cursorDir 1 counts up and -1 counts down.
     */
    private static boolean updateTransition(boolean unused) {
        // A menu state set without a direction starts by fading down.
        if (menuState != 0 && cursorDir == 0) {
            cursorDir = -1;
        }
        int ready;
        // States 2 and 6 wait for hudSpriteC to finish. States 1, 3, 4 and 5 wait for cursorLayer
        // unless gameMode is 3. Other states are ready at once.
        if (menuState != 6 && menuState != 2) {
            if (menuState != 5 && menuState != 4 && menuState != 3 && menuState != 1) {
                ready = 1;
            } else if (!pauseRequested) {
                if (gameMode == 3) {
                    ready = 1;
                } else if (!cursorLayer.isFinished()) {
                    cursorLayer.update(frameDelta);
                    if (!cursorLayer.isFinished()) {
                        ready = 0;
                    } else {
                        ready = 1;
                    }
                } else {
                    hudSpriteC.setAnimation(hudSpriteC.getAnimation(), 1, true);
                    ready = 1;
                }
            } else {
                hudSpriteC.setAnimation(hudSpriteC.getAnimation(), 1, true);
                ready = 1;
            }
        } else if (!pauseRequested) {
            if (hudSpriteC.isFinished()) {
                cursorLayer.setAnimation(cursorLayer.getAnimation(), 1, true);
                ready = 1;
            } else {
                hudSpriteC.update(frameDelta);
                if (!hudSpriteC.isFinished()) {
                    ready = 0;
                } else {
                    ready = 1;
                }
            }
        } else {
            hudSpriteC.setAnimation(hudSpriteC.getAnimation(), 1, true);
            ready = 1;
        }
        if (cursorDir > 0) {
            fadeDuration += frameDelta;
            gate = true;
            // A pause request jumps the fade to its end. 301 exceeds the limit, so the next test
            // clamps it back to 300.
            if (pauseRequested) {
                fadeDuration = 301;
            }
            // The fade completes only once the animation is ready as well; until then fadeDuration
            // keeps growing past 300.
            if (ready == 1 && fadeDuration > 300) {
                fadeDuration = 300;
                cursorDir = 0;
                if (queuedTransition > 0) {
                    // A queued transition 2, or leaving state 3, starts a fresh fade down from 300
                    // instead of going idle.
                    if (queuedTransition == 2 || menuState == 3) {
                        cursorDir = -1;
                        fadeDuration = 300;
                    }
                    menuState = queuedTransition;
                    queuedTransition = 0;
                } else {
                    menuState = 0;
                }
                return true;
            }
        } else if (cursorDir < 0) {
            fadeDuration -= frameDelta;
            gate = true;
            if (pauseRequested) {
                fadeDuration = 0;
            }
            if (ready == 1 && fadeDuration <= 0) {
                fadeDuration = 0;
                cursorDir = 0;
                // What a finished fade down leads to depends on the state. State 4 moves to the
                // stored energy2 index and then clears it to -1. State 1 moves to index 5. States
                // 2 and 3 switch tutorialActive and turn the fade back up.
                if (menuState == 4) {
                    setPendingIndex(energy2);
                    energy2 = -1;
                } else if (menuState == 1) {
                    setPendingIndex(5);
                } else if (menuState == 2) {
                    tutorialActive = true;
                    cursorDir = 1;
                } else if (menuState == 3) {
                    tutorialActive = false;
                    cursorDir = 1;
                }
                // A queued transition can still override the direction chosen above.
                if (queuedTransition > 0) {
                    if (queuedTransition == 2 || menuState == 3) {
                        cursorDir = -1;
                        fadeDuration = 300;
                    }
                    menuState = queuedTransition;
                    queuedTransition = 0;
                } else {
                    menuState = 0;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Expects min to be no greater than max.
     */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    static void releaseSlot(int id) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            if (Animator.getCurrentSound(slot + 1) == id) {
                // Slot n uses channel n + 1.
                Animator.freeChannel(slot + 1);
            }
        }
        for (int entry = 0; entry < entryTable.length; entry++) {
            if (entryTable[entry][0] == id) {
                // -1 marks the entry free, and frame keeps the index of the last entry freed.
                entryTable[entry][0] = -1;
                frame = entry;
            }
        }
    }

    /**
     * Reloads only when the name differs from the loaded one or either is null. The header is a
     * version, a segment count and one offset per segment, each read with readShortFromStream.
     */
    static final void loadCinematic(String file) {
        sourceType = 1;
        if (cinematicFile == null || file == null || file.compareTo(cinematicFile) != 0) {
            // Resources of the previous file are released before the name and stream are replaced.
            releaseResources();
            cinematicFile = file;
            cinematicData = null;
            sourceOffset = 0;
            dataStream = openStream(cinematicFile);
            version = (short) readShortFromStream();
            segmentOffsets = new short[segmentCount = (short) readShortFromStream()];
            for (int s = 0; s < segmentCount; s++) {
                segmentOffsets[s] = (short) readShortFromStream();
            }
            currentSegment = 0;
            readOffsetTable();
        }
    }

    private static void setMusicEnabled(boolean enabled) {
        saveBuffer[1] = (byte) (enabled ? 1 : 0);
    }

    static final boolean hasRenderer(Graphics graphics) {
        return graphics != null;
    }

    private static short[] buildSprite(int colour, int row, int x, int y) {
        int seed = frameSeed;
        short[] source = activeMenuRows[row];
        int itemIndex = mapItemIndex(205);
        // The array holds itemIndex + 5 values, but indexes up to 17 are written, so
        // mapItemIndex(205) must be at least 13. The source row needs at least ten entries.
        short[] sprite = new short[itemIndex + 5];
        sprite[0] = 205;
        sprite[1] = (short) seed;
        sprite[2] = (short) x;
        sprite[3] = (short) y;
        sprite[4] = (short) itemIndex;
        sprite[5] = source[5];
        sprite[6] = -1;
        sprite[7] = source[6];
        sprite[8] = source[9];
        sprite[9] = 1;
        sprite[10] = 1;
        sprite[11] = 0;
        sprite[12] = 0;
        sprite[13] = 0;
        sprite[14] = 0;
        sprite[15] = 0;
        sprite[16] = 0;
        // -99 keeps the colour of the source row.
        if (colour == -99) {
            sprite[17] = source[6];
        } else {
            sprite[17] = (short) colour;
        }
        return sprite;
    }

    /**
     * Only from and to are used.
     */
    public static int approach(int from, int to, int unusedA, int unusedB) {
        return interpolate(from, to, 1, 4, 1);
    }

    static void setState(int state) {
        // The previous state is remembered in cameraX, except when entering state 3 or when the
        // state is unchanged.
        if (state != 3 && gameState != state) {
            cameraX = gameState;
        }
        switch (state) {
            case 2:
                // Entering state 2 needs cameraFocus to be set.
                cameraFocus.onEvent(22, -1);
                break;
            default:
                break;
        }
        gameState = state;
    }

    static void setEffectState(int index, int value) {
        // Indexes out of range are ignored.
        if (index >= 0 && index < emitters.length) {
            emitters[index][13] = value;
        }
    }

    static void setMenuTitle(String title) {
        hasOption = 0;
        cursorX = -1;
        currentSubtitle = title;
        gate = true;
        // Queued transition 2 makes the running fade, once finished, start a fresh fade down.
        queuedTransition = 2;
        hudSpriteC.setAnimation(134, 1, true);
        cursorLayer.setAnimation(cursorLayer.getAnimation(), 1, true);
    }

    private static void setSoundEnabled(boolean enabled) {
        saveBuffer[2] = (byte) (enabled ? 1 : 0);
    }

    /**
     * Tiles are 32 pixels square. Division truncates toward zero, so pixels -31 to -1 fall in tile
     * 0 rather than outside the map.
     */
    public static boolean isTileSet(int x, int y, int tile) {
        return hasTile(x / 32, y / 32, tile);
    }

    public static void setOverlayColor(int unused, int mask) {
        // Raises bit 0x10 of flags along with the mask. The first argument is ignored.
        flags |= 0x10;
        colorMask = mask;
    }

    // Refreshes an effect that is already running, else puts it into the first free slot.
    private static void addEffect(int id, int seconds, int param, int level) {
        if (id > 0) {
            // A level of -1 is stored as 0.
            if (level == -1) {
                level = 0;
            }
            boolean found = false;
            for (int slot = 0; slot < 5; slot++) {
                if (activeEffects[slot][0] == id) {
                    // The duration is kept in milliseconds.
                    effectDurations[slot] = seconds * 1000;
                    activeEffects[slot][1] = param;
                    activeEffects[slot][2] = level;
                    activeEffects[slot][3] = 1;
                    found = true;
                }
            }
            if (!found) {
                for (int slot = 0; slot < 5; slot++) {
                    if (activeEffects[slot][0] <= 0) {
                        activeEffects[slot][0] = id;
                        effectDurations[slot] = seconds * 1000;
                        activeEffects[slot][1] = param;
                        activeEffects[slot][2] = level;
                        activeEffects[slot][3] = 1;
                        return;
                    }
                }
                // With all five slots taken, the new effect is dropped.
                return;
            }
        }
    }

    /**
     * Loads at most once, while resourceChunks is null. dataStream is swapped for the resource
     * stream and restored afterwards, so a stream being read elsewhere continues where it was.
     * Errors on close are ignored.
     */
    private static void loadResources(String name) {
        if (resourceChunks == null) {
            InputStream previous = dataStream;
            dataStream = openStream(name);
            // The chunk count and every chunk size come from readByte.
            int count = readByte();
            resourceChunks = new byte[count][];
            for (int chunk = 0; chunk < count; chunk++) {
                int size = readByte();
                resourceChunks[chunk] = new byte[size];
                readFully(resourceChunks[chunk], 0, size);
            }
            try {
                dataStream.close();
            } catch (Exception ignored) {}
            dataStream = previous;
        }
    }

    // Tiles outside the map count as tile 8.
    private static boolean hasTile(int tileX, int tileY, int tile) {
        boolean result;
        if (tileX >= 0 && tileY >= 0 && tileX < Animator.getLayerWidth(1) && tileY < Animator.getLayerHeight(1)) {
            // collisionMap is row-major with the width of layer 1.
            int index = Animator.getLayerWidth(1) * tileY + tileX;
            result = collisionMap[index] == tile;
        } else {
            result = 8 == tile;
        }
        return result;
    }

    private static boolean rollChance(boolean first) {
        if (first) {
            // Counted by flashCount, the first, third and fifth-onward calls succeed when
            // randomInRange(0, 99) is below 50.
            if (flashCount == 0 || flashCount == 2 || flashCount > 3) {
                flashCount++;
                if (randomInRange(0, 99) < 50) {
                    hitCountB++;
                    return true;
                }
                return false;
            }
            // On the second and fourth call the result is a sure hit, unless the hits so far equal
            // flashCount >> 2 (0, then 1). In that case it is random again.
            if (flashCount == 1 || flashCount == 3) {
                flashCount++;
                if (hitCountB == flashCount >> 2) {
                    if (randomInRange(0, 99) < 50) {
                        hitCountB++;
                        return true;
                    }
                    return false;
                }
                hitCountB++;
                return true;
            }
        } else {
            if (missCount == 0 || missCount == 2 || missCount > 3) {
                missCount++;
                if (randomInRange(0, 99) < 50) {
                    hitCount++;
                    return true;
                }
                return false;
            }
            if (missCount == 1 || missCount == 3) {
                missCount++;
                if (hitCount == flashCount >> 2) {
                    if (randomInRange(0, 99) < 50) {
                        hitCount++;
                        return true;
                    }
                    return false;
                }
                hitCount++;
                return true;
            }
        }
        return false;
    }

    /**
     * Entry 7 of a frame grid cell holds the frame id. The size is that of the frame's first
     * module in sprite sheet 5.
     */
    public static int getFrameWidth(int set, int frameIndex, int unused) {
        short frameId = frameGrid[set][frameIndex][7];
        int module = sprites[5].getFrameModule(frameId, 0);
        return sprites[5].getModuleWidth(module);
    }

    static final void renderSprite(int x, int y, int width, int height) {
        setClipRect(graphics, x, y, width, height);
    }

    private static void openStore(String name) {
        reader = RecordStore.open(name, true);
    }

    private static void updateSound(boolean muted) {
        // Plays only in sound mode 1, on the first run and when not muted; flagPending then
        // becomes true.
        if (soundMode == 1 && isSoundEnabled() && !muted) {
            flagPending = !muted;
            Animator.playSound(1, 26, 1, 100, 1);
        }
    }

    /**
     * Tile 8 blocks. Anything outside the map counts as tile 8 and so is never free.
     */
    public static boolean hasFreeSpace(int x, int y) {
        return !hasTile(x / 32, y / 32, 8);
    }

    /**
     * Zero counts as positive.
     */
    public static int sign(int value) {
        return value < 0 ? -1 : 1;
    }

    public static int getFrameHeight(int set, int frameIndex, int unused) {
        short frameId = frameGrid[set][frameIndex][7];
        int module = sprites[5].getFrameModule(frameId, 0);
        return sprites[5].getModuleHeight(module);
    }

    /**
     * An action equal to the current one is ignored. While currentState2 is 0, only value 0 is
     * accepted, and it loads the target level directly. Otherwise the action goes into a five-slot
     * ring buffer.
     */
    public static void enqueueAction(int target, int value) {
        if ((currentState2 != value || currentTarget != target) && (currentState2 != 0 || value == 0)) {
            // Value 0 also raises Actor.needsReset.
            if (value == 0) {
                Actor.needsReset = true;
            }
            switch (currentState2) {
                case 0:
                    // During a menu phase the load is deferred: menuPhase 4 holds it in
                    // pendingTarget and pendingValue.
                    if (menuPhase != 0) {
                        menuPhase = 4;
                        pendingTarget = target;
                        pendingValue = value;
                        break;
                    }
                    currentState2 = value;
                    loadLevel(target);
                    break;
                default:
                    // Queue the action in the first free slot of the ring buffer.
                    for (int i = 0; i < 5; i++) {
                        // Slots holding -1 are free. When all five are taken, the action is
                        // dropped.
                        if (queueTargets[(queueHead2 + i) % 5] == -1) {
                            queueTargets[(queueHead2 + i) % 5] = target;
                            queueValues[(i + queueHead2) % 5] = value;
                            break;
                        }
                    }
                    // The entry at the head of the queue is applied, which need not be the one
                    // just added. Phases 6 and 7 apply it only while lastMode is 0, and phase 6
                    // then sets lastMode to 1.
                    if (menuPhase == 0) {
                        currentState2 = queueValues[queueHead2];
                        setupLayout(queueTargets[queueHead2]);
                    } else if (menuPhase == 6 && lastMode == 0) {
                        currentState2 = queueValues[queueHead2];
                        setupLayout(queueTargets[queueHead2]);
                        setPaused(isPaused);
                        lastMode = 1;
                    } else if (menuPhase == 7 && lastMode == 0) {
                        currentState2 = queueValues[queueHead2];
                        setupLayout(queueTargets[queueHead2]);
                    }
                    setPendingIndex(26);
                    break;
            }
        }
    }

    static final void fillSpriteRect(int x, int y, int width, int height) {
        fillRect(graphics, x, y, width, height);
    }

    // Counts the tally towards the target score; returns true once it is reached.
    private static boolean updateTally(boolean instant) {
        int target = gold;
        if (scrollValues[6] < target) {
            if (instant) {
                scrollValues[6] = target;
                scrollValues[5] = 0;
            } else {
                scrollValues[6] += 10;
                scrollValues[5] -= 10;
            }
        }
        boolean done;
        if (scrollValues[6] < target) {
            // Both texts are refreshed on every call, with saveBuffer[0] passed to formatNumber.
            labels[6] = formatNumber(scrollValues[6], saveBuffer[0]);
            labels[5] = formatNumber(scrollValues[5], saveBuffer[0]);
            done = false;
        } else {
            if (scrollValues[6] > target) {
                scrollValues[6] = target;
            }
            if (scrollValues[5] < 0) {
                scrollValues[5] = 0;
            }
            labels[6] = formatNumber(scrollValues[6], saveBuffer[0]);
            labels[5] = formatNumber(scrollValues[5], saveBuffer[0]);
            done = true;
        }
        return done;
    }

    /**
     * Returns null when the store has no records or opening fails with BaseConfig; closeHandler
     * runs either way. Only the record with id 1 is read.
     */
    private static byte[] readFirstRecord(String name) {
        byte[] record = null;
        try {
            openStore(name);
            record = reader.getNumRecords() > 0 ? reader.getRecord(1) : null;
        } catch (BaseConfig ignored) {}
        closeHandler();
        return record;
    }

    // Binary search over the values returned by computeRatio.
    private static int findIndex(int low, int high, int value) {
        // Expects computeRatio to be non-decreasing from low to high. The loop narrows until high
        // is low + 1. The shift binds after the addition, so mid is their average.
        while (low + 1 < high) {
            int mid = low + high >> 1;
            if (value > computeRatio(mid)) {
                low = mid;
                continue;
            }
            high = mid;
        }
        // Picks high when value reaches computeRatio(high), otherwise low.
        return value < computeRatio(high) ? low : high;
    }
    // ---- from Game.20 ----
	// target frame time in milliseconds
	private static int frameIntervalMs = 40;
	private static Graphics lastCanvas = null;
	private static Graphics pendingCanvas = null;
	static GameCore midlet;
	private static boolean loadingVisible = false;
	private static boolean clearBackground = false;
	private static boolean updating;

	private static int totalTime;
	private static int timerRemaining;
	private static int firstValue;
	private static int eventCount2;
	private static int eventIndex;
	private static int[] eventTypes;
	private static int[] eventParams;
	private static int[] prevEventTypes;
	private static int[] prevEventParams;
	private static int[] slotState;
	private static int[] lastEventTypes;
	private static int[] lastEventParams;
	private static boolean[] pressedSlots;
	private static boolean[] releasedSlots;
	private static boolean[] heldSlots;
	private static String debugLabel;
	private static byte[] blockedKeys = {};
	static int cameraBottom;
	static int cameraRight;
	private long lastSleepTime;

	public static int abs(final int n) {
		return (n < 0) ? (-n) : n;
	}

	public static int getCell(final int n, final int n2) {
		return (Game.frameGrid[n][n2])[3];
	}

	private static void initScene(final int loadPhase) {
		Game.gameOver = false;
		Game.isPlaying = true;
		Game.cameraYaw = 0;
		Game.loadPhase = loadPhase;
		debugLabel = "";
		// For a phase with no case here, the previous loadStepLimit is kept.
		switch (Game.loadPhase) {
			case 0: {
				Game.bonusCount = -1;
				Game.loadStepLimit = 62;
				Game.clearBackground = true;
				break;
			}

			case 1: {
				Game.bonusCount = -1;
				Game.loadStepLimit = Updatable.effectLayerA + 9;
				Game.clearBackground = true;
				break;
			}

			case 2: {
				releaseSound(4);
				releaseSound(1);
				Game.loadStepLimit = Updatable.effectLayerA;
				Game.clearBackground = true;
				break;
			}

			case 3: {
				Game.bonusCount = -1;
				Game.loadStepLimit = 6;
				Game.clearBackground = true;
				break;
			}

			case 5: {
				Game.loadStepLimit = 5;
				Game.clearBackground = true;
				break;
			}
		}
		Game.loadingVisible = true;
	}

	/**
	 * The slot is nulled after release, so repeated calls for the same index do nothing.
	 */
	private static void releaseSound(final int i) {
		if (Game.sprites[i] != null) {
			Game.sprites[i].release();
			Game.sprites[i] = null;
		}
	}

	/**
	 * Pixel coordinates map to 32-pixel tiles, so (70, 40) checks tile (2, 1). Layers 6 and 7
	 * count as both solid and hazard.
	 */
	public static boolean isSolid(final int n, final int n2) {
		return hasTile(n / 32, n2 / 32, 4)
				|| hasTile(n / 32, n2 / 32, 5)
				|| hasTile(n / 32, n2 / 32, 6)
				|| hasTile(n / 32, n2 / 32, 7);
	}

	/**
	 * This is a linear scan that returns false as soon as n appears in blockedKeys.
	 */
	public static boolean isNotBlocked(final int n) {
		boolean b = true;
		int i = 0;
		while (i < Game.blockedKeys.length) {
			if (Game.blockedKeys[i] == n) {
				b = false;
				break;
			}
			i++;
		}
		return b;
	}

	public static boolean isHazard(final int n, final int n2) {
		return hasTile(n / 32, n2 / 32, 6) || hasTile(n / 32, n2 / 32, 7);
	}

	protected final void tickFrame() {
		// Resetting all three timestamps to now makes the first frame after a resume see a delta
		// near zero instead of the whole paused span.
		if (Game.paused2) {
			Game.currentTime = System.currentTimeMillis();
			Game.lastUpdateTime = Game.currentTime;
			this.lastSleepTime = Game.currentTime;
			Game.paused2 = false;
			resumeGame();
			Game.firstFrame2 = true;
			if (!Game.updating) {
				repaint();
			}
			clearBuffers();
		}
	}

	// resizing and scaling
	@Override
	public final void setSize(final int width, final int height) {
		Game.screenWidth2 = width;
		Game.screenHeight = height;
	}

	@Override
	public final void dispatchCommand(final LabeledItem labeledItem) {
		if (labeledItem.getLabel() == "GLSetPointer") {
			labeledItem.getId();
		} else {
			super.dispatchCommand(labeledItem);
		}
	}

	@Override
	public final void update(final Graphics canvas) {
		pendingCanvas = canvas;
		// The updating flag blocks re-entry while a frame is still running, and no frame runs
		// while paused2 is set.
		if (!Game.paused2 && !Game.updating) {
			Game.updating = true;
			// Key slots are copied to slotStates before aging. A negative value is reset to 0, and
			// a positive value below 126 is incremented. From slot 18 up, the incremented value is
			// negated right away.
			for (int i = 0; i < keyCount; i++) {
				Game.slotStates[i] = Game.keyDown[i];
				if (Game.keyDown[i] != 0) {
					if (Game.keyDown[i] < 0) {
						Game.keyDown[i] = 0;
					} else if (Game.keyDown[i] < 126) {
						Game.keyDown[i]++;
						if (i >= 18) {
							final byte[] keyDown2 = Game.keyDown;
							final int n2 = i;
							keyDown2[n2] = (byte) (-keyDown2[n2]);
						}
					}
				}
			}
			if (Game.timerRemaining > 0) {
				// Integer.MAX_VALUE marks a timer that never counts down. It uses the previous
				// frame's delta, because frameDelta is recomputed further down.
				if (Game.timerRemaining != Integer.MAX_VALUE) {
					Game.timerRemaining -= frameDelta;
				}
				clearBuffers();
			}
			switch (Game.firstValue) {
				case 1: {
					setValueSlot(0, 4);
					break;
				}
				case 2: {
					setValueSlot(0, 0);
					break;
				}
			}
			for (int i = 0; i < 100; i++) {
				switch (Game.slotState[i]) {
					case 1: {
						setValueSlot(i, 4);
						break;
					}
					case 2: {
						setValueSlot(i, 0);
						break;
					}
				}
				Game.prevEventTypes[i] = Game.lastEventTypes[i];
				Game.prevEventParams[i] = Game.lastEventParams[i];
			}
			Game.eventCount2 = 0;
			Game.eventIndex = 0;
			// A press takes priority over a release, and a release over a hold. Only one state is
			// reported per slot per frame.
			for (int i = 0; i < 100; i++) {
				if (Game.pressedSlots[i]) {
					setValueSlot(i, 1);
					Game.pressedSlots[i] = false;
				} else if (Game.releasedSlots[i]) {
					setValueSlot(i, 2);
					Game.releasedSlots[i] = false;
					Game.heldSlots[i] = false;
				} else if (Game.heldSlots[i]) {
					setValueSlot(i, 3);
					Game.heldSlots[i] = false;
				}
				Game.lastEventTypes[i] = Game.eventTypes[i];
				Game.lastEventParams[i] = Game.eventParams[i];
			}
			Game.currentTime = System.currentTimeMillis();
			Game.frameDelta = (int) (Game.currentTime - Game.lastUpdateTime);
			// The delta is clamped to 0..1000 ms, so a clock jump or a long stall moves the game
			// by at most one second.
			if (Game.frameDelta < 0) {
				Game.frameDelta = 0;
			}
			if (Game.frameDelta > 1000) {
				Game.frameDelta = 1000;
			}
			Game.lastUpdateTime = Game.currentTime;
			Game.totalTime += Game.frameDelta;
			Game.animFrame++;
			try {
				Game.lastCanvas = canvas;
				Game.graphics = canvas;
				updateScene();
			} catch (final Exception ex) {
				Game.loadState = -1;
			}
			Game.updating = false;
			Game.pendingCanvas = null;
		}
	}

	@Override
	protected final void onPointerPressed(final int pointerX, final int pointerY) {
		Game.pointerX = pointerX;
		Game.pointerY = pointerY;
		Game.hasBonus2 = true;
		Game.abortFlag = false;
		// The event queue holds at most 1024 entries, and events past that are dropped. Kinds are
		// 1 for press, 2 for release and 3 for drag.
		if (Game.touchCount < 1024) {
			Game.touchTypes[Game.touchCount] = 1;
			Game.touchX[Game.touchCount] = pointerX;
			Game.touchY[Game.touchCount++] = pointerY;
		}
		InputHandler.pointerPressed(pointerX, pointerY);
	}

	protected final void startGame() {
		// A non-negative loadState means the game is already started, so a second call does
		// nothing.
		if (Game.loadState >= 0) {
			return;
		}

		// default resolution: 800x480
		Game.screenWidth2 = 800;
		Game.screenHeight = 480;

		Game.slotStates = new byte[keyCount];
		Game.keyDown = new byte[keyCount];
		// Android key codes -> key slots: pad up/down/left/right/centre 1..5, enter 5, digits 0..9 6..15, menu 18, back 19.
		Game.primaryMap = new Hashtable();
		Game.secondaryMap = new Hashtable();
		final int[] keyMap = {19, 1, 20, 2, 21, 3, 22, 4, 23, 5, 66, 5, 82, 18, 4, 19};
		for (int i = 0; i < keyMap.length; i += 2) putValue(true, keyMap[i], keyMap[i + 1]);
		for (int code = 7; code <= 16; code++) putValue(true, code, code - 1);
		Game.firstValue = 0;
		// The slot arrays are allocated only once. On a restart they are reused and slotState is
		// zeroed.
		if (Game.pressedSlots == null) {
			Game.eventTypes = new int[100];
			Game.eventParams = new int[100];
			Game.prevEventTypes = new int[100];
			Game.prevEventParams = new int[100];
			Game.lastEventTypes = new int[100];
			Game.lastEventParams = new int[100];
			Game.slotState = new int[100];
			Game.pressedSlots = new boolean[100];
			Game.releasedSlots = new boolean[100];
			Game.heldSlots = new boolean[100];
		}
		int i = 0;
		while (i < 100) {
			Game.slotState[i] = 0;
			++i;
		}
		seedRandom(System.currentTimeMillis());
		Game.loadState = 0;

		if (Game.listener != null)
			Game.listener.post(this);
	}

	@Override
	protected final void onKeyReleased(final int n) {
		// The key-state updates of press and release were swapped: a press starts the slot at 1, a release negates it.
		final byte b = lookupByte(n);
		if (Game.keyDown != null && Game.keyDown[b] > 0) {
			final byte[] keyDown = Game.keyDown;
			final byte b2 = b;
			keyDown[b2] = (byte) (-keyDown[b2]);
		}
	}

	@Override
	protected final void onPointerReleased(final int pointerX, final int pointerY) {
		Game.pointerX = pointerX;
		Game.pointerY = pointerY;
		Game.hasBonus2 = false;
		Game.abortFlag = true;
		if (Game.touchCount < 1024) {
			Game.touchTypes[Game.touchCount] = 2;
			Game.touchX[Game.touchCount] = pointerX;
			Game.touchY[Game.touchCount++] = pointerY;
		}
		InputHandler.pointerReleased(pointerX, pointerY);
	}

	@Override
	protected final void onKeyPressed(int n) {
		// For some mode and scene pairs, key 4 is routed to handleBack and skips the normal
		// key-state update.
		if (n == 4) {
			if (Game.gameMode == 2 || (Game.gameMode == 12 && Game.currentLevel == 8) || Game.gameMode == 6
					|| (Game.currentScene != 9 && Game.gameMode == 4)) {
				GameCore.instance.handleBack();
				return;
			}
			if (Game.currentScene == 9 && Game.gameMode == 4) {
				exitRequested3 = true;
			}
		}
		final byte b = lookupByte(n);
		if (Game.keyDown != null && Game.keyDown[b] <= 0) {
			if (Game.keyDown[b] < 0) {
				Game.keyDown[b] = 0;
			}
			if (Game.keyDown[b] < 126) {
				final byte[] keyDown = Game.keyDown;
				final byte b2 = b;
				keyDown[b2]++;
			}
		}
	}

	@Override
	protected final void onPointerDragged(final int pointerX, final int pointerY) {
		if (Game.lastAction == 11) {
			Game.touchTypes[Game.touchCount] = 2;
			Game.lastAction = 11;
		} else {
			Game.pointerX = pointerX;
			Game.pointerY = pointerY;
			Game.hasBonus2 = true;
			Game.abortFlag = false;
			if (Game.touchCount < 1024) {
				Game.touchTypes[Game.touchCount] = 3;
				Game.touchX[Game.touchCount] = pointerX;
				Game.touchY[Game.touchCount++] = pointerY;
			}
			InputHandler.pointerDragged(pointerX, pointerY);
		}
	}

	@Override
	public final void run() {
		try {
			Game.updating = false;
			if (Game.loadState >= 0) {
				if (!Game.paused2) {
					repaint();
					serviceRepaints();
					Game.firstFrame2 = false;
					final long now = System.currentTimeMillis();
					// Clamping to now keeps the elapsed time from going negative if the clock
					// steps backwards.
					this.lastSleepTime = Math.min(this.lastSleepTime, now);
					// sleep for the rest of the frame, at least 1 ms
					Thread.sleep(Math.max(1L, frameIntervalMs - (now - this.lastSleepTime)));
					this.lastSleepTime = System.currentTimeMillis();
				} else {
					this.lastSleepTime = Math.min(this.lastSleepTime, System.currentTimeMillis());
					Thread.sleep(1L);
				}
				Game.listener.post(this);
				return;
			}
		} catch (Exception ex) {
			Game.loadState = -1;
		}
		Game.slotStates = null;
		Game.keyDown = null;
		Game.resourceChunks = null;
		System.gc();
		Game.midlet.exit();
	}

	@Override
	public final void pause() {
		Game.pauseRequested = true;
		this.tickFrame();
	}

	@Override
	public final void destroy() {
		Game.shutdown();
		try {
			Thread.sleep(10L);
		} catch (Exception ex3) {
		}
		Animator.cleanup();
	}

    // ---- members that callers use and no piece declared ----

    /**
     * Runs one phase of the current state (gameMode): 0 enter, 1 update, 2 draw, 3 leave. Called
     * by updateScene. States without a handler here do nothing.
     */
    private void handleState(int phase) {
        switch (gameMode) {
            case 4:
                // language select
                initPage(phase);
                break;
            case 0:
                // start: the saved record, then the boot load; first run goes on to the language screen
                if (phase == 1) {
                    loadState();
                    loadStage = 0;
                    energy2 = needsReset ? 4 : 7;
                    setPendingIndex(5);
                }
                break;
            case 5:
                // loading: one boot or level step per update
                handleLoading(phase);
                break;
            case 7:
                // main menu
                paintMenu(phase);
                break;
            case 9:
                // options
                handleOptionsMenu(phase);
                break;
            case 10:
                // pause menu
                handlePauseMenu(phase);
                break;
            case 11:
                // the partner screen: after the last level, and from Continue at levels 3..7
                handlePartnerScreen(phase);
                break;
            case 12:
                // in game (handleGameScreen draws the level in phase 2)
                if (phase == 1) {
                    updateFrame();
                }
                handleGameScreen(phase);
                break;
            case 13:
                // about (main menu item 47)
                handleTextScreen(phase, 11);
                break;
            case 16:
                // help (main menu and pause menu item 45)
                handleTextScreen(phase, 10);
                break;
            case 14:
                // level results (script 114 set the next level, loadStage 4 and energy2 12)
                handleResults(phase);
                break;
            case 15:
                // game over (the player died, or script 189)
                handleGameOver(phase);
                break;
            case 18:
                // the stage or sub-level chosen (selectedLevel, one-based): its level loads, as the main menu's play does;
                // a sub-level (chosen in play, state 19) restarts the level in play, unloaded first (loadStage 4)
                if (phase == 1) {
                    currentLevel = currentScene == 19 ? currentLevel : itemIds[selectedLevel - 1];
                    energy2 = 12;
                    loadStage = currentScene == 19 ? 4 : 2;
                    setPendingIndex(5);
                }
                break;
            case 19:
                // sub-level select
                handleLevelSelect(phase);
                break;
            case 20:
                // stage select
                initStage(phase);
                break;
            case 21:
                // shop
                drawResult(phase);
                break;
            default:
                break;
        }
    }

    /**
     * A random value from min up to max, max excluded; min when max is not above min.
     */
    static int randomInRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + (nextRandom() >>> 1) % (max - min);
    }

    /**
     * True while key i (the bit index that pressKey and releaseKey use) is held.
     */
    static boolean isKeyDown(int i) {
        return (keysPressed & 1 << i) != 0;
    }

    /**
     * Draws item index of GUI layer layer: text records (204) with the string id in field 7, sprite
     * records (205) through drawSprite, the menu's list or grid (206, 208) through renderBoard.
     */
    static void executeCommand(int layer, int index) {
        short[] item = frameGrid[layer][index];
        switch (item[0]) {
            case 204:
                drawTextById(item[7], item, 0, 0);
                break;
            case 205:
                drawSprite(layer, index, item, 0, 0);
                break;
            case 206:
            case 208:
                // the list or grid of the menu that initGuiMenu set up (its rows, labels, selection)
                renderBoard();
                break;
            default:
                break;
        }
    }

    /** X of item index of GUI layer layer (field 2; field 3 is getCell). */
    static int getFrameX(int layer, int index) {
        return frameGrid[layer][index][2];
    }

    /** Width of a list or button row of a GUI layer (field 6). */
    static int getLayerValue6(int layer, int index) {
        return frameGrid[layer][index][6];
    }

    /** Height of a list or button row of a GUI layer (field 9). */
    static int getLayerValue9(int layer, int index) {
        return frameGrid[layer][index][9];
    }

    static final void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    static final void clipScreen(int x, int y, int width, int height) {
        setClipRect(graphics, x, y, width, height);
    }
    /** Plays sound on channel (queueDraw's order is channel, sound). */
    static int getPressedKey() {
        return findFreeSlot();
    }

    static int getLastKey() {
        return findActiveSlot();
    }

    static boolean isPlaying() {
        return isPlaying;
    }

    static void setPaused(boolean value) {
        isPaused = value;
    }

    static void stopSounds() {
        Animator.stopAll();
    }

    static void clearKeys() {
        keysPressed = 0;
        directionKeys = 0;
        keyState = 0;
    }

    static void setValueSlot(int slot, int value) {
        slotState[slot] = value;
    }
    static void resumeGame() {
        Animator.queueResume(0);
        Animator.queueResume(1);
    }

    static void enableMusic(boolean on) {
        musicEnabled = on;
    }

    static void enableSound(boolean on) {
        soundEnabled = on;
    }

    /**
     * Entering the game screen: no key, touch or zone action is carried over.
     */
    static void resetInput() {
        clearKeys();
        touchCount = 0;
        lastAction = 0;
        actionTriggered = false;
        activeTouchId = -1;
        touchKeyState = 0;
    }

    /**
     * The on-screen pad: while a pad cell (choiceIndex 0..8, set by handleAction 8; 9 = none) is held,
     * it is the touch key, as a bit of touchKeyState for isKeyPressed.
     */
    private static void processInput() {
        if (hasBonus2 && choiceIndex != 9) {
            activeTouchId = choiceIndex;
            touchKeyState = 1 << choiceIndex + 1;
        } else {
            activeTouchId = -1;
            touchKeyState = 0;
        }
    }

    private static void resetPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
        hasBonus2 = false;
        touchCount = 0;
    }

    /**
     * Options row 14 and the pause menu's sound row: steps through the four sound settings in the order
     * of the row's icon variants (music and effects, music only, effects only, none).
     */
    private static void cycleMode(int key) {
        int variant = isMusicEnabled() ? (isSoundEnabled() ? 0 : 1) : (isSoundEnabled() ? 2 : 3);
        variant = (variant + 1) % 4;
        setMusicEnabled(variant == 0 || variant == 1);
        setSoundEnabled(variant == 0 || variant == 2);
        enableMusic(isMusicEnabled());
        enableSound(isSoundEnabled());
        saveState();
    }

    /**
     * Leaves the language screen once a language is loaded: saved, then back to the options screen when
     * it was opened from there (bonusFlagA), else on to the main menu.
     */
    private static void resetState3() {
        saveState();
        setPendingIndex(bonusFlagA ? 9 : 7);
    }

    /**
     * Menu with rows visible rows: the selection and scroll kept for menuId when it was left.
     */
    static void resetScroll(int menuId, int rows) {
        itemCount = rows;
        size3 = entryCount;
        selectedIndex = clipMaxTable[menuId];
        queueHead = clipMinTable[menuId];
    }

    /**
     * HUD counter label (buttonStateB): 0 hidden, 1 shown, 2 blinking until menuTimer runs out.
     */
    static void updateHud(int state) {
        buttonStateB = state;
    }


    static boolean isBonusActive() {
        return experienceLevel > 0;
    }

    /**
     * Draws actor list list (0..6) in its order; drawFrame's 8 names no list (guess: nothing).
     */
    private static void renderLayers(int list) {
        for (Actor a = list < Actor.actorLists.length ? Actor.actorLists[list] : null; a != null; a = a.next) {
            a.draw();
        }
    }

    private static Actor[] collectLevelActors() {
        int count = 0;
        for (Actor a = Actor.actorLists[4]; a != null; a = a.next) {
            count++;
        }
        Actor[] list = new Actor[count];
        count = 0;
        for (Actor a = Actor.actorLists[4]; a != null; a = a.next) {
            list[count++] = a;
        }
        return list;
    }

    /**
     * A channel just started a sound: it stays reserved until the sound has run (see the channel loop).
     */
    private static void onSoundStarted(int channel) {
        channelBusy[channel] = true;
        channelElapsed[channel] = 0;
        channelCooldown[channel] = 2;
    }

    /**
     * updateBgm picks a new track once channel 0 has gone quiet.
     */
    private static boolean shouldChangeBgm() {
        return !Animator.isSoundPlaying(0);
    }

    /**
     * Level music runs only while the game is not paused or in a cinematic.
     */
    private static boolean isIdle() {
        return !isPaused() && gameState == 0;
    }

    /**
     * Script commands 159 and 165: go to level level through the loading screen.
     */
    private static void loadScene(int level) {
        currentLevel = level;
        loadStage = 4;
        energy2 = 12;
        setPendingIndex(5);
    }

    /**
     * Script command 166: the camera scrolls on by itself (isFreeCamera, cameraSpeedY); the camera
     * actor is told with event mode.
     */
    private static void setCameraMode(int mode) {
        cameraFocus.onEvent(mode, -1);
    }

    private static void applyTrigger(int bit) {
        flagBits |= 1 << bit;
    }

    private static void addFlags(int mask) {
        flagBits |= mask;
    }

    /**
     * Script command 182: moves the phase bar by amount (its sign gives the direction).
     */
    private static void adjustPhase(int amount, boolean grow) {
        phaseTimer += amount;
    }

    /**
     * Script command 188: the objective line, shown as the subtitle text id (drawSubtitle).
     */
    private static void openObjective(int textId) {
        lastEventId = textId;
        lastEventParam = -1;
    }

    private static void updateObjective(int textId) {
        lastEventId = textId;
    }

    private static void closeObjective(int textId) {
        lastEventId = -1;
    }

    /**
     * Script command 101: stops the tracks of the cinematic with id cinematicId.
     */
    private static void stopCinematicTrack(int cinematicId, int unused) {
        int first = 0;
        for (int c = 0; c < cinematicCount2; c++) {
            if (cinematicIds[c] == cinematicId) {
                for (int t = 0; t < cinematicTable[c]; t++) {
                    releaseObject(first + t);
                }
                if (activeCinematic == cinematicId) {
                    activeCinematic = -1;
                }
                return;
            }
            first += cinematicTable[c];
        }
    }

    /**
     * A level's script starts with no cinematic running.
     */
    private static void startScript() {
        activeCinematic = -1;
        cinematicCount = 0;
    }

    /**
     * After the last level the unload leads to the menu instead of another level.
     */
    private static boolean shouldShowMenu() {
        return finalLevel;
    }

    private static void hideMenu() {
        menuActive = false;
    }

    private void setActive(boolean on) {
        paused2 = !on;
    }

    /**
     * The hero (type 44) changed animation: its animator follows.
     */
    private static void onHeroAnimation(int anim) {
        player.animator.setAnimation(anim, -1);
    }

    // Members that Actor reads and writes on Game (no piece declares them; types from Actor's use).
    static boolean actionArmed;
    static boolean actionRequested;
    static boolean altCombo;
    static boolean bossDefeated;
    static boolean choiceConfirmed;
    static boolean creditsDirty;
    static boolean cutsceneActive;
    static boolean eventResult;
    static boolean feedbackEnabled;
    static boolean hintActive;
    static boolean hintVisible;
    static boolean levelEnded;
    static boolean localControl;
    static boolean modeAlt;
    static boolean modeChosen;
    static boolean playerControllable;
    static boolean scrollEnabled;
    static boolean showEffects;
    static boolean showMarkers;
    static boolean sideScrolling;
    static boolean targetingEnabled;
    static boolean transitionActive;
    static boolean useAltDeath;
    static boolean useAltEffect;
    static boolean useAltSound;
    static boolean warningActive;
    static boolean waveCleared;
    static boolean wrapPending;
    static boolean effectsOn;
    static int activeMessage;
    static int altEffectId;
    static int altEvent;
    static int altSoundId;
    static int bestTime;
    static int cameraLockTimer;
    static int cameraTargetId;
    static int companionCount;
    static int controlMode;
    static int cooldown;
    static int currentId;
    static int currentWave;
    static int damageTaken;
    static int damageTotal;
    static int defaultEvent;
    static int deltaTime;
    static int displayFlags;
    static int effectColor;
    static int effectId;
    static int effectLevel;
    static int enemyKind;
    static int eventCode;
    static int eventId;
    static int eventState;
    static int feedbackType;
    static int frameThreshold;
    static int fullAngle;
    static int gameEventId;
    static int groundOffset;
    static int heroFacing;
    static int heroType;
    static int hintTimer;
    static int hurtState;
    static int jumpFlag;
    static int lastItem;
    static int lastSound;
    static int levelEvent;
    static int levelLeft;
    static int levelPhase;
    static int levelRight;
    static int lockMaxX;
    static int lockMinX;
    static int lockTargetId;
    static int lockTimer;
    static int messageOffsetY;
    static int overlayId;
    static int playerHealth;
    static int playerId;
    static int popupIndex;
    static int sceneState;
    static int screenId;
    static int spawnDelay;
    static int stage;
    static int stageType;
    static int targetId;
    static int textStyle;
    static int transition;
    static int viewTop;
    static int viewX;
    static int viewY;
    static int waitTimer;
    static int weaponClass;
    static int zoneBottom;
    static int zoneLeft;
    static int zoneRight;
    static int zoneTop;
    static Actor boss;
    static Actor focus;
    static Actor focusedActor;
    static Actor nextUnit;
    static Actor scrollAnchor;
    static Actor waypoint;
    static Animator banner;
    static Animator menuAnimator;
    static Animator overlayAnim;
    static Animator overlayAnimator;
    static Animator promptAnimator;
    static String creditsText;
    static String infoText;
    static String shownText;
    static String hudText;
    static short[] wrappedLines;
    static boolean[] layerVisible = new boolean[8];
    static int[] tempRect = new int[4];
    static int[][] actionTable;
    static int savedExperiencePoints;
    static int savedExperienceLevel;
    static int scrollMinX;
    static int scrollMaxX;

    /**
     * The HUD's overlay layer (GUI layer 20, loaded at boot with the dialog layers), over the gauge.
     */
    private static void drawHudOverlay() {
        updateLayerObjects(20);
    }

    /**
     * Draws GUI layer layer whole (the paused screen, overlays).
     */
    static void showScreen(int layer, boolean clear, boolean front) {
        updateLayerObjects(layer);
    }

    static void paintOverlay(int layer, boolean front) {
        showScreen(layer, false, front);
    }

    static int activeEffectCount() {
        int count = 0;
        for (int i = 0; i < 5; i++) {
            if (activeEffects[i][0] > 0) {
                count++;
            }
        }
        return count;
    }

    static void addActor(Actor actor) {
        Actor.insertIntoList(actor, 1);
    }

    /**
     * Direction of (dx, dy) in Game's angle units, 0 .. ANGLE_360 - 1 (0 = right, as cos/sin).
     */
    static int angleOf(int dx, int dy) {
        int angle = (int) (Math.atan2(dy, dx) * ANGLE_360 / (2 * Math.PI));
        return angle < 0 ? angle + ANGLE_360 : angle;
    }

    static int fixedMul(int a, int b) {
        return a * b >> 8;
    }

    /**
     * Pixel effects on what is drawn next (applyEffects reads effectFlags; effect id = bit, its
     * parameters in tileTable[id]).
     */
    static void beginEffect(int id) {
        effectFlags |= 1 << id;
    }

    static void endEffect(int id) {
        effectFlags &= ~(1 << id);
    }

    static void pushEffect(int id) {
        beginEffect(id);
    }

    static void popEffect(int id) {
        endEffect(id);
    }

    static void setEffect(int id, int index, int value) {
        tileTable[id][index] = value;
    }

    static boolean hasOption(int mask) {
        return (flags & mask) != 0;
    }

    static void setEffectFlag(int mask) {
        flags |= mask;
    }

    static void applyFlags() {
        syncFlags();
    }

    static void attachEffect(Actor actor, int kind) {
        checkSpawn(actor.posX >> 8, actor.posY >> 8, kind, actor);
    }

    static void showHint(int kind, int textId, boolean flag) {
        hintVisible = true;
        hintTimer = 0;
        lastEventId = textId;
    }

    static void closeHint(int kind, boolean flag) {
        hintVisible = false;
        lastEventId = -1;
    }

    static int countEnemiesLeft() {
        int count = 0;
        for (int list = 0; list < Actor.actorLists.length; list++) {
            for (Actor a = Actor.actorLists[list]; a != null; a = a.next) {
                if (a.type == 45 && a.health > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    static int getChargeLevel() {
        return pressElapsed;
    }

    static int getPhase() {
        return levelPhase;
    }

    /**
     * Vibration (the phone's feedback).
     */
    static void giveFeedback(int kind, boolean strong) {
        if (listener != null) {
            listener.playEffect(strong ? 200 : 50);
        }
    }

    static void loadLevelObjects() {
        levelObjects = collectLevelActors();
    }

    static void initLevel() {
        levelPhase = 0;
        levelEnded = false;
    }

    static void startMusic() {
        queueDraw(0, attackDelays[currentLevel], true);
    }

    static void startLevel() {
        setState(0);
    }

    static void resetCamera() {
        bossObject = player;
        isFreeCamera = false;
        cameraSpeedY = 0;
    }

    static void resetPopups() {
        hintVisible = false;
        hintTimer = 0;
        menuOffset = 480;
    }

    static void resetTriggers() {
        flagBits = 0;
    }

    static void resetDialogs() {
        dialogOpen = false;
        tutorialActive = false;
    }

    static boolean isCellAvailable(int cell, int level) {
        return isNotBlocked(cell);
    }

    /**
     * Tile kinds of the collision map (hasTile): 0 open, 4..7 solid, 5 and 7 slopes (5 rising).
     */
    static boolean isOpenTile(int x, int y) {
        return isTileSet(x, y, 0);
    }

    static boolean isSlopeTile(int x, int y) {
        return isTileSet(x, y, 5) || isTileSet(x, y, 7);
    }

    static boolean isSlopeAscending(int x, int y) {
        return isTileSet(x, y, 5);
    }

    static void notifyEvent(int id) {
        eventId = id;
    }

    static void onActorHit(Actor actor) {
        hitCount++;
    }

    /**
     * An actor died while the game is over: the death cinematic gameEventId (script command 100).
     */
    static void onDeath(int cinematic, boolean regular) {
        runScriptCommand(100, 0, cinematic, -1, -1);
    }

    /**
     * The player is dead: game over (state 15), whose retry restarts the level at the last checkpoint.
     */
    static void onPlayerDeath() {
        setPendingIndex(15);
    }

    static void paintBadge(int x, int y) {
        sprites[5].paintFrame(graphics, 100, x, y, 0);
    }

    static void playEffect(int soundId) {
        queueDraw(1, soundId, false);
    }

    static void playEffect(int soundId, boolean loop) {
        queueDraw(1, soundId, loop);
    }

    /**
     * A vertical 8.8 distance in 32-pixel rows.
     */
    static int quantize(int distance) {
        return distance >> 13;
    }

    static void release() {
        dragTarget = null;
    }

    static void releaseGrab() {
        dragTarget = null;
    }

    /**
     * The 800x480 copy draws at its own size.
     */
    static int scale(int value) {
        return value;
    }

    static void setCameraPos(int x, int y) {
        Animator.setLayerPosition(1, x, y);
    }

    static void showMessage(int kind, int textId) {
        setMenuTitle(getString(textId));
    }

    /**
     * Travel time: 1/1024 units to milliseconds.
     */
    static int toFrames(int value) {
        return value * 1000 >> 10;
    }

    static void updateSprite(int index, int x, int y) {
        setEffectPosition(index, x >> 8, y >> 8);
    }

    /**
     * States 16 (help: main menu and pause menu item 45) and 13 (about: main menu item 47): a text page,
     * GUI layer layer (background, title, text). Back returns to the menu that opened it: the main menu
     * (demoMode, which the main menu sets) or the pause menu, whose frozen level stays drawn beneath.
     */
    private void handleTextScreen(int phase, int layer) {
        if (phase == 0) {
            setSequenceState(2, -1, false);
            menuState = 6;
            cursorDir = 1;
            setMode3(1);
        }
        if (phase == 1) {
            if (backFlag || findFreeSlot() == 19) {
                playCue();
                menuState = 4;
                energy2 = gameMode == 16 && !demoMode ? 10 : 7;
            }
            updateTransition(true);
            updateFade(frameDelta);
        }
        if (phase == 2) {
            if (gameMode == 16 && !demoMode) {
                drawFrame();
            }
            updateLayerObjects(layer);
            drawTransition();
        }
    }

    static int menuAnimFrame;
    static int y;

    /**
     * The camera follows a falling floor down by amount (8.8).
     */
    static void scrollBy(int amount) {
        cameraFocus.posY += amount;
    }

    /**
     * State 14: the level's results over the stopped level. Script 115 stored the stats and added the
     * bonus to the gold (saved), 114 chose the next level; the bonus counts into the gold (a tap ends
     * the count), the next tap loads the next level.
     */
    private void handleResults(int phase) {
        if (phase == 0) {
            formatStatsText();
            buttonCount = 0;
            setSequenceState(-1, 1, false);
            // the soft-key layer shows OK on the results while inBattle (set too on the way back from the shop)
            inBattle = true;
        }
        if (phase == 1) {
            int key = getPressedKey();
            boolean confirm = key == 18 || key == 5 || key == 11;
            if (confirm && scrollValues[6] >= gold) {
                setSequenceState(-1, -1, false);
                setPendingIndex(5);
            } else {
                updateTally(confirm);
            }
        }
        if (phase == 2) {
            drawFrame();
            executeCommand(8, 0);
            executeCommand(8, 1);
            for (int i = 0; i < 7; i++) {
                executeCommand(8, 9 + i);
                drawTextAt(labels[i], 8, 2 + i, 0, 0);
            }
        }
    }

    /**
     * State 11: the two partners (menuSelect, the partner pack that load phase 5 brings back after the last level).
     * OK goes on: after the last level (currentLevel 8) to the about screen through the unload to the menu, from
     * Continue (levels 3..7, the menu still loaded) to the level. BACK: from Continue the main menu, else as OK.
     */
    private void handlePartnerScreen(int phase) {
        if (phase == 0) {
            buttonCount = 0;
            setSequenceState(2, 1, false);
            menuSelect[0].setAnimation(0);
            menuSelect[1].setAnimation(0);
        }
        if (phase == 1) {
            int key = getPressedKey();
            if (key == 19 && currentLevel != 8) {
                setPendingIndex(7);
            } else if (key == 18 || key == 5 || key == 11 || key == 19) {
                setSequenceState(-1, -1, false);
                if (currentLevel == 8) {
                    loadStage = 3;
                    pendingScreen = 13;
                } else {
                    energy2 = 12;
                    loadStage = 2;
                }
                setPendingIndex(5);
            }
        }
        if (phase == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 800, 480);
            for (int i = 0; i < 2; i++) {
                menuSelect[i].setPosition(300 + 200 * i, 300);
                menuSelect[i].update(frameDelta);
                menuSelect[i].paint();
            }
        }
    }

    /**
     * State 15: game over over the stopped level; OK retries: the level restarts at its last checkpoint
     * (reloadLevel; from its start when none was passed).
     */
    private void handleGameOver(int phase) {
        if (phase == 0) {
            buttonCount = 0;
            setSequenceState(-1, 1, false);
        }
        if (phase == 1) {
            int key = getPressedKey();
            if (key == 18 || key == 5 || key == 11) {
                setSequenceState(-1, -1, false);
                reloadLevel();
            }
        }
        if (phase == 2) {
            drawFrame();
            executeCommand(15, 0);
            executeCommand(15, 1);
        }
    }

    /**
     * State 5: runs load phase loadStage (initScene: 0 boot, 1 menu system + level, 2 level, 3/4 unload,
     * 5 partner) one step per update, then goes to energy2 (the state the caller chose; after an unload
     * to the menu or the partner load after the last level, pendingScreen). The boot is followed by phase
     * 1's system steps (0..8), which every later phase needs, before the menu.
     */
    private void handleLoading(int phase) {
        if (phase == 0) {
            initScene(loadStage);
            loadStep = 0;
            levelLoaded = false;
            loading = true;
        }
        if (phase == 3) {
            loading = false;
            loadingVisible = false;
        }
        if (phase == 1) {
            runLoadStep();
            if (levelLoaded) {
                if (loadPhase == 0) {
                    initScene(1);
                    loadStep = 0;
                    levelLoaded = false;
                    if (energy2 != 12) {
                        loadStepLimit = 9;
                    }
                } else if (loadPhase == 3 || loadPhase == 5) {
                    setPendingIndex(pendingScreen);
                } else {
                    setPendingIndex(energy2);
                    energy2 = -1;
                }
            }
        }
        if (phase == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 800, 480);
            if (frameGrid[0] != null) {
                updateLayerObjects(0);
            }
        }
    }
}
