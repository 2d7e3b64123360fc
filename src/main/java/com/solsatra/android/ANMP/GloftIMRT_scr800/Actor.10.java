package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Boss actor. updateAi runs a state machine keyed on state and params[0]. updateWaves runs a wave
 * spawner keyed on the same state field.
 */
final class Actor implements LayoutConstants, Updatable {

    public static int sharedCounter;
    static Actor bossInstance;
    private static int spawnTimer;
    private static int lastUpdate;
    static int nextId = 1;
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;
    /** Per phase: [0] hp percent threshold, [1] attack kind. */
    private static int[][] attackTable;
    int id;
    private int safeTimer;
    private int angle;
    int type;
    boolean frozen;
    int posX;
    int posY;
    private int layer;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    private int attackCooldown;
    Actor next;
    Actor next2;
    /**
     * Slots as read here: [0] behaviour variant; [5] health phase 0 to 2; [6] to [8] attack step
     * flags, where 3 lets that attack start (updateWaves reads [8] as enemies still to spawn);
     * [13] lowest attack row fired; [14] two-step cycle for variant 1; [15] rest state to resume
     * after state 16; [16] held actors await release; [17] one-shot latch for state 35; [18] and
     * [19] Y limits, where 0 means none.
     */
    int[] params;
    int[] bounds;
    private int velX;
    private int velY;
    private int accelX;
    boolean isSpawning;
    private int stateTimer2;
    /**
     * This countdown is shared by several things: the charge window of state 11, the params[14]
     * cycle, the Y snap in spawnBesideWarrior and the projectile timer in updateWaves.
     */
    private int cooldown2;
    int animTick;
    private int cooldown4;
    int facing = 1;
    private int animIndex = -1;
    boolean dead = false;
    boolean destroyed = false;
    Actor owner = null;
    boolean invulnerable = false;
    boolean active = true;
    int spriteIndex = -1;
    private int activeCount = 0;
    private int childCount2 = 0;
    private int groupId = -1847;
    private int[][][] attackPaths = null;
    public Animator animator = null;

