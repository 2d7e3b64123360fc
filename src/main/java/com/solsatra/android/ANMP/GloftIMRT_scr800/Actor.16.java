package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {

    private static int comboCount;
    private static Animator activeSprite;
    static int bossCount;
    private static int attackRange;
    private static int collisionRadius;
    private static int behaviorMode;
    static boolean hasTarget;
    private static int attackSeed;
    private static int damageDealt = 0;
    private static int altBank = 0;
    static Image[] effects = null;
    private static boolean[] frameLoaded = null;
    private static boolean[] frameUsed = null;
    private static int[] frameCounts = null;
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;
    static boolean gameOver = false;
    public static int[] counters = new int[4];
    static boolean paused = false;
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    private static int activeSlot;
    private static int chargeSpeed;
    private static int fastChargeSpeed;
    private static Actor linkedActor2;

    int tag;
    int type;
    boolean frozen;
    int posX;
    int posY;
    /** Layer index. */
    private int layer;
    int health;
    int maxHealth;
    int state;
    private int cooldown;
    Actor next;
    int[] params;
    private int lastX;
    private int lastY;
    private int hitStunTicks;
    private boolean animating3;
    private int velX;
    private int velY;
    private int stateTimer2;
    private int cooldown2;
    private int flagC;
    int facing = 1;
    private int animIndex = -1;
    private Actor owner2 = null;
    /** True when the actor has taken a fatal hit. */
    boolean dead = false;
    /** True if this actor is removed from the scene. */
    boolean removed = false;
    boolean locked = false;
    int heightOffset = 0;
    int accel = 0;
    Actor owner = null;
    int spriteIndex = -1;
    /** Set on a type-45 actor when the last hit used one of the heavy damage animations. */
    private boolean isChained = false;
    /**
     * Alternating flag used to toggle between twin hit animations.
     */
    private boolean altHitToggle = false;
    /** Actor attached to this one; released when this one is hit. */
    private Actor mount = null;
    public Animator animator = null;

    private void updateState() {
        boolean reachedTop = this.animator.isFinished();
        switch (this.state) {
            case 1: {
                if (!reachedTop) break;
                this.setState2(2);
                break;
            }
            case 2: {
                // Contact with the hero while not paused grabs the hero (state 72), records this
                // actor in linkedActor2 and marks it dead.
                if (Actor.paused || !Actor.rectsOverlap(this.getNearTiles(), Game.hero.getFrontTiles())) break;
                linkedActor2 = this;
                Game.hero.setState4(72);
                this.setState2(3);
                this.dead = true;
                break;
            }
            case 4: {
                // The shared link is cleared only when it points at this actor. Then the actor is
                // retired with type -1.
                if (linkedActor2 == this) {
                    linkedActor2 = null;
                }
                this.setState2(0);
                this.removed = true;
                this.dead = true;
                this.locked = true;
                this.type = -1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies one hit to this actor. Repeated hits from the same attack are ignored: each actor
     * keeps the attackSeed of the last hit in flagC, and a hit with that seed is dropped while the
     * actor is still in its hit-reaction state.
     */
    private void takeHit(int damage, int flinchAction, int collisionCode) {
        new StringBuffer().append("killType:").append(collisionCode);
        new StringBuffer().append("damageAnim:").append(flinchAction);
        new StringBuffer().append("m_data.length:").append(this.params.length);
        if (this.type == 45) {
            switch (flinchAction) {
                case 12:
                case 74:
                case 75:
                case 117: {
                    this.isChained = true;
                    break;
                }
                default: {
                    this.isChained = false;
                }
            }
        }
        // The mount is released before any type or state check, so even a hit that is ignored
        // below still frees the attached actor and resets this actor to state 0.
        if (this.mount != null) {
            this.mount.enterState(2);
            this.mount = null;
            this.setState(0);
        }
        // The pending sound plays on every call, hit taken or not. Slot 27 is cleared after it
        // plays, so it sounds only once.
        if (activeSlot >= 0) {
            Game.playSound(1, activeSlot, false);
            if (activeSlot == 27) {
                activeSlot = -1;
            }
        }
        switch (this.type) {
            case 47: {
                this.takeDamage(damage);
                break;
            }

            case 49: {
                if (!this.canAct()) break;

                // Same attack seed while already in the flinch state 16: the hit is dropped.
                if (this.state == 16 && flagC == attackSeed) {
                    break;
                }

                flagC = attackSeed;

                this.health -= damage;
                Game.damageTotal += damage;

                // animIndex picks the side of the hero the hit came from: 1 or 0 normally, 3 or 2
                // for special types.
                if (this.isSpecialType()) {
                    this.animIndex = (this.posX - Game.hero.posX > 0) ? 3 : 2;
                } else {
                    this.animIndex = (this.posX - Game.hero.posX > 0) ? 1 : 0;
                }

                if (this.health <= 0) {
                    Game.counters[1]++;

                    // On death the actor faces opposite to the hero's facing. A surviving actor
                    // faces the hero instead.
                    this.facing = (Game.hero.facing == 1) ? 0 : 1;

                    this.setMinotaurState(2);

                    Actor.onKilled(this, this.cooldown);

                    Game.signal(4);

                    Game.playSound(1, 8, false);
                } else {
                    this.facing = (Game.hero.posX < this.posX) ? 0 : 1;

                    if (Game.hero.state == 40 || Game.hero.state == 19 || Game.hero.state == 14) {
                        this.setMinotaurState(17);
                    } else {
                        this.setMinotaurState(16);
                    }
                }

                break;
            }

            case 50: {
                if (!this.canChangeState()) {
                    break;
                }

                if ((this.state == 12 || this.state == 13 || this.state == 14) && flagC == attackSeed) {
                    break;
                }
                flagC = attackSeed;

                this.health -= damage;
                Game.damageTotal += damage;

                if (this.isSpecialType()) {
                    this.animIndex = (this.posX - Game.hero.posX > 0) ? 3 : 2;
                } else {
                    this.animIndex = (this.posX - Game.hero.posX > 0) ? 1 : 0;
                }
                if (this.health <= 0) {
                    Game.counters[1]++;

                    this.facing = (Game.hero.facing == 1) ? 0 : 1;

                    this.applyAction(4);

                    Actor.onKilled(this, this.cooldown);

                    Game.signal(4);

                    Game.playSound(1, 8, false);
                } else {
                    this.facing = (Game.hero.posX < this.posX) ? 0 : 1;
                    if (Game.hero.state == 40 || Game.hero.state == 19 || Game.hero.state == 14) {
                        this.applyAction(14);
                    } else if (Game.hero.state == 13) {
                        this.applyAction(13);
                    } else {
                        this.applyAction(12);
                    }
                }
                break;
            }
            case 51: {
                // Type 51 takes damage only while paused or in state 114 or 105, and a repeat seed
                // is dropped only in state 105.
                if (!(Actor.paused || this.state == 114 || this.state == 105)) break;
                if (this.state == 105 && this.flagC == Actor.attackSeed) break;
                this.flagC = Actor.attackSeed;
                this.health -= damage;
                Game.damageTotal += damage;
                if (this.isSpecialType()) {
                    this.animIndex = this.posX - Game.hero.posX > 0 ? 3 : 2;
                } else {
                    this.animIndex = this.posX - Game.hero.posX > 0 ? 1 : 0;
                }
                if (this.health <= 0) {
                    Game.counters[1]++;
                    this.facing = Game.hero.facing == 1 ? 0 : 1;
                    this.setAction2(103);
                    Actor.onKilled(this, this.cooldown);
                    Game.signal(4);

                    Game.playSound(1, 8, false);
                    break;
                }
                this.facing = Game.hero.posX < this.posX ? 0 : 1;
                if (Game.hero.state == 40 || Game.hero.state == 19 || Game.hero.state == 14) {
                    this.setAction2(115);
                    break;
                }
                this.setAction2(105);
                break;
            }

            default: {
                if (!this.isPositiveBox(this.getNearTiles())) {
                    break;
                }

                // No damage to a dead actor, or to a params[45] == 25 actor in state 49.
                if (this.dead || (this.params[45] == 25 && this.state == 49)) {
                    break;
                }

                if ((this.state == 6 || this.state == 49) && flagC == attackSeed) {
                    break;
                }

                flagC = attackSeed;

                // flagC is recorded before canTakeHit, so an attack rejected here still counts as
                // seen for this actor.
                if (!this.canTakeHit()) {
                    break;
                }

                this.clearHitFlags();

                this.params[40]++;

                if (this.frozen) {
                    // A frozen actor takes eight times the damage. A hit of 5 becomes 40.
                    damage <<= 3;
                }
                // Any child linked by spawnChild is unlinked by a hit on its owner.
                if (this.owner2 != null) {
                    this.owner2 = null;
                }

                this.health -= damage;
                Game.damageTotal += damage;

                this.spawnClone();
                // Collision code 4 leaves the previous hit-side animIndex as it was.
                if (collisionCode != 4) {
                    if (this.isSpecialType()) {
                        this.animIndex = (this.posX - Game.hero.posX > 0) ? 3 : 2;
                    } else {
                        this.animIndex = (this.posX - Game.hero.posX > 0) ? 1 : 0;
                    }
                }

                if (this.health <= 0) {
                    boolean protectedVictim;

                    switch (this.type) {
                        case 45: {
                            // A type-45 actor hit with flinch 74 or 76 can't die from that hit.
                            // Its health is clamped to 1 and the survive branch runs.
                            protectedVictim = flinchAction == 76 || flinchAction == 74;
                            break;
                        }
                        default: {
                            protectedVictim = false;
                            break;
                        }
                    }

                    if (protectedVictim) {
                        this.health = 1;
                    }
                }

                if (this.health <= 0) {
                    // Combo events fire on kills from any collision code except 2.
                    if (Game.comboActive && collisionCode != 2) {
                        if (Game.altCombo) {
                            Game.triggerEvent(Game.altEvent, true);
                        } else {
                            Game.triggerEvent(Game.defaultEvent, true);
                        }
                    }

                    Game.counters[1]++;

                    if (this.heightOffset > 0) {
                        this.setState(20);
                    }
                    if (this.params[39] == 0) {
                        if (this.params[36] != -1) {
                            this.params[36] = -1;
                        }

                        this.animating3 = true;

                        this.facing = (Game.hero.posX < this.posX) ? 0 : 1;
                        this.accel = (collisionRadius << 8);
                        // The critical death state 24 needs all of these: on the ground, a flinch
                        // other than the heavy ones 12, 117 and 109 (types 22 and 25 count as
                        // light anyway), not in state 40 or 35, and criticalEnabled.
                        if (this.heightOffset <= 0
                                && ((flinchAction != 12 && flinchAction != 117 && flinchAction != 109) || this.params[45] == 22 || this.params[45] == 25)
                                && this.state != 40 && this.state != 35 && Actor.criticalEnabled) {
                            this.setState(24);
                        } else {
                            this.setState(22);
                        }
                    } else {
                        this.facing = (Game.hero.posX < this.posX) ? 0 : 1;
                        this.setState(23);
                    }
                    new StringBuffer().append("Killed :").append(Game.counters[1]);
                    this.spawnClone();
                } else {
                    if (this.heightOffset > 0) {
                        this.setState(20);
                    } else if (flinchAction != 12 && flinchAction != 117 && flinchAction != 109 || this.params[45] == 22 || this.params[45] == 25) {
                        this.animating3 = true;
                        // In state 40 or 35 the hit-stun timer is still set but the state is left
                        // unchanged.
                        if (this.state != 40 && this.state != 35) {
                            if (Actor.criticalEnabled && Game.random(0, 100) < 50) {
                                this.setState(24);
                            } else {
                                this.setState(6);
                                if (flinchAction == 10) {
                                    // Flinch 10 alternates with 11 on successive hits. A frozen
                                    // actor whose params[45] isn't 17 uses 55 instead. The toggle
                                    // flips either way.
                                    flinchAction = (this.params[45] == 17 || !this.frozen) ? this.altHitToggle ? 11 : flinchAction : 55;
                                    this.altHitToggle = !this.altHitToggle;
                                }
                                // The later overrides take priority: types 22 and 25 always get
                                // 17, then paused2 gives 101, then critical gives 87.
                                if (Actor.criticalEnabled) {
                                    flinchAction = 87;
                                }
                                if (Actor.paused2) {
                                    flinchAction = 101;
                                }
                                if (this.params[45] == 22 || this.params[45] == 25) {
                                    flinchAction = 17;
                                }
                                this.setAnimation(flinchAction);
                            }
                        }
                        this.hitStunTicks = 250;
                    } else if (this.params[45] == 20 && collisionCode == 3) {
                        this.setState(8);
                    } else {
                        this.setState(7);
                        this.animating3 = true;
                        this.setAnimation(this.params[45] == 20 ? 42 : flinchAction);
                    }

                    this.spawnClone();
                    // Knockback is collisionRadius in fixed point with 8 fraction bits, so a
                    // radius of 3 gives 768.
                    this.accel = collisionRadius << 8;
                    // A grounded actor that gets positive knockback has a negative height offset
                    // reset to 0.
                    if (this.heightOffset <= 0 && this.accel > 0) {
                        this.heightOffset = 0;
                    }
                }

                Game.onActorHit(this);
                break;
            }
        }
    }

    /**
     * params[7] selects the mode: 1 for alt, 0 for default. Other values keep the previous mode,
     * but the HUD animation is still refreshed.
     */
    private static void setMusicFromData(Actor setup) {
        if (setup != null && setup.params != null && setup.params.length > 7) {
            if (setup.params[7] == 1) {
                Game.modeChosen = true;
                Game.modeAlt = true;
            } else if (setup.params[7] == 0) {
                Game.modeChosen = true;
                Game.modeAlt = false;
            }
            Game.hudAnimator.setAnimation(Game.modeAlt ? 3 : 5, -1);
        }
    }

    /**
     * The offset is 25600, that is 100 << 8, or 100 units in 8-bit fixed point. It uses this
     * actor's facing but the given actor's position.
     */
    private int getFrontX(Actor actor) {
        int frontX = actor.posX;
        if (this.facing == 1) {
            frontX -= 25600;
        } else {
            frontX += 25600;
        }
        return frontX;
    }

    /**
     * Stores the target in params[11] and params[12], sets a velocity toward it, and sets
     * stateTimer2 to the travel time. The default speed is 12800, i.e. 50 units.
     */
    private void aimAt(int tx, int ty, int movingState) {
        int speed = 12800;
        this.params[11] = tx;
        this.params[12] = ty;
        this.facing = (tx < this.posX) ? 0 : 1;
        this.setMinotaurState(movingState);
        int dx = tx - this.posX;
        int dy = ty - this.posY;
        switch (movingState) {
            case 20:
            case 21:
                if (this.params[0] == 5) {
                    speed = fastChargeSpeed;
                    break;
                }
                speed = chargeSpeed;
                break;
            default:
                break;
        }
        int angle = Game.angleTo(dx, dy);
        this.velX = Game.mulFixed(speed, Game.cos(angle));
        this.velY = Game.mulFixed(speed, Game.sin(angle));
        if (this.velX != 0) {
            // Travel time is taken from the X axis when it moves, otherwise from Y. Zero velocity
            // gives a timer of 0.
            this.stateTimer2 = Game.toFrames((dx << 10) / this.velX);
        } else if (this.velY != 0) {
            this.stateTimer2 = Game.toFrames((dy << 10) / this.velY);
        } else {
            this.stateTimer2 = 0;
        }
        // State 20 waits an extra 2000 after arrival.
        if (movingState == 20) {
            this.cooldown2 = 2000;
            this.stateTimer2 += this.cooldown2;
        }
    }

    /**
     * Creates a type -7 child on list 1, linked both ways: the child's owner is this actor, and
     * this actor's owner2 is the child.
     */
    private Actor spawnChild(int param0, int tileX, int tileY) {
        Actor child = new Actor();
        child.owner = this;
        this.owner2 = child;
        child.type = -7;
        child.spriteIndex = 28;
        child.params = new int[2];
        child.params[0] = param0;
        child.params[1] = 0;
        child.init();
        switch (param0) {
            case 0:
                child.setMoveAction(0);
                break;
            case 1:
                child.setMoveAction(1);
                // Mode 1 also links the child to the first live type-42 actor on list 1 whose
                // params[0] matches Game.targetId.
                if (Game.targetId != -1) {
                    Actor current = Actor.actorLists[1];
                    while (true) {
                        if (current == null) break;
                        if (current == null || current.type != 42 || current.dead || current.removed) {
                            current = current.next;
                            continue;
                        }
                        if (current.type == 42 && current.params[0] == Game.targetId) {
                            child.owner2 = current;
                            break;
                        }
                        current = current.next;
                    }
                }
                break;
            default:
                break;
        }
        child.posX = tileX;
        child.posY = tileY;
        child.layer = layer;
        child.updateScreenPosition();
        Actor.insertIntoList(child, 1);
        return child;
    }

    /**
     * Animation 28 is restarted only when another animation is showing. Otherwise the stored menu
     * frame is restored.
     */
    public static void showMenu(boolean pause) {
        if (Game.menuAnimator.getAnimation() != 28) {
            Game.menuAnimator.setAnimation(28, -1);
        } else {
            Game.menuAnimator.setFrame(Game.menuFrame);
        }
        Game.menuAnimator.setPosition(697, 419);
    }

    private void moveTo(int tx, int ty, int movingState) {
        this.params[7] = tx;
        this.params[8] = ty;
        this.facing = (tx < this.posX) ? 0 : 1;
        // State 118 always restarts its action. Other states restart only when the state changes.
        if (movingState == 118 || movingState != this.state) {
            this.setAction2(movingState);
        }
        // Speeds in 8-bit fixed point: 10240 is 40 units, 76800 is 300, 25600 is 100, 38400 is
        // 150.
        int speed = 10240;
        if (movingState == 113) {
            speed = 76800;
        } else if (movingState == 107) {
            speed = 25600;
        } else if (movingState == 109) {
            speed = 38400;
        }
        int dx = tx - this.posX;
        int dy = ty - this.posY;
        int angle = 0;
        // If angleTo throws, the angle stays 0 and the actor heads along the positive X axis.
        try {
            angle = Game.angleTo(dx, dy);
        } catch (Exception e) {
        }
        this.velX = Game.mulFixed(speed, Game.cos(angle));
        this.velY = Game.mulFixed(speed, Game.sin(angle));
        int timeY = 0;
        if (this.velX == 0 && this.velY == 0) {
            this.stateTimer2 = 0;
            timeY = 0;
        } else {
            if (this.velX != 0) {
                this.stateTimer2 = Game.toFrames((dx << 10) / this.velX);
            }
            if (this.velY != 0) {
                timeY = Game.toFrames((dy << 10) / this.velY);
            }
        }
        // The timer uses the slower axis, so the actor doesn't stop before both coordinates are
        // reached.
        this.stateTimer2 = Game.max(this.stateTimer2, timeY);
        if (movingState == 113) {
            // State 113 gets 50% extra time. A timer of 40 becomes 60.
            this.stateTimer2 += this.stateTimer2 >> 1;
        }
        if (movingState == 118) {
            this.cooldown2 = 1000;
        }
    }

    private void resetState(int tx, int ty) {
        this.updateFlip();
        this.applyAnimation(2, -1);
    }

    private void aimAtTarget(int tx, int ty, int movingState) {
        int dx = tx - this.posX;
        int dy = ty - this.posY;
        int speed;
        switch (movingState) {
            case 1:
                this.facing = (tx < this.posX) ? 0 : 1;
                speed = 12800;
                break;
            case 2:
            case 3:
                speed = 25600;
                // States 2 and 3 face away from the target and move at twice the speed of state 1.
                this.facing = tx < this.posX ? 1 : 0;
                break;
            default:
                speed = 12800;
                break;
        }
        this.applyAction(movingState);
        int angle = Game.angleTo(dx, dy);
        this.velX = Game.mulFixed(speed, Game.cos(angle));
        this.velY = Game.mulFixed(speed, Game.sin(angle));
    }

    /**
     * Undoes a move into a blocked spot one axis at a time: keep the new X if only Y collides, or
     * the new Y if only X does. If neither single-axis position works, restore both.
     */
    private void moveWithCollision(boolean wallHugging) {
        boolean collided;
        // Type 44 checks collision with a grab flag that is set only in state 25.
        if (this.type != 44) {
            collided = this.canHit(this.posX, this.posY, false);
        } else {
            boolean grabbing = this.state == 25;
            collided = this.canHit(this.posX, this.posY, grabbing);
        }
        // Type 45 also reverts when wall hugging and canMoveFree holds while the new spot fails
        // canMoveTo.
        if (collided || this.type == 45 && wallHugging && this.canMoveFree() && !this.canMoveTo(this.posX, this.posY)) {
            if (this.type == 44 && behaviorMode != 3) {
                if (this.canHit(this.lastX, this.posY, false)) {
                    this.posY = this.lastY;
                    if (!this.canMoveTo(this.posX, this.posY)) {
                        this.posX = this.lastX;
                    }
                }
                if (this.canHit(this.posX, this.lastY, false)) {
                    this.posX = this.lastX;
                    if (!this.canMoveTo(this.posX, this.posY)) {
                        this.posY = this.lastY;
                    }
                }
                if (!this.canMoveTo(this.posX, this.posY)) {
                    this.posX = this.lastX;
                    this.posY = this.lastY;
                }
            } else {
                // Fall back to the previous position unless a bonus actor overlaps the target point
                boolean applyFallback = true;
                if (this.type == 44 && behaviorMode == 3 && !Actor.criticalEnabled) {
                    Actor scan = Actor.player;
                    while (scan != null) {
                        // (lastX + 128) >> 8 rounds the fixed-point position to the nearest whole
                        // unit. 384 becomes 2.
                        if (Actor.isBonusType(scan.type) && Actor.rectsOverlap(this.getAimPoint(this.lastX + 128 >> 8, this.lastY + 128 >> 8, 1), scan.getFrontTiles())) {
                            applyFallback = false;
                            break;
                        }
                        scan = scan.next;
                    }
                }
                if (applyFallback) {
                    if (this.canHit(this.lastX, this.posY, false)) {
                        this.posY = this.lastY;
                        if (!this.canMoveTo(this.posX, this.posY)) {
                            this.posX = this.lastX;
                        }
                    }
                    if (this.canHit(this.posX, this.lastY, false)) {
                        this.posX = this.lastX;
                        if (!this.canMoveTo(this.posX, this.posY)) {
                            this.posY = this.lastY;
                        }
                    }
                    if (!this.canMoveTo(this.posX, this.posY)) {
                        this.posX = this.lastX;
                        this.posY = this.lastY;
                    }
                }
            }
            // A type-45 actor stopped by a wall in state 1 drops back to state 0.
            if (this.type == 45 && this.state == 1) {
                this.setState(0);
            }
        }
    }

    /**
     * Loads an effect image once per slot. Slots 1 and 2 reuse sprites 9 and 4 when those exist
     * and don't mark the slot used.
     */
    static void loadImage(int slot) {
        if (ResourceFlags.enabled[slot]) {
            if (frameLoaded[slot] && !frameUsed[slot]) {
                if (slot == 1 && Game.sprites[9] != null) {
                    effects[slot] = Game.sprites[9];
                    return;
                }
                if (slot == 2 && Game.sprites[4] != null) {
                    effects[slot] = Game.sprites[4];
                    return;
                }
                effects[slot] = Game.loadSprite(slot, frameCounts[slot], Game.loadOption(slot), Game.loadOption(slot));
                frameUsed[slot] = true;
            }
            // Loading slot 31 with effects enabled also creates a fresh centered animator at 400,
            // 240.
            if (Game.effectLevel > 0 && effects[31] != null && slot == 31) {
                (activeSprite = new Animator(effects[31], 400, 240)).setAnimation(1, 1);
            }
        }
    }

    public static void spawnEffect(int x, int y) {
        Actor effect = obtainActor();
        effect.posX = x;
        effect.posY = y;
        effect.updateScreenPosition();
        // Effect actors are tagged 66666, typed -4 and drawn on layer 11.
        effect.tag = 66666;
        effect.type = -4;
        effect.spriteIndex = 12;
        effect.animator.setSprite(Game.sprites[12]);
        effect.animator.setPosition(x, y);
        effect.animator.setAnimation(0, 1);
        effect.layer = 11;
    }
}
