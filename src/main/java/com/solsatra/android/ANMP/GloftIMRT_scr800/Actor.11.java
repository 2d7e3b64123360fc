package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.util.Vector;

/**
 * Units are chained through nextUnit, starting at Actor.player. actorLists holds seven list heads
 * chained through next.
 */
final class Actor implements LayoutConstants, Updatable {
    private static int[] animFramesA;
    private static int[] animFramesB;
    private static int[] animFramesC;
    private static int[] animFramesD;
    private static int cinematicState;
    static int sharedState;
    public static int bonusTimer;
    private static int shakeTimer;
    private static int[] frameTicks;
    private static int globalTimer;
    private static int damageDealt = 0;
    private static int altBank = 0;
    static int nextId = 1;
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    private static boolean squadMode;
    private static int homeX;
    private static int homeY;
    int type;
    boolean frozen;
    int posX;
    int posY;
    int screenY;
    int health;
    int maxHealth;
    int state;
    Actor next;
    private Actor linkedActor;
    Actor nextUnit;
    int[] params;
    private boolean comboActive;
    private int squadSlot;
    private int moveMode;
    private int velX;
    private int velY;
    private int targetX;
    private int targetY;
    private int stateTimer;
    private int cooldown;
    int facing = 1;
    private int animIndex = -1;
    private int frameIndex = -1;
    private int lastFrame = 0;
    private boolean animationLocked = false;
    private int rangeIndex = -1;
    private Actor owner2 = null;
    boolean dead = false;
    boolean removed = false;
    int heightOffset = 0;
    Actor owner = null;
    private int colorIndex = -1;
    private int attackKind = 0;
    private boolean canRetreat = false;
    private int[][][] attackPaths = null;
    private boolean carryOverTime = true;
    public Animator animator = null;

    // Returns the unoccupied path points (x, y, path, point) in random order, skipping the excluded path.
    private int[][] collectFreeSlots() {
        int[][] array = null;
        if (attackPaths != null) {
            Vector vector = new Vector();
            for (int i = 0; i < attackPaths.length; ++i) {
                // The exclusion test sits in the inner loop condition, so path params[10]
                // contributes no points at all.
                for (int j = 0; i != params[10] && j < attackPaths[i].length; ++j) {
                    // A third element of -1 marks a point as unoccupied.
                    if (attackPaths[i][j][2] == -1) {
                        vector.addElement(new int[] { attackPaths[i][j][0], attackPaths[i][j][1], i, j });
                    }
                }
            }
            final int size = vector.size();
            // Null covers both "no free point" and a missing attackPaths.
            if (size == 0) {
                return null;
            }
            array = new int[size][4];
            int index = 0;
            // Draws without replacement into a random order. This relies on Game.randomRange(0,
            // remaining) staying below remaining, since it is used as a Vector index.
            for (int remaining = size; remaining > 0; --remaining, ++index) {
                final int randomRange = Game.randomRange(0, remaining);
                array[index] = (int[])vector.elementAt(randomRange);
                vector.removeElementAt(randomRange);
            }
            vector.removeAllElements();
        }
        return array;
    }

    private void updateControl() {
        final boolean visible = animator.isVisible();
        switch (state) {
            case 1: {
                applyInput();
                if (owner.state == 1) {
                    final int previousFacing = owner.facing;
                    // Owner facing is -1, 0 or 1 by a 25600 dead band around the owner.
                    if (posX - owner.posX <= -25600) {
                        owner.facing = -1;
                    }
                    else if (posX - owner.posX >= 25600) {
                        owner.facing = 1;
                    }
                    else {
                        owner.facing = 0;
                    }
                    // The action is restarted only on a change of facing, not on every frame.
                    if (owner.facing != previousFacing) {
                        owner.setAction(1);
                    }
                }
                break;
            }
            case 2: {
                applyInput();
                if (visible) {
                    setMoveAction(1);
                }
                break;
            }
            case 3: {
                // Type -1 is the value this code uses to end the actor.
                type = -1;
                break;
            }
            default:
                break;
        }
    }

