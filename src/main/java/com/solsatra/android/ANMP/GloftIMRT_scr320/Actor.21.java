/*
 * Actor builds a level entity from an integer record and keeps the state that its draw and update
 * helpers read later. loadParams takes the type from arr[0], the uid from arr[1] and a pixel
 * position from arr[2..3], stored in 8-bit fixed point. A switch on the type then copies further
 * record fields into params, bounds, polyY/polyX or pathGrid and sets depth, flags, health and the
 * isDead/isRemoved booleans. For animated types, a closing block marks which animation resources
 * and variant bits are needed in shared static tables, so those tables must be allocated before
 * loadParams runs. reset, moveToTarget, sendPosition and centerOnTile then work on the params
 * layout and coordinates that the chosen case set up.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements AnimationSet, Drawable {
    /**
     * Per-type slot array whose length and meaning depend on the case taken in loadParams, for
     * example 16 slots for type 1, 74 for type 45 and 0 for type 44.
     */
    int[] params;
    private int spawnIndex;

    int health;
    int maxHealth;
    int state;

    int uid;
    int type;
    /**
     * posX and posY are in 8-bit fixed point (pixel << 8), so pixel 10 is stored as 2560.
     */
    int posX;
    int posY;
    /**
     * screenX and screenY are whole pixels: case -12 copies them raw from the record, and
     * centerOnTile sets them relative to the scroll.
     */
    int screenX;
    int screenY;
    /**
     * Type 7 ORs params[3] into bits 12 and up; types 43, 45, 46 and 51 overwrite it from a record
     * field.
     */
    int flags;

    private int deathTimer;
    /**
     * Rectangle as [left, top, right, bottom] in fixed point, built from the position plus record
     * width and height.
     */
    int[] bounds;
    private int depth;

    boolean active2;

    /**
     * For type 8 this holds the bounding box [minX, minY, maxX, maxY] of the four corners in
     * polyY.
     */
    private int[] polyX;
    /**
     * For type 8 this holds four x,y corner pairs in fixed point; for type 7 areas of kind 10 or
     * 11 it holds a grid-snapped pixel rectangle instead.
     */
    private int[] polyY;

    private int waitTimer2;
    private int groundOffset;
    private boolean attacking2 = false;
    private int cameraOwnerId = -1;

    boolean isDead = false;
    boolean isRemoved = false;

    /**
     * -1 means no animation, and the registration block at the end of loadParams is then skipped;
     * table lookups mask the value to its low 28 bits.
     */
    int animId = -1;
    int actionArg = 0;
    private int animFrame = 0;
    private int attackCount = 0;
    private int blendMode = 0;
    private int spawnIndex2 = 0;

    /**
     * For type 42, one row per positive count in arr[14..16], each point holding x, y and a third
     * slot that starts at -1.
     */
    private int[][][] pathGrid = null;

    static int attackCharge;
    static int maxAttackCharge;

    /**
     * needLoad/imageSizes and resourceEnabled/spriteMaskA/spriteMaskB are indexed by the masked
     * animId and must already exist when an animated record is loaded.
     */
    private static boolean[] needLoad = null;
    private static int[] imageSizes = null;

    static boolean[] resourceEnabled = null;

    private static int[] spriteMaskA = null;
    private static int[] spriteMaskB = null;

    static int idCounter = 1;
    static int activeCount;

    static int endX;
    /**
     * Type 44 reads indexTable[stageIndex - 1], so stageIndex must be at least 1 there.
     */
    private static int[] indexTable;
    private static int sharedIndex;
    static int cinematicState;
    public static int stageIndex;

    private static int collisionFlags;
    /**
     * gridTable and screenList are static, so each type-28 load replaces them for every actor.
     */
    private static int[][] gridTable;
    private static Frame[] screenList;

    public Frame sprite = null;

    final void loadParams(int[] arr) {
        type = arr[0];
        // Shift to fixed point: record pixel 10 becomes 2560.
        posX = arr[2] << 8;
        posY = arr[3] << 8;
        // These fields are cleared before the switch so that types that never set them start from
        // -1 or 0.
        animId = -1;
        blendMode = 0;
        attackCount = 0;
        cameraOwnerId = -1;
        uid = arr[1];
        switch (type) {
            case -12:
                params = new int[3];
                params[0] = arr[5];
                params[1] = arr[6];
                params[2] = arr[7];
                // Case -12 keeps whole-pixel screen coordinates, which moveToTarget steps toward
                // the target in params[0] and params[1].
                screenX = arr[2];
                screenY = arr[3];
                break;
            case -11:
                depth = 20;
                // 61440 is 240 << 8, a fixed y of pixel 240.
                posY = 61440;
                GameEngine.infoText = GameEngine.getString(66);
                // String 66 is formatted with the app's MIDlet-Version property and string 31,
                // then shown in panel 3.
                GameEngine.infoText = GameEngine.formatString(GameEngine.infoText, new String[]{GameEngine.midlet.getAppProperty("MIDlet-Version"), GameEngine.getString(31)});
                GameEngine.textPanels[3].setText(GameEngine.infoText);
                // The offset is the item count of panel 2 plus 4.
                GameEngine.infoOffset = GameEngine.textPanels[2].getItemCount() + 4;
                GameEngine.shownText = GameEngine.infoText;
                GameEngine.infoTimer = 9999;
                GameEngine.infoVisible = true;
                break;
            case -9:
                depth = 11;
                params = new int[10];
                params[0] = 0;
                break;
            case -6:
                depth = 11;
                params = new int[1];
                params[0] = -1;
                break;
            case -2:
                depth = -1;
                break;
            case 1:
                params = new int[16];
                params[0] = arr[5];
                params[1] = arr[6];
                params[2] = arr[7];
                params[3] = arr[8];
                params[4] = arr[9];
                params[5] = arr[10];
                params[6] = arr[11];
                params[7] = arr[12];
                params[8] = arr[13];
                params[9] = arr[14];
                params[10] = arr[15];
                params[11] = arr[16];
                params[12] = arr[17];
                params[13] = arr[18];
                params[14] = arr[19];
                params[15] = arr[20];
                break;
            case 2:
                params = new int[14];
                params[0] = arr[5];
                params[1] = arr[6];
                params[2] = arr[7];
                params[3] = arr[8];
                params[4] = arr[9];
                params[5] = arr[10];
                params[6] = arr[11];
                params[7] = arr[12];
                params[8] = arr[13];
                params[9] = arr[14];
                params[10] = arr[15];
                params[11] = arr[16];
                params[12] = arr[17];
                params[13] = arr[18];
                break;
            case 7:
                // arr[4] gives how many fields to copy; a count of zero or less leaves all 15
                // slots at 0, and a count above 15 throws ArrayIndexOutOfBoundsException.
                int paramCount_7 = arr[4];
                params = new int[15];
                if (paramCount_7 > 0) {
                    for (int i = 0; i < paramCount_7; ++i) {
                        params[i] = arr[5 + i];
                    }
                }
                depth = 100;
                // params[3] lands in bits 12 and up of flags.
                flags |= params[3] << 12;
                if (bounds == null) bounds = new int[4];
                // Area kinds 10 and 11 use the pixel-space rectangle in polyY; every other kind
                // uses fixed-point bounds.
                if (params[0] == 10 || params[0] == 11) {
                    // snap the area to a 16-pixel grid
                    polyY = new int[4];
                    polyY[0] = arr[2];
                    polyY[1] = arr[3];
                    polyY[2] = arr[2] + params[1];
                    polyY[3] = arr[3] + params[2];
                    // Left and top round down and right and bottom round up to the next multiple
                    // of 16: x 37 gives 32, and a right edge of 57 gives 64; an edge already on 64
                    // still moves to 80.
                    polyY[0] = polyY[0] / 16 << 4;
                    polyY[1] = polyY[1] / 16 << 4;
                    polyY[2] = (polyY[2] / 16 + 1) << 4;
                    polyY[3] = (polyY[3] / 16 + 1) << 4;
                } else {
                    bounds[0] = arr[2] << 8;
                    bounds[1] = arr[3] << 8;
                    // + binds tighter than <<, so this is (x + width) << 8.
                    bounds[2] = arr[2] + params[1] << 8;
                    bounds[3] = arr[3] + params[2] << 8;
                }
                params[13] = -20;
                break;
            case 8:
                polyY = new int[8];
                for (int i = 0; i < 4; ++i) {
                    // Corner offsets in arr[5..12] are relative to the actor and are converted to
                    // fixed point before being added.
                    polyY[i << 1] = (arr[5 + (i << 1)] << 8) + posX;
                    polyY[(i << 1) + 1] = (arr[5 + (i << 1) + 1] << 8) + posY;
                }
                int[] tmp_8 = polyY;
                // bounding box of the four corner points
                polyX = new int[]{GameEngine.min(GameEngine.min(tmp_8[0], tmp_8[2]), GameEngine.min(tmp_8[4], tmp_8[6])), GameEngine.min(GameEngine.min(tmp_8[1], tmp_8[3]), GameEngine.min(tmp_8[5], tmp_8[7])), GameEngine.max(GameEngine.max(tmp_8[0], tmp_8[2]), GameEngine.max(tmp_8[4], tmp_8[6])), GameEngine.max(GameEngine.max(tmp_8[1], tmp_8[3]), GameEngine.max(tmp_8[5], tmp_8[7]))};
                break;
            case 9:
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = posX + (arr[5] << 8);
                bounds[3] = posY + (arr[6] << 8);
                // Only records longer than 9 fields can mark type 9 as removed; shorter ones stay
                // in place.
                if (arr.length > 9 && arr[9] == 0) isRemoved = true;
                break;
            case 10:
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = posX + (arr[5] << 8);
                bounds[3] = posY + (arr[6] << 8);
                params = new int[4];
                // The four extra values arr[7..10] are stored in fixed point, with arr[9] going to
                // params[2] and arr[10] to params[3].
                params[2] = arr[9] << 8;
                params[0] = arr[7] << 8;
                params[1] = arr[8] << 8;
                params[3] = arr[10] << 8;
                break;
            case 20:
                animId = arr[5];
                // && binds tighter than ||, so blend mode 1 applies to animation 3 on level 4 and
                // to animations 8 or 20 on level 7; the mode picks which bit is set in the
                // resource tables below.
                if (GameEngine.levelIndex == 4 && animId == 3 || GameEngine.levelIndex == 7 && (animId == 8 || animId == 20)) {
                    blendMode = 1;
                }
                actionArg = arr[6];
                depth = arr[8] + 10;
                if (arr[7] == 0) isDead = true;
                params = new int[1];
                params[0] = arr[9];
                break;
            case 21:
                animId = arr[5];
                if (GameEngine.levelIndex == 4 && animId == 3 || GameEngine.levelIndex == 7 && (animId == 8 || animId == 20)) {
                    blendMode = 1;
                }
                depth = arr[8] + 10;
                if (arr[7] == 0) isDead = true;
                animFrame = arr[6];
                params = new int[3];
                params[0] = arr[9];
                params[1] = arr[10];
                params[2] = 0;
                if (params[1] == 1) {
                    // Only when params[1] is 1 does deathTimer get a value from
                    // GameEngine.randomRange(1800, 4500); otherwise it keeps its previous value.
                    deathTimer = GameEngine.randomRange(1800, 4500);
                }
                break;
            case 23:
                attacking2 = false;
                animId = arr[5];
                depth = arr[8] + 10;
                if (arr[7] == 0) isDead = true;
                animFrame = arr[6];
                params = new int[16];
                // Health starts full: health and maxHealth both take arr[10].
                maxHealth = health = arr[10];
                params[0] = arr[6];
                params[1] = arr[11];
                params[2] = arr[12];
                params[3] = arr[13];
                params[4] = arr[14];
                params[5] = arr[15];
                params[6] = arr[16];
                params[7] = arr[17];
                params[8] = arr[18];
                params[9] = arr[19];
                params[10] = arr[20];
                params[11] = arr[21];
                params[12] = arr[22];
                // params[13] stays 0, because arr[23] and arr[24] go to params[14] and params[15].
                params[14] = arr[23];
                params[15] = arr[24];
                // Negative slots default to offsets from params[0]: with params[0] = 4, slots 6 to
                // 9 become 5, 9, 8 and 7.
                if (params[6] < 0) params[6] = params[0] + 1;
                if (params[7] < 0) params[7] = params[0] + 5;
                if (params[8] < 0) params[8] = params[0] + 4;
                if (params[9] < 0) params[9] = params[0] + 3;
                if (arr[9] == 0) isRemoved = true;
                if (animId == 17 && params[0] == 0) {
                    attacking2 = true;
                }
                break;
            case 24:
                animId = 18;
                animFrame = arr[5];
                if (arr[6] == 0) isDead = true;
                depth = arr[7] + 10;
                if (arr[8] == 0) isRemoved = true;
                params = new int[4];
                params[0] = arr[9];
                params[1] = arr[10];
                params[2] = arr[11];
                params[3] = arr[12];
                // The wait timer starts from the first extra field.
                waitTimer2 = params[0];
                break;
            case 25:
                animId = arr[5];
                depth = arr[8] + 10;
                if (arr[7] == 0) isDead = true;
                animFrame = arr[6];
                params = new int[14];
                params[0] = arr[6];
                params[1] = arr[9];
                params[2] = arr[10];
                health = maxHealth = arr[11];
                params[3] = arr[12];
                params[4] = arr[13];
                params[5] = arr[14];
                params[6] = arr[15];
                params[7] = arr[16];
                params[8] = arr[17];
                params[9] = arr[18];
                params[10] = arr[19];
                break;
            case 26:
                animId = arr[5];
                depth = arr[8] + 10;
                if (arr[7] == 0) isDead = true;
                animFrame = arr[6];
                params = new int[5];
                // params[0] takes the raw pixel y from arr[3], not the fixed-point posY.
                params[0] = arr[3];
                params[1] = arr[9];
                params[2] = arr[10];
                params[3] = arr[11];
                params[4] = arr[12];
                break;
            case 27:
                animId = 25;
                params = new int[6];
                animFrame = params[0] = arr[5];
                depth = arr[6] + 10;
                if (arr[7] == 0) isDead = true;
                if (arr[8] == 0) isRemoved = true;
                params[1] = arr[9];
                // params[2..5] form a fixed-point rectangle offset from the actor: with posX 2560
                // and arr[10] = 4, params[2] is 3584, and arr[12] = 6 then gives params[4] = 5120;
                // groundOffset copies the bottom edge.
                params[2] = posX + (arr[10] << 8);
                params[3] = posY + (arr[11] << 8);
                params[4] = params[2] + (arr[12] << 8);
                groundOffset = params[5] = params[3] + (arr[13] << 8);
                break;
            case 28:
                animId = arr[5];
                depth = arr[9] + 10;
                if (arr[7] == 0) isDead = true;
                if (arr[8] == 0) isRemoved = true;
                animFrame = arr[6];
                params = new int[3];
                params[0] = arr[10];
                params[1] = arr[11];
                params[2] = arr[12];
                gridTable = new int[3][3];
                screenList = new Frame[3];
                break;
            case 29:
                animId = 26;
                if (arr[8] == 0) isDead = true;
                if (arr[9] == 0) isRemoved = true;
                depth = arr[10] + 10;
                params = new int[3];
                params[0] = arr[5];
                params[1] = arr[6];
                // The frame is taken from params[1], the second extra field.
                animFrame = params[1];
                params[2] = arr[7];
                break;
            case 40:
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = posX + (arr[5] << 8);
                bounds[3] = posY + (arr[6] << 8);
                params = new int[8];
                params[0] = arr[7];
                params[1] = arr[8];
                params[2] = arr[9] << 8;
                params[3] = arr[10] << 8;
                params[4] = arr[11];
                params[5] = arr[12];
                params[6] = arr[13];
                // The 15th field is optional and defaults to -1.
                if (arr.length > 14) params[7] = arr[14];
                else params[7] = -1;
                break;
            case 41:
                // Type 41 is always marked removed on load, whatever the record says.
                isRemoved = true;
                params = new int[22];
                params[0] = arr[5];
                params[1] = arr[6];
                params[2] = arr[7];
                params[3] = arr[8];
                params[16] = arr[19];
                params[4] = arr[9];
                params[17] = arr[20];
                params[5] = arr[10];
                params[18] = arr[21];
                params[6] = arr[11];
                params[7] = arr[12];
                params[8] = arr[13];
                // The division runs only when params[8] is positive, so a zero divisor gives 0:
                // arr[14] = 300 with params[8] = 4 gives 75.
                params[9] = params[8] <= 0 ? 0 : arr[14] / params[8];
                params[10] = arr[15];
                params[12] = arr[17];
                params[11] = arr[16];
                // params[13] and params[14] (set below) start as copies of params[2] and
                // params[8], the same copies that reset makes.
                params[13] = params[2];
                params[15] = arr[18];
                // Same test as arr.length > 22; short records default the optional fields to 0.
                if ((arr.length - 1) >= 22) {
                    params[19] = arr[22];
                } else {
                    params[19] = 0;
                }
                if (arr.length > 23) params[20] = arr[23];
                else params[20] = 0;
                params[21] = 0;
                // Ensures params[11] >= params[12]: a pair of 3 and 7 becomes 7 and 3.
                if (params[12] > params[11]) {
                    int tmp = params[11];
                    params[11] = params[12];
                    params[12] = tmp;
                }
                params[14] = params[8];
                // setState3 runs only after all slots are filled, so it sees the final params.
                setState3(1);
                spawnIndex2 = 0;
                break;
            case 42:
                bounds = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = posX + (arr[5] << 8);
                bounds[3] = posY + (arr[6] << 8);
                params = new int[11];
                params[0] = arr[7];
                params[1] = arr[8];
                params[2] = arr[9];
                params[3] = arr[10];
                params[4] = arr[11];
                params[5] = arr[12];
                params[6] = arr[13];
                params[7] = arr[17];
                params[8] = params[2];
                // Random start value drawn with params[4] + 1 as the upper argument.
                params[9] = GameEngine.randomRange(1, params[4] + 1);
                params[10] = -1;
                waitTimer2 = 3000;
                int givePoints = 0;
                // Counts how many of arr[14..16] are positive, giving one pathGrid row for each;
                // if all are zero, pathGrid stays null.
                for (int i = 14; i <= 16; i++) {
                    if (arr[i] > 0) {
                        givePoints++;
                    }
                }
                if (givePoints > 0) {
                    pathGrid = new int[givePoints][][];
                    // Rows are spread over the fixed-point height: height 40 with 3 rows gives
                    // 10240 / 2 = 5120, so rows sit at posY, +5120 and +10240; a single row sits
                    // at posY because its index is 0.
                    int verticalSpacing = (givePoints > 1 ? (arr[6] << 8) / (givePoints - 1) : (arr[6] << 8));
                    int currentIndex = 0;
                    for (int i = 14; i <= 16; i++) {
                        if (arr[i] > 0) {
                            // The width is split into count + 1 gaps so points fall strictly
                            // inside: width 30 with 2 points gives 2560, placing them at posX +
                            // 2560 and posX + 5120.
                            int horizontalSpacing = (arr[5] << 8) / (arr[i] + 1);
                            pathGrid[currentIndex] = new int[arr[i]][3];
                            for (int j = 0; j < arr[i]; j++) {
                                pathGrid[currentIndex][j][0] = posX + (j + 1) * horizontalSpacing; // X
                                pathGrid[currentIndex][j][1] = posY + (verticalSpacing * currentIndex); // Y
                                pathGrid[currentIndex][j][2] = -1;
                            }
                            currentIndex++;
                        }
                    }
                }
                setState3(1);
                break;
            case 43:
                // flags is taken from the record before refreshFacing is called.
                flags = arr[17];
                refreshFacing();
                animId = arr[5];
                animFrame = arr[6];
                // Only the last decimal digit is kept (27 gives 7); it later picks the bit set in
                // spriteMaskB.
                attackCount = arr[7] % 10;
                if (arr[8] == 0) isDead = true;
                depth = arr[9] + 10;
                if (arr[10] == 0) isRemoved = true;
                params = new int[9];
                params[0] = arr[11];
                params[1] = arr[12];
                params[2] = arr[13];
                params[3] = arr[14];
                params[4] = arr[15];
                params[8] = arr[16];
                // 20 << 8 is 5120, that is 20 pixels in fixed point.
                params[5] = 20 << 8;
                params[6] = posX;
                params[7] = posY;
                // Health comes from the static sharedIndex rather than from the record.
                health = sharedIndex;
                break;
            case 44:
                animId = 0;
                depth = arr[8] + 10;
                if (arr[7] == 0) isDead = true;
                animFrame = arr[6];
                attackCount = arr[5];
                // A non-zero arr[9] makes this actor the tracked one: health comes from the stage
                // table and the static attack charge restarts at 0 of 100000.
                if (arr[9] == 0) {
                    isRemoved = true;
                } else {
                    maxHealth = health = indexTable[stageIndex - 1];
                    maxAttackCharge = 100000;
                    attackCharge = 0;
                    GameEngine.trackedActor = this;
                }
                params = new int[0];
                break;
            case 45:
                flags = arr[36];
                refreshFacing();
                animId = 1 + arr[13];
                // A depth of -999 is stored unchanged; any other value gets the usual +10.
                if (arr[8] == -999) depth = arr[8];
                else depth = arr[8] + 10;
                if (arr[7] == 0) isDead = true;
                animFrame = arr[6];
                attackCount = arr[5] % 10;
                // Slots not assigned below stay 0.
                params = new int[74];
                // Assigned directly, so this can also clear isRemoved.
                isRemoved = arr[9] == 0;
                params[43] = arr[11];
                params[44] = arr[12];
                params[36] = -1;
                params[2] = arr[10];
                // Values above 10 collapse to 1: 12 gives 1, and 7 stays 7.
                cameraOwnerId = arr[35] > 10 ? 1 : arr[35];
                params[48] = arr[14];
                // Called after params[2] is set from arr[10], so it sees that value.
                mapStateToSlot(params[2]);
                params[38] = 100;
                params[49] = arr[15];
                params[50] = arr[16];
                params[51] = arr[17];
                params[52] = arr[18];
                params[53] = arr[19];
                params[54] = arr[20];
                params[55] = arr[21];
                params[56] = arr[22];
                params[57] = arr[23];
                params[58] = arr[24];
                params[59] = arr[25];
                params[60] = arr[26];
                params[61] = arr[27];
                params[62] = arr[28];
                params[63] = arr[29];
                params[64] = arr[30];
                params[65] = arr[31];
                params[66] = arr[32];
                params[67] = arr[33];
                params[71] = arr[34];
                params[72] = 0;
                params[73] = 0;
                params[69] = -1;
                // setState3(0) runs only when params[51] is 0 or params[52] differs from
                // params[53].
                if (params[51] == 0 || params[52] != params[53]) {
                    setState3(0);
                }
                break;
            case 46:
                flags = arr[19];
                animId = 9;
                animFrame = arr[5];
                attackCount = arr[6] % 10;
                if (arr[7] == 0) isDead = true;
                depth = arr[8] + 10;
                params = new int[10];
                if (arr[9] == 0) isRemoved = true;
                params[9] = arr[18];
                params[0] = arr[10];
                params[1] = arr[11];
                params[2] = arr[12];
                params[3] = arr[13];
                // A period of zero or less becomes 10000, and waitTimer2 starts from it.
                if (params[3] <= 0) params[3] = 10000;
                params[4] = posX;
                params[5] = posY;
                params[6] = arr[14] << 8;
                params[7] = arr[15] << 8;
                params[8] = arr[16];
                waitTimer2 = params[3];
                spawnIndex = arr[17];
                break;
            case 47:
                animId = 3;
                animFrame = arr[5];
                attackCount = arr[6] % 10;
                if (arr[7] == 0) isDead = true;
                depth = arr[8] + 10;
                if (arr[9] == 0) isRemoved = true;
                params = new int[7];
                params[0] = arr[10];
                params[1] = arr[11];
                params[2] = arr[12];
                params[3] = arr[13];
                // A value of 2 is replaced with a random choice from GameEngine.randomRange(0, 2).
                if (params[3] == 2) params[3] = GameEngine.randomRange(0, 2);
                params[4] = arr[14];
                // A non-positive value defaults to 5000.
                if (params[4] <= 0) params[4] = 5000;
                spawnIndex = arr[15];
                params[5] = posX;
                params[6] = posY;
                break;
            case 48:
                animId = 3;
                animFrame = arr[5];
                attackCount = arr[6] % 10;
                if (arr[7] == 0) isDead = true;
                depth = arr[8] + 10;
                if (arr[9] == 0) isRemoved = true;
                params = new int[2];
                break;
            case 49:
                animId = 7;
                animFrame = arr[5];
                attackCount = arr[6] % 10;
                if (arr[7] == 0) isDead = true;
                depth = arr[8] + 10;
                if (arr[9] == 0) isRemoved = true;
                params = new int[20];
                params[1] = arr[12];
                params[2] = arr[13];
                params[3] = arr[14];
                params[4] = arr[15];
                params[0] = arr[10];
                params[11] = posX;
                params[12] = posY;
                params[18] = arr[17] << 8;
                params[19] = arr[18] << 8;
                spawnIndex = arr[16];
                maxHealth = health = arr[11];
                // Zero or negative health from the record falls back to 1000.
                if (health <= 0) {
                    health = 1000;
                    maxHealth = 1000;
                }
                break;
            case 50:
                animId = 2;
                animFrame = arr[5];
                attackCount = arr[6] % 10;
                if (arr[7] == 0) isDead = true;
                depth = arr[8] + 10;
                if (arr[9] == 0) isRemoved = true;
                params = new int[12];
                params[1] = arr[11];
                params[2] = arr[12];
                params[3] = arr[13];
                params[4] = arr[15];
                params[5] = arr[16];
                params[8] = posX;
                params[9] = posY;
                spawnIndex = arr[14];
                maxHealth = health = arr[10];
                if (health <= 0) {
                    health = 1000;
                    maxHealth = 1000;
                }
                params[6] = 0;
                // params[0], params[7] and params[10] stay 0, while params[11] starts at -1.
                params[11] = -1;
                break;
            case 51:
                flags = arr[20];
                animId = 4;
                animFrame = arr[5];
                if (arr[6] == 0) isDead = true;
                depth = arr[7] + 10;
                if (arr[8] == 0) isRemoved = true;
                params = new int[14];
                params[1] = arr[10];
                params[2] = arr[11];
                params[3] = arr[12];
                params[4] = arr[13];
                params[7] = posX;
                params[8] = posY;
                spawnIndex = arr[14];
                health = maxHealth = arr[9];
                // Two consecutive x extents: params[9] is posX plus arr[15] pixels, and params[10]
                // adds arr[17] pixels on top of that.
                params[9] = posX + (arr[15] << 8);
                params[10] = params[9] + (arr[17] << 8);
                params[11] = arr[19];
                params[12] = posX;
                params[13] = posY;
                params[5] = 0;
                break;
            default:
                // Unknown record types become -1, which also skips the resource registration
                // below.
                type = -1;
        }
        // Registration marks which animation variants must be loaded.
        if (animId > -1 && type != -1) {
            refreshFacing();
            // This path ORs bit blendMode into spriteMaskA and bit attackCount into spriteMaskB,
            // so blend 1 with attack count 3 adds 2 and 8.
            if (type == 44 || type == 43 || type == 48 || Actor.isSpecialType(type)) {
                resourceEnabled[animId & 268435455] = true;
                spriteMaskA[animId & 268435455] |= 1 << blendMode;
                spriteMaskB[animId & 268435455] |= 1 << attackCount;
                // These two types also need entry 28 with bit 0.
                if (type == 47 || type == 48) {
                    needLoad[28] = true;
                    imageSizes[28] |= 1;
                }
            } else if ((animId & 268435455) < 35) {
                needLoad[animId & 268435455] = true;
                imageSizes[animId & 268435455] |= 1 << blendMode;
            }
        }
    }

    /**
     * Restores the working copies params[13] and params[14] from params[2] and params[8], as type
     * 41's load does, so params needs at least 15 slots.
     */
    final void reset() {
        params[13] = params[2];
        params[14] = params[8];
        active2 = false;
        state = 1;
    }

    /**
     * Returns the empty string for every type other than 45, 49, 50 and 51; type 45 picks string
     * 80 plus its params[2].
     */
    public final String getText() {
        String s = "";
        switch (type) {
            case 45:
                s = GameEngine.getString(80 + params[2]);
                break;
            case 49:
                s = GameEngine.getString(88);
                break;
            case 50:
                s = GameEngine.getString(89);
                break;
            case 51:
                s = GameEngine.getString(90);
                break;
        }
        return s;
    }

    /**
     * Each call moves screenX and screenY one GameEngine.approach step toward params[0] and
     * params[1]. On arrival, sequence 0 is switched to sequence 1, and once that finishes the
     * actor is marked dead and spawnEffect gets params[2]; the isDead check keeps the effect from
     * being spawned a second time.
     */
    public final void moveToTarget() {
        if (!isDead) {
            screenX = GameEngine.approach(screenX, params[0], 1, 4);
            screenY = GameEngine.approach(screenY, params[1], 1, 4);
            if (screenX == params[0] && screenY == params[1]) {
                if (sprite.getSequenceIndex() == 0) {
                    sprite.play(1, 1);
                }
                if (sprite.isDone()) {
                    isDead = true;
                    spawnEffect(null, params[2]);
                }
            }
        }
    }

    /**
     * Draws only while alive: the sprite is advanced by this frame's time before it is positioned
     * and rendered, so the drawn frame matches the current tick.
     */
    public final void sendPosition() {
        if (!isDead) {
            sprite.getSequence().releaseTrack(3);
            sprite.advance(GameEngine.frameTime);
            sprite.setPosition(screenX, screenY);
            sprite.render();
        }
    }

    final void centerOnTile() {
        // Adding 128, half a pixel in fixed point, rounds to the nearest pixel: posX 2700 gives
        // 2828 >> 8 = 11 before the scroll is subtracted.
        screenX = (posX + 128 >> 8) - Frame.getScrollX(1);
        screenY = (posY + 128 >> 8) - Frame.getScrollY(1);
    }
}
