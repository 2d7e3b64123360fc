package com.solsatra.android.ANMP.GloftIMRT_scr800;

// All actors
final class Actor implements LayoutConstants, Updatable
{
    public static int chooseMove;
    public static int bonusTimer;
    static Actor bossInstance;
    private static int frameDelta;
    static int spawnCredits = 1;
    static int nextId = 1;
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    private static int baseRange;
    private static int jumpHeight;
    private static int attackRangeY;
    private static int fallSpeed;
    private static int[] stateTable;
    int id;
    private int lastAnim;
    private int angle;
    int type;
    boolean frozen;
    int posX;
    int posY;
    int screenX;
    int health;
    int maxHealth;
    int state;
    private int cooldown;
    Actor nextUnit;
    Actor next;
    int flags;
    int[] params;
    int[] bounds;
    private int[] bodyYs;
    private int animFlag;
    boolean isSpawning;
    private int stateTimer2;
    private int cooldown2;
    int facing = 1;
    private int animIndex = -1;
    boolean dead = false;
    boolean removed = false;
    private boolean attacked = false;
    private boolean animating = false;
    int heightOffset = 0;
    int accel = 0;
    Actor owner = null;
    boolean active = true;
    int actorSubKind = 0;
    private int activeCount = 0;
    public boolean frozen2 = false;
    private int childCount2 = 0;
    private int groupId = -1847;
    private int counter = 0;
    private int randomSeedD = 0;
    private boolean moveUp = false;
    private boolean hasAttacked = false;
    public Animator animator = null;
    
    /**
     * Line-of-sight test from (x0, y0) to (x1, y1): false as soon as the segment crosses a
     * blocking wall or a live actor on the same height level. Any segment that passes right
     * through a box crosses at least one of its two diagonals, so each box is tested by its
     * diagonals.
     */
    private boolean isPathClear(int x0, int y0, int x1, int y1)
    {       
        int[] from = {x0, y0};
        int[] to = {x1, y1};
        int[] p1 = new int[2];
        int[] p2 = new int[2];
        
        // check walls
        
        for (Actor a = player; a != null; a = a.next)
        {
            // Only type 7 with params[0] 0 blocks, or params[0] 13 when its height (params[7] <<
            // 8) is above heightOffset + 0x19.
            if ((a.type != 7 ) || !((a.params[0] == 0)
            		|| ( (a.params[0] == 13) && (a.params[7] << 8) > heightOffset + 0x19) ))
                continue;
            
            if ((a.flags & 0x1000) == 0)
                continue;
            
            // A linked actor supplies four corner pairs in bodyYs. The segments tested join
            // corners 0–2 and 1–3.
            if (a.params[11] > 0)
            {
                Actor actor = a.getLinkedActor();
                p1[0] = actor.bodyYs[0];
                p1[1] = actor.bodyYs[1];
                p2[0] = actor.bodyYs[4];
                p2[1] = actor.bodyYs[5];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
                p1[0] = actor.bodyYs[2];
                p1[1] = actor.bodyYs[3];
                p2[0] = actor.bodyYs[6];
                p2[1] = actor.bodyYs[7];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
            }
            else
            {
                p1[0] = a.bounds[0];
                p1[1] = a.bounds[1];
                p2[0] = a.bounds[2];
                p2[1] = a.bounds[3];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
                p1[0] = a.bounds[2];
                p1[1] = a.bounds[1];
                p2[0] = a.bounds[0];
                p2[1] = a.bounds[3];
                if (segmentsIntersect(from, to, p1, p2))
                    return false;
            }
        }
        
        // check enemies
        
        for (Actor a = player; a != null; a = a.next)
        {
            if (a.isLive() && (a.heightOffset == heightOffset))
            {               
                int[] bounds = ((a.type == 20) || (a.type == 21)) ? a.bounds : a.getFrontTiles();
                if (bounds != null)
                {
                    // These edges are scaled by 256 before testing, and the shift writes into the
                    // returned array itself.
                    bounds[0] <<= 8;
                    bounds[1] <<= 8;
                    bounds[2] <<= 8;
                    bounds[3] <<= 8;
                    p1[0] = bounds[0];
                    p1[1] = bounds[1];
                    p2[0] = bounds[2];
                    p2[1] = bounds[3];
                    if (segmentsIntersect(from, to, p1, p2))
                        return false;
                    p1[0] = bounds[2];
                    p1[1] = bounds[1];
                    p2[0] = bounds[0];
                    p2[1] = bounds[3];
                    if (segmentsIntersect(from, to, p1, p2))
                        return false;
                }
            }
        }
        
        return true;
    }
    
