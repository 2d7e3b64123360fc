/*
 * Models one game actor that is updated, drawn and collided, and links it with others through
 * nextActor into lists whose heads sit in the static actorLists array. Positions are fixed-point
 * with 8 fractional bits, so (v + 128) >> 8 rounds to whole pixels, and every timer counts down by
 * GameEngine.frameDelta. The shown routines cover clamping and jitter placement, cached collision
 * boxes, a spawner that releases enemies in waves into free slots, a key-steered unit, a ranged
 * attacker's timed cycle, a rise-and-fall charge that hits the hero and other actors, and an
 * end-of-life routine that can revive a linked corpse. Fields such as params, cooldown4,
 * attackTimer3 and carried mean different things in each routine, chosen by type and state.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

import java.lang.reflect.Array;
import java.util.Vector;

final class Actor implements Updatable, Drawable, Collidable {
    /**
     * Cleared by onDeath when it still points at the dying actor.
     */
    static Actor activeHead;
    /**
     * Incremented each time computeBox builds a box instead of returning a cached one.
     */
    private static int nextIdx = 0;
    /**
     * Heads of seven singly linked lists chained through nextActor; list 1 is the one walked when
     * searching for minions, companions and targets of a landing charge.
     */
    static Actor[] actorLists = new Actor[7];
    /**
     * While true, applyScreenShake drifts and clamps posY.
     */
    public static boolean blocked = false;
    /**
     * Optional actor whose bounds[0] and bounds[2] limit posX while blocked is set.
     */
    private static Actor anchor = null;
    static int baseShift;
    /**
     * Rows whose column 0 is an HP percentage threshold in rising order; getHpBand returns the
     * first row whose threshold the current percentage does not exceed.
     */
    private static int[][] bonusTable;
    boolean animChanged;
    Actor nextActor;
    int uniqueId;
    int health;
    int maxHp;
    int state;
    int type;
    int posX;
    int posY;
    int flags;
    /**
     * Per-type settings and working values; the same index means different things in different
     * routines, e.g. 18 and 19 are Y limits in clampToBounds but not in updateWaves.
     */
    int[] params;
    /**
     * Read as left, top, right, bottom: index 0 and 2 limit X, index 1 and 3 limit Y.
     */
    int[] bounds;
    boolean disabled;
    private int cooldown4;
    private int attackTimer3;
    int animFrame3;
    int y;
    int facing = 1;
    /**
     * Partner actor; when its type is -7 the charge code moves it through setGuardState and uses
     * its posY for vertical hit tests.
     */
    private Actor carried = null;
    boolean dead = false;
    boolean finished = false;
    int heightOffset = 0;
    Actor owner = null;
    int spriteIndex = -1;
    /**
     * Cache for computeBox: three boxes, with flagBits marking boxes 0 and 1 valid and
     * neighborDist and neighborIdx holding the x and y each was built for.
     */
    private int[][] pathPoints = null;
    private boolean[] flagBits = null;
    private int[] neighborDist = null;
    private int[] neighborIdx = null;
    private int enemyCount2 = 0;
    private int bonusAmount = 0;
    /**
     * Id looked up in onDeath to decrement that actor's bonusAmount.
     */
    private int lastTargetId = -1847;
    /**
     * Spawner slots indexed [group][slot], each entry {x, y, occupantId} with occupantId -1
     * meaning free; group params[10] is left out of the free-slot search and its first entry holds
     * the id of the type 43 unit updateWaves spawns.
     */
    private int[][][] hitBoxes = null;
    /**
     * Picks the timing mode in updateTimers: true carries overshoot into the next duration by
     * adding to the timer, false resets the timer outright.
     */
    private boolean updateOn = true;
    public Sprite sprite = null;

    private void applyScreenShake() {
        // Has no effect unless the shared blocked flag is set.
        if (Actor.blocked) {
            if (Actor.anchor != null) {
                this.posX = GameEngine.clamp(this.posX, Actor.anchor.bounds[0], Actor.anchor.bounds[2]);
            }
            // Drift is baseShift per 1024 time units; e.g. baseShift 1024 with frameDelta 50 moves
            // posY by 50.
            this.posY += Actor.baseShift * GameEngine.frameDelta >> 10;
            // A random whole-pixel offset, shifted to fixed point, sets the top of the allowed
            // band, so the band jitters; its height stays screenTop pixels.
            int low = Sprite.randomShift(1) << 8;
            int high = (GameEngine.screenTop << 8) + low;
            this.posY = GameEngine.clamp(this.posY, low, high);
        }
    }

    /**
     * True only when both width and height are positive, so a collapsed box makes tryHitHero skip
     * all hit tests.
     */
    private static boolean hasArea(int[] box) {
        return (box[2] - box[0] <= 0) ? false : (box[3] - box[1] > 0);
    }

    // Slots 0 and 1 are cached per position; slot 2 is rebuilt on every call.
    private int[] computeBox(int x, int y, int slot, int ox, int oy) {
        // Allocates all cache arrays on the first call only.
        if (flagBits == null) {
            pathPoints = new int[3][];
            flagBits = new boolean[2];
            neighborDist = new int[2];
            neighborIdx = new int[2];
        }
        int[] box;
        if (slot < 2) {
            if (pathPoints[slot] == null) {
                pathPoints[slot] = new int[4];
            }
            // Cache hit: the same array is returned and is overwritten by later builds of that
            // slot, so a caller holding it sees it change.
            if (flagBits[slot] && neighborDist[slot] == x && neighborIdx[slot] == y) {
                return pathPoints[slot];
            }
            box = pathPoints[slot];
            neighborDist[slot] = x;
            neighborIdx[slot] = y;
            flagBits[slot] = true;
        } else {
            if (pathPoints[2] == null) {
                pathPoints[2] = new int[4];
            }
            box = pathPoints[2];
        }
        nextIdx++;
        // Subtracts the rounded height so the box rises with the actor; e.g. y 100 and
        // heightOffset 2560 give adjY 90.
        int adjY = y - (heightOffset + 128 >> 8);
        // For slot 1, every type but 43 takes a fixed or copied box instead of one from the
        // animation.
        if (slot == 1 && type != 43) {
            switch (type) {
                case 20:
                case 21:
                case 23:
                case 25:
                case 48:
                    // Copies the four edges of the collision box.
                    System.arraycopy(getCollisionBox(), 0, box, 0, box.length);
                    break;
                case 44:
                    box[0] = -30;
                    box[1] = -15;
                    box[2] = 30;
                    box[3] = 15;
                    break;
                case 45:
                case 49:
                case 50:
                case 51:
                    box[0] = -30;
                    box[1] = -15;
                    box[2] = 30;
                    box[3] = 15;
                    break;
                // For other types, slot 1 is an empty box at the given position.
                default:
                    box[0] = box[1] = box[2] = box[3] = 0;
                    break;
            }
        } else if (sprite != null) {
            // Types 44 and 43 pass a flip value taken from facing (0 when facing is 1) and
            // !animChanged; the others pass flags and true.
            if (type != 44 && type != 43) {
                sprite.getAnimator().animate(ox, oy, slot, box, flags, true);
            } else {
                boolean flag = !animChanged;
                sprite.getAnimator().animate(ox, oy, slot, box, facing == 1 ? 0 : 1, flag);
            }
            if (box[2] + box[3] <= 0) {
                box[0] = -uniqueId;
                box[2] = -uniqueId;
            }
            // The animator fills x, y, width, height, and these two lines turn width and height
            // into right and bottom edges; e.g. {-10, -20, 20, 40} becomes {-10, -20, 10, 20}.
            box[2] = box[0] + box[2];
            box[3] = box[1] + box[3];
        }
        // Translates the local box to world coordinates by adding x and adjY to both corners.
        box[0] += x;
        box[1] += adjY;
        box[2] += x;
        box[3] += adjY;
        return box;
    }

    private void clampToBounds() {
        // Validity before clamping decides whether an unplaceable clamped position is reverted.
        boolean wasOk = canPlaceAt(this.posX, this.posY);
        int oldY = this.posY;
        // A limit of zero is treated as unset; params[19] caps Y from above, params[18] from
        // below.
        if (this.params[19] != 0 && this.posY > this.params[19]) {
            this.posY = this.params[19];
        }
        if (this.params[18] != 0 && this.posY < this.params[18]) {
            this.posY = this.params[18];
        }
        if (this.posY != oldY) {
            // A clamp that would move a placeable actor onto an unplaceable spot is undone;
            // otherwise the change is kept and logged in pixels.
            if (wasOk && !canPlaceAt(this.posX, this.posY)) {
                this.posY = oldY;
            } else {
                GameEngine.log(new StringBuffer().append("Adjusting ").append(this.uniqueId).append("'s Y to ").append(this.posY + 128 >> 8).toString());
            }
        }
    }

    private void initParams() {
        this.params[5] = 0;
        // The band comes from getHpBand, so maxHp must be non-zero before this runs.
        this.params[13] = getHpBand();
        // params[0] picks a mode that seeds params[6] to params[8]; modes 3, 4 and 6 also move the
        // actor beside the screen through placeOnSide, which reads attackTimer3 as it is then.
        switch (this.params[0]) {
            case 0:
                this.params[6] = 3;
                this.params[7] = 0;
                this.params[8] = 0;
                break;
            case 1:
                this.params[6] = 0;
                this.params[7] = 0;
                this.params[8] = 0;
                this.params[14] = 0;
                // A positive timer here would also stop placeOnSide from copying the hero's Y if
                // it ran later.
                this.attackTimer3 = 15000;
                break;
            case 2:
                this.params[6] = 3;
                this.params[7] = 3;
                this.params[8] = 0;
                break;
            case 3:
            case 4:
                this.params[6] = 0;
                this.params[7] = 1;
                this.params[8] = 0;
                placeOnSide();
                break;
            case 5:
                this.params[6] = 0;
                this.params[7] = 1;
                this.params[8] = 0;
                break;
            case 6:
                this.params[6] = 3;
                this.params[7] = 1;
                this.params[8] = 0;
                this.params[10] = 2;
                placeOnSide();
                break;
        }
        // Every mode, including values of params[0] not listed, ends by entering state 0.
        setMinotaurState(0);
    }

    private void cancelCompanions() {
        this.params[16] = 0;
        Actor actor = Actor.actorLists[1];
        while (actor != null) {
            // Short-circuit order means the sprite is read only for type 21 actors with
            // spriteIndex 1 that are still alive.
            if (actor.type == 21 && !actor.finished && !actor.dead && actor.spriteIndex == 1 && actor.sprite.getSpriteType() == 2) {
                actor.dead = true;
            }
            actor = actor.nextActor;
        }
    }

    private void placeOnSide() {
        // Places the actor beside the hero's far side with a random offset and faces it back; e.g.
        // randomOffset 10 with the hero to the left gives 730 pixels, stored as 186880.
        if (GameEngine.hero.posX < this.posX) {
            this.posX = (Sprite.randomOffset(1) + 480 + 240) << 8;
            this.facing = 0;
        } else {
            this.posX = (Sprite.randomOffset(1) - 240) << 8;
            this.facing = 1;
        }
        // Only with a non-positive attackTimer3 does the actor also take the hero's Y, get
        // clamped, and in mode 6 use up one count of params[10].
        if (this.attackTimer3 <= 0) {
            this.posY = GameEngine.hero.posY;
            clampToBounds();
            if (this.params[0] == 6) {
                this.params[10]--;
            }
        }
    }

    private void returnAcross() {
        // Target X is a random point shifted 480 pixels right when facing is 1 and left otherwise;
        // e.g. offset 0 and facing 1 give 720 pixels, passed to placeAt with state 21.
        placeAt((Sprite.randomOffset(1) + 240 + (this.facing == 1 ? 1 : -1) * 480) << 8, this.posY, 21);
    }

    private void onDeath() {
        this.finished = true;
        if (Actor.activeHead == this) {
            Actor.activeHead = null;
        }
        // The hero is put back into state 0 whenever this actor dies.
        GameEngine.hero.setState(0);
        scanEnemies();
        Actor focus = getCachedById(GameEngine.focusId);
        // The counters are only adjusted when the focus actor can be found; a missing lastTargetId
        // actor just skips the second decrement.
        if (focus != null) {
            focus.enemyCount2--;
            Actor other = findById(this.lastTargetId);
            if (other != null) {
                other.bonusAmount--;
            }
        }
    }

    private int getHpBand() {
        // Integer percentage, e.g. health 45 of maxHp 100 gives 45; with thresholds 25, 50, 100
        // that is band 1.
        int percent = (this.health * 100) / this.maxHp;
        GameEngine.log(new StringBuffer().append("Minotaur's hp_percent=").append(percent).toString());
        int band = 0;
        while (band < bonusTable.length) {
            if (percent <= bonusTable[band][0]) {
                return band;
            }
            band++;
        }
        // A percentage above every threshold falls back to the last band.
        return bonusTable.length - 1;
    }

    private boolean canAct() {
        // False while dead or in any of states 2, 3, 7 to 13 and 18 to 27; true in all other
        // states.
        return this.state != 2 && this.state != 3 && this.state != 7 && this.state != 8 && this.state != 9 && this.state != 10 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 18 && this.state != 19 && this.state != 20 && this.state != 21 && this.state != 22 && this.state != 23 && this.state != 24 && this.state != 25 && this.state != 26 && this.state != 27 && !this.dead;
    }

    private void updateWaves() {
        // Escort spawn: runs only with slot data and an escort group set, first counting
        // attackTimer3 down to zero.
        if (this.hitBoxes != null && this.params[10] != -1) {
            if (this.attackTimer3 <= 0) {
                // Spawns a new escort each time the slot is free again while the timer is spent.
                if (this.hitBoxes[this.params[10]][0][2] == -1) {
                    int spawnX;
                    // With enemies active the escort enters 24 pixels left of bounds and walks to
                    // 24 pixels inside the right edge; otherwise it mirrors that.
                    int side = GameEngine.activeEnemyCount() > 0 ? 1 : 0;
                    int[] spawnData = new int[18];
                    spawnData[0] = 43;
                    spawnData[1] = GameEngine.nextId++;
                    if (side != 0) {
                        spawnX = this.bounds[0] - 6144;
                    } else {
                        spawnX = this.bounds[2] + 6144;
                    }
                    // Spawn data is in whole pixels; e.g. 6400 rounds to (6400 + 128) >> 8 = 25.
                    spawnData[2] = (spawnX + 128) >> 8;
                    spawnData[3] = (this.hitBoxes[this.params[10]][0][1] + 128) >> 8;
                    spawnData[4] = 18;
                    spawnData[5] = 3;
                    spawnData[7] = 0;
                    spawnData[8] = 1;
                    spawnData[9] = 0;
                    spawnData[10] = 1;
                    spawnData[11] = -1;
                    spawnData[12] = 0;
                    spawnData[13] = 5;
                    spawnData[14] = 5;
                    spawnData[15] = 6;
                    Actor created = createUnit(spawnData);
                    created.initAnimation();
                    created.moveTo(side != 0 ? this.bounds[2] - 6144 : this.bounds[0] + 6144, this.posY);
                    // Storing the id marks the escort slot taken, so no second escort spawns until
                    // it is reset to -1.
                    this.hitBoxes[this.params[10]][0][2] = created.uniqueId;
                    created.owner = this;
                }
            } else {
                this.attackTimer3 -= GameEngine.frameDelta;
            }
        }
        switch (this.state) {
            case 1:
                // State 1 is an opening burst: up to params[1] enemies go into shuffled free
                // slots, each using one count of the params[8] budget.
                if (this.params[1] > 0) {
                    int[][] slots = collectFreeSlots();
                    int i = 0;
                    while (slots != null && i < slots.length && i < this.params[1] && this.params[8] > 0) {
                        spawnOnager(slots[i], true);
                        this.params[8] = this.params[8] - 1;
                        i++;
                    }
                }
                setStateRaw(2);
                // An empty budget shuts the spawner down: disabled and back to state 0.
                if (this.params[8] <= 0) {
                    this.disabled = true;
                    setStateRaw(0);
                    return;
                }
                return;
            case 2:
                // State 2 waits while the occupied slots, escort group excluded, reach the
                // params[1] cap (-1 means no cap) or the pending wave in params[9] would exceed
                // it.
                if (this.params[1] != -1) {
                    int count = 0;
                    int i2 = 0;
                    while (i2 < this.hitBoxes.length) {
                        int j = 0;
                        while (i2 != this.params[10] && j < this.hitBoxes[i2].length) {
                            if (this.hitBoxes[i2][j][2] != -1) {
                                count++;
                            }
                            j++;
                        }
                        i2++;
                    }
                    if (count >= this.params[1]) {
                        return;
                    } else if (this.params[9] + count > this.params[1]) {
                        if (this.params[9] > this.params[1]) {
                            GameEngine.log(new StringBuffer().append("Wave size : ").append(this.params[4]).toString());
                            GameEngine.log(new StringBuffer().append(this.params[9]).append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(this.params[1]).toString());
                            return;
                        }
                        return;
                    }
                }
                setStateRaw(3);
                return;
            case 3:
                // State 3 spawns one enemy into a random free slot; with no free slot nothing
                // spawns but the state still returns to 2.
                int[][] slots2 = collectFreeSlots();
                if (slots2 != null) {
                    spawnOnager(slots2[0], false);
                    this.params[9] = this.params[9] - 1;
                    GameEngine.log(new StringBuffer().append("Wave enemy: ").append(this.params[9]).toString());
                    if (this.params[9] == 0) {
                        // The next wave size uses a random 1 to params[4] and the budget before
                        // this spawn's decrement below.
                        this.params[9] = GameEngine.calcWaveSize(GameEngine.randomRange(1, this.params[4] + 1), this.params[8]);
                        GameEngine.log(new StringBuffer().append("Readying next wave of ").append(this.params[9]).toString());
                    }
                    this.params[8] = this.params[8] - 1;
                    GameEngine.log(new StringBuffer().append("Only : ").append(this.params[8]).append(" enemies left").toString());
                }
                setStateRaw(2);
                if (this.params[8] <= 0) {
                    this.disabled = true;
                    setStateRaw(0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private int[][] collectFreeSlots() {
        // Returns {x, y, group, index} for each free slot outside group params[10], in random
        // order, or null when there are no slots or none free.
        int[][] slots;
        if (this.hitBoxes == null) {
            slots = null;
        } else {
            Vector vector = new Vector<>();
            for (int i = 0; i < this.hitBoxes.length; i++) {
                int j = 0;
                while (i != this.params[10] && j < this.hitBoxes[i].length) {
                    if (this.hitBoxes[i][j][2] == -1) {
                        vector.addElement(new int[]{this.hitBoxes[i][j][0], this.hitBoxes[i][j][1], i, j});
                    }
                    j++;
                }
            }
            int size = vector.size();
            if (size == 0) {
                slots = null;
            } else {
                int[] dims = {size, 4};
                // Builds a size-by-4 int array through reflection.
                slots = (int[][]) Array.newInstance(int.class, dims);
                int k = 0;
                // Shuffle the free slots into a random order.
                while (size > 0) {
                    // Drawing a random remaining element each step gives every order of the free
                    // slots a chance.
                    int pick = GameEngine.randomRange(0, size);
                    slots[k] = (int[]) vector.elementAt(pick);
                    vector.removeElementAt(pick);
                    size--;
                    k++;
                }
                vector.removeAllElements();
            }
        }
        return slots;
    }

    private void updateControlled() {
        // Read once before any state change so this tick acts on the animation as it was.
        boolean fb = this.sprite.isFinished();
        switch (this.state) {
            case 1:
                movePlayer();
                // While the owner is in state 1, its facing follows this unit's horizontal offset:
                // beyond 75 pixels left gives -1, beyond 75 right gives 1, otherwise 0.
                if (this.owner.state == 1) {
                    int prevFacing = this.owner.facing;
                    if (this.posX - this.owner.posX <= -19200) {
                        this.owner.facing = -1;
                    } else if (this.posX - this.owner.posX >= 19200) {
                        this.owner.facing = 1;
                    } else {
                        this.owner.facing = 0;
                    }
                    // The owner restarts state 1 only when its facing actually changed; e.g. an
                    // offset of -20000 flips a facing of 0 to -1.
                    if (this.owner.facing != prevFacing) {
                        this.owner.setSoldierState(1);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                movePlayer();
                if (fb) {
                    setGuardState(1);
                    return;
                }
                return;
            case 3:
                // Setting type to -1 is how the update routines in this class end an actor's run.
                this.type = -1;
                return;
            default:
                return;
        }
    }

    // Straight direction keys first; the diagonal keys override them.
    private void movePlayer() {
        int dirY;
        int dirX;
        if (GameEngine.isKeyDown(1028)) {
            dirX = -1;
            dirY = 0;
        } else if (GameEngine.isKeyDown(2304)) {
            dirX = 1;
            dirY = 0;
        } else if (GameEngine.isKeyDown(4112)) {
            dirX = 0;
            dirY = -1;
        } else if (GameEngine.isKeyDown(8256)) {
            dirX = 0;
            dirY = 1;
        } else {
            dirX = 0;
            dirY = 0;
        }
        if (GameEngine.isKeyDown(2)) {
            dirX = -1;
            dirY = -1;
        } else if (GameEngine.isKeyDown(8)) {
            dirX = -1;
            dirY = 1;
        } else if (GameEngine.isKeyDown(128)) {
            dirX = 1;
            dirY = -1;
        } else if (GameEngine.isKeyDown(512)) {
            dirX = 1;
            dirY = 1;
        }
        // Step size is 25600 units per 1024 time units; e.g. frameDelta 40 moves 1000 units, about
        // 3.9 pixels.
        int deltaX = dirY * (GameEngine.frameDelta * 25600 >> 10);
        int deltaY = dirX * (GameEngine.frameDelta * 25600 >> 10);
        this.posX = deltaX + this.posX;
        this.posY = deltaY + this.posY;
        // Limits apply only while a focus actor is set: Y stays one pixel inside minY and maxY.
        if (GameEngine.focusId != -1) {
            if (this.posY <= GameEngine.minY) {
                this.posY = GameEngine.minY + 256;
            } else if (this.posY >= GameEngine.maxY) {
                this.posY = GameEngine.maxY - 256;
            }
            // With a partner, the position stays within 30 pixels of the partner's bounds on every
            // side.
            if (this.carried != null) {
                if (this.posX >= this.carried.bounds[2] + 7680) {
                    this.posX = this.carried.bounds[2] + 7680;
                } else if (this.posX <= this.carried.bounds[0] - 7680) {
                    this.posX = this.carried.bounds[0] - 7680;
                }
                if (this.posY <= this.carried.bounds[1] - 7680) {
                    this.posY = this.carried.bounds[1] - 7680;
                } else if (this.posY >= this.carried.bounds[3] + 7680) {
                    this.posY = this.carried.bounds[3] + 7680;
                }
            }
        }
    }

    private void updateTimers() {
        // Cycle: 4 waits params[0], 1 attacks, 2 and 3 split the rest of the params[1] window, 5
        // waits params[2], then back to 4; params[3] goes to attackNearbyEnemies.
        boolean fb = this.sprite.isFinished();
        switch (this.state) {
            case 0:
                setRangedState(4);
                this.attackTimer3 = this.params[0];
                this.cooldown4 = 0;
                return;
            case 1:
                attackNearbyEnemies(this.params[3]);
                if (!this.updateOn) {
                    // Without updateOn the timer starts at 0 and goes negative, so it counts
                    // elapsed time; reaching params[1] elapsed ends the attack window.
                    attackTimer3 -= GameEngine.frameDelta;
                    if (attackTimer3 + this.params[1] <= 0) {
                        setRangedState(5);
                        this.attackTimer3 = this.params[2];
                        return;
                    } else if (fb) {
                        // When the animation ends early, the elapsed time goes to cooldown4 and
                        // the rest of the window is split; e.g. params[1] 1000 and 300 elapsed
                        // give 400 in state 3 then 300 in state 2.
                        this.cooldown4 = -this.attackTimer3;
                        this.attackTimer3 = this.params[1] + (this.attackTimer3 << 1);
                        if (this.attackTimer3 > 0) {
                            setRangedState(3);
                            return;
                        } else {
                            setRangedState(2);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    // With updateOn the timer counts the remaining window while cooldown4 adds up
                    // elapsed time; the same 1000 and 300 also give 400 then 300, keeping the
                    // total window at params[1].
                    this.attackTimer3 -= GameEngine.frameDelta;
                    this.cooldown4 += GameEngine.frameDelta;
                    if (this.attackTimer3 <= 0) {
                        setRangedState(5);
                        // Adding keeps the overshoot; e.g. a timer at -7 with params[2] 500
                        // becomes 493.
                        this.attackTimer3 += this.params[2];
                        return;
                    } else if (fb) {
                        if (this.attackTimer3 - this.cooldown4 > 0) {
                            this.attackTimer3 -= this.cooldown4;
                            setRangedState(3);
                            return;
                        }
                        setRangedState(2);
                        return;
                    } else {
                        return;
                    }
                }
            case 2:
                attackNearbyEnemies(this.params[3]);
                if (!this.updateOn) {
                    // Without updateOn, state 2 waits for both its time and the animation's end
                    // before state 5.
                    if (this.attackTimer3 > 0) {
                        this.attackTimer3 -= GameEngine.frameDelta;
                        return;
                    } else if (fb) {
                        setRangedState(5);
                        this.attackTimer3 = this.params[2];
                        return;
                    } else {
                        return;
                    }
                } else {
                    this.attackTimer3 -= GameEngine.frameDelta;
                    if (this.attackTimer3 <= 0) {
                        setRangedState(5);
                        this.attackTimer3 += this.params[2];
                        return;
                    }
                    return;
                }
            case 3:
                attackNearbyEnemies(this.params[3]);
                if (!this.updateOn) {
                    if (this.attackTimer3 <= 0) {
                        setRangedState(2);
                        // State 3 hands the elapsed time saved in cooldown4 to state 2.
                        this.attackTimer3 = this.cooldown4;
                        return;
                    }
                    this.attackTimer3 -= GameEngine.frameDelta;
                    return;
                }
                this.attackTimer3 -= GameEngine.frameDelta;
                if (this.attackTimer3 <= 0) {
                    setRangedState(2);
                    this.attackTimer3 += this.cooldown4;
                    return;
                }
                return;
            case 4:
                if (!this.updateOn) {
                    if (this.attackTimer3 <= 0) {
                        setRangedState(1);
                        // Resetting to 0 makes state 1 start counting elapsed time from zero.
                        this.attackTimer3 = 0;
                        return;
                    }
                    this.attackTimer3 -= GameEngine.frameDelta;
                    return;
                }
                this.attackTimer3 -= GameEngine.frameDelta;
                if (this.attackTimer3 <= 0) {
                    setRangedState(1);
                    this.attackTimer3 += this.params[1];
                    return;
                }
                return;
            case 5:
                if (!this.updateOn) {
                    if (this.attackTimer3 > 0) {
                        this.attackTimer3 -= GameEngine.frameDelta;
                        return;
                    } else {
                        setRangedState(4);
                        this.attackTimer3 = this.params[0];
                        return;
                    }
                } else {
                    this.attackTimer3 -= GameEngine.frameDelta;
                    if (this.attackTimer3 <= 0) {
                        setRangedState(4);
                        this.attackTimer3 += this.params[0];
                        // cooldown4 is cleared so the next attack window measures elapsed time
                        // afresh.
                        this.cooldown4 = 0;
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    private void updateCharge() {
        boolean fb = this.sprite.isFinished();
        switch (this.state) {
            case 1:
                // State 1 rises until y is at most -16, then pauses 1000 in state 2.
                if (this.y <= -16) {
                    setKnightState(2);
                    this.cooldown4 = 1000;
                    return;
                }
                this.posY -= (this.params[3] * GameEngine.frameDelta) >> 10;
                if (this.params[6] == 0) {
                    // With params[6] zero the rise also drifts 5 pixels per tick in the facing
                    // direction.
                    this.posX += this.facing * 1280;
                    return;
                }
                return;
            case 2:
                if (this.cooldown4 <= 0) {
                    this.posX = this.params[1];
                    setKnightState(3);
                    // Fall time is the vertical distance over the params[4] speed; e.g. 25600 at
                    // 12800 gives 2000, kept in params[7] for the frame math.
                    this.cooldown4 = GameEngine.abs(((this.params[2] - this.posY) * 1000) / this.params[4]);
                    this.params[7] = this.cooldown4;
                    return;
                }
                this.cooldown4 -= GameEngine.frameDelta;
                return;
            case 3:
                // On landing the actor snaps to the target in params[1], params[2] and a type -7
                // partner enters guard state 3.
                if (this.cooldown4 <= 0) {
                    this.posX = this.params[1];
                    this.posY = this.params[2];
                    this.heightOffset = 0;
                    setKnightState(4);
                    if (this.carried != null && this.carried.type == -7) {
                        this.carried.setGuardState(3);
                    }
                } else {
                    int range = this.sprite.getFrameCount() - 1;
                    // Frame index follows the remaining fall time; e.g. 10 frames, 1000 of 2000
                    // left gives 4, or 5 when reversed for a type 47 owner.
                    int progress = (range * this.cooldown4) / this.params[7];
                    if (this.owner.type == 47) {
                        progress = range - progress;
                        if (this.carried != null && this.carried.type == -7) {
                            int range2 = this.carried.sprite.getFrameCount() - 1;
                            int carriedProgress = range2 - ((range2 * this.cooldown4) / this.params[7]);
                            this.carried.params[1] = carriedProgress;
                        }
                    }
                    this.params[8] = progress;
                    this.cooldown4 -= GameEngine.frameDelta;
                    this.posY += (this.params[4] * GameEngine.frameDelta) >> 10;
                }
                // When the owner is type 47, hero and minions are tested on every falling tick.
                if (this.owner.type == 47) {
                    tryHitHero();
                    hitMinions();
                    return;
                }
                return;
            case 4:
                // Landing behaviour depends on params[0]; owner must be set here and while
                // falling.
                switch (this.params[0]) {
                    case 0:
                        if (this.owner.type == 47) {
                            tryHitHero();
                            hitMinions();
                        } else {
                            int[] pathBox = getPathMask0();
                            Actor actor = Actor.actorLists[1];
                            while (actor != null) {
                                // Hits live type 47 actors and type 43 actors whose params[4] is
                                // 6, within 37.5 pixels vertically and with overlapping boxes, for
                                // this actor's health as damage.
                                if (actor != null && (actor.type == 47 || actor.type == 43)) {
                                    if (actor.dead || actor.finished || actor.health <= 0) {
                                        actor = actor.nextActor;
                                    } else if (actor.type == 43 && actor.params[4] != 6) {
                                        actor = actor.nextActor;
                                    } else {
                                        if (GameEngine.abs(actor.posY - this.posY) > 9600) {
                                            actor = actor.nextActor;
                                        } else {
                                            if (intersects(actor.getPathMask0(), pathBox)) {
                                                actor.takeDamage(this.health);
                                            }
                                            actor = actor.nextActor;
                                        }
                                    }
                                } else {
                                    actor = actor.nextActor;
                                }
                            }
                        }
                        if (fb) {
                            setKnightState(5);
                            return;
                        }
                        return;
                    // Modes 1 and 2 keep hitting until cooldown4 runs out.
                    case 1:
                    case 2:
                        tryHitHero();
                        hitMinions();
                        if (this.cooldown4 <= 0) {
                            setKnightState(5);
                            return;
                        }
                        this.cooldown4 -= GameEngine.frameDelta;
                        return;
                    default:
                        return;
                }
            case 5:
                this.type = -1;
                return;
            default:
                return;
        }
    }

    private void tryHitHero() {
        int[] pathBox = getPathMask0();
        if (hasArea(pathBox)) {
            // Mode 2 ends on any contact with the hero, with no vertical check.
            if (this.params[0] == 2) {
                if (intersects(GameEngine.hero.getPathMask0(), pathBox)) {
                    awardKill(this.health);
                    setKnightState(5);
                    if (this.carried != null && this.carried.type == -7) {
                        this.carried.setGuardState(3);
                    }
                }
            } else if (this.carried != null && this.carried.type == -7 && GameEngine.abs((this.carried.posY + 8) - GameEngine.hero.posY) < 3840 && intersects(GameEngine.hero.getPathMask0(), pathBox)
                    || (this.carried == null || this.carried.type != -7) && GameEngine.abs(this.params[2] - GameEngine.hero.posY) < 3840 && intersects(GameEngine.hero.getPathMask0(), pathBox)) {
                // States 68 and 69 move the hero to 70, state 70 takes nothing, and any other
                // state triggers awardKill and, if enabled, the sound.
                switch (GameEngine.hero.state) {
                    case 68:
                    case 69:
                        GameEngine.hero.setState(70);
                        break;
                    case 70:
                        break;
                    default:
                        awardKill(this.health);
                        if (GameEngine.soundEnabled) {
                            GameEngine.playSound(GameEngine.soundId, false);
                            break;
                        }
                        break;
                }
                // After a hit, mode 0 re-enters state 4 and mode 1 ends in state 5; other modes
                // keep their state.
                switch (this.params[0]) {
                    case 0:
                        setKnightState(4);
                        if (this.carried != null && this.carried.type == -7) {
                            this.carried.setGuardState(3);
                            return;
                        }
                        return;
                    case 1:
                        setKnightState(5);
                        if (this.carried != null && this.carried.type == -7) {
                            this.carried.setGuardState(3);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private void hitMinions() {
        int[] pathBox = getPathMask0();
        Actor actor = Actor.actorLists[1];
        while (actor != null) {
            if (actor == null || actor.type != 45 || actor.dead || actor.finished || actor.health <= 0) {
                actor = actor.nextActor;
            } else {
                // The vertical test uses the partner's posY plus 8 when a type -7 partner exists,
                // otherwise the target Y in params[2]; the window is 15 pixels.
                if (this.carried == null || this.carried.type != -7) {
                    if (GameEngine.abs(this.params[2] - actor.posY) < 3840 && intersects(actor.getPathMask0(), pathBox)) {
                        actor.hitWith(this.health, 10, 2);
                    }
                } else if (GameEngine.abs((this.carried.posY + 8) - actor.posY) < 3840 && intersects(actor.getPathMask0(), pathBox)) {
                    actor.hitWith(this.health, 10, 2);
                }
                actor = actor.nextActor;
            }
        }
    }

    private void updateLifecycle() {
        boolean fb = this.sprite.isFinished();
        switch (this.state) {
            case 1:
                // State 1 drops a type 21 partner and returns to state 0 when the animation ends.
                if (this.carried != null && this.carried.type == 21) {
                    this.carried = null;
                }
                if (fb) {
                    setState2(0);
                    return;
                }
                return;
            case 2:
                if (this.params[15] >= 0) {
                    int hitEffect;
                    // The hit-effect value passed to checkHit depends on the sprite type, 0 for
                    // unlisted types.
                    switch (this.sprite.getSpriteType()) {
                        case 3:
                        case 4:
                            hitEffect = GameConfig.hitEffectA;
                            break;
                        case 19:
                            hitEffect = GameConfig.hitEffectB;
                            break;
                        case 22:
                            hitEffect = GameConfig.hitEffectC;
                            break;
                        default:
                            hitEffect = 0;
                            break;
                    }
                    if (GameEngine.checkHit(this.sprite, hitEffect)) {
                        if (this.params[15] >= 0) {
                            Actor corpse = findById(this.params[15]);
                            // Revives a type 29 actor at this position in state 1; any other found
                            // actor is left alone.
                            if (corpse != null && corpse.type == 29) {
                                corpse.finished = false;
                                corpse.dead = false;
                                corpse.posX = this.posX;
                                corpse.posY = this.posY;
                                corpse.applyState(1);
                            }
                        }
                        // Clearing the id after the hit makes the revive happen at most once.
                        this.params[15] = -1;
                    }
                }
                if (fb) {
                    // The event is skipped when params[4] holds -1 or 65535.
                    if (this.params[4] != -1 && this.params[4] != 65535) {
                        GameEngine.sendEvent(100, this.params[5], this.params[4], -1, -1);
                    }
                    setState2(3);
                    if (this.params[12] == 1) {
                        this.animFrame3 = 1000;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Only params[12] equal to 1 ends the actor, after the 1000 delay set on entering
                // state 3; otherwise it stays in state 3.
                if (this.params[12] != 1) {
                    return;
                }
                if (this.animFrame3 <= 0) {
                    this.type = -1;
                    return;
                } else {
                    this.animFrame3 -= GameEngine.frameDelta;
                    return;
                }
            default:
                return;
        }
    }
}
