/*
 * Draws one actor per call, choosing what to draw from its numeric type. World positions such as
 * posX, posY, height and groundY are fixed-point with 8 fractional bits; adding 128 and shifting
 * right by 8 rounds them to pixels, so posY 1000 becomes (1128 >> 8) = 4. Drawing also changes
 * state: it moves type-20 actors, shifts the afterimage trail, advances effectFrame and some
 * sprite and HUD animations, and writes GameWorld flags and the static prompt flags. Each actor
 * should therefore be drawn once per frame, because a second call would advance all of these
 * again. Static fields are shared by every actor, so one actor's draw can change what the next
 * actor sees.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * Per-actor data sits in instance fields, and state shared by all actors sits in static fields
 * that the draw pass reads and writes.
 */
final class Actor implements LayoutConstants, Renderable {
    private static int globalTimer;
    static int activeIndex;
    /**
     * Playback cursor for animation 117 on type-44 actors, offset by 10000. Only values from 10000
     * up to 10000 plus the frame count play, and each draw that shows a frame adds one.
     */
    static int effectFrame;
    /**
     * trailX and the four arrays below form a three-entry pose history with index 0 oldest and 2
     * newest. X and Y hold fixed-point world positions, and the others hold sequence, frame and
     * facing. All five are indexed 0 to 2 and shared by every type-44 actor.
     */
    private static int[] trailX;
    private static int[] trailY;
    private static int[] trailAnim;
    private static int[] trailFrame;
    private static int[] trailFacing;
    /**
     * Chooses how _altSprite is drawn over a type-44 actor. Only 101 and 102 draw it, and only 101
     * re-anchors it to the bottom of the current frame.
     */
    private static int overlayAnimId;
    private static int effectTimer;
    private static MediaMixer sharedSprite;
    /**
     * Any value other than -1 shifts the type-44 ghost image 2000 fixed-point units toward the
     * actor's facing.
     */
    private static int dashDirection;
    /**
     * While paused2 is set, actors whose group test equals this flag are skipped, so toggling it
     * between two passes draws each group once.
     */
    private static boolean foregroundPass;
    private static boolean shaking;
    /**
     * Scaled down by 2^18 to pixels when shaking. For example, 262144 >> 10 is 256, and (256 +
     * 128) >> 8 gives a 1-pixel drop.
     */
    private static int shakeOffset;
    /**
     * Drawn by type -9 only while markerIndex is not negative.
     */
    private static MediaMixer markerSprite;
    /**
     * With value 11 or 13, a type-51 actor can show its HUD prompt.
     */
    private static int bossBehavior;
    private static boolean treeEffectActive = false;
    /**
     * Enables three things together: trail recording, the ghost draw, and a second render of
     * type-44 actors under effect 14.
     */
    static boolean afterimageEnabled = false;
    /**
     * commonAnims and actorAnims are indexed by animSetIndex. The types that draw from them assume
     * that entry is loaded.
     */
    static AnimSet[] commonAnims = null;
    static AnimSet[] actorAnims = null;
    static int spawnIndex = 0;
    static int speedScale = 1;
    /**
     * Compared by entityId, not by reference, so any actor with the same id gets the type-46
     * selection marker.
     */
    private static Actor selectedActor = null;
    private static int selectionCount = 0;
    static Actor focusActor = null;
    /**
     * promptShown and pickupPromptShown are only ever set true during drawing. Nothing in draw
     * resets them.
     */
    private static boolean promptShown = false;
    private static boolean pickupPromptShown = false;
    /**
     * Scratch rectangle filled by getAnimFrameRect and shared by all actors. Its contents are only
     * valid until the next call that fills it.
     */
    public static int[] tempRect = new int[4];
    static boolean paused2 = false;
    /**
     * shadowsHidden and alternateMode both suppress shadows. alternateMode also hides the type-21
     * ground shadow.
     */
    public static boolean shadowsHidden = false;
    public static boolean alternateMode = false;
    /**
     * While an actor is carried, type-25 actors show no pickup prompt.
     */
    static Actor carriedActor;
    private static int markerIndex;
    /**
     * One row per projectile slot (0 to 2): fixed-point x, fixed-point y, and a flag that must
     * equal 1 for the slot to be drawn.
     */
    private static int[][] projectileStates;
    private static MediaMixer[] projectileSprites;