    // true when the point lies on the inner side of every edge of the polygon
    private static boolean isPointInPolygon(int x, int y, int[] v)
    {
        // Additive binds tighter than shift, so this is (x + 128) >> 8: it rounds 8.8 fixed point
        // to the nearest whole unit. For example, 640 (2.5) becomes 768 >> 8 = 3.
        x = x + 128 >> 8;
        y = y + 128 >> 8;
        
        for (int i = 0; i < v.length; i += 2)
        {
            int x0 = v[i] + 128 >> 8;
            int y0 = v[i + 1] + 128 >> 8;
            // The modulo wraps the last vertex back to the first, closing the polygon. The array
            // must hold whole x,y pairs.
            int x1 = v[(i + 2) % v.length] + 128 >> 8;
            int y1 = v[(i + 3) % v.length] + 128 >> 8;
            
            // The cross product is negative only when the point is on the outer side of edge i. A
            // point lying on an edge counts as inside, and an empty array returns true.
            if ((x1 - x0) * (y - y0) - (x - x0) * (y1 - y0) < 0)
                return false;
        }
        
        return true;
    }
    
    private boolean isTargetable(Actor target)
    {
        // A dead type 45 stays targetable only while above ground.
        if (target.health <= 0)
            return (target.type == 45) && (target.heightOffset > 0);

        switch (target.type)
        {
        case 23:
        case 49:
        case 50:
        case 51:
            return target != this && !target.dead;
        case 45:
            if (target.params[50] == 1)
                return false;

            // Kinds 22 and 25 can't be targeted in states 0x1C, 0x46 or 0x2A.
            if ((target.params[45] == 22) || (target.params[45] == 25))
                if ((target.state == 0x1C) || (target.state == 0x46) || (target.state == 0x2A))
                    return false;

            if ((target.params[51] == 1) || (target.params[51] == 2))
                return false;

            return target != this && !target.dead;
        default:
            return false;
        }
    }
    
    private int[] getAimPoint(int ticks, int x, int y)
    {
        // Without an animator, animation 0 frame 0 is used.
        return (animator != null) ? computeBounds(ticks, x, y, animator.getAnim(), animator.getFrame()) : computeBounds(ticks, x, y, 0, 0);
    }
    
    private static int[] subtractVectors(int[] a, int[] b)
    {
        return new int[]{a[0] - b[0], a[1] - b[1]};
    }
    
    private boolean isNearPlayerY()
    {
        // Within 0x2300 (35 units) vertically.
        return Game.absValue(posY - Game.player.posY) < 0x2300;
    }
    
    private int chooseAnimation()
    {
        // These two kinds always get 12; others split roughly evenly between 12 and 117.
        if ((type == 45) && ((params[45] == 22) || (params[45] == 25)))
            return 12;

        int prob = Game.randomRange(0, 99);
        return (prob < 50) ? 12 : 117;
    }
    
