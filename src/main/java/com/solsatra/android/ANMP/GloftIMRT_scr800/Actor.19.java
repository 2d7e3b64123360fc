package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Game object whose behaviour is driven by integer state codes. params is indexed per actor kind;
 * params[4] and params[45] pick the per-kind animation and behaviour variants below.
 */
final class Actor implements LayoutConstants, Updatable {

    int id;
    int type;
    boolean frozen;
    int posX;
    int posY;
    int health;
    int maxHealth;
    int state;
    private int cooldown;
    boolean animating2;
    Actor next;
    private Actor linkedActor;
    int flags;
    boolean hasCameraLock;
    int[] params;
    int[] bounds;
    private int attackStep;
    private int deathTimer2;
    private boolean isEnraged;
    private boolean animating3;
    private int attackKind;
    private int counterO;
    private int velX;
    private int velY;
    private int accelX;
    private int comboStep;
    private int comboCount2;
    private int stateTimer2;
    int facing = 1;
    private int animIndex = -1;
    private int isInRange = -1;
    private Actor owner2 = null;
    boolean dead = false;
    boolean removed = false;
    int heightOffset = 0;
    int accel = 0;
    boolean invulnerable = false;
    int spriteIndex = -1;
    private int activeCount = 0;
    private Actor mount = null;
    public boolean frozen2 = false;
    private int childCount2 = 0;
    private int groupId = -1847;
    public Animator animator = null;

    public static int bonusTimer;
    private static int shakeTimer;
    private static int attackTimer;
    private static int baseDelay;
    private static int cameraX;
    private static int cameraY;
    private static int[] spawnTable;
    private static int behaviorMode;
    private static int deathTimer;

    static boolean anyChanged;
    static boolean isGameOver;
    private static boolean isLocked;
    private static boolean aborted;
    private static int damageDealt = 0;
    private static int altBank = 0;
    private static boolean canMoveFlag = false;
    static boolean active2 = false;
    static Actor player = null;
    static boolean paused = false;
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    private static boolean isAlive;
    private static int lastStunTime;
    static Actor arena;

