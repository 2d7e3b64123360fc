package com.solsatra.android.ANMP.GloftIMRT_scr480;

/**
 * Game actor. Holds the per-frame update of all actor layers.
 */
final class Actor
        implements Updatable, Drawable, Collidable {

    /**
     * Frame duration read only by the credits scroll, while every other timer in the update reads
     * GameEngine.frameTime; if it stays at zero, the credits do not move.
     */
    static int frameTime;
    /**
     * Allows feedback to fire once for the director's strike on the single mode-1 target; it is
     * cleared after use, so later overlapping frames of the same strike stay silent.
     */
    private static boolean cutsceneSoundPending;
    /**
     * Director mode: 1 aims the strike at cutsceneTarget alone, and any other value sweeps every
     * enemy inside the widened view box.
     */
    private static int cutsceneMode;
    /**
     * The enemy struck by the director when cutsceneMode is 1; in that mode it is dereferenced
     * without a null check, so it has to be set before the director reaches its strike state.
     */
    private static Actor cutsceneTarget;
    /**
     * Reset at the start of each unpaused pass and set when any visited actor's checkTouched
     * returns true for the current action.
     */
    static boolean actorTouched;
    /**
     * Cleared at the start of each unpaused pass; if it is true at the end of a pass, touchLatched
     * is set, and from then on the end of every later pass sets it back to true.
     */
    static boolean touchFlag;
    /**
     * Set while touchFlag is seen true at the end of a pass; updateAll never clears it.
     */
    private static boolean touchLatched;
    /**
     * Drops by one on every updateAll call, paused or not, and stops at zero.
     */
    static int holdCounter = 0;
    /* Head of each update layer; layer 4 is not updated here */
    static Actor[] layers = new Actor[7];
    /**
     * Head of the list chained through next; the director sweeps, the drop hit scans and the
     * falling-drop count walk this list and not the layer lists.
     */
    static Actor firstActor = null;
    /**
     * When true, the whole actor pass is skipped, but holdCounter, the queued item and the engine
     * systems after it still run.
     */
    static boolean paused = false;
    /**
     * Actor that type -4 actors copy their position from on every frame, offset by their own
     * height.
     */
    static Actor followTarget = null;
    /**
     * While set, enemies on the full update path only advance their sprite, and only if selected;
     * type 21 drops skip their drop cycle, and captive NPCs do not push their partner into state
     * 46.
     */
    static boolean cinematic = false;
    /**
     * Lets falling type 21 drops hit airborne grunts and brutes however far they are from the
     * drop's landing line.
     */
    public static boolean ignoreLaneCheck = false;
    /**
     * Set to -1 when the director's strike first overlaps the single mode-1 target.
     */
    private static int cutsceneStep;
    /**
     * Thrower reach in pixels. It is compared with the screen-x gap to the hero to start a throw,
     * and it is shifted by 8 to clamp the aim point in world units.
     */
    private static int throwRange;
    /* Per drop: x, y and state (0 idle, 1 falling, 2 done) */
    private static int[][] dropStates;
    /**
     * One sprite per drop of the type 28 dropper, indexed like dropStates; the first three entries
     * are read.
     */
    private static Sprite[] dropSprites;
    /**
     * Index of the drop whose delay is counting down towards the release of the next drop.
     */
    private static int currentDrop;
    /**
     * Upper bound, in pixels per frame, of the random fall step of type 21 drops; the lower bound
     * is 6.
     */
    private static int maxFallSpeed;
    /**
     * Makes grunt and brute positions follow the per-frame offsets stored in their animation set.
     */
    boolean rootMotion;
    /**
     * Link in the update-layer list; it is read before the actor is updated.
     */
    Actor nextInLayer;
    /**
     * Link in the list headed by firstActor, used by scans across actors.
     */
    Actor next;
    /**
     * Recomputed at the end of each visited actor's update, after any movement in that frame.
     */
    private int sortKey;
    /**
     * Spawner slot given back through releaseSlot when a thrower dies.
     */
    int slotIndex;
    /**
     * Frame index seen on the previous update; a lower index now means the animation has started
     * over, and the root-motion offsets are reset.
     */
    private int lastFrame;
    /**
     * Root-motion x offset already added to posX, in pixels and negated for facing 0; it is
     * subtracted before the next frame's offset is added.
     */
    private int motionX;
    /**
     * Root-motion y offset already added to posY, in pixels, handled like motionX but never
     * negated.
     */
    private int motionY;
    /**
     * Hit points. A drop hit takes 10 from a grunt and 20 from a brute, and a partner hit takes 35
     * from a captive NPC.
     */
    int health;
    /**
     * Current value of the per-type state machine; the same number means different things for
     * different types.
     */
    int state;
    /**
     * Reward passed to dropReward when a thrower dies.
     */
    private int rewardType;
    /**
     * Selects the branch of the update switch; -1 is the value the -1 branch removes, and other
     * code sets it to mark an actor for removal.
     */
    int type;
    /**
     * Read for the hero when deciding whether a drop may start falling, and for grunts and brutes
     * in the drop lane check.
     */
    boolean onGround;
    /**
     * World x with 8 fractional bits: pixel values are shifted left by 8 before they are added or
     * compared, so 256 is one pixel.
     */
    int posX;
    int posY;
    /**
     * Drawing depth; a falling drop takes the hero's depth, plus one when its landing line groundY
     * exceeds the hero's posY.
     */
    private int depth;
    /**
     * Bit 0x1000 enables a trigger zone's checks; bit 0x4000 is cleared whenever the watched actor
     * is found outside the zone.
     */
    int flags;
    /**
     * Per-type configuration array; each type reads its own set of indices.
     */
    int[] params;
    /**
     * Trigger rectangle as left, top, right and bottom in world units, rebuilt around the anchor
     * on each frame that has one.
     */
    int[] rect;
    /**
     * Bounding box tested before polyPoints, so points far from the zone skip the polygon test.
     */
    private int[] polyBounds;
    /**
     * Polygon as x, y pairs in world units; the whole list is shifted when an anchored zone moves.
     */
    private int[] polyPoints;
    /**
     * Drop timer: at 1500 or more, a waiting drop has not started its countdown; below zero, a
     * waiting drop falls and a landed one returns to waiting.
     */
    private int timer;
    /**
     * Reset together with hitFlags at the start of each frame.
     */
    private boolean hitPending;
    /**
     * Time before a captive NPC can lose health again; it is set to 500 after each hit.
     */
    private int hurtCooldown;
    /**
     * Time left in a timed state, such as the walks of NPCs and throwers or the dropper's pause,
     * reduced by frameTime each frame.
     */
    private int stateTimer;
    /**
     * Time before the dropper releases its next drop; it is reset to a random value from 500 to
     * 800.
     */
    private int dropDelay;
    /**
     * Time before a thrower may throw again; on a spawner it is set to 3000 when one of its NPCs
     * dies.
     */
    private int cooldown;
    /**
     * Screen-space x in pixels, compared with 0 and 480 for wrapping and exits.
     */
    int x;
    /**
     * Screen-space y in pixels, compared with 0 and 320 for wrapping.
     */
    int y;
    /**
     * Either 1 or 0; root-motion x offsets are negated when it is 0.
     */
    int facing = 1;
    /**
     * Set when a partner hits the NPC: 1 when the NPC is at a larger x than its partner, otherwise
     * 0.
     */
    private int hurtDirection = -1;
    /**
     * Brute held by a captive NPC, linked back to the NPC through the brute's captor field.
     */
    private Actor partner = null;
    /**
     * Stops most per-type logic, while many types still advance their sprite.
     */
    boolean finished = false;
    /**
     * Stops per-type logic; for some types it also stops sprite updates.
     */
    boolean disabled = false;
    /**
     * Stops sprite.update for the actor without stopping its logic.
     */
    boolean animPaused = false;
    /**
     * Set on enemies struck by the cutscene director.
     */
    private boolean stunned = false;
    /**
     * Height above the ground line; a value above zero makes trigger zones with params[12] of 1
     * ignore the actor.
     */
    int height = 0;
    /**
     * Actor that created this one; when the spawner is type 42, the slot is freed on death.
     */
    Actor spawner = null;
    /**
     * Cleared on a grunt when a drop or a rising effect hits it.
     */
    boolean blocking = true;
    /**
     * Landing line of a drop, captured from posY the first time it waits; -1 means it has not been
     * captured yet.
     */
    private int groundY = -1;
    /**
     * Selects special cases of type 21 effects, such as following the hero or pinning to a screen
     * corner.
     */
    int effectId = -1;
    /**
     * Animation that the dropper's sprites replay at the start of each round.
     */
    private int animId = 0;
    /**
     * Marks enemies caught by the director; during cinematics only selected enemies keep
     * animating.
     */
    private boolean selected = false;
    /**
     * An off-screen actor is removed unless it is type -3 or persistent.
     */
    private boolean offScreen = false;
    /**
     * Makes a type 9 actor mark itself for removal once a timed level runs out; it is cleared when
     * that happens, so it acts once.
     */
    private boolean expiresWithTimer = false;
    /**
     * Per-frame hit marks, cleared at the start of each frame; null for actors that do not use
     * them.
     */
    private boolean[] hitFlags = null;
    /**
     * Cached tagged actor that a trigger zone watches; it is looked up while null and kept once
     * found.
     */
    private Actor triggerActor = null;
    /**
     * Cached actor that a trigger zone is centred on, found through params[13].
     */
    private Actor anchorActor = null;
    /**
     * Countdown between the special states of a kind 8 NPC, reloaded with 3000.
     */
    private int specialTimer = 0;
    /**
     * NPC holding this brute; cleared when the NPC lets go.
     */
    private Actor captor = null;
    /**
     * Keeps a shooter from firing more than once per attack animation.
     */
    private boolean projectileFired = false;
    /**
     * Spawner slot table; entry [slot][0][2] is set to -1 when that slot's NPC dies.
     */
    private int[][][] spawnSlots = null;
    /**
     * Animation player; most branches call it without a null check.
     */
    public Sprite sprite = null;

    /**
     * Updates every actor of every layer, then the engine's per-frame systems.
     */
    static void updateAll() {
        // Cleared first, whether or not the actor pass below runs.
        GameEngine.selectedActor = null;
        if (!paused) {
            // Both flags are rebuilt from scratch during the pass; touchFlag may be set back from
            // the latch at the end.
            actorTouched = false;
            touchFlag = false;
            // Layers run in index order, so an actor in a higher layer sees this frame's changes
            // to actors in lower layers.
            for (int layer = 0; layer < 7; layer++) {
                if (layer != 4) {
                    Actor nextActor;
                    for (Actor actor = layers[layer]; actor != null; actor = nextActor) {
                        // The successor is saved before the update, so the walk goes on from the
                        // right actor even if this one is unlinked or relinked during its update.
                        nextActor = actor.nextInLayer;
                        // Hit marks last one frame: they are wiped before the actor updates.
                        if (actor.hitFlags != null) {
                            for (int i = 0; i < actor.hitFlags.length; i++) {
                                actor.hitFlags[i] = false;
                                actor.hitPending = false;
                            }
                        }
                        // Opens profiling section 6; it is closed on the shared postUpdate path at
                        // the end of the type switch.
                        GameEngine.profileBegin(6);
                        // A branch can leave this labelled block to skip the shared postUpdate at
                        // its end; the sort key and touch check after the block still run.
                        actorUpdate: {
                            // Keeps the actor if it is type -3, on screen, or persistent; any
                            // other off-screen actor goes to the removal branch.
                            if (actor.type != -10 && actor.type == -3 || !actor.offScreen || actor.isPersistent()) {
                                // Types other than 49, 24, 51, 44 and -5 reach the type switch
                                // only when isPersistent() is true; otherwise they only get
                                // postUpdate.
                                if (actor.type != 49 && actor.type != 24 && actor.type != 51 && actor.type != 44 && actor.type != -5 && !actor.isPersistent()) {
                                    actor.postUpdate();
                                } else if (cinematic && actor.isEnemy() || GameEngine.hero.state == 72 && actor.isEnemy()) {
                                    if (actor.selected) {
                                        actor.sprite.update(GameEngine.frameTime);
                                    }
                                } else {
                                    // Dispatch on type. A plain break leaves the switch and
                                    // reaches postUpdate, while break actorUpdate skips it.
                                    typeSwitch: switch (actor.type) {
                                        // Fader: animates and fades until finished.
                                        case -12:
                                            if (!actor.finished) {
                                                if (!actor.animPaused) {
                                                    actor.sprite.update(GameEngine.frameTime);
                                                }
                                                actor.updateFader();
                                            }
                                            break;
                                        // Credits scroll upward; the text is laid out again at
                                        // width 450 only when creditsDirty is set, and the flag is
                                        // then cleared.
                                        case -11:
                                            if (!actor.disabled) {
                                                if (GameEngine.creditsDirty) {
                                                    GameEngine.creditsLayout = GameEngine.fonts[2].layout(GameEngine.creditsText, 450, 999999);
                                                    GameEngine.creditsDirty = false;
                                                }
                                                // 7680 is 30 pixels shifted by 8, so the text rises
                                                // 30 pixels per 1024 frameTime units; for a
                                                // frameTime of 40 that is 40 * 7680 >> 10 = 300
                                                // units, about 1.2 pixels.
                                                actor.posY -= frameTime * 7680 >> 10;
                                                // Stops once the text has risen by the whole block,
                                                // lineHeight times the first layout entry; the actor
                                                // then removes itself and the previous game state
                                                // comes back.
                                                if (actor.posY < -(GameEngine.lineHeight * GameEngine.creditsLayout[0] << 8)) {
                                                    actor.remove();
                                                    GameEngine.setState(GameEngine.previousState);
                                                }
                                            }
                                            break actorUpdate;
                                        // Cutscene actor: its sprite still animates while disabled
                                        // or finished, and only the cutscene logic stops.
                                        case -10:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateCutsceneActor();
                                            }
                                            break;
                                        // Ends the cutscene the first time it is updated and
                                        // releases itself in the same frame.
                                        case -9:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            endCutscene();
                                            releaseActor(actor);
                                            break;
                                        // Cutscene director: it moves to the view centre, strikes,
                                        // and then moves off towards larger x.
                                        case -8:
                                            if (!actor.disabled) {
                                                actor.sprite.update(GameEngine.frameTime);
                                                // Read once after the sprite update, so every state
                                                // tests the same result for completion.
                                                boolean animDone = actor.sprite.isAnimationDone();
                                                switch (actor.state) {
                                                    case 0:
                                                        {
                                                            // The sum is formed before the shift, so the target
                                                            // is view point (240, 160) in world units; with
                                                            // cameraX 100 that is 340 << 8 = 87040.
                                                            int targetX = Sprite.cameraX(1) + 240 << 8;
                                                            int targetY = Sprite.cameraY(1) + 160 << 8;
                                                            // Speed 51200 is 200 pixels shifted by 8.
                                                            actor.moveTowards(targetX, targetY, 51200);
                                                            // Moves on to state 6 only when both coordinates
                                                            // equal the target exactly.
                                                            if (GameEngine.abs(targetX - actor.posX) == 0 && GameEngine.abs(targetY - actor.posY) == 0) {
                                                                actor.setDirectorState(6);
                                                            }
                                                            break;
                                                        }
                                                    case 1:
                                                        // In mode 1 the strike is tested against the single
                                                        // target on every frame of the animation; the
                                                        // knockback, selection and shake repeat on each
                                                        // overlapping frame, and only the feedback is
                                                        // limited to once.
                                                        if (cutsceneMode == 1) {
                                                            int[] attackBox = actor.getAttackBox();
                                                            if (isValidBox(attackBox) && boxesOverlap(attackBox, cutsceneTarget.getHitBox())) {
                                                                cutsceneStep = -1;
                                                                cutsceneTarget.knockBack(0, 10, 0);
                                                                cutsceneTarget.selected = true;
                                                                GameEngine.shakeScreen(4);
                                                                if (cutsceneSoundPending) {
                                                                    GameEngine.triggerFeedback(1, 25, false);
                                                                    cutsceneSoundPending = false;
                                                                }
                                                            }
                                                        }
                                                        // When the strike animation ends, mode 1 stuns the
                                                        // target and strikes again if another selectable
                                                        // enemy remains, or leaves if none does; any other
                                                        // mode hits every enemy in view at once and leaves.
                                                        if (animDone) {
                                                            if (cutsceneMode == 1) {
                                                                cutsceneTarget.stunned = true;
                                                                if (findSelectableEnemy() == null) {
                                                                    actor.setDirectorState(3);
                                                                } else {
                                                                    actor.setDirectorState(4);
                                                                }
                                                            } else {
                                                                Actor other = firstActor;
                                                                // The sweep box is the view widened by 13440 (52.5
                                                                // pixels) on each side and extended 105 pixels
                                                                // below; an enemy must lie strictly between top and
                                                                // bottom.
                                                                int right = Sprite.cameraX(1) + GameEngine.viewWidth() << 8;
                                                                int left = Sprite.cameraX(1) << 8;
                                                                int top = Sprite.cameraY(1) << 8;
                                                                int bottom = Sprite.cameraY(1) + GameEngine.viewHeight() + 105 << 8;
                                                                boolean hitAny = false;
                                                                for (; other != null; other = other.next) {
                                                                    if (other.isEnemy() && other.posX + 13440 >= left
                                                                            && other.posX - 13440 < right && other.posY > top
                                                                            && other.posY < bottom) {
                                                                        other.knockBack(0, 10, 0);
                                                                        other.stunned = true;
                                                                        other.selected = true;
                                                                        hitAny = true;
                                                                    }
                                                                }
                                                                // Feedback plays only if at least one enemy was hit,
                                                                // while the screen shakes in either case.
                                                                if (hitAny) {
                                                                    GameEngine.triggerFeedback(1, 25, false);
                                                                }
                                                                GameEngine.shakeScreen(4);
                                                                actor.setDirectorState(3);
                                                            }
                                                        }
                                                        break;
                                                    // State 2 leads into the strike once its animation
                                                    // ends.
                                                    case 2:
                                                        if (animDone) {
                                                            actor.setDirectorState(1);
                                                        }
                                                        break;
                                                    // State 3 moves towards a point 960 pixels to the
                                                    // right of the camera x; this switch has no
                                                    // transition out of it.
                                                    case 3:
                                                        actor.moveTowards(Sprite.cameraX(1) + 960 << 8, Sprite.cameraY(1) + 160 << 8, 51200);
                                                        break;
                                                    // States 4 and 5 are lead-ins that pass to 2 and 3
                                                    // once their animation ends.
                                                    case 4:
                                                        if (animDone) {
                                                            actor.setDirectorState(2);
                                                        }
                                                        break;
                                                    case 5:
                                                        if (animDone) {
                                                            actor.setDirectorState(3);
                                                        }
                                                        break;
                                                    // State 6 ends the arrival. With no selectable enemy
                                                    // the director leaves, and mode 1 goes to 4;
                                                    // otherwise every enemy in view is put into a
                                                    // reaction state for its type before the strike in
                                                    // state 1.
                                                    case 6:
                                                        if (animDone) {
                                                            if (findSelectableEnemy() == null) {
                                                                actor.setDirectorState(3);
                                                            } else if (cutsceneMode == 1) {
                                                                actor.setDirectorState(4);
                                                            } else {
                                                                int right = Sprite.cameraX(1) + GameEngine.viewWidth() << 8;
                                                                int left = Sprite.cameraX(1) << 8;
                                                                int top = Sprite.cameraY(1) << 8;
                                                                int bottom = Sprite.cameraY(1) + GameEngine.viewHeight() + 105 << 8;
                                                                for (Actor other = firstActor; other != null; other = other.next) {
                                                                    if (other.isEnemy() && other.posX + 13440 >= left
                                                                            && other.posX - 13440 < right && other.posY > top
                                                                            && other.posY < bottom) {
                                                                        other.selected = true;
                                                                        // Each enemy type gets its own reaction: brutes
                                                                        // state 9, bosses state 15 with the timer reset
                                                                        // unless params[14] is 1, giants state 16 with the
                                                                        // timer reset, and heavies a stun of 120.
                                                                        if (other.type == 45) {
                                                                            other.setBruteState(9);
                                                                        } else if (other.type == 49) {
                                                                            other.setBossState(15);
                                                                            if (other.params[14] != 1) {
                                                                                other.stateTimer = 0;
                                                                            }
                                                                        } else if (other.type == 50) {
                                                                            other.setGiantState(16);
                                                                            other.stateTimer = 0;
                                                                        } else if (other.type == 51) {
                                                                            other.stunFor(120);
                                                                        }
                                                                    }
                                                                }
                                                                actor.setDirectorState(1);
                                                            }
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Leaves the type switch for the shared postUpdate.
                                                break;
                                            }
                                            // Reached only while disabled, so a disabled director
                                            // skips postUpdate.
                                            break actorUpdate;
                                        // Marker: with params[0] of 0 it shows the fixed frame
                                        // params[1] instead of animating.
                                        case -7:
                                            if (!actor.animPaused) {
                                                if (actor.params[0] == 0) {
                                                    actor.sprite.setFrame(actor.params[1]);
                                                } else {
                                                    actor.sprite.update(GameEngine.frameTime);
                                                }
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateMarker();
                                            }
                                            break;
                                        // Helper: in state 1 it shows the fixed frame params[8].
                                        case -5:
                                            if (!actor.animPaused) {
                                                if (actor.state == 1) {
                                                    actor.sprite.setFrame(actor.params[8]);
                                                } else {
                                                    actor.sprite.update(GameEngine.frameTime);
                                                }
                                            }
                                            // Helper logic runs only in game state 0.
                                            if (!actor.disabled && !actor.finished && GameEngine.gameState == 0) {
                                                actor.updateHelper();
                                            }
                                            break;
                                        // One-shot effect that rides on followTarget; when its
                                        // animation ends it disables, finishes and pauses itself
                                        // instead of being removed.
                                        case -4:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (followTarget != null) {
                                                actor.posX = followTarget.posX;
                                                // Placed height units above the target on the y
                                                // axis.
                                                actor.posY = followTarget.posY - actor.height;
                                            }
                                            if (actor.sprite.isAnimationDone()) {
                                                actor.disabled = true;
                                                actor.finished = true;
                                                actor.animPaused = true;
                                            }
                                            break;
                                        // Follower: it is kept even when off screen and always
                                        // runs its follow logic.
                                        case -3:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            actor.updateFollower();
                                            break;
                                        // A type of -1 is removed on the frame it reaches this
                                        // switch.
                                        case -1:
                                            actor.remove();
                                            break;
                                        // Trigger zone: it checks whether the watched actor is
                                        // inside a rectangle or polygon and activates when it is.
                                        case 7:
                                            if (!actor.disabled) {
                                                GameEngine.profileBegin(13);
                                                // Kinds 6, 7 and 8, and zones without bit 0x1000, do
                                                // nothing here.
                                                if (actor.params[0] != 6 && actor.params[0] != 7 && actor.params[0] != 8
                                                        && (actor.flags & 0x1000) != 0) {
                                                    int targetX = 0;
                                                    int targetY = 0;
                                                    // The anchor is looked up by params[13] only while
                                                    // none is cached; once found it is kept.
                                                    if (actor.anchorActor == null && actor.params[13] > 0) {
                                                        actor.anchorActor = findActor(actor.params[13], 1);
                                                    }
                                                    Actor anchor = actor.anchorActor;
                                                    if (anchor != null) {
                                                        // Centres the zone on the anchor: half the width,
                                                        // params[1] >> 1, is shifted to world units, so
                                                        // params[1] of 64 puts posX 32 << 8 = 8192 to the
                                                        // left of the anchor.
                                                        actor.posX = anchor.posX - (actor.params[1] >> 1 << 8);
                                                        actor.posY = anchor.posY - (actor.params[2] >> 1 << 8);
                                                        if (actor.params[11] > 0) {
                                                            /* Move the polygon zone along with its anchor */
                                                            Actor zone = actor.getPolygonZone();
                                                            // The first point is pinned to posX, posY, and the
                                                            // same delta is added to every point, so the shape
                                                            // keeps its form as the anchor moves.
                                                            int dx = actor.posX - zone.polyPoints[0];
                                                            int dy = actor.posY - zone.polyPoints[1];
                                                            int length = zone.polyPoints.length;
                                                            for (int i = 0; i < length; i += 2) {
                                                                zone.polyPoints[i] = zone.polyPoints[i] + dx;
                                                                zone.polyPoints[i + 1] = zone.polyPoints[i + 1] + dy;
                                                            }
                                                        } else {
                                                            // Without a polygon, the rectangle is rebuilt around
                                                            // the anchor, params[1] wide and params[2] high.
                                                            actor.rect[0] = anchor.posX - (actor.params[1] >> 1 << 8);
                                                            actor.rect[1] = anchor.posY - (actor.params[2] >> 1 << 8);
                                                            actor.rect[2] = anchor.posX + (actor.params[1] >> 1 << 8);
                                                            actor.rect[3] = anchor.posY + (actor.params[2] >> 1 << 8);
                                                        }
                                                    }
                                                    // A positive params[4] watches the actor with that
                                                    // tag, cached after the first successful lookup;
                                                    // otherwise the hero is watched.
                                                    if (actor.params[4] > 0) {
                                                        if (actor.triggerActor == null) {
                                                            actor.triggerActor = findActorByTag(actor.params[4]);
                                                        }
                                                        Actor watched = actor.triggerActor;
                                                        if (watched != null) {
                                                            targetX = watched.posX;
                                                            targetY = watched.posY;
                                                            // With params[12] of 1, an airborne watched actor
                                                            // leaves the switch before any test, so the zone
                                                            // neither fires nor clears 0x4000 on that frame.
                                                            if (actor.params[12] == 1 && watched.height > 0) {
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        targetX = GameEngine.hero.posX;
                                                        targetY = GameEngine.hero.posY;
                                                        if (actor.params[12] == 1 && GameEngine.hero.height > 0) {
                                                            break;
                                                        }
                                                    }
                                                    // Polygon zones test the bounding box first; a point
                                                    // outside either shape clears 0x4000 and stops the
                                                    // update.
                                                    if (actor.params[11] > 0) {
                                                        Actor zone = actor.getPolygonZone();
                                                        if (!pointInBox(targetX, targetY, zone.polyBounds) || !pointInPolygon(targetX, targetY, zone.polyPoints)) {
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                        // Polygon zones with params[12] of 1 also refuse
                                                        // while the hero is airborne, and they clear 0x4000.
                                                        if (actor.params[12] == 1 && GameEngine.hero.height > 0) {
                                                            GameEngine.log("over ground poly");
                                                            actor.flags &= ~0x4000;
                                                            break;
                                                        }
                                                    } else if (targetX < actor.rect[0] || targetX > actor.rect[2] || targetY < actor.rect[1]
                                                            || targetY > actor.rect[3]) {
                                                        // For kinds 2 and 19 to 22, a target outside the
                                                        // rectangle runs script params[9] with argument 21
                                                        // on every such frame; other kinds clear 0x4000.
                                                        switch (actor.params[0]) {
                                                            case 2:
                                                            case 19:
                                                            case 20:
                                                            case 21:
                                                            case 22:
                                                                if (actor.params[9] != 0) {
                                                                    GameEngine.startScript(actor.params[9], 21, -1, -1);
                                                                }
                                                                break;
                                                            default:
                                                                if ((actor.flags & 0x4000) != 0) {
                                                                    actor.flags &= ~0x4000;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    // Inside the zone, activation is skipped in game
                                                    // states 1 and 2, and a zone that watches the hero
                                                    // does not fire while the hero has no health left.
                                                    if (GameEngine.gameState != 2 && GameEngine.gameState != 1) {
                                                        if (actor.params[4] <= 0 && GameEngine.hero.health <= 0) {
                                                            GameEngine.log("Dead hero cannot activate a trigger!");
                                                        } else {
                                                            actor.activateTrigger();
                                                        }
                                                    }
                                                    GameEngine.profileEnd(13);
                                                }
                                            }
                                            break;
                                        // In timed mode, once the time left runs out, the actor
                                        // switches to type -1 and clears its flag, so this fires
                                        // once.
                                        case 9:
                                            if (GameTuning.timedMode && actor.expiresWithTimer && GameEngine.timeLeft <= 0) {
                                                actor.type = -1;
                                                actor.expiresWithTimer = false;
                                            }
                                            break;
                                        // Flyer: its update method runs every frame with no
                                        // disabled check here.
                                        case 10:
                                            actor.updateFlyer();
                                            break;
                                        // Plain effect, timed in profiling section 12.
                                        case 20:
                                            {
                                                GameEngine.profileBegin(12);
                                                actor.updateEffect();
                                                GameEngine.profileEnd(12);
                                                break;
                                            }
                                        // Effect whose sub-state is params[1]: -1 plays once, 0
                                        // sits at layer offset 10, and 1 to 4 form the drop cycle
                                        // below.
                                        case 21:
                                            {
                                                GameEngine.profileBegin(12);
                                                if (!actor.animPaused) {
                                                    actor.sprite.update(GameEngine.frameTime);
                                                }
                                                // Effect 1 on animation 7 stays with the hero, one
                                                // pixel (256 units) above its position.
                                                if (actor.effectId == 1 && actor.animId == 7) {
                                                    actor.posX = GameEngine.hero.posX;
                                                    actor.posY = GameEngine.hero.posY - 256;
                                                }
                                                // Effect 29 is pinned to a screen corner, x 480 or 0
                                                // depending on sprite orientation, and skips the
                                                // rest of the update, including postUpdate.
                                                if (actor.effectId == 29) {
                                                    if (actor.sprite.getOrientation() == 2) {
                                                        actor.x = 480;
                                                        actor.y = 0;
                                                    } else {
                                                        actor.x = 0;
                                                        actor.y = 0;
                                                    }
                                                    actor.syncScreenPosition();
                                                    break actorUpdate;
                                                }
                                                // Animation chaining: effect 30 moves from animation
                                                // 1 to 2, and effect 10 from 5 to 6, once the
                                                // current one ends.
                                                if (actor.sprite.isAnimationDone()) {
                                                    if (actor.effectId == 30 && actor.sprite.getAnimation() == 1) {
                                                        actor.sprite.setAnimation(2, -1);
                                                    } else if (actor.effectId == 10 && actor.sprite.getAnimation() == 5) {
                                                        actor.sprite.setAnimation(6, -1);
                                                    }
                                                }
                                                // A one-shot effect marks itself for removal when
                                                // its animation ends, unless it is disabled.
                                                if (!actor.disabled && actor.params[1] == -1 && actor.sprite.isAnimationDone()) {
                                                    actor.type = -1;
                                                }
                                                if (actor.params[1] == 0) {
                                                    actor.setLayerOffset(10);
                                                }
                                                if (!actor.disabled && !cinematic) {
                                                    switch (actor.params[1]) {
                                                        // Waiting drop: groundY is taken from the first
                                                        // waiting position and kept as the landing line for
                                                        // every later cycle.
                                                        case 1:
                                                            {
                                                                if (actor.groundY == -1) {
                                                                    actor.groundY = actor.posY;
                                                                }
                                                                boolean canFall;
                                                                // Limits countdowns near the hero. A drop whose
                                                                // countdown has not started (timer 1500 or more) is
                                                                // held while two other waiting drops within 53760
                                                                // (210 pixels) of a grounded hero are already
                                                                // counting down.
                                                                countFalling: {
                                                                    if (GameEngine.hero.onGround && GameEngine.distance(actor.posX - GameEngine.hero.posX) <= 53760
                                                                            && actor.timer >= 1500) {
                                                                        Actor other = firstActor;
                                                                        int falling = 0;
                                                                        while (other != null) {
                                                                            if (other != actor && other.type == 21 && !other.disabled
                                                                                    && other.params[1] == 1 && other.timer < 1500
                                                                                    && GameEngine.distance(other.posX - GameEngine.hero.posX) <= 53760) {
                                                                                if (++falling >= 2) {
                                                                                    canFall = false;
                                                                                    break countFalling;
                                                                                }
                                                                            }
                                                                            other = other.next;
                                                                        }
                                                                    }
                                                                    // Every path that does not leave the block early
                                                                    // allows the fall.
                                                                    canFall = true;
                                                                }
                                                                if (canFall) {
                                                                    // When the countdown passes zero, the drop falls;
                                                                    // the new random value from 750 to 1500 is the pause
                                                                    // that case 3 counts down after landing.
                                                                    if (actor.timer < 0) {
                                                                        actor.timer = GameEngine.random(750, 1500);
                                                                        actor.params[1] = 2;
                                                                        break;
                                                                    }
                                                                    // While counting down, the drop stays 15 to 30
                                                                    // pixels above the top of the view, with the offset
                                                                    // re-rolled every frame.
                                                                    actor.timer -= GameEngine.frameTime;
                                                                    actor.posY = Sprite.cameraY(1) - GameEngine.random(15, 30) << 8;
                                                                }
                                                                break;
                                                            }
                                                        // Falling: each frame the drop moves down a random 6
                                                        // to maxFallSpeed pixels.
                                                        case 2:
                                                            {
                                                                actor.posY += GameEngine.random(6, maxFallSpeed) << 8;
                                                                actor.depth = actor.groundY > GameEngine.hero.posY ? GameEngine.hero.depth + 1 : GameEngine.hero.depth;
                                                                Actor other = firstActor;
                                                                while (other != null) {
                                                                    // Airborne grunts and brutes more than 4608 (18
                                                                    // pixels) from the landing line are out of the
                                                                    // drop's lane and skipped, unless ignoreLaneCheck is
                                                                    // set; grounded ones are always tested.
                                                                    if ((other.type == 44 || other.type == 45) && !other.onGround && !ignoreLaneCheck
                                                                            && GameEngine.abs(other.posY - actor.groundY) > 4608) {
                                                                        other = other.next;
                                                                        continue;
                                                                    }
                                                                    // A live grunt not in state 4, 34, 35 or 36 takes 10
                                                                    // damage and enters state 4, or state 2 when this
                                                                    // empties its health; the drop then plays its
                                                                    // landing animation once.
                                                                    if (other.type == 44 && other.state != 4 && other.state != 34
                                                                            && other.state != 35 && other.state != 36 && other.health > 0
                                                                            && boxesOverlap(actor.getHitBox(), other.getHitBox())) {
                                                                        other.blocking = false;
                                                                        other.setGruntState(4);
                                                                        GameEngine.addScore(3, 10);
                                                                        other.health -= 10;
                                                                        if (other.health <= 0) {
                                                                            other.setGruntState(2);
                                                                        }
                                                                        if (GameEngine.soundEnabled) {
                                                                            GameEngine.playSound(GameEngine.hitSound, false);
                                                                        }
                                                                        actor.params[1] = 3;
                                                                        actor.sprite.setAnimation(1, 1);
                                                                        GameEngine.spawnImpact(actor, 1);
                                                                        // The break leaves only the scan loop, so the
                                                                        // landing test below still runs on this frame.
                                                                        break;
                                                                    }
                                                                    // Brutes are skipped in states 6, 38, 39 and 40 or
                                                                    // when dead; a hit costs them 20 and sets state 6,
                                                                    // or 22 when it is fatal.
                                                                    if (other.type != 45 || other.state == 6 || other.state == 38
                                                                            || other.state == 39 || other.state == 40 || other.health <= 0
                                                                            || !boxesOverlap(actor.getHitBox(), other.getHitBox())) {
                                                                        other = other.next;
                                                                        continue;
                                                                    }
                                                                    other.health -= 20;
                                                                    other.setBruteState(6);
                                                                    if (other.health <= 0) {
                                                                        other.setBruteState(22);
                                                                    }
                                                                    actor.params[1] = 3;
                                                                    actor.sprite.setAnimation(1, 1);
                                                                    GameEngine.spawnImpact(actor, 1);
                                                                    break;
                                                                }
                                                                // Landing: once posY reaches groundY, the drop snaps
                                                                // onto it and starts its landing animation.
                                                                if (actor.groundY <= actor.posY) {
                                                                    actor.posY = actor.groundY;
                                                                    actor.params[1] = 3;
                                                                    actor.sprite.setAnimation(1, 1);
                                                                    GameEngine.spawnImpact(actor, 1);
                                                                }
                                                                break;
                                                            }
                                                        // Landed: after the animation, a one-shot drop
                                                        // (params[2] of 1) marks itself for removal; a
                                                        // repeating one hides above the view and counts down
                                                        // its pause, then goes back to waiting with timer
                                                        // 1500.
                                                        case 3:
                                                            if (actor.sprite.isAnimationDone()) {
                                                                if (actor.params[2] == 1) {
                                                                    actor.type = -1;
                                                                } else {
                                                                    actor.posY = Sprite.cameraY(1) - GameEngine.random(15, 30) << 8;
                                                                    actor.timer -= GameEngine.frameTime;
                                                                    actor.finished = true;
                                                                }
                                                            }
                                                            if (actor.timer < 0) {
                                                                actor.params[1] = 1;
                                                                actor.sprite.setAnimation(0, -1);
                                                                actor.timer = 1500;
                                                                actor.finished = false;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                // Sub-state 4 rises: the first live grunt not in
                                                // state 4, or brute not in state 6, that it overlaps
                                                // is hit and the effect explodes; once above the top
                                                // of the view it is finished.
                                                if (actor.params[1] == 4 && !actor.finished) {
                                                    for (Actor other = firstActor; other != null; other = other.next) {
                                                        if (other.type == 44 && other.state != 4 && other.health > 0
                                                                && boxesOverlap(actor.getHitBox(), other.getHitBox())) {
                                                            other.blocking = false;
                                                            // Grunts take 10 through takeDamage and add score,
                                                            // while brutes lose all their health.
                                                            other.takeDamage(10);
                                                            GameEngine.addScore(10, 10);
                                                            actor.explode();
                                                            break;
                                                        }
                                                        if (other.type == 45 && other.state != 6 && other.health > 0
                                                                && boxesOverlap(actor.getHitBox(), other.getHitBox())) {
                                                            other.health = 0;
                                                            other.setBruteState(22);
                                                            actor.explode();
                                                            break;
                                                        }
                                                    }
                                                    int cameraTop = Sprite.cameraY(1) << 8;
                                                    if (actor.posY < cameraTop) {
                                                        actor.finished = true;
                                                    }
                                                }
                                                // Every type 21 effect reaches updateEffect,
                                                // whatever its sub-state.
                                                actor.updateEffect();
                                                GameEngine.profileEnd(12);
                                                break;
                                            }
                                        // Prop: it animates, and its logic runs while neither
                                        // disabled nor finished.
                                        case 23:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateProp();
                                            }
                                            break;
                                        // Creature: it animates, and its logic runs while neither
                                        // disabled nor finished.
                                        case 24:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateCreature();
                                            }
                                            break;
                                        // Hazard: it animates, and its logic runs while neither
                                        // disabled nor finished.
                                        case 25:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateHazard();
                                            }
                                            break;
                                        // Drifter: in state 1 it moves vertically, and once its
                                        // frame has left the 480 by 320 view on one side it is
                                        // moved to the opposite side using the frame's offsets and
                                        // size.
                                        case 26:
                                            if (!actor.disabled) {
                                                actor.sprite.update(GameEngine.frameTime);
                                                switch (actor.state) {
                                                    case 1:
                                                        {
                                                            /* Wrap around the screen edges */
                                                            int top = actor.sprite.getAnimationSet().topOffset(actor.sprite.getFrameId());
                                                            int bottom = actor.sprite.getAnimationSet().frameHeight(actor.sprite.getFrameId()) + top;
                                                            actor.posY += actor.params[2] == 1 ? actor.params[3] : -actor.params[3] << 8;
                                                            // Past the top edge it is placed at the bottom, and
                                                            // past the bottom edge at the top.
                                                            if (actor.y + bottom < 0) {
                                                                actor.posY = Sprite.cameraY(1) + 320 - top << 8;
                                                            } else if (actor.y - top > 320) {
                                                                actor.posY = Sprite.cameraY(1) + bottom << 8;
                                                            }
                                                            int left = actor.sprite.getAnimationSet().leftOffset(actor.sprite.getFrameId());
                                                            int right = actor.sprite.getAnimationSet().frameWidth(actor.sprite.getFrameId()) + left;
                                                            // Past the right edge it is placed at the left, and
                                                            // past the left edge at the right.
                                                            if (actor.x + left > 480) {
                                                                actor.posX = Sprite.cameraX(1) + right << 8;
                                                                break;
                                                            }
                                                            if (actor.x - left < 0) {
                                                                actor.posX = Sprite.cameraX(1) + 480 - left << 8;
                                                            }
                                                            break;
                                                        }
                                                    default:
                                                        break;
                                                }
                                                // Leaves the type switch for postUpdate; the break
                                                // actorUpdate below is reached only while disabled.
                                                break;
                                            }
                                            break actorUpdate;
                                        // Scenery: it animates and updates only until finished.
                                        case 27:
                                            if (!actor.finished) {
                                                if (!actor.animPaused) {
                                                    actor.sprite.update(GameEngine.frameTime);
                                                }
                                                actor.updateScenery();
                                            }
                                            break;
                                        // Dropper: it releases three drops in a staggered round,
                                        // then pauses for params[0] before the next round.
                                        case 28:
                                            if (!actor.disabled) {
                                                switch (actor.state) {
                                                    case 0:
                                                        {
                                                            // State 0 runs a round: a drop in state 1 animates,
                                                            // and the current drop counts down dropDelay before
                                                            // releasing the next one.
                                                            boolean allDone = true;
                                                            for (int i = 0; i < 3; i++) {
                                                                // Drop states other than 0 are recomputed each
                                                                // frame: 2 once the animation is done, otherwise 1.
                                                                if (dropStates[i][2] != 0) {
                                                                    dropStates[i][2] = dropSprites[i].isAnimationDone() ? 2 : 1;
                                                                }
                                                                if (dropStates[i][2] == 1) {
                                                                    dropSprites[i].update(GameEngine.frameTime);
                                                                    if (i == currentDrop) {
                                                                        actor.dropDelay -= GameEngine.frameTime;
                                                                        // The third drop has no successor. Example: with a
                                                                        // delay of 600, drop 1 starts after 600 time units
                                                                        // of drop 0 animating, and drop 2 starts a fresh
                                                                        // random 500 to 800 later.
                                                                        if (actor.dropDelay <= 0 && i + 1 < 3) {
                                                                            currentDrop = i + 1;
                                                                            // The newly started drop is reached later in the
                                                                            // same loop, so it animates from this frame on.
                                                                            dropStates[i + 1][2] = 1;
                                                                            actor.dropDelay = GameEngine.random(500, 800);
                                                                        }
                                                                    }
                                                                }
                                                                if (allDone && dropStates[i][2] == 1) {
                                                                    allDone = false;
                                                                }
                                                            }
                                                            // When no drop is still falling, the dropper pauses
                                                            // in state 1 for params[0].
                                                            if (allDone) {
                                                                actor.setDropperState(1);
                                                                actor.stateTimer = actor.params[0];
                                                            }
                                                            break;
                                                        }
                                                    case 1:
                                                        // After the pause a new round starts: drops get a
                                                        // random x across 480 pixels of the view, start just
                                                        // above its top by their frame's top offset, and
                                                        // only the first is released.
                                                        actor.stateTimer -= GameEngine.frameTime;
                                                        if (actor.stateTimer <= 0) {
                                                            actor.setDropperState(0);
                                                            currentDrop = 0;
                                                            actor.dropDelay = GameEngine.random(500, 800);
                                                            for (int i = 0; i < 3; i++) {
                                                                // Entries without a sprite are left as they were.
                                                                if (dropSprites[i] != null) {
                                                                    dropSprites[i].setAnimation(actor.animId, 1);
                                                                    int top = dropSprites[i].getAnimationSet().topOffset(dropSprites[i].getFrameId());
                                                                    dropStates[i][0] = Sprite.cameraX(GameTuning.gameLayer) + GameEngine.random(0, 480) << 8;
                                                                    dropStates[i][1] = Sprite.cameraY(GameTuning.gameLayer) - top << 8;
                                                                    if (i == 0) {
                                                                        dropStates[i][2] = 1;
                                                                    } else {
                                                                        dropStates[i][2] = 0;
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
                                            break actorUpdate;
                                        // Barrier: its frame freezes once finished.
                                        case 29:
                                            if (!actor.animPaused && !actor.finished) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateBarrier();
                                            }
                                            break;
                                        // Generator logic runs unless disabled.
                                        case 41:
                                            if (!actor.disabled) {
                                                actor.updateGenerator();
                                            }
                                            break;
                                        // Spawner logic runs unless disabled.
                                        case 42:
                                            if (!actor.disabled) {
                                                actor.updateSpawner();
                                            }
                                            break;
                                        // Captive NPC paired with a brute (type 45) through
                                        // partner and captor; it frees the brute, pays rewards,
                                        // then walks away.
                                        case 43:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                if (actor.partner != null && actor.partner.type == 45) {
                                                    // While the partner is in state 43, its attack box
                                                    // can hurt the hero and the NPC, and any frame in
                                                    // which the NPC is overlapped skips the rest of this
                                                    // update.
                                                    if (actor.partner.state == 43) {
                                                        boolean hurt = false;
                                                        // The hero takes the partner's params[23] when the
                                                        // partner's attack box overlaps the hero and
                                                        // canDealDamage allows it.
                                                        if (actor.partner != null && boxesOverlap(GameEngine.hero.getHitBox(), actor.partner.getAttackBox()) && actor.partner.canDealDamage()) {
                                                            GameEngine.hero.takeDamage(actor.partner.params[23]);
                                                        }
                                                        // The NPC loses 35 health at most once per 500 time
                                                        // units of hurtCooldown, and no hit lands while the
                                                        // current action is the block action.
                                                        if (boxesOverlap(actor.getHitBox(), actor.partner.getAttackBox()) && GameEngine.currentAction != GameTuning.blockAction) {
                                                            if (actor.hurtCooldown <= 0) {
                                                                actor.health -= 35;
                                                                actor.hurtDirection = actor.posX - actor.partner.posX > 0 ? 1 : 0;
                                                                // A kind 8 NPC plays reaction state 11 on each hit.
                                                                if (8 == actor.params[4]) {
                                                                    actor.setNpcState(11);
                                                                }
                                                                GameEngine.log(new StringBuffer().append("hurt NPC:").append(actor.health)
                                                                        .toString());
                                                                // Health below zero sends the NPC to state 8.
                                                                if (actor.health < 0) {
                                                                    actor.setNpcState(8);
                                                                }
                                                                actor.hurtCooldown = 500;
                                                            }
                                                            hurt = true;
                                                        }
                                                        if (hurt) {
                                                            break;
                                                        }
                                                    }
                                                    // In state 12, the NPC's attack box overlapping the
                                                    // partner sends the partner to state 46 unless a
                                                    // cinematic is running; the rest of the update is
                                                    // skipped.
                                                    if (actor.state == 12 && boxesOverlap(actor.partner.getHitBox(), actor.getAttackBox())) {
                                                        if (!cinematic) {
                                                            actor.partner.setBruteState(46);
                                                        }
                                                        break;
                                                    }
                                                }
                                                // The state machine starts here; hurtCooldown runs
                                                // down on each frame that reaches this point.
                                                boolean animDone = actor.sprite.isAnimationDone();
                                                actor.hurtCooldown -= GameEngine.frameTime;
                                                switch (actor.state) {
                                                    // State 0 finds the partner by tag params[0] for
                                                    // kinds 3, 4 and 8 and binds it: the brute enters
                                                    // state 43 with this NPC as captor, and the two get
                                                    // opposite facing values. Until a brute is found,
                                                    // the lookup repeats every frame.
                                                    case 0:
                                                        switch (actor.params[4]) {
                                                            case 3:
                                                            case 4:
                                                                // For kinds 3 and 4, binding leads straight to state
                                                                // 1, and a partner already set leads to state 2
                                                                // instead.
                                                                if (actor.partner == null) {
                                                                    actor.partner = findActorByTag(actor.params[0]);
                                                                    if (actor.partner != null && actor.partner.type == 45) {
                                                                        actor.partner.facing = actor.partner.posX < actor.posX ? 1 : 0;
                                                                        actor.partner.setBruteState(43);
                                                                        actor.partner.captor = actor;
                                                                        actor.facing = actor.partner.posX < actor.posX ? 0 : 1;
                                                                        break;
                                                                    }
                                                                    break typeSwitch;
                                                                }
                                                                if (actor.params[4] != 3 && actor.params[4] != 4) {
                                                                    break typeSwitch;
                                                                }
                                                                actor.setNpcState(2);
                                                                break typeSwitch;
                                                            case 8:
                                                                // Kind 8 binds on one frame and reaches state 1 on
                                                                // the next.
                                                                if (actor.partner == null) {
                                                                    actor.partner = findActorByTag(actor.params[0]);
                                                                    if (actor.partner != null && actor.partner.type == 45) {
                                                                        actor.partner.facing = actor.partner.posX < actor.posX ? 1 : 0;
                                                                        actor.partner.setBruteState(43);
                                                                        actor.partner.captor = actor;
                                                                        actor.facing = actor.partner.posX < actor.posX ? 0 : 1;
                                                                    }
                                                                    break typeSwitch;
                                                                }
                                                                break;
                                                            default:
                                                                break typeSwitch;
                                                        }
                                                        actor.setNpcState(1);
                                                        break typeSwitch;
                                                    // State 1 holds the partner and moves to 2 once the
                                                    // brute's captor is cleared. Kind 8 also enters
                                                    // state 12 every 3000 units, and since specialTimer
                                                    // starts at 0 the first one comes at once.
                                                    case 1:
                                                        if (actor.partner != null && actor.partner.captor == null) {
                                                            actor.setNpcState(2);
                                                        }
                                                        if (8 == actor.params[4]) {
                                                            actor.specialTimer -= GameEngine.frameTime;
                                                            if (actor.specialTimer < 0) {
                                                                actor.specialTimer = 3000;
                                                                actor.setNpcState(12);
                                                            }
                                                        }
                                                        break typeSwitch;
                                                    // State 2 lets go of a partner marked for removal
                                                    // (type -1), or always for kind 8, and moves to 3.
                                                    case 2:
                                                        if (actor.partner != null && actor.partner.type == -1 || 8 == actor.params[4]) {
                                                            actor.partner.captor = null;
                                                            actor.setNpcState(3);
                                                        }
                                                        break typeSwitch;
                                                    case 3:
                                                        // After its animation the NPC drops rewards and
                                                        // leaves. The reward kind is remapped, 0 to 1 and 1
                                                        // to 0, while 2 and any other value pass through
                                                        // unchanged.
                                                        if (animDone) {
                                                            int rewardKind = actor.params[1];
                                                            int rewardCount = actor.params[2];
                                                            int rewardValue = actor.params[3];
                                                            switch (rewardKind) {
                                                                case 0:
                                                                    rewardKind = 1;
                                                                    break;
                                                                case 1:
                                                                    rewardKind = 0;
                                                                    break;
                                                                case 2:
                                                                    rewardKind = 2;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            spawnRewards(actor, rewardKind, rewardCount, rewardValue);
                                                            actor.partner = null;
                                                            // Exit speed params[5] is 51200 (200 pixels shifted
                                                            // by 8) for kind 8, and 25600 otherwise.
                                                            int exitMode = actor.params[8];
                                                            if (actor.params[4] == 8) {
                                                                actor.params[5] = 51200;
                                                            } else {
                                                                actor.params[5] = 25600;
                                                            }
                                                            // Exit mode 0 sets facing 1 and walks 122880 (480
                                                            // pixels) towards smaller x, mode 2 sets facing 0
                                                            // and walks the same distance towards larger x, and
                                                            // mode 1 uses state 10.
                                                            switch (exitMode) {
                                                                case 0:
                                                                    actor.facing = 1;
                                                                    actor.walkTo(actor.posX + 122880 * (actor.facing == 1 ? -1 : 1), actor.posY);
                                                                    break;
                                                                case 1:
                                                                    actor.setNpcState(10);
                                                                    break;
                                                                case 2:
                                                                    actor.facing = 0;
                                                                    actor.walkTo(actor.posX + 122880 * (actor.facing == 1 ? -1 : 1), actor.posY);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        break typeSwitch;
                                                    // States 5 and 6 return to state 0 when their
                                                    // animation ends.
                                                    case 5:
                                                        if (animDone) {
                                                            actor.setNpcState(0);
                                                        }
                                                        break typeSwitch;
                                                    case 6:
                                                        if (animDone) {
                                                            actor.setNpcState(0);
                                                        }
                                                        break typeSwitch;
                                                    // State 7 walks towards params[6] at params[5]; when
                                                    // stateTimer runs out, it snaps to (params[6],
                                                    // params[7]) and marks itself for removal. With
                                                    // speed 25600 and a frameTime of 40, one step is
                                                    // 25600 * 40 >> 10 = 1000 units, about 3.9 pixels.
                                                    case 7:
                                                        if (actor.stateTimer <= 0) {
                                                            actor.posX = actor.params[6];
                                                            actor.posY = actor.params[7];
                                                            actor.type = -1;
                                                        } else {
                                                            actor.stateTimer -= GameEngine.frameTime;
                                                            actor.posX += GameEngine.sign(actor.params[6] - actor.posX) * actor.params[5] * GameEngine.frameTime >> 10;
                                                        }
                                                        // A walking NPC whose health has run out goes to
                                                        // state 8.
                                                        if (actor.health <= 0 && actor.state != 8) {
                                                            actor.setNpcState(8);
                                                        }
                                                        break typeSwitch;
                                                    // State 8 waits for its animation. Then kind 6 drops
                                                    // rewards, marks itself for removal and frees its
                                                    // spawner slot with a 3000 cooldown, while kind 7
                                                    // shows message 218 and marks itself for removal.
                                                    case 8:
                                                        if (animDone) {
                                                            switch (actor.params[4]) {
                                                                case 6:
                                                                    {
                                                                        int rewardKind = actor.params[1];
                                                                        int rewardCount = actor.params[2];
                                                                        int rewardValue = actor.params[3];
                                                                        switch (rewardKind) {
                                                                            case 0:
                                                                                rewardKind = 1;
                                                                                break;
                                                                            case 1:
                                                                                rewardKind = 0;
                                                                                break;
                                                                            case 2:
                                                                                rewardKind = 2;
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        spawnRewards(actor, rewardKind, rewardCount, rewardValue);
                                                                        actor.type = -1;
                                                                        if (actor.spawner != null && actor.spawner.type == 42) {
                                                                            // The slot index comes from the spawner's own
                                                                            // params[10].
                                                                            actor.spawner.spawnSlots[actor.spawner.params[10]][0][2] = -1;
                                                                            actor.spawner.cooldown = 3000;
                                                                        }
                                                                        break;
                                                                    }
                                                                case 7:
                                                                    GameEngine.showMessage(218, 0);
                                                                    actor.type = -1;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        break typeSwitch;
                                                    // State 9 moves towards larger x at 25600 per 1024
                                                    // time units and is marked for removal once its
                                                    // screen x passes 480.
                                                    case 9:
                                                        actor.posX += GameEngine.frameTime * 25600 >> 10;
                                                        if (actor.x > 480) {
                                                            actor.type = -1;
                                                        }
                                                        break typeSwitch;
                                                    // States 11 and 12 return to 1 after their
                                                    // animation; 12 and 13 leave the inner switch for
                                                    // the shared check below, which also returns to 1
                                                    // when the animation ends.
                                                    case 11:
                                                        if (animDone) {
                                                            actor.setNpcState(1);
                                                        }
                                                        break typeSwitch;
                                                    case 12:
                                                        if (animDone) {
                                                            actor.setNpcState(1);
                                                        }
                                                        break;
                                                    case 13:
                                                        break;
                                                    default:
                                                        break typeSwitch;
                                                }
                                                if (animDone) {
                                                    actor.setNpcState(1);
                                                }
                                            }
                                            break;
                                        // Grunt: root motion, bounds clamping, AI, and the walk
                                        // back to the regroup point in game state 5.
                                        case 44:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                                if (actor.rootMotion) {
                                                    /* Apply the animation's own movement to the position */
                                                    if (actor.sprite.getFrameIndex() == 0 || actor.sprite.getFrameIndex() < actor.lastFrame) {
                                                        actor.motionX = 0;
                                                        actor.motionY = 0;
                                                    }
                                                    int oldX = actor.posX;
                                                    int oldY = actor.posY;
                                                    actor.posX -= actor.motionX << 8;
                                                    actor.posY -= actor.motionY << 8;
                                                    actor.motionX = actor.sprite.getAnimationSet().offsetX(actor.sprite.getAnimation(), actor.sprite.getFrameIndex());
                                                    actor.motionY = actor.sprite.getAnimationSet().offsetY(actor.sprite.getAnimation(), actor.sprite.getFrameIndex());
                                                    if (actor.facing == 0) {
                                                        actor.motionX = -actor.motionX;
                                                    }
                                                    actor.posX += actor.motionX << 8;
                                                    actor.posY += actor.motionY << 8;
                                                    // A blocked move restores the old position; in state
                                                    // 6 the canMoveTo test is skipped.
                                                    if (actor.state != 6 && !actor.canMoveTo(actor.posX, actor.posY)) {
                                                        actor.posX = oldX;
                                                        actor.posY = oldY;
                                                    }
                                                    actor.lastFrame = actor.sprite.getFrameIndex();
                                                }
                                            }
                                            // Clamped both before and after the AI step.
                                            actor.clampToBounds();
                                            // AI runs only outside game states 1, 2, 3 and 5, and
                                            // only when aiDisabled is off.
                                            if (!actor.disabled && GameEngine.gameState != 1 && GameEngine.gameState != 5 && GameEngine.gameState != 2 && GameEngine.gameState != 3) {
                                                if (!GameEngine.aiDisabled) {
                                                    actor.updateGrunt();
                                                }
                                                // A grunt outside lockMinX to lockMaxX releases the
                                                // bounds lock.
                                                if (GameEngine.boundsLocked && (actor.posX > GameEngine.lockMaxX || actor.posX < GameEngine.lockMinX)) {
                                                    GameEngine.boundsLocked = false;
                                                }
                                            } else if (GameEngine.gameState == 5) {
                                                /* Walk back to the regroup point */
                                                GameEngine.regrouping = true;
                                                // Each axis moves at most one step of frameTime *
                                                // 25600 >> 10 (1000 units, about 3.9 pixels, for a
                                                // frameTime of 40), and only while it is more than
                                                // one step away.
                                                int stepX = 0;
                                                int stepY = 0;
                                                int dx = GameEngine.regroupPoint.posX - actor.posX;
                                                int dy = GameEngine.regroupPoint.posY - actor.posY;
                                                if (GameEngine.distance(dx) > GameEngine.frameTime * 25600 >> 10) {
                                                    stepX = GameEngine.sign(dx) * (GameEngine.frameTime * 25600 >> 10);
                                                }
                                                if (GameEngine.distance(dy) > GameEngine.frameTime * 25600 >> 10) {
                                                    stepY = GameEngine.sign(dy) * (GameEngine.frameTime * 25600 >> 10);
                                                }
                                                actor.facing = actor.posX < GameEngine.regroupPoint.posX ? 1 : 0;
                                                actor.playAnimation(4, -1);
                                                actor.posX += stepX;
                                                actor.posY += stepY;
                                                // Once both axes are within a step, the grunt snaps
                                                // to the point, resets to state 0 and restores the
                                                // previous game state.
                                                if (stepX == 0 && stepY == 0) {
                                                    actor.posX = GameEngine.regroupPoint.posX;
                                                    actor.posY = GameEngine.regroupPoint.posY;
                                                    actor.setGruntState(0);
                                                    GameEngine.log(new StringBuffer().append("!!!!!!!!!!!! Set state back to ")
                                                            .append(GameEngine.previousState).toString());
                                                    GameEngine.setState(GameEngine.previousState);
                                                }
                                            }
                                            actor.clampToBounds();
                                            break;
                                        // Brute: the same root motion as the grunt, but every move
                                        // is checked; its AI and clamping run only while neither
                                        // disabled nor finished.
                                        case 45:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                                if (actor.rootMotion) {
                                                    if (actor.sprite.getFrameIndex() == 0 || actor.sprite.getFrameIndex() < actor.lastFrame) {
                                                        actor.motionX = 0;
                                                        actor.motionY = 0;
                                                    }
                                                    int oldX = actor.posX;
                                                    int oldY = actor.posY;
                                                    actor.posX -= actor.motionX << 8;
                                                    actor.posY -= actor.motionY << 8;
                                                    actor.motionX = actor.sprite.getAnimationSet().offsetX(actor.sprite.getAnimation(), actor.sprite.getFrameIndex());
                                                    actor.motionY = actor.sprite.getAnimationSet().offsetY(actor.sprite.getAnimation(), actor.sprite.getFrameIndex());
                                                    if (actor.facing == 0) {
                                                        actor.motionX = -actor.motionX;
                                                    }
                                                    actor.posX += actor.motionX << 8;
                                                    actor.posY += actor.motionY << 8;
                                                    if (!actor.canMoveTo(actor.posX, actor.posY)) {
                                                        actor.posX = oldX;
                                                        actor.posY = oldY;
                                                    }
                                                    actor.lastFrame = actor.sprite.getFrameIndex();
                                                }
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.clampToBounds();
                                                actor.updateBrute();
                                                actor.clampToBounds();
                                            }
                                            break;
                                        // Projectile: it animates, and its logic runs while
                                        // neither disabled nor finished.
                                        case 46:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateProjectile();
                                            }
                                            break;
                                        // Thrower: it idles at its home x params[5], throws at the
                                        // hero in range, and walks home when moved.
                                        case 47:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished && GameEngine.gameState == 0) {
                                                // Death is handled once, on the frame health runs
                                                // out: state 4, kill count at index 1, reward, slot
                                                // release and onDeath, after which state 4 prevents
                                                // a repeat.
                                                if (actor.health <= 0 && actor.state != 4) {
                                                    actor.setThrowerState(4);
                                                    GameEngine.killStats[1]++;
                                                    dropReward(actor, actor.rewardType);
                                                    if (actor.spawner != null && actor.spawner.type == 42) {
                                                        actor.spawner.releaseSlot(actor.slotIndex);
                                                    }
                                                    actor.onDeath();
                                                }
                                                boolean animDone = actor.sprite.isAnimationDone();
                                                switch (actor.state) {
                                                    // State 0 idles. After the cooldown it throws when
                                                    // the hero is within throwRange pixels on screen and
                                                    // 153600 (600 pixels) vertically and currentAction
                                                    // is not -1; away from home it goes to state 2.
                                                    case 0:
                                                        if (actor.cooldown <= 0) {
                                                            if (GameEngine.distance(actor.x - GameEngine.hero.x) < throwRange && GameEngine.distance(actor.posY - GameEngine.hero.posY) < 153600
                                                                    && GameEngine.currentAction != -1) {
                                                                actor.setThrowerState(3);
                                                            }
                                                        } else {
                                                            actor.cooldown -= GameEngine.frameTime;
                                                        }
                                                        if (actor.posX != actor.params[5]) {
                                                            actor.setThrowerState(2);
                                                        }
                                                        break;
                                                    // State 1 walks home at 25600 per 1024 time units
                                                    // and snaps to (params[5], params[6]) when
                                                    // stateTimer runs out.
                                                    case 1:
                                                        if (actor.stateTimer <= 0) {
                                                            actor.posX = actor.params[5];
                                                            actor.posY = actor.params[6];
                                                            actor.setThrowerState(2);
                                                            break;
                                                        }
                                                        actor.stateTimer -= GameEngine.frameTime;
                                                        actor.posX += GameEngine.sign(actor.params[5] - actor.posX) * 25600 * GameEngine.frameTime >> 10;
                                                        break;
                                                    // State 2 is a turning animation that leads to idle
                                                    // when at home and to the walk otherwise.
                                                    case 2:
                                                        if (animDone) {
                                                            if (actor.posX == actor.params[5]) {
                                                                actor.setThrowerState(0);
                                                                break;
                                                            }
                                                            actor.setThrowerState(1);
                                                        }
                                                        break;
                                                    // State 3 throws when its animation ends: the kind
                                                    // comes from params[3] (0 or 1, else 0), and the
                                                    // next cooldown is random between params[4] and
                                                    // twice that.
                                                    case 3:
                                                        if (animDone) {
                                                            int projectileKind = 0;
                                                            switch (actor.params[3]) {
                                                                case 0:
                                                                    projectileKind = 0;
                                                                    break;
                                                                case 1:
                                                                    projectileKind = 1;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            // Java's remainder keeps the sign, so the spread
                                                            // lies between -30719 and 30719, about 120 pixels
                                                            // either side.
                                                            int spread = GameEngine.randomInt() % 30720;
                                                            int targetY = GameEngine.hero.posY;
                                                            actor.cooldown = GameEngine.random(actor.params[4], actor.params[4] << 1);
                                                            /* Aim near the hero, limited to the throw range */
                                                            int targetX = spread + GameEngine.hero.posX;
                                                            // Clamps the aim to throwRange pixels from the
                                                            // thrower; with throwRange 100 and the thrower at
                                                            // 51200, an x beyond 51200 + 25600 = 76800 becomes
                                                            // 76800.
                                                            if (targetX > (throwRange << 8) + actor.posX) {
                                                                targetX = (throwRange << 8) + actor.posX;
                                                            } else if (targetX < -(throwRange << 8) + actor.posX) {
                                                                targetX = -(throwRange << 8) + actor.posX;
                                                            }
                                                            // The clamped point is also passed to the projectile
                                                            // as target 0.
                                                            actor.fireProjectile(projectileKind, 25600, targetX, targetY, 8, false).setTarget(0, targetX, targetY);
                                                            actor.setThrowerState(0);
                                                        }
                                                        break;
                                                    // After the death animation the thrower marks itself
                                                    // for removal.
                                                    case 4:
                                                        if (animDone) {
                                                            actor.type = -1;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        // Shooter: it fires during its attack state 3.
                                        case 48:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                boolean animDone = actor.sprite.isAnimationDone();
                                                switch (actor.state) {
                                                    case 3:
                                                        // Fires at the animation's fire event, once per
                                                        // attack animation; the flag is reset when the
                                                        // animation ends.
                                                        if (!actor.projectileFired && GameEngine.hasAnimEvent(actor.sprite, GameTuning.fireEvent)) {
                                                            actor.fireProjectile(0, 25600, actor.params[0], actor.params[1], 10, true);
                                                            actor.projectileFired = true;
                                                        }
                                                        // Without a spawner the shooter returns to state 0,
                                                        // otherwise to state 1.
                                                        if (animDone) {
                                                            actor.projectileFired = false;
                                                            if (actor.spawner == null) {
                                                                actor.setShooterState(0);
                                                                break;
                                                            }
                                                            actor.setShooterState(1);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        // Boss logic stops only when disabled; finished does not
                                        // stop it.
                                        case 49:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled) {
                                                actor.updateBoss();
                                            }
                                            break;
                                        // Giant: it animates, and its logic runs while neither
                                        // disabled nor finished.
                                        case 50:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateGiant();
                                            }
                                            break;
                                        // Heavy: it animates, and its logic runs while neither
                                        // disabled nor finished.
                                        case 51:
                                            if (!actor.animPaused) {
                                                actor.sprite.update(GameEngine.frameTime);
                                            }
                                            if (!actor.disabled && !actor.finished) {
                                                actor.updateHeavy();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Shared tail for every branch that leaves the switch with a
                                    // plain break.
                                    actor.postUpdate();
                                    GameEngine.profileEnd(6);
                                }
                            } else {
                                // Off-screen actors that are neither type -3 nor persistent are
                                // removed.
                                actor.remove();
                            }
                        }
                        // Runs for every visited actor, removed or not, after any movement in this
                        // frame.
                        actor.sortKey = actor.computeSortKey();
                        // Any actor reporting a touch for the current action sets actorTouched.
                        if (actor.checkTouched(GameEngine.currentAction)) {
                            actorTouched = true;
                        }
                    }
                }
            }
            // Once touchFlag is seen true at the end of a pass, the latch sets it back to true at
            // the end of every later pass, even though each pass clears it at the start.
            if (touchFlag) {
                touchLatched = true;
            } else if (!touchFlag && touchLatched) {
                touchFlag = touchLatched;
            }
        }
        if (holdCounter > 0) {
            holdCounter--;
        }
        // Queued item 4 is handled after the actors have moved.
        if (GameEngine.isQueued(4)) {
            GameEngine.handleQueued();
        }
        // Engine systems run on every call, even while paused.
        GameEngine.updateParticles();
        GameEngine.updatePopups();
        GameEngine.updateMessages();
        GameEngine.updateScore();
        GameEngine.updateSounds();
        // Camera and HUD follow the actors' final positions and are timed as profiling section 9.
        GameEngine.profileBegin(9);
        GameEngine.updateCamera();
        GameEngine.updateHud();
        GameEngine.profileEnd(9);
    }
}