    private void updateSpawner()
    {
        Actor node = null;
        int rval = 0;
        int entrance = 0;
        int face = 1;
        int posY = 0;
        int posX = 0;
        switch (state)
        {
        case 1:
            // params[1] is the cap on live children, and -1 means no cap. A wave starts only if
            // all params[8] of it fit under the cap.
            if (params[1] != -1)
            {
                if (childCount2 >= params[1])
                    break;

                if (childCount2 + params[8] > params[1])
                {
                    if (params[8] > params[1])
                    {
                        new StringBuffer().append("Wave size : ").append(params[8]);
                        new StringBuffer().append(params[8]).append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(params[1]);
                    }
                    break;
                }
            }

            // Proceeds when params[20] is 0, or when params[20] is 1 and the one-shot trigger
            // params[21] is 1.
            if ((params[20] != 0) && ((params[20] != 1) || (params[21] != 1)))
                break;
            setState3(3);
            break;
        case 2:
            // One child every params[9] of frameDelta time. The countdown is reset after each
            // spawn.
            randomSeedD -= Game.frameDelta;
            if (randomSeedD <= 0)
            {
                int[] p = new int[37];
                childCount2++;
                p[0] = 45;
                p[1] = Game.nextId++;
                p[4] = 37;
                p[7] = 1;
                p[8] = 0;
                p[9] = 1;
                p[11] = params[0];
                p[12] = params[10];
                p[14] = params[15];
                // counter cycles 0, 1, 2, picking kind and extra data from params[3..5] and
                // params[16..18] in turn.
                p[10] = params[counter + 3];
                p[35] = params[counter + 16];
                counter++;
                if (counter >= 3)
                    counter = 0;
                // A matching entry must exist; its params[9] is read with no null check.
                node = findByUniqueId(selectFrame(p[10]), 4);
                p[5] = node.params[9];
                switch (p[10])
                {
                case 7:
                case 5:
                    p[13] = 1;
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    p[13] = 0;
                    break;
                }

                do
                {
                    rval = Game.randomRange(0, 4);
                }
                while ((params[7] & (1 << rval)) == 0);
                entrance = rval;
                new StringBuffer().append("Random Entrance: ").append(entrance);
                // left and right edge of the visible area
                posX = Game.focus.posX + 128 >> 8;
                // posY is reused here as the right edge, 800 units past the left edge.
                posY = posX + 800;
                switch (entrance)
                {
                case 0:
                case 1:
                    // params[6] 1 spawns 20 units off the left edge facing right, 2 off the right
                    // edge facing left, and 3 picks one at random. 0 leaves x at 0.
                    switch (params[6])
                    {
                    case 0:
                        face = 1;
                        break;
                    case 1:
                        p[2] = posX - 20;
                        face = 1;
                        break;
                    case 2:
                        p[2] = posY + 20;
                        face = 0;
                        break;
                    case 3:
                        if (Game.randomRange(0, 2) == 0)
                        {
                            p[2] = posX - 20;
                            face = 1;
                        }
                        else
                        {
                            p[2] = posY + 20;
                            face = 0;
                        }

                        break;
                    }

                    p[3] = Game.randomRange(params[12], params[11] + 1);
                    new StringBuffer().append("Side enemy!  ").append(p[2]).append(" , ").append(p[3]);
                    break;
                case 2:
                    p[3] = params[11];
                    if (p[10] == 7)
                    {
                        switch (params[6])
                        {
                        case 0:
                            face = 1;
                            break;
                        case 1:
                            p[2] = 20 + posX;
                            face = 1;
                            break;
                        case 2:
                            // Kind 7 jumps in 20 units inside the edge instead of outside it.
                            p[2] = posY - 20;
                            face = 0;
                            break;
                        case 3:
                            if (Game.randomRange(0, 2) == 0)
                            {
                                p[2] = 20 + posX;
                                face = 1;
                            }
                            else
                            {
                                p[2] = posY - 20;
                                face = 0;
                            }

                            break;
                        }
                    }
                    else
                    {
                        p[2] = Game.randomRange(posX, posY);
                        face = (this.posX < Game.player.posX) ? 1 : 0;
                    }

                    new StringBuffer().append("Jumping enemy!  ").append(p[2]).append(" , ").append(p[3]);
                    break;
                case 3:
                    p[3] = Game.randomRange(params[12], params[11] + 1);
                    p[2] = Game.randomRange(posX, posY);
                    new StringBuffer().append("Falling enemy!  ").append(p[2]).append(" , ").append(p[3]);
                    face = (this.posX < Game.player.posX) ? 1 : 0;
                    break;
                }

                p[6] = 1;
                p[21] = -1;
                p[23] = -1;
                p[25] = -1;
                p[27] = -1;
                p[29] = -1;
                p[31] = -1;
                Actor child = createFromParams(p);
                child.groupId = id;
                child.facing = face;
                child.prepare();
                if (criticalEnabled)
                    child.posY = Game.player.posY;
                else if (paused2)
                {
                    child.posX = Game.player.posX;
                    child.posY = Animator.randomPick(1) << 8;
                }
                else if (!Game.isClear(child.posX + 128 >> 8, child.posY + 128 >> 8))
                    child.frozen = false;
                else
                    child.frozen = true;

                new StringBuffer().append("Enemy added at : ").append(child.posX + 128 >> 8).append(" , ").append(child.posY + 128 >> 8);
                switch (entrance)
                {
                case 0:
                    if (criticalEnabled)
                        child.setState(1);
                    else if (paused2)
                        child.setState(1);
                    else
                    {
                        child.setState(2);
                        child.stateTimer2 = 2000;
                    }

                    if (params[19] == 1)
                        child.animFlag = 1;
                    else
                        child.animFlag = 0;
                    break;
                case 1:
                    child.setState(36);
                    break;
                case 2:
                    child.setState(37);
                    break;
                case 3:
                    child.heightOffset = 122880;
                    child.setState(20);
                    break;
                }

                params[13]--;
                new StringBuffer().append("Only : ").append(params[13]).append(" enemies left");
                params[14]--;
                randomSeedD = params[9];
                // Wave finished: back to state 1 to wait. When none are left in total, state 0 has
                // no case, so spawning stops for good.
                if (params[14] <= 0)
                {
                    setState3(1);
                    if (params[13] <= 0)
                    {
                        isSpawning = true;
                        state = 0;
                    }
                }
            }
            break;
        case 3:
            setState3(2);
            // The wave size is params[8], clipped to the params[13] enemies still left in total.
            params[14] = params[8];
            if (params[14] > params[13])
                params[14] = params[13];
            new StringBuffer().append("Wave enemy: ").append(params[14]);
            randomSeedD = params[9];
            // Clears the one-shot trigger so state 1 waits for it to be set again.
            if ((params[20] == 1) && (params[21] == 1))
                params[21] = 0;
            break;
        }
    }
    
