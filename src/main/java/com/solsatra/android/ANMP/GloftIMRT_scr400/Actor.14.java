/*
 * Runs the per-frame behaviour of battle actors through two state machines. updateAi2 drives a
 * scripted boss: health thresholds pick a phase level, states 0x66 to 0x7a move, jump, attack and
 * spawn minions or units, and a table of four-int steps in currentTiles chains the actions.
 * updateBehavior2 drives a smaller enemy whose modes 0 to 0x13 chase, combo, throw projectiles,
 * flank and retreat. Both read sprite.isDone() once per frame to gate transitions, count timers
 * down by MathUtil.frameDelta, and on death decrement the battle zone's attackerCount and the
 * target's childCount. Static fields such as activeActor, pendingState, loopIndex and
 * spawnPositions are shared by every instance.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Updatable {

    public static int cameraX;
    private static int[] collisionMap;
    /**
     * Set to null when this actor dies or escapes in either state machine; updateBehavior2 claims
     * it for itself whenever it is null.
     */
    static Actor activeActor;
    /**
     * Read each frame by updateAi2: any value of at least 0x64 is applied once through setAction
     * and then reset to -1.
     */
    private static int pendingState;
    /**
     * Index of the current step in currentTiles; the step's ints start at loopIndex << 2, and the
     * index wraps to 0 past the end.
     */
    private static int loopIndex;
    // scripted steps, four ints each: action, phase time, repeat count, follow-up action
    private static int[] currentTiles;
    /**
     * Compared with the health level (0 or 10 to 13) computed each frame in updateAi2; the phase
     * checks in the boss states branch on it.
     */
    private static int blockCount;
    static int aliveCount;
    static int KIND_DEFAULT = 0;
    static int ONE_VALUE = 1;
    static Actor firstActor = null;
    /**
     * Speed used by setTarget for states 0x14 and 0x15; fastSpeed replaces it when stats[0] is 5.
     */
    private static int baseSpeed2;
    private static int fastSpeed;
    /**
     * Holds x,y pairs for the ten units spawned in state 0x77, so it must have at least 20 entries
     * before that state runs.
     */
    private static int[] spawnPositions;
    /**
     * Read in triples per orbit index: entry (orbit + 2) * 3 is the minion animation and the next
     * one is its direction angle, so orbit 0 reads indices 6 and 7.
     */
    private static int[] actionTable;
    /**
     * Slot meanings depend on the behaviour: updateAi2 uses [2] as an escape percentage, [9],
     * [10], [0xc] and [0xd] as target coordinates and [0xb] as a shadow id, while updateBehavior2
     * uses [6] as a retreat counter, [8] and [9] as a flank point, [10] as a guard choice and [11]
     * as a distance-band memory.
     */
    int[] stats;
    int type;
    int posX;
    int posY;
    int health;
    int maxHealth;
    int state;
    boolean isDisabled;
    /**
     * Read on the player: contact and attack hits apply only while the player's delayTimer is at
     * or below zero.
     */
    private int delayTimer;
    private int depth;
    private int attackTimer2;
    private int velX;
    private int velY;
    private int driftX;
    /**
     * Counts down by frameDelta and may go negative, so every check uses <= 0; setTarget loads it
     * with the estimated travel time.
     */
    private int actionTimer2;
    /**
     * When it reaches zero while finished2 is set, the script advances to its next step.
     */
    private int phaseTimer;
    private int cooldown2;
    private int dodgeTimer;
    /**
     * Remaining repeats of the current scripted step; a landed jump hit sets it to 0 so the step
     * ends at once.
     */
    private int phaseTimer2;
    private boolean finished2;
    /**
     * Set only when the script repeats step 0x6f while the actor is already in it.
     */
    private boolean pendingStepBack;
    private int orbitIndex;
    int facing = 1;
    boolean isRemoved = false;
    boolean aggressive = false;
    private boolean blocked = false;
    int heightOffset = 0;
    Actor owner = null;
    boolean armed = false;
    int frameIndex = -1;
    private int animId = 0;
    private int attackerCount = 0;
    /**
     * Decremented on the target actor when an attacker dies; the boss retreats once its shadow's
     * count drops to 1 or below.
     */
    private int childCount = 0;
    private int targetId = -1847;
    public MediaMixer sprite = null;

    /**
     * Boss update, called once per frame. An early escape at low health, a queued pendingState and
     * the start of the death sequence each return before any timers tick.
     */
    private void updateAi2() {
        // Escape check without division: with maxHealth 200 and stats[2] 40, it fires once health
        // * 100 <= 8000, that is at health 80 or less.
        if (stats[3] != -1 && stats[3] != 0xFFFF && health * 100 <= stats[2] * maxHealth) {
            GameWorld.runCommand(100, stats[4], stats[3], -1, -1);
            isRemoved = true;
            if (activeActor == this) activeActor = null;
            GameWorld.player.sendAction(0);
            checkCollisions();
            // Battle bookkeeping: the zone actor loses one attacker and this actor's target loses
            // one child, so retreat checks see the reduced count.
            Actor zone = findByKey(GameWorld.battleZoneId);
            if (zone != null) {
                zone.attackerCount--;
                Actor target = findById(targetId);
                if (target != null) target.childCount--;
            }
            return;
        }
        // A state of 0 is left unchanged; any other state starts death state 0x67, which moves on
        // to 0x68 when its animation ends.
        if (health <= 0 && state != 0x67 && state != 0x68) { if (state != 0) setAction(0x67); return; }
        if (pendingState >= 0x64) { setAction(pendingState); pendingState = -1; return; }
        // All five timers tick only past the early returns above, so a frame that applies
        // pendingState does not age them.
        if (actionTimer2 > 0) actionTimer2 -= MathUtil.frameDelta;
        if (attackTimer2 > 0) attackTimer2 -= MathUtil.frameDelta;
        if (cooldown2 > 0) cooldown2 -= MathUtil.frameDelta;
        if (phaseTimer > 0) phaseTimer -= MathUtil.frameDelta;
        if (dodgeTimer > 0) dodgeTimer -= MathUtil.frameDelta;

        // Integer thresholds: with maxHealth 200 the cut-offs are 90, 132 and 190, so health 150
        // gives level 11 and health 100 gives level 12; the divisions truncate, so maxHealth 99
        // gives 44 for the 45% line.
        int hpLevel;
        if (health <= 0) hpLevel = 0;
        else if (health <= maxHealth * 45 / 100) hpLevel = 13;
        else if (health <= maxHealth * 66 / 100) hpLevel = 12;
        else if (health <= maxHealth * 95 / 100) hpLevel = 11;
        else hpLevel = 10;

        // The level is applied only when it changes and never while the death states run.
        if (hpLevel != blockCount && state != 0x67 && state != 0x68) setPatrolPoint(hpLevel);

        boolean flag = false;
        // Read before the switch, so any animation started by setAction inside the switch cannot
        // count as done in the same frame.
        boolean seqDone = sprite.isDone();

        if (state == 0x6d) armed = true;
        else armed = false;

        switch (state) {
            // After the retreat animation, a linked actor of type 0x29 is triggered once
            // (stats[0x15] guards against a repeat), then dodgeTimer 7000 blocks another retreat
            // for that long.
            case 0x66:
                if (seqDone) {
                    Actor shadow = findById(stats[0xb]);
                    if (shadow != null && shadow.type == 0x29 && shadow.stats[0x14] == 1 && shadow.stats[0x15] == 0) {
                        shadow.setStateCode(1);
                        shadow.stats[0x15] = 1;
                    }
                    setAction(0x6a);
                    dodgeTimer = 7000;
                }
                break;
            case 0x67:
                if (seqDone) setAction(0x68);
                break;
            case 0x68:
                setPatrolPoint(0);
                break;
            // Levels 10 and 12 return to 0x6a and levels 11 and 13 go to 0x72; any other level
            // keeps the actor in 0x69.
            case 0x69:
                if (seqDone) {
                    clearTarget();
                    if (blockCount != 10 && blockCount != 12) {
                        if (blockCount == 11 || blockCount == 13)
                            setAction(0x72);
                    } else {
                        setAction(0x6a);
                    }
                }
                break;
            case 0x6a:
            // Idle and walk share this block. At levels 10 and 12, once dodgeTimer has run out, a
            // shadow with at most one child triggers a retreat, and the return skips the script
            // progression for this frame.
            case 0x76: {
                boolean retreat = false;
                if ((blockCount == 10 || blockCount == 12) && dodgeTimer <= 0) {
                    Actor shadow = findById(stats[0xb]);
                    retreat = shadow != null && shadow.childCount <= 1;
                }
                if (retreat) {
                    setAction(0x66);
                    return;
                }
                // A spent phaseTimer marks the step finished; the progression block below then
                // advances the script.
                if (phaseTimer <= 0) {
                    finished2 = true;
                    break;
                }
                // Picks stats[9] or stats[10] as x when randomRange(0, 2) returns 0 or not, with y
                // taken from stats[0xd]; levels 11 and 13 aim at the player. The walk is then
                // given a fixed 3000 time units.
                if (state == 0x6a && cooldown2 <= 0) {
                    int tx = MathUtil.randomRange(0, 2) == 0 ? stats[9] : stats[10];
                    int ty = stats[0xd];
                    if (blockCount == 11 || blockCount == 13) {
                        tx = GameWorld.player.posX;
                        ty = GameWorld.player.posY;
                    }
                    steerToward(tx, ty, 0x76);
                    actionTimer2 = 3000;
                } else if (state == 0x76 && actionTimer2 <= 0) {
                    setAction(0x6a);
                } else if (state == 0x76) {
                    move(true);
                    // Re-aims mid-walk, restoring actionTimer2 afterwards so re-steering cannot
                    // extend the 3000 limit.
                    if (attackTimer2 <= 0) {
                        int savedTimer = actionTimer2;
                        int tx = MathUtil.randomRange(0, 2) == 0 ? stats[9] : stats[10];
                        int ty = stats[0xd];
                        if (blockCount == 11 || blockCount == 13) {
                            tx = GameWorld.player.posX;
                            ty = GameWorld.player.posY;
                        }
                        steerToward(tx, ty, 0x76);
                        actionTimer2 = savedTimer;
                    }
                }
                break;
            }
            case 0x6b:
                move(false);
                if (actionTimer2 <= 0) setAction(0x75);
                break;
            case 0x6c:
                if (seqDone) steerToward(stats[0xc], stats[0xd], 0x6d);
                break;
            // Re-steers every frame, then snaps to the exact target once less than one frame's
            // time remains, so the final step does not overshoot.
            case 0x6d:
                steerToward(stats[0xc], stats[0xd], 0x6d);
                move(false);
                if (actionTimer2 <= MathUtil.frameDelta) {
                    posX = stats[0xc];
                    posY = stats[0xd];
                    setAction(0x6e);
                }
                break;
            case 0x6e:
                if (seqDone) {
                    setAction(0x6a);
                    phaseTimer = 3000;
                }
                break;
            // Each completed spawn animation releases one minion and sets flag, which counts as
            // one repeat of the scripted step.
            case 0x6f: // spawn minions
                if (seqDone) {
                    int orbit = orbitIndex;
                    GameWorld.tryPlaySound(1, 23, false);
                    Actor minion = new Actor();
                    minion.owner = this; minion.frameIndex = minion.owner.frameIndex;
                    minion.type = -10; minion.stats = new int[7];
                    minion.stats[0] = 256;
                    int anim = actionTable[(orbit + 2) * 3];
                    // Positive orbit indices make the minion face 1; zero and negative ones make
                    // it face 0.
                    minion.facing = (orbit > 0 ? 1 : 0);
                    int dir = actionTable[(orbit + 2) * 3 + 1];
                    minion.stats[6] = 0;
                    minion.posX = posX; minion.heightOffset = 0x32;
                    minion.posY = posY - 0x1400; minion.depth = depth + 1;
                    // Velocity is the direction's cos and sin times 256.
                    minion.stats[4] = MathUtil.cos(dir) * 256;
                    minion.stats[5] = MathUtil.sin(dir) * 256;
                    minion.health = 10; minion.animId = anim;
                    minion.refreshSprite(); minion.playAnim2(anim, -1);
                    minion.state = 9; minion.computeScreenPos();
                    insertIntoList(minion, 1);
                    flag = true;
                }
                break;
            case 0x70:
                if (seqDone) steerToward(GameWorld.player.posX, GameWorld.player.posY, 0x71);
                break;
            case 0x71: { // jump
                // Sprite indices mark the jump stages: 26 is the wind-up, 0x1b the flight and 0x1c
                // the landing. A hit in any stage needs one of two hit rects to overlap the
                // player's rect and the player to be near.
                int idx = sprite.getCurrentIndex();
                if (idx == 26) {
                    if (seqDone) { faceTarget(); playAnim2(0x1b, -1); }
                    if (rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()) && isNearPlayer()
                            || rectsOverlap(getTilesLayer1(), GameWorld.player.getTilesLayer0()) && isNearPlayer()) {
                        addEffect(0x28, (facing == 1 ? 1 : -1) * 0x14, true);
                        phaseTimer2 = 0;
                        flag = true;
                    }
                }
                if (idx == 0x1b) {
                    move(true);
                    if (rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()) && isNearPlayer()
                            || rectsOverlap(getTilesLayer1(), GameWorld.player.getTilesLayer0()) && isNearPlayer()) {
                        addEffect(0x28, (facing == 1 ? 1 : -1) * 0x14, true);
                        phaseTimer2 = 0;
                        flag = true;
                    }
                    // Landing starts when the actor is within 0x500 of (stats[7], stats[8]) on
                    // both axes, or when the flight time runs out.
                    if ((MathUtil.absValue(posX - stats[7]) <= 0x500 && MathUtil.absValue(posY - stats[8]) <= 0x500)
                        || actionTimer2 <= 0) playAnim2(0x1c, 1);
                }
                if (idx == 0x1c) {
                    if (rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()) && isNearPlayer()
                            || rectsOverlap(getTilesLayer1(), GameWorld.player.getTilesLayer0()) && isNearPlayer()) {
                        addEffect(0x28, (facing == 1 ? 1 : -1) * 0x14, true);
                        phaseTimer2 = 0;
                        flag = true;
                    }
                    if (seqDone) flag = true;
                }
                break;
            }
            case 0x72:
                // While more than 3000 remains, the 0x24 animation gives way to looping 0x25 with
                // stats[5] set to 0. Once 3000 or less remains, 0x25 switches once to 0x26, and
                // when that finishes the actor returns to 0x6a with stats[5] set to 1.
                if (phaseTimer <= 3000) {
                    if (sprite.getCurrentIndex() == 0x25) playAnim2(0x26, 1);
                    else if (seqDone) { setAction(0x6a); stats[5] = 1; }
                } else {
                    int cur = sprite.getCurrentIndex();
                    if (seqDone && cur == 0x24) { playAnim2(0x25, -1); stats[5] = 0; }
                }
                break;
            case 0x73:
                if (seqDone) {
                    clearTarget();
                    if (blockCount == 10 || blockCount == 12) {
                        setAction(0x79);
                    } else if (blockCount == 11 || blockCount == 13) {
                        setAction(0x74);
                    }
                }
                break;
            case 0x74:
            case 0x75: {
                int[] tiles = getTilesLayer2();
                // The attack hits only if the player is not in state 2 or 4, the player's
                // delayTimer has run out and the hit rect is on screen.
                if (tiles != null && GameWorld.player.state != 2 && GameWorld.player.state != 4) {
                    if (GameWorld.player.delayTimer <= 0 && isOnScreen(tiles)) {
                        int[] pt = GameWorld.player.getTilesLayer0();
                        // A missing player rect returns from the whole update, which also skips
                        // the script progression this frame.
                        if (pt == null) return;
                        if (rectsOverlap(pt, tiles) && isNearPlayer())
                            addEffect(0x28, (facing == 1 ? 1 : -1) * 0x14, true);
                    }
                }
                if (seqDone) { setAction(0x6a); phaseTimer = 5000; }
                break;
            }
            case 0x77: // spawn units around the player
                if (seqDone) {
                    // Point 0 sits 0x400 above the player. The other nine are random multiples of
                    // 0x1400 horizontally and 0xa00 vertically away from it, on a random side; a
                    // multiplier of 3 on the negative side puts x at point 0 minus 0x3C00.
                    for (int i = 0; i < 10; i++) {
                        if (i == 0) {
                            spawnPositions[i << 1] = GameWorld.player.posX;
                            spawnPositions[(i << 1) + 1] = GameWorld.player.posY - 0x400;
                        } else {
                            spawnPositions[i << 1] = spawnPositions[0] + (MathUtil.randomRange(0, 2) == 0 ? -1 : 1) * MathUtil.randomRange(1, 6) * 0x1400;
                            spawnPositions[(i << 1) + 1] = spawnPositions[1] + (MathUtil.randomRange(0, 2) == 0 ? -1 : 1) * MathUtil.randomRange(0, 4) * 0xa00;
                        }
                    }
                    for (int i = 0; i < 10; i++) {
                        Actor unit = spawnUnit(2, 0x9600, spawnPositions[i << 1], spawnPositions[(i << 1) + 1], 10, false);
                        unit.sprite.switchSequence(0x15, -1);
                        unit.spawnChild(0, spawnPositions[i << 1], spawnPositions[(i << 1) + 1]);
                        unit.setCombatState(2);
                        // Staggers the units' timers (randomRange(4, 12) * 100 + 1000) so they do
                        // not all act in the same frame.
                        unit.actionTimer2 = MathUtil.randomRange(4, 12) * 100 + 1000;
                    }
                    flag = true;
                }
                break;
            case 0x78:
                break;
            case 0x79:
                if (seqDone) setAction(0x6a);
                break;
            case 0x7a:
                if (seqDone) setAction(0x6a);
                break;
            default:
                break;
        }

        // scripted sequence progression
        if (phaseTimer <= 0 && finished2) {
            if (currentTiles != null) {
                if (++loopIndex << 2 >= currentTiles.length) loopIndex = 0;
                phaseTimer2 = currentTiles[2 + (loopIndex << 2)];
                setAction(currentTiles[loopIndex << 2]);
                finished2 = false;
                phaseTimer = actionTimer2 = cooldown2 = 0;
            }
        } else if (flag && currentTiles != null) {
            phaseTimer2--;
            if (phaseTimer2 <= 0) {
                setAction(currentTiles[(loopIndex << 2) + 3]);
                phaseTimer = currentTiles[(loopIndex << 2) + 1];
                finished2 = true;
            } else {
                // 100 + 0xb is state 0x6f, the minion spawn.
                if (state == 100 + 0xb && 100 + 0xb == currentTiles[loopIndex << 2])
                    pendingStepBack = true;
                setAction(currentTiles[loopIndex << 2]);
            }
        }
    }

    /**
     * Contact damage: when the hero's rect overlaps this actor's on-screen rect, this actor's
     * state becomes 2 and its own health value is passed to the player's queueAction. The same
     * player-state and delayTimer gates as the boss attacks apply.
     */
    private void checkHeroHit() {
        int[] myRect = getTilesLayer0();
        if (myRect != null && GameWorld.player.state != 2 && GameWorld.player.state != 4) {
            if (GameWorld.player.delayTimer <= 0 && isOnScreen(myRect)) {
                int[] heroRect = GameWorld.player.getTilesLayer0();
                if (heroRect != null && rectsOverlap(heroRect, myRect)) {
                    state = 2;
                    GameWorld.player.queueAction(health);
                }
            }
        }
    }

    /**
     * Enemy update, called once per frame. Once health runs out, mode 4 is entered unless the
     * death modes 4 or 5 are already running.
     */
    private void updateBehavior2() {
        boolean seqDone = sprite.isDone();
        if (health <= 0 && state != 4 && state != 5) setMode(4);
        if (actionTimer2 > 0) actionTimer2 -= MathUtil.frameDelta;
        if (attackTimer2 > 0) attackTimer2 -= MathUtil.frameDelta;
        if (activeActor == null) attachTo(this);

        switch (state) {
            case 0:
                // Retreats once at 70% and once more at 30% health, with stats[6] counting how
                // many have happened. The target x is posX mirrored past the player: posX 100 with
                // the player at 60 gives 140.
                if (stats[6] == 1 && health * 100 <= maxHealth * 30) {
                    stats[6] = 2;
                    moveTowardPoint((posX << 1) - GameWorld.player.posX, posY, 3);
                } else if (stats[6] == 0 && health * 100 <= maxHealth * 70) {
                    stats[6] = 1;
                    moveTowardPoint((posX << 1) - GameWorld.player.posX, posY, 3);
                } else {
                    setMode(1);
                }
                break;
            case 1: { // chasing
                moveTowardPoint(GameWorld.player.posX, GameWorld.player.posY, 1);
                moveWithCollision2();
                // Bands 0, 1 and 2 from classifyDistance choose the reaction; roll comes from
                // randomRange(0, 100).
                int dist = classifyDistance();
                int roll = MathUtil.randomRange(0, 100);
                switch (dist) {
                    case 0:
                        stats[11] = -1;
                        // In band 0, 25 or less opens with mode 9, anything else starts the 6-7-8
                        // combo.
                        if (roll <= 25) setMode(9);
                        else setMode(6);
                        break;
                    case 1:
                        // stats[11] equal to -1 means the band has not yet reacted. When a throw
                        // is not chosen and tryFlank reports no attempt, the band is marked so it
                        // does not roll again each frame; moving from band 2 into band 1 clears
                        // that mark.
                        if (stats[11] == -1) {
                            if (roll <= 50) setMode(11);
                            else if (!tryFlank()) stats[11] = 2;
                        } else if (stats[11] == 1) stats[11] = -1;
                        break;
                    case 2:
                        if (stats[11] == -1) {
                            if (roll <= 40) setMode(11);
                            else if (!tryFlank()) stats[11] = 1;
                        } else if (stats[11] == 2) stats[11] = -1;
                        break;
                }
                break;
            }
            case 2:
                moveWithCollision2();
                if (seqDone) setMode(0);
                break;
            case 3:
                moveWithCollision2();
                if (seqDone) setMode(17);
                break;
            case 4: // death
                // Death cleanup matches the boss escape: the shared active actor is released, the
                // optional command runs, and zone and target counts are decremented before mode 5.
                if (seqDone) {
                    if (activeActor == this) activeActor = null;
                    if (stats[2] != -1 && stats[2] != 0xFFFF)
                        GameWorld.runCommand(100, stats[3], stats[2], -1, -1);
                    GameWorld.player.sendAction(0);
                    checkCollisions();
                    Actor zone = findByKey(GameWorld.battleZoneId);
                    if (zone != null) {
                        zone.attackerCount--;
                        Actor target = findById(targetId);
                        if (target != null) target.childCount--;
                        setMode(5);
                    } else {
                        setMode(5);
                    }
                }
                break;
            case 5:
                // A type of -1 is set only after the final animation finishes.
                if (seqDone) type = -1;
                break;
            case 6:
                // Combo stage 6 deals effect 3 on overlap and moves to stage 7 only if the player
                // is still in band 0; stages 7 and 8 follow the same pattern with effects 3 and 5.
                if (isNearPlayer() && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()))
                    addEffect(3, (facing == 1 ? 1 : -1) * 0x14, false);
                if (seqDone) {
                    if (classifyDistance() == 0) setMode(7);
                    else setMode(0);
                }
                break;
            case 7:
                if (isNearPlayer() && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()))
                    addEffect(3, (facing == 1 ? 1 : -1) * 0x14, false);
                if (seqDone) {
                    if (classifyDistance() == 0) setMode(8);
                    else setMode(0);
                }
                break;
            case 8:
                if (isNearPlayer() && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()))
                    addEffect(5, (facing == 1 ? 1 : -1) * 0x14, false);
                if (seqDone) setMode(0);
                break;
            case 9:
                if (isNearPlayer() && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()))
                    addEffect(0xa, (facing == 1 ? 1 : -1) * 0x14, false);
                // Mode 9 is followed by guard mode 15 for 4000 time units.
                if (seqDone) { setMode(15); attackTimer2 = 4000; }
                break;
            case 10:
                if (isNearPlayer() && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0()))
                    addEffect(5, (facing == 1 ? 1 : -1) * 0x14, false);
                if (seqDone) setMode(0);
                break;
            case 11: // throw projectile
                if (seqDone) {
                    GameWorld.playSound(1, 27, false, 4);
                    Actor proj = new Actor();
                    proj.owner = this; proj.type = -10;
                    // The projectile speed 0x6400 is split by cos and sin of the angle to the
                    // player at release, so it flies straight at where the player stood.
                    proj.stats = new int[7]; proj.stats[0] = 0x6400;
                    proj.posX = posX; proj.heightOffset = 0x32;
                    proj.posY = posY - 0x1400; proj.depth = depth + 1;
                    int angle = MathUtil.angleOf(GameWorld.player.posX - posX, GameWorld.player.posY - posY);
                    proj.stats[4] = MathUtil.mulFixed(0x6400, MathUtil.cos(angle));
                    proj.stats[5] = MathUtil.mulFixed(0x6400, MathUtil.sin(angle));
                    proj.health = 3; proj.animId = 0x17;
                    proj.refreshSprite();
                    proj.state = 8;
                    proj.computeScreenPos();
                    insertIntoList(proj, 1);
                    setMode(0);
                }
                break;
            case 0xc:
            case 0xd:
                moveWithCollision2();
                if (seqDone) {
                    clearTarget();
                    // After a reaction animation, a guard timer that is still running leads to
                    // mode 15 or 16 as chosen by stats[10]; otherwise the enemy returns to mode 0
                    // (mode 10 after 0xe).
                    if (attackTimer2 > 0 && stats[10] != 0) {
                        switch (stats[10]) {
                            case 1: setMode(15); break;
                            case 2: setMode(16); break;
                        }
                    } else {
                        setMode(0);
                    }
                }
                break;
            case 0xe:
                if (seqDone) {
                    clearTarget();
                    if (attackTimer2 > 0 && stats[10] != 0) {
                        switch (stats[10]) {
                            case 1: setMode(15); break;
                            case 2: setMode(16); break;
                        }
                    } else {
                        setMode(10);
                    }
                }
                break;
            case 0xf:
            case 16:
                // Guard lasts until attackTimer2 expires, then the guard choice in stats[10] is
                // cleared.
                if (attackTimer2 <= 0) { setMode(0); stats[10] = 0; }
                break;
            case 0x11:
                if (seqDone) {
                    // stats[6] picks which linked actor is triggered: stats[4] after the first
                    // retreat, stats[5] otherwise.
                    Actor zone = findById(stats[6] == 1 ? stats[4] : stats[5]);
                    if (zone != null && zone.type == 0x29 && zone.stats[0x14] == 1 && zone.stats[0x15] == 0) {
                        zone.setStateCode(1);
                        zone.stats[0x15] = 1;
                    }
                    setMode(0);
                }
                break;
            case 0x12: // reappear beside the player
                if (seqDone) {
                    setMode(0x13);
                    // Reappears at the flank point stored by tryFlank and turns to face the
                    // player.
                    posX = stats[8]; posY = stats[9];
                    facing = GameWorld.player.posX < posX ? 0 : 1;
                }
                break;
            case 0x13:
                if (seqDone) {
                    if (classifyDistance() == 0) {
                        // When in band 0, the enemy opens with mode 8 if MathUtil.countActive() is
                        // above zero, otherwise with mode 6.
                        if (MathUtil.countActive() > 0) setMode(8);
                        else setMode(6);
                    } else setMode(0);
                }
                break;
        }
    }

    /**
     * Moves by velocity and drift over frameDelta in 1/1024 steps. Collision is checked only when
     * the start point was open, a battle zone is set and the new x lies between
     * GameWorld.lastAction and GameWorld.minDistance.
     */
    private void moveWithCollision2() {
        int ox = posX, oy = posY;
        boolean wasOpen = isOpen(ox, oy);
        posX += velX * MathUtil.frameDelta >> 10;
        posY += velY * MathUtil.frameDelta >> 10;
        // drift
        posX += (driftX << 8) * MathUtil.frameDelta >> 10;
        if (wasOpen && GameWorld.battleZoneId != -1) {
            if (posX > GameWorld.lastAction && posX < GameWorld.minDistance) {
                // Each axis is tested and undone on its own, so an actor blocked on a diagonal
                // keeps whichever axis is open and slides along the wall.
                if (!isOpen(posX, posY) || isBlocked(posX, posY, false)) {
                    if (!isOpen(posX, oy) || isBlocked(posX, oy, false)) posX = ox;
                    if (!isOpen(ox, posY) || isBlocked(ox, posY, false)) posY = oy;
                }
            }
        }
    }

    /**
     * A roll of 30 or less tries the point 12 * 1024 on the side the player faces, then the
     * opposite side. The result reports only that the roll succeeded, even when neither point was
     * open and the mode stayed the same.
     */
    private boolean tryFlank() {
        boolean result = false;
        if (MathUtil.randomRange(0, 100) <= 30) {
            result = true;
            stats[8] = GameWorld.player.posX + (GameWorld.player.facing == 0 ? -12 * 1024 : 12 * 1024);
            stats[9] = GameWorld.player.posY;
            if (isOpen(stats[8], stats[9])) { setMode(0x12); }
            else {
                stats[8] = GameWorld.player.posX + (GameWorld.player.facing == 1 ? -12 * 1024 : 12 * 1024);
                if (isOpen(stats[8], stats[9])) setMode(0x12);
            }
        }
        return result;
    }

    /**
     * True only when the state is none of the death, attack, throw, flank or reaction modes
     * listed.
     */
    private boolean isNotBusy() {
        return state != 4 && state != 5 && state != 2 && state != 3
            && state != 6 && state != 7 && state != 8 && state != 9
            && state != 10 && state != 11 && state != 17 && state != 18 && state != 19;
    }

    /**
     * Stores the target, faces it and sets the new state; the speed is 0x3200 except for states
     * 0x14 and 0x15, which use the table speeds.
     */
    private void setTarget(int x, int y, int newState) {
        int speed = 0x3200;
        stats[11] = x; stats[12] = y;
        facing = x < posX ? 0 : 1;
        setMinotaurState(newState);
        int dx = x - posX, dy = y - posY;
        switch (newState) {
            case 0x14:
            case 0x15:
                speed = stats[0] == 5 ? fastSpeed : baseSpeed2;
                break;
        }
        int angle2 = MathUtil.angleOf(dx, dy);
        velX = MathUtil.mulFixed(speed, MathUtil.cos(angle2));
        velY = MathUtil.mulFixed(speed, MathUtil.sin(angle2));
        // The travel time matches the >> 10 integration in the movement code: dx = 0x6400 at velX
        // = 0x3200 gives 2048. The y axis is used when velX is 0, and 0 when both are 0.
        if (velX != 0) actionTimer2 = GameWorld.absOf((dx << 10) / velX);
        else if (velY != 0) actionTimer2 = GameWorld.absOf((dy << 10) / velY);
        else actionTimer2 = 0;
        // State 0x14 gets a 2000 wind-up, which is added to the travel time as well.
        if (newState == 0x14) { attackTimer2 = 2000; actionTimer2 += attackTimer2; }
    }

    /**
     * stats[7] equal to 1 marks the cinematic as pending and ended, and 0 as pending and not
     * ended. Any other value leaves both flags alone but still switches the animator on the
     * current value of cinematicEnded.
     */
    private static void applyFlags(Actor actor) {
        if (actor != null && actor.stats != null && actor.stats.length > 7) {
            if (actor.stats[7] == 1) {
                GameWorld.cinematicPending = true; GameWorld.cinematicEnded = true;
            } else if (actor.stats[7] == 0) {
                GameWorld.cinematicPending = true; GameWorld.cinematicEnded = false;
            }
            GameWorld.animator.switchSequence(GameWorld.cinematicEnded ? 3 : 5, -1);
        }
    }
}