    int entityId;
    int[] stats;
    int type;
    /**
     * posX and posY are fixed-point world coordinates. screenX and screenY below are already in
     * pixels.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flags;
    int health;
    int maxHealth;
    int state;
    boolean attacking;
    /**
     * Used as a blink countdown. Types 44 and 49 flicker while it is above 0; types 23 and 25
     * flicker while it is under 4000 or 1000.
     */
    int r_ageTimer;
    boolean airborne;
    boolean visible;
    /**
     * offsetX and offsetY are subtracted from the sprite origin only while attacking.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Type 20 sets it to 0 while rising and to 9 once settled.
     */
    private int depth;
    private int stateTimer;
    private int actionTimer;
    private boolean blinking;
    /**
     * clipX, clipY, clipWidth and clipHeight give the pixel region that type 27 tints and tiles
     * within.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    /**
     * Leftmost x of the type-27 tile row. The tiling loop advances it and then restores it, so
     * every frame starts from the same x.
     */
    private int tileX;
    private int tileY;
    int facing = 1;
    private boolean showEffect = false;
    private Actor linkedActor = null;
    boolean _dead = false;
    boolean interacted = false;
    private boolean overlayVisible = false;
    /**
     * Fixed-point lift above the ground. Several types subtract its rounded pixel value from the
     * sprite's y origin.
     */
    int height = 0;
    Actor owner = null;
    boolean shadowOff = false;
    /**
     * Stays -1 until a type-20 actor pops up and records its resting posY here.
     */
    private int groundY = -1;
    int animSetIndex = -1;
    int animIndex = 0;
    private int baseAnim = 0;
    /**
     * Passed to setColorMode. A value of 3 also hides the type-44 shadow.
     */
    private int paletteIndex = 0;
    /**
     * Passed to setPalette before drawing types 20, 21, 43, 44 and 45.
     */
    private int curAnim = 0;
    private int linkIndex = -1;
    public MediaMixer _sprite = null;
    /**
     * Second sprite drawn on top of types 44 and 45. It must be set before those branches reach
     * it.
     */
    private MediaMixer _altSprite = null;

