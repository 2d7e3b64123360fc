/*
 * Drives game actors, both enemy units and the projectiles they or the player fire, each frame
 * from fields kept in fixed point with 8 fractional bits (the code rounds to pixels with +128 >>
 * 8). Actors are chained through next into the lists headed in actorLists, and every target search
 * here walks the chain at actorLists[1]. updateState runs an enemy's state machine (walk in, idle
 * cooldown, attack, hurt, dying, dead), while updateMovement launches and moves a projectile and
 * hands hit tests to attackNearest or attackPlayer. Setting type to -1 is how each path here ends
 * a spent actor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Updatable {

    public static int sharedValue;
    static Actor activeActor;
    static int y;
    static int z;
    static int comboIndex = 1;
    /**
     * Heads of actor chains linked through next; index 1 holds the actors every collision scan
     * here searches.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor firstActor = null;
    private static int baseSpeed;
    private static int hitRangeY;
    private static int hitRangeX;
    private static int[] baseTypes;
    int[] stats;
    int type;
    int posX;
    int posY;
    int screenX;
    int health;
    int maxHealth;
    int state;
    /**
     * Passed to addScore when the death animation ends.
     */
    private int actionTimer;
    Actor next;
    /**
     * Attack cooldown, reduced by MathUtil.frameTime each idle frame; an attack starts once it is
     * zero or less.
     */
    private int attackTimer2;
    int facing = 1;
    private int animIndex = -1;
    boolean dead = false;
    boolean isRemoved = false;
    int heightOffset = 0;
    int hitCount = 0;
    Actor owner = null;
    boolean awaitingStart = true;
    private int attackerCount = 0;
    public boolean ignoreBounds = false;
    private int childCount = 0;
    private int targetId = -1847;
    /**
     * Latch for the current swing or shot so a single attack animation deals damage or spawns a
     * summon at most once; cleared when the animation finishes.
     */
    private boolean attacking2 = false;
    public MediaMixer sprite = null;

    /**
     * Only the first qualifying target is hit, and then the bullet switches to state 2 and stops
     * scanning. Its own health is used as the damage it deals. The 25600 limit is 100 pixels after
     * the >> 8 conversion, and the test is signed, so targets far above the bullet always pass it.
     */
    private void checkBulletCollision() {
        int[] tiles = getTilesLayer0();
        if (tiles == null || !isOnScreen(tiles)) return;

        if (owner == GameWorld.player) {
            for (Actor a = actorLists[1]; a != null; a = a.next) {
                if (a.type != 46) continue;

                int[] targetTiles = a.getTilesLayer0();
                int yDiff = a.posY - posY;
                if (yDiff < 25600
                        && rectsOverlap(targetTiles, tiles)
                        && MathUtil.abs(a.posX - posX) <= 4096
                        && a.state != 3 && a.state != 2 && a.state != 4 && a.state != 5
                        && !a.ignoreBounds) {

                    a.health -= health;
                    if (a.health <= 0) {
                        a.updateState(2);
                    } else {
                        a.updateState(3);
                    }
                    state = 2;
                    return;
                }
            }
        } else {
            int[] playerTiles = GameWorld.player.getTilesLayer0();
            if (playerTiles == null) return;

            int yDiff = GameWorld.player.posY - posY;
            if (yDiff < 25600 && rectsOverlap(playerTiles, tiles)) {
                state = 2;
                // Outside auto play the damage is queued on the player; in auto play it is applied
                // at once unless the player is already in state 45 or 46.
                if (!GameWorld.autoPlay) {
                    GameWorld.player.queueAction(health);
                } else if (GameWorld.player.state != 45 && GameWorld.player.state != 46) {
                    GameWorld.player.health -= health;
                    GameWorld.otherIndex = 2;
                    GameWorld.player.sendAction(45);
                }
            }
        }
    }

    private void updateState() {
        if (ignoreBounds) return;
        boolean sceneFinished = sprite.isDone();

        // Forces the dying state first, so a unit brought to zero health elsewhere still plays its
        // death animation before the switch runs.
        if (health <= 0 && state != 2 && state != 5) {
            updateState(2);
        }

        switch (state) {
            case 4:
                // Walks 1280 units (5 pixels) per frame toward stats[4], clamping so it never
                // overshoots, and goes idle on arrival.
                if (facing == 0) {
                    posX -= 1280;
                    if (posX <= stats[4]) {
                        posX = stats[4];
                        updateState(0);
                    }
                } else {
                    posX += 1280;
                    if (posX >= stats[4]) {
                        posX = stats[4];
                        updateState(0);
                    }
                }
                break;
            case 0:
                if (GameWorld.autoPlay && stats[0] == GameWorld.battleZoneId) {
                    // melee units (stats[8] == 1) only count down while a target is within reach
                    boolean readyToAttack = stats[8] == 0;
                    // Searches for an actor of type 43 inside the hitRangeX by hitRangeY box
                    // around this unit.
                    if (stats[8] == 1) {
                        for (Actor a = actorLists[1]; a != null; a = a.next) {
                            if (a.type == 43
                                    && MathUtil.abs(posX - a.posX) < hitRangeX
                                    && MathUtil.abs(posY - a.posY) < hitRangeY) {
                                readyToAttack = true;
                                break;
                            }
                        }
                    }
                    if (readyToAttack) {
                        if (attackTimer2 <= 0) {
                            updateState(1);
                        } else {
                            attackTimer2 -= MathUtil.frameTime;
                        }
                    }
                }
                break;

            case 1:
                if (stats[8] == 0) {
                    int frameIndex = sprite.getFrameIndex();
                    // Fires on animation frame 5; the summon's selector is 1 when the sprite's
                    // current index is 4, otherwise 2 when facing 1 and 0 when facing 0.
                    if (frameIndex == 5 && !attacking2) {
                        attacking2 = true;
                        int selector = 0;
                        if (sprite.getCurrentIndex() == 4) {
                            selector = 1;
                        } else if (facing == 1) {
                            selector = 2;
                        }
                        spawnSummon(baseSpeed, false, 5, GameWorld.player, selector, false);
                    }

                    if (sceneFinished) {
                        GameWorld.tryPlaySound(1, 23, false);
                        attacking2 = false;
                        updateState(0);
                        // A ranged unit's next cooldown is random between stats[3] and twice
                        // stats[3], e.g. 500 to 1000 when stats[3] is 500.
                        attackTimer2 = MathUtil.randomBetween(stats[3], stats[3] << 1);
                    }
                } else { // melee hit
                    if (!attacking2) {
                        for (Actor a = actorLists[1]; a != null; a = a.next) {
                            if (a.type == 43
                                    && MathUtil.abs(posX - a.posX) < hitRangeX
                                    && MathUtil.abs(posY - a.posY) < hitRangeY) {
                                int[] target = a.getTilesLayer0();
                                // Hit test compares the target's layer 0 box with this unit's
                                // layer 2 box; the first overlapping target takes stats[9] damage.
                                int[] self = getTilesLayer2();
                                if (rectsOverlap(target, self)) {
                                    a.health -= stats[9];
                                    a.animIndex = 2;
                                    if (a.health <= 0) {
                                        a.updateAnimation(8);
                                    }
                                    attacking2 = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (sceneFinished) {
                        attacking2 = false;
                        updateState(0);
                        attackTimer2 = stats[3];
                    }
                }
                break;
            case 2:
                if (sceneFinished) {
                    updateState(5);
                    addScore(this, actionTimer);
                }
                break;
            case 3:
                if (sceneFinished) updateState(0);
                break;
            case 5:
                if (sceneFinished) {
                    // Melee units, or any unit once rewardIndex is used up, are removed and
                    // release their slot on the zone host and the parent found by targetId.
                    // Otherwise the unit walks back in through state 4 and uses up one
                    // rewardIndex.
                    if (stats[8] != 0 || GameWorld.rewardIndex <= 0) {
                        Actor host = findByKey(GameWorld.battleZoneId);
                        if (host != null) {
                            host.attackerCount--;
                            Actor m = findById(targetId);
                            if (m != null) m.childCount--;
                        }
                        checkCollisions();
                        type = -1;
                    } else {
                        updateState(4);
                        GameWorld.rewardIndex--;
                    }
                }
                break;
        }
    }

    private void updateMovement() {
        boolean sceneFinished = sprite.isDone();

        switch (state) {
            case 0:
                if (owner.type == 44) {
                    attackNearest();
                } else {
                    attackPlayer();
                }
                // Owner type 45 with stats[45] equal to 18 skips the wait for the launch
                // animation.
                if (sceneFinished || (owner.type == 45 && owner.stats[45] == 18)) {
                    setStateCode(1);
                    playAnim2(baseTypes[0], -1);
                    // Per-frame step is velocity times frameTime, shifted right by 10 and then
                    // left by 8, so it moves in whole pixels only; e.g. a velocity of 4 with
                    // frameTime 256 gives 1024 >> 10 = 1, then 256 units, which is one pixel.
                    heightOffset += hitCount * MathUtil.frameTime >> 10 << 8;
                    posX += stats[10] * MathUtil.frameTime >> 10 << 8;
                    posY += stats[12] * MathUtil.frameTime >> 10 << 8;
                }
                break;

            case 1: // moving
                heightOffset += hitCount * MathUtil.frameTime >> 10 << 8;
                posX += stats[10] * MathUtil.frameTime >> 10 << 8;
                posY += stats[12] * MathUtil.frameTime >> 10 << 8;
                if (owner.type == 44) {
                    attackNearest();
                    // Ends the projectile once it leaves the 0 to 400 screen width on the side it
                    // is travelling toward.
                    if ((screenX < 0 && facing == 0) || (screenX > 400 && facing == 1)) {
                        state = 3;
                        type = -1;
                    }
                } else {
                    attackPlayer();
                    if ((screenX < 0 && facing == 0) || (screenX > 400 && facing == 1)) {
                        type = -1;
                    }
                }
                break;
        }
    }

    private void attackNearest() {
        // Player shots hit the first live enemy on chain 1 whose type passes isMinionState,
        // excluding enemies whose stats[1] is 6.
        int[] bulletTiles = getTilesLayer0();
        for (Actor enemy = actorLists[1]; enemy != null; enemy = enemy.next) {
            if (enemy != null && isMinionState(enemy.type)
                    && enemy.stats[1] != 6 && !enemy.dead && !enemy.isRemoved && enemy.health > 0) {

                // stats[11] acts as the shot's lane; enemies more than 10240 units (40 pixels) off
                // it vertically are skipped before any box test.
                int yDiff = enemy.posY - stats[11];
                if (GameWorld.absOf(yDiff) > 10240) {
                    // debug text that is built but never shown
                    new StringBuffer().append("Y : ").append(enemy.posY + 128 >> 8).append("  bullY: ").append(stats[11] + 128 >> 8);
                } else {
                    int[] enemyTiles = enemy.getTilesLayer0();
                    if (rectsOverlap(enemyTiles, bulletTiles)) {

                        if (enemy.type == 45) {
                            enemy.applyDamage(1, 10, 0);
                        } else {
                            // The effect is placed at the shot's drawn position, raised by
                            // heightOffset.
                            spawnEffect(posX, posY - heightOffset);
                        }
                        // The struck enemy becomes the attached target only when there is no
                        // active actor or the current one has no health left.
                        if (activeActor == null || (activeActor != null) && activeActor.health <= 0) {
                            attachTo(enemy);
                        }
                        type = -1;
                        return;
                    }
                }
            }
        }

        // A shot that misses everything and reaches a tile that is not walkable is ended.
        if (!GameWorld.isWalkable(posX + 128 >> 8, posY + 128 >> 8)) {
            type = -1;
        }
    }

    private void attackPlayer() {
        int[] bulletTiles = getTilesLayer0();
        // Only shots on screen and within 6400 units (25 pixels) of the player's depth are
        // box-tested.
        if (isOnScreen(bulletTiles) && GameWorld.absOf(GameWorld.player.posY - posY) < 6400) {
            int[] playerTiles = GameWorld.player.getTilesLayer0();

            if (rectsOverlap(playerTiles, bulletTiles)) {
                if (((owner.type == 45) && (owner.stats[45] == 18))) {
                    type = -1;
                }
                queueAction(stats[0]);
            }
        }
    }

}
