/*
 * Runs one pooled game object whose per-frame behaviour is a state machine driven by sprite
 * animation completion and the frame time. A static pool of 30 instances is built once and later
 * re-added to the active list instead of being rebuilt. Movement states walk the list from
 * listHead through nextEnemy, checking live type-45 actors for mask overlap to block a push or to
 * damage them during a slide. Trigger actors fire engine events once, guarded by flag bit 0x4000.
 * tryAttack lets some actors pick an evasive move from a random roll and the player's state.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable
{
    static Actor grabbedTarget = null;
    static Actor listHead = null;

    private static boolean enemyPaused = false;
    public static boolean armored = false;
    public static boolean blocked = false;

    /**
     * Builds the 30 pooled actors, each from its own copy of the same parameter literal, with
     * animation set up. It also resets the shared timer slot and builds the shared sprite from
     * animSets[13].
     */
    static Actor[] createPool()
    {
        Actor[] units = new Actor[30];
        for (int index = 0; index < 30; index++)
        {
            units[index] = createUnit(new int[] { -9, -12, 0, 0, 0});
            units[index].initAnimation();
        }
        lockedSlot = -1;
        fontRef = new Sprite(GameEngine.animSets[13], 0, 0);
        return units;
    }

    /**
     * Builds the pool on first use. Later calls add each of the 30 existing instances back to the
     * list with argument 1, so their objects are reused.
     */
    static void resetPool()
    {
        if (GameEngine.pool == null)
            GameEngine.pool = createPool();
        else
            for (int index = 0; index < 30; index++)
                addToList(GameEngine.pool[index], 1);
    }

    /**
     * Advances this actor's state machine by one frame; animDone is read once so that every branch
     * sees the same finished flag.
     */
    private void updateState()
    {
        boolean animDone = sprite.isAnimFinished();
        switch (state)
        {
            case 4: // '\004'
                if (animDone)
                {
                    // Fires event 100 only when params[3] holds neither sentinel, -1 or 0xffff.
                    if (params[3] != -1 && params[3] != 0xffff)
                        GameEngine.fireEvent(100, params[4], params[3], -1, -1);
                    setStateWithAnim(5);
                    if (params[10] == 1)
                        animFrame3 = 1000;
                }
                break;

            case 5: // '\005'
                if (params[10] == 1)
                {
                    if (animFrame3 <= 0)
                    {
                        type = -1;
                        break;
                    }
                    animFrame3 -= GameEngine.frameDelta;
                }
                break;

            case 3: // '\003'
                if (grabbedTarget == this)
                    posX = params[11] + GameEngine.player.posX;
                if (animDone)
                    if (GameEngine.player.state == 53)
                        setStateWithAnim(1);
                    else
                        setStateWithAnim(0);
                break;

            case 1: // '\001'
                // Push state: the actor is pinned to the player plus params[11], and savedX lets
                // the move be undone if it overlaps a blocker.
                int savedX = posX;
                posX = GameEngine.player.posX + params[11];
                isVisibleFlag = false;
                int[] pathMask = getPathMask2();
                boolean hit = false;
                Actor cursor = listHead;
                do
                {
                    if (cursor == null) break;
                    if (cursor != null && cursor.type == 45 && !cursor.dead && !cursor.finished && cursor.health > 0)
                    {
                        // Actors more than 9600 apart vertically are skipped before the costlier
                        // mask test.
                        if (GameEngine.abs(cursor.posY - posY) > 9600)
                        {
                            cursor = cursor.nextEnemy;
                            continue;
                        }
                        if (intersects(cursor.getPathMask0(), pathMask))
                        {
                            hit = true;
                            break;
                        }
                    }
                    cursor = cursor.nextEnemy;
                } while (true);
                if (hit)
                {
                    GameEngine.log("collision while push");
                    posX = savedX;
                    sprite.playAnim(params[0], -1);
                    // The player is moved back as well, so the player-to-actor offset stays
                    // params[11] and the pair cannot move through the blocker.
                    GameEngine.player.posX = posX - params[11];
                }
                break;

            case 2: // '\002'
                // Slide state lasts until cooldown4 runs out, then returns to state 0.
                if (cooldown4 <= 0)
                {
                    setStateWithAnim(0);
                    break;
                }
                cooldown4 -= GameEngine.frameDelta;
                savedX = posX;
                // Speed and position are integrated in fixed point with a shift of 10. With
                // params[13] = 2048 and frameDelta = 33, speed grows by 2048*33>>10 = 66 per
                // frame.
                params[12] += (params[13] * GameEngine.frameDelta) >> 10;
                posX += (params[12] * GameEngine.frameDelta) >> 10;
                pathMask = getPathMask2();
                cursor = listHead;
                do
                {
                    if (cursor == null) break;
                    if (cursor != null && cursor.type == 45 && !cursor.dead && !cursor.finished && cursor.health > 0)
                    {
                        if (GameEngine.abs(cursor.posY - posY) > 9600)
                        {
                            cursor = cursor.nextEnemy;
                            continue;
                        }
                        // Every overlapping live type-45 actor is hit on each slide frame, not
                        // only the first one found.
                        if (intersects(cursor.getPathMask0(), pathMask))
                            cursor.onHit(params[2], cursor.randomAnimId(), 0);
                    }
                    cursor = cursor.nextEnemy;
                } while (true);
                // The placement test is made 19200 ahead of posX. If it fails, the step is undone
                // and the slide ends at once.
                if (!canPlaceAt(posX + 19200, posY))
                {
                    posX = savedX;
                    cooldown4 = 0;
                    setStateWithAnim(0);
                }
                break;
        }
    }

    /**
     * Runs only while the static blocked flag is set. Both effect timers count down by the same
     * distance each frame.
     */
    private void applyFall()
    {
        if (blocked)
        {
            int fallDis = (baseShift * GameEngine.frameDelta) >> 10;
            // Adding 128 before the shift by 8 rounds the logged distance to the nearest whole
            // unit.
            GameEngine.log((new StringBuffer()).append("fallDis:").append(fallDis + 128 >> 8).toString());
            effectTimerA -= fallDis;
            effectTimerB -= fallDis;
            if (GameEngine.cameraTarget.posY + (GameEngine.cameraOffset << 8) >= bounds[3])
                GameEngine.scrollCamera(bounds[3] - bounds[1]);
            // When timer A runs out and this actor is the carrier, it clears the shared carrier
            // and removes itself.
            if (effectTimerA < 0 && params[3] >= 0 && GameEngine.player.health > 0 && this == carrier)
            {
                carrier = null;
                type = -1;
            } else
            if (effectTimerB < 0 && (effectTimerA < params[2] || params[2] < 0))
            {
                effectTimerB = params[1];
                if (attackEffect != null)
                {
                    Actor effect = attackEffect;
                    // Shift binds more loosely than addition, so the final << 8 scales the whole
                    // sum, not only the bracketed term.
                    int spawnX = Sprite.baseOffsetY(1) + GameEngine.cameraOffset + (baseShift * GameEngine.frameDelta + 128 >> 8 >> 10) << 8;
                    int roll = GameEngine.randomRange(0, 2);
                    effect.posY = spawnX;
                    // An odd roll places the effect at the carrier's left bound with flags 0. An
                    // even roll places it at the right bound with flags 1, and that value is
                    // copied to the sprite flip.
                    boolean side = roll % 2 == 1;
                    effect.flags = side ? 0 : 1;
                    effect.posX = side ? carrier.bounds[0] : carrier.bounds[2];
                    effect.dead = false;
                    effect.depth = -1;
                    if (GameEngine.platform == 5)
                        effect.sprite.playAnim(0, -1);
                    else
                    if (GameEngine.platform == 7)
                        effect.sprite.playAnim(0, -1);
                    effect.sprite.flip = effect.flags;
                }
            }
        }
    }

    private void onLand()
    {
        if (GameEngine.platform == 5)
            sprite.playAnim(1, 1);
        else
        if (GameEngine.platform == 7)
            sprite.playAnim(1, 1);
    }

    /**
     * Bit 0x4000 makes a trigger fire once. Branches that clear it again leave the trigger armed
     * for a later call.
     */
    private void executeTrigger()
    {
        if ((flags & 0x4000) != 0)
            return;
        flags |= 0x4000;
        // If bit 0x2000 is set, bit 0x1000 is cleared before handling.
        if ((flags & 0x2000) != 0)
            flags &= 0xffffefff;
        // For the combo-type triggers (2 and 19 to 22), event type 20 is sent first whenever
        // params[9] is nonzero.
        switch (params[0])
        {
            case 2: // '\002'
            case 19: // '\023'
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
                if (params[9] != 0)
                    GameEngine.runEvent(params[9], 20, -1, -1);
                break;
            default:
                break;
        }
        switch (params[0])
        {
            case 0: // '\0'
                // Type 0 clears the once-bit straight away, so it re-arms on every call.
                flags &= 0xffffbfff;
                break;

            case 9: // '\t'
                GameEngine.log((new StringBuffer()).append("DAMAGE TRIGGER! (").append(params[7]).append(")").toString());
                GameEngine.player.takeDamage(params[7]);
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 19: // '\023'
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 18: // '\022'
                // Trigger 2 with no pending action starts HUD animation 28 on the first call.
                // Later calls advance it and set enemyPaused.
                if (params[0] == 2 && GameEngine.pendingAction == -1)
                {
                    if (GameEngine.hud.getAnimId() != 28)
                    {
                        GameEngine.hud.playAnim(28, -1);
                    } else
                    {
                        GameEngine.hud.advance(GameEngine.frameDelta);
                        enemyPaused = true;
                    }
                    GameEngine.hud.setPos(Screen.hudAnchorX, Screen.hudAnchorY);
                }
                if (params[0] != 2)
                    enemyPaused = false;
                int action = 1;
                // The && binds tighter, so trigger 18 only counts here when nothing is grabbed. A
                // matching trigger re-arms itself, marks bit 0x1000 and skips the action unless
                // the combo test below passes.
                if (params[0] == 2 || params[0] == 2 || params[0] == 19 || params[0] == 20 || params[0] == 21 || params[0] == 22 || params[0] == 18 && grabbedTarget == null)
                {
                    flags &= 0xffffbfff;
                    flags |= 0x1000;
                    action = 0;
                }
                int currentState = GameEngine.getPlayerState();
                // Each combo trigger matches either a combo index or a pair of player states. For
                // example, trigger 20 passes with comboIndex 3 or player state 3 or 10, as long as
                // the player is not finished and not in states 27 to 29.
                if (!GameEngine.player.finished && GameEngine.player.state != 27 && GameEngine.player.state != 28 && GameEngine.player.state != 29 && (params[0] == 2 && GameEngine.comboState == 11 || params[0] == 19 && GameEngine.comboIndex == 1 || params[0] == 20 && GameEngine.comboIndex == 3 || params[0] == 21 && GameEngine.comboIndex == 5 || params[0] == 22 && GameEngine.comboIndex == 7 || params[0] == 2 && (currentState == 5 || currentState == 11) || params[0] == 19 && (currentState == 1 || currentState == 8) || params[0] == 20 && (currentState == 3 || currentState == 10) || params[0] == 21 && (currentState == 4 || currentState == 12) || params[0] == 22 && (currentState == 2 || currentState == 14)))
                {
                    GameEngine.comboState = 0;
                    if (params[9] != 0)
                        GameEngine.runEvent(params[9], 21, -1, -1);
                    flags |= 0x4000;
                    action = 1;
                }
                // A positive params[5] names the event to run with params 6 to 8. Otherwise params
                // 6 to 9 go straight to fireEvent.
                if (action == 1)
                    if (params[5] <= 0)
                    {
                        GameEngine.log((new StringBuffer()).append("Execute Action Trigger Event ").append(uniqueId).toString());
                        GameEngine.fireEvent(params[6], params[7], params[8], params[9], -1);
                    } else
                    {
                        GameEngine.log((new StringBuffer()).append("Execute Action Trigger Event for ID = ").append(params[5]).toString());
                        GameEngine.runEvent(params[5], params[6], params[7], params[8]);
                    }
                break;
        }
    }

    /**
     * Advances the shared sprite only while a slot is held and its animation is still running.
     * Once it finishes, the slot is released as -1.
     */
    private static void updateTimer()
    {
        if (lockedSlot >= 0 && !fontRef.isAnimFinished())
            fontRef.advance(GameEngine.frameDelta);
        else
            lockedSlot = -1;
    }

    static void stopTimer()
    {
        if (lockedSlot >= 0)
            fontRef.stop();
    }

    /**
     * Reports whether the player is in one of the listed states; tryAttack reacts only then.
     */
    private static boolean isChaseState()
    {
        boolean isChase = false;
        switch (GameEngine.player.state)
        {
            case 15: // '\017'
            case 18: // '\022'
            case 19: // '\023'
            case 12: // '\f'
            case 11: // '\013'
            case 13: // '\r'
            case 21: // '\025'
            case 47: // '/'
            case 23: // '\027'
            case 20: // '\024'
            case 22: // '\026'
            case 38: // '&'
            case 14: // '\016'
            case 40: // '('
            case 39: // '\''
            case 37: // '%'
            case 26: // '\032'
                isChase = true;
                break;
        }
        return isChase;
    }

    private void tryAttack()
    {
        // Only actors whose params[45] is 21 or 23 react, and never while the static armored or
        // blocked flags are set.
        if (armored || blocked || params[45] != 21 && params[45] != 23)
            return;
        if (state != 0 && state != 1 && state != 4 && state != 17 && state != 11 || state == 12 || !isChaseState())
            return;
        boolean canAttack;
        // For player states 37 to 40, the actor counts if it is within 23040 on either side.
        // Otherwise it must be on the side the player faces: with facing 1 and the player at 1000,
        // an actor at 20000 qualifies (1000 ≤ 20000 ≤ 24040).
        if (GameEngine.player.state == 37 || GameEngine.player.state == 39 || GameEngine.player.state == 40 || GameEngine.player.state == 38)
            canAttack = posX <= GameEngine.player.posX + 23040 && posX >= GameEngine.player.posX - 23040;
        else
            canAttack = (GameEngine.player.facing != 1 || posX >= GameEngine.player.posX && posX <= GameEngine.player.posX + 23040)
                    && (GameEngine.player.facing != 0 || posX <= GameEngine.player.posX && posX >= GameEngine.player.posX - 23040);
        if (!canAttack)
            return;
        updateFacing2();
        int roll = GameEngine.randomRange(0, 100);
        // Type 23 goes to state 12 on a roll below 30 and tries to move on a roll below 60. Type
        // 21 only goes to state 12, on a roll below 60.
        if (params[45] == 23)
        {
            if (roll < 30)
            {
                resetVelocity();
                setState5(12);
            } else
            if (roll < 60)
            {
                int subRoll = GameEngine.randomRange(0, 150);
                found = false;
                if (subRoll < 50)
                {
                    // Up to 10 random X positions on the player's row are tried; the first one
                    // that fits starts state 15 with attackPhase 2.
                    for (int attempt = 0; attempt < 10; attempt++)
                    {
                        targetX = 256 * (Sprite.randomOffset(1) + GameEngine.randomRange(34, 446));
                        targetY = GameEngine.player.posY;
                        if (!canPlaceAt(targetX, targetY))
                            continue;
                        attackPhase = 2;
                        found = true;
                        setState5(15);
                        break;
                    }

                }
                if (subRoll >= 50 || !found)
                {
                    targetY = GameEngine.player.posY;
                    // Falls back to a spot 17152 from the player. The right side is used when
                    // subRoll is below 100 and the left otherwise, then the other side is tried.
                    // If neither fits, the state does not change.
                    int dir = subRoll < 100 ? 1 : -1;
                    targetX = GameEngine.player.posX + dir * 17152;
                    if (canPlaceAt(targetX, targetY))
                    {
                        attackPhase = 2;
                        setState5(15);
                    } else
                    {
                        targetX = dir * -1 * 17152 + GameEngine.player.posX;
                        if (canPlaceAt(targetX, targetY))
                        {
                            attackPhase = 2;
                            setState5(15);
                        }
                    }
                }
            }
        } else
        if (roll < 60)
        {
            resetVelocity();
            setState5(12);
        }
    }

    /**
     * Holds -1 when no slot is locked; updateTimer and stopTimer only act on the shared sprite
     * while it is 0 or more.
     */
    private static int lockedSlot;

    private static Sprite fontRef = null;

    int uniqueId;
    int health;
    int state;
    Actor nextEnemy;
    int type;
    int posX;
    int posY;
    private int depth;
    int flags;
    int[] params;
    int[] bounds;
    private boolean isVisibleFlag;
    private int attackPhase;
    private int targetX;
    private int targetY;
    boolean dead = false;
    boolean finished = false;
    private int cooldown4;
    private Actor attackEffect = null;
    private boolean found = false;
    private int effectTimerA = 0;
    private int effectTimerB = 0;
    public Sprite sprite = null;
    int animFrame3;
    /**
     * Shared between instances; applyFall compares it with this to decide which actor removes
     * itself when timer A runs out.
     */
    private static Actor carrier = null;
    /**
     * Rate used by applyFall: each frame it moves baseShift*frameDelta>>10.
     */
    static int baseShift;
}
