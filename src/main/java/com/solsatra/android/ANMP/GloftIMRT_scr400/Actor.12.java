/*
 * Models one world entity that sits in a singly linked list starting at firstActor and chained
 * through nextActor, and keeps its per-unit numbers in the stats array. Hits enter through
 * applyDamage, which picks a branch by type, lowers health, adds to World.totalDamage and moves
 * the actor into a hurt, recoil or death state. Other per-frame routines run a spawner that fills
 * free attackData slots in waves, a timed cycle of attack states paced by MathUtil.frameStep,
 * key-driven movement clamped to a battle area, and a moving edge that is mapped to screen cells
 * relative to World.camera. Static fields share hit timing, focus and sound state across every
 * actor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Positions such as posX, posY, bounds and the coordinates kept in stats use 256 units per cell,
 * as the "+ 128 >> 8" roundings to cells below show.
 */
final class Actor implements ActorListener, Updatable {
    static int globalCounter;
    /**
     * Compared with each actor's lastHitTick so that an actor already in a hurt state takes at
     * most one hit per tick value.
     */
    private static int currentHitTick;
    /**
     * Set to 5000 whenever attachTo accepts a living target.
     */
    private static int nextId;
    /**
     * Focused actor; attachTo sets it and die clears it when it points at the dying actor.
     */
    static Actor activeActor;
    static Actor lastFocusEnemy;
    /**
     * Shifted left by 8 into recoilTimer on every accepted hit, so 3 gives a timer of 768.
     */
    private static int recoilDuration;
    /**
     * Set true by updateScreenCells once the moving edge passes the top of the player's box.
     */
    private static boolean airborne;
    static int ONE_VALUE = 1;
    static int idCounter = 1;
    static Actor firstActor = null;
    static boolean paused2 = false;
    public static boolean isFrozen = false;
    public static boolean alternateMode = false;
    /**
     * Played on every hit while non-negative; only the value 26 resets it to -1, so any other
     * value repeats on each later hit.
     */
    private static int pendingSfx;
    private static int[][] hpBrackets;
    int entityId;
    int[] stats;
    int[] bounds;
    int type;
    int posX;
    int posY;
    int health;
    int maxhealth;
    int state;
    boolean damageBoosted;
    private int extraState;
    private int rewardValue;
    Actor nextActor;
    private int hurtTimer;
    private boolean knockedBack;
    private int attackTimer2;
    boolean bossFlag;
    private int actionTimer2;
    private int lastHitTick;
    private int cellStartX;
    private int cellStartY;
    private int cellSpanX;
    private int cellSpanY;
    private int cellX;
    private int cellY;
    private int finalX;
    int facing = 1;
    /**
     * Set on hits to 0 or 1 in horizontal mode and 2 or 3 in vertical mode, the odd value when
     * this actor is right of the player.
     */
    private int animIndex = -1;
    private Actor attackTarget = null;
    boolean dead = false;
    boolean isRemoved = false;
    private boolean hitLocked = false;
    int guardCount = 0;
    int recoilTimer = 0;
    Actor owner = null;
    int frameIndex = -1;
    /**
     * Decremented on the battle-zone actor when one of its actors dies.
     */
    private int attackerCount = 0;
    private boolean strongHitTaken = false;
    /**
     * Toggled on each hit that uses damage animation 10, so successive hits alternate animations
     * 10 and 11.
     */
    private boolean alternateHitAnim = false;
    private Actor grabbedActor = null;
    private int childCount = 0;
    /**
     * Looked up through findById in die so the matching actor's childCount can be lowered.
     */
    private int targetId = -1847;
    /**
     * Indexed [group][slot], each slot holding {x, y, id}; id is -1 while the slot is free and the
     * spawned entityId once filled.
     */
    private int[][][] attackData = null;
    /**
     * Chooses how updatePhase reloads its timers: true adds the period to the leftover so
     * overshoot carries over, false sets fixed values.
     */
    private boolean loopPhase = true;
    public MediaMixer sprite = null;

    /**
     * Z component of the 2D cross product; for a = {2, 0} and b = {0, 3} it gives 2*3 - 0*0 = 6,
     * and swapping the arguments flips the sign.
     */
    private static int cross(int[] a, int[] b) {
        return a[0] * b[1] - b[0] * a[1];
    }

