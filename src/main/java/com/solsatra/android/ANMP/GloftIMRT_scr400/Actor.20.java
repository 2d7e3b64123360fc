/*
 * Builds one level entity from a flat integer record. parseRecord reads the type, id and position,
 * then switches on the type to copy type-specific fields into stats, bounds, timers and flags.
 * Positions and extents are kept in 8-bit fixed point by shifting whole units left by 8. Some
 * types also write shared state: GameWorld fields for the title entity, GameWorld.player for type
 * 44, and this class's static tables for type 28. After the switch, any known record with a frame
 * index marks that index in the static load and dirty tables, so those tables must be allocated
 * before records are parsed.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Renderable {
    /**
     * Used by type 44 as a 1-based index into levelHealth, so it must be at least 1 when such a
     * record is parsed.
     */
    public static int bonusPoints;
    /**
     * Reset to 0 whenever a type-44 record that is not removed is parsed.
     */
    static int currentHp;
    /**
     * Set to 100000 whenever a type-44 record that is not removed is parsed.
     */
    static int levelTimer;
    /**
     * Per-frame-index flag set to true at the end of parseRecord for indices below 35, and for
     * slot 28 by types 47 and 48; indexed directly, so it must be allocated first.
     */
    private static boolean[] isLoaded = null;
    /**
     * Per-frame-index bit mask; parseRecord ORs in the bit numbered by animFrame, for example
     * animFrame 1 sets bit value 2.
     */
    private static int[] imageSizes = null;
    /**
     * Marked true for the frame index of types 43, 44 and 48 and of minion-state types.
     */
    static boolean[] dirtyFlags = null;
    /**
     * For the same entities as dirtyFlags, accumulates one bit per animFrame value used with that
     * frame index.
     */
    private static int[] layerMasksA = null;
    /**
     * For the same entities as dirtyFlags, accumulates one bit per phase value (0 to 9) used with
     * that frame index.
     */
    private static int[] layerMasksB = null;
    private static int[] levelHealth;
    /**
     * Copied into health by type-43 records.
     */
    private static int defaultDuration;
    /**
     * Replaced with a fresh 3x3 table each time a type-28 record is parsed, so all Actors share
     * the latest one.
     */
    private static int[][] frameTable;
    /**
     * Replaced with a fresh three-slot array each time a type-28 record is parsed, dropping
     * earlier entries.
     */
    private static MediaMixer[] guardSprites;
    int entityId;
    /**
     * Per-type parameter block; its length and the meaning of each slot depend entirely on type,
     * so code reading it must switch on type the same way.
     */
    int[] stats;
    /**
     * Fixed-point rectangle as minX, minY, maxX, maxY for types 9, 10, 40 and 42, and for type 7
     * unless stats[0] is 10 or 11.
     */
    int[] bounds;
    int type;
    /**
     * Fixed-point position: whole units times 256.
     */
    int posX;
    int posY;
    /**
     * Raw, unshifted record coordinate; only type -12 sets screenX and screenY.
     */
    int screenX;
    int screenY;
    /**
     * Type 7 ORs bits into this field; types 43, 45, 46 and 51 overwrite it from the record.
     */
    int flags;
    int health;
    int maxHealth;
    /**
     * Most types take the record value plus 10. Fixed values are -1 for type -2, 11 for types -9
     * and -6, 20 for -11 and 100 for type 7. Type 45 keeps a record value of -999 unchanged.
     */
    private int depth;
    /**
     * For type 8, the axis-aligned box enclosing the four points in bboxB, as minX, minY, maxX,
     * maxY.
     */
    private int[] bboxA;
    /**
     * Type 8 stores four fixed-point points here with x and y interleaved. Type 7 with stats[0] of
     * 10 or 11 stores a 16-unit-aligned box in raw units.
     */
    private int[] bboxB;
    /**
     * Set for type 21 only when stats[1] is 1, to MathUtil.randomRange(1800, 4500).
     */
    private int carriedCount;
    /**
     * Loaded straight from the record for types 46, 47, 49, 50 and 51.
     */
    private int actionTimer;
    /**
     * Set to stats[0] for type 24, to 3000 for type 42, and to the final stats[3] for type 46.
     */
    private int attackTimer2;
    /**
     * Holds a copy of stats[5] for type 27.
     */
    private int finalX;
    /**
     * True only for type 23 when frameIndex is 17 and stats[0] is 0.
     */
    private boolean hasSpecial = false;
    /**
     * Reset to -1 on every parse; type 45 sets it from the record, turning any value above 10 into
     * 1.
     */
    private int groupCount = -1;
    /**
     * Set when the record's corresponding field is 0; parseRecord never clears it.
     */
    boolean dead = false;
    /**
     * Set when the record's corresponding field is 0, and always set for type 41; parseRecord only
     * clears it for type 45.
     */
    boolean isRemoved = false;
    /**
     * -1 means no frame index, so the registration step after the switch is skipped.
     */
    int frameIndex = -1;
    int frameIndex2 = 0;
    private int animId = 0;
    /**
     * Record value modulo 10 for several types, so it always falls in 0..9 for non-negative input
     * and selects a bit in layerMasksB.
     */
    private int phase = 0;
    /**
     * 0 normally; 1 for certain level and frame combinations of types 20 and 21. Used as a bit
     * number in imageSizes and layerMasksA.
     */
    private int animFrame = 0;
    private int animFrame3 = 0;
    /**
     * For type 42, one array per non-empty row, each holding x, y and a -1 slot for every point in
     * that row.
     */
    private int[][][] attackData = null;

    /**
     * Expects data[0] to be the type, data[1] the id, data[2] and data[3] the position in whole
     * units, and type-specific values from data[4]. Only frameIndex, animFrame, phase and
     * groupCount are reset, so reusing an Actor keeps values such as flags, dead and bounds from
     * the previous record.
     */
    final void parseRecord(int[] data) {
        // Positions are kept in 8-bit fixed point.
        this.type = data[0];
        // For example, data[2] = 3 gives posX = 768.
        this.posX = data[2] << 8;
        this.posY = data[3] << 8;
        this.frameIndex = -1;
        this.animFrame = 0;
        this.phase = 0;
        this.groupCount = -1;
        this.entityId = data[1];

        switch (this.type) {
            // Also keeps the raw coordinates in screenX and screenY, unlike other types.
            case -12:
                this.stats = new int[3];
                this.stats[0] = data[5];
                this.stats[1] = data[6];
                this.stats[2] = data[7];
                this.screenX = data[2];
                this.screenY = data[3];
                break;

            case -11:
                this.depth = 20;
                // 61440 is 240 in 8-bit fixed point; this replaces the record's y position.
                this.posY = 61440;
                GameWorld.currentTitle = GameWorld.getText(66);
                // Fills the text-66 template with the MIDlet-Version application property and text
                // 31, then pushes the result to sprite 3 and debugTag.
                GameWorld.currentTitle = MathUtil.format(
                    GameWorld.currentTitle,
                    new String[]{MathUtil.midlet.getProperty("MIDlet-Version"), GameWorld.getText(31)}
                );
                GameWorld.sprites[3].setText(GameWorld.currentTitle);
                // Derived from sprite 2's sequence length plus 4, for example 6 gives 10.
                GameWorld.curPower = GameWorld.sprites[2].getSequenceLength() + 4;
                GameWorld.debugTag = GameWorld.currentTitle;
                GameWorld.maxScore = 9999;
                GameWorld.isWaiting = true;
                break;

            case -9:
                this.depth = 11;
                // All ten slots start at 0, so the explicit store below does not change anything.
                this.stats = new int[10];
                this.stats[0] = 0;
                break;

            case -6:
                this.depth = 11;
                this.stats = new int[1];
                this.stats[0] = -1;
                break;

            case -2:
                this.depth = -1;
                break;

            case 1:
                // Copies data[5..20] one-to-one into stats[0..15].
                this.stats = new int[16];
                this.stats[0] = data[5];
                this.stats[1] = data[6];
                this.stats[2] = data[7];
                this.stats[3] = data[8];
                this.stats[4] = data[9];
                this.stats[5] = data[10];
                this.stats[6] = data[11];
                this.stats[7] = data[12];
                this.stats[8] = data[13];
                this.stats[9] = data[14];
                this.stats[10] = data[15];
                this.stats[11] = data[16];
                this.stats[12] = data[17];
                this.stats[13] = data[18];
                this.stats[14] = data[19];
                this.stats[15] = data[20];
                break;

            case 2:
                // Copies data[5..18] one-to-one into stats[0..13].
                this.stats = new int[14];
                this.stats[0] = data[5];
                this.stats[1] = data[6];
                this.stats[2] = data[7];
                this.stats[3] = data[8];
                this.stats[4] = data[9];
                this.stats[5] = data[10];
                this.stats[6] = data[11];
                this.stats[7] = data[12];
                this.stats[8] = data[13];
                this.stats[9] = data[14];
                this.stats[10] = data[15];
                this.stats[11] = data[16];
                this.stats[12] = data[17];
                this.stats[13] = data[18];
                break;

            case 7:
                // data[4] gives how many parameters follow; stats has 15 slots, so a count above
                // 15 overflows the array.
                int paramCount = data[4];
                this.stats = new int[15];
                if (paramCount > 0) {
                    for (int i = 0; i < paramCount; i++) {
                        this.stats[i] = data[i + 5];
                    }
                }
                this.depth = 100;
                // ORs rather than assigns, so bits from an earlier parse of the same Actor remain;
                // stats[3] lands at bit 12 and up.
                this.flags |= this.stats[3] << 12;
                // An existing bounds array is reused, not reallocated.
                if (this.bounds == null) {
                    this.bounds = new int[4];
                }
                if (this.stats[0] == 10 || this.stats[0] == 11) {
                    this.bboxB = new int[4];
                    this.bboxB[0] = data[2];
                    this.bboxB[1] = data[3];
                    this.bboxB[2] = data[2] + this.stats[1];
                    this.bboxB[3] = data[3] + this.stats[2];
                    // The division happens before the shift, so values snap to multiples of 16.
                    // For example, x = 37 with width 20 gives min 2*16 = 32 and max (57/16 + 1)*16
                    // = 64.
                    this.bboxB[0] = this.bboxB[0] / 16 << 4;
                    this.bboxB[1] = this.bboxB[1] / 16 << 4;
                    this.bboxB[2] = this.bboxB[2] / 16 + 1 << 4;
                    this.bboxB[3] = this.bboxB[3] / 16 + 1 << 4;
                } else {
                    this.bounds[0] = data[2] << 8;
                    this.bounds[1] = data[3] << 8;
                    // The shift applies to the sum, so this is (x + width) in fixed point.
                    this.bounds[2] = data[2] + this.stats[1] << 8;
                    this.bounds[3] = data[3] + this.stats[2] << 8;
                }
                // Overwrites whatever stats[13] received from the record.
                this.stats[13] = -20;
                break;

            case 8:
                this.bboxB = new int[8];
                for (int j = 0; j < 4; j++) {
                    // Each point is a record offset shifted to fixed point and added to posX or
                    // posY. For example, posX 1280 and offset 2 give 1792.
                    this.bboxB[j << 1] = (data[(j << 1) + 5] << 8) + this.posX;
                    this.bboxB[(j << 1) + 1] = (data[(j << 1) + 5 + 1] << 8) + this.posY;
                }
                int[] pts = this.bboxB;
                // Takes the minimum and maximum of the four x values (even slots) and the four y
                // values (odd slots).
                this.bboxA = new int[]{
                    GameWorld.minOf(GameWorld.minOf(pts[0], pts[2]), GameWorld.minOf(pts[4], pts[6])),
                    GameWorld.minOf(GameWorld.minOf(pts[1], pts[3]), GameWorld.minOf(pts[5], pts[7])),
                    GameWorld.maxOf(GameWorld.maxOf(pts[0], pts[2]), GameWorld.maxOf(pts[4], pts[6])),
                    GameWorld.maxOf(GameWorld.maxOf(pts[1], pts[3]), GameWorld.maxOf(pts[5], pts[7]))
                };
                break;

            case 9:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                // data[9] is optional here and is read only when the record is long enough.
                if (data.length > 9 && data[9] == 0) {
                    this.isRemoved = true;
                }
                break;

            case 10:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                this.stats = new int[4];
                // All four slots are stored in fixed point; note that stats[2] comes from data[9],
                // ahead of data[7] and data[8].
                this.stats[2] = data[9] << 8;
                this.stats[0] = data[7] << 8;
                this.stats[1] = data[8] << 8;
                this.stats[3] = data[10] << 8;
                break;

            case 20:
                this.frameIndex = data[5];
                // Only these level and frame pairs use animFrame 1, so they register bit value 2
                // instead of 1 in imageSizes.
                if ((GameWorld.currentLevel == 4 && this.frameIndex == 3) ||
                    (GameWorld.currentLevel == 7 && (this.frameIndex == 8 || this.frameIndex == 20))) {
                    this.animFrame = 1;
                }
                this.frameIndex2 = data[6];
                this.depth = data[8] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.stats = new int[1];
                this.stats[0] = data[9];
                break;

            case 21:
                this.frameIndex = data[5];
                if ((GameWorld.currentLevel == 4 && this.frameIndex == 3) ||
                    (GameWorld.currentLevel == 7 && (this.frameIndex == 8 || this.frameIndex == 20))) {
                    this.animFrame = 1;
                }
                this.depth = data[8] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.animId = data[6];
                this.stats = new int[3];
                this.stats[0] = data[9];
                this.stats[1] = data[10];
                this.stats[2] = 0;
                if (this.stats[1] == 1) {
                    // Only rolled when stats[1] is 1; otherwise the previous carriedCount is kept.
                    this.carriedCount = MathUtil.randomRange(1800, 4500);
                }
                break;

            case 23:
                this.hasSpecial = false;
                this.frameIndex = data[5];
                this.depth = data[8] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.animId = data[6];
                this.stats = new int[16];
                // health and maxHealth both start at data[10].
                int i = this.health = data[10];
                this.maxHealth = i;
                // stats[0] repeats data[6], which is also animId. stats[1..12] take data[11..22],
                // stats[13] stays 0, and stats[14..15] take data[23..24].
                this.stats[0] = data[6];
                this.stats[1] = data[11];
                this.stats[2] = data[12];
                this.stats[3] = data[13];
                this.stats[4] = data[14];
                this.stats[5] = data[15];
                this.stats[6] = data[16];
                this.stats[7] = data[17];
                this.stats[8] = data[18];
                this.stats[9] = data[19];
                this.stats[10] = data[20];
                this.stats[11] = data[21];
                this.stats[12] = data[22];
                this.stats[14] = data[23];
                this.stats[15] = data[24];
                // Negative values in slots 6 to 9 are replaced with offsets from stats[0]. For
                // example, stats[0] = 10 and stats[7] = -1 give stats[7] = 15.
                if (this.stats[6] < 0) {
                    this.stats[6] = this.stats[0] + 1;
                }
                if (this.stats[7] < 0) {
                    this.stats[7] = this.stats[0] + 5;
                }
                if (this.stats[8] < 0) {
                    this.stats[8] = this.stats[0] + 4;
                }
                if (this.stats[9] < 0) {
                    this.stats[9] = this.stats[0] + 3;
                }
                if (data[9] == 0) {
                    this.isRemoved = true;
                }
                if (this.frameIndex == 17 && this.stats[0] == 0) {
                    this.hasSpecial = true;
                }
                break;

            case 24:
                // The frame index is fixed rather than read from the record, and data[5] feeds
                // animId instead.
                this.frameIndex = 18;
                this.animId = data[5];
                if (data[6] == 0) {
                    this.dead = true;
                }
                this.depth = data[7] + 10;
                if (data[8] == 0) {
                    this.isRemoved = true;
                }
                this.stats = new int[4];
                this.stats[0] = data[9];
                this.stats[1] = data[10];
                this.stats[2] = data[11];
                this.stats[3] = data[12];
                // Seeds attackTimer2 from the first parameter.
                this.attackTimer2 = this.stats[0];
                break;

            case 25:
                this.frameIndex = data[5];
                this.depth = data[8] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.animId = data[6];
                this.stats = new int[14];
                // Health comes from data[11]. stats[1] and stats[2] take data[9] and data[10].
                this.health = data[11];
                this.maxHealth = this.health;
                this.stats[0] = data[6];
                this.stats[2] = data[10];
                this.stats[1] = data[9];
                this.stats[3] = data[12];
                this.stats[4] = data[13];
                this.stats[5] = data[14];
                this.stats[6] = data[15];
                this.stats[7] = data[16];
                this.stats[8] = data[17];
                this.stats[10] = data[19];
                this.stats[9] = data[18];
                break;

            case 26:
                this.frameIndex = data[5];
                this.depth = data[8] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.animId = data[6];
                this.stats = new int[5];
                // stats[0] holds the raw, unshifted y coordinate.
                this.stats[0] = data[3];
                this.stats[1] = data[9];
                this.stats[2] = data[10];
                this.stats[3] = data[11];
                this.stats[4] = data[12];
                break;

            case 27:
                this.frameIndex = 25;
                this.stats = new int[6];
                this.animId = data[5];
                this.stats[0] = this.animId;
                this.depth = data[6] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                if (data[8] == 0) {
                    this.isRemoved = true;
                }
                this.stats[1] = data[9];
                // stats[2] and stats[3] are a fixed-point start point offset from the position,
                // and stats[4] and stats[5] add a further fixed-point extent. For example, posY
                // 2560 with offsets 1 and 4 gives stats[3] 2816 and stats[5] 3840.
                this.stats[2] = this.posX + (data[10] << 8);
                this.stats[3] = this.posY + (data[11] << 8);
                this.stats[4] = this.stats[2] + (data[12] << 8);
                this.stats[5] = this.stats[3] + (data[13] << 8);
                this.finalX = this.stats[5];
                break;

            case 28:
                this.frameIndex = data[5];
                // Unlike most types, the depth comes from data[9].
                this.depth = data[9] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                if (data[8] == 0) {
                    this.isRemoved = true;
                }
                this.animId = data[6];
                this.stats = new int[3];
                this.stats[0] = data[10];
                this.stats[1] = data[11];
                this.stats[2] = data[12];
                // Static tables, so parsing a type-28 record resets them for every Actor.
                frameTable = new int[3][3];
                guardSprites = new MediaMixer[3];
                break;

            case 29:
                // Frame index 26 is fixed; the dead and removed flags come from data[8] and
                // data[9].
                this.frameIndex = 26;
                if (data[8] == 0) {
                    this.dead = true;
                }
                if (data[9] == 0) {
                    this.isRemoved = true;
                }
                this.depth = data[10] + 10;
                this.stats = new int[3];
                this.stats[0] = data[5];
                this.stats[1] = data[6];
                this.animId = this.stats[1];
                this.stats[2] = data[7];
                break;

            case 40:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                this.stats = new int[8];
                this.stats[0] = data[7];
                this.stats[1] = data[8];
                this.stats[2] = data[9] << 8;
                this.stats[3] = data[10] << 8;
                this.stats[4] = data[11];
                this.stats[5] = data[12];
                this.stats[6] = data[13];
                // data[14] is optional; -1 is stored when the record is shorter.
                if (data.length > 14) {
                    this.stats[7] = data[14];
                } else {
                    this.stats[7] = -1;
                }
                break;

            case 41:
                // Always starts removed, whatever the record says.
                this.isRemoved = true;
                this.stats = new int[22];
                this.stats[0] = data[5];
                this.stats[1] = data[6];
                this.stats[2] = data[7];
                this.stats[3] = data[8];
                this.stats[16] = data[19];
                this.stats[4] = data[9];
                this.stats[17] = data[20];
                this.stats[5] = data[10];
                this.stats[18] = data[21];
                this.stats[6] = data[11];
                this.stats[7] = data[12];
                this.stats[8] = data[13];
                // Guards against a zero or negative divisor. For example, data[14] = 300 and
                // stats[8] = 4 give 75; if stats[8] is 0 the result is 0.
                this.stats[9] = this.stats[8] <= 0 ? 0 : data[14] / this.stats[8];
                this.stats[10] = data[15];
                this.stats[12] = data[17];
                this.stats[11] = data[16];
                // stats[13] and stats[14] start as copies of stats[2] and stats[8].
                this.stats[13] = this.stats[2];
                this.stats[15] = data[18];
                // data[22] is used only when the record has at least 23 entries; otherwise 0.
                this.stats[19] = data.length - 1 >= 22 ? data[22] : 0;
                this.stats[20] = data.length - 1 >= 23 ? data[23] : 0;
                this.stats[21] = 0;
                // Orders the pair so that stats[11] >= stats[12]. For example, 3 and 7 become 7
                // and 3.
                if (this.stats[12] > this.stats[11]) {
                    int temp = this.stats[11];
                    this.stats[11] = this.stats[12];
                    this.stats[12] = temp;
                }
                this.stats[14] = this.stats[8];
                // Starts the entity in state code 1 after all stats are in place.
                this.setStateCode(1);
                this.animFrame3 = 0;
                break;

            case 42:
                this.bounds = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (data[5] << 8);
                this.bounds[3] = this.posY + (data[6] << 8);
                this.stats = new int[11];
                this.stats[0] = data[7];
                this.stats[1] = data[8];
                this.stats[2] = data[9];
                this.stats[3] = data[10];
                this.stats[4] = data[11];
                this.stats[5] = data[12];
                this.stats[6] = data[13];
                this.stats[7] = data[17];
                // stats[8] starts as a copy of stats[2], and stats[9] is a random value from
                // MathUtil.randomRange(1, stats[4] + 1).
                this.stats[8] = this.stats[2];
                this.stats[9] = MathUtil.randomRange(1, this.stats[4] + 1);
                this.stats[10] = -1;
                this.attackTimer2 = 3000;
                // Counts how many of data[14..16] are positive; each positive entry becomes one
                // row of points.
                int subCount = 0;
                for (int j = 14; j <= 16; j++) {
                    if (data[j] > 0) {
                        subCount++;
                    }
                }
                if (subCount > 0) {
                    this.attackData = new int[subCount][][];
                    // Spreads rows evenly over the fixed-point height. For example, height 10
                    // (2560) with 3 rows gives a spacing of 1280, so rows sit at posY, posY+1280
                    // and posY+2560. With one row the spacing is unused because subIdx stays 0.
                    int vSpacing = subCount > 1 ? (data[6] << 8) / (subCount - 1) : data[6] << 8;
                    int subIdx = 0;
                    for (int j = 14; j <= 16; j++) {
                        if (data[j] > 0) {
                            // Divides the width into count+1 gaps so no point lies on an edge. For
                            // example, width 12 (3072) with 3 points gives 768, placing points at
                            // posX+768, +1536 and +2304.
                            int hSpacing = (data[5] << 8) / (data[j] + 1);
                            this.attackData[subIdx] = new int[data[j]][3];
                            for (int k = 0; k < data[j]; k++) {
                                this.attackData[subIdx][k][0] = this.posX + (k + 1) * hSpacing;
                                this.attackData[subIdx][k][1] = this.posY + vSpacing * subIdx;
                                // The third slot of every point starts at -1.
                                this.attackData[subIdx][k][2] = -1;
                            }
                            subIdx++;
                        }
                    }
                }
                this.setStateCode(1);
                break;

            case 43:
                this.flags = data[17];
                // updateAI runs here with the new flags, before frameIndex, animId and phase are
                // read from the record.
                this.updateAI();
                this.frameIndex = data[5];
                this.animId = data[6];
                this.phase = data[7] % 10;
                if (data[8] == 0) {
                    this.dead = true;
                }
                this.depth = data[9] + 10;
                if (data[10] == 0) {
                    this.isRemoved = true;
                }
                this.stats = new int[9];
                this.stats[0] = data[11];
                this.stats[1] = data[12];
                this.stats[2] = data[13];
                this.stats[3] = data[14];
                this.stats[4] = data[15];
                this.stats[8] = data[16];
                // 5120 is 20 in fixed point. stats[6] and stats[7] record the starting position.
                this.stats[5] = 5120;
                this.stats[6] = this.posX;
                this.stats[7] = this.posY;
                this.health = defaultDuration;
                break;

            case 44:
                this.frameIndex = 0;
                this.depth = data[8] + 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.animId = data[6];
                this.phase = data[5];
                if (data[9] == 0) {
                    this.isRemoved = true;
                } else {
                    // bonusPoints must be between 1 and levelHealth's length; the entity becomes
                    // GameWorld.player and resets the shared timer and currentHp.
                    this.health = levelHealth[bonusPoints - 1];
                    this.maxHealth = this.health;
                    levelTimer = 100000;
                    currentHp = 0;
                    GameWorld.player = this;
                }
                // Uses an empty array rather than null, so code reading stats.length still works.
                this.stats = new int[0];
                break;

            case 45:
                this.flags = data[36];
                this.updateAI();
                this.frameIndex = data[13] + 1;
                // A depth of -999 passes through unchanged; any other value is offset by 10.
                if (data[8] == -999) {
                    this.depth = data[8];
                } else {
                    this.depth = data[8] + 10;
                }
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.animId = data[6];
                this.phase = data[5] % 10;
                this.stats = new int[74];
                this.isRemoved = data[9] == 0;
                this.stats[43] = data[11];
                this.stats[44] = data[12];
                this.stats[36] = -1;
                this.stats[2] = data[10];
                // Values above 10 collapse to 1, not to 10.
                this.groupCount = data[35] > 10 ? 1 : data[35];
                this.stats[48] = data[14];
                // Called once stats[2], stats[43], stats[44] and stats[48] are set, but before
                // slots 49 to 73 are filled.
                this.setAnimation(this.stats[2]);
                this.stats[38] = 100;
                this.stats[49] = data[15];
                this.stats[50] = data[16];
                this.stats[51] = data[17];
                this.stats[52] = data[18];
                this.stats[53] = data[19];
                this.stats[54] = data[20];
                this.stats[55] = data[21];
                this.stats[56] = data[22];
                this.stats[57] = data[23];
                this.stats[58] = data[24];
                this.stats[59] = data[25];
                this.stats[60] = data[26];
                this.stats[61] = data[27];
                this.stats[62] = data[28];
                this.stats[63] = data[29];
                this.stats[64] = data[30];
                this.stats[65] = data[31];
                this.stats[66] = data[32];
                this.stats[67] = data[33];
                this.stats[71] = data[34];
                this.stats[72] = 0;
                this.stats[73] = 0;
                this.stats[69] = -1;
                // Enters state code 0 when stats[51] is 0 or stats[52] differs from stats[53];
                // otherwise no state code is set here.
                if (this.stats[51] == 0 || this.stats[52] != this.stats[53]) {
                    this.setStateCode(0);
                }
                break;

            case 46:
                this.flags = data[19];
                this.frameIndex = 9;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.depth = data[8] + 10;
                this.stats = new int[10];
                if (data[9] == 0) {
                    this.isRemoved = true;
                }
                this.stats[9] = data[18];
                this.stats[0] = data[10];
                this.stats[1] = data[11];
                this.stats[2] = data[12];
                this.stats[3] = data[13];
                // A stats[3] of zero or less becomes 10000, and attackTimer2 copies the value
                // after this default.
                if (this.stats[3] <= 0) {
                    this.stats[3] = 10000;
                }
                // stats[4] and stats[5] keep the spawn position; stats[6] and stats[7] are
                // fixed-point offsets.
                this.stats[4] = this.posX;
                this.stats[5] = this.posY;
                this.stats[6] = data[14] << 8;
                this.stats[7] = data[15] << 8;
                this.stats[8] = data[16];
                this.attackTimer2 = this.stats[3];
                this.actionTimer = data[17];
                break;

            case 47:
                this.frameIndex = 3;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.depth = data[8] + 10;
                if (data[9] == 0) {
                    this.isRemoved = true;
                }
                this.stats = new int[7];
                this.stats[0] = data[10];
                this.stats[1] = data[11];
                this.stats[2] = data[12];
                this.stats[3] = data[13];
                // A record value of 2 is replaced with MathUtil.randomRange(0, 2).
                if (this.stats[3] == 2) {
                    this.stats[3] = MathUtil.randomRange(0, 2);
                }
                this.stats[4] = data[14];
                // A stats[4] of zero or less defaults to 5000.
                if (this.stats[4] <= 0) {
                    this.stats[4] = 5000;
                }
                this.actionTimer = data[15];
                this.stats[5] = this.posX;
                this.stats[6] = this.posY;
                break;

            case 48:
                this.frameIndex = 3;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.depth = data[8] + 10;
                if (data[9] == 0) {
                    this.isRemoved = true;
                }
                // Both slots start at 0.
                this.stats = new int[2];
                break;

            case 49:
                this.frameIndex = 7;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.depth = data[8] + 10;
                if (data[9] == 0) {
                    this.isRemoved = true;
                }
                this.stats = new int[20];
                this.stats[1] = data[12];
                this.stats[2] = data[13];
                this.stats[3] = data[14];
                this.stats[4] = data[15];
                this.stats[0] = data[10];
                this.stats[11] = this.posX;
                this.stats[12] = this.posY;
                this.stats[18] = data[17] << 8;
                this.stats[19] = data[18] << 8;
                this.actionTimer = data[16];
                this.health = data[11];
                this.maxHealth = this.health;
                // A health of zero or less defaults to 1000 for both health and maxHealth.
                if (this.health <= 0) {
                    this.health = 1000;
                    this.maxHealth = 1000;
                }
                break;

            case 50:
                this.frameIndex = 2;
                this.animId = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0) {
                    this.dead = true;
                }
                this.depth = data[8] + 10;
                if (data[9] == 0) {
                    this.isRemoved = true;
                }
                this.stats = new int[12];
                this.stats[1] = data[11];
                this.stats[2] = data[12];
                this.stats[3] = data[13];
                this.stats[4] = data[15];
                this.stats[5] = data[16];
                this.stats[8] = this.posX;
                this.stats[9] = this.posY;
                this.actionTimer = data[14];
                this.health = data[10];
                this.maxHealth = this.health;
                // A health of zero or less defaults to 1000, as in type 49.
                if (this.health <= 0) {
                    this.health = 1000;
                    this.maxHealth = 1000;
                }
                this.stats[6] = 0;
                this.stats[11] = -1;
                break;

            case 51:
                this.flags = data[20];
                this.frameIndex = 4;
                this.animId = data[5];
                if (data[6] == 0) {
                    this.dead = true;
                }
                this.depth = data[7] + 10;
                if (data[8] == 0) {
                    this.isRemoved = true;
                }
                this.stats = new int[14];
                this.stats[1] = data[10];
                this.stats[2] = data[11];
                this.stats[3] = data[12];
                this.stats[4] = data[13];
                this.stats[7] = this.posX;
                this.stats[8] = this.posY;
                this.actionTimer = data[14];
                this.health = data[9];
                this.maxHealth = this.health;
                // stats[9] and stats[10] form a fixed-point x range that starts data[15] units
                // right of the spawn point and spans data[17] units. For example, posX 2560, 2 and
                // 5 give 3072 and 4352.
                this.stats[9] = this.posX + (data[15] << 8);
                this.stats[10] = this.stats[9] + (data[17] << 8);
                this.stats[11] = data[19];
                this.stats[12] = this.posX;
                this.stats[13] = this.posY;
                this.stats[5] = 0;
                break;

            default:
                // Marks the record as unknown, so the registration step below is skipped.
                this.type = -1;
                break;
        }

        // Every known type with a frame index calls updateAI here; for types 43 and 45 this is the
        // second call.
        if (this.frameIndex > -1 && this.type != -1) {
            this.updateAI();
            if (this.type == 44 || this.type == 43 || this.type == 48 || isMinionState(this.type)) {
                // Masking with 268435455 clears the top four bits of frameIndex before it is used
                // as a table index.
                dirtyFlags[this.frameIndex & 268435455] = true;
                layerMasksA[this.frameIndex & 268435455] |= 1 << this.animFrame;
                layerMasksB[this.frameIndex & 268435455] |= 1 << this.phase;
                // Types 47 and 48 also mark slot 28 and set its lowest size bit.
                if (this.type == 47 || this.type == 48) {
                    isLoaded[28] = true;
                    imageSizes[28] |= 1;
                }
            } else if ((this.frameIndex & 268435455) < 35) {
                isLoaded[this.frameIndex & 268435455] = true;
                imageSizes[this.frameIndex & 268435455] |= 1 << this.animFrame;
            }
        }
    }
}
