/*
 * Drives one enemy actor per update through a numbered state machine whose behaviour depends on a
 * per-actor kind code held in stats[0]. updateAi first checks health thresholds that can end the
 * actor or advance its phase. It then ticks millisecond timers, runs the current state's logic,
 * and plays sounds keyed to sprite frame crossings. Movement goes through setTarget,
 * moveWithCollision and clampY, while placeNearPlayer and spawnAheadOfPlayer reposition the actor
 * relative to the layer-1 scroll X. Several helpers walk the shared list in actorLists[1] to
 * toggle or detach other actors, and static fields such as lastPhase, nextState and the action
 * flags are shared by every Actor instance.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Updatable
{
    /**
     * checkTriggers sets this together with actionQueued whenever an input or action code is
     * accepted; resetStatics clears it.
     */
    private static boolean actionReady;
    /**
     * Static accumulators shared by all actors; resetCounters zeroes both.
     */
    private static int accumX;
    private static int accumY;
    static Actor activeActor;
    // frame index of the sprite seen on the previous update
    private static int lastPhase;
    static int aliveCount;
    /**
     * Not final: checkTriggers switches it from 0 to 5 the first time any actor's sprite reaches
     * frame 4, and it then stays 5 for every actor.
     */
    static int KIND_DEFAULT = 0;
    /**
     * Index 1 is the head of a singly linked list followed through next, and the state machine and
     * cleanup helpers only ever walk that slot.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor firstActor = null;
    public static int[] counters = new int[4];
    public static boolean isFrozen = false;
    public static boolean alternateMode = false;
    private static boolean actionQueued = false;
    // pending state to transition to
    private static int nextState;
    /**
     * Row indices come from getHpBracket; column 1 picks the action run when the actor first drops
     * into that bracket: 0 repositions the actor, 1 starts the state-25 sequence.
     */
    private static int[][] hpBrackets;
    int entityId;
    /**
     * Parameter and scratch slots read by index: [0] selects the behaviour kind, [2] is a health
     * percentage that with [3] and [4] triggers a command and death, [5] is the phase (0, 1, 2),
     * [6] to [8] are sub-state flags, [10] counts repositionings for kind 6, [13] is the lowest
     * bracket reached, [14] is the kind-1 cycle toggle, [15] is a pending rest state, [16] is a
     * release flag, [17] is a one-shot damage guard, and [18]/[19] are the minimum and maximum Y,
     * with 0 meaning unbounded.
     */
    int[] stats;
    int type;
    /**
     * Fixed point with 8 fractional bits: positions are built by shifting scroll values left 8 and
     * converted back with +128 >> 8, which rounds to nearest.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flags;
    int health;
    int maxHealth;
    int state;
    int ageTimer;
    boolean isDisabled;  // true when in water
    private int delayTimer;
    private int idleTicks;
    /**
     * Link to the following actor in the same actorLists slot; null ends the walk.
     */
    Actor next;
    Actor nextActor;
    private int accelX;
    /**
     * This and the other timers are millisecond countdowns: updateAi subtracts MathUtil.frameTime
     * each update and lets them go negative, so every test treats <= 0 as expired.
     */
    private int attackTimer2;
    private int velX;  // horizontal velocity
    private int velY;  // vertical velocity
    /**
     * Kept in whole units: moveWithCollision shifts it left 8 before scaling, unlike velX and
     * velY.
     */
    private int driftX;  // lateral drift
    private int actionTimer2;
    private int blockTimer;
    int facing = 1;  // 1 = right, 0 = left
    boolean dead = false;
    boolean isRemoved = false;
    int hitCount = 0;
    /**
     * Starts at -1; the phase logic compares other actors' value against 1, 10 and 30 to choose
     * which linked actors it touches.
     */
    int frameIndex = -1;
    public MediaMixer sprite = null;

    /**
     * Order matters: threshold checks come first, then phase logic, then timer ticks, then the
     * state switch, then frame sounds. A phase change that calls setMinotaurState is therefore
     * acted on by this same update's state switch.
     */
    private void updateAi()
    {
        // Percent test without division: with maxHealth 200 and stats[2] 25 it fires once health *
        // 100 <= 5000, i.e. at health 50 or below. A stats[3] of -1 or 65535 disables it.
        if(stats[3] != -1 && stats[3] != 65535 && health * 100 <= stats[2] * maxHealth)
        {
            Game.runCommand(100, stats[4], stats[3], -1, -1);
            die();
        } else
        {
            // A fresh actor at full health in state 0 loses one point so this branch never matches
            // again, then resetState applies the per-kind defaults.
            if(health == maxHealth && state == 0)
            {
                health--;
                resetState();
            }
            phaseLogic:
            {
                // Kind 2 advances at most one phase per update because of the else: 0 to 1 at 50%
                // health, 1 to 2 at 10%. With maxHealth 300, phase 1 starts at health 150 and
                // phase 2 at health 30.
                if(stats[0] == 2)
                {
                    if(stats[5] == 1 && health * 100 <= maxHealth * 10)
                    {
                        stats[5] = 2;
                        setMinotaurState(28);
                        stats[6] = 0;
                        stats[7] = 0;
                        stats[8] = 0;
                    } else
                    if(stats[5] == 0 && health * 100 <= maxHealth * 50)
                    {
                        stats[5] = 1;
                        stats[6] = 3;
                        stats[7] = 3;
                        stats[8] = 3;
                        setMinotaurState(18);
                    }
                    // stats[13] holds the lowest bracket already handled, so each bracket's action
                    // runs once on the way down and regained health never replays it.
                    int bracket = getHpBracket();
                    if(bracket < stats[13])
                    {
                        stats[13] = bracket;
                        switch(hpBrackets[bracket][1])
                        {
                        case 0:
                            // Acts only when stats[7] is 3. It becomes 4 in phase 1 or 2
                            // otherwise, and case 20 reads 4 to chain a second pass. The last
                            // bracket skips the pass and goes straight to a charge from the edge.
                            if(stats[7] == 3)
                            {
                                if(stats[5] == 1)
                                    stats[7] = 4;
                                else
                                    stats[7] = 2;
                                if(bracket == hpBrackets.length - 1)
                                {
                                    placeNearPlayer();
                                    setTarget(Game.player.posX, Game.player.posY, 20);
                                    break;
                                }
                                spawnAheadOfPlayer();
                            }
                            break;

                        case 1:
                            // Runs once per stats[8] reset. Type-21 actors with frameIndex 1
                            // showing animation 2 that were marked dead are revived, and stats[16]
                            // arms releaseLinkedEnemies to mark them dead again later.
                            if(stats[8] == 3)
                            {
                                stats[8] = 2;
                                setMinotaurState(25);
                                stats[16] = 1;
                                for(Actor actor = actorLists[1]; actor != null; actor = actor.next)
                                    if(actor.type == 21 && !actor.isRemoved && actor.dead && actor.frameIndex == 1 && actor.sprite.getCurrentIndex() == 2)
                                        actor.dead = false;
                            }
                            break;

                        default:
                            break;
                        }
                    }
                } else
                if(stats[0] == 1 && attackTimer2 <= 0)
                {
                    switch(stats[14])
                    {
                    case 0:
                        // The warning stretch counts updates while the timer stays expired. Until
                        // idleTicks reaches 8 it triggers an effect whenever bit 0x40 of the clock
                        // is set, which alternates every 64 ms, and it skips the linked-actor
                        // loop.
                        idleTicks++;
                        if(idleTicks < 8)
                        {
                            if((System.currentTimeMillis() & 0x40L) != 0L)
                                Game.triggerEffect(2, -1);
                            break phaseLogic;
                        }
                        stats[14] = 1;
                        attackTimer2 = 5000;
                        setMinotaurState(15);
                        actionTimer2 = 5000;
                        break;

                    case 1:
                        stats[14] = 0;
                        attackTimer2 = 15000;
                        // Set to -1 rather than 0 because the increment runs before the test, so
                        // the next cycle gets eight warning updates (values 0 to 7).
                        idleTicks = -1;
                        break;

                    default:
                        break;
                    }
                    // Switches linked type-21 actors' animations to follow the toggle, each only
                    // from one specific current index (4 or 6 for frameIndex 10, 0 or 2 for
                    // frameIndex 30), so an animation already switched is not restarted every
                    // update.
                    for(Actor actor = actorLists[1]; actor != null; actor = actor.next)
                    {
                        if(actor.type == 21 && !actor.isRemoved)
                        {
                            if(actor.frameIndex == 10)
                            {
                                if(stats[14] == 0 && actor.sprite.getCurrentIndex() == 4)
                                    actor.sprite.setAnimation(5, 1);
                                else
                                if(stats[14] == 1 && actor.sprite.getCurrentIndex() == 6)
                                    actor.sprite.setAnimation(4, -1);
                            } else
                            if(actor.frameIndex == 30)
                            {
                                if(stats[14] == 0 && actor.sprite.getCurrentIndex() == 0)
                                    actor.sprite.setAnimation(1, 1);
                                else
                                if(stats[14] == 1 && actor.sprite.getCurrentIndex() == 2)
                                    actor.sprite.setAnimation(0, -1);
                            }
                        }
                    }
                }
            }
            boolean isDone;
            // Sampled before the death check and the state switch, so it reflects the animation
            // playing at the start of this update.
            isDone = sprite.isDone();
            // States 2 and 3 are excluded so the death state is not re-entered each update.
            if(health <= 0 && state != 2 && state != 3)  // if dead
                setMinotaurState(2);
            if(actionTimer2 > 0)
                actionTimer2 -= MathUtil.frameTime;
            if(attackTimer2 > 0)
                attackTimer2 -= MathUtil.frameTime;
            if(ageTimer > 0)
                ageTimer -= MathUtil.frameTime;
            if(blockTimer > 0)
                blockTimer -= MathUtil.frameTime;
            if(activeActor == null)
                attachTo(this);
            switch(state)
            {
            case 0:
                // State 0 dispatches by kind. Kinds 3, 4 and 6 start a charge only while stats[7]
                // is 1, then mark it 2 so this happens once.
                switch(stats[0])
                {
                case 0:
                case 2:
                    setMinotaurState(1);
                    break;

                case 1:
                    if(actionTimer2 <= 0)
                        setMinotaurState(1);
                    break;

                case 3:
                case 4:
                case 6:
                    if(stats[7] == 1)
                    {
                        stats[7] = 2;
                        setTarget(Game.player.posX, Game.player.posY, 20);
                    }
                    break;

                case 5:
                    if(stats[7] == 1)
                    {
                        stats[7] = 2;
                        setMinotaurState(20);
                    }
                    break;

                default:
                    break;
                }
                break;

            case 1:
                {
                    // Chase step; roll is drawn once and serves both branches. When hasItem(4500)
                    // holds, a roll below 30 picks state 7 except for kind 1; otherwise state 4
                    // runs, and kind 1 then gets a 500 ms ageTimer.
                    setTarget(Game.player.posX, Game.player.posY, 1);
                    moveWithCollision();
                    int roll = MathUtil.random(0, 100);
                    if(hasItem(4500))
                    {
                        if(roll < 30 && stats[0] != 1)
                        {
                            setMinotaurState(7);
                        } else
                        {
                            setMinotaurState(4);
                            if(stats[0] == 1)
                                ageTimer = 500;
                        }
                        if(stats[6] != 0)
                            stats[6] = 3;
                        break;
                    }
                    // A stats[6] of 3 makes state 10 available: a roll below 30 uses it and marks
                    // 1, otherwise it marks 2. The state-4/7 path above rearms it to 3 whenever it
                    // is non-zero.
                    if(hasItem(18000) && stats[6] == 3)
                    {
                        if(roll < 30)
                        {
                            setMinotaurState(10);
                            stats[6] = 1;
                            break;
                        }
                        stats[6] = 2;
                    }
                    break;
                }

            // Death: die is called once the animation finishes, and state 3 has no case here, so
            // the machine stops acting.
            case 2:
                if(isDone)
                {
                    die();
                    setMinotaurState(3);
                }
                break;

            // States 4, 5 and 6 form a three-hit chain. A hit lands on every update where the
            // getTilesLayer2 rectangle overlaps the player's getTilesLayer0, with a signed 20 that
            // follows facing. The chain continues only while hasItem(4500) still holds.
            case 4:
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                    addEffect(10, (facing == 1 ? 1 : -1) * 20, false);
                if(isDone)
                {
                    if(hasItem(4500))
                        setMinotaurState(5);
                    else
                    if(stats[0] == 1)
                        setMinotaurState(27);
                    else
                        setMinotaurState(0);
                }
                break;

            case 5:
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                    addEffect(10, (facing == 1 ? 1 : -1) * 20, false);
                if(isDone)
                {
                    if(hasItem(4500))
                        setMinotaurState(6);
                    else
                    if(stats[0] == 1)
                        setMinotaurState(27);
                    else
                        setMinotaurState(0);
                }
                break;

            case 6:
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                    addEffect(10, (facing == 1 ? 1 : -1) * 20, false);
                if(isDone)
                {
                    if(stats[0] == 1)
                        setMinotaurState(27);
                    else
                        setMinotaurState(0);
                }
                break;

            case 7:
                if(isDone)
                    setMinotaurState(8);
                break;

            // The first overlapping update deals 20 and moves to state 9, which keeps hitting with
            // the third argument true. If the animation ends without contact, the actor rests in
            // state 14 for 6000 ms, or 3000 ms in phase 1.
            case 8:
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                {
                    addEffect(20, (facing == 1 ? 1 : -1) * 20, false);
                    setMinotaurState(9);
                }
                if(isDone)
                {
                    setMinotaurState(14);
                    actionTimer2 = stats[5] != 1 ? 6000 : 3000;
                }
                break;

            case 9:
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                    addEffect(20, (facing == 1 ? 1 : -1) * 20, true);
                if(isDone)
                    setMinotaurState(0);
                break;

            case 10:
                if(isDone)
                {
                    setMinotaurState(11);
                    // State 11 lasts up to 3000 ms; contact zeroes the timer, so both exits reach
                    // state 12 the same way.
                    attackTimer2 = 3000;
                }
                break;

            case 11:
                setTarget(Game.player.posX, Game.player.posY, 11);
                moveWithCollision();
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                {
                    addEffect(10, (facing == 1 ? 1 : -1) * 20, true);
                    setMinotaurState(12);
                    attackTimer2 = 0;
                }
                if(attackTimer2 <= 0)
                    setMinotaurState(12);
                break;

            case 12:
                if(isDone)
                {
                    setMinotaurState(15);
                    actionTimer2 = stats[5] != 1 ? 6000 : 3000;
                }
                break;

            case 13:
                moveWithCollision();
                if(isDone)
                    setMinotaurState(4);
                break;

            case 14:
                // When the rest times out, the kind decides the follow-up, and stats[15] is
                // cleared so state 16 cannot reapply a stale pending rest.
                if(actionTimer2 <= 0)
                {
                    switch(stats[0])
                    {
                    case 0:
                    case 2:
                        setMinotaurState(0);
                        break;

                    case 1:
                        setMinotaurState(27);
                        break;

                    case 3:
                    case 4:
                    case 6:
                        spawnAheadOfPlayer();
                        break;

                    case 5:
                        stats[7] = 1;
                        setMinotaurState(0);
                        break;

                    default:
                        break;
                    }
                    stats[15] = 0;
                }
                break;

            case 15:
                if(actionTimer2 <= 0)
                {
                    switch(stats[0])
                    {
                    case 1:
                        setMinotaurState(27);
                        break;

                    case 5:
                        // Kind 5 falls through to the default after setting stats[7], so it also
                        // goes to state 0.
                        stats[7] = 1;
                    default:
                        setMinotaurState(0);
                        break;
                    }
                    stats[15] = 0;
                }
                break;

            // When the move finishes while actionTimer2 still runs and stats[15] is pending, the
            // actor resumes that rest (1 to 14, 2 to 15) instead of dispatching by kind. Phase 2
            // otherwise goes to state 28.
            case 16:
                moveWithCollision();
                if(isDone)
                {
                    clearTarget();
                    if(actionTimer2 > 0 && stats[15] != 0)
                    {
                        switch(stats[15])
                        {
                        case 1:
                            setMinotaurState(14);
                            break;

                        case 2:
                            setMinotaurState(15);
                            break;

                        default:
                            break;
                        }
                        break;
                    }
                    switch(stats[0])
                    {
                    case 1:
                        setMinotaurState(27);
                        break;

                    case 3:
                    case 4:
                    case 6:
                        spawnAheadOfPlayer();
                        break;

                    case 5:
                        stats[7] = 1;
                        setMinotaurState(0);
                        break;

                    default:
                        if(stats[5] == 2)
                            setMinotaurState(28);
                        else
                            setMinotaurState(0);
                        break;
                    }
                }
                break;

            case 17:
                if(isDone)
                {
                    clearTarget();
                    switch(stats[0])
                    {
                    case 1:
                        if(actionTimer2 > 0 && stats[15] == 2)
                            setMinotaurState(15);
                        else
                            setMinotaurState(27);
                        break;

                    case 3:
                    case 4:
                    case 6:
                        spawnAheadOfPlayer();
                        break;

                    default:
                        if(stats[5] == 2)
                            setMinotaurState(28);
                        else
                        if(hasItem(4500) && MathUtil.random(0, 100) < 0)
                            setMinotaurState(7);
                        else
                            setMinotaurState(0);
                        break;
                    }
                }
                break;

            case 18:
                if(isDone)
                    setMinotaurState(0);
                break;

            // Until actionTimer2 expires the actor is held 51200 sub-units (200 whole units) on
            // the far side of the player. Then placeNearPlayer puts it at the edge and it charges
            // with mode 20.
            case 19:
                if(actionTimer2 <= 0)
                {
                    placeNearPlayer();
                    setTarget(Game.player.posX, Game.player.posY, 20);
                } else
                if(Game.player.posX < posX)
                    posX = Game.player.posX + 51200;
                else
                    posX = Game.player.posX - 51200;
                break;

            case 20:
                // Charge for kinds 2, 3, 4 and 6. While attackTimer2 runs, placeNearPlayer keeps
                // the actor pinned. Once it expires the actor moves until contact (hit of 5, state
                // 22, stats[7] back to 3) or until actionTimer2 runs out, which picks the next
                // pass or a rest per kind.
                switch(stats[0])
                {
                case 2:
                case 3:
                case 4:
                case 6:
                    if(attackTimer2 <= 0)
                    {
                        if(actionTimer2 <= 0)
                        {
                            switch(stats[0])
                            {
                            case 2:
                                if(stats[7] == 4)
                                {
                                    stats[7] = 2;
                                    spawnAheadOfPlayer();
                                } else
                                {
                                    setMinotaurState(14);
                                    actionTimer2 = 6000;
                                    stats[7] = 3;
                                }
                                break;

                            case 3:
                                setMinotaurState(14);
                                actionTimer2 = 6000;
                                break;

                            case 4:
                                spawnAheadOfPlayer();
                                break;

                            case 6:
                                // Kind 6 repeats passes while the stats[10] countdown kept by
                                // placeNearPlayer stays positive; at 0, resetStatus(0) ends the
                                // sequence.
                                if(stats[10] > 0)
                                    spawnAheadOfPlayer();
                                else
                                    resetStatus(0);
                                break;

                            default:
                                break;
                            }
                            break;
                        }
                        moveWithCollision();
                        Game.targetEntity = this;
                        if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                        {
                            addEffect(5, (facing == 1 ? 1 : -1) * 20, false);
                            setMinotaurState(22);
                            stats[7] = 3;
                        }
                        break;
                    }
                    placeNearPlayer();
                    Game.targetEntity = this;
                    break;

                case 5:
                    // For kind 5, contact sets player health to 0 and sends action 2.
                    setTarget(Game.player.posX, Game.player.posY, 20);
                    moveWithCollision();
                    Game.targetEntity = this;
                    if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                    {
                        Game.player.health = 0;
                        Game.player.sendAction(2);
                        setMinotaurState(0);
                    }
                    break;

                default:
                    break;
                }
                break;

            case 21:
                switch(stats[0])
                {
                case 2:
                case 3:
                case 4:
                case 6:
                    {
                        // Window in sub-units: i is scroll << 8 and j lies 102400 (400 << 8)
                        // beyond it. With scroll 1000, i is 256000 and j is 358400, and the pass
                        // ends once posX reaches 245760 or 368640 or the timer expires, followed
                        // by a 2000 ms wait in state 19.
                        int i = MediaMixer.getScrollX(1) << 8;
                        int j = 102400 + i;
                        if(actionTimer2 <= 0 || posX <= i - 10240 || posX >= j + 10240)
                        {
                            setMinotaurState(19);
                            actionTimer2 = 2000;
                        } else
                            moveWithCollision();
                        break;
                    }

                default:
                    break;
                }
                break;

            // States 22 to 24 form a three-step sequence with hits in 22 and 24; kinds 3, 4 and 6
            // follow it with another pass.
            case 22:
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                    addEffect(10, (facing == 1 ? 1 : -1) * 20, false);
                if(isDone)
                    setMinotaurState(23);
                break;

            case 23:
                if(isDone)
                    setMinotaurState(24);
                break;

            case 24:
                if(isNearPlayer() && rectsOverlap(getTilesLayer2(), Game.player.getTilesLayer0()))
                    addEffect(10, (facing == 1 ? 1 : -1) * 20, true);
                if(isDone)
                    switch(stats[0])
                    {
                    case 3:
                    case 4:
                        spawnAheadOfPlayer();
                        break;

                    case 6:
                        if(stats[10] > 0)
                            spawnAheadOfPlayer();
                        else
                            resetStatus(0);
                        break;

                    default:
                        setMinotaurState(0);
                        break;
                    }
                break;

            case 25:
                if(isDone)
                {
                    setMinotaurState(26);
                    actionTimer2 = 10000;
                }
                break;

            // During the 10000 ms hold, Game.setPosition(5, 10) runs every update and the player
            // is hit with 5 unless player.isDisabled is set. When the player is disabled or the
            // hold ends, linked actors are released once through stats[16].
            case 26:
                if(actionTimer2 <= 0)
                {
                    setMinotaurState(15);
                    actionTimer2 = stats[5] != 1 ? 6000 : 3000;
                    if(stats[16] == 1)
                        releaseLinkedEnemies();
                } else
                {
                    Game.setPosition(5, 10);
                    if(!Game.player.isDisabled)
                        addEffect(5, (facing == 1 ? 1 : -1) * 20, true);
                    else
                    if(stats[16] == 1)
                        releaseLinkedEnemies();
                }
                break;

            case 27:
                if(isDone)
                    setMinotaurState(0);
                break;

            case 34:
                if(isDone)
                {
                    die();
                    setMinotaurState(3);
                }
                break;

            // stats[17] makes the 10 damage and action 64 apply on the first update only. Health
            // is restored to 11% with integer division: maxHealth 500 gives 55, which is above the
            // 10% phase-2 test (5500 > 5000), so that test does not fire again at once.
            case 35:
                if(stats[17] == 0)
                {
                    stats[17] = 1;
                    Game.player.sendAction(64);
                    Game.player.health -= 10;
                }
                if(isDone)
                {
                    stats[5] = 1;
                    health = maxHealth * 11 / 100;
                    stats[6] = 3;
                    stats[7] = 3;
                    stats[8] = 3;
                    setMinotaurState(0);
                }
                break;

            default:
                break;
            }
            // A sound plays when the frame passes a key frame since the last update, so a skipped
            // frame still triggers it. Because lastPhase is static, the previous frame compared is
            // whichever actor updated last.
            switch(sprite.getCurrentIndex())
            {
            case 9:
                if(lastPhase < 2 && sprite.getFrameIndex() >= 2)
                    Game.tryPlaySound(1, 18, false);
                break;

            case 20:
                if(lastPhase < 1 && sprite.getFrameIndex() >= 1 || lastPhase < 14 && sprite.getFrameIndex() >= 14 || lastPhase < 38 && sprite.getFrameIndex() >= 38)
                    Game.tryPlaySound(1, 18, false);
                break;

            default:
                break;
            }
            lastPhase = sprite.getFrameIndex();
        }
    }

    /**
     * Integrates velocity over frameTime, clamps Y and updates the water flag. Inside the battle
     * zone's X range it reverts blocked axes separately, so the actor slides along walls.
     */
    private void moveWithCollision()
    {
        int i = posX;
        int j = posY;
        // Only an actor that started in an open cell is corrected, so one already inside a blocked
        // cell can still move out; state 21 is never corrected.
        boolean flag = isOpen(posX, posY);
        if(state == 21)
            flag = false;
        // Velocity is scaled per 1024 time units: velX 512 with frameTime 32 moves 16384 >> 10 =
        // 16 sub-units. driftX is in whole units, so driftX 1 with frameTime 32 adds 8192 >> 10 =
        // 8 sub-units.
        posX += (velX * MathUtil.frameTime) >> 10;
        posX += ((driftX << 8) * MathUtil.frameTime) >> 10;
        posY += (velY * MathUtil.frameTime) >> 10;
        clampY();
        isDisabled = Game.isWaterAt(posX + 128 >> 8, posY + 128 >> 8);

        // Correction applies only while a battle zone is active and posX lies strictly between
        // Game.lastAction and Game.minDistance.
        if(flag && Game.battleZoneId != -1 && posX > Game.lastAction && posX < Game.minDistance &&
           (!isOpen(posX, posY) || isBlocked(posX, posY, false)))
        {
            // Each axis is tested with the other axis at its old value: X stays only if the
            // horizontal move alone is clear, and Y only if the vertical move alone is clear.
            if(!isOpen(posX, j) || isBlocked(posX, j, false))
                posX = i;
            if(!isOpen(i, posY) || isBlocked(i, posY, false))
                posY = j;
            // Recomputed because the position may have been reverted.
            isDisabled = Game.isWaterAt(posX + 128 >> 8, posY + 128 >> 8);
        }
    }

    /**
     * Clamps Y to stats[18]..stats[19], ignoring each bound that is 0. The clamp is undone if it
     * would move the actor from an open cell into a blocked one.
     */
    private void clampY()
    {
        boolean flag = isOpen(posX, posY);
        int i = posY;
        if(stats[19] != 0 && posY > stats[19])
            posY = stats[19];
        if(stats[18] != 0 && posY < stats[18])
            posY = stats[18];
        if(posY != i)
        {
            if(flag && !isOpen(posX, posY))
                posY = i;
            else
                (new StringBuffer()).append("Adjusting ").append(entityId).append("'s Y to ").append(posY + 128 >> 8);
        }
    }

    /**
     * Reached from the full-health check; it sets the per-kind flags, records the current bracket
     * so only later drops fire, and always ends in state 0. For kind 6, stats[10] is set to 2
     * before placeNearPlayer, which decrements it to 1 when attackTimer2 has expired.
     */
    private void resetState()
    {
        stats[5] = 0;
        stats[13] = getHpBracket();
        switch(stats[0])
        {
        case 1:
            stats[6] = 0;
            stats[7] = 0;
            stats[8] = 0;
            stats[14] = 0;
            attackTimer2 = 15000;
            break;

        case 2:
            stats[6] = 3;
            stats[7] = 3;
            stats[8] = 0;
            break;

        case 3:
        case 4:
            stats[6] = 0;
            stats[7] = 1;
            stats[8] = 0;
            placeNearPlayer();
            break;

        case 0:
            stats[6] = 3;
            stats[7] = 0;
            stats[8] = 0;
            break;

        case 5:
            stats[6] = 0;
            stats[7] = 1;
            stats[8] = 0;
            break;

        case 6:
            stats[6] = 3;
            stats[7] = 1;
            stats[8] = 0;
            stats[10] = 2;
            placeNearPlayer();
            break;

        }
        setMinotaurState(0);
    }

    /**
     * Undoes the revive loop in the phase logic: it marks matching linked actors dead again and
     * clears stats[16], so it runs once per arming.
     */
    private void releaseLinkedEnemies()
    {
        stats[16] = 0;
        for(Actor actor = actorLists[1]; actor != null; actor = actor.next)
            if(actor.type == 21 && !actor.isRemoved && !actor.dead && actor.frameIndex == 1 && actor.sprite.getCurrentIndex() == 2)
                actor.dead = true;
    }

    /**
     * Keeps the actor on the side it already occupies relative to the player. A player left of the
     * actor puts it at scroll+600 with facing 0; otherwise it goes to scroll-200 with facing 1. Y
     * snaps to the player and is clamped only when attackTimer2 has expired, which is also when
     * kind 6's stats[10] counts down.
     */
    private void placeNearPlayer()
    {
        if(Game.player.posX < posX)
        {
            posX = (MediaMixer.getScrollX(1) + 400 + 200) << 8;
            facing = 0;
        } else
        {
            posX = (MediaMixer.getScrollX(1) - 200) << 8;
            facing = 1;
        }
        if(attackTimer2 <= 0)
        {
            posY = Game.player.posY;
            clampY();
            if(stats[0] == 6)
                stats[10]--;
        }
    }

    /**
     * Sets a mode-21 target at the current Y on the opposite side: facing 1 aims at scroll+600 and
     * facing 0 at scroll-200. An actor placed at scroll+600 by placeNearPlayer, facing 0,
     * therefore crosses to scroll-200.
     */
    private void spawnAheadOfPlayer()
    {
        int i = MediaMixer.getScrollX(1) + 200 + (400 * (facing != 1 ? -1 : 1));
        setTarget(i << 8, posY, 21);
    }

    /**
     * accumX and accumY are static, so this clears them for every actor; hitCount is kept while
     * dying in state 2.
     */
    private void resetCounters()
    {
        accumX = 0;
        accumY = 0;
        accelX = 0;
        if(state != 2)
            hitCount = 0;
    }

    /**
     * Detaches dependents by setting their type to -1. The field holding the owner id depends on
     * the type: stats[0] for 41, 42, 46 and 47, stats[43] for 45, and stats[1] for 49 to 51. Types
     * that pass the filter but are missing from the switch are left alone.
     */
    private void removeLinkedEntities()
    {
        for(Actor actor = actorLists[1]; actor != null; actor = actor.next)
            if(actor != null && (isMinionState(actor.type) || actor.type == 41 || actor.type == 42))
            {
                if(actor.isRemoved)
                    continue;
                switch(actor.type)
                {
                case 41:
                    if(actor.stats[0] == entityId)
                        actor.type = -1;
                    break;

                case 42:
                    if(actor.stats[0] == entityId)
                        actor.type = -1;
                    break;

                case 45:
                    if(actor.stats[43] == entityId)
                        actor.type = -1;
                    break;

                case 46:
                    if(actor.stats[0] == entityId)
                        actor.type = -1;
                    break;

                case 47:
                    if(actor.stats[0] == entityId)
                        actor.type = -1;
                    break;

                case 49:
                    if(actor.stats[1] == entityId)
                        actor.type = -1;
                    break;

                case 50:
                    if(actor.stats[1] == entityId)
                        actor.type = -1;
                    break;

                case 51:
                    if(actor.stats[1] == entityId)
                        actor.type = -1;
                    break;
                }
            }

    }

    /**
     * Clears only the pending state and the readiness flag; actionQueued keeps its value.
     */
    private static void resetStatics()
    {
        nextState = -1;
        actionReady = false;
    }

    /**
     * Reads global input each update and, in states where an action is allowed, raises the shared
     * action flags and chooses nextState.
     */
    private void checkTriggers()
    {
        if(sprite.getFrameIndex() == 4 && KIND_DEFAULT == 0)
            KIND_DEFAULT = 5;
        boolean flag = false;
        // Input 11 is refused in water or while frozen, and alternateMode limits it to state 11.
        // Zeroing Game.inputKey consumes it so later readers do not act on it again, and it sets
        // no nextState.
        if(Game.inputKey == 11)
        {
            if(isDisabled || isFrozen)
                flag = false;
            else
            if(alternateMode)
                flag = state == 11;
            else
                flag = state == 11 || state == 12 || state == 13 || state == 15 || state == 26;
            if(flag)
            {
                Game.inputKey = 0;
                actionReady = true;
                actionQueued = true;
            }
        }
        // Action code 1 maps to state 18 and code 7 to 19. Codes 3 and 5 map to 20 or 21 mirrored
        // by facing: with facing 0, code 3 gives 20 and code 5 gives 21.
        if(Game.actionCode == 1 && canAttack(1))
        {
            actionReady = true;
            actionQueued = true;
            nextState = 18;
        }
        if(Game.actionCode == 7 && canAttack(2))
        {
            actionReady = true;
            actionQueued = true;
            nextState = 19;
        }
        if(Game.actionCode == 3 && canAttack(3))
        {
            actionReady = true;
            actionQueued = true;
            if(facing == 0)
                nextState = 20;
            else
                nextState = 21;
        }
        if(Game.actionCode == 5 && canAttack(4))
        {
            actionReady = true;
            actionQueued = true;
            if(facing == 0)
                nextState = 21;
            else
                nextState = 20;
        }
    }
}
