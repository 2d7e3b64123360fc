package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
    public static Actor cameraFocus;
    public static int gameState;
    public static int cameraX;
    public static int flags;
    public static int colorMask;
    public static int statusCode;
    public static Image[] sprites;
    private static int cursorDir;
    private static int fadeDuration;
    static int frameDelta;
    static int alertTime;
    public static int gameMode;
    private static int menuState;
    private static int queuedTransition;
    private static int hasOption;
    private static int cursorX;
    private static int nextState;
    private static boolean busy2;
    private static int energy2;
    public static boolean isPaused;
    private static int cinematicTimer;
    private static String currentSubtitle;
    private static byte[][] resourceChunks;
    private static String cinematicFile;
    private static int frame;
    private static int cinematicCount;
    private static int trackCount;
    private static byte[] cinematicData;
    private static byte[] saveBuffer;
    private static byte[] collisionMap;
    private static byte[] cinematicTable;
    private static byte[] script;
    private static short[] cinematicIds;
    private static short[] trackOffsets;
    private static short[] segmentOffsets;
    private static byte[] trackFlags;
    private static byte[] buffer;
    private static Animator hudSpriteC;
    private static Animator cursorLayer;
    private static boolean cinematicLocked;
    private static boolean[] busyObjects;
    private static int[] trackElapsed;
    private static int[] trackDelays;
    private static int[] trackLoops;
    private static int[] trackEnd;
    private static int[] trackPhases;
    private static int[] trackTimers;
    private static Actor[] objectTracks;
    private static Actor[] objectSlots;
    private static boolean isTargetReached;
    private static int paletteValue;
    private static int targetScore;
    private static short[][] emitterTemplates;
    private static short[][] emitterSpawnTemplates;
    private static int queueHead2;
    private static int pendingTarget;
    private static int pendingValue;
    private static int lastMode;
    private static boolean pauseRequested;
    private static InputStream dataStream;
    private static int sourceType;
    private static int sourceOffset;
    private static short version;
    private static short segmentCount;
    private static int currentSegment;
    private static RecordStore store;
    static int depthIndex;
    public static Graphics graphics2 = null;
    private static boolean readyFlag;
    private static byte[] mapBytes;
    public static int[] valueList;
    public static int gold;
    public static final boolean[] optionFlags;
    private static int[] indexTable;
    private static boolean gate;
    private static int[][] activeEffects;
    private static long[] effectDurations;
    private static boolean flagPending;
    private static int[] activeEntries;
    private static boolean tutorialActive;
    public static boolean isActive;
    private static int hitCount;
    private static int missCount;
    private static int hitCountB;
    private static int flashCount;
    private static short[][][] frameGrid;
    private static short[][] animStates;
    private static short[][] activeMenuRows;
    private static Animator[] actorArray;
    private static int frameSeed;
    private static byte soundMode;
    private static int[][] entryTable;
    private static final int SLOT_COUNT;
    private static int[] itemIds2;
    static int[][] emitterData;
    private static int[] tallyValues;
    private static String[] tallyTexts;
    private static int menuPhase;
    private static int currentTarget;
    private static int currentState2;
    private static int[] queueValues;
    private static int[] queueTargets;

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

    public static void setPaletteValue(int unused, int value) {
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
        cinematicIds = new short[cinematicCount = data[0] & 0xff];
        cinematicTable = new byte[cinematicCount];
        new StringBuffer().append("_nCinematicsCount=").append(cinematicCount);
        int pos = 1;
        int cinematic = 0;
        while (cinematic < cinematicCount) {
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
        for (int cin = 0; cin < cinematicCount; cin++) {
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
                } else if (!cursorLayer.isDone()) {
                    cursorLayer.update(frameDelta);
                    if (!cursorLayer.isDone()) {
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
            if (hudSpriteC.isDone()) {
                cursorLayer.setAnimation(cursorLayer.getAnimation(), 1, true);
                ready = 1;
            } else {
                hudSpriteC.update(frameDelta);
                if (!hudSpriteC.isDone()) {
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
            if (itemIds2[slot] == id) {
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

    private static void setSoundFlag(boolean enabled) {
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
    public static int getColorIndex(int from, int to, int unusedA, int unusedB) {
        return getEntryValue(from, to, 1, 4, 1);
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
                cameraFocus.setAction(22, -1);
                break;
            default:
                break;
        }
        gameState = state;
    }

    static void setObjectState(int index, int value) {
        // Indexes out of range are ignored.
        if (index >= 0 && index < emitterData.length) {
            emitterData[index][13] = value;
        }
    }

    private static void setMenuTitle(String title) {
        hasOption = 0;
        cursorX = -1;
        currentSubtitle = title;
        gate = true;
        // Queued transition 2 makes the running fade, once finished, start a fresh fade down.
        queuedTransition = 2;
        hudSpriteC.setAnimation(134, 1, true);
        cursorLayer.setAnimation(cursorLayer.getAnimation(), 1, true);
    }

    private static void setOptionFlag(boolean enabled) {
        saveBuffer[2] = (byte) (enabled ? 1 : 0);
    }

    /**
     * Tiles are 32 pixels square. Division truncates toward zero, so pixels -31 to -1 fall in tile
     * 0 rather than outside the map.
     */
    public static boolean isTileSet(int x, int y, int tile) {
        return hasTile(x / 32, y / 32, tile);
    }

    public static void setColorMask(int unused, int mask) {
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
        fillRect2(graphics2, x, y, width, height);
    }

    private static void openStore(String name) {
        store = RecordStore.open(name, true);
    }

    private static void updateSound(boolean muted) {
        // Plays only in sound mode 1, on the first run and when not muted; flagPending then
        // becomes true.
        if (soundMode == 1 && isFirstRun() && !muted) {
            flagPending = !muted;
            Animator.play(1, 26, 1, 100, 1);
        }
    }

    /**
     * Tile 8 blocks. Anything outside the map counts as tile 8 and so is never free.
     */
    public static boolean isFree(int x, int y) {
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
        fillRect3(graphics2, x, y, width, height);
    }

    // Counts the tally towards the target score; returns true once it is reached.
    private static boolean updateTally(boolean instant) {
        int target = targetScore;
        if (tallyValues[6] < target) {
            if (instant) {
                tallyValues[6] = target;
                tallyValues[5] = 0;
            } else {
                tallyValues[6] += 10;
                tallyValues[5] -= 10;
            }
        }
        boolean done;
        if (tallyValues[6] < target) {
            // Both texts are refreshed on every call, with saveBuffer[0] passed to formatNumber.
            tallyTexts[6] = formatNumber(tallyValues[6], saveBuffer[0]);
            tallyTexts[5] = formatNumber(tallyValues[5], saveBuffer[0]);
            done = false;
        } else {
            if (tallyValues[6] > target) {
                tallyValues[6] = target;
            }
            if (tallyValues[5] < 0) {
                tallyValues[5] = 0;
            }
            tallyTexts[6] = formatNumber(tallyValues[6], saveBuffer[0]);
            tallyTexts[5] = formatNumber(tallyValues[5], saveBuffer[0]);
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
            record = store.getRecordCount() > 0 ? store.getRecord(1) : null;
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
}
