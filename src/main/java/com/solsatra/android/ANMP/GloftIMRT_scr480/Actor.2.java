/*
 * Actor is one game object in a singly linked list that starts at firstActor and continues through
 * next; positions in posX/posY are fixed-point with 8 fractional bits and are rounded with +128 >>
 * 8. Each frame updateAi reads keys and GameEngine.lastCommand, turns them into up to two
 * direction indices, handles the action and special buttons, probes the new position with
 * canPlaceAt and picks the next state. The static fields cameraShake, cameraShakeTimer, moveDir
 * and attackType are scratch slots shared by every actor: updateAi clears the first two at its
 * start and the last two at its end. spawnChild and spawnEffect build new actors and register them
 * with addToList. updateFlight carries a collected item to its target and then calls applyPickup,
 * and setAnimation maps an animation id to the variant for the actor's current form.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
    boolean animChanged;
    private int depth;
    Actor owner = null;
    private boolean active = false;
    private boolean flagSide = false;
    static int cooldown;
    int state;
    int spriteIndex = -1;
    int x;
    int y;
    int health;
    private int cooldown4;
    private int animFrame2;
    private int lastAnim;
    private int animTime;
    int[] params;
    boolean finished = false;
    boolean onGround;
    boolean dead = false;
    int type;
    /**
     * Direction the actor faces: updateAi sets 0 for direction index 2 and 1 for index 3, while
     * spawnChild also uses -1 for its children.
     */
    int facing = 1;
    Actor next;
    int posX;
    private static int facing2;
    int posY;
    int heightOffset = 0;
    public Sprite sprite = null;
    private Actor carried = null;
    private static int moveDir;
    private static int nextFacing;
    private static int moveDir2;
    static int energy;
    private static int attackType;
    private static int comboStepA;
    private static int comboStepB;
    private static int cameraShake;
    private static int cameraShakeTimer;
    static int enemyCount;
    private static Sprite fontRef;
    private static int animKind;
    static boolean bonusReady = false;
    static boolean aggressive = false;
    private static Actor cachedNode = null;
    /**
     * Head of the actor list; the mount search in updateAi walks it through next.
     */
    static Actor firstActor = null;
    /**
     * Unit step per direction index: 0 is -y, 1 is +y, 2 is -x, 3 is +x. Opposite directions
     * differ only in bit 0, so i ^ 1 is the reverse of i, and i ^ 2 is the direction on the other
     * axis (0 gives 2, 3 gives 1).
     */
    private static int[] dirDX = { 0, 0, -1, 1 };
    private static int[] dirDY = { -1, 1, 0, 0 };
    public static boolean blocked = false;
    public static boolean armored = false;
    private static boolean hasTarget = false;
    private static int[] dirMasks;
    private static int attackType2;
    /**
     * The actor currently mounted. While it is set, updateAi drops vertical steps and keeps only
     * input toward the mount's side; the dismount path in state 52 clears it.
     */
    static Actor grabbedTarget;
    private static int lockedSlot;

    // =======================================================================
    // Handles directional and action input for this frame: moves the
    // actor and picks its next state.
    // =======================================================================
    private void updateAi(int action, int prevAction) {
        int oldDX = comboStepA;
        int oldDY = comboStepB;

        // Rounds the fixed-point position to whole units: a posX of 640 gives (640 + 128) >> 8 =
        // 3.
        int tileX = posX + 128 >> 8;
        int tileY = posY + 128 >> 8;

        // Both direction slots start at -1 on every call. The key checks below may fill them
        // through setPendingIndex, and the code after them treats -1 as no direction.
        cameraShake = -1;
        cameraShakeTimer = -1;

        if (GameEngine.isSlopeTile(tileX, tileY)) {
            // Slope tile: input directions are remapped to the slope's
            // orientation.
            if (GameEngine.isSlopeRising(tileX, tileY)) {
                if (GameEngine.isKeyDown(dirMasks[0])) {
                    setPendingIndex(0);
                }
                else if (GameEngine.isKeyDown(dirMasks[1])) {
                    setPendingIndex(1);
                }
                else if (GameEngine.isKeyDown(dirMasks[2])) {
                    setPendingIndex(0);
                    setPendingIndex(2);
                }
                else if (GameEngine.isKeyDown(dirMasks[3])) {
                    setPendingIndex(1);
                    setPendingIndex(3);
                }
                // Only the first held key of 2, 8, 128 and 512 counts because the checks form an
                // else-if chain. On a rising slope they map to indices 0, 3, 2 and 1.
                if (GameEngine.isKeyDown(2)) {
                    setPendingIndex(0);
                }
                else if (GameEngine.isKeyDown(8)) {
                    setPendingIndex(3);
                }
                else if (GameEngine.isKeyDown(128)) {
                    setPendingIndex(2);
                }
                else if (GameEngine.isKeyDown(512)) {
                    setPendingIndex(1);
                }
            }
            else {
                if (GameEngine.isKeyDown(dirMasks[0])) {
                    setPendingIndex(0);
                }
                else if (GameEngine.isKeyDown(dirMasks[1])) {
                    setPendingIndex(1);
                }
                else if (GameEngine.isKeyDown(dirMasks[2])) {
                    setPendingIndex(1);
                    setPendingIndex(2);
                }
                else if (GameEngine.isKeyDown(dirMasks[3])) {
                    setPendingIndex(0);
                    setPendingIndex(3);
                }
                // The falling slope uses a different mapping: 2, 8, 128 and 512 give indices 2, 0,
                // 1 and 3.
                if (GameEngine.isKeyDown(2)) {
                    setPendingIndex(2);
                }
                else if (GameEngine.isKeyDown(8)) {
                    setPendingIndex(0);
                }
                else if (GameEngine.isKeyDown(128)) {
                    setPendingIndex(1);
                }
                else if (GameEngine.isKeyDown(512)) {
                    setPendingIndex(3);
                }
            }
        }
        else if (!GameEngine.isStraightTile(tileX, tileY)) {
            // Normal floor: allow all 4 directions + diagonals.
            if (action == 42) {
                // State 42 only accepts left and right.
                if (GameEngine.isKeyDown(4112)) {
                    setPendingIndex(2);
                }
                else if (GameEngine.isKeyDown(8256)) {
                    setPendingIndex(3);
                }
            }
            else {
                // Unlike the slope branch, every one of the four masks is tested, so more than one
                // held direction can be passed on.
                for (int i = 0; i < 4; ++i) {
                    if (GameEngine.isKeyDown(dirMasks[i])) {
                        setPendingIndex(i);
                    }
                }
                if (GameEngine.isKeyDown(2)) {
                    setPendingIndex(0);
                    setPendingIndex(2);
                }
                else if (GameEngine.isKeyDown(8)) {
                    setPendingIndex(0);
                    setPendingIndex(3);
                }
                else if (GameEngine.isKeyDown(128)) {
                    setPendingIndex(1);
                    setPendingIndex(2);
                }
                else if (GameEngine.isKeyDown(512)) {
                    setPendingIndex(1);
                    setPendingIndex(3);
                }
            }
        }
        else {
            // Straight tiles take only the four plain direction masks; the diagonal keys are
            // ignored.
            for (int i = 0; i < 4; ++i) {
                if (GameEngine.isKeyDown(dirMasks[i])) {
                    setPendingIndex(i);
                }
            }
        }

        // facing2 is captured before the move vector is applied. If applyMoveVector changes it,
        // the old value is kept in nextFacing further down.
        int lastMoveDir = facing2;

        // While mounted, only input toward the mount's side is kept.
        if (grabbedTarget != null && ((grabbedTarget.params[1] == 1 && cameraShake != 3 && cameraShakeTimer != 3) || (grabbedTarget.params[1] == 0 && cameraShake != 2 && cameraShakeTimer != 2))) {
            cameraShake = -1;
            cameraShakeTimer = -1;
        }

        // With no primary direction, the action state alone is requested when the second slot is
        // also empty. Otherwise the second direction drives the move, paired with action if
        // already in it and with prevAction if not.
        if (cameraShake == -1) {
            if (cameraShakeTimer == -1) {
                setPendingState(action);
            }
            else {
                moveDir2 = -1;
                if (state == action) {
                    applyMoveVector(cameraShakeTimer, action);
                }
                else {
                    applyMoveVector(cameraShakeTimer, prevAction);
                }
            }
        }
        else {
            // Two opposite directions cancel out: for slots 2 and 3, 2 ^ 1 = 3, so the second slot
            // is dropped and only the first is applied.
            if (cameraShakeTimer == (cameraShake ^ 0x1)) {
                cameraShakeTimer = -1;
            }
            if ((moveDir2 = cameraShakeTimer) == 2) {
                facing = 0;
            }
            if (moveDir2 == 3) {
                facing = 1;
            }
            applyMoveVector(cameraShake, prevAction);
        }

        // Already being in the action state clears both step components before any slope scaling.
        if (state == action) {
            comboStepB = (comboStepA = 0);
        }

        if (facing2 != lastMoveDir) {
            nextFacing = lastMoveDir;
        }
        if (moveDir2 != -1) {
            nextFacing = moveDir2;
        }

        // The vertical step is scaled by flag-dependent factors out of 256 and rounded. For
        // example, with the default 148 and comboStepB 256, (148 * 256 + 128) >> 8 = 148.
        if (GameEngine.isSlopeTile(tileX, tileY)) {
            // Slope tiles scale the vertical step according to their flags.
            int xv = GameEngine.tileHasFlag(tileX, tileY, 4) ? 142
                    : (GameEngine.tileHasFlag(tileX, tileY, 5) ? 270
                            : (GameEngine.tileHasFlag(tileX, tileY, 6) ? 120 : 148));
            comboStepB = (xv * comboStepB + 128 >> 8);
        }
        if (oldDX == comboStepA && oldDY != comboStepB) {
        }

        // Armored or mounted actors never move vertically.
        if (armored || grabbedTarget != null) {
            comboStepB = 0;
        }

        // Action buttons: states 0/1/42/44 may mount, attack or use the
        // energy special; state 52 starts state 55 or leaves the mount.
        if (state != 0 && state != 1 && state != 42 && state != 44) {
            if (state == 52) {
                // In state 52 the action button (lastCommand 11 or a fresh press of key 5 or 11)
                // moves to state 55. The special button (lastCommand 14 or key 6 held) dismounts
                // by freeing both sides and resetting the mount to anim state 0. With neither
                // button, the method returns.
                if (GameEngine.lastCommand != 11 && !GameEngine.isKeyJustPressed(5)
                        && !GameEngine.isKeyJustPressed(11)) {
                    if (GameEngine.lastCommand != 14 && !GameEngine.isKeyPressed(6)) {
                        return;
                    }
                    GameEngine.lastCommand = 0;
                    setState(0);
                    grabbedTarget.setStateWithAnim(0);
                    grabbedTarget.owner = null;
                    grabbedTarget = null;
                    return;
                }
                setState(55);
                return;
            }
        }
        else {
            if (GameEngine.lastCommand != 11 && !GameEngine.isKeyJustPressed(5)
                    && !GameEngine.isKeyJustPressed(11)) {
                // The special needs the actor idle, vertical movement unlocked and aggressive off;
                // the same test is written once for lastCommand 14 and once for key 6.
                if (GameEngine.lastCommand == 14 && isIdle() && !GameEngine.verticalLocked
                        && !aggressive || GameEngine.isKeyPressed(6) && isIdle()
                        && !GameEngine.verticalLocked && !aggressive) {
                    GameEngine.lastCommand = 0;
                    // enemyCount is the energy cap (see applyPickup), and more than a tenth of it
                    // is needed. With enemyCount 100, energy 10 does nothing, 50 gives state 30,
                    // and 100 gives state 27 (and empties energy) only if the special is allowed,
                    // the player is not in state 72 and the mode's unlock flag is set. Otherwise
                    // it gives 30.
                    if (energy > enemyCount / 10) {
                        if (energy < enemyCount) {
                            setState(30);
                        }
                        else if (canSpecialAttack() && GameEngine.player.state != 72
                                && (GameEngine.gameMode == 2 && GameEngine.isUnlocked(10)
                                        || GameEngine.gameMode == 1 && GameEngine.isUnlocked(11))) {
                            energy = 0;
                            setState(27);
                        }
                        else {
                            setState(30);
                        }
                    }
                }
                else if (GameEngine.lastCommand == 14 && bonusReady
                        || GameEngine.isKeyPressed(6) && bonusReady) {
                    // When the special is not usable, a ready bonus is spent instead and cooldown
                    // is set to 10000.
                    GameEngine.lastCommand = 0;
                    bonusReady = false;
                    cooldown = 10000;
                }
            }
            else {
                GameEngine.lastCommand = 0;
                // The first action press only arms the action; the mount search and attacks run
                // from the next press on.
                if (!GameEngine.actionArmed) {
                    GameEngine.actionArmed = true;
                }
                else {
                    GameEngine.log(
                            "******************* getMount()");
                    // Look for the nearest mountable actor in reach.
                    Actor selected = null;
                    if (grabbedTarget == null) {
                        int bestDist = 0;
                        // Scans the whole list for a free actor of type 48, 25 or 49 in its
                        // mountable state (0, 0 and 28).
                        Actor walker = firstActor;
                        while (walker != null) {
                            boolean candidateOk = false;
                            if (walker != null
                                    && (walker.type == 48
                                            || walker.type == 25
                                            || walker.type == 49)
                                    && !walker.dead && !walker.finished) {
                                boolean gated = (walker.type == 48
                                        && walker.state == 0)
                                        || (walker.type == 25
                                                && walker.state == 0)
                                        || (walker.type == 49
                                                && walker.state == 28);
                                // A candidate must overlap this actor's path mask, and this actor
                                // must not be raised (heightOffset <= 0).
                                if (gated
                                        && intersects(getPathMask1(),
                                                walker.getPathMask0())
                                        && heightOffset <= 0) {
                                    candidateOk = true;
                                }
                                if (candidateOk) {
                                    int dx = posX - walker.posX;
                                    int dy = posY - walker.posY;
                                    // Squared distance in fixed-point units, e.g. dx 3 and dy 4
                                    // give 25. The strict < keeps the first actor found when
                                    // distances tie.
                                    int dist = dx * dx + dy * dy;
                                    if (selected == null || dist < bestDist) {
                                        bestDist = dist;
                                        selected = walker;
                                    }
                                }
                                walker = walker.next;
                                continue;
                            }
                            walker = walker.next;
                        }
                        if (selected != null) {
                            switch (selected.type) {
                                case 25: {
                                    // Type 25: the rider is placed 23040 (90 * 256) to the side
                                    // chosen by params[1] and 384 lower, and the mount stores the
                                    // signed offset in params[11].
                                    setState(51);
                                    selected.owner = this;
                                    grabbedTarget = selected;
                                    if (selected.params[1] == 1) {
                                        facing = 1;
                                        posX = grabbedTarget.posX
                                                - 23040;
                                        grabbedTarget.params[11] = 23040;
                                    }
                                    else {
                                        facing = 0;
                                        posX = grabbedTarget.posX
                                                + 23040;
                                        grabbedTarget.params[11] = -23040;
                                    }
                                    posY = grabbedTarget.posY + 384;
                                    break;
                                }
                                case 48: {
                                    // Type 48: the actor stands 26880 (105 * 256) left of it. The
                                    // target is respawned 19200 (300 * 64) ahead along its facing
                                    // and 57600 (900 * 64) higher, it is remembered as carried,
                                    // and any ready bonus is spent.
                                    posX = selected.posX
                                            - 26880;
                                    setState(65);
                                    selected.setSoldierState(1);
                                    selected.owner = this;
                                    selected
                                            .spawnAt(
                                                    1,
                                                    selected.posX
                                                            + selected.facing
                                                                    * 300 * 64,
                                                    selected.posY - 900
                                                            * 64);
                                    carried = selected;
                                    if (bonusReady) {
                                        bonusReady = false;
                                        cooldown = 10000;
                                    }
                                    break;
                                }
                                case 49: {
                                    // Type 49: the actors face each other, and this one stands
                                    // 23040 to whichever side it was already on, at the same
                                    // height.
                                    if (posX <= selected.posX) {
                                        selected.facing = 0;
                                        facing = 1;
                                        posX = selected.posX
                                                - 23040;
                                    }
                                    else {
                                        selected.facing = 1;
                                        facing = 0;
                                        posX = selected.posX
                                                + 23040;
                                    }
                                    posY = selected.posY;
                                    setState(58);
                                    carried = selected;
                                    break;
                                }
                            }
                        }
                        else {
                            selected = null;
                        }
                    }
                    // selected is also null when already mounted, so the attack choice runs then
                    // too: a sprint attack (24) unless aggressive, state 43 when vertical movement
                    // is locked, otherwise 11.
                    if (selected == null) {
                        if (trySprintAttack() && !aggressive) {
                            setState(24);
                        }
                        else if (GameEngine.verticalLocked) {
                            setState(43);
                        }
                        else {
                            setState(11);
                        }
                    }
                }
            }

            // After button handling, only walking states 1 and 44 go on to movement.
            if (state != 1 && state != 44) {
                return;
            }
        }

        // Probe length in whole units, shifted by 8 into fixed point: stepLen 10 probes 2560
        // ahead. States not listed probe zero.
        int stepLen = 0;
        switch (state) {
            case 7:
            case 44: {
                stepLen = 10;
                break;
            }
            case 1: {
                stepLen = 4;
                break;
            }
            case 53: {
                stepLen = 2;
                break;
            }
        }

        // Probe the next position along the current direction.
        int px = posX + dirDX[facing2] * (stepLen << 8);
        int py = posY + dirDY[facing2] * (stepLen << 8);
        boolean ok1 = canPlaceAt(px, py);

        // An actor already inside a blocked spot may always step, so it cannot get stuck.
        if (!canPlaceAt(posX, posY)) {
            GameEngine.log("Current Position is invalid allow walk out");
            ok1 = true;
        }

        int nx;
        int ny;
        boolean ok2;
        boolean ok3;
        if (moveDir2 != -1) {
            nx = posX + dirDX[moveDir2] * (stepLen << 8);
            ny = posY + dirDY[moveDir2] * (stepLen << 8);
            px += dirDX[moveDir2] * (stepLen << 8);
            py += dirDY[moveDir2] * (stepLen << 8);
            ok2 = canPlaceAt(nx, ny);
            ok3 = canPlaceAt(px, py);
        }
        else {
            ok3 = ok1;
            ok2 = ok1;
        }

        // In state 53 the probes run against the mounted actor's position and map. With a second
        // direction, ok1 becomes the mount's primary result and ok2 its side result.
        if (state == 53) {
            px = grabbedTarget.posX + dirDX[facing2] * (stepLen << 8);
            py = grabbedTarget.posY + dirDY[facing2] * (stepLen << 8);
            ok2 = grabbedTarget.canPlaceAt(px, py);
            if (!grabbedTarget.canPlaceAt(grabbedTarget.posX, grabbedTarget.posY)) {
                GameEngine.log("Current Position is invalid allow walk out");
                ok2 = true;
            }
            if (moveDir2 != -1) {
                nx = grabbedTarget.posX + dirDX[moveDir2] * (stepLen << 8);
                ny = grabbedTarget.posY + dirDY[moveDir2] * (stepLen << 8);
                px += dirDX[moveDir2] * (stepLen << 8);
                py += dirDY[moveDir2] * (stepLen << 8);
                boolean sideOk = grabbedTarget.canPlaceAt(nx, ny);
                ok3 = grabbedTarget.canPlaceAt(px, py);
                ok1 = ok2;
                ok2 = sideOk;
            }
            else {
                ok3 = (ok1 = ok2);
            }
        }

        // A blocked axis has its step component zeroed: directions 0 and 1 move along y
        // (comboStepB), and 2 and 3 along x (comboStepA).
        if (!ok1 || !ok2 || !ok3) {
            if (!ok1) {
                if (facing2 <= 1) {
                    comboStepB = 0;
                }
                else {
                    comboStepA = 0;
                }
            }
            if (moveDir2 != -1) {
                if (moveDir2 <= 1) {
                    comboStepB = 0;
                }
                else {
                    comboStepA = 0;
                }
            }

            if (!ok1) {
                // Primary path blocked. Probe the perpendicular bounce.
                if (!hasTarget && !GameEngine.verticalLocked
                        && (nextFacing == -1 || nextFacing == (facing2 ^ 0x1))) {
                    nextFacing = (facing2 ^ 0x2);
                }

                // The shift by 7 makes the slide half a full step: stepLen 10 gives 1280 instead
                // of 2560.
                int dx = dirDX[nextFacing] * stepLen << 7;
                int dy = dirDY[nextFacing] * stepLen << 7;
                if (GameEngine.verticalLocked) {
                    dy = 0;
                }

                // If that slide is also blocked, a random direction on the other axis is tried:
                // indices 0 and 1 when moving along x, 2 and 3 when moving along y.
                if (!canPlaceAt(posX + dx, posY + dy)) {
                    // Try a random direction on the other axis.
                    if (facing2 == 2 || facing2 == 3) {
                        nextFacing = 0 + GameEngine.random(0, 2);
                    }
                    else {
                        nextFacing = 2 + GameEngine.random(0, 2);
                    }
                    dx = dirDX[nextFacing] * stepLen << 7;
                    dy = stepLen * dirDY[nextFacing] << 7;
                }
                // The slide replaces the step only if its target is free; otherwise the zeroed
                // components from above stay.
                if (canPlaceAt(posX + dx, posY + dy)) {
                    comboStepA = dx;
                    comboStepB = dy;
                }
            }

            // Walking states turn toward the sign of the final horizontal step and set their own
            // state again.
            if (state == 7 || state == 1 || state == 44 || state == 53) {
                if (comboStepA > 0) {
                    facing = 1;
                }
                else if (comboStepA < 0) {
                    facing = 0;
                }
                setState(state);
            }
        }

        if (attackType != -1) {
            setMode2(attackType);
        }

        // moveDir holds a state queued during this update; with none queued, the action state is
        // applied.
        if (moveDir == -1) {
            setState(action);
        }
        else {
            // Apply the state queued during this update.
            if (prevAction == 7 && moveDir == 0) {
                if (GameEngine.isKeyPressed(5) || GameEngine.isKeyPressed(11)) {
                    if (cooldown4 <= 0) {
                        setState(15);
                    }
                    else {
                        setState(11);
                    }
                }
                else if (cooldown4 <= 0) {
                    setState(8);
                }
                else {
                    setState(0);
                }
            }

            // This is an else-if, so the state picked in the branch above is kept and is not
            // replaced by setState(moveDir).
            else if (prevAction == 44 && moveDir == 42) {
                // Key 5 or 11 held gives 43 only when cachedNode is set, and otherwise leaves the
                // state unchanged.
                if (GameEngine.isKeyPressed(5) || GameEngine.isKeyPressed(11)) {
                    if (cachedNode != null) {
                        setState(43);
                    }
                }
                else {
                    setState(42);
                }
            }
            else {
                setState(moveDir);
            }
        }
        // Both queues are reset so the next call starts empty.
        moveDir = -1;
        attackType = -1;
    }

    // Walk toward (targetX, targetY): store the destination, compute the
    // walk time and pick the walking animation.
    private void moveTo(int targetX, int targetY) {
        params[6] = targetX;
        params[7] = targetY;
        // Walk time is |dx| * 1000 / params[5]; a 25600 gap at params[5] 12800 gives 2000.
        // params[5] must be non-zero.
        cooldown4 = GameEngine.abs((targetX - posX) * 1000 / params[5]);
        // A target at the same x counts as to the right (facing 1).
        facing = (targetX >= posX ? 1 : 0);
        selectAnimation(7);
    }

    // Maps the animation id to the variant for the current form
    // (params[45]) and applies it.
    private void setAnimation(int anim, int flags) {
        // Form 17 on the ground always uses 49, and in that case the armored and blocked overrides
        // are skipped.
        if (onGround && params[45] == 17) {
            anim = 49;
        }
        else if (armored) {
            if (anim == 2) {
                anim = 85;
            }
        }
        else if (blocked && anim == 2) {
            anim = 99;
        }
        // The form tables run after the armored and blocked overrides, so an id already changed to
        // 85 or 99 is not remapped: armored with form 21 turns anim 2 into 85, not 111.
        if (params[45] == 21) {
            switch (anim) {
                case 1: {
                    anim = 107;
                    break;
                }
                case 2: {
                    anim = 111;
                    break;
                }
            }
        }
        if (params[45] == 23) {
            switch (anim) {
                case 1: {
                    anim = 107;
                    break;
                }
                case 2: {
                    anim = 111;
                    break;
                }
                case 3: {
                    anim = 115;
                    break;
                }
                case 5: {
                    anim = 112;
                    break;
                }
                case 6: {
                    anim = 113;
                    break;
                }
                case 7: {
                    anim = 114;
                    break;
                }
            }
        }
        if (params[45] == 20) {
            switch (anim) {
                case 1: {
                    anim = 38;
                    break;
                }
                case 2: {
                    anim = 39;
                    break;
                }
                case 5: {
                    anim = 43;
                    break;
                }
                case 6: {
                    anim = 44;
                    break;
                }
                case 7: {
                    anim = 45;
                    break;
                }
                case 10: {
                    anim = 42;
                    break;
                }
                case 19: {
                    anim = 40;
                    break;
                }
                case 97: {
                    anim = 106;
                    break;
                }
            }
        }
        if (params[45] == 19) {
            switch (anim) {
                case 5: {
                    anim = 43;
                    break;
                }
                case 6: {
                    anim = 44;
                    break;
                }
                case 7: {
                    anim = 45;
                    break;
                }
                case 97: {
                    anim = 106;
                    break;
                }
            }
        }
        if (params[45] == 22) {
            switch (anim) {
                case 1: {
                    anim = 0;
                    break;
                }
                case 2: {
                    anim = 2;
                    break;
                }
                case 3: {
                    anim = 8;
                    break;
                }
                case 5: {
                    anim = 4;
                    break;
                }
                case 6: {
                    anim = 5;
                    break;
                }
                case 7: {
                    anim = 6;
                    break;
                }
            }
        }
        if (anim == 74 || anim == 76 || anim == 77 || anim == 75) {
            animChanged = false;
        }
        else {
            animChanged = false;
        }
        if (animChanged) {
            if (lastAnim != anim) {
                animFrame2 = (animTime = 0);
            }
            lastAnim = anim;
        }

        // Logs the final id on every call.
        GameEngine.log(new StringBuffer().append("anim:").append(anim)
                .toString());
        applyAnimation(anim, flags);
    }

    // Grants a collected item: 0 heals the player, 1 adds to stat 4,
    // 2 adds energy, 3 adds experience.
    private static void applyPickup(int type, int amount) {
        // Types outside 0 to 3 do nothing.
        switch (type) {
            case 0: {
                GameEngine.player.health += amount;
                // Healing is clamped: health 90, amount 30 and maxHp 100 end at 100.
                if (GameEngine.player.health > GameEngine.player.maxHp) {
                    GameEngine.player.health = GameEngine.player.maxHp;
                }
                GameEngine.showMessage(1, 15, false, 4);
                GameEngine.playSound(1);
                break;
            }
            case 2: {
                // Energy is capped at enemyCount.
                if ((energy += amount) > enemyCount) {
                    energy = enemyCount;
                }
                break;
            }
            case 3: {
                addExperience(null, amount);
                GameEngine.playSound(10);
                break;
            }
            case 1: {
                GameEngine.stats[4] += amount;
                GameEngine.showMessage(1, 16, false, 4);
                GameEngine.playSound(0);
                break;
            }
        }
    }

    // Spawns a child actor (type -5) aimed at (targetX, targetY).
    private Actor spawnChild(final int kind, final int speed, final int targetX,
            final int targetY, final int hp, final boolean fromAbove) {
        // The child starts at this actor's position, shares its depth and is added to list 1.
        final Actor actor = new Actor();
        actor.owner = this;
        actor.type = -5;
        // Horizontal facing uses a dead zone of 15360 (60 * 256): a target further right gives 1,
        // further left gives -1, and anything closer gives 0.
        if (targetX - this.posX > 64 * 240) {
            actor.facing = 1;
        }
        else if (targetX - this.posX < -64 * 240) {
            actor.facing = -1;
        }
        else {
            actor.facing = 0;
        }
        actor.health = hp;
        // Slots 0 to 2 hold kind and target; slot 6 is 0 for a drop from above and 1 otherwise.
        actor.params = new int[9];
        actor.params[0] = kind;
        actor.params[1] = targetX;
        actor.params[2] = targetY;
        if (fromAbove) {
            actor.params[6] = 0;
        }
        else {
            actor.params[6] = 1;
        }
        int posY = this.posY;
        // When animKind is 12, the start height comes from focusActor, 7680 above it, instead of
        // from this actor.
        if (Actor.animKind == 12) {
            posY = GameEngine.focusActor.posY - 60 * 128;
        }
        GameEngine.angleTo(targetX - this.posX, targetY - posY);
        actor.params[8] = 0;
        actor.initAnimation();
        actor.setKnightState(1);
        actor.posX = this.posX;
        actor.posY = posY;
        if (fromAbove) {
            // A drop from above starts 44160 (345 * 128) higher. It stores speed * 4 in slot 3 and
            // speed in slot 4, while the other case swaps the two.
            actor.posY -= 345 * 128;
            actor.params[3] = speed << 2;
            actor.params[4] = speed;
        }
        else {
            actor.params[3] = speed;
            actor.params[4] = speed << 2;
        }
        actor.heightOffset = 0;
        actor.depth = this.depth;
        actor.updateScreenPos();
        addToList(actor, 1);
        return actor;
    }

    private Actor spawnEffect(final int power, final boolean raised, final int hp,
            final Actor target, final int kind, final boolean alternate) {
        // Type -10 effect owned by this actor: slots 0 and 5 hold power, slot 2 the kind, and
        // cooldown4 starts at 1000.
        final Actor actor2 = new Actor();
        actor2.owner = this;
        actor2.type = -10;
        actor2.active = true;
        actor2.flagSide = raised;
        actor2.params = new int[7];
        actor2.params[0] = power;
        actor2.params[5] = power;
        actor2.params[6] = 0;
        actor2.cooldown4 = 1000;
        actor2.posX = this.posX;
        actor2.params[2] = kind;
        actor2.heightOffset = 0;
        // Raised effects start 38400 (300 * 128) above a player owner, and 7680 above any other
        // owner or when not raised. Both sit one depth layer in front.
        if (raised) {
            actor2.posY = this.posY - ((actor2.owner == GameEngine.player) ? 300
                    : 60) * 128;
            actor2.depth = this.depth + 1;
        }
        else {
            actor2.posY = this.posY - 60 * 128;
            actor2.depth = this.depth + 1;
        }
        if (actor2.owner == GameEngine.player) {
            actor2.params[3] = GameEngine.player.posY;
        }
        // Player shots with a target force kind 1 and clear slot 4. Other shots get attackType2
        // when level with the player, and otherwise power * 591 >> 10, so power 1024 gives 591.
        if (actor2.owner == GameEngine.player) {
            if (target != null) {
                actor2.params[2] = 1;
                actor2.params[4] = 0;
            }
        }
        else if (GameEngine.sign(actor2.posY - GameEngine.player.posY) == 0) {
            actor2.params[4] = Actor.attackType2;
        }
        else {
            actor2.params[4] = actor2.params[5] * 591 >> 10;
        }
        actor2.health = hp;
        actor2.initAnimation();
        // Player shots play animation 1 or 0 by alternate with count 1. Others pick 17, 14 or 13
        // by kind (0, 2, anything else) with count -1.
        if (actor2.owner == GameEngine.player) {
            if (alternate) {
                actor2.sprite.playAnimation(1, 1);
            }
            else {
                actor2.sprite.playAnimation(0, 1);
            }
        }
        else if (actor2.params[2] == 0) {
            actor2.sprite.playAnimation(17, -1);
        }
        else if (actor2.params[2] == 2) {
            actor2.sprite.playAnimation(14, -1);
        }
        else {
            actor2.sprite.playAnimation(13, -1);
        }
        actor2.state = 1;
        actor2.updateScreenPos();
        addToList(actor2, 1);
        return actor2;
    }

    private Actor spawnEffectDefault(final int power, final boolean raised,
            final int hp, final Actor target, final boolean alternate) {
        // Passes raised as true and kind as 1 regardless of the caller's raised value.
        return this.spawnEffect(power, true, hp, target, 1, alternate);
    }

    // Moves a collected item: phase 0 pops it out, phase 1 homes in on the
    // target point and applies the pickup on arrival, phase 2 waits for its
    // effect to end.
    private static void updateFlight(final Actor actor, final int targetX,
            final int targetY) {
        // Only items with slot 0 set to 1 are moved.
        if (actor.params[0] != 1) {
            return;
        }
        final int frameTime = GameEngine.frameTime;
        // Phase 0 moves along angle slot 7 at speed slot 6 (both fixed point) and slows by 350 *
        // 256 per second; at 40 ms that is 3584 per frame.
        if (actor.params[5] == 0) {
            final int dx = (actor.params[6] + 128 >> 8)
                    * GameEngine.cos(GameEngine.normalizeAngle(actor.params[7] + 128 >> 8))
                    * frameTime / 1000;
            final int dy = (actor.params[6] + 128 >> 8)
                    * GameEngine.sin(GameEngine.normalizeAngle(actor.params[7] + 128 >> 8))
                    * frameTime / 1000;
            actor.posX = dx + actor.posX;
            actor.posY += dy;
            actor.params[6] -= frameTime * 350 * 256 / 1000;
            // When it stops, it switches to homing at speed 200 * 256 with a turn offset of 70 *
            // 256, or -20 * 256 for pickup type 3.
            if (actor.params[6] <= 0) {
                actor.params[5] = 1;
                actor.params[6] = 200 * 256;
                actor.params[7] = 70 * 256;
                if (actor.params[4] == 3) {
                    actor.params[7] = -20 * 256;
                }
            }
            GameEngine.setEffectPosition(actor.params[3], actor.posX, actor.posY);
        }
        else if (actor.params[5] == 1) {
            final Actor player = GameEngine.player;
            // The aim point is in whole units. The sentinel (-200, -200) aims 20 above the
            // player's rounded position instead, and armored actors aim 75 lower.
            int aimX = Sprite.getOffsetX(1) + targetX;
            int aimY = Sprite.getOffsetY(1) + targetY;
            if (targetX == -200 && targetY == -200) {
                aimX = player.posX + 128 >> 8;
                aimY = (player.posY + 128 >> 8) - 20;
            }
            if (Actor.armored) {
                aimY += 75;
            }
            int angle = GameEngine.angleTo(aimX
                    - (actor.posX + 128 >> 8), aimY - (actor.posY + 128 >> 8)) * 360
                    - actor.params[7];
            // The turn offset shrinks by 20 * 256 per second down to 0 (204 per 40 ms frame), so
            // the path bends gradually onto the aim point.
            actor.params[7] -= frameTime * 20 * 256 / 1000;
            if (actor.params[7] < 0) {
                actor.params[7] = 0;
            }
            final int stepX = (actor.params[6] + 128 >> 8)
                    * GameEngine.cos(GameEngine.normalizeAngle(angle + 128 >> 8)) * frameTime / 1000;
            final int speed = actor.params[6] + 128 >> 8;
            angle += 128;
            final int stepY = GameEngine.sin(GameEngine.normalizeAngle(angle >> 8)) * speed
                    * frameTime / 1000;
            final int oldX = actor.posX + 128 >> 8;
            final int oldY = actor.posY + 128 >> 8;
            actor.posX = stepX + actor.posX;
            actor.posY = stepY + actor.posY;
            final int newX = actor.posX + 128 >> 8;
            final int newY = actor.posY + 128 >> 8;
            // Homing speeds up by 50 * 256 per second (512 per 40 ms frame).
            actor.params[6] += frameTime * 50 * 256 / 1000;
            GameEngine.setEffectPosition(actor.params[3], actor.posX, actor.posY);
            // The arrival test uses the box swept between the old and new positions against a
            // 40-by-40 box around the aim. A fast item therefore cannot jump past its target in
            // one frame.
            final int left = GameEngine.min(oldX, newX);
            final int top = GameEngine.min(oldY, newY);
            final int right = GameEngine.max(oldX, newX);
            final int bottom = GameEngine.max(oldY, newY);
            final int boxLeft = aimX - 20;
            final int boxTop = aimY - 20;
            final int boxRight = aimX + 20;
            final int boxBottom = aimY + 20;
            if (GameEngine.rectsOverlap(left, top, right, bottom, boxLeft, boxTop, boxRight, boxBottom)) {
                actor.params[5] = 2;
                GameEngine.stopEffect(actor.params[3]);
                // The arrival animation plays only while lockedSlot is negative and sets it to 0,
                // so later arrivals skip it until something resets it.
                if (Actor.lockedSlot < 0) {
                    if (targetX == -200 && targetY == -200) {
                        Actor.fontRef.setPosition(player.x,
                                player.y - 20);
                    }
                    else {
                        Actor.fontRef.setPosition(targetX, targetY);
                    }
                    Actor.fontRef.playAnimation(1, 1);
                    Actor.lockedSlot = 0;
                }
                // The amount is read from slot 9, so the item's params array must have at least 10
                // slots.
                applyPickup(actor.params[4], actor.params[9]);
            }
        }
        else if (GameEngine.effectSlots[actor.params[3]][4] == 0) {
            actor.params[0] = 0;
        }
    }

    // Spawns `count` orbs at the actor's position.
    private static void drawRepeated(final Actor actor, final int kind,
            final int count, final int extra) {
        int posY = actor.posY;
        // Type 23 with sprite 26 in modes 6 or 12 spawns its orbs 21888 (85.5 * 256) higher.
        if (actor.type == 23 && actor.spriteIndex == 26
                && (actor.params[0] == 6 || actor.params[0] == 12)) {
            posY -= 21888;
        }
        // A count of zero or less spawns nothing; armored actors spawn each orb 19200 (75 * 256)
        // lower.
        for (int i = 0; i < count; ++i) {
            if (Actor.armored) {
                spawnOrb(actor.posX, posY + 75
                        * 256, kind, extra);
            }
            else {
                spawnOrb(actor.posX, posY, kind, extra);
            }
        }
    }
}
