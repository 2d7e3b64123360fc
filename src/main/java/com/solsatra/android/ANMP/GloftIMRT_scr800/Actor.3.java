package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Actor of every kind, with shared static state for the whole actor pass. Behaviour is chosen by
 * type. Setting type to -1 marks an actor for removal, and the actor is unlinked when case -1 next
 * runs for it. Pixel values are shifted left by 8 before they meet positions, so 25600 is 100 px
 * and 51200 is 200 px.
 */
final class Actor implements LayoutConstants, Updatable {
    private static int[] sharedFrames;
    private static int[] sharedOffsets;
    private static int[] animFramesC;
    static int chaseTimer;
    public static int focusX;
    private static int cueIndex;
    private static int mode;
    private static int sharedTimer;
    private static Actor player;
    private static boolean isTutorial;
    private static Animator bannerSprite;
    /**
     * Cleared at the start of each unpaused pass and set when any actor's handleKey returns true
     * for Game.lastKey.
     */
    static boolean isGameOver;
    static boolean isLocked;
    /**
     * Once set, this stays set for the rest of this method and forces isLocked true on later
     * passes.
     */
    private static boolean lockLatched;
    static int frameDelta;
    private static boolean canMoveFlag = false;
    static boolean active2 = false;
    static Image[] effects = null;
    /**
     * Counted down once per updateActors call, paused or not, and never below zero.
     */
    static int spawnCount = 0;
    static int nextId = 1;
    /**
     * Heads of seven lists chained through next. updateActors walks them in index order and never
     * visits list 4.
     */
    static Actor[] actorLists = new Actor[7];
    /**
     * Head of a second chain through nextUnit. The damage and collision scans walk this chain, not
     * actorLists.
     */
    static Actor firstUnit = null;
    static boolean paused = false;
    public static int[] counters = new int[4];
    static Actor cinematicOwner = null;
    static boolean worldFrozen = false;
    public static boolean criticalEnabled = false;
    private static int activeSlot;
    private static int attackRange3;
    private static int activeIndex;
    private static int[][] gridCells;
    private static Animator[] animSprites;
    private static int routeIndex;
    private static int dropSpeedMax;
    int id;
    /**
     * Holds the animator frame index from the last root-motion step. A lower index means the
     * animation restarted.
     */
    private int angle;
    /**
     * The three fields below hold the root-motion offset last added to posX and posY, in whole
     * pixels.
     */
    private int savedFrame;
    private int animFrame;
    private int animCount;
    int type;
    boolean frozen;
    // positions are fixed point with 8 fractional bits
    int posX;
    int posY;
    private int layer;
    int screenX;
    int screenY;
    int health;
    int variant;
    int state;
    private int tickCount;
    private int deathEventId;
    boolean animating;
    Actor next;
    Actor nextUnit;
    int flags;
    boolean marked;
    int[] params;
    int[] bounds;
    private int[] bodyXs;
    private int[] bodyYs;
    private int cooldown;
    private boolean isGrounded;
    private int aiTimer;
    private int stateTimer2;
    private int cooldown2;
    private int cooldown3;
    /**
     * 1 or 0. Turning sprite offsets for facing 0 mirrors root motion on x.
     */
    int facing = 1;
    private int hitDirection = -1;
    private Actor owner = null;
    boolean dead = false;
    boolean removed = false;
    boolean locked = false;
    private boolean stunned = false;
    private boolean knockedBack = false;
    int heightOffset = 0;
    int depthOffset = 0;
    Actor spawner = null;
    boolean active = true;
    /**
     * -1 until a falling drop first runs. From then on it holds the drop's spawn posY, used as its
     * landing line.
     */
    private int alertNearby = -1;
    int effectKind = -1;
    private int animIndex = 0;
    private int phase = 0;
    private boolean aggroed = false;
    private boolean isProjectile = false;
    /**
     * Every entry is reset to false at the start of each update of this actor.
     */
    private boolean[] cachedValid = null;
    /**
     * Looked up only while null, so a target once found is kept for good.
     */
    private Actor cachedTarget = null;
    private Actor followedActor = null;
    private int attackTimer2 = 0;
    private Actor mount = null;
    /**
     * Latch so a type 48 shot fires only once per attack animation.
     */
    private boolean hasAttacked = false;
    private int[][][] slotTable = null;
    public Animator animator = null;
    private Animator overlayAnimator = null;

