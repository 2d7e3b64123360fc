/*
 * Runs the per-frame behaviour of the actors in a singly linked list that starts at firstActor and
 * continues through nextActor, steering each one relative to GameWorld.player. chooseNextAction
 * rolls a weighted action category into stats[42]. chooseAttackAction turns that category into a
 * state through setState, and either method can call the other. updateChase and updateWander set
 * facing and then call moveTowardTarget or moveWithStat, which set velX, velY and the animation.
 * The static fields are shared by every node: the scroll helpers copy cameraX and bonusPoints into
 * or out of GameWorld slots around updateLevel, and drawPendingMenu draws HUD frames selected by
 * cutsceneState.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * Each instance is one list node. Behaviour is driven by fixed indexes of stats: [29] is the
 * velocity magnitude, [3] the movement axis, [5]-[7] and [8]-[20] roll weights, [42] the action
 * category, [37] a frame countdown.
 */
final class Actor implements LayoutConstants, Renderable {
    private static boolean actionHeld = false;
    private static int anchorX;
    private static int anchorY;
    public static int bonusPoints;
    /**
     * drawPendingMenu skips drawing when this is -1 and draws only for the values 103, 104 and
     * 105.
     */
    private static int cutsceneState;
    public static int cameraX;
    static int currentHp;
    static Actor firstActor = null;
    public static boolean isFrozen = false;
    private static boolean isAggressive;
    public static boolean alternateMode = false;
    static int levelTimer;
    /**
     * Written only by canSpawnLoot, together with spawnYOffset, when a spot behind a living actor
     * passes every check.
     */
    private static Actor currentTarget;
    /**
     * Static, so every chooseNextAction call that is not aggressive recounts it from zero,
     * overwriting the previous actor's count.
     */
    private static int nearbyCount;
    /**
     * Holds the getXOffsetBehind result for currentTarget, a coordinate on the same scale as posX.
     */
    private static int spawnYOffset;
    /**
     * canSpawnLoot checks this actor first and scans the list only when it is null or has no
     * health left.
     */
    static Actor lastFocusEnemy;
    static int aliveCount;
    int[] stats;
    int[] bounds;
    int type;
    int posX;
    int posY;
    int screenX;
    int health;
    int state;
    int facing = 1;
    boolean dead = false;
    boolean attacking;
    boolean isDisabled;
    Actor nextActor;
    private boolean attackFlag;
    private int assignedSlot;
    /**
     * Set to 500 when crowded, 1000 after a category roll, 3000 at the screen edges, otherwise
     * stats[28].
     */
    private int guardTimer;
    private boolean hasDraw = false;
    /**
     * Scaled by Camera.frameScale >> 10 whenever it is used to probe one frame ahead.
     */
    private int velX;
    private int velY;
    int heightOffset = 0;
    int hitCount = 0;
    private int targetX;
    private int targetY;
    /**
     * Always set to 2 immediately before entering state 15.
     */
    private int actionTimer2;
    private boolean isAligned;
    /**
     * Shifts the row updateWander aims for: lane 0 is 6400 above the player, lane 2 is 6400 below,
     * and any other value uses the player's own row.
     */
    private int lane;
    private boolean foundSpot = false;

