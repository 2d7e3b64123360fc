/*
 * Moves an enemy-like actor between numbered states and starts the animation, sound and timers
 * that go with each one. setStateDirected picks an animation id and direction from the new state,
 * EnemyBasicAI[4] and spriteId, and applies it only when the id isn't -1. setState5 also resets
 * flags such as whackBusy, sets cooldown and death timers, and touches GameEngine counters,
 * choosing animations mostly by EnemyBasicAI[45]. Both methods write `state` only as their last
 * step, so any branch that reads `state` sees the state being left. The static dynamicBlocking,
 * actorShields and lockedY are shared by every Actor, and release frees the sprite.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

/**
 * Holds each actor's position, health, state, timers and carry links, plus static flags read by
 * every instance.
 */
final class Actor implements Updatable, Drawable, Collidable
{

    // Switches to the given state and picks its animation from the enemy's AI type and sprite.
    final void setStateDirected(int newState)
    {
        int animId = -1;
        boolean reverse = false;
        // The outer switch keys on the new state. Inner switches key on EnemyBasicAI[4] or
        // spriteId, so the same state can map to different animations for different enemies. An
        // unlisted state only updates `state`.
        switch (newState) {
        default:
            animId = -1;
            reverse = false;
            break;

        case 0: // '\0'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 1: // '\001'
                animId = 1;
                reverse = false;
                break;

            case 3: // '\003'
            case 4: // '\004'
                // Only spriteId 0 or 5 picks an animation here; any other sprite leaves animId at
                // -1. Example: EnemyBasicAI[4]=4 with spriteId 5 gives 24, while EnemyBasicAI[4]=3
                // with spriteId 5 gives 5.
                switch (spriteId) {
                default:
                    break;

                case 0: // '\0'
                    animId = 1;
                    break;

                case 5: // '\005'
                    animId = 24;
                    // Cases 3 and 4 share this branch, so this test is what tells them apart.
                    if (EnemyBasicAI[4] == 3)
                        animId = 5;
                    break;
                }
                reverse = false;
                break;

            case 2: // '\002'
                animId = 38;
                reverse = false;
                break;

            case 8: // '\b'
                facing = GameEngine.hero.posX >= posX ? 1 : 0;
                animId = 1;
                break;
            }
            break;

        case 1: // '\001'
            // States 1 and 2 use the same table as the AI 3/4 branch of state 0, but they never
            // look at EnemyBasicAI[4] except to tell 3 from the rest for sprite 5.
            switch (spriteId) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 0: // '\0'
                animId = 1;
                break;

            case 5: // '\005'
                animId = 24;
                if (EnemyBasicAI[4] == 3)
                    animId = 5;
                break;
            }
            reverse = false;
            break;

        case 2: // '\002'
            switch (spriteId) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 0: // '\0'
                animId = 1;
                break;