    /**
     * Dispatches on type and draws the actor at its precomputed screenX and screenY. Dead actors
     * are skipped except types -2, 7 and -11. Every break in a case ends all drawing for this
     * actor, including later shadows, prompts and attachments.
     */
    final void draw() {
        // while paused only one of the two groups of actors is drawn per pass
        if (paused2 && (type == 44 || type == -8 || isOverlayLayer()) == foregroundPass) {
            return;
        }
        if (!this._dead || this.type == -2 || this.type == 7 || this.type == -11) {
            switch (this.type) {
                case -11:
                    // The message is drawn only in game state 11. Its layout height is recomputed
                    // only when messageDirty is set, then cached in messageHeight.
                    if (GameWorld.gameState == 11) {
                        if (GameWorld.messageDirty) {
                            GameWorld.messageHeight = GameWorld.sprites[2].layoutText(GameWorld.messageText, 370, 999999);
                            GameWorld.messageDirty = false;
                        }
                        GameWorld.sprites[2].drawText(MathUtil.graphics, GameWorld.messageText, GameWorld.messageHeight, 200,
                                this.posY + 128 >> 8, 0, GameWorld.messageLength, 17);
                    }
                    break;

                case -10:
                    this._sprite.setOrigin(this.screenX, this.screenY);
                    this._sprite.render();
                    break;

                case -9:
                    // A marker is shown only when stats[4] is not 3. stats[4] equal to 1 selects
                    // mode 1, and any other value selects mode 0.
                    if (this.stats[4] != 3 && markerIndex >= 0) {
                        if (this.stats[4] == 3) {
                            markerSprite.setMode(2);
                        } else if (this.stats[4] == 1) {
                            markerSprite.setMode(1);
                        } else {
                            markerSprite.setMode(0);
                        }
                        markerSprite.render();
                    }
                    // When stats[0] is 1, a counter is drawn from stats[3] and stats[4] whether or
                    // not the marker was drawn.
                    if (this.stats[0] == 1) {
                        GameWorld.drawCounter(this.stats[3], this.stats[4]);
                    }
                    break;

                case -8:
                    if (!this._dead && this._sprite != null) {
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        prepareDraw();
                        this._sprite.render();
                    }
                    break;

                case -7:
                    this._sprite.setOrigin(this.screenX, this.screenY);
                    this._sprite.render();
                    break;

                case -6:
                    GameWorld.drawPanel(MathUtil.graphics, this.stats);
                    break;

                case -5:
                    // Subtracting the rounded height lifts the sprite above its ground point.
                    // Types -3 and 23 do the same.
                    this._sprite.setOrigin(this.screenX, this.screenY - (this.height + 128 >> 8));
                    this._sprite.render();
                    break;

                case -4:
                    this._sprite.setOrigin(this.screenX, this.screenY);
                    this._sprite.render();
                    break;

                case -3:
                    this._sprite.setOrigin(this.screenX, this.screenY - (this.height + 128 >> 8));
                    this._sprite.render();
                    break;

                case -2:
                    // Resets the clip to the full 400x240 screen so the background is not cut by a
                    // clip left from an earlier actor.
                    MathUtil.setClip(0, 0, 400, 240);
                    MediaMixer.drawBackground(MathUtil.graphics, 0, 0, 1);
                    if ((GameWorld.stateFlags & 0x10) == 0) {
                        GameWorld.drawOverlay(GameWorld.overlayId, false);
                    }
                    break;

                case 7:
                    // stats[0] of 16 fills a stats[1] by stats[2] rectangle in the colour given by
                    // stats[7], stats[8] and stats[9].
                    if (this.stats[0] == 16) {
                        MathUtil.setColor(this.stats[7], this.stats[8], this.stats[9]);
                        MathUtil.fillRect(this.screenX, this.screenY, this.stats[1], this.stats[2]);
                    }
                    // stats[0] of 2 draws the shared pixelSpriteB only while treeEffectActive is
                    // set and no cinematic is running (cinematicId == -1).
                    if (this.stats[0] == 2 && treeEffectActive && GameWorld.cinematicId == -1) {
                        GameWorld.pixelSpriteB.render();
                    }
                    break;

                case 20:
                    // stats[0] drives a pop-up: 0 waits for the player, 1 rises, and -1 stays at
                    // rest. The waiting branch always breaks, so nothing is drawn until the rise
                    // starts on a later frame.
                    if (this.stats[0] == 0) {
                        boolean popUp = GameWorld.distanceSquared(this.posX + 128 >> 8, this.posY + 128 >> 8,
                                GameWorld.player.posX + 128 >> 8, GameWorld.player.posY + 128 >> 8) <= 10000;
                        if (popUp) {
                            // Remembers the resting y, then drops the actor 12800 units (50
                            // pixels) below it. At 1280 units (5 pixels) per draw, it takes 10
                            // draws to return.
                            groundY = posY;
                            posY += 12800;
                            this.stats[0] = 1;
                            depth = 0;
                        }
                        break;
                    }
                    if (this.stats[0] == 1) {
                        posY -= 1280;
                        // Clamps at the resting y so an overshoot on the last step does not leave
                        // the actor above its ground.
                        if (posY <= groundY) {
                            posY = groundY;
                            this.stats[0] = -1;
                            depth = 9;
                        }
                    }
                    commonAnims[animSetIndex].setPalette(curAnim);
                    commonAnims[animSetIndex].drawFrame(MathUtil.graphics, animIndex, this.screenX, this.screenY, 0, 0, 0);
                    break;

                case 21:
                    if (!this._dead) {
                        if (this._sprite != null && this.owner == null && this.stats[1] != 1) {
                            // The player's point is its screen position plus rounded height. The
                            // check is a square of half-size stats[0]. With range 40, an actor at
                            // x 100 and the player at x 170 differ by 70, so the case breaks and
                            // the markers below are skipped too.
                            if (this.type == 21 && this.stats[0] > 0) {
                                int playerX = GameWorld.player.screenX;
                                int playerY = GameWorld.player.screenY + (GameWorld.player.height + 128 >> 8);
                                int range = this.stats[0];
                                boolean canAttack = true;
                                if (MathUtil.abs(this.screenX - playerX) > range) canAttack = false;
                                else if (MathUtil.abs(this.screenY - playerY) > range) canAttack = false;
                                if (!canAttack) break;
                            }

                            // The sprite draws only while GameWorld.canSelect is false and either
                            // cursors are enabled or animSetIndex is not 0. Once an animSetIndex-2
                            // actor sets canSelect, later type-21 sprites stop drawing here until
                            // something clears that flag.
                            if ((GameWorld.cursorsEnabled || animSetIndex != 0) && !GameWorld.canSelect) {
                                this._sprite.getLayer().setPalette(curAnim);
                                this._sprite.setOrigin(this.screenX, this.screenY);
                                this._sprite.render();
                                if (animSetIndex == 1) {
                                    GameWorld.cursorX = 0;
                                    GameWorld.cinematicPending = false;
                                }
                                if (animSetIndex == 2) {
                                    GameWorld.canSelect = true;
                                }
                            }
                        }

                        // The && binds first: markers show when stats[1] is 1 with stateTimer
                        // under 1500, or whenever stats[1] is 2.
                        if (this.stats[1] == 1 && stateTimer < 1500 || this.stats[1] == 2) {
                            // Converts the resting ground y to screen space by rounding and
                            // subtracting layer 1's vertical scroll. The edge indicator at y 60
                            // appears only when the actor is above the screen top and its ground
                            // lies below that row.
                            int markerY = (groundY + 128 >> 8) - MediaMixer.getScrollY(1);
                            if (this.screenY < 0 && 60 < markerY) {
                                GameWorld.sprites[9].drawAnimation(MathUtil.graphics, 24, this.screenX, 60, 0);
                            }
                            if (!alternateMode) {
                                int shadowY = (groundY + 128 >> 8) - MediaMixer.getScrollY(1);
                                GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, shadowY, 0, 0, 0);
                            }
                        }

                        if (this.stats[1] == 4) {
                            // The + binds before <<, so screen row 160 becomes a fixed-point world
                            // y. For example, scroll 40 gives (200 << 8) = 51200. Below that y, an
                            // arrow is drawn 100 pixels left or right of centre, on the actor's
                            // side.
                            int limitY = MediaMixer.getScrollY(1) + 160 << 8;
                            if (posY > limitY) {
                                int arrowX = GameWorld.screenWidth >> 1;
                                if (this.screenX < arrowX) arrowX -= 100;
                                else arrowX += 100;
                                GameWorld.sprites[9].drawAnimation(MathUtil.graphics, 24, arrowX, 160, 0);
                            }
                        }
                    }
                    break;

                case 23:
                    this._sprite.setOrigin(this.screenX, this.screenY - (this.height + 128 >> 8));
                    // The linked type-21 actor is drawn before this sprite, so this sprite ends up
                    // on top of it.
                    if (linkedActor != null && linkedActor.type == 21 && !linkedActor._dead) {
                        linkedActor._sprite.setOrigin(linkedActor.screenX, linkedActor.screenY);
                        linkedActor._sprite.render();
                    }
                    if (this.state == 3 && this.stats[12] == 1) {
                        // Bit 0x40 of the millisecond clock flips every 64 ms, making the sprite
                        // blink. The blink is skipped, and the sprite always drawn, when cameraY
                        // is non-zero or the game state is not 11.
                        if (this.r_ageTimer < 4000) {
                            // blink while the timer runs
                            if ((System.currentTimeMillis() & 0x40L) != 0L || GameWorld.cameraY != 0 || GameWorld.gameState != 11) {
                                this._sprite.render();
                            }
                        } else {
                            this._sprite.render();
                        }
                    } else {
                        this._sprite.render();
                    }
                    // The effect loops with the global frame counter, modulo the frame count of
                    // animation 23, and is offset down by stats[14] pixels.
                    if (showEffect && commonAnims != null && commonAnims[1] != null) {
                        commonAnims[1].drawAnimFrame(MathUtil.graphics, 23, GameWorld.frameCounter % commonAnims[1].getFrameCount(23),
                                this.screenX, this.screenY + this.stats[14], 0);
                    }
                    break;

                case 24:
                    if (this._sprite != null) {
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                    }
                    break;

                case 25:
                    if (this._sprite != null) {
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        if (this.state == 5 && this.stats[10] == 1) {
                            if (this.r_ageTimer < 1000) {
                                if ((System.currentTimeMillis() & 0x40L) != 0L || GameWorld.cameraY != 0 || GameWorld.gameState != 11) {
                                    this._sprite.render();
                                }
                            } else {
                                this._sprite.render();
                            }
                        } else {
                            this._sprite.render();
                        }
                        // The prompt needs no carried actor, an overlap between the player's
                        // collision rect and this actor's interact rect, and height at or below
                        // ground. Sequence 29 is switched to only when not already current, so the
                        // HUD animation keeps advancing instead of restarting every frame.
                        if (carriedActor == null && rectsOverlap(GameWorld.player.getCollisionRect(), getInteractRect()) && this.height <= 0) {
                            if (GameWorld.hud.getCurrentIndex() != 29) GameWorld.hud.switchSequence(29, -1);
                            else GameWorld.hud.advance(MathUtil.frameTime);
                            // Places the prompt one frame-height above the actor's origin, so it
                            // sits over the top of the current sprite frame.
                            GameWorld.hud.setOrigin(this.screenX, this.screenY - this._sprite.getLayer().getFrameHeight(this._sprite.getAnimFrame()));
                            GameWorld.hud.render();
                            pickupPromptShown = true;
                        }
                    }
                    break;

                case 26:
                    if (!this._dead && this._sprite != null) {
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                    }
                    break;

                case 27:
                    // The visibility test takes the region as left, top, right, bottom. The clip
                    // then extends 10 pixels above the region (the - -10 adds 10 to the height) so
                    // tiles can overhang its top edge.
                    if (isOnScreen(new int[]{clipX, clipY, clipX + clipWidth, clipY + clipHeight})) {
                        MathUtil.setClip(clipX, clipY - 10, clipWidth, clipHeight - -10);
                        MathUtil.setColorArgb(-2147469202);
                        MathUtil.fillAlphaRect(MathUtil.graphics, clipX, clipY, clipWidth, clipHeight);
                        // repeat the tile across the clipped area
                        int startX = this.tileX;
                        // Tiles every 80 pixels from tileX until the right edge. For example, with
                        // clipX 0, width 200 and tileX -30, copies go at -30, 50 and 130, and 210
                        // stops the loop.
                        while (this.tileX < clipX + clipWidth) {
                            this._sprite.setOrigin(this.tileX, tileY);
                            this._sprite.render();
                            this.tileX += 80;
                        }
                        this.tileX = startX;
                        // Restores the full-screen clip so later actors are not cut to this
                        // region.
                        MathUtil.setClip(0, 0, 400, 240);
                    }
                    break;

                case 28:
                    if (!this._dead && projectileSprites != null) {
                        for (int i = 0; i < 3; i++) {
                            if (projectileSprites[i] != null && projectileStates[i][2] == 1) {
                                // Each active slot's fixed-point position is rounded and offset by
                                // layer 1's scroll to get its screen position.
                                int drawX = (projectileStates[i][0] + 128 >> 8) - MediaMixer.getScrollX(1);
                                int drawY = (projectileStates[i][1] + 128 >> 8) - MediaMixer.getScrollY(1);
                                projectileSprites[i].setOrigin(drawX, drawY);
                                projectileSprites[i].render();
                            }
                        }
                    }
                    break;

                case 29:
                    if (!this._dead && this._sprite != null) {
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                    }
                    break;

                case 43:
                    // The shadow is drawn before the sprite so it appears underneath.
                    if (!shadowOff) {
                        GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0, 0, 0);
                    }
                    if (this._sprite != null) {
                        this._sprite.getLayer().setPalette(curAnim);
                        this._sprite.getLayer().setColorMode(paletteIndex);
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        prepareDraw();
                        this._sprite.render();
                    }
                    drawAttachments();
                    break;

                case 44:
                    // The sprite is created on first draw from the actor's animation set, starting
                    // on baseAnim. This needs actorAnims[animSetIndex] to be loaded by then.
                    if (this._sprite == null) {
                        this._sprite = new MediaMixer(actorAnims[animSetIndex], this.screenX, this.screenY);
                        this._sprite.switchSequence(baseAnim, -1);
                    }
                    this._sprite.getLayer().setPalette(curAnim);
                    this._sprite.getLayer().setColorMode(paletteIndex);
                    if (this.attacking) {
                        this._sprite.setOrigin(this.screenX - offsetX, this.screenY - offsetY - (this.height + 128 >> 8));
                    } else {
                        this._sprite.setOrigin(this.screenX, this.screenY - (this.height + 128 >> 8));
                    }
                    // The shadow is drawn one pixel higher than for other types. It is skipped for
                    // palette 3, when airborne, when shadows are globally hidden, and while
                    // GameWorld bit 16 is set.
                    if (paletteIndex != 3 && !shadowOff && !airborne && !alternateMode && !shadowsHidden && !GameWorld.TestBit(16)) {
                        GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, this.screenY - 1, 0, 0, 0);
                    }
                    // record the afterimage trail: shift the older entries and store the current pose
                    if (afterimageEnabled && !GameWorld.TestBit(16)) {
                        for (int i = 1; i < 3; i++) {
                            trailX[i - 1] = trailX[i];
                            trailY[i - 1] = trailY[i];
                            trailAnim[i - 1] = trailAnim[i];
                            trailFrame[i - 1] = trailFrame[i];
                            trailFacing[i - 1] = trailFacing[i];
                        }
                        trailX[2] = this.posX;
                        trailY[2] = this.posY;
                        trailFacing[2] = this.facing;
                        trailAnim[2] = this._sprite.getCurrentIndex();
                        trailFrame[2] = this._sprite.getFrameIndex();
                    }
                    // Applied after the shadow, so the shake moves the sprite but not its shadow.
                    if (shaking) {
                        this._sprite.setOrigin(this._sprite.originX, this._sprite.originY + ((shakeOffset >> 10) + 128 >> 8));
                    }
                    // While r_ageTimer is positive the sprite blinks on the 64 ms clock bit. It
                    // stays solid when cameraY is non-zero or outside game state 11.
                    if (this.r_ageTimer <= 0 || (System.currentTimeMillis() & 0x40L) != 0L || GameWorld.cameraY != 0 || GameWorld.gameState != 11) {
                        // The ghost is drawn only when the oldest and newest trail poses differ in
                        // sequence or frame, so an idle actor shows no ghost.
                        if (afterimageEnabled && !GameWorld.TestBit(16)
                                && (trailAnim[0] != trailAnim[2] || trailFrame[0] != trailFrame[2])) {
                            int ghostX;
                            int ghostY;
                            // During a dash, the ghost moves 2000 units toward the facing. For
                            // example, trailX 25600 gives (27728 >> 8) = 108 pixels instead of
                            // 100, before scrolling.
                            if (dashDirection != -1) {
                                if (this.facing == 1) {
                                    ghostX = (trailX[0] + 2000 + 128 >> 8) - MediaMixer.getScrollX(1);
                                    ghostY = (trailY[0] + 128 >> 8) - MediaMixer.getScrollY(1);
                                } else {
                                    ghostX = (trailX[0] - 2000 + 128 >> 8) - MediaMixer.getScrollX(1);
                                    ghostY = (trailY[0] + 128 >> 8) - MediaMixer.getScrollY(1);
                                }
                            } else {
                                ghostX = (trailX[0] + 128 >> 8) - MediaMixer.getScrollX(1);
                                ghostY = (trailY[0] + 128 >> 8) - MediaMixer.getScrollY(1);
                            }
                            // Each effect's begin, set and end calls must stay paired around the
                            // draw they apply to. The ghost is drawn mirrored relative to
                            // trailFacing: facing 0 passes flag 1.
                            MathUtil.beginEffect(12);
                            MathUtil.setEffect(12, 1, 110);
                            actorAnims[animSetIndex].drawAnimFrame(MathUtil.graphics, trailAnim[0], trailFrame[0], ghostX, ghostY,
                                    trailFacing[0] == 0 ? 1 : 0);
                            MathUtil.endEffect(12);
                        }
                        prepareDraw();
                        // While GameWorld bit 16 is set, the plain render is replaced by one
                        // render under effect 14 driven by GameWorld.expValue.
                        if (GameWorld.TestBit(16)) {
                            MathUtil.beginEffect(14);
                            MathUtil.setEffect(14, 0, GameWorld.expValue);
                            this._sprite.render();
                            MathUtil.endEffect(14);
                        } else {
                            this._sprite.render();
                            // With afterimages on, the sprite is rendered a second time under
                            // effect 14 on top of the normal image.
                            if (afterimageEnabled) {
                                MathUtil.beginEffect(14);
                                MathUtil.setEffect(14, 0, 1358888960);
                                this._sprite.render();
                                MathUtil.endEffect(14);
                            }
                        }
                        if (overlayVisible && (overlayAnimId == 101 || overlayAnimId == 102)) {
                            // For 101, the overlay is anchored at the bottom of the current
                            // frame's rectangle and follows the attack offset. For 102, it keeps
                            // whatever origin it already has.
                            if (overlayAnimId == 101) {
                                int[] rect = Actor.tempRect;
                                this._sprite.getLayer().getAnimFrameRect(rect, this._sprite.getCurrentIndex(), this._sprite.getFrameIndex(),
                                        this.screenX, this.screenY, this.flags);
                                int bottom = rect[3];
                                if (this.attacking) {
                                    this._altSprite.setOrigin(this.screenX - offsetX, bottom - offsetY - (this.height + 128 >> 8));
                                } else {
                                    this._altSprite.setOrigin(this.screenX, bottom - (this.height + 128 >> 8));
                                }
                            }
                            if (GameWorld.cameraY == 0) {
                                this._altSprite.render();
                            }
                        }
                    }
                    // Example: with 5 frames in animation 117, effectFrame 10000 draws frame 0 and
                    // 10004 draws frame 4. It then becomes 10005 and stops. Values below 10000
                    // draw nothing.
                    if (effectFrame - 10000 < actorAnims[animSetIndex].getFrameCount(117) && effectFrame - 10000 >= 0) {
                        actorAnims[animSetIndex].drawAnimFrame(MathUtil.graphics, 117, effectFrame - 10000, this.screenX, this.screenY, 0);
                        effectFrame++;
                    }
                    drawAttachments();
                    break;