    private void applyInput() {
        int dirY;
        int dirX;
        if (Game.isKeyDown(1028)) {
            dirY = -1;
            dirX = 0;
        }
        else if (Game.isKeyDown(2304)) {
            dirY = 1;
            dirX = 0;
        }
        else if (Game.isKeyDown(4112)) {
            dirY = 0;
            dirX = -1;
        }
        else if (Game.isKeyDown(8256)) {
            dirY = 0;
            dirX = 1;
        }
        else {
            dirY = 0;
            dirX = 0;
        }
        // Diagonal keys are tested after the straight ones and override them.
        if (Game.isKeyDown(2)) {
            dirY = -1;
            dirX = -1;
        }
        else if (Game.isKeyDown(8)) {
            dirY = -1;
            dirX = 1;
        }
        else if (Game.isKeyDown(128)) {
            dirY = 1;
            dirX = -1;
        }
        else if (Game.isKeyDown(512)) {
            dirY = 1;
            dirX = 1;
        }
        // Speed is 25600 per 1024 units of frameDelta. A frameDelta of 32 moves 800 on each axis,
        // so a diagonal moves 800 on both.
        final int stepX = dirX * (Game.frameDelta * 25600 >> 10);
        final int stepY = dirY * (Game.frameDelta * 25600 >> 10);
        posX = stepX + posX;
        posY = stepY + posY;
        if (Game.levelId != -1) {
            // The position is put 256 inside the limit rather than on it, so the strict test is
            // not met again on the next frame.
            if (posY <= Game.minY) {
                posY = Game.minY + 256;
            }
            else if (posY >= Game.maxY) {
                posY = Game.maxY - 256;
            }
            if (owner2 != null) {
                // X and Y are held within 10240 outside owner2's bounds, read as left, top, right,
                // bottom at indices 0 to 3.
                if (posX >= owner2.bounds[2] + 10240) {
                    posX = owner2.bounds[2] + 10240;
                }
                else if (posX <= owner2.bounds[0] - 10240) {
                    posX = owner2.bounds[0] - 10240;
                }
                if (posY <= owner2.bounds[1] - 10240) {
                    posY = owner2.bounds[1] - 10240;
                }
                else if (posY >= owner2.bounds[3] + 10240) {
                    posY = owner2.bounds[3] + 10240;
                }
            }
        }
    }

