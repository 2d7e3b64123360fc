package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Besides the per-actor fields, this class keeps player-wide state in static fields. Actors are
 * chained through next, starting from heads in actorLists.
 */
final class Actor implements LayoutConstants, Updatable {

    private static int cinematicState;
    private static int cinematicCounter;
    static int chaseTimer;
    static int chaseDistance;
    public static int bonusTimer;
    private static int shakeTimer;
    static int bossCount;
    private static int comboCount;
    private static int speedX;
    private static int speedY;
    private static int attackTimer;
    private static int cooldownTicks;
    static Actor bossInstance;
    private static Actor cinematicTarget;
    static Actor leaderActor;
    private static int attackDamage;
    private static boolean airborne;
    private static boolean attacking2;
    private static int cameraY;
    private static int behaviorMode;
    private static int collisionNumber;
    private static boolean actionHeld;
    static boolean hasTarget;
    private static boolean actedFlag;
    static int difficultyLevel;
    private static int fallTimer;
    static int battleZoneState;
    private static int deathTimer;
    private static int chargeLevel;
    private static int chargeMax;
    private static Actor bossTarget;
    private static boolean aborted;
    static int focusX;
    static int focusY;
    static int focusZ;
    static boolean boosted = false;
    static boolean active2 = false;
    static Image[] effects = null;
    static Image[] animFrames = null;
    static int nextId = 1;
    private static Actor lastTarget = null;
    static Actor[] actorLists = new Actor[7];
    public static int[] counters = new int[4];
    private static int childCount = 0;
    static Actor cinematicOwner = null;
    private static Actor pendingActor = null;
    static boolean paused = false;
    private static int holdThreshold = 200;
    private static boolean questEventFired = false;
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    private static boolean inputLatched = false;
    private static boolean isFalling = false;
    private static int cooldownTimer = 0;
    private static boolean isRooted = false;
    static int cinematicTarget2;

    private static int defaultPower;
    public static final int[] healthTable;

    private static int baseRange;

    private static int mapHeight;

    private static int questThreshold1;
    private static int questThreshold2;
    private static int questThreshold3;
    private static int questThreshold4;
    private static int questThreshold5;
    private static int burstCount;

    static Actor arena;

    private static Actor linkedActor2;

    int id;
    private int angle;
    int type;
    boolean frozen;
    int posX;
    int posY;
    private int layer;
    int screenX;
    int health;
    int maxHealth;
    int state;
    private int attackCooldown;
    boolean animating2;
    Actor next;
    int[] params;
    private int direction;
    private int hitStunTicks;
    private int lastY;
    private int dropCount;
    private int velX;
    private int velY;
    private int accelX;
    private int stateTimer2;
    int animTick;
    private int cooldown4;
    int facing = 1;
    private int animIndex = -1;
    private Actor owner2 = null;
    boolean dead = false;
    boolean removed = false;
    boolean locked = false;
    private boolean animating = false;
    int heightOffset = 0;
    int accel = 0;
    Actor owner = null;
    boolean invulnerable = false;
    boolean active = true;
    int spriteIndex = -1;
    private int colorIndex = 0;
    private int activeCount = 0;
    public Animator animator = null;
    private Animator animationAux = null;