    /**
     * damage is taken from health, damageAnim picks the hurt animation, and killType changes the
     * presentation: 4 leaves animIndex unchanged and 2 suppresses the kill effect.
     */
    private void applyDamage(int damage, int damageAnim, int killType) {
        new StringBuffer().append("killType:").append(killType);
        new StringBuffer().append("damageAnim:").append(damageAnim);
        new StringBuffer().append("m_data.length:").append(stats.length);
        // Type 45 records whether this hit used one of four heavy animation codes before any gate
        // is checked, so the flag changes even when the hit is later ignored.
        if (type == 45) {
            switch (damageAnim) {
                case 12:
                case 74:
                case 75:
                case 117:
                    strongHitTaken = true;
                    break;
                default:
                    strongHitTaken = false;
                    break;
            }
        }
        // Any hit breaks a hold: the held actor is released with code 2, the link is cleared and
        // the state returns to 0 before damage is handled.
        if (grabbedActor != null) {
            grabbedActor.releaseHold(2);
            grabbedActor = null;
            setState(0);
        }
        if (pendingSfx >= 0) {
            World.playSound(1, pendingSfx, false);
            if (pendingSfx == 26) {
                pendingSfx = -1;
            }
        }
        // Types 47, 49, 50 and 51 run their own hit rules and state machines; every other type
        // takes the default path.
        switch (type) {
            case 47:
                takeSpecialDamage(damage);
                break;
            case 49:
                // In hurt state 16 a second hit is accepted only on a new tick value, so repeated
                // collisions within one tick deal damage once.
                if (isAttackable() && (state != 16 || lastHitTick != currentHitTick)) {
                    lastHitTick = currentHitTick;
                    health -= damage;
                    World.totalDamage += damage;
                    // With posX 5000 and the player at 3000 the difference is positive, giving 1,
                    // or 3 in vertical mode.
                    if (useVerticalDirection()) {
                        animIndex = posX - World.player.posX > 0 ? 3 : 2;
                    } else {
                        animIndex = posX - World.player.posX > 0 ? 1 : 0;
                    }
                    if (health <= 0) {
                        World.levelStats[1]++;
                        // A killed minion faces away from where the player is facing.
                        facing = World.player.facing == 1 ? 0 : 1;
                        setMinionState(2);
                        awardKill(this, rewardValue);
                        World.triggerEvent(4);
                        World.playSound(1, 8, false);
                        break;
                    }
                    // A survivor turns toward the player: 0 when the player is to its left.
                    facing = World.player.posX < posX ? 0 : 1;
                    // While the player is in state 40, 19 or 14 the stronger hurt state 17 is used
                    // instead of 16.
                    if (World.player.state != 40 && World.player.state != 19 && World.player.state != 14) {
                        setMinionState(16);
                        break;
                    }
                    setMinionState(17);
                }
                break;
            case 50:
                // Creature type 50 treats 12, 13 and 14 as hurt states with the same once-per-tick
                // rule; a player in state 13 leads to hurt state 13.
                if (isCreatureAttackable() && (state != 12 && state != 13 && state != 14 || lastHitTick != currentHitTick)) {
                    lastHitTick = currentHitTick;
                    health -= damage;
                    World.totalDamage += damage;
                    if (useVerticalDirection()) {
                        animIndex = posX - World.player.posX > 0 ? 3 : 2;
                    } else {
                        animIndex = posX - World.player.posX > 0 ? 1 : 0;
                    }
                    if (health <= 0) {
                        World.levelStats[1]++;
                        facing = World.player.facing == 1 ? 0 : 1;
                        setCreatureState(4);
                        awardKill(this, rewardValue);
                        World.triggerEvent(4);
                        World.playSound(1, 8, false);
                        break;
                    }
                    facing = World.player.posX < posX ? 0 : 1;
                    if (World.player.state != 40 && World.player.state != 19 && World.player.state != 14) {
                        if (World.player.state == 13) {
                            setCreatureState(13);
                            break;
                        }
                        setCreatureState(12);
                        break;
                    }
                    setCreatureState(14);
                }
                break;
            case 51:
                // Type 51 can be damaged only while paused2 is set or it is in state 114 or 105,
                // and in 105 only once per tick value.
                if ((paused2 || state == 114 || state == 105) && (state != 105 || lastHitTick != currentHitTick)) {
                    lastHitTick = currentHitTick;
                    health -= damage;
                    World.totalDamage += damage;
                    if (useVerticalDirection()) {
                        animIndex = posX - World.player.posX > 0 ? 3 : 2;
                    } else {
                        animIndex = posX - World.player.posX > 0 ? 1 : 0;
                    }
                    if (health <= 0) {
                        World.levelStats[1]++;
                        facing = World.player.facing == 1 ? 0 : 1;
                        setBeastState(103);
                        awardKill(this, rewardValue);
                        World.triggerEvent(4);
                        World.playSound(1, 8, false);
                        break;
                    }
                    facing = World.player.posX < posX ? 0 : 1;
                    if (World.player.state != 40 && World.player.state != 19 && World.player.state != 14) {
                        setBeastState(105);
                        break;
                    }
                    setBeastState(115);
                }
                break;
            default:
                // The default path needs the box from getTilesLayer0 to have positive width and
                // height, the actor alive, no hit for stats[45] 25 in state 49, and one hit per
                // tick in states 6 and 49.
                if (isOnScreen(getTilesLayer0()) && !dead && (stats[45] != 25 || state != 49)
                        && (state != 6 && state != 49 || lastHitTick != currentHitTick)) {
                    // The tick is stamped before canBeHit, so a rejected hit still blocks further
                    // hits during the same tick.
                    lastHitTick = currentHitTick;
                    if (canBeHit()) {
                        onHit();
                        // stats[40] counts hits that passed canBeHit.
                        stats[40]++;
                        if (damageBoosted) {
                            // Boosted damage is multiplied by 8, so 5 becomes 40.
                            damage <<= 3;
                        }
                        if (attackTarget != null) {
                            attackTarget = null;
                        }
                        health -= damage;
                        World.totalDamage = damage + World.totalDamage;
                        updateFocus();
                        if (killType != 4) {
                            if (useVerticalDirection()) {
                                animIndex = posX - World.player.posX > 0 ? 3 : 2;
                            } else {
                                animIndex = posX - World.player.posX > 0 ? 1 : 0;
                            }
                        }
                        if (health <= 0) {
                            // some hits leave this type alive with a sliver of health
                            int keepAlive;
                            switch (type) {
                                case 45:
                                    if (damageAnim != 76 && damageAnim != 74) {
                                        keepAlive = 0;
                                        break;
                                    }
                                    keepAlive = 1;
                                    break;
                                default:
                                    keepAlive = 0;
                                    break;
                            }
                            if (keepAlive != 0) {
                                // For example health 3 hit for 10 with animation 74 falls to -7
                                // and is reset to 2, so this hit cannot finish a type 45 actor.
                                health = 2;
                            }
                        }
                        if (health <= 0) {
                            // The kill effect comes from World.specialMode unless effects are
                            // disabled or killType is 2.
                            if (World.killEffectsEnabled && killType != 2) {
                                if (World.specialMode) {
                                    World.startEffect(World.specialKillEffect, true);
                                } else {
                                    World.startEffect(World.normalKillEffect, true);
                                }
                            }
                            World.levelStats[1]++;
                            if (guardCount > 0) {
                                setState(20);
                            }
                            // With stats[39] zero the death knocks the actor back: stats[36] is
                            // cleared, the recoil timer starts and state 24 or 22 follows;
                            // otherwise it only turns to the player and enters 23.
                            if (stats[39] == 0) {
                                if (stats[36] != -1) {
                                    stats[36] = -1;
                                }
                                knockedBack = true;
                                facing = World.player.posX < posX ? 0 : 1;
                                recoilTimer = recoilDuration << 8;
                                // State 24 needs alternateMode, no guard, a state other than 40 or
                                // 35, and either a light animation or stats[45] 22 or 25.
                                if (guardCount <= 0 && (damageAnim != 12 && damageAnim != 117 && damageAnim != 109 || stats[45] == 22 || stats[45] == 25)
                                        && state != 40 && state != 35 && alternateMode) {
                                    setState(24);
                                } else {
                                    setState(22);
                                }
                            } else {
                                facing = World.player.posX < posX ? 0 : 1;
                                setState(23);
                            }
                            new StringBuffer().append("Killed :").append(World.levelStats[1]);
                            updateFocus();
                        } else {
                            // A surviving actor enters 20 when guarding, is knocked back for light
                            // animations or for stats[45] 22 and 25, and otherwise enters 8 or 7
                            // for the heavy animations 12, 117 and 109.
                            if (guardCount > 0) {
                                setState(20);
                            } else if (damageAnim != 12 && damageAnim != 117 && damageAnim != 109 || stats[45] == 22 || stats[45] == 25) {
                                knockedBack = true;
                                if (state != 40 && state != 35) {
                                    // In alternateMode half of the light hits lead to state 24
                                    // rather than the normal hurt state 6.
                                    if (alternateMode && MathUtil.randomInt(0, 100) < 50) {
                                        setState(24);
                                    } else {
                                        setState(6);
                                        if (damageAnim == 10) {
                                            // Animation 10 becomes 55 when boosted and stats[45]
                                            // is not 17; otherwise it alternates: with
                                            // alternateHitAnim false it stays 10 and the flag
                                            // flips, so the next hit shows 11.
                                            damageAnim = stats[45] != 17 && damageBoosted ? 55 : alternateHitAnim ? 11 : damageAnim;
                                            alternateHitAnim = !alternateHitAnim;
                                        }
                                        // Shown animation precedence: stats[45] 22 or 25 gives 17,
                                        // then isFrozen gives 101, then alternateMode gives 87,
                                        // else the damage animation.
                                        int hitAnim = alternateMode ? 87 : damageAnim;
                                        int shownAnim = isFrozen ? 101 : hitAnim;
                                        playHitAnim(stats[45] == 22 || stats[45] == 25 ? 17 : shownAnim);
                                    }
                                }
                                hurtTimer = 250;
                            } else if (stats[45] == 20 && killType == 3) {
                                setState(8);
                            } else {
                                setState(7);
                                knockedBack = true;
                                playHitAnim(stats[45] == 20 ? 42 : damageAnim);
                            }
                            updateFocus();
                            recoilTimer = recoilDuration << 8;
                            // A negative guard count is reset to 0 only while a recoil is running;
                            // recoilDuration 0 leaves it as it was.
                            if (guardCount <= 0 && recoilTimer > 0) {
                                guardCount = 0;
                            }
                        }
                        // World is told about every accepted hit, whether or not it killed.
                        World.onActorHit(this);
                    }
                }
                break;
        }
    }

