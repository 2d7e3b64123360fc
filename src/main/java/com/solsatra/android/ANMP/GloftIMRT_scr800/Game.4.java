package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.util.Hashtable;
import java.util.Random;

/**
 * All state is static, so every instance shares one screen, particle pool and text scroller.
 */
public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable
{
    private static int[] clipOfsA; // One 800x8 band of fade pixels
    public static int cachedFrame;
    public static Image[] sprites;
    static int frameDelta;
    public static int gameMode;
    private static int transitionType;
    private static int transitionTimer;
    private static int idleFrames; // Horizontal offset of scrolling text
    private static Hashtable primaryMap;
    private static byte[] buffer;
    private static boolean marqueeText;
    private static boolean clipWideText;
    private static boolean cursorMoved; // Direction of the scrolling text
    private static short[][] emitterTemplates;
    private static short[][] emitterSpawnTemplates;
    private static boolean levelFlag;
    private static boolean scrollWrappedText;
    private static int storedPos; // Vertical scroll position of wrapped text, 8.8 fixed point
    private static int heightLimit; // Height of the wrapped text
    private static int animFrame;
    private static Random random;
    private static RecordStore reader;
    public static Graphics graphics2 = null;
    private static int screenWidth2 = 800;
    private static int screenHeight = 480;
    private static byte musicTrack;
    public static int activeZoneId;
    public static boolean animating;
    public static int[] attributes;
    public static int flashFade;
    private static int[] pos;
    private static int fadeState;
    public static int cameraX3;
    public static int cameraY2;
    private static int flashTimer;
    private static int shakeTime;
    private static short[][][] frameCells;
    private static Animator[][] layerSprites;
    private static Animator[] actorArray;
    private static boolean hasBonus;
    private static int headerHeight;
    private static int headerTop;
    private static byte soundMode;
    static int frameCounter;
    private static Animator[][] cellViews;
    /**
     * Each emitter has five slots here; see drawEntry.
     */
    private static int[][] particleData;
    static int[][] emitters;
    private static int activeParticles;
    private static int particlesPerEmitter;
    public static int[] stateFlags;

    private static void drawSprite(int spriteID, int frame, short[] frameData, int x, int y)
    {
        // A null frameData is looked up from the frame table. With a negative spriteID or frame
        // nothing is looked up, and the call returns below.
        if (frameData == null && spriteID >= 0 && frame >= 0)
        {
            frameData = frameCells[spriteID][frame];
        }

        // Only records tagged 205 with a nonzero field 10 are drawn.
        if (frameData == null || frameData[0] != 205 || frameData[10] == 0)  /* Exit early if nothing to draw */
        {
            return;
        }

        short spriteIndex = frameData[5];
        short frameIndex = frameData[6];
        short animIndex = frameData[7];
        short actorIndex = frameData[17];
        short depth = frameData[14];
        short parallaxX = frameData[15];
        short parallaxY = frameData[16];

        // Sprite ids sit 4 below their slot in sprites, the same offset createSprite uses.
        Image sprite = sprites[spriteIndex + 4];
        if (sprite == null)
        {
            return;
        }

        // Shift the position by a depth dependent amount while a transition runs
        if (transitionType == 1)
        {
            // In transition type 1 the parallax value replaces x outright instead of shifting it,
            // and y is left as given.
            x = parallaxX;
        } else if (transitionType == 0 || transitionType == 2 || transitionTimer == 0) {
            // The easing below works on nx / 20 (shift). With shift 5, the sum 1..20 is 210 and
            // the sum 5..20 is 200, so the frame moves 10/210 of parallaxX plus a fixed -5%
            // offset. A shift of 1 or less adds none of parallaxX, and 21 or more adds all of it.
            int nx = 400 - transitionTimer - depth;
            int nx2 = -(parallaxX * 5) / 100;
            int ny = -(parallaxY * 5) / 100;
            int shift = (nx * 50) / 1000;

            if (shift >= 0) {
                int max = 0;
                int max2 = 0;
                for (int j = 1; j <= 20; j++) {
                    max2 += j;
                    if (j >= shift) {
                        max += j;
                    }
                }
                x += ((max2 - max) * parallaxX) / max2 + nx2;
                y += ((max2 - max) * parallaxY) / max2 + ny;
            } else {
                // A negative shift eases only the -5% offset, over the sum 1..5 (15). Shift -3
                // keeps 12/15 of it, and -6 or below drops it entirely.
                int max = 0;
                int max2 = 0;
                for (int j = 1; j <= 5; j++) {
                    max2 += j;
                    if (j >= -shift) {
                        max += j;
                    }
                }
                x += (nx2 * max / max2);
                y += (ny * max / max2);
            }
        }

        // The palette is saved after every early return, so the restore at the end always undoes
        // field 8.
        int lastPalette = sprite.getPalette();
        if (frameData[9] == 1) {
            sprite.setPalette(frameData[8]);
        }

        // Layer animators are advanced by frameDelta here, while animators in actorArray are only
        // painted.
        if (spriteID >= 0 && frame >= 0 && layerSprites[spriteID][frame] != null) {
            if (animIndex < 0)
            {
                if (frameIndex >= 0) {
                    sprite.paintFrame(graphics2, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                }
            } else
            {
                Animator animator = layerSprites[spriteID][frame];
                animator.setPosition(x + frameData[2], frameData[3] + y);
                animator.update(frameDelta);
                animator.paint();
            }
        } else if (actorIndex >= 0 && actorArray[actorIndex].getAnimation() >= 0) {
            Animator animator = actorArray[actorIndex];
            animator.setPosition(frameData[2] + x, frameData[3] + y);
            animator.paint();
        } else if (frameIndex >= 0) {
            // In mode 19, frame 375 stays hidden until stateFlags[3] is nonzero. In mode 14, frame
            // 377 stays hidden until levelFlag is set.
            if (gameMode == 19)
            {
                if (stateFlags[3] == 0)
                {
                    if (frameIndex != 375) {
                        sprite.paintFrame(graphics2, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                    }
                } else {
                    sprite.paintFrame(graphics2, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                }
            } else if (gameMode == 14)
            {
                if (!levelFlag)
                {
                    if (frameIndex != 377) {
                        sprite.paintFrame(graphics2, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                    }
                } else {
                    sprite.paintFrame(graphics2, frameIndex, frameData[2] + x, frameData[3] + y, 0);
                }
            } else {
                sprite.paintFrame(graphics2, frameIndex, frameData[2] + x, frameData[3] + y, 0);
            }
        }

        sprite.setPalette(lastPalette);        // change back to what we had before this call
    }

    public static void addShake(int amount, boolean flash) {
        // Shake time accumulates across calls, while the flash timer is reset to 17 rather than
        // extended.
        shakeTime += amount;
        if (flash) {
            flashTimer = 17;
        }
    }

    // Writes a big-endian int into the array
    private static void writeInt(int source, byte[] arrayB, int ofs) {
        // The signed shift does no harm because the byte cast keeps only the low 8 bits. The array
        // needs four bytes from ofs.
        arrayB[ofs] = (byte) (source >> 24);
        arrayB[ofs + 1] = (byte) (source >>> 16);
        arrayB[ofs + 2] = (byte) (source >>> 8);
        arrayB[ofs + 3] = (byte) (source);
    }

    private static void createSprite(int destination, short[] opts) {
        short id = opts[5];
        actorArray[destination] = new Animator(sprites[id + 4], 0, 0);
        if (opts[7] > -1) {
            actorArray[destination].setAnimation(opts[7], -1);
        }
    }

    private static void drawTextById(int offset, short[] opts, int offsetX, int offsetY) {
        if (offset >= 0) {
            drawStyledText(getText(offset), opts, offsetX, offsetY);
        }
    }

    private static void seedRandom(long seed) {
        if (random == null) {
            // An existing generator is reseeded rather than replaced, so the same seed always
            // gives the same sequence.
            random = new Random(seed);
        } else {
            random.setSeed(seed);
        }
    }

    private static void drawEntry(Graphics g, int entryindex) {
        int palette = emitters[entryindex][13];
        short[] spawnTemplate = emitterSpawnTemplates[emitters[entryindex][5]];
        short[] template = emitterTemplates[emitters[entryindex][5]];

        if (entryindex >= 0 && entryindex < emitters.length) {
            // Each emitter owns particle slots starting at entryindex * 5. Only the smaller of
            // template[8] and particlesPerEmitter is drawn.
            int baseIndex = entryindex * 5;
            int maxParticles = particlesPerEmitter > template[8] ? template[8] : particlesPerEmitter;
            for (int i = baseIndex; i < baseIndex + maxParticles; i++) {
                int[] particle = particleData[i];
                // A particle is drawn only while field 6 is positive.
                if (particle[6] > 0) {
                    int index = spawnTemplate[0];
                    Animator particleSprite = cellViews[index][particle[7]];
                    // Positions are 8.8 fixed point, and adding 0x80 rounds to the nearest pixel,
                    // so 0x1280 (18.5) lands on 19.
                    int px = ((particle[0] + 0x80) >> 8) - Animator.getOffsetX(1);
                    int py = ((particle[1] + 0x80) >> 8) - Animator.getOffsetY(1);

                    particleSprite.getSprite().setPalette(palette);
                    particleSprite.setPosition(px, py);
                    // Field 6 divided by field 9 picks the frame, so field 9 must not be zero.
                    particleSprite.setFrame(particle[6] / particle[9]);
                    particleSprite.paint();
                    // This counter is not reset here; it grows by one for each particle drawn.
                    activeParticles++;
                }
            }
        }
    }

    private static void setColorRgb(Graphics g, int r, int red, int blue) {
        // Each component must be in 0..255, or it spills into the neighbouring channel.
        g.setColor(r << 16 | red << 8 | blue);
    }

    static final void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    static void drawBorderBox(Graphics g, int x0, int y0, int width, int height, int argb) {

        // The unsigned shift keeps alpha in 0..255 even when the top bit of argb is set.
        int a = argb >>> 24;
        int rgb = argb & 0x00FFFFFF;
        // The top edge starts one pixel right of the corner the left edge already covers.
        drawGradientLine(g, (x0) + 1, (y0), ((x0) + width), (y0), rgb, a, a);
        drawGradientLine(g, x0, y0, x0, (y0 + height), rgb, a, a);
        drawGradientLine(g, x0 + width, y0 + height, x0 + width, y0, rgb, a, a);
        drawGradientLine(g, (x0 + width) + 1, (y0 + height), x0, y0 + height, rgb, a, a);
    }

    static final void drawRect(Graphics g, int x, int y, int rectwidth, int rectheight, int arcWidth, int arcHeight) {
        g.drawRoundRect(x, y, rectwidth, rectheight, arcWidth, arcHeight);
    }

    /**
     * Fills a rectangle with a gradient from color r0 to color rG.
     * r selects the direction: 4 right to left, 8 left to right, 16 bottom to top, 32 top to bottom.
     */
    public static void drawGradient(Graphics g, int x, int y, int w, int h, int r0, int rG, int r) {

        int R0 = r0 >> 16 & 0xFF;
        int G0 = r0 >> 8 & 0xFF;
        int B0 = r0 & 0xFF;
        // id, red and blue hold the signed red, green and blue differences between the two
        // colours.
        int id = (rG >> 16 & 0xFF) - R0;
        int red = (rG >> 8 & 0xFF) - G0;
        int blue = (rG & 0xFF) - B0;
        // Colours step in 16.16 fixed point over len = w - 1 (or h - 1) steps, so the last line
        // reaches rG less rounding. Example: red 0 to 255 across w = 256 gives len 255 and a step
        // of 0x10000, one level per column. The size along the gradient must be at least 2, since
        // len 0 divides by zero. A direction other than 4, 8, 16 or 32 draws nothing.
        int right = w + x - 1;
        int bottom = h + y - 1;
        int R = R0 << 16;
        int G = G0 << 16;
        int B = B0 << 16;
        if (r == 4) {
            int len = right - x;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = right; i >= x; i--) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, i, y, i, bottom);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        } else if (r == 8) {
            int len = right - x;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = x; i <= right; i++) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, i, y, i, bottom);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        } else if (r == 16) {
            int len = bottom - y;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = bottom; i >= y; i--) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, x, i, right, i);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        } else if (r == 32) {
            int len = bottom - y;
            int idStep = (id << 16) / len;
            int greenStep = (red << 16) / len;
            int blueStep = (blue << 16) / len;
            for (int i = y; i <= bottom; i++) {
                setColorRgb(g, R >> 16, G >> 16, B >> 16);
                drawLine(g, x, i, right, i);
                R += idStep;
                G += greenStep;
                B += blueStep;
            }
        }
    }

    static final void drawImage(Graphics g, RenderTable image, int x, int y, int i) {
        try {
            // 20 is the top (16) and left (4) anchor flags combined, as drawLabel builds them. A
            // drawing exception is swallowed so the rest of the frame still draws.
            g.drawImage(image, x, y, 20);
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    public static void drawFade(Graphics g, boolean stop, boolean reversed) {
        // Alpha is read before the counter steps, so the first call uses the full starting value,
        // and cameraY2 must not be zero. Example: cameraX3 5 of cameraY2 20 gives 63, or 191
        // reversed.
        int alpha = (reversed ? cameraY2 - cameraX3 : cameraX3) * 255 / cameraY2;

        cameraX3 -= 1;
        // With stop the counter holds at 0, so the last alpha repeats and fadeState is never set.
        // Without stop, fadeState becomes -1 on the call that reaches 0.
        if (stop && cameraX3 < 0)
        {
            cameraX3 = 0;
        }

        int fillColor = alpha << 24;

        if (clipOfsA == null) {
            clipOfsA = new int[6400];
        }

        // The band is refilled on every call because alpha changes each frame; the colour is black
        // at that alpha.
        for (int i = 0; i < 6400; i++) {
            clipOfsA[i] = fillColor;
        }

        // Cover the screen in bands of 8 rows
        for (int i = 0; i < 480; i += 8) {
            if (Actor.paused) {
                g.drawRGB(clipOfsA, 0, 800, 0, i, 800, 8, true);
            }
        }

        if (cameraX3 == 0 && !stop) {
            fadeState = -1;
        }
    }

    static void drawEntryAt(Graphics g, int[] arrayE) {
        int index = arrayE[0];
        if (arrayE[0] > -1 && emitters[index][13] != 3) {
            drawEntry(g, arrayE[0]);
        }
    }

    static final void drawImageArrayDefault(Graphics g, int[] argb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
        drawImageArray(g, argb, offset, scanLength, x, y, width, height, alpha, true, 0);
    }

    static final void drawImageArray(Graphics g, int[] argb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha, boolean scale, int transform) {
        drawImageArrayFull(g, argb, offset, scanLength, x, y, width, height, alpha, scale, transform, -1, true);
    }

    static final void drawImageArrayFull(Graphics g, int[] argb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha, boolean scale,
            int transform, int newW, boolean newH) {
        int drawScan;
        int drawWidth;
        int drawHeight;
        int[] rgb;
        if (transform != 0) {
            // Transform bit 4 swaps the drawn width and height.
            if ((transform & 4) != 0) {
                // Rotated: width and height swap
                drawScan = height;
                drawWidth = height;
                drawHeight = width;
                rgb = Image.transformRgb(argb, height, scanLength, transform);
            } else {
                drawScan = scanLength;
                drawWidth = width;
                drawHeight = height;
                rgb = Image.transformRgb(argb, width, height, transform);
            }
        } else {
            drawScan = scanLength;
            drawWidth = width;
            drawHeight = height;
            rgb = argb;
        }
        g.drawRGB(rgb, offset, drawScan, x, y, drawWidth, drawHeight, alpha);
    }

    public static final void blitPixels(RenderTable ri, int argb[], int offset, int scanLength, int x, int y, int width, int height) {
        ri.getRGB(argb, offset, scanLength, x, y, width, height);
    }

    static final void handleEvent(Actor actor, int frame) {

        // This maps animation frames of particular actors to queued cues. Only types -5 and 21
        // check soundMode.
        switch (actor.type) {

            case -5:
                if ((frame == 30 || frame == 31) && actor.isOnScreen() && soundMode == 1) {
                    queueDraw(1, 18, false);
                }
                break;

            case 21:
                switch (actor.spriteIndex) {
                    case 11:
                        if ((frame == 4 || frame == 7 || frame == 8)) {
                            if (soundMode == 1) {

                                queueDraw(1, 21, false);
                            }
                        }
                        break;
                    case 16:
                        if (frame == 1)
                        {
                            if (soundMode == 1) {
                                queueDraw(1, 22, false);
                            }
                        } else if (frame == 2) {
                            if (soundMode == 1) {
                                queueDraw(1, 21, false);
                            }
                        }
                        break;

                    case 20:
                        if (frame == 1) {
                            if (actor.isOnScreen() && activeZoneId != 243)
                            {
                                try {
                                    // Any exception from the event query is ignored, and then no
                                    // cue is queued.
                                    if (Animator.getEventState(1) != 3 || !Animator.isEventActive(1)) {
                                        queueDraw(1, 18, false);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        break;
                }
                break;

            case 23:
                switch (actor.spriteIndex) {
                    case 17:

                        if (frame == 1)
                        {
                            queueDraw(1, 13, false);
                        } else if (frame == 2)
                        {
                            queueDraw(1, 14, false);
                        }
                        break;

                    case 15:
                        if (frame == 2) {
                            queueDraw(1, 22, false);
                        } else if (frame == 3) {
                            queueDraw(1, 21, false);
                        }
                        break;

                    case 26:
                        if (frame == 2 || frame == 4 || frame == 3) {
                            queueDraw(1, 17, false);
                        } else if (frame == 10 || frame == 16) {
                            queueDraw(1, 19, false);
                        } else if (frame == 19 || frame == 22) {
                            queueDraw(1, 21, false);
                        } else if(frame == 9 || frame == 15) {
                            queueDraw(1, 13, false);
                        }
                        break;
                }
                break;

            case 43:
                if (actor.spriteIndex == 5) {
                    if (frame == 12 || frame == 17 || frame == 10 || frame == 15) {
                        queueDraw(1, 12, false);

                    } else if (frame == 31 || frame == 34)
                    {
                        queueDraw(1, 11, false);
                    }
                }
                if (actor.spriteIndex == 10 && frame == 4) {
                    queueDraw(1, 11, false);
                }
                if (actor.spriteIndex == 1) {
                    if (frame == 13 || frame == 24 || frame == 88 || frame == 92 || frame == 109 || frame == 12 || frame == 117)
                    {
                        queueDraw(1, 9, false);
                    } else if (frame == 29) {
                        queueDraw(1, 24, false);
                    } else if (frame == 36)
                    {
                        setUnitVisible(1, 24, false, 16);
                    }
                }
                break;

            case 44: {

                new StringBuffer().append("hero animation change to :")
                    .append(frame);
                onHeroAnimation(frame);
                break;
            }
            
            // Sprite 1 uses the same frame table as in type 43.
            case 45:
                if (actor.spriteIndex == 1) {
                    if (frame == 13 || frame == 24 || frame == 88 || frame == 92 || frame == 109 || frame == 12 || frame == 117)
                    {
                        queueDraw(1, 9, false);
                    } else if (frame == 29) {
                        queueDraw(1, 24, false);
                    } else if (frame == 36)
                    {
                        setUnitVisible(1, 24, false, 16);
                    }
                }
                break;

            case 46:
                if (actor.spriteIndex == 9) {
                    if (frame == 8 || frame == 9)
                    {
                        queueDraw(1, 35, false);
                    }
                }
                break;

            case 49:
                if (frame == 3)
                {
                    setUnitVisible(1, 10, false, 11);
                } else if (frame == 7 || frame == 8 || frame == 10 || frame == 19) {
                    setUnitVisible(1, 10, false, 8);

                }
                break;
        }
    }

    private static void drawTextAt(String str, int layer, int frame, int x, int y) {
        drawStyledText(str, frameCells[layer][frame], 0, y);
    }

    private static void drawLabel(String str, int x, int y, int width, int height, int verticalAlign, int horizontalAlign, int drawFont, int cycle, boolean wrap) {
        int os;
        int drawAnchor;
        int drawY;

        // Font 1 draws with sprites[3], and any other value with sprites[2].
        if (drawFont == 1) {
            os = 3;
        } else {
            os = 2;
        }

        switch (verticalAlign) {
            case 0:
                drawAnchor = 16;
                drawY = y;
                break;
            case 1:
                drawAnchor = 2;
                drawY = (height >> 1) + y;
                break;
            case 2:
                drawAnchor = 32;
                drawY = y + height;
                break;
            default:
                drawY = 0;
                drawAnchor = 0;
                break;
        }

        // getLastStringWidth reports the string measured last, so this call must come before every
        // width check below.
        sprites[os].updateStringSize(str);
        // A width of 1 sizes the box to the text plus one pixel.
        if (width == 1) {
            width = Image.getLastStringWidth() + 1;
        }

        int drawX;
        if (clipWideText && Image.getLastStringWidth() > width && !wrap && horizontalAlign == 1) {
            // Text wider than its box is left aligned and clipped instead of centered
            drawX = x;
            drawAnchor |= 4;
        } else {
            switch (horizontalAlign) {
                case 0: {
                    drawX = x;
                    drawAnchor |= 4;
                    break;
                }
                case 1: {
                    drawX = (width >> 1) + x;
                    drawAnchor |= 1;
                    break;
                }
                case 2: {
                    drawX = x + width;
                    drawAnchor |= 8;
                    break;
                }
                default: {
                    drawX = 0;
                    break;
                }
            }
        }

        int lc = sprites[os].getPalette();
        if (cycle >= 0) {
            sprites[os].setPalette(cycle);
        }
        if (wrap) {
            if (scrollWrappedText) {
                heightLimit = 0;
                heightLimit = sprites[os].measureWrapped(str, width, 9999)[0] * (sprites[os].getLineHeight() + sprites[os].getLineSpacing()) - sprites[os].getLineSpacing();
                headerHeight = height;
                headerTop = y;
                if (heightLimit > height) {
                    // Text taller than its box scrolls vertically, drawn twice to wrap around
                    int scrollAnchor;
                    switch (horizontalAlign) {
                        case 0:
                            drawX = x;
                            scrollAnchor = 20;
                            break;
                        case 1:
                            drawX = x + (width >> 1);
                            scrollAnchor = 17;
                            break;
                        case 2:
                            drawX = x + width;
                            scrollAnchor = 24;
                            break;
                        default:
                            scrollAnchor = 16;
                            break;
                    }
                    graphics2.setClip(0, y, screenWidth2, height);
                    short[] s = sprites[os].wrapText(str, width, false);
                    sprites[os].updateStringSize(str);
                    // The second copy sits one period (text height plus a 50 px gap) below the
                    // first, so the text appears to wrap round.
                    for (int i = 0; i < 2; i++) {
                        sprites[os].drawWrapped(graphics2,
                                str, s,
                                drawX, ((storedPos + 128) >> 8) + y + (i * (heightLimit + 50)), 0, -1, scrollAnchor);
                    }
                    // storedPos is 8.8 fixed point. The default drift is 2 px up per frame, and
                    // the keys move it 8 px up or down.
                    if (isEnabled(2) || isEnabled(14)) {
                        storedPos -= 512 << 2;
                    } else if (isEnabled(1) || isEnabled(8)) {
                        storedPos += 512 << 2;
                    } else {
                        storedPos -= 512;
                    }
                    // Wrapping by one period keeps storedPos between -(heightLimit + 50) and 50
                    // px. With heightLimit 200 the period is 250 px, or 64000 units.
                    if (storedPos < -(((heightLimit + 50) << 8))) {
                        storedPos += (heightLimit + 50) << 8;
                    }
                    if (storedPos > (50 << 8)) {
                        storedPos -= (heightLimit + 50) << 8;
                    }

                    // The clip is reset to the full screen, not to whatever it was before.
                    graphics2.setClip(0, 0, screenWidth2, screenHeight);

                } else {
                    short[] s = sprites[os].wrapText(str, width, false);
                    sprites[os].updateStringSize(str);
                    sprites[os].drawWrapped(graphics2, str, s, drawX, drawY, 0, -1, drawAnchor);
                }
            } else {
                short[] s = sprites[os].wrapText(str, width, false);
                sprites[os].updateStringSize(str);
                sprites[os].drawWrapped(graphics2, str, s, drawX, drawY, 0, -1, drawAnchor);
            }
        } else if (marqueeText && Image.getLastStringWidth() > width) {
            // Text wider than its box scrolls back and forth
            clipScreen(x, 0, width, 480);
            sprites[os].drawString(graphics2, str, drawX + idleFrames, drawY, drawAnchor);
            // Leftward moves are 1 px and rightward moves 2 px. Direction flips to rightward when
            // the text's right end comes within 2 px of the box edge, and flips back once the
            // offset passes 2.
            if (cursorMoved) {
                idleFrames--;
            } else {
                idleFrames += 2;
            }
            if (idleFrames < -Image.getLastStringWidth() + width - 2) {
                cursorMoved = false;
            } else if (idleFrames > 2) {
                cursorMoved = true;
            }
            clipScreen(0, 0, 800, 480);
        } else if (str == null) {
            graphics2.setColor(0x00FF0000);
            drawRectangle(drawX, drawY, width, height);
        } else {
            if (clipWideText && Image.getLastStringWidth() > width) {
                clipScreen(x, 0, width, 480);
            }

            sprites[os].drawString(graphics2, str, drawX, drawY, drawAnchor);
            if (clipWideText && Image.getLastStringWidth() > width) {
                clipScreen(0, 0, 800, 480);
            }
        }
        // The font palette is restored whichever branch ran.
        sprites[os].setPalette(lc);
    }

    private static void saveData(String file, byte[] data, int version, int size) {
        try {
            openReader(file);

            // An existing record 1 is overwritten, so the store keeps a single record. Storage
            // errors are ignored, and the store is always closed.
            if (reader.getNumRecords() > 0) {
                reader.setRecord(1, data, 0, size);
            } else {
                reader.addRecord(data, 0, size);
            }
        } catch (BaseConfig re) {
        }
        closeHandler();
    }

    private static void drawStyledText(String str, short[] frameData, int offsetX, int offsetY) {
        // Only records tagged 204 are drawn as text.
        if (frameData == null || frameData[0] != 204) {
            return;
        }
        short attributeDirection = frameData[13];
        short x_max = frameData[14];
        short y_max = frameData[15];

        // This uses the same transition easing as drawSprite, applying a share of fields 14 and 15
        // chosen by distance / 20.
        if (transitionType == 0 || transitionType == 2 || transitionTimer == 0) {
            int distance = 400 - transitionTimer - attributeDirection;
            int shiftX = (-(x_max * 5)) / 100;
            int shiftY = (-(y_max * 5)) / 100;
            int x = (distance * 50) / (1000);

            if (x >= 0) {
                int total = 0;
                int shiftTotal = 0;
                for (int i = 1; i <= 20; i++) {
                    total += i;
                    if (i >= x) {
                        shiftTotal += i;
                    }
                }
                offsetX += (((total - shiftTotal) * x_max) / total) + shiftX;
                offsetY += (((total - shiftTotal) * y_max) / total) + shiftY;
            } else {
                int total = 0;
                int shiftTotal = 0;
                for (int i = 1; i <= 5; i++) {
                    total += i;
                    if (i >= (-x)) {
                        shiftTotal += i;
                    }
                }
                offsetX += (shiftX * shiftTotal) / total;
                offsetY += (shiftY * shiftTotal) / total;
            }
        }

        // The label box is inset 10 px from the left and made 40 px narrower than the record. A
        // negative palette field becomes 0, and field 12 equal to 1 turns on wrapping.
        drawLabel(str, frameData[2] + offsetX + 10, frameData[3] + offsetY, frameData[5] - 40, frameData[6],
                frameData[11], frameData[10], frameData[8], (frameData[9] < 0 ? 0 : (int) frameData[9]), frameData[12] == 1);

        if (hasBonus && musicTrack == 0) {
            // The bonus animation is drawn at the record's right edge, 15 px down, cycling with
            // animFrame.
            int frame = animFrame % sprites[5].getAnimFrameCount(132);
            sprites[5].paintAnimFrame(graphics2, 132, frame, frameData[2] + offsetX + frameData[5], frameData[3] + offsetY + 15, 0);
        }
    }

    private static void putValue(boolean add, int key, int value) {
        Integer k = new Integer(key);
        Hashtable h = primaryMap;
        // Any earlier value for the key is replaced.
        if ((Integer) h.get(k) != null) {
            h.remove(k);

        }
        h.put(k, new Integer(value));
    }

    private static void drawFrame(short[] frameData, int x, int y) {
        drawSprite(-1, -1, frameData, 0, y);
    }
    
    private static final boolean resolveFlag(boolean fallback, int value) {
        // 1 forces false, 2 forces true, and any other value keeps fallback.
        return (value == 1) ? false : (value == 2) ? true : fallback;
    }

    static final int[] captureRegion(Graphics g, RenderTable image,
            int x, int y, int width, int height, int transform, boolean alpha, boolean scale) {
        int[] rgb = Image.getRgbBuffer(null);
        // Rows of width pixels are read from the image's top left before the transform is applied.
        blitPixels(image, rgb, 0, width, 0, 0, width, height);
        return transformSprite(g, rgb, x, y, width, height, transform, alpha, scale);
    }

}