    /**
     * Returns false whenever isDisabled, alternateMode or isFrozen is set. A living lastFocusEnemy
     * that fails its checks also gives false, because the list scan below runs only when that
     * actor is null or dead.
     */
    private boolean canSpawnLoot()
    {
        if(!isDisabled && !alternateMode && !isFrozen)
        {
            if(lastFocusEnemy != null && lastFocusEnemy.health > 0)
            {
                if(isInRange(true, lastFocusEnemy))
                {
                    // The same spot, getXOffsetBehind at the target's row, must be open,
                    // unblocked, unblocked by the target itself and reachable in a straight line
                    // from this actor. The offset is recomputed for each call rather than cached.
                    if(isOpen(getXOffsetBehind(lastFocusEnemy), lastFocusEnemy.posY) && !isBlocked(getXOffsetBehind(lastFocusEnemy), lastFocusEnemy.posY, true) && !isBlockedBy(getXOffsetBehind(lastFocusEnemy), lastFocusEnemy.posY, false, lastFocusEnemy) && isClear(posX, posY, getXOffsetBehind(lastFocusEnemy), lastFocusEnemy.posY))
                    {
                        currentTarget = lastFocusEnemy;
                        spawnYOffset = getXOffsetBehind(currentTarget);
                        return true;
                    }
                } else
                {
                    // Rounds both positions to whole units of 256 before subtracting. With posX
                    // 25600 and target 12800, facing 0 gives 100 - 50 = 50, which is below 87, so
                    // the method returns false. Facing 1 flips the sign.
                    int gap = (posX + 128 >> 8) - (lastFocusEnemy.posX + 128 >> 8);
                    if(facing == 1)
                        gap = (lastFocusEnemy.posX + 128 >> 8) - (posX + 128 >> 8);
                    if(gap < 87)
                        return false;
                }
            }
            if(lastFocusEnemy == null || lastFocusEnemy.health <= 0)
            {
                // Takes the first qualifying type 45 actor in list order. Unlike the focus actor,
                // candidates use isInRange(false, ...), and failing that test only skips the
                // candidate.
                for(Actor candidate = firstActor; candidate != null; candidate = candidate.nextActor)
                {
                    if(candidate.type == 45 && candidate.health > 0 && !candidate.dead)
                    {
                        if(!isInRange(false, candidate))
                            continue;
                        if(isOpen(getXOffsetBehind(candidate), candidate.posY) && !isBlocked(getXOffsetBehind(candidate), candidate.posY, true) && !isBlockedBy(getXOffsetBehind(candidate), candidate.posY, false, candidate) && isClear(posX, posY, getXOffsetBehind(candidate), candidate.posY))
                        {
                            currentTarget = candidate;
                            spawnYOffset = getXOffsetBehind(currentTarget);
                            return true;
                        }
                    }
                }

            }
            return false;
        } else
        {
            return false;
        }
    }

    /**
     * Depends only on the player's current sprite frame index, 6 or 10.
     */
    private static boolean isSpecialState2()
    {
        int frame = GameWorld.player.sprite.getCurrentIndex();
        if(frame == 6 || frame == 10)
            return true;
        else
            return false;
    }

    /**
     * Zeroes both camera values and sets the start marker and bonusPoints to 1. drawPendingMenu
     * then picks text 147 for state 104.
     */
    public static void resetSavedScroll()
    {
        GameWorld.savedCamX = 0;
        cameraX = 0;
        GameWorld.startX = 1;
        bonusPoints = 1;
    }

    /**
     * updateLevel(false) runs before the copy, so savedCamX and startX receive the values as they
     * stand after it.
     */
    public static void applySavedScroll()
    {
        updateLevel(false);
        GameWorld.savedCamX = cameraX;
        GameWorld.startX = bonusPoints;
    }

    /**
     * Same sequence as applySavedScroll, but it stores into the savedScrollY/startY pair, so the
     * two saved pairs are independent.
     */
    public static void saveScroll()
    {
        updateLevel(false);
        GameWorld.savedScrollY = cameraX;
        GameWorld.startY = bonusPoints;
    }

    /**
     * Restores cameraX and bonusPoints before updateLevel(true), so that call runs with the saved
     * values already in place.
     */
    public static void loadScroll()
    {
        cameraX = GameWorld.savedScrollY;
        bonusPoints = GameWorld.startY;
        updateLevel(true);
    }

    public static void drawPendingMenu()
    {
        // Draws nothing unless a player exists, gameState is 11, cameraY is 0 and the player's
        // state is not 2. States 103 and 105 draw the same frame, chosen by bulletCount.
        if(cutsceneState != -1 && GameWorld.player != null && GameWorld.gameState == 11 && GameWorld.cameraY == 0 && GameWorld.player.state != 2)
            switch(cutsceneState)
            {
            case 103:
                GameWorld.sprites[5].drawSprite(Camera.hudLayer, 1, 0, GameWorld.bulletCount, 0);
                return;
            case 104:
                GameWorld.sprites[5].drawSprite(Camera.hudLayer, 1, 0, 105, 0);
                GameWorld.sprites[2].clearSlot(0);
                // The text id follows bonusPoints: bonusPoints 2 gives 148 and bonusPoints 3 gives
                // 149.
                String text = GameWorld.getText(148 + bonusPoints - 2);
                GameWorld.currentTitle = GameWorld.sprites[2].loadText(text, 320);
                GameWorld.sprites[2].setText(GameWorld.currentTitle);
                GameWorld.sprites[2].drawText(Camera.hudLayer, GameWorld.currentTitle, 200, 40, 3);
                // Slot 0 is cleared on every frame. Slot 2 is cleared only while bit 512 of the
                // clock is set, which is 512 ms out of every 1024.
                GameWorld.sprites[3].clearSlot(0);
                // blink the prompt
                if((System.currentTimeMillis() & 512L) != 0L)
                    GameWorld.sprites[3].clearSlot(2);
                GameWorld.sprites[3].drawLabel(Camera.hudLayer, GameWorld.getText(145), 200, 190, 33);
                return;
            case 105:
                GameWorld.sprites[5].drawSprite(Camera.hudLayer, 1, 0, GameWorld.bulletCount, 0);
                return;
            }
    }