    /**
     * Maps a state code to an animation for this actor's kind (params[4]) and sprite set
     * (spriteIndex). A combination with no match leaves animIdx at -1, so the state still changes
     * but the current animation keeps playing.
     */
    final void enterState(int newState) {
        // doAnim selects the looping form of the animation
        boolean doAnim = false;
        int animIdx = -1;
        switch (newState) {
            case 0:
                switch (params[4]) {
                    case 3:
                    case 4:
                        switch (spriteIndex) {
                            case 0:
                                animIdx = 1;
                                break;

                            case 5:
                                // Sprite set 5 has separate animations for kind 3 and kind 4: kind
                                // 3 gets 5 and kind 4 gets 24.
                                animIdx = params[4] != 3 ? 24 : 5;
                                break;
                        }
                        break;

                    case 1:
                        animIdx = 1;
                        break;

                    case 2:
                        animIdx = 38;
                        break;

                    case 8:
                        // Kind 8 turns toward the hero when entering idle: facing becomes 0 when
                        // the hero is to the left.
                        if (Game.hero.posX < posX) {
                            facing = 0;
                        } else {
                            facing = 1;
                        }
                        animIdx = 1;
                        break;
                }
                break;

            case 1:
                switch (spriteIndex) {
                    case 0:
                        animIdx = 1;
                        break;

                    case 5:
                        animIdx = params[4] != 3 ? 24 : 5;
                        break;
                }
                break;

            case 2:
                switch (spriteIndex) {
                    case 0:
                        animIdx = 1;
                        break;

                    case 5:
                        animIdx = params[4] != 3 ? 24 : 5;
                        break;
                }
                break;

            case 3:
                switch (spriteIndex) {
                    case 0:
                        animIdx = 124;
                        break;

                    case 5:
                        animIdx = params[4] != 3 ? 27 : 8;
                        break;
                }
                doAnim = true;
                break;

            case 5:
                switch (params[4]) {
                    case 1:
                        animIdx = 125;
                        break;

                    case 2:
                        animIdx = 72;
                        break;

                    case 8:
                        animIdx = 122;
                        break;
                }
                doAnim = true;
                break;

            case 6:
                switch (params[4]) {
                    case 1:
                        animIdx = 124;
                        break;

                    case 2:
                        animIdx = 70;
                        break;

                    case 8:
                        animIdx = 123;
                        break;
                }
                doAnim = true;
                break;

            case 7:
                switch (params[4]) {
                    case 3:
                    case 8:
                    case 4:
                        switch (spriteIndex) {
                            case 0:
                                animIdx = 4;
                                break;

                            case 5:
                                animIdx = params[4] != 3 ? 23 : 4;
                                break;
                        }
                        break;
                }
                break;

            case 8:
                // Breaks the rider link from both sides before dying. The former owner returns to
                // state 0 and no longer points back at this actor.
                if (owner2 != null) {
                    owner2.setState(0);
                    owner2.mount = null;
                    owner2 = null;
                }
                switch (params[4]) {
                    case 1:
                        animIdx = 21;
                        break;

                    case 3:
                    case 4:
                        Game.triggerActorEvent(this, 10);
                        animIdx = 10;
                        break;

                    case 7:
                        Game.triggerActorEvent(this, 4);
                        animIdx = 4;
                        break;

                    case 8:
                        if (Game.feedbackEnabled) {
                            Game.giveFeedback(Game.feedbackType, false);
                        }
                        animIdx = 21;
                        break;
                }
                doAnim = true;
                break;

            case 9:
                switch (params[4]) {
                    case 1:
                        animIdx = 4;
                        break;

                    case 2:
                        animIdx = 19;
                        break;
                }
                break;

            case 10:
                switch (params[4]) {
                    case 3:
                    case 4:
                        animIdx = 9;
                        break;
                }
                break;

            case 11:
                switch (params[4]) {
                    case 8:
                    case 1:
                        animIdx = 23;
                        break;

                    case 3:
                    case 4:
                        animIdx = 5;
                        break;
                }
                doAnim = true;
                break;

            case 12:
                switch (params[4]) {
                    case 8:
                        animIdx = 5;
                        break;
                }
                doAnim = true;
                break;

            case 13:
                switch (params[4]) {
                    case 8:
                        animIdx = 55;
                        break;
                }
                doAnim = true;
                break;

            default:
                break;
        }
        // state is set before moveTo, so anything moveTo reads already sees the new state.
        state = newState;
        if (animIdx != -1) {
            // Passes 1 when doAnim is set and -1 otherwise.
            moveTo(animIdx, doAnim == false ? -1 : 1);
        }
    }

