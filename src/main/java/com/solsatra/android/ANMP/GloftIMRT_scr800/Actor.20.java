package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Holds every actor kind and draws each by its type in draw(). Positions are fixed point at 256
 * units per pixel, so (posX + 128) >> 8 rounds to pixels: posX 1000 gives (1128) >> 8 = 4. The
 * static fields hold state shared by all actors.
 */
final class Actor implements LayoutConstants, Updatable {
    private static final int ANIM_HINT = 34;
    private static int[] animFramesA;
    private static int[] animFramesB;
    private static int[] animFramesC;
    private static int[] animFramesD;
    private static int effectKind;
    private static int frameDelta;
    static int battleZoneState;
    private static Animator activeSprite;
    private static int[] frameTicks;
    static int spawnCount;
    private static boolean isPaused;
    private static boolean airborne;
    private static int cinematicState;
    static int bossCount;
    private static int chargeLevel;
    private static Animator bannerSprite;
    private static int currentTier;
    private static boolean bannerEnabled = false;
    static boolean boosted = false;
    static boolean active2 = false;
    static SpriteSet[] effects = null;
    static SpriteSet[] animFrames = null;
    static boolean[] cellEnabled = null;
    static int frameCounter = 0;
    static int nextId = 1;
    private static Actor lastTarget = null;
    private static int cinematicCounter = 0;
    /**
     * Seven list heads indexed by listIndex. Head 6 is walked as the background pieces in the type
     * -2 draw.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;
    private static boolean hintShown = false;
    private static boolean isDead = false;
    public static int[] counters = new int[4];
    static boolean paused = false;
    public static boolean criticalEnabled = false;
    public static boolean paused2 = false;
    static Actor arena;
    private static int activeIndex;
    private static int[][] gridCells;
    private static Animator[] animSprites;
    int id;
    private int animFrame;
    private int animCount;
    int type;
    boolean frozen;
    int posX;
    int posY;
    private int layer;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    private int hitCounter;
    boolean animating2;
    /**
     * Following entry in the list at actorLists[listIndex].
     */
    Actor next;
    /**
     * Despite its name, this holds the preceding entry in the same list, or null when this actor
     * is the head.
     */
    private Actor chooseIdleAction;
    int flags;
    boolean critical;
    int[] params;
    int[] bounds;
    private int cooldown;
    private boolean isEnraged;
    int animTick;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int tileX;
    private int tileY;
    int facing = 1;
    private boolean attacking = false;
    /**
     * A value of 1 or more picks a label string in getLabel(). The default of -1 keeps the base
     * label.
     */
    private int isInRange = -1;
    private Actor owner2 = null;
    boolean dead = false;
    boolean removed = false;
    private boolean animating = false;
    int heightOffset = 0;
    Actor owner = null;
    boolean invulnerable = false;
    /**
     * The meaning depends on type. Type 20 keeps its resting posY here, and type 21 keeps a fixed
     * point ground Y for its shadow.
     */
    private int alertNearby = -1;
    int spriteIndex = -1;
    int actorSubKind = 0;
    private int animFrame2 = 0;
    private int phase = 0;
    private int colorIndex = 0;
    /**
     * -1 means the actor is in no list. unlink() relies on this to do nothing on a second call.
     */
    private int listIndex = -1;
    public Animator animator = null;
    private Animator animationAux = null;

    /**
     * True for any state from 65 through 71 inclusive.
     */
    final boolean isSpecialState() {
        return state == 65 || state == 66 || state == 67 || state == 68 || state == 69 || state == 70 || state == 71;
    }

    /**
     * Returns string 145 unless isInRange is positive. Value n maps to string 155 + n, so 1 gives
     * 156 and 3 gives 158.
     */
    final String getLabel() {
        String text = Game.getString(145);
        if (isInRange > 0) {
            text = Game.getString(156 + (isInRange - 1));
        }
        return text;
    }
    