    /**
     * True unless state is one of the thirteen listed values. Any new blocking state must be added
     * here by hand.
     */
    private boolean isFreeState()
    {
        return state != 22 && state != 23 && state != 25 && state != 7 && state != 36 && state != 37 && state != 12 && state != 13 && state != 16 && state != 15 && state != 38 && state != 39 && state != 40;
    }

    /**
     * Does nothing in any state other than 38. In state 38 it resets GameWorld flags and sends
     * action 0 to a player that is in its special state.
     */
    private void onAttackEnd()
    {
        if(state == 38)
        {
            GameWorld.resetFlags();
            if(GameWorld.player.isSpecialState())
                GameWorld.player.sendAction(0);
        }
    }

    /**
     * The slot cleared depends on type: 49 uses stats[9], 50 uses stats[7], 51 uses stats[6].
     * Every other type writes stats[70], so those actors need a stats array of at least 71
     * entries.
     */
    private void clearTarget()
    {
        if(type == 49)
            stats[9] = 0;
        else
        if(type == 50)
            stats[7] = 0;
        else
        if(type == 51)
            stats[6] = 0;
        else
            stats[70] = 0;
    }

    /**
     * Walks the whole list. The loop condition is always true, and the only exit is the return on
     * the null at the end of the list.
     */
    private static void resetAllFlags()
    {
        Actor actor = firstActor;
        do
        {
            if(actor == null)
                return;
            if(actor.type == 45 || actor.type == 49 || actor.type == 50 || actor.type == 51)
                actor.clearTarget();
            actor = actor.nextActor;
        } while(true);
    }

    /**
     * When stats[3] is 0 or 1 the move is vertical (negative, then positive). Otherwise it is
     * horizontal: a facing 1 actor standing right of the player turns with setFacing(2) and moves
     * toward negative x, a facing 0 actor left of the player turns with setFacing(3) and moves
     * positive, and any other case keeps the current direction (facing 0 is negative). The
     * animation is 2 unless isDisabled, then alternateMode, then isFrozen overrides it, checked in
     * that order.
     */
    private void moveTowardTarget()
    {
        int anim;
        int direction;
        if(stats[3] == 0)
        {
            anim = 2;
            if(isDisabled)
                anim = 47;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velY = -stats[29];
            velX = 0;
        } else
        if(stats[3] == 1)
        {
            anim = 2;
            if(isDisabled)
                anim = 48;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velY = stats[29];
            velX = 0;
        } else
        if(facing == 1 && posX > GameWorld.player.posX)
        {
            setFacing(2);
            anim = 2;
            if(isDisabled)
                anim = 49;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velX = -stats[29];
            velY = 0;
        } else
        if(facing == 0 && posX < GameWorld.player.posX)
        {
            setFacing(3);
            anim = 2;
            if(isDisabled)
                anim = 49;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velX = stats[29];
            velY = 0;
        } else
        {
            anim = 2;
            if(isDisabled)
                anim = 47;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            if(facing == 0)
                direction = -1;
            else
                direction = 1;
            velX = stats[29] * direction;
            velY = 0;
        }
        // Probes one frame ahead. For example, speed 768 with frameScale 512 gives a step of 384.
        // A closed spot triggers chooseNextAction, which can change the state, but the velocity
        // set above and playAnim still apply.
        if(!isOpen(posX + (velX * Camera.frameScale >> 10), posY + (velY * Camera.frameScale >> 10)))
            chooseNextAction();
        playAnim(anim, -1);
    }

    /**
     * Unlike moveTowardTarget, stats[3] values 2 and 3 choose negative or positive x directly,
     * without comparing against the player, and there is no open-spot probe. Other values move
     * along facing and always keep animation 2.
     */
    private void moveWithStat()
    {
        int anim = 2;
        if(stats[3] == 0)
        {
            anim = 2;
            if(isDisabled)
                anim = 47;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velY = -stats[29];
            velX = 0;
        } else
        if(stats[3] == 1)
        {
            anim = 2;
            if(isDisabled)
                anim = 48;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velY = stats[29];
            velX = 0;
        } else
        if(stats[3] == 2)
        {
            anim = 2;
            if(isDisabled)
                anim = 49;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velX = -stats[29];
            velY = 0;
        } else
        if(stats[3] == 3)
        {
            anim = 2;
            if(isDisabled)
                anim = 49;
            else
            if(alternateMode)
                anim = 85;
            else
            if(isFrozen)
                anim = 99;
            velX = stats[29];
            velY = 0;
        } else
        {
            int direction;
            if(facing == 0)
                direction = -1;
            else
                direction = 1;
            velX = stats[29] * direction;
            velY = 0;
        }
        playAnim(anim, -1);
    }

