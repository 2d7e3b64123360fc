/*
 * Keeps game actors (loaded units, spawned minions, homing projectiles and placed units) in static
 * sorted group lists, and drives their animation, spawning, movement and collision. Positions are
 * 8-bit fixed point, 256 per pixel, and are turned into whole pixels by adding 128 and shifting
 * right by 8, which rounds to nearest: 25,700 becomes 100. New actors come from loadUnit,
 * spawnUnit, spawnSummon or addOnager, and all of them are placed with insertIntoList, while the
 * blocking checks walk a separate chain that starts at firstActor and follows nextActor. Shared
 * statics such as effectSprite, effectIndex, attackTimer, blockingID, allDone and the battle-zone
 * timer are changed as side effects of movement, matching and blocking tests, so call order across
 * actors matters.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * The meaning of each stats slot depends on type: stats[45] picks an animation variant, and the id
 * compared in matchesTarget sits in stats[0], stats[1] or stats[43] depending on type.
 */
final class Actor implements ActorListener, Renderable {
    public static int globalTimer;
    private static int blockingID;
    private static int cooldown;
    static int battlezoneTimer;
    private static int attackTimer;
    static boolean allDone;
    private static MediaMixer effectSprite;
    private static int sceneType;
    static int counter = 1;
    /**
     * Indexed by group type; the code here fills groups 1, 3 and 5, each a list linked through
     * next and prevInList in ascending computeKey order.
     */
    static Actor[] actorLists = new Actor[7];
    /**
     * Head of the chain linked through nextActor that isBlockedBy scans; it is separate from the
     * group lists.
     */
    static Actor firstActor = null;
    public static boolean alternateMode = false;
    private static int GRAVITY;
    private static int effectIndex;
    private static int healthThreshold;
    int entityId;
    int[] stats;
    /**
     * Rectangle as left, top, right, bottom; both isPointInRect and rectsOverlap treat all four
     * edges as inclusive.
     */
    int[] bounds;
    int type;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    boolean attacking;
    private int homeY;
    private int animStep;
    private int animFrames;
    private int depth;
    private int actionTimer;
    Actor next;
    private Actor prevInList;
    Actor nextActor;
    private boolean playOnce;
    private int velX;
    private int velY;
    boolean bossFlag;
    private int actionTimer2;
    /**
     * In isInRange, 1 means the actor looks toward larger x; spawnUnit also uses -1 and 0.
     */
    int facing = 1;
    private int animIndex = -1;
    private Actor attackTarget = null;
    boolean dead = false;
    boolean isRemoved = false;
    int heightOffset = 0;
    Actor owner = null;
    boolean active = true;
    int frameIndex = -1;
    private boolean hasRespawn = false;
    private int[][] boxes = null;
    private int groupType = -1;
    private boolean isReversed = false;
    /**
     * Indexed by row and column; each node holds x, y and the id of the unit in that node, with -1
     * for an empty node, as addOnager reads it.
     */
    private int[][][] positionList = null;
    public MediaMixer sprite = null;

