package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class Game extends TouchTarget implements Updatable, LayoutConstants, Runnable {
    public static int bestScore;
    public static int battleMode;
    public static int currentLevel;
    public static int unitCount;
    public static int cinematicId;
    public static int backgroundIndex;
    public static int gameMode;
    public static Actor heroActor;
    private static Actor focusActor;
    public static int bonusCount;
    public static int horizontalCenter;
    public static Sprite[] sprites;
    static int frameDelta;
    static int counterValue;
    private static byte[][] resourceChunks;
    private static String cinematicFile;
    private static Hashtable primaryMap;
    private static byte[] skipBuffer;
    private static byte[] inputData;
    private static byte[] outputData;
    private static byte[] saveBuffer;
    private static short[] segmentOffsets;
    private static short[] probabilities;
    private static byte[] slotStates;
    private static int coins;
    private static Hashtable secondaryMap;
    private static int slotCount;
    private static int scrollOffset;
    private static int scrollMax;
    private static InputStream dataStream;
    private static int sourceType;
    private static int bytesConsumed;
    private static int[] segmentSizes;
    private static short segmentCount;
    private static int currentSegment;
    private static boolean extendedMode;
    private static int inputLength;
    private static long rangeHigh;
    private static long codeValue;
    private static int inputPos;
    private static int screenHeight = 480;
    private static int objectBytesRead = 0;
    private static byte musicTrack;
    public static int activeZoneId;
    private static boolean needReloadPack;
    public static boolean isBossActive;
    public static int[] cooldowns;
    public static Actor dragTarget;
    public static int animState;
    private static int[] secondaryData;
    static int gameState;
    static int posX;
    public static int viewWidth;
    public static int tickCount;
    public static int selectedIndex;
    public static boolean animating;
    static int cameraX;
    private static int[] versionMagic;
    private static boolean needsReset;
    public static boolean isActive;
    public static boolean cameraSnapped;
    private static boolean hasPendingDialog;
    private static int flashFade;
    private static int[] fadeBuffer;
    private static int phaseTimer;
    private static int idleTimer;
    static int comboCounter;
    static int waveCounter;
    private static int screenWidth;
    private static int spawnInterval;
    private static int flashCount;
    private static int hitCount;
    private static int missCount;
    private static int hitCountB;
    private static boolean hasSelection;
    static int fillStart;
    private static int lastPressed;
    private static int moveLimitY;
    static int fillEnd;
    private static int moveX;
    private static int moveDuration;
    private static int countdown;
    private static int moveY;
    private static boolean moveActive;
    private static boolean inBoss;
    private static int stepSize;
    private static int animationFrame;
    private static final int[] colorTable2;
    static int frameCounter;
    private static boolean[] achievementDefaults;
    private static boolean[] achievementDone;
    private static boolean[] flagsBackup24;
    public static boolean[] flags24;
    private static int currentTarget;
    private static int animStep;
    private static final int centerX;
    private static boolean[] bonusFlags;
    public static byte[] extraData;

    private static void setupLayout(int target) {
        currentTarget = target;
        setMenuMode(1);
        String items = loadString(currentTarget);
        slotCount = sprites[2].wrapText(items, 625, screenHeight)[0];
        // This uses animStep left from the previous call, since animStep is only recomputed on the
        // next line.
        scrollOffset = -animStep * (sprites[2].getLineHeight() + sprites[2].getLineSpacing());
        animStep = computeLayerSlot(sprites[2], 62);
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
        coins = 0;
        Actor.resetSlots();
        resetCounters();
        for (int i = 0; i < 24; i++) {
            flagsBackup24[i] = false;
            flags24[i] = false;
        }
        for (int i = 0; i < extraData.length; i++) {
            extraData[i] = 0;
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
            writeInt(coins, saveBuffer, 8);
            writeInt(bestScore, saveBuffer, 12);
            saveBuffer[16] = (byte) battleMode;
            for (int i1 = 17; i1 < 29; i1++) {
                saveBuffer[i1] = (byte) (achievementDefaults[i1 - 17] ? 1 : 0);
            }
            for (int i1 = 29; i1 < 53; i1++) {
                saveBuffer[i1] = (byte) (flagsBackup24[i1 - 29] ? 1 : 0);
            }
            // extraData must hold at least 11 bytes.
            for (int i1 = 53; i1 < 64; i1++) {
                saveBuffer[i1] = extraData[i1 - 53];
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
        saveBuffer = readResource("Immortals_deluxe");
        // A missing record or one of the wrong size is replaced by defaults and written back at
        // once. needsReset records that this happened.
        if (saveBuffer == null || saveBuffer.length != 75) {
            needsReset = true;
            resetSaveData();
            saveState();
        } else {
            musicTrack = saveBuffer[4];
            coins = readIntBigEndian(saveBuffer, 8);
            bestScore = readIntBigEndian(saveBuffer, 12);
            battleMode = saveBuffer[16];
            for (int i = 17; i < 29; i++) {
                // Flags are true only for a stored 1, but bonus flags are true for any non-zero
                // byte.
                achievementDefaults[i - 17] = (saveBuffer[i] == 1);
            }
            for (int i = 29; i < 53; i++) {
                flagsBackup24[i - 29] = (saveBuffer[i] == 1);
            }
            for (int i = 53; i < 64; i++) {
                extraData[i - 53] = saveBuffer[i];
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
            readBytes(result, 0, result.length);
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
        ensureLoaded(6);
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
                readBytes(skipBuffer, 0, 256);
                n -= 256;
            }
            if (n > 0) {
                readBytes(skipBuffer, 0, n);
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

    static String getString(int i) {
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
                    ensureLoaded(9);
                }
                break;
            }
            case 2: {
                if (lastPressed > -240) {
                    lastPressed -= 4;
                }
                int oldX = ((focusActor.posX + 128) >> 8) - Camera.getOffsetX(1);
                int oldY = ((focusActor.posY + 128) >> 8) - Camera.getOffsetY(1);
                // When the focus actor leaves the screen area, focus moves to the first visible
                // type 20 actor of sprite 13 with sub-kind 3..6.
                if (oldX < -80 || oldX > 800 || oldY < 0 || oldY > 620) {
                    for (Actor a = Actor.player; a != null; a = a.nextUnit) {
                        if (a.type == 20 && a.spriteIndex == 13 &&
                                a.actorSubKind >= 3 && a.actorSubKind <= 6) {
                            int x = ((a.posX + 128) >> 8) - Camera.getOffsetX(1);
                            int y = ((a.posY + 128) >> 8) - Camera.getOffsetY(1);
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
                            a.setState4(9);
                            setCamera(3, 10);
                            a.health -= 20;
                            if (a.health <= 0) {
                                a.setState4(2);
                            }
                        }
                        if (a.type == 45 && a.active && a.screenX > -35 && a.screenX < 835 &&
                                (a.posY < focusActor.posY || a.screenX < focusActor.screenX + 15 ||
                                        a.screenX > focusActor.screenX + bw - 15 ||
                                        focusActor.actorSubKind < 2 || focusActor.actorSubKind >= 6) &&
                                moveLimitY > a.screenY) {
                            if (a.state == 38) {
                                resetState();
                                if (heroActor.state == 34) {
                                    heroActor.setState4(0);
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

}
