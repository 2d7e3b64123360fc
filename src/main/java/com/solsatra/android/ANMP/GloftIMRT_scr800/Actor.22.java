package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
    public static int bonusTimer;
    static boolean boosted = false;
    static boolean active2 = false;
    static int spawnCount = 0;
    static Actor[] actorLists = new Actor[7];
    static Actor cinematicOwner = null;

    Actor next;
    int type;

    int posX;
    int posY;
    int screenX;
    int screenY;
    private int layer;
    int state;
    int subState;
    private int attackCooldown;
    int id;
    int[] params;
    private int[] bodyXs;
    private int attackStep;
    private int delay;
    int flags;
    boolean isSpawning;
    boolean dead = false;
    boolean removed = false;
    boolean locked = false;

    private int phase = 0;
    private int colorIndex = 0;
    private int activeCount = 0;
    private int childCount2 = 0;
    private int groupId = -1847;
    public Animator animator = null;

    /**
     * Copies params[2] into params[13] and params[8] into params[14], then returns the actor to
     * state 1 with isSpawning cleared.
     */
    final void reset() {
        this.params[13] = this.params[2];
        this.params[14] = this.params[8];
        this.isSpawning = false;
        this.state = 1;
    }

    /**
     * The counters are decremented only when params[43] holds the player's id. type becomes -1 in
     * every case.
     */
    public final void release2() {
        final Actor actor = getById(Game.playerId);
        if (actor != null && this.params[43] == actor.id) {
            final Actor actor2 = actor;
            --actor2.activeCount;
            // The group lookup may find nothing; childCount2 is then left alone.
            final Actor actor3 = findAnyById(this.groupId);
            if (actor3 != null) {
                final Actor actor4 = actor3;
                --actor4.childCount2;
            }
        }
        this.type = -1;
    }

    public final void avoidOthers() {
        Actor next = Actor.actorLists[1];
        boolean a = true;
        boolean a2 = true;
        while (next != null) {
            // && binds tighter than ||, so an actor is skipped if it is a non-bonus type other
            // than 41 or 42, if it is already spawning, or if it is this actor.
            if (!isBonusType(next.type) && next.type != 41 && next.type != 42 || next.isSpawning || next == this) {
                next = next.next;
                continue;
            }
            if (!next.isSpawning && next != this) {
                if (this.type == 45) {
                    // a is cleared when another actor shares the first key and a2 when one shares
                    // the second key. Each type compares its own pair of params slots.
                    if ((next.type == 45 && next.params[43] == this.params[43]) || (next.type == 41 && next.params[0] == this.params[43])) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if ((next.type == 45 && next.params[44] == this.params[44]) || (next.type == 41 && next.params[10] == this.params[44])) {
                        a2 = false;
                    }
                }
                else if (this.type == 47) {
                	if ((next.type == 47 && next.params[0] == this.params[0]) || (next.type == 42 && next.params[0] == this.params[0])) {
                		a = false;
                	}
                	if ((next.type == 47 && next.params[2] == this.params[2]) || (next.type == 42 && next.params[5] == this.params[2])) {
                		a2 = false;
                	}
                }
                else if (this.type == 46) {
                    if (next.type == 46 && next.params[0] == this.params[0]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 46 && next.params[2] == this.params[2]) {
                        a2 = false;
                    }
                }
                else if (this.type == 49) {
                    if (next.type == 49 && next.params[1] == this.params[1]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 49 && next.params[3] == this.params[3]) {
                        a2 = false;
                    }
                }
                else if (this.type == 50) {
                    if (next.type == 50 && next.params[1] == this.params[1]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 50 && next.params[2] == this.params[2]) {
                        a2 = false;
                    }
                }
                else if (this.type == 51) {
                    if (next.type == 51 && next.params[1] == this.params[1]) {
                        new StringBuffer().append("ENemy:").append(next.id);
                        a = false;
                    }
                    if (next.type == 51 && next.params[3] == this.params[3]) {
                        a2 = false;
                    }
                }
            }
            next = next.next;
        }
        if (this.type == 45) {
        	disableBattleZone(a, this.params[43], a2, this.params[44], this.params[48]);
        }
        else if (this.type == 47) {
            disableBattleZone(a, this.params[0], a2, this.params[2], this.params[1]);
        }
        else if (this.type == 46) {
            disableBattleZone(a, this.params[0], a2, this.params[2], this.params[1]);
        }
        // Setting isSpawning makes later scans by other actors skip this one.
        this.isSpawning = true;
    }

    final void moveTowards(final int n, final int n2, final int n3) {
        final int n4 = n - this.posX;
        final int n5 = n2 - this.posY;
        // Step length is frameDelta times speed n3 in 1/1024 units, halved while spawnCount is
        // positive. For example, frameDelta 40 and n3 512 give 40*512>>10 = 20, or 10 when
        // spawnCount > 0.
        final int n6 = ((Game.frameDelta >> ((Actor.spawnCount > 0) ? 1 : 0)) * n3 >> 10);
        // Each axis is clamped to its remaining distance, so the actor lands exactly on the target
        // and never overshoots. The axes are clamped independently, so a diagonal move covers more
        // ground per frame than a straight one.
        this.posX += ((Game.abs(n4) > n6) ? (Game.sign(n4) * n6) : n4);
        this.posY += ((Game.abs(n5) > n6) ? (Game.sign(n5) * n6) : n5);
    }

    public final void updateEntrance() {
        if (!this.dead) {
            // Moves the screen position toward params[0], params[1] using Game.approach.
            this.screenX = Game.approach(this.screenX, this.params[0], 1, 4);
            this.screenY = Game.approach(this.screenY, this.params[1], 1, 4);
            // Animation 1 starts once, on the first frame at the target. The trigger in params[2]
            // fires when that animation ends.
            if (this.screenX == this.params[0] && this.screenY == this.params[1]) {
                if (this.animator.getAnimation() == 0) {
                    this.animator.setAnimation(1, 1);
                }
                if (this.animator.isAnimationDone()) {
                    // Setting dead stops this method and drawEntrance, so the trigger fires only
                    // once.
                    this.dead = true;
                    fireTrigger(null, this.params[2]);
                }
            }
        }
    }

    public final void drawEntrance() {
        if (!this.dead) {
            this.animator.getSprite().setPalette(2);
            // The animator advances before it is positioned and drawn, so the drawn frame is the
            // current one.
            this.animator.update(Game.frameDelta);
            this.animator.setPosition(this.screenX, this.screenY);
            this.animator.draw();
        }
    }

    // Returns the frame id when frame is true, otherwise the icon id; -1 for types without one
    public final int getFrameIndex(final boolean frame) {
        int frameId = 88;
        int iconId;
        switch (this.type) {
            case 45: {
                switch (this.params[45]) {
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
                        iconId = -1;
                        frameId = -1;
                        break;
                }
                break;
            }
            case 49: {
                // Types 49 to 51 keep the default frame id 88.
                iconId = 95;
                break;
            }
            case 50: {
                iconId = 96;
                break;
            }
            case 51: {
                iconId = 97;
                break;
            }
            default: {
                iconId = -1;
                frameId = -1;
                break;
            }
        }
        return frame ? frameId : iconId;
    }

    final void playAnimation(final int animation, final int loops) {
        // The flip is updated before the animation is set, so the new animation starts with the
        // current facing.
        this.updateFlip();
        this.animator.setAnimation(animation, loops);
    }

    final void setState(final int state) {
        this.state = state;
        // Only type 45 reacts here: state 4 selects animation 2. Every other type and state only
        // stores the state.
        if (this.type == 45) {
            switch (state) {
                case 4: {
                    this.setAnimation(2);
                    break;
                }
            }
        }
    }

    final void onEvent(final int n, final int n2) {
        if (this.type == 7) {
            switch (n) {
                case 10: {
                    new StringBuffer().append("trigger #").append(this.id).append(" activated");
                    // 0xFFFFBFFF clears only bit 0x4000 and keeps all other flags.
                    this.flags &= 0xFFFFBFFF;
                    this.updateAttackPlayer();
                    return;
                }
                case 11: {
                    new StringBuffer().append("trigger #").append(this.id).append(" enabled");
                    // Enabling sets bit 0x1000 and clears 0x4000. Disabling clears only 0x1000.
                    this.flags |= 0x1000;
                    this.flags &= 0xFFFFBFFF;
                    return;
                }
                case 12: {
                    new StringBuffer().append("trigger #").append(this.id).append(" disabled");
                    this.flags &= 0xFFFFEFFF;
                    return;
                }
            }
        }
        // For type 7, codes 10 to 12 return early. Any other code, for any type, falls through to
        // this switch.
        switch (n) {
            case 20: {
                this.dead = false;
                break;
            }
            case 21: {
                this.dead = true;
                break;
            }
            case 22: {
                this.removed = true;
                break;
            }
            case 23: {
                this.removed = false;
                break;
            }
            case 24: {
                this.type = -1;
                break;
            }
            case 25: {
                this.layer = n2;
                break;
            }
            case 190: {
                // Values of n2 other than 0 or 1 leave both flags unchanged.
                if (n2 == 0) {
                    this.dead = true;
                    this.removed = true;
                    break;
                }
                if (n2 == 1) {
                    this.dead = false;
                    this.removed = false;
                    break;
                }
                break;
            }
            case 185: {
                this.params[2] = 1;
                break;
            }
            case 199: {
                despawn(this);
                break;
            }
            case 186: {
                // Toggles the shared active2 flag. Turning it on also clears boosted and sets
                // phase 3 and colorIndex 1. Turning it off sets phase 1 and colorIndex 0.
                if (!Actor.active2) {
                    this.phase = 3;
                    this.colorIndex = 1;
                    Actor.boosted = false;
                    Actor.active2 = true;
                    break;
                }
                if (Actor.active2) {
                    this.phase = 1;
                    this.colorIndex = 0;
                    Actor.active2 = false;
                    break;
                }
                break;
            }
            case 181: {
                // cinematicOwner is stored before command 31 is sent and can be null if no actor
                // has id n2.
                Actor.cinematicOwner = findAnyById(n2);
                Game.currentScreen.handleCommand(31);
                break;
            }
        }
    }

    final void spawn(final int n) {
        this.takeHit(n, 0, 0, false);
    }

}
