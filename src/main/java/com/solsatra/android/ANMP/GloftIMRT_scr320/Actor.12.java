/*
 * Runs game actors, mainly a boss, through a per-frame state machine, and holds the level-wide
 * static state that all actors share. updateBoss reads the boss kind from params[0] and its phase
 * and escalation values from later params slots. It counts its timers down by GameEngine.frameTime
 * and steps through numbered states with setState, calling move for motion and hitPlayer when the
 * attack box overlaps the player's body box. move applies velocity in fixed-point units scaled by
 * frameTime/1024, then clampY and a per-axis rollback keep the actor inside the allowed area.
 * resetLevel clears the shared statics and engine flags, then reloads the stage before actors are
 * placed, and acquireFromPool recycles effect actors kept in list 2.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

/**
 * Each instance is linked through next/prev into one entry of actorLists. Positions are
 * fixed-point with 8 fractional bits, as the "+ 128 >> 8" rounding throughout shows.
 */
final class Actor implements Updatable, Renderable {
    static int comboCount;
    static int killCount;
    static int hitCount;
    private static int spawnTick;
    private static int spawnTotal;
    public static int levelStartX;
    public static int levelStartY;
    static boolean bossDefeated;
    private static int waveIndex;
    /**
     * Number of entries in slotOwners; resetLevel sets it to 1.
     */
    private static int slotCount;
    private static int freeSlotCount;
    private static int stepCounter;
    private static int stageVariant;
    private static boolean introShown;
    private static boolean outroShown;
    /**
     * Holds the uid of the actor in each slot, or 0 when the slot is free. releaseSlot clears an
     * entry only when the caller's uid matches it.
     */
    private static int[] slotOwners;
    /**
     * Sprite frame seen on the previous updateBoss pass, so a sound plays when a key frame is
     * crossed and not on every frame it is held. Being static, it is shared by every actor that
     * runs updateBoss.
     */
    private static int lastFrame;
    static Actor currentBoss;
    static int z;
    static boolean cutsceneActive = false;
    static boolean cutscenePending = false;
    static SpriteData[] sharedSprites = null;
    static int w = 0;
    /**
     * Heads of seven linked lists. updateBoss scans list 1 for type-21 minions, and list 2 holds
     * the pooled effect actors.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor selectedActor = null;
    static boolean bossSpawned = false;
    public static Actor id = null;
    static boolean stageCleared = false;
    public static boolean fallSequenceActive = false;
    private static Actor fallLeader = null;
    public static boolean eventPending = false;
    /**
     * Converted to a per-frame distance as fallSpeed * frameTime >> 10.
     */
    static int fallSpeed;
    /**
     * Three slot indices set aside; releaseSlot writes -1 into any entry that names the slot it
     * frees.
     */
    private static int[] reservedSlots;
    /**
     * One row per boss phase. Column 1 picks the action run when the boss first reaches that
     * phase: 0 advances or starts the attack pattern, and 1 enters state 25.
     */
    private static int[][] phaseTable;
    static Actor pendingActor;
    int attackCooldown;
    /**
     * Values whose meaning depends on the actor. For a boss: 0 is the kind, 2 a health percentage
     * threshold, 3 and 4 drop arguments, 5 the escalation stage (0, 1, 2), 6 to 8 attack counters,
     * 13 the lowest phase reached, 14 the kind-1 cycle step, 15 the recovery state to resume, 16 a
     * grab flag, 17 a one-shot latch, 18 and 19 the Y limits.
     */
    int[] params;
    private int warningTicks;
    private int idleTicks;
    int health;
    int maxHealth;
    int state;
    int uid;
    int type;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flipFlag;
    /**
     * Used as left, top, right and bottom. The fall sequence takes bounds[0] and bounds[2] as
     * entry edges and bounds[3] as the scroll limit.
     */
    int[] bounds;
    private int bodyOffset;
    private int attackOffset;
    private int targetSlot;
    boolean grounded;
    Actor next;
    Actor prev;
    /**
     * Counted down by frameTime in updateBoss; states wait for it to reach zero or below.
     */
    private int stateTimer;
    private int hurtTimer;
    /**
     * Index into slotOwners, or -1 when this actor holds no slot.
     */
    private int slotIndex;
    private int velX;
    private int velY;
    private int driftX;
    /**
     * Second countdown used by boss kind 1's cycle, the state 11 chase limit and the state 20
     * wind-up.
     */
    private int phaseTimer;
    /**
     * 1 means facing positive X. Hits push the player by +20 when facing is 1 and by -20
     * otherwise.
     */
    int facing = 1;
    boolean attached = false;
    boolean disabled = false;
    boolean marked = false;
    int heightOffset = 0;
    Actor owner = null;
    int spriteId = -1;
    /**
     * Index of the actorLists entry this actor is linked into, or -1 before it is added.
     */
    private int listIndex = -1;
    /**
     * Actor that updateFallSequence repositions at the view's top edge each time spawnCountdown
     * runs out.
     */
    private Actor fallFollower = null;
    private int fallDistanceLeft = 0;
    private int spawnCountdown = 0;
    public Sprite sprite = null;