    private void chooseNextAction()
    {
        // heightOffset takes priority over everything else. States 13, 15 and 16 are left
        // unchanged.
        if(heightOffset > 0)
        {
            setState(20);
            return;
        }
        if(state == 13 || state == 15 || state == 16)
            return;
        if(isAggressive)
        {
            // Aggressive actors must obtain a slot from allocSlot first. Without one they go to
            // state 11 and skip the roll.
            allocSlot();
            if(assignedSlot == -1)
            {
                setState(11);
                return;
            }
        }
        int defaultTimer = stats[28];
        int roll = Camera.randomInRange(0, 100);
        int firstLimit = stats[5];
        // The limits are cumulative. With stats[5..7] = 30, 20, 10, a roll of 0-29 gives category
        // 0, 30-49 gives 1 and 50-59 gives 2. Rolls of 60 and above keep the old stats[42] and use
        // the stats[28] timer.
        int secondLimit = firstLimit + stats[6];
        int thirdLimit = secondLimit + stats[7];
        if(!isAggressive)
        {
            // count other living enemies close to the player
            nearbyCount = 0;
            Actor other = firstActor;
            do
            {
                if(other == null)
                    break;
                if(other.type == 45 && other != this && !other.dead && other.health > 0)
                {
                    // Only other living, not dead type 45 actors within 19200 of the player on
                    // both axes are counted (75 after the >> 8 rounding used elsewhere).
                    if(GameWorld.absOf(other.posX - GameWorld.player.posX) < 19200 && GameWorld.absOf(other.posY - GameWorld.player.posY) < 19200)
                        ++nearbyCount;
                    other = other.nextActor;
                } else
                {
                    other = other.nextActor;
                }
            } while(true);
            // Two or more close neighbours skip the category roll entirely and keep stats[42] as
            // it was.
            if(nearbyCount >= 2)
            {
                setState(0);
                guardTimer = 500;
            } else
            {
                if(roll < firstLimit)
                {
                    stats[42] = 0;
                    guardTimer = 1000;
                } else
                if(roll < secondLimit)
                {
                    stats[42] = 1;
                    guardTimer = 1000;
                } else
                if(roll < thirdLimit)
                {
                    stats[42] = 2;
                    guardTimer = 1000;
                } else
                {
                    guardTimer = defaultTimer;
                }
            }
        } else
        {
            // Aggressive actors skip the crowd count and always roll.
            if(roll < firstLimit)
            {
                stats[42] = 0;
                guardTimer = 1000;
            } else
            if(roll < secondLimit)
            {
                stats[42] = 1;
                guardTimer = 1000;
            } else
            if(roll < thirdLimit)
            {
                stats[42] = 2;
                guardTimer = 1000;
            } else
            {
                guardTimer = defaultTimer;
            }
        }
        // Runs after every branch above, so a state 0 set for a crowd can be replaced immediately
        // by chooseAttackAction or by state 1.
        if(isReadyForAction())
            chooseAttackAction();
        else
            setState(1);
    }