    /**
     * This is the per-frame update for the player actor. Timers and movement scale with
     * Game.frameDelta. The target scan, the battle-zone timer and the shake countdown run even
     * when the actor is dead or removed.
     */
    private void updateActor() {
        // The scan keeps the first type-46 actor in list 1 that is in state 0 or 1 and within 8192
        // in X and mapHeight - 8704 in Y. Otherwise lastTarget becomes null. The missile states
        // use this target.
        if (Game.targetingEnabled) {
            Actor target = actorLists[1];
            while (true) {
                if (target == null) {
                    target = null;
                    break;
                } else if (target.type == 46 && (target.state == 0 || target.state == 1)) {
                    if (Game.abs(target.posX - this.posX) <= 8192 && Game.abs(target.posY - this.posY) <= mapHeight - 8704) {
                        break;
                    } else {
                        target = target.next;
                    }
                } else {
                    target = target.next;
                }
            }
            lastTarget = target;
        }
        this.animTick = reduceByDelay(this.animTick);
        Game.counters[0] = Game.counters[0] + Game.frameDelta;
        if (Game.shakeTimer > 0) {
            Game.shakeTimer--;
        }
        // The zone ends only after its actor has been missing or inactive for more than 500 of
        // accumulated frameDelta in a row. The timer resets whenever the actor is active again.
        if (Game.maxHealth != -1) {
            Actor byId = getById(Game.maxHealth);
            if (byId == null || byId.activeCount <= 0) {
                battleZoneState += Game.frameDelta;
                if (battleZoneState > 500) {
                    if (byId != null) {
                        setMusicFromData(byId);
                        // A cinematic event is raised only when params[0] is neither -1 nor 65535.
                        if (byId.params[0] != -1 && byId.params[0] != 65535) {
                            new StringBuffer().append("battle zone trigger cinematic").append(byId.id);
                            Game.triggerEvent(100, byId.params[1], byId.params[0], -1, -1);
                        }
                        byId.removeOwnedObjects();
                        byId.unlink();
                    }
                    battleZoneState = 0;
                    Game.maxHealth = -1;
                }
            } else {
                battleZoneState = 0;
            }
        }
        if (!this.dead && !this.removed) {
            if (this.cooldown4 > 0) {
                this.cooldown4 -= Game.frameDelta;
            }
            // bossInstance is cleared every frame once cooldownTicks has run out.
            if (cooldownTicks <= 0) {
                bossInstance = null;
            } else {
                cooldownTicks -= Game.frameDelta;
            }
            if (leaderActor != null && (leaderActor.health <= 0 || leaderActor.removed || leaderActor.dead)) {
                leaderActor = null;
            }
            // difficultyLevel counts down with no floor. Once it reaches 0 or below, focusY is
            // cleared each frame, until states 3 or 4 set it back to 2000.
            difficultyLevel -= Game.frameDelta;
            this.dropCount = reduceByDelay(this.dropCount);
            if (boosted) {
                int reduction;
                if (Game.upgradeLevels[3] > 0) {
                    reduction = Game.upgradeValues[(Game.upgradeLevels[3] + 18) - 1];
                } else {
                    reduction = 0;
                }
                // 25600 is 100 << 8, so this works out to 5 * frameDelta * (100 - reduction) /
                // 100. For example, frameDelta 20 with a 20% upgrade drains 5 * 20 * 80 / 100 = 80
                // per frame, and with no upgrade it drains 100.
                reduction = (((5 * Game.frameDelta) * ((100 - reduction) << 8)) / 25600);
                chaseTimer -= reduction;
                if (chaseTimer <= 0) {
                    chaseTimer = 0;
                    boosted = false;
                    bossCount = 10000;
                }
            } else if (!paused && Game.hasAbility(0)) {
                // The regeneration rate is a percentage: 100 plus the upgrade bonus. For example,
                // frameDelta 20 with a bonus of 10 adds 20 * 110 / 100 = 22. The result is capped
                // at chaseDistance.
                int regenRate = (100 + (Game.upgradeLevels[2] > 0 ? Game.upgradeValues[13 + Game.upgradeLevels[2] - 1] : 0));
                chaseTimer = ((Game.frameDelta * regenRate) / 100) + chaseTimer;
                if (chaseTimer >= chaseDistance) {
                    chaseTimer = chaseDistance;
                }
            }
            // fallTimer only accumulates while animation 3 plays. After 300 it forces state 7,
            // with a 1000 timer inside a battle zone and 5000 otherwise.
            if (this.animator.getAnimation() != 3) {
                fallTimer = 0;
            } else {
                fallTimer += Game.frameDelta;
            }
            if (fallTimer >= 300 && this.state != 7 && !this.frozen && !criticalEnabled) {
                setState4(7);
                if (Game.maxHealth != -1) {
                    this.stateTimer2 = 1000;
                } else {
                    this.stateTimer2 = 5000;
                }
            }
            // The timer is only decremented while it is 0 or more, so it settles just below zero.
            // Case 72 relies on it going negative.
            if (this.stateTimer2 >= 0) {
                this.stateTimer2 -= Game.frameDelta;
            }
            if (difficultyLevel <= 0) {
                focusY = 0;
            }
            attackTimer = reduceByDelay(attackTimer);
            boolean animationFinished = this.animator.isFinished();
            // hitStunTicks and lastY hold the position from before this frame's movement, whatever
            // the names suggest. Every "undo the move" path below restores them, so they must be
            // taken before any posX or posY change.
            this.hitStunTicks = this.posX;
            this.lastY = this.posY;

            boolean canResetXY = false;
            int oldCollisionType = -1;
            int oldCollisionNumber = -1;
            // If the actor already starts in a blocked spot, the current behaviorMode and
            // collisionNumber pair is kept. The undo at the later check then happens only if the
            // start was free or that pair changed after moving. An actor already overlapping an
            // obstacle is not pinned back to its start every frame.
            if (!canMoveTo(hitStunTicks, lastY)) {
                oldCollisionType = behaviorMode;
                oldCollisionNumber = collisionNumber;
                canResetXY = false;
            } else {
                behaviorMode = -1;
                collisionNumber = -1;
                canResetXY = true;
            }

            if (Game.activeEffectCount() == 0) {
                Game.clearEffects();
            }
            // States 8 and 15 push a fixed 192 per frame, not scaled by frameDelta. Facing 1 moves
            // toward larger X.
            if (this.state == 8 || this.state == 15) {

                if (facing == 1) {
                    this.posX += 192;
                } else {
                    this.posX -= 192;
                }
                speedY = 0;
            }
            if (this.state == 2 && aborted) {
                paused2 = false;
            }
            // Positions are fixed point with 8 fractional bits. Adding 128 before shifting rounds
            // to the nearest whole unit. On a flagged spot (unless in state 6) the actor is
            // frozen, no velocity is applied this frame, and any boost ends. Ending a boost always
            // resets bossCount to 10000.
            if (Game.isTileFlagged(((128 + this.posX) >> 8), (128 + this.posY) >> 8) && this.state != 6) {
                this.frozen = true;
                if (boosted) {
                    boosted = false;
                    bossCount = 10000;
                }
            } else {
                // While animating2 is set, none of the velocity-based movement applies.
                if (!this.animating2) {
                    // Velocities are scaled by frameDelta and shifted right by 10. For example,
                    // speedX 256 with frameDelta 34 gives 256 * 30 * 34 >> 10 = 255, roughly one
                    // whole unit.
                    this.posX += (speedX * 30 * Game.frameDelta) >> 10;
                    this.posY += (speedY * 30 * Game.frameDelta) >> 10;
                    // direction is in whole units, shifted into fixed point. For example, 150 with
                    // frameDelta 32 moves 150 * 256 * 32 >> 10 = 1200.
                    this.posX += (direction << 8) * Game.frameDelta >> 10;
                    if (this.posX != this.hitStunTicks) {
                        new StringBuffer().append("Move to: X = ").append(this.posX);
                    }
                    if (this.posY != this.lastY) {
                        new StringBuffer().append("Move to: Y = ").append(this.posY);
                    }
                    // These states handle their own blocked movement, so the generic undo is
                    // skipped for them.
                    if (!(this.state == 2 || this.state == 24 || this.state == 25 || this.state == 26)) {
                        if (!canMoveTo(this.posX, this.posY)) {
                            // The move is undone only when the start spot was free, or when the
                            // blocking pair differs from the one saved before moving. That pair
                            // was saved just after the pre-move position, which is why the order
                            // matters.
                            if (canResetXY || oldCollisionType != behaviorMode || oldCollisionNumber != collisionNumber) {
                                new StringBuffer().append("Collision: Resetting! ").append(this.state);
                                new StringBuffer().append(" bCanResetXY = ").append(canResetXY).append("; OldColType = ").append(oldCollisionType).append("; newCollType = ").append(behaviorMode).append("; OldCollNB = ").append(oldCollisionNumber).append("; newCollNB : ").append(collisionNumber);
                                this.posX = this.hitStunTicks;
                                this.posY = this.lastY;
                            }
                        }
                    }
                }
                if (!Game.isTileFlagged(((128 + this.posX) >> 8), (128 + this.posY) >> 8)) {
                    this.frozen = false;
                } else {
                    this.frozen = true;
                    if (boosted) {
                        boosted = false;
                        bossCount = 10000;
                    }
                }
                if (!isFalling && speedY > 0) {
                    if ((this.frozen || criticalEnabled) && !(this.state == 5 || this.state == 6)) {
                        setState4(5);
                    }
                }

                if (isFalling && speedY < 0) {
                    // This probes a point 20480 (80 whole units) above the actor. State 6 is
                    // entered only when that point is not flagged.
                    if (!Game.isTileFlagged((128 + this.posX) >> 8, ((-20480 + this.posY) + 128) >> 8) && !(this.state == 5 || this.state == 6)) {
                        setState4(6);
                    }
                }
            }
            // This repeats the check above outside the tile branch, so it also runs on frames
            // where the actor was frozen at the start.
            if (!isFalling && speedY > 0) {

                if ((this.frozen || criticalEnabled) && !(this.state == 5 || this.state == 6)) {
                    setState4(5);
                }
            }

            if (isFalling && speedY < 0) {
                if (!Game.isTileFlagged(((128 + this.posX) >> 8), (-20480 + (128 + this.posY)) >> 8) && !(this.state == 5 || this.state == 6)) {
                    this.frozen = false;
                    isFalling = false;
                    setState4(6);
                }
            }
            // Game.maxHealth is used as an actor id, with -1 meaning no battle zone. Inside a
            // zone, X stays 17408 inside each edge, pushed one further whole unit in. The saved
            // previous X is updated to match.
            if (Game.maxHealth != -1) {
                if (this.posX >= Game.battleZoneRight - 17408) {
                    this.posX = (Game.battleZoneRight - 17408) - 256;
                    this.hitStunTicks = this.posX;
                } else if (!(this.posX > Game.battleZoneLeft + 17408)) {
                    if (this.posX <= Game.battleZoneLeft + 17408) {
                        this.posX = (Game.battleZoneLeft + 17408) + 256;
                        this.hitStunTicks = this.posX;
                    }
                }
            }
            // Level bounds are applied after the zone clamp. Like the zone clamp, they push the
            // actor one whole unit back inside.
            if (this.posX <= Game.levelMinX) {
                this.posX = Game.levelMinX + 256;
            } else if (this.posX >= Game.levelMaxX) {
                this.posX = Game.levelMaxX - 256;
            }
            switch (this.state) {
                case 2: {
                    // Health is forced to 0 on every frame of this state.
                    this.health = 0;
                    boolean landed = false;
                    if (airborne) {
                        this.accelX = 0;
                        // chargeMax grows by frameDelta * 5120 each frame, and posY advances by
                        // chargeMax >> 10. For example, frameDelta 20 adds 102400, so the first
                        // frame falls 100.
                        chargeMax += Game.frameDelta * 5120;
                        chargeLevel += chargeMax;
                        if (this.frozen || criticalEnabled) {
                            this.posY += (chargeMax >> 10);
                            updateScreenPosition();
                            // Either way the fall counts as landed. The first time it lands on an
                            // open spot, isRooted is set and animation 87 starts, so that switch
                            // happens only once.
                            if (Game.isTileFlagged((128 + this.posX) >> 8, (128 + this.posY) >> 8) || !canMoveTo(this.posX, this.posY) || isRooted) {
                                landed = true;
                            } else {
                                landed = true;
                                isRooted = true;
                                this.animator.setAnimation(87, 1);
                            }
                        } else {
                            attacking2 = true;
                            landed = this.animator.frameCounter >= Game.frameThreshold + 20;
                        }
                    }
                    // The state is left once the animation is finished and the actor is either not
                    // airborne or has landed. deathTimer must run out before onPlayerDeath is
                    // called. The break skips the horizontal slide.
                    if (!(!animationFinished || (airborne && !landed))) {
                        airborne = false;
                        if (deathTimer <= 0) {
                            resetCounters();
                            Game.onPlayerDeath();
                            isRooted = false;
                        } else {
                            deathTimer -= Game.frameDelta;
                        }
                        break;
                    }

                    int savedX = this.posX;
                    this.posX = savedX + ((accelX << 8) * Game.frameDelta >> 10);
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = savedX;
                    }
                    break;
                }
                case 3:
                    if (animationFinished) {
                        setState4(0);
                    }
                    actedFlag = false;
                    difficultyLevel = 2000;
                    break;
                case 4: {
                    if (animationFinished || this.stateTimer2 <= 0) {
                        this.stateTimer2 = 0;
                        this.accelX = 0;
                        this.direction = 0;
                        setState4(0);
                    } else if (this.frozen) {
                        // While frozen, the actor sinks 40 * frameDelta per frame. The step is
                        // kept only if the new spot is still flagged and passable.
                        int savedY = this.posY;
                        this.posY += (40960 * Game.frameDelta) >> 10;
                        if (!Game.isTileFlagged((128 + this.posX) >> 8, (128 + this.posY) >> 8) || !canMoveTo(this.posX, this.posY)) {
                            this.posY = savedY;
                        }
                    }
                    int savedX = this.posX;
                    this.posX = savedX + ((accelX << 8) * Game.frameDelta >> 10);
                    new StringBuffer().append("Testing hurt Pos: ").append(canMoveTo(this.posX, this.posY));
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = savedX;
                    }
                    actedFlag = false;
                    difficultyLevel = 2000;
                    break;
                }
                case 5:
                    if (animationFinished) {
                        isFalling = true;
                        if (boosted) {
                            boosted = false;
                            bossCount = 10000;
                        }
                        setState4(0);
                    }
                    break;
                case 6:
                    if (animationFinished) {
                        this.animating2 = false;
                        isFalling = false;
                        setState4(0);
                    }
                    break;
                case 8:

                    if (Game.isKeyPressed(5) || Game.isKeyPressed(11)) {
                        setState4(15);
                    } else if (animationFinished || this.animator.getAnimation() != 26) {
                        setState4(0);
                    }
                    break;
                case 9:
                    updateScreenPosition();
                    // The actor is kept within screen columns 0 to 800 by placing it at 15 or 785
                    // whole units from the camera actor's X.
                    if (this.screenX <= 0) {
                        this.posX = Game.cameraActor.posX + 3840;
                    } else if (this.screenX > 800) {
                        this.posX = Game.cameraActor.posX + 200960;
                    }
                    // For frames 0 to 3 the actor is pushed opposite to facing at 150. After that
                    // direction is 0.
                    this.direction = this.animator.getFrame() > 3 ? 0 : ((this.facing == 1 ? -1 : 1) * 150);
                    if (animationFinished || (Game.actionRequested && this.animator.getFrame() >= 8)) {
                        Game.actionRequested = false;
                        this.accelX = 0;
                        setState4(10);
                    }
                    break;
                case 10:
                    updateScreenPosition();
                    if (this.screenX <= 0) {
                        this.posX = Game.cameraActor.posX + 3840;
                    } else if (this.screenX > 800) {
                        this.posX = Game.cameraActor.posX + 200960;
                    }
                    if (animationFinished) {
                        setState4(0);
                    }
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
                case 26:
                    if (paused2) {
                        processActions(false);
                    } else {
                        processActions(true);
                    }
                    updateInputCommands();
                    if (!animationFinished) {
                    } else if (!actionHeld) {
                        // Facing is toggled between 0 and 1.
                        if (this.state == 21) {
                            this.facing = (this.facing + 1) % 2;
                        }
                        setState4(0);
                    } else if (this.state == 20 && actionHeld) {
                        setState4(22);
                    } else if (this.state == 18 && actionHeld) {
                        setState4(23);
                    } else {
                        // The combo chain goes 11 and 15 to 12, 12 to 13, 13 to 14, and 26 to 11.
                        // It is used only when defaultPower is -1. A target found while active2 is
                        // off starts the dash in state 24 instead. Other states stay as they are.
                        if (inputLatched) {
                            inputLatched = false;
                            advanceStreak();
                            if (defaultPower == -1) {
                                if (!findTarget() || active2) {
                                    switch (this.state) {
                                        case 11:
                                        case 15:
                                            setState4(12);
                                            break;
                                        case 12:
                                            setState4(13);
                                            break;
                                        case 13:
                                            setState4(14);
                                            break;
                                        case 26:
                                            setState4(11);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    setState4(24);
                                }
                            } else {
                                setState4(defaultPower);
                            }
                        } else {
                            advanceStreak();
                            setState4(0);
                        }
                    }
                    break;

                case 16:
                    if (animationFinished) {
                        setState4(0);
                    }
                    break;
                case 17:
                    if (animationFinished) {
                        setState4(0);
                    }
                    break;
                case 22:
                case 23:
                    processActions(true);
                    if (animationFinished) {
                        advanceStreak();
                        setState4(0);
                    }
                    break;
                case 24:
                    updateInputCommands();
                    if (animationFinished) {
                        setState4(25);
                    }
                    break;
                case 25: {
                    int savedX = this.posX;
                    int savedY = this.posY;
                    int targetY = cinematicTarget.posY;
                    int stepDirection;
                    if (this.posX > comboCount) {
                        stepDirection = -1;
                    } else {
                        stepDirection = 1;
                    }
                    // The number of steps left is the X distance in 6400-sized steps, rounded to
                    // the nearest step (a remainder of 3072 or more rounds up). For example, a
                    // distance of 16000 gives 2 whole steps plus 3200, so 3 steps. Each frame X
                    // moves one full step, and Y closes 1/frameCount of its remaining gap. With
                    // one step or fewer left, both coordinates snap to the target.
                    int frameCount = (Game.absDistance(this.posX - comboCount) / 6400) + (Game.absDistance(this.posX - comboCount) % 6400 < 3072 ? 0 : 1);
                    if (frameCount > 1) {
                        this.posX = (stepDirection * 6400) + this.posX;
                        this.posY += (targetY - this.posY) / frameCount;
                    } else {
                        this.posX = comboCount;
                        this.posY = targetY;
                    }

                    new StringBuffer().append("targetX: ").append((128 + comboCount) >> 8).append(" / targetY: ").append((128 + targetY) >> 8).append(" / durFrame: ").append(frameCount).append(" / dis_X: ").append((128 + (comboCount - this.posX)) >> 8).append(" / dis_Y: ").append((128 + (targetY - this.posY)) >> 8);
                    if (!canMoveTo(this.posX, this.posY)) {
                        this.posX = savedX;
                        this.posY = savedY;
                        setState4(0);
                    }
                    updateInputCommands();
                    if (Game.abs(comboCount - this.posX) < 5120 && Game.abs(cinematicTarget.posY - this.posY) < 2560) {
                        setState4(26);
                    }
                    break;
                }
                case 27:
                    if (paused && Game.waitTimer <= 0) {
                        setState4(28);
                        break;

                    }
                    break;
                case 28:
                    // bossTarget is dropped once it is in state 3 and past the X bound plus frame
                    // 1's width in fixed point.
                    if (bossTarget.state == 3 && bossTarget.posX > 32000 + 204800 + (Animator.getFrameWidth(1) << 8)) {
                        bossTarget.removed = true;
                        bossTarget.dead = true;
                        setState4(29);
                    }
                    break;
                case 29:
                    if (animationFinished) {
                        paused = false;
                        applyDamageTick();
                        setState4(0);
                    }
                    break;
                case 30:
                    processActions(false);
                    if (animationFinished) {
                        setState4(0);
                    }
                    break;
                case 31:
                    cinematicOwner.velX = 0;
                    cinematicOwner.velY = 0;
                    if (animationFinished) {
                        setState4(32);
                    }
                    break;
                // State 32 has no break of its own. After its block it falls into case 34's empty
                // break. State 33 breaks inside its own block.
                case 32:
                case 33:
                    if (this.state == 32) {
                        int offsetSteps;
                        Game.flashScreen(2, -1114112);
                        Game.setOverlayColor(16, -16777216);
                        // The side offset depends on both facings: -1 when this actor faces 1, 2
                        // for 0 against 1, 0 when both face 0, and 1 otherwise. Each step is 1536.
                        if (facing == 1 && cinematicOwner.facing == 1) {
                            offsetSteps = -1;
                        } else if (facing == 1 && cinematicOwner.facing == 0) {
                            offsetSteps = -1;
                        } else if (facing == 0 && cinematicOwner.facing == 1) {
                            offsetSteps = 2;
                        } else {
                            offsetSteps = (facing != 0 || cinematicOwner.facing != 0) ? 1 : 0;
                        }
                        int targetX = (offsetSteps * 1536) + cinematicOwner.posX;
                        int targetY = cinematicOwner.posY - cinematicOwner.heightOffset;
                        moveTowards(targetX, targetY, 51200);
                        // On arrival within 15360 in X and 11520 in Y, the owner enters state 35
                        // and clones, and the actor moves on to state 33.
                        if (Game.absDistance(targetX - this.posX) <= 15360 && Game.absDistance(targetY - this.posY) <= 11520) {
                            Game.setEffectFlag(4);
                            cinematicOwner.params[51] = 0;
                            setState4(33);
                            cinematicOwner.setState(35);
                            cinematicOwner.spawnClone();
                        }
                    } else {
                        Game.flashScreen(2, -1114112);
                        Game.setOverlayColor(16, -16777216);
                        // The owner's X is saved here and written back at the end. Whatever
                        // moveTowards or processActions do this frame, the owner does not drift
                        // sideways while being held.
                        int ownerX = cinematicOwner.posX;
                        cinematicOwner.velX = 0;
                        cinematicOwner.velY = 0;
                        moveTowards(cinematicOwner.posX, cinematicOwner.posY, 25600);
                        processActions(true);
                        if (this.posY > cinematicOwner.posY) {
                            this.posY = cinematicOwner.posY;
                        }
                        if (animationFinished) {
                            this.posY = cinematicOwner.posY;
                            cinematicOwner.setState(25);
                            setState4(0);
                        }
                        cinematicOwner.posX = ownerX;
                        break;

                    }
                case 34:
                    break;
                case 35:
                    Game.overlayAnimator.update(Game.frameDelta);
                    Game.flashScreen(2, -16777216);
                    Game.setEffectFlag(32);
                    if (animationFinished && pendingActor != null && pendingActor.state != 40) {
                        setState4(0);
                    }
                    // pendingActor's health is zeroed on every frame the animation sits on frame
                    // 9. The animIndex is chosen from facing and isSpecialType.
                    if (this.animator.getFrame() == 9) {
                        pendingActor.health = 0;
                        Game.setEffectFlag(4);
                        if (isSpecialType()) {
                            pendingActor.animIndex = this.facing == 0 ? 3 : 2;
                            break;

                        } else {
                            pendingActor.animIndex = this.facing == 0 ? 1 : 0;
                            break;

                        }
                    }
                    break;
                case 36:
                    if (animationFinished) {
                        setState4(0);
                    }
                    break;
                case 37:
                    // 16416 is the held-key mask used by every charge state. Letting go in 37
                    // cancels, and letting go in 39 releases into 40.
                    if (!Game.isAnyKeyHeld(16416)) {
                        setState4(0);
                        break;

                    } else if (animationFinished) {
                        setState4(38);
                    }
                    break;
                case 38:
                    if (animationFinished) {
                        setState4(39);
                    }
                    break;
                case 39:
                    if (!Game.isAnyKeyHeld(16416)) {
                        setState4(40);
                        this.attackCooldown = -1;
                    }
                    break;
                case 40:
                    if (this.angle != this.animator.getFrame()) {
                        processActions(false);
                    }
                    // attackCooldown starts at -1, so the flash happens only on the first frame
                    // past one third of the animation. The shake repeats on every such frame.
                    if (this.animator.getFrame() > this.animator.getFrameCount() / 3) {
                        this.attackCooldown++;
                        if (this.attackCooldown < 1) {
                            Game.flashScreen(2, -1);
                        }
                        Game.shakeScreen(5, 5);
                    }
                    if (animationFinished) {
                        setState4(0);
                    }
                    break;
                case 41:
                    if (this.animator.getFrame() > 2 && cinematicOwner.state != 10) {
                        cinematicOwner.setState(10);
                    }
                    if (animationFinished) {
                        setState4(0);
                    }
                    break;
                case 43:
                    if (animationFinished) {
                        setState4(42);
                        spawnMissileSimple(baseRange << 1, true, attackDamage, lastTarget, false);
                    }
                    break;
                case 45:
                    if (animationFinished) {
                        if (this.health <= 0) {
                            setState4(46);
                            break;

                        } else {
                            setState4(42);
                            break;

                        }
                    }
                    break;
                case 46:
                    this.health = 0;
                    if (animationFinished) {
                        resetCounters();
                        if (deathTimer <= 0) {
                            Game.onPlayerDeath();
                            break;

                        } else {
                            deathTimer -= Game.frameDelta;
                        }
                        break;
                    } else {
                        int savedX = this.posX;
                        this.posX = savedX + ((accelX << 8) * Game.frameDelta >> 10);
                        if (!canMoveTo(this.posX, this.posY)) {
                            this.posX = savedX;
                        }
                        break;

                    }
                case 47:
                    if (!Game.isAnyKeyHeld(16416)) {
                        setState4(42);
                        break;

                    } else if (animationFinished) {
                        setState4(48);
                    }
                    break;
                case 48:
                    if (animationFinished) {
                        setState4(49);
                    }
                    // The sound is requested on every frame spent in state 48.
                    Game.playSound(1, 34, false);
                    break;
                case 49:
                    if (!Game.isAnyKeyHeld(16416)) {
                        setState4(50);
                        break;

                    }
                    break;
                case 50:
                    if (animationFinished) {
                        setState4(42);
                        // The released charge fires with the last argument true and clears the
                        // pending command. The quick shot in state 43 passes false.
                        spawnMissileSimple(baseRange << 1, true, attackDamage, lastTarget, true);
                        Game.pendingCommand = 0;
                    }
                    break;
                case 51:
                    if (animationFinished) {
                        setState4(52);
                    }
                    break;
                case 54:
                    if (animationFinished) {
                        setState4(52);
                    }
                    break;
                case 55:
                    if (animationFinished) {
                        setState4(56);
                        Game.showMessage(5, 14);
                    }
                    break;
                case 56:
                    // This waits until no message is active. Then choiceConfirmed decides between
                    // state 57 and state 52.
                    if (Game.activeMessage != -1) {
                    } else if (Game.choiceConfirmed) {
                        setState4(57);
                    } else {
                        setState4(52);
                    }
                    break;
                case 57:
                    if (animationFinished) {
                        arena.applyAnimation(2);
                        arena.owner = null;
                        arena = null;
                        setState4(0);
                    }
                    break;
                case 58:
                    // questEventFired lets each quest stage call owner2 at most once, from the
                    // stage's threshold frame on, until the flag is cleared.
                    if (!(questEventFired || this.animator.getFrame() < questThreshold1)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(29);
                    }
                    if (animationFinished) {
                        setState4(59);
                    }
                    break;
                case 59:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold2)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(30);
                    }
                    if (animationFinished) {
                        Game.showMessage(6, 2);
                        setState4(60);
                    }
                    break;
                case 60:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold3)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(31);
                    }
                    if (animationFinished) {
                        if (Game.choiceConfirmed) {
                            setState4(61);
                            Game.showMessage(6, 8);
                            break;

                        } else {
                            // When declined, only owner2's state changes here. This actor's state
                            // is left as it is.
                            this.owner2.setMinotaurState(35);
                            break;

                        }
                    }
                    break;
                case 61:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold4)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(32);
                    }
                    if (animationFinished) {
                        if (Game.choiceConfirmed) {
                            setState4(62);
                            Game.showMessage(6, 14);
                            break;

                        } else {
                            this.owner2.setMinotaurState(35);
                            break;

                        }
                    }
                    break;
                case 62:
                    if (!(questEventFired || this.animator.getFrame() < questThreshold5)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(33);
                    }
                    if (animationFinished) {
                        if (Game.choiceConfirmed) {
                            setState4(63);
                            break;

                        } else {
                            this.owner2.setMinotaurState(35);
                            break;

                        }
                    }
                    break;
                case 63:
                    if (!(questEventFired || this.animator.getFrame() < burstCount)) {
                        questEventFired = true;
                        this.owner2.setMinotaurState(34);
                    }
                    if (animationFinished) {
                        setState4(0);
                        this.owner2 = null;
                    }
                    break;
                case 64:
                    if (animationFinished) {
                        if (this.health <= 0) {
                            this.health = 0;
                            setState4(2);
                        } else {
                            setState4(0);
                        }
                        this.owner2 = null;
                        break;

                    }
                    break;
                case 65:
                    // Leaving this state releases owner2 and its links. A linked actor of type -7
                    // gets move action 3.
                    if (Game.pendingCommand == 14 || Game.isKeyPressed(6)) {
                        Game.pendingCommand = 0;
                        setState4(0);
                        if (this.owner2.state != 3) {
                            this.owner2.setAction(0);
                        }
                        this.owner2.owner = null;
                        if (this.owner2.owner2 != null && this.owner2.owner2.type == -7) {
                            this.owner2.owner2.setMoveAction(3);
                        }
                        this.owner2 = null;
                        break;

                    } else if (Game.isKeyHeld(16)) {
                        setState4(68);
                    } else if ((this.owner2.state == 1 && Game.inputDirection == 4) || (this.owner2.state == 1 && (Game.isKeyJustPressed(5) || Game.isKeyJustPressed(11)))) {
                        setState4(66);
                        this.owner2.params[0] = this.owner2.owner2.posX;
                        this.owner2.params[1] = this.owner2.owner2.posY;
                        this.owner2.owner2.setMoveAction(2);
                        break;

                    }
                    break;
                case 66:
                    if (animationFinished) {
                        setState4(65);
                        this.owner2.setAction(3);
                    }
                    break;
                case 67:
                    if (animationFinished) {
                        setState4(65);
                    }
                    break;
                case 68:
                    if (!Game.isKeyHeld(16)) {
                        setState4(71);
                    }
                    if (animationFinished) {
                        if (Game.isKeyHeld(16)) {
                            setState4(69);
                            break;

                        } else {
                            setState4(71);
                            break;

                        }
                    }
                    break;
                case 69:
                    if (!Game.isKeyHeld(16)) {
                        setState4(71);
                    }
                    break;
                case 70:
                    if (animationFinished) {
                        if (Game.isKeyHeld(16)) {
                            setState4(69);
                            break;

                        } else {
                            setState4(71);
                            break;

                        }
                    }
                    break;
                case 71:
                    if (animationFinished) {
                        setState4(65);
                    }
                    break;
                case 72:
                    // After the animation, linkedActor2 is revived while stateTimer2 is above 500
                    // and removed again once the timer falls below 500. The state ends when the
                    // timer goes negative.
                    if (!(!animationFinished || this.stateTimer2 <= 500 || linkedActor2 == null || !linkedActor2.dead)) {
                        linkedActor2.dead = false;
                        linkedActor2.layer = this.layer + 1;
                    }
                    if (!(!animationFinished || this.stateTimer2 >= 500 || linkedActor2 == null || linkedActor2.dead)) {
                        Game.clearEffects();
                        linkedActor2.dead = true;
                        Game.addActor(linkedActor2);
                    }
                    if (!animationFinished || this.stateTimer2 >= 0) {
                        break;
                    } else {
                        setState4(0);
                        linkedActor2.setState2(4);
                        break;

                    }
                default:
                    // A pending hasTarget turns into state 2 with animation 22.
                    if (hasTarget) {
                        setState4(2);
                        this.animator.setAnimation(22, 1);
                        hasTarget = false;
                    } else {
                        this.direction = 0;
                        this.accelX = 0;
                        if (this.state == 0) {
                            if (!Game.isAnyKeyHeld(16416)) {
                                childCount = 0;
                            } else {
                                childCount += Game.frameDelta;
                            }
                            // Holding the mask longer than holdThreshold starts a charge. Without
                            // active2 or ability 1, state 0 stays put while childCount keeps
                            // growing.
                            if (childCount > holdThreshold && !this.frozen && !criticalEnabled && !paused2) {
                                if (!active2 && !Game.hasAbility(1)) {
                                    break;
                                }
                                setState4(37);
                                childCount = 0;
                                break;

                            }
                        }
                        if (this.state == 42) {
                            if (!Game.isAnyKeyHeld(16416)) {
                                childCount = 0;
                            } else {
                                childCount += Game.frameDelta;
                            }
                            if (childCount > holdThreshold && !this.frozen && !criticalEnabled && !paused2) {
                                setState4(47);
                                childCount = 0;
                                break;

                            }
                        }
                        if (this.state == 7 && !this.frozen && !criticalEnabled) {
                            updateMovement(0, 7);
                        } else if (this.state == 44 || this.state == 42) {
                            updateMovement(42, 44);
                            break;

                        } else if (this.state == 53 || this.state == 52) {
                            updateMovement(52, 53);
                        } else {
                            updateMovement(0, 1);
                            break;

                        }
                    }
            }

            // This is checked again after the state switch, so a flag raised during state handling
            // applies in the same frame.
            if (hasTarget) {
                setState4(2);
                this.animator.setAnimation(22, 1);
                hasTarget = false;
            }
            // scripted cinematic sequence, stepped once per update
            cinematicUpdate:
            if (cinematicState != -1) {
                animating = true;
                // The cinematic only advances on screen 12 with subState 0 while the actor is not
                // in state 2. Otherwise it is suspended. The exception is state 105 under subState
                // 1, 2, 3 or 5: it jumps to 106 with the fade cleared, so the sequence never stays
                // half-faded.
                if (Game.currentScreen != 12 || Game.subState != 0 || this.state == 2) {
                    animating = false;
                    if ((Game.subState != 1 && Game.subState != 2 && Game.subState != 3 && Game.subState != 5) || cinematicState != 105) {
                        break cinematicUpdate;
                    }
                    Game.fadeLevel = 0;
                    cinematicState = 106;
                }
                boolean animationDone = false;
                switch (cinematicState) {
                    case 99:
                        if (this.animationAux == null) {
                            this.animationAux = new Animator(animFrames[this.spriteIndex], 0, 0);
                        } else {
                            this.animationAux.setSprite(animFrames[this.spriteIndex]);
                        }
                        this.animationAux.setAnimation(117, 1);
                        cinematicState = 100;
                        cinematicCounter = -1;
                        break;

                    case 100:
                        // The counter starts at -1, so the flicker runs for 9 steps before the
                        // sound and state 101. Bit 64 of the clock makes the flash show in
                        // alternating 64 ms windows.
                        cinematicCounter++;
                        if (cinematicCounter <= 8) {
                            if ((System.currentTimeMillis() & 64) != 0) {
                                Game.flashScreen(2, -1);
                                break;

                            }
                        } else {
                            cinematicCounter = -1;
                            cinematicState = 101;
                            Game.playSound(1, 33, false);
                        }
                        break;
                    case 101:
                        if (this.animationAux == null || this.animationAux.getAnimation() != 117) {
                            animationDone = true;
                        } else if (this.animationAux.getAnimation() == 117) {
                            if (this.animationAux.isFinished()) {
                                animationDone = true;
                            } else {
                                processActions(false);
                                this.animationAux.update(Game.frameDelta);
                            }

                        }
                        if (animationDone) {
                            cinematicState = 102;
                            if (this.animationAux == null) {
                                this.animationAux = new Animator(Game.sprites[7], 0, 0);
                            } else {
                                this.animationAux.setSprite(Game.sprites[7]);
                            }
                            this.animationAux.setAnimation(27, 1);
                            break;

                        }
                        break;
                    case 102:
                        if (this.animationAux == null || this.animationAux.getAnimation() != 27) {
                            animationDone = true;
                        } else if (this.animationAux.getAnimation() == 27) {
                            if (this.animationAux.isFinished()) {
                                animationDone = true;
                            } else {
                                this.animationAux.setPosition(400, 240);
                                this.animationAux.update(Game.frameDelta);
                            }

                        }
                        if (animationDone) {
                            Game.endCinematic();
                            // 103 is overwritten at once by 106, so on this path the fade states
                            // 103 to 105 are skipped and the sequence ends on the next step.
                            cinematicState = 103;
                            Game.fadeLevel = 0;
                            cinematicState = 106;
                            Game.nextState = 2;
                            Game.setGameState(22);
                            break;

                        }
                        break;
                    case 103:
                        // The fade moves down 10 per step and is clamped at -75. Starting from 0
                        // it reaches -80 and is clamped on the following step, so it takes 9 steps
                        // to reach 104.
                        if (Game.fadeLevel > -75) {
                            Game.fadeLevel -= 10;
                        } else {
                            Game.fadeLevel = -75;
                        }
                        if (Game.fadeLevel == -75) {
                            cinematicCounter = -1;
                            cinematicState = 104;
                            break;

                        }
                        break;
                    case 104:
                        // The counter starts at -1, so state 104 holds for 101 steps.
                        cinematicCounter++;
                        if (cinematicCounter >= 100) {
                            cinematicCounter = -1;
                            cinematicState = 105;
                            break;

                        }
                        break;
                    case 105:
                        // The fade rises 20 per step. From -75 it goes -55, -35, -15, 5, so it can
                        // finish slightly above 0.
                        if (Game.fadeLevel < 0) {
                            Game.fadeLevel += 20;
                            break;
                        } else {
                            cinematicState = 106;
                            break;

                        }
                    case 106:
                        cinematicCounter = -1;
                        cinematicState = -1;
                        break;
                }
            }

            // Control is reset every frame and is granted only in the states listed below.
            Game.playerControllable = false;
            switch (this.state) {
                case 0:
                case 1:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 22:
                case 24:
                case 25:
                case 26:
                case 31:
                case 32:
                case 33:
                case 40:
                case 42:
                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                    Game.playerControllable = true;
                    break;

            }
            updateScreenPosition();
            // accel and heightOffset are zeroed after all state handling, so they only last for
            // the frame that set them.
            this.accel = 0;
            this.heightOffset = 0;
            if (!aborted) {
                updateFocusPosition();
            }

            // State 53 skips moveWithCollision and plays sound 6 at most once per 2000 of
            // cooldown. The cooldown counts down in every state and is clamped at 0.
            if (this.state != 53) {
                moveWithCollision(true);
            } else if (cooldownTimer == 0) {
                cooldownTimer = 2000;
                Game.playSound(1, 6, false);
            }
            if (cooldownTimer > 0) {
                cooldownTimer -= Game.frameDelta;
                if (cooldownTimer < 0) {
                    cooldownTimer = 0;
                }
            }
            applyDrift();

        }

    }


}
