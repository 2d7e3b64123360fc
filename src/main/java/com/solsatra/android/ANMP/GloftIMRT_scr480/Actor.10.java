/*
 * Runs one frame for a key-driven Actor. Many fields are static, so they are shared by all Actor
 * instances. tick first updates shared timers, a nearby-target search, a battle-zone countdown and
 * the energy meter. It then moves the actor by its step values and undoes moves that land in a
 * blocked spot, and clamps it to zone and level bounds. Next it runs a large state machine on
 * `state`, where most cases wait for animDone and then call setState. After that it advances a
 * scripted sequence, decides canPause, and ends with screen position, facing, collision and
 * postUpdate.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable
{
    /**
     * Drained each frame while bonusReady is set and refilled otherwise, clamped to the range 0 to
     * enemyCount.
     */
    static int energy;
    /**
     * Ceiling that the energy refill in tick clamps energy to.
     */
    static int enemyCount;
    /**
     * Step of the scripted sequence run at the end of tick; -1 means no sequence is active.
     */
    private static int heroSeqA;
    /**
     * Tick counter within a sequence step; each step that counts resets it to -1 before the next
     * step starts.
     */
    private static int heroSeqB;
    /**
     * Set to 10000 whenever bonusReady is switched off by landing, finishing state 5 or running
     * out of energy.
     */
    static int cooldown;
    private static int scoreBonus;
    private static boolean damageDealt;
    static int comboCount;
    static int idleTimer;
    /**
     * Milliseconds spent in sprite animation 3; it resets as soon as another animation plays.
     */
    private static int hitCombo;
    /**
     * Milliseconds counted toward closing the current battle zone once it has no enemies left.
     */
    static int activeZone;
    private static int dirIndex;
    private static int comboStepA;
    private static int comboStepB;
    private static int flashTimer;
    /**
     * Counts down by frameTime; once it is zero or below, activeHead is cleared every frame.
     */
    private static int jumpVelocity;
    static Actor activeHead;
    private static Actor focusTarget;
    static Actor lastTargetSprite;
    /**
     * Collision type and number read after placement checks; tick compares them before and after a
     * move to tell whether a blocked move ends in the same area.
     */
    private static int collType;
    private static int collNum;
    private static boolean attackQueued;
    static boolean musicOn;
    private static int hitDelay;
    private static boolean isFalling;
    private static boolean fallingAir;
    /**
     * fallSpeed grows every falling frame and fallAccum sums it, so the fall in state 2 speeds up
     * linearly.
     */
    private static int fallAccum;
    private static int fallSpeed;
    private static Actor bossRef;
    private static boolean alarmed;
    /**
     * While true, energy drains instead of refilling; landing or draining to zero turns it off.
     */
    static boolean bonusReady = false;
    static boolean aggressive = false;
    static SpriteData[] collisionModels = null;
    private static Actor cachedNode = null;
    /**
     * Heads of seven singly linked actor lists chained through nextActor; tick scans list 1.
     */
    static Actor[] actorLists = new Actor[7];
    private static int idleAttackTimer = 0;
    static Actor assistant = null;
    private static Actor cinematicEnemy = null;
    static boolean bgmPlaying = false;
    /**
     * Hold time the key set 16416 needs in state 0 or 42 before a charge starts.
     */
    private static int frameDelay = GameConfig.idleChargeDelay;
    private static boolean eventFired = false;
    public static boolean blocked = false;
    public static boolean armored = false;
    private static boolean hasTarget = false;
    private static boolean actionDone = false;
    private static int hudAlpha = 0;
    private static boolean landHit = false;
    private static int cursor;
    private static int attackType2;
    /**
     * Vertical distance limit for the nearby-target search is this value minus 6528.
     */
    private static int maxDropDist;
    private static int cueFrame3;
    private static int cueFrame4;
    private static int cueFrame5;
    private static int cueFrame6;
    private static int cueFrame7;
    private static int cueFrame8;
    static Actor grabbedTarget;
    private static Actor summonedActor;
    boolean animChanged;
    Actor nextActor;
    int uniqueId;
    private int animFrame;
    int health;
    int state;
    private int blinkCounter;
    int actorType;
    boolean onGround;
    /**
     * Fixed-point position with 8 fractional bits; adding 128 before shifting right by 8 rounds to
     * the nearest whole unit, so 1000 becomes (1128 >> 8) = 4.
     */
    int posX;
    int posY;
    private int sortOrder;
    int[] params;
    private int mode;
    /**
     * Horizontal drift rate added as (comboTimer << 8) * frameTime >> 10 per frame.
     */
    private int comboTimer;
    private int destX;
    private int destY;
    private int velX;
    private int velY;
    private int driftSpeed;
    private int cooldown4;
    /**
     * Timer set when entering states 7 and 72; it only counts down while it is zero or more, so it
     * stops just below zero.
     */
    private int cooldown5;
    int animFrame3;
    int x;
    /**
     * Either 0 or 1; state 21 flips it with (facing + 1) % 2.
     */
    int facing = 1;
    private int effectId = -1;
    private Actor carried = null;
    boolean dead = false;
    boolean finished = false;
    private boolean hasHighlight = false;
    int heightOffset = 0;
    int sideOffset = 0;
    Actor owner = null;
    int spriteIndex = -1;
    /**
     * When this actor is the battle zone, a count above zero keeps the zone from closing.
     */
    private int enemyCount2 = 0;
    public Sprite sprite = null;
    private Sprite carried2 = null;

    /**
     * Per-frame update. Shared timers run before the dead/finished check, so they still advance
     * for a dead actor.
     */
    private void tick() {
        // Paired with endProfile(10) at the end of the method.
        GameEngine.beginProfile(10);
        // Finds the first actor in list 1 with actorType 46, state 0 or 1, no more than 6144 (24
        // units) away horizontally and within maxDropDist - 6528 vertically, and stores it in
        // cachedNode; it stores null if none matches.
        if (GameEngine.trackNearbyTarget) {
            Actor d = Actor.actorLists[1];
            while (d != null && (d.actorType != 46 || d.state != 0 && d.state != 1 || GameEngine.abs(d.posX - posX) > 6144 || GameEngine.abs(d.posY - posY) > Actor.maxDropDist - 6528)) {
                d = d.nextActor;
            }
            Actor.cachedNode = d;
        }
        animFrame3 = decayTimer(animFrame3);
        GameEngine.timers[0] += GameEngine.frameTime;
        // Frame-based cooldown that stops at zero.
        if (GameEngine.cooldownTicks > 0) {
            GameEngine.cooldownTicks--;
        }
        // The zone resets its timer while it still has enemies. Once they are gone, the timer must
        // go over 500 before the zone closes, which takes 16 frames at a frameTime of 33, since 15
        // × 33 = 495.
        if (GameEngine.battleZoneId != -1) {
            final Actor zone = getCachedById(GameEngine.battleZoneId);
            if (zone != null && zone.enemyCount2 > 0) {
                Actor.activeZone = 0;
            }
            else if ((Actor.activeZone += GameEngine.frameTime) > 500) {
                // Closing runs even when the zone actor cannot be found; battleZoneId still
                // returns to -1, so the block runs once per zone.
                if (zone != null) {
                    applyAudioOption(zone);
                    // Both -1 and 65535 in params[0] mean no cinematic is queued for the zone.
                    if (zone.params[0] != -1 && zone.params[0] != 65535) {
                        GameEngine.log(new StringBuffer().append("battle zone trigger cinematic").append(zone.uniqueId).toString());
                        GameEngine.queueEvent(100, zone.params[1], zone.params[0], -1, -1);
                    }
                    zone.cancelMatchingMoves();
                    zone.remove();
                }
                Actor.activeZone = 0;
                GameEngine.battleZoneId = -1;
            }
        }
        // Everything below is per-actor behaviour and is skipped once the actor is dead or
        // finished.
        if (dead || finished) {
            return;
        }
        if (cooldown5 > 0) {
            cooldown5 -= GameEngine.frameTime;
        }
        if (Actor.jumpVelocity <= 0) {
            Actor.activeHead = null;
        }
        else {
            Actor.jumpVelocity -= GameEngine.frameTime;
        }
        // Drops the remembered target once it has no health left or has ended.
        if (Actor.lastTargetSprite != null && (Actor.lastTargetSprite.health <= 0 || Actor.lastTargetSprite.finished || Actor.lastTargetSprite.dead)) {
            Actor.lastTargetSprite = null;
        }
        // idleTimer reaching zero clears comboCount below; hurt states 3 and 4 hold it at 2000
        // while they last.
        Actor.idleTimer -= GameEngine.frameTime;
        mode = decayTimer(mode);
        if (bonusReady) {
            // The parentheses make this frameTime*5*((100 - r) << 8)/25600, which is
            // frameTime*5*(100 - r)/100, where r is upgrade value 17 + level. For frameTime 40, r
            // = 0 drains 200 and r = 20 drains 160.
            final int n = GameEngine.frameTime * 5 * (100 - ((GameEngine.upgradeLevels[3] > 0) ? GameEngine.upgradeValues[GameEngine.upgradeLevels[3] + 18 - 1] : 0) << 8) / 25600;
            if ((Actor.energy -= n) <= 0) {
                Actor.energy = 0;
                bonusReady = false;
                Actor.cooldown = 10000;
            }
        }
        else if (!Actor.bgmPlaying && GameEngine.isSkillUnlocked(0)) {
            // Refill is frameTime scaled up by the percentage from upgrade value 12 + level: for
            // frameTime 40 and a value of 50 it adds 60. Refill pauses while bgmPlaying is set.
            int n = GameEngine.frameTime * (100 + ((GameEngine.upgradeLevels[2] > 0) ? GameEngine.upgradeValues[GameEngine.upgradeLevels[2] + 13 - 1] : 0)) / 100;
            Actor.energy += n;
            if (Actor.energy >= Actor.enemyCount) {
                Actor.energy = Actor.enemyCount;
            }
        }
        if (sprite.getAnimation() != 3) {
            Actor.hitCombo = 0;
        }
        else {
            Actor.hitCombo += GameEngine.frameTime;
        }
        // After 300 ms in animation 3, while onGround and armored are false, the actor enters
        // state 7. cooldown4 is set shorter inside a battle zone (1000) than outside it (5000).
        if (Actor.hitCombo >= 300 && state != 7 && !onGround && !armored) {
            setState(7);
            if (GameEngine.battleZoneId != -1) {
                cooldown4 = 1000;
            }
            else {
                cooldown4 = 5000;
            }
        }
        if (cooldown4 >= 0) {
            cooldown4 -= GameEngine.frameTime;
        }
        if (Actor.idleTimer <= 0) {
            Actor.comboCount = 0;
        }
        Actor.flashTimer = decayTimer(Actor.flashTimer);
        // Read once, before any setState this frame, so every case below sees the same value.
        final boolean animDone = sprite.isAnimationDone();
        // Start-of-frame position; the move and zone-clamp code below restore or update it.
        destX = this.posX;
        destY = this.posY;
        int oldCollType = -1;
        boolean canResetXY;
        int oldCollNum;
        // If the actor already starts in a blocked spot, the blocker's type and number are
        // remembered and canResetXY stays false. That lets it keep moving inside that same blocker
        // instead of being pinned.
        if (!canPlaceAt(destX, destY)) {
            oldCollType = Actor.collType;
            oldCollNum = Actor.collNum;
            canResetXY = false;
        }
        else {
            Actor.collType = -1;
            Actor.collNum = -1;
            canResetXY = true;
            oldCollNum = -1;
        }
        if (GameEngine.getCameraState() == 0) {
            GameEngine.updateCamera();
        }
        // States 8 and 15 push the actor 192 (three quarters of a unit) per frame in the facing
        // direction and cancel vertical stepping.
        if (state == 8 || state == 15) {
            if (facing == 1) {
                this.posX += 192;
            }
            else {
                this.posX -= 192;
            }
            Actor.comboStepB = 0;
        }
        if (state == 2 && Actor.alarmed) {
            Actor.blocked = false;
        }
        // Standing on a tile sets onGround unless the state is 6, and landing ends the energy
        // bonus.
        if (GameEngine.isTileAt(this.posX + 128 >> 8, this.posY + 128 >> 8) && state != 6) {
            onGround = true;
            if (bonusReady) {
                bonusReady = false;
                Actor.cooldown = 10000;
            }
        }
        else {
            if (!animChanged) {
                // Step values are scaled by frameTime / 1024. comboTimer 150 at frameTime 32 adds
                // (150*256*32) >> 10 = 1200, about 4.7 units.
                this.posX += Actor.comboStepA * GameConfig.moveSpeed * GameEngine.frameTime >> 10;
                this.posY += Actor.comboStepB * GameConfig.moveSpeed * GameEngine.frameTime >> 10;
                this.posX += (comboTimer << 8) * GameEngine.frameTime >> 10;
                if (this.posX != destX) {
                    GameEngine.log(new StringBuffer().append("Move to: X = ").append(this.posX).toString());
                }
                if (this.posY != destY) {
                    GameEngine.log(new StringBuffer().append("Move to: Y = ").append(this.posY).toString());
                }
                // Undo the move when it ends blocked in a different collision area.
                if (state != 2 && state != 24 && state != 25 && state != 26) {
                    if (!canPlaceAt(this.posX, this.posY) && (canResetXY || oldCollType != Actor.collType || oldCollNum != Actor.collNum)) {
                        GameEngine.log(new StringBuffer().append("Collision: Resetting! ").append(state).toString());
                        GameEngine.log(new StringBuffer().append(" bCanResetXY = ").append(canResetXY).append("; OldColType = ").append(oldCollType)
                                .append("; newCollType = ").append(Actor.collType).append("; OldCollNB = ").append(oldCollNum)
                                .append("; newCollNB : ").append(Actor.collNum).toString());
                        this.posX = destX;
                        this.posY = destY;
                    }
                }
            }
            // Ground is checked again after the move because the move may have changed the tile
            // underneath.
            if (GameEngine.isTileAt(this.posX + 128 >> 8, this.posY + 128 >> 8)) {
                onGround = true;
                if (bonusReady) {
                    bonusReady = false;
                    Actor.cooldown = 10000;
                }
            }
            else {
                onGround = false;
            }
            // State 5 is entered only while actionDone is false and state 6 only while it is true.
            // State 5 sets actionDone when it ends and state 6 clears it, so the two alternate.
            if (!Actor.actionDone && Actor.comboStepB > 0 && (onGround || armored) && state != 5 && state != 6) {
                setState(5);
            }
            // The climb check looks climbHeight units above the actor for a free tile.
            if (Actor.actionDone && Actor.comboStepB < 0 && !GameEngine.isTileAt(this.posX + 128 >> 8, this.posY - (GameConfig.climbHeight << 8) + 128 >> 8) && state != 5 && state != 6) {
                setState(6);
            }
        }
        // Same test as in the airborne branch but run every frame, so it also fires while the
        // actor stands on a tile.
        if (!Actor.actionDone && Actor.comboStepB > 0 && (onGround || armored) && state != 5 && state != 6) {
            setState(5);
        }
        // This version also clears onGround and actionDone before starting state 6.
        if (Actor.actionDone && Actor.comboStepB < 0 && !GameEngine.isTileAt(this.posX + 128 >> 8, this.posY - (GameConfig.climbHeight << 8) + 128 >> 8) && state != 5 && state != 6) {
            onGround = false;
            Actor.actionDone = false;
            setState(6);
        }
        // Inside a battle zone the actor stays at least 13056 (51 units) from each edge. Touching
        // the limit pushes it one more unit inward: with zoneMaxX 100000, any posX at or past
        // 86944 becomes 86688. destX follows so no later reset moves it back.
        if (GameEngine.battleZoneId != -1) {
            if (this.posX >= GameEngine.zoneMaxX - 13056) {
                this.posX = GameEngine.zoneMaxX - 13056 - 256;
                destX = this.posX;
            }
            else if (this.posX <= GameEngine.zoneMinX + 13056) {
                this.posX = GameEngine.zoneMinX + 13056 + 256;
                destX = this.posX;
            }
        }
        // Level edges push the actor one unit (256) back inside.
        if (this.posX <= GameEngine.levelMinX) {
            this.posX = GameEngine.levelMinX + 256;
        }
        else if (this.posX >= GameEngine.levelMaxX) {
            this.posX = GameEngine.levelMaxX - 256;
        }
        switch (state) {
            // 24 → 25 when the wind-up animation ends.
            case 24: {
                queueAttackIntents();
                if (animDone) {
                    setState(25);
                    break;
                }
                break;
            }
            case 25: {
                // Dash toward X = scoreBonus and focusTarget's Y in steps of 4352. The step count
                // rounds up when the remainder is at least 2048: a distance of 10000 gives 2 steps
                // with remainder 1296, so X moves 4352 and Y covers half the gap.
                final int oldX = this.posX;
                final int oldY = this.posY;
                final int targetX = Actor.scoreBonus;
                final int targetY = Actor.focusTarget.posY;
                final int dir = (this.posX > targetX) ? -1 : 1;
                final int steps = GameEngine.magnitude(this.posX - targetX) / 4352 + ((GameEngine.magnitude(this.posX - targetX) % 4352 < 2048) ? 0 : 1);
                if (steps > 1) {
                    this.posX = dir * 4352 + this.posX;
                    this.posY += (targetY - this.posY) / steps;
                }
                else {
                    this.posX = targetX;
                    this.posY = targetY;
                }
                GameEngine.log(new StringBuffer().append("targetX: ").append(targetX + 128 >> 8).append(" / targetY: ").append(targetY + 128 >> 8).append(" / durFrame: ").append(steps).append(" / dis_X: ").append(targetX - this.posX + 128 >> 8).append(" / dis_Y: ").append(targetY - this.posY + 128 >> 8).toString());
                // A blocked step restores the old position and drops to state 0, but the proximity
                // check below can still switch to 26 in the same frame.
                if (!canPlaceAt(this.posX, this.posY)) {
                    this.posX = oldX;
                    this.posY = oldY;
                    setState(0);
                }
                queueAttackIntents();
                // Within 5120 horizontally and 2560 vertically of the target, the dash ends in
                // attack state 26.
                if (GameEngine.abs(Actor.scoreBonus - this.posX) < 5120 && GameEngine.abs(Actor.focusTarget.posY - this.posY) < 2560) {
                    setState(26);
                    break;
                }
                break;
            }
            case 30: {
                applyAreaAttack(false);
                if (animDone) {
                    setState(0);
                    break;
                }
                break;
            }
            case 32: {
                GameEngine.setFlash(2, -1114112);
                GameEngine.setTint(16, -16777216);
                // Offset side from the assistant. When this actor faces 1 it is always -1; facing
                // 0 gives 2 if the assistant faces 1 and 0 if the assistant faces 0. Any other
                // facing value keeps 1.
                int side = 1;
                if (facing == 1 && Actor.assistant.facing == 1) {
                    side = -1;
                }
                else if (facing == 1 && Actor.assistant.facing == 0) {
                    side = -1;
                }
                else if (facing == 0 && Actor.assistant.facing == 1) {
                    side = 2;
                }
                else if (facing == 0 && Actor.assistant.facing == 0) {
                    side = 0;
                }
                final int targetX = side * 1536 + Actor.assistant.posX;
                final int targetY = Actor.assistant.posY - Actor.assistant.heightOffset;
                moveToward(targetX, targetY, 51200);
                // Close enough (5632 horizontally, 17152 vertically) starts the paired move: this
                // actor goes to 33 and the assistant to 35.
                if (GameEngine.magnitude(targetX - this.posX) <= 5632 && GameEngine.magnitude(targetY - this.posY) <= 17152) {
                    GameEngine.playHitEffect(4);
                    Actor.assistant.params[51] = 0;
                    setState(33);
                    Actor.assistant.setState5(35);
                    Actor.assistant.createFlashEffect();
                }
                break;
            }
            case 31: {
                // The assistant is frozen until the wind-up ends.
                Actor.assistant.velX = 0;
                Actor.assistant.velY = 0;
                if (animDone) {
                    setState(32);
                    break;
                }
                break;
            }
            case 33: {
                GameEngine.setFlash(2, -1114112);
                GameEngine.setTint(16, -16777216);
                // The assistant's X is saved here and restored at the end of the case. That keeps
                // it in place horizontally while this actor moves toward it and hits the area.
                final int assistantX = Actor.assistant.posX;
                Actor.assistant.velX = 0;
                Actor.assistant.velY = 0;
                moveToward(Actor.assistant.posX, Actor.assistant.posY, 25600);
                applyAreaAttack(true);
                // This actor's Y is never allowed below the assistant's.
                if (this.posY > Actor.assistant.posY) {
                    this.posY = Actor.assistant.posY;
                }
                if (animDone) {
                    this.posY = Actor.assistant.posY;
                    Actor.assistant.setState5(25);
                    setState(0);
                }
                Actor.assistant.posX = assistantX;
                break;
            }
            // When x leaves the range above 0 up to 480, posX is re-based on cameraActor at 3840
            // or 119040 (15 or 465 units).
            case 9: {
                updateScreenPos();
                if (this.x <= 0) {
                    this.posX = GameEngine.cameraActor.posX + 3840;
                }
                else if (this.x > 480) {
                    this.posX = GameEngine.cameraActor.posX + 119040;
                }
                // During frames 0 to 3, comboTimer drifts the actor at 150 against its facing.
                if (sprite.getFrame() <= 3) {
                    comboTimer = ((facing == 1) ? -1 : 1) * 150;
                }
                else {
                    comboTimer = 0;
                }
                // Ends on animation end, or early when an action was requested and frame 8 is
                // reached; the request flag is used up.
                if (animDone || GameEngine.actionRequested && GameEngine.reachedFrame(sprite, 8)) {
                    GameEngine.actionRequested = false;
                    driftSpeed = 0;
                    setState(10);
                    break;
                }
                break;
            }
            case 10: {
                updateScreenPos();
                if (this.x <= 0) {
                    this.posX = GameEngine.cameraActor.posX + 3840;
                }
                else if (this.x > 480) {
                    GameEngine.log("Adjusting!");
                    this.posX = GameEngine.cameraActor.posX + 119040;
                }
                if (animDone) {
                    setState(0);
                    break;
                }
                break;
            }
            case 8: {
                // Key 5 or 11 turns state 8 into state 15. An animation other than 26 also ends
                // the state.
                if (GameEngine.isKeyPressed(5) || GameEngine.isKeyPressed(11)) {
                    setState(15);
                    break;
                }
                if (animDone || sprite.getAnimation() != 26) {
                    setState(0);
                    break;
                }
                break;
            }
            case 27: {
                if (Actor.bgmPlaying && GameEngine.introTimer <= 0) {
                    setState(28);
                    break;
                }
                break;
            }
            case 28: {
                // Boss must be in state 3 and past Sprite offset 1 (shifted into fixed point) plus
                // 142080 (555 units).
                if (Actor.bossRef.state == 3 && Actor.bossRef.posX > (Sprite.getOffsetX(1) << 8) + 122880 + 19200) {
                    Actor.bossRef.finished = true;
                    Actor.bossRef.dead = true;
                    setState(29);
                    break;
                }
                break;
            }
            case 29: {
                if (animDone) {
                    // Clearing bgmPlaying also lets the energy refill resume.
                    Actor.bgmPlaying = false;
                    onSequenceEnd();
                    setState(0);
                }
                break;
            }
            case 37: {
                // Charge chain 37 → 38 → 39 → 40. Releasing the key set 16416 during 37 cancels to
                // state 0, and releasing it in 39 fires state 40.
                if (!GameEngine.areKeysHeld(16416)) {
                    setState(0);
                    break;
                }
                if (animDone) {
                    setState(38);
                }
                break;
            }
            case 38: {
                if (animDone) {
                    setState(39);
                    break;
                }
                break;
            }
            case 39: {
                if (!GameEngine.areKeysHeld(16416)) {
                    setState(40);
                    blinkCounter = -1;
                    break;
                }
                break;
            }
            case 40: {
                // The area attack runs only on frames where the sprite frame differs from
                // animFrame.
                if (this.animFrame != sprite.getFrame()) {
                    applyAreaAttack(false);
                }
                // blinkCounter starts at -1 in state 39. The first pass of the one-third frame
                // sets it to 0 and flashes; later passes only shake the camera.
                if (GameEngine.hasPassedFrame(sprite, sprite.getFrameCount() / 3)) {
                    ++blinkCounter;
                    if (blinkCounter < 1) {
                        GameEngine.setFlash(2, -1);
                    }
                    GameEngine.shakeCamera(5, 5);
                }
                if (animDone) {
                    setState(0);
                    break;
                }
                break;
            }
            case 41: {
                // The state check stops the assistant from being sent to state 10 again on later
                // frames.
                if (GameEngine.hasPassedFrame(sprite, 2) && Actor.assistant.state != 10) {
                    Actor.assistant.setState5(10);
                }
                if (animDone) {
                    setState(0);
                    break;
                }
                break;
            }
            case 58: {
                // Steps 58 to 63 each give the carried actor a new state at their cue frame;
                // eventFired lets that happen at most once while it is set.
                if (!Actor.eventFired && GameEngine.reachedFrame(sprite, Actor.cueFrame3)) {
                    Actor.eventFired = true;
                    carried.setMinotaurState(29);
                }
                if (animDone) {
                    setState(59);
                    break;
                }
                break;
            }
            case 59: {
                if (!Actor.eventFired && GameEngine.reachedFrame(sprite, Actor.cueFrame4)) {
                    Actor.eventFired = true;
                    carried.setMinotaurState(30);
                }
                if (animDone) {
                    GameEngine.showMessage(6, 2);
                    setState(60);
                    break;
                }
                break;
            }
            case 60: {
                if (!Actor.eventFired && GameEngine.reachedFrame(sprite, Actor.cueFrame5)) {
                    Actor.eventFired = true;
                    carried.setMinotaurState(31);
                }
                // At the end of 60, 61 and 62, a confirmed dialog moves on. Otherwise the carried
                // actor gets state 35 and this actor stays in its state.
                if (animDone) {
                    if (GameEngine.dialogConfirmed) {
                        setState(61);
                        GameEngine.showMessage(6, 8);
                        break;
                    }
                    carried.setMinotaurState(35);
                }
                break;
            }
            case 61: {
                if (!Actor.eventFired && GameEngine.reachedFrame(sprite, Actor.cueFrame6)) {
                    Actor.eventFired = true;
                    carried.setMinotaurState(32);
                }
                if (animDone) {
                    if (GameEngine.dialogConfirmed) {
                        setState(62);
                        GameEngine.showMessage(6, 14);
                        break;
                    }
                    carried.setMinotaurState(35);
                }
                break;
            }
            case 62: {
                if (!Actor.eventFired && GameEngine.reachedFrame(sprite, Actor.cueFrame7)) {
                    Actor.eventFired = true;
                    carried.setMinotaurState(33);
                }
                if (animDone) {
                    if (GameEngine.dialogConfirmed) {
                        setState(63);
                        break;
                    }
                    carried.setMinotaurState(35);
                }
                break;
            }
            case 63: {
                if (!Actor.eventFired && GameEngine.reachedFrame(sprite, Actor.cueFrame8)) {
                    Actor.eventFired = true;
                    carried.setMinotaurState(34);
                }
                if (animDone) {
                    // End of the chain, which releases the carried actor.
                    setState(0);
                    carried = null;
                    break;
                }
                break;
            }
            case 55: {
                if (animDone) {
                    setState(56);
                    GameEngine.showMessage(5, 14);
                }
                break;
            }
            case 56: {
                // Waits until dialogResult is -1, then branches on whether the dialog was
                // confirmed.
                if (GameEngine.dialogResult == -1) {
                    if (GameEngine.dialogConfirmed) {
                        setState(57);
                        break;
                    }
                    setState(52);
                }
                break;
            }
            case 50: {
                // Last step of the 47 → 48 → 49 → 50 charge chain. It spawns the effect with type
                // attackType2 × 2 from cachedNode, then returns to 42.
                if (animDone) {
                    setState(42);
                    spawnEffectDefault(Actor.attackType2 << 1, true, Actor.hitDelay, Actor.cachedNode, true);
                    GameEngine.menuAction = 0;
                    break;
                }
                break;
            }
            case 48: {
                if (animDone) {
                    setState(49);
                }
                // Runs every frame in state 48, including the frame it ends.
                GameEngine.playSound(1, 33, false);
                break;
            }
            case 49: {
                if (!GameEngine.areKeysHeld(16416)) {
                    setState(50);
                    break;
                }
                break;
            }
            case 47: {
                // Releasing early in 47 returns to 42 without spawning the effect.
                if (!GameEngine.areKeysHeld(16416)) {
                    setState(42);
                    break;
                }
                if (animDone) {
                    setState(48);
                }
                break;
            }
            case 54: {
                if (animDone) {
                    setState(52);
                    break;
                }
                break;
            }
            case 51: {
                if (animDone) {
                    setState(52);
                    break;
                }
                break;
            }
            case 43: {
                // Like state 50, but the last spawn flag is false and menuAction is left alone.
                if (animDone) {
                    setState(42);
                    spawnEffectDefault(Actor.attackType2 << 1, true, Actor.hitDelay, Actor.cachedNode, false);
                    break;
                }
                break;
            }
            case 2: {
                boolean landed = false;
                // State 2 holds health at zero for as long as it lasts.
                health = 0;
                if (Actor.isFalling) {
                    GameEngine.log("falling down");
                    driftSpeed = 0;
                    // fallSpeed grows by frameTime*5120 each frame and posY moves by fallSpeed >>
                    // 10. At frameTime 32 that is 160 in the first frame, 320 in the second, and
                    // so on.
                    Actor.fallSpeed += GameEngine.frameTime * 5120;
                    Actor.fallAccum += Actor.fallSpeed;
                    if (onGround || armored) {
                        this.posY += Actor.fallSpeed >> 10;
                        updateScreenPos();
                        // Both branches count as landed; only the first unblocked landing, gated
                        // by landHit, also plays animation 87.
                        if (GameEngine.isTileAt(this.posX + 128 >> 8, this.posY + 128 >> 8) || !canPlaceAt(this.posX, this.posY) || Actor.landHit) {
                            landed = true;
                        }
                        else {
                            landed = true;
                            Actor.landHit = true;
                            sprite.setAnimation(87, 1);
                        }
                    }
                    else {
                        landed = false;
                        Actor.fallingAir = true;
                        // When neither onGround nor armored is set, the fall ends only once the
                        // sprite's screenY reaches groundLevel + 20.
                        if (sprite.screenY >= GameEngine.groundLevel + 20) {
                            landed = true;
                        }
                    }
                }
                if (animDone) {
                    GameEngine.log("IS FALL DONE");
                }
                // dirIndex works as a delay: while it is positive it is counted down frame by
                // frame, and only at zero or below does onPlayerDeath run.
                if (animDone && (!Actor.isFalling || landed)) {
                    Actor.isFalling = false;
                    if (Actor.dirIndex <= 0) {
                        resetCounters();
                        GameEngine.onPlayerDeath();
                        Actor.landHit = false;
                    }
                    else {
                        Actor.dirIndex -= GameEngine.frameTime;
                    }
                    break;
                }
                // Sideways drift while dying; a blocked spot restores X.
                final int oldX = this.posX;
                this.posX += (driftSpeed << 8) * GameEngine.frameTime >> 10;
                if (!canPlaceAt(this.posX, this.posY)) {
                    this.posX = oldX;
                    break;
                }
                break;
            }
            case 46: {
                health = 0;
                if (animDone) {
                    // resetCounters runs on every frame the animation is done, even while dirIndex
                    // is still counting down.
                    resetCounters();
                    if (Actor.dirIndex <= 0) {
                        GameEngine.onPlayerDeath();
                        break;
                    }
                    Actor.dirIndex -= GameEngine.frameTime;
                    break;
                }
                final int oldX = this.posX;
                this.posX += (driftSpeed << 8) * GameEngine.frameTime >> 10;
                if (!canPlaceAt(this.posX, this.posY)) {
                    this.posX = oldX;
                }
                break;
            }
            case 3: {
                if (animDone) {
                    setState(0);
                }
                Actor.damageDealt = false;
                Actor.idleTimer = 2000;
                break;
            }
            case 4: {
                // While hurt and on the ground, the actor is pushed along Y at 27136 per 1024 ms.
                // The push is undone if no tile is there or the spot is blocked, so it only moves
                // along ground tiles.
                if (!animDone && cooldown4 > 0) {
                    if (onGround) {
                        final int oldY = this.posY;
                        this.posY += GameEngine.frameTime * 27136 >> 10;
                        if (!GameEngine.isTileAt(this.posX + 128 >> 8, this.posY + 128 >> 8) || !canPlaceAt(this.posX, this.posY)) {
                            GameEngine.log("Resetting Y");
                            this.posY = oldY;
                        }
                    }
                }
                else {
                    // When the hurt state ends, all drift is zeroed, so the X step below adds
                    // nothing.
                    cooldown4 = 0;
                    driftSpeed = 0;
                    comboTimer = 0;
                    setState(0);
                }
                final int oldX = this.posX;
                this.posX += (driftSpeed << 8) * GameEngine.frameTime >> 10;
                GameEngine.log(new StringBuffer().append("Testing hurt Pos: ").append(canPlaceAt(this.posX, this.posY)).toString());
                if (!canPlaceAt(this.posX, this.posY)) {
                    GameEngine.log("Resetting X");
                    this.posX = oldX;
                }
                Actor.damageDealt = false;
                Actor.idleTimer = 2000;
                break;
            }
            case 5: {
                if (animDone) {
                    Actor.actionDone = true;
                    if (bonusReady) {
                        bonusReady = false;
                        Actor.cooldown = 10000;
                    }
                    setState(0);
                    break;
                }
                break;
            }
            case 6: {
                if (animDone) {
                    animChanged = false;
                    Actor.actionDone = false;
                    setState(0);
                    break;
                }
                break;
            }
            case 16: {
                if (animDone) {
                    setState(0);
                    break;
                }
                break;
            }
            case 17: {
                if (animDone) {
                    setState(0);
                    break;
                }
                break;
            }
            case 18:
            case 19:
            case 20:
            case 21:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 26: {
                // Attacks hit with applyAreaAttack(true) unless blocked is set.
                if (Actor.blocked) {
                    applyAreaAttack(false);
                }
                else {
                    applyAreaAttack(true);
                }
                queueAttackIntents();
                if (animDone) {
                    // With no queued input the combo ends, and state 21 turns around first. A
                    // queued input turns 20 into 22 and 18 into 23.
                    if (!Actor.attackQueued) {
                        if (state == 21) {
                            facing = (facing + 1) % 2;
                        }
                        setState(0);
                        break;
                    }
                    if (state == 20 && Actor.attackQueued) {
                        setState(22);
                        break;
                    }
                    if (state == 18 && Actor.attackQueued) {
                        setState(23);
                        break;
                    }
                    // After a hit with cursor at -1, trySprintAttack is always called first. If it
                    // succeeds and the actor is not aggressive, state 24 follows. Otherwise the
                    // combo advances 11 → 12 → 13 → 14, 15 → 12 and 26 → 11, while 14, 19 and 21
                    // keep their state.
                    if (Actor.hasTarget) {
                        GameEngine.log("acttion over");
                        Actor.hasTarget = false;
                        updateKillStreak();
                        if (Actor.cursor == -1) {
                            if (!trySprintAttack() || aggressive) {
                                switch (state) {
                                    case 11: {
                                        setState(12);
                                        break;
                                    }
                                    case 12: {
                                        setState(13);
                                        break;
                                    }
                                    case 13: {
                                        setState(14);
                                        break;
                                    }
                                    case 15: {
                                        GameEngine.log("Updating combo from target hit");
                                        setState(12);
                                        break;
                                    }
                                    case 26: {
                                        setState(11);
                                        break;
                                    }
                                }
                            }
                            else {
                                setState(24);
                            }
                            break;
                        }
                        // A cursor other than -1 names the next state directly.
                        setState(Actor.cursor);
                        break;
                    }
                    updateKillStreak();
                    setState(0);
                }
                break;
            }
            case 22:
            case 23: {
                applyAreaAttack(true);
                if (animDone) {
                    updateKillStreak();
                    setState(0);
                    break;
                }
                break;
            }
            case 34: {
                break;
            }
            case 36: {
                if (animDone) {
                    setState(0);
                }
                break;
            }
            default: {
                // A pending musicOn sends the actor to state 2 with animation 22.
                if (Actor.musicOn) {
                    setState(2);
                    sprite.setAnimation(22, 1);
                    Actor.musicOn = false;
                    break;
                }
                comboTimer = 0;
                driftSpeed = 0;
                // Holding the key set 16416 in state 0 for longer than frameDelay starts charge 37
                // if aggressive or skill 1 is set. If neither is set, the frame ends without a
                // move update and the timer keeps growing.
                if (state == 0) {
                    if (GameEngine.areKeysHeld(16416)) {
                        Actor.idleAttackTimer += GameEngine.frameTime;
                    }
                    else {
                        Actor.idleAttackTimer = 0;
                    }
                    if (Actor.idleAttackTimer > Actor.frameDelay && !onGround && !armored && !blocked) {
                        if (aggressive || GameEngine.isSkillUnlocked(1)) {
                            setState(37);
                            Actor.idleAttackTimer = 0;
                            break;
                        }
                        break;
                    }
                }
                // State 42 charges to 47 after the same hold, without the skill check.
                if (state == 42) {
                    if (GameEngine.areKeysHeld(16416)) {
                        Actor.idleAttackTimer += GameEngine.frameTime;
                    }
                    else {
                        Actor.idleAttackTimer = 0;
                    }
                    if (Actor.idleAttackTimer > Actor.frameDelay && !onGround && !armored && !blocked) {
                        setState(47);
                        Actor.idleAttackTimer = 0;
                        break;
                    }
                }
                // updateMoveState gets a pair of state numbers per group: 7 while airborne, the
                // 42/44 pair, the 52/53 pair, and 0/1 for everything else.
                if (state == 7 && !onGround && !armored) {
                    updateMoveState(0, 7);
                    break;
                }
                if (state == 44 || state == 42) {
                    updateMoveState(42, 44);
                    break;
                }
                if (state == 53 || state == 52) {
                    updateMoveState(52, 53);
                    break;
                }
                updateMoveState(0, 1);
                break;
            }
            case 68: {
                // Key 16 hold loop. Releasing in 68 goes to 71, but an animation ending in the
                // same frame re-checks and may pick 69. 69 waits for release and 71 ends in 65.
                if (!GameEngine.isKeyHeld(16)) {
                    setState(71);
                }
                if (animDone) {
                    if (GameEngine.isKeyHeld(16)) {
                        setState(69);
                        break;
                    }
                    setState(71);
                }
                break;
            }
            case 69: {
                if (!GameEngine.isKeyHeld(16)) {
                    setState(71);
                    break;
                }
                break;
            }
            case 70: {
                if (animDone) {
                    if (GameEngine.isKeyHeld(16)) {
                        setState(69);
                        break;
                    }
                    setState(71);
                }
                break;
            }
            case 71: {
                if (animDone) {
                    setState(65);
                    break;
                }
                break;
            }
            case 67: {
                if (animDone) {
                    setState(65);
                    break;
                }
                break;
            }
            case 64: {
                if (animDone) {
                    // A finished state 64 with no health left goes to state 2 with health clamped
                    // to 0, and the carried actor is released either way.
                    if (health <= 0) {
                        health = 0;
                        setState(2);
                    }
                    else {
                        setState(0);
                    }
                    carried = null;
                    break;
                }
                break;
            }
            case 66: {
                if (animDone) {
                    setState(65);
                    carried.setSoldierState(3);
                    break;
                }
                break;
            }
            case 65: {
                // In state 65, carried must be non-null. Leaving with menu action 14 or key 6
                // resets the carried actor unless it is in state 3, detaches it, and sets guard
                // state 3 on its own carried actor if that one has actorType -7.
                if (GameEngine.menuAction == 14 || GameEngine.isKeyPressed(6)) {
                    GameEngine.menuAction = 0;
                    setState(0);
                    if (carried.state != 3) {
                        carried.setSoldierState(0);
                    }
                    carried.owner = null;
                    if (carried.carried != null && carried.carried.actorType == -7) {
                        carried.carried.setGuardState(3);
                    }
                    carried = null;
                    break;
                }
                if (GameEngine.isKeyHeld(16)) {
                    setState(68);
                    break;
                }
                // While the carried actor is in state 1, input 4 or a fresh press of key 5 or 11
                // starts 66. It records its carried actor's position in params 0 and 1 and sets
                // guard state 2, which needs carried.carried to be non-null.
                if ((carried.state == 1 && GameEngine.lastInput == 4) || (carried.state == 1 && (GameEngine.isKeyJustPressed(5) || GameEngine.isKeyJustPressed(11)))) {
                    setState(66);
                    carried.params[0] = carried.carried.posX;
                    carried.params[1] = carried.carried.posY;
                    carried.carried.setGuardState(2);
                    break;
                }
                break;
            }
            case 45: {
                if (animDone) {
                    // A finished state 45 leads to 46 with no health, otherwise back to 42.
                    if (health <= 0) {
                        setState(46);
                        break;
                    }
                    setState(42);
                }
                break;
            }
            case 57: {
                if (animDone) {
                    Actor.grabbedTarget.setStateWithAnim(2);
                    Actor.grabbedTarget.owner = null;
                    Actor.grabbedTarget = null;
                    setState(0);
                    break;
                }
                break;
            }
            case 35: {
                // On the flash frame, up to frame 16, the flash switches every two frames because
                // frameCounter % 4 < 2. On other frames it holds the second value.
                if (GameEngine.isOnFrame(sprite, GameConfig.grabFlashFrame) && sprite.getFrame() <= 16) {
                    if (GameEngine.frameCounter % 4 < 2) {
                        GameEngine.setFlash(2, -1);
                    }
                    else {
                        GameEngine.setFlash(2, -1114112);
                    }
                }
                else {
                    GameEngine.setFlash(2, -1114112);
                }
                GameEngine.setTint(16, -16777216);
                if (animDone && Actor.cinematicEnemy != null && Actor.cinematicEnemy.state != 40) {
                    setState(0);
                }
                // The hit frame zeroes the enemy's health. Its effectId becomes 2 or 3 in the
                // special state and 0 or 1 otherwise, with facing 0 taking the higher value.
                if (GameEngine.isOnFrame(sprite, GameConfig.grabHitFrame) && Actor.cinematicEnemy != null) {
                    Actor.cinematicEnemy.health = 0;
                    GameEngine.playHitEffect(4);
                    if (isPlayerInSpecialState()) {
                        Actor.cinematicEnemy.effectId = (facing == 0) ? 3 : 2;
                        break;
                    }
                    Actor.cinematicEnemy.effectId = (facing == 0) ? 1 : 0;
                }
                break;
            }
            case 72: {
                // When the animation is done, cooldown4 above 500 revives the summoned actor one
                // sortOrder above this one. Below 500 it is marked dead and registered, and below
                // 0 the state ends. Exactly 500 matches neither of the first two.
                if (animDone && cooldown4 > 500 && Actor.summonedActor != null && Actor.summonedActor.dead) {
                    Actor.summonedActor.dead = false;
                    Actor.summonedActor.sortOrder = sortOrder + 1;
                }
                if (animDone && cooldown4 < 500 && Actor.summonedActor != null && !Actor.summonedActor.dead) {
                    GameEngine.updateCamera();
                    Actor.summonedActor.dead = true;
                    GameEngine.registerActor(Actor.summonedActor);
                }
                if (animDone && cooldown4 < 0) {
                    setState(0);
                    if (Actor.summonedActor != null) Actor.summonedActor.switchState(4);
                }
                break;
            }
        }
        // Checked again after the switch so a musicOn raised in any case is applied this frame.
        if (Actor.musicOn) {
            setState(2);
            sprite.setAnimation(22, 1);
            Actor.musicOn = false;
        }
        // Scripted sequence stepped by heroSeqA; heroSeqB counts ticks within a step.
        heroSequence:
        if (Actor.heroSeqA != -1) {
            hasHighlight = true;
            if (GameEngine.currentLevel != 11 || GameEngine.gameMode != 0 || state == 2) {
                hasHighlight = false;
                if (GameEngine.gameMode != 1 && GameEngine.gameMode != 2 && GameEngine.gameMode != 3 && GameEngine.gameMode != 5 || Actor.heroSeqA != 105) {
                    break heroSequence;
                }
                GameEngine.bannerY = 320;
                Actor.heroSeqA = 106;
            }
            switch (Actor.heroSeqA) {
                case 99: {
                    // spriteIndex must name a valid collisionModels entry here; the overlay sprite
                    // is reused if it already exists.
                    if (carried2 == null) {
                        carried2 = new Sprite(Actor.collisionModels[spriteIndex], 0, 0);
                    }
                    else {
                        carried2.setData(Actor.collisionModels[spriteIndex]);
                    }
                    carried2.setAnimation(117, 1);
                    Actor.heroSeqB = -1;
                    Actor.heroSeqA = 100;
                    break;
                }
                case 100: {
                    // heroSeqB runs -1 → 8, so 9 frames flash whenever bit 0x40 of the clock is
                    // set, which switches every 64 ms. The 10th frame moves on and plays sound 32.
                    if (++Actor.heroSeqB <= 8) {
                        if ((System.currentTimeMillis() & 0x40L) != 0x0L) {
                            GameEngine.setFlash(2, -1);
                        }
                        break;
                    }
                    Actor.heroSeqB = -1;
                    Actor.heroSeqA = 101;
                    GameEngine.playSound(1, 32, false);
                    break;
                }
                case 101: {
                    int stepDone = 0;
                    // The step also counts as done if the overlay is missing or plays some other
                    // animation, so the sequence cannot get stuck.
                    if (carried2 == null || carried2.getAnimation() != 117) {
                        stepDone = 1;
                    }
                    else if (carried2.getAnimation() == 117) {
                        if (carried2.isAnimationDone()) {
                            stepDone = 1;
                        }
                        else {
                            applyAreaAttack(false);
                            carried2.update(GameEngine.frameTime);
                        }
                    }
                    if (stepDone != 0) {
                        Actor.heroSeqA = 102;
                        if (carried2 == null) {
                            carried2 = new Sprite(GameEngine.spriteData[7], 0, 0);
                        }
                        else {
                            carried2.setData(GameEngine.spriteData[7]);
                        }
                        carried2.setAnimation(27, 1);
                        break;
                    }
                    break;
                }
                case 102: {
                    int stepDone = 0;
                    if (carried2 == null || carried2.getAnimation() != 27) {
                        stepDone = 1;
                    }
                    else if (carried2.getAnimation() == 27) {
                        if (carried2.isAnimationDone()) {
                            stepDone = 1;
                        }
                        else {
                            carried2.setPosition(Updatable.centerX, Updatable.centerY);
                            carried2.update(GameEngine.frameTime);
                        }
                    }
                    // On completion heroSeqA ends at 106, so the next sequenced tick resets it;
                    // bannerY starts at 320 and the screen changes to 21.
                    if (stepDone != 0) {
                        GameEngine.finishLevel();
                        Actor.heroSeqA = 103;
                        GameEngine.bannerY = 320;
                        Actor.heroSeqA = 106;
                        GameEngine.pendingState = 2;
                        GameEngine.changeScreen(21);
                        break;
                    }
                    break;
                }
                case 103: {
                    // Moves the banner up 13 per frame to 84. From 320 it reaches 86, overshoots
                    // to 73, then is clamped to 84 on the next frame, which also moves to step
                    // 104.
                    if (GameEngine.bannerY > 84) {
                        GameEngine.bannerY -= 13;
                    }
                    else {
                        GameEngine.bannerY = 84;
                    }
                    if (GameEngine.bannerY == 84) {
                        Actor.heroSeqB = -1;
                        Actor.heroSeqA = 104;
                        break;
                    }
                    break;
                }
                case 104: {
                    // heroSeqB counts from -1 and reaches 100 on the 101st frame.
                    if (++Actor.heroSeqB >= 100) {
                        Actor.heroSeqB = -1;
                        Actor.heroSeqA = 105;
                        break;
                    }
                    break;
                }
                case 105: {
                    // Moves the banner down 26 per frame; from 84 it passes 320 after 10 frames
                    // and the next frame ends the step.
                    if (GameEngine.bannerY < 320) {
                        GameEngine.bannerY += 26;
                        break;
                    }
                    Actor.heroSeqA = 106;
                    break;
                }
                case 106: {
                    Actor.heroSeqB = -1;
                    Actor.heroSeqA = -1;
                    break;
                }
            }
        }
        // Pausing is allowed only in the states listed below and is turned off again at the start
        // of every tick.
        GameEngine.canPause = false;
        switch (state) {
            case 0:
            case 1:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 22:
            case 24:
            case 25:
            case 26:
            case 31:
            case 32:
            case 33:
            case 40:
            case 42:
            case 44:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67: {
                GameEngine.canPause = true;
                break;
            }
            default: {}
        }
        updateScreenPos();
        // Offsets are cleared every frame after the state machine.
        this.sideOffset = 0;
        this.heightOffset = 0;
        if (!Actor.alarmed) {
            updateFacing();
        }
        // State 53 skips collision resolution. Entering it with hudAlpha at zero starts a 2000 ms
        // timer and plays sound 6, so the sound comes back roughly every 2000 ms while the state
        // lasts.
        if (state != 53) {
            resolveCollision(true);
        }
        else if (Actor.hudAlpha == 0) {
            Actor.hudAlpha = 2000;
            GameEngine.playSound(1, 6, false);
        }
        if (Actor.hudAlpha > 0) {
            Actor.hudAlpha -= GameEngine.frameTime;
            // hudAlpha stops at zero.
            if (Actor.hudAlpha < 0) {
                Actor.hudAlpha = 0;
            }
        }
        postUpdate();
        GameEngine.endProfile(10);
    }
}
