/*
 * Game objects that move on a tile map, keep their own health, timers and a numeric state, and
 * link into the static per-kind lists in actorLists through nextActor. updateAi3 is a per-frame
 * controller: it checks health thresholds and sets the phase in params, advances the timers by
 * GameEngine.frameTime, runs the branch for the current state, then plays sounds keyed to sprite
 * frames. States change only through setMinotaurState, and most branches wait for the current
 * animation to end. move applies velocities and undoes any step that ends in a blocked spot.
 * isValidTarget decides which other actors count as targets.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

/**
 * Shares GameEngine.hero, GameEngine.frameTime and the static fields below with every other
 * instance, so a frame's result can depend on which actors were updated earlier in that frame.
 */
final class Actor implements Updatable, Drawable, Collidable {
    int type;
    boolean dead = false;
    boolean finished = false;
    int facing = 1;
    boolean onGround;
    int state;
    int posX;
    int posY;
    int health;
    int maxHp;
    /**
     * Next actor in the same actorLists chain; null ends the chain.
     */
    Actor nextActor;
    /**
     * velX, velY and driftX are integrated by move; driftX is shifted left by 8 before it is
     * scaled, so one unit of drift moves 256 times as far as one unit of velX.
     */
    private int velX;
    private int velY;
    private int driftX;
    /**
     * animFrame, countdown, timer2, cooldown1 and animFrame2 count down by GameEngine.frameTime in
     * updateAi3 and may go below zero, so every check on them uses <= 0 or > 0 rather than == 0.
     */
    int animFrame;
    private int countdown;
    private int timer2;
    private int cooldown1;
    private int animFrame2;
    int heightOffset = 0;
    int spriteIndex = -1;
    public Sprite sprite = null;
    /**
     * Per-actor integer slots read by index: updateAi3 uses slots 0 to 17, where slot 0 picks the
     * behaviour variant and slot 5 holds the health phase; isValidTarget reads slots 45, 50 and 51
     * of type-45 actors.
     */
    int[] params;
    /**
     * Heads of seven singly linked actor chains; updateAi3 walks chain 1 to find type-21 actors.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor activeHead = null;
    /**
     * Frame key from the previous sound check; updateAi3 compares it with thresholds so that a
     * sound fires only when the key first passes a point. It is static, so every actor that
     * reaches that check overwrites it.
     */
    private static int prevAnimState;
    /**
     * Rows are picked by the index that findNearestBonusIndex returns, and column 1 chooses the
     * reaction in the bonus switch of updateAi3 (0 or 1; any other value does nothing).
     */
    private static int[][] bonusTable;

