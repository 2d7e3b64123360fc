package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
    private static final int TYPE_PROJECTILE = -7;
    private static final int TYPE_DRAGON = 45;

    // ===== Fields =====
    static int bossTotal;
    public static int moveChoice;
    private static int shakeTimer;
    private static int[] scratchBuf;
    static int bossCount;
    private static int cooldownTicks;
    static Actor bossInstance;
    static Actor leaderActor;
    private static int frameCounter;
    private static Animator bannerSprite;
    private static boolean canMoveFlag = false;
    static Image[] effects = null;
    static int chaseDistance = 1;
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;
    public static boolean difficulty = false;
    private static Actor currentEvent = null;
    public static boolean criticalEnabled = false;
    static int fallSpeed;
    static Actor arena;
    private static int activeIndex;
    int id;
    int type;
    boolean frozen;
    int posX;
    int posY;
    private int layer;
    int screenY;
    int health;
    int maxHealth;
    int state;
    Actor next;
    private Actor parent;
    Actor nextUnit;
    int flags;
    boolean isGrounded;
    int[] params;
    int[] bounds;
    private int[] bodyXs;
    private int[] bodyYs;
    private boolean hasCameraLock;
    private int dashCooldown;
    private int velX;
    private int velY;
    private int accelX;
    private int targetX;
    private int targetY;
    private int alertNearby;
    int animTick;
    int facing = 1;
    private int timer = -1;
    private Actor pendingActor = null;
    boolean dead = false;
    boolean removed = false;
    Actor owner = null;
    private int cooldown = -1;
    private Actor chainActor = null;
    private Actor mount = null;
    private int baseFrame = 0;
    private int baseSpeed = 0;
    public Animator animator = null;
    private Animator animationAux = null;

    // ===== Init =====
    static Actor[] createPool() {
        // Ten fixed slots; spawnEnemy scans exactly these ten, so the sizes must match.
        Actor[] pool = new Actor[10];
        for (int i = 0; i < 10; i++) {
            pool[i] = createFromParams(new int[]{-9, -12, 0, 0, 0});
            pool[i].initDefaults();
        }
        // -1 keeps refreshBanner from drawing until an index is chosen.
        activeIndex = -1;
        bannerSprite = new Animator(Game.images[13], 0, 0);
        return pool;
    }

    static void initPool() {
        // The first call allocates the pool; later calls reinsert the same ten actors into list 1
        // instead of allocating again.
        if (Game.actorLists == null) {
            Game.actorLists = Actor.createPool();
        } else {
            for (int i = 0; i < 10; i++) {
                insertIntoList(Game.actorLists[i], 1);
            }
        }
    }

    static void refreshBanner() {
        if (activeIndex >= 0) {
            bannerSprite.draw();
        }
    }

    // ===== Internal Logic =====
    private void chooseAnimation() {
        // Type 45 chooses by params[2]; values outside 0–7 leave the animation unchanged.
        if (this.type == 45) {
            switch (this.params[2]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // The checks run in priority order: frozen, then critical, then difficulty,
                    // then the default. Reordering changes which one wins when several are set.
                    if (this.frozen) {
                        this.setAnimation(47);
                        break;
                    }
                    if (criticalEnabled) {
                        this.setAnimation(84);
                        break;
                    }
                    if (difficulty) {
                        this.setAnimation(99);
                        break;
                    }
                    this.setAnimation(1);
                    break;
            }
        } else if (criticalEnabled) {
            this.setAnimation(84);
            // In critical mode, params[45] == 21 also sets alertNearby to 1500.
            if (this.params[45] == 21) {
                this.alertNearby = 1500;
            }
        } else if (difficulty) {
            this.setAnimation(99);
        } else {
            this.setAnimation(1);
        }
    }

    private static void releaseMounts() {
        Actor walker = player;
        while (walker != null) {
            // Only dragons whose mount's params[4] is not 8 are moved to state 48.
            if (walker.type == TYPE_DRAGON && walker.mount != null && walker.mount.params[4] != 8) {
                walker.setState(48);
            }
            walker = walker.nextUnit;
        }
    }

    // params[42] selects the distance band in which the player counts as in range
    private boolean isInRange() {
        if (!this.isEngaged()) {
            return false;
        }
        // Frozen, critical or difficulty mode forces band 0 by overwriting params[42], so the old
        // band is lost after these modes end.
        if (this.frozen) {
            this.params[42] = 0;
        }
        if (criticalEnabled) {
            this.params[42] = 0;
        }
        if (difficulty) {
            this.params[42] = 0;
        }
        switch (this.params[42]) {
            case 0:
                // Positions carry 8 fractional bits, so 38400 is 150 units, 96000 is 375 and
                // 128000 is 500. The bands are open at both ends: a gap of exactly 38400 or 96000,
                // or an equal x, is in no band.
                return Game.absValue(this.posX - Game.player.posX) < 38400 && Game.absValue(this.posX - Game.player.posX) > 0;
            case 1:
                return Game.absValue(this.posX - Game.player.posX) < 96000 && Game.absValue(this.posX - Game.player.posX) > 38400;
            case 2:
                return Game.absValue(this.posX - Game.player.posX) < 128000 && Game.absValue(this.posX - Game.player.posX) > 96000;
        }
        // Any params[42] outside 0–2 never counts as in range.
        return false;
    }

    private void chooseMoveDirection() {
        if (this.frozen) {
            this.params[42] = 0;
        }
        if (criticalEnabled) {
            this.params[42] = 0;
        }
        if (difficulty) {
            this.params[42] = 0;
        }
        int moveDir;
        int faceDir;
        switch (this.params[42]) {
            case 0:
                // Band 0 closes in until within 5120 (20 units) of the player; inside that zone it
                // moves by the current facing value.
                if (this.posX < Game.player.posX - 5120) {
                    moveDir = 3;
                } else if (this.posX > Game.player.posX + 5120) {
                    moveDir = 2;
                } else {
                    moveDir = this.facing;
                }
                faceDir = moveDir;
                break;
            case 1:
                if (this.posX > Game.player.posX) {
                    faceDir = 2;
                } else {
                    faceDir = 3;
                }
                // Band 1 faces the player but holds a gap of about 90880–101120 (355–395 units).
                // It moves right when too close on the right, too far on the left, or left of the
                // hero.
                if (this.posX > Game.player.posX && this.posX - Game.player.posX < 90880
                        || this.posX <= Game.player.posX && Game.player.posX - this.posX > 101120
                        || this.posX < Game.hero.posX) {
                    moveDir = 3;
                    break;
                }
                moveDir = 2;
                break;
            case 2:
                if (this.posX < Game.player.posX) {
                    if (Game.player.posX - 96000 + Game.hero.posX >= 0 && Game.player.posX - this.posX <= 128000) {
                        moveDir = 2;
                        faceDir = 3;
                        break;
                    }
                    moveDir = 3;
                    faceDir = 3;
                    break;
                }
                if (this.params[45] == 18) {
                    if (Game.player.posX - 96000 + Game.hero.posX >= 0 && this.posX - Game.player.posX <= 128000) {
                        moveDir = 3;
                        faceDir = 2;
                        break;
                    }
                    moveDir = 2;
                    faceDir = 2;
                    break;
                }
                if (Game.player.posX + 96000 + Game.hero.posX <= 204800 && this.posX - Game.player.posX <= 128000) {
                    moveDir = 3;
                    faceDir = 2;
                    break;
                }
                moveDir = 2;
                faceDir = 2;
                break;
            // An unknown band gives faceDir 0 and moveDir 0, so velX still ends up positive.
            default:
                moveDir = 0;
                faceDir = 0;
                break;
        }
        this.setFacing(faceDir);
        this.setAction(2, -1);
        // Only moveDir 2 gives a negative velX; every other value, including the default 0, moves
        // toward larger x.
        if (moveDir == 2) {
            this.velX = -this.params[29];
        } else {
            this.velX = this.params[29];
        }
        // Vertical dead zone of 3840 (15 units); outside it the actor closes in at the same speed
        // as on x.
        if (this.posY - Game.player.posY >= 3840) {
            this.velY = -this.params[29];
        } else if (Game.player.posY - this.posY >= 3840) {
            this.velY = this.params[29];
        } else {
            this.velY = 0;
        }
    }

    private void sendAlert() {
        // params[2] == 5 suppresses the alert.
        if (this.params[2] != 5) {
            Game.postEvent(1, 35, false);
        }
    }

    private boolean isPlayerAnim() {
        return this.animator.getAnimId() == 1 || this.animator.getAnimId() == 47 || this.animator.getAnimId() == 48 || this.animator.getAnimId() == 38;
    }

    private void faceTowardPlayer() {
        // This uses 1 and 0 for facing, while chooseMoveDirection passes 2 and 3.
        this.facing = this.posX < Game.player.posX ? 1 : 0;
    }

    private void pickSpawnPosition() {
        boolean found = false;
        int attempts = 0;
        // At most three random samples. On the fourth pass it gives up, sets alertNearby to 500,
        // and targets the player if off-screen or its own spot if on-screen.
        while (!found) {
            attempts++;
            if (attempts > 3) {
                this.alertNearby = 500;
                if (!this.isOnScreen()) {
                    this.targetX = Game.player.posX;
                    this.targetY = Game.player.posY;
                    break;
                }
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }
            Actor reference = Actor.getById(Game.enemyKind);
            int dx = 0;
            int dy = 0;
            if (reference != null) {
                dx = Game.randomInRange(reference.bounds[0], reference.bounds[2]);
                // The y offset is randomInRange(80, 100) minus 80, shifted into fixed point; a
                // draw of 95 adds 15 << 8 = 3840.
                dy = Game.player.posY + (Game.randomInRange(80, 100) - 80 << 8);
            } else {
                dx = Game.player.posX + (Game.randomInRange(600, 640) - 600 << 8);
                dy = Game.player.posY + (Game.randomInRange(80, 100) - 80 << 8);
            }
            // Off-screen samples always use the player's exact y.
            if (!this.isOnScreen()) {
                dy = Game.player.posY;
            }
            found = this.canMoveTo(dx, dy);
            if (!found) continue;
            this.targetX = dx;
            this.targetY = dy;
        }
    }

    private void resetMotion() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.dashCooldown = 0;
    }

    // 2D cross product of two vectors
    private static int crossProduct(int[] first, int[] second) {
        // A positive result means second turns counter-clockwise from first in y-up axes; for
        // example (1,0) and (0,1) give 1.
        return first[0] * second[1] - second[0] * first[1];
    }

    private static void spawnEnemy(int x, int y, int type, int direction) {
        int slot = -1;
        // The first slot with params[0] == 0 is free; if all ten are taken, the spawn is dropped.
        for (int i = 0; i < 10; i++) {
            if (Game.actorLists[i].params[0] != 0) continue;
            slot = i;
            break;
        }
        if (slot >= 0) {
            Game.actorLists[slot].params[3] = Game.checkSpawn(x, y, 1, Game.actorLists[slot]);
            // A negative checkSpawn result leaves params[0] at 0, so the slot stays free.
            if (Game.actorLists[slot].params[3] >= 0) {
                Game.actorLists[slot].params[0] = 1;
                Game.actorLists[slot].params[1] = 5;
                Game.actorLists[slot].params[2] = 5;
                Game.actorLists[slot].params[4] = type;
                Game.actorLists[slot].params[5] = 0;
                // The unsigned shift clears the sign bit so the modulo is never negative. The
                // angle keeps 8 fractional bits: 90 degrees becomes 23040.
                int angle = Game.nextRandom() >>> 1;
                Game.actorLists[slot].params[7] = angle % 360 << 8;
                Game.actorLists[slot].params[6] = 64000;
                Game.actorLists[slot].params[8] = slot;
                Game.actorLists[slot].params[9] = direction;
                Game.actorLists[slot].posX = x;
                Game.actorLists[slot].posY = y;
            }
        }
    }

    private static void setBoss(Actor boss) {
        // Only a boss with health left is registered, as both boss and leader, with a 5000
        // cooldown.
        if (boss.health > 0) {
            bossInstance = boss;
            leaderActor = bossInstance;
            cooldownTicks = 5000;
        }
    }

    // ===== Internal Logic =====
    private static boolean isPositiveBox(int[] box) {
        // The box is read as [left, top, right, bottom]; zero width or height counts as empty.
        if (box[2] - box[0] <= 0) {
            return false;
        }
        return box[3] - box[1] > 0;
    }

    private void tryAttackPlayer() {
        int[] hitBox = this.getNearTiles();
        if (!Actor.isPositiveBox(hitBox)) {
            return;
        }
        // Kind 2 hits on box overlap alone, with no vertical-gap test.
        if (this.params[0] == 2) {
            int[] playerBox;
            if (Actor.rectsOverlap(playerBox = Game.player.getNearTiles(), hitBox)) {
                this.spawn(this.health);
                this.setSeekAction(5);
                if (this.pendingActor != null && this.pendingActor.type == TYPE_PROJECTILE) {
                    this.pendingActor.setMoveAction(3);
                }
            }
        } else if (this.pendingActor != null && this.pendingActor.type == TYPE_PROJECTILE && Game.absValue(this.pendingActor.posY + 8 - Game.player.posY) < 5120 && Actor.rectsOverlap(Game.player.getNearTiles(), hitBox) || this.pendingActor == null && Game.absValue(this.params[2] - Game.player.posY) < 5120 && Actor.rectsOverlap(Game.player.getNearTiles(), hitBox)) {
            // Player states 68 and 69 are pushed to 70, state 70 ignores the hit, and any other
            // state takes damage.
            switch (Game.player.state) {
                case 68:
                case 69:
                    Game.player.setState4(70);
                    break;
                case 70:
                    break;
                default:
                    this.spawn(this.health);
                    if (Game.gameOver) {
                        Game.handleAction(0, false);
                    }
            }
            // After contact, kind 0 switches to seek action 4 and kind 1 to 5; other kinds keep
            // their action.
            switch (this.params[0]) {
                case 0:
                    this.setSeekAction(4);
                    if (this.pendingActor != null && this.pendingActor.type == TYPE_PROJECTILE) {
                        this.pendingActor.setMoveAction(3);
                    }
                    break;
                case 1:
                    this.setSeekAction(5);
                    if (this.pendingActor != null && this.pendingActor.type == TYPE_PROJECTILE) {
                        this.pendingActor.setMoveAction(3);
                    }
                    break;
            }
        }
    }

    private void alertEnemies() {
        int[] myBox = this.getNearTiles();
        // This walks list 1 through next, not nextUnit as the player-based loops do.
        Actor u = Actor.actorLists[1];
        while (u != null) {
            if (u != null && u.type == TYPE_DRAGON && !u.dead && !u.removed && u.health > 0) {
                if (this.pendingActor != null && this.pendingActor.type == TYPE_PROJECTILE) {
                    if (Game.absValue(this.pendingActor.posY + 8 - u.posY) < 5120 && Actor.rectsOverlap(u.getNearTiles(), myBox)) {
                        u.takeHit(this.health, 10, 2);
                    }
                } else if (Game.absValue(this.params[2] - u.posY) < 5120 && Actor.rectsOverlap(u.getNearTiles(), myBox)) {
                    u.takeHit(this.health, 10, 2);
                }
            }
            u = u.next;
        }
    }

    private void updateAiPhase() {
        boolean finished = this.animator.isFinished();
        switch (this.state) {
            case 1: {
                if (this.pendingActor != null && this.pendingActor.type == 21) {
                    this.pendingActor = null;
                    canMoveFlag = false;
                }
                if (!finished) break;
                this.setTargetAction(0);
                break;
            }
            case 2: {
                // params[15] holds the id of a linked actor. It is released once the animation
                // passes a frame that depends on the animation id, then set to -1 so it happens
                // only once.
                if (this.params[15] >= 0) {
                    int releaseFrame;
                    switch (this.animator.getAnimId()) {
                        case 3: 
                        case 4: {
                            releaseFrame = 5;
                            break;
                        }
                        case 22: {
                            releaseFrame = 3;
                            break;
                        }
                        case 19: {
                            releaseFrame = 1;
                            break;
                        }
                        default: {
                            releaseFrame = 0;
                        }
                    }
                    if (this.animator.getFrame() > releaseFrame) {
                        Actor linked_obj;
                        // Only a linked actor of type 29 is revived and moved to this actor's
                        // position.
                        if (this.params[15] >= 0 && (linked_obj = Actor.findAnyById(this.params[15])) != null && linked_obj.type == 29) {
                            linked_obj.removed = false;
                            linked_obj.dead = false;
                            linked_obj.posX = this.posX;
                            linked_obj.posY = this.posY;
                            linked_obj.setState2(1);
                        }
                        this.params[15] = -1;
                    }
                }
                if (!finished) break;
                // Both -1 and 65535 mean no event.
                if (this.params[4] != -1 && this.params[4] != 65535) {
                    Game.sendEvent(100, this.params[5], this.params[4], -1, -1);
                }
                this.setTargetAction(3);
                // With params[12] == 1, a countdown of 1000 starts, reduced by frameDelta each
                // frame in state 3, after which type becomes -1.
                if (this.params[12] != 1) break;
                this.animTick = 1000;
                break;
            }
            case 3: {
                if (this.params[12] != 1) break;
                if (this.animTick > 0) {
                    this.animTick -= Game.frameDelta;
                    break;
                }
                this.type = -1;
                break;
            }
            default: {
                return;
            }
        }
    }

    private void updateMovementState() {
        boolean finished = this.animator.isFinished();
        switch (this.state) {
            case 2: {
                if (this.alertNearby <= 0) {
                    this.applyAnimation(0);
                    break;
                }
                this.alertNearby -= Game.frameDelta;
                int oldX = this.posX;
                // params[13] is added to the speed in params[12], then the speed moves posX, each
                // scaled by frameDelta/1024. For example, speed 2048 with delta 512 moves 1024.
                this.params[12] += this.params[13] * Game.frameDelta >> 10;
                this.posX += this.params[12] * Game.frameDelta >> 10;
                int[] me = this.getFarTiles();
                Actor u = Actor.player;
                while (u != null) {
                    if (u != null && u.type == TYPE_DRAGON && !u.dead && !u.removed && u.health > 0) {
                        // Every live dragon within 12800 vertically whose box overlaps is hit on
                        // each frame of contact, not once.
                        if (Game.absValue(u.posY - this.posY) <= 12800 && Actor.rectsOverlap(u.getNearTiles(), me)) {
                            u.takeHit(this.params[2], u.chooseAnimation2(), 0);
                        }
                    }
                    u = u.nextUnit;
                }
                // The probe is 25600 (100 units) ahead; if it is blocked, x is restored and the
                // dash ends.
                if (this.canMoveTo(this.posX + 25600, this.posY)) break;
                this.posX = oldX;
                this.alertNearby = 0;
                this.applyAnimation(0);
                break;
            }
            case 1: {
                int oldX = this.posX;
                this.posX = Game.player.posX + this.params[11];
                this.hasCameraLock = false;
                boolean onGround = false;
                int[] me = this.getFarTiles();
                Actor u = Actor.player;
                while (u != null) {
                    if (u != null && u.type == TYPE_DRAGON && !u.dead && !u.removed && u.health > 0) {
                        if (Game.absValue(u.posY - this.posY) <= 12800 && Actor.rectsOverlap(u.getNearTiles(), me)) {
                            onGround = true;
                            break;
                        }
                    }
                    u = u.nextUnit;
                }
                // On contact, x is restored and the player is moved back so the params[11] offset
                // between them holds.
                if (onGround) {
                    this.posX = oldX;
                    this.animator.play(this.params[0], -1);
                    Game.player.posX = this.posX - this.params[11];
                    break;
                }
                break;
            }
            case 3: {
                // In state 3, only the arena actor keeps following the player.
                if (Actor.arena == this) {
                    this.posX = Game.player.posX + this.params[11];
                }
                if (!finished) break;
                if (Game.player.state == 53) {
                    this.applyAnimation(1);
                    break;
                }
                this.applyAnimation(0);
                break;
            }
            case 4: {
                if (!finished) break;
                if (this.params[3] != -1 && this.params[3] != 65535) {
                    Game.sendEvent(100, this.params[4], this.params[3], -1, -1);
                }
                this.applyAnimation(5);
                if (this.params[10] != 1) break;
                this.animTick = 1000;
                break;
            }
            case 5: {
                if (this.params[10] != 1) break;
                if (this.animTick > 0) {
                    this.animTick -= Game.frameDelta;
                    break;
                }
                this.type = -1;
            }
        }
    }

    private void updateFall() {
        if (Actor.difficulty) {
            // fallSpeed is scaled per frame by frameDelta/1024 and counts down both baseFrame and
            // baseSpeed.
            int fallDis = Actor.fallSpeed * Game.frameDelta >> 10;
            new StringBuffer().append("fallDis:").append(fallDis + 128 >> 8);
            this.baseFrame -= fallDis;
            this.baseSpeed -= fallDis;
            if (Game.hero.posY + (Game.viewTop << 8) >= this.bounds[3]) {
                Game.scrollBy(this.bounds[3] - this.bounds[1]);
            }
            // Only the current event ends here, and only while the player is alive and params[3]
            // is non-negative.
            if (this.baseFrame < 0 && this.params[3] >= 0 && Game.player.health > 0 && this == Actor.currentEvent) {
                currentEvent = null;
                this.type = -1;
            } else if (this.baseSpeed < 0 && (this.baseFrame < this.params[2] || this.params[2] < 0)) {
                this.baseSpeed = this.params[1];
                if (this.chainActor != null) {
                    Actor a = this.chainActor;
                    int ny = Animator.getFrameHeight(1) + Game.viewTop + (Actor.fallSpeed * Game.frameDelta + 128 >> 8 >> 10) << 8;
                    // An odd roll places the chained actor at currentEvent's left bound with flags
                    // 0, an even one at the right bound with flags 1. This reads currentEvent, so
                    // it must be set whenever chainActor is.
                    int side = Game.randomInRange(0, 2);
                    a.posY = ny;
                    a.flags = side % 2 == 1 ? 0 : 1;
                    a.posX = side % 2 == 1 ? Actor.currentEvent.bounds[0] : Actor.currentEvent.bounds[2];
                    a.dead = false;
                    a.layer = -1;
                    if (Game.stage == 5) {
                        a.animator.play(0, -1);
                    } else if (Game.stage == 7) {
                        a.animator.play(0, -1);
                    }
                    a.animator.mirror = a.flags;
                }
            }
        }
    }

    private void updateStateAnim() {
        if (Game.stage == 5) {
            this.animator.play(1, 1);
        } else if (Game.stage == 7) {
            this.animator.play(1, 1);
        }
    }

    private void processTrigger() {
        // Bit 0x4000 makes the trigger run once: it is set before any work, so a repeat call
        // returns here until some branch clears it again.
        if ((this.flags & 0x4000) != 0) {
            return;
        }
        this.flags |= 0x4000;
        if ((this.flags & 0x2000) != 0) {
            // The mask 0xFFFFEFFF clears only bit 0x1000, and only when bit 0x2000 is set.
            this.flags &= 0xFFFFEFFF;
        }
        switch (this.params[0]) {
            case 2: 
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                if (this.params[9] == 0) break;
                Game.runTrigger(this.params[9], 20, -1, -1);
                break;
            }
        }
        switch (this.params[0]) {
            case 0: {
                // Type 0 clears 0x4000 right away, so this trigger is processed again on every
                // call.
                this.flags &= 0xFFFFBFFF;
                break;
            }
            case 1: 
            case 2: 
            case 5: 
            case 6: 
            case 7: 
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                // On the first call the banner starts animation 28; later calls advance it and
                // only then set canMoveFlag.
                if (this.params[0] == 2 && Game.cooldown == -1) {
                    if (Game.bannerSprite.getAnimId() != 28) {
                        Game.bannerSprite.play(28, -1);
                    } else {
                        Game.bannerSprite.update(Game.frameDelta);
                        canMoveFlag = true;
                    }
                    Game.bannerSprite.setPosition(697, 419);
                }
                if (this.params[0] != 2) {
                    canMoveFlag = false;
                }
                boolean goodTrigger;
                // Types 1, 5, 6 and 7, and type 18 while an arena is set, fire at once. Types 2
                // and 19–22, and type 18 without an arena, clear 0x4000 so they are retried, set
                // 0x1000, and fire only if the check below passes.
                if (this.params[0] != 2 && this.params[0] != 2 && this.params[0] != 19 && this.params[0] != 20 && this.params[0] != 21 && this.params[0] != 22
                        && (this.params[0] != 18 || Actor.arena != null)) {
                    goodTrigger = true;
                } else {
                    this.flags &= 0xFFFFBFFF;
                    this.flags |= 0x1000;
                    goodTrigger = false;
                }
                int phase = Game.getPhase();
                // A waiting trigger fires only while the player is not removed and not in states
                // 27–29, and jumpFlag, cameraY or the current phase matches its type. Firing
                // resets jumpFlag and sets 0x4000 again so it does not fire twice.
                if (!Game.player.removed && Game.player.state != 27 && Game.player.state != 28 && Game.player.state != 29 && (this.params[0] == 2 && Game.jumpFlag == 11 || this.params[0] == 19 && Game.cameraY == 1 || this.params[0] == 20 && Game.cameraY == 3 || this.params[0] == 21 && Game.cameraY == 5 || this.params[0] == 22 && Game.cameraY == 7 || this.params[0] == 2 && (phase == 5 || phase == 11) || this.params[0] == 19 && (phase == 1 || phase == 8) || this.params[0] == 20 && (phase == 3 || phase == 10) || this.params[0] == 21 && (phase == 4 || phase == 12) || this.params[0] == 22 && (phase == 2 || phase == 14))) {
                    Game.jumpFlag = 0;
                    if (this.params[9] != 0) {
                        Game.runTrigger(this.params[9], 21, -1, -1);
                    }
                    this.flags |= 0x4000;
                    goodTrigger = true;
                }
                if (goodTrigger) {
                    // A positive params[5] runs that trigger id with params[6..8]; otherwise
                    // params[6..9] are posted directly as an event.
                    if (this.params[5] > 0) {
                        new StringBuffer().append("Execute Action Trigger Event for ID = ").append(this.params[5]);
                        Game.runTrigger(this.params[5], this.params[6], this.params[7], this.params[8]);
                    } else {
                        new StringBuffer().append("Execute Action Trigger Event ").append(this.id);
                        Game.sendEvent(this.params[6], this.params[7], this.params[8], this.params[9], -1);
                    }
                }
                break;
            }
            case 9: {
                new StringBuffer().append("DAMAGE TRIGGER! (").append(this.params[7]).append(")");
                Game.player.spawn(this.params[7]);
                break;
            }
        }
    }

}