    // Advances the falling sequence and drops the follower back in above the view.
    private void updateFallSequence() {
        if (fallSequenceActive) {
            // Distance for this frame is fallSpeed scaled by frameTime/1024. For example,
            // fallSpeed 2048 with frameTime 50 gives 102400 >> 10 = 100.
            int fallStep = fallSpeed * GameEngine.frameTime >> 10;
            new StringBuffer().append("fallDis:").append(fallStep + 128 >> 8);
            fallDistanceLeft -= fallStep;
            spawnCountdown -= fallStep;
            // Once the camera target, shifted by the camera's Y offset in fixed point, reaches
            // bounds[3], the view is scrolled to the span bounds[3] - bounds[1].
            if (GameEngine.cameraTarget.posY + (GameEngine.cameraOffsetY << 8) >= bounds[3]) {
                GameEngine.scrollTo(bounds[3] - bounds[1]);
            }
            // The sequence ends only for the leader. It also needs the whole distance covered, a
            // non-negative params[3] and a living player. Type -1 is the inactive marker that
            // acquireFromPool looks for.
            if (fallDistanceLeft < 0 && params[3] >= 0 && GameEngine.player.health > 0 && this == fallLeader) {
                fallLeader = null;
                type = -1;
            } else if (spawnCountdown < 0 && (fallDistanceLeft < params[2] || params[2] < 0)) {
                // The countdown restarts from params[1], so params[1] sets the spacing between
                // drops.
                spawnCountdown = params[1];
                if (this.fallFollower != null) {
                    Actor follower = this.fallFollower;
                    int spawnY = Sprite.viewTileY(1) + GameEngine.cameraOffsetY + (fallSpeed * GameEngine.frameTime + 128 >> 8 >> 10) << 8;
                    // The parity of the roll picks the side. An odd roll enters at the leader's
                    // left edge unflipped; an even roll enters at the right edge flipped.
                    int roll = GameEngine.random(0, 2);
                    follower.posY = spawnY;
                    int fromLeft;
                    if (roll % 2 == 1) {
                        fromLeft = 1;
                    } else {
                        fromLeft = 0;
                    }
                    follower.flipFlag = fromLeft != 0 ? 0 : 1;
                    follower.posX = fromLeft != 0 ? fallLeader.bounds[0] : fallLeader.bounds[2];
                    // Clearing attached and targetSlot detaches the follower from anything it held
                    // before it re-enters.
                    follower.attached = false;
                    follower.targetSlot = -1;
                    // Only stages 5 and 7 reset the follower to animation 0; other stages keep its
                    // current animation.
                    if (GameEngine.stageId == 5) {
                        follower.sprite.setAnimation(0, -1);
                    } else if (GameEngine.stageId == 7) {
                        follower.sprite.setAnimation(0, -1);
                    }
                    // The sprite's flip is kept equal to flipFlag so the drawing matches the
                    // chosen side.
                    follower.sprite.flip = follower.flipFlag;
                }
            }
        }
    }

    /**
     * Gives back the shared slot this actor holds, but only when the index is in range and
     * slotOwners still records this actor's uid, so a stale index cannot free another actor's
     * slot. slotIndex becomes -1 in every case, so a second call changes nothing.
     */
    private void releaseSlot() {
        if (slotIndex >= 0 && slotIndex < slotCount && uid == slotOwners[slotIndex]) {
            freeSlotCount++;
            slotOwners[slotIndex] = 0;
            // Any of the three reservations that point at the freed slot is cleared as well.
            for (int i = 0; i < 3; i++) {
                if (reservedSlots[i] == slotIndex) {
                    reservedSlots[i] = -1;
                }
            }
        }
        slotIndex = -1;
    }

    // Reuses a finished or inactive actor from list 2, or creates a new one.
    private static Actor acquireFromPool() {
        Actor actor;
        for (actor = actorLists[2]; actor != null; actor = actor.next) {
            // An entry is reused when its sprite has finished or its type is -1. Only the three
            // flags are reset; the caller sets position, type and sprite data.
            if (actor.sprite.isFinished() || actor.type == -1) {
                actor.disabled = false;
                actor.attached = false;
                actor.marked = false;
                return actor;
            }
        }
        // When no entry is reusable, a new actor and sprite are created and linked into list 2, so
        // the pool grows by one.
        actor = new Actor();
        actor.sprite = new Sprite();
        actor.listIndex = 2;
        actor.disabled = false;
        actor.attached = false;
        actor.marked = false;
        addToList(actor, 2);
        return actor;
    }

