/*
 * Runs the per-tick behaviour of a non-player actor. `tick()` drives a state machine keyed by
 * `state`: it moves the actor by velocity and drift scaled by `MathUtil.deltaTime`, undoes moves
 * into tiles that are not open, and deals or takes damage through `GameWorld.player` and other
 * actors. All actors form a singly linked list from `firstActor` through `nextActor`, and many
 * statics (`activeActor`, `focus`, `isFrozen`, `alternateMode`, `cutsceneState`) are shared by
 * every instance and with GameWorld. Per-actor settings and counters live in `stats` at fixed
 * indices. An actor with `attachedTo` set cycles a small idle/act loop, an actor with `stats[51]`
 * of 1 or 2 acts as a patrolling trigger for GameWorld's action prompt, and every other actor runs
 * the full combat machine.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * Instances are chained through `nextActor` starting at `firstActor`, and `tick()` reads and
 * writes GameWorld's player, camera and action-prompt fields directly, so it must run on the same
 * thread that updates GameWorld.
 */
final class Actor implements ActorListener, Updatable
{
    public static int bonusPoints;
    public static int comboBonus;
    static int cameraX;
    static int cameraY;
    private static int frameTicks;
    /**
     * In state 11 a positive value makes a repositioning actor try `allocSlot()`, and it leaves
     * repositioning as soon as a slot is granted.
     */
    private static int cutsceneState;
    private static int turnTimer;
    static boolean forceIdle;
    /**
     * Set to null in state 25 when the actor that holds it is removed, so it never keeps pointing
     * at an actor whose `type` is -1.
     */
    static Actor activeActor;
    /**
     * `finishing` and `finished` are shared by all actors: in state 38 they turn off the
     * horizontal pushback and the vertical alignment with the player.
     */
    private static boolean finishing;
    private static boolean finished;
    /**
     * Copied into `driftX` on every tick of state 6 while its animation is still playing.
     */
    private static int guardFrameDelay;
    static boolean paused;
    static int x;
    static int y;
    static int z;
    private static int minY = 0;
    static boolean cinematicSkip = false;
    static int idCounter = 1;
    /**
     * Head of the actor list. State 7 walks it to find other actors its rectangle overlaps.
     */
    static Actor firstActor = null;
    static boolean paused2 = false;
    /**
     * The trigger actor that last armed the action prompt. Only that actor disarms the prompt when
     * the player walks out of its box.
     */
    static Actor focus = null;
    static boolean allDone = false;
    /**
     * `isFrozen` and `alternateMode` are global mode flags. They change which branch states 1, 11,
     * 22 and 26 take, and `alternateMode` also stops `chooseNextAction()` from firing when
     * `stateTimer` runs out.
     */
    public static boolean isFrozen = false;
    public static boolean alternateMode = false;
    static int cameraLockTarget;
    /**
     * The value `cooldown` is reset to whenever a close-range attack attempt starts in state 1 or
     * 4.
     */
    private static int attackCooldownMax;
    /**
     * `anchorX` and `anchorY` are the point that state 30 homes in on when `stats[45]` is 22 or
     * 25. They are shared, not per actor.
     */
    private static int anchorX;
    private static int anchorY;
    /**
     * The vertical position states 38 to 40 pin `posY` to, so movement code earlier in the tick
     * cannot shift the actor up or down.
     */
    private static int lastY;
    int entityId;
    /**
     * Indexed settings and counters. The damage formulas use `stats[23]` as base damage. Speeds
     * derive from `stats[29]`, and `stats[45]` selects the variant behaviours. `stats[47]` is the
     * combo stage (-1 to 3) and `stats[51]` picks the branch. `stats[52]` and `stats[53]` are
     * patrol bounds scaled by `<< 8`. `stats[69]` is an emitter index or -1, `stats[71]` is the
     * health percentage that starts a cinematic, and `stats[72]` is the vertical speed used by
     * some animations. `stats[73]` turns to 1 once and raises damage.
     */
    int[] stats;
    int[] bounds;
    /**
     * Set to -1 when the actor scrolls past the right edge in state 3 or finishes state 25.
     */
    int type;
    /**
     * Positions are kept scaled by 256: `posX + 128 >> 8` rounds to whole units, and patrol bounds
     * are compared after `<< 8`.
     */
    int posX;
    int posY;
    /**
     * Screen coordinates refreshed by `computeScreenPos()`. Several states compare them with 400
     * horizontally and 325 vertically to decide when the actor has left the view.
     */
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    /**
     * While true, `velX` and `velY` are not added to the position, and the tile rollback for that
     * step is skipped.
     */
    boolean attacking;
    /**
     * Recomputed every combat tick from `GameWorld.isWaterAt` at the actor's rounded position. It
     * switches state 1 and the hit branch of state 26 to their alternate paths.
     */
    boolean isDisabled;
    boolean hasTarget;
    /**
     * Hit tests in states 26, 30 and 32 run only when the sprite's current frame index differs
     * from this value.
     */
    private int lastAnimFrame;
    private int recoveryTimer;
    Actor nextActor;
    /**
     * `homeX` and `homeY2` hold the position at the start of the tick. The tile-collision code
     * restores them axis by axis when a move lands somewhere blocked.
     */
    private int homeX;
    /**
     * Selects the stop distance in state 2: 1 uses 30720 and 0 uses 10240. Any other value leaves
     * `velX` untouched.
     */
    private int phase2;
    /**
     * Counts down on every tick of state 25. The actor is removed only after its animation ends
     * and this value is zero or below.
     */
    private int fadeTimer;
    private int hitFlashTimer;
    /**
     * `driftX` and `driftY` are extra per-tick displacements in unscaled units. They are shifted
     * by 8 and by `deltaTime` after the state switch, and `driftX` is reset to 0 every combat tick
     * before the switch.
     */
    private int driftY;
    private boolean attackFlag;
    /**
     * -1 means no slot. `releaseSlot()` runs when the actor is left of the screen, or right of it
     * with any slot other than 0.
     */
    private int assignedSlot;
    private int guardTimer;
    /**
     * Tick counter for state 15: the teleport happens once its value before the increment exceeds
     * 20.
     */
    private int warpTicks;
    private int homeY2;
    /**
     * Velocity per 1024 units of `deltaTime`, except in state 13 where it is added raw each tick.
     */
    private int velX;
    private int velY;
    private int driftX;
    /**
     * `targetX` and `targetY` are the destination for repositioning (state 11), the timed glide
     * (state 13) and the teleport (state 15).
     */
    private int targetX;
    private int targetY;
    /**
     * In state 32, `comboStep` remembers the last frame that spawned a summon (or -1 once the
     * single spawn has fired), and `comboCount2` counts the summon animations still to play for
     * `stats[45]` 18.
     */
    private int comboStep;
    private int comboCount2;
    /**
     * Counts up during states 6 and 7. After 6000 these states end even if the animation never
     * reports done.
     */
    private int animTimer;
    private int stateTimer;
    private int restTimer;
    private int blockTimer;
    /**
     * 1 faces toward larger `posX` (positive velocities and drifts), 0 toward smaller.
     */
    int facing = 1;
    private int selectedIndex = -1;
    boolean dead = false;
    boolean isRemoved = false;
    /**
     * `heightOffset` and `hitCount` form a vertical bounce: `hitCount` works as upward speed and
     * decays until `heightOffset` drops back to 0.
     */
    int heightOffset = 0;
    int hitCount = 0;
    Actor owner = null;
    private int phase = 0;
    private int[][] cells = null;
    /**
     * Decremented on the battle-zone actor when one of its attackers leaves through the low-health
     * cinematic.
     */
    private int attackerCount = 0;
    /**
     * Milliseconds until an attached actor picks its next action. It is reset to a random
     * 2500–5000 after each choice.
     */
    private int attackDelay = 0;
    private boolean canCombo = false;
    /**
     * Decides the end of state 16: true returns to idle, false starts attack animation 5.
     */
    private boolean foundSpot = false;
    private Actor attachedTo = null;
    private int cooldown = 0;
    /**
     * When true, `tick()` returns at once, so the actor neither moves nor changes state.
     */
    public boolean ignoreBounds = false;
    private int childCount = 0;
    /**
     * Id passed to `findById` to find the actor whose `childCount` drops when this one leaves
     * through the cinematic.
     */
    private int targetId = -1847;
    public MediaMixer sprite = null;
    private MediaMixer auxSprite = null;

