/*
 * Runs one frame of actor logic over seven linked lists of actors, plus the static state those
 * updates share, and then makes the engine's per-frame calls. updateAll walks every bucket of
 * actorBuckets except index 4. For each actor it decides whether to unlink it, only re-centre it
 * with centerOnTile, or send it through a large switch on its type field. Most type cases advance
 * the actor's sprite by GameEngine.tickDelta and drive a small state machine held in state, params
 * and timer fields. Many cases also scan a second list, headed by player and chained through
 * nextActive, to find other actors to hit. Positions are kept shifted left by 8, so scroll values
 * and screen offsets are shifted before they are compared with posX or posY.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

/**
 * Each Actor is both a list node and a game entity: next chains it inside one actorBuckets list,
 * and nextActive chains it in the list headed by player. The type field picks its case in
 * updateAll. Type -1 is the value that case -1 unlinks, so several cases retire an actor by
 * writing -1 into type rather than unlinking it at once.
 */
final class Actor implements Updatable, Renderable
{

    static int levelTimer;
    static int levelCounter;
    static int spawnTotal;
    private static int nextSpawnId;
    static int activeCount;
    public static int selectedSlot;
    static boolean pausedUpdates;
    private static int specialMode;
    private static int frameBudget;
    static boolean collisionFlag;
    /**
     * Lets the single-target special attack of case -8 play its hit cue at most once; case -8
     * clears it after the cue, and nothing in updateAll sets it again.
     */
    private static boolean specialSoundPending;
    /**
     * Latch for gameOver: it is set on the first pass that ends with gameOver true. updateAll
     * never clears it, so from then on every later pass also ends with gameOver true.
     */
    private static boolean pendingRefresh;
    /**
     * Animation that case -9 advances while overlayId is zero or more; once it reports done,
     * overlayId drops to -1 and it is no longer advanced.
     */
    private static SoundManager overlayAnim;
    /**
     * Reset to false at the start of each actor pass, and restored from pendingRefresh at the end
     * of it.
     */
    static boolean gameOver;
    /**
     * Single target of the case -8 attack when specialMode is 1. In striking state 1, its body box
     * is tested against the attacker's attack box on every update.
     */
    private static Actor specialTarget;
    /**
     * Scales the scroll speed of the case -11 text: posY drops by speedFactor * 7680 >> 10 per
     * update. For example, a factor of 4 gives 30720 >> 10 = 30 shifted units, about an eighth of
     * one unshifted unit.
     */
    static int speedFactor;
    /**
     * Cleared by case 7 when the checked point lies outside a rectangle zone of kind 2 or 19 to 22
     * and controlMode is 0 or 1.
     */
    private static boolean insideZone = false;
    static Animation[] effectSprites = null;
    static boolean[] resourceEnabled = null;
    /**
     * Counted down by one at the end of each updateAll until it reaches 0, whether or not the
     * actor pass ran.
     */
    static int lastId = 0;
    static int stage = 1;
    /**
     * Heads of seven lists chained through next; updateAll walks buckets 0 to 6 but skips index 4.
     */
    static Actor[] actorBuckets = new Actor[7];
    /**
     * Head of the list chained through nextActive. Cases -8, 21 and 43 walk it to reach every
     * other live actor when looking for something to hit.
     */
    static Actor player = null;
    /**
     * When true, updateAll skips the whole actor pass, including the collisionFlag and gameOver
     * resets and the gameOver latch. It still makes the lastId countdown and the engine calls at
     * its end.
     */
    static boolean cameraLocked = false;
    /**
     * When set, each case -4 actor copies its posX and sits heightOffset above its posY on every
     * update.
     */
    static Actor followTarget = null;
    /**
     * While set, hostile actors skip their type logic, the falling sub-states of type 21 are held,
     * and a type-43 counterattack does not put its captor into state 46.
     */
    static boolean cinematicMode = false;
    /**
     * When true, a falling type-21 object may hit airborne type-44 and type-45 actors however far
     * their posY is from its groundY.
     */
    public static boolean hitAllDepths = false;
    /**
     * Set to -1 by case -8 once the single target has been struck.
     */
    private static int specialTargetId;
    private static int spawnLimit;
    /**
     * Horizontal reach of type-47 shooters in unshifted screen units. It limits when they fire
     * and, once shifted by 8, how far from posX their aim may land.
     */
    private static int shooterRange;
    private static int overlayId;
    /**
     * One row per drop of the type-28 effect: shifted x, shifted y, and a status of 0 for not
     * started, 1 for running and 2 for finished. Case 28 reads exactly three rows.
     */
    private static int[][] dropState;
    /**
     * Animations of the type-28 drops, indexed like dropState; the reset in case 28 skips any null
     * entry.
     */
    private static SoundManager[] dropAnims;
    /**
     * Index of the type-28 drop whose running time counts spawnTimer down before the next drop is
     * started.
     */
    private static int dropIndex;
    /**
     * Upper bound, in unshifted units per update, of the random fall step of a type-21 object; the
     * lower bound is 6.
     */
    private static int maxFallStep;
    /**
     * Per-type settings read by the type cases; one index means different things for different
     * types. For example, params[1] is the sub-state of a type-21 object but the zone width of a
     * type-7 trigger.
     */
    int[] params;
    private int baseX;
    /**
     * Slot passed to releaseSlot when a type-47 shooter dies.
     */
    private int slotIndex;
    /**
     * For types 44 and 45, holds the sprite play count seen on the previous update. A smaller
     * count on the next update means the sequence restarted, so the root motion offset is reset.
     */
    private int attackRange;
    int health;
    int maxHealth;
    int state;
    int uid;
    int height;
    int type;
    /**
     * Positions are in units shifted left by 8 relative to the scroll values, so 256 equals one
     * unshifted unit.
     */
    int posX;
    int posY;
    /**
     * Only read in updateAll: by the wrap in case 26 and by the exit test of type 43 and the range
     * test of type 47.
     */
    int screenX;
    int screenY;
    /**
     * Bit 0x1000 enables a type-7 trigger; bit 0x4000 is cleared whenever the checked point is
     * found outside that trigger's zone.
     */
    int flags;
    boolean persistent;
    /**
     * Timer of a type-21 object. It counts down from 1500 while waiting, is re-rolled to 500..1000
     * when the object starts to fall, and after landing counts down again before the object waits
     * once more.
     */
    private int deathTimer;
    int[] bounds;
    private int baseY;
    /**
     * Horizontal root motion offset taken from the current sequence's pivot, already mirrored when
     * facing is 0; aimX2 is the matching vertical offset.
     */
    private int aimX;
    /**
     * Makes types 44 and 45 follow the pivot offsets of their current sequence instead of staying
     * in place while the animation plays.
     */
    boolean animLocked;
    private int aimX2;
    /**
     * Draw depth; a falling type-21 object takes the hero's depth plus one when its groundY is
     * greater than the hero's posY, and the hero's depth otherwise.
     */
    private int depth;
    boolean onGround;
    /**
     * Bounding range and x,y point pairs of the zone that getZone returns for a type-7 trigger
     * with params[11] > 0; the points are shifted along when that trigger is attached to another
     * actor.
     */
    private int[] zoneRange;
    private int[] zonePoints;
    /**
     * Time left before a type-43 actor can lose health again to its captor's attack; it is set to
     * 500 after each hit.
     */
    private int hurtCooldown;
    /**
     * Cleared together with boxCacheValid at the start of each update of the actor.
     */
    private boolean boundsReady;
    /**
     * Link to the next actor in the same actorBuckets list.
     */
    Actor next;
    /**
     * Link to the next actor in the list headed by player.
     */
    Actor nextActive;
    private int stateTimer;
    private int spawnTimer;
    private int attackCooldown;
    /**
     * Either 1 or 0; the root motion x offset is negated when it is 0.
     */
    int facing = 1;
    /**
     * Set by type 43 when its captor hurts it: 1 when the actor's posX is greater than the
     * captor's, otherwise 0.
     */
    private int hitDirection = -1;
    private int linkedId = -1;
    private int linkCount = 0;
    /**
     * Type-45 actor holding a type-43 actor. It is looked up by the id in params[0] and set to
     * null once the captive drops its item.
     */
    private Actor captor = null;
    boolean defeated = false;
    boolean isRemoved = false;
    boolean animPaused = false;
    private boolean stunned = false;
    /**
     * Height above the ground. A positive value on the checked actor makes a type-7 trigger with
     * params[12] == 1 ignore it.
     */
    int heightOffset = 0;
    /**
     * Spawning actor. When it is type 42, a dying type-43 or type-47 child updates it.
     */
    Actor owner = null;
    boolean armed = false;
    boolean active = true;
    /**
     * Landing posY of a type-21 object; it stays -1 until the first waiting update copies posY
     * into it.
     */
    private int groundY = -1;
    int animId = -1;
    /**
     * Besides the frame test in case 21, type 28 uses it as the sequence index its drops are
     * replayed with.
     */
    private int animFrame = 0;
    /**
     * Marks an actor struck by a special attack; hostile actors held by cinematicMode keep
     * animating only while it is set.
     */
    private boolean hitFlag = false;
    /**
     * A child actor is unlinked on its next update unless its type is -3 or isMoving reports true.
     */
    private boolean isChild = false;
    /**
     * Makes a type-9 actor switch to type -1 once GameEngine.countdown reaches zero.
     */
    private boolean timedRemoval = false;
    /**
     * One validity flag per cached box, all set to false at the start of each update of the actor.
     */
    private boolean[] boxCacheValid = null;
    /**
     * Actor whose position a type-7 trigger checks. It is looked up by the id in params[4] on
     * every update while it is still null, and kept once found.
     */
    private Actor triggerActor = null;
    /**
     * Actor a type-7 trigger moves with. It is looked up through params[13] while it is still
     * null.
     */
    private Actor attachedActor = null;
    /**
     * Countdown of a type-43 actor of kind 8; each time it drops below zero it is reset to 3000
     * and the actor enters state 12.
     */
    private int idleTimer = 0;
    /**
     * Back link from a type-45 captor to the type-43 actor it holds; when the captor clears it,
     * the captive moves on to state 2.
     */
    private Actor captive = null;
    public boolean flagged = false;
    /**
     * Makes a type-48 actor spawn at most one projectile per play of its firing animation.
     */
    private boolean hasFired = false;
    /**
     * Slot table of a type-42 owner; a type-43 child that dies as kind 6 writes -1 into entry
     * [params[10]][0][2].
     */
    private int[][][] spawnSlots = null;
    /**
     * Animation player advanced by tickDelta in most type cases; its isDone result drives many of
     * the state changes.
     */
    public SoundManager sprite = null;