    /**
     * Places a pooled effect above this actor, 10240 fixed-point units (40 after >> 8) plus
     * heightOffset higher. It uses sprite bank 12 at this actor's current screen position and is
     * tagged with uid 66666 and type -4.
     */
    private Actor spawnOverheadEffect() {
        Actor effect = acquireFromPool();
        effect.posX = posX;
        effect.posY = posY - 10240 - heightOffset;
        effect.updateBounds();
        effect.uid = 66666;
        effect.type = -4;
        effect.spriteId = 12;
        effect.sprite.setData(GameEngine.spriteBank[12]);
        effect.sprite.setPosition(screenX, screenY);
        int useAltAnim;
        // stageVariant 0 to 2 use animation 0, and any other value uses animation 1, both with
        // count 1.
        switch (stageVariant) {
            case 0:
            case 1:
            case 2:
                useAltAnim = 0;
                break;
            default:
                useAltAnim = 1;
                break;
        }
        if (useAltAnim != 0) {
            effect.sprite.setAnimation(1, 1);
        } else {
            effect.sprite.setAnimation(0, 1);
        }
        return effect;
    }

    /**
     * Adding 128 before >> 8 rounds the fixed-point position to the nearest whole unit, so posX
     * 1000 gives 1128 >> 8 = 4. The result is passed to tilesAt with 3.
     */
    private int[] tilesAtPosition() {
        return tilesAt(posX + 128 >> 8, posY + 128 >> 8, 3);
    }

