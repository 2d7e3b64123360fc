package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

public final class Game extends TouchTarget implements AnimationSet, Updatable, Runnable
{
    private static int[] clipEdges;
    public static int currentLayer;
    private static int selectedIndex;
    private static int queueHead;
    private static int entryCount;
    private static int itemCount;
    private static String[][] resourceNames;
    private static byte[][] compressedBlocks;
    private static byte[] buffer;
    private static Random random;
    private static InputStream dataStream;
    private static boolean extendedMode;
    private static int[] levelIndexTable;
    private static int[] resourceOffsets;
    private static int[][] resourceIndexes;
    public static boolean animating;
    public static int[] attributes;
    public static int backgroundIndex;
    private static int[] activeEntries;
    private static byte soundMode;
    private static int pendingArg;
    private static int pendingEvent;
    private static int pendingArg2;
    private static boolean pendingFlag;
    public static boolean[] flags24;
    private static int pointerX;
    private static int pointerY;
    private static boolean hasBonus2;

    static void queueDraw(int i, int i1, boolean z) {
        // Animations that match the filter never pass the flag on.
        boolean z1 = isInFilter(i1)?false:z;
        try {
            // Asking again for the animation already playing does nothing. Any failure while
            // checking also drops the request.
            if(Animator.getCurrentAnimation(i) == i1 && Animator.isPlaying(i)) {
                return;
            }
        }
        catch(Exception e1) {
            return;
        }
        if(soundMode == 1) {
            setUnitVisible(i, i1, z1, 0);
        }
    }

    static void setPendingState(int stateType, int value, boolean showContinue, int carryVal) {
        Game.pendingEvent = stateType;
        Game.pendingArg2 = value;
        pendingFlag = false;
        Game.pendingArg = carryVal;
    }

    // Marks matching entries; when z is set, the entries from the first match on are shifted down by one
    private static void removeEntry(int i, boolean z) {
        boolean flag = false;
        for(int index = 0; index < Game.entryCount;  ++index) {
            if(Game.activeEntries[index] == i) {
                Game.activeEntries[index] |= Integer.MIN_VALUE;
                if(z) flag = true;
            }
            if(flag) {
                Game.activeEntries[index] = Game.activeEntries[index + 1];
            }
        }
        // If the selection ends past the list it restarts at 0. If it lies below the visible
        // window of itemCount rows, the head scrolls so it is the last visible row. Example:
        // itemCount 5 and selectedIndex 7 give queueHead 3.
        if(flag) {
            --Game.entryCount;
            if(Game.selectedIndex > Game.entryCount) {
                Game.selectedIndex = 0;
            }
            if(Game.selectedIndex > Game.itemCount - 1) {
                Game.queueHead = Game.selectedIndex - (Game.itemCount - 1);
            }
        }
    }