    private void updateMovement()
    {
        switch (state)
        {
        case 8:
            // Speed times frameDelta, divided by 1024. Each update the speed then grows by 1/16
            // (256 becomes 272). A magnitude below 16 never grows, because >> 4 gives 0.
            posX += params[4] * Game.frameDelta >> 10;
            posY += params[5] * Game.frameDelta >> 10;
            params[5] += params[5] >> 4;
            params[4] += params[4] >> 4;
            if (!isOnScreen())
                state = 2;
            tryGrab();
            break;
        case 9:
            // Same motion as state 8 but divided by 2048, so half the speed.
            posX += params[4] * Game.frameDelta >> 0xB;
            posY += params[5] * Game.frameDelta >> 0xB;
            params[5] += params[5] >> 4;
            params[4] += params[4] >> 4;
            if (!isOnScreen())
                state = 2;
            tryGrab();
            break;
        case 1:
            stateTimer2 -= Game.frameDelta;
            params[6] += Game.frameDelta;
            if (params[2] == 0)
                posX -= params[4] * Game.frameDelta >> 10;
            else if (params[2] == 2)
                posX += params[4] * Game.frameDelta >> 10;
            if (!moveUp)
                posY += params[5] * Game.frameDelta >> 0xA;
            else
                posY -= params[5] * Game.frameDelta >> 10;
            // A player-owned shot is pinned at jumpHeight from its start line params[3] and gets
            // one last collision check before it ends.
            if ((owner == Game.player) && Game.absDelta(params[3] - posY) > jumpHeight)
            {
                posY = params[3] - jumpHeight;
                checkCollisions();
                state = 2;
                break;
            }

            params[5] += params[5] >> 5;
            params[4] += params[4] >> 5;
            if (!isOnScreen())
                state = 2;
            checkCollisions();
            // Animation depends on age in params[6]: one set from 500 to 1000, another from 1000
            // on. Player-owned shots keep theirs.
            if ((params[6] > 0x1F4) && (params[6] < 0x3E8))
            {
                if (owner != Game.player)
                {
                    if (params[2] == 0)
                        animator.setAnim(24, -1);
                    else if (params[2] == 2)
                        animator.setAnim(21, -1);
                    else
                        animator.setAnim(20, -1);
                }
            }
            else if ((params[6] >= 0x3E8) && (owner != Game.player))
                if (params[2] == 0)
                    animator.setAnim(31, -1);
                else if (params[2] == 2)
                    animator.setAnim(28, -1);
                else
                    animator.setAnim(27, -1);

            break;
        case 2:
            // State 2 is terminal: type becomes -1.
            type = -1;
            break;
        }
    }
    
