package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable
{
    static Image[] effects = null;
    static int spawnCount = 0;
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;
    private static int[] keyState = new int[4];
    public static boolean paused2 = false;
    static int focusY;
    static int focusZ;
    static int sharedState;
    public static boolean criticalEnabled = false;
    int id;
    int type;
    int posX;                    // 世界X坐标 (Q8.8定点)
    int posY;                    // 世界Y坐标 (Q8.8定点)
    private int layer;
    int screenX;
    int screenY;
    int health;                  // 当前生命值
    int maxHealth;
    int state;                   // 当前FSM状态
    Actor next;                  // 全局列表链接
    Actor nextUnit;              // 视野列表链接
    int[] params;
    int[] bounds;
    private int[] bodyXs;
    private static int comboCount;
    public static int chooseMove;
    public static int bonusTimer;
    static int bossCount;
    private static Actor cinematicTarget;
    private static Actor currentEvent;
    private int burstTicks;
    private static int speedX;
    private static int speedY;
    int facing = 1;
    private int stateTimer2;
    private int animIndex = -1;
    private int frameIndex = -1;
    boolean frozen;
    boolean dead = false;
    boolean removed = false;
    boolean invulnerable = false;
    static int cinematicTarget2 ;
    private static boolean inputLatched ;
    int accel = 0;
    static int difficultyLevel;
    private static int defaultPower ;
    private static boolean actionHeld ;
    int actorSubKind = 0;
    private int stepCounter = 0;
    private Actor linkedActor = null;
    static Actor leaderActor;
    private static boolean actedFlag;
    private int lastFrame = 0;    // 帧计数
    private int activeCount = 0;
    private int childCount2 = 0;
    private int groupId = -1847;
    public Animator animator = null;

    private void applyDrift()
    {
        if ( paused2 )
        {
            if ( currentEvent != null )
            {
                // The X position stays inside the current event's horizontal bounds, from
                // bounds[0] to bounds[2].
                posX = Game.clamp( posX, currentEvent.bounds[0], currentEvent.bounds[2] );
            }

            // Drift is applied only while paused2 is set. Positions are Q8.8, so shifting right by
            // 10 leaves a quarter pixel of movement per unit of cinematicTarget2 times deltaTime;
            // a product of 4096 moves 4 pixels.
            posY += ( cinematicTarget2 * Game.deltaTime ) >> 10;
            // The view Y is in pixels, so it is shifted into Q8.8 before clamping. With view Y 100
            // and screenHeight 320, posY is held between 25600 and 107520.
            int leftPos = ( Animator.getViewY( 1 ) << 8 );
            int rightPos = ( leftPos + ( Game.screenHeight << 8 ) );
            posY = Game.clamp( posY, leftPos, rightPos );
        }
    }

    private void countEnemies()
    {
        int childCountTemp = 0;
        StringBuffer powerBuffer;
        Actor actor = actorLists[1];
        while ( actor != null )
        {

            // The owner id sits in a different field for each type: params[43] for 45, params[0]
            // for 41 and 46, and params[1] for 49, 50 and 51.
            if ( actor.type == 45 ) {
                if (actor.params[43] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            }else if ( actor.type == 41 ) {
                if (actor.params[0] == id) {
                    // A type 41 actor adds its params[2] count, not one.
                    childCountTemp += actor.params[2];
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("gen enemy:").append(actor.params[2]);
                }
            }else if ( actor.type == 46 ) {
                if (actor.params[0] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            }else if ( actor.type == 49 ) {
                if (actor.params[1] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            } else if ( actor.type == 50 ) {
                if (actor.params[1] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            } else if ( actor.type == 51 )
            {
                if (actor.params[1] == id) {
                    ++childCountTemp;
                    powerBuffer = new StringBuffer();
                    powerBuffer.append("ENEMY ID:").append(actor.id);
                }
            }
            actor = actor.next;
        }
        activeCount = childCountTemp;
        powerBuffer = new StringBuffer();
        powerBuffer.append("Enemy count:").append(activeCount).append("    ").append((int)(this.id));
    }

    static void resetTargetFlags()
    {
        if (Game.eventId != -1) {
            Actor actor = actorLists[1], generator = null;

            while (actor != null) {
                // Actors of type 45, 49, 50 and 51 with no health left are skipped. Type 41 is
                // handled whatever its health.
                if (actor.type == 45) {
                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[43] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                            if (actor.state != 43 && actor.state != 44) {
                                actor.setState3(0);
                            }

                            if (actor.animator.getAnimationId() == 1) {
                                actor.stateTimer2 = 250;
                            } else {
                                actor.stateTimer2 = 1000;
                            }
                            actor.stateTimer2 = 1000;
                        }
                    }
                } else if (actor.type == 41) {
                    if (actor.params[0] == Game.eventId) {
                        actor.dead = false;
                        actor.removed = false;
                        Actor enemy = findByUniqueId(Game.eventId, 3);
                        if (enemy != null) {
                            // The generator's childCount2 grows by the difference between the
                            // owner's activeCount and this generator's params[2].
                            actor.childCount2 += enemy.activeCount - actor.params[2];
                            // If several type 41 actors match, the last one whose owner is found
                            // becomes the group leader for the pass below.
                            generator = actor;
                        }
                    }
                } else if (actor.type == 49) {

                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[1] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                        }
                    }
                } else if (actor.type == 50) {
                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[1] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                        }
                    }
                } else if (actor.type == 51) {
                    if (actor.health <= 0) {
                        actor = actor.next;
                        continue;
                    } else {
                        if (actor.params[1] == Game.eventId) {
                            actor.dead = false;
                            actor.removed = false;
                        }
                    }
                }
                actor = actor.next;
            }

            if (generator != null) {
                for (Actor member = actorLists[1]; member != null; ) {
                    if (member.type == 45)
                   {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[43] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    else if (member.type == 49)
                    {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[1] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    else if (member.type == 50)
                    {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[1] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    else if (member.type == 51)
                    {
                        if (member.health <= 0) {
                            member = member.next;
                            continue;
                        } else {
                            if (member.params[1] == Game.eventId) {
                                member.groupId = generator.id;
                            }
                        }
                    }
                    member = member.next;
                }

            }
        }
    }

    private static void advanceStreak()
    {
        if (actedFlag) {
            // focusY is incremented before the comparison, so records[2] always keeps the highest
            // streak reached.
            if (++focusY > Game.records[2])
                Game.records[2] = focusY;
            focusZ = 0;
            difficultyLevel = 2000;
        }
    }

    private void resetCounters()
    {
        speedX = 0;
        speedY = 0;
        burstTicks = 0;
        // accel is kept while in state 2 and cleared in every other state.
        if (state != 2)
            accel = 0;
    }

    private void removeOwnedObjects()
    {
        Actor actor = actorLists[1];
        while (actor != null) {
            if (actor != null && (isBonusType(actor.type) || actor.type == 41 || actor.type == 42) && !actor.removed) {
                switch (actor.type) {

                    case 41:
                        if (actor.params[0] == id) {
                            // Owned actors are marked with type -1 rather than unlinked, so the
                            // walk along next stays intact.
                            actor.type = -1;
                        }
                        break;

                    case 42:
                        if (actor.params[0] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 45:
                        if (actor.params[43] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 46:
                        if (actor.params[0] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 47:
                        if (actor.params[0] == id) {
                            actor.type = -1;
                        }
                        break;
                    case 49:
                        if (actor.params[1] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 50:
                        if (actor.params[1] == id) {
                            actor.type = -1;
                        }
                        break;

                    case 51:
                        if (actor.params[1] == id) {
                            actor.type = -1;
                        }
                        break;
                }

            }
            actor = actor.next;
        }
    }

    private boolean canAttack()
    {
        if ( frozen )
            return false;
        if ( paused2 )
            return false;
        // With criticalEnabled set, only state 11 allows an attack.
        if ( criticalEnabled )
            return state == 11;
        return state == 11 ||
                state == 12 ||
                state == 13 ||
                state == 15 || state == 26;
    }

    private static void resetAttackState()
    {
        // -1 means no direction has been chosen.
        defaultPower = -1;
        actionHeld = false;
    }

    private void updateInputCommands()
    {
        // spawnCount is set only when it has run down to zero, so holding frame 4 does not restart
        // it.
        if ( animator.getFrame() == 4 && spawnCount == 0 )
            spawnCount = 5;

        // Attack button while in an attack-capable state
        if ((Game.keyCode == 11 && canAttack())
                || ((Game.isKeyDown(5) || Game.isKeyDown(11)) && canAttack()))
        {
            // The key code is consumed, so the same press is not read again on the next update.
            Game.keyCode = 0;
            actionHeld = true;
            inputLatched = true;
        }

        if ((Game.touchKey == 1 && canMoveInto(1))
                || (( Game.isKeyDown(8) || Game.isKeyDown(1) ) && canMoveInto(1)))
        {
            actionHeld = true;
            inputLatched = true;
            // The blocks run in order, so when several directions are held, the last one sets
            // defaultPower.
            defaultPower = 18;
        }

        if ((Game.touchKey == 7 && canMoveInto(2))
                || (( Game.isKeyDown(14) || Game.isKeyDown(2) ) && canMoveInto(2)))
        {
            actionHeld = true;
            inputLatched = true;
            defaultPower = 19;
        }

        // Result depends on the facing direction

        if ((Game.touchKey == 3 && canMoveInto(3))
                || (( Game.isKeyDown(10) || Game.isKeyDown(3) ) && canMoveInto(3)))
        {
            actionHeld = true;
            inputLatched = true;
            // Facing 0 swaps the results of directions 3 and 4 between 20 and 21.
            if ( facing == 0 )
            {
                defaultPower = 20;
            } else
            {
                defaultPower = 21;
            }
        }

        // Result depends on the facing direction

        if (( Game.touchKey == 5 && canMoveInto(4)) || (( Game.isKeyDown(12) ||
                Game.isKeyDown(4) ) && canMoveInto(4)))
        {
            actionHeld = true;
            inputLatched = true;
            if ( facing == 0 )
            {
                defaultPower = 21;
            } else
            {
                defaultPower = 20;
            }
        }
    }

    private boolean findTarget()
    {
        if ( frozen )
            return false;

        if ( criticalEnabled )
            return false;

        if ( paused2 )
            return false;
        // While the leader is alive, only the leader is considered.
        if ( leaderActor != null && leaderActor.health > 0 )
        {
            int nx;
            boolean inRange = inRange( true, leaderActor );
            if ( !inRange )
            {
                // Adding 0x80 before the shift rounds Q8.8 to the nearest pixel, because + binds
                // tighter than >>. For example, 0x1280 becomes 19.
                nx = ( posX + 0x80 >> 8 );
                int ny = ( leaderActor.posX + 0x80 >> 8 );
                // tmp is how far the leader lies ahead in the facing direction. Below 0xAF pixels
                // the search fails.
                int tmp = facing == 1 ? ( ny - nx ) : ( nx - ny );
                if ( tmp < 0xAF )
                    return false;
            } else if ( canMoveTo( getFrontX( leaderActor ), leaderActor.posY ) &&
                    !canHit( getFrontX( leaderActor ), leaderActor.posY, true ) &&
                    !findHitTarget( getFrontX( leaderActor ), leaderActor.posY, false, leaderActor ) &&
                    isPathClear( posX, posY, getFrontX( leaderActor ), leaderActor.posY ) )
            {
                cinematicTarget = leaderActor;
                // comboCount keeps the approach X in front of the chosen target.
                comboCount = getFrontX( cinematicTarget );
                return true;
            }
        }

        // Without a living leader, scan the visible list for a reachable enemy
        if ( leaderActor != null && leaderActor.health > 0 )
        {
            return false;
        }

        // The scan walks the visible list from its head, so the first actor that qualifies in
        // priority order becomes the target.
        for ( Actor actor = player;
              actor != null; actor = actor.nextUnit )
        {
            if ( actor.type != 45 || actor.health <= 0 || actor.dead )
                continue;

            if ( !inRange( false, actor ) )
                continue;

            if ( canMoveTo( getFrontX( actor ), actor.posY ) &&
                    !canHit( getFrontX( actor ), actor.posY, true ) &&
                    !findHitTarget( getFrontX( actor ), actor.posY, false, actor ) &&
                    isPathClear( posX, posY, getFrontX( actor ), actor.posY ) )
            {
                cinematicTarget = actor;
                comboCount = getFrontX( cinematicTarget );
                return true;
            }
        }
        return false;
    }

    private static boolean isSpecialType()
    {
        Animator animator = Game.hero.animator;
        int kind = animator.getAnimationId();
        return kind == 6 || kind == 10;
    }

    public static void resetSlots()
    {
        Game.savedMoveA = 0;
        chooseMove = 0;
        // Timers reset to 1 and moves reset to 0.
        Game.savedTimerA = 1;
        bonusTimer = 1;
    }

    public static void storeSlotA()
    {
        // advanceLevel(false) runs before the move and timer are copied into the slot.
        advanceLevel(false);
        Game.savedMoveA = chooseMove;
        Game.savedTimerA = bonusTimer;
    }

    public static void storeSlotB()
    {
        advanceLevel(false);
        Game.savedMoveB = chooseMove;
        Game.savedTimerB = bonusTimer;
    }

    public static void restoreSlotB()
    {
        // The slot values are restored before advanceLevel(true) runs.
        chooseMove = Game.savedMoveB;
        bonusTimer = Game.savedTimerB;
        advanceLevel(true);
    }

    static void clearAll()
    {
        player = null;


        for (int i = 0; i < 7; i++) {
            if(i!=4) {
                // Each pass releases and unlinks the head. The loop ends only if unlink takes the
                // actor off actorLists[i]. List 4 is never cleared here.
                while (actorLists[i] != null) {
                    (actorLists[i]).release();
                    (actorLists[i]).unlink();
                }
            }
        }
        Game.clearScene();
    }

    private void setState2(int state1)
    {
        state = state1;
        int animId = -1;
        int looping = 0;

        switch ( state )
        {
            case 0:
                break;

            case 1:
                resetChase();
                animId = 24;
                looping = 1;
                break;

            case 2:
                animId = 25;
                break;

            case 3:
                // Facing is set to 0 and the position is taken from the hero: 0x2A00 is 42 pixels
                // to the side when the hero faces 0, and 0xAA00 is 170 pixels less in Y.
                facing = 0;
                if ( Game.hero.facing == 1 )
                {
                    posX = Game.hero.posX;
                } else
                {
                    posX = Game.hero.posX + 0x2A00;
                }
                posY = Game.hero.posY - 0xAA00;
                // The screen position is refreshed so it matches the new world position at once.
                updateScreenPosition();
                animId = 26;
                break;
        }

        if ( animId != -1 )
            moveTo( animId, (looping != 0) ? 1 : -1 );
    }

    private Actor getLinkedActor()
    {
        // The lookup result is cached. A failed lookup leaves null, so the search runs again on
        // the next call.
        if ( linkedActor == null )
            linkedActor = findAnyById( params[11] );
        return linkedActor;
    }

    static void buildVisibleList()
    {
        // Cache the view position
        Game.viewX = Animator.getViewX(1);
        Game.viewY = Animator.getViewY(1);

        Actor actor = actorLists[1];
        player = null;

        int centerX = Animator.getViewX(1);
        int centerY = Animator.getViewY(1);
        // keyState holds the visible rectangle in Q8.8, with a 320-pixel margin on every side.
        // With view X 1000 and screenWidth 480, it spans from 680<<8 to 1800<<8.
        keyState[0] = ( centerX - 320 ) << 8; // visibleLeft
        keyState[1] = ( centerY - 320 ) << 8; // visibleTop
        keyState[2] = ( centerX + 320 + Game.screenWidth ) << 8; // visibleRight
        keyState[3] = ( centerY + 320 + Game.screenHeight ) << 8; // visibleBottom

        while ( actor != null )
        {
            Actor nextActor = actor.next;
            boolean visible;

            // Type 7 with params[0] == 0 is tested by its own bounds, or by the linked actor's box when params[11] is set
            if ( actor.type == 7 && actor.params[0] == 0 )
            {
                // When params[11] is positive, the actor it names must be found. Its bodyXs box is
                // then tested in place of this actor's bounds.
                if ( actor.params[11] > 0 )
                {
                    visible = rectsOverlap( actor.getLinkedActor().bodyXs, keyState );
                } else
                {
                    visible = rectsOverlap( actor.bounds, keyState );
                }
            } else
            {
                visible = actor.isOnScreen();
            }

            if ( visible )
            {
                if ( player == null )
                {
                    player = actor;
                    actor.nextUnit = null;
                } else
                {
                    // Insert into the visible list ordered by priority
                    Actor cursor = player;
                    int actorPriority = actor.priority();

                    Actor previous = null;
                    Actor nextCursor;
                    // The list stays in ascending priority. The strict > stops at the first entry
                    // of equal or higher priority, so a new actor goes in front of earlier ones
                    // with the same priority.
                    for ( ; cursor != null && actorPriority > cursor.priority(); cursor = nextCursor )
                    {
                        nextCursor = cursor.nextUnit;
                        previous = cursor;
                    }

                    actor.nextUnit = cursor;
                    if ( previous == null )
                    {
                        player = actor;
                    } else
                    {
                        previous.nextUnit = actor;
                    }
                }
            }
            actor = nextActor;
        }
    }

    private boolean isDangerous()
    {
        // Zero health still counts. Only negative health rules an actor out.
        if ( health < 0 )
            return false;
        if ( type == 45 && state != 22 &&
                state != 25 )
            return true;
        if ( type == 49 && canAct() )
            return true;
        if ( type == 50 && canChangeState() )
            return true;

        // Type 51 is dangerous whenever its health is not negative.
        if ( type == 51 )
            return true;
        return false;
    }

    private void drawAnimation()
    {
        if ( Game.showEffects && animIndex != -1 )
        {
            // The frame is chosen from the global frame counter, taken modulo the effect's frame
            // count.
            int frame = Game.frameCounter % effects[0].getFrameCount( animIndex );
            if ( lastFrame != frame || lastFrame == 0 )
            {
                ++frameIndex;
                lastFrame = frame;
            }

            // Effect 14 is pushed before and popped after the draw, so its setting applies to this
            // frame only.
            if ( Game.hasOption( 0x10 ) )
            {
                Game.pushEffect( 14 );
                Game.setEffect( 14, 0, Game.effectColor );
                effects[0].drawFrame( Game.graphics, animIndex, frameIndex, screenX, screenY - 20, 0 );
                Game.popEffect( 14 );
            } else
            {
                effects[0].drawFrame( Game.graphics, animIndex, frameIndex, screenX, screenY - 20, 0 );
            }

            if ( frameIndex >= effects[0].getFrameCount( animIndex ) - 1 )
            {
                // After the last frame, animIndex goes back to -1, which stops further drawing
                // until a new effect is set.
                animIndex = -1;
                frameIndex = -1;
                lastFrame = 0;
            }

            return;
        }
    }

    private boolean isFinished()
    {
        // An invulnerable actor is always reported as finished, whatever its type or state.
        if ( invulnerable )
            return true;
        switch ( type )
        {
            case 45:
                switch ( state )
                {
                    case 25:
                        return true;
                    default:
                        break;
                }
                break;
        }
        return false;
    }
}
