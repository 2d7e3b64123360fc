/*
 * Runs the per-frame behaviour of game actors: movement and steering in fixed-point coordinates,
 * keeping positions out of blocked space, spawning child actors, resolving one attack swing
 * against every targetable enemy, and levelling up from accumulated points. Positions are kept in
 * 1/256-pixel units and turned into pixels with "+ 128 >> 8" before any box test. Enemies are
 * found by walking the firstActor/nextActor chain, while list membership for insertion and lookups
 * uses the next links from actorLists. The attack resolver shares static scratch state (counters,
 * alertTimer, aliveCount, attackMode) with the rest of the class, so calls are expected once per
 * actor per frame.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements LayoutConstants, Renderable {

    /**
     * Points pool that updateLevel spends to raise bonusPoints; any remainder below the next
     * threshold stays here.
     */
    public static int cameraX;
    /**
     * Current level, kept in 1..11 by updateLevel and used as a 1-based index into expThresholds
     * and levelHealth.
     */
    public static int bonusPoints;
    private static int globalCooldown;
    private static int cutsceneState;
    private static int cutsceneCounter;
    private static int attackTimer;
    private static boolean actionReady;
    private static boolean actedThisFrame;
    private static int attackMode;
    private static int curAction;
    static int aliveCount;
    static boolean drainingHealth = false;
    static boolean paused = false;
    /**
     * Seven list heads linked through next; spawned children go into list 1, which is also the
     * list searched for the battle-zone actor.
     */
    static Actor[]  actorLists  = new Actor[7];
    static Actor    firstActor  = null;
    /**
     * Shared scratch box of four pixel coordinates (x1, y1, x2, y2) that attackNearby fills from
     * the auxiliary sprite, so its contents only hold until the next caller rewrites it.
     */
    public static int[] counters = new int[4];
    private static Actor lastTarget = null;
    public static boolean isFrozen = false;
    public static boolean alternateMode = false;
    /**
     * Countdown in frame-time units that plays a sound when it runs out; -1 means idle, and any
     * landed hit cancels it.
     */
    private static int      alertTimer;
    /**
     * Points needed to leave each level, indexed by bonusPoints - 1, so at least ten entries are
     * read before the level cap of 11.
     */
    public static int[] expThresholds;
    /**
     * Player health for each level, indexed by bonusPoints - 1 and copied into both health and
     * maxHealth whenever the level is rebalanced.
     */
    private static int[]    levelHealth;
    /**
     * Player position recorded when an enemy falls back into state 30 instead of countering.
     */
    private static int      anchorX;
    private static int      anchorY;

    int[]   stats;
    int[]   bounds;
    int type;
    int posX;
    int posY;
    int health;
    int maxHealth;
    int state;
    boolean isDisabled;

    private int lastAnimFrame;
    private int lastAnimTime;
    private int depth;
    private int carriedCount;

    Actor   next;
    Actor   nextActor;

    /**
     * Last accepted position; clampToFree rolls back to it one axis at a time when the new
     * position is blocked.
     */
    private int homeX;
    private int homeY2;
    private int attackTimer2;
    /**
     * Per-frame velocity in fixed-point units, derived from a speed and a heading angle by
     * steerToward and moveTowardPoint.
     */
    private int velX;
    private int velY;
    /**
     * Estimated travel time to the steering target, computed in steerToward from distance divided
     * by velocity.
     */
    private int actionTimer2;
    private int cooldown;

    int facing = 1;
    private boolean hasSpecial = false;
    private Actor attackTarget = null;
    boolean dead = false;
    boolean isRemoved = false;
    Actor owner = null;
    int frameIndex = -1;
    private int attackerCount = 0;
    public MediaMixer       sprite = null;
    private MediaMixer      auxSprite = null;

    /**
     * Returns the given actor's x shifted 12800 units (50 pixels) against this actor's facing, not
     * the given actor's facing: to the left when facing is 1, to the right otherwise.
     */
    private int getXOffsetBehind(Actor actor) {
        int x = actor.posX;
        if (facing == 1) x -= 12800;
        else x += 12800;
        return x;
    }

    /**
     * Actors whose stats[4] is 3 walk back to the world spawn point; every other kind is sent
     * toward the fixed point (-200, -200).
     */
    private static void moveToHome(Actor actor) {
        if (actor.stats[4] == 3)
            stepMovement(actor, GameWorld.spawnX, GameWorld.spawnY);
        else
            stepMovement(actor, -200, -200);
    }

    /**
     * Keeps the shared pixel sprite on animation 28: it is switched to slot 28 if it shows
     * something else, or advanced by one frame time if it is already there, and then playback
     * always restarts from 361, 200.
     */
    public static void resetMenu(boolean force) {
        if (GameWorld.pixelSpriteB.getId() != 28) {
            GameWorld.pixelSpriteB.setFrameSlot(28, -1);
        } else {
            GameWorld.pixelSpriteB.advance(Camera.frameTime);
        }
        GameWorld.pixelSpriteB.playFrom(361, 200);
    }

    /**
     * Hit box at a pixel position for the sprite's current animation and frame; without a sprite,
     * animation 0 frame 0 is used so the box is still defined.
     */
    private int[] getBoundsAt(int posX, int posY, int rotation) {
        return sprite != null ?
            getFrameBox(posX, posY, rotation, sprite.getCurrentIndex(), sprite.getFrameIndex()) :
            getFrameBox(posX, posY, rotation, 0, 0);
    }

    /**
     * Creates an owned child actor of type -7 at the given fixed-point position, makes it this
     * actor's attackTarget, and gives it this actor's depth so it sorts with its parent. stats is
     * only two long: the child type and a zero.
     */
    private Actor spawnChild(int childType, int posX, int posY) {
        Actor child = new Actor();
        child.owner = this;
        attackTarget = child;
        child.type = -7;
        child.frameIndex = 28;
        child.stats = new int[2];
        child.stats[0] = childType;
        child.stats[1] = 0;
        // The sprite is refreshed before the walk state is set, so setWalkState sees a sprite
        // built from stats[0].
        child.refreshSprite();
        switch (childType) {
            case 0: child.setWalkState(0); break;
            // Walk type 1 children also aim at the first live, non-removed type-42 actor in list 1
            // whose stats[0] matches the current battle zone; with no zone (-1) or no match, the
            // target stays null.
            case 1:
                child.setWalkState(1);
                if (GameWorld.battleZoneId != -1) {
                    Actor a = actorLists[1];
                    while (a != null) {
                        if (a != null && a.type == 42 && !a.dead && !a.isRemoved) {
                            if (a.type == 42 && a.stats[0] == GameWorld.battleZoneId) {
                                child.attackTarget = a;
                                break;
                            }
                            a = a.next;
                        } else {
                            a = a.next;
                        }
                    }
                }
                break;
        }
        child.posX = posX;
        child.posY = posY;
        child.depth = depth;
        // Screen position is computed only after posX, posY and depth are final, and then the
        // child is linked into list 1.
        child.computeScreenPos();
        insertIntoList(child, 1);
        return child;
    }

    /**
     * Undoes a move into blocked or non-open space by reverting to homeX/homeY2. First the axis
     * whose old value alone causes the block is reverted, and then both axes are reverted if the
     * spot is still not open. Type 45 with flag set is also rolled back when it is solid and
     * standing outside open space.
     */
    private void clampToFree(boolean flag) {
        boolean blocked = true;
        if (type != 44) {
            blocked = isBlocked(posX, posY, false);
        } else {
            // Type 44 passes true to isBlocked only while in state 25.
            boolean b = state == 25;
            blocked = isBlocked(posX, posY, b);
        }

        if (blocked || (type == 45 && flag && isSolid() && !isOpen(posX, posY))) {
            // Type 44 with attackTimer other than 3 always gets the axis-by-axis rollback.
            if (type == 44 && attackTimer != 3) {
                if (isBlocked(homeX, posY, false)) {
                    // Keeping the new x with the old y is blocked, so the y change is undone, and
                    // x is undone too if the result is still not open.
                    posY = homeY2;
                    if (!isOpen(posX, posY)) {
                        posX = homeX;
                    }
                }
                if (isBlocked(posX, homeY2, false)) {
                    posX = homeX;
                    if (!isOpen(posX, posY)) {
                        posY = homeY2;
                    }
                }
                if (!isOpen(posX, posY)) {
                    posX = homeX;
                    posY = homeY2;
                }
            } else {
                boolean freeSpace = true;
                // For type 44 during attackTimer 3 outside alternateMode, returning home is
                // skipped entirely when the home box, taken in pixels, would overlap any minion.
                // In that case the actor stays where it is.
                if (type == 44 && attackTimer == 3 && !alternateMode) {
                    for (Actor a = firstActor; a != null; a = a.nextActor) {
                        if (isMinionState(a.type)
                                && rectsOverlap(getBoundsAt(homeX + 128 >> 8, homeY2 + 128 >> 8, 1), a.getTilesLayer1())) {
                            freeSpace = false;
                            break;
                        }
                    }
                }

                if (freeSpace) {
                    if (isBlocked(homeX, posY, false)) {
                        posY = homeY2;
                        if (!isOpen(posX, posY)) {
                            posX = homeX;
                        }
                    }
                    if (isBlocked(posX, homeY2, false)) {
                        posX = homeX;
                        if (!isOpen(posX, posY)) {
                            posY = homeY2;
                        }
                    }
                    if (!isOpen(posX, posY)) {
                        posX = homeX;
                        posY = homeY2;
                    }
                }
            }
            // A type-45 actor that collided while in state 1 drops back to state 0.
            if (type == 45 && state == 1) {
                setState(0);
            }
        }
    }

    /**
     * Approximate distance without a square root: the larger axis plus the smaller squared times
     * 110/256 over the larger. Example: dx 300, dy 400 gives 300*300*110/400 = 24750, then >>8 =
     * 96, plus 400 = 496 against a true 500. Two equal points give 0.
     */
    private static int getDistance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        if (dy >= dx)
            return (dy != 0 ? dx * dx * 110 / dy >> 8 : 0) + dy;
        else
            return (dx != 0 ? dy * dy * 110 / dx >> 8 : 0) + dx;
    }

    /**
     * Stores the target in stats[7] and stats[8], faces it, and sets a velocity whose magnitude
     * depends on the state: 76800 for 113, 25600 for 107, 38400 for 109, and 10240 otherwise.
     */
    private void steerToward(int targetX, int targetY, int speedState) {
        stats[7] = targetX;
        stats[8] = targetY;
        facing = targetX < posX ? 0 : 1;

        // State 118 restarts its action even when already in it; other states restart only on
        // change.
        if (speedState == 118 || speedState != state)
            setAction(speedState);

        int speed = 10240;
        if (speedState == 113) {
            speed = 76800;
        } else if (speedState == 107) {
            speed = 25600;
        } else if (speedState == 109) {
            speed = 38400;
        }

        int dx = targetX - posX;
        int dy = targetY - posY;
        int vecAngle = 0;
        // If the angle lookup throws, heading 0 is used and the actor moves along +x.
        try {
            vecAngle = Camera.angleTo(dx, dy);
        } catch (Exception e) {}

        velX = Camera.scale(speed, Camera.cosOf(vecAngle));
        velY = Camera.scale(speed, Camera.sinOf(vecAngle));

        // a zero horizontal speed gives a zero horizontal estimate
        int candY;
        if (velX == 0 && velY == 0) {
            actionTimer2 = 0;
            candY = 0;
        } else {
            // Time per axis is |distance << 10 / velocity|. Example: dx 25600 at velX 10240 gives
            // 2560.
            actionTimer2 = velX != 0 ? GameWorld.absOf((dx << 10) / velX) : 0;
            candY = velY != 0 ? GameWorld.absOf((dy << 10) / velY) : 0;
        }
        actionTimer2 = Camera.blend(actionTimer2, candY);
        // State 113 lengthens the estimate by half, and state 118 also arms attackTimer2 at 1000.
        if (speedState == 113) actionTimer2 += actionTimer2 >> 1;
        if (speedState == 118) attackTimer2 = 1000;
    }

    /**
     * Resolves one attack swing: every targetable actor whose box overlaps this actor's layer-2
     * box, or the auxiliary-sprite box during a special move, gets a reaction or damage. Returns
     * true if anything was hit, and updates the combo count and the alert timer.
     */
    private boolean attackNearby(boolean tightRadius) {
        int[] tb = getTilesLayer2();
        boolean posYVal = false;

        // The special box is used only while cutsceneState is 101 and the auxiliary sprite shows
        // animation 118.
        posYVal = (cutsceneState == 101 && auxSprite != null && auxSprite.getCurrentIndex() == 118);
        int[] box = null;

        if (posYVal) {
            int cx = posX + 128 >> 8;
            int cy = posY + 128 >> 8;
            if (auxSprite != null) {
                // Frame bounds are written into the shared counters array relative to the sprite
                // origin, mirrored by facing, then moved by the pixel position.
                auxSprite.getLayer().computeBounds(auxSprite.getCurrentIndex(), auxSprite.getFrameIndex(), 2, counters, facing == 1 ? 0 : 1, true);
                counters[0] += cx;
                counters[1] += cy;
                counters[2] += cx;
                counters[3] += cy;
            } else {
                counters[0] = 0;
                counters[1] = -1;
                counters[2] = 0;
                counters[3] = -1;
            }
            // box aliases counters, so it is only valid until something else fills counters.
            box = counters;
            posYVal = isOnScreen(box);
        }

        boolean dirty = false;
        int hitTotal = 0;
        if (isOnScreen(tb) || posYVal) {
            // Picks the damage type from the attacker's state. Example: state 18 gives 76, state
            // 23 gives 77, and state 12 gives 76 only while waves remain. Unlisted states give 10,
            // which becomes 11 while waves remain, and 12 is resolved per target further down.
            int dmgType = 12;

            if (posYVal) {
                dmgType = (isDisabled || alternateMode || isFrozen) ? 10 : 12;
            } else if (state == 40) {
                dmgType = 12;
            } else if (state == 30) {
                dmgType = 12;
            } else if (state != 28) {
                if (state == 18) dmgType = 76;
                else if (state == 23) dmgType = 77;
                else if (state == 20) dmgType = 74;
                else if (state == 22) dmgType = 75;
                else if (state == 19) dmgType = 12;
                else if (state == 12 && Camera.getWaveCount() > 0) dmgType = 76;
                else if (state == 14) dmgType = 12;
                else dmgType = 10;
            } else {
                dmgType = 10;
            }
            if (dmgType == 10 && Camera.getWaveCount() > 0)
                dmgType = 11;

            // Scans for a targetable type-45 actor with stats[45] 20 under the swing; if one is
            // found, ordinary hits in this swing deal no damage and only special-box hits still
            // damage.
            boolean drainingHit = false;
            if (state != 40 && !drainingHealth) {
                Actor scan = firstActor;
                int[] tb11 = getTilesLayer2();
                while (scan != null) {
                    if (isTargetable(scan)) {
                        int[] tb12 = scan.getTilesLayer0();
                        if (rectsOverlap(tb11, tb12) && scan.type == 45 && scan.stats[45] == 20) {
                            drainingHit = true;
                            break;
                        }
                    }
                    scan = scan.nextActor;
                }
            }

            Actor nearby = firstActor;
            while (nearby != null) {
                if (!isTargetable(nearby)) {
                    nearby = nearby.nextActor;
                    continue;
                }
                if (!isDisabled || !alternateMode || !isFrozen) {
                    if (tightRadius) {
                        // Vertical reach is 8960 units (35 pixels) for a tight radius and 12800
                        // (50 pixels) otherwise.
                        if (GameWorld.absOf(posY - nearby.posY) > 8960) {
                            nearby = nearby.nextActor;
                            continue;
                        }
                    } else if (GameWorld.absOf(posY - nearby.posY) > 12800) {
                        nearby = nearby.nextActor;
                        continue;
                    }
                }

                boolean specialHit = false;
                if (posYVal && box != null) {
                    int[] tb13 = nearby.getTilesLayer0();
                    if (rectsOverlap(box, tb13))
                        specialHit = true;
                }

                int[] tb14 = nearby.getTilesLayer0();
                if (rectsOverlap(tb, tb14) || specialHit) {
                    if ((!isDisabled || !alternateMode || isFrozen) && (state == 20 || state == 18))
                        actionReady = true;

                    if (nearby.type == 23) {
                        // Type-23 targets lose 25 health per hit only in state 0, and their stage
                        // in stats[13] advances at most one step per hit. Example: maxHealth 200
                        // falling to 60 gives 30%, which moves stage 0 to 1, not to 2. Stage 2
                        // needs stage 1 already reached and 33% or less.
                        if (nearby.state == 0) {
                            nearby.health -= 25;
                            int pct = nearby.health * 100 / nearby.maxHealth;
                            if (pct <= 0) {
                                nearby.setTargetState(2);
                                nearby.applyTileCollision(nearby.state);
                            } else {
                                if (nearby.stats[11] >= 0 && nearby.stats[13] == 1 && pct <= 33) {
                                    nearby.stats[13] = 2;
                                    nearby.applyTileCollision(nearby.state);
                                } else if (nearby.stats[10] >= 0 && nearby.stats[13] == 0 && pct <= 66) {
                                    nearby.stats[13] = 1;
                                    nearby.applyTileCollision(nearby.state);
                                }
                                nearby.setTargetState(1);
                                nearby.applyTileCollision(nearby.state);
                            }
                        }
                        // Type 23 never reaches the damage code below, but a hit on it still
                        // cancels any pending alert.
                        nearby.hasSpecial = false;
                        alertTimer = -1;
                    } else {
                        if (nearby.type == 45) {
                            boolean blockStance = false;
                            // A grab needs stats[45] of 17 or 22 and health between 1 and 29. Kind
                            // 17 also needs the player in state 11 or 12, none of the disabled or
                            // frozen modes, the battle-zone actor having at most one attacker, and
                            // a roll below 80.
                            switch (nearby.stats[45]) {
                            case 17:
                                if (!nearby.isDisabled && !alternateMode && !isFrozen) {
                                    if (GameWorld.player.state == 11 || GameWorld.player.state == 12) {
                                        if (nearby.health < 30 && nearby.health > 0) {
                                            Actor fz = findByKey(GameWorld.battleZoneId);
                                            if (fz != null && fz.attackerCount <= 1 && Camera.randomRange(0, 100) < 80)
                                                blockStance = true;
                                        }
                                    }
                                }
                                break;
                            case 22:
                                if (nearby.health < 30 && nearby.health > 0) blockStance = true;
                                break;
                            }
                            // a close, weakened enemy is grabbed and the scan stops here
                            if (blockStance && Camera.squared(nearby.posX - posX) <= 25600) {
                                if (state != 35 && nearby.state != 38 && nearby.state != 39 && nearby.state != 40) {
                                    int myX = posX;
                                    int myY = posY;
                                    int tgX = nearby.posX;
                                    int tgY = nearby.posY;
                                    int[] mtb2 = getTilesLayer1();
                                    int[] ntb2 = nearby.getTilesLayer1();
                                    // The gap is half the sum of both box widths plus 2 pixels,
                                    // converted to fixed point. The attacker is first placed that
                                    // far on its own side of the target; if that spot is not free,
                                    // the target is pulled in front of the attacker instead.
                                    int gap = (mtb2[2] - mtb2[0] + ntb2[2] - ntb2[0] >> 1) + 2;
                                    int sx = gap << 8;
                                    int px = tgX + (facing == 1 ? -sx : sx);
                                    boolean steadyPos = isOpen(px, tgY) && !isBlocked(px, tgY, false);
                                    if (!steadyPos) {
                                        int ox = myX + (facing == 0 ? -sx : sx);
                                        if (nearby.isOpen(ox, myY) && !nearby.isBlocked(ox, myY, false)) {
                                            nearby.posX = ox;
                                            nearby.posY = myY;
                                        } else {
                                            // This break leaves the whole scan, so when neither
                                            // spot is free the swing ends with no grab and no
                                            // further hits.
                                            break;
                                        }
                                    } else {
                                        posX = px;
                                        posY = tgY;
                                    }
                                    GameWorld.player.sendAction(34);
                                    nearby.setState(38);
                                    lastTarget = nearby;
                                    GameWorld.beginPhase(3, 14);
                                }
                                break;
                            }
                        }

                        // Kinds 22 and 25 are skipped when they stand behind the attacker relative
                        // to its facing.
                        if (nearby.type == 45) {
                            if (nearby.stats[45] == 22 || nearby.stats[45] == 25) {
                                int diff = posX - nearby.posX;
                                if ((facing == 1 && diff > 0) || (facing == 0 && diff < 0)) {
                                    nearby = nearby.nextActor;
                                    continue;
                                }
                            }
                        }

                        if (nearby.type == 45) {
                            boolean doBlock = false;
                            switch (nearby.stats[45]) {
                            case 17:
                                // Kind 17 guards only when it faces the player during player
                                // states 11 or 12, on a roll below 5; kind 22 guards when its
                                // cooldown is spent and it is not in state 31, on a roll below 70.
                                if (!nearby.isDisabled && !alternateMode && !isFrozen && (GameWorld.player.state == 11 || GameWorld.player.state == 12)) {
                                    int sl = nearby.posX - GameWorld.player.posX;
                                    boolean isBehind = (sl > 0) == (nearby.facing == 0);
                                    if (isBehind) {
                                        int roll = Camera.randomRange(0, 100);
                                        new StringBuffer().append("enemty guard:").append(roll);
                                        if (roll < 5) doBlock = true;
                                    }
                                }
                                break;
                            case 22:
                                if (nearby.cooldown <= 0 && 31 != nearby.state && Camera.randomRange(0, 100) < 70) doBlock = true;
                                break;
                            }
                            if (doBlock) {
                                // Half of the guards become a counter (player action 16, enemy
                                // state 41), unless the pause and player-state or draining
                                // conditions rule it out. Otherwise the enemy falls back to state
                                // 30 and remembers the player's position. Either way it takes no
                                // damage.
                                if ((!paused || GameWorld.player.state != 13 && GameWorld.player.state != 14) && (nearby.stats[45] == 22 || !drainingHealth) && Camera.randomRange(0, 100) < 50) {
                                    GameWorld.player.sendAction(16);
                                    nearby.setState(41);
                                } else {
                                    nearby.setState(30);
                                    anchorX = GameWorld.player.posX;
                                    anchorY = GameWorld.player.posY;
                                }
                                nearby = nearby.nextActor;
                                continue;
                            }
                        }

                        if (nearby.type == 49) {
                            if (nearby.isAttackable()) {
                                boolean canCounter = false;
                                if (GameWorld.player.state != 40 && nearby.state != 14 && nearby.state != 15) {
                                    // A type-49 actor counters only from stats[15] 0 and kinds
                                    // other than 3, 4 and 6, and only when the roll exceeds 50, or
                                    // 100 when stats[5] is 1.
                                    if (nearby.stats[15] == 0 && nearby.stats[0] != 3 && nearby.stats[0] != 4 && nearby.stats[0] != 6) {
                                        int alertThreshold = 50;
                                        if (nearby.stats[5] == 1) alertThreshold = 100;
                                        int roll12 = Camera.randomRange(0, 100);
                                        if (roll12 > alertThreshold) canCounter = true;
                                    }
                                }
                                if (canCounter) {
                                    GameWorld.player.sendAction(16);
                                    nearby.setMinotaurState(13);
                                    nearby = nearby.nextActor;
                                    continue;
                                }
                            }
                        }

                        // Type 50 with stats[10] 0 is never damaged and reacts by the player's
                        // state. One roll at or below the dodge chance dodges, one above dodge
                        // plus flee flanks, and anything between flees. Example: player state 13
                        // dodges on 0 to 10, flees on 11 to 70 and flanks above 70.
                        if (nearby.type == 50 && nearby.stats[10] == 0) {
                            int ps = GameWorld.player.state;
                            int killRoll = Camera.randomRange(0, 100);
                            reaction: {
                                int fleeChance;
                                int dodgeChance;
                                switch (ps) {
                                case 11: case 12:
                                    fleeChance = 60;
                                    dodgeChance = 5;
                                    break;
                                case 13:
                                    fleeChance = 60;
                                    dodgeChance = 10;
                                    break;
                                case 14: case 40:
                                    fleeChance = 0;
                                    dodgeChance = 30;
                                    break;
                                default:
                                    break reaction;
                                }
                                if (killRoll <= dodgeChance) {
                                    nearby.setMode(16); nearby.attackTimer2 = 4000;
                                } else if (killRoll > dodgeChance + fleeChance) {
                                    // The flank point is 12288 units (48 pixels) on the side the
                                    // player faces away from; when it is not open, the actor flees
                                    // instead.
                                    nearby.stats[8] = GameWorld.player.posX + (GameWorld.player.facing == 0 ? 12288 : -12288);
                                    nearby.stats[9] = GameWorld.player.posY;
                                    if (nearby.isOpen(nearby.stats[8], nearby.stats[9])) nearby.setMode(18);
                                    else nearby.moveTowardPoint((nearby.posX << 1) - GameWorld.player.posX, nearby.posY, 2);
                                } else {
                                    nearby.moveTowardPoint((nearby.posX << 1) - GameWorld.player.posX, nearby.posY, 2);
                                }
                            }
                            nearby = nearby.nextActor;
                            continue;
                        }

                        if (nearby.type == 51) {
                            // Type 51 with stats[5] 1 is never damaged: it switches to action 122
                            // when the current action is 11 or 13 and it is in one of its flying
                            // states, and the player always gets action 16.
                            if (nearby.stats[5] == 1) {
                                boolean isHoriz = curAction == 11 || curAction == 13;
                                boolean isFly = nearby.state == 106 || nearby.state == 118 || nearby.state == 122;
                                if (isHoriz && isFly) nearby.setAction(122);
                                GameWorld.player.sendAction(16);
                                nearby = nearby.nextActor;
                                continue;
                            }
                        }

                        // each enemy takes at most one hit per swing
                        long bit = 0;
                        // The once-per-swing flag is bit 0 of a different stats slot for each
                        // type: 70, 9, 7 or 6.
                        if (nearby.type == 45) bit = nearby.stats[70] & 1;
                        else if (nearby.type == 49) bit = nearby.stats[9] & 1;
                        else if (nearby.type == 50) bit = nearby.stats[7] & 1;
                        else if (nearby.type == 51) bit = nearby.stats[6] & 1;
                        if (bit != 0) {
                            nearby = nearby.nextActor;
                            continue;
                        }
                        if (nearby.type == 45) nearby.stats[70] |= 1;
                        else if (nearby.type == 49) nearby.stats[9] |= 1;
                        else if (nearby.type == 50) nearby.stats[7] |= 1;
                        else if (nearby.type == 51) nearby.stats[6] |= 1;

                        // Kind 22 ignores the directional damage types 74 to 77, which become 12
                        // and so resolve to its own attack animation.
                        if (nearby.type == 45 && nearby.stats[45] == 22 && (dmgType == 76 || dmgType == 77 || dmgType == 74 || dmgType == 75))
                            dmgType = 12;

                        // Kind 20 resets attackMode. During state 40, or while draining outside
                        // state 30, the carried load is dropped and the enemy takes a normal hit.
                        // Otherwise it is attached, put in state 8 and not damaged.
                        if (nearby.type == 45 && nearby.stats[45] == 20) {
                            attackMode = 0;
                            if (state == 40 || drainingHealth && state != 30) {
                                carriedCount = 0; auxSprite = null;
                                dmgType = 12;
                            } else {
                                attachTo(nearby);
                                if (state != 30) GameWorld.player.sendAction(16);
                                nearby.setState(8);
                                nearby = nearby.nextActor;
                                continue;
                            }
                        } else if (nearby.type == 45 && nearby.state == 6 && nearby.sprite.getCurrentIndex() == nearby.facing + 76) {
                            dmgType = 12;
                        }

                        if (dmgType == 12)
                            dmgType = nearby.getAttackAnim();

                        attachTo(nearby);
                        if (specialHit)
                            nearby.applyDamage(5, dmgType, 0);
                        else if (!drainingHit)
                            nearby.applyDamage(attackMode, dmgType, 0);

                        dirty = true;
                        hitTotal++;
                    }
                }
                nearby = nearby.nextActor;
            }
        }

        if (dirty) {
            actedThisFrame = true;
            // The combo count grows by one less than the number of hits, so three hits add 2 and
            // one hit adds nothing; the best count is kept in perkLevels[2].
            aliveCount += hitTotal - 1;
            if (aliveCount > GameWorld.perkLevels[2])
                GameWorld.perkLevels[2] = aliveCount;
            alertTimer = -1;
        }

        // The alert sound plays once, when the countdown drops below zero. A countdown that lands
        // exactly on 0 stops there without playing.
        if (alertTimer > 0) {
            alertTimer -= Camera.frameTime;
            if (alertTimer < 0) {
                GameWorld.playSound(1, 27, false, 4);
                alertTimer = -1;
            }
        }

        return dirty;
    }

    private void moveTowardPoint(int targetX, int targetY, int speedMode) {
        int dx = targetX - posX;
        int dy = targetY - posY;
        int speed = 12800;
        switch (speedMode) {
        case 1:
            facing = targetX < posX ? 0 : 1;
            speed = 12800;
            break;
        case 2:
        case 3:
            speed = 25600;
            facing = targetX < posX ? 1 : 0;
            break;
        }
        setMode(speedMode);
        int heading = Camera.angleTo(dx, dy);
        velX = Camera.scale(speed, Camera.cosOf(heading));
        velY = Camera.scale(speed, Camera.sinOf(heading));
    }

    /**
     * Clamps the level to 1..11, then spends the points pool on each reached threshold in turn.
     * Example: level 2, pool 250, thresholds 100 and 120 leaves level 4 with 30 points. Any level
     * gained forces a rebalance, and at level 11 nothing changes.
     */
    private static void updateLevel(boolean rebalance) {
        if (bonusPoints < 1) bonusPoints = 1;
        if (bonusPoints > 11) bonusPoints = 11;

        if (bonusPoints != 11) {
            if (cameraX >= expThresholds[bonusPoints - 1]) {
                while (cameraX >= expThresholds[bonusPoints - 1] && bonusPoints != 11) {
                    cameraX -= expThresholds[bonusPoints - 1];
                    bonusPoints++;
                    // A level gained during game state 11 also puts the cutscene into state 99
                    // with its counter reset.
                    if (GameWorld.gameState == 11) {
                        cutsceneState = 99;
                        cutsceneCounter = -1;
                    }
                    if (!rebalance) rebalance = true;
                }
            } else if (cutsceneState == -1) {
                GameWorld.clampViewSize();
            }

            if (rebalance) {
                if (GameWorld.player != null) {
                    // Health is reset to full for the new level, and unlocks are refreshed even
                    // when no player exists.
                    GameWorld.player.health = levelHealth[bonusPoints - 1];
                    GameWorld.player.maxHealth = GameWorld.player.health;
                }
                GameWorld.updateUnlocks();
            }
        }
    }
}