    /**
     * Removes this actor from its doubly linked list. The head is moved when there is no
     * predecessor. Both links are cleared so a stale actor cannot reach the list.
     */
    final void unlink() {
        if (listIndex >= 0) {
            if (chooseIdleAction != null) {
                chooseIdleAction.next = next;
            }
            else {
                actorLists[listIndex] = next;
            }
            if (next != null) {
                next.chooseIdleAction = chooseIdleAction;
            }
            listIndex = -1;
            next = (chooseIdleAction = null);
        }
    }
    
    /**
     * Paints one actor for the current frame. Every case assumes screenX and screenY are already
     * in pixels.
     */
    final void draw() {
        if (paused) {
            // while paused, isPaused selects which of the two actor groups is drawn
            boolean canDraw = type != 44 && type != -8 && !isDangerous();
            // Inverting the test draws the complementary group: type 44, type -8 and dangerous
            // actors on one side, everything else on the other.
            if (!isPaused) {
                canDraw = !canDraw;
            }
            if (!canDraw)
                return;
        }
        // Types -2, -11 and 7 still draw when dead. All other dead actors are skipped.
        if (dead && type != -2 && type != -11 && type != 7) {
            return;
        }
        switch (type) {
        case -11: {
            if (Game.gameState == 12){
                if (Game.wrapPending) {
                    // Wrapping at width 770 is costly, so it runs only when wrapPending is set and
                    // the result is cached in wrappedLines.
                    Game.wrappedLines = Game.sprites[2].wrapText(Game.messageText, 770, 999999);
                    Game.wrapPending = false;
                }
                Game.sprites[2].drawWrappedText(Game.graphics, Game.messageText, Game.wrappedLines, 400, 128 + posY >> 8, 0, Game.textStyle, 17);
            }
            break;
        }
        case -10: {
            animator.setPosition(screenX, screenY);
            animator.paint();
            break;
        }
        case -9: {
            if (params[4] != 3 && activeIndex >= 0) {
                if (params[4] == 3) {
                    bannerSprite.setFrame(2);
                }
                else if (params[4] == 1) {
                    bannerSprite.setFrame(1);
                }
                else {
                    bannerSprite.setFrame(0);
                }
                bannerSprite.paint();
            }
            if (params[0] == 1) {
                Game.paintBadge(params[3], params[4]);
                break;
            }
            break;
        }
        case -8: {
            if (!dead && animator != null) {
                animator.setPosition(screenX, screenY);
                updateFlip();
                animator.paint();
                break;
            }
            break;
        }
        case -7: {
            animator.setPosition(screenX, screenY);
            animator.paint();
            break;
        }
        case -6: {
            Game.paintPanel(Game.graphics, params);
            break;
        }
        case -5: {
            animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            animator.paint();
            break;
        }
        case -4: {
            animator.setPosition(screenX, screenY);
            animator.paint();
            break;
        }
        case -3: {
            animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            animator.paint();
            break;
        }
        case -2: {
            // Resets to the full 800x480 clip before asking for the view rect, so a clip left by
            // an earlier actor does not leak in.
            Game.setClip(0, 0, 800, 480);
            if (Game.layerVisible[Game.currentLayer]) {
                bounds = Game.getViewRect();
                // The view rect holds corners. An empty or inverted rect skips the background and
                // its pieces.
                final boolean handled = bounds[0] < bounds[2] && bounds[1] < bounds[3];
                if (handled) {
                    Game.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
                    Animator.paintLayers(Game.graphics, 0, 0, 0);
                    Actor bgActor = Actor.actorLists[6];
                    // Layer width times 32. It is added to screenX, so the code treats it in the
                    // same pixel units.
                    final int backgroundWidth = Animator.getLayerWidth(0) << 5;
                    while (bgActor != null) {
                        if (!bgActor.dead) {
                            final int animWidth = Animator.getLayerWidth(0) << 5;
                            bgActor.screenX = (bgActor.posX + 128 >> 8) - Animator.getCameraX(0);
                            bgActor.screenY = (bgActor.posY + 128 >> 8) - Animator.getCameraY(0);
                            // wrap background pieces that scrolled off one side
                            if (!bgActor.isOnScreen()) {
                                if (bgActor.screenX + 320 < 0) {
                                    // Shifting by 8 converts the width to fixed point before
                                    // moving posX by one full background width.
                                    bgActor.posX += (animWidth << 8);
                                }
                                else if (bgActor.screenX - 320 > Game.viewWidth) {
                                    bgActor.posX -= (animWidth << 8);
                                }
                            }
                            bgActor.animator.getSprites().setPalette(bgActor.colorIndex);
                            bgActor.animator.update(Game.frameTime);
                            // Each piece is drawn up to three times: one background width to the
                            // right, one to the left and in place. This keeps it visible across
                            // the wrap seam. Copies beyond 1600 or below -800 are skipped.
                            if (bgActor.screenX + backgroundWidth < 1600) {
                                bgActor.animator.setPosition(bgActor.screenX + backgroundWidth, bgActor.screenY);
                                bgActor.animator.paint();
                            }
                            if (bgActor.screenX - backgroundWidth > -800) {
                                bgActor.animator.setPosition(bgActor.screenX - backgroundWidth, bgActor.screenY);
                                bgActor.animator.paint();
                            }
                            bgActor.animator.setPosition(bgActor.screenX, bgActor.screenY);
                            bgActor.animator.paint();
                        }
                        bgActor = bgActor.next;
                    }
                    // Restores the whole screen clip before the overlay and the front layers are
                    // drawn.
                    Game.setClip(0, 0, Game.getScreenWidth(), Game.getScreenHeight());
                }
                if ((Game.displayFlags & 0x20) == 0x0) {
                    Game.paintOverlay(Game.overlayId, false);
                }
                // Layer pass 1 draws over the pieces. When the layer is hidden, pass -1 below is
                // used instead.
                Animator.paintLayers(Game.graphics, 0, 0, 1);
                break;
            }
            Animator.paintLayers(Game.graphics, 0, 0, -1);
            break;
        }
        case 7: {
            if (params[0] == 16) {
                Game.setColorRGB(params[7], params[8], params[9]);
                Game.fillRect(screenX, screenY, params[1], params[2]);
            }
            if (params[0] == 2 && bannerEnabled && Game.popupIndex == -1) {
                Game.banner.paint();
            }
            break;
        }
        case 20: {
            if (params[0] == 0) {
                // Trigger distance is in pixel coordinates. On trigger the actor drops 12800 units
                // (50 px) and then rises 1280 units (5 px) per draw, so it is back at its rest Y
                // after 10 draws. In state 0 the actor is not painted at all.
                if (Game.distance(128 + posX >> 8, 128 + posY >> 8, 128 + Game.player.posX >> 8, 128 + Game.player.posY >> 8) <= 20000) {
                    alertNearby = posY;
                    posY += 12800;
                    params[0] = 1;
                    layer = 0;
                }
                break;
            }
            if (params[0] == 1) {
                posY -= 1280;
                if (posY <= alertNearby) {
                    posY = alertNearby;
                    params[0] = -1;
                    // Layer 0 is used while rising. Once at rest the actor moves to layer 9 and
                    // params[0] becomes -1, so it never triggers again.
                    layer = 9;
                }
            }
            Actor.effects[spriteIndex].setPalette(colorIndex);
            Actor.effects[spriteIndex].paintFrame(Game.graphics, actorSubKind, screenX, screenY, 0, 0, 0);
            break;
        }
        case 21: {
            if (!dead) {
                if (animator != null && owner == null && params[1] != 1) {
                    if (type == 21 && params[0] > 0) {
                        final int playerX = Game.player.screenX;
                        final int playerY = Game.player.screenY + (Game.player.heightOffset + 128 >> 8);
                        final int range = params[0];
                        // The range test is a square of half side params[0] around the player's
                        // feet, not a circle. params[0] <= 0 turns the test off.
                        final boolean inRange = Game.abs(screenX - playerX) <= range && Game.abs(screenY - playerY) <= range;
                        if (!inRange) {
                            break;
                        }
                    }
                    // Sprite 0 is drawn only when markers are shown. Drawing sprite 1 also clears
                    // the hint timer.
                    if (Game.showMarkers || spriteIndex != 0) {
                        animator.getSprites().setPalette(colorIndex);
                        animator.setPosition(screenX, screenY);
                        animator.paint();
                        if (spriteIndex == 1) {
                            Game.hintTimer = 0;
                            Game.hintActive = false;
                        }
                    }
                }
                // This reads as (params[1] == 1 && cooldown < 1500) || params[1] == 2.
                if (params[1] == 1 && cooldown < 1500 || params[1] == 2) {
                    final int groundY = (alertNearby + 128 >> 8) - Animator.getCameraY(1);
                    // When the actor is above the screen top but its ground point is below y 120,
                    // an indicator is pinned at y 120.
                    if (screenY < 0 && 120 < groundY) {
                        Game.sprites[9].paintSimpleFrame(Game.graphics, 30, screenX, 120, 0);
                    }
                    if (!paused2) {
                        final int shadowY = (alertNearby + 128 >> 8) - Animator.getCameraY(1);
                        Game.sprites[10].paintFrame(Game.graphics, 0, screenX, shadowY, 0, 0, 0);
                    }
                }
                if (params[1] == 4) {
                    // Parses as (cameraY + 320) << 8, a fixed point limit 320 px below the camera
                    // top.
                    final int limitY = Animator.getCameraY(1) + 320 << 8;
                    if (posY > limitY) {
                        // The arrow sits 200 px left or right of screen centre, on the same side
                        // as the actor.
                        int arrowX = Game.viewWidth >> 1;
                        if (screenX < arrowX) {
                            arrowX -= 200;
                        }
                        else {
                            arrowX += 200;
                        }
                        Game.sprites[9].paintSimpleFrame(Game.graphics, 30, arrowX, 320, 0);
                    }
                }
            }
            break;
        }
        case 27: {
            // isVisible takes corners, while setClip takes x, y, width and height. The clip is
            // raised 40 px so sprites may overhang the top.
            if (isVisible(new int[]{clipX, clipY, clipX + clipWidth, clipY + clipHeight})) {
                Game.setClip(clipX, clipY - 40, clipWidth, clipHeight + 40);
                Game.setAlphaColor(-2147469202);
                Game.fillAlphaRect(Game.graphics, clipX, clipY, clipWidth, clipHeight);
                // tile the animation across the area, then restore the start column
                final int startX = tileX;
                while (tileX < clipX + clipWidth) {
                    animator.setPosition(tileX, tileY);
                    animator.paint();
                    // Tiles are 80 px apart.
                    tileX += 80;
                }
                tileX = startX;
                Game.setClip(0, 0, 800, 480);
            }
            break;
        }
        case 28: {
            if (!dead && animSprites != null) {
                // Each of the three cells holds a fixed point x and y plus an enabled flag at
                // index 2. Only a value of 1 draws.
                for (int i = 0; i < 3; i++) {
                    if (animSprites[i] != null && gridCells[i][2] == 1) {
                        final int x = (gridCells[i][0] + 128 >> 8) - Animator.getCameraX(1);
                        final int y = (gridCells[i][1] + 128 >> 8) - Animator.getCameraY(1);
                        animSprites[i].setPosition(x, y);
                        animSprites[i].paint();
                    }
                }
            }
            break;
        }
        case 29: {
            if (!dead && animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 49: {
            if (animator != null) {
                if (!invulnerable) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.setPosition(screenX, screenY);
                // Bit 0x40 of the millisecond clock flips every 64 ms. While animTick is positive,
                // the actor shows for 64 ms and hides for 64 ms.
                if (animTick <= 0 || (System.currentTimeMillis() & 0x40L) != 0x0L) {
                    animator.paint();
                    // The second paint under effect 14 lays a tint over the normal image.
                    if (params[5] == 1) {
                        Game.beginEffect(14);
                        Game.setEffect(14, 0, 1358888960);
                        animator.paint();
                        Game.endEffect(14);
                    }
                }
                drawAnimation();
                if (state == 28) {
                    if (Game.cursor.getAnim() != 29) {
                        Game.cursor.setAnim(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameTime);
                    }
                    // The local name shadows the static field but refers to the same array.
                    // getAnimFrameRect overwrites it, so it is only scratch space here.
                    final int[] counters = Actor.counters;
                    animator.getSprites().getAnimFrameRect(counters, animator.getAnim(), animator.getFrame(), screenX, screenY, flags);
                    // Cursor x is the midpoint of indices 0 and 2. Cursor y is index 1.
                    Game.cursor.setPosition(counters[0] + counters[2] >> 1, counters[1]);
                    Game.cursor.paint();
                    showMenu(true);
                    Game.banner.paint();
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 51: {
            if (animator != null) {
                if (!invulnerable) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.setPosition(screenX, screenY);
                animator.paint();
                drawAnimation();
                final boolean tierMatches = currentTier == 11 || currentTier == 13;
                // This compares health as a percentage without dividing. With params[2] 30 and
                // maxHealth 200 the cursor needs health above 60.
                if (tierMatches && health * 100 > params[2] * maxHealth && (state == 114 || state == 105) && !paused) {
                    if (Game.cursor.getAnim() != 29) {
                        Game.cursor.setAnim(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameTime);
                    }
                    final int[] borderPixels = Actor.counters;
                    animator.getSprites().getAnimFrameRect(borderPixels, animator.getAnim(), animator.getFrame(), screenX, screenY, flags);
                    Game.cursor.setPosition(borderPixels[0] + borderPixels[2] >> 1, borderPixels[1]);
                    Game.cursor.paint();
                    hintShown = true;
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 46: {
            if (animator != null) {
                if (!isFinished()) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.setPosition(screenX, screenY);
                animator.paint();
                drawAnimation();
                if (Actor.lastTarget != null && id == Actor.lastTarget.id) {
                    // Using frameCount modulo the frame count loops the hint animation endlessly.
                    // It is drawn 20 px above the target.
                    Actor.animFrames[spriteIndex].paintAnimFrame(Game.graphics, ANIM_HINT, Game.frameCount % Actor.animFrames[spriteIndex].getFrameCount(ANIM_HINT), screenX, screenY - 20, 0);
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 47: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 48: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                // The prompt shows only in state 0, on the ground, when the player's front tiles
                // overlap this actor's near tiles, and outside menu state 2.
                if (state == 0 && !removed && rectsOverlap(Game.player.getFrontTiles(), getNearTiles()) && heightOffset <= 0 && Game.menuState != 2) {
                    if (Game.cursor.getAnim() != 29) {
                        Game.cursor.setAnim(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameTime);
                    }
                    Game.cursor.setPosition(screenX, screenY - animator.getSprites().getFrameHeight(animator.getSpriteFrame()));
                    Game.cursor.paint();
                    hintShown = true;
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 50: {
            if (animator != null) {
                if (!invulnerable) {
                    Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
                }
                animator.getSprites().setVariant(phase);
                animator.setPosition(screenX, screenY);
                animator.paint();
                drawAnimation();
                // State 15 always shows the cursor. State 16 shows it unless the player is in
                // state 28.
                if (15 == state || (16 == state && Game.player.state != 28)) {
                    if (Game.cursor.getAnim() != 29) {
                        Game.cursor.setAnim(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameTime);
                    }
                    // The cursor sits 10 px toward the facing side and 5 px above the current
                    // frame's height.
                    Game.cursor.setPosition(screenX + (facing == 1 ? 1 : -1) * 10, screenY - 5 - animator.getSprites().getFrameHeight(animator.getSpriteFrame()));
                    Game.cursor.paint();
                    showMenu(true);
                    Game.banner.paint();
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 43: {
            if (!invulnerable) {
                Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
            }
            if (animator != null) {
                animator.getSprites().setPalette(colorIndex);
                animator.getSprites().setVariant(phase);
                animator.setPosition(screenX, screenY);
                updateFlip();
                animator.paint();
            }
            drawAnimation();
            break;
        }
        case 24: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 26: {
            if (!dead && animator != null) {
                animator.setPosition(screenX, screenY);
                animator.paint();
                break;
            }
            break;
        }
        case 23: {
            // Lifts the sprite by heightOffset converted to pixels.
            animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            // The attached type 21 actor is painted first, so it appears behind this one.
            if (owner2 != null && owner2.type == 21 && !owner2.dead) {
                owner2.animator.setPosition(owner2.screenX, owner2.screenY);
                owner2.animator.paint();
            }
            if (state == 3 && params[12] == 1) {
                if (animTick < 4000) {
                    // blink while the effect runs out
                    if ((System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                        animator.paint();
                    }
                }
                else {
                    animator.paint();
                }
            }
            else {
                animator.paint();
            }
            if (attacking && Actor.effects != null && Actor.effects[1] != null) {
                Actor.effects[1].paintAnimFrame(Game.graphics, 23, Game.frameCount % Actor.effects[1].getFrameCount(23), screenX, screenY + params[14], 0);
                break;
            }
            break;
        }
        case 25: {
            if (animator != null) {
                animator.setPosition(screenX, screenY);
                if (state == 5 && params[10] == 1) {
                    if (animTick < 1000) {
                        // blink while the effect runs out
                        if ((System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                            animator.paint();
                        }
                    }
                    else {
                        animator.paint();
                    }
                }
                else {
                    animator.paint();
                }
                // The prompt is allowed only while no arena is set.
                if (Actor.arena == null && rectsOverlap(Game.player.getFrontTiles(), getNearTiles()) && heightOffset <= 0) {
                    if (Game.cursor.getAnim() != 29) {
                        Game.cursor.setAnim(29, -1);
                    }
                    else {
                        Game.cursor.update(Game.frameTime);
                    }
                    Game.cursor.setPosition(screenX, screenY - animator.getSprites().getFrameHeight(animator.getSpriteFrame()));
                    Game.cursor.paint();
                    Actor.isDead = true;
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 45: {
            // The animator is created lazily from animFrames[spriteIndex], starting on animFrame2.
            if (animator == null) {
                (animator = new Animator(Actor.animFrames[spriteIndex], screenX, screenY)).setAnim(animFrame2, -1);
            }
            animator.getSprites().setPalette(colorIndex);
            animator.getSprites().setVariant(phase);
            // With params[45] at 23 in state 15, nothing is drawn until animation 104 is playing.
            if (params[45] == 23 && state == 15 && animator.getAnim() != 104) {
                break;
            }
            // animating2 shifts the sprite by animFrame pixels left and animCount pixels up.
            if (animating2) {
                animator.setPosition(screenX - animFrame, screenY - animCount - (128 + heightOffset >> 8));
            }
            else {
                animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            }
            if (!isFinished() && !this.frozen && !Actor.paused2 && !Actor.criticalEnabled && !Game.hasFlag(16)) {
                Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY, 0, 0, 0);
            }
            // The enraged blink is suppressed when a menu is open or gameState is not 12, so the
            // actor stays visible there.
            if (!isEnraged || (System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                if (Game.hasFlag(16)) {
                    Game.beginEffect(14);
                    Game.setEffect(14, 0, Game.effectColor);
                    animator.paint();
                    Game.endEffect(14);
                }
                else {
                    animator.paint();
                    if (params[73] == 1) {
                        Game.beginEffect(14);
                        Game.setEffect(14, 0, 1358888960);
                        animator.paint();
                        Game.endEffect(14);
                    }
                }
            }
            if (owner2 != null && owner2.type == 21 && !owner2.dead) {
                // Places the attached actor on top of this actor's current frame.
                owner2.screenX = screenX;
                owner2.screenY = screenY - animator.getSprites().getFrameHeight(animator.getSpriteFrame());
                owner2.updatePosition();
                owner2.animator.setPosition(owner2.screenX, owner2.screenY);
                owner2.animator.paint();
                hintShown = true;
            }
            // The auxiliary animation is advanced only here, so it stops whenever this branch is
            // skipped.
            if (params[45] == 20 && cooldown >= 2 && animationAux != null) {
                animationAux.setPosition(screenX, screenY);
                animationAux.paint();
                animationAux.update(Game.frameTime);
            }
            drawAnimation();
            if (params[45] == 22 && 31 == state) {
                if (Game.cursor.getAnim() != 29) {
                    Game.cursor.setAnim(29, -1);
                }
                else {
                    Game.cursor.update(Game.frameTime);
                }
                Game.cursor.setPosition(screenX + (facing == 1 ? 1 : -1) * 10, screenY - 5 - animator.getSprites().getFrameHeight(animator.getSpriteFrame()));
                Game.cursor.paint();
                hintShown = true;
            }
            if (state == 48) {
                Game.sprites[9].paintSimpleFrame(Game.graphics, 30, screenX, screenY - 120, 0);
                break;
            }
            break;
        }
        case 44: {
            if (Game.playState == 0 && (Game.displayFlags & 0x20) != 0x0 && Game.player.state == 35 && !Game.overlayAnim.isAnimDone()) {
                final int frameIndex = Game.overlayAnim.getSprites().getFrameIndex(Game.overlayAnim.getAnim(), 0);
                Game.overlayAnim.getSprites().getFrameRect(Game.tempRect, frameIndex, 400, 180, 0);
                // tempRect holds corners, so they are turned into width and height for clipRect.
                Game.graphics.clipRect(Game.tempRect[0], Game.tempRect[1], Game.tempRect[2] - Game.tempRect[0], Game.tempRect[3] - Game.tempRect[1]);
                Game.overlayAnim.setFrame(0);
                Game.overlayAnim.paint();
                animator.paint();
                Game.graphics.clipRect(0, 0, 800, 480);
            }
            if (animator == null) {
                (animator = new Animator(Actor.animFrames[spriteIndex], screenX, screenY)).setAnim(animFrame2, -1);
            }
            animator.getSprites().setPalette(colorIndex);
            animator.getSprites().setVariant(phase);
            if (animating2) {
                animator.setPosition(screenX - animFrame, screenY - animCount - (128 + heightOffset >> 8));
            }
            else {
                animator.setPosition(screenX, screenY - (128 + heightOffset >> 8));
            }
            // This shadow is drawn 1 px higher than the other kinds.
            if (phase != 3 && !this.invulnerable && !this.frozen && !Actor.paused2 && !Actor.criticalEnabled && !Game.hasFlag(16)) {
                Game.sprites[10].paintFrame(Game.graphics, 0, screenX, screenY - 1, 0, 0, 0);
            }
            if (phase == 3 && active2) {
                final boolean showAura = animator.getAnim() != 131;
                if (showAura && Actor.effects[33] != null) {
                    // Only animations 130, 133, 134 and 135 shift the first aura layer by the
                    // frame's y offset.
                    final int auraOffsetY = animator.getAnim() != 130 && animator.getAnim() != 133 && animator.getAnim() != 134 && animator.getAnim() != 135 ? 0
                            : animator.getSprites().getFrameOffsetY(animator.getAnim(), animator.getFrame());
                    if (state != 2) {
                        Actor.effects[33].paintAnimFrame(Game.graphics, 0, Game.frameCount % Actor.effects[33].getFrameCount(0), screenX, auraOffsetY + screenY, 0);
                        Actor.effects[33].paintAnimFrame(Game.graphics, 1, Game.frameCount % Actor.effects[33].getFrameCount(1), screenX, screenY, 0);
                    }
                }
            }
            // keep the last three poses for the afterimage trail
            if (boosted && !Game.hasFlag(16)) {
                // Shifts the pose history one slot left. Slot 2 is the newest and slot 0 the
                // oldest, so each array needs at least 3 entries. frameTicks holds facing here.
                for (int i = 1; i < 3; ++i) {
                    Actor.animFramesA[i - 1] = Actor.animFramesA[i];
                    Actor.animFramesB[i - 1] = Actor.animFramesB[i];
                    Actor.animFramesC[i - 1] = Actor.animFramesC[i];
                    Actor.animFramesD[i - 1] = Actor.animFramesD[i];
                    Actor.frameTicks[i - 1] = Actor.frameTicks[i];
                }
                Actor.animFramesA[2] = this.posX;
                Actor.animFramesB[2] = this.posY;
                Actor.frameTicks[2] = facing;
                Actor.animFramesC[2] = animator.getAnim();
                Actor.animFramesD[2] = animator.getFrame();
            }
            if (Actor.airborne) {
                // Adds a drop of ((chargeLevel >> 10) + 128) >> 8 pixels. For example, chargeLevel
                // 262144 gives 1 px.
                animator.setPosition(animator.posX, animator.posY + (128 + (Actor.chargeLevel >> 10) >> 8));
            }
            if (animTick <= 0 || (System.currentTimeMillis() & 0x40L) != 0x0L || Game.menuState != 0 || Game.gameState != 12) {
                // The afterimage shows only when the oldest pose differs from the newest, so a
                // still actor leaves no trail. Facing 0 is drawn mirrored.
                if (boosted && !Game.hasFlag(16) && (Actor.animFramesC[0] != Actor.animFramesC[2] || Actor.animFramesD[0] != Actor.animFramesD[2])) {
                    final int xOffset = (128 + Actor.animFramesA[0] >> 8) - Animator.getCameraX(1);
                    final int yOffset = (128 + Actor.animFramesB[0] >> 8) - Animator.getCameraY(1);
                    Game.beginEffect(12);
                    Game.setEffect(12, 1, 110);
                    Actor.animFrames[spriteIndex].paintAnimFrame(Game.graphics, Actor.animFramesC[0], Actor.animFramesD[0], xOffset, yOffset, (Actor.frameTicks[0] == 0) ? 1 : 0);
                    Game.endEffect(12);
                }
                updateFlip();
                if (Game.hasFlag(16)) {
                    Game.beginEffect(14);
                    Game.setEffect(14, 0, Game.effectColor);
                    animator.paint();
                    Game.endEffect(14);
                }
                else {
                    animator.paint();
                    if (boosted) {
                        Game.beginEffect(14);
                        Game.setEffect(14, 0, 1358888960);
                        animator.paint();
                        Game.endEffect(14);
                    }
                }
                // Effect 101 anchors the auxiliary animation to the bottom of the frame rect.
                // Effect 102 keeps its existing position.
                if (animating && (effectKind == 101 || effectKind == 102)) {
                    if (effectKind == 101) {
                        final int[] borderPixels = Actor.counters;
                        animator.getSprites().getAnimFrameRect(borderPixels, animator.getAnim(), animator.getFrame(), screenX, screenY, flags);
                        final int y = borderPixels[3];
                        if (animating2) {
                            animationAux.setPosition(screenX - animFrame, y - animCount - (128 + heightOffset >> 8));
                        }
                        else {
                            animationAux.setPosition(screenX, y - (128 + heightOffset >> 8));
                        }
                    }
                    if (Game.menuState == 0) {
                        animationAux.paint();
                    }
                }
            }
            // A spawnCount from 10000 up plays animation 116 one frame per draw, starting at frame
            // 0 for 10000, and stops after its last frame. Values below 10000 draw nothing.
            if (spawnCount - 10000 < Actor.animFrames[spriteIndex].getFrameCount(116) && spawnCount - 10000 >= 0) {
                Actor.animFrames[spriteIndex].paintAnimFrame(Game.graphics, 116, spawnCount - 10000, screenX, screenY, 0);
                ++spawnCount;
            }
            drawAnimation();
            break;
        }
        default: {}
        }
    }
}
