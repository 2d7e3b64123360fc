/*
 * Keeps game actors in static singly linked lists: actorLists heads linked through next, and a
 * depth-sorted draw list linked through nextDrawn. buildDrawList walks actorLists[1], culls each
 * actor against a padded view rectangle and inserts the survivors by packKey. damageTargets and
 * applyHitDamage walk that draw list, so they reach only actors gathered by the latest
 * buildDrawList. Projectiles from spawnProjectile join list 1 and test hits in followTarget
 * against the same list. Static fields hold shared state such as the phase, sequence table and
 * pending damage, so one actor's setState affects every actor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor
implements Updatable,
Renderable {
    static int sharedValue;
    private static int storedIndex;
    private static int cachedIndex;
    static boolean globalFlag;
    private static int pendingDamage;
    private static int[] firstFrameArray;
    private static int[] secondFrameArray;
    private static int[] thirdFrameArray;
    private static int[] fourthFrameArray;
    private static int[] fifthFrameArray;
    private static int pendingState;
    private static int pendingState2;
    private static int[] sequenceTable;
    private static int currentState;
    /**
     * Replaced through setSpotlight in followTarget only when it is null or its health is zero or
     * below.
     */
    static Actor currentTarget;
    /**
     * A value of 0 in maxY or minY disables that limit in clampPosition.
     */
    private static int maxY = 0;
    private static int minY = 0;
    /**
     * Heads of seven lists chained through next; followTarget and buildDrawList both walk index 1.
     */
    static Actor[] actorLists = new Actor[7];
    /**
     * Head of the visible list chained through nextDrawn, cleared and rebuilt on each
     * buildDrawList call.
     */
    static Actor drawList = null;
    /**
     * One-entry cache for findByType, replaced whenever the requested uid differs.
     */
    public static Actor cachedActor = null;
    /**
     * Left, top, right and bottom of the culling rectangle in position units, refilled by
     * buildDrawList.
     */
    private static int[] viewBounds = new int[4];
    static boolean sceneFlag = false;
    /**
     * When clampToBounds is set, followLinked keeps the actor inside this actor's bounds.
     */
    private static Actor boundsActor = null;
    public static boolean clampToBounds = false;
    private static int[] spawnConfig;
    private static int selectedSlot;
    private static int[] phaseOneSequence;
    private static int[] phaseTwoSequence;
    private static int[] phaseThreeSequence;
    private static int[] phaseFourSequence;
    /**
     * Squared distance, compared in isNear with squared screen-coordinate distances.
     */
    private static int nearRangeSq;
    /**
     * Index meanings depend on the actor type: projectiles allocate 13 slots, while type-45 actors
     * are read at index 45.
     */
    int[] params;
    int health;
    int maxHealth;
    int state;
    int uid;
    int type;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int screenZ;
    private int lifespan;
    int[] bounds;
    private int animationId;
    private int groupId;
    private int[] polyX;
    private boolean attacking;
    Actor next;
    Actor nextDrawn;
    private int timer;
    private int flinchTimer;
    private int attackTimer3;
    private boolean flagB;
    private boolean flagA;
    private int moveTimer;
    private int nextAttackTime;
    private int sequenceDelay;
    private int invulnerableTimer;
    private int waitTimer2;
    /**
     * spawnProjectile turns 1 into a speed of +200 and any other value into -200.
     */
    int facing = 1;
    /**
     * damageTargets sets 3 when the attacker is left of this actor and 2 otherwise.
     */
    private int hitDirection = -1;
    boolean dead = false;
    boolean removed = false;
    boolean defeated = false;
    private boolean hitPending = false;
    int angle = 0;
    int angleStep = 0;
    Actor owner = null;
    boolean active = true;
    int actionArg = 0;
    private int cooldownValue = 0;
    private boolean hitQueued = false;
    private boolean isProjectile = false;
    public Sprite sprite = null;

    // A projectile hits the first living enemy it overlaps, then is removed; it is also removed once it leaves the world.
    private void followTarget() {
        int[] box = this.getBodyBox();
        Actor other = actorLists[1];
        while (other != null) {
            if (other == null || !Actor.isSpecialType(other.type) || other.params[1] == 6 || other.dead || other.removed || other.health <= 0) {
                other = other.next;
                continue;
            }
            // params[11] holds the spawn Y written by spawnProjectile; a gap above 10240 units (40
            // after the >> 8 shift) skips the enemy.
            if (GameEngine.abs(other.posY - this.params[11]) > 10240) {
                new StringBuffer().append("Y : ").append(other.posY + 128 >> 8).append("  bullY: ").append(this.params[11] + 128 >> 8);
                other = other.next;
                continue;
            }
            if (!Actor.rectsOverlap(other.getBodyBox(), box)) {
                other = other.next;
                continue;
            }
            // Type 45 takes 1 damage directly; any other target spawns an actor at this
            // projectile's X, raised by its angle value.
            if (other.type == 45) {
                other.applyDamage(1, 10, 0);
            } else {
                Actor.spawnActor(this.posX, this.posY - this.angle);
            }
            if (currentTarget == null || currentTarget != null && currentTarget.health <= 0) {
                Actor.setSpotlight(other);
            }
            // Setting type to -1 marks the projectile for removal, and the return keeps it to one
            // hit.
            this.type = -1;
            return;
        }
        // Positions are rounded to whole units by adding 128 before the 8-bit shift.
        if (!GameEngine.isInWorld(this.posX + 128 >> 8, this.posY + 128 >> 8)) {
            this.type = -1;
        }
    }

    /**
     * The parameter is matched against uid in list 3. A failed lookup leaves the cache null, so
     * the next call searches again.
     */
    public static Actor findByType(int uid) {
        if (cachedActor == null || cachedActor.uid != uid) {
            cachedActor = Actor.lookupById(uid, 3);
        }
        return cachedActor;
    }

    // Collects the actors near the view into the draw list, sorted by depth.
    static void buildDrawList() {
        GameEngine.cameraX = Sprite.getLayerX(1);
        GameEngine.cameraY = Sprite.getLayerY(1);
        Actor actor = actorLists[1];
        Actor.drawList = null;
        int layerX = Sprite.getLayerX(1);
        int layerY = Sprite.getLayerY(1);
        // The view is padded by 160 on every side and shifted left by 8 into position units. For
        // example, layerX 100 and screenWidth 320 give a left edge of -60 << 8 = -15360 and a
        // right edge of 580 << 8 = 148480.
        viewBounds[0] = layerX - 160 << 8;
        viewBounds[1] = layerY - 160 << 8;
        viewBounds[2] = layerX + 160 + GameEngine.screenWidth << 8;
        viewBounds[3] = layerY + 160 + GameEngine.screenHeight << 8;
        Actor following;
        for (; actor != null; actor = following) {
            following = actor.next;
            int visible;
            // Type 7 with params[0] == 0 is culled by rectangle: by the linked actor's polyX when
            // params[11] is positive, otherwise by its own bounds. Every other actor decides
            // through isVisible.
            if (actor.type == 7 && actor.params[0] == 0) {
                if (actor.params[11] > 0) {
                    if (Actor.rectsOverlap(actor.getLinked().polyX, viewBounds)) {
                        visible = 1;
                    } else {
                        visible = 0;
                    }
                } else if (Actor.rectsOverlap(actor.bounds, viewBounds)) {
                    visible = 1;
                } else {
                    visible = 0;
                }
            } else if (actor.isVisible()) {
                visible = 1;
            } else {
                visible = 0;
            }
            if (visible != 0) {
                if (Actor.drawList == null) {
                    Actor.drawList = actor;
                    actor.nextDrawn = null;
                } else {
                    Actor cursor = Actor.drawList;
                    int depth = actor.packKey();
                    Actor previous = null;
                    Actor nextCursor;
                    // Insertion sort by ascending packKey. The scan stops at the first key not
                    // below the new one, so a new actor goes ahead of earlier ones with an equal
                    // key; inserting 5 into 3, 5 gives 3, new 5, old 5.
                    for (; cursor != null && depth > cursor.packKey(); cursor = nextCursor) {
                        nextCursor = cursor.nextDrawn;
                        previous = cursor;
                    }
                    actor.nextDrawn = cursor;
                    if (previous == null) {
                        Actor.drawList = actor;
                    } else {
                        previous.nextDrawn = actor;
                    }
                }
            }
        }
    }

    /**
     * Builds a type -3 projectile owned by this actor. applyDefaults runs before the position and
     * angle are set, and initialize runs after them.
     */
    private Actor spawnProjectile(int variant) {
        GameEngine.playSound(1, 23, false);
        Actor projectile = new Actor();
        projectile.owner = this;
        projectile.type = -3;
        projectile.isProjectile = true;
        projectile.facing = this.facing;
        projectile.params = new int[13];
        projectile.state = 0;
        projectile.params[0] = spawnConfig[1];
        projectile.params[10] = 200 * (this.facing == 1 ? 1 : -1);
        projectile.angleStep = 0;
        projectile.params[12] = 0;
        projectile.applyDefaults();
        // Only type-45 owners copy their position here; params[11] keeps the spawn Y for the
        // vertical test in followTarget.
        if (this.type == 45) {
            projectile.posX = this.posX;
            projectile.params[11] = this.posY;
            projectile.posY = this.posY;
        }
        // Type-45 owners get a fixed angle chosen by params[45]; other owners get lifespan -1 and
        // their own angle plus 13824.
        if (this.type == 45) {
            if (this.params[45] == 18) {
                projectile.angle = 11520;
            } else {
                projectile.angle = 16384;
            }
        } else {
            projectile.lifespan = -1;
            projectile.angle = this.angle + 13824;
        }
        projectile.groupId = this.groupId;
        projectile.initialize();
        // Added to list 1, the same list followTarget searches for enemies.
        Actor.addToList(projectile, 1);
        return projectile;
    }

    /**
     * Leaves early unless the body box has positive area, the player is less than 6400 units away
     * vertically and the boxes overlap. It then requests state params[0], and removes itself only
     * when its owner is type 45 with params[45] == 18. It reads owner without a null check.
     */
    private void updateEscape() {
        int[] box = this.getBodyBox();
        if (!Actor.hasPositiveArea(box)) return;
        if (GameEngine.abs(GameEngine.player.posY - this.posY) >= 6400) return;
        if (!Actor.rectsOverlap(GameEngine.player.getBodyBox(), box)) return;
        if (this.owner.type == 45 && this.owner.params[45] == 18) {
            this.type = -1;
        }
        this.requestState(this.params[0]);
    }

    /**
     * nearRangeSq is tested first, so it wins over the fixed 10000 ring; if it is 10000 or more, 1
     * is never returned.
     */
    private int chooseRange() {
        if (this.isNear(nearRangeSq)) return 0;
        if (this.isNear(10000)) return 1;
        return 2;
    }

    private void setAnimStateA(int newState) {
        // State 2 plays an animation only when params[0] is 1. States 0 and 1 pick animation 1 or
        // 2 from params[0]. The state is stored even when no animation matches.
        switch (newState) {
            default: {
                break;
            }
            case 2: {
                switch (this.params[0]) {
                    default: {
                        break;
                    }
                    case 1: {
                        this.sprite.play(0, 1);
                    }
                }
                break;
            }
            case 0: 
            case 1: {
                switch (this.params[0]) {
                    default: {
                        break;
                    }
                    case 1: {
                        this.sprite.play(1, -1);
                        break;
                    }
                    case 0: {
                        this.sprite.play(2, -1);
                    }
                }
            }
        }
        this.state = newState;
    }

    private void setAnimStateB(int newState) {
        switch (newState) {
            default: {
                break;
            }
            // States 4 and 5 share animation 1.
            case 5: {
                this.sprite.play(1, -1);
                break;
            }
            case 4: {
                this.sprite.play(1, -1);
                break;
            }
            case 3: {
                this.sprite.play(3, -1);
                break;
            }
            case 2: {
                this.sprite.play(4, 1);
                break;
            }
            case 1: {
                this.sprite.play(2, 1);
                // The sound plays only while the actor is in view.
                if (this.isInView()) {
                    GameEngine.playSound(1, 38, false);
                }
            }
        }
        this.state = newState;
    }

    /**
     * Only actors in the current draw list can be hit. Each hit sets flinchTimer to 2000 and
     * clears active, and the flinchTimer <= 0 check then blocks repeat hits. The body box is
     * recomputed for every candidate.
     */
    private void damageTargets(int damage) {
        Actor actor = drawList;
        while (actor != null) {
            if (actor.type == 44 && actor.state != 4 && actor.health > 0 && actor.flinchTimer <= 0 && Actor.rectsOverlap(this.getBodyBox(), actor.computeHitBox())) {
                actor.flinchTimer = 2000;
                actor.active = false;
                GameEngine.triggerEffect(3, 10);
                // For type 44 the damage value is passed to requestState, and health is not
                // changed here.
                actor.requestState(damage);
                actor.hitDirection = this.posX - actor.posX < 0 ? 3 : 2;
            } else if (actor.type == 45 && actor.state != 34 && actor.health > 0 && actor.flinchTimer <= 0 && Actor.rectsOverlap(this.getBodyBox(), actor.computeHitBox()) && actor.isInteractable() && actor.state != 21) {
                actor.flinchTimer = 2000;
                actor.active = false;
                actor.health -= damage;
                actor.hitDirection = this.posX - actor.posX < 0 ? 3 : 2;
                actor.endTurn();
                if (actor.health <= 0) {
                    actor.setEnemyState(22);
                } else {
                    actor.setEnemyState(34);
                }
            } else if (actor.type == 49 && actor.state != 16 && actor.health > 0 && actor.flinchTimer <= 0 && Actor.rectsOverlap(this.getBodyBox(), actor.computeHitBox())) {
                actor.flinchTimer = 2000;
                actor.active = false;
                // Type 49 takes the flinch timer in any state but loses health only in states 20
                // and 21.
                if (actor.state == 20 || actor.state == 21) {
                    actor.health -= damage;
                    actor.hitDirection = this.posX - actor.posX < 0 ? 3 : 2;
                    actor.setMinotaurState(16);
                    GameEngine.playSound(1, 10, false);
                    actor.attackTimer3 = 0;
                }
            }
            actor = actor.nextDrawn;
        }
    }

    private void setAnimStateC(int newState) {
        switch (newState) {
            default: {
                break;
            }
            case 4: {
                // With params[0] 1 or 2, state 4 sets timer to 100. With params[0] 0, params[6]
                // selects animation 30 or 31 to play once and register as an attack, and only 30
                // also triggers the effect.
                switch (this.params[0]) {
                    default: {
                        break;
                    }
                    case 2: {
                        this.sprite.play(22, -1);
                        this.timer = 100;
                        break;
                    }
                    case 1: {
                        this.sprite.play(35, -1);
                        this.timer = 100;
                        break;
                    }
                    case 0: {
                        if (this.params[6] == 0) {
                            this.sprite.play(30, 1);
                            GameEngine.triggerEffect(2, 12);
                            GameEngine.registerAttack(this, 30);
                            break;
                        }
                        this.sprite.play(31, 1);
                        GameEngine.registerAttack(this, 31);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.params[0]) {
                    default: {
                        break;
                    }
                    case 1: {
                        this.sprite.play(35, -1);
                        break;
                    }
                    case 0: {
                        // States 3 and 1 use animations 32 and 33 in opposite order for the same
                        // params[6].
                        if (this.params[6] == 0) {
                            this.sprite.play(33, -1);
                            break;
                        }
                        this.sprite.play(32, -1);
                    }
                }
                break;
            }
            case 1: {
                switch (this.params[0]) {
                    default: {
                        break;
                    }
                    case 1: {
                        this.sprite.play(34, -1);
                        break;
                    }
                    case 0: {
                        if (this.params[6] == 0) {
                            this.sprite.play(32, -1);
                            break;
                        }
                        this.sprite.play(33, -1);
                    }
                }
            }
        }
        this.state = newState;
    }

    /**
     * Compares squared screen distance to avoid a square root. With dx 60 and dy 80 the sum is
     * exactly 10000, so isNear(10000) is false.
     */
    private boolean isNear(int rangeSq) {
        int dx = GameEngine.player.screenX - this.screenX;
        int dy = GameEngine.player.screenY - this.screenY;
        return dx * dx + dy * dy < rangeSq;
    }

    private void clampPosition() {
        // Skipped while currentSlotIndexB is -1 and for removed, dead or defeated actors.
        if (GameEngine.currentSlotIndexB == -1) return;
        if (this.removed) return;
        if (this.dead) return;
        if (this.defeated) return;
        boolean couldMove = this.canMoveTo(this.posX, this.posY);
        int originalY = this.posY;
        // A type-45 actor in state 37 is exempt from the lower limit maxY.
        if (Actor.maxY != 0 && this.posY > Actor.maxY && (this.type != 45 || this.state != 37)) {
            this.posY = Actor.maxY;
        }
        if (Actor.minY != 0 && this.posY < Actor.minY) {
            this.posY = Actor.minY;
        }
        if (this.posY == originalY) return;
        // The clamp is undone only if the old spot was passable and the new one is not. An actor
        // that was already blocked keeps the clamped Y.
        if (couldMove && !this.canMoveTo(this.posX, this.posY)) {
            this.posY = originalY;
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Adjusting ").append(this.uid);
        stringBuffer.append("'s Y to ");
        stringBuffer.append(this.posY + 128 >> 8);
    }

    private void followLinked() {
        if (!clampToBounds) return;
        if (boundsActor == null) return;
        if (this.state == 24) return;
        // Bounds are read as left, top, right, bottom; state 24 is exempt.
        this.posX = GameEngine.clamp(this.posX, boundsActor.bounds[0], boundsActor.bounds[2]);
        this.posY = GameEngine.clamp(this.posY, boundsActor.bounds[1], boundsActor.bounds[3]);
    }

    private void setAnimStateD(int newState) {
        boolean playOnce = false;
        int animation = -1;
        // Animation ids come from params. States 1 and 2 register an attack and play once, and
        // state 2 uses params[7] when the player is to the right, else params[8].
        switch (newState) {
            case 3: {
                animation = this.params[9];
                break;
            }
            case 2: {
                animation = GameEngine.player.posX > this.posX ? this.params[7] : this.params[8];
                GameEngine.registerAttack(this, animation);
                playOnce = true;
                break;
            }
            case 1: {
                animation = this.params[6];
                GameEngine.registerAttack(this, animation);
                playOnce = true;
                break;
            }
            case 0: {
                // In state 0, params[13] picks the animation; any other value, or an unknown
                // state, leaves -1, so only the state changes.
                switch (this.params[13]) {
                    case 2: {
                        animation = this.params[11];
                        break;
                    }
                    case 1: {
                        animation = this.params[10];
                        break;
                    }
                    case 0: {
                        animation = this.params[0];
                    }
                }
            }
        }
        this.state = newState;
        if (animation == -1) return;
        this.setTarget(animation, playOnce ? 1 : -1);
    }

    // Applies the queued damage to every actor marked as hit.
    private static void applyHitDamage() {
        // In mode 2 the player gets a pickup worth half its max health, rounded down (7 gives 3).
        // The static pendingDamage is cut to 70% in place, so repeated calls shrink it again: 100,
        // 70, 49.
        if (GameEngine.gameMode == 2) {
            Actor.applyPickup(0, GameEngine.player.maxHealth * 50 / 100);
            pendingDamage = pendingDamage * 70 / 100;
        }
        Actor actor = drawList;
        while (actor != null) {
            // Only actors in the draw list are reached; hitQueued and hitPending are both cleared
            // for each one processed.
            if (actor.hitPending) {
                actor.hitQueued = false;
                actor.health -= pendingDamage;
                if (actor.health <= 0) {
                    if (GameEngine.trackKills) {
                        if (GameEngine.altKillMode) {
                            GameEngine.setProgress(GameEngine.altKillFlag, true);
                        } else {
                            GameEngine.setProgress(GameEngine.killFlag, true);
                        }
                    }
                    // Among killed actors, only type 45 with params[45] == 22 gets a death
                    // animation and state 22 here.
                    if (actor.type == 45 && actor.params[45] == 22) {
                        actor.attacking = true;
                        actor.setAnimation(actor.pickAnimRoll());
                        actor.setEnemyState(22);
                    }
                } else if (actor.type == 51) {
                    // A surviving type 51 sets the shared pendingState, not its own state.
                    pendingState = 115;
                } else if (actor.type == 45) {
                    actor.setEnemyState(7);
                    actor.attacking = true;
                    actor.setAnimation(actor.pickAnimRoll());
                }
                actor.hitPending = false;
            }
            actor = actor.nextDrawn;
        }
    }

    private void emitHitEffects(int mode) {
        int kind = this.params[1];
        int amount = this.params[2];
        int style = this.params[3];
        // Mode 2 doubles the amount when params[10] and params[11] are both non-negative. Mode 1
        // forces the amount to 1 and turns style 0 into 5.
        if (mode == 2 && this.params[10] >= 0 && this.params[11] >= 0) {
            amount <<= 1;
        } else if (mode == 1) {
            if (style == 0) {
                style = 5;
                amount = 1;
            } else {
                amount = 1;
            }
        }
        // Kinds 0 and 1 swap, and all other kinds pass through unchanged. For example, kind 0 with
        // amount 3 in mode 2, with both params non-negative, emits kind 1 with amount 6.
        switch (kind) {
            default: {
                break;
            }
            case 2: {
                kind = 2;
                break;
            }
            case 1: {
                kind = 0;
                break;
            }
            case 0: {
                kind = 1;
            }
        }
        Actor.spawnEffectsAt(this, kind, amount, style);
    }

    /**
     * Each call replaces all five arrays with fresh zeroed three-element arrays.
     */
    private static void initFrameArrays() {
        firstFrameArray = new int[3];
        secondFrameArray = new int[3];
        thirdFrameArray = new int[3];
        fourthFrameArray = new int[3];
        fifthFrameArray = new int[3];
    }

    /**
     * Does nothing if the phase is unchanged. Otherwise it resets the shared pendingState values
     * to -1 and this actor's timers and flags before choosing a sequence. Phases 10 and 12 start
     * actions 106 and 108; 11 and 13 move 24320 units downward with action 107.
     */
    private void setState(int phase) {
        if (Actor.currentState == phase) return;
        Actor.currentState = phase;
        pendingState2 = -1;
        this.params[5] = 0;
        pendingState = -1;
        this.invulnerableTimer = 0;
        this.sequenceDelay = 0;
        this.waitTimer2 = 0;
        this.timer = 0;
        this.nextAttackTime = 0;
        this.moveTimer = 0;
        this.flagA = false;
        this.flagB = false;
        this.clearFlag();
        int current = Actor.currentState;
        if (current != 0) {
            if (current == 10) {
                sequenceTable = phaseOneSequence;
                this.setAction(106);
                return;
            }
            if (current == 11) {
                sequenceTable = phaseTwoSequence;
                this.moveTowardTarget(this.posX, this.posY + 24320, 107);
                return;
            }
            if (current == 12) {
                sequenceTable = phaseThreeSequence;
                this.setAction(108);
                return;
            }
            // Phases other than 0 and 10 to 13 keep the old sequenceTable after the reset.
            if (current != 13) return;
            sequenceTable = phaseFourSequence;
            this.moveTowardTarget(this.posX, this.posY + 24320, 107);
            return;
        }
        // Phase 0 clears the sequence and sets action -1.
        sequenceTable = null;
        this.setAction(-1);
    }
}