            case 5: // '\005'
                animId = 24;
                if (EnemyBasicAI[4] == 3)
                    animId = 5;
                break;
            }
            reverse = false;
            break;

        case 9: // '\t'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 1: // '\001'
                animId = 4;
                reverse = false;
                break;

            case 2: // '\002'
                animId = 19;
                reverse = false;
                break;
            }
            break;

        case 3: // '\003'
            switch (spriteId) {
            default:
                animId = -1;
                reverse = true;
                break;

            case 0: // '\0'
                animId = 124;
                break;

            case 5: // '\005'
                animId = 27;
                if (EnemyBasicAI[4] == 3)
                    animId = 8;
                break;
            }
            reverse = true;
            break;

        case 10: // '\n'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 3: // '\003'
            case 4: // '\004'
                animId = 9;
                reverse = false;
                break;

            }
            break;

        case 5: // '\005'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 3: // '\003'
            case 4: // '\004'
                animId = -1;
                break;

            case 1: // '\001'
                animId = 125;
                break;

            case 2: // '\002'
                animId = 72;
                break;

            case 8: // '\b'
                animId = 122;
                break;
            }
            reverse = true;
            break;

        case 6: // '\006'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 3: // '\003'
            case 4: // '\004'
                animId = -1;
                break;

            case 1: // '\001'
                animId = 124;
                break;

            case 2: // '\002'
                animId = 70;
                break;

            case 8: // '\b'
                animId = 123;
                break;
            }
            reverse = true;
            break;

        case 7: // '\007'
            // AI values 5 and 6, like the default, leave no animation change for state 7.
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 3: // '\003'
            case 4: // '\004'
            case 8: // '\b'
                switch (spriteId) {
                default:
                    break;

                case 0: // '\0'
                    animId = 4;
                    break;

                case 5: // '\005'
                    animId = 23;
                    if (EnemyBasicAI[4] == 3)
                        animId = 4;
                    break;
                }
                reverse = false;
                break;

            case 5: // '\005'
            case 6: // '\006'
                animId = -1;
                break;
            }
            break;

        case 8: // '\b'
            // Drop whatever this actor was carrying.
            if (carried != null) {
                // The carried actor is sent to state 0 through setState5, so its idle setup runs
                // before the links are cut. Both sides are then cleared so neither actor keeps a
                // reference to the other.
                carried.setState5(0);
                carried.carryHolder = null;
                carried = null;
            }
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 6: // '\006'
                animId = -1;
                reverse = true;
                break;

            case 1: // '\001'
                animId = 21;
                reverse = true;
                break;

            case 3: // '\003'
            case 4: // '\004'
                // The effect is spawned with the same id used for the animation (10 here, 4 for AI
                // 7).
                GameEngine.spawnActorEffect(this, 10);
                animId = 10;
                reverse = true;
                break;

            case 8: // '\b'
                // For AI 8, entering state 8 ends an active event for GameEngine.spyId before the
                // animation is chosen.
                if (GameEngine.eventActive)
                    GameEngine.setEventState(GameEngine.spyId, false);
                animId = 21;
                reverse = true;
                break;

            case 7: // '\007'
                GameEngine.spawnActorEffect(this, 4);
                animId = 4;
                reverse = true;
                break;
            }
            break;

        case 12: // '\f'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 8: // '\b'
                animId = 5;
                reverse = true;
                break;
            }
            break;

        case 11: // '\013'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 6: // '\006'
                animId = -1;
                reverse = true;
                break;

            case 1: // '\001'
            case 8: // '\b'
                animId = 23;
                reverse = true;
                break;

            case 3: // '\003'
            case 4: // '\004'
                animId = 5;
                reverse = true;
                break;
            }
            break;

        case 13: // '\r'
            switch (EnemyBasicAI[4]) {
            default:
                animId = -1;
                reverse = false;
                break;

            case 8: // '\b'
                animId = 55;
                reverse = true;
                break;
            }
            break;
        }
        // The state changes even when no animation was found.
        state = newState;
        // reverse is turned into direction 1, and its absence into -1.
        if (-1 != animId) {
            setAnimationDirection(animId, reverse ? 1 : -1);
        }
    }

    public final void setState5(int stateDirected)
    {
        // The extra log line only appears for EnemyBasicAI[45] == 20; the next log runs on every
        // call.
        if (EnemyBasicAI[45] == 20)
            GameEngine.debugLog("Sheild EnemyState==" + stateDirected + "  " + enemyId);
        GameEngine.debugLog("EnemyState==" + stateDirected + "  " + enemyId);
        animFinished = false;
        switch (stateDirected) {
        default:
            break;

        case 0: // '\0'
            whackBusy = false;
            selectAnimation();
            initIdleState();
            break;

        case 2: // '\002'
            if (EnemyBasicAI[45] == 17 && onGround)
                playAnim(47);
            else if (actorShields)
                playAnim(85);
            else if (dynamicBlocking)
                playAnim(99);
            else
                playAnim(19);
            break;

        case 3: // '\003'
            whackBusy = false;
            playAnim(19);
            // Speed is EnemyBasicAI[29] times 4, so a value of 5 gives 20. State 18 uses times 2
            // instead.
            currentActionSpeedX = EnemyBasicAI[29] << 2;
            break;

        case 4: // '\004'
            setAnimation(2, -1);
            break;

        case 5: // '\005'
            selectAnimation();
            break;

        case 6: // '\006'
            carryHolder = null;
            beingCarried = false;
            break;

        case 7: // '\007'
            EnemyBasicAI[72] = GameEngine.random(0, 99) < 50 ? 0 : GameEngine.random(0, 99) >= 50 ? -10240 : 10240;
            break;

        case 8: // '\b'
            whackBusy = true;
            playAnim(41);
            break;

        case 9: // '\t'
            if (EnemyBasicAI[45] == 22 || EnemyBasicAI[45] == 25)
                setAnimation(29, -1);
            else
                setAnimation(21, -1);
            break;

        case 10: // '\n'
            playAnim(56);
            break;

        case 11: // '\013'
            chooseSpawnPoint();
            setAnimation(2, -1);
            // Each state that sets fxCooldown gives it its own start value: 3000 here, 1500, 2000,
            // 5000 or 500 elsewhere.
            fxCooldown = 3000;
            break;

        case 12: // '\f'
            whackBusy = true;
            // Speed points away from the hero: positive when this actor is right of the hero,
            // negative when it is at or left of it.
            if (posX > GameEngine.hero.posX)
                currentActionSpeedX = 15360;
            else
                currentActionSpeedX = -15360;
            playAnim(82);
            break;

        case 13: // '\r'
            whackBusy = true;
            playAnim(83);
            break;

        case 14: // '\016'
            whackBusy = true;
            playAnim(97);
            break;

        case 15: // '\017'
            whackBusy = true;
            // Each entry into state 15 lowers currentActionStage by one and resets hitFrame.
            // alwaysActive is set here and cleared again in state 16.
            currentActionStage--;
            hitFrame = 0;
            alwaysActive = true;
            playAnim(104);
            break;

        case 16: // '\020'
            alwaysActive = false;
            whackBusy = true;
            // Faces the hero: 1 when the hero's x is at or past posX.
            facing = (posX - GameEngine.hero.posX <= 0) ? 1 : 0;
            playAnim(105);
            break;

        case 17: // '\021'
            whackBusy = true;
            facing = ((posX > GameEngine.hero.posX) ? 0 : 1);
            // The random call is the first operand, so it runs on every entry, even when
            // EnemyBasicAI[45] isn't 17.
            if (GameEngine.random(0, 2) == 0 && EnemyBasicAI[45] == 17)
                playAnim(63);
            else if (EnemyBasicAI[45] == 25)
                playAnim(38);
            else
                playAnim(91);
            break;

        case 46: // '.'
            whackBusy = true;
            playAnim(10);
            break;

        case 47: // '/'
            whackBusy = true;
            playAnim(98);
            break;

        case 48: // '0'
            whackBusy = false;
            selectAnimation();
            carryHolder = null;
            attackTimer = 2000;
            break;

        case 27: // '\033'
            setAnimation(2, -1);
            break;

        case 28: // '\034'
            whackBusy = true;
            playAnim(21);
            break;

        case 18: // '\022'
            whackBusy = false;
            if (EnemyBasicAI[45] == 22 || EnemyBasicAI[45] == 25)
                setAnimation(2, -1);
            else
                setAnimation(19, -1);
            // The sign follows facing, and the size is EnemyBasicAI[29] doubled. Example: 10 gives
            // 20 when facing is 1 and -20 otherwise.
            currentActionSpeedX = facing != 1 ? -(EnemyBasicAI[29] << 1) : EnemyBasicAI[29] << 1;
            fxCooldown = 1500;
            break;

        case 29: // '\035'
            if (EnemyBasicAI[45] == 23) {
                setAnimation(2, -1);
                break;
            } else {
                playAnim(19);
            }
            break;

        case 33: // '!'
            fxCooldown = 5000;
            break;

        case 35: // '#'
            playAnim(25);
            scanEnemies();
            playSound(0);
            break;

        case 19: // '\023'
            playAnim(92);
            playIdleSound();
            break;

        case 20: // '\024'
            whackBusy = true;
            playAnim(18);
            break;

        case 21: // '\025'
            whackBusy = true;
            playAnim(15);
            break;

        case 22: // '\026'
            // Stat 3 gets 10 only when the actor has no health left on entry.
            if (health <= 0)
                GameEngine.addStat(3, 10);
            beingCarried = false;
            // The carry bookkeeping in GameEngine is reset only by the type-20 actor that had
            // carried something.
            if (EnemyBasicAI[45] == 20 && hasCarried) {
                GameEngine.carrierEnemyID = -1;
                GameEngine.countEnemyCarried = 0;
                GameEngine.carryInProgress = false;
                hasCarried = false;
            }
            EnemyBasicAI[72] = GameEngine.random(0, 99) < 50 ? 0 : GameEngine.random(0, 99) >= 50 ? -10240 : 10240;
            if (EnemyBasicAI[45] == 17 && onGround)
                playAnim(56);
            // With dynamicBlocking set, the idle sound plays and the break skips playSound(0).
            if (dynamicBlocking) {
                playIdleSound();
                break;
            }
            playSound(0);
            break;

        case 23: // '\027'
            playSound(0);
            break;

        case 24: // '\030'
            whackBusy = true;
            playAnim(88);
            playSound(0);
            break;

        case 25: // '\031'
            // `state` still holds the previous state here, so the sound is skipped when arriving
            // from any of the listed hit or death states.
            if (state != 22 && state != 23 && state != 35 && state != 40 && state != 19 && state != 24)
                playSound(0);
            health = 0;
            // The kill is only credited on the first entry into this state.
            if (GameEngine.hero != null && state != 25)
                awardKill(this, killReward);
            // Like the kill credit, these counter decrements and reviveLinked() only run on the
            // first entry into this state.
            if (state != 25) {
                // Each lookup may return null, and each result is checked before its counter is
                // lowered.
                Actor actor = getCachedById(GameEngine.focusActorId);
                if (actor != null)
                    actor.enemyCount2--;
                reviveLinked();
                Actor actor1 = findById(lastTargetId);
                if (actor1 != null)
                    actor1.bonusAmount--;
            }
            whackBusy = true;
            // When the sprite is already on animation 13, 117 or 109, no death animation is
            // started and the death is marked silent instead.
            if (sprite.getAnimation() != 13 && sprite.getAnimation() != 117 && sprite.getAnimation() != 109) {
                // With shields or dynamic blocking active, the death is deferred rather than
                // animated. These static flags are checked before the hero's state.
                if (actorShields)
                    deathDeferred = true;
                else if (dynamicBlocking)
                    deathDeferred = true;
                else if (GameEngine.hero.state == 33) {
                    // Used when the hero is in state 33; the animation is chosen by enemy kind.
                    if (EnemyBasicAI[45] == 25)
                        playAnim(39);
                    else if (EnemyBasicAI[45] == 22)
                        playAnim(31);
                    else
                        playAnim(26);
                } else if (state == 40) {
                    // This reads the previous state. For AI 25 this branch plays nothing, which
                    // leaves the current animation.
                    if (EnemyBasicAI[45] == 22)
                        playAnim(44);
                    else if (EnemyBasicAI[45] != 25)
                        playAnim(16);
                } else if (EnemyBasicAI[45] == 25)
                    playAnim(39);
                else if (EnemyBasicAI[45] == 22)
                    playAnim(31);
                else if (sprite.getAnimation() == 14)
                    playAnim(16);
                else
                    playAnim(110);
            } else {
                silentDeath = true;
            }
            // Set on every path through state 25, including silent and deferred deaths.
            deathTimer = 1500;
            break;

        case 26: // '\032'
            // Priority is onGround, then actorShields, then dynamicBlocking. fxCooldown becomes
            // 2000 on every path, but an animation and whackBusy only come with the first three.
            if (onGround) {
                whackBusy = true;
                playAnim(52);
                fxCooldown = 2000;
                break;
            }
            if (actorShields) {
                whackBusy = true;
                playAnim(86);
                fxCooldown = 2000;
                break;
            }
            if (dynamicBlocking) {
                whackBusy = true;
                playAnim(100);
                fxCooldown = 2000;
                break;
            } else {
                fxCooldown = 2000;
            }
            break;

        case 34: // '"'
            whackBusy = true;
            if (EnemyBasicAI[45] == 22 || EnemyBasicAI[45] == 25)
                playAnim(12);
            else
                playAnim(10);
            break;

        case 30: // '\036'
            whackBusy = true;
            if (EnemyBasicAI[45] == 25)
                playAnim(7);
            else
                playAnim(3);
            break;

        case 31: // '\037'
            whackBusy = true;
            playAnim(9);
            break;

        case 32: // ' '
            // prepareAttack runs first, and then attackPhase and hitBossCount are reset. For
            // enemyType 45 with AI 18, the next line replaces the zero with one of two configured
            // values picked by a roll.
            prepareAttack();
            whackBusy = true;
            attackPhase = 0;
            hitBossCount = 0;
            if (enemyType == 45 && EnemyBasicAI[45] == 18)
                hitBossCount = GameEngine.random(0, 99) >= 50 ? GameConfig.iEnemy45AI18AttackStateB : GameConfig.iEnemy45AI18AttackStateA;
            if (EnemyBasicAI[45] == 18)
                playAnim(8);
            break;

        case 38: // '&'
            // lockedY is static, so the last actor to enter state 38 sets the y that every actor
            // sees.
            setRealTarget(this);
            facing = ((posX > GameEngine.hero.posX) ? 0 : 1);
            if (EnemyBasicAI[45] == 22 || EnemyBasicAI[45] == 25)
                playAnim(26);
            else
                playAnim(94);
            lockedY = posY;
            break;

        case 39: // '\''
            whackBusy = true;
            if (EnemyBasicAI[45] == 22 || EnemyBasicAI[45] == 25)
                playAnim(27);
            else
                playAnim(95);
            break;

        case 40: // '('
            fxCooldown = 500;
            whackBusy = true;
            animFinished = true;

            if (EnemyBasicAI[45] == 22 || EnemyBasicAI[45] == 25)
                playAnim(28);
            else
                playAnim(116);
            // The sound depends on EnemyBasicAI[2] and not on index 45.
            if (EnemyBasicAI[2] == 5)
                playSound(16);
            else
                playSound(26);
            break;

        case 41: // ')'
            whackBusy = true;
            facing = (GameEngine.hero.posX - posX >= 0) ? 1 : 0;
            if (EnemyBasicAI[45] == 22 || EnemyBasicAI[45] == 25)
                playAnim(11);
            else
                playAnim(98);
            break;

        case 42: // '*'
            whackBusy = true;
            playAnim(10);
            break;

        case 43: // '+'
            whackBusy = true;
            playAnim(5);
            break;

        case 44: // ','
            whackBusy = true;
            playAnim(63);
            break;

        case 45: // '-'
            fxCooldown = 3000;
            whackBusy = false;
            playAnim(1);
            break;

        case 37: // '%'
            // States 37, 50 and 51 only start an animation for the one AI value each names; others
            // just change state.
            if (EnemyBasicAI[45] == 25) {
                whackBusy = true;
                playAnim(40);
            }
            break;

        case 49: // '1'
            whackBusy = true;
            playAnim(37);
            GameEngine.playEffect(1, 36, false);
            break;

        case 50: // '2'
            if (EnemyBasicAI[45] == 22) {
                whackBusy = true;
                playAnim(19);
            }
            break;

        case 51: // '3'
            if (EnemyBasicAI[45] == 22) {
                whackBusy = true;
                playAnim(20);
            }
            break;
        }
        // Runs after the main switch, so state 14 gets its effect after playAnim(97) has started.
        switch (stateDirected) {
        case 14: // '\016'
            GameEngine.playEffect(1, 28, false);
            break;
        }
        // Assigned last so that branches above, such as state 25, compare against the state being
        // left.
        state = stateDirected;
    }

    public final void release()
    {
        // Nulling the field after free() makes a second call do nothing.
        if (sprite != null) {
            sprite.free();
            sprite = null;
        }
    }

    /**
     * Static, so one setting changes how states 2, 25 and 26 behave for every actor.
     */
    public static boolean dynamicBlocking = false;
    public static boolean actorShields = false;
    private static int lockedY;
    boolean animFinished;
    int enemyId;
    int health;
    int state;
    private int killReward;
    int enemyType;
    boolean onGround;
    int posX;
    int posY;
    boolean hasCarried;
    int EnemyBasicAI[];
    private int attackTimer;
    private int deathTimer;
    private boolean silentDeath;
    private boolean whackBusy;
    private int currentActionStage;
    private int hitFrame;
    private int currentActionSpeedX;
    private int attackPhase;
    private int hitBossCount;
    private int fxCooldown;
    /**
     * Holds 1 or 0; the methods set 1 when the hero's x is at or past posX.
     */
    int facing = 1;
    /**
     * Cleared together with the held actor's carryHolder when state 8 is entered through
     * setStateDirected.
     */
    private Actor carried = null;
    boolean deathDeferred = false;
    boolean beingCarried = false;
    /**
     * Starts as the negation of the GameConfig default. States 15 and 16 set and clear it.
     */
    boolean alwaysActive = !GameConfig.inactiveByDefault;
    int spriteId = -1;
    private int enemyCount2 = 0;
    /**
     * Cleared on a drop and on entering state 6 or 48.
     */
    private Actor carryHolder = null;
    private int bonusAmount = 0;
    private int lastTargetId = -1847;
    public AnimatedSprite sprite = null;

}