    private void chooseAttackAction()
    {
        if(heightOffset > 0)
        {
            setState(20);
            return;
        }
        if(state != 13 && state != 15 && state != 16)
        {
            // An actor reaching this point with no health is put back to 2, so the attack choice
            // never runs with zero or negative health.
            if(health <= 0)
                health = 2;
            int roll = Camera.randomInRange(0, 100);
            guardTimer = stats[28];
            // Any of the three modes forces category 0, where case 0 then sends the actor to state
            // 4 or 1 before any roll is used.
            if(isDisabled)
                stats[42] = 0;
            if(alternateMode)
                stats[42] = 0;
            if(isFrozen)
                stats[42] = 0;
            switch(stats[42])
            {
            default:
                break;

            case 0:
            {
                if(isDisabled)
                {
                    setState(4);
                    return;
                }
                if(alternateMode)
                {
                    setState(1);
                    return;
                }
                if(isFrozen)
                {
                    setState(1);
                    return;
                }
                // Applies only when stats[45] is 21 or 23 and both the facing and the relative x
                // position match one of the two listed pairs.
                if(facing != GameWorld.player.facing && stats[45] != 22 && (stats[45] == 21 || stats[45] == 23) && (posX < GameWorld.player.posX && facing == 1 || posX > GameWorld.player.posX && facing == 0))
                {
                    int sideRoll = Camera.randomInRange(0, 100);
                    // Type 21 always takes the flank branch and type 23 takes it 20% of the time.
                    // In that branch a roll below 60 aims 19200 to one side of the player and
                    // enters state 13 only if that spot is open, returning either way. Rolls of 60
                    // and above fall through to the weights below.
                    int sideChance = 100;
                    if(stats[45] == 21)
                        sideChance = 100;
                    else
                    if(stats[45] == 23)
                        sideChance = 20;
                    if(sideRoll < sideChance)
                    {
                        if(roll < 60)
                        {
                            targetY = GameWorld.player.posY;
                            if(facing == 1)
                                targetX = GameWorld.player.posX + 19200;
                            else
                                targetX = GameWorld.player.posX - 19200;
                            if(isOpen(targetX, targetY))
                                setState(13);
                            return;
                        }
                    } else
                    if(roll < 40)
                    {
                        // A disabled player leaves this actor's state unchanged for this call.
                        if(GameWorld.player.isDisabled)
                            return;
                        // Values 0-49 try random spots first, 50-99 put the first side attempt at
                        // +14336, and 100-149 put it at -14336.
                        int spotRoll = Camera.randomInRange(0, 150);
                        foundSpot = false;
                        if(spotRoll < 50)
                        {
                            // try up to ten random free spots on the player's row
                            for(int attempt = 0; attempt < 10; ++attempt)
                            {
                                // The shift applies to the whole sum, so a screen-space value
                                // becomes a position. For example, scroll 100 plus 34 is 134,
                                // which gives 34304.
                                targetX = MediaMixer.getScrollX(1) + Camera.randomInRange(34, 366) << 8;
                                targetY = GameWorld.player.posY;
                                if(!isOpen(targetX, targetY))
                                    continue;
                                foundSpot = true;
                                break;
                            }

                            if(foundSpot)
                            {
                                actionTimer2 = 2;
                                setState(15);
                            }
                        }
                        if(spotRoll < 50 && foundSpot)
                            return;
                        targetY = GameWorld.player.posY;
                        int side;
                        if(spotRoll < 100)
                            side = 1;
                        else
                            side = -1;
                        targetX = GameWorld.player.posX + 14336 * side;
                        if(isOpen(targetX, targetY))
                        {
                            actionTimer2 = 2;
                            setState(15);
                            return;
                        }
                        // Tries the mirror side next. If both sides are closed the method returns
                        // with the state unchanged.
                        targetX = GameWorld.player.posX + -1 * side * 14336;
                        if(isOpen(targetX, targetY))
                        {
                            actionTimer2 = 2;
                            setState(15);
                            return;
                        }
                        return;
                    }
                }
                int limit;
                // Bands are cumulative. With stats[8], [9], [10], [11], [12], [20] = 20, 10, 10,
                // 10, 10, 20: roll 5 sets stats[47] to 0 and state 4, roll 25 sets stats[47] to 3
                // and state 4, roll 45 returns with no change, roll 65 breaks to chooseNextAction,
                // and roll 85 gives state 0.
                limit = 0 + stats[8];
                if(roll < limit)
                {
                    stats[47] = 0;
                    setState(4);
                    return;
                }
                int nextLimit;
                nextLimit = limit + stats[9];
                if(roll < nextLimit)
                {
                    stats[47] = 3;
                    setState(4);
                    return;
                }
                limit = nextLimit + stats[10] + stats[11];
                nextLimit = limit + stats[12];
                if(roll >= limit && roll >= nextLimit)
                {
                    if(roll >= nextLimit + stats[20])
                    {
                        setState(0);
                        return;
                    }
                    break;
                } else
                {
                    return;
                }
            }

            case 2:
            {
                int limit;
                // A roll in the stats[19] band returns without changing anything. A roll in the
                // stats[20] band gives state 17 for type 25 and re-chooses otherwise. This case
                // never reaches the chooseNextAction call at the end of the switch.
                limit = 0 + stats[18];
                if(roll < limit)
                {
                    setState(33);
                    return;
                }
                int nextLimit;
                nextLimit = limit + stats[19];
                if(roll >= nextLimit)
                    if(roll < nextLimit + stats[20])
                    {
                        if(stats[45] == 25)
                            setState(17);
                        else
                            chooseNextAction();
                        return;
                    } else
                    {
                        setState(0);
                        return;
                    }
                return;
            }

            case 1:
            {
                int limit;
                limit = 0 + stats[15];
                // Type 18 retreats instead of entering state 33. The second stats[45] test is
                // always true when it is reached.
                if(roll < limit)
                {
                    if(stats[45] != 18)
                        setState(33);
                    else
                    if(stats[45] == 18)
                        retreatFromPlayer();
                    return;
                }
                int nextLimit;
                nextLimit = limit + stats[16];
                if(roll < nextLimit)
                {
                    // Type 22 anchors on the player's current position and enters state 30. Type
                    // 25 does the same only when it is more than 23040 away; closer, it sets
                    // attackFlag, plays animation 5 or 6 with equal chance and enters state 26.
                    if(stats[45] == 22)
                    {
                        faceTarget();
                        setState(30);
                        anchorX = GameWorld.player.posX;
                        anchorY = GameWorld.player.posY;
                    } else
                    if(stats[45] == 25)
                    {
                        faceTarget();
                        if(Camera.absValue(posX - GameWorld.player.posX) > 23040)
                        {
                            setState(30);
                            anchorX = GameWorld.player.posX;
                            anchorY = GameWorld.player.posY;
                        } else
                        {
                            attackFlag = true;
                            if(Camera.randomInRange(0, 99) < 50)
                                playAnimation(5);
                            else
                                playAnimation(6);
                            setState(26);
                        }
                    } else
                    {
                        setState(27);
                    }
                    return;
                }
                limit = nextLimit + stats[17];
                if(roll < limit)
                {
                    setState(33);
                    return;
                }
                // Rolls beyond the stats[20] band give state 17, except for types 22, 20, 18 and
                // 23 or any active mode, which get state 0. Rolls inside the band break to
                // chooseNextAction.
                if(roll >= limit + stats[20])
                {
                    if(stats[45] != 22 && stats[45] != 20 && stats[45] != 18 && stats[45] != 23 && !isDisabled && !alternateMode && !isFrozen)
                        setState(17);
                    else
                        setState(0);
                    return;
                }
                break;
            }
            }
            // Reached for categories outside 0-2 and from the break paths. Because
            // chooseNextAction can call back into this method, the two can repeat until a roll
            // settles on a state.
            chooseNextAction();
        }
    }

