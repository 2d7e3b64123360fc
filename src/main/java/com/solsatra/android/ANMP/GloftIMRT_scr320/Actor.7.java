/*
 * Runs per-frame logic for actors kept in linked lists: bucket lists chained through next, with
 * heads in actorBuckets, and an active list chained through nextActive that starts at player.
 * Enemy AI picks a horizontal and a vertical velocity relative to GameEngine.hero. Spawners emit
 * waves of enemies whose targetId points back to the spawner's uid, so an enemy's death lowers
 * that spawner's linkCount. Projectiles accelerate and test hits against the hero or type-46
 * actors, and combatants cycle through waiting, attacking, dying and dead states. Positions use a
 * fixed-point scale that + 128 >> 8 converts to screen units, and movement is scaled by
 * GameEngine.frameDelta with >> 10.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable {

    public static int resultFlag;
    private static int stepTime;
    private static SoundManager effectLayer;
    static int layerIndex;
    private static int frameCounter = 0;
    static Animation[] effectSprites = null;
    static int cameraZoom = 1;
    static int idCounter = 1;
    static Actor[] actorBuckets = new Actor[7];  // heads of the actor lists, one per bucket
    /**
     * Head of the active list that separateFromNeighbour and releaseCarriedEnemies walk through
     * nextActive.
     */
    static Actor player = null;
    /**
     * Global mode flags. When set, they force updateAi2 into mode 0, make setIdleState pick
     * animation 84 or 99, and make updateSpawner place new enemies relative to the hero.
     */
    public static boolean airborne = false;
    public static boolean isFrozen = false;
    private static int attackType;
    private static int mapHeight;
    /**
     * Reach used by updateCombat when it looks for type-43 actors; each is compared with the
     * absolute position difference on its axis, so it must be positive to match anything.
     */
    private static int hitRangeY;
    private static int hitRangeX;
    private static int[] animFrames;
    private static int spawnCount;
    private static int activeNpcIndex;
    int[] params;
    private int spawnIndex;
    int health;
    int maxHealth;
    int state;
    int uid;  // unique id number
    int type;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int depth;
    int[] bounds;
    private int currentAnim;
    private int animLoops;
    boolean onGround;
    boolean active2;
    private int attackPhase;
    /**
     * Link to the following actor in the same actorBuckets list.
     */
    Actor next;
    /**
     * Link to the following actor in the active list that starts at player.
     */
    Actor nextActive;
    private int targetY;
    private int timer;
    private int fallSpeed;
    private int velX;
    private int velY;
    private int attackTimer3;
    private int targetX3;
    private int waitTimer2;
    /**
     * 1 means facing increasing x and 0 means decreasing x, as faceHero and state 4 of
     * updateCombat show.
     */
    int facing = 1;
    private int hitDirection = -1;
    boolean isDead = false;
    int angle = 0;
    int aiTimer = 0;
    Actor owner = null;
    boolean active = true;
    int animId = -1;
    /**
     * Decremented on the actor of GameEngine.activeType when one of its enemies is dropped in
     * updateCombat.
     */
    private int attackers = 0;
    private Actor heldActor = null;
    public boolean dead = false;
    /**
     * Count of enemies this spawner has emitted that are still alive. updateSpawner raises it on
     * each spawn, and the dead enemy's updateCombat lowers it through targetId, so it is what the
     * on-screen cap is compared against.
     */
    private int linkCount = 0;
    /**
     * uid of the spawner that created this actor; it is set in updateSpawner and looked up with
     * findFollowee when the actor dies.
     */
    private int targetId = -1847;
    /**
     * Cycles 0, 1, 2 to choose which of the spawner's three templates, params[3..5] and
     * params[16..18], the next spawn uses.
     */
    private int spawnIndex2 = 0;
    /**
     * Countdown in frameDelta units between two spawns, reloaded from params[9].
     */
    private int spawnDelay = 0;
    private boolean isBackward = false;
    /**
     * Keeps a projectile or melee hit to at most once per attack animation; it is cleared when the
     * animation finishes.
     */
    private boolean hasSpawned = false;
    public SoundManager sprite = null;

    /**
     * The special animId 0x10000000 always counts as visible. Otherwise the screen point, raised
     * by angle rounded to screen units, must lie inside the view with the edges included. Example:
     * screenY 100 and angle 5120 give 100 - 20 = 80.
     */
    private boolean isInView() {
        if (animId == 0x10000000) {
            return true;
        } else {
            return screenY - (angle + 128 >> 8) >= 0 &&
                    screenY - (angle + 128 >> 8) <= GameEngine.viewHeight &&
                    screenX >= 0 && screenX <= GameEngine.viewWidth;
        }
    }

    /**
     * Equal x counts as 0.
     */
    private void faceHero() {
        facing = (posX < GameEngine.hero.posX) ? 1 : 0;
    }

    /**
     * Sets velX and velY from the steering mode in params[42] and the hero's position. moveDir 2
     * gives velX = -params[29] and every other value gives +params[29]; side goes to setSide. Mode
     * 0 is forced whenever onGround, isFrozen or airborne is set, and the forced value stays in
     * params[42] for later calls.
     */
    private void updateAi2() {
        if (onGround) {
            params[42] = 0;
        }
        if (isFrozen) {
            params[42] = 0;
        }
        if (airborne) {
            params[42] = 0;
        }
        int moveDir = 0;
        int side = 0;
        switch (params[42]) {
            default:
                break;

            case 0: // '\0'
                // Mode 0 closes in. More than 5120 (20 screen units) to the left of the hero moves
                // +x, and more than 5120 to the right moves -x. Inside that band moveDir takes
                // facing, which is 0 or 1 and never 2, so velX comes out positive.
                if (posX < GameEngine.hero.posX - 5120) {
                    moveDir = 3;
                } else if (posX > GameEngine.hero.posX + 5120) {
                    moveDir = 2;
                } else {
                    moveDir = facing;
                }
                side = moveDir;
                break;

            // Mode 1 faces the hero, with side 2 when the hero is at lower x. It moves +x when it
            // is within 0x8200 (130 units) to the right of the hero, more than 0xaa00 (170 units)
            // to its left, or left of the camera, and -x otherwise. Example: posX = hero.posX +
            // 25600 is under 33280, giving moveDir 3 and side 2.
            case 1: // '\001'
                if (posX > GameEngine.hero.posX) {
                    side = 2;
                } else {
                    side = 3;
                }
                if (posX > GameEngine.hero.posX &&
                        posX - GameEngine.hero.posX < 0x8200 ||
                        posX <= GameEngine.hero.posX &&
                                GameEngine.hero.posX - posX > 0xaa00 ||
                        posX < GameEngine.camera.posX) {
                    moveDir = 3;
                } else {
                    moveDir = 2;
                }
                break;

            // Mode 2 also faces the hero. It picks a direction from whether the gap is at most
            // 0xc800 (200 units) and from a test of hero x plus camera x against 38400 and
            // 0x14000. params[45] 18 uses the lower bound even when the actor is not left of the
            // hero.
            case 2: // '\002'
                if (posX < GameEngine.hero.posX) {
                    if (GameEngine.hero.posX - 38400 +
                            GameEngine.camera.posX >=
                            0 &&
                            GameEngine.hero.posX - posX <= 0xc800) {
                        moveDir = 2;
                        side = 3;
                    } else {
                        moveDir = 3;
                        side = 3;
                    }
                } else if (params[45] == 18) {
                    if (GameEngine.hero.posX - 38400 +
                            GameEngine.camera.posX >=
                            0 &&
                            posX - GameEngine.hero.posX <= 0xc800) {
                        moveDir = 3;
                        side = 2;
                    } else {
                        moveDir = 2;
                        side = 2;
                    }
                } else if (GameEngine.hero.posX + 38400 +
                        GameEngine.camera.posX <=
                        0x14000 &&
                        posX - GameEngine.hero.posX <= 0xc800) {
                    moveDir = 3;
                    side = 2;
                } else {
                    moveDir = 2;
                    side = 2;
                }
                break;
        }
        setSide(side);
        playAnimation(2, -1);
        if (moveDir == 2) {
            velX = -params[29];
        } else {
            velX = params[29];
        }
        // Vertical chase starts only at a 3840 (15 unit) gap; inside that dead zone velY is 0.
        if (posY - GameEngine.hero.posY >= 3840) {
            velY = -params[29];
        } else if (GameEngine.hero.posY - posY >= 3840) {
            velY = params[29];
        } else {
            velY = 0;
        }
    }

    /**
     * Pushes this actor and the first overlapping active neighbour 512 apart vertically and
     * returns true; only one pair is handled per call. Since the neighbour must not be type 44 yet
     * must be type 45 or 44, only type-45 neighbours qualify, and they must also be attackable,
     * alive and not in state 38.
     */
    private boolean separateFromNeighbour() {
        boolean flag = false;
        int startX = posX;
        int startY = posY;
        for (Actor actor = player; actor != null; actor = actor.nextActive) {
            if (actor.isAttackable() && actor.type != 44 && actor != this &&
                    !actor.isDead &&
                    (actor.type == 45 || actor.type == 44) &&
                    actor.state != 38 &&
                    rectsOverlap(computeHitBox(),
                            actor.computeHitBox())) {
                int otherX = actor.posX;
                int otherY = actor.posY;
                // The actor with the smaller y moves up and the other moves down, so they separate
                // rather than cross.
                if (posY < actor.posY) {
                    posY -= 512;
                    actor.posY += 512;
                } else {
                    posY += 512;
                    actor.posY -= 512;
                }
                // Each side is rolled back on its own if its new spot is blocked or collides, so
                // one may move while the other stays put.
                if (!canMoveTo(posX, posY) ||
                        collidesAt(posX, posY, false)) {
                    posX = startX;
                    posY = startY;
                }
                if (!actor.canMoveTo(actor.posX, actor.posY) ||
                        actor.collidesAt(actor.posX, actor.posY, false)) {
                    actor.posX = otherX;
                    actor.posY = otherY;
                }
                // The result is true even when both moves were rolled back.
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Puts each type-45 actor in the active list that holds another actor into enemy state 48,
     * unless the held actor's params[4] is 8.
     */
    private static void releaseCarriedEnemies() {
        for (Actor actor = player; actor != null; actor = actor.nextActive) {
            if (actor.type == 45 && actor.heldActor != null &&
                    actor.heldActor.params[4] != 8) {
                actor.setEnemyState(48);
            }
        }
    }

    private void playWaveSound() {
        // params[2] values 5, 6 and 7 share sound 8; every other value plays sound 9.
        if (params[2] == 5) {
            GameEngine.playSound(1, 8, false);
        } else if (params[2] == 6) {
            GameEngine.playSound(1, 8, false);
        } else if (params[2] == 7) {
            GameEngine.playSound(1, 8, false);
        } else {
            GameEngine.playSound(1, 9, false);
        }
    }

    /**
     * Fills targetX3 and targetY. Up to three random candidates are tried and the first one
     * canMoveTo accepts wins; the fourth pass takes the fallback without testing it.
     */
    private void findSpawnPosition() {
        int valid = 1;
        int attempts = 0;
        int spawnX;
        int spawnY;
        do {
            if (++attempts > 3) {
                // give up and fall back to the hero's or the own position
                timer = 500;
                if (!isInView()) {
                    spawnX = GameEngine.hero.posX;
                    spawnY = GameEngine.hero.posY;
                } else {
                    spawnX = posX;
                    spawnY = posY;
                }
                break;
            }
            Actor actor = findByType(GameEngine.activeType);
            if (actor != null) {
                // x is drawn between the bounds[0] and bounds[2] of the active-type actor. y adds
                // randomInt(40, 100) - 40, shifted left 8, to the hero's y; for example, a draw of
                // 70 adds 30 << 8 = 7680.
                spawnX = GameEngine.randomInt(actor.bounds[0], actor.bounds[2]);
                spawnY = GameEngine.hero.posY + (GameEngine.randomInt(40, 100) - 40 << 8);
            } else {
                // Without such an actor, x lies on the hero's increasing side, offset by
                // randomInt(240, 320) - 240 units.
                spawnX = GameEngine.hero.posX + (GameEngine.randomInt(240, 320) - 240 << 8);
                spawnY = GameEngine.hero.posY + (GameEngine.randomInt(40, 100) - 40 << 8);
            }
            // While this actor is out of view, the candidate y is pulled back to the hero's line.
            if (!isInView()) {
                spawnY = GameEngine.hero.posY;
            }
            valid = canMoveTo(spawnX, spawnY) ? 1 : 0;
        } while (valid == 0);
        targetX3 = spawnX;
        targetY = spawnY;
    }

    private void setIdleState() {
        // Types other than 45 check isFrozen first (animation 84, plus a 1500 timer when
        // params[45] is 21), then airborne (99), and otherwise use 1. Type 45 with params[2] from
        // 0 to 7 checks onGround first (47) and then the same flags; any other params[2] leaves
        // the animation unchanged.
        if (type != 45) {
            if (isFrozen) {
                setAnimation(84);
                if (params[45] == 21) {
                    timer = 1500;
                }
                return;
            }
            if (airborne) {
                setAnimation(99);
                return;
            }
            setAnimation(1);
            return;
        }
        switch (params[2]) {
            default:
                break;

            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                if (onGround) {
                    setAnimation(47);
                } else if (isFrozen) {
                    setAnimation(84);
                } else if (airborne) {
                    setAnimation(99);
                } else {
                    setAnimation(1);
                }
                break;
        }
    }

    private void resetSteering() {
        // Clears velocities, attackTimer3 and fallSpeed so the next steering step starts from
        // rest.
        velX = 0;
        velY = 0;
        attackTimer3 = 0;
        fallSpeed = 0;
    }

    // Emits enemies wave by wave through the entrances allowed by params[7]
    private void updateSpawner() {
        // State 1 waits for room, state 3 starts a wave, state 2 emits one enemy each time
        // spawnDelay runs out, and state 0 does nothing. params[1] is the on-screen cap (-1 for
        // none), params[8] the wave size, params[13] the enemies left in total, params[14] those
        // left in this wave, and params[9] the delay between spawns.
        switch (state) {
            case 1:
                // params[20] 1 holds each wave until params[21] is 1, and state 3 resets
                // params[21] to 0 again.
                if (params[1] == -1) {
                    if (params[20] == 0 ||
                            (params[20] == 1 && params[21] == 1)) {
                        setState3(3);
                    }
                } else if (linkCount < params[1]) {
                    // A wave starts only if all of it fits under the cap. Example: cap 4, 2 alive
                    // and wave size 3 give 5 > 4, so it waits; after one death, 1 + 3 = 4 passes.
                    // A wave larger than the cap never starts.
                    if (linkCount + params[8] > params[1]) {
                        if (params[8] > params[1]) {
                            (new StringBuffer()).append("Wave size : ").append(params[8]);
                            (new StringBuffer()).append(params[8])
                                    .append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :")
                                    .append(params[1]);
                        }
                    } else if (params[20] == 0 || params[20] == 1 && params[21] == 1) {
                        setState3(3);
                    }
                }
                break;

            case 3:
                setState3(2);
                // The wave is clamped to what is left in total: wave size 3 with 2 left gives
                // params[14] = 2.
                params[14] = params[8];
                if (params[14] > params[13]) {
                    params[14] = params[13];
                }
                (new StringBuffer()).append("Wave enemy: ").append(params[14]);
                // The first enemy of a wave waits one full delay.
                spawnDelay = params[9];
                if (params[20] == 1 && params[21] == 1) {
                    params[21] = 0;
                }
                break;

            case 2:
                // spawnDelay counts down only here, so it does not run in states 1 and 3.
                spawnDelay -= GameEngine.frameDelta;
                if (spawnDelay <= 0) {
                    // Builds the creation record for a type-45 enemy. spawn[11], spawn[12] and
                    // spawn[14] copy params[0], params[10] and params[15], while spawn[10] and
                    // spawn[35] come from the template chosen by spawnIndex2.
                    int[] spawn = new int[37];
                    linkCount++;
                    spawn[0] = 45;
                    spawn[1] = GameEngine.nextId++;
                    spawn[4] = 37;
                    spawn[7] = 1;
                    spawn[8] = 0;
                    spawn[9] = 1;
                    spawn[11] = params[0];
                    spawn[12] = params[10];
                    spawn[14] = params[15];
                    spawn[10] = params[spawnIndex2 + 3];
                    spawn[35] = params[spawnIndex2 + 16];
                    spawnIndex2++;
                    if (spawnIndex2 >= 3) {
                        spawnIndex2 = 0;
                    }
                    // Bucket 4 must hold an actor for the slot mapped from the enemy kind in
                    // spawn[10]; its params[9] is copied into spawn[5].
                    spawn[5] = findInBucket(mapStateToSlot(spawn[10]), 4).params[9];
                    // Kinds 5 and 7 get spawn[13] = 1, while kinds 0 to 4 and 6 get 0; any other
                    // kind keeps the array default of 0.
                    switch (spawn[10]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            spawn[13] = 0;
                            break;

                        case 5:
                        case 7:
                            spawn[13] = 1;
                            break;
                    }
                    int entrance;
                    // Draws entrances until one whose bit is set in params[7]; the mask must
                    // contain a drawable bit, or this loop does not end. Example: params[7] = 5
                    // allows entrances 0 and 2.
                    do {
                        entrance = GameEngine.randomInt(0, 4);
                    } while ((params[7] & 1 << entrance) == 0);
                    (new StringBuffer()).append("Random Entrance: ").append(entrance);
                    // left is the camera x in screen units, and right is 320 further on, the same
                    // width updateWalk uses for its off-screen test.
                    int left = GameEngine.camera.posX + 128 >> 8;
                    int right = left + 320;
                    int spawnFacing = 1;
                    switch (entrance) {
                        // Entrance 2 sets the height to params[11]. Kind 7 takes its side from
                        // params[6] (1 is the left edge plus 20, 2 the right edge minus 20, 3
                        // random); other kinds get a random x across the view and face the hero as
                        // seen from this spawner.
                        case 2:
                            spawn[3] = params[11];
                            if (spawn[10] == 7) {
                                switch (params[6]) {
                                    case 0: // '\0'
                                        spawnFacing = 1;
                                        break;

                                    case 1: // '\001'
                                        spawn[2] = left += 20;
                                        spawnFacing = 1;
                                        break;

                                    case 2: // '\002'
                                        spawn[2] = right - 20;
                                        spawnFacing = 0;
                                        break;

                                    case 3: // '\003'
                                        if (GameEngine.randomInt(0, 2) == 0) {
                                            spawn[2] = left += 20;
                                            spawnFacing = 1;
                                        } else {
                                            spawn[2] = right - 20;
                                            spawnFacing = 0;
                                        }
                                        break;
                                }
                            } else {
                                spawn[2] = GameEngine.randomInt(left, right);
                                spawnFacing = posX < GameEngine.hero.posX ? 1 : 0;
                            }
                            (new StringBuffer()).append("Jumping enemy!  ").append(spawn[2]).append(" , ").append(spawn[3]);
                            break;

                        // Entrances 0 and 1 start just outside the view. params[6] 1 puts them 20
                        // left of it facing +x, 2 puts them 20 right of it facing -x, and 3 picks
                        // one at random; params[6] 0 leaves spawn[2] at 0.
                        case 0:
                        case 1:
                            switch (params[6]) {
                                case 0: // '\0'
                                    spawnFacing = 1;
                                    break;

                                case 1: // '\001'
                                    spawn[2] = left - 20;
                                    spawnFacing = 1;
                                    break;

                                case 2: // '\002'
                                    spawn[2] = right + 20;
                                    spawnFacing = 0;
                                    break;

                                case 3: // '\003'
                                    if (GameEngine.randomInt(0, 2) == 0) {
                                        spawn[2] = left - 20;
                                        spawnFacing = 1;
                                    } else {
                                        spawn[2] = right + 20;
                                        spawnFacing = 0;
                                    }
                                    break;
                            }
                            // The height is random between params[12] and params[11].
                            spawn[3] = GameEngine.randomInt(params[12], params[11] + 1);
                            (new StringBuffer()).append("Side enemy!  ").append(spawn[2]).append(" , ").append(spawn[3]);
                            break;

                        // Entrance 3 uses a random height and a random x across the view.
                        case 3:
                            spawn[3] = GameEngine.randomInt(params[12], params[11] + 1);
                            spawn[2] = GameEngine.randomInt(left, right);
                            (new StringBuffer()).append("Falling enemy!  ").append(spawn[2]).append(" , ").append(spawn[3]);
                            spawnFacing = posX < GameEngine.hero.posX ? 1 : 0;
                            break;
                    }
                    spawn[6] = 1;
                    spawn[21] = -1;
                    spawn[23] = -1;
                    spawn[25] = -1;
                    spawn[27] = -1;
                    spawn[29] = -1;
                    spawn[31] = -1;
                    Actor actor = create(spawn);
                    // Links the enemy back to this spawner so its death can lower linkCount.
                    actor.targetId = uid;
                    actor.facing = spawnFacing;
                    actor.resetState();
                    // Under isFrozen the enemy is put on the hero's y, and under airborne at the
                    // hero's x and the top scroll row. Otherwise onGround follows whether its map
                    // cell is blocked.
                    if (isFrozen) {
                        actor.posY = GameEngine.hero.posY;
                    } else if (airborne) {
                        actor.posX = GameEngine.hero.posX;
                        actor.posY = SoundManager.getScrollY(1) << 8;
                    } else if (GameEngine.isBlocked(actor.posX + 128 >> 8, actor.posY + 128 >> 8)) {
                        actor.onGround = true;
                    } else {
                        actor.onGround = false;
                    }
                    (new StringBuffer()).append("Enemy added at : ").append(actor.posX + 128 >> 8).append(" , ").append(actor.posY + 128 >> 8);
                    // The entrance picks the first state. Entrance 0 uses state 2 with a 2000
                    // timer, or state 1 under a global flag; entrance 2 uses 37, entrance 1 uses
                    // 36, and entrance 3 sets angle 61440 and state 20. params[19] 1 gives an
                    // entrance-0 enemy attackPhase 1.
                    switch (entrance) {
                        case 0:
                            if (isFrozen) {
                                actor.setEnemyState(1);
                            } else if (airborne) {
                                actor.setEnemyState(1);
                            } else {
                                actor.setEnemyState(2);
                                actor.timer = 2000;
                            }
                            if (params[19] == 1) {
                                actor.attackPhase = 1;
                            } else {
                                actor.attackPhase = 0;
                            }
                            break;

                        case 2:
                            actor.setEnemyState(37);
                            break;

                        case 1:
                            actor.setEnemyState(36);
                            break;

                        case 3:
                            actor.angle = 61440;
                            actor.setEnemyState(20);
                            break;

                        default:
                    }
                    // Both counters drop after every spawn. When the wave is out the spawner
                    // returns to waiting, and when none are left in total it sets active2 and
                    // stays in state 0.
                    params[13]--;
                    (new StringBuffer()).append("Only : ").append(params[13]).append(" enemies left");
                    params[14]--;
                    spawnDelay = params[9];
                    if (params[14] <= 0) {
                        setState3(1);
                        if (params[13] <= 0) {
                            active2 = true;
                            state = 0;
                        }
                    }
                }
                break;

            case 0:
            default:
                break;
        }
    }

    private void updateMovement2() {
        // Moves a projectile. State 1 is a shot whose speed grows by 1/32 per call; states 8 and 9
        // grow by 1/16, with state 9 moving at half speed; state 2 sets type to -1.
        switch (state) {
            default:
                break;

            case 2:
                type = -1;
                break;

            case 1:
                // params[6] accumulates flight time. params[2] 0 moves toward lower x and 2 toward
                // higher x, while any other value keeps x fixed; isBackward flips the vertical
                // direction.
                timer -= GameEngine.frameDelta;
                params[6] += GameEngine.frameDelta;
                if (params[2] == 0) {
                    posX -= (params[4] * GameEngine.frameDelta) >> 10;
                } else if (params[2] == 2) {
                    posX += (params[4] * GameEngine.frameDelta) >> 10;
                }
                if (!isBackward) {
                    posY += (params[5] * GameEngine.frameDelta) >> 10;
                } else {
                    posY -= (params[5] * GameEngine.frameDelta) >> 10;
                }
                // Hero shots may drift at most mapHeight from their start y in params[3]. Past
                // that they are pinned to params[3] - mapHeight, get one last hit test and end.
                if (owner == GameEngine.hero &&
                        GameEngine.abs(params[3] - posY) > mapHeight) {
                    posY = params[3] - mapHeight;
                    checkHeroCollision();
                    state = 2;
                    return;
                }
                // Example: params[4] 1024 becomes 1056 and then 1089.
                params[5] += params[5] >> 5;
                params[4] += params[4] >> 5;
                // After isMoving reports false, the hit test still runs once on this call.
                if (!isMoving()) {
                    state = 2;
                }
                checkHeroCollision();
                // Enemy shots switch sprite sequence by age, choosing by direction: one set from
                // 500 to 1000 and another from 1000 on. Hero shots keep their sequence.
                if (params[6] > 500 && params[6] < 1000) {
                    if (owner != GameEngine.hero) {
                        if (params[2] == 0) {
                            sprite.play(24, -1);
                        } else if (params[2] == 2) {
                            sprite.play(21, -1);
                        } else {
                            sprite.play(20, -1);
                        }
                    }
                } else if (params[6] >= 1000 && owner != GameEngine.hero) {
                    if (params[2] == 0) {
                        sprite.play(31, -1);
                    } else if (params[2] == 2) {
                        sprite.play(28, -1);
                    } else {
                        sprite.play(27, -1);
                    }
                }
                break;

            case 8:
                posX += (params[4] * GameEngine.frameDelta) >> 10;
                posY += (params[5] * GameEngine.frameDelta) >> 10;
                // Example: 1024 becomes 1088 and then 1156.
                params[5] += params[5] >> 4;
                params[4] += params[4] >> 4;
                if (!isMoving()) {
                    state = 2;
                }
                tryCapture();
                break;

            case 9:
                // >> 11 halves the distance per call compared with state 8.
                posX += (params[4] * GameEngine.frameDelta) >> 11;
                posY += (params[5] * GameEngine.frameDelta) >> 11;
                params[5] += params[5] >> 4;
                params[4] += params[4] >> 4;
                if (!isMoving()) {
                    state = 2;
                }
                tryCapture();
                break;
        }
    }

    /**
     * Tests this projectile's body box against targets and uses its health as the damage. A hero
     * shot hits the first type-46 actor in bucket 1 whose box overlaps, whose x is within 4096 and
     * whose y exceeds the shot's by less than 25600, provided it is alive and not in states 2 to
     * 5.
     */
    private void checkHeroCollision() {
        int[] bodyBox = getBodyBox();
        if (bodyBox != null) {
            if (hasPositiveArea(bodyBox)) {
                if (owner == GameEngine.hero) {
                    for (Actor actor1 = actorBuckets[1]; actor1 != null;
                         actor1 = actor1.next) {
                        if (actor1.type == 46) {
                            int[] otherBox;
                            otherBox = actor1.getBodyBox();
                            if (actor1.posY - posY < 25600 &&
                                    rectsOverlap(otherBox, bodyBox) &&
                                    GameEngine.abs(actor1.posX - posX) <= 4096 &&
                                    actor1.state != 3 &&
                                    actor1.state != 2 &&
                                    actor1.state != 4 &&
                                    actor1.state != 5 &&
                                    !actor1.dead) {
                                // The target goes to state 2 at zero health or below and to state
                                // 3 otherwise; the shot ends at once, so it hits only one target.
                                actor1.health -= health;
                                if (actor1.health <= 0) {
                                    actor1.changeState(2);
                                } else {
                                    actor1.changeState(3);
                                }
                                state = 2;
                                return;
                            }
                        }
                    }

                } else {
                    // An enemy shot ends when it overlaps the hero. Under player control it takes
                    // health off the hero, sets outcome 2 and state 45 unless the hero is already
                    // in 45 or 46; otherwise the damage goes through requestState.
                    int[] heroBox = GameEngine.hero.getBodyBox();
                    if (heroBox != null) {
                        if (GameEngine.hero.posY - posY < 25600) {
                            if (rectsOverlap(heroBox,
                                    bodyBox)) {
                                state = 2;
                                if (GameEngine.playerControl) {
                                    if (GameEngine.hero.state != 45 &&
                                            GameEngine.hero.state != 46) {
                                        GameEngine.hero.health -= health;
                                        GameEngine.outcome = 2;
                                        GameEngine.hero.setState(45);
                                    }
                                } else {
                                    GameEngine.hero.requestState(health);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateCombat() {
        // Drives a combatant through states 0 (wait), 1 (attack), 3 back to 0, 2 then 5 once
        // health is gone, and 4 (walking back to x params[4]). flag tells whether the current
        // animation has finished, and most transitions wait for it.
        if (dead) {
            return;
        }
        boolean flag = sprite.isDone();
        // Health at or below zero forces state 2 from any state except 2 and 5, so a killing blow
        // cuts an attack short.
        if (health <= 0 && state != 2 && state != 5) {
            changeState(2);
        }
        switch (state) {
            default:
                break;

            case 5:
                if (flag) {
                    // With params[8] nonzero or no lives left, the actor ends with type -1. If an
                    // active-type actor exists, it loses one attacker and the spawner found
                    // through targetId loses one from linkCount. Otherwise a life is spent and the
                    // actor walks back in through state 4.
                    if (params[8] != 0 || GameEngine.lives <= 0) {
                        Actor actor = findByType(GameEngine.activeType);
                        if (actor != null) {
                            actor.attackers--;
                            Actor actor1 = findFollowee(targetId);
                            if (actor1 != null) {
                                actor1.linkCount--;
                            }
                        }
                        scanEnemies();
                        type = -1;
                    } else {
                        changeState(4);
                        GameEngine.lives--;
                    }
                }
                break;

            case 2:
                if (flag) {
                    // spawnEffect runs once, on the change into state 5.
                    changeState(5);
                    spawnEffect(this, spawnIndex);
                }
                break;

            case 3:
                if (flag) {
                    changeState(0);
                }
                break;

            case 0:
                // Acts only while the player has control and this actor belongs to the active
                // type. params[8] 1 waits until a type-43 actor is within hitRangeX and hitRangeY;
                // any other nonzero params[8] never starts an attack.
                if (GameEngine.playerControl && params[0] == GameEngine.activeType) {
                    if (params[8] != 0) {
                        if (params[8] == 1) {
                            Actor actor2;
                            boolean flag1;
                            for (actor2 = actorBuckets[1], flag1 = false;
                                 actor2 != null;
                                 actor2 = actor2.next) {
                                if (actor2.type == 43 &&
                                        GameEngine.abs(posX - actor2.posX) < hitRangeX &&
                                        GameEngine.abs(posY - actor2.posY) < hitRangeY) {
                                    flag1 = true;
                                    break;
                                }
                            }

                            if (!flag1) {
                                break;
                            }
                        } else {
                            return;
                        }
                    }
                    // waitTimer2 counts down in frameDelta units, and the attack begins on the
                    // first call that finds it at 0 or below.
                    if (waitTimer2 <= 0) {
                        changeState(1);
                    } else {
                        waitTimer2 -= GameEngine.frameDelta;
                    }
                }
                break;

            case 1:
                // Ranged attack: the projectile fires once, when the animation reaches cue 5. Its
                // direction is 1 for sequence 4, otherwise 2 when facing is 1, otherwise 0.
                if (params[8] == 0) {
                    if (sprite.getCue() == 5 && !hasSpawned) {
                        hasSpawned = true;
                        int direction = 0;
                        if (sprite.getSequenceIndex() == 4) {
                            direction = 1;
                        } else if (facing == 1) {
                            direction = 2;
                        }
                        spawnProjectile(attackType, false, 5, GameEngine.hero, direction, false);
                    }
                    if (flag) {
                        GameEngine.playSound(1, 23, false);
                        hasSpawned = false;
                        changeState(0);
                        // The reload is drawn with randomInt between params[3] and twice that;
                        // params[3] 800 gives bounds 800 and 1600.
                        waitTimer2 = GameEngine.randomInt(params[3], params[3] << 1);
                    }
                    break;
                }
                // Melee attack: the first type-43 actor in bucket 1 that is in range and overlaps
                // this attack box loses params[9] health and gets hitDirection 2. It enters action
                // state 8 when its health reaches zero or below.
                if (!hasSpawned) {

                    for(Actor base = actorBuckets[1]; base != null; base = base.next) {
                        if (base.type == 43 && GameEngine.abs(posX - base.posX) < hitRangeX && GameEngine
                                .abs(posY - base.posY) < hitRangeY && rectsOverlap(base.getBodyBox(),
                                getAttackBox())) {
                            base.health -= params[9];
                            base.hitDirection = 2;
                            if (base.health <= 0) {
                                base.setActionState(8);
                            }
                            hasSpawned = true;
                            break;
                        }
                    }
                }
                if (flag) {
                    hasSpawned = false;
                    changeState(0);
                    // After melee the wait is exactly params[3].
                    waitTimer2 = params[3];
                }
                break;

            case 4:
                // Moves a fixed 1280 per call (5 screen units), not scaled by frameDelta, and
                // snaps to params[4] so it cannot overshoot.
                if (facing == 0) {
                    posX -= 1280;
                    if (posX <= params[4]) {
                        posX = params[4];
                        changeState(0);
                    }
                } else {
                    posX += 1280;
                    if (posX >= params[4]) {
                        posX = params[4];
                        changeState(0);
                    }
                }
                break;
        }
    }

    private void updateWalk() {
        // Moves an actor that belongs to an owner. State 0 tracks the owner (followTarget for type
        // 44, updateEscape otherwise) until the animation ends or the owner is type 45 with
        // params[45] 18. It then enters state 1 and also moves on that call.
        boolean flag = sprite.isDone();
        switch (state) {
            default:
                break;

            case 0:
                if (owner.type == 44) {
                    followTarget();
                } else {
                    updateEscape();
                }
                if (flag || owner.type == 45 && owner.params[45] == 18) {
                    setState3(1);
                    setTarget(animFrames[0], -1);
                    // Rates are whole units per 1024 of frameDelta, shifted left 8 into the
                    // fixed-point scale: params[10] 4 with frameDelta 512 gives 2 << 8 = 512.
                    angle += ((aiTimer * GameEngine.frameDelta) >> 10) << 8;
                    posX += (((params[10] * GameEngine.frameDelta) >> 10) << 8);
                    posY += (((params[12] * GameEngine.frameDelta) >> 10) << 8);
                }
                break;

            case 1:
                angle += ((aiTimer * GameEngine.frameDelta) >> 10) << 8;
                posX += (((params[10] * GameEngine.frameDelta) >> 10) << 8);
                posY += (((params[12] * GameEngine.frameDelta) >> 10) << 8);
                if (owner.type == 44) {
                    followTarget();
                    // Once the actor is off the screen side it faces, type becomes -1; with a
                    // type-44 owner, state 3 is set as well.
                    if ((screenX < 0 && facing == 0) || screenX > 320 && facing == 1) {
                        state = 3;
                        type = -1;
                    }
                } else {
                    updateEscape();
                    if ((screenX < 0 && facing == 0) || screenX > 320 && facing == 1) {
                        type = -1;
                    }
                }
                break;
        }
    }

    static Actor[] createPool() {
        // Builds 30 placeholder actors from the same five-value record and resets each one. It
        // also clears activeNpcIndex and creates the shared effectLayer from animation 13, so it
        // must run before either is used.
        Actor[] pool = new Actor[30];
        for (int i = 0; i < 30; i++) {
            pool[i] = create(new int[]{-9, -12, 0, 0, 0});
            pool[i].resetState();
        }
        activeNpcIndex = -1;
        effectLayer = new SoundManager(GameEngine.animations[13],
                0, 0);
        return pool;
    }

    static Actor findFollowee(int id) {
        // Searches buckets 0 to 6 in order and returns the first match, or null when no bucket
        // holds the id.
        for (int bucket = 0; bucket < 7; bucket++) {
            Actor actor1 = findInBucket(id, bucket);
            if (actor1 != null) {
                return actor1;
            }
        }

        return null;
    }

}
