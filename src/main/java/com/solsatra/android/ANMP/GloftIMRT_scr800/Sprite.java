package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * The one sprite class (the pieces call it Image, Sprite, SpriteSet, SpriteSheet, Font and
 * Picture). A sprite holds an indexed image with its palettes, modules (rectangles of that
 * image), frames (modules placed with offsets and flips, plus rectangles used as boxes),
 * animations (frames with durations and offsets) and, for a font, the frame of each character.
 * load() gives the byte layout.
 *
 * Flags passed to the paint and rect calls: bit 1 mirrors left-right, bit 2 mirrors top-bottom,
 * both about the origin of the frame; other bits are ignored. Text anchors are those of
 * Graphics: 1 centre, 4 left, 8 right; 2 middle, 16 top, 32 bottom (64 baseline counts as bottom).
 */
final class Sprite {
    static final int screenWidth = 800;
    static final int screenHeight = 480;

    /** Shared scratch pixels, big enough for the whole screen. */
    static int[] pixelBuffer = new int[screenWidth * screenHeight];
    private static int[] effectBuffer;
    /** Dropped when a level unloads; nothing else uses it. */
    static RenderTable PHOTOMASK_BIG;

    /** Width and height of the text last measured by updateStringSize. */
    private static int lastStringWidth;
    private static int lastStringHeight;

    /** Graphics transform for flag bits 1 and 2: none, mirror (2), flip (1), turn 180 (3). */
    private static final int[] TRANSFORMS = { 0, 2, 1, 3 };

    // image: palette indices, one byte a pixel, row by row
    private int imageWidth;
    private int imageHeight;
    private byte[] pixels;
    private int[][] palettes;
    private int palette;

    // modules: x, y, width, height in the image
    private short[] moduleX;
    private short[] moduleY;
    private short[] moduleW;
    private short[] moduleH;
    /** Module images per palette, built by cacheModules or on first draw. */
    private RenderTable[][] moduleImages;

    /** Per frame: module, x, y, flags for each module drawn, in drawing order. */
    private short[][] frameModules;
    /** Per frame: x, y, width, height for each of its rectangles. */
    private short[][] frameRects;
    /** Per frame: left, top, right, bottom of its modules (unflipped), from load. */
    private short[][] frameBoxes;

    /** Per animation: frame, duration, x, y, flags for each of its frames. */
    short[][] animations;

    /** Module mappings (loadModuleMapping) and the one in use (setVariant). */
    private short[][] moduleMappings;
    private short[] moduleMapping;

    // font
    private int lineHeight;
    private int lineSpacing;
    private int charSpacing;
    private int spaceWidth;
    /** Frame of each character code, -1 where the font has none. */
    private short[] charFrames;

    Sprite() {
    }

    private static int readU8(byte[] data, int pos) {
        return data[pos] & 0xff;
    }

    private static int readU16(byte[] data, int pos) {
        return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
    }

    private static short readS16(byte[] data, int pos) {
        return (short) readU16(data, pos);
    }