    private void updateChase()
    {
        // A positive countdown is decremented and the method returns while it stays positive. The
        // frame on which it reaches zero runs the full logic.
        if(stats[37] > 0)
        {
            stats[37]--;
            if(stats[37] > 0)
                return;
        }
        // Outside states 33 and 27, the actor closes in horizontally once the gap exceeds
        // stats[27] + 5120, or is pushed back from the 4096 margins at either end of the 102400
        // span. After that it closes in vertically beyond 8960, and otherwise faces the player and
        // stops. Any resulting motion switches it to state 32.
        if(state != 33 && state != 27)
        {
            if(posX - GameWorld.player.posX > stats[27] + 5120 && posX > GameWorld.player.posX || posX - GameWorld.camera.posX + 4096 > 102400)
            {
                setFacing(2);
                moveTowardTarget();
            } else
            if(GameWorld.player.posX - posX > stats[27] + 5120 && posX < GameWorld.player.posX || posX - GameWorld.camera.posX - 4096 < 0)
            {
                setFacing(3);
                moveTowardTarget();
            } else
            if(posY - GameWorld.player.posY > 8960)
            {
                setFacing(0);
                moveTowardTarget();
            } else
            if(GameWorld.player.posY - posY > 8960)
            {
                setFacing(1);
                moveTowardTarget();
            } else
            {
                if(posX > GameWorld.player.posX)
                    setFacing(2);
                else
                    setFacing(3);
                resetMotion();
            }
            if(isInMotion())
                setState(32);
        } else
        if(posX < GameWorld.player.posX && GameWorld.player.posX - 33280 < GameWorld.camera.posX)
        {
            stats[42] = 0;
            guardTimer = 3000;
            chooseAttackAction();
        } else
        if(posX > GameWorld.player.posX && GameWorld.player.posX + 33280 > GameWorld.camera.posX + 102400)
        {
            stats[42] = 0;
            guardTimer = 3000;
            chooseAttackAction();
        } else
        if(posX > GameWorld.player.posX && posX - GameWorld.player.posX < 33280 || posX <= GameWorld.player.posX && GameWorld.player.posX - posX > 43520 || posX < GameWorld.camera.posX)
        {
            if(stats[45] == 18)
                retreatFromPlayer();
            else
            {
                setFacing(3);
                moveWithStat();
            }
        } else
        if(posX < GameWorld.player.posX && GameWorld.player.posX - posX < 33280 || posX >= GameWorld.player.posX && posX - GameWorld.player.posX > 43520 || posX > GameWorld.camera.posX + 102400)
        {
            if(stats[45] == 18)
                retreatFromPlayer();
            else
            {
                setFacing(2);
                moveWithStat();
            }
        } else
        if(stats[45] == 18 && posY - GameWorld.player.posY > 2048 || state == 27 && posY - GameWorld.player.posY > 2560)
        {
            setFacing(0);
            moveWithStat();
        } else
        if(stats[45] == 18 && GameWorld.player.posY - posY > 2048 || state == 27 && GameWorld.player.posY - posY > 2560)
        {
            setFacing(1);
            moveWithStat();
        } else
        {
            // Once both axes are within range, state 27 advances to 29 and state 33 to 32. Other
            // states only change facing.
            if(posX > GameWorld.player.posX)
                setFacing(2);
            else
                setFacing(3);
            switch(state)
            {
            case 27:
                setState(29);
                break;

            case 33:
                setState(32);
                break;
            }
        }
    }