    /**
     * Only a target with health above zero becomes the active and focus actor.
     */
    private static void attachTo(Actor target) {
        if (target.health > 0) {
            Actor.activeActor = target;
            lastFocusEnemy = target;
            nextId = 5000;
        }
    }

    /**
     * The rect is read as {left, top, right, bottom}; {10, 10, 10, 20} has zero width and gives
     * false.
     */
    private static boolean isOnScreen(int[] rect) {
        return rect[2] - rect[0] <= 0 ? false : rect[3] - rect[1] > 0;
    }

    /**
     * Moves the edge finalX each frame, clamps it to stats[3]..stats[5], hits whatever it passes,
     * then maps the area to screen cells: stats[2] and stats[4] horizontally, finalX and stats[5]
     * vertically.
     */
    private void updateScreenCells() {
        if (!isRemoved) {
            // The edge moves by (stats[1] - 60) scaled by frameStep: stats[1] 100 with frameStep
            // 64 lowers finalX by 40 * 2 = 80 units.
            finalX -= (stats[1] - 60) * (MathUtil.frameStep >> 5);
        }
        if (finalX < stats[3]) {
            finalX = stats[3];
        }
        if (finalX > stats[5]) {
            finalX = stats[5];
        }
        if (!isRemoved) {
            int[] playerBox = World.player.getTilesLayer0();
            // The player's box is in cells, so its top is shifted by 8 to compare in position
            // units; outside state 2 the player is marked airborne and queueAction receives its
            // health.
            if (finalX < playerBox[1] << 8 && World.player.state != 2) {
                airborne = true;
                queueAction(World.player.health);
            }
            for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
                int[] actorBox = actor.getTilesLayer0();
                // Each living type 45 actor the edge passes gets a hit of its full remaining
                // health with animation 10 and killType 4.
                if (actor.type == 45 && actor.health > 0 && finalX < actorBox[1] << 8) {
                    actor.applyDamage(actor.health, 10, 4);
                }
            }
        }
        // map the area's corners to screen cells relative to the camera
        if (stats[2] >= World.camera.posX && stats[2] <= World.camera.posX + 102400) {
            // 102400 units are 400 cells, so a point inside the view gets a cell from 0 to 400 and
            // one right of it gets 401.
            cellX = cellStartX = stats[2] - World.camera.posX + 128 >> 8;
        } else if (stats[2] < World.camera.posX) {
            cellStartX = -1;
            // Left of the camera the start is -1 and cellX wraps modulo 80 keeping Java's sign: an
            // offset of -25600 gives (-25472 >> 8) = -100, and -100 % 80 = -20.
            cellX = (stats[2] - World.camera.posX + 128 >> 8) % 80;
        } else if (stats[2] > World.camera.posX + 102400) {
            cellStartX = 401;
            cellX = 401;
        }
        if (stats[4] >= World.camera.posX && stats[4] <= World.camera.posX + 102400) {
            cellSpanX = stats[4] - World.camera.posX + 128 >> 8;
        } else if (stats[4] < World.camera.posX) {
            cellSpanX = -1;
        } else if (stats[4] > World.camera.posX + 102400) {
            cellSpanX = 401;
        }
        // Turns the end cell into a span counted from the start cell.
        cellSpanX -= cellStartX;
        // Vertically the view covers 61440 units, 240 cells, with -1 above it and 241 below it.
        if (finalX < World.camera.posY) {
            cellY = -1;
            cellStartY = -1;
        } else if (finalX >= World.camera.posY && finalX <= World.camera.posY + 61440) {
            cellStartY = cellY = finalX - World.camera.posY + 128 >> 8;
        } else if (finalX > World.camera.posY + 61440) {
            cellY = 241;
            cellStartY = 241;
        }
        if (stats[5] < World.camera.posY) {
            cellSpanY = -1;
        } else if (stats[5] >= World.camera.posY && stats[5] <= World.camera.posY + 61440) {
            cellSpanY = stats[5] - World.camera.posY + 128 >> 8;
        } else if (stats[5] > World.camera.posY + 61440) {
            cellSpanY = 241;
        }
        cellSpanY -= cellStartY;
    }

    /**
     * Marks the actor removed, drops focus from it, sends action 0 to the player and runs
     * checkCollisions; the battle zone's attacker count and the target's child count are lowered
     * only when the zone actor exists.
     */
    private void die() {
        isRemoved = true;
        if (activeActor == this) {
            activeActor = null;
        }
        World.player.sendAction(0);
        checkCollisions();
        Actor zone = findByKey(World.battleZoneId);
        if (zone != null) {
            zone.attackerCount--;
            Actor target = findById(targetId);
            if (target != null) {
                target.childCount--;
            }
        }
    }

    /**
     * Excludes states 2, 3, 7 to 13 and 18 to 27 and any dead actor.
     */
    private boolean isAttackable() {
        return state != 2 && state != 3 && state != 7 && state != 8 && state != 9 && state != 10 && state != 11 && state != 12 && state != 13
                && state != 18 && state != 19 && state != 20 && state != 21 && state != 22 && state != 23 && state != 24 && state != 25
                && state != 26 && state != 27 && !dead;
    }

    /**
     * Keeps one escort unit alive in slot 0 of group stats[10], then runs the wave spawner: state
     * 1 opens with a burst, 2 waits for room, 3 adds one enemy, 0 is finished.
     */
    private void updateSpawn() {
        if (attackData != null && stats[10] != -1) {
            if (attackTimer2 <= 0) {
                // An escort is only created while its slot holds -1, so the stored entityId
                // prevents a second one.
                if (attackData[stats[10]][0][2] == -1) {
                    int spawnLeft;
                    if (MathUtil.nextSign() > 0) {
                        spawnLeft = 1;
                    } else {
                        spawnLeft = 0;
                    }
                    // Unit definition handed to loadUnit: code 43 and a fresh number from
                    // World.frameCounter, with the cell position filled in below.
                    int[] spawnDef = new int[18];
                    spawnDef[0] = 43;
                    spawnDef[1] = World.frameCounter++;
                    int spawnX;
                    if (spawnLeft != 0) {
                        // The definition places the unit 4096 units, 16 cells, outside the chosen
                        // side of bounds, while setProgress below receives a point 16 cells inside
                        // the opposite edge.
                        spawnX = bounds[0] - 4096;
                    } else {
                        spawnX = bounds[2] + 4096;
                    }
                    // Adding 128 before the shift rounds to the nearest cell: 1000 becomes 1128 >>
                    // 8 = 4.
                    spawnX += 128;
                    spawnDef[2] = spawnX >> 8;
                    spawnDef[3] = attackData[stats[10]][0][1] + 128 >> 8;
                    spawnDef[4] = 18;
                    spawnDef[5] = 3;
                    spawnDef[7] = 0;
                    spawnDef[8] = 1;
                    spawnDef[9] = 0;
                    spawnDef[10] = 1;
                    spawnDef[11] = -1;
                    spawnDef[12] = 0;
                    spawnDef[13] = 5;
                    spawnDef[14] = 5;
                    spawnDef[15] = 6;
                    Actor spawned = loadUnit(spawnDef);
                    spawned.refreshSprite();
                    spawned.setProgress(spawnLeft != 0 ? bounds[2] - 4096 : bounds[0] + 4096, posY);
                    attackData[stats[10]][0][2] = spawned.entityId;
                    spawned.owner = this;
                }
            } else {
                // The escort check runs only once this countdown reaches zero.
                attackTimer2 -= MathUtil.frameStep;
            }
        }
        switch (state) {
            case 1:
                // The opening burst fills up to stats[1] random free slots, each one using up one
                // of the stats[8] enemies left.
                if (stats[1] > 0) {
                    int[][] slots = collectFreeSlots();
                    for (int i = 0; slots != null && i < slots.length && i < stats[1] && stats[8] > 0; i++) {
                        addOnager(slots[i], true);
                        stats[8]--;
                    }
                }
                // With no enemies left bossFlag is raised and the spawner rests in state 0.
                setStateCode(2);
                if (stats[8] <= 0) {
                    bossFlag = true;
                    setStateCode(0);
                }
                break;
            case 2:
                // A limit of -1 means no on-screen cap; otherwise slots filled outside the escort
                // group are counted.
                if (stats[1] != -1) {
                    int occupied = 0;
                    for (int i = 0; i < attackData.length; i++) {
                        for (int j = 0; i != stats[10] && j < attackData[i].length; j++) {
                            if (attackData[i][j][2] != -1) {
                                occupied++;
                            }
                        }
                    }
                    if (occupied >= stats[1]) {
                        break;
                    }
                    // The whole wave stats[9] must fit: limit 6, 3 filled and a wave of 4 gives 7
                    // > 6, so it waits.
                    if (stats[9] + occupied > stats[1]) {
                        if (stats[9] > stats[1]) {
                            new StringBuffer().append("Wave size : ").append(stats[4]);
                            new StringBuffer().append(stats[9])
                                    .append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(stats[1]);
                        }
                        break;
                    }
                }
                setStateCode(3);
                break;
            case 3:
                {
                    // slots is shuffled, so slots[0] is a random free slot; one enemy per call.
                    int[][] slots = collectFreeSlots();
                    if (slots != null) {
                        addOnager(slots[0], false);
                        stats[9]--;
                        new StringBuffer().append("Wave enemy: ").append(stats[9]);
                        if (stats[9] == 0) {
                            // When a wave runs out the next size comes from MathUtil.randomCount
                            // over a random 1..stats[4] and the stats[8] enemies still left.
                            stats[9] = MathUtil.randomCount(MathUtil.randomInt(1, stats[4] + 1), stats[8]);
                            new StringBuffer().append("Readying next wave of ").append(stats[9]);
                        }
                        stats[8]--;
                        new StringBuffer().append("Only : ").append(stats[8]).append(" enemies left");
                    }
                    // Back to state 2 so the cap is checked again before the next enemy.
                    setStateCode(2);
                    if (stats[8] <= 0) {
                        bossFlag = true;
                        setStateCode(0);
                    }
                    break;
                }
            default:
                break;
        }
    }

    // free spawn slots as {x, y, group, slot}, in random order
    private int[][] collectFreeSlots() {
        // The condition i != stats[10] skips the escort group, so its slot is never handed out to
        // waves.
        int[][] slots;
        if (attackData == null) {
            slots = null;
        } else {
            Vector vector = new Vector();
            for (int i = 0; i < attackData.length; i++) {
                for (int j = 0; i != stats[10] && j < attackData[i].length; j++) {
                    if (attackData[i][j][2] == -1) {
                        vector.addElement(new int[]{attackData[i][j][0], attackData[i][j][1], i, j});
                    }
                }
            }
            int size = vector.size();
            if (size == 0) {
                slots = null;
            } else {
                int[] dimensions = {size, 4};
                // Picks a random remaining index and removes it each round, so every free slot
                // appears exactly once in random order.
                slots = (int[][]) Array.newInstance(int.class, dimensions);
                int i = 0;
                while (size > 0) {
                    int index = MathUtil.randomInt(0, size);
                    slots[i] = (int[]) vector.elementAt(index);
                    vector.removeElementAt(index);
                    size--;
                    i++;
                }
                vector.removeAllElements();
            }
        }
        return slots;
    }

    /**
     * Drives a key-controlled unit: in state 1 it also points owner.facing at it, state 2 returns
     * to walking when the animation finishes, state 3 sets type to -1.
     */
    private void updateBehavior() {
        boolean done = sprite.isDone();
        switch (state) {
            case 1:
                moveByInput();
                if (owner.state == 1) {
                    int previousFacing = owner.facing;
                    // 12800 units are 50 cells; inside that distance the owner faces 0, beyond it
                    // -1 or 1, and setFlag(1) runs only when the value changes.
                    if (posX - owner.posX <= -12800) {
                        owner.facing = -1;
                    } else if (posX - owner.posX >= 12800) {
                        owner.facing = 1;
                    } else {
                        owner.facing = 0;
                    }
                    if (owner.facing != previousFacing) {
                        owner.setFlag(1);
                    }
                }
                break;
            case 2:
                moveByInput();
                if (done) {
                    setWalkState(1);
                }
                break;
            case 3:
                type = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Straight keys are read first and diagonal keys override them; a diagonal moves a full step
     * on both axes.
     */
    private void moveByInput() {
        int dirY;
        int dirX;
        if (World.isKeyAvailable(1028)) {
            dirY = -1;
            dirX = 0;
        } else if (World.isKeyAvailable(2304)) {
            dirY = 1;
            dirX = 0;
        } else if (World.isKeyAvailable(4112)) {
            dirY = 0;
            dirX = -1;
        } else if (World.isKeyAvailable(8256)) {
            dirY = 0;
            dirX = 1;
        } else {
            dirY = 0;
            dirX = 0;
        }
        if (World.isKeyAvailable(2)) {
            dirY = -1;
            dirX = -1;
        } else if (World.isKeyAvailable(8)) {
            dirY = -1;
            dirX = 1;
        } else if (World.isKeyAvailable(128)) {
            dirY = 1;
            dirX = -1;
        } else if (World.isKeyAvailable(512)) {
            dirY = 1;
            dirX = 1;
        }
        // A step is frameStep * 25 units per axis: frameStep 40 moves 1000 units, about 4 cells.
        int stepX = dirX * (MathUtil.frameStep * 25600 >> 10);
        int stepY = dirY * (MathUtil.frameStep * 25600 >> 10);
        posX = stepX + posX;
        posY = stepY + posY;
        // Inside a battle zone the unit stays one cell inside World.bonusCount..World.tileCountY
        // and within 5120 units, 20 cells, of the attack target's bounds.
        if (World.battleZoneId != -1) {
            if (posY <= World.bonusCount) {
                posY = World.bonusCount + 256;
            } else if (posY >= World.tileCountY) {
                posY = World.tileCountY - 256;
            }
            if (attackTarget != null) {
                if (posX >= attackTarget.bounds[2] + 5120) {
                    posX = attackTarget.bounds[2] + 5120;
                } else if (posX <= attackTarget.bounds[0] - 5120) {
                    posX = attackTarget.bounds[0] - 5120;
                }
                if (posY <= attackTarget.bounds[1] - 5120) {
                    posY = attackTarget.bounds[1] - 5120;
                } else if (posY >= attackTarget.bounds[3] + 5120) {
                    posY = attackTarget.bounds[3] + 5120;
                }
            }
        }
    }

    /**
     * Cycles 4 (wait stats[0]) to 1 (attack for up to stats[1]) to 3 and 2 to 5 (wait stats[2])
     * and back to 4, attacking within stats[3] in states 1, 2 and 3; state 0 starts the cycle.
     */
    private void updatePhase() {
        boolean done = sprite.isDone();
        switch (state) {
            case 0:
                setAttackState(4);
                attackTimer2 = stats[0];
                actionTimer2 = 0;
                break;
            case 1:
                attackNearbyTargets(stats[3]);
                // Without looping the timer starts at 0 and runs negative while the animation
                // plays; reaching stats[1] elapsed goes straight to 5.
                if (!loopPhase) {
                    attackTimer2 -= MathUtil.frameStep;
                    if (attackTimer2 + stats[1] <= 0) {
                        setAttackState(5);
                        attackTimer2 = stats[2];
                        break;
                    }
                    if (done) {
                        // With stats[1] 1000 and the animation done after 300, actionTimer2 is 300
                        // and the timer 1000 - 600 = 400, so state 3 waits 400 and state 2 another
                        // 300, using all 1000.
                        actionTimer2 = -attackTimer2;
                        attackTimer2 = stats[1] + (attackTimer2 << 1);
                        if (attackTimer2 > 0) {
                            setAttackState(3);
                            break;
                        }
                        setAttackState(2);
                    }
                    break;
                }
                // In loop mode actionTimer2 counts time spent in state 1; if more remains than
                // that, state 3 waits out the difference and state 2 then adds actionTimer2.
                attackTimer2 -= MathUtil.frameStep;
                actionTimer2 += MathUtil.frameStep;
                if (attackTimer2 <= 0) {
                    setAttackState(5);
                    attackTimer2 += stats[2];
                    break;
                }
                if (done) {
                    if (attackTimer2 - actionTimer2 > 0) {
                        attackTimer2 -= actionTimer2;
                        setAttackState(3);
                        break;
                    }
                    setAttackState(2);
                }
                break;
            case 2:
                attackNearbyTargets(stats[3]);
                if (!loopPhase) {
                    // State 2 needs its time used up and the animation finished before entering 5.
                    if (attackTimer2 > 0) {
                        attackTimer2 -= MathUtil.frameStep;
                        break;
                    }
                    if (done) {
                        setAttackState(5);
                        attackTimer2 = stats[2];
                    }
                    break;
                }
                attackTimer2 -= MathUtil.frameStep;
                if (attackTimer2 <= 0) {
                    setAttackState(5);
                    attackTimer2 += stats[2];
                }
                break;
            case 3:
                attackNearbyTargets(stats[3]);
                if (!loopPhase) {
                    if (attackTimer2 <= 0) {
                        setAttackState(2);
                        attackTimer2 = actionTimer2;
                        break;
                    }
                    attackTimer2 -= MathUtil.frameStep;
                    break;
                }
                attackTimer2 -= MathUtil.frameStep;
                if (attackTimer2 <= 0) {
                    setAttackState(2);
                    attackTimer2 += actionTimer2;
                }
                break;
            case 4:
                if (!loopPhase) {
                    if (attackTimer2 <= 0) {
                        setAttackState(1);
                        attackTimer2 = 0;
                        break;
                    }
                    attackTimer2 -= MathUtil.frameStep;
                    break;
                }
                attackTimer2 -= MathUtil.frameStep;
                if (attackTimer2 <= 0) {
                    setAttackState(1);
                    attackTimer2 += stats[1];
                }
                break;
            case 5:
                if (!loopPhase) {
                    if (attackTimer2 > 0) {
                        attackTimer2 -= MathUtil.frameStep;
                        break;
                    }
                    setAttackState(4);
                    attackTimer2 = stats[0];
                    break;
                }
                // Adding the period to the leftover keeps the cycle from drifting; actionTimer2
                // restarts for the next state 1.
                attackTimer2 -= MathUtil.frameStep;
                if (attackTimer2 <= 0) {
                    setAttackState(4);
                    attackTimer2 += stats[0];
                    actionTimer2 = 0;
                }
                break;
            default:
                break;
        }
    }
}
