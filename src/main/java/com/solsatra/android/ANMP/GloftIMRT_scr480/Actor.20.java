/*
 * Draws one game object per instance, and the object's type value picks the drawing branch in
 * render2. Positions are kept in world units with 8 fractional bits in posX and posY.
 * updateScreenPos rounds them to screen pixels in x and y, which render2 then draws at, so the
 * screen position should be refreshed before drawing. Depending on its type, an object may draw a
 * shadow, flicker, show an indicator, apply a tint or draw a carried item. A large set of static
 * fields is shared by every instance: filter flags, the trail history, a four-int scratch
 * rectangle and the list heads. getLabel maps a few types to text entries.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

/**
 * Many statics below are read and written by every instance during drawing, so one object's render
 * can change what the next one draws.
 */
final class Actor implements Updatable, Drawable, Collidable {
    private static boolean debugOn = false;
    /**
     * When set, type 44 records a three-entry trail history, draws a ghost from it and adds an
     * extra blended pass over its sprite.
     */
    static boolean bonusReady = false;
    /**
     * Together with attackStage 3, enables the two-layer aura that type 44 draws from sprites slot
     * 33.
     */
    static boolean aggressive = false;
    /**
     * Frame data indexed by spriteIndex for type 20; slot 33 supplies the type 44 aura and slot 1
     * the type 23 label.
     */
    static FrameData[] sprites = null;
    /**
     * Frame data that types 44 and 45 build their sprites from on first draw; type 44 also draws
     * its trail ghost and animation 116 from here, and type 46 draws animation 34.
     */
    static FrameData[] collisionModels = null;
    private static Actor cachedNode = null;
    /**
     * Seven list heads whose actors are chained through nextActor; render2 walks entry 6 to draw
     * the objects that belong to background layer 0.
     */
    static Actor[] actorLists = new Actor[7];
    private static boolean iconShown = false;
    private static boolean bubbleShown = false;
    /**
     * Four-int scratch buffer that getFrameRect fills; every instance shares it, so the rectangle
     * must be read before any other getFrameRect call reuses it.
     */
    public static int[] coinTable = new int[4];
    /**
     * While true, render2 draws only one of two groups of actors, and allowAll selects which
     * group.
     */
    static boolean bgmPlaying = false;
    /**
     * When true, the shadow under types 44 and 45 is skipped.
     */
    public static boolean blocked = false;
    /**
     * When true, the shadows of types 44 and 45 and the home-position shadow of type 21 are
     * skipped.
     */
    public static boolean armored = false;
    /**
     * While non-null, type 25 shows no interaction indicator even when the player overlaps it.
     */
    static Actor grabbedTarget;
    /**
     * A negative value hides the font frame that type -9 draws.
     */
    private static int lockedSlot;
    /**
     * Rows of world x, world y (8 fractional bits) and a visibility flag, one per entry of
     * animPlayers; type 28 reads the first three rows.
     */
    private static int[][] frameTable;
    private static Sprite[] animPlayers;
    int type;
    /**
     * World x and y with 8 fractional bits: 256 units make one pixel.
     */
    int posX;
    int posY;
    /**
     * Screen pixel position, derived from posX and posY by updateScreenPos, or for
     * background-layer actors by the type -2 branch.
     */
    int x;
    int y;
    int facing;
    /**
     * Per-type slots; type 45 reads index 73, so its array needs at least 74 entries.
     */
    int[] params;
    int health;
    int maxHp;
    int state;
    private int attackTimer;

    int flags;
    boolean onGround;
    boolean alwaysActive;
    private int depth;
    /**
     * Resting world y for type 20's rise; type 21 anchors its arrow and shadow here.
     */
    private int homeY;
    /**
     * -1 until an index is assigned; it indexes sprites or collisionModels depending on type.
     */
    int spriteIndex;
    int animOffset;
    private int animIndex;
    private int attackStage;
    private int bitIndex;
    public Sprite sprite;
    private boolean dead2;
    private int rectX;
    private int rectW;
    private int rectH;
    private int scrollX;
    private int scrollY;
    int animFrame3;
    private int animFrame2;
    private int animTime;
    private int hatchTimer;
    /**
     * 101 or 102 makes a highlighted type 44 draw carried2; only 101 moves it to the current
     * frame.
     */
    private static int heroSeqA;
    /**
     * One-shot counter: values from 10000 up to 10000 plus the frame count of animation 116 draw
     * that animation, one frame per type 44 render.
     */
    static int cooldown;
    /**
     * Trail history for type 44: index 0 holds the oldest sample and index 2 the newest.
     */
    private static int[] spriteFrameTable;
    private static int[] spriteDataA;
    private static int[] spriteDataB;
    private static int[] spriteDataC;
    private static int[] spriteDataD;
    /**
     * Chooses which group the bgmPlaying filter keeps; see the first block of render2.
     */
    private static boolean allowAll;
    private static boolean fallingAir;
    /**
     * Extra downward sprite offset for type 44, scaled by 2^18 per pixel (10 bits of shift, then 8
     * fractional bits).
     */
    private static int fallAccum;
    private static Sprite fontRef;
    private static int animKind;
    private boolean showLabel;
    private Sprite carried2;
    private Actor carried;
    boolean dead;
    boolean finished;
    int uniqueId;
    private boolean hasHighlight;
    boolean animChanged;
    /**
     * Vertical lift in world units; several types subtract its rounded pixel value from their
     * drawn y.
     */
    int heightOffset;
    Actor owner;
    /**
     * Link to the next actor in one of the actorLists chains; null ends the chain.
     */
    Actor nextActor;