    /**
     * Advances one frame. When not paused, it updates every actor in lists 0 to 6 except 4 and
     * dispatches on type. After that, camera, particles, effects, popups, timers and sounds always
     * run, even while paused.
     */
    static void updateActors() {
        // Cleared on every call, including paused ones.
        Game.focusedActor = null;
        if (!paused) {
            isGameOver = false;
            isLocked = false;
            // List 4 is skipped on purpose of this loop's index test; its actors get no update
            // here.
            for (int listIndex = 0; listIndex < 7; listIndex++) {
                if (listIndex != 4) {
                    Actor nextActor;
                    // The successor is read before the body runs, because the body may unlink this
                    // actor.
                    for (Actor actor = actorLists[listIndex]; actor != null; actor = nextActor) {
                        nextActor = actor.next;
                        // Per-frame validity flags start false on every update.
                        if (actor.cachedValid != null) {
                            for (int i = 0; i < actor.cachedValid.length; i++) {
                                actor.cachedValid[i] = false;
                                actor.isGrounded = false;
                            }
                        }
                        // Leaving this block with "break update" skips finishUpdate. A plain
                        // break, or "break dispatch", out of the type switch still reaches
                        // finishUpdate. Cases -11, -8, 26 and 28, and effect kind 29, leave with
                        // break update.
                        update: {
                            // An actor flagged as a projectile is unlinked as soon as it is off
                            // screen, unless its type is -3.
                            if (actor.type != -10 && actor.type == -3 || !actor.isProjectile || actor.isOnScreen()) {
                                // Types 49, 24, 51, 44 and -5 run their logic even off screen. Any
                                // other type off screen gets only finishUpdate.
                                if (actor.type == 49 || actor.type == 24 || actor.type == 51 || actor.type == 44 || actor.type == -5 || actor.isOnScreen()) {
                                    // While the world is frozen, or the player is in state 72,
                                    // dangerous actors run no logic and no finishUpdate. Only
                                    // aggroed ones keep animating.
                                    if (worldFrozen && actor.isDangerous() || Game.player.state == 72 && actor.isDangerous()) {
                                        if (actor.aggroed) {
                                            actor.animator.update(Game.frameDelta);
                                        }
                                    } else {
                                        // Case 43 breaks out through this label to leave the whole
                                        // type switch while still running finishUpdate.
                                        dispatch: switch (actor.type) {
                                            case -12:
                                                if (!actor.dead) {
                                                    if (!actor.locked) {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                    actor.updateIdle();
                                                }
                                                break;
                                            case -11:
                                                if (!actor.removed) {
                                                    if (Game.creditsDirty) {
                                                        // Rewrapped only when the text changed: 770 px wide,
                                                        // with a height limit large enough never to cut
                                                        // lines.
                                                        Game.creditsLines = Game.fonts[2].wrapText(Game.creditsText, 770, 999999);
                                                        Game.creditsDirty = false;
                                                    }
                                                    // Scroll speed scales with frameDelta. For example,
                                                    // frameDelta 40 gives 40 * 7680 >> 10 = 300 fixed
                                                    // units, about 1.17 px upward.
                                                    actor.posY -= frameDelta * 7680 >> 10;
                                                    // Ends once posY is above minus the block height.
                                                    // For example, lineHeight 20 with creditsLines[0] of
                                                    // 30 ends below -(600 << 8) = -153600. Leaving then
                                                    // restores Game.previousState.
                                                    if (actor.posY < -(Game.lineHeight * Game.creditsLines[0] << 8)) {
                                                        actor.unlink();
                                                        Game.setState(Game.previousState);
                                                    }
                                                }
                                                break update;
                                            case -10:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateMovement();
                                                }
                                                break;
                                            case -9:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                // The banner animates while activeIndex is set and
                                                // the banner is unfinished. After that, activeIndex
                                                // drops to -1.
                                                if (activeIndex >= 0 && !bannerSprite.isFinished()) {
                                                    bannerSprite.update(Game.frameDelta);
                                                } else {
                                                    activeIndex = -1;
                                                }
                                                // Only with params[4] == 3 does it track the touch
                                                // point. Otherwise the target is parked at
                                                // -200,-200, outside the 800 by 480 view.
                                                if (actor.params[4] == 3) {
                                                    trackTarget(actor, Game.touchX, Game.touchY);
                                                    break;
                                                }
                                                trackTarget(actor, -200, -200);
                                                break;
                                            case -8:
                                                if (!actor.removed) {
                                                    actor.animator.update(Game.frameDelta);
                                                    boolean finished = actor.animator.isFinished();
                                                    switch (actor.state) {
                                                        case 0:
                                                            {
                                                                // Shift binds looser than +, so this is (originX +
                                                                // 400) << 8. The target (400, 240) is the middle of
                                                                // an 800 by 480 view.
                                                                int targetX = Animator.originX(1) + 400 << 8;
                                                                int targetY = Animator.originY(1) + 240 << 8;
                                                                actor.moveTowards(targetX, targetY, 51200);
                                                                // State 6 begins only after exact arrival on both
                                                                // axes.
                                                                if (Game.magnitude(targetX - actor.posX) == 0 && Game.magnitude(targetY - actor.posY) == 0) {
                                                                    actor.setSweepState(6);
                                                                }
                                                                break;
                                                            }
                                                        case 1:
                                                            // In mode 1 the sweep strikes only the player, for
                                                            // 10 damage, on every frame its far box overlaps the
                                                            // player's near box.
                                                            if (mode == 1) {
                                                                int[] box = actor.getFarTiles();
                                                                if (isPositiveBox(box) && rectsOverlap(box, player.getNearTiles())) {
                                                                    activeSlot = -1;
                                                                    player.takeHit(0, 10, 0);
                                                                    player.aggroed = true;
                                                                    Game.playEffect(4);
                                                                    if (isTutorial) {
                                                                        Game.showHint(1, 26, false);
                                                                        isTutorial = false;
                                                                    }
                                                                }
                                                            }
                                                            if (finished) {
                                                                // After a mode 1 strike, the sweep goes on to state
                                                                // 4 while findNearestTarget returns a unit, and
                                                                // leaves through state 3 otherwise.
                                                                if (mode == 1) {
                                                                    player.knockedBack = true;
                                                                    if (findNearestTarget() == null) {
                                                                        actor.setSweepState(3);
                                                                    } else {
                                                                        actor.setSweepState(4);
                                                                    }
                                                                } else {
                                                                    // Outside mode 1, every dangerous unit in the area
                                                                    // below takes 10 damage, is knocked back and
                                                                    // aggroed, and the sweep leaves.
                                                                    Actor unit = firstUnit;
                                                                    // visible area plus a margin below it
                                                                    int right = Animator.originX(1) + Game.viewWidth() << 8;
                                                                    int left = Animator.originX(1) << 8;
                                                                    int top = Animator.originY(1) << 8;
                                                                    int bottom = Animator.originY(1) + Game.viewHeight() + 140 << 8;
                                                                    int hitAny = 0;
                                                                    for (; unit != null; unit = unit.nextUnit) {
                                                                        // 17920 is 70 px. Units may stand up to 70 px past
                                                                        // the left or right view edge and still be hit.
                                                                        if (unit.isDangerous() && unit.posX + 17920 >= left
                                                                                && unit.posX - 17920 < right && unit.posY > top
                                                                                && unit.posY < bottom) {
                                                                            unit.takeHit(0, 10, 0);
                                                                            unit.knockedBack = true;
                                                                            unit.aggroed = true;
                                                                            hitAny = 1;
                                                                        }
                                                                    }
                                                                    if (hitAny != 0) {
                                                                        Game.showHint(1, 26, false);
                                                                    }
                                                                    Game.playEffect(4);
                                                                    actor.setSweepState(3);
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            if (finished) {
                                                                actor.setSweepState(1);
                                                            }
                                                            break;
                                                        case 3:
                                                            // Exit target is 1600 px right of the view origin,
                                                            // two view widths, approached at 200 px per step.
                                                            actor.moveTowards(Animator.originX(1) + 1600 << 8, Animator.originY(1) + 240 << 8, 51200);
                                                            break;
                                                        case 4:
                                                            if (finished) {
                                                                actor.setSweepState(2);
                                                            }
                                                            break;
                                                        case 5:
                                                            if (finished) {
                                                                actor.setSweepState(3);
                                                            }
                                                            break;
                                                        // Entry chain: 0 reaches the centre, then 6. From 6
                                                        // it goes to 3 with no target, to 4 in mode 1, or to
                                                        // 1 after aggroing all units in range. In mode 1, 4
                                                        // leads to 2, then to 1.
                                                        case 6:
                                                            if (finished) {
                                                                if (findNearestTarget() == null) {
                                                                    actor.setSweepState(3);
                                                                } else if (mode == 1) {
                                                                    actor.setSweepState(4);
                                                                } else {
                                                                    int right = Animator.originX(1) + Game.viewWidth() << 8;
                                                                    int left = Animator.originX(1) << 8;
                                                                    int top = Animator.originY(1) << 8;
                                                                    int bottom = Animator.originY(1) + Game.viewHeight() + 140 << 8;
                                                                    for (Actor unit = firstUnit; unit != null; unit = unit.nextUnit) {
                                                                        if (unit.isDangerous() && unit.posX + 17920 >= left
                                                                                && unit.posX - 17920 < right && unit.posY > top
                                                                                && unit.posY < bottom) {
                                                                            unit.aggroed = true;
                                                                            // Each dangerous type reacts with its own state.
                                                                            // Other dangerous types are only aggroed.
                                                                            if (unit.type == 45) {
                                                                                unit.setState(9);
                                                                            } else if (unit.type == 49) {
                                                                                unit.setMinotaurState(15);
                                                                                // The minotaur keeps its timer only when params[14]
                                                                                // is 1.
                                                                                if (unit.params[14] != 1) {
                                                                                    unit.stateTimer2 = 0;
                                                                                }
                                                                            } else if (unit.type == 50) {
                                                                                unit.applyAction(16);
                                                                                unit.stateTimer2 = 0;
                                                                            } else if (unit.type == 51) {
                                                                                unit.setBossAction(120);
                                                                            }
                                                                        }
                                                                    }
                                                                    actor.setSweepState(1);
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                break update;
                                            case -7:
                                                if (!actor.locked) {
                                                    // params[0] == 0 pins the sprite to frame params[1]
                                                    // instead of animating.
                                                    if (actor.params[0] == 0) {
                                                        actor.animator.setFrame(actor.params[1]);
                                                    } else {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateFloat();
                                                }
                                                break;
                                            case -5:
                                                if (!actor.locked) {
                                                    // State 1 pins frame params[8].
                                                    if (actor.state == 1) {
                                                        actor.animator.setFrame(actor.params[8]);
                                                    } else {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                }
                                                // Pickups act only in game state 0.
                                                if (!actor.removed && !actor.dead && Game.state == 0) {
                                                    actor.updatePickup();
                                                }
                                                break;
                                            case -4:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                // Rides cinematicOwner, heightOffset above it. It
                                                // goes inert (removed, dead, locked) when its
                                                // animation ends.
                                                if (cinematicOwner != null) {
                                                    actor.posX = cinematicOwner.posX;
                                                    actor.posY = cinematicOwner.posY - actor.heightOffset;
                                                }
                                                if (actor.animator.isFinished()) {
                                                    actor.removed = true;
                                                    actor.dead = true;
                                                    actor.locked = true;
                                                }
                                                break;
                                            case -3:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                actor.updateFollow();
                                                break;
                                            // Type -1 is the removal marker. Cases below set it,
                                            // and the actor leaves its list here, still getting
                                            // finishUpdate on that frame.
                                            case -1:
                                                actor.unlink();
                                                break;
                                            case 7:
                                                // Zones of kind 6, 7 or 8, and zones without flag
                                                // 0x1000, do nothing here.
                                                if (!actor.removed && actor.params[0] != 6 && actor.params[0] != 7 && actor.params[0] != 8
                                                        && (actor.flags & 0x1000) != 0) {
                                                    int targetX = 0;
                                                    int targetY = 0;
                                                    // The lookup runs only while followedActor is null.
                                                    // A found actor is kept, and a missing one is looked
                                                    // up again each frame.
                                                    if (actor.followedActor == null && actor.params[13] > 0) {
                                                        actor.followedActor = findByUniqueId(actor.params[13], 1);
                                                    }
                                                    Actor followed = actor.followedActor;
                                                    if (followed != null) {
                                                        // params[1] and params[2] are the zone width and
                                                        // height in pixels. Halving and then shifting gives
                                                        // the fixed-point half extent; for example, width 64
                                                        // gives 32 << 8 = 8192.
                                                        actor.posX = followed.posX - (actor.params[1] >> 1 << 8);
                                                        actor.posY = followed.posY - (actor.params[2] >> 1 << 8);
                                                        if (actor.params[11] > 0) {
                                                            Actor linked = actor.getLinkedActor();
                                                            // bodyYs holds x,y pairs. Every pair is shifted by
                                                            // the gap between the new posX, posY and the first
                                                            // pair, so the first vertex lands on the zone
                                                            // position.
                                                            int dx = actor.posX - linked.bodyYs[0];
                                                            int dy = actor.posY - linked.bodyYs[1];
                                                            int length = linked.bodyYs.length;
                                                            for (int k = 0; k < length; k += 2) {
                                                                linked.bodyYs[k] = linked.bodyYs[k] + dx;
                                                                linked.bodyYs[k + 1] = linked.bodyYs[k + 1] + dy;
                                                            }
                                                        } else {
                                                            // bounds is {left, top, right, bottom} in fixed
                                                            // point, centred on the followed actor.
                                                            actor.bounds[0] = followed.posX - (actor.params[1] >> 1 << 8);
                                                            actor.bounds[1] = followed.posY - (actor.params[2] >> 1 << 8);
                                                            actor.bounds[2] = followed.posX + (actor.params[1] >> 1 << 8);
                                                            actor.bounds[3] = followed.posY + (actor.params[2] >> 1 << 8);
                                                        }
                                                    }
                                                    // params[4] > 0 names the target by id. Otherwise
                                                    // the player is the target.
                                                    if (actor.params[4] > 0) {
                                                        if (actor.cachedTarget == null) {
                                                            actor.cachedTarget = findAnyById(actor.params[4]);
                                                        }
                                                        Actor target = actor.cachedTarget;
                                                        if (target != null) {
                                                            targetX = target.posX;
                                                            targetY = target.posY;
                                                            // With params[12] == 1, a target above the ground
                                                            // (heightOffset > 0) is ignored this frame and the
                                                            // zone flags stay as they are.
                                                            if (actor.params[12] == 1 && target.heightOffset > 0) {
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        targetX = Game.player.posX;
                                                        targetY = Game.player.posY;
                                                        if (actor.params[12] == 1 && Game.player.heightOffset > 0) {
                                                            break;
                                                        }
                                                    }
                                                    if (actor.params[11] > 0) {
                                                        Actor linked = actor.getLinkedActor();
                                                        // A linked zone needs the target inside both the
                                                        // rectangle bodyXs and the polygon bodyYs. Leaving
                                                        // either clears 0x4000.
                                                        if (!pointInRect(targetX, targetY, linked.bodyXs) || !isPointInPolygon(targetX, targetY, linked.bodyYs)) {
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                        if (actor.params[12] == 1 && Game.player.heightOffset > 0) {
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                    } else if (targetX < actor.bounds[0] || targetX > actor.bounds[2] || targetY < actor.bounds[1]
                                                            || targetY > actor.bounds[3]) {
                                                        // Target outside bounds. For kinds 2 and 19 to 22,
                                                        // this runs script params[9] (when non-zero) with
                                                        // event 21 and clears canMoveFlag in level phase 0
                                                        // or 1. Other kinds only drop 0x4000.
                                                        switch (actor.params[0]) {
                                                            case 2:
                                                            case 19:
                                                            case 20:
                                                            case 21:
                                                            case 22:
                                                                if (actor.params[9] != 0) {
                                                                    Game.runScript(actor.params[9], 21, -1, -1);
                                                                }
                                                                if (Game.levelPhase != 0 && Game.levelPhase != 1) {
                                                                    break;
                                                                }
                                                                canMoveFlag = false;
                                                                break;
                                                            default:
                                                                if ((actor.flags & 0x4000) != 0) {
                                                                    actor.flags &= ~0x4000;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    // Activation is withheld in game states 1 and 2. A
                                                    // player-targeted zone also needs the player alive.
                                                    if (Game.state != 2 && Game.state != 1 && (actor.params[4] > 0 || Game.player.health > 0)) {
                                                        actor.activate();
                                                    }
                                                }
                                                break;
                                            case 10:
                                                actor.updateTrigger();
                                                break;
                                            case 20:
                                                {
                                                    actor.applyVelocity();
                                                    break;
                                                }
                                            case 21:
                                                {
                                                    if (!actor.locked) {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                    // Effect 1 on animation 7 is pinned 1 px (256) above
                                                    // the player.
                                                    if (actor.effectKind == 1 && actor.animIndex == 7) {
                                                        actor.posX = Game.player.posX;
                                                        actor.posY = Game.player.posY - 256;
                                                    }
                                                    if (actor.effectKind == 29) {
                                                        // Effect 29 sits at screen x 800 during animator
                                                        // phase 2 and at 0 otherwise, and skips
                                                        // finishUpdate.
                                                        if (actor.animator.getPhase() == 2) {
                                                            actor.screenX = 800;
                                                            actor.screenY = 0;
                                                        } else {
                                                            actor.screenX = 0;
                                                            actor.screenY = 0;
                                                        }
                                                        actor.refreshScreenPos();
                                                        break update;
                                                    }
                                                    if (actor.animator.isFinished()) {
                                                        // Finished animations are chained: effect 30 goes
                                                        // from 1 to 2, and effect 10 goes from 5 to 6.
                                                        if (actor.effectKind == 30 && actor.animator.getAnimation() == 1) {
                                                            actor.animator.setAnimation(2, -1);
                                                        } else if (actor.effectKind == 10 && actor.animator.getAnimation() == 5) {
                                                            actor.animator.setAnimation(6, -1);
                                                        }
                                                    }
                                                    // params[1] == -1 marks a one-shot effect, removed
                                                    // once its animation ends.
                                                    if (!actor.removed && actor.params[1] == -1 && actor.animator.isFinished()) {
                                                        actor.type = -1;
                                                    }
                                                    // params[1] drives the drop: 0 falling via
                                                    // startFall, 1 waiting above the view, 2 dropping, 3
                                                    // landed, 4 thrown.
                                                    if (actor.params[1] == 0) {
                                                        actor.startFall(10);
                                                    }
                                                    if (!actor.removed && !worldFrozen) {
                                                        switch (actor.params[1]) {
                                                            case 1:
                                                                {
                                                                    // The first position seen becomes the landing line.
                                                                    if (actor.alertNearby == -1) {
                                                                        actor.alertNearby = actor.posY;
                                                                    }
                                                                    int ready;
                                                                    // ready ends up 0, holding this drop in place, only
                                                                    // when three things hold. The player is frozen
                                                                    // within 280 px (71680) horizontally. This drop's
                                                                    // cooldown is at least 1500. The scan finds other
                                                                    // waiting drops near the player with cooldown under
                                                                    // 1500.
                                                                    decide: {
                                                                        if (Game.player.frozen && Game.abs(actor.posX - Game.player.posX) <= 71680
                                                                                && actor.cooldown >= 1500) {
                                                                            Actor other = firstUnit;
                                                                            int count = 0;
                                                                            while (other != null) {
                                                                                if (other != actor && other.type == 21 && !other.removed
                                                                                        && other.params[1] == 1 && other.cooldown < 1500
                                                                                        && Game.abs(other.posX - Game.player.posX) <= 71680) {
                                                                                    if (++count >= 2) {
                                                                                        ready = 0;
                                                                                        break decide;
                                                                                    }
                                                                                } else {
                                                                                    other = other.nextUnit;
                                                                                }
                                                                            }
                                                                        }
                                                                        ready = 1;
                                                                    }
                                                                    if (ready != 0) {
                                                                        // A negative cooldown rearms to 1000..2000 and
                                                                        // starts the drop. Until then, the drop stays parked
                                                                        // 20 to 40 px above the view top.
                                                                        if (actor.cooldown < 0) {
                                                                            actor.cooldown = Game.random(1000, 2000);
                                                                            actor.params[1] = 2;
                                                                            break;
                                                                        }
                                                                        actor.cooldown -= Game.frameDelta;
                                                                        actor.posY = Animator.originY(1) - Game.random(20, 40) << 8;
                                                                    }
                                                                    break;
                                                                }
                                                            case 2:
                                                                {
                                                                    // Each update falls random(6, dropSpeedMax) pixels.
                                                                    // This is not scaled by frameDelta.
                                                                    actor.posY += Game.random(6, dropSpeedMax) << 8;
                                                                    // Drawn one layer in front of the player when the
                                                                    // landing line is below the player.
                                                                    actor.layer = actor.alertNearby > Game.player.posY ? Game.player.layer + 1 : Game.player.layer;
                                                                    Actor other = firstUnit;
                                                                    while (other != null) {
                                                                        // Unfrozen units of type 44 or 45 more than 24 px
                                                                        // (6144) from the landing line are passed over,
                                                                        // unless criticalEnabled is set.
                                                                        if ((other.type == 44 || other.type == 45) && !other.frozen
                                                                                && !criticalEnabled && Game.magnitude(other.posY - actor.alertNearby) > 6144) {
                                                                            other = other.nextUnit;
                                                                            continue;
                                                                        }
                                                                        // Only the first unit struck is hurt. Type 44 takes
                                                                        // 10 and goes to state 4, or to state 2 at zero
                                                                        // health. The drop then lands.
                                                                        if (other.type == 44 && other.state != 4 && other.state != 34
                                                                                && other.state != 35 && other.state != 36
                                                                                && other.health > 0 && rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                            other.active = false;
                                                                            other.changeState(4);
                                                                            Game.registerHit(3, 10);
                                                                            other.health -= 10;
                                                                            if (other.health <= 0) {
                                                                                other.changeState(2);
                                                                            }
                                                                            if (Game.hintVisible) {
                                                                                Game.closeHint(0, false);
                                                                            }
                                                                            actor.params[1] = 3;
                                                                            actor.animator.setAnimation(1, 1);
                                                                            Game.playActorSound(actor, 1);
                                                                            break;
                                                                        }
                                                                        // Type 45 takes 20 and goes to state 6, or to state
                                                                        // 22 at zero health. Units already in states 6 or 38
                                                                        // to 40 are passed over.
                                                                        if (other.type != 45 || other.state == 6 || other.state == 38
                                                                                || other.state == 39 || other.state == 40
                                                                                || other.health <= 0 || !rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                            other = other.nextUnit;
                                                                            continue;
                                                                        }
                                                                        other.health -= 20;
                                                                        other.setState(6);
                                                                        if (other.health <= 0) {
                                                                            other.setState(22);
                                                                        }
                                                                        actor.params[1] = 3;
                                                                        actor.animator.setAnimation(1, 1);
                                                                        Game.playActorSound(actor, 1);
                                                                        break;
                                                                    }
                                                                    // Reaching the landing line also lands the drop,
                                                                    // snapping posY onto the line.
                                                                    if (actor.alertNearby <= actor.posY) {
                                                                        actor.posY = actor.alertNearby;
                                                                        actor.params[1] = 3;
                                                                        actor.animator.setAnimation(1, 1);
                                                                        Game.playActorSound(actor, 1);
                                                                    }
                                                                    break;
                                                                }
                                                            case 3:
                                                                // After the landing animation, params[2] == 1
                                                                // removes the drop. Otherwise it is parked above the
                                                                // view as dead while its cooldown runs down.
                                                                if (actor.animator.isFinished()) {
                                                                    if (actor.params[2] == 1) {
                                                                        actor.type = -1;
                                                                    } else {
                                                                        actor.posY = Animator.originY(1) - Game.random(20, 40) << 8;
                                                                        actor.cooldown -= Game.frameDelta;
                                                                        actor.dead = true;
                                                                    }
                                                                }
                                                                // Once the cooldown is negative, the drop is rearmed
                                                                // as waiting, with cooldown 1500 and looping
                                                                // animation 0.
                                                                if (actor.cooldown < 0) {
                                                                    actor.params[1] = 1;
                                                                    actor.animator.setAnimation(0, -1);
                                                                    actor.cooldown = 1500;
                                                                    actor.dead = false;
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    // A thrown drop shatters on the first overlapping
                                                    // type 44 or 45 unit. It dies once it rises above
                                                    // the view top.
                                                    if (actor.params[1] == 4 && !actor.dead) {
                                                        for (Actor other = firstUnit; other != null; other = other.nextUnit) {
                                                            if (other.type == 44 && other.state != 4 && other.health > 0
                                                                    && rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                other.active = false;
                                                                other.takeDamage(10);
                                                                Game.registerHit(10, 10);
                                                                actor.shatter();
                                                                break;
                                                            }
                                                            if (other.type == 45 && other.state != 6 && other.health > 0
                                                                    && rectsOverlap(actor.getNearTiles(), other.getNearTiles())) {
                                                                other.health = other.health;
                                                                other.setState(22);
                                                                actor.shatter();
                                                                break;
                                                            }
                                                        }
                                                        int screenTop = Animator.originY(1) << 8;
                                                        if (actor.posY < screenTop) {
                                                            actor.dead = true;
                                                        }
                                                    }
                                                    actor.applyVelocity();
                                                    break;
                                                }
                                            case 23:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateHazard();
                                                }
                                                break;
                                            case 24:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateTrap();
                                                }
                                                break;
                                            case 25:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateCrusher();
                                                }
                                                break;
                                            case 26:
                                                if (!actor.removed) {
                                                    actor.animator.update(Game.frameDelta);
                                                    switch (actor.state) {
                                                        case 1:
                                                            {
                                                                int top = actor.animator.getSprite().frameTop(actor.animator.getSpriteFrame());
                                                                int bottom = actor.animator.getSprite().frameHeight(actor.animator.getSpriteFrame()) + top;
                                                                // params[2] == 1 moves down, anything else moves up,
                                                                // by params[3] px per update, not scaled by
                                                                // frameDelta.
                                                                actor.posY += (actor.params[2] == 1 ? actor.params[3] : -actor.params[3]) << 8;
                                                                // wrap around the screen edges
                                                                if (actor.screenY + bottom < 0) {
                                                                    actor.posY = Animator.originY(1) + 480 - top << 8;
                                                                } else if (actor.screenY - top > 480) {
                                                                    actor.posY = Animator.originY(1) + bottom << 8;
                                                                }
                                                                int left = actor.animator.getSprite().frameLeft(actor.animator.getSpriteFrame());
                                                                int right = actor.animator.getSprite().frameWidth(actor.animator.getSpriteFrame()) + left;
                                                                if (actor.screenX + left > 800) {
                                                                    actor.posX = Animator.originX(1) + right << 8;
                                                                    break;
                                                                }
                                                                if (actor.screenX - left < 0) {
                                                                    actor.posX = Animator.originX(1) + 800 - left << 8;
                                                                }
                                                                break;
                                                            }
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                break update;
                                            case 27:
                                                if (!actor.dead) {
                                                    if (!actor.locked) {
                                                        actor.animator.update(Game.frameDelta);
                                                    }
                                                    actor.updateEmitter();
                                                }
                                                break;
                                            case 28:
                                                if (!actor.removed) {
                                                    switch (actor.state) {
                                                        case 0:
                                                            {
                                                                int allDone = 1;
                                                                // gridCells[slot] holds {x, y, status}, with status
                                                                // 0 not started, 1 running, 2 finished. Status of
                                                                // started slots is refreshed from the sprite each
                                                                // frame.
                                                                for (int slot = 0; slot < 3; slot++) {
                                                                    if (gridCells[slot][2] != 0) {
                                                                        gridCells[slot][2] = animSprites[slot].isFinished() ? 2 : 1;
                                                                    }
                                                                    if (gridCells[slot][2] == 1) {
                                                                        animSprites[slot].update(Game.frameDelta);
                                                                        // Only the slot at routeIndex counts cooldown3 down.
                                                                        // When it runs out, the next slot starts, so the
                                                                        // three sprites start 500 to 800 apart.
                                                                        if (slot == routeIndex) {
                                                                            actor.cooldown3 -= Game.frameDelta;
                                                                            if (actor.cooldown3 <= 0 && slot + 1 < 3) {
                                                                                routeIndex = slot + 1;
                                                                                gridCells[slot + 1][2] = 1;
                                                                                actor.cooldown3 = Game.random(500, 800);
                                                                            }
                                                                        }
                                                                    }
                                                                    if (allDone != 0 && gridCells[slot][2] == 1) {
                                                                        allDone = 0;
                                                                    }
                                                                }
                                                                // When no slot is running (not started counts as
                                                                // idle), mode 1 begins and lasts params[0].
                                                                if (allDone != 0) {
                                                                    actor.applyMode(1);
                                                                    actor.stateTimer2 = actor.params[0];
                                                                }
                                                                break;
                                                            }
                                                        case 1:
                                                            actor.stateTimer2 -= Game.frameDelta;
                                                            if (actor.stateTimer2 <= 0) {
                                                                actor.applyMode(0);
                                                                routeIndex = 0;
                                                                actor.cooldown3 = Game.random(500, 800);
                                                                // Restart: each slot gets a random x across the 800
                                                                // px view and a y just above the top, with only slot
                                                                // 0 running.
                                                                for (int slot = 0; slot < 3; slot++) {
                                                                    if (animSprites[slot] != null) {
                                                                        animSprites[slot].setAnimation(actor.animIndex, 1);
                                                                        int top = animSprites[slot].getSprite().frameTop(animSprites[slot].getSpriteFrame());
                                                                        gridCells[slot][0] = Animator.originX(1) + Game.random(0, 800) << 8;
                                                                        gridCells[slot][1] = Animator.originY(1) - top << 8;
                                                                        if (slot == 0) {
                                                                            gridCells[slot][2] = 1;
                                                                        } else {
                                                                            gridCells[slot][2] = 0;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                break update;
                                            case 29:
                                                if (!actor.locked && !actor.dead) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateLever();
                                                }
                                                break;
                                            case 41:
                                                if (!actor.removed) {
                                                    actor.updateDoor();
                                                }
                                                break;
                                            case 42:
                                                if (!actor.removed) {
                                                    actor.updateSpawner();
                                                }
                                                break;
                                            case 43:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    // A grabbed NPC: while the type 45 owner is in state
                                                    // 43, contact and damage are checked before any
                                                    // state logic.
                                                    if (actor.owner != null && actor.owner.type == 45) {
                                                        if (actor.owner.state == 43) {
                                                            int touched = 0;
                                                            // While the player's near box meets the owner's far
                                                            // box during an active attack, this actor takes
                                                            // owner.params[23] damage.
                                                            if (actor.owner != null && rectsOverlap(Game.player.getNearTiles(), actor.owner.getFarTiles()) && actor.owner.isAttackActive()) {
                                                                actor.takeDamage(actor.owner.params[23]);
                                                            }
                                                            // A hit also needs some key input (lastKey not -1).
                                                            if (rectsOverlap(actor.getNearTiles(), actor.owner.getFarTiles()) && Game.lastKey != -1) {
                                                                // aiTimer spaces hits 500 apart. Each hit costs 35
                                                                // health and records the side: hitDirection 1 when
                                                                // this actor is right of the owner.
                                                                if (actor.aiTimer <= 0) {
                                                                    actor.health -= 35;
                                                                    actor.hitDirection = actor.posX - actor.owner.posX > 0 ? 1 : 0;
                                                                    if (8 == actor.params[4]) {
                                                                        actor.enterState(11);
                                                                    }
                                                                    new StringBuffer().append("hurt NPC:").append(actor.health);
                                                                    if (actor.health < 0) {
                                                                        actor.enterState(8);
                                                                    }
                                                                    actor.aiTimer = 500;
                                                                }
                                                                touched = 1;
                                                            }
                                                            // A touching frame skips the state logic entirely.
                                                            if (touched != 0) {
                                                                break;
                                                            }
                                                        }
                                                        // In state 12, touching the owner's near box puts
                                                        // the owner in state 46, unless the world is frozen,
                                                        // and skips state logic.
                                                        if (actor.state == 12 && rectsOverlap(actor.owner.getNearTiles(), actor.getFarTiles())) {
                                                            if (!worldFrozen) {
                                                                actor.owner.setState(46);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                    boolean finished = actor.animator.isFinished();
                                                    actor.aiTimer -= Game.frameDelta;
                                                    switch (actor.state) {
                                                        case 0:
                                                            // Kinds 3 and 4 fetch the owner by id params[0]. A
                                                            // type 45 owner is set to state 43 and linked
                                                            // through mount, the two face each other, and this
                                                            // actor enters state 1. If no owner is found, it
                                                            // retries next frame. With an owner already set, it
                                                            // goes to state 2.
                                                            switch (actor.params[4]) {
                                                                case 3:
                                                                case 4:
                                                                    if (actor.owner == null) {
                                                                        actor.owner = findAnyById(actor.params[0]);
                                                                        if (actor.owner != null && actor.owner.type == 45) {
                                                                            actor.owner.facing = actor.owner.posX < actor.posX ? 1 : 0;
                                                                            actor.owner.setState(43);
                                                                            actor.owner.mount = actor;
                                                                            actor.facing = actor.owner.posX < actor.posX ? 0 : 1;
                                                                            break;
                                                                        }
                                                                        break dispatch;
                                                                    }
                                                                    if (actor.params[4] != 3 && actor.params[4] != 4) {
                                                                        break dispatch;
                                                                    }
                                                                    actor.enterState(2);
                                                                    break dispatch;
                                                                // Kind 8 only links on the first frame. It enters
                                                                // state 1 on a later frame, once the owner is set.
                                                                case 8:
                                                                    if (actor.owner == null) {
                                                                        actor.owner = findAnyById(actor.params[0]);
                                                                        if (actor.owner != null && actor.owner.type == 45) {
                                                                            actor.owner.facing = actor.owner.posX < actor.posX ? 1 : 0;
                                                                            actor.owner.setState(43);
                                                                            actor.owner.mount = actor;
                                                                            actor.facing = actor.owner.posX < actor.posX ? 0 : 1;
                                                                        }
                                                                        break dispatch;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break dispatch;
                                                            }
                                                            actor.enterState(1);
                                                            break dispatch;
                                                        case 1:
                                                            // The owner clearing its mount releases this actor
                                                            // into state 2.
                                                            if (actor.owner != null && actor.owner.mount == null) {
                                                                actor.enterState(2);
                                                            }
                                                            // Kind 8 enters state 12 every 3000 of frameDelta
                                                            // time.
                                                            if (8 == actor.params[4]) {
                                                                actor.attackTimer2 -= Game.frameDelta;
                                                                if (actor.attackTimer2 < 0) {
                                                                    actor.attackTimer2 = 3000;
                                                                    actor.enterState(12);
                                                                }
                                                            }
                                                            break dispatch;
                                                        case 2:
                                                            if (actor.owner != null && actor.owner.type == -1 || 8 == actor.params[4]) {
                                                                actor.owner.mount = null;
                                                                actor.enterState(3);
                                                            }
                                                            break dispatch;
                                                        case 3:
                                                            if (finished) {
                                                                // Motion types 0 and 1 are swapped and 2 is kept, so
                                                                // applyMotion runs the reverse move.
                                                                int motionType = actor.params[1];
                                                                int limit = actor.params[2];
                                                                int speed = actor.params[3];
                                                                switch (motionType) {
                                                                    case 0:
                                                                        motionType = 1;
                                                                        break;
                                                                    case 1:
                                                                        motionType = 0;
                                                                        break;
                                                                    case 2:
                                                                        motionType = 2;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                applyMotion(actor, motionType, limit, speed);
                                                                actor.owner = null;
                                                                int exitMode = actor.params[8];
                                                                // params[5] becomes the walk speed: 200 px for kind
                                                                // 8, 100 px otherwise.
                                                                if (actor.params[4] == 8) {
                                                                    actor.params[5] = 51200;
                                                                } else {
                                                                    actor.params[5] = 25600;
                                                                }
                                                                // Exit 0 faces 1 and walks 800 px (204800) toward
                                                                // lower x. Exit 2 faces 0 and walks 800 px toward
                                                                // higher x. Exit 1 enters state 10.
                                                                switch (exitMode) {
                                                                    case 0:
                                                                        actor.facing = 1;
                                                                        actor.walkTo(actor.posX + 204800 * (actor.facing == 1 ? -1 : 1),
                                                                                actor.posY);
                                                                        break;
                                                                    case 1:
                                                                        actor.enterState(10);
                                                                        break;
                                                                    case 2:
                                                                        actor.facing = 0;
                                                                        actor.walkTo(actor.posX + 204800 * (actor.facing == 1 ? -1 : 1),
                                                                                actor.posY);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break dispatch;
                                                        case 5:
                                                            if (finished) {
                                                                actor.enterState(0);
                                                            }
                                                            break dispatch;
                                                        case 6:
                                                            if (finished) {
                                                                actor.enterState(0);
                                                            }
                                                            break dispatch;
                                                        case 7:
                                                            // Moves toward params[6] at params[5] * frameDelta
                                                            // >> 10 per update until stateTimer2 runs out. It
                                                            // then snaps to (params[6], params[7]) and is marked
                                                            // for removal.
                                                            if (actor.stateTimer2 <= 0) {
                                                                actor.posX = actor.params[6];
                                                                actor.posY = actor.params[7];
                                                                actor.type = -1;
                                                            } else {
                                                                actor.stateTimer2 -= Game.frameDelta;
                                                                actor.posX += Game.sign(actor.params[6] - actor.posX) * actor.params[5] * Game.frameDelta >> 10;
                                                            }
                                                            if (actor.health <= 0 && actor.state != 8) {
                                                                actor.enterState(8);
                                                            }
                                                            break dispatch;
                                                        case 8:
                                                            if (finished) {
                                                                switch (actor.params[4]) {
                                                                    case 6:
                                                                        {
                                                                            int motionType = actor.params[1];
                                                                            int limit = actor.params[2];
                                                                            int speed = actor.params[3];
                                                                            switch (motionType) {
                                                                                case 0:
                                                                                    motionType = 1;
                                                                                    break;
                                                                                case 1:
                                                                                    motionType = 0;
                                                                                    break;
                                                                                case 2:
                                                                                    motionType = 2;
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }
                                                                            applyMotion(actor, motionType, limit, speed);
                                                                            actor.type = -1;
                                                                            // Frees this actor's row params[10] in the type 42
                                                                            // spawner and makes the spawner wait 3000.
                                                                            if (actor.spawner != null && actor.spawner.type == 42) {
                                                                                actor.spawner.slotTable[actor.spawner.params[10]][0][2] = -1;
                                                                                actor.spawner.cooldown2 = 3000;
                                                                            }
                                                                            break;
                                                                        }
                                                                    case 7:
                                                                        Game.startDialog(218, 0);
                                                                        actor.type = -1;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break dispatch;
                                                        case 9:
                                                            // 25 fixed units per unit of frameDelta. For
                                                            // example, frameDelta 40 gives 1000, about 3.9 px.
                                                            // Removed once past screen x 800.
                                                            actor.posX += Game.frameDelta * 25600 >> 10;
                                                            if (actor.screenX > 800) {
                                                                actor.type = -1;
                                                            }
                                                            break dispatch;
                                                        case 11:
                                                            if (finished) {
                                                                actor.enterState(1);
                                                            }
                                                            break dispatch;
                                                        case 12:
                                                            if (finished) {
                                                                actor.enterState(1);
                                                            }
                                                            // States 12 and 13 break only out of the inner
                                                            // switch, so they reach the shared finished check
                                                            // below. Every other state leaves with break
                                                            // dispatch.
                                                            break;
                                                        case 13:
                                                            break;
                                                        default:
                                                            break dispatch;
                                                    }
                                                    if (finished) {
                                                        actor.enterState(1);
                                                    }
                                                }
                                                break;
                                            case 44:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                    if (actor.animating) {
                                                        // Root motion: a restart, seen as frame 0 or a frame
                                                        // index below the last one, zeroes the stored offset
                                                        // before it is undone.
                                                        if (actor.animator.getAnimFrame() == 0 || actor.animator.getAnimFrame() < actor.angle) {
                                                            actor.animFrame = 0;
                                                            actor.animCount = 0;
                                                        }
                                                        int oldX = actor.posX;
                                                        int oldY = actor.posY;
                                                        // The old offset is removed, then the sprite's
                                                        // offset for the current frame is added, mirrored
                                                        // for facing 0. In any state but 6, a position
                                                        // canMoveTo rejects is reverted.
                                                        actor.posX -= actor.animFrame << 8;
                                                        actor.posY -= actor.animCount << 8;
                                                        actor.animFrame = actor.animator.getSprite().offsetX(actor.animator.getAnimation(), actor.animator.getAnimFrame());
                                                        actor.animCount = actor.animator.getSprite().offsetY(actor.animator.getAnimation(), actor.animator.getAnimFrame());
                                                        if (actor.facing == 0) {
                                                            actor.animFrame = -actor.animFrame;
                                                        }
                                                        actor.posX += actor.animFrame << 8;
                                                        actor.posY += actor.animCount << 8;
                                                        if (actor.state != 6 && !actor.canMoveTo(actor.posX, actor.posY)) {
                                                            actor.posX = oldX;
                                                            actor.posY = oldY;
                                                        }
                                                        actor.angle = actor.animator.getAnimFrame();
                                                    }
                                                }
                                                // Clamped both before and after input or waypoint
                                                // movement.
                                                actor.clampToBounds();
                                                // Input runs only outside game states 1, 2, 3 and 5,
                                                // and only while input is not locked.
                                                if (!actor.removed && Game.state != 1 && Game.state != 5 && Game.state != 2 && Game.state != 3) {
                                                    if (!Game.inputLocked) {
                                                        actor.handleInput();
                                                    }
                                                    // Stepping outside lockMinX..lockMaxX releases the
                                                    // camera lock.
                                                    if (Game.cameraLocked && (actor.posX > Game.lockMaxX || actor.posX < Game.lockMinX)) {
                                                        Game.cameraLocked = false;
                                                    }
                                                } else if (Game.state == 5) {
                                                    Game.transitionActive = true;
                                                    int stepX = 0;
                                                    int stepY = 0;
                                                    int dx = Game.waypoint.posX - actor.posX;
                                                    int dy = Game.waypoint.posY - actor.posY;
                                                    // Each axis steps frameDelta * 25600 >> 10 (1000 for
                                                    // frameDelta 40). An axis already within one step
                                                    // stays put. Once both are, the actor snaps to the
                                                    // waypoint, goes to state 0 and restores
                                                    // Game.previousState.
                                                    if (Game.abs(dx) > Game.frameDelta * 25600 >> 10) {
                                                        stepX = Game.sign(dx) * (Game.frameDelta * 25600 >> 10);
                                                    }
                                                    if (Game.abs(dy) > Game.frameDelta * 25600 >> 10) {
                                                        stepY = Game.sign(dy) * (Game.frameDelta * 25600 >> 10);
                                                    }
                                                    actor.facing = actor.posX < Game.waypoint.posX ? 1 : 0;
                                                    actor.moveTo(4, -1);
                                                    actor.posX += stepX;
                                                    actor.posY += stepY;
                                                    if (stepX == 0 && stepY == 0) {
                                                        actor.posX = Game.waypoint.posX;
                                                        actor.posY = Game.waypoint.posY;
                                                        actor.changeState(0);
                                                        new StringBuffer().append("!!!!!!!!!!!! Set state back to ")
                                                                .append(Game.previousState);
                                                        Game.setState(Game.previousState);
                                                    }
                                                }
                                                actor.clampToBounds();
                                                break;
                                            case 45:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                    if (actor.animating) {
                                                        if (actor.animator.getAnimFrame() == 0 || actor.animator.getAnimFrame() < actor.angle) {
                                                            actor.animFrame = 0;
                                                            actor.animCount = 0;
                                                        }
                                                        int oldX = actor.posX;
                                                        int oldY = actor.posY;
                                                        actor.posX -= actor.animFrame << 8;
                                                        actor.posY -= actor.animCount << 8;
                                                        actor.animFrame = actor.animator.getSprite().offsetX(actor.animator.getAnimation(), actor.animator.getAnimFrame());
                                                        actor.animCount = actor.animator.getSprite().offsetY(actor.animator.getAnimation(), actor.animator.getAnimFrame());
                                                        if (actor.facing == 0) {
                                                            actor.animFrame = -actor.animFrame;
                                                        }
                                                        actor.posX += actor.animFrame << 8;
                                                        actor.posY += actor.animCount << 8;
                                                        // Same root motion as type 44, but every state is
                                                        // checked against canMoveTo.
                                                        if (!actor.canMoveTo(actor.posX, actor.posY)) {
                                                            actor.posX = oldX;
                                                            actor.posY = oldY;
                                                        }
                                                        actor.angle = actor.animator.getAnimFrame();
                                                    }
                                                }
                                                // Clamped both before and after the AI moves the
                                                // actor.
                                                if (!actor.removed && !actor.dead) {
                                                    actor.clampToBounds();
                                                    actor.updateEnemyAi();
                                                    actor.clampToBounds();
                                                }
                                                break;
                                            case 46:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateFlyer();
                                                }
                                                break;
                                            case 47:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead && Game.state == 0) {
                                                    // The state 4 guard makes the kill count, the
                                                    // notification and the spawner slot release happen
                                                    // once.
                                                    if (actor.health <= 0 && actor.state != 4) {
                                                        actor.setSubState(4);
                                                        Game.stats[1]++;
                                                        notifyRemoved(actor, actor.deathEventId);
                                                        if (actor.spawner != null && actor.spawner.type == 42) {
                                                            actor.spawner.clearHitSlot(actor.id);
                                                        }
                                                        actor.avoidOthers();
                                                    }
                                                    boolean finished = actor.animator.isFinished();
                                                    switch (actor.state) {
                                                        case 0:
                                                            if (actor.cooldown2 <= 0) {
                                                                // Fires only after cooldown2 has run out, with the
                                                                // player within attackRange3 on screen x and some
                                                                // key input present.
                                                                if (Game.abs(actor.screenX - Game.player.screenX) < attackRange3
                                                                        && Game.abs(actor.screenY - Game.player.screenY) < 204800 && Game.lastKey != -1) {
                                                                    actor.setSubState(3);
                                                                }
                                                            } else {
                                                                actor.cooldown2 -= Game.frameDelta;
                                                            }
                                                            // Any drift from home x params[5] starts the return.
                                                            if (actor.posX != actor.params[5]) {
                                                                actor.setSubState(2);
                                                            }
                                                            break;
                                                        case 1:
                                                            // Walks home at 25 fixed units per unit of
                                                            // frameDelta. When stateTimer2 runs out, it snaps to
                                                            // (params[5], params[6]).
                                                            if (actor.stateTimer2 <= 0) {
                                                                actor.posX = actor.params[5];
                                                                actor.posY = actor.params[6];
                                                                actor.setSubState(2);
                                                                break;
                                                            }
                                                            actor.stateTimer2 -= Game.frameDelta;
                                                            actor.posX += Game.sign(actor.params[5] - actor.posX) * 25600 * Game.frameDelta >> 10;
                                                            break;
                                                        case 2:
                                                            if (finished) {
                                                                if (actor.posX == actor.params[5]) {
                                                                    actor.setSubState(0);
                                                                    break;
                                                                }
                                                                actor.setSubState(1);
                                                            }
                                                            break;
                                                        case 3:
                                                            if (finished) {
                                                                int shotFacing = 0;
                                                                switch (actor.params[3]) {
                                                                    case 0:
                                                                        shotFacing = 0;
                                                                        break;
                                                                    case 1:
                                                                        shotFacing = 1;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                // Java's % keeps the dividend's sign, so the offset
                                                                // lies strictly between -30720 and 30720, up to 120
                                                                // px either side of the player.
                                                                int offset = Game.randomInt() % 30720;
                                                                int targetY = Game.player.posY;
                                                                // The next shot waits between params[4] and twice
                                                                // params[4].
                                                                actor.cooldown2 = Game.random(actor.params[4], actor.params[4] << 1);
                                                                int targetX = offset + Game.player.posX;
                                                                // The aim point is kept within attackRange3 px of
                                                                // the turret on either side.
                                                                if (targetX > (attackRange3 << 8) + actor.posX) {
                                                                    targetX = (attackRange3 << 8) + actor.posX;
                                                                } else if (targetX < -(attackRange3 << 8) + actor.posX) {
                                                                    targetX = -(attackRange3 << 8) + actor.posX;
                                                                }
                                                                actor.spawnProjectile(shotFacing, 25600, targetX, targetY, 8, false).spawnChild(0, targetX, targetY);
                                                                actor.setSubState(0);
                                                            }
                                                            break;
                                                        case 4:
                                                            if (finished) {
                                                                actor.type = -1;
                                                                notifyRemoved(actor, actor.deathEventId);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 48:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    boolean finished = actor.animator.isFinished();
                                                    switch (actor.state) {
                                                        case 3:
                                                            // The shot fires on the first update at animation
                                                            // frame 6 or later. The latch clears when the
                                                            // animation ends.
                                                            if (!actor.hasAttacked && actor.animator.getAnimFrame() >= 6) {
                                                                actor.spawnProjectile(0, 25600, actor.params[0], actor.params[1], 10, true);
                                                                actor.hasAttacked = true;
                                                            }
                                                            if (finished) {
                                                                actor.hasAttacked = false;
                                                                if (actor.spawner == null) {
                                                                    actor.setAction(0);
                                                                    break;
                                                                }
                                                                actor.setAction(1);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 49:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed) {
                                                    actor.updateMinotaur();
                                                }
                                                break;
                                            case 50:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateBrute();
                                                }
                                                break;
                                            case 51:
                                                if (!actor.locked) {
                                                    actor.animator.update(Game.frameDelta);
                                                }
                                                if (!actor.removed && !actor.dead) {
                                                    actor.updateBoss();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        actor.finishUpdate();
                                    }
                                } else {
                                    actor.finishUpdate();
                                }
                            } else {
                                actor.unlink();
                            }
                        }
                        // Runs for every visited actor, including ones that skipped logic this
                        // frame.
                        if (actor.handleKey(Game.lastKey)) {
                            isGameOver = true;
                        }
                    }
                }
            }
            // Once any pass sets isLocked, lockLatched keeps it true on every later unpaused pass.
            if (isLocked) {
                lockLatched = true;
            } else if (!isLocked && lockLatched) {
                isLocked = lockLatched;
            }
        }
        if (spawnCount > 0) {
            spawnCount--;
        }
        // Everything from here on runs even while paused.
        if (Game.hasFlag(4)) {
            Game.applyFlags();
        }
        Game.updateCamera();
        Game.updateParticles();
        Game.updateEffects();
        Game.updatePopups();
        Game.updateTimers();
        Game.checkSlot();
        Game.updateSounds();
    }
}