    /**
     * Uses the same facing choice as the aligned branch of updateChase, then enters state 32.
     */
    private void retreatFromPlayer()
    {
        if(posX > GameWorld.player.posX)
            setFacing(2);
        else
            setFacing(3);
        setState(32);
    }

    private void updateWander()
    {
        if(stats[37] > 0)
        {
            stats[37]--;
            if(stats[37] > 0)
                return;
        }
        // The target row is the player's row plus the lane offset. For example, lane 2 with
        // player.posY 25600 targets 32000; a posY of 36000 is 4000 away, which is at least 3840,
        // so verticalDir becomes 0.
        int laneOffset = lane == 0 ? -6400 : lane != 2 ? 0 : 6400;
        // Horizontal 3 is chosen when the player is more than stats[26] to the right or screenX is
        // below 20. Horizontal 2 is chosen when the player is more than stats[26] to the left or
        // screenX is past 380. Otherwise the value is -1, meaning no horizontal move.
        int horizontalDir = posX + stats[26] < GameWorld.player.posX || screenX < 20 ? 3 : posX - stats[26] > GameWorld.player.posX || screenX > 380 ? 2 : -1;
        int verticalDir = posY - (GameWorld.player.posY + laneOffset) >= 3840 ? 0 : laneOffset + GameWorld.player.posY - posY >= 3840 ? 1 : -1;
        if(posX < GameWorld.player.posX)
            setFacing(3);
        else
            setFacing(2);
        // A direction is dropped if a one-frame step that way is closed or blocked, so an actor
        // against a wall can count as aligned.
        if(horizontalDir == 3)
        {
            if(!isOpen(posX + (stats[29] * Camera.frameScale >> 10), posY) || isBlocked(posX + (stats[29] * Camera.frameScale >> 10), posY, false))
                horizontalDir = -1;
        } else
        if(horizontalDir == 2 && (!isOpen(posX - (stats[29] * Camera.frameScale >> 10), posY) || isBlocked(posX - (stats[29] * Camera.frameScale >> 10), posY, false)))
            horizontalDir = -1;
        if(verticalDir == 0)
        {
            if(!isOpen(posX, posY - (stats[29] * Camera.frameScale >> 10)) || isBlocked(posX, posY - (stats[29] * Camera.frameScale >> 10), false))
                verticalDir = -1;
        } else
        if(verticalDir == 1 && (!isOpen(posX, posY + (stats[29] * Camera.frameScale >> 10)) || isBlocked(posX, posY + (stats[29] * Camera.frameScale >> 10), false)))
            verticalDir = -1;
        if(horizontalDir == -1 && verticalDir == -1)
        {
            isAligned = true;
            resetMotion();
        } else
        {
            isAligned = false;
            // In the moving branch, a pending stats[47] of 1 or 2 is consumed (set to -1) and the
            // actor re-chooses instead of walking.
            if(stats[47] == 1 || stats[47] == 2)
            {
                stats[47] = -1;
                chooseNextAction();
                return;
            }
            // With both directions available, a 50/50 roll picks which one sets facing.
            // moveTowardTarget then derives the actual velocity from stats[3] and facing.
            if(Camera.randomInRange(0, 2) == 1)
            {
                if(horizontalDir == -1)
                    setFacing(verticalDir);
                else
                    setFacing(horizontalDir);
            } else
            if(verticalDir != -1)
                setFacing(verticalDir);
            else
                setFacing(horizontalDir);
            moveTowardTarget();
        }
        // Scans the list first. Any other living type 45 actor already in state 26 stops this
        // actor and holds it for stats[25] frames through the stats[37] countdown.
        if(isInMotion() && isAligned && !GameWorld.player.isSpecialState())
        {
            Actor other = firstActor;
            do
            {
                if(other == null)
                {
                    if(!GameWorld.player.isSpecialState())
                        setState(26);
                    else
                        setState(0);
                    // Under any active mode the state still changes but no animation is started.
                    // stats[47] values outside 0-3 also start none.
                    if(!isDisabled && !alternateMode && !isFrozen)
                    {
                        attackFlag = true;
                        switch(stats[47])
                        {
                        default:
                            break;

                        case 0:
                            playAnimation(5);
                            break;

                        case 1:
                            playAnimation(6);
                            break;

                        case 2:
                        case 3:
                            playAnimation(7);
                            break;
                        }
                    }
                    break;
                }
                if(other.type != 45 || other == this || other.dead)
                {
                    other = other.nextActor;
                    continue;
                }
                // only one enemy attacks at a time
                if(other.state == 26)
                {
                    resetMotion();
                    stats[37] = stats[25];
                    return;
                }
                other = other.nextActor;
            } while(true);
        }
    }

