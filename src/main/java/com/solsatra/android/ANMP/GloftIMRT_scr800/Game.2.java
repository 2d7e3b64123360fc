package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Shared game state kept in static fields, so there is one instance of each: layer item loading,
 * menu button animation, number formatting and object slot bookkeeping.
 */
public final class Game extends Paintable implements LayoutConstants, Updatable, Runnable {
    public static boolean isMenuOpen;
    public static Actor gameState2;
    private static Actor focusActor;
    public static int currentLayer;
    public static boolean menuOpen;
    public static boolean cameraLocked2;
    public static Sprite[] sprites;
    static int frameDelta;
    private static int selectedIndex;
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
    private static int levelIndex;
    private static boolean firstFrame2;
    private static int fillColor;
    private static int[] fillBuffer;
    static int depthIndex;
    private static int[][] tileTable;
    public static int friction;
    public static boolean isBossActive;
    private static int[] activeEntries;
    public static int gameModeId;
    private static boolean hasSelection;
    private static int lastPressed;
    private static int animationFrame;
    /**
     * Working copy of each layer's items, rebuilt from menuLayoutsAlt by decodeLayer.
     */
    private static short[][][] frameGrid;
    /**
     * Parsed item rows per layer, filled once by loadLayer and used as the source for frameGrid.
     */
    private static short[][][] menuLayoutsAlt;
    private static Animator[][] layerSprites;
    private static short[][] animStates;
    /**
     * Indexed in three banks of entryCount slots each: plain at [0, n), selected at [n, 2n), and
     * flagged at [2n, 3n) when the entry's high bit is set.
     */
    private static Animator[] actorArray2;
    private static int activeButton;
    private static boolean isAnimating;
    private static int lastLayer;
    private static final int[] keyGroupB;
    private static final int[] keyGroupC;
    private static final int[] keyGroupD;
    private static final int[] keyGroupE;
    private static final int[] colorTable;
    private static final int SLOT_COUNT;
    private static int[] slotCooldown;
    private static int[] counters;
    private static boolean[] ready;
    private static boolean[] achievementDone;
    static int currentState;
    public static short lastAction;

    public static void setFillColor(final int fillColor) {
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
                            l = readEmitterTemplate(data, j, Game.menuLayoutsAlt[layerIndex][k]);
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
    public static boolean isStateActive(final int key) {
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
                if (Game.actorArray2[i] != null) {
                    // When animating, all entries are used directly without the bank offsets. Only
                    // the old and new selections are rebuilt.
                    if (index != selectedIndex && (i == index || i == selectedIndex)) {
                        createSprite(i, Game.animStates[i]);
                    }
                    Game.actorArray2[i].update(Game.frameDelta);
                    if (Game.activeButton == i && Game.actorArray2[i].isAnimationDone()) {
                        Game.activeButton = -1;
                        Game.actorArray2[i].setAnimation(Game.animStates[i][7], -1);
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
            for (int j = 0; j < min(entryCount2, itemCount); ++j) {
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
                if (Game.actorArray2[slot] == null) {
                    new StringBuffer().append("Trying to update menu button animation, but it is null (index ").append(entry).append(")");
                }
                else {
                    // On a selection change, only the previously and newly selected entries
                    // rebuild their sprite.
                    if (index != selectedIndex2 && (entry == index || entry == selectedIndex2)) {
                        createSprite(slot, Game.animStates[slot]);
                    }
                    Game.actorArray2[slot].update(Game.frameDelta);
                    // A pressed button returns to its looping animation (field 7) once its
                    // one-shot animation ends, or immediately on firstFrame2.
                    if (Game.activeButton == entry && (Game.actorArray2[slot].isAnimationDone() || Game.firstFrame2)) {
                        Game.activeButton = -1;
                        Game.actorArray2[slot].setAnimation(Game.animStates[slot][7], -1);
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
    private static int decodeDistance(final int base, final int posState) {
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

    public static boolean isFlagSet(final int index) {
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
                Animator.clearCache(slot);
                if (slot == 0) {
                    Game.lastLayer = -1;
                }
            }
            else {
                for (int i = 0; i < SLOT_COUNT; ++i) {
                    Animator.clearCache(i + 1);
                }
            }
        }
        catch (Exception ex) {}
    }

    private static boolean isFlagBitSet() {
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
                Animator.unloadCache(slot);
            }
            else {
                for (int i = 0; i < SLOT_COUNT; ++i) {
                    Animator.unloadCache(i + 1);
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
        for (int idx = 0; idx < Game.colorTable.length; ++idx) {
            if (keyCode == Game.colorTable[idx]) {
                queueDraw(1, 29, false);
                return;
            }
        }
        if (keyCode == 79) {
            setUnitVisible(1, 29, false, 10);
        }
        else if (keyCode == 47) {
            setUnitVisible(1, 7, false, 6);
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
            if ((actor.type != 45 || actor.attributes[50] != 1) && (actor.type != 49 || !actor.locked)) {
                actor.setAction(23, -1);
                // While the menu is open, the actor's action is reset but its type-specific state
                // is left unchanged.
                if (!Game.isMenuOpen) {
                    switch (actor.type) {
                        case 44: {
                            // Only the actor stored in gameState2 with a behavior is restored.
                            // While a boss is active it gets state 42 instead of 0.
                            if (actor != null && actor == Game.gameState2 && actor.behavior != null) {
                                if (!Game.isBossActive) {
                                    // (posX + 128) >> 8 rounds an 8.8 position to the nearest
                                    // tile. For example, posX 640 (2.5) gives 768 >> 8 = 3.
                                    actor.onBlockedTile = isTileBlocked(actor.posX + 128 >> 8, actor.posY + 128 >> 8);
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
                                actor.onBlockedTile = isTileBlocked(actor.posX + 128 >> 8, actor.posY + 128 >> 8);
                                if (actor.behavior != null) {
                                    actor.restartBehavior(0);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 45: {
                            if (actor != null) {
                                actor.onBlockedTile = isTileBlocked(actor.posX + 128 >> 8, actor.posY + 128 >> 8);
                                if (actor.behavior != null) {
                                    actor.resetBehavior(0);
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

    public static void saveViewport() {
        // The clamped values are written back to Actor as well, so both copies stay at least 0 and
        // 1 respectively.
        if (Actor.chooseMove < 0) {
            Actor.chooseMove = 0;
        }
        if (Actor.bonusTimer < 1) {
            Actor.bonusTimer = 1;
        }
        Game.minimapScale = Actor.chooseMove;
        Game.levelIndex = Actor.bonusTimer;
    }
}
