/*
 * Builds a game actor from a flat int record. configure reads the type code from data[0] and an id
 * from data[1], and stores the pixel position from data[2] and data[3] in 8-bit fixed point. A
 * switch on the type then copies the remaining fields into params, bounds, depth, flags and the
 * dead and finished markers. After the switch, any actor with a sprite records which sprite
 * resources and bit variants the level needs in shared static tables. isOnScreen decides culling
 * from the type, state and the x and y fields, isInSpecialRange tests a band of state values, and
 * getLabelText picks a text entry from labelIndex. Static fields such as levelHpTable, frameTable,
 * animPlayers, enemyCount and energy are shared by every actor, so configuring one actor can
 * change what the others see.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

import java.lang.reflect.Array;

// Actor configured from a data array, which sets up its type, position, params and flags,
// plus screen visibility and label helpers.
final class Actor implements Updatable, Drawable, Collidable {


    /**
     * Shared by every actor; a type 44 actor configured as the boss sets it to 100000.
     */
    static int enemyCount;

    /**
     * configure reads this only as a 1-based index into levelHpTable when it sets up a boss, so it
     * must be at least 1 at that point.
     */
    public static int cameraY;

    static boolean[] itemLoaded = null;

    /**
     * Boss health values, read at index cameraY - 1 when a type 44 actor with a nonzero data[9] is
     * configured.
     */
    private static int[] levelHpTable;

    /**
     * Copied into health for every type 43 actor.
     */
    private static int defaultTime;

    /**
     * posX and posY are fixed point with 8 fractional bits (pixel 10 is stored as 2560). type is
     * the record's data[0], or -1 when the code matches no case, and uniqueId is data[1].
     */
    int uniqueId, health, maxHp, state, type, posX, posY, flags;

    /**
     * params is a per-type block whose length and slot meanings depend on type, so code reading it
     * must check type first. bounds is {left, top, right, bottom}, in fixed point for types 9, 10,
     * 40, 42 and the non-grid type 7 case.
     */
    int[] params, bounds;

    /**
     * Shared across actors; the boss setup resets it to 0.
     */
    static int energy;

    /**
     * Type 7 grid areas store a pixel rectangle in hitBoxY. Type 8 stores four fixed-point corners
     * there as x,y pairs, and boundsData then holds their enclosing rectangle.
     */
    private int[] hitBoxY, boundsData;

    /**
     * attackTimer is drawn at random for type 21 actors whose params[1] is 1. attackTimer3 starts
     * from a record value for types 24 and 46, and at 3000 for type 42.
     */
    private int attackTimer, attackTimer3;

    private static boolean[] hasTouched = null;
    private static int[] imageIds = null;

    /**
     * Pixel coordinates that isOnScreen compares with the screen size; configure sets them
     * directly only for type -12.
     */
    int x, y;

    /**
     * Set only for a type 23 actor with sprite 17 whose params[0] is 0.
     */
    private boolean showLabel = false;
    /**
     * Chooses the text in getLabelText; -1 and 0 both give the default entry.
     */
    private int labelIndex = -1;

    private static int[] collisionBitsA = null;
    private static int[] collisionBitsB = null;

    /**
     * Set when the record field that a type uses for this marker is 0; isOnScreen skips the type
     * 27 region test for dead actors.
     */
    boolean dead = false;

    /**
     * Type 41 is always finished; other types set it from a record field, and type 9 does so only
     * when the record has more than 9 entries.
     */
    boolean finished = false;
    /**
     * -1 means no sprite and skips the resource marking at the end of configure. The value
     * 268435456 is bit 28 alone, which the 0x0fffffff mask clears; isOnScreen treats that exact
     * value as always visible.
     */
    int spriteIndex = -1;
    int animOffset = 0;
    private int animIndex = 0;

    /**
     * Fixed-point vertical offset; isOnScreen rounds it to whole pixels with (heightOffset + 128)
     * >> 8, so 384 gives 512 >> 8 = 2.
     */
    int heightOffset = 0;
    /**
     * Replaced by a new three-slot array each time a type 28 actor is configured, so the last type
     * 28 actor configured decides its contents.
     */
    private static Sprite[] animPlayers;

    /**
     * Reallocated as a fresh 3 by 3 table by every type 28 configure, which drops earlier
     * contents.
     */
    private static int[][] frameTable;

    /**
     * Draw order key. Most sprite types use a record field plus 10, while others use constants
     * such as 11, 20, 100 or -1; type 45 keeps the value -999 without adding 10.
     */
    private int depth;

    private int angle;

    /**
     * For type 27 this equals params[5], the bottom edge of its fixed-point region.
     */
    private int fixedY;

    /**
     * Bit position that the resource marking sets in itemLevels. Types 43 and 45 to 50 take a
     * record field modulo 10, so non-negative values give a bit from 0 to 9.
     */
    private int attackStage = 0;
    /**
     * Bit set in partCounts or itemCounts; it stays 0 except for the level and sprite pairs tested
     * in types 20, 21 and 22.
     */
    private int bitIndex = 0;
    /**
     * Reset to 0 only when a type 41 actor is configured.
     */
    private int phase = 0;
    /**
     * Rows of points built for type 42; each point is {fixed-point x, fixed-point y, -1}.
     */
    private int[][][] hitBoxes = null;
    /**
     * Shared rectangle that isOnScreen tests against a type 27 actor's region.
     */
    private static int[] cullBounds = new int[4];

    /**
     * The record length needed depends on type: type 1 reads up to data[20] and type 45 up to
     * data[36], and a shorter array throws ArrayIndexOutOfBoundsException. dead, finished, flags
     * and, for type 7, bounds are not cleared here, so they keep values from any earlier configure
     * on the same object.
     */
    final void configure(int[] data) {
        type = data[0];

        posX = data[2] << 8;
        posY = data[3] << 8;

        // Cleared before the switch so that cases which never set them fall back to no sprite, bit
        // 0, stage 0 and the default label.
        spriteIndex = -1;
        bitIndex = 0;
        attackStage = 0;
        labelIndex = -1;

        uniqueId = data[1];

        switch (type) {
            // Unlike other types, this case also keeps the raw pixel position in x and y, without
            // the fixed-point shift.
            case -12: {
                params = new int[3];
                params[0] = data[5];
                params[1] = data[6];
                params[2] = data[7];

                x = data[2];
                y = data[3];
                break;
            }

            // Builds the credits text: text entry 66 is formatted with the app's MIDlet-Version
            // property and text entry 31, prepared with a font, and handed to the game's scrolling
            // text with a long timer and visibility on.
            case -11: {
                Game.debugLog("Set up Credits");
                depth = 20;
                posY = 81920;
                Game.tempText = Game.getText(66);
                Game.tempText = Game.formatText(Game.tempText, new String[]{Game.midlet.getAppProperty("MIDlet-Version"), Game.getText(31)});
                Game.fonts[3].prepareText(Game.tempText);
                Game.lineSpacing = Game.fonts[2].getLineHeight() + 4;
                Game.scrollText = Game.tempText;
                Game.textTimer = 9999;
                Game.textVisible = true;
                break;
            }

            case -9: {
                depth = 11;

                params = new int[10];
                params[0] = 0;
                break;
            }

            case -6: {
                depth = 11;

                params = new int[1];
                params[0] = -1;
                break;
            }

            case -2: {
                depth = -1;
                break;
            }

            // Copies the sixteen values data[5] through data[20] into params in order.
            case 1: {
                params = new int[16];
                params[0] = data[5];
                params[1] = data[6];
                params[2] = data[7];
                params[3] = data[8];
                params[4] = data[9];
                params[5] = data[10];
                params[6] = data[11];
                params[7] = data[12];
                params[8] = data[13];
                params[9] = data[14];
                params[10] = data[15];
                params[11] = data[16];
                params[12] = data[17];
                params[13] = data[18];
                params[14] = data[19];
                params[15] = data[20];
                break;
            }

            // Copies the fourteen values data[5] through data[18] into params in order.
            case 2: {
                params = new int[14];
                params[0] = data[5];
                params[1] = data[6];
                params[2] = data[7];
                params[3] = data[8];
                params[4] = data[9];
                params[5] = data[10];
                params[6] = data[11];
                params[7] = data[12];
                params[8] = data[13];
                params[9] = data[14];
                params[10] = data[15];
                params[11] = data[16];
                params[12] = data[17];
                params[13] = data[18];
                break;
            }

            // data[4] gives how many values follow. Up to 15 are copied into params and the rest
            // stay 0; a count above 15 overruns params and throws. params[0] chooses the area
            // form, params[1] and params[2] act as width and height in pixels, and params[3] moves
            // into flags from bit 12 upward.
            case 7: {
                int i = data[4];
                params = new int[15];
                if (i > 0) {

                    int k = 0;
                    for (k = 0; k < i; ++k) {
                        params[k] = data[k + 5];
                    }
                }

                depth = 100;
                // ORs rather than assigns, so flag bits already set on this object stay set.
                flags |= params[3] << 12;
                // Reuses an existing bounds array, so a reconfigured type 7 grid area keeps its
                // old bounds values.
                if (bounds == null) {
                    bounds = new int[4];
                }
                if (params[0] == 10 || params[0] == 11) {
                    // area snapped to the 24-pixel grid
                    hitBoxY = new int[4];
                    hitBoxY[0] = (data[2]);
                    hitBoxY[1] = (data[3]);
                    hitBoxY[2] = (data[2] + params[1]);
                    hitBoxY[3] = (data[3] + params[2]);

                    // For x = 50 and width 30, left is 50 / 24 * 24 = 48 and right is (80 / 24 +
                    // 1) * 24 = 96. The right and bottom edges always add a whole cell, so 72,
                    // already on a grid line, also becomes 96. Division truncates toward zero, so
                    // -5 snaps to 0.
                    hitBoxY[0] = hitBoxY[0] / 24 * 24;
                    hitBoxY[1] = hitBoxY[1] / 24 * 24;
                    hitBoxY[2] = ((hitBoxY[2] / 24) + 1) * 24;
                    hitBoxY[3] = ((hitBoxY[3] / 24) + 1) * 24;
                } else {
                    // Other area forms keep an exact fixed-point rectangle instead of a
                    // grid-snapped pixel one.
                    bounds[0] = (data[2]) << 8;
                    bounds[1] = (data[3]) << 8;
                    bounds[2] = (data[2] + params[1]) << 8;
                    bounds[3] = (data[3] + params[2]) << 8;
                }
                // Overwrites whatever the record put in this slot.
                params[13] = -20;
                break;
            }

            case 8: {
                // data[5] to data[12] are four corner offsets in pixels, added to the fixed-point
                // position. At pixel x 100 (25600), an offset of 4 gives 25600 + 1024 = 26624.
                hitBoxY = new int[8];
                for (int k = 0; k < 4; ++k) {
                    hitBoxY[k << 1] = (data[5 + (k << 1)] << 8) + posX;
                    hitBoxY[(k << 1) + 1] = (data[5 + (k << 1) + 1] << 8) + posY;
                }
                // bounding box of the four corner points
                boundsData = new int[4];

                boundsData[0] = Game.min(Game.min(hitBoxY[0], hitBoxY[2]), Game.min(hitBoxY[4], hitBoxY[6]));
                boundsData[1] = Game.min(Game.min(hitBoxY[0 + 1], hitBoxY[2 + 1]), Game.min(hitBoxY[4 + 1], hitBoxY[6 + 1]));

                boundsData[2] = Game.max(Game.max(hitBoxY[0], hitBoxY[2]), Game.max(hitBoxY[4], hitBoxY[6]));
                boundsData[3] = Game.max(Game.max(hitBoxY[0 + 1], hitBoxY[2 + 1]), Game.max(hitBoxY[4 + 1], hitBoxY[6 + 1]));
                break;
            }

            case 9: {
                // Rectangle from the position, with width data[5] and height data[6] converted to
                // fixed point.
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = (bounds[0] + (data[5] << 8));
                bounds[3] = (bounds[1] + (data[6] << 8));

                if ((data.length > 9) && (data[9] == 0)) {
                    finished = true;
                }
                break;
            }

            case 10: {
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = (bounds[0] + (data[5] << 8));
                bounds[3] = (bounds[1] + (data[6] << 8));

                // data[7] to data[10] are stored in fixed point, but data[9] goes into params[2]
                // and data[8] into params[1].
                params = new int[4];
                params[2] = data[9] << 8;
                params[0] = data[7] << 8;
                params[1] = data[8] << 8;
                params[3] = data[10] << 8;

                break;
            }

            case 20: {
                // sprite comes from the record; data[7] of 0 marks dead, and data[8] plus 10 gives
                // the depth.
                spriteIndex = data[5];

                // These level and sprite pairs use bit 1 instead of bit 0 when the sprite is
                // marked in partCounts or itemCounts.
                if ((Game.levelId == 4 && spriteIndex == 3) || (Game.levelId == 7 && (spriteIndex == 8 || spriteIndex == 20))) {
                    bitIndex = 1;
                }

                animOffset = data[6];

                depth = data[8] + 10;
                if (data[7] == 0) {
                    dead = true;
                }

                params = new int[1];
                params[0] = data[9];

                break;
            }

            case 21: {
                spriteIndex = data[5];

                if ((Game.levelId == 4 && spriteIndex == 3) || (Game.levelId == 7 && (spriteIndex == 8 || spriteIndex == 20))) {
                    bitIndex = 1;
                }

                depth = data[8] + 10;
                if (data[7] == 0) {
                    dead = true;
                }

                animIndex = data[6];
                params = new int[3];
                params[0] = data[9];
                params[1] = data[10];
                params[2] = 0;

                // Only when params[1] is 1 does the timer get a random start, drawn from
                // Game.random(1800, 4500); otherwise it keeps its previous value.
                if (params[1] == 1) {
                    attackTimer = Game.random(1800, 1800 + 2700);
                }

                break;
            }

            case 22: {
                spriteIndex = data[5];

                // This type switches to bit 1 only on level 4 with sprite 4, a different pair from
                // types 20 and 21.
                if ((Game.levelId == 4 && spriteIndex == 4)) {
                    bitIndex = 1;
                }

                animIndex = data[6];

                depth = data[8] + 10;
                if (data[7] == 0) {
                    dead = true;
                }

                break;
            }

            case 23: {
                showLabel = false;
                spriteIndex = data[5];

                depth = data[8] + 10;
                if (data[7] == 0) {
                    dead = true;
                }

                animIndex = data[6];

                params = new int[16];

                // health and maxHp both start from data[10]; params[13] is never filled and stays
                // 0.
                health = maxHp = data[10];

                params[0] = data[6];
                params[1] = data[11];

                params[2] = data[12];
                params[3] = data[13];

                params[4] = data[14];
                params[5] = data[15];

                params[6] = data[16];

                params[7] = data[17];
                params[8] = data[18];
                params[9] = data[19];
                params[10] = data[20];
                params[11] = data[21];
                params[12] = data[22];
                params[14] = data[23];
                params[15] = data[24];

                // Negative entries in params[6] to params[9] fall back to offsets from params[0];
                // with params[0] = 2, a params[7] of -1 becomes 7.
                if (params[6] < 0) {
                    params[6] = params[0] + 1;
                }
                if (params[7] < 0) {
                    params[7] = params[0] + 5;
                }
                if (params[8] < 0) {
                    params[8] = params[0] + 4;
                }
                if (params[9] < 0) {
                    params[9] = params[0] + 3;
                }

                if (data[9] == 0) {
                    finished = true;
                }

                if (spriteIndex == 17 && params[0] == 0) {
                    showLabel = true;
                }

                break;
            }

            case 24: {
                // This type always uses sprite 18, and attackTimer3 starts from params[0].
                spriteIndex = 18;

                animIndex = data[5];
                if (data[6] == 0) {
                    dead = true;
                }
                depth = data[7] + 10;
                if (data[8] == 0) {
                    finished = true;
                }

                params = new int[4];
                params[0] = data[9];
                params[1] = data[10];
                params[2] = data[11];
                params[3] = data[12];

                attackTimer3 = params[0];

                break;
            }

            case 25: {
                spriteIndex = data[5];
                depth = data[8] + 10;
                if (data[7] == 0) {
                    dead = true;
                }

                animIndex = data[6];

                // Only params[0] to params[10] are filled; the last three slots stay 0.
                params = new int[14];
                params[0] = data[6];
                params[1] = data[9];
                params[2] = data[10];
                health = maxHp = data[11];
                params[3] = data[12];
                params[4] = data[13];
                params[5] = data[14];
                params[6] = data[15];
                params[7] = data[16];
                params[8] = data[17];
                params[9] = data[18];
                params[10] = data[19];
                break;
            }

            case 26: {
                spriteIndex = data[5];
                depth = data[8] + 10;
                if (data[7] == 0) {
                    dead = true;
                }

                animIndex = data[6];

                params = new int[5];
                // params[0] keeps the raw pixel y from data[3], not the fixed-point posY.
                params[0] = data[3];
                params[1] = data[9];
                params[2] = data[10];
                params[3] = data[11];
                params[4] = data[12];
                break;
            }

            case 27: {
                spriteIndex = 25;
                // params[2..5] are a fixed-point rectangle: left and top are offsets from the
                // position, right and bottom add a size. With posX 25600, data[10] = 8 and
                // data[12] = 16, left is 27648 and right is 31744. isOnScreen tests this
                // rectangle.
                params = new int[6];
                animIndex = params[0] = data[5];
                depth = data[6] + 10;
                if (data[7] == 0) {
                    dead = true;
                }
                if (data[8] == 0) {
                    finished = true;
                }
                params[1] = data[9];
                params[2] = posX + (data[10] << 8);
                params[3] = posY + (data[11] << 8);
                params[4] = params[2] + (data[12] << 8);
                fixedY = params[5] = params[3] + (data[13] << 8);

                break;
            }

            case 28: {
                spriteIndex = data[5];
                // Unlike neighbouring types, depth comes from data[9] here, with data[7] and
                // data[8] giving dead and finished.
                depth = data[9] + 10;

                if (data[7] == 0) {
                    dead = true;
                }
                if (data[8] == 0) {
                    finished = true;
                }

                animIndex = data[6];

                params = new int[3];
                params[0] = data[10];
                params[1] = data[11];
                params[2] = data[12];

                int[] divideAndroid = new int[2];
                divideAndroid[0] = 3;
                divideAndroid[1] = 3;
                // Array.newInstance with dimensions {3, 3} yields an int[3][3], the same as new
                // int[3][3].
                frameTable = (int[][]) Array.newInstance(int.class, divideAndroid);
                animPlayers = new Sprite[3];

                break;
            }

            case 29: {
                // Sprite is fixed at 26, and the dead, finished and depth fields sit at data[8],
                // data[9] and data[10].
                spriteIndex = 26;
                if (data[8] == 0) {
                    dead = true;
                }
                if (data[9] == 0) {
                    finished = true;
                }
                depth = data[10] + 10;

                params = new int[3];
                params[0] = data[5];
                params[1] = data[6];

                animIndex = params[1];

                params[2] = data[7];

                break;
            }

            case 40: {
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = (bounds[0] + (data[5] << 8));
                bounds[3] = (bounds[1] + (data[6] << 8));

                params = new int[8];
                params[0] = data[7];
                params[1] = data[8];
                params[2] = data[9] << 8;
                params[3] = data[10] << 8;
                params[4] = data[11];
                params[5] = data[12];
                params[6] = data[13];
                // data[14] is optional; params[7] becomes -1 when the record ends before it.
                if (data.length > 14) {
                    params[7] = data[14];
                } else {
                    params[7] = -1;
                }
                break;
            }

            case 41: {
                finished = true;
                params = new int[22];
                params[0] = data[5];
                params[1] = data[6];
                params[2] = data[7];
                params[3] = data[8];
                params[16] = data[19];

                params[4] = data[9];
                params[17] = data[20];

                params[5] = data[10];
                params[18] = data[21];

                params[6] = data[11];
                params[7] = data[12];
                params[8] = data[13];
                // params[8] acts as a divisor for data[14]; a value of 0 or less gives 0 instead
                // of dividing. With data[14] = 300 and params[8] = 4, params[9] is 75.
                params[9] = params[8] <= 0 ? 0 : (data[14] / params[8]);
                params[10] = data[15];
                params[12] = data[17];
                params[11] = data[16];
                params[13] = params[2];
                params[15] = data[18];
                // data[22] and data[23] are optional and default to 0; length - 1 >= 22 means the
                // array has at least 23 entries.
                if ((data.length - 1) >= 22) {
                    params[19] = data[22];
                } else {
                    params[19] = 0;
                }
                if ((data.length - 1) >= 23) {
                    params[20] = data[23];
                } else {
                    params[20] = 0;
                }
                params[21] = 0;

                // keep params[11] >= params[12]
                if (params[12] > params[11]) {
                    int tr = params[11];
                    params[11] = params[12];
                    params[12] = tr;
                }

                // params[14] keeps a copy of params[8], as params[13] does for params[2].
                params[14] = params[8];

                // setState(1) runs before phase is cleared, so the final phase is 0 whatever
                // setState left in it.
                setState(1);
                phase = 0;
                break;
            }

            case 42: {
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = (bounds[0] + (data[5] << 8));
                bounds[3] = (bounds[1] + (data[6] << 8));
                params = new int[11];
                params[0] = data[7];
                params[1] = data[8];
                params[2] = data[9];
                params[3] = data[10];
                params[4] = data[11];
                params[5] = data[12];
                params[6] = data[13];
                params[7] = data[17];
                // params[8] starts equal to params[2]. params[9] is drawn with Game.random(1,
                // params[4] + 1), and params[10] starts at -1.
                params[8] = params[2];
                params[9] = Game.random(1, params[4] + 1);
                params[10] = -1;

                attackTimer3 = 3000;

                // one row of evenly spaced points for each positive count in data[14..16]
                int k = 0;
                int l = 0;
                for (l = 14; l <= 16; ++l) {
                    if (data[l] > 0) {
                        ++k;
                    }
                }
                if (k > 0) {
                    hitBoxes = new int[k][][];
                    // Rows are spread evenly from top to bottom. With height data[6] = 48 (12288)
                    // and three rows, the step is 6144, giving rows at the top, middle and bottom;
                    // a single row sits at the top.
                    int tmpStep = k > 1 ? ((data[6] << 8) / (k - 1)) : (data[6] << 8);

                    int v = 0;
                    for (l = 14; l <= 16; ++l) {
                        if (data[l] > 0) {
                            // Points split the width into count + 1 gaps and skip both edges.
                            // Width 100 (25600) with 3 points gives spacing 6400, so x offsets are
                            // 6400, 12800 and 19200.
                            int max = ((data[5] << 8) / (data[l] + 1));
                            hitBoxes[v] = new int[data[l]][3];
                            for (int k2 = 0; k2 < data[l]; ++k2) {
                                hitBoxes[v][k2][0] = (posX + ((k2 + 1) * max));
                                hitBoxes[v][k2][1] = (posY + tmpStep * v);
                                hitBoxes[v][k2][2] = -1;
                            }
                            ++v;
                        }
                    }
                }

                // Called after hitBoxes is built, so the state change sees the finished rows.
                setState(1);
                break;
            }

            case 43: {
                // flags is assigned, not ORed, before applyFlags runs; applyFlags runs again in
                // the resource marking after the switch, once spriteIndex is set.
                flags = data[17];

                applyFlags();
                spriteIndex = data[5];
                animIndex = data[6];
                attackStage = data[7] % 10;
                if (data[8] == 0) {
                    dead = true;
                }
                depth = data[9] + 10;

                if (data[10] == 0) {
                    finished = true;
                }

                params = new int[9];
                params[0] = data[11];
                params[1] = data[12];
                params[2] = data[13];
                params[3] = data[14];
                params[4] = data[15];
                params[8] = data[16];

                params[5] = 5120;
                // params[6] and params[7] keep the starting fixed-point position.
                params[6] = posX;
                params[7] = posY;

                health = defaultTime;

                break;
            }

            case 44: {
                spriteIndex = 0;
                depth = data[8] + 10;
                if (data[7] == 0) {
                    dead = true;
                }

                animIndex = data[6];

                // attackStage takes data[5] without the modulo 10 other types apply, so it becomes
                // the itemLevels bit unchanged.
                attackStage = data[5];

                // A nonzero data[9] makes this actor Game.boss, takes health from
                // levelHpTable[cameraY - 1], and resets enemyCount and energy; a data[9] of 0 only
                // marks it finished.
                if (data[9] == 0) {
                    finished = true;
                } else {
                    health = levelHpTable[cameraY - 1];
                    maxHp = health;

                    enemyCount = 100000;
                    energy = 0;

                    Game.boss = this;
                }

                // params is an empty array rather than null.
                params = new int[0];

                break;
            }

            case 45: {
                // flags is taken from the last field the record must hold, data[36]; sprite is
                // data[13] + 1.
                flags = data[36];

                applyFlags();
                spriteIndex = data[13] + 1;

                // The depth value -999 is kept as is, while every other value gets the usual +10.
                if (data[8] == -999) {
                    depth = (data[8]);
                } else {
                    depth = (data[8] + 10);
                }

                if (data[7] == 0) {
                    dead = true;
                }
                animIndex = data[6];

                attackStage = data[5] % 10;
                params = new int[74];
                finished = data[9] == 0;
                params[43] = data[11];
                params[44] = data[12];

                params[36] = -1;
                params[2] = data[10];
                // Label values above 10 become 1, so getLabelText sees either a value of at most
                // 10 or entry 156; a data[35] of 12 gives labelIndex 1.
                labelIndex = data[35] > 10 ? (1) : data[35];
                params[48] = data[14];

                // Runs once params[2] holds data[10], so it sees the record's value.
                setFacingFrames(params[2]);
                params[38] = 100;

                params[49] = data[15];
                params[50] = data[16];
                params[51] = data[17];
                params[52] = data[18];
                params[53] = data[19];
                params[54] = data[20];
                params[55] = data[21];
                params[56] = data[22];
                params[57] = data[23];
                params[58] = data[24];
                params[59] = data[25];
                params[60] = data[26];
                params[61] = data[27];
                params[62] = data[28];
                params[63] = data[29];
                params[64] = data[30];
                params[65] = data[31];
                params[66] = data[32];
                params[67] = data[33];
                params[71] = data[34];
                params[72] = 0;
                params[73] = 0;
                params[69] = -1;

                // The initial setState(0) happens only when params[51] is 0 or params[52] differs
                // from params[53].
                if ((params[51] == 0) || (params[52] != params[53])) {
                    setState(0);
                }
                break;
            }

            case 46: {
                // flags is assigned without an applyFlags call here; the one after the switch runs
                // because spriteIndex is 9.
                flags = data[19];

                spriteIndex = 9;
                animIndex = data[5];
                attackStage = data[6] % 10;

                if (data[7] == 0) {
                    dead = true;
                }
                depth = data[8] + 10;

                params = new int[10];

                if (data[9] == 0) {
                    finished = true;
                }

                params[9] = data[18];

                params[0] = data[10];
                params[1] = data[11];
                params[2] = data[12];
                params[3] = data[13];
                // A params[3] of 0 or less becomes 10000 before attackTimer3 copies it, so the
                // timer never starts at a nonpositive value.
                if (params[3] <= 0) {
                    params[3] = 10000;
                }
                params[4] = posX;
                params[5] = posY;

                params[6] = data[14] << 8;
                params[7] = data[15] << 8;
                params[8] = data[16];

                attackTimer3 = params[3];
                angle = data[17];
                break;
            }

            case 47: {
                spriteIndex = 3;

                animIndex = data[5];
                attackStage = data[6] % 10;
                if (data[7] == 0) {
                    dead = true;
                }
                depth = data[8] + 10;

                if (data[9] == 0) {
                    finished = true;
                }

                params = new int[7];
                params[0] = data[10];

                params[1] = data[11];
                params[2] = data[12];

                params[3] = data[13];
                // A params[3] of 2 is replaced by Game.random(0, 2).
                if (params[3] == 2) {
                    params[3] = Game.random(0, 2);
                }

                params[4] = data[14];
                // A params[4] of 0 or less becomes 5000.
                if (params[4] <= 0) {
                    params[4] = 5000;
                }

                angle = data[15];

                params[5] = posX;
                params[6] = posY;
                break;
            }

            case 48: {
                spriteIndex = 3;

                animIndex = data[5];
                attackStage = data[6] % 10;

                if (data[7] == 0) {
                    dead = true;
                }
                depth = data[8] + 10;

                if (data[9] == 0) {
                    finished = true;
                }

                // Two slots, both left at 0.
                params = new int[2];
                break;
            }

            case 49: {
                spriteIndex = 7;

                animIndex = data[5];
                attackStage = data[6] % 10;

                if (data[7] == 0) {
                    dead = true;
                }
                depth = data[8] + 10;

                if (data[9] == 0) {
                    finished = true;
                }

                params = new int[20];

                params[1] = data[12];
                params[2] = data[13];
                params[3] = data[14];
                params[4] = data[15];
                params[0] = data[10];

                /*	original x pos */ params[11] = posX;
                /*	original y pos */ params[12] = posY;

                // data[17] and data[18] are stored in fixed point, next to the saved start
                // position in params[11] and params[12].
                params[18] = data[17] << 8;
                params[19] = data[18] << 8;

                angle = data[16];

                health = maxHp = data[11];

                // A health of 0 or less from the record becomes 1000 for both health and maxHp.
                if (health <= 0) {
                    health = 1000;
                    maxHp = 1000;
                }
                break;
            }

            case 50: {
                spriteIndex = 2;

                animIndex = data[5];
                attackStage = data[6] % 10;

                if (data[7] == 0) {
                    dead = true;
                }
                depth = data[8] + 10;

                if (data[9] == 0) {
                    finished = true;
                }

                params = new int[12];

                params[1] = data[11];
                params[2] = data[12];
                params[3] = data[13];
                params[4] = data[15];
                params[5] = data[16];

                /*	original x pos */ params[8] = posX;
                /*	original y pos */ params[9] = posY;

                angle = data[14];

                health = maxHp = data[10];

                // Same fallback as type 49: a health of 0 or less becomes 1000.
                if (health <= 0) {
                    health = 1000;
                    maxHp = 1000;
                }
                params[6] = 0;
                params[11] = -1;
                break;
            }

            case 51: {
                flags = data[20];

                spriteIndex = 4;
                animIndex = data[5];

                if (data[6] == 0) {
                    dead = true;
                }
                depth = data[7] + 10;

                if (data[8] == 0) {
                    finished = true;
                }

                params = new int[14];

                params[1] = data[10];
                params[2] = data[11];
                params[3] = data[12];
                params[4] = data[13];

                params[7] = posX;
                params[8] = posY;

                angle = data[14];

                health = maxHp = data[9];

                // params[9] is posX plus data[15] pixels and params[10] is data[17] pixels beyond
                // that, both in fixed point; params[12] and params[13] repeat the start position
                // from params[7] and params[8].
                params[9] = posX + (data[15] << 8);
                params[10] = params[9] + (data[17] << 8);
                params[11] = data[19];
                params[12] = posX;
                params[13] = posY;

                params[5] = 0;

                break;
            }

            default: {
                // An unknown type code becomes -1, which skips the resource marking below.
                type = -1;
                break;
            }
        }

        // mark the sprite resources this actor needs
        if (spriteIndex > -1 && type != -1) {
            // applyFlags runs for every actor that has a sprite and a known type, including those
            // that already called it in their case.
            applyFlags();
            // The 0x0fffffff mask clears the top 4 bits of spriteIndex before it is used as an
            // index. initTables allocates these arrays before the level's actors are configured.
            // Type 47 reaches the inner test only if isVehicleType accepts it.
            if (type == 44 || type == 43 || type == 48 || isVehicleType(type)) {
                // Bits accumulate across every actor sharing a sprite: bitIndex 1 and attackStage
                // 3 OR 2 into itemCounts and 8 into itemLevels.
                itemEnabled[(spriteIndex & 0x0fffffff)] = true;
                itemCounts[(spriteIndex & 0x0fffffff)] |= (1 << bitIndex);
                itemLevels[(spriteIndex & 0x0fffffff)] |= (1 << attackStage);
                if (type == 47 || type == 48) {
                    partEnabled[28] = true;
                    partCounts[28] |= 1;
                }
            } else if ((spriteIndex & 0x0fffffff) < 35) {
                partEnabled[(spriteIndex & 0x0fffffff)] = true;
                partCounts[(spriteIndex & 0x0fffffff)] |= (1 << bitIndex);
            }
        }
    }

    /**
     * Rules are checked in a fixed order and the first match returns, so the bit-28 sprite value
     * and a live type 27 whose region meets cullBounds win over every type rule below them.
     */
    final boolean isOnScreen() {
        if (spriteIndex == 268435456) {
            return true;
        } else {
            if (type == 27 && !dead) {
                // Builds a new array from the type 27 fixed-point rectangle on every call.
                int[] convertPixels = new int[]{params[2], params[3], params[4], params[5]};
                if (intersects(cullBounds, convertPixels)) {
                    return true;
                }
            }
            if (spriteIndex == 29 && type == 21) {
                return true;
            } else if (spriteIndex == 1 && animIndex == 7) {
                return false;
            } else if (type == 26) {
                return true;
            } else if (type == 28) {
                return true;
            } else if (type == 43 && (params[4] == 1 || params[4] == 2)) {
                return true;
            } else if (type == 45 && state == 3) {
                return true;
            } else if (type == 20 || type == 21) {
                // Types 20 and 21 allow 640 pixels below the screen bottom instead of 320. With
                // screenHeight 480, y = 1100 and heightOffset 0, 1100 - 640 = 460 is visible here,
                // while the general rule gives 780 and hides it.
                return !(y + 320 - (heightOffset + 128 >> 8) < 0 ||
                    y - 640 - (heightOffset + 128 >> 8) > Game.screenHeight ||
                    x + 320 < 0 ||
                    x - 320 > Game.screenWidth);
            } else if (type == 41 || type == 42) {
                return true;
            } else {
                // Visible when x lies within 320 pixels of either screen edge and y, less
                // heightOffset in pixels, lies within 320 pixels of the top or bottom.
                return y + 320 - (heightOffset + 128 >> 8) >= 0 &&
                        y - 320 - (heightOffset + 128 >> 8) <= Game.screenHeight &&
                        x + 320 >= 0 &&
                        x - 320 <= Game.screenWidth;
            }
        }

    }

    final boolean isInSpecialRange() {
        // True exactly for states 65 through 71 inclusive.
        return state == 65 ||
                state == 66 ||
                state == 67 ||
                state == 68 ||
                state == 69 ||
                state == 70 ||
                state == 71;
    }

    final String getLabelText() {
        // Text entry 145 is the default for labelIndex 0 or less. A positive labelIndex n maps to
        // entry 155 + n, so 1 gives 156 and 10 gives 165.
        String adjustedLabel = Game.getText(145);
        if (labelIndex > 0) {
            adjustedLabel = Game.getText(labelIndex - 1 + 156);
        }
        return adjustedLabel;
    }
}