    /**
     * Runs one frame of boss logic in order: an early exit by drop, then health-based phase
     * changes, then timer countdown, then the state switch, then key-frame sounds.
     */
    private void updateBoss() {
        // When params[3] holds a drop id (not -1 or 65535), the boss leaves as soon as health
        // falls to params[2] percent of maxHealth. With maxHealth 200 and params[2] at 25, health
        // 50 gives 5000 <= 5000, so spawnDrop and die run.
        if (params[3] != -1 && params[3] != 65535 && health * 100 <= params[2] * maxHealth) {
            GameEngine.spawnDrop(100, params[4], params[3], -1, -1);
            die();
        } else {
            // Full health in state 0 means the fight has not begun. Taking one point off makes
            // this branch run only once before initBossPhase sets the per-kind values.
            if (health == maxHealth && state == 0) {
                health--;
                initBossPhase();
            }
            phaseLogic: {
                // Kind 2 escalates twice. At or below 50% health params[5] goes from 0 to 1, the
                // counters at 6 to 8 are set to 3 and state 18 begins; at or below 10% it goes
                // from 1 to 2 and state 28 begins. Because of the else-if order, one hit that
                // drops health from above 50% to 10% reaches stage 1 this frame and stage 2 the
                // next.
                if (params[0] == 2) {
                    if (params[5] == 1 && health * 100 <= maxHealth * 10) {
                        params[5] = 2;
                        setState(28);
                        params[6] = 0;
                        params[7] = 0;
                        params[8] = 0;
                    } else if (params[5] == 0 && health * 100 <= maxHealth * 50) {
                        params[5] = 1;
                        params[6] = 3;
                        params[7] = 3;
                        params[8] = 3;
                        setState(18);
                    }
                    // params[13] keeps the lowest phase index seen, so each lower phase's table
                    // action fires once as health drops.
                    int phase = currentPhaseIndex();
                    if (phase < params[13]) {
                        params[13] = phase;
                        switch (phaseTable[phase][1]) {
                            case 0:
                                // Action 0 runs only while params[7] is 3. It sets params[7] to 4
                                // in escalation stage 1 and to 2 otherwise. In the last phase row
                                // it charges straight at the player instead of advancing the
                                // pattern.
                                if (params[7] == 3) {
                                    if (params[5] == 1) {
                                        params[7] = 4;
                                    } else {
                                        params[7] = 2;
                                    }
                                    if (phase == phaseTable.length - 1) {
                                        startCharge();
                                        moveToward(GameEngine.player.posX, GameEngine.player.posY, 20);
                                        break;
                                    }
                                    nextPattern();
                                }
                                break;
                            case 1:
                                // Action 1 needs params[8] at 3. It starts state 25, raises the
                                // grab flag params[16], and detaches every attached, enabled
                                // type-21 minion that uses sprite 1 on animation 2.
                                if (params[8] == 3) {
                                    params[8] = 2;
                                    setState(25);
                                    params[16] = 1;
                                    for (Actor minion = actorLists[1]; minion != null; minion = minion.next) {
                                        if (minion.type == 21 && !minion.disabled && minion.attached && minion.spriteId == 1 && minion.sprite.getAnimation() == 2) {
                                            minion.attached = false;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (params[0] == 1 && phaseTimer <= 0) {
                    switch (params[14]) {
                        case 0:
                            warningTicks++;
                            if (warningTicks < 8) {
                                if ((System.currentTimeMillis() & 0x40L) != 0L) {
                                    GameEngine.showAlert(2, -1);
                                }
                                // Leaving the labelled block skips the minion update below while
                                // the warning is still counting.
                                break phaseLogic;
                            }
                            params[14] = 1;
                            phaseTimer = 5000;
                            setState(15);
                            stateTimer = 5000;
                            break;
                        case 1:
                            params[14] = 0;
                            phaseTimer = 15000;
                            warningTicks = -1;
                            break;
                        default:
                            break;
                    }
                    // Type-21 minions follow the step. Sprite 10 switches from animation 4 to 5 in
                    // step 0 and from 6 to 4 in step 1; sprite 30 switches from 0 to 1 and from 2
                    // to 0.
                    for (Actor minion = actorLists[1]; minion != null; minion = minion.next) {
                        if (minion.type == 21 && !minion.disabled) {
                            if (minion.spriteId == 10) {
                                if (params[14] == 0 && minion.sprite.getAnimation() == 4) {
                                    minion.sprite.setAnimation(5, 1);
                                } else if (params[14] == 1 && minion.sprite.getAnimation() == 6) {
                                    minion.sprite.setAnimation(4, -1);
                                }
                            } else if (minion.spriteId == 30) {
                                if (params[14] == 0 && minion.sprite.getAnimation() == 0) {
                                    minion.sprite.setAnimation(1, 1);
                                } else if (params[14] == 1 && minion.sprite.getAnimation() == 2) {
                                    minion.sprite.setAnimation(0, -1);
                                }
                            }
                        }
                    }
                }
            }
            // Read before the state switch calls setState, so each state tests the animation that
            // was playing at the start of this frame.
            boolean animDone = sprite.isFinished();
            // Zero health enters state 2 unless the boss is already in state 2 or 3.
            if (health <= 0 && state != 2 && state != 3) {
                setState(2);
            }
            // Timers drop by the frame's elapsed time and may end slightly below zero, which is
            // why the states compare with <= 0.
            if (stateTimer > 0) {
                stateTimer -= GameEngine.frameTime;
            }
            if (phaseTimer > 0) {
                phaseTimer -= GameEngine.frameTime;
            }
            if (attackCooldown > 0) {
                attackCooldown -= GameEngine.frameTime;
            }
            if (hurtTimer > 0) {
                hurtTimer -= GameEngine.frameTime;
            }
            if (currentBoss == null) {
                registerBoss(this);
            }
            switch (state) {
                case 0:
                    // Kinds 0 and 2 start approaching at once, and kind 1 waits for stateTimer.
                    // Kinds 3 to 6 act only when params[7] is 1, setting it to 2 first so the
                    // action fires once.
                    switch (params[0]) {
                        case 0:
                        case 2:
                            setState(1);
                            break;
                        case 1:
                            if (stateTimer <= 0) {
                                setState(1);
                            }
                            break;
                        case 3:
                        case 4:
                        case 6:
                            if (params[7] == 1) {
                                params[7] = 2;
                                moveToward(GameEngine.player.posX, GameEngine.player.posY, 20);
                            }
                            break;
                        case 5:
                            if (params[7] == 1) {
                                params[7] = 2;
                                setState(20);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    {
                        // Each frame the boss steers toward the player in mode 1 and moves, and
                        // one roll of 0 to 99 decides the attack.
                        moveToward(GameEngine.player.posX, GameEngine.player.posY, 1);
                        move();
                        int roll = GameEngine.random(0, 100);
                        // Close range: a roll under 30 picks state 7, except for kind 1; otherwise
                        // state 4 runs, and kind 1 also gets a 500 cooldown. A nonzero params[6]
                        // is reset to 3, which re-arms the wider-range option.
                        if (isNearPlayer(3600)) {
                            if (roll < 30 && params[0] != 1) {
                                setState(7);
                            } else {
                                setState(4);
                                if (params[0] == 1) {
                                    attackCooldown = 500;
                                }
                            }
                            if (params[6] != 0) {
                                params[6] = 3;
                            }
                            break;
                        }
                        // At the wider range, with params[6] at 3, a roll under 30 starts state 10
                        // and sets params[6] to 1. Otherwise params[6] becomes 2, so the chance is
                        // taken once until the close-range branch re-arms it.
                        if (isNearPlayer(14400) && params[6] == 3) {
                            if (roll < 30) {
                                setState(10);
                                params[6] = 1;
                                break;
                            }
                            params[6] = 2;
                        }
                        break;
                    }
                case 2:
                    if (animDone) {
                        die();
                        setState(3);
                    }
                    break;
                case 4:
                    // States 4, 5 and 6 form a chain of three hits for 10 each. Each goes on to
                    // the next only if the player is still close when its animation ends;
                    // otherwise it returns to state 0, or to 27 for kind 1.
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (animDone) {
                        if (isNearPlayer(3600)) {
                            setState(5);
                            break;
                        }
                        if (params[0] == 1) {
                            setState(27);
                            break;
                        }
                        setState(0);
                    }
                    break;
                case 5:
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (animDone) {
                        if (isNearPlayer(3600)) {
                            setState(6);
                            break;
                        }
                        if (params[0] == 1) {
                            setState(27);
                            break;
                        }
                        setState(0);
                    }
                    break;
                case 6:
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (animDone) {
                        if (params[0] == 1) {
                            setState(27);
                            break;
                        }
                        setState(0);
                    }
                    break;
                case 7:
                    if (animDone) {
                        setState(8);
                    }
                    break;
                case 8:
                    // State 8 hits for 20 and switches to state 9 on contact. When the animation
                    // ends it goes to state 14, waiting 3000 in escalation stage 1 and 6000
                    // otherwise.
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(20, (facing == 1 ? 1 : -1) * 20, false);
                        setState(9);
                    }
                    if (animDone) {
                        setState(14);
                        stateTimer = params[5] == 1 ? 3000 : 6000;
                    }
                    break;
                case 9:
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(20, (facing == 1 ? 1 : -1) * 20, true);
                    }
                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 10:
                    if (animDone) {
                        setState(11);
                        phaseTimer = 3000;
                    }
                    break;
                case 11:
                    // State 11 chases in mode 11 for up to 3000. A hit ends it early by zeroing
                    // phaseTimer, and either way state 12 follows.
                    moveToward(GameEngine.player.posX, GameEngine.player.posY, 11);
                    move();
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(10, (facing == 1 ? 1 : -1) * 20, true);
                        setState(12);
                        phaseTimer = 0;
                    }
                    if (phaseTimer <= 0) {
                        setState(12);
                    }
                    break;
                case 12:
                    if (animDone) {
                        setState(15);
                        stateTimer = params[5] == 1 ? 3000 : 6000;
                    }
                    break;
                case 13:
                    // State 13 keeps moving until its animation ends, then opens the combo at
                    // state 4.
                    move();
                    if (animDone) {
                        setState(4);
                    }
                    break;
                case 14:
                    // State 14 waits out stateTimer and then resumes according to kind. params[15]
                    // is cleared so a later hurt state does not send the boss back here.
                    if (stateTimer <= 0) {
                        switch (params[0]) {
                            case 0:
                            case 2:
                                setState(0);
                                break;
                            case 1:
                                setState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                nextPattern();
                                break;
                            case 5:
                                params[7] = 1;
                                setState(0);
                                break;
                            default:
                                break;
                        }
                        params[15] = 0;
                    }
                    break;
                case 15:
                    // Kind 5 sets params[7] to 1 and falls through to state 0, so state 0 repeats
                    // its action.
                    if (stateTimer <= 0) {
                        switch (params[0]) {
                            case 1:
                                setState(27);
                                break;
                            case 5:
                                params[7] = 1;
                            default:
                                setState(0);
                                break;
                        }
                        params[15] = 0;
                    }
                    break;
                case 16:
                    // Hurt state 16 keeps moving. When its animation ends finishHurt runs. If
                    // stateTimer is still positive and params[15] names a recovery state (1 for
                    // 14, 2 for 15), the boss returns to it. Otherwise the kind picks the next
                    // step, and stage 2 goes to state 28.
                    move();
                    if (animDone) {
                        finishHurt();
                        if (stateTimer > 0 && params[15] != 0) {
                            switch (params[15]) {
                                case 1:
                                    setState(14);
                                    break;
                                case 2:
                                    setState(15);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        switch (params[0]) {
                            case 1:
                                setState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                nextPattern();
                                break;
                            case 5:
                                params[7] = 1;
                                setState(0);
                                break;
                            default:
                                if (params[5] == 2) {
                                    setState(28);
                                    break;
                                }
                                setState(0);
                                break;
                        }
                    }
                    break;
                case 17:
                    // Works like state 16 without movement; here only kind 1 can return to
                    // recovery state 15.
                    if (animDone) {
                        finishHurt();
                        switch (params[0]) {
                            case 1:
                                if (stateTimer > 0 && params[15] == 2) {
                                    setState(15);
                                    break;
                                }
                                setState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                nextPattern();
                                break;
                            default:
                                if (params[5] == 2) {
                                    setState(28);
                                    break;
                                }
                                if (isNearPlayer(3600) && GameEngine.random(0, 100) < 0) {
                                    setState(7);
                                    break;
                                }
                                setState(0);
                                break;
                        }
                    }
                    break;
                case 18:
                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 19:
                    // Until stateTimer ends, the boss stays 40960 units (160 after >> 8) from the
                    // player, on the side it already occupies; then it charges.
                    if (stateTimer <= 0) {
                        startCharge();
                        moveToward(GameEngine.player.posX, GameEngine.player.posY, 20);
                        break;
                    }
                    if (GameEngine.player.posX < this.posX) {
                        this.posX = 40960 + GameEngine.player.posX;
                        break;
                    }
                    this.posX = GameEngine.player.posX - 40960;
                    break;
                case 20:
                    // While phaseTimer is positive, startCharge runs each frame. After that the
                    // boss moves and can hit for 5, which sets params[7] to 3 and enters state 22.
                    // Once stateTimer also runs out, the kind chooses the next step: kind 2
                    // advances if params[7] is 4, else rests 6000 in state 14; kind 3 rests, kind
                    // 4 advances, and kind 6 advances while params[10] is positive, else exits.
                    switch (params[0]) {
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            if (phaseTimer <= 0) {
                                if (stateTimer <= 0) {
                                    switch (params[0]) {
                                        case 2:
                                            if (params[7] == 4) {
                                                params[7] = 2;
                                                nextPattern();
                                                break;
                                            }
                                            setState(14);
                                            stateTimer = 6000;
                                            params[7] = 3;
                                            break;
                                        case 3:
                                            setState(14);
                                            stateTimer = 6000;
                                            break;
                                        case 4:
                                            nextPattern();
                                            break;
                                        case 6:
                                            if (params[10] > 0) {
                                                nextPattern();
                                                break;
                                            }
                                            exitStage(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                move();
                                GameEngine.engagedEnemy = this;
                                if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                                    hitPlayer(5, (facing == 1 ? 1 : -1) * 20, false);
                                    setState(22);
                                    params[7] = 3;
                                }
                                break;
                            }
                            startCharge();
                            GameEngine.engagedEnemy = this;
                            break;
                        case 5:
                            // Kind 5's charge chases in mode 20. An overlap on an attack frame
                            // sets the player's health straight to 0 and forces player state 2
                            // instead of going through hitPlayer.
                            moveToward(GameEngine.player.posX, GameEngine.player.posY, 20);
                            move();
                            GameEngine.engagedEnemy = this;
                            if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                                GameEngine.player.health = 0;
                                GameEngine.player.forceState(2);
                                setState(0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 21:
                    switch (params[0]) {
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            {
                                // State 21 keeps moving while stateTimer lasts and posX stays in a
                                // band 10240 beyond each side of an 81920-wide window that starts
                                // at the view's left tile edge. Outside the band, or when time is
                                // up, it enters state 19 for 2000.
                                int viewLeft = Sprite.viewTileX(1) << 8;
                                int viewRight = 81920 + viewLeft;
                                if (stateTimer > 0 && this.posX > viewLeft - 10240) {
                                    int currentX = this.posX;
                                    viewRight += 10240;
                                    if (currentX < viewRight) {
                                        move();
                                        break;
                                    }
                                }
                                setState(19);
                                stateTimer = 2000;
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 22:
                    // States 22 to 24 chain: 22 hits for 10, 23 waits, and 24 hits for 10 with
                    // true as the last argument. Then kinds 3 and 4 advance the pattern, kind 6
                    // advances or exits depending on params[10], and other kinds return to state
                    // 0.
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (animDone) {
                        setState(23);
                    }
                    break;
                case 23:
                    if (animDone) {
                        setState(24);
                    }
                    break;
                case 24:
                    if (isAttackFrame() && intersects(getAttackBox(), GameEngine.player.getBodyBox())) {
                        hitPlayer(10, (facing == 1 ? 1 : -1) * 20, true);
                    }
                    if (animDone) {
                        switch (params[0]) {
                            case 3:
                            case 4:
                                nextPattern();
                                break;
                            case 6:
                                if (params[10] > 0) {
                                    nextPattern();
                                    break;
                                }
                                exitStage(0);
                                break;
                            default:
                                setState(0);
                                break;
                        }
                    }
                    break;
                case 25:
                    // After its animation, state 25 hands over to state 26 for 10000.
                    if (animDone) {
                        setState(26);
                        stateTimer = 10000;
                    }
                    break;
                case 26:
                    // State 26 shakes the screen each frame and hits the player for 5 whenever the
                    // player is not grounded. A grounded player triggers releaseGrab while
                    // params[16] is 1. When time runs out, the boss goes to recovery state 15.
                    if (stateTimer <= 0) {
                        setState(15);
                        stateTimer = params[5] == 1 ? 3000 : 6000;
                        if (params[16] == 1) {
                            releaseGrab();
                        }
                        break;
                    }
                    GameEngine.shake(5, 10);
                    if (!GameEngine.player.grounded) {
                        hitPlayer(5, (facing == 1 ? 1 : -1) * 20, true);
                        break;
                    }
                    if (params[16] == 1) {
                        releaseGrab();
                    }
                    break;
                case 27:
                    if (animDone) {
                        setState(0);
                    }
                    break;
                case 34:
                    // State 34 finishes the same way as dying state 2.
                    if (animDone) {
                        die();
                        setState(3);
                    }
                    break;
                case 35:
                    // params[17] latches the effect so it applies once: the player is forced into
                    // state 64 and loses 10 health. When the animation ends the boss enters stage
                    // 1 with health at 11% of max (300 gives 33) and all three counters re-armed
                    // at 3.
                    if (params[17] == 0) {
                        params[17] = 1;
                        GameEngine.player.forceState(64);
                        GameEngine.player.health -= 10;
                    }
                    if (animDone) {
                        params[5] = 1;
                        health = maxHealth * 11 / 100;
                        params[6] = 3;
                        params[7] = 3;
                        params[8] = 3;
                        setState(0);
                    }
                    break;
                default:
                    break;
            }
            // Play the impact sound once when the animation passes its key frames.
            switch (sprite.getAnimation()) {
                case 9:
                    // Comparing against lastFrame fires each sound once per crossing, even if
                    // frames are skipped. Animation 9 fires at frame 2, and animation 20 at frames
                    // 1, 14 and 38.
                    if (lastFrame < 2 && sprite.getFrame() >= 2) {
                        GameEngine.playSound(1, 18, false);
                    }
                    break;
                case 20:
                    if (lastFrame < 1 && sprite.getFrame() >= 1 || lastFrame < 14 && sprite.getFrame() >= 14 || lastFrame < 38 && sprite.getFrame() >= 38) {
                        GameEngine.playSound(1, 18, false);
                    }
                    break;
                default:
                    break;
            }
            lastFrame = sprite.getFrame();
        }
    }

    /**
     * Puts the engine and the shared actor statics back into a fresh-stage state, then loads the
     * stage. The loads run after every reset, and initActors(true) runs after levelStartX/Y are
     * copied from the stage; the camera is centred after that.
     */
    public static void resetLevel() {
        GameEngine.menuState = 0;
        GameEngine.scrollLocked = false;
        GameEngine.cutsceneMode = false;
        GameEngine.scrollSpeed = 2560;
        GameEngine.spawnInterval = 10;
        GameEngine.scrollOffset = 0;
        GameEngine.elapsed = 0;
        GameEngine.pendingDialog = -1;
        GameEngine.bossAlert = false;
        GameEngine.zoneId = -1;
        id = null;
        GameEngine.paused = false;
        GameEngine.inputLocked = false;
        eventPending = false;
        cutsceneActive = false;
        fallSequenceActive = false;
        cutscenePending = false;
        introShown = false;
        outroShown = false;
        stageCleared = false;
        GameEngine.resetInput();
        GameEngine.gameOver = false;
        GameEngine.hudVisible = true;
        GameEngine.zoneLeft = 0;
        GameEngine.zoneTop = 0;
        // The largest int is used as zoneBottom, so no lower zone limit applies after a reset.
        GameEngine.zoneBottom = Integer.MAX_VALUE;
        hitCount = 0;
        killCount = 0;
        waveIndex = 0;
        currentBoss = null;
        GameEngine.stageComplete = false;
        GameEngine.player.attached = false;
        bossDefeated = false;
        GameEngine.player.attackCooldown = 0;
        GameEngine.player.dashTimer = 0;
        pendingActor = null;
        GameEngine.resetCamera();
        // One shared slot is free after a reset. slotOwners is replaced, so slots held before the
        // reset are forgotten.
        slotCount = 1;
        freeSlotCount = 1;
        slotOwners = new int[slotCount];
        bossSpawned = false;
        GameEngine.clearEffects();
        GameEngine.clearProjectiles();
        GameEngine.clearDrops();
        GameEngine.resetHud();
        GameEngine.resetTimers();
        GameEngine.resetCombo();
        GameEngine.clearMessages();
        GameEngine.menuState = 0;
        GameEngine.loadStageLayout();
        GameEngine.loadStageTiles();
        // Stage 8 loads no enemy set.
        if (GameEngine.stageId != 8) {
            GameEngine.loadStageEnemies();
        }
        levelStartX = GameEngine.stageStartX;
        levelStartY = GameEngine.stageStartY;
        initActors(true);
        GameEngine.centerCamera();
        GameEngine.startStage();
    }

    // Applies velocity for this frame and undoes moves that leave the allowed area.
    private void move() {
        int oldX = this.posX;
        int oldY = this.posY;
        // Counts as inside only when the start point is in bounds and the state is not 21, so
        // state 21 can travel outside the area without being pulled back.
        int wasInside = !isInBounds(oldX, oldY) || state == 21 ? 0 : 1;
        // velX and velY are per 1024 frameTime units. driftX is in whole units and is shifted into
        // fixed point first. For example, velX 512 over frameTime 40 adds 20480 >> 10 = 20.
        this.posX += velX * GameEngine.frameTime >> 10;
        this.posX += (driftX << 8) * GameEngine.frameTime >> 10;
        this.posY += velY * GameEngine.frameTime >> 10;
        clampY();
        grounded = GameEngine.isGround(this.posX + 128 >> 8, this.posY + 128 >> 8);
        // Rollback applies only inside an active zone (zoneId not -1) and strictly between
        // zoneLeft and zoneRight. Each axis is tested on its own, so the actor can still slide
        // along a wall on the other axis.
        if (wasInside != 0 && GameEngine.zoneId != -1 && this.posX > GameEngine.zoneLeft && this.posX < GameEngine.zoneRight
                && (!isInBounds(this.posX, this.posY) || isBlocked(this.posX, this.posY, false))) {
            if (!isInBounds(this.posX, oldY) || isBlocked(this.posX, oldY, false)) {
                this.posX = oldX;
            }
            if (!isInBounds(oldX, this.posY) || isBlocked(oldX, this.posY, false)) {
                this.posY = oldY;
            }
            // Ground contact is checked again because the rollback may have moved the actor back.
            grounded = GameEngine.isGround(this.posX + 128 >> 8, this.posY + 128 >> 8);
        }
    }

    // Keeps Y between params[18] and params[19] when those limits are set.
    private void clampY() {
        boolean wasInside = isInBounds(posX, this.posY);
        int oldY = this.posY;
        // A limit of 0 means unset, so 0 itself cannot serve as a Y limit.
        if (params[19] != 0 && this.posY > params[19]) {
            this.posY = params[19];
        }
        if (params[18] != 0 && this.posY < params[18]) {
            this.posY = params[18];
        }
        if (this.posY != oldY) {
            // A clamp that would push an in-bounds actor out of bounds is undone, and the original
            // Y is kept.
            if (wasInside && !isInBounds(posX, this.posY)) {
                this.posY = oldY;
            } else {
                new StringBuffer().append("Adjusting ").append(uid).append("'s Y to ").append(this.posY + 128 >> 8);
            }
        }
    }

    /**
     * Sets the starting values for each boss kind and records the current phase in params[13], so
     * table actions fire only for later, lower phases. Kinds 3, 4 and 6 call startCharge at once,
     * kind 1 starts its 15000 wait, and kind 6 gets params[10] at 2, which states 20 and 24 check
     * before exiting. Finally state 0 is set.
     */
    private void initBossPhase() {
        params[5] = 0;
        params[13] = currentPhaseIndex();
        switch (params[0]) {
            case 0:
                params[6] = 3;
                params[7] = 0;
                params[8] = 0;
                break;
            case 1:
                params[6] = 0;
                params[7] = 0;
                params[8] = 0;
                params[14] = 0;
                phaseTimer = 15000;
                break;
            case 2:
                params[6] = 3;
                params[7] = 3;
                params[8] = 0;
                break;
            case 3:
            case 4:
                params[6] = 0;
                params[7] = 1;
                params[8] = 0;
                startCharge();
                break;
            case 5:
                params[6] = 0;
                params[7] = 1;
                params[8] = 0;
                break;
            case 6:
                params[6] = 3;
                params[7] = 1;
                params[8] = 0;
                params[10] = 2;
                startCharge();
                break;
            default:
                break;
        }
        setState(0);
    }

    /**
     * Clears the shared eventPending flag, which resetLevel also clears.
     */
    public static void clearEvent() {
        eventPending = false;
    }
}