    /**
     * Swaps the generic id for the variant in stats[45], plays it once when playOnce is set,
     * rewinds a few ids, and clears velocity for every id except 2 and 39.
     */
    private void playAnimation(int animId) {
        if (animId == 74 || animId == 76 || animId == 77 || animId == 75) {
            this.attacking = false;
        } else {
            this.attacking = false;
        }
        if (this.attacking) {
            if (this.homeY != animId) {
                this.animStep = 0;
                this.animFrames = 0;
            }
            this.homeY = animId;
        }

        // remap the generic animation id to the variant selected by stats[45]
        switch (stats[45]) {
            // Variants 21 and 23 share the mapping for ids 1 and 2; variant 23 also remaps 3, 5, 6
            // and 7.
            case 21:
                switch (animId) {
                    case 1:
                        animId = 107;
                        break;
                    case 2:
                        animId = 111;
                        break;
                }
                break;
            case 20:
                switch (animId) {
                    case 1:
                        animId = 38;
                        break;
                    case 2:
                        animId = 39;
                        break;
                    case 5:
                        animId = 43;
                        break;
                    case 6:
                        animId = 44;
                        break;
                    case 7:
                        animId = 45;
                        break;
                    case 10:
                        animId = 42;
                        break;
                    case 19:
                        animId = 40;
                        break;
                    case 97:
                        animId = 106;
                        break;
                }
                break;
            // Variant 19 leaves ids 1 and 2 unchanged and remaps only 5, 6, 7 and 97.
            case 19:
                switch (animId) {
                    case 5:
                        animId = 43;
                        break;
                    case 6:
                        animId = 44;
                        break;
                    case 7:
                        animId = 45;
                        break;
                    case 97:
                        animId = 106;
                        break;
                }
                break;
            case 23:
                switch (animId) {
                    case 1:
                        animId = 107;
                        break;
                    case 2:
                        animId = 111;
                        break;
                    case 3:
                        animId = 115;
                        break;
                    case 5:
                        animId = 112;
                        break;
                    case 6:
                        animId = 113;
                        break;
                    case 7:
                        animId = 114;
                        break;
                }
                break;
            // Variant 22 maps into low ids, and id 2 keeps its own value.
            case 22:
                new StringBuffer().append("CENTURION anim:").append(animId);
                switch (animId) {
                    case 1:
                        animId = 0;
                        break;
                    case 2:
                        animId = 2;
                        break;
                    case 3:
                        animId = 8;
                        break;
                    case 5:
                        animId = 4;
                        break;
                    case 6:
                        animId = 5;
                        break;
                    case 7:
                        animId = 6;
                        break;
                }
                break;
        }

        playAnim2(animId, playOnce ? 1 : -1);
        // These checks see the remapped id, so under variant 20 an incoming 10 becomes 42 and
        // still rewinds to frame 0.
        if (animId == 10 || animId == 42 || animId == 41) {
            this.sprite.seekFrame(0);
        }
        // Since 39 is what variant 20 makes of id 2, id 2 keeps its velocity there too; variants
        // 21 and 23 turn 2 into 111, which clears it.
        switch (animId) {
            case 2:
            case 39:
                break;
            default:
                this.velY = 0;
                this.velX = 0;
                break;
        }

    }

    /**
     * Only actors whose stats[2] is 5 or 7 forward the value, through GameWorld.drawItem with the
     * fixed arguments 1, 8 and false.
     */
    private void notifyAttack(int value) {
        if (this.stats[2] == 5 || this.stats[2] == 7) {
            GameWorld.drawItem(1, 8, false, value);
        }
    }

    /**
     * Checks run in order and the first match wins, so an actor for which both hasItem tests pass
     * gets 0, not 1.
     */
    private int classifyDistance() {
        if (this.hasItem(healthThreshold)) {
            return 0;
        }
        if (this.hasItem(10000)) {
            return 1;
        }
        return 2;
    }