    /**
     * Advances the actor by one frame. In the combat branch the order matters: collision rollback
     * uses the pre-move snapshot; timers tick before the state switch; drift and bounce are
     * applied after it; and `pushApart`, `clampToFree`, `updateFloating` and `applyFollowTarget`
     * always run last.
     */
    private void tick() {
        if (ignoreBounds) {
            return;
        }

        // Low health on an enemy with a linked cinematic starts that cinematic instead of the normal update
        if (stats[44] != -1 && stats[44] != 65535
                && health > 0 && health * 100 <= stats[71] * maxHealth) {
            new StringBuffer().append("enemy trigger cinematic").append(entityId);
            // The threshold test compares `health * 100` with `stats[71] * maxHealth`, so
            // `stats[71]` is a percentage. With `maxHealth` 200 and `stats[71]` 30 it fires at
            // `health` 60 or lower, but never at 0 or below.
            GameWorld.runCommand(100, stats[48], stats[44], -1, -1);
            isRemoved = true;
            GameWorld.player.sendAction(0);
            checkCollisions();

            // The spawner's `childCount` is decremented only when a battle-zone actor was found,
            // so outside a battle zone neither counter changes.
            Actor parent = findByKey(GameWorld.battleZoneId);
            if (parent != null) {
                parent.attackerCount--;
                Actor spawner = findById(targetId);
                if (spawner != null) {
                    spawner.childCount--;
                }
            }
            return;
        }

        homeX = posX;
        homeY2 = posY;

        // A negative `stats[69]` means no linked emitter. If the emitter's field 4 is 0 the link
        // is dropped for good; otherwise its tile flag is cleared and its track is moved to this
        // actor every tick.
        if (stats[69] >= 0) {
            if (GameWorld.emitterData[stats[69]][4] == 0) {
                stats[69] = -1;
            } else {
                GameWorld.setTileFlag(stats[69], 0);
                GameWorld.setTrackOffset(stats[69], posX, posY);
            }
        }

        // An attached actor skips all movement and only cycles animations. State 45 waits out
        // `attackDelay`, then picks state 43 with a one-in-four roll, or always when
        // `attachedTo.stats[4]` is 8, and state 44 otherwise. States 43, 44, 46 and 47 return to
        // 45 when their animation ends.
        if (attachedTo != null) {
            attackDelay -= MathUtil.deltaTime;
            boolean animDone = sprite.isDone();
            switch (state) {
                case 0:
                    setState(45);
                    break;
                case 43:
                    if (animDone) setState(45);
                    break;
                case 44:
                    if (animDone) setState(45);
                    break;
                case 45:
                    if (attackDelay <= 0) {
                        if (MathUtil.randomInt(0, 3) == 0 || attachedTo.stats[4] == 8) {
                            setState(43);
                        } else {
                            setState(44);
                        }
                        attackDelay = MathUtil.randomInt(2500, 5000);
                    }
                    break;
                case 46:
                    if (animDone) setState(45);
                    break;
                case 47:
                    if (animDone) setState(45);
                    break;
            }
        } else {
            // `stats[51]` of 1 or 2 sends the actor to the trigger branch at the end, and 10 makes
            // it skip the whole update.
            if (stats[51] != 1 && stats[51] != 2) {
                if (stats[51] == 10) {
                    return;
                }

                // Cleared every tick, so `attackFlag` is true only on ticks where a branch below
                // starts an attack or a knockdown animation.
                attackFlag = false;
                if (hitFlashTimer > 0) hitFlashTimer -= MathUtil.deltaTime;
                cooldown -= MathUtil.deltaTime;

                // Openness of the starting position, taken before any movement. It gates the
                // rollback below and is passed to `clampToFree` at the end.
                boolean open = isOpen(homeX, homeY2);
                if (screenX < -1 || (screenX > 401 && assignedSlot != 0)) {
                    releaseSlot();
                }

                boolean animDone = sprite.isDone();
                // With `velX` 5120 and `deltaTime` 50, `posX` grows by 5120*50>>10 = 250. State 13
                // adds velocity raw because it already works out a per-tick step from the
                // animation frames.
                if (!attacking) {
                    if (state != 13) {
                        posX += velX * MathUtil.deltaTime >> 10;
                        posY += velY * MathUtil.deltaTime >> 10;
                    } else {
                        posX += velX;
                        posY += velY;
                    }

                    driftX = 0;

                    // Rollback applies only inside an active battle zone, between
                    // `GameWorld.lastAction` and `GameWorld.minDistance` horizontally, when the
                    // start was open and the new position is closed or blocked. The dash states 36
                    // and 37 are exempt, so they may pass through.
                    if (open && state != 36 && state != 37 && GameWorld.battleZoneId != -1
                            && posX > GameWorld.lastAction && posX < GameWorld.minDistance
                            && (!isOpen(posX, posY) || isBlocked(posX, posY, false))) {

                        // Horizontal part: if moving only horizontally hits a wall, x is restored.
                        // When the actor has no vertical speed it is first nudged 512 downward,
                        // provided that spot at the old x is free.
                        if (!isOpen(posX, homeY2) || isBlocked(posX, homeY2, false)) {
                            if (velY == 0 && !alternateMode && isOpen(homeX, posY + 512)
                                    && !isBlocked(homeX, posY + 512, false)) {
                                posY += 512;
                            }
                            posX = homeX;
                        }

                        // Vertical part: checked at the restored x, so a diagonal move that is
                        // blocked only vertically keeps its horizontal progress.
                        if (!isOpen(homeX, posY) || isBlocked(homeX, posY, false)) {
                            posY = homeY2;
                        }

                        if (posX == homeX && posY == homeY2 && stats[42] == 1) {
                            stats[42] = 0;
                            chooseAttackAction();
                            stateTimer = 2000;
                        }

                        // An actor with `stats[45]` 18, stuck horizontally, picks a band from its
                        // distance to the player: up to 19200 is band 0, up to 47872 band 1, up to
                        // 64000 band 2. For example 30000 gives band 1, which alone re-plans an
                        // attack with a 1000 timer. A distance of 0 or over 64000 leaves
                        // `stats[42]` unchanged.
                        if (posX == homeX && MathUtil.absValue(posY - homeY2) <= 512
                                && stats[45] == 18 && !isBlocked(posX, posY, false)) {
                            if (GameWorld.absOf(posX - GameWorld.player.posX) <= 19200
                                    && GameWorld.absOf(posX - GameWorld.player.posX) > 0) {
                                stats[42] = 0;
                            } else if (GameWorld.absOf(posX - GameWorld.player.posX) <= 47872
                                    && GameWorld.absOf(posX - GameWorld.player.posX) > 19200) {
                                stats[42] = 1;
                            } else if (GameWorld.absOf(posX - GameWorld.player.posX) <= 64000
                                    && GameWorld.absOf(posX - GameWorld.player.posX) > 47872) {
                                stats[42] = 2;
                            }
                            if (stats[42] == 1) {
                                chooseAttackAction();
                                stateTimer = 1000;
                            }
                        }
                    }
                }

                // When `stateTimer` runs out in states 33, 1, 4 or 0, the actor re-plans through
                // `chooseNextAction()`, unless `alternateMode` is on. States that wait on the
                // timer themselves (18 and 45) also lose `deltaTime` here while it is positive, so
                // they count down twice per tick.
                if (stateTimer <= 0) {
                    if (state == 33 || state == 1 || state == 4 || state == 0) {
                        if (!alternateMode) chooseNextAction();
                    }
                } else {
                    stateTimer -= MathUtil.deltaTime;
                }

                // Samples the tile at the rounded position: `posX` 1000 gives (1000+128)>>8 = 4.
                if (GameWorld.isWaterAt(posX + 128 >> 8, posY + 128 >> 8)) {
                    isDisabled = true;
                } else {
                    isDisabled = false;
                }

                if (restTimer > 0) restTimer -= MathUtil.deltaTime;
                if (blockTimer > 0) blockTimer -= MathUtil.deltaTime;

                prepareStep();

                switch (state) {
                    // Checks run in order and the last `setState` wins: negative health sends the
                    // actor to 22, but a positive `heightOffset` then overrides it with 20. In
                    // `alternateMode` the actor always ends in state 1, and a `stats[45]` 21 actor
                    // with no timer left also gets a 500 delay.
                    case 0:
                        if (health < 0) {
                            attackFlag = true;
                            checkCollisions();
                            setState(22);
                        }
                        if (heightOffset > 0) {
                            setState(20);
                        }
                        if (health >= 0) {
                            faceTarget();
                        }
                        if (alternateMode) {
                            if (stateTimer <= 0 && stats[45] == 21) {
                                stateTimer = 500;
                            }
                            setState(1);
                        }
                        break;

                    case 1:
                        // Priority order: first the water case, when the squared rounded distance
                        // is at most 1600 (40 units) and the timer is out; then `alternateMode`,
                        // then `isFrozen`, then the normal close-range attack, and otherwise
                        // approach or attack planning.
                        if (isDisabled && GameWorld.distanceSquared(posX + 128 >> 8, posY + 128 >> 8,
                                GameWorld.player.posX + 128 >> 8,
                                GameWorld.player.posY + 128 >> 8) <= 1600 && stateTimer <= 0) {
                            setState(26);
                        } else if (alternateMode) {
                            // In `alternateMode`, within 19200 horizontally, a `stats[45]` 21
                            // actor with no timer left has a 40% chance to idle in state 0;
                            // otherwise the actor attacks through state 26.
                            if (MathUtil.absValue(posX - GameWorld.player.posX) <= 19200) {
                                if (stateTimer <= 0 && stats[45] == 21
                                        && MathUtil.randomInt(0, 99) < 40) {
                                    faceTarget();
                                    setState(0);
                                } else {
                                    faceTarget();
                                    setState(26);
                                }
                            } else if (!isInRange()) {
                                chooseMove();
                            }
                        } else if (isFrozen) {
                            if (cooldown < 0 && getDistance(posX, posY,
                                    GameWorld.player.posX, GameWorld.player.posY) <= 15360) {
                                cooldown = attackCooldownMax;
                                faceTarget();
                                setState(26);
                            } else {
                                chooseMove();
                            }
                        } else if (cooldown < 0 && getDistance(posX, posY,
                                GameWorld.player.posX, GameWorld.player.posY) <= 15360) {
                            cooldown = attackCooldownMax;
                            faceTarget();
                            if (stats[45] == 23) {
                                if (MathUtil.randomInt(0, 99) < 50) {
                                    attackFlag = true;
                                    playAnimation(7);
                                    setState(26);
                                }
                            } else if (MathUtil.randomInt(0, 99) < 50) {
                                attackFlag = true;
                                if (stats[45] == 25 && MathUtil.randomInt(0, 99) < 50) {
                                    playAnimation(5);
                                } else {
                                    playAnimation(7);
                                }
                                setState(26);
                            }
                        } else if (state != 13 && state != 15 && state != 16) {
                            if (!isInRange()) {
                                chooseMove();
                            } else {
                                chooseAttackAction();
                            }
                        }
                        break;

                    case 2:
                        // The actor runs at twice `stats[29]` in its facing direction until it
                        // passes `camera.posX + limit`, or until `camera.posX + 102400 - limit`
                        // when facing left. For example, with the camera at 0 and `phase2` 0 it
                        // stops past 10240 going right, or below 92160 going left. `phase2` 1
                        // widens `limit` to 30720 and then falls into the same code.
                        int limit = 10240;
                        if (stateTimer < 0) {
                            setState(0);
                        } else {
                            switch (phase2) {
                                case 1:
                                    limit = 30720;
                                case 0:
                                    if (facing == 1) {
                                        velX = stats[29] * 200 / 100;
                                        if (posX > limit + GameWorld.camera.posX) {
                                            setState(0);
                                        }
                                    } else {
                                        velX = -(stats[29] * 200 / 100);
                                        if (posX < GameWorld.camera.posX + 102400 - limit) {
                                            setState(0);
                                        }
                                    }
                                    break;
                            }
                        }
                        break;

                    case 3:
                        // Once the actor is past x 400 on screen it is removed by setting `type`
                        // to -1.
                        computeScreenPos();
                        if (screenX > 400) {
                            type = -1;
                        }
                        break;

                    case 4:
                        // This is the follow-up to a combo step. The attack chance is 80%, and
                        // unlike state 1, a variant other than 23 enters state 26 even when the
                        // roll fails; only `attackFlag` and the new animation depend on it. If the
                        // attack is not ready, a vertical gap under 3840 leads to `tryAmbush()`
                        // and a larger gap to repositioning in state 11.
                        if (cooldown < 0 && getDistance(posX, posY,
                                GameWorld.player.posX, GameWorld.player.posY) <= 15360) {
                            cooldown = attackCooldownMax;
                            faceTarget();
                            if (stats[45] == 23) {
                                if (MathUtil.randomInt(0, 99) < 80) {
                                    attackFlag = true;
                                    playAnimation(7);
                                    setState(26);
                                }
                            } else {
                                if (MathUtil.randomInt(0, 99) < 80) {
                                    attackFlag = true;
                                    if (stats[45] == 25 && MathUtil.randomInt(0, 99) < 50) {
                                        playAnimation(6);
                                    } else {
                                        playAnimation(7);
                                    }
                                    setState(26);
                                }
                            }
                        } else if (GameWorld.absOf(posY - GameWorld.player.posY) < 3840) {
                            if (13 != state) {
                                tryAmbush();
                            }
                        } else {
                            setState(11);
                        }
                        break;

                    case 5:
                        if (stateTimer <= 0) {
                            chooseNextAction();
                        }
                        break;

                    case 6:
                        // Ends on animation done or after 6000 of accumulated `deltaTime`. With
                        // `stats[45]` 25 and `maxHealth` 100, health of 30 or less switches once
                        // to state 49 and sets `stats[73]` to 1, which later multiplies its damage
                        // by 1.5.
                        animTimer += MathUtil.deltaTime;
                        if (animDone || animTimer > 6000) {
                            animTimer = 0;
                            if (stats[45] == 25 && stats[73] == 0 && health <= maxHealth * 3 / 10) {
                                stats[73] = 1;
                                setState(49);
                            } else if (restTimer > 0) {
                                setState(31);
                            } else if (heightOffset > 0) {
                                setState(20);
                            } else {
                                setState(0);
                                stateTimer = 1000;
                            }
                            clearTarget();
                        } else {
                            // If the actor is still moving while the animation plays, it leaves
                            // state 6 early: to rest state 31 while `restTimer` is running,
                            // otherwise through re-planning.
                            if (isInMotion()) {
                                if (restTimer > 0) {
                                    setState(31);
                                } else {
                                    chooseNextAction();
                                }
                            }
                            driftX = guardFrameDelay;
                        }
                        break;

                    case 7:
                        // Sequences 12, 117 and 42 slide the actor 100 units per second-equivalent
                        // away from its facing direction.
                        if (sprite.getCurrentIndex() == 12 || sprite.getCurrentIndex() == 117) {
                            driftX = (facing == 1 ? -1 : 1) * 100;
                        } else if (sprite.getCurrentIndex() == 42) {
                            driftX = (facing == 1 ? -1 : 1) * 100;
                        }

                        // Computed once per tick and tested against every other type-45 actor
                        // within 8960 vertically that is alive and not in states 6, 7, 21, 22 or
                        // 25. Each overlapping actor takes 10 damage with its own hit stun, or 0
                        // damage but still the stun when its `stats[45]` is 20.
                        int[] myRect = getTilesLayer0();
                        for (Actor other = firstActor; other != null; other = other.nextActor) {
                            if (other.type == 45 && other != this && !other.dead && !other.isRemoved
                                    && other.state != 7 && other.state != 22 && other.state != 25
                                    && other.state != 6 && other.state != 21
                                    && GameWorld.absOf(posY - other.posY) < 8960
                                    && rectsOverlap(myRect, other.getTilesLayer0())) {
                                if (other.stats[45] == 20) {
                                    other.applyDamage(0, other.getHitStun(), 3);
                                } else {
                                    other.applyDamage(10, other.getHitStun(), 3);
                                }
                            }
                        }

                        animTimer += MathUtil.deltaTime;
                        // When the animation ends, a `stats[45]` 22 or 25 actor close to the
                        // player (under 33280 horizontally and 7680 vertically) goes straight to
                        // state 28. A `stats[45]` 20 actor switches to animation 2, sets phase 2,
                        // and clears GameWorld's boss fields if it held the target. All others go
                        // to 21.
                        if (animDone || animTimer > 6000) {
                            animTimer = 0;
                            if ((stats[45] == 22 || stats[45] == 25)
                                    && GameWorld.absOf(posX - GameWorld.player.posX) < 33280
                                    && GameWorld.absOf(posY - GameWorld.player.posY) < 7680) {
                                setState(28);
                                initBurst();
                            } else if (stats[45] == 20) {
                                if (hasTarget) {
                                    GameWorld.bossId = -1;
                                    GameWorld.roundTimer = 0;
                                    GameWorld.bossFlag = false;
                                    hasTarget = false;
                                }
                                phase = 2;
                                stats[2] = 2;
                                setAnimation(stats[2]);
                                setState(21);
                            } else {
                                setState(21);
                            }
                        } else if (sprite.getFrameIndex() < 7) {
                            if (stats[45] == 22 || stats[45] == 25) {
                                if (sprite.getCurrentIndex() == 19 || sprite.getCurrentIndex() == 30) {
                                    velY = stats[72];
                                }
                            } else if (sprite.getCurrentIndex() == 12 || sprite.getCurrentIndex() == 117
                                    || sprite.getCurrentIndex() == 13) {
                                velY = stats[72];
                            }
                        }
                        break;

                    case 8:
                        // Backs off at 20 units per tick: shifting by 8 gives `velX` ±5120. When
                        // the animation ends there is a 30% roll for a counter attack at combo
                        // stage 2; otherwise the actor goes idle.
                        driftX = (facing == 1 ? -1 : 1) * 20;
                        velX = driftX << 8;
                        if (animDone) {
                            recoveryTimer++;
                            if (MathUtil.randomInt(0, 100) < 30) {
                                stats[47] = 2;
                                faceTarget();
                                attackFlag = true;
                                playAnimation(7);
                                setState(26);
                            } else {
                                setState(0);
                            }
                        }
                        break;

                    case 10:
                        // From frame 2 on the actor sinks 2048 per tick, and it is removed through
                        // state 25 once `screenY` passes 325.
                        if (sprite.getFrameIndex() >= 2) {
                            posY += 2048;
                        }
                        if (screenY > 325) {
                            checkCollisions();
                            setState(25);
                        }
                        break;

                    case 11:
                        // Repositioning gives up a held slot first. Water-bound `stats[45]` 17
                        // actors and both global modes return to state 1. Otherwise the actor
                        // re-targets every 3000 with `computeKey()` and the walk animation.
                        if (assignedSlot != -1) {
                            releaseSlot();
                        } else if (isDisabled && stats[45] == 17) {
                            setState(1);
                        } else if (alternateMode) {
                            setState(1);
                        } else if (isFrozen) {
                            setState(1);
                        } else {
                            if (stateTimer <= 0) {
                                computeKey();
                                playAnim(2, -1);
                                stateTimer = 3000;
                            }

                            if (cutsceneState > 0) {
                                allocSlot();
                                if (assignedSlot != -1) {
                                    chooseNextAction();
                                    break;
                                }
                            }

                            boolean moving = false;
                            // A 5120 dead zone on each axis. With `targetX` 40000, `posX` 34000
                            // moves right but 35000 counts as arrived. Velocity is not cleared on
                            // arrival.
                            if (posY < targetY - 5120) {
                                velY = stats[29];
                                moving = true;
                            } else if (posY > targetY + 5120) {
                                velY = -stats[29];
                                moving = true;
                            }

                            if (posX < targetX - 5120) {
                                velX = stats[29];
                                if (sprite.getCurrentIndex() != 2) {
                                    reset(2, -1);
                                }
                                moving = true;
                            } else if (posX > targetX + 5120) {
                                velX = -stats[29];
                                if (sprite.getCurrentIndex() != 2) {
                                    reset(2, -1);
                                }
                                moving = true;
                            }

                            // Having arrived on both axes, the actor faces the target, and
                            // variants other than 20, 22, 23 and 25 play state 17 with no timer,
                            // outside the global modes and water.
                            if (!moving) {
                                faceTarget();
                                if (stats[45] != 22 && stats[45] != 25 && stats[45] != 20
                                        && stats[45] != 23 && !isDisabled && !alternateMode
                                        && !isFrozen) {
                                    setState(17);
                                    stateTimer = 0;
                                }
                            }
                        }
                        break;

                    case 12:
                        // Pushed at 15360 away from the player's side: to the right when the actor
                        // is right of the player.
                        if (posX > GameWorld.player.posX) {
                            velX = 15360;
                        } else {
                            velX = -15360;
                        }
                        if (animDone) {
                            initBurst();
                            chooseNextAction();
                        }
                        break;

                    case 13:
                        // Splits the remaining distance evenly over the remaining frames so the
                        // glide lands on the target. For example, 1000 left with 5 of 10 frames to
                        // go gives 200 per tick, added raw at the movement step. When `done`
                        // reaches `total`, velocity stays 0, so there is never a division by zero.
                        int total = sprite.getSequenceLength();
                        int done = sprite.getFrameIndex();
                        velX = 0;
                        velY = 0;
                        if (done < total) {
                            velX = (targetX - posX) / (total - done);
                            velY = (targetY - posY) / (total - done);
                        }
                        if (animDone) {
                            stats[47] = 2;
                            faceTarget();
                            attackFlag = true;
                            playAnimation(7);
                            setState(26);
                        }
                        break;

                    case 14:
                        if (animDone) {
                            attackFlag = true;
                            setState(0);
                        }
                        break;

                    case 15:
                        // Teleports to the target once the counter's old value exceeds 20, then
                        // plays the arrival state 16.
                        if (warpTicks++ > 20) {
                            posX = targetX;
                            posY = targetY;
                            setState(16);
                        }
                        break;

                    case 16:
                        if (animDone) {
                            faceTarget();
                            if (foundSpot) {
                                attackFlag = false;
                                setState(0);
                            } else {
                                stats[47] = 0;
                                attackFlag = true;
                                playAnimation(5);
                                setState(26);
                            }
                        }
                        break;

                    case 17:
                        if (animDone) {
                            setState(0);
                            stateTimer = 0;
                        }
                        break;

                    case 18:
                        // Besides its own decrement, the general countdown also applies while
                        // `stateTimer` is positive, so this wait lasts about half its nominal
                        // time.
                        stateTimer -= MathUtil.deltaTime;
                        if (stateTimer <= 0) {
                            setState(0);
                        }
                        break;

                    case 19:
                        // Falls 2560 per tick regardless of `deltaTime`, until it is below
                        // `screenY` 325.
                        posY += 2560;
                        computeScreenPos();
                        if (screenY > 325) {
                            checkCollisions();
                            setState(25);
                        }
                        break;

                    case 21:
                        if (animDone) {
                            chooseNextAction();
                            resetMotion();
                            clearTarget();
                        } else if (sprite.getFrameIndex() >= 5 && sprite.getFrameIndex() <= 7) {
                            driftX = (facing == 1 ? 1 : -1) * 175;
                        }
                        break;

                    case 22:
                    case 23:
                        // Health is forced to 0. A `stats[45]` 25 actor skips the knockdown
                        // animation and goes straight to removal.
                        health = 0;
                        if (stats[45] == 25) {
                            checkCollisions();
                            setState(25);
                        } else {
                            boolean finished = false;
                            // The listed sequences are knockdown animations already running, so
                            // they are left alone. Any other sequence means a knockdown must still
                            // be picked below.
                            switch (sprite.getCurrentIndex()) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 88:
                                case 102:
                                case 103:
                                case 109:
                                case 117:
                                    break;
                                case 39:
                                    finished = stats[45] != 25;
                                    break;
                                default:
                                    finished = true;
                            }

                            if (finished) {
                                attackFlag = true;
                                if (isDisabled) {
                                    playAnimation(56);
                                } else if (alternateMode) {
                                    playAnimation(88);
                                } else if (isFrozen) {
                                    playAnimation(102);
                                } else if (stats[45] == 25) {
                                    playAnimation(39);
                                } else if (canCombo && stats[45] != 22) {
                                    int seq = MathUtil.randomInt(0, 99) < 50 ? 13 : 117;
                                    playAnimation(seq);
                                } else {
                                    int seq = 13;
                                    if (this != null && type == 45) {
                                        if (stats[45] != 22) {
                                            int r = MathUtil.randomInt(0, 150);
                                            seq = r < 50 ? 109 : (r < 100 ? 13 : 117);
                                        }
                                    }
                                    playAnimation(seq);
                                }
                                driftX = 0;
                            }

                            // Sequences 13 and 117 slide the body 150 units away from its facing
                            // direction.
                            if (sprite.getCurrentIndex() == 13 || sprite.getCurrentIndex() == 117) {
                                driftX = (facing == 1 ? -1 : 1) * 150;
                            } else if (sprite.getFrameIndex() < 7) {
                                driftX = 0;
                            }

                            // Sequence 56 sinks 2048 per tick until off the bottom of the screen.
                            // Other knockdowns are removed when their animation ends, and state 23
                            // is removed on the first tick.
                            if (sprite.getCurrentIndex() == 56) {
                                posY += 2048;
                                if (screenY > 325) {
                                    checkCollisions();
                                    setState(25);
                                }
                            } else if (animDone || state == 23) {
                                checkCollisions();
                                setState(25);
                            }

                            if (animDone) {
                                velY = 0;
                            } else if (stats[45] == 22 || stats[45] == 25) {
                                if (sprite.getCurrentIndex() == 19 || sprite.getCurrentIndex() == 30) {
                                    velY = stats[72];
                                }
                            } else if (sprite.getCurrentIndex() == 12 || sprite.getCurrentIndex() == 117
                                    || sprite.getCurrentIndex() == 13) {
                                velY = stats[72];
                            }
                        }
                        break;

                    case 24:
                        driftY = 400;
                        // `+` binds tighter than `<<`, so the bottom edge is (scrollY +
                        // screenHeight) << 8, in the same scaled units as `posY`. Meanwhile
                        // `driftY` 400 moves the actor down.
                        int screenBottom = MediaMixer.getScrollY(1) + GameWorld.screenHeight << 8;
                        if (posY > screenBottom) {
                            setState(25);
                        }
                        break;

                    case 25:
                        // Removal needs both the animation to be done and `fadeTimer` at or below
                        // 0. The actor then frees its slot and clears `activeActor` if it holds
                        // it, and `type` -1 marks it removed.
                        if (animDone) {
                            if (fadeTimer <= 0) {
                                releaseSlot();
                                if (this == activeActor) {
                                    activeActor = null;
                                }
                                type = -1;
                            }
                        }
                        fadeTimer -= MathUtil.deltaTime;
                        break;

                    case 26:
                        // In water or either global mode, the attack hits whenever the frame
                        // changes while the rectangles overlap. Damage is `stats[23]`, doubled at
                        // combo stages 2 and 3, then ×1.5 when `stats[73]` is 1: `stats[23]` 6 at
                        // stage 2 deals 12, or 18.
                        if (isDisabled || alternateMode || isFrozen) {
                            if (lastAnimFrame != sprite.getFrameIndex()
                                    && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0())) {
                                int dmg = stats[23] * (stats[47] == 2 || stats[47] == 3 ? 2 : 1);
                                hitPlayer(stats[73] == 1 ? dmg * 3 >> 1 : dmg, (facing == 1 ? 1 : -1) * 20, false);
                            }
                            if (animDone) {
                                setState(0);
                                chooseNextAction();
                            }
                        } else {
                            // The normal attack is cancelled when the player is over 25600 away,
                            // the timer is out, or sequence 1 is playing. `stats[45]` 23 actors
                            // are never cancelled this way.
                            if ((getDistance(posX, posY, GameWorld.player.posX, GameWorld.player.posY) > 25600
                                    || stateTimer <= 0 || sprite.getCurrentIndex() == 1)
                                    && !isDisabled && !alternateMode && stats[45] != 23) {
                                stateTimer = 0;
                                setState(0);
                            }

                            if (lastAnimFrame != sprite.getFrameIndex()
                                    && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0())) {
                                if (isNearPlayer()) {
                                    boolean defending;
                                    // Combo stages 2 and 3 are treated as defending hits; any
                                    // other stage also resets `guardTimer`, which then sends the
                                    // next combo through state 0 instead of 15.
                                    switch (stats[47]) {
                                        case 2:
                                        case 3:
                                            defending = true;
                                            break;
                                        default:
                                            guardTimer = 0;
                                            defending = false;
                                    }

                                    if (GameWorld.player.health > 0) {
                                        boolean blocked = false;
                                        if (!defending) {
                                            Actor hero = GameWorld.player;
                                            // `stats[45]` 22 and 25 type-45 attackers cannot be
                                            // blocked.
                                            boolean canBlock = type == 45
                                                    && (stats[45] == 22 || stats[45] == 25) ? false : true;
                                            // The hero may guard when idle or walking and facing this attacker
                                            if (canBlock && (hero.state == 0 || hero.state == 1)
                                                    && (hero.posX - posX > 0) == (hero.facing == 0)) {
                                                // The comparison is true when the hero is right of
                                                // the attacker with `facing` 0, or left of it with
                                                // any other facing. The block then succeeds when r
                                                // is below 80.
                                                int r = MathUtil.randomInt(0, 100);
                                                new StringBuffer().append("hero guard:").append(r);
                                                if (r < 80) {
                                                    blocked = true;
                                                }
                                            }
                                        }

                                        // A block tells the player to play action 17 and puts this
                                        // attacker into recoil state 14, which returns to idle
                                        // with `attackFlag` set when it ends.
                                        if (blocked) {
                                            GameWorld.player.sendAction(17);
                                            setState(14);
                                        } else {
                                            int dmg = stats[23] * (stats[47] == 2 || stats[47] == 3 ? 2 : 1);
                                            hitPlayer(stats[73] == 1 ? dmg * 3 >> 1 : dmg, (facing == 1 ? 1 : -1) * 20, defending);
                                        }
                                    }
                                }
                            }

                            // On animation end, `stats[47]` advances the combo. Stage 0 goes to 1
                            // unless `guardTimer` is positive (which warps through state 15) or
                            // the variant is 23 (which ends the chain). Stage 1 goes to 2 except
                            // for variants 22 and 25. Stages 2 and 3 end with -1. The
                            // `setState(0)` after the switch runs last, so the state picked inside
                            // it is replaced while the new stage and `stats[37] = stats[25]`
                            // remain.
                            if (animDone) {
                                switch (stats[47]) {
                                    case 0:
                                        if (guardTimer <= 0) {
                                            if (stats[45] == 23) {
                                                stats[47] = -1;
                                                setState(0);
                                            } else {
                                                stats[47] = 1;
                                                setState(4);
                                            }
                                        } else {
                                            setState(15);
                                        }
                                        break;
                                    case 1:
                                        if (stats[45] == 22 || stats[45] == 25) {
                                            stats[47] = -1;
                                            setState(0);
                                            chooseNextAction();
                                        } else {
                                            stats[47] = 2;
                                            setState(4);
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        stats[47] = -1;
                                        setState(0);
                                        chooseNextAction();
                                        break;
                                    default:
                                        setState(0);
                                        break;
                                }
                                stats[37] = stats[25];
                            }
                        }
                        break;

                    case 27:
                        attackTimerExpire();
                        break;

                    case 28:
                        // Hits on every overlapping tick without the frame-change check, for a
                        // fixed 3, or 4 once `stats[73]` is 1.
                        if (rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0())
                                && isNearPlayer()) {
                            hitPlayer(stats[73] == 1 ? 4 : 3, (facing == 1 ? 1 : -1) * 20, true);
                        }
                        if (animDone) {
                            chooseNextAction();
                        }
                        break;

                    case 29:
                        // Runs at twice `stats[29]` toward the player until within 32000, then
                        // starts jump state 30 with `initBurst()`. If the player is in a special
                        // state it falls back to idle instead.
                        if (posX < GameWorld.player.posX) {
                            facing = 1;
                            if (GameWorld.player.posX - posX < 32000) {
                                new StringBuffer().append("Jump Kicking! ")
                                        .append(GameWorld.player.posX - posX + 128 >> 8);
                                if (GameWorld.player.isSpecialState()) {
                                    setState(0);
                                } else {
                                    initBurst();
                                    setState(30);
                                }
                            } else {
                                new StringBuffer().append("run to Kicking!")
                                        .append(GameWorld.player.posX - posX + 128 >> 8);
                                velX = stats[29] * 200 / 100;
                            }
                        } else {
                            facing = 0;
                            if (posX - GameWorld.player.posX < 32000) {
                                if (GameWorld.player.isSpecialState()) {
                                    setState(0);
                                } else {
                                    initBurst();
                                    setState(30);
                                }
                            } else {
                                velX = -(stats[29] * 200 / 100);
                            }
                        }
                        break;

                    case 30:
                        // Velocity is cleared each tick and set again only inside the open frame
                        // window (12–20, 0–20 or 4–13 by variant) while the player's state is not
                        // 9.
                        velX = 0;
                        velY = 0;
                        int minFrame, maxFrame;
                        if (stats[45] == 22) {
                            minFrame = 12;
                            maxFrame = 20;
                        } else if (stats[45] == 25) {
                            minFrame = 0;
                            maxFrame = 20;
                        } else {
                            minFrame = 4;
                            maxFrame = 13;
                        }

                        if (sprite.getFrameIndex() > minFrame && sprite.getFrameIndex() < maxFrame
                                && 9 != GameWorld.player.state) {
                            if (stats[45] == 22 || stats[45] == 25) {
                                // Variants 22 and 25 home in on the anchor at `stats[29]`
                                // horizontally and half that vertically, snapping when within half
                                // speed. With `stats[29]` 2048, a gap under 1024 snaps onto the
                                // anchor.
                                if (posX < anchorX) {
                                    velX = stats[29] * 100 / 100;
                                } else {
                                    velX = -(stats[29] * 100 / 100);
                                }
                                if (GameWorld.absOf(posX - anchorX) < stats[29] * 50 / 100) {
                                    posX = anchorX;
                                }
                                if (posY < anchorY) {
                                    velY = stats[29] * 50 / 100;
                                } else {
                                    velY = -(stats[29] * 50 / 100);
                                }
                                if (GameWorld.absOf(posY - anchorY) < stats[29] * 50 / 100) {
                                    posY = anchorY;
                                }
                            } else if (posX < GameWorld.player.posX) {
                                velX = stats[29] * 200 / 100;
                            } else {
                                velX = -(stats[29] * 200 / 100);
                            }
                        }

                        if (lastAnimFrame != sprite.getFrameIndex()
                                && rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0())
                                && isNearPlayer()) {
                            // Damage is twice `stats[23]` (the `<< 1`), or three times it once
                            // `stats[73]` is 1.
                            hitPlayer(stats[73] == 1 ? stats[23] * 3 : stats[23] << 1,
                                    (facing == 1 ? 1 : -1) * 20, true);
                        }
                        // Variant 22 rests in state 31 for 4000 afterwards, variant 25 goes
                        // straight to idle, and all others re-plan.
                        if (animDone) {
                            if (stats[45] == 22) {
                                setState(31);
                                restTimer = 4000;
                            } else if (stats[45] == 25) {
                                setState(0);
                            } else {
                                chooseNextAction();
                            }
                        }
                        break;

