/*
 * Holds the state of one game actor plus static state shared by all instances, and drives hostile
 * actors around Game.player. chooseNextAction rolls against weight bands in params to pick a
 * movement category in params[42]. It then either moves the actor into range (state 1) or hands
 * over to decideAttack, which rolls again for an attack, dodge or idle state and can call
 * chooseNextAction back. updateChase and updateStrafe advance the approach states through
 * moveTowardPlayer or moveSideways, which set velX/velY from params[29] and pick an animation.
 * Hostiles are walked through firstActor/nextEnemy, other spawned actors through
 * actorLists[1]/nextActor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
    /**
     * Horizontal saved-view value: applySavedCamera copies it to Game.viewX, storeCamera to
     * Game.savedViewX, and loadCamera reads it back; resetSavedCamera sets it to 0.
     */
    public static int experience;

    /**
     * Vertical partner of experience; reset to 1, and runPendingAction also uses it to pick the
     * text shown by overlay 104.
     */
    public static int cameraY;

    // Enemies counted close to the player
    private static int nearbyEnemyCount;

    // Pending overlay to draw (103, 104 or 105), -1 when none
    private static int heroSeqA;

    /**
     * Holds mirrorX of the chosen sprint target; written only together with focusTarget when
     * trySprintAttack succeeds.
     */
    private static int scoreBonus;

    /**
     * Cleared with comboStepB and comboTimer by resetCounters.
     */
    private static int comboStepA;

    private static int comboStepB;

    /**
     * Sprint target chosen by trySprintAttack; stays as set when the search fails.
     */
    private static Actor focusTarget;

    // Most recently targeted hostile sprite
    static Actor lastTargetSprite;

    /**
     * Set by queueAttackIntents when a valid attack or direction input is seen, cleared by
     * resetGlobalAttack.
     */
    private static boolean attackQueued;

    /**
     * Re-armed to 5 by queueAttackIntents only when it already reads 0, so a held trigger does not
     * restart the count.
     */
    static int triggerCooldown = 0;

    // Active actor slots by type
    static Actor[] actorLists = new Actor[7];

    // Head of the enemy linked list
    static Actor firstActor = null;

    /**
     * When set, canAttackNow and trySprintAttack refuse, decideAttack forces category 0, and the
     * move methods choose animation 99.
     */
    public static boolean blocked = false;

    /**
     * When set, only state 11 allows an attack, trySprintAttack refuses, and the move methods
     * choose animation 85.
     */
    public static boolean armored = false;

    /**
     * Set alongside attackQueued by every accepted input in queueAttackIntents.
     */
    private static boolean actionDone = false;

    /**
     * Direction slot picked by input: -1 after resetGlobalAttack, otherwise 18 to 21; the sideways
     * values swap with facing.
     */
    private static int cursor;

    /**
     * When false, chooseNextAction counts nearby hostiles first; when true, it consults avoidState
     * instead.
     */
    private static boolean animated;

    /**
     * Player position captured at the moment decideAttack enters state 30, with anchorY.
     */
    private static int anchorX;

    private static int anchorY;

    // Linked list iteration
    Actor nextActor;

    // Next enemy in linked list
    Actor nextEnemy;

    // Unique sprite id within this actor
    int uniqueId;

    /**
     * Values at or below 0 are treated as defeated by the target searches; decideAttack lifts them
     * back to 1.
     */
    int health;

    /**
     * Numeric behaviour state set through setState; canAttackNow, isNonInteractiveState and the AI
     * branches all test specific values.
     */
    int state;

    /**
     * Kind of actor; 45 marks the hostiles counted in the nextEnemy list, and cancelMatchingMoves
     * writes -1 to retire a spawned actor.
     */
    int type;

    /**
     * When set, attacks are refused and the move methods choose directional animations 47, 48 or
     * 49.
     */
    boolean onGround;

    /**
     * Fixed point with 8 fraction bits: (posX + 128 >> 8) rounds to whole units, so 30000 becomes
     * 117.
     */
    int posX;

    int posY;

    /**
     * Highest field of packKey, shifted left by 20.
     */
    private int depth;

    /**
     * Per-actor tuning and scratch array; index meanings depend on type, e.g. clearAttackFlag
     * clears slot 9, 7, 6 or 70.
     */
    int[] params;

    /**
     * Added to the rounded row in packKey before the shift by 10.
     */
    private int cellOffset;

    private int comboTimer;

    /**
     * Set just before decideAttack or updateStrafe plays an attack animation.
     */
    private boolean busy;

    // Avoidance state cache
    private int avoidState;

    /**
     * Set to 2 every time decideAttack enters state 15.
     */
    private int attackPhase;

    /**
     * Signed step per update taken from params[29]; negative moves toward lower posX, scaled by
     * Game.stepScale >> 10 in the placement checks.
     */
    private int velX;

    private int velY;

    /**
     * Destination tested with canPlaceAt before decideAttack enters state 13 or 15, with targetY.
     */
    private int targetX;

    private int targetY;

    /**
     * Set to 500, 1000, params[28] or 3000 by the decision code depending on which branch was
     * taken.
     */
    private int actionCooldown;

    // True when no step toward the player is possible
    private boolean cornered;

    /**
     * Row offset for updateStrafe: 0 aims 6400 above the player's posY, 2 aims 6400 below,
     * anything else aims level.
     */
    private int lane;

    /**
     * Compared against 30 and 450 in updateStrafe to keep horizontal moves inside that band.
     */
    int x;

    // Current facing: 0 or 1
    int facing = 1;

    /**
     * Dead actors are skipped by the nearby count, the sprint search and the waiting check in
     * updateStrafe.
     */
    boolean dead = false;

    /**
     * Finished actors are skipped by cancelMatchingMoves.
     */
    boolean finished = false;

    /**
     * Any positive value makes chooseNextAction and decideAttack go straight to state 20.
     */
    int heightOffset = 0;

    /**
     * Kept by resetCounters while state is 2; otherwise cleared with the combo counters.
     */
    int hitCountB = 0;

    /**
     * Set only when decideAttack's random spot search finds a placeable spot within its 10 tries.
     */
    private boolean foundSpot = false;

    public Sprite sprite = null;

    /**
     * hitCountB is left alone in state 2 so that count survives a reset made while in that state.
     */
    private void resetCounters() {
        comboStepA = 0;
        comboStepB = 0;
        comboTimer = 0;

        if (state != 2) {
            hitCountB = 0;
        }
    }

    /**
     * Retires every spawned actor in actorLists[1] whose owner slot holds this uniqueId by setting
     * its type to -1, which no switch case matches afterwards. The owner slot depends on type:
     * params[0] for 41, 42, 46 and 47, params[1] for 49, 50 and 51, params[43] for 45. Types the
     * outer test admits but the switch lacks are left as they are.
     */
    private void cancelMatchingMoves() {
        Actor candidate = actorLists[1];

        while (candidate != null) {
            if (candidate != null
                    && (isVehicleType(candidate.type) || candidate.type == 41 || candidate.type == 42)
                    && !candidate.finished) {
                switch (candidate.type) {
                    case 41:
                        if (candidate.params[0] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    case 42:
                        if (candidate.params[0] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    case 46:
                        if (candidate.params[0] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    case 45:
                        if (candidate.params[43] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    case 50:
                        if (candidate.params[1] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    case 49:
                        if (candidate.params[1] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    case 47:
                        if (candidate.params[0] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    case 51:
                        if (candidate.params[1] == uniqueId) {
                            candidate.type = -1;
                        }
                        break;

                    default:
                        break;
                }
            }

            candidate = candidate.nextActor;
        }
    }

    /**
     * Refuses when onGround or blocked; when armored only state 11 allows an attack, otherwise
     * states 11, 12, 13, 15 and 26 do.
     */
    private boolean canAttackNow() {
        return onGround ? false
                : blocked ? false
                        : armored
                                ? (state == 11)
                                : (state == 11 || state == 12 || state == 13 || state == 15
                                        || state == 26);
    }

    private static void resetGlobalAttack() {
        cursor = -1;
        attackQueued = false;
    }

    /**
     * Reads touch and key input into the shared attack intent. The blocks run in order and each
     * overwrites cursor, so with two directions held the last matching block wins. With up and
     * right both held and facing 1, the up block sets 18 and the next block sets 20.
     */
    private void queueAttackIntents() {
        if (Game.hasTrigger(sprite, Triggers.triggerFlag) && triggerCooldown == 0) {
            triggerCooldown = 5;
        }

        // && binds tighter than ||, so both the touch and the key paths need canAttackNow; only
        // the touch path consumes its input by zeroing touchAction.
        if (Game.touchAction == 11 && canAttackNow()
                || (Game.isKeyDown(5) || Game.isKeyDown(11)) && canAttackNow()) {
            Game.touchAction = 0;
            attackQueued = true;
            actionDone = true;
        }

        if (Game.touchDirection == 1 && canMoveDir(1)
                || (Game.isKeyDown(8) || Game.isKeyDown(1)) && canMoveDir(1)) {
            attackQueued = true;
            actionDone = true;
            cursor = 18;
        }

        if (Game.touchDirection == 7 && canMoveDir(2)
                || (Game.isKeyDown(14) || Game.isKeyDown(2)) && canMoveDir(2)) {
            attackQueued = true;
            actionDone = true;
            cursor = 19;
        }

        // Sideways input maps to 20 or 21 depending on facing, so the same key gives the opposite
        // cursor after a turn.
        if (Game.touchDirection == 3 && canMoveDir(3)
                || (Game.isKeyDown(10) || Game.isKeyDown(3)) && canMoveDir(3)) {
            attackQueued = true;
            actionDone = true;

            if (facing == 0) {
                cursor = 20;
            } else {
                cursor = 21;
            }
        }

        if (Game.touchDirection == 5 && canMoveDir(4)
                || (Game.isKeyDown(12) || Game.isKeyDown(4)) && canMoveDir(4)) {
            attackQueued = true;
            actionDone = true;

            if (facing == 0) {
                cursor = 21;
            } else {
                cursor = 20;
            }
        }
    }

    /**
     * Picks a sprint target and stores it in focusTarget and scoreBonus, returning true on
     * success. A live lastTargetSprite is tried first. Because the list scan runs only when that
     * sprite is null or has no health, a live but unusable last target makes the method return
     * false without trying other hostiles.
     */
    private boolean trySprintAttack() {
        if (onGround) {
            return false;
        }

        if (armored) {
            return false;
        }

        if (blocked) {
            return false;
        }

        if (lastTargetSprite != null && lastTargetSprite.health > 0) {
            if (isInRange(true, lastTargetSprite)) {
                // The spot mirrorX gives for the target must be placeable, free of blocking and
                // other occupants, and isPathBlocked must hold from the current position.
                if (canPlaceAt(mirrorX(lastTargetSprite), lastTargetSprite.posY)
                        && !isBlockedAt(mirrorX(lastTargetSprite), lastTargetSprite.posY, true)
                        && !isOccupiedAt(mirrorX(lastTargetSprite), lastTargetSprite.posY, false,
                                lastTargetSprite)
                        && isPathBlocked(posX, posY, mirrorX(lastTargetSprite),
                                lastTargetSprite.posY)) {
                    focusTarget = lastTargetSprite;
                    scoreBonus = mirrorX(focusTarget);
                    return true;
                }
            } else {
                // Distance in rounded whole units along the facing direction; with posX 30000 and
                // the target at 3000 it gives 117 - 12 = 105.
                int dist = (posX + 128 >> 8) - (lastTargetSprite.posX + 128 >> 8);
                int facingDist =
                        (facing == 1)
                                ? ((lastTargetSprite.posX + 128 >> 8) - (posX + 128 >> 8))
                                : dist;

                if (facingDist < 105) {
                    return false;
                }
            }
        }

        // Scans live type-45 hostiles and takes the first whose mirrored spot passes the same four
        // checks.
        if (lastTargetSprite == null || lastTargetSprite.health <= 0) {
            Actor candidate = firstActor;

            while (candidate != null) {
                if (candidate.type == 45 && candidate.health > 0 && !candidate.dead) {
                    if (!isInRange(false, candidate)) {
                        Game.log("MC sprint: enemy not in area.");
                    } else if (canPlaceAt(mirrorX(candidate), candidate.posY)
                            && !isBlockedAt(mirrorX(candidate), candidate.posY, true)
                            && !isOccupiedAt(mirrorX(candidate), candidate.posY, false, candidate)
                            && isPathBlocked(posX, posY, mirrorX(candidate), candidate.posY)) {
                        focusTarget = candidate;
                        scoreBonus = mirrorX(focusTarget);
                        return true;
                    } else {
                        Game.log("MC sprint: target position not Valid.");
                    }
                }

                candidate = candidate.nextEnemy;
            }
        }

        return false;
    }

    /**
     * Reads the player's sprite, so Game.player and its sprite must be set.
     */
    private static boolean isPlayerInSpecialState() {
        int animId = Game.player.sprite.getAnimId();
        return (animId == 6) || (animId == 10);
    }

    /**
     * Puts the view and the saved copies at 0 horizontally and 1 vertically.
     */
    public static void resetSavedCamera() {
        Game.viewX = 0;
        experience = 0;
        Game.viewY = 1;
        cameraY = 1;
    }

    public static void applySavedCamera() {
        // checkLevelUp runs before the copy, so the values written are those present after that
        // call.
        checkLevelUp(false);
        Game.viewX = experience;
        Game.viewY = cameraY;
    }

    public static void storeCamera() {
        checkLevelUp(false);
        Game.savedViewX = experience;
        Game.savedViewY = cameraY;
    }

    public static void loadCamera() {
        experience = Game.savedViewX;
        cameraY = Game.savedViewY;
        // Called after both values are restored, so it sees the loaded pair.
        checkLevelUp(true);
    }

    /**
     * Draws the overlay chosen by heroSeqA, but only with a player present, gameState 11, no
     * menuLock and the player not in state 2; the value stays set after drawing.
     */
    public static void runPendingAction() {
        if (heroSeqA != -1 && Game.player != null && Game.gameState == 11 && Game.menuLock == 0
                && Game.player.state != 2) {
            switch (heroSeqA) {
                case 103:
                    Game.panels[5].drawLabel(Game.graphics, 1, 0, Game.labelA, 0);
                    break;

                case 104: {
                    Game.panels[5].drawLabel(Game.graphics, 1, 0, 84, 0);

                    Game.panels[2].setMode(0);

                    // Text id is cameraY + 144, so cameraY 1 shows text 145.
                    String levelText = Game.getText(cameraY + 146 - 2);

                    Game.textId = Game.panels[2].addText(levelText, 266);

                    Game.panels[2].setTextId(Game.textId);
                    Game.panels[2].drawText(Game.graphics, Game.textId, Drawable.anchorTop, 5, 17);

                    Game.panels[3].setMode(0);

                    // Blink the prompt
                    if ((System.currentTimeMillis() & 0x200L) != 0L) {
                        // Bit 0x200 of the millisecond clock flips every 512 ms, so the prompt
                        // alternates between mode 0 and mode 2 in 512 ms halves.
                        Game.panels[3].setMode(2);
                    }

                    Game.panels[3].drawTextAt(Game.graphics, Game.getText(143), Collidable.anchorLeft, 366, 33);
                    break;
                }

                case 105:
                    Game.panels[5].drawLabel(Game.graphics, 1, 0, Game.labelA, 0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * True for any state outside the thirteen listed values, false for those thirteen.
     */
    private boolean isNonInteractiveState() {
        return state != 22
                && state != 23
                && state != 25
                && state != 7
                && state != 36
                && state != 37
                && state != 12
                && state != 13
                && state != 16
                && state != 15
                && state != 38
                && state != 39
                && state != 40;
    }

    /**
     * Acts only in state 38: clears the game target and returns the player to pose 0 if isFree
     * allows it.
     */
    private void endEncounter() {
        if (state == 38) {
            Game.resetTarget();

            if (Game.player.isFree()) {
                Game.player.setPose(0);
            }
        }
    }

    /**
     * Clears the type-specific attack slot: 9 for type 49, 7 for 50, 6 for 51 and 70 for every
     * other type.
     */
    private void clearAttackFlag() {
        if (type == 49) {
            params[9] = 0;
        } else if (type == 50) {
            params[7] = 0;
        } else if (type == 51) {
            params[6] = 0;
        } else {
            params[70] = 0;
        }
    }

    /**
     * Only types 45, 49, 50 and 51 are cleared, so slot 70 is reset here only on type 45 hostiles.
     */
    private static void clearAllAttackFlags() {
        Actor candidate = firstActor;

        while (candidate != null) {
            if (candidate.type != 45 && candidate.type != 49 && candidate.type != 50
                    && candidate.type != 51) {
                candidate = candidate.nextEnemy;
            } else {
                candidate.clearAttackFlag();
                candidate = candidate.nextEnemy;
            }
        }
    }

    /**
     * params[3] picks the axis: 0 steps toward lower posY, 1 toward higher, and any other value
     * moves horizontally at params[29]. On a horizontal move an actor facing away from the player
     * is turned first. Animation order is onGround, then armored, then blocked, then 2.
     */
    private void moveTowardPlayer() {
        int newAnim;

        if (params[3] == 0) {
            newAnim = onGround ? 47 : armored ? 85 : blocked ? 99 : 2;
            velY = -params[29];
            velX = 0;
        } else if (params[3] == 1) {
            newAnim = onGround ? 48 : armored ? 85 : blocked ? 99 : 2;
            velY = params[29];
            velX = 0;
        } else if (facing == 1 && posX > Game.player.posX) {
            setFacing(2);
            newAnim = onGround ? 49 : armored ? 85 : blocked ? 99 : 2;
            velX = -params[29];
            velY = 0;
        } else if (facing == 0 && posX < Game.player.posX) {
            setFacing(3);
            newAnim = onGround ? 49 : armored ? 85 : blocked ? 99 : 2;
            velX = params[29];
            velY = 0;
        } else {
            newAnim = onGround ? 47 : armored ? 85 : blocked ? 99 : 2;
            velX = params[29] * (facing == 0 ? -1 : 1);
            velY = 0;
        }

        // Checks one step ahead: with params[29] 768 and stepScale 1024 the probe is 768 (3 whole
        // units) from the current position. A failed probe replans through chooseNextAction, and
        // newAnim is still applied afterwards.
        if (!canPlaceAt(posX + (velX * Game.stepScale >> 10), posY + (velY * Game.stepScale >> 10))) {
            Game.log("BAD! GETTING NEW RANGE!");
            chooseNextAction();
        }

        setAnimation(newAnim, -1);
    }

    /**
     * Like moveTowardPlayer, but params[3] 2 and 3 give fixed left and right moves without turning
     * to the player, and there is no placement probe.
     */
    private void moveSideways() {
        int newAnim;

        if (params[3] == 0) {
            newAnim = onGround ? 47 : armored ? 85 : blocked ? 99 : 2;
            velY = -params[29];
            velX = 0;
        } else if (params[3] == 1) {
            newAnim = onGround ? 48 : armored ? 85 : blocked ? 99 : 2;
            velY = params[29];
            velX = 0;
        } else if (params[3] == 2) {
            newAnim = onGround ? 49 : armored ? 85 : blocked ? 99 : 2;
            velX = -params[29];
            velY = 0;
        } else if (params[3] == 3) {
            newAnim = onGround ? 49 : armored ? 85 : blocked ? 99 : 2;
            velX = params[29];
            velY = 0;
        } else {
            velX = params[29] * (facing == 0 ? -1 : 1);
            velY = 0;
            newAnim = 2;
        }

        setAnimation(newAnim, -1);
    }

    private void chooseNextAction() {
        // A positive heightOffset pre-empts every other choice, and states 13, 15 and 16 are left
        // untouched.
        if (heightOffset > 0) {
            setState(20);
            return;
        }

        if (state == 13 || state == 15 || state == 16) {
            return;
        }

        if (animated) {
            refreshAvoidState();

            // An avoidState of -1 after refreshing sends the actor to state 11 with no roll.
            if (avoidState == -1) {
                setState(11);
                return;
            }
        }

        // Cumulative bands: with params[5..7] at 30, 20 and 10, rolls below 30 give category 0,
        // below 50 give 1, and below 60 give 2; higher rolls keep category and cooldown
        // params[28].
        int baseCooldown = params[28];
        int roll = Game.randomInt(0, 100);
        int threshold1 = params[5];
        int threshold2 = threshold1 + params[6];
        int threshold3 = threshold2 + params[7];
        int nextCooldown;

        if (!animated) {
            // Counts other live type-45 hostiles within 19200 (75 whole units) of the player on
            // both axes; two or more puts this actor in state 0 without touching params[42].
            nearbyEnemyCount = 0;
            Actor candidate = firstActor;

            while (candidate != null) {
                if (candidate.type == 45 && candidate != this && !candidate.dead && candidate.health > 0
                        && Game.abs(candidate.posX - Game.player.posX) < 19200
                        && Game.abs(candidate.posY - Game.player.posY) < 19200) {
                    nearbyEnemyCount++;
                }

                candidate = candidate.nextEnemy;
            }

            if (nearbyEnemyCount >= 2) {
                setState(0);
                nextCooldown = 500;
            } else if (roll < threshold1) {
                params[42] = 0;
                nextCooldown = 1000;
            } else if (roll < threshold2) {
                params[42] = 1;
                nextCooldown = 1000;
            } else if (roll < threshold3) {
                params[42] = 2;
                nextCooldown = 1000;
            } else {
                Game.log("Enemy failed movement roll...needs to be set to idle");
                nextCooldown = baseCooldown;
            }
        } else if (roll < threshold1) {
            params[42] = 0;
            nextCooldown = 1000;
        } else if (roll < threshold2) {
            params[42] = 1;
            nextCooldown = 1000;
        } else if (roll < threshold3) {
            params[42] = 2;
            nextCooldown = 1000;
        } else {
            Game.log("Enemy failed movement roll...needs to be set to idle");
            nextCooldown = baseCooldown;
        }

        actionCooldown = nextCooldown;

        // Runs even after setState(0) above, so an in-range or out-of-range outcome can replace
        // that state.
        if (isInDesiredRange()) {
            decideAttack();
        } else {
            setState(1);
        }
    }

    /**
     * Turns the category in params[42] into a state with a fresh roll. onGround, armored and
     * blocked force category 0, which then exits to state 4 or state 1. Some roll bands fall
     * through to chooseNextAction, which can call back here with new rolls.
     */
    private void decideAttack() {
        if (heightOffset > 0) {
            setState(20);
            return;
        }

        if (state == 13 || state == 15 || state == 16) {
            return;
        }

        // Health is lifted to 1 so an actor deciding an attack never acts with non-positive
        // health.
        if (health <= 0) {
            Game.log("Caught ZOMBIE BUG!");
            health = 1;
        }

        int roll = Game.randomInt(0, 100);
        actionCooldown = params[28];

        if (onGround) {
            params[42] = 0;
        }

        if (armored) {
            params[42] = 0;
        }

        if (blocked) {
            params[42] = 0;
        }

        switch (params[42]) {
            case 0: {
                if (onGround) {
                    setState(4);
                    return;
                }

                if (armored) {
                    setState(1);
                    return;
                }

                if (blocked) {
                    setState(1);
                    return;
                }

                // Player is turned away: try to get behind or beside them
                if (facing != Game.player.facing && params[45] != 22
                        && (params[45] == 21 || params[45] == 23)
                        && (posX < Game.player.posX && facing == 1 || posX > Game.player.posX && facing == 0)) {
                    // Kind 21 always dodges and kind 23 dodges on 20 out of 100; a dodge with roll
                    // below 60 aims 23040 (90 units) past the player and returns even when the
                    // spot is not placeable.
                    int dodgeRoll = Game.randomInt(0, 100);
                    int dodgeChance = 100;

                    if (params[45] == 21) {
                        dodgeChance = 100;
                    } else if (params[45] == 23) {
                        dodgeChance = 20;
                    }

                    if (dodgeRoll < dodgeChance) {
                        if (roll < 60) {
                            targetY = Game.player.posY;

                            if (facing == 1) {
                                targetX = Game.player.posX + 23040;
                            } else {
                                targetX = Game.player.posX - 23040;
                            }

                            if (canPlaceAt(targetX, targetY)) {
                                setState(13);
                            }

                            return;
                        }
                    } else if (roll < 40) {
                        // Reached when the dodge roll misses and roll is below 40; the method
                        // returns at the end of this block whether or not a spot is found.
                        if (!Game.player.onGround) {
                            int sideRoll = Game.randomInt(0, 150);
                            foundSpot = false;

                            searchSpot: {
                                if (sideRoll < 50) {
                                    int attempts = 0;

                                    // Up to 10 random spots on the player's row
                                    do {
                                        if (attempts >= 10) {
                                            break searchSpot;
                                        }

                                        // + binds before <<, so the screen offset plus a value
                                        // from 34 to 446 is shifted to fixed point.
                                        targetX = Sprite.getOffsetX(1) + Game.randomInt(34, 446) << 8;
                                        targetY = Game.player.posY;
                                        attempts++;
                                    } while (!canPlaceAt(targetX, targetY));

                                    foundSpot = true;
                                    attackPhase = 2;
                                    setState(15);
                                }
                            }

                            // If all 10 tries fail, foundSpot stays false and the side placement
                            // below runs; sideRoll under 50 then means side 1.
                            if (sideRoll < 50 && foundSpot) {
                                return;
                            }

                            targetY = Game.player.posY;
                            int side;

                            if (sideRoll < 100) {
                                side = 1;
                            } else {
                                side = -1;
                            }

                            // Tries 17152 (67 units) to one side of the player, then the mirror
                            // spot, entering state 15 at the first that is placeable.
                            targetX = Game.player.posX + side * 17152;

                            if (canPlaceAt(targetX, targetY)) {
                                attackPhase = 2;
                                setState(15);
                                return;
                            }

                            targetX = side * -1 * 17152 + Game.player.posX;

                            if (canPlaceAt(targetX, targetY)) {
                                attackPhase = 2;
                                setState(15);
                                return;
                            }
                        }

                        return;
                    }
                }

                // Bands in order: params[8] gives state 4 with params[47] 0, params[9] gives state
                // 4 with params[47] 3, and params[10] + params[11] return with no change. For
                // example with 20, 10, 10, 10, a roll of 35 does nothing.
                int threshold = params[8];

                if (roll < threshold) {
                    params[47] = 0;
                    setState(4);
                    return;
                }

                int threshold1 = threshold + params[9];

                if (roll < threshold1) {
                    params[47] = 3;
                    setState(4);
                    return;
                }

                int threshold2 = threshold1 + params[10] + params[11];

                if (roll >= threshold2) {
                    // Past params[12], a band of width params[20] breaks out to chooseNextAction
                    // and anything above it gives state 0.
                    int threshold3 = threshold2 + params[12];

                    if (roll >= threshold3) {
                        if (roll >= threshold3 + params[20]) {
                            setState(0);
                            return;
                        }

                        break;
                    }
                }

                return;
            }

            case 1: {
                // Category 1 bands: params[15] goes to state 33, or for kind 18 faces the player
                // and enters state 32.
                int threshold = params[15];

                if (roll < threshold) {
                    if (params[45] != 18) {
                        setState(33);
                        return;
                    }

                    faceAndAttack();
                    return;
                }

                int threshold1 = threshold + params[16];

                // The params[16] band depends on params[45]: kind 22 enters state 30 and records
                // the player position, other kinds go to state 27. Kind 25 enters state 30 when
                // more than 30720 (120 units) away, otherwise attacks at once with animation 5 or
                // 6 in state 26.
                if (roll < threshold1) {
                    if (params[45] == 22) {
                        faceTarget();
                        setState(30);
                        anchorX = Game.player.posX;
                        anchorY = Game.player.posY;
                        return;
                    }

                    if (params[45] == 25) {
                        faceTarget();

                        if (Game.absDelta(posX - Game.player.posX) > 30720) {
                            setState(30);
                            anchorX = Game.player.posX;
                            anchorY = Game.player.posY;
                            return;
                        }

                        busy = true;

                        if (Game.randomInt(0, 99) < 50) {
                            playAnim(5);
                        } else {
                            playAnim(6);
                        }

                        setState(26);
                        return;
                    }

                    setState(27);
                    return;
                }

                int threshold2 = threshold1 + params[17];

                if (roll < threshold2) {
                    setState(33);
                    return;
                }

                // Above the params[20] band, kinds other than 22, 20, 18 and 23 that are free to
                // attack go to state 17; the rest go to state 0.
                if (roll >= threshold2 + params[20]) {
                    if (params[45] != 22 && params[45] != 20 && params[45] != 18 && params[45] != 23
                            && !onGround && !armored && !blocked) {
                        setState(17);
                        return;
                    }

                    setState(0);
                    return;
                }

                break;
            }

            case 2: {
                // Category 2: params[18] gives state 33 and params[19] returns unchanged; in the
                // params[20] band kind 25 enters state 17 and others replan, and anything beyond
                // gives state 0.
                int threshold = params[18];

                if (roll < threshold) {
                    setState(33);
                    return;
                }

                int threshold1 = threshold + params[19];

                if (roll >= threshold1) {
                    if (roll < threshold1 + params[20]) {
                        if (params[45] == 25) {
                            setState(17);
                            return;
                        }

                        chooseNextAction();
                        return;
                    }

                    setState(0);
                }

                return;
            }

            default:
                break;
        }

        chooseNextAction();
    }

    private void updateChase() {
        // params[37] is a wait counter: from 3 the first two calls only count down and the third
        // reaches 0 and proceeds.
        if (params[37] > 0) {
            params[37]--;

            if (params[37] > 0) {
                return;
            }
        }

        // True when the actor is more than params[27] + 7680 to the right of the player, or when
        // posX plus worldActor.posX plus 6144 passes 122880 (480 units).
        boolean enemyLeftOfPlayer =
                (posX - Game.player.posX > params[27] + 7680 && posX > Game.player.posX)
                        || (posX + Game.worldActor.posX + 6144 > 122880);

        boolean enemyRightOfPlayer =
                (Game.player.posX - posX > params[27] + 7680 && posX < Game.player.posX)
                        || (posX + Game.worldActor.posX - 6144 < 0);

        // Vertical gap threshold 13440 is 52.5 whole units.
        boolean playerFarBelow = posY - Game.player.posY > 13440;
        boolean playerFarAbove = Game.player.posY - posY > 13440;

        if (state == 33 || state == 27) {
            // In states 33 and 27, a player near either edge of the worldActor range (49920, 195
            // units) forces category 0 with cooldown 3000 and an immediate decideAttack.
            if (posX < Game.player.posX && Game.player.posX - 49920 < Game.worldActor.posX) {
                params[42] = 0;
                actionCooldown = 3000;
                decideAttack();
            } else if (posX > Game.player.posX && Game.player.posX + 49920 > Game.worldActor.posX + 122880) {
                params[42] = 0;
                actionCooldown = 3000;
                decideAttack();
            } else if ((posX > Game.player.posX && (posX - Game.player.posX < 49920))
                    || (posX <= Game.player.posX
                            && (Game.player.posX - posX > 65280)
                            || posX < Game.worldActor.posX)) {
                // The actor is inside 49920 or beyond 65280 on the other side, so it slides to fix
                // the spacing; moveSideways takes its direction from params[3], read after
                // setFacing.
                if (params[45] == 18) {
                    faceAndAttack();
                } else {
                    setFacing(3);
                    moveSideways();
                }
            } else if ((posX < Game.player.posX && (Game.player.posX - posX < 49920))
                    || (posX >= Game.player.posX
                            && (posX - Game.player.posX > 65280)
                            || posX > Game.worldActor.posX + 122880)) {
                if (params[45] == 18) {
                    faceAndAttack();
                } else {
                    setFacing(2);
                    moveSideways();
                }
            } else if ((params[45] == 18 && posY - Game.player.posY > 3072)
                    || (state == 27 && posY - Game.player.posY > 3840)) {
                setFacing(0);
                moveSideways();
            } else if ((params[45] == 18 && Game.player.posY - posY > 3072)
                    || (state == 27 && Game.player.posY - posY > 3840)) {
                setFacing(1);
                moveSideways();
            } else {
                if (posX > Game.player.posX) {
                    setFacing(2);
                } else {
                    setFacing(3);
                }

                // Once spacing and row line up, state 33 advances to 32 and state 27 to 29.
                switch (state) {
                    case 33:
                        setState(32);
                        break;

                    case 27:
                        Game.log("Go to jump kick");
                        setState(29);
                        break;

                    default:
                        break;
                }
            }
        } else {
            // Outside states 33 and 27, horizontal gaps are closed before vertical ones; with none
            // left the actor faces the player and idles.
            if (enemyLeftOfPlayer) {
                setFacing(2);
                moveTowardPlayer();
            } else if (enemyRightOfPlayer) {
                setFacing(3);
                moveTowardPlayer();
            } else if (playerFarBelow) {
                setFacing(0);
                moveTowardPlayer();
            } else if (playerFarAbove) {
                setFacing(1);
                moveTowardPlayer();
            } else {
                if (posX > Game.player.posX) {
                    setFacing(2);
                } else {
                    setFacing(3);
                }

                selectAnimation();
            }

            // This check runs on every branch above, so it can replace a state set by the moves.
            if (isInAirState()) {
                setState(32);
            }
        }
    }

    private void faceAndAttack() {
        if (posX > Game.player.posX) {
            setFacing(2);
        } else {
            setFacing(3);
        }

        setState(32);
    }

    /**
     * Keeps the actor on its lane row near the player and looks for an opening to attack. The same
     * wait counter in params[37] as updateChase gates it. When no step is possible, the player is
     * not free and no other hostile is mid-attack in state 26, it starts an attack chosen by
     * params[47].
     */
    private void updateStrafe() {
        if (params[37] > 0) {
            params[37]--;

            if (params[37] > 0) {
                return;
            }
        }

        int offsetY;

        if (lane == 0) {
            offsetY = -6400;
        } else if (lane == 2) {
            offsetY = 6400;
        } else {
            offsetY = 0;
        }

        int xDir;

        // xDir is -1 when within params[26] of the player horizontally and x is in 30..450. It is
        // 3 when farther left or x < 30, and 2 otherwise.
        if (posX + params[26] >= Game.player.posX && x >= 30) {
            // In the existing comment's terms, 2 here means the actor is past params[26] on the
            // right or x exceeds 450.
            if (posX - params[26] <= Game.player.posX && x <= 450) {
                xDir = -1;
            } else {
                xDir = 2;
            }
        } else {
            xDir = 3;
        }

        int yDir;

        // yDir 0 when posY exceeds the lane row by at least 5760 (22.5 units), 1 when it falls
        // short by that much, otherwise -1.
        if (posY - (Game.player.posY + offsetY) >= 5760) {
            yDir = 0;
        } else if (offsetY + Game.player.posY - posY >= 5760) {
            yDir = 1;
        } else {
            yDir = -1;
        }

        if (posX < Game.player.posX) {
            setFacing(3);
        } else {
            setFacing(2);
        }

        // Drop directions whose next step is not walkable
        if (xDir == 3) {
            // Each candidate axis is probed one step of params[29] * stepScale >> 10 ahead and
            // dropped if not placeable or blocked.
            if (!canPlaceAt(posX + (params[29] * Game.stepScale >> 10), posY)
                    || isBlockedAt(posX + (params[29] * Game.stepScale >> 10), posY, false)) {
                xDir = -1;
            }
        } else if (xDir == 2
                && (!canPlaceAt(posX - (params[29] * Game.stepScale >> 10), posY)
                        || isBlockedAt(posX - (params[29] * Game.stepScale >> 10), posY, false))) {
            xDir = -1;
        }

        if (yDir == 0) {
            if (!canPlaceAt(posX, posY - (params[29] * Game.stepScale >> 10))
                    || isBlockedAt(posX, posY - (params[29] * Game.stepScale >> 10), false)) {
                yDir = -1;
            }
        } else if (yDir == 1
                && (!canPlaceAt(posX, posY + (params[29] * Game.stepScale >> 10))
                        || isBlockedAt(posX, posY + (params[29] * Game.stepScale >> 10), false))) {
            yDir = -1;
        }

        if (xDir == -1 && yDir == -1) {
            cornered = true;
            selectAnimation();
        } else {
            cornered = false;

            // A pending params[47] of 1 or 2 is reset to -1 and the actor replans instead of
            // moving.
            if (params[47] == 1 || params[47] == 2) {
                params[47] = -1;
                Game.log("Return to hitstate");
                chooseNextAction();
                return;
            }

            // On a roll of 1 the horizontal direction is preferred when there is one; otherwise
            // the vertical one is.
            if (Game.randomInt(0, 2) == 1) {
                if (xDir == -1) {
                    setFacing(yDir);
                } else {
                    setFacing(xDir);
                }
            } else if (yDir != -1) {
                setFacing(yDir);
            } else {
                setFacing(xDir);
            }

            moveTowardPlayer();
        }

        // Only a cornered actor in an air state, facing a player who is not free, may start an
        // attack here.
        if (isInAirState() && cornered && !Game.player.isFree()) {
            Actor candidate = firstActor;

            while (candidate != null) {
                if (candidate.type == 45 && candidate != this && !candidate.dead) {
                    // Another enemy is already attacking: wait
                    if (candidate.state == 26) {
                        selectAnimation();
                        // Waits params[25] updates before trying again, so hostiles in this state
                        // do not attack together.
                        params[37] = params[25];
                        return;
                    }

                    candidate = candidate.nextEnemy;
                } else {
                    candidate = candidate.nextEnemy;
                }
            }

            if (!Game.player.isFree()) {
                setState(26);
            } else {
                setState(0);
            }

            if (!onGround && !armored && !blocked) {
                busy = true;

                // params[47] 0 plays animation 5, 1 plays 6, and 2 or 3 play 7; other values play
                // nothing.
                switch (params[47]) {
                    case 0:
                        playAnim(5);
                        return;

                    case 1:
                        playAnim(6);
                        return;

                    case 2:
                    case 3:
                        playAnim(7);
                        return;

                    default:
                        return;
                }
            }

            return;
        }
    }

    private int packKey() {
        // Ordering key built from depth, then rounded row plus cellOffset, then uniqueId % 50; the
        // row term stays under the depth bits only while it is below 1024. Example: depth 2, posY
        // 25600, cellOffset 0 and uniqueId 123 give 2097152 + 102400 + 23 = 2199575. A negative
        // uniqueId gives a negative remainder.
        return (depth << 20) + ((posY + 128 >> 8) + cellOffset << 10) + uniqueId % 50;
    }
}