    private void updateAi3() {
        // The scripted cut-off applies only when params[3] is neither -1 nor 65535 and health is
        // at or below params[2] percent of maxHp; for example, maxHp 200 and params[2] 25 fire at
        // health 50, since 50*100 <= 25*200. This path skips the whole rest of the update.
        if (this.params[3] != -1 && this.params[3] != 65535 && this.health * 100 <= this.params[2] * this.maxHp) {
            GameEngine.triggerScript(100, this.params[4], this.params[3], -1, -1);
            this.endAttack();
        } else {
            // Takes one point off on the first update at full health in idle state 0 and calls
            // onDeath; after that, health no longer equals maxHp, so this does not repeat unless
            // health is restored.
            if (this.health == this.maxHp && this.state == 0) {
                --this.health;
                this.onDeath();
            }
            // Labelled block, so that the flashing countdown below can leave the whole phase logic
            // early with break bossPhase.
            bossPhase: {
                if (this.params[0] == 2) {
                    // Phase 1 to phase 2 is checked before phase 0 to phase 1, so at most one step
                    // happens per frame. With maxHp 300, phase 1 begins at health <= 150 and phase
                    // 2 at health <= 30; a jump from full health to 20 takes two frames to reach
                    // phase 2.
                    if (this.params[5] == 1 && this.health * 100 <= this.maxHp * 10) {
                        this.params[5] = 2;
                        this.setMinotaurState(28);
                        this.params[6] = 0;
                        this.params[7] = 0;
                        this.params[8] = 0;
                    } else if (this.params[5] == 0 && this.health * 100 <= this.maxHp * 50) {
                        this.params[5] = 1;
                        this.params[6] = 3;
                        this.params[7] = 3;
                        this.params[8] = 3;
                        this.setMinotaurState(18);
                    }
                    // params[13] only decreases, so each bonus index triggers its reaction at most
                    // once, and only when a lower index than any seen before is found.
                    int n = this.findNearestBonusIndex();
                    if (n < this.params[13]) {
                        this.params[13] = n;
                        switch (Actor.bonusTable[n][1]) {
                            case 0: {
                                // Reaction 0 waits until params[7] is 3 and then marks it used (4
                                // in phase 1, otherwise 2). The last table row ends the sequence
                                // and steers at the hero; any other row goes back to idle.
                                if (this.params[7] != 3) {
                                    break;
                                }
                                if (this.params[5] == 1) {
                                    this.params[7] = 4;
                                } else {
                                    this.params[7] = 2;
                                }
                                if (n == Actor.bonusTable.length - 1) {
                                    this.finishSequence();
                                    this.steerTo(GameEngine.hero.posX, GameEngine.hero.posY, 20);
                                    break;
                                }
                                this.resetToIdle();
                                break;
                            }
                            case 1: {
                                // Reaction 1 waits until params[8] is 3, starts state 25 and sets
                                // params[16] so that state 26 later calls revealBonus.
                                if (this.params[8] != 3) {
                                    break;
                                }
                                this.params[8] = 2;
                                this.setMinotaurState(25);
                                this.params[16] = 1;
                                // Re-enables the type-21 actors in chain 1 that are marked dead
                                // but not finished and that show sprite 1 in animation 2.
                                for (Actor actor = Actor.actorLists[1]; actor != null; actor = actor.nextActor) {
                                    if (actor.type == 21 && !actor.finished && actor.dead && actor.spriteIndex == 1 && actor.sprite.getAnim() == 2) {
                                        actor.dead = false;
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } else if (this.params[0] == 1 && this.timer2 <= 0) {
                    // params[14] alternates between 0 and 1. In mode 0, countdown rises once per
                    // eligible frame; from 0 it reaches 8 after eight frames, and after a reset to
                    // -1 it takes nine. Reaching 8 switches to mode 1 with timer2 and cooldown1 at
                    // 5000; mode 1 switches back with timer2 15000.
                    switch (this.params[14]) {
                        case 0: {
                            ++this.countdown;
                            if (this.countdown >= 8) {
                                this.params[14] = 1;
                                this.timer2 = 5000;
                                this.setMinotaurState(15);
                                this.cooldown1 = 5000;
                                break;
                            }
                            // Bit 0x40 of the millisecond clock flips every 64 ms, so the screen
                            // flashes on roughly alternating 64 ms slices while counting. The
                            // labelled break then skips the type-21 loop below.
                            if ((System.currentTimeMillis() & 0x40L) != 0x0L) {
                                GameEngine.flashScreen(2, -1);
                            }
                            break bossPhase;
                        }
                        case 1: {
                            this.params[14] = 0;
                            this.timer2 = 15000;
                            this.countdown = -1;
                            break;
                        }
                        default:
                            break;
                    }
                    // Moves the type-21 sprites with index 10 or 30 to the animation for the
                    // current params[14] mode. Each animation is changed only when the sprite is
                    // in the matching opposite animation, so repeated frames do not restart it.
                    for (Actor actor = Actor.actorLists[1]; actor != null; actor = actor.nextActor) {
                        if (actor.type == 21 && !actor.finished) {
                            if (actor.spriteIndex == 10) {
                                if (this.params[14] == 0 && actor.sprite.getAnim() == 4) {
                                    actor.sprite.setAnimParam(5, 1);
                                } else if (this.params[14] == 1 && actor.sprite.getAnim() == 6) {
                                    actor.sprite.setAnimParam(4, -1);
                                }
                            } else if (actor.spriteIndex == 30) {
                                if (this.params[14] == 0 && actor.sprite.getAnim() == 0) {
                                    actor.sprite.setAnimParam(1, 1);
                                } else if (this.params[14] == 1 && actor.sprite.getAnim() == 2) {
                                    actor.sprite.setAnimParam(0, -1);
                                }
                            }
                        }
                    }
                }
            }
            // Read once before any state change in this frame. A branch that sets a new state and
            // then tests animDone still sees the old animation; in state 8, for example, a hit
            // that sets state 9 is replaced by state 14 if the animation also ended this frame.
            final boolean animDone = this.sprite.isAnimDone();
            // Starts the dying state once, whatever the current state is, unless the actor is
            // already in state 2 or 3.
            if (this.health <= 0 && this.state != 2 && this.state != 3) {
                this.setMinotaurState(2);
            }
            if (this.cooldown1 > 0) {
                this.cooldown1 -= GameEngine.frameTime;
            }
            if (this.timer2 > 0) {
                this.timer2 -= GameEngine.frameTime;
            }
            if (this.animFrame > 0) {
                this.animFrame -= GameEngine.frameTime;
            }
            if (this.animFrame2 > 0) {
                this.animFrame2 -= GameEngine.frameTime;
            }
            // The first actor updated while no focus is set takes it.
            if (Actor.activeHead == null) {
                setFocus(this);
            }
            switch (this.state) {
                // Idle: most variants start chasing (state 1) at once. Variant 1 waits for
                // cooldown1. Variants 3 to 6 act only when params[7] is 1, which some finishing
                // branches set, and turn it to 2 so that the action runs once.
                case 0: {
                    switch (this.params[0]) {
                        case 0:
                        case 2: {
                            this.setMinotaurState(1);
                            break;
                        }
                        case 1: {
                            if (this.cooldown1 <= 0) {
                                this.setMinotaurState(1);
                            }
                            break;
                        }
                        case 3:
                        case 4:
                        case 6: {
                            if (this.params[7] == 1) {
                                this.params[7] = 2;
                                this.steerTo(GameEngine.hero.posX, GameEngine.hero.posY, 20);
                            }
                            break;
                        }
                        case 5: {
                            if (this.params[7] == 1) {
                                this.params[7] = 2;
                                this.setMinotaurState(20);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 1: {
                    // Chase branch. The roll is 0 to 99, so "roll < 30" is a 30 percent chance.
                    // Close to the hero, it picks state 7 or state 4; variant 1 never takes state
                    // 7. At middle range, it tries the charge (state 10) only while params[6] is
                    // 3. A failed roll sets params[6] to 2, which blocks more tries until a
                    // close-range attack sets it back to 3; a params[6] of 0 is never changed
                    // here.
                    this.steerTo(GameEngine.hero.posX, GameEngine.hero.posY, 1);
                    this.move();
                    int roll = GameEngine.randomRange(0, 100);
                    if (!this.isHeroNear(5400)) {
                        if (this.isHeroNear(21600) && this.params[6] == 3) {
                            if (roll < 30) {
                                this.setMinotaurState(10);
                                this.params[6] = 1;
                                break;
                            }
                            this.params[6] = 2;
                            break;
                        }
                        break;
                    }
                    if (roll < 30 && this.params[0] != 1) {
                        this.setMinotaurState(7);
                    } else {
                        this.setMinotaurState(4);
                        if (this.params[0] == 1) {
                            this.animFrame = 500;
                        }
                    }
                    if (this.params[6] != 0) {
                        this.params[6] = 3;
                    }
                    break;
                }
                case 2: {
                    if (animDone) {
                        this.endAttack();
                        this.setMinotaurState(3);
                        break;
                    }
                    break;
                }
                case 4: {
                    // States 4, 5 and 6 form a combo: each frame that the actor is within vertical
                    // range and the path masks overlap, moveTo is called, and a finished animation
                    // moves on to the next hit only while the hero is still within 5400.
                    if (this.isWithinVerticalRange() && intersects(this.getPathMask2(), GameEngine.hero.getPathMask0())) {
                        this.moveTo(10, 20 * ((this.facing == 1) ? 1 : -1), false);
                    }
                    if (animDone) {
                        if (this.isHeroNear(5400)) {
                            this.setMinotaurState(5);
                            break;
                        }
                        if (this.params[0] == 1) {
                            this.setMinotaurState(27);
                            break;
                        }
                        this.setMinotaurState(0);
                        break;
                    } else {
                        break;
                    }
                }
                case 5: {
                    if (this.isWithinVerticalRange() && intersects(this.getPathMask2(), GameEngine.hero.getPathMask0())) {
                        this.moveTo(10, 20 * ((this.facing == 1) ? 1 : -1), false);
                    }
                    if (animDone) {
                        if (this.isHeroNear(5400)) {
                            this.setMinotaurState(6);
                            break;
                        }
                        if (this.params[0] == 1) {
                            this.setMinotaurState(27);
                            break;
                        }
                        this.setMinotaurState(0);
                        break;
                    } else {
                        break;
                    }
                }
                case 6: {
                    if (this.isWithinVerticalRange() && intersects(this.getPathMask2(), GameEngine.hero.getPathMask0())) {
                        this.moveTo(10, 20 * ((this.facing == 1) ? 1 : -1), false);
                    }
                    if (animDone) {
                        if (this.params[0] == 1) {
                            this.setMinotaurState(27);
                            break;
                        }
                        this.setMinotaurState(0);
                        break;
                    } else {
                        break;
                    }
                }
                case 7: {
                    if (animDone) {
                        this.setMinotaurState(8);
                        break;
                    }
                    break;
                }
                case 8: {
                    // A connecting hit here leads to state 9, whose moveTo call passes true,
                    // unlike the other hits in this state.
                    if (this.isWithinVerticalRange() && intersects(this.getPathMask2(), GameEngine.hero.getPathMask0())) {
                        this.moveTo(20, 20 * ((this.facing == 1) ? 1 : -1), false);
                        this.setMinotaurState(9);
                    }
                    if (animDone) {
                        this.setMinotaurState(14);
                        // Recovery wait: 3000 in phase 1 and 6000 otherwise, counted down in
                        // frameTime units.
                        this.cooldown1 = ((this.params[5] == 1) ? 3000 : 6000);
                        break;
                    }
                    break;
                }
                case 9: {
                    if (this.isWithinVerticalRange() && intersects(this.getPathMask2(), GameEngine.hero.getPathMask0())) {
                        this.moveTo(20, 20 * ((this.facing == 1) ? 1 : -1), true);
                    }
                    if (animDone) {
                        this.setMinotaurState(0);
                        break;
                    }
                    break;
                }
                // The charge windup sets a 3000 limit on the charge in state 11, which ends at the
                // first hit or when timer2 runs out.
                case 10: {
                    if (animDone) {
                        this.setMinotaurState(11);
                        this.timer2 = 3000;
                        break;
                    }
                    break;
                }
                case 11: {
                    this.steerTo(GameEngine.hero.posX, GameEngine.hero.posY, 11);
                    this.move();
                    // The double negation is the same test as a plain intersects call.
                    if (this.isWithinVerticalRange() && !(!intersects(this.getPathMask2(), GameEngine.hero.getPathMask0()))) {
                        this.moveTo(10, 20 * ((this.facing == 1) ? 1 : -1), true);
                        this.setMinotaurState(12);
                        this.timer2 = 0;
                    }
                    if (this.timer2 <= 0) {
                        this.setMinotaurState(12);
                        break;
                    }
                    break;
                }
                case 12: {
                    if (animDone) {
                        this.setMinotaurState(15);
                        this.cooldown1 = ((this.params[5] == 1) ? 3000 : 6000);
                        break;
                    }
                    break;
                }
                case 13: {
                    this.move();
                    if (animDone) {
                        this.setMinotaurState(4);
                        break;
                    }
                    break;
                }
                // Recovery states 14 and 15 hold until cooldown1 runs out, then pick the next
                // state by variant and clear params[15].
                case 14: {
                    if (this.cooldown1 > 0) {
                        break;
                    }
                    switch (this.params[0]) {
                        case 0:
                        case 2: {
                            this.setMinotaurState(0);
                            break;
                        }
                        case 1: {
                            this.setMinotaurState(27);
                            break;
                        }
                        case 5: {
                            this.params[7] = 1;
                            this.setMinotaurState(0);
                            break;
                        }
                        case 3:
                        case 4:
                        case 6: {
                            this.resetToIdle();
                            break;
                        }
                        default:
                            break;
                    }
                    this.params[15] = 0;
                    break;
                }
                case 15: {
                    if (this.cooldown1 > 0) {
                        break;
                    }
                    // Variant 5 has no break, so it falls into the default, which sets state 0
                    // after params[7] is set to 1.
                    switch (this.params[0]) {
                        case 5: {
                            this.params[7] = 1;
                        }
                        default: {
                            this.setMinotaurState(0);
                            break;
                        }
                        case 1: {
                            this.setMinotaurState(27);
                            break;
                        }
                    }
                    this.params[15] = 0;
                    break;
                }
                case 16: {
                    // When the animation ends, the actor goes back to a recovery that is still
                    // counting if params[15] names one (1 for state 14, 2 for state 15). Otherwise
                    // it picks the next state by variant, and phase 2 (params[5] == 2) goes to
                    // state 28.
                    this.move();
                    if (animDone) {
                        this.clearAttackFlag();
                        if (this.cooldown1 <= 0 || this.params[15] == 0) {
                            switch (this.params[0]) {
                                case 1: {
                                    this.setMinotaurState(27);
                                    break;
                                }
                                case 3:
                                case 4:
                                case 6: {
                                    this.resetToIdle();
                                    break;
                                }
                                case 5: {
                                    this.params[7] = 1;
                                    this.setMinotaurState(0);
                                    break;
                                }
                                default: {
                                    if (this.params[5] == 2) {
                                        this.setMinotaurState(28);
                                        break;
                                    }
                                    this.setMinotaurState(0);
                                    break;
                                }
                            }
                        } else {
                            switch (this.params[15]) {
                                case 1: {
                                    this.setMinotaurState(14);
                                    break;
                                }
                                case 2: {
                                    this.setMinotaurState(15);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    if (animDone) {
                        this.clearAttackFlag();
                        switch (this.params[0]) {
                            case 1: {
                                // Variant 1 goes back to recovery state 15 only when that recovery
                                // was marked in params[15] and its cooldown has not run out.
                                if (this.cooldown1 > 0 && this.params[15] == 2) {
                                    this.setMinotaurState(15);
                                    break;
                                }
                                this.setMinotaurState(27);
                                break;
                            }
                            case 3:
                            case 4:
                            case 6: {
                                this.resetToIdle();
                                break;
                            }
                            default: {
                                if (this.params[5] == 2) {
                                    this.setMinotaurState(28);
                                    break;
                                }
                                if (!(!this.isHeroNear(5400)) && GameEngine.randomRange(0, 100) < 0) {
                                    this.setMinotaurState(7);
                                    break;
                                }
                                this.setMinotaurState(0);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 18: {
                    if (animDone) {
                        this.setMinotaurState(0);
                        break;
                    }
                    break;
                }
                case 19: {
                    // Holding state after a pass; when cooldown1 runs out, the sequence ends and
                    // the actor turns toward the hero.
                    if (this.cooldown1 <= 0) {
                        this.finishSequence();
                        this.steerTo(GameEngine.hero.posX, GameEngine.hero.posY, 20);
                        break;
                    }
                    // Keep a fixed distance from the hero, on the side it is on
                    if (GameEngine.hero.posX < this.posX) {
                        this.posX = GameEngine.hero.posX + 60 * 1024;
                        break;
                    }
                    this.posX = GameEngine.hero.posX - 60 * 1024;
                    break;
                }
                case 20: {
                    // For variants 2, 3, 4 and 6: while timer2 is still positive, the sequence
                    // ends each frame. Once timer2 has run out, the actor keeps moving and holds
                    // the engine focus until cooldown1 runs out or a hit moves it to state 22. The
                    // outcome depends on the variant: variant 6 goes idle if params[10] is
                    // positive and otherwise calls resetHealth(0); variant 2 goes idle only when
                    // params[7] is 4.
                    switch (this.params[0]) {
                        case 2:
                        case 3:
                        case 4:
                        case 6: {
                            if (this.timer2 <= 0) {
                                if (this.cooldown1 <= 0) {
                                    switch (this.params[0]) {
                                        case 6: {
                                            if (this.params[10] > 0) {
                                                this.resetToIdle();
                                                break;
                                            }
                                            this.resetHealth(0);
                                            break;
                                        }
                                        case 3: {
                                            this.setMinotaurState(14);
                                            this.cooldown1 = 6000;
                                            break;
                                        }
                                        case 4: {
                                            this.resetToIdle();
                                            break;
                                        }
                                        case 2: {
                                            // A params[7] of 4, set by bonus reaction 0 in phase
                                            // 1, turns into one return to idle here; otherwise the
                                            // actor recovers and params[7] is set back to 3.
                                            if (this.params[7] == 4) {
                                                this.params[7] = 2;
                                                this.resetToIdle();
                                                break;
                                            }
                                            this.setMinotaurState(14);
                                            this.cooldown1 = 6000;
                                            this.params[7] = 3;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    this.move();
                                    GameEngine.focus = this;
                                    if (this.isWithinVerticalRange() && !(!intersects(this.getPathMask2(), GameEngine.hero.getPathMask0()))) {
                                        this.moveTo(5, 20 * ((this.facing == 1) ? 1 : -1), false);
                                        this.setMinotaurState(22);
                                        this.params[7] = 3;
                                    }
                                }
                            } else {
                                this.finishSequence();
                                GameEngine.focus = this;
                            }
                            break;
                        }
                        case 5: {
                            // For variant 5, contact during this run sets the hero's health to 0
                            // and puts the hero in state 2.
                            this.steerTo(GameEngine.hero.posX, GameEngine.hero.posY, 20);
                            this.move();
                            GameEngine.focus = this;
                            if (this.isWithinVerticalRange() && !(!intersects(this.getPathMask2(), GameEngine.hero.getPathMask0()))) {
                                GameEngine.hero.health = 0;
                                GameEngine.hero.setState(2);
                                this.setMinotaurState(0);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 21: {
                    switch (this.params[0]) {
                        case 2:
                        case 3:
                        case 4:
                        case 6: {
                            // The window is measured from the view's tile X shifted left by 8:
                            // with n3 = 10240, the actor keeps moving only while posX is above 0
                            // and below 133120. Leaving it, or running out of cooldown1, starts
                            // holding state 19 with a 2000 cooldown.
                            final int n3 = Sprite.getViewTileX(1) << 8;
                            if (this.cooldown1 <= 0 || this.posX <= n3 - 10 * 1024 || this.posX >= 120 * 1024 + n3 + 10 * 1024) {
                                this.setMinotaurState(19);
                                this.cooldown1 = 2000;
                                break;
                            }
                            this.move();
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 22: {
                    // States 22, 23 and 24 are a three-stage attack. Only stages 22 and 24 push on
                    // contact, and the final stage passes true to moveTo.
                    if (this.isWithinVerticalRange() && intersects(this.getPathMask2(), GameEngine.hero.getPathMask0())) {
                        this.moveTo(10, 20 * ((this.facing == 1) ? 1 : -1), false);
                    }
                    if (animDone) {
                        this.setMinotaurState(23);
                        break;
                    }
                    break;
                }
                case 23: {
                    if (animDone) {
                        this.setMinotaurState(24);
                        break;
                    }
                    break;
                }
                case 24: {
                    if (this.isWithinVerticalRange() && intersects(this.getPathMask2(), GameEngine.hero.getPathMask0())) {
                        this.moveTo(10, 20 * ((this.facing == 1) ? 1 : -1), true);
                    }
                    if (animDone) {
                        switch (this.params[0]) {
                            case 3:
                            case 4: {
                                this.resetToIdle();
                                break;
                            }
                            case 6: {
                                if (this.params[10] > 0) {
                                    this.resetToIdle();
                                    break;
                                }
                                this.resetHealth(0);
                                break;
                            }
                            default: {
                                this.setMinotaurState(0);
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 25: {
                    // State 26 lasts 10000 units. Each frame it calls GameEngine.pushBack. While
                    // the hero is on the ground, it calls revealBonus each frame if params[16] is
                    // set; otherwise it calls moveTo. When the time runs out, it recovers in state
                    // 15 and calls revealBonus once more if the flag is set.
                    if (animDone) {
                        this.setMinotaurState(26);
                        this.cooldown1 = 10000;
                        break;
                    }
                    break;
                }
                case 26: {
                    if (this.cooldown1 <= 0) {
                        this.setMinotaurState(15);
                        this.cooldown1 = ((this.params[5] == 1) ? 3000 : 6000);
                        if (this.params[16] == 1) {
                            this.revealBonus();
                            break;
                        }
                        break;
                    } else {
                        GameEngine.pushBack(5, 10);
                        if (GameEngine.hero.onGround) {
                            if (this.params[16] == 1) {
                                this.revealBonus();
                            }
                            break;
                        }
                        this.moveTo(5, 20 * ((this.facing == 1) ? 1 : -1), true);
                        break;
                    }
                }
                case 27: {
                    if (animDone) {
                        this.setMinotaurState(0);
                        break;
                    }
                    break;
                }
                // Same ending as the dying state 2: endAttack, then state 3.
                case 34: {
                    if (animDone) {
                        this.endAttack();
                        this.setMinotaurState(3);
                        break;
                    }
                    break;
                }
                case 35: {
                    // params[17] makes the hit on the hero happen once, even though this branch
                    // runs on every frame of the animation.
                    if (this.params[17] == 0) {
                        this.params[17] = 1;
                        GameEngine.hero.setState(64);
                        GameEngine.hero.health -= 10;
                    }
                    if (animDone) {
                        // Restarts in phase 1 at 11 percent health; with maxHp 200 that is 22,
                        // which stays above the 10 percent phase-2 mark of 20.
                        this.params[5] = 1;
                        this.health = this.maxHp * 11 / 100;
                        this.params[6] = 3;
                        this.params[7] = 3;
                        this.params[8] = 3;
                        this.setMinotaurState(0);
                        break;
                    }
                    break;
                }
                default:
                    break;
            }
            // Plays the event once when the frame key first reaches a threshold while the sprite
            // has the matching flag. This relies on prevAnimState holding the key from the
            // previous check.
            switch (this.sprite.getAnim()) {
                case 9: {
                    if (Actor.prevAnimState < 2 && GameEngine.hasSpriteFlag(this.sprite, 2)) {
                        GameEngine.playEvent(1, 18, false);
                    }
                    break;
                }
                case 20: {
                    if ((Actor.prevAnimState < 1 && GameEngine.hasSpriteFlag(this.sprite, 1)) || (Actor.prevAnimState < 14 && GameEngine.hasSpriteFlag(this.sprite, 14)) || (Actor.prevAnimState < 38 && GameEngine.hasSpriteFlag(this.sprite, 38))) {
                        GameEngine.playEvent(1, 18, false);
                        break;
                    }
                    break;
                }
                default:
                    break;
            }
            // Stored after the sound checks, so the next frame compares against this frame's key.
            Actor.prevAnimState = this.sprite.getFrameKey();
        }
    }

    private void move() {
        final int posX = this.posX;
        final int posY = this.posY;
        // Collision is resolved below only if the starting spot was valid and the actor is not in
        // state 21, so the pass in state 21 moves freely.
        final boolean b = this.canPlaceAt(posX, posY) && this.state != 21;
        // Velocity times frameTime is shifted right by 10 (divided by 1024): velX 2048 with
        // frameTime 50 moves 100 units, and driftX 4 with frameTime 50 moves (1024*50)>>10 = 50.
        this.posX += this.velX * GameEngine.frameTime >> 10;
        this.posX += (this.driftX << 8) * GameEngine.frameTime >> 10;
        this.posY += this.velY * GameEngine.frameTime >> 10;
        this.clampToBounds();
        // Adding 128 before the shift by 8 rounds to the nearest 256-unit cell: posX 300 probes
        // cell 1, and posX 383 probes cell 1 while 384 probes cell 2.
        this.onGround = GameEngine.isTileSolid(this.posX + 128 >> 8, this.posY + 128 >> 8);
        // No wall check when the map is unset or the actor is at or beyond the level bounds that
        // clampToBounds has just applied.
        if (!b || GameEngine.mapId == -1 || this.posX <= GameEngine.leftBound || this.posX >= GameEngine.rightBound) {
            return;
        }
        if (!this.canPlaceAt(this.posX, this.posY) || this.isBlockedAt(this.posX, this.posY, false)) {
            // Undo the movement on each axis that leads into a blocked spot
            if (!this.canPlaceAt(this.posX, posY) || this.isBlockedAt(this.posX, posY, false)) {
                this.posX = posX;
            }
            if (!this.canPlaceAt(posX, this.posY) || this.isBlockedAt(posX, this.posY, false)) {
                this.posY = posY;
            }
            // Probed again because the undo may have changed the cell under the actor.
            this.onGround = GameEngine.isTileSolid(this.posX + 128 >> 8, this.posY + 128 >> 8);
        }
    }

    private boolean isBlockedAt(final int n, final int n2, final boolean b) {
        // Passes null as the last argument; only the boolean result is used.
        return this.findTargetAt(n, n2, b, null);
    }

    private boolean isValidTarget(final Actor actor) {
        // An actor at zero or less health counts only if it is type 45 with a positive
        // heightOffset; that case returns before the self and dead checks at the end.
        if (actor.health <= 0) {
            return actor.type == 45 && actor.heightOffset > 0;
        }
        // Types 23, 49, 50 and 51 go straight to the final check. Type 45 is first rejected by its
        // flags in params 50 and 51, or by states 28, 70 and 42 when params[45] is 22 or 25. Every
        // other type is rejected.
        switch (actor.type) {
            case 23:
            case 49:
            case 50:
            case 51:
                break;
            case 45: {
                if (actor.params[50] == 1) {
                    return false;
                }
                if ((actor.params[45] == 22 || actor.params[45] == 25)
                        && (actor.state == 28 || actor.state == 70 || actor.state == 42)) {
                    return false;
                }
                if (actor.params[51] == 1 || actor.params[51] == 2) {
                    return false;
                }
                break;
            }
            default: {
                return false;
            }
        }
        // No actor counts itself, and an actor marked dead is never counted through this path.
        return actor != this && !actor.dead;
    }
}
