/*
 * Runs one actor as a numeric state machine. setPatrolPoint switches the mode in curAction, clears
 * timers and picks a tile table and an opening action. setAction stores the state, maps it to a
 * sprite sequence and, if a step back is pending, rewinds to just before a marker tile.
 * applyAction sets a plain state, and for 0 it first moves the world to the stored coordinates.
 * Positions use fixed point with 8 fractional bits, and the mode, loop and pending fields are
 * static, so all instances share them.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class AnimationSet implements ActorListener, Updatable {
    private static int loopIndex;

    private static int guardFrameDelay;
    public static int cameraX;
    private static int pendingState;
    private static int[] tilesForMode10;
    private static int[] tilesForMode11;
    private static int[] tilesForMode12;
    private static int[] tilesForMode13;
    private static int maxRange;
    private static int nearRange;
    private static int midRange;
    private static int farRange;
    /**
     * Static, so a mode change made through one instance is seen by every instance; setAction
     * reads it to choose mode-specific sequences.
     */
    private static int curAction;
    private static int[] currentTiles;
    private static int[] actionTable;
    /**
     * Indices read here: 1 and 2 are passed to GameWorld.setPosition, 5 is set to 1 by actions 116
     * and 117 and cleared on a mode change, and 12 is compared with posX to choose facing.
     */
    int[] stats;
    int posX;
    int posY;
    int facing = 1;
    int state;
    private int orbitIndex;
    private boolean finished2;
    private int cooldown2;
    private int dodgeTimer;
    private boolean pendingStepBack;
    private int attackTimer2;
    private int actionTimer2;
    private int phaseTimer2;
    private int phaseTimer;
    private int driftX;
    private int homeY;
    public MediaMixer sprite = null;

    private int[] getTilesLayer2() {
        // Adding 128 before shifting by 8 rounds the fixed-point position to the nearest whole
        // unit, so posX 640 (2.5) gives 3. The three helpers differ only in the layer argument.
        return this.getBoundsAt(this.posX + 128 >> 8, this.posY + 128 >> 8, 2);
    }

    private int[] getTilesLayer1() {
        return this.getBoundsAt(this.posX + 128 >> 8, this.posY + 128 >> 8, 1);
    }

    private int[] getTilesLayer0() {
        return this.getBoundsAt(this.posX + 128 >> 8, this.posY + 128 >> 8, 0);
    }

    private void setAction(int action) {
        this.state = action;
        // driftX survives only into 103 and 105, so a drift set by 105 carries on through a
        // following 103.
        if (this.state != 105 && this.state != 103) {
            this.driftX = 0;
        }

        // i is the sequence to play and stays -1 when the state has no animation. moved makes
        // playAnim2 receive 1 instead of -1.
        boolean moved = false;
        int i = -1;
        switch (action) {
            case 102:
                this.faceTarget();
                GameWorld.drawItem(1, 35, false, 15);
                moved = true;
                i = 12;
                break;
            case 103:
                moved = true;
                i = 32;
                break;
            case 104:
                GameWorld.drawItem(1, 8, false, 15);
                i = 39;
                break;
            case 105:
                // Modes 10 and 12 use the alternate sequence for this action, as 106 and 118 also
                // do.
                i = curAction != 10 && curAction != 12 ? 30 : 31;
                this.driftX = guardFrameDelay;
                moved = true;
                break;
            case 106:
                this.faceTarget();
                i = curAction != 10 && curAction != 12 ? 0 : 2;
                // Gives a cooldown of 1000 plus a whole multiple of 1000 drawn from
                // randomBetween(0, 2).
                this.cooldown2 = Camera.randomBetween(0, 2) * 1000 + 1000;
                break;
            case 107:
                moved = true;
                i = 33;
                break;
            case 108:
                // Facing is 0 when stats[12] lies to the left of posX, and 1 otherwise, including
                // when they are equal.
                this.facing = this.stats[12] < this.posX ? 0 : 1;
                moved = true;
                i = 7;
                break;
            case 109:
                i = 8;
                break;
            case 110:
                moved = true;
                i = 9;
                break;
            case 111:
                this.faceTarget();
                int dist = Camera.distance(GameWorld.player.posX - this.posX, GameWorld.player.posY - this.posY);
                // Distance bands map to orbitIndex 2 (closest) down to -2. A distance that is
                // negative or at or beyond Camera.limit falls back to 0, the same as the middle
                // band.
                this.orbitIndex = dist >= 0 && dist < nearRange ? 2 : (dist >= nearRange && dist < midRange ? 1 : (dist >= midRange && dist < farRange ? 0 : (dist >= farRange && dist < maxRange ? -1 : (dist >= maxRange && dist < Camera.limit ? -2 : 0))));
                // Each orbit row holds three entries and this takes the third. orbitIndex 2 reads
                // index 14, 0 reads 8 and -2 reads 2.
                i = actionTable[(this.orbitIndex + 2) * 3 + 2];
                moved = true;
                break;
            case 112:
                this.faceTarget();
                moved = true;
                i = 25;
                break;
            case 113:
                moved = true;
                i = 26;
                break;
            case 114:
                this.faceTarget();
                moved = true;
                i = 36;
                break;
            case 115:
                moved = true;
                i = 32;
                break;
            case 116:
                this.stats[5] = 1;
                moved = true;
                i = 14;
                break;
            case 117:
                this.stats[5] = 1;
                moved = true;
                i = 34;
                break;
            case 118:
                i = curAction != 10 && curAction != 12 ? 3 : 4;
                break;
            case 119:
                moved = true;
                i = 20;
                break;
            case 120:
                i = 35;
                break;
            case 121:
                moved = true;
                i = 15;
                break;
            case 122:
                this.faceTarget();
                moved = true;
                i = 29;
        }

        if (i != -1) {
            // homeY records the sprite index that was active before the new sequence replaces it.
            this.homeY = this.sprite.getCurrentIndex();
            this.playAnim2(i, moved ? 1 : -1);
        }

        // Step back to the frame before the first marker tile of the new sequence
        if (i != -1 && this.pendingStepBack) {
            for (int col = 0; col < this.sprite.getSequenceLength(); ++col) {
                int tile = this.sprite.getLayer().getTile(this.sprite.getCurrentIndex(), col);
                if (tile == 134 || tile == 148 || tile == 271) {
                    // The frame before the first marker is chosen; a marker in column 0 keeps
                    // frame 0, since there is nothing earlier.
                    int targetFrame = col > 0 ? col - 1 : col;
                    this.sprite.seekFrame(targetFrame);
                    break;
                }
            }

            // The flag is cleared only when a sequence actually started; a state with i of -1
            // leaves it pending for the next action.
            this.pendingStepBack = false;
        }

    }

    private void applyAction(int direction) {
        switch (direction) {
            case 0:
                // Falls through, so direction 0 repositions the world and then also becomes the
                // state.
                GameWorld.setPosition(this.stats[1], this.stats[2]);
            case 1:
            default:
                this.state = direction;
        }
    }

    private void setPatrolPoint(int page) {
        // Repeating the current mode does nothing, so timers and the current action are kept.
        if (curAction != page) {
            curAction = page;
            loopIndex = -1;
            this.stats[5] = 0;
            pendingState = -1;
            this.phaseTimer2 = 0;
            this.dodgeTimer = 0;
            this.attackTimer2 = 0;
            this.actionTimer2 = 0;
            this.cooldown2 = 0;
            this.phaseTimer = 0;
            this.pendingStepBack = false;
            this.finished2 = false;
            this.clearTarget();
            switch (curAction) {
                case 0:
                    // Mode 0 sets state -1 with no animation. Modes other than those listed change
                    // curAction but keep the previous tile table and action.
                    currentTiles = null;
                    this.setAction(-1);
                    break;
                case 10:
                    currentTiles = tilesForMode10;
                    this.setAction(106);
                    break;
                case 11:
                    currentTiles = tilesForMode11;
                    // 24320 is 95 whole units in the 8-bit fixed point, so modes 11 and 13 start
                    // action 107 toward a point that far below the actor.
                    this.startActionAt(this.posX, this.posY + 24320, 107);
                    break;
                case 12:
                    currentTiles = tilesForMode12;
                    this.setAction(108);
                    break;
                case 13:
                    currentTiles = tilesForMode13;
                    this.startActionAt(this.posX, this.posY + 24320, 107);
            }

        }
    }
}
