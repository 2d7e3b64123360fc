/*
 * Keeps game actors in seven static singly linked lists chained through next, plus a second chain
 * through nextActor that starts at firstActor, and runs per-type state machines that pick
 * sequences on each actor's MediaMixer. Each state setter maps a state code to an animation index
 * and play mode, stores the new state, and sometimes plays a sound or raises a GameWorld event.
 * Battle-zone helpers walk list 1 to revive, count and retarget actors tied to
 * GameWorld.battleZoneId. Positions are fixed point with 8 fractional bits. Slot ownership, lanes,
 * combo counters and the Y limits are static, so all actors share them.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

// Game entity: per-frame updates, state changes, summoning, targeting and tile handling.
final class Actor implements ActorListener, Renderable {

    /**
     * Set to 2000 by updateKillStreak on each frame in which an action happened.
     */
    static int comboCount;
    private static int slotCount;
    private static int frameTicks;
    /**
     * Each entry holds the entityId of the actor that owns that slot, or 0 when the slot is free;
     * releaseSlot clears it.
     */
    private static int[] slotOwners;
    private static boolean actedThisFrame;
    private static int actionId;
    private static int guardFrameDelay;
    static int aliveCount;
    static int comboIndex;
    /**
     * maxY and minY are fixed-point limits for clampYToLimits, and a value of 0 turns that limit
     * off.
     */
    private static int maxY = 0;
    private static int minY = 0;
    static AnimSet[] spriteSets = null;
    /**
     * Seven list heads; updateAllEntities walks all of them, list 1 holds the zone enemies and new
     * summons, and list 2 holds the reusable effect actors handed out by acquireEntity.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor firstActor = null;
    public static int[] counters = new int[4];
    /**
     * While true, updateFloating clamps X to anchorEntity's bounds and moves Y with
     * cameraLockTarget.
     */
    public static boolean isFrozen = false;
    private static Actor anchorEntity = null;
    private static Actor followEntity = null;
    public static boolean alternateMode = false;
    static int cameraLockTarget;
    private static int[] lanes;
    private static int[] baseTypes;
    /**
     * Other actors link to this one by storing this value in their attackRangeMin, and that is how
     * countEnemies finds them.
     */
    int entityId;
    int hitCount = 0;
    Actor next;
    /**
     * Per-type parameter array whose indices mean different things for each type; for example, a
     * type 45 actor keeps its zone id at index 43, type 41 and 46 actors keep it at index 0, and
     * types 49 to 51 keep it at index 1.
     */
    int[] attackRangeMin;
    int type;
    int facing = 1;
    private int animIndex = -1;
    boolean dead = false;
    boolean isRemoved = false;
    private boolean hasRespawn = false;
    boolean aggressive = false;
    int heightOffset = 0;
    Actor nextActor;
    int screenX, screenY;
    boolean awaitingStart = true;
    int posX, posY;
    int state;
    int frameIndex = -1;
    int flags;
    int health;
    int subType;
    private boolean busy = false;
    private int groupType = -1;
    private int assignedSlot;
    private int velX, velY;
    private int driftX;
    private int actionTimer2;
    private int attackerCount = 0;
    private int childCount = 0;
    /**
     * Starts at -1847 until refreshTargetedEnemies replaces it with a generator's entityId.
     */
    private int targetId = -1847;
    /**
     * attackNearbyTargets sets this to 2000 on a hit and skips the actor while it is positive, so
     * one overlap cannot hit the same actor on every frame.
     */
    private int blockTimer;
    private int[][][] attackData = null;
    public MediaMixer sprite = null;
    Actor owner = null;
    int ageTimer;
    private int groupId;
    private int depth;


    private int[] getTileCoords() {
        // Rounds the fixed-point position to the nearest whole unit before the lookup: posX 384
        // (1.5) gives (384+128)>>8 = 2, and posX 383 gives 1.
        return getBoundsAt(posX + 128 >> 8, posY + 128 >> 8, 3);
    }

    private void updateFloating() {
        if (isFrozen) {
            if (anchorEntity != null)
                posX = GameWorld.clamp(posX,
                        anchorEntity.bounds[0],
                        anchorEntity.bounds[2]);
            // Multiplication runs before the shift, so Y moves by cameraLockTarget per 1024 units
            // of frame delta; with cameraLockTarget 512 and frameDelta 33, 16896>>10 adds 16.
            posY += cameraLockTarget * MathUtil.frameDelta >> 10;
            // The scroll of layer 1 is shifted into fixed point so the clamp keeps posY between
            // the top of the view and one screen height below it.
            int topY = MediaMixer.getScrollY(1) << 8;
            int botY = topY + (GameWorld.screenHeight << 8);
            posY = GameWorld.clamp(posY, topY, botY);
        }
    }

    private void countEnemies() {
        // Reset before the scan; each linked actor adds one, except a type 41 actor, which adds
        // its own count instead.
        attackerCount = 0;
        for (Actor a = actorLists[1]; a != null; a = a.next) {
            if (a.type == 45) {
                if (a.attackRangeMin[43] == entityId) {
                    attackerCount++;
                    new StringBuffer().append("ENEMY ID:").append(a.entityId);
                }
            } else if (a.type == 41) {
                if (a.attackRangeMin[0] == entityId) {
                    // A type 41 actor counts as attackRangeMin[2] attackers, so a value of 3 adds
                    // 3.
                    attackerCount += a.attackRangeMin[2];
                    new StringBuffer().append("gen enemy:").append(a.attackRangeMin[2]);
                }
            } else if (a.type == 46) {
                if (a.attackRangeMin[0] == entityId) {
                    attackerCount++;
                    new StringBuffer().append("ENEMY ID:").append(a.entityId);
                }
            } else if (a.type == 49) {
                if (a.attackRangeMin[1] == entityId) {
                    attackerCount++;
                    new StringBuffer().append("ENEMY ID:").append(a.entityId);
                }
            } else if (a.type == 50) {
                if (a.attackRangeMin[1] == entityId) {
                    attackerCount++;
                    new StringBuffer().append("ENEMY ID:").append(a.entityId);
                }
            } else if (a.type == 51) {
                if (a.attackRangeMin[1] == entityId) {
                    attackerCount++;
                    new StringBuffer().append("ENEMY ID:").append(a.entityId);
                }
            }
        }
        new StringBuffer().append("Enemy count:").append(attackerCount).append("    ").append(entityId);
    }

    /**
     * Does nothing when battleZoneId is -1. The first pass revives every actor tied to the zone
     * and skips dead ones, except type 41 actors, which are revived even at zero health. The
     * second pass runs only if a type 41 actor matched and the zone's actor was found, and it
     * points every live matching enemy's targetId at that actor.
     */
    static void refreshTargetedEnemies() {
        if (GameWorld.battleZoneId != -1) {
            Actor generator = null;
            for (Actor a = actorLists[1]; a != null; a = a.next) {
                if (a.type == 45 ||
                        a.type == 41 ||
                        a.type == 49 ||
                        a.type == 50 ||
                        a.type == 51) {
                    if (a.type == 45) {
                        if (a.health <= 0) continue;
                        if (a.attackRangeMin[43] == GameWorld.battleZoneId) {
                            a.dead = false;
                            a.isRemoved = false;
                            // A type 45 actor in state 43 or 44 keeps that state; any other state
                            // restarts at 0.
                            if ((a.state != 43) && (a.state != 44))
                                a.setStateCode(0);
                            if (a.sprite.getCurrentIndex() == 1) {
                                a.actionTimer2 = 250;
                            } else {
                                a.actionTimer2 = 1000;
                            }
                        }
                    } else if (a.type == 41) {
                        if (a.attackRangeMin[0] == GameWorld.battleZoneId) {
                            a.dead = false;
                            a.isRemoved = false;
                            Actor fl = findById(GameWorld.battleZoneId, 3);
                            if (fl != null) {
                                // Adds the zone actor's last stored attackerCount minus this
                                // actor's own count; attackerCount 5 and attackRangeMin[2] 3 add 2
                                // to childCount.
                                a.childCount += fl.attackerCount - a.attackRangeMin[2];
                                // When several type 41 actors match, the last one in list order
                                // becomes the shared target.
                                generator = a;
                            }
                        }
                    } else if (a.type == 49) {
                        if (a.health <= 0) continue;
                        if (a.attackRangeMin[1] == GameWorld.battleZoneId) {
                            a.dead = false;
                            a.isRemoved = false;
                        }
                    } else if (a.type == 50) {
                        if (a.health <= 0) continue;
                        if (a.attackRangeMin[1] == GameWorld.battleZoneId) {
                            a.dead = false;
                            a.isRemoved = false;
                        }
                    } else if (a.type == 51) {
                        if (a.health <= 0) continue;
                        if (a.attackRangeMin[1] == GameWorld.battleZoneId) {
                            a.dead = false;
                            a.isRemoved = false;
                        }
                    }
                }
            }
            if (generator != null) {
                for (Actor b = actorLists[1]; b != null; b = b.next) {
                    if (b.type == 45) {
                        if (b.health <= 0) continue;
                        if (b.attackRangeMin[43] == GameWorld.battleZoneId)
                            b.targetId = generator.entityId;
                    } else if (b.type == 49) {
                        if (b.health <= 0) continue;
                        if (b.attackRangeMin[1] == GameWorld.battleZoneId)
                            b.targetId = generator.entityId;
                    } else if (b.type == 50) {
                        if (b.health <= 0) continue;
                        if (b.attackRangeMin[1] == GameWorld.battleZoneId)
                            b.targetId = generator.entityId;
                    } else if (b.type == 51) {
                        if (b.health <= 0) continue;
                        if (b.attackRangeMin[1] == GameWorld.battleZoneId)
                            b.targetId = generator.entityId;
                    }
                }

            }
        }
    }

    /**
     * After a frame with an action, aliveCount rises, perkLevels[2] keeps the highest value
     * reached, and the combo restarts at index 0 with comboCount 2000.
     */
    private static void updateKillStreak() {
        if (actedThisFrame) {
            aliveCount++;
            if (aliveCount > GameWorld.perkLevels[2])
                GameWorld.perkLevels[2] = aliveCount;

            comboIndex = 0;
            comboCount = 2000;
        }
    }

    /**
     * Builds a type -3 actor owned by this one, with the same facing and a 13-entry parameter
     * array, and adds it to list 1. attackRangeMin[10] is +200 when facing is 1 and -200
     * otherwise. The position is copied only from a type 45 spawner, so other spawners leave the
     * summon at 0,0. A type 45 spawner sets a fixed height of 11520, or 16384 unless its
     * attackRangeMin[45] is 18; other spawners use their own height plus 13824 and set groupId to
     * -1.
     */
    private Actor spawnSummon(int variant) {
        GameWorld.tryPlaySound(1, 23, false);
        Actor s = new Actor();
        s.owner = this;
        s.type = -3;
        s.hasRespawn = true;
        s.facing = facing;
        s.attackRangeMin = new int[13];
        s.state = 0;
        s.attackRangeMin[0] = baseTypes[1];
        s.attackRangeMin[10] = 200 * (facing == 1 ? 1 : -1);
        s.hitCount = 0;
        s.attackRangeMin[12] = 0;
        s.refreshSprite();
        if (type == 45) {
            s.posX = posX;
            s.attackRangeMin[11] = posY;
            s.posY = posY;
        }
        if (type == 45) {
            if (attackRangeMin[45] == 18) {
                s.heightOffset = 11520;
            } else {
                s.heightOffset = 16384;
            }
        } else {
            s.groupId = -1;
            s.heightOffset = heightOffset + 13824;
        }
        s.depth = depth;
        // Runs after the position and height are set so that screenX and screenY reflect them.
        s.computeScreenPos();
        insertIntoList(s, 1);
        return s;
    }

    /**
     * Clears the slot only when the index is in range and this actor owns it. Clearing counts a
     * tick, frees the owner entry and resets any lane that points at the slot. assignedSlot is
     * always -1 afterwards.
     */
    private void releaseSlot() {
        // The empty branch leaves out-of-range slots and slots owned by other actors untouched.
        if (assignedSlot < 0 || assignedSlot >= slotCount ||
                entityId != slotOwners[assignedSlot]) ;
        else {
            frameTicks++;
            slotOwners[assignedSlot] = 0;
            for (int i = 0; i < 3; i++)
                if (lanes[i] == assignedSlot)
                    lanes[i] = -1;

        }
        assignedSlot = -1;
    }

    /**
     * Calls refreshSprite on every actor in all seven lists, in list order.
     */
    static void updateAllEntities() {
        for (int i = 0; i < 7; i++) {
            for (Actor a = actorLists[i]; a != null; a = a.next)
                a.refreshSprite();

        }
    }

    /**
     * Clears drift, velocity and dead, maps the state code to an animation index and play mode,
     * and stores the state. Play mode 0 becomes -1 (loop) and any other mode becomes 1. The local
     * animIndex hides the field, so the field is not changed. When no index is chosen, the state
     * is still stored but no animation plays and no event fires.
     */
    private void setMinotaurState(int s) {
        new StringBuffer().append("minotaur set state:").append(s);
        int playMode = 0;
        int animIndex = -1;
        driftX = 0;
        velX = velY = 0;
        dead = false;
        switch (s) {
            case 0:
                animIndex = 0;
                playMode = 0;
                // In an idle state, attackRangeMin[0] 1 together with attackRangeMin[14] 0 marks
                // the actor dead; state 0 also sets actionTimer2 to 5000.
                if (attackRangeMin[0] == 1 &&
                        attackRangeMin[14] == 0) {
                    dead = true;
                    actionTimer2 = 5000;
                }
                break;

            case 1:
                animIndex = 1;
                playMode = 0;
                if (attackRangeMin[0] == 1 &&
                        attackRangeMin[14] == 0) {
                    dead = true;
                }
                break;

            case 12:
                animIndex = 12;
                playMode = 1;
                break;

            case 2:
                animIndex = 23;
                playMode = 1;
                break;

            case 3:
                animIndex = 30;
                playMode = 0;
                break;

            case 4:
                animIndex = 4;
                playMode = 1;
                break;

            case 5:
                animIndex = 5;
                playMode = 1;
                break;

            case 6:
                animIndex = 6;
                playMode = 1;
                break;

            case 7:
                // Only the values 0 and 1 of attackRangeMin[5] choose an animation; any other
                // value leaves the index at -1.
                switch (attackRangeMin[5]) {
                    case 0:
                        animIndex = 8;
                        break;
                    case 1:
                        animIndex = 7;
                        break;
                }
                playMode = 1;
                break;

            case 8:
                animIndex = 9;
                playMode = 1;
                break;

            case 9:
                animIndex = 16;
                playMode = 1;
                break;

            case 10:
                animIndex = 10;
                playMode = 1;
                break;

            case 11:
                animIndex = 11;
                playMode = 0;
                break;

            case 13:
                // States 13 and 16 drift by the shared guardFrameDelay.
                driftX = guardFrameDelay;
                animIndex = 24;
                playMode = 1;
                break;

            case 14:
                // attackRangeMin[15] records which of the two states, 14 or 15, was entered last.
                attackRangeMin[15] = 1;
                animIndex = 26;
                playMode = 0;
                break;

            case 15:
                attackRangeMin[15] = 2;
                animIndex = 28;
                playMode = 0;
                ageTimer = 0;
                break;

            case 16:
                driftX = guardFrameDelay;
                animIndex = 21;
                playMode = 1;
                ageTimer = 0;
                break;

            case 17:
                animIndex = 23;
                playMode = 1;
                break;

            case 18:
                animIndex = 3;
                playMode = 1;
                break;

            case 19:
                animIndex = 30;
                playMode = 0;
                dead = true;
                break;

            case 20:
            case 21:
                animIndex = 14;
                playMode = 0;
                break;

            case 22:
                animIndex = 15;
                playMode = 1;
                break;

            case 23:
                animIndex = 17;
                playMode = 1;
                break;

            case 24:
                animIndex = 18;
                playMode = 1;
                break;

            case 25:
                animIndex = 19;
                playMode = 1;
                break;

            case 26:
                animIndex = 20;
                playMode = 0;
                break;

            case 27:
                animIndex = 25;
                playMode = 1;
                break;

            case 28:
                animIndex = 29;
                playMode = 0;
                break;

            case 29:
                animIndex = 21;
                playMode = 1;
                break;

            case 30:
                animIndex = 22;
                playMode = 1;
                break;

            case 31:
                animIndex = 21;
                playMode = 1;
                break;

            case 32:
                animIndex = 31;
                playMode = 1;
                break;

            case 33:
                animIndex = 32;
                playMode = 1;
                break;

            case 34:
                GameWorld.tryPlaySound(1, 8, false);
                animIndex = 23;
                playMode = 1;
                break;

            case 35:
                attackRangeMin[17] = 0;
                animIndex = 5;
                playMode = 1;
                break;
        }
        state = s;
        if (animIndex != -1) {
            if (state == 14) {
                // The sequence is offset by facing, so facing 1 plays 27; bit 0 of flags is
                // cleared, and the low four bits are passed on to the sprite.
                animIndex += facing;
                sprite.switchSequence(animIndex, playMode != 0 ? 1 : -1);
                flags &= -2;
                sprite.extraFlags = flags & 0xf;
            } else {
                playAnim2(animIndex, playMode != 0 ? 1 : -1);
            }
            GameWorld.handleEvent(this, animIndex);
        }
    }

    private void clampYToLimits() {
        // No clamp applies when there is no battle zone or when the actor is removed, dead or
        // aggressive.
        if (GameWorld.battleZoneId == -1 || isRemoved || dead || aggressive) {
            return;
        }


        boolean wasOpen = isOpen(posX, posY);
        int oldY = posY;

        // A type 45 actor in state 37 is allowed below maxY.
        if (maxY != 0 && posY > maxY &&
                (type != 45 || state != 37)) {
            posY = maxY;
        }

        if (minY != 0 && posY < minY) {
            posY = minY;
        }

        // A clamp that would move the actor from open ground to a spot that is not open is undone,
        // so an actor at an open posY whose maxY spot is not open stays where it was.
        if (posY != oldY) {
            if (wasOpen && !isOpen(posX, posY)) {
                posY = oldY;
            } else {
                new StringBuffer().append("Adjusting ").append(entityId).append("'s Y to ").append(posY + 128 >> 8);
            }
        }
    }

    /**
     * Clears attackRangeMin[0] before resetState runs.
     */
    private void resetStatus(int del) {
        attackRangeMin[0] = 0;
        resetState();
    }

    /**
     * Compares the squared screen distance to the player with r, so r is a squared radius: with r
     * 2500, an offset of 30,40 gives exactly 2500 and returns false.
     */
    private boolean hasItem(int r) {
        int dx = GameWorld.player.screenX - screenX;
        int dy = GameWorld.player.screenY - screenY;
        return dx * dx + dy * dy < r;
    }

    /**
     * In alternate mode, the position is clamped to followEntity's bounds, read as minX, minY,
     * maxX, maxY, except while in state 24.
     */
    private void applyFollowTarget() {
        if (alternateMode) {
            if (followEntity != null && state != 24) {
                posX = GameWorld.clamp(posX, followEntity.bounds[0], followEntity.bounds[2]);
                posY = GameWorld.clamp(posY, followEntity.bounds[1], followEntity.bounds[3]);
            }
        }
    }

    /**
     * attackRangeMin[3] chooses between two sets of sequences that are 14 apart; any other value
     * leaves the sprite unchanged, but the state is still stored.
     */
    private void setSpriteForState(int s) {
        switch (s) {
            case 0:
                switch (attackRangeMin[3]) {
                    case 0:
                        sprite.switchSequence(4, -1);
                        break;
                    case 1:
                        sprite.switchSequence(18, -1);
                        break;
                }
                break;
            case 1:
                switch (attackRangeMin[3]) {
                    case 0:
                        sprite.switchSequence(5 + facing, -1);
                        break;
                    case 1:
                        sprite.switchSequence(19 + facing, -1);
                        break;
                }
                break;
            case 2:
                // state still holds the previous value here, so the base is 8 when the actor was
                // in state 1 and 9 otherwise; coming from state 1 with facing 1, it plays 9 or 23.
                int rnd = 8 + (state != 1 ? 1 : 0);
                switch (attackRangeMin[3]) {
                    case 0:
                        sprite.switchSequence(rnd + facing, 1);
                        break;

                    case 1:
                        sprite.switchSequence(14 + rnd + facing, 1);
                        break;
                }
                break;
            case 3:
                switch (attackRangeMin[3]) {
                    case 0:
                        sprite.switchSequence(12, 1);
                        GameWorld.tryPlaySound(1, 30, false);
                        break;

                    case 1:
                        sprite.switchSequence(26, 1);
                        break;
                }
                break;
            case 4:
                switch (attackRangeMin[3]) {
                    case 0:
                        sprite.switchSequence(13, 1);
                        break;

                    case 1:
                        sprite.switchSequence(27, 1);
                        break;
                }
                break;
        }
        // Assigned after the switch so that the cases can read the previous state.
        state = s;
    }

    /**
     * Subtracts the amount, so a negative v heals. When health reaches zero or below and
     * pendingCutFlag is set, deathState is queued through addDelay.
     */
    private void takeDamage(int v) {
        health -= v;
        if (health <= 0 &&
                GameWorld.pendingCutFlag)
            GameWorld.addDelay(GameWorld.deathState, true);
    }

    /**
     * Searches every row of attackData except row attackRangeMin[10] and marks the first entry
     * whose third element equals v with -1. At most one entry changes, and a null attackData does
     * nothing.
     */
    private void removePathPoint(int v) {
        if (attackData != null)
            for (int i = 0; i < attackData.length; i++) {
                if (i == attackRangeMin[10])
                    continue;
                for (int j = 0; j < attackData[i].length; j++) {
                    if (attackData[i][j][2] == v) {
                        attackData[i][j][2] = -1;
                        return;
                    }
                }

            }
    }

    /**
     * States 0 to 2 loop sequence 0; state 3 plays sequence 1 once with sound 30.
     */
    private void setFlag(int s) {
        switch (s) {
            case 0:
            case 1:
            case 2:
                sprite.switchSequence(0, -1);
                break;

            case 3:
                sprite.switchSequence(1, 1);
                GameWorld.tryPlaySound(1, 30, false);
                break;
        }
        state = s;
    }

    /**
     * attackRangeMin[0] chooses the loop for states 0 and 1; state 2 plays sequence 0 once, and
     * only for variant 1.
     */
    private void setWalkState(int s) {
        switch (s) {
            case 0:
            case 1:
                switch (attackRangeMin[0]) {
                    case 0:
                        sprite.switchSequence(2, -1);
                        break;

                    case 1:
                        sprite.switchSequence(1, -1);
                        break;
                }
                break;

            case 2:
                switch (attackRangeMin[0]) {
                    case 1:
                        sprite.switchSequence(0, 1);
                        break;
                }
                break;
        }
        state = s;
    }

    /**
     * The state 1 sound plays only when isOnScreen2 reports the actor is visible.
     */
    private void setAttackState(int s) {
        switch (s) {
            case 1:
                sprite.switchSequence(2, 1);
                if (isOnScreen2())
                    GameWorld.tryPlaySound(1, 38, false);
                break;

            case 2:
                sprite.switchSequence(4, 1);
                break;

            case 3:
                sprite.switchSequence(3, -1);
                break;

            case 4:
                sprite.switchSequence(1, -1);
                break;

            case 5:
                sprite.switchSequence(1, -1);
                break;
        }
        state = s;
    }

    /**
     * Walks the nextActor chain and tests this actor's layer-0 tiles against each target's layer-1
     * tiles. Types 44, 45 and 49 react in their own ways. Every hit sets blockTimer to 2000 and
     * clears awaitingStart. animIndex becomes 2 when the attacker is at or right of the target and
     * 3 otherwise.
     */
    private void attackNearbyTargets(int dmg) {
        Actor a = firstActor;
        for (; a != null; a = a.nextActor) {
            if (a.type == 44 && a.state != 4 && a.health > 0 && a.blockTimer <= 0 &&
                    rectsOverlap(getTilesLayer0(), a.getTilesLayer1())) {
                a.blockTimer = 2000;
                a.awaitingStart = false;
                GameWorld.setPosition(3, 10);
                // Type 44 damage goes through queueAction rather than being subtracted here.
                a.queueAction(dmg);
                a.animIndex = posX - a.posX >= 0 ? 2 : 3;
            } else if (a.type == 45 && a.state != 34 && a.health > 0 && a.blockTimer <= 0 &&
                    rectsOverlap(getTilesLayer0(), a.getTilesLayer1()) && a.isFreeState() && a.state != 21) {
                a.blockTimer = 2000;
                a.awaitingStart = false;
                a.health -= dmg;
                a.animIndex = posX - a.posX >= 0 ? 2 : 3;
                a.onAttackEnd();
                // Falls to state 22 at zero health or goes to state 34 otherwise, and the check
                // above excludes state 34, so a recoiling actor is not hit again.
                if (a.health <= 0) {
                    a.setState(22);
                } else {
                    a.setState(34);
                }
            } else if (a.type == 49 && a.state != 16 && a.health > 0 && a.blockTimer <= 0 &&
                    rectsOverlap(getTilesLayer0(), a.getTilesLayer1())) {
                a.blockTimer = 2000;
                a.awaitingStart = false;
                // A type 49 actor takes damage only in states 20 and 21, but the block timer
                // starts in every case.
                if (a.state == 20 || a.state == 21) {
                    a.health -= dmg;
                    a.animIndex = posX - a.posX >= 0 ? 2 : 3;
                    a.setMinotaurState(16);
                    GameWorld.tryPlaySound(1, 10, false);
                    a.driftX = 0;
                }
            }
        }
    }

    private boolean isActionBusy() {
        // True for frameIndex 3, 4, 5 and 10 only.
        return (frameIndex == 4 || frameIndex == 5 || frameIndex == 10 || frameIndex == 3);
    }

    /**
     * Reuses the first actor in list 2 whose sprite has finished or whose type is -1. Otherwise it
     * creates one with a new MediaMixer and groupType 2 and appends it to list 2. Either way the
     * actor leaves with removed, dead and aggressive cleared.
     */
    private static Actor acquireEntity() {
        Actor a = actorLists[2];
        for (; a != null; a = a.next) {
            if (a.sprite.isDone() || a.type == -1) {
                a.isRemoved = a.dead = a.aggressive = false;
                return a;
            }
        }
        a = new Actor();
        a.sprite = new MediaMixer();
        a.groupType = 2;
        a.isRemoved = a.dead = a.aggressive = false;
        insertIntoList(a, 2);
        return a;
    }

    /**
     * attackRangeMin[0] chooses the variant, and for variant 0, attackRangeMin[6] swaps sequences
     * 32 and 33 between states 1 and 3.
     */
    private void setCombatState(int s) {
        switch (s) {
            case 1:
                switch (attackRangeMin[0]) {
                    case 0:
                        if (attackRangeMin[6] == 0) {
                            sprite.switchSequence(32, -1);
                        } else {
                            sprite.switchSequence(33, -1);
                        }
                        break;

                    case 1:
                        sprite.switchSequence(34, -1);
                        break;
                }
                break;

            case 3:
                switch (attackRangeMin[0]) {
                    case 0:
                        if (attackRangeMin[6] == 0) {
                            sprite.switchSequence(33, -1);
                        } else {
                            sprite.switchSequence(32, -1);
                        }
                        break;

                    case 1:
                        sprite.switchSequence(35, -1);
                        break;
                }
                break;

            case 4:
                switch (attackRangeMin[0]) {
                    case 0:
                        if (attackRangeMin[6] == 0) {
                            sprite.switchSequence(30, 1);
                            GameWorld.setPosition(2, 12);
                            GameWorld.handleEvent(this, 30);
                        } else {
                            sprite.switchSequence(31, 1);
                            GameWorld.handleEvent(this, 31);
                        }
                        break;

                    case 1:
                        sprite.switchSequence(35, -1);
                        // Variants 1 and 2 of state 4 loop and set actionTimer2 to 100.
                        actionTimer2 = 100;
                        break;

                    case 2:
                        sprite.switchSequence(22, -1);
                        actionTimer2 = 100;
                        break;
                }
                break;
        }
        state = s;
    }

    /**
     * Takes a pooled actor and places it 10240 (40 whole units) above this actor, plus its height.
     * It is tagged with id 66666, type -4 and frame 12, uses sprite layer 12, and plays sequence 0
     * for actionId 0 to 2 or sequence 1 otherwise.
     */
    private Actor spawnEffectEntity() {
        Actor a = acquireEntity();
        a.posX = posX;
        a.posY = (posY - 10240) - heightOffset;
        a.computeScreenPos();
        a.entityId = 66666;
        a.type = -4;
        a.frameIndex = 12;
        a.sprite.setLayer(GameWorld.sprites[12]);
        a.sprite.setOrigin(screenX, screenY);
        boolean flag = false;
        switch (actionId) {
            case 0:
            case 1:
            case 2:
                flag = true;
                break;
        }
        if (flag) {
            a.sprite.switchSequence(0, 1);
        } else {
            a.sprite.switchSequence(1, 1);
        }
        return a;
    }

    /**
     * Every animation index is read from attackRangeMin, and state 0 uses attackRangeMin[13] to
     * choose which one. State 2 uses index 8 when the player is at or left of posX and index 7
     * otherwise. States 1 and 2 raise the event before the animation plays.
     */
    private void setTargetState(int s) {
        int playMode = 0;
        int animIndex = -1;
        switch (s) {
            case 0:
                switch (attackRangeMin[13]) {
                    case 0:
                        animIndex = attackRangeMin[0];
                        break;

                    case 1:
                        animIndex = attackRangeMin[10];
                        break;

                    case 2:
                        animIndex = attackRangeMin[11];
                        break;
                }
                break;

            case 1:
                animIndex = attackRangeMin[6];
                playMode = 1;
                GameWorld.handleEvent(this, animIndex);
                break;

            case 2:
                animIndex = GameWorld.player.posX <= posX ? attackRangeMin[8] : attackRangeMin[7];
                playMode = 1;
                GameWorld.handleEvent(this, animIndex);
                break;

            case 3:
                animIndex = attackRangeMin[9];
                break;
        }
        state = s;
        if (animIndex != -1)
            playAnim2(animIndex, playMode != 0 ? 1 : -1);
    }

    /**
     * Reads count, height and width from attackRangeMin[1] to [3]. Mode 2 doubles the height when
     * attackRangeMin[10] and [11] are both non-negative. Mode 1 forces the height to 1, and a zero
     * width becomes 5. Count 0 and 1 swap, and other values pass through. For example, mode 1 with
     * n 0, h 4 and w 0 draws with 1, 1, 5.
     */
    private void applyTileCollision(int type) {
        int n = attackRangeMin[1];
        int h = attackRangeMin[2];
        int w = attackRangeMin[3];
        if (type == 2 && attackRangeMin[10] >= 0 && attackRangeMin[11] >= 0) {
            h <<= 1;
        } else if (type == 1) {
            if (w == 0) {
                w = 5;
                h = 1;
            } else {
                h = 1;
            }
        }
        switch (n) {
            case 0:
                n = 1;
                break;

            case 1:
                n = 0;
                break;

            case 2:
                n = 2;
                break;
        }
        drawAtPosition(this, n, h, w);
    }

}
