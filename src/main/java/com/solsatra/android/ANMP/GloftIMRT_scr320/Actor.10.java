/*
 * Actor is a game entity that sits on linked lists: per-bucket chains through `next` and an active
 * chain through `nextActive` that starts at `player`. Static fields hold state shared by every
 * actor, such as combo and score counters, the pending input action, and the world flags
 * `onGround`, `isFrozen` and `airborne`. Enemy AI runs in two weighted random rolls:
 * `decideNextAction` picks a tactic group from `params[5..7]`, then `decideTactic` picks a
 * concrete state from the cumulative weights in `params[8..20]`. `setAction` and `setIdle` turn
 * state codes into an animation index and a loop flag for `setTarget`. Other helpers scan
 * `actorBuckets[1]` for actors tied to this one by `uid` in a type-specific param slot.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable {

    /**
     * comboTimer and comboWindow are restarted together by updateCombo, which sets the timer to 0
     * and the window to 2000.
     */
    static int comboTotal;
    static int coinCount;
    static int comboTimer;
    static int comboWindow;
    /**
     * Recomputed from scratch on each decideNextAction call that runs without slots, so it never
     * carries a count over between actors.
     */
    private static int nearbyEnemyCount;
    public static int points;
    private static int hitCount;
    private static int moveDeltaY;
    private static int baseDamage;
    private static boolean actionPending;
    private static boolean anyMoved;
    private static Sprite effectLayer;
    private static int currentState;
    static boolean paused = false;
    static int lastId = 0;
    /**
     * Bucket 1 is the list scanned through `next` by countEnemies and removeDeadEnemies.
     */
    static Actor[] actorBuckets = new Actor[7];
    /**
     * Head of the chain that clearAllFlags and decideNextAction walk through `nextActive`.
     */
    static Actor player = null;
    public static boolean airborne = false;
    private static Actor focused = null;
    public static boolean isFrozen = false;
    private static boolean actionQueued = false;
    static int activeCount;
    private static int nextStateId;
    private static boolean hasSlots;
    private static int targetX2;
    private static int targetY2;
    private static int auxCounter;
    private static int activeNpcIndex;

    // Range limits for the distance-based formation lookup
    private static int nearRange;
    private static int midRange;
    private static int farRange;
    private static int maxRange;

    /**
     * Read as rows of three entries with the lane (-2..2) picking the row, so it needs at least 15
     * entries.
     */
    private static int[] formationData;
    /**
     * Slot meaning depends on type: clearFlag clears slot 9 for type 49, 7 for 50, 6 for 51 and 70
     * otherwise, and the owner uid sits in slot 0, 1 or 43.
     */
    int[] params;
    int health;
    int state;
    int uid;
    int type;
    int posX;
    int posY;
    private int aimX;
    private int slotIndex;
    boolean onGround;
    private int dashTimer;
    private boolean attacking;
    Actor next;
    Actor nextActive;
    private int targetY;
    private int timer;
    private int lifeState;
    private int attackMode;
    private int velX;
    private int velY;
    private int attackTimer3;
    private int targetX3;
    private boolean flagB;
    private int nextAttackTime;
    private int lane;
    int facing = 1;
    boolean isDead = false;
    boolean isRemoved = false;
    int angle = 0;
    int aiTimer = 0;
    int animId = -1;
    private int enemyCount = 0;
    private boolean canRetreat = false;
    public Sprite sprite = null;

    /**
     * Stores the new state code, then for codes 102 to 122 picks an animation and loop flag and
     * applies them through setTarget; any other code changes only the state field.
     */
    private void setAction(int newState) {
        this.state = newState;
        // attackTimer3 survives only a switch into 103 or 105, and case 105 reloads it from
        // baseDamage.
        if (this.state != 105 && this.state != 103) {
            this.attackTimer3 = 0;
        }

        int anim = -1;
        boolean loop = false;

        switch (this.state) {
            case 102:
                faceHero();
                Frame.play(1, 35, false, 15);
                loop = true;
                anim = 12;
                break;
            case 103:
                loop = true;
                anim = 32;
                break;
            case 104:
                Frame.play(1, 8, false, 15);
                loop = false;
                anim = 39;
                break;
            case 105:
                loop = true;
                // World states 10 and 12 select an alternate animation here and in cases 106 and
                // 118.
                anim = (currentState == 10 || currentState == 12) ? 31 : 30;
                this.attackTimer3 = baseDamage;
                break;
            case 106:
                faceHero();
                loop = false;
                anim = (currentState == 10 || currentState == 12) ? 2 : 0;
                // A roll of r gives (r + 1) * 1000, so a roll of 1 delays the next attack by 2000.
                this.nextAttackTime = (Frame.randomInt(0, 2) * 1000) + 1000;
                break;
            case 107:
                loop = true;
                anim = 33;
                break;
            case 108:
                // Faces toward the x position held in params[12]: facing becomes 0 when that x is
                // left of posX, otherwise 1.
                this.facing = (this.params[12] < this.posX) ? 0 : 1;
                loop = true;
                anim = 7;
                break;
            case 109:
                loop = false;
                anim = 8;
                break;
            case 110:
                loop = true;
                anim = 9;
                break;
            case 111:
                faceHero();
                // The distance to the player falls into one of five bands bounded by nearRange,
                // midRange, farRange, maxRange and Frame.attackRange, and bands farther out give
                // lower lanes. A negative distance or one at or beyond attackRange falls back to
                // lane 0.
                int dist = Frame.distance(Frame.player.posX - this.posX, Frame.player.posY - this.posY);
                // Pick a lane from the distance to the player
                if (dist >= 0 && dist < nearRange) {
                    this.lane = 2;
                } else if (dist >= nearRange && dist < midRange) {
                    this.lane = 1;
                } else if (dist >= midRange && dist < farRange) {
                    this.lane = 0;
                } else if (dist >= farRange && dist < maxRange) {
                    this.lane = -1;
                } else if (dist >= maxRange && dist < Frame.attackRange) {
                    this.lane = -2;
                } else {
                    this.lane = 0;
                }
                loop = true;
                // lane + 2 maps -2..2 onto rows 0..4, and the third entry of that row is the
                // animation: lane 1 reads index 3 * 3 + 2 = 11.
                anim = formationData[(this.lane + 2) * 3 + 2];
                break;
            case 112:
                faceHero();
                loop = true;
                anim = 25;
                break;
            case 113:
                loop = true;
                anim = 26;
                break;
            case 114:
                faceHero();
                loop = true;
                anim = 36;
                break;
            case 115:
                loop = true;
                anim = 32;
                break;
            case 116:
                this.params[5] = 1;
                loop = true;
                anim = 14;
                break;
            case 117:
                this.params[5] = 1;
                loop = true;
                anim = 34;
                break;
            case 118:
                loop = false;
                anim = (currentState == 10 || currentState == 12) ? 4 : 3;
                break;
            case 119:
                loop = true;
                anim = 20;
                break;
            case 120:
                loop = false;
                anim = 35;
                break;
            case 121:
                loop = true;
                anim = 15;
                break;
            case 122:
                faceHero();
                loop = true;
                anim = 29;
                break;
        }

        if (anim != -1) {
            // aimX captures the sequence index in use before setTarget replaces it.
            this.aimX = this.sprite.getSequenceIndex();
            setTarget(anim, loop ? 1 : -1);
            // flagB is a one-shot request: the new sequence is scanned for the first frame
            // carrying marker 134, 148 or 271, and playback jumps to the frame before it, or to
            // frame 0 when the match is at 0. The flag is cleared even when no marker is found.
            if (this.flagB) {
                int item = 0;
                boolean found = false;
                while (item < this.sprite.getItemCount() && !found) {
                    int marker = this.sprite.getAnimData().getFrameMarker(this.sprite.getSequenceIndex(), item);
                    if (marker == 134 || marker == 148 || marker == 271) {
                        int target = (item > 0) ? item - 1 : item;
                        this.sprite.setItem(target);
                        found = true;
                    }
                    item++;
                }
                this.flagB = false;
            }
        }
    }

    /**
     * Runs only while the shared airborne flag is set: x is held inside the focused actor's
     * bounds[0]..bounds[2], and y drifts by activeCount scaled by the frame delta.
     */
    private void updateDrift() {
        if (airborne) {
            if (focused != null) {
                this.posX = Frame.clamp(this.posX, focused.bounds[0], focused.bounds[2]);
            }
            // The product is shifted right by 10 to divide by 1024, so activeCount 512 with
            // frameDelta 40 moves 20480 >> 10 = 20 units.
            this.posY += activeCount * Frame.frameDelta >> 10;
            // Scroll and camera values are shifted left by 8 into the fixed-point scale used by
            // posY, and y is clamped between the scroll top and top plus the camera offset.
            int top = Sprite.getScrollY(1) << 8;
            int bottom = (Frame.cameraY << 8) + top;
            this.posY = Frame.clamp(this.posY, top, bottom);
        }
    }

    /**
     * Only phase 0 has a side effect: the camera is centered on params[1], params[2] before the
     * state is stored.
     */
    private void setPhase(int newState) {
        switch (newState) {
            case 0:
                Frame.centerCamera(this.params[1], this.params[2]);
                break;
        }
        this.state = newState;
    }

    /**
     * Counts, from scratch, the actors in bucket 1 that name this uid as owner. Types 45, 46, 49,
     * 50 and 51 add one each, while type 41 adds its params[2], so one such actor can stand for
     * several enemies.
     */
    private void countEnemies() {
        this.enemyCount = 0;
        for (Actor actor = actorBuckets[1]; actor != null; actor = actor.next) {
            if (actor.type == 45) {
                if (actor.params[43] == this.uid) {
                    this.enemyCount++;
                    new StringBuffer().append("ENEMY ID:").append(actor.uid);
                }
            } else if (actor.type == 41) {
                if (actor.params[0] == this.uid) {
                    this.enemyCount += actor.params[2];
                    new StringBuffer().append("gen enemy:").append(actor.params[2]);
                }
            } else if (actor.type == 46) {
                if (actor.params[0] == this.uid) {
                    this.enemyCount++;
                    new StringBuffer().append("ENEMY ID:").append(actor.uid);
                }
            } else if (actor.type == 49) {
                if (actor.params[1] == this.uid) {
                    this.enemyCount++;
                    new StringBuffer().append("ENEMY ID:").append(actor.uid);
                }
            } else if (actor.type == 50) {
                if (actor.params[1] == this.uid) {
                    this.enemyCount++;
                    new StringBuffer().append("ENEMY ID:").append(actor.uid);
                }
            } else if (actor.type == 51) {
                if (actor.params[1] == this.uid) {
                    this.enemyCount++;
                    new StringBuffer().append("ENEMY ID:").append(actor.uid);
                }
            }
        }
        new StringBuffer().append("Enemy count:").append(this.enemyCount).append("    ").append(this.uid);
    }

    /**
     * Handles idle codes 1 to 3 the way setAction handles codes 102 to 122; any other code only
     * stores the state.
     */
    private void setIdle(int newState) {
        this.state = newState;
        int anim = -1;
        boolean loop = false;

        switch (this.state) {
            case 1:
                faceHero();
                loop = true;
                anim = 24;
                break;
            case 2:
                loop = false;
                anim = 25;
                break;
            case 3:
                // Code 3 places the actor relative to the player in the shifted scale (5376 = 21
                // << 8, 21760 = 85 << 8), at the player's x or 5376 to the right depending on the
                // player's facing. centerOnTile then adjusts the position.
                this.facing = 0;
                if (Frame.player.facing == 1) {
                    this.posX = Frame.player.posX;
                } else {
                    this.posX = Frame.player.posX + 5376;
                }
                this.posY = Frame.player.posY - 21760;
                centerOnTile();
                loop = false;
                anim = 26;
                break;
        }

        if (anim != -1) {
            setTarget(anim, loop ? 1 : -1);
        }
    }

    /**
     * Runs only when anyMoved is set: it bumps coinCount, raises the stored high-water mark in
     * Frame.records[2] when exceeded, and restarts the combo timer with a 2000 window.
     */
    private static void updateCombo() {
        if (anyMoved) {
            coinCount++;
            if (coinCount > Frame.records[2]) {
                Frame.records[2] = coinCount;
            }
            comboTimer = 0;
            comboWindow = 2000;
        }
    }

    private void resetCounters() {
        hitCount = 0;
        moveDeltaY = 0;
        this.dashTimer = 0;
        // aiTimer is kept when the state is 2, while hit, move and dash counters are cleared
        // unconditionally.
        if (this.state != 2) {
            this.aiTimer = 0;
        }
    }

    /**
     * Marks owned actors by setting their type to -1 instead of unlinking them, so the `next`
     * chain stays intact during the walk. Actors already flagged isRemoved are skipped.
     */
    private void removeDeadEnemies() {
        for (Actor actor = actorBuckets[1]; actor != null; actor = actor.next) {
            if (actor == null || (!isSpecialType(actor.type) && actor.type != 41 && actor.type != 42)) {
                continue;
            }
            if (actor.isRemoved) {
                continue;
            }
            // Cases 45 to 51 are reached only for the types that isSpecialType accepts, and each
            // type keeps its owner uid in its own param slot.
            switch (actor.type) {
                case 41:
                    if (actor.params[0] == this.uid) {
                        actor.type = -1;
                    }
                    break;
                case 42:
                    if (actor.params[0] == this.uid) {
                        actor.type = -1;
                    }
                    break;
                case 45:
                    if (actor.params[43] == this.uid) {
                        actor.type = -1;
                    }
                    break;
                case 46:
                    if (actor.params[0] == this.uid) {
                        actor.type = -1;
                    }
                    break;
                case 47:
                    if (actor.params[0] == this.uid) {
                        actor.type = -1;
                    }
                    break;
                case 49:
                    if (actor.params[1] == this.uid) {
                        actor.type = -1;
                    }
                    break;
                case 50:
                    if (actor.params[1] == this.uid) {
                        actor.type = -1;
                    }
                    break;
                case 51:
                    if (actor.params[1] == this.uid) {
                        actor.type = -1;
                    }
                    break;
            }
        }
    }

    /**
     * Discards any action queued by checkInputs without touching actionQueued.
     */
    private static void resetTimers() {
        nextStateId = -1;
        actionPending = false;
    }

    /**
     * Each direction test accepts either a matching inputState or one of two keys, and only when
     * canActOn allows that direction. The tests run in order, so when several pass, the last one
     * decides nextStateId.
     */
    private void checkInputs() {
        // lastId is set to 5 only once: when the sprite is in mode 4 and lastId is still 0.
        if (this.sprite.getMode() == 4 && lastId == 0) {
            lastId = 5;
        }

        // The attack event is consumed by zeroing pendingEvent; it marks an action pending without
        // choosing a nextStateId.
        if ((Frame.pendingEvent == 11 && isAttacking()) || ((Frame.isKeyDown(5) || Frame.isKeyDown(11)) && isAttacking())) {
            Frame.pendingEvent = 0;
            actionPending = true;
            actionQueued = true;
        }

        if ((Frame.inputState == 1 && canActOn(1)) || ((Frame.isKeyDown(8) || Frame.isKeyDown(1)) && canActOn(1))) {
            actionPending = true;
            actionQueued = true;
            nextStateId = 18;
        }

        if ((Frame.inputState == 7 && canActOn(2)) || ((Frame.isKeyDown(14) || Frame.isKeyDown(2)) && canActOn(2))) {
            actionPending = true;
            actionQueued = true;
            nextStateId = 19;
        }

        if ((Frame.inputState == 3 && canActOn(3)) || ((Frame.isKeyDown(10) || Frame.isKeyDown(3)) && canActOn(3))) {
            actionPending = true;
            actionQueued = true;
            // Directions 3 and 4 are mirrored by facing: with facing 0, direction 3 queues 20 and
            // direction 4 queues 21.
            nextStateId = (this.facing == 0) ? 20 : 21;
        }

        if ((Frame.inputState == 5 && canActOn(4)) || ((Frame.isKeyDown(12) || Frame.isKeyDown(4)) && canActOn(4))) {
            actionPending = true;
            actionQueued = true;
            nextStateId = (this.facing == 0) ? 21 : 20;
        }
    }

    /**
     * Only state 38 ends the turn: the game resets, then any special state on the player is
     * cleared to 0.
     */
    private void endTurn() {
        if (this.state == 38) {
            Frame.resetGame();
            if (Frame.player.isSpecialState()) {
                Frame.player.setSpecialState(0);
            }
        }
    }

    private void clearFlag() {
        if (this.type == 49) {
            this.params[9] = 0;
        } else if (this.type == 50) {
            this.params[7] = 0;
        } else if (this.type == 51) {
            this.params[6] = 0;
        } else {
            this.params[70] = 0;
        }
    }

    /**
     * Walks the active chain from player; only types 45, 49, 50 and 51 are cleared, so in
     * clearFlag's fallback slot 70 is reached here only by type 45.
     */
    private static void clearAllFlags() {
        Actor actor = Actor.player;
        while (actor != null) {
            if (actor.type == 45 || actor.type == 49 || actor.type == 50 || actor.type == 51) {
                actor.clearFlag();
            }
            actor = actor.nextActive;
        }
    }

    /**
     * Sets velocity and animation without moving the actor. params[3] values 0 and 1 move along y
     * (negative then positive); otherwise x velocity is chosen from facing and the player's side,
     * and setSide records the side for the reversing branches.
     */
    private void moveTowardTarget() {
        int anim = 2;

        if (this.params[3] == 0) {
            // Animation priority follows the shared flags: onGround, then isFrozen, then airborne,
            // and otherwise the plain animation 2.
            anim = onGround ? 47 : (isFrozen ? 85 : (airborne ? 99 : 2));
            this.velY = -this.params[29];
            this.velX = 0;
        } else if (this.params[3] == 1) {
            anim = onGround ? 48 : (isFrozen ? 85 : (airborne ? 99 : 2));
            this.velY = this.params[29];
            this.velX = 0;
        } else if (this.facing == 1 && this.posX > Frame.player.posX) {
            setSide(2);
            anim = onGround ? 49 : (isFrozen ? 85 : (airborne ? 99 : 2));
            this.velX = -this.params[29];
            this.velY = 0;
        } else if (this.facing == 0 && this.posX < Frame.player.posX) {
            setSide(3);
            anim = onGround ? 49 : (isFrozen ? 85 : (airborne ? 99 : 2));
            this.velX = this.params[29];
            this.velY = 0;
        } else {
            anim = onGround ? 47 : (isFrozen ? 85 : (airborne ? 99 : 2));
            this.velX = this.params[29] * ((this.facing == 0) ? -1 : 1);
            this.velY = 0;
        }

        // Probes the position one frame ahead with the same >> 10 scaling as updateDrift; if that
        // spot is blocked, the AI re-decides before the movement animation is applied.
        int nextX = this.posX + (this.velX * Frame.frameDelta >> 10);
        int nextY = this.posY + (this.velY * Frame.frameDelta >> 10);
        if (!canMoveTo(nextX, nextY)) {
            decideNextAction();
        }

        setAnimation(anim, -1);
    }

    /**
     * Like moveTowardTarget, but params[3] values 2 and 3 pick left or right directly, and there
     * is no collision probe, so a blocked path never triggers a re-decision.
     */
    private void chooseMovement() {
        int anim = 2;

        if (this.params[3] == 0) {
            anim = onGround ? 47 : (isFrozen ? 85 : (airborne ? 99 : 2));
            this.velY = -this.params[29];
            this.velX = 0;
        } else if (this.params[3] == 1) {
            anim = onGround ? 48 : (isFrozen ? 85 : (airborne ? 99 : 2));
            this.velY = this.params[29];
            this.velX = 0;
        } else if (this.params[3] == 2) {
            if (onGround) {
                anim = 49;
            } else if (isFrozen) {
                anim = 85;
            } else if (airborne) {
                anim = 99;
            } else {
                anim = (this.facing == 0) ? 2 : 2;
            }
            this.velX = -this.params[29];
            this.velY = 0;
        } else if (this.params[3] == 3) {
            if (onGround) {
                anim = 49;
            } else if (isFrozen) {
                anim = 85;
            } else if (airborne) {
                anim = 99;
            } else {
                anim = (this.facing == 0) ? 2 : 2;
            }
            this.velX = this.params[29];
            this.velY = 0;
        } else {
            this.velX = this.params[29] * ((this.facing == 0) ? -1 : 1);
            this.velY = 0;
            anim = 2;
        }

        setAnimation(anim, -1);
    }

    /**
     * A positive angle forces state 20, and states 13, 15 and 16 are left running untouched.
     */
    private void decideNextAction() {
        if (this.angle > 0) {
            setEnemyState(20);
            return;
        }

        if (this.state == 13 || this.state == 15 || this.state == 16) {
            return;
        }

        if (hasSlots) {
            // getHpLevel refreshes lifeState, and -1 sends the actor to state 11 before any roll
            // is used.
            getHpLevel();
            if (this.lifeState == -1) {
                setEnemyState(11);
                return;
            }
        }

        // The thresholds are cumulative: with params[5..7] at 30, 20 and 10, rolls 0-29 pick group
        // 0, 30-49 group 1, 50-59 group 2. Higher rolls keep the old params[42] and wait for the
        // idle time params[28].
        int idleTime = this.params[28];
        int roll = Frame.randomInt(0, 100);
        int firstLimit = this.params[5];
        int secondLimit = this.params[6] + firstLimit;
        int thirdLimit = this.params[7] + secondLimit;

        // Without slots, other living type-45 actors within 19200 of the player on both axes are
        // counted first; two or more give state 0 with a 500 timer. The range check below still
        // runs afterwards and can replace that state.
        if (!hasSlots) {
            nearbyEnemyCount = 0;
            Actor other = Actor.player;
            while (other != null) {
                if (other.type == 45 && other != this && !other.isDead && other.health > 0) {
                    boolean nearX = Frame.abs(other.posX - Frame.player.posX) < 19200;
                    boolean nearY = Frame.abs(other.posY - Frame.player.posY) < 19200;
                    if (nearX && nearY) {
                        nearbyEnemyCount++;
                    }
                }
                other = other.nextActive;
            }

            if (nearbyEnemyCount >= 2) {
                setEnemyState(0);
                this.timer = 500;
            } else if (roll < firstLimit) {
                this.params[42] = 0;
                this.timer = 1000;
            } else if (roll < secondLimit) {
                this.params[42] = 1;
                this.timer = 1000;
            } else if (roll < thirdLimit) {
                this.params[42] = 2;
                this.timer = 1000;
            } else {
                this.timer = idleTime;
            }
        } else if (roll < firstLimit) {
            this.params[42] = 0;
            this.timer = 1000;
        } else if (roll < secondLimit) {
            this.params[42] = 1;
            this.timer = 1000;
        } else if (roll < thirdLimit) {
            this.params[42] = 2;
            this.timer = 1000;
        } else {
            this.timer = idleTime;
        }

        // In range, a concrete tactic is chosen; otherwise the actor falls back to state 1.
        if (isInRange()) {
            decideTactic();
        } else {
            setEnemyState(1);
        }
    }

    /**
     * Picks a concrete state inside the group held in params[42]; when a roll lands in the
     * params[20] band of groups 0 or 1, it calls decideNextAction again, which re-rolls the group.
     */
    private void decideTactic() {
        if (this.angle > 0) {
            setEnemyState(20);
            return;
        }
        if (this.state == 13 || this.state == 15 || this.state == 16) {
            return;
        }

        // Health at or below zero is reset to 2 before choosing.
        if (this.health <= 0) {
            this.health = 2;
        }

        int roll = Frame.randomInt(0, 100);
        this.timer = this.params[28];

        // Any of the three shared flags forces group 0, where they lead straight to state 4 or
        // state 1.
        if (onGround) {
            this.params[42] = 0;
        }
        if (isFrozen) {
            this.params[42] = 0;
        }
        if (airborne) {
            this.params[42] = 0;
        }

        switch (this.params[42]) {
            case 0: {
                if (onGround) {
                    setEnemyState(4);
                    return;
                }
                if (isFrozen) {
                    setEnemyState(1);
                    return;
                }
                if (airborne) {
                    setEnemyState(1);
                    return;
                }
                // The flank move needs facing unlike the player's, params[45] equal to 21 or 23,
                // and the actor's x on the side matching its facing. Type 21 uses a limit of 100
                // and type 23 a limit of 20.
                if (this.facing != Frame.player.facing && this.params[45] != 22 && (this.params[45] == 21 || this.params[45] == 23)
                        && (this.posX < Frame.player.posX && this.facing == 1 || this.posX > Frame.player.posX && this.facing == 0)) {

                    int chance = Frame.randomInt(0, 100);
                    int limit = 100;
                    if (this.params[45] == 21) {
                        limit = 100;
                    } else if (this.params[45] == 23) {
                        limit = 20;
                    }

                    if (chance < limit) {
                        // Below 60, the target is 15360 beyond the player on the facing side, and
                        // state 13 is entered only if that spot is reachable. It returns either
                        // way, so rolls of 60 or more fall through to the weights below.
                        if (roll < 60) {
                            this.targetY = Frame.player.posY;
                            this.targetX3 = this.facing == 1 ? Frame.player.posX + 15360 : Frame.player.posX - 15360;
                            if (canMoveTo(this.targetX3, this.targetY)) {
                                setEnemyState(13);
                            }
                            return;
                        }
                    } else if (roll < 40) {
                        // Reached when the chance test failed and the roll is under 40. This
                        // branch ends with a return whether or not a retreat point is found.
                        if (!Frame.player.onGround) {
                            int pick = Frame.randomInt(0, 150);
                            this.canRetreat = false;

                            // A pick under 50 tries up to 10 random x values: the scroll position
                            // plus 34..286, shifted into fixed point as a whole.
                            if (pick < 50) {
                                for (int tries = 0; tries < 10; tries++) {
                                    this.targetX3 = Sprite.getScrollX(1) + Frame.randomInt(34, 286) << 8;
                                    this.targetY = Frame.player.posY;
                                    if (canMoveTo(this.targetX3, this.targetY)) {
                                        this.canRetreat = true;
                                        this.attackMode = 2;
                                        setEnemyState(15);
                                        break;
                                    }
                                }
                            }

                            if (pick < 50 && this.canRetreat) {
                                return;
                            }

                            this.targetY = Frame.player.posY;
                            // Picks under 100 try the spot 11520 to the right of the player first,
                            // otherwise the spot to the left, and then the opposite side.
                            int side = (pick < 100) ? 1 : -1;
                            this.targetX3 = Frame.player.posX + side * 11520;
                            if (canMoveTo(this.targetX3, this.targetY)) {
                                this.attackMode = 2;
                                setEnemyState(15);
                                return;
                            }
                            this.targetX3 = side * -1 * 11520 + Frame.player.posX;
                            if (canMoveTo(this.targetX3, this.targetY)) {
                                this.attackMode = 2;
                                setEnemyState(15);
                                return;
                            }
                        }
                        return;
                    }
                }

                // Cumulative bands: [8] gives state 4 with params[47] 0, [9] gives 4 with 3,
                // [10]+[11] and [12] do nothing, [20] re-decides and anything past gives state 0.
                // With 20, 10, 0, 10, 30, roll 25 gives state 4 with 3 and roll 80 gives state 0.
                int limit = this.params[8] + 0;
                if (roll < limit) {
                    this.params[47] = 0;
                    setEnemyState(4);
                    return;
                }

                limit += this.params[9];
                if (roll < limit) {
                    this.params[47] = 3;
                    setEnemyState(4);
                    return;
                }

                limit = limit + this.params[10] + this.params[11];
                if (roll < limit) {
                    return;
                }

                limit += this.params[12];
                if (roll < limit) {
                    return;
                }

                limit += this.params[20];
                if (roll >= limit) {
                    setEnemyState(0);
                    return;
                }
                break;
            }

            case 1: {
                int limit = this.params[15] + 0;
                if (roll < limit) {
                    // Type 18 attacks at once through faceAndAttack instead of entering state 33.
                    if (this.params[45] != 18) {
                        setEnemyState(33);
                    } else {
                        faceAndAttack();
                    }
                    return;
                }

                limit += this.params[16];
                if (roll < limit) {
                    if (this.params[45] == 22) {
                        faceHero();
                        setEnemyState(30);
                        // targetX2 and targetY2 are static, so the player position stored here is
                        // shared by every actor.
                        targetX2 = Frame.player.posX;
                        targetY2 = Frame.player.posY;
                    } else if (this.params[45] == 25) {
                        faceHero();
                        // Type 25 uses state 30 only when more than 23040 away horizontally;
                        // closer, it attacks with sequence 5 or 6, chosen by an even roll.
                        if (Frame.magnitude(this.posX - Frame.player.posX) > 23040) {
                            setEnemyState(30);
                            targetX2 = Frame.player.posX;
                            targetY2 = Frame.player.posY;
                        } else {
                            this.attacking = true;
                            if (Frame.randomInt(0, 99) < 50) {
                                setSequence(5);
                            } else {
                                setSequence(6);
                            }
                            setEnemyState(26);
                        }
                    } else {
                        setEnemyState(27);
                    }
                    return;
                }

                limit += this.params[17];
                if (roll < limit) {
                    setEnemyState(33);
                    return;
                }

                limit += this.params[20];
                if (roll >= limit) {
                    // Past the params[20] band, types 18, 20, 22 and 23, or any shared flag, give
                    // state 0; other types enter state 17.
                    if (this.params[45] == 22 || this.params[45] == 20 || this.params[45] == 18 || this.params[45] == 23 || onGround || isFrozen || airborne) {
                        setEnemyState(0);
                    } else {
                        setEnemyState(17);
                    }
                    return;
                }
                break;
            }

            case 2: {
                // Group 2 always returns here: [18] gives 33, [19] does nothing, [20] gives 17 for
                // type 25 or a re-decision, and rolls beyond give state 0.
                int limit = this.params[18] + 0;
                if (roll < limit) {
                    setEnemyState(33);
                    return;
                }

                limit += this.params[19];
                if (roll >= limit) {
                    limit += this.params[20];
                    if (roll < limit) {
                        if (this.params[45] == 25) {
                            setEnemyState(17);
                        } else {
                            decideNextAction();
                        }
                    } else {
                        setEnemyState(0);
                    }
                }
                return;
            }
        }

        decideNextAction();
    }

    /**
     * Needs params with more than 7 entries. params[7] values 1 and 0 turn on camera follow with
     * or without flip, and other values keep the flags. Animation 3 or 5 plays based on the
     * resulting flip flag.
     */
    private static void applyPowerup(Actor actor) {
        if (actor == null || actor.params == null || actor.params.length <= 7) {
            return;
        }

        if (actor.params[7] == 1) {
            Frame.cameraFollow = true;
            Frame.cameraFlip = true;
        } else if (actor.params[7] == 0) {
            Frame.cameraFollow = true;
            Frame.cameraFlip = false;
        }
        Frame.sprite.play(Frame.cameraFlip ? 3 : 5, -1);
    }

    /**
     * Ignored while paused. With an actor, the amount is handed to a type-3 effect spawned at its
     * tile-centered position instead of going straight into points.
     */
    private static void addScore(Actor actor, int amount) {
        if (!paused) {
            if (actor != null) {
                actor.centerOnTile();
                spawnEffect(actor.posX, actor.posY, 3, amount);
            } else {
                points += amount;
                refreshScore(false);
            }
        }
    }

    /**
     * The polygon is a flat array of x, y pairs with an even length, and each point is rounded
     * from the <<8 scale by adding 128 before shifting. A negative cross product on any edge
     * rejects the point, so points on an edge count as inside. This same-side test describes
     * containment for a convex polygon in the matching winding.
     */
    private static boolean isInsidePolygon(int x, int y, int[] polygon) {
        int px = (x + 128) >> 8;
        int py = (y + 128) >> 8;
        int count = polygon.length;

        for (int i = 0; i < count; i += 2) {
            int x0 = (polygon[i] + 128) >> 8;
            int y0 = (polygon[i + 1] + 128) >> 8;
            // The modulo wraps the last vertex back to the first to close the polygon.
            int x1 = (polygon[(i + 2) % count] + 128) >> 8;
            int y1 = (polygon[(i + 3) % count] + 128) >> 8;

            // Example: square corners at 0 and 2560 become 0 and 10, and point 1280, 1280 becomes
            // 5, 5. The first edge gives 10 * 5 - 5 * 0 = 50, which is not negative, so that edge
            // keeps it inside.
            if ((x1 - x0) * (py - y0) - (px - x0) * (y1 - y0) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Componentwise difference of the first two entries, returned in a new array.
     */
    private static int[] subtractVec(int[] first, int[] second) {
        return new int[] { first[0] - second[0], first[1] - second[1] };
    }

    /**
     * True only when none of the shared onGround, isFrozen and airborne flags is set.
     */
    private boolean hasTarget() {
        boolean result = true;
        if (onGround || isFrozen || airborne) {
            result = false;
        }
        return result;
    }

    /**
     * On the first call the pool is created; later calls put the first 30 pooled actors back into
     * slot 1, so the pool must hold at least 30.
     */
    static void initActors() {
        if (Frame.actorBuckets == null) {
            Frame.actorBuckets = createPool();
        } else {
            for (int i = 0; i < 30; i++) {
                insertIntoSlot(Frame.actorBuckets[i], 1);
            }
        }
    }

    static void flushRenderer() {
        // activeNpcIndex below zero means nothing is rendered from the effect layer.
        if (activeNpcIndex >= 0) {
            effectLayer.render();
        }
    }
}
