package com.solsatra.android.ANMP.GloftIMRT_scr800;

// Game actor holding position, type and per-type parameters
final class Actor implements LayoutConstants, Updatable {

    static int bonusProgress;
    static int bonusLimit;
    public static int bonusTimer;
    static SpriteSheet spriteSheets[] = null;
    private static boolean frameLoaded[] = null;
    private static int frameCounts[] = null;
    static boolean cellEnabled[] = null;
    private static int cellMaskA[] = null;
    private static int cellMaskB[] = null;
    static int effectCount = 0;
    static Actor player = null;
    /**
     * Passed as a rectangle to rectsOverlap in isOnScreen.
     */
    private static int keyState[] = new int[4];
    private static int levelHeights[];
    private static int storedHealth;
    private static int actorGrid[][];
    private static Animator animSprites[];
    int id;
    int type;
    /**
     * Fixed point with 8 fractional bits: the pixel value shifted left by 8.
     */
    int posX;
    int posY;
    private int renderLayer;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    private int fireLastInRange;
    boolean enabled;
    int flags;
    int actorParams[];
    /**
     * Fixed-point [left, top, right, bottom]; right and bottom are position plus size.
     */
    int actorBounds[];
    private int boundingBox[];
    private int shapePoints[];
    private int attackDelay;
    private int eventTimer;
    private int followEndY;
    private boolean attackFanState = false;
    private int attackMode = -1;
    boolean dead = false;
    boolean removed = false;
    int heightOffset = 0;
    int spriteIndex = -1;
    int eventType = 0;
    private int poseFrame = 0;
    private int phase = 0;
    private int actorColorParams = 0;
    private int attackTimer = 0;
    private int autoFirePositions[][][] = null;

    // Gets the display label text for a menu item type
    public final String getLabel() {
        String s;
        s = "";
        switch (this.type) {
            case 45:
                // Type 45 uses actorParams[2] as an offset from text id 80. Types not listed
                // return an empty string.
                s = Game.getText(this.actorParams[2] + 80);
                break;

            case 49:
                s = Game.getText(88);
                break;

            case 50:
                s = Game.getText(89);
                break;

            case 51:
                s = Game.getText(90);
                break;

            default:
                break;
        }
        return s;
    }

    // Recalculates screen X/Y from world position
    final void updateScreenPosition() {
        // Positions carry 8 fractional bits, and adding 0x80 rounds to the nearest pixel before
        // the shift. For example, posX 0x1280 (18.5 px) gives 19, and then the camera offset is
        // subtracted.
        this.screenX = ((this.posX + 0x80) >> 8) - Animator.getCameraX(1);
        this.screenY = ((this.posY + 0x80) >> 8) - Animator.getCameraY(1);
    }

    // Returns true if actor is currently visible on screen
    final boolean isOnScreen() {
        // 268435456 is 1 << 28, the bit just above the 0xfffffff mask used when registering
        // sprites. Only this exact value forces visibility; a value with extra low bits falls
        // through to the normal tests.
        if (spriteIndex == 268435456)
            return true;
        if (type == 27 && !dead) {
            int rect[] = {
                    actorParams[2], actorParams[3], actorParams[4], actorParams[5]
            };
            // The rectangle is the fixed-point box loadFromData builds for type 27. An overlap
            // with keyState makes a live actor visible wherever it is.
            if (rectsOverlap(keyState, rect))
                return true;
        }
        if ((spriteIndex == 29) && (type == 21))
            return true;
        // This hide comes after the earlier forced-visible checks, so those still win over it, but
        // it overrides the type 26, 28, 43 and 45 checks below.
        if ((spriteIndex == 1) && (poseFrame == 7))
            return false;
        if (type == 26)
            return true;
        if (type == 28)
            return true;
        if (type == 43 && (actorParams[4] == 1 || actorParams[4] == 2))
            return true;
        if (type == 45 && state == 3) {
            return true;
        }
        // Types 20 and 21 outside this box are hidden at once; those inside still go through the
        // 320-pixel test that follows.
        if ((type == 20 || type == 21)
                && !(screenY + 0x140 - ((heightOffset + 0x80) >> 8) >= 0
                && (screenY - 640) - ((heightOffset + 0x80) >> 8) <= Game.screenHeight
                && (screenX + 320) >= 0
                && (screenX - 320) <= Game.screenWidth))
            return false;
        // Types 41 and 42 are always visible. Others count as visible within 320 pixels of any
        // screen edge, with the vertical test shifted by heightOffset rounded to whole pixels. For
        // example, screenY -300 with heightOffset 0 gives 20 >= 0, so the actor is visible.
        return type != 41 && type != 42
                ? (screenY + 320 - ((heightOffset + 0x80) >> 8) >= 0
                && (screenY - 320) - ((heightOffset + 0x80) >> 8) <= Game.screenHeight
                && (screenX + 320) >= 0
                && (screenX - 320) <= Game.screenWidth)
                : true;
    }