    static final void fillRect2(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    static final void drawSprite(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        g.drawSprite(srcX, srcY, w, h, dstX, dstY);
    }

    // Draws an anti-aliased line in 16.16 fixed point, interpolating the intensity from c1 to c2
    private static void drawGradientLine(Graphics graphics, int x1, int y1, int x2, int y2, int color, int c1, int c2) {
        int dx = (x2 - x1);
        int dy = (y2 - y1);
        // Iteration runs along the longer axis, so every step covers one whole pixel and leaves no
        // gaps.
        if((dx < 0?-dx:dx) > (dy < 0?-dy:dy)) {
            int temp = x2 < x1?x2:x1;
            // Swapping the endpoints makes the loop run upward; the intensities swap too so the
            // gradient keeps its direction.
            if(x2 < x1) {
                x2 = x1;
                x1 = temp;
                temp = c1;
                c1 = c2;
                c2 = temp;
                temp = y1;
                y1 = y2;
                y2 = temp;
            }
            int deltaX = x2 - x1;
            int deltaY = y2 - y1;
            // The step is in 16.16 fixed point. Example: deltaY 3 over deltaX 6 gives 0x8000, half
            // a pixel per column.
            int yStep = deltaX != 0?(deltaY << 16)/deltaX:0;
            int y = (y1 << 16) + 0 + yStep;
            int cStep = deltaX != 0?(c2 - c1 << 16)/deltaX:0;
            int[] colors = Image.getPixels(null);
            int c = c1 << 16;
            if(x1 > graphics.getClipX()) {
                temp = x1;
            } else {
                temp = graphics.getClipX();
            }
            if(x2 >= graphics.getClipX() + graphics.getClipWidth()) {
                x2 = graphics.getClipX() + graphics.getClipWidth();
            }
            // Columns cut off by the left clip edge still advance position and intensity, so the
            // visible part stays on the same line.
            int offset = temp - x1;
            y += yStep * offset;
            c += offset * cStep;
            int clipBottom = graphics.getClipY() + graphics.getClipHeight();
            offset = graphics.getClipY();
            for(boolean drawn = false; temp < x2; ++temp) {
                int yPos = y >> 16;
                if(yPos >= offset && yPos < clipBottom) {
                    drawn = true;
                    int alpha1 = y & 0xFFFF;
                    // Weights split the coverage between the two pixels, and the mask keeps only
                    // the top byte as alpha. Example: full weight 255 times c = 255 << 16 gives
                    // 65025 << 16, whose top byte is 254, so alpha is 0xFE.
                    int color0 = (0xFFFF - alpha1 >> 8) * c & -16777216;
                    int color1 = (alpha1 >> 8) * c & -16777216;
                    colors[0] = color | color0;
                    colors[1] = color | color1;
                    drawPixels(graphics, colors, 0, 1, temp, yPos, 1, 2, true);
                    y += yStep;
                    c += cStep;
                } else {
                    y += yStep;
                    c += cStep;
                    // The minor-axis position moves by a constant step, so once the line has been
                    // inside the clip and leaves it, it cannot come back and the rest is skipped.
                    if(drawn) return;
                }
            }
        } else {
            int temp = y2 < y1?y2:y1;
            if(y2 < y1) {
                y2 = y1;
                y1 = temp;
                temp = c1;
                c1 = c2;
                c2 = temp;
                temp = x1;
                x1 = x2;
                x2 = temp;
            }
            int deltaX = x2 - x1;
            int deltaY = y2 - y1;
            int xStep = deltaY != 0?(deltaX << 16)/deltaY:0;
            int x = (x1 << 16) + 0 + xStep;
            int cStep = deltaY != 0?(c2 - c1 << 16)/deltaY:0;
            int c = c1 << 16;
            int[] colors = Image.pixelBuffer;
            if(y1 > graphics.getClipY()) {
                temp = y1;
            } else {
                temp = graphics.getClipY();
            }
            if(y2 >= graphics.getClipY() + graphics.getClipHeight()) {
                y2 = graphics.getClipY() + graphics.getClipHeight();
            }
            int offset = temp - y1;
            x += xStep * offset;
            c += offset * cStep;
            int clipRight = graphics.getClipX() + graphics.getClipWidth();
            offset = graphics.getClipX();
            for(boolean drawn = false; temp < y2; ++temp) {
                int xPos = x >> 16;
                if(xPos >= offset && xPos < clipRight) {
                    drawn = true;
                    int alpha1 = x & 0xFFFF;
                    int color0 = (0xFFFF - alpha1 >> 8) * c & -16777216;
                    int color1 = (alpha1 >> 8) * c & -16777216;
                    colors[0] = color | color0;
                    colors[1] = color | color1;
                    drawPixels(graphics, colors, 0, 2, xPos, temp, 2, 1, true);
                    x += xStep;
                    c += cStep;
                } else {
                    x += xStep;
                    c += cStep;
                    if(drawn) return;
                }
            }
        }
    }

    private static final void drawPixels(Graphics g, int[] pixels, int start, int scanlen, int width, int height, int offX, int offY, boolean alpha) {
        drawImageArray(g, pixels, 0, scanlen, width, height, offX, offY, alpha);
    }

    private static void loadResource(String name, int id) {
        releaseStringBlock(id);
        loadCinematic(name);
        seekTo(id);
        // Tables are made on first use with 32 slots, so id must lie in 0..31; -1 marks a slot
        // with no text block.
        if(levelIndexTable == null) {
            levelIndexTable = new int[32];
            for(int i = 0; i < 32;  ++i) {
                levelIndexTable[i] = -1;
            }
            compressedBlocks = new byte[32][];
            resourceIndexes = new int[32][];
            resourceOffsets = new int[32];
            resourceNames = new String[32][];
        }
        // The stream is positioned before either path reads. Extended mode decompresses the block
        // into memory, and the other path reads straight from the shared stream.
        if(extendedMode) {
            byte[] buf = decodeLzma(id);
            ByteArrayInputStream stream = new ByteArrayInputStream(buf);
            levelIndexTable[id] = loadTextBlock(stream);
        } else {
            levelIndexTable[id] = loadTextBlock(dataStream);
        }
        releaseResources();
        decodeStringBlock(levelIndexTable[id]);
    }

    private static void setEntries(int[] ids) {
        // ids must fit in activeEntries. Slots past the new count keep their old values.
        Game.entryCount = ids.length;
        for(int i = 0; i < Game.entryCount;  ++i) {
            Game.activeEntries[i] = ids[i];
        }
    }

    private static boolean isPointerInside(int px, int py, int w, int h) {
        // Bounds are inclusive, so a width w covers w + 1 pixels. Nothing counts as hit while
        // hasBonus2 is false.
        return Game.hasBonus2 && Game.pointerX >= px && Game.pointerX <= px + w && Game.pointerY >= py && Game.pointerY <= py + h;
    }

    static final boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        // Edges that only touch count as an overlap.
        return ax2 >= bx1 && ax1 <= bx2 && ay2 >= by1 && ay1 <= by2;
    }

    private static boolean pointInRect(int px, int py, int[] rect, int off) {
        // rect holds x, y, width, height from off on, with inclusive bounds.
        return px >= rect[off] && px <= rect[off] + rect[off + 2] && py >= rect[off + 1] && py <= rect[off + 1] + rect[off + 3];
    }

    static final int nextRandom() {
        return random.nextInt();
    }
}
