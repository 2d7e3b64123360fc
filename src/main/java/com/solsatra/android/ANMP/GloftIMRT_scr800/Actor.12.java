package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
    private static int cinematicState;
    private static int cinematicCounter;
    static int chaseDistance;
    private static int tickCounter;
    static Actor firstActor = null;
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    int type;
    boolean frozen;
    int posX;
    int posY;
    int screenX;
    int health;
    int state;
    private int cooldown;
    boolean animating2;
    private Actor attacker;
    Actor nextUnit;
    int[] params;
    private boolean animating3;
    private int attackKind;
    private int targetX;
    private int targetY;
    private boolean blocked;
    private int chargeTicks;
    private int stepCounter = 0;
    private Actor linkedActor = null;
    boolean dead = false;
    private boolean canRetreat = false;

    private void chasePlayer() {
        if (this.posX > Game.player.posX) {
            this.setFacing(2);
        }
        else {
            this.setFacing(3);
        }
        this.setState(32);
    }

    private void think() {
        // params[37] is a countdown that is decremented once per call. Thinking resumes on the
        // same call in which it reaches zero.
        if (this.params[37] > 0 && --this.params[37] > 0) {
            return;
        }
        // vertical offset from the player's row
        int n2 = 0;
        // Positions use 8 fractional bits (see the << 8 below), so 6400 is 25 pixels above or
        // below the player's row. chargeTicks values other than 0 and 2 keep no offset.
        if (this.chargeTicks == 0) {
            n2 = -6400;
        }
        else if (this.chargeTicks == 2) {
            n2 = 6400;
        }
        int n3;
        // n3 is the horizontal move: 3 steps +X, 2 steps -X, -1 stays. 3 is also chosen whenever
        // screenX is past 760.
        if (this.posX + this.params[26] >= Game.player.posX && this.screenX <= 760) {
            if (this.posX - this.params[26] <= Game.player.posX && this.screenX >= 40) {
                n3 = -1;
            }
            else {
                n3 = 2;
            }
        }
        else {
            n3 = 3;
        }
        int n4;
        // n4 is the vertical move: 0 steps -Y, 1 steps +Y, -1 stays. 3840 is a 15-pixel dead band
        // around the target row.
        if (this.posY - (Game.player.posY + n2) < 3840) {
            if (n2 + Game.player.posY - this.posY < 3840) {
                n4 = -1;
            }
            else {
                n4 = 1;
            }
        }
        else {
            n4 = 0;
        }
        if (this.posX < Game.player.posX) {
            this.setFacing(3);
        }
        else {
            this.setFacing(2);
        }
        if (n3 == 3) {
            // Each step is params[29] * frameDelta / 1024. A direction is dropped if the step is
            // blocked or would hit something.
            if (!this.canMoveTo(this.posX + (this.params[29] * Game.frameDelta >> 10), this.posY) || this.canHit(this.posX + (this.params[29] * Game.frameDelta >> 10), this.posY, false)) {
                n3 = -1;
            }
        }
        else if (n3 == 2 && (!this.canMoveTo(this.posX - (this.params[29] * Game.frameDelta >> 10), this.posY) || this.canHit(this.posX - (this.params[29] * Game.frameDelta >> 10), this.posY, false))) {
            n3 = -1;
        }
        if (n4 == 0) {
            if (!this.canMoveTo(this.posX, this.posY - (this.params[29] * Game.frameDelta >> 10)) || this.canHit(this.posX, this.posY - (this.params[29] * Game.frameDelta >> 10), false)) {
                n4 = -1;
            }
        }
        else if (n4 == 1 && (!this.canMoveTo(this.posX, this.posY + (this.params[29] * Game.frameDelta >> 10)) || this.canHit(this.posX, this.posY + (this.params[29] * Game.frameDelta >> 10), false))) {
            n4 = -1;
        }
        // The actor counts as blocked only when neither axis can move.
        if (n3 == -1 && n4 == -1) {
            this.blocked = true;
            this.chooseIdleAction();
        }
        else {
            this.blocked = false;
            // A pending params[47] of 1 or 2 is consumed once, turning into a recovery instead of
            // a move.
            if (this.params[47] == 1 || this.params[47] == 2) {
                this.params[47] = -1;
                this.startRecovery();
                return;
            }
            // On a 1 from randomInt, horizontal is preferred; otherwise vertical is preferred.
            // Either way it falls back to the other axis when the preferred one is -1.
            if (Game.randomInt(0, 2) == 1) {
                if (n3 == -1) {
                    this.setFacing(n4);
                }
                else {
                    this.setFacing(n3);
                }
            }
            else if (n4 != -1) {
                this.setFacing(n4);
            }
            else {
                this.setFacing(n3);
            }
            this.updateFacing();
        }
        if (this.hasTarget() && this.blocked && !Game.player.isSpecialState()) {
            // only one actor of type 45 may be in state 26 at a time
            Actor nextUnit = Actor.firstActor;
            while (nextUnit != null) {
                if (nextUnit.type == 45 && nextUnit != this && !nextUnit.dead) {
                    if (nextUnit.state == 26) {
                        this.chooseIdleAction();
                        // Backs off for params[25] calls before trying for state 26 again.
                        this.params[37] = this.params[25];
                        return;
                    }
                }
                nextUnit = nextUnit.nextUnit;
            }
            if (!Game.player.isSpecialState()) {
                this.setState(26);
            }
            else {
                this.setState(0);
            }
            if (!this.frozen && !Actor.criticalEnabled && !Actor.paused2) {
                this.animating3 = true;
                // params[47] picks the attack animation. Values outside 0 to 3 leave the animation
                // unchanged.
                switch (this.params[47]) {
                    case 0: {
                        this.setAnimation(5);
                        break;
                    }
                    case 1: {
                        this.setAnimation(6);
                        break;
                    }
                    case 2:
                    case 3: {
                        this.setAnimation(7);
                        break;
                    }
                }
            }
        }
    }

    private static boolean isPlayerBusy() {
        boolean b = false;
        switch (Game.player.state) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 37:
            case 38:
            case 39:
            case 40:
            case 47: {
                b = true;
                break;
            }
        }
        return b;
    }

    private void tryAttack() {
        if (Actor.criticalEnabled || Actor.paused2) {
            return;
        }
        if (this.params[45] != 21 && this.params[45] != 23) {
            return;
        }
        if (this.state != 0 && this.state != 1 && this.state != 4 && this.state != 17 && this.state != 11) {
            return;
        }
        if (this.state == 12) {
            return;
        }
        if (!isPlayerBusy()) {
            return;
        }
        // For player states 37 to 40, actors within 38400 (150 pixels) on either side react.
        // Otherwise only actors on the side the player faces react: +X for facing 1, -X for facing
        // 0. Other facing values skip the range test.
        if (Game.player.state == 37 || Game.player.state == 39 || Game.player.state == 40) {
            if (this.posX > Game.player.posX + 38400 || this.posX < Game.player.posX - 38400) {
                return;
            }
        }
        else if (Game.player.state == 38) {
            if (this.posX > Game.player.posX + 38400 || this.posX < Game.player.posX - 38400) {
                return;
            }
        }
        else if (Game.player.facing == 1) {
            if (this.posX < Game.player.posX || this.posX > Game.player.posX + 38400) {
                return;
            }
        }
        else if (Game.player.facing == 0 && (this.posX > Game.player.posX || this.posX < Game.player.posX - 38400)) {
            return;
        }
        this.prepareAction();
        final int u = Game.randomInt(0, 100);
        // u is drawn once. For kind 23, below 30 gives state 12 and 30 to 59 gives a reposition.
        // For kind 21, below 60 gives state 12. Anything else does nothing after prepareAction.
        if (this.params[45] == 23) {
            if (u < 30) {
                this.clearTarget();
                this.setState(12);
            }
            else if (u < 60) {
                final int u2 = Game.randomInt(0, 150);
                this.canRetreat = false;
                // The loop is only a breakable block. It always ends on its first pass.
                while (true) {
                    if (u2 < 50) {
                        // try up to 10 random on-screen spots on the player's row
                        final int n = 10;
                        for (int i = 0; i < n; ++i) {
                            // A random on-screen X, 34 to 766 pixels from the camera, converted to
                            // fixed point.
                            this.targetX = (Animator.getCameraX(1) + Game.randomInt(34, 766) << 8);
                            this.targetY = Game.player.posY;
                            if (this.canMoveTo(this.targetX, this.targetY)) {
                                this.attackKind = 2;
                                this.canRetreat = true;
                                this.setState(15);
                                break;
                            }
                        }
                    }
                    // If no random spot was free, this falls back to a point 112 pixels (28672) to
                    // one side of the player, then the other side. If both are blocked, the state
                    // is left unchanged.
                    if (u2 < 50 && this.canRetreat) {
                        break;
                    }
                    this.targetY = Game.player.posY;
                    int n2;
                    if (u2 < 100) {
                        n2 = 1;
                    }
                    else {
                        n2 = -1;
                    }
                    this.targetX = Game.player.posX + n2 * 28672;
                    if (this.canMoveTo(this.targetX, this.targetY)) {
                        this.attackKind = 2;
                        this.setState(15);
                        break;
                    }
                    this.targetX = Game.player.posX - n2 * 28672;
                    if (this.canMoveTo(this.targetX, this.targetY)) {
                        this.attackKind = 2;
                        this.setState(15);
                        break;
                    }
                    break;
                }
            }
        }
        else if (u < 60) {
            this.clearTarget();
            this.setState(12);
        }
    }
}