    // Initializes the actor from a level data record
    void loadFromData(int data[]) {
        // All types share this layout: data[0] type, data[1] id, data[2] and data[3] position in
        // pixels, converted here to 8-bit fixed point. Only the fields set here are reset; dead,
        // removed, flags, health and the arrays keep earlier values unless a branch below sets
        // them.
        this.type = data[0];
        this.posX = data[2] << 8;
        this.posY = data[3] << 8;
        this.spriteIndex = -1;
        this.actorColorParams = 0;
        this.phase = 0;
        this.attackMode = -1;
        this.id = data[1];

        switch (this.type) {
            case -12:
                this.actorParams = new int[3];
                this.actorParams[0] = data[5];
                this.actorParams[1] = data[6];
                this.actorParams[2] = data[7];
                // Type -12 keeps the raw pixel position in screenX and screenY instead of a
                // camera-relative one.
                this.screenX = data[2];
                this.screenY = data[3];
                break;

            case -11:
                this.renderLayer = 20;
                // 0x1e000 is 480 pixels in fixed point, replacing the loaded Y.
                this.posY = 0x1e000;
                Game.infoText = Game.getText(66);
                Game.infoText = Game.formatText(Game.infoText, new String[]{
                        Game.midlet.getProperty("MIDlet-Version"), Game.getText(31)
                });
                Game.textFields[3].setText(Game.infoText);
                Game.messageOffsetY = Game.textFields[2].getHeight() + 4;
                Game.shownText = Game.infoText;
                Game.messageTimer = 9999;
                Game.messageVisible = true;
                break;

            case -9:
                this.renderLayer = 11;
                this.actorParams = new int[10];
                this.actorParams[0] = 0;
                break;

            case -6:
                this.renderLayer = 11;
                this.actorParams = new int[1];
                this.actorParams[0] = -1;
                break;

            case -2:
                this.renderLayer = -1;
                break;

            case 1:
                this.actorParams = new int[16];
                this.actorParams[0] = data[5];
                this.actorParams[1] = data[6];
                this.actorParams[2] = data[7];
                this.actorParams[3] = data[8];
                this.actorParams[4] = data[9];
                this.actorParams[5] = data[10];
                this.actorParams[6] = data[11];
                this.actorParams[7] = data[12];
                this.actorParams[8] = data[13];
                this.actorParams[9] = data[14];
                this.actorParams[10] = data[15];
                this.actorParams[11] = data[16];
                this.actorParams[12] = data[17];
                this.actorParams[13] = data[18];
                this.actorParams[14] = data[19];
                this.actorParams[15] = data[20];
                break;

            case 2:
                this.actorParams = new int[14];
                this.actorParams[0] = data[5];
                this.actorParams[1] = data[6];
                this.actorParams[2] = data[7];
                this.actorParams[3] = data[8];
                this.actorParams[4] = data[9];
                this.actorParams[5] = data[10];
                this.actorParams[6] = data[11];
                this.actorParams[7] = data[12];
                this.actorParams[8] = data[13];
                this.actorParams[9] = data[14];
                this.actorParams[10] = data[15];
                this.actorParams[11] = data[16];
                this.actorParams[12] = data[17];
                this.actorParams[13] = data[18];
                break;

            case 7:
                // data[4] says how many parameters follow from data[5]. At most 15 fit, and
                // entries past the count stay 0.
                int count = data[4];
                if (count > 0) {
                    this.actorParams = new int[15];
                    for (int i = 0; i < count; i++)
                        this.actorParams[i] = data[i + 5];

                }

                this.renderLayer = 100;
                // actorParams[3] is ORed into flags from bit 12 upward, leaving the low 12 bits as
                // they were.
                this.flags |= this.actorParams[3] << 12;
                if (this.actorBounds == null)
                    this.actorBounds = new int[4];
                if (this.actorParams[0] ==  10 || this.actorParams[0] == 11) {
                    // Rectangle snapped to a 32-pixel grid
                    this.shapePoints = new int[4];
                    this.shapePoints[0] = data[2];
                    this.shapePoints[1] = data[3];
                    this.shapePoints[2] = data[2] + this.actorParams[1];
                    this.shapePoints[3] = data[3] + this.actorParams[2];
                    // Minus binds tighter than shift, so this is (x / 32) << 5: the near edge
                    // snaps down to a multiple of 32 pixels, e.g. 70 becomes 64. Division
                    // truncates toward zero, so negative coordinates snap upward. Unlike
                    // actorBounds, these stay in whole pixels.
                    this.shapePoints[0] = this.shapePoints[0] / 32 << 32 - 27;
                    this.shapePoints[1] = this.shapePoints[1] / 32 << 32 - 27;
                    // The far edge moves to the end of its cell, e.g. 100 becomes 128. An edge
                    // already on the grid still grows a cell, so 96 also becomes 128.
                    this.shapePoints[2] = this.shapePoints[2] / 32 + 1 << 32 - 27;
                    this.shapePoints[3] = this.shapePoints[3] / 32 + 1 << 32 - 27;
                } else {
                    // Addition binds tighter than shift, so the right and bottom edges are
                    // (position + size) in fixed point. For example, x 10 and width 20 give 30 <<
                    // 8 = 7680.
                    this.actorBounds[0] = data[2] << 8;
                    this.actorBounds[1] = data[3] << 8;
                    this.actorBounds[2] = data[2] + this.actorParams[1] << 8;
                    this.actorBounds[3] = data[3] + this.actorParams[2] << 8;
                }
                // Overwrites whatever the record put at index 13.
                this.actorParams[13] = -20;
                break;

            case 8:
                // Four corner points, then their bounding box
                this.shapePoints = new int[8];
                for (int j = 0; j < 4; j++) {
                    // data[5..12] hold x,y pixel offsets relative to the actor. They become
                    // absolute fixed-point points.
                    this.shapePoints[j << 1] = (data[(j << 1) + 5] << 8) + this.posX;
                    this.shapePoints[(j << 1) + 1] = (data[(j << 1) + 5 + 1] << 8) + this.posY;
                }
                this.boundingBox = new int[4];
                // boundingBox holds [minX, minY, maxX, maxY] of the four corners.
                this.boundingBox[0] = Game.min(Game.min(this.shapePoints[0], this.shapePoints[2]), Game.min(this.shapePoints[4], this.shapePoints[6]));
                this.boundingBox[1] = Game.min(Game.min(this.shapePoints[1], this.shapePoints[3]), Game.min(this.shapePoints[5], this.shapePoints[7]));
                this.boundingBox[2] = Game.max(Game.max(this.shapePoints[0], this.shapePoints[2]), Game.max(this.shapePoints[4], this.shapePoints[6]));
                this.boundingBox[3] = Game.max(Game.max(this.shapePoints[1], this.shapePoints[3]), Game.max(this.shapePoints[5], this.shapePoints[7]));
                break;

            case 9:
                this.actorBounds = new int[4];
                this.actorBounds[0] = this.posX;
                this.actorBounds[1] = this.posY;
                this.actorBounds[2] = this.posX + (data[5] << 8);
                this.actorBounds[3] = this.posY + (data[6] << 8);
                // data[9] is optional; a shorter record leaves removed unchanged.
                if (data.length > 9 && data[9] == 0 )
                    this.removed = true;
                break;

            case 10:
                this.actorBounds = new int[4];
                this.actorBounds[0] = this.posX;
                this.actorBounds[1] = this.posY;
                this.actorBounds[2] = this.posX + (data[5] << 8);
                this.actorBounds[3] = this.posY + (data[6] << 8);
                this.actorParams = new int[4];
                this.actorParams[2] = data[9] << 8;
                this.actorParams[0] = data[7] << 8;
                this.actorParams[1] = data[8] << 8;
                this.actorParams[3] = data[10] << 8;
                break;

            case 20:
                this.spriteIndex = data[5];
                // && binds tighter than ||, so each level is tested against its own sprite list.
                // actorColorParams later picks which bit is set in the sprite slot's mask.
                if ((Game.currentLevel == 4 && this.spriteIndex == 3) || (Game.currentLevel == 7 && (this.spriteIndex == 8 || this.spriteIndex == 20)))
                    this.actorColorParams = 1;
                this.eventType = data[6];
                this.renderLayer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.actorParams = new int[1];
                this.actorParams[0] = data[9];
                break;

            case 22:
                this.spriteIndex = data[5];
                if ((Game.currentLevel == 4) && (this.spriteIndex == 4))
                    this.actorColorParams = 1;
                this.poseFrame = data[6];
                this.renderLayer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                break;

            case 21:
                this.spriteIndex = data[5];
                if ((Game.currentLevel == 4) && (this.spriteIndex == 3) || (Game.currentLevel == 7) && ((this.spriteIndex == 8) || (this.spriteIndex == 20)))
                    this.actorColorParams = 1;
                this.renderLayer = data[8] + 10;
                if(data[7] == 0)
                    this.dead = true;
                this.poseFrame = data[6];
                this.actorParams = new int[3];
                this.actorParams[0] = data[9];
                this.actorParams[1] = data[10];
                this.actorParams[2] = 0;
                if (this.actorParams[1] == 1)
                    this.attackDelay = Game.randomInt(1800, 4500);
                break;

            case 23:
                this.attackFanState = false;
                this.spriteIndex = data[5];
                this.renderLayer = data[8] + 10;
                if(data[7] == 0)
                    this.dead = true;
                this.poseFrame = data[6];
                this.actorParams = new int[16];
                this.maxHealth = this.health = data[10];
                this.actorParams[0] = data[6];
                this.actorParams[1] = data[11];
                this.actorParams[2] = data[12];
                this.actorParams[3] = data[13];
                this.actorParams[4] = data[14];
                this.actorParams[5] = data[15];
                this.actorParams[6] = data[16];
                this.actorParams[7] = data[17];
                this.actorParams[8] = data[18];
                this.actorParams[9] = data[19];
                this.actorParams[10] = data[20];
                this.actorParams[11] = data[21];
                this.actorParams[12] = data[22];
                this.actorParams[14] = data[23];
                this.actorParams[15] = data[24];
                // Negative entries 6 to 9 fall back to frames offset from the pose in
                // actorParams[0], so pose 2 gives 3, 7, 6 and 5. Index 13 is never loaded and
                // stays 0.
                if(this.actorParams[6] < 0)
                    this.actorParams[6] = this.actorParams[0] + 1;
                if(this.actorParams[7] < 0)
                    this.actorParams[7] = this.actorParams[0] + 5;
                if(this.actorParams[8] < 0)
                    this.actorParams[8] = this.actorParams[0] + 4;
                if(this.actorParams[9] < 0)
                    this.actorParams[9] = this.actorParams[0] + 3;
                if (data[9] == 0)
                    this.removed = true;
                if ((this.spriteIndex == 17) && (this.actorParams[0] == 0))
                    this.attackFanState = true;
                break;

            case 24:
                this.spriteIndex = 18;
                this.poseFrame = data[5];
                if (data[6] == 0)
                    this.dead = true;
                this.renderLayer = data[7] + 10;
                if (data[8] == 0)
                    this.removed = true;
                this.actorParams = new int[4];
                this.actorParams[0] = data[9];
                this.actorParams[1] = data[10];
                this.actorParams[2] = data[11];
                this.actorParams[3] = data[12];
                this.eventTimer = this.actorParams[0];
                break;

            case 25:
                this.spriteIndex = data[5];
                this.renderLayer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.poseFrame = data[6];
                this.actorParams = new int[14];
                this.actorParams[0] = data[6];
                this.actorParams[1] = data[9];
                this.actorParams[2] = data[10];
                this.health = this.maxHealth = data[11];
                this.actorParams[3] = data[12];
                this.actorParams[4] = data[13];
                this.actorParams[5] = data[14];
                this.actorParams[6] = data[15];
                this.actorParams[7] = data[16];
                this.actorParams[8] = data[17];
                this.actorParams[9] = data[17];
                this.actorParams[10] = data[19];
                break;

            case 26:
                this.spriteIndex = data[5];
                this.renderLayer = data[8] + 10;
                if(data[7] == 0)
                    this.dead = true;
                this.poseFrame = data[6];
                this.actorParams = new int[5];
                // This is data[3], the Y position in whole pixels, not fixed point.
                this.actorParams[0] = data[3];
                this.actorParams[1] = data[9];
                this.actorParams[2] = data[10];
                this.actorParams[3] = data[11];
                this.actorParams[4] = data[12];
                break;

            case 27:
                this.spriteIndex = 25;
                this.poseFrame = data[5];
                this.actorParams = new int[6];
                this.actorParams[0] = this.poseFrame;
                this.renderLayer = data[6] + 10;
                if (data[7] == 0)
                    this.dead = true;
                if (data[8] == 0)
                    this.removed = true;
                this.actorParams[1] = data[9];
                // Indices 2 to 5 form a fixed-point rectangle offset from the actor: left, top,
                // then right and bottom by adding width and height. For example, x 100, offset 10
                // and width 50 give 28160 and 40960. isOnScreen tests this box.
                this.actorParams[2] = this.posX + (data[10] << 8);
                this.actorParams[3] = this.posY + (data[11] << 8);
                this.actorParams[4] = this.actorParams[2] + (data[12] << 8);
                this.followEndY = this.actorParams[5] = this.actorParams[3] + (data[13] << 8);
                break;

            case 28:
                this.spriteIndex = data[5];
                this.renderLayer = data[9] + 10;
                if (data[7] == 0)
                    this.dead = true;
                if (data[8] == 0)
                    this.removed = true;
                this.poseFrame = data[6];
                this.actorParams = new int[3];
                this.actorParams[0] = data[10];
                this.actorParams[1] = data[11];
                this.actorParams[2] = data[12];
                // These fields are static, so each type 28 actor loaded replaces the grid and
                // sprites shared by all actors.
                actorGrid = new int[3][3];
                animSprites = new Animator[3];
                break;

            case 29:
                this.spriteIndex = 26;
                if (data[8] == 0)
                    this.dead = true;
                if (data[9] == 0)
                    this.removed = true;
                this.renderLayer = data[10] + 10;
                this.actorParams = new int[3];
                this.actorParams[0] = data[5];
                poseFrame = this.actorParams[1] = data[6];
                this.actorParams[2] = data[7];
                break;

            case 40:
                this.actorBounds = new int[4];
                this.actorBounds[0] = this.posX;
                this.actorBounds[1] = this.posY;
                this.actorBounds[2] = this.posX + (data[5] << 8);
                this.actorBounds[3] = this.posY + (data[6] << 8);
                this.actorParams = new int[8];
                this.actorParams[0] = data[7];
                this.actorParams[1] = data[8];
                this.actorParams[2] = data[9] << 8;
                this.actorParams[3] = data[10] << 8;
                this.actorParams[4] = data[11];
                this.actorParams[5] = data[12];
                this.actorParams[6] = data[13];
                if (data.length > 14) {
                    this.actorParams[7] = data[14];
                } else {
                    this.actorParams[7] = -1;
                }
                break;

            case 41:
                this.removed = true;
                this.actorParams = new int[22];
                this.actorParams[0] = data[5];
                this.actorParams[1] = data[6];
                this.actorParams[2] = data[7];
                this.actorParams[3] = data[8];
                this.actorParams[16] = data[19];
                this.actorParams[4] = data[9];
                this.actorParams[17] = data[20];
                this.actorParams[5] = data[10];
                this.actorParams[18] = data[21];
                this.actorParams[6] = data[11];
                this.actorParams[7] = data[12];
                this.actorParams[8] = data[13];
                // This is data[14] divided by actorParams[8], or 0 when that is not positive, so
                // there is no division by zero. For example, 3000 and 4 give 750.
                this.actorParams[9] = this.actorParams[8] <= 0 ? 0 : data[14] / this.actorParams[8];
                this.actorParams[10] = data[15];
                this.actorParams[12] = data[17];
                this.actorParams[11] = data[16];
                this.actorParams[13] = this.actorParams[2];
                this.actorParams[15] = data[18];
                // Index 19 is optional, but data[23] is read regardless, so the record needs at
                // least 24 entries.
                if (data.length - 1 >= 22)
                    this.actorParams[19] = data[22];
                else
                    this.actorParams[19] = 0;
                this.actorParams[20] = data[23];
                this.actorParams[21] = 0;
                // Keep [11] as the larger of the two values
                if (this.actorParams[12] > this.actorParams[11]) {
                    int tmp = this.actorParams[11];
                    this.actorParams[11] = this.actorParams[12];
                    this.actorParams[12] = tmp;
                }
                // Indices 13 and 14 start as copies of indices 2 and 8.
                this.actorParams[14] = this.actorParams[8];
                // Runs after every parameter is filled, so anything it reads from actorParams is
                // already loaded.
                setState(1);
                this.attackTimer = 0;
                break;

            case 42:
                this.actorBounds = new int[4];
                this.actorBounds[0] = this.posX;
                this.actorBounds[1] = this.posY;
                this.actorBounds[2] = this.posX + (data[5] << 8);
                this.actorBounds[3] = this.posY + (data[6] << 8);
                this.actorParams = new int[11];
                this.actorParams[0] = data[7];
                this.actorParams[1] = data[8];
                this.actorParams[2] = data[9];
                this.actorParams[3] = data[10];
                this.actorParams[4] = data[11];
                this.actorParams[5] = data[12];
                this.actorParams[6] = data[13];
                this.actorParams[7] = data[17];
                this.actorParams[8] = this.actorParams[2];
                this.actorParams[9] = Game.randomInt(1, this.actorParams[4] + 1);
                this.actorParams[10] = -1;
                this.eventTimer = 3000;
                // One row of fire positions per non-empty count in data[14..16]
                int rowCount = 0;
                for (int index = 14; index <= 16; index++)
                    if (data[index] > 0)
                        rowCount++;

                if (rowCount > 0) {
                    this.autoFirePositions = new int[rowCount][][];
                    // Rows spread evenly from the top edge to the bottom edge. For example, a
                    // height of 60 px with three rows gives 7680, placing rows at 0, 30 and 60 px.
                    // A single row sits at the top, since row index 0 ignores the spacing.
                    int rowSpacing = rowCount > 1 ? (data[6] << 8) / (rowCount - 1) : data[6] << 8;
                    int row = 0;
                    // Rows are packed: a zero count in data[14..16] leaves no gap in
                    // autoFirePositions, yet rowSpacing still spans the full height.
                    for (int index = 14; index <= 16; index++)
                        if (data[index] > 0) {
                            // Columns split the width into count + 1 gaps, so no position lies on
                            // an edge. For example, a width of 90 with two positions gives 7680,
                            // for x offsets of 30 and 60 px.
                            int columnSpacing = (data[5] << 8) / (data[index] + 1);
                            this.autoFirePositions[row] = new int[data[index]][3];
                            for (int column = 0; column < data[index]; column++) {
                                this.autoFirePositions[row][column][0] = this.posX + (column + 1) * columnSpacing;
                                this.autoFirePositions[row][column][1] = this.posY + rowSpacing * row;
                                // The third slot of every position starts at -1.
                                this.autoFirePositions[row][column][2] = -1;
                            }
                            row++;
                        }
                }
                setState(1);
                break;

            case 43:
                this.flags = data[17];
                // Facing is set right after flags and again during sprite registration at the end.
                updateFacing();
                this.spriteIndex = data[5];
                this.poseFrame = data[6];
                // % 10 keeps phase in 0..9 for non-negative data, since it becomes a bit index in
                // cellMaskB.
                this.phase = data[7] % 10;
                if(data[8] == 0)
                    this.dead = true;
                this.renderLayer = data[9] + 10;
                if(data[10] == 0)
                    this.removed = true;
                this.actorParams = new int[9];
                this.actorParams[0] = data[11];
                this.actorParams[1] = data[12];
                this.actorParams[2] = data[13];
                this.actorParams[3] = data[14];
                this.actorParams[4] = data[15];
                this.actorParams[8] = data[16];
                this.actorParams[5] = 0x1400;
                this.actorParams[6] = this.posX;
                this.actorParams[7] = this.posY;
                // Health comes from the static storedHealth, not from the record.
                this.health = storedHealth;
                break;

            case 44:
                this.spriteIndex = 0;
                this.renderLayer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.poseFrame = data[6];
                this.phase = data[5];
                if (data[9] == 0)
                    this.removed = true;
                else {
                    // bonusTimer must be at least 1 to index levelHeights. Game.activeBonus ends
                    // up pointing at the last such actor loaded.
                    this.maxHealth = this.health = levelHeights[bonusTimer - 1];
                    bonusLimit = 100000;
                    bonusProgress = 0;
                    Game.activeBonus = this;
                }
                this.actorParams = new int[0];
                break;

            case 45:
                this.flags = data[36];
                // As for type 43, this runs right after flags are set, before spriteIndex is
                // known.
                updateFacing();
                this.spriteIndex = data[13] + 1;
                // -999 passes through unchanged; every other value gets the usual offset of 10.
                if (data[8] == -999)
                    this.renderLayer = data[8];
                else
                    this.renderLayer = data[8] + 10;
                if (data[7] == 0)
                    this.dead = true;
                this.poseFrame = data[6];
                this.phase = data[5] % 10;
                this.actorParams = new int[74];
                this.removed = data[9] == 0;
                this.actorParams[43] = data[11];
                this.actorParams[44] = data[12];
                this.actorParams[36] = -1;
                this.actorParams[2] = data[10];
                // Any value above 10 collapses to 1; values up to 10, negatives included, are
                // kept.
                this.attackMode = data[35] > 10 ? 1 : data[35];
                this.actorParams[48] = data[14];
                // Runs after indices 2 and 48 are set but before indices 49 to 73 are loaded.
                selectFrame(this.actorParams[2]);
                this.actorParams[38] = 100;
                this.actorParams[49] = data[15];
                this.actorParams[50] = data[16];
                this.actorParams[51] = data[17];
                this.actorParams[52] = data[18];
                this.actorParams[53] = data[19];
                this.actorParams[54] = data[20];
                this.actorParams[55] = data[21];
                this.actorParams[56] = data[22];
                this.actorParams[57] = data[23];
                this.actorParams[58] = data[24];
                this.actorParams[59] = data[25];
                this.actorParams[60] = data[26];
                this.actorParams[61] = data[27];
                this.actorParams[62] = data[28];
                this.actorParams[63] = data[29];
                this.actorParams[64] = data[30];
                this.actorParams[65] = data[31];
                this.actorParams[66] = data[32];
                this.actorParams[67] = data[33];
                this.actorParams[71] = data[34];
                this.actorParams[72] = 0;
                this.actorParams[73] = 0;
                this.actorParams[69] = -1;
                // When [51] is non-zero and [52] equals [53], setState(0) is skipped and state
                // keeps its earlier value.
                if(this.actorParams[51] != 0 && this.actorParams[52] == this.actorParams[53])
                    break;
                setState(0);
                break;

            case 46:
                this.flags = data[19];
                this.spriteIndex = 9;
                this.poseFrame = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0)
                    this.dead = true;
                this.renderLayer = data[8] + 10;
                this.actorParams = new int[10];
                if (data[9] == 0)
                    this.removed = true;
                this.actorParams[9] = data[18];
                this.actorParams[0] = data[10];
                this.actorParams[1] = data[11];
                this.actorParams[2] = data[12];
                this.actorParams[3] = data[13];
                // A non-positive value falls back to 10000, which also seeds eventTimer below.
                if (this.actorParams[3] <= 0)
                    this.actorParams[3] = 10000;
                this.actorParams[4] = this.posX;
                this.actorParams[5] = this.posY;
                this.actorParams[6] = data[14] << 8;
                this.actorParams[7] = data[15] << 8;
                this.actorParams[8] = data[16];
                this.eventTimer = this.actorParams[3];
                this.fireLastInRange = data[17];
                break;

            case 51:
                this.flags = data[20];
                this.spriteIndex = 4;
                this.poseFrame = data[5];
                if (data[6] == 0)
                    this.dead = true;
                this.renderLayer = data[7] + 10;
                if (data[8] == 0)
                    this.removed = true;
                this.actorParams = new int[14];
                this.actorParams[1] = data[10];
                this.actorParams[2] = data[11];
                this.actorParams[3] = data[12];
                this.actorParams[4] = data[13];
                this.actorParams[7] = this.posX;
                this.actorParams[8] = this.posY;
                this.fireLastInRange = data[14];
                this.health = this.maxHealth = data[9];
                this.actorParams[9] = this.posX + (data[15] << 8);
                // Index 10 is offset from index 9, not from posX. For example, data[15] 40 and
                // data[17] 60 give posX + 10240 and posX + 25600.
                this.actorParams[10] = this.actorParams[9] + (data[17] << 8);
                this.actorParams[11] = data[19];
                this.actorParams[12] = this.posX;
                this.actorParams[13] = this.posY;
                this.actorParams[5] = 0;
                break;

            case 47:
                this.spriteIndex = 3;
                this.poseFrame = data[5];
                this.phase = data[6] % 10;
                if(data[7] == 0)
                    this.dead = true;
                this.renderLayer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.actorParams = new int[7];
                this.actorParams[0] = data[10];
                this.actorParams[1] = data[11];
                this.actorParams[2] = data[12];
                this.actorParams[3] = data[13];
                // A value of 2 is replaced by randomInt(0, 2).
                if (this.actorParams[3] == 2)
                    this.actorParams[3] = Game.randomInt(0, 2);
                this.actorParams[4] = data[14];
                // A non-positive value falls back to 5000.
                if (this.actorParams[4] <= 0)
                    this.actorParams[4] = 5000;
                this.fireLastInRange = data[15];
                this.actorParams[5] = this.posX;
                this.actorParams[6] = this.posY;
                break;

            case 49:
                this.spriteIndex = 7;
                this.poseFrame = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0)
                     this.dead = true;
                this.renderLayer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.actorParams = new int[20];
                this.actorParams[1] = data[12];
                this.actorParams[2] = data[13];
                this.actorParams[3] = data[14];
                this.actorParams[4] = data[15];
                this.actorParams[0] = data[10];
                this.actorParams[11] = this.posX;
                this.actorParams[12] = this.posY;
                this.actorParams[18] = data[17] << 8;
                this.actorParams[19] = data[18] << 8;
                this.fireLastInRange = data[16];
                this.health = this.maxHealth = data[11];
                // Non-positive health falls back to 1000 for both health and maxHealth.
                if (this.health <= 0) {
                    this.health = 1000;
                    this.maxHealth = 1000;
                }
                break;

