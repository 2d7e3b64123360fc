/*
 * Keeps the state of one game entity (a kind code in type, position, a per-kind stats array, flag
 * bits and a state number) and changes it in reaction to numbered events, movement steps, zone
 * checks and animation changes. Actors are chained through next into the shared actorLists heads,
 * and checkCollisions walks one of those chains to see whether other actors still hold the same
 * zones. The statics focus, paused and drainingHealth are shared by every actor, so any actor's
 * event can change them for all. Animation choices from updateAnimation pass through playAnim2,
 * which refreshes flags before switching the sprite sequence.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Updatable {

    static int comboIndex;
    /**
     * Shared by all actors; event 186 clears it whenever it pauses.
     */
    static boolean drainingHealth = false;
    /**
     * Shared pause toggle flipped by event 186; one actor's event pauses or resumes for everyone.
     */
    static boolean paused = false;
    /**
     * When above zero, moveToward halves the view size before scaling, so every actor's step
     * shrinks by half.
     */
    static int KIND_DEFAULT = 0;
    static int idCounter = 1;
    /**
     * Seven list heads, each continued through next; checkCollisions only walks the chain at index
     * 1.
     */
    static Actor[] actorLists = new Actor[7];
    private static int idleCounter = 0;
    /**
     * Shared; event 181 replaces it with the actor whose id matches the event value.
     */
    static Actor focus = null;
    int entityId;
    /**
     * Slot meanings depend on type: for type 45, slots 43 and 44 hold the zone keys compared in
     * checkCollisions, and slot 4 selects the animation set in updateAnimation.
     */
    int[] stats;
    int type;
    int posX;
    int posY;
    int screenX;
    int screenY;
    /**
     * Bit 0x1000 is set by event 11 and cleared by event 12; bit 0x4000 is cleared by events 10
     * and 11 on type 7 actors.
     */
    int flags;
    int maxHealth;
    /**
     * Holds the last value given to updateAnimation, even when no animation was played; reset sets
     * it to 1.
     */
    int state;
    private int depth;
    /**
     * Following actor in the same actorLists chain; null ends the walk.
     */
    Actor next;
    /**
     * Set at the end of checkCollisions and cleared by reset; while set, other actors' checks skip
     * this one, so it no longer counts as holding its zones.
     */
    boolean bossFlag;
    /**
     * Starts at 1; updateAnimation sets 0 when the player is to the left.
     */
    int facing = 1;
    private Actor attackTarget = null;
    Actor attachedTo = null;
    boolean dead = false;
    boolean isRemoved = false;
    int frameIndex = -1;
    private int phase = 0;
    private int animFrame = 0;
    private boolean pending = false;
    /**
     * Decremented by release when an actor leaving this zone matches it.
     */
    private int attackerCount = 0;
    private int childCount = 0;
    /**
     * Id that release looks up to decrement that actor's childCount.
     */
    private int targetId = -1847;
    /**
     * Called directly by arrive, playAnim2 and updateAnimation, so it must be assigned before any
     * of them plays a sequence.
     */
    public MediaMixer sprite = null;

    // Looks for other active actors sharing this actor's zones; a zone is only
    // released when no other actor still holds it.
    public final void checkCollisions() {
        Actor other = actorLists[1];
        // Both start true and any other actor that matches the first or second key clears them for
        // good.
        boolean firstUnshared = true;
        boolean secondUnshared = true;
        while (other != null) {
            // Because && binds tighter than ||, an actor is skipped if it is neither in a minion
            // state nor type 41 or 42, or if it is already flagged, or if it is this actor.
            if (!isMinionState(other.type) && other.type != 41 && other.type != 42 || other.bossFlag || other == this) {
                other = other.next;
                continue;
            }
            // Type 45 compares its first key in slot 43 with another type 45's slot 43 or a type
            // 41's slot 0, and its second key in slot 44 with a type 45's slot 44 or a type 41's
            // slot 10.
            if (type == 45) {
                if (other.type == 45 && other.stats[43] == stats[43] || other.type == 41 && other.stats[0] == stats[43]) {
                    new StringBuffer().append("ENemy:").append(other.entityId);
                    firstUnshared = false;
                }
                if (other.type == 45 && other.stats[44] == stats[44] || other.type == 41 && other.stats[10] == stats[44]) {
                    secondUnshared = false;
                }
            } else if (type == 47) {
                if (other.type == 47 && other.stats[0] == stats[0] || other.type == 42 && other.stats[0] == stats[0]) {
                    firstUnshared = false;
                }
                if (other.type == 47 && other.stats[2] == stats[2] || other.type == 42 && other.stats[5] == stats[2]) {
                    secondUnshared = false;
                }
            } else if (type == 46) {
                if (other.type == 46 && other.stats[0] == stats[0]) {
                    new StringBuffer().append("ENemy:").append(other.entityId);
                    firstUnshared = false;
                }
                if (other.type == 46 && other.stats[2] == stats[2]) {
                    secondUnshared = false;
                }
            } else if (type == 49) {
                if (other.type == 49 && other.stats[1] == stats[1]) {
                    new StringBuffer().append("ENemy:").append(other.entityId);
                    firstUnshared = false;
                }
                if (other.type == 49 && other.stats[3] == stats[3]) {
                    secondUnshared = false;
                }
            } else if (type == 50) {
                if (other.type == 50 && other.stats[1] == stats[1]) {
                    new StringBuffer().append("ENemy:").append(other.entityId);
                    firstUnshared = false;
                }
                if (other.type == 50 && other.stats[2] == stats[2]) {
                    secondUnshared = false;
                }
            } else if (type == 51) {
                if (other.type == 51 && other.stats[1] == stats[1]) {
                    new StringBuffer().append("ENemy:").append(other.entityId);
                    firstUnshared = false;
                }
                if (other.type == 51 && other.stats[3] == stats[3]) {
                    secondUnshared = false;
                }
            }
            other = other.next;
        }
        // Only types 45, 47 and 46 release zones; for 49, 50 and 51 the flags are worked out but
        // nothing is called. Example: a type 45 actor with slot 43 equal to 3 meets another type
        // 45 with slot 43 equal to 3, so firstUnshared becomes false and zone 3 is passed with
        // false.
        if (type == 45) {
            disableBattlezone(firstUnshared, stats[43], secondUnshared, stats[44], stats[48]);
        } else if (type == 47) {
            disableBattlezone(firstUnshared, stats[0], secondUnshared, stats[2], stats[1]);
        } else if (type == 46) {
            disableBattlezone(firstUnshared, stats[0], secondUnshared, stats[2], stats[1]);
        }
        // Marks this actor as done, so later checks by other actors ignore it and cannot count its
        // zones as still held.
        bossFlag = true;
    }

    final void reset() {
        // Copies slot 2 into slot 13 and slot 8 into slot 14, and clears bossFlag so the actor
        // counts again in other actors' zone checks.
        stats[13] = stats[2];
        stats[14] = stats[8];
        bossFlag = false;
        state = 1;
    }

    public final void release() {
        // Both counters change only when the zone found for Game.battleZoneId is the one this
        // actor's slot 43 names.
        Actor zone = findByKey(Game.battleZoneId);
        if (zone != null && stats[43] == zone.entityId) {
            zone.attackerCount--;
            Actor target = findById(targetId);
            if (target != null) {
                target.childCount--;
            }
        }
        // Sets type to -1 whether or not a zone matched, the same value event 24 assigns to
        // non-type-9 actors.
        type = -1;
    }

    public final void arrive() {
        if (!dead) {
            // Each call moves the screen position along toward the point held in slots 0 and 1;
            // arrival needs both coordinates to equal it exactly.
            screenX = Game.spawnAt(screenX, stats[0], 1, 4);
            screenY = Game.spawnAt(screenY, stats[1], 1, 4);
            if (screenX == stats[0] && screenY == stats[1]) {
                // On arrival the sprite moves from sequence 0 to sequence 1 only once, since later
                // frames see a non-zero index.
                if (sprite.getCurrentIndex() == 0) {
                    sprite.switchSequence(1, 1);
                }
                // The dead flag checked at the top stops addScore from running again on later
                // calls once the sequence ends.
                if (sprite.isDone()) {
                    dead = true;
                    addScore(null, stats[2]);
                }
            }
        }
    }

    // Returns the frame id when background is set, otherwise the icon id; -1 for kinds without one.
    public final int getIconId(boolean background) {
        // Types 49 to 51 set only iconId, so their background result stays 88. Example: type 49
        // returns 88 for background and 95 otherwise; type 45 with slot 45 equal to 22 returns 86
        // or 94.
        int frameId = 88;
        int iconId;
        resolved: {
            unknownKind: switch (type) {
                case 45:
                    switch (stats[45]) {
                        case 17:
                        case 19:
                        case 20:
                            iconId = 90;
                            frameId = 84;
                            break;
                        case 18:
                            iconId = 119;
                            frameId = 84;
                            break;
                        case 21:
                            iconId = 91;
                            frameId = 84;
                            break;
                        case 22:
                            iconId = 94;
                            frameId = 86;
                            break;
                        case 23:
                            iconId = 92;
                            frameId = 86;
                            break;
                        case 25:
                            iconId = 93;
                            frameId = 86;
                            break;
                        default:
                            break unknownKind;
                    }
                    break resolved;
                case 49:
                    iconId = 95;
                    break resolved;
                case 50:
                    iconId = 96;
                    break resolved;
                case 51:
                    iconId = 97;
                    break resolved;
                default:
                    break;
            }
            // Reached by type 45 with an unlisted slot 45 value and by any other type, giving -1
            // for both results.
            iconId = -1;
            frameId = -1;
        }
        return background ? frameId : iconId;
    }

    // Steps toward the target point, at most a speed-scaled distance per axis.
    final void moveToward(int targetX, int targetY, int speed) {
        int dx = targetX - posX;
        int dy = targetY - posY;
        // Multiplication binds tighter than the shift, so this is (viewSize, halved when
        // KIND_DEFAULT is above zero) times speed, divided by 1024. Example: viewSize 320 and
        // speed 512 give 160, or 80 when halved.
        int maxStep = (GameCanvas.viewSize >> (KIND_DEFAULT > 0 ? 1 : 0)) * speed >> 10;
        // Each axis is clamped on its own, so a diagonal move can cover more than maxStep in
        // total; a remaining distance within maxStep is taken whole, landing exactly on the
        // target.
        int stepX = GameCanvas.magnitude(dx) > maxStep ? Game.signOf(dx) * maxStep : dx;
        int stepY = GameCanvas.magnitude(dy) > maxStep ? Game.signOf(dy) * maxStep : dy;
        posX = stepX + posX;
        posY += stepY;
    }

    final void playAnim2(int anim, int loop) {
        // Flags are refreshed before the sequence changes.
        updateFlags();
        sprite.switchSequence(anim, loop);
    }

    final void onEvent(int event, int value) {
        // Type 7 handles events 10 to 12 here and returns; any other event from a type 7 actor
        // falls through to the general switch below.
        if (type == 7) {
            switch (event) {
                case 10:
                    {
                        new StringBuffer().append("trigger #").append(entityId).append(" activated");
                        // Activation clears bit 0x4000 before fireTrigger runs.
                        flags &= ~0x4000;
                        fireTrigger();
                        return;
                    }
                case 11:
                    {
                        new StringBuffer().append("trigger #").append(entityId).append(" enabled");
                        flags |= 0x1000;
                        flags &= ~0x4000;
                        return;
                    }
                case 12:
                    {
                        new StringBuffer().append("trigger #").append(entityId).append(" disabled");
                        flags &= ~0x1000;
                        return;
                    }
                default:
                    break;
            }
        }
        switch (event) {
            // Events 20 and 21 set dead off and on; events 22 and 23 do the same for isRemoved.
            case 20:
                dead = false;
                break;
            case 21:
                dead = true;
                break;
            case 22:
                isRemoved = true;
                break;
            case 23:
                isRemoved = false;
                break;
            case 24:
                // A type 9 actor only marks pending; any other actor gets type -1.
                if (type == 9) {
                    pending = true;
                    break;
                }
                type = -1;
                break;
            case 25:
                this.depth = value;
                break;
            case 181:
                // Changes the shared focus, then sends action 31 to the player.
                focus = findById(value);
                Game.player.sendAction(31);
                break;
            case 185:
                stats[2] = 1;
                break;
            case 186:
                // The break after pausing keeps the second test from undoing it in the same call,
                // so each event 186 flips paused once. phase and animFrame belong to this actor,
                // while paused is shared.
                if (!paused) {
                    phase = 3;
                    animFrame = 1;
                    drainingHealth = false;
                    paused = true;
                    break;
                }
                if (paused) {
                    phase = 1;
                    animFrame = 0;
                    paused = false;
                }
                break;
            case 190:
                // Value 0 sets both dead and isRemoved, value 1 clears both, and any other value
                // leaves them unchanged.
                if (value == 0) {
                    dead = true;
                    isRemoved = true;
                    break;
                }
                if (value == 1) {
                    dead = false;
                    isRemoved = false;
                }
                break;
            case 199:
                attachTo(this);
                break;
            default:
                break;
        }
    }

    // Picks the animation for the new state; a loop flag of 0 plays it once.
    final void updateAnimation(int newState) {
        // A break to resolved keeps the values chosen; a break to noAnim, or any path leaving the
        // outer switch, ends at the reset to -1 and 0 below, so nothing plays.
        int anim = -1;
        int loop;
        resolved: {
            noAnim: switch (newState) {
                case 0:
                    // In state 0, slot 4 picks the set: 0 plays nothing, 1 plays 1, 2 plays 38, 3
                    // and 4 depend on frameIndex, and 8 turns toward the player and plays 1.
                    switch (stats[4]) {
                        case 0:
                            anim = -1;
                            loop = 0;
                            break resolved;
                        case 1:
                            loop = 0;
                            anim = 1;
                            break resolved;
                        case 2:
                            anim = 38;
                            loop = 0;
                            break resolved;
                        case 3:
                        case 4:
                            // Only frameIndex 0 or 5 picks an animation; any other value,
                            // including the starting -1, leaves anim at -1 so nothing plays.
                            // States 1 and 2 repeat this rule.
                            switch (frameIndex) {
                                case 0:
                                    anim = 1;
                                    break;
                                case 5:
                                    if (stats[4] == 3) {
                                        anim = 5;
                                        break;
                                    }
                                    anim = 24;
                                    break;
                                default:
                                    break;
                            }
                            loop = 0;
                            break resolved;
                        case 8:
                            facing = Game.player.posX < posX ? 0 : 1;
                            anim = 1;
                            break;
                        default:
                            break;
                    }
                    loop = 0;
                    break resolved;
                case 1:
                    switch (frameIndex) {
                        case 0:
                            anim = 1;
                            break;
                        case 5:
                            if (stats[4] == 3) {
                                anim = 5;
                                break;
                            }
                            anim = 24;
                            break;
                        default:
                            break;
                    }
                    loop = 0;
                    break resolved;
                case 2:
                    switch (frameIndex) {
                        case 0:
                            anim = 1;
                            break;
                        case 5:
                            if (stats[4] == 3) {
                                anim = 5;
                                break;
                            }
                            anim = 24;
                            break;
                        default:
                            break;
                    }
                    loop = 0;
                    break resolved;
                // State 3 loops and gives noAnim for any frameIndex other than 0 or 5; at
                // frameIndex 5, kind 3 gets 8 and other kinds get 27.
                case 3:
                    switch (frameIndex) {
                        case 0:
                            anim = 124;
                            break;
                        case 5:
                            anim = stats[4] == 3 ? 8 : 27;
                            break;
                        default:
                            break noAnim;
                    }
                    loop = 1;
                    break resolved;
                // States 5 and 6 loop a per-kind animation, kinds 3 and 4 explicitly play nothing,
                // and unlisted kinds reach noAnim. Example: state 5 with kind 1 gives 125, state 6
                // with kind 8 gives 116.
                case 5:
                    switch (stats[4]) {
                        case 1:
                            anim = 125;
                            loop = 1;
                            break;
                        case 2:
                            anim = 72;
                            loop = 1;
                            break;
                        case 3:
                        case 4:
                            anim = -1;
                            loop = 0;
                            break;
                        case 8:
                            anim = 123;
                            loop = 1;
                            break;
                        default:
                            break noAnim;
                    }
                    break resolved;
                case 6:
                    switch (stats[4]) {
                        case 1:
                            anim = 124;
                            loop = 1;
                            break;
                        case 2:
                            anim = 70;
                            loop = 1;
                            break;
                        case 3:
                        case 4:
                            anim = -1;
                            loop = 0;
                            break;
                        case 8:
                            anim = 116;
                            loop = 1;
                            break;
                        default:
                            break noAnim;
                    }
                    break resolved;
                case 7:
                    switch (stats[4]) {
                        case 3:
                        case 4:
                        case 8:
                            // Kind 8 also chooses by frameIndex here, so at frameIndex 5 it gets
                            // 23 because it is not kind 3; kind 3 gets 4 at both 0 and 5.
                            switch (frameIndex) {
                                case 0:
                                    anim = 4;
                                    break;
                                case 5:
                                    if (stats[4] == 3) {
                                        anim = 4;
                                        break;
                                    }
                                    anim = 23;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            anim = -1;
                            loop = 0;
                            break resolved;
                        case 6:
                            anim = -1;
                            loop = 0;
                            break resolved;
                        default:
                            break;
                    }
                    loop = 0;
                    break resolved;
                case 8:
                    // Any held target is released before the animation is chosen, so this runs for
                    // every kind, even those that end in noAnim.
                    if (attackTarget != null) {
                        attackTarget.setState(0);
                        attackTarget.attachedTo = null;
                        attackTarget = null;
                    }
                    switch (stats[4]) {
                        // Kinds 1 and 8 fall through to the looping animation 21; kind 8 also adds
                        // Game.delay when pendingCutFlag is set.
                        case 1:
                            break;
                        case 3:
                        case 4:
                            // Kinds 3 and 4 report event 10 and kind 7 reports event 4 to Game
                            // before their animation plays; kind 6 loops with anim -1, so nothing
                            // plays.
                            Game.handleEvent(this, 10);
                            anim = 10;
                            loop = 1;
                            break resolved;
                        case 6:
                            anim = -1;
                            loop = 1;
                            break resolved;
                        case 7:
                            Game.handleEvent(this, 4);
                            loop = 1;
                            anim = 4;
                            break resolved;
                        case 8:
                            if (Game.pendingCutFlag) {
                                Game.addDelay(Game.delay, false);
                            }
                            break;
                        default:
                            break noAnim;
                    }
                    anim = 21;
                    loop = 1;
                    break resolved;
                case 9:
                    // State 9 plays 4 for kind 1 and 19 for kind 2 once, and nothing for other
                    // kinds.
                    switch (stats[4]) {
                        case 1:
                            loop = 0;
                            anim = 4;
                            break resolved;
                        case 2:
                            anim = 19;
                            break;
                        default:
                            break;
                    }
                    loop = 0;
                    break resolved;
                case 10:
                    // State 10 plays 9 once for kinds 3 and 4; kind 6 gets -1, so nothing plays.
                    switch (stats[4]) {
                        case 3:
                        case 4:
                            anim = 9;
                            loop = 0;
                            break;
                        case 6:
                            anim = -1;
                            loop = 1;
                            break;
                        default:
                            break noAnim;
                    }
                    break resolved;
                case 11:
                    // State 11 loops 23 for kinds 1 and 8 and 5 for kinds 3 and 4.
                    switch (stats[4]) {
                        case 1:
                        case 8:
                            anim = 23;
                            loop = 1;
                            break;
                        case 3:
                        case 4:
                            loop = 1;
                            anim = 5;
                            break;
                        case 6:
                            anim = -1;
                            loop = 1;
                            break;
                        default:
                            break noAnim;
                    }
                    break resolved;
                case 12:
                    // States 12 and 13 only animate kind 8, looping 5 and 55; any other kind
                    // leaves the outer switch and reaches the reset.
                    switch (stats[4]) {
                        case 8:
                            loop = 1;
                            anim = 5;
                            break resolved;
                        default:
                            break;
                    }
                    break;
                case 13:
                    switch (stats[4]) {
                        case 8:
                            anim = 55;
                            loop = 1;
                            break resolved;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            anim = -1;
            loop = 0;
        }
        // The new state is stored even when no animation is played.
        this.state = newState;
        if (anim != -1) {
            // A loop value of 1 is passed on as 1 and 0 becomes -1. Example: state 5 with kind 1
            // calls playAnim2(125, 1); state 9 with kind 2 calls playAnim2(19, -1).
            playAnim2(anim, loop != 0 ? 1 : -1);
        }
    }
}