    /**
     * Only minion-state types, 41 and 42 get past the first gate, and bossFlag or dead actors
     * never match. Type 42 has no case in the switch, so it returns false.
     */
    private boolean matchesTarget(int targetId) {
        if (targetId == -1) {
            return false;
        }
        if (!isMinionState(this.type) && this.type != 41) {
            if (this.type != 42) {
                return false;
            }
        }
        if (bossFlag) {
            return false;
        }
        if (this.dead) {
            return false;
        }
        // A depth of -999 rejects the match and also raises the shared allDone flag as a side
        // effect.
        if (this.depth == -999) {
            allDone = true;
            return false;
        }
        switch (this.type) {
            case 45:
                if (this.stats[43] == targetId) {
                    return true;
                }
                break;
            case 41:
                if (this.stats[0] == targetId) {
                    return true;
                }
                break;
            case 49:
                if (this.stats[1] == targetId) {
                    return true;
                }
                break;
            case 46:
                if (this.stats[0] == targetId) {
                    return true;
                }
                break;
            case 50:
                if (this.stats[1] == targetId) {
                    return true;
                }
                break;
            case 51:
                if (this.stats[1] == targetId) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Starts the animation for the new state, with some states also moving the actor or raising
     * game events, and records newState last. A value outside 0 to 5 is still stored, but no
     * animation changes.
     */
    private void updateState(int newState) {
        int animIdx;
        switch (newState) {
            case 0:
                if (this.stats[8] == 0) {
                    playAnim2(3, -1);
                } else {
                    playAnim2(0, -1);
                }
                break;
            case 1:
                if (this.stats[8] == 0) {
                    Actor player = GameWorld.player;
                    // Both positions are rounded to pixels before measuring, so the test below
                    // works in whole pixels.
                    int distSq = GameWorld.distanceSquared((this.posX + 128) >> 8, (this.posY + 128) >> 8, (player.posX + 128) >> 8, (player.posY + 128) >> 8);
                    int dx = ((this.posX + 128) >> 8) - ((player.posX + 128) >> 8);
                    int distSqr = dx * dx;
                    int direction = 0;
                    // distSq is compared with four times dx squared. With dx = 30 and distSq =
                    // 2500, 2500 <= 3600 gives direction 0 and animation 5. With dx = 10, 2500 >
                    // 400 gives direction 1 and animation 4. With dx = 0, neither test runs, so
                    // direction is 1.
                    if (dx > 0 && distSq <= (distSqr << 2)) {
                        direction = 0;
                    } else if (dx < 0 && distSq <= (distSqr << 2)) {
                        direction = 2;
                    } else {
                        direction = 1;
                    }
                    this.faceTarget();
                    // Directions 0 and 2 both pick animation 5, so the side the player is on does
                    // not change the clip.
                    if (direction != 0 && direction != 2) {
                        animIdx = 4;
                    } else {
                        animIdx = 5;
                    }
                } else {
                    animIdx = 2;
                }
                playAnim2(animIdx, 1);
                break;
            case 2:
                // Sets animIndex to 3, plays clip 9 once, bumps GameWorld.frameCounter[1], credits
                // actionTimer through addScore and raises event 9 for this actor.
                this.animIndex = 3;
                playAnim2(9, 1);
                GameWorld.frameCounter[1]++;
                addScore(this, this.actionTimer);
                GameWorld.handleEvent(this, 9);
                break;
            case 3:
                if (this.stats[8] == 0) {
                    playAnim2(6, 1);
                } else {
                    playAnim2(7, 1);
                }
                this.animIndex = 3;
                break;
            case 4:
                // Goes back to the spawn point in stats[6] and stats[7] with full health.
                // computeScreenPos has to run before setOrigin, or the sprite would be placed at
                // the old screen position.
                this.posX = this.stats[6];
                this.posY = this.stats[7];
                this.health = this.maxHealth;
                this.computeScreenPos();
                this.facing = this.posX > this.stats[4] ? 0 : 1;
                this.sprite.setOrigin(this.screenX, this.screenY);
                playAnim2(1, -1);
                break;

            case 5:
                playAnim2(11, 1);
                break;
        }
        this.state = newState;
    }

    /**
     * Creates a type -5 unit owned by this actor. It starts at this actor's x, carries its target
     * in stats[1] and stats[2], and is added to group 1.
     */
    private Actor spawnUnit(int unitType, int speed, int dstX, int dstY, int hp, boolean onLeft) {
        Actor minion = new Actor();
        minion.owner = this;
        minion.type = -5;
        // There is a dead zone of 10240, which is 40 pixels. A target 12800 to the right faces 1,
        // one 5000 to the right faces 0, and one 12800 to the left faces -1.
        if (dstX - this.posX > 10240) {
            minion.facing = 1;
        } else if (dstX - this.posX < -10240) {
            minion.facing = -1;
        } else {
            minion.facing = 0;
        }
        minion.health = hp;
        minion.stats = new int[9];
        minion.stats[0] = unitType;
        minion.stats[1] = dstX;
        minion.stats[2] = dstY;
        if (onLeft) {
            minion.stats[6] = 0;
        } else {
            minion.stats[6] = 1;
        }
        int fromY = this.posY;
        // In scene type 12 the unit starts 5120, or 20 pixels, above the camera instead of at this
        // actor's y.
        if (sceneType == 12) {
            fromY = GameWorld.camera.posY - 5120;
        }
        Camera.angleTo(dstX - this.posX, dstY - fromY);
        minion.stats[8] = 0;
        minion.refreshSprite();
        minion.setCombatState(1);
        minion.posX = this.posX;
        minion.posY = fromY;
        // On the left side the unit starts 29440, or 115 pixels, higher, and the two speed slots
        // swap their scale. A speed of 10 gives stats[3] = 40 and stats[4] = 10 on the left, and
        // 10 and 40 otherwise.
        if (onLeft) {
            minion.posY -= 29440;
            minion.stats[3] = speed << 2;
            minion.stats[4] = speed;
        } else {
            minion.stats[3] = speed;
            minion.stats[4] = speed << 2;
        }
        minion.heightOffset = 0;
        minion.depth = depth;
        minion.computeScreenPos();
        insertIntoList(minion, 1);
        return minion;
    }

    /**
     * Always calls spawnSummon with relativeY true and dstY 1, whatever relativeY value it
     * receives.
     */
    private Actor spawnSummonAt(int dstX, boolean relativeY, int hp, Actor target, boolean onLeft) {
        return this.spawnSummon(dstX, true, hp, target, 1, onLeft);
    }

    /**
     * Creates a type -10 unit that respawns, with dstX stored in both stats[0] and stats[5]. It
     * starts one depth layer in front of this actor and is added to group 1.
     */
    private Actor spawnSummon(int dstX, boolean relativeY, int hp, Actor target, int dstY, boolean onLeft) {
        Actor minion = new Actor();
        minion.owner = this;
        minion.type = -10;
        minion.hasRespawn = true;
        minion.isReversed = relativeY;
        minion.stats = new int[7];
        minion.stats[0] = dstX;
        minion.stats[5] = dstX;
        minion.stats[6] = 0;
        minion.actionTimer2 = 1000;
        minion.posX = this.posX;
        minion.stats[2] = dstY;
        minion.heightOffset = 0;
        if (relativeY) {
            // A player-owned summon with relativeY starts 25600, or 100 pixels, above the owner;
            // any other summon starts 5120, or 20 pixels, above.
            minion.posY = this.posY - (minion.owner == GameWorld.player ? 25600 : 5120);
            minion.depth = this.depth + 1;
        } else {
            minion.posY = this.posY - 5120;
            minion.depth = this.depth + 1;
        }
        if (minion.owner == GameWorld.player) {
            minion.stats[3] = GameWorld.player.posY;
        }
        if (minion.owner != GameWorld.player) {
            // When Camera.sign of the vertical gap to the player is 0, stats[4] takes GRAVITY.
            // Otherwise it is about 0.577 of stats[5]: 1024 gives (591 * 1024) >> 10 = 591.
            if (Camera.sign(minion.posY - GameWorld.player.posY) == 0) {
                minion.stats[4] = GRAVITY;
            } else {
                minion.stats[4] = (591 * minion.stats[5]) >> 10;
            }
        } else {
            if (target != null) {
                minion.stats[2] = 1;
                minion.stats[4] = 0;
            }

        }
        minion.health = hp;
        minion.refreshSprite();
        // Player summons pick sequence 1 or 0 by side and play it once. Other summons pick 17, 14
        // or 13 from stats[2] and play it with -1.
        if (minion.owner == GameWorld.player) {
            if (onLeft) {
                minion.sprite.switchSequence(1, 1);
            } else {
                minion.sprite.switchSequence(0, 1);
            }
        } else if (minion.stats[2] == 0) {
            minion.sprite.switchSequence(17, -1);
        } else if (minion.stats[2] == 2) {
            minion.sprite.switchSequence(14, -1);
        } else {
            minion.sprite.switchSequence(13, -1);
        }
        // State is set directly instead of through updateState, so the sequence chosen above is
        // left alone.
        minion.state = 1;
        minion.computeScreenPos();
        insertIntoList(minion, 1);
        return minion;
    }

    /**
     * parseRecord fills the actor from data. Type 9 goes to group 5, type 40 to group 3, type 22
     * to no list at all, and every other type to group 1. The unit is returned in all cases.
     */
    static Actor loadUnit(int[] data) {
        Actor unit = new Actor();
        unit.parseRecord(data);
        if (unit.type == 9) {
            insertIntoList(unit, 5);
        } else if (unit.type != 22) {
            if (unit.type == 40) {
                insertIntoList(unit, 3);
            } else {
                insertIntoList(unit, 1);
            }
        }
        return unit;
    }

    // inserts the actor into its group list, kept sorted by computeKey()
    static void insertIntoList(Actor actor, int groupType) {
        actor.groupType = groupType;
        Actor cur = actorLists[groupType];
        Actor prev = null;
        int key = actor.computeKey();
        // The walk stops at the first key that is not smaller, so a new actor goes in front of
        // existing equal keys. With keys 3, 5, 5, 8, a new 5 lands between the 3 and the first 5.
        while (cur != null) {
            if (key > cur.computeKey()) {
                prev = cur;
                cur = cur.next;
            } else {
                break;
            }
        }
        actor.prevInList = prev;
        actor.next = cur;
        // With no predecessor the actor becomes the head of its group, and the back link of the
        // following node is repaired so the list stays linked both ways.
        if (prev == null) {
            actorLists[groupType] = actor;
        } else {
            prev.next = actor;
        }
        if (cur != null) {
            cur.prevInList = actor;
        }
    }

    /**
     * Moves a projectile in three phases kept in stats[5]. Rates are scaled by Camera.frameDelta /
     * 1000, and stats[6] and stats[7] are fixed-point speed and angle, rounded before use. Nothing
     * happens unless stats[0] is 1.
     */
    private static void stepMovement(Actor unit, int targetX, int targetY) {
        if (unit.stats[0] == 1) {
            int dt = Camera.frameDelta;
            if (unit.stats[5] == 0) {
                int dx = ((unit.stats[6] + 128) >> 8) * Camera.cos(Camera.toAngleIndex((unit.stats[7] + 128) >> 8)) * dt / 1000;
                int dy = ((unit.stats[6] + 128) >> 8) * Camera.sin(Camera.toAngleIndex((unit.stats[7] + 128) >> 8)) * dt / 1000;
                unit.posX += dx;
                unit.posY += dy;
                // The launch phase loses 89600 of speed per 1000 of delta; a delta of 50 removes
                // 4480. Once speed runs out, the homing phase starts at speed 51200 with a bias of
                // 17920, or -5120 when stats[4] is 3.
                unit.stats[6] -= dt * 89600 / 1000;
                if (unit.stats[6] <= 0) {
                    unit.stats[5] = 1;
                    unit.stats[6] = 51200;
                    unit.stats[7] = 17920;
                    if (unit.stats[4] == 3) {
                        unit.stats[7] = -5120;
                    }
                }
                GameWorld.setTrackOffset(unit.stats[3], unit.posX, unit.posY);
            } else if (unit.stats[5] == 1) {
                Actor player3 = GameWorld.player;
                int otherX = MediaMixer.getScrollX(1) + targetX;
                int otherY = MediaMixer.getScrollY(1) + targetY;
                // The pair -200, -200 means the player is the target, aimed 20 pixels above its
                // rounded position. Otherwise the target is offset by layer 1 scroll.
                if (targetX == -200 && targetY == -200) {
                    otherX = (player3.posX + 128) >> 8;
                    otherY = ((player3.posY + 128) >> 8) - 20;
                }
                if (alternateMode) {
                    otherY += 50;
                }

                // stats[7] is subtracted as a bias that shrinks by 5120 per 1000 of delta and
                // stops at 0. From 17920 it is gone after 3500, and from then on only angleTo's
                // result times 360 steers the projectile.
                int angle = Camera.angleTo(otherX - ((unit.posX + 128) >> 8), otherY - ((unit.posY + 128) >> 8)) * 360 - unit.stats[7];
                unit.stats[7] -= dt * 5120 / 1000;
                if (unit.stats[7] < 0) {
                    unit.stats[7] = 0;
                }
                int dx = ((unit.stats[6] + 128) >> 8) * Camera.cos(Camera.toAngleIndex((angle + 128) >> 8)) * dt / 1000;
                int dy = ((unit.stats[6] + 128) >> 8) * Camera.sin(Camera.toAngleIndex((angle + 128) >> 8)) * dt / 1000;
                int oldX = (unit.posX + 128) >> 8;
                int oldY = (unit.posY + 128) >> 8;
                unit.posX += dx;
                unit.posY += dy;
                int newX = (unit.posX + 128) >> 8;
                int newY = (unit.posY + 128) >> 8;
                // Speed grows by 12800 per 1000 of delta during homing.
                unit.stats[6] += dt * 12800 / 1000;
                GameWorld.setTrackOffset(unit.stats[3], unit.posX, unit.posY);
                // The box swept from the old pixel position to the new one is tested against a box
                // 20 pixels around the target, so a fast step cannot jump past the target.
                int minX = GameWorld.minOf(oldX, newX);
                int minY = GameWorld.minOf(oldY, newY);
                int maxX = GameWorld.maxOf(oldX, newX);
                int maxY = GameWorld.maxOf(oldY, newY);
                int targetMinX = otherX - 20;
                int targetMinY = otherY - 20;
                int targetMaxX = otherX + 20;

                int targetMaxY = otherY + 20;

                boolean collided = Camera.rectsIntersect(minX, minY, maxX, maxY, targetMinX, targetMinY, targetMaxX, targetMaxY);

                if (collided) {
                    unit.stats[5] = 2;
                    GameWorld.clearSlot(unit.stats[3]);

                    // A new hit effect starts only when effectIndex is negative, so overlapping
                    // hits share one effect. The bonus is applied on every hit.
                    if (effectIndex < 0) {
                        if (targetX == -200 && targetY == -200) {
                            effectSprite.setOrigin(player3.screenX, player3.screenY - 20);
                        } else {
                            effectSprite.setOrigin(targetX, targetY);
                        }
                        effectSprite.switchSequence(1, 1);
                        effectIndex = 0;
                    }
                    applyBonus(unit.stats[4], unit.stats[9]);
                }
            } else if (GameWorld.cells[unit.stats[3]][4] == 0) {
                unit.stats[0] = 0;
            }
        }
    }

    /**
     * Spawns count copies of the effect at the actor's x; a count of zero or less spawns none.
     */
    private static void drawAtPosition(Actor actor, int effectType, int count, int effectParam) {
        int y2 = actor.posY;

        // Type 23 at frame 26 with stats[0] of 6 or 12 spawns 14592, or 57 pixels, higher.
        if ((actor.type == 23) && actor.frameIndex == 26) {
            if (actor.stats[0] == 6 || actor.stats[0] == 12) {
                y2 = y2 - 14592;
            }
        }
        int col = 0;
        while (col < count) {
            // alternateMode moves spawns 12800, or 50 pixels, lower, the same 50-pixel shift
            // stepMovement adds to its aim point.
            if (alternateMode) {
                spawnActor(actor.posX, y2 + 12800, effectType, effectParam);
            } else {
                spawnActor(actor.posX, y2, effectType, effectParam);
            }
            col++;
        }
    }

    private void disableBattlezone(boolean unset, int id2, boolean enable, int state, int stateValue) {
        boolean set = unset;
        int _id2 = id2;
        boolean _unset = enable;
        // The zone part runs only when the first flag is set, id2 is not 0xFFFF and a battle zone
        // is active. After it, battleZoneId and battlezoneTimer are reset even if the zone actor
        // is not found.
        if (set && _id2 != 0xFFFF) {
            if (GameWorld.battleZoneId != -1) {
                if (_id2 != GameWorld.battleZoneId && _id2 != -1) {
                    StringBuffer append = new StringBuffer()
                            .append("Battlezone ")
                            .append(GameWorld.battleZoneId)
                            .append("  is not the same as enemy battlezone ")
                            .append(_id2);
                }
                StringBuffer append = new StringBuffer().append("Disabling battlezone ").append(_id2);
                // Battle zones are looked up in group 3, which is the group loadUnit uses for type
                // 40 units.
                Actor zone = findInList(GameWorld.battleZoneId, 3);
                if (zone != null) {
                    applyFlags(zone);
                    // 0xFFFFFFFF is -1 as an int, so the cinematic command runs only when stats[0]
                    // is neither -1 nor 0xFFFF.
                    if (zone.stats[0] != 0xFFFFFFFF && zone.stats[0] != 0xFFFF) {
                        append = new StringBuffer()
                                .append("disable battle zone trigger cinematic")
                                .append(zone.entityId);
                        GameWorld.runCommand(100, zone.stats[1], zone.stats[0], -1, -1);
                    }

                    zone.unlinkSlot();
                    if (GameWorld.autoPlay) {
                        GameWorld.player.sendAction(0);
                        GameWorld.autoPlay = false;
                    } else if (GameWorld.player.attackTarget != null && GameWorld.player.attackTarget.type == 48) {
                        GameWorld.player.sendAction(0);
                        if (GameWorld.player.attackTarget.state != 3) {
                            GameWorld.player.attackTarget.setFlag(0);
                        }

                        GameWorld.player.attackTarget.isRemoved = true;
                        GameWorld.player.attackTarget.owner = null;
                        if (GameWorld.player.attackTarget.attackTarget != null && GameWorld.player.attackTarget.attackTarget.type == -7) {
                            GameWorld.player.attackTarget.attackTarget.setWalkState(3);
                        }

                        GameWorld.player.attackTarget = null;
                    }
                }

                GameWorld.battleZoneId = -1;
                battlezoneTimer = 0;
            }
        }

        // This part is separate from the zone part and runs on its own flag, skipping a state of
        // -1 or 0xFFFF.
        if (_unset && state != -1 && state != 0xFFFF) {
            StringBuffer append = new StringBuffer()
                    .append("disable battle zone trigger cinematic2 :")
                    .append(this.entityId);
            GameWorld.runCommand(100, stateValue, state, -1, -1);
        }
    }

    /**
     * Builds a 16-int type 47 record with a fresh id from GameWorld.idCounter and loads it through
     * loadUnit, which puts it in group 1. The new unit is then placed in row slot[2] of
     * positionList.
     */
    private void addOnager(int[] slot, boolean atPosition) {
        int[] unitData = new int[16];
        unitData[0] = 47;
        unitData[1] = GameWorld.idCounter++;
        if (atPosition) {
            unitData[2] = slot[0] + 128 >> 8;
            unitData[3] = slot[1] + 128 >> 8;
        } else if (slot[0] - this.bounds[0] <= this.bounds[2] - slot[0]) {
            unitData[2] = (this.bounds[0] + 128) >> 8;
            unitData[3] = (slot[1] + 128) >> 8;
        } else {
            unitData[2] = (this.bounds[2] + 128) >> 8;
            unitData[3] = (slot[1] + 128) >> 8;
        }
        unitData[4] = 16;
        unitData[5] = 4;
        unitData[6] = 0;
        unitData[7] = 1;
        unitData[8] = 0;
        unitData[9] = 1;
        unitData[10] = this.stats[0];
        unitData[11] = this.stats[6];
        unitData[12] = this.stats[5];
        unitData[13] = this.stats[7];
        unitData[14] = 5000;
        Actor onager = loadUnit(unitData);
        onager.refreshSprite();
        onager.setSpriteForState(0);
        onager.owner = this;
        onager.actionTimer = 50;
        StringBuffer append = new StringBuffer()
                .append("Onager added at : ")
                .append(onager.posX + 128 >> 8)
                .append(" , ")
                .append(onager.posY + 128 >> 8);
        int row = slot[2];
        if (!atPosition) {
            // push the new unit into the row, shifting the units already queued there
            int nodeCol = onager.posX == this.bounds[0] ? 0 : positionList[row].length - 1;
            int id = onager.entityId;
            // Each node takes the incoming id and passes the id it held on to the next node,
            // stopping at the first node that was -1. With row 7, 9, -1 and new id 12 from the
            // left, the row becomes 12, 7, 9.
            while (true) {
                int id2 = positionList[row][nodeCol][2];
                positionList[row][nodeCol][2] = id;
                Actor u = findById(id);
                int nx = positionList[row][nodeCol][0];
                int ny = positionList[row][nodeCol][1];
                u.stats[5] = nx;
                u.stats[6] = ny;
                // Every unit that moves gets the node as its target and a timer of its gap at
                // 25600 per 1000; a gap of 51200 gives 2000.
                u.actionTimer2 = GameWorld.absOf((nx - u.posX) * 1000 / 25600);
                u.facing = nx < u.posX ? 0 : 1;
                nodeCol += onager.posX == this.bounds[0] ? 1 : -1;
                if (id2 == -1) {
                    break;
                }
                id = id2;
            }
        } else {
            // With atPosition the unit is written straight into column slot[3], replacing whatever
            // id was there.
            positionList[row][slot[3]][2] = onager.entityId;
        }
    }

    private boolean isBlocked(int x, int y, boolean chargedOnly) {
        return this.isBlockedBy(x, y, chargedOnly, null);
    }

    /**
     * Returns at the first actor in the firstActor chain whose box overlaps this actor's box at
     * the given point. Because of that, blockingID and attackTimer describe that first blocker
     * only. An actor that is not solid is never blocked.
     */
    private boolean isBlockedBy(int x, int y, boolean chargedOnly, Actor skip) {
        int cx = x + 128 >> 8;
        int cy = y + 128 >> 8;
        if (!this.isSolid()) {
            return false;
        }

        Actor list = Actor.firstActor;
        while (list != null) {
            if (list == skip) {
                list = list.nextActor;
                continue;
            }

            // Usually the check skips actors that are not solid, itself, actors of its own type,
            // dead actors and actors at another heightOffset. A type 44 with chargedOnly checks
            // only charged actors at its heightOffset and skips frame 17.
            if (this.type == 44 && !chargedOnly || this.type != 44) {
                if (!list.isSolid() || list == this || this.type == list.type || list.dead || list.heightOffset != this.heightOffset) {
                    list = list.nextActor;
                    continue;
                }
            } else {
                if (!list.isCharged() || list.heightOffset != this.heightOffset || list.frameIndex == 17) {
                    list = list.nextActor;
                    continue;
                }
            }

            // Type 45 passes through type 44 while in state 13, and always passes through type 43.
            if (this.type == 45 && this.state == 13 && list.type == 44) {
                list = list.nextActor;
                continue;
            }
            if (this.type == 45 && list.type == 43) {
                list = list.nextActor;
                continue;
            }

            // A type 21 at frame 11 with sprite index 0 has its bounds rebuilt from its position
            // and layer 2 size, and in that case it blocks only type 45.
            if (list.type == 21 && list.frameIndex == 11 && list.sprite.getCurrentIndex() == 0) {
                list.bounds[0] = (list.posX + 128) >> 8;
                list.bounds[1] = (list.posY + 128) >> 8;
                list.bounds[2] = ((list.posX + 128) >> 8) + list.sprite.getLayer().getWidth(2);
                list.bounds[3] = ((list.posY + 128) >> 8) + list.sprite.getLayer().getHeight(2);

                if (this.type == 45 && list.bounds != null
                        && isValidRect(list.bounds)
                        && rectsOverlap(getBoundsAt(cx, cy, 1), list.bounds) && !list.dead) {
                    return true;
                }
            } else {
                if (list.type == 20 || list.type == 24
                        || (list.type == 21 && list.stats[1] != 1)) {
                    if (list.bounds != null && isValidRect(list.bounds)
                            && rectsOverlap(getBoundsAt(cx, cy, 1), list.bounds) && !list.dead) {
                        if (this == GameWorld.player) {
                            attackTimer = 4;
                            blockingID = list.entityId;
                        }
                        return true;
                    }
                } else {
                    // Types other than 20, 24 and 21 are tested against their getTilesLayer1
                    // rectangle instead of bounds.
                    if (rectsOverlap(getBoundsAt(cx, cy, 1), list.getTilesLayer1())) {
                        if (this == GameWorld.player) {
                            blockingID = list.entityId;
                            if (isMinionState(list.type)) {
                                attackTimer = 3;
                            } else if (list.type == 23 || list.type == 21) {
                                attackTimer = 4;
                            }
                        }
                        return true;
                    }
                }
            }
            list = list.nextActor;
        }
        return false;
    }

    /**
     * Edges count as inside: x equal to bounds[2] passes.
     */
    static boolean isPointInRect(int x, int y, int[] bounds) {
        if (x < bounds[0]) {
            return false;
        }
        if (x > bounds[2]) {
            return false;
        }
        if (y < bounds[1]) {
            return false;
        }
        return y <= bounds[3];
    }

    /**
     * Checks, in whole pixels, whether actor stands ahead of this one within 60 pixels vertically.
     * A type 49 actor in state 20 or 21 never counts.
     */
    private boolean isInRange(boolean miss, Actor actor) {
        int x = (this.posX + 128) >> 8;
        int y = (this.posY + 128) >> 8;
        int actorX = (actor.posX + 128) >> 8;
        int actorY = (actor.posY + 128) >> 8;

        if (actor.type == 49
                && (actor.state == 20 || actor.state == 21)) {
            return false;
        }

        if (GameWorld.absOf(y - actorY) > 60) {
            return false;
        }

        // Distance is measured in the facing direction, so a target behind gives a negative value
        // and fails.
        int dist = x - actorX;
        if (this.facing == 1) {
            dist = actorX - x;
        }

        // The window is 87 to 175 pixels when miss is set and 62 to 175 otherwise. Facing 1 at x =
        // 100, a target at 200 gives 100 and passes, while one at 130 gives 30 and fails.
        if (miss) {
            if (dist < 87 || dist > 175) {
                return false;
            }
        } else if (dist < 62 || dist > 175) {
            return false;
        }

        return true;
    }

    /**
     * Touching edges count as overlap: a right edge of 10 and a left edge of 10 return true.
     */
    private static boolean rectsOverlap(int[] a, int[] b) {
        if (a[0] > b[2]) {
            return false;
        }
        if (a[2] < b[0]) {
            return false;
        }
        if (a[1] > b[3]) {
            return false;
        }
        if (a[3] < b[1]) {
            return false;
        }
        return true;
    }
}