                    case 31:
                        if (animDone) {
                            chooseNextAction();
                        }
                        break;

                    case 32:
                        if (lastAnimFrame != sprite.getFrameIndex()) {
                            // Variant 18 spawns one summon per animation run at frame 8 or later,
                            // with `comboStep` -1 marking it done, and replays animation 8 while
                            // `comboCount2` is positive. Other variants spawn on each new even
                            // frame from 2 on (2, 4, 6…), and `comboStep` stores the last one so
                            // it never repeats.
                            switch (stats[45]) {
                                case 18:
                                    if (sprite.getFrameIndex() >= 8 && comboStep == 0) {
                                        comboStep = -1;
                                        comboCount2--;
                                        spawnSummon(200);
                                    }
                                    break;
                                default:
                                    if (sprite.getFrameIndex() >= 2 && comboStep < sprite.getFrameIndex()
                                            && sprite.getFrameIndex() % 2 == 0) {
                                        comboStep = sprite.getFrameIndex();
                                        spawnSummon(200);
                                    }
                                    break;
                            }
                        }
                        if (animDone) {
                            if (stats[45] == 18 && comboCount2 > 0) {
                                attackFlag = true;
                                playAnimation(8);
                                comboStep = 0;
                            } else {
                                resetMotion();
                                chooseNextAction();
                                stats[37] = stats[25];
                            }
                        }
                        break;

