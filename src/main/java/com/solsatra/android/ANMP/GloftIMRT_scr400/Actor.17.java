/*
 * Drives one game actor. steer turns key input and the tile under the actor into movement
 * directions, step offsets in accumX/accumY and a next action, including grabbing the nearest
 * grabbable actor and pushing it. setState runs an enemy-style state machine, choosing animations,
 * timers, velocity and links for each state before it stores the new state. Positions are fixed
 * point with 8 fractional bits. Most steering state sits in static fields shared by every Actor,
 * and steer clears nextAction and lastTypeId at its end, so queued values are used only once.
 * Actors are chained through firstActor and nextActor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Updatable
{

    /**
     * Works in three stages. It reads up to two direction indexes from the keys, using different
     * key sets on blocked, water and state-42 tiles. It then handles the action keys such as grab
     * and release. Last, it probes the tiles ahead at a distance chosen by this.state and slides
     * sideways when blocked. state is the caller's idle state, sent when nothing else is queued;
     * actionType is used when a direction sets facing.
     */
    private void steer(int state, int actionType)
    {
        // Snapshot of the offsets before this call, taken before any scaling or blocking changes
        // them.
        int mx = accumX;
        int my = accumY;
        // fixed-point position rounded to tile coordinates
        int px = posX + 128 >> 8;
        // The + binds before >>, so 128 (half a unit) rounds to the nearest tile; e.g. posY 2688
        // gives (2688 + 128) >> 8 = 11.
        int py = posY + 128 >> 8;
        // Both direction slots start at -1, meaning no direction; later code reads difficulty as
        // the main direction index and dirB2 as the secondary one.
        difficulty = -1;
        dirB2 = -1;
        // read up to two movement directions from the keys, depending on the tile underfoot
        if(GameWorld.isBlockedAt(px, py))
        {
            // Hazard tiles and plain blocked tiles map the same four path keys to different
            // direction pairs, and a second check of keys 2, 8, 128 and 512 can add one more
            // direction.
            if(GameWorld.isHazardAt(px, py))
            {
                if(GameWorld.isKeyAvailable(pathDirs[0]))
                {
                    setLevelMode(0);
                } else
                if(GameWorld.isKeyAvailable(pathDirs[1]))
                {
                    setLevelMode(1);
                } else
                if(GameWorld.isKeyAvailable(pathDirs[2]))
                {
                    setLevelMode(0);
                    setLevelMode(2);
                } else
                if(GameWorld.isKeyAvailable(pathDirs[3]))
                {
                    setLevelMode(1);
                    setLevelMode(3);
                }
                if(GameWorld.isKeyAvailable(2))
                    setLevelMode(0);
                else
                if(GameWorld.isKeyAvailable(8))
                    setLevelMode(3);
                else
                if(GameWorld.isKeyAvailable(128))
                    setLevelMode(2);
                else
                if(GameWorld.isKeyAvailable(512))
                    setLevelMode(1);
            } else
            {
                if(GameWorld.isKeyAvailable(pathDirs[0]))
                {
                    setLevelMode(0);
                } else
                if(GameWorld.isKeyAvailable(pathDirs[1]))
                {
                    setLevelMode(1);
                } else
                if(GameWorld.isKeyAvailable(pathDirs[2]))
                {
                    setLevelMode(1);
                    setLevelMode(2);
                } else
                if(GameWorld.isKeyAvailable(pathDirs[3]))
                {
                    setLevelMode(0);
                    setLevelMode(3);
                }
                if(GameWorld.isKeyAvailable(2))
                    setLevelMode(2);
                else
                if(GameWorld.isKeyAvailable(8))
                    setLevelMode(0);
                else
                if(GameWorld.isKeyAvailable(128))
                    setLevelMode(1);
                else
                if(GameWorld.isKeyAvailable(512))
                    setLevelMode(3);
            }
        } else
        if(GameWorld.isWaterAt(px, py))
        {
            // On water every pressed path key is tried in index order, each giving the direction
            // with the same index.
            for(int i = 0; i < 4; i++)
            {
                if(GameWorld.isKeyAvailable(pathDirs[i]))
                    setLevelMode(i);
            }
        } else
        if(state == 42)
        {
            // In state 42 only two combined key masks are read, each giving a single direction.
            if(GameWorld.isKeyAvailable(4112))
                setLevelMode(2);
            else
            if(GameWorld.isKeyAvailable(8256))
                setLevelMode(3);
        } else
        {
            for(int i1 = 0; i1 < 4; i1++)
                if(GameWorld.isKeyAvailable(pathDirs[i1]))
                    setLevelMode(i1);
            // Each of these keys gives a vertical direction (0 or 1) together with a horizontal
            // one (2 or 3), so a diagonal, per the step tables.
            if(GameWorld.isKeyAvailable(2))
            {
                setLevelMode(0);
                setLevelMode(2);
            } else
            if(GameWorld.isKeyAvailable(8))
            {
                setLevelMode(0);
                setLevelMode(3);
            } else
            if(GameWorld.isKeyAvailable(128))
            {
                setLevelMode(1);
                setLevelMode(2);
            } else
            if(GameWorld.isKeyAvailable(512))
            {
                setLevelMode(1);
                setLevelMode(3);
            }
        }
        // mode is saved before the facing calls so that a change can be recorded in lastDir below.
        int tmp = Actor.mode;
        // while pushing a grabbed actor, only the direction towards it counts
        if(grabTarget != null && (grabTarget.stats[1] == 1 && difficulty != 3 && dirB2 != 3 || grabTarget.stats[1] == 0 && difficulty != 2 && dirB2 != 2))
        {
            difficulty = -1;
            dirB2 = -1;
        }
        // With no direction at all the idle state is queued. With only a secondary one, facing is
        // configured from it, using the idle state when the actor is already idle.
        if(difficulty == -1)
        {
            if(dirB2 == -1)
            {
                queueAction2(state);
            } else
            {
                dirB = -1;
                if(this.state == state)
                    configureFacing(dirB2, state);
                else
                    configureFacing(dirB2, actionType);
            }
        } else
        {
            // A secondary direction opposite the main one cancels out, since index xor 1 swaps up
            // with down and left with right. Directions 2 and 3 then set facing 0 and 1.
            if(dirB2 == (difficulty ^ 1))
                dirB2 = -1;
            if((dirB = dirB2) == 2)
                facing = 0;
            if(dirB == 3)
                facing = 1;
            configureFacing(difficulty, actionType);
        }
        // While idle the offsets restart from zero, so movement only comes from the sliding logic
        // below.
        if(this.state == state)
        {
            accumX = 0;
            accumY = 0;
        }
        if(Actor.mode != tmp)
            lastDir = tmp;
        if(dirB != -1)
            lastDir = dirB;
        // On blocked tiles the vertical offset is scaled by nx/256 with rounding, and nx depends
        // on tile kind 4, 5 or 6; e.g. accumY 512 with nx 148 gives (75776 + 128) >> 8 = 296.
        if(GameWorld.isBlockedAt(px, py))
        {
            int nx = 148;
            if(GameWorld.hasTileKind(px, py, 4))
                nx = 142;
            else
            if(GameWorld.hasTileKind(px, py, 5))
                nx = 270;
            else
            if(GameWorld.hasTileKind(px, py, 6))
                nx = 120;
            accumY = nx * accumY + 128 >> 8;
        }
        if(mx == accumX && my != accumY)
        {
        }
        // No vertical movement in alternate mode or while holding an actor.
        if(alternateMode || grabTarget != null)
            accumY = 0;
        // Outside states 0, 1, 42 and 44, only state 52 reacts to keys. Key 11 sends 55. Key 14
        // releases the held actor: it resets that actor's mode and owner before grabTarget is
        // cleared, and the method returns.
        if(this.state != 0 && this.state != 1 && this.state != 42 && this.state != 44)
        {
            if(this.state == 52)
            {
                if(GameWorld.inputKey == 11)
                {
                    sendAction(55);
                    return;
                }
                if(GameWorld.inputKey == 14)
                {
                    GameWorld.inputKey = 0;
                    sendAction(0);
                    grabTarget.changeMode(0);
                    grabTarget.owner = null;
                    grabTarget = null;
                }
                return;
            }
        } else
        {
            // In the free states key 11 is consumed. The first press only sets introSeen; later
            // presses try to grab.
            if(GameWorld.inputKey == 11)
            {
                GameWorld.inputKey = 0;
                if(!GameWorld.introSeen)
                {
                    GameWorld.introSeen = true;
                } else
                {
                    Actor nearest;
                    if(grabTarget == null)
                    {
                        // find the nearest actor that can be grabbed from here
                        int nearestDist = 0;
                        // Walks the whole list from firstActor. Only types 48, 25 and 49 in their
                        // ready state qualify, and only when they overlap this actor's layer-1
                        // tiles and grabDelay has run out. Distances are compared squared, and the
                        // strict < keeps the earlier actor on a tie.
                        Actor chk = firstActor;
                        nearest = null;
                        while(chk != null)
                        {
                            boolean canGrab = false;
                            if(chk != null && (chk.type == 48 || chk.type == 25 || chk.type == 49) && !chk.dead && !chk.isRemoved)
                            {
                                if((chk.type == 48 && chk.state == 0 || chk.type == 25 && chk.state == 0 || chk.type == 49 && chk.state == 28) && rectsOverlap(getTilesLayer1(), chk.getTilesLayer0()) && grabDelay <= 0)
                                    canGrab = true;
                                if(canGrab)
                                {
                                    int xx = posX - chk.posX;
                                    int yy = posY - chk.posY;
                                    int d2 = xx * xx + yy * yy;
                                    if(nearest == null || d2 < nearestDist)
                                    {
                                        nearestDist = d2;
                                        nearest = chk;
                                    }
                                }
                            }
                            chk = chk.nextActor;
                        }
                        if(nearest != null)
                        {
                            // Each grabbable type snaps this actor next to it with its own offset
                            // and action.
                            switch(nearest.type)
                            {
                            case 25:
                                sendAction(51);
                                nearest.owner = this;
                                grabTarget = nearest;
                                // The actor stands on the side given by stats[1], 15360
                                // fixed-point units away, and the held actor stores the same
                                // offset with the opposite sign in stats[11]. posY is set 256 (one
                                // unit) past the held actor's.
                                if(nearest.stats[1] == 1)
                                {
                                    facing = 1;
                                    posX = grabTarget.posX - 15360;
                                    grabTarget.stats[11] = 15360;
                                } else
                                {
                                    facing = 0;
                                    posX = grabTarget.posX + 15360;
                                    grabTarget.stats[11] = -15360;
                                }
                                posY = grabTarget.posY + 256;
                                break;

                            case 48:
                                posX = nearest.posX - 17920;
                                sendAction(65);
                                nearest.setFlag(1);
                                nearest.owner = this;
                                // The spawned child is placed 12800 along the grabbed actor's
                                // facing and 38400 up, since negative y is up per DY_STEP.
                                nearest.spawnChild(1, nearest.posX + nearest.facing * 12800, nearest.posY - 38400);
                                attackTarget = nearest;
                                // Grabbing also stops a running health drain.
                                if(drainingHealth)
                                {
                                    drainingHealth = false;
                                    cameraY = 10000;
                                }
                                break;

                            case 49:
                                // The actor stays on whichever side it already is, 19200 away, and
                                // both actors turn to face each other.
                                if(posX <= nearest.posX)
                                {
                                    nearest.facing = 0;
                                    facing = 1;
                                    posX = nearest.posX - 19200;
                                } else
                                {
                                    nearest.facing = 1;
                                    facing = 0;
                                    posX = nearest.posX + 19200;
                                }
                                posY = nearest.posY;
                                sendAction(58);
                                attackTarget = nearest;
                                break;

                            default:
                                break;
                            }
                        } else
                        {
                            nearest = null;
                        }
                    } else
                    {
                        nearest = null;
                    }
                    // When nothing was grabbed, key 11 falls back to action 24 when loot can spawn
                    // and the game isn't paused, to 43 in auto-play, and to 11 otherwise.
                    if(nearest == null)
                    {
                        if(canSpawnLoot() && !paused)
                            sendAction(24);
                        else
                        if(GameWorld.autoPlay)
                            sendAction(43);
                        else
                            sendAction(11);
                    }
                }
            } else
            if(GameWorld.inputKey == 14 && (GameWorld.isFlagSet(0) && canAct() && !drainingHealth) && !GameWorld.autoPlay && !paused)
            {
                GameWorld.inputKey = 0;
                // Key 14 acts only above a tenth of levelTimer; e.g. levelTimer 100 needs
                // currentHp above 10. Below full it sends 30. At full, and with the flag for the
                // current difficulty set, it spends all hp on action 27.
                if(currentHp > levelTimer / 10)
                {
                    if(currentHp < levelTimer)
                    {
                        sendAction(30);
                    } else
                    if(canAct() && GameWorld.player.state != 72 && (GameWorld.difficulty == 2 && GameWorld.isFlagSet(10) || GameWorld.difficulty == 1 && GameWorld.isFlagSet(11)))
                    {
                        currentHp = 0;
                        sendAction(27);
                    } else
                    {
                        sendAction(30);
                    }
                }
            } else
            if(GameWorld.inputKey == 14 && drainingHealth)
            {
                GameWorld.inputKey = 0;
                drainingHealth = false;
                cameraY = 10000;
            }
            // Only states 1 and 44 go on to the movement probe.
            if(this.state != 1 && this.state != 44)
                return;
        }
        // reach, in whole units, is how far ahead to probe; other states keep 0 and so test the
        // current spot.
        int reach = 0;
        switch(this.state)
        {
        case 1:
            reach = 4;
            break;

        case 7:
        case 44:
            reach = 10;
            break;

        case 53:
            reach = 2;
            break;

        default:
            break;
        }
        // probe whether the tiles ahead are free
        int x00 = posX + DX_STEP[Actor.mode] * (reach << 8);
        int y00 = posY + DY_STEP[Actor.mode] * (reach << 8);
        boolean isOpen00 = isOpen(x00, y00);
        // If the actor already stands somewhere not open, the main probe counts as open, so the
        // actor is not pinned in place.
        if(!isOpen(posX, posY))
            isOpen00 = true;
        boolean isOpen01;
        boolean isOpen02;
        // With a secondary direction, one probe goes sideways from the current spot and one
        // diagonally from the main probe point; without one, both reuse the main result.
        if(dirB != -1)
        {
            int x01 = posX + DX_STEP[dirB] * (reach << 8);
            int y01 = posY + DY_STEP[dirB] * (reach << 8);
            int x02 = x00 + DX_STEP[dirB] * (reach << 8);
            int y02 = y00 + DY_STEP[dirB] * (reach << 8);
            isOpen01 = isOpen(x01, y01);
            isOpen02 = isOpen(x02, y02);
        } else
        {
            isOpen02 = isOpen00;
            isOpen01 = isOpen00;
        }
        // while pushing, the grabbed actor's way has to be free instead
        if(this.state == 53)
        {
            // State 53 needs grabTarget set. The results are shifted so that isOpen00 is the held
            // actor's main probe, isOpen01 its sideways probe and isOpen02 its diagonal probe.
            int x03 = grabTarget.posX + DX_STEP[Actor.mode] * (reach << 8);
            int y03 = grabTarget.posY + DY_STEP[Actor.mode] * (reach << 8);
            isOpen01 = grabTarget.isOpen(x03, y03);
            if(!grabTarget.isOpen(grabTarget.posX, grabTarget.posY))
                isOpen01 = true;
            if(dirB != -1)
            {
                int x04 = grabTarget.posX + DX_STEP[dirB] * (reach << 8);
                int y04 = grabTarget.posY + DY_STEP[dirB] * (reach << 8);
                int x05 = x03 + DX_STEP[dirB] * (reach << 8);
                int y05 = y03 + DY_STEP[dirB] * (reach << 8);
                boolean isOpen03 = grabTarget.isOpen(x04, y04);
                isOpen02 = grabTarget.isOpen(x05, y05);
                isOpen00 = isOpen01;
                isOpen01 = isOpen03;
            } else
            {
                isOpen00 = isOpen01;
                isOpen02 = isOpen01;
            }
        }
        // Any blocked probe zeroes the offset on the blocked axis: directions 0 and 1 are vertical
        // and clear accumY, the others clear accumX.
        if(!isOpen00 || !isOpen01 || !isOpen02)
        {
            if(!isOpen00)
            {
                if(Actor.mode <= 1)
                    accumY = 0;
                else
                    accumX = 0;
            }
            if(dirB != -1)
            {
                if(dirB <= 1)
                    accumY = 0;
                else
                    accumX = 0;
            }
            // blocked ahead: try to slide around the obstacle
            if(!isOpen00)
            {
                // The slide keeps the previous direction unless there is none or it is opposite
                // the main one. In that case mode ^ 2 gives the perpendicular direction (0 to 2, 1
                // to 3).
                if(!holdingDown && !GameWorld.autoPlay && (lastDir == -1 || lastDir == (Actor.mode ^ 1)))
                    lastDir = Actor.mode ^ 2;
                // The slide is half the probe distance, since (step * reach) << 7; e.g. reach 4
                // gives 512. In auto-play the slide is never vertical.
                int dx = DX_STEP[lastDir] * reach << 7;
                int dy = DY_STEP[lastDir] * reach << 7;
                if(GameWorld.autoPlay)
                    dy = 0;
                // If that side is blocked too, a random direction is picked on the other axis. The
                // offsets are only taken if the new spot is open.
                if(!isOpen(posX + dx, posY + dy))
                {
                    if(Actor.mode != 2 && Actor.mode != 3)
                        lastDir = MathUtil.random(0, 2) + 2;
                    else
                        lastDir = MathUtil.random(0, 2) + 0;
                    dx = DX_STEP[lastDir] * reach << 7;
                    dy = reach * DY_STEP[lastDir] << 7;
                }
                if(isOpen(posX + dx, posY + dy))
                {
                    accumX = dx;
                    accumY = dy;
                }
            }
            // In the moving states facing follows the sign of accumX, and the current state is
            // sent again.
            if(this.state == 7 || this.state == 1 || this.state == 44 || this.state == 53)
            {
                if(accumX > 0)
                    facing = 1;
                else
                if(accumX < 0)
                    facing = 0;
                sendAction(this.state);
            }
        }
        // The queued type and action are applied here and cleared at the end. With no queued
        // action, the idle state is sent.
        if(lastTypeId != -1)
            applyQueuedType(lastTypeId);
        if(nextAction == -1)
        {
            sendAction(state);
        } else
        {
            // When state 7 returns to 0, keys 5 or 11 together with actionTimer2 choose among
            // actions 8, 0, 15 and 11.
            if(actionType == 7 && nextAction == 0)
            {
                if(!MathUtil.isKeyDown(5) && !MathUtil.isKeyDown(11))
                {
                    if(actionTimer2 <= 0)
                        sendAction(8);
                    else
                        sendAction(0);
                } else
                if(actionTimer2 <= 0)
                {
                    sendAction(15);
                } else
                {
                    sendAction(11);
                }
            } else
            // When state 44 returns to 42, held keys send 43 only if lastTarget2 is set.
            if(actionType == 44 && nextAction == 42)
            {
                if(!MathUtil.isKeyDown(5) && !MathUtil.isKeyDown(11))
                    sendAction(42);
                else
                if(lastTarget2 != null)
                    sendAction(43);
            } else
            {
                sendAction(nextAction);
            }
        }
        nextAction = -1;
        lastTypeId = -1;
    }

    /**
     * Runs the entry work for newState: animation, timers, velocity and links. It stores newState
     * in state last, so the cases can still read the previous state. attacking is cleared first,
     * and only state 40 sets it again. Unlisted states change only state.
     */
    public final void setState(int newState)
    {
        if(stats[45] == 20)
        {
            new StringBuffer().append("Sheild EnemyState==").append(newState).append("  ").append(entityId);
        }
        new StringBuffer().append("EnemyState==").append(newState).append("  ").append(entityId);
        attacking = false;
        switch(newState)
        {
        case 2: // '\002'
            // State 2 chooses its animation by priority: the disabled stats[45] 17 variant first,
            // then alternate mode, then frozen.
            if(stats[45] == 17 && isDisabled)
            {
                playAnimation(47);
                break;
            }
            if(alternateMode)
            {
                playAnimation(85);
                break;
            }
            if(isFrozen)
            {
                playAnimation(99);
                break;
            }
            playAnimation(19);
            break;

        default:
            break;

        case 23: // '\027'
            endBehavior();
            break;

        case 27: // '\033'
            playAnim(2, -1);
            break;

        case 45: // '-'
            actionTimer2 = 3000;
            attackFlag = false;
            playAnimation(1);
            break;

        case 11: // '\013'
            findSpawnPoint();
            playAnim(2, -1);
            actionTimer2 = 3000;
            break;

        case 38: // '&'
            // State 38 faces the player (facing 1 is right, as steer uses it) and keeps posY in
            // the static lastY.
            attachTo(this);
            facing = posX > GameWorld.player.posX ? 0 : 1;
            if(stats[45] == 22 || stats[45] == 25)
                playAnimation(26);
            else
                playAnimation(94);
            lastY = posY;
            break;

        case 25: // '\031'
        {
            // On entering 25, the behavior ends unless the actor comes from one of the listed
            // states. Score is added only when the actor was not already in 25. The battle zone
            // loses one attacker and the parent one child.
            if(state != 22 && state != 23 && state != 35 && state != 40 && state != 19 && state != 24)
                endBehavior();
            health = 0;
            if(GameWorld.player != null && state != 25)
                addScore(this, actionTimer);
            if(state != 25) {
                Actor zone = findByKey(GameWorld.battleZoneId);
                if(zone != null)
                    zone.attackerCount--;
                clearLink();
                Actor parent = findById(targetId);
                if(parent != null)
                    parent.childCount--;
            }
            attackFlag = true;
            // Some sprite indexes mark the actor as escaped, and alternate or frozen mode marks it
            // dead. Otherwise a death animation is chosen by the player's state, the previous
            // state and stats[45].
            if(sprite.getCurrentIndex() == 13 || sprite.getCurrentIndex() == 117 || sprite.getCurrentIndex() == 109)
                escaped = true;
            else
            if(alternateMode)
                dead = true;
            else
            if(isFrozen)
                dead = true;
            else
            if(GameWorld.player.state == 33)
            {
                if(stats[45] == 25)
                    playAnimation(39);
                else
                if(stats[45] == 22)
                    playAnimation(31);
                else
                    playAnimation(26);
            } else
            if(state == 40)
            {
                if(stats[45] == 22)
                    playAnimation(44);
                else
                if(stats[45] != 25)
                    playAnimation(16);
            } else
            if(stats[45] == 25)
                playAnimation(39);
            else
            if(stats[45] == 22)
                playAnimation(31);
            else
            if(sprite.getCurrentIndex() == 14)
                playAnimation(16);
            else
                playAnimation(110);
            // fadeTimer is set on every path through state 25.
            fadeTimer = 1500;
            break;
        }

        case 12: // '\f'
            attackFlag = true;
            // velX points away from the player: positive when the actor is to the player's right.
            if(posX > GameWorld.player.posX)
                velX = 15360;
            else
                velX = -15360;
            playAnimation(82);
            break;

        case 8: // '\b'
            attackFlag = true;
            playAnimation(41);
            break;

        case 13: // '\r'
            attackFlag = true;
            playAnimation(83);
            break;

        case 20: // '\024'
            attackFlag = true;
            playAnimation(18);
            break;

        case 31: // '\037'
            attackFlag = true;
            playAnimation(9);
            break;

        case 26: // '\032'
            // State 26 always sets actionTimer2 to 2000; the disabled, alternate and frozen cases
            // also play an animation.
            if(isDisabled)
            {
                attackFlag = true;
                playAnimation(52);
                actionTimer2 = 2000;
                break;
            }
            if(alternateMode)
            {
                attackFlag = true;
                playAnimation(86);
                actionTimer2 = 2000;
                break;
            }
            if(isFrozen)
            {
                attackFlag = true;
                playAnimation(100);
                actionTimer2 = 2000;
                break;
            }
            actionTimer2 = 2000;
            break;

        case 37: // '%'
            if(stats[45] == 25)
            {
                attackFlag = true;
                playAnimation(40);
            }
            break;

        case 9: // '\t'
            if(stats[45] == 22 || stats[45] == 25)
                playAnim(29, -1);
            else
                playAnim(21, -1);
            break;

        case 14: // '\016'
            attackFlag = true;
            playAnimation(97);
            break;

        case 4: // '\004'
            playAnim(2, -1);
            break;

        case 33: // '!'
            actionTimer2 = 5000;
            break;

        case 49: // '1'
            attackFlag = true;
            playAnimation(37);
            GameWorld.tryPlaySound(1, 36, false);
            break;

        case 34: // '"'
            attackFlag = true;
            if(stats[45] == 22 || stats[45] == 25)
                playAnimation(12);
            else
                playAnimation(10);
            break;

        case 35: // '#'
            playAnimation(25);
            checkCollisions();
            endBehavior();
            break;

        case 19: // '\023'
            playAnimation(92);
            if(stats[2] != 5)
                GameWorld.tryPlaySound(1, 34, false);
            break;

        case 43: // '+'
            attackFlag = true;
            playAnimation(5);
            break;

        case 46: // '.'
            attackFlag = true;
            playAnimation(10);
            break;

        case 10: // '\n'
            playAnimation(56);
            break;

        case 30: // '\036'
            attackFlag = true;
            if(stats[45] == 25)
                playAnimation(7);
            else
                playAnimation(3);
            break;

        case 28: // '\034'
            attackFlag = true;
            playAnimation(21);
            break;

        case 47: // '/'
            attackFlag = true;
            playAnimation(98);
            break;

        case 41: // ')'
            attackFlag = true;
            facing = GameWorld.player.posX - posX < 0 ? 0 : 1;
            if(stats[45] == 22 || stats[45] == 25)
                playAnimation(11);
            else
                playAnimation(98);
            break;

        case 7: // '\007'
            // stats[72] is 0 for about half the draws; otherwise a second draw picks +10240 or
            // -10240.
            stats[72] = MathUtil.random(0, 99) < 50 ? 0 : ((MathUtil.random(0, 99) < 50) ? 10240 : -10240);
            break;

        case 3: // '\003'
            attackFlag = false;
            playAnimation(19);
            // velX is stats[29] shifted left by 2, that is four times it.
            velX = stats[29] << 2;
            break;

        case 22: // '\026'
        {
            // When an actor with stats[45] 20 still holds the link, the respawn resets the world's
            // linked id, round timer and boss flag.
            if(health <= 0)
                GameWorld.setPosition(3, 10);
            isRemoved = false;
            if(stats[45] == 20 && hasTarget)
            {
                GameWorld.linkedActorId = -1;
                GameWorld.roundTimer = 0;
                GameWorld.bossFlag = false;
                hasTarget = false;
            }
            stats[72] = MathUtil.random(0, 99) < 50 ? 0 : ((MathUtil.random(0, 99) < 50) ? 10240 : -10240);
            if(stats[45] == 17 && isDisabled)
                playAnimation(56);
            endBehavior();
            break;
        }

        case 39: // '\''
            attackFlag = true;
            if(stats[45] == 22 || stats[45] == 25)
                playAnimation(27);
            else
                playAnimation(95);
            break;

        case 40: // '('
            actionTimer2 = 500;
            attackFlag = true;
            attacking = true;
            if(stats[45] == 22 || stats[45] == 25)
                playAnimation(28);
            else
                playAnimation(116);
            // The attack notification value depends on stats[2].
            if(stats[2] == 5)
                notifyAttack(16);
            else
                notifyAttack(26);
            break;

        case 42: // '*'
            attackFlag = true;
            playAnimation(10);
            break;

        case 18: // '\022'
            attackFlag = false;
            if(stats[45] == 22 || stats[45] == 25)
                playAnim(2, -1);
            else
                playAnim(19, -1);
            // Speed is twice stats[29] in the facing direction, with actionTimer2 set to 1500.
            velX = facing == 1 ? stats[29] << 1 : -(stats[29] << 1);
            actionTimer2 = 1500;
            break;

        case 21: // '\025'
            attackFlag = true;
            playAnimation(15);
            break;

        case 16: // '\020'
            armed = false;
            attackFlag = true;
            facing = posX - GameWorld.player.posX > 0 ? 0 : 1;
            playAnimation(105);
            break;

        case 5: // '\005'
            resetMotion();
            break;

        case 44: // ','
            attackFlag = true;
            playAnimation(63);
            break;

        case 15: // '\017'
            attackFlag = true;
            // State 15 arms the guard: guardTimer drops by one and hitCount2 restarts. State 16
            // disarms it.
            guardTimer--;
            hitCount2 = 0;
            armed = true;
            playAnimation(104);
            break;

        case 17: // '\021'
            attackFlag = true;
            facing = posX > GameWorld.player.posX ? 0 : 1;
            if(MathUtil.random(0, 2) == 0 && stats[45] == 17)
                playAnimation(63);
            else
            if(stats[45] == 25)
                playAnimation(38);
            else
                playAnimation(91);
            break;

        case 6: // '\006'
            attachedTo = null;
            isRemoved = false;
            break;

        case 48: // '0'
            attackFlag = false;
            resetMotion();
            attachedTo = null;
            carriedCount = 2000;
            break;

        case 0: // '\0'
            attackFlag = false;
            resetMotion();
            clearTarget();
            break;

        case 24: // '\030'
            attackFlag = true;
            playAnimation(88);
            endBehavior();
            break;

        case 29: // '\035'
            if(stats[45] == 23)
            {
                playAnim(2, -1);
                break;
            }
            playAnimation(19);
            break;

        case 32: // ' '
            initBurst();
            attackFlag = true;
            comboStep = 0;
            comboCount2 = 0;
            // comboStep and comboCount2 restart at 0. Only type 45 with stats[45] 18 draws
            // comboCount2 as 1 or 2.
            if(type == 45 && stats[45] == 18)
                comboCount2 = MathUtil.random(0, 99) < 50 ? 1 : 2;
            if(stats[45] == 18)
                playAnimation(8);
            break;

        case 50: // '2'
            if(stats[45] == 22)
            {
                attackFlag = true;
                playAnimation(19);
            }
            break;

        case 51: // '3'
            if(stats[45] == 22)
            {
                attackFlag = true;
                playAnimation(20);
            }
            break;
        }
        // The sound for state 14 plays after the main switch.
        switch(newState)
        {
        case 14: // '\016'
            GameWorld.tryPlaySound(1, 28, false);
            break;
        }
        state = newState;
    }

    /**
     * Sets state directly, without the entry work of setState; only type 45 entering state 4 gets
     * an animation.
     */
    final void setStateCode(int i)
    {
        state = i;
        if(type == 45)
            switch(i)
            {
            case 4: // '\004'
                playAnimation(2);
                break;
            }
    }

    /**
     * Shorthand for enqueueAction with zero arguments and false.
     */
    final void queueAction(int i)
    {
        enqueueAction(i, 0, 0, false);
    }

    /**
     * currentHp is compared against levelTimer in steer's key-14 handling.
     */
    static int currentHp;
    static int levelTimer;
    static int cameraY;
    private static int cameraOffsetX;
    /**
     * The steering fields below are static, so every Actor shares them; nextAction and lastTypeId
     * use -1 for nothing queued.
     */
    private static int nextAction;
    /**
     * The main direction index into DX_STEP and DY_STEP.
     */
    private static int mode;
    /**
     * The slide direction, -1 for none.
     */
    private static int lastDir;
    private static int dirB;
    private static int lastTypeId;
    /**
     * accumX and accumY hold the current step offsets in fixed point.
     */
    private static int accumX;
    private static int accumY;
    /**
     * difficulty and dirB2 hold the main and secondary directions read from keys in steer, -1 for
     * none; dirB keeps the secondary direction after cancelling.
     */
    private static int difficulty;
    private static int dirB2;
    static boolean allDone;
    static boolean hasChanged;
    static int x;
    static int y;
    static int z;
    static boolean drainingHealth = false;
    static boolean paused = false;
    private static Actor lastTarget2 = null;
    /**
     * Head of the actor list linked by nextActor, walked by the grab search.
     */
    static Actor firstActor = null;
    // step per direction index: 0 up, 1 down, 2 left, 3 right
    private static int DX_STEP[] = {
        0, 0, -1, 1
    };
    private static int DY_STEP[] = {
        -1, 1, 0, 0
    };
    public static boolean isFrozen = false;
    public static boolean alternateMode = false;
    private static boolean holdingDown = false;
    /**
     * The four key masks tested for directions 0 to 3.
     */
    private static int pathDirs[];
    private static int lastY;
    /**
     * The actor currently held, shared by all instances; the held actor's owner points back to the
     * holder.
     */
    static Actor grabTarget;
    int entityId;
    /**
     * Indexed by fixed slots; e.g. stats[45] picks animation variants and stats[29] the base
     * speed.
     */
    int stats[];
    int type;
    int posX;
    int posY;
    int flags;
    int health;
    int maxHealth;
    int state;
    boolean attacking;
    boolean isDisabled;
    boolean hasTarget;
    private int carriedCount;
    private int actionTimer;
    Actor nextActor;
    private int fadeTimer;
    private boolean escaped;
    private boolean attackFlag;
    private int guardTimer;
    private int hitCount2;
    private int velX;
    private int comboStep;
    private int comboCount2;
    private int actionTimer2;
    /**
     * 1 is right and 0 is left.
     */
    int facing = 1;
    private int groupCount = -1;
    private Actor attackTarget = null;
    boolean dead = false;
    boolean isRemoved = false;
    /**
     * While above 0, this actor cannot grab.
     */
    int grabDelay = 0;
    int hitCount = 0;
    /**
     * Set to the grabbing actor and cleared on release.
     */
    Actor owner = null;
    boolean armed = false;
    boolean awaitingStart = true;
    private int attackerCount = 0;
    private Actor attachedTo = null;
    private int childCount = 0;
    private int targetId = -1847;
    public MediaMixer sprite = null;
}
