/*
 * Game entities are kept in a singly linked list that starts at the static player and runs through
 * nextActive, so the scans below all walk that list from the head. Positions are fixed point with
 * 8 fraction bits, and motion is scaled by GameEngine.frameTime. Behaviour helpers pick targets,
 * test ranges and state sets, and ask for state changes. The trap, beam and trigger routines
 * report results to GameEngine and through shared statics such as trappingActor, lockedTarget,
 * targetX, nearestEnemy and the HUD icon flags. paintAllActors draws the list and then the queued
 * HUD icon.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import java.util.Vector;

final class Actor implements Updatable, Renderable
{
    static int spawnCount;
    private static int targetX;
    private static int updateTick;
    private static SoundManager sharedSprite;
    private static boolean playerHit;
    static Actor activeUnit;
    private static Actor lockedTarget;
    private static Actor nearestEnemy;
    private static boolean iconAnimating = false;
    static boolean attackBlocked = false;
    static Animation[] effectSprites = null;
    static int idCounter = 1;
    // head of the linked list of actors
    static Actor player = null;
    private static boolean hudIconQueued = false;
    private static boolean hudIconForced = false;
    static Actor aimTarget = null;
    private static Actor engaged = null;
    static boolean paused = false;
    public static boolean airborne = false;
    public static boolean frozen = false;
    private static int spawnIndex;
    static Actor carriedActor;
    private static Actor trappingActor;
    /**
     * Parameter block whose slots mean different things per behaviour: params[8] and [9] hold the
     * flank target, params[2] to [5] hold the beam edges and limits, params[42] selects the attack
     * distance band, and in triggers params[0] is the trigger kind.
     */
    int[] params;
    int health;
    int state;
    int uid;
    int type;
    /**
     * World position in 1/256 pixel; (posX + 128) >> 8 rounds it to the nearest pixel, so 0x1280
     * gives 19.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    /**
     * Bit field; 0x4000 marks a trigger as already run for this call, 0x1000 marks it as waiting
     * for a key, and 0x2000 makes executeTrigger clear 0x1000.
     */
    int flags;
    boolean enabled;
    int[] bounds;
    private int attackCooldown;
    private int attackTimer;
    boolean touched;
    private int moveTargetX;
    private int moveTargetY;
    boolean onGround;
    /**
     * When true, getSpriteBounds returns the cached bounds without recomputing them.
     */
    private boolean boundsReady;
    Actor nextActive;
    private int velX;
    private int velY;
    private int driftX;
    private int rectX;
    private int rectY;
    private int rectWidth;
    private int rectHeight;
    private int scrollX;
    private int scrollY;
    private int groundOffset;
    int facing = 1;
    boolean isDead = false;
    boolean isRemoved = false;
    boolean defeated = false;
    private boolean hitPending = false;
    int altitude = 0;
    Actor linkedActor = null;
    boolean firing = false;
    boolean active = true;
    private int groundY = -1;
    int animId = -1;
    int currentFrame = 0;
    private Actor partner = null;
    private int[][][] pathGrid = null;
    public SoundManager sprite = null;

    private void applyMovement()
    {
        int oldX = posX;
        int oldY = posY;
        boolean wasWalkable = canMoveTo(oldX, oldY);
        // Velocity is per 1024 time units: velX 512 with frameTime 64 moves 512*64>>10 = 32, an
        // eighth of a pixel; driftX is in whole pixels, hence the << 8.
        posX += velX * GameEngine.frameTime >> 10;
        posY += velY * GameEngine.frameTime >> 10;
        posX += (driftX << 8) * GameEngine.frameTime >> 10;
        // inside the scroll-locked zone, undo the axis that moved into a blocked spot
        if(wasWalkable && GameEngine.scrollLockId != -1 && posX > GameEngine.scrollMinX && posX < GameEngine.scrollMaxX
                && (!canMoveTo(posX, posY) || isBlocked(posX, posY, false)))
        {
            // Each axis is tested on its own, so a blocked step in x alone is undone while the y
            // step is kept, and the actor slides along the obstacle.
            if(!canMoveTo(posX, oldY) || isBlocked(posX, oldY, false))
                posX = oldX;
            if(!canMoveTo(oldX, posY) || isBlocked(oldX, posY, false))
                posY = oldY;
        }
    }

    private boolean tryFlankPlayer()
    {
        // The roll also decides the return value; true is returned even when neither side of the
        // hero is reachable, so the caller treats the attempt as used.
        if(GameEngine.random(0, 100) <= 30)
        {
            // 12288 is 48 pixels; facing 0 puts the first try 48 px to the hero's left, and the
            // mirror side is tried only if that spot fails canMoveTo.
            params[8] = GameEngine.hero.posX + (GameEngine.hero.facing == 0 ? -12288 : 12288);
            params[9] = GameEngine.hero.posY;
            if(canMoveTo(params[8], params[9]))
            {
                requestState(18);
            } else
            {
                params[8] = GameEngine.hero.posX + (GameEngine.hero.facing == 1 ? -12288 : 12288);
                if(canMoveTo(params[8], params[9]))
                    requestState(18);
            }
            return true;
        }
        return false;
    }

    private boolean isInterruptible()
    {
        return state != 4 && state != 5 && state != 2 && state != 3 && state != 6 && state != 7 && state != 8 && state != 9 && state != 10 && state != 11 && state != 17 && state != 18 && state != 19;
    }

    private void updateLaserBeam()
    {
        if(!isRemoved)
            groundOffset -= (params[1] - 60) * (GameEngine.frameTime >> 5);
        if(groundOffset < params[3])
            groundOffset = params[3];
        if(groundOffset > params[5])
            groundOffset = params[5];
        if(!isRemoved)
        {
            int[] heroBox = GameEngine.hero.getCollisionBox();
            // heroBox[1] is in pixels, so it is shifted into fixed point before being compared
            // with the beam height.
            if(groundOffset < heroBox[1] << 8 && GameEngine.hero.state != 2)
            {
                playerHit = true;
                applyDamage(GameEngine.hero.health);
            }
            for(Actor actor = Actor.player; actor != null; actor = actor.nextActive)
            {
                int[] box = actor.getCollisionBox();
                // Every living type-45 actor above the beam is hit for its full health in the same
                // pass as the hero.
                if(actor.type == 45 && actor.health > 0 && groundOffset < box[1] << 8)
                    actor.hit(actor.health, 10, 4);
            }
        }

        // 0x14000 is 320 pixels of camera width; an edge on screen maps to pixels with rounding,
        // e.g. 0x1000 past the camera gives (4096+128)>>8 = 16.
        if(params[2] >= GameEngine.camera.posX && params[2] <= GameEngine.camera.posX + 0x14000)
        {
            rectX = scrollX = (params[2] - GameEngine.camera.posX + 0x80) >> 8;
        }else
        if(params[2] < GameEngine.camera.posX)
        {
            rectX = -1;
            // Java's % keeps the sign, so for an edge left of the camera scrollX falls in -79..0
            // while rectX is pinned to -1.
            scrollX = ((params[2] - GameEngine.camera.posX + 0x80) >> 8) % 80;
        }else
        if(params[2] > GameEngine.camera.posX + 0x14000)
        {
            rectX = 321;
            scrollX = 321;
        }
        if(params[4] >= GameEngine.camera.posX && params[4] <= GameEngine.camera.posX + 0x14000)
            rectWidth = (params[4] - GameEngine.camera.posX + 0x80) >> 8;
        else
        if(params[4] < GameEngine.camera.posX)
            rectWidth = -1;
        else
        if(params[4] > GameEngine.camera.posX + 0x14000)
            rectWidth = 321;
        // rectWidth first holds the clipped right edge in pixels and only here becomes right minus
        // left; the same happens below for rectHeight with 0xf000 = 240 pixels.
        rectWidth = rectWidth - rectX;
        if(groundOffset < GameEngine.camera.posY)
        {
            scrollY = -1;
            rectY = -1;
        }else
        if(groundOffset >= GameEngine.camera.posY && groundOffset <= GameEngine.camera.posY + 0xf000)
        {
            rectY = scrollY = (groundOffset - GameEngine.camera.posY + 0x80) >> 8;
        }else
        if(groundOffset > GameEngine.camera.posY + 0xf000)
        {
            scrollY = 241;
            rectY = 241;
        }
        if(params[5] < GameEngine.camera.posY)
            rectHeight = -1;
        else
        if(params[5] >= GameEngine.camera.posY && params[5] <= GameEngine.camera.posY + 0xf000)
            rectHeight = (params[5] - GameEngine.camera.posY + 0x80) >> 8;
        else
        if(params[5] > GameEngine.camera.posY + 0xf000)
            rectHeight = 241;
        rectHeight = rectHeight - rectY;
    }

    private void updateTrap()
    {
        boolean animDone = sprite.isDone();
        switch(state)
        {
        case 1:
            if(animDone)
                switchState(2);
            break;

        case 2:
            // Armed trap: the first overlap with the hero's hit box stores this trap in the shared
            // trappingActor, starts hero action 72 and marks the trap dead so it cannot trigger
            // again.
            if(!paused && rectsOverlap(getCollisionBox(), GameEngine.hero.getHitBox()))
            {
                trappingActor = this;
                GameEngine.hero.triggerAction(72);
                switchState(3);
                isDead = true;
            }
            break;

        case 4:
            // The shared slot is cleared only by the trap that claimed it, so a later trap's claim
            // is not wiped.
            if(trappingActor == this)
                trappingActor = null;
            switchState(0);
            isRemoved = true;
            isDead = true;
            defeated = true;
            type = -1;
            break;

        default:
            break;
        }
    }

    /**
     * The three boxes differ only in the kind passed (1 hit, 0 collision, 2 attack) at the rounded
     * pixel position.
     */
    private int[] getHitBox()
    {
        return getCollisionRect(posX + 128 >> 8, posY + 128 >> 8, 1);
    }

    private int[] getCollisionBox()
    {
        return getCollisionRect(posX + 128 >> 8, posY + 128 >> 8, 0);
    }

    private int[] getAttackBox()
    {
        return getCollisionRect(posX + 128 >> 8, posY + 128 >> 8, 2);
    }

    private static void paintAllActors()
    {
        // While layer 2 is active, only type 44, type 21 showing animation 2, aimTarget and
        // engaged are painted, and a type -2 actor marks where layer 2 is drawn within the list
        // order; otherwise every actor paints.
        for(Actor actor = player; actor != null; actor = actor.nextActive)
            if(GameEngine.isLayerActive(2))
            {
                if(actor.type == -2)
                    GameEngine.renderLayer(2);
                else
                if(actor.type == 44 || actor.type == 21 && actor.animId == 2 || actor == aimTarget || actor == engaged)
                    actor.paint();
            } else
            {
                actor.paint();
            }
        // Both icon flags are cleared after one draw, so they must be set again each frame; the
        // queued one is skipped while paused, and if both are set the icon advances and draws
        // twice.
        if(hudIconQueued && !paused)
        {
            if(GameEngine.hudIcon.getSequenceIndex() != 28)
                GameEngine.hudIcon.play(28, -1);
            else
                GameEngine.hudIcon.advance(GameEngine.frameTime);
            GameEngine.hudIcon.setPosition(279, 200);
            GameEngine.hudIcon.draw();
            hudIconQueued = false;
        }
        if(hudIconForced)
        {
            if(GameEngine.hudIcon.getSequenceIndex() != 28)
                GameEngine.hudIcon.play(28, -1);
            else
                GameEngine.hudIcon.advance(GameEngine.frameTime);
            GameEngine.hudIcon.setPosition(279, 200);
            GameEngine.hudIcon.draw();
            hudIconForced = false;
        }
    }

    private Actor getPartner()
    {
        // A null lookup is not cached, so findFollowee runs again on each call until it finds a
        // match.
        if(partner == null)
            partner = findFollowee(params[11]);
        return partner;
    }

    private int[] getSpriteBounds()
    {
        if(bounds == null)
            bounds = new int[4];
        // Computed once per boundsReady cycle; the same array is reused and overwritten, so
        // callers share it.
        if(boundsReady)
            return bounds;
        boundsReady = true;
        if(animId != -1)
        {
            switch(type)
            {
            case 20:
                new StringBuffer().append("m_sprite = ").append(animId).append(" ID: ").append(uid).append("  m_currentFrame ").append(currentFrame);
                effectSprites[animId].getFrameRect(currentFrame, 0, bounds, flags);
                // An empty frame rect becomes an inverted rect placed by uid, e.g. uid 5 gives x1
                // -5 and x2 -10, so it overlaps nothing.
                if(bounds[2] + bounds[3] <= 0)
                {
                    bounds[0] = -uid;
                    bounds[2] = -uid;
                }
                // Width and height are turned into right and bottom edges before the offset is
                // added, giving {x1, y1, x2, y2}.
                bounds[2] = bounds[0] + bounds[2];
                bounds[3] = bounds[1] + bounds[3];
                // Type 20 is placed at its rounded world pixel position, type 21 at its screen
                // position, and types 23, 25 and 48 stay in frame-local coordinates.
                bounds[0] += posX + 128 >> 8;
                bounds[1] += posY + 128 >> 8;
                bounds[2] += posX + 128 >> 8;
                bounds[3] += posY + 128 >> 8;
                break;

            case 21:
                centerOnTile();
                sprite.getSequence().getAnimFrameRect(sprite.getSequenceIndex(), 0, 0, bounds, flags);
                if(bounds[2] + bounds[3] <= 0)
                {
                    bounds[0] = -uid;
                    bounds[2] = -uid;
                }
                bounds[2] = bounds[0] + bounds[2];
                bounds[3] = bounds[1] + bounds[3];
                bounds[0] += screenX;
                bounds[1] += screenY;
                bounds[2] += screenX;
                bounds[3] += screenY;
                break;

            case 23:
            case 25:
            case 48:
                centerOnTile();
                sprite.getSequence().getAnimFrameRect(sprite.getSequenceIndex(), 0, 1, bounds, 0);
                if(bounds[2] + bounds[3] <= 0)
                {
                    bounds[0] = -uid;
                    bounds[2] = -uid;
                }
                bounds[2] = bounds[0] + bounds[2];
                bounds[3] = bounds[1] + bounds[3];
                break;

            default:
                break;
            }
        }
        return bounds;
    }

    private boolean isActiveProjectile()
    {
        switch(type)
        {
        case 23:
            return health > 0;
        }
        return false;
    }

    private static Actor findNearestTarget()
    {
        Actor actor1 = Actor.player;
        // The search window is the view rectangle in fixed point, extended 70 px below and 35 px
        // (8960) past each side horizontally; enemies with hitPending are skipped.
        int i = SoundManager.getViewX(1) + GameEngine.getScreenWidth() << 8;
        int j = SoundManager.getViewX(1) << 8;
        int k = SoundManager.getViewY(1) << 8;
        int l = SoundManager.getViewY(1) + GameEngine.getScreenHeight() + 70 << 8;
        Actor actor2 = null;
        for(; actor1 != null; actor1 = actor1.nextActive)
            if(actor1.isEnemy() && actor1.posX + 8960 >= j && actor1.posX - 8960 < i && actor1.posY > k && actor1.posY < l && !actor1.hitPending)
            {
                // After each match the right limit becomes that actor's posX, so later list
                // entries count only if they lie less than 35 px right of the previous match; the
                // last accepted one is kept.
                i = actor1.posX;
                actor2 = actor1;
            }

        nearestEnemy = actor2;
        return actor2;
    }

    private boolean canAttackNow()
    {
        return !GameEngine.isFeatureEnabled(0) ? false : !canAttack() ? false : !attackBlocked;
    }

    private boolean shouldTurnAround()
    {
        boolean targetRight = false;
        boolean targetLeft = false;
        for(Actor actor1 = Actor.player; actor1 != null; actor1 = actor1.nextActive)
        {
            // only living enemies or arrows that are on screen count
            if((actor1.isEnemy() || actor1.type == 23) && actor1.health > 0 && !actor1.isDead
                    && actor1.screenY >= 0 && actor1.screenY - (actor1.altitude + 128 >> 8) <= GameEngine.screenHeight
                    && actor1.screenX >= 0 && actor1.screenX <= GameEngine.screenWidth)
            {
                if(actor1.posX > posX)
                    targetRight = true;
                if(actor1.posX < posX)
                    targetLeft = true;
                // Targets on both sides mean turning cannot face them all, so the scan stops
                // early.
                if(targetLeft && targetRight)
                    return false;
            }
        }

        // Facing 1 is treated as right: turn only when every counted target is left of a
        // right-facing actor or right of a left-facing one; targets at the same x count on neither
        // side.
        return targetLeft || targetRight ? targetLeft && facing == 1 || targetRight && facing == 0 : false;
    }

    private boolean isSpecialState()
    {
        return state == 34 || state == 36 || state == 35;
    }

    private boolean isVulnerable()
    {
        // Never vulnerable on the ground or while airborne; while frozen only state 11 counts.
        return onGround ? false : airborne ? false : frozen ? state == 11 : state == 11 || state == 12 || state == 13 || state == 15 || state == 26;
    }

    private boolean findApproachTarget()
    {
        if(onGround)
            return false;
        if(frozen)
            return false;
        if(airborne)
            return false;
        // A living activeUnit is the only candidate: if it is in range but its front spot fails
        // any check, the scan below is skipped and the method returns false.
        if(activeUnit != null && activeUnit.health > 0)
            if(isInRange(true, activeUnit))
            {
                if(canMoveTo(getFrontX(activeUnit), activeUnit.posY))
                    if(!isBlocked(getFrontX(activeUnit), activeUnit.posY, true))
                        if(!hitsUnitAt(getFrontX(activeUnit), activeUnit.posY, false, activeUnit))
                            if(isPathClear(posX, posY, getFrontX(activeUnit), activeUnit.posY))
                            {
                                lockedTarget = activeUnit;
                                targetX = getFrontX(lockedTarget);
                                return true;
                            }
            } else
            {
                // Pixel distance measured along the facing, so a unit behind the actor gives a
                // negative value and also returns false.
                int distance = facing == 1 ? (activeUnit.posX + 128 >> 8) - (posX + 128 >> 8) : (posX + 128 >> 8) - (activeUnit.posX + 128 >> 8);
                if(distance < 70)
                    return false;
            }
        if(activeUnit == null || activeUnit.health <= 0)
        {
            // Picks the first type-45 actor in list order whose front spot is reachable, free and
            // on a clear path, and saves it in lockedTarget with targetX at its front x.
            for(Actor actor1 = Actor.player; actor1 != null;)
            {
                if(actor1.type == 45 && actor1.health > 0 && !actor1.isDead)
                {
                    if(isInRange(false, actor1) && canMoveTo(getFrontX(actor1), actor1.posY))
                        if(!isBlocked(getFrontX(actor1), actor1.posY, true))
                            if(!hitsUnitAt(getFrontX(actor1), actor1.posY, false, actor1))
                                if(isPathClear(posX, posY, getFrontX(actor1), actor1.posY))
                                {
                                    lockedTarget = actor1;
                                    targetX = getFrontX(lockedTarget);
                                    return true;
                                }
                    actor1 = actor1.nextActive;
                } else
                {
                    actor1 = actor1.nextActive;
                }
            }

        }
        return false;
    }

    private static boolean isPlayerInState()
    {
        int i = GameEngine.hero.sprite.getSequenceIndex();
        return i == 6 || i == 10;
    }

    private boolean isInteractable()
    {
        return state != 22 && state != 23 && state != 25 && state != 7 && state != 36 && state != 37 && state != 12 && state != 13 && state != 16 && state != 15 && state != 38 && state != 39 && state != 40;
    }

    private static boolean isPlayerBusy()
    {
        switch(GameEngine.hero.state)
        {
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
        case 47:
            return true;
        }
        return false;
    }

    private boolean isPlayerInAttackRange()
    {
        if(!isMoving())
            return false;
        // The static flags overwrite params[42] with band 0 permanently, not just for this call.
        if(onGround)
            params[42] = 0;
        if(frozen)
            params[42] = 0;
        if(airborne)
            params[42] = 0;
        // params[42] selects the distance band
        switch(params[42])
        {
        case 0:
            // Bands in pixels: 0 is 1 to 59, 1 is 81 to 149, 2 is 151 to 199; a distance of
            // exactly 0, or 60 to 80, matches no band.
            return GameEngine.abs(posX - GameEngine.hero.posX) < 15360 && GameEngine.abs(posX - GameEngine.hero.posX) > 0;

        case 1:
            return GameEngine.abs(posX - GameEngine.hero.posX) < 38400 && GameEngine.abs(posX - GameEngine.hero.posX) > 20480;

        case 2:
            return GameEngine.abs(posX - GameEngine.hero.posX) < 51200 && GameEngine.abs(posX - GameEngine.hero.posX) > 38400;
        }
        return false;
    }

    private boolean isInAttackAnim()
    {
        return sprite.getSequenceIndex() == 1 || sprite.getSequenceIndex() == 47 || sprite.getSequenceIndex() == 48 || sprite.getSequenceIndex() == 38;
    }

    private boolean isWithinVerticalRange()
    {
        // 8960 is 35 pixels of vertical separation.
        return GameEngine.abs(posY - GameEngine.hero.posY) < 8960;
    }

    private boolean canStartAction()
    {
        return state != 2 && state != 3 && state != 7 && state != 8 && state != 9 && state != 10 && state != 11 && state != 12 && state != 13 && state != 18 && state != 19 && state != 20 && state != 21 && state != 22 && state != 23 && state != 24 && state != 25 && state != 26 && state != 27 && !isDead;
    }

    private int[][] collectFreeSlots()
    {
        if(pathGrid == null)
            return null;
        Vector vector = new Vector();
        for(int i = 0; i < pathGrid.length; i++)
        {
            // Row params[10] is skipped; a slot is free when its third value is -1, and each entry
            // keeps the slot's x and y plus its row and column.
            for(int j = 0; i != params[10] && j < pathGrid[i].length; j++)
            {
                if(pathGrid[i][j][2] == -1)
                    vector.addElement(new int[] {
                        pathGrid[i][j][0], pathGrid[i][j][1], i, j
                    });
            }
        }

        int size = vector.size();
        if(size == 0)
            return null;
        // shuffled copy of the free slots
        int[][] slots = new int[size][4];
        // Entries are drawn at random and removed from the vector, which gives a shuffled order;
        // null is returned for no grid or no free slot.
        for(int l = 0; size > 0; l++)
        {
            int index = GameEngine.random(0, size);
            slots[l] = (int[])vector.elementAt(index);
            vector.removeElementAt(index);
            size--;
        }

        vector.removeAllElements();
        return slots;
    }

    private void handleSceneEvent()
    {
        if(GameEngine.sceneId == 5)
            sprite.play(1, 1);
        else
            if(GameEngine.sceneId == 7)
                sprite.play(1, 1);
    }

    private void executeTrigger()
    {
        // 0x4000 blocks a second run for the same activation; kinds that wait for a key clear it
        // again below so they are retried on each call.
        if((flags & 0x4000) != 0)
            return;

        flags |= 0x4000;
        // 0xffffefff clears bit 0x1000, the waiting-for-key mark.
        if((flags & 0x2000) != 0)
            flags &= 0xffffefff;
        switch(params[0])
        {
        // Key-prompt kinds send event code 20 for params[9] on each pass, including passes where
        // the key has not been pressed yet.
        case 2:
        case 19:
        case 20:
        case 21:
        case 22:
            if(params[9] != 0)
                GameEngine.executeEvent(params[9], 20, -1, -1);
            break;
        }
        switch(params[0])
        {
        case 0:
            // Clearing the bit again makes kind 0 a no-op that can run on every call.
            flags &= 0xffffbfff;
            break;

        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
            // For kind 2 outside a cutscene the HUD icon is started at sequence 28, or advanced if
            // it is already there, and placed at (279, 200); it is not drawn here.
            if(params[0] == 2 && GameEngine.cutsceneId == -1)
            {
                if(GameEngine.hudIcon.getSequenceIndex() != 28)
                {
                    GameEngine.hudIcon.play(28, -1);
                } else
                {
                    GameEngine.hudIcon.advance(GameEngine.frameTime);
                    iconAnimating = true;
                }
                GameEngine.hudIcon.setPosition(279, 200);
            }
            if(params[0] != 2)
                iconAnimating = false;
            boolean flag;
            // Kinds 1, 5, 6 and 7, and kind 18 once carriedActor is set, fire at once; kind 18
            // without a carried actor keeps retrying, because no key fires it.
            if(params[0] != 2 && params[0] != 2 && params[0] != 19 && params[0] != 20 && params[0] != 21 && params[0] != 22 && (params[0] != 18 || carriedActor != null))
            {
                flag = true;
            } else
            {
                // wait for the matching key before firing
                flags &= 0xffffbfff;
                flags |= 0x1000;
                flag = false;
            }
            int j = GameEngine.getPressedKey();
            // A matching key fires a prompt kind only while the hero is present and not in states
            // 27 to 29; each kind accepts its keyCode or either of two pressed keys, e.g. kind 19
            // takes keyCode 1 or pressed key 1 or 8.
            if(!GameEngine.hero.isRemoved && GameEngine.hero.state != 27 && GameEngine.hero.state != 28 && GameEngine.hero.state != 29 && (params[0] == 2 && GameEngine.actionKey == 11 || params[0] == 19 && GameEngine.keyCode == 1 || params[0] == 20 && GameEngine.keyCode == 3 || params[0] == 21 && GameEngine.keyCode == 5 || params[0] == 22 && GameEngine.keyCode == 7 || params[0] == 2 && (j == 5 || j == 11) || params[0] == 19 && (j == 1 || j == 8) || params[0] == 20 && (j == 3 || j == 10) || params[0] == 21 && (j == 4 || j == 12) || params[0] == 22 && (j == 2 || j == 14)))
            {
                GameEngine.actionKey = 0;
                if(params[9] != 0)
                    GameEngine.executeEvent(params[9], 21, -1, -1);
                // Setting 0x4000 again keeps the trigger from firing on later calls.
                flags |= 0x4000;
                flag = true;
            }
            if(flag)
            {
                if(uid != 1732)
                    GameEngine.specialEvent = false;
                else
                    GameEngine.specialEvent = true;
                // A positive params[5] names a target for executeEvent; otherwise the action in
                // params[6] to [9] runs directly.
                if(params[5] <= 0)
                {
                    new StringBuffer().append("Execute Action Trigger Event ").append(uid);
                    GameEngine.executeAction(params[6], params[7], params[8], params[9], -1);
                } else
                {
                    new StringBuffer().append("Execute Action Trigger Event for ID = ").append(params[5]);
                    GameEngine.executeEvent(params[5], params[6], params[7], params[8]);
                }
            }
            break;

        case 9:
            new StringBuffer().append("DAMAGE TRIGGER! (").append(params[7]).append(")");
            // The bit stays set, so the damage is dealt once per activation.
            GameEngine.hero.applyDamage(params[7]);
            break;

        default:
            break;
        }
    }
}