                    case 33:
                        attackTimerExpire();
                        break;

                    case 34:
                        if (animDone) {
                            setState(18);
                        }
                        break;

                    case 36:
                        // A fixed `velX` of 102400 in the facing direction. This state skips the
                        // tile rollback at the movement step.
                        velX = 102400 * (facing == 1 ? 1 : -1);
                        if (animDone) {
                            setState(0);
                        }
                        break;

                    case 37:
                        // Rises at 12800 per 1024 of `deltaTime` (negative y), except for variant
                        // 25, which keeps its existing `velY`.
                        if (stats[45] != 25) {
                            velY = -12800;
                        }
                        if (animDone) {
                            setState(0);
                        }
                        break;

                    case 38:
                        // Unless `finishing` is set, the actor is pushed 768 away from its facing
                        // direction while within 10240 of the player horizontally. The move is
                        // undone if it lands on a tile that is not open.
                        if (!finishing) {
                            int newX = posX;
                            if (GameWorld.absOf(posX - GameWorld.player.posX) < 10240) {
                                posX -= (facing == 1 ? 1 : -1) * 768;
                            }
                            if (!isOpen(posX, posY)) {
                                posX = newX;
                            }
                        }

                        // Unless `finished` is set, the actor steps 512 toward the player's
                        // `posY`, undoes the step on a tile that is not open, and stores the
                        // result in `lastY`. Earlier movement this tick is cancelled by pinning to
                        // `lastY`.
                        if (!finished) {
                            int newY = posY;
                            if (GameWorld.absOf(posY - GameWorld.player.posY) > 0) {
                                if (posY - GameWorld.player.posY > 0) {
                                    posY -= 512;
                                    if (posY - GameWorld.player.posY < 0) {
                                        posY = GameWorld.player.posY;
                                    }
                                } else {
                                    posY += 512;
                                    if (posY - GameWorld.player.posY > 0) {
                                        posY = GameWorld.player.posY;
                                    }
                                }
                            }
                            if (!isOpen(posX, posY)) {
                                posY = newY;
                            }
                            lastY = posY;
                        }