    {
        // Every new actor faces direction 1 and has no owner, carried item or highlight until set
        // up.
        facing = 1;
        showLabel = false;
        carried = null;
        dead = false;
        finished = false;
        hasHighlight = false;
        heightOffset = 0;
        owner = null;
        // With shadows disabled in the config, alwaysActive starts true, which suppresses the
        // shadow drawn under types 43, 49, 50 and 51.
        this.alwaysActive = !GameConfig.shadowsEnabled;
        homeY = -1;
        spriteIndex = -1;
        animOffset = 0;
        animIndex = 0;
        attackStage = 0;
        bitIndex = 0;
        sprite = null;
        carried2 = null;
    }

    /**
     * Draws this actor for the current frame by switching on type. Some branches also change
     * state: type 20 advances its rise, type 44 records trail samples and advances cooldown, and
     * type -2 updates and wraps background actors.
     */
    final void render2() {
        // Actors of type 44 or -8, or in the special state, form one group. With allowAll set,
        // that group is hidden and every other actor drawn; with allowAll clear, only that group
        // is drawn.
        if (bgmPlaying) {
            int n = (this.type == 44 || this.type == -8 || this.isSpecialState()) ? 0 : 1;
            if (!allowAll) {
                n = ((n == 0) ? 1 : 0);
            }
            if (n == 0) {
                return;
            }
        }
        // Dead actors draw nothing, except types -2, 7 and -11, which still reach the switch.
        if (this.dead && this.type != -2 && this.type != 7) {
            if (this.type != -11) {
                return;
            }
        }
        switch (this.type) {
            case 47: {
                if (this.sprite == null) {
                    break;
                }
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                break;
            }
            case 20: {
                // params[0] is a small state machine. 0 waits until the player is within range, 1
                // rises back toward homeY, and -1 rests.
                if (this.params[0] == 0) {
                    if (GameEngine.distance(this.posX + 128 >> 8, this.posY + 128 >> 8, GameEngine.player.posX + 128 >> 8, GameEngine.player.posY + 128 >> 8) <= 15000) {
                        this.homeY = this.posY;
                        // 12800 world units is 50 pixels. The actor drops that far and nothing is
                        // drawn on the trigger frame.
                        this.posY += 12800;
                        this.params[0] = 1;
                        this.depth = 0;
                        break;
                    }
                    break;
                } else if (this.params[0] == 1) {
                    // Rises 5 pixels per render call: from the 50-pixel drop it reaches homeY
                    // after 10 calls, then switches to the resting state with depth 9.
                    this.posY -= 1280;
                    if (this.posY <= this.homeY) {
                        this.posY = this.homeY;
                        this.params[0] = -1;
                        this.depth = 9;
                    }
                }
                // Palette is set on the shared frame data just before drawing, so other actors
                // using the same slot do not affect this one.
                Actor.sprites[this.spriteIndex].setPalette(this.bitIndex);
                Actor.sprites[this.spriteIndex].drawFrame(GameEngine.graphics, this.animOffset, this.x, this.y, 0, 0, 0);
                break;
            }
            case 24: {
                if (this.sprite == null) {
                    break;
                }
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                break;
            }
            case -7: {
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                break;
            }
            case -9: {
                // The font sprite is drawn only while lockedSlot is non-negative, showing frame 1
                // when params[4] is 1 and frame 0 otherwise.
                if (this.params[4] != 3) {
                    if (Actor.lockedSlot >= 0) {
                        if (this.params[4] == 3) {
                            Actor.fontRef.setFrame(2);
                        } else if (this.params[4] == 1) {
                            Actor.fontRef.setFrame(1);
                        } else {
                            Actor.fontRef.setFrame(0);
                        }
                        Actor.fontRef.draw();
                    }
                }
                // With params[0] equal to 1, a counter is drawn from params[3] and params[4].
                if (this.params[0] == 1) {
                    GameEngine.drawCounter(this.params[3], this.params[4]);
                    break;
                }
                break;
            }
            case 21: {
                if (this.dead) {
                    break;
                }
                if (this.sprite != null && this.owner == null && this.params[1] != 1) {
                    // params[0] is a square range in pixels around the player's feet. For example,
                    // with range 40, a dx of 30 and a dy of 50, the second test fails and the
                    // marker is skipped.
                    if (this.type == 21 && this.params[0] > 0) {
                        final int x = GameEngine.player.x;
                        final int y = GameEngine.player.y + (GameEngine.player.heightOffset + 128 >> 8);
                        final int n3 = this.params[0];
                        final int n2 = ((GameEngine.abs(this.x - x) > n3) ? 0 : ((GameEngine.abs(this.y - y) > n3) ? 0 : 1));
                        // out of range of the player: nothing else is drawn
                        if (n2 == 0) {
                            break;
                        }
                    }
                    // Slot 0 markers need the global markersVisible switch; drawing a slot 1
                    // marker resets the engine's marker timer and shown flag.
                    if (GameEngine.markersVisible || this.spriteIndex != 0) {
                        this.sprite.getFrameData().setPalette(this.bitIndex);
                        this.sprite.setPosition(this.x, this.y);
                        this.sprite.draw();
                        if (this.spriteIndex == 1) {
                            GameEngine.markerTimer = 0;
                            GameEngine.markerShown = false;
                        }
                    }
                }
                // Mode 1 shows these cues only while attackTimer is below 1500; mode 2 shows them
                // at any time.
                if ((this.params[1] == 1 && this.attackTimer < 1500) || this.params[1] == 2) {
                    final int n4 = (this.homeY + 128 >> 8) - Sprite.getCameraY(1);
                    // The arrow appears at screen y 80 when the actor is above the screen but its
                    // home position lies more than 80 pixels down.
                    if (this.y < 0 && 80 < n4) {
                        GameEngine.sharedSprites[9].drawFrameAt(GameEngine.graphics, 30, this.x, 80, 0);
                    }
                    if (!armored) {
                        final int n3 = (this.homeY + 128 >> 8) - Sprite.getCameraY(GameConfig.shadowLayer);
                        GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, n3, 0, 0, 0);
                    }
                }
                if (this.params[1] == 4) {
                    // Addition binds before the shift, so this is the camera y plus 213 pixels,
                    // converted to world units for comparison with posY.
                    final int n3 = Sprite.getCameraY(1) + 213 << 8;
                    if (this.posY > n3) {
                        int x2 = GameEngine.screenWidth >> 1;
                        // The off-screen cue sits 120 pixels left or right of screen centre, on
                        // the actor's side.
                        if (this.x < x2) {
                            x2 -= 120;
                        } else {
                            x2 += 120;
                        }
                        GameEngine.sharedSprites[9].drawFrameAt(GameEngine.graphics, 30, x2, 213, 0);
                    }
                    break;
                }
                break;
            }
            case 25: {
                if (this.sprite != null) {
                    this.sprite.setPosition(this.x, this.y);
                    // Flicker applies only in state 5 with params[10] set and animFrame3 below
                    // 1000. Bit 0x40 of the clock toggles every 64 ms, and any dialog or game
                    // state other than 11 keeps the sprite steady.
                    if (this.state == 5 && this.params[10] == 1) {
                        if (this.animFrame3 < 1000) {
                            // flicker: drawn only every other 64 ms
                            if ((System.currentTimeMillis() & 0x40L) != 0x0L || GameEngine.dialogState != 0 || GameEngine.gameState != 11) {
                                this.sprite.draw();
                            }
                        } else {
                            this.sprite.draw();
                        }
                    } else {
                        this.sprite.draw();
                    }
                    // The indicator needs no grabbed target, an overlap between the player's path
                    // mask 1 and this actor's path mask 0, and no lift.
                    boolean setObject = Actor.grabbedTarget == null;
                    if (setObject) {
                        setObject = (intersects(GameEngine.player.getPathMask1(), this.getPathMask0()) || false);
                    }
                    if (setObject && this.heightOffset <= 0) {
                        // Animation 29 is set only when it is not already playing, so later frames
                        // advance it by frameTime instead of restarting it.
                        if (GameEngine.indicatorSprite.getAnimation() != 29) {
                            GameEngine.indicatorSprite.setAnimation(29, -1);
                        } else {
                            GameEngine.indicatorSprite.update(GameEngine.frameTime);
                        }
                        // Placed at the top of the current frame by subtracting its height from y.
                        GameEngine.indicatorSprite.setPosition(this.x, this.y - this.sprite.getFrameData().getFrameHeight(this.sprite.getFrameId()));
                        GameEngine.indicatorSprite.draw();
                        Actor.bubbleShown = true;
                        break;
                    }
                    break;
                }
                break;
            }
            case 26: {
                if (this.dead || this.sprite == null) {
                    break;
                }
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                break;
            }
            case 44: {
                // Built on first draw from collisionModels, which needs spriteIndex and animIndex
                // to be set first.
                if (this.sprite == null) {
                    (this.sprite = new Sprite(Actor.collisionModels[this.spriteIndex], this.x, this.y)).setAnimation(this.animIndex, -1);
                }
                // Palette and variant go onto frame data that may be shared, so both are reapplied
                // before each draw.
                this.sprite.getFrameData().setPalette(this.bitIndex);
                this.sprite.getFrameData().setVariant(this.attackStage);
                if (this.animChanged) {
                    // With animChanged, the sprite is shifted left by animTime and up by
                    // animFrame2, and in every case it is raised by the rounded heightOffset.
                    this.sprite.setPosition(this.x - this.animTime, this.y - this.animFrame2 - (this.heightOffset + 128 >> 8));
                } else {
                    this.sprite.setPosition(this.x, this.y - (this.heightOffset + 128 >> 8));
                }
                // The shadow is drawn one pixel above y, and only while airborne, outside attack
                // stage 3, with shadows active and neither flag nor effect 16 in force.
                if (this.attackStage != 3 && !this.alwaysActive && !this.onGround && Actor.armored == false && Actor.blocked == false && !GameEngine.isEffectActive(16)) {
                    GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, this.y - 1, 0, 0, 0);
                }
                if (this.attackStage == 3 && Actor.aggressive) {
                    boolean objFlag = true;
                    // Animation 131 suppresses the aura, and state 2 suppresses it further down.
                    switch (this.sprite.getAnimation()) {
                        case 131: {
                            objFlag = false;
                            break;
                        }
                    }
                    if (objFlag && Actor.sprites[33] != null) {
                        int n5 = 0;
                        // For these four animations, the first aura layer follows the frame's
                        // vertical offset so it stays attached to the body.
                        if (this.sprite.getAnimation() == 130 || this.sprite.getAnimation() == 133 || this.sprite.getAnimation() == 134 || this.sprite.getAnimation() == 135) {
                            n5 = this.sprite.getFrameData().getFrameOffsetY(this.sprite.getAnimation(), this.sprite.getFrame());
                        }
                        if (this.state != 2) {
                            // Each layer loops by taking frameCounter modulo its own frame count.
                            Actor.sprites[33].drawAnimFrame(GameEngine.graphics, 0, GameEngine.frameCounter % Actor.sprites[33].getFrameCount(0), this.x, this.y + n5, 0);
                            Actor.sprites[33].drawAnimFrame(GameEngine.graphics, 1, GameEngine.frameCounter % Actor.sprites[33].getFrameCount(1), this.x, this.y, 0);
                        }
                    }
                }
                if (Actor.bonusReady && !GameEngine.isEffectActive(16)) {
                    // keep the last three positions and frames for the trail
                    for (int i = 1; i < 3; ++i) {
                        Actor.spriteFrameTable[i - 1] = Actor.spriteFrameTable[i];
                        Actor.spriteDataA[i - 1] = Actor.spriteDataA[i];
                        Actor.spriteDataB[i - 1] = Actor.spriteDataB[i];
                        Actor.spriteDataC[i - 1] = Actor.spriteDataC[i];
                        Actor.spriteDataD[i - 1] = Actor.spriteDataD[i];
                    }
                    // The newest sample goes into index 2, so index 0 holds the sample from two
                    // trail updates earlier.
                    Actor.spriteFrameTable[2] = this.posX;
                    Actor.spriteDataA[2] = this.posY;
                    Actor.spriteDataD[2] = this.facing;
                    Actor.spriteDataB[2] = this.sprite.getAnimation();
                    Actor.spriteDataC[2] = this.sprite.getFrame();
                }
                if (Actor.fallingAir) {
                    // For example, a fallAccum of 262144 shifts to 256, which rounds to 1 pixel
                    // lower.
                    this.sprite.setPosition(this.sprite.drawX, this.sprite.drawY + ((Actor.fallAccum >> 10) + 128 >> 8));
                }
                // The same 64 ms blink gate as type 25, active while animFrame3 is positive.
                if (this.animFrame3 <= 0 || (System.currentTimeMillis() & 0x40L) != 0x0L || GameEngine.dialogState != 0 || GameEngine.gameState != 11) {
                    // The ghost is drawn from the oldest sample only when its animation or frame
                    // differs from the newest, so an actor standing still shows no ghost.
                    if (Actor.bonusReady && !GameEngine.isEffectActive(16) && (Actor.spriteDataB[0] != Actor.spriteDataB[2] || Actor.spriteDataC[0] != Actor.spriteDataC[2])) {
                        final int n3 = (Actor.spriteFrameTable[0] + 128 >> 8) - Sprite.getCameraX(1);
                        final int n4 = (Actor.spriteDataA[0] + 128 >> 8) - Sprite.getCameraY(1);
                        GameEngine.beginBlend(12);
                        GameEngine.setBlend(12, 1, 110);
                        // Facing 0 in the sample gives flag 1 and any other facing gives 0, the
                        // reverse of the stored value's truth.
                        Actor.collisionModels[this.spriteIndex].drawAnimFrame(GameEngine.graphics, Actor.spriteDataB[0], Actor.spriteDataC[0], n3, n4, (Actor.spriteDataD[0] != 0) ? 0 : 1);
                        GameEngine.endBlend(12);
                    }
                    this.updateFacing();
                    if (GameEngine.isEffectActive(16)) {
                        GameEngine.beginBlend(14);
                        // While effect 16 is active, the single draw is tinted with the engine's
                        // flash colour in place of the normal and glow passes.
                        GameEngine.setBlend(14, 0, GameEngine.flashColor);
                        this.sprite.draw();
                        GameEngine.endBlend(14);
                    } else {
                        this.sprite.draw();
                        // The glow is a second draw of the same sprite through blend 14 with a
                        // fixed value.
                        if (Actor.bonusReady) {
                            GameEngine.beginBlend(14);
                            GameEngine.setBlend(14, 0, 1358888960);
                            this.sprite.draw();
                            GameEngine.endBlend(14);
                        }
                    }
                    if (this.hasHighlight && (Actor.heroSeqA == 101 || Actor.heroSeqA == 102)) {
                        if (Actor.heroSeqA == 101) {
                            // The frame rectangle lands in the shared coinTable, and its fourth
                            // entry supplies the y for carried2.
                            final int[] data = Actor.coinTable;
                            this.sprite.getFrameData().getFrameRect(data, this.sprite.getAnimation(), this.sprite.getFrame(), this.x, this.y, this.flags);
                            if (this.animChanged) {
                                this.carried2.setPosition(this.x - this.animTime, data[3] - this.animFrame2 - (this.heightOffset + 128 >> 8));
                            } else {
                                this.carried2.setPosition(this.x, data[3] - (this.heightOffset + 128 >> 8));
                            }
                        }
                        // carried2 keeps its last position for sequence 102 and is hidden while
                        // any dialog is open.
                        if (GameEngine.dialogState == 0) {
                            this.carried2.draw();
                        }
                    }
                }
                // For example, with 8 frames, cooldown values 10000 to 10007 draw frames 0 to 7;
                // at 10008 the test fails and the counter stops rising.
                if (Actor.cooldown - 10000 < Actor.collisionModels[this.spriteIndex].getFrameCount(116) && Actor.cooldown - 10000 >= 0) {
                    Actor.collisionModels[this.spriteIndex].drawAnimFrame(GameEngine.graphics, 116, Actor.cooldown - 10000, this.x, this.y, 0);
                    ++Actor.cooldown;
                }
                this.updateEffect();
                break;
            }
            case 45: {
                if (this.sprite == null) {
                    (this.sprite = new Sprite(Actor.collisionModels[this.spriteIndex], this.x, this.y)).setAnimation(this.animIndex, -1);
                }
                this.sprite.getFrameData().setPalette(this.bitIndex);
                this.sprite.getFrameData().setVariant(this.attackStage);
                // Subtype 23 in state 15 draws nothing unless its animation is 104.
                if (this.params[45] == 23 && this.state == 15 && this.sprite.getAnimation() != 104) {
                    break;
                }
                if (this.animChanged) {
                    this.sprite.setPosition(this.x - this.animTime, this.y - this.animFrame2 - (this.heightOffset + 128 >> 8));
                } else {
                    this.sprite.setPosition(this.x, this.y - (this.heightOffset + 128 >> 8));
                }
                // The shadow is drawn only when not in the ready state and airborne, with shadows
                // active.
                if (!this.isReadyState() && !this.onGround && Actor.armored == false && Actor.blocked == false && !GameEngine.isEffectActive(16)) {
                    GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, this.y, 0, 0, 0);
                }
                // dead2 makes the sprite blink on the 64 ms gate; params[73] equal to 1 adds the
                // glow pass.
                if (!this.dead2 || (System.currentTimeMillis() & 0x40L) != 0x0L || GameEngine.dialogState != 0 || GameEngine.gameState != 11) {
                    if (GameEngine.isEffectActive(16)) {
                        GameEngine.beginBlend(14);
                        GameEngine.setBlend(14, 0, GameEngine.flashColor);
                        this.sprite.draw();
                        GameEngine.endBlend(14);
                    } else {
                        this.sprite.draw();
                        if (this.params[73] == 1) {
                            GameEngine.beginBlend(14);
                            GameEngine.setBlend(14, 0, 1358888960);
                            this.sprite.draw();
                            GameEngine.endBlend(14);
                        }
                    }
                }
                // A live type 21 item carried here gets its screen position set on top of this
                // actor's frame, syncPosition is called, and the item is drawn.
                if (this.carried != null && this.carried.type == 21 && !this.carried.dead) {
                    this.carried.x = this.x;
                    this.carried.y = this.y - this.sprite.getFrameData().getFrameHeight(this.sprite.getFrameId());
                    this.carried.syncPosition();
                    this.carried.sprite.setPosition(this.carried.x, this.carried.y);
                    this.carried.sprite.draw();
                    Actor.iconShown = true;
                }
                // Subtype 20 draws carried2 at the actor, then advances it by frameTime, so each
                // frame shows the animation state from the previous advance.
                if (this.params[45] == 20 && this.attackTimer >= 2 && this.carried2 != null) {
                    this.carried2.setPosition(this.x, this.y);
                    this.carried2.draw();
                    this.carried2.update(GameEngine.frameTime);
                }
                this.updateEffect();
                if (this.params[45] == 22 && 31 == this.state) {
                    if (GameEngine.indicatorSprite.getAnimation() != 29) {
                        GameEngine.indicatorSprite.setAnimation(29, -1);
                    } else {
                        GameEngine.indicatorSprite.update(GameEngine.frameTime);
                    }
                    // The icon offset is mirrored by facing: +iconOffsetX when facing is 1, and
                    // -iconOffsetX otherwise.
                    GameEngine.indicatorSprite.setPosition(this.x + GameConfig.iconOffsetX * ((this.facing == 1) ? 1 : -1), this.y - GameConfig.iconOffsetY - this.sprite.getFrameData().getFrameHeight(this.sprite.getFrameId()));
                    GameEngine.indicatorSprite.draw();
                    Actor.iconShown = true;
                }
                if (this.state == 48) {
                    // State 48 adds frame 30 of shared sprite 9, 90 pixels above the actor.
                    GameEngine.sharedSprites[9].drawFrameAt(GameEngine.graphics, 30, this.x, this.y - 90, 0);
                    break;
                }
                break;
            }
            case 29: {
                if (this.dead || this.sprite == null) {
                    break;
                }
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                break;
            }
            case 7: {
                // Mode 16 fills a box of width params[1] and height params[2] in the colour from
                // params[7], params[8] and params[9].
                if (this.params[0] == 16) {
                    GameEngine.setColorRgb(this.params[7], this.params[8], this.params[9]);
                    GameEngine.drawBox(this.x, this.y, this.params[1], this.params[2]);
                }
                // The prompt is drawn only with debugOn set and no popup open (popupIndex -1).
                if (this.params[0] == 2 && Actor.debugOn) {
                    if (GameEngine.popupIndex == -1) {
                        GameEngine.promptSprite.draw();
                        break;
                    }
                    break;
                }
                break;
            }
            case 50: {
                if (this.sprite == null) {
                    break;
                }
                if (!this.alwaysActive) {
                    GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, this.y, 0, 0, 0);
                }
                this.sprite.getFrameData().setVariant(this.attackStage);
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                this.updateEffect();
                // The indicator shows in state 15, or in state 16 while the player is not in state
                // 28.
                if (15 != this.state && (16 != this.state || GameEngine.player.state == 28)) {
                    break;
                }
                if (GameEngine.indicatorSprite.getAnimation() != 29) {
                    GameEngine.indicatorSprite.setAnimation(29, -1);
                } else {
                    GameEngine.indicatorSprite.update(GameEngine.frameTime);
                }
                GameEngine.indicatorSprite.setPosition(this.x + GameConfig.iconOffsetX * ((this.facing == 1) ? 1 : -1), this.y - GameConfig.iconOffsetY - this.sprite.getFrameData().getFrameHeight(this.sprite.getFrameId()));
                GameEngine.indicatorSprite.draw();
                // openMenu(true) runs before the prompt sprite is drawn, each frame the indicator
                // shows.
                this.openMenu(true);
                GameEngine.promptSprite.draw();
                break;
            }
            case 49: {
                if (this.sprite == null) {
                    break;
                }
                if (!this.alwaysActive) {
                    GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, this.y, 0, 0, 0);
                }
                this.sprite.setPosition(this.x, this.y);
                // The sprite blinks while animFrame3 is positive, with no dialog or game-state
                // exemption here.
                if (this.animFrame3 <= 0 || (System.currentTimeMillis() & 0x40L) != 0x0L) {
                    this.sprite.draw();
                    if (this.params[5] == 1) {
                        GameEngine.beginBlend(14);
                        GameEngine.setBlend(14, 0, 1358888960);
                        this.sprite.draw();
                        GameEngine.endBlend(14);
                    }
                }
                this.updateEffect();
                if (this.state == 28) {
                    if (GameEngine.indicatorSprite.getAnimation() != 29) {
                        GameEngine.indicatorSprite.setAnimation(29, -1);
                    } else {
                        GameEngine.indicatorSprite.update(GameEngine.frameTime);
                    }
                    // The indicator is centred horizontally on the frame rectangle: a rectangle
                    // from 100 to 140 puts it at 120, at the rectangle's top.
                    final int[] data2 = Actor.coinTable;
                    this.sprite.getFrameData().getFrameRect(data2, this.sprite.getAnimation(), this.sprite.getFrame(), this.x, this.y, this.flags);
                    GameEngine.indicatorSprite.setPosition(data2[0] + data2[2] >> 1, data2[1]);
                    GameEngine.indicatorSprite.draw();
                    this.openMenu(true);
                    GameEngine.promptSprite.draw();
                    break;
                }
                break;
            }
            case -2: {
                // Clip is reset to the full 480 by 320 screen before any background drawing.
                GameEngine.setClip(0, 0, 480, 320);
                boolean bl2 = false;
                // Background layers are split only when flat backgrounds are off and the current
                // level's flag is set.
                if (!GameConfig.flatBackground) {
                    bl2 = GameEngine.levelFlags[GameEngine.levelIndex];
                }
                if (bl2) {
                    GameEngine.beginSection(18);
                    Sprite.drawLayer(GameEngine.graphics, 0, 0, 0);
                    GameEngine.endSection(18);
                    Actor actor = Actor.actorLists[6];
                    final int n3 = Sprite.getLayerWidth(0) << 8;
                    while (actor != null) {
                        if (!actor.dead) {
                            final int n4 = Sprite.getLayerWidth(0) * 24;
                            // Background actors use the layer 0 camera, so they scroll at that
                            // layer's rate and not at the rate of the main layer.
                            actor.x = (actor.posX + 128 >> 8) - Sprite.getCameraX(0);
                            actor.y = (actor.posY + 128 >> 8) - Sprite.getCameraY(0);
                            // wrap actors that left the screen around the layer
                            if (!actor.isOnScreen()) {
                                // Once an actor is off-screen and more than 320 pixels past either
                                // edge, it is moved a fixed distance (n4 pixels) back toward the
                                // view, so the layer repeats.
                                if (actor.x + 320 < 0) {
                                    actor.posX = (n4 << 8) + actor.posX;
                                } else if (actor.x - 320 > GameEngine.screenWidth) {
                                    actor.posX -= n4 << 8;
                                }
                            }
                            actor.sprite.getFrameData().setPalette(actor.bitIndex);
                            // Background actors are animated here during drawing and not in a
                            // separate update.
                            actor.sprite.update(GameEngine.frameTime);
                            // Besides the main draw, copies shifted by n3 are drawn to each side
                            // while they fall within limits of 960 on the right and -480 on the
                            // left.
                            if (actor.x + n3 < 960) {
                                actor.sprite.setPosition(actor.x + n3, actor.y);
                                actor.sprite.draw();
                            }
                            if (actor.x - n3 > -480) {
                                actor.sprite.setPosition(actor.x - n3, actor.y);
                                actor.sprite.draw();
                            }
                            actor.sprite.setPosition(actor.x, actor.y);
                            actor.sprite.draw();
                        }
                        actor = actor.nextActor;
                    }
                    // The overlay sits between the two layer passes unless the config wants it on
                    // top or renderFlags bit 0x10 is set.
                    if (!GameConfig.overlayOnTop && (GameEngine.renderFlags & 0x10) == 0x0) {
                        GameEngine.drawOverlay(GameEngine.overlay, false);
                    }
                    GameEngine.beginSection(19);
                    Sprite.drawLayer(GameEngine.graphics, 0, 0, 1);
                    GameEngine.endSection(19);
                    break;
                }
                // Without split layers, one pass is drawn with argument 1 for flat backgrounds or
                // -1 otherwise, and the overlay follows only when it goes on top.
                int n5 = (GameConfig.flatBackground ? 1 : -1);
                GameEngine.beginSection(19);
                Sprite.drawLayer(GameEngine.graphics, 0, 0, n5);
                GameEngine.endSection(19);
                if (GameConfig.overlayOnTop && (GameEngine.renderFlags & 0x10) == 0x0) {
                    GameEngine.drawOverlay(GameEngine.overlay, false);
                }

                break;
            }
            case 43: {
                // This branch draws the shadow even when the sprite is null, and updateEffect runs
                // in either case.
                if (!this.alwaysActive) {
                    GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, this.y, 0, 0, 0);
                }
                if (this.sprite != null) {
                    this.sprite.getFrameData().setPalette(this.bitIndex);
                    this.sprite.getFrameData().setVariant(this.attackStage);
                    this.sprite.setPosition(this.x, this.y);
                    this.updateFacing();
                    this.sprite.draw();
                }
                this.updateEffect();
                break;
            }
            case 46: {
                if (this.sprite == null) {
                    break;
                }
                if (!this.isReadyState()) {
                    GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, this.y, 0, 0, 0);
                }
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                this.updateEffect();
                // The object whose uniqueId matches cachedNode gets looping animation 34, 20
                // pixels above it.
                if (Actor.cachedNode != null && this.uniqueId == Actor.cachedNode.uniqueId) {
                    Actor.collisionModels[this.spriteIndex].drawAnimFrame(GameEngine.graphics, 34, GameEngine.frameCounter % Actor.collisionModels[this.spriteIndex].getFrameCount(34), this.x, this.y - 20, 0);
                    break;
                }
                break;
            }
            case 48: {
                if (this.sprite == null) {
                    break;
                }
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                boolean setObject2 = false;
                // The overlap is tested only in state 0 before the object is finished; dialog
                // state 2 also hides the indicator.
                if (this.state == 0 && !this.finished) {
                    setObject2 = (intersects(GameEngine.player.getPathMask1(), this.getPathMask0()) || false);
                }
                if (setObject2 && this.heightOffset <= 0 && GameEngine.dialogState != 2) {
                    if (GameEngine.indicatorSprite.getAnimation() != 29) {
                        GameEngine.indicatorSprite.setAnimation(29, -1);
                    } else {
                        GameEngine.indicatorSprite.update(GameEngine.frameTime);
                    }
                    GameEngine.indicatorSprite.setPosition(this.x, this.y - this.sprite.getFrameData().getFrameHeight(this.sprite.getFrameId()));
                    GameEngine.indicatorSprite.draw();
                    Actor.iconShown = true;
                    break;
                }
                break;
            }
            case 51: {
                if (this.sprite == null) {
                    break;
                }
                if (!this.alwaysActive) {
                    GameEngine.sharedSprites[10].drawFrame(GameEngine.graphics, 0, this.x, this.y, 0, 0, 0);
                }
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                this.updateEffect();
                // The indicator needs animKind 11 or 13, state 114 or 105, bgmPlaying off, and
                // health above params[2] percent of maxHp. With maxHp 200 and params[2] 25, health
                // 60 gives 6000 > 5000 and shows it, while 50 gives 5000 and hides it.
                if ((Actor.animKind != 11 && Actor.animKind != 13) || this.health * 100 <= this.params[2] * this.maxHp || ((this.state != 114 && this.state != 105) || Actor.bgmPlaying)) {
                    break;
                }
                if (GameEngine.indicatorSprite.getAnimation() != 29) {
                    GameEngine.indicatorSprite.setAnimation(29, -1);
                } else {
                    GameEngine.indicatorSprite.update(GameEngine.frameTime);
                }
                final int[] data3 = Actor.coinTable;
                this.sprite.getFrameData().getFrameRect(data3, this.sprite.getAnimation(), this.sprite.getFrame(), this.x, this.y, this.flags);
                GameEngine.indicatorSprite.setPosition(data3[0] + data3[2] >> 1, data3[1]);
                GameEngine.indicatorSprite.draw();
                Actor.iconShown = true;
                break;
            }
            case -3: {
                // Raised by heightOffset rounded to pixels, as in types -5 and 23.
                this.sprite.setPosition(this.x, this.y - (this.heightOffset + 128 >> 8));
                this.sprite.draw();
                break;
            }
            case -11: {
                if (GameEngine.gameState == 11) {
                    // Text is rewrapped to 450 pixels only when flagged pending, then drawn from x
                    // 240 at the rounded posY.
                    if (GameEngine.scrollTextPending) {
                        GameEngine.scrollTextLayout = GameEngine.sharedSprites[2].wrapText(GameEngine.scrollText, 450, 999999);
                        GameEngine.scrollTextPending = false;
                    }
                    GameEngine.sharedSprites[2].drawWrappedText(GameEngine.graphics, GameEngine.scrollText, GameEngine.scrollTextLayout, 240, this.posY + 128 >> 8, 0, GameEngine.scrollTextLineCount, 17);

                    break;
                }
                break;
            }
            case -4: {
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                break;
            }
            case 23: {
                this.sprite.setPosition(this.x, this.y - (this.heightOffset + 128 >> 8));
                // The carried item is drawn before this actor, so it appears behind it; its x and
                // y are used as already stored.
                if (this.carried != null && this.carried.type == 21 && !this.carried.dead) {
                    this.carried.sprite.setPosition(this.carried.x, this.carried.y);
                    this.carried.sprite.draw();
                }
                // State 3 with params[12] set blinks on the 64 ms gate while animFrame3 is below
                // 4000.
                if (this.state == 3 && this.params[12] == 1) {
                    if (this.animFrame3 < 4000) {
                        if ((System.currentTimeMillis() & 0x40L) != 0x0L || GameEngine.dialogState != 0 || GameEngine.gameState != 11) {
                            this.sprite.draw();
                        }
                    } else {
                        this.sprite.draw();
                    }
                } else {
                    this.sprite.draw();
                }
                // The label loops animation 23 of sprites slot 1, placed params[14] pixels below
                // y.
                if (this.showLabel && Actor.sprites != null && Actor.sprites[1] != null) {
                    Actor.sprites[1].drawAnimFrame(GameEngine.graphics, 23, GameEngine.frameCounter % Actor.sprites[1].getFrameCount(23), this.x, this.y + this.params[14], 0);
                    break;
                }
                break;
            }
            case -8: {
                if (this.dead || this.sprite == null) {
                    break;
                }
                this.sprite.setPosition(this.x, this.y);
                this.updateFacing();
                this.sprite.draw();
                break;
            }
            case 28: {
                if (this.dead || Actor.animPlayers == null) {
                    break;
                }
                for (int i = 0; i < 3; ++i) {
                    if (Actor.animPlayers[i] != null) {
                        // Row entries 0 and 1 are world coordinates converted through the layer 1
                        // camera; entry 2 equal to 1 makes that player visible.
                        if (Actor.frameTable[i][2] == 1) {
                            final int n3 = (Actor.frameTable[i][0] + 128 >> 8) - Sprite.getCameraX(1);
                            final int n4 = (Actor.frameTable[i][1] + 128 >> 8) - Sprite.getCameraY(1);
                            Actor.animPlayers[i].setPosition(n3, n4);
                            Actor.animPlayers[i].draw();
                        }
                    }
                }
                break;
            }
            case -6: {
                GameEngine.drawShape(GameEngine.graphics, this.params);
                break;
            }
            case 27: {
                // The visibility test takes left, top, right and bottom, with hatchTimer serving
                // as the top edge.
                if (!isRectVisible(new int[]{this.rectX, this.hatchTimer, this.rectX + this.rectW, this.hatchTimer + this.rectH})) {
                    break;
                }
                // The clip is rectW wide and extends 40 pixels above the rectangle, so its height
                // is rectH plus 40.
                GameEngine.setClip(this.rectX, this.hatchTimer - 40, this.rectW, this.rectH - -40);
                GameEngine.setColorArgb(-2147469202);
                GameEngine.fillRect(GameEngine.graphics, this.rectX, this.hatchTimer, this.rectW, this.rectH);
                // scrollX is advanced by the tiling loop, so its starting value is saved here and
                // restored afterwards, leaving the field unchanged between frames.
                final int scrollX = this.scrollX;
                // tile the sprite across the rectangle every 80 pixels
                while (this.scrollX < this.rectX + this.rectW) {
                    this.sprite.setPosition(this.scrollX, this.scrollY);
                    this.sprite.draw();
                    this.scrollX += 80;
                }
                this.scrollX = scrollX;
                // Clip is reset to the full screen so later drawing is not cut to this rectangle.
                GameEngine.setClip(0, 0, 480, 320);
                break;
            }
            case -5: {
                this.sprite.setPosition(this.x, this.y - (this.heightOffset + 128 >> 8));
                this.sprite.draw();
                break;
            }
            case -10: {
                this.sprite.setPosition(this.x, this.y);
                this.sprite.draw();
                break;
            }
        }
    }

    /**
     * Returns an empty string for any type other than 45, 49, 50 and 51.
     */
    public final String getLabel() {
        String p2 = "";
        switch (this.type) {
            case 45: {
                // Type 45 chooses its text by params[2]: for example, 3 selects entry 83.
                p2 = GameEngine.getText(80 + this.params[2]);
                break;
            }
            case 49: {
                p2 = GameEngine.getText(88);
                break;
            }
            case 50: {
                p2 = GameEngine.getText(89);
                break;
            }
            case 51: {
                p2 = GameEngine.getText(90);
                break;
            }
        }
        return p2;
    }

    /**
     * Rounds world coordinates to pixels relative to the layer 1 camera: posX 1000 gives (1000 +
     * 128) >> 8 = 4, so a half-pixel remainder rounds up.
     */
    final void updateScreenPos() {
        GameEngine.beginSection(15);
        this.x = (this.posX + 128 >> 8) - Sprite.getCameraX(1);
        this.y = (this.posY + 128 >> 8) - Sprite.getCameraY(1);
        GameEngine.endSection(15);
    }
}
