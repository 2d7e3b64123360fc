/*
 * An Actor is a game entity held in one of seven doubly linked lists headed by actorLists. The
 * static fields hold the state of the single active battle zone. activateZone copies a zone
 * actor's params and bounds into that state and into the GameEngine scroll and camera limits, then
 * calls countEnemies. scanEnemies walks list 1, compares key params against this actor's, and
 * reports the result through handleBattlezone. The other methods step positions toward targets
 * each frame, draw the sprite, pick frame ids, and unlink an actor through remove.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
    /**
     * Indices into params, so any actor these are read on needs a params array of at least 49
     * entries.
     */
    private static final int PARAM_WAYPOINT2 = 43;
    private static final int PARAM_TARGET = 44;
    private static final int PARAM_DETONATION_TIMER = 45;
    private static final int PARAM_OWNERSHIP_TIME = 48;

    /**
     * Zone state shared by every actor; each activateZone call overwrites all of it.
     */
    private static int bZoneId = 0;
    private static int battlezoneLevel = 0;
    private static int[] battlezoneEnemies = null;
    static boolean hasBoss;
    static boolean aliens;
    private static boolean ENEMY_ALIVE;
    private static int spawnDelay = 0;
    private static int spawnCount = 0;
    static int deathTimer = 0;
    /**
     * List heads indexed by goalIndex; remove updates an entry here when it unlinks a head.
     */
    static Actor[] actorLists = new Actor[7];
    private static boolean isAnimActor;

    Actor nextActor;
    /**
     * Back link that lets remove unlink in constant time; it is null for the head of a list.
     */
    private Actor prevInList;
    int uniqueId;
    int state;
    int type;
    int posX;
    int posY;
    int[] params;
    int[] bounds;
    boolean disabled;
    int x;
    int y;
    boolean dead = false;

    /** Index of the actor list this actor is linked into, or -1 when unlinked. */
    private int goalIndex = -1;

    private int enemyCount2 = 0;
    public boolean disabled2 = false;
    private int bonusAmount = 0;
    /**
     * Id that detach passes to findById; a match there has its bonusAmount decremented.
     */
    private int lastTargetId = -1847;
    public Sprite sprite = null;

    /**
     * Returns false and changes nothing when zone is null. Otherwise it reads zone.params[4] as
     * the zone id, [3] as the spawn delay, [2] as the spawn count and [6] as the scroll mode, and
     * reads bounds as minX, minY, maxX, maxY.
     */
    final boolean activateZone(Actor zone) {
        boolean ret;
        
        if (zone == null) {
            ret = false;
        } else {
            bZoneId = zone.params[4];
            // Both -1 and 65535 clear isAnimActor; any other id sets it.
            if (bZoneId == -1 || bZoneId == 65535) {
                isAnimActor = false;
            } else {
                isAnimActor = true;
            }

            battlezoneLevel = bZoneId;
            // Math.max keeps a negative id from throwing: bZoneId = -1 gives an empty array
            // instead of a NegativeArraySizeException.
            battlezoneEnemies = new int[Math.max(0, battlezoneLevel)];
            GameEngine.activeZoneId = zone.uniqueId;

            hasBoss = false;
            aliens = true;
            ENEMY_ALIVE = false;

            GameEngine.log(new StringBuffer().append("Activating battlezone: ").append(zone.uniqueId).toString());

           
            if (zone.params[3] != 0) {
                spawnDelay = zone.params[3];
            } else {
                spawnDelay = 0;
            }

            if (zone.params[2] != 0) {
                spawnCount = zone.params[2];
            } else {
                spawnCount = 0;
            }

            // Mode 0 locks only the left edge, mode 1 locks only the right edge with the left at
            // 0, and mode 3 locks both. Any other value, 2 included, leaves the previous scroll
            // limits in place.
            switch (zone.params[6]) {
                case 0:
                    
                    GameEngine.scrollMinX = zone.bounds[0];
                    GameEngine.scrollMaxX = Integer.MAX_VALUE;
                    
                    break;
                case 1:
                    GameEngine.scrollMinX = 0;
                    GameEngine.scrollMaxX = zone.bounds[2];
                    break;
                case 3:
                    GameEngine.scrollMinX = zone.bounds[0];
                    GameEngine.scrollMaxX = zone.bounds[2];
                    break;
                default:
                    break;
            }

            // Set camera bounds.
            GameEngine.cameraMinX = zone.bounds[0];
            GameEngine.cameraMaxX = zone.bounds[2];
            GameEngine.cameraMinY = zone.bounds[1];
            GameEngine.cameraMaxY = zone.bounds[3];

            // Clamps the player to at most 3840 left of the new right edge, for example cameraMaxX
            // 10000 and posX 7000 give 6160. disabled2 is read from this actor, not from zone.
            if (GameEngine.player.posX > GameEngine.cameraMaxX - 3840 && !disabled2) {
                GameEngine.player.posX = GameEngine.cameraMaxX - 3840;
            }

            // Runs last, after the static state and limits above are set.
            zone.countEnemies();
            ret = true;
        }

        return ret;
    }

    /**
     * Each call moves x and y toward params[0] and params[1] through GameEngine.approach. On
     * arrival it switches animation 0 to animation 1. When that animation finishes, it marks the
     * actor dead and awards params[2] through addExperience. Once dead is set, this method and
     * render3 do nothing.
     */
    public final void advanceToTarget() {
        if (!dead) {
            x = GameEngine.approach(x, params[0], 1, 4);
            y = GameEngine.approach(y, params[1], 1, 4);

            if (x == params[0] && y == params[1]) {
                if (sprite.getAnimation() == 0) {
                    sprite.setAnimation(1, 1);
                }

                if (sprite.isAnimationDone()) {
                    dead = true;
                    addExperience(null, params[2]);
                }
            }
        }

    }

    /**
     * Only when this actor's params[43] names the active zone actor does it decrement that zone's
     * enemyCount2 and the bonusAmount of the actor found by lastTargetId. type becomes -1 in every
     * case, but the actor stays linked until remove is called.
     */
    public final void detach() {
        Actor generator = getCachedById(GameEngine.activeZoneId);

        if (generator != null && params[PARAM_WAYPOINT2] == generator.uniqueId) {
            --generator.enemyCount2;
            Actor missile = findById(lastTargetId);

            if (missile != null) {
                --missile.bonusAmount;
            }
        }

        type = -1;
    }

    /**
     * Only actors in list 1 that are vehicles or of type 41 or 42, that are not disabled, and that
     * are not this actor are compared. notLinked goes false when one of them shares this actor's
     * link key, and notActive goes false when one shares its target key. The params used for each
     * key depend on both types. The enclosing while(true) loops never repeat, because the first
     * full walk always reaches the return.
     */
    public final void scanEnemies() {
        Actor actor = Actor.actorLists[1];
        boolean notLinked = true;
        boolean notActive = true;

        while (true) {
            while (true) {
                while (true) {
                    while (actor != null) {
                        if ((isVehicleType(actor.type) || actor.type == 41 || actor.type == 42) && !actor.disabled && actor != this) {
                            if (type == 45) {
                                if (actor.type == 45 && actor.params[PARAM_WAYPOINT2] == params[PARAM_WAYPOINT2]) {
                                    GameEngine.log(new StringBuffer().append("ENemy:").append(actor.uniqueId).toString());
                                    notLinked = false;
                                }

                                if (actor.type == 41 && actor.params[0] == params[PARAM_WAYPOINT2]) {
                                    GameEngine.log(new StringBuffer().append("ENemy:").append(actor.uniqueId).toString());
                                    notLinked = false;
                                }

                                if (actor.type == 45 && actor.params[PARAM_TARGET] == params[PARAM_TARGET]) {
                                    notActive = false;
                                }

                                if (actor.type == 41 && actor.params[10] == params[PARAM_TARGET]) {
                                    notActive = false;
                                }
                            } else if (type == 47) {
                                if (actor.type == 47 && actor.params[0] == params[0]) {
                                    notLinked = false;
                                }

                                if (actor.type == 42 && actor.params[0] == params[0]) {
                                    notLinked = false;
                                }

                                if (actor.type == 47 && actor.params[2] == params[2]) {
                                    notActive = false;
                                }

                                if (actor.type == 42 && actor.params[5] == params[2]) {
                                    notActive = false;
                                }
                            } else if (type == 46) {
                                if (actor.type == 46 && actor.params[0] == params[0]) {
                                    GameEngine.log(new StringBuffer().append("ENemy:").append(actor.uniqueId).toString());
                                    notLinked = false;
                                }

                                if (actor.type == 46 && actor.params[2] == params[2]) {
                                    notActive = false;
                                }
                            } else if (type == 49) {
                                if (actor.type == 49 && actor.params[1] == params[1]) {
                                    GameEngine.log(new StringBuffer().append("ENemy:").append(actor.uniqueId).toString());
                                    notLinked = false;
                                }

                                if (actor.type == 49 && actor.params[3] == params[3]) {
                                    notActive = false;
                                }
                            } else if (type == 50) {
                                if (actor.type == 50 && actor.params[1] == params[1]) {
                                    GameEngine.log(new StringBuffer().append("ENemy:").append(actor.uniqueId).toString());
                                    notLinked = false;
                                }

                                if (actor.type == 50 && actor.params[2] == params[2]) {
                                    notActive = false;
                                }
                            } else if (type == 51) {
                                if (actor.type == 51 && actor.params[1] == params[1]) {
                                    GameEngine.log(new StringBuffer().append("ENemy:").append(actor.uniqueId).toString());
                                    notLinked = false;
                                }

                                if (actor.type == 51 && actor.params[3] == params[3]) {
                                    notActive = false;
                                }
                            }

                            actor = actor.nextActor;
                            continue;
                        }

                        actor = actor.nextActor;
                    }

                    // handleBattlezone is called only for types 45, 46 and 47. Its arguments are
                    // the link flag, the link id, the active flag, the target id and one further
                    // param. Every type still ends disabled.
                    if (type == 45) {
                        handleBattlezone(notLinked, params[PARAM_WAYPOINT2], notActive, params[PARAM_TARGET], params[PARAM_OWNERSHIP_TIME]);
                    } else if (type == 47) {
                        handleBattlezone(notLinked, params[0], notActive, params[2], params[1]);
                    } else if (type == 46) {
                        handleBattlezone(notLinked, params[0], notActive, params[2], params[1]);
                    }

                    disabled = true;
                    return;
                }
            }
        }
    }

    /**
     * Restores params[13] from params[2] and params[14] from params[8], then clears the disabled
     * flag that scanEnemies sets and puts the actor back in state 1.
     */
    final void reactivate() {
        GameEngine.log("Reactivating generator");
        params[13] = params[2];
        params[14] = params[8];
        disabled = false;
        state = 1;
    }

    /**
     * sprite must be non-null. Mode 2 is applied every frame before update, and nothing is drawn
     * once dead is set.
     */
    public final void render3() {
        if (!dead) {
            this.sprite.getSpriteData().setMode(2);
            this.sprite.update(GameEngine.frameTime);
            this.sprite.setPosition(this.x, this.y);
            this.sprite.draw();
        }
    }

    /**
     * Returns part2 when frame is true and part1 otherwise. For type 45 with params[45] = 22, true
     * gives 86 and false gives 94. Types 49 to 51 keep part2 at 88. Unknown detonation values and
     * all other types give -1.
     */
    public final int getSlotFrame(boolean frame) {
        int part1 = -1;
        int part2 = 88;

        switch (this.type) {
        case 49:
            part1 = 95;
            break;
        case 50:
            part1 = 96;
            break;
        case 51:
            part1 = 97;
            break;
        case 45:
            switch (this.params[PARAM_DETONATION_TIMER]) {
            case 17:
            case 19:
            case 20:
                part2 = 84;
                part1 = 90;
                break;
            case 18:
                part2 = 84;
                part1 = 119;
                break;
            case 21: 
                part2 = 84;
                part1 = 91;
                break;
            case 22:
                part2 = 86;
                part1 = 94;
                break;
            case 23:
                part2 = 86;
                part1 = 92;
                break;
            case 25: 
                part2 = 86;
                part1 = 93;
                break;
            default:
                part1 = -1;
                part2 = -1;
                break;
            }

            break;
        default: 
            part2 = -1;
            break;
        }

        part2 = frame ? part2 : part1;
        return part2;
    }

    final void moveTowards(int targetX, int targetY, int speed) {
        int dx = targetX - posX;
        int dy = targetY - posY;
        // Multiplication binds tighter than the shift, so step is ((frameTime >> s) * speed) >>
        // 10. For example, frameTime 40 and speed 256 give 10, and with deathTimer above 0 they
        // give 5.
        int step = (GameEngine.frameTime >> (deathTimer > 0 ? 1 : 0)) * speed >> 10;
        int mx = 0;
        int my = 0;

        // Each axis is clamped on its own, so the actor lands exactly on the target without
        // overshooting, for example dx = 3 with step 10 moves 3. A diagonal move can travel up to
        // step on both axes at once.
        if (GameEngine.abs(dx) > step) {
            mx = step * GameEngine.sign(dx);
        } else
            mx = dx;
        if (GameEngine.abs(dy) > step) {
            my = step * GameEngine.sign(dy);
        } else
            my = dy;
        posX += mx;
        posY += my;
    }

    /**
     * Does nothing when goalIndex is negative, so a second call or a call on an unlinked actor is
     * harmless.
     */
    final void remove() {
        if (goalIndex >= 0) {
            if (prevInList != null) {
                prevInList.nextActor = nextActor;
            } else {
                actorLists[goalIndex] = nextActor;
            }

            if (nextActor != null) {
                nextActor.prevInList = prevInList;
            }

            // Clears this actor's links so that no stale neighbours remain if it is linked again.
            goalIndex = -1;
            nextActor = null;
            prevInList = null;
        }
    }
}