                        posY = lastY;
                        // The outcome is read once GameWorld clears `actionActive`. Success goes
                        // to state 40, tells the player to play action 35, and when
                        // `pendingCutFlag` is set adds a delay from `minY` in debug mode or from
                        // `cutsceneState` otherwise. Failure goes to state 39 and player action
                        // 36.
                        if (!GameWorld.actionActive) {
                            if (GameWorld.actionSuccess) {
                                setState(40);
                                GameWorld.player.sendAction(35);
                                if (GameWorld.pendingCutFlag) {
                                    if (GameWorld.debugMode) {
                                        GameWorld.addDelay(GameWorld.minY, true);
                                    } else {
                                        GameWorld.addDelay(GameWorld.cutsceneState, true);
                                    }
                                }
                            } else {
                                setState(39);
                                GameWorld.player.sendAction(36);
                            }
                        }
                        break;

                    case 39:
                        posY = lastY;
                        // Hits on every overlapping tick with the combo-scaled damage formula from
                        // state 26, as no defending hit.
                        if (rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0())
                                && isNearPlayer()) {
                            int dmg = stats[23] * (stats[47] == 2 || stats[47] == 3 ? 2 : 1);
                            hitPlayer(stats[73] == 1 ? dmg * 3 >> 1 : dmg, (facing == 1 ? 1 : -1) * 20, false);
                        }
                        if (animDone) {
                            setState(0);
                        }
                        break;

                    case 40:
                        posY = lastY;
                        if (animDone) {
                            // `stateTimer` counts up while the animation plays, and the score and
                            // experience setters run each tick while the player's state is not 35.
                            // Once the animation ends, removal waits until `stateTimer` is 0 or
                            // below.
                            if (stateTimer <= 0) {
                                checkCollisions();
                                setState(25);
                            }
                        } else {
                            stateTimer += MathUtil.deltaTime;
                            if (GameWorld.player.state != 35) {
                                GameWorld.setScoreBonus(2, -1114112);
                                GameWorld.setExpValue(16, -16777216);
                            }
                        }
                        break;

                    case 41:
                        if (animDone) {
                            setState(0);
                        }
                        break;

                    case 42:
                        // Fixed damage of 8, or 12 once `stats[73]` is 1, on every overlapping
                        // tick.
                        if (rectsOverlap(getTilesLayer2(), GameWorld.player.getTilesLayer0())
                                && isNearPlayer()) {
                            hitPlayer(stats[73] == 1 ? 12 : 8, (facing == 1 ? 1 : -1) * 20, true);
                        }
                        if (animDone) {
                            setState(0);
                        }
                        break;

                    case 43:
                        if (animDone) {
                            setState(45);
                        }
                        break;

                    case 44:
                        if (animDone) {
                            setState(45);
                        }
                        break;

                    case 45:
                        // Like state 18, this decrement stacks with the general countdown, and the
                        // choice is 43 with a one-in-four roll, otherwise 44.
                        stateTimer -= MathUtil.deltaTime;
                        if (stateTimer <= 0) {
                            if (MathUtil.randomInt(0, 3) == 0) {
                                setState(43);
                            } else {
                                setState(44);
                            }
                        }
                        break;

                    case 48:
                        // Waits out `recoveryTimer` and then sends itself action 0.
                        recoveryTimer -= MathUtil.deltaTime;
                        if (recoveryTimer < 0) {
                            sendAction(0);
                        }
                        break;

                    case 49:
                        if (animDone) {
                            attackFlag = true;
                            setState(0);
                        }
                        break;

                    case 50:
                        // Chain of two animations, 50 then 51, before returning to idle.
                        if (animDone) {
                            setState(51);
                        }
                        break;

                    case 51:
                        if (animDone) {
                            setState(0);
                        }
                        break;
                }

                // Drift is applied after the state logic, scaled like velocity: `driftX` 100 with
                // `deltaTime` 40 adds 25600*40>>10 = 1000. If the combined drift lands on a tile
                // that is not open, both axes are restored together.
                int px = posX;
                int py = posY;
                posX += (driftX << 8) * MathUtil.deltaTime >> 10;
                posY += (driftY << 8) * MathUtil.deltaTime >> 10;

                if (!isOpen(posX, posY)) {
                    posX = px;
                    posY = py;
                }

                // Bounce: `hitCount` 1000 with `deltaTime` 32 raises `heightOffset` by
                // 16000*32>>10 = 500 and lowers `hitCount` by 32*12288>>10 = 384. When
                // `heightOffset` falls to 0 or below, both are zeroed.
                heightOffset += (hitCount << 4) * MathUtil.deltaTime >> 10;
                if (heightOffset > 0) {
                    hitCount -= MathUtil.deltaTime * 12288 >> 10;
                } else {
                    hitCount = 0;
                    heightOffset = 0;
                }

                // Runs on every combat tick after all movement. `clampToFree` gets the openness of
                // the starting position, not the final one.
                pushApart();
                clampToFree(open);
                updateFloating();
                applyFollowTarget();
            } else {
            // Patrolling trigger actor: walks between stats[52] and stats[53] and arms the player's action prompt
            if (stats[53] != stats[52]) {
                // The patrol moves 768 per tick regardless of `deltaTime`, and turns at bounds
                // given in unscaled units: `stats[52]` 10 turns at `posX` 2560. Equal bounds
                // disable the patrol.
                if (facing == 1) {
                    posX += 768;
                } else {
                    posX -= 768;
                }
                if (posX >= stats[53] << 8) {
                    facing = 0;
                    playAnimation(2);
                }
                if (posX <= stats[52] << 8) {
                    facing = 1;
                    playAnimation(2);
                }
            }

            // Two boxes are used: the prompt is armed when the player is within `loadW`
            // horizontally and `endH` vertically, and the trigger completes within `endW`
            // horizontally and `loadH` vertically, all shifted by 8. In mode 1, arming covers
            // 10240 by 25600 and completion 10240 by 20480.
            int loadW = 0;
            int loadH = 0;
            int endW = 0;
            int endH = 0;
            if (stats[51] == 1) {
                loadW = 40;
                loadH = 80;
                endW = 40;
                endH = 100;
            } else if (stats[51] == 2) {
                // In mode 2, a player within 40960 horizontally and at a smaller `posY` cancels
                // the trigger for good and disarms the prompt before any box test.
                if (GameWorld.absOf(GameWorld.player.posX - posX) <= 40960
                        && GameWorld.player.posY < posY) {
                    stats[51] = 0;
                    GameWorld.actionActive = false;
                    GameWorld.actionSuccess = false;
                    GameWorld.actionPhase = -1;
                    return;
                }
                loadW = 15;
                loadH = 30;
                endW = 40;
                endH = 80;
            }

            // Arming sets the prompt's phase and HUD position and records this actor in `focus`.
            // Only the focused actor disarms when the player leaves, so one trigger cannot cancel
            // a prompt armed by another.
            if (GameWorld.absOf(GameWorld.player.posX - posX) <= loadW << 8
                    && GameWorld.absOf(GameWorld.player.posY - posY) <= endH << 8) {
                GameWorld.actionActive = true;
                GameWorld.actionSuccess = false;
                GameWorld.currentLevel2 = 5;
                GameWorld.hud.setPosition(29, -1);
                GameWorld.actionPhase = 1;
                focus = this;
            } else if (focus == this) {
                GameWorld.actionActive = false;
                GameWorld.actionSuccess = false;
                GameWorld.actionPhase = -1;
            }

            // Completing sets `stats[51]` to 0, so from the next tick this actor runs the combat
            // branch, and the prompt is disarmed.
            if (GameWorld.absOf(GameWorld.player.posX - posX) <= endW << 8
                    && GameWorld.absOf(GameWorld.player.posY - posY) <= loadH << 8) {
                stats[51] = 0;
                GameWorld.actionActive = false;
                GameWorld.actionSuccess = false;
                GameWorld.actionPhase = -1;
            }
        }
        }
    }
}