            case 48:
                this.spriteIndex = 3;
                this.poseFrame = data[5];
                this.phase = data[6] % 10;
                if(data[7] == 0)
                    this.dead = true;
                this.renderLayer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.actorParams = new int[2];
                break;

            case 50:
                this.spriteIndex = 2;
                this.poseFrame = data[5];
                this.phase = data[6] % 10;
                if (data[7] == 0)
                    this.dead = true;
                this.renderLayer = data[8] + 10;
                if (data[9] == 0)
                    this.removed = true;
                this.actorParams = new int[12];
                this.actorParams[1] = data[11];
                this.actorParams[2] = data[12];
                this.actorParams[3] = data[13];
                this.actorParams[4] = data[15];
                this.actorParams[5] = data[16];
                this.actorParams[8] = this.posX;
                this.actorParams[9] = this.posY;
                this.fireLastInRange = data[14];
                this.health = this.maxHealth = data[10];
                // Same fallback as type 49: non-positive health becomes 1000.
                if (this.health <= 0) {
                    this.health = 1000;
                    this.maxHealth = 1000;
                }
                this.actorParams[6] = 0;
                this.actorParams[11] = -1;
                break;

            default:
                // Unknown types become -1, which skips sprite registration below.
                this.type = -1;
                break;
        }
        // Registration runs after every branch, so a branch that leaves spriteIndex at -1, or the
        // default case, skips it.
        if (this.spriteIndex > -1 && this.type != -1) {
            updateFacing();
            // The low 28 bits of spriteIndex select the sprite slot
            if (this.type != 44 && this.type != 43 && this.type != 48 && !isBonusType(this.type)) {
                // Frame slots are only marked below 35. The cell tables in the else branch have no
                // such limit, so a slot there must fit cellEnabled, cellMaskA and cellMaskB.
                if ((this.spriteIndex & 0xfffffff) < 35) {
                    frameLoaded[this.spriteIndex & 0xfffffff] = true;
                    // actorColorParams is 0 or 1 after the branches above, so this sets bit 0 or
                    // bit 1 of the slot's mask. Several actors sharing a slot accumulate their
                    // bits.
                    frameCounts[this.spriteIndex & 0xfffffff] = frameCounts[this.spriteIndex & 0xfffffff] | 1 << actorColorParams;
                }
            } else {
                cellEnabled[this.spriteIndex & 0xfffffff] = true;
                cellMaskA[this.spriteIndex & 0xfffffff] = cellMaskA[this.spriteIndex & 0xfffffff] | 1 << actorColorParams;
                // phase is a bit index here. Types 43, 46 to 50 reduce it with % 10, giving 0 to 9
                // for non-negative data, but type 44 takes data[5] unreduced.
                cellMaskB[this.spriteIndex & 0xfffffff] = cellMaskB[this.spriteIndex & 0xfffffff] | 1 << phase;
                if (this.type == 47 || this.type == 48) {
                    frameLoaded[28] = true;
                    // When this branch runs for type 47 or 48, frame slot 28 also gets bit 0,
                    // besides the actor's own cell entry.
                    frameCounts[28] = frameCounts[28] | 1;
                }
            }
        }
    }

}