    /**
     * Central state switch. state is assigned only at the end, so every this.state check inside
     * the switch reads the previous state. animating2 is cleared on every entry, and only state 40
     * sets it again.
     */
    public final void setState(int newState) {
        if (params[45] == 20)
        new StringBuffer().append("Sheild EnemyState==").append(newState).append("  ").append(id);
        new StringBuffer().append("EnemyState==").append(newState).append("  ").append(id);
        animating2 = false;
        switch (newState) {

        case 14:
            animating3 = true;
            setAnimation(97);
            break;

        case 5:
            stopMoving();
            break;

        case 30:
            animating3 = true;
            if (params[45] == 25) {
                setAnimation(7);
            } else {
                setAnimation(3);
            }
            break;

        case 43:
            animating3 = true;
            setAnimation(5);
            break;

        case 44:
            animating3 = true;
            setAnimation(63);
            break;

        case 9:
            if (params[45] == 22 || params[45] == 25) {
                applyAnimation(29, -1);
            } else {
                applyAnimation(21, -1);
            }
            break;

        case 22:
            if (health <= 0) {
                Game.startShake(3, 10);
            }
            removed = false;
            // Only the kind-20 actor holding the camera lock releases it; other kinds leave the
            // camera untouched.
            if (params[45] == 20 && hasCameraLock) {
                Game.cameraTargetId = -1;
                Game.cameraLockTimer = 0;
                Game.cameraLocked = false;
                hasCameraLock = false;
            }
            // Half the time this is 0; otherwise it is 10240 or -10240, each with a quarter
            // chance.
            params[72] = Game.randomInt(0, 99) < 50 ? 0
                    : (Game.randomInt(0, 99) < 50 ? 10240 : -10240);
            if (params[45] == 17 && frozen) {
                setAnimation(56);
            }
            if (paused2) {
                startFade();
            } else {
                sendEvent(0);
            }
            break;

        case 3:
            animating3 = false;
            setAnimation(19);
            // Four times the base speed in params[29], e.g. 256 becomes 1024.
            velX = (params[29] << 2);
            break;

        case 6:
            mount = null;
            removed = false;
            break;

        case 0:
            animating3 = false;
            stopMoving();
            resetIdle();
            break;

        case 11:
            resetTarget();
            applyAnimation(2, -1);
            stateTimer2 = 3000;
            break;

        case 25:
            // These previous states already sent their own event or started a fade when entered.
            // Skipping them keeps a death from signalling twice.
            if (this.state != 22 && this.state != 23 && this.state != 35
                    && this.state != 40 && this.state != 19 && this.state != 24) {

                sendEvent(0);
            }
            // Health is forced to 0 even when death comes from a scripted state rather than from
            // damage.
            health = 0;
            // A kill is credited only on the first entry; entering 25 again from 25 awards
            // nothing.
            if (Game.hero != null && this.state != 25) {
                awardKill(this, cooldown);
            }
            // Each death lowers the active zone's live count and the spawning group's child count
            // by one.
            Actor actor = getById(Game.activeZoneId);
            if (actor != null) {
                actor.activeCount--;
            }
            updateKillCount();
            actor = findAnyById(groupId);
            if (actor != null) {
                actor.childCount2--;
            }
            animating3 = true;
            // While animation 13, 117 or 109 is playing, no death animation is chosen and
            // isEnraged is set instead.
            if (animator.getAnimation() == 13 || animator.getAnimation() == 117 || animator.getAnimation() == 109) {
                isEnraged = true;
            } else {
                if (criticalEnabled) {
                    dead = true;
                } else if (paused2) {
                    dead = true;
                } else if (Game.hero.state == 33) {
                    if (params[45] == 25)
                        setAnimation(39);
                    else if (params[45] == 22) {
                        setAnimation(31);
                    } else {
                        setAnimation(26);
                    }
                } else if (this.state == 40) {
                    if (params[45] == 22) {
                        setAnimation(44);
                    } else if (params[45] != 25) {
                        setAnimation(16);
                    }
                } else if (params[45] == 25) {
                    setAnimation(39);
                } else if (params[45] == 22) {
                    setAnimation(31);
                } else if (animator.getAnimation() == 14) {
                    setAnimation(16);
                } else {
                    setAnimation(110);
                }
            }
            // Every branch above starts deathTimer2 at 1500.
            deathTimer2 = 1500;
            break;

        case 28:
            animating3 = true;
            setAnimation(21);
            break;

        case 12:
            animating3 = true;
            if (posX > Game.hero.posX) {
                // Pushes the actor away from the hero: the value is positive when the actor stands
                // to the hero's right.
                velX = 15360;
            } else {
                velX = -15360;
            }
            setAnimation(82);
            break;

        case 13:
            animating3 = true;
            setAnimation(83);
            break;

        case 10:
            setAnimation(56);
            break;

        case 42:
            animating3 = true;
            setAnimation(10);
            break;

        case 46:
            animating3 = true;
            setAnimation(10);
            break;

        case 45:
            stateTimer2 = 3000;
            animating3 = false;
            setAnimation(1);
            break;

        case 15:
            animating3 = true;
            // Spends one attack charge and makes the actor invulnerable. In this class only state
            // 16 clears invulnerable, so 15 has to be followed by 16 or the flag stays set.
            attackKind--;
            counterO = 0;
            invulnerable = true;
            setAnimation(104);
            break;

        case 16:
            invulnerable = false;
            animating3 = true;
            if (posX - Game.hero.posX > 0) {
                facing = 0;
            } else {
                facing = 1;
            }
            setAnimation(105);
            break;

        case 31:
            animating3 = true;
            setAnimation(9);
            break;

        case 17:
            animating3 = true;
            if (posX > Game.hero.posX) {
                facing = 0;
            } else {
                facing = 1;
            }
            if (Game.randomInt(0, 2) == 0 && params[45] == 17) {
                setAnimation(63);
            } else if (params[45] == 25) {
                setAnimation(38);
            } else {
                setAnimation(91);
            }
            break;

        case 23:
            sendEvent(0);
            break;

        case 50:
            if (params[45] == 22) {
                animating3 = true;
                setAnimation(19);
            }
            break;

        case 51:
            if (params[45] == 22) {
                animating3 = true;
                setAnimation(20);
            }
            break;

        case 8:
            animating3 = true;
            setAnimation(41);
            break;

        case 27:
            applyAnimation(2, -1);
            break;

        case 37:
            if (params[45] == 25) {
                animating3 = true;
                setAnimation(40);
            }
            break;

        case 29:
            if (params[45] == 23) {
                applyAnimation(2, -1);
            } else {
                setAnimation(19);
            }
            break;

        case 4:
            applyAnimation(2, -1);
            break;

        case 34:
            animating3 = true;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(12);
            } else {
                setAnimation(10);
            }
            break;

        case 2:
            if (params[45] == 17 && frozen) {
                setAnimation(47);
            } else if (criticalEnabled) {
                setAnimation(85);
            } else if (paused2) {
                setAnimation(99);
            } else {
                setAnimation(19);
            }
            break;

        case 32:
            prepareCombo();
            animating3 = true;
            comboStep = 0;
            comboCount2 = 0;
            if (type == 45 && params[45] == 18) {
                comboCount2 = Game.randomInt(0, 99) < 50 ? 1 : 2;
            }
            if (params[45] == 18) {
                setAnimation(8);
            }
            break;

        case 41:
            animating3 = true;
            if (Game.hero.posX - posX < 0) {
                facing = 0;
            } else {
                facing = 1;
            }
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(11);
            } else {
                setAnimation(98);
            }
            break;