    private void checkCollisions()
    {
        final int[] box1 = getNearTiles();

        if ((box1 == null) || !isPositiveBox(box1))
            return;
        
        if (owner == Game.player)
        {
            Actor node = actorLists[1];
            while (node != null)
            {
                if ((node.type == 46))
                {
                    final int[] box2 = node.getNearTiles();
                    if ((node.posY - posY) < 0xC800)
                        if (rectsOverlap(box2, box1))                            
                            if (Game.absDelta(node.posX - posX) <= 0x2000)
                                if (((node.state != 3)) && ((node.state != 2)))
                                    if ((node.state != 4) && (node.state != 5) && !node.frozen2)
                                    {
                                        // The shot's own health is the damage dealt. Only the
                                        // first qualifying type 46 is hit, and the shot ends with
                                        // it.
                                        node.health -= health;
                                        if (node.health <= 0)
                                            node.updateState(2);
                                        else
                                            node.updateState(3);
                                        state = 2;
                                        return;
                                    }
                }
                node = node.nextUnit;
            }
        }
        else
        {
            final int[] box2 = Game.player.getNearTiles();

            if ((box2 != null) && (Game.player.posY - posY) < 0xC800 && rectsOverlap(box2, box1))
            {
                state = 2;

                if (Game.localControl)
                {
                    // Damage is skipped while the player is already in state 45 or 0x2E, so one
                    // reaction can't be stacked.
                    if ((Game.player.state != 45) && (Game.player.state != 0x2E))
                    {
                        Game.player.health -= health;
                        Game.lastSound = 2;
                        Game.player.setState4(45);
                    }
                }
                else
                    Game.player.spawn(health);
            }
        }
    }
    
    private void updateAI()
    {
        int animEnd = 0;
        Actor node = null;
        if (frozen2) return;
        
        animEnd = animator.isFinished() ? 1 : 0;

        // Zero health forces the dying state once; states 2 and 5 are already past it.
        if ((health <= 0) && (state != 2) && (state != 5))
            updateState(2);

        switch (state)
        {
        case 0:
            if (!Game.localControl)
                return;

            // Only the actor matching Game.currentId acts, and only under local control.
            if (params[0] != Game.currentId)
                return;
            if (params[8] == 0)
            {
                if (cooldown2 <= 0)
                    updateState(1);
                else
                    cooldown2 -= Game.frameDelta;
            }
            else if (params[8] == 1)
            {
                boolean foo = false;

                for (node = actorLists[1]; node != null; node = node.nextUnit)
                {
                    if (node.type == 43)
                        if (Game.absDelta(posX - node.posX) < fallSpeed)
                            if (Game.absDelta(posY - node.posY) < attackRangeY)
                            {
                                foo = true;
                                break;
                            }
                }

                // In mode 1 the cooldown only ticks down while a type 43 is within fallSpeed
                // horizontally and attackRangeY vertically.
                if (foo)
                {
                    if (cooldown2 <= 0)
                        updateState(1);
                    else
                        cooldown2 -= Game.frameDelta;
                }
            }
            break;
        case 1:
            if (params[8] == 0)
            {
                // Fires once per attack animation on frame 8. hasAttacked blocks repeats while
                // that frame persists.
                if ((animator.getFrame() == 8) && (hasAttacked == false))
                {
                    hasAttacked = true;
                    int mode = (animator.getAnim() == 4) ? 1 : (facing == 1) ? 2 : 0;
                    
                    node = spawnMissile(baseRange, false, 5, Game.player, mode, false);
                }
                if (animEnd == 1)
                {
                    Game.triggerEvent(1, 24, false);
                    hasAttacked = false;
                    updateState(0);
                    // The next pause is random, between params[3] and twice that.
                    cooldown2 = Game.randomRange(params[3], params[3] << 1);
                }
            }
            else
            {
                // A melee swing hurts at most one type 43 per animation.
                if (hasAttacked == false)
                    for (node = actorLists[1]; node != null; node = node.nextUnit)
                    {
                        if ((node.type == 43))
                            if (Game.absDelta(posX - node.posX) < fallSpeed)
                                if (Game.absDelta(posY - node.posY) < attackRangeY)
                                    if (rectsOverlap(node.getNearTiles(), getFarTiles()))
                                    {
                                        node.health -= params[9];
                                        node.animIndex = 2;
                                        if (node.health <= 0)
                                            node.enterState(8);
                                        hasAttacked = true;
                                        break;
                                    }
                    }
                if (animEnd == 1)
                {
                    hasAttacked = false;
                    updateState(0);
                    cooldown2 = params[3];
                }
            }
            break;
        case 2:
            if (animEnd == 1)
            {
                updateState(5);
                removeFromList(this, cooldown);
            }
            break;
        case 5:
            if (animEnd == 1)
            {
                // Mode 0 re-enters through state 4 while Game.spawnCredits lasts. Otherwise the
                // counts on the current actor and the spawner are lowered before removal.
                if ((params[8] == 0) && (Game.spawnCredits > 0))
                {
                    updateState(4);
                    Game.spawnCredits--;
                }
                else
                {
                    node = getById(Game.currentId);
                    if (node != null)
                    {
                        node.activeCount--;
                        Actor spawner = findAnyById(groupId);
                        if (spawner != null)
                            spawner.childCount2--;
                    }
                    avoidOthers();
                    type = -1;
                }
            }
            break;
        case 3:
            if (animEnd == 1)
                updateState(0);
            break;
        case 4:
            if (facing == 0)
            {
                // Moves 1280 (5 whole units) per update toward params[4], then snaps onto it.
                posX -= 1280;
                if (posX <= params[4])
                {
                    posX = params[4];
                    updateState(0);
                }
            }
            else
            {
                posX += 1280;
                if (posX >= params[4])
                {
                    posX = params[4];
                    updateState(0);
                }
            }
        }
    }
    