    /**
     * Runs one game frame. It marks cached boxes stale, updates each actor through its type case,
     * raises collisionFlag when isHitBy reports the actor is hit by playerIndex, and then latches
     * gameOver. Finally it makes a fixed sequence of GameEngine calls that draw and flush the
     * frame. The actor pass is skipped entirely while cameraLocked is set, but the closing calls
     * run in any case.
     */
    static void updateAll()
    {
        // Cleared at the start of every frame, before the actor pass and whether or not that pass
        // runs.
        GameEngine.sweepHead = null;
        if(!cameraLocked)
        {
            // Both flags are recomputed each pass: collisionFlag from the isHitBy checks below,
            // and gameOver from the latch after the loop.
            collisionFlag = false;
            gameOver = false;
            for(int i = 0; i < 7; i++)
            {
                // bucket 4 is not updated here
                if(i != 4)
                {
                    Actor nextInBucket;
                    // nextInBucket is read before the actor is processed, so the walk keeps the
                    // old successor even if unlinkSlot or a type change alters this actor's next
                    // link.
                    for(Actor actor = actorBuckets[i]; actor != null; actor = nextInBucket)
                    {
                        nextInBucket = actor.next;
                        // Cached boxes from the previous update are flagged invalid before any
                        // case reads a box, so a box is not reused after the actor has moved.
                        if(actor.boxCacheValid != null)
                        {
                            for(int j = 0; j < actor.boxCacheValid.length; j++)
                            {
                                actor.boxCacheValid[j] = false;
                                actor.boundsReady = false;
                            }
                        }
                        // Leaving this block with break process skips centerOnTile but still
                        // reaches the isHitBy check below it.
                        process:
                        {
                            // Since && binds tighter than ||, an actor passes when its type is -3,
                            // when it is not a child, or when isMoving reports true. Anything else
                            // is unlinked by the matching else branch.
                            if(actor.type != -10 && actor.type == -3 || !actor.isChild || actor.isMoving())
                            {
                                // Types 49, 24, 51, 44 and -5 reach the type switch on every
                                // update. Any other type reaches it only while isMoving is true
                                // and is otherwise just re-centred with centerOnTile.
                                if(actor.type == 49 || actor.type == 24 || actor.type == 51 || actor.type == 44 || actor.type == -5 || actor.isMoving())
                                {
                                    // While cinematicMode is on, or the hero is in state 72,
                                    // hostile actors skip both their type logic and centerOnTile;
                                    // their sprite still advances if hitFlag marks them as struck.
                                    if(cinematicMode && actor.isHostile() || GameEngine.hero.state == 72 && actor.isHostile())
                                    {
                                        if(actor.hitFlag)
                                        {
                                            actor.sprite.advance(GameEngine.tickDelta);
                                        }
                                    } else
                                    {
                                        // A plain break or break typeSwitch leaves this switch and
                                        // falls through to centerOnTile; break process skips that
                                        // call.
                                        typeSwitch:
                                        switch(actor.type)
                                        {
                                            // Type -12 stops updating entirely once defeated,
                                            // including its sprite.
                                            case -12:
                                                if(!actor.defeated)
                                                {
                                                    if(!actor.animPaused)
                                                    {
                                                        actor.sprite.advance(GameEngine.tickDelta);
                                                    }
                                                    actor.updateEffectType12();
                                                }
                                                break;
                                            // Scrolling text: it moves up each update and, once
                                            // past the top, ends itself and restores the saved
                                            // game state.
                                            case -11:
                                                if(!actor.isRemoved)
                                                {
                                                    // The layout is rebuilt only when scrollTextDirty is
                                                    // set, and the flag is cleared at once, so the same
                                                    // text is laid out once rather than on every update.
                                                    if(GameEngine.scrollTextDirty)
                                                    {
                                                        GameEngine.scrollTextLayout = GameEngine.fonts[2].layoutText(GameEngine.scrollTextId, 290, 999999);
                                                        GameEngine.scrollTextDirty = false;
                                                    }
                                                    actor.posY -= Actor.speedFactor * 7680 >> 10;
                                                    // the whole text has scrolled past the top
                                                    if(actor.posY < -(GameEngine.lineHeight * GameEngine.scrollTextLayout[0] << 8))
                                                    {
                                                        // The actor is unlinked before the state switch, so
                                                        // the text is not scrolled again after setGameState
                                                        // returns to savedState.
                                                        actor.unlinkSlot();
                                                        GameEngine.setGameState(GameEngine.savedState);
                                                    }
                                                }
                                                // Always leaves with break process, so this type is
                                                // never passed to centerOnTile.
                                                break process;
                                            // Type -10 keeps animating after it is defeated or
                                            // removed, but its update logic stops.
                                            case -10:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateEffectType10();
                                                }
                                                break;
                                            case -9:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                // The shared overlay animation is advanced by this
                                                // case, so it plays only while a type -9 actor is
                                                // being updated.
                                                if(overlayId >= 0 && !overlayAnim.isDone())
                                                {
                                                    overlayAnim.advance(GameEngine.tickDelta);
                                                } else
                                                {
                                                    overlayId = -1;
                                                }
                                                // With params[4] equal to 3 the actor sits at the
                                                // engine's marker; any other value parks it at -200,
                                                // -200.
                                                if(actor.params[4] == 3)
                                                {
                                                    placeAt(actor, GameEngine.markerX, GameEngine.markerY);
                                                    break;
                                                }
                                                placeAt(actor, -200, -200);
                                                break;
                                            // Special attack actor. From state 0 it flies to the
                                            // screen centre and goes to 6; state 6 picks
                                            // single-target or screen-wide mode; states 4 and 2
                                            // lead into striking state 1; state 3 flies off; state
                                            // 5 ends in state 3.
                                            case -8:
                                                if(!actor.isRemoved)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                    // animDone is sampled once, right after the advance,
                                                    // so every state below reacts to the same frame.
                                                    boolean animDone = actor.sprite.isDone();
                                                    switch(actor.state)
                                                    {
                                                        case 0:
                                                            {
                                                                // Aims at the view centre: 160 and 120 are half of
                                                                // the 320 and 240 used as screen edges elsewhere in
                                                                // updateAll. For example, scrollX 400 gives a target
                                                                // x of 560 << 8 = 143360.
                                                                int targetX = SoundManager.getScrollX(1) + 160 << 8;
                                                                int targetY = SoundManager.getScrollY(1) + 120 << 8;
                                                                // The state changes only when posX and posY both
                                                                // equal the target exactly after the move, with
                                                                // 51200 as the step argument.
                                                                actor.moveToward(targetX, targetY, 51200);
                                                                if(GameEngine.absolute(targetX - actor.posX) == 0 && GameEngine.absolute(targetY - actor.posY) == 0)
                                                                {
                                                                    actor.setSpecialState(6);
                                                                }
                                                                break;
                                                            }
                                                        case 1:
                                                            // In single-target mode, damage lands on any update
                                                            // during state 1 where the attack box is on screen
                                                            // and overlaps specialTarget's body box, not only at
                                                            // the end of the animation.
                                                            if(specialMode == 1)
                                                            {
                                                                int[] attackBox = actor.getAttackBox();
                                                                if(isOnScreen(attackBox) && rectsOverlap(attackBox, specialTarget.getBodyBox()))
                                                                {
                                                                    // The target is struck with applyHit(0, 10, 0),
                                                                    // marked with hitFlag, and effect 4 is started; the
                                                                    // cue plays only on the first strike, because
                                                                    // specialSoundPending is cleared after it.
                                                                    specialTargetId = -1;
                                                                    specialTarget.applyHit(0, 10, 0);
                                                                    specialTarget.hitFlag = true;
                                                                    GameEngine.startEffect(4);
                                                                    if(specialSoundPending)
                                                                    {
                                                                        GameEngine.playCue(1, 25, false);
                                                                        specialSoundPending = false;
                                                                    }
                                                                }
                                                            }
                                                            // The end of the strike animation decides what comes
                                                            // next: another target, or flying off in state 3.
                                                            if(animDone)
                                                            {
                                                                if(specialMode == 1)
                                                                {
                                                                    // The struck target is left stunned before the next
                                                                    // one is searched for. If findSpecialTarget finds no
                                                                    // target the attacker leaves; otherwise it repeats
                                                                    // the cycle through states 4, 2 and 1.
                                                                    specialTarget.stunned = true;
                                                                    if(findSpecialTarget() == null)
                                                                    {
                                                                        actor.setSpecialState(3);
                                                                    } else
                                                                    {
                                                                        actor.setSpecialState(4);
                                                                    }
                                                                } else
                                                                {
                                                                    Actor other = Actor.player;
                                                                    // Visible rectangle in shifted units, with 70 extra
                                                                    // units below the screen. For example, scrollX 400
                                                                    // and width 320 give left 102400 and right 184320.
                                                                    int right = SoundManager.getScrollX(1) + GameEngine.screenWidth() << 8;
                                                                    int left = SoundManager.getScrollX(1) << 8;
                                                                    int top = SoundManager.getScrollY(1) << 8;
                                                                    int bottom = SoundManager.getScrollY(1) + GameEngine.screenHeight() + 70 << 8;
                                                                    boolean hitAny = false;
                                                                    // hit every hostile actor that is on screen
                                                                    for(; other != null; other = other.nextActive)
                                                                    {
                                                                        // 8960 is 35 << 8, so hostiles up to 35 unshifted
                                                                        // units beyond either side edge still count; in y
                                                                        // they must lie strictly between top and bottom.
                                                                        if(other.isHostile() && other.posX + 8960 >= left
                                                                                && other.posX - 8960 < right && other.posY > top
                                                                                && other.posY < bottom)
                                                                        {
                                                                            // Each hostile in range takes the same hit as the
                                                                            // single target and is also stunned and flagged; the
                                                                            // cue then plays once for the whole sweep, and only
                                                                            // if something was hit.
                                                                            other.applyHit(0, 10, 0);
                                                                            other.stunned = true;
                                                                            other.hitFlag = true;
                                                                            hitAny = true;
                                                                        }
                                                                    }
                                                                    if(hitAny)
                                                                    {
                                                                        GameEngine.playCue(1, 25, false);
                                                                    }
                                                                    // Effect 4 starts and the attacker leaves even when
                                                                    // no hostile was in range.
                                                                    GameEngine.startEffect(4);
                                                                    actor.setSpecialState(3);
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            if(animDone)
                                                            {
                                                                actor.setSpecialState(1);
                                                            }
                                                            break;
                                                        case 3:
                                                            // Flies toward 640 units right of the scroll origin,
                                                            // which is 480 past the centre used in state 0.
                                                            // updateAll makes no further state change for it
                                                            // from here.
                                                            actor.moveToward(SoundManager.getScrollX(1) + 640 << 8, SoundManager.getScrollY(1) + 120 << 8, 51200);
                                                            break;
                                                        // States 4 and 2 only wait for their animations: 4
                                                        // leads to 2, and 2 leads to striking state 1.
                                                        case 4:
                                                            if(animDone)
                                                            {
                                                                actor.setSpecialState(2);
                                                            }
                                                            break;
                                                        // State 5 waits out its animation and then leaves
                                                        // through state 3.
                                                        case 5:
                                                            if(animDone)
                                                            {
                                                                actor.setSpecialState(3);
                                                            }
                                                            break;
                                                        case 6:
                                                            if(animDone)
                                                            {
                                                                // After the arrival animation, the attacker leaves
                                                                // at once when findSpecialTarget returns null;
                                                                // otherwise mode 1 goes to state 4, and any other
                                                                // mode freezes the on-screen hostiles first.
                                                                if(findSpecialTarget() == null)
                                                                {
                                                                    actor.setSpecialState(3);
                                                                } else if(specialMode == 1)
                                                                {
                                                                    actor.setSpecialState(4);
                                                                } else
                                                                {
                                                                    // Same rectangle and margins as the screen-wide
                                                                    // strike in state 1.
                                                                    int right = SoundManager.getScrollX(1) + GameEngine.screenWidth() << 8;
                                                                    int left = SoundManager.getScrollX(1) << 8;
                                                                    int top = SoundManager.getScrollY(1) << 8;
                                                                    int bottom = SoundManager.getScrollY(1) + GameEngine.screenHeight() + 70 << 8;
                                                                    for(Actor other = Actor.player; other != null; other = other.nextActive)
                                                                    {
                                                                        if(other.isHostile() && other.posX + 8960 >= left
                                                                                && other.posX - 8960 < right && other.posY > top
                                                                                && other.posY < bottom)
                                                                        {
                                                                            // Each hostile in view is flagged, and types 45, 49,
                                                                            // 50 and 51 are put into a type-specific state. Any
                                                                            // other hostile type gets only hitFlag.
                                                                            other.hitFlag = true;
                                                                            if(other.type == 45)
                                                                            {
                                                                                other.setEnemyState(9);
                                                                            } else if(other.type == 49)
                                                                            {
                                                                                other.setType49State(15);
                                                                                // A type-49 actor with params[14] equal to 1 keeps
                                                                                // its stateTimer; otherwise the timer restarts from
                                                                                // zero, as it always does for type 50.
                                                                                if(other.params[14] != 1)
                                                                                {
                                                                                    other.stateTimer = 0;
                                                                                }
                                                                            } else if(other.type == 50)
                                                                            {
                                                                                other.setType50State(16);
                                                                                other.stateTimer = 0;
                                                                            } else if(other.type == 51)
                                                                            {
                                                                                other.setType51State(120);
                                                                            }
                                                                        }
                                                                    }
                                                                    // The screen-wide path goes straight to striking
                                                                    // state 1, skipping states 4 and 2.
                                                                    actor.setSpecialState(1);
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                // A removed special attack actor leaves with break
                                                // process and is not re-centred.
                                                break process;
                                            case -7:
                                                if(!actor.animPaused)
                                                {
                                                    // With params[0] equal to 0 the sprite is held on
                                                    // frame params[1] instead of advancing.
                                                    if(actor.params[0] == 0)
                                                    {
                                                        actor.sprite.setFrame(actor.params[1]);
                                                    } else
                                                    {
                                                        actor.sprite.advance(GameEngine.tickDelta);
                                                    }
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateEffectType7();
                                                }
                                                break;
                                            case -5:
                                                if(!actor.animPaused)
                                                {
                                                    // In state 1 the sprite is pinned to frame
                                                    // params[8]; the update logic below runs only in
                                                    // phase 0.
                                                    if(actor.state == 1)
                                                    {
                                                        actor.sprite.setFrame(actor.params[8]);
                                                    } else
                                                    {
                                                        actor.sprite.advance(GameEngine.tickDelta);
                                                    }
                                                }
                                                if(!actor.isRemoved && !actor.defeated && GameEngine.phase == 0)
                                                {
                                                    actor.updateEffectType5();
                                                }
                                                break;
                                            case -4:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                // While followTarget is set, the actor is placed on
                                                // it, raised by heightOffset.
                                                if(followTarget != null)
                                                {
                                                    actor.posX = followTarget.posX;
                                                    actor.posY = followTarget.posY - actor.heightOffset;
                                                }
                                                // When the animation ends, the actor is marked
                                                // removed, defeated and paused in one step; this
                                                // case does not unlink it.
                                                if(actor.sprite.isDone())
                                                {
                                                    actor.isRemoved = true;
                                                    actor.defeated = true;
                                                    actor.animPaused = true;
                                                }
                                                break;
                                            case -3:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                // Unlike most effect cases, updateEffectType3 runs
                                                // even when the actor is removed or defeated.
                                                actor.updateEffectType3();
                                                break;
                                            case -1:
                                                // Type -1 marks an actor for removal; updateAll
                                                // unlinks it here when its update reaches the
                                                // switch.
                                                actor.unlinkSlot();
                                                break;
                                            case 7:
                                                // A trigger zone is checked only when it is not
                                                // removed, its kind in params[0] is not 6, 7 or 8,
                                                // and flag 0x1000 is set.
                                                if(!actor.isRemoved && actor.params[0] != 6 && actor.params[0] != 7 && actor.params[0] != 8
                                                        && (actor.flags & 0x1000) != 0)
                                                {
                                                    int checkX = 0;
                                                    int checkY = 0;
                                                    // The attached actor is looked up while it is still
                                                    // null, so a missing actor is searched for again on
                                                    // each update.
                                                    if(actor.attachedActor == null && actor.params[13] > 0)
                                                    {
                                                        actor.attachedActor = findActor(actor.params[13], 1);
                                                    }
                                                    Actor attached = actor.attachedActor;
                                                    // the zone travels with the actor it is attached to
                                                    if(attached != null)
                                                    {
                                                        // Centres the zone on the attached actor: params[1]
                                                        // and params[2] are its full width and height. For
                                                        // example, params[1] = 40 gives 20 << 8 = 5120 on
                                                        // each side.
                                                        actor.posX = attached.posX - (actor.params[1] >> 1 << 8);
                                                        actor.posY = attached.posY - (actor.params[2] >> 1 << 8);
                                                        // For a polygon zone, every point moves by how far
                                                        // posX and posY now lie from the first point, so the
                                                        // first point lands on the actor's position and the
                                                        // shape keeps its form. For example, a first point
                                                        // at 1000 and posX at 1500 add 500 to every x.
                                                        if(actor.params[11] > 0)
                                                        {
                                                            Actor zone = actor.getZone();
                                                            int dx = actor.posX - zone.zonePoints[0];
                                                            int dy = actor.posY - zone.zonePoints[1];
                                                            int length = zone.zonePoints.length;
                                                            for(int n = 0; n < length; n += 2)
                                                            {
                                                                zone.zonePoints[n] = zone.zonePoints[n] + dx;
                                                                zone.zonePoints[n + 1] = zone.zonePoints[n + 1] + dy;
                                                            }
                                                        } else
                                                        {
                                                            // For a rectangle zone, bounds is rebuilt as x1, y1,
                                                            // x2, y2 around the attached actor, using the same
                                                            // half sizes.
                                                            actor.bounds[0] = attached.posX - (actor.params[1] >> 1 << 8);
                                                            actor.bounds[1] = attached.posY - (actor.params[2] >> 1 << 8);
                                                            actor.bounds[2] = attached.posX + (actor.params[1] >> 1 << 8);
                                                            actor.bounds[3] = attached.posY + (actor.params[2] >> 1 << 8);
                                                        }
                                                    }
                                                    // A positive params[4] names the actor to check by
                                                    // id; otherwise the hero's position is checked.
                                                    if(actor.params[4] > 0)
                                                    {
                                                        if(actor.triggerActor == null)
                                                        {
                                                            actor.triggerActor = findActorById(actor.params[4]);
                                                        }
                                                        Actor trigger = actor.triggerActor;
                                                        // If no actor has that id, checkX and checkY stay 0,
                                                        // so the zone is tested at 0, 0.
                                                        if(trigger != null)
                                                        {
                                                            checkX = trigger.posX;
                                                            checkY = trigger.posY;
                                                            // With params[12] equal to 1, a checked actor with
                                                            // positive heightOffset is ignored for this update,
                                                            // and flag 0x4000 is left unchanged.
                                                            if(actor.params[12] == 1 && trigger.heightOffset > 0)
                                                            {
                                                                break;
                                                            }
                                                        }
                                                    } else
                                                    {
                                                        checkX = GameEngine.hero.posX;
                                                        checkY = GameEngine.hero.posY;
                                                        if(actor.params[12] == 1 && GameEngine.hero.heightOffset > 0)
                                                        {
                                                            break;
                                                        }
                                                    }
                                                    // Polygon zones need the point inside both zoneRange
                                                    // and zonePoints; failing either clears 0x4000 and
                                                    // nothing fires.
                                                    if(actor.params[11] > 0)
                                                    {
                                                        Actor zone = actor.getZone();
                                                        if(!pointInRange(checkX, checkY, zone.zoneRange) || !pointInShape(checkX, checkY, zone.zonePoints))
                                                        {
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                        // This airborne test reads the hero's heightOffset
                                                        // even when a different actor is being checked.
                                                        if(actor.params[12] == 1 && GameEngine.hero.heightOffset > 0)
                                                        {
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                    } else if(checkX < actor.bounds[0] || checkX > actor.bounds[2] || checkY < actor.bounds[1]
                                                            || checkY > actor.bounds[3])
                                                    {
                                                        // Outside a rectangle zone, kinds 2 and 19 to 22
                                                        // send their leave event and may clear insideZone;
                                                        // every other kind only clears flag 0x4000.
                                                        switch(actor.params[0])
                                                        {
                                                            case 2:
                                                            case 19:
                                                            case 20:
                                                            case 21:
                                                            case 22:
                                                                // The leave event with code 21 is fired on every
                                                                // update the point stays outside, and only when
                                                                // params[9] is non-zero.
                                                                if(actor.params[9] != 0)
                                                                {
                                                                    GameEngine.fireEvent(actor.params[9], 21, -1, -1);
                                                                }
                                                                if(GameEngine.controlMode != 0 && GameEngine.controlMode != 1)
                                                                {
                                                                    break;
                                                                }
                                                                insideZone = false;
                                                                break;
                                                            default:
                                                                if((actor.flags & 0x4000) != 0)
                                                                {
                                                                    actor.flags &= ~0x4000;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    // Inside the zone, the trigger fires unless the
                                                    // phase is 1 or 2. When the hero is the one checked,
                                                    // it fires only while hero health is above zero.
                                                    if(GameEngine.phase != 2 && GameEngine.phase != 1 && (actor.params[4] > 0 || GameEngine.hero.health > 0))
                                                    {
                                                        actor.fireTrigger();
                                                    }
                                                }
                                                break;
                                            case 9:
                                                // A timed type-9 actor switches to type -1 on the
                                                // update where countdown reaches zero or below, and
                                                // clears timedRemoval so this happens once.
                                                if(actor.timedRemoval && GameEngine.countdown <= 0)
                                                {
                                                    actor.type = -1;
                                                    actor.timedRemoval = false;
                                                }
                                                break;
                                            case 10:
                                                actor.updateType10();
                                                break;
                                            case 20:
                                                {
                                                    // Type 20 only refreshes its sprite bounds and then
                                                    // passes on to centerOnTile.
                                                    actor.getSpriteBounds();
                                                    break;
                                                }
                                            // Falling object driven by sub-state params[1]: -1
                                            // ends with its animation, 0 damages targets, 1 waits
                                            // above the screen, 2 falls, 3 lands, and 4 sweeps
                                            // upward for a one-off hit.
                                            case 21:
                                                {
                                                    if(!actor.animPaused)
                                                    {
                                                        actor.sprite.advance(GameEngine.tickDelta);
                                                    }
                                                    // On frame 7 of anim 1, the object is placed on the
                                                    // hero, 256 (one unshifted unit) above its posY.
                                                    if(actor.animId == 1 && actor.animFrame == 7)
                                                    {
                                                        actor.posX = GameEngine.hero.posX;
                                                        actor.posY = GameEngine.hero.posY - 256;
                                                    }
                                                    // Chains looping sequences when one ends: anim 30
                                                    // goes from sequence 1 to 2, and anim 10 from
                                                    // sequence 5 to 6, both played with -1.
                                                    if(actor.sprite.isDone())
                                                    {
                                                        if(actor.animId == 30 && actor.sprite.getSequenceIndex() == 1)
                                                        {
                                                            actor.sprite.play(2, -1);
                                                        } else if(actor.animId == 10 && actor.sprite.getSequenceIndex() == 5)
                                                        {
                                                            actor.sprite.play(6, -1);
                                                        }
                                                    }
                                                    // In sub-state -1, the object retires itself with
                                                    // type -1 as soon as its animation ends.
                                                    if(!actor.isRemoved && actor.params[1] == -1 && actor.sprite.isDone())
                                                    {
                                                        actor.type = -1;
                                                    }
                                                    // Sub-state 0 damages targets with 10 on every
                                                    // update, before the cinematicMode test below.
                                                    if(actor.params[1] == 0)
                                                    {
                                                        actor.damageTargets(10);
                                                    }
                                                    if(!actor.isRemoved && !cinematicMode)
                                                    {
                                                        switch(actor.params[1])
                                                        {
                                                            case 1:
                                                                {
                                                                    // groundY is captured on the first waiting update
                                                                    // only, because -1 marks it unset; later cycles keep
                                                                    // falling to the same height.
                                                                    if(actor.groundY == -1)
                                                                    {
                                                                        actor.groundY = actor.posY;
                                                                    }
                                                                    // hold back while other drops are already falling near the hero
                                                                    boolean canDrop;
                                                                    countCheck:
                                                                    {
                                                                        // The count applies only to a fresh object
                                                                        // (deathTimer still at least 1500) when the hero is
                                                                        // on the ground. 35840 is 140 << 8, the horizontal
                                                                        // reach around the hero.
                                                                        if(GameEngine.hero.onGround && GameEngine.magnitude(actor.posX - GameEngine.hero.posX) <= 35840
                                                                                && actor.deathTimer >= 1500)
                                                                        {
                                                                            Actor other = Actor.player;
                                                                            int nearby = 0;
                                                                            while(other != null)
                                                                            {
                                                                                if(other != actor && other.type == 21 && !other.isRemoved
                                                                                        && other.params[1] == 1 && other.deathTimer < 1500
                                                                                        && GameEngine.magnitude(other.posX - GameEngine.hero.posX) <= 35840)
                                                                                {
                                                                                    // Two or more other waiting objects already counting
                                                                                    // down within reach block this one, so at most two
                                                                                    // count down together near the hero.
                                                                                    if(++nearby >= 2)
                                                                                    {
                                                                                        canDrop = false;
                                                                                        break countCheck;
                                                                                    }
                                                                                }
                                                                                other = other.nextActive;
                                                                            }
                                                                        }
                                                                        // Reached when the test above does not apply or
                                                                        // finds fewer than two, so the object may keep
                                                                        // counting.
                                                                        canDrop = true;
                                                                    }
                                                                    if(canDrop)
                                                                    {
                                                                        // When the countdown is spent, the fall time is
                                                                        // rolled in 500..1000 and the object switches to
                                                                        // falling; the value is reused after landing as the
                                                                        // wait before the next cycle.
                                                                        if(actor.deathTimer < 0)
                                                                        {
                                                                            actor.deathTimer = GameEngine.randomRange(500, 1000);
                                                                            actor.params[1] = 2;
                                                                            break;
                                                                        }
                                                                        actor.deathTimer -= GameEngine.tickDelta;
                                                                        // While waiting, the object is held 10 to 20 units
                                                                        // above the scroll top, re-rolled on each update.
                                                                        actor.posY = SoundManager.getScrollY(1) - GameEngine.randomRange(10, 20) << 8;
                                                                    }
                                                                    break;
                                                                }
                                                            case 2:
                                                                {
                                                                    // Falls by a random step, e.g. 6..maxFallStep units
                                                                    // with maxFallStep 12, which is 1536..3072 shifted
                                                                    // units per update.
                                                                    actor.posY += GameEngine.randomRange(6, maxFallStep) << 8;
                                                                    actor.depth = actor.groundY > GameEngine.hero.posY ? GameEngine.hero.depth + 1 : GameEngine.hero.depth;
                                                                    Actor other = Actor.player;
                                                                    while(other != null)
                                                                    {
                                                                        // Airborne type-44 and type-45 actors more than 3072
                                                                        // (12 << 8) from the landing line are passed over,
                                                                        // unless hitAllDepths is set.
                                                                        if((other.type == 44 || other.type == 45) && !other.onGround
                                                                                && !hitAllDepths && GameEngine.absolute(other.posY - actor.groundY) > 3072)
                                                                        {
                                                                            other = other.nextActive;
                                                                            continue;
                                                                        }
                                                                        // A type-44 actor in states 4, 34, 35 or 36, or with
                                                                        // no health, is not hit.
                                                                        if(other.type == 44 && other.state != 4 && other.state != 34
                                                                                && other.state != 35 && other.state != 36
                                                                                && other.health > 0 && rectsOverlap(actor.getBodyBox(), other.getBodyBox()))
                                                                        {
                                                                            // Hitting a type-44 actor puts it into state 4, adds
                                                                            // score through adjustScore(3, 10), and takes 10
                                                                            // health; at zero or below it goes to state 2. The
                                                                            // object then lands at once and stops scanning.
                                                                            other.active = false;
                                                                            other.setState(4);
                                                                            GameEngine.adjustScore(3, 10);
                                                                            other.health -= 10;
                                                                            if(other.health <= 0)
                                                                            {
                                                                                other.setState(2);
                                                                            }
                                                                            // selectSlot is called with pendingIndex only while
                                                                            // pauseFlag is set.
                                                                            if(GameEngine.pauseFlag)
                                                                            {
                                                                                GameEngine.selectSlot(GameEngine.pendingIndex, false);
                                                                            }
                                                                            actor.params[1] = 3;
                                                                            actor.sprite.play(1, 1);
                                                                            GameEngine.notifyActor(actor, 1);
                                                                            break;
                                                                        }
                                                                        // A type-45 actor is hit only when it is alive,
                                                                        // overlaps, and is not in states 6, 38, 39 or 40;
                                                                        // everything else is skipped.
                                                                        if(other.type != 45 || other.state == 6 || other.state == 38
                                                                                || other.state == 39 || other.state == 40
                                                                                || other.health <= 0 || !rectsOverlap(actor.getBodyBox(), other.getBodyBox()))
                                                                        {
                                                                            other = other.nextActive;
                                                                            continue;
                                                                        }
                                                                        // A type-45 actor loses 20 health and goes to state
                                                                        // 6, or to state 22 when this hit leaves it at zero
                                                                        // or below.
                                                                        other.health -= 20;
                                                                        other.setEnemyState(6);
                                                                        if(other.health <= 0)
                                                                        {
                                                                            other.setEnemyState(22);
                                                                        }
                                                                        actor.params[1] = 3;
                                                                        actor.sprite.play(1, 1);
                                                                        GameEngine.notifyActor(actor, 1);
                                                                        break;
                                                                    }
                                                                    // Without a hit, the object lands once posY reaches
                                                                    // groundY, snapped exactly onto it.
                                                                    if(actor.groundY <= actor.posY)
                                                                    {
                                                                        actor.posY = actor.groundY;
                                                                        actor.params[1] = 3;
                                                                        actor.sprite.play(1, 1);
                                                                        GameEngine.notifyActor(actor, 1);
                                                                    }
                                                                    break;
                                                                }
                                                            case 3:
                                                                // After the landing animation, a one-shot object
                                                                // (params[2] equal to 1) retires itself. Any other
                                                                // object returns above the screen, is marked
                                                                // defeated and starts counting deathTimer down.
                                                                if(actor.sprite.isDone())
                                                                {
                                                                    if(actor.params[2] == 1)
                                                                    {
                                                                        actor.type = -1;
                                                                    } else
                                                                    {
                                                                        actor.posY = SoundManager.getScrollY(1) - GameEngine.randomRange(10, 20) << 8;
                                                                        actor.deathTimer -= GameEngine.tickDelta;
                                                                        actor.defeated = true;
                                                                    }
                                                                }
                                                                // When deathTimer goes below zero, the object
                                                                // returns to waiting with a full 1500 countdown and
                                                                // is no longer defeated.
                                                                if(actor.deathTimer < 0)
                                                                {
                                                                    actor.params[1] = 1;
                                                                    actor.sprite.play(0, -1);
                                                                    actor.deathTimer = 1500;
                                                                    actor.defeated = false;
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    // Sub-state 4 hits at most one type-44 or type-45
                                                    // actor per update, and ends as defeated once posY
                                                    // is above the scroll top.
                                                    if(actor.params[1] == 4 && !actor.defeated)
                                                    {
                                                        for(Actor other = Actor.player; other != null; other = other.nextActive)
                                                        {
                                                            // A type-44 actor is deactivated, asked for state
                                                            // 10, and scores through adjustScore(10, 10);
                                                            // handleSceneEvent then runs on this object.
                                                            if(other.type == 44 && other.state != 4 && other.health > 0
                                                                    && rectsOverlap(actor.getBodyBox(), other.getBodyBox()))
                                                            {
                                                                other.active = false;
                                                                other.requestState(10);
                                                                GameEngine.adjustScore(10, 10);
                                                                actor.handleSceneEvent();
                                                                break;
                                                            }
                                                            // A type-45 actor not in state 6 is killed outright,
                                                            // with health set to 0 and state 22.
                                                            if(other.type == 45 && other.state != 6 && other.health > 0
                                                                    && rectsOverlap(actor.getBodyBox(), other.getBodyBox()))
                                                            {
                                                                other.health = 0;
                                                                other.setEnemyState(22);
                                                                actor.handleSceneEvent();
                                                                break;
                                                            }
                                                        }
                                                        int top = SoundManager.getScrollY(1) << 8;
                                                        if(actor.posY < top)
                                                        {
                                                            actor.defeated = true;
                                                        }
                                                    }
                                                    // Bounds are refreshed at the end of every type-21
                                                    // update, whatever sub-state ran.
                                                    actor.getSpriteBounds();
                                                    break;
                                                }
                                            case 23:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateType23();
                                                }
                                                break;
                                            case 24:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateType24();
                                                }
                                                break;
                                            case 25:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateType25();
                                                }
                                                break;
                                            // Type 26 animates even when paused and wraps
                                            // vertically and horizontally in state 1; a removed
                                            // actor leaves with break process.
                                            case 26:
                                                if(!actor.isRemoved)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                    switch(actor.state)
                                                    {
                                                        case 1:
                                                            {
                                                                // scroll vertically and wrap around the screen edges
                                                                int offsetY = actor.sprite.getSequence().frameTop(actor.sprite.getFrameIndex());
                                                                int extentY = actor.sprite.getSequence().frameHeight(actor.sprite.getFrameIndex()) + offsetY;
                                                                // params[2] equal to 1 adds params[3] << 8 to posY
                                                                // each update; any other value subtracts it.
                                                                actor.posY += (actor.params[2] == 1 ? actor.params[3] : -actor.params[3]) << 8;
                                                                // Fully off the top edge, the actor reappears at the
                                                                // bottom (scrollY + 240 - offsetY). For example,
                                                                // scrollY 0 and a frame top of -20 give 260 << 8.
                                                                // Fully past 240, it reappears at the top.
                                                                if(actor.screenY + extentY < 0)
                                                                {
                                                                    actor.posY = SoundManager.getScrollY(1) + 240 - offsetY << 8;
                                                                } else if(actor.screenY - offsetY > 240)
                                                                {
                                                                    actor.posY = SoundManager.getScrollY(1) + extentY << 8;
                                                                }
                                                                int offsetX = actor.sprite.getSequence().frameLeft(actor.sprite.getFrameIndex());
                                                                int extentX = actor.sprite.getSequence().frameWidth(actor.sprite.getFrameIndex()) + offsetX;
                                                                // The same wrap in x against 320. After a wrap from
                                                                // the right edge, the left-edge test is not made on
                                                                // the same update.
                                                                if(actor.screenX + offsetX > 320)
                                                                {
                                                                    actor.posX = SoundManager.getScrollX(1) + extentX << 8;
                                                                    break;
                                                                }
                                                                if(actor.screenX - offsetX < 0)
                                                                {
                                                                    actor.posX = SoundManager.getScrollX(1) + 320 - offsetX << 8;
                                                                }
                                                                break;
                                                            }
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                break process;
                                            case 27:
                                                if(!actor.defeated)
                                                {
                                                    if(!actor.animPaused)
                                                    {
                                                        actor.sprite.advance(GameEngine.tickDelta);
                                                    }
                                                    actor.updateType27();
                                                }
                                                break;
                                            // Type 28 lets up to three drops fall one after
                                            // another, then waits params[0] before letting them
                                            // fall again.
                                            case 28:
                                                if(!actor.isRemoved)
                                                {
                                                    switch(actor.state)
                                                    {
                                                        case 0:
                                                            {
                                                                boolean allLanded = true;
                                                                for(int n = 0; n < 3; n++)
                                                                {
                                                                    // Once started, a drop's status is re-read from its
                                                                    // animation before it is advanced, so a drop that
                                                                    // finished on the last update becomes 2 here.
                                                                    if(dropState[n][2] != 0)
                                                                    {
                                                                        dropState[n][2] = dropAnims[n].isDone() ? 2 : 1;
                                                                    }
                                                                    if(dropState[n][2] == 1)
                                                                    {
                                                                        dropAnims[n].advance(GameEngine.tickDelta);
                                                                        // start the next drop once the current one has waited long enough
                                                                        if(n == dropIndex)
                                                                        {
                                                                            actor.spawnTimer -= GameEngine.tickDelta;
                                                                            // The next drop starts when spawnTimer has run out
                                                                            // during the current drop, and only while a later
                                                                            // row exists.
                                                                            if(actor.spawnTimer <= 0 && n + 1 < 3)
                                                                            {
                                                                                dropIndex = n + 1;
                                                                                dropState[n + 1][2] = 1;
                                                                                actor.spawnTimer = GameEngine.randomRange(500, 800);
                                                                            }
                                                                        }
                                                                    }
                                                                    // Only running drops keep the cycle open. If the
                                                                    // current drop finishes before spawnTimer runs out,
                                                                    // the remaining drops stay at 0 and still count as
                                                                    // landed, so the cycle ends early.
                                                                    if(allLanded && dropState[n][2] == 1)
                                                                    {
                                                                        allLanded = false;
                                                                    }
                                                                }
                                                                if(allLanded)
                                                                {
                                                                    actor.setType28State(1);
                                                                    // stateTimer is loaded from params[0] after
                                                                    // setType28State, so the wait length comes from the
                                                                    // actor's settings.
                                                                    actor.stateTimer = actor.params[0];
                                                                }
                                                                break;
                                                            }
                                                        case 1:
                                                            actor.stateTimer -= GameEngine.tickDelta;
                                                            if(actor.stateTimer <= 0)
                                                            {
                                                                // Restarting sets dropIndex back to 0, rolls a new
                                                                // 500..800 gap, and replays each drop's animation
                                                                // once with sequence animFrame.
                                                                actor.setType28State(0);
                                                                dropIndex = 0;
                                                                actor.spawnTimer = GameEngine.randomRange(500, 800);
                                                                for(int n = 0; n < 3; n++)
                                                                {
                                                                    if(dropAnims[n] != null)
                                                                    {
                                                                        dropAnims[n].play(actor.animFrame, 1);
                                                                        int offsetY = dropAnims[n].getSequence().frameTop(dropAnims[n].getFrameIndex());
                                                                        // Each drop gets a random x within the 320-wide
                                                                        // view. Its y is the scroll top minus the frame's
                                                                        // top offset, all shifted by 8.
                                                                        dropState[n][0] = SoundManager.getScrollX(1) + GameEngine.randomRange(0, 320) << 8;
                                                                        dropState[n][1] = SoundManager.getScrollY(1) - offsetY << 8;
                                                                        // Only the first drop starts running; the others
                                                                        // wait at 0 for the spawnTimer chain above.
                                                                        if(n == 0)
                                                                        {
                                                                            dropState[n][2] = 1;
                                                                        } else
                                                                        {
                                                                            dropState[n][2] = 0;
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
                                                // A removed type-28 actor leaves with break process,
                                                // so it is not re-centred.
                                                break process;
                                            case 29:
                                                // The sprite stops advancing once the actor is
                                                // defeated, and updateType29 stops at the same
                                                // point.
                                                if(!actor.animPaused && !actor.defeated)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateType29();
                                                }
                                                break;
                                            // Types 41 and 42 do not advance their sprite here;
                                            // only their update method runs, and only while not
                                            // removed.
                                            case 41:
                                                if(!actor.isRemoved)
                                                {
                                                    actor.updateType41();
                                                }
                                                break;
                                            case 42:
                                                if(!actor.isRemoved)
                                                {
                                                    actor.updateType42();
                                                }
                                                break;
                                            case 43:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    // Reactions to the captor run only while it is type
                                                    // 45, and the hurt checks only while it is in state
                                                    // 43.
                                                    if(actor.captor != null && actor.captor.type == 45)
                                                    {
                                                        if(actor.captor.state == 43)
                                                        {
                                                            boolean wasHit = false;
                                                            // When the hero's body is inside the captor's attack
                                                            // box during an attack, this captive is asked for
                                                            // the state stored in the captor's params[23].
                                                            if(actor.captor != null && rectsOverlap(GameEngine.hero.getBodyBox(), actor.captor.getAttackBox()) && actor.captor.isAttacking())
                                                            {
                                                                actor.requestState(actor.captor.params[23]);
                                                            }
                                                            // Damage needs playerIndex to be set and
                                                            // hurtCooldown spent. For example, health 70 drops
                                                            // to 35, then 0, and reaches state 8 only on the
                                                            // third hit, because the test is strictly below
                                                            // zero.
                                                            if(rectsOverlap(actor.getBodyBox(), actor.captor.getAttackBox()) && GameEngine.playerIndex != -1)
                                                            {
                                                                if(actor.hurtCooldown <= 0)
                                                                {
                                                                    actor.health -= 35;
                                                                    actor.hitDirection = actor.posX - actor.captor.posX > 0 ? 1 : 0;
                                                                    if(8 == actor.params[4])
                                                                    {
                                                                        actor.setType43State(11);
                                                                    }
                                                                    new StringBuffer().append("hurt NPC:").append(actor.health);
                                                                    if(actor.health < 0)
                                                                    {
                                                                        actor.setType43State(8);
                                                                    }
                                                                    actor.hurtCooldown = 500;
                                                                }
                                                                wasHit = true;
                                                            }
                                                            // While the captive overlaps the attack box, the
                                                            // break also skips its state machine and the
                                                            // hurtCooldown countdown below for this update.
                                                            if(wasHit)
                                                            {
                                                                break;
                                                            }
                                                        }
                                                        // In state 12 the captive's attack box hitting the
                                                        // captor's body puts the captor into state 46,
                                                        // unless cinematicMode is on.
                                                        if(actor.state == 12 && rectsOverlap(actor.captor.getBodyBox(), actor.getAttackBox()))
                                                        {
                                                            if(!cinematicMode)
                                                            {
                                                                actor.captor.setEnemyState(46);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                    // animDone is taken after the sprite advance above,
                                                    // so every state below reacts to the same frame.
                                                    boolean animDone = actor.sprite.isDone();
                                                    actor.hurtCooldown -= GameEngine.tickDelta;
                                                    switch(actor.state)
                                                    {
                                                        case 0:
                                                            // State 0 links the captive to its captor by kind:
                                                            // kinds 3 and 4 move on once linked, kind 8 waits
                                                            // for the next update, and other kinds stay in state
                                                            // 0.
                                                            switch(actor.params[4])
                                                            {
                                                                case 3:
                                                                case 4:
                                                                    // The captor id comes from params[0]. When the actor
                                                                    // found is type 45, both sides turn to face each
                                                                    // other, the captor enters state 43 and gets the
                                                                    // back link, and the captive goes to state 1.
                                                                    if(actor.captor == null)
                                                                    {
                                                                        actor.captor = findActorById(actor.params[0]);
                                                                        if(actor.captor != null && actor.captor.type == 45)
                                                                        {
                                                                            actor.captor.facing = actor.captor.posX < actor.posX ? 1 : 0;
                                                                            actor.captor.setEnemyState(43);
                                                                            actor.captor.captive = actor;
                                                                            actor.facing = actor.captor.posX < actor.posX ? 0 : 1;
                                                                            break;
                                                                        }
                                                                        break typeSwitch;
                                                                    }
                                                                    // Reached for kinds 3 and 4 when captor is already
                                                                    // set, including an actor found earlier that is not
                                                                    // type 45; such a captive moves straight to state 2.
                                                                    if(actor.params[4] != 3 && actor.params[4] != 4)
                                                                    {
                                                                        break typeSwitch;
                                                                    }
                                                                    actor.setType43State(2);
                                                                    break typeSwitch;
                                                                case 8:
                                                                    if(actor.captor == null)
                                                                    {
                                                                        actor.captor = findActorById(actor.params[0]);
                                                                        if(actor.captor != null && actor.captor.type == 45)
                                                                        {
                                                                            actor.captor.facing = actor.captor.posX < actor.posX ? 1 : 0;
                                                                            actor.captor.setEnemyState(43);
                                                                            actor.captor.captive = actor;
                                                                            actor.facing = actor.captor.posX < actor.posX ? 0 : 1;
                                                                        }
                                                                        break typeSwitch;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break typeSwitch;
                                                            }
                                                            actor.setType43State(1);
                                                            break typeSwitch;
                                                        // The captive is freed once its captor drops the
                                                        // back link. Kind 8 also reruns its idle animation,
                                                        // state 12, every 3000 of tickDelta.
                                                        case 1:
                                                            if(actor.captor != null && actor.captor.captive == null)
                                                            {
                                                                actor.setType43State(2);
                                                            }
                                                            if(8 == actor.params[4])
                                                            {
                                                                actor.idleTimer -= GameEngine.tickDelta;
                                                                if(actor.idleTimer < 0)
                                                                {
                                                                    actor.idleTimer = 3000;
                                                                    actor.setType43State(12);
                                                                }
                                                            }
                                                            break typeSwitch;
                                                        case 2:
                                                            // Release happens when the captor has turned into
                                                            // type -1, or always for kind 8; the captor's back
                                                            // link is cleared and the drop animation begins.
                                                            if(actor.captor != null && actor.captor.type == -1 || 8 == actor.params[4])
                                                            {
                                                                actor.captor.captive = null;
                                                                actor.setType43State(3);
                                                            }
                                                            break typeSwitch;
                                                        case 3:
                                                            if(animDone)
                                                            {
                                                                // The drop kind swaps 0 and 1 and keeps every other
                                                                // value. For example, params[1] = 0 spawns kind 1.
                                                                int dropKind = actor.params[1];
                                                                int dropArg = actor.params[2];
                                                                int dropExtra = actor.params[3];
                                                                switch(dropKind)
                                                                {
                                                                    case 0:
                                                                        dropKind = 1;
                                                                        break;
                                                                    case 1:
                                                                        dropKind = 0;
                                                                        break;
                                                                    case 2:
                                                                        dropKind = 2;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                spawnDrop(actor, dropKind, dropArg, dropExtra);
                                                                actor.captor = null;
                                                                int exitMode = actor.params[8];
                                                                // Kind 8 walks off at 51200 and other kinds at
                                                                // 25600, stored in params[5] for later walking. In
                                                                // cinematicMode, kind 8 stops here, after the drop
                                                                // and with captor cleared.
                                                                if(actor.params[4] == 8)
                                                                {
                                                                    if(cinematicMode)
                                                                    {
                                                                        break typeSwitch;
                                                                    }
                                                                    actor.params[5] = 51200;
                                                                } else
                                                                {
                                                                    actor.params[5] = 25600;
                                                                }
                                                                // params[8] picks the exit. Mode 0 sets facing to 1
                                                                // and walks toward posX - 81920 (320 << 8); mode 2
                                                                // sets facing to 0 and walks toward posX + 81920;
                                                                // mode 1 enters state 10.
                                                                switch(exitMode)
                                                                {
                                                                    case 0:
                                                                        actor.facing = 1;
                                                                        actor.walkTo(actor.posX + 81920 * (actor.facing == 1 ? -1 : 1),
                                                                                actor.posY);
                                                                        break;
                                                                    case 1:
                                                                        actor.setType43State(10);
                                                                        break;
                                                                    case 2:
                                                                        actor.facing = 0;
                                                                        actor.walkTo(actor.posX + 81920 * (actor.facing == 1 ? -1 : 1),
                                                                                actor.posY);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break typeSwitch;
                                                        case 5:
                                                            if(animDone)
                                                            {
                                                                actor.setType43State(0);
                                                            }
                                                            break typeSwitch;
                                                        case 6:
                                                            if(animDone)
                                                            {
                                                                actor.setType43State(0);
                                                            }
                                                            break typeSwitch;
                                                        case 7:
                                                            // When stateTimer runs out, the actor is placed
                                                            // exactly at params[6], params[7] and retired with
                                                            // type -1.
                                                            if(actor.stateTimer <= 0)
                                                            {
                                                                actor.posX = actor.params[6];
                                                                actor.posY = actor.params[7];
                                                                actor.type = -1;
                                                            } else
                                                            {
                                                                actor.stateTimer -= GameEngine.tickDelta;
                                                                // Steps toward params[6] by params[5] * tickDelta >>
                                                                // 10. For example, 25600 and tickDelta 20 give 500
                                                                // shifted units.
                                                                actor.posX += GameEngine.signOf(actor.params[6] - actor.posX) * actor.params[5] * GameEngine.tickDelta >> 10;
                                                            }
                                                            // A captive killed while walking goes to state 8;
                                                            // the timer branch above has already run for this
                                                            // update.
                                                            if(actor.health <= 0 && actor.state != 8)
                                                            {
                                                                actor.setType43State(8);
                                                            }
                                                            break typeSwitch;
                                                        case 8:
                                                            if(animDone)
                                                            {
                                                                // After the death animation, kind 6 leaves the same
                                                                // swapped drop as a release, and kind 7 calls
                                                                // showBonus(220, 0); other kinds stay in state 8.
                                                                switch(actor.params[4])
                                                                {
                                                                    case 6:
                                                                        {
                                                                            int dropKind = actor.params[1];
                                                                            int dropArg = actor.params[2];
                                                                            int dropExtra = actor.params[3];
                                                                            switch(dropKind)
                                                                            {
                                                                                case 0:
                                                                                    dropKind = 1;
                                                                                    break;
                                                                                case 1:
                                                                                    dropKind = 0;
                                                                                    break;
                                                                                case 2:
                                                                                    dropKind = 2;
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }
                                                                            spawnDrop(actor, dropKind, dropArg, dropExtra);
                                                                            actor.type = -1;
                                                                            // A type-42 owner gets its slot entry set to -1 and
                                                                            // a 3000 attackCooldown.
                                                                            if(actor.owner != null && actor.owner.type == 42)
                                                                            {
                                                                                actor.owner.spawnSlots[actor.owner.params[10]][0][2] = -1;
                                                                                actor.owner.attackCooldown = 3000;
                                                                            }
                                                                            break;
                                                                        }
                                                                    case 7:
                                                                        GameEngine.showBonus(220, 0);
                                                                        actor.type = -1;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break typeSwitch;
                                                        case 9:
                                                            // Moves right by tickDelta * 25 shifted units per
                                                            // update and retires once screenX passes 320.
                                                            actor.posX += GameEngine.tickDelta * 25600 >> 10;
                                                            if(actor.screenX > 320)
                                                            {
                                                                actor.type = -1;
                                                            }
                                                            break typeSwitch;
                                                        case 11:
                                                            if(animDone)
                                                            {
                                                                actor.setType43State(1);
                                                            }
                                                            break typeSwitch;
                                                        case 12:
                                                            if(animDone)
                                                            {
                                                                actor.setType43State(1);
                                                            }
                                                            // States 12 and 13 leave the switch with a plain
                                                            // break, so the animDone check below sends them to
                                                            // state 1.
                                                            break;
                                                        case 13:
                                                            break;
                                                        default:
                                                            break typeSwitch;
                                                    }
                                                    if(animDone)
                                                    {
                                                        actor.setType43State(1);
                                                    }
                                                }
                                                break;
                                            // Type 44 applies root motion, clamps its position,
                                            // then runs its state logic outside phases 1, 2, 3 and
                                            // 5; in phase 5 it walks to focusActor instead.
                                            case 44:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                    // apply the root motion of the current frame
                                                    if(actor.animLocked)
                                                    {
                                                        // A play count of zero, or lower than on the last
                                                        // update, means the sequence restarted. The old
                                                        // offset is zeroed so it is not taken away from the
                                                        // new position.
                                                        if(actor.sprite.getPlayCount() == 0 || actor.sprite.getPlayCount() < actor.attackRange)
                                                        {
                                                            actor.aimX = 0;
                                                            actor.aimX2 = 0;
                                                        }
                                                        int lastX = actor.posX;
                                                        int lastY = actor.posY;
                                                        // The previous offset is taken away before the new
                                                        // pivot is added, so the actor moves by the
                                                        // difference. For example, an old pivot 4 and a new
                                                        // pivot 7 give a net 3 << 8 = 768.
                                                        actor.posX -= actor.aimX << 8;
                                                        actor.posY -= actor.aimX2 << 8;
                                                        actor.aimX = actor.sprite.getSequence().pivotX(actor.sprite.getSequenceIndex(), actor.sprite.getPlayCount());
                                                        actor.aimX2 = actor.sprite.getSequence().pivotY(actor.sprite.getSequenceIndex(), actor.sprite.getPlayCount());
                                                        // Mirrored for facing 0. Because the stored offset
                                                        // is already mirrored, the undo step stays
                                                        // consistent: the old -4 and new -7 give a net -768.
                                                        if(actor.facing == 0)
                                                        {
                                                            actor.aimX = -actor.aimX;
                                                        }
                                                        actor.posX += actor.aimX << 8;
                                                        actor.posY += actor.aimX2 << 8;
                                                        // In state 6 the move is kept without the canMoveTo
                                                        // test; in other states a blocked move restores the
                                                        // position from before this root motion step.
                                                        if(actor.state != 6 && !actor.canMoveTo(actor.posX, actor.posY))
                                                        {
                                                            actor.posX = lastX;
                                                            actor.posY = lastY;
                                                        }
                                                        // Stores the play count for the restart test on the
                                                        // next update.
                                                        actor.attackRange = actor.sprite.getPlayCount();
                                                    }
                                                }
                                                actor.clampPosition();
                                                // updateState runs only for an actor that is not
                                                // removed, outside phases 1, 2, 3 and 5, and while
                                                // freezeAnim is off.
                                                if(!actor.isRemoved && GameEngine.phase != 1 && GameEngine.phase != 5 && GameEngine.phase != 2 && GameEngine.phase != 3)
                                                {
                                                    if(!GameEngine.freezeAnim)
                                                    {
                                                        actor.updateState();
                                                    }
                                                    // followCamera is switched off as soon as the
                                                    // actor's posX leaves the leftLimit to rightLimit
                                                    // span.
                                                    if(GameEngine.followCamera && (actor.posX > GameEngine.rightLimit || actor.posX < GameEngine.leftLimit))
                                                    {
                                                        GameEngine.followCamera = false;
                                                    }
                                                } else if(GameEngine.phase == 5)
                                                {
                                                    // walk towards the focus actor
                                                    GameEngine.inCombat = true;
                                                    int stepX = 0;
                                                    int stepY = 0;
                                                    int diffX = GameEngine.focusActor.posX - actor.posX;
                                                    int diffY = GameEngine.focusActor.posY - actor.posY;
                                                    // Each axis steps tickDelta * 25600 >> 10 toward
                                                    // focusActor, only while the gap is larger than one
                                                    // step. For example, tickDelta 16 gives 400 units a
                                                    // step.
                                                    if(GameEngine.magnitude(diffX) > GameEngine.tickDelta * 25600 >> 10)
                                                    {
                                                        stepX = GameEngine.signOf(diffX) * (GameEngine.tickDelta * 25600 >> 10);
                                                    }
                                                    if(GameEngine.magnitude(diffY) > GameEngine.tickDelta * 25600 >> 10)
                                                    {
                                                        stepY = GameEngine.signOf(diffY) * (GameEngine.tickDelta * 25600 >> 10);
                                                    }
                                                    actor.facing = actor.posX < GameEngine.focusActor.posX ? 1 : 0;
                                                    actor.setTarget(4, -1);
                                                    actor.posX += stepX;
                                                    actor.posY += stepY;
                                                    // Both steps are zero once both gaps are within one
                                                    // step. The actor then snaps onto focusActor, resets
                                                    // to state 0 and returns the game to savedState.
                                                    if(stepX == 0 && stepY == 0)
                                                    {
                                                        actor.posX = GameEngine.focusActor.posX;
                                                        actor.posY = GameEngine.focusActor.posY;
                                                        actor.setState(0);
                                                        new StringBuffer().append("!!!!!!!!!!!! Set state back to ")
                                                                .append(GameEngine.savedState);
                                                        GameEngine.setGameState(GameEngine.savedState);
                                                    }
                                                }
                                                // Position is clamped both before and after the
                                                // state logic or the phase 5 walk.
                                                actor.clampPosition();
                                                break;
                                            // Type 45 uses the same root motion as type 44, but
                                            // every state is subject to the canMoveTo test.
                                            case 45:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                    if(actor.animLocked)
                                                    {
                                                        if(actor.sprite.getPlayCount() == 0 || actor.sprite.getPlayCount() < actor.attackRange)
                                                        {
                                                            actor.aimX = 0;
                                                            actor.aimX2 = 0;
                                                        }
                                                        int lastX = actor.posX;
                                                        int lastY = actor.posY;
                                                        actor.posX -= actor.aimX << 8;
                                                        actor.posY -= actor.aimX2 << 8;
                                                        actor.aimX = actor.sprite.getSequence().pivotX(actor.sprite.getSequenceIndex(), actor.sprite.getPlayCount());
                                                        actor.aimX2 = actor.sprite.getSequence().pivotY(actor.sprite.getSequenceIndex(), actor.sprite.getPlayCount());
                                                        if(actor.facing == 0)
                                                        {
                                                            actor.aimX = -actor.aimX;
                                                        }
                                                        actor.posX += actor.aimX << 8;
                                                        actor.posY += actor.aimX2 << 8;
                                                        if(!actor.canMoveTo(actor.posX, actor.posY))
                                                        {
                                                            actor.posX = lastX;
                                                            actor.posY = lastY;
                                                        }
                                                        actor.attackRange = actor.sprite.getPlayCount();
                                                    }
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    // The AI update runs between two clamps, so it
                                                    // starts from and leaves a position that has passed
                                                    // clampPosition.
                                                    actor.clampPosition();
                                                    actor.updateAi();
                                                    actor.clampPosition();
                                                }
                                                break;
                                            case 46:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateType46();
                                                }
                                                break;
                                            case 47:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated && GameEngine.phase == 0)
                                                {
                                                    // The state 4 test makes the death steps run once:
                                                    // the kill count, releasing slotIndex, telling a
                                                    // type-42 owner, and onDefeated.
                                                    if(actor.health <= 0 && actor.state != 4)
                                                    {
                                                        actor.setType47State(4);
                                                        GameEngine.killCounts[1]++;
                                                        releaseSlot(actor, actor.slotIndex);
                                                        if(actor.owner != null && actor.owner.type == 42)
                                                        {
                                                            actor.owner.onChildRemoved(actor.uid);
                                                        }
                                                        actor.onDefeated();
                                                    }
                                                    boolean animDone = actor.sprite.isDone();
                                                    switch(actor.state)
                                                    {
                                                        case 0:
                                                            // Fires when the cooldown is spent, the hero is
                                                            // within shooterRange on screen x and within 102400
                                                            // in posY, and playerIndex is set.
                                                            // Independently, a shooter whose posX differs from
                                                            // params[5] goes to state 2.
                                                            if(actor.attackCooldown <= 0)
                                                            {
                                                                if(GameEngine.magnitude(actor.screenX - GameEngine.hero.screenX) < shooterRange
                                                                        && GameEngine.magnitude(actor.posY - GameEngine.hero.posY) < 102400 && GameEngine.playerIndex != -1)
                                                                {
                                                                    actor.setType47State(3);
                                                                }
                                                            } else
                                                            {
                                                                actor.attackCooldown -= GameEngine.tickDelta;
                                                            }
                                                            if(actor.posX != actor.params[5])
                                                            {
                                                                actor.setType47State(2);
                                                            }
                                                            break;
                                                        // Walks home toward params[5] at 25600 * tickDelta
                                                        // >> 10 (500 for tickDelta 20) until stateTimer runs
                                                        // out, then snaps to params[5], params[6].
                                                        case 1:
                                                            if(actor.stateTimer <= 0)
                                                            {
                                                                actor.posX = actor.params[5];
                                                                actor.posY = actor.params[6];
                                                                actor.setType47State(2);
                                                                break;
                                                            }
                                                            actor.stateTimer -= GameEngine.tickDelta;
                                                            actor.posX += GameEngine.signOf(actor.params[5] - actor.posX) * 25600 * GameEngine.tickDelta >> 10;
                                                            break;
                                                        case 2:
                                                            // After the state 2 animation, a shooter at home
                                                            // goes back to state 0, and any other goes to
                                                            // walking state 1.
                                                            if(animDone)
                                                            {
                                                                if(actor.posX == actor.params[5])
                                                                {
                                                                    actor.setType47State(0);
                                                                    break;
                                                                }
                                                                actor.setType47State(1);
                                                            }
                                                            break;
                                                        case 3:
                                                            if(animDone)
                                                            {
                                                                int projectileKind = 0;
                                                                // params[3] chooses the projectile: 1 gives kind 1,
                                                                // and 0 or any other value gives kind 0.
                                                                switch(actor.params[3])
                                                                {
                                                                    case 0:
                                                                        projectileKind = 0;
                                                                        break;
                                                                    case 1:
                                                                        projectileKind = 1;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                // The aim is the hero's position plus the remainder
                                                                // of nextRandom by 30720 (120 << 8).
                                                                int spread = GameEngine.nextRandom() % 30720;
                                                                int targetY = GameEngine.hero.posY;
                                                                // The next shot waits a random time between
                                                                // params[4] and twice that. For example, params[4] =
                                                                // 1000 gives 1000..2000.
                                                                actor.attackCooldown = GameEngine.randomRange(actor.params[4], actor.params[4] << 1);
                                                                int targetX = spread + GameEngine.hero.posX;
                                                                // keep the aim within the shooting range
                                                                if(targetX > (shooterRange << 8) + actor.posX)
                                                                {
                                                                    // For example, shooterRange 100 and posX 10000 allow
                                                                    // at most 35600; an aim at 45000 is pulled back to
                                                                    // 35600.
                                                                    targetX = (shooterRange << 8) + actor.posX;
                                                                } else if(targetX < -(shooterRange << 8) + actor.posX)
                                                                {
                                                                    targetX = -(shooterRange << 8) + actor.posX;
                                                                }
                                                                // The projectile is created with speed argument
                                                                // 25600 and 8, then aimed at the clamped point
                                                                // through the returned actor's aimAt.
                                                                actor.spawnProjectile(projectileKind, 25600, targetX, targetY, 8, false).aimAt(0, targetX, targetY);
                                                                actor.setType47State(0);
                                                            }
                                                            break;
                                                        case 4:
                                                            if(animDone)
                                                            {
                                                                actor.type = -1;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 48:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    boolean animDone = actor.sprite.isDone();
                                                    switch(actor.state)
                                                    {
                                                        case 3:
                                                            // The shot leaves once the firing animation reaches
                                                            // play count 6; hasFired stops it from firing again
                                                            // during the same play.
                                                            if(!actor.hasFired && actor.sprite.getPlayCount() >= 6)
                                                            {
                                                                actor.spawnProjectile(0, 25600, actor.params[0], actor.params[1], 10, true);
                                                                actor.hasFired = true;
                                                            }
                                                            if(animDone)
                                                            {
                                                                actor.hasFired = false;
                                                                // hasFired is reset for the next attack. An actor
                                                                // with no owner returns to state 0, and one with an
                                                                // owner goes to state 1.
                                                                if(actor.owner == null)
                                                                {
                                                                    actor.setType48State(0);
                                                                    break;
                                                                }
                                                                actor.setType48State(1);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 49:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                // Unlike types 50 and 51, type 49 keeps running its
                                                // update while defeated, as long as it is not
                                                // removed.
                                                if(!actor.isRemoved)
                                                {
                                                    actor.updateType49();
                                                }
                                                break;
                                            case 50:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateType50();
                                                }
                                                break;
                                            case 51:
                                                if(!actor.animPaused)
                                                {
                                                    actor.sprite.advance(GameEngine.tickDelta);
                                                }
                                                if(!actor.isRemoved && !actor.defeated)
                                                {
                                                    actor.updateType51();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Re-centres every actor whose case left the switch with a
                                        // plain break or break typeSwitch.
                                        actor.centerOnTile();
                                    }
                                } else
                                {
                                    // Actors outside the always-updated types that isMoving
                                    // reports still get only this re-centring.
                                    actor.centerOnTile();
                                }
                            } else
                            {
                                // Reached by a child actor that is not moving and not type -3.
                                actor.unlinkSlot();
                            }
                        }
                        // Runs for every actor visited, including ones unlinked or held back
                        // above, so collisionFlag ends true if any of them reports a hit from
                        // playerIndex.
                        if(actor.isHitBy(GameEngine.playerIndex))
                        {
                            collisionFlag = true;
                        }
                    }
                }
            }
            // If gameOver is true at the end of any pass, pendingRefresh latches it; on later
            // passes it is put back after the reset at the top, so it stays true.
            if(gameOver)
            {
                pendingRefresh = true;
            } else if(!gameOver && pendingRefresh)
            {
                gameOver = pendingRefresh;
            }
        }
        // Runs each frame, even while cameraLocked skips the actor pass.
        if(lastId > 0)
        {
            lastId--;
        }
        // Polled once per frame: while input 4 is reported, resetScene runs before the frame is
        // drawn.
        if(GameEngine.isPressed(4))
        {
            GameEngine.resetScene();
        }
        // These engine calls run in this fixed order on every frame, after all actor updates,
        // whether or not the actor pass ran.
        GameEngine.drawFrame();
        GameEngine.resetCounters();
        GameEngine.restoreState();
        GameEngine.flushQueue();
        GameEngine.flushRenderer();
        GameEngine.tickAll();
        GameEngine.tickNext();
    }
}
