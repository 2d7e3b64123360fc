package com.solsatra.android.ANMP.GloftIMRT_scr800;

public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
    public static boolean paused;
    static boolean alphaApplied;
    private static boolean pauseHandled;
    public static int gameMode;
    public static int subMode;
    public static int cameraX;
    static boolean loadingDone;
    public static int cameraY;
    private static boolean selectionPending;
    public static Screen currentScreen;
    private static Screen previousScreen;
    private static int subState;
    public static int selectedLevel;
    static int activeButton;
    public static int lastState;
    static int srcWidth;
    static int srcHeight;
    private static int selectedIndex;
    private static int menuState;
    private static int stateMode;
    private static boolean dialogOpen;
    private static int animState;
    private static int exitTimer;
    private static int transitionState;
    private static int hudCounter;
    private static byte[] resourceData;
    private static int cinematicId;
    private static boolean pauseRequested;
    private static int effectFlags;
    private static int[][] tileTable;
    public static int soundSetting;
    private static boolean initialized;
    private static boolean menuActive;
    public static int screenMode;
    private static int resumeStep;
    private static boolean eventActive;
    private static int[] progress;
    private static int[] menuButtons;
    static final int DEFAULT_OFFSET;
    static final int DEFAULT_SPACING;
    static final int DEFAULT_MARGIN;
    static int frameCount;
    private static short[][][] layoutData;
    private static boolean[] itemUnlocked;
    private static int[][] touchSlots;
    private static boolean[] itemVisible;
    private static boolean showHint;
    static boolean demoMode;
    public static boolean[] flags24;
    private static boolean confirmPressed;
    private static boolean backPressed;
    private static int scrollOffset;
    public static short pendingCommand;
    private static int buttonX;
    private static int buttonY;
    private static boolean restartPending;
    private static int[][] soundTable;
    private static int[] soundIdsPrimary;
    private static int[] soundIdsAltA;
    private static int[] soundIdsAltB;
    private static boolean stopPending;
    private static boolean musicResumePending;

    // Applies the active pixel effects to an ARGB image. The scaled effect draws the image itself and returns null.
    static final int[] applyEffects(Graphics graphics, int[] pixels, int x, int y, int width, int height, int transform, boolean processAlpha, boolean useAlpha) {
        // These statics report to the caller whether alpha is in play and what the final
        // dimensions are. Most effects below set alphaApplied to true.
        Game.alphaApplied = processAlpha;
        Game.srcWidth = width;
        Game.srcHeight = height;
        int[] source;
        if ((effectFlags & 0x5600) != 0) {
            // Transform bit 4 swaps the axes, so width and height are exchanged before the pixels
            // are transformed. The later loops index with the swapped width.
            if ((transform & 4) != 0) {
                Game.srcWidth = height;
                Game.srcHeight = width;
                width = Game.srcWidth;
                height = Game.srcHeight;
            }
            source = Image.transform(pixels, width, height, transform);
        } else {
            source = pixels;
        }
        int[] buffer = Image.allocBuffer(source, width, height);
        int[] result;
        if ((effectFlags & 0x2000) != 0) {
            boolean sourceAlpha = useSourceAlpha(useAlpha, tileTable[13][0]);
            int scaleX = scaleXPercent();
            int scaleY = scaleYPercent();
            int alpha = tileTable[13][2];
            // Without bit 4, the mirror bit moves into flip and is applied while sampling. Only
            // the remaining bits go through Image.transform. With bit 4 the whole transform is
            // applied and flip stays 0.
            int transformNoFlip = transform & ~1;
            int flip;
            if ((transform & 4) != 0) {
                flip = 0;
            } else {
                flip = transform;
                transform = transformNoFlip;
            }
            if (transform != 0) {
                if ((transform & 4) != 0) {
                    Game.srcWidth = height;
                    Game.srcHeight = width;
                    width = Game.srcWidth;
                    height = Game.srcHeight;
                }
                int[] transformed;
                source = transformed = Image.transform(source, width, height, transform);
                buffer = Image.allocBuffer(transformed, width, height);
            }
            // This rounds the scaled size up whenever the product leaves a remainder. A width of
            // 33 at 50 percent gives 1650 / 100 = 16 plus 1, so 17.
            int scaledWidthFloor = width * scaleX / 100;
            int scaledWidth = (scaleX * width % 100 != 0 ? 1 : 0) + scaledWidthFloor;
            int scaledHeightFloor = height * scaleY / 100;
            int scaledHeight = (scaleY * height % 100 != 0 ? 1 : 0) + scaledHeightFloor;
            if (scaledWidth > 0 && scaledHeight > 0) {
                // 8.8 fixed-point source steps per destination pixel
                int stepX = (width << 8) / scaledWidth;
                int stepY = (height << 8) / scaledHeight;
                int clipWidth = Image.screenWidth;
                int clipHeight = Image.screenHeight;
                clip: {
                    int skipX;
                    int drawWidth;
                    if (x < 0) {
                        drawWidth = scaledWidth + x;
                        if (drawWidth <= 0) {
                            break clip;
                        }
                        skipX = -x;
                        x = 0;
                    } else {
                        drawWidth = scaledWidth;
                        skipX = 0;
                    }
                    int skipY;
                    if (y < 0) {
                        // Clipping at the top shortens scaledHeight itself. skipY then offsets the
                        // first source row sampled.
                        scaledHeight += y;
                        if (scaledHeight <= 0) {
                            break clip;
                        }
                        skipY = -y;
                        y = 0;
                    } else {
                        skipY = 0;
                    }
                    int endX;
                    if (x + drawWidth > clipWidth) {
                        drawWidth = clipWidth - x;
                        if (drawWidth <= 0) {
                            break clip;
                        }
                        // When the right edge is clipped, only columns skipX up to skipX +
                        // drawWidth are produced. Otherwise all columns up to scaledWidth are
                        // produced.
                        endX = skipX + drawWidth;
                    } else {
                        endX = scaledWidth;
                    }
                    // The assignment inside the condition clips the row count to the screen
                    // bottom. Nothing is drawn once no rows remain.
                    if (y + scaledHeight <= clipHeight || (scaledHeight = clipHeight - y) > 0) {
                        // the buffer is drawn in chunks of as many rows as it can hold
                        int rowsPerChunk = buffer.length / drawWidth;
                        if (rowsPerChunk > 0) {
                            // With a negative alpha the buffer is filled backwards from the bottom
                            // chunk upwards. The first chunk drawn is the remainder, so every
                            // later chunk is full. For example, 10 rows with 4 rows per chunk are
                            // drawn as 2, then 4, then 4.
                            if (alpha < 0) {
                                int chunkSize = rowsPerChunk * drawWidth;
                                int srcX;
                                // Because the buffer is written back to front, a positive step
                                // mirrors the row and a negative step keeps it upright. The mirror
                                // uses bit 1 of flip.
                                if ((flip & 1) != 0) {
                                    srcX = (scaledWidth - endX) * stepX;
                                } else {
                                    srcX = (endX - 1) * stepX;
                                    stepX = -stepX;
                                }
                                int chunkRows = scaledHeight - scaledHeight / rowsPerChunk * rowsPerChunk;
                                if (chunkRows == 0) {
                                    chunkRows = rowsPerChunk;
                                }
                                int pos = chunkRows * drawWidth;
                                int chunkY = y + scaledHeight - chunkRows;
                                int rowsLeft = chunkRows;
                                int srcY = (skipY + scaledHeight) * stepY;
                                while (true) {
                                    scaledHeight--;
                                    if (scaledHeight < 0) {
                                        break;
                                    }
                                    srcY -= stepY;
                                    int srcPos = ((srcY >> 8) * width << 8) + srcX;
                                    int col = endX;
                                    while (true) {
                                        col--;
                                        if (col < skipX) {
                                            break;
                                        }
                                        pos--;
                                        buffer[pos] = source[srcPos >> 8];
                                        srcPos += stepX;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawRgb(graphics, buffer, 0, drawWidth, x, chunkY, drawWidth, chunkRows, processAlpha);
                                        chunkY -= rowsPerChunk;
                                        chunkRows = rowsPerChunk;
                                        pos = chunkSize;
                                        rowsLeft = rowsPerChunk;
                                    }
                                }
                            } else {
                                int startX;
                                if ((flip & 1) != 0) {
                                    startX = (scaledWidth - skipX - 1) * stepX;
                                    stepX = -stepX;
                                } else {
                                    startX = skipX * stepX;
                                }
                                int rowsLeft;
                                if (!sourceAlpha && !processAlpha) {
                                    int alphaBits = (alpha & 0xff) << 24;
                                    int pos = 0;
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerChunk;
                                    for (int row = 0; row < scaledHeight; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int col = 0;
                                        int srcX = startX;
                                        while (col < drawWidth) {
                                            buffer[pos] = source[(srcX >> 8) + rowStart] & 0xffffff | alphaBits;
                                            col++;
                                            srcX += stepX;
                                            pos++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawRgb(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk, true);
                                            y += rowsPerChunk;
                                            pos = 0;
                                            rowsLeft = rowsPerChunk;
                                        }
                                        srcY += stepY;
                                    }
                                } else if (!sourceAlpha && processAlpha) {
                                    int alphaBits = (alpha & 0xff) << 24;
                                    int pos = 0;
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerChunk;
                                    for (int row = 0; row < scaledHeight; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int col = 0;
                                        int srcX = startX;
                                        while (col < drawWidth) {
                                            int rgb = source[(srcX >> 8) + rowStart] & 0xffffff;
                                            // magenta marks transparent pixels
                                            if (rgb != 16711935) {
                                                buffer[pos] = rgb | alphaBits;
                                                pos++;
                                            } else {
                                                buffer[pos] = 0;
                                                pos++;
                                            }
                                            col++;
                                            srcX += stepX;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawRgb(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk, true);
                                            y += rowsPerChunk;
                                            pos = 0;
                                            rowsLeft = rowsPerChunk;
                                        }
                                        srcY += stepY;
                                    }
                                } else {
                                    int srcY = skipY * stepY;
                                    int pos = 0;
                                    rowsLeft = rowsPerChunk;
                                    for (int row = 0; row < scaledHeight; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int col = 0;
                                        int srcX = startX;
                                        while (col < drawWidth) {
                                            int index = (srcX >> 8) + rowStart;
                                            // The source alpha is scaled by the effect alpha. For
                                            // example, 255 * 128 >> 8 = 127.
                                            int pixelAlpha = ((source[index] >>> 24) * alpha >> 8 & 0xff & 0xff) << 24;
                                            buffer[pos] = source[index] & 0xffffff | pixelAlpha;
                                            col++;
                                            srcX += stepX;
                                            pos++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawRgb(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk, true);
                                            y += rowsPerChunk;
                                            pos = 0;
                                            rowsLeft = rowsPerChunk;
                                        }
                                        srcY += stepY;
                                    }
                                }
                                // Rows left over after the last full chunk are flushed here as a
                                // shorter chunk.
                                if (rowsLeft != rowsPerChunk) {
                                    drawRgb(graphics, buffer, 0, drawWidth, x, y, drawWidth, rowsPerChunk - rowsLeft, true);
                                }
                            }
                        }
                    }
                }
                // The scaled effect has already drawn the pixels, so the caller receives null even
                // when clipping skipped drawing.
                result = null;
            } else {
                result = null;
            }
        } else if ((effectFlags & 0x1000) != 0) {
            boolean sourceAlpha = useSourceAlpha(useAlpha, tileTable[12][0]);
            result = applyAlpha(source, buffer, width * height, tileTable[12][1], processAlpha, sourceAlpha);
        } else if ((effectFlags & 0x200) != 0) {
            boolean sourceAlpha = useSourceAlpha(useAlpha, tileTable[9][0]);
            result = applyGrayscale(source, buffer, width * height, tileTable[9][2], tileTable[9][1], processAlpha, sourceAlpha);
        } else {
            // The checks give precedence 0x2000, 0x1000, 0x200, 0x400, then 0x4000. The silhouette
            // runs only when none of 0x20, 0x40, 0x80 or 0x100 is set. Otherwise the result is
            // null.
            result = (effectFlags & 0x400) != 0 ? applyShine(graphics, source, buffer, x, y, width, height, useSourceAlpha(useAlpha, tileTable[10][0]))
                    : (effectFlags & 0x20) == 0 && (effectFlags & 0x40) == 0 && (effectFlags & 0x80) == 0 && (effectFlags & 0x100) == 0
                    && (effectFlags & 0x4000) != 0 ? applySilhouette(source, buffer, width * height, tileTable[14][0]) : null;
        }
        return result;
    }

    // Draws the image, then builds a colored band overlay whose alpha fades out from the band's center.
    private static final int[] applyShine(Graphics graphics, int[] source, int[] buffer, int x, int y, int width, int height, boolean sourceAlpha) {
        int bandStart = tileTable[10][1];
        int bandWidth = tileTable[10][2];
        int color = tileTable[10][3] & 0xffffff;
        int shift = tileTable[10][5];
        int maxAlpha = (1 << shift) - 1;
        if (tileTable[10][4] != 0) {
            // A nonzero flag makes bandStart a center in screen space. It is moved into image
            // columns and shifted left by half the band.
            bandStart = bandStart - x - (bandWidth >> 1);
        }
        // The image is drawn here. The returned buffer holds only the band color with its alpha,
        // so it is an overlay for the same rectangle.
        drawRgb(graphics, source, 0, width, x, y, width, height, true);
        if (!sourceAlpha) {
            int pos = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int bandAlpha = 0;
                    // Band widths below 2 make this range empty, so the zero divisor bandWidth >>
                    // 1 is never reached. Fully transparent source pixels never get the band.
                    if (col > bandStart && col < bandStart + bandWidth && (source[pos] & ~0xffffff) != 0) {
                        // Alpha falls off from the band center: maxAlpha - ((distance << shift) -
                        // 1) / halfWidth. With shift 8 and a band width of 40, distance 0 gives
                        // 255, distance 10 gives 255 - 2559 / 20 = 128, and distance 19 gives 12.
                        bandAlpha = maxAlpha - (((col - ((bandWidth >> 1) + bandStart) < 0 ? -(col - ((bandWidth >> 1) + bandStart)) : col - ((bandWidth >> 1) + bandStart))
                                << shift) - 1) / (bandWidth >> 1);
                    }
                    buffer[pos] = (bandAlpha & 0xff) << 24 | color;
                    pos++;
                }
            }
        } else {
            int pos = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int bandAlpha = 0;
                    if (col > bandStart && col < bandStart + bandWidth && (source[pos] & ~0xffffff) != 0) {
                        bandAlpha = maxAlpha - ((col - ((bandWidth >> 1) + bandStart) < 0 ? -(col - ((bandWidth >> 1) + bandStart)) : col - ((bandWidth >> 1) + bandStart))
                                << shift) / (bandWidth >> 1);
                    }
                    buffer[pos] = (bandAlpha * (source[pos] >>> 24) >> 8 & 0xff) << 24 | color;
                    pos++;
                }
            }
        }
        alphaApplied = true;
        return buffer;
    }

    // Replaces every non-transparent pixel with the given color.
    private static final int[] applySilhouette(int[] source, int[] buffer, int count, int color) {
        while (count > 0) {
            count--;
            if ((source[count] & ~0xffffff) != 0) {
                buffer[count] = color;
                continue;
            }
            buffer[count] = source[count];
        }
        // alphaApplied is only set when the silhouette color is not fully opaque.
        if ((color & ~0xffffff) != -16777216) {
            alphaApplied = true;
        }
        return buffer;
    }

    // Derives gray from the red channel; with a negative alpha the green and blue channels are blended towards it.
    private static final int[] applyGrayscale(int[] source, int[] buffer, int count, int blend, int alpha, boolean processAlpha, boolean sourceAlpha) {
        if (alpha < 0) {
            if (blend <= 0) {
                // With blend 0 or less, green and blue become red, while alpha and red are kept.
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    int red = pixel >> 16 & 0xff & 0xff;
                    buffer[count] = pixel & ~0xffff | red << 8 | red;
                }
            } else {
                // A blend of 255 or more returns the source array itself, not the buffer.
                if (blend >= 255) {
                    return source;
                }
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    int red = pixel >> 16 & 0xff & 0xff;
                    buffer[count] = pixel & ~0xffff;
                    // Green and blue move toward red by blend / 256. With red 200, green 100 and
                    // blend 128, green becomes 200 + (-100 * 128 >> 8) = 150.
                    buffer[count] = ((((pixel >> 8 & 0xff & 0xff) - red) * blend >> 8) + red & 0xff) << 8 | buffer[count];
                    buffer[count] = (((pixel & 0xff) - red) * blend >> 8) + red & 0xff | buffer[count];
                }
            }
        } else {
            alphaApplied = true;
            if (sourceAlpha) {
                while (count != 0) {
                    count--;
                    int red = source[count] >> 16 & 0xff & 0xff;
                    buffer[count] = red | (((source[count] >>> 24) * alpha >> 8 & 0xff) << 24 | red << 16 | red << 8);
                }
            } else if (processAlpha) {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    // This test masks out green. Any pixel whose red and blue are both 0xFF
                    // becomes fully transparent.
                    if ((pixel & 0xff00ff) != 16711935) {
                        int red = pixel >> 16 & 0xff & 0xff;
                        buffer[count] = red | (red << 16 | alphaBits | red << 8);
                        continue;
                    }
                    buffer[count] = 0;
                }
            } else {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int red = source[count] >> 16 & 0xff & 0xff;
                    buffer[count] = red | (red << 16 | alphaBits | red << 8);
                }
            }
        }
        return buffer;
    }

    // Sets (or scales, with source alpha) the alpha of every pixel; the alpha is clamped to 0..255.
    private static final int[] applyAlpha(int[] source, int[] buffer, int count, int alpha, boolean processAlpha, boolean sourceAlpha) {
        // Out-of-range alpha is clamped. For example, 300 becomes 255 and -5 becomes 0.
        int clamped = 255;
        if (alpha < 0) {
            clamped = 0;
        } else if (alpha <= 255) {
            clamped = alpha;
        }
        int alphaByte = clamped & 0xff;
        if (sourceAlpha) {
            while (count > 0) {
                count--;
                int pixelAlpha = source[count] >>> 24;
                if (pixelAlpha != 0) {
                    // Pixels that were fully transparent stay 0, and the rest scale. For example,
                    // 255 * 255 >> 8 = 254, so fully opaque drops by one.
                    buffer[count] = (pixelAlpha * alphaByte >> 8 & 0xff) << 24 | source[count] & 0xffffff;
                    continue;
                }
                buffer[count] = 0;
            }
        } else if (processAlpha) {
            int alphaBits = alphaByte << 24;
            while (count > 0) {
                count--;
                // Fully transparent pixels stay transparent. Every other pixel takes the same
                // alpha.
                if ((source[count] & ~0xffffff) != 0) {
                    buffer[count] = source[count] & 0xffffff | alphaBits;
                    continue;
                }
                buffer[count] = 0;
            }
        } else {
            int alphaBits = alphaByte << 24;
            while (count > 0) {
                count--;
                buffer[count] = source[count] & 0xffffff | alphaBits;
            }
        }
        alphaApplied = true;
        return buffer;
    }

    // phase 0: init, 1: update, 2: paint
    private void handleGameScreen(int phase) {
        // Touch zones are registered on every phase, including paint, so they follow changes to
        // the mode and the modal state right away.
        scrollOffset = 0;
        if (screenMode != 8) {
            addTouchZone(650, 5, 140, 105, 28, 0, 28, 0, 29, 0, false);
        }
        if (gameMode != 2 && gameMode != 3 && gameMode != 1 && gameMode != 5 && gameMode != 6 && !Screen.modal) {
            for (int index = 0; index < 2; index++) {
                // This yields zones at y 170 and 400 with ids 1 and 7.
                addTouchZone(73, index % 2 * 230 + 170, 88, 151, 8, index * 6 + 1, 8, index * 6 + 1, 9, index * 6 + 1, false);
            }
            for (int index = 0; index < 2; index++) {
                // This yields zones at x -132 and 158 with ids 3 and 5. The two loops below give
                // ids 0, 2 and 6, 8.
                addTouchZone(index % 2 * 290 - 132, 321, 207, 81, 8, index * 2 + 3, 8, index * 2 + 3, 9, index * 2 + 3, false);
            }
            for (int index = 0; index < 2; index++) {
                addTouchZone(index % 2 * 290 - 132, 170, 207, 150, 8, index << 1, 8, index << 1, 9, index << 1, false);
            }
            for (int index = 0; index < 2; index++) {
                addTouchZone(index % 2 * 290 - 132, 402, 207, 150, 8, (index << 1) + 6, 8, (index << 1) + 6, 9, (index << 1) + 6, false);
            }
            addTouchZone(650, 375, 100, 100, 45, 0, 45, 0, 11, 0, false);
            addTouchZone(110, 60, 160, 40, 13, 0, 13, 0, 14, 0, false);
            // A full-screen zone is added after the specific zones.
            addTouchZone(0, 0, 800, 480, 9, 0, 9, 0, 9, 0, false);
        } else if (gameMode == 1) {
            addTouchZone(0, 0, 800, 480, 12, 0, 12, 0, 58, 0, false);
        }
        if (phase == 0) {
            // Entering from mode 5, or restarting from state 12, clears the active event.
            if (Game.stateMode == 5 || restartPending && lastState == 12) {
                eventActive = false;
                restartPending = false;
            }
            setSoftKeys(-2, -1, false);
            animState = 6;
            int savedMode = Game.stateMode;
            clearInput();
            // All touch slots are marked free with -1.
            for (int index = 0; index < touchSlots.length; index++) {
                touchSlots[index][0] = -1;
            }
            hudCounter = 0;
            pauseHandled = false;
            previousScreen = currentScreen;
            if (showHint && (gameMode == 2 || gameMode == 1 && subMode == 2)) {
                setSoftKeys(5, -2, false);
            }
            if (Game.stateMode == 5) {
                resumeStep = 1;
            }
            initialized = true;
        }
        if (phase == 1) {
            // restarts or stops sounds whose playback position does not match the expected values
            try {
                int length = soundTable.length;
                for (int index = 0; index < length; index++) {
                    // An entry is checked only while its own sound is current on its channel. Its
                    // position must equal one of the three values stored at the same index, or the
                    // sound is restarted.
                    if (SoundPlayer.getCurrentSound(soundTable[index][1]) == soundTable[index][0]) {
                        new StringBuffer().append("tableSoundDuration[i]").append(soundIdsPrimary[index]).append(" aa")
                                .append(SoundPlayer.getPosition(soundTable[index][1]));
                        long position = SoundPlayer.getPosition(soundTable[index][1]);
                        // Entry 21 with sound enabled is reloaded from "/3" before it is replayed,
                        // instead of just being stopped.
                        if (soundSetting != -1 && index == 21 && soundIdsPrimary[index] != position && soundIdsAltA[index] != position && soundIdsAltB[index] != position) {
                            releaseSound(soundTable[index][1]);
                            SoundPlayer.stop(0);
                            SoundPlayer.unload(soundTable[index][0]);
                            SoundPlayer.load("/3", soundTable[index][0], false);
                        } else {
                            if (soundIdsPrimary[index] == position || soundIdsAltA[index] == position || soundIdsAltB[index] == position) {
                                continue;
                            }
                            new StringBuffer().append("SOUND FAILED ").append(String.valueOf(soundTable[index][0]));
                            releaseSound(soundTable[index][1]);
                            SoundPlayer.stop(soundTable[index][1]);
                            // With sound off, sound 53 is stopped and not replayed.
                            if (soundSetting == -1 && soundTable[index][0] == 53) {
                                continue;
                            }
                        }
                        playSound(soundTable[index][1], soundTable[index][0], true);
                    }
                }
                if (SoundPlayer.isPlaying(1)) {
                    int current = SoundPlayer.getCurrentSound(1);
                    // A sound effect still playing past position 5000 is stopped.
                    if (SoundPlayer.getPosition(current) > 5000L) {
                        new StringBuffer().append("SOUND FAILED SFX ").append(String.valueOf(current));
                        releaseSound(current);
                        SoundPlayer.stop(1);
                    }
                }
            } catch (Exception e) {}
            // Music 53 on channel 0 is resumed once, only while sound is enabled and the channel
            // is idle.
            if (soundSetting != -1 && !SoundPlayer.isPlaying(0) && musicResumePending) {
                playSound(0, 53, true);
                musicResumePending = false;
            }
            if (stopPending) {
                stopMusic();
                stopPending = false;
            }
            processInput();
            // Because && binds tighter than ||, command 29 pauses even in screenMode 8 or with a
            // dialog open. A pending pause request does not.
            if (pendingCommand == 29 || pauseRequested && !pauseHandled && screenMode != 8 && !dialogOpen) {
                pauseHandled = true;
                pauseRequested = false;
                pauseChannel(0);
                pauseChannel(1);
                resetPointer(0, 0);
                clearKeys();
                progress[3] = 0;
                changeState(10);
            }
            // The pause key pauses outside screenMode 8. The menu key pauses there only when
            // getLastKey() returns -1.
            if (getPressedKey() == Keys.pauseKey && screenMode != 8 || getPressedKey() == Keys.menuKey && getLastKey() == -1 && getLastKey() != Keys.menuKey && screenMode != 8) {
                pauseHandled = true;
                pauseRequested = false;
                pauseChannel(0);
                pauseChannel(1);
                clearKeys();
                progress[3] = 0;
                changeState(10);
            }
        }
        if (phase == 2) {
            drawScene();
        }
    }

    private static boolean isScreenLocked() {
        return currentScreen.id == 35 || Screen.modal;
    }

    // phase 0: init, 1: update, 2: paint
    private void handleLevelSelect(int phase) {
        if (phase == 0) {
            pauseHandled = true;
            setSoftKeys(2, -1, false);
            menuActive = true;
            setButtons(menuButtons);
            initMenu(8, 16, 3, 17, 0, 2);
            setupMenuLayout();
            menuState = 6;
            subState = 1;
            setMenuCursor(1);
            scrollOffset = 0;
            short[] layout = layoutData[16][3];
            short count = layout[8];
            // At least one slot zone is always registered, even when the layout count is 0 or
            // negative.
            short slots = count < 1 ? (short) 1 : count;
            short slotWidth = layout[10];
            short slotHeight = layout[11];
            short spacing = layout[12];
            for (int index = 0; index < slots; index++) {
                // Slots are laid out left to right. With a slot width of 100 and spacing of 20
                // they start at buttonX + 0, 120, 240.
                addTouchZone(buttonX + (slotWidth + spacing) * index, buttonY, slotWidth, slotHeight, 26, index, 26, index, 1, index, true);
            }
        }
        if (phase == 1) {
            updateMenu();
            // Only the selected entry in 0..2 sets the soft keys. The confirm key appears only if
            // that entry's flag is set.
            for (int index = 0; index < 3; index++) {
                if (selectedIndex == index) {
                    if (flags24[cinematicId + index]) {
                        setSoftKeys(2, 1, false);
                    } else {
                        setSoftKeys(2, -1, false);
                    }
                }
            }
            int key = getPressedKey();
            // Confirmation comes from confirmPressed or keys 18, 5 or 11. Back comes from
            // backPressed or key 19.
            if (!confirmPressed && key != 18 && key != 5 && key != 11) {
                if (backPressed || key == 19) {
                    startMenuExit();
                    menuState = 4;
                    exitTimer = 10;
                }
            } else {
                // A confirm on an entry whose flag is clear still consumes the command and the
                // keys without starting anything.
                pendingCommand = 0;
                clearKeys();
                if (flags24[cinematicId + selectedIndex]) {
                    stopMusic();
                    progress[8] = selectedIndex;
                    // selectedLevel is one-based. For example, cinematicId 3 with selectedIndex 0
                    // gives 4.
                    selectedLevel = cinematicId + selectedIndex + 1;
                    prepareLevel();
                    changeState(18);
                    Game.selectionPending = false;
                }
            }
            if (transitionState != 2) {
                updateTransition(true);
            }
            updateButton(activeButton);
        }
        if (phase == 2) {
            drawScene();
            drawMenuPart(16, 0);
            drawOverlay();
            if (!dialogOpen && (menuState == 0 || transitionState == 0 || transitionState == 2)) {
                drawMenuPart(16, 1);
                drawMenuPart(16, 2);
                drawMenuPart(16, 3);
                // Label 244 is shown when the selected entry's flag is clear, and 301 when it is
                // set.
                drawLabel(!flags24[cinematicId + selectedIndex] ? 244 : 301, 16, 4, 0, 0);
            }
        }
    }

    public static void clearCinematicFlags() {
        // This clears the same three flags that gate confirmation in level select, so every entry
        // there stops starting a level.
        for (int index = Game.cinematicId; index < Game.cinematicId + 3; index++) {
            flags24[index] = false;
        }
    }
}