    private void updateFollow()
    {
        int animEnd = animator.isFinished() ? 1 : 0;

        switch (state)
        {
        case 0:
            if (owner.type == 44)
                updateAttackAbove();
            else
                updateAttackPlayer();

            // An owner of type 45 with params[45] 18 skips the wait for the animation.
            if ((animEnd == 1) || ((owner.type == 45) && (owner.params[45] == 18)))
            {
                setState3(1);
                moveTo(stateTable[0], -1);
                // The step is truncated to whole units before the << 8. For example, 300 * 33 =
                // 9900, and 9900 >> 10 = 9, which becomes 2304.
                heightOffset += ((accel * Game.frameDelta) >> 10) << 8;
                posX += ((params[10] * Game.frameDelta) >> 10) << 8;
                posY += ((params[12] * Game.frameDelta) >> 10) << 8;
            }
            break;
        case 1:
            heightOffset += ((accel * Game.frameDelta) >> 10) << 8;
            // Horizontal uses >> 9 here, so twice the state 0 speed.
            posX += ((params[10] * Game.frameDelta) >> 9) << 8;
            posY += ((params[12] * Game.frameDelta) >> 10) << 8;

            // removed once it has left the screen in its direction of travel
            if (owner.type == 44)
            {
                updateAttackAbove();
                // Leaves the screen only when moving left past 0 or right past 800. Any other
                // screenX keeps it alive.
                if (((screenX >= 0) || (facing != 0))
                        && ((screenX <= 800) || (facing != 1)))
                    break;
                state = 3;
            }
            else
            {
                updateAttackPlayer();
                if (((screenX >= 0) || (facing != 0))
                        && ((screenX <= 800) || (facing != 1)))
                    break;                
            }

            type = -1;
            break;
        }
    }
    
    private void updateAttackAbove()
    {
        final int[] nearTiles = getNearTiles();
        
        for (Actor a = actorLists[1]; a != null; a = a.nextUnit)
        {
            if ((a != null)
                    && (isBonusType(a.type)) && (a.params[1] != 6) && (!a.dead) && (!a.removed) && (a.health > 0))
            {
                // Skips targets more than 10240 (40 units) from this shot's line params[11]. Only
                // the first overlapping target is hit.
                if (Game.absValue(a.posY - params[11]) > 10240)
                {
                    new StringBuffer().append("Y : ").append(a.posY + 128 >> 8).append("  bullY: ").append(params[11] + 128 >> 8);
                    continue;
                }
                else
                {
                    int[] foo = a.getNearTiles();
                    if (!rectsOverlap(foo, nearTiles))
                        continue;
                }
                
                if (a.type == 45)
                    a.takeHit(1, 10, 0);
                else
                    spawnEffect(posX, posY - heightOffset);

                // The target effect applies only while there is no boss, or the boss has no
                // health.
                if ((bossInstance == null) || ((bossInstance != null) && (bossInstance.health <= 0)))
                    applyTargetEffect(a);
                type = -1;
                return;
            }
        }
        
        // Removed once no free space remains under it.
        if (!Game.hasFreeSpace(posX + 128 >> 8, posY + 128 >> 8))
            type = -1;

    }
    
    private void updateAttackPlayer()
    {
        int[] box1 = getNearTiles();

        if (!isPositiveBox(box1))
            return;
        if (Game.absValue(Game.player.posY - posY) < 0x1900)
        {
            int[] box2 = Game.player.getNearTiles();

            if (rectsOverlap(box2, box1))
            {
                // For this owner the shot ends on contact, and spawn(params[0]) still runs.
                if ((owner.type == 45) && (owner.params[45] == 18))
                    type = -1;

                spawn(params[0]);
            }
        }
    }
}
