package com.solsatra.android.ANMP.GloftIMRT_scr800;
import java.io.InputStream;
import java.util.Hashtable;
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
    private static boolean paused;
    static int gameState;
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
    static boolean loadingDone;
    public static int loadingStep;
    public static int loadingTotal;
    static int currentLevel;
    public static boolean levelComplete;
    public static int score;
    public static int highScore;
    public static int lives;
    private static int[] scoreTable;
    public static int menuSelection;
    private static boolean menuActive;
    private static boolean dialogActive;
    public static int selectedItem;
    public static Sprite[] sprites;
    public static Sprite menuSprite;
    private static boolean hudVisible;
    public static int hudAlpha;
    private static Sprite hudSprite;
    public static int timeLimit;
    public static Picture backgroundPicture;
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
    private static boolean effectsEnabled;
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
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static boolean scrollLocked;
    private static boolean scrollWrapped;
    private static int scrollLimit;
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
    private static int pressedKey;
    private static boolean keyPressed;
    private static boolean keyReleased;
    private static int heldKey;
    private static int heldTime;
    private static int lastKey;
    private static int lastKeyTime;
    private static int touchX;
    private static int touchY;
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
    private static Picture[] loadedPictures;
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
    private static int lineHeight;
    private static int lineSpacing;
    private static int charSpacing;
    private static int spaceWidth;
    private static int fontHeight;
    private static int fontBaseline;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static String[][] menuTexts;
    /**
     * Hashtable methods are synchronized, and put throws NullPointerException on a null key or
     * value, so a null cannot be cached here.
     */
    private static Hashtable resourceCache;
    static Controller controller;
    private static byte[] saveData;
    private static byte[] settingsData;
    private static byte[] progressData;
    private static byte[] unlockData;
    private static byte[] statsData;
    private static byte[][] levelData;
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
    private static Actor playerActor;
    private static Picture skyPicture;
    private static Picture groundPicture;
    private static Picture overlayPicture;
    private static Picture shadowPicture;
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
    private static Picture digitsPicture;
    private static Picture flagPicture;
    private static Picture medalPicture;
    private static int currentLap;
    private static int totalLaps;
    private static boolean ghostEnabled;
    private static boolean ghostRecording;
    private static boolean[] checkpointsPassed;
    private static int[] checkpointX;
    private static int[] checkpointY;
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
    private static Picture[] roadsidePictures;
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
    static EventSource eventSource;
    private static boolean exitRequested;
    private static long startTime;
    private static int frameTime;
    private static int frameSkip;
    private static int sleepTime;
    /**
     * The same Hashtable rules apply here as for resourceCache: no null keys or values.
     */
    private static Hashtable propertyTable;
    private static Random random;
    private static boolean soundPlaying;
    private static int soundId;
    private static int soundVolume;
    private static int musicId;
    private static int musicVolume;
    private static int soundChannel;
    private static int soundLoops;
    private static int soundPriority;
    private static boolean soundPending;
    private static int clipX;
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
    private static int loadProgress;
    private static long pauseTime;
    private static int[] rgbBuffer;
    private static int[] rgbLine;
    private static int[][] palettes;
    private static Loader loader;
    private static int paletteIndex;
    private static int[] paletteColors;
    static int tickRate;
    public static Sound currentSound = null;
    private static Sound previousSound = null;
    private static Sound queuedSound = null;
    /**
     * Not final, so these starting sizes can be replaced at run time; 800 by 480 is only the
     * initial value.
     */
    private static int screenWidth = 800;
    private static int screenHeight = 480;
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
    private static SoundPlayer soundPlayer = null;
    private static Sound menuSound = null;
    private static boolean firstRun = true;
    private static int noValue = -9999;
    /**
     * Kept in step with frameDelay: 1000 / 25 = 40 ms.
     */
    private static int targetFps = 25;
    private static int tableSize = 256;
    private static int tableScale = 256;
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
    static final boolean lowMemory;
    private static boolean interrupted;
    private static int interruptCount;
    private static int[][] particleData;
    private static SoundPlayer musicPlayer;
    private static Sound musicSound;
    private static SoundPlayer effectPlayer;
    private static int effectTimer;
    private static int effectFrame;
    private static int menuTimer;
    private static byte menuType;
    private static byte menuPreviousType;
    public static int menuItemCount;
    private static boolean menuAnimating;
    public static boolean menuRefresh;
    private static boolean menuLocked;
    private static byte[] menuItems;
    private static Picture menuBackground;
    private static Picture menuTitle;
    public static Picture menuFrame;
    public static int[] menuItemY;
    public static Sprite buttonSprite;
    public static Sprite arrowSprite;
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
    public static final boolean[] menuEnabled;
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
    public static int gameMode;
    static int difficulty;
    private static int modeCount;
    public static int positionX;
    public static int positionY;
    private static int positionIndex;
    static boolean careerMode;
    private static boolean tutorialShown;
    private static boolean tutorialActive;
    private static boolean hintShown;
    private static String hintText;
    private static int[] hintIds;
    /**
     * As with menuEnabled, final fixes which array is used, not its contents, and being public any
     * class can write into it.
     */
    public static final int[] lookupTable;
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
    private static final int maxParticles;
    private static int particleCount;
    private static int particleIndex;
    private static int particleTimer;
    public static Picture particlePicture;
    public static Picture sparkPicture;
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
    static final int roadLeft;
    static final int roadRight;
    static final int roadTop;
    static final int roadBottom;
    private static int roadCurve;
    static final int maxRoadSegments;
    private static int segmentIndex;
    private static int segmentOffset;
    private static int segmentCount;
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
    private static Picture[][] modelTextures;
    private static short[][] meshVertices;
    private static short[][] meshFaces;
    private static Picture[] meshTextures;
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
    private static final int[] opponentSpeeds;
    private static final int[] opponentSkills;
    private static final int[] opponentColors;
    private static final int[] rankPoints;
    private static final int[] rankBonuses;
    private static int[][] standings;
    private static Sprite[] portraitSprites;
    private static int[] driverIds;
    private static final int maxDrivers;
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
    private static final int[] upgradePrices;
    private static final int[] upgradeValues;
    private static boolean upgradeAvailable;
    private static int[] upgradeLevels;
    static int achievementCount;
    private static int achievementIndex;
    private static int achievementTimer;
    private static int achievementId;
    private static int achievementProgress;
    private static short[] achievementGoals;
    private static boolean achievementUnlocked;
    private static final int[] achievementRewards;
    private static int rewardTotal;
    private static Sprite[] achievementSprites;
    /**
     * A blank final like this is not a constant expression, so keyLeftSoft and keyRightSoft cannot
     * serve as case labels in a switch; compare them with if tests instead. Each is assigned only
     * once, during class initialization, and a read before that assignment sees 0.
     */
    public static final int keyLeftSoft;
    public static final int keyRightSoft;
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
    private static Picture[][] bannerPictures;
    private static int[][] bannerRects;
    static int[][] hudRects;
    private static Sprite[] hudSprites;
    private static int hudMode;
    private static int hudTimer;
    private static Picture[] hudPictures;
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
    public static int[] levelRecords;
    private static int[] levelGoals;
    private static int[] levelRewards;
    private static String[] levelNames;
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
    private static String messageText;
    private static int messageTimer;
    private static int messageX;
    private static int messageY;
    private static int messageWidth;
    private static int messageHeight;
    private static int messageLines;
    private static boolean messageVisible;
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
    private static final int creditsSpeed;
    private static final int creditsLines;
    private static final int creditsDelay;
    private static int creditsIndex;
    private static int creditsTimer;
    private static boolean[] featureFlags;
    private static boolean demoMode;
    private static boolean trialMode;
    /**
     * Final reference with mutable public elements, the same as lookupTable.
     */
    public static final int[] colorPalette;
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
    private long lastUpdateTime;
}