    /**
     * Reads a sprite from data at offset; returns the offset just past it. Little-endian, u = unsigned, s = signed:
     * u16 imageWidth, u16 imageHeight, u8 paletteCount, u16 colorCount, paletteCount * colorCount u32 ARGB colours,
     * imageWidth * imageHeight u8 colour indices (row by row);
     * u16 moduleCount, each {s16 x, s16 y, s16 width, s16 height};
     * u16 frameCount, each {u8 n, n * {u16 module, s16 x, s16 y, u8 flags}, u8 r, r * {s16 x, s16 y, s16 w, s16 h}};
     * u16 animCount, each {u16 n, n * {u16 frame, u8 duration, s16 x, s16 y, u8 flags}};
     * u8 lineHeight, s8 lineSpacing, s8 charSpacing, u8 spaceWidth, u16 charCount, charCount * {u16 char, u16 frame}.
     */
    int load(byte[] data, int offset) {
        int pos = offset;
        imageWidth = readU16(data, pos);
        imageHeight = readU16(data, pos + 2);
        int paletteCount = readU8(data, pos + 4);
        int colorCount = readU16(data, pos + 5);
        pos += 7;
        palettes = new int[paletteCount][colorCount];
        for (int p = 0; p < paletteCount; p++) {
            for (int c = 0; c < colorCount; c++) {
                palettes[p][c] = readU16(data, pos) | readU16(data, pos + 2) << 16;
                pos += 4;
            }
        }
        pixels = new byte[imageWidth * imageHeight];
        System.arraycopy(data, pos, pixels, 0, pixels.length);
        pos += pixels.length;

        int moduleCount = readU16(data, pos);
        pos += 2;
        moduleX = new short[moduleCount];
        moduleY = new short[moduleCount];
        moduleW = new short[moduleCount];
        moduleH = new short[moduleCount];
        for (int m = 0; m < moduleCount; m++) {
            moduleX[m] = readS16(data, pos);
            moduleY[m] = readS16(data, pos + 2);
            moduleW[m] = readS16(data, pos + 4);
            moduleH[m] = readS16(data, pos + 6);
            pos += 8;
        }
        moduleImages = new RenderTable[paletteCount][moduleCount];

        int frameCount = readU16(data, pos);
        pos += 2;
        frameModules = new short[frameCount][];
        frameRects = new short[frameCount][];
        for (int f = 0; f < frameCount; f++) {
            int count = readU8(data, pos++);
            short[] fm = frameModules[f] = new short[count * 4];
            for (int i = 0; i < count; i++) {
                fm[i * 4] = (short) readU16(data, pos);
                fm[i * 4 + 1] = readS16(data, pos + 2);
                fm[i * 4 + 2] = readS16(data, pos + 4);
                fm[i * 4 + 3] = (short) readU8(data, pos + 6);
                pos += 7;
            }
            count = readU8(data, pos++);
            short[] fr = frameRects[f] = new short[count * 4];
            for (int i = 0; i < count * 4; i++) {
                fr[i] = readS16(data, pos);
                pos += 2;
            }
        }

        frameBoxes = new short[frameCount][];
        for (int f = 0; f < frameCount; f++) {
            short[] fm = frameModules[f];
            short[] box = frameBoxes[f] = new short[4];
            for (int i = 0; i < fm.length; i += 4) {
                int right = fm[i + 1] + moduleW[fm[i]];
                int bottom = fm[i + 2] + moduleH[fm[i]];
                if (i == 0 || fm[i + 1] < box[0]) box[0] = fm[i + 1];
                if (i == 0 || fm[i + 2] < box[1]) box[1] = fm[i + 2];
                if (i == 0 || right > box[2]) box[2] = (short) right;
                if (i == 0 || bottom > box[3]) box[3] = (short) bottom;
            }
        }

        int animCount = readU16(data, pos);
        pos += 2;
        animations = new short[animCount][];
        for (int a = 0; a < animCount; a++) {
            int count = readU16(data, pos);
            pos += 2;
            short[] af = animations[a] = new short[count * 5];
            for (int i = 0; i < count; i++) {
                af[i * 5] = (short) readU16(data, pos);
                af[i * 5 + 1] = (short) readU8(data, pos + 2);
                af[i * 5 + 2] = readS16(data, pos + 3);
                af[i * 5 + 3] = readS16(data, pos + 5);
                af[i * 5 + 4] = (short) readU8(data, pos + 7);
                pos += 8;
            }
        }

        lineHeight = readU8(data, pos);
        lineSpacing = (byte) data[pos + 1];
        charSpacing = (byte) data[pos + 2];
        spaceWidth = readU8(data, pos + 3);
        int charCount = readU16(data, pos + 4);
        pos += 6;
        int maxCode = -1;
        for (int i = 0; i < charCount; i++) {
            maxCode = Math.max(maxCode, readU16(data, pos + i * 4));
        }
        charFrames = new short[maxCode + 1];
        java.util.Arrays.fill(charFrames, (short) -1);
        for (int i = 0; i < charCount; i++) {
            charFrames[readU16(data, pos)] = (short) readU16(data, pos + 2);
            pos += 4;
        }
        palette = 0;
        moduleMapping = null;
        return pos;
    }