                case 45:
                    if (this._sprite == null) {
                        this._sprite = new MediaMixer(actorAnims[animSetIndex], this.screenX, this.screenY);
                        this._sprite.switchSequence(baseAnim, -1);
                    }
                    this._sprite.getLayer().setPalette(curAnim);
                    this._sprite.getLayer().setColorMode(paletteIndex);
                    // In this combination the actor is invisible unless sequence 104 is playing.
                    // The break also skips its shadow, attachments and prompts.
                    if (this.stats[45] == 23 && this.state == 15 && this._sprite.getCurrentIndex() != 104) {
                        break;
                    }
                    if (this.attacking) {
                        this._sprite.setOrigin(this.screenX - offsetX, this.screenY - offsetY - (this.height + 128 >> 8));
                    } else {
                        this._sprite.setOrigin(this.screenX, this.screenY - (this.height + 128 >> 8));
                    }
                    // The shadow is drawn at the ground point, before the height lift is applied
                    // to the sprite.
                    if (!isShadowless() && !airborne && !alternateMode && !shadowsHidden && !GameWorld.TestBit(16)) {
                        GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0, 0, 0);
                    }
                    // The blinking field, not r_ageTimer, controls the flicker here, with the same
                    // camera and game-state exemptions.
                    if (!blinking || (System.currentTimeMillis() & 0x40L) != 0L || GameWorld.cameraY != 0 || GameWorld.gameState != 11) {
                        if (GameWorld.TestBit(16)) {
                            MathUtil.beginEffect(14);
                            MathUtil.setEffect(14, 0, GameWorld.expValue);
                            this._sprite.render();
                            MathUtil.endEffect(14);
                        } else {
                            this._sprite.render();
                            // stats[73] of 1 adds a second render under effect 14, like the
                            // afterimage pass of type 44.
                            if (this.stats[73] == 1) {
                                MathUtil.beginEffect(14);
                                MathUtil.setEffect(14, 0, 1358888960);
                                this._sprite.render();
                                MathUtil.endEffect(14);
                            }
                        }
                    }
                    // This overwrites the linked actor's screen position with the top of this
                    // actor's current frame, refreshes its sprite, and draws it there, so the
                    // linked marker follows this actor.
                    if (linkedActor != null && linkedActor.type == 21 && !linkedActor._dead) {
                        linkedActor.screenX = this.screenX;
                        linkedActor.screenY = this.screenY - this._sprite.getLayer().getFrameHeight(this._sprite.getAnimFrame());
                        linkedActor.refreshSprite();
                        linkedActor._sprite.setOrigin(linkedActor.screenX, linkedActor.screenY);
                        linkedActor._sprite.render();
                        promptShown = true;
                    }
                    // The overlay's animation is advanced here in the draw pass, so it only moves
                    // on frames where this branch runs.
                    if (this.stats[45] == 20 && stateTimer >= 2 && this._altSprite != null) {
                        this._altSprite.setOrigin(this.screenX, this.screenY);
                        this._altSprite.render();
                        this._altSprite.advance(MathUtil.frameTime);
                    }
                    drawAttachments();
                    // The prompt sits 10 pixels toward the facing and 5 pixels above the top of
                    // the current frame.
                    if (this.stats[45] == 22 && 31 == this.state) {
                        if (GameWorld.hud.getCurrentIndex() != 29) GameWorld.hud.switchSequence(29, -1);
                        else GameWorld.hud.advance(MathUtil.frameTime);
                        GameWorld.hud.setOrigin(this.screenX + (this.facing == 1 ? 1 : -1) * 10,
                                this.screenY - 5 - this._sprite.getLayer().getFrameHeight(this._sprite.getAnimFrame()));
                        GameWorld.hud.render();
                        promptShown = true;
                    }
                    // State 48 draws the animated indicator 60 pixels above the actor's origin.
                    if (this.state == 48) {
                        GameWorld.sprites[9].drawAnimation(MathUtil.graphics, 24, this.screenX, this.screenY - 60, 0);
                    }
                    break;

                case 46:
                    if (this._sprite != null) {
                        // The selection marker cycles animation 34 with the global frame counter,
                        // 20 pixels above the origin.
                        if (!isShadowless()) {
                            GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0, 0, 0);
                        }
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                        drawAttachments();
                        if (selectedActor != null && this.entityId == selectedActor.entityId) {
                            actorAnims[animSetIndex].drawAnimFrame(MathUtil.graphics, 34,
                                    GameWorld.frameCounter % actorAnims[animSetIndex].getFrameCount(34), this.screenX, this.screenY - 20, 0);
                        }
                    }
                    break;

                case 47:
                    if (this._sprite != null) {
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                    }
                    break;

                case 48:
                    if (this._sprite != null) {
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                        // The prompt shows only in state 0, before interaction, while the player
                        // overlaps at ground level and cameraY is not 2.
                        if (this.state == 0 && !interacted && rectsOverlap(GameWorld.player.getCollisionRect(), getInteractRect())
                                && this.height <= 0 && GameWorld.cameraY != 2) {
                            if (GameWorld.hud.getCurrentIndex() != 29) GameWorld.hud.switchSequence(29, -1);
                            else GameWorld.hud.advance(MathUtil.frameTime);
                            GameWorld.hud.setOrigin(this.screenX, this.screenY - this._sprite.getLayer().getFrameHeight(this._sprite.getAnimFrame()));
                            GameWorld.hud.render();
                            promptShown = true;
                        }
                    }
                    break;

                case 49:
                    if (this._sprite != null) {
                        if (!shadowOff) {
                            GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0, 0, 0);
                        }
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        // Unlike types 44 and 45, this blink has no camera or game-state
                        // exemption.
                        if (this.r_ageTimer <= 0 || (System.currentTimeMillis() & 0x40L) != 0L) {
                            this._sprite.render();
                            if (this.stats[5] == 1) {
                                MathUtil.beginEffect(14);
                                MathUtil.setEffect(14, 0, 1358888960);
                                this._sprite.render();
                                MathUtil.endEffect(14);
                            }
                        }
                        drawAttachments();
                        // In state 28 the prompt is placed at the average of rect[0] and rect[2]
                        // (the + binds before >>), so 100 and 140 give 120, at height rect[1]. It
                        // also sets the interaction and draws pixelSpriteB.
                        if (this.state == 28) {
                            if (GameWorld.hud.getCurrentIndex() != 29) GameWorld.hud.switchSequence(29, -1);
                            else GameWorld.hud.advance(MathUtil.frameTime);
                            int[] rect = Actor.tempRect;
                            this._sprite.getLayer().getAnimFrameRect(rect, this._sprite.getCurrentIndex(), this._sprite.getFrameIndex(),
                                    this.screenX, this.screenY, this.flags);
                            GameWorld.hud.setOrigin(rect[0] + rect[2] >> 1, rect[1]);
                            GameWorld.hud.render();
                            setInteraction(true);
                            GameWorld.pixelSpriteB.render();
                        }
                    }
                    break;

                case 50:
                    if (this._sprite != null) {
                        if (!shadowOff) {
                            GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0, 0, 0);
                        }
                        this._sprite.getLayer().setColorMode(paletteIndex);
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                        drawAttachments();
                        // The prompt shows in state 15, or in state 16 while the player's state is
                        // not 28. Otherwise the case ends here.
                        if (15 != this.state && (16 != this.state || GameWorld.player.state == 28)) {
                            break;
                        }
                        if (GameWorld.hud.getCurrentIndex() != 29) GameWorld.hud.switchSequence(29, -1);
                        else GameWorld.hud.advance(MathUtil.frameTime);
                        GameWorld.hud.setOrigin(this.screenX + (this.facing == 1 ? 1 : -1) * 10,
                                this.screenY - 5 - this._sprite.getLayer().getFrameHeight(this._sprite.getAnimFrame()));
                        GameWorld.hud.render();
                        setInteraction(true);
                        GameWorld.pixelSpriteB.render();
                    }
                    break;

                case 51:
                    if (this._sprite != null) {
                        if (!shadowOff) {
                            GameWorld.sprites[10].drawFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0, 0, 0);
                        }
                        this._sprite.setOrigin(this.screenX, this.screenY);
                        this._sprite.render();
                        drawAttachments();
                        // The prompt requires bossBehavior 11 or 13, state 114 or 105, no pause,
                        // and health above stats[2] percent of maxHealth. For example, with
                        // maxHealth 200 and stats[2] 30, health 61 gives 6100 > 6000 and shows the
                        // prompt, while health 60 does not.
                        if (bossBehavior != 11 && bossBehavior != 13 || this.health * 100 <= this.stats[2] * this.maxHealth
                                || this.state != 114 && this.state != 105 || paused2) {
                            break;
                        }
                        if (GameWorld.hud.getCurrentIndex() != 29) GameWorld.hud.switchSequence(29, -1);
                        else GameWorld.hud.advance(MathUtil.frameTime);
                        int[] rect = Actor.tempRect;
                        this._sprite.getLayer().getAnimFrameRect(rect, this._sprite.getCurrentIndex(), this._sprite.getFrameIndex(),
                                this.screenX, this.screenY, this.flags);
                        GameWorld.hud.setOrigin(rect[0] + rect[2] >> 1, rect[1]);
                        GameWorld.hud.render();
                        // This sets the shared flag rather than calling setInteraction as types 49
                        // and 50 do.
                        promptShown = true;
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
