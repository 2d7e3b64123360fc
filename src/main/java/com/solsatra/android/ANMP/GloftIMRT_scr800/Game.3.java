package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.InputStream;
import java.util.Random;

public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
    public static boolean gameRunning;
    public static int currentMenu;
    private static int[] flagBuffer;
    static int currentCinematic;
    public static boolean inputLocked;
    public static Actor gameState2;
    public static SpriteSheet[] sprites;
    private static int cinematicCount;
    private static int cinematicTimer;
    private static Actor cinematicTarget;
    private static Actor[] emitterActors;
    static int frameTime;
    private static int cinematicStep;
    private static int cinematicTrackCount;
    private static int cinematicTrackStart;
    private static byte[] saveData;
    private static byte[] cinematicTrackCounts;
    private static byte[] resourceBuffer;
    private static boolean cinematicSkipped;
    private static boolean cinematicPaused;
    private static boolean playerWasControllable;
    private static boolean cinematicEnded;
    private static short[][] emitterParams;
    private static short[][] particleParams;
    private static Animator[] effectAnimators;
    private static int effectIndex;
    private static Random random;
    private static long lastTime;
    public static GraphicsHandle graphics = null;
    private static int bytesRead = 0;
    private static int keysPressed;
    private static int directionKeys;
    public static int battleZoneId;
    public static int[] gameParams;
    public static int gameMode;
    private static int[][] units;
    private static long[] unitTimes;
    public static boolean dataLoaded;
    static boolean effectsEnabled;
    private static byte soundMode;
    private static int[] soundPriorities;
    private static int pendingTouchX;
    private static int pendingTouchY;
    static int loadProgress;
    private static Animator[][] particleAnimators;
    private static int[][] particles;
    static int[][] emitters;
    private static Actor[] emitterOwners;
    private static int activeParticleCount;
    private static int particlesPerEmitter;
    private static int checkpointX;
    private static int checkpointY;
    private static int checkpointLayer;
    private static int checkpointZone;
    private static boolean[] achievements;
    private static int menuState;
    private static int menuTimer;
    private static int[] drawQueue;
    private static int drawQueueSize;
    private static boolean[] checkpointFlags;

    private static void startCinematic(int cinematic) {
        cinematicPaused = false;
        pendingTouchX = -1;
        pendingTouchY = -1;
        setState(2);
        cinematicTimer = 0;
        cinematicCount++;
        new StringBuffer().append("Set Game State to Cinematic ").append(cinematicCount);
        cinematicTarget = null;
        if (gameState2 != null) {
            gameState2.inCinematic = true;
            // Saved before controllable is cleared for the cinematic.
            playerWasControllable = gameState2.controllable;
            gameState2.controllable = false;
        }
        currentCinematic = cinematic;
        new StringBuffer().append("StartCinematic(").append(cinematic).append(")");
        // Tracks of all cinematics are stored one after another
        int start = 0;
        for (int c = 0; c < cinematic; c++) {
            start += cinematicTrackCounts[c];
        }
        // With track counts 2, 3 and 1, cinematic 2 uses tracks 5 onward.
        cinematicTrackStart = start;
        cinematicTrackCount = cinematicTrackCounts[cinematic];
        for (int t = 0; t < cinematicTrackCount; t++) {
            startTrack(cinematicTrackStart + t, false);
        }
        cinematicEnded = false;
        cinematicSkipped = false;
        cinematicStep = 0;
        setPaused(true);
    }

    static void resetParticles() {
        // Built once, and only after sprites[11] is loaded. Sets 0-2 use sprites 11-13, with one
        // animator per animation.
        if (sprites[11] != null && particleAnimators == null) {
            particleAnimators = new Animator[3][];
            for (int set = 0; set < particleAnimators.length; set++) {
                particleAnimators[set] = new Animator[sprites[set + 11].animations.length];
                for (int anim = 0; anim < particleAnimators[set].length; anim++) {
                    particleAnimators[set][anim] = new Animator(sprites[set + 11], 0, 0);
                    particleAnimators[set][anim].setAnimation(anim, -1);
                }
            }
        }
        // Each emitter owns five particle slots starting at e * 5.
        for (int e = 0; e < emitters.length; e++) {
            emitters[e][4] = 0;
            if (e >= 0 && e < emitters.length) {
                int p = e * 5;
                int end = p + 5;
                for (; p < end; p++) {
                    particles[p][6] = -1;
                }
            }
        }
    }

    private static void activateZoneById(int id) {
        Actor zone = Actor.findByUniqueId(id, 3);
        if (zone == null) {
            new StringBuffer().append(id).append(" IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
            return;
        }
        // Does nothing while battleZoneId is not -1.
        if (battleZoneId == -1) {
            gameState2.activateZone(zone);
            Actor.resetTargetFlags();
        }
    }

    private static void saveCheckpoint(int reason) {
        checkpointX = gameState2.posX;
        checkpointY = gameState2.posY;
        checkpointLayer = gameState2.layer;
        checkpointZone = Actor.currentZone;
        new StringBuffer().append("Save Check Point:").append(gameState2.posX).append("  ").append(gameState2.posY);
        Actor.saveState();
        backupStats();
        backupStateFlags();
        saveFlags();
        // saveData bytes 64-74 hold the 11 checkpoint flags as 1 or 0.
        for (int _i = 0; _i < 11; _i++) {
            saveData[64 + _i] = checkpointFlags[_i] ? (byte)1 : (byte)0;
        }
        if (Animator.getLayerState(1) != 40) {
            queueDraw(1, 32, false);
        }
    }

    // Bounding box on screen of the tiles that need redrawing, one tile of margin around each
    public static int[] computeDirtyRect() {
        // Starts inverted so the first marked tile sets every edge. With no marked tile the result
        // stays 800, 480, 0, 0, with left beyond right.
        Actor.dirtyRect[0] = 800;
        Actor.dirtyRect[1] = 480;
        Actor.dirtyRect[2] = 0;
        Actor.dirtyRect[3] = 0;
        int tileX = Animator.getScrollX(1) / 32;
        int tileY = Animator.getScrollY(1) / 32;
        // A scroll of 70 gives tileX 2 and screenX -6, so the first column starts 6 pixels off the
        // left edge.
        int screenX = -(Animator.getScrollX(1) & 0x1f);
        int screenY = -(Animator.getScrollY(1) & 0x1f);
        for (; screenX < 800 && tileX < Animator.getMapWidth(1); tileX++, screenX += 32) {
            for (; screenY < 480 && tileY < Animator.getMapHeight(1); tileY++, screenY += 32) {
                if (Animator.getTile(1, tileX, tileY) >= 65535 || hasTile(tileX, tileY, 5) || hasTile(tileX, tileY, 7) || hasTile(tileX, tileY, 10)) {
                    if (screenX - 32 < Actor.dirtyRect[0]) {
                        Actor.dirtyRect[0] = screenX - 32;
                    }
                    if (screenY - 32 < Actor.dirtyRect[1]) {
                        Actor.dirtyRect[1] = screenY - 32;
                    }
                    // The far edge is the tile's right side plus one tile of margin. A tile at
                    // screenX -6 gives left -38, clamped to 0 below, and right 58.
                    if (screenX + 32 + 32 > Actor.dirtyRect[2]) {
                        Actor.dirtyRect[2] = screenX + 32 + 32;
                    }
                    if (screenY + 32 + 32 > Actor.dirtyRect[3]) {
                        Actor.dirtyRect[3] = screenY + 32 + 32;
                    }
                }
            }
            // Rows restart at the top for every column.
            tileY = Animator.getScrollY(1) / 32;
            screenY = -(Animator.getScrollY(1) & 0x1f);
        }
        if (Actor.dirtyRect[0] < 0) {
            Actor.dirtyRect[0] = 0;
        }
        if (Actor.dirtyRect[1] < 0) {
            Actor.dirtyRect[1] = 0;
        }
        if (Actor.dirtyRect[2] > 800) {
            Actor.dirtyRect[2] = 800;
        }
        if (Actor.dirtyRect[3] > 480) {
            Actor.dirtyRect[3] = 480;
        }
        return Actor.dirtyRect;
    }

    private static void unlockAchievement(int id) {
        if (!achievements[id]) {
            achievements[id] = true;
        }
    }

    private static void setUnitBusy(int playerIdx) {
        for (int i = 0; i < 5; i++) {
            // Every unit whose [0] matches gets [3] = 2, and more than one may match.
            if (units[i][0] == playerIdx) units[i][3] = 2;
        }
    }

    static final void pressKey(int i) {
        keysPressed |= 1 << i;
        // 2559 is bits 0-8 and 11, and -2560 is its complement. Pressing any of those keys clears
        // all of them from keysPressed, the one just set included. Bits 0-4 are also kept in
        // directionKeys.
        if ((1 << i & 2559) != 0) {
            keysPressed &= -2560;
        }
        if ((1 << i & 31) != 0) {
            directionKeys |= 1 << i;
        }
    }

    static void updateParticles() {
        activeParticleCount = 0;
        particlesPerEmitter = 5;
        int activeEmitters = 0;
        for (int e = 0; e < emitters.length; e++) {
            if (emitters[e][4] == 1) {
                if (e >= 0 && e < emitters.length) {
                    short[] emitterDef = emitterParams[emitters[e][5]];
                    int p = e * 5;
                    int end = (5 > emitterDef[8] ? emitterDef[8] : (short) 5) + p;
                    for (; p < end; p++) {
                        if (particles[p][6] > 0) {
                            activeParticleCount++;
                        }
                    }
                }
                activeEmitters++;
            }
        }
        // Limit the particles updated per emitter when too many are alive
        if (activeParticleCount > 1000 && activeEmitters > 0) {
            // Only reachable with more than 200 active emitters, since each counts at most 5
            // slots. For example, 250 emitters give 4 particles each.
            particlesPerEmitter = 1000 / activeEmitters;
        }
        activeParticleCount = 0;
        for (int e = 0; e < emitters.length; e++) {
            if (emitters[e][4] == 1) {
                int dt = frameTime;
                if (e >= 0 && e < emitters.length) {
                    short[] emitterDef = emitterParams[emitters[e][5]];
                    int p = e * 5;
                    // emitters[e][3] counts down by frame time and stops at 0. While it is
                    // non-zero, the emitter keeps spawning.
                    if (emitters[e][3] > 0) {
                        emitters[e][3] -= dt;
                        if (emitters[e][3] < 0) {
                            emitters[e][3] = 0;
                        }
                    }
                    boolean anyAlive = false;
                    // This pass walks particlesPerEmitter slots from e * 5 and is not capped by
                    // emitterDef[8] as the count was.
                    int end = particlesPerEmitter + p;
                    for (; p < end; p++) {
                        int[] particle = particles[p];
                        // A slot whose [6] is below 0 is free, and resetParticles marks it -1. A
                        // slot is refilled once [6] is 0 or below.
                        if (particle[6] >= 0) {
                            particle[6] -= dt;
                            particle[0] += particle[2] * dt;
                            particle[1] += particle[3] * dt;
                            // With emitterDef[2] 500 and dt 40, the y speed grows by 20.
                            particle[3] += emitterDef[2] * dt / 1000;
                            // The x speed is pulled toward 0 by emitterDef[3] * dt / 1000 and
                            // clamped so it never changes sign.
                            if (particle[2] > 0) {
                                particle[2] -= emitterDef[3] * dt / 1000;
                                if (particle[2] < 0) {
                                    particle[2] = 0;
                                }
                            } else if (particle[2] < 0) {
                                particle[2] += emitterDef[3] * dt / 1000;
                                if (particle[2] > 0) {
                                    particle[2] = 0;
                                }
                            }
                            particle[3] += particle[5];
                            particle[2] += particle[4];
                            activeParticleCount++;
                            anyAlive = true;
                        }
                    }
                    // Once the countdown is 0, the emitter frees its slot only after its last live
                    // particle ends.
                    if (emitters[e][3] != 0) {
                        int[] emitter = emitters[e];
                        emitter[2] = dt + emitter[2];
                        // [2] accumulates time, and a burst spawns each time it reaches
                        // emitterDef[7].
                        if (emitters[e][2] >= emitterDef[7]) {
                            emitters[e][2] = 0;
                            if (e >= 0 && e < emitters.length) {
                                short[] spawnDef = emitterParams[emitters[e][5]];
                                short[] particleDef = particleParams[emitters[e][5]];
                                int slot = e * 5;
                                int toSpawn = spawnDef[6];
                                short limit = 5;
                                if (5 > spawnDef[8]) {
                                    limit = spawnDef[8];
                                }
                                int slotEnd = limit + slot;
                                for (; slot < slotEnd; slot++) {
                                    int[] particle = particles[slot];
                                    // [7] is set on every slot in range, live ones too.
                                    particle[7] = particleDef[1];
                                    if (particle[6] <= 0) {
                                        int x = emitters[e][0];
                                        int y = emitters[e][1];
                                        // Spawn somewhere along the emitter's line when it has a length
                                        if (emitters[e][9] > 0) {
                                            // The unsigned shift makes the random value
                                            // non-negative, so offset lies in 0 .. emitters[e][9]
                                            // - 1.
                                            int offset = (random.nextInt() >>> 1) % emitters[e][9];
                                            int run = emitters[e][6];
                                            int rise = emitters[e][7];
                                            int base = emitters[e][8];
                                            // Shift binds looser than plus, so the whole (rise *
                                            // -offset / run + base) is moved up 8 bits, like
                                            // offset for x. Offset 10, rise 5, run 20 and base 3
                                            // give -2 + 3 = 1, so y grows by 256.
                                            y += rise * -offset / run + base << 8;
                                            x = (offset << 8) + emitters[e][0];
                                        }
                                        // The signed shift keeps the sign, so the spread runs from
                                        // -(spawnDef[1] - 1) to spawnDef[1] - 1 around
                                        // emitters[e][10]. spawnDef[1] must not be 0.
                                        int angle = emitters[e][10] + (random.nextInt() >> 1) % spawnDef[1];
                                        int accel = particleDef[4];
                                        if (particleDef[5] > 0) {
                                            accel += (random.nextInt() >>> 1) % particleDef[5];
                                        }
                                        particle[0] = x;
                                        particle[1] = y;
                                        // Adding 128 before the 8-bit shift rounds the product to
                                        // nearest instead of down.
                                        particle[2] = spawnDef[4] * sin(angleToUnits(angle)) + 128 >> 8;
                                        particle[3] = spawnDef[4] * cos(angleToUnits(angle)) + 128 >> 8;
                                        // [4] and [5] are accel percent of the starting speed,
                                        // added on every update.
                                        particle[4] = particle[2] * accel / 100;
                                        particle[5] = particle[3] * accel / 100;
                                        // particleDef[3] must be positive, or the modulo throws.
                                        particle[6] = particleDef[2] + (random.nextInt() >>> 1) % particleDef[3];
                                        particle[8] = 0;
                                        // [9] is the lifetime divided by the animation duration,
                                        // in integer division.
                                        particle[9] = particle[6] / particleAnimators[particleDef[0]][particle[7]].getDuration();
                                        // The decrement comes before the test, so at least one
                                        // particle spawns even when spawnDef[6] is 0 or negative.
                                        if (--toSpawn <= 0) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (!anyAlive) {
                        emitters[e][4] = 0;
                        emitterOwners[e] = null;
                        emitterActors[e].params[0] = -1;
                    }
                }
            }
        }
        activeParticleCount = 0;
    }

    private static void setUnitIdle(int playerIdx) {
        for (int i = 0; i < 5; i++) {
            if (units[i][0] == playerIdx) units[i][3] = 1;
        }
    }

    static void createEffectAnimators() {
        if (effectsEnabled) {
            effectAnimators = new Animator[2];
            for (int a = 0; a < 2; a++) {
                effectAnimators[a] = new Animator(sprites[11], 0, 0);
            }
            effectIndex = 0;
        }
    }

    private static void clearUnit(int playerIdx) {
        for (int i = 0; i < 5; i++) {
            // Every matching unit is reset, not only the first.
            if (units[i][0] == playerIdx) {
                units[i][0] = 0;
                unitTimes[i] = 0L;
                units[i][3] = 0;
                units[i][1] = 0;
                units[i][2] = 0;
            }
        }
    }

    static final void releaseKey(int i) {
        // XOR with -1 is the complement, so only bit i is cleared.
        keysPressed &= (1 << i) ^ -1;
        if ((1 << i & 31) != 0) {
            directionKeys &= (1 << i) ^ -1;
        }
    }

    static void releaseEffectAnimators() {
        if (effectsEnabled) {
            if (effectAnimators != null) {
                for (int a = 0; a < 2; a++) {
                    // The sprite reference is cleared before the slot itself.
                    effectAnimators[a].sprite = null;
                    effectAnimators[a] = null;
                }
                effectAnimators = null;
            }
            effectIndex = 0;
        }
    }

    private static void setMenuState(int state) {
        // Leaving state 2 sets menuTimer to 15, whatever the new state is.
        switch (menuState) {
            case 2:
                menuTimer = 15;
                break;
            default:
                break;
        }
        menuState = state;
    }

    public static int distanceSquared(int i, int i2, int i3, int i4) {
        // Stays in int range only while each difference is at most 32767, since 2 * 32768² is
        // 2^31.
        return ((i3 - i) * (i3 - i)) + ((i4 - i2) * (i4 - i2));
    }

    static int addEmitter(int x, int y, int kind, Actor owner) {
        int slot = 0;
        while (slot < emitters.length) {
            if (emitters[slot][4] != 0) {
                slot++;
                continue;
            }
            // Every emitter is set up from definition 1 of both emitterParams and particleParams.
            emitters[slot][3] = emitterParams[1][9];
            emitters[slot][0] = x;
            emitters[slot][1] = y;
            // Starting the timer at emitterDef[7] makes the first update spawn at once, as long as
            // [3] is still above 0 after that frame.
            emitters[slot][2] = emitterParams[1][7];
            emitters[slot][5] = 1;
            emitters[slot][4] = 1;
            emitters[slot][10] = emitterParams[1][0];
            emitters[slot][6] = 0;
            emitters[slot][7] = 0;
            emitters[slot][8] = 0;
            emitters[slot][9] = 0;
            emitters[slot][11] = 0;
            emitters[slot][12] = 0;
            emitters[slot][13] = 0;
            emitterOwners[slot] = owner;
            emitterActors[slot].params[0] = slot;
            emitterActors[slot].posX = emitters[slot][0] + randomInRange(0, 25600);
            emitterActors[slot].posY = emitters[slot][1];
            return slot;
        }
        // -1 means every slot is in use.
        slot = -1;
        return slot;
    }

    // Number of items that fit in the given width: the first one without spacing, the others with it
    private static int countFittingItems(SpriteSheet sheet, int width) {
        // Item width 10, spacing 2 and width 35 give 1 + 25 / 12 = 3. A width of exactly 10 gives
        // 0, since the test is strictly greater.
        int count = 0;
        if (width > sheet.getItemWidth()) {
            count = 1;
            width -= sheet.getItemWidth();
        }
        return count + width / (sheet.getItemWidth() + sheet.getItemSpacing());
    }

    private static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
        int pos = 0;
        int remaining = length;
        while (remaining > 0) {
            try {
                int read = stream.read(buffer, pos, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                pos += read;
                continue;
            } catch (Exception ignored) {}
            break;
        }
        // Counts and returns the requested length even when the stream ended or threw early. The
        // unread part of the buffer keeps its old bytes.
        bytesRead += length;
        return length;
    }

    private static int readRecord(byte[] data, int offset, short[] out) {
        // A record is 8 bytes: an unsigned byte, three shorts, then another unsigned byte. The
        // return value is offset + 8.
        out[0] = (short) (data[offset] & 0xff);
        int pos = offset + 1;
        out[1] = readShort(data, pos);
        pos += 2;
        out[2] = readShort(data, pos);
        pos += 2;
        out[3] = readShort(data, pos);
        pos += 2;
        out[4] = (short) (data[pos] & 0xff);
        return pos + 1;
    }

    private static SpriteSheet loadSpriteWithPalettes(int resource, int paletteMask, int paletteMode, int paletteParam, boolean buildCache, boolean freeData, boolean unused) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.load(decodeLzma(resource), 0);
        // Walks the bits of paletteMask up to its highest set one, so mask 5 touches palettes 0
        // and 2. The mask must not be negative, since an arithmetic shift of a negative value
        // never reaches 0.
        for (int pal = 0; paletteMask >> pal != 0; pal++) {
            if ((paletteMask >> pal & 1) != 0) {
                if (paletteMode != 0) {
                    if (paletteMode == 1) {
                        sheet.modifyPalette(pal, paletteParam);
                    } else if (paletteMode == 2) {
                        sheet.generatePalette(pal);
                    }
                }
                if (buildCache) {
                    sheet.buildCache(pal, 0, -1, -1);
                }
            }
        }
        // Pixel data is dropped only when caches were built.
        if (buildCache && freeData) {
            sheet.clearData();
        }
        return sheet;
    }

    static SpriteSheet loadSprite(int resource, int paletteMask, boolean buildCache, boolean freeData) {
        return loadSpriteWithPalettes(resource, paletteMask, 0, 0, buildCache, freeData, false);
    }

    public static final InputStream openResource(Class owner, String name) {
        return ResourceLoader.getResourceAsStream(name);
    }

    // Reads a serialized array: the header byte gives the element size, the nesting and whether the length is one or two bytes
    private static Object readObjectTree(InputStream stream) {
        Object result;
        try {
            // Header 0x1A means size 1, bit 3 set so the count takes two bytes, and kind 2, so
            // ints are read as signed shorts.
            int header = readCountedByte(stream);
            int elementSize = header >> 4;
            int kind = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readUnsignedShort(stream);
            } else {
                count = readCountedByte(stream);
            }
            switch (kind) {
                case 0:
                    {
                        byte[] bytes = new byte[count];
                        result = bytes;
                        for (int n = 0; n < count; n++) {
                            bytes[n] = (byte) readCountedByte(stream);
                        }
                        break;
                    }
                case 1:
                    {
                        short[] shorts = new short[count];
                        result = shorts;
                        if (elementSize == 0) {
                            for (int n = 0; n < count; n++) {
                                // Size 0 stores each byte sign-extended.
                                shorts[n] = (byte) readCountedByte(stream);
                            }
                            break;
                        }
                        for (int n = 0; n < count; n++) {
                            shorts[n] = (short) readUnsignedShort(stream);
                        }
                        break;
                    }
                case 2:
                    {
                        int[] ints = new int[count];
                        result = ints;
                        if (elementSize == 0) {
                            for (int n = 0; n < count; n++) {
                                ints[n] = (byte) readCountedByte(stream);
                            }
                            break;
                        }
                        if (elementSize == 1) {
                            for (int n = 0; n < count; n++) {
                                ints[n] = (short) readUnsignedShort(stream);
                            }
                            break;
                        }
                        for (int n = 0; n < count; n++) {
                            ints[n] = readIntFromStream(stream);
                        }
                        break;
                    }
                default:
                    {
                        Object[] nested;
                        // Kinds 3-7 hold nested arrays. kind & 3 picks the element type (0 byte, 1
                        // short, 2 and 3 int), and size 2 means the children are flat arrays.
                        switch (kind & 3) {
                            case 0:
                                if (elementSize == 2) {
                                    nested = (Object[]) new byte[count][];
                                    result = nested;
                                    break;
                                }
                                nested = (Object[]) new byte[count][][];
                                result = nested;
                                break;
                            case 1:
                                if (elementSize == 2) {
                                    nested = (Object[]) new short[count][];
                                    result = nested;
                                    break;
                                }
                                nested = (Object[]) new short[count][][];
                                result = nested;
                                break;
                            default:
                                if (elementSize == 2) {
                                    nested = (Object[]) new int[count][];
                                    result = nested;
                                    break;
                                }
                                nested = (Object[]) new int[count][][];
                                result = nested;
                                break;
                        }
                        for (int n = 0; n < count; n++) {
                            nested[n] = readObjectTree(stream);
                        }
                        break;
                    }
            }
        } catch (Exception e) {
            // Only this level becomes null. A parent stores the null in its array and keeps
            // reading.
            result = null;
        }
        return result;
    }

    // Replaces each "%s" followed by a digit N with args[N]
    public static String formatString(String text, String[] args) {
        int pos = 0;
        String result = "";
        // 37 is '%' and 48 is '0'.
        if (text.indexOf(37) < 0) {
            result = text;
        } else {
            int copyFrom = 0;
            do {
                pos = text.indexOf(37, pos);
                if (pos >= 0 && pos != text.length() - 1) {
                    if (text.charAt(pos + 1) == 's') {
                        int argIndex;
                        if (pos + 2 < text.length()) {
                            argIndex = text.charAt(pos + 2) - 48;
                        } else {
                            argIndex = -1;
                        }
                        // "%s1 of %s0" with args "3", "5" gives "5 of 3". A "%s" not followed by a
                        // digit is copied unchanged. args needs an entry for every digit used.
                        if (argIndex >= 0 && argIndex <= 9) {
                            String prefix = new StringBuffer().append(result).append(text.substring(copyFrom, pos)).toString();
                            result = new StringBuffer().append(prefix).append(args[argIndex]).toString();
                            copyFrom = pos + 3;
                            pos = copyFrom;
                        } else {
                            pos++;
                        }
                    } else {
                        pos++;
                    }
                } else {
                    result = new StringBuffer().append(result).append(text.substring(copyFrom)).toString();
                    pos = -1;
                }
            } while (pos >= 0);
        }
        return result;
    }

    private static void drawGradientBar(int x, int y, int w, int h, int startColor, int endColor, int fillPct, int borderColor) {
        int startR = startColor >> 16 & 255;
        int startG = startColor >> 8 & 255;
        int startBlue = startColor & 255;
        int endR = (endColor >> 16 & 255) - startR;
        int endG = (endColor >> 8 & 255) - startG;
        int endB = (endColor & 255) - startBlue;
        // parts is the column after the last one drawn, so w - 1 columns are drawn. width is the
        // divisor for the color step and is kept at least 1.
        int parts = w + x - 1;
        int bWidth = h + y - 1;
        int width = parts - x;
        if (width == 0) width = 1;
        int fadeStep = 0;
        // One vertical line per column, the last columns shortened to round the right edge
        for (; x < parts; x++) {
            // Column k gets start + (end - start) * k / width. With w 101, column 50 is halfway
            // and the last column reaches 99/100, not the end color.
            graphics.setColor(endR * fadeStep / width + startR, endG * fadeStep / width + startG, endB * fadeStep / width + startBlue);
            if (parts - x < h) {
                bWidth--;
            }
            graphics.drawLine(x, y, x, bWidth);
            fadeStep++;
        }
    }

    private static void pushDrawCommand(int command, int x, int y, int arg, int low1, int high1, int low2, int high2, int low3, int high3, boolean atFront) {
        // The queue holds at most 50 commands, and further ones are dropped.
        if (drawQueueSize < 50) {
            // Each command takes 7 ints; inserting at the front shifts the queued ones back
            if (atFront) {
                // System.arraycopy handles the overlapping move. The array needs room for 50 * 7 =
                // 350 ints.
                System.arraycopy(drawQueue, 0, drawQueue, 7, drawQueueSize * 7);
            }
            int pos = (atFront ? 0 : drawQueueSize) * 7;
            drawQueue[pos++] = command;
            drawQueue[pos++] = x;
            drawQueue[pos++] = y;
            drawQueue[pos++] = arg;
            // low keeps its lowest 8 bits and high takes the bits above. Low 0x34 and high 0x12
            // pack as 0x1234.
            drawQueue[pos++] = low1 & 0xff | high1 << 8;
            drawQueue[pos++] = low2 & 0xff | high2 << 8;
            drawQueue[pos] = low3 & 0xff | high3 << 8;
            drawQueueSize++;
        }
    }

    private static void drawText(int font, int palette, String text, int x, int y, int anchor) {
        sprites[font].setPalette(palette);
        sprites[font].drawString(graphics, text, x, y, anchor);
    }

    static void requestSound(int channel, int sound, boolean loop, int unused) {
        // Sounds in the filter never loop. Nothing plays unless soundMode is 1 and sound is not
        // negative.
        boolean looping = isInFilter(sound) ? false : loop;
        if (soundMode == 1) {
            if (isInFilter(sound)) {
                looping = false;
            }
            if (soundMode == 1 && sound >= 0) {
                playSound(channel, sound, looping, soundPriorities[sound]);
            }
        }
    }
}