    /**
     * Builds the images of modules firstModule to lastModule (-1: the last one) in palette pal,
     * stored as the images of palette toPalette (-1: pal itself).
     */
    void cacheModules(int pal, int firstModule, int lastModule, int toPalette) {
        if (pixels == null) return;
        pal = paletteSlot(pal);
        toPalette = (toPalette < 0) ? pal : paletteSlot(toPalette);
        if (lastModule < 0 || lastModule >= moduleX.length) lastModule = moduleX.length - 1;
        for (int m = firstModule; m <= lastModule; m++) {
            if (moduleImages[toPalette][m] == null)
                moduleImages[toPalette][m] = buildModuleImage(palettes[pal], m);
        }
    }

    private RenderTable buildModuleImage(int[] colors, int module) {
        int w = moduleW[module];
        int h = moduleH[module];
        if (w <= 0 || h <= 0) return null;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            int src = (moduleY[module] + y) * imageWidth + moduleX[module];
            for (int x = 0; x < w; x++)
                argb[y * w + x] = colors[pixels[src + x] & 0xff];
        }
        return RenderTable.create(argb, w, h, true);
    }

    /** Drops the pixel data; the module images built so far stay. */
    void freeCacheData() {
        pixels = null;
    }

    /** Drops the pixel data and every module image. */
    void release() {
        pixels = null;
        moduleImages = null;
        moduleMappings = null;
        moduleMapping = null;
    }

    /** The pixel data, null once freed or released. */
    byte[] getContent() {
        return pixels;
    }

    /** Builds the module images of palette pal that are not built yet. */
    void refresh(int pal) {
        cacheModules(pal, 0, -1, -1);
    }

    /** Reads module mapping index: u16 count, then count u16 modules drawn in place of 0, 1, ... */
    void loadModuleMapping(int index, byte[] data) {
        if (moduleMappings == null) moduleMappings = new short[index + 1][];
        if (index >= moduleMappings.length) {
            short[][] grown = new short[index + 1][];
            System.arraycopy(moduleMappings, 0, grown, 0, moduleMappings.length);
            moduleMappings = grown;
        }
        int count = readU16(data, 0);
        short[] map = new short[count];
        for (int i = 0; i < count; i++)
            map[i] = (short) readU16(data, 2 + i * 2);
        moduleMappings[index] = map;
    }

    /** Selects module mapping index; one that was not loaded means no mapping. */
    void setVariant(int index) {
        moduleMapping = (moduleMappings != null && index >= 0 && index < moduleMappings.length)
                ? moduleMappings[index] : null;
    }

    // ----- palettes

    /** A palette number past the last palette (or negative) means palette 0. */
    private int paletteSlot(int pal) {
        return (pal >= 0 && pal < palettes.length) ? pal : 0;
    }

    int getPalette() {
        return palette;
    }

    void setPalette(int pal) {
        palette = pal;
    }

    /** Palette pal becomes palette 0 with the colour of every entry set to rgb (alpha kept). */
    void modifyPalette(int pal, int rgb) {
        int[] colors = new int[palettes[0].length];
        for (int i = 0; i < colors.length; i++)
            colors[i] = (palettes[0][i] & 0xff000000) | (rgb & 0xffffff);
        palettes[pal] = colors;
    }

    /** Palette pal becomes a copy of palette 0. */
    void generatePalette(int pal) {
        palettes[pal] = (int[]) palettes[0].clone();
    }

    // ----- geometry

    int getModuleWidth(int module) {
        return moduleW[module];
    }

    int getModuleHeight(int module) {
        return moduleH[module];
    }

    /** Module drawn as the fmodule-th part of frame. */
    int getFrameModule(int frame, int fmodule) {
        return frameModules[frame][fmodule * 4];
    }

    /** Left edge of the frame's modules, relative to its origin. */
    int getFrameX(int frame) {
        return frameBoxes[frame][0];
    }

    /** Top edge of the frame's modules, relative to its origin. */
    int getFrameY(int frame) {
        return frameBoxes[frame][1];
    }

    int getFrameWidth(int frame) {
        return frameBoxes[frame][2] - frameBoxes[frame][0];
    }

    int getFrameHeight(int frame) {
        return frameBoxes[frame][3] - frameBoxes[frame][1];
    }

    /** Number of frames of animation anim. */
    int getFrameCount(int anim) {
        return animations[anim].length / 5;
    }

    /** Frame shown as frame aframe of animation anim. */
    int getFrameIndex(int anim, int aframe) {
        return animations[anim][aframe * 5];
    }

    /** Duration of frame aframe of animation anim, in animation ticks. */
    int getFrameTime(int anim, int aframe) {
        return animations[anim][aframe * 5 + 1];
    }

    int getFrameOffsetX(int anim, int aframe) {
        return animations[anim][aframe * 5 + 2];
    }

    int getFrameOffsetY(int anim, int aframe) {
        return animations[anim][aframe * 5 + 3];
    }

    /** Flips are always about the frame origin, so a caller flipping a cell adds the cell size. */
    int getType() {
        return 1;
    }

    /**
     * out = left, top, right, bottom of the frame's modules drawn at x, y with flags; an empty
     * frame gives x, y, x, y.
     */
    void getFrameBounds(int[] out, int frame, int x, int y, int flags) {
        short[] box = frameBoxes[frame];
        out[0] = x + (((flags & 1) != 0) ? -box[2] : box[0]);
        out[1] = y + (((flags & 2) != 0) ? -box[3] : box[1]);
        out[2] = x + (((flags & 1) != 0) ? -box[0] : box[2]);
        out[3] = y + (((flags & 2) != 0) ? -box[1] : box[3]);
    }

    /** getFrameBounds of frame aframe of animation anim, placed with its offset and flags. */
    void getAnimFrameBounds(int[] out, int anim, int aframe, int x, int y, int flags) {
        short[] af = animations[anim];
        int i = aframe * 5;
        x += ((flags & 1) != 0) ? -af[i + 2] : af[i + 2];
        y += ((flags & 2) != 0) ? -af[i + 3] : af[i + 3];
        getFrameBounds(out, af[i], x, y, flags ^ af[i + 4]);
    }

    /**
     * out = x, y, width, height of rectangle rectIndex of frame, mirrored by flags; all 0 when the
     * frame has no such rectangle.
     */
    void getFrameRect(int frame, int rectIndex, int[] out, int flags) {
        short[] fr = frameRects[frame];
        if (rectIndex * 4 + 3 >= fr.length) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        int i = rectIndex * 4;
        out[2] = fr[i + 2];
        out[3] = fr[i + 3];
        out[0] = ((flags & 1) != 0) ? -fr[i] - out[2] : fr[i];
        out[1] = ((flags & 2) != 0) ? -fr[i + 1] - out[3] : fr[i + 1];
    }

    /**
     * getFrameRect of frame aframe of animation anim (flags combined with the frame's own); with
     * withOffset the animation frame's offset is added to x and y.
     */
    void getAnimationRect(int anim, int aframe, int rectIndex, int[] out, int flags, boolean withOffset) {
        short[] af = animations[anim];
        int i = aframe * 5;
        getFrameRect(af[i], rectIndex, out, flags ^ af[i + 4]);
        if (withOffset && (out[2] != 0 || out[3] != 0)) {
            out[0] += ((flags & 1) != 0) ? -af[i + 2] : af[i + 2];
            out[1] += ((flags & 2) != 0) ? -af[i + 3] : af[i + 3];
        }
    }

    // ----- drawing

    private void paintModule(Graphics g, int module, int x, int y, int flags) {
        if (moduleMapping != null && module < moduleMapping.length)
            module = moduleMapping[module];
        if (moduleImages == null) return;
        int pal = paletteSlot(palette);
        RenderTable image = moduleImages[pal][module];
        if (image == null && pixels != null)
            image = moduleImages[pal][module] = buildModuleImage(palettes[pal], module);
        if (image == null) return;
        g.drawRegion(image, 0, 0, moduleW[module], moduleH[module], TRANSFORMS[flags & 3], x, y, 20);
    }

    /** Draws frame with its origin at x, y. */
    void paintFrame(Graphics g, int frame, int x, int y, int flags) {
        short[] fm = frameModules[frame];
        for (int i = 0; i < fm.length; i += 4) {
            int m = fm[i];
            int mx = ((flags & 1) != 0) ? x - fm[i + 1] - moduleW[m] : x + fm[i + 1];
            int my = ((flags & 2) != 0) ? y - fm[i + 2] - moduleH[m] : y + fm[i + 2];
            paintModule(g, m, mx, my, flags ^ fm[i + 3]);
        }
    }

    /** Draws frame with its origin at x + hx, y + hy. */
    void paintFrame(Graphics g, int frame, int x, int y, int flags, int hx, int hy) {
        paintFrame(g, frame, x + hx, y + hy, flags);
    }

    /** Draws frame aframe of animation anim at x, y, with the animation frame's offset and flags. */
    void paintAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags) {
        short[] af = animations[anim];
        int i = aframe * 5;
        x += ((flags & 1) != 0) ? -af[i + 2] : af[i + 2];
        y += ((flags & 2) != 0) ? -af[i + 3] : af[i + 3];
        paintFrame(g, af[i], x, y, flags ^ af[i + 4]);
    }

    /** paintAnimFrame at x + hx, y + hy. */
    void paintAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int hx, int hy) {
        paintAnimFrame(g, anim, aframe, x + hx, y + hy, flags);
    }

    // ----- pixel helpers

    /** buffer itself, or the shared pixelBuffer when buffer is null. */
    static int[] getRgbBuffer(int[] buffer) {
        return (buffer != null) ? buffer : pixelBuffer;
    }

    /** A scratch buffer of at least width * height pixels that is not source. */
    static int[] allocBuffer(int[] source, int width, int height) {
        if (source != pixelBuffer && pixelBuffer.length >= width * height)
            return pixelBuffer;
        if (effectBuffer == null || effectBuffer.length < width * height)
            effectBuffer = new int[width * height];
        return effectBuffer;
    }

    /**
     * A new array with the width x height pixels of rgb mirrored left-right (bit 1), top-bottom
     * (bit 2), then turned 90 degrees clockwise (bit 4, the result is height wide).
     */
    static int[] transformRgb(int[] rgb, int width, int height, int transform) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sy = ((transform & 2) != 0) ? height - 1 - y : y;
            for (int x = 0; x < width; x++) {
                int sx = ((transform & 1) != 0) ? width - 1 - x : x;
                int p = rgb[sy * width + sx];
                if ((transform & 4) != 0)
                    out[x * height + (height - 1 - y)] = p;
                else
                    out[y * width + x] = p;
            }
        }
        return out;
    }

    // ----- text

    int getLineHeight() {
        return lineHeight;
    }

    int getLineSpacing() {
        return lineSpacing;
    }

    private int charFrame(char c) {
        return (c < charFrames.length) ? charFrames[c] : -1;
    }

    /** Advance of one character, its spacing included. */
    private int charAdvance(char c) {
        int frame = charFrame(c);
        return ((frame >= 0) ? getFrameWidth(frame) : spaceWidth) + charSpacing;
    }

    private int lineWidth(String text, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++)
            w += charAdvance(text.charAt(i));
        return (end > start) ? w - charSpacing : 0;
    }

    /**
     * Splits text into lines no wider than width, at spaces where it can (a word wider than the
     * line is cut) and at each '\n'; at most maxLines lines. Element 0 is the line count, then
     * the start and end (exclusive) of each line.
     */
    short[] wrapText(String text, int width, int maxLines) {
        int n = text.length();
        short[] lines = new short[2 * n + 10];
        int count = 0;
        int start = 0;
        while (count < maxLines) {
            int w = 0;
            int i = start;
            int space = -1;
            while (i < n) {
                char c = text.charAt(i);
                if (c == '\n') break;
                if (c == ' ') space = i;
                int advance = charAdvance(c);
                if (w + advance - charSpacing > width && i > start) break;
                w += advance;
                i++;
            }
            int end = i;
            int next = i;
            if (i < n && text.charAt(i) == '\n') {
                next = i + 1;
            } else if (i < n && space > start) {
                end = space;
                next = space + 1;
            }
            lines[1 + count * 2] = (short) start;
            lines[2 + count * 2] = (short) end;
            count++;
            if (i >= n) break;
            start = next;
        }
        lines[0] = (short) count;
        return lines;
    }

    short[] wrapText(String text, int width) {
        return wrapText(text, width, Integer.MAX_VALUE);
    }

    /** text with a '\n' at each line end of wrapText(text, width). */
    String resizeText(String text, int width) {
        short[] lines = wrapText(text, width);
        StringBuffer sb = new StringBuffer();
        for (int l = 0; l < lines[0]; l++) {
            if (l > 0) sb.append('\n');
            sb.append(text.substring(lines[1 + l * 2], lines[2 + l * 2]));
        }
        return sb.toString();
    }

    /** Measures text ('\n' starts a line); read the result with getLastStringWidth. */
    void updateStringSize(String text) {
        short[] lines = wrapText(text, Integer.MAX_VALUE);
        int w = 0;
        for (int l = 0; l < lines[0]; l++)
            w = Math.max(w, lineWidth(text, lines[1 + l * 2], lines[2 + l * 2]));
        lastStringWidth = w;
        lastStringHeight = lines[0] * (lineHeight + lineSpacing) - lineSpacing;
    }

    static int getLastStringWidth() {
        return lastStringWidth;
    }

    /**
     * Draws lineCount lines (-1 or more than there are: all the rest) of the wrapped text from
     * line firstLine on; the anchor places the block of those lines, and each line within it.
     */
    void drawWrapped(Graphics g, String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor) {
        if (lineCount < 0 || firstLine + lineCount > lines[0])
            lineCount = lines[0] - firstLine;
        int step = lineHeight + lineSpacing;
        int blockHeight = lineCount * step - lineSpacing;
        if ((anchor & 2) != 0)
            y -= blockHeight >> 1;
        else if ((anchor & (32 | 64)) != 0)
            y -= blockHeight;
        for (int l = 0; l < lineCount; l++) {
            int start = lines[1 + (firstLine + l) * 2];
            int end = lines[2 + (firstLine + l) * 2];
            int cx = x;
            if ((anchor & 1) != 0)
                cx -= lineWidth(text, start, end) >> 1;
            else if ((anchor & 8) != 0)
                cx -= lineWidth(text, start, end);
            for (int i = start; i < end; i++) {
                char c = text.charAt(i);
                int frame = charFrame(c);
                if (frame >= 0)
                    paintFrame(g, frame, cx, y, 0);
                cx += charAdvance(c);
            }
            y += step;
        }
    }

    /** Draws text ('\n' starts a line) placed by anchor. */
    void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawWrapped(g, text, wrapText(text, Integer.MAX_VALUE), x, y, 0, -1, anchor);
    }
}