        case 33:
            stateTimer2 = 5000;
            break;

        case 19:
            setAnimation(92);
            startFade();
            break;

        case 26:
            if (frozen) {
                animating3 = true;
                setAnimation(52);
                stateTimer2 = 2000;
            } else if (criticalEnabled) {
                animating3 = true;
                setAnimation(86);
                stateTimer2 = 2000;
            } else if (paused2) {
                animating3 = true;
                setAnimation(100);
                stateTimer2 = 2000;
            } else {
                stateTimer2 = 2000;
            }
            break;

        case 24:
            animating3 = true;
            setAnimation(88);
            sendEvent(0);
            break;

        case 47:
            animating3 = true;
            setAnimation(98);
            break;

        case 48:
            animating3 = false;
            stopMoving();
            mount = null;
            attackStep = 2000;
            break;

        case 39:
            animating3 = true;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(27);
            } else {
                setAnimation(95);
            }
            break;

        case 38:
            registerStun(this);
            // Faces the hero: 0 when standing to the hero's right.
            facing = posX > Game.hero.posX ? 0 : 1;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(26);
            } else {
                setAnimation(94);
            }
            // lastStunTime is static, so it holds the posY of whichever actor was stunned most
            // recently.
            lastStunTime = posY;
            break;

        case 18:
            animating3 = false;
            if (params[45] == 22 || params[45] == 25) {
                applyAnimation(2, -1);
            } else {
                applyAnimation(19, -1);
            }
            // Twice the base speed in the facing direction. For example, params[29] of 256 gives
            // 512 facing right and -512 facing left.
            velX = facing == 1 ? params[29] << 1 : -(params[29] << 1);
            stateTimer2 = 1500;
            break;

        case 20:
            animating3 = true;
            setAnimation(18);
            break;

        case 21:
            animating3 = true;
            setAnimation(15);
            break;

        case 35:
            setAnimation(25);
            avoidOthers();
            sendEvent(0);
            break;

        case 7:
            if (Game.randomInt(0, 99) < 50) {
                params[72] = 0;
            } else {
                params[72] = Game.randomInt(0, 99) < 50 ? 10240 : -10240;
            }
            break;

        case 49:
            animating3 = true;
            setAnimation(37);
            Game.playSound(1, 37, false);
            break;

        case 40:
            stateTimer2 = 500;
            animating3 = true;
            animating2 = true;
            if (params[45] == 22 || params[45] == 25) {
                setAnimation(28);
            } else {
                setAnimation(116);
            }
            if (params[2] == 5) {
                // Kind 5 (params[2]) sends event 16; every other kind sends 26.
                sendEvent(16);
                break;
            }
            sendEvent(26);
            break;
        }
        // Sounds are played after the animation switch, so a state's sound starts together with
        // its new animation.
        switch (newState) {
        case 14:
            Game.playSound(1, 29, false);
            break;
        }
        // Assigned last; see the note at the top of this method.
        state = newState;
    }

    /**
     * A second call does nothing because animator is cleared.
     */
    public final void release() {
        if (animator != null) {
            animator.release();
            animator = null;
        }
    }

    /**
     * Bit 0 of flags gives the facing, with the mapping inverted when isInState() holds. The
     * hero's facing is mirrored into Game.heroFacing, and the low four flag bits go to the
     * animator as flip flags.
     */
    public final void updateFacing() {
        if (isInState()) {
            facing = (flags & 1) != 0 ? 1 : 0;
        } else {
            facing = (flags & 1) != 0 ? 0 : 1;
        }
        if (this == Game.hero) {
            Game.heroFacing = Game.hero.facing;
        }
        if (animator != null) {
            animator.flipFlags = flags & 0xf;
        }
    }

    /**
     * Poses for scripted actors read their animation ids from params. Pose 0 uses params[0]; 1 and
     * 2 use params[5]; 3 picks params[7] or params[6] by facing; 4 uses params[8] and 5 uses
     * params[9]. This calls animator.play directly, so animator must be set.
     */
    final void setPose(int actionType) {
        boolean doAnim = true;
        int animIdx = -1;
        switch (actionType) {
            case 0:
                if (params[1] == 1) {
                    facing = 1;
                } else {
                    facing = 0;
                }
                animIdx = params[0];
                doAnim = false;
                break;

            case 1:
                if (params[1] == 1) {
                    facing = 1;
                } else {
                    facing = 0;
                }
                animIdx = params[5];
                doAnim = false;
                break;

            case 2:

                // params[1] == 1 means face right, and the speeds in params[12] and params[13]
                // take the matching sign.
                if (params[1] == 1) {
                    facing = 1;
                    params[12] = 12800;
                    params[13] = 102400;
                } else {
                    facing = 0;
                    params[12] = -12800;
                    params[13] = -102400;
                }

                animIdx = params[5];
                stateTimer2 = 750;
                doAnim = false;
                break;

            case 3:
                if (facing == 1) {
                    animIdx = params[7];
                } else {
                    animIdx = params[6];
                }
                break;

            case 4:
                animIdx = params[8];
                break;

            case 5:
                animIdx = params[9];
                doAnim = false;
                break;

            default:
                doAnim = false;
                break;
        }
        state = actionType;
        if (animIdx != -1) {
            animator.play(animIdx, doAnim == false ? -1 : 1);
        }
    }

    /**
     * Clears accelX and both velocities first. Only actions 12 and 13 leave any acceleration
     * (baseDelay), and every other action starts from rest.
     */
    final void applyAction(int actionType) {
        boolean doAnim = true;
        int animIdx = -1;
        accelX = 0;
        velX = 0;
        velY = 0;
        switch (actionType) {
            case 0:
                animIdx = 0;
                doAnim = false;
                break;

            case 1:
                animIdx = 2;
                doAnim = false;
                break;

            case 2:
            case 3:
                animIdx = 36;
                break;

            case 4:
                animIdx = 19;
                break;

            case 5:
                animIdx = 31;
                break;

            case 6:
                animIdx = 4;
                break;

            case 7:
                animIdx = 5;
                break;

            case 8:
                animIdx = 6;
                break;

            case 9:
                animIdx = 8;
                break;

            case 10:
                animIdx = 21;
                break;

            case 11:
                animIdx = 22;
                break;

            case 12:
                animIdx = 12;
                accelX = baseDelay;
                break;

            case 13:
                animIdx = 13;
                accelX = baseDelay;
                break;

            case 14:
                animIdx = 19;
                break;

            case 15:
                animIdx = 25;
                // params[10] records which of the two variants was entered: 1 or 2.
                params[10] = 1;
                doAnim = false;
                break;

            case 16:
                animIdx = 29;
                params[10] = 2;
                doAnim = false;
                break;

            case 17:
                animIdx = 32;
                break;

            case 18:
                animIdx = 42;
                break;

            case 19:
                animIdx = 41;
                break;

            default:
                doAnim = false;
                break;
        }
        state = actionType;
        if (animIdx != -1) {
            moveTo(animIdx, doAnim == false ? -1 : 1);
        }
    }

    /**
     * Applies an attack from this actor to the hero. Nothing happens while paused, while the hero
     * is in state 4 or 54, or while hero.dropCount is positive. When active2 is set, the hit never
     * knocks the hero down.
     */
    final void takeHit(int damage, int knockback, int lifeSteal, boolean stunnable) {
        if (active2) stunnable = false;
        if (!paused) {
            if (!(Game.hero.state == 4 || Game.hero.state == 54 || Game.hero.dropCount > 0)) {
                // A hero in state 15 skips the damage block entirely. The default branch falls
                // through into the shared break, which only ends the switch.
                switch (Game.hero.state) {
                default:
                    // The hero is hurt only by positive damage, outside states 2, 9, 10, 34, 35
                    // and 40, and never in states 27 to 29. States 13 and 14 protect the hero only
                    // when active2 is set. The one exception is a type-49 actor with params[0] of
                    // 5, which also hits a hero in state 40, even with zero damage.
                    if (Game.hero.state != 27 && Game.hero.state != 28 && Game.hero.state != 29
                            && (!active2 || (Game.hero.state != 13 && Game.hero.state != 14))
                            && ((Game.hero.state != 2 && Game.hero.state != 40 && damage > 0
                            && Game.hero.state != 9 && Game.hero.state != 10 && Game.hero.state != 34
                            && Game.hero.state != 35)
                            || (Game.hero.state == 40 && type == 49 && params[0] == 5))) {

                        new StringBuffer().append("Hurt in state ").append(Game.hero.state);
                        // Grace window: a hit of 100 or less while attackTimer is still running
                        // deals nothing. For example, 80 becomes 0, but 150 lands in full. Every
                        // hit, absorbed or not, rearms the window to 500.
                        if (attackTimer > 0 && damage <= 100) {
                            damage = 0;
                        }
                        attackTimer = 500;
                        if (Game.hero.state == 2) {
                            spawnClone();
                        } else {
                            Game.hero.spawnClone();
                        }
                        Game.hero.accelX = knockback;
                        Game.hero.accel += 0;
                        Game.hero.health -= damage;
                        Game.damageTaken += damage;
                        if (Game.feedbackEnabled) {
                            Game.giveFeedback(0, false);
                        }
                        // On a lethal hit, health is clamped at 0 and the hero turns toward the
                        // attacker. The break then skips the knockdown, hurt state and hurt sound
                        // below.
                        if (Game.hero.health <= 0) {
                            Game.hero.health = 0;
                            deathTimer = 1;
                            if (aborted || paused2) {
                                deathTimer = 1;
                            }
                            if (posX < Game.hero.posX) {
                                Game.hero.facing = 0;
                            } else {
                                Game.hero.facing = 1;
                            }
                            if (Game.useAltDeath) {
                                Game.hero.setHeroState(46);
                            } else {
                                Game.hero.setHeroState(2);

                            }
                            break;
                        }
                        // A knockdown happens only when no grab is in progress. The hero faces the
                        // attacker and is pushed away from it by 100, which replaces the knockback
                        // set above.
                        if (stunnable && arena == null) {
                            if (posX < Game.hero.posX) {
                                Game.hero.facing = 0;
                                Game.hero.accelX = 100;
                            } else {
                                Game.hero.facing = 1;
                                Game.hero.accelX = -100;
                            }
                            Game.hero.setHeroState(9);
                            Game.startShake(3, 10);
                        } else if (Game.hero.owner2 != null && Game.hero.owner2.type == 48) {
                            switch (Game.hero.state) {
                                case 65:
                                case 66:
                                case 71:
                                    Game.hero.setHeroState(67);
                                    break;

                                case 68:
                                case 69:
                                    Game.hero.setHeroState(70);
                                    break;
                            }
                        } else if (arena != null) {
                            // A hit while grabbed frees the hero. The grab ends, the grabbing
                            // actor returns to pose 0, and arena is cleared so the next hit is
                            // handled normally.
                            Game.hero.setHeroState(4);
                            Game.releaseGrab();
                            arena.setPose(0);
                            arena.owner = null;
                            arena = null;
                        } else if (type == 49 && (state == 8 || state == 20)) {
                            Game.hero.setHeroState(3);
                        } else if (state != 39 && Game.hero.state != 33
                                && (Game.hero.owner2 == null || Game.hero.owner2.type != 48)) {
                            Game.hero.setHeroState(4);
                        }
                        Game.hurtState = 2;
                        Game.playSound(1, 3, false);
                    }
                case 4:
                case 54:
                case 15:
                    break;
                }
            }
        }
    }

    /**
     * Makes actor the active battle zone: copies its camera limits and bounds into Game and resets
     * the zone's spawn bookkeeping. Returns false only for null.
     */
    final boolean activateZone(Actor actor) {
        if (actor == null) {
            return false;
        }

        // params[4] sizes the spawn table. The values -1 and 65535 clear isAlive.
        cameraX = actor.params[4];
        if (cameraX == -1 || cameraX == 65535) {
            isAlive = false;
        } else {
            isAlive = true;
        }
        cameraY = cameraX;
        spawnTable = new int[cameraX];
        Game.activeZoneId = actor.id;
        anyChanged = false;
        isGameOver = true;
        isLocked = false;
        new StringBuffer().append("Activating battlezone: ").append(actor.id);

        if (actor.params[3] != 0) {
            damageDealt = actor.params[3];
        } else {
            damageDealt = 0;
        }
        if (actor.params[2] != 0) {
            altBank = actor.params[2];
        } else {
            altBank = 0;
        }
        // params[6] picks the camera lock. Mode 0 locks only the left edge; 1 locks only the right
        // edge, with the left at 0; 3 locks both. Other values keep the previous camera limits.
        switch (actor.params[6]) {
            case 0:
                Game.cameraMinX = actor.bounds[0];
                Game.cameraMaxX = 0x7fffffff;
                break;

            case 1:
                Game.cameraMinX = 0;
                Game.cameraMaxX = actor.bounds[2];
                break;

            case 3:
                Game.cameraMinX = actor.bounds[0];
                Game.cameraMaxX = actor.bounds[2];
                break;
        }
        // bounds holds left, top, right and bottom, in that order.
        Game.zoneLeft = actor.bounds[0];
        Game.zoneRight = actor.bounds[2];
        Game.zoneTop = actor.bounds[1];
        Game.zoneBottom = actor.bounds[3];
        // Keeps the hero at least 3840 units inside the right edge; for example, a right edge of
        // 102400 caps posX at 98560. frozen2 here is this actor's flag, not the zone's.
        if (Game.hero.posX > Game.zoneRight - 3840 && !frozen2) {
            Game.hero.posX = Game.zoneRight - 3840;
        }
        // Counted last, once all the zone fields are set.
        actor.countEnemies();
        return true;
    }

}