    /**
     * Runs once per tick. An early drop-and-destroy replaces the whole tick.
     */
    private void updateAi() {
        // Multiplying instead of dividing keeps the percent test exact in integers. With maxHealth
        // 200 and params[2] = 25, this triggers at health 50 or lower. Either -1 or 65535 in
        // params[3] turns this exit off.
        if (params[3] != -1 && params[3] != 65535 && health * 100 <= params[2] * maxHealth) {
            Game.spawnDrop(100, params[4], params[3], -1, -1);
            destroy();
        } else {
            // Taking one point of health at full health in state 0 makes this setup run on the
            // first tick only. It runs again only if health returns to maxHealth while in state 0.
            if (health == maxHealth && state == 0) {
                health--;
                resetPhase();
            }
            // This block is labelled so the warning ticks of params[14] case 0 can leave the phase
            // logic early while the timers and the state switch below still run.
            phases: {
                if (params[0] == 2) {
                    // The 10% check runs only once phase 1 is set. A single hit from above 50% to
                    // below 10% therefore takes two ticks: phase 1 now, phase 2 on the next.
                    if (params[5] == 1 && health * 100 <= maxHealth * 10) {
                        params[5] = 2;
                        setMinotaurState(28);
                        params[6] = 0;
                        params[7] = 0;
                        params[8] = 0;
                    } else if (params[5] == 0 && health * 100 <= maxHealth * 50) {
                        params[5] = 1;
                        params[6] = 3;
                        params[7] = 3;
                        params[8] = 3;
                        setMinotaurState(18);
                    }
                    int phase = computePhase();
                    // computePhase returns the first row whose threshold is at or above the health
                    // percent. With ascending thresholds, the row index falls as health drops. A
                    // row fires only when the index drops below the lowest one seen, so each row
                    // fires at most once.
                    if (phase < params[13]) {
                        params[13] = phase;
                        switch (attackTable[phase][1]) {
                            case 0:
                                if (params[7] == 3) {
                                    if (params[5] == 1) {
                                        params[7] = 4;
                                    } else {
                                        params[7] = 2;
                                    }
                                    if (phase == attackTable.length - 1) {
                                        spawnBesideWarrior();
                                        aimFacedTarget(Game.player.posX, Game.player.posY, 20);
                                        break;
                                    }
                                    dashToSide();
                                }
                                break;
                            case 1:
                                if (params[8] == 3) {
                                    params[8] = 2;
                                    setMinotaurState(25);
                                    params[16] = 1;
                                    // Revives the type 21 actors with sprite 1 on animation 2.
                                    // params[16] records that releaseHeldActors must set them dead
                                    // again later.
                                    for (Actor actor = actorLists[1]; actor != null; actor = actor.next) {
                                        if (actor.type == 21 && !actor.destroyed && actor.dead && actor.spriteIndex == 1
                                                && actor.animator.getAnim() == 2) {
                                            actor.dead = false;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (params[0] == 1 && cooldown2 <= 0) {
                    switch (params[14]) {
                        case 0:
                            attackCooldown++;
                            // attackCooldown restarts at -1 after case 1, so a fresh warning lasts
                            // nine ticks, counting from -1 up to 8. The sound plays only while bit
                            // 0x40 of the clock is set, which toggles every 64 ms.
                            if (attackCooldown < 8) {
                                if ((System.currentTimeMillis() & 0x40L) != 0L) {
                                    Game.playSound(2, -1);
                                }
                                break phases;
                            }
                            params[14] = 1;
                            cooldown2 = 5000;
                            setMinotaurState(15);
                            stateTimer2 = 5000;
                            break;
                        case 1:
                            params[14] = 0;
                            cooldown2 = 15000;
                            attackCooldown = -1;
                            break;
                        default:
                            break;
                    }
                    // Keeps the type 21 helpers in step with params[14]. Only the listed animation
                    // pairs switch, so any other animation finishes first.
                    for (Actor actor = actorLists[1]; actor != null; actor = actor.next) {
                        if (actor.type == 21 && !actor.destroyed) {
                            if (actor.spriteIndex == 10) {
                                if (params[14] == 0 && actor.animator.getAnim() == 4) {
                                    actor.animator.setAnim(5, 1);
                                } else if (params[14] == 1 && actor.animator.getAnim() == 6) {
                                    actor.animator.setAnim(4, -1);
                                }
                            } else if (actor.spriteIndex == 30) {
                                if (params[14] == 0 && actor.animator.getAnim() == 0) {
                                    actor.animator.setAnim(1, 1);
                                } else if (params[14] == 1 && actor.animator.getAnim() == 2) {
                                    actor.animator.setAnim(0, -1);
                                }
                            }
                        }
                    }
                }
            }

            // Read before the state switch, so every transition this tick sees the animation as it
            // was before any setMinotaurState call below.
            boolean done = animator.isDone();
            // States 2 and 3 are excluded so the death state is not restarted every tick.
            if (health <= 0 && state != 2 && state != 3) {
                setMinotaurState(2);
            }

            // Timers may overshoot below zero, which is why every test on them uses <= 0.
            if (stateTimer2 > 0) {
                stateTimer2 -= Game.frameDelta;
            }
            if (cooldown2 > 0) {
                cooldown2 -= Game.frameDelta;
            }
            if (animTick > 0) {
                animTick -= Game.frameDelta;
            }
            if (cooldown4 > 0) {
                cooldown4 -= Game.frameDelta;
            }

            if (bossInstance == null) {
                registerBoss(this);
            }

            switch (state) {
                case 0:
                    switch (params[0]) {
                        case 0:
                        case 2:
                            setMinotaurState(1);
                            break;
                        case 1:
                            if (stateTimer2 <= 0) {
                                setMinotaurState(1);
                            }
                            break;
                        case 3:
                        case 4:
                        case 6:
                            if (params[7] == 1) {
                                params[7] = 2;
                                aimFacedTarget(Game.player.posX, Game.player.posY, 20);
                            }
                            break;
                        case 5:
                            if (params[7] == 1) {
                                params[7] = 2;
                                setMinotaurState(20);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    {
                        aimFacedTarget(Game.player.posX, Game.player.posY, 1);
                        moveActor();
                        int rand = Game.randomBetween(0, 100);
                        if (isNear(9000)) {
                            // Variant 1 never takes the state 7 attack.
                            if (rand < 30 && params[0] != 1) {
                                setMinotaurState(7);
                            } else {
                                setMinotaurState(4);
                                if (params[0] == 1) {
                                    animTick = 500;
                                }
                            }
                            if (params[6] != 0) {
                                params[6] = 3;
                            }
                            break;
                        }
                        if (isNear(36000) && params[6] == 3) {
                            if (rand < 30) {
                                setMinotaurState(10);
                                params[6] = 1;
                                break;
                            }
                            params[6] = 2;
                        }
                        break;
                    }
                case 2:
                    if (done) {
                        destroy();
                        setMinotaurState(3);
                    }
                    break;
                case 4:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        // A facing of 1 pushes in the positive x direction; any other value pushes
                        // in the negative direction.
                        applyDash(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    // The 4, 5, 6 combo continues only while the player stays within range.
                    if (done) {
                        if (isNear(9000)) {
                            setMinotaurState(5);
                            break;
                        }
                        if (params[0] == 1) {
                            setMinotaurState(27);
                            break;
                        }
                        setMinotaurState(0);
                    }
                    break;
                case 5:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyDash(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (done) {
                        if (isNear(9000)) {
                            setMinotaurState(6);
                            break;
                        }
                        if (params[0] == 1) {
                            setMinotaurState(27);
                            break;
                        }
                        setMinotaurState(0);
                    }
                    break;
                case 6:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyDash(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (done) {
                        if (params[0] == 1) {
                            setMinotaurState(27);
                            break;
                        }
                        setMinotaurState(0);
                    }
                    break;
                case 7:
                    if (done) {
                        setMinotaurState(8);
                    }
                    break;
                case 8:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyDash(20, (facing == 1 ? 1 : -1) * 20, false);
                        setMinotaurState(9);
                    }
                    // done was read earlier, so a hit that lands on the last frame sets state 9
                    // and is then overwritten by state 14.
                    if (done) {
                        setMinotaurState(14);
                        stateTimer2 = params[5] == 1 ? 3000 : 6000;
                    }
                    break;
                case 9:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyDash(20, (facing == 1 ? 1 : -1) * 20, true);
                    }
                    if (done) {
                        setMinotaurState(0);
                    }
                    break;
                case 10:
                    if (done) {
                        setMinotaurState(11);
                        cooldown2 = 3000;
                    }
                    break;
                case 11:
                    aimFacedTarget(Game.player.posX, Game.player.posY, 11);
                    moveActor();
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyDash(10, (facing == 1 ? 1 : -1) * 20, true);
                        setMinotaurState(12);
                        cooldown2 = 0;
                    }
                    // Zeroing cooldown2 on a hit ends the charge window, and this test then sees
                    // it as expired as well.
                    if (cooldown2 <= 0) {
                        setMinotaurState(12);
                    }
                    break;
                case 12:
                    if (done) {
                        setMinotaurState(15);
                        stateTimer2 = params[5] == 1 ? 3000 : 6000;
                    }
                    break;
                case 13:
                    moveActor();
                    if (done) {
                        setMinotaurState(4);
                    }
                    break;
                case 14:
                    if (stateTimer2 <= 0) {
                        switch (params[0]) {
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
                                dashToSide();
                                break;
                            case 5:
                                params[7] = 1;
                                setMinotaurState(0);
                                break;
                            default:
                                break;
                        }
                        params[15] = 0;
                    }
                    break;
                case 15:
                    if (stateTimer2 <= 0) {
                        switch (params[0]) {
                            case 1:
                                setMinotaurState(27);
                                break;
                            case 5:
                                params[7] = 1;
                                // falls through
                            default:
                                setMinotaurState(0);
                                break;
                        }
                        params[15] = 0;
                    }
                    break;
                case 16:
                    moveActor();
                    if (done) {
                        tickAnimation();
                        // A rest that is cut short by state 16 resumes while stateTimer2 still
                        // runs: params[15] 1 returns to state 14, 2 returns to state 15.
                        if (stateTimer2 > 0 && params[15] != 0) {
                            switch (params[15]) {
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
                        switch (params[0]) {
                            case 1:
                                setMinotaurState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                dashToSide();
                                break;
                            case 5:
                                params[7] = 1;
                                setMinotaurState(0);
                                break;
                            default:
                                if (params[5] == 2) {
                                    setMinotaurState(28);
                                    break;
                                }
                                setMinotaurState(0);
                                break;
                        }
                    }
                    break;
                case 17:
                    if (done) {
                        tickAnimation();
                        switch (params[0]) {
                            case 1:
                                if (stateTimer2 > 0 && params[15] == 2) {
                                    setMinotaurState(15);
                                    break;
                                }
                                setMinotaurState(27);
                                break;
                            case 3:
                            case 4:
                            case 6:
                                dashToSide();
                                break;
                            default:
                                if (params[5] == 2) {
                                    setMinotaurState(28);
                                    break;
                                }
                                if (isNear(9000) && Game.randomBetween(0, 100) < 0) {
                                    setMinotaurState(7);
                                    break;
                                }
                                setMinotaurState(0);
                                break;
                        }
                    }
                    break;
                case 18:
                    if (done) {
                        setMinotaurState(0);
                    }
                    break;
                case 19:
                    if (stateTimer2 <= 0) {
                        spawnBesideWarrior();
                        aimFacedTarget(Game.player.posX, Game.player.posY, 20);
                        break;
                    }
                    if (Game.player.posX < this.posX) {
                        // 102400 is 400 << 8, the same 400-unit offset that spawnBesideWarrior
                        // uses. This holds the boss that far off on whichever side of the player
                        // it is already on, until the timer runs out.
                        this.posX = 102400 + Game.player.posX;
                        break;
                    }
                    this.posX = Game.player.posX - 102400;
                    break;
                case 20:
                    switch (params[0]) {
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            // While cooldown2 runs, the boss keeps being placed beside the player
                            // instead of charging.
                            if (cooldown2 <= 0) {
                                if (stateTimer2 <= 0) {
                                    switch (params[0]) {
                                        case 2:
                                            if (params[7] == 4) {
                                                params[7] = 2;
                                                dashToSide();
                                                break;
                                            }
                                            setMinotaurState(14);
                                            stateTimer2 = 6000;
                                            params[7] = 3;
                                            break;
                                        case 3:
                                            setMinotaurState(14);
                                            stateTimer2 = 6000;
                                            break;
                                        case 4:
                                            dashToSide();
                                            break;
                                        case 6:
                                            if (params[10] > 0) {
                                                dashToSide();
                                                break;
                                            }
                                            clearTarget(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                moveActor();
                                Game.nextUnit = this;
                                if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                                    applyDash(5, (facing == 1 ? 1 : -1) * 20, false);
                                    setMinotaurState(22);
                                    params[7] = 3;
                                }
                                break;
                            }
                            spawnBesideWarrior();
                            Game.nextUnit = this;
                            break;
                        case 5:
                            aimFacedTarget(Game.player.posX, Game.player.posY, 20);
                            moveActor();
                            Game.nextUnit = this;
                            if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                                // Variant 5 kills the player outright on contact instead of
                                // applying a dash hit.
                                Game.player.health = 0;
                                Game.player.setState4(2);
                                setMinotaurState(0);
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
                                // Positions are fixed point, so the Animator.randomRange(1) base
                                // is shifted by 8 to compare with posX. 204800 is 800 << 8, and
                                // 10240 adds a 40-unit margin on each side.
                                int leftEdge = Animator.randomRange(1) << 8;
                                int rightEdge = 204800 + leftEdge;
                                if (stateTimer2 > 0 && this.posX > leftEdge - 10240) {
                                    int x = this.posX;
                                    rightEdge += 10240;
                                    if (x < rightEdge) {
                                        moveActor();
                                        break;
                                    }
                                }
                                setMinotaurState(19);
                                stateTimer2 = 2000;
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 22:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyDash(10, (facing == 1 ? 1 : -1) * 20, false);
                    }
                    if (done) {
                        setMinotaurState(23);
                    }
                    break;
                case 23:
                    if (done) {
                        setMinotaurState(24);
                    }
                    break;
                case 24:
                    if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.player.getNearTiles())) {
                        applyDash(10, (facing == 1 ? 1 : -1) * 20, true);
                    }
                    if (done) {
                        switch (params[0]) {
                            case 3:
                            case 4:
                                dashToSide();
                                break;
                            case 6:
                                if (params[10] > 0) {
                                    dashToSide();
                                    break;
                                }
                                clearTarget(0);
                                break;
                            default:
                                setMinotaurState(0);
                                break;
                        }
                    }
                    break;
                case 25:
                    if (done) {
                        setMinotaurState(26);
                        stateTimer2 = 10000;
                    }
                    break;
                case 26:
                    if (stateTimer2 <= 0) {
                        setMinotaurState(15);
                        stateTimer2 = params[5] == 1 ? 3000 : 6000;
                        if (params[16] == 1) {
                            releaseHeldActors();
                        }
                        break;
                    }
                    Game.shake(5, 10);
                    // Pushes the player every tick until Game.player.frozen is set, then releases
                    // the held actors. releaseHeldActors clears params[16], so the release happens
                    // only once.
                    if (!Game.player.frozen) {
                        applyDash(5, (facing == 1 ? 1 : -1) * 20, true);
                        break;
                    }
                    if (params[16] == 1) {
                        releaseHeldActors();
                    }
                    break;
                case 27:
                    if (done) {
                        setMinotaurState(0);
                    }
                    break;
                case 34:
                    if (done) {
                        destroy();
                        setMinotaurState(3);
                    }
                    break;
                case 35:
                    // params[17] is a latch, so the 10 damage and setState4(64) apply only once.
                    if (params[17] == 0) {
                        params[17] = 1;
                        Game.player.setState4(64);
                        Game.player.health -= 10;
                    }
                    if (done) {
                        params[5] = 1;
                        // 11% is just above the 10% phase-2 threshold and below 50%. The next tick
                        // therefore neither repeats phase 1 nor jumps to phase 2. For example,
                        // maxHealth 300 gives 33.
                        health = maxHealth * 11 / 100;
                        params[6] = 3;
                        params[7] = 3;
                        params[8] = 3;
                        setMinotaurState(0);
                    }
                    break;
                default:
                    break;
            }

            // lastUpdate holds the previous tick's progress, so each marked frame fires once when
            // it is crossed, even if frames are skipped. lastUpdate is static, so all actors share
            // it.
            switch (animator.getAnim()) {
                case 9:
                    if (lastUpdate < 2 && animator.getProgress() >= 2) {
                        Game.addHud(1, 18, false);
                    }
                    break;
                case 20:
                    if (lastUpdate < 1 && animator.getProgress() >= 1
                            || lastUpdate < 14 && animator.getProgress() >= 14
                            || lastUpdate < 38 && animator.getProgress() >= 38) {
                        Game.addHud(1, 18, false);
                    }
                    break;
                default:
                    break;
            }
            lastUpdate = animator.getProgress();
        }
    }

    private void moveActor() {
        int cacheX = posX;
        int cacheY = posY;
        // If the actor starts inside a blocked spot, or is in state 21, collision is skipped so it
        // can move out instead of being pinned.
        boolean startBlocked = !canMoveTo(cacheX, cacheY) || state == 21;
        // positions are fixed point with 8 fractional bits, frameDelta scaled by 1/1024
        posX += velX * Game.frameDelta >> 10;
        // accelX is in whole units, so it is shifted into fixed point before scaling.
        posX += (accelX << 8) * Game.frameDelta >> 10;
        posY += velY * Game.frameDelta >> 10;
        clampY();
        // Adding 128 before the shift rounds to the nearest whole unit: 384, which is 1.5, becomes
        // 2.
        frozen = Game.isWalkable(posX + 128 >> 8, posY + 128 >> 8);
        if (!startBlocked && Game.currentLevel != -1 && posX > Game.scrollMinX && posX < Game.scrollMaxX
                && (!canMoveTo(posX, posY) || canHit(posX, posY, false))) {
            // Each axis is retried alone and undone only if it is blocked, which lets the actor
            // slide along walls.
            if (!canMoveTo(posX, cacheY) || canHit(posX, cacheY, false)) {
                posX = cacheX;
            }
            if (!canMoveTo(cacheX, posY) || canHit(cacheX, posY, false)) {
                posY = cacheY;
            }
            frozen = Game.isWalkable(posX + 128 >> 8, posY + 128 >> 8);
        }
    }

    private void clampY() {
        boolean canMove = canMoveTo(posX, posY);
        int cacheY = posY;
        // params[19] caps Y from above and params[18] from below. A value of 0 disables either
        // limit.
        if (params[19] != 0 && posY > params[19]) {
            posY = params[19];
        }
        if (params[18] != 0 && posY < params[18]) {
            posY = params[18];
        }
        if (posY != cacheY) {
            // A clamp that would move a free position into a blocked one is undone.
            if (canMove && !canMoveTo(posX, posY)) {
                posY = cacheY;
            } else {
                new StringBuffer().append("Adjusting ").append(id).append("'s Y to ").append(posY + 128 >> 8);
            }
        }
    }

    private void resetPhase() {
        params[5] = 0;
        // Starting params[13] at the current row means rows at or above the present health never
        // fire.
        params[13] = computePhase();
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
                cooldown2 = 15000;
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
                spawnBesideWarrior();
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
                // For variant 6, spawnBesideWarrior takes one from params[10] when cooldown2 has
                // expired, so this call may spend one of the two passes straight away.
                spawnBesideWarrior();
                break;
            default:
                break;
        }
        setMinotaurState(0);
    }

    private void releaseHeldActors() {
        params[16] = 0;
        for (Actor actor = actorLists[1]; actor != null; actor = actor.next) {
            if (actor.type == 21 && !actor.destroyed && !actor.dead && actor.spriteIndex == 1
                    && actor.animator.getAnim() == 2) {
                actor.dead = true;
            }
        }
    }

    private void spawnBesideWarrior() {
        if (Game.player.posX < posX) {
            // + binds tighter than <<, so this is (r + 1200) << 8. With r = 0, the boss is placed
            // at 307200, 400 units past an 800-wide span. The left side is (r - 400) << 8.
            posX = Animator.randomRange(1) + 800 + 400 << 8;
            facing = 0;
        } else {
            posX = Animator.randomRange(1) - 400 << 8;
            facing = 1;
        }
        // Y snaps to the player, and the variant-6 pass count drops, only once cooldown2 has run
        // out.
        if (cooldown2 <= 0) {
            posY = Game.player.posY;
            clampY();
            if (params[0] == 6) {
                params[10]--;
            }
        }
    }

    private void dashToSide() {
        // Targets the same two x positions as spawnBesideWarrior: facing 1 gives (r + 1200) << 8,
        // otherwise (r - 400) << 8. This sends the boss to the far side.
        aimFacedTarget(Animator.randomRange(1) + 400 + (facing == 1 ? 1 : -1) * 800 << 8, posY, 21);
    }

    private void destroy() {
        destroyed = true;
        // Only the registered boss clears bossInstance.
        if (bossInstance == this) {
            bossInstance = null;
        }
        Game.player.setState4(0);
        avoidOthers();
        Actor target = getById(Game.currentLevel);
        // The groupId counter is decremented only when the actor found by Game.currentLevel
        // exists.
        if (target != null) {
            target.activeCount--;
            Actor group = findAnyById(groupId);
            if (group != null) {
                group.childCount2--;
            }
        }
    }

    private int computePhase() {
        // The integer percent truncates: 149 of 300 gives 49. maxHealth must be nonzero. A percent
        // above every threshold falls back to the last row.
        int percent = health * 100 / maxHealth;
        new StringBuffer().append("Minotaur's hp_percent=").append(percent);
        int index;
        for (index = 0; index < attackTable.length; index++) {
            if (percent <= attackTable[index][0]) {
                return index;
            }
        }
        index = attackTable.length - 1;
        return index;
    }

    private boolean canAct() {
        return state != 2 && state != 3
                && state != 7 && state != 8 && state != 9 && state != 10 && state != 11 && state != 12 && state != 13
                && state != 18 && state != 19 && state != 20 && state != 21 && state != 22 && state != 23 && state != 24
                && state != 25 && state != 26 && state != 27
                && !dead;
    }

    private void updateWaves() {
        if (attackPaths != null && params[10] != -1) {
            if (cooldown2 <= 0) {
                // Slot [2] holds the live projectile id, or -1 when free. Storing the id below
                // blocks another spawn until the slot is set back to -1.
                if (attackPaths[params[10]][0][2] == -1) {
                    boolean enemiesRemain = Game.countEnemiesLeft() > 0;

                    // These coordinates are whole units rounded with +128 >> 8, while moveTo2
                    // takes fixed point. 8192 places the spawn 32 units outside bounds. With
                    // enemies left, the projectile starts at the left edge and travels right;
                    // otherwise it goes right to left.
                    Actor projectile = createFromParams(new int[] {
                        43, Game.nextId++,
                        ((enemiesRemain ? bounds[0] - 8192 : bounds[2] + 8192) + 128) >> 8,
                        (attackPaths[params[10]][0][1] + 128) >> 8,
                        18,
                        3, 0,
                        0, 1, 0, 1,
                        -1, 0, 5,
                        5, 6,
                        0, 0
                    });
                    projectile.initialize();
                    projectile.moveTo2(enemiesRemain ? bounds[2] - 8192 : bounds[0] + 8192, posY);
                    attackPaths[params[10]][0][2] = projectile.id;
                    projectile.owner = this;
                }
            } else {
                cooldown2 -= Game.frameDelta;
            }
        }
        switch (state) {
            case 1:
                if (params[1] > 0) {
                    int[][] waveTiles = getWaveTiles();
                    // The opening burst is limited by the tiles available, the cap in params[1]
                    // and the remaining count in params[8].
                    for (int i = 0; waveTiles != null && i < waveTiles.length
                            && i < params[1] && params[8] > 0; i++) {
                        spawnOnager(waveTiles[i], true);
                        params[8]--;
                    }
                }
                setState3(2);
                if (params[8] <= 0) {
                    isSpawning = true;
                    setState3(0);
                }
                break;
            case 2:
                // A params[1] of -1 means no on-screen cap.
                if (params[1] != -1) {
                    int activeWaves = 0;
                    for (int path = 0; path < attackPaths.length; path++) {
                        // The current path params[10] is skipped, so its projectile slot does not
                        // count toward the cap.
                        for (int slot = 0; path != params[10] && slot < attackPaths[path].length; slot++) {
                            if (attackPaths[path][slot][2] != -1) {
                                activeWaves++;
                            }
                        }
                    }
                    if (activeWaves >= params[1]) {
                        break;
                    }
                    // A wave starts only when all of it fits under the cap. With a cap of 5, 3
                    // active and a wave of 3, it waits.
                    if (params[9] + activeWaves > params[1]) {
                        if (params[9] > params[1]) {
                            new StringBuffer().append("Wave size : ").append(params[4]);
                            new StringBuffer().append(params[9])
                                    .append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(params[1]);
                        }
                        break;
                    }
                }
                setState3(3);
                break;
            case 3:
                {
                    int[][] waveTiles = getWaveTiles();
                    if (waveTiles != null) {
                        spawnOnager(waveTiles[0], false);
                        params[9]--;
                        new StringBuffer().append("Wave enemy: ").append(params[9]);
                        if (params[9] == 0) {
                            // params[8] is read before its decrement below, so the next wave size
                            // is chosen against a total that still includes the enemy just
                            // spawned.
                            params[9] = Game.pickWaveSize(Game.randomBetween(1, params[4] + 1), params[8]);
                            new StringBuffer().append("Readying next wave of ").append(params[9]);
                        }
                        params[8]--;
                        new StringBuffer().append("Only : ").append(params[8]).append(" enemies left");
                    }
                    setState3(2);
                    // isSpawning is set once every enemy counted in params[8] has been spawned.
                    if (params[8] <= 0) {
                        isSpawning = true;
                        setState3(0);
                    }
                    break;
                }
            default:
                break;
        }
    }
}