    /**
     * True for seventeen specific player states, used by tryAmbush as its trigger.
     */
    private static boolean isCombatState()
    {
        boolean combat = false;
        switch(GameWorld.player.state)
        {
        default:
            break;

        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 26:
        case 37:
        case 38:
        case 39:
        case 40:
        case 47:
            combat = true;
            break;
        }
        return combat;
    }

    private void tryAmbush()
    {
        if(alternateMode || isFrozen)
            return;
        if(stats[45] != 21 && stats[45] != 23)
            return;
        // Only states 0, 1, 4, 17 and 11 may react, which makes the state 12 test after it always
        // pass.
        if(state != 0 && state != 1 && state != 4 && state != 17 && state != 11)
            return;
        if(state == 12)
            return;
        if(!isCombatState())
            return;
        // For player states 37-40 the actor reacts within 19200 on either side. Otherwise it must
        // be within 19200 on the side the player faces. Player facings other than 0 and 1 skip the
        // position check.
        if(GameWorld.player.state != 37 && GameWorld.player.state != 39 && GameWorld.player.state != 40 && GameWorld.player.state != 38)
        {
            if(GameWorld.player.facing == 1)
            {
                if(posX < GameWorld.player.posX || posX > GameWorld.player.posX + 19200)
                    return;
            } else
            if(GameWorld.player.facing == 0 && (posX > GameWorld.player.posX || posX < GameWorld.player.posX - 19200))
                return;
        } else
        if(posX > GameWorld.player.posX + 19200 || posX < GameWorld.player.posX - 19200)
            return;
        faceTarget();
        int roll = Camera.randomInRange(0, 100);
        // Type 23 bursts on rolls below 30 and repositions on rolls 30-59, using the same spot
        // search as chooseAttackAction. Type 21 bursts on rolls below 60. initBurst always runs
        // before setState(12).
        if(stats[45] == 23)
        {
            if(roll < 30)
            {
                initBurst();
                setState(12);
            } else
            if(roll < 60)
            {
                int spotRoll = Camera.randomInRange(0, 150);
                foundSpot = false;
                if(spotRoll < 50)
                {
                    for(int attempt = 0; attempt < 10; ++attempt)
                    {
                        targetX = MediaMixer.getScrollX(1) + Camera.randomInRange(34, 366) << 8;
                        targetY = GameWorld.player.posY;
                        if(!isOpen(targetX, targetY))
                            continue;
                        foundSpot = true;
                        break;
                    }

                    if(foundSpot)
                    {
                        actionTimer2 = 2;
                        setState(15);
                    }
                }
                if(spotRoll < 50 && foundSpot)
                    return;
                targetY = GameWorld.player.posY;
                int side;
                if(spotRoll < 100)
                    side = 1;
                else
                    side = -1;
                targetX = GameWorld.player.posX + 14336 * side;
                if(isOpen(targetX, targetY))
                {
                    actionTimer2 = 2;
                    setState(15);
                    return;
                }
                targetX = GameWorld.player.posX + -1 * side * 14336;
                if(isOpen(targetX, targetY))
                {
                    actionTimer2 = 2;
                    setState(15);
                    return;
                }
            }
        } else
        if(roll < 60)
        {
            initBurst();
            setState(12);
        }
    }
}