    private void updateCycle() {
        final boolean visible = animator.isVisible();
        switch (state) {
            case 0: {
                setCycleAction(4);
                cooldown = params[0];
                stateTimer = 0;
                break;
            }
            case 1: {
                advanceCycle(params[3]);
                // Without carry-over, cooldown starts at 0 on entering state 1 and goes negative,
                // so -cooldown is the elapsed time and cooldown + params[1] <= 0 means the full
                // params[1] has passed.
                if (!carryOverTime) {
                    cooldown -= Game.frameDelta;
                    if (cooldown + params[1] <= 0) {
                        setCycleAction(5);
                        cooldown = params[2];
                        break;
                    }
                    if (visible) {
                        stateTimer = -cooldown;
                        // Rebalances the cycle from the elapsed time. With params[1] = 1000 and
                        // 300 elapsed, stateTimer becomes 300 and cooldown 1000 - 600 = 400, so
                        // state 3 runs 400 and state 2 then runs 300, which keeps the total at
                        // 1000.
                        cooldown = params[1] + (cooldown << 1);
                        if (cooldown > 0) {
                            setCycleAction(3);
                            break;
                        }
                        setCycleAction(2);
                    }
                }
                else {
                    cooldown -= Game.frameDelta;
                    stateTimer += Game.frameDelta;
                    if (cooldown <= 0) {
                        setCycleAction(5);
                        // Carry-over keeps the overshoot. A cooldown of -12 plus params[2] = 500
                        // gives 488, so the cycle length does not drift with frame length.
                        cooldown += params[2];
                        break;
                    }
                    if (visible) {
                        if (cooldown - stateTimer > 0) {
                            cooldown -= stateTimer;
                            setCycleAction(3);
                            break;
                        }
                        setCycleAction(2);
                    }
                }
                break;
            }
            case 2: {
                advanceCycle(params[3]);
                if (!carryOverTime) {
                    if (cooldown > 0) {
                        cooldown -= Game.frameDelta;
                        break;
                    }
                    if (visible) {
                        setCycleAction(5);
                        cooldown = params[2];
                    }
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setCycleAction(5);
                        cooldown += params[2];
                    }
                }
                break;
            }
            case 3: {
                advanceCycle(params[3]);
                if (!carryOverTime) {
                    if (cooldown <= 0) {
                        setCycleAction(2);
                        cooldown = stateTimer;
                        break;
                    }
                    cooldown -= Game.frameDelta;
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setCycleAction(2);
                        cooldown += stateTimer;
                    }
                }
                break;
            }
            case 4: {
                if (!carryOverTime) {
                    if (cooldown <= 0) {
                        setCycleAction(1);
                        cooldown = 0;
                        break;
                    }
                    cooldown -= Game.frameDelta;
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setCycleAction(1);
                        cooldown += params[1];
                    }
                }
                break;
            }
            case 5: {
                if (!carryOverTime) {
                    if (cooldown > 0) {
                        cooldown -= Game.frameDelta;
                        break;
                    }
                    setCycleAction(4);
                    cooldown = params[0];
                }
                else {
                    cooldown -= Game.frameDelta;
                    if (cooldown <= 0) {
                        setCycleAction(4);
                        cooldown += params[0];
                        // Only the carried path resets stateTimer here, because state 1
                        // accumulates elapsed time into it.
                        stateTimer = 0;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void updateBehavior() {
        final boolean visible = animator.isVisible();
        switch (state) {
            case 1: {
                if (screenY <= -16) {
                    setSeekAction(2);
                    stateTimer = 1000;
                    break;
                }
                posY -= params[3] * Game.frameDelta >> 10;
                if (params[6] == 0) {
                    // Horizontal drift is a fixed step per call and is not scaled by frameDelta.
                    posX += facing * 1280;
                }
                break;
            }
            case 2: {
                if (stateTimer <= 0) {
                    posX = params[1];
                    setSeekAction(3);
                    // params[7] keeps the full fall time for the frame interpolation in state 3. A
                    // distance of 51200 at params[4] = 25600 gives 2000. params[4] must not be
                    // zero.
                    stateTimer = params[7] = Game.absValue((params[2] - posY) * 1000 / params[4]);
                    break;
                }
                stateTimer -= Game.frameDelta;
                break;
            }
            case 3: {
                if (stateTimer <= 0) {
                    posX = params[1];
                    posY = params[2];
                    heightOffset = 0;
                    setSeekAction(4);
                    if (owner2 != null && owner2.type == -7) {
                        owner2.setMoveAction(3);
                    }
                }
                else {
                    final int lastFrameIndex = animator.getFrameCount() - 1;
                    // The frame counts down with the timer. With params[7] = 2000, eight frames
                    // and 1000 left, it is 1000 * 7 / 2000 = 3. Type 47 owners play it in reverse.
                    int frame = stateTimer * lastFrameIndex / params[7];
                    if (owner.type == 47) {
                        frame = lastFrameIndex - frame;
                        if (owner2 != null && owner2.type == -7) {
                            final int ownerLastFrame = owner2.animator.getFrameCount() - 1;
                            final int ownerFrame = ownerLastFrame - stateTimer * ownerLastFrame / params[7];
                            owner2.params[1] = ownerFrame;
                        }
                    }
                    params[8] = frame;
                    stateTimer -= Game.frameDelta;
                    posY += params[4] * Game.frameDelta >> 10;
                }
                if (owner.type == 47) {
                    updateLaser();
                    updateFlame();
                }
                break;
            }
            case 4: {
                switch (params[0]) {
                    case 0: {
                        if (owner.type == 47) {
                            updateLaser();
                            updateFlame();
                        }
                        else {
                            final int[] ownTiles = getNearTiles();
                            Actor actor = Actor.actorLists[1];
                            while (actor != null) {
                                if (actor != null && (actor.type == 47 || actor.type == 43) && !actor.dead && !actor.removed && actor.health > 0) {
                                    // Type 43 targets count only when their params[4] is 6.
                                    if (actor.type == 43 && actor.params[4] != 6) {
                                        actor = actor.next;
                                        continue;
                                    }
                                    if (Game.absValue(actor.posY - posY) > 12800) {
                                        actor = actor.next;
                                        continue;
                                    }
                                    if (rectsOverlap(actor.getNearTiles(), ownTiles)) {
                                        // Overlapping targets take damage equal to this actor's
                                        // own health.
                                        actor.takeDamage(health);
                                    }
                                    actor = actor.next;
                                    continue;
                                }
                                actor = actor.next;
                            }
                        }
                        if (visible) {
                            setSeekAction(5);
                        }
                        return;
                    }
                    case 1:
                    case 2: {
                        updateLaser();
                        updateFlame();
                        if (stateTimer <= 0) {
                            setSeekAction(5);
                            return;
                        }
                        stateTimer -= Game.frameDelta;
                        return;
                    }
                    default:
                        return;
                }
            }
            case 5: {
                type = -1;
                break;
            }
            default:
                break;
        }
    }

    public static void drawOverlay() {
        // The overlay is drawn only in battle zone state 12 with no transition running and the
        // player not in state 2.
        if (cinematicState != -1 && Game.player != null && Game.battleZoneState == 12 && Game.transition == 0 && Game.player.state != 2) {
            switch (cinematicState) {
                case 103: {
                    Game.hud[5].draw(Game.graphics, 1, 0, Game.playerHealth, 0);
                    break;
                }
                case 104: {
                    Game.hud[5].draw(Game.graphics, 1, 0, -75, 0);
                    Game.hud[2].setFrame(0);
                    final String string = Game.getString(bonusTimer + 146 - 2);
                    Game.textWidth = Game.hud[2].measureText(string, 625);
                    Game.hud[2].setCursor(Game.textWidth);
                    Game.hud[2].drawTextBlock(Game.graphics, Game.textWidth, 360, 16, 17);
                    Game.hud[3].setFrame(0);
                    // Blink the prompt using the system clock
                    if ((System.currentTimeMillis() & 0x200L) != 0x0L) {
                        // Bit 0x200 flips every 512 ms, so frame 2 shows for half of each 1024 ms
                        // period.
                        Game.hud[3].setFrame(2);
                    }
                    Game.hud[3].drawText(Game.graphics, Game.getString(143), 400, 275, 33);
                    break;
                }
                case 105: {
                    Game.hud[5].draw(Game.graphics, 1, 0, Game.playerHealth, 0);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * These are the states that block starting a new action.
     */
    private boolean canAct() {
        return state != 22 && state != 23 && state != 25 && state != 7 && state != 36 && state != 37 && state != 12 && state != 13 && state != 16
                && state != 15 && state != 38 && state != 39 && state != 40;
    }

    private void finishGrab() {
        // The grab is released only from state 38, and the player's hold is cleared only if the
        // player is in a special state.
        if (state == 38) {
            Game.release();
            if (Game.player.isSpecialState()) {
                Game.player.setHoldState(0);
            }
        }
    }

    private void clearCounter() {
        // The counter slot depends on type. Every other type uses slot 70, so its params must have
        // at least 71 entries.
        if (type == 49) {
            params[9] = 0;
        }
        else if (type == 50) {
            params[7] = 0;
        }
        else if (type == 51) {
            params[6] = 0;
        }
        else {
            params[70] = 0;
        }
    }

    private static void clearAllCounters() {
        for (Actor actor = Actor.player; actor != null; actor = actor.nextUnit) {
            if (actor.type == 45 || actor.type == 49 || actor.type == 50 || actor.type == 51) {
                actor.clearCounter();
            }
        }
    }

    private void chargeAtPlayer() {
        int animation;
        if (params[3] == 0) {
            // The animation priority is frozen, then criticalEnabled, then paused2, then the
            // default 2.
            animation = frozen ? 47 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = -params[29];
            velX = 0;
        }
        else if (params[3] == 1) {
            animation = frozen ? 48 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = params[29];
            velX = 0;
        }
        else if (facing == 1 && posX > Game.player.posX) {
            setFacing(2);
            animation = frozen ? 49 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velX = -params[29];
            velY = 0;
        }
        else if (facing == 0 && posX < Game.player.posX) {
            setFacing(3);
            animation = frozen ? 49 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velX = params[29];
            velY = 0;
        }
        else {
            animation = frozen ? 47 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velX = params[29] * ((facing == 0) ? -1 : 1);
            velY = 0;
        }
        // A blocked next step makes chooseAction pick a new state. The animation below is still
        // applied afterwards.
        if (!canMoveTo(posX + (velX * Game.frameDelta >> 10), posY + (velY * Game.frameDelta >> 10))) {
            chooseAction();
        }
        applyAnimation(animation, -1);
    }

    private void patrolStep() {
        int animation;
        if (params[3] == 0) {
            animation = frozen ? 47 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = -params[29];
            velX = 0;
        }
        else if (params[3] == 1) {
            animation = frozen ? 48 : (criticalEnabled ? 85 : (paused2 ? 99 : 2));
            velY = params[29];
            velX = 0;
        }
        else if (params[3] == 2) {
            if (frozen) {
                animation = 49;
            }
            else if (criticalEnabled) {
                animation = 85;
            }
            else if (paused2) {
                animation = 99;
            }
            else {
                int currentFacing = this.facing;
                animation = 2;
            }
            velX = -params[29];
            velY = 0;
        }
        else if (params[3] == 3) {
            if (frozen) {
                animation = 49;
            }
            else if (criticalEnabled) {
                animation = 85;
            }
            else if (paused2) {
                animation = 99;
            }
            else {
                int currentFacing = this.facing;
                animation = 2;
            }
            velX = params[29];
            velY = 0;
        }
        else {
            velX = params[29] * ((this.facing == 0) ? -1 : 1);
            velY = 0;
            animation = 2;
        }
        applyAnimation(animation, -1);
    }

    private void chooseAction() {
        // A raised actor always goes to state 20 first. States 13, 15 and 16 are never
        // interrupted.
        if (heightOffset > 0) {
            setState(20);
            return;
        }
        if (state == 13 || state == 15 || state == 16) {
            return;
        }
        if (squadMode) {
            assignSquadSlot();
            // In squad mode, an actor without a slot waits in state 11.
            if (squadSlot == -1) {
                setState(11);
                return;
            }
        }
        final int idleTime = params[28];
        // The roll is read against cumulative bands. With params[5..7] = 30, 30, 20, rolls 0-29
        // pick 0, 30-59 pick 1, 60-79 pick 2, and the rest idle for params[28].
        final int randomRange = Game.randomRange(0, 100);
        final int firstLimit = params[5];
        final int secondLimit = params[6] + firstLimit;
        final int thirdLimit = params[7] + secondLimit;
        if (!squadMode) {
            // Count the other living units close to the player
            Actor.shakeTimer = 0;
            Actor other = Actor.player;
            while (other != null) {
                if (other.type == 45 && other != this && !other.dead && other.health > 0) {
                    if (Game.absValue(other.posX - Game.player.posX) < 19200 && Game.absValue(other.posY - Game.player.posY) < 19200) {
                        // shakeTimer holds the count of other living type 45 units within 19200 of
                        // the player on both axes.
                        ++Actor.shakeTimer;
                    }
                }
                other = other.nextUnit;
            }
            // When two or more are already close, this one holds back in state 0 for 500.
            if (Actor.shakeTimer >= 2) {
                setState(0);
                stateTimer = 500;
            }
            else if (randomRange < firstLimit) {
                params[42] = 0;
                stateTimer = 1000;
            }
            else if (randomRange < secondLimit) {
                params[42] = 1;
                stateTimer = 1000;
            }
            else if (randomRange < thirdLimit) {
                params[42] = 2;
                stateTimer = 1000;
            }
            else {
                stateTimer = idleTime;
            }
        }
        else {
            if (randomRange < firstLimit) {
                params[42] = 0;
                stateTimer = 1000;
            }
            else if (randomRange < secondLimit) {
                params[42] = 1;
                stateTimer = 1000;
            }
            else if (randomRange < thirdLimit) {
                params[42] = 2;
                stateTimer = 1000;
            }
            else {
                stateTimer = idleTime;
            }
        }
        // chooseAttack may call back into chooseAction, so the two alternate until a roll sets a
        // state.
        if (isInRangeOfPlayer()) {
            chooseAttack();
        }
        else {
            setState(1);
        }
    }

    private void chooseAttack() {
        if (heightOffset > 0) {
            setState(20);
            return;
        }
        if (state == 13 || state == 15 || state == 16) {
            return;
        }
        // Health is raised to 1 so an actor picking an attack never sits at zero.
        if (health <= 0) {
            health = 1;
        }
        final int randomRange = Game.randomRange(0, 100);
        stateTimer = params[28];
        // Any of these flags forces the band 0 path, which then exits at once to state 4 or 1.
        if (frozen) {
            params[42] = 0;
        }
        if (criticalEnabled) {
            params[42] = 0;
        }
        if (paused2) {
            params[42] = 0;
        }
        switch (params[42]) {
            case 0: {
                if (frozen) {
                    setState(4);
                    return;
                }
                if (criticalEnabled) {
                    setState(1);
                    return;
                }
                if (paused2) {
                    setState(1);
                    return;
                }
                // This applies only when the actor faces the player and the player faces another
                // way. params[45] 21 flanks every time and 23 flanks one time in five.
                if (facing != Game.player.facing && params[45] != 22 && (params[45] == 21 || params[45] == 23)
                        && (posX < Game.player.posX && facing == 1 || posX > Game.player.posX && facing == 0)) {
                    final int chance = Game.randomRange(0, 100);
                    int threshold = 100;
                    if (params[45] == 21) {
                        threshold = 100;
                    }
                    else if (params[45] == 23) {
                        threshold = 20;
                    }
                    if (chance < threshold) {
                        if (randomRange < 60) {
                            targetY = Game.player.posY;
                            if (facing == 1) {
                                // The flank target is 15360 beyond the player on the far side, and
                                // it is taken only if reachable. The method returns either way.
                                targetX = Game.player.posX + 15360;
                            }
                            else {
                                targetX = Game.player.posX - 15360;
                            }
                            if (canMoveTo(targetX, targetY)) {
                                setState(13);
                            }
                            return;
                        }
                    }
                    else if (randomRange < 40) {
                        if (!Game.player.frozen) {
                            final int pick = Game.randomRange(0, 150);
                            canRetreat = false;
                            findSpot: {
                                if (pick < 50) {
                                    // Try up to ten random spots on the player's row
                                    int tries = 0;
                                    do {
                                        if (tries >= 10) {
                                            break findSpot;
                                        }
                                        // The offset and the random 34..766 are added before the
                                        // shift, so both are scaled by 256.
                                        targetX = Animator.getOffsetX(1) + Game.randomRange(34, 766) << 8;
                                        targetY = Game.player.posY;
                                        tries++;
                                    } while (!canMoveTo(targetX, targetY));
                                    canRetreat = true;
                                    moveMode = 2;
                                    setState(15);
                                }
                            }
                            if (pick < 50 && canRetreat) {
                                return;
                            }
                            targetY = Game.player.posY;
                            int side;
                            // A pick under 100, including a failed random search, tries the right
                            // side first. A pick of 100 or more tries the left. The mirror side is
                            // the fallback.
                            if (pick < 100) {
                                side = 1;
                            }
                            else {
                                side = -1;
                            }
                            targetX = Game.player.posX + side * 28672;
                            if (canMoveTo(targetX, targetY)) {
                                moveMode = 2;
                                setState(15);
                                return;
                            }
                            targetX = side * -1 * 28672 + Game.player.posX;
                            if (canMoveTo(targetX, targetY)) {
                                moveMode = 2;
                                setState(15);
                                return;
                            }
                        }
                        // If no spot is reachable, the state is left unchanged.
                        return;
                    }
                }
                final int limit1 = params[8] + 0;
                if (randomRange < limit1) {
                    params[47] = 0;
                    setState(4);
                    return;
                }
                final int limit2 = limit1 + params[9];
                if (randomRange < limit2) {
                    params[47] = 3;
                    setState(4);
                    return;
                }
                // Bands params[10]+params[11] and params[12] leave the state as it is. The
                // params[20] band falls through to chooseAction, and anything above goes to state
                // 0.
                final int limit3 = limit2 + params[10] + params[11];
                if (randomRange >= limit3) {
                    final int limit4 = limit3 + params[12];
                    if (randomRange >= limit4) {
                        if (randomRange >= limit4 + params[20]) {
                            setState(0);
                            return;
                        }
                        break;
                    }
                }
                return;
            }
            case 1: {
                final int limit1 = params[15] + 0;
                if (randomRange < limit1) {
                    if (params[45] != 18) {
                        setState(33);
                        return;
                    }
                    prepareChase();
                    return;
                }
                final int limit2 = limit1 + params[16];
                if (randomRange < limit2) {
                    if (params[45] == 22) {
                        prepareCharge();
                        setState(30);
                        // The player's position at the moment of the charge is kept in homeX and
                        // homeY.
                        Actor.homeX = Game.player.posX;
                        Actor.homeY = Game.player.posY;
                        return;
                    }
                    if (params[45] == 25) {
                        prepareCharge();
                        // Type 25 charges only from more than 46080 away. Closer, it starts a
                        // combo with animation 5 or 6 at even odds.
                        if (Game.absDistance(posX - Game.player.posX) > 46080) {
                            setState(30);
                            Actor.homeX = Game.player.posX;
                            Actor.homeY = Game.player.posY;
                            return;
                        }
                        comboActive = true;
                        if (Game.randomRange(0, 99) < 50) {
                            setAnimation(5);
                        }
                        else {
                            setAnimation(6);
                        }
                        setState(26);
                        return;
                    }
                    setState(27);
                    return;
                }
                final int limit3 = limit2 + params[17];
                if (randomRange < limit3) {
                    setState(33);
                    return;
                }
                // Past every band, listed types and flagged actors fall back to state 0 and the
                // rest go to state 17.
                if (randomRange >= limit3 + params[20]) {
                    if (params[45] != 22 && params[45] != 20 && params[45] != 18 && params[45] != 23 && !frozen && !criticalEnabled && !paused2) {
                        setState(17);
                        return;
                    }
                    setState(0);
                    return;
                }
                break;
            }
            case 2: {
                final int limit1 = params[18] + 0;
                if (randomRange < limit1) {
                    setState(33);
                    return;
                }
                final int limit2 = limit1 + params[19];
                // The params[19] band leaves the state unchanged.
                if (randomRange >= limit2) {
                    if (randomRange < limit2 + params[20]) {
                        if (params[45] == 25) {
                            setState(17);
                            return;
                        }
                        chooseAction();
                        return;
                    }
                    setState(0);
                }
                return;
            }
            default:
                break;
        }
        chooseAction();
    }

    private void updateChase() {
        // params[37] is a per-call delay. The call that brings it to 0 goes on to chase.
        if (params[37] > 0) {
            --params[37];
            if (params[37] > 0) {
                return;
            }
        }
        if (state != 33 && state != 27) {
            // The actor also turns back within 8192 of either end of the 0 to 204800 range,
            // measured on posX plus Game.boss.posX.
            if ((posX - Game.player.posX > params[27] + 5120 && posX > Game.player.posX) || posX + Game.boss.posX + 8192 > 204800) {
                setFacing(2);
                chargeAtPlayer();
            }
            else if ((Game.player.posX - posX > params[27] + 5120 && posX < Game.player.posX) || posX + Game.boss.posX - 8192 < 0) {
                setFacing(3);
                chargeAtPlayer();
            }
            else if (posY - Game.player.posY > 8960) {
                setFacing(0);
                chargeAtPlayer();
            }
            else if (Game.player.posY - posY > 8960) {
                setFacing(1);
                chargeAtPlayer();
            }
            else {
                // Inside the dead zone (params[27] + 5120 across, 8960 up or down) it closes in
                // directly.
                if (posX > Game.player.posX) {
                    setFacing(2);
                }
                else {
                    setFacing(3);
                }
                moveTowardPlayer();
            }
            if (shouldRetreat()) {
                setState(32);
            }
        }
        else if (posX < Game.player.posX && Game.player.posX - 33280 < Game.boss.posX) {
            params[42] = 0;
            stateTimer = 3000;
            chooseAttack();
        }
        else if (posX > Game.player.posX && Game.player.posX + 33280 > Game.boss.posX + 204800) {
            params[42] = 0;
            stateTimer = 3000;
            chooseAttack();
        }
        else if (posX > Game.player.posX && posX - Game.player.posX < 33280 || (posX <= Game.player.posX && Game.player.posX - posX > 43520) || posX < Game.boss.posX) {
            if (params[45] == 18) {
                prepareChase();
            }
            else {
                setFacing(3);
                patrolStep();
            }
        }
        else if (posX < Game.player.posX && Game.player.posX - posX < 33280 || (posX >= Game.player.posX && posX - Game.player.posX > 43520)
                || posX > Game.boss.posX + 204800) {
            if (params[45] == 18) {
                prepareChase();
            }
            else {
                setFacing(2);
                patrolStep();
            }
        }
        else if ((params[45] == 18 && posY - Game.player.posY > 2048) || (state == 27 && posY - Game.player.posY > 2560)) {
            setFacing(0);
            patrolStep();
        }
        else if ((params[45] == 18 && Game.player.posY - posY > 2048) || (state == 27 && Game.player.posY - posY > 2560)) {
            setFacing(1);
            patrolStep();
        }
        else {
            if (posX > Game.player.posX) {
                setFacing(2);
            }
            else {
                setFacing(3);
            }
            // Once aligned, state 27 moves on to 29 and state 33 to 32.
            switch (state) {
                case 27: {
                    setState(29);
                    break;
                }
                case 33: {
                    setState(32);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
